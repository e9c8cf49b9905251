// Stand-in for the messaging server's client library (signal-service-java): the socket's state callbacks.
package org.whispersystems.signalservice.api.websocket;

/**
 * Told how the device's connection to the server is doing, and of account events the server
 * sends over it.
 */
public interface ConnectivityListener {

    void onConnected();

    void onConnecting();

    void onDisconnected();

    /** The device's credentials are no longer accepted (password changed, device removed). */
    void onAuthenticationFailure();

    /** The account's password was reset from another device. */
    void onResetPassword();

    void onUserBanned();

    /** The account was deleted. */
    void onUserDestroyed();
}
