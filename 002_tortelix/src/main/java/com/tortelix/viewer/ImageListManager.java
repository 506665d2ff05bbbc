/*
 * Sorts scan results into per-category lists kept in comparator order, and keeps a second index
 * that groups results by signature so images sharing one can be updated or removed together.
 * addImage2 picks each image's categories from its submission records, the threshold checks and
 * the user's status, then inserts through insertIntoList and posts thumbnail events. Removal,
 * submissions and re-sorting reuse the same helpers, which lock each list around its search and
 * change. The lists themselves are handed out to callers. A KeywordsRetrievedEvent from the event
 * bus supplies the bad word filter, and until one arrives the skin tone caution check is skipped.
 */
package com.tortelix.viewer;

import com.tortelix.scan.CachedFileEntry;
import com.tortelix.scan.ScanResult;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventListener;
import com.tortelix.eventbus.EventBus;
import com.tortelix.common.BadWordFilter;
import com.tortelix.common.CategorySelection;
import com.tortelix.common.ImageClassifierConfig;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.deletion.DeleteCallback;
import com.tortelix.viewer.deletion.DeleteImageHandler;
import com.tortelix.viewer.events.AddThumbnailEvent;
import com.tortelix.viewer.events.ClearImageEvent;
import com.tortelix.viewer.events.KeywordsRetrievedEvent;
import com.tortelix.viewer.events.RemoveThumbnailEvent;
import com.tortelix.viewer.events.SortThumbsEvent;
import com.tortelix.viewer.sorting.FoundTimeComparator;
import com.tortelix.viewer.sorting.InsertionPointFinder;
import com.tortelix.viewer.sorting.ResultPage;
import com.tortelix.viewer.sorting.SkinToneComparator;
import com.tortelix.viewer.thumbnail2.CategoryView;
import com.tortelix.viewer.dockingwindows.Controller;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ImageListManager implements EventListener {
	public static enum SortMode {
		E_DATETIME(0),
		E_SKIN_TONE(1);
		
		/**
		 * Maps each numeric value to its constant and is filled once by the static block below, so
		 * fromValue returns null for a number with no constant, such as 2.
		 */
		private static Map<Integer, SortMode> valueLookup = new TreeMap<Integer, SortMode>();
		
		static {
			for(SortMode m : SortMode.values()) {
				valueLookup.put(new Integer(m.getValue()), m);
			}
		}
		
		private SortMode(int value) {
			this.value = value;
		}
		
		private int value;
		public int getValue() {
			return value;
		}
		
		public static SortMode fromValue(int value) {
			return valueLookup.get(new Integer(value));
		}
	}
	
	/**
	 * Groups every added image under its signature match's signature. Groups are created on first
	 * use in addImage2 and dropped by removeImage once empty. Hashtable rejects null keys, so a
	 * null signature makes get or put throw.
	 */
	private Map<Signature, List<ScanResult>> imagesBySignature = new Hashtable<Signature, List<ScanResult>>();
	/**
	 * Holds one list per displayable category of the view model, created only in the constructor,
	 * so getImages returns null for any category not made here.
	 */
	private Map<Category, List<ScanResult>> imagesByCategory = new Hashtable<Category, List<ScanResult>>();
	/**
	 * Holds one flag bit per displayable category, used by addImage2 to insert an image into each
	 * category once. Being static, it is shared by every manager built, and each constructor call
	 * appends to it.
	 */
	private static final List<Integer> categoryBits = new ArrayList<Integer>();
	/**
	 * Starts with UNKNOWN selected. This selection decides which categories get AddThumbnailEvents
	 * in the submission path of addImage2.
	 */
	private CategorySelection categorySelection = new CategorySelection(Category.UNKNOWN.getId());
	private BadWordFilter badWordFilter;
	
	
	private CategoryView viewerModel;
	/**
	 * Defines the order of every category list and is what each InsertionPointFinder searches
	 * with. setSortMode swaps it together with sortMode and re-sorts all lists, so the two must
	 * not be changed separately.
	 */
	private Comparator<ScanResult> comparator = new FoundTimeComparator();
	private SortMode sortMode = SortMode.E_DATETIME;
	
	
	private final Logger logger = Logger.getLogger(ImageListManager.class.getName());
	
	private ImageClassifierConfig config;
	
	/**
	 * The config is stored first because the threshold checks read it through getConfig.
	 */
	public ImageListManager(CategoryView viewerModel, ImageClassifierConfig config) {
		this.setConfig(config);
		
		for(Category category : viewerModel.getViews()) {
			if(category.isDisplayable()) {
				imagesByCategory.put(category, new ArrayList<ScanResult>());
				// A category with id 2 gets bit 1 << 3 = 8. The list position of each bit is what
				// toBitIndex later assumes matches the id.
				categoryBits.add(1 << (category.getId() + 1));
			}
		}
		
		// From here on, processEvent receives keyword events and builds the bad word filter.
		EventBus.getInstance().register("KeywordsRetrievedEvent", this);
		
		this.viewerModel = viewerModel;
	}
	
	
	/**
	 * Only updates the selection used for thumbnail events. getCurrentCategory reads the view
	 * model's category instead, so the two can differ.
	 */
	public void setCurrentCategory(Category category) {
		categorySelection.select(category.getId());
	}
	
	public int getCurrentCategoryId() {
		return categorySelection.getSelectedId();
	}
	
	/**
	 * Places an image into every category it belongs to and records it in the signature index. Any
	 * failure is logged and swallowed, so a partly placed image gives the caller no sign of it.
	 */
	public void addImage2(ScanResult image) {
		// determine which list to add it to
		int uniqueCategoryMask = 0x0;
		boolean autocaution = false;
		// Counts only explicit, indecent or child submissions made by users rather than
		// automatically. These are checked against the override threshold.
		int numUserSubmissions = 0;
		// Read up front because the submission path redirects child category images for users who
		// are neither law enforcement nor admin.
		UserStatus userStatus = Controller.getUserStatus();
		
		try {
			List<SubmissionRecord> submissionRecords = image.getSubmissionRecords();
			// With no records the image lands in exactly one list: UNKNOWN, or CAUTION when a bad
			// word filter is loaded and the skin tone check flags it.
			if(submissionRecords == null || submissionRecords.size() == 0) {
				// no submissions: add to unknown, or to caution if the skin tone and bad word checks flag it
				Category signatureCategory = Category.UNKNOWN;
				if(badWordFilter != null && checkSkinToneCaution(image) == ClassificationResult.E_CAUTION){
					signatureCategory = Category.CAUTION;
				}
				
				// Returns -1 when the image is already in the list, in which case no thumbnail
				// event is posted.
				int insertedAt = insertIntoList(image, getImageList(signatureCategory), signatureCategory);
				
				// This path compares against the view model's category, while the submission path
				// below checks categorySelection.
				if(insertedAt != -1 && getCurrentCategory().equals(signatureCategory)) {
					EventBus.getInstance().post(new AddThumbnailEvent(insertedAt, image, getImageList(signatureCategory).size(), signatureCategory));
				}
			} else {
				// The first pass only finds whether any record is explicit, indecent or child.
				// Thresholds are applied once for the image, not per record.
				boolean categorizeAsKnownNotSafeSubmission = false;
				// count up explicit, indecent, and child submissions
				for(SubmissionRecord submission : submissionRecords) {
					Category submissionCategory = submission.getCategory();
					if(submissionCategory.equals(Category.EXPLICIT) ||
						submissionCategory.equals(Category.INDECENT) ||
						submissionCategory.equals(Category.CHILD)) {
						categorizeAsKnownNotSafeSubmission = true;
						
						// Automatic submissions still mark the image as not safe but do not count
						// toward the override.
						if(!submission.isAutoSubmitted()) {
							++numUserSubmissions;
						}
					}
				}
		
				// Keeping the current category means each record's own category is used unchanged
				// in the second pass.
				ClassificationResult classificationResult = ClassificationResult.E_KEEP_CURRENT_CATEGORY; 
				if(categorizeAsKnownNotSafeSubmission) {
					// apply thresholds
					classificationResult = evaluateThresholds(image);
					
					// check if override submission threshold should not apply threshold
					if(classificationResult != ClassificationResult.E_KEEP_CURRENT_CATEGORY)
					{
						// A value of 0 or below disables the override. With 3, three user
						// submissions keep the image in its submitted category even though a
						// threshold failed.
						int overrideCount = getConfig().getNumSubmissionsOverrideThreshold();
						if(overrideCount > 0 && numUserSubmissions >= overrideCount) {
							// keep the explicit, indecent, or child category
							classificationResult = ClassificationResult.E_KEEP_CURRENT_CATEGORY;
							
							// Appends to the message that evaluateThresholds has just set for the
							// failed check.
							image.setFilteredMessage(image.getFilteredMessage() + "\nIndecent image kept since " + numUserSubmissions + " users submitted it as such.");
						}
					}
				}
						
				// The second pass maps each record to one destination category and inserts the
				// image there.
				for(SubmissionRecord submission : submissionRecords) {
					Category submissionCategory = submission.getCategory();

					// Operating system submissions are listed under SAFE.
					if(submissionCategory.equals(Category.OP_SYSTEM)) {
						// route this to safe category
						submissionCategory = Category.SAFE;
					}
					
					// Unknown records get the same caution check as images with no records at all.
					if(submissionCategory.equals(Category.UNKNOWN)) {
						if(badWordFilter != null && checkSkinToneCaution(image) == ClassificationResult.E_CAUTION) {
							submissionCategory = Category.CAUTION;
						}
					}else if(classificationResult != ClassificationResult.E_KEEP_CURRENT_CATEGORY) {
						if(submissionCategory.equals(Category.EXPLICIT) ||
							submissionCategory.equals(Category.INDECENT) ||
							submissionCategory.equals(Category.CHILD)) {
						
							if(classificationResult == ClassificationResult.E_CAUTION)
							{
								submissionCategory = Category.CAUTION;
							}
							
							if(classificationResult == ClassificationResult.E_TO_REVIEW)
							{
								submissionCategory = Category.UNKNOWN;
							}
						}
					}
					
					// users that are neither law enforcement nor admin get child category images in the explicit list
					if(submissionCategory.getCategoryType() == Category.E_CATEGORY.E_CHILD_PORNOGRAPHY &&
							!userStatus.isLawEnforcement() &&
							!userStatus.isAdmin())
					{
						submissionCategory = Category.EXPLICIT;
					}
						
					// only add each category once
					if((uniqueCategoryMask & (categoryBits.get(toBitIndex(submissionCategory.getId())))) == 0x0) {
						if(logger.isTraceEnabled()) {
							logger.trace("Adding " + image.getFullPath() + " to " + submissionCategory.getCategoryName() + "'s list.");
						}
						
						// mark this category
						uniqueCategoryMask |= categoryBits.get(toBitIndex(submissionCategory.getId()));
		
						int insertedAt = insertIntoList(image, getImages(submissionCategory), submissionCategory);
						if(insertedAt != -1 && categorySelection.isSelected(submissionCategory.getId())) {
							EventBus.getInstance().post(new AddThumbnailEvent(insertedAt, image, getImageList(submissionCategory).size(), submissionCategory));
						}
					}
				}
			}
	
			// keep a reference for image signature matching functionality
			Signature currentImageSignature = image.getSignatureMatch().getSignature();
			// Every image is indexed by signature whatever its categories, so applySubmission and
			// refreshSignatureMatches can reach all images sharing it.
			List<ScanResult> gifImageList = imagesBySignature.get(currentImageSignature);
			
			if(gifImageList == null) {
				gifImageList  = new ArrayList<ScanResult>();
				imagesBySignature.put(currentImageSignature, gifImageList);
			}
			
			// Prevents a second entry when the same image is added again, as reindexAll does.
			if(!gifImageList.contains(image)) {
				gifImageList.add(image);
			}
			
			// clear the thumbnail references
			image.setThumbnailImage(null, null);
			// Both thumbnail references are cleared once the image is listed.
			image.setThumbnail(null);

		} catch(NullPointerException npe) {
			// Any exception here stops the method early, so an image may be in its category lists
			// but missing from the signature index.
			logger.error("addImage() NPE", npe);
		} catch(Exception e) {
			logger.error("Unhandled Exception", e);
		} catch(Throwable t) {
			logger.error("Unhandled Throwable", t);
		}
		
	}
	
	private List<ScanResult> getImageList(Category selectedCategory) {
		return imagesByCategory.get(selectedCategory);
	}

	/**
	 * Every category id is used directly as its position in categoryBits except FAMILY, which maps
	 * to the last bit. With 7 bits, FAMILY uses index 6.
	 */
	private int toBitIndex(int categoryId) {
		// map the family index to the end of the category list
		return (categoryId != Category.FAMILY.getId() ? categoryId : (categoryBits.size() - 1));
	}

	
	public List<ScanResult> getImages(Category selectedCategory) {
		ScanResult selectedImage = null;
		
		return getImageList(selectedCategory);
	}

	/**
	 * Reads the size under the list's lock so it matches a consistent state of the list.
	 */
	public int getCurrentSize() {
		int size;
		List<ScanResult> currentImages = getCurrentImages();
		
		synchronized(currentImages) {
			size = currentImages.size();
		}
		
		return size;
	}
	
	/**
	 * Returns the position of an image already in the current list, or 0 when it is absent, so 0
	 * alone does not tell the two cases apart.
	 */
	public int findInsertIndex(ScanResult image) {
		int index = 0;
		
		InsertionPointFinder finder = new InsertionPointFinder(comparator);
		List<ScanResult> currentImages = getCurrentImages();
		
		synchronized(currentImages) {
			finder.search(currentImages, image);
		}
		
		if(finder.isFound()) {
			index = finder.getInsertionIndex();
		}
		
		return index;
	}

	/**
	 * Orders two images by their positions in the current list. If either is missing, both
	 * positions stay 0 and the result is 0. With img1 at 5 and img2 at 2 the result is positive.
	 */
	public int compareImagePositions(ScanResult img1, ScanResult img2) {
		// account for one or both images becoming removed
		Integer img1needle = new Integer(0);	// force to beginning
		Integer img2needle = new Integer(0);
		
		// find the index in the current category if it exists
		List<ScanResult> currentImageList = getCurrentImages();
		
		// Both searches run under one lock so the two positions come from the same list state.
		synchronized(currentImageList) {
			// get index of first image
			InsertionPointFinder finder = new InsertionPointFinder(comparator);
			finder.search(currentImageList, img1);
			
			if(finder.isFound()) {
				// only get position of second image if first image was found
				img1needle = new Integer(finder.getInsertionIndex());
				
				// get index of second image
				finder = new InsertionPointFinder(comparator);
				finder.search(currentImageList, img2);
				
				if(finder.isFound()) {
					img2needle = new Integer(finder.getInsertionIndex());
				} else {
					// The second image is missing, so the first position is reset to keep the
					// result at 0.
					img1needle = new Integer(0);
				}
			}
		}
		
		// index of needle appearing in higher position will be less than needle appearing in lower position, which is desired
		return img1needle.compareTo(img2needle);
	}
	
	/**
	 * An index outside the list gives null instead of throwing.
	 */
	public ScanResult getImageAt(int index) {
		ScanResult selectedImage = null;
		List<ScanResult> currentImages = getCurrentImages();
		
		synchronized(currentImages) {
			if((index >= 0) && (index < currentImages.size())) {
				selectedImage = (ScanResult) currentImages.get(index);
			}
		}
		
		return selectedImage;
	}

	/**
	 * Applies the submission with the image's own records checked, so it may return to UNKNOWN
	 * when none remain.
	 */
	public void addSubmission(ScanResult scanResult, SubmissionRecord submission) {
		applySubmission(scanResult, submission, true);
	}
	
	
	/**
	 * Updates every image sharing the submitted image's signature. Each one may be removed from
	 * the submitted category's list and, when checkImage finds no records left, added to UNKNOWN.
	 */
	private void applySubmission(ScanResult image, SubmissionRecord submission, boolean checkImage) {
		// retrieve the list by category
		Category category = submission.getCategory();
		List<ScanResult> fromImages = null;
		boolean deleteFromList = false;
		// Removal is wanted for an UNKNOWN submission or when the image no longer matches the
		// submitted category.
		if(submission.getCategory().equals(Category.UNKNOWN) ||
			!image.matchCategory(category)) {
			fromImages = getImages(category);
			deleteFromList = true;
		}
	
		// Stays false when checkImage is false, so that call never re-adds images to UNKNOWN.
		boolean addToUnknown = false;
		// only need to handle unknown category submission events if
		// the image has no other submission events
		if(checkImage) {
			List<SubmissionRecord> submissionRecords = image.getSubmissionRecords();
			// Null or empty records both mean the image has no submissions left.
			addToUnknown = (submissionRecords == null || submissionRecords.size() == 0);
		}
		
		// this will find all matching signatures instead of just the one found in the submission
		Signature imageSignature = image.getSignatureMatch().getSignature();

		// if the signature is collapsed into another image, 
		// then all collapsed images need their submissions updated
		for(ScanResult currentImage : imagesBySignature.get(imageSignature))
		{
			// Only the other images in the group lose this submitter's earlier record, keeping at
			// most one record per submitter there. The submitted image keeps its own.
			if(currentImage != image)
			{
				// remove the submission record if this submitter already has one on that image
				SubmissionRecord existingSubmission = currentImage.findExistingSubmission(submission.getSubmitter().getId());
				if(existingSubmission != null)
				{
					currentImage.removeSubmissionRecord(existingSubmission);
				}
			}
			
			// fromImages is null when the category has no list, and then nothing is removed or
			// re-added.
			if(deleteFromList && fromImages != null) {
				InsertionPointFinder finder = new InsertionPointFinder(comparator);
	
				// remove from the category list
				synchronized(fromImages) {
					finder.search(fromImages, currentImage);
					if(!finder.isFound()) {
						logger.warn("Attempted to remove ImageSignature from " + category.getCategoryName() + " that was not a member: " + currentImage.getFullPath());
					} else {
						try {
							ScanResult slot = (ScanResult) fromImages.get(finder.getInsertionIndex());
							// The found position is checked against the actual object before
							// anything is removed.
							if(currentImage.equals(slot)) {
								fromImages.remove(finder.getInsertionIndex());
								
								// correct a submission record that may now be removed
								slot.removeUnknownSubmissionRecord();
							}
						} catch(IndexOutOfBoundsException ioobe) {
							logger.error("Looked up an invalid index: " + finder.getInsertionIndex(), ioobe);
						}
					}
					
					if(finder.isFound()) {
						EventBus.getInstance().post(new RemoveThumbnailEvent(finder.getInsertionIndex(), currentImage, fromImages.size(), category));
						notifyCategoryCount(category, fromImages.size());
					}				
				}
				
					
				// Re-adding to UNKNOWN is nested in the removal branch, so it only happens for
				// images whose category list was searched.
				if(addToUnknown) {
					// add to the unknown category
					int insertAt = insertIntoList(currentImage, getImageList(Category.UNKNOWN), Category.UNKNOWN);
					if(insertAt != -1 && categorySelection.isSelected(Category.UNKNOWN.getId())) {
						EventBus.getInstance().post(new AddThumbnailEvent(insertAt, currentImage, getImageList(Category.UNKNOWN).size(), Category.UNKNOWN));
					}
				}
			}
		}
	}

	
	/**
	 * Inserts the image at the finder's position under the list's lock, keeping the list sorted by
	 * the current comparator. It returns that position, or -1 when the finder reports the image is
	 * already present.
	 */
	private int insertIntoList(ScanResult image, List<ScanResult> imageList, Category category) {
		int imageListLoc = -1;
		synchronized(imageList) {
			logger.debug("Got image list lock for category: " + category.getCategoryName());
			
			InsertionPointFinder finder = new InsertionPointFinder(comparator);
	
			finder.search(imageList, image);
			
			if(!finder.isFound()) {
				imageListLoc = finder.getInsertionIndex();
				logger.debug("Assigned index: " + imageListLoc + " of list " + category.getCategoryName() + ", with found time: " + image.getFoundTime() + ", to image file: " + image.getFullPath());
				
				// When the finder reports index 1 in a list of 3, the image goes between the first
				// two entries and the count 4 is sent to the view model.
				imageList.add(imageListLoc, image);	// add the image to proper list
				
				notifyCategoryCount(category, imageList.size());
			}
		}
		
		return imageListLoc;
	}
	
	/**
	 * Updates all matching signature matches for all other images.
	 * 
	 * @param image The image containing the updated SignatureMatch object.
	 */
	public void refreshSignatureMatches(ScanResult image) {
		// The signature of the passed image selects the group to refresh.
		Signature imageSignature = image.getSignatureMatch().getSignature();
		
		// update all other images with the same signature match
		List<ScanResult> sameSignatureImages = imagesBySignature.get(imageSignature);
		// Every image in the group is removed from every list before any is re-added. This way
		// updateFoundTime and matchCategory in the second pass act on images absent from all
		// lists.
		for(ScanResult currentImage : sameSignatureImages) {
			currentImage.setSignatureMatch(image.getSignatureMatch());
		
			// remove from ALL lists - the image might not match this category anymore
			for(Category category : imagesByCategory.keySet()) {
				removeFromList(currentImage, category);
			}
		}
		
		// add back to ALL matching lists after all images were removed from all lists
		for(ScanResult currentImage : sameSignatureImages) {
			// The found time is refreshed only after removal, before the image is placed back by
			// the comparator.
			currentImage.updateFoundTime();
			
			for(Category category : imagesByCategory.keySet()) {
				// An image can return to several categories or none, depending on its new
				// signature match.
				if(currentImage.matchCategory(category)) {
					int insertedAt = 0;
					
					if((insertedAt = insertIntoList(currentImage, getImageList(category), category)) != -1) {
						if(categorySelection.isSelected(category.getId())) {
							EventBus.getInstance().post(new AddThumbnailEvent(insertedAt, currentImage, getImageList(category).size(), category));
						}
					}
				}
			}
		}
		
		// deselect image submission-related UI elements if last image was removed
		if(getCurrentImages().size() == 0) {
			EventBus.getInstance().post(new ClearImageEvent(-1));
		}
	}
	
	// remove from ALL categories
	public void removeImage(ScanResult image) {
		// Every category list is searched, since an image may sit in more than one.
		for(Category category : imagesByCategory.keySet()) {
			removeFromList(image, category);
		}
		
		// Removes the image from its signature group as well, so later group updates no longer
		// touch it.
		Signature sig = image.getSignatureMatch().getSignature();
		List<ScanResult> group = imagesBySignature.get(sig);
		if(group != null) {
			group.remove(image);
			// Empty groups are dropped so the index never keeps a signature with no images.
			if(group.isEmpty()) {
				imagesBySignature.remove(sig);
			}
		}
	}
	
	/**
	 * Removes the image from one category list only if the object at the found position is the
	 * same image, then posts events and updates the count.
	 */
	private void removeFromList(ScanResult image, Category category) {
		InsertionPointFinder finder = new InsertionPointFinder(comparator);
		List<ScanResult> imageList = getImages(category);

		synchronized(imageList) {
			finder.search(imageList, image);
			
			if(finder.isFound()) {
				try {
					ScanResult currentImage = (ScanResult) imageList.get(finder.getInsertionIndex());
					// The finder may report a position whose entry is a different object, and
					// nothing is removed then.
					if(image.equals(currentImage)) {
						imageList.remove(finder.getInsertionIndex());
						
						// clear image editor if the last image was removed
						if(imageList.isEmpty()) {
							// Posted whenever this list empties, whichever category is shown.
							EventBus.getInstance().post(new ClearImageEvent(-1));
						}
						
						// only refresh the UI if we are removing from the selected category
						if(getCurrentCategory().equals(category)) {
							// The thumbnail event goes only to the category shown by the view
							// model, but the count below is always updated.
							EventBus.getInstance().post(new RemoveThumbnailEvent(finder.getInsertionIndex(), image, imageList.size(), category));
						}

						notifyCategoryCount(category, imageList.size());
					} 
				} catch(IndexOutOfBoundsException ioobe) {
					logger.error("Looked up an invalid index: " + finder.getInsertionIndex(), ioobe);
				}
			}
		}

	}

	/**
	 * Each getter returns the live list, which other code changes under its own lock. It is null
	 * for a category not displayable at construction.
	 */
	public List<ScanResult> getUnknownImages() {
		return imagesByCategory.get(Category.UNKNOWN);
	}
	
	public List<ScanResult> getSafeImages() {
		return imagesByCategory.get(Category.SAFE);
	}
	
	public List<ScanResult> getIndecentImages() {
		return imagesByCategory.get(Category.INDECENT);
	}
	
	public List<ScanResult> getExplicitImages() {
		return imagesByCategory.get(Category.EXPLICIT);
	}

	public List<ScanResult> getChildImages() {
		return imagesByCategory.get(Category.CHILD);
	}
	
	public List<ScanResult> getFamilyImages() {
		return imagesByCategory.get(Category.FAMILY);
	}
	
	public List<ScanResult> getGamingImages() {
		return imagesByCategory.get(Category.GAMING);
	}

	/**
	 * Comes from the view model, not from categorySelection.
	 */
	public int getDisplayedCategoryId() {
		return getCurrentCategory().getId();
	}
	
	
	/**
	 * The returned list is the live one, so callers iterating it should hold its lock as this
	 * class does.
	 */
	public List<ScanResult> getCurrentImages() {
		return getImages(getCurrentCategory());
	}
	
	/**
	 * Gets the count of all images in all categories.
	 */
	public int getTotalCount() {
		// An image listed in two categories is counted twice. For example, lists of 3 and 2
		// sharing one image give 5.
		int totalImages = 0;

		for(List<ScanResult> imageList : imagesByCategory.values()) {
			totalImages += imageList.size();
		}

		return totalImages;
	}
	
	/**
	 * Resets the view model's counts, then empties each list in place, so references held
	 * elsewhere see empty lists and all category keys remain.
	 */
	public void clearAll() {
		// reset the count labels
		resetCounts();

		// clear all lists
		for(Category category : imagesByCategory.keySet()) {
			// Each list is cleared under its own lock, matching how the other methods change it.
			List<ScanResult> imageList = getImages(category);

			synchronized(imageList) {
				imageList.clear();
			}
		}

		synchronized(imagesBySignature) {
			imagesBySignature.clear();
		}
	}

	
	/**
	 * Deletes the files of every image listed in the category, then, once the handler calls back,
	 * removes the deleted images and any cached entries with a matching digest.
	 */
	public void removeImagesInCategory(int categoryId) {
		// Category.getCategory turns the id into a category. A category without a list gives null
		// here.
		List<ScanResult> images = getImages(Category.getCategory(categoryId));

		if(images.size() != 0) {
			// The handler is given the controller's current category id, while the images come
			// from the categoryId list.
			new DeleteImageHandler(Controller.getCurrentCategoryId(), new DeleteCallback() {
				@Override
				public void onDeleted(List<ScanResult> deletedImages, Set<String> md5HashSet) {
					// Each deleted image is removed from all lists and from its signature group.
					for(ScanResult deletedImage : deletedImages) {
						removeImage(deletedImage);
					}

					// Also removes cached copies whose digest is in the deleted set, even ones in
					// other categories.
					removeImagesMatching(md5HashSet);
				}
			}).deleteFiles(images);
		}
	}
	
	/**
	 * Runs the digest match against every category list.
	 */
	public void removeImagesMatching(Set<String> md5HashSet) {
		for(List<ScanResult> imageList : imagesByCategory.values()) {
			removeMatchingImages(imageList, md5HashSet);
		}
	}
	
	/**
	 * Matches are collected under the list's lock and removed afterwards. removeImage changes the
	 * lists, so removing during the loop would break the iteration.
	 */
	private void removeMatchingImages(List<ScanResult> images, Set<String> md5Hashes) {
		ArrayList<ScanResult> imagesToRemove = new ArrayList<ScanResult>();
		
		synchronized(images) {
			for(ScanResult image : images) {
				// Only cached entries carry a digest, so other results are never matched.
				if(image instanceof CachedFileEntry) {
					CachedFileEntry cachedImage = (CachedFileEntry) image;

					if(md5Hashes.contains(cachedImage.getCacheRecord().getDigest())) {
						imagesToRemove.add(image);
					}
				}
			}
		}
		
		for(ScanResult image : imagesToRemove) {
			removeImage(image);
		}
	}

	
	/**
	 * The view model's category, which drives thumbnail removal and the current list.
	 */
	private Category getCurrentCategory() {
		return viewerModel.getCategory();
	}
	

	/**
	 * Sends the new size of a category's list to the view model.
	 */
	private void notifyCategoryCount(Category category, int size) {
		viewerModel.insertCategory(category, size);
	}
	
	
	private void resetCounts() {
		viewerModel.refresh();
	}


	/**
	 * Copies the source's signature match to every image in its group without moving any image
	 * between lists, unlike refreshSignatureMatches. Nothing happens when the signature has no
	 * group.
	 */
	public void propagateSignatureMatch(ScanResult signatureMatchSource) {
		List<ScanResult> list = imagesBySignature.get(signatureMatchSource.getSignatureMatch().getSignature()); 
		if(list != null)
		{
			for(ScanResult img : list)
			{
				img.setSignatureMatch(signatureMatchSource.getSignatureMatch());
			}
		}
	}
	
	
	/**
	 * Switches the comparator and re-sorts every list, then tells the UI to re-sort its
	 * thumbnails.
	 */
	public void setSortMode(SortMode sortMode) {
		// Choosing the mode already in use changes nothing and posts no event.
		if(sortMode != this.sortMode)
		{
			switch(sortMode) {
			case E_DATETIME:
				this.comparator = new FoundTimeComparator();
				break;
				
			case E_SKIN_TONE:
				this.comparator = new SkinToneComparator();
				break;
			}
			
			this.sortMode = sortMode;
			
			// now reindex everything
			//  - make new ArrayLists for each category
			for(Map.Entry<Category, List<ScanResult>> entry : this.imagesByCategory.entrySet())
			{
				
				// Each list is rebuilt into a fresh list with the new comparator. insertIntoList
				// reports counts 1, 2, 3 and so on to the view model as it goes, ending at the
				// full size.
				List<ScanResult> newList = new ArrayList<ScanResult>();
				
				synchronized(entry.getValue())
				{
					for(ScanResult img : entry.getValue())
					{
						// An image the finder already reports as present is not inserted twice.
						insertIntoList(img, newList, entry.getKey());
					}
					
					// The old list object is refilled rather than replaced, so references held by
					// callers stay valid.
					entry.getValue().clear();
					entry.getValue().addAll(newList);
				}

			}
			
			// Posted after all lists are rebuilt.
			EventBus.getInstance().post(new SortThumbsEvent());
		}
	}


	public SortMode getSortMode() {
		return this.sortMode;
	}


	/**
	 * Copies at most limit entries starting at offset from the current list. With offset 20 and
	 * limit 10 on 25 images, entries 20 to 24 are returned.
	 */
	public ResultPage getPage(int offset, int limit) {
		ResultPage page = new ResultPage();
		List<ScanResult> results = new ArrayList<ScanResult>(limit);
		List<ScanResult> currentImages = this.getCurrentImages();
		
		synchronized(currentImages) {
			for(int i = offset ; i < (offset + limit) && i < currentImages.size() ; ++i) {
				results.add(currentImages.get(i));
			}
			
			page.setResults(results);
			// The page number field receives the total size of the current list.
			page.setPageNumber(currentImages.size());
		}
		
		return page;
	}

	
	/**
	 * Outcomes of the threshold checks: keep the submitted category, move to CAUTION, or move back
	 * to UNKNOWN for review.
	 */
	private enum ClassificationResult {
		E_KEEP_CURRENT_CATEGORY,
		E_CAUTION,
		E_TO_REVIEW,
	};
	
	/**
	 * Runs the checks in a fixed order and returns on the first failure, after setting the image's
	 * filtered message. A negative threshold disables its check.
	 */
	private ClassificationResult evaluateThresholds(ScanResult image)
	{
		// apply dimension check first
		
		String mimeType = image.getMimeType();
		// thresholds only apply when the mime type is unset or an image type
		if(mimeType != null && !mimeType.toLowerCase().startsWith("image"))
		{
			// A null mime type still counts as an image, so only a set non-image type bypasses the
			// checks.
			return ClassificationResult.E_KEEP_CURRENT_CATEGORY;
		}
		
		double threshold;
		float thresholdFloorRatio = 0.0F;
		float thresholdCeilingRatio = 0.0F;
		
		// The comparison includes the threshold, so with a width threshold of 50 an image exactly
		// 50 wide goes to review.
		double dimensionVal = image.getWidth();		
		if((threshold = getConfig().getWidthThreshold()) >= 0 &&
			dimensionVal <= threshold)
		{
			image.setFilteredMessage("Image was filtered. Width: " + dimensionVal + " vs Min: " + getConfig().getWidthThreshold());
			return ClassificationResult.E_TO_REVIEW;
		}
			
		if((threshold = getConfig().getHeightThreshold()) >= 0 && 
			(dimensionVal = image.getHeight()) <= threshold)
		{
			image.setFilteredMessage("Image was filtered. Height: " + dimensionVal + " vs Min: " + getConfig().getHeightThreshold());
			return ClassificationResult.E_TO_REVIEW;
		}
		
		// apply image min/max side ratio test(s)
		// mostly applies to images with one side is much less than the other  
		if((threshold = getConfig().getHeightWidthRatioThreshold()) >= 0)
		{
			// The shorter side becomes the floor and the longer side the ceiling, whichever way
			// the image is oriented.
			if(image.getHeight() > image.getWidth())
			{
				thresholdFloorRatio = image.getWidth();
				thresholdCeilingRatio = image.getHeight(); 
			}
			else
			{
				thresholdFloorRatio = image.getHeight();
				thresholdCeilingRatio = image.getWidth();
			}
			
			// shorter side as a percentage of the longer side
			float ratio = (thresholdFloorRatio / thresholdCeilingRatio) * 100.0F;
			
			// only applies to images lower than 100 pixels
			if(ratio < threshold && image.getHeight() < 100)
			{
				// Applies only when the image is under 100 high. For a 20 by 90 image the ratio is
				// about 22.2, so a threshold of 25 sends it to review.
				image.setFilteredMessage("Image moved to review because its shape was unacceptable.");
				return ClassificationResult.E_TO_REVIEW;
			}
		}
		
		// apply pixel count filter/threshold
		if((threshold = getConfig().getNumPixelsThreshold()) >= 0)
		{
			// Height times width, compared against the pixel count threshold including equality.
			double pixels = (image.getHeight() * image.getWidth());
			
			if(pixels <= threshold)
			{
				image.setFilteredMessage("Image was filtered. Num Pixels: " + pixels + " vs " + getConfig().getNumPixelsThreshold());
				return ClassificationResult.E_CAUTION;
			}
		}
		
		// apply skin tone filter/threshold
		if((threshold = getConfig().getSkinToneThreshold()) >= 0)
		{
			// A skin tone fraction of 0.12 becomes 12, which fails a threshold of 15 and moves the
			// image to CAUTION.
			double percentSkinTone = image.getSkinTonePercentage() * 100.0;
			
			if(percentSkinTone < threshold)
			{
				image.setFilteredMessage("Skintone failed: " + percentSkinTone + " v " + getConfig().getSkinToneThreshold());
				return ClassificationResult.E_CAUTION;
			}
		}
		
		// apply number of colors filter/threshold
		if((threshold = getConfig().getNumColorsThreshold()) >= 0)
		{
			// The color check moves the image to CAUTION unless the image reports that it exceeds
			// the configured number of colors.
			if(!image.exceedsColorThreshold(getConfig().getNumColorsThreshold()))
			{
				image.setFilteredMessage("Number of colors failed: " + image.getNumberOfColors() + " v " + getConfig().getNumColorsThreshold());
				return ClassificationResult.E_CAUTION;
			}
		}
		
		return ClassificationResult.E_KEEP_CURRENT_CATEGORY;
	}
	
	/**
	 * Flags an image for CAUTION only if its skin tone percentage is above the threshold, it
	 * passes the width, height and shape checks, and its path (plus its domain, when it has one)
	 * contains at least one bad word.
	 */
	private ClassificationResult checkSkinToneCaution(ScanResult image) 
	{
		ClassificationResult result = ClassificationResult.E_KEEP_CURRENT_CATEGORY;
		
		// add to the caution list
		double percentSkinTone = image.getSkinTonePercentage() * 100.0;
		// Strictly greater, so a percentage equal to the threshold never leads to caution.
		if(percentSkinTone > getConfig().getSkinToneThreshold())
		{
			// Unlike evaluateThresholds, a failed check here keeps the current category, with a
			// message explaining why caution was not applied.
			if(getConfig().getWidthThreshold() >= 0) {
				int dimensionVal = image.getWidth();
			
				// bypass code if thresholds fail
				if(dimensionVal <= getConfig().getWidthThreshold())
				{
					StringBuilder sb = new StringBuilder(256);
					sb.append("Image was not added to caution with skin tone: ").append(percentSkinTone);
					sb.append(". Width: ").append(dimensionVal);
					sb.append(" vs Min: " + getConfig().getWidthThreshold());
					
					image.setFilteredMessage(sb.toString());
					return ClassificationResult.E_KEEP_CURRENT_CATEGORY;
				}
			}
			
			if(getConfig().getHeightThreshold() >= 0) {
				int dimensionVal = image.getHeight();
				
				// bypass code if thresholds fail
				if(dimensionVal <= getConfig().getHeightThreshold())
				{
					StringBuilder sb = new StringBuilder(256);
					sb.append("Image was not added to caution with skin tone: ").append(percentSkinTone);
					sb.append(". Height: ").append(dimensionVal);
					sb.append(" vs Min: " + getConfig().getHeightThreshold());
					
					image.setFilteredMessage(sb.toString());
					return ClassificationResult.E_KEEP_CURRENT_CATEGORY;
				}
			}
			
			float thresholdFloorRatio = 0.0F;
			float thresholdCeilingRatio = 0.0F;
			
			// This shape check has no 100 pixel height limit, unlike the one in
			// evaluateThresholds.
			if(getConfig().getHeightWidthRatioThreshold() >= 0) {
				if( image.getHeight() > image.getWidth())
				{
					thresholdFloorRatio = image.getWidth();
					thresholdCeilingRatio = image.getHeight(); 
				}
				else
				{
					thresholdFloorRatio = image.getHeight();
					thresholdCeilingRatio = image.getWidth();
				}
				
				// shorter side as a percentage of the longer side
				float ratio = (thresholdFloorRatio / thresholdCeilingRatio) * 100.0F;
				
				// bypass if test fails
				if(ratio < getConfig().getHeightWidthRatioThreshold())
				{
					// For example, a 10 by 100 image has a ratio of 10 and is not cautioned under
					// a threshold of 25.
					StringBuilder sb = new StringBuilder(256);
					sb.append("Image was not added to caution with skin tone: ").append(percentSkinTone);
					sb.append(", because its shape was unacceptable.");
					
					image.setFilteredMessage(sb.toString());
					return ClassificationResult.E_KEEP_CURRENT_CATEGORY;
				}
			}
			
			// apply bad word filter last
			if(badWordFilter != null)
			{
				// Bad words in the full path and in the domain add up, and a single match is
				// enough.
				int caution = badWordFilter.countBadWords(image.getFullPath());
				
				if(image.fromDomain())
				{
					caution += badWordFilter.countBadWords(image.getDomain());
				}
				
				// check if caution threshold is met
				if(caution > 0)
				{
					StringBuilder sb = new StringBuilder(256);
					sb.append("Image was added to caution with skin tone: ").append(percentSkinTone).append(", and had ").append(caution).append(" bad word matches.");
					
					image.setFilteredMessage(sb.toString());
					// Any message set earlier for this image is replaced.
					result = ClassificationResult.E_CAUTION;
				}
			}
		}
		
		return result;
	}

	
	public ImageClassifierConfig getConfig() {
		return config;
	}

	public void setConfig(ImageClassifierConfig config) {
		this.config = config;
	}
	

	/**
	 * Rebuilds all lists from scratch so every image is classified again with the current config,
	 * filter and comparator.
	 */
	public void reindexAll() {
		ArrayList<ScanResult> imageList = new ArrayList<ScanResult>();
		
		// copy all to temp list
		for(List<ScanResult> images : this.imagesByCategory.values())
		{
			// An image in several lists is copied several times. The duplicate adds find it
			// already present and do nothing.
			imageList.addAll(images);
		}
		
		// Clearing also empties the signature index, which addImage2 rebuilds as each image is
		// re-added.
		this.clearAll();
		
		for(ScanResult img : imageList)
		{
			// Each re-add runs the full classification again and clears the image's thumbnail
			// references.
			this.addImage2(img);
		}
		
		// tell UI to reset thumbnails
		EventBus.getInstance().post(new SortThumbsEvent());
	}
	
	/**
	 * Replaces the bad word filter whenever new keywords arrive. Lists already built are only
	 * reclassified by a later reindexAll.
	 */
	@Override
	public void processEvent(AppEvent e) 
	{
		if(e instanceof KeywordsRetrievedEvent)
		{
			KeywordsRetrievedEvent event = (KeywordsRetrievedEvent) e;
			badWordFilter = new BadWordFilter(event.getConfiguration());
		}
	}
}
