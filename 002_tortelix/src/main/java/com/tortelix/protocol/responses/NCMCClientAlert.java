/*
 * Carries an alert with an integer id, case number, published date, description, url, title and
 * image, and converts it to and from a tagged stream. Each field is a tag byte, a type byte and a
 * value. readExternal consumes tags in any order until FID_END. writeExternal always emits all
 * seven fields in a fixed order, followed by FID_END. Equality and hashing are built around the
 * case number, and images are compared only by their dimensions.
 */
package com.tortelix.protocol.responses;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Container to hold the information needed to make an alert.
 *
 */
public class NCMCClientAlert extends ClientAlert {
    private static final Logger logger = Logger.getLogger(NCMCClientAlert.class);
    /**
     * writeExternal and the switch in readExternal share these tag values. Changing a number means
     * streams written with the old value no longer reach the right branch.
     */
    private static final byte FID_ID = 1;
    private static final byte FID_CASE = 2;
    private static final byte FID_PUB_DATE = 3;
    private static final byte FID_DESC = 4;
    private static final byte FID_URL = 5;
    private static final byte FID_TITLE = 6;
    private static final byte FID_IMAGE = 7;

    private int caseNumber;
    /**
     * Stays null until it is set or read from a FID_PUB_DATE field. equals treats two null dates
     * as matching.
     */
    private Date publishedDate;
    private String description;
    private String url;
    private String title;

    public NCMCClientAlert() {
    }



    // Getters and setters.
    public int getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(int caseNumber) {
        this.caseNumber = caseNumber;
    }

    public Date getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(Date publishedDate) {
        this.publishedDate = publishedDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Populate this object from data read from the stream.
     *
     * @param in stream to read from.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        byte fid;
        byte fidType;

        // The first tag is read before the loop so the while test can stop at once when the stream
        // begins with FID_END.
        fid = in.readByte();
        logger.debug("Starting to decode NCMCClientAlert");
        logger.debug("Read FID: " + fid);
        while (fid != FID_END) {
            switch (fid) {
                case FID_END:
                    logger.debug("Got FID_END(" + FID_END + ")");
                    return;
                case FID_ID: {
                    fidType = in.readByte();
                    // A type mismatch is only logged at error level, and the branch still reads
                    // four bytes as an int. Every other branch handles a mismatch the same way.
                    if (fidType != FID_TYPE_INT) {
                        logger.error("Expected FID_TYPE_INT(" + FID_TYPE_INT + ") got " + fidType);
                    }
                    setId(in.readInt());

                }
                break;
                case FID_CASE: {
                    fidType = in.readByte();
                    if (fidType != FID_TYPE_INT) {
                        logger.error("Expected FID_TYPE_INT(" + FID_TYPE_INT + ") got " + fidType);
                    }
                    setCaseNumber(in.readInt());
                }
                break;
                case FID_PUB_DATE: {
                    fidType = in.readByte();
                    if (fidType != FID_TYPE_DATE) {
                        logger.error("Expected FID_TYPE_DATE(" + FID_TYPE_DATE + ") got " + fidType);
                    }
                    // The date travels as a long of milliseconds since the epoch, which is the
                    // unit new Date(long) expects. For example, 0 decodes to the epoch start.
                    long tm = in.readLong();
                    setPublishedDate(new Date(tm));

                }
                break;
                case FID_DESC: {
                    fidType = in.readByte();
                    if (fidType != FID_TYPE_STRING) {
                        logger.error("Expected FID_TYPE_STRING(" + FID_TYPE_STRING + ") got " + fidType);
                    }
                    // Strings use readUTF's modified UTF-8 form. Its two-byte length prefix caps
                    // each string at 65535 encoded bytes.
                    setDescription(in.readUTF());
                }
                break;
                case FID_URL: {
                    fidType = in.readByte();
                    if (fidType != FID_TYPE_STRING) {
                        logger.error("Expected FID_TYPE_STRING(" + FID_TYPE_STRING + ") got " + fidType);
                    }
                    setUrl(in.readUTF());
                }
                break;
                case FID_TITLE: {
                    fidType = in.readByte();
                    if (fidType != FID_TYPE_STRING) {
                        logger.error("Expected FID_TYPE_STRING(" + FID_TYPE_STRING + ") got " + fidType);
                    }
                    setTitle(in.readUTF());
                }
                break;
                case FID_IMAGE: {
                    fidType = in.readByte();
                    if (fidType != FID_TYPE_IMAGE) {
                        logger.error("Expected FID_TYPE_IMAGE(" + FID_TYPE_IMAGE + ") got " + fidType);
                    }
                    logger.debug("Reading image String");
                    String imgStr = in.readUTF();
                    logger.debug("Decoding image string ");
                    logger.debug("imgStr size == " + imgStr.length());
                    // The image arrives as a string, and getDecoder turns it back into raw bytes
                    // for setImage. The imgStr length logged above counts characters, not decoded
                    // bytes.
                    byte[] imgBytes = getDecoder().decode(imgStr);
                    logger.debug("Setting image into alert.");
                    setImage(imgBytes);
                    logger.debug("Image set");
                }
                break;
            }

            // Reading the next tag at the bottom of the loop keeps decoding in step, because each
            // branch has already consumed exactly its type byte and value.
            fid = in.readByte();
            logger.debug("Read FID: " + fid);
        }
    }



    /**
     * This writes our object out to the output stream.
     *
     * @param out stream to write to.
     * @throws IOException
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        //Simply write out our integer id.
        writeFid(out, FID_ID, getId());
        // The write order need not match any read order, since readExternal dispatches by tag.
        // Still, every call writes all fields.
        writeFid(out, FID_CASE, getCaseNumber());
        writeFid(out, FID_PUB_DATE, getPublishedDate());
        writeFid(out, FID_DESC, getDescription());
        writeFid(out, FID_URL, getUrl());
        writeFid(out, FID_TITLE, getTitle());
        //Write out image.
        writeFid(out, FID_IMAGE, getImage());
        // Without this terminator, readExternal would keep reading tags past this object's data.
        writeFid(out, FID_END);

    }

    /**
     * The hash uses only the case number, which equals also requires to match, so equal alerts
     * always hash alike. For example, two alerts with case 42 and different ids both hash to 42
     * but are unequal.
     */
    public int hashCode() {
        return getCaseNumber();
    }



    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) falls through to the final false.
        if (o instanceof NCMCClientAlert) {
            NCMCClientAlert a = (NCMCClientAlert) o;
            //Check the id.
            if (a.getId() != getId()) {
                return false;
            }
            //check the case number.
            if (a.getCaseNumber() != getCaseNumber()) {
                return false;
            }

            //check the descriptions; a missing description never matches.
            if (a.getDescription() == null || getDescription() == null || !a.getDescription().equals(getDescription())) {
                return false;
            }

            //Check the dates.
            if (a.getPublishedDate() == null || getPublishedDate() == null
                    ? a.getPublishedDate() != getPublishedDate()
                    : a.getPublishedDate().getTime() != getPublishedDate().getTime()) {
                // This branch is taken when exactly one date is null, or when both exist with
                // different getTime values. Two null dates pass this check.
                return false;
            }

            //Two alerts only match when both carry an image.
            if ((a.getImage() != null && getImage() != null)) {
                BufferedImage img2 = a.getImage();
                BufferedImage img = getImage();
                //Just check the image sizes, if size matches then we deem them as equal.  This is because
                // serilization/deserialization messes up the images so we cannot do a direct comparison.
                if (img2.getWidth() != img.getWidth()) {
                    return false;
                }
                if (img2.getHeight() != img.getHeight()) {
                    return false;
                }

                //We have an image, and it matches.
                return true;

            } else {
                //Images are null, deem them as false.
                return false;
            }


        }

        //Not an alert.
        return false;
    }

}
