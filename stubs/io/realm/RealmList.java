// Stand-in for the Realm database library (native code, can't run here): a list field of a realm object.
package io.realm;

import java.util.ArrayList;

public class RealmList<T> extends ArrayList<T> {
}
