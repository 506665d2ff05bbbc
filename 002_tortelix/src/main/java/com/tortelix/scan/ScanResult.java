/*
 * Gathers what is known about one found image. Scan code fills the file attributes through
 * setters, and the thumbnail bytes are decoded on first use into an image and an icon, which is
 * cached per filter. The signature match supplies the submissions, notes, keyholes and the
 * certified and crawled flags; most methods that touch it do nothing, or return an empty value,
 * while it is null. The thumbnail methods are synchronized on the result because the cached image,
 * icon and filter fields change together. Identity, hashing and natural order all derive from
 * getFullPath.
 */
package com.tortelix.scan;

import com.tortelix.common.metadata.TagEntry;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.viewer.images.filters.ScaledFilter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * One located and analysed image: the file's attributes, its thumbnail, the signature match that
 * the manager (or the local cache) returned for its hashes, and the skin tone figures of the
 * analysis. Submission records, notes and keyholes live in the signature match; the methods here
 * reach them through it.
 * <p>
 * Results are kept in sorted lists and hash maps while they are shown, so equality and the hash
 * code rest on the file's own full path (and the signature), which do not change once the result
 * is built. The decoded thumbnail image and its icon are caches and are not serialized.
 */
public class ScanResult implements Serializable, Comparable<ScanResult> {

    private static final long serialVersionUID = 2710480364128757071L;

    private static final Logger logger = Logger.getLogger(ScanResult.class);

    /**
     * Skin tone figure of a region of the image. The default region is the whole image.
     */
    public static class SkinToneRegion implements Serializable {

        private static final long serialVersionUID = -3618203937010873528L;

        /**
         * Fixed at construction; the class does not limit it to the range 0 to 1.
         */
        private final double percent;

        /**
         * @param percent the skin tone share of the region's pixels, as a fraction (0.25 for 25%)
         */
        public SkinToneRegion(double percent) {
            this.percent = percent;
        }

        /**
         * @return the skin tone share as a fraction (0.25 for 25%)
         */
        public double getPercent() {
            return percent;
        }
    }

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int taskId;
    private long foundTime;

    private String filename;
    private String directory;
    private long filesize;
    private long imagesize;
    private String mimeType;
    private long createDate;
    private long lastAccessDate;
    private long modifiedDate;
    private String fileOwner;
    private int width;
    private int height;
    private List<TagEntry> tagList;

    /**
     * The only serialized form of the thumbnail. The transient fields below start null or 0 after
     * deserialization and are rebuilt from these bytes.
     */
    private byte[] thumbnail;
    private transient BufferedImage thumbnailImage;
    private transient Icon thumbnailIcon;
    /**
     * The filter and scale factor the cached thumbnailIcon was made with. getThumbnailIcon
     * compares them to decide whether the icon can be reused.
     */
    private transient ScaledFilter iconFilter;
    private transient int iconScaleFactor;

    /**
     * Null until a match is set or addSubmission creates one; most accessors below treat null as
     * no data.
     */
    private MatchingSignature signatureMatch;
    private String filteredMessage;
    /**
     * Local flags for certified and crawled. The matching getters also report true when the match
     * says so, so clearing a local flag does not clear what the match reports.
     */
    private boolean certified;
    private boolean crawled;
    private boolean offlineSubmitted;

    /**
     * Null when skin tone was not analysed.
     */
    private SkinToneRegion defaultRegion;
    private int numberOfColors;

    public ScanResult() {
        // Stamps the creation time, which sorted views use as a key.
        updateFoundTime();
    }

    /**
     * @param taskId the scan task the result belongs to
     */
    public ScanResult(int taskId) {
        // Runs the no-argument constructor first, so the found time is set as well.
        this();
        this.taskId = taskId;
    }

    // ------------------------------------------------------------------ task and found time

    public int getTaskId() {
        return taskId;
    }

    /**
     * The time (ms) the result was found, or last re-sorted after its signature match changed.
     */
    public long getFoundTime() {
        return foundTime;
    }

    /**
     * Sets the found time to now. Callers take the result out of every sorted list first, since the
     * found time is a sort key.
     */
    public void updateFoundTime() {
        foundTime = System.currentTimeMillis();
    }

    // ------------------------------------------------------------------ file attributes

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * @return the directory and file name joined; the file name alone when there is no directory,
     *         and the signature's file name when neither is set
     */
    public String getFullFilename() {
        // Falls back to the signature's file name only when no file name is set; a directory
        // without a file name is ignored.
        if (filename == null) {
            if (signatureMatch != null && signatureMatch.getSignature() != null) {
                return signatureMatch.getSignature().getFilename();
            }
            return null;
        }
        if (directory == null || directory.length() == 0) {
            return filename;
        }
        // File joins the parts with the platform separator, so directory "pics" and "a.jpg" give
        // "pics/a.jpg" on Unix. An empty directory gives just "a.jpg", through the branch above.
        return new File(directory, filename).getPath();
    }

    /**
     * The path of the file on disk. It comes from this result's own attributes, not from the
     * signature match, which results with the same signature share.
     */
    public String getFullPath() {
        return getFullFilename();
    }

    /**
     * @return the name offered for the file, without its directory
     */
    public String getDefaultFilename() {
        // Uses the file name when it is set; otherwise it uses the full path, which then comes
        // from the signature.
        String name = (filename != null) ? filename : getFullPath();
        if (name == null) {
            // An empty string, never null, so callers can use the value directly as a name.
            return "";
        }
        // Both separators are checked whatever the platform, so "dir\x.png" and "dir/x.png" both
        // give "x.png".
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return (slash == -1) ? name : name.substring(slash + 1);
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public long getImagesize() {
        return imagesize;
    }

    public void setImagesize(long imagesize) {
        this.imagesize = imagesize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getLastAccessDate() {
        return lastAccessDate;
    }

    public void setLastAccessDate(long lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getFileOwner() {
        return fileOwner;
    }

    public void setFileOwner(String fileOwner) {
        this.fileOwner = fileOwner;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return the metadata (EXIF) tags, or null when none were read
     */
    public List<TagEntry> getTagList() {
        return tagList;
    }

    public void setTagList(List<TagEntry> tagList) {
        this.tagList = tagList;
    }

    // ------------------------------------------------------------------ thumbnail

    /**
     * @return the encoded thumbnail (JPEG, PNG ...), or null when it is not loaded
     */
    public synchronized byte[] getThumbnail() {
        return thumbnail;
    }

    /**
     * Replaces the encoded thumbnail; the decoded image and icon made from the old bytes are
     * dropped.
     */
    public synchronized void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
        // The decoded image and icon were made from the old bytes, so they are cleared; the next
        // getThumbnailIcon decodes the new ones.
        this.thumbnailImage = null;
        this.thumbnailIcon = null;
        this.iconFilter = null;
    }

    /**
     * Sets (or, with nulls, releases) the decoded thumbnail image and the icon made from it. The
     * encoded bytes are kept, so the icon can be made again.
     *
     * @param image the decoded thumbnail
     * @param icon  the icon shown for it
     */
    public synchronized void setThumbnailImage(BufferedImage image, Icon icon) {
        this.thumbnailImage = image;
        this.thumbnailIcon = icon;
        // With the filter cleared, a call without a filter reuses the given icon, while any filter
        // rebuilds the icon from the given image.
        this.iconFilter = null;
    }

    /**
     * The thumbnail icon with the filter applied. The last icon is reused when it was made with
     * the same filter at the same scale factor.
     *
     * @param filter blur filter, or null for the plain thumbnail
     * @return the icon (an ImageIcon), or null when there is no thumbnail or it cannot be decoded
     */
    public synchronized Icon getThumbnailIcon(ScaledFilter filter) {
        // Reuse needs an existing icon and the very same filter object; with a filter, its scale
        // factor must also be unchanged. A filter cached at factor 4 and since set to 8 therefore
        // gets a new icon.
        if (thumbnailIcon != null && filter == iconFilter
                && (filter == null || filter.getScaleFactor() == iconScaleFactor)) {
            return thumbnailIcon;
        }
        return changeThumbnailIcon(filter);
    }

    /**
     * Makes the thumbnail icon again with the given filter.
     *
     * @param filter blur filter, or null for the plain thumbnail
     * @return the icon (an ImageIcon), or null when there is no thumbnail or it cannot be decoded
     */
    public synchronized Icon changeThumbnailIcon(ScaledFilter filter) {
        // Decodes the bytes on first use. A null image covers both missing bytes and bytes that
        // cannot be decoded.
        BufferedImage image = getThumbnailImage();
        if (image == null) {
            return null;
        }
        // A scale factor of 0 (no blur) shows the thumbnail as it is.
        if (filter != null && filter.getScaleFactor() > 0) {
            // Only the local variable is replaced. thumbnailImage keeps the unfiltered decode, so
            // a later filter starts from the original rather than from a blurred copy.
            image = filter.filter(image, null);
        }
        thumbnailIcon = new ImageIcon(image);
        iconFilter = filter;
        // Recorded along with the icon, so getThumbnailIcon can later tell when the factor has
        // changed.
        iconScaleFactor = (filter != null) ? filter.getScaleFactor() : 0;
        return thumbnailIcon;
    }

    private BufferedImage getThumbnailImage() {
        // Decoded once and kept. A failed decode leaves the field null, so the next call tries
        // again; ImageIO.read also returns null when no reader knows the format.
        if (thumbnailImage == null && thumbnail != null) {
            try {
                thumbnailImage = ImageIO.read(new ByteArrayInputStream(thumbnail));
            } catch (IOException e) {
                logger.debug("Thumbnail of " + getFullPath() + " cannot be decoded", e);
            }
        }
        return thumbnailImage;
    }

    // ------------------------------------------------------------------ signature match

    public MatchingSignature getSignatureMatch() {
        return signatureMatch;
    }

    public void setSignatureMatch(MatchingSignature signatureMatch) {
        // Replacing the match can change equals, but not hashCode as long as a file name is set.
        this.signatureMatch = signatureMatch;
    }

    private Signature getSignature() {
        return (signatureMatch != null) ? signatureMatch.getSignature() : null;
    }

    /**
     * @return the manager's image id, or Signature.INVALID_ID when it has none
     */
    public long getImageId() {
        Signature signature = getSignature();
        return (signature != null) ? signature.getId() : Signature.INVALID_ID;
    }

    public void setImageId(long imageId) {
        // Does nothing while there is no signature, so an id given before the match arrives is not
        // kept.
        if (getSignature() != null) {
            signatureMatch.setImageId(imageId);
        }
    }

    /**
     * A result can be submitted once both of its hashes are known.
     */
    public boolean canSubmit() {
        Signature signature = getSignature();
        // Both the MD5 and the SHA-1 value must be present; a signature with only one hash is not
        // enough.
        return signature != null && signature.getMd5() != null && signature.getSha1() != null;
    }

    /**
     * @return the submission records; empty, never null, when there is no signature match
     */
    public List<SubmissionRecord> getSubmissionRecords() {
        if (signatureMatch == null) {
            // A fresh list on each call, so adding to it does not reach this result. It is
            // synchronized so callers can lock it the same way they lock the match's list.
            return Collections.synchronizedList(new ArrayList<SubmissionRecord>());
        }
        return signatureMatch.getSubmissionRecords();
    }

    public void addSubmission(SubmissionRecord record) {
        if (signatureMatch == null) {
            // With no match yet, one is made around the record's signature, so the record must not
            // be null here.
            signatureMatch = new MatchingSignature();
            signatureMatch.setSignature(record.getSignature());
        }
        signatureMatch.addSubmissionRecord(record);
    }

    public void removeSubmissionRecord(SubmissionRecord record) {
        if (signatureMatch != null && record != null) {
            // Creates the list first if there is none yet; the match removes from its field.
            signatureMatch.getSubmissionRecords();
            signatureMatch.removeSubmissionRecord(record);
        }
    }

    public void removeUnknownSubmissionRecord() {
        if (signatureMatch != null) {
            signatureMatch.removeUnknownSubmissionRecord();
        }
    }

    /**
     * @param userId id of a submitter (user)
     * @return this user's submission record, or null if the user has none on this image
     */
    public SubmissionRecord findExistingSubmission(int userId) {
        List<SubmissionRecord> records = getSubmissionRecords();
        // Iterating a synchronized list must hold its lock; otherwise a concurrent add or remove
        // can break the loop with a ConcurrentModificationException.
        synchronized (records) {
            for (SubmissionRecord record : records) {
                if (record == null) {
                    continue;
                }
                // A record with a submitter object is matched by that submitter's id. Only a
                // record without one falls back to its stored user id.
                if (record.getSubmitter() != null ? record.getSubmitter().getId() == userId
                        : record.getUserId() == userId) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * With no signature match the result can only be UNKNOWN.
     */
    public boolean matchCategory(Category category) {
        if (signatureMatch == null) {
            // Only UNKNOWN matches here; any other category, or null, gives false.
            return Category.UNKNOWN.equals(category);
        }
        return signatureMatch.matchCategory(category);
    }

    public boolean isCertified() {
        // True if either the local flag or the match says so.
        return certified || (signatureMatch != null && signatureMatch.isCertified());
    }

    public void isCertified(boolean certified) {
        this.certified = certified;
    }

    public boolean isCrawled() {
        return crawled || (signatureMatch != null && signatureMatch.isCrawled());
    }

    public void isCrawled(boolean crawled) {
        this.crawled = crawled;
    }

    /**
     * @return true if the image was submitted while offline and waits for the replay
     */
    public boolean offlineSubmitted() {
        return offlineSubmitted;
    }

    public void offlineSubmitted(boolean offlineSubmitted) {
        this.offlineSubmitted = offlineSubmitted;
    }

    /**
     * @return true if the image was downloaded by the crawler
     */
    public boolean fromDomain() {
        return signatureMatch != null && signatureMatch.fromDomain();
    }

    public String getDomain() {
        return (signatureMatch != null) ? signatureMatch.getDomain() : null;
    }

    // ------------------------------------------------------------------ notes and keyholes

    /**
     * @return the notes; empty, never null
     */
    public List<ImageNote> getNotes() {
        if (signatureMatch == null) {
            // A new list when there is no match, so notes added to it are lost; addNote ignores
            // that case too.
            return new ArrayList<ImageNote>();
        }
        return signatureMatch.getNotes();
    }

    public void addNote(ImageNote note) {
        if (signatureMatch != null && note != null) {
            // Adds straight into the match's list, so every result sharing this match sees the
            // note.
            signatureMatch.getNotes().add(note);
        }
    }

    /**
     * Removes the note itself; failing that, the first note with the same id (ids are given by
     * the manager, so 0 does not identify a note).
     */
    public void deleteNote(ImageNote note) {
        if (signatureMatch == null || note == null) {
            return;
        }
        List<ImageNote> notes = signatureMatch.getNotes();
        for (Iterator<ImageNote> it = notes.iterator(); it.hasNext();) {
            // The first pass goes by identity, so the exact object passed in is removed even when
            // several notes share an id.
            if (it.next() == note) {
                it.remove();
                return;
            }
        }
        // The second pass handles an equal copy that is not the stored object: a copy with id 42
        // removes the first stored note with id 42.
        if (note.getId() != 0) {
            for (Iterator<ImageNote> it = notes.iterator(); it.hasNext();) {
                if (it.next().getId() == note.getId()) {
                    it.remove();
                    return;
                }
            }
        }
    }

    /**
     * Adds the keyhole container, or replaces the one with the same keyhole id (an update).
     */
    public void addKeyholeContainer(KeyholeContainerData container) {
        if (signatureMatch == null || container == null) {
            return;
        }
        List<KeyholeContainerData> keyholes = signatureMatch.getKeyholes();
        // Id 0 means the container has no id yet, so it is always appended. A container with id 7
        // replaces the stored container 7 in place, keeping its position.
        if (container.getKeyholeId() != 0) {
            for (int i = 0; i < keyholes.size(); i++) {
                if (keyholes.get(i).getKeyholeId() == container.getKeyholeId()) {
                    keyholes.set(i, container);
                    return;
                }
            }
        }
        // Reached when no container with that id was found, or when the id is 0.
        signatureMatch.addKeyholeContainer(container);
    }

    public void deleteKeyholeContainer(KeyholeContainerData container) {
        if (signatureMatch != null && container != null) {
            signatureMatch.deleteKeyholeContainer(container);
        }
    }

    /**
     * @return the keyhole containers saved for the image, rebuilt from their data
     */
    public List<KeyholeContainer> getKeyholes() {
        // A new list on each call, so adding to or removing from it does not change the match.
        List<KeyholeContainer> containers = new ArrayList<KeyholeContainer>();
        if (signatureMatch != null) {
            for (KeyholeContainerData data : signatureMatch.getKeyholes()) {
                containers.add(new KeyholeContainer(data));
            }
        }
        return containers;
    }

    // ------------------------------------------------------------------ classification

    public String getFilteredMessage() {
        return filteredMessage;
    }

    /**
     * @param filteredMessage why the classifier moved (or kept) the image, shown to admins
     */
    public void setFilteredMessage(String filteredMessage) {
        this.filteredMessage = filteredMessage;
    }

    /**
     * @return the skin tone figure of the whole image, or null when skin tone was not analysed
     */
    public SkinToneRegion getDefaultRegion() {
        return defaultRegion;
    }

    public void setDefaultRegion(SkinToneRegion defaultRegion) {
        this.defaultRegion = defaultRegion;
    }

    /**
     * @return the skin tone share of the whole image as a fraction; 0 when not analysed
     */
    public double getSkinTonePercentage() {
        // 0 stands both for not analysed and for no skin tone at all.
        return (defaultRegion != null) ? defaultRegion.getPercent() : 0d;
    }

    /**
     * @return the number of distinct colours counted (the count stops a little above the
     *         analyser's limit)
     */
    public int getNumberOfColors() {
        return numberOfColors;
    }

    public void setNumberOfColors(int numberOfColors) {
        this.numberOfColors = numberOfColors;
    }

    /**
     * @return true if the image has more distinct colours than the threshold
     */
    public boolean exceedsColorThreshold(int threshold) {
        // The comparison is strictly greater, so 256 colours against a threshold of 256 gives
        // false.
        return numberOfColors > threshold;
    }

    // ------------------------------------------------------------------ identity

    /**
     * Two results are equal when they stand for the same file (full path) with the same signature.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScanResult)) {
            return false;
        }
        ScanResult other = (ScanResult) obj;
        // Paths are compared first, then signatures. Either may be null, and two nulls count as
        // equal.
        String path = getFullPath();
        String otherPath = other.getFullPath();
        if (path == null ? otherPath != null : !path.equals(otherPath)) {
            return false;
        }
        Signature signature = getSignature();
        Signature otherSignature = other.getSignature();
        return (signature == null) ? otherSignature == null : signature.equals(otherSignature);
    }

    /**
     * From the full path alone, which stays the same while the signature match is replaced.
     */
    @Override
    public int hashCode() {
        String path = getFullPath();
        // Equal results have equal paths, so they hash alike. Results with the same path but
        // different signatures share a hash without being equal.
        return (path == null) ? 0 : path.hashCode();
    }

    /**
     * Natural order: by full path.
     */
    public int compareTo(ScanResult other) {
        String path = getFullPath();
        String otherPath = other.getFullPath();
        // A null path sorts as the empty string, before every other path. Signatures are not
        // compared, so two results with the same path compare as 0.
        return (path == null ? "" : path).compareTo(otherPath == null ? "" : otherPath);
    }

    @Override
    public String toString() {
        // Null when the result has neither a file name nor a signature file name.
        return getFullPath();
    }
}
