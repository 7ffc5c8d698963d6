/*
 * Stores one visit record in the local Realm database. It holds the fields of a ResponseVisit plus
 * a local completion flag. The response-based constructor copies each scalar and string field
 * straight across and wraps the nested patient in a new RealmWSPatientAdm. It also turns each of
 * the three int id lists into a RealmList of RealmInteger wrappers, keeping their order.
 * Everything else is plain getters and setters over those fields. The primary key ID is never
 * taken from the response, so it stays 0 until setID is called.
 */
package com.melrinix.emos.pt.core.realm;

import com.melrinix.emos.pt.core.obj.response.ResponseVisit;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Extending RealmObject lets Realm persist the fields below as columns of one stored visit row.
 */
public class RealmVisitRequest extends RealmObject {
    /**
     * Two stored visits with the same ID are treated as the same row, and neither constructor
     * assigns a value here.
     */
    @PrimaryKey
     private int ID;
     /**
      * Filled with a new RealmWSPatientAdm built from the response's patient, so the stored
      * patient is a separate object from the one in the response.
      */
     private RealmWSPatientAdm patient;
     private int visitID;
     private int patientID;
     private int tentID;
     private int eventId;
     private int sectionID;
     private int bedID;
     private String checkInNote;
     private int checkInStaffID;
     /**
      * The local and UTC check-in times are kept as two unparsed strings, and nothing in this
      * class keeps them consistent with each other.
      */
     private String checkInTime;
     private String checkInTimeUTC;
     private String addmittedNote;
     private int addmittedStaffID;
     private RealmList<RealmInteger> chiefComplaintsIds;     //integer list 
     private RealmList<RealmInteger> treatmentIds;     //integer list
     private String addmittedTime;
     private String addmittedTimeUTC;
     private String checkOutNote;
     private int checkOutStaffID;
     private String checkOutTime;
     private String checkOutTimeUTC;
     private int attendingDoctorId;
     /**
      * A raw int code copied as is from the response, with no range check in this class.
      */
     private int status;
     private double temperature;
     private int sodiumLevel;
     private RealmList<RealmInteger> diagnoseIds;     //integer list
     private int hospitalID;
     private int vehicleID;
     private int transferredTentID;
     private int transportMeansID;
     private int shoeBrandID;
     private int shoeModelID;
     private int shoeAgeID;
     /**
      * Boxed Boolean, so an absent value stays null, and a caller that unboxes it to boolean gets
      * a NullPointerException in that case.
      */
     private Boolean notifyContact;
     private Boolean notifyCEMStuff;
    // following field is not a part of server response
     private boolean completed;

    /**
     * Realm needs a public no-argument constructor to create instances when it reads rows. Fields
     * then take Java defaults: 0 for ints, null for strings, lists, the patient and the Booleans,
     * and false for completed.
     */
    public RealmVisitRequest() {
    }

    /**
     * Builds an unmanaged copy of a server visit that is not in the database until a caller stores
     * it. The response and its three id lists must be non-null, since an enhanced for loop over a
     * null list throws a NullPointerException.
     */
    public RealmVisitRequest(ResponseVisit response) {
        this.patient = new RealmWSPatientAdm(response.patient);
        this.visitID = response.visitID;
        this.patientID = response.patientID;
        this.tentID = response.tentID;
        this.eventId = response.eventId;
        this.sectionID = response.sectionID;
        this.bedID = response.bedID;
        this.checkInNote = response.checkInNote;
        this.checkInStaffID = response.checkInStaffID;
        this.checkInTime = response.checkInTime;
        this.checkInTimeUTC = response.checkInTimeUTC;
        this.addmittedNote = response.addmittedNote;
        this.addmittedStaffID = response.addmittedStaffID;
        
        // Each id gets its own RealmInteger because the list's element type is RealmInteger, not
        // int. An empty response list gives an empty RealmList, and order and duplicates are kept,
        // so [3, 3, 7] becomes three wrappers holding 3, 3 and 7.
        this.chiefComplaintsIds = new RealmList<>();
        for(int i : response.chiefComplaintsIds) {
            chiefComplaintsIds.add(new RealmInteger(i));
        }
        
        // Converted the same way as the chief complaint ids, giving one wrapper per id in the same
        // order.
        this.treatmentIds = new RealmList<>();
        for(int i : response.treatmentIds) {
            treatmentIds.add(new RealmInteger(i));
        }
        
        this.addmittedTime = response.addmittedTime;
        this.addmittedTimeUTC = response.addmittedTimeUTC;
        this.checkOutNote = response.checkOutNote;
        this.checkOutStaffID = response.checkOutStaffID;
        this.checkOutTime = response.checkOutTime;
        this.checkOutTimeUTC = response.checkOutTimeUTC;
        this.attendingDoctorId = response.attendingDoctorId;
        this.status = response.status;
        this.temperature = response.temperature;
        this.sodiumLevel = response.sodiumLevel;
        
        // Same per-id wrapping, so a response diagnose list of [4, 9] yields two wrappers, 4 then
        // 9.
        this.diagnoseIds = new RealmList<>();
        for(int i : response.diagnoseIds) {
            diagnoseIds.add(new RealmInteger(i));
        }
        
        this.hospitalID = response.hospitalID;
        this.vehicleID = response.vehicleID;
        this.transferredTentID = response.transferredTentID;
        this.transportMeansID = response.transportMeansID;
        this.shoeBrandID = response.shoeBrandID;
        this.shoeModelID = response.shoeModelID;
        this.shoeAgeID = response.shoeAgeID;
        // Both notification flags are copied as references, so a null in the response stays null
        // here.
        this.notifyContact = response.notifyContact;
        this.notifyCEMStuff = response.notifyCEMStuff;
        // Starts false, so a visit freshly copied from the server counts as not completed, and
        // only setCompleted changes it afterwards.
        this.completed = false;
    }

    /**
     * Returns 0 for an object built from a response until setID has been called.
     */
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public RealmWSPatientAdm getPatient() {
        return patient;
    }

    public void setPatient(RealmWSPatientAdm patient) {
        this.patient = patient;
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

    /**
     * Returns the temperature exactly as copied from the response, with no rounding or unit
     * conversion in this class.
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
     * Returns the stored list itself rather than a copy, so adding or removing wrappers through it
     * changes this visit's list directly.
     */
    public RealmList<RealmInteger> getChiefComplaintsIds() {
        return chiefComplaintsIds;
    }

    /**
     * Replaces the whole list reference, so passing null leaves the visit with no list, unlike the
     * response constructor, which always creates one.
     */
    public void setChiefComplaintsIds(RealmList<RealmInteger> chiefComplaintsIds) {
        this.chiefComplaintsIds = chiefComplaintsIds;
    }

    /**
     * Like the chief complaint getter, this hands out the live list, so changes through it affect
     * this visit.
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
     * May return null when the response carried no value, so check before unboxing.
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
     * The only field never filled from server data; it reports the local flag set by the
     * constructor or by setCompleted.
     */
    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Returns the live treatment list built in the response constructor, or null on an object made
     * with the no-argument constructor until setTreatmentIds is called.
     */
    public RealmList<RealmInteger> getTreatmentIds() {
        return treatmentIds;
    }

    public void setTreatmentIds(RealmList<RealmInteger> treatmentIds) {
        this.treatmentIds = treatmentIds;
    }
}
