/*
 * Pairs a list of Item objects with a string array. Both start null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class objItem {
	public ArrayList<Item> mObj;
	public String[] mItems;
}
