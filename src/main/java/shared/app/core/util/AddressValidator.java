package shared.app.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;

/** What kind of address a string is (a user's number or a group), and group address helpers. */
public class AddressValidator {

    /** Whether the address is a group's ("__textsecure_group__!" and the group id). */
    public static boolean isGroup(String address) {
        return address != null && Address.fromSerialized(address).isGroup();
    }

    /** Whether the address is a user's (a number), not empty and not a group's. */
    public static boolean isValid(String address) {
        return !TextUtils.isEmpty(address) && !isGroup(address);
    }

    /** The group id of a group address (the part after the group prefix). */
    public static String decodeGroupId(String groupAddress) {
        if (!isGroup(groupAddress)) {
            throw new IllegalArgumentException("Not a group address: " + groupAddress);
        }
        return Address.fromSerialized(groupAddress).getId();
    }

    /**
     * A number without spaces, dashes, dots or brackets; the leading "+" is kept only if keepPlus.
     */
    public static String normalize(String number, boolean keepPlus) {
        if (number == null) return null;
        String digits = number.replaceAll("[\\s\\-.()]", "");
        return !keepPlus && digits.startsWith("+") ? digits.substring(1) : digits;
    }

    /** The group's avatar changed: its conversation row is drawn again. */
    public static void notifyGroupAvatarChanged(Context context, String groupAddress) {
        DatabaseFactory.getThreadDatabase(context).refreshGroup(groupAddress);
    }
}
