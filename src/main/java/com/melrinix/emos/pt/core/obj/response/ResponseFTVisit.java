/*
 * Builds a plain copy of a fast-track visit from its Realm object. Scalar fields are copied one by
 * one. Each list of RealmInteger wrappers is unwrapped into a new ArrayList of Integer values, in
 * the same order.
 */
package com.melrinix.emos.pt.core.obj.response;

import com.melrinix.emos.pt.core.realm.RealmFastTrackVisit;
import com.melrinix.emos.pt.core.realm.RealmInteger;

import java.util.ArrayList;

public class ResponseFTVisit {

    public String BIB = "";
    public int DischargeID;
    public int ID;
    public String InterventionOnString;
    public int eventId;
    public int MedicalTentID;
    public String Note;
    public int PatientID;
    public int StaffID;
    public ArrayList<Integer> FastTrackComplaints;
    public ArrayList<Integer> FastTrackItems;
    public int DoctorID;

    public ResponseFTVisit(RealmFastTrackVisit ftVisit) {
        BIB = ftVisit.getBIB();
        DischargeID = ftVisit.getDischargeID();
        ID = ftVisit.getID();
        InterventionOnString = ftVisit.getInterventionOnString();
        eventId = ftVisit.getEventId();
        MedicalTentID = ftVisit.getMedicalTentID();
        Note = ftVisit.getNote();
        PatientID = ftVisit.getPatientID();
        StaffID = ftVisit.getStaffID();

        // A fresh list is built so the response holds its own container, not the Realm collection;
        // a null list from the getter would make this loop throw.
        FastTrackComplaints = new ArrayList<>();
        for (RealmInteger integerFTC : ftVisit.getFastTrackComplaints()) {
            FastTrackComplaints.add(integerFTC.getContent());
        }

        FastTrackItems = new ArrayList<>();
        for (RealmInteger integerFTI : ftVisit.getFastTrackItems()) {
            FastTrackItems.add(integerFTI.getContent());
        }

        DoctorID = ftVisit.getDoctorID();
    }

    /**
     * Leaves BIB as an empty string, the ints at 0, and Note, InterventionOnString and both id
     * lists null.
     */
    public ResponseFTVisit() {

    }
}
