// Stand-in for the messaging server (it can't be had here): one in-process model of the server's state that every request of the client library is served from.
package org.whispersystems.signalservice.internal.push;

import android.util.Base64;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.logging.Log;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.websocket.ConnectivityListener;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The messaging server, played in process. It keeps what the real server keeps (accounts, transport
 * sessions, each device's queue of undelivered messages, read mentions, presence, the release it
 * offers, usage statistics) and answers each request from that state and the request's inputs.
 * Requests reach it through {@link PushServiceSocket}, which adds what an HTTP request would carry
 * (server address, common headers, session id, credentials). Calls arrive from many threads, so
 * every request runs under the server's lock.
 */
public final class MessagingServer {

    private static final String TAG = MessagingServer.class.getSimpleName();

    private static final MessagingServer INSTANCE = new MessagingServer();

    /** Account status of an account that has to enter an invite code before it may be used. */
    private static final int STATUS_NEEDS_INVITE_CODE = 1;

    private final SecureRandom random = new SecureRandom();

    /** number → account. */
    private final Map<String, Account> accounts = new HashMap<>();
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
    /** System notices the operator published, oldest first. */
    private final List<Notice> notices = new ArrayList<>();
    /** "number.deviceId" → how many of the notices that device has been sent. */
    private final Map<String, Integer> noticesSent = new HashMap<>();
    /** "number.deviceId" → the signed pre-key that device registered. */
    private final Map<String, SignedPreKey> signedPreKeys = new HashMap<>();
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
     * one exists, 2 when the client is older than the oldest version the server still serves.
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
        return new UpdateInfo(status, release.version, url, release.notes, null);
    }

    /** Records an install or upgrade of a client. */
    public synchronized void statistics(Request request, int action, int oldVersionCode, int versionCode, String versionName) {
        statistics.add(new Statistic(request.user, request.headers.get("X-Device-Model"), action,
                                     oldVersionCode, versionCode, versionName, System.currentTimeMillis()));
        log(request, "statistics " + action + " " + oldVersionCode + " → " + versionCode + " " + versionName);
    }

    public synchronized UserConfig getConfig(Request request) throws IOException {
        Account account = authenticate(request);
        return new UserConfig(account.status == STATUS_NEEDS_INVITE_CODE);
    }

    /** Stores the reads of mentions the account made. */
    public synchronized void readMentions(Request request, List<ReadMetion> reads) throws IOException {
        Account account = authenticate(request);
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
        Account        account = authenticate(request);
        List<Envelope> queue   = queues.get(account.number + "." + request.deviceId);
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
        Account        account = authenticate(request);
        String         device  = account.number + "." + request.deviceId;
        Integer        sent    = noticesSent.get(device);
        int            from    = sent == null ? 0 : sent;
        List<Envelope> queue   = queueFor(device);
        for (int i = from; i < notices.size(); i++) {
            Notice notice = notices.get(i);
            queue.add(new Envelope(TYPE_SERVICE, SYSTEM_ACCOUNT, notice.timestamp, notice.uuid, notice.body));
        }
        noticesSent.put(device, notices.size());
        log(request, "notices → " + (notices.size() - from));
        return notices.size() - from;
    }

    /** Registers the calling device's signed pre-key in place of the one it had. */
    public synchronized void setSignedPreKey(Request request, int keyId, byte[] publicKey, byte[] signature) throws IOException {
        Account account = authenticate(request);
        if (publicKey == null || publicKey.length == 0 || signature == null || signature.length == 0) {
            throw new ServiceErrorException("400");
        }
        signedPreKeys.put(account.number + "." + request.deviceId, new SignedPreKey(keyId, publicKey, signature));
        log(request, "signed pre-key " + keyId);
    }

    /**
     * Passes the calling device's conversations (recipients → unread count) to the account's other
     * devices, as one update message per conversation.
     */
    public synchronized void syncConversations(Request request, Map<String, Integer> unreadCounts) throws IOException {
        Account account = authenticate(request);
        long    now     = System.currentTimeMillis();
        for (String deviceId : account.passwords.keySet()) {
            if (deviceId.equals(request.deviceId)) continue;
            List<Envelope> queue = queueFor(account.number + "." + deviceId);
            for (Map.Entry<String, Integer> conversation : unreadCounts.entrySet()) {
                Map<String, Object> state = new HashMap<>();
                state.put("convID", conversation.getKey());
                state.put("unreadCount", conversation.getValue());
                queue.add(new Envelope(TYPE_UPDATE, account.number, now, newId(), JsonUtil.toJson(state)));
            }
        }
        log(request, "conversations sync " + unreadCounts.size());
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
        }
        connection.listener.onDisconnected();
    }

    /**
     * The account a request speaks for: the one its session was signed in to, or the one whose
     * number and device password it carries.
     */
    private Account authenticate(Request request) throws AuthorizationFailedException {
        Session session = request.sid == null ? null : sessions.get(request.sid);
        String  number  = isEmpty(request.user) && session != null ? session.number : request.user;
        Account account = number == null ? null : accounts.get(number);
        if (account == null) {
            throw new AuthorizationFailedException("401");
        }
        boolean bySession  = session != null && account.number.equals(session.number);
        boolean byPassword = !isEmpty(request.password) && request.password.equals(account.passwords.get(request.deviceId));
        if (!bySession && !byPassword) {
            throw new AuthorizationFailedException("401");
        }
        return account;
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
        private final ConnectivityListener listener;
        private boolean                    open = true;

        private Connection(String number, ConnectivityListener listener) {
            this.number   = number;
            this.listener = listener;
        }
    }

    private static final class Account {
        final String               number;
        /** deviceId → that device's password. */
        final Map<String, String>  passwords = new HashMap<>();
        int                        status;

        Account(String number) {
            this.number = number;
        }
    }

    private static final class Session {
        final String sid;
        final byte[] sharedSecret;
        /** The account signed in over this session, null before login. */
        String       number;

        Session(String sid, byte[] sharedSecret) {
            this.sid          = sid;
            this.sharedSecret = sharedSecret;
        }
    }

    /** A message waiting in a device's queue. */
    private static final class Envelope {
        final int    type;
        final String source;
        final long   timestamp;
        final String msgUUID;
        final String content;

        Envelope(String source, long timestamp, String msgUUID) {
            this(0, source, timestamp, msgUUID, null);
        }

        Envelope(int type, String source, long timestamp, String msgUUID, String content) {
            this.type      = type;
            this.source    = source;
            this.timestamp = timestamp;
            this.msgUUID   = msgUUID;
            this.content   = content;
        }

        boolean isNamedBy(ResponseDelCacheMsg.DeleteMessages ack) {
            return source.equals(ack.getSource()) && timestamp == ack.getTimestamp()
                   && (ack.getMsgUUID() == null || ack.getMsgUUID().equals(msgUUID));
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

    private static final class SignedPreKey {
        final int    keyId;
        final byte[] publicKey;
        final byte[] signature;

        SignedPreKey(int keyId, byte[] publicKey, byte[] signature) {
            this.keyId     = keyId;
            this.publicKey = publicKey;
            this.signature = signature;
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
}
