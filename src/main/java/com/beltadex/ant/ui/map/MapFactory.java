package com.beltadex.ant.ui.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.beltadex.ant.beans.LocationInfo;

/**
 * Shows places on a map. The app's map SDK can't run here, so a shared location is handed to
 * whatever map app the device has, through a geo: link.
 */
public class MapFactory {

    private static final MapFactory INSTANCE = new MapFactory();

    public static MapFactory getInstance() {
        return INSTANCE;
    }

    public void showLocation(Activity activity, LocationInfo locationInfo) {
        if (activity == null || locationInfo == null) {
            return;
        }
        String point = locationInfo.latitude + "," + locationInfo.longitude;
        Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(locationInfo.title) + ")");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // No map app on the device.
        }
    }
}
