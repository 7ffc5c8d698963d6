/*
 * Holds one string constant naming this package's C2D_MESSAGE permission.
 */
package com.melrinix.emos.pt;

public final class Manifest
{
	public static final class permission
	{
		// permission C2D_MESSAGE
		public final static String C2D_MESSAGE = "com.melrinix.emos.pt.permission.C2D_MESSAGE";
	}
	
}
