/*
 * Holds a patient's scalar details, taken from a web-service patient, as a Realm object with no
 * visit lists. Its constructor copies each field through its setter. RealmWSPatient's
 * admission-record constructor reads these same fields back through the getters, adding empty
 * visit lists.
 */
package com.melrinix.emos.pt.core.realm;

import com.melrinix.emos.pt.core.obj.WSPatient;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmWSPatientAdm extends RealmObject {

    /**
     * Realm keys stored admission records by this value, copied straight from the web-service
     * patient.
     */
    @PrimaryKey
    private int ID;

    private int EventID;
    private String BIB;
    private String WristBand;
    private String FirstName;
    private String LastName;
    private String Country;
    private String Birthdate;
    private String Description;
    private int Age;
    private String Gender;
    private String Phone;
    private String ContactName;
    private String ContactPhone;
    private String ContactRelation;
    private String StartAssigned;
    private String Charity;
    private String RaceName;
    private int RaceID;
    /**
     * Copied unchanged from the web-service patient, and passed on unchanged to RealmWSPatient.
     */
    private int CurrentStaus;

    /**
     * The constructor never sets this, and RealmWSPatient's admission-record constructor never
     * reads it, so a tent set here does not reach that patient copy.
     */
    private int CurrentTent;

    /**
     * Realm needs a public no-argument constructor to create instances itself. Every field keeps
     * its Java default: null strings and 0 numbers.
     */
    public RealmWSPatientAdm(){

    }

    /**
     * Copies only the scalar fields. FastTrackVisits and visits on the source are never read, so a
     * null visit list is harmless here, unlike in RealmWSPatient.
     */
    public RealmWSPatientAdm(WSPatient wsPatient){
        this.setID(wsPatient.ID);
        this.setEventID(wsPatient.EventID);
        this.setBIB(wsPatient.BIB);
        this.setWristBand(wsPatient.WristBand);
        this.setFirstName(wsPatient.FirstName);
        this.setLastName(wsPatient.LastName);
        this.setCountry(wsPatient.Country);
        this.setBirthdate(wsPatient.Birthdate);
        this.setDescription(wsPatient.Description);
        this.setAge(wsPatient.Age);
        this.setGender(wsPatient.Gender);
        this.setPhone(wsPatient.Phone);
        this.setContactName(wsPatient.ContactName);
        this.setContactRelation(wsPatient.ContactRelation);
        this.setContactPhone(wsPatient.ContactPhone);
        this.setStartAssigned(wsPatient.StartAssigned);
        this.setCharity(wsPatient.Charity);
        this.setRaceName(wsPatient.RaceName);
        this.setRaceID(wsPatient.RaceID);
        this.setCurrentStaus(wsPatient.CurrentStaus);

    }
    public String getWristBand() {
        return WristBand;
    }

    public void setWristBand(String wristBand) {
        WristBand = wristBand;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public String getBIB() {
        return BIB;
    }

    public void setBIB(String BIB) {
        this.BIB = BIB;
    }

    public String getBirthdate() {
        return Birthdate;
    }

    public void setBirthdate(String birthdate) {
        Birthdate = birthdate;
    }

    public String getCharity() {
        return Charity;
    }

    public void setCharity(String charity) {
        Charity = charity;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactPhone() {
        return ContactPhone;
    }

    public void setContactPhone(String contactPhone) {
        ContactPhone = contactPhone;
    }

    public String getContactRelation() {
        return ContactRelation;
    }

    public void setContactRelation(String contactRelation) {
        ContactRelation = contactRelation;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getEventID() {
        return EventID;
    }

    public void setEventID(int eventID) {
        EventID = eventID;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public int getRaceID() {
        return RaceID;
    }

    public void setRaceID(int raceID) {
        RaceID = raceID;
    }

    public String getRaceName() {
        return RaceName;
    }

    public void setRaceName(String raceName) {
        RaceName = raceName;
    }

    public String getStartAssigned() {
        return StartAssigned;
    }

    public void setStartAssigned(String startAssigned) {
        StartAssigned = startAssigned;
    }

    public int getCurrentStaus() {
        return CurrentStaus;
    }

    public void setCurrentStaus(int currentStaus) {
        CurrentStaus = currentStaus;
    }

    /**
     * Stays 0 unless setCurrentTent is called, because no constructor assigns it.
     */
    public int getCurrentTent() {
        return CurrentTent;
    }

    public void setCurrentTent(int currentTent) {
        CurrentTent = currentTent;
    }
}
