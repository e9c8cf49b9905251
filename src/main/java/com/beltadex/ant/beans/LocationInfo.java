/*
 * Carries a map location, its title and address, a cached map-shot name and thumbnail size across
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must use the same
 * field order, or values land in the wrong fields.
 */
package com.beltadex.ant.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationInfo implements Parcelable {


                         /**
                          * The empty-string defaults apply only to the no-argument constructor.
                          * Unparcelling replaces them with whatever was written, including null.
                          */
                         public String address   = "";
                         public String title     = "";
                         public String   mapShotCacheName;

  public double latitude;
  public double longitude;

  public int thumbWidth;
  public int thumbHeight;

  public LocationInfo() {
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // Write order: latitude, longitude, title, address, mapShotCacheName, thumbWidth, thumbHeight.
    parcel.writeDouble(this.latitude);
    parcel.writeDouble(this.longitude);
    parcel.writeString(this.title);
    parcel.writeString(this.address);
    parcel.writeString(this.mapShotCacheName);
    parcel.writeInt(this.thumbWidth);
    parcel.writeInt(this.thumbHeight);
  }

  /**
   * Android looks up this static CREATOR by name to rebuild instances and arrays.
   */
  public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
    @Override
    public LocationInfo createFromParcel(Parcel parcel) {
      return new LocationInfo(parcel);
    }

    @Override
    public LocationInfo[] newArray(int i) {
      return new LocationInfo[i];
    }
  };

  public LocationInfo(Parcel parcel){
    this.latitude = parcel.readDouble();
    this.longitude = parcel.readDouble();
    this.title = parcel.readString();
    this.address = parcel.readString();
    this.mapShotCacheName = parcel.readString();
    this.thumbWidth = parcel.readInt();
    this.thumbHeight = parcel.readInt();
  }

  @Override
  public int describeContents() {
    // Returns 0 because no file descriptors are written into the parcel.
    return 0;
  }
}
