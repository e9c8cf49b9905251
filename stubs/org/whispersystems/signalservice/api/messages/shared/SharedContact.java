// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages.shared;

import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact card a message shares: the name, the phone numbers and maybe an avatar.
 */
public class SharedContact {

    private final Name             name;
    private final List<Phone>      phone;
    private final Optional<Avatar> avatar;

    private SharedContact(Name name, List<Phone> phone, Optional<Avatar> avatar) {
        this.name   = name;
        this.phone  = phone;
        this.avatar = avatar;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Name getName() {
        return name;
    }

    public List<Phone> getPhone() {
        return phone;
    }

    public Optional<Avatar> getAvatar() {
        return avatar;
    }

    public static class Builder {
        private Name              name;
        private final List<Phone> phones = new ArrayList<>();
        private Avatar            avatar;

        public Builder setName(Name name) {
            this.name = name;
            return this;
        }

        public Builder withPhone(Phone phone) {
            phones.add(phone);
            return this;
        }

        public Builder setAvatar(Avatar avatar) {
            this.avatar = avatar;
            return this;
        }

        public SharedContact build() {
            return new SharedContact(name, phones, Optional.fromNullable(avatar));
        }
    }

    public static class Name {
        private final String display;

        private Name(String display) {
            this.display = display;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getDisplay() {
            return display;
        }

        public static class Builder {
            private String display;

            public Builder setDisplay(String display) {
                this.display = display;
                return this;
            }

            public Name build() {
                return new Name(display);
            }
        }
    }

    public static class Phone {
        public enum Type { HOME, MOBILE, WORK, CUSTOM }

        private final String value;
        private final Type   type;

        private Phone(String value, Type type) {
            this.value = value;
            this.type  = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getValue() {
            return value;
        }

        public Type getType() {
            return type;
        }

        public static class Builder {
            private String value;
            private Type   type = Type.MOBILE;

            public Builder setValue(String value) {
                this.value = value;
                return this;
            }

            public Builder setType(Type type) {
                this.type = type;
                return this;
            }

            public Phone build() {
                return new Phone(value, type);
            }
        }
    }

    public static class Avatar {
        private final SignalServiceAttachment attachment;
        private final boolean                 profile;

        private Avatar(SignalServiceAttachment attachment, boolean profile) {
            this.attachment = attachment;
            this.profile    = profile;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public SignalServiceAttachment getAttachment() {
            return attachment;
        }

        public boolean isProfile() {
            return profile;
        }

        public static class Builder {
            private SignalServiceAttachment attachment;
            private boolean                 profile;

            public Builder withAttachment(SignalServiceAttachment attachment) {
                this.attachment = attachment;
                return this;
            }

            public Builder withProfileFlag(boolean profile) {
                this.profile = profile;
                return this;
            }

            public Avatar build() {
                return new Avatar(attachment, profile);
            }
        }
    }
}
