package com.beltadex.ant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.beltadex.ant.ApplicationContext;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.whispersystems.signalservice.internal.push.CustomStatus;
import org.whispersystems.signalservice.internal.push.EmojiToken;
import org.whispersystems.signalservice.internal.push.Group;
import org.whispersystems.signalservice.internal.push.InviteCodeResponse;
import org.whispersystems.signalservice.internal.push.MyCodeData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings and account state, kept in the default SharedPreferences, one plain key per
 * value. Getters return the value of a fresh install (no account, not logged in) while nothing is
 * stored.
 */
public class PreferenceUtil {

    // Server and key exchange
    private static final String SERVER_DATA = "server_data";
    private static final String API_DOMAIN = "api_domain";
    private static final String FILE_DOMAIN = "file_domain";
    private static final String EMOJI_DOMAIN = "emoji_domain";
    private static final String EMOJI_TOKEN = "emoji_token";
    private static final String WEBSITE_ADDRESS = "website_address";
    private static final String SKIPPED_VERSION = "skipped_version";
    private static final String RANDOM_KEY = "random_key";
    private static final String SESSION_ID = "session_id";
    private static final String SERVER_TIME_OFFSET = "server_time_offset";
    private static final String LAST_CONNECTED_TIME = "last_connected_time";

    // Account
    private static final String LOCAL_NUMBER = "local_number";
    private static final String PASSWORD = "password";
    private static final String SIGNALING_KEY = "signaling_key";
    private static final String DEVICE_ID = "device_id";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String SIGNED_PREKEY_REGISTERED = "signed_prekey_registered";
    private static final String MULTI_DEVICE = "multi_device";
    private static final String REGISTRATION_COMPLETE = "registration_complete";
    private static final String LOGIN_COMPLETE = "login_complete";
    private static final String LOGIN_STATUS = "login_status";
    private static final String LOGGED_IN = "logged_in";
    private static final String ACCOUNT_ACTIVE = "account_active";
    private static final String RELOGIN_REQUIRED = "relogin_required";
    private static final String INVITE_CODE_REGISTERED = "invite_code_registered";
    private static final String INVITE_CODE_REQUIRED = "invite_code_required";
    private static final String APP_READY = "app_ready";
    private static final String AUTO_LOGIN = "auto_login";
    private static final String LOGIN_PENDING = "login_pending";
    private static final String CHECK_PENDING = "check_pending";
    private static final String LOCAL_REGISTRATION_ID = "local_registration_id";
    private static final String LOCAL_ACCOUNT = "local_account";
    private static final String VERIFYING = "verifying";
    private static final String PUSH_REGISTERED = "push_registered";
    private static final String WEBSOCKET_REGISTERED = "websocket_registered";
    private static final String PROMPTED_PUSH_REGISTRATION = "prompted_push_registration";
    private static final String UNAUTHORIZED_RECEIVED = "unauthorized_received";
    private static final String UNREGISTERED = "unregistered";
    private static final String SERVICE_PASSWORD_SAVED = "service_password_saved";
    private static final String NEW_ACCOUNT = "new_account";
    private static final String NEW_DEVICE = "new_device";
    private static final String PUSH_DISABLED = "push_disabled";
    private static final String CONFIG_DISABLED = "config_disabled";
    private static final String FEATURE_DISABLED = "feature_disabled";
    private static final String DEFAULT_SETTINGS_ENABLED = "default_settings_enabled";
    private static final String PASSWORD_LOCK_ENABLED = "password_lock_enabled";
    private static final String NEED_REFRESH_PROFILE = "need_refresh_profile";

    // The account's profile and settings, as the server returned them at login
    private static final String PROFILE_NAME = "profile_name";
    private static final String PROFILE_TOKEN = "profile_token";
    private static final String USER_NAME = "user_name";
    private static final String SETTING_USERNAME = "setting_username";
    private static final String MOBILE = "mobile";
    private static final String EMAIL = "email";
    private static final String COUNTRY_CODE = "country_code";
    private static final String SETTING_PWD = "setting_pwd";
    private static final String BACKGROUND_COLOR = "background_color";
    private static final String QRCODE_VALID_TIME = "qrcode_valid_time";
    private static final String AUTO_DESTRUCT_TIME = "auto_destruct_time";
    private static final String CUSTOM_STATUS = "custom_status";
    private static final String PERSONAL_STATUS_SET = "personal_status_set";
    private static final String ATTACHMENT_EXPIRE = "attachment_expire";
    private static final String DEVICE_ICON_SWITCH = "device_icon_switch";
    private static final String DEVICE_ICON_DISPLAY = "device_icon_display";
    private static final String STEP_VERIFICATION = "step_verification";
    private static final String STEP_VERIFICATION_EMAIL = "step_verification_email";
    private static final String STEP_VERIFICATION_MOBILE = "step_verification_mobile";
    private static final String STEP_VERIFICATION_MOBILE_COUNTRY_CODE = "step_verification_mobile_country_code";
    private static final String TWO_STEP_VERIFY_UPDATED = "two_step_verify_updated";

    // This device
    private static final String DEVICE_KEY = "device_key";

    // App state and settings
    private static final String APP_VISIBLE = "app_visible";
    private static final String PRIVACY_ACCEPTED = "privacy_accepted";
    private static final String REPORT_STATISTICS = "report_statistics";
    private static final String ALARM_SLEEP_TIMER_ENABLED = "alarm_sleep_timer_enabled";
    private static final String ONLINE_STATUS_ENABLED = "online_status_enabled";
    private static final String LANGUAGE = "language";
    private static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    private static final String NOTIFICATION_SOUND_ENABLED = "notification_sound_enabled";
    private static final String NOTIFICATION_VIBRATE_ENABLED = "notification_vibrate_enabled";
    private static final String NOTIFICATION_PREVIEW_ENABLED = "notification_preview_enabled";
    private static final String IN_APP_NOTIFICATIONS_ENABLED = "in_app_notifications_enabled";
    private static final String CALL_NOTIFICATIONS_ENABLED = "call_notifications_enabled";
    private static final String CALL_VIBRATE_ENABLED = "call_vibrate_enabled";
    private static final String CALL_RINGTONE = "call_ringtone";
    private static final String SCREEN_SECURITY_ENABLED = "screen_security_enabled";
    private static final String MMS_ROAMING_MEDIA_TYPES = "mms_roaming_media_types";
    private static final String SYNC_CONVERSATION_CONTENT = "sync_conversation_content";
    private static final String THREAD_TRIM_ENABLED = "thread_trim_enabled";
    private static final String THREAD_TRIM_LENGTH = "thread_trim_length";
    private static final String READ_RECEIPTS_ENABLED = "read_receipts_enabled";
    private static final String TYPING_INDICATORS_ENABLED = "typing_indicators_enabled";
    private static final String MESSAGE_FONT_SIZE = "message_font_size";
    private static final String LED_COLOR = "led_color";
    private static final String SYSTEM_EMOJI_PREFERRED = "system_emoji_preferred";
    private static final String ENTER_SENDS_ENABLED = "enter_sends_enabled";
    private static final String MEDIA_RETENTION_PERIOD = "media_retention_period";
    private static final String AUTO_DOWNLOAD_ENABLED = "auto_download_enabled";
    private static final String EXPIRATION_CHECK_INTERVAL = "expiration_check_interval";

    // Home screen, chats and the conversation screen
    private static final String SETTINGS_INITIALIZED = "settings_initialized";
    private static final String PRIVACY_INITIALIZED = "privacy_initialized";
    private static final String SYNC_MODE_DONE = "sync_mode_done";
    private static final String CONFIG_LOADED = "config_loaded";
    private static final String NEXT_CONFIG_TIME = "next_config_time";
    private static final String LAST_UPDATE_CHECK_TIME = "last_update_check_time";
    private static final String INVITE_LINK = "invite_link";
    private static final String CALL_TAB_ENABLED = "call_tab_enabled";
    private static final String NEW_FRIEND_RED_POINTS = "new_friend_red_points";
    private static final String FRIEND_CUSTOM_STATUS_PREFIX = "custom_status_";
    private static final String RECENT_EMOJIS = "recent_emojis";
    private static final String CONNECTION_ERROR = "connection_error";
    private static final String AUTH_INFO = "auth_info";
    private static final String MARKDOWN_ENABLED = "markdown_enabled";
    private static final String AUDIO_OUTPUT_MODE = "audio_output_mode";
    private static final String VOICE_LISTEN_MODE_ENABLED = "voice_listen_mode_enabled";
    private static final String VIDEO_POSITION_PREFIX = "video_position_";
    private static final String END_SESSION_PENDING = "end_session_pending";
    private static final String TRANSLATION_LANGUAGE_CODE = "translation_language_code";
    private static final String CLOUD_DISK_ENABLED = "cloud_disk_enabled";
    private static final String CLOUD_DISK_STATE = "cloud_disk_state";
    private static final String CLOUD_DISK_MESSAGES_SYNCED = "cloud_disk_messages_synced";
    private static final String GROUP_QRCODE_EXPIRY_PREFIX = "group_qrcode_expiry_";
    private static final String GROUP_MOSAIC_PREFIX = "group_mosaic_";
    private static final String GROUP_PREFIX = "group_";
    private static final String SEND_ORIGINAL_PREFIX = "send_original_";

    /**
     * What clearPreferences removes: the account that was signed in and its login state. The
     * chosen server, its domains, the key exchange and the user's settings stay.
     */
    private static final String[] ACCOUNT_KEYS = {
            LOCAL_NUMBER, PASSWORD, SIGNALING_KEY, DEVICE_ID, AUTH_TOKEN, SIGNED_PREKEY_REGISTERED,
            MULTI_DEVICE, REGISTRATION_COMPLETE, LOGIN_COMPLETE, LOGIN_STATUS, LOGGED_IN,
            ACCOUNT_ACTIVE, RELOGIN_REQUIRED, INVITE_CODE_REGISTERED, INVITE_CODE_REQUIRED,
            APP_READY, AUTO_LOGIN, LOGIN_PENDING, CHECK_PENDING, LOCAL_REGISTRATION_ID, LOCAL_ACCOUNT,
            VERIFYING, PUSH_REGISTERED, WEBSOCKET_REGISTERED, PROMPTED_PUSH_REGISTRATION,
            UNAUTHORIZED_RECEIVED, UNREGISTERED, SERVICE_PASSWORD_SAVED, NEW_ACCOUNT, NEW_DEVICE,
            PUSH_DISABLED, CONFIG_DISABLED, FEATURE_DISABLED, DEFAULT_SETTINGS_ENABLED,
            PASSWORD_LOCK_ENABLED, NEED_REFRESH_PROFILE,
            PROFILE_NAME, PROFILE_TOKEN, USER_NAME, SETTING_USERNAME, MOBILE, EMAIL, COUNTRY_CODE,
            SETTING_PWD, BACKGROUND_COLOR, QRCODE_VALID_TIME, AUTO_DESTRUCT_TIME, CUSTOM_STATUS,
            PERSONAL_STATUS_SET, ATTACHMENT_EXPIRE, DEVICE_ICON_SWITCH, DEVICE_ICON_DISPLAY,
            STEP_VERIFICATION, STEP_VERIFICATION_EMAIL, STEP_VERIFICATION_MOBILE,
            STEP_VERIFICATION_MOBILE_COUNTRY_CODE, TWO_STEP_VERIFY_UPDATED,
            SYNC_MODE_DONE, INVITE_LINK, NEW_FRIEND_RED_POINTS, AUTH_INFO, END_SESSION_PENDING,
            CLOUD_DISK_ENABLED, CLOUD_DISK_STATE, CLOUD_DISK_MESSAGES_SYNCED,
            PreferenceUtil.COUNTRY_NAME, PreferenceUtil.MY_CODE_DATA, PreferenceUtil.INVITE_CODES,
            PreferenceUtil.CLOUD_DISK_KEY, "pref_cloud_token", "pref_cloud_key"
    };

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    private static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    private static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    /** Removes the signed-in account and its login state (see ACCOUNT_KEYS). */
    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : ACCOUNT_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }

    // ---- Server and key exchange

    /** JSON of the chosen (enterprise) server's ServerData; empty for the default server. */
    public static String getServerData(Context context) {
        return getString(context, SERVER_DATA, "");
    }

    public static void setServerData(Context context, String serverDataJson) {
        setString(context, SERVER_DATA, serverDataJson);
    }

    public static String getApiDomainUrl(Context context) {
        return getString(context, API_DOMAIN, "");
    }

    public static void setApiDomain(Context context, String domain) {
        setString(context, API_DOMAIN, domain);
    }

    public static String getFileDomainUrl(Context context) {
        return getString(context, FILE_DOMAIN, "");
    }

    public static void setFileDomain(Context context, String domain) {
        setString(context, FILE_DOMAIN, domain);
    }

    public static String getEmojiUrl(Context context) {
        return getString(context, EMOJI_DOMAIN, "");
    }

    public static void setEmojiDomain(Context context, String domain) {
        setString(context, EMOJI_DOMAIN, domain);
    }

    /** The sticker storage token, stored as JSON; null while none is stored or it can't be read. */
    public static EmojiToken getEmojiToken() {
        String json = getString(ApplicationContext.getInstance(), EMOJI_TOKEN, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, EmojiToken.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static void setWebsiteAddress(Context context, String address) {
        setString(context, WEBSITE_ADDRESS, address);
    }

    public static void setSkippedVersion(Context context, String version) {
        setString(context, SKIPPED_VERSION, version);
    }

    public static void setRandomKey(Context context, String randomKey) {
        setString(context, RANDOM_KEY, randomKey);
    }

    public static String getSessionId(Context context) {
        return getString(context, SESSION_ID, "");
    }

    public static void setSessionId(Context context, String sessionId) {
        setString(context, SESSION_ID, sessionId);
    }

    /** Server clock minus local clock, in milliseconds. */
    public static long getServerTimeOffset(Context context) {
        return prefs(context).getLong(SERVER_TIME_OFFSET, 0);
    }

    public static void setServerTimeOffset(Context context, long offset) {
        setLong(context, SERVER_TIME_OFFSET, offset);
    }

    public static void setLastConnectedTime(Context context, long time) {
        setLong(context, LAST_CONNECTED_TIME, time);
    }

    // ---- Account

    public static String getLocalNumber(Context context) {
        return getString(context, LOCAL_NUMBER, "");
    }

    public static void setLocalNumber(Context context, String number) {
        setString(context, LOCAL_NUMBER, number);
    }

    /** The device's password on the server (the secret the login or registration made). */
    public static String getLocalPassword(Context context) {
        return getString(context, PASSWORD, "");
    }

    public static void setPassword(Context context, String password) {
        setString(context, PASSWORD, password);
    }

    public static String getSignalingKey(Context context) {
        return getString(context, SIGNALING_KEY, "");
    }

    public static void setSignalingKey(Context context, String signalingKey) {
        setString(context, SIGNALING_KEY, signalingKey);
    }

    public static String getDeviceId(Context context) {
        return getString(context, DEVICE_ID, "");
    }

    public static void setDeviceId(Context context, String deviceId) {
        setString(context, DEVICE_ID, deviceId);
    }

    public static String getAuthToken(Context context) {
        return getString(context, AUTH_TOKEN, "");
    }

    public static void setAuthToken(Context context, String authToken) {
        setString(context, AUTH_TOKEN, authToken);
    }

    public static void setLocalRegistrationId(Context context, int registrationId) {
        setInt(context, LOCAL_REGISTRATION_ID, registrationId);
    }

    /** The account a two-step login speaks for until the server names the number. */
    public static String getLocalAccount(Context context) {
        return getString(context, LOCAL_ACCOUNT, "");
    }

    public static void setLocalAccount(Context context, String account) {
        setString(context, LOCAL_ACCOUNT, account);
    }

    /** True while a registration or login is under way and not yet verified. */
    public static void setVerifying(Context context, boolean verifying) {
        setBoolean(context, VERIFYING, verifying);
    }

    public static void setPushRegistered(Context context, boolean registered) {
        setBoolean(context, PUSH_REGISTERED, registered);
    }

    public static void setWebsocketRegistered(Context context, boolean registered) {
        setBoolean(context, WEBSOCKET_REGISTERED, registered);
    }

    public static void setPromptedPushRegistration(Context context, boolean prompted) {
        setBoolean(context, PROMPTED_PUSH_REGISTRATION, prompted);
    }

    public static void setUnauthorizedReceived(Context context, boolean received) {
        setBoolean(context, UNAUTHORIZED_RECEIVED, received);
    }

    public static void setUnregistered(Context context, boolean unregistered) {
        setBoolean(context, UNREGISTERED, unregistered);
    }

    public static void setServicePasswordSaved(Context context, boolean saved) {
        setBoolean(context, SERVICE_PASSWORD_SAVED, saved);
    }

    public static void setNewAccount(Context context, boolean newAccount) {
        setBoolean(context, NEW_ACCOUNT, newAccount);
    }

    public static void setNewDevice(Context context, boolean newDevice) {
        setBoolean(context, NEW_DEVICE, newDevice);
    }

    public static void setPushDisabled(Context context, boolean disabled) {
        setBoolean(context, PUSH_DISABLED, disabled);
    }

    public static void setConfigDisabled(Context context, boolean disabled) {
        setBoolean(context, CONFIG_DISABLED, disabled);
    }

    public static void setFeatureDisabled(Context context, boolean disabled) {
        setBoolean(context, FEATURE_DISABLED, disabled);
    }

    public static void setDefaultSettingsEnabled(Context context, boolean enabled) {
        setBoolean(context, DEFAULT_SETTINGS_ENABLED, enabled);
    }

    public static void setPasswordLockEnabled(Context context, boolean enabled) {
        setBoolean(context, PASSWORD_LOCK_ENABLED, enabled);
    }

    /** Set before the own profile is fetched again after a login. */
    public static void setNeedRefreshProfile(Context context, boolean needed) {
        setBoolean(context, NEED_REFRESH_PROFILE, needed);
    }

    public static boolean isSignedPreKeyRegistered(Context context) {
        return getBoolean(context, SIGNED_PREKEY_REGISTERED, false);
    }

    public static void setSignedPreKeyRegistered(Context context, boolean registered) {
        setBoolean(context, SIGNED_PREKEY_REGISTERED, registered);
    }

    public static boolean isMultiDevice(Context context) {
        return getBoolean(context, MULTI_DEVICE, false);
    }

    public static void setRegistrationComplete(Context context, boolean complete) {
        setBoolean(context, REGISTRATION_COMPLETE, complete);
    }

    public static boolean isRegistrationComplete(Context context) {
        return getBoolean(context, REGISTRATION_COMPLETE, false);
    }

    public static void setLoginComplete(Context context, boolean complete) {
        setBoolean(context, LOGIN_COMPLETE, complete);
    }

    public static boolean isLoginComplete(Context context) {
        return getBoolean(context, LOGIN_COMPLETE, false);
    }

    /** "succ" once a login or registration went through. */
    public static void setLoginStatus(Context context, String status) {
        setString(context, LOGIN_STATUS, status);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        setBoolean(context, LOGGED_IN, loggedIn);
    }

    public static void setAccountActive(Context context, boolean active) {
        setBoolean(context, ACCOUNT_ACTIVE, active);
    }

    public static void setReloginRequired(Context context, boolean required) {
        setBoolean(context, RELOGIN_REQUIRED, required);
    }

    public static boolean isReloginRequired(Context context) {
        return getBoolean(context, RELOGIN_REQUIRED, false);
    }

    public static void setInviteCodeRegistered(Context context, boolean registered) {
        setBoolean(context, INVITE_CODE_REGISTERED, registered);
    }

    public static void setInviteCodeRequired(Context context, boolean required) {
        setBoolean(context, INVITE_CODE_REQUIRED, required);
    }

    public static void setAppReady(Context context, boolean ready) {
        setBoolean(context, APP_READY, ready);
    }

    public static void setAutoLogin(Context context, boolean enabled) {
        setBoolean(context, AUTO_LOGIN, enabled);
    }

    public static void setLoginPending(Context context, boolean pending) {
        setBoolean(context, LOGIN_PENDING, pending);
    }

    public static void setCheckPending(Context context, boolean pending) {
        setBoolean(context, CHECK_PENDING, pending);
    }

    // ---- The account's profile and settings

    public static String getProfileName(Context context) {
        return getString(context, PROFILE_NAME, "");
    }

    public static void setProfileName(Context context, String name) {
        setString(context, PROFILE_NAME, name);
    }

    /** True once the account has a profile name. */
    public static boolean isProfileSet(Context context) {
        return !TextUtils.isEmpty(getProfileName(context));
    }

    /** Changes whenever the own avatar is replaced, so cached copies can be told apart. */
    public static void setProfileToken(Context context, int token) {
        setInt(context, PROFILE_TOKEN, token);
    }

    public static void setUserName(Context context, String userName) {
        setString(context, USER_NAME, userName);
    }

    /** How many times the user name has been set. */
    public static void setSettingUsername(Context context, int settingUsername) {
        setInt(context, SETTING_USERNAME, settingUsername);
    }

    public static void setMobile(Context context, String mobile) {
        setString(context, MOBILE, mobile);
    }

    public static String getEmail(Context context) {
        return getString(context, EMAIL, "");
    }

    public static void setEmail(Context context, String email) {
        setString(context, EMAIL, email);
    }

    /** The account's country calling code, e.g. "+86". */
    public static String getCountryCode(Context context) {
        return getString(context, COUNTRY_CODE, "");
    }

    public static void setCountryCode(Context context, String countryCode) {
        setString(context, COUNTRY_CODE, countryCode);
    }

    /** Whether the account has a login password. */
    public static boolean isSettingPwd(Context context) {
        return getBoolean(context, SETTING_PWD, false);
    }

    public static void setSettingPwd(Context context, boolean set) {
        setBoolean(context, SETTING_PWD, set);
    }

    public static void setBackgroundColor(Context context, String color) {
        setString(context, BACKGROUND_COLOR, color);
    }

    public static void setQrcodeValidTime(Context context, int validTime) {
        setInt(context, QRCODE_VALID_TIME, validTime);
    }

    public static void setAutoDestructTime(Context context, int destructTime) {
        setInt(context, AUTO_DESTRUCT_TIME, destructTime);
    }

    /** Stored as JSON; null removes it. */
    public static void setCustomStatus(Context context, CustomStatus customStatus) {
        if (customStatus == null) {
            prefs(context).edit().remove(CUSTOM_STATUS).apply();
        } else {
            setString(context, CUSTOM_STATUS, new Gson().toJson(customStatus));
        }
    }

    public static void setPersonalStatusSet(Context context, boolean set) {
        setBoolean(context, PERSONAL_STATUS_SET, set);
    }

    /** How long attachments are kept, as a decimal string. */
    public static void setAttachmentExpire(Context context, String expire) {
        setString(context, ATTACHMENT_EXPIRE, expire);
    }

    public static void setDeviceIconSwitch(Context context, boolean enabled) {
        setBoolean(context, DEVICE_ICON_SWITCH, enabled);
    }

    public static void setDeviceIconDisplay(Context context, boolean display) {
        setBoolean(context, DEVICE_ICON_DISPLAY, display);
    }

    /** Whether the account logs in with a second (two-step) password. */
    public static boolean isStepVerificationEnabled(Context context) {
        return getBoolean(context, STEP_VERIFICATION, false);
    }

    public static void setStepVerification(Context context, boolean enabled) {
        setBoolean(context, STEP_VERIFICATION, enabled);
    }

    public static String getStepVerificationEmail(Context context) {
        return getString(context, STEP_VERIFICATION_EMAIL, "");
    }

    public static void setStepVerificationEmail(Context context, String email) {
        setString(context, STEP_VERIFICATION_EMAIL, email);
    }

    public static String getStepVerificationMobile(Context context) {
        return getString(context, STEP_VERIFICATION_MOBILE, "");
    }

    public static void setStepVerificationMobile(Context context, String mobile) {
        setString(context, STEP_VERIFICATION_MOBILE, mobile);
    }

    public static void setStepVerificationMobileCountryCode(Context context, String countryCode) {
        setString(context, STEP_VERIFICATION_MOBILE_COUNTRY_CODE, countryCode);
    }

    /** Set once the server took a change of the two-step password or its recovery contacts. */
    public static void setTwoStepVerifyUpdated(Context context, boolean updated) {
        setBoolean(context, TWO_STEP_VERIFY_UPDATED, updated);
    }

    // ---- This device

    /** The key this device is known by to the server; kept across logins. */
    public static String getDeviceKey(Context context) {
        return getString(context, DEVICE_KEY, "");
    }

    public static void setDeviceKey(Context context, String deviceKey) {
        setString(context, DEVICE_KEY, deviceKey);
    }

    // ---- App state and settings

    public static void setAppVisible(Context context, boolean visible) {
        setBoolean(context, APP_VISIBLE, visible);
    }

    public static boolean isPrivacyAccepted(Context context) {
        return getBoolean(context, PRIVACY_ACCEPTED, false);
    }

    public static void setPrivacyAccepted(Context context, boolean accepted) {
        setBoolean(context, PRIVACY_ACCEPTED, accepted);
    }

    public static boolean shouldReportStatistics(Context context) {
        return getBoolean(context, REPORT_STATISTICS, false);
    }

    public static boolean isAlarmSleepTimerEnabled(Context context) {
        return getBoolean(context, ALARM_SLEEP_TIMER_ENABLED, false);
    }

    public static boolean isOnlineStatusEnabled(Context context) {
        return getBoolean(context, ONLINE_STATUS_ENABLED, true);
    }

    public static void setOnlineStatusEnabled(Context context, boolean enabled) {
        setBoolean(context, ONLINE_STATUS_ENABLED, enabled);
    }

    /** A language tag, or "zz" to follow the system language. */
    public static String getLanguage(Context context) {
        return getString(context, LANGUAGE, "zz");
    }

    public static void setLanguage(Context context, String language) {
        setString(context, LANGUAGE, language);
    }

    /**
     * True once ApplicationContext.initDefaultSettings() has run to its end: the expiration check
     * interval is the last default it writes.
     */
    public static boolean isDefaultSettingsInitialized(Context context) {
        return prefs(context).contains(EXPIRATION_CHECK_INTERVAL);
    }

    public static void setNotificationsEnabled(Context context, boolean enabled) {
        setBoolean(context, NOTIFICATIONS_ENABLED, enabled);
    }

    public static void setNotificationSoundEnabled(Context context, boolean enabled) {
        setBoolean(context, NOTIFICATION_SOUND_ENABLED, enabled);
    }

    public static void setNotificationVibrateEnabled(Context context, boolean enabled) {
        setBoolean(context, NOTIFICATION_VIBRATE_ENABLED, enabled);
    }

    public static void setNotificationPreviewEnabled(Context context, boolean enabled) {
        setBoolean(context, NOTIFICATION_PREVIEW_ENABLED, enabled);
    }

    public static void setInAppNotificationsEnabled(Context context, boolean enabled) {
        setBoolean(context, IN_APP_NOTIFICATIONS_ENABLED, enabled);
    }

    public static void setCallNotificationsEnabled(Context context, boolean enabled) {
        setBoolean(context, CALL_NOTIFICATIONS_ENABLED, enabled);
    }

    public static void setCallVibrateEnabled(Context context, boolean enabled) {
        setBoolean(context, CALL_VIBRATE_ENABLED, enabled);
    }

    public static void setCallRingtone(Context context, String ringtoneUri) {
        setString(context, CALL_RINGTONE, ringtoneUri);
    }

    public static void setScreenSecurityEnabled(Context context, boolean enabled) {
        setBoolean(context, SCREEN_SECURITY_ENABLED, enabled);
    }

    public static void setMmsRoamingMediaTypes(Context context, Set<String> mediaTypes) {
        prefs(context).edit().putStringSet(MMS_ROAMING_MEDIA_TYPES, mediaTypes).apply();
    }

    public static void setSyncConversationContent(Context context, Set<String> content) {
        prefs(context).edit().putStringSet(SYNC_CONVERSATION_CONTENT, content).apply();
    }

    public static void setThreadTrimEnabled(Context context, boolean enabled) {
        setBoolean(context, THREAD_TRIM_ENABLED, enabled);
    }

    public static void setThreadTrimLength(Context context, String length) {
        setString(context, THREAD_TRIM_LENGTH, length);
    }

    public static void setReceiptOptions(Context context, boolean readReceipts, boolean typingIndicators) {
        prefs(context).edit()
                .putBoolean(READ_RECEIPTS_ENABLED, readReceipts)
                .putBoolean(TYPING_INDICATORS_ENABLED, typingIndicators)
                .apply();
    }

    public static void setMessageFontSize(Context context, String size) {
        setString(context, MESSAGE_FONT_SIZE, size);
    }

    public static void setLedColor(Context context, String color) {
        setString(context, LED_COLOR, color);
    }

    public static void setSystemEmojiPreferred(Context context, boolean preferred) {
        setBoolean(context, SYSTEM_EMOJI_PREFERRED, preferred);
    }

    public static void setEnterSendsEnabled(Context context, boolean enabled) {
        setBoolean(context, ENTER_SENDS_ENABLED, enabled);
    }

    /** Milliseconds, as a decimal string. */
    public static void setMediaRetentionPeriod(Context context, String period) {
        setString(context, MEDIA_RETENTION_PERIOD, period);
    }

    public static void setAutoDownloadEnabled(Context context, boolean enabled) {
        setBoolean(context, AUTO_DOWNLOAD_ENABLED, enabled);
    }

    /** Milliseconds. */
    public static void setExpirationCheckInterval(Context context, long interval) {
        setLong(context, EXPIRATION_CHECK_INTERVAL, interval);
    }

    // ---- Home screen

    /** True once the home screen has applied the default settings for this install. */
    public static boolean isSettingsInitialized(Context context) {
        return getBoolean(context, SETTINGS_INITIALIZED, false);
    }

    public static void setSettingsInitialized(Context context, boolean initialized) {
        setBoolean(context, SETTINGS_INITIALIZED, initialized);
    }

    /** True once the home screen has applied the default privacy settings for this install. */
    public static boolean isPrivacyInitialized(Context context) {
        return getBoolean(context, PRIVACY_INITIALIZED, false);
    }

    public static void setPrivacyInitialized(Context context, boolean initialized) {
        setBoolean(context, PRIVACY_INITIALIZED, initialized);
    }

    /** True while an account is logged in on this device, so its pending messages can be sent. */
    public static boolean isAccountReady(Context context) {
        return getBoolean(context, LOGGED_IN, false);
    }

    /** True once the sync mode of the account has been fetched (SyncModeJob). */
    public static boolean isSyncModeDone(Context context) {
        return getBoolean(context, SYNC_MODE_DONE, false);
    }

    public static boolean isConfigLoaded(Context context) {
        return getBoolean(context, CONFIG_LOADED, false);
    }

    public static void setConfigLoaded(Context context, boolean loaded) {
        setBoolean(context, CONFIG_LOADED, loaded);
    }

    public static void setSyncModeDone(Context context, boolean done) {
        setBoolean(context, SYNC_MODE_DONE, done);
    }

    /** When the user's config should be fetched again, in ms since the epoch; 0 = now. */
    public static long getNextConfigTime(Context context) {
        return getLong(context, NEXT_CONFIG_TIME, 0);
    }

    public static void setNextConfigTime(Context context, long time) {
        setLong(context, NEXT_CONFIG_TIME, time);
    }

    public static long getLastUpdateCheckTime(Context context) {
        return getLong(context, LAST_UPDATE_CHECK_TIME, 0);
    }

    public static void setLastUpdateCheckTime(Context context, long time) {
        setLong(context, LAST_UPDATE_CHECK_TIME, time);
    }

    /** The app version the user chose to skip; empty when none. */
    public static String getSkippedVersion(Context context) {
        return getString(context, SKIPPED_VERSION, "");
    }

    public static boolean isInviteCodeRegistered(Context context) {
        return getBoolean(context, INVITE_CODE_REGISTERED, false);
    }

    /** A group invite link kept until the home screen can open it; null when none. */
    public static String getInviteLink(Context context) {
        return getString(context, INVITE_LINK, null);
    }

    /** null removes the link. */
    public static void setInviteLink(Context context, String link) {
        if (link == null) {
            prefs(context).edit().remove(INVITE_LINK).apply();
        } else {
            setString(context, INVITE_LINK, link);
        }
    }

    public static boolean isCallTabEnabled(Context context) {
        return getBoolean(context, CALL_TAB_ENABLED, true);
    }

    public static boolean isScreenSecurityEnabled(Context context) {
        return getBoolean(context, SCREEN_SECURITY_ENABLED, false);
    }

    /** The numbers of the friend requests the user has not looked at yet (a copy). */
    public static Set<String> getNewFriendRedPoints(Context context) {
        return new HashSet<>(prefs(context).getStringSet(NEW_FRIEND_RED_POINTS, new HashSet<>()));
    }

    public static void setNewFriendRedPoints(Context context, Set<String> numbers) {
        prefs(context).edit().putStringSet(NEW_FRIEND_RED_POINTS, new HashSet<>(numbers)).apply();
    }

    /** The custom status last seen for the user with that number; null when none. */
    public static CustomStatus getCustomStatus(Context context, String number) {
        String json = getString(context, FRIEND_CUSTOM_STATUS_PREFIX + number, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CustomStatus.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Stored as JSON; null removes it. */
    public static void setCustomStatus(Context context, String number, CustomStatus customStatus) {
        String key = FRIEND_CUSTOM_STATUS_PREFIX + number;
        if (customStatus == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            setString(context, key, new Gson().toJson(customStatus));
        }
    }

    /** The statuses the user picked last, newest first; empty when none. */
    public static List<CustomStatus> getRecentEmojis(Context context) {
        String json = getString(context, RECENT_EMOJIS, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            Type type = new TypeToken<List<CustomStatus>>() { }.getType();
            List<CustomStatus> list = new Gson().fromJson(json, type);
            return list != null ? list : new ArrayList<>();
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    // ---- Chats

    /** The text of the last failure to reach the server; empty while connected. */
    public static String getConnectionError(Context context) {
        return getString(context, CONNECTION_ERROR, "");
    }

    /** The account's verification (badge) info; empty for an unverified account. */
    public static String getAuthInfo(Context context) {
        return getString(context, AUTH_INFO, "");
    }

    /** Markdown in the composer: the formatting toolbar, rich-text keys and text marks. */
    public static boolean isMarkdownEnabled(Context context) {
        return getBoolean(context, MARKDOWN_ENABLED, false);
    }

    /** The message text size in dp, from the font size setting (16 when unset or unreadable). */
    public static float getMessageFontSize(Context context) {
        try {
            return Float.parseFloat(getString(context, MESSAGE_FONT_SIZE, "16"));
        } catch (NumberFormatException e) {
            return 16;
        }
    }

    /** 0 plays voice messages through the speaker, 1 through the earpiece. */
    public static int getAudioOutputMode(Context context) {
        return prefs(context).getInt(AUDIO_OUTPUT_MODE, 0);
    }

    public static boolean isVoiceListenModeEnabled(Context context) {
        return getBoolean(context, VOICE_LISTEN_MODE_ENABLED, false);
    }

    /** Where playback of the video at that uri stopped, in ms. */
    public static void saveVideoPosition(Context context, String uri, long position) {
        setLong(context, VIDEO_POSITION_PREFIX + uri, position);
    }

    public static void setEndSessionPending(Context context, boolean pending) {
        setBoolean(context, END_SESSION_PENDING, pending);
    }

    /** The language messages are translated into, or "zz" for the app's language. */
    public static String getTranslationLanguageCode(Context context) {
        return getString(context, TRANSLATION_LANGUAGE_CODE, "zz");
    }

    /** True once the cloud disk has its password (its messages are kept encrypted). */
    public static boolean isCloudDiskEnabled(Context context) {
        return getBoolean(context, CLOUD_DISK_ENABLED, false);
    }

    public static void setCloudDiskEnabled(Context context, boolean enabled) {
        setBoolean(context, CLOUD_DISK_ENABLED, enabled);
    }

    public static void setCloudDiskState(Context context, int state) {
        setInt(context, CLOUD_DISK_STATE, state);
    }

    /** True once the cloud disk's messages have been fetched to this device. */
    public static boolean isCloudDiskMessagesSynced(Context context) {
        return getBoolean(context, CLOUD_DISK_MESSAGES_SYNCED, false);
    }

    public static void setCloudDiskMessagesSynced(Context context, boolean synced) {
        setBoolean(context, CLOUD_DISK_MESSAGES_SYNCED, synced);
    }

    // ---- Groups

    /** How long the group's QR code stays valid, in seconds. */
    public static void setGroupQrcodeExpiry(Context context, String groupId, long seconds) {
        setLong(context, GROUP_QRCODE_EXPIRY_PREFIX + groupId, seconds);
    }

    /** Whether the group hides its members' details from each other. */
    public static void setGroupMosaic(Context context, String groupId, boolean mosaic) {
        setBoolean(context, GROUP_MOSAIC_PREFIX + groupId, mosaic);
    }

    /** Keeps the group's info as fetched from the server (as JSON). */
    public static void cacheGroup(String groupId, Group group) {
        setString(ApplicationContext.getInstance(), GROUP_PREFIX + groupId, new Gson().toJson(group));
    }

    /** Whether photos go to that conversation at full size rather than compressed. */
    public static boolean isSendOriginal(Context context, String address) {
        return getBoolean(context, SEND_ORIGINAL_PREFIX + address, false);
    }

    /** The name a hidden (anonymous) member is shown with. */
    public static String getHiddenDisplayName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_hidden_display_name", "Anonymous");
    }

    // ---- The "me" screens: profile, phone and email, QR code, invite codes, quick statuses

    private static final String COUNTRY_NAME = "country_name";
    private static final String ACCOUNT_LIFETIME_MILLIS = "account_lifetime_millis";
    private static final String MY_CODE_DATA = "my_code_data";
    private static final String QR_CODE_EXPIRE_TIME = "qr_code_expire_time";
    private static final String INVITE_CODES = "invite_codes";
    /** An account left unused this long is deleted, unless the user picks another span: 6 months. */
    private static final long DEFAULT_ACCOUNT_LIFETIME_MILLIS = 6 * 30 * 24 * 60 * 60 * 1000L;

    /** The account's phone number: "+", country code and number; empty when none is bound. */
    public static String getPhoneNumber(Context context) {
        return getString(context, MOBILE, "");
    }

    /** The name of the country of the account's phone number. */
    public static String getCountryName(Context context) {
        return getString(context, COUNTRY_NAME, "");
    }

    public static void setCountryName(Context context, String countryName) {
        setString(context, COUNTRY_NAME, countryName);
    }

    /** Whether an email address is bound to the account. */
    public static boolean isEmailBound(Context context) {
        return !TextUtils.isEmpty(getEmail(context));
    }

    public static String getUserName(Context context) {
        return getString(context, USER_NAME, "");
    }

    /** How many times the user name has been set (it can be chosen once). */
    public static int getUserNameModifyCount(Context context) {
        return prefs(context).getInt(SETTING_USERNAME, 0);
    }

    /** The colour of the account's avatar background, as hex digits without "#". */
    public static String getAvatarColor(Context context) {
        return getString(context, BACKGROUND_COLOR, null);
    }

    /** How long the account may stay unused before it is deleted, in ms. */
    public static long getAccountLifetimeMillis(Context context) {
        return getLong(context, ACCOUNT_LIFETIME_MILLIS, DEFAULT_ACCOUNT_LIFETIME_MILLIS);
    }

    public static void setAccountLifetimeMillis(Context context, long millis) {
        setLong(context, ACCOUNT_LIFETIME_MILLIS, millis);
    }

    /** The account's QR code as last fetched; null when none is kept. */
    public static MyCodeData getMyCodeData(Context context) {
        String json = getString(context, MY_CODE_DATA, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, MyCodeData.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static void setMyCodeData(Context context, MyCodeData data) {
        setQrCodeCache(context, data);
    }

    /** Keeps the account's QR code (as JSON); null drops it, so a new one is fetched. */
    public static void setQrCodeCache(Context context, MyCodeData data) {
        if (data == null) {
            prefs(context).edit().remove(MY_CODE_DATA).apply();
        } else {
            setString(context, MY_CODE_DATA, new Gson().toJson(data));
        }
    }

    /** How long the account's QR codes stay valid, in days ("0" for good); "7" until chosen. */
    public static String getQrCodeExpireTime(Context context) {
        return getString(context, QR_CODE_EXPIRE_TIME, "7");
    }

    public static void setQrCodeExpireTime(Context context, String expireTime) {
        setString(context, QR_CODE_EXPIRE_TIME, expireTime);
    }

    /** The invite codes the account issued, as last fetched; empty when none. */
    public static List<InviteCodeResponse> getInviteCodes(Context context) {
        String json = getString(context, INVITE_CODES, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<InviteCodeResponse> list = new Gson().fromJson(json, new TypeToken<List<InviteCodeResponse>>() { }.getType());
            return list != null ? list : new ArrayList<>();
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    public static void setInviteCodes(Context context, List<InviteCodeResponse> inviteCodes) {
        setString(context, INVITE_CODES, new Gson().toJson(inviteCodes));
    }

    /** The statuses the user picked last (see getRecentEmojis). */
    public static void setRecentCustomStatuses(Context context, List<CustomStatus> statuses) {
        setString(context, RECENT_EMOJIS, new Gson().toJson(statuses));
    }

    /** Whether the group hides its members' details from each other (as last set here). */
    public static boolean isGroupMosaic(Context context, String groupId) {
        return getBoolean(context, GROUP_MOSAIC_PREFIX + groupId, false);
    }

    /** The page that shows the official account is verified; null or empty when it is not. */
    public static String getVerificationUrl(Context context) {
        return getString(context, "pref_verification_url", null);
    }

    /** The secret report uploads are encrypted with; made on first use. */
    public static String getPassphrase(Context context) {
        String passphrase = getString(context, "pref_passphrase", null);
        if (passphrase == null) {
            byte[] random = new byte[32];
            new java.security.SecureRandom().nextBytes(random);
            passphrase = android.util.Base64.encodeToString(random, android.util.Base64.NO_WRAP);
            setString(context, "pref_passphrase", passphrase);
        }
        return passphrase;
    }

    /** Whether the picture at path was compressed: 0 not yet, 1 compressed, 2 compressing failed. */
    public static int getCompressState(Context context, String path) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_compress_state_" + path, 0);
    }

    public static void setCompressState(Context context, String path, int state) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_compress_state_" + path, state).apply();
    }

    // ---- About and developer mode

    /** The service's website, as the last update check gave it; "" before one did. */
    public static String getWebsiteUrl(Context context) {
        return getString(context, WEBSITE_ADDRESS, "");
    }

    /** Whether the hidden developer entry was turned on in About. */
    public static boolean isDeveloperMode(Context context) {
        return getBoolean(context, "developer_entry_enabled", false);
    }

    public static void setDeveloperEntryEnabled(Context context, boolean enabled) {
        setBoolean(context, "developer_entry_enabled", enabled);
    }

    public static boolean isFirstSwitchEnabled(Context context) {
        return getBoolean(context, "developer_first_switch", false);
    }

    public static void setFirstSwitchEnabled(Context context, boolean enabled) {
        setBoolean(context, "developer_first_switch", enabled);
    }

    public static boolean isSecondSwitchEnabled(Context context) {
        return getBoolean(context, "developer_second_switch", false);
    }

    public static void setSecondSwitchEnabled(Context context, boolean enabled) {
        setBoolean(context, "developer_second_switch", enabled);
    }

    /** This account's id as a migration code names it: its number. */
    public static String getSelfId(Context context) {
        return getLocalNumber(context);
    }

    /** Whether the app reminds the user to invite friends who aren't on it yet. */
    public static boolean isShowInviteReminders(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_show_invite_reminder", true);
    }


    // ---- What the server's pushes set

    private static final String CLOUD_DISK_KEY = "cloud_disk_key";
    private static final String GROUP_QRCODE_URL_PREFIX = "group_qrcode_url_";
    private static final String GROUP_CHAT_ADMIN_RIGHT_PREFIX = "group_chat_admin_right_";
    private static final String SERVICE_CONVERSATION_STATE = "service_conversation_state";
    private static final String SERVICE_CONVERSATION_SNIPPET = "service_conversation_snippet";
    private static final String SERVICE_CONVERSATION_DATE = "service_conversation_date";
    private static final String HW_TOKEN_REGISTERED = "hw_token_registered";
    private static final String HW_TOKEN = "hw_token";
    private static final String HW_TOKEN_NEEDS_UPLOAD = "hw_token_needs_upload";

    /** The key (Base64) the cloud disk's messages are encrypted with; null without a cloud disk. */
    public static String getCloudDiskKey(Context context) {
        return getString(context, CLOUD_DISK_KEY, null);
    }

    /** The group's QR code (ResQrcodeUrl as JSON). */
    public static void setGroupQrCodeUrl(Context context, String groupId, String json) {
        setString(context, GROUP_QRCODE_URL_PREFIX + groupId, json);
    }

    /** Who may write in the group, as its last chat-right update said (as JSON). */
    public static void setGroupChatAdminRight(String groupId, org.whispersystems.signalservice.api.messages.SignalServiceChatAdminRight right) {
        setString(ApplicationContext.getInstance(), GROUP_CHAT_ADMIN_RIGHT_PREFIX + groupId, new Gson().toJson(right));
    }

    /** The official conversation's state (2: hidden), its last text and date (null: none). */
    public static void setServiceConversationState(Context context, int state) {
        setInt(context, SERVICE_CONVERSATION_STATE, state);
    }

    public static void setServiceConversationSnippet(Context context, String snippet) {
        setString(context, SERVICE_CONVERSATION_SNIPPET, snippet);
    }

    public static void setServiceConversationDate(Context context, Long date) {
        if (date == null) {
            prefs(context).edit().remove(SERVICE_CONVERSATION_DATE).apply();
        } else {
            setLong(context, SERVICE_CONVERSATION_DATE, date);
        }
    }

    /** Whether the device's Huawei push token reached the server, the token, and whether it still has to be uploaded. */
    public static void setHwTokenRegistered(Context context, boolean registered) {
        setBoolean(context, HW_TOKEN_REGISTERED, registered);
    }

    public static void setHwToken(Context context, String token) {
        setString(context, HW_TOKEN, token);
    }

    public static void setHwTokenNeedsUpload(Context context, boolean needsUpload) {
        setBoolean(context, HW_TOKEN_NEEDS_UPLOAD, needsUpload);
    }

    /** Where the floating video player was last left (x, y on screen). */
    public static int getPipX(Context context) {
        return prefs(context).getInt("pref_pip_x", 0);
    }

    public static void setPipX(Context context, int x) {
        prefs(context).edit().putInt("pref_pip_x", x).apply();
    }

    public static int getPipY(Context context) {
        return prefs(context).getInt("pref_pip_y", 0);
    }

    public static void setPipY(Context context, int y) {
        prefs(context).edit().putInt("pref_pip_y", y).apply();
    }

    /** Whether pictures to the address go as originals (privacy enhancement: not recompressed); off by default. */
    public static boolean isPrivacyEnhanced(Context context, String address) {
        return prefs(context).getBoolean("pref_privacy_enhanced_" + address, false);
    }

    // ---- Settings, privacy and locks

    private static boolean flag(Context context, String key, boolean defaultValue) {
        return getBoolean(context, key, defaultValue);
    }

    public static boolean isRelayCallEnabled(Context context) {
        return flag(context, "pref_relay_call", false);
    }

    public static void setRelayCallEnabled(Context context, boolean enabled) {
        setBoolean(context, "pref_relay_call", enabled);
    }

    public static boolean isIncognitoKeyboardEnabled(Context context) {
        return flag(context, "pref_incognito_keyboard", true);
    }

    public static void setIncognitoKeyboardEnabled(Context context, boolean enabled) {
        setBoolean(context, "pref_incognito_keyboard", enabled);
    }

    /** Whether other users see which client (device) a message was sent from. */
    public static boolean isMessageClientShown(Context context) {
        return flag(context, "pref_message_client_shown", false);
    }

    public static void setMessageClientShown(Context context, boolean shown) {
        setBoolean(context, "pref_message_client_shown", shown);
    }

    public static boolean isScreenCaptureBlocked(Context context) {
        return flag(context, "pref_screen_capture_blocked", false);
    }

    public static void setScreenCaptureBlocked(Context context, boolean blocked) {
        setBoolean(context, "pref_screen_capture_blocked", blocked);
    }

    /** How long received files are kept, one of FileDestroyDialog's options (0 = forever). */
    public static int getFileDestroyTime(Context context) {
        return prefs(context).getInt("pref_file_destroy_time", 0);
    }

    public static void setFileDestroyTime(Context context, int time) {
        setInt(context, "pref_file_destroy_time", time);
    }

    public static boolean isMessageNotificationsEnabled(Context context) {
        return flag(context, "pref_message_notifications", true);
    }

    public static void setMessageNotificationsEnabled(Context context, boolean enabled) {
        setBoolean(context, "pref_message_notifications", enabled);
    }

    public static boolean isChatNotifyEnabled(Context context) {
        return flag(context, "pref_chat_notify", true);
    }

    public static void setChatNotifyEnabled(Context context, boolean enabled) {
        setBoolean(context, "pref_chat_notify", enabled);
    }

    public static boolean isRingtoneEnabled(Context context) {
        return flag(context, "pref_ringtone_enabled", true);
    }

    public static void setRingtoneEnabled(Context context, boolean enabled) {
        setBoolean(context, "pref_ringtone_enabled", enabled);
    }

    /** The message ringtone: the one chosen, else the system's notification sound. */
    public static android.net.Uri getRingtone(Context context) {
        String uri = getString(context, "pref_message_ringtone", null);
        return uri == null ? android.provider.Settings.System.DEFAULT_NOTIFICATION_URI : android.net.Uri.parse(uri);
    }

    public static boolean isVibrateEnabled(Context context) {
        return flag(context, "pref_vibrate_enabled", true);
    }

    public static void setVibrateEnabled(Context context, boolean enabled) {
        setBoolean(context, "pref_vibrate_enabled", enabled);
    }

    public static boolean isAdvancedNotifyEnabled(Context context) {
        return flag(context, "pref_advanced_notify", false);
    }

    public static void setAdvancedNotifyEnabled(Context context, boolean enabled) {
        setBoolean(context, "pref_advanced_notify", enabled);
    }

    /** The sound played in an open chat; Uri.EMPTY when switched off. */
    public static android.net.Uri getChatSound(Context context) {
        String uri = getString(context, "pref_chat_sound", null);
        return uri == null ? android.provider.Settings.System.DEFAULT_NOTIFICATION_URI : android.net.Uri.parse(uri);
    }

    public static void setChatSound(Context context, String uri) {
        setString(context, "pref_chat_sound", uri);
    }

    public static boolean isQuietModeEnabled(Context context) {
        return flag(context, "pref_quiet_mode", false);
    }

    public static void setQuietModeEnabled(Context context, boolean enabled) {
        setBoolean(context, "pref_quiet_mode", enabled);
    }

    /** What a message notification shows: detailed, normal or nothing of the message. */
    public static PreviewMode getPreviewMode(Context context) {
        return new PreviewMode(getString(context, "pref_preview_mode", PreviewMode.DETAILED));
    }

    public static void setPreviewMode(Context context, String mode) {
        setString(context, "pref_preview_mode", mode);
    }

    /** Whether my personal status is shown to everyone (else to my contacts only). */
    public static boolean isPersonalStatusAll(Context context) {
        return flag(context, "pref_personal_status_all", true);
    }

    public static void setPersonalStatusAll(Context context, boolean all) {
        setBoolean(context, "pref_personal_status_all", all);
    }

    /** Whether my last online time is hidden from everyone. */
    public static boolean isShieldEveryone(Context context) {
        return flag(context, "pref_shield_everyone", false);
    }

    public static void setShieldEveryone(Context context, boolean shield) {
        setBoolean(context, "pref_shield_everyone", shield);
    }

    /** Keeps the last-online settings (switch, allow-list, deny-list) as fetched, as JSON. */
    public static void saveSettingList(Context context, org.whispersystems.signalservice.internal.push.SetingList list) {
        setString(context, "pref_setting_list", new Gson().toJson(list));
    }

    public static org.whispersystems.signalservice.internal.push.SetingList getSettingList(Context context) {
        String json = getString(context, "pref_setting_list", null);
        return json == null ? null : new Gson().fromJson(json, org.whispersystems.signalservice.internal.push.SetingList.class);
    }

    public static void setSecondaryPasswordEnabled(Context context, boolean enabled) {
        setBoolean(context, "pref_secondary_password", enabled);
    }

    public static boolean isSecondaryPasswordEnabled(Context context) {
        return flag(context, "pref_secondary_password", false);
    }

    /** The languages messages may be translated into, as the JSON array fetched; null before. */
    public static String getTranslationLanguages(Context context) {
        return getString(context, "pref_translation_languages", null);
    }

    public static void setTranslationLanguages(Context context, String json) {
        setString(context, "pref_translation_languages", json);
    }

    public static void setTranslationLanguageCode(Context context, String code) {
        setString(context, TRANSLATION_LANGUAGE_CODE, code);
    }

    public static String getStepVerificationMobileCountryCode(Context context) {
        return getString(context, STEP_VERIFICATION_MOBILE_COUNTRY_CODE, "");
    }

    /** The cloud disk's password token (what the server checks), Base64; "" when none. */
    public static String getCloudToken(Context context) {
        return getString(context, "pref_cloud_token", "");
    }

    public static void setCloudToken(Context context, String token) {
        setString(context, "pref_cloud_token", token);
    }

    /** The cloud disk's message key, Base64; "" when none. */
    public static String getCloudKey(Context context) {
        return getString(context, "pref_cloud_key", "");
    }

    public static void setCloudKey(Context context, String key) {
        setString(context, "pref_cloud_key", key);
    }
}
