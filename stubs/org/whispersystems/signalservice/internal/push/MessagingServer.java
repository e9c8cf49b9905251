// Stand-in for the messaging server (it can't be had here): one in-process model of the server's state that every request of the client library is served from.
package org.whispersystems.signalservice.internal.push;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.logging.Log;
import org.whispersystems.signalservice.api.push.exceptions.AddInviteCodeException;
import org.whispersystems.signalservice.api.push.exceptions.AddPersonnelLimitException;
import org.whispersystems.signalservice.api.push.exceptions.AlreadySetPasswordException;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.CaptchaException;
import org.whispersystems.signalservice.api.push.exceptions.EmailExistException;
import org.whispersystems.signalservice.api.push.exceptions.EmailSameException;
import org.whispersystems.signalservice.api.push.exceptions.EmailUnOwnException;
import org.whispersystems.signalservice.api.push.exceptions.InvalidateUserNameException;
import org.whispersystems.signalservice.api.push.exceptions.MobileSameException;
import org.whispersystems.signalservice.api.push.exceptions.NeedTwoStepVerifyException;
import org.whispersystems.signalservice.api.push.exceptions.NewDeviceNeedVerifyException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.api.push.exceptions.PasswordSameException;
import org.whispersystems.signalservice.api.push.exceptions.PermissionDeniedException;
import org.whispersystems.signalservice.api.push.exceptions.RejectJoinGroupException;
import org.whispersystems.signalservice.api.push.exceptions.PhoneIsRegistedException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordLockedException;
import org.whispersystems.signalservice.api.push.exceptions.TwoStepVerifyPasswordWrongException;
import org.whispersystems.signalservice.api.push.exceptions.UserBannedException;
import org.whispersystems.signalservice.api.push.exceptions.UserNameAlreadySetException;
import org.whispersystems.signalservice.api.websocket.ConnectivityListener;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The messaging server, played in process. It keeps what the real server keeps (accounts with
 * their devices, passwords and profiles, friends, blocks and conversation settings, the
 * verification codes it sent, transport sessions, each device's queue of undelivered messages,
 * uploaded attachments, read mentions, presence, group QR code validity, the release it offers,
 * usage statistics) and answers each request from that state and the request's inputs. Requests reach
 * it through {@link PushServiceSocket}, which adds what an HTTP request would carry (server
 * address, common headers, session id, credentials). Calls arrive from many threads, so every
 * request runs under the server's lock.
 * <p>
 * Messages between users are queued per device and fetched over the device's connection
 * ({@link #read}) or by request ({@link #retrieveMessages}); the server keeps what each account
 * was sent.
 * <p>
 * Verification codes are not mailed or texted: they go to an outbox, which the log shows and
 * {@link #latestCode} reads. A test plays another user through {@link #registerAccount},
 * {@link #setTwoStepPassword}, {@link #setBanned}, {@link #addFriends}, {@link #requestFriend} and
 * {@link #sendMessageAs}, and reads what an account received with {@link #messagesReceivedBy} and
 * {@link #envelopesFor}.
 */
public final class MessagingServer {

    private static final String TAG = MessagingServer.class.getSimpleName();

    private static final MessagingServer INSTANCE = new MessagingServer();

    /** Account status of an account that has to enter an invite code before it may be used. */
    private static final int STATUS_NEEDS_INVITE_CODE = 1;

    private final SecureRandom random = new SecureRandom();

    /**
     * Code purposes: resetting the login password, authenticating by phone, the two-step
     * password's email, signing in (or registering) by email, confirming a new device.
     */
    private static final int PURPOSE_RESET_PASSWORD = 5;
    private static final int PURPOSE_PHONE_AUTH     = 6;
    private static final int PURPOSE_TWO_STEP_EMAIL = 8;
    private static final int PURPOSE_EMAIL_LOGIN    = 9;
    private static final int PURPOSE_NEW_DEVICE     = 10;

    private static final long CODE_LIFETIME     = 10 * 60 * 1000L;
    private static final int  MAX_CODE_FAILURES = 5;
    /** A code is sent again for the same purpose after this long at the earliest. */
    private static final long CODE_RESEND_DELAY = 60 * 1000L;
    private static final int  MAX_CODES_PER_DAY = 10;
    private static final long DAY               = 24 * 60 * 60 * 1000L;
    /** After this many wrong login passwords in a row, a login has to answer a captcha first. */
    private static final int  CAPTCHA_AFTER_FAILURES = 3;
    private static final int  MAX_TWO_STEP_FAILURES  = 5;
    private static final long TWO_STEP_LOCK          = 60 * 60 * 1000L;

    /** number → account. */
    private final Map<String, Account> accounts = new HashMap<>();
    /** email (lower case) → number, and mobile ("+" country code and number) → number. */
    private final Map<String, String> numbersByEmail  = new HashMap<>();
    private final Map<String, String> numbersByMobile = new HashMap<>();
    private int lastNumber = 100000;
    /** "purpose:address" → the code last sent there for that purpose. */
    private final Map<String, Code> codes = new HashMap<>();
    /** Every code sent, oldest first: the mails and texts that would have gone out. */
    private final List<SentCode> outbox = new ArrayList<>();
    /** verKey → the captcha set under it. */
    private final Map<String, Captcha> captchas = new HashMap<>();
    /** Whether a new account has to give an invite code before it may be used. */
    private boolean inviteCodesRequired;
    /** Unused invite codes → the number of the account that issued each. */
    private final Map<String, String> inviteCodes = new HashMap<>();
    /** session id ("" without one) → the login that passed a first step there and waits for the next. */
    private final Map<String, PendingLogin> pendingLogins = new HashMap<>();
    /** sid → transport session opened by exchangePublicKey. */
    private final Map<String, Session> sessions = new HashMap<>();
    /** Nonces already used in a key exchange; a repeated one is a replay. */
    private final Set<String> usedNonces = new HashSet<>();
    /** "number.deviceId" → the messages waiting for that device, oldest first. */
    private final Map<String, List<Envelope>> queues = new HashMap<>();
    /** number → the @mentions that account has read. */
    private final Map<String, List<ReadMetion>> mentionReads = new HashMap<>();
    /** number → presence as the account's devices last reported it. */
    private final Map<String, Presence> presence = new HashMap<>();
    private final List<Statistic> statistics = new ArrayList<>();
    /** The system account; system notices come from it. */
    private static final String SYSTEM_ACCOUNT = "1";
    /** Envelope type of a service message; a system notice is one. */
    private static final int TYPE_SERVICE = 8;
    /** Envelope type of an update message; one carries a conversation's state to the account's other devices. */
    private static final int TYPE_UPDATE = 15;
    /** Envelope type of a read receipt. */
    private static final int TYPE_RECEIPT = 9;
    /** Envelope type of a delivery receipt: the message sent at its timestamp reached the source's device. */
    private static final int TYPE_DELIVERY = 5;
    /** Envelope type of a message from one user to another (a Signal message). */
    public static final int TYPE_CIPHERTEXT = 1;
    /** attachment id → the attachment as uploaded. */
    private final Map<String, StoredAttachment> attachments = new HashMap<>();
    /** group id → how long (seconds) its QR code stays valid. */
    private final Map<String, Long> groupQrCodeExpiry = new HashMap<>();
    /** number → every message sent to the account, oldest first (what it received, whether fetched or not). */
    private final Map<String, List<Message>> received = new HashMap<>();
    /** System notices the operator published, oldest first. */
    private final List<Notice> notices = new ArrayList<>();
    /** "number.deviceId" → how many of the notices that device has been sent. */
    private final Map<String, Integer> noticesSent = new HashMap<>();
    /**
     * The release the server offers. It holds the version this build is, so a client of this build
     * is current.
     */
    private final Release release = new Release("1.4.27", "1.0.0", null);

    public static MessagingServer get() {
        return INSTANCE;
    }

    private MessagingServer() {
    }

    /**
     * Opens a transport session: the client sends its public key, signed with that key's private
     * half as "key.signature" (both Base64), and a fresh nonce; the server answers with its own
     * public key and the new session's id. Both sides then hold the same shared secret.
     */
    public synchronized ExchangePublicKeyData exchangePublicKey(Request request, String signedPublicKey, String nonce)
            throws IOException
    {
        if (isEmpty(nonce) || isEmpty(signedPublicKey) || signedPublicKey.indexOf('.') < 0) {
            throw new ServiceErrorException("400");
        }
        if (!usedNonces.add(nonce)) {
            throw new AuthorizationFailedException("401");
        }
        byte[] clientKeyBytes;
        byte[] signature;
        try {
            clientKeyBytes = Base64.decode(signedPublicKey.substring(0, signedPublicKey.indexOf('.')), Base64.NO_WRAP);
            signature      = Base64.decode(signedPublicKey.substring(signedPublicKey.indexOf('.') + 1), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new ServiceErrorException("400");
        }
        try {
            ECPublicKey clientKey = Curve.decodePoint(clientKeyBytes, 0);
            if (!Curve.verifySignature(clientKey, clientKeyBytes, signature)) {
                throw new AuthorizationFailedException("401");
            }
            ECKeyPair serverKeys = Curve.generateKeyPair();
            Session   session    = new Session(newId(), Curve.calculateAgreement(clientKey, serverKeys.getPrivateKey()));
            sessions.put(session.sid, session);
            log(request, "exchangePublicKey → session " + session.sid);
            return new ExchangePublicKeyData(Base64.encodeToString(serverKeys.getPublicKey().serialize(), Base64.NO_WRAP), session.sid);
        } catch (InvalidKeyException e) {
            throw new AuthorizationFailedException("401");
        }
    }

    /**
     * The newest release against the client's version: 0 when the client has it, 1 when a newer
     * one exists, 2 when the client is older than the oldest version the server still serves. The
     * answer carries the service's website: the address the client reaches it at.
     */
    public synchronized UpdateInfo checkUpdate(Request request, String clientVersion) throws IOException {
        if (isEmpty(clientVersion)) {
            throw new ServiceErrorException("400");
        }
        int status = 0;
        if (compareVersions(clientVersion, release.minimumVersion) < 0) {
            status = 2;
        } else if (compareVersions(clientVersion, release.version) < 0) {
            status = 1;
        }
        String url = status == 0 ? null : request.serviceUrl + "/download/" + release.version;
        log(request, "checkUpdateApk " + clientVersion + " → " + status + " (" + release.version + ")");
        return new UpdateInfo(status, release.version, url, release.notes, request.serviceUrl);
    }

    /** Records an install or upgrade of a client. */
    public synchronized void statistics(Request request, int action, int oldVersionCode, int versionCode, String versionName) {
        statistics.add(new Statistic(request.user, request.headers.get("X-Device-Model"), action,
                                     oldVersionCode, versionCode, versionName, System.currentTimeMillis()));
        log(request, "statistics " + action + " " + oldVersionCode + " → " + versionCode + " " + versionName);
    }

    /** The error reports received, each as method, domain and error. */
    private final List<String[]> errorReports = new ArrayList<>();

    /** Records a client's report of a request that failed: its method, the domain it went to, the error. */
    public synchronized void reportLog(Request request, String method, String domain, String errMsg) {
        errorReports.add(new String[] {method, domain, errMsg});
        log(request, "error report " + method + " on " + domain + ": " + errMsg);
    }

    /** The errors reported for the domain, oldest first. */
    public synchronized List<String> errorReportsFor(String domain) {
        List<String> errors = new ArrayList<>();
        for (String[] report : errorReports) {
            if (report[1].equals(domain)) errors.add(report[2]);
        }
        return errors;
    }

    // ---- Verification codes

    /**
     * Sends a fresh code to an email address or phone number, for one purpose; a new one replaces
     * the one sent there before for that purpose. The answer tells what the server knows of the
     * address: whether an account has it, with a login password, with a two-step password.
     *
     * @throws RateLimitException a minute has not passed since the last code for this purpose, or
     *                            the address has had its codes for the day
     */
    public synchronized CheckAccountResponse sendCode(Request request, VerificationCodeAttributes attributes) throws IOException {
        boolean mail    = "email".equals(attributes.channel);
        String  address = mail ? email(attributes.address) : phone(attributes.address, attributes.countryCode);
        if (mail ? !isEmail(address) : !isPhone(address)) {
            throw new ServiceErrorException("400");
        }
        long now      = System.currentTimeMillis();
        Code previous = codes.get(attributes.purpose + ":" + address);
        if (previous != null && now - previous.sentAt < CODE_RESEND_DELAY) {
            throw new RateLimitException("413");
        }
        int sentToday = 0;
        for (SentCode sent : outbox) {
            if (sent.address.equals(address) && now - sent.time < DAY) sentToday++;
        }
        if (sentToday >= MAX_CODES_PER_DAY) {
            throw new RateLimitException("413");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(attributes.purpose + ":" + address, new Code(code, now));
        outbox.add(new SentCode(address, code, now));
        Log.i(TAG, "outbox: " + (mail ? "mail" : "text") + " to " + address + ": code " + code
                   + " (purpose " + attributes.purpose + ")");

        Account account = mail ? byEmail(address) : byMobile(address);
        return new CheckAccountResponse(account != null, account != null && account.loginPassword != null,
                                        account != null && account.twoStepPassword != null);
    }

    /** Checks a code sent to a phone number (to reset the password or to authenticate), keeping it for the next step. */
    public synchronized void verifyPhoneCode(Request request, String phone, String code) throws IOException {
        checkCode(phone(phone, null), code, false, PURPOSE_RESET_PASSWORD, PURPOSE_PHONE_AUTH);
        log(request, "phone code verified for " + phone);
    }

    /** Checks a code mailed to reset the login password or the two-step password, keeping it for the next step. */
    public synchronized void verifyEmailCode(Request request, String email, String code) throws IOException {
        checkCode(email(email), code, false, PURPOSE_RESET_PASSWORD, PURPOSE_TWO_STEP_EMAIL);
        log(request, "email code verified for " + email);
    }

    /**
     * Returns normally when no account has the email address.
     *
     * @throws EmailSameException  the address is the requesting account's own
     * @throws EmailExistException another account has it
     */
    public synchronized void checkEmailFree(Request request, String email) throws IOException {
        String address = email(email);
        if (!isEmail(address)) {
            throw new NonSuccessfulResponseCodeException("400");
        }
        Account owner = byEmail(address);
        if (owner == null) {
            return;
        }
        Device caller;
        try {
            caller = authenticate(request);
        } catch (AuthorizationFailedException e) {
            caller = null;
        }
        if (caller != null && caller.account == owner) {
            throw new EmailSameException("409");
        }
        throw new EmailExistException("409");
    }

    /**
     * The code last sent to the address (email or phone number), for one of the purposes.
     *
     * @throws AuthorizationFailedException no such code (never sent, expired, or wrong)
     * @throws RateLimitException           the code was given wrong too often; a new one has to be sent
     */
    private void checkCode(String address, String code, boolean consume, int... purposes) throws IOException {
        String key  = null;
        Code   sent = null;
        for (int purpose : purposes) {
            Code candidate = codes.get(purpose + ":" + address);
            if (candidate != null && (sent == null || candidate.sentAt > sent.sentAt)) {
                key  = purpose + ":" + address;
                sent = candidate;
            }
        }
        if (sent == null || System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME) {
            if (sent != null) codes.remove(key);
            throw new AuthorizationFailedException("401");
        }
        if (sent.failures >= MAX_CODE_FAILURES) {
            throw new RateLimitException("413");
        }
        if (code == null || !sent.code.equals(code.trim())) {
            sent.failures++;
            throw new AuthorizationFailedException("401");
        }
        if (consume) {
            codes.remove(key);
        }
    }

    // ---- Registration and login

    /**
     * Registers an account for an email address that has just been sent a code: the code proves
     * the address; the login password is optional. The registering device becomes device 1. An
     * invite code given has to be an unused one ("889" otherwise); while the server requires
     * invite codes, an account registered without one has to give one before it may be used.
     */
    public synchronized User registerByEmail(Request request, AccountAttributes attributes) throws IOException {
        String email = email(attributes.email);
        if (!isEmail(email)) {
            throw new ServiceErrorException("400");
        }
        if (numbersByEmail.containsKey(email)) {
            throw new EmailExistException("409");
        }
        if (!isEmpty(attributes.inviteCode) && !inviteCodes.containsKey(attributes.inviteCode)) {
            throw new NonSuccessfulResponseCodeException("889");
        }
        checkCode(email, attributes.verificationCode, true, PURPOSE_EMAIL_LOGIN);

        Account account = newAccount(email, null, isEmpty(attributes.password) ? null : attributes.password);
        account.profileKey = attributes.profileKey;
        if (!isEmpty(attributes.inviteCode)) {
            inviteCodes.remove(attributes.inviteCode);
        } else if (inviteCodesRequired) {
            account.status = STATUS_NEEDS_INVITE_CODE;
        }
        log(request, "registered " + account.number + " for " + email);
        return signIn(request, account, attributes);
    }

    /**
     * Signs in with the account's email address or phone number and its login password. A device
     * the account has not been used on has to confirm the login with an emailed code
     * ({@link #verifyNewDevice}); an account with a two-step password has to give it
     * ({@link #loginWithCode}).
     */
    public synchronized User loginWithPassword(Request request, AccountAttributes attributes) throws IOException {
        Account account = find(attributes.email);
        if (account == null) {
            if (attributes.email != null && attributes.email.contains("@")) throw new EmailUnExsitException("404");
            throw new NotFoundException("404");
        }
        if (account.banned) {
            throw new UserBannedException("403");
        }
        if (account.failedLogins >= CAPTCHA_AFTER_FAILURES) {
            checkCaptcha(account, attributes);
        }
        if (account.loginPassword == null || !account.loginPassword.equals(attributes.password)) {
            account.failedLogins++;
            throw new AuthorizationFailedException("401");
        }
        account.failedLogins = 0;

        String device = deviceName(attributes);
        if (account.email != null && !account.knownDevices.contains(device)) {
            pendingLogins.put(pendingKey(request), new PendingLogin(account.number, device, false));
            log(request, "login of " + account.number + " from new device " + device + " waits for its email code");
            throw new NewDeviceNeedVerifyException(challengeUser(account));
        }
        return finishLogin(request, account, attributes);
    }

    /**
     * Confirms a login from a new device with the code mailed to the account's address (purpose
     * 10), with the login password again. The device is known to the account from then on.
     */
    public synchronized User verifyNewDevice(Request request, AccountAttributes attributes) throws IOException {
        Account account = find(attributes.email);
        if (account == null) {
            throw new NotFoundException("404");
        }
        if (account.banned) {
            throw new UserBannedException("403");
        }
        if (account.loginPassword == null || !account.loginPassword.equals(attributes.password)) {
            throw new AuthorizationFailedException("401");
        }
        checkCode(account.email, attributes.verificationCode, true, PURPOSE_NEW_DEVICE);

        PendingLogin pending = pendingLogins.get(pendingKey(request));
        if (pending != null && pending.number.equals(account.number)) {
            account.knownDevices.add(pending.deviceName);
        }
        account.knownDevices.add(deviceName(attributes));
        return finishLogin(request, account, attributes);
    }

    /**
     * Signs in with the code mailed to the account's address (purpose 9), or goes on with a login
     * that passed its first step over this session and now gives the two-step password.
     */
    public synchronized User loginWithCode(Request request, AccountAttributes attributes, String code) throws IOException {
        Account account = find(!isEmpty(attributes.email) ? attributes.email : attributes.mobile);
        if (account == null) {
            throw new NotFoundException("404");
        }
        if (account.banned) {
            throw new UserBannedException("403");
        }
        PendingLogin pending = pendingLogins.get(pendingKey(request));
        if (pending == null || !pending.firstStepPassed || !pending.number.equals(account.number)) {
            if (account.email == null) {
                throw new AuthorizationFailedException("401");
            }
            checkCode(account.email, code, true, PURPOSE_EMAIL_LOGIN);
        }
        account.knownDevices.add(deviceName(attributes));
        return finishLogin(request, account, attributes);
    }

    /** The last step of every login: the two-step password when the account has one, then the device is signed in. */
    private User finishLogin(Request request, Account account, AccountAttributes attributes) throws IOException {
        if (account.twoStepPassword != null) {
            if (isEmpty(attributes.stepVerificationPassword)) {
                pendingLogins.put(pendingKey(request), new PendingLogin(account.number, deviceName(attributes), true));
                throw new NeedTwoStepVerifyException(challengeUser(account));
            }
            long now = System.currentTimeMillis();
            if (now < account.twoStepLockedUntil) {
                throw new TwoStepVerifyPasswordLockedException("423");
            }
            if (!account.twoStepPassword.equals(attributes.stepVerificationPassword)) {
                if (++account.twoStepFailures >= MAX_TWO_STEP_FAILURES) {
                    account.twoStepFailures    = 0;
                    account.twoStepLockedUntil = now + TWO_STEP_LOCK;
                    throw new TwoStepVerifyPasswordLockedException("423");
                }
                throw new TwoStepVerifyPasswordWrongException("401");
            }
            account.twoStepFailures = 0;
        }
        return signIn(request, account, attributes);
    }

    /**
     * Signs the requesting device in: the account's device of that name (or a new one) takes the
     * device secret and registration id from the attributes, and the request's session speaks for
     * it from now on.
     */
    private User signIn(Request request, Account account, AccountAttributes attributes) {
        String name   = deviceName(attributes);
        Device device = null;
        for (Device candidate : account.devices.values()) {
            if (candidate.name.equals(name)) device = candidate;
        }
        if (device == null) {
            device = new Device(account, String.valueOf(account.devices.size() + 1), name);
            account.devices.put(device.id, device);
        }
        device.password       = attributes.signalingKey;
        device.registrationId = attributes.registrationId;
        account.knownDevices.add(name);
        signOutSessions(account, device.id);

        Session session = request.sid == null ? null : sessions.get(request.sid);
        if (session != null) {
            session.number   = account.number;
            session.deviceId = device.id;
        }
        pendingLogins.remove(pendingKey(request));
        log(request, "signed in " + account.number + " device " + device.id + " (" + name + ")");

        User user = userOf(account);
        user.deviceId = device.id;
        return user;
    }

    /** Asks for a captcha unless the attributes answer the one set for this account. */
    private void checkCaptcha(Account account, AccountAttributes attributes) throws CaptchaException {
        Captcha captcha = isEmpty(attributes.verKey) ? null : captchas.remove(attributes.verKey);
        if (captcha != null && captcha.number.equals(account.number) && attributes.captcha != null
            && captcha.answer.equals(attributes.captcha.trim()))
        {
            return;
        }
        int    a      = 1 + random.nextInt(9);
        int    b      = 1 + random.nextInt(9);
        String verKey = newId();
        captchas.put(verKey, new Captcha(account.number, String.valueOf(a + b)));
        Log.i(TAG, "captcha " + verKey + " for " + account.number + ": " + a + " + " + b);
        throw new CaptchaException(JsonUtil.toJson(new VerKeyResponse(verKey, a + " + " + b)));
    }

    // ---- Phone numbers and passwords

    /** Returns normally when no account has the number. */
    public synchronized void checkPhoneFree(Request request, String phone) throws IOException {
        String mobile = phone(phone, null);
        if (!isPhone(mobile)) {
            throw new NonSuccessfulResponseCodeException("400");
        }
        if (numbersByMobile.containsKey(mobile)) {
            throw new PhoneIsRegistedException("409");
        }
    }

    /**
     * Sets a new login password for the account with this phone number or email address, with the
     * code sent there to reset it. With kickAllDevices every device of the account is signed out.
     */
    public synchronized void resetPassword(Request request, String address, String encodedPassword, String code,
                                           boolean kickAllDevices) throws IOException
    {
        boolean mail    = address != null && address.contains("@");
        String  to      = mail ? email(address) : phone(address, null);
        Account account = mail ? byEmail(to) : byMobile(to);
        if (account == null) {
            throw new NotFoundException("404");
        }
        if (isEmpty(encodedPassword)) {
            throw new ServiceErrorException("400");
        }
        checkCode(to, code, false, PURPOSE_RESET_PASSWORD);
        if (encodedPassword.equals(account.loginPassword)) {
            throw new PasswordSameException("409");
        }
        checkCode(to, code, true, PURPOSE_RESET_PASSWORD);
        account.loginPassword = encodedPassword;
        account.failedLogins  = 0;
        if (kickAllDevices) {
            for (Device device : account.devices.values()) {
                device.password = null;
            }
            signOutSessions(account, null);
        }
        log(request, "password reset for " + account.number + (kickAllDevices ? ", all devices signed out" : ""));
    }

    /**
     * Sets the signed-in account's login password. The first one needs nothing more; a new one
     * needs a code sent to the account's phone or email to authenticate the user. With
     * kickAllDevices the account's other devices are signed out.
     *
     * @throws AlreadySetPasswordException the account has a password and no code was given
     */
    public synchronized void setPassword(Request request, String encodedPassword, String code, boolean kickAllDevices)
            throws IOException
    {
        Device  caller  = authenticate(request);
        Account account = caller.account;
        if (isEmpty(encodedPassword)) {
            throw new ServiceErrorException("400");
        }
        if (account.loginPassword != null) {
            if (isEmpty(code)) {
                throw new AlreadySetPasswordException("409");
            }
            String address = authAddress(account);
            checkCode(address, code, false, PURPOSE_PHONE_AUTH, PURPOSE_NEW_DEVICE);
            if (encodedPassword.equals(account.loginPassword)) {
                throw new PasswordSameException("409");
            }
            checkCode(address, code, true, PURPOSE_PHONE_AUTH, PURPOSE_NEW_DEVICE);
        }
        account.loginPassword = encodedPassword;
        if (kickAllDevices) {
            for (Device device : account.devices.values()) {
                if (device != caller) device.password = null;
            }
            for (Session session : sessions.values()) {
                if (account.number.equals(session.number) && !caller.id.equals(session.deviceId)) {
                    session.number   = null;
                    session.deviceId = null;
                }
            }
        }
        log(request, "login password set" + (kickAllDevices ? ", other devices signed out" : ""));
    }

    /**
     * Takes an unused invite code for the signed-in account, which may then be used.
     *
     * @throws NotFoundException no such unused code
     */
    public synchronized void registerInviteCode(Request request, String inviteCode) throws IOException {
        Account account = authenticate(request).account;
        if (isEmpty(inviteCode) || inviteCodes.remove(inviteCode.trim()) == null) {
            throw new NotFoundException("404");
        }
        account.status = 0;
        log(request, "invite code " + inviteCode + " taken");
    }

    /** How many accounts have signed in on a device of this name. */
    public synchronized int countAccountsOnDevice(Request request, String deviceName) {
        int count = 0;
        for (Account account : accounts.values()) {
            for (Device device : account.devices.values()) {
                if (device.name.equals(deviceName)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    // ---- Profile

    public synchronized void setProfileName(Request request, String profileKey, String name) throws IOException {
        Account account = authenticate(request).account;
        if (isEmpty(name) || isEmpty(profileKey)) {
            throw new ServiceErrorException("400");
        }
        account.name       = name;
        account.profileKey = profileKey;
        log(request, "profile name " + name);
    }

    /** Sets the account's avatar; null removes it. */
    public synchronized void setProfileAvatar(Request request, String profileKey, byte[] avatar, String contentType) throws IOException {
        Account account = authenticate(request).account;
        if (isEmpty(profileKey) || (avatar != null && (avatar.length == 0 || isEmpty(contentType)))) {
            throw new ServiceErrorException("400");
        }
        account.profileKey    = profileKey;
        account.avatar        = avatar;
        account.avatarType    = avatar == null ? null : contentType;
        log(request, avatar == null ? "avatar removed" : "avatar " + avatar.length + " bytes " + contentType);
    }

    /** An account's profile as others see it: number, names and profile key. */
    public synchronized User getProfile(Request request, String number) throws IOException {
        authenticate(request);
        Account account = number == null ? null : accounts.get(number);
        if (account == null) {
            throw new NotFoundException("404");
        }
        User user = new User();
        user.number          = account.number;
        user.name            = account.name;
        user.userName        = account.userName;
        user.settingUsername = account.settingUsername;
        user.profileKey      = account.profileKey;
        return user;
    }

    /** Passes the calling device's profile key to the account's other devices, as an update message. */
    public synchronized void syncProfileKey(Request request, String profileKey) throws IOException {
        Device caller = authenticate(request);
        Map<String, Object> update = new HashMap<>();
        update.put("profileKey", profileKey);
        String body = JsonUtil.toJson(update);
        int    sent = 0;
        for (Device device : caller.account.devices.values()) {
            if (device == caller || device.password == null) continue;
            queueFor(device.key()).add(new Envelope(TYPE_UPDATE, caller.account.number, System.currentTimeMillis(), newId(), body));
            sent++;
        }
        log(request, "profile key sent to " + sent + " other devices");
    }

    // ---- Messages between users

    /**
     * Takes a message from the calling device to the user (or group member) with the number
     * destination: it is queued for each of the destination's devices, and for the caller's other
     * devices (their copy names the destination as its conversation). The content is the message
     * as the client serialised it; the server does not read it. Returns the server's time.
     *
     * @throws NotFoundException when no account has the number
     */
    public synchronized long sendMessage(Request request, String destination, long timestamp, String msgUUID,
                                         String content) throws IOException
    {
        Device  caller = authenticate(request);
        Account target = accounts.get(destination);
        if (target == null || target.banned) {
            throw new NotFoundException("Not found: " + destination);
        }
        if (timestamp <= 0 || isEmpty(msgUUID) || content == null) {
            throw new ServiceErrorException("400");
        }
        long now = deliver(caller, target, timestamp, msgUUID, content, now());
        log(request, "message " + msgUUID + " → " + destination);
        return now;
    }

    /** Stores an attachment a device uploads before it sends the message that points to it; returns its id. */
    public synchronized String uploadAttachment(Request request, byte[] data, String contentType) throws IOException {
        authenticate(request);
        if (data == null) {
            throw new ServiceErrorException("400");
        }
        String id = newId();
        attachments.put(id, new StoredAttachment(data, contentType));
        log(request, "attachment " + id + " (" + data.length + " bytes, " + contentType + ")");
        return id;
    }

    /** The attachment's bytes. */
    public synchronized byte[] downloadAttachment(Request request, String id) throws IOException {
        authenticate(request);
        StoredAttachment attachment = attachments.get(id);
        if (attachment == null) {
            throw new NotFoundException("No attachment " + id);
        }
        return attachment.data.clone();
    }

    /**
     * The messages waiting for the calling device, oldest first. They stay queued until the device
     * acknowledges them.
     */
    public synchronized List<Envelope> retrieveMessages(Request request) throws IOException {
        Device device = authenticate(request);
        return new ArrayList<>(queueFor(device.key()));
    }

    /** Drops a message the calling device has stored from its queue. */
    public synchronized void acknowledgeMessage(Request request, String source, long timestamp) throws IOException {
        Device         device = authenticate(request);
        List<Envelope> queue  = queueFor(device.key());
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i).source.equals(source) && queue.get(i).timestamp == timestamp) {
                receiptForDelivery(device, queue.remove(i));
            }
        }
    }

    /**
     * Passes a control message (typing, screenshot, burnt content; JSON) about the conversation
     * convId to the other side and to the caller's other devices, as update messages. convId is
     * "a:b" for two users, or a group's id: then it goes to the group's other members.
     */
    public synchronized void sendUpdateTypeMessage(Request request, String convId, String json) throws IOException {
        Device caller = authenticate(request);
        if (isEmpty(convId) || json == null) {
            throw new ServiceErrorException("400");
        }
        List<Device> targets = new ArrayList<>();
        String[] sides = convId.split(":");
        if (sides.length == 2) {
            String  peer  = caller.account.number.equals(sides[0]) ? sides[1] : sides[0];
            Account other = accounts.get(peer);
            if (other != null && !other.blocked.contains(caller.account.number)) targets.addAll(other.devices.values());
        } else if (groups.containsKey(bareGroupId(convId))) {
            for (String member : groups.get(bareGroupId(convId)).members.keySet()) {
                Account other = accounts.get(member);
                if (other != null && other != caller.account) targets.addAll(other.devices.values());
            }
        }
        for (Device device : caller.account.devices.values()) {
            if (device != caller && device.password != null) targets.add(device);
        }
        long now = now();
        for (Device device : targets) {
            queueFor(device.key()).add(new Envelope(TYPE_UPDATE, caller.account.number, caller.id, now, now, newId(), convId, json));
        }
        notifyAll();
        log(request, "update message for " + convId + " → " + targets.size() + " devices");
    }

    /**
     * Deletes messages: each deletion goes to the caller's other devices, and one deleted for both
     * sides (toAccountClean) also to the other user of its conversation, as a New_Delete_Msg
     * update message.
     */
    public synchronized void deleteMessages(Request request, List<DeleteMessage> deletions) throws IOException {
        Device caller = authenticate(request);
        if (deletions == null || deletions.isEmpty()) {
            throw new ServiceErrorException("400");
        }
        long now = now();
        for (DeleteMessage deletion : deletions) {
            Map<String, Object> update = new HashMap<>();
            update.put("type", "New_Delete_Msg");
            update.put("deleteMessages", Collections.singletonList(deletion));
            String json = JsonUtil.toJson(update);
            List<Device> targets = otherDevices(caller);
            String peer = caller.account.number.equals(deletion.sender) ? deletion.conversationId : deletion.sender;
            Account other = peer == null ? null : accounts.get(peer);
            if (deletion.toAccountClean && other != null && other != caller.account) targets.addAll(other.devices.values());
            for (Device device : targets) {
                queueFor(device.key()).add(new Envelope(TYPE_UPDATE, caller.account.number, caller.id, now, now, newId(),
                                                        deletion.conversationId, json));
            }
        }
        notifyAll();
        log(request, "delete " + deletions.size() + " messages");
    }

    /** Clears conversations on the caller's other devices (and, for both sides, the other user's), as New_Delete_Msg update messages. */
    public synchronized void deleteConversations(Request request, List<DeleteCleanMessage> deletions) throws IOException {
        Device caller = authenticate(request);
        if (deletions == null || deletions.isEmpty()) {
            throw new ServiceErrorException("400");
        }
        long now = now();
        for (DeleteCleanMessage deletion : deletions) {
            Map<String, Object> update = new HashMap<>();
            update.put("type", "New_Delete_Msg");
            update.put("deleteMessages", Collections.singletonList(deletion));
            String json = JsonUtil.toJson(update);
            List<Device> targets = otherDevices(caller);
            Account other = accounts.get(deletion.sender);
            if (deletion.toAccountClean && other != null && other != caller.account) targets.addAll(other.devices.values());
            for (Device device : targets) {
                queueFor(device.key()).add(new Envelope(TYPE_UPDATE, caller.account.number, caller.id, now, now, newId(),
                                                        deletion.sender, json));
            }
        }
        notifyAll();
        log(request, "clear " + deletions.size() + " conversations");
    }

    /** Drops read (burn-after-read) messages from the queues of all the caller's devices. */
    public synchronized void deleteReadMessages(Request request, List<DelReadMsg.ReadMsg> reads) throws IOException {
        Device caller = authenticate(request);
        for (Device device : caller.account.devices.values()) {
            List<Envelope> queue = queueFor(device.key());
            for (DelReadMsg.ReadMsg read : reads) {
                for (int i = queue.size() - 1; i >= 0; i--) {
                    Envelope envelope = queue.get(i);
                    if (envelope.source.equals(read.sender) && envelope.timestamp == read.timestamp
                        && (read.msgUUID == null || read.msgUUID.equals(envelope.msgUUID))) {
                        queue.remove(i);
                    }
                }
            }
        }
        log(request, "read messages deleted " + reads.size());
    }

    private List<Device> otherDevices(Device caller) {
        List<Device> devices = new ArrayList<>();
        for (Device device : caller.account.devices.values()) {
            if (device != caller && device.password != null) devices.add(device);
        }
        return devices;
    }

    /**
     * Tells the user destination that this account read its messages sent at timestamps (a read
     * receipt, queued for each of its devices).
     */
    public synchronized void sendReadReceipt(Request request, String destination, List<Long> timestamps) throws IOException {
        Device  caller = authenticate(request);
        Account target = accounts.get(destination);
        if (target == null) {
            throw new NotFoundException("Not found: " + destination);
        }
        Map<String, Object> read = new HashMap<>();
        read.put("type", "READ");
        read.put("timestamp", timestamps);
        Map<String, Object> receipt = new HashMap<>();
        receipt.put("receiptMessage", read);
        long now = now();
        for (Device device : target.devices.values()) {
            queueFor(device.key()).add(new Envelope(TYPE_RECEIPT, caller.account.number, caller.id, now, now, newId(),
                                                    caller.account.number, JsonUtil.toJson(receipt)));
        }
        notifyAll();
        log(request, "read receipt → " + destination + " " + timestamps);
    }

    /**
     * Opens the calling device's connection; it hears of its state through listener, a refused
     * login too (onAuthenticationFailure) before the 401 is thrown.
     */
    public Connection connect(Request request, ConnectivityListener listener) throws IOException {
        Connection connection;
        try {
            synchronized (this) {
                Device device = authenticate(request);
                connection = new Connection(device.account.number, device.key(), listener);
                presence.put(connection.number, new Presence(true, System.currentTimeMillis()));
                openConnections.add(connection);
            }
        } catch (AuthorizationFailedException e) {
            listener.onAuthenticationFailure();
            throw e;
        }
        listener.onConnected();
        return connection;
    }

    /**
     * The first message waiting for the connection's device, waiting up to timeoutMillis for one to
     * arrive; null when none did. It stays queued until acknowledged.
     *
     * @throws IOException "Connection closed" once the connection is closed
     */
    public synchronized Envelope read(Connection connection, long timeoutMillis) throws IOException {
        long until = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            if (!connection.open) {
                throw new IOException("Connection closed");
            }
            List<Envelope> queue = queueFor(connection.device);
            if (!queue.isEmpty()) {
                return queue.get(0);
            }
            long left = until - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    /** Drops a message the connection's device has stored from its queue. */
    public synchronized void acknowledge(Connection connection, Envelope envelope) {
        if (queueFor(connection.device).remove(envelope)) {
            Account account = accounts.get(connection.number);
            Device  device  = account == null ? null : account.devices.get(connection.device.substring(connection.device.indexOf('.') + 1));
            if (device != null) receiptForDelivery(device, envelope);
        }
    }

    /**
     * Once a device of another account took a user's message, the sender's devices are told it
     * was delivered (a delivery receipt naming the message by its timestamp).
     */
    private void receiptForDelivery(Device receiver, Envelope envelope) {
        if (envelope.type != TYPE_CIPHERTEXT || envelope.source.equals(receiver.account.number)) return;
        Account sender = accounts.get(envelope.source);
        if (sender == null) return;
        long now = now();
        for (Device device : sender.devices.values()) {
            queueFor(device.key()).add(new Envelope(TYPE_DELIVERY, receiver.account.number, receiver.id, envelope.timestamp,
                                                    now, newId(), receiver.account.number, null));
        }
        notifyAll();
    }

    /** A user who blocked the sender gets nothing; the sender's other devices still get their copy. */
    private long deliver(Device from, Account to, long timestamp, String msgUUID, String content, long now) {
        boolean blocked = to.blocked.contains(from.account.number);
        for (Device device : to.devices.values()) {
            if (blocked) break;
            queueFor(device.key()).add(new Envelope(TYPE_CIPHERTEXT, from.account.number, from.id, timestamp, now,
                                                    msgUUID, from.account.number, content));
        }
        for (Device device : from.account.devices.values()) {
            if (device == from || device.password == null) continue;
            queueFor(device.key()).add(new Envelope(TYPE_CIPHERTEXT, from.account.number, from.id, timestamp, now,
                                                    msgUUID, to.number, content));
        }
        List<Message> log = received.get(to.number);
        if (log == null) {
            log = new ArrayList<>();
            received.put(to.number, log);
        }
        if (!blocked) log.add(new Message(from.account.number, to.number, timestamp, msgUUID, content));
        notifyAll();
        return now;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    // ---- Friends, blocking and conversation settings

    /** The account's friends, each with the profile others see and the remark the account gave it. */
    public synchronized List<User> getFriends(Request request) throws IOException {
        Account    account = authenticate(request).account;
        List<User> friends = new ArrayList<>();
        for (Map.Entry<String, String> friend : account.friends.entrySet()) {
            Account other = accounts.get(friend.getKey());
            if (other == null) continue;
            User user = profileOf(other);
            user.remarkName = friend.getValue();
            friends.add(user);
        }
        return friends;
    }

    /** The accounts this account blocked. */
    public synchronized List<User> getBlocked(Request request) throws IOException {
        Account    account = authenticate(request).account;
        List<User> blocked = new ArrayList<>();
        for (String number : account.blocked) {
            Account other = accounts.get(number);
            if (other != null) blocked.add(profileOf(other));
        }
        return blocked;
    }

    /** The numbers of the accounts that blocked this account. */
    public synchronized List<String> getBlockedBy(Request request) throws IOException {
        Account      account   = authenticate(request).account;
        List<String> blockedBy = new ArrayList<>();
        for (Account other : accounts.values()) {
            if (other.blocked.contains(account.number)) blockedBy.add(other.number);
        }
        return blockedBy;
    }

    /** The friend requests waiting for the account's answer. */
    public synchronized List<AddFriendRequestData> getFriendRequests(Request request) throws IOException {
        Account                    account  = authenticate(request).account;
        List<AddFriendRequestData> requests = new ArrayList<>();
        for (String number : account.friendRequests) {
            AddFriendRequestData data = new AddFriendRequestData();
            data.number = number;
            Account asker = accounts.get(number);
            data.name           = asker == null ? null : asker.name;
            data.avatar         = asker == null || asker.avatar == null ? null : number;
            data.verifyMessages = friendRequestMessages(number, account.number);
            requests.add(data);
        }
        return requests;
    }

    /** The account's settings for its conversations. */
    public synchronized List<DialogSetting> getDialogSettings(Request request) throws IOException {
        return new ArrayList<>(authenticate(request).account.dialogSettings.values());
    }

    /** Mutes the account's conversation target until muteUntil (ms; -1 for good, 0 off), with its do-not-disturb state. */
    public synchronized void setMute(Request request, long muteUntil, String target, long state) throws IOException {
        Account account = authenticate(request).account;
        if (isEmpty(target)) {
            throw new ServiceErrorException("400");
        }
        DialogSetting setting = account.dialogSettings.get(target);
        if (setting == null) {
            setting = new DialogSetting();
            setting.addedNumber = target;
            account.dialogSettings.put(target, setting);
        }
        setting.mute  = muteUntil;
        setting.state = (int) state;
        log(request, "mute " + target + " until " + muteUntil + " state " + state);
    }

    /** Signs the account's device deviceId out (its messages are no longer queued for it). */
    public synchronized void removeDevice(Request request, long deviceId) throws IOException {
        Account account = authenticate(request).account;
        Device  device  = account.devices.get(String.valueOf(deviceId));
        if (device == null) {
            throw new NotFoundException("No device " + deviceId);
        }
        device.password = null;
        signOutSessions(account, device.id);
        queues.remove(device.key());
        log(request, "device " + deviceId + " removed");
    }

    /** Drops what the official account (cloudDisk "2", or the system account "1") holds for the account's devices. */
    public synchronized void clearMessagesFrom(Request request, String official) throws IOException {
        Account account = authenticate(request).account;
        for (Device device : account.devices.values()) {
            List<Envelope> queue = queueFor(device.key());
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (queue.get(i).source.equals(official)) queue.remove(i);
            }
        }
        log(request, "messages from " + official + " cleared");
    }

    /** Deletes the messages with these uuids that the official account holds for the caller's devices. */
    public synchronized void revokeMessagesFrom(Request request, String official, List<String> messageUuids) throws IOException {
        Account account = authenticate(request).account;
        if (messageUuids == null || messageUuids.isEmpty()) {
            throw new ServiceErrorException("400");
        }
        for (Device device : account.devices.values()) {
            List<Envelope> queue = queueFor(device.key());
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (queue.get(i).source.equals(official) && messageUuids.contains(queue.get(i).msgUUID)) queue.remove(i);
            }
        }
        log(request, messageUuids.size() + " messages from " + official + " revoked");
    }

    /** Sets how long (seconds) the group's QR code stays valid from now. */
    public synchronized void setGroupQrCodeExpiry(Request request, String groupId, long seconds) throws IOException {
        authenticate(request);
        if (isEmpty(groupId) || seconds <= 0) {
            throw new ServiceErrorException("400");
        }
        groupQrCodeExpiry.put(groupId, seconds);
        log(request, "group " + groupId + " QR code valid " + seconds + " s");
    }

    /** A group's settings: its QR code's validity (0 when never set). Members' plain text is not hidden (mosaic) here. */
    public synchronized Group getGroup(Request request, String groupId) throws IOException {
        authenticate(request);
        if (!isEmpty(groupId) && groups.containsKey(bareGroupId(groupId))) return describe(groups.get(bareGroupId(groupId)));
        Group group = new Group();
        group.groupId = groupId;
        Long seconds = groupQrCodeExpiry.get(groupId);
        group.expriedQrCode = seconds == null ? 0 : seconds;
        return group;
    }

    private static User profileOf(Account account) {
        User user = new User();
        user.number     = account.number;
        user.name       = account.name;
        user.userName   = account.userName;
        user.profileKey = account.profileKey;
        user.avatar     = account.avatar == null ? null : account.number;
        return user;
    }

    // ---- The test side: other users, played through the model

    /** Makes the two accounts friends of each other, as when one accepted the other's request. */
    public synchronized void addFriends(String a, String b) {
        accounts.get(a).friends.put(b, null);
        accounts.get(b).friends.put(a, null);
        accounts.get(a).friendRequests.remove(b);
        accounts.get(b).friendRequests.remove(a);
    }

    /** The account from asks the account to to become its friend. */
    public synchronized void requestFriend(String from, String to) {
        if (!accounts.containsKey(from)) {
            throw new IllegalArgumentException("No account " + from);
        }
        accounts.get(to).friendRequests.add(from);
    }

    /**
     * Sends a message as the account fromNumber (from its first device) to the account toNumber,
     * as that user's client would: content is the message as a client serialises it. Returns the
     * message's uuid.
     */
    public synchronized String sendMessageAs(String fromNumber, String toNumber, long timestamp, String content) {
        Account from = accounts.get(fromNumber);
        Account to   = accounts.get(toNumber);
        if (from == null || to == null) {
            throw new IllegalArgumentException("No account " + (from == null ? fromNumber : toNumber));
        }
        String uuid = newId();
        deliver(from.devices.values().iterator().next(), to, timestamp, uuid, content, now());
        Log.i(TAG, fromNumber + " (played): message " + uuid + " → " + toNumber);
        return uuid;
    }

    /** What waits for the account's devices (messages, receipts, update messages), oldest first per device. */
    public synchronized List<Envelope> envelopesFor(String number) {
        List<Envelope> envelopes = new ArrayList<>();
        for (Device device : accounts.get(number).devices.values()) {
            envelopes.addAll(queueFor(device.key()));
        }
        return envelopes;
    }

    /** Every message sent to the account, oldest first. */
    public synchronized List<Message> messagesReceivedBy(String number) {
        List<Message> log = received.get(number);
        return log == null ? new ArrayList<>() : new ArrayList<>(log);
    }


    /**
     * Registers an account as its owner would from another device (named deviceName), with an
     * email address and/or a phone number ("+" country code and number) and a login password as
     * PasswordEncoder gives it; returns the account's number.
     */
    public synchronized String registerAccount(String email, String mobile, String encodedPassword, String deviceName) {
        String address = email == null ? null : email(email);
        if ((address != null && numbersByEmail.containsKey(address)) || (mobile != null && numbersByMobile.containsKey(mobile))) {
            throw new IllegalStateException("Address taken: " + email + " " + mobile);
        }
        Account account = newAccount(address, mobile, encodedPassword);
        Device  device  = new Device(account, "1", deviceName);
        account.devices.put(device.id, device);
        account.knownDevices.add(deviceName);
        Log.i(TAG, "registered " + account.number + " for " + email + " " + mobile + " on " + deviceName);
        return account.number;
    }

    /** Names the account's profile, as its owner does from one of its devices. */
    public synchronized void setProfileName(String number, String name) {
        accounts.get(number).name = name;
    }

    /** Turns on the account's two-step password (as PasswordEncoder gives it) and where it can be recovered. */
    public synchronized void setTwoStepPassword(String number, String encodedPassword, String recoveryEmail, String recoveryMobile) {
        Account account = accounts.get(number);
        account.twoStepPassword = encodedPassword;
        account.twoStepEmail    = recoveryEmail;
        account.twoStepMobile   = recoveryMobile;
    }

    /** Bans the account (its devices are signed out and it can't sign in), or lifts the ban. */
    public synchronized void setBanned(String number, boolean banned) {
        Account account = accounts.get(number);
        account.banned = banned;
        if (banned) {
            signOutSessions(account, null);
            for (Device device : account.devices.values()) {
                device.password = null;
            }
            dropConnections(account, true);
        }
    }

    /** Makes new accounts give an invite code before they may be used (the operator's setting). */
    public synchronized void setInviteCodesRequired(boolean required) {
        inviteCodesRequired = required;
    }

    /** Issues an invite code from the account, as its owner would; returns the code. */
    public synchronized String createInviteCode(String number) {
        if (!accounts.containsKey(number)) {
            throw new IllegalArgumentException("No account " + number);
        }
        String code = newId().substring(0, 8);
        inviteCodes.put(code, number);
        return code;
    }

    /** The code last sent to the email address or phone number, or null when none was. */
    public static String latestCode(String address) {
        return INSTANCE.lastCodeSentTo(address.contains("@") ? email(address) : phone(address, null));
    }

    private synchronized String lastCodeSentTo(String address) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).address.equals(address)) return outbox.get(i).code;
        }
        return null;
    }

    // ---- Accounts

    private Account newAccount(String email, String mobile, String loginPassword) {
        Account account = new Account(String.valueOf(++lastNumber));
        account.email         = email;
        account.mobile        = mobile;
        account.countryCode   = countryCodeOf(mobile);
        account.loginPassword = loginPassword;
        account.userName      = "ant" + account.number;
        accounts.put(account.number, account);
        if (email != null) numbersByEmail.put(email, account.number);
        if (mobile != null) numbersByMobile.put(mobile, account.number);
        return account;
    }

    /** The account with this email address or phone number ("+" country code and number, or the national number). */
    private Account find(String identity) {
        if (isEmpty(identity)) return null;
        String id = identity.trim();
        if (id.contains("@")) return byEmail(email(id));
        if (id.startsWith("+")) return byMobile(phone(id, null));
        for (Account account : accounts.values()) {
            if (account.mobile != null && account.mobile.equals(account.countryCode + id)) return account;
        }
        return null;
    }

    private Account byEmail(String email) {
        String number = numbersByEmail.get(email);
        return number == null ? null : accounts.get(number);
    }

    private Account byMobile(String mobile) {
        String number = numbersByMobile.get(mobile);
        return number == null ? null : accounts.get(number);
    }

    /** The account as a login gives it to the device that signed in. */
    private static User userOf(Account account) {
        User user = challengeUser(account);
        user.name                = account.name;
        user.userName            = account.userName;
        user.settingUsername     = account.settingUsername;
        user.profileKey          = account.profileKey;
        user.status              = account.status;
        user.settingPwd          = account.loginPassword != null;
        user.onlineStatusSetting = account.onlineStatusSetting;
        return user;
    }

    /** What a login that still has a step to go is told: the account's number, addresses and two-step recovery addresses. */
    private static User challengeUser(Account account) {
        User user = new User();
        user.number      = account.number;
        user.email       = account.email;
        user.mobile      = account.mobile;
        user.countryCode = account.countryCode;
        if (account.twoStepPassword != null) {
            user.stepVerificationEmail             = account.twoStepEmail;
            user.stepVerificationMobile            = account.twoStepMobile;
            user.stepVerificationMobileCountryCode = countryCodeOf(account.twoStepMobile);
        }
        return user;
    }

    /** Ends the sessions signed in to the account (on one device, or on all when deviceId is null). */
    private void signOutSessions(Account account, String deviceId) {
        for (Session session : sessions.values()) {
            if (account.number.equals(session.number) && (deviceId == null || deviceId.equals(session.deviceId))) {
                session.number   = null;
                session.deviceId = null;
            }
        }
    }

    private static String pendingKey(Request request) {
        return request.sid == null ? "" : request.sid;
    }

    private static String deviceName(AccountAttributes attributes) {
        return attributes.deviceName == null ? "" : attributes.deviceName;
    }

    private static String email(String address) {
        return address == null ? null : address.trim().toLowerCase(Locale.ROOT);
    }

    /** A phone number as "+", country code and number; a number without "+" takes the country code given. */
    private static String phone(String number, String countryCode) {
        if (number == null) return null;
        String digits = number.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+") || isEmpty(countryCode)) return digits;
        return "+" + countryCode.replaceAll("[^0-9]", "") + digits;
    }

    private static boolean isEmail(String address) {
        return address != null && address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean isPhone(String number) {
        return number != null && number.matches("\\+[0-9]{6,15}");
    }

    /** "+86" for "+8613800000000"; null when the number is not a phone number. */
    private static String countryCodeOf(String mobile) {
        if (mobile == null) return null;
        try {
            return "+" + PhoneNumberUtil.getInstance().parse(mobile, null).getCountryCode();
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** Whether the server runs on invite codes: its accounts give them out, and one held back has to take one. */
    public synchronized UserConfig getConfig(Request request) throws IOException {
        Account account = authenticate(request).account;
        return new UserConfig(inviteCodesRequired || account.status == STATUS_NEEDS_INVITE_CODE);
    }

    /** Stores the reads of mentions the account made. */
    public synchronized void readMentions(Request request, List<ReadMetion> reads) throws IOException {
        Account account = authenticate(request).account;
        for (ReadMetion read : reads) {
            if (isEmpty(read.getSender()) || read.getTimestamp() <= 0) {
                throw new ServiceErrorException("400");
            }
        }
        List<ReadMetion> stored = mentionReads.get(account.number);
        if (stored == null) {
            stored = new ArrayList<>();
            mentionReads.put(account.number, stored);
        }
        stored.addAll(reads);
        log(request, "readMetion " + reads.size());
    }

    /**
     * Drops the acknowledged messages from the calling device's queue. Each entry is answered with
     * 200 when the message is no longer queued (whether it was removed now or before), and 400 when
     * the entry does not name a message.
     */
    public synchronized List<ResponseDelCacheMsg.DeleteMessages> deleteCachedMessages(Request request, ResponseDelCacheMsg acks)
            throws IOException
    {
        Device         device  = authenticate(request);
        List<Envelope> queue   = queues.get(device.key());
        List<ResponseDelCacheMsg.DeleteMessages> answers = new ArrayList<>();
        for (ResponseDelCacheMsg.DeleteMessages ack : acks.getDeleteMessages()) {
            if (isEmpty(ack.getSource()) || ack.getTimestamp() <= 0) {
                answers.add(ack.answered(400));
                continue;
            }
            if (queue != null) {
                for (int i = queue.size() - 1; i >= 0; i--) {
                    if (queue.get(i).isNamedBy(ack)) queue.remove(i);
                }
            }
            answers.add(ack.answered(200));
        }
        log(request, "delCacheMsg " + answers);
        return answers;
    }

    /** Publishes a system notice to every account (the operator's side; tests play it). */
    public synchronized void publishNotice(String body) {
        notices.add(new Notice(System.currentTimeMillis(), newId(), body));
    }

    /**
     * Queues for the calling device, as service messages from the system account, the notices it
     * has not been sent yet; returns how many.
     */
    public synchronized int sendNotices(Request request) throws IOException {
        String         device  = authenticate(request).key();
        Integer        sent    = noticesSent.get(device);
        int            from    = sent == null ? 0 : sent;
        List<Envelope> queue   = queueFor(device);
        for (int i = from; i < notices.size(); i++) {
            Notice notice = notices.get(i);
            queue.add(new Envelope(TYPE_SERVICE, SYSTEM_ACCOUNT, notice.timestamp, notice.uuid,
                                   JsonUtil.toJson(Collections.singletonMap("body", notice.body))));
        }
        noticesSent.put(device, notices.size());
        log(request, "notices → " + (notices.size() - from));
        return notices.size() - from;
    }

    /** Registers the calling device's signed pre-key in place of the one it had. */
    public synchronized void setSignedPreKey(Request request, int keyId, byte[] publicKey, byte[] signature) throws IOException {
        Device device = authenticate(request);
        if (publicKey == null || publicKey.length == 0 || signature == null || signature.length == 0) {
            throw new ServiceErrorException("400");
        }
        if (device.identityKey != null && !verifies(device.identityKey, publicKey, signature)) {
            throw new ServiceErrorException("400");
        }
        device.signedPreKey = new SignedPreKey(keyId, publicKey, signature);
        log(request, "signed pre-key " + keyId);
    }

    /**
     * Registers the calling device's keys: its identity key, a signed pre-key signed with it, and
     * one-time pre-keys (id → public key), in place of those it had.
     */
    public synchronized void setPreKeys(Request request, byte[] identityKey, SignedPreKey signedPreKey,
                                        Map<Integer, byte[]> oneTimePreKeys) throws IOException
    {
        Device device = authenticate(request);
        if (identityKey == null || signedPreKey == null || oneTimePreKeys.isEmpty()
            || !verifies(identityKey, signedPreKey.publicKey, signedPreKey.signature))
        {
            throw new ServiceErrorException("400");
        }
        device.identityKey  = identityKey;
        device.signedPreKey = signedPreKey;
        device.preKeys.clear();
        device.preKeys.putAll(oneTimePreKeys);
        log(request, "keys: identity, signed pre-key " + signedPreKey.keyId + ", " + oneTimePreKeys.size() + " pre-keys");
    }

    private static boolean verifies(byte[] identityKey, byte[] publicKey, byte[] signature) {
        try {
            return Curve.verifySignature(Curve.decodePoint(identityKey, 0), publicKey, signature);
        } catch (InvalidKeyException e) {
            return false;
        }
    }

    /**
     * Passes the calling device's conversations (recipients → unread count) to the account's other
     * devices, as one update message per conversation.
     */
    public synchronized void syncConversations(Request request, Map<String, Integer> unreadCounts) throws IOException {
        Device caller = authenticate(request);
        long   now    = System.currentTimeMillis();
        for (Device device : caller.account.devices.values()) {
            if (device == caller || device.password == null) continue;
            List<Envelope> queue = queueFor(device.key());
            for (Map.Entry<String, Integer> conversation : unreadCounts.entrySet()) {
                Map<String, Object> state = new HashMap<>();
                state.put("convID", conversation.getKey());
                state.put("unreadCount", conversation.getValue());
                queue.add(new Envelope(TYPE_UPDATE, caller.account.number, now, newId(), JsonUtil.toJson(state)));
            }
        }
        log(request, "conversations sync " + unreadCounts.size());
    }

    /** Passes the pin state of a conversation (top 1 pinned, 0 not; set at time) to the account's other devices. */
    public synchronized void syncTop(Request request, String address, int top, long time) throws IOException {
        Map<String, Object> state = new HashMap<>();
        state.put("type", "TOP");
        state.put("convID", address);
        state.put("top", top);
        state.put("time", time);
        syncToOtherDevices(request, state);
    }

    /** Passes a change of the cloud disk (whether there is one, and what changed) to the account's other devices. */
    public synchronized void syncCloudKeyChange(Request request, boolean haveCloud, String type) throws IOException {
        Map<String, Object> state = new HashMap<>();
        state.put("type", "CLOUD_KEY_CHANGE");
        state.put("haveCloud", haveCloud);
        state.put("change", type);
        syncToOtherDevices(request, state);
    }

    private void syncToOtherDevices(Request request, Map<String, Object> state) throws IOException {
        Device caller = authenticate(request);
        long   now    = System.currentTimeMillis();
        String json   = JsonUtil.toJson(state);
        int    sent   = 0;
        for (Device device : otherDevices(caller)) {
            queueFor(device.key()).add(new Envelope(TYPE_UPDATE, caller.account.number, now, newId(), json));
            sent++;
        }
        notifyAll();
        log(request, state.get("type") + " sync → " + sent + " devices");
    }

    private List<Envelope> queueFor(String device) {
        List<Envelope> queue = queues.get(device);
        if (queue == null) {
            queue = new ArrayList<>();
            queues.put(device, queue);
        }
        return queue;
    }

    /** Presence reported over an open connection; returns the server's time. */
    public synchronized long updatePresence(Connection connection, int status) throws IOException {
        if (!connection.open) {
            throw new IOException("No connection!");
        }
        long now = System.currentTimeMillis();
        presence.put(connection.number, new Presence(status == 1, now));
        return now;
    }

    /** Closes a device's connection; the device is then offline. */
    public void disconnect(Connection connection) {
        synchronized (this) {
            if (!connection.open) return;
            connection.open = false;
            presence.put(connection.number, new Presence(false, System.currentTimeMillis()));
            notifyAll();
        }
        connection.listener.onDisconnected();
    }

    /**
     * The device a request speaks for: the one its session was signed in on, or the one whose
     * number, device id and device password it carries.
     */
    private Device authenticate(Request request) throws AuthorizationFailedException {
        Session session = request.sid == null ? null : sessions.get(request.sid);
        String  number  = isEmpty(request.user) && session != null ? session.number : request.user;
        Account account = number == null ? null : accounts.get(number);
        if (account == null) {
            throw new AuthorizationFailedException("401");
        }
        boolean bySession = session != null && account.number.equals(session.number)
                            && (isEmpty(request.deviceId) || request.deviceId.equals(session.deviceId));
        Device  device    = account.devices.get(bySession ? session.deviceId : request.deviceId);
        boolean byPassword = device != null && device.password != null && device.password.equals(request.password);
        if (device == null || (!bySession && !byPassword)) {
            throw new AuthorizationFailedException("401");
        }
        return device;
    }

    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) id.append(String.format("%02x", b));
        return id.toString();
    }

    /** Compares dotted versions part by part as numbers ("1.4.10" is newer than "1.4.9"). */
    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? number(as[i]) : 0;
            int y = i < bs.length ? number(bs[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void log(Request request, String line) {
        Log.i(TAG, (isEmpty(request.user) ? "-" : request.user) + ": " + line);
    }

    /**
     * What a request carries besides its own arguments.
     */
    public static final class Request {
        final String              serviceUrl;
        final Map<String, String> headers;
        final String              sid;
        final String              user;
        final String              password;
        final String              deviceId;

        Request(String serviceUrl, Map<String, String> headers, String sid, String user, String password, String deviceId) {
            this.serviceUrl = serviceUrl;
            this.headers    = headers;
            this.sid        = sid;
            this.user       = user;
            this.password   = password;
            this.deviceId   = deviceId;
        }
    }

    /**
     * A device's open connection (the websocket), over which the server pushes and the device
     * reports presence.
     */
    public static final class Connection {
        private final String               number;
        /** The key of the device's message queue. */
        private final String               device;
        private final ConnectivityListener listener;
        private boolean                    open = true;

        private Connection(String number, String device, ConnectivityListener listener) {
            this.number   = number;
            this.device   = device;
            this.listener = listener;
        }
    }

    private static final class Account {
        final String              number;
        String                    email;
        /** "+", country code and number. */
        String                    mobile;
        /** "+" and the country code of the mobile. */
        String                    countryCode;
        /** The login password as the client encodes it; null when none was set. */
        String                    loginPassword;
        int                       failedLogins;
        String                    twoStepPassword;
        String                    twoStepEmail;
        String                    twoStepMobile;
        int                       twoStepFailures;
        long                      twoStepLockedUntil;
        boolean                   banned;
        int                       status;
        String                    name;
        String                    userName;
        int                       settingUsername;
        /** Base64. */
        String                    profileKey;
        byte[]                    avatar;
        String                    avatarType;
        /** Online status is shown unless the user hides it. */
        int                       onlineStatusSetting = 1;
        /** deviceId → device, in the order they were added. */
        final Map<String, Device> devices      = new LinkedHashMap<>();
        /** Names of the devices the account has been used on; a login from another has to be confirmed. */
        final Set<String>         knownDevices = new HashSet<>();
        /** Friends' numbers → the remark this account gave each (null for none). */
        final Map<String, String> friends        = new LinkedHashMap<>();
        /** Numbers this account blocked. */
        final Set<String>         blocked        = new LinkedHashSet<>();
        /** Numbers that asked to become this account's friend, waiting for an answer. */
        final Set<String>         friendRequests = new LinkedHashSet<>();
        /** Conversation (number or group id) → this account's settings for it. */
        final Map<String, DialogSetting> dialogSettings = new LinkedHashMap<>();

        Account(String number) {
            this.number = number;
        }
    }

    /** One of an account's devices. */
    private static final class Device {
        final Account              account;
        final String               id;
        final String               name;
        /** The secret the device authenticates with; null once it is signed out. */
        String                     password;
        int                        registrationId;
        byte[]                     identityKey;
        SignedPreKey               signedPreKey;
        /** One-time pre-keys: id → public key. */
        final Map<Integer, byte[]> preKeys = new HashMap<>();

        Device(Account account, String id, String name) {
            this.account = account;
            this.id      = id;
            this.name    = name;
        }

        /** The key of the device's message queue. */
        String key() {
            return account.number + "." + id;
        }
    }

    private static final class Session {
        final String sid;
        final byte[] sharedSecret;
        /** The account and device signed in over this session, null before login. */
        String       number;
        String       deviceId;

        Session(String sid, byte[] sharedSecret) {
            this.sid          = sid;
            this.sharedSecret = sharedSecret;
        }
    }

    /** A message waiting in a device's queue. */
    public static final class Envelope {
        final int    type;
        final String source;
        final String sourceDevice;
        final long   timestamp;
        /** The server's time when it took the message. */
        final long   msgTime;
        final String msgUUID;
        /** The conversation: the sender, or for a copy to the sender's other devices, the destination. */
        final String convId;
        final String content;

        Envelope(int type, String source, long timestamp, String msgUUID, String content) {
            this(type, source, "1", timestamp, timestamp, msgUUID, source, content);
        }

        Envelope(int type, String source, String sourceDevice, long timestamp, long msgTime, String msgUUID,
                 String convId, String content)
        {
            this.type         = type;
            this.source       = source;
            this.sourceDevice = sourceDevice;
            this.timestamp    = timestamp;
            this.msgTime      = msgTime;
            this.msgUUID      = msgUUID;
            this.convId       = convId;
            this.content      = content;
        }

        public int getType() {
            return type;
        }

        public String getSource() {
            return source;
        }

        public String getSourceDevice() {
            return sourceDevice;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public long getMsgTime() {
            return msgTime;
        }

        public String getMsgUUID() {
            return msgUUID;
        }

        public String getConvId() {
            return convId;
        }

        public String getContent() {
            return content;
        }

        boolean isNamedBy(ResponseDelCacheMsg.DeleteMessages ack) {
            return source.equals(ack.getSource()) && timestamp == ack.getTimestamp()
                   && (ack.getMsgUUID() == null || ack.getMsgUUID().equals(msgUUID));
        }
    }

    /** A message one account sent another, as the server took it. */
    public static final class Message {
        private final String source;
        private final String destination;
        private final long   timestamp;
        private final String msgUUID;
        private final String content;

        Message(String source, String destination, long timestamp, String msgUUID, String content) {
            this.source      = source;
            this.destination = destination;
            this.timestamp   = timestamp;
            this.msgUUID     = msgUUID;
            this.content     = content;
        }

        public String getSource() {
            return source;
        }

        public String getDestination() {
            return destination;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getMsgUUID() {
            return msgUUID;
        }

        /** The message as the sending client serialised it. */
        public String getContent() {
            return content;
        }
    }

    private static final class StoredAttachment {
        final byte[] data;
        final String contentType;

        StoredAttachment(byte[] data, String contentType) {
            this.data        = data;
            this.contentType = contentType;
        }
    }

    private static final class Notice {
        final long   timestamp;
        final String uuid;
        final String body;

        Notice(long timestamp, String uuid, String body) {
            this.timestamp = timestamp;
            this.uuid      = uuid;
            this.body      = body;
        }
    }

    /** A signed pre-key as a device registers it. */
    static final class SignedPreKey {
        final int    keyId;
        final byte[] publicKey;
        final byte[] signature;

        SignedPreKey(int keyId, byte[] publicKey, byte[] signature) {
            this.keyId     = keyId;
            this.publicKey = publicKey;
            this.signature = signature;
        }
    }

    private static final class Code {
        final String code;
        final long   sentAt;
        int          failures;

        Code(String code, long sentAt) {
            this.code   = code;
            this.sentAt = sentAt;
        }
    }

    /** A mail or text with a code, as it went out. */
    private static final class SentCode {
        final String address;
        final String code;
        final long   time;

        SentCode(String address, String code, long time) {
            this.address = address;
            this.code    = code;
            this.time    = time;
        }
    }

    private static final class Captcha {
        final String number;
        final String answer;

        Captcha(String number, String answer) {
            this.number = number;
            this.answer = answer;
        }
    }

    /** A login that passed a step (password, or password and code) and waits for the next. */
    private static final class PendingLogin {
        final String  number;
        final String  deviceName;
        /** True when only the two-step password is missing. */
        final boolean firstStepPassed;

        PendingLogin(String number, String deviceName, boolean firstStepPassed) {
            this.number          = number;
            this.deviceName      = deviceName;
            this.firstStepPassed = firstStepPassed;
        }
    }

    private static final class Presence {
        final boolean online;
        final long    lastSeen;

        Presence(boolean online, long lastSeen) {
            this.online   = online;
            this.lastSeen = lastSeen;
        }
    }

    private static final class Statistic {
        final String user;
        final String deviceModel;
        final int    action;
        final int    oldVersionCode;
        final int    versionCode;
        final String versionName;
        final long   time;

        Statistic(String user, String deviceModel, int action, int oldVersionCode, int versionCode, String versionName, long time) {
            this.user           = user;
            this.deviceModel    = deviceModel;
            this.action         = action;
            this.oldVersionCode = oldVersionCode;
            this.versionCode    = versionCode;
            this.versionName    = versionName;
            this.time           = time;
        }
    }

    private static final class Release {
        final String version;
        /** Clients older than this have to update before they go on. */
        final String minimumVersion;
        final String notes;

        Release(String version, String minimumVersion, String notes) {
            this.version        = version;
            this.minimumVersion = minimumVersion;
            this.notes          = notes;
        }
    }

    // ---- Attachments

    /** The bytes of an attachment as another user's client downloads it; null when there is none. */
    public synchronized byte[] downloadAttachmentAs(String number, String id) {
        StoredAttachment attachment = accounts.containsKey(number) ? attachments.get(id) : null;
        return attachment == null ? null : attachment.data.clone();
    }

    // ---- Identity keys

    /** The identity key the user's devices published (their pre-keys' identity), or null when none has one. */
    public synchronized byte[] getIdentityKey(Request request, String number) throws IOException {
        authenticate(request);
        Account account = accounts.get(number);
        if (account == null) {
            throw new NotFoundException("No account " + number);
        }
        for (Device device : account.devices.values()) {
            if (device.identityKey != null) return device.identityKey.clone();
        }
        return null;
    }

    /** The user's devices publish this identity key, as a new install of the app does. */
    public synchronized void setIdentityKeyAs(String number, byte[] identityKey) {
        for (Device device : accounts.get(number).devices.values()) {
            device.identityKey = identityKey.clone();
        }
    }

    // ---- The account's own profile and settings (the "me" screens)

    /** Code purposes of the "me" screens: binding or changing an email address, binding or changing a phone number. */
    private static final int PURPOSE_BIND_EMAIL = 0;
    private static final int PURPOSE_BIND_PHONE = 3;
    private static final int MAX_INVITE_CODES   = 5;
    /** A user name: a letter, then 4 to 19 letters, digits or underscores. */
    private static final String USER_NAME_PATTERN = "^[a-zA-Z][\\w_]{4,19}$";
    /** number → the shortcut (quick) custom statuses the account saved, oldest first. */
    private final Map<String, List<CustomStatus>> shortcutStatuses = new HashMap<>();
    private int lastShortcutStatusId;
    /** number → the account's QR code and when it expires (ms; 0 for never). */
    private final Map<String, MyCodeData> qrCodes = new HashMap<>();
    /** number → how long the account's QR codes stay valid, in days ("0" for good). */
    private final Map<String, String> qrCodeExpireTimes = new HashMap<>();

    /** @throws EmailUnOwnException the address is not the signed-in account's */
    public synchronized void checkIsOwnEmail(Request request, String email) throws IOException {
        Account account = authenticate(request).account;
        if (account.email == null || !account.email.equals(email(email))) {
            throw new EmailUnOwnException("409");
        }
    }

    /** Forgets the push token of the calling device. */
    public synchronized void deleteFcmToken(Request request) throws IOException {
        authenticate(request);
        log(request, "push token deleted");
    }

    /** Deletes the signed-in account: its addresses are free again and its devices are signed out. */
    public synchronized void deleteAccount(Request request) throws IOException {
        Account account = authenticate(request).account;
        signOutSessions(account, null);
        for (Device device : account.devices.values()) {
            device.password = null;
        }
        accounts.remove(account.number);
        if (account.email != null) numbersByEmail.remove(account.email);
        if (account.mobile != null) numbersByMobile.remove(account.mobile);
        inviteCodes.values().removeAll(Collections.singleton(account.number));
        shortcutStatuses.remove(account.number);
        qrCodes.remove(account.number);
        log(request, "account deleted");
    }

    /** The unused invite codes the signed-in account issued. */
    public synchronized List<InviteCodeResponse> getInviteCodes(Request request) throws IOException {
        Account account = authenticate(request).account;
        List<InviteCodeResponse> list = new ArrayList<>();
        for (Map.Entry<String, String> code : inviteCodes.entrySet()) {
            if (code.getValue().equals(account.number)) list.add(new InviteCodeResponse(code.getKey()));
        }
        return list;
    }

    /** @throws AddInviteCodeException the account has as many unused codes as it may */
    public synchronized InviteCodeResponse addInviteCode(Request request) throws IOException {
        Account account = authenticate(request).account;
        if (getInviteCodes(request).size() >= MAX_INVITE_CODES) {
            throw new AddInviteCodeException("413");
        }
        return new InviteCodeResponse(createInviteCode(account.number));
    }

    /** @throws NotFoundException the account issued no such unused code */
    public synchronized void deleteInviteCode(Request request, String code) throws IOException {
        Account account = authenticate(request).account;
        if (code == null || !account.number.equals(inviteCodes.get(code))) {
            throw new NotFoundException("404");
        }
        inviteCodes.remove(code);
        log(request, "invite code " + code + " deleted");
    }

    /** Saves a shortcut status; the answer carries the id the server gave it. */
    public synchronized CustomStatus addShortcutStatus(Request request, CustomStatus status) throws IOException {
        Account account = authenticate(request).account;
        checkStatus(status);
        CustomStatus saved = copyStatus(status);
        saved.setShortcutStatusId(++lastShortcutStatusId);
        statusesOf(account).add(saved);
        return copyStatus(saved);
    }

    public synchronized CustomStatus editShortcutStatus(Request request, CustomStatus status) throws IOException {
        Account account = authenticate(request).account;
        checkStatus(status);
        List<CustomStatus> statuses = statusesOf(account);
        for (int i = 0; i < statuses.size(); i++) {
            if (statuses.get(i).getShortcutStatusId() == status.getShortcutStatusId()) {
                statuses.set(i, copyStatus(status));
                return copyStatus(status);
            }
        }
        throw new NotFoundException("404");
    }

    // ---- Groups: owner, managers, members and their nicknames, settings, invite link

    /** group id (without the group address prefix) → group, oldest first. */
    private final Map<String, ServerGroup> groups = new LinkedHashMap<>();
    private static final String GROUP_PREFIX = "__textsecure_group__!";
    /** Member limits of a public (privacy mode 0) and a private group. */
    private static final int PUBLIC_GROUP_LIMIT  = 100;
    private static final int PRIVATE_GROUP_LIMIT = 500;

    /**
     * Creates a group owned by the caller with the members that may be added; the others (no such
     * account, or one that blocked the owner) are answered in the refuse list.
     */
    public synchronized AddGroupInfo createGroup(Request request, String name, String avatarId, String baseName,
                                                 int privacyMode, String groupPublicKey, List<String> members)
            throws IOException
    {
        Device device = authenticate(request);
        if (isEmpty(name)) {
            throw new ServiceErrorException("group name empty");
        }
        ServerGroup group = new ServerGroup(newId().substring(0, 20), device.account.number, newId().substring(0, 12));
        group.name        = name;
        group.avatarId    = isEmpty(avatarId) ? null : avatarId;
        group.baseName    = baseName;
        group.privacyMode = privacyMode;
        group.publicKey   = groupPublicKey;
        group.members.put(group.owner, null);
        inviters.put(group.id + ":" + group.owner, group.owner);
        List<String> refused = addMembers(group, group.owner, members);
        groups.put(group.id, group);
        pushGroupChange(group, device, 10, group.members.keySet());
        log(request, "group " + group.id + " created with " + group.members.size() + " members");
        return new AddGroupInfo(refused);
    }

    /** The groups the caller is a member of, oldest first. */
    public synchronized List<Group> getMyGroups(Request request) throws IOException {
        String number = authenticate(request).account.number;
        List<Group> mine = new ArrayList<>();
        for (ServerGroup group : groups.values()) {
            if (group.members.containsKey(number)) mine.add(describe(group));
        }
        return mine;
    }

    /** The group's members with their roles and nicknames; only a member may ask. */
    public synchronized List<GroupMember> getGroupMembers(Request request, String groupId) throws IOException {
        ServerGroup group = memberGroup(authenticate(request), groupId);
        List<GroupMember> members = new ArrayList<>();
        for (Map.Entry<String, String> member : group.members.entrySet()) {
            Account account = accounts.get(member.getKey());
            members.add(new GroupMember(member.getKey(), account == null ? null : account.name, member.getValue(),
                    roleOf(group, member.getKey()), inviters.get(group.id + ":" + member.getKey())));
        }
        return members;
    }

    public synchronized void setGroupName(Request request, String groupId, String name) throws IOException {
        Device device = authenticate(request);
        ServerGroup group = adminGroup(device, groupId, true);
        if (isEmpty(name)) throw new ServiceErrorException("group name empty");
        group.name = name;
        pushGroupChange(group, device, 13, group.members.keySet());
        log(request, "group " + group.id + " renamed");
    }

    /** The caller's own nickname in the group (empty clears it). */
    public synchronized void setGroupRemark(Request request, String groupId, String nickname) throws IOException {
        Device device = authenticate(request);
        ServerGroup group = memberGroup(device, groupId);
        group.members.put(device.account.number, isEmpty(nickname) ? null : nickname);
    }

    public synchronized void setGroupAvatar(Request request, String groupId, String avatarId) throws IOException {
        Device device = authenticate(request);
        ServerGroup group = adminGroup(device, groupId, false);
        group.avatarId = avatarId;
        pushGroupChange(group, device, 13, group.members.keySet());
    }

    /** The caller leaves the group; when its owner leaves, the group is dissolved. */
    public synchronized void exitGroup(Request request, String groupId) throws IOException {
        Device device = authenticate(request);
        ServerGroup group = memberGroup(device, groupId);
        if (group.owner.equals(device.account.number)) {
            groups.remove(group.id);
            log(request, "group " + group.id + " dissolved");
        } else {
            Set<String> told = new LinkedHashSet<>(group.members.keySet());
            group.members.remove(device.account.number);
            group.managers.remove(device.account.number);
            pushGroupChange(group, device, 12, told);
            log(request, "left group " + group.id);
        }
    }

    /** Adds members (maps of "groupId" and "number"); a full group refuses all of them. */
    public synchronized AddGroupInfo addGroupMembers(Request request, List<Map<String, String>> members) throws IOException {
        Device device = authenticate(request);
        List<String> refused = new ArrayList<>();
        ServerGroup group = null;
        List<String> numbers = new ArrayList<>();
        for (Map<String, String> member : members) {
            group = memberGroup(device, member.get("groupId"));
            if (!group.members.containsKey(member.get("number"))) numbers.add(member.get("number"));
        }
        if (group == null) return new AddGroupInfo(refused);
        if (group.members.size() + numbers.size() > limitOf(group)) {
            throw new AddPersonnelLimitException("limit");
        }
        refused.addAll(addMembers(group, device.account.number, numbers));
        pushGroupChange(group, device, 10, group.members.keySet());
        return new AddGroupInfo(refused);
    }

    /** Removes a member: the owner removes anyone, a manager only plain members. */
    public synchronized void dropGroupMember(Request request, String groupId, String number) throws IOException {
        Device device = authenticate(request);
        ServerGroup group = adminGroup(device, groupId, false);
        if (number.equals(group.owner) || (group.managers.contains(number) && !group.owner.equals(device.account.number))) {
            throw new PermissionDeniedException("403");
        }
        Set<String> told = new LinkedHashSet<>(group.members.keySet());
        group.members.remove(number);
        group.managers.remove(number);
        pushGroupChange(group, device, 11, told);
    }

    /** Makes members (maps of "groupId" and "number") managers; only the owner may. */
    public synchronized void addGroupManagers(Request request, List<Map<String, String>> members) throws IOException {
        Device device = authenticate(request);
        Set<ServerGroup> changed = new LinkedHashSet<>();
        for (Map<String, String> member : members) {
            ServerGroup group = ownerGroup(device, member.get("groupId"));
            if (!group.members.containsKey(member.get("number"))) throw new ServiceErrorException("not a member");
            if (!group.owner.equals(member.get("number"))) group.managers.add(member.get("number"));
            changed.add(group);
        }
        for (ServerGroup group : changed) pushGroupChange(group, device, 13, group.members.keySet());
    }

    public synchronized void removeGroupManager(Request request, String groupId, String number) throws IOException {
        Device device = authenticate(request);
        ServerGroup group = ownerGroup(device, groupId);
        group.managers.remove(number);
        pushGroupChange(group, device, 13, group.members.keySet());
    }

    /** Mutes all members but the owner and managers. */
    public synchronized void setGroupBanned(Request request, String groupId, boolean banned) throws IOException {
        adminGroup(authenticate(request), groupId, false).banned = banned;
    }

    public synchronized void setCanAddFriendInGroup(Request request, String groupId, boolean canAddFriend) throws IOException {
        adminGroup(authenticate(request), groupId, false).canAddFriend = canAddFriend;
    }

    /** Hides members' plain text (mosaic). */
    public synchronized void setGroupMosaic(Request request, String groupId, boolean mosaic) throws IOException {
        adminGroup(authenticate(request), groupId, false).mosaic = mosaic;
    }

    /** The group an invite link's hash names, for the caller to join. */
    public synchronized Group joinGroupByHash(Request request, String hash) throws IOException {
        Device device = authenticate(request);
        for (ServerGroup group : groups.values()) {
            if (group.hash.equals(hash)) {
                if (!group.members.containsKey(device.account.number)) {
                    if (group.members.size() >= limitOf(group)) throw new AddPersonnelLimitException("limit");
                    if (!addMembers(group, null, Collections.singletonList(device.account.number)).isEmpty()) {
                        throw new RejectJoinGroupException("403");
                    }
                    pushGroupChange(group, device, 10, group.members.keySet());
                }
                return describe(group);
            }
        }
        throw new NotFoundException("404");
    }

    public synchronized void delShortcutStatus(Request request, int id) throws IOException {
        Account account = authenticate(request).account;
        if (!statusesOf(account).removeIf(status -> status.getShortcutStatusId() == id)) {
            throw new NotFoundException("404");
        }
    }

    /** The shortcut statuses the account saved (a test reads what the server holds). */
    public synchronized List<CustomStatus> shortcutStatusesOf(String number) {
        List<CustomStatus> statuses = shortcutStatuses.get(number);
        return statuses == null ? new ArrayList<>() : new ArrayList<>(statuses);
    }

    private List<CustomStatus> statusesOf(Account account) {
        return shortcutStatuses.computeIfAbsent(account.number, number -> new ArrayList<>());
    }

    private static void checkStatus(CustomStatus status) throws IOException {
        if (status == null || (isEmpty(status.getName()) && isEmpty(status.getEmoji()) && status.getStickerId() == 0)) {
            throw new ServiceErrorException("400");
        }
    }

    private static CustomStatus copyStatus(CustomStatus status) throws IOException {
        return JsonUtil.fromJson(JsonUtil.toJson(status), CustomStatus.class);
    }

    /** @throws InvalidateUserNameException the name is not of the user name pattern, or another account has it */
    public synchronized void checkUserNameLegal(Request request, String userName) throws IOException {
        Account caller = authenticate(request).account;
        if (userName == null || !userName.matches(USER_NAME_PATTERN)) {
            throw new InvalidateUserNameException("400");
        }
        for (Account account : accounts.values()) {
            if (account != caller && userName.equalsIgnoreCase(account.userName)) {
                throw new InvalidateUserNameException("409");
            }
        }
    }

    /**
     * Sets the account's user name, which can be chosen once.
     *
     * @throws UserNameAlreadySetException the account chose one already (the answer carries the account, with it)
     */
    public synchronized void setUserName(Request request, String userName) throws IOException {
        Account account = authenticate(request).account;
        if (account.settingUsername > 0) {
            throw new UserNameAlreadySetException("409", JsonUtil.toJson(userOf(account)));
        }
        checkUserNameLegal(request, userName);
        account.userName        = userName;
        account.settingUsername = 1;
        log(request, "user name " + userName);
    }

    /** The account's QR code; a new one once the last has expired. */
    public synchronized MyCodeData getMyCode(Request request) throws IOException {
        Account    account = authenticate(request).account;
        MyCodeData code    = qrCodes.get(account.number);
        long       now     = System.currentTimeMillis();
        if (code == null || (!code.isForeverTime() && code.getExpire() <= now)) {
            long days = Long.parseLong(qrCodeExpireTimes.getOrDefault(account.number, "7"));
            code = new MyCodeData(newId().substring(0, 16), days == 0 ? 0 : now + days * DAY, days == 0);
            qrCodes.put(account.number, code);
        }
        return code;
    }

    /** How long the account's QR codes stay valid, in days ("0" for good); the current code is replaced. */
    public synchronized void setQrcodeExpireTime(Request request, String expireTime) throws IOException {
        Account account = authenticate(request).account;
        try {
            if (Long.parseLong(expireTime) < 0) throw new NumberFormatException();
        } catch (NumberFormatException | NullPointerException e) {
            throw new ServiceErrorException("400");
        }
        qrCodeExpireTimes.put(account.number, expireTime);
        qrCodes.remove(account.number);
    }

    /**
     * Whether the signed-in account has the phone number, email address or login password given
     * already (the one that is not null).
     */
    public synchronized void checkAccountSame(Request request, String mobile, String email, String encodedPassword)
            throws IOException
    {
        Account account = authenticate(request).account;
        if (mobile != null && phone(mobile, null).equals(account.mobile)) {
            throw new MobileSameException("409");
        }
        if (email != null && email(email).equals(account.email)) {
            throw new EmailSameException("409");
        }
        if (encodedPassword != null && encodedPassword.equals(account.loginPassword)) {
            throw new PasswordSameException("409");
        }
    }

    /**
     * Before changing the account's email address (type 2): the current one has to be the
     * account's, the new one free.
     */
    public synchronized void checkMobileOrEmailAvailable(Request request, String current, String replacement, int type)
            throws IOException
    {
        Account account = authenticate(request).account;
        if (type != 2) {
            throw new ServiceErrorException("400");
        }
        if (account.email == null || !account.email.equals(email(current))) {
            throw new MobileEmailUnMatchException("409");
        }
        String address = email(replacement);
        if (!isEmail(address)) {
            throw new ServiceErrorException("400");
        }
        if (account.email.equals(address)) {
            throw new EmailSameException("409");
        }
        if (numbersByEmail.containsKey(address)) {
            throw new EmailExistException("409");
        }
    }

    /**
     * Binds the email address to the account, or changes the account's address to it: with the
     * code sent to the new address (binding) or to the current one (changing).
     */
    public synchronized User changeEmail(Request request, String email, String code) throws IOException {
        Account account = authenticate(request).account;
        String  address = email(email);
        if (!isEmail(address)) {
            throw new ServiceErrorException("400");
        }
        if (numbersByEmail.containsKey(address) && !account.number.equals(numbersByEmail.get(address))) {
            throw new EmailExistException("409");
        }
        checkCode(account.email != null ? account.email : address, code, true, PURPOSE_BIND_EMAIL);
        if (account.email != null) numbersByEmail.remove(account.email);
        account.email = address;
        numbersByEmail.put(address, account.number);
        log(request, "email " + address);
        return userOf(account);
    }

    /** Checks the code mailed to the account's address to authenticate the user, keeping it for the next step. */
    public synchronized void verifyCodeBySecureEmail(Request request, String code) throws IOException {
        Account account = authenticate(request).account;
        if (account.email == null) {
            throw new NotFoundException("404");
        }
        checkCode(account.email, code, false, PURPOSE_NEW_DEVICE);
    }

    /** Binds the phone number to the account, or changes the account's number to it, with the code texted there. */
    public synchronized void changePhoneNumber(Request request, String number, String countryCode, String code)
            throws IOException
    {
        Account account = authenticate(request).account;
        String  mobile  = phone(number, countryCode);
        if (!isPhone(mobile)) {
            throw new ServiceErrorException("400");
        }
        checkCode(mobile, code, false, PURPOSE_BIND_PHONE);
        if (numbersByMobile.containsKey(mobile)) {
            throw new PhoneIsRegistedException("409");
        }
        checkCode(mobile, code, true, PURPOSE_BIND_PHONE);
        if (account.mobile != null) numbersByMobile.remove(account.mobile);
        account.mobile      = mobile;
        account.countryCode = countryCodeOf(mobile);
        numbersByMobile.put(mobile, account.number);
        log(request, "phone number " + mobile);
    }

    /** The account's email address and phone number as the server has them (a test reads them). */
    public synchronized String[] addressesOf(String number) {
        Account account = accounts.get(number);
        return account == null ? null : new String[] { account.email, account.mobile };
    }

    /** Whether the login password is the account's (a test checks a change). */
    public synchronized boolean hasLoginPassword(String number, String encodedPassword) {
        Account account = accounts.get(number);
        return account != null && encodedPassword.equals(account.loginPassword);
    }

    /** number → the ways others may add the account (FriendAddSetting bits); all open until changed. */
    private final Map<String, Integer> friendAddSettings = new HashMap<>();

    public synchronized FriendAddSetting getMyFriendSetting(Request request) throws IOException {
        Account account = authenticate(request).account;
        return new FriendAddSetting(friendAddSettings.getOrDefault(account.number, 127));
    }

    public synchronized void setMyFriendSetting(Request request, int setting) throws IOException {
        Account account = authenticate(request).account;
        if (setting < 0 || setting > 127) {
            throw new ServiceErrorException("400");
        }
        friendAddSettings.put(account.number, setting);
    }

    /** The unused invite codes the account issued (a test reads what the server holds). */
    public synchronized List<InviteCodeResponse> inviteCodesOf(String number) {
        List<InviteCodeResponse> list = new ArrayList<>();
        for (Map.Entry<String, String> code : inviteCodes.entrySet()) {
            if (code.getValue().equals(number)) list.add(new InviteCodeResponse(code.getKey()));
        }
        return list;
    }

    /** Whether the account has an avatar (a test checks an upload). */
    public synchronized boolean hasAvatar(String number) {
        Account account = accounts.get(number);
        return account != null && account.avatar != null;
    }

    /**
     * Where the user was sent the code that proves it is them (by phone or by email, whichever
     * was sent one last); the phone number, else the email address, when neither was.
     */
    private String authAddress(Account account) {
        String address = account.mobile != null ? account.mobile : account.email;
        long   last    = -1;
        for (String candidate : new String[] { account.mobile, account.email }) {
            if (candidate == null) continue;
            for (int purpose : new int[] { PURPOSE_PHONE_AUTH, PURPOSE_NEW_DEVICE }) {
                Code code = codes.get(purpose + ":" + candidate);
                if (code != null && code.sentAt > last) {
                    last    = code.sentAt;
                    address = candidate;
                }
            }
        }
        return address;
    }

    private List<String> addMembers(ServerGroup group, String inviter, List<String> numbers) {
        List<String> refused = new ArrayList<>();
        for (String number : numbers) {
            Account account = accounts.get(number);
            if (account == null || (inviter != null && account.blocked.contains(inviter))) {
                refused.add(number);
            } else if (!group.members.containsKey(number)) {
                group.members.put(number, null);
                inviters.put(group.id + ":" + number, inviter != null ? inviter : number);
            }
        }
        return refused;
    }

    private ServerGroup memberGroup(Device device, String groupId) throws IOException {
        ServerGroup group = groupId == null ? null : groups.get(bareGroupId(groupId));
        if (group == null) throw new NotFoundException("404");
        if (!group.members.containsKey(device.account.number)) throw new PermissionDeniedException("403");
        return group;
    }

    /** The group, if the caller runs it (the owner, or a manager where managers may). */
    private ServerGroup adminGroup(Device device, String groupId, boolean authorization) throws IOException {
        ServerGroup group  = memberGroup(device, groupId);
        String      number = device.account.number;
        if (!group.owner.equals(number) && !group.managers.contains(number)) {
            if (authorization) throw new AuthorizationFailedException("403");
            throw new PermissionDeniedException("403");
        }
        return group;
    }

    private ServerGroup ownerGroup(Device device, String groupId) throws IOException {
        ServerGroup group = memberGroup(device, groupId);
        if (!group.owner.equals(device.account.number)) throw new PermissionDeniedException("403");
        return group;
    }

    private static int limitOf(ServerGroup group) {
        return group.privacyMode == 0 ? PUBLIC_GROUP_LIMIT : PRIVATE_GROUP_LIMIT;
    }

    /** 3 owner, 1 manager, 0 member. */
    private static int roleOf(ServerGroup group, String number) {
        return group.owner.equals(number) ? 1 : group.managers.contains(number) ? 3 : 0;
    }

    private static String bareGroupId(String groupId) {
        return groupId.startsWith(GROUP_PREFIX) ? groupId.substring(GROUP_PREFIX.length()) : groupId;
    }

    private Group describe(ServerGroup group) {
        Group described = new Group();
        described.groupId      = GROUP_PREFIX + group.id;
        described.name         = group.name;
        described.owner        = group.owner;
        described.managers     = new ArrayList<>(group.managers);
        described.members      = new ArrayList<>(group.members.keySet());
        described.privacyMode  = group.privacyMode;
        described.banned       = group.banned;
        described.canAddFriend = group.canAddFriend;
        described.mosaic       = group.mosaic;
        described.avatarId     = group.avatarId;
        described.hash         = group.hash;
        described.expireTimer  = group.expireSeconds;
        Long seconds = groupQrCodeExpiry.get(described.groupId);
        described.expriedQrCode = seconds == null ? 0 : seconds;
        return described;
    }

    /**
     * Tells the numbers' devices, but the one that made it, of a change to the group (system push 10
     * members added, 11 one removed, 12 one left, 13 its name, avatar or managers changed), with the
     * group's name, avatar and members as they are now.
     */
    private void pushGroupChange(ServerGroup group, Device by, int type, Set<String> numbers) {
        Map<String, Object> change = new HashMap<>();
        change.put("groupId", GROUP_PREFIX + group.id);
        change.put("name", group.name);
        change.put("avatar", group.avatarId);
        change.put("members", new ArrayList<>(group.members.keySet()));
        for (String number : numbers) {
            if (accounts.containsKey(number)) systemPush(accounts.get(number), by, by.account.number, type, change);
        }
    }

    /** "groupId:number" → the member who added that member (the owner and those who joined by link: themselves). */
    private final Map<String, String> inviters = new HashMap<>();

    // The test side: other members, played through the model

    /** The group as the server has it (null when there is none), seen by any of its members. */
    public synchronized Group group(String groupId) {
        ServerGroup group = groups.get(bareGroupId(groupId));
        return group == null ? null : describe(group);
    }

    /** The nickname the member gave themself in the group (null for none). */
    public synchronized String groupNickname(String groupId, String number) {
        ServerGroup group = groups.get(bareGroupId(groupId));
        return group == null ? null : group.members.get(number);
    }

    /** The account owner creates a group (private mode) with these members; returns its group address. */
    public synchronized String createGroupAs(String owner, String name, String... members) {
        ServerGroup group = new ServerGroup(newId().substring(0, 20), owner, newId().substring(0, 12));
        group.name = name;
        group.privacyMode = 1;
        group.members.put(owner, null);
        inviters.put(group.id + ":" + owner, owner);
        addMembers(group, owner, java.util.Arrays.asList(members));
        groups.put(group.id, group);
        return GROUP_PREFIX + group.id;
    }

    /** The account owner blocks number, as its client would (it is then refused as a member of number's groups). */
    public synchronized void blockAs(String owner, String number) {
        accounts.get(owner).blocked.add(number);
    }

    /** A member renames the group, as that member's client would. */
    public synchronized void renameGroupAs(String number, String groupId, String name) {
        groups.get(bareGroupId(groupId)).name = name;
    }

    private static final class ServerGroup {
        final String id;
        String owner;
        /** The hash of the group's invite link (…/g/join/&lt;hash&gt;). */
        final String hash;
        String name;
        String avatarId;
        String baseName;
        int privacyMode;
        String publicKey;
        boolean banned;
        boolean canAddFriend = true;
        boolean mosaic;
        /** How long (seconds) messages in the group last; 0 for ever. */
        int expireSeconds;
        final Set<String> managers = new LinkedHashSet<>();
        /** Member number → the nickname the member gave themself there (null for none), in joining order. */
        final Map<String, String> members = new LinkedHashMap<>();

        ServerGroup(String id, String owner, String hash) {
            this.id    = id;
            this.owner = owner;
            this.hash  = hash;
        }
    }

    // ---- Friends: remarks, requests, blocks, reports, shared groups

    /** The messages a friend request came with: "from>to" → messages, oldest first. */
    private final Map<String, List<String>> friendRequestMessages = new HashMap<>();
    /** The reasons a report can give: id → title (JSON of the title in each language). */
    private final Map<Integer, String> reportReasons = new LinkedHashMap<>();
    /** The reports made, oldest first. */
    private final List<Report> reports = new ArrayList<>();
    /** Disappearing-message timers (seconds): "owner>target" → seconds. */
    private final Map<String, Integer> expireTimes = new HashMap<>();

    /** How many reports one account may make in a day. */
    private static final int REPORTS_PER_DAY = 5;

    {
        reportReasons.put(1, "{\"en\":\"Spam\",\"zh_CN\":\"垃圾信息\",\"zh_TW\":\"垃圾訊息\",\"defaultLanguage\":\"en\"}");
        reportReasons.put(2, "{\"en\":\"Fraud\",\"zh_CN\":\"欺诈\",\"zh_TW\":\"詐騙\",\"defaultLanguage\":\"en\"}");
        reportReasons.put(3, "{\"en\":\"Harassment\",\"zh_CN\":\"骚扰\",\"zh_TW\":\"騷擾\",\"defaultLanguage\":\"en\"}");
        reportReasons.put(4, "{\"en\":\"Other\",\"zh_CN\":\"其他\",\"zh_TW\":\"其他\",\"defaultLanguage\":\"en\"}");
    }

    /** Gives the friend number a remark (an empty one removes it); the number has to be a friend. */
    public synchronized void setRemark(Request request, String number, String remark) throws IOException {
        Account account = authenticate(request).account;
        if (!account.friends.containsKey(number)) {
            throw new NotFoundException("Not a friend: " + number);
        }
        account.friends.put(number, isEmpty(remark) ? null : remark);
        log(request, "remark for " + number + ": " + remark);
    }

    /** Blocks the account number: its messages no longer reach the caller. */
    public synchronized void addBlocked(Request request, String number) throws IOException {
        Account account = authenticate(request).account;
        if (!accounts.containsKey(number)) {
            throw new NotFoundException("No account " + number);
        }
        account.blocked.add(number);
        log(request, "blocked " + number);
    }

    /** Unblocks the account number. */
    public synchronized void removeBlocked(Request request, String number) throws IOException {
        authenticate(request).account.blocked.remove(number);
        log(request, "unblocked " + number);
    }

    /** Ends the friendship with number on both sides; NotFoundException when they are not friends. */
    public synchronized void deleteFriend(Request request, String number) throws IOException {
        Account account = authenticate(request).account;
        Account other   = accounts.get(number);
        if (other == null || !account.friends.containsKey(number)) {
            throw new NotFoundException("Not a friend: " + number);
        }
        account.friends.remove(number);
        other.friends.remove(account.number);
        log(request, "friendship with " + number + " ended");
    }

    /**
     * Accepts the friend request from number (status 1 or 2); NotFoundException when there is none.
     * Both sides' devices hear of the new friend (push 20).
     */
    public synchronized void answerFriendRequest(Request request, String number, int status) throws IOException {
        Account account = authenticate(request).account;
        if (!account.friendRequests.contains(number) || !accounts.containsKey(number)) {
            throw new NotFoundException("No request from " + number);
        }
        if (status != 1 && status != 2) {
            throw new ServiceErrorException("400");
        }
        addFriends(account.number, number);
        friendRequestMessages.remove(number + ">" + account.number);
        for (String[] sides : new String[][] {{number, account.number}, {account.number, number}}) {
            Map<String, Object> change = new HashMap<>();
            change.put("number", sides[1]);
            change.put("msgType", 2);
            systemPush(accounts.get(sides[0]), null, account.number, 20, change);
        }
        log(request, "request from " + number + " accepted");
    }

    /**
     * The account whose number, user name, email or mobile is query, where it lets others find it
     * that way (its friend setting: Ant ID, user name, address book).
     */
    public synchronized User findUser(Request request, String query) throws IOException {
        authenticate(request);
        for (Account account : accounts.values()) {
            FriendAddSetting ways = new FriendAddSetting(friendSettingOf(account.number));
            if (!isEmpty(query) && ((query.equals(account.number) && ways.checkAntId())
                                    || (query.equals(account.userName) && ways.checkUsername())
                                    || ((query.equals(account.email) || query.equals(account.mobile)) && ways.checkAddressBook()))) {
                return profileOf(account);
            }
        }
        throw new NotFoundException("No user " + query);
    }

    /** Asks the account number to become the caller's friend, with a message. */
    public synchronized void sendFriendRequest(Request request, String number, String message) throws IOException {
        Account account = authenticate(request).account;
        Account other   = accounts.get(number);
        if (other == null) {
            throw new NotFoundException("No account " + number);
        }
        if (number.equals(account.number) || other.blocked.contains(account.number)
            || new FriendAddSetting(friendSettingOf(number)).checkAllClose()) {
            throw new ServiceErrorException("403");
        }
        requestFriend(account.number, number);
        List<String> messages = friendRequestMessages.get(account.number + ">" + number);
        if (messages == null) {
            messages = new ArrayList<>();
            friendRequestMessages.put(account.number + ">" + number, messages);
        }
        if (!isEmpty(message)) messages.add(message);
        log(request, "friend request to " + number);
    }

    /** The groups both the caller and each of numbers are in. */
    public synchronized List<String> getCommonGroups(Request request, List<String> numbers) throws IOException {
        Account      account = authenticate(request).account;
        List<String> groups  = new ArrayList<>();
        for (ServerGroup group : this.groups.values()) {
            if (group.members.containsKey(account.number) && numbers != null && group.members.keySet().containsAll(numbers)) {
                groups.add(GROUP_PREFIX + group.id);
            }
        }
        return groups;
    }

    /**
     * Sets the disappearing-message timer (seconds) of the caller's conversation with target; a
     * group's members, or the other person of a direct chat, and the caller's devices are told of
     * it (system push 40).
     */
    public synchronized void setExpireTime(Request request, String target, String seconds) throws IOException {
        Account account = authenticate(request).account;
        int     value;
        try {
            value = Integer.parseInt(seconds);
        } catch (NumberFormatException e) {
            throw new ServiceErrorException("400");
        }
        if (isEmpty(target) || value < 0) {
            throw new ServiceErrorException("400");
        }
        if (target.startsWith(GROUP_PREFIX) && groups.containsKey(bareGroupId(target))) {
            adminGroup(authenticate(request), target, false).expireSeconds = value;
        }
        pushExpireTime(account.number, target, value);
        expireTimes.put(account.number + ">" + target, value);
        log(request, "expire time with " + target + ": " + value + " s");
    }

    /** Tells a group's members, or both sides of a direct chat, of the chat's disappearing-message timer (system push 40). */
    private void pushExpireTime(String from, String target, int seconds) {
        List<String> told = new ArrayList<>();
        if (target.startsWith(GROUP_PREFIX) && groups.containsKey(bareGroupId(target))) {
            told.addAll(groups.get(bareGroupId(target)).members.keySet());
        } else if (accounts.containsKey(target)) {
            told.add(target);
            told.add(from);
        }
        Map<String, Object> change = new HashMap<>();
        change.put("target", target);
        change.put("burnTime", seconds);
        for (String number : told) {
            if (accounts.containsKey(number)) systemPush(accounts.get(number), null, from, 40, change);
        }
    }

    /** The reasons a report can give: id → title (JSON of the title in each language). */
    public synchronized Map<Integer, String> getReportReasons(Request request) throws IOException {
        authenticate(request);
        return new LinkedHashMap<>(reportReasons);
    }

    /** Records a report on a user or a group, with its reason, description and uploaded evidence. */
    public synchronized void report(Request request, String target, int targetType, int reasonId, String description,
                                    List<String> mediaIds) throws IOException
    {
        Account account = authenticate(request).account;
        if (isEmpty(target) || !reportReasons.containsKey(reasonId)) {
            throw new ServiceErrorException("400");
        }
        for (String id : mediaIds) {
            if (!attachments.containsKey(id)) throw new ServiceErrorException("400");
        }
        int today = 0;
        for (Report report : reports) {
            if (report.reporter.equals(account.number) && now() - report.time < 24L * 60 * 60 * 1000) today++;
        }
        if (today >= REPORTS_PER_DAY) {
            throw new org.whispersystems.signalservice.api.push.exceptions.ReportLimitException("413");
        }
        reports.add(new Report(account.number, target, targetType, reasonId, description, mediaIds, now()));
        log(request, "report on " + target + " reason " + reasonId + " with " + mediaIds.size() + " media");
    }

    /** The test side: the messages the request from from to to came with. */
    public synchronized List<String> friendRequestMessages(String from, String to) {
        List<String> messages = friendRequestMessages.get(from + ">" + to);
        return messages == null ? new ArrayList<>() : new ArrayList<>(messages);
    }

    /** The test side: the account from asks to to be friends, with a message. */
    public synchronized void requestFriend(String from, String to, String message) {
        requestFriend(from, to);
        List<String> messages = friendRequestMessages.get(from + ">" + to);
        if (messages == null) {
            messages = new ArrayList<>();
            friendRequestMessages.put(from + ">" + to, messages);
        }
        messages.add(message);
    }

    /** The test side: whether a and b are friends, as a sees it. */
    public synchronized boolean areFriends(String a, String b) {
        return accounts.get(a).friends.containsKey(b);
    }

    /** The test side: the remark owner gave its friend, or null. */
    public synchronized String remarkOf(String owner, String friend) {
        return accounts.get(owner).friends.get(friend);
    }

    /** The test side: whether owner blocked number. */
    public synchronized boolean hasBlocked(String owner, String number) {
        return accounts.get(owner).blocked.contains(number);
    }

    /** The test side: whether number waits for owner's answer to a friend request. */
    public synchronized boolean hasFriendRequest(String owner, String number) {
        return accounts.get(owner).friendRequests.contains(number);
    }

    /** The test side: the disappearing-message timer owner set for target, or null. */
    public synchronized Integer expireTimeOf(String owner, String target) {
        return expireTimes.get(owner + ">" + target);
    }

    /** The account from sets the disappearing-message timer of its chat with to; both hear of it (push 40). */
    public synchronized void setExpireTimeAs(String from, String to, int seconds) {
        expireTimes.put(from + ">" + to, seconds);
        pushExpireTime(from, to, seconds);
    }

    /** The test side: puts the accounts into the group groupId. */
    public synchronized void putInGroup(String groupId, String... numbers) {
        ServerGroup group = groups.get(bareGroupId(groupId));
        if (group == null) {
            group = new ServerGroup(bareGroupId(groupId), numbers[0], newId().substring(0, 12));
            group.name = groupId;
            groups.put(group.id, group);
        }
        for (String number : numbers) {
            if (!group.members.containsKey(number)) group.members.put(number, null);
        }
    }

    /** The test side: the reports made, oldest first. */
    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    /** The bytes of an uploaded attachment, for the test side. */
    public synchronized byte[] attachmentData(String id) {
        StoredAttachment attachment = attachments.get(id);
        return attachment == null ? null : attachment.data.clone();
    }

    /** A report as the server keeps it. */
    public static final class Report {
        public final String       reporter;
        public final String       target;
        public final int          targetType;
        public final int          reasonId;
        public final String       description;
        public final List<String> mediaIds;
        final long                time;

        Report(String reporter, String target, int targetType, int reasonId, String description, List<String> mediaIds, long time) {
            this.reporter    = reporter;
            this.target      = target;
            this.targetType  = targetType;
            this.reasonId    = reasonId;
            this.description = description;
            this.mediaIds    = new ArrayList<>(mediaIds);
            this.time        = time;
        }
    }

    /** Passes an operation done on one device (e.g. a cleared red point) to the account's other devices. */
    public synchronized void syncOperation(Request request, Map<String, Object> operation) throws IOException {
        Map<String, Object> state = new HashMap<>(operation);
        state.put("type", "OPERATION");
        syncToOtherDevices(request, state);
    }

    /** The test side: owner's settings for its conversation with target, or null. */
    public synchronized DialogSetting dialogSettingOf(String owner, String target) {
        return accounts.get(owner).dialogSettings.get(target);
    }

    /** The test side: makes owner the owner of the group, with the other members. */
    public synchronized void makeGroup(String groupId, String owner, String... members) {
        putInGroup(groupId, owner);
        putInGroup(groupId, members);
        groups.get(bareGroupId(groupId)).owner = owner;
    }

    /** The test side: the group's members. */
    public synchronized Set<String> groupMembers(String groupId) {
        return new LinkedHashSet<>(groups.get(bareGroupId(groupId)).members.keySet());
    }

    /** The test side: owner blocks number. */
    public synchronized void block(String owner, String number) {
        accounts.get(owner).blocked.add(number);
    }

    /** Uploads an attachment as the account fromNumber's client would before sending; returns its id. */
    public synchronized String uploadAttachmentAs(String fromNumber, byte[] data, String contentType) {
        if (!accounts.containsKey(fromNumber)) {
            throw new IllegalArgumentException("No account " + fromNumber);
        }
        String id = newId();
        attachments.put(id, new StoredAttachment(data, contentType));
        Log.i(TAG, fromNumber + " (played): attachment " + id + " (" + data.length + " bytes, " + contentType + ")");
        return id;
    }

    // ---- Admin back office (operator accounts)

    /** An account may generate this many invite codes until an operator changes it. */
    private static final int DEFAULT_INVITE_CODE_LIMIT = 5;
    /** Numbers of the operator accounts, which may use the admin calls. */
    private final Set<String> admins = new HashSet<>();
    /** number → the device the account is bound to, where an operator changed it (null: unbound). */
    private final Map<String, String> deviceBinds = new HashMap<>();
    /** number → {invite codes it may generate, invite codes it used}. */
    private final Map<String, int[]> inviteCodeCounts = new HashMap<>();

    /** Makes the account an operator, as the server's owner would. */
    public synchronized void setAdmin(String number) {
        admins.add(number);
    }

    /**
     * Creates an account for a phone number ("+" country code and number) and sends it a code to
     * sign in with, which the operator is told.
     *
     * @throws ServiceErrorException   not a phone number
     * @throws PhoneIsRegistedException an account has the number already
     */
    public synchronized CreateUserResponse createUser(Request request, String mobile) throws IOException {
        checkAdmin(request);
        if (!isPhone(mobile)) {
            throw new ServiceErrorException("400");
        }
        if (byMobile(mobile) != null) {
            throw new PhoneIsRegistedException("409");
        }
        Account account = newAccount(null, mobile, null);
        String  code    = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        long    now     = System.currentTimeMillis();
        codes.put(PURPOSE_PHONE_AUTH + ":" + mobile, new Code(code, now));
        outbox.add(new SentCode(mobile, code, now));
        log(request, "created account " + account.number + " for " + mobile);
        return new CreateUserResponse(account.number, code);
    }

    /** The account (by number or phone number) as an operator sees it. */
    public synchronized GetUserManagerInfoResponse getUserManagerInfo(Request request, String identity) throws IOException {
        checkAdmin(request);
        Account account = adminTarget(identity);
        int[]   counts  = inviteCodeCounts(account);
        return new GetUserManagerInfoResponse(account.number, deviceBind(account), String.valueOf(counts[0]),
                                              String.valueOf(counts[1]));
    }

    /**
     * Sets how many invite codes the account may generate.
     *
     * @throws ServiceErrorException a negative count, or fewer than it has used
     */
    public synchronized void setInviteCodeCount(Request request, String identity, int count) throws IOException {
        checkAdmin(request);
        int[] counts = inviteCodeCounts(adminTarget(identity));
        if (count < 0 || count < counts[1]) {
            throw new ServiceErrorException("400");
        }
        counts[0] = count;
    }

    /**
     * Sets how many invite codes the account has used.
     *
     * @throws ServiceErrorException a negative count, or more than it may generate
     */
    public synchronized void setInviteCodeUsedCount(Request request, String identity, int count) throws IOException {
        checkAdmin(request);
        int[] counts = inviteCodeCounts(adminTarget(identity));
        if (count < 0 || count > counts[0]) {
            throw new ServiceErrorException("400");
        }
        counts[1] = count;
    }

    /**
     * op 1 removes the account's binding to the device named; anything else binds it there.
     *
     * @throws ServiceErrorException the account is not bound to that device
     */
    public synchronized void setDeviceBind(Request request, String identity, String device, int op) throws IOException {
        checkAdmin(request);
        Account account = adminTarget(identity);
        if (op == 1) {
            if (isEmpty(device) || !device.equals(deviceBind(account))) {
                throw new ServiceErrorException("400");
            }
            deviceBinds.put(account.number, null);
        } else {
            deviceBinds.put(account.number, device);
        }
        log(request, (op == 1 ? "unbound " : "bound ") + account.number + " " + device);
    }

    /** One page of the accounts bound to a device, in the order they were created. */
    public synchronized List<SystemBindDeivceUserResponse> getDeviceBindUserList(Request request, int pageIndex, int pageSize)
            throws IOException
    {
        checkAdmin(request);
        List<Account> bound = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (deviceBind(account) != null) bound.add(account);
        }
        Collections.sort(bound, (a, b) -> Integer.compare(number(a.number), number(b.number)));
        List<SystemBindDeivceUserResponse> page = new ArrayList<>();
        for (int i = pageIndex * pageSize; i >= 0 && i < bound.size() && page.size() < pageSize; i++) {
            page.add(new SystemBindDeivceUserResponse(bound.get(i).number, bound.get(i).mobile, deviceBind(bound.get(i))));
        }
        return page;
    }

    private void checkAdmin(Request request) throws IOException {
        if (!admins.contains(authenticate(request).account.number)) {
            throw new AuthorizationFailedException("403");
        }
    }

    /** The account with this number, or with this phone number or email address. */
    private Account adminTarget(String identity) throws NotFoundException {
        Account account = identity == null ? null : accounts.get(identity.trim());
        if (account == null) account = find(identity);
        if (account == null) throw new NotFoundException("404");
        return account;
    }

    /** The device the account is bound to: the first it was used on, unless an operator changed that. */
    private String deviceBind(Account account) {
        if (deviceBinds.containsKey(account.number)) return deviceBinds.get(account.number);
        return account.devices.isEmpty() ? null : account.devices.values().iterator().next().name;
    }

    private int[] inviteCodeCounts(Account account) {
        int[] counts = inviteCodeCounts.get(account.number);
        if (counts == null) {
            counts = new int[] { DEFAULT_INVITE_CODE_LIMIT, 0 };
            inviteCodeCounts.put(account.number, counts);
        }
        return counts;
    }

    // ---- Chat history moved to another device through the server

    /** How many bytes of a migration upload are taken in one step (progress is told after each). */
    private static final int MIGRATION_CHUNK = 64 * 1024;
    /** hash (the short token the QR code carries) → the upload slot it names. */
    private final Map<String, MigrationSlot> migrationsByHash = new HashMap<>();
    /** location (where the upload is written) → the upload slot. */
    private final Map<String, MigrationSlot> migrationsByLocation = new HashMap<>();

    /** Gives the account an upload slot for its packed history: where to write it, and its token. */
    public synchronized MigrateMessageResponse getMigrateMessagesUploadPath(Request request) throws IOException {
        Account account = authenticate(request).account;
        MigrationSlot slot = new MigrationSlot(account.number, "migrations/" + newId(), newId().substring(0, 12));
        migrationsByHash.put(slot.hash, slot);
        migrationsByLocation.put(slot.location, slot);
        log(request, "migration slot " + slot.hash);
        return new MigrateMessageResponse(slot.location, slot.hash);
    }

    /**
     * Takes the encrypted history into the account's slot, a chunk at a time, telling progress how
     * far it has come after each.
     *
     * @throws NotFoundException no such slot of this account
     */
    public void uploadMigration(Request request, String location, byte[] data, Progress progress) throws IOException {
        MigrationSlot slot;
        synchronized (this) {
            slot = migrationsByLocation.get(location);
            if (slot == null || !slot.number.equals(authenticate(request).account.number)) {
                throw new NotFoundException("404");
            }
        }
        java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < data.length || offset == 0; offset += MIGRATION_CHUNK) {
            int length = Math.min(MIGRATION_CHUNK, data.length - offset);
            received.write(data, offset, length);
            if (progress != null) progress.onProgress(data.length, offset + length);
            if (data.length == 0) break;
        }
        synchronized (this) {
            slot.data = received.toByteArray();
        }
        log(request, "migration uploaded " + slot.hash + " (" + data.length + " bytes)");
    }

    /**
     * Where the history uploaded under the token can be fetched, for another device of the same
     * account.
     *
     * @throws NotFoundException no upload under that token for this account (never made, or deleted)
     */
    public synchronized MigrateMessageResponse getMigrateMessagesDownloadPath(Request request, String hash) throws IOException {
        Account account = authenticate(request).account;
        MigrationSlot slot = hash == null ? null : migrationsByHash.get(hash);
        if (slot == null || slot.data == null || !slot.number.equals(account.number)) {
            throw new NotFoundException("404");
        }
        return new MigrateMessageResponse(slot.location, slot.hash);
    }

    /** The uploaded history at the location; it is deleted once fetched. */
    public synchronized byte[] downloadMigration(Request request, String location) throws IOException {
        Account account = authenticate(request).account;
        MigrationSlot slot = location == null ? null : migrationsByLocation.get(location);
        if (slot == null || slot.data == null || !slot.number.equals(account.number)) {
            throw new NotFoundException("404");
        }
        migrationsByLocation.remove(slot.location);
        migrationsByHash.remove(slot.hash);
        return slot.data;
    }

    /** Told how far an upload has come. */
    public interface Progress {
        void onProgress(long total, long processed);
    }

    private static final class MigrationSlot {
        final String number;
        final String location;
        final String hash;
        byte[]       data;

        MigrationSlot(String number, String location, String hash) {
            this.number   = number;
            this.location = location;
            this.hash     = hash;
        }
    }

    // ---- Sticker store: the official packs and the packs each account installed

    /** pack id → the official pack, in the order they were published. */
    private final Map<Long, StickerPack> stickerPacks = new LinkedHashMap<>();
    /** number → ids of the packs the account installed, oldest first. */
    private final Map<String, List<Long>> installedPacks = new HashMap<>();
    private long lastPackId = 1000;

    /**
     * Publishes an official sticker pack of that many stickers, as the operator does; returns its id.
     * Its art is a placeholder: the pack's thumbnail and each sticker's picture and thumbnail are
     * images of one colour (a sticker's own), downloaded by their keys as attachments are.
     */
    public synchronized long publishStickerPack(String name, int stickers) {
        StickerPack pack = new StickerPack(++lastPackId, name, stickers);
        stickerPacks.put(pack.id, pack);
        storeStickerImage(pack.showThumbnailKey, pack.id * 1000);
        for (int i = 1; i <= stickers; i++) {
            Map<String, Object> sticker = stickerOf(pack.id * 1000 + i);
            storeStickerImage((String) sticker.get("originKey"), pack.id * 1000 + i);
            storeStickerImage((String) sticker.get("thumbnailKey"), pack.id * 1000 + i);
        }
        return pack.id;
    }

    /** Keeps a small PNG of one colour, picked by the sticker id, as the attachment the key names. */
    private void storeStickerImage(String key, long stickerId) {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[] {stickerId * 47 % 360, 0.6f, 0.9f}));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        attachments.put(key, new StoredAttachment(png.toByteArray(), "image/png"));
    }

    /**
     * One page of the official packs, as JSON: {"last": true when no page follows,
     * "stickerPacks": [{"id", "showName", "showThumbnailKey", "type", "amount"}, …]}.
     */
    public synchronized String getOfficialStickerPacks(Request request, long pageIndex, int pageSize) throws IOException {
        authenticate(request);
        List<StickerPack> all = new ArrayList<>(stickerPacks.values());
        List<StickerPack> page = new ArrayList<>();
        for (long i = pageIndex * pageSize; i >= 0 && i < all.size() && page.size() < pageSize; i++) {
            page.add(all.get((int) i));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("last", (pageIndex + 1) * pageSize >= all.size());
        answer.put("stickerPacks", page);
        return JsonUtil.toJson(answer);
    }

    /** The packs the account installed, with their stickers, as JSON: {"userPacks": [...], "defaultPacks": []}. */
    public synchronized String getOwnerStickerPacks(Request request) throws IOException {
        Account account = authenticate(request).account;
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Long id : installedPacks.getOrDefault(account.number, Collections.emptyList())) {
            mine.add(packWithStickers(stickerPacks.get(id)));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("userPacks", mine);
        answer.put("defaultPacks", new ArrayList<>());
        return JsonUtil.toJson(answer);
    }

    /**
     * Installs the official pack for the account; returns the pack as JSON.
     *
     * @throws NotFoundException no such pack
     */
    public synchronized String addStickerPack(Request request, long packId) throws IOException {
        Account account = authenticate(request).account;
        StickerPack pack = stickerPacks.get(packId);
        if (pack == null) {
            throw new NotFoundException("404");
        }
        List<Long> mine = installedPacks.computeIfAbsent(account.number, n -> new ArrayList<>());
        if (!mine.contains(packId)) mine.add(packId);
        log(request, "sticker pack " + packId + " installed");
        return JsonUtil.toJson(pack);
    }

    /**
     * An official pack with its stickers, as JSON: the pack's fields and "stickerVos":
     * [{"id", "stickerPackId", "originKey", "thumbnailKey", "type", "width", "height"}, …].
     *
     * @throws NotFoundException no such pack
     */
    public synchronized String getStickerPack(Request request, long packId) throws IOException {
        authenticate(request);
        StickerPack pack = stickerPacks.get(packId);
        if (pack == null) {
            throw new NotFoundException("404");
        }
        return JsonUtil.toJson(packWithStickers(pack));
    }

    private static final class StickerPack {
        final long   id;
        final String showName;
        final String showThumbnailKey;
        final int    type = 0; // still images (their art is a PNG), not animations
        final long   amount;

        StickerPack(long id, String showName, long amount) {
            this.id               = id;
            this.showName         = showName;
            this.showThumbnailKey = "packs/" + id + "/thumbnail";
            this.amount           = amount;
        }
    }


    // ---- Pushes, presence, push tokens, remarks

    /** An envelope with these fields (as a device that kept one rebuilds it). */
    public static Envelope envelope(int type, String source, String sourceDevice, long timestamp, long msgTime,
                                    String msgUUID, String convId, String content)
    {
        return new Envelope(type, source, sourceDevice, timestamp, msgTime, msgUUID, convId, content);
    }

    /** Envelope type of a system push (SignalServiceProtos.Envelope.Type SYSTEM_PUSH). */
    private static final int TYPE_SYSTEM_PUSH = 11;

    /** "number.deviceId" → the push token the device's push service (Huawei) gave it. */
    private final Map<String, String> pushTokens = new HashMap<>();

    /**
     * Queues a system push (type, content JSON) from the account from to each device of the
     * account to, except the one that caused it (and, as for messages, from's own signed-out devices).
     */
    private void systemPush(Account to, Device except, String from, int type, Object content) {
        Map<String, Object> push = new HashMap<>();
        push.put("type", type);
        push.put("content", content instanceof String ? content : JsonUtil.toJson(content));
        String json = JsonUtil.toJson(push);
        long   now  = now();
        for (Device device : to.devices.values()) {
            if (device == except || (device.password == null && to.number.equals(from))) continue;
            queueFor(device.key()).add(new Envelope(TYPE_SYSTEM_PUSH, from, except == null ? "1" : except.id, now, now,
                                                    newId(), from, json));
        }
        notifyAll();
    }

    /** A friend's presence: online (1) or not (0), and when last seen. */
    public synchronized UserOnlineStatus getOnlineStatus(Request request, String number) throws IOException {
        return onlineStatus(authenticate(request).account, number);
    }

    /** The test side: the friend's presence as the account viewer is shown it. */
    public synchronized UserOnlineStatus onlineStatusSeenBy(String viewer, String number) {
        try {
            return onlineStatus(accounts.get(viewer), number);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private UserOnlineStatus onlineStatus(Account account, String number) throws IOException {
        Account other   = accounts.get(number);
        if (other == null || !account.friends.containsKey(number)) {
            throw new NotFoundException("Not a friend: " + number);
        }
        // Shown as the friend set it: never to one on the deny list, else to everyone unless hidden
        // from everyone, when only the allow list sees it.
        Privacy         shown  = privacyOf(other);
        Presence        seen   = shown.blackList.contains(account.number)
                                 || (shown.shieldEveryone && !shown.whiteList.contains(account.number)) ? null : presence.get(number);
        UserOnlineStatus status = new UserOnlineStatus();
        status.setNumber(number);
        status.setOnlineStatus(seen != null && seen.online && other.onlineStatusSetting == 1 ? 1 : 0);
        status.setLastSeen(seen == null ? 0 : seen.lastSeen);
        return status;
    }

    /** Keeps the calling device's push token, which the server wakes the device with. */
    public synchronized void uploadPushToken(Request request, String token) throws IOException {
        Device device = authenticate(request);
        if (isEmpty(token)) {
            throw new ServiceErrorException("400");
        }
        pushTokens.put(device.key(), token);
        log(request, "push token");
    }

    /** The account's shortcut statuses. */
    public synchronized List<CustomStatus> shortcutStatusList(Request request) throws IOException {
        List<CustomStatus> statuses = shortcutStatuses.get(authenticate(request).account.number);
        return statuses == null ? new ArrayList<>() : new ArrayList<>(statuses);
    }

    // ---- The test side: what other users do that reaches the account as pushes

    /** The push token one of the account's devices uploaded (the latest device's); null when none did. */
    public synchronized String pushTokenOf(String number) {
        String token = null;
        for (Device device : accounts.get(number).devices.values()) {
            if (pushTokens.containsKey(device.key())) token = pushTokens.get(device.key());
        }
        return token;
    }

    /** The account from accepts to's friend request: both are friends, and to hears of it (push 20). */
    public synchronized void acceptFriendAs(String from, String to) {
        addFriends(from, to);
        Map<String, Object> change = new HashMap<>();
        change.put("number", from);
        change.put("msgType", 2);
        systemPush(accounts.get(to), null, from, 20, change);
    }

    /** The account from asks to to become its friend; to hears of it (push 21). */
    public synchronized void sendFriendRequestAs(String from, String to) {
        requestFriend(from, to);
        Map<String, Object> request = new HashMap<>();
        request.put("number", from);
        systemPush(accounts.get(to), null, from, 21, request);
    }

    /** The account from blocks (or unblocks) to from one of its devices; to and from's devices hear of it (push 5). */
    public synchronized void blockAs(String from, String to, boolean block) {
        if (block) accounts.get(from).blocked.add(to); else accounts.get(from).blocked.remove(to);
        Map<String, Object> change = new HashMap<>();
        change.put("number", to);
        change.put("msgType", block ? 1 : 0);
        systemPush(accounts.get(to), null, from, 5, change);
        systemPush(accounts.get(from), null, from, 5, change);
    }

    /** The account renames its profile; its friends hear of it (push 1). */
    public synchronized void renameAs(String number, String name) {
        Account account = accounts.get(number);
        account.name = name;
        Map<String, Object> user = new HashMap<>();
        user.put("number", number);
        for (String friend : account.friends.keySet()) {
            if (accounts.containsKey(friend)) systemPush(accounts.get(friend), null, number, 1, user);
        }
    }

    /** The account from revokes its messages (by uuid) sent to to; to hears of it (push 30). */
    public synchronized void revokeAs(String from, String to, List<String> msgIds) {
        Map<String, Object> revoke = new HashMap<>();
        revoke.put("target", to);
        revoke.put("msgIds", msgIds);
        systemPush(accounts.get(to), null, from, 30, revoke);
    }

    /** The group's name or members changed (push 13, or 10 with the members); the members hear of it. */
    public synchronized void changeGroupAs(String from, String groupId, String name, List<String> members) {
        Map<String, Object> change = new HashMap<>();
        change.put("groupId", groupId);
        change.put("name", name);
        change.put("members", members);
        for (String member : members) {
            if (accounts.containsKey(member) && !member.equals(from)) systemPush(accounts.get(member), null, from, 10, change);
        }
    }

    /** The member leaves the group, as that member's client does; the members hear of it (push 12). */
    public synchronized void leaveGroupAs(String number, String groupId) {
        ServerGroup group = groups.get(bareGroupId(groupId));
        Set<String> told = new LinkedHashSet<>(group.members.keySet());
        group.members.remove(number);
        group.managers.remove(number);
        pushGroupChange(group, accounts.get(number).devices.get("1"), 12, told);
    }

    /** A service message (the operator's, from the system account "1") to the account: its AntService fields as JSON. */
    public synchronized void sendServiceMessage(String to, Map<String, Object> antService) {
        long now = now();
        for (Device device : accounts.get(to).devices.values()) {
            queueFor(device.key()).add(new Envelope(TYPE_SERVICE, SYSTEM_ACCOUNT, now, newId(), JsonUtil.toJson(antService)));
        }
        notifyAll();
    }

    /**
     * An update message (its UpdateMessage fields as JSON) from the account from to the account
     * to, as the server passes on what from's client did (typing, a screenshot, a read mention).
     */
    public synchronized void sendUpdateAs(String from, String to, Map<String, Object> updateMessage) {
        Map<String, Object> content = new HashMap<>();
        content.put("updatemessage", updateMessage);
        long now = now();
        for (Device device : accounts.get(to).devices.values()) {
            queueFor(device.key()).add(new Envelope(TYPE_UPDATE, from, "1", now, now, newId(), from, JsonUtil.toJson(content)));
        }
        notifyAll();
    }

    /** The devices' open connections (closed ones are dropped when next looked at). */
    private final List<Connection> openConnections = new ArrayList<>();

    /**
     * Closes the account's open connections because its devices were signed out: each device
     * hears why first (banned, or its credentials no longer valid), then that it is disconnected.
     */
    private void dropConnections(Account account, boolean banned) {
        List<Connection> dropped = new ArrayList<>();
        for (int i = openConnections.size() - 1; i >= 0; i--) {
            Connection connection = openConnections.get(i);
            if (!connection.open) {
                openConnections.remove(i);
            } else if (connection.number.equals(account.number)) {
                openConnections.remove(i);
                dropped.add(connection);
            }
        }
        for (Connection connection : dropped) {
            if (banned) {
                connection.listener.onUserBanned();
            } else {
                connection.listener.onAuthenticationFailure();
            }
            disconnect(connection);
        }
    }

    /** The account's owner signs all its devices out from elsewhere; connected devices hear their login is gone. */
    public synchronized void signOutDevices(String number) {
        Account account = accounts.get(number);
        for (Device device : account.devices.values()) {
            device.password = null;
        }
        signOutSessions(account, null);
        dropConnections(account, false);
    }

    /** Whether the account shows online: one of its devices is connected and last reported itself online. */
    public synchronized boolean isOnline(String number) {
        Presence seen = presence.get(number);
        return seen != null && seen.online;
    }

    /** Server addresses (URL prefixes) that can't be reached from the device, as when a domain is blocked. */
    private final Set<String> unreachable = new HashSet<>();

    /** Whether a request to the URL reaches the server. */
    public synchronized boolean isReachable(String url) {
        for (String address : unreachable) {
            if (url.startsWith(address)) return false;
        }
        return true;
    }

    /** The address (a URL prefix) stops (or starts again) being reachable from devices. */
    public synchronized void setReachable(String address, boolean reachable) {
        if (reachable) unreachable.remove(address); else unreachable.add(address);
    }

    // ---- Settings, privacy and two-step verification

    /** number → the account's privacy settings. */
    private final Map<String, Privacy> privacy = new HashMap<>();

    private Privacy privacyOf(Account account) {
        Privacy settings = privacy.get(account.number);
        if (settings == null) {
            settings = new Privacy();
            privacy.put(account.number, settings);
        }
        return settings;
    }

    /** Whether the account's messages show the client they were sent from (1) or not (0). */
    public synchronized void setDeviceIconSwitch(Request request, int shown) throws IOException {
        privacyOf(authenticate(request).account).deviceIcon = shown == 1;
        log(request, "device icon " + (shown == 1 ? "shown" : "hidden"));
    }

    /** Who sees the account's last online time. */
    public synchronized SetingList getLastOnlineSetting(Request request) throws IOException {
        Privacy settings = privacyOf(authenticate(request).account);
        return new SetingList(settings.shieldEveryone, new ArrayList<>(settings.whiteList), new ArrayList<>(settings.blackList));
    }

    /** Hides the last online time from everyone (1) or not (0). */
    public synchronized void shieldEveryone(Request request, int status) throws IOException {
        privacyOf(authenticate(request).account).shieldEveryone = status == 1;
        log(request, "last online " + (status == 1 ? "hidden from everyone" : "shown"));
    }

    /** Replaces the numbers that always (white) or never see the last online time. */
    public synchronized void setLastOnlineList(Request request, boolean white, List<String> numbers) throws IOException {
        Privacy settings = privacyOf(authenticate(request).account);
        List<String> list = white ? settings.whiteList : settings.blackList;
        list.clear();
        list.addAll(numbers);
    }

    /** Who sees the account's personal status: 1 everyone, else contacts only. */
    public synchronized void setPersonalStatusSetting(Request request, int status) throws IOException {
        privacyOf(authenticate(request).account).personalStatus = status;
        log(request, "personal status shown to " + (status == 1 ? "everyone" : "contacts"));
    }

    /** The test side: the account's settings as its owner set them elsewhere, and as they are now. */
    public synchronized void setFriendSettingOf(String number, int setting) {
        friendAddSettings.put(number, setting);
    }

    public synchronized void setLastOnlineListOf(String number, boolean white, List<String> numbers) {
        Privacy settings = privacyOf(accounts.get(number));
        List<String> list = white ? settings.whiteList : settings.blackList;
        list.clear();
        list.addAll(numbers);
    }

    public synchronized SetingList lastOnlineSettingOf(String number) {
        Privacy settings = privacyOf(accounts.get(number));
        return new SetingList(settings.shieldEveryone, new ArrayList<>(settings.whiteList), new ArrayList<>(settings.blackList));
    }

    public synchronized int friendSettingOf(String number) {
        return friendAddSettings.getOrDefault(number, 127);
    }

    public synchronized int personalStatusOf(String number) {
        return privacyOf(accounts.get(number)).personalStatus;
    }

    public synchronized boolean isDeviceIconShown(String number) {
        return privacyOf(accounts.get(number)).deviceIcon;
    }

    public synchronized String twoStepPasswordOf(String number) {
        return accounts.get(number).twoStepPassword;
    }

    public synchronized String twoStepEmailOf(String number) {
        return accounts.get(number).twoStepEmail;
    }

    public synchronized String twoStepMobileOf(String number) {
        return accounts.get(number).twoStepMobile;
    }

    /**
     * Checks the account's two-step password, counting failures as a login does.
     *
     * @throws TwoStepVerifyPasswordWrongException   wrong (or none set)
     * @throws TwoStepVerifyPasswordLockedException too many wrong tries lately
     */
    private void checkTwoStep(Account account, String encodedPassword) throws IOException {
        long now = System.currentTimeMillis();
        if (now < account.twoStepLockedUntil) {
            throw new TwoStepVerifyPasswordLockedException("423");
        }
        if (account.twoStepPassword == null || !account.twoStepPassword.equals(encodedPassword)) {
            if (++account.twoStepFailures >= MAX_TWO_STEP_FAILURES) {
                account.twoStepFailures    = 0;
                account.twoStepLockedUntil = now + TWO_STEP_LOCK;
                throw new TwoStepVerifyPasswordLockedException("423");
            }
            throw new TwoStepVerifyPasswordWrongException("401");
        }
        account.twoStepFailures = 0;
    }

    public synchronized void verifyTwoStepPassword(Request request, String encodedPassword) throws IOException {
        checkTwoStep(authenticate(request).account, encodedPassword);
    }

    /** @throws PasswordSameException the new two-step password is the one the account with that number has */
    public synchronized void checkTwoStepPasswordNew(Request request, String encodedPassword, String number) throws IOException {
        Account account = accounts.get(number);
        if (account != null && encodedPassword != null && encodedPassword.equals(account.twoStepPassword)) {
            throw new PasswordSameException("409");
        }
    }

    /** Changes the two-step password; an empty new one turns two-step verification off. */
    public synchronized void changeTwoStepPassword(Request request, String oldPassword, String newPassword) throws IOException {
        Account account = authenticate(request).account;
        checkTwoStep(account, oldPassword);
        if (isEmpty(newPassword)) {
            account.twoStepPassword = null;
            account.twoStepEmail    = null;
            account.twoStepMobile   = null;
            log(request, "two-step verification turned off");
        } else {
            account.twoStepPassword = newPassword;
            log(request, "two-step password changed");
        }
    }

    /**
     * Sets the two-step password, with a recovery email or phone proved by the code sent there,
     * or with no recovery contact. A password already set has to be given again.
     */
    public synchronized void setTwoStepPassword(Request request, String mobile, String countryCode, String email,
                                                String code, String encodedPassword) throws IOException
    {
        Account account = authenticate(request).account;
        if (isEmpty(encodedPassword)) {
            throw new ServiceErrorException("400");
        }
        if (account.twoStepPassword != null) {
            checkTwoStep(account, encodedPassword);
        }
        if (!isEmpty(email)) {
            checkCode(email(email), code, true, PURPOSE_TWO_STEP_EMAIL);
            account.twoStepEmail = email(email);
        } else if (!isEmpty(mobile)) {
            String number = phone(mobile, null);
            checkCode(number, code, true, PURPOSE_PHONE_AUTH);
            account.twoStepMobile = number;
        }
        account.twoStepPassword = encodedPassword;
        log(request, "two-step password set" + (!isEmpty(email) ? " with recovery email" : !isEmpty(mobile) ? " with recovery phone" : ""));
    }

    /** Sets the recovery email, proved by the code sent there, after the two-step password. */
    public synchronized void setTwoStepEmail(Request request, String email, String code, String encodedPassword) throws IOException {
        Account account = authenticate(request).account;
        checkTwoStep(account, encodedPassword);
        if (email(email).equals(account.twoStepEmail)) {
            throw new EmailSameException("409");
        }
        checkCode(email(email), code, true, PURPOSE_TWO_STEP_EMAIL);
        account.twoStepEmail = email(email);
        log(request, "two-step recovery email set");
    }

    /** @throws EmailSameException the email (or MobileSameException the phone) is the recovery contact already */
    public synchronized void checkTwoStepContactSame(Request request, String mobile, String email) throws IOException {
        Account account = authenticate(request).account;
        if (!isEmpty(email) && email(email).equals(account.twoStepEmail)) {
            throw new EmailSameException("409");
        }
        if (!isEmpty(mobile) && phone(mobile, null).equals(account.twoStepMobile)) {
            throw new org.whispersystems.signalservice.api.push.exceptions.MobileSameException("409");
        }
    }

    /** Sets a new two-step password for the account with that number, with the code sent to its recovery contact. */
    public synchronized void resetTwoStepPassword(Request request, String mobile, String email, String code,
                                                  String encodedPassword, String number) throws IOException
    {
        Account account = accounts.get(number);
        if (account == null || account.twoStepPassword == null) {
            throw new AuthorizationFailedException("401");
        }
        if (!isEmpty(email)) {
            if (!email(email).equals(account.twoStepEmail)) throw new AuthorizationFailedException("401");
            checkCode(email(email), code, true, PURPOSE_TWO_STEP_EMAIL);
        } else {
            if (isEmpty(mobile) || !phone(mobile, null).equals(account.twoStepMobile)) throw new AuthorizationFailedException("401");
            checkCode(phone(mobile, null), code, true, PURPOSE_PHONE_AUTH);
        }
        account.twoStepPassword    = encodedPassword;
        account.twoStepFailures    = 0;
        account.twoStepLockedUntil = 0;
        log(request, "two-step password reset for " + number);
    }

    private static final class Privacy {
        boolean            deviceIcon;
        boolean            shieldEveryone;
        final List<String> whiteList        = new ArrayList<>();
        final List<String> blackList        = new ArrayList<>();
        int                personalStatus   = 1;
    }

    /** The languages the server's translation service translates into. */
    private final List<Language> translationLanguages = new ArrayList<>(java.util.Arrays.asList(
            new Language("en", "English", "英语", "英語"),
            new Language("zh", "Chinese (Simplified)", "简体中文", "簡體中文"),
            new Language("zh-TW", "Chinese (Traditional)", "繁体中文", "繁體中文"),
            new Language("ja", "Japanese", "日语", "日語"),
            new Language("ko", "Korean", "韩语", "韓語"),
            new Language("fr", "French", "法语", "法語"),
            new Language("de", "German", "德语", "德語"),
            new Language("es", "Spanish", "西班牙语", "西班牙語")));

    public synchronized List<Language> getTranslationLanguages(Request request) throws IOException {
        authenticate(request);
        return new ArrayList<>(translationLanguages);
    }

    // ---- The cloud disk's password

    private static final int  MAX_CLOUD_TRIES = 5;
    private static final long CLOUD_LOCK      = 60 * 60 * 1000L;

    /** number → the account's cloud disk. */
    private final Map<String, CloudDisk> cloudDisks = new HashMap<>();

    /** Sets the cloud disk's password token; null removes the cloud disk (its password forgotten). */
    public synchronized void setCloudDiskPassword(Request request, String token) throws IOException {
        Account account = authenticate(request).account;
        if (token == null) {
            cloudDisks.remove(account.number);
            log(request, "cloud disk removed");
            return;
        }
        CloudDisk disk = cloudDisks.get(account.number);
        if (disk == null) {
            disk = new CloudDisk();
            cloudDisks.put(account.number, disk);
        }
        disk.token     = token;
        disk.failures  = 0;
        disk.lockStart = 0;
        log(request, "cloud disk password set");
    }

    /**
     * Opens the cloud disk with its password token (its history is what the request is for; the
     * messages are kept on the devices here, so none come back).
     *
     * @throws NoCloudDiskException            the account has no cloud disk
     * @throws CloudDiskPasswordWrongException wrong token, or locked after too many wrong ones
     */
    public synchronized void getCloudDiskHistory(Request request, String token) throws IOException {
        Account   account = authenticate(request).account;
        CloudDisk disk    = cloudDisks.get(account.number);
        if (disk == null) {
            throw new org.whispersystems.signalservice.api.push.exceptions.NoCloudDiskException("404");
        }
        long now = System.currentTimeMillis();
        if (disk.lockStart != 0 && now < disk.lockStart + CLOUD_LOCK) {
            throw new org.whispersystems.signalservice.api.push.exceptions.CloudDiskPasswordWrongException("423",
                    new GetCloudDiskHistoryFailedResponse(0, CLOUD_LOCK, disk.lockStart));
        }
        if (!disk.token.equals(token)) {
            if (++disk.failures >= MAX_CLOUD_TRIES) {
                disk.failures  = 0;
                disk.lockStart = now;
                throw new org.whispersystems.signalservice.api.push.exceptions.CloudDiskPasswordWrongException("423",
                        new GetCloudDiskHistoryFailedResponse(0, CLOUD_LOCK, now));
            }
            throw new org.whispersystems.signalservice.api.push.exceptions.CloudDiskPasswordWrongException("401",
                    new GetCloudDiskHistoryFailedResponse(MAX_CLOUD_TRIES - disk.failures, 0, 0));
        }
        disk.failures  = 0;
        disk.lockStart = 0;
    }

    private static final class CloudDisk {
        String token;
        int    failures;
        long   lockStart;
    }

    // ---- The secondary password

    /** number → the account's secondary password (encoded) and the email address it is tied to. */
    private final Map<String, SecondaryPassword> secondaryPasswords = new HashMap<>();

    /**
     * Sets the signed-in account's secondary password and the email address it is tied to, with
     * the code mailed to that address for binding it (purpose 0); without a password only the
     * address of the one set before changes.
     *
     * @throws AuthorizationFailedException no such code, or a wrong one
     */
    public synchronized void setSecondaryPassword(Request request, String email, String code, String encodedPassword) throws IOException {
        Account           account = authenticate(request).account;
        String            address = email(email);
        SecondaryPassword current = secondaryPasswords.get(account.number);
        if (!isEmail(address) || (isEmpty(encodedPassword) && current == null)) {
            throw new ServiceErrorException("400");
        }
        checkCode(address, code, true, PURPOSE_BIND_EMAIL);
        SecondaryPassword set = new SecondaryPassword();
        set.password = isEmpty(encodedPassword) ? current.password : encodedPassword;
        set.email    = address;
        secondaryPasswords.put(account.number, set);
        log(request, "secondary password set, email " + address);
    }

    /** The account's secondary password (encoded), or null when none was set. */
    public synchronized String secondaryPasswordOf(String number) {
        SecondaryPassword set = secondaryPasswords.get(number);
        return set == null ? null : set.password;
    }

    /** The email address the account's secondary password is tied to, or null. */
    public synchronized String secondaryPasswordEmailOf(String number) {
        SecondaryPassword set = secondaryPasswords.get(number);
        return set == null ? null : set.email;
    }

    private static final class SecondaryPassword {
        String password;
        String email;
    }

    // ---- Sticker store: removing an installed pack, and each account's collected stickers

    /** number → ids of the stickers the account collected, oldest first. */
    private final Map<String, List<Long>> collectedStickers = new HashMap<>();

    /**
     * Removes the pack from the account's installed packs.
     *
     * @throws NotFoundException the account has not installed it
     */
    public synchronized void removeStickerPack(Request request, long packId) throws IOException {
        Account account = authenticate(request).account;
        List<Long> mine = installedPacks.getOrDefault(account.number, new ArrayList<>());
        if (!mine.remove(packId)) {
            throw new NotFoundException("404");
        }
        log(request, "sticker pack " + packId + " removed");
    }

    /**
     * Adds an official pack's sticker to the account's collected stickers.
     *
     * @throws NotFoundException no such sticker
     */
    public synchronized void collectSticker(Request request, long stickerId) throws IOException {
        Account account = authenticate(request).account;
        if (stickerOf(stickerId) == null) {
            throw new NotFoundException("404");
        }
        List<Long> mine = collectedStickers.computeIfAbsent(account.number, n -> new ArrayList<>());
        if (!mine.contains(stickerId)) mine.add(stickerId);
        log(request, "sticker " + stickerId + " collected");
    }

    /** Removes the sticker from the account's collected stickers. */
    public synchronized void uncollectSticker(Request request, long stickerId) throws IOException {
        Account account = authenticate(request).account;
        collectedStickers.getOrDefault(account.number, new ArrayList<>()).remove(stickerId);
        log(request, "sticker " + stickerId + " uncollected");
    }

    /** The stickers the account collected, as JSON: {"stickerCollects": [sticker, …]} (newest first). */
    public synchronized String getCollectedStickers(Request request) throws IOException {
        Account account = authenticate(request).account;
        List<Map<String, Object>> stickers = new ArrayList<>();
        for (Long id : collectedStickers.getOrDefault(account.number, Collections.emptyList())) {
            stickers.add(0, stickerOf(id));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("stickerCollects", stickers);
        return JsonUtil.toJson(answer);
    }

    /** The ids of the stickers the account collected (as the other user, or a test, sees them). */
    public synchronized List<Long> collectedStickers(String number) {
        return new ArrayList<>(collectedStickers.getOrDefault(number, Collections.emptyList()));
    }

    /** The ids of the packs the account installed. */
    public synchronized List<Long> installedStickerPacks(String number) {
        return new ArrayList<>(installedPacks.getOrDefault(number, Collections.emptyList()));
    }

    /** The sticker of that id (as getStickerPack lists it), or null. */
    private Map<String, Object> stickerOf(long stickerId) {
        StickerPack pack = stickerPacks.get(stickerId / 1000);
        long number = stickerId % 1000;
        if (pack == null || number < 1 || number > pack.amount) return null;
        Map<String, Object> sticker = new LinkedHashMap<>();
        sticker.put("id", stickerId);
        sticker.put("stickerPackId", pack.id);
        sticker.put("originKey", "packs/" + pack.id + "/" + number);
        sticker.put("thumbnailKey", "packs/" + pack.id + "/thumbnails/" + number);
        sticker.put("type", pack.type);
        sticker.put("width", 512);
        sticker.put("height", 512);
        return sticker;
    }

    /** The pack's fields and its stickers ("stickerVos"), as getStickerPack answers. */
    private Map<String, Object> packWithStickers(StickerPack pack) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", pack.id);
        answer.put("showName", pack.showName);
        answer.put("showThumbnailKey", pack.showThumbnailKey);
        answer.put("type", pack.type);
        answer.put("amount", pack.amount);
        List<Map<String, Object>> stickers = new ArrayList<>();
        for (int i = 1; i <= pack.amount; i++) {
            stickers.add(stickerOf(pack.id * 1000 + i));
        }
        answer.put("stickerVos", stickers);
        return answer;
    }
}
