package com.melrinix.emos.pt.core.obj;

/**
 * One medical unit the user may work in, as Gson fills it from the authorization reply: unitId is
 * the unit's MedicalTent ID and typeId its unit type (1, 3, 5 tents, 2 bus, 4 EMS). The field
 * names are the reply's keys.
 */
public class AccessTent {
    private int unitId;
    private int typeId;

    public int getUnitId() {
        return unitId;
    }

    public int getTypeId() {
        return typeId;
    }
}
