/*
 * Holds one fast-track visit: patient, staff, doctor and tent IDs, a BIB, a note, and two integer
 * ID lists. Beside the lists sit string fields FTComplaints and FTItems.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class FastTrackVisit {

    public String BIB;
    public int DischargeID;
    public ArrayList<Integer> FastTrackComplaints;
    public ArrayList<Integer> FastTrackItems;
    public String FTComplaints;
    public String FTItems;
    public int ID;
    public String InterventionOnString;
    public int MedicalTentID;
    public String MedicalTentName;
    public String Note;
    public int PatientID;
    public int StaffID;

    public String clientCode;
    public int eventId;
    public int DoctorID;

    /**
     * Most fields get 0, an empty string or an empty list. MedicalTentName, FTComplaints and
     * FTItems are not assigned here, so they stay null until set.
     */
    public FastTrackVisit() {
        this.BIB = "";
        this.DischargeID = 0;

        this.FastTrackComplaints = new ArrayList<Integer>();
        this.FastTrackItems = new ArrayList<Integer>();

        this.ID = 0;
        this.InterventionOnString = "";

        this.MedicalTentID = 0;
        this.Note = "";
        this.PatientID = 0;
        this.StaffID = 0;

        this.clientCode = "";
        this.eventId = 0;
        this.DoctorID = 0;
    }
}
