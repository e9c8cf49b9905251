// Stand-in for the Realm database library (native code, can't run here): keeps the configuration the app sets and the objects stored, in memory.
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

    /** class → the objects of it stored, oldest first. */
    private final java.util.Map<Class<?>, java.util.List<RealmObject>> objects = new java.util.HashMap<>();

    /** A query over the stored objects of the class. */
    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((java.util.List<E>) (java.util.List<?>) objects.getOrDefault(clazz, new java.util.ArrayList<>()));
    }

    /** Stores the object. */
    public synchronized void insert(RealmObject object) {
        objects.computeIfAbsent(object.getClass(), c -> new java.util.ArrayList<>()).add(object);
    }

    /** Removes every stored object of the class. */
    public synchronized void delete(Class<? extends RealmObject> clazz) {
        objects.remove(clazz);
    }

    /** Runs the writes; the stand-in applies each write at once. */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    private boolean closed;

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
