package com.melrinix.emos.pt.core.obj;

import com.melrinix.emos.pt.core.obj.response.ResponseVisit;

import java.util.ArrayList;

/**
 * Request body for a check-out; diagnoses and treatments are id lists.
 */
public class CheckOut {
	public String BIB;
	public String Wrist;
	public ArrayList<Integer> Diagnosis;
	public ArrayList<Integer> Treatments;
	public String Status;
	public String Note;
	public String Hospital;

	public CheckOut() {
		this.BIB = "";
		this.Wrist = "";
		this.Diagnosis = new ArrayList<Integer>();
		this.Treatments = new ArrayList<Integer>();
		this.Status = "";
		this.Note = "";
		this.Hospital = "";
	}

	/**
	 * Assumes visit.patient is non-null; status and hospital are sent as decimal strings, so
	 * hospital 0 becomes "0" rather than an empty value.
	 */
	public void setCheckOut(ResponseVisit visit) {
		BIB = visit.patient.BIB;
		Wrist = visit.patient.WristBand;
		Diagnosis = visit.diagnoseIds;
		Treatments = visit.treatmentIds;
		Status = String.valueOf(visit.status);
		Note = visit.checkOutNote;
		Hospital = String.valueOf(visit.hospitalID);
	}
}
