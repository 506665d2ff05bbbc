/*
 * Stand-in for the web sites the crawler visits: a small site on 127.0.0.1 only, served by the
 * JDK's HTTP server, for trying the Crawler pane by hand. Three linked levels of pages with one
 * image each, a folder that robots.txt disallows, a login form whose cookie opens a members' page,
 * and a page that answers only after 30 s (for Stop).
 * Run: java -cp target/classes com.tortelix.stubs.website.LocalWebSite [port]   (default 8099)
 * then crawl http://127.0.0.1:8099/index.html; the login fields are username/bob, password/secret
 * on form page login.html.
 */
package com.tortelix.stubs.website;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LocalWebSite implements HttpHandler {

    private final Map<String, String> pages = new HashMap<String, String>();

    private final Map<String, Color> images = new HashMap<String, Color>();

    public LocalWebSite() {
        // The Disallow rule only asks crawlers to keep out, since /private/secret.html and its
        // image are still served to any request.
        pages.put("/robots.txt", "User-agent: *\nDisallow: /private/\n");
        pages.put("/index.html", "<html><body><h1>Level 1</h1><img src=\"img/red.jpg\">"
                + "<p><a href=\"level2.html\">level 2</a> <a href=\"private/secret.html\">private</a>"
                + " <a href=\"members.html\">members</a> <a href=\"slow.html\">slow</a></body></html>");
        pages.put("/level2.html", "<html><body><h1>Level 2</h1><img src=\"img/green.png\">"
                + "<p><a href=\"level3.html\">level 3</a> <a href=\"index.html\">back</a></body></html>");
        pages.put("/level3.html", "<html><body><h1>Level 3</h1><img src=\"img/blue.gif\"></body></html>");
        pages.put("/private/secret.html", "<html><body><h1>Private</h1><img src=\"/private/grey.jpg\"></body></html>");
        pages.put("/login.html", "<html><body><form action=\"login\" method=\"post\">"
                + "<input type=\"hidden\" name=\"form\" value=\"1\">User <input name=\"username\">"
                + " Password <input type=\"password\" name=\"password\"><input type=\"submit\" value=\"Log in\">"
                + "</form></body></html>");
        images.put("/img/red.jpg", Color.RED);
        images.put("/img/green.png", Color.GREEN);
        images.put("/img/blue.gif", Color.BLUE);
        images.put("/private/grey.jpg", Color.GRAY);
        images.put("/img/yellow.jpg", Color.YELLOW);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new LocalWebSite());
        server.start();
        System.out.println("Serving http://127.0.0.1:" + server.getAddress().getPort() + "/index.html");
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        int code = 200;
        String type = "text/html";
        byte[] body;
        // A POST to /login always answers 302 to /members.html; the cookie is set only when the
        // form body holds both username=bob and password=secret, so a wrong login reaches the
        // members page without it and gets the log-in link.
        if (path.equals("/login") && exchange.getRequestMethod().equals("POST")) {
            String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (form.contains("username=bob") && form.contains("password=secret")) {
                exchange.getResponseHeaders().add("Set-Cookie", "member=bob; Path=/");
            }
            exchange.getResponseHeaders().add("Location", "/members.html");
            code = 302;
            body = new byte[0];
        } else if (path.equals("/members.html")) {
            String page = cookie != null && cookie.contains("member=bob")
                    ? "<html><body><h1>Members</h1><img src=\"img/yellow.jpg\"></body></html>"
                    : "<html><body><a href=\"login.html\">Log in first</a></body></html>";
            body = page.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/slow.html")) {
            pause(30000);
            body = "<html><body>slow</body></html>".getBytes(StandardCharsets.UTF_8);
        } else if (images.containsKey(path)) {
            String format = path.substring(path.lastIndexOf('.') + 1);
            type = "image/" + (format.equals("jpg") ? "jpeg" : format);
            body = image(images.get(path), format.equals("jpg") ? "jpeg" : format);
        } else if (pages.containsKey(path)) {
            type = path.endsWith(".txt") ? "text/plain" : "text/html";
            body = pages.get(path).getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        // The JDK server reads a length of -1 as "no body follows", so the empty 302 answer sends
        // no bytes, and every other answer gives its exact byte count.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] image(Color color, String format) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.BLACK);
        g.drawRect(10, 10, 140, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
