/*
 * Declares an empty class with no fields or behavior.
 */
package com.tortelix.viewer.dockingwindows;

public class EmptyWindowContent {
}
