/*
 * Lets an offline datastore meet ManagerConnection. Subclasses supply initializeCache and
 * closeCache, and connect and close wrap them. The manager-only requests throw the exception from
 * notConnected, which names what is unavailable.
 */
package com.tortelix.manager;

import com.tortelix.common.DatastoreException;
import com.tortelix.datastore.ManagerConnection;
import com.tortelix.protocol.requests.SeedCategorizationRequest;
import com.tortelix.protocol.requests.SeedLookupParameters;
import com.tortelix.protocol.responses.ClientAlert;

/**
 * Base of the datastores that answer from a local store instead of the manager (the offline
 * store). connect() opens the store (initializeCache) and close() closes it; the requests only the
 * manager can answer (status, seeds, mime types, alerts) fail with a DatastoreException.
 */
public abstract class RequestHandler implements ManagerConnection {

    /**
     * Set only after initializeCache returns, so a failed connect leaves close with nothing to
     * close.
     */
    private boolean open;

    /**
     * Opens the local store.
     */
    public abstract void initializeCache() throws DatastoreException;

    /**
     * Closes the local store.
     */
    public abstract void closeCache();

    public void connect() throws DatastoreException {
        initializeCache();
        open = true;
    }

    /**
     * Closes the store if connect() opened it.
     */
    public void close() {
        if (open) {
            // Cleared before closeCache, so a second close does nothing even if closeCache throws
            // an unchecked exception.
            open = false;
            closeCache();
        }
    }

    public void refreshStatus() throws DatastoreException {
        throw notConnected("user status");
    }

    public void requestNextSeed(boolean unqualified, boolean certifiedOnly) throws DatastoreException {
        throw notConnected("crawl seeds");
    }

    public void lookupSeed(SeedLookupParameters parameters) throws DatastoreException {
        throw notConnected("seed lookup");
    }

    public void categorizeSeed(SeedCategorizationRequest request) throws DatastoreException {
        throw notConnected("seed categorization");
    }

    public void requestMimeTypes() throws DatastoreException {
        throw notConnected("mime types");
    }

    public void requestMarketingMessage(ClientAlert lastAlert) throws DatastoreException {
        throw notConnected("alerts");
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw notConnected(...) and
     * the compiler sees the method end there. For example, requestMimeTypes fails with "No manager
     * connection: mime types not available."
     */
    private DatastoreException notConnected(String what) {
        return new DatastoreException("No manager connection: " + what + " not available.");
    }
}
