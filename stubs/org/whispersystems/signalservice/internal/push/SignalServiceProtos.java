// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * The protocol's messages (protobuf-lite in the library); here the ones the app builds.
 */
public class SignalServiceProtos {

    public static class SyncMessage {

        /** Tells the account's other devices that its cloud disk changed (e.g. was deleted). */
        public static final class CloudKeyChange {

            public enum Type { DELETE, OPEN }

            private final boolean haveCloud;
            private final Type    type;

            private CloudKeyChange(boolean haveCloud, Type type) {
                this.haveCloud = haveCloud;
                this.type      = type;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public boolean getHaveCloud() {
                return haveCloud;
            }

            public Type getType() {
                return type;
            }

            public static final class Builder {
                private boolean haveCloud;
                private Type    type;

                public Builder setHaveCloud(boolean haveCloud) {
                    this.haveCloud = haveCloud;
                    return this;
                }

                public Builder setType(Type type) {
                    this.type = type;
                    return this;
                }

                /** The key and token travel to the account's other devices; this stand-in does not carry them. */
                public Builder setCloudKey(String cloudKey) {
                    return this;
                }

                public Builder setCloudToken(String cloudToken) {
                    return this;
                }

                public CloudKeyChange build() {
                    return new CloudKeyChange(haveCloud, type);
                }
            }
        }
    }
}
