/*
 * Holds one patient's details together with the patient's fast-track visits and regular visits,
 * and can be built in four ways. The no-argument constructor gives empty defaults. The constructor
 * from RealmWSPatient copies the scalar fields and converts each stored visit into a response
 * object. The constructor from RealmWSPatientAdm and the copy constructor copy the scalar fields
 * but always start with both visit lists empty. setNotNulls turns null strings and null lists into
 * empty values for most fields, so code reading them afterwards can skip null checks.
 */
package com.melrinix.emos.pt.core.obj;

import com.melrinix.emos.pt.core.obj.response.ResponseFTVisit;
import com.melrinix.emos.pt.core.obj.response.ResponseVisit;
import com.melrinix.emos.pt.core.realm.RealmFastTrackVisit;
import com.melrinix.emos.pt.core.realm.RealmResponseVisit;
import com.melrinix.emos.pt.core.realm.RealmWSPatient;
import com.melrinix.emos.pt.core.realm.RealmWSPatientAdm;

import java.util.ArrayList;

public class WSPatient {
    /**
     * No constructor shown assigns this flag, and the copy constructor does not carry it over, so
     * it stays false unless set directly.
     */
    public boolean Communicate;
    public int Age, CurrentStaus, EventID, ID, RaceID;
    /**
     * ContactEmail is not set by any constructor and is not checked by setNotNulls, so it stays
     * null unless assigned directly.
     */
    public String BIB, Birthdate, Charity, ContactEmail, ContactName, ContactPhone, ContactRelation;
    public String Description, FirstName, Gender, LastName, Phone, Country, RaceName, StartAssigned;
    public String WristBand;
/**
 * Fast-track visits and regular visits of this patient. Only the RealmWSPatient constructor fills
 * them. Every other constructor starts them empty.
 */
public ArrayList<ResponseFTVisit> FastTrackVisits;
public ArrayList<ResponseVisit> visits;


/**
 * Every string except ContactEmail starts empty, every int 0 and both lists empty.
 */
public WSPatient() {
    this.Age = 0;
    this.BIB = "";
    this.Birthdate = "";
    this.Charity = "";
    this.ContactName = "";
    this.ContactPhone = "";
    this.ContactRelation = "";
    this.CurrentStaus = 0;
    this.Description = "";
    this.EventID = 0;
    this.FastTrackVisits = new ArrayList<ResponseFTVisit>();
    this.FirstName = "";
    this.Gender = "";
    this.ID = 0;
    this.LastName = "";
    this.Phone = "";
    this.Country = "";
    this.RaceID = 0;
    this.RaceName = "";
    this.StartAssigned = "";
    this.visits = new ArrayList<ResponseVisit>();
    this.WristBand = "";
}

    /**
     * Reads each scalar through the stored object's getters. Communicate and ContactEmail are not
     * read, so they keep false and null.
     */
    public WSPatient(RealmWSPatient stored){
        WristBand = stored.getWristBand();
        Age = stored.getAge();
        BIB = stored.getBIB();
        Birthdate = stored.getBirthdate();
        Charity = stored.getCharity();
        ContactName = stored.getContactName();
        ContactPhone = stored.getContactPhone();
        ContactRelation = stored.getContactRelation();
        Description = stored.getDescription();
        EventID = stored.getEventID();
        FirstName = stored.getFirstName();
        Gender = stored.getGender();
        ID = stored.getID();
        Country = stored.getCountry();
        LastName = stored.getLastName();
        Phone = stored.getPhone();
        RaceID = stored.getRaceID();
        RaceName = stored.getRaceName();
        StartAssigned = stored.getStartAssigned();
        CurrentStaus = stored.getCurrentStaus();

        // Each stored entry is converted in its original order. An empty stored list gives an
        // empty list here. If a getter returned null instead, the enhanced for loop would throw
        // NullPointerException.
        FastTrackVisits = new ArrayList<>();
        for (RealmFastTrackVisit tmpFTV : stored.getFastTrackVisits()) {
            ResponseFTVisit tmpObjFTV = new ResponseFTVisit(tmpFTV);
            FastTrackVisits.add(tmpObjFTV);
        }
        visits = new ArrayList<>();
        for (RealmResponseVisit tmpVis : stored.getVisits()) {
            ResponseVisit tmpObjVis = new ResponseVisit(tmpVis);
            visits.add(tmpObjVis);
        }
    }

    /**
     * Copies the same scalar fields as the RealmWSPatient constructor. No visits are read from
     * this stored form, so both lists are always empty afterwards.
     */
    public WSPatient(RealmWSPatientAdm stored){
        WristBand = stored.getWristBand();
        Age = stored.getAge();
        BIB = stored.getBIB();
        Birthdate = stored.getBirthdate();
        Charity = stored.getCharity();
        ContactName = stored.getContactName();
        ContactPhone = stored.getContactPhone();
        ContactRelation = stored.getContactRelation();
        Description = stored.getDescription();
        EventID = stored.getEventID();
        FirstName = stored.getFirstName();
        Gender = stored.getGender();
        ID = stored.getID();
        Country = stored.getCountry();
        LastName = stored.getLastName();
        Phone = stored.getPhone();
        RaceID = stored.getRaceID();
        RaceName = stored.getRaceName();
        StartAssigned = stored.getStartAssigned();
        CurrentStaus = stored.getCurrentStaus();

        FastTrackVisits = new ArrayList<>();
        visits = new ArrayList<>();
    }

/**
 * Copies the scalar fields, and the String objects are shared, which is harmless since strings
 * cannot change. The visit lists are not copied: a source with three visits yields a copy with
 * none. Communicate and ContactEmail are not carried over. A null obj throws NullPointerException.
 */
public WSPatient(WSPatient obj) {
    this.Age = obj.Age;
    this.BIB = obj.BIB;
    this.Birthdate = obj.Birthdate;
    this.Charity = obj.Charity;
    this.ContactName = obj.ContactName;
    this.ContactPhone = obj.ContactPhone;
    this.ContactRelation = obj.ContactRelation;
    this.CurrentStaus = obj.CurrentStaus;
    this.Description = obj.Description;
    this.EventID = obj.EventID;
    this.FastTrackVisits = new ArrayList<ResponseFTVisit>();
    this.FirstName = obj.FirstName;
    this.Gender = obj.Gender;
    this.ID = obj.ID;
    this.LastName = obj.LastName;
    this.Phone = obj.Phone;
    this.Country = obj.Country;
    this.RaceID = obj.RaceID;
    this.RaceName = obj.RaceName;
    this.StartAssigned = obj.StartAssigned;
    this.visits = new ArrayList<ResponseVisit>();
    this.WristBand = obj.WristBand;
}

/**
 * Replaces each null among the checked strings with an empty string, and a null visit list with a
 * new empty list. Existing values are left alone. For example, visits null and BIB "12" become an
 * empty list and "12". Country and ContactEmail are not checked, and ints need no check.
 */
public void setNotNulls() {
    if (BIB == null)
        this.BIB = "";
    if (Birthdate == null)
        this.Birthdate = "";
    if (Charity == null)
        this.Charity = "";
    if (ContactName == null)
        this.ContactName = "";
    if (ContactPhone == null)
        this.ContactPhone = "";
    if (ContactRelation == null)
        this.ContactRelation = "";
    if (Description == null)
        this.Description = "";
    if (FastTrackVisits == null)
        this.FastTrackVisits = new ArrayList<ResponseFTVisit>();
    if (FirstName == null)
        this.FirstName = "";
    if (Gender == null)
        this.Gender = "";
    if (LastName == null)
        this.LastName = "";
    if (Phone == null)
        this.Phone = "";
    if (RaceName == null)
        this.RaceName = "";
    if (StartAssigned == null)
        this.StartAssigned = "";
    if (visits == null)
        this.visits = new ArrayList<ResponseVisit>();
    if (WristBand == null)
        this.WristBand = "";
}
}
