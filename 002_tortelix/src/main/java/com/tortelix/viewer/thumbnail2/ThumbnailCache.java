/*
 * Keeps thumbnail bytes in a persistent B-tree cache keyed by the SHA-1 of each scan result's
 * signature match. Stores and loads are queued on a StatusLog and handled in queue order by one
 * listener, and loads hand their bytes to an ImageDataListener. getCachedThumbnail can also be
 * called directly, and it shares a lock with writes and reset. One instance is created lazily
 * through getInstance. If the cache fails to open, the context is null: stores are dropped and
 * loads return null.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.scan.ScanResult;
import com.tortelix.cache.BTreeCacheContext;
import com.tortelix.cache.CacheContextFactory;
import com.tortelix.common.StatusListener;
import com.tortelix.common.StatusLog;

import java.io.IOException;

import jdbm.helper.ByteArrayComparator;
import jdbm.helper.ByteArraySerializer;

import org.apache.log4j.Logger;

public class ThumbnailCache {

  static Logger log = Logger.getLogger(ThumbnailCache.class);

  protected static final String CACHE_NAME = "thumbs";

  protected static final String RECORD_NAME = "Thumb";

  /**
   * A failed initialize sets this field to null, and the store, load and reset methods check for
   * null before touching it.
   */
  private BTreeCacheContext cacheContext = CacheContextFactory.createBTreeCacheContext(RECORD_NAME,
      CACHE_NAME);

  protected StatusLog taskQueue;

  private static ThumbnailCache instance;

  /**
   * Counts thumbnails stored since the last reset; writeThumbnail uses it to decide when to
   * commit.
   */
  protected int storedCount;

  private ThumbnailCache() {
    try {
      // Keys and values both use the byte-array serializer, and keys are ordered by byte
      // comparison.
      cacheContext.initialize(ByteArraySerializer.INSTANCE, new ByteArrayComparator(),
          ByteArraySerializer.INSTANCE, true);
    }
    catch (IOException e) {
      cacheContext = null;
      log.error("Unable to initialize thumbnail cache", e);
    }
    // The queue is set up even when the cache failed to open, so save and load requests still flow
    // and simply find no cache.
    taskQueue = new StatusLog("thumbnail");
    taskQueue.initialize();
    taskQueue.start();
    // One listener handles both request types, in the order they were queued: a load must not
    // overtake the store of the same thumbnail (the view loads it right after the scan stored it).
    // The cache's tree is not safe for use by several threads, so the methods that touch it are
    // synchronized: the report builder reads thumbnails on its own thread.
    taskQueue.addListener(new StatusListener() {

      public void onStatus(Object status) {
        if (status instanceof StoreRequest) {
          writeThumbnail((StoreRequest) status);
        }
        else if (status instanceof LoadRequest) {
          LoadRequest loadRequest = (LoadRequest) status;
          // The listener is called on a miss too, with null bytes, so receivers must handle a
          // missing thumbnail.
          byte[] bytes = getCachedThumbnail(loadRequest.getFile());
          loadRequest.getListener().onImageData(loadRequest.getFile(), bytes);
        }
      }

      public void onDone() {
        // not used
      }

    });
  }

  /**
   * Empties the cache and restarts the commit count at zero. A NullPointerException from the
   * context is logged as an already closed cache and not thrown.
   */
  public synchronized void reset(int itemCount) {
    if (cacheContext != null) {
      try {
        cacheContext.reset();
        storedCount = 0;
      }
      catch (IOException e) {
        log.error("Unable to reset thumbnail cache", e);
      }
      catch (NullPointerException e2) {
        log.error("Thumbnail cache already closed", e2);
      }
    }
  }

  private synchronized void writeThumbnail(StoreRequest request) {
    ScanResult file = request.getFile();
    byte[] bytes = request.getBytes();
    if (cacheContext != null) {
      try {
        // A result without thumbnail bytes is skipped and not counted.
        if (bytes != null) {
          cacheContext.put(file.getSignatureMatch().getSignature().getSha1(), bytes);
          // commit once every ten stored thumbnails
          if (++storedCount % 10 == 0) {
            // For example, when storedCount is 9 the next put makes it 10 and commits; puts 11 to
            // 19 stay uncommitted until the twentieth.
            cacheContext.commit();
          }
        }
      }
      catch (IOException e) {
        log.error("Unable to update thumbnail cache", e);
      }
      catch (NullPointerException e) {
        log.error(e);
      }
    }
  }

  /**
   * The first call creates the instance, which opens the cache and starts the queue.
   */
  public static ThumbnailCache getInstance() {
    if (instance == null) {
      instance = new ThumbnailCache();
    }
    return instance;
  }

  public void saveThumbnail(ScanResult file) {
    // The bytes are read from the result now, at enqueue time, and are written later in queue
    // order.
    taskQueue.enqueue(new StoreRequest(file.getThumbnail(), file));
  }

  public void loadThumbnail(ScanResult file, ImageDataListener listener) {
    // Returns at once; the bytes reach the listener when the queue gets to this request, after any
    // store queued before it.
    taskQueue.enqueue(new LoadRequest(file, listener));
  }

  /**
   * Looks up the SHA-1 of the result's signature match. Any failure is logged and resets the whole
   * cache, which empties it, and null is returned.
   */
  public synchronized byte[] getCachedThumbnail(ScanResult file) {
    byte[] result = null;
    if (cacheContext != null) {
      try {
        Object value = cacheContext.get(file.getSignatureMatch().getSignature().getSha1());
        if (value != null) {
          result = (byte[]) (byte[]) value;
        }
      }
      catch (Throwable t) {
        log.error("Unable to get thumbnail", t);
        try {
          cacheContext.reset();
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Holds the same lock as the reads and writes while the context validates.
   */
  public synchronized boolean validateCache(boolean isComparing) {
    return cacheContext.validateCache(isComparing);
  }

  /**
   * Queued by saveThumbnail; it holds the bytes captured at enqueue time and the result that
   * supplies the key.
   */
  private static class StoreRequest {

    private byte[] bytes;

    private ScanResult file;

    public StoreRequest(byte[] bytes, ScanResult file) {
      setBytes(bytes);
      setFile(file);
    }

    public byte[] getBytes() {
      return bytes;
    }

    public void setBytes(byte[] bytes) {
      this.bytes = bytes;
    }

    public ScanResult getFile() {
      return file;
    }

    public void setFile(ScanResult file) {
      this.file = file;
    }

  }

  /**
   * Queued by loadThumbnail; it pairs the result to look up with the listener that receives the
   * bytes.
   */
  private static class LoadRequest {

    private ScanResult file;

    private ImageDataListener listener;

    public LoadRequest(ScanResult file, ImageDataListener listener) {
      setFile(file);
      setListener(listener);
    }

    public ScanResult getFile() {
      return file;
    }

    public void setFile(ScanResult file) {
      this.file = file;
    }

    public ImageDataListener getListener() {
      return listener;
    }

    public void setListener(ImageDataListener listener) {
      this.listener = listener;
    }

  }

}
