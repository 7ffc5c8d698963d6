/*
 * Holds one visit record as a Realm object, keyed by visitID. It is filled in one of two ways.
 * From a ResponseVisit, each plain int in its id lists is wrapped in a RealmInteger. From a
 * RealmVisitRequest, values and existing list elements are copied across through its getters. The
 * remaining methods are plain accessors that read or replace one field each, with no checks
 * between fields.
 */
package com.melrinix.emos.pt.core.realm;

import com.melrinix.emos.pt.core.obj.response.ResponseVisit;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmResponseVisit extends RealmObject {

    /**
     * Realm treats visitID as the primary key, so two stored visits cannot share a value:
     * copyToRealmOrUpdate replaces the stored visit with that key, while copyToRealm of a
     * duplicate fails.
     */
    @PrimaryKey
    private int visitID;
    /**
     * Plain int columns in Realm cannot hold null, so any id that was never set reads as 0.
     */
    private int patientID;
    private int tentID;
    private int eventId;
    private int sectionID;
    private int bedID;
    private String checkInNote;
    private int checkInStaffID;
    /**
     * Times are kept as the strings received, once as given and once in UTC; nothing in this class
     * parses or compares them.
     */
    private String checkInTime;
    private String checkInTimeUTC;
    private String addmittedNote;
    private int addmittedStaffID;
    /**
     * Id lists hold RealmInteger objects rather than int values, so each id is wrapped in its own
     * RealmInteger.
     */
    private RealmList<RealmInteger> chiefComplaintsIds;
    private String addmittedTime;
    private String addmittedTimeUTC;
    private String checkOutNote;
    private int checkOutStaffID;
    private String checkOutTime;
    private String checkOutTimeUTC;
    private int attendingDoctorId;
    /**
     * status is stored as a raw int; no set of allowed values is enforced here.
     */
    private int status;
    private double temperature;
    private int sodiumLevel;
    private RealmList<RealmInteger> diagnoseIds;
    private RealmList<RealmInteger> treatmentIds;
    private int hospitalID;
    private int vehicleID;
    private int transferredTentID;
    private int transportMeansID;
    private int shoeBrandID;
    private int shoeModelID;
    private int shoeAgeID;
    /**
     * The boxed Boolean fields can be null, which is distinct from false, unlike the int fields.
     */
    private Boolean notifyContact;
    private Boolean notifyCEMStuff;
    /**
     * patient holds a RealmWSPatientAdm object next to patientID; nothing here checks that the two
     * describe the same patient.
     */
    private RealmWSPatientAdm patient;

    /**
     * Realm needs this public no-argument constructor to build instances when reading; every field
     * starts at its Java default, 0 for numbers and null for strings, Booleans, lists and patient.
     */
    public RealmResponseVisit() {
    }

    /**
     * Builds a new, unmanaged visit from a ResponseVisit. Scalar and string fields are copied
     * directly, and the patient is converted through RealmWSPatientAdm's own constructor. Each id
     * list becomes a fresh RealmList with one RealmInteger per id, in source order; for example,
     * chiefComplaintsIds {4, 9} becomes two RealmInteger entries wrapping 4 and 9. A null id list
     * on responseVisit makes its for-each loop throw NullPointerException, so all three lists must
     * be non-null, though they may be empty.
     */
    public RealmResponseVisit(ResponseVisit responseVisit) {
        this.patient = new RealmWSPatientAdm(responseVisit.patient);
        this.visitID = responseVisit.visitID;
        this.patientID = responseVisit.patientID;
        this.tentID = responseVisit.tentID;
        this.eventId = responseVisit.eventId;
        this.sectionID = responseVisit.sectionID;
        this.bedID = responseVisit.bedID;
        this.checkInNote = responseVisit.checkInNote;
        this.checkInStaffID = responseVisit.checkInStaffID;
        this.checkInTime = responseVisit.checkInTime;
        this.checkInTimeUTC = responseVisit.checkInTimeUTC;
        this.addmittedNote = responseVisit.addmittedNote;
        this.addmittedStaffID = responseVisit.addmittedStaffID;
        // The list field is null until assigned here, so it must be created before the loop adds
        // to it.
        this.chiefComplaintsIds = new RealmList<>();
        for (int chiefComplaintsId : responseVisit.chiefComplaintsIds) {
            this.chiefComplaintsIds.add(new RealmInteger(chiefComplaintsId));
        }
        this.treatmentIds = new RealmList<>();
        for (int treatmentId : responseVisit.treatmentIds) {
            this.treatmentIds.add(new RealmInteger(treatmentId));
        }
        this.addmittedTime = responseVisit.addmittedTime;
        this.addmittedTimeUTC = responseVisit.addmittedTimeUTC;
        this.checkOutNote = responseVisit.checkOutNote;
        this.checkOutStaffID = responseVisit.checkOutStaffID;
        this.checkOutTime = responseVisit.checkOutTime;
        this.checkOutTimeUTC = responseVisit.checkOutTimeUTC;
        this.attendingDoctorId = responseVisit.attendingDoctorId;
        this.status = responseVisit.status;
        this.temperature = responseVisit.temperature;
        this.sodiumLevel = responseVisit.sodiumLevel;
        this.diagnoseIds = new RealmList<>();
        for (int diagnoseId : responseVisit.diagnoseIds) {
            this.diagnoseIds.add(new RealmInteger(diagnoseId));
        }
        this.hospitalID = responseVisit.hospitalID;
        this.vehicleID = responseVisit.vehicleID;
        this.transferredTentID = responseVisit.transferredTentID;
        this.transportMeansID = responseVisit.transportMeansID;
        this.shoeBrandID = responseVisit.shoeBrandID;
        this.shoeModelID = responseVisit.shoeModelID;
        this.shoeAgeID = responseVisit.shoeAgeID;
        this.notifyContact = responseVisit.notifyContact;
        this.notifyCEMStuff = responseVisit.notifyCEMStuff;
    }

    /**
     * Copies a RealmVisitRequest into a visit with the same field values. Unlike the other
     * constructor, the patient is taken by reference instead of being rebuilt, so both objects
     * point at the same RealmWSPatientAdm.
     */
    public RealmResponseVisit(RealmVisitRequest realmVisitRequest) {
        this.patient = realmVisitRequest.getPatient();
        this.visitID = realmVisitRequest.getVisitID();
        this.patientID = realmVisitRequest.getPatientID();
        this.tentID = realmVisitRequest.getTentID();
        this.eventId = realmVisitRequest.getEventId();
        this.sectionID = realmVisitRequest.getSectionID();
        this.bedID = realmVisitRequest.getBedID();
        this.checkInNote = realmVisitRequest.getCheckInNote();
        this.checkInStaffID = realmVisitRequest.getCheckInStaffID();
        this.checkInTime = realmVisitRequest.getCheckInTime();
        this.checkInTimeUTC = realmVisitRequest.getCheckInTimeUTC();
        this.addmittedNote = realmVisitRequest.getAddmittedNote();
        this.addmittedStaffID = realmVisitRequest.getAddmittedStaffID();
        // A new list is made rather than reusing the request's list, so adding or removing entries
        // later on one side does not change the other; the RealmInteger elements themselves are
        // still shared.
        this.chiefComplaintsIds = new RealmList<>();
        this.chiefComplaintsIds.addAll(realmVisitRequest.getChiefComplaintsIds());
        this.treatmentIds = new RealmList<>();
        this.treatmentIds.addAll(realmVisitRequest.getTreatmentIds());
        this.addmittedTime = realmVisitRequest.getAddmittedTime();
        this.addmittedTimeUTC = realmVisitRequest.getAddmittedTimeUTC();
        this.checkOutNote = realmVisitRequest.getCheckOutNote();
        this.checkOutStaffID = realmVisitRequest.getCheckOutStaffID();
        this.checkOutTime = realmVisitRequest.getCheckOutTime();
        this.checkOutTimeUTC = realmVisitRequest.getCheckOutTimeUTC();
        this.attendingDoctorId = realmVisitRequest.getAttendingDoctorId();
        this.status = realmVisitRequest.getStatus();
        this.temperature = realmVisitRequest.getTemperature();
        this.sodiumLevel = realmVisitRequest.getSodiumLevel();
        this.diagnoseIds = new RealmList<>();
        this.diagnoseIds.addAll(realmVisitRequest.getDiagnoseIds());
        this.hospitalID = realmVisitRequest.getHospitalID();
        this.vehicleID = realmVisitRequest.getVehicleID();
        this.transferredTentID = realmVisitRequest.getTransferredTentID();
        this.transportMeansID = realmVisitRequest.getTransportMeansID();
        this.shoeBrandID = realmVisitRequest.getShoeBrandID();
        this.shoeModelID = realmVisitRequest.getShoeModelID();
        this.shoeAgeID = realmVisitRequest.getShoeAgeID();
        this.notifyContact = realmVisitRequest.getNotifyContact();
        this.notifyCEMStuff = realmVisitRequest.getNotifyCEMStuff();
    }

    /**
     * Returns the stored patient object itself, so changes made through it show up in this visit.
     */
    public RealmWSPatientAdm getPatient() {
        return patient;
    }

    public void setPatient(RealmWSPatientAdm patient) {
        this.patient = patient;
    }

    public int getVisitID() {
        return visitID;
    }

    /**
     * Because visitID is the primary key, a new value makes this object match a different stored
     * visit when it is next copied into Realm.
     */
    public void setVisitID(int visitID) {
        this.visitID = visitID;
    }

    public int getPatientID() {
        return patientID;
    }

    public void setPatientID(int patientID) {
        this.patientID = patientID;
    }

    public int getTentID() {
        return tentID;
    }

    public void setTentID(int tentID) {
        this.tentID = tentID;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getSectionID() {
        return sectionID;
    }

    public void setSectionID(int sectionID) {
        this.sectionID = sectionID;
    }

    public int getBedID() {
        return bedID;
    }

    public void setBedID(int bedID) {
        this.bedID = bedID;
    }

    public String getCheckInNote() {
        return checkInNote;
    }

    public void setCheckInNote(String checkInNote) {
        this.checkInNote = checkInNote;
    }

    public int getCheckInStaffID() {
        return checkInStaffID;
    }

    public void setCheckInStaffID(int checkInStaffID) {
        this.checkInStaffID = checkInStaffID;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getCheckInTimeUTC() {
        return checkInTimeUTC;
    }

    public void setCheckInTimeUTC(String checkInTimeUTC) {
        this.checkInTimeUTC = checkInTimeUTC;
    }

    public String getAddmittedNote() {
        return addmittedNote;
    }

    public void setAddmittedNote(String addmittedNote) {
        this.addmittedNote = addmittedNote;
    }

    public int getAddmittedStaffID() {
        return addmittedStaffID;
    }

    public void setAddmittedStaffID(int addmittedStaffID) {
        this.addmittedStaffID = addmittedStaffID;
    }

    public String getAddmittedTime() {
        return addmittedTime;
    }

    public void setAddmittedTime(String addmittedTime) {
        this.addmittedTime = addmittedTime;
    }

    public String getAddmittedTimeUTC() {
        return addmittedTimeUTC;
    }

    public void setAddmittedTimeUTC(String addmittedTimeUTC) {
        this.addmittedTimeUTC = addmittedTimeUTC;
    }

    public String getCheckOutNote() {
        return checkOutNote;
    }

    public void setCheckOutNote(String checkOutNote) {
        this.checkOutNote = checkOutNote;
    }

    public int getCheckOutStaffID() {
        return checkOutStaffID;
    }

    public void setCheckOutStaffID(int checkOutStaffID) {
        this.checkOutStaffID = checkOutStaffID;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public String getCheckOutTimeUTC() {
        return checkOutTimeUTC;
    }

    public void setCheckOutTimeUTC(String checkOutTimeUTC) {
        this.checkOutTimeUTC = checkOutTimeUTC;
    }

    public int getAttendingDoctorId() {
        return attendingDoctorId;
    }

    public void setAttendingDoctorId(int attendingDoctorId) {
        this.attendingDoctorId = attendingDoctorId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public int getSodiumLevel() {
        return sodiumLevel;
    }

    public void setSodiumLevel(int sodiumLevel) {
        this.sodiumLevel = sodiumLevel;
    }

    /**
     * Returns the live list, not a copy: adding or removing through it changes this visit's
     * complaint ids.
     */
    public RealmList<RealmInteger> getChiefComplaintsIds() {
        return chiefComplaintsIds;
    }

    /**
     * Stores the caller's list as is, so the caller and this visit then share one list; passing
     * null leaves the field null.
     */
    public void setChiefComplaintsIds(RealmList<RealmInteger> chiefComplaintsIds) {
        this.chiefComplaintsIds = chiefComplaintsIds;
    }

    /**
     * Same as the complaint list getter: the returned list is the field itself, and edits to it
     * are edits to this visit.
     */
    public RealmList<RealmInteger> getDiagnoseIds() {
        return diagnoseIds;
    }

    public void setDiagnoseIds(RealmList<RealmInteger> diagnoseIds) {
        this.diagnoseIds = diagnoseIds;
    }

    public int getHospitalID() {
        return hospitalID;
    }

    public void setHospitalID(int hospitalID) {
        this.hospitalID = hospitalID;
    }

    public int getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID) {
        this.vehicleID = vehicleID;
    }

    public int getTransferredTentID() {
        return transferredTentID;
    }

    public void setTransferredTentID(int transferredTentID) {
        this.transferredTentID = transferredTentID;
    }

    public int getTransportMeansID() {
        return transportMeansID;
    }

    public void setTransportMeansID(int transportMeansID) {
        this.transportMeansID = transportMeansID;
    }

    public int getShoeBrandID() {
        return shoeBrandID;
    }

    public void setShoeBrandID(int shoeBrandID) {
        this.shoeBrandID = shoeBrandID;
    }

    public int getShoeModelID() {
        return shoeModelID;
    }

    public void setShoeModelID(int shoeModelID) {
        this.shoeModelID = shoeModelID;
    }

    public int getShoeAgeID() {
        return shoeAgeID;
    }

    public void setShoeAgeID(int shoeAgeID) {
        this.shoeAgeID = shoeAgeID;
    }

    /**
     * May return null; assigning the result to a boolean unboxes it and then throws
     * NullPointerException.
     */
    public Boolean getNotifyContact() {
        return notifyContact;
    }

    public void setNotifyContact(Boolean notifyContact) {
        this.notifyContact = notifyContact;
    }

    /**
     * As with getNotifyContact, the result can be null and must be checked before unboxing.
     */
    public Boolean getNotifyCEMStuff() {
        return notifyCEMStuff;
    }

    public void setNotifyCEMStuff(Boolean notifyCEMStuff) {
        this.notifyCEMStuff = notifyCEMStuff;
    }

    /**
     * Returns the treatment list itself, so callers that modify it change this visit's treatments
     * directly.
     */
    public RealmList<RealmInteger> getTreatmentIds() {
        return treatmentIds;
    }

    /**
     * Replaces the treatment list with the caller's own list object rather than copying its
     * entries.
     */
    public void setTreatmentIds(RealmList<RealmInteger> treatmentIds) {
        this.treatmentIds = treatmentIds;
    }
}
