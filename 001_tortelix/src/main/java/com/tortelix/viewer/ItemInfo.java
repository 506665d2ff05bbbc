/*
 * Holds a label and a position and declares no methods.
 */
package com.tortelix.viewer;

public class ItemInfo
{
	protected String label;
	protected int position;
	
}
