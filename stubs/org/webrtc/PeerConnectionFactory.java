package org.webrtc;

public class PeerConnectionFactory {
}
