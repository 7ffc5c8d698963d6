/*
 * Plain ID and name pair, defaulting to 0 and an empty string.
 */
package com.melrinix.emos.pt.core.obj;

public class ChiefComplaints {
	public int ID;
	public String Name;

	public ChiefComplaints() {
		this.ID = 0;
		this.Name = "";
	}
}
