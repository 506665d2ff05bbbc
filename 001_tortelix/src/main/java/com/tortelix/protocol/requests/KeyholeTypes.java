/*
 * Integer codes for keyhole shapes, such as SquareKeyhole.getShape returns.
 */
package com.tortelix.protocol.requests;

public class KeyholeTypes
{
	public static final transient  int CIRCLE_KEYHOLE	= 1;
	public static final transient  int SQUARE_KEYHOLE	= 2;
	
}
