/*
 * Plain record whose constructor sets every integer ID to 0 and the name to an empty string.
 */
package com.melrinix.emos.pt.core.obj;

public class Diagnosis {
	public int ID, DiagnoseID, ID1, MTDID, TentID;
	public String Name;

	public Diagnosis() {
		this.ID = 0;
		this.Name = "";

		this.ID1 = 0;
		this.TentID = 0;
		this.DiagnoseID = 0;
		this.MTDID = 0;
	}

}
