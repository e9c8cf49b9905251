package com.beltadex.ant.contactshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.beltadex.ant.beans.ShareContent;
import com.beltadex.ant.util.AppLog;

/**
 * Sharing content into the app's chats.
 */
public class ContactShareUtils {

    private static final String TAG = ContactShareUtils.class.getSimpleName();

    private static final String SHARE_SCREEN = "com.beltadex.ant.ui.share.ShareActivity";

    /**
     * Passes a share from another app (ACTION_SEND / ACTION_SEND_MULTIPLE) on to the share
     * screen, which lets the user pick the chat: action, type, data and extras go unchanged.
     */
    public static void handleSendIntent(Activity activity, Intent intent) {
        Intent share = new Intent(intent).setClassName(activity, SHARE_SCREEN);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(share);
        } catch (ActivityNotFoundException e) {
            AppLog.warn(TAG, "Share screen not available", e);
        }
    }

    /** Offers the content (its text, or its file) to the apps that take shares. */
    public static void share(Activity activity, ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (content.fileUri != null) {
            intent.setType(content.contentType != null ? content.contentType : "*/*");
            intent.putExtra(Intent.EXTRA_STREAM, content.fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        if (content.stringMessage != null) intent.putExtra(Intent.EXTRA_TEXT, content.stringMessage);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    // ---- A forward in progress: the contents a quote of type 3 carries into a conversation ----

    private final java.util.List<ShareContent> contents = new java.util.ArrayList<>();

    public ContactShareUtils() {
    }

    public ContactShareUtils(java.util.List<ShareContent> contents) {
        if (contents != null) this.contents.addAll(contents);
    }

    public boolean hasContents() {
        return !contents.isEmpty();
    }

    public java.util.List<ShareContent> getContents() {
        return contents;
    }

    /**
     * Sends the contents to the recipient: each forwarded message with its text (and its slides)
     * or, for plain shared content, its text. Emits the thread of each message sent.
     */
    public io.reactivex.Flowable<Object> send(android.content.Context context, com.beltadex.ant.recipients.Recipient recipient,
                                              long threadId, int subscriptionId) {
        return io.reactivex.Flowable.<Object>create(emitter -> {
            long thread = threadId;
            for (ShareContent content : contents) {
                if (content.forwardMessages != null) {
                    for (com.beltadex.ant.ui.share.ForwardMessage message : content.forwardMessages) {
                        String body = message.getMessageRecord() != null ? message.getMessageRecord().getBody() : message.getAtBody();
                        if (message.getSlideDeck() != null && !message.getSlideDeck().getSlides().isEmpty()) {
                            lib.im.app.sms.OutgoingMessage outgoing = new lib.im.app.sms.OutgoingMessage(recipient, message.getSlideDeck(),
                                    body == null ? "" : body, System.currentTimeMillis(), subscriptionId, 0, null, null,
                                    java.util.Collections.emptyList(), java.util.UUID.randomUUID().toString(), 4,
                                    com.beltadex.ant.mms.SlideDeck.DataType.Normal);
                            thread = app.ant.core.sms.MessageSender.sendAttachment(context, outgoing, thread, false, null);
                        } else if (body != null && !body.isEmpty()) {
                            thread = app.ant.core.sms.MessageSender.sendText(context,
                                    new lib.im.app.sms.OutgoingMessage(recipient, body, 0, subscriptionId, 4), thread, null);
                        }
                        emitter.onNext(thread);
                    }
                } else if (content.stringMessage != null && !content.stringMessage.isEmpty()) {
                    thread = app.ant.core.sms.MessageSender.sendText(context,
                            new lib.im.app.sms.OutgoingMessage(recipient, content.stringMessage, 0, subscriptionId, 4), thread, null);
                    emitter.onNext(thread);
                }
            }
            emitter.onComplete();
        }, io.reactivex.BackpressureStrategy.BUFFER)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /** The forward is over: its contents are dropped. */
    public void release() {
        contents.clear();
    }

    // ---- Forwards started outside a conversation: the share screen finds them by handler code ----

    private static final java.util.Map<Integer, ContactShareUtils> sessions = new java.util.HashMap<>();
    private static int nextHandlerCode = 1;

    /**
     * Opens the share screen, where the user picks the chats, with the messages to forward
     * (fromAddress: the conversation they come from).
     */
    public static void forwardMessages(Activity activity, String fromAddress, java.util.List<com.beltadex.ant.ui.share.ForwardMessage> messages,
                                       boolean resendable) {
        ShareContent content = new ShareContent();
        content.fromAddress = fromAddress;
        content.forwardMessages = messages;
        int handlerCode;
        synchronized (sessions) {
            handlerCode = nextHandlerCode++;
            sessions.put(handlerCode, new ContactShareUtils(java.util.Collections.singletonList(content)));
        }
        Intent share = new Intent().setClassName(activity, SHARE_SCREEN).putExtra("_handler_code", handlerCode);
        try {
            activity.startActivity(share);
        } catch (ActivityNotFoundException e) {
            AppLog.warn(TAG, "Share screen not available", e);
        }
    }

    /** The forward the share screen was opened with; null for an unknown code. */
    public static ContactShareUtils getByHandlerCode(int handlerCode) {
        synchronized (sessions) {
            return sessions.get(handlerCode);
        }
    }

    /** Offers the content to the apps that take it (the system's share sheet). */
    public static void startShare(androidx.appcompat.app.AppCompatActivity activity, Intent intent) {
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Shares the contacts' cards (name and number) into one of the app's chats, picked on the share screen. */
    public static void shareContacts(Activity activity, java.util.List<Contact> contacts) {
        StringBuilder text = new StringBuilder();
        for (Contact contact : contacts) {
            if (text.length() > 0) text.append('\n');
            if (contact.getName() != null && contact.getName().getDisplayName() != null) {
                text.append(contact.getName().getDisplayName()).append(' ');
            }
            for (Contact.Phone phone : contact.getPhoneNumbers()) {
                text.append(phone.getNumber());
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        handleSendIntent(activity, intent);
    }
}
