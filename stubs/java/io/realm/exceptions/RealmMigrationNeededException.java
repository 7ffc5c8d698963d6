// Stand-in for io.realm.exceptions.RealmMigrationNeededException (Realm Java); the in-memory store
// has no schema to migrate, so nothing throws it.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
}
