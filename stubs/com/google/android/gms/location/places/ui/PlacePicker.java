// Stand-in for Google's place picker (a map service, can't be had here): declared for the code that names it; members come with their callers.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beltadex.ant.beans.LocationInfo;

public class PlacePicker {

    /** The place the picker returned: the app's own location picker puts it under "locdata". */
    public static LocationInfo getPlace(Intent data, Context context) {
        LocationInfo info = data == null ? null : data.getParcelableExtra("locdata");
        return info != null ? info : new LocationInfo();
    }

    /** Builds the intent that opens the picker screen. */
    public static class IntentBuilder {

        public Intent build(Activity activity) {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}
