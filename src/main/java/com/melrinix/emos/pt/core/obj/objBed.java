/*
 * Pairs a list of Bed objects with a string array. Both are public and start null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class objBed {
	public ArrayList<Bed> mObj;
	public String[] mItems;
}
