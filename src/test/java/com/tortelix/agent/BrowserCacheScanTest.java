/*
 * Runs the browser-cache quick search against a fabricated Firefox cache2 folder under a temporary
 * user.home. The test loads the shipped configuration and starts an AgentController with a
 * disabled gate. It posts the empty-path scan request, waits on a latch for the end event, and
 * gathers QueryReturnedEvent results through recorder. Each cached image must come back once with
 * its hash, cache record, size and thumbnail. Setup and teardown save and restore user.home,
 * Controller's data directory and every bus subscription, because all three are shared by the
 * whole JVM.
 */
package com.tortelix.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import browser.cache.records.CacheRecord;
import browser.cache.records.firefox.FirefoxCacheRecord;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.events.QueryReturnedEvent;
import com.tortelix.events.ScanPauseRequest;
import com.tortelix.events.scan.MultipleScanEvent;
import com.tortelix.events.scan.ProgressEvent;
import com.tortelix.events.scan.ScanSubscriptionStoppedEvent;
import com.tortelix.model.AppContext;
import com.tortelix.scan.CachedFileEntry;
import com.tortelix.scan.ScanResult;
import com.tortelix.viewer.Config;
import com.tortelix.viewer.ConfigLoader;
import com.tortelix.viewer.dockingwindows.Controller;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The toolbar's "Browser" quick search (a scan request for the empty path) reads the browser
 * caches of the current user: here a fake Firefox cache in a temporary home folder, scanned by the
 * agent configured from the shipped configuration and started as the Controller starts it
 * (disconnected, so the results handler answers each lookup itself). Its cached images come back
 * as CachedFileEntry results carrying their cache records.
 */
public class BrowserCacheScanTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Guarded by its own monitor: recorder adds to it and notifies from the delivering threads,
	 * while awaitResults waits on it and reads it.
	 */
	private final List<ScanResult> results = new ArrayList<ScanResult>();
	/**
	 * Counted down by the first end event; await returns true only if that event arrived within
	 * the timeout.
	 */
	private final CountDownLatch ended = new CountDownLatch(1);
	/**
	 * Volatile so the test thread sees the event written by the delivering thread.
	 */
	private volatile ScanSubscriptionStoppedEvent end;
	private final EventListener recorder = new EventListener() {
		public void processEvent(AppEvent event) {
			if (event instanceof QueryReturnedEvent) {
				synchronized (results) {
					results.add(((QueryReturnedEvent) event).getResult());
					results.notifyAll();
				}
			} else if (event instanceof ScanSubscriptionStoppedEvent) {
				end = (ScanSubscriptionStoppedEvent) event;
				ended.countDown();
			}
		}
	};
	private AgentController agent;
	private String previousHome;
	private Field dataDirectory;
	private Object previousDataDirectory;
	private File entries;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	@BeforeClass
	public static void localCache() throws Exception {
		// the CacheManager opens its cache once per JVM, for the tests that follow too: a folder
		// that outlives this class
		if (System.getProperty("tortelix.cache.directory") == null) {
			System.setProperty("tortelix.cache.directory",
					Files.createTempDirectory("cache").toFile().getPath() + File.separator);
		}
	}

	@Before
	public void fakeFirefoxCache() throws Exception {
		// the scan's session log goes under the data directory
		dataDirectory = Controller.class.getDeclaredField("dataDirectory");
		dataDirectory.setAccessible(true);
		previousDataDirectory = dataDirectory.get(null);
		dataDirectory.set(null, temp.newFolder("data").getAbsolutePath());

		File home = temp.newFolder("home");
		previousHome = System.getProperty("user.home");
		// The scan finds the user's browser caches through user.home, so pointing it at the
		// temporary folder limits the scan to the fake cache.
		System.setProperty("user.home", home.getPath());
		// The path follows Firefox's cache layout on Linux, .cache/mozilla/firefox, then a profile
		// folder, then cache2/entries.
		entries = new File(home, ".cache/mozilla/firefox/x1y2z3.default/cache2/entries");
		// mkdirs returns false when the folders exist already or cannot be made, so the assert
		// catches a stale or unwritable home.
		assertTrue(entries.mkdirs());

		// two cached files as they are, and one in Firefox's layout: bytes, metadata with the key
		images.put("9A1B2C3D4E5F60718293A4B5C6D7E8F901234567", AgentControllerTest.image("jpeg", Color.RED));
		images.put("0F1E2D3C4B5A69788796A5B4C3D2E1F012345678", AgentControllerTest.image("png", Color.CYAN));
		for (Map.Entry<String, byte[]> image : images.entrySet()) {
			Files.write(new File(entries, image.getKey()).toPath(), image.getValue());
		}
		// The third image is wrapped in an entry with metadata so its cache record can carry the
		// key URL. The map still holds only the raw image bytes, which are what the hash and
		// length checks compare.
		byte[] cat = AgentControllerTest.image("jpeg", Color.GREEN);
		images.put("C0FFEE0123456789ABCDEF0123456789ABCDEF01", cat);
		Files.write(new File(entries, "C0FFEE0123456789ABCDEF0123456789ABCDEF01").toPath(),
				firefoxEntry(cat, "a,:http://127.0.0.1/pics/cat.jpg"));
		// An HTML page is read but is no image, so it counts among the four files read and yet
		// gives no result.
		Files.write(new File(entries, "1111111111111111111111111111111111111111").toPath(),
				"<html>a cached page</html>".getBytes(StandardCharsets.US_ASCII));
	}

	@After
	public void restore() throws Exception {
		System.setProperty("user.home", previousHome);
		dataDirectory.set(null, previousDataDirectory);
		EventBus bus = EventBus.getInstance();
		bus.unsubscribe(QueryReturnedEvent.EVENT_NAME, recorder);
		bus.unsubscribe(ScanSubscriptionStoppedEvent.EVENT_NAME, recorder);
		if (agent != null) {
			bus.unsubscribe(ProgressEvent.EVENT_NAME, agent);
			bus.unsubscribe(MultipleScanEvent.EVENT_NAME, agent);
			bus.unsubscribe(ScanPauseRequest.EVENT_NAME, agent);
			bus.unsubscribe(AgentController.STOP_TOPIC, agent);
			// The agent is removed from five topics here, QueryReturnedEvent among them, one more
			// than in AgentControllerTest.
			bus.unsubscribe(QueryReturnedEvent.EVENT_NAME, agent);
		}
	}

	@Test
	public void aBrowserCacheScanFindsExactlyTheCachedImagesWithTheirRecords() throws Exception {
		// The configuration shipped with the program, read from a path relative to the working
		// directory, so the test must run from the project root.
		Config config = ConfigLoader.loadConfig("sr_data/config/localconfig.xml");
		assertNotNull(ConfigLoader.getLastError(), config);
		// A gate made with true and then disabled, as the Controller starts it, so no result waits
		// for a lookup.
		AppContext scanGate = new AppContext(true);
		scanGate.setEnabled(false);
		agent = new AgentController(config.getAgentConfig());
		agent.configure(false, scanGate);
		agent.start(false, scanGate);
		// Subscribed after start and before the request, so every answer and the end event are
		// seen.
		EventBus.getInstance().subscribe(QueryReturnedEvent.EVENT_NAME, recorder);
		EventBus.getInstance().subscribe(ScanSubscriptionStoppedEvent.EVENT_NAME, recorder);

		// the toolbar's startBrowserSearch: a scan request for the empty path
		EventBus.getInstance().post(new ProgressEvent("", 0, true));
		assertTrue("the scan ends", ended.await(30, TimeUnit.SECONDS));
		// An empty-path scan names no folder, so the end message is null rather than a path.
		assertNull("no folder for the scan box", end.getMessage());
		// Four entries were written: three images and the HTML page.
		assertEquals("every cached file is read", 4, agent.getFilesRead());
		// Answers may still arrive after the end event, so they are awaited separately.
		Map<String, CachedFileEntry> found = awaitResults(images.size());

		assertEquals(images.keySet(), found.keySet());
		for (Map.Entry<String, byte[]> image : images.entrySet()) {
			CachedFileEntry entry = found.get(image.getKey());
			assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(image.getValue()),
					entry.getSignatureMatch().getSignature().getSha1());
			CacheRecord record = entry.getCacheRecord();
			assertTrue(record instanceof FirefoxCacheRecord);
			// Every record's file path is the entries folder, not the single entry file.
			assertEquals(entries.getPath(), record.getFilePath());
			assertEquals(image.getValue().length, record.getContentLength());
			assertEquals(image.getValue().length, entry.getFilesize());
			assertTrue(entry.getThumbnail() != null && entry.getThumbnail().length > 0);
		}
		CachedFileEntry cat = found.get("C0FFEE0123456789ABCDEF0123456789ABCDEF01");
		// Only the Firefox-format entry carries a key. The record's key is the URL without the
		// "a,:" prefix that was written, and the default file name cat.jpg comes from that URL.
		assertEquals("http://127.0.0.1/pics/cat.jpg", cat.getCacheRecord().getKey());
		assertEquals("cat.jpg", cat.getDefaultFilename());
		assertEquals("image/jpeg", cat.getMimeType());
	}

	/**
	 * Waits for the lookup answers (posted by the results handler's own threads, possibly after the
	 * scan's end), then a moment more, so an answer too many would be seen.
	 */
	private Map<String, CachedFileEntry> awaitResults(int count) throws Exception {
		// Twenty seconds in all. Each wait wakes after at most 200 ms to recheck the count and the
		// deadline, which also covers a notify that came before the wait.
		long deadline = System.currentTimeMillis() + 20000;
		synchronized (results) {
			while (results.size() < count && System.currentTimeMillis() < deadline) {
				results.wait(200);
			}
		}
		// The extra 300 ms lets a surplus answer arrive before the count is asserted exactly.
		Thread.sleep(300);
		Map<String, CachedFileEntry> found = new HashMap<String, CachedFileEntry>();
		synchronized (results) {
			assertEquals(count, results.size());
			for (ScanResult result : results) {
				// Every result must be a CachedFileEntry; it is keyed by its file name, which the
				// key check expects to be the entry's hex name.
				assertTrue(result.getFilename() + " is a cache entry", result instanceof CachedFileEntry);
				found.put(result.getFilename(), (CachedFileEntry) result);
			}
		}
		return found;
	}

	/**
	 * A Firefox cache2 entry: the cached bytes, then the metadata (checksum, chunk hashes, header
	 * of version 3, key), then the offset of the metadata.
	 */
	private static byte[] firefoxEntry(byte[] data, String key) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(data);
		out.writeInt(0); // checksum
		out.writeShort(0); // the hash of the one chunk
		// The eight ints form the version 3 header. The seventh is the key length, which must
		// match the key bytes written next.
		int[] header = { 3, 1, 1700000000, 1700000000, 100, 0, key.length(), 0 };
		for (int field : header) {
			out.writeInt(field);
		}
		out.write(key.getBytes(StandardCharsets.US_ASCII));
		// A zero byte ends the key; the response-head element follows as a name and a value, each
		// ending in a zero byte.
		out.write(0);
		out.write("response-head\0HTTP/1.1 200 OK\r\n\0".getBytes(StandardCharsets.US_ASCII));
		// The last four bytes give where the metadata starts, which equals the length of the
		// cached data, so a reader can split content from metadata.
		out.writeInt(data.length);
		out.flush();
		return bytes.toByteArray();
	}
}
