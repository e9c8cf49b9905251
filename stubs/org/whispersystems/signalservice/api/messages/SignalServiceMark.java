// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages;

/**
 * One piece of rich-text styling in a message: what it is (bold, italic, heading, a list item, an
 * @mention), where it starts and how long it is. Messages carry their marks as JSON, so the field
 * names are the wire names.
 */
public class SignalServiceMark {

    /** The text an unordered list item starts with. */
    public static final String UnorderedList = "\u2022 ";

    public enum Type { Bold, Italic, Heading, OrderedList, UnorderedList, At }

    /** Whether an @mention names one member or everyone. */
    public enum AtType { ONE, ALL }

    private Type    type;
    private int     offset;
    private int     length;
    /** An ordered list item's number. */
    private int     listNumber;
    /** Whether the list item is also a heading. */
    private boolean h1;
    private AtType  atType;
    private String  userId;
    private String  userName;
    private String  extra;
    private int     flags;

    public SignalServiceMark(Type type, int offset, int length) {
        this.type   = type;
        this.offset = offset;
        this.length = length;
    }

    public SignalServiceMark(Type type, int offset, int length, int listNumber) {
        this(type, offset, length, listNumber, false);
    }

    public SignalServiceMark(Type type, int offset, int length, int listNumber, boolean h1) {
        this(type, offset, length);
        this.listNumber = listNumber;
        this.h1         = h1;
    }

    /** An @mention of userId (shown as userName); extra and flags are kept as given. */
    public SignalServiceMark(Type type, int offset, int length, AtType atType, String userId, String userName,
                             String extra, int flags)
    {
        this(type, offset, length);
        this.atType   = atType;
        this.userId   = userId;
        this.userName = userName;
        this.extra    = extra;
        this.flags    = flags;
    }

    public Type getType() {
        return type;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public int getListNumber() {
        return listNumber;
    }

    public boolean isH1() {
        return h1;
    }

    @Override
    public String toString() {
        return type + "[" + offset + "+" + length + (type == Type.OrderedList ? " #" + listNumber : "") + (h1 ? " h1" : "")
               + (atType != null ? " @" + atType + " " + userId : "") + "]";
    }
}
