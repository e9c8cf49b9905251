// Stand-in for the Realm database library (native code, can't run here): base class of the objects a realm stores.
package io.realm;

public class RealmObject {
}
