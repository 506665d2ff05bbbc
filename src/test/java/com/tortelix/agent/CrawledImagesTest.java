/*
 * Serves three chained HTML pages, each with one generated image, on a free loopback port. It
 * starts an AgentController from the shipped local configuration and crawls the site to depth 2
 * into a temporary folder. A recorder keeps every QueryReturnedEvent and CrawlStatusEvent in
 * arrival order and opens a latch on the first FINISHED status; the test then reads only the
 * events that came before it. stop undoes every subscription, the agent's included, and clears the
 * static crawler image listener, since the EventBus and that listener are shared by all tests in
 * the process.
 */
package com.tortelix.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tortelix.crawl.CrawlConfig;
import com.tortelix.crawl.Crawler;
import com.tortelix.crawl.events.CrawlStatusEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.events.QueryReturnedEvent;
import com.tortelix.events.ScanPauseRequest;
import com.tortelix.events.scan.MultipleScanEvent;
import com.tortelix.events.scan.ProgressEvent;
import com.tortelix.model.AppContext;
import com.tortelix.scan.ScanResult;
import com.tortelix.viewer.Config;
import com.tortelix.viewer.ConfigLoader;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
 * Crawls a small site served on 127.0.0.1 with the agent configured from the shipped
 * configuration and started as the Controller starts it (disconnected, so the results handler
 * answers each lookup itself). Every crawled image goes through the analyzers to the results
 * handler, whose answer, the QueryReturnedEvent that puts it in the thumbnail tabs, is posted
 * before the crawl's end status.
 */
public class CrawledImagesTest {


	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Listener threads append here and the test thread reads after the latch, so every access
	 * locks the list itself.
	 */
	private final List<AppEvent> events = new ArrayList<AppEvent>();
	private final CountDownLatch ended = new CountDownLatch(1);
	private final EventListener recorder = new EventListener() {
		public void processEvent(AppEvent event) {
			synchronized (events) {
				events.add(event);
			}
			if (event instanceof CrawlStatusEvent && ((CrawlStatusEvent) event).getStatus() == CrawlStatusEvent.FINISHED) {
				ended.countDown();
			}
		}
	};
	/** Like the Controller, slow over the crawl's ProgressEvent: it lets go once the crawl has read a file. */
	private final EventListener slowController = new EventListener() {
		public void processEvent(AppEvent event) {
			// Waits at most 200 times 50 ms, 10 seconds, and stops early once the agent reports a
			// file read. The agent must already be set when this listener is subscribed, and the
			// test ensures that by subscribing only after constructing it.
			for (int wait = 0; wait < 200 && agent.getFilesRead() == 0; wait++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	};
	private HttpServer site;
	private volatile AgentController agent;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	@BeforeClass
	public static void localCache() throws Exception {
		// the signature cache is one per process: it stays where the first test put it
		if (System.getProperty("tortelix.cache.directory") == null) {
			File cache = Files.createTempDirectory("cache").toFile();
			System.setProperty("tortelix.cache.directory", cache.getPath() + File.separator);
		}
	}

	@Before
	public void serveSite() throws Exception {
		final Map<String, byte[]> pages = new HashMap<String, byte[]>();
		// index links to two and two links to three, with one image per page, so a depth of 2
		// reaches a.png and b.jpg but never fetches three.html or c.jpg.
		pages.put("/index.html", "<img src=\"a.png\"><a href=\"two.html\">two</a>".getBytes(StandardCharsets.UTF_8));
		pages.put("/two.html", "<img src=\"b.jpg\"><a href=\"three.html\">three</a>".getBytes(StandardCharsets.UTF_8));
		pages.put("/three.html", "<img src=\"c.jpg\">".getBytes(StandardCharsets.UTF_8));
		images.put("/a.png", AgentControllerTest.image("png", Color.RED));
		images.put("/b.jpg", AgentControllerTest.image("jpeg", Color.GREEN));
		images.put("/c.jpg", AgentControllerTest.image("jpeg", Color.BLUE));
		site = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		site.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = pages.containsKey(path) ? pages.get(path) : images.get(path);
			// Any path that is not a page gets an image type by its extension: .png gives
			// image/png, and everything else, unknown paths included, gives image/jpeg.
			String type = pages.containsKey(path) ? "text/html" : path.endsWith(".png") ? "image/png" : "image/jpeg";
			exchange.getResponseHeaders().add("Content-Type", type);
			// A missing body gives 404 with length -1, which sends no body at all; otherwise the
			// exact byte count is sent.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			if (body != null) {
				out.write(body);
			}
			out.close();
		});
		site.start();
		EventBus.getInstance().subscribe(QueryReturnedEvent.EVENT_NAME, recorder);
		EventBus.getInstance().subscribe(CrawlStatusEvent.EVENT_NAME, recorder);
	}

	@After
	public void stop() {
		EventBus bus = EventBus.getInstance();
		bus.unsubscribe(QueryReturnedEvent.EVENT_NAME, recorder);
		bus.unsubscribe(CrawlStatusEvent.EVENT_NAME, recorder);
		bus.unsubscribe(ProgressEvent.EVENT_NAME, slowController);
		if (agent != null) {
			// The agent's own listeners are removed from each topic, since an agent left on the
			// shared bus would keep reacting to later tests' events.
			bus.unsubscribe(ProgressEvent.EVENT_NAME, agent);
			bus.unsubscribe(MultipleScanEvent.EVENT_NAME, agent);
			bus.unsubscribe(ScanPauseRequest.EVENT_NAME, agent);
			bus.unsubscribe(AgentController.STOP_TOPIC, agent);
			bus.unsubscribe(QueryReturnedEvent.EVENT_NAME, agent);
		}
		// The crawler's image listener is static, so it is cleared here before the next test.
		Crawler.setImageListener(null);
		site.stop(0);
	}

	@Test
	public void crawledImagesReachTheResultsHandlerAndAreAnsweredBeforeTheCrawlEnds() throws Exception {
		Config config = ConfigLoader.loadConfig("sr_data/config/localconfig.xml");
		assertNotNull(ConfigLoader.getLastError(), config);
		AppContext scanGate = new AppContext(true);
		scanGate.setEnabled(false);
		agent = new AgentController(config.getAgentConfig());
		// Subscribed only after agent is assigned, because the listener calls agent.getFilesRead()
		// and would fail on null.
		EventBus.getInstance().subscribe(ProgressEvent.EVENT_NAME, slowController);
		agent.configure(false, scanGate);
		agent.start(false, scanGate);

		CrawlConfig crawl = new CrawlConfig(new URL("http://127.0.0.1:" + site.getAddress().getPort() + "/index.html"));
		crawl.setDepth(2);
		crawl.setTimeout(10);
		Crawler crawler = new Crawler();
		crawler.setConfig(crawl);
		crawler.setDownloadDirectory(temp.getRoot());
		// as the Crawler pane starts a crawl
		EventBus.getInstance().post(new ProgressEvent("Crawler", 5, false));
		crawler.start();
		assertTrue("the crawl ends", ended.await(20, TimeUnit.SECONDS));

		Map<String, ScanResult> answered = new HashMap<String, ScanResult>();
		synchronized (events) {
			for (AppEvent event : events) {
				// Only two topics are subscribed, so anything that is not a QueryReturnedEvent is
				// a CrawlStatusEvent. The loop stops at the first FINISHED status, leaving out
				// answers posted after it, and a second answer for the same filename replaces the
				// first.
				if (event instanceof QueryReturnedEvent) {
					ScanResult result = ((QueryReturnedEvent) event).getResult();
					answered.put(result.getFilename(), result);
				} else if (((CrawlStatusEvent) event).getStatus() == CrawlStatusEvent.FINISHED) {
					break;
				}
			}
		}
		// the images of the first two levels, as the crawler saved them, each with its hash
		assertEquals(2, answered.size());
		// Saved names carry a five-digit sequence prefix in crawl order, so a.png becomes
		// 00001_a.png and b.jpg becomes 00002_b.jpg.
		assertSha1(images.get("/a.png"), answered.get("00001_a.png"));
		assertSha1(images.get("/b.jpg"), answered.get("00002_b.jpg"));
		// Two files read also shows that c.jpg was never handed to the agent.
		assertEquals("the crawl's files", 2, agent.getFilesRead());
	}

	private static void assertSha1(byte[] expected, ScanResult result) throws Exception {
		// A missing answer fails here rather than on the hash. The digest is taken over the bytes
		// served, so the reported SHA-1 must match the image byte for byte, and the thumbnail must
		// be non-empty.
		assertNotNull(result);
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(expected),
				result.getSignatureMatch().getSignature().getSha1());
		assertTrue(result.getThumbnail() != null && result.getThumbnail().length > 0);
	}
}
