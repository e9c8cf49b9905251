/*
 * Every handler here has an empty body except onCallClick, so a subclass overrides only the taps
 * it reacts to and all the rest do nothing. The checked…, …CallBack, avatar and title methods only
 * forward to a base handler. Overriding that base handler therefore also covers its aliases.
 * onCallClick is the one method that does work of its own: it offers a voice or video choice and
 * posts that choice as a string event.
 */
package app.core.main.chat.options.model;

import android.view.View;

/**
 * The click handlers of the conversation screen's views (the layout and its title bar call them
 * through the binding); the conversation overrides the ones it handles, the others do nothing.
 */
public class ChatOptionsModel {

    /**
     * An empty body is the default for any handler the subclass leaves alone, so the binding can
     * call it without effect.
     */
    public void onAlbumClick(View view) {
    }

    public void onCameraClick(View view) {
    }

    public void onLocationClick(View view) {
    }

    public void onUserInfoClick(View view) {
    }

    public void onScrollClick(View view) {
    }

    public void onAtClick(View view) {
    }

    public void onListToggle(View view) {
    }

    public void onCancelClick(View view) {
    }

    public void onStickerButtonClick(View view) {
    }

    public void onCameraRecordStart(View view) {
    }

    public void onShootClick(View view) {
    }

    public void onStopRecord(View view) {
    }

    public void onBulletListChanged(View view) {
    }

    public void onSearchClick(View view) {
    }

    public void onGalleryDialogClick(View view) {
    }

    public void onContactShareClick(View view) {
    }

    public void onItalicClick(View view) {
    }

    public void onQuickReplyClick(View view) {
    }

    public void onAttachmentPickerClick(View view) {
    }

    public void onNumberListChanged(View view) {
    }

    public void onDelayedSend(View view) {
    }

    public void onGifButtonClick(View view) {
    }

    public void onEmojiButtonClick(View view) {
    }

    public void onContactClick(View view) {
    }

    public void onFileClick(View view) {
    }

    public void onRecordReleased(View view) {
    }

    public void onCancelRecord(View view) {
    }

    public void onVoiceRecordStart(View view) {
    }

    public void onBoldClick(View view) {
    }

    public void onEmptyClick(View view) {
    }

    public void onContentClick(View view) {
    }

    public void onBackClick(View view) {
    }

    /** The call options: a voice or a video call, posted for the open conversation to start. */
    public void onCallClick(View view) {
        // The popup is anchored on the tapped view and uses its context.
        android.widget.PopupMenu options = new android.widget.PopupMenu(view.getContext(), view);
        // Item id 0 is the voice call and id 1 the video call; the order argument keeps voice
        // first.
        options.getMenu().add(0, 0, 0, com.beltadex.ant.R.string.call_record_voice_call);
        options.getMenu().add(0, 1, 1, com.beltadex.ant.R.string.call_record_video_call);
        options.setOnMenuItemClickListener(item -> {
            // Only the item id decides the event: id 1 posts "video_call" and any other id posts
            // "audio_call". The event goes to the default EventBus, and no call is started here.
            org.greenrobot.eventbus.EventBus.getDefault().post(item.getItemId() == 1 ? "video_call" : "audio_call");
            return true;
        });
        // Without show() the menu is built but never appears.
        options.show();
    }

    public void onMoreClick(View view) {
    }

    public void onMuteClick(View view) {
    }

    public void doForwardCallback(View view) {
    }

    public void setTopCallBack(View view) {
    }

    public void unBlockCallBack(View view) {
    }

    // The names the binding classes call, routed to the handlers above.

    public void checkedEmoji(View view) {
        onEmojiButtonClick(view);
    }

    public void checkedCamera(View view) {
        // This routes to onAlbumClick, not onCameraClick, so overriding onCameraClick alone does
        // not catch this tap.
        onAlbumClick(view);
    }

    public void checkedSticker(View view) {
        onStickerButtonClick(view);
    }

    public void checkedGif(View view) {
        onGifButtonClick(view);
    }

    public void checkedAudio(View view) {
        onVoiceRecordStart(view);
    }

    public void scrollMessageListToLastMessage(View view) {
        onScrollClick(view);
    }

    public void addContactsCallBack(View view) {
        onContactClick(view);
    }

    public void backCallback(View view) {
        onBackClick(view);
    }

    public void onAvatarClick(View view) {
        // The avatar and the title both go to onUserInfoClick.
        onUserInfoClick(view);
    }

    public void onTitleClick(View view) {
        onUserInfoClick(view);
    }
}
