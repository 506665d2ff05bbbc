/*
 * Turns file signature results into query answers on the event bus. handle queues each result on
 * the analysis pool, whose workers check the signature cache. They answer at once on a hit or in
 * local mode; in remote mode they park the request in requestMap and post a lookup event. Matching
 * signatures arriving through processEvent go to the response pool, whose workers drain every
 * waiting request for that signature and answer each one. imagesAnalyzed comes from
 * AnalysisCompleteEvent and imagesQueried counts posted answers; when they match, a
 * CrawlStateEvent carries the count and both reset.
 */
package com.tortelix.analyzer.results.handler;

import com.tortelix.scan.ScanResult;
import com.tortelix.events.DumpRequestMapEvent;
import com.tortelix.events.QueryReturnedEvent;
import com.tortelix.events.MatchingSignatureEvent;
import com.tortelix.events.SignatureLookupEvent;
import com.tortelix.events.AnalysisCompleteEvent;
import com.tortelix.events.scan.ScanModeChangedEvent;
import com.tortelix.events.scan.CrawlStateEvent;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.analyzer.results.ArchiveMemberResult;
import com.tortelix.analyzer.results.AnalysisResult;
import com.tortelix.analyzer.results.ContainerResult;
import com.tortelix.analyzer.results.FileSignatureResult;
import com.tortelix.analyzer.results.FileSizeAttribute;
import com.tortelix.analyzer.results.LocatedFileResult;
import com.tortelix.cache.CacheRecord;
import com.tortelix.cache.CacheResponse;
import com.tortelix.cachemanager.CacheManager;
import com.tortelix.common.PoolTask;
import com.tortelix.common.PriorityPool;
import com.tortelix.jmx.JMXManager;
import com.tortelix.jmx.SRJMXHelper;
import com.tortelix.jmx.prioritypool.PriorityPoolStatus;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.MatchingSignature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class QueryManagerResultsHandler implements ResultsHandler, EventListener {
    /**
     * Shared by both pools, giving four workers to the response pool and four to the analysis
     * pool.
     */
    private static final int NUM_ANALYSIS_HANDLER_THREADS = 4;
    static Logger logger = Logger.getLogger( QueryManagerResultsHandler.class );

	protected ArrayList<String> postTopics;
	protected AtomicInteger imagesAnalyzed = new AtomicInteger(0);
	protected AtomicInteger imagesQueried = new AtomicInteger(0);
    protected boolean bAnalyzerCompleted;
    
	/**
	 * Pending remote lookups keyed by Signature.toString(), with one list holding every request
	 * waiting on that signature. queueRequest adds entries under this object's lock, and
	 * handleMatchingSignature removes whole lists under the same lock.
	 */
	protected ConcurrentHashMap<String, LinkedList<RequestContainer>> requestMap = new ConcurrentHashMap<String, LinkedList<RequestContainer>>();
    /**
     * Defaults to false, so cache misses are answered locally until setOperationMode(true) is
     * called.
     */
    private boolean bRemoteOperation;
	private PriorityPool analysisHandlerPool;
	private PriorityPool responseHandlerPool = new PriorityPool(
			"QueryManagerResultsHandler.ResponseHandler");

	/**
	 * Both pools are started and staffed here, so results can be handled as soon as construction
	 * finishes; bus subscriptions come last.
	 */
	public QueryManagerResultsHandler() {
		responseHandlerPool.initialize();
		responseHandlerPool.start();

		for (int i = 0; i < NUM_ANALYSIS_HANDLER_THREADS; ++i) {
			// Response workers ignore anything that is not a MatchingSignature.
			responseHandlerPool.addWorker(new PoolTask() {

				public void process(Object o) {
					if (o instanceof MatchingSignature) {
						handleMatchingSignature((MatchingSignature)o);
					}
				}

				public void release() {

				}
			});

		}

		analysisHandlerPool = new PriorityPool(
				"QueryManagerResultsHandler.AnalysisHandler");
		analysisHandlerPool.initialize();
		analysisHandlerPool.start();

		for (int i = 0; i < NUM_ANALYSIS_HANDLER_THREADS; ++i) {
			// Analysis workers ignore anything that is not an AnalysisResult.
			analysisHandlerPool.addWorker(new PoolTask() {

				public void process(Object o) {
					if (o instanceof AnalysisResult) {
						handleAnalysisResult((AnalysisResult) o);
					}
				}

				public void release() {

				}
			});
		}

		registerJmxObjects();
		
		EventBus.getInstance().subscribe("MatchingSignatureEvent",
				this);
		EventBus.getInstance().subscribe("DebugEvent", this);
		EventBus.getInstance().subscribe("ScanSubscriptionImageAnalysisCompleteEvent", this);
		EventBus.getInstance().subscribe("ScanSubscriptionStartedEvent", this);
	}
    
	private void registerJmxObjects() {
	    JMXManager.getInstance().register( new PriorityPoolStatus(analysisHandlerPool), SRJMXHelper.createQueueObjectName("QueryManagerResultsHandler,subtype=analysysHandler") );
	    JMXManager.getInstance().register( new PriorityPoolStatus(responseHandlerPool), SRJMXHelper.createQueueObjectName("QueryManagerResultsHandler,subtype=responseHandler") );
	    JMXManager.getInstance().register( new QueryManagerResultsStatus(this), SRJMXHelper.createObjectName("type=Query Manager Results Handler", null));
    }

	/**
	 * Returns immediately; the result is processed later on an analysis pool thread.
	 */
	public void handle( AnalysisResult r) {
		analysisHandlerPool.submit(r);
	}

	/**
	 * Each result must be a FileSignatureResult, or the cast throws ClassCastException. Only a
	 * cache miss in remote mode leaves the request waiting for a later reply.
	 */
	private void handleAnalysisResult(AnalysisResult i) {
		FileSignatureResult f = (FileSignatureResult) i;
		String containerPath = null;
		
		Signature sig = new Signature();
		sig.setMd5(f.getMd5());
		sig.setSha1(f.getSha1());
		sig.setFilename(f.getFilename());
		
		FileSizeAttribute fileSize = (FileSizeAttribute) f.getAttribute(FileSizeAttribute.getKey());
		LocatedFileResult loc = (LocatedFileResult) f.getAttribute(LocatedFileResult.getKey());
		if (loc != null && loc instanceof ArchiveMemberResult) {
			containerPath = ((ArchiveMemberResult) loc).getSource().getPath();
		}
		
		// When both type checks match, this assignment runs second, so the container path wins.
		if (loc != null && loc instanceof ContainerResult) {
			containerPath = ((ContainerResult) loc).getContainerPath();
		}
		if (fileSize != null) {
			sig.setFileSize(fileSize.getSize());
		}
		
		// Starts empty; whatever lookup leaves in it becomes the submission records of a cached
		// answer.
		ArrayList<SubmissionRecord> recList = new ArrayList<SubmissionRecord>();

		CacheRecord record = CacheManager.getInstance().lookup(sig, recList,containerPath);

		if (record != null) { // found in cache
			logger.debug("Found in Cache: " + f.getFilename());
			sendCachedResponse(f, sig, recList, record);
		} else if (!this.isRemoteOperation()) {
			// In local mode a miss is answered at once with no submission records or cache data,
			// and nothing is queued.
			sendUncachedResponse(f, sig, null);	
		} 
		else {
			// The request is queued before the lookup event is posted, so even a fast reply finds
			// its waiting entry.
			queueRequest(sig, f);
			logger.debug("Posting to Manager: " + f.getFilename());
			EventBus.getInstance().post(new SignatureLookupEvent(sig,containerPath));
		}
	}

	private void sendCachedResponse(FileSignatureResult f, Signature sig,
			ArrayList<SubmissionRecord> recList, CacheRecord record) {
			
		ScanResult event = buildSignatureEvent(f, sig, recList, record);
		
		
		// Only a CacheResponse carries the image id and the certified, crawled and offline flags.
		if (record instanceof CacheResponse) {
			CacheResponse r = (CacheResponse) record;
			event.getSignatureMatch().getSignature().setId(r.getImageId());
			event.isCertified(r.isCertified());
			event.isCrawled(r.isCrawled());
			event.offlineSubmitted(r.wasSubmittedOffline());
		}

		EventBus.getInstance().post(new QueryReturnedEvent(event,f.getRequestId()));
		// counted once posted, so the scan's end cannot be posted ahead of this result
		imagesQueried.incrementAndGet();
		// For example, with imagesAnalyzed at 3, the third posted answer brings imagesQueried to 3
		// and triggers the crawl-state event. Before AnalysisCompleteEvent arrives, imagesAnalyzed
		// is 0, so posted answers cannot match it.
		if (imagesQueried.intValue() == imagesAnalyzed.intValue()) {
			sendAnalyzedCountAndReset();
		}
	}

	
	/**
	 * The only caller passes null for recList, so the posted match carries no submission records.
	 */
	private void sendUncachedResponse(FileSignatureResult f, Signature sig,
			ArrayList<SubmissionRecord> recList) {
		ScanResult event = buildSignatureEvent(f, sig, recList, null);
		EventBus.getInstance().post(new QueryReturnedEvent(event,f.getRequestId()));
		imagesQueried.incrementAndGet();
		if (imagesQueried.intValue() == imagesAnalyzed.intValue()) {
			sendAnalyzedCountAndReset();
		}
	}

	/**
	 * Builds the event through the factory and attaches a fresh MatchingSignature. The
	 * keyword-filtered flag is copied only when the cache record is a CacheResponse.
	 */
	private com.tortelix.scan.ScanResult buildSignatureEvent(
			FileSignatureResult f, Signature sig,
			ArrayList<SubmissionRecord> recList, CacheRecord cr) {
		com.tortelix.scan.ScanResult event = createSignatureEvent(f);
		MatchingSignature sigMatch = new MatchingSignature();
		sigMatch.setSignature(sig);
		sigMatch.setSubmissionRecords(recList);
		if (cr != null && cr instanceof CacheResponse) {
			sigMatch.setKeywordFiltered(((CacheResponse)cr).isKeywordFiltered());
		}
		
		event.setSignatureMatch(sigMatch);
		return event;
	}
	
	/**
	 * Runs on a response pool thread. The reply is stored in the cache even when no request was
	 * waiting for it.
	 */
	private void handleMatchingSignature(MatchingSignature mSig) {
		ScanResult event = null;
		LinkedList<RequestContainer> list;
		synchronized (this) {
			// Taking the whole list under the lock means a request queued afterwards for this key
			// starts a new list and waits for a later reply.
			list = requestMap.remove(mSig.getKey());
		}

		CacheManager.getInstance().store(mSig);

		logger.debug("JJJ: Match returned: " + mSig.getSignature().getFilename());
		if (list != null) {
			if (list.size() == 0) {
				logger.debug("JJJ: RequestContainer list is empty! " + mSig.getSignature().getFilename());
			}
			
			while (list.size() > 0) {
				// fetch all requests for this particular signature.
				// Each waiting request is counted and answered separately, so duplicate files with
				// one signature each add one query.
				RequestContainer cont = list.remove();
				FileSignatureResult f = cont.getResult();
				event = createSignatureEvent(f);
				event.setSignatureMatch(mSig);
				logger.debug("JJJ: Sending ImageSignatureEvent " + mSig.getSignature().getFilename());
				EventBus.getInstance().post(new QueryReturnedEvent(event,cont.getRequestId()));
				// counted once posted, so the scan's end cannot be posted ahead of this result
				imagesQueried.incrementAndGet();
				event = null;
			}

			// Checked once after the list is drained. For example, two waiting requests take
			// imagesQueried from 3 to 5, which matches only if imagesAnalyzed is 5.
			if (imagesQueried.intValue() == imagesAnalyzed.intValue()) {
				sendAnalyzedCountAndReset();
			}
			
		} else {
			
			logger.debug("JJJ: RequestContainer ERROR: " + mSig.getSignature().getFilename());
			
		}
	}

	/**
	 * Both counters are cleared, so the next batch is counted from zero.
	 */
	private void sendAnalyzedCountAndReset() {
		EventBus.getInstance().post(new CrawlStateEvent(imagesAnalyzed.intValue()));
		imagesAnalyzed.set(0);
		imagesQueried.set(0);
	}

	private com.tortelix.scan.ScanResult createSignatureEvent(
			FileSignatureResult f) {
		return ImageSignatureEventFactory.create( f );
	}
	
	private boolean isRemoteOperation() {
		return bRemoteOperation;
	}

	/**
	 * Synchronized on this object, the same lock handleMatchingSignature takes, so adding to a
	 * list and removing that list never interleave.
	 */
	private synchronized void queueRequest(Signature sig, FileSignatureResult res) {
		String sigKey = sig.toString();
		LinkedList<RequestContainer> requestList = requestMap.get(sigKey);
		RequestContainer r = new RequestContainer(res, res.getRequestId());
		if (requestList == null) { // first occurrence of this request
			requestList = new LinkedList<RequestContainer>();
			requestMap.put(sigKey, requestList);
		}

		requestList.add(r);
	}


	public void setPostTopics(ArrayList<String> topics) {
		this.postTopics = topics;
	}

    protected ArrayList<String> getPostTopics() {
        return this.postTopics;
    }

	@Override
	public void processEvent(AppEvent e) {
		if (e instanceof MatchingSignatureEvent) {
			MatchingSignatureEvent me = (MatchingSignatureEvent) e;
			logger.debug("JJJ: MatchingSignatureEvent received: " + e);
			responseHandlerPool.submit(me.getMatchingSignature());
		}
		else if (e instanceof ScanModeChangedEvent) {
			// A mode change discards both counts and the completed flag, so a new scan counts from
			// zero.
			imagesAnalyzed.set(0);
			imagesQueried.set(0);
			bAnalyzerCompleted = false;
		}
		else if (e instanceof AnalysisCompleteEvent) {
			AnalysisCompleteEvent a = (AnalysisCompleteEvent) e;
			// Covers answers that were all posted before the count arrived. For example, with 3
			// answers already posted, a count of 3 makes the totals equal and triggers the
			// crawl-state event here.
			imagesAnalyzed.addAndGet(a.getImageCount());
			bAnalyzerCompleted = true;
			if (imagesQueried.intValue() == imagesAnalyzed.intValue()) {
				sendAnalyzedCountAndReset();
			}
			
		}
		else if (e instanceof DumpRequestMapEvent) {
			dumpRequestMap();
		}
		
		
	}

	/**
	 * Logs every pending signature key and its waiting requests at debug level.
	 */
	public void dumpRequestMap() {
		logger.debug("DumpRequestMap");
		Iterator<String> keys = requestMap.keySet().iterator();
		
		while (keys.hasNext()) {
			String key = keys.next();
			logger.debug("Key: " + key);
			
			LinkedList<RequestContainer> data = requestMap.get(key);
			// An entry can vanish between reading its key and calling get, because answers remove
			// lists concurrently.
			if (data == null) {
				logger.debug("\tEmpty");
				continue;
			}
			Iterator<RequestContainer> items = data.iterator();
			while (items.hasNext()) {
				logger.debug('\t' + items.next().toString());
			}
			
		}
		
	}

	public void setOperationMode(boolean bRemoteOperation) {
		this.bRemoteOperation = bRemoteOperation;
		
	}

	public boolean getAnalyzerCompleted() {
		return bAnalyzerCompleted;
	}

	public int getImagesAnalyzed() {
		return imagesAnalyzed.intValue();
	}

	public int getImagesQueried() {
		return imagesQueried.intValue();
	}
	
	/**
	 * Each pool is shut down only if it exists.
	 */
	public void shutdown() {
		if ( analysisHandlerPool != null ) {
			analysisHandlerPool.shutdown();
		}
		
		if ( responseHandlerPool != null ) {
			responseHandlerPool.shutdown();
		}
	}
}
