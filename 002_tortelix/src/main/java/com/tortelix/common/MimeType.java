/*
 * Describes one MIME type split at its first slash into class and subclass, with an allowed flag,
 * a database id, optional file extensions and a max download amount.
 */
package com.tortelix.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MimeType implements Serializable {


	private static final long serialVersionUID = 7840513070337630094L;
	private String m_mimeClass;
	private String m_mimeSubClass;
	private List<String> m_fileExtensions;
	private boolean m_allowed;
	/**
	 * -1 until setMaxDownloadAmount is called.
	 */
	private int m_maxDownloadAmount = -1;
	private int m_databaseId;

	public MimeType(String type, boolean allowed, int databaseId){ 

		int firstSlashPos = type.indexOf("/");
		// Without a slash the constructor returns early and leaves every field at its default:
		// both parts null, not allowed, id 0; getMimeType then gives "null/null".
		if (firstSlashPos < 0){
			return;
		}
		

		m_mimeClass = type.substring(0, firstSlashPos);
		// Only the first slash splits, so "a/b/c" gives the subclass "b/c".
		m_mimeSubClass = type.substring(firstSlashPos+1);
		m_allowed = allowed;
		m_databaseId = databaseId;
	}

	public void addFileExtension(String fileExtension){
		if (m_fileExtensions == null){
			m_fileExtensions = new ArrayList<String>();
		}
		m_fileExtensions.add( fileExtension );
	}

	public String getMimeType(){ return m_mimeClass + '/' + m_mimeSubClass; }
	/**
	 * Null until the first addFileExtension call.
	 */
	public List<String> getFileExtensions(){ return m_fileExtensions; }
	public String getMimeClass(){ return m_mimeClass; }
	public String getMimeSubClass(){ return m_mimeSubClass; }
	public boolean isAllowed(){ return m_allowed; }
	public void setMaxDownloadAmount( int maxDownloadAmount ) { m_maxDownloadAmount = maxDownloadAmount; }
	public int getMaxDownloadAmount(){ return m_maxDownloadAmount; }
	public void setDatabaseId( int id ){ m_databaseId = id; }
	public int getDatabaseId(){ return m_databaseId; }
}
