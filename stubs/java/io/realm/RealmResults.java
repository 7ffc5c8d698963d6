// Stand-in for io.realm.RealmResults (Realm Java): the stored objects a query found, in store order.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public boolean deleteAllFromRealm() {
        synchronized (realm.store) {
            for (E object : this) {
                realm.table(clazz).remove(object);
            }
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
