package com.melrinix.emos.pt.core.obj;

/**
 * Links a status to a tent type by id.
 */
public class TentTypeActions {
	public int ID, StatusID, TypeID;
}
