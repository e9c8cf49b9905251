// Stand-in for WebRTC's audio settings (native code, can't run here): keeps the flag the app sets.
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {

    private static volatile boolean webRtcBasedAcousticEchoCanceler;

    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        webRtcBasedAcousticEchoCanceler = enable;
    }
}
