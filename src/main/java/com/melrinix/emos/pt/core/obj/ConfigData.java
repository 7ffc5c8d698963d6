/*
 * Plain holder of configuration values with no defaults. Unset strings read null and unset ints
 * read 0.
 */
package com.melrinix.emos.pt.core.obj;

public class ConfigData {
	public int mPOLL, mDIST;
	public String mURL, urlDB, DBFolderCore, EndTime;
}
