/*
 * Takes one received push envelope, routes it by its numeric type to a handler, and turns it into
 * database rows, notifications, local broadcasts, event-bus posts or further queued jobs. handle()
 * is the entry point: it marks the sender registered, drops some conversation ids, then dispatches
 * to update, command, receipt, typing, service, encrypted or system-push handling, and system
 * pushes fan out again by their own type code. The store helpers and several handlers choose an
 * incoming or an outgoing row by checking whether the envelope source equals the local number, and
 * they skip any msgUUID already placed in the application event queue by handleRevokeMessages. The
 * manager field is set only inside handle(), so loadFriendData, reached through the system-push
 * path, depends on handle() having run first on the same instance.
 */
package com.beltadex.ant.jobs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.beltadex.ant.R;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.attachments.PointerAttachment;
import com.beltadex.ant.beans.GroupMember;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.contactshare.ContactModelMapper;
import com.beltadex.ant.crypto.ProfileKeyUtil;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.MessagingDatabase;
import com.beltadex.ant.database.RecipientDatabase;
import com.beltadex.ant.database.ThreadDatabase;
import com.beltadex.ant.events.AppTurnToForegroundEvent;
import com.beltadex.ant.events.DeviceLoginEvent;
import com.beltadex.ant.events.GroupQrCodeTimeEvent;
import com.beltadex.ant.events.RefreshCustomStatusEvent;
import com.beltadex.ant.events.TypingStateEvent;
import com.beltadex.ant.events.UpdateGroupQrCodeEvent;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.mms.MmsException;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.service.LoginRuntimeService;
import com.beltadex.ant.sms.IncomingEncryptedMessage;
import com.beltadex.ant.sms.IncomingTextMessage;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import lib.im.app.conversation.event.ConversationEventSource;
import app.core.lib.storage.AttachmentManager;
import lib.im.app.database.CallRecordDao;
import com.beltadex.ant.database.DatabaseFactory;
import core.shared.app.database.MmsDatabase;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import lib.im.app.logging.Log;
import lib.im.app.mms.IncomingMediaMessage;
import lib.im.app.mms.OutgoingExpirationUpdateMessage;
import lib.im.app.mms.OutgoingMediaMessage;
import lib.im.app.mms.OutgoingSecureMediaMessage;
import lib.im.app.mms.QuoteModel;
import com.beltadex.ant.push.AccountManagerFactory;
import lib.im.app.sms.OutgoingGreetingMessage;
import lib.im.app.sms.OutgoingMessage;
import lib.im.app.sms.OutgoingUpdateTypeMessage;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import shared.app.core.util.AddressValidator;
import lib.im.app.util.Base64Utils;
import lib.im.app.util.ConversationCleaner;
import lib.im.app.util.ExpireTimeFormatter;
import com.beltadex.ant.log.LogUtil;
import app.ant.core.util.MessageDeleter;
import com.beltadex.ant.util.PreferenceUtil;
import lib.im.app.util.PushPayloadHandler;
import lib.im.base.AppLogger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.whispersystems.libsignal.CloudDiskCipher;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.api.messages.SignalServiceChatAdminExecption;
import org.whispersystems.signalservice.api.messages.SignalServiceChatAdminRight;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.messages.SignalServiceDeleteMessage;
import org.whispersystems.signalservice.api.messages.SignalServiceEmoji;
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;
import org.whispersystems.signalservice.api.messages.SignalServiceGroup;
import org.whispersystems.signalservice.api.messages.SignalServiceReadMetion;
import org.whispersystems.signalservice.api.messages.multidevice.UpdateMessage;
import org.whispersystems.signalservice.api.messages.shared.SharedContact;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.AntNoticeLanguages;
import org.whispersystems.signalservice.internal.push.BlackListChange;
import org.whispersystems.signalservice.internal.push.CustomStatus;
import org.whispersystems.signalservice.internal.push.DialogChange;
import org.whispersystems.signalservice.internal.push.ExpirationTimeChangePush;
import org.whispersystems.signalservice.internal.push.FriendInfoChange;
import org.whispersystems.signalservice.internal.push.MuteChange;
import org.whispersystems.signalservice.internal.push.Payload;
import org.whispersystems.signalservice.internal.push.PcLoginMessage;
import org.whispersystems.signalservice.internal.push.RemarksChange;
import org.whispersystems.signalservice.internal.push.ResQrcodeUrl;
import org.whispersystems.signalservice.internal.push.RevoleMessagePush;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos;
import org.whispersystems.signalservice.internal.push.SystemPushGroupInfoChange;
import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;
import org.whispersystems.signalservice.internal.push.User;
import org.whispersystems.signalservice.internal.push.UserOnlineStatus;
import org.whispersystems.signalservice.internal.util.JsonUtil;

/**
 * Abstract, so concrete jobs decide when handle() is invoked; the context field and getContext()
 * used by every handler come from ContextJob.
 */
public abstract class PushReceivedJob extends ContextJob {

    public static final String TAG = PushReceivedJob.class.getSimpleName();

    /**
     * Refreshed from the communication module at the start of every handle() call; only
     * loadFriendData reads it, so it stays null on an instance whose handle() was never called.
     */
    private SignalServiceAccountManager manager;

    /**
     * Timestamps of system-push envelopes already processed by this instance; because it is an
     * instance field, the check in handle() only catches repeats delivered to the same job object.
     */
    public List<Long> recivedTimeStampList = new ArrayList<>(100);

    public PushReceivedJob(Context context, JobParameters parameters) {
        super(context, parameters);
    }

    /**
     * Used only to render the PC login time inside the login notice text, as year/month/day
     * hour:minute in the default time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * Entry point for one envelope: validates the type, refreshes the account manager, records the
     * sender as registered, filters some conversation ids, then dispatches by type. Handlers catch
     * their own parse and I/O errors, so one bad payload never stops the follow-up DelCacheMsgJob
     * being queued for the branches that add it.
     */
    public void handle(@NonNull SignalServiceEnvelope envelope) {

        // Protobuf enum valueOf(int) returns null for a number the schema does not define, so
        // envelopes of an undefined type leave before any database write or log.
        if(SignalServiceProtos.Envelope.Type.valueOf(envelope.getType()) == null) {
            return;
        }

        // Fetched anew on every call so loadFriendData, reached later from the system-push branch,
        // uses the manager of the current communication module.
        manager = ApplicationContext.getInstance().getCommunicationModule().provideSignalAccountManager();
        Address address = Address.fromSerialized(envelope.getSource());
        Log.info("testrecmsg", "handle->"
                + " type=" + envelope.getType()
                + " -msguuid= " + envelope.getMsgUUID()
                + " -source= " + envelope.getSource()
                + " -sourcedevice= " + envelope.getSourceDevice()
                + " -timestamp " + envelope.getTimestamp() +"="+ DateFormat.format("kk:mm:ss",envelope.getTimestamp()));

        AppLogger.debug(TAG, "handle envelope.getSource():" + envelope.getSource()
                +"type:" +envelope.getType()
                + "Timestamp:" + envelope.getTimestamp()
                + "convId:" + envelope.getConvId()
                + "  sourceDevice:" + envelope.getSourceDevice()
                + "  isPreKeySignalMessage:" + envelope.isPreKeySignalMessage()
                + "  isSignalMessage:" + envelope.isSignalMessage()
                + "msgUUID:" + (TextUtils.isEmpty(envelope.getMsgUUID()) ? "" : envelope.getMsgUUID()));

        // Any envelope with a non-empty source promotes that sender to REGISTERED if the local
        // recipient table says otherwise; isRegistered resolves the recipient before reading the
        // state.
        Recipient recipient = Recipient.from(context, address, false);
        if (!TextUtils.isEmpty(envelope.getSource()) && !isRegistered(recipient)) {
            DatabaseFactory.getRecipientDatabase(context).setRegistered(recipient, RecipientDatabase.RegisteredState.REGISTERED);
        }
        // A numeric convId between 3 and 1000 inclusive clears all notifications and discards the
        // envelope without dispatching it. Example: "500" is dropped, "2" and "1001" continue; a
        // non-numeric convId such as a group id throws NumberFormatException, which is swallowed
        // so the envelope continues to the dispatch below.
        try {
            long mGroupId = Long.parseLong(envelope.getConvId());
            if(mGroupId > 2 && mGroupId <= 1000){
                MessageNotifier.clearNotifications(context);
                return;
            }
        } catch (NumberFormatException e) {

        }

        // The explicit type numbers are tested before the flag checks, so an envelope of type 15,
        // 16, 9, 10, 5 or 8 never reaches the encrypted or system-push branches. A DelCacheMsgJob
        // keyed by source, timestamp and msgUUID is queued only after types 16, 9, 8 and the
        // encrypted branch, and not after 15, 10, 5 or system pushes.
        if(envelope.getType() == 15) {
            handleUpdateMessage(envelope);
        } else if (envelope.getType() == 16){
            handleCommandMessage(envelope);
            ApplicationContext.getInstance().getJobManager().add(new DelCacheMsgJob(context,envelope.getSource(),envelope.getTimestamp(),envelope.getMsgUUID()));
        } else if (envelope.getType() == 9){
            handleReadReceipt(envelope);
            ApplicationContext.getInstance().getJobManager().add(new DelCacheMsgJob(context,envelope.getSource(),envelope.getTimestamp(),envelope.getMsgUUID()));
        } else if (envelope.getType() == 10){
            handleTypingMessage(envelope);
        } else if (envelope.getType() == 5){
            handleDeliveryReceipt(envelope);
        } else if (envelope.getType() == 8){
            handleServiceMessage(envelope);
            ApplicationContext.getInstance().getJobManager().add(new DelCacheMsgJob(context,envelope.getSource(),envelope.getTimestamp(),envelope.getMsgUUID()));
        } else if (envelope.isPreKeySignalMessage() || envelope.isSignalMessage() || envelope.isSimpleGroupMessage()) {
            handleEncryptedMessage(envelope);
            ApplicationContext.getInstance().getJobManager().add(new DelCacheMsgJob(context,envelope.getSource(),envelope.getTimestamp(),envelope.getMsgUUID()));
        } else if (envelope.isSystemPushType()) {
            long timeStamp = envelope.getTimestamp();
            if(recivedTimeStampList.contains(timeStamp))
                return;
            // The timestamp is recorded before parsing, so a payload that fails to parse is also
            // skipped if the same timestamp arrives again on this instance.
            recivedTimeStampList.add(timeStamp);
            try {
                SignalServiceProtos.SystemPushMessage message;
                // The typed systemPushMessage field is preferred; otherwise the legacy byte
                // payload is parsed as a SystemPushMessage, and a null legacy payload leaves
                // message null so nothing is handled.
                if (envelope.hasSystemPushMessage()) {
                    message = envelope.getSystemPushMessage();
                } else {
                    message = envelope.getLegacyMessage() == null ? null : SignalServiceProtos.SystemPushMessage.parseFrom(envelope.getLegacyMessage());
                }
                if (message != null) {
                    handleSystemPushMessage(message, envelope.getSource(), envelope.getTimestamp(), envelope.getSourceDevice(),
                            envelope.getMsgTime(), envelope.getMsgUUID(), envelope.getClientType());
                }
            }  catch (IOException e) {
                e.printStackTrace();
            }
        }  else if (envelope.isPingType()) {

        } else {
            Log.warn(TAG, "Received envelope of unknown type: " + envelope.getType());
        }
    }

    /**
     * Compares the resolved recipient's registered state with REGISTERED; any other state,
     * including unknown, counts as not registered.
     */
    public final boolean isRegistered(@NonNull Recipient recipient) {
        return recipient.resolve().getRegistered() == RecipientDatabase.RegisteredState.REGISTERED;
    }

    /**
     * Stores a service-account envelope. The conversation is the convId when the local number sent
     * it from another device and the source otherwise; the AntService payload is parsed, decrypted
     * first only for address "2" when a cloud disk key is stored, and then routed to media
     * storage, a login notice, a localized notice or a plain text row.
     */
    public final void handleServiceMessage(SignalServiceEnvelope envelope) {
        try {
            Recipient recipient;

            // When the source is the local number the envelope is a copy of something this account
            // sent elsewhere, so the conversation partner is taken from convId instead of source.
            if(TextUtils.equals(PreferenceUtil.getLocalNumber(this.context),envelope.getSource())) {
                recipient = Recipient.from(this.context, Address.fromExternal(this.context,envelope.getConvId()), false);
            } else {
                recipient = Recipient.from(this.context, Address.fromExternal(this.context,envelope.getSource()), false);
            }
            SignalServiceProtos.AntService mAntService = null;

            String cloudDisk = null;
            // The cloud disk key is looked up only for the conversation serialized as "2"; every
            // other conversation leaves cloudDisk null and is parsed unencrypted.
            if(TextUtils.equals("2", recipient.getAddress().serialize())) {
                cloudDisk = PreferenceUtil.getCloudDiskKey(context);
            }

            // An empty stored key is treated like no key, so the payload is parsed directly;
            // otherwise the Base64-decoded key is passed to CloudDiskCipher.decrpt and the result
            // is parsed.
            if(TextUtils.isEmpty(cloudDisk)) {
                mAntService = SignalServiceProtos.AntService.parseFrom(envelope.getLegacyMessage());
            } else {
                mAntService = SignalServiceProtos.AntService.parseFrom(CloudDiskCipher.decrpt(Base64Utils.decode(cloudDisk),envelope.getLegacyMessage()));
            }
            ThreadDatabase _threadDatabase = DatabaseFactory.getThreadDatabase(context);
            // When no thread exists yet for this recipient, its thread id is obtained and
            // immediately marked read.
            if (!_threadDatabase.hasThread(recipient)) {
                long threadId = _threadDatabase.getThreadIdFor(recipient);
                _threadDatabase.setRead(threadId, true);
            }

            // Addresses "1" and "2" with no profile name get one from the app_name and
            // app_name_official string resources; other recipients are left as they are.
            if (TextUtils.isEmpty(recipient.getProfileName())) {
                if (TextUtils.equals("1", recipient.getAddress().serialize())) {
                    DatabaseFactory.getRecipientDatabase(context).setProfileName(recipient, context.getResources().getString(R.string.app_name));
                } else if (TextUtils.equals("2", recipient.getAddress().serialize())) {
                    DatabaseFactory.getRecipientDatabase(context).setProfileName(recipient,context.getResources().getString(R.string.app_name_official));
                }
            }

            // Any emoji, quote, contact card or at least one attachment pointer sends the payload
            // to storeServiceMessage as a media message; only payloads with none of these reach
            // the text branches.
            if( (mAntService.hasEmoji() || mAntService.hasQuote() || mAntService.hasCard()) ||
                    (mAntService.getPointerList() != null && mAntService.getPointerList().size() > 0) ) {
                storeServiceMessage(mAntService.getRelayBy(), mAntService.getRelayId(), envelope, mAntService, recipient, mAntService.hasCard());
            } else {
                // Login notices carry a JSON body mapped to PcLoginMessage; time, device name and
                // IP fill the has_login string in that order before it is stored as a text row.
                if(SignalServiceProtos.AntService.Type.LOGIN_MESSAGE == mAntService.getType()) {
                    PcLoginMessage pcLoginMessage = JsonUtil.fromJson(mAntService.getBody(),PcLoginMessage.class);
                    String hasLoginText = String.format(context.getResources().getString(R.string.has_login),format.format(pcLoginMessage.getLoginTime()),pcLoginMessage.getDeviceName(), pcLoginMessage.getIp());
                    storeTextMessage(mAntService.getRelayBy(), mAntService.getRelayId(), envelope, hasLoginText, recipient);
                    // Runs in the background: one DeviceLoginEvent after 3 s and a second after a
                    // further 121 s, about 124 s after storing. An interrupted sleep is only
                    // printed and the event is still posted.
                    ApplicationContext.getInstance().executeBackground(()->{
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EventBusUtils.post(new DeviceLoginEvent());
                        try {
                            Thread.sleep(121000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EventBusUtils.post(new DeviceLoginEvent());
                    });
                } else if (mAntService.hasI18NContent() && !TextUtils.isEmpty(mAntService.getI18NContent()) && !"{}".equals(mAntService.getI18NContent())) {
                    handleNoticeMessage(envelope, mAntService.getI18NContent());
                } else {
                    // A payload with no body and none of the other contents stores nothing.
                    if(mAntService.hasBody() && !TextUtils.isEmpty(mAntService.getBody())) {
                        storeTextMessage(mAntService.getRelayBy(), mAntService.getRelayId(), envelope, mAntService.getBody(), recipient);
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        } catch (MmsException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and inserts one media message from an AntService payload: quote, shared contact card,
     * emoji JSON and attachment pointers are converted, then the row goes to the outbox marked
     * sent when the local number is the source, or to the inbox otherwise. Attachments of
     * conversation "1" are queued for download and every conversation except "2" refreshes its
     * notification.
     */
    public final void storeServiceMessage(String relayBy, String relayId, SignalServiceEnvelope envelope,SignalServiceProtos.AntService mAnotService,Recipient recipient,boolean hasShareContact)
            throws MmsException
    {
        // A msgUUID already present in the event queue was put there by handleRevokeMessages when
        // a revoke arrived before its message, so the message is not stored at all.
        if(envelope.getMsgUUID() != null && ApplicationContext.getInstance().getEventQueue().get(envelope.getMsgUUID()) != null)
            return;
        MmsDatabase database       = DatabaseFactory.getMmsDatabase(context);
        Optional<QuoteModel> quote          = Optional.absent();
        Optional<List<Contact>> sharedContacts = Optional.absent();
        // Receiving any message updates the sender's last-seen time and may flag them online;
        // group recipients are ignored inside updateOnlineStatus.
        updateOnlineStatus(recipient, envelope.getMsgTime());

        // The protobuf quote is rebuilt as a SignalServiceDataMessage.Quote so buildQuote can
        // resolve it against local messages; buildQuote returns absent for a zero or negative id
        // or a null author, in which case no quote is stored.
        if (mAnotService.hasQuote()) {
            SignalServiceProtos.QuoteMessage quoteProto = mAnotService.getQuote();
            List<SignalServiceDataMessage.Quote.QuotedAttachment> quotedAttachmentList = new LinkedList<>();
            for(SignalServiceProtos.QuoteMessage.QuotedAttachment quotedAttachment : quoteProto.getAttachmentsList()) {
                // Each quoted attachment keeps content type and file name; its thumbnail becomes a
                // full attachment pointer through createAttachmentPointer, or null when there is
                // none.
                quotedAttachmentList.add(new SignalServiceDataMessage.Quote.QuotedAttachment(quotedAttachment.getContentType(),
                        quotedAttachment.getFileName(),
                        false,
                        quotedAttachment.hasThumbnail() ? createAttachmentPointer(envelope, quotedAttachment.getThumbnail()) :null
                ));
            }
            SignalServiceDataMessage.Quote value = new SignalServiceDataMessage.Quote(quoteProto.getId(), new SignalServiceAddress(quoteProto.getAuthor()), quoteProto.getText(),quotedAttachmentList);
            quote = buildQuote(Optional.of(value));
        }

        // buildContacts returns a one-element list whenever the card is non-null, so get(0) and
        // its first phone number always exist here; a RetrieveProfileJob is queued for that
        // number's recipient.
        if (hasShareContact) {
            sharedContacts = buildContacts(envelope, mAnotService.getCard());
            if(sharedContacts.isPresent()){//如果有贴邻居，获取邻居头像
                Contact contact = sharedContacts.get().get(0);
                ApplicationContext.getInstance().getJobManager().add(new RetrieveProfileJob(context, Recipient.from(context,Address.fromSerialized(contact.getPhoneNumbers().get(0).getNumber()),false)));
            }
        }

        // Stays the empty string when there is no emoji; otherwise the converted emoji is
        // serialized with Gson and stored on the message.
        String emojJson = "";
        if(mAnotService.hasEmoji()) {
            Optional<SignalServiceEmoji> emojData = createEmoji(mAnotService.getEmoji());
            if(emojData.isPresent())
                emojJson = new Gson().toJson(emojData.get());
        }


        List<SignalServiceAttachment> attachments = new LinkedList<>();

        // Pointers are converted in payload order, each using the envelope relay; an empty list
        // later becomes an absent attachment Optional.
        if(mAnotService.getPointerList() != null && mAnotService.getPointerList().size() > 0) {

            for(int i = 0; i < mAnotService.getPointerList().size(); i++) {
                attachments.add(createAttachmentPointer(envelope, mAnotService.getPointer(i)));
            }
        }

        // The thread is looked up for the conversation recipient chosen by handleServiceMessage,
        // and its id is reused for the outbox insert and the notification update.
        long     threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);

        // Only Album and FileSet have their own slide deck type; any other payload data type is
        // stored as Normal.
        SlideDeck.DataType datatype = SlideDeck.DataType.Normal;
        switch (mAnotService.getDataType()){
            case Album:{
                datatype = SlideDeck.DataType.Album;
                break;
            }
            case FileSet:{
                datatype = SlideDeck.DataType.FileSet;
                break;
            }
        }
        // Stays -1 when the inbox insert returns no result, and the attachment query and download
        // jobs below then use -1.
        Long mesgid= -1L;
        // A copy from another device of this account is stored as an outgoing message and marked
        // sent immediately, since nothing remains to be transmitted.
        if(TextUtils.equals(PreferenceUtil.getLocalNumber(context),envelope.getSource())) {
            // An empty body becomes null and an empty attachment list becomes absent; the envelope
            // timestamp serves as the sent time and msgUUID, client type and data type are carried
            // over.
            OutgoingMediaMessage plainMessage= new OutgoingMediaMessage(recipient,
                    TextUtils.isEmpty(mAnotService.getBody())?null:mAnotService.getBody(),
                    PointerAttachment.forPointers(attachments.size() == 0 ? Optional.absent() : Optional.of(attachments)),
                    envelope.getTimestamp(), -1, 0L, 2,
                    quote.orNull(),
                    sharedContacts.or(Collections.<Contact>emptyList()),
                    envelope.getMsgUUID(),
                    envelope.getClientType(),
                    datatype
            );

            // The plain message is wrapped as a secure media message before relay, relay id and
            // emoji are set on the wrapper, so only the wrapper carries them into the outbox.
            OutgoingMediaMessage secureMessage = new OutgoingSecureMediaMessage(plainMessage);

            if(!TextUtils.isEmpty(relayBy)) {
                secureMessage.setRelayBy(relayBy);
            }
            if(!TextUtils.isEmpty(relayId)) {
                secureMessage.setRelayId(relayId);
            }
            secureMessage.setEmoji(emojJson);
            // The row id returned by the outbox insert is reused to mark it sent and to load its
            // attachments below.
            mesgid= database.insertMessageOutbox(secureMessage,threadId,false,null,0,true,true);
            database.markAsSent(mesgid, true);
        } else {
            // Incoming rows take the sender address, envelope timestamp, server message time,
            // relay and source device; there is no group, so group-scoped service messages are not
            // represented.
            IncomingMediaMessage incomingMessage = new IncomingMediaMessage(Address.fromExternal(this.context, envelope.getSource()),
                    envelope.getTimestamp(), envelope.getMsgTime(), -1,
                    0, false, Optional.fromNullable(envelope.getRelay()),
                    TextUtils.isEmpty(mAnotService.getBody()) ? null : Optional.of(mAnotService.getBody()), Optional.<SignalServiceGroup>absent(),
                    attachments.size() == 0 ? Optional.<List<SignalServiceAttachment>>absent() : Optional.of(attachments),
                            quote,
                            sharedContacts,
                            envelope.getSourceDevice(),
                            envelope.getClientType(),
                            datatype
            );


            if(!TextUtils.isEmpty(relayBy)) {
                incomingMessage.setRelayBy(relayBy);
            }
            if(!TextUtils.isEmpty(relayId)) {
                incomingMessage.setRelayId(relayId);
            }
            // msgUUID is set after construction so later revokes and edits can find this row by
            // UUID.
            incomingMessage.setMsgUUID(envelope.getMsgUUID());
            incomingMessage.setEmoji(emojJson);
            Optional<MessagingDatabase.InsertResult> messageData = database.insertMessageInbox(incomingMessage,-1);
            if(messageData.isPresent())
                mesgid = messageData.get().getMessageId();
        }

        // Attachments are reloaded from the database so each download job gets the attachment id
        // assigned on insert.
        List<DatabaseAttachment>     messageAttachment= DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(mesgid);
        // Only conversation "1" auto-downloads every attachment; media in any other service
        // conversation waits for another trigger.
        if(TextUtils.equals("1", recipient.getAddress().serialize())){

            for(DatabaseAttachment attachment:messageAttachment){

                ApplicationContext.from(context).getJobManager().add(new AttachmentDownloadJob(
                        context,
                        mesgid,
                        attachment.getAttachmentId(),
                        false
                ));
            }

        }
        // Conversation "2" never triggers a notification refresh, for media here and for text in
        // storeTextMessage.
        if(!TextUtils.equals("2", recipient.getAddress().serialize())){
            MessageNotifier.updateNotification(context,threadId);
        }

    }

    /**
     * Stores a localized notice in the conversation of address "1". The body follows the device
     * locale tag: a tag containing "en" takes the English text, "zh" with "CN" or "Hans" takes
     * zh_CN, "zh" with "TW" or "HK" takes zh_TW, each only when that text is non-empty, and
     * everything else falls back to the default language text. Example: "zh-Hant-TW" with an empty
     * zh_TW text ends with the default.
     */
    public final void handleNoticeMessage(SignalServiceEnvelope envelope, String mi18NContent) {

        // Same revoke-before-arrival guard as the other store methods.
        if(envelope.getMsgUUID() != null && ApplicationContext.getInstance().getEventQueue().get(envelope.getMsgUUID()) != null)
            return;

        CallRecordDao database =  DatabaseFactory.getCallRecordDao(context);
        LogUtil.debug(TAG,"handleTextMessage msgUUID:" + envelope.getMsgUUID());
        try {
            AntNoticeLanguages antNoticeLanguages = JsonUtil.fromJson(mi18NContent, AntNoticeLanguages.class);
            String language = ActivityLifecycleHelper.getLocale(context).toLanguageTag();
            LogUtil.debug(TAG,"handleAntServiceNotice i18nContent:" + mi18NContent);
            LogUtil.debug(TAG,"handleAntServiceNotice language:" + language);

            String body = "";
            if (language.contains("en") && !TextUtils.isEmpty(antNoticeLanguages.getEn())) {
                body = antNoticeLanguages.getEn();
            } else if(((language.contains("zh") && language.contains("CN")) || (language.contains("zh") && language.contains("Hans")))
                    && !TextUtils.isEmpty(antNoticeLanguages.getZh_CN())) {
                body = antNoticeLanguages.getZh_CN();
            } else if (((language.contains("zh") && language.contains("TW")) || (language.contains("zh") && language.contains("HK")))
                    && !TextUtils.isEmpty(antNoticeLanguages.getZh_TW())){
                body = antNoticeLanguages.getZh_TW();
            } else {
                body = antNoticeLanguages.getDefaultLanguage();
            }

            // The thread is always that of address "1", whatever the envelope source, and it is
            // used only for the notification update.
            Recipient mSpeacialServer = Recipient.from(context, Address.fromSerialized("1"), false);
            long                  threadId       = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(mSpeacialServer);
            // Notices sent from the local number are not inserted, but the notification for the
            // "1" thread is still refreshed.
            if(!TextUtils.equals(PreferenceUtil.getLocalNumber(context),envelope.getSource())) {
                // The text is wrapped in IncomingEncryptedMessage with the same body, and msgUUID
                // is set before insertion so revokes can match it.
                IncomingTextMessage textMessage       = new IncomingTextMessage(Address.fromExternal(this.context, envelope.getSource()), envelope.getSourceDevice(), envelope.getTimestamp(), envelope.getMsgTime(), body, Optional.<SignalServiceGroup>absent(),0,envelope.getClientType());
                IncomingTextMessage  mtextmessage=    new IncomingEncryptedMessage(textMessage, body);
                mtextmessage.setMsgUUID(envelope.getMsgUUID());
                database.insertMessageInbox(mtextmessage);
            }

            MessageNotifier.updateNotification(context,threadId);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the local friend data with the server list: each friend's profile is written with
     * default ringtones and the vibrate state for id 1, avatars are fetched by a job, and saved
     * custom statuses are refreshed. Network failures from the manager propagate as IOException to
     * the caller.
     */
    public void loadFriendData() throws IOException {
        LogUtil.debug(TAG,"loadFriendData");
        List<User> userList = manager.getMyFriendList();
        RecipientDatabase database = DatabaseFactory.getRecipientDatabase(context);
        for(User item : userList) {
            // The trailing true passed to Recipient.from differs from the false used in most
            // handlers; the same flag is used for every friend in this loop.
            Recipient recipient = Recipient.from(getContext(), Address.fromSerialized(item.getNumber()), true);
            RecipientDatabase.VibrateState defaultVibrate = RecipientDatabase.VibrateState.fromId(1);
            database.setFriendProfile(recipient, ProfileKeyUtil.getProfileKeyBytes(item.getProfileKey()),
                    item.getName(),
                    item.getAvatar(),
                    1,
                    item.getUserName(),
                    item.getRemarkName(),
                    item.getMobile(),
                    item.getMessageReply(),
                    item.getBkgColor(),
                    Constant.MESSAGE_RINGTONE,defaultVibrate,
                    Constant.CALL_RINGTONE,defaultVibrate);

            // Avatar download is queued only when the server gives a non-empty avatar URL;
            // otherwise the stored avatar is left unchanged.
            if(!TextUtils.isEmpty(item.getAvatar())) {
                retrieveProfileAvatar(recipient,item.getAvatar());
            }

            // Both first-change flags become true when no status was saved before or when the
            // status differs from the saved one, and are copied unchanged when it equals the saved
            // one; a friend without a status has the saved value cleared.
            if(item.getCustomStatus() != null) {
                CustomStatus  oldCustomStatus =PreferenceUtil.getCustomStatus(context, item.getNumber());//读取本地保存值
                if(oldCustomStatus == null) {//第一次同步好友状态:临时标志本地
                    item.getCustomStatus().setFirstStatusChange(true);//设置首次变更
                    item.getCustomStatus().setFirstStatusSendChange(true);//设置首次变更
                } else if(oldCustomStatus.equals(item.getCustomStatus())) {
                    item.getCustomStatus().setFirstStatusChange(oldCustomStatus.isFirstStatusChange());//原样保存
                    item.getCustomStatus().setFirstStatusSendChange(oldCustomStatus.isFirstStatusSendChange());//原样保存
                } else {
                    item.getCustomStatus().setFirstStatusChange(true);//设置首次变更
                    item.getCustomStatus().setFirstStatusSendChange(true);//设置首次变更
                }
                PreferenceUtil.setCustomStatus(context, item.getNumber(), item.getCustomStatus());
            } else {
                PreferenceUtil.setCustomStatus(context, item.getNumber(), null);
            }
        }

        // Posted once after the whole list is written, so listeners refresh all friend statuses
        // together.
        EventBusUtils.post(new RefreshCustomStatusEvent(403));
        //刷新好友在线状态
        if (userList.size()>0) {
            LogUtil.debug(TAG,"loadFriendData 拉好友在线状态");
            context.startService(new Intent(context, LoginRuntimeService.class).putExtra("l_action", 91));
        }

    }

    /**
     * Stores one text message from a service or login envelope: skipped if its msgUUID was revoked
     * beforehand, inserted as incoming when someone else sent it, or as an outgoing row marked
     * sent when the local number sent it from another device.
     */
    public final void storeTextMessage(String relayBy, String relayId, SignalServiceEnvelope envelope,String body,Recipient recipient) {

        if(envelope.getMsgUUID() != null && ApplicationContext.getInstance().getEventQueue().get(envelope.getMsgUUID()) != null)
            return;

        CallRecordDao database =  DatabaseFactory.getCallRecordDao(context);

        updateOnlineStatus(recipient, envelope.getMsgTime()); //联系人只收到信息就更改为active

        LogUtil.debug(TAG,"handleTextMessage msgUUID:" + envelope.getMsgUUID());
        // The thread id is fetched before either branch because the outgoing insert needs it and
        // the notification update at the end uses it.
        long                  threadId       = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);

        if(!TextUtils.equals(PreferenceUtil.getLocalNumber(context), envelope.getSource())) {
            // Incoming text keeps sender address, source device, envelope timestamp and server
            // time; relay fields are set only when non-empty so blanks never overwrite defaults.
            IncomingTextMessage textMessage       = new IncomingTextMessage(Address.fromExternal(this.context, envelope.getSource()), envelope.getSourceDevice(), envelope.getTimestamp(),envelope.getMsgTime(), body,
                    Optional.<SignalServiceGroup>absent(),0,envelope.getClientType());
            IncomingTextMessage  mtextmessage=    new IncomingEncryptedMessage(textMessage, body);
            mtextmessage.setMsgUUID(envelope.getMsgUUID());
            if(!TextUtils.isEmpty(relayBy)) {
                mtextmessage.setRelayBy(relayBy);
            }
            if(!TextUtils.isEmpty(relayId)) {
                mtextmessage.setRelayId(relayId);
            }
            database.insertMessageInbox(mtextmessage);
        } else {
            // The outgoing copy is inserted with the envelope timestamp as its time, and the id
            // returned by insertMessageOutbox is passed straight to markAsSent.
            OutgoingMessage mesage = new OutgoingMessage(recipient, body,0,envelope.getClientType());
            mesage.setMsgUUID(envelope.getMsgUUID());
            if(!TextUtils.isEmpty(relayBy)) {
                mesage.setRelayBy(relayBy);
            }
            if(!TextUtils.isEmpty(relayId)) {
                mesage.setRelayId(relayId);
            }
            database.markAsSent(database.insertMessageOutbox(threadId, mesage,false,envelope.getTimestamp(),null,0),true);
        }
        if(!TextUtils.equals("2", recipient.getAddress().serialize())){
            MessageNotifier.updateNotification(context,threadId);
        }
    }

    /**
     * Parses the legacy payload as a Content message and hands its CommandMessage to a queued
     * SendCommandJob; a parse failure is printed and nothing is queued.
     */
    public final void handleCommandMessage(@NonNull SignalServiceEnvelope envelope) {
        try {
            SignalServiceProtos.CommandMessage message = SignalServiceProtos.Content.parseFrom(envelope.getLegacyMessage()).getCommandMessage();
            Log.warn(TAG, "getCommandMessage:" + message.toString());
            ApplicationContext.from(context).getJobManager().add(new SendCommandJob(
                    context,message
            ));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the shortcut status list off the main thread. doInBackground returns a code with
     * the list: 1 on success, 4 on ServiceErrorException, 3 on TimeOutException, 2 on any other
     * exception; onPostExecute acts only on 1, replacing every stored row with the new list and
     * posting RefreshCustomStatusEvent(401).
     */
    @SuppressLint("StaticFieldLeak")
    public void shortcutStatusList() {
        AsyncTask<Void, Void, Pair<Integer, List<CustomStatus>>> asyncTask = new AsyncTask<Void, Void, Pair<Integer, List<CustomStatus>>>() {
            @Override
            public Pair<Integer, List<CustomStatus>> doInBackground(Void... voids) {

                try {
                    List<CustomStatus> data = AccountManagerFactory.createManager(context).shortcutStatusList();
                    return new Pair<>(1, data);
                } catch (ServiceErrorException e) {
                    return new Pair<>(4, null);
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return new Pair<>(3, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new Pair<>(2, null);
                }
            }

            @Override
            public void onPostExecute(Pair<Integer, List<CustomStatus>> resultPair) {
                if (resultPair.first() == 1) {
                    DatabaseFactory.getShortcutStatusDatabase(context).deleteAll();
                    DatabaseFactory.getShortcutStatusDatabase(context).insertAll(resultPair.second());

                    EventBusUtils.post(new RefreshCustomStatusEvent(401));
                }
            }
        };

        // Runs on the thread pool executor so it does not wait behind other AsyncTasks on the
        // default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Applies a burn-time change and records it as a system message. The text is the close notice
     * when burn time is zero or less and the set notice with a formatted duration otherwise; the
     * stored expiry is burn time times 1000. Example: burn time 30 gives 30000 ms and the set
     * notice, 0 gives 0 and the close notice. The recipient whose expiry setting is saved at the
     * end is the target, except for incoming one-to-one changes, where it becomes the source.
     */
    public final void handleExpirationTimeChange(String msg, String source, long timeStamp, String msgUUID,int clientType) {
        try {
            ExpirationTimeChangePush expirationTimeChangePush = JsonUtil.fromJson(msg,ExpirationTimeChangePush.class);

            MmsDatabase       database             = DatabaseFactory.getMmsDatabase(context);
            Recipient recipient                 = Recipient.from(context, Address.fromSerialized(expirationTimeChangePush.getTarget()), true);
            // A group is built only when the target is a group address; its id comes from
            // decodeGroupId and its type is left UNKNOWN.
            SignalServiceGroup group               = AddressValidator.isGroup(expirationTimeChangePush.getTarget()) ? SignalServiceGroup.newBuilder(SignalServiceGroup.Type.UNKNOWN).withId(AddressValidator.decodeGroupId(expirationTimeChangePush.getTarget())).build() : null;

            // Only a change made by the local number for another target is stored as outgoing, in
            // the thread of type 2; a change whose target is the local number itself falls to the
            // incoming branch.
            if(source.equals(PreferenceUtil.getLocalNumber(context)) && !TextUtils.equals(source, expirationTimeChangePush.getTarget())) {
                String hasExpireText  = (int)expirationTimeChangePush.getBurnTime() <= 0 ?
                        context.getString(R.string.close_burn_notice, PreferenceUtil.getProfileName(this.context)) :
                        context.getString(R.string.set_burn_notice, PreferenceUtil.getProfileName(this.context), ExpireTimeFormatter.format(context, (int)expirationTimeChangePush.getBurnTime()));
                OutgoingExpirationUpdateMessage expirationTimerUpdateMessage = new OutgoingExpirationUpdateMessage(recipient,
                        hasExpireText,
                        Constant.getServerTime(System.currentTimeMillis()),
                        expirationTimeChangePush.getBurnTime() * 1000L,
                        msgUUID,
                        clientType);
                long threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdForType(recipient, 2);
                database.insertExpirationUpdateOutbox(expirationTimerUpdateMessage, threadId,false,null,0);
            } else {
                // Incoming notices name the sender through Constant.getDisplayName, whereas
                // outgoing ones use the local profile name.
                String hasExpireText = (int)expirationTimeChangePush.getBurnTime() <= 0 ?
                        context.getString(R.string.close_burn_notice,Constant.getDisplayName(source)) :
                        context.getString(R.string.set_burn_notice,Constant.getDisplayName(source), ExpireTimeFormatter.format(context, (int)expirationTimeChangePush.getBurnTime()));
                if(!AddressValidator.isGroup(expirationTimeChangePush.getTarget())) {
                    // For one-to-one changes the recipient switches from target to source, so both
                    // the blocked check and the final setExpireMessages apply to the sender.
                    recipient = Recipient.from(this.context, Address.fromSerialized(source), true);
                    if(!recipient.isBlocked()) {
                        IncomingMediaMessage mediaMessage = new IncomingMediaMessage(Address.fromExternal(this.context, source),
                                Constant.getServerTime(System.currentTimeMillis()), timeStamp, -1,
                                expirationTimeChangePush.getBurnTime() * 1000L,
                                true, Optional.fromNullable(null), Optional.of(hasExpireText), Optional.<SignalServiceGroup>absent(),
                                Optional.<List<SignalServiceAttachment>>absent(),Optional.<QuoteModel>absent(),
                                Optional.<List<Contact>>absent(), 1,
                                clientType,SlideDeck.DataType.Normal
                        );

                        // Insert failures are caught per message so setExpireMessages below still
                        // runs.
                        try {
                            mediaMessage.setMsgUUID(msgUUID);
                            database.insertMessageInbox(mediaMessage,-1);
                        } catch (MmsException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Group changes are inserted without a blocked check and carry the group built
                    // above.
                    IncomingMediaMessage mediaMessage = new IncomingMediaMessage(Address.fromExternal(this.context, source),
                            Constant.getServerTime(System.currentTimeMillis()), timeStamp, -1,
                            expirationTimeChangePush.getBurnTime() * 1000L,
                            true, Optional.fromNullable(null), Optional.of(hasExpireText), group == null ? Optional.<SignalServiceGroup>absent() : Optional.of(group),
                            Optional.<List<SignalServiceAttachment>>absent(),Optional.<QuoteModel>absent(),
                            Optional.<List<Contact>>absent(), 1,
                            clientType,SlideDeck.DataType.Normal
                    );
                    try {
                        mediaMessage.setMsgUUID(msgUUID);
                        database.insertMessageInbox(mediaMessage,-1);
                    } catch (MmsException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs after any branch, including a blocked sender whose notice was skipped, so the
            // expiry setting always follows the push.
            DatabaseFactory.getRecipientDatabase(context).setExpireMessages(recipient, (int) expirationTimeChangePush.getBurnTime());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MmsException e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses the mute change, stores mute and state for the target recipient, then notifies
     * conversation list listeners and sends a thread-change broadcast so open screens redraw.
     */
    public final void handleMuteChange(String content) {
        try {
            MuteChange change = JsonUtil.fromJson(content, MuteChange.class);
            DatabaseFactory.getRecipientDatabase(getContext()).setMute(Recipient.from(context,Address.fromSerialized(change.getTarget()),false),change.getMute(),change.getState());
            DatabaseFactory.getThreadDatabase(getContext()).notifyConversationListListeners();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BROARCAST_ACTION_THREAD_CHANGE"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles friend add (msgType 2) and removal or account destruction (msgType 3); any other
     * msgType is ignored. For an add, the friend status becomes 1, a remarks sync job is queued
     * when a local contact name exists, UI and system notifications go out, online status is
     * fetched, and unless the local number's device 1 made the change, a greeting is stored and
     * the friend list reloaded.
     */
    public final void handleFriendInfoChange(int deviceId,String source, String content, String msgUUID) {
        String sender;

        try {
            FriendInfoChange friendInfoChange = JsonUtil.fromJson(content, FriendInfoChange.class);
            sender = friendInfoChange.getNumber();
            Context mContext = context;
            RecipientDatabase database = DatabaseFactory.getRecipientDatabase(mContext);
            switch (friendInfoChange.getMsgType()) {
                case 2: {//新的好友
                    LogUtil.debug(TAG, "doHandleOtherMessage type == 7 sender:" + friendInfoChange.getNumber());
                    Recipient senderRecipient = Recipient.from(mContext, Address.fromSerialized(sender), true);
                    database.setFriendStatus(senderRecipient, 1);
                    if (!TextUtils.isEmpty(senderRecipient.getContactsName())) {
                        //从本地通讯录获取备注名称并同步
                        ApplicationContext.getInstance().getJobManager().add(new AddressBookRemarksJob(mContext, senderRecipient));
                    }
                    LogUtil.debug(TAG, "handleMyFriendChange2 BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
                    Intent msgIntent = new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
                    msgIntent.putExtra("BROARCAST_ACTION_ON_NEW_ADD_FRIEND", content);
                    LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(msgIntent);

                    MessageNotifier.showSystemNotification(getContext(), 2,
                            senderRecipient.getName() + "\t" + context.getString(R.string.has_add_freiend));

                    ApplicationContext.getInstance().getJobManager().add(new GetOnlineStatusJob(context, sender));
                    // When the local number's device 1 made the change, the method returns before
                    // the greeting and the friend reload.
                    if (TextUtils.equals(PreferenceUtil.getLocalNumber(context),source) && deviceId == 1) {
                        return;
                    }
                    OutgoingMessage mesage = new OutgoingGreetingMessage(senderRecipient,
                            context.getString(R.string.has_add_friend_and_say_hello));
                    mesage.setMsgUUID(msgUUID);
                    long threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(senderRecipient);
                    // The greeting is stored as an outgoing row with the current server time and
                    // the push msgUUID; nothing is sent over the network here.
                    DatabaseFactory.getCallRecordDao(context).insertMessageOutbox(threadId, mesage, false, Constant.getServerTime(System.currentTimeMillis()), null, 0);
                    // Reloading friends depends on manager having been set by handle() on this
                    // instance and may throw IOException, which the catch below prints.
                    loadFriendData();
                    break;
                }

                // Status starts at 0; a removal made by the local number clears the friend through
                // ConversationCleaner, while one made by the other side sets status 0, or 2 when
                // msg is "destroy", in which case the avatar and profile key are cleared and the
                // thread is marked destroyed.
                case 3: {//销毁、新设为陌生人
                    LogUtil.debug(TAG, "doHandleOtherMessage type == 9 sender:" + sender);
                    int status = 0;

                    if (TextUtils.equals(PreferenceUtil.getLocalNumber(context), source)) {//是我删除了好友
                        ConversationCleaner.removeFriend(context, sender, true);
                    } else {
                        Recipient senderRecipient = Recipient.from(mContext, Address.fromSerialized(sender), true);
                        if (TextUtils.equals("destroy", friendInfoChange.getMsg())) {
                            status = 2;//好友销毁帐号
                            LogUtil.debug(TAG, "FRIEND_DESTROY_ACCOUNT sender:" + senderRecipient.getMobile());
                            database.setProfileAvatar(senderRecipient, null);
                            database.setProfileKey(senderRecipient, null);

                            long threadId = DatabaseFactory.getThreadDatabase(mContext).getThreadIdFor(senderRecipient);
                            DatabaseFactory.getThreadDatabase(mContext).markAccountDestroyed(threadId, sender);

                        }
                        // The removed friend's online status is forced to -1 before saving so the
                        // UI stops showing them online.
                        UserOnlineStatus onlineStatus = new UserOnlineStatus();
                        onlineStatus.setOnlineStatus(-1);
                        onlineStatus.setNumber(sender);
                        database.saveOnlineStatus(senderRecipient, onlineStatus);
                        database.setFriendStatus(senderRecipient, status);

                    }
                    LogUtil.debug(TAG, "handleMyFriendChange3 BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
                    Intent myFriendIntent = new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
                    myFriendIntent.putExtra("BROARCAST_ACTION_ON_NEW_ADD_FRIEND", content);
                    myFriendIntent.putExtra("ACTION_USER_ID", sender);
                    LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(myFriendIntent);

                    // The friend's saved custom status is dropped for both removal paths before
                    // the refresh event is posted.
                    PreferenceUtil.setCustomStatus(context,sender,null);

                    EventBusUtils.post(new RefreshCustomStatusEvent(403));
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records an incoming friend request: the number from the JSON content joins the red-point
     * set, the recipient is marked as a new friend and its profile is fetched. A JSONException
     * leaves senderRecipient null, yet the broadcast is still sent and the notification is raised
     * with empty text.
     */
    public final void handleNewAddFriend(String content) throws IOException {
        LogUtil.debug(TAG, "handleNewAddFriendMessage content:" + content);

        final Intent forNewAddFriendIntent = new Intent("BROARCAST_ACTION_ON_NEW_ADD_FRIEND");
        Recipient senderRecipient = null;

        try {
            JSONObject object = new JSONObject(content);
            String number = object.getString("number");
            LogUtil.debug(TAG, "handleNewAddFriendMessage number:" + number);
            // The stored set is read, extended and written back, so adding a number already
            // present changes nothing.
            Set<String> value = PreferenceUtil.getNewFriendRedPoints(context);
            value.add(number);
            PreferenceUtil.setNewFriendRedPoints(context, value);
            LogUtil.debug(TAG, "handleNewAddFriendMessage getShowNewFriendRedPoint:" + PreferenceUtil.getNewFriendRedPoints(context).size());
            senderRecipient = Recipient.from(getContext(), Address.fromSerialized(number), true);
            DatabaseFactory.getRecipientDatabase(getContext()).markNewFriend(senderRecipient);
            ApplicationContext.getInstance().getJobManager().add(new RetrieveProfileJob(getContext(), senderRecipient));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(forNewAddFriendIntent);

        MessageNotifier.notifyFriendRequest(getContext(),
                (senderRecipient == null ? "" : senderRecipient.getName() + "\t" + context.getString(R.string.new_add_freiend_msg)));

    }

    /**
     * Parses the legacy receipt, refreshes the sender's online state, and for READ receipts bumps
     * the read count of each listed message, matched by source and that message's timestamp. The
     * envelope timestamp and server time are passed as the receipt times; other receipt types only
     * refresh the online state.
     */
    public final void handleReadReceipt(SignalServiceEnvelope envelope) {
        try {
            SignalServiceProtos.ReceiptMessage receiptMessage = SignalServiceProtos.LegacyMessage.parseFrom(envelope.getLegacyMessage()).getReceiptMessage();
            if (receiptMessage != null) {
                updateOnlineStatus(Recipient.from(context, Address.fromExternal(context, envelope.getSource()),false), envelope.getMsgTime());
                if (receiptMessage.getType() == SignalServiceProtos.ReceiptMessage.Type.READ) {
                    for (long timestamp : receiptMessage.getTimestampList()) {
                        DatabaseFactory.getMmsSmsDatabase(context).incrementReadReceiptCount(new MessagingDatabase.SyncMessageId(Address.fromExternal(context, envelope.getSource()), timestamp), envelope.getTimestamp(), envelope.getMsgTime(), true);
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivery receipts identify the message by source plus the envelope timestamp, which also
     * serves as receipt time, with the device clock as the second time; the source is masked in
     * the log line.
     */
    public final void handleDeliveryReceipt(SignalServiceEnvelope envelope) {
        Log.info(TAG, String.format("Received receipt: (XXXXX, %d)", envelope.getTimestamp()));
        DatabaseFactory.getMmsSmsDatabase(context).incrementDeliveryReceiptCount(new MessagingDatabase.SyncMessageId(Address.fromExternal(context, envelope.getSource()), envelope.getTimestamp()), envelope.getTimestamp(), System.currentTimeMillis());
    }

    /**
     * Routes a system push by its type code. A message already stored with the same timestamp ends
     * processing before anything is logged, which complements the per-instance timestamp check in
     * handle(). Unknown types are logged and ignored; JSON parse failures propagate as IOException
     * to handle().
     */
    public final void handleSystemPushMessage(SignalServiceProtos.SystemPushMessage message, String source, long timeStamp, int deviceId, long msgTime, String msgUUID, int clientType) throws IOException {

        int pushType = message.getType();
        String content = message.getContent();
        MessageRecord check=    DatabaseFactory.getMmsSmsDatabase(context).getMessageByTimestamp(timeStamp);
        if(check!= null) {
            return;
        }
        AppLogger.info(TAG, "handleSystemPushMessage type" + pushType + "  content:" + content+ "  timeStamp:"+timeStamp +" msgUUID:" +msgUUID);
        AppLogger.info(TAG, "handleSystemPushMessage getLocalNumber" + PreferenceUtil.getLocalNumber(context));
        AppLogger.info(TAG, "handleSystemPushMessage source:" + source + " sourceDevice:" + deviceId );
        switch (pushType) {
            // A profile refresh job is queued only when the parsed user has a number.
            case 1: {//用户信息变更
                User user = JsonUtil.fromJson(content, User.class);
                if(user != null && user.getNumber() != null) {
                    ApplicationContext
                            .getInstance()
                            .getJobManager()
                            .add(new RetrieveProfileJob(context, Recipient.from(context, Address.fromSerialized(user.getNumber()), false)));
                }
                LogUtil.debug(TAG, "handleSystemPushMessage user:" + user.getNumber());
                break;
            }
            // The content is a UserOnlineStatus JSON saved directly for its number.
            case 2: {//用户在线状态
                handleUserOnlineStatus(content);
                break;
            }
            case 3: {//多终端同步信息
                ApplicationContext.getInstance().getJobManager().add(new GetSettingsJob(context));
                break;
            }
            // The target's thread is obtained and hidden, then a broadcast carrying the target id
            // lets open screens react.
            case 4: {//隐藏会话
                DialogChange change = JsonUtil.fromJson(content, DialogChange.class);
                long threadId = DatabaseFactory.getThreadDatabase(getContext()).getThreadIdFor(Recipient.from(getContext(), Address.fromSerialized(change.getTarget()), true));
                DatabaseFactory.getThreadDatabase(getContext()).hideThread(threadId);
                Intent broadCast = new Intent("BROADCAST_ACTION_HIDE_CONVERSATION");
                broadCast.putExtra("USER_ID",change.getTarget());
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadCast);
                break;
            }
            // When the local number is the source, the local block state of the listed number is
            // set, with msgType 1 meaning blocked; otherwise the source is recorded as having
            // blocked this account with flag 1 or 0.
            case 5: {//拉黑状态变更
                BlackListChange change = JsonUtil.fromJson(content, BlackListChange.class);

                Recipient operateRecipient = Recipient.from(context, Address.fromSerialized(change.getNumber()), true);
                if(TextUtils.equals(PreferenceUtil.getLocalNumber(context), source)) {
                    ConversationCleaner.setBlocked(context, operateRecipient, change.getMsgType() == 1, false);
                } else {
                    ConversationCleaner.setBlockedByOther(context, Recipient.from(context, Address.fromSerialized(source), true), change.getMsgType() == 1 ? 1 : 0);
                }

                Intent intent = new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");
                intent.putExtra("ACTION_SENDER_ID",source);
                intent.putExtra("ACTION_USER_ID",operateRecipient.getAddress().serialize());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }
            case 6: {//好友备注变更
                RemarksChange change = JsonUtil.fromJson(content, RemarksChange.class);
                Recipient sender = Recipient.from(getContext(),Address.fromSerialized(change.getTarget()),true);
                DatabaseFactory.getRecipientDatabase(getContext()).setRemarkName(sender,change.getRemarkName());
                break;
            }
            // Types 10, 11 and 12 share one parser, and the type code itself is passed on so
            // AddressValidator.handleMemberChange can tell them apart.
            case 10:
            case 11:
            case 12: {
                SystemPushGroupInfoChange groupInfoChange = JsonUtil.fromJson(content, SystemPushGroupInfoChange.class);

                AddressValidator.handleMemberChange(context, groupInfoChange, pushType, source, timeStamp,msgTime, msgUUID, clientType);
                break;
            }
            case 13: {
                SystemPushGroupInfoChange change = JsonUtil.fromJson(content, SystemPushGroupInfoChange.class);
                AddressValidator.handleInfoChange(this.context, change);
                break;
            }

            // Stores the pushed nickname for the local number in that group, then posts event 1086
            // with the group id so group views reload.
            case 14:
                //修改群昵称
                SystemPushGroupInfoChange changes = JsonUtil.fromJson(content, SystemPushGroupInfoChange.class);
                DatabaseFactory.getGroupMemberDatabase(context).updateNickname(new GroupMember(PreferenceUtil.getLocalNumber(context),changes.getGroupId(),changes.getName()));
                EventBusUtils.post(new EventMessage(1086,changes.getGroupId()));
                break;

            // Types 40 and 41 share one handler, which does not receive the type code.
            case 40:
            case 41: {
                handleExpirationTimeChange(content, source, timeStamp, msgUUID,clientType);
                break;
            }
            case 20: {
                handleFriendInfoChange(deviceId, source, content, msgUUID);
                break;
            }
            // Types 60, 61 and 62 only post AppTurnToForegroundEvent; their content is not read.
            case 60:
            case 61:
            case 62: {
                EventBusUtils.post(new AppTurnToForegroundEvent());
                break;
            }
            case 42:
                handleMuteChange(content);
                break;
            // Types 31 and 32 share handleDeleteConversation; the timestamp argument is passed
            // along with content and source.
            case 31:
            case 32:
                handleDeleteConversation(content, source, timeStamp);
                break;
            case 50:
                hideConversation();
                break;
            // Type 300000 content is parsed as a Payload and handed to PushPayloadHandler.
            case 300000: {
                Payload payload = JsonUtil.fromJson(content, Payload.class);
                PushPayloadHandler.handle(context, payload);
                break;
            }
            case 30://撤销消息
                handleRevokeMessages(source, content);
                break;
            // New-friend pushes that originate from the local number end here without storing
            // anything.
            case 21://新增好友
                if  (source.equals(PreferenceUtil.getLocalNumber(context)))
                    return;
                handleNewAddFriend(content);
                break;
            default:
                LogUtil.debug(TAG,"unknown system push message type:" + pushType);
                break;
        }
    }




    /**
     * Deletes a whole conversation from both message tables. A group target deletes the group's
     * thread; for a one-to-one change the target's thread is used when the local number made it
     * and the source's thread otherwise. The thread summary is updated and listeners notified only
     * when a thread was found.
     */
    public final void handleDeleteConversation(String content, String source, long timeStamp) {
        try {

            RevoleMessagePush revole = JsonUtil.fromJson(content,RevoleMessagePush.class);
            String target = revole.getTarget();

            long threadId = -1;
            // Group addresses are recognized by the __textsecure_group__! prefix, the same test
            // used in handleRevokeMessages and the screenshot case.
            if(target.startsWith("__textsecure_group__!")) {
                // getThreadIdIfExistsFor returns -1 for an unknown conversation, so no thread is
                // created just to be deleted.
                threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(Recipient.from(context,Address.fromSerialized(target),false));
                if(threadId != -1) {
                    DatabaseFactory.getCallRecordDao(context).deleteThread(threadId);
                    DatabaseFactory.getMmsDatabase(context).deleteThread(threadId);
                }
            } else {
                if(source.equals(PreferenceUtil.getLocalNumber(context))) {
                    threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(Recipient.from(context,Address.fromSerialized(target),false));
                    if (threadId != -1) {
                        DatabaseFactory.getMmsDatabase(context).deleteThread(threadId);
                        DatabaseFactory.getCallRecordDao(context).deleteThread(threadId);
                    }
                } else {
                    threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdIfExistsFor(Recipient.from(context,Address.fromSerialized(source),false));
                    if(threadId != -1) {
                        DatabaseFactory.getMmsDatabase(context).deleteThread(threadId);
                        DatabaseFactory.getCallRecordDao(context).deleteThread(threadId);
                    }
                }
            }

            if(threadId != -1) {
                DatabaseFactory.getThreadDatabase(context).update(threadId,false);
                DatabaseFactory.getThreadDatabase(context).notifyConversationListListeners();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the raw envelope in the push database first, then decrypts it by calling
     * PushDecryptJob.handleMessage directly on this thread rather than queueing it, so decryption
     * finishes before handle() queues DelCacheMsgJob.
     */
    public final void handleEncryptedMessage(SignalServiceEnvelope envelope) {
        long messagId = DatabaseFactory.getPushDatabase(context).insert(envelope);
        LogUtil.debug(TAG, "handleMessage messageId:" + messagId);
        new PushDecryptJob(context,messagId).handleMessage();
    }

    /**
     * Deletes revoked messages by UUID from both message tables and corrects the thread's unread
     * state. The conversation is the target for groups or when the local number revoked, and the
     * source otherwise; a conversation without a thread record uses thread id -1.
     */
    public final void handleRevokeMessages(String source, String content) {
        try {
            RevoleMessagePush revole = JsonUtil.fromJson(content,RevoleMessagePush.class);
            Recipient recipient = null;

            String target = revole.getTarget();
            if(target.startsWith("__textsecure_group__!") ||
                    TextUtils.equals(PreferenceUtil.getLocalNumber(context),source)) {
                recipient = Recipient.from(context, Address.fromSerialized(target), false);
            } else{
                recipient = Recipient.from(context, Address.fromSerialized(source), false);
            }


            ChatMessage threadRecipientFrom = DatabaseFactory.getThreadDatabase(context).getThreadRecord(recipient);

            long threadId = -1;
            if(threadRecipientFrom != null) {
                threadId = threadRecipientFrom.getThreadId();
            }

            // Each UUID is handled on its own, so a list may mix messages already stored and
            // messages not yet received.
            for(int i = 0; i < revole.getMsgIds().size(); i++) {
                String id = revole.getMsgIds().get(i);

                long smsMessageId = DatabaseFactory.getCallRecordDao(context).getMessageIdByUuid(threadId,id);
                long mmsMessageId = DatabaseFactory.getMmsDatabase(context).getMessageIdByUuid(threadId,id);
                AppLogger.debug(TAG, "revokeOneMessage smsMessageId:" + smsMessageId + "mmsMessageId:" + mmsMessageId);
                // A UUID found in neither table is queued with the current time;
                // storeServiceMessage, storeTextMessage and handleNoticeMessage skip any msgUUID
                // found in this queue, so a revoke received first stops the later message from
                // being stored.
                if (smsMessageId == -1 && mmsMessageId == -1) {//未获取到--暂时只加，不删
                    ApplicationContext.getInstance().getEventQueue().add(id, System.currentTimeMillis());
                } else {
                    // The unread lookups must run before deleteByUuid, since afterwards the rows
                    // are gone and both lookups would return -1.
                    long deleteSmsMessageId = DatabaseFactory.getCallRecordDao(context).getUnreadMessageIdByUuid(threadId, id);
                    long deleteMuSmsMessageId = DatabaseFactory.getMmsDatabase(context).getUnreadMessageIdByUuid(threadId, id);

                    DatabaseFactory.getCallRecordDao(context).deleteByUuid(id);
                    DatabaseFactory.getMmsDatabase(context).deleteByUuid(id);

                    LogUtil.debug(TAG, "revokeOneMessage UnreadCount:" + threadRecipientFrom.getUnreadCount());
                    // The unread count drops by exactly 1 per revoked message, and only when the
                    // thread is known and the message was an unread text row, or an unread media
                    // row while the thread still shows at least one unread.
                    if(threadId != -1 && (deleteSmsMessageId != -1 || (deleteMuSmsMessageId != -1 && threadRecipientFrom.getUnreadCount() >= 1))) {
                        boolean isGroup = recipient != null && recipient.isGroupRecipient();

                        boolean isSelfAdministrator = false;
                        // Reads the thread's latest message by its date; if it is a group update
                        // sent by the local number, the mention flag is also reconsidered for this
                        // revoke.
                        MessageRecord messageRecord = DatabaseFactory.getMmsSmsDatabase(context).getMessageByTimestamp(threadRecipientFrom.getDate());
                        if(messageRecord != null && isGroup && messageRecord.isGroupUpdate()) {
                            ContactShareRecord record = (ContactShareRecord) messageRecord;
                            isSelfAdministrator = TextUtils.equals(PreferenceUtil.getLocalNumber(context), record.getIndividualRecipient().getAddress().serialize());
                        }

                        // The mention marker is cleared only when no unread mention remains in the
                        // media table for this thread.
                        if((threadRecipientFrom.hasUnreadMention() || isSelfAdministrator) && !DatabaseFactory.getMmsDatabase(context).hasUnreadMention(threadId)) {
                            DatabaseFactory.getThreadDatabase(context).setMentioned(threadId, false);
                        }
                        DatabaseFactory.getThreadDatabase(context).decrementUnreadCount(threadId,1);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the typing type from the legacy payload and broadcasts its number with the sender's
     * number; a type number the enum does not define returns null from valueOf and nothing is
     * sent.
     */
    public final void handleTypingMessage(SignalServiceEnvelope envelope) {
        String user = envelope.getSourceAddress().getNumber();
        LogUtil.debug(TAG, "handleTypingMessage type == 11" + user);
        try {
            SignalServiceProtos.LegacyMessage.TypingType typingType = SignalServiceProtos.LegacyMessage.parseFrom(envelope.getLegacyMessage()).getTypingType();

            if(SignalServiceProtos.LegacyMessage.TypingType.valueOf(typingType.getNumber()) == null)
                return;
            Intent noticeIntent = new Intent("BROARCAST_ACTION_USER_TYPING_MESSAGE");
            noticeIntent.putExtra("ACTION_USER_TYPING",typingType.getNumber());
            noticeIntent.putExtra("ACTION_USER_ID",user);
            LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(noticeIntent);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies account, group and message updates carried in a Content update message by switching
     * on its type; any exception in any case is caught at the end and printed, so a failure stops
     * only the current envelope.
     */
    public final void  handleUpdateMessage(@NonNull SignalServiceEnvelope envelope){
        try {
            SignalServiceProtos.UpdateMessage updateMessage = SignalServiceProtos.Content.parseFrom(envelope.getLegacyMessage()).getUpdatemessage();

            switch (updateMessage.getType()){
                // Saves the group QR code expiry under the group id and posts a
                // GroupQrCodeTimeEvent with the same values.
                case New_Group_QRCode_T:
                    if (updateMessage.getGroupQrCodeExp() !=null) {
                        PreferenceUtil.setGroupQrcodeExpiry(context, updateMessage.getGroupQrCodeExp().getGroupId(), updateMessage.getGroupQrCodeExp().getExpried());
                        Log.info(TAG, "GroupQrCodeExp GroupId "+updateMessage.getGroupQrCodeExp().getGroupId()+" Expried:"+updateMessage.getGroupQrCodeExp().getExpried());
                        EventBusUtils.post(new GroupQrCodeTimeEvent(updateMessage.getGroupQrCodeExp().getGroupId(), updateMessage.getGroupQrCodeExp().getExpried()));

                    }
                    break;
                // Time-check updates reuse the account setting only to copy the device icon switch
                // and display preferences.
                case New_Time_Check: {
                    Log.info(TAG, "New_Time_Check getAccountSetting: "+updateMessage.getAccountSetting());
                    if (updateMessage.getAccountSetting() !=null){
                        PreferenceUtil.setDeviceIconSwitch(context, updateMessage.getAccountSetting().getDeviceIconSwitch());
                        PreferenceUtil.setDeviceIconDisplay(context, updateMessage.getAccountSetting().getDeviceIconDisplay());
                    }
                    break;
                }
                // The edited content is decrypted with the stored cloud disk key whenever one
                // exists, without the conversation check used in handleServiceMessage; its pointer
                // list goes to DeleteAttachmentJob together with the edited message UUID.
                case MSG_EDIT: {
                    Log.info(TAG, "MSG_EDIT getEditMessage: " + updateMessage.getEditMessage());
                    String cloudDisk = PreferenceUtil.getCloudDiskKey(context);

                    List<SignalServiceProtos.AttachmentPointer> mDelPointer;
                    if (TextUtils.isEmpty(cloudDisk)) {
                        mDelPointer = SignalServiceProtos.AntService.parseFrom(updateMessage.getEditMessage().getContent().toByteArray()).getPointerList();
                    } else {
                        mDelPointer = SignalServiceProtos.AntService.parseFrom(CloudDiskCipher.decrpt(Base64Utils.decode(cloudDisk), updateMessage.getEditMessage().getContent().toByteArray())).getPointerList();
                    }

                    ApplicationContext
                            .getInstance()
                            .getJobManager()
                            .add(new DeleteAttachmentJob(getContext(), updateMessage.getEditMessage().getUuid(), mDelPointer));
                    break;
                }
                // Stores the mosaic setting per group id.
                case MOSAIC: {
                    if (updateMessage.getGroupSettingMosaic() != null) {
                        PreferenceUtil.setGroupMosaic(getContext(), updateMessage.getGroupSettingMosaic().getGroupId(), updateMessage.getGroupSettingMosaic().getMosaic());
                        Log.info(TAG, "getGroupSettingMosaic: "+updateMessage.getGroupSettingMosaic());
                    }
                    break;
                }
                // Account settings branch again on their own type; unlisted setting types do
                // nothing.
                case ACCOUNT_SETTING: {
                    Log.info(TAG, "ACCOUNT_SETTING getAccountSetting: "+updateMessage.getAccountSetting());
                    if (updateMessage.getAccountSetting() !=null){

                        switch (updateMessage.getAccountSetting().getType()) {
                            case DEVICE_ICON:
                                PreferenceUtil.setDeviceIconSwitch(context, updateMessage.getAccountSetting().getDeviceIconSwitch());
                                PreferenceUtil.setDeviceIconDisplay(context, updateMessage.getAccountSetting().getDeviceIconDisplay());
                                break;
                            // A set status is copied field by field into a CustomStatus and saved
                            // as the local account's status; an unset one clears it, and listeners
                            // get RefreshCustomStatusEvent(402) in both cases.
                            case CUSTOM_STATUS: {
                                if (updateMessage.getAccountSetting().getIsCustomStatusSet()) {
                                    CustomStatus myCustomStatus = new CustomStatus();
                                    myCustomStatus.setCustomId(updateMessage.getAccountSetting().getCustomStatus().getCustomId());
                                    myCustomStatus.setNumber(updateMessage.getAccountSetting().getCustomStatus().getNumber());
                                    myCustomStatus.setName(updateMessage.getAccountSetting().getCustomStatus().getName());
                                    myCustomStatus.setEmoji(updateMessage.getAccountSetting().getCustomStatus().getEmoji());
                                    myCustomStatus.setStickerId(updateMessage.getAccountSetting().getCustomStatus().getStickerId());
                                    myCustomStatus.setStickerType(updateMessage.getAccountSetting().getCustomStatus().getStickerType());
                                    myCustomStatus.setStickerPackId(updateMessage.getAccountSetting().getCustomStatus().getStickerPackId());
                                    myCustomStatus.setStickerOriginKey(updateMessage.getAccountSetting().getCustomStatus().getStickerOriginKey());
                                    myCustomStatus.setStickerThumbnailKey(updateMessage.getAccountSetting().getCustomStatus().getStickerThumbnailKey());
                                    myCustomStatus.setClearTime(updateMessage.getAccountSetting().getCustomStatus().getClearTime());
                                    myCustomStatus.setClearTimestamp(updateMessage.getAccountSetting().getCustomStatus().getClearTimestamp());
                                    myCustomStatus.setIsBusy(updateMessage.getAccountSetting().getCustomStatus().getIsBusy());
                                    PreferenceUtil.setCustomStatus(context, myCustomStatus);
                                } else {
                                    PreferenceUtil.setCustomStatus(context, null);
                                }
                                EventBusUtils.post(new RefreshCustomStatusEvent(402));//自己自定义状态变更
                                break;
                            }
                            // Triggers the asynchronous shortcut list refresh; the update's own
                            // content is not read.
                            case SHORTCUT_STATUS:
                                shortcutStatusList();
                                break;
                            // Sent by another account it only posts a foreground event; sent by
                            // the local number it stores the shield-everyone preference.
                            case ONLINE_STATUS_SETTING: {
                                if (!envelope.getSource().equals(PreferenceUtil.getLocalNumber(context))){ //对方
                                    EventBusUtils.post(new AppTurnToForegroundEvent());
                                }else {
                                    PreferenceUtil.setShieldEveryone(context,updateMessage.getAccountSetting().getOnlineStatusSetting().getShieldEveryone());
                                }
                                break;
                            }
                            case PERSONAL_STATUS_SET :{
                                // Only the value 1 enables the personal status setting; every
                                // other value disables it.
                                PreferenceUtil.setPersonalStatusSet(context,updateMessage.getAccountSetting().getPersonalStatusSet() == 1? true : false);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }
                // Records another member's screenshot as an outgoing update row of update type 19
                // holding the screenshot details as JSON; screenshots flagged as the local user's
                // own are skipped.
                case SCREENSHOT: {

                    if(updateMessage.getScreenshot() != null) {
                        Log.info(TAG, "SCREENSHOT: "+updateMessage.getScreenshot());
                        if(!updateMessage.getScreenshot().getOneself()) {//不是自己截屏
                            Recipient sender = Recipient.from(context,Address.fromExternal(context,updateMessage.getScreenshot().getNumber()),true);

                            UpdateTypeMessage screenMessage = new UpdateTypeMessage();
                            screenMessage.setUpdateType(19);
                            UpdateTypeMessage.ScreenshotMessage mScreenMessage = new UpdateTypeMessage.ScreenshotMessage();
                            mScreenMessage.setConvId(updateMessage.getScreenshot().getConvId());
                            mScreenMessage.setUsername(updateMessage.getScreenshot().getUsername());
                            mScreenMessage.setNumber(updateMessage.getScreenshot().getNumber());
                            mScreenMessage.setDeviceId(updateMessage.getScreenshot().getDeviceId());
                            mScreenMessage.setTimestamp(updateMessage.getScreenshot().getTimestamp());
                            mScreenMessage.setOneself(updateMessage.getScreenshot().getOneself());

                            screenMessage.setScreenshotMessage(mScreenMessage);

                            OutgoingMessage messageData = new OutgoingUpdateTypeMessage(sender,JsonUtil.toJson(screenMessage));
                            // The envelope timestamp and msgUUID are kept as the sent time and id,
                            // while the outbox insert below uses the current server time.
                            messageData.setSentTimeMillis(envelope.getTimestamp());
                            messageData.setMsgUUID(envelope.getMsgUUID());
                            long threadId = -1l;
                            // A group convId puts the row in the group thread; otherwise it goes
                            // into the thread with the screenshot taker.
                            if(updateMessage.getScreenshot().getConvId().startsWith("__textsecure_group__!")) {
                                threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(Recipient.from(context,Address.fromExternal(context,updateMessage.getScreenshot().getConvId()),true));
                            } else {
                                threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(sender);
                            }

                            DatabaseFactory.getCallRecordDao(context).insertMessageOutbox(threadId, messageData,false, Constant.getServerTime(System.currentTimeMillis()),null,0);
                        }
                    }

                    break;
                }
                // The typing state fields are forwarded unchanged in a TypingStateEvent.
                case TYPING_STATE: {
                    Log.info(TAG, "TYPING_STATE: "+updateMessage.getTypingState());
                    if (updateMessage.getTypingState() != null)
                        EventBusUtils.post(new TypingStateEvent(updateMessage.getTypingState().getConvId(),
                                                                        updateMessage.getTypingState().getNumber(),
                                                                        updateMessage.getTypingState().getUsername(),
                                                                        updateMessage.getTypingState().getDeviceId(),
                                                                        updateMessage.getTypingState().getTimestamp()));
                    break;
                }
                // For each entry the attachment ids are copied to a new list and the owning media
                // row is resolved by msgUUID before its attachments are deleted.
                case SCRATCHABLE_LATEX_DELETE:
                    Log.info(TAG, "SCRATCHABLE_LATEX_DELETE: "+updateMessage.getScratchableLatexDeleteList());
                    if (updateMessage.getScratchableLatexDeleteList() != null) {
                        for (SignalServiceProtos.UpdateMessage.ScratchableLatexDelete delete : updateMessage.getScratchableLatexDeleteList()){
                            List<String> ids = new ArrayList<> ();
                            for (String str:delete.getAttachmentIdsList()){
                                ids.add(str);
                            }
                            long messageId = DatabaseFactory.getMmsDatabase(context).getIdByUuid(delete.getMsgUUID());
                            MessageDeleter.deleteAttachments(ApplicationContext.getInstance(), messageId,ids);
                        }
                    }
                    break;
                // For each timer with a known message, attachments are deleted once server time
                // has reached start plus timer, and the expiry start is always written to the
                // attachment table. Example: start 1000, timer 500, server time 1600 deletes them;
                // server time 1400 only records the start. One "new_mms" event per attachment id
                // is then posted for the message's thread.
                case SCRATCHABLE_LATEX_EXPIRATION:{
                    Log.info(TAG, "SCRATCHABLE_LATEX_EXPIRATION: "+updateMessage.getScratchableLatexExpirationList());
                    AttachmentManager attDb = DatabaseFactory.getAttachmentDatabase(ApplicationContext.getInstance());
                    for(SignalServiceProtos.UpdateMessage.ScratchableLatexExpiration timer : updateMessage.getScratchableLatexExpirationList()){
                        List<String> ids = timer.getAttachmentIdsList();
                        long messageId = DatabaseFactory.getMmsDatabase(context).getIdByUuid(timer.getMsgUUID());
                        if(messageId != -1){
                            long serverTime = Constant.getServerTime(System.currentTimeMillis());
                            if(serverTime >=timer.getExpirationStartTimestamp()+timer.getExpireTimer()){
                                MessageDeleter.deleteAttachments(ApplicationContext.getInstance(), messageId,ids);
                            }
                            attDb.setExpirationStarted(messageId, ids,timer.getExpirationStartTimestamp());//更新附件表
                            long threadId = DatabaseFactory.getMmsDatabase(context).getThreadIdForMessage(messageId);
                            for(String id : ids){
                                ConversationEventSource.getInstance().post(threadId,messageId,id,"new_mms",timer.getExpirationStartTimestamp());
                            }
                        }
                    }
                    break;
                }
                // A friend's status gets the same first-change flag rules as loadFriendData. The
                // previous value is read under the envelope source, the new one saved under the
                // number inside the status, and an unset status clears the envelope source's
                // entry; RefreshCustomStatusEvent(403) is posted in every CUSTOM_STATUS case.
                case FRIENDS_SET_CUSTOM_STATUS: {
                    Log.info(TAG, "FRIENDS_SET_CUSTOM_STATUS: "+updateMessage.getFriendsCustomStatus());
                    if (updateMessage.getFriendsCustomStatus() != null) {
                        switch (updateMessage.getFriendsCustomStatus().getType()) {
                            case CUSTOM_STATUS: {
                                if (updateMessage.getFriendsCustomStatus().getIsCustomStatusSet()) {// 设置了状态
                                    CustomStatus myCustomStatus = new CustomStatus();
                                    myCustomStatus.setCustomId(updateMessage.getFriendsCustomStatus().getCustomStatus().getCustomId());
                                    myCustomStatus.setNumber(updateMessage.getFriendsCustomStatus().getCustomStatus().getNumber());
                                    myCustomStatus.setName(updateMessage.getFriendsCustomStatus().getCustomStatus().getName());
                                    myCustomStatus.setEmoji(updateMessage.getFriendsCustomStatus().getCustomStatus().getEmoji());
                                    myCustomStatus.setStickerId(updateMessage.getFriendsCustomStatus().getCustomStatus().getStickerId());
                                    myCustomStatus.setStickerType(updateMessage.getFriendsCustomStatus().getCustomStatus().getStickerType());
                                    myCustomStatus.setStickerPackId(updateMessage.getFriendsCustomStatus().getCustomStatus().getStickerPackId());
                                    myCustomStatus.setStickerOriginKey(updateMessage.getFriendsCustomStatus().getCustomStatus().getStickerOriginKey());
                                    myCustomStatus.setStickerThumbnailKey(updateMessage.getFriendsCustomStatus().getCustomStatus().getStickerThumbnailKey());
                                    myCustomStatus.setClearTime(updateMessage.getFriendsCustomStatus().getCustomStatus().getClearTime());
                                    myCustomStatus.setClearTimestamp(updateMessage.getFriendsCustomStatus().getCustomStatus().getClearTimestamp());
                                    myCustomStatus.setIsBusy(updateMessage.getFriendsCustomStatus().getCustomStatus().getIsBusy());//是否为免打扰,	false：不设置免打扰状态	true:设置免打扰状态

                                    CustomStatus oldCustomStatus =PreferenceUtil.getCustomStatus(context, envelope.getSource());//读取本地保存值
                                    if(oldCustomStatus == null) {//第一次同步好友状态:临时标志本地
                                        myCustomStatus.setFirstStatusChange(true);//设置首次变更
                                        myCustomStatus.setFirstStatusSendChange(true);//设置首次变更
                                    } else if(oldCustomStatus.equals(myCustomStatus)) {
                                        myCustomStatus.setFirstStatusChange(oldCustomStatus.isFirstStatusChange());//原样保存
                                        myCustomStatus.setFirstStatusSendChange(oldCustomStatus.isFirstStatusSendChange());//原样保存
                                    } else {
                                        myCustomStatus.setFirstStatusChange(true);//设置首次变更
                                        myCustomStatus.setFirstStatusSendChange(true);//设置首次变更
                                    }

                                    PreferenceUtil.setCustomStatus(context, updateMessage.getFriendsCustomStatus().getCustomStatus().getNumber(), myCustomStatus);//本地保存更新的状态
                                } else {//没有设置状态
                                    PreferenceUtil.setCustomStatus(context, envelope.getSource(), null);//本地保存更新的状态
                                }
                                EventBusUtils.post(new RefreshCustomStatusEvent(403));//通知好友状态变更
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }
                // Converts the delete list and leaves the deletion to a queued RevokeMessageJob
                // together with the envelope source.
                case New_Delete_Msg:{
                    List<SignalServiceDeleteMessage>  deleteMessagesList= buildDeleteMessages(updateMessage.getDeleteMessageList());
                    ApplicationContext.getInstance().getJobManager().add(new RevokeMessageJob(getContext(), envelope.getSource(), deleteMessagesList));
                    System.out.println("New_Delete_Msg:"+ deleteMessagesList.toString());

                    break;
                }
                // Read marks from another account raise the group read receipt count of each
                // listed message, using the item's group id or the envelope source when none is
                // set. Read marks from the local number mark the listed messages read in both
                // tables, then update the last read time, the conversation list, reminders and
                // notifications.
                case New_ReadMetion_Msg:{

                    List<SignalServiceReadMetion>  list = buildReadMentions(updateMessage.getReadMetionsList());


                    if( !envelope.getSource().equals(PreferenceUtil.getLocalNumber(context)) ) {
                        for (SignalServiceReadMetion item:
                             list) {
                            DatabaseFactory.getMmsSmsDatabase(context).incrementGroupReadReceiptCount(new MessagingDatabase.SyncMessageId(Address.fromExternal(context,item.getSender()), item.getTimestamp()), item.getTimestamp(),envelope.getMsgTime(), true,TextUtils.isEmpty(item.getGroupId()) ? envelope.getSource() : item.getGroupId());//对方已读我的消息
                        }
                    } else {
                        for (SignalServiceReadMetion item:
                                list) {
                            DatabaseFactory.getCallRecordDao(context).markReadFromSync(new MessagingDatabase.SyncMessageId(Address.fromExternal(context,item.getSender()), item.getTimestamp()), envelope.getTimestamp(), true);
                            DatabaseFactory.getMmsDatabase(context).markReadFromSync(new MessagingDatabase.SyncMessageId(Address.fromExternal(context,item.getSender()), item.getTimestamp()), envelope.getTimestamp(), true);
                        }
                        MessageNotifier.setLastReadTime(envelope.getTimestamp());
                        DatabaseFactory.getThreadDatabase(getContext()).notifyConversationListListeners();
                        MessageNotifier.cancelReminder();
                        MessageNotifier.updateNotification(context);
                    }
                    break;
                }
                // A reset with a new QR code saves its URL and expiry as JSON under the group id
                // and posts an UpdateGroupQrCodeEvent with the same object.
                case New_Group_QRCode_RESET:
                    if (updateMessage.getGroupQrCodeReset() != null){
                        if(updateMessage.getGroupQrCodeReset().getGroupQRCode()!=null){
                            ResQrcodeUrl challQrcode=new ResQrcodeUrl();
                            challQrcode.setExpried(updateMessage.getGroupQrCodeReset().getGroupQRCode().getExpried());
                            challQrcode.setQrcodeUrl(updateMessage.getGroupQrCodeReset().getGroupQRCode().getQrcodeUrl());
                            PreferenceUtil.setGroupQrCodeUrl(context,updateMessage.getGroupQrCodeReset().getGroupId(), JsonUtil.toJson(challQrcode));
                            Log.info(TAG, "getGroupId: "+updateMessage.getGroupQrCodeReset().getGroupId()+" , "+JsonUtil.toJson(challQrcode));
                            EventBusUtils.post(new UpdateGroupQrCodeEvent(updateMessage.getGroupQrCodeReset().getGroupId(), challQrcode));
                        }
                    }


                    break;

                // Skipped when the local account's device 1 made the change; otherwise the rebuilt
                // chat admin right is stored per group and a broadcast tells open screens to
                // reload it.
                case NEW_UPDATE_GROUP_CHATRIGHT: {
                    if((updateMessage.getChatAdminbanedRight().getAccount().equals(PreferenceUtil.getLocalNumber(getContext()))) && (updateMessage.getChatAdminbanedRight().getDeviceId() == 1)){
                        break;
                    }
                    UpdateMessage myUpdateMessage = buildUpdateMessage(updateMessage);
                    PreferenceUtil.setGroupChatAdminRight(updateMessage.getChatAdminbanedRight().getGroupId(), myUpdateMessage.getChatAdminRight());
                    LogUtil.debug(TAG, "NEW_UPDATE_GROUP_CHATRIGHT:  "+updateMessage.getChatAdminbanedRight().toString()+" myUpdateMessage.getChatAdminRight():"+ myUpdateMessage.getChatAdminRight().toString() );
                    Intent updatefriendIntent = new Intent("BROARCAST_ACTION_NEW_UPDATE_GROUP_CHATRIGHT");
                    LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).sendBroadcast(updatefriendIntent);
                    }
                    break;

                default:
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Copies the update's fields into an UpdateMessage; the chat admin value, group id and admin
     * right come from the banned-right section, and buildChatAdminRight returns null when that
     * section is absent.
     */
    public final UpdateMessage buildUpdateMessage(SignalServiceProtos.UpdateMessage updateMessage) {
        SignalServiceChatAdminRight chatAdminRight = null;
        long chatAdmin=0;
        String groupId=null;
        if(updateMessage.getChatAdminbanedRight() != null){
            chatAdmin = updateMessage.getChatAdminbanedRight().getChatAdmin();
            groupId = updateMessage.getChatAdminbanedRight().getGroupId();
            chatAdminRight = buildChatAdminRight(updateMessage);

        }
        long lastMessageId = updateMessage.getLastMessageId();
        long inboxMsgId = updateMessage.getInboxMsgId();
        long outboxMsgId = updateMessage.getOutboxMsgId();
        int unreadCount = updateMessage.getUnreadCount();
        long clearMsgId = updateMessage.getClearMsgId();
        String convID = updateMessage.getConvID();
        int readcount = updateMessage.getReadcount();
        long readMsgId = updateMessage.getReadMsgId();
        long readMsgTime = updateMessage.getReadMsgTime();
        UpdateMessage data= new UpdateMessage(
                chatAdmin,
                groupId,
                chatAdminRight,
                updateMessage.getType(),
                lastMessageId,
                inboxMsgId,
                outboxMsgId,
                unreadCount,
                clearMsgId,
                convID,
                readcount,
                readMsgId,
                readMsgTime
        );
        return data;
    }
    /**
     * Converts each protobuf delete entry into a SignalServiceDeleteMessage in order; a null list
     * returns null rather than an empty list.
     */
    public final List<SignalServiceDeleteMessage> buildDeleteMessages(List<SignalServiceProtos.UpdateMessage.DeleteMessage> deleteMessages){
        if(deleteMessages == null)
            return null;
        List<SignalServiceDeleteMessage>  data= new LinkedList<>();
        for (SignalServiceProtos.UpdateMessage.DeleteMessage item: deleteMessages
        ) {
            SignalServiceDeleteMessage mSignalServiceDeleteMessage = new SignalServiceDeleteMessage(item.getGroupId(),
                    item.getMsgUUID(),
                    item.getSender(),
                    item.getTimestamp(),
                    item.getSenderDeviceId(),
                    item.getCleanAll(),
                    item.getCleanTime(),
                    item.getToAccountClean(),
                    item.getDelConv());
            data.add(mSignalServiceDeleteMessage);

        }
         return data;
    }
    /**
     * Converts each read mention entry in order, keeping sender, timestamp, UUID, group id and the
     * read-all flag; a null list returns null.
     */
    public final List<SignalServiceReadMetion> buildReadMentions(List<SignalServiceProtos.UpdateMessage.ReadContentMetion> metions){

        if(metions == null)
            return null;
        List<SignalServiceReadMetion>  data= new LinkedList<>();
        for (SignalServiceProtos.UpdateMessage.ReadContentMetion item: metions
        ) {
            SignalServiceReadMetion mSignalServiceReadMetion = new SignalServiceReadMetion(item.getSender(),
                    item.getTimestamp(),
                    item.getMsgUUID(),
                    item.getGroupId(),
                    item.getReadall()
                    );
            data.add(mSignalServiceReadMetion);

        }
        return data;
    }

    /**
     * Returns null when the update has no banned-right section; otherwise each exception entry
     * keeps account, chat admin value, until and updated time, in list order.
     */
    public final SignalServiceChatAdminRight buildChatAdminRight(SignalServiceProtos.UpdateMessage updateMessage) {
        if(!updateMessage.hasChatAdminbanedRight())
            return null;
        List<SignalServiceChatAdminExecption> signalServiceChatAdminExecptions= new LinkedList<>();
        for(SignalServiceProtos.UpdateMessage.ChatAdminExecption execptions: updateMessage.getChatAdminbanedRight().getChatAdminExecptionsList()){
            SignalServiceChatAdminExecption execption = new SignalServiceChatAdminExecption(execptions.getAccount(),execptions.getChatAdmin(),execptions.getUntil(),execptions.getUpdated());
            signalServiceChatAdminExecptions.add(execption);
        }
        SignalServiceChatAdminRight chatAdminRight = new SignalServiceChatAdminRight(updateMessage.getChatAdminbanedRight().getChatAdmin(),
                                                                                                            updateMessage.getChatAdminbanedRight().getGroupId(),
                                                                                                            signalServiceChatAdminExecptions);
        return chatAdminRight;
    }

    /**
     * Resolves a quote against local messages. An absent quote, an id of zero or less, or a null
     * author yields absent. When the quoted message exists locally, its slide deck attachments are
     * used if it is media and the flag passed to QuoteModel is false; when it does not, the flag
     * is true and attachments come from the quote's own pointers.
     */
    public final Optional<QuoteModel> buildQuote(Optional<SignalServiceDataMessage.Quote> quote) {
        if(!quote.isPresent())
            return Optional.absent();
        if (quote.get().getId() <= 0) {
            Log.warn(TAG, "Received quote without an ID! Ignoring...");
            return Optional.absent();
        }

        if (quote.get().getAuthor() == null) {
            Log.warn(TAG, "Received quote without an author! Ignoring...");
            return Optional.absent();
        }

        Address author                      = Address.fromExternal(context, quote.get().getAuthor().getNumber());
        MessageRecord   quotedMessage          = DatabaseFactory.getMmsSmsDatabase(context).getMessageFor(quote.get().getId(), author);
        List<Attachment> quoteAttachments       = new LinkedList<>();

        if (quotedMessage != null) {
            Log.info(TAG, "Found matching message record...");

            if (quotedMessage.isMms()) {
                ContactShareRecord sharedContact = (ContactShareRecord) quotedMessage;
                quoteAttachments = sharedContact.getSlideDeck().asAttachments();
            }
            return Optional.of(new QuoteModel(quote.get().getId(),
                    author,
                    quote.get().getText(),
                    false,
                    quoteAttachments));


        } else {
            Log.warn(TAG, "Didn't find matching message record...");
            return  Optional.of(new QuoteModel(quote.get().getId(),
                    author,
                    quote.get().getText(),
                    true,
                    PointerAttachment.forPointers(quote.get().getAttachments())));
        }

    }

    /**
     * Builds exactly one shared contact from the card: display name, the number as a HOME phone,
     * and the avatar with its profile flag when present. It is then mapped to the local Contact
     * model, so a non-null card always yields a one-element list.
     */
    public final Optional<List<Contact>> buildContacts(SignalServiceEnvelope envelope, SignalServiceProtos.ContactCard contacts) {
        if(contacts == null)
            return Optional.absent();
        List<SharedContact> cards = new LinkedList<>();
        SharedContact.Builder builder = SharedContact.newBuilder().setName(SharedContact.Name.newBuilder().setDisplay(contacts.getName()).build());

        builder.withPhone(SharedContact.Phone.newBuilder().setValue(contacts.getNumber()).setType(SharedContact.Phone.Type.HOME).build());
        if(contacts.hasAvatar()) {
            builder.setAvatar(SharedContact.Avatar.newBuilder().withAttachment(createAttachmentPointer(envelope, contacts.getAvatar().getAvatar())).withProfileFlag(contacts.getAvatar().getIsProfile()).build());
        }
        cards.add(builder.build());

        List<Contact> contactList = new ArrayList<>(cards.size());

        for (SharedContact contact : cards) {
            contactList.add(ContactModelMapper.remoteToLocal(contact));
        }

        return Optional.of(contactList);

    }

    /**
     * Copies id, pack id, both URLs, the emoji text, size and type into a SignalServiceEmoji; a
     * null input yields absent.
     */
    public final Optional<SignalServiceEmoji> createEmoji(SignalServiceProtos.Emoji emoji) {
        if(emoji == null)
            return Optional.absent();
        SignalServiceEmoji signalServiceEmoji = new SignalServiceEmoji(emoji.getId(),
                emoji.getPackId(),
                emoji.getThumbnailUrl(),
                emoji.getOriginUrl(),
                emoji.getEmoji(),
                emoji.getWidth(),
                emoji.getHeight(),
                emoji.getType()
                );
        return Optional.of(signalServiceEmoji);
    }

    /**
     * Converts a protobuf pointer into a SignalServiceAttachmentPointer using the envelope relay.
     * Optional fields become absent when the proto lacks them, except duration, which is always
     * present. The lowest bit of flags becomes the boolean argument: flags 3 gives true, flags 2
     * gives false.
     */
    public final SignalServiceAttachmentPointer createAttachmentPointer(SignalServiceEnvelope envelope, SignalServiceProtos.AttachmentPointer pointer) {

        SignalServiceAttachmentPointer attachmentPointer = new SignalServiceAttachmentPointer(pointer.getId(),
                pointer.getContentType(),
                pointer.getKey().toByteArray(),
                envelope.getRelay(),
                pointer.hasSize() ? Optional.of(pointer.getSize()) : Optional.<Integer>absent(),
                pointer.hasThumbnail() ? Optional.of(pointer.getThumbnail().toByteArray()) : Optional.<byte[]>absent(),
                pointer.getWidth(), pointer.getHeight(),

                pointer.hasDigest() ? Optional.of(pointer.getDigest().toByteArray()) : Optional.<byte[]>absent(),
                pointer.hasFileName() ? Optional.of(pointer.getFileName()) : Optional.<String>absent(),
                (pointer.getFlags() & 1) != 0,
                Optional.of((long) pointer.getDuration()),
                pointer.getExpireTimestamp(),
                pointer.getCaption(),
                pointer.getUploadTimestamp());

        return attachmentPointer;
    }

    /**
     * Queues a RetrieveProfileAvatarJob for the recipient and URL; nothing is downloaded on this
     * thread.
     */
    public final void retrieveProfileAvatar(Recipient recipient, String url) {

        ApplicationContext
                .from(context)
                .getJobManager()
                .add(new RetrieveProfileAvatarJob(context, recipient, url));

    }

    /**
     * Saves a pushed online status for the number it names; a parse failure is printed and nothing
     * is saved.
     */
    public final void handleUserOnlineStatus(String content) {
        try {
            UserOnlineStatus status = JsonUtil.fromJson(content,UserOnlineStatus.class);
            Recipient recipient = Recipient.from(context, Address.fromSerialized(status.getNumber()), true);
            DatabaseFactory.getRecipientDatabase(context).saveOnlineStatus(recipient,status);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the conversation of address "2" if its thread exists, sets the service conversation
     * state to 2 with cleared snippet and date, and broadcasts the hide with user id "2" even when
     * no thread was found.
     */
    public final void hideConversation() {
        final long threadId = DatabaseFactory.getThreadDatabase(getContext()).getThreadIdIfExistsFor(Recipient.from(getContext(), Address.fromSerialized("2"), false));
        if(threadId != -1) {
            DatabaseFactory.getThreadDatabase(getContext()).hideThread(threadId);
        }
        PreferenceUtil.setServiceConversationState(context, 2);
        PreferenceUtil.setServiceConversationSnippet(context, null);
        PreferenceUtil.setServiceConversationDate(context, null);

        Intent broadCastIntent = new Intent("BROADCAST_ACTION_HIDE_CONVERSATION");
        broadCastIntent.putExtra("USER_ID","2");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadCastIntent);
    }

    /**
     * Last-seen only moves forward to msgTime. A contact is written as online and announced by
     * broadcast only when the message is under 60000 ms old and their stored status is not 1.
     * Example: a message 20 s old marks them; one 90 s old only advances last-seen in memory.
     * Group recipients return immediately.
     */
    public final void updateOnlineStatus(Recipient recipient, long msgTime) {
        if(recipient.isGroupRecipient()) {
            return;
        }
        UserOnlineStatus status = recipient.getOnlineStatus();
        if(recipient.getOnlineStatus().getLastSeen() < msgTime) {
            status.setLastSeen(msgTime);
        }
        if ((System.currentTimeMillis() - msgTime) < 60000
                && (recipient.getOnlineStatus() == null
                || recipient.getOnlineStatus().getOnlineStatus() != 1)) {
            status.setNumber(recipient.getAddress().serialize());
            DatabaseFactory.getRecipientDatabase(context).setOnlineStatus(recipient, status, false);
            Intent observerIntent = new Intent("BROADCAST_ACTION_SHOW_ONLINE");
            observerIntent.putExtra("USER_ID", recipient.getAddress().serialize());
            LocalBroadcastManager.getInstance(context).sendBroadcast(observerIntent);
        }
    }
}
