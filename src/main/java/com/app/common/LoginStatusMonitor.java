package com.app.common;

/**
 * Holds the one listener told when the server signs this device out (ApplicationContext's, which
 * sends the user back to login).
 */
public class LoginStatusMonitor {

    public interface LoginStatusListener {
        void onDeviceLoggedOut();
    }

    private static volatile LoginStatusListener listener;

    public static void setListener(LoginStatusListener listener) {
        LoginStatusMonitor.listener = listener;
    }
}
