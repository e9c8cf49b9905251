// Stand-in for WebRTC's audio manager (native code, can't run here): keeps the flag the app sets.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    private static volatile boolean blacklistDeviceForOpenSLESUsage;

    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
