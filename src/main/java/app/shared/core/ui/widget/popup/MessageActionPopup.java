package app.shared.core.ui.widget.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.mms.Slide;

/**
 * The menu of a long-pressed message, anchored at its bubble. It offers what fits the message
 * and reports the chosen action's id (the ids ConversationRecyclerView handles: 2 reply, 3 copy,
 * 4 save, 5 delete, 6 resend, 7 forward, 8 select, 9 details, 10/11 play through the speaker or
 * the earpiece, 12 open, 13 add the sticker, 15 speech to text, 16 hide that text, 17 translate,
 * 18 hide the translation, 20 select the touched album item); editing is posted to the
 * conversation.
 */
public class MessageActionPopup {

    /** Edit the user's own text: the conversation takes it into its editor (HandleEditEvent). */
    private static final int EDIT = 21;

    public interface OnItemSelectedListener {
        void onItemSelected(int itemId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private final MessageRecord messageRecord;
    private final Slide selectedSlide;
    private OnItemSelectedListener listener;
    private OnDismissListener dismissListener;
    private PopupMenu popupMenu;
    private boolean showing;
    private View.OnAttachStateChangeListener detachListener;

    /** The group id and the view holder are those of the message's row; the menu needs only the record. */
    public MessageActionPopup(Activity activity, MessageRecord messageRecord, String groupId, RecyclerView.ViewHolder holder, Slide selectedSlide) {
        this.activity = activity;
        this.messageRecord = messageRecord;
        this.selectedSlide = selectedSlide;
    }

    public MessageActionPopup setListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public MessageRecord getMessageRecord() {
        return messageRecord;
    }

    /**
     * Builds the menu at the anchor (the message bubble). The menu goes away when the list it
     * belongs to leaves the screen. A null gravity places it the default way.
     */
    public void setAnchor(View list, View anchor, Integer gravity) {
        popupMenu = new PopupMenu(activity, anchor, gravity == null ? Gravity.NO_GRAVITY : gravity);
        Menu menu = popupMenu.getMenu();
        boolean sent = !messageRecord.isFailed() && !messageRecord.isPending();
        if (sent) {
            menu.add(0, 2, 0, R.string.message_action_reply);
        }
        if (!TextUtils.isEmpty(messageRecord.getDisplayBody())) {
            menu.add(0, 3, 0, R.string.message_action_copy);
        }
        if (sent) {
            menu.add(0, 7, 0, R.string.message_action_forward);
        }
        menu.add(0, 8, 0, R.string.message_action_select);
        if (selectedSlide != null) {
            menu.add(0, 20, 0, R.string.message_action_select_item);
        }
        boolean media = messageRecord instanceof MediaMmsMessageRecord && ((MediaMmsMessageRecord) messageRecord).getSlideDeck() != null
                && !((MediaMmsMessageRecord) messageRecord).getSlideDeck().getSlides().isEmpty();
        if (media) {
            menu.add(0, 4, 0, R.string.message_action_save);
            if (((MediaMmsMessageRecord) messageRecord).hasDocument()) {
                menu.add(0, 12, 0, R.string.message_action_open_file);
            }
        }
        boolean sticker = messageRecord instanceof MediaMmsMessageRecord && ((MediaMmsMessageRecord) messageRecord).getSticker() != null;
        if (!media && !sticker && !TextUtils.isEmpty(messageRecord.getBody())) {
            // A text: the user's own sent one can be edited; any can be translated, and a shown
            // translation hidden.
            if (sent && messageRecord.isOutgoing()) {
                menu.add(0, EDIT, 0, R.string.message_action_edit);
            }
            menu.add(0, 17, 0, R.string.message_action_translate);
            if (!TextUtils.isEmpty(messageRecord.getTranslation())) {
                menu.add(0, 18, 0, R.string.message_action_hide_translation);
            }
        }
        if (media && ((MediaMmsMessageRecord) messageRecord).getSlideDeck().getSlides().get(0).asAttachment().isVoiceNote()) {
            // A voice message: play it through the other output than the current one; its text.
            android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
            if (audio != null && audio.isSpeakerphoneOn()) {
                menu.add(0, 11, 0, R.string.message_action_play_earpiece);
            } else {
                menu.add(0, 10, 0, R.string.message_action_play_speaker);
            }
            menu.add(0, 15, 0, R.string.message_action_speech_to_text);
            if (!TextUtils.isEmpty(((MediaMmsMessageRecord) messageRecord).getSlideDeck().getSlides().get(0).getTranslate())) {
                menu.add(0, 16, 0, R.string.message_action_hide_text);
            }
        }
        if (sticker) {
            menu.add(0, 13, 0, R.string.message_action_add_sticker);
        }
        if (messageRecord.isFailed() && messageRecord.isOutgoing()) {
            menu.add(0, 6, 0, R.string.message_action_resend);
        }
        menu.add(0, 9, 0, R.string.message_action_details);
        menu.add(0, 5, 0, R.string.message_action_delete);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == EDIT) {
                com.beltadex.ant.util.event.EventBusUtils.post(new com.beltadex.ant.events.HandleEditEvent(messageRecord, true));
            } else if (listener != null) {
                listener.onItemSelected(item.getItemId());
            }
            return true;
        });
        popupMenu.setOnDismissListener(menuView -> {
            showing = false;
            list.removeOnAttachStateChangeListener(detachListener);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        detachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                dismiss();
            }
        };
        list.addOnAttachStateChangeListener(detachListener);
    }

    public void show() {
        if (popupMenu != null) {
            showing = true;
            popupMenu.show();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (popupMenu != null && showing) {
            popupMenu.dismiss();
        }
    }
}
