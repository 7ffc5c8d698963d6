/*
 * Gathers everything about one patient visit in a tent as public fields: identity, check-in,
 * admission and check-out times and notes, bed and care, transport, diagnosis and complaints, and
 * shoe details. The constructor gives each string an empty value, each list an empty ArrayList and
 * the three Booleans false. setValues copies another Admission over this one. setBed overwrites
 * only the bed and care fields.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class Admission {
    /**
     * ID, PatID, BedID and CareID are not assigned in the constructor, so they rely on Java's
     * default of 0 until setValues or setBed fills them.
     */
    public int AddmittedStaffID, AttendingID, BedID, CareID, CheckInStaffID, CheckOutStaffID, EventID, ID, LanguageID, PatID, TentID, TransportMeans;
    public int TransTentID, HospitalID, VehicleID;
    /**
     * Boxed Booleans. The constructor sets them to false, but setValues copies them as they are,
     * so a source holding null leaves null here.
     */
    public Boolean FamilyMemberWaiting, CEMInform, NotifyContact;

    public String AddmittedNote, AddmittedTime, BIB, BedName, CareName, CheckInNote, CheckInTime, CheckOutNote, StatusID;
    public String CheckOutTime, Complaints, Diagnosis, SodiumLevel, FirstName, Language, LastName, TentName, TentStatus, Temperature;
    public String TransTentName, Wrist, VehicleName, HospitalName, ShoesAge, ShoesBrand, ShoesModel;


    /**
     * Starts empty. Once setValues runs, this list is the same object as the source's list, so
     * adding to it on one Admission shows on the other.
     */
    public ArrayList<String> DiagList;

    public ArrayList<String> ComplaintList;

    /**
     * After construction no string field is null, which lets callers read them without null checks
     * until setValues copies in a null.
     */
    public Admission() {
        this.EventID = 0;
        this.BIB = "";
        this.Wrist = "";
        this.FirstName = "";
        this.LastName = "";
        this.CheckInTime = "";
        this.CheckInNote = "";
        this.CheckInStaffID = 0;
        this.CheckOutTime = "";
        this.CheckOutNote = "";
        this.CheckOutStaffID = 0;
        this.AddmittedTime = "";
        this.AddmittedNote = "";
        this.AddmittedStaffID = 0;

        this.CEMInform = false;
        this.NotifyContact = false;
        this.FamilyMemberWaiting = false;

        this.HospitalID = 0;
        this.HospitalName = "";

        this.VehicleName = "";
        this.VehicleID = 0;
        this.TransportMeans = 0;

        this.BedName = "";
        this.CareName = "";
        this.TentID = 0;
        this.TentName = "";
        this.TentStatus = "";

        this.DiagList = new ArrayList<String>();
        this.Diagnosis = "";
        this.CEMInform = false;
        this.NotifyContact = false;
        this.FamilyMemberWaiting = false;

        this.LanguageID = 0;
        this.Language = "";
        this.TransTentID = 0;
        this.TransTentName = "";

        this.ComplaintList = new ArrayList<String>();
        this.Complaints = "";
        this.AttendingID = 0;

        this.Temperature = "";
        this.SodiumLevel = "";

        this.StatusID = "";

	    // Shoes
        this.ShoesAge = "";
        this.ShoesBrand = "";
	    this.ShoesModel = "";
    }

    /**
     * Assigns each field from adm in turn, so this becomes a shallow copy. Strings and both lists
     * are shared, not duplicated. A null adm throws NullPointerException on the first read. The
     * flags are assigned twice, but both assignments copy the same values.
     */
    public void setValues(Admission adm) {
        BIB = adm.BIB;
        Wrist = adm.Wrist;

        FirstName = adm.FirstName;
        LastName = adm.LastName;

        EventID = adm.EventID;
        ID = adm.ID;
        PatID = adm.PatID;
        TentID = adm.TentID;

        BedID = adm.BedID;
        CareID = adm.CareID;

        HospitalID = adm.HospitalID;
        VehicleID = adm.VehicleID;

        LanguageID = adm.LanguageID;
        Language = adm.Language;
        TransTentID = adm.TransTentID;

        TransportMeans = adm.TransportMeans;

        CheckInTime = adm.CheckInTime;
        CheckInNote = adm.CheckInNote;
        CheckInStaffID = adm.CheckInStaffID;
        CheckOutTime = adm.CheckOutTime;
        CheckOutNote = adm.CheckOutNote;
        CheckOutStaffID = adm.CheckOutStaffID;
        AddmittedTime = adm.AddmittedTime;
        AddmittedNote = adm.AddmittedNote;
        AddmittedStaffID = adm.AddmittedStaffID;

        FamilyMemberWaiting = adm.FamilyMemberWaiting;
        CEMInform = adm.CEMInform;
        NotifyContact = adm.NotifyContact;

        StatusID = adm.StatusID;

        HospitalName = adm.HospitalName;

        VehicleName = adm.VehicleName;
        TransTentName = adm.TransTentName;
        BedName = adm.BedName;
        CareName = adm.CareName;
        TentName = adm.TentName;
        TentStatus = adm.TentStatus;

        DiagList = adm.DiagList;
        Diagnosis = adm.Diagnosis;
        CEMInform = adm.CEMInform;
        NotifyContact = adm.NotifyContact;
        FamilyMemberWaiting = adm.FamilyMemberWaiting;

        ComplaintList = adm.ComplaintList;
        Complaints = adm.Complaints;
        AttendingID = adm.AttendingID;

        Temperature = adm.Temperature;
        SodiumLevel = adm.SodiumLevel;

        ShoesAge = adm.ShoesAge;
		ShoesBrand = adm.ShoesBrand;
		ShoesModel = adm.ShoesModel;
    }

    /**
     * The bed's section is taken as the care level. For example, a bed with SectionID 4 sets
     * CareID to 4 and CareName to the section's name. A null bed throws NullPointerException.
     */
    public void setBed(Bed bed) {
        BedID = bed.ID;
        BedName = bed.Name;
        CareID = bed.SectionID;
        CareName = bed.SectionName;
    }

}
