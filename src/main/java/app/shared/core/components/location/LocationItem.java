package app.shared.core.components.location;

import com.beltadex.ant.beans.LocationInfo;

/** A place sent in a conversation: its coordinates, name and address. */
public class LocationItem {

    private final double latitude;
    private final double longitude;
    private final String title;
    private final String address;

    public LocationItem(LocationInfo info) {
        this.latitude = info == null ? 0 : info.latitude;
        this.longitude = info == null ? 0 : info.longitude;
        this.title = info == null ? "" : info.title;
        this.address = info == null ? "" : info.address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    /** The name and the address on two lines. */
    public String getDescription() {
        return (title == null ? "" : title) + "\n" + (address == null ? "" : address);
    }

    /** The start of a location message's body (the conversation shows such a message as a map). */
    public static final String MARKER = "(AntLocation****XidSseDLdsw88996***)";

    /** The body of the message that sends this place: the marker, the address, the latitude and the longitude, split by "#!#". */
    public String getMessageBody() {
        String place = address == null || address.isEmpty() ? title : address;
        return MARKER + "#!#" + (place == null ? "" : place) + "#!#" + latitude + "#!#" + longitude;
    }
}
