// Stand-in for io.realm.Realm (Realm Java): the served library needs Android-device native libs
// and can't load on the JVM. This one keeps one object store in memory for the process per
// configuration. Objects read back are the ones stored, so changes made inside a transaction stay.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {

    private static final Map<String, Map<Class<?>, List<RealmObject>>> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Map<Class<?>, List<RealmObject>> store;

    private Realm(Map<Class<?>, List<RealmObject>> store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before creating a Realm instance");
        }
        return getInstance(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Map<Class<?>, List<RealmObject>> store = stores.get(configuration.name);
        if (store == null) {
            store = new HashMap<>();
            stores.put(configuration.name, store);
        }
        return new Realm(store);
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        return stores.remove(configuration.name) != null;
    }

    // Writes go straight to the store, so a transaction only marks where the callers group them.
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
    }

    /**
     * Stores the object and the objects it links to (fields and RealmList elements); each replaces
     * a stored object of its class with the same @PrimaryKey value, in the same place.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (store) {
            try {
                put(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return object;
    }

    private void put(RealmObject object) throws IllegalAccessException {
        List<RealmObject> table = table(object.getClass());
        Field key = null;
        for (Field f : object.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            Object value = f.get(object);
            if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                key = f;
            } else if (value instanceof RealmObject) {
                put((RealmObject) value);
            } else if (value instanceof RealmList) {
                for (Object o : (RealmList<?>) value) {
                    if (o instanceof RealmObject) put((RealmObject) o);
                }
            }
        }
        for (int i = 0; i < table.size(); i++) {
            RealmObject stored = table.get(i);
            if (stored == object || (key != null && Objects.equals(key.get(stored), key.get(object)))) {
                table.set(i, object);
                return;
            }
        }
        table.add(object);
    }

    List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = store.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            store.put(clazz, table);
        }
        return table;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }
}
