/*
 * Stores and retrieves thumbnail bytes in a persistent B-tree cache keyed by the SHA-1 of each
 * ImageSubmission's signature, with byte-array keys and values. One shared instance, made on the
 * first getInstance call, owns the cache and a task queue served by four consumers. queueThumbnail
 * and requestThumbnail only enqueue a StoreRequest or LoadRequest, and the consumers hand these to
 * writeThumbnail, or to loadThumbnail followed by the caller's RawDataHandler. loadThumbnail can
 * also be called directly for a synchronous read. If the cache fails to initialize, the field is
 * nulled; after that, writes are skipped and reads return null.
 */
package com.tortelix.viewer.thumbnails;

import com.tortelix.model.ImageSubmission;
import com.tortelix.cache.BTreeCacheContext;
import com.tortelix.cache.CacheContextFactory;
import com.tortelix.common.QueueConsumer;
import com.tortelix.common.TaskQueue;

import java.io.IOException;

import jdbm.helper.ByteArrayComparator;
import jdbm.helper.ByteArraySerializer;

import org.apache.log4j.Logger;

public class ThumbnailCache {

    static Logger log = Logger.getLogger(ThumbnailCache.class);
    protected static final String CACHE_DIRECTORY = "thumbs";
    protected static final String CACHE_NAME = "Thumb";

    private BTreeCacheContext cache = CacheContextFactory.createBTreeCacheContext(CACHE_NAME, CACHE_DIRECTORY);
    protected TaskQueue queue;
    private static ThumbnailCache instance;
    /**
     * Gates commits in writeThumbnail: a put is followed by a commit only while this count is a
     * multiple of 10, and resetCache sets it back to 0.
     */
    protected int updateCount;

    /**
     * Inner class implements an image load asynch request, to be processed on background thread.
     */
    private static class LoadRequest {

        private ImageSubmission item;
        private RawDataHandler callback;

        public LoadRequest(ImageSubmission item, RawDataHandler callback) {
            setItem(item);
            setCallback(callback);
        }

        public ImageSubmission getItem() {
            return item;
        }

        public void setItem(ImageSubmission item) {
            this.item = item;
        }

        public RawDataHandler getCallback() {
            return callback;
        }

        public void setCallback(RawDataHandler callback) {
            this.callback = callback;
        }
    }

    /**
     * Inner class implements an image store asynch request, to be processed on background thread.
     */
    private static class StoreRequest {

        private byte[] data;
        private ImageSubmission item;

        public StoreRequest(byte[] data, ImageSubmission item) {
            setData(data);
            setItem(item);
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public ImageSubmission getItem() {
            return item;
        }

        public void setItem(ImageSubmission item) {
            this.item = item;
        }
    }

    private ThumbnailCache() {
        try {
            cache.initialize(ByteArraySerializer.INSTANCE, new ByteArrayComparator(),
                    ByteArraySerializer.INSTANCE, true);
        } catch (IOException e) {
            cache = null;
            log.error("Unable to initialize thumbnail cache", e);
        }

        // The queue is opened and started before any consumer is attached, and each of the four
        // consumers below applies the same dispatch to the items it receives.
        queue = new TaskQueue("thumbnail");
        queue.open();
        queue.start();

        int CONCURRENCY = 4;
        for (int i = 0; i < CONCURRENCY; i++)
            queue.addConsumer(new QueueConsumer() {

                // Items of any other type are ignored. For a load, the callback receives the item
                // together with the bytes, which are null when nothing is stored under its SHA-1
                // or the cache is unavailable.
                public void consume(Object item) {
                    if (item instanceof StoreRequest)
                        writeThumbnail((StoreRequest) item);
                    else if (item instanceof LoadRequest) {
                        LoadRequest loadRequest = (LoadRequest) item;
                        byte[] data = loadThumbnail(loadRequest.getItem());
                        loadRequest.getCallback().handleData(loadRequest.getItem(), data);
                    }
                }

                public void close() {
                }
            });
    }

    /**
     * Empties the store through reset and zeroes updateCount. A NullPointerException from reset is
     * logged as the cache having been closed instead of propagating.
     */
    public void resetCache(int retentionTimeout) {
        if (cache != null) {
            try {
                cache.reset();
                updateCount = 0;
            } catch (IOException e) {
                log.error("Unable to reset thumbnail cache", e);
            } catch (NullPointerException e) {
                log.error("Thumbnail cache already closed", e);
            }
        }
    }

    /**
     * Runs from a queue consumer. Null data is skipped, so an item queued without thumbnail bytes
     * writes nothing. A missing signature part shows up as a NullPointerException, which is logged
     * and swallowed.
     */
    private void writeThumbnail(StoreRequest request) {
        ImageSubmission item = request.getItem();
        byte[] data = request.getData();
        if (cache != null) {
            try {
                if (data != null) {
                    cache.put(item.getSignatureMatch().getSignature().getSha1(), data);
                    if (updateCount % 10 == 0)
                    {
                        cache.commit();
                    }
                }
            } catch (IOException e) {
                log.error("Unable to update thumbnail cache", e);
            } catch (NullPointerException e) {
                log.error(e);
            }
        }
    }

    /**
     * Creates the single instance on first call. Construction also initializes the cache and
     * starts the queue, so that first call does all of that work.
     */
    public static ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /**
     * The thumbnail bytes are read from the item when the request is enqueued and travel inside
     * the request; the write happens later on the queue.
     */
    public void queueThumbnail(ImageSubmission item) {
        queue.enqueue(new StoreRequest(item.getThumbnail(), item));
    }

    /**
     * Request thumbnail and move on. Thumbnail will be returned asynchronously.
     * @param item
     * @param callback
     */
    public void requestThumbnail(ImageSubmission item, RawDataHandler callback) {
        queue.enqueue(new LoadRequest(item, callback));
    }

    /**
     * Retrieve image data synchronously, i.e. wait until it's loaded before returning.
     * 
     * @param item
     * @return
     */
    public byte[] loadThumbnail(ImageSubmission item) {
        // Null is returned when the cache is unavailable, when no entry exists for the item's
        // SHA-1, or when the read throws IOException (which is logged), so callers must handle
        // null.
        byte[] data = null;
        if (cache != null) {
            try {
                Object value = cache.get(item.getSignatureMatch().getSignature().getSha1());
                if (value != null)
                    data = (byte[]) value;
            } catch (IOException e) {
                log.error("Unable to get thumbnail", e);
            }
        }
        return data;
    }
}
