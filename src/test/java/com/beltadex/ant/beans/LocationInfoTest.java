/*
 * Sends a LocationInfo through an Intent written to a Parcel and read back, then checks that all
 * seven fields match.
 */
package com.beltadex.ant.beans;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationInfoTest {

  /** A picked location comes back to the conversation as the "locdata" extra: every field survives. */
  @Test
  public void locationSurvivesTheIntentExtra() {
    LocationInfo sent = new LocationInfo();
    sent.latitude = 31.5;
    sent.longitude = -121.25;
    sent.title = "Harbour";
    sent.address = "Pier 3";
    sent.mapShotCacheName = "shot.jpg";
    sent.thumbWidth = 320;
    sent.thumbHeight = 180;

    Parcel parcel = Parcel.obtain();
    new Intent().putExtra("locdata", sent).writeToParcel(parcel, 0);
    // The parcel must be rewound to the start before it is read back.
    parcel.setDataPosition(0);
    Intent received = Intent.CREATOR.createFromParcel(parcel);
    // The extras need this class loader to rebuild the LocationInfo object.
    received.setExtrasClassLoader(LocationInfo.class.getClassLoader());
    LocationInfo got = received.getParcelableExtra("locdata");

    // A delta of 0 requires the doubles to come back exactly as sent.
    assertEquals(31.5, got.latitude, 0);
    assertEquals(-121.25, got.longitude, 0);
    assertEquals("Harbour", got.title);
    assertEquals("Pier 3", got.address);
    assertEquals("shot.jpg", got.mapShotCacheName);
    assertEquals(320, got.thumbWidth);
    assertEquals(180, got.thumbHeight);
  }
}
