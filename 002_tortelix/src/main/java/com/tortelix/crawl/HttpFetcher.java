/*
 * Fetches one URL at a time over HttpURLConnection and packs the status, content type, charset,
 * resolved Location and, when wanted, a size-capped body into a Response. get and post both go
 * through request. It sets timeouts, the User-Agent and stored cookies, writes a form body for
 * POST, reads the status, stores any cookies the reply sets, and reads the body only for a 2xx
 * reply whose base type the BodyFilter accepts. The connection in flight sits in a volatile field
 * so that abort, called from another thread, can disconnect it. After abort every request fails
 * with an IOException reading stopped.
 */
package com.tortelix.crawl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The crawl's HTTP client, over the JDK's HttpURLConnection: one request at a time, with the
 * crawl's User-Agent and timeout, and its own cookie store so that a login lasts for the crawl.
 * Redirects are not followed here; the crawler decides about each target. abort() cuts the
 * request in progress so that a stop takes effect at once.
 */
class HttpFetcher {

    /** Which response bodies to read, by content type (lower case, without parameters). */
    interface BodyFilter {
        /**
         * Receives the type as baseType makes it, so an absent Content-Type arrives as an empty
         * string, never null.
         */
        boolean wants(String contentType);
    }

    /** The answer to one request. */
    static class Response {
        final URL url;
        final int code;
        final String contentType;
        final String charset;
        final URL location;
        /**
         * Stays null when the body was not read (not 2xx, or the filter said no); truncated tells
         * whether reading stopped at the size cap.
         */
        byte[] body;
        boolean truncated;

        Response(URL url, int code, String rawContentType, URL location) {
            this.url = url;
            this.code = code;
            // Both parts come from one raw header: for text/HTML; charset="UTF-8" the type is
            // text/html and the charset is UTF-8.
            this.contentType = baseType(rawContentType);
            this.charset = charsetOf(rawContentType);
            this.location = location;
        }

        boolean isSuccess() {
            return code >= 200 && code < 300;
        }

        boolean isRedirect() {
            // A 3xx without a usable Location, such as 304, counts as neither success nor
            // redirect.
            return code >= 300 && code < 400 && location != null;
        }

        /** The body as text, in the charset the server named (UTF-8 when it named none). */
        String text() {
            Charset cs = StandardCharsets.UTF_8;
            if (charset != null) {
                try {
                    // Charset.forName throws runtime exceptions for illegal or unsupported names,
                    // so the catch leaves UTF-8 in place.
                    cs = Charset.forName(charset);
                } catch (RuntimeException e) {
                    // unknown charset: UTF-8
                }
            }
            return body == null ? "" : new String(body, cs);
        }
    }

    private final String userAgent;

    private final int timeoutMillis;

    /**
     * A null store makes the manager use an in-memory store kept for the life of this fetcher; the
     * policy keeps only cookies whose domain matches the server that sent them.
     */
    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    /**
     * Read by abort on another thread, hence volatile; cleared in request's finally block.
     */
    private volatile HttpURLConnection current;

    private volatile boolean aborted;

    HttpFetcher(String userAgent, int timeoutMillis) {
        this.userAgent = userAgent;
        this.timeoutMillis = timeoutMillis;
    }

    Response get(URL url, long maxBytes, BodyFilter filter) throws IOException {
        return request(url, null, maxBytes, filter);
    }

    /** Sends an application/x-www-form-urlencoded body by POST. */
    Response post(URL url, String formBody, long maxBytes, BodyFilter filter) throws IOException {
        return request(url, formBody, maxBytes, filter);
    }

    /** Cuts the request in progress and refuses all later ones. */
    void abort() {
        // Set before disconnecting so that the failing request's catch block sees it and reports
        // stopped rather than the socket error.
        aborted = true;
        HttpURLConnection conn = current;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private Response request(URL url, String formBody, long maxBytes, BodyFilter filter) throws IOException {
        if (aborted) {
            throw new IOException("stopped");
        }
        URLConnection opened = url.openConnection();
        if (!(opened instanceof HttpURLConnection)) {
            throw new IOException("not an http address: " + url);
        }
        HttpURLConnection conn = (HttpURLConnection) opened;
        current = conn;
        boolean drained = false;
        InputStream in = null;
        try {
            // Redirect replies come back as they are, with Location resolved below, so the caller
            // sees every hop.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setUseCaches(false);
            if (userAgent != null && userAgent.length() > 0) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            conn.setRequestProperty("Accept", "*/*");
            // Must come before getOutputStream or getResponseCode, since request headers cannot be
            // set once the connection is open.
            addCookies(conn, url);
            if (formBody != null) {
                byte[] bytes = formBody.getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length is the UTF-8 byte count, not the character count, so a non-ASCII form
                // body is sized right.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Runs for every reply, redirects and errors included, so a cookie set by a login that
            // answers 302 is sent with the next request.
            storeCookies(conn, url);
            URL location = null;
            String locationHeader = conn.getHeaderField("Location");
            if (locationHeader != null) {
                try {
                    location = new URL(url, locationHeader.trim());
                } catch (MalformedURLException e) {
                    // a target the JDK cannot read is no redirect
                }
            }
            Response response = new Response(url, code, conn.getContentType(), location);
            if (response.isSuccess() && filter.wants(response.contentType)) {
                in = conn.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    // The check is per chunk: with maxBytes 10000 and full 8192-byte reads, the
                    // second read would reach 16384, so the body keeps only the first 8192 bytes
                    // and is marked truncated.
                    if (buffer.size() + n > maxBytes) {
                        response.truncated = true;
                        break;
                    }
                    buffer.write(chunk, 0, n);
                }
                // Only a body read to its end leaves the connection reusable; every other path
                // disconnects in finally.
                drained = !response.truncated;
                response.body = buffer.toByteArray();
            }
            return response;
        } catch (IOException e) {
            // A disconnect from abort surfaces as a socket or stream error, reported here
            // uniformly as stopped.
            if (aborted) {
                throw new IOException("stopped");
            }
            throw e;
        } finally {
            current = null;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
            if (!drained) {
                // an unread body would keep the connection busy
                conn.disconnect();
            }
        }
    }

    private void addCookies(HttpURLConnection conn, URL url) {
        try {
            // Asks the store for the request headers carrying the cookies that match this URL;
            // each value list is joined with "; " into one header.
            Map<String, List<String>> headers = cookies.get(url.toURI(),
                    Collections.<String, List<String>>emptyMap());
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (!header.getValue().isEmpty()) {
                    conn.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
                }
            }
        } catch (URISyntaxException | IOException e) {
            // an address the cookie store cannot take goes without cookies
        }
    }

    private void storeCookies(HttpURLConnection conn, URL url) {
        try {
            cookies.put(url.toURI(), conn.getHeaderFields());
        } catch (URISyntaxException | IOException e) {
            // cookies of such an address are not kept
        }
    }

    static String baseType(String contentType) {
        if (contentType == null) {
            return "";
        }
        int semi = contentType.indexOf(';');
        String base = semi >= 0 ? contentType.substring(0, semi) : contentType;
        return base.trim().toLowerCase();
    }

    static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String p = param.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    // Strips the eight characters of charset= and any quotes: charset="utf-8"
                    // gives utf-8.
                    return p.substring(8).replace("\"", "").trim();
                }
            }
        }
        return null;
    }
}
