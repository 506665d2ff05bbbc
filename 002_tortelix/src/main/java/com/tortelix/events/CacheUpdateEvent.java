/*
 * Wraps one CacheUpdate under the topic in EVENT_NAME, holding a reference to it, not a copy.
 */
package com.tortelix.events;

import com.tortelix.protocol.responses.CacheUpdate;

/**
 * Posted when the manager has answered a cache update: the new known hashes.
 */
public class CacheUpdateEvent extends AppEvent {

    public static final String EVENT_NAME = "CacheUpdateEvent";

    private final CacheUpdate cacheUpdate;

    public CacheUpdateEvent(CacheUpdate cacheUpdate) {
        super(EVENT_NAME);
        this.cacheUpdate = cacheUpdate;
    }

    public CacheUpdate getCacheUpdate() {
        return cacheUpdate;
    }
}
