package org.webrtc.voiceengine;

public class WebRtcAudioManager {
}
