/*
 * Queues located files as Task objects on a PriorityPool whose workers run each file's analyzers
 * and hand the gathered result on. pending counts tasks submitted but not finished, under this
 * object's monitor, so awaitIdle can block until the queue drains; begin resets the counters at
 * the start of each scan. Results go to the handler and the listener one at a time under handOn,
 * so a listener that blocks holds every other worker's hand-on. cancel sets a flag that makes
 * queued tasks and unfinished analyzer loops drop their file, while analyzeNow bypasses the queue,
 * counters and listener on the caller's thread.
 */
package com.tortelix.analyzer;

import com.tortelix.analyzer.results.AnalysisResult;
import com.tortelix.analyzer.results.FileSignatureResult;
import com.tortelix.analyzer.results.LocatedFileResult;
import com.tortelix.analyzer.results.handler.ResultsHandler;
import com.tortelix.common.PoolTask;
import com.tortelix.common.PriorityPool;
import com.tortelix.fileclassifier.FileClassifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Runs the configured analyzers over the files the locator hands in, on a pool of worker threads.
 * Each file is classified first (Image, JPeg, Video ...); the analyzers configured for its group
 * and those configured for Global run on it, and their results, gathered in one
 * FileSignatureResult, go to the results handler.
 */
public class AnalyzerManager {
	private static final Logger logger = Logger.getLogger(AnalyzerManager.class);

	/**
	 * The group of analyzers that run on every file, whatever its class.
	 */
	public static final String GLOBAL_KEY = "Global";

	/**
	 * Told about each file whose results went to the results handler, on the worker's thread; no
	 * other result is handed on until it returns.
	 */
	public interface Listener {
		void analyzed(FileSignatureResult result);
	}

	/** Files the locator handed in during the current scan. */
	protected final AtomicInteger imagesLocated = new AtomicInteger(0);
	/** Files whose results went to the results handler. */
	protected final AtomicInteger imagesAnalyzed = new AtomicInteger(0);
	/** Files no analyzer had a result for (unreadable, or cancelled before their turn). */
	protected final AtomicInteger imagesSkipped = new AtomicInteger(0);

	/**
	 * True between scans; begin clears it, and the scan sets it once its locator is done.
	 */
	private volatile boolean locatorCompleted = true;
	/**
	 * Set by cancel and cleared only by begin.
	 */
	private volatile boolean cancelled;
	/**
	 * Tasks submitted and not yet finished; guarded by this object's monitor, which awaitIdle
	 * waits on.
	 */
	private int pending;

	/**
	 * Groups keep insertion order, and each list holds its analyzers in the order they were added.
	 */
	private final Map<String, List<FileAnalyzer>> analyzers = new LinkedHashMap<String, List<FileAnalyzer>>();
	private final FileClassifier classifier;
	private final ResultsHandler resultsHandler;
	private final PriorityPool pool;
	private volatile Listener listener;
	/**
	 * Lock that serializes the handler and listener calls across workers.
	 */
	private final Object handOn = new Object();

	/**
	 * Starts poolSize worker threads (at least one).
	 */
	public AnalyzerManager(int poolSize, FileClassifier classifier, ResultsHandler resultsHandler) {
		this.classifier = classifier;
		this.resultsHandler = resultsHandler;
		this.pool = new PriorityPool("AnalyzerManager");
		pool.initialize();
		pool.start();
		// Each worker takes queue items and runs only the Task ones.
		for (int i = 0; i < Math.max(1, poolSize); i++) {
			pool.addWorker(new PoolTask() {
				public void process(Object item) {
					if (item instanceof Task) {
						run((Task) item);
					}
				}

				public void release() {
				}
			});
		}
	}

	/**
	 * Adds an analyzer to the group named by key (null means Global).
	 */
	public synchronized void addAnalyzer(String key, FileAnalyzer analyzer) {
		// Example: a key of " JPeg " goes to group JPeg; a null or blank key goes to Global.
		String group = (key == null || key.trim().length() == 0) ? GLOBAL_KEY : key.trim();
		List<FileAnalyzer> list = analyzers.get(group);
		if (list == null) {
			list = new ArrayList<FileAnalyzer>();
			analyzers.put(group, list);
		}
		list.add(analyzer);
	}

	public PriorityPool getPool() {
		return pool;
	}

	/**
	 * Starts counting a new scan; the listener hears of each file analyzed.
	 */
	public void begin(Listener listener) {
		// Replaces the listener and clears the counters and the cancelled flag; resume lets a pool
		// suspended by an earlier pause work again.
		this.listener = listener;
		imagesLocated.set(0);
		imagesAnalyzed.set(0);
		imagesSkipped.set(0);
		cancelled = false;
		locatorCompleted = false;
		pool.resume();
	}

	/**
	 * Queues a located file for analysis; returns how many files the scan has located so far.
	 */
	public int analyze(AnalyzedFile file, LocatedFileResult located, int requestId) {
		int count = imagesLocated.incrementAndGet();
		synchronized (this) {
			// Raised before submit, so awaitIdle cannot see zero while this task is queued.
			pending++;
		}
		pool.submit(new Task(file, located, requestId));
		return count;
	}

	public boolean isLocatorCompleted() {
		return locatorCompleted;
	}

	public void setLocatorCompleted(boolean locatorCompleted) {
		this.locatorCompleted = locatorCompleted;
	}

	public int getImagesAnalyzed() {
		return imagesAnalyzed.get();
	}

	public int getImagesLocated() {
		return imagesLocated.get();
	}

	public int getImagesSkipped() {
		return imagesSkipped.get();
	}

	/**
	 * Holds the workers after their current file.
	 */
	public void suspend() {
		pool.suspend();
	}

	public void resume() {
		pool.resume();
	}

	/**
	 * Drops the files still waiting; the files being analyzed finish.
	 */
	public void cancel() {
		cancelled = true;
		// Resumes a suspended pool so its queued tasks run and are dropped, letting pending reach
		// zero.
		pool.resume();
	}

	/**
	 * Waits until every queued file is done (or dropped).
	 */
	public synchronized void awaitIdle() throws InterruptedException {
		// Loops because run's finally notifies after every task, not only the last.
		while (pending > 0) {
			wait();
		}
	}

	private void run(Task task) {
		try {
			// A cancelled task is counted as skipped without running any analyzer.
			if (cancelled) {
				imagesSkipped.incrementAndGet();
				return;
			}
			FileSignatureResult result = analyze(task, true);
			if (result == null) {
				imagesSkipped.incrementAndGet();
				return;
			}
			imagesAnalyzed.incrementAndGet();
			// Handler first, then listener, both under handOn.
			synchronized (handOn) {
				if (resultsHandler != null) {
					resultsHandler.handle(result);
				}
				Listener current = listener;
				if (current != null) {
					current.analyzed(result);
				}
			}
		} catch (RuntimeException e) {
			logger.error("Analysis failed: " + task.file, e);
			imagesSkipped.incrementAndGet();
		} finally {
			// Always drops the content and lowers pending, whatever happened, so awaitIdle is
			// woken.
			task.file.release();
			synchronized (this) {
				pending--;
				notifyAll();
			}
		}
	}

	/**
	 * Analyzes one file at once, on the caller's thread and outside the scan's counts (an image
	 * the crawler downloaded), and hands its result to the results handler like a scan's.
	 *
	 * @return true when an analyzer had a result
	 */
	public boolean analyzeNow(AnalyzedFile file, LocatedFileResult located, int requestId) {
		try {
			// Not cancellable, not counted, no listener and no handOn lock, so a crawled image is
			// analyzed even while a scan is cancelled.
			FileSignatureResult result = analyze(new Task(file, located, requestId), false);
			if (result != null && resultsHandler != null) {
				resultsHandler.handle(result);
			}
			return result != null;
		} finally {
			file.release();
		}
	}

	/**
	 * Runs the analyzers of the file's group and the Global ones; null when none had a result
	 * (or, when cancellable, when the scan was cancelled).
	 */
	private FileSignatureResult analyze(Task task, boolean cancellable) {
		// Without a classifier, only the Global analyzers run.
		String group = (classifier != null) ? classifier.classifyFile(task.located) : GLOBAL_KEY;
		List<FileAnalyzer> toRun = new ArrayList<FileAnalyzer>();
		// The lists are copied under the lock so addAnalyzer can run meanwhile.
		synchronized (this) {
			if (analyzers.containsKey(GLOBAL_KEY)) {
				toRun.addAll(analyzers.get(GLOBAL_KEY));
			}
			// Example: Global holds A and group JPeg holds B; a file classed JPeg runs A then B,
			// while one classed Video with no Video group runs only A.
			if (group != null && !GLOBAL_KEY.equals(group) && analyzers.containsKey(group)) {
				toRun.addAll(analyzers.get(group));
			}
		}

		FileSignatureResult result = new FileSignatureResult();
		result.setFilename(task.file.getFilename());
		result.setFile(task.located.getFile());
		result.setMimeType(task.located.getMimeType());
		result.setRequestId(task.requestId);
		// The located attribute goes in first but does not count as a result.
		result.addAttribute(task.located);

		int found = 0;
		for (FileAnalyzer analyzer : toRun) {
			// Cancellation is checked before each analyzer, so a file being analyzed stops between
			// analyzers.
			if (cancellable && cancelled) {
				return null;
			}
			try {
				AnalysisResult analysis = analyzer.analyze(task.file);
				if (analysis != null) {
					result.addAttribute(analysis);
					found++;
				}
			} catch (Exception e) {
				// One analyzer's failure, even running out of memory, is logged and the others
				// still run.
				logger.error(analyzer.getClass().getSimpleName() + " failed on " + task.file, e);
			} catch (OutOfMemoryError e) {
				logger.error(analyzer.getClass().getSimpleName() + " ran out of memory on " + task.file);
			}
		}
		// Null when every analyzer returned null or failed.
		return (found > 0) ? result : null;
	}

	/**
	 * A located file waiting for the workers.
	 */
	private static class Task {
		final AnalyzedFile file;
		final LocatedFileResult located;
		final int requestId;

		Task(AnalyzedFile file, LocatedFileResult located, int requestId) {
			this.file = file;
			this.located = located;
			this.requestId = requestId;
		}

		public String toString() {
			// Used in log messages.
			return String.valueOf(file);
		}
	}
}
