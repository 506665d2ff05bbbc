/*
 * Pairs a byte[] key with a thumbnail held as JPEG bytes. setValue encodes the image, getValue
 * hands the encoded bytes to callers such as BTreeCacheContext.put, and getThumbnail decodes them
 * back into an image.
 */
package com.tortelix.cache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ThumbnailKeyValuePair implements KeyValuePair<byte[], BufferedImage>
{
  protected final static Logger logger = Logger.getLogger(ThumbnailKeyValuePair.class);

  protected byte[] key;
  protected byte[] value;

  public ThumbnailKeyValuePair(byte[] key, BufferedImage thumbnail) throws IOException
  {
    setKey(key);
    setValue(thumbnail);
  }

  public byte[] getKey()
  {
    return key;
  }

  public byte[] getValue()
  {
    return value;
  }

  public BufferedImage getThumbnail() throws IOException
  {
    ByteArrayInputStream bais2 = new ByteArrayInputStream(getValue());
    // Returns null when ImageIO finds no reader for the stored bytes.
    BufferedImage bi = ImageIO.read(bais2);
    bais2.close();
    return bi;
  }

  public void setKey(byte[] key)
  {
    this.key = key;
  }

  public void setValue(BufferedImage value) throws IOException
  {
    // A null image leaves the previous value in place, which is null for a new pair. A failed
    // encoding is logged and thrown to the caller.
    if (value != null)
    {
      ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
      try
      {
        // ImageIO.write returns false when no JPEG writer takes the image; that is turned into an
        // IOException, and since the field is assigned only after a successful write, the previous
        // value stays in place.
        if (!ImageIO.write(value, "jpeg", baos2))
          throw new IOException("No JPEG writer accepts the image");
        this.value = baos2.toByteArray();
      }
      catch (IIOException ioe)
      {
        logger.error(ioe);
        throw ioe;
      }
      catch (Exception e)
      {
        logger.error(e);
        if (e instanceof IOException)
          throw (IOException) e;
        throw new IOException(e);
      }
      catch (Throwable t)
      {
        // Errors pass through unchanged; any other non-Exception throwable is wrapped in an
        // IOException.
        logger.error(t);
        if (t instanceof Error)
          throw (Error) t;
        throw new IOException(t);
      }
      finally
      {
        baos2.close();
      }
    }
  }
}
