/*
 * Holds an update flag, a list of integer table IDs and an XML string. These default to false, an
 * empty list and an empty string.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class SFVersion {
	public Boolean Update;
	public ArrayList<Integer> TableList;
	public String xml;

	public SFVersion() {
		this.Update = false;
		this.TableList = new ArrayList<Integer>();
		this.xml = "";
	}
}
