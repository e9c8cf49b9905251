package com.beltadex.ant.recipients;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.RecipientDatabase;
import com.beltadex.ant.database.RecipientDatabase.RecipientSettings;

import org.whispersystems.signalservice.internal.push.LetterBaseBean;
import org.whispersystems.signalservice.internal.push.UserOnlineStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A user or group the app shows or talks to, named by its address, with what is shown for it.
 * There is one instance per address in the process, so a change stored for a recipient shows on
 * every screen that holds it, and its listeners hear of it.
 */
public class Recipient extends LetterBaseBean {

    /** Group addresses start with this. */
    public static final String GROUP_PREFIX = "__textsecure_group__!";
    /** Addresses of MMS groups start with this. */
    private static final String MMS_GROUP_PREFIX = "__signal_mms_group__!";
    /** The official account whose conversation is the user's cloud disk. */
    private static final String CLOUD_DISK = "2";

    private static final Map<Address, Recipient> CACHE = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Transliterator toLatin;

    private final Context context;
    private final Address address;
    private final Set<RecipientModifiedListener> listeners = new CopyOnWriteArraySet<>();

    private volatile String profileName;
    private volatile String remarks;
    private volatile String userName;
    private volatile String profileAvatar;
    private volatile String bkgColor;
    private volatile long muteUntil;
    private volatile int muteState;
    private volatile boolean blocked;
    private volatile int expireMessages;
    private volatile boolean forbidAddFriend;
    private volatile String friendRequestMsg;
    private volatile String letter;

    /** Set on a recipient shown as a member of a group: its nickname, role and who invited it. */
    public String group_nickName;
    public boolean group_creator;
    public boolean group_manager;
    private String inviteNumber;

    private Recipient(Context context, Address address, RecipientSettings settings) {
        this.context = context;
        this.address = address;
        if (settings != null) {
            this.profileName      = settings.profileName;
            this.remarks          = settings.remarks;
            this.userName         = settings.userName;
            this.profileAvatar    = settings.profileAvatar;
            this.bkgColor         = settings.bkgColor;
            this.muteUntil        = settings.muteUntil;
            this.muteState        = settings.muteState;
            this.blocked          = settings.blocked;
            this.expireMessages   = settings.expireMessages;
            this.forbidAddFriend  = settings.forbidAddFriend;
            this.friendRequestMsg = settings.friendRequestMsg;
        }
    }

    /**
     * The recipient at address, with what is stored for it. The stored details are read at once, so
     * asynchronous makes no difference.
     */
    public static Recipient from(Context context, Address address, boolean asynchronous) {
        synchronized (CACHE) {
            Recipient recipient = CACHE.get(address);
            if (recipient == null) {
                Context app = context.getApplicationContext();
                recipient = new Recipient(app, address,
                        DatabaseFactory.getRecipientDatabase(app).getRecipientSettings(address));
                CACHE.put(address, recipient);
            }
            return recipient;
        }
    }

    /** Forgets every loaded recipient, as when the stored data was cleared. */
    public static void clearCache() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    public Address getAddress() {
        return address;
    }

    /** The name shown: the remark given to it, else its profile name, else its user name, else the address. */
    public String getName() {
        if (!TextUtils.isEmpty(remarks)) return remarks;
        if (!TextUtils.isEmpty(profileName)) return profileName;
        if (!TextUtils.isEmpty(userName)) return userName;
        return isGroupRecipient() ? "" : address.serialize();
    }

    /** A short name for logs and one-line displays. */
    public String toShortString() {
        return getName();
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
        notifyListeners();
    }

    /** The remark (alias) the user gave this friend. */
    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
        notifyListeners();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        notifyListeners();
    }

    /** The avatar's id on the server; null without one. */
    public String getProfileAvatar() {
        return profileAvatar;
    }

    public void setProfileAvatar(String profileAvatar) {
        this.profileAvatar = profileAvatar;
        for (RecipientModifiedListener listener : listeners) {
            MAIN.post(() -> listener.onModifyAvatar(this));
        }
    }

    /** The colour of the avatar placeholder, e.g. "#3f51b5"; null for the default. */
    public String getBkgColor() {
        return bkgColor;
    }

    public void setBkgColor(String bkgColor) {
        this.bkgColor = bkgColor;
        notifyListeners();
    }

    public boolean isGroupRecipient() {
        return address.serialize().startsWith(GROUP_PREFIX);
    }

    /** Whether this is a group of SMS/MMS recipients (one of Signal's insecure groups), not a push group. */
    public boolean isMmsGroupRecipient() {
        return address.serialize().startsWith(MMS_GROUP_PREFIX);
    }

    /** Whether this is the cloud-disk conversation. */
    public boolean isCloudDisk() {
        return CLOUD_DISK.equals(address.serialize());
    }

    /** Muted until a time (milliseconds), or for good when muteUntil is -1. */
    public boolean isMuted() {
        return muteUntil == -1 || muteUntil > System.currentTimeMillis();
    }

    /** Whether the user turned on "do not disturb" for this conversation (its mute state is 1). */
    public boolean isNoDisturb() {
        return muteState == 1;
    }

    public void setMuted(long muteUntil, int muteState) {
        this.muteUntil = muteUntil;
        this.muteState = muteState;
        notifyListeners();
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
        notifyListeners();
    }


    /** How long (seconds) messages here last before they disappear; 0 for never. */
    public int getExpireMessages() {
        return expireMessages;
    }


    /** For a group: whether its members may not add each other as friends. */
    public boolean isForbidAddFriend() {
        return forbidAddFriend;
    }

    /** The message of the friend request this user sent, or null. */
    public String getFriendRequestMsg() {
        return friendRequestMsg;
    }


    /** Whether this user is on the account's friend list. */
    public boolean isMyFriend(Context context) {
        return !isGroupRecipient() && DatabaseFactory.getRecipientDatabase(context).isFriend(address.serialize());
    }

    /** A group's members, or the user alone. */
    public List<Recipient> getParticipants() {
        if (!isGroupRecipient()) {
            return Collections.singletonList(this);
        }
        return DatabaseFactory.getGroupDatabase(context).getGroupMembers(address.serialize(), true);
    }

    /** The number of the member who brought this member into the group. */
    public String getInviteNumber() {
        return inviteNumber;
    }

    public void setInviteNumber(String inviteNumber) {
        this.inviteNumber = inviteNumber;
    }

    /** The shown name in Latin letters (Chinese as pinyin), lower case without spaces. */
    public String getPinyin() {
        return pinyin(getName()).replace(" ", "");
    }

    /** The first letter of each word of the shown name's pinyin. */
    public String getPinyinFirstChar() {
        return initials(getName());
    }

    public String getRemarkPinyin() {
        return pinyin(remarks).replace(" ", "");
    }

    public String getRemarkFirstChar() {
        return initials(remarks);
    }

    /**
     * The index letter of the contact list: the one a list set, else the name's first pinyin
     * letter in upper case, or "#".
     */
    public String getLetter() {
        if (letter != null) return letter;
        String pinyin = getPinyin();
        char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void addListener(RecipientModifiedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RecipientModifiedListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (RecipientModifiedListener listener : listeners) {
            MAIN.post(() -> listener.onModified(this));
        }
    }

    private static String initials(String text) {
        StringBuilder initials = new StringBuilder();
        for (String word : pinyin(text).split(" ")) {
            if (!word.isEmpty()) initials.append(word.charAt(0));
        }
        return initials.toString();
    }

    /** Han characters as pinyin words separated by spaces, other text as it is; lower case. */
    private static synchronized String pinyin(String text) {
        if (TextUtils.isEmpty(text)) return "";
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return toLatin.transliterate(text).toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Recipient && address.equals(((Recipient) other).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    // ---- Friends

    private volatile org.whispersystems.signalservice.internal.push.UserOnlineStatus onlineStatus;
    private volatile boolean notificationLoaded;
    private volatile android.net.Uri messageRingtone;
    private volatile com.beltadex.ant.database.RecipientDatabase.VibrateState messageVibrate;
    private volatile android.net.Uri callRingtone;
    private volatile com.beltadex.ant.database.RecipientDatabase.VibrateState callVibrate;
    private volatile String notificationChannel;

    /** The recipient with its settings loaded (they are loaded when it is made). */
    public Recipient resolve() {
        return this;
    }

    /** A friend's account is in use; of others nothing is known here. */
    public com.beltadex.ant.database.RecipientDatabase.RegisteredState getRegistered() {
        return isMyFriend(context) ? com.beltadex.ant.database.RecipientDatabase.RegisteredState.REGISTERED
                                   : com.beltadex.ant.database.RecipientDatabase.RegisteredState.UNKNOWN;
    }

    /** Muted until this time (ms); -1 for good, 0 when not muted. */
    public long getMuteeUntil() {
        return muteUntil;
    }

    /** A group's avatar on the server (its attachment id), or null. */
    public String getGroupAvatarId() {
        return isGroupRecipient() ? profileAvatar : null;
    }

    /** The user's mobile number as a friend's profile gives it, or null. */
    public String getMobile() {
        return DatabaseFactory.getRecipientDatabase(context).getMobile(address);
    }

    /** Whether this is a (server) group. */
    public boolean isPushGroupRecipient() {
        return isGroupRecipient() && !isMmsGroupRecipient();
    }

    /** Whether this user asked to become a friend and waits for an answer. */
    public boolean isAddFriendRequest() {
        return DatabaseFactory.getRecipientDatabase(context).isAddFriendRequest(address);
    }

    /** The user's last known presence (as stored; unknown, -1, when none was). */
    public org.whispersystems.signalservice.internal.push.UserOnlineStatus getOnlineStatus() {
        if (onlineStatus == null) {
            UserOnlineStatus status = DatabaseFactory.getRecipientDatabase(context).getOnlineStatus(address);
            if (status == null) {
                status = new UserOnlineStatus();
                status.setNumber(address.serialize());
                status.setOnlineStatus(-1);
            }
            onlineStatus = status;
        }
        return onlineStatus;
    }

    /** The ringtone for this chat's messages: null unset, Uri.EMPTY off. */
    public android.net.Uri getMessageRingtone() {
        loadNotificationSettings();
        return messageRingtone;
    }

    public void setMessageRingtone(android.net.Uri ringtone) {
        loadNotificationSettings();
        this.messageRingtone = ringtone;
    }

    public com.beltadex.ant.database.RecipientDatabase.VibrateState getMessageVibrate() {
        loadNotificationSettings();
        return messageVibrate;
    }

    public void setMessageVibrate(com.beltadex.ant.database.RecipientDatabase.VibrateState vibrate) {
        loadNotificationSettings();
        this.messageVibrate = vibrate;
    }

    public android.net.Uri getCallRingtone() {
        loadNotificationSettings();
        return callRingtone;
    }

    public void setCallRingtone(android.net.Uri ringtone) {
        loadNotificationSettings();
        this.callRingtone = ringtone;
    }

    public com.beltadex.ant.database.RecipientDatabase.VibrateState getCallVibrate() {
        loadNotificationSettings();
        return callVibrate;
    }

    public void setCallVibrate(com.beltadex.ant.database.RecipientDatabase.VibrateState vibrate) {
        loadNotificationSettings();
        this.callVibrate = vibrate;
    }

    /** The chat's own notification channel, or null when it uses the default one. */
    public String getNotificationChannel() {
        loadNotificationSettings();
        return notificationChannel;
    }

    public void setNotificationChannel(String channel) {
        loadNotificationSettings();
        this.notificationChannel = channel;
    }

    private void loadNotificationSettings() {
        if (notificationLoaded) return;
        synchronized (this) {
            if (notificationLoaded) return;
            com.beltadex.ant.database.RecipientDatabase.NotificationSettings settings =
                    DatabaseFactory.getRecipientDatabase(context).getNotificationSettings(address);
            messageRingtone     = settings.messageRingtone;
            messageVibrate      = settings.messageVibrate;
            callRingtone        = settings.callRingtone;
            callVibrate         = settings.callVibrate;
            notificationChannel = settings.notificationChannel;
            notificationLoaded  = true;
        }
    }

    public void setFriendRequestMsg(String friendRequestMsg) {
        this.friendRequestMsg = friendRequestMsg;
    }

    /** Set on a recipient listed in a member picker: whether it is ticked, whether it is in the group already. */
    public boolean local_selected;
    public boolean group_alreadyGroupMember;

    /** Whether this is a group this account is no longer a member of (it left or was removed). */
    public boolean isGroupStatus() {
        return isGroupRecipient() && !com.beltadex.ant.database.DatabaseFactory.getGroupDatabase(context)
                .isMember(address.serialize(), com.beltadex.ant.util.PreferenceUtil.getLocalNumber(context));
    }


    // ---- Read by the push handling

    /** The user's presence as the server last reported it (stored by RecipientDatabase.saveOnlineStatus). */
    public void setOnlineStatus(UserOnlineStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /** The name the phone's address book gives the user; null when it has none. */
    public String getContactsName() {
        if (isGroupRecipient()) return null;
        android.net.Uri uri = android.net.Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                android.net.Uri.encode(address.serialize()));
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[] {android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SecurityException e) {
            return null;
        }
    }


    public void setExpireMessages(int expireMessages) {
        this.expireMessages = expireMessages;
        notifyListeners();
    }
}
