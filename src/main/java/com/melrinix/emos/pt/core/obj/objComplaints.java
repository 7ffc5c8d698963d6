/*
 * Pairs a list of ChiefComplaints objects with a string array. Both start null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class objComplaints {
	public ArrayList<ChiefComplaints> mObj;
	public String[] mItems;
}
