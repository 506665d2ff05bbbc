/*
 * Turns a scan result into a serializable record of one file: the ScanResult constructor copies
 * its path parts, timestamps, size, owner, mime type and the MD5 and SHA-1 of its signature match,
 * and pulls a thumbnail from ThumbnailCache when the result has none. Thumbnails live only as
 * encoded bytes: setThumbnailImage scales an image to 32 by 32 and encodes it as JPEG through
 * encodeThumbnail, and decodeThumbnail reads those bytes back into an image. getFullPath joins
 * directory, separator and filename, with the separator taken from the platform when the record is
 * built.
 */
package com.tortelix.viewer.model;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import com.tortelix.scan.ScanResult;
import com.tortelix.imaging.ImageScaler;
import com.tortelix.viewer.thumbnail2.ThumbnailCache;

/**
 * Holds a file's path, timestamps, hashes, size, owner, mime type and a thumbnail kept as encoded
 * bytes rather than an image, so the whole record can be serialized. Reports list their image files
 * as these records.
 */
public class FileRecord implements Serializable {
    private static final long serialVersionUID = -338379369474859820L;
    /**
     * Target width and height handed to ImageScaler.scale before a thumbnail is encoded.
     */
    private static final int THUMBNAIL_WIDTH = 32;
    private static final int THUMBNAIL_HEIGHT = 32;

    private String directory;
    private String filename;
    private String separator;
    
    private long lastAccessDate;
    private long modifiedDate;
    private long createDate;
    
    private String md5;
    private String sha1;

    private long size;
    // Owner and mime type start empty rather than null, because the report store writes them as
    // strings.
    private String owner = "";
    private String mimeType = "";

    private byte[] thumbnail;

    public FileRecord() {
        // The platform separator, a slash on Unix or a backslash on Windows, is what getFullPath
        // puts between directory and filename.
        setSeparator(System.getProperty("file.separator"));
    }

    /**
     * The signature chain is dereferenced without checks, so the scan result needs a non-null
     * signature match with a non-null signature, or this throws a NullPointerException.
     */
    public FileRecord(ScanResult matchEvent) {
        this();
        
        setDirectory(matchEvent.getDirectory());
        setFilename(matchEvent.getFilename());
        setLastAccessDate(matchEvent.getLastAccessDate());
        setModifiedDate(matchEvent.getModifiedDate());
        setCreateDate(matchEvent.getCreateDate());
        setSize(matchEvent.getFilesize());
        // An unknown owner or mime type keeps the empty default.
        if (matchEvent.getFileOwner() != null) {
            setOwner(matchEvent.getFileOwner());
        }
        if (matchEvent.getMimeType() != null) {
            setMimeType(matchEvent.getMimeType());
        }
        setMd5(matchEvent.getSignatureMatch().getSignature().getMd5String());
        setSha1(matchEvent.getSignatureMatch().getSignature().getSha1String());

        // A missing thumbnail is fetched from the shared cache and written back into the scan
        // result itself, so later readers of that result see it too. The record then keeps that
        // same array rather than a copy.
        if (matchEvent.getThumbnail() == null) {
            matchEvent.setThumbnail(ThumbnailCache.getInstance().getCachedThumbnail(matchEvent));
        }
        setThumbnail(matchEvent.getThumbnail());
    }

    /**
     * Skips this(), so directory and separator stay null and getFullPath returns just the given
     * filename.
     */
    public FileRecord(String string) {
        setFilename(string);
    }

    public String getFilename() {
        return filename;
    }
    public void setFilename(String filename) {
        this.filename = filename;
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
    public long getCreateDate() {
        return createDate;
    }
    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
    public String getMd5() {
        return md5;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    public String getSha1() {
        return sha1;
    }
    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }
    public byte[] getThumbnail() {
        return thumbnail;
    }

    /**
     * Scales to the 32 by 32 target, then encodes. When encoding yields null, the stored thumbnail
     * becomes null and replaces any earlier one.
     */
    public void setThumbnailImage(BufferedImage image) {
        byte[] imageBytes = null;
        BufferedImage thumbnailImg = ImageScaler.scale(image, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
    	
    	imageBytes = encodeThumbnail(thumbnailImg);
    	setThumbnail(imageBytes);
    }
    
    /**
     * Needs thumbnail bytes to be set, because a ByteArrayInputStream over null throws. Returns
     * null when ImageIO finds no reader for the bytes, and also after an IOException, whose stack
     * trace is printed.
     */
    public BufferedImage decodeThumbnail() {
        ByteArrayInputStream inStream = new ByteArrayInputStream(thumbnail);
        BufferedImage thumbnailImg = null;
        
        try {
            thumbnailImg = ImageIO.read(inStream);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (inStream != null) {
                    inStream.close();
                    inStream = null;
                }
            }
            catch (IOException e) {
                // ignore exceptions in close
                e.printStackTrace();
            }
        }
        
        return thumbnailImg;
    }
    
    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The thumbnail bytes, or an empty array when there is no thumbnail, so the stored content
     * always has a length.
     */
    public byte[] getContent() {
        return (thumbnail != null) ? thumbnail : new byte[0];
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Returns null for a null image, or when writing throws anything at all, since every Throwable
     * is caught. When no JPEG writer takes the image, ImageIO.write returns false without throwing
     * and the result is an empty array, not null.
     */
    protected byte[] encodeThumbnail(BufferedImage image) {
        byte[] imageBytes = null;
        
        if (image != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            
            try {
                ImageIO.write(image, "jpeg", outStream);
                imageBytes = outStream.toByteArray();
            }
            catch (IIOException e) {
                // image bytes stay null in this case
            }
            catch (Exception e) {
                // other encoding failures are swallowed as well
            }
            catch (Throwable e) {
                // errors are swallowed too
            }
            finally {
                try {
                    outStream.close();
                }
                catch (IOException innerE) {
                    // ignore exceptions in close
                    innerE.printStackTrace();
                }
            }
        }

        return imageBytes;
    }

    protected String getSeparator() {
        return separator;
    }

    protected void setSeparator(String separator) {
        this.separator = separator;
    }
    
    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * With directory "/data", separator "/" and filename "a.jpg" this gives "/data/a.jpg". A null
     * directory gives "a.jpg" alone.
     */
    public String getFullPath() {
        String fullPath;
        
        if (getDirectory() != null) {
            fullPath = getDirectory() + getSeparator() + getFilename();
        }
        else {
            fullPath = getFilename();
        }
        return fullPath;
    }
}
