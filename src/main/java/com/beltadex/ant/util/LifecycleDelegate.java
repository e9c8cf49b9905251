package com.beltadex.ant.util;

import android.app.Activity;

/** Work a screen hands over to run in its onPreCreate, before its layout is built. */
public interface LifecycleDelegate {

    void onCreate(Activity activity);
}
