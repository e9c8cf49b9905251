package com.beltadex.ant.contactshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.beltadex.ant.beans.ShareContent;
import com.beltadex.ant.util.AppLog;

/**
 * Sharing content into the app's chats. A forward the share screen hands to a conversation is
 * its quote of type 3, which the conversation sends once it is open.
 */
public class ContactShareUtils implements app.shared.core.ui.conversation.quote.QuoteViewData<ContactShareUtils> {

    private static final String TAG = ContactShareUtils.class.getSimpleName();

    private static final String SHARE_SCREEN = "com.beltadex.ant.ui.share.ShareActivity";

    /**
     * Passes a share from another app (ACTION_SEND / ACTION_SEND_MULTIPLE) on to the share
     * screen, which lets the user pick the chat: action, type, data and extras go unchanged.
     */
    public static void handleSendIntent(Activity activity, Intent intent) {
        Intent share = new Intent(intent).setClassName(activity, SHARE_SCREEN);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra("_handler_code", externalShare(intent).register());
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
     * or, for plain shared content, its file (with its text) or its text. Emits the thread of each message sent.
     */
    public io.reactivex.Flowable<Object> send(android.content.Context context, com.beltadex.ant.recipients.Recipient recipient,
                                              long threadId, int subscriptionId) {
        return io.reactivex.Flowable.<Object>create(emitter -> {
            long thread = threadId;
            for (ShareContent content : contents) {
                if (content.forwardMessages != null) {
                    for (com.beltadex.ant.ui.share.ForwardMessage message : content.forwardMessages) {
                        // A message picked in a conversation comes by its id.
                        com.beltadex.ant.database.model.MessageRecord record = message.getMessageRecord() != null ? message.getMessageRecord()
                                : com.beltadex.ant.database.DatabaseFactory.getMmsSmsDatabase(context).getMessageRecord(message.getMessageId());
                        String body = record != null ? record.getBody() : message.getAtBody();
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
                } else if (content.fileUri != null && !(externalShare && pointsIntoApp(context, content.fileUri))) {
                    com.beltadex.ant.mms.SlideDeck deck = new com.beltadex.ant.mms.SlideDeck();
                    deck.addSlide(new com.beltadex.ant.mms.Slide(context, new com.beltadex.ant.attachments.Attachment(
                            content.contentType, content.fileUri, null, content.fileName, content.size, content.width, content.height,
                            0, false, null, null, null, com.beltadex.ant.attachments.Attachment.TRANSFER_PROGRESS_DONE)));
                    thread = app.ant.core.sms.MessageSender.sendAttachment(context, new lib.im.app.sms.OutgoingMessage(recipient, deck,
                            content.stringMessage == null ? "" : content.stringMessage, System.currentTimeMillis(), subscriptionId, 0,
                            null, null, java.util.Collections.emptyList(), java.util.UUID.randomUUID().toString(), 4,
                            com.beltadex.ant.mms.SlideDeck.DataType.Normal), thread, false, null);
                    emitter.onNext(thread);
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

    /** Whether the address leads into this app's own data directory or its own providers. */
    private static boolean pointsIntoApp(android.content.Context context, android.net.Uri uri) {
        if ("file".equals(uri.getScheme())) {
            try {
                String path = new java.io.File(uri.getPath()).getCanonicalPath();
                String dataDir = new java.io.File(context.getApplicationInfo().dataDir).getCanonicalPath();
                return path.equals(dataDir) || path.startsWith(dataDir + java.io.File.separator);
            } catch (java.io.IOException | NullPointerException e) {
                return true;
            }
        }
        if ("content".equals(uri.getScheme()) && uri.getAuthority() != null) {
            android.content.pm.ProviderInfo provider = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            return provider != null && context.getPackageName().equals(provider.packageName);
        }
        return false;
    }

    /** The forward is over: its contents are dropped. */
    public void release() {
        contents.clear();
        SESSIONS.remove(hashCode());
    }

    // ---- As the quote of the conversation the forward goes to (type 3)

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public CharSequence getContent() {
        return null;
    }

    @Override
    public int getContentType() {
        return 0;
    }

    @Override
    public String getThumbnailUri() {
        return null;
    }

    @Override
    public int getQuoteType() {
        return 3;
    }

    @Override
    public ContactShareUtils getQuoteData() {
        return this;
    }

    @Override
    public void onClickContent() {
    }

    @Override
    public void onClickCancel() {
        release();
    }

    // ---- Forwards started outside a conversation: the share screen finds them by handler code ----

    /**
     * Opens the share screen, where the user picks the chats, with the messages to forward
     * (fromAddress: the conversation they come from).
     */
    public static void forwardMessages(Activity activity, String fromAddress, java.util.List<com.beltadex.ant.ui.share.ForwardMessage> messages,
                                       boolean resendable) {
        try {
            activity.startActivity(forwardIntent(activity, fromAddress, messages));
        } catch (ActivityNotFoundException e) {
            AppLog.warn(TAG, "Share screen not available", e);
        }
    }

    /** The share screen with the messages to forward. */
    public static Intent forwardIntent(android.content.Context context, String fromAddress, java.util.List<com.beltadex.ant.ui.share.ForwardMessage> messages) {
        ShareContent content = new ShareContent();
        content.fromAddress = fromAddress;
        content.forwardMessages = messages;
        int handlerCode = new ContactShareUtils(java.util.Collections.singletonList(content)).register();
        return new Intent().setClassName(context, SHARE_SCREEN).putExtra("_handler_code", handlerCode);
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
            String separator = "";
            for (Contact.Phone phone : contact.getPhoneNumbers()) {
                text.append(separator).append(phone.getNumber());
                separator = ", ";
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        handleSendIntent(activity, intent);
    }

    // ---- The share screen's session: the contents being shared, found by the handler code the screen is given

    private static final java.util.Map<Integer, ContactShareUtils> SESSIONS = new java.util.concurrent.ConcurrentHashMap<>();

    /** Whether the contents came from another app. */
    private boolean externalShare;

    /** The session the share screen was opened for; null when there is none (any more). */
    public static ContactShareUtils getByHandlerCode(int handlerCode) {
        return SESSIONS.get(handlerCode);
    }

    /** Keeps the session for the share screen; returns its handler code. */
    private int register() {
        SESSIONS.put(hashCode(), this);
        return hashCode();
    }

    /** The text or file another app shares (ACTION_SEND). */
    private static ContactShareUtils externalShare(Intent intent) {
        ShareContent content = new ShareContent();
        content.stringMessage = intent.getStringExtra(Intent.EXTRA_TEXT);
        content.fileUri       = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        content.contentType   = intent.getType();
        ContactShareUtils session = new ContactShareUtils(java.util.Collections.singletonList(content));
        session.externalShare = true;
        return session;
    }

    /** One piece of content (a text, a file), not forwarded messages. */
    public boolean isSingle() {
        return contents.size() == 1 && contents.get(0).forwardMessages == null;
    }

    public java.util.List<ShareContent> getShareContents() {
        return contents;
    }

    public boolean isExternalShare() {
        return externalShare;
    }
}
