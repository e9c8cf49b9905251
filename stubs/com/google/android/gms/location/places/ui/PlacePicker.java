// Stand-in for Google's place picker (a map service, can't be had here): declared for the code that names it; members come with their callers.
package com.google.android.gms.location.places.ui;

public class PlacePicker {
}
