/*
 * Turns analysis results into match results. handle passes each result to analysisHandlerPool.C,
 * and the constructor's callbacks route F objects to processAnalysisResult. That method builds a
 * Signature and, if com.tortelix.M.A_2.ä().A returns a CacheRecord, sends a result built from it.
 * Otherwise it sends a local result or, in remote mode, parks the result in requestMap and passes
 * an S to D.C().B. Replies come in through processEvent and responseHandlerPool, and
 * processMatchingSignature drains the parked results stored under that reply's key.
 */
package com.tortelix.analyzer.results.handler;

import com.tortelix.A.E;
import com.tortelix.B.G;
import com.tortelix.B.S;
import com.tortelix.F.D;
import com.tortelix.analyzer.results.F;
import com.tortelix.analyzer.results.J;
import com.tortelix.analyzer.results.L;
import com.tortelix.cache.CacheRecord;
import com.tortelix.cache.CacheResponse;
import com.tortelix.common.K;
import com.tortelix.common.Q;
import com.tortelix.jmx.JMXManager;
import com.tortelix.jmx.SRJMXHelper;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.MatchingSignature;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class QueryManagerResultsHandler implements C, com.tortelix.F.C {

    private static final int NUM_ANALYSIS_HANDLER_THREADS = 4;

    static Logger logger = Logger.getLogger(QueryManagerResultsHandler.class);
    protected ArrayList<String> postTopics;

    /**
     * Maps a signature's string form to the results waiting for it. Entries are added only under
     * this map's monitor, and a list is drained only after it has been removed from the map.
     */
    protected ConcurrentHashMap<String,LinkedList<A_2>> requestMap = new ConcurrentHashMap<>();

    /**
     * False until setOperationMode(true). It is read for each cache miss to choose between
     * answering locally and parking the result in requestMap.
     */
    private boolean bRemoteOperation;
    /**
     * Only responseHandlerPool is initialized in this declaration; analysisHandlerPool stays null
     * until the constructor assigns it. Field initializers run before the constructor body, so
     * responseHandlerPool already exists when M and P are called on it.
     */
    private Q analysisHandlerPool, responseHandlerPool = new Q ("QueryManagerResultsHandler.ResponseHandler");

    public QueryManagerResultsHandler() {
        responseHandlerPool.M ();
        responseHandlerPool.P ();
        // Each callback forwards MatchingSignature objects to processMatchingSignature and ignores
        // anything else; the no-argument A does nothing.
        for (int i = 0; i < NUM_ANALYSIS_HANDLER_THREADS; i++)
            responseHandlerPool.A (new K() {
                public void A (Object o) {
                    if (o instanceof MatchingSignature) {
                        processMatchingSignature ((MatchingSignature)o);
                    }
                }
                public void A () {}
            });

        analysisHandlerPool = new Q ("QueryManagerResultsHandler.AnalysisHandler");
        analysisHandlerPool.M();
        analysisHandlerPool.P();
        // These callbacks pass only F instances on to processAnalysisResult.
        for (int i = 0; i < NUM_ANALYSIS_HANDLER_THREADS; i++) {
            analysisHandlerPool.A (new K() {
                public void A (Object o) {
                    if (o instanceof F)
                        processAnalysisResult ((F) o);
                }
                public void A () {}
            });
        }

        registerQueueMonitors ();
        // Subscribing last means any callback finds both pools in place. Of these events,
        // processEvent acts only on com.tortelix.B.A_2 and G.
        D.C().A("MatchingSignatureEvent", this);
        D.C().A("UpdateCacheEvent", this);
        D.C().A ("CacheUpdatedEvent", this);
        D.C().A ("DebugEvent", this);
        D.C().A("LicenseQueryEvent", this);
        D.C().A("ClearCacheUsageRecordEvent", this);
    }

    /**
     * Wraps each pool in a com.tortelix.jmx.B.B_2 and registers it with JMXManager under its own
     * object name, so both pools must be built first.
     */
    private void registerQueueMonitors () {
        JMXManager.getInstance ().register(new com.tortelix.jmx.B.B_2 (analysisHandlerPool),
                SRJMXHelper.createQueueObjectName ("QueryManagerResultsHandler,subtype=analysysHandler"));
        JMXManager.getInstance ().register(new com.tortelix.jmx.B.B_2 (responseHandlerPool),
                SRJMXHelper.createQueueObjectName ("QueryManagerResultsHandler,subtype=responseHandler"));
    }

    public void handle(F analysisResult) {
        analysisHandlerPool.C (analysisResult);
    }

    private void processAnalysisResult(F analysisResult) {
        // Every result handled here must be a com.tortelix.analyzer.results.C, or the cast
        // throws.
        com.tortelix.analyzer.results.C result = (com.tortelix.analyzer.results.C) analysisResult;
        Signature signature = new Signature();
        // The signature combines the result's two hash values and its filename; the file size is
        // added only when an L result is attached.
        signature.setMd5(result.Î());
        signature.setSha1(result.Í());
        signature.setFilename(result.Ô());

        L fileInfo = (L) (Object) result.G (L.â());
        if (fileInfo != null)
            signature.setFileSize (fileInfo.ä());

        ArrayList<SubmissionRecord> submissionRecords = new ArrayList<>();
        // The empty list goes in with the signature and is later passed to sendCachedResult, so
        // anything this call adds to it travels with the cached result.
        CacheRecord cacheRecord = com.tortelix.M.A_2.ä().A(signature, submissionRecords);
        if (cacheRecord != null) {
            logger.debug ("Found in Cache: " + result.Ô());
            sendCachedResult(result, signature, submissionRecords, cacheRecord);
        }
        else {
            // With remote operation off, the match result is sent at once with null submission
            // records. With it on, the entry goes into requestMap before D.C().B is called, so the
            // request list exists for any reply handled afterwards.
            if (!isRemoteOperation()) {
                sendLocalResult(result, signature, null);
            }
            else {
                addToRequestMap (signature, result);
                logger.debug("Posting to Manager: " + result.Ô());
                D.C().B(new S (signature));
            }
        }
    }

    // Event was found in the cache.
    private void sendCachedResult(com.tortelix.analyzer.results.C result, Signature signature, ArrayList<SubmissionRecord> submissionRecords, CacheRecord cacheRecord) {
        // Builds the same match result as the local path. When the record is a CacheResponse, it
        // copies the image id onto the signature and copies the certified, crawled and
        // offline-submitted flags.
        com.tortelix.A.C matchResult = buildMatchResult (result, signature, submissionRecords);

        if ((Object) cacheRecord instanceof CacheResponse) {
            CacheResponse cacheResponse = (CacheResponse) (Object) cacheRecord;
            matchResult.getSignatureMatch().getSignature().setId (cacheResponse.getImageId());
            matchResult.isCertified (cacheResponse.isCertified());
            matchResult.isCrawled (cacheResponse.isCrawled());
            matchResult.offlineSubmitted (cacheResponse.wasSubmittedOffline());
        }

        D.C().B(new com.tortelix.B.C (matchResult, result.Ò()));
    }

    // used when remote queries are not enabled
    private void sendLocalResult(com.tortelix.analyzer.results.C result, Signature signature, ArrayList<SubmissionRecord> submissionRecords) {
        com.tortelix.A.C matchResult = buildMatchResult (result, signature, submissionRecords);
        D.C().B (new com.tortelix.B.C(matchResult, result.Ò()));
    }

    /**
     * Used by both the cached and local paths: createMatchResult fills in file, thumbnail and tag
     * details, and a new MatchingSignature carries the signature and the given records (null on
     * the local path).
     */
    private com.tortelix.A.C buildMatchResult(com.tortelix.analyzer.results.C result, Signature signature, ArrayList<SubmissionRecord> submissionRecords) {
        com.tortelix.A.C matchResult = createMatchResult(result);
        MatchingSignature matchingSignature = new MatchingSignature();
        matchingSignature.setSignature(signature);
        matchingSignature.setSubmissionRecords(submissionRecords);
        matchResult.setSignatureMatch(matchingSignature);
        return matchResult;
    }

    private void processMatchingSignature(MatchingSignature matchingSignature)
    {
        LinkedList<A_2> requestList;
        // Removal takes the same lock as addToRequestMap. A concurrent add therefore either joins
        // the list being removed here or starts a new list under that key, which waits for a later
        // reply.
        synchronized (requestMap) {
            requestList = requestMap.remove (matchingSignature.getKey());
        }
        com.tortelix.M.A_2.ä().B (matchingSignature);
        logger.debug ("Match returned: " + matchingSignature.getSignature().getFilename());
        // A null list means no parked request has this key. The pairing depends on getKey()
        // returning the same string that addToRequestMap took from Signature.toString().
        if (requestList != null) {
            if (requestList.size() == 0)
                logger.debug ("RequestContainer list is empty! " + matchingSignature.getSignature().getFilename());
            // Once the list is out of the map only this thread holds it, so draining it needs no
            // lock. Each entry gets its own match result built from containRef.B(), and all of
            // them share one MatchingSignature.
            while (requestList.size() > 0) {
                A_2 containRef = requestList.remove();
                com.tortelix.A.C result = createMatchResult(containRef.B());
                result.setSignatureMatch (matchingSignature);
                logger.debug("Sending ImageSignatureEvent " + matchingSignature.getSignature().getFilename());
                D.C ().B(new com.tortelix.B.C(result, containRef.A()));
                containRef = null;
            }
            requestList = null;
        }
        else
            logger.debug("RequestContainer ERROR: " + matchingSignature.getSignature().getFilename());
    }

    /**
     * With a J result whose Ü() is non-null, an E is built and named from the thumbnail. Otherwise
     * a plain com.tortelix.A.C takes its filename and directory from the file info.
     */
    private com.tortelix.A.C createMatchResult(com.tortelix.analyzer.results.C result) {
        com.tortelix.A.C matchResult;

        J thumbnailResult = (J) (Object) result.G(J.Ú());
        // The L result is used below without a null check, so every result reaching this method
        // must carry one, or a NullPointerException follows.
        L fileInfoResult = (L) (Object) result.G (L.â());

        A.A.C.F thumbnail = null;
        if (thumbnailResult != null)
            thumbnail = thumbnailResult.Ü();
        else {
            logger.debug("ThumbnailGeneratorAnalysisResult is null for " + fileInfoResult.è());
        }
        if (thumbnail != null) {
            matchResult = new E(result.Ï(), thumbnail);
            matchResult.setFilename(thumbnail.K());
        } else {
            matchResult = new com.tortelix.A.C(result.Ï());
            matchResult.setFilename(fileInfoResult.è());
            matchResult.setDirectory(fileInfoResult.à());
        }
        matchResult.setFilesize (fileInfoResult.ä());
        matchResult.setImagesize (fileInfoResult.ä());
        matchResult.setMimeType (fileInfoResult.é());
        matchResult.setCreateDate (fileInfoResult.æ());
        matchResult.setLastAccessDate (fileInfoResult.ç());
        matchResult.setModifiedDate (fileInfoResult.å());
        matchResult.setFileOwner (fileInfoResult.ã());

        // If it exists, add thumbnail and its dimensions
        if (thumbnailResult != null) {
            matchResult.setThumbnail (thumbnailResult.Û());
            matchResult.setThumbnailImage(thumbnailResult.Ý(), null);
            matchResult.setHeight(thumbnailResult.ß());
            matchResult.setWidth(thumbnailResult.Þ());
        }

        // If it exists, add tags
        com.tortelix.analyzer.results.A_2 tagsResult = (com.tortelix.analyzer.results.A_2) (Object) result.G (com.tortelix.analyzer.results.A_2.Ê());
        if (tagsResult != null) {
            matchResult.setTagList (tagsResult.Ì());
        }


        return matchResult;
    }

    private boolean isRemoteOperation() {
        return bRemoteOperation;
    }

    private void addToRequestMap (Signature signature, com.tortelix.analyzer.results.C result) {
        String key = signature.toString();
        A_2 containRef = new A_2(result, result.Ò());
        // The get, create and add steps run under one lock. Without it, two threads with the same
        // key could each create a list and one entry would be lost; ConcurrentHashMap alone does
        // not make this sequence atomic.
        synchronized (requestMap) {
            LinkedList<A_2> requestList = requestMap.get(key);
            if (requestList == null) {
                requestList = new LinkedList<> ();
                requestMap.put(key, requestList);
            }
            requestList.add(containRef);
        }
    }

    public void setPostTopics(ArrayList<String> postTopics) {
        this.postTopics = postTopics;
    }

    protected ArrayList<String> getPostTopics() {
        return postTopics;
    }

    /**
     * Event types other than com.tortelix.B.A_2 and G are ignored.
     */
    public void processEvent (com.tortelix.F.A_2 event) {
        if ((Object) event instanceof com.tortelix.B.A_2) {
            // Only the w() payload is queued; the responseHandlerPool callbacks ignore anything
            // that is not a MatchingSignature.
            responseHandlerPool.C (((com.tortelix.B.A_2) (Object) event).w ());
        }
        else if (event instanceof G) {
            dumpRequestMap ();
        }
    }

    public void dumpRequestMap () {
        logger.debug ("DumpRequestMap");
        // Runs without the lock. The ConcurrentHashMap key set iterates without
        // ConcurrentModificationException, and get can return null for a key removed in the
        // meantime, which the Empty branch covers.
        for (String key : ((AbstractMap<String, LinkedList<A_2>>) requestMap).keySet()) {
            logger.debug("Key: " + key);
            LinkedList<A_2> list = requestMap.get(key);
            if (list == null)
                logger.debug("\tEmpty");
            else
                for (A_2 request : list)
                    logger.debug('\t' + request.toString());
        }
    }

    /**
     * The flag is read for each result as it is processed, so a change affects only results
     * processed afterwards.
     */
    public void setOperationMode(boolean bRemoteOperation) {
        this.bRemoteOperation = bRemoteOperation;
    }

    /**
     * Feeds its own LinkedBlockingQueue into processMatchingSignature one item at a time: offer
     * adds without waiting on the default-capacity queue, and take blocks until an item exists. An
     * interrupt is printed and the loop carries on, so the thread does not stop.
     */
    class MatchingSignatureWorker extends Thread {
        private BlockingQueue<MatchingSignature> queue = new LinkedBlockingQueue<>();

        public void enqueue(MatchingSignature matchingSignature) {
            queue.offer(matchingSignature);
        }

        public void run() {
            while (true) {
                try {
                    MatchingSignature ms = queue.take();
                    processMatchingSignature(ms);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
