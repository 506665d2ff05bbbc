package com.tortelix.viewer;

/**
 * A component of the viewer's main window.
 */
public interface ViewerComponent {
}
