package org.whispersystems.signalservice.api.websocket;

public interface ConnectivityListener {
}
