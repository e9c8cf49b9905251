// Stand-in for the messaging server's client library (signal-service-java): an account as the server describes it.
package org.whispersystems.signalservice.internal.push;

/**
 * An account and its settings as the server gives them (after a login, or in a pending login's
 * exception). Field names are the JSON names.
 */
public class User {

    String  number;
    String  name;
    String  userName;
    /** How many times the user has set the user name. */
    int     settingUsername;
    String  mobile;
    String  email;
    String  countryCode;
    /** The device the login signed in; null outside a login. */
    String  deviceId;
    /** The profile key, Base64. */
    String  profileKey;
    /** 1 when the account still has to enter an invite code. */
    int     status;
    /** Whether the account has a login password. */
    boolean settingPwd;
    boolean deviceIconSwitch;
    boolean deviceIconDisplay;
    /** 1 when the account shows its online status. */
    int     onlineStatusSetting;
    /** 1 when the account has set a personal status. */
    int     personalStatusSet;
    boolean customStatusSet;
    CustomStatus customStatus;
    String  bkgColor;
    /** The avatar's id on the server; null without one. */
    String  avatar;
    /** The remark (alias) the asking account gave this user, in a friend list. */
    String  remarkName;
    /** The user's automatic reply, or null. */
    String  messageReply;
    int     qrcodeValidTime;
    int     autoDestructTime;
    int     attachmentExpire;
    String  stepVerificationEmail;
    String  stepVerificationMobile;
    String  stepVerificationMobileCountryCode;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public int getSettingUsername() {
        return settingUsername;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSettingPwd() {
        return settingPwd;
    }

    public boolean isDeviceIconSwitch() {
        return deviceIconSwitch;
    }

    public boolean isDeviceIconDisplay() {
        return deviceIconDisplay;
    }

    public int getOnlineStatusSetting() {
        return onlineStatusSetting;
    }

    public int getPersonalStatusSet() {
        return personalStatusSet;
    }

    public boolean isCustomStatusSet() {
        return customStatusSet;
    }

    public CustomStatus getCustomStatus() {
        return customStatus;
    }

    public String getBkgColor() {
        return bkgColor;
    }

    public int getQrcodeValidTime() {
        return qrcodeValidTime;
    }

    public int getAutoDestructTime() {
        return autoDestructTime;
    }

    public int getAttachmentExpire() {
        return attachmentExpire;
    }

    public String getStepVerificationEmail() {
        return stepVerificationEmail;
    }

    public String getStepVerificationMobile() {
        return stepVerificationMobile;
    }

    public String getStepVerificationMobileCountryCode() {
        return stepVerificationMobileCountryCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public String getMessageReply() {
        return messageReply;
    }
}
