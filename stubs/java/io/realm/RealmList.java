// Stand-in for io.realm.RealmList (Realm Java): a plain list; its RealmObject elements are stored
// with the object that holds it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
