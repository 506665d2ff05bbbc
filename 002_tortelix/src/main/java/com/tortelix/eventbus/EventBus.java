/*
 * Keeps a map from topic to listeners and a PriorityPool: post only queues the event, and the
 * worker task added in the constructor calls deliver. deliver looks up the event's name and calls
 * each listener in turn. The map is guarded by its own lock, and deliver copies the list before
 * calling out, so listeners can subscribe or unsubscribe while events are being delivered.
 */
package com.tortelix.eventbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.tortelix.common.PoolTask;
import com.tortelix.common.PriorityPool;
import com.tortelix.events.AppEvent;

/**
 * The program's one publish/subscribe hub. Listeners subscribe to a topic, the name that an event
 * passes to AppEvent; a posted event is delivered to every listener of its topic, in the order
 * they subscribed. Delivery is asynchronous: posted events queue on the bus's pool and one worker
 * thread hands them on in the order they were posted, so a poster never waits for a listener.
 * The callers use several names for the same two operations: subscribe (addListener, register)
 * and post (publish, fireEvent).
 */
public class EventBus {
    private static final Logger logger = Logger.getLogger(EventBus.class);
    private static EventBus instance;

    private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();
    private final PriorityPool pool = new PriorityPool("EventBus");

    private EventBus() {
        pool.initialize();
        pool.start();
        pool.addWorker(new PoolTask() {
            public void process(Object item) {
                deliver((AppEvent) item);
            }

            public void release() {
            }
        });
    }

    /**
     * Creates the bus lazily under the class lock, so the first caller on any thread builds it and
     * starts its pool, and every later call returns the same instance.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void subscribe(String topic, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(topic);
            if (list == null) {
                list = new ArrayList<EventListener>();
                listeners.put(topic, list);
            }
            // Subscribing twice to one topic does nothing, so a listener gets each event once per
            // topic; the check uses equals.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void addListener(String topic, EventListener listener) {
        subscribe(topic, listener);
    }

    public void register(String topic, EventListener listener) {
        subscribe(topic, listener);
    }

    public void unsubscribe(String topic, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(topic);
            if (list != null) {
                // An unknown topic or a listener that never subscribed is ignored, and an emptied
                // list stays in the map.
                list.remove(listener);
            }
        }
    }

    public void post(AppEvent event) {
        // A null event is dropped without error rather than queued.
        if (event != null) {
            pool.submit(event);
        }
    }

    public void publish(AppEvent event) {
        post(event);
    }

    public void fireEvent(AppEvent event) {
        post(event);
    }

    /** The pool that carries the posted events, for its JMX status bean. */
    public PriorityPool getPool() {
        return pool;
    }

    private void deliver(AppEvent event) {
        List<EventListener> targets;
        synchronized (listeners) {
            // The name is read at delivery time, so calling setEventName after posting changes
            // where the event goes, and a topic with no subscribers drops the event.
            List<EventListener> list = listeners.get(event.getEventName());
            if (list == null) {
                return;
            }
            // The list is copied under the lock and walked outside it, so a slow listener does not
            // block subscribe, and a listener removed mid-round still gets this event.
            targets = new ArrayList<EventListener>(list);
        }
        for (EventListener listener : targets) {
            try {
                listener.processEvent(event);
            } catch (RuntimeException e) {
                logger.error("listener " + listener + " failed on " + event.getEventName(), e);
            }
        }
    }
}
