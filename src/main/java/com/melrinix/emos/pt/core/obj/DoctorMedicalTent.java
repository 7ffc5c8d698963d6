/*
 * Pairs a doctor ID with a tent ID behind getters and setters. Both fields are protected, so
 * subclasses and classes in this package can also write them directly.
 */
package com.melrinix.emos.pt.core.obj;

@SuppressWarnings("unused")
public class DoctorMedicalTent {
	protected int DoctorID;
	protected int TentID;

	public int getDoctorID() {
		return DoctorID;
	}

	public int getTentID() {
		return TentID;
	}

	public void setDoctorID(int doctorID) {
		DoctorID = doctorID;
	}

	public void setTentID(int tentID) {
		TentID = tentID;
	}
}
