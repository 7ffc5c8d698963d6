/*
 * Pairs a list of Hospital objects with a string array. Both start null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class objHospital {
	public ArrayList<Hospital> mObj;
	public String[] mItems;
}
