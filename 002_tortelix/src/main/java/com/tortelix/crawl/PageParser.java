/*
 * Extracts links and forms from HTML text with regular expressions rather than a document tree.
 * Both entry points first blank out comments, script and style blocks, then scan start tags with
 * TAG and split their attribute text with attributes, which lower-cases names and decodes entities
 * through decodeEntities. links resolves each address with resolve and files it through add, which
 * picks a LinkType and drops repeats. forms collects the values each form would submit. The class
 * holds no state; every member is static.
 */
package com.tortelix.crawl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import web.page.links.LocatedLink;
import web.page.links.LocatedLink.LinkType;

/**
 * Reads the links and forms of an HTML page. It is a tolerant tag scanner, not a full parser:
 * comments, scripts and styles are skipped, and the attributes of the tags that carry addresses
 * are read whether quoted or not.
 */
final class PageParser {

    /** Decides which addresses are image files. */
    interface Classifier {
        /**
         * Consulted by add only for http and https addresses, so a link from an a tag can still be
         * typed IMAGE.
         */
        boolean isImageFile(URL url);
    }

    /** A form of the page: where and how it is sent, and the values it would send. */
    static final class Form {
        /**
         * Kept as written in the page, entity-decoded but not resolved, and null when the form has
         * no action attribute.
         */
        final String action;
        final String method;
        /**
         * Insertion-ordered, so fields keep page order; a repeated name keeps its first position
         * but takes the last value put.
         */
        final Map<String, String> fields = new LinkedHashMap<String, String>();

        Form(String action, String method) {
            this.action = action;
            this.method = method;
        }
    }

    /**
     * The backreference makes a script block end only at </script>, not at </style>; each match
     * becomes one space so the text on either side does not join up.
     */
    private static final Pattern SKIPPED = Pattern.compile(
            "<!--.*?-->|<(script|style)\\b[^>]*>.*?</\\1\\s*>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /**
     * The name must start with a letter, so end tags, doctype and processing instructions never
     * match; group 2 is the attribute text, which must begin with whitespace.
     */
    private static final Pattern TAG = Pattern.compile("<([a-zA-Z][a-zA-Z0-9]*)((?:\\s[^>]*)?)/?>");

    /**
     * A value may be double-quoted, single-quoted or bare; a name with no = leaves groups 2 to 4
     * null, as for checked.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([^\\s=/>\"']+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>\"']+)))?");

    /**
     * Non-greedy, so a form ends at the first </form> that follows and forms cannot nest.
     */
    private static final Pattern FORM = Pattern.compile("<form\\b([^>]*)>(.*?)</form\\s*>",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private static final Pattern TEXTAREA = Pattern.compile("<textarea\\b([^>]*)>(.*?)</textarea\\s*>",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /**
     * For content 5; url='/next' group 1 is /next; the value stops at the first quote.
     */
    private static final Pattern REFRESH_URL = Pattern.compile("url\\s*=\\s*['\"]?([^'\"]+)",
            Pattern.CASE_INSENSITIVE);

    private PageParser() {
    }

    /**
     * The links of a page, each address once per kind, in the order of the page. Addresses are
     * made absolute against the page (or its base element) and lose their #fragment; text that
     * is no URL the JDK knows (javascript:) is left out.
     */
    static List<LocatedLink> links(URL page, String html, Classifier classifier) {
        String text = SKIPPED.matcher(html).replaceAll(" ");
        URL base = page;
        Map<String, LocatedLink> found = new LinkedHashMap<String, LocatedLink>();
        Matcher tag = TAG.matcher(text);
        while (tag.find()) {
            String name = tag.group(1).toLowerCase();
            Map<String, String> attributes = attributes(tag.group(2));
            if (name.equals("base")) {
                URL newBase = resolve(page, attributes.get("href"));
                // Only the first base with a usable href counts, and it is resolved against the
                // page itself; links met before it stay resolved against the page.
                if (newBase != null && base == page) {
                    base = newBase;
                }
            } else if (name.equals("a") || name.equals("area")) {
                add(found, resolve(base, attributes.get("href")), false, classifier);
            } else if (name.equals("frame") || name.equals("iframe")) {
                add(found, resolve(base, attributes.get("src")), false, classifier);
            } else if (name.equals("img")) {
                add(found, resolve(base, attributes.get("src")), true, classifier);
            } else if (name.equals("input") && "image".equalsIgnoreCase(attributes.get("type"))) {
                add(found, resolve(base, attributes.get("src")), true, classifier);
            } else if (name.equals("meta") && "refresh".equalsIgnoreCase(attributes.get("http-equiv"))) {
                String content = attributes.get("content");
                if (content != null) {
                    Matcher m = REFRESH_URL.matcher(content);
                    if (m.find()) {
                        add(found, resolve(base, m.group(1)), false, classifier);
                    }
                }
            }
        }
        return new ArrayList<LocatedLink>(found.values());
    }

    /**
     * The forms of a page with the values they would send as they stand: text, hidden and
     * password inputs, checked boxes, the first named submit button, and text areas.
     */
    static List<Form> forms(String html) {
        String text = SKIPPED.matcher(html).replaceAll(" ");
        List<Form> forms = new ArrayList<Form>();
        Matcher formMatcher = FORM.matcher(text);
        while (formMatcher.find()) {
            Map<String, String> formAttributes = attributes(formMatcher.group(1));
            String method = formAttributes.get("method");
            Form form = new Form(formAttributes.get("action"),
                    method == null ? "get" : method.trim().toLowerCase());
            String body = formMatcher.group(2);
            boolean submitTaken = false;
            Matcher tag = TAG.matcher(body);
            while (tag.find()) {
                if (!tag.group(1).equalsIgnoreCase("input")) {
                    continue;
                }
                Map<String, String> attributes = attributes(tag.group(2));
                String name = attributes.get("name");
                if (name == null || name.length() == 0) {
                    continue;
                }
                String type = attributes.get("type");
                type = type == null ? "text" : type.toLowerCase();
                String value = attributes.get("value");
                if (type.equals("checkbox") || type.equals("radio")) {
                    if (attributes.containsKey("checked")) {
                        // A checked box without a value sends on; among radios of one name the
                        // last checked wins, since put replaces.
                        form.fields.put(name, value == null ? "on" : value);
                    }
                } else if (type.equals("submit")) {
                    if (!submitTaken) {
                        form.fields.put(name, value == null ? "" : value);
                        submitTaken = true;
                    }
                } else if (!type.equals("file") && !type.equals("reset") && !type.equals("button")
                        && !type.equals("image")) {
                    // Every other type, unknown ones included, is sent as text with its value or
                    // an empty string; file, reset, button and image inputs send nothing.
                    form.fields.put(name, value == null ? "" : value);
                }
            }
            // Text areas are scanned after all inputs, so a new name lands after the inputs in the
            // map; the content between the tags is taken raw, with entities decoded.
            Matcher area = TEXTAREA.matcher(body);
            while (area.find()) {
                String name = attributes(area.group(1)).get("name");
                if (name != null && name.length() > 0) {
                    form.fields.put(name, decodeEntities(area.group(2)));
                }
            }
            forms.add(form);
        }
        return forms;
    }

    /** The attributes of a tag, names in lower case, values with their entities decoded. */
    static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new HashMap<String, String>();
        if (text == null) {
            return attributes;
        }
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String name = m.group(1).toLowerCase();
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            // The first occurrence of an attribute wins, so href=a href=b yields a.
            if (!attributes.containsKey(name)) {
                // A bare attribute maps to null, but containsKey still finds it.
                attributes.put(name, value == null ? null : decodeEntities(value));
            }
        }
        return attributes;
    }

    /**
     * An address made absolute against base, without its fragment, or null for an empty link, a
     * link within the page (#...) or text that is no URL.
     */
    static URL resolve(URL base, String href) {
        if (href == null) {
            return null;
        }
        // Only spaces are escaped; other characters reach URL as written.
        String link = href.trim().replace(" ", "%20");
        if (link.length() == 0 || link.startsWith("#")) {
            return null;
        }
        try {
            URL url = new URL(base, link);
            if (url.getRef() != null) {
                url = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile());
            }
            return url;
        } catch (MalformedURLException e) {
            // Schemes the JDK has no handler for, such as javascript:, make the constructor throw,
            // so such links are dropped.
            return null;
        }
    }

    private static void add(Map<String, LocatedLink> found, URL url, boolean image, Classifier classifier) {
        if (url == null) {
            return;
        }
        String protocol = url.getProtocol().toLowerCase();
        LinkType type;
        if (protocol.equals("http") || protocol.equals("https")) {
            type = image || classifier.isImageFile(url) ? LinkType.IMAGE : LinkType.HTTP;
        } else if (protocol.equals("mailto")) {
            type = LinkType.MAILTO;
        } else if (protocol.equals("ftp")) {
            type = LinkType.FTP;
        } else {
            type = LinkType.OTHER;
        }
        // The type is part of the key, so one address can be kept twice, as HTTP from an a tag and
        // as IMAGE from an img, when the classifier does not call it an image file.
        String key = type + " " + url.toExternalForm();
        if (!found.containsKey(key)) {
            // The first occurrence decides the stored image flag.
            found.put(key, new LocatedLink(url, type, image));
        }
    }

    static String decodeEntities(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semi = c == '&' ? text.indexOf(';', i) : -1;
            // An & counts only when a ; follows within ten characters, so a stray & in text is
            // copied as it is.
            if (semi > i && semi - i <= 10) {
                String entity = text.substring(i + 1, semi);
                String decoded = null;
                if (entity.equals("amp")) {
                    decoded = "&";
                } else if (entity.equals("lt")) {
                    decoded = "<";
                } else if (entity.equals("gt")) {
                    decoded = ">";
                } else if (entity.equals("quot")) {
                    decoded = "\"";
                } else if (entity.equals("apos")) {
                    decoded = "'";
                } else if (entity.startsWith("#")) {
                    try {
                        // Decimal or hex: &#65; and &#x41; both give A; a bad number or a code
                        // point outside Unicode throws IllegalArgumentException
                        // (NumberFormatException is one), and the text is kept.
                        int code = entity.startsWith("#x") || entity.startsWith("#X")
                                ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
                        decoded = new String(Character.toChars(code));
                    } catch (IllegalArgumentException e) {
                        decoded = null;
                    }
                }
                // Unknown names such as nbsp leave decoded null, so the & is copied and scanning
                // goes on at the next character.
                if (decoded != null) {
                    out.append(decoded);
                    i = semi + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
