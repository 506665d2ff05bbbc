/*
 * Checks that the EventBus from getInstance hands events only to listeners subscribed under the
 * events' topic name, in the order they were sent, whether sent with publish or post. Both
 * ScanFailedEvent objects are expected on the "StopScanEvent" listener and nothing on the other
 * one.
 */
package com.tortelix.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.tortelix.events.AppEvent;
import com.tortelix.events.scan.ScanFailedEvent;
import com.tortelix.viewer.events.ExitEvent;

public class EventBusTest {

    @Test
    public void postedEventsReachOnlyTheListenersOfTheirTopicInPostingOrder() throws Exception {
        final List<AppEvent> stops = new CopyOnWriteArrayList<AppEvent>();
        final List<AppEvent> exits = new CopyOnWriteArrayList<AppEvent>();
        // Counts only the two deliveries expected on the "StopScanEvent" listener, so await
        // returns once both have arrived or gives up after five seconds.
        final CountDownLatch delivered = new CountDownLatch(2);
        EventBus bus = EventBus.getInstance();
        bus.subscribe("StopScanEvent", new EventListener() {
            public void processEvent(AppEvent event) {
                stops.add(event);
                delivered.countDown();
            }
        });
        bus.subscribe("StartMultipleScanEvent", new EventListener() {
            public void processEvent(AppEvent event) {
                exits.add(event);
            }
        });

        bus.publish(new ScanFailedEvent(1));
        bus.post(new ExitEvent());
        bus.post(new ScanFailedEvent(2));

        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertEquals(2, stops.size());
        // Stop code 1 before 2 shows the order was kept across a publish and a later post.
        assertEquals(1, ((ScanFailedEvent) stops.get(0)).getStopCode());
        assertEquals(2, ((ScanFailedEvent) stops.get(1)).getStopCode());
        assertTrue(exits.isEmpty());
    }
}
