// Stand-in for the messaging server's client library (signal-service-java): the account API, served by the in-process server model.
package org.whispersystems.signalservice.api;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.signalservice.api.util.CredentialsProvider;
import org.whispersystems.signalservice.api.util.StreamDetails;
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration;
import org.whispersystems.signalservice.internal.push.AccountAttributes;
import org.whispersystems.signalservice.internal.push.AddFriendRequestData;
import org.whispersystems.signalservice.internal.push.AddGroupInfo;
import org.whispersystems.signalservice.internal.push.CheckAccountResponse;
import org.whispersystems.signalservice.internal.push.CustomStatus;
import org.whispersystems.signalservice.internal.push.DelReadMsg;
import org.whispersystems.signalservice.internal.push.DialogSetting;
import org.whispersystems.signalservice.internal.push.ExchangePublicKeyData;
import org.whispersystems.signalservice.internal.push.Group;
import org.whispersystems.signalservice.internal.push.InviteCodeResponse;
import org.whispersystems.signalservice.internal.push.MyCodeData;
import org.whispersystems.signalservice.internal.push.PushServiceSocket;
import org.whispersystems.signalservice.internal.push.ReadMetion;
import org.whispersystems.signalservice.internal.push.ReqDeleteCleanMessage;
import org.whispersystems.signalservice.internal.push.ReqDeleteMessage;
import org.whispersystems.signalservice.internal.push.ReqUpqrcode;
import org.whispersystems.signalservice.internal.push.ResponseDelCacheMsg;
import org.whispersystems.signalservice.internal.push.UpdateInfo;
import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.push.UserOnlineStatus;
import org.whispersystems.signalservice.internal.push.UserConfig;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.IOException;
import java.util.List;

import app.core.base.http.HttpClientFactory;

/**
 * The account's requests to the server, made with the credentials it was given.
 */
public class SignalServiceAccountManager {

    private final PushServiceSocket   socket;
    private       CredentialsProvider credentials;

    public SignalServiceAccountManager(SignalServiceConfiguration configuration, CredentialsProvider credentials,
                                       String userAgent, HttpClientFactory clientFactory)
    {
        this.socket      = new PushServiceSocket(configuration, credentials, userAgent);
        this.socket.setClientFactory(clientFactory);
        this.credentials = credentials;
    }

    /** The credentials the requests go with. */
    public CredentialsProvider getProvider() {
        return credentials;
    }

    /** Requests from now on go with these credentials (a login sets the number and device it was given). */
    public void setProvider(CredentialsProvider credentials) {
        this.credentials = credentials;
        socket.setCredentialsProvider(credentials);
    }

    /**
     * Has a verification code sent by email or text. The answer tells whether the address belongs
     * to an account (with a login password, with a two-step password).
     */
    public CheckAccountResponse sendNumberOrEmailCode(VerificationCodeAttributes attributes) throws IOException {
        return socket.sendVerificationCode(attributes);
    }

    /** Registers an account for the attributes' email address, with the code sent there; signs this device in. */
    public User requestEmailRegister(AccountAttributes attributes) throws IOException {
        return socket.registerByEmail(attributes);
    }

    /** Signs this device in with an email address or phone number and the login password. */
    public User userEmailPasswordLogin(AccountAttributes attributes) throws IOException {
        return socket.loginWithPassword(attributes);
    }

    /**
     * Signs this device in with the code emailed to the account, or goes on with a login that now
     * gives its two-step password.
     */
    public User userEmailCodeLogin(AccountAttributes attributes, String verificationCode) throws IOException {
        return socket.loginWithCode(attributes, verificationCode);
    }

    /** Confirms a login from a new device with the code emailed to the account. */
    public User requestUserEmailLogin(AccountAttributes attributes) throws IOException {
        return socket.verifyNewDevice(attributes);
    }

    /** Registers this device's identity key, signed pre-key and one-time pre-keys. */
    public void setPreKeys(IdentityKey identityKey, SignedPreKeyRecord signedPreKey, List<PreKeyRecord> oneTimePreKeys)
            throws IOException
    {
        socket.setPreKeys(identityKey, signedPreKey, oneTimePreKeys);
    }

    /**
     * Returns normally when no account has the phone number ("+", country code and number).
     *
     * @throws org.whispersystems.signalservice.api.push.exceptions.PhoneIsRegistedException when one has
     */
    public void vertifyPhoneRegisted(String phone) throws IOException {
        socket.checkPhoneFree(phone);
    }

    /** Checks the code texted to the phone number, without using it up. */
    public void verifyPhoneCode(String phone, String code) throws IOException {
        socket.verifyPhoneCode(phone, code);
    }

    /**
     * Returns normally when no account has the email address.
     *
     * @throws org.whispersystems.signalservice.api.push.exceptions.EmailExistException when one has
     *         (EmailSameException when it is this account's own)
     */
    public void checkEmailAvailable(String email) throws IOException {
        socket.checkEmailFree(email);
    }

    /** Checks the code mailed to reset the login (or two-step) password, without using it up. */
    public void verifyCodeByEmail(String email, String code) throws IOException {
        socket.verifyEmailCode(email, code);
    }

    /** Sets a new login password for the account with this phone number, with the code texted there. */
    public void setPasswordByMobile(String mobile, String encodedPassword, String code, boolean kickAllDevices) throws IOException {
        socket.resetPassword(mobile, encodedPassword, code, kickAllDevices);
    }

    /** Sets a new login password for the account with this email address, with the code mailed there. */
    public void setPasswordByEmail(String email, String encodedPassword, String code, boolean kickAllDevices) throws IOException {
        socket.resetPassword(email, encodedPassword, code, kickAllDevices);
    }

    /**
     * Sets this account's login password: the first one as it is, a new one with a code sent to
     * the account's phone or email. With kickAllDevices the other devices are signed out.
     */
    public void setPassword(String encodedPassword, String code, boolean kickAllDevices) throws IOException {
        socket.setPassword(encodedPassword, code, kickAllDevices);
    }

    /** Gives the invite code this account was held back for. */
    public void registerInviteCode(String inviteCode) throws IOException {
        socket.registerInviteCode(inviteCode);
    }

    /** How many accounts have signed in on a device of this name. */
    public int getAccountCountOfDevice(String deviceName) throws IOException {
        return socket.countAccountsOnDevice(deviceName);
    }

    public void setProfileName(byte[] profileKey, String name) throws IOException {
        socket.setProfileName(profileKey, name);
    }

    /** Uploads the avatar; null removes it. */
    public void setProfileAvatar(byte[] profileKey, StreamDetails avatar) throws IOException {
        socket.setProfileAvatar(profileKey, avatar);
    }

    /** An account's profile: number, names and profile key. */
    public User getProfile(String number) throws IOException {
        return socket.getProfile(number);
    }

    /** The server's configuration for the signed-in account. */
    public UserConfig getConfig() throws IOException {
        return socket.getConfig();
    }

    /** Reports an install (action 0) or upgrade of the client. */
    public void statistics(int action, int oldVersionCode, int versionCode, String versionName) throws IOException {
        socket.statistics(action, oldVersionCode, versionCode, versionName);
    }

    /** Reports a request of the client that failed: its method, the domain it went to, the error. */
    public void reportLog(String method, String domain, String errMsg) throws IOException {
        socket.reportLog(method, domain, errMsg);
    }

    /** The newest release and whether this client version has to, or may, update to it. */
    public UpdateInfo checkUpdateApk(String clientVersion) throws IOException {
        return socket.checkUpdate(clientVersion);
    }

    /** Opens a transport session with the client's signed public key; see KeyManager. */
    public ExchangePublicKeyData exchangePublicKey(String signedPublicKey, String nonce) throws IOException {
        return socket.exchangePublicKey(signedPublicKey, nonce);
    }

    /** Tells the server which messages that mentioned the user have been read. */
    public void readMetion(List<ReadMetion> reads) throws IOException {
        socket.readMentions(reads);
    }

    /** Drops stored messages from this device's queue on the server; answers each with its status. */
    public List<ResponseDelCacheMsg.DeleteMessages> delCacheMsg(ResponseDelCacheMsg acks) throws IOException {
        return socket.deleteCachedMessages(acks);
    }

    /** Registers this device's signed pre-key in place of the one it had. */
    public void setSignedPreKey(SignedPreKeyRecord signedPreKey) throws IOException {
        socket.setSignedPreKey(signedPreKey);
    }

    /** Has the server send this device the system notices it has not had; returns how many. */
    public int getNotices() throws IOException {
        return socket.sendNotices();
    }

    /** The account's friends, with their profiles and the remark given each. */
    public List<User> getMyFriendList() throws IOException {
        return socket.getFriends();
    }

    /** The users the account blocked. */
    public List<User> getBlackList() throws IOException {
        return socket.getBlocked();
    }

    /** The numbers of the users who blocked the account. */
    public List<String> getBlackListByOthers() throws IOException {
        return socket.getBlockedBy();
    }

    /** The friend requests waiting for an answer. */
    public List<AddFriendRequestData> getAddFriendRequest() throws IOException {
        return socket.getFriendRequests();
    }

    /** The account's settings for each conversation (mute, read-and-burn). */
    public List<DialogSetting> getDialogSetting() throws IOException {
        return socket.getDialogSettings();
    }

    /** Mutes the conversation target until muteUntil (ms; -1 for good, 0 off); state 1 turns do-not-disturb on. */
    public void setMute(long muteUntil, String target, long state) throws IOException {
        socket.setMute(muteUntil, target, state);
    }

    /** Signs the account's device out (on logout, this device). */
    public void removeDevice(long deviceId) throws IOException {
        socket.removeDevice(deviceId);
    }

    /** Wipes what the cloud disk (the official account "2") holds for the account. */
    public void revokeAllMessageInCloudDisk() throws IOException {
        socket.clearMessagesFrom("2");
    }

    /** Deletes these messages (by uuid) of the cloud disk, or of another official conversation. */
    public void revokeOneMessageInCloudDisk(String conversationAddress, List<String> messageUuids) throws IOException {
        socket.revokeMessagesFrom(conversationAddress, messageUuids);
    }

    /** Clears the system account's ("1") messages for the account. */
    public void clearOffialMessages() throws IOException {
        socket.clearMessagesFrom("1");
    }

    /** Sets how long the group's QR code stays valid. */
    public void upQrcodePath(ReqUpqrcode request) throws IOException {
        socket.setGroupQrCodeExpiry(request.getGroupId(), request.getQrcodeExpried());
    }

    /** Passes a control message (typing, screenshot, burnt content) to the other side of its conversation. */
    public void sendUpdateTypeMessage(UpdateTypeMessage message) throws IOException {
        socket.sendUpdateTypeMessage(message.getConvId(), JsonUtil.toJson(message));
    }

    /** The members of the group with their roles, nicknames and custom statuses. */
    public java.util.List<org.whispersystems.signalservice.internal.push.GroupMember> getGroupMember(String groupId) throws IOException {
        return socket.getGroupMembers(groupId);
    }

    /** The group's settings as the server has them. */
    public Group getGroup(String groupId) throws IOException {
        return socket.getGroup(groupId);
    }

    /** Deletes messages (for this account's devices, and for both sides where asked). */
    public void deleteMessage(ReqDeleteMessage request) throws IOException {
        socket.deleteMessages(request.getDeleteMessages());
    }

    /** Clears conversations (for this account's devices, and for both sides where asked). */
    public void deleteCleanMessage(ReqDeleteCleanMessage request) throws IOException {
        socket.deleteConversations(request.getDeleteMessages());
    }

    /** Drops read burn-after-read messages from the server for this account's devices. */
    public void delReadMsg(DelReadMsg request) throws IOException {
        socket.deleteReadMessages(request.getDeleteMessages());
    }

    // ---- The account's own profile and settings (the "me" screens)

    /** @throws org.whispersystems.signalservice.api.push.exceptions.EmailUnOwnException the address is not the account's */
    public void checkIsOwnEmail(String email) throws IOException {
        socket.checkIsOwnEmail(email);
    }

    /** Stops pushes to this device. */
    public void deleteFCMToken() throws IOException {
        socket.deleteFcmToken();
    }

    /** Deletes the account for good. */
    public void deleteAccount() throws IOException {
        socket.deleteAccount();
    }

    /** The unused invite codes the account issued. */
    public List<InviteCodeResponse> getInviteCodeList() throws IOException {
        return socket.getInviteCodes();
    }

    /** @throws org.whispersystems.signalservice.api.push.exceptions.AddInviteCodeException the account has as many as it may */
    public InviteCodeResponse addInviteCode() throws IOException {
        return socket.addInviteCode();
    }

    public void deleteInviteCode(String code) throws IOException {
        socket.deleteInviteCode(code);
    }

    /** Saves a quick custom status; the answer carries its id. */
    public CustomStatus addShortcutStatus(CustomStatus status) throws IOException {
        return socket.addShortcutStatus(status);
    }

    public CustomStatus editShortcutStatus(CustomStatus status) throws IOException {
        return socket.editShortcutStatus(status);
    }

    public void delShortcutStatus(int id) throws IOException {
        socket.delShortcutStatus(id);
    }

    /** @throws org.whispersystems.signalservice.api.push.exceptions.InvalidateUserNameException not a user name, or taken */
    public void checkUserNameLegal(String userName) throws IOException {
        socket.checkUserNameLegal(userName);
    }

    /** @throws org.whispersystems.signalservice.api.push.exceptions.UserNameAlreadySetException chosen once already */
    public void setUserName(String userName) throws IOException {
        socket.setUserName(userName);
    }

    /** The code the account's QR code carries, and when it expires. */
    public MyCodeData getMyCode() throws IOException {
        return socket.getMyCode();
    }

    /** How long the account's QR codes stay valid, in days ("0" for good). */
    public void setQrcodeExpireTime(String expireTime) throws IOException {
        socket.setQrcodeExpireTime(expireTime);
    }

    /**
     * Throws when the account has the phone number, email address or (encoded) login password
     * given already; account names the account asking.
     */
    public void checkAccountSame(String mobile, String email, String encodedPassword, String account) throws IOException {
        socket.checkAccountSame(mobile, email, encodedPassword);
    }

    /** Before changing the email address (type 2): the current one has to be the account's, the new one free. */
    public void checkMobileOrEmailAvailable(String current, String replacement, int type) throws IOException {
        socket.checkMobileOrEmailAvailable(current, replacement, type);
    }

    /** Binds or changes the account's email address, with the code sent for it. */
    public User changeEmail(String email, String code) throws IOException {
        return socket.changeEmail(email, code);
    }

    /** Checks the code mailed to the account's address to authenticate the user. */
    public void verifyCodeBySecureEmail(String code) throws IOException {
        socket.verifyCodeBySecureEmail(code);
    }

    /** Binds or changes the account's phone number, with the code texted there. */
    public void changePhoneNumber(String number, String countryCode, String code) throws IOException {
        socket.changePhoneNumber(number, countryCode, code);
    }

    /** The ways others may add the account as a friend; account names the account asking. */
    public org.whispersystems.signalservice.internal.push.FriendAddSetting getMyFriendSetting(String account) throws IOException {
        return socket.getMyFriendSetting();
    }

    public void setMyFriendSetting(int setting) throws IOException {
        socket.setMyFriendSetting(setting);
    }

    /**
     * Creates a group owned by ownerNumber (this account) with the members (maps with "number");
     * the answer names the group and the members that refused.
     */
    public AddGroupInfo createGroup(String ownerNumber, String groupName, String avatarId, String baseName, int privacyMode,
                                    String groupPublicKey, List<java.util.Map<String, String>> members) throws IOException {
        List<String> numbers = new java.util.ArrayList<>();
        for (java.util.Map<String, String> member : members) numbers.add(member.get("number"));
        return socket.createGroup(groupName, avatarId, baseName, privacyMode, groupPublicKey, numbers);
    }

    /** The groups this account is a member of. */
    public List<Group> getMyGroups() throws IOException {
        return socket.getMyGroups();
    }

    public void setGroupName(String groupId, String groupName) throws IOException {
        socket.setGroupName(groupId, groupName);
    }

    /** This account's nickname in the group. */
    public void setGroupRemark(String groupId, String nickName) throws IOException {
        socket.setGroupRemark(groupId, nickName);
    }

    /** avatarId: "&lt;attachment id&gt;:&lt;key&gt;:&lt;digest&gt;". */
    public void setGroupAvatar(String groupId, String avatarId) throws IOException {
        socket.setGroupAvatar(groupId, avatarId);
    }

    /** Leaves the group; the owner leaving dissolves it. */
    public void exitGroup(String groupId) throws IOException {
        socket.exitGroup(groupId);
    }

    /** Adds members: maps of "groupId" and "number". */
    public AddGroupInfo addGroupMember(List<java.util.Map<String, String>> members) throws IOException {
        return socket.addGroupMembers(members);
    }

    public void dropGroupMember(String groupId, String number) throws IOException {
        socket.dropGroupMember(groupId, number);
    }

    /** Makes members managers: maps of "groupId" and "number". */
    public void addGroupManager(List<java.util.Map<String, String>> members) throws IOException {
        socket.addGroupManagers(members);
    }

    public void removeGroupManager(String groupId, String number) throws IOException {
        socket.removeGroupManager(groupId, number);
    }

    /** Mutes (or unmutes) every member but the owner and managers. */
    public void setGroupBanned(String groupId, boolean banned) throws IOException {
        socket.setGroupBanned(groupId, banned);
    }

    public void setCanAddFriendInGroup(String groupId, boolean canAddFriend) throws IOException {
        socket.setCanAddFriendInGroup(groupId, canAddFriend);
    }

    /** Hides (or shows) members' plain text in the group. */
    public void groupMosaic(org.whispersystems.signalservice.internal.push.ReqMosaic request) throws IOException {
        socket.setGroupMosaic(request.getGroupId(), request.isMosaic());
    }

    /** Joins the group an invite link's hash names; answers that group. */
    public Group joinGroupByLink(String hash) throws IOException {
        return socket.joinGroupByHash(hash);
    }

    // ---- Friends

    /** Gives the friend a remark; both arguments come Uri-encoded. NotFoundException when not a friend. */
    public void setRemark(String number, String remark) throws IOException {
        socket.setRemark(number, remark);
    }

    /** Blocks the user. */
    public void addBlackListMember(String number) throws IOException {
        socket.addBlocked(number);
    }

    /** Unblocks the user. */
    public void deleteBlackListMember(String number) throws IOException {
        socket.removeBlocked(number);
    }

    /** Ends the friendship; NotFoundException when it was already gone. */
    public void delFriend(String number) throws IOException {
        socket.deleteFriend(number);
    }

    /** Accepts the friend request from number (status 1 or 2). */
    public void responseAddFriend(String number, int status) throws IOException {
        socket.answerFriendRequest(number, status);
    }

    /** The user with this number, user name, email or mobile; NotFoundException when there is none. */
    public User searchFriend(String query) throws IOException {
        return socket.findUser(query);
    }

    /** Asks the user to become a friend, with a message. */
    public void requestAddFriend(String number, String verifyMessage) throws IOException {
        socket.sendFriendRequest(number, verifyMessage);
    }

    /** The groups the account shares with the request's numbers. */
    public org.whispersystems.signalservice.internal.push.CommonGroup getCommonGroup(
            org.whispersystems.signalservice.internal.push.ReqSameGroups request) throws IOException
    {
        return new org.whispersystems.signalservice.internal.push.CommonGroup(socket.getCommonGroups(request.getNumber()));
    }

    /** Sets the disappearing-message timer (seconds) of the conversation with target. */
    public void setExpirationUpdateTime(String target, String seconds) throws IOException {
        socket.setExpireTime(target, seconds);
    }

    /** The reasons a report can give. */
    public List<org.whispersystems.signalservice.internal.push.ReportReason> getReportReasonList() throws IOException {
        List<org.whispersystems.signalservice.internal.push.ReportReason> reasons = new java.util.ArrayList<>();
        for (java.util.Map.Entry<Integer, String> reason : socket.getReportReasons().entrySet()) {
            reasons.add(new org.whispersystems.signalservice.internal.push.ReportReason(reason.getKey(), reason.getValue()));
        }
        return reasons;
    }

    /** Sends a report on a user or a group. */
    public void report(org.whispersystems.signalservice.internal.push.ReportRequest request) throws IOException {
        List<String> mediaIds = new java.util.ArrayList<>();
        for (org.whispersystems.signalservice.internal.push.ReportRequest.ReportMedia media : request.getReportMediaList()) {
            mediaIds.add(media.getId());
        }
        socket.report(request.getBeReport(), request.getBeReportType(), request.getReportReasonId(),
                      request.getDescription(), mediaIds);
    }
    /**
     * Encrypts the attachment's (padded) stream with the data's cipher and uploads it; the pair's
     * first is the attachment id.
     */
    public org.whispersystems.libsignal.util.Pair<String, String> sendAttachment(android.content.Context context, long messageId,
            org.whispersystems.signalservice.internal.push.PushAttachmentData data, String key, int type) throws IOException
    {
        java.io.ByteArrayOutputStream ciphertext = new java.io.ByteArrayOutputStream();
        java.io.OutputStream out = data.getOutputStreamFactory().createFor(ciphertext);
        byte[] buffer = new byte[8192];
        int read;
        java.io.InputStream in = data.getData();
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
        out.close();
        String id = socket.uploadAttachment(ciphertext.toByteArray(), data.getContentType());
        return new org.whispersystems.libsignal.util.Pair<>(id, key);
    }

    // ---- Admin back office (operator accounts only)

    /** Creates an account for the phone number; the answer has its number and sign-in code. */
    public org.whispersystems.signalservice.internal.push.CreateUserResponse createUser(String mobile) throws IOException {
        return socket.createUser(mobile);
    }

    public org.whispersystems.signalservice.internal.push.GetUserManagerInfoResponse getUserManagerInfo(String number) throws IOException {
        return socket.getUserManagerInfo(number);
    }

    public void setInviteCodeCount(String number, int count) throws IOException {
        socket.setInviteCodeCount(number, count);
    }

    public void setInviteCodeUsedCount(String number, int count) throws IOException {
        socket.setInviteCodeUsedCount(number, count);
    }

    /** op 1 removes the account's device binding. */
    public void setDeviceBind(String number, String deviceBind, int op) throws IOException {
        socket.setDeviceBind(number, deviceBind, op);
    }

    public List<org.whispersystems.signalservice.internal.push.SystemBindDeivceUserResponse> getDeviceBindUserList(int pageIndex, int pageSize) throws IOException {
        return socket.getDeviceBindUserList(pageIndex, pageSize);
    }

    // ---- Chat history moved to another device

    /** An upload slot for the packed history: where to upload it, and the token to show the other device. */
    public org.whispersystems.signalservice.internal.push.MigrateMessageResponse getMigrateMessagesUploadPath() throws IOException {
        return socket.getMigrateMessagesUploadPath();
    }

    /** Uploads the file to the slot's location, telling the listener the progress. */
    public void uploadFile(android.content.Context context, String filePath, String location,
                           org.whispersystems.signalservice.api.messages.multidevice.MigrateMesagesProgressListener listener)
            throws IOException
    {
        byte[] data = java.nio.file.Files.readAllBytes(new java.io.File(filePath).toPath());
        socket.uploadMigration(location, data, listener == null ? null : listener::onProgress);
    }

    /** Where the history uploaded under the token (from the other device's QR code) can be fetched. */
    public org.whispersystems.signalservice.internal.push.MigrateMessageResponse getMigrateMessagesDownloadPath(String hash) throws IOException {
        return socket.getMigrateMessagesDownloadPath(hash);
    }

    /** Fetches the uploaded history from its location. */
    public byte[] downloadMigrateMessages(String location) throws IOException {
        return socket.downloadMigration(location);
    }

    // ---- Sticker store (the answers are JSON, as the store sends them)

    /** One page of the official sticker packs. */
    public String getOfficialStickerPacks(long pageIndex, int pageSize) throws IOException {
        return socket.getOfficialStickerPacks(pageIndex, pageSize);
    }

    /** The packs this account installed. */
    public String getOwnerStickerPacks() throws IOException {
        return socket.getOwnerStickerPacks();
    }

    /** Installs the official pack for this account; the answer is the pack. */
    public String addStickerPack(long packId) throws IOException {
        return socket.addStickerPack(packId);
    }

    /** The official pack with its stickers. */
    public String getStickerPack(long packId) throws IOException {
        return socket.getStickerPack(packId);
    }

    /** The friend's presence. */
    public UserOnlineStatus getOnlineStatus(String number) throws IOException {
        return socket.getOnlineStatus(number);
    }

    /** Uploads the device's Huawei push token. */
    public void uploadHwToken(String token) throws IOException {
        socket.uploadPushToken(token);
    }

    /** The account's shortcut statuses. */
    public List<CustomStatus> shortcutStatusList() throws IOException {
        return socket.shortcutStatusList();
    }

    // ---- Settings, privacy and two-step verification

    /** Whether the account's messages show the client they were sent from: 1 shown, 0 hidden. */
    public void deviceIconSwitch(int shown) throws IOException {
        socket.setDeviceIconSwitch(shown);
    }

    /** Who sees the account's last online time. */
    public org.whispersystems.signalservice.internal.push.SetingList getSetingList() throws IOException {
        return socket.getLastOnlineSetting();
    }

    /** Hides the last online time from everyone: 1 hidden, 0 shown. */
    public void shieldEveryone(int status) throws IOException {
        socket.shieldEveryone(status);
    }

    public void setWhiteList(org.whispersystems.signalservice.internal.push.ResNumber numbers) throws IOException {
        socket.setLastOnlineList(true, numbers.getNumbers());
    }

    public void setBlackList(org.whispersystems.signalservice.internal.push.ResNumber numbers) throws IOException {
        socket.setLastOnlineList(false, numbers.getNumbers());
    }

    public void personalStatusSet(org.whispersystems.signalservice.internal.push.PersonalStatusSet setting) throws IOException {
        socket.setPersonalStatusSetting(setting.getStatus());
    }

    /** Checks the two-step password (encoded). */
    public void twoStepVerify(String encodedPassword) throws IOException {
        socket.verifyTwoStepPassword(encodedPassword);
    }

    /** Returns normally when the new two-step password differs from the one of the account with that number. */
    public void checkPasswordSame(String encodedPassword, String number) throws IOException {
        socket.checkTwoStepPasswordNew(encodedPassword, number);
    }

    /** Changes the two-step password; an empty new one turns two-step verification off. */
    public void changePassword(String oldPasswordEncoded, String newPasswordEncoded) throws IOException {
        socket.changeTwoStepPassword(oldPasswordEncoded, newPasswordEncoded);
    }

    /** Sets the two-step password with a recovery phone or email proved by its code, or with none. */
    public void setTwoStepVerifyPassword(String mobile, String countryCode, String email, String code, String encodedPassword)
            throws IOException
    {
        socket.setTwoStepPassword(mobile, countryCode, email, code, encodedPassword);
    }

    /** Sets the two-step recovery email, proved by its code, after the two-step password. */
    public void setEmail(String email, String code, String encodedPassword) throws IOException {
        socket.setTwoStepEmail(email, code, encodedPassword);
    }

    /** Returns normally when the phone or email is not the two-step recovery contact already. */
    public void checkSame(String mobile, String email) throws IOException {
        socket.checkTwoStepContactSame(mobile, email);
    }

    /** Sets a new two-step password for the account, with the code sent to its recovery phone or email. */
    public void resetTwoStepVerifyPassword(String mobile, String email, String code, String encodedPassword, String number)
            throws IOException
    {
        socket.resetTwoStepPassword(mobile, email, code, encodedPassword, number);
    }

    /** The languages text can be translated into. */
    public List<org.whispersystems.signalservice.internal.push.Language> getTranslationLanguages() throws IOException {
        return socket.getTranslationLanguages();
    }

    /** Sets the cloud disk's password token; null removes the cloud disk. */
    public void setCloudDiskPassword(String token) throws IOException {
        socket.setCloudDiskPassword(token);
    }

    /** Opens the cloud disk with the request's password token. */
    public void getCloudDiskHistory(org.whispersystems.signalservice.internal.push.CloudHistoryRequest request) throws IOException {
        socket.getCloudDiskHistory(request);
    }

    /** Sets the secondary password with the email address it is tied to, proved by the code mailed there; a null password changes only the address. */
    public void setSecondaryPassword(String email, String code, String encodedPassword) throws IOException {
        socket.setSecondaryPassword(email, code, encodedPassword);
    }

    /** Removes the pack from this account's installed packs. */
    public void removeStickerPack(long packId) throws IOException {
        socket.removeStickerPack(packId);
    }

    /** Adds the sticker to this account's collected stickers. */
    public void collectSticker(long stickerId) throws IOException {
        socket.collectSticker(stickerId);
    }

    /** Removes the sticker from this account's collected stickers. */
    public void uncollectSticker(long stickerId) throws IOException {
        socket.uncollectSticker(stickerId);
    }

    /** The stickers this account collected (JSON). */
    public String getCollectedStickers() throws IOException {
        return socket.getCollectedStickers();
    }
}
