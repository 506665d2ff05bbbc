/*
 * Carries the local cache's description record under the topic in EVENT_NAME;
 * ManagerConnection.addCacheDescription takes the same record type when it asks for newer hashes.
 */
package com.tortelix.events;

import com.tortelix.cache.CacheDescriptionRecord;

/**
 * Asks for the known hashes that are newer than the local cache.
 */
public class CacheUpdateRequest extends AppEvent {

    public static final String EVENT_NAME = "CacheUpdateRequestEvent";

    private final CacheDescriptionRecord cacheDescription;

    public CacheUpdateRequest(CacheDescriptionRecord cacheDescription) {
        super(EVENT_NAME);
        this.cacheDescription = cacheDescription;
    }

    public CacheDescriptionRecord getCacheDescription() {
        return cacheDescription;
    }
}
