// Stand-in for the Realm database library (native code, can't run here): a query over the objects of one class.
package io.realm;

/**
 * The stand-in realm stores no objects, so every query finds nothing.
 */
public class RealmQuery<E extends RealmObject> {

    RealmQuery() {
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return this;
    }

    public E findFirst() {
        return null;
    }
}
