package com.beltadex.ant.util.event;

/**
 * The device's network became available (true) or was lost (false).
 */
public class NetworkStateChangedEvent {

    public final boolean isNetworkAvailable;

    public NetworkStateChangedEvent(boolean isNetworkAvailable) {
        this.isNetworkAvailable = isNetworkAvailable;
    }
}
