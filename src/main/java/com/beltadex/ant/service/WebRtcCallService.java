/*
 * onStartCommand passes each intent that has an action to a single-thread executor, so handle runs
 * off the main thread, one intent at a time, in arrival order. handle switches on the action and
 * writes a call record for both actions. For an outgoing call it also sends an offer. The executor
 * and the lazily built PeerConnectionFactory are released together in onDestroy.
 */
package com.beltadex.ant.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.core.inject.Injectable;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.recipients.Recipient;

import org.webrtc.PeerConnectionFactory;
import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import app.main.core.database.MessageTypes;

/**
 * The call service. A call this account places (CALL_OUTGOING) is written to the call log as
 * outgoing, handed to WebRTC and offered to the other user over the server; a call another user
 * offers (CALL_INCOMING, from PushDecryptJob) is written as missed: WebRTC and the device's audio
 * can't run here, so no call connects or is answered.
 */
public class WebRtcCallService extends Service implements Injectable {

    private static final String TAG = WebRtcCallService.class.getSimpleName();

    public static final String ACTION_OUTGOING_CALL = "CALL_OUTGOING";
    public static final String ACTION_INCOMING_CALL = "CALL_INCOMING";

    public static final String EXTRA_REMOTE_ADDRESS = "remote_address";
    /** 1 for a video call, any other value for a voice call. */
    public static final String EXTRA_CALL_TYPE      = "EXTRA_IS_VIDEO_CALL";
    public static final String EXTRA_CALL_ID        = "call_id";

    @Inject SignalServiceMessageSender messageSender;

    /**
     * One worker thread keeps the database writes and the network send off the main thread and
     * stops two calls being handled at once.
     */
    private final ExecutorService serviceExecutor = Executors.newSingleThreadExecutor();

    /**
     * Null until the first outgoing call creates it; later calls reuse it, and onDestroy disposes
     * it.
     */
    private PeerConnectionFactory peerConnectionFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContext.from(this).injectDependencies(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // handle switches on the action, so an intent without one is dropped here.
        if (intent != null && intent.getAction() != null) {
            serviceExecutor.execute(() -> handle(intent));
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service for
        // this start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Intents already queued still run, but the executor accepts no new ones.
        serviceExecutor.shutdown();
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handle(Intent intent) {
        Address   remote    = intent.getParcelableExtra(EXTRA_REMOTE_ADDRESS);
        int       callType  = intent.getIntExtra(EXTRA_CALL_TYPE, 0);
        // Only callType 1 adds the video bit. For example, 1 stores OUTGOING_CALL_TYPE |
        // VIDEO_CALL_BIT, while a missing extra defaults to 0 and stores a plain voice type.
        long      videoBit  = callType == 1 ? MessageTypes.VIDEO_CALL_BIT : 0;
        Recipient recipient = Recipient.from(this, remote, false);
        // The action is known to be non-null here because onStartCommand checked it. An action
        // other than the two constants matches no case and writes nothing.
        switch (intent.getAction()) {
            case ACTION_OUTGOING_CALL:
                // The same random id goes into the local call record and into the offer as its
                // message uuid.
                String callId = UUID.randomUUID().toString();
                // The record is written before the offer is sent, so it stays as outgoing even
                // when sending fails.
                DatabaseFactory.getCallRecordDao(this).insertCall(recipient, MessageTypes.OUTGOING_CALL_TYPE | videoBit, callId);
                if (peerConnectionFactory == null) {
                    peerConnectionFactory = PeerConnectionFactory.builder().createPeerConnectionFactory();
                }
                try {
                    messageSender.sendMessage(new SignalServiceAddress(remote.serialize()), SignalServiceDataMessage.newBuilder()
                            .withTimestamp(System.currentTimeMillis()).withMsgUUID(callId).asCallOffer(callType).build());
                } catch (IOException e) {
                    // A failed send is only logged; no retry is made, and the call record is not
                    // changed.
                    LogUtil.warn(TAG, "Call " + callId + " to " + remote.serialize() + " not offered: " + e.getMessage());
                }
                break;
            case ACTION_INCOMING_CALL:
                // The id comes from the sender's intent. If that extra is missing, getStringExtra
                // returns null and the record is stored with a null id.
                DatabaseFactory.getCallRecordDao(this).insertCall(recipient, MessageTypes.MISSED_CALL_TYPE | videoBit,
                        intent.getStringExtra(EXTRA_CALL_ID));
                break;
        }
    }
}
