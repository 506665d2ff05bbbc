/*
 * Parses a robots.txt into the single list of rules that applies to a given User-Agent and answers
 * whether a URL may be fetched. parse groups lines into User-agent groups, picks the best matching
 * name and merges the rules of every group carrying it; each Rule compiles its path into a regex
 * once. isAllowed then scans all rules for the longest match. ALLOW_ALL has no rules; DISALLOW_ALL
 * has one Disallow of /, which matches every path.
 */
package com.tortelix.crawl;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The rules of one host's robots.txt that apply to the crawler (RFC 9309). The group whose
 * User-agent name is the longest one found in the crawler's User-Agent applies, else the "*"
 * group; groups of the same name are merged. Of the Allow and Disallow rules that match a path
 * the longest wins, and Allow wins a tie; "*" in a rule matches any text and a final "$" anchors
 * it at the end of the path.
 */
final class RobotsRules {

    static final RobotsRules ALLOW_ALL = new RobotsRules(new ArrayList<Rule>());

    static final RobotsRules DISALLOW_ALL;

    static {
        List<Rule> all = new ArrayList<Rule>();
        all.add(new Rule("/", false));
        DISALLOW_ALL = new RobotsRules(all);
    }

    private static final class Rule {
        /**
         * The rule's length as written, * and $ included, compared for the longest match.
         */
        final int length;
        final boolean allow;
        final Pattern pattern;

        Rule(String path, boolean allow) {
            this.length = path.length();
            this.allow = allow;
            StringBuilder regex = new StringBuilder();
            boolean anchored = path.endsWith("$");
            String body = anchored ? path.substring(0, path.length() - 1) : path;
            int start = 0;
            int star;
            while ((star = body.indexOf('*', start)) >= 0) {
                // Literal parts are quoted and each * becomes .*, so /a*.php$ matches /a, then
                // anything, then .php at the end.
                regex.append(Pattern.quote(body.substring(start, star))).append(".*");
                start = star + 1;
            }
            regex.append(Pattern.quote(body.substring(start)));
            if (anchored) {
                regex.append('$');
            }
            this.pattern = Pattern.compile(regex.toString());
        }

        boolean matches(String path) {
            // lookingAt anchors at the start only, so an unanchored rule is a prefix match: /p
            // matches /private.
            return pattern.matcher(path).lookingAt();
        }
    }

    private static final class Group {
        final List<String> agents = new ArrayList<String>();
        final List<Rule> rules = new ArrayList<Rule>();
    }

    private final List<Rule> rules;

    private RobotsRules(List<Rule> rules) {
        this.rules = rules;
    }

    int size() {
        return rules.size();
    }

    /**
     * @param text the robots.txt
     * @param userAgent the crawler's User-Agent
     */
    static RobotsRules parse(String text, String userAgent) {
        List<Group> groups = new ArrayList<Group>();
        Group group = null;
        boolean inAgents = false;
        for (String rawLine : text.split("\r\n|\r|\n")) {
            String line = rawLine;
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (key.equals("user-agent")) {
                // Consecutive User-agent lines share one group; any other line ends the run, so
                // the next User-agent opens a new group.
                if (!inAgents) {
                    group = new Group();
                    groups.add(group);
                    inAgents = true;
                }
                group.agents.add(value.toLowerCase());
            } else if (key.equals("allow") || key.equals("disallow")) {
                inAgents = false;
                // Rules before any User-agent are dropped, and an empty Disallow, which allows
                // everything, adds nothing.
                if (group != null && value.length() > 0) {
                    group.rules.add(new Rule(value, key.equals("allow")));
                }
            } else {
                // other keys (Sitemap, Crawl-delay) are not used
                inAgents = false;
            }
        }

        String agent = userAgent == null ? "" : userAgent.toLowerCase();
        String best = null;
        for (Group g : groups) {
            for (String name : g.agents) {
                // Substring match on lower-cased text: a group named bot applies to the User-Agent
                // mybot/1.0, and of several matches the longest name wins.
                if (!name.equals("*") && name.length() > 0 && agent.contains(name)
                        && (best == null || name.length() > best.length())) {
                    best = name;
                }
            }
        }
        String chosen = best == null ? "*" : best;
        List<Rule> rules = new ArrayList<Rule>();
        for (Group g : groups) {
            if (g.agents.contains(chosen)) {
                rules.addAll(g.rules);
            }
        }
        // With no matching name and no * group the list is empty and everything is allowed.
        return new RobotsRules(rules);
    }

    boolean isAllowed(URL url) {
        // getFile includes the query, so rules see /search?q=x.
        String path = url.getFile();
        if (path == null || path.length() == 0) {
            path = "/";
        }
        Rule best = null;
        for (Rule rule : rules) {
            if (rule.matches(path)
                    && (best == null || rule.length > best.length || (rule.length == best.length && rule.allow))) {
                best = rule;
            }
        }
        return best == null || best.allow;
    }
}
