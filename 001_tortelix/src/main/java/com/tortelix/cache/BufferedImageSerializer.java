/*
 * Converts BufferedImage values to JPEG bytes and back for JDBM storage; a null image or any
 * failure while encoding yields null instead of an exception.
 */
package com.tortelix.cache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import jdbm.helper.Serializer;

public class BufferedImageSerializer implements Serializer
{
  static final long serialVersionUID = 1L;

  public final static BufferedImageSerializer INSTANCE = new BufferedImageSerializer();

  public byte[] serialize(Object obj) throws IOException
  {
    byte[] data = null;  
    if (obj != null)
    {
      ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
      // encoding failures leave data as null
      try
      {
        ImageIO.write((BufferedImage) obj, "jpeg", baos2);
        data = baos2.toByteArray();
      }
      catch (IIOException ioe)
      {
      }
      catch (Exception e)
      {
      }
      catch (Throwable t)
      {
      }
      finally
      {
        baos2.close();
      }
    }

    return data;
  }

  public Object deserialize(byte[] serialized) throws IOException
  {
    ByteArrayInputStream bais2 = new ByteArrayInputStream(serialized);
    // ImageIO.read returns null when no installed reader recognises the bytes, and since JPEG is
    // lossy the decoded image is not pixel-identical to the one stored.
    BufferedImage bi = ImageIO.read(bais2);
    bais2.close();
    bais2 = null;

    return bi;
  }
}
