/*
 * Turns the agent configuration into a running scan pipeline and drives it from event-bus
 * messages. configure must run before anything is analyzed: it builds the filter, classifier,
 * handlers and AnalyzerManager once, and start, which configures if needed, subscribes to the bus
 * and the crawler once. A scan request replaces currentScan under the controller's monitor and
 * runs on its own daemon thread. That thread walks roots, deleted files or cache records, filters
 * each by detected MIME type and queues it on the manager's workers, which hand results to the
 * handlers and call back into Scan.analyzed, where the gate can hold them. Crawled images instead
 * go through analyze on the crawler's thread and wait on a latch that a matching
 * QueryReturnedEvent releases; filesRead is shared by scans and crawls and reset by whichever
 * starts last.
 */
package com.tortelix.agent;

import browser.cache.CacheReader;
import browser.cache.records.CacheRecord;
import com.tortelix.agent.config.AgentConfig;
import com.tortelix.agent.config.AnalyzerConfig;
import com.tortelix.agent.config.AnalyzerDescription;
import com.tortelix.agent.config.GenericClassnameConfig;
import com.tortelix.agent.config.LocatorConfig;
import com.tortelix.agent.config.MimetypeFilterConfig;
import com.tortelix.analyzer.AnalyzedFile;
import com.tortelix.agent.events.AgentRequestEvent;
import com.tortelix.analyzer.AnalyzerManager;
import com.tortelix.analyzer.AnalyzerManagerStatus;
import com.tortelix.analyzer.CacheRecordSource;
import com.tortelix.analyzer.DeletedFileSource;
import com.tortelix.analyzer.FileAnalyzer;
import com.tortelix.analyzer.FileSource;
import com.tortelix.analyzer.results.CachedFileResult;
import com.tortelix.analyzer.results.FileSignatureResult;
import com.tortelix.analyzer.results.LocatedFileResult;
import com.tortelix.analyzer.results.handler.ResultsHandler;
import com.tortelix.crawl.CrawlImageListener;
import com.tortelix.crawl.Crawler;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.events.ScanPauseRequest;
import com.tortelix.events.StreamFileResponseEvent;
import com.tortelix.events.AnalysisCompleteEvent;
import com.tortelix.events.QueryReturnedEvent;
import com.tortelix.events.scan.FileLocatedEvent;
import com.tortelix.events.scan.ImageLocatedEvent;
import com.tortelix.events.scan.MultipleScanEvent;
import com.tortelix.events.scan.ProgressEvent;
import com.tortelix.events.scan.ScanModeChangedEvent;
import com.tortelix.events.scan.ScanStartedEvent;
import com.tortelix.events.scan.ScanSubscriptionStoppedEvent;
import com.tortelix.fileclassifier.FileClassifier;
import com.tortelix.filelocator.BaseFilter;
import com.tortelix.jmx.JMXManager;
import com.tortelix.jmx.SRJMXHelper;
import com.tortelix.jmx.prioritypool.PriorityPoolStatus;
import com.tortelix.model.AppContext;
import com.tortelix.scan.FileRecord;
import com.tortelix.scan.ScanTiming;
import com.tortelix.session.SessionManager;
import com.tortelix.model.CachedImageRequest;
import com.tortelix.model.ImageRequest;
import com.tortelix.model.StreamFileResponse;
import com.tortelix.signature.DetectionResult;
import com.tortelix.signature.MimeDetector;
import com.tortelix.undelete.DeletedFile;
import com.tortelix.undelete.DeletedFileFinder;
import com.tortelix.undelete.TortelixUndelete;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * The local scan agent. It builds, from the agent configuration, the file locator's filter, the
 * file classifier, the analyzers and the two results handlers, then answers the scan requests
 * posted on the event bus: it walks the requested folder or roots (and, when asked, the deleted
 * files the undelete finder recovers; for the empty path, the records of the browser caches),
 * hands every file the filter accepts to the analyzers on a
 * pool of analyzer-thread-pool-size threads, and gives the results to the results handlers. It
 * posts the scan's progress on the bus, and pauses, resumes and stops on request.
 * <p>
 * While the scan gate is enabled (the user asked to stop on a match), each analyzed image holds
 * the scan until the Controller releases the gate for that image's lookup: the other workers hand
 * no result on meanwhile, so one result at a time is held.
 * <p>
 * Once started it is also the crawler's image listener: every image a crawl downloads is
 * analyzed like a located file of a scan (see analyze).
 */
public class AgentController implements EventListener, CrawlImageListener {
	private static final Logger logger = Logger.getLogger(AgentController.class);

	/**
	 * The crawler announces its crawls with a ProgressEvent of this name; they are not scans.
	 */
	static final String CRAWLER_NAME = "Crawler";

	/**
	 * Topic of the stop requests (the toolbar's, and the Controller's notice of a stop).
	 */
	static final String STOP_TOPIC = "StopScanEvent";

	/**
	 * Folders of Unix systems that hold devices and kernel views, not files; a scan of the root
	 * skips them.
	 */
	private static final Set<String> SYSTEM_FOLDERS = new HashSet<String>(
			Arrays.asList("/proc", "/sys", "/dev", "/run"));

	/**
	 * How long a crawled image waits for its lookup answer before the crawl goes on without it.
	 */
	private static final long CRAWL_ANSWER_WAIT_MILLIS = 10000;

	/**
	 * May be null: configure then builds a one-worker AnalyzerManager with no analyzers, filter,
	 * classifier or handlers.
	 */
	private final AgentConfig config;
	/**
	 * A null filter lets every located plain file through, even one whose MIME type was not
	 * detected; cache records and deleted files still need a detected type.
	 */
	private BaseFilter filter;
	private FileClassifier classifier;
	private ResultsHandler locatorResultsHandler;
	private ResultsHandler analyzerResultsHandler;
	private AnalyzerManager analyzerManager;
	/**
	 * Replaced on every configure and start call and read without the lock by the workers in
	 * Scan.analyzed and by Scan.stop; null means results are never held.
	 */
	private AppContext scanGate;
	private boolean enabled;
	/**
	 * configured guards the one-time build in configure, and started guards the one-time
	 * subscription in start.
	 */
	private boolean configured;
	private boolean started;
	/**
	 * Scan ids count up from 1, while crawlIds count down from -1, so a result's request id tells
	 * a crawl image from a scan's file.
	 */
	private final AtomicInteger scanIds = new AtomicInteger(0);
	/**
	 * The scan now running, or null; read and replaced only under the controller's monitor, and
	 * cleared by scanEnded only while it still points at the scan that ended.
	 */
	private Scan currentScan;
	/** Request ids of the crawled images (below 0, apart from the scans' ids) still waiting for their answer. */
	private final AtomicInteger crawlIds = new AtomicInteger(0);
	/**
	 * One latch per crawled image still waiting, keyed by its negative id: processEvent counts it
	 * down on the matching QueryReturnedEvent, and imageFound removes it when done, so a late
	 * answer finds nothing.
	 */
	private final Map<Integer, CountDownLatch> crawlAnswers = new ConcurrentHashMap<Integer, CountDownLatch>();
	/** Files the last scan or crawl read, before the filter. */
	private final AtomicInteger filesRead = new AtomicInteger(0);

	public AgentController(AgentConfig config) {
		this.config = config;
	}

	/**
	 * Builds the filter, classifier, analyzers and results handlers the configuration names.
	 * connected tells whether lookups go to the manager; gate is the scan gate.
	 */
	public synchronized void configure(boolean connected, AppContext gate) {
		this.scanGate = gate;
		this.enabled = connected;
		// A repeat call only takes the new gate and mode; the filter, handlers and manager are
		// built once and kept.
		if (configured) {
			setEnabled(connected);
			return;
		}
		LocatorConfig locatorConfig = (config != null) ? config.getLocatorConfig() : null;
		AnalyzerConfig analyzerConfig = (config != null) ? config.getAnalyzerConfig() : null;

		if (locatorConfig != null) {
			filter = createFilter(locatorConfig.getFilenameFilterConfig());
			locatorResultsHandler = createResultsHandler(locatorConfig.getResultHandlerConfig());
		}
		if (filter == null) {
			logger.warn("No file locator filter configured: every file is analyzed");
		}

		// One worker unless the configuration asks for more; Math.max keeps a zero or negative
		// pool size at one.
		int poolSize = 1;
		if (analyzerConfig != null) {
			if (analyzerConfig.getFileClassifierConfig() != null) {
				classifier = newInstance(analyzerConfig.getFileClassifierConfig().getClassname(), FileClassifier.class);
			}
			analyzerResultsHandler = createResultsHandler(analyzerConfig.getResultsHandlerConfig());
			poolSize = Math.max(1, analyzerConfig.getThreadPoolSize());
		}
		analyzerManager = new AnalyzerManager(poolSize, classifier, analyzerResultsHandler);
		if (analyzerConfig != null) {
			// Analyzers whose class cannot be made are left out, with newInstance logging why;
			// each other one is initialized with its parameters before it joins its group, in
			// configuration order.
			for (AnalyzerDescription description : analyzerConfig.getAnalyzerDescriptions()) {
				FileAnalyzer analyzer = newInstance(description.getClassname(), FileAnalyzer.class);
				if (analyzer != null) {
					analyzer.initialize(description.getInitializationParameters());
					analyzerManager.addAnalyzer(description.getKey(), analyzer);
				}
			}
		}
		// Applied after the handlers exist, so both of them learn the operation mode.
		setEnabled(connected);
		registerJmxObjects();
		// Set last: if a step above throws, configured stays false and the next call builds
		// everything again.
		configured = true;
	}

	/**
	 * Starts answering the scan requests on the event bus; configures first if needed.
	 */
	public synchronized void start(boolean connected, AppContext gate) {
		if (!configured) {
			configure(connected, gate);
		}
		// The gate and mode are taken on every call, while the bus subscriptions and the crawler
		// registration happen only on the first.
		this.scanGate = gate;
		setEnabled(connected);
		if (!started) {
			EventBus bus = EventBus.getInstance();
			bus.subscribe(ProgressEvent.EVENT_NAME, this);
			bus.subscribe(MultipleScanEvent.EVENT_NAME, this);
			bus.subscribe(ScanPauseRequest.EVENT_NAME, this);
			bus.subscribe(STOP_TOPIC, this);
			bus.subscribe(QueryReturnedEvent.EVENT_NAME, this);
			Crawler.setImageListener(this);
			bus.subscribe(AgentRequestEvent.EVENT_NAME, this);
			started = true;
		}
	}

	/**
	 * A crawl counts its files from here, on the crawler's thread, before any of its images.
	 */
	public void crawlStarted() {
		filesRead.set(0);
	}

	/**
	 * An image the crawler downloaded goes the way of a scanned file (see analyze). The crawl
	 * waits until the window has had the image's lookup answer, so the crawl's end (after which
	 * the Controller drops late answers) comes after the answers of all its images.
	 */
	public void imageFound(File file, URL imageUrl, URL pageUrl, String mimeType) {
		// Counted before the filter, like a scan's files.
		filesRead.incrementAndGet();
		// Ids go -1, -2 and so on, so they never clash with the positive scan ids that scan
		// results carry.
		Integer id = Integer.valueOf(crawlIds.decrementAndGet());
		CountDownLatch answered = new CountDownLatch(1);
		// Registered before the analysis, so an answer that arrives while analyze is still running
		// finds its latch.
		crawlAnswers.put(id, answered);
		try {
			// No wait when analysis gave nothing or there is no analyzer results handler, since no
			// lookup answer will come then; otherwise the crawl waits at most
			// CRAWL_ANSWER_WAIT_MILLIS.
			if (analyze(file, id.intValue()) && analyzerResultsHandler != null) {
				answered.await(CRAWL_ANSWER_WAIT_MILLIS, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt status so the crawler's thread still sees it.
			Thread.currentThread().interrupt();
		} finally {
			// Removed in every case, so an answer coming after the timeout is ignored by
			// processEvent.
			crawlAnswers.remove(id);
		}
	}

	/**
	 * Analyzes one file on request, outside a scan, as a scan analyzes a located file: the
	 * filter, the MIME detection, the locator's results handler, the classifier and analyzers,
	 * and the analyzers' results handler, whose lookup answer puts the image in the thumbnail
	 * tabs (its QueryReturnedEvent carries requestId). Runs on the caller's thread.
	 *
	 * @return false when the agent is not configured, the filter refuses the file or no analyzer
	 *         had a result
	 */
	public boolean analyze(File file, int requestId) {
		AnalyzerManager manager;
		// analyzerManager is written under the monitor in configure, so it is read under it here;
		// the analysis itself runs outside the lock.
		synchronized (this) {
			manager = analyzerManager;
		}
		if (manager == null) {
			logger.error("File to analyze before the agent was configured: " + file);
			return false;
		}
		File absolute = file.getAbsoluteFile();
		File folder = absolute.getParentFile();
		DetectionResult detection = MimeDetector.detect(folder, absolute);
		String mimeType = (detection != null) ? detection.getMimeType() : null;
		// With a filter, an undetected type is refused; without a filter, every file goes on.
		if (refuses(mimeType)) {
			return false;
		}
		LocatedFileResult located = new LocatedFileResult(absolute, mimeType);
		if (locatorResultsHandler != null) {
			locatorResultsHandler.handle(located);
		}
		// The count is 1 because this file is not part of a scan's running count.
		EventBus.getInstance().post(new FileLocatedEvent(folder == null ? null : folder.getPath(), absolute.getName(), 1));
		// analyzeNow runs on this thread, outside the scan counters; the locator handler and the
		// FileLocatedEvent have already been told even when no analyzer has a result.
		if (!manager.analyzeNow(new FileSource(absolute, mimeType), located, requestId)) {
			return false;
		}
		// Posted only for files that had at least one analyzer result.
		EventBus.getInstance().post(new ImageLocatedEvent(absolute.getName()));
		return true;
	}

	/**
	 * Enabled while the program is connected to the manager: the results handlers then send the
	 * lookups there; disabled, they answer them locally.
	 */
	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (locatorResultsHandler != null) {
			locatorResultsHandler.setOperationMode(enabled);
		}
		if (analyzerResultsHandler != null) {
			analyzerResultsHandler.setOperationMode(enabled);
		}
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	/**
	 * Stops the scan that is running, if any. The code (a scan id or category id) is only logged.
	 */
	public void stop(int code) {
		Scan scan;
		synchronized (this) {
			// currentScan is read under the monitor but stopped outside it; Scan.stop cancels the
			// manager and wakes paused or gated threads.
			scan = currentScan;
		}
		if (scan != null) {
			logger.info("Stopping scan " + scan.id + " (" + code + ")");
			scan.stop();
		}
	}

	public void processEvent(AppEvent event) {
		if (event instanceof ProgressEvent) {
			String path = ((ProgressEvent) event).getCategoryName();
			// Only scan requests that carry a path are taken; the crawler's progress notices carry
			// CRAWLER_NAME and are ignored.
			if (!((ProgressEvent) event).isScanRequest() || path == null || CRAWLER_NAME.equals(path)) {
				return;
			}
			if (path.length() == 0) {
				// the browser caches of the current user
				startScan(Collections.<String>emptyList(), false, "", true);
			} else {
				// One root, the path itself, with no deleted files and no browser caches.
				startScan(Collections.singletonList(path), false, path, false);
			}
		} else if (event instanceof MultipleScanEvent) {
			MultipleScanEvent request = (MultipleScanEvent) event;
			// A null root list counts as empty; the target shown to the window is the first root,
			// or "" when there is none.
			List<String> roots = (request.getRoots() == null) ? Collections.<String>emptyList() : request.getRoots();
			// With no roots, a request that includes deleted files searches nothing either, since
			// scanDeletedFiles loops over the same roots.
			startScan(roots, request.isIncludeDeleted(), roots.isEmpty() ? "" : roots.get(0), false);
		} else if (event instanceof ScanPauseRequest) {
			Scan scan;
			synchronized (this) {
				scan = currentScan;
			}
			// A pause request with no running scan is dropped.
			if (scan != null) {
				scan.setPaused(((ScanPauseRequest) event).isPaused());
			}
		} else if (event != null && STOP_TOPIC.equals(event.getEventName())) {
			stop(-1);
		} else if (event instanceof QueryReturnedEvent) {
			// Only crawl latches are kept here; an answer whose id is a scan's finds no latch and
			// is ignored.
			CountDownLatch answered = crawlAnswers.get(Integer.valueOf(((QueryReturnedEvent) event).getRequestId()));
			if (answered != null) {
				answered.countDown();
			}
		} else if (event instanceof AgentRequestEvent) {
			streamFile(((AgentRequestEvent) event).getRequest());
		}
	}

	/**
	 * Answers the image viewer's request with the bytes of the file (or of the cache entry).
	 */
	private void streamFile(ImageRequest request) {
		try {
			byte[] data;
			// A cached image is read from its record's stream when the request carries one;
			// otherwise it is read from directory and filename.
			if (request instanceof CachedImageRequest && ((CachedImageRequest) request).getCacheRecord() != null) {
				InputStream in = ((CachedImageRequest) request).getCacheRecord().openStream();
				try {
					// The whole entry is read into memory before the response is posted.
					data = in.readAllBytes();
				} finally {
					in.close();
				}
			} else {
				data = Files.readAllBytes(new File(request.getDirectory(), request.getFilename()).toPath());
			}
			EventBus.getInstance().post(new StreamFileResponseEvent(
					new StreamFileResponse(request.getRequestId(), request.getFilename(), ByteBuffer.wrap(data))));
		} catch (IOException e) {
			// A read failure is only logged; the requester gets no response for that request id.
			logger.warn("Image not readable: " + request.getFilename(), e);
		}
	}

	/**
	 * Whether the locator's filter refuses a file of this detected type (null: not detected). The
	 * file is read once, for the detection; the filter then judges the type.
	 */
	private boolean refuses(String mimeType) {
		// Example: with a filter and type null, true; with a filter accepting image/jpeg and type
		// image/jpeg, false; with no filter, always false.
		return filter != null && (mimeType == null || !filter.accept(mimeType));
	}

	/**
	 * The finder of deleted files, asked only by a scan that includes deleted files.
	 */
	protected DeletedFileFinder getDeletedFileFinder() {
		// Asked once per scan that includes deleted files; a null finder skips that step.
		return TortelixUndelete.getInstance();
	}

	/**
	 * The readers of the browser caches a browser-cache scan reads: those of the current user.
	 */
	protected List<CacheReader> getCacheReaders() {
		// Asked once per browser-cache scan; the scan reads each reader's cache folders in turn.
		return CacheReader.getReaders();
	}

	/**
	 * @return the files the last scan or crawl read, those the filter refused included
	 */
	public int getFilesRead() {
		return filesRead.get();
	}

	private synchronized void startScan(List<String> roots, boolean includeDeleted, String target, boolean browserCaches) {
		// A scan needs the manager, so before configure the request is logged and dropped.
		if (analyzerManager == null) {
			logger.error("Scan requested before the agent was configured");
			return;
		}
		Scan previous = currentScan;
		// The old scan is told to stop here, and the new scan's thread also joins it before
		// counting starts (see Scan.run).
		if (previous != null) {
			previous.stop();
		}
		// The scan keeps its own copy of the roots.
		currentScan = new Scan(scanIds.incrementAndGet(), new ArrayList<String>(roots), includeDeleted, target, previous);
		currentScan.browserCaches = browserCaches;
		Thread thread = new Thread(currentScan, "AgentScan-" + currentScan.id);
		// A daemon thread, so a running scan does not keep the JVM from exiting.
		thread.setDaemon(true);
		// Set before start, so a later scan's join can find the thread.
		currentScan.thread = thread;
		thread.start();
	}

	private synchronized void scanEnded(Scan scan) {
		// Identity check: an older scan that ends after a newer one started leaves currentScan
		// alone.
		if (currentScan == scan) {
			currentScan = null;
		}
	}

	private void registerJmxObjects() {
		// Failures are logged and swallowed, so configure still completes without the JMX beans.
		try {
			JMXManager.getInstance().register(new AnalyzerManagerStatus(analyzerManager),
					SRJMXHelper.createObjectName("type=Analyzer Manager", null));
			JMXManager.getInstance().register(new PriorityPoolStatus(analyzerManager.getPool()),
					SRJMXHelper.createQueueObjectName("AnalyzerManager"));
		} catch (RuntimeException e) {
			logger.warn("Analyzer status not registered for JMX", e);
		}
	}

	private BaseFilter createFilter(MimetypeFilterConfig filterConfig) {
		if (filterConfig == null) {
			return null;
		}
		BaseFilter created = newInstance(filterConfig.getClassname(), BaseFilter.class);
		if (created != null) {
			created.setTypeList(filterConfig.getMimeTypes());
		}
		return created;
	}

	private ResultsHandler createResultsHandler(GenericClassnameConfig handlerConfig) {
		if (handlerConfig == null) {
			return null;
		}
		ResultsHandler handler = newInstance(handlerConfig.getClassname(), ResultsHandler.class);
		if (handler != null) {
			handler.setPostTopics(handlerConfig.getPostTopics());
		}
		return handler;
	}

	/**
	 * Creates the configured class; null (and an error in the log) when it cannot be made or is
	 * not of the expected type.
	 */
	static <T> T newInstance(String classname, Class<T> type) {
		// Blank names give null without logging; names are trimmed before loading.
		if (classname == null || classname.trim().length() == 0) {
			return null;
		}
		try {
			// Needs a no-argument constructor; an instance of another type is logged and dropped.
			Object instance = Class.forName(classname.trim()).getDeclaredConstructor().newInstance();
			if (type.isInstance(instance)) {
				return type.cast(instance);
			}
			logger.error(classname + " is not a " + type.getSimpleName());
		} catch (Exception e) {
			logger.error("Cannot create " + classname, e);
		} catch (LinkageError e) {
			logger.error("Cannot load " + classname, e);
		}
		return null;
	}

	/**
	 * One scan, run on a thread of its own: the locator walks the roots while the analyzer
	 * workers take the files it hands on.
	 */
	private class Scan implements Runnable, AnalyzerManager.Listener {
		/**
		 * Positive and unique per scan; passed to the manager as the request id of each located
		 * file.
		 */
		final int id;
		final List<String> roots;
		final boolean includeDeleted;
		final String target;
		/**
		 * The scan this one replaced, stopped and joined before this one begins.
		 */
		final Scan previous;
		/** Whether the scan reads the browser caches. */
		boolean browserCaches;
		Thread thread;
		/**
		 * Set from the event thread and read by the scan thread and the analyzer workers, hence
		 * volatile.
		 */
		private volatile boolean stopped;
		/**
		 * Guarded by the Scan's own monitor, shared by setPaused and waitWhilePaused.
		 */
		private boolean paused;
		/** The files located, for the session log written when the scan ends. */
		private final List<FileRecord> locatedFiles = new ArrayList<FileRecord>();

		Scan(int id, List<String> roots, boolean includeDeleted, String target, Scan previous) {
			this.id = id;
			this.roots = roots;
			this.includeDeleted = includeDeleted;
			this.target = target;
			this.previous = previous;
		}

		public void run() {
			EventBus bus = EventBus.getInstance();
			long startTime = System.currentTimeMillis();
			try {
				// Waiting for the previous scan to end keeps its dropped tasks and final counts
				// from mixing with this scan's, since begin clears the manager's cancelled flag
				// and counters.
				if (previous != null) {
					previous.stop();
					previous.join();
				}
				logger.info("Scan " + id + " started: " + roots + (includeDeleted ? " with deleted files" : ""));
				analyzerManager.begin(this);
				bus.post(new ScanModeChangedEvent(id, isEnabled()));
				// Reset after the join so the previous scan's files are not counted.
				filesRead.set(0);
				bus.post(new ScanStartedEvent(target));

				// Roots are walked in order, then deleted files, then browser caches, and each
				// step is skipped once the scan is stopped.
				for (String root : roots) {
					if (stopped) {
						break;
					}
					walk(new File(root));
				}
				if (includeDeleted && !stopped) {
					scanDeletedFiles();
				}
				if (browserCaches && !stopped) {
					scanBrowserCaches();
				}
				// Tells the manager the locator is done before waiting for the queue to drain; the
				// finally sets it again for paths that skip this.
				analyzerManager.setLocatorCompleted(true);
				// Blocks until every queued file is analyzed or, after a stop, dropped.
				analyzerManager.awaitIdle();
			} catch (InterruptedException e) {
				// An interrupt counts as a stop.
				stopped = true;
				Thread.currentThread().interrupt();
			} catch (RuntimeException e) {
				logger.error("Scan " + id + " failed", e);
			} finally {
				analyzerManager.setLocatorCompleted(true);
				logger.info("Scan " + id + (stopped ? " stopped: " : " finished: ")
						+ analyzerManager.getImagesLocated() + " located, "
						+ analyzerManager.getImagesAnalyzed() + " analyzed, "
						+ analyzerManager.getImagesSkipped() + " skipped");
				try {
					// The session log is written even for a stopped or failed scan, with the files
					// located up to then.
					SessionManager.save(new ScanTiming(target, startTime, System.currentTimeMillis()), locatedFiles);
				} catch (IOException e) {
					logger.error("Scan " + id + ": session log not written", e);
				}
				// Carries the number of files whose results were handed on.
				bus.post(new AnalysisCompleteEvent(analyzerManager.getImagesAnalyzed()));
				// a browser-cache scan has no folder for the window to select
				bus.post(new ScanSubscriptionStoppedEvent(browserCaches ? null : target, stopped));
				// Last, so currentScan still points at this scan until its notices are posted.
				scanEnded(this);
			}
		}

		/**
		 * Walks a folder tree (or takes a single file) without following links. The Unix device
		 * and kernel folders are left out unless one of them is the root asked for.
		 */
		private void walk(File root) throws InterruptedException {
			if (!root.exists()) {
				logger.warn("Scan " + id + ": " + root + " does not exist");
				return;
			}
			Deque<File> folders = new ArrayDeque<File>();
			// A root that is a file is taken as the one file; a directory starts the stack.
			if (root.isDirectory()) {
				folders.push(root);
			} else {
				located(root);
			}
			// Depth-first: folders come off a stack, and a stop ends the walk between folders.
			while (!folders.isEmpty() && !stopped) {
				File folder = folders.pop();
				File[] entries = folder.listFiles();
				if (entries == null) {
					continue; // not readable
				}
				// Sorting, then pushing subfolders from the last entry to the first, pops them in
				// ascending order: for entries a, b, c the stack gets c, b, a, and a comes off
				// first.
				Arrays.sort(entries);
				for (int i = entries.length - 1; i >= 0; i--) {
					File entry = entries[i];
					// Linked entries are skipped, whether they point at files or folders.
					if (Files.isSymbolicLink(entry.toPath())) {
						continue;
					}
					if (entry.isDirectory()) {
						// System folders are matched by their absolute path when reached from
						// above, so only subfolders are checked, never the root itself.
						if (!SYSTEM_FOLDERS.contains(entry.getAbsolutePath())) {
							folders.push(entry);
						}
					}
				}
				// The folder's own files are handled after its subfolders are pushed and before
				// any of them is walked.
				for (File entry : entries) {
					if (stopped) {
						return;
					}
					// Each file waits while the scan is paused; a stop also ends the wait.
					waitWhilePaused();
					// Only regular files are taken, not links, devices or pipes.
					if (Files.isRegularFile(entry.toPath(), LinkOption.NOFOLLOW_LINKS)) {
						located(entry);
					}
				}
			}
		}

		private void located(File file) {
			// Counted before the filter, so filesRead includes refused files.
			filesRead.incrementAndGet();
			File folder = file.getAbsoluteFile().getParentFile();
			DetectionResult detection = MimeDetector.detect(folder, file.getAbsoluteFile());
			String mimeType = (detection != null) ? detection.getMimeType() : null;
			if (refuses(mimeType)) {
				return;
			}
			submit(new LocatedFileResult(file.getAbsoluteFile(), mimeType), new FileSource(file.getAbsoluteFile(), mimeType),
					file.getAbsolutePath(), groupOf(file), folder == null ? null : folder.getPath(), file.getName());
		}

		/**
		 * Hands a located file on: to the locator's results handler, the scan's session log and the
		 * analyzers; then tells the window.
		 */
		private void submit(LocatedFileResult located, AnalyzedFile source, String logName, String group,
				String folder, String name) {
			// Order: locator handler, then session log, then the queue; the FileLocatedEvent count
			// is the scan's running total that the manager returns.
			if (locatorResultsHandler != null) {
				locatorResultsHandler.handle(located);
			}
			logLocated(logName, source, group);
			int count = analyzerManager.analyze(source, located, id);
			EventBus.getInstance().post(new FileLocatedEvent(folder, name, count));
		}

		private void logLocated(String name, AnalyzedFile source, String group) {
			// A missing owner is logged as "".
			String owner = (source.getOwner() == null) ? "" : source.getOwner();
			locatedFiles.add(new FileRecord(name, owner, group, source.getCreateDate(),
					source.getLastAccessDate(), source.getModifiedDate()));
		}

		/** The file's group, or "" where the file system keeps none. */
		private String groupOf(File file) {
			try {
				// Does not follow links; a file system without POSIX attributes throws
				// UnsupportedOperationException and an unreadable file throws IOException, and
				// both give an empty group.
				return Files.readAttributes(file.toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS).group().getName();
			} catch (IOException e) {
				return "";
			} catch (UnsupportedOperationException e) {
				return "";
			}
		}

		/**
		 * Reads the records of every browser cache folder; the cached files whose content the
		 * filter accepts are analyzed like located files, their results carrying their records.
		 */
		private void scanBrowserCaches() throws InterruptedException {
			// Readers, their cache folders and their records are read in order; a stop ends the
			// loop at the next record.
			for (CacheReader reader : getCacheReaders()) {
				for (File cacheFolder : reader.findCacheFolders()) {
					logger.info("Scan " + id + ": " + reader.getBrowser() + " cache " + cacheFolder);
					for (CacheRecord record : reader.readRecords(cacheFolder)) {
						if (stopped) {
							return;
						}
						waitWhilePaused();
						located(record);
					}
				}
			}
		}

		private void located(CacheRecord record) {
			filesRead.incrementAndGet();
			File dataFile = record.getDataFile();
			// the cached bytes start the data file
			DetectionResult detection = (record.getContentLength() > 0) ? MimeDetector.detect(null, dataFile) : null;
			String mimeType = (detection != null) ? detection.getMimeType() : null;
			// Unlike plain files, a cache record of undetected type is dropped even when there is
			// no filter.
			if (mimeType == null || refuses(mimeType)) {
				return;
			}
			// The result carries the cache record, and the folder reported is the record's
			// directory.
			submit(new CachedFileResult(record, mimeType), new CacheRecordSource(record, mimeType),
					dataFile.getAbsolutePath(), groupOf(dataFile), record.getDirectory(), dataFile.getName());
		}

		/**
		 * Asks the undelete finder for the deleted files of each root; the ones whose content the
		 * filter accepts are analyzed like any other file.
		 */
		private void scanDeletedFiles() throws InterruptedException {
			DeletedFileFinder finder = getDeletedFileFinder();
			// Without a finder, deleted files are skipped.
			if (finder == null) {
				return;
			}
			for (String root : roots) {
				if (stopped) {
					return;
				}
				List<DeletedFile> deletedFiles = finder.findDeletedFiles(new File(root));
				if (deletedFiles == null) {
					logger.info("Scan " + id + ": no deleted files found on " + root);
					continue;
				}
				for (DeletedFile deletedFile : deletedFiles) {
					if (stopped) {
						return;
					}
					waitWhilePaused();
					// Counted before detection, like every other file read.
					filesRead.incrementAndGet();
					byte[] content = deletedFile.getContent();
					// Detected from the recovered bytes, since there is no file on disk to read;
					// with no content there is no type and the file is dropped.
					DetectionResult detection = (content == null) ? null : MimeDetector.detect(content, content.length);
					String mimeType = (detection != null) ? detection.getMimeType() : null;
					if (mimeType == null || refuses(mimeType)) {
						continue;
					}
					// Built from the deleted file's description rather than a File, since it has
					// no path on disk.
					LocatedFileResult located = new LocatedFileResult();
					located.setLocation(deletedFile.toString());
					located.setMimeType(mimeType);
					// The group is empty because a deleted file has no attributes to read.
					submit(located, new DeletedFileSource(deletedFile, mimeType), deletedFile.toString(), "",
							deletedFile.getDirectory(), deletedFile.getFilename());
				}
			}
		}

		/**
		 * After each analyzed image: while the scan gate is enabled, the worker waits until the
		 * Controller releases the gate for it (or the scan stops).
		 */
		public void analyzed(FileSignatureResult result) {
			// Runs on a worker thread inside the manager's hand-on lock, so while it waits no
			// other worker hands a result on.
			EventBus.getInstance().post(new ImageLocatedEvent(result.getFilename()));
			AppContext gate = scanGate;
			if (gate == null) {
				return;
			}
			try {
				// Loops while the gate's await returns false and the scan is running; stop sets
				// stopped and refreshes the gate, which ends the loop.
				while (!stopped && !gate.await()) {
					// waiting for the lookup of this image to come back
				}
			} catch (InterruptedException e) {
				// Keeps the interrupt, and the worker goes on without waiting.
				Thread.currentThread().interrupt();
			}
		}

		synchronized void setPaused(boolean paused) {
			this.paused = paused;
			// Pausing holds the analyzer pool too, so workers stop after their current file;
			// resuming releases both.
			if (paused) {
				analyzerManager.suspend();
			} else {
				analyzerManager.resume();
			}
			// Wakes the scan thread in waitWhilePaused.
			notifyAll();
		}

		private synchronized void waitWhilePaused() throws InterruptedException {
			// Rechecked after every wake, so a spurious wakeup or a stop is handled.
			while (paused && !stopped) {
				wait();
			}
		}

		void stop() {
			// Set first, so every loop woken below sees it.
			stopped = true;
			// Drops the queued files and resumes a suspended pool so they drain.
			analyzerManager.cancel();
			synchronized (this) {
				// Clears the pause so the scan thread leaves waitWhilePaused.
				paused = false;
				notifyAll();
			}
			// wakes a worker that waits at the scan gate, so it sees the stop
			AppContext gate = scanGate;
			if (gate != null) {
				gate.refresh();
			}
		}

		void join() throws InterruptedException {
			Thread t = thread;
			// Skips joining its own thread, which would never return.
			if (t != null && t != Thread.currentThread()) {
				t.join();
			}
		}
	}
}
