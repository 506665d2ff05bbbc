/*
 * Subscribes one instance to two topics in its constructor, and processEvent then either stores a
 * posted level in a static field or writes a status line to log4j. Because the level is static and
 * volatile, any thread can call isDebugEnabled() without an instance and see the last level set by
 * the bus.
 */
package com.tortelix.crawl.monitor;

import org.apache.log4j.Logger;

import com.tortelix.crawl.events.CrawlStatusEvent;
import com.tortelix.crawler.events.LogLevelEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;

/**
 * Watches the crawls from the bus. It keeps the log level that the crawl log pane sets
 * (LogLevelEvent), which the crawler reads to decide whether to write its debug lines, and it
 * copies every crawl status line into the application log. The Crawler pane makes one when it is
 * built; it subscribes itself and lives as long as the bus.
 */
public class CrawlMonitor implements EventListener {

    private static final Logger logger = Logger.getLogger(CrawlMonitor.class);

    /**
     * Starts at INFO, so debug stays off until a LogLevelEvent arrives.
     */
    private static volatile int logLevel = LogLevelEvent.INFO;

    public CrawlMonitor() {
        EventBus.getInstance().subscribe(LogLevelEvent.EVENT_NAME, this);
        EventBus.getInstance().subscribe(CrawlStatusEvent.EVENT_NAME, this);
    }

    /**
     * True while the crawl log asks for debug lines.
     */
    public static boolean isDebugEnabled() {
        // Lower numbers mean more output: DEBUG (1) passes and INFO (2) does not.
        return logLevel <= LogLevelEvent.DEBUG;
    }

    public void processEvent(AppEvent event) {
        if (event instanceof LogLevelEvent) {
            logLevel = ((LogLevelEvent) event).getLevel();
        } else if (event instanceof CrawlStatusEvent) {
            CrawlStatusEvent status = (CrawlStatusEvent) event;
            // Status 100 goes to the debug level with no prefix, and every other status goes to
            // info with the code in brackets; for example, status 5 gives "[5] " and then the URL.
            if (status.getStatus() == CrawlStatusEvent.LOG) {
                logger.debug(status.getMessage());
            } else {
                logger.info("[" + status.getStatus() + "] " + status.getMessage());
            }
        }
    }
}
