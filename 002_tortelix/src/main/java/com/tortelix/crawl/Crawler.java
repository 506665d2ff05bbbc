/*
 * A Crawler is set up by its setters, and then start() runs crawlAndReport on a daemon thread,
 * which wraps crawl() so that the final summary is always posted. crawl() fixes the scope from the
 * seed, sends any login forms, and then drains a breadth-first queue of Pending pages through
 * readPage. readPage checks robots.txt and the per-host limit, fetches the page, follows
 * redirects, queues in-scope links one level deeper, and passes image links to fetchImage, which
 * in turn calls collect and save. The per-crawl maps, sets and counters are used only by the crawl
 * thread and are never reset, which is why a Crawler runs once. stopRequested and fetcher are
 * volatile because stop() uses them from another thread.
 */
package com.tortelix.crawl;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import com.tortelix.common.MimeTypes;
import com.tortelix.crawl.CrawlConfig.LoginField;
import com.tortelix.crawl.events.CrawlStatusEvent;
import com.tortelix.crawl.monitor.CrawlMonitor;
import com.tortelix.crawler.events.LinkLocatedEvent;
import com.tortelix.eventbus.EventBus;

import web.page.links.LocatedLink;

/**
 * Crawls a web site for images, as the Crawler pane configures it. From the seed address it
 * reads the pages level by level up to the configured depth, following the links that stay on
 * the crawl's hosts (the seed's folder, its host, or its whole domain) and, unless told to ignore
 * it, what each host's robots.txt allows. It downloads the images of the allowed MIME types that
 * the pages show or link (from other hosts too when external images are on), hands each one to
 * the registered CrawlImageListener and posts its progress on the bus: CrawlStatusEvent lines,
 * LinkLocatedEvent per page, and a last CrawlStatusEvent with status -99 when the crawl ends,
 * however it ends. A login form is filled in and sent first when the configuration has fields
 * for one. A Crawler runs once, on a thread of its own; stop() ends it at the next request.
 */
public class Crawler {

    private static final Logger logger = Logger.getLogger(Crawler.class);

    /**
     * These byte limits go to every fetch, and a longer body comes back marked truncated: a page
     * is then parsed only in part, and an image is dropped.
     */
    private static final long MAX_PAGE_BYTES = 4L * 1024 * 1024;

    private static final long MAX_IMAGE_BYTES = 32L * 1024 * 1024;

    private static final long MAX_ROBOTS_BYTES = 512L * 1024;

    /**
     * This is the number of redirect hops followed per chain. Pages count hops in
     * Pending.redirects, while images, robots.txt and login steps count them in a local loop.
     */
    private static final int MAX_REDIRECTS = 5;

    /**
     * Used when the configured timeout is 0 or less; the fetcher gets it in milliseconds, so 5
     * becomes 5000.
     */
    private static final int DEFAULT_TIMEOUT = 5;

    /** Bodies of pages only (login steps). */
    private static final HttpFetcher.BodyFilter PAGES = new HttpFetcher.BodyFilter() {
        public boolean wants(String contentType) {
            return isPageType(contentType);
        }
    };
    /** Any body (robots.txt). */
    private static final HttpFetcher.BodyFilter ANYTHING = new HttpFetcher.BodyFilter() {
        public boolean wants(String contentType) {
            return true;
        }
    };
    /** No body (the answer to a login form). */
    private static final HttpFetcher.BodyFilter NOTHING = new HttpFetcher.BodyFilter() {
        public boolean wants(String contentType) {
            return false;
        }
    };

    /** The image types taken when the manager sent none. */
    private static final List<String> DEFAULT_IMAGE_TYPES = Arrays.asList("image/jpeg", "image/pjpeg",
            "image/gif", "image/png", "image/bmp", "image/x-ms-bmp");

    /**
     * Used by hasImageExtension when the manager sent no extensions; it is compared with the
     * lower-cased extension, so ".JPG" matches.
     */
    private static final List<String> DEFAULT_IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "gif", "png", "bmp");

    /**
     * Static, so one listener serves every Crawler. It is volatile so that a listener set on
     * another thread is seen by the crawl thread, and it is read once into a local before each
     * use.
     */
    private static volatile CrawlImageListener imageListener;

    private CrawlConfig config;

    private MimeTypes mimeTypes;

    private File downloadDirectory;

    private Thread thread;

    /**
     * Set by stop() on the caller's thread and checked by the crawl thread before each request and
     * inside the link loop.
     */
    private volatile boolean stopRequested;

    /**
     * Null until crawl() creates it on the crawl thread; stop() reads it to abort the request in
     * flight.
     */
    private volatile HttpFetcher fetcher;

    // the running crawl
    private URL scopeBase;
    private String scopeDomain;
    private String scopeFolder;
    private final Map<String, RobotsRules> robots = new HashMap<String, RobotsRules>();
    /**
     * Pages attempted per hostKey; this count drives the crawl-trap limit.
     */
    private final Map<String, Integer> pagesPerHost = new HashMap<String, Integer>();
    private final Set<String> trappedHosts = new HashSet<String>();
    /**
     * Holds the external form of every page ever queued, so each address is queued and read at
     * most once.
     */
    private final Set<String> queued = new HashSet<String>();
    /**
     * Holds every image address tried, marked before the download so that a failed image is not
     * tried again.
     */
    private final Set<String> imagesSeen = new HashSet<String>();
    /**
     * Created by save on the first image, so a crawl that finds no images leaves no folder behind.
     */
    private File crawlFolder;
    /**
     * Set only when the seed or its redirect chain fails; it turns the outcome into "failed".
     */
    private String seedFailure;
    private int pagesRead;
    private int imagesFound;

    /** A page waiting to be read. */
    private static final class Pending {
        /**
         * depth is the link level (1 for the seed), referrer is the page that linked here (null
         * for the seed chain), seed marks the seed and its redirects, and redirects counts the
         * hops taken so far.
         */
        final URL url;
        final int depth;
        final URL referrer;
        final boolean seed;
        final int redirects;

        Pending(URL url, int depth, URL referrer, boolean seed, int redirects) {
            this.url = url;
            this.depth = depth;
            this.referrer = referrer;
            this.seed = seed;
            this.redirects = redirects;
        }
    }

    public Crawler() {
    }

    /**
     * Sets where every crawl hands its images; null hands them nowhere (they are still
     * downloaded and counted).
     */
    public static void setImageListener(CrawlImageListener listener) {
        // Replaces the listener for all Crawler instances, including one already running, which
        // picks it up at its next image.
        imageListener = listener;
    }

    public void setConfig(CrawlConfig config) {
        // The crawl thread reads this. Values set before start() are visible there because
        // Thread.start orders them before the new thread's actions.
        this.config = config;
    }

    public CrawlConfig getConfig() {
        return config;
    }

    /**
     * The types of image to collect and the file extensions that mark a link as an image, as the
     * manager sent them; without them the common web image types are taken.
     */
    public void setMimeTypes(MimeTypes mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    /**
     * The folder under which each crawl stores its images, in a folder of its own. By default
     * CrawledImages in the data directory (system property tortelix.data.directory), or in the
     * temporary directory when that is not set.
     */
    public void setDownloadDirectory(File downloadDirectory) {
        this.downloadDirectory = downloadDirectory;
    }

    /**
     * Starts the crawl on a thread of its own and returns at once. A second call does nothing.
     */
    public synchronized void start() {
        // Checked first, so calling start() without a configuration fails even after a crawl has
        // begun.
        if (config == null) {
            throw new IllegalStateException("The crawler has no configuration.");
        }
        // The thread field doubles as the run-once guard; synchronized keeps two concurrent calls
        // from both starting a thread.
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            public void run() {
                crawlAndReport();
            }
        }, "Crawler");
        // A daemon thread does not keep the JVM alive, so quitting the program never waits for a
        // crawl.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Asks the crawl to end: the request in progress is cut and no other is made. The crawl then
     * posts its -99 status as always.
     */
    public void stop() {
        // The flag is set before the abort, so a crawl loop woken by the aborted request already
        // sees it and ends.
        stopRequested = true;
        // The volatile field is copied into a local so the null check and the abort use the same
        // fetcher.
        HttpFetcher current = fetcher;
        if (current != null) {
            current.abort();
        }
    }

    private void crawlAndReport() {
        // The listener is read once, so the same listener receives crawlStarted even if another is
        // registered meanwhile.
        CrawlImageListener listener = imageListener;
        if (listener != null) {
            listener.crawlStarted();
        }
        String outcome;
        try {
            outcome = crawl();
        } catch (RuntimeException e) {
            logger.error("The crawl of " + config.getUrl() + " failed.", e);
            outcome = "failed (" + e + ")";
        }
        post("Crawl of " + config.getUrl() + " " + outcome + ": " + pagesRead + " pages read, "
                + imagesFound + " images found.", CrawlStatusEvent.FINISHED);
    }

    private String crawl() {
        URL seed = config.getUrl();
        // A seed with another protocol, such as ftp, ends the crawl before any request is made.
        if (seed == null || !isHttp(seed)) {
            return "failed (not an http address)";
        }
        fetcher = new HttpFetcher(config.getUserAgent(), timeoutSeconds() * 1000);
        // Checked after the fetcher is published, so a stop() that came before the fetcher
        // existed, and therefore aborted nothing, still ends the crawl here.
        if (stopRequested) {
            return "stopped";
        }
        // The scope is set before login, but the login requests themselves pass no scope,
        // robots.txt or per-host check.
        setScope(seed);
        if (!config.getLoginFields().isEmpty()) {
            login(seed);
        }
        Deque<Pending> queue = new ArrayDeque<Pending>();
        // Marking the seed as queued keeps a page's link back to the seed from queueing it again.
        queued.add(seed.toExternalForm());
        queue.add(new Pending(seed, 1, null, true, 0));
        Pending next;
        // Breadth-first: new pages go to the tail and are polled from the head, so every level is
        // read before the next one.
        while (!stopRequested && (next = queue.poll()) != null) {
            readPage(next, queue);
        }
        // Precedence of outcomes: a stop wins over a seed failure, which wins over "finished".
        if (stopRequested) {
            return "stopped";
        }
        if (seedFailure != null) {
            return "failed (" + seedFailure + ")";
        }
        return "finished";
    }

    private void readPage(Pending page, Deque<Pending> queue) {
        URL url = page.url;
        // robots.txt is checked before the per-host count, so disallowed pages do not use up a
        // host's allowance.
        if (!robotsAllow(url)) {
            post("Disallowed by robots.txt: " + url, CrawlStatusEvent.LOG);
            if (page.seed) {
                seedFailure = "robots.txt disallows " + url;
            }
            return;
        }
        String host = hostKey(url);
        Integer onHost = pagesPerHost.get(host);
        int count = onHost == null ? 0 : onHost.intValue();
        // Example: with a limit of 50, the 51st page of a host and every later one are skipped;
        // the notice is posted once, because trappedHosts.add is true only the first time.
        if (config.getCrawlTrap() > 0 && count >= config.getCrawlTrap()) {
            if (trappedHosts.add(host)) {
                post("Crawl-trap limit of " + config.getCrawlTrap() + " pages reached on " + host
                        + "; its other pages are not read.", CrawlStatusEvent.NOTICE);
            }
            return;
        }
        // The page is counted before the request, so pages that fail, redirect or turn out to be
        // images also use up the allowance.
        pagesPerHost.put(host, Integer.valueOf(count + 1));

        HttpFetcher.Response response;
        try {
            // Page and image bodies are both wanted because a plain link may lead straight to an
            // image.
            response = fetcher.get(url, MAX_PAGE_BYTES, new HttpFetcher.BodyFilter() {
                public boolean wants(String contentType) {
                    return isPageType(contentType) || isAllowedImageType(contentType);
                }
            });
        } catch (IOException e) {
            // When stop() aborted the request, the resulting exception is expected and is not
            // reported.
            if (!stopRequested) {
                String reason = describe(e);
                if (page.seed) {
                    seedFailure = reason;
                    post("Cannot read " + url + ": " + reason, CrawlStatusEvent.ERROR);
                } else {
                    post("Cannot read " + url + ": " + reason, CrawlStatusEvent.LOG);
                }
            }
            return;
        }

        if (response.isRedirect()) {
            // The location is resolved against the requested address, so a relative redirect
            // target also works.
            URL target = PageParser.resolve(url, response.location.toExternalForm());
            // A redirected page keeps its depth and referrer, so redirects never use up a link
            // level; chains longer than five are dropped.
            if (target == null || page.redirects >= MAX_REDIRECTS) {
                debug("Redirect not followed: " + url);
            } else if (page.seed) {
                // the seed's final address sets the crawl's hosts
                setScope(target);
                queued.add(target.toExternalForm());
                // The target goes to the head with the seed flag kept, so it is read next, its
                // failures still count as the seed's, and its host becomes the crawl's scope; no
                // scope check applies to it.
                queue.addFirst(new Pending(target, page.depth, page.referrer, true, page.redirects + 1));
            } else if (inScope(target)) {
                if (queued.add(target.toExternalForm())) {
                    queue.add(new Pending(target, page.depth, page.referrer, false, page.redirects + 1));
                }
            } else {
                debug("Redirect outside the crawl not followed: " + url + " -> " + target);
            }
            return;
        }
        if (!response.isSuccess()) {
            if (page.seed) {
                seedFailure = "HTTP " + response.code;
                post("HTTP " + response.code + " for " + url, CrawlStatusEvent.ERROR);
            } else {
                post("HTTP " + response.code + " for " + url, CrawlStatusEvent.LOG);
            }
            return;
        }
        // The image's identity is the requested address, shared with fetchImage, so the same image
        // reached as a link and as an embedded image is taken once.
        if (isAllowedImageType(response.contentType)) {
            // a link that led to an image
            if (imagesSeen.add(url.toExternalForm())) {
                // The referrer is null only for the seed chain, so a seed that is itself an image
                // names itself as the page.
                collect(response, url, page.referrer != null ? page.referrer : url);
            }
            return;
        }
        // Other types, such as PDFs, are neither parsed nor counted as pages.
        if (!isPageType(response.contentType)) {
            debug("Not a page: " + url + " (" + response.contentType + ")");
            return;
        }
        // pagesRead counts only the pages that are parsed, not those that failed or redirected.
        pagesRead++;
        if (response.truncated) {
            post("Only the first " + MAX_PAGE_BYTES + " bytes of " + url + " were read.", CrawlStatusEvent.LOG);
        }

        // The classifier lets PageParser mark links with an allowed image extension as images.
        List<LocatedLink> links = PageParser.links(response.url, response.text(), new PageParser.Classifier() {
            public boolean isImageFile(URL link) {
                return hasImageExtension(link);
            }
        });
        // The event carries the requested address, not response.url.
        if (!links.isEmpty()) {
            EventBus.getInstance().post(new LinkLocatedEvent(url, links));
        }
        int newImages = 0;
        int newPages = 0;
        for (LocatedLink link : links) {
            if (stopRequested) {
                break;
            }
            // Image links are fetched at every level, including the deepest, since depth limits
            // pages only.
            if (link.getType() == LocatedLink.LinkType.IMAGE) {
                if (fetchImage(link.getUrl(), url)) {
                    newImages++;
                }
            } else if (link.getType() == LocatedLink.LinkType.HTTP && page.depth < maxDepth()) {
                if (!inScope(link.getUrl())) {
                    debug("Outside the crawl: " + link.getUrl());
                } else if (queued.add(link.getUrl().toExternalForm())) {
                    queue.add(new Pending(link.getUrl(), page.depth + 1, url, false, 0));
                    newPages++;
                }
            }
        }
        // This summary is posted even when the loop broke off on a stop.
        post("Read " + url + " (level " + page.depth + "): " + links.size() + " links, " + newImages
                + " new images, " + newPages + " new pages to read.", CrawlStatusEvent.LOG);
    }

    /**
     * Downloads an image that a page shows or links, when the crawl takes it.
     *
     * @return true when it was collected
     */
    private boolean fetchImage(URL image, URL page) {
        // The address is marked before the download, so an image that fails is never tried again
        // in this crawl.
        if (!imagesSeen.add(image.toExternalForm())) {
            return false;
        }
        URL current = image;
        for (int hop = 0;; hop++) {
            // Host and robots.txt are checked again on every hop, since a redirect can lead to
            // another host or path.
            if (!imageAllowed(current)) {
                debug("Image of another host not taken: " + current);
                return false;
            }
            if (!robotsAllow(current)) {
                post("Disallowed by robots.txt: " + current, CrawlStatusEvent.LOG);
                return false;
            }
            HttpFetcher.Response response;
            try {
                response = fetcher.get(current, MAX_IMAGE_BYTES, new HttpFetcher.BodyFilter() {
                    public boolean wants(String contentType) {
                        return isAllowedImageType(contentType);
                    }
                });
            } catch (IOException e) {
                if (!stopRequested) {
                    post("Cannot read " + current + ": " + describe(e), CrawlStatusEvent.LOG);
                }
                return false;
            }
            // hop runs from 0 to 4, so at most five redirects are followed; the location is used
            // as the fetcher returned it.
            if (response.isRedirect() && hop < MAX_REDIRECTS) {
                current = response.location;
                continue;
            }
            if (!response.isSuccess()) {
                post("HTTP " + response.code + " for " + current, CrawlStatusEvent.LOG);
                return false;
            }
            if (!isAllowedImageType(response.contentType)) {
                debug("Not an image of the allowed types: " + current + " (" + response.contentType + ")");
                return false;
            }
            // The original address is passed on, so save names the file after the link and not
            // after the redirect target.
            return collect(response, image, page);
        }
    }

    private boolean collect(HttpFetcher.Response response, URL image, URL page) {
        // A truncated body is an incomplete image file, so it is dropped rather than saved.
        if (response.truncated) {
            post("Image larger than " + MAX_IMAGE_BYTES + " bytes not taken: " + image, CrawlStatusEvent.LOG);
            return false;
        }
        File file;
        try {
            file = save(response, image);
        } catch (IOException e) {
            post("Cannot save " + image + ": " + e.getMessage(), CrawlStatusEvent.ERROR);
            return false;
        }
        // The count rises only after a successful save, so save's number imagesFound + 1 is this
        // image's place in the crawl.
        imagesFound++;
        post("Image " + image + " (" + response.contentType + ", " + response.body.length + " bytes)",
                CrawlStatusEvent.LOG);
        CrawlImageListener listener = imageListener;
        if (listener != null) {
            // A failing listener is only logged; the image stays counted and the crawl goes on.
            try {
                listener.imageFound(file, image, page, response.contentType);
            } catch (RuntimeException e) {
                logger.error("The image listener failed on " + image, e);
            }
        }
        return true;
    }

    private File save(HttpFetcher.Response response, URL image) throws IOException {
        if (crawlFolder == null) {
            // The millisecond stamp gives each crawl its own folder, even for crawls of the same
            // host started in the same second.
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
            // scopeBase holds the seed's final address after redirects, so the folder is named
            // after the host actually crawled.
            crawlFolder = new File(baseDirectory(), safeName(scopeBase.getHost()) + "-" + stamp);
            if (!crawlFolder.isDirectory() && !crawlFolder.mkdirs()) {
                throw new IOException("cannot create " + crawlFolder);
            }
        }
        String path = image.getPath();
        // The file name comes from the last path segment; "/img/" yields an empty name, which
        // becomes "image".
        String name = safeName(path.substring(path.lastIndexOf('/') + 1));
        if (name.length() == 0) {
            name = "image";
        }
        // A name without an extension gets one from the content type: "/photos/42" served as
        // image/jpeg becomes "42.jpg", and as image/png "42.png".
        if (name.indexOf('.') < 0) {
            String subtype = response.contentType.substring(response.contentType.indexOf('/') + 1);
            name = name + "." + (subtype.equals("jpeg") || subtype.equals("pjpeg") ? "jpg" : safeName(subtype));
        }
        // Example: the third image, cat.png, is stored as "00003_cat.png", so images with the same
        // name from different folders do not overwrite each other.
        File file = new File(crawlFolder, String.format("%05d_%s", Integer.valueOf(imagesFound + 1), name));
        Files.write(file.toPath(), response.body);
        return file;
    }

    private File baseDirectory() {
        if (downloadDirectory != null) {
            return downloadDirectory;
        }
        String dataDirectory = System.getProperty("tortelix.data.directory");
        if (dataDirectory != null) {
            return new File(dataDirectory, "CrawledImages");
        }
        // Used only when neither a download directory nor the data-directory property is set.
        return new File(System.getProperty("java.io.tmpdir"), "tortelix-CrawledImages");
    }

    private static String safeName(String name) {
        // Example: "my photo(1).JPG" becomes "my_photo_1_.JPG".
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        // Keeping the last 100 characters keeps the extension that save relies on.
        return safe.length() > 100 ? safe.substring(safe.length() - 100) : safe;
    }

    /**
     * Fills in and sends the login forms before the crawl: for each form page, the form that has
     * one of the configured fields (else the page's first form) is sent with its own values and
     * the configured ones. The cookies it sets last for the crawl.
     */
    private void login(URL seed) {
        // LinkedHashMap keeps the pages in the order their first field was added, so the forms are
        // sent in that order.
        Map<String, List<LoginField>> byPage = new LinkedHashMap<String, List<LoginField>>();
        for (LoginField field : config.getLoginFields()) {
            List<LoginField> fields = byPage.get(field.getFormPage());
            if (fields == null) {
                fields = new ArrayList<LoginField>();
                byPage.put(field.getFormPage(), fields);
            }
            fields.add(field);
        }
        for (Map.Entry<String, List<LoginField>> entry : byPage.entrySet()) {
            if (stopRequested) {
                return;
            }
            URL formPage;
            try {
                formPage = entry.getKey().length() == 0 ? seed : new URL(seed, entry.getKey());
            } catch (MalformedURLException e) {
                post("The login form page " + entry.getKey() + " is no address.", CrawlStatusEvent.ERROR);
                continue;
            }
            try {
                // The form page is read after its redirects, so page.url is where the form
                // actually lives.
                HttpFetcher.Response page = follow(fetcher.get(formPage, MAX_PAGE_BYTES, PAGES));
                PageParser.Form form = null;
                if (page.isSuccess() && page.body != null) {
                    // The first form is the fallback, and the search stops at the first form that
                    // holds any of the configured field names.
                    for (PageParser.Form candidate : PageParser.forms(page.text())) {
                        if (form == null) {
                            form = candidate;
                        }
                        if (hasAnyField(candidate, entry.getValue())) {
                            form = candidate;
                            break;
                        }
                    }
                }
                // The form's own fields, such as hidden tokens, are sent in their order, and
                // configured values overwrite fields of the same name.
                Map<String, String> values = new LinkedHashMap<String, String>();
                URL action = page.url;
                // With no form found, because the page failed or has none, the fields are posted
                // to the page's own address.
                String method = "post";
                if (form != null) {
                    values.putAll(form.fields);
                    // The action resolves against the page's final address; an action that cannot
                    // be resolved leaves the page address.
                    URL formAction = PageParser.resolve(page.url, form.action);
                    if (formAction != null) {
                        action = formAction;
                    }
                    method = form.method;
                }
                for (LoginField field : entry.getValue()) {
                    values.put(field.getName(), field.getValue());
                }
                String body = encode(values);
                HttpFetcher.Response answer;
                if (method.equals("get")) {
                    // The target is built from the action's protocol, host, port and path, with
                    // the encoded fields as its query.
                    URL target = new URL(action.getProtocol(), action.getHost(), action.getPort(),
                            action.getPath() + "?" + body);
                    // A limit of 0 and the NOTHING filter ask for no body, since only the status
                    // and the cookies matter here.
                    answer = follow(fetcher.get(target, 0, NOTHING));
                } else {
                    answer = follow(fetcher.post(action, body, 0, NOTHING));
                }
                // Answers below 400 post as notices and the others as errors; either way the crawl
                // continues.
                post("Login form of " + formPage + " sent to " + action + ": HTTP " + answer.code,
                        answer.code < 400 ? CrawlStatusEvent.NOTICE : CrawlStatusEvent.ERROR);
            } catch (IOException e) {
                if (!stopRequested) {
                    // A failed page is reported and the loop moves on to the next form page.
                    post("Login at " + formPage + " failed: " + describe(e), CrawlStatusEvent.ERROR);
                }
            }
        }
    }

    private static boolean hasAnyField(PageParser.Form form, List<LoginField> fields) {
        for (LoginField field : fields) {
            // Matching is by exact field name.
            if (form.fields.containsKey(field.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Follows the redirects of a login step by GET. */
    private HttpFetcher.Response follow(HttpFetcher.Response response) throws IOException {
        HttpFetcher.Response current = response;
        // Only redirected answers are fetched again, by GET, for up to five hops.
        for (int hop = 0; hop < MAX_REDIRECTS && current.isRedirect(); hop++) {
            current = fetcher.get(current.location, MAX_PAGE_BYTES, PAGES);
        }
        return current;
    }

    private static String encode(Map<String, String> values) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> value : values.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Example: {user = "a b", pw = null} gives "user=a+b&pw=".
                body.append(URLEncoder.encode(value.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value.getValue() == null ? "" : value.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception cannot occur in practice.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private boolean robotsAllow(URL url) {
        // When robots.txt is ignored, it is never requested at all.
        if (config.isIgnoreRobots()) {
            return true;
        }
        // The origin includes protocol and port, so http and https on one host have separate
        // rules.
        String origin = url.getProtocol().toLowerCase() + "://" + hostKey(url);
        RobotsRules rules = robots.get(origin);
        if (rules == null) {
            rules = fetchRobots(url);
            robots.put(origin, rules);
        }
        return rules.isAllowed(url);
    }

    /**
     * A host's robots.txt: none (4xx) allows everything, a server error (5xx) forbids everything,
     * and a host that cannot be reached is left for the page request to report.
     */
    private RobotsRules fetchRobots(URL url) {
        try {
            URL robotsUrl = new URL(url, "/robots.txt");
            HttpFetcher.Response response = fetcher.get(robotsUrl, MAX_ROBOTS_BYTES, ANYTHING);
            for (int hop = 0; hop < MAX_REDIRECTS && response.isRedirect(); hop++) {
                response = fetcher.get(response.location, MAX_ROBOTS_BYTES, ANYTHING);
            }
            if (response.isSuccess()) {
                // The rules are parsed for the configured User-Agent, so the groups meant for
                // other agents do not apply.
                RobotsRules rules = RobotsRules.parse(response.text(), config.getUserAgent());
                debug("robots.txt of " + hostKey(url) + ": " + rules.size() + " rules apply.");
                return rules;
            }
            if (response.code >= 500) {
                post("robots.txt of " + hostKey(url) + " answers HTTP " + response.code
                        + "; the host is not crawled.", CrawlStatusEvent.NOTICE);
                return RobotsRules.DISALLOW_ALL;
            }
            // Any other answer, such as 404, allows everything.
            return RobotsRules.ALLOW_ALL;
        } catch (IOException e) {
            // An unreachable origin is cached as allow-all, so it is not asked again, and the page
            // request reports the failure instead.
            return RobotsRules.ALLOW_ALL;
        }
    }

    private void setScope(URL base) {
        scopeBase = base;
        String host = base.getHost().toLowerCase();
        if (!isIpLiteral(host) && host.startsWith("www.") && host.indexOf('.', 4) > 0) {
            scopeDomain = host.substring(4);
        } else {
            scopeDomain = host;
        }
        String path = base.getPath();
        int slash = path.lastIndexOf('/');
        // "/gallery/index.html" gives "/gallery/", and an empty path gives "/".
        scopeFolder = slash >= 0 ? path.substring(0, slash + 1) : "/";
    }

    /** True for addresses on the crawl's hosts: the seed's host, or its domain's hosts. */
    private boolean onCrawlHosts(URL url) {
        if (!isHttp(url)) {
            return false;
        }
        if (config.isAllowWholeDomain()) {
            String host = url.getHost().toLowerCase();
            // With domain "example.com", both "example.com" and "cdn.example.com" match, but
            // "myexample.com" does not; an IP domain matches only exactly.
            return host.equals(scopeDomain) || (!isIpLiteral(scopeDomain) && host.endsWith("." + scopeDomain));
        }
        // Host and port, with the default port filled in, must equal the seed's, so an https link
        // from an http seed counts as another host.
        return hostKey(url).equals(hostKey(scopeBase));
    }

    /** True for pages the crawl reads: on its hosts, and under the seed's folder unless the whole host or domain is allowed. */
    private boolean inScope(URL url) {
        if (!onCrawlHosts(url)) {
            return false;
        }
        // The whole-domain setting also lifts the folder limit, just as the whole-host setting
        // does.
        if (config.isAllowWholeHost() || config.isAllowWholeDomain()) {
            return true;
        }
        String path = url.getPath().length() == 0 ? "/" : url.getPath();
        // With folder "/gallery/", "/gallery/2010/a.html" is in scope, while "/gallery" and
        // "/gallery2/" are not.
        return path.startsWith(scopeFolder);
    }

    private boolean imageAllowed(URL url) {
        // With external images on, any http or https host may serve images, but robots.txt still
        // applies.
        return isHttp(url) && (config.isExternalImages() || onCrawlHosts(url));
    }

    private int maxDepth() {
        // A configured depth of 0 or below reads the seed page only.
        return Math.max(1, config.getDepth());
    }

    private boolean isAllowedImageType(String contentType) {
        // A non-empty MimeTypes decides on its own; otherwise the type must equal one of the
        // defaults exactly.
        if (mimeTypes != null && mimeTypes.size() > 0) {
            return mimeTypes.isAllowedMimeType(contentType);
        }
        return DEFAULT_IMAGE_TYPES.contains(contentType);
    }

    private static boolean isPageType(String contentType) {
        // An empty content type counts as a page, so an answer without a type is still parsed for
        // links.
        return contentType.equals("text/html") || contentType.equals("application/xhtml+xml")
                || contentType.length() == 0;
    }

    /** The configured timeout, or the default when none is set. */
    private int timeoutSeconds() {
        return config.getTimeout() > 0 ? config.getTimeout() : DEFAULT_TIMEOUT;
    }

    private boolean hasImageExtension(URL url) {
        String path = url.getPath();
        int dot = path.lastIndexOf('.');
        // "/a.b/c" has its dot in a folder name and so has no extension, while "/img/x.JPG" gives
        // "jpg".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        String extension = path.substring(dot + 1).toLowerCase();
        List<String> allowedExtensions = (mimeTypes != null) ? mimeTypes.getAllowedFileExtensions() : null;
        // A non-empty configured list replaces the defaults entirely; an empty or missing list
        // falls back to them.
        if (allowedExtensions != null && !allowedExtensions.isEmpty()) {
            for (String allowed : allowedExtensions) {
                if (allowed.equalsIgnoreCase(extension)) {
                    return true;
                }
            }
            return false;
        }
        return DEFAULT_IMAGE_EXTENSIONS.contains(extension);
    }

    private static boolean isHttp(URL url) {
        String protocol = url.getProtocol().toLowerCase();
        return protocol.equals("http") || protocol.equals("https");
    }

    private static boolean isIpLiteral(String host) {
        // A colon catches bracketed IPv6 hosts and the digit-and-dot pattern catches IPv4; such
        // hosts get no www stripping and no subdomain matching.
        return host.indexOf(':') >= 0 || host.matches("[0-9.]+");
    }

    private static String hostKey(URL url) {
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        return url.getHost().toLowerCase() + ":" + port;
    }

    private String describe(IOException e) {
        if (e instanceof UnknownHostException) {
            return "unknown host " + e.getMessage();
        }
        if (e instanceof SocketTimeoutException) {
            // A timeout is reported with the effective number of seconds, for example "no answer
            // within 5 s".
            return "no answer within " + timeoutSeconds() + " s";
        }
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    private void debug(String message) {
        logger.debug(message);
        // The message is always logged at debug level, and is also posted as a LOG line while the
        // monitor's debug switch is on.
        if (CrawlMonitor.isDebugEnabled()) {
            post(message, CrawlStatusEvent.LOG);
        }
    }

    private static void post(String message, int status) {
        // Static, so every Crawler instance posts to the same bus.
        EventBus.getInstance().post(new CrawlStatusEvent(message, status));
    }
}
