/*
 * Pairs a list of Doctor objects with a string array. Both start null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class objDoctor {
	public ArrayList<Doctor> mObj;
	public String[] mItems;
}
