/*
 * Gathers the per-file results in an insertion-ordered map keyed by each result's attribute key.
 * It also copies the MD5 and SHA-1 digests into fields of its own, so callers can read them
 * without searching the map. addAttribute is the only way in; getAttribute looks up by key and
 * findAttribute by type.
 */
package com.tortelix.analyzer.results;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Everything the analyzers found out about one file, gathered by the agent and handed to the
 * analyzer results handler: its name, MD5 and SHA-1 digests, the scan request it belongs to, and
 * each analyzer's own result, kept under that result's key.
 */
public class FileSignatureResult extends AnalysisResult {

	protected String filename;
	protected byte[] md5;
	protected byte[] sha1;
	protected int requestId;
	/**
	 * The LinkedHashMap keeps the order in which results were added, and that order decides which
	 * result findAttribute returns when several match a type.
	 */
	protected final Map<Object, AnalysisResult> attributes = new LinkedHashMap<Object, AnalysisResult>();

	public FileSignatureResult() {
		super();
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public byte[] getMd5() {
		return md5;
	}

	public void setMd5(byte[] md5) {
		this.md5 = md5;
	}

	public byte[] getSha1() {
		return sha1;
	}

	public void setSha1(byte[] sha1) {
		this.sha1 = sha1;
	}

	/**
	 * The id of the scan the file was found by.
	 */
	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	/**
	 * The result kept under the key (FileSizeAttribute.getKey(), LocatedFileResult.getKey() ...),
	 * or null.
	 */
	public AnalysisResult getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * Keeps the result under its own key; the digests of hash results are copied onto this
	 * result as well.
	 */
	public void addAttribute(AnalysisResult result) {
		if (result instanceof Md5Result) {
			setMd5(((Md5Result) result).getMd5());
		} else if (result instanceof Sha1Result) {
			setSha1(((Sha1Result) result).getSha1());
		}
		// A second result with the same key replaces the first but keeps the first one's place in
		// the order.
		attributes.put(result.getAttributeKey(), result);
	}

	/**
	 * The first result of the given kind, or null.
	 */
	public <T extends AnalysisResult> T findAttribute(Class<T> type) {
		for (AnalysisResult result : attributes.values()) {
			if (type.isInstance(result)) {
				return type.cast(result);
			}
		}
		return null;
	}
}
