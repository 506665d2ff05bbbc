package com.tortelix.cache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Holds the thumbnail as JPEG bytes. getValue returns the bytes and getThumbnail decodes them.
 */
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
    // Requires a stored value, since a null array makes the stream constructor throw.
    ByteArrayInputStream bais2 = new ByteArrayInputStream(getValue());
    // Returns null when the bytes cannot be decoded.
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
    // A null image or a failed encoding leaves the previous value in place, which is null for a
    // new pair. Failures are only logged.
    if (value != null)
    {
      ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
      try
      {
        ImageIO.write(value, "jpeg", baos2);
        this.value = baos2.toByteArray();
      }
      catch (IIOException ioe)
      {
        logger.error(ioe);
      }
      catch (Exception e)
      {
        logger.error(e);
      }
      catch (Throwable t)
      {
        logger.error(t);
      }
      finally
      {
        baos2.close();
      }
    }
  }
}
