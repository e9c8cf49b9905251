// Stand-in for the messaging server's client library (signal-service-java): an entry of a list sorted by index letter.
package org.whispersystems.signalservice.internal.push;

/**
 * An entry of a contact list that is sorted and sectioned by its index letter ("A".."Z", "#") and
 * searched by its shown name, the name's pinyin and the pinyin's initials.
 */
public abstract class LetterBaseBean {

    public abstract String getLetter();

    public abstract String getName();

    public abstract String getPinyin();

    public abstract String getPinyinFirstChar();
}
