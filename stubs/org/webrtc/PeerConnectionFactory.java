// Stand-in for WebRTC (native code, can't run here): initialize() only records its options, so the app's start-up calls run;
// a factory is made for the calls the call service places and keeps whether it was disposed; nothing connects.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {

    private static volatile InitializationOptions initializationOptions;

    public static void initialize(InitializationOptions options) {
        initializationOptions = options;
    }

    private boolean disposed;

    private PeerConnectionFactory() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public void dispose() {
        disposed = true;
    }

    public static class Builder {
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    public static class InitializationOptions {
        final Context applicationContext;

        private InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }
}
