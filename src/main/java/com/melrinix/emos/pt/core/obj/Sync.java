/*
 * Holds a silent flag, true by default, and two string lists, mSync and mAbort, that both start
 * empty.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class Sync {
	public Boolean mSilent;
	public ArrayList<String> mSync, mAbort;

	{
		this.mSilent = true;
		this.mSync = new ArrayList<String>();
		this.mAbort = new ArrayList<String>();
	}

}
