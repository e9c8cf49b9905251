// Stand-in for the Realm database library (native code, can't run here): keeps the configuration the app sets.
package io.realm;

import android.content.Context;

public class Realm {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    /** Must run before any configuration is used. */
    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (applicationContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) before setting a configuration");
        }
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }
}
