package com.tortelix.events;

/**
 * Marks the events that the viewer's own windows and panels post.
 */
public interface ViewerEvent {
}
