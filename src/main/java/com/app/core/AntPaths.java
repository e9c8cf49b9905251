package com.app.core;

/**
 * The app's folders, relative to the external storage directory.
 */
public class AntPaths {

    /** The user's folder for saved files, inside the app's "Ant" folder. */
    public static final String USER_HOME = "Ant/User";

    /** The app's folder on external storage (caches of compressed pictures). */
    public static final String BASE_DIR = "Ant";
}
