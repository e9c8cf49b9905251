// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages;

/**
 * The group a message belongs to: its id and what the message does to the group.
 */
public class SignalServiceGroup {

    public enum Type { UNKNOWN, UPDATE, DELIVER, QUIT }

    private final Type   type;
    private final String groupId;

    private SignalServiceGroup(Type type, String groupId) {
        this.type    = type;
        this.groupId = groupId;
    }

    public static Builder newBuilder(Type type) {
        return new Builder(type);
    }

    public Type getType() {
        return type;
    }

    public String getGroupId() {
        return groupId;
    }

    public static class Builder {
        private final Type type;
        private String     id;

        private Builder(Type type) {
            this.type = type;
        }

        public Builder withId(String id) {
            this.id = id;
            return this;
        }

        public SignalServiceGroup build() {
            return new SignalServiceGroup(type, id);
        }
    }
}
