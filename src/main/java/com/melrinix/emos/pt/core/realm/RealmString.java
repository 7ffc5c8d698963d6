/*
 * Wraps one string in a Realm object, so strings can be stored where Realm expects objects, such
 * as in RealmLists.
 */
package com.melrinix.emos.pt.core.realm;

import io.realm.RealmObject;

public class RealmString  extends RealmObject {

    private String content;

    public RealmString() {}

    public RealmString(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
