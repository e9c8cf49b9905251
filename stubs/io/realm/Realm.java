// Stand-in for the Realm database library (native code, can't run here): keeps the configuration the app sets.
package io.realm;

import android.content.Context;

public class Realm {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static Realm defaultInstance;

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

    /** The realm of the default configuration; one instance for the process. */
    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) defaultInstance = new Realm();
        return defaultInstance;
    }

    /** A query over the stored objects of the class; the stand-in stores none. */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>();
    }

    private boolean closed;

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
