/*
 * Carries out the conversation screen's page, dialog and call requests. It gates actions on a
 * calling flag and on the voice-note recorder captured when a recording starts here. interceptSend
 * stops a blocked recipient with a toast, and interceptAction, isCallBlocked, checkIdle and
 * runWhenIdle build on it or on those two states. Most page methods end in openProfile or in an
 * activity started from the fragment, and return quietly when the fragment has no context or
 * activity. The confirmation dialogs are wrapped in Flowables that emit the answer and complete,
 * or complete empty when cancelled.
 */
package app.shared.core.ui.conversation.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.beltadex.ant.R;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.databinding.ConversationTitleViewBinding;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.widgets.ConversationRecyclerView;
import com.beltadex.ant.ui.share.ForwardMessage;
import com.beltadex.ant.util.ToastUtil;

import java.util.List;
import java.util.Set;

import app.core.main.chat.options.model.ChatOptionsModel;
import app.lib.core.ui.selection.SelectionEntry;
import app.shared.core.ui.chat.controllers.PagesController;
import com.beltadex.ant.util.rx.ResultObserver;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import lib.app.main.ui.task.PermissionRequest;
import shared.ant.app.ui.chat.options.KeyboardListener;

/**
 * The pages, calls and checks a conversation starts: whether an action may run now (no call or
 * recording in the way, the recipient can be reached), the camera, calls, details pages.
 */
public class CallManager implements PagesController {

    /** Request code of the camera started from the conversation. */
    public static final int TAKE_PHOTO = 7;
    /** Request code of the place picker (the conversation's PICK_LOCATION). */
    public static final int PICK_LOCATION = 237;
    /** Request code of the share screen a forward opens (the conversation's MY_REQUEST_CODE). */
    public static final int FORWARD = 52;

    /**
     * While true, interceptAction refuses, and checkIdle and runWhenIdle treat the screen as busy.
     */
    private boolean calling;
    /** The conversation's voice-note recorder, once a recording was started here (it knows whether it still records). */
    private DraftState draftState;

    /** The answer of the gallery sync dialog. */
    public interface SyncCallback {
        void onResult(boolean result);
    }

    /** True when the send must not go ahead (the recipient is blocked). */
    public boolean interceptSend(Context context, Recipient recipient, KeyboardListener keyboardListener) {
        // A null recipient counts as not blocked, so the send goes ahead.
        if (recipient != null && recipient.isBlocked()) {
            ToastUtil.showToast(context, "The contact is blocked");
            return true;
        }
        return false;
    }

    /** True when a recording or camera action must not start now (a call or recording runs). */
    public boolean interceptAction(Context context, Recipient recipient, KeyboardListener keyboardListener) {
        // Short-circuits: while a call is marked, the blocked check and its toast are skipped.
        return calling || interceptSend(context, recipient, keyboardListener);
    }

    public boolean isCallBlocked(Context context, Recipient recipient, KeyboardListener keyboardListener) {
        // Here a running recording blocks instead of a call, and the toast shows only when no
        // recording runs and the recipient is blocked.
        return isRecording() || interceptSend(context, recipient, keyboardListener);
    }

    /** Emits whether the screen is idle (no call and no recording). */
    public Flowable<Boolean> checkIdle(Context context) {
        // The state is read when checkIdle is called, not when subscribed, and is emitted once.
        return Flowable.just(!calling && !isRecording());
    }

    public void handleUnsupportedRecipient(FragmentActivity activity, ConversationViewBinding binding, android.os.Bundle arguments) {
        if (activity != null) ToastUtil.showToast(activity, "This conversation can't receive messages");
    }

    public void sendContactCard(ConversationFragment fragment, Uri contactUri) {
        if (contactUri == null) return;
        // Hands the uri to the fragment's result handler as a successful result under request code
        // 4, so a contact card takes the same path as any returned result.
        fragment.onActivityResult(4, android.app.Activity.RESULT_OK, new Intent().setData(contactUri));
    }

    public void openCamera(ConversationFragment fragment, Recipient recipient, long threadId, int distributionType) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera starts only when some app can take pictures; otherwise nothing happens. The
        // photo is written to a fresh capture uri from the fragment's attachment manager and comes
        // back to the fragment as TAKE_PHOTO.
        if (fragment.getActivity() != null && intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.attachmentManager.newCaptureUri());
            fragment.startActivityForResult(intent, TAKE_PHOTO);
        }
    }

    public void closePopup() {
    }

    public void pauseAudio() {
        ant.app.core.audio.VoicePlayer.stopAll();
    }

    public void dismissTurnUpVoice() {
    }

    /** A voice message (type 0) is recorded once the microphone is allowed. */
    public void startRecording(ConversationFragment fragment, Recipient recipient, int type) {
        // Other types and a fragment without an activity do nothing.
        if (type != 0 || fragment.getActivity() == null) return;
        PermissionRequest.request(fragment.getActivity(), fragment.getString(R.string.request_permission_for_voice_message),
                Manifest.permission.RECORD_AUDIO)
                .subscribe(new ResultObserver<Boolean>() {
                    @Override
                    public void onComplete() {
                        // Captured once the permission request completes and before start, so
                        // isRecording follows the fragment's recorder from here on; if start
                        // refuses, isActive simply stays false.
                        draftState = fragment.draftState;
                        fragment.draftState.start();
                    }
                });
    }

    public void stopRecording() {
        // Forgets the recorder without stopping it, so isRecording is false until the next
        // startRecording.
        draftState = null;
    }

    private boolean isRecording() {
        return draftState != null && draftState.isActive();
    }

    /** Opens the place picker; the picked place comes back to the conversation as PICK_LOCATION. */
    public void showLocationPicker(ConversationTitleViewBinding anchor, ChatOptionsModel model) {
        Context context = anchor.getRoot().getContext();
        // Unwraps ContextWrapper layers until an Activity turns up, since a view's context may be
        // a wrapper; if no Activity is found, the picker is not opened.
        while (!(context instanceof android.app.Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        if (context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) context;
            activity.startActivityForResult(new com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder().build(activity), PICK_LOCATION);
        }
    }

    public void openConversationDetail(boolean isGroup, ConversationFragment fragment, Recipient recipient, long threadId, int distributionType) {
        if (recipient == null) return;
        if (fragment.getContext() != null) {
            // A person's chat: the friend's details; a group's: the group's (the chat's thread goes along).
            Intent intent = new Intent(fragment.getContext(), isGroup ? com.beltadex.ant.ui.group.GroupDetailActivity.class
                    : com.beltadex.ant.ui.friends.FriendDetailActivity.class);
            intent.putExtra("recipient_address", recipient.getAddress());
            intent.putExtra("thread_id", threadId);
            fragment.startActivity(intent);
            return;
        }
        openProfile(fragment, recipient.getAddress().serialize());
    }

    public void openAddressPage(ConversationFragment fragment, Address address) {
        if (address != null) openProfile(fragment, address.serialize());
    }

    public void showGalleryDialog(Context context, Recipient recipient, SyncCallback callback) {
        // Answers true at once, on the caller's thread, without showing a dialog.
        callback.onResult(true);
    }

    public void shareContact(ConversationTitleViewBinding anchor, ConversationRecyclerView list) {
    }

    public void previewAlbum(ConversationFragment fragment, Intent intent) {
        if (intent != null) fragment.startActivity(intent);
    }

    @Override
    public void openProfile(ConversationFragment fragment, String address) {
        if (fragment.getContext() == null) return;
        // The address goes as EXTRA_TARGET_USERID. Mentions, contact cards, add-friend, address
        // pages and the conversation-detail fallback all end here.
        Intent intent = new Intent(fragment.getContext(), com.beltadex.ant.ui.friends.UserDetailActivity.class);
        intent.putExtra("EXTRA_TARGET_USERID", address);
        fragment.startActivity(intent);
    }

    @Override
    public void openMentionProfile(ConversationFragment fragment, String address, long threadId) {
        // The thread id is not passed on, so a mention opens the same profile page as any other
        // address.
        openProfile(fragment, address);
    }

    @Override
    public void openContact(ConversationFragment fragment, Contact contact) {
        // Only the first phone number serves as the profile address, and a null contact or one
        // without numbers opens nothing.
        if (contact != null && !contact.getPhoneNumbers().isEmpty()) openProfile(fragment, contact.getPhoneNumbers().get(0).getNumber());
    }

    /** The message's details: whom it is to or from, when it was sent (and received), how far it went. */
    @Override
    public void openMessageDetail(ConversationFragment fragment, MessageRecord messageRecord, Recipient recipient) {
        Context context = fragment.getContext();
        if (context == null) return;
        // Dates use the device locale's default date and time style.
        java.text.DateFormat format = java.text.DateFormat.getDateTimeInstance();
        StringBuilder detail = new StringBuilder();
        if (messageRecord.isOutgoing()) {
            detail.append(context.getString(R.string.message_detail_to, recipient.toShortString()));
        } else {
            // For an incoming message, the line names the message's individual sender rather than
            // the chat's recipient.
            detail.append(context.getString(R.string.message_detail_from, messageRecord.getIndividualRecipient().toShortString()));
        }
        detail.append('\n').append(context.getString(R.string.message_detail_sent, format.format(new java.util.Date(messageRecord.getTimestamp()))));
        if (messageRecord.isOutgoing()) {
            // Checks run in order failed, read, delivered, sent, so a message that is both
            // delivered and read shows as read.
            detail.append('\n').append(context.getString(messageRecord.isFailed() ? R.string.AlertView_message_failed
                    : messageRecord.isRemoteRead() ? R.string.DeliveryStatusView_read
                    : messageRecord.isDelivered() ? R.string.DeliveryStatusView_delivered : R.string.DeliveryStatusView_sent));
        } else {
            detail.append('\n').append(context.getString(R.string.message_detail_received, format.format(new java.util.Date(messageRecord.getDateReceived()))));
        }
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(R.string.message_action_details)
                .setMessage(detail)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Whom the group message could not be sent to. */
    @Override
    public void openSendFailure(ConversationFragment fragment, MessageRecord messageRecord, Recipient recipient) {
        if (fragment.getContext() == null) return;
        Intent intent = new Intent(fragment.getContext(), com.beltadex.ant.chat.MessageSendFailedActivity.class);
        // The failed list, group id, message uuid and message type travel as extras under these
        // keys for the failure screen to read.
        intent.putExtra("SEND_FAILED_LIST_EXTRA", messageRecord.getSendFailedList());
        intent.putExtra("GROUP_ID_EXTRA", recipient.getAddress().getId());
        intent.putExtra("MESSAGE_ID_EXTRA", messageRecord.getMessageUuid());
        intent.putExtra("MESSAGE_TYPE_EXTRA", messageRecord.getMessageType());
        fragment.startActivity(intent);
    }

    /** The user's profile, where a friend request can be sent. */
    @Override
    public void openAddFriend(ConversationFragment fragment, Address address) {
        if (address != null) openProfile(fragment, address.serialize());
    }

    @Override
    public void openForward(ConversationFragment fragment, Recipient recipient, List<ForwardMessage> messages, boolean resendable) {
        if (fragment.getActivity() == null) return;
        // For a result: back in the conversation, the list's held updates go through.
        fragment.startActivityForResult(com.beltadex.ant.contactshare.ContactShareUtils.forwardIntent(fragment.getActivity(),
                recipient.getAddress().serialize(), messages), FORWARD);
    }

    @Override
    public void openForward(ConversationFragment fragment, Recipient recipient, List<ForwardMessage> messages) {
        openForward(fragment, recipient, messages, false);
    }

    @Override
    public void startCall(ConversationFragment fragment, Recipient recipient, int type) {
        app.shared.core.util.CallUtils.startCall(fragment.getActivity(), recipient, type);
    }

    @Override
    public void runWhenIdle(ConversationFragment fragment, Runnable action) {
        // When the screen is busy, the action is dropped, not queued.
        if (!calling && !isRecording()) action.run();
    }

    @Override
    public Flowable<Object> confirmAddFriend(Context context, MessageRecord messageRecord) {
        // The dialog is built and shown on each subscription, so it must be subscribed on the main
        // thread. OK emits the message record itself and completes, while Cancel, the back key or
        // a tap outside only complete.
        return Flowable.create(emitter -> new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(R.string.home_add_friend)
                .setMessage(context.getString(R.string.add_friend_confirm, messageRecord.getRecipient().toShortString()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    emitter.onNext(messageRecord);
                    emitter.onComplete();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> emitter.onComplete())
                .setOnCancelListener(dialog -> emitter.onComplete())
                .show(), BackpressureStrategy.LATEST);
    }

    @Override
    public Flowable<Boolean> confirmDelete(Context context, Recipient recipient, Set<MessageRecord> messageRecords) {
        return askDelete(context, messageRecords);
    }

    @Override
    public Flowable<Boolean> confirmDeleteSelected(Context context, Recipient recipient, Set<MessageRecord> messageRecords, Set<SelectionEntry> selectionEntries) {
        // Both confirm forms ask the same question, decided by the messages alone.
        return askDelete(context, messageRecords);
    }

    /**
     * Asks how to delete: the answer is true to delete from the user's own devices only, false to
     * delete for everyone (offered when every message is the user's own and was sent). Cancelling
     * deletes nothing.
     */
    private Flowable<Boolean> askDelete(Context context, Set<MessageRecord> messageRecords) {
        // Starts true, so an empty set offers both choices; any incoming or failed message removes
        // the "for everyone" choice.
        boolean ownSent = true;
        for (MessageRecord record : messageRecords) {
            if (!record.isOutgoing() || record.isFailed()) ownSent = false;
        }
        String[] options = ownSent
                ? new String[] {context.getString(R.string.message_delete_for_me), context.getString(R.string.message_delete_for_everyone)}
                : new String[] {context.getString(R.string.message_delete_for_me)};
        return Flowable.create(emitter -> new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(R.string.message_action_delete)
                .setItems(options, (dialog, which) -> {
                    // which is the tapped list index: 0 ("for me") emits true, and 1 ("for
                    // everyone") emits false.
                    emitter.onNext(which == 0);
                    emitter.onComplete();
                })
                .setOnCancelListener(dialog -> emitter.onComplete())
                .show(), BackpressureStrategy.LATEST);
    }
}
