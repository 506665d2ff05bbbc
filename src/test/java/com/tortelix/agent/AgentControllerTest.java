/*
 * Drives the agent end to end. setUp points Controller's static dataDirectory at a temporary
 * folder and writes a tree of two real images and two text files. Each test builds an
 * AgentController from an XML configuration loaded through ConfigLoader, posts scan requests on
 * the EventBus, and waits on the finished queue for the ScanSubscriptionStoppedEvent. It then
 * checks what RecordingResultsHandler collected. tearDown restores the static field and removes
 * every bus subscription, because the bus is a singleton shared by all tests in the JVM.
 */
package com.tortelix.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortelix.analyzer.results.FileSignatureResult;
import com.tortelix.analyzer.results.FileSizeAttribute;
import com.tortelix.analyzer.results.ThumbnailResult;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.events.ScanPauseRequest;
import com.tortelix.events.scan.MultipleScanEvent;
import com.tortelix.events.scan.ProgressEvent;
import com.tortelix.events.scan.ScanSubscriptionStoppedEvent;
import com.tortelix.model.AppContext;
import com.tortelix.scan.FileRecord;
import com.tortelix.scan.ScanSession;
import com.tortelix.session.SessionManager;
import com.tortelix.signature.FileSignature;
import com.tortelix.undelete.DeletedFile;
import com.tortelix.undelete.DeletedFileFinder;
import com.tortelix.viewer.Config;
import com.tortelix.viewer.ConfigLoader;
import com.tortelix.viewer.dockingwindows.Controller;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scans a folder made by the test through the agent, configured from an agent configuration
 * file the way the Controller configures it, and started by the scan toolbar's requests on the
 * event bus.
 */
public class AgentControllerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Filled by finishListener on whichever thread delivers the event. Tests take from it with a
	 * timeout, so a scan that never ends fails the test instead of hanging it.
	 */
	private final BlockingQueue<ScanSubscriptionStoppedEvent> finished = new LinkedBlockingQueue<ScanSubscriptionStoppedEvent>();
	/**
	 * Only ScanSubscriptionStoppedEvent instances are queued; the instanceof check keeps any other
	 * event delivered to this listener out of the queue.
	 */
	private final EventListener finishListener = new EventListener() {
		public void processEvent(AppEvent event) {
			if (event instanceof ScanSubscriptionStoppedEvent) {
				finished.add((ScanSubscriptionStoppedEvent) event);
			}
		}
	};
	private AgentController agent;
	private File folder;
	private Map<String, byte[]> images;
	private Field dataDirectory;
	/**
	 * The static value from before setUp, put back in tearDown so later tests see the field as
	 * they found it.
	 */
	private Object previousDataDirectory;

	@Before
	public void setUp() throws Exception {
		// each scan keeps its session log under the data directory: point it at a temporary folder
		dataDirectory = Controller.class.getDeclaredField("dataDirectory");
		// The field is not public, so it is made accessible first; it is static, hence the null
		// target in get and set.
		dataDirectory.setAccessible(true);
		previousDataDirectory = dataDirectory.get(null);
		dataDirectory.set(null, temp.newFolder("data").getAbsolutePath());
		// The handler keeps its results at class level, so they are cleared before each test;
		// otherwise results from an earlier test would be counted.
		RecordingResultsHandler.clear();
		// Subscribed before any scan is posted, so no end event can be missed.
		EventBus.getInstance().subscribe(ScanSubscriptionStoppedEvent.EVENT_NAME, finishListener);
		folder = temp.newFolder("scan");
		images = new HashMap<String, byte[]>();
		// Real encoded images, so the locator's mime-type filter and the image analyzers accept
		// them; the map keeps their bytes for the hash checks.
		images.put("photo.jpg", image("jpeg", Color.ORANGE));
		images.put("drawing.png", image("png", Color.BLUE));
		write(new File(folder, "photo.jpg"), images.get("photo.jpg"));
		File sub = new File(folder, "sub");
		sub.mkdir();
		write(new File(sub, "drawing.png"), images.get("drawing.png"));
		// notes.txt and fake.jpg are the negatives. The expected results leave both out, so
		// fake.jpg checks that a .jpg name alone does not make a file count.
		write(new File(folder, "notes.txt"), "not an image".getBytes(StandardCharsets.US_ASCII));
		write(new File(sub, "fake.jpg"), "text named like an image".getBytes(StandardCharsets.US_ASCII));
	}

	@After
	public void tearDown() throws Exception {
		dataDirectory.set(null, previousDataDirectory);
		EventBus bus = EventBus.getInstance();
		bus.unsubscribe(ScanSubscriptionStoppedEvent.EVENT_NAME, finishListener);
		// The agent subscribes itself to these four topics when started. Left subscribed, it would
		// also react to the scan requests of the next test.
		if (agent != null) {
			bus.unsubscribe(ProgressEvent.EVENT_NAME, agent);
			bus.unsubscribe(MultipleScanEvent.EVENT_NAME, agent);
			bus.unsubscribe(ScanPauseRequest.EVENT_NAME, agent);
			bus.unsubscribe(AgentController.STOP_TOPIC, agent);
		}
	}

	@Test
	public void aFolderScanFindsExactlyItsImagesWithTheirHashes() throws Exception {
		agent = startAgent(new AgentController(loadAgentConfig()));

		// A ProgressEvent naming the folder starts a scan of that folder.
		EventBus.getInstance().post(new ProgressEvent(folder.getAbsolutePath(), 0, true));
		ScanSubscriptionStoppedEvent end = finished.poll(60, TimeUnit.SECONDS);

		assertNotNull("the scan ends", end);
		assertFalse(end.isStopRequested());
		// The end event's message is the scanned path.
		assertEquals(folder.getAbsolutePath(), end.getMessage());
		assertFoundExactly(images, RecordingResultsHandler.getResults());
		for (FileSignatureResult result : RecordingResultsHandler.getResults()) {
			FileSizeAttribute attributes = (FileSizeAttribute) result.getAttribute(FileSizeAttribute.getKey());
			assertEquals(images.get(result.getFilename()).length, attributes.getSize());
			ThumbnailResult thumbnail = result.findAttribute(ThumbnailResult.class);
			// The source images are 64 by 48, and the thumbnail is expected at exactly that size
			// with non-empty data.
			assertEquals(64, thumbnail.getWidth());
			assertEquals(48, thumbnail.getHeight());
			assertTrue(thumbnail.getThumbnailData().length > 0);
		}
	}

	@Test
	public void aScanKeepsItsSessionLogWhichManageLogsListsAndDeletes() throws Exception {
		agent = startAgent(new AgentController(loadAgentConfig()));
		// Taken before the scan so the session timestamp can be checked to fall after it.
		long before = System.currentTimeMillis();

		EventBus.getInstance().post(new ProgressEvent(folder.getAbsolutePath(), 0, true));
		assertNotNull("the scan ends", finished.poll(60, TimeUnit.SECONDS));

		// SessionManager reads the sessions under the data directory set in setUp, so only this
		// test's scan is there.
		List<ScanSession> sessions = SessionManager.getSessions();
		assertEquals(1, sessions.size());
		ScanSession session = sessions.get(0);
		assertEquals(folder.getAbsolutePath(), session.getName());
		assertEquals(2, session.getSize()); // the two images; the text files are not located
		assertTrue(session.getTimestamp() >= before);
		assertTrue(session.getTiming().getStopTime() >= session.getTiming().getStartTime());
		// Loaded before getFiles so the per-file records are available. Each recorded name is a
		// full path, and each must carry a positive modification date.
		session.load();
		TreeSet<String> names = new TreeSet<String>();
		for (FileRecord file : session.getFiles()) {
			names.add(file.getFileName());
			assertTrue(file.getModifiedDate() > 0);
		}
		assertEquals(new TreeSet<String>(Arrays.asList(new File(folder, "photo.jpg").getAbsolutePath(),
				new File(new File(folder, "sub"), "drawing.png").getAbsolutePath())), names);

		// Deleting by id must leave no session behind.
		SessionManager.delete(session.getId());
		assertTrue(SessionManager.getSessions().isEmpty());
	}

	@Test
	public void deletedFilesAreAskedForOnlyWhenIncludedAndJoinTheScanResults() throws Exception {
		// A pink PNG whose bytes differ from both folder images, so its hashes identify it among
		// the results.
		final byte[] recovered = image("png", Color.PINK);
		// Synchronized because the finder may be called from a scan thread while the test thread
		// reads the list.
		final List<File> asked = Collections.synchronizedList(new ArrayList<File>());
		final DeletedFileFinder finder = new DeletedFileFinder() {
			public List<DeletedFile> findDeletedFiles(File root) {
				asked.add(root);
				// Each call returns one image and one text file. Only the image is expected among
				// the results, so recovered content passes through the same filtering as files on
				// disk.
				return Arrays.asList(
						new DeletedFile(root.getPath(), "lost.png", null, 1, recovered.length, 0L, 0L, recovered),
						new DeletedFile(root.getPath(), "lost.txt", null, 1, 4, 0L, 0L, "text".getBytes()));
			}

			public List<DeletedFile> findDeletedFilesByCondition(File root, int condition, boolean includeContent) {
				return findDeletedFiles(root);
			}

			public void setInterestedFileSignatures(List<FileSignature> signatures) {
			}
		};
		// An anonymous subclass swaps in the fake finder through the protected
		// getDeletedFileFinder hook.
		agent = startAgent(new AgentController(loadAgentConfig()) {
			protected DeletedFileFinder getDeletedFileFinder() {
				return finder;
			}
		});
		List<String> roots = Collections.singletonList(folder.getAbsolutePath());

		EventBus.getInstance().post(new MultipleScanEvent(roots, 0, false));
		assertNotNull(finished.poll(60, TimeUnit.SECONDS));
		// With the last flag false, the finder must not be called at all; the empty list proves
		// it.
		assertTrue("no deleted-files search without the request", asked.isEmpty());
		assertFoundExactly(images, RecordingResultsHandler.getResults());

		RecordingResultsHandler.clear();
		EventBus.getInstance().post(new MultipleScanEvent(roots, 0, true));
		assertNotNull(finished.poll(60, TimeUnit.SECONDS));
		// With the flag true, the finder is asked exactly once, for the root as an absolute File.
		assertEquals(Collections.singletonList(folder.getAbsoluteFile()), asked);
		Map<String, byte[]> expected = new HashMap<String, byte[]>(images);
		expected.put("lost.png", recovered);
		assertFoundExactly(expected, RecordingResultsHandler.getResults());
	}

	@Test
	public void aScanHeldByTheGateGoesOnWhenReleasedAndEndsWhenStopped() throws Exception {
		AppContext gate = new AppContext(true);
		agent = new AgentController(loadAgentConfig());
		agent.configure(false, gate);
		agent.start(false, gate);
		gate.setEnabled(true); // stop on match: each image waits for its lookup

		EventBus.getInstance().post(new ProgressEvent(folder.getAbsolutePath(), 0, true));
		// One second with no end event shows the scan is held; only one result has reached the
		// handler while it waits.
		assertNull("held until the lookups come back", finished.poll(1, TimeUnit.SECONDS));
		assertEquals("one result at a time is held", 1, RecordingResultsHandler.getResults().size());
		// One release per image: each lets one held result go on, after which the scan ends
		// normally without a stop request.
		gate.release();
		gate.release();
		ScanSubscriptionStoppedEvent end = finished.poll(30, TimeUnit.SECONDS);
		assertNotNull(end);
		assertFalse(end.isStopRequested());

		// A second scan with the gate still enabled is held again. Posting STOP_TOPIC ends it, and
		// the end event then reports that a stop was requested.
		EventBus.getInstance().post(new ProgressEvent(folder.getAbsolutePath(), 0, true));
		assertNull(finished.poll(1, TimeUnit.SECONDS));
		// An empty anonymous AppEvent subclass is enough to carry the topic name.
		EventBus.getInstance().post(new AppEvent(AgentController.STOP_TOPIC) {
		});
		end = finished.poll(30, TimeUnit.SECONDS);
		assertNotNull(end);
		assertTrue(end.isStopRequested());
	}

	/**
	 * Configure, then start, both with the same gate object, in the order the Controller uses.
	 */
	private AgentController startAgent(AgentController controller) {
		// as the Controller does: the gate starts disabled, the agent runs disconnected
		AppContext scanGate = new AppContext(true);
		scanGate.setEnabled(false);
		controller.configure(false, scanGate);
		controller.start(false, scanGate);
		return controller;
	}

	/**
	 * Compares results by file name. The key sets must match and the result count must equal the
	 * expected count, so a duplicate result for one name fails even though the map would hide it.
	 * Each result's MD5 and SHA-1 must equal digests of the expected bytes.
	 */
	private static void assertFoundExactly(Map<String, byte[]> expected, List<FileSignatureResult> results)
			throws Exception {
		Map<String, FileSignatureResult> byName = new HashMap<String, FileSignatureResult>();
		for (FileSignatureResult result : results) {
			byName.put(result.getFilename(), result);
		}
		assertEquals(expected.keySet(), byName.keySet());
		assertEquals(expected.size(), results.size());
		for (Map.Entry<String, byte[]> entry : expected.entrySet()) {
			FileSignatureResult result = byName.get(entry.getKey());
			assertArrayEquals(MessageDigest.getInstance("MD5").digest(entry.getValue()), result.getMd5());
			assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(entry.getValue()), result.getSha1());
		}
	}

	/**
	 * An agent configuration as the program's configuration file holds it, loaded by ConfigLoader;
	 * the analyzers' results go to RecordingResultsHandler.
	 */
	private com.tortelix.agent.config.AgentConfig loadAgentConfig() throws Exception {
		// Three analyzers under the Global key supply raw data and both hashes. The thumbnail
		// analyzer is listed under both JPeg and Image so JPEG and PNG files each get a thumbnail.
		// The Locator filter passes only JPEG, PNG and GIF mime types, and analyzer results go to
		// RecordingResultsHandler with a pool of three threads.
		String xml = "<General-Configuration><Agent-Configuration>"
				+ "<Analyzers><thread-pool-size>3</thread-pool-size>"
				+ "<FileClassifier><classname>com.tortelix.fileclassifier.DefaultFileClassifier</classname></FileClassifier>"
				+ "<ResultsHandler><classname>" + RecordingResultsHandler.class.getName() + "</classname>"
				+ "<post-topics><topic>ImageSignatureEvent</topic></post-topics></ResultsHandler>"
				+ analyzer("RawFileAnalyzer", "Global") + analyzer("MD5FileAnalyzer", "Global")
				+ analyzer("SHA1FileAnalyzer", "Global") + analyzer("JPegFileAnalyzer", "JPeg")
				+ analyzer("ThumbnailGeneratorAnalyzer", "JPeg") + analyzer("ThumbnailGeneratorAnalyzer", "Image")
				+ "<Analyzer><classname>com.tortelix.analyzer.SkinToneAnalyzer</classname><key>Image</key>"
				+ "<parameters><param><key>thresholds</key><value>20</value></param></parameters></Analyzer>"
				+ "</Analyzers>"
				+ "<Locator><ResultsHandler><classname>com.tortelix.analyzer.results.handler.FileLocatorResultsHandler</classname>"
				+ "<post-topics><topic>FileLocatorAnalysisResult</topic></post-topics></ResultsHandler>"
				+ "<filter><classname>com.tortelix.filelocator.MimetypeFilter</classname><mimetypes>"
				+ "<mimetype>image/jpeg</mimetype><mimetype>image/png</mimetype><mimetype>image/gif</mimetype>"
				+ "</mimetypes></filter></Locator>"
				+ "</Agent-Configuration></General-Configuration>";
		// Written to a real file because ConfigLoader loads from a path.
		File configFile = temp.newFile("localconfig.xml");
		write(configFile, xml.getBytes(StandardCharsets.UTF_8));
		Config config = ConfigLoader.loadConfig(configFile.getPath());
		assertNotNull(config);
		return config.getAgentConfig();
	}

	/**
	 * Builds one Analyzer element naming a class in com.tortelix.analyzer and the key it is
	 * registered under.
	 */
	private static String analyzer(String name, String key) {
		return "<Analyzer><classname>com.tortelix.analyzer." + name + "</classname><key>" + key + "</key></Analyzer>";
	}

	/**
	 * Package-visible so BrowserCacheScanTest reuses it. The white circle makes the picture more
	 * than one flat colour, and each colour and format gives different bytes, hence different
	 * hashes.
	 */
	static byte[] image(String format, Color color) throws Exception {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 48);
		g.setColor(Color.WHITE);
		g.fillOval(10, 10, 20, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer exists for the format, which would otherwise
		// leave an empty array unnoticed.
		assertTrue(ImageIO.write(image, format, out));
		return out.toByteArray();
	}

	private static void write(File file, byte[] data) throws Exception {
		Files.write(file.toPath(), data);
	}
}
