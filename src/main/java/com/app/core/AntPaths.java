package com.app.core;

/**
 * The app's folders, relative to the external storage directory.
 */
public class AntPaths {

    /** The user's folder for saved files, inside the app's "Ant" folder. */
    public static final String USER_HOME = "Ant/User";
}
