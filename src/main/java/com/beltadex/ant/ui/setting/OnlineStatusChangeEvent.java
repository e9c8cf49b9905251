package com.beltadex.ant.ui.setting;

/**
 * Posted on EventBus whenever the message socket's state changes; the home title shows
 * "synchronizing" until it is CONNECTED.
 */
public class OnlineStatusChangeEvent {

    public enum ConnectStatus {
        CONNECTED,
        CONNECTING,
        DISCONNECTED
    }

    /**
     * Whether the messages queued on the server while offline have been fetched: READY before a
     * connection, COMPLETED once the socket is connected.
     */
    public enum GetMessageBundleStatus {
        READY,
        COMPLETED
    }

    private final ConnectStatus connectStatus;

    public OnlineStatusChangeEvent(ConnectStatus connectStatus) {
        this.connectStatus = connectStatus;
    }

    public ConnectStatus getConnectStatus() {
        return connectStatus;
    }
}
