/*
 * Response that wraps a Signature together with the notes, keyhole containers and submission
 * records attached to that image, plus matched and queried flags. Each list is created empty on
 * first access, so getters never return null, and the submission records are kept in a
 * synchronized list. The category, certified, crawled and nist-cached queries all scan the
 * submission records and answer true if any one record qualifies. Removing the last submission
 * record resets the image to unmatched: the signature id becomes -1 and both flags are cleared.
 */
package com.tortelix.protocol.responses;

import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class MatchingSignature implements Serializable, Response {
	private final transient Logger logger = Logger.getLogger(MatchingSignature.class );
	static final long serialVersionUID = 1613567385403943026L;

	protected Signature signature;
	protected List<ImageNote> notes;
	protected List<KeyholeContainerData> keyholes;
	protected List<SubmissionRecord> submissionList;
	protected boolean bMatched;
	/**
	 * Transient, so it reads false after deserialization; it is also cleared when the last
	 * submission record is removed.
	 */
	transient boolean bRecordQueried;
	
	/**
	 * Unlike toString, this uses signature without a null check, so a signature must be set before
	 * the key is asked for.
	 */
	public String getKey() {
		return signature.toString();
	}

	public String toString() {
		if (signature != null)
			return signature.toString();
		else
			return "<No Signature On Board>";
	}
	
	public Signature getSignature() {
		return signature;
	}

	public void setSignature(Signature signature) {
		this.signature = signature;
	}

	public boolean isMatched() {
		return bMatched;
	}

	/**
	 * Setter for bMatched despite the is-prefix; it overloads the no-argument getter above.
	 */
	public void isMatched(boolean isMatched) {
		bMatched = isMatched;
	}

	public List<ImageNote> getNotes() {
		if (notes == null)
			notes = new ArrayList<ImageNote>();
		return notes;
	}
	
	public void setNotes(List<ImageNote> notes) {
		this.notes = notes;
	}
	
	public void addKeyholeContainer(KeyholeContainerData kc) {
		getKeyholes().add(kc);
	}

	public void deleteKeyholeContainer(KeyholeContainerData kc) {
		// Removes only the first container whose keyhole id equals the argument's. The break ends
		// the loop right after the removal, so the for-each iterator never steps over the changed
		// list.
		for(KeyholeContainerData k : getKeyholes()) {
			if(k.getKeyholeId() == kc.getKeyholeId()) {
				getKeyholes().remove(k);
				break;
			}
		}		
	}

	/**
	 * returns the keyhole containers for this image
	 */
	public List<KeyholeContainerData> getKeyholes() {
		if(keyholes == null) {
			keyholes = new ArrayList<KeyholeContainerData>();			
		}
		return keyholes; 
	}
	
	public void setKeyholes(List<KeyholeContainerData> keyholes) {
		this.keyholes = keyholes;
	}
	
	public List<SubmissionRecord> getSubmissionRecords() { 
		
		// Wrapped with Collections.synchronizedList so single calls such as add and get are
		// synchronized on the list.
		if(submissionList == null) { 
			try {
				submissionList = Collections.synchronizedList(new ArrayList<SubmissionRecord>());
			} catch (ClassCastException e) {
				logger.error(e);
			}
		}
		
		return submissionList; 
	}
	
	public void setSubmissionRecords(ArrayList<SubmissionRecord> submissionList) {
		// A null argument keeps the current records. Otherwise the given list is wrapped, not
		// copied, so it and this object share the same storage.
		if(submissionList == null) return; 
		try {
			this.submissionList = Collections.synchronizedList(submissionList);
		} catch(ClassCastException e) { 
			logger.error(e);
		}
	}

	public void addSubmissionRecord(SubmissionRecord submissionRecord) {
		//see if this is a reinclusion
		for(int i = 0; i < getSubmissionRecords().size(); i++) {
			SubmissionRecord sr = getSubmissionRecords().get(i);
			if(sr.getSubmissionId() == submissionRecord.getSubmissionId()) {
				getSubmissionRecords().set(i, submissionRecord);
				return;
			}
		}

		//new entry
		getSubmissionRecords().add(submissionRecord);
	}

	
	public boolean matchCategories(Set<Category> categoryList) {
		// Returns true on the first record whose category is in the set, and false for an empty
		// record list.
		for(SubmissionRecord sr : getSubmissionRecords()) {
			if(categoryList.contains(sr.getCategory())) {
				return true;
			}
		}
		return false;
	}
	
	public boolean matchCategory(Category category) {
		for(SubmissionRecord sr : getSubmissionRecords()) {
			if(sr.matchesCategory(category)) {
				return true;
			}
		}
		return false;
	}

	public void setImageId(long imageId) {
		// Writes through to the signature's id, so a signature must already be set.
		this.getSignature().setId(imageId);
	}

	// removes every matching record; once none are left the image is reset to unmatched
	public void removeSubmissionRecord(SubmissionRecord submissionRecord) {
		int li = 0;
		// Matches use equals, not the submission id used by addSubmissionRecord. The decrement
		// after a removal rechecks the same index, which now holds the next element. Removing A
		// from [A, B, A] deletes index 0, rechecks index 0 (B), then deletes index 1, leaving [B].
		for(li=0; li<submissionList.size(); li++) {
			SubmissionRecord sr = submissionList.get(li);
			if(sr.equals(submissionRecord)) {
				getSubmissionRecords().remove(li);
				li--;
				if(getSubmissionRecords().isEmpty() == true) {
					setImageId(-1);
					bRecordQueried = false;
					bMatched = false;
				}
			}
		}
	}

	public boolean hasRecordBeenQueried() {
		return bRecordQueried;
	}	
	
	public void recordQueried(boolean bRecordQueried) {
		this.bRecordQueried = bRecordQueried;
	}

	public boolean isCertified() {
		boolean bCertified = false;

		// The loop always visits every record; the result is true if any one is certified and
		// false when there are none.
		for(SubmissionRecord sr : getSubmissionRecords()) {
			if(sr.isCertified() == true) {
				bCertified = true;
			}
		}			
		
		return bCertified;
	}

	public boolean isCrawled() {
		boolean bCrawled = false;

		for(SubmissionRecord sr : getSubmissionRecords()) {
			if(sr.isCrawled() == true) {
				bCrawled = true;
			}
		}			
		
		return bCrawled;
	}	
	
	
	public void removeUnknownSubmissionRecord() {
		// Only the first record matching Category.UNKNOWN is removed. Returning right after the
		// removal stops the for-each iterator from continuing over the changed list.
		for(SubmissionRecord sr : getSubmissionRecords()) {
			if(sr.matchesCategory(Category.UNKNOWN) == true) {
				getSubmissionRecords().remove(sr);
				return;
			}
		}
	}

	//at least one submission is nist cached
	public boolean isNistCached() {
		boolean bCached = false;
		for(SubmissionRecord sr : getSubmissionRecords()) {
			if(sr.isNistCached() == true) {
				bCached = true;
			}
		}
		return bCached;
	}	
}
