// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * The protocol's messages (protobuf-lite in the library); here the ones the app builds.
 */
public class SignalServiceProtos {

    public static class SyncMessage {

        /** Tells the account's other devices that its cloud disk changed (e.g. was deleted). */
        public static final class CloudKeyChange {

            public enum Type { DELETE }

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

                public CloudKeyChange build() {
                    return new CloudKeyChange(haveCloud, type);
                }
            }
        }
    }

    /** Where an uploaded attachment is and how to read it: its id, key and digest. */
    public static final class AttachmentPointer {

        private final String                         id;
        private final com.google.protobuf.ByteString key;
        private final com.google.protobuf.ByteString digest;

        public AttachmentPointer(String id, byte[] key, byte[] digest) {
            this.id     = id;
            this.key    = com.google.protobuf.ByteString.copyFrom(key);
            this.digest = com.google.protobuf.ByteString.copyFrom(digest);
        }

        public String getId() {
            return id;
        }

        public com.google.protobuf.ByteString getKey() {
            return key;
        }

        public com.google.protobuf.ByteString getDigest() {
            return digest;
        }
    }
}
