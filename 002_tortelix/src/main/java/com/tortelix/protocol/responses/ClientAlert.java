/*
 * Holds an alert's id and image and gives subclasses the helpers that write its fields to an
 * ObjectOutput as tagged records. Each record is a field-id byte, then a type byte, then the value
 * in the form that type implies; the one-argument writeFid writes a lone id byte, such as FID_END,
 * with nothing after it. Images come in through the first ImageIO reader that accepts the stream.
 * They go out as JPEG bytes, MIME Base64 encoded and written as a UTF string. Any failure while
 * reading leaves the image null after logging.
 */
package com.tortelix.protocol.responses;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutput;
import java.io.UTFDataFormatException;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.log4j.Logger;

import java.util.Base64;

/**
 * Base class that contains the fields all alert types need.
 */
public abstract class ClientAlert implements Externalizable
{
    private static final Logger logger = Logger.getLogger(ClientAlert.class);

    /**
     * Id of the alert.
     */
    private int id;

    /**
     * Null until a setImage call succeeds, and set back to null when a later read fails.
     */
    protected BufferedImage image;

    protected static final byte FID_END = (byte) 0xFF;

    /**
     * Type tags written after the field id so a reader knows the value's form: a long of epoch
     * milliseconds, an int, a UTF string, or a UTF string holding Base64 JPEG data.
     */
    protected static final byte FID_TYPE_DATE = (byte) 0x01;
    protected static final byte FID_TYPE_INT = (byte) 0x02;
    protected static final byte FID_TYPE_STRING = (byte) 0x03;
    protected static final byte FID_TYPE_IMAGE = (byte) 0x04;

    /**
     * Type id's for alerts.
     */
    public static final int NCMC_ALERT_TYPE = 1;
    public static final int MKT_ALERT_TYPE = 2;

    /**
     * The MIME encoder breaks its output into lines of at most 76 characters, and the MIME decoder
     * skips characters outside the Base64 alphabet, so encoded image text decodes with its line
     * breaks in place.
     */
    private static final Base64.Decoder decoder = Base64.getMimeDecoder();
    private static final Base64.Encoder encoder = Base64.getMimeEncoder();

    /**
     * Get the alert id.
     */
    public int getId()
    {
        return id;
    }

    /**
     * Set the alerts id.
     *
     * @param id
     */
    public void setId(int id)
    {
        this.id = id;
    }

    public BufferedImage getImage()
    {
        return image;
    }

    public void setImage(InputStream is)
    {
        image = readImage(is);
    }

    public void setImage(byte[] imageBytes)
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
        image = readImage(bais);
    }

    public void setImage(BufferedImage image)
    {
        this.image = image;
    }

    /**
     * Returns null when no reader recognises the data or when anything thrown during reading,
     * OutOfMemoryError included, is caught and logged.
     */
    private BufferedImage readImage(InputStream is)
    {
        BufferedImage jpegBufferedImage = null;
        ImageInputStream inputStream = null;
        ImageReader reader = null;

        try
        {
            inputStream = ImageIO.createImageInputStream(is);
            reader = findReader(inputStream);

            if (reader != null)
            {
                reader.setInput(inputStream);
                // Only image index 0 is decoded, so a multi-image file yields just its first
                // frame.
                jpegBufferedImage = reader.read(0);

                inputStream.close();
                reader.dispose();
            }
        }
        catch (UnsupportedOperationException e)
        {
            logger.error(e);
        }
        catch (UTFDataFormatException e)
        {
            logger.error("readImageCMYK: " + e);
        }
        catch (EOFException e)
        {
            logger.error("readImageCMYK: " + e);
        }
        catch (IIOException e)
        {
            logger.error(e);
        }
        catch (IOException e)
        {
            logger.error(e);
        }
        catch (IllegalArgumentException e)
        {
            logger.error(e);
        }
        catch (IndexOutOfBoundsException e)
        {
            logger.error(e);
        }
        catch (OutOfMemoryError e)
        {
            logger.error(e);
        }
        catch (Throwable t)
        {
            logger.error(t);
        }

        return jpegBufferedImage;
    }

    /**
     * Find the first image reader for the input.
     *
     * @param o
     */
    private ImageReader findReader(Object o)
    {
        // ImageIO lists the readers whose format check accepts the input; the first non-null one
        // is returned, and null if there is none.
        Iterator readers = ImageIO.getImageReaders(o);
        ImageReader ir = null;

        while (readers != null && readers.hasNext())
        {
            ir = (ImageReader) readers.next();

            if (null != ir)
                return ir;
        }

        return null;
    }

    /**
     * Returns null for a null image and when encoding throws.
     */
    protected byte[] convertImageToByteArray(BufferedImage image)
    {
        byte[] value = null;
        if (image != null)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try
            {
                ImageIO.write(image, "jpeg", baos);
                value = baos.toByteArray();
            }
            catch (IIOException e)
            {
                // eat this and return what we have.
            }
            catch (Exception e)
            {
            }
            catch (Throwable e)
            {
            }
            finally 
            {
                try
                {
                    baos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * A null image, or one that fails JPEG conversion, is written as an empty string, so the
     * record keeps its shape. writeUTF allows at most 65535 encoded bytes, so a large image's
     * Base64 text throws UTFDataFormatException here.
     */
    protected void writeFid(ObjectOutput out, byte fid, BufferedImage image) throws IOException
    {
        out.writeByte(fid);
        out.writeByte(FID_TYPE_IMAGE);

        byte[] imgBytes = convertImageToByteArray(image);

        String imageString = imgBytes == null ? "" : encoder.encodeToString(imgBytes);

        out.writeUTF(imageString);

    }

    protected Base64.Decoder getDecoder()
    {
        return decoder;
    }

    protected Base64.Encoder getEncoder()
    {
        return encoder;
    }

    /**
     * Writes no type byte or value, so a reader must know this id stands alone.
     */
    protected void writeFid(ObjectOutput out, byte fid) throws IOException
    {
        out.writeByte(fid);
    }

    /**
     * writeUTF throws a NullPointerException for a null value, and a UTFDataFormatException when
     * the encoded string passes 65535 bytes.
     */
    protected void writeFid(ObjectOutput out, byte fid, String value) throws IOException
    {
        out.writeByte(fid);
        out.writeByte(FID_TYPE_STRING);
        out.writeUTF(value);
    }

    /**
     * The date is stored as epoch milliseconds; a null date throws a NullPointerException.
     */
    protected void writeFid(ObjectOutput out, byte fid, Date value) throws IOException
    {
        out.writeByte(fid);
        out.writeByte(FID_TYPE_DATE);
        out.writeLong(value.getTime());
    }

    protected void writeFid(ObjectOutput out, byte fid, int value) throws IOException
    {
        out.writeByte(fid);
        out.writeByte(FID_TYPE_INT);
        out.writeInt(value);
    }

}
