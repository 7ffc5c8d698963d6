/*
 * Holds one patient visit as a flat object whose public fields mirror the realm visit types, each
 * paired with plain getters and setters. An instance is built in one of three ways: empty with
 * default values, or copied from a RealmResponseVisit or a RealmVisitRequest, where both copy the
 * same fields and unwrap their RealmInteger id lists into plain Integer lists. After construction,
 * setVisit overwrites every field from another instance and setBed updates the bed and section ids
 * together. Lists and the patient object passed through setVisit or the setters are stored by
 * reference, so those objects end up shared between holders.
 */
package com.melrinix.emos.pt.core.obj.response;

import com.melrinix.emos.pt.core.obj.Bed;
import com.melrinix.emos.pt.core.obj.WSPatient;
import com.melrinix.emos.pt.core.realm.RealmInteger;
import com.melrinix.emos.pt.core.realm.RealmResponseVisit;
import com.melrinix.emos.pt.core.realm.RealmVisitRequest;

import java.util.ArrayList;

public class ResponseVisit {
    /**
     * Each of the three visit stages (admitted, check-in and check-out) carries a note, a staff id
     * and a local time string, and a matching UTC string is declared at the end; the UTC strings
     * and treatmentIds have no getter or setter in this class and are reachable only as public
     * fields.
     */
    public String addmittedNote;
    public int addmittedStaffID;
    public String addmittedTime;
    public int attendingDoctorId;
    public int bedID;
    public String checkInNote;
    public int checkInStaffID;
    public String checkInTime;
    public String checkOutNote;
    public int checkOutStaffID;
    public String checkOutTime;
    /**
     * The three id lists hold plain Integer values that the realm constructors unwrap from
     * RealmInteger wrappers; their order follows the iteration order of the source list.
     */
    public ArrayList<Integer> chiefComplaintsIds;
    public ArrayList<Integer> diagnoseIds;
    public ArrayList<Integer> treatmentIds;
    public int eventId;
    public int hospitalID;
    /**
     * These two flags are boxed Boolean rather than boolean, so unlike the int fields they can
     * hold null when assigned one; the default constructor sets both to false.
     */
    public Boolean notifyCEMStuff;
    public Boolean notifyContact;
    public WSPatient patient;
    public int patientID;
    public int sectionID;
    public int shoeAgeID;
    public int shoeBrandID;
    public int shoeModelID;
    public int sodiumLevel;
    public int status;
    public double temperature;
    public int tentID;
    public int transferredTentID;
    public int transportMeansID;
    public int vehicleID;
    public int visitID;
    public String checkInTimeUTC;
    public String addmittedTimeUTC;
    public String checkOutTimeUTC;

    /**
     * Gives every field an empty value: strings become "", numbers 0, lists new and empty, flags
     * false and patient a fresh WSPatient. The three UTC strings are not assigned here, so they
     * stay null while the other time strings are "", and code reading a default instance must
     * allow for that difference.
     */
    public ResponseVisit(){
        addmittedNote = "";
        addmittedStaffID = 0;
        addmittedTime = "";
        attendingDoctorId = 0;
        bedID = 0;
        checkInNote = "";
        checkInStaffID = 0;
        checkInTime = "";
        checkOutNote = "";
        checkOutStaffID = 0;
        checkOutTime = "";
        chiefComplaintsIds = new ArrayList<>();
        diagnoseIds = new ArrayList<>();
        treatmentIds = new ArrayList<>();
        eventId = 0;
        hospitalID = 0;
        notifyCEMStuff = false;
        notifyContact = false;
        patient = new WSPatient();
        patientID = 0;
        sectionID = 0;
        shoeAgeID = 0;
        shoeBrandID = 0;
        shoeModelID = 0;
        sodiumLevel = 0;
        status = 0;
        temperature = 0;
        tentID = 0;
        transferredTentID = 0;
        transportMeansID = 0;
        vehicleID = 0;
        visitID = 0;
    }

    /**
     * Copies a stored realm visit field by field, wrapping the realm patient in a new WSPatient
     * and rebuilding each id list, so the response never holds the realm object's own list
     * instances.
     */
    public ResponseVisit(RealmResponseVisit visit){
        patient = new WSPatient(visit.getPatient());
        visitID = visit.getVisitID();
        patientID = visit.getPatientID();
        tentID = visit.getTentID();
        eventId = visit.getEventId();
        sectionID = visit.getSectionID();
        bedID = visit.getBedID();
        checkInNote = visit.getCheckInNote();
        checkInStaffID = visit.getCheckInStaffID();
        checkInTime = visit.getCheckInTime();
        checkInTimeUTC = visit.getCheckInTimeUTC();
        addmittedNote = visit.getAddmittedNote();
        addmittedStaffID = visit.getAddmittedStaffID();
        // A new list is built and filled with each wrapper's content instead of reusing the realm
        // list; for example, wrappers holding 4, 7 and 9 give the list [4, 7, 9]. Because the
        // realm list is iterated, a null source list would throw before the remaining fields are
        // set.
        chiefComplaintsIds = new ArrayList<>();
        for (RealmInteger id : visit.getChiefComplaintsIds()){
            chiefComplaintsIds.add(id.getContent());
        }
        // Time, note and staff fields are assigned in no fixed stage order; the assignments are
        // independent, so their order does not affect the result.
        addmittedTime = visit.getAddmittedTime();
        addmittedTimeUTC = visit.getAddmittedTimeUTC();
        checkOutNote = visit.getCheckOutNote();
        checkOutStaffID = visit.getCheckOutStaffID();
        checkOutTime = visit.getCheckOutTime();
        checkOutTimeUTC = visit.getCheckOutTimeUTC();
        attendingDoctorId = visit.getAttendingDoctorId();
        status = visit.getStatus();
        temperature = visit.getTemperature();
        sodiumLevel = visit.getSodiumLevel();
        // Diagnose ids are unwrapped the same way as the chief complaint ids, into a list owned
        // only by this response.
        diagnoseIds = new ArrayList<>();
        for (RealmInteger id : visit.getDiagnoseIds()){
            diagnoseIds.add(id.getContent());
        }
        // Treatment ids follow the same unwrapping; this field has no accessor here, so this
        // constructor, the RealmVisitRequest one and setVisit are the only places in this class
        // that assign it.
        treatmentIds = new ArrayList<>();
        for (RealmInteger id : visit.getTreatmentIds()){
            treatmentIds.add(id.getContent());
        }
        hospitalID = visit.getHospitalID();
        vehicleID = visit.getVehicleID();
        transferredTentID = visit.getTransferredTentID();
        transportMeansID = visit.getTransportMeansID();
        shoeBrandID = visit.getShoeBrandID();
        shoeModelID = visit.getShoeModelID();
        shoeAgeID = visit.getShoeAgeID();
        notifyContact = visit.getNotifyContact();
        notifyCEMStuff = visit.getNotifyCEMStuff();
    }

    /**
     * Mirrors the RealmResponseVisit constructor field for field, so a visit request and a stored
     * visit yield responses of the same shape. A field added to the class needs a matching line in
     * both realm constructors and in setVisit, or that copy path leaves it at Java's default (null
     * or 0).
     */
    public ResponseVisit(RealmVisitRequest visit){
        patient = new WSPatient(visit.getPatient());
        visitID = visit.getVisitID();
        patientID = visit.getPatientID();
        tentID = visit.getTentID();
        eventId = visit.getEventId();
        sectionID = visit.getSectionID();
        bedID = visit.getBedID();
        checkInNote = visit.getCheckInNote();
        checkInStaffID = visit.getCheckInStaffID();
        checkInTime = visit.getCheckInTime();
        checkInTimeUTC = visit.getCheckInTimeUTC();
        addmittedNote = visit.getAddmittedNote();
        addmittedStaffID = visit.getAddmittedStaffID();
        chiefComplaintsIds = new ArrayList<>();
        for (RealmInteger id : visit.getChiefComplaintsIds()){
            chiefComplaintsIds.add(id.getContent());
        }
        addmittedTime = visit.getAddmittedTime();
        addmittedTimeUTC = visit.getAddmittedTimeUTC();
        checkOutNote = visit.getCheckOutNote();
        checkOutStaffID = visit.getCheckOutStaffID();
        checkOutTime = visit.getCheckOutTime();
        checkOutTimeUTC = visit.getCheckOutTimeUTC();
        attendingDoctorId = visit.getAttendingDoctorId();
        status = visit.getStatus();
        temperature = visit.getTemperature();
        sodiumLevel = visit.getSodiumLevel();
        diagnoseIds = new ArrayList<>();
        for (RealmInteger id : visit.getDiagnoseIds()){
            diagnoseIds.add(id.getContent());
        }
        treatmentIds = new ArrayList<>();
        for (RealmInteger id : visit.getTreatmentIds()){
            treatmentIds.add(id.getContent());
        }
        hospitalID = visit.getHospitalID();
        vehicleID = visit.getVehicleID();
        transferredTentID = visit.getTransferredTentID();
        transportMeansID = visit.getTransportMeansID();
        shoeBrandID = visit.getShoeBrandID();
        shoeModelID = visit.getShoeModelID();
        shoeAgeID = visit.getShoeAgeID();
        notifyContact = visit.getNotifyContact();
        notifyCEMStuff = visit.getNotifyCEMStuff();
        patient = new WSPatient(visit.getPatient());
    }

    /**
     * The getters and setters below read and write the public fields directly, with no validation
     * or copying.
     */
    public int getVisitID() {
        return visitID;
    }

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

    /**
     * Returns the boxed flag as stored, which may be null if a caller or the source object
     * supplied null.
     */
    public Boolean getNotifyContact() {
        return notifyContact;
    }

    public void setNotifyContact(Boolean notifyContact) {
        this.notifyContact = notifyContact;
    }

    public Boolean getNotifyCEMStuff() {
        return notifyCEMStuff;
    }

    public void setNotifyCEMStuff(Boolean notifyCEMStuff) {
        this.notifyCEMStuff = notifyCEMStuff;
    }

    /**
     * Returns the live WSPatient, so changes made through it alter this visit's patient.
     */
    public WSPatient getPatient() {
        return patient;
    }

    /**
     * Stores the given patient by reference; patientID is not updated to match, so callers that
     * change the patient must keep patientID in step themselves.
     */
    public void setPatient(WSPatient patient) {
        this.patient = patient;
    }

    /**
     * Returns the live list, so adding or removing ids through the returned reference changes this
     * object.
     */
    public ArrayList<Integer> getChiefComplaintsIds() {
        return chiefComplaintsIds;
    }

    /**
     * Keeps the caller's list as is, without copying, so the caller and this object share it from
     * then on.
     */
    public void setChiefComplaintsIds(ArrayList<Integer> chiefComplaintsIds) {
        this.chiefComplaintsIds = chiefComplaintsIds;
    }

    /**
     * Temperature is a double while sodiumLevel is an int, so only temperature keeps fractional
     * readings.
     */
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
     * Like the chief complaint list, the returned diagnose list is live and the setter stores the
     * given list without copying.
     */
    public ArrayList<Integer> getDiagnoseIds() {
        return diagnoseIds;
    }

    public void setDiagnoseIds(ArrayList<Integer> diagnoseIds) {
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
     * Overwrites every field of this instance with the values of another, including the three UTC
     * strings and treatmentIds that have no accessors. Numbers, strings and flags are copied by
     * value, while the lists and the patient are copied by reference. A null argument throws a
     * NullPointerException on the first assignment, before any field changes.
     */
    public void setVisit(ResponseVisit visit){
        this.addmittedNote = visit.addmittedNote;
        this.addmittedStaffID = visit.addmittedStaffID;
        this.addmittedTime = visit.addmittedTime;
        this.addmittedTimeUTC = visit.addmittedTimeUTC;
        this.attendingDoctorId = visit.attendingDoctorId;
        this.bedID = visit.bedID;
        this.checkInNote = visit.checkInNote;
        this.checkInStaffID = visit.checkInStaffID;
        this.checkInTime = visit.checkInTime;
        this.checkInTimeUTC = visit.checkInTimeUTC;
        this.checkOutNote = visit.checkOutNote;
        this.checkOutStaffID = visit.checkOutStaffID;
        this.checkOutTime = visit.checkOutTime;
        this.checkOutTimeUTC = visit.checkOutTimeUTC;
        // The three id lists are shared, not cloned; after this call, adding an id to
        // visit.diagnoseIds also shows up in this.diagnoseIds.
        this.chiefComplaintsIds = visit.chiefComplaintsIds;
        this.diagnoseIds = visit.diagnoseIds;
        this.treatmentIds = visit.treatmentIds;
        this.eventId = visit.eventId;
        this.hospitalID = visit.hospitalID;
        this.notifyCEMStuff = visit.notifyCEMStuff;
        this.notifyContact = visit.notifyContact;
        // The patient is shared the same way: both visits refer to one WSPatient, so an edit
        // through either is seen by both, while patientID is copied as a separate int.
        this.patient = visit.patient;
        this.patientID = visit.patientID;
        this.sectionID = visit.sectionID;
        this.shoeAgeID = visit.shoeAgeID;
        this.shoeBrandID = visit.shoeBrandID;
        this.shoeModelID = visit.shoeModelID;
        this.sodiumLevel = visit.sodiumLevel;
        this.status = visit.status;
        this.temperature = visit.temperature;
        this.tentID = visit.tentID;
        this.transferredTentID = visit.transferredTentID;
        this.transportMeansID = visit.transportMeansID;
        this.vehicleID = visit.vehicleID;
        this.visitID = visit.visitID;
    }

    /**
     * Moves the visit to another bed by taking both the bed id and its section id from the Bed, so
     * the two stay consistent without a separate setSectionID call. A null bed throws on the first
     * line, before either field changes.
     */
    public void setBed(Bed bed){
        this.bedID = bed.ID;
        this.sectionID = bed.SectionID;
    }
}
