/*
 * Carries the check-in values for one patient. setCheckIn reads them from an Admission, taking the
 * bed and care names and IDs as well as BIB, wristband and check-in note.
 */
package com.melrinix.emos.pt.core.obj;

public class CheckIn {
	public String BIB;
	public String Wrist;
	public String Care, Note, Bed;
	public int BedID, CareID;

	public CheckIn() {
		this.BIB = "";
		this.Wrist = "";
		this.Care = "";
		this.Note = "";
		this.Bed = "";

		this.BedID = 0;
		this.CareID = 0;
	}

	/**
	 * The strings are shared with the admission, not duplicated. Bed and care values set earlier
	 * through Admission.setBed flow into this object. A null admission throws
	 * NullPointerException.
	 */
	public void setCheckIn(Admission admission){
		BIB = admission.BIB;
		Wrist = admission.Wrist;
		Care = admission.CareName;
		Note = admission.CheckInNote;
		Bed = admission.BedName;
		BedID = admission.BedID;
		CareID = admission.CareID;
	}
}
