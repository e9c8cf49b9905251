/*
 * An empty public class with no fields, methods or behaviour of its own.
 */
package com.beltadex.ant.preferences;

public class AppProtectionPreferenceFragment {
}
