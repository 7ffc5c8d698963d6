package com.melrinix.emos.pt.core.obj;

/**
 * Defaults every id field to 0 and the name to "".
 */
public class Treatments {
	public int ID, ID1, MTDID, TentID, TreatmentID;
	public String Name;

	public Treatments() {
		this.ID = 0;
		this.Name = "";

		this.ID1 = 0;
		this.TentID = 0;
		this.TreatmentID = 0;
		this.MTDID = 0;
	}

}
