package com.beltadex.ant.contactshare;

import java.util.List;

/**
 * A contact card shared in a message: the name, the organization and the phone numbers it
 * carries (this build's cards carry no e-mail, postal address or avatar).
 */
public class Contact {

    private final Name name;
    private final String organization;
    private final List<Phone> phoneNumbers;

    public Contact(List<Phone> phoneNumbers) {
        this(null, null, phoneNumbers, null, null, null);
    }

    /** emails, postalAddresses and avatar are not kept (the cards carry none). */
    public Contact(Name name, String organization, List<Phone> phoneNumbers, List<?> emails, List<?> postalAddresses, Object avatar) {
        this.name = name;
        this.organization = organization;
        this.phoneNumbers = phoneNumbers;
    }

    public Name getName() {
        return name;
    }

    public String getOrganization() {
        return organization;
    }

    public List<Phone> getPhoneNumbers() {
        return phoneNumbers;
    }

    /** The name of the contact, as given and in parts. */
    public static class Name {

        private final String displayName;
        private final String givenName;
        private final String familyName;
        private final String prefix;
        private final String suffix;
        private final String middleName;

        public Name(String displayName, String givenName, String familyName, String prefix, String suffix, String middleName) {
            this.displayName = displayName;
            this.givenName = givenName;
            this.familyName = familyName;
            this.prefix = prefix;
            this.suffix = suffix;
            this.middleName = middleName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getSuffix() {
            return suffix;
        }

        public String getMiddleName() {
            return middleName;
        }
    }

    public static class Phone {

        /** What kind of number it is; CUSTOM ones carry their own label. */
        public enum Type {
            HOME, MOBILE, WORK, CUSTOM
        }

        private final String number;
        private final Type type;
        private final String label;

        public Phone(String number) {
            this(number, Type.MOBILE, null);
        }

        public Phone(String number, Type type, String label) {
            this.number = number;
            this.type = type;
            this.label = label;
        }

        public String getNumber() {
            return number;
        }

        public Type getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }
    }
}
