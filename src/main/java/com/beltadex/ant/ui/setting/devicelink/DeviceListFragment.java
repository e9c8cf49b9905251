/*
 * Declares DeviceListFragment, a class with no fields, methods or declared supertype.
 */
package com.beltadex.ant.ui.setting.devicelink;

public class DeviceListFragment {
}
