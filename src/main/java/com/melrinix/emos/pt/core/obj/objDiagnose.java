/*
 * Pairs a list of Diagnosis objects with a string array. Both start null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class objDiagnose {
	public ArrayList<Diagnosis> mObj;
	public String[] mItems;
}
