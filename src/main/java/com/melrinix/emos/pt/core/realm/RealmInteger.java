/*
 * Wraps one int in a RealmObject so integers can be stored as RealmList elements, as
 * RealmFastTrackVisit does for its two lists.
 */
package com.melrinix.emos.pt.core.realm;

import io.realm.RealmObject;

public class RealmInteger extends RealmObject{
    private int content;

    public RealmInteger(){}
    public RealmInteger(int c) {this.content = c;}
    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }
}
