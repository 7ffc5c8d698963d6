/*
 * Realm object holding only an integer primary key, ID, read and set through its two accessors.
 */
package com.melrinix.emos.pt.core.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmTest extends RealmObject {

    @PrimaryKey
    private int ID;

    public RealmTest() { }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
