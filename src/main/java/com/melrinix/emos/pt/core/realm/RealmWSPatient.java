/*
 * Stores a patient record from a web-service patient or an admission record as a Realm object,
 * including the patient's visit lists. Both constructors copy each scalar field through its
 * setter. The WSPatient constructor also converts every regular visit and fast-track visit into
 * its Realm counterpart. The RealmWSPatientAdm constructor starts with two empty visit lists.
 * Neither constructor sets CurrentTent, so it stays at 0 until setCurrentTent is called.
 */
package com.melrinix.emos.pt.core.realm;

import com.melrinix.emos.pt.core.obj.WSPatient;
import com.melrinix.emos.pt.core.obj.response.ResponseFTVisit;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmWSPatient extends RealmObject {
    /**
     * Realm keys stored objects by this value, so the ID copied in from the source decides which
     * stored patient a new instance matches.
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
     * Copied unchanged from the source's CurrentStaus in both constructors. No mapping or check of
     * the value happens here.
     */
    private int CurrentStaus;
    /**
     * Only the WSPatient constructor fills this list. The admission-record constructor leaves it
     * empty, and the no-arg constructor leaves it null.
     */
    private RealmList<RealmResponseVisit> Visits;

    private RealmList<RealmFastTrackVisit> FastTrackVisits;

    /**
     * Neither source type's value is copied here, so this stays 0 after either copying
     * constructor.
     */
    private int CurrentTent;

    /**
     * Realm needs a public no-argument constructor to create instances itself. Both list fields
     * stay null here until setVisits or setFastTrackVisits is called.
     */
    public RealmWSPatient(){

    }
    /**
     * Copies the same scalar fields that RealmWSPatientAdm holds. A patient that went WSPatient to
     * RealmWSPatientAdm to here ends up with those fields and no visits.
     */
    public RealmWSPatient(RealmWSPatientAdm admPatient){
        this.setID(admPatient.getID());
        this.setEventID(admPatient.getEventID());
        this.setBIB(admPatient.getBIB());
        this.setWristBand(admPatient.getWristBand());
        this.setFirstName(admPatient.getFirstName());
        this.setLastName(admPatient.getLastName());
        this.setCountry(admPatient.getCountry());
        this.setBirthdate(admPatient.getBirthdate());
        this.setDescription(admPatient.getDescription());
        this.setAge(admPatient.getAge());
        this.setGender(admPatient.getGender());
        this.setPhone(admPatient.getPhone());
        this.setContactName(admPatient.getContactName());
        this.setContactRelation(admPatient.getContactRelation());
        this.setContactPhone(admPatient.getContactPhone());
        this.setStartAssigned(admPatient.getStartAssigned());
        this.setCharity(admPatient.getCharity());
        this.setRaceName(admPatient.getRaceName());
        this.setRaceID(admPatient.getRaceID());
        this.setCurrentStaus(admPatient.getCurrentStaus());
        // Fresh empty lists mean getVisits and getFastTrackVisits return non-null lists, even
        // though the admission record carries no visits.
        this.setFastTrackVisits(new RealmList<RealmFastTrackVisit>());
        this.setVisits(new RealmList<RealmResponseVisit>());
    }

    /**
     * Builds the full record from the web-service object, converting each nested visit into its
     * Realm type.
     */
    public RealmWSPatient(WSPatient wsPatient){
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
        this.setFastTrackVisits(new RealmList<RealmFastTrackVisit>());
        // Each fast-track visit is wrapped in a new RealmFastTrackVisit and appended in source
        // order. If wsPatient.FastTrackVisits is null, the for-each throws NullPointerException.
        for (ResponseFTVisit visit : wsPatient.FastTrackVisits){
            RealmFastTrackVisit realmVisit = new RealmFastTrackVisit(visit);
            this.getFastTrackVisits().add(realmVisit);
        }
        // The list must exist before the loop, because the loop adds through getVisits(). This
        // reads the source's lowercase visits field; a null list there throws
        // NullPointerException.
        this.setVisits(new RealmList<RealmResponseVisit>());
        for (ResponseVisit visit : wsPatient.visits){
            RealmResponseVisit realmVisit = new RealmResponseVisit(visit);
            this.getVisits().add(realmVisit);
        }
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
     * Returns the list itself rather than a copy, so adding to it changes this patient's visits,
     * as the WSPatient constructor does.
     */
    public RealmList<RealmResponseVisit> getVisits() {
        return Visits;
    }

    public void setVisits(RealmList<RealmResponseVisit> visits) {
        Visits = visits;
    }

    /**
     * Hands out the stored list, so callers' additions land in this patient's fast-track visits.
     */
    public RealmList<RealmFastTrackVisit> getFastTrackVisits() {
        return FastTrackVisits;
    }

    public void setFastTrackVisits(RealmList<RealmFastTrackVisit> fastTrackVisits) {
        FastTrackVisits = fastTrackVisits;
    }

    /**
     * Set only through setCurrentTent; 0 until then.
     */
    public int getCurrentTent() {
        return CurrentTent;
    }

    public void setCurrentTent(int currentTent) {
        CurrentTent = currentTent;
    }
}
