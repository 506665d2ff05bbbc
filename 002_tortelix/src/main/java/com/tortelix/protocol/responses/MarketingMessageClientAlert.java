/*
 * Serializes a marketing alert, made of an integer id and an image, as tagged fields. Each field
 * is a tag byte, a type byte, then the value, and FID_END closes the list. readExternal loops over
 * tags in any order until FID_END. writeExternal always emits the id, then the image, then
 * FID_END.
 */
package com.tortelix.protocol.responses;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Logger;

public class MarketingMessageClientAlert extends ClientAlert {

    private static final byte FID_ID = 1;
    private static final byte FID_IMAGE = 2;

    private static final Logger logger = Logger.getLogger(MarketingMessageClientAlert.class);
    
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

        fid = in.readByte();
        logger.debug("Starting to decode NCMCClientAlert");
        logger.debug("Read FID: " + fid);
        // The loop runs until the FID_END byte arrives. readByte throws EOFException if the stream
        // ends before that.
        while (fid != FID_END) {
            switch (fid) {
            case FID_END:
                logger.debug("Got FID_END(" + FID_END + ")");
                return;
            case FID_ID: {
                fidType = in.readByte();
                // A wrong type byte is only logged. Decoding carries on and still reads four bytes
                // as the id.
                if (fidType != FID_TYPE_INT) {
                    logger.error("Expected FID_TYPE_INT(" + FID_TYPE_INT + ") got " + fidType);
                }
                setId(in.readInt());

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
                // The image travels as a readUTF string, capped at 65535 encoded bytes by its
                // two-byte length. getDecoder turns it back into raw bytes for setImage.
                byte[] imgBytes = getDecoder().decode(imgStr);
                logger.debug("Setting image into alert.");
                setImage(imgBytes);
                logger.debug("Image set");
            }
            break;
            }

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
        //Write out image.
        writeFid(out, FID_IMAGE, getImage());
        // This terminator must come last, because readExternal stops only when it reads this tag.
        writeFid(out, FID_END);

    }
}
