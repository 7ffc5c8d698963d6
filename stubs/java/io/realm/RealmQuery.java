// Stand-in for io.realm.RealmQuery (Realm Java): filters the stored objects of one class by field
// values, read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final RealmResults<E> results;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.clazz = clazz;
        results = new RealmResults<>(realm, clazz);
        synchronized (realm.store) {
            for (RealmObject object : realm.table(clazz)) {
                results.add(clazz.cast(object));
            }
        }
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            for (int i = results.size() - 1; i >= 0; i--) {
                if (!Objects.equals(field.get(results.get(i)), value)) {
                    results.remove(i);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.", e);
        }
        return this;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAll() {
        return results;
    }
}
