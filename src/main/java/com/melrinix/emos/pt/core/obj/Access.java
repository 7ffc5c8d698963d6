/*
 * Holds a set of check-in permission flags and a list of accessible medical units, with only
 * getters and setters and no logic. Each flag is a boxed Boolean, so a flag that was never set
 * reads back as null rather than false. Unboxing a null flag into a primitive boolean throws a
 * NullPointerException.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class Access {

    private Boolean EMSVehicleCheckin;
    /**
     * Starts as null until set. The getter and setter pass the same list object, so a caller's
     * later changes to it are visible through this object.
     */
    private ArrayList<AccessTent> accessibleMedicalUnits;
    private Boolean fastTrackCheckin;
    private Boolean medicalTentCheckin;
    private Boolean participantCheckin;
    private Boolean RTSCheckin;

    public Boolean getFastTrackCheckin() {
        return fastTrackCheckin;
    }

    public void setFastTrackCheckin(Boolean fastTrackCheckin) {
        this.fastTrackCheckin = fastTrackCheckin;
    }

    public Boolean getParticipantCheckin() {
        return participantCheckin;
    }

    public void setParticipantCheckin(Boolean participantCheckin) {
        this.participantCheckin = participantCheckin;
    }

    public Boolean getEMSVehicleCheckin() {
        return EMSVehicleCheckin;
    }

    public void setEMSVehicleCheckin(Boolean EMSVehicleCheckin) {
        this.EMSVehicleCheckin = EMSVehicleCheckin;
    }

    public Boolean getRTSCheckin() {
        return RTSCheckin;
    }

    public void setRTSCheckin(Boolean RTSCheckin) {
        this.RTSCheckin = RTSCheckin;
    }

    public Boolean getMedicalTentCheckin() {
        return medicalTentCheckin;
    }

    public void setMedicalTentCheckin(Boolean medicalTentCheckin) {
        this.medicalTentCheckin = medicalTentCheckin;
    }

    public ArrayList<AccessTent> getAccessibleMedicalUnits() {
        return accessibleMedicalUnits;
    }

    public void setAccessibleMedicalUnits(ArrayList<AccessTent> accessibleMedicalUnits) {
        this.accessibleMedicalUnits = accessibleMedicalUnits;
    }

}
