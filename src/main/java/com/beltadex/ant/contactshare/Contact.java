package com.beltadex.ant.contactshare;

import java.util.List;

/**
 * A contact card shared in a message: the phone numbers it carries.
 */
public class Contact {

    private final List<Phone> phoneNumbers;

    public Contact(List<Phone> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<Phone> getPhoneNumbers() {
        return phoneNumbers;
    }

    public static class Phone {

        private final String number;

        public Phone(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }
}
