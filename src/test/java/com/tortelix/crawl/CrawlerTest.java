/*
 * Runs the Crawler against two HttpServers on loopback, each logging one line per request. The
 * first is a site with linked pages, a robots.txt, a login form and a page that answers only after
 * 10 seconds; the second is an empty other host. A static image listener gathers the host and path
 * of every image the crawler reports. Each test builds a CrawlConfig with config and runs it
 * through run, which waits for the FINISHED CrawlStatusEvent on the shared EventBus; it then
 * compares the gathered image set or the end message.
 */
package com.tortelix.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tortelix.common.MimeType;
import com.tortelix.common.MimeTypes;
import com.tortelix.crawl.events.CrawlStatusEvent;
import com.tortelix.crawler.events.LinkLocatedEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.protocol.responses.CrawlSeed;
import com.tortelix.viewer.crawler.CrawlerPanel2;
import com.tortelix.viewer.events.CrawlStartedEvent;
import com.tortelix.viewer.events.LookupSeedEvent;

/**
 * Crawls a small site served on the loopback interface only: 127.0.0.1 is the site, 127.0.0.2
 * stands for another host.
 */
public class CrawlerTest {

    private static final String AGENT = "TestCrawler/1.0";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer site;
    private HttpServer otherHost;
    /**
     * One thread pool per server, shut down after each test so that a handler still sleeping on
     * the slow page does not outlive it.
     */
    private final List<ExecutorService> executors = new CopyOnWriteArrayList<ExecutorService>();
    /**
     * One entry per request, holding the server address, the path and the User-Agent header joined
     * by spaces; it keeps growing across all crawls in a test.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Filled by the image listener, possibly off the test thread, so it is synchronized; it is
     * sorted so it compares directly with the expected TreeSets.
     */
    private final Set<String> images = Collections.synchronizedSet(new TreeSet<String>());

    @Before
    public void startServers() throws IOException {
        otherHost = serve("127.0.0.2", new HashMap<String, String>());
        String other = "http://127.0.0.2:" + otherHost.getAddress().getPort();
        Map<String, String> pages = new HashMap<String, String>();
        pages.put("/robots.txt", "User-agent: *\nDisallow: /private/\n");
        // The index holds one reachable jpg, one jpg under the disallowed folder, a gif and an
        // image inside an HTML comment. It also has a link with a fragment, a disallowed link, a
        // page and an image on the other host, and a mailto link. At depth 1 only a.jpg should
        // count.
        pages.put("/index.html", "<html><body><img src=\"/img/a.jpg\"><img src='/private/p.jpg'>"
                + "<img src=\"/img/icon.gif\"><!-- <img src=\"/img/hidden.jpg\"> -->"
                + "<a href=\"page2.html#top\">2</a> <a href=/private/secret.html>secret</a>"
                + "<a href=\"" + other + "/other.html\">other</a><img src=\"" + other + "/img/e.png\">"
                + "<a href=\"mailto:someone@example.invalid\">mail</a></body></html>");
        // page2 links back to index, so a crawler that revisited it would see a.jpg again; its
        // relative image resolves to /img/b.png.
        pages.put("/page2.html", "<p><img src='img/b.png'><a href=\"page3.html\">3</a><a href=\"index.html\">up</a>");
        pages.put("/page3.html", "<img src=\"img/c.jpg\">");
        pages.put("/private/secret.html", "<img src=\"/private/d.jpg\">");
        pages.put("/login.html", "<form action=\"/login\" method=\"post\"><input type=\"hidden\" name=\"token\""
                + " value=\"t1\"><input name=\"username\"><input type=\"password\" name=\"password\">"
                + "<input type=\"submit\" name=\"go\" value=\"Log in\"></form>");
        // Listed so its path is known, but the handler below holds the response 10 seconds before
        // sending this empty body.
        pages.put("/slow.html", "");
        site = serve("127.0.0.1", pages);
        Crawler.setImageListener(new CrawlImageListener() {
            public void imageFound(File file, URL imageUrl, URL pageUrl, String mimeType) {
                assertTrue(file.isFile());
                images.add(imageUrl.getHost() + imageUrl.getPath());
            }

            public void crawlStarted() {
            }
        });
    }

    @After
    public void stopServers() {
        Crawler.setImageListener(null);
        site.stop(0);
        otherHost.stop(0);
        for (ExecutorService executor : executors) {
            executor.shutdownNow();
        }
    }

    @Test
    public void findsExactlyTheImagesWithinTheDepth() throws Exception {
        // Each extra level adds one page: depth 1 is index alone, depth 2 reaches page2 through
        // the link with a fragment, and depth 3 reaches page3. The gif, the commented image, the
        // disallowed image and the other host's image never appear.
        assertEquals(set("127.0.0.1/img/a.jpg"), crawl(config("/index.html", 1)));
        assertEquals(set("127.0.0.1/img/a.jpg", "127.0.0.1/img/b.png"), crawl(config("/index.html", 2)));
        assertEquals(set("127.0.0.1/img/a.jpg", "127.0.0.1/img/b.png", "127.0.0.1/img/c.jpg"),
                crawl(config("/index.html", 3)));
        // requests holds every fetch of all three crawls: none under the disallowed folder, none
        // to the second host, and all with the configured agent.
        for (String request : requests) {
            assertFalse(request, request.contains("/private/"));
            assertFalse(request, request.startsWith("127.0.0.2"));
            assertTrue(request, request.endsWith(AGENT));
        }
    }

    @Test
    public void ignoresRobotsTxtOnlyWhenAskedAndTakesOtherHostsImagesOnlyWhenAsked() throws Exception {
        CrawlConfig config = config("/index.html", 2);
        config.setIgnoreRobots(true);
        config.setExternalImages(true);
        String other = "127.0.0.2/img/e.png";
        // With both switches on, depth 2 now reaches the formerly disallowed page too, adding
        // d.jpg beside p.jpg and the other host's e.png.
        assertEquals(set("127.0.0.1/img/a.jpg", "127.0.0.1/private/p.jpg", other, "127.0.0.1/img/b.png",
                "127.0.0.1/private/d.jpg"), crawl(config));
        // Taking external images does not mean following external pages, so the other host's page
        // is still never requested.
        for (String request : requests) {
            assertFalse(request, request.startsWith("127.0.0.2 /other.html"));
        }
    }

    @Test
    public void theLinksPaneLooksUpTheOtherHostAPageLinksTo() throws Exception {
        final Set<String> lookedUp = Collections.synchronizedSet(new TreeSet<String>());
        EventListener lookups = new EventListener() {
            public void processEvent(AppEvent event) {
                lookedUp.add(((LookupSeedEvent) event).getParameters().getDomain());
            }
        };
        final CrawlerPanel2[] links = new CrawlerPanel2[1];
        SwingUtilities.invokeAndWait(() -> links[0] = new CrawlerPanel2());
        EventBus.getInstance().subscribe(LookupSeedEvent.EVENT_NAME, lookups);
        try {
            CrawlSeed seed = new CrawlSeed();
            // The seed is the site's own host and port, so the other host, with its port, is the
            // domain that must come back in a lookup.
            seed.setDomain("127.0.0.1:" + site.getAddress().getPort());
            EventBus.getInstance().post(new CrawlStartedEvent(seed));
            crawl(config("/index.html", 1));
            String other = "127.0.0.2:" + otherHost.getAddress().getPort();
            // Lookups can arrive after the crawl ends, so this polls up to 100 times 50 ms, 5
            // seconds.
            for (int i = 0; i < 100 && !lookedUp.contains(other); i++) {
                Thread.sleep(50);
            }
            assertTrue(lookedUp.toString(), lookedUp.contains(other));
        } finally {
            EventBus.getInstance().unsubscribe(LookupSeedEvent.EVENT_NAME, lookups);
            // The panel would otherwise stay on the shared bus and react to link events from later
            // tests.
            EventBus.getInstance().unsubscribe(LinkLocatedEvent.EVENT_NAME, links[0]);
        }
    }

    @Test
    public void logsInWithTheFormBeforeCrawling() throws Exception {
        CrawlConfig config = config("/members.html", 1);
        // The fields are keyed by the login page's name. The crawler has to fetch that form, send
        // these fields with its hidden and submit fields, and keep the cookie from the redirect
        // before asking for the start page.
        config.addLoginField("login.html", "username", "bob");
        config.addLoginField("login.html", "password", "s3cret");
        assertEquals(set("127.0.0.1/img/members.jpg"), crawl(config));
    }

    @Test
    public void anAddressThatDoesNotAnswerEndsTheCrawl() throws Exception {
        // Binding to port 0 and closing again gives a port that is known but has no listener, so
        // the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        CrawlStatusEvent end = run(new CrawlConfig(new URL("http://127.0.0.1:" + port + "/")), 0);
        assertTrue(end.getMessage(), end.getMessage().contains("failed"));
    }

    @Test
    public void stopEndsTheCrawl() throws Exception {
        // The slow page holds its answer 10 seconds; stopping after 300 ms must end the crawl
        // within 3 seconds with a stopped message.
        CrawlStatusEvent end = run(config("/slow.html", 1), 300);
        assertTrue(end.getMessage(), end.getMessage().contains("stopped"));
    }

    private Set<String> crawl(CrawlConfig config) throws Exception {
        // Cleared on each call so successive crawls in one test each report only their own images;
        // the copy returned is not touched by later crawls.
        images.clear();
        CrawlStatusEvent end = run(config, 0);
        assertTrue(end.getMessage(), end.getMessage().contains("finished"));
        return new TreeSet<String>(images);
    }

    /** Runs a crawl (stopping it after stopAfterMillis when that is above 0) and returns its -99 status. */
    private CrawlStatusEvent run(CrawlConfig config, long stopAfterMillis) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final CrawlStatusEvent[] end = new CrawlStatusEvent[1];
        EventListener listener = new EventListener() {
            public void processEvent(AppEvent event) {
                CrawlStatusEvent status = (CrawlStatusEvent) event;
                // Only the end status releases the wait; the cast holds because the listener is
                // subscribed to the CrawlStatusEvent topic alone.
                if (status.getStatus() == CrawlStatusEvent.FINISHED) {
                    end[0] = status;
                    done.countDown();
                }
            }
        };
        EventBus.getInstance().subscribe(CrawlStatusEvent.EVENT_NAME, listener);
        try {
            Crawler crawler = new Crawler();
            crawler.setConfig(config);
            // jpeg and png are added with true and gif with false, and no gif image is ever
            // reported, so the gif type is not collected.
            crawler.setMimeTypes(jpegAndPng());
            crawler.setDownloadDirectory(folder.getRoot());
            crawler.start();
            if (stopAfterMillis > 0) {
                Thread.sleep(stopAfterMillis);
                crawler.stop();
                assertTrue("no end within 3 s of the stop", done.await(3, TimeUnit.SECONDS));
            } else {
                assertTrue("no end within 20 s", done.await(20, TimeUnit.SECONDS));
            }
        } finally {
            EventBus.getInstance().unsubscribe(CrawlStatusEvent.EVENT_NAME, listener);
        }
        assertNotNull(end[0]);
        return end[0];
    }

    private CrawlConfig config(String path, int depth) throws Exception {
        CrawlConfig config = new CrawlConfig(new URL("http://127.0.0.1:" + site.getAddress().getPort() + path));
        config.setDepth(depth);
        config.setAllowWholeHost(true);
        config.setAllowWholeDomain(true);
        config.setUserAgent(AGENT);
        config.setCrawlTrap(200);
        config.setTimeout(10);
        return config;
    }

    private static MimeTypes jpegAndPng() {
        MimeTypes types = new MimeTypes();
        MimeType jpeg = new MimeType("image/jpeg", true, 1);
        jpeg.addFileExtension("jpg");
        jpeg.addFileExtension("jpeg");
        MimeType png = new MimeType("image/png", true, 2);
        png.addFileExtension("png");
        types.addMimeType(jpeg);
        types.addMimeType(png);
        types.addMimeType(new MimeType("image/gif", false, 3));
        return types;
    }

    private static Set<String> set(String... items) {
        return new TreeSet<String>(Arrays.asList(items));
    }

    /** Serves pages (text/html, or text/plain for robots.txt) and any /img/ or /private/ image. */
    private HttpServer serve(final String address, final Map<String, String> pages) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        executors.add(executor);
        server.setExecutor(executor);
        server.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(address + " " + path + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String type = "text/html";
            String body = pages.get(path);
            int code = 200;
            // Only a POST to /login sets the session cookie, and only when all four form fields
            // arrive. The redirect to the members page is sent either way, so a failed login shows
            // the log-in text and no image.
            if (path.equals("/login") && exchange.getRequestMethod().equals("POST")) {
                String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                // Split on & into a set so field order does not matter; values are compared still
                // form-encoded, hence the plus sign in the submit value.
                Set<String> sent = new HashSet<String>(Arrays.asList(form.split("&")));
                if (sent.containsAll(Arrays.asList("token=t1", "username=bob", "password=s3cret", "go=Log+in"))) {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=ok; Path=/");
                }
                exchange.getResponseHeaders().add("Location", "/members.html");
                code = 302;
                body = "";
            } else if (path.equals("/members.html")) {
                // The Cookie header must be exactly session=ok; any other cookie sent along counts
                // as not logged in.
                body = "session=ok".equals(cookie) ? "<img src=\"img/members.jpg\">" : "<p>log in first</p>";
            } else if (path.equals("/slow.html")) {
                sleep(10000);
            } else if (body == null && (path.startsWith("/img/") || path.startsWith("/private/"))) {
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
                body = "image bytes of " + path;
            } else if (path.equals("/robots.txt")) {
                type = "text/plain";
            }
            // Everything else unlisted is 404, which covers every page on the second host since
            // its map is empty.
            if (body == null) {
                code = 404;
                body = "not found";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", type);
            // An empty body, as for the redirect and the slow page, is sent with length -1 and so
            // carries no body.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        return server;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
