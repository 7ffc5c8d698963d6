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
	 * Assumes visit.patient is non-null; the complaint list is shared by reference with the visit.
	 */
	public void setAdmit(ResponseVisit visit){
		BIB = visit.patient.BIB;
		Wrist = visit.patient.WristBand;
		Note = visit.addmittedNote;
		Complaints = visit.chiefComplaintsIds;
	}
}
