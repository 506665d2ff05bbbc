/*
 * Stand-in for the hash lookup web site the Hash lookup pane asks: a local page server on 127.0.0.1 (see the class comment).
 */
package com.tortelix.standin;

import com.tortelix.ticket.Base32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the hash lookup web site that the viewer's "Hash lookup" pane
 * (viewer/panels/BitziQueryPanel) asks; its addresses are fixed in the code and must not be
 * called. A small local page server on 127.0.0.1 that answers as an HTTP proxy: start the viewer
 * with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT and the pane's requests come here. It
 * answers from the hash it is asked about, whatever the host:
 * <ul>
 * <li>GET .../lookup/BASE32 : an HTML page naming the hash (as urn:sha1, Base32 and hexadecimal);</li>
 * <li>GET .../rdf/urn:sha1:BASE32 : an RDF/XML description of the same hash (the pane's "Show XML");</li>
 * <li>anything else, or a hash that is not the 32 Base32 characters of a SHA-1: 404.</li>
 * </ul>
 * It knows nothing about any file: every page says the hash has no record here. Each request is
 * printed on standard output.
 *
 * Start (see README): java -cp CLASSPATH com.tortelix.standin.HashLookupServer [-p PORT]; the
 * port defaults to 5580, 0 takes a free one; the port listened on is printed.
 */
public class HashLookupServer {

    public static final int DEFAULT_PORT = 5580;

    private static final String LOOKUP_PATH = "/lookup/";
    private static final String RDF_PATH = "/rdf/urn:sha1:";

    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-p") && i + 1 < args.length) {
                try {
                    port = Integer.parseInt(args[++i]);
                } catch (NumberFormatException e) {
                    usage("bad port: " + args[i]);
                }
            } else {
                usage("unknown option " + args[i]);
            }
        }
        int bound = new HashLookupServer().start(port);
        log("Stand-in hash lookup listening on 127.0.0.1:" + bound);
    }

    private static void usage(String problem) {
        System.err.println("HashLookupServer: " + problem);
        System.err.println("usage: HashLookupServer [-p PORT]");
        System.exit(2);
    }

    private static synchronized void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
    }

    /**
     * Listens on 127.0.0.1 (port 0: any free port).
     *
     * @return the port listened on
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        InputStream body = exchange.getRequestBody();
        while (body.read() != -1) {
            // drain
        }
        URI uri = exchange.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        int status = 404;
        String type = "text/html; charset=UTF-8";
        String page;
        int lookup = path.indexOf(LOOKUP_PATH);
        int rdf = path.indexOf(RDF_PATH);
        byte[] sha1 = null;
        String base32 = null;
        if (!"GET".equals(exchange.getRequestMethod())) {
            page = html("Not found", "Only GET is answered here.");
        } else if (rdf >= 0) {
            base32 = path.substring(rdf + RDF_PATH.length());
            sha1 = sha1Of(base32);
            if (sha1 != null) {
                status = 200;
                type = "application/rdf+xml; charset=UTF-8";
                page = rdf(base32.toUpperCase(), sha1);
            } else {
                page = html("Not found", "Not a SHA-1 in Base32: " + escape(base32));
            }
        } else if (lookup >= 0) {
            base32 = path.substring(lookup + LOOKUP_PATH.length());
            sha1 = sha1Of(base32);
            if (sha1 != null) {
                status = 200;
                page = lookupPage(base32.toUpperCase(), sha1);
            } else {
                page = html("Not found", "Not a SHA-1 in Base32: " + escape(base32));
            }
        } else {
            page = html("Not found", "No page " + escape(path));
        }
        log(exchange.getRequestMethod() + " " + uri + " -> " + status);
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The 20 bytes of a SHA-1 written as 32 Base32 characters; null for anything else. */
    static byte[] sha1Of(String base32) {
        if (base32 == null || !base32.matches("[A-Za-z2-7]{32}")) {
            return null;
        }
        byte[] bytes = Base32.decode(base32);
        return (bytes != null && bytes.length == 20) ? bytes : null;
    }

    private static String lookupPage(String base32, byte[] sha1) {
        return html("Lookup of urn:sha1:" + base32,
                "<p>urn:sha1:" + base32 + "</p>"
                + "<table>"
                + "<tr><td>SHA-1 (Base32)</td><td>" + base32 + "</td></tr>"
                + "<tr><td>SHA-1 (hex)</td><td>" + ManagerStore.hex(sha1) + "</td></tr>"
                + "<tr><td>Records</td><td>none: the stand-in lookup knows no file</td></tr>"
                + "</table>");
    }

    private static String rdf(String base32, byte[] sha1) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"
                + "         xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
                + "  <rdf:Description rdf:about=\"urn:sha1:" + base32 + "\">\n"
                + "    <dc:identifier>" + ManagerStore.hex(sha1) + "</dc:identifier>\n"
                + "    <dc:description>no record: the stand-in lookup knows no file</dc:description>\n"
                + "  </rdf:Description>\n"
                + "</rdf:RDF>\n";
    }

    private static String html(String title, String body) {
        return "<html><head><title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>"
                + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
