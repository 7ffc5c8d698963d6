/*
 * Pairs a list of TentType objects with a string array and an Integer array. All three start null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class objTentType {
	public ArrayList<TentType> mObj;
	public String[] mItems;
	public Integer[] images;
}
