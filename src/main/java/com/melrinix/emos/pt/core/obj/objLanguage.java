/*
 * Pairs a list of Country objects with a string array. Both start null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class objLanguage {
	public ArrayList<Country> mObj;
	public String[] mItems;
}
