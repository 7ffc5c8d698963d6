/*
 * Bundles one visit's check-in, admission and check-out data with readings, transfer ids and
 * flags. The data sits in mostly private fields reached through plain getters and setters, which
 * store and return values unchanged. Nothing is checked or converted: times stay strings, ids stay
 * ints, and the two id lists are kept by reference. A new instance starts with every int at 0,
 * temperature at 0.0, and strings, lists and Booleans null.
 */
package com.melrinix.emos.pt.core.obj.response;

import java.util.ArrayList;

public class ResponseCheckOut {

    private int visitID;
    private int patientID;
    private int tentID;
    private int eventId;
    private int sectionID;
    private int bedID;
    private String checkInNote;
    private int checkInStaffID;
    private String checkInTime;

    private String addmittedNote;
    private int addmittedStaffID;
    /**
     * Package-private, unlike the fields around it, so code in this package can read or replace it
     * without the setter; it is null until set.
     */
    ArrayList<Integer> chiefComplaintsIds;
    private String addmittedTime;

    private String checkOutNote;
    private int checkOutStaffID;
    private String checkOutTime;

    private int attendingDoctorId;

    /**
     * Held as a bare int; this class gives no meaning to any particular value.
     */
    private int status;
    private double temperature;
    /**
     * An int, so it cannot hold a fraction; any rounding of a reading happens before
     * setSodiumLevel is called.
     */
    private int sodiumLevel;

    /**
     * Also package-private and null until set; getDiagnoseIds returns this same list, so edits
     * made through it change this object.
     */
    ArrayList<Integer> diagnoseIds;

    private int hospitalID;
    private int vehicleID;
    private int transferredTentID;
    private int transportMeansID;

    private int shoeBrandID;
    private int shoeModelID;
    private int shoeAgeID;
    /**
     * Boxed Booleans default to null, not false; unboxing an unset flag in a condition throws a
     * NullPointerException.
     */
    private Boolean notifyContact;
    private Boolean notifyCEMStuff;

    /**
     * Sets nothing, so an object built this way reports 0 for ids and status, 0.0 for temperature,
     * and null for text, lists and flags.
     */
    public ResponseCheckOut() {

    }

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

    /**
     * Stores the time text exactly as given; no format is checked or parsed here.
     */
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

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * response.
     */
    public ArrayList<Integer> getChiefComplaintsIds() {
        return chiefComplaintsIds;
    }

    /**
     * Keeps the caller's list by reference; passing null makes later getChiefComplaintsIds calls
     * return null.
     */
    public void setChiefComplaintsIds(ArrayList<Integer> chiefComplaintsIds) {
        this.chiefComplaintsIds = chiefComplaintsIds;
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

    public int getStatus() {return status; }

    public void setStatus(int status) {this.status = status; }

    public double getTemperature() { return temperature; }

    /**
     * No range check, so any double, NaN included, is stored.
     */
    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public int getSodiumLevel() {
        return sodiumLevel;
    }

    public void setSodiumLevel(int sodiumLevel) {
        this.sodiumLevel = sodiumLevel;
    }

    public ArrayList<Integer> getDiagnoseIds() { return diagnoseIds; }

    /**
     * Same by-reference rule as setChiefComplaintsIds: the list passed in becomes the stored list.
     */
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
}
