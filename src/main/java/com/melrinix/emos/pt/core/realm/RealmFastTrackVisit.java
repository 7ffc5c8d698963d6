/*
 * Stores a fast-track visit as a Realm object keyed by ID. The converting constructor copies every
 * field of a ResponseFTVisit and turns its FastTrackComplaints and FastTrackItems int collections
 * into RealmLists of RealmInteger, keeping their order. The getters and setters then read and
 * replace the stored fields directly, with no checks.
 */
package com.melrinix.emos.pt.core.realm;

import com.melrinix.emos.pt.core.obj.response.ResponseFTVisit;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmFastTrackVisit extends RealmObject {
    private String BIB;
    private int DischargeID;
    /**
     * Primary key of the stored record; the converting constructor copies it from the response's
     * ID.
     */
    @PrimaryKey
    private int ID;
    private String InterventionOnString;
    private int eventId;
    private int MedicalTentID;
    private String Note;
    private int PatientID;
    private int StaffID;
    private RealmList<RealmInteger> FastTrackComplaints;
    private RealmList<RealmInteger> FastTrackItems;
    private int DoctorID;


    /**
     * Leaves every field at its default (null strings and lists, zero ints); Realm object classes
     * need a public no-argument constructor.
     */
    public RealmFastTrackVisit() {}

    public RealmFastTrackVisit(ResponseFTVisit ftv)
    {
        this.BIB = ftv.BIB;
        this.DischargeID = ftv.DischargeID;
        this.ID = ftv.ID;
        this.InterventionOnString = ftv.InterventionOnString;
        this.eventId = ftv.eventId;
        this.MedicalTentID = ftv.MedicalTentID;
        this.Note  = ftv.Note;
        this.PatientID = ftv.PatientID;
        this.StaffID = ftv.StaffID;
        // The source collection must not be null, since the for-each loop dereferences it; an
        // empty one gives an empty list. For example, complaints 3 and 7 become two RealmInteger
        // entries holding 3 and 7, in that order.
        this.FastTrackComplaints = new RealmList<RealmInteger>();
        for(int i : ftv.FastTrackComplaints)
        {
            this.FastTrackComplaints.add(new RealmInteger(i));
        }
        // Same conversion as for the complaints, into a fresh list with new RealmInteger objects,
        // so the two lists never share elements.
        this.FastTrackItems = new RealmList<RealmInteger>();
        for(int i : ftv.FastTrackItems)
        {
            this.FastTrackItems.add(new RealmInteger(i));
        }
        this.DoctorID = ftv.DoctorID;
    }

    public String getBIB() {
        return BIB;
    }

    public void setBIB(String BIB) {
        this.BIB = BIB;
    }

    public int getDischargeID() {
        return DischargeID;
    }

    public void setDischargeID(int dischargeID) {
        DischargeID = dischargeID;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getInterventionOnString() {
        return InterventionOnString;
    }

    public void setInterventionOnString(String interventionOnString) {
        InterventionOnString = interventionOnString;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getMedicalTentID() {
        return MedicalTentID;
    }

    public void setMedicalTentID(int medicalTentID) {
        MedicalTentID = medicalTentID;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public int getPatientID() {
        return PatientID;
    }

    public void setPatientID(int patientID) {
        PatientID = patientID;
    }

    public int getStaffID() {
        return StaffID;
    }

    public void setStaffID(int staffID) {
        StaffID = staffID;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this object's
     * complaints; getFastTrackItems behaves the same way.
     */
    public RealmList<RealmInteger> getFastTrackComplaints() {
        return FastTrackComplaints;
    }

    public void setFastTrackComplaints(RealmList<RealmInteger> fastTrackComplaints) {
        FastTrackComplaints = fastTrackComplaints;
    }

    public RealmList<RealmInteger> getFastTrackItems() {
        return FastTrackItems;
    }

    public void setFastTrackItems(RealmList<RealmInteger> fastTrackItems) {
        FastTrackItems = fastTrackItems;
    }

    public int getDoctorID() {
        return DoctorID;
    }

    public void setDoctorID(int doctorID) {
        DoctorID = doctorID;
    }
}
