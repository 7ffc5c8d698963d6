/*
 * Describes a tent: IDs, a color and status as ints, coordinates kept as strings, and display and
 * workflow flags. The constructor sets TypeID and Status to 1, Color to 0, empty coordinates and
 * an empty RequiredFields list. ID, Name and TentPrefix are left at Java defaults, 0 and null.
 */
package com.melrinix.emos.pt.core.obj;

import java.util.ArrayList;

public class Tent {

    public int ID, Color, Status, TypeID;
    public String Lat, Lng, Name, TentPrefix;
    
    /**
     * Whether or not the tent is allowed to show up in transfer list.
     */
    public boolean ShowInTransferList = true;
    public boolean IsShoeSectionActive;
    /**
     * Set false by its initializer. The constructor does not change it.
     */
    public boolean IsCheckInAdmitCombined = false;
    public ArrayList<Integer> RequiredFields;

    public Tent() {
        this.TypeID = 1;
        this.Lat = "";
        this.Lng = "";
        this.Color = 0;
        this.Status = 1;
        this.ShowInTransferList = true;
        this.IsShoeSectionActive = false;
        this.RequiredFields = new ArrayList<Integer>();
    }

}
