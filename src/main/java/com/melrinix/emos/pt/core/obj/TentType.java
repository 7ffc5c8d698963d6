package com.melrinix.emos.pt.core.obj;

/**
 * Pairs a tent type id with its display name.
 */
public class TentType {
	public int id, TypeID;
	public String Name;
}
