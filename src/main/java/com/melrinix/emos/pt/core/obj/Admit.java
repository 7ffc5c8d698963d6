package com.melrinix.emos.pt.core.obj;

import com.melrinix.emos.pt.core.obj.response.ResponseVisit;

import java.util.ArrayList;

/**
 * Request body for admitting a patient, with complaints sent as ids rather than names.
 */
public class Admit {
	public String BIB;
	public String Wrist;
	public String Note;
	public ArrayList<Integer> Complaints;

	public Admit() {
		this.BIB = "";
		this.Wrist = "";
		this.Note = "";
		this.Complaints = new ArrayList<Integer>();
	}

	/**
	 * Assumes obj.patient is non-null; the complaint list is shared by reference with the visit.
	 */
	public void setAdmit(ResponseVisit obj){
		BIB = obj.patient.BIB;
		Wrist = obj.patient.WristBand;
		Note = obj.addmittedNote;
		Complaints = obj.chiefComplaintsIds;
	}
}
