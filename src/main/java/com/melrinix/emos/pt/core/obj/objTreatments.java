/*
 * Pairs a list of Treatments objects with a string array. Both start null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class objTreatments {
	public ArrayList<Treatments> mObj;
	public String[] mItems;
}
