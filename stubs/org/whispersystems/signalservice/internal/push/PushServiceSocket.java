// Stand-in for the messaging server's client library (signal-service-java): the client's transport, which hands each request to the in-process server model (MessagingServer).
package org.whispersystems.signalservice.internal.push;

import android.util.Base64;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.logging.Log;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.AppUtils;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.api.util.CredentialsProvider;
import org.whispersystems.signalservice.api.websocket.ConnectivityListener;
import org.whispersystems.signalservice.api.util.StreamDetails;
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries requests to the server configured in the app's settings. Every request goes with the
 * common headers, the transport session id and the current credentials.
 */
public class PushServiceSocket {

    private static final String TAG = PushServiceSocket.class.getSimpleName();

    /** The transport session the key exchange opened; sent with every request. */
    public static volatile String sid;

    private static final Map<String, String> commonHeaders = new HashMap<>();

    private final SignalServiceConfiguration configuration;
    private final String                     userAgent;
    private       CredentialsProvider        credentials;

    public PushServiceSocket(SignalServiceConfiguration configuration, CredentialsProvider credentials, String userAgent) {
        this.configuration = configuration;
        this.credentials   = credentials;
        this.userAgent     = userAgent;
    }

    /** Headers sent with every request from now on (device model, client version, system). */
    public static void setCommonRequestHeaders(Map<String, String> headers) {
        synchronized (commonHeaders) {
            commonHeaders.clear();
            commonHeaders.putAll(headers);
        }
    }

    /** Requests from now on go with these credentials. */
    public void setCredentialsProvider(CredentialsProvider credentials) {
        this.credentials = credentials;
    }

    /**
     * Unlike the library's socket, which sends each call as JSON over HTTP, this stub hands the
     * arguments straight to the in-process MessagingServer. The path given to newRequest is only
     * logged in debug builds and passed to the failure callback; it is not part of the Request the
     * server model receives.
     */
    public UserConfig getConfig() throws IOException {
        return MessagingServer.get().getConfig(newRequest("/v1/config"));
    }

    public void statistics(int action, int oldVersionCode, int versionCode, String versionName) throws IOException {
        MessagingServer.get().statistics(newRequest("/v1/statistics"), action, oldVersionCode, versionCode, versionName);
    }

    public void reportLog(String method, String domain, String errMsg) throws IOException {
        MessagingServer.get().reportLog(newRequest("/v1/log"), method, domain, errMsg);
    }

    public UpdateInfo checkUpdate(String clientVersion) throws IOException {
        return MessagingServer.get().checkUpdate(newRequest("/v1/update"), clientVersion);
    }

    public ExchangePublicKeyData exchangePublicKey(String signedPublicKey, String nonce) throws IOException {
        return MessagingServer.get().exchangePublicKey(newRequest("/v1/keys/exchange"), signedPublicKey, nonce);
    }

    public void readMentions(List<ReadMetion> reads) throws IOException {
        MessagingServer.get().readMentions(newRequest("/v1/messages/mentions/read"), reads);
    }

    public List<ResponseDelCacheMsg.DeleteMessages> deleteCachedMessages(ResponseDelCacheMsg acks) throws IOException {
        return MessagingServer.get().deleteCachedMessages(newRequest("/v1/messages/cache"), acks);
    }

    public void setSignedPreKey(SignedPreKeyRecord signedPreKey) throws IOException {
        MessagingServer.get().setSignedPreKey(newRequest("/v2/keys/signed"), signedPreKey.getId(),
                                              signedPreKey.getKeyPair().getPublicKey().serialize(), signedPreKey.getSignature());
    }

    public void setPreKeys(IdentityKey identityKey, SignedPreKeyRecord signedPreKey, List<PreKeyRecord> oneTimePreKeys)
            throws IOException
    {
        Map<Integer, byte[]> preKeys = new HashMap<>();
        for (PreKeyRecord record : oneTimePreKeys) {
            preKeys.put(record.getId(), record.getKeyPair().getPublicKey().serialize());
        }
        MessagingServer.SignedPreKey signed = new MessagingServer.SignedPreKey(signedPreKey.getId(),
                                                                               signedPreKey.getKeyPair().getPublicKey().serialize(),
                                                                               signedPreKey.getSignature());
        MessagingServer.get().setPreKeys(newRequest("/v2/keys"), identityKey.serialize(), signed, preKeys);
    }

    public CheckAccountResponse sendVerificationCode(VerificationCodeAttributes attributes) throws IOException {
        return MessagingServer.get().sendCode(newRequest("/v1/accounts/code"), attributes);
    }

    public User registerByEmail(AccountAttributes attributes) throws IOException {
        return MessagingServer.get().registerByEmail(newRequest("/v1/accounts/email/register"), attributes);
    }

    public User loginWithPassword(AccountAttributes attributes) throws IOException {
        return MessagingServer.get().loginWithPassword(newRequest("/v1/accounts/login/password"), attributes);
    }

    public User loginWithCode(AccountAttributes attributes, String code) throws IOException {
        return MessagingServer.get().loginWithCode(newRequest("/v1/accounts/login/code"), attributes, code);
    }

    public User verifyNewDevice(AccountAttributes attributes) throws IOException {
        return MessagingServer.get().verifyNewDevice(newRequest("/v1/accounts/login/device"), attributes);
    }

    public void checkPhoneFree(String phone) throws IOException {
        MessagingServer.get().checkPhoneFree(newRequest("/v1/accounts/phone/check"), phone);
    }

    public void verifyPhoneCode(String phone, String code) throws IOException {
        MessagingServer.get().verifyPhoneCode(newRequest("/v1/accounts/phone/code"), phone, code);
    }

    public void verifyEmailCode(String email, String code) throws IOException {
        MessagingServer.get().verifyEmailCode(newRequest("/v1/accounts/email/code"), email, code);
    }

    public void checkEmailFree(String email) throws IOException {
        MessagingServer.get().checkEmailFree(newRequest("/v1/accounts/email/check"), decode(email));
    }

    public void resetPassword(String address, String encodedPassword, String code, boolean kickAllDevices) throws IOException {
        MessagingServer.get().resetPassword(newRequest("/v1/accounts/password/reset"), address, encodedPassword, code, kickAllDevices);
    }

    public void setPassword(String encodedPassword, String code, boolean kickAllDevices) throws IOException {
        MessagingServer.get().setPassword(newRequest("/v1/accounts/password"), encodedPassword, code, kickAllDevices);
    }

    public void registerInviteCode(String inviteCode) throws IOException {
        MessagingServer.get().registerInviteCode(newRequest("/v1/accounts/invite"), inviteCode);
    }

    public int countAccountsOnDevice(String deviceName) throws IOException {
        return MessagingServer.get().countAccountsOnDevice(newRequest("/v1/accounts/device"), deviceName);
    }

    public void setProfileName(byte[] profileKey, String name) throws IOException {
        MessagingServer.get().setProfileName(newRequest("/v1/profile/name"), base64(profileKey), name);
    }

    /** Uploads the avatar the stream holds; null removes it. */
    public void setProfileAvatar(byte[] profileKey, StreamDetails avatar) throws IOException {
        byte[] bytes = null;
        if (avatar != null) {
            ByteArrayOutputStream out    = new ByteArrayOutputStream();
            InputStream           in     = avatar.getStream();
            byte[]                buffer = new byte[8192];
            int                   read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            bytes = out.toByteArray();
            if (bytes.length != avatar.getLength()) {
                throw new IOException("Avatar stream ended after " + bytes.length + " of " + avatar.getLength() + " bytes");
            }
        }
        MessagingServer.get().setProfileAvatar(newRequest("/v1/profile/avatar"), base64(profileKey), bytes,
                                               avatar == null ? null : avatar.getContentType());
    }

    public User getProfile(String number) throws IOException {
        return MessagingServer.get().getProfile(newRequest("/v1/profile/" + number), number);
    }

    public void syncProfileKey(byte[] profileKey) throws IOException {
        MessagingServer.get().syncProfileKey(newRequest("/v1/messages/sync/profile"), base64(profileKey));
    }

    private static String base64(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public int sendNotices() throws IOException {
        return MessagingServer.get().sendNotices(newRequest("/v1/notices"));
    }

    public void syncTop(String address, int top, long time) throws IOException {
        MessagingServer.get().syncTop(newRequest("/v1/messages/sync/top"), address, top, time);
    }

    public void syncCloudKeyChange(boolean haveCloud, String type) throws IOException {
        MessagingServer.get().syncCloudKeyChange(newRequest("/v1/messages/sync/cloud"), haveCloud, type);
    }

    public void syncConversations(Map<String, Integer> unreadCounts) throws IOException {
        MessagingServer.get().syncConversations(newRequest("/v1/messages/sync/conversations"), unreadCounts);
    }

    public List<User> getFriends() throws IOException {
        return MessagingServer.get().getFriends(newRequest("/v1/friends"));
    }

    public List<User> getBlocked() throws IOException {
        return MessagingServer.get().getBlocked(newRequest("/v1/blacklist"));
    }

    public List<String> getBlockedBy() throws IOException {
        return MessagingServer.get().getBlockedBy(newRequest("/v1/blacklist/others"));
    }

    public List<AddFriendRequestData> getFriendRequests() throws IOException {
        return MessagingServer.get().getFriendRequests(newRequest("/v1/friends/requests"));
    }

    public List<DialogSetting> getDialogSettings() throws IOException {
        return MessagingServer.get().getDialogSettings(newRequest("/v1/dialogs"));
    }

    public void setMute(long muteUntil, String target, long state) throws IOException {
        MessagingServer.get().setMute(newRequest("/v1/dialogs/mute"), muteUntil, target, state);
    }

    public void removeDevice(long deviceId) throws IOException {
        MessagingServer.get().removeDevice(newRequest("/v1/devices/" + deviceId), deviceId);
    }

    public void clearMessagesFrom(String official) throws IOException {
        MessagingServer.get().clearMessagesFrom(newRequest("/v1/messages/official/" + official), official);
    }

    public void revokeMessagesFrom(String official, List<String> messageUuids) throws IOException {
        MessagingServer.get().revokeMessagesFrom(newRequest("/v1/messages/official/" + official + "/revoke"), official, messageUuids);
    }

    public void setGroupQrCodeExpiry(String groupId, long seconds) throws IOException {
        MessagingServer.get().setGroupQrCodeExpiry(newRequest("/v1/groups/qrcode"), groupId, seconds);
    }

    public Group getGroup(String groupId) throws IOException {
        return MessagingServer.get().getGroup(newRequest("/v1/groups/" + groupId), groupId);
    }

    public void deleteMessages(List<DeleteMessage> deletions) throws IOException {
        MessagingServer.get().deleteMessages(newRequest("/v1/messages/delete"), deletions);
    }

    public void deleteConversations(List<DeleteCleanMessage> deletions) throws IOException {
        MessagingServer.get().deleteConversations(newRequest("/v1/messages/clean"), deletions);
    }

    public void deleteReadMessages(List<DelReadMsg.ReadMsg> reads) throws IOException {
        MessagingServer.get().deleteReadMessages(newRequest("/v1/messages/read/delete"), reads);
    }

    /** The identity key the user's devices published, or null. */
    public byte[] getIdentityKey(String number) throws IOException {
        return MessagingServer.get().getIdentityKey(newRequest("/v2/keys/" + number + "/identity"), number);
    }

        public void sendUpdateTypeMessage(String convId, String json) throws IOException {
        MessagingServer.get().sendUpdateTypeMessage(newRequest("/v1/messages/update"), convId, json);
    }

    public void sendReadReceipt(String destination, List<Long> timestamps) throws IOException {
        MessagingServer.get().sendReadReceipt(newRequest("/v1/receipt/" + destination), destination, timestamps);
    }

    public String uploadAttachment(byte[] data, String contentType) throws IOException {
        return MessagingServer.get().uploadAttachment(newRequest("/v2/attachments"), data, contentType);
    }

    public byte[] downloadAttachment(String id) throws IOException {
        return MessagingServer.get().downloadAttachment(newRequest("/v2/attachments/" + id), id);
    }

    /** Sends a message (as the client serialised it) to the account destination; returns the server's time. */
    public long sendMessage(String destination, long timestamp, String msgUUID, String content) throws IOException {
        return MessagingServer.get().sendMessage(newRequest("/v1/messages/" + destination), destination, timestamp, msgUUID, content);
    }

    public List<MessagingServer.Envelope> retrieveMessages() throws IOException {
        return MessagingServer.get().retrieveMessages(newRequest("/v1/messages"));
    }

    public void acknowledgeMessage(String source, long timestamp) throws IOException {
        MessagingServer.get().acknowledgeMessage(newRequest("/v1/messages/" + source + "/" + timestamp), source, timestamp);
    }

    /** Opens the device's connection (the websocket). */
    public MessagingServer.Connection connect(ConnectivityListener listener)
            throws IOException
    {
        return MessagingServer.get().connect(newRequest("/v1/websocket"), listener);
    }

    /**
     * A request to the configured server, as it would go out now.
     *
     * @throws PushNetworkException when the settings name no server
     */
    private MessagingServer.Request newRequest(String path) throws PushNetworkException {
        String url = configuration.getServiceUrl();
        if (url == null || url.isEmpty()) {
            throw new PushNetworkException("No server address");
        }
        // The library's socket learns that the server is down only when its HTTP call fails, and
        // then throws PushNetworkException. This stub asks the in-process model up front whether
        // the address is reachable, and then throws the same exception type.
        if (!MessagingServer.get().isReachable(url)) {
            if (clientFactory != null) clientFactory.onRequestFailed(path, url, "Unreachable: " + url);
            throw new PushNetworkException("Unreachable: " + url);
        }
        Map<String, String> headers;
        synchronized (commonHeaders) {
            headers = new HashMap<>(commonHeaders);
        }
        headers.put("X-Signal-Agent", userAgent);
        if (AppUtils.isDebug()) {
            Log.d(TAG, url + path);
        }
        // The library sends these credentials in an HTTP Basic Authorization header. Here they are
        // plain fields of the in-process request, read from the provider at the time of each call.
        return new MessagingServer.Request(url, headers, sid, credentials.getUser(), credentials.getPassword(),
                                           credentials.getDeviceId());
    }

    // ---- The account's own profile and settings (the "me" screens)

    public void checkIsOwnEmail(String email) throws IOException {
        MessagingServer.get().checkIsOwnEmail(newRequest("/v1/accounts/email/own"), email);
    }

    public void deleteFcmToken() throws IOException {
        MessagingServer.get().deleteFcmToken(newRequest("/v1/accounts/fcm"));
    }

    public void deleteAccount() throws IOException {
        MessagingServer.get().deleteAccount(newRequest("/v1/accounts/me"));
    }

    public List<InviteCodeResponse> getInviteCodes() throws IOException {
        return MessagingServer.get().getInviteCodes(newRequest("/v1/invitecode"));
    }

    public InviteCodeResponse addInviteCode() throws IOException {
        return MessagingServer.get().addInviteCode(newRequest("/v1/invitecode/add"));
    }

    public void deleteInviteCode(String code) throws IOException {
        MessagingServer.get().deleteInviteCode(newRequest("/v1/invitecode/" + code), code);
    }

    public CustomStatus addShortcutStatus(CustomStatus status) throws IOException {
        return MessagingServer.get().addShortcutStatus(newRequest("/v1/status/shortcut"), status);
    }

    public CustomStatus editShortcutStatus(CustomStatus status) throws IOException {
        return MessagingServer.get().editShortcutStatus(newRequest("/v1/status/shortcut/edit"), status);
    }

    public void delShortcutStatus(int id) throws IOException {
        MessagingServer.get().delShortcutStatus(newRequest("/v1/status/shortcut/" + id), id);
    }

    public void checkUserNameLegal(String userName) throws IOException {
        MessagingServer.get().checkUserNameLegal(newRequest("/v1/accounts/username/check"), userName);
    }

    public void setUserName(String userName) throws IOException {
        MessagingServer.get().setUserName(newRequest("/v1/accounts/username"), userName);
    }

    public MyCodeData getMyCode() throws IOException {
        return MessagingServer.get().getMyCode(newRequest("/v1/accounts/qrcode"));
    }

    public void setQrcodeExpireTime(String expireTime) throws IOException {
        MessagingServer.get().setQrcodeExpireTime(newRequest("/v1/accounts/qrcode/expire"), expireTime);
    }

    public void checkAccountSame(String mobile, String email, String encodedPassword) throws IOException {
        MessagingServer.get().checkAccountSame(newRequest("/v1/accounts/same"), mobile, email, encodedPassword);
    }

    public void checkMobileOrEmailAvailable(String current, String replacement, int type) throws IOException {
        MessagingServer.get().checkMobileOrEmailAvailable(newRequest("/v1/accounts/available"), current, replacement, type);
    }

    public User changeEmail(String email, String code) throws IOException {
        return MessagingServer.get().changeEmail(newRequest("/v1/accounts/email"), email, code);
    }

    public void verifyCodeBySecureEmail(String code) throws IOException {
        MessagingServer.get().verifyCodeBySecureEmail(newRequest("/v1/accounts/email/verify"), code);
    }

    public void changePhoneNumber(String number, String countryCode, String code) throws IOException {
        MessagingServer.get().changePhoneNumber(newRequest("/v1/accounts/mobile"), number, countryCode, code);
    }

    public FriendAddSetting getMyFriendSetting() throws IOException {
        return MessagingServer.get().getMyFriendSetting(newRequest("/v1/accounts/friendsetting"));
    }

    public void setMyFriendSetting(int setting) throws IOException {
        MessagingServer.get().setMyFriendSetting(newRequest("/v1/accounts/friendsetting/set"), setting);
    }

    public AddGroupInfo createGroup(String name, String avatarId, String baseName, int privacyMode, String groupPublicKey,
                                    List<String> members) throws IOException {
        return MessagingServer.get().createGroup(newRequest("/v1/groups"), name, avatarId, baseName, privacyMode, groupPublicKey, members);
    }

    public List<Group> getMyGroups() throws IOException {
        return MessagingServer.get().getMyGroups(newRequest("/v1/groups/mine"));
    }

    public List<GroupMember> getGroupMembers(String groupId) throws IOException {
        return MessagingServer.get().getGroupMembers(newRequest("/v1/groups/members"), groupId);
    }

    public void setGroupName(String groupId, String name) throws IOException {
        MessagingServer.get().setGroupName(newRequest("/v1/groups/name"), groupId, name);
    }

    public void setGroupRemark(String groupId, String nickname) throws IOException {
        MessagingServer.get().setGroupRemark(newRequest("/v1/groups/remark"), groupId, nickname);
    }

    public void setGroupAvatar(String groupId, String avatarId) throws IOException {
        MessagingServer.get().setGroupAvatar(newRequest("/v1/groups/avatar"), groupId, avatarId);
    }

    public void exitGroup(String groupId) throws IOException {
        MessagingServer.get().exitGroup(newRequest("/v1/groups/exit"), groupId);
    }

    public AddGroupInfo addGroupMembers(List<Map<String, String>> members) throws IOException {
        return MessagingServer.get().addGroupMembers(newRequest("/v1/groups/members/add"), members);
    }

    public void dropGroupMember(String groupId, String number) throws IOException {
        MessagingServer.get().dropGroupMember(newRequest("/v1/groups/members/drop"), groupId, number);
    }

    public void addGroupManagers(List<Map<String, String>> members) throws IOException {
        MessagingServer.get().addGroupManagers(newRequest("/v1/groups/managers/add"), members);
    }

    public void removeGroupManager(String groupId, String number) throws IOException {
        MessagingServer.get().removeGroupManager(newRequest("/v1/groups/managers/remove"), groupId, number);
    }

    public void setGroupBanned(String groupId, boolean banned) throws IOException {
        MessagingServer.get().setGroupBanned(newRequest("/v1/groups/banned"), groupId, banned);
    }

    public void setCanAddFriendInGroup(String groupId, boolean canAddFriend) throws IOException {
        MessagingServer.get().setCanAddFriendInGroup(newRequest("/v1/groups/addfriend"), groupId, canAddFriend);
    }

    public void setGroupMosaic(String groupId, boolean mosaic) throws IOException {
        MessagingServer.get().setGroupMosaic(newRequest("/v1/groups/mosaic"), groupId, mosaic);
    }

    public Group joinGroupByHash(String hash) throws IOException {
        return MessagingServer.get().joinGroupByHash(newRequest("/v1/groups/join/" + hash), hash);
    }

    // ---- Friends

    public void setRemark(String number, String remark) throws IOException {
        MessagingServer.get().setRemark(newRequest("/v1/friends/remark"), decode(number), decode(remark));
    }

    public void addBlocked(String number) throws IOException {
        MessagingServer.get().addBlocked(newRequest("/v1/blacklist/" + number), number);
    }

    public void removeBlocked(String number) throws IOException {
        MessagingServer.get().removeBlocked(newRequest("/v1/blacklist/" + number), number);
    }

    public void deleteFriend(String number) throws IOException {
        MessagingServer.get().deleteFriend(newRequest("/v1/friends/" + number), number);
    }

    public void answerFriendRequest(String number, int status) throws IOException {
        MessagingServer.get().answerFriendRequest(newRequest("/v1/friends/requests/" + number), number, status);
    }

    public User findUser(String query) throws IOException {
        return MessagingServer.get().findUser(newRequest("/v1/users/search"), query);
    }

    public void sendFriendRequest(String number, String message) throws IOException {
        MessagingServer.get().sendFriendRequest(newRequest("/v1/friends/requests"), number, message);
    }

    public List<String> getCommonGroups(List<String> numbers) throws IOException {
        return MessagingServer.get().getCommonGroups(newRequest("/v1/groups/common"), numbers);
    }

    public void setExpireTime(String target, String seconds) throws IOException {
        MessagingServer.get().setExpireTime(newRequest("/v1/dialogs/expire"), target, seconds);
    }

    public Map<Integer, String> getReportReasons() throws IOException {
        return MessagingServer.get().getReportReasons(newRequest("/v1/report/reasons"));
    }

    public void report(String target, int targetType, int reasonId, String description, List<String> mediaIds)
            throws IOException
    {
        MessagingServer.get().report(newRequest("/v1/report"), target, targetType, reasonId, description, mediaIds);
    }

    /** A request path segment as the server reads it back (the client Uri-encodes it). */
    private static String decode(String value) throws IOException {
        return value == null ? null : java.net.URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
    }

    public void syncOperation(Map<String, Object> operation) throws IOException {
        MessagingServer.get().syncOperation(newRequest("/v1/messages/sync/operation"), operation);
    }

    public CreateUserResponse createUser(String mobile) throws IOException {
        return MessagingServer.get().createUser(newRequest("/v1/admin/accounts"), mobile);
    }

    public GetUserManagerInfoResponse getUserManagerInfo(String number) throws IOException {
        return MessagingServer.get().getUserManagerInfo(newRequest("/v1/admin/accounts/" + number), number);
    }

    public void setInviteCodeCount(String number, int count) throws IOException {
        MessagingServer.get().setInviteCodeCount(newRequest("/v1/admin/invitecode/count"), number, count);
    }

    public void setInviteCodeUsedCount(String number, int count) throws IOException {
        MessagingServer.get().setInviteCodeUsedCount(newRequest("/v1/admin/invitecode/used"), number, count);
    }

    public void setDeviceBind(String number, String deviceBind, int op) throws IOException {
        MessagingServer.get().setDeviceBind(newRequest("/v1/admin/devicebind"), number, deviceBind, op);
    }

    public List<SystemBindDeivceUserResponse> getDeviceBindUserList(int pageIndex, int pageSize) throws IOException {
        return MessagingServer.get().getDeviceBindUserList(newRequest("/v1/admin/devicebind/users"), pageIndex, pageSize);
    }

    public MigrateMessageResponse getMigrateMessagesUploadPath() throws IOException {
        return MessagingServer.get().getMigrateMessagesUploadPath(newRequest("/v1/migrate/upload"));
    }

    public void uploadMigration(String location, byte[] data, MessagingServer.Progress progress) throws IOException {
        MessagingServer.get().uploadMigration(newRequest("/v1/migrate/" + location), location, data, progress);
    }

    public MigrateMessageResponse getMigrateMessagesDownloadPath(String hash) throws IOException {
        return MessagingServer.get().getMigrateMessagesDownloadPath(newRequest("/v1/migrate/download/" + hash), hash);
    }

    public byte[] downloadMigration(String location) throws IOException {
        return MessagingServer.get().downloadMigration(newRequest("/v1/migrate/" + location), location);
    }

    public String getOfficialStickerPacks(long pageIndex, int pageSize) throws IOException {
        return MessagingServer.get().getOfficialStickerPacks(newRequest("/v1/sticker/official"), pageIndex, pageSize);
    }

    public String getOwnerStickerPacks() throws IOException {
        return MessagingServer.get().getOwnerStickerPacks(newRequest("/v1/sticker/owner"));
    }

    public String addStickerPack(long packId) throws IOException {
        return MessagingServer.get().addStickerPack(newRequest("/v1/sticker/owner/" + packId), packId);
    }

    public String getStickerPack(long packId) throws IOException {
        return MessagingServer.get().getStickerPack(newRequest("/v1/sticker/pack/" + packId), packId);
    }

    public UserOnlineStatus getOnlineStatus(String number) throws IOException {
        return MessagingServer.get().getOnlineStatus(newRequest("/v1/profile/online/" + number), number);
    }

    public void uploadPushToken(String token) throws IOException {
        MessagingServer.get().uploadPushToken(newRequest("/v1/accounts/hwtoken"), token);
    }

    public List<CustomStatus> shortcutStatusList() throws IOException {
        return MessagingServer.get().shortcutStatusList(newRequest("/v1/profile/shortcut"));
    }

    /** The app's HTTP side, told of each request that could not reach the server. */
    private app.core.base.http.HttpClientFactory clientFactory;

    public void setClientFactory(app.core.base.http.HttpClientFactory clientFactory) {
        this.clientFactory = clientFactory;
    }

    // ---- Settings, privacy and two-step verification

    public void setDeviceIconSwitch(int shown) throws IOException {
        MessagingServer.get().setDeviceIconSwitch(newRequest("/v1/settings/deviceicon"), shown);
    }

    public SetingList getLastOnlineSetting() throws IOException {
        return MessagingServer.get().getLastOnlineSetting(newRequest("/v1/settings/online"));
    }

    public void shieldEveryone(int status) throws IOException {
        MessagingServer.get().shieldEveryone(newRequest("/v1/settings/online/everyone"), status);
    }

    public void setLastOnlineList(boolean white, List<String> numbers) throws IOException {
        MessagingServer.get().setLastOnlineList(newRequest("/v1/settings/online/" + (white ? "white" : "black")), white, numbers);
    }

    public void setPersonalStatusSetting(int status) throws IOException {
        MessagingServer.get().setPersonalStatusSetting(newRequest("/v1/settings/personalstatus"), status);
    }

    public void verifyTwoStepPassword(String encodedPassword) throws IOException {
        MessagingServer.get().verifyTwoStepPassword(newRequest("/v1/twostep/verify"), encodedPassword);
    }

    public void checkTwoStepPasswordNew(String encodedPassword, String number) throws IOException {
        MessagingServer.get().checkTwoStepPasswordNew(newRequest("/v1/twostep/same"), encodedPassword, number);
    }

    public void changeTwoStepPassword(String oldPassword, String newPassword) throws IOException {
        MessagingServer.get().changeTwoStepPassword(newRequest("/v1/twostep/password"), oldPassword, newPassword);
    }

    public void setTwoStepPassword(String mobile, String countryCode, String email, String code, String encodedPassword) throws IOException {
        MessagingServer.get().setTwoStepPassword(newRequest("/v1/twostep"), mobile, countryCode, email, code, encodedPassword);
    }

    public void setTwoStepEmail(String email, String code, String encodedPassword) throws IOException {
        MessagingServer.get().setTwoStepEmail(newRequest("/v1/twostep/email"), email, code, encodedPassword);
    }

    public void checkTwoStepContactSame(String mobile, String email) throws IOException {
        MessagingServer.get().checkTwoStepContactSame(newRequest("/v1/twostep/contact"), mobile, email);
    }

    public void resetTwoStepPassword(String mobile, String email, String code, String encodedPassword, String number) throws IOException {
        MessagingServer.get().resetTwoStepPassword(newRequest("/v1/twostep/reset"), mobile, email, code, encodedPassword, number);
    }

    public List<Language> getTranslationLanguages() throws IOException {
        return MessagingServer.get().getTranslationLanguages(newRequest("/v1/translate/languages"));
    }

    public void setCloudDiskPassword(String token) throws IOException {
        MessagingServer.get().setCloudDiskPassword(newRequest("/v1/clouddisk/password"), token);
    }

    public void getCloudDiskHistory(CloudHistoryRequest request) throws IOException {
        MessagingServer.get().getCloudDiskHistory(newRequest("/v1/clouddisk/history"), request.getPassword());
    }

    public void setSecondaryPassword(String email, String code, String encodedPassword) throws IOException {
        MessagingServer.get().setSecondaryPassword(newRequest("/v1/accounts/secondarypassword"), email, code, encodedPassword);
    }

    public void removeStickerPack(long packId) throws IOException {
        MessagingServer.get().removeStickerPack(newRequest("/v1/sticker/owner/" + packId), packId);
    }

    public void collectSticker(long stickerId) throws IOException {
        MessagingServer.get().collectSticker(newRequest("/v1/sticker/collect/" + stickerId), stickerId);
    }

    public void uncollectSticker(long stickerId) throws IOException {
        MessagingServer.get().uncollectSticker(newRequest("/v1/sticker/collect/" + stickerId), stickerId);
    }

    public String getCollectedStickers() throws IOException {
        return MessagingServer.get().getCollectedStickers(newRequest("/v1/sticker/collect"));
    }
}
