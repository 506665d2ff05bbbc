/*
 * Keeps registered image submissions in five per-category lists, each held in sorted order so it
 * can be binary-searched, plus a map from signature to every submission that carries it. register
 * files a new submission into the list of each category named by its submission records, or into
 * the unknown list when it has none, and then indexes it by signature. applySubmission, reclassify
 * and remove go through that signature index, so all submissions sharing a signature move between
 * lists together. Each list is locked on itself while it is searched or changed. The controller
 * supplies the current category, and AddThumbnailEvent is posted only when the changed list
 * belongs to that category.
 */
package com.tortelix.viewer;

import com.tortelix.images.CacheRecordItem;
import com.tortelix.images.ImageSubmission;
import com.tortelix.eventbus.EventBus;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.viewer.events.AddThumbnailEvent;
import com.tortelix.viewer.events.ClearImageEvent;
import com.tortelix.viewer.R.DeleteCallback;
import com.tortelix.viewer.R.DeleteImageHandler;
import com.tortelix.viewer.thumbnails.CategoryHolder;
import com.tortelix.viewer.thumbnails.CategoryTabbedPanel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Keep track of images by category.
 */
public class CategorizedImageCache
{
	/**
	 * Filled by register and dropped per signature by remove. Hashtable makes single get and put
	 * calls synchronized, and clearAll also locks it while clearing.
	 */
	private Map<Signature, List<ImageSubmission>> signatureLists = new Hashtable<Signature, List<ImageSubmission>>();
	
	/**
	 * Every category list must stay in the comparator's order, found time and then full path, or
	 * SortedSearch results are wrong. The constructor arguments are only initial capacities.
	 */
	private List<ImageSubmission> unknownList = new ArrayList<ImageSubmission>(2048);
	private List<ImageSubmission> safeList = new ArrayList<ImageSubmission>(1024);
	private List<ImageSubmission> explicitList = new ArrayList<ImageSubmission>(256);
	private List<ImageSubmission> childList = new ArrayList<ImageSubmission>(64);
	private List<ImageSubmission> familyList = new ArrayList<ImageSubmission>(64);

	/**
	 * One bit per category list, used by register to note which lists one submission has already
	 * entered during a single call.
	 */
	private static final int FLAG_FIRST = 0x01;
	private static final int FLAG_SECOND = 0x02;
	private static final int FLAG_THIRD = 0x04;
	private static final int FLAG_FOURTH = 0x08;
	private static final int FLAG_FIFTH = 0x10;
	/**
	 * The array is static but filled by the constructor, so every instance writes the same five
	 * values into one shared table. It is indexed by category id after normalizeIndex.
	 */
	private static final int[] categoryFlags = new int[5];
	
	private CategoryHolder controller;
	
	/**
	 * Shared by every SortedSearch and by insertSorted. insertSorted refreshes found times only
	 * when this is a FoundTimeComparator.
	 */
	private Comparator comparator = new FoundTimeComparator();
	
	private final Logger logger = Logger.getLogger(CategorizedImageCache.class.getName());
	
	/**
	 * The controller is the only source of the current category and receives every change and
	 * reset notification from this cache.
	 */
	public CategorizedImageCache(CategoryHolder controller)
	{
		this.controller = controller;
		//Flags indexed by category id
		categoryFlags[0] = FLAG_FOURTH;
		categoryFlags[1] = FLAG_FIRST;
		categoryFlags[2] = FLAG_SECOND;
		categoryFlags[3] = FLAG_THIRD;
		categoryFlags[4] = FLAG_FIFTH;
	}
	
	/**
	 * A submission with no records goes to the unknown list. Otherwise each record's category is
	 * used, with OP_SYSTEM folded into SAFE, and a category whose flag is already set is skipped.
	 * For example, records SAFE and OP_SYSTEM both resolve to the SAFE flag, so the submission
	 * enters the safe list once.
	 */
	public void register(ImageSubmission record)
	{
		int flags = 0;

		try
		{
			List<SubmissionRecord> recordList = record.getSubmissionRecords();
			if(recordList == null || recordList.size() == 0)
			{
				int index = insertSorted(record, unknownList, Category.UNKNOWN);
				if(currentCategory().equals(Category.UNKNOWN))
				{
					EventBus.getInstance().post(new AddThumbnailEvent(index, record));
				}
			}
			else
			{
				for(SubmissionRecord s : recordList)
				{
					Category cat = s.getCategory();
					logger.trace("Adding " + record.getFullPath() + " to " + cat.getCategoryName() + "'s list.");
					if(cat.equals(Category.OP_SYSTEM))
					{
						cat = Category.SAFE;
					}
					// index first holds the flag bit for the category and is reused below for the
					// list position.
					int index = categoryFlags[normalizeIndex(cat.getId())];
					if((flags & index) != 0)
					{
						//Duplicate insert or something is not setup appropriately
						continue;
					}
					flags |= index;
					index = insertSorted(record, listFor(cat), cat);
				
					if(currentCategory().equals(cat))
					{
						EventBus.getInstance().post(new AddThumbnailEvent(index, record));
					}
				}
			}
		}
		catch (NullPointerException npe)
		{
			// A NullPointerException while filing by category is only printed, so the signature
			// indexing below still runs.
			npe.printStackTrace();
		}
		
		// This step is outside the try, so the submission is indexed by signature even when
		// category filing failed.
		Signature sig = record.getSignatureMatch().getSignature();
		List<ImageSubmission> list = signatureLists.get(sig);
		if(list == null)
		{
			list = new ArrayList<ImageSubmission>();
			signatureLists.put(sig, list);
		}
		list.add(record);
		// Once cached, the submission no longer holds its thumbnail image or thumbnail.
		record.setThumbnailImage(null, null);
		record.setThumbnail(null);
	}
	
	/**
	 * Ids 0 to 4 map to themselves and any negative id maps to slot 4. For example, -1 becomes 4;
	 * an id above 4 lies outside the flag table.
	 */
	private int normalizeIndex(int index)
	{
		return index >= 0 ? index : 4;
	}
	
	/**
	 * Binary-searches all five lists in turn. insertSorted uses the result to decide whether the
	 * found time may be refreshed.
	 */
	private boolean isListed(ImageSubmission image)
	{
		return isIn(unknownList, image) || isIn(safeList, image) || isIn(explicitList, image)
			|| isIn(childList, image) || isIn(familyList, image);
	}
	
	/**
	 * The comparator can report a match for a different object with the same found time and path,
	 * so the element at the found index must also be equal to the image.
	 */
	private boolean isIn(List<ImageSubmission> list, ImageSubmission image)
	{
		SortedSearch search = new SortedSearch();
		synchronized(list)
		{
			search.search(list, image);
			return search.isFound() && image.equals(list.get(search.getIndex()));
		}
	}
	
	/**
	 * OP_SYSTEM shares the safe list. Any category type not named in the switch yields null.
	 */
	private List<ImageSubmission> listFor(Category cat)
	{
		List<ImageSubmission> list = null;
		switch(cat.getCategoryType())
		{
			case E_UNKNOWN:
				list = unknownList;
				break;
			case E_SAFE:
			case E_OPERATING_SYSTEM:
				list = safeList;
				break;
			case E_ADULT:
				list = explicitList;
				break;
			case E_CHILD_PORNOGRAPHY:
				list = childList;
				break;
			case E_FAMILY:
				list = familyList;
				break;
		}

		return list;
	}
	
	/**
	 * Locates the given submission, then walks forward and returns the first later entry whose
	 * signature differs. For example, in [A(s1), B(s1), C(s2)] a lookup of A skips B and returns
	 * C. It returns null when the lookup is absent, is last, or is followed only by entries with
	 * the same signature.
	 */
	private ImageSubmission findNextDifferent(List<ImageSubmission> list, ImageSubmission signature)
	{
		ImageSubmission item = null;
		SortedSearch search = new SortedSearch();
		
		synchronized(list)
		{
			search.search(list, signature);
			if(search.isFound() && search.getIndex() + 1 < list.size())
			{
				boolean found = false;
				int index = search.getIndex() + 1;
				while(!found)
				{
					ImageSubmission candidate = list.get(index);
					if(!candidate.getSignatureMatch().getSignature().equals(signature.getSignatureMatch().getSignature()))
					{
						//signatures do not match, found one we want
						found = true;
						item = candidate;
					}

					index++;
					if(index == list.size())
					{
						found = true;
					}
				}
			}
		}
		
		return item;
	}

	/**
	 * Reads the size of the current category's list under that list's lock.
	 */
	public int currentCount()
	{
		List<ImageSubmission> list = getCurrentList();
		
		int count = 0;
		synchronized(list)
		{
			count = list.size();
		}
		return count;
	}
	
	/**
	 * Returns the position in the current category's list. When the image is not found it returns
	 * 0, which cannot be told apart from a match at the first entry.
	 */
	public int indexOf(ImageSubmission image)
	{
		int index = 0;
		SortedSearch search = new SortedSearch();
		List<ImageSubmission> list = getCurrentList();
		synchronized(list)
		{
			search.search(list, image);
		}

		if(search.isFound())
		{
			index = search.getIndex();
		}

		return index;
	}
	
	/**
	 * An index outside the current list gives null instead of throwing.
	 */
	public ImageSubmission getAt(int index)
	{
		List<ImageSubmission> list = getCurrentList();
		ImageSubmission item = null;
		
		synchronized(list)
		{
			if(index >= 0 && index < list.size())
				item = list.get(index);
		}
		return item;
	}
	
	public void updateSubmission(ImageSubmission image, SubmissionRecord submittedRecord, CategoryTabbedPanel thumbnailHolder)
	{
		applySubmission(image, submittedRecord, thumbnailHolder, true);
	}
	
	/**
	 * Handles a new submission record for an image. If the record is UNKNOWN or the image does not
	 * match its category, every submission sharing the signature is removed from that category's
	 * list. Other submissions with that signature first lose any earlier record from the same
	 * submitter. If the image has no records and removeUnknownMembers is true, each such
	 * submission is re-added to the unknown list. The image must already be registered, because
	 * its signature list is iterated without a null check.
	 */
	private void applySubmission(ImageSubmission image, SubmissionRecord submittedRecord, CategoryTabbedPanel category, boolean removeUnknownMembers)
	{
		Category cat = submittedRecord.getCategory();


		boolean removeFromQuarantineMembership = false;
		List<ImageSubmission> quarantined = null;
		if(submittedRecord.getCategory().equals(Category.UNKNOWN) || !image.matchCategory(cat))
		{
			removeFromQuarantineMembership = true;
			quarantined = listFor(cat);
		}

		
		boolean insertUnknown = false;
		if(removeUnknownMembers)
		{
			List<SubmissionRecord> submissions = image.getSubmissionRecords();
			if(submissions == null || submissions.size() == 0)
			{
				insertUnknown = true;
			}
		}
		Signature signature = image.getSignatureMatch().getSignature();
		List<ImageSubmission> sigList = signatureLists.get(signature);
		
		for(ImageSubmission item : sigList)
		{
			if(item != image)
			{
				// Only one record per submitter id is kept across submissions with the same
				// signature, so the earlier record is dropped from the others.
				SubmissionRecord previous = item.findExistingSubmission(submittedRecord.getSubmitter().getId());
				if(previous != null)
				{
					item.removeSubmissionRecord(previous);
				}
			}


			if (removeFromQuarantineMembership && quarantined != null)
			{
				SortedSearch search = new SortedSearch();
				//You can attempt to remove something from a list it was not previously
				//part of.
				
				synchronized(quarantined)
				{
					search.search(quarantined, item);
					if(!search.isFound())
					{
						//Searched for another signature by mistake (object was likely removed previously)
						logger.warn("Attempted to remove ImageSignature from " + cat.getCategoryName() + " that was not a member: " + item.getFullPath());
					}
					else
					{
						try
						{
							ImageSubmission c = quarantined.get(search.getIndex());
							
							// Removal happens only when the found entry is this very item, but the
							// panel and controller below are still notified whenever the search
							// matched.
							if(item.equals(c))
							{
								//We have not pulled a different object, with the same SHA, we're good.
								quarantined.remove(search.getIndex());
								
								//Reset the unknown submission record of the removed item.
								c.removeUnknownSubmissionRecord();
							}
						}
						catch(IndexOutOfBoundsException iobe)
						{
							logger.error("Looked up an invalid index: " + search.getIndex(), iobe);
						}
					}
					
				}

				if(search.isFound())
				{
					if(currentCategory().equals(cat))
					{
						category.addPacket(item, search.getIndex());
					}
					//now notify categories
					notifyChanged(cat);
				}
				
				if(insertUnknown)
				{
					int index = insertSorted(item, unknownList, Category.UNKNOWN);
					if(currentCategory().equals(Category.UNKNOWN))
					{
						EventBus.getInstance().post(new AddThumbnailEvent(index, item));

					}
				}
				
			}
		}
		
	}

	/**
	 * Inserts at the sorted position and returns it, or returns -1 if an equal entry already
	 * exists. The found time of an image not yet held in any list is updated before the search,
	 * so the position follows the updated value.
	 */
	private int insertSorted(ImageSubmission image, List<ImageSubmission> list, Category category)
	{

		int index = -1;
		SortedSearch search;
		// Computed before this list is locked, because isListed takes each list's lock in turn.
		boolean listed = comparator instanceof FoundTimeComparator && isListed(image);

		synchronized(list)
		{
			logger.debug("Got image list lock for category: " + category.getCategoryName());
			if(comparator instanceof FoundTimeComparator && !listed)
			{
				// Found time is the sort key, so it is refreshed before the search to place the
				// image by its new time. An image already held in some list keeps its time,
				// because changing it would break that list's order.
				image.updateFoundTime();
			}
			search = new SortedSearch();
			search.search(list, image);
			
			if(!search.isFound())
			{
				index = search.getIndex();
				logger.debug("Assigned index: " + index + " of list " + category.getCategoryName()  + " to image file: " + image.getFullPath());
				list.add(index, image);
				notifyAdded(category);
			}
		}
		

		return index;
	
	}

	/**
	 * For each submission sharing the image's signature, copies the image's signature match onto
	 * it. Items matching compareCategory are inserted into the list. Other items are removed from
	 * setCategory's list, except those that already match setCategory when the two categories
	 * differ. It always returns false.
	 */
	private boolean propagate(ImageSubmission image, List<ImageSubmission> list, Category compareCategory, Category setCategory, CategoryTabbedPanel panel)
	{
		boolean result = false;
		int index = 0;
		
		List<ImageSubmission> relatedSignatures = null;
		
		relatedSignatures = signatureLists.get(image.getSignatureMatch().getSignature());
		
		for(ImageSubmission item : relatedSignatures)
		{
			item.setSignatureMatch(image.getSignatureMatch());
			if(item.matchCategory(compareCategory))
			{
				if((index = insertSorted(item, list, setCategory)) != -1 && currentCategory().equals(setCategory))
				{
					// insertSorted gives -1 for an entry already present, so no event is posted
					// for it.
					EventBus.getInstance().post(new AddThumbnailEvent(index, item));

				}

			}
			else
			{
				boolean attempt = true;

				if(compareCategory != setCategory && item.matchCategory(setCategory))
				{
					attempt = false;
				}
				
				if(attempt)
				{
					// if it's not a match, search for it, if it's there, remove it
					removeFromCategory(new SortedSearch(), item, setCategory, panel);
				}
			}
		}		

		return result;	
	}
	
	/**
	 * The order matters. The SAFE pass removes items that do not match SAFE, including OP_SYSTEM
	 * items. The final OP_SYSTEM pass then puts those items back into the safe list.
	 */
	public void reclassify(ImageSubmission signature, CategoryTabbedPanel panel)
	{
		
		propagate(signature, unknownList, Category.UNKNOWN, Category.UNKNOWN, panel);
		propagate(signature, safeList, Category.SAFE, Category.SAFE, panel);
		propagate(signature, explicitList, Category.EXPLICIT, Category.EXPLICIT, panel);
		propagate(signature, childList, Category.CHILD, Category.CHILD, panel);
		propagate(signature, familyList, Category.FAMILY, Category.FAMILY, panel);
		propagate(signature, safeList, Category.OP_SYSTEM, Category.SAFE, panel);
		
	}
	
	/**
	 * One SortedSearch is reused, since each search resets its result. The whole signature entry
	 * is dropped, so other submissions with that signature lose it as well.
	 */
	public void remove(ImageSubmission signature, CategoryTabbedPanel panel)
	{
		SortedSearch search = new SortedSearch();
		removeFromCategory(search, signature, Category.UNKNOWN, panel);
		removeFromCategory(search, signature, Category.SAFE, panel);
		removeFromCategory(search, signature, Category.EXPLICIT, panel);
		removeFromCategory(search, signature, Category.CHILD, panel);
		removeFromCategory(search, signature, Category.FAMILY, panel);
		
		Signature sig = signature.getSignatureMatch().getSignature();
		signatureLists.remove(sig);		
	}

	/**
	 * Removes the entry only if the object at the found index equals lookup, and posts
	 * ClearImageEvent(-1) when that empties the list. The caller's search object holds the result
	 * afterwards. The panel and controller are notified whenever the search matched.
	 */
	private void removeFromCategory(SortedSearch search, ImageSubmission lookup, Category category, CategoryTabbedPanel panel)
	{
		ImageSubmission item = null;
		List<ImageSubmission> list = listFor(category);
		synchronized(list)
		{
			search.search(list, lookup);
			if(!search.isFound())
			{
				//Searched for another signature by mistake (object was likely removed previously)
			}
			else
			{
				try
				{
					item = list.get(search.getIndex());
					
					if(lookup.equals(item))
					{
						//We have not pulled a different object, with the same SHA, we're good.
						list.remove(search.getIndex());
						if(list.isEmpty())
						{
							EventBus.getInstance().post(new ClearImageEvent(-1));
						}
					}
				}
				catch(IndexOutOfBoundsException iobe)
				{
					logger.error("Looked up an invalid index: " + search.getIndex(), iobe);
				}
			}
		}
		
		if(search.isFound())
		{
			//now notify categories
			if(currentCategory().equals(category))
			{
				panel.addPacket(lookup, search.getIndex());
			}
			notifyChanged(category);
		}
		
		
	}


	/**
	 * Returns the live list, not a copy, so callers must lock on it as this class does.
	 */
	public List<ImageSubmission> getUnknownList() {
		return unknownList;
	}

	public List<ImageSubmission> getSafeList() {
		return safeList;
	}

	public List<ImageSubmission> getExplicitList() {
		return explicitList;
	}

	public List<ImageSubmission> getChildList() {
		return childList;
	}

	public List<ImageSubmission> getFamilyList() {
		return familyList;
	}
	
	public int getCurrentCategoryId()
	{
		return currentCategory().getId();
	}
	
	/**
	 * Returns null when the controller's category type has no list.
	 */
	public List<ImageSubmission> getCurrentList()
	{
		return listFor(currentCategory());
	}
	
	/**
	 * Sizes are read without locking. A submission held in two lists counts twice, for example
	 * once in safe and once in explicit.
	 */
	public int totalCount()
	{
		return childList.size() + 
			explicitList.size() + 
			safeList.size() + 
			unknownList.size() +
			familyList.size() ;

	}
	
	public void clearAll()
	{
		// The controller is reset before the lists are emptied one at a time under their own
		// locks.
		notifyReset();
		synchronized(unknownList)
		{
			unknownList.clear();
		}
		
		synchronized(safeList)
		{
			safeList.clear();
		}
		
		synchronized(explicitList)
		{
			explicitList.clear();
		}
		
		synchronized(childList)
		{
			childList.clear();
		}
		
		synchronized(familyList)
		{
			familyList.clear();
		}
		
		synchronized(signatureLists)
		{
			signatureLists.clear();
		}
	}
	
	/**
	 * Passes the list for the given category id to DeleteImageHandler. Its callback removes each
	 * returned submission and then any submission whose cache record key is in the returned set.
	 */
	public void iterateCategory(int cate, final CategoryTabbedPanel panel)
	{
		List<ImageSubmission> list = listFor(Category.getCategory(cate));
				
		DeleteImageHandler handler = new DeleteImageHandler(new DeleteCallback()
		{
			public void onItemsDeleted(List<ImageSubmission> origin, Set<String> keys)
			{
				for(ImageSubmission image : origin)
				{
					remove(image, panel);
				}
				
				removeByKeys(keys, panel);
			}
		});
		
		handler.deleteItems(list);
		
	}
	
	public void removeByKeys(Set<String> keySet, CategoryTabbedPanel panel)
	{
		removeByKeysFrom(unknownList, keySet, panel);
		removeByKeysFrom(safeList, keySet, panel);
		removeByKeysFrom(explicitList, keySet, panel);
		removeByKeysFrom(childList, keySet, panel);
		removeByKeysFrom(familyList, keySet, panel);
	}
	
	/**
	 * Matches are collected under the lock and removed only after it is released. remove changes
	 * this same list, and doing so inside the for-each would throw
	 * ConcurrentModificationException.
	 */
	private void removeByKeysFrom(List<ImageSubmission> list, Set<String> keySet, CategoryTabbedPanel panel)
	{
		ArrayList<ImageSubmission> removeList = new ArrayList<ImageSubmission>();
		synchronized(list)
		{
			for(ImageSubmission thumb : list)
			{
				if(thumb instanceof CacheRecordItem)
				{
					if(keySet.contains(((CacheRecordItem)thumb).getCacheRecord().getKey()))
					{
						removeList.add(thumb);
					}
				}
			}
		}
		
		for(ImageSubmission rem : removeList)
		{
			remove(rem, panel);
		}
	}
	
	private Category currentCategory()
	{
		return controller.getCategory();
	}
	
	private void notifyChanged(Category category)
	{
		controller.setCategory(category);
	}
	
	private void notifyAdded(Category category)
	{
		controller.setParentCategory(category);
	}
	
	private void notifyReset()
	{
		controller.clear2();
	}
	
	/**
	 * Every submission sharing the image's signature gets the same signature match object. The
	 * image must already be registered, because the list is iterated without a null check.
	 */
	public void refreshSignature(ImageSubmission image)
	{
		List<ImageSubmission> related = signatureLists.get(image.getSignatureMatch().getSignature());
		
		for(ImageSubmission record : related)
		{
			record.setSignatureMatch(image.getSignatureMatch());
		}
	}
	
	/**
	 * Holds the result of the last binary search: whether an equal entry was found, and either its
	 * index or the insertion point.
	 */
	private class SortedSearch
	{
		private int index;
		private boolean found;
		private List<ImageSubmission> list;
		
		public SortedSearch()
		{
		}
		
		public SortedSearch(List<ImageSubmission> list)
		{
			this.list = list;
		}
		
		public void search(List<ImageSubmission> list, ImageSubmission lookup)
		{
			found = false;
			index = Collections.binarySearch(list, lookup, comparator);
			if(index < 0)
			{
				//not found, convert to the insertion point
				//0 <= index <= list.size   see Collections.binarySearch() for description
				index = -index - 1;
			}
			else
			{
				found = true;
			}
		}
		
		public void searchDefault(ImageSubmission lookup)
		{	
			search(list, lookup);
		}
		
		
		public int getIndex()
		{
			return index;
		}
		
		public boolean isFound()
		{
			return found;
		}
	}
	
	/**
	 * Orders by ascending found time, breaks ties by full path, and puts nulls last. For example,
	 * times 5 and 7 place 5 first, and two entries at time 5 with paths a/x and a/y place a/x
	 * first. Equal time and path compare as 0, which is why callers also check equals.
	 */
	private static class FoundTimeComparator implements Comparator, Cloneable, Serializable
	{
		private static final long serialVersionUID = -7568764685086663105L;
		
		public int compare(Object obj1, Object obj2)
		{
			int result = 0;

			ImageSubmission first = (ImageSubmission)obj1;
			ImageSubmission second = (ImageSubmission)obj2;
			
			if(first == null && second==null)
			{
				result = 0;
			}
			else if(first == null)
			{
				//treat as greater so that null objects
				//are pushed to the end of the list
				result = 1;
			}
			else if(second == null)
			{
				result = -1;
			}
			else if(first.getFoundTime() > second.getFoundTime())
			{
				result = 1;
			}
			else if(first.getFoundTime() < second.getFoundTime())
			{
				result = -1;
			}
			//Same found time, order by path
			else if(first.getFoundTime() == second.getFoundTime())
			{
				result = first.getFullPath().compareTo(second.getFullPath());
			}
			
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			// The comparator holds no state, so any two instances are equal.
			return obj instanceof FoundTimeComparator;
		}
		
		@Override
		public Object clone()
		{
			Object obj = null;
			
			try
			{
				obj = super.clone();
			}
			catch (CloneNotSupportedException cnse)
			{
				//Cannot happen, the class is Cloneable
			}
			
			return obj;
		}
	}

	
	
	
}
