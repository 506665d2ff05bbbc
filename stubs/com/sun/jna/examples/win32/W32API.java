/*
 * Stand-in for the W32API interface of JNA 3's examples jar, which JNA 5 no longer ships: the
 * default Windows type and function mappers, from JNA's W32APIOptions.
 */
package com.sun.jna.examples.win32;

import com.sun.jna.win32.W32APIOptions;

/**
 * Carries only the option maps inherited from JNA's W32APIOptions, unlike the W32API of JNA 3's
 * examples, which also declared Windows handle types such as HANDLE and HWND.
 */
public interface W32API extends W32APIOptions {
}
