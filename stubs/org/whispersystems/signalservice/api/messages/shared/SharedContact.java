// Stand-in for the messaging server's client library (signal-service-java): a contact card as it travels in a message.
package org.whispersystems.signalservice.api.messages.shared;

import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;

import java.util.ArrayList;
import java.util.List;

/** A contact card: the name shown, phone numbers (the user's number in this app) and an avatar. */
public class SharedContact {

    private Name        name;
    private List<Phone> phone = new ArrayList<>();
    private Avatar      avatar;

    public static Builder newBuilder() {
        return new Builder();
    }

    public Name getName() {
        return name;
    }

    public List<Phone> getPhone() {
        return phone;
    }

    public static class Avatar {
        private SignalServiceAttachmentPointer attachment;
        private boolean                        isProfile;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Avatar avatar = new Avatar();

            public Builder withAttachment(SignalServiceAttachmentPointer attachment) {
                avatar.attachment = attachment;
                return this;
            }

            public Builder withProfileFlag(boolean isProfile) {
                avatar.isProfile = isProfile;
                return this;
            }

            public Avatar build() {
                return avatar;
            }
        }
    }

    public static class Builder {
        private final SharedContact contact = new SharedContact();

        public Builder setName(Name name) {
            contact.name = name;
            return this;
        }

        public Builder withPhone(Phone phone) {
            contact.phone.add(phone);
            return this;
        }

        public Builder setAvatar(Avatar avatar) {
            contact.avatar = avatar;
            return this;
        }

        public SharedContact build() {
            return contact;
        }
    }

    public static class Name {
        private String display;

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getDisplay() {
            return display;
        }

        public static class Builder {
            private final Name name = new Name();

            public Builder setDisplay(String display) {
                name.display = display;
                return this;
            }

            public Name build() {
                return name;
            }
        }
    }

    public static class Phone {
        private String value;
        private Type   type;

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getValue() {
            return value;
        }

        public enum Type {
            HOME
        }

        public static class Builder {
            private final Phone phone = new Phone();

            public Builder setValue(String value) {
                phone.value = value;
                return this;
            }

            public Builder setType(Type type) {
                phone.type = type;
                return this;
            }

            public Phone build() {
                return phone;
            }
        }
    }
}
