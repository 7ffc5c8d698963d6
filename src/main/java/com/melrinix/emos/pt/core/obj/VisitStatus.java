package com.melrinix.emos.pt.core.obj;

/**
 * A visit status id with its display name.
 */
public class VisitStatus {

	public int ID;
	public String Name;

}
