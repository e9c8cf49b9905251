package com.beltadex.ant.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.app.core.inject.Injectable;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.jobs.PushNotificationReceiveJob;
import com.beltadex.ant.jobs.PushReceivedJob;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceMessagePipe;
import org.whispersystems.signalservice.api.SignalServiceMessageReceiver;
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;


/**
 * Keeps the signed-in device's connection to the messaging server, over which messages arrive,
 * and hands each message that comes in to PushReceivedJob's handling.
 * {@link #retrieveMessages} fetches what waits for the device without a connection (as after a
 * push notification).
 */
public class MessageRetrievalService extends Service implements Injectable {

    private static final String TAG = MessageRetrievalService.class.getSimpleName();

    /** How long one read waits for a message before it checks whether to go on. */
    private static final long REQUEST_TIMEOUT_SECONDS = 10;

    /** How long the reader waits before it opens a connection that closed again. */
    private static final long RECONNECT_DELAY_MILLIS = 1000;

    /** The open connection; null while the device is not connected. */
    private static volatile SignalServiceMessagePipe pipe;

    @Inject SignalServiceMessageReceiver receiver;

    private volatile boolean stopped;

    public static SignalServiceMessagePipe getPipe() {
        return pipe;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContext.from(this).injectDependencies(this);
        // One connection per app: a second start of the service opens no second one, which would
        // hand the same messages over twice.
        if (!claimReader(getApplicationContext())) {
            return;
        }
        reading = true;
        Thread reader = new Thread(this::readMessages, TAG);
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        SignalServiceMessagePipe open = pipe;
        if (reading && open != null) {
            open.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Opens the connection and stores what arrives over it until the service stops; a connection
     * that closes is opened again while the user is signed in, unless the server refused the
     * device's login (the connection's listener then heard onAuthenticationFailure).
     */
    private void readMessages() {
        if (!isSignedIn()) {
            LogUtil.info(TAG, "Not signed in, not connecting");
            releaseReader(getApplicationContext());
            stopSelf();
            return;
        }
        SignalServiceMessagePipe open = null;
        try {
            while (!stopped && isSignedIn()) {
                try {
                    open = receiver.createMessagePipe();
                    pipe = open;
                    while (!stopped) {
                        open.read(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS, envelope -> handle(this, envelope));
                    }
                } catch (AuthorizationFailedException e) {
                    LogUtil.warn(TAG, "Login refused: " + e.getMessage());
                    return;
                } catch (IOException e) {
                    LogUtil.warn(TAG, "Connection ended: " + e.getMessage());
                    forgetPipe(open);
                    if (!stopped) Thread.sleep(RECONNECT_DELAY_MILLIS);
                }
            }
        } catch (InterruptedException e) {
            LogUtil.warn(TAG, "Reader interrupted");
        } finally {
            forgetPipe(open);
            releaseReader(getApplicationContext());
            if (!stopped) stopSelf();
        }
    }

    /** Forgets the reader's connection, unless a reader opened another one since. */
    private static synchronized void forgetPipe(SignalServiceMessagePipe closed) {
        if (pipe == closed) {
            pipe = null;
        }
    }

    private boolean isSignedIn() {
        return PreferenceUtil.isLoginComplete(this) && !PreferenceUtil.isReloginRequired(this);
    }

    /**
     * Fetches and stores the messages waiting for this device.
     *
     * @return how many were fetched
     */
    public static int retrieveMessages(Context context) throws IOException {
        SignalServiceMessageReceiver receiver = ApplicationContext.getInstance().getCommunicationModule()
                                                                  .provideSignalMessageReceiver();
        return receiver.retrieveMessages(envelope -> handle(context, envelope)).size();
    }

    /** The handling every envelope goes through; one instance, so a system push that comes twice is handled once. */
    private static PushReceivedJob receiveJob;

    /**
     * Hands the envelope to PushReceivedJob's handling, which dispatches it by type: a message from
     * another user is stored (through the push table and PushDecryptJob), receipts, service,
     * update and system messages are applied.
     */
    private static synchronized void handle(Context context, SignalServiceEnvelope envelope) {
        if (receiveJob == null || receiveJob.getContext() != context.getApplicationContext()) {
            receiveJob = new PushNotificationReceiveJob(context.getApplicationContext());
        }
        receiveJob.handle(envelope);
    }

    /** Whether this instance reads the connection (a second start of the service does not). */
    private volatile boolean reading;

    /** The app whose connection is being read; null while none is. */
    private static Object readerOwner;

    /** Whether the app may open its connection now (no reader of its own runs yet). */
    private static synchronized boolean claimReader(Object app) {
        if (readerOwner == app) {
            return false;
        }
        readerOwner = app;
        return true;
    }

    private static synchronized void releaseReader(Object app) {
        if (readerOwner == app) {
            readerOwner = null;
        }
    }
}
