/*
 * Pairs a list of CareLevel objects with a string array. Both start null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class objCareL {
	public ArrayList<CareLevel> mObj;
	public String[] mItems;
}
