/*
 * Renders a shared-contact message and routes taps on it. updateFooter binds the first shared
 * contact of messageRecord into contactView, along with the footer, the event listener, a wrapped
 * debounced click listener and the inherited long-click listener. ContactClickListener then
 * checks, in order, a failed send, a non-empty failure reason and whether the contact's first
 * phone number is blocked. Only when none of these apply does it hand the contact to the
 * conversation's eventListener.
 */
package com.beltadex.ant.chat.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.components.SharedContactView;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.events.HideKeyboardEvent;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.util.DebouncedClickListener;
import com.beltadex.ant.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * Subclasses must assign contactView before updateFooter runs, since updateFooter dereferences it
 * without a check.
 */
public abstract class ConversationShareContactsItem extends ConversationItem {

    public SharedContactView contactView;

    /**
     * Both listeners are created once per item and reused on every rebind, so the instance given
     * to contactView stays the same across updateFooter calls.
     */
    public final ContactEventListener contactEventListener = new ContactEventListener();
    public final ContactClickListener clickListener = new ContactClickListener();

    public ConversationShareContactsItem(Context context, boolean isGroupThread) {
        super(context, isGroupThread);
    }

    @Override
    public void updateFooter() {
        // Casts to MediaMmsMessageRecord and reads index 0, so the record must be of that type and
        // hold at least one shared contact; only the first contact is shown.
        contactView.setContact(((MediaMmsMessageRecord) messageRecord).getSharedContacts().get(0), sessionContext, locale);
        contactView.getFooter().setMessageRecord(messageRecord, locale);
        contactView.setEventListener(contactEventListener);
        contactView.setOnClickListener(wrapClickListener(clickListener));
        contactView.setOnLongClickListener(longClickListener);
    }

    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        bubble.setOnLongClickListener(l);
    }

    public class ContactEventListener implements SharedContactView.EventListener {
    }

    /**
     * DebouncedClickListener is the base class, so the tap logic lives in onSingleClick rather
     * than onClick.
     */
    public class ContactClickListener extends DebouncedClickListener {

        @Override
        public void onSingleClick(View v) {
            // A failed message stops here: the record is posted with event code 1030 and no other
            // handling runs.
            if (messageRecord.isFailed()) {
                EventBusUtils.post(new EventMessage(1030, messageRecord));
                return;
            }

            // A failure reason first hides the keyboard, then opens the send-failed screen on the
            // main thread after 50 ms; errors from the delayed stream are passed to an empty
            // handler.
            if(!TextUtils.isEmpty(messageRecord.getFailureReason())) {
                EventBusUtils.post(new HideKeyboardEvent());
                // Open the failure page after a short delay so the keyboard can close first
                Flowable.just(0).delay(50L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> refreshContact(integer), e -> {

                });
                return;
            }
            // The short-circuit && guards each get(0): the block lookup runs only when there is a
            // contact with at least one number, and only that first number is checked.
            boolean isBlockMutual = !((ContactShareRecord) messageRecord).getSharedContacts().isEmpty()
                    && !((ContactShareRecord) messageRecord).getSharedContacts().get(0).getPhoneNumbers().isEmpty()
                    && DatabaseFactory.getRecipientDatabase(context).isBlocked(((ContactShareRecord) messageRecord).getSharedContacts().get(0).getPhoneNumbers().get(0).getNumber());

            // A blocked number shows a toast instead of opening the contact.
            if (isBlockMutual) {
                ToastUtil.showToast(context, R.string.fragment_contact_detail_request_fail_mutual_black);
            } else if (eventListener != null && selectedRecords.isEmpty() && messageRecord.isMediaMessage() && !((ContactShareRecord) messageRecord).getSharedContacts().isEmpty()) {
                eventListener.onSharedContactClicked(((ContactShareRecord) messageRecord).getSharedContacts().get(0),
                        contactView.getAvatarView());
            }
        }

        /**
         * The emitted value is not used; this method only serves as the delayed subscriber
         * callback.
         */
        private void refreshContact(Integer integer) throws Exception {
            showSendFailedActivity();
        }
    }
}
