/*
 * Registry of MimeType objects keyed by their class/subclass string and split into allowed and
 * disallowed maps by each type's flag. load fills both maps from mime_types, then attaches
 * extensions from mime_type_file_extensions by matching database id. Lookups by type name,
 * filename or extension search only the allowed map. The logger is transient and getMimeTypeId
 * recreates it after deserialization.
 */
package com.tortelix.common;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class MimeTypes implements Serializable {
	
	

	private static final long serialVersionUID = -4040688085410142550L;
	private Map<String, MimeType> m_allowedMimeTypes = new HashMap<String, MimeType>();
	private Map<String, MimeType> m_disallowedMimeTypes = new HashMap<String, MimeType>();
	/**
	 * Transient, so it is null after deserialization.
	 */
	private transient Logger m_logger = Logger.getLogger(MimeTypes.class.getName());

	/**
	 * The maps are new, but the MimeType objects inside are shared, so an extension added through
	 * one copy shows in the other.
	 */
	public MimeTypes clone(){
		MimeTypes mt = new MimeTypes();
		mt.m_allowedMimeTypes = new HashMap<String, MimeType>(m_allowedMimeTypes);
		mt.m_disallowedMimeTypes = new HashMap<String, MimeType>(m_disallowedMimeTypes);
		return mt;
	}
	
	/**
	 * Keys by getMimeType, so a second type with the same string replaces the first in that map; a
	 * type added once as allowed and once as disallowed sits in both maps.
	 */
	public void addMimeType(MimeType mimeType ){
		if (mimeType.isAllowed()){
			m_allowedMimeTypes.put(mimeType.getMimeType(), mimeType);
		} else{
			m_disallowedMimeTypes.put(mimeType.getMimeType(), mimeType);
		}
	}
	

	/**
	 * "image/png" gives "image"; with no slash, or with a slash at position 0 as in "/png", the
	 * whole input comes back.
	 */
	public static String getBaseType( String mimeType ) {
		String mt = mimeType;
		int slashPos = mimeType.indexOf("/");
		if( slashPos > 0) {
			mt = mimeType.substring(0, slashPos);
		}
		return mt;
	}

	/**
	 * "image/png" gives "png"; input with no slash or with a leading slash comes back whole.
	 */
	public static String getSubType( String mimeType ) {
		String mt = mimeType;
		int slashPos = mimeType.indexOf("/");
		if( slashPos > 0) {
			mt = mimeType.substring(slashPos + 1);
		}
		return mt;	
	}
	
	/**
	 * Returns the map's live key view, not a copy.
	 */
	public Set<String> getAllowedMimeTypes() {
		return m_allowedMimeTypes.keySet();
	}
	
	public Collection<MimeType> getAllowedMimeTypeValues() {
		return m_allowedMimeTypes.values();
	}	
	public Set<String> getDisallowedMimeTypes() {
		return m_disallowedMimeTypes.keySet();
	}	
	
	/**
	 * Gives the database id of an allowed type, and -1 for a type that is unknown or disallowed.
	 */
	public int getMimeTypeId(String mimeType){
		int id = -1;
		
		if (m_logger == null){
			m_logger = Logger.getLogger(MimeTypes.class.getName());
		}
		
		if (m_allowedMimeTypes == null){
			m_logger.error("mime types collection is null.");
		} else{
			MimeType mt = m_allowedMimeTypes.get(mimeType);
			if (mt != null){
				id = mt.getDatabaseId();
			} else{
				m_logger.info("Downloaded something that wasn't html, but it wasn't an image either: " + mimeType);
			}
		}
		return id;
	}
	
	public boolean isAllowedMimeType(String type){
		return m_allowedMimeTypes.containsKey(type);
	}


	/**
	 * Matches exactly through List.contains, so case matters, and only allowed types are searched.
	 */
	public boolean isImageExtension(String ext){
		boolean is = false;
		if (ext != null){
			for(MimeType mt : m_allowedMimeTypes.values()){
				if (mt.getFileExtensions() != null && mt.getFileExtensions().contains(ext)){
					is = true;
					break;
				}
			}
		}
		return is;
	}

	/**
	 * Concatenates each allowed type's extensions; duplicates across types are kept.
	 */
	public List<String> getAllowedFileExtensions(){
		List<String> fileExtensions = new ArrayList<String>();
		for (MimeType mt : m_allowedMimeTypes.values()){
			if (mt.getFileExtensions() != null){
				fileExtensions.addAll(mt.getFileExtensions());
			}
		}
		return fileExtensions;
	}	
	public List<String> getDisallowedFileExtensions(){
		List<String> fileExtensions = new ArrayList<String>();
		for (MimeType mt : m_disallowedMimeTypes.values()){
			if (mt.getFileExtensions() != null){
				fileExtensions.addAll(mt.getFileExtensions());
			}
		}
		return fileExtensions;
	}	
	
	
	public int size(){
		return m_allowedMimeTypes.size();
	}
	
	
	/**
	 * Takes the text after the last dot, lowercased, so "photo.PNG" looks up "png"; with no dot,
	 * or a dot only at position 0 as in ".png", the id stays 127. The loop does not stop at a
	 * match, so when several allowed types list the extension, the one iterated last wins.
	 */
	public int getFilesMimeTypeId(String filename){
		int id = 127;	// id used when no known extension matches
		int extPos = filename.lastIndexOf(".");
		if (extPos > 0){
			String ext = filename.substring(extPos+1).toLowerCase();
			for (MimeType mt : m_allowedMimeTypes.values()){
				if (mt.getFileExtensions() != null){
					if (mt.getFileExtensions().contains(ext)){
						id = mt.getDatabaseId();
					}
				}
			}
		}
		return id;
	}

  /**
   * Adds to the maps already held; a repeated name replaces the earlier entry.
   */
  public void load( Connection conn ) throws ConfigException, Q {

		if( conn == null ) {
			throw new Q( "No connection to database supplied." );
		}

		Statement stmt = null;
		ResultSet rs = null;

		try {			
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select id, name, max_amount, allowed from mime_types");
			
			while( rs.next() ) {
				String type = rs.getString("name");
				int databaseId = rs.getInt("id");
				boolean allowed = rs.getBoolean("allowed");
				MimeType mt = new MimeType( type, allowed, databaseId );
				if (allowed){
					m_allowedMimeTypes.put(mt.getMimeType(), mt);
				} else{
					m_disallowedMimeTypes.put(mt.getMimeType(), mt);
				}
				
				// Set after the put, which still takes effect because the map holds this same
				// object.
				mt.setMaxDownloadAmount( rs.getInt("max_amount") );
				m_logger.debug( "Loading mimeType: " + rs.getString("name") + " (id: " + rs.getInt("id") + ")" );
			}

			if( m_allowedMimeTypes.size() == 0  ) {
				throw new ConfigException( "No image types in image_types table.  Crawling cannot continue." );
			}

			// Closed here because both variables are reused for the extension query.
			if( rs != null ) { rs.close(); }
			if( stmt != null ) { stmt.close(); }
			
			//load the file extensions
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select mime_type_id, extension from mime_type_file_extensions");
			
			while( rs.next() ) {
				int mimeTypeId = rs.getInt("mime_type_id");
				String ext = rs.getString("extension" );
				//find mime type associated with it
				boolean found = false;
				
				// An extension goes to the allowed type with the matching id first, otherwise to
				// the disallowed one; rows whose id matches neither are dropped.
				for (MimeType mt : m_allowedMimeTypes.values()){
					if (mt.getDatabaseId() == mimeTypeId){
						found = true;
						mt.addFileExtension(ext);
						break;
					}
				}

				if (!found){
					for (MimeType mt : m_disallowedMimeTypes.values()){
						if (mt.getDatabaseId() == mimeTypeId){
							mt.addFileExtension(ext);
							break;
						}
					}					
				}
				
			}
		} catch( RuntimeException re) {
			throw re;
		} catch( Exception e ) {
			throw new ConfigException( "Could not load Mime Types.", e );
		} finally {
			try {
				if( rs != null ) { rs.close(); }
				if( stmt != null ) { stmt.close(); }
			} catch( RuntimeException re) {
				throw re;
			} catch( Exception e ) {
				//ignored
			}
		}
	}
}
