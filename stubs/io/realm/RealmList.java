// Stand-in for the Realm database library (native code, can't run here): a list field of a realm object.
package io.realm;

public class RealmList<T> {
}
