/*
 * Builds the conversation screen's data binding by hand. inflate loads the conversation layout and
 * wraps its title bar in a TitleBinder. The private constructor then finds each view by id and
 * passes it to the base binding. Areas inflated on demand are wrapped as ViewStubProxy objects
 * tied back to this binding. setViewModel wires the buttons' clicks to the model and hands it to
 * the title binding; setRecord passes the conversation state to the title. Every framework update
 * hook is a no-op, so only these two setters change the views.
 */
package com.beltadex.ant.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewStubProxy;

import com.beltadex.ant.R;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.components.InputAwareLayout;
import com.beltadex.ant.components.location.SignalMapView;
import com.beltadex.ant.databinding.ConversationTitleViewBinding;
import com.beltadex.ant.databinding.ConversationViewBinding;
import com.beltadex.ant.sticker.view.BottomPackStickersView;
import com.beltadex.ant.sticker.view.StickerPreviewView;
import com.beltadex.ant.ui.chat.widgets.ConversationRecyclerView;
import com.beltadex.ant.ui.view.ChatAttachmentPanelView;
import com.beltadex.ant.ui.view.ChatBackgroudView;
import com.beltadex.ant.ui.view.ChatEditorView;
import com.beltadex.ant.ui.view.ChatSender;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

/**
 * The conversation screen's binding, made from the views of res/layout/conversation_view.xml by
 * their ids (each id is its field's name in snake case). The layout has no binding expressions:
 * the view model's click handlers are set on the buttons when the model is set.
 */
public class ConversationViewBinder extends ConversationViewBinding {

    /**
     * Arguments follow the base constructor's parameter order. An id missing from the layout gives
     * a null field, and a view of the wrong type throws ClassCastException.
     */
    private ConversationViewBinder(View root, TitleBinder titleBinding) {
        // A null binding component and zero local fields mean the base class tracks no observable
        // data.
        super(null, root, 0,
                stub(root, R.id.attachment_stub),
                root.findViewById(R.id.camera_button),
                root.findViewById(R.id.mic_button),
                root.findViewById(R.id.sticker_button),
                root.findViewById(R.id.emoji_button),
                root.findViewById(R.id.gif_button),
                new SignalMapView(root.getContext()),
                root.findViewById(R.id.attachment_panel),
                root.findViewById(R.id.unread_text),
                stub(root, R.id.gallery_stub),
                root.findViewById(R.id.root_layout),
                root.findViewById(R.id.background_view),
                root.findViewById(R.id.editor_view),
                root.findViewById(R.id.select_all_check),
                root.findViewById(R.id.forward_check),
                root.findViewById(R.id.mute_check),
                root.findViewById(R.id.pin_check),
                root.findViewById(R.id.block_check),
                root.findViewById(R.id.message_list),
                root.findViewById(R.id.top_space),
                stub(root, R.id.record_stub),
                root.findViewById(R.id.bottom_space),
                root.findViewById(R.id.overlay),
                root.findViewById(R.id.left_space),
                null, // the gallery selector view is not part of this build's layout (nothing here uses it)
                root.findViewById(R.id.right_space),
                root.findViewById(R.id.center_space),
                stub(root, R.id.sticker_stub),
                stub(root, R.id.location_stub),
                (InputAwareLayout) root,
                root.findViewById(R.id.scroll_button),
                stub(root, R.id.preview_stub),
                root.findViewById(R.id.sender),
                titleBinding,
                root.findViewById(R.id.counter_text),
                root.findViewById(R.id.sticker_packs),
                root.findViewById(R.id.sticker_preview));
        // The first stub holds the group's "@" member list.
        attachmentStub.getViewStub().setLayoutResource(R.layout.frag_at_list);
        // Tying each proxy to this binding lets the data binding library bind a stub's layout
        // against it once the stub inflates, so the attachment stub's layout has to be chosen
        // before then.
        for (ViewStubProxy proxy : new ViewStubProxy[]{attachmentStub, galleryStub, recordStub, stickerStub, locationStub, previewStub}) {
            proxy.setContainingBinding(this);
        }
        // The map view is built in code rather than found in the layout, so it has no parent here;
        // it starts out hidden.
        mapView.setVisibility(View.GONE);
    }

    /** Inflates the conversation layout and binds its views. */
    public static ConversationViewBinder inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // With attachToRoot false the parent only supplies layout parameters; the caller adds the
        // returned root itself.
        View root = inflater.inflate(R.layout.conversation_view, parent, false);
        // The title bar's views are looked up beneath the view with id title_binding.
        return new ConversationViewBinder(root, new TitleBinder(root.findViewById(R.id.title_binding)));
    }

    /**
     * The view with this id must be a ViewStub, or the cast fails; the proxy keeps the inflated
     * view once the stub replaces itself.
     */
    private static ViewStubProxy stub(View root, int id) {
        return new ViewStubProxy((ViewStub) root.findViewById(id));
    }

    /**
     * The field is stored before the null check, so passing null clears the model but leaves
     * earlier listeners in place, still calling the previous model.
     */
    @Override
    public void setViewModel(@Nullable ChatOptionsModel viewModel) {
        this.viewModel = viewModel;
        titleBinding.setViewModel(viewModel);
        if (viewModel == null) return;
        // Each method reference captures this model instance, so a new model replaces all of these
        // listeners.
        cameraButton.setOnClickListener(viewModel::checkedCamera);
        micButton.setOnClickListener(viewModel::checkedAudio);
        stickerButton.setOnClickListener(viewModel::checkedSticker);
        emojiButton.setOnClickListener(viewModel::checkedEmoji);
        gifButton.setOnClickListener(viewModel::checkedGif);
        scrollButton.setOnClickListener(viewModel::scrollMessageListToLastMessage);
        // The selection bar: forward the selected messages, delete them.
        forwardCheck.setOnClickListener(viewModel::onQuickReplyClick);
        pinCheck.setOnClickListener(viewModel::setTopCallBack);
        blockCheck.setOnClickListener(viewModel::onContactClick);
        attachmentPanel.setOnLocationClickListener(viewModel::onLocationClick);
    }

    /**
     * Only the title bar reads the record; nothing in the conversation body is updated from it
     * here.
     */
    @Override
    public void setRecord(@Nullable ConversationMediaState record) {
        this.record = record;
        titleBinding.setRecord(record);
    }

    /**
     * Returning false reports that no variable id is handled; models arrive only through the typed
     * setters.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Left empty because all view setup happens in the setters, so executePendingBindings changes
     * nothing.
     */
    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    /**
     * Nothing is ever pending, matching the empty executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /** The title bar's binding, from res/layout/layout_conversation_title.xml by ids. */
    public static class TitleBinder extends ConversationTitleViewBinding {

        /**
         * The title bar is the root itself when the title layout's root is an ImmersiveTitleBar,
         * otherwise its child with id title_bar; the divider is passed as a plain View.
         */
        TitleBinder(View root) {
            super(null, root, 0,
                    (AvatarImageView) root.findViewById(R.id.avatar),
                    (ImageView) root.findViewById(R.id.back_button),
                    (ImageView) root.findViewById(R.id.video_button),
                    (ImageView) root.findViewById(R.id.search_button),
                    (TextView) root.findViewById(R.id.title_text),
                    (TextView) root.findViewById(R.id.subtitle_text),
                    (TextView) root.findViewById(R.id.name_text),
                    (ImageView) root.findViewById(R.id.mute_icon),
                    (ImageView) root.findViewById(R.id.pin_icon),
                    (LinearLayout) root.findViewById(R.id.title_layout),
                    (ImageView) root.findViewById(R.id.more_button),
                    (TextView) root.findViewById(R.id.count_text),
                    (ImmersiveTitleBar) (root instanceof ImmersiveTitleBar ? root : root.findViewById(R.id.title_bar)),
                    (ImageView) root.findViewById(R.id.shield_icon),
                    (TextView) root.findViewById(R.id.time_text),
                    (TextView) root.findViewById(R.id.status_text),
                    root.findViewById(R.id.divider),
                    (ImageView) root.findViewById(R.id.verified_icon));
        }

        /**
         * As in the outer setViewModel, null clears the field but keeps the old listeners; a model
         * gets the six title controls wired to its handlers.
         */
        @Override
        public void setViewModel(@Nullable ChatOptionsModel viewModel) {
            this.viewModel = viewModel;
            if (viewModel == null) return;
            backButton.setOnClickListener(viewModel::onBackClick);
            avatar.setOnClickListener(viewModel::onAvatarClick);
            titleLayout.setOnClickListener(viewModel::onTitleClick);
            searchButton.setOnClickListener(viewModel::onSearchClick);
            videoButton.setOnClickListener(viewModel::onCallClick);
            moreButton.setOnClickListener(viewModel::onMoreClick);
        }

        @Override
        public void setRecord(@Nullable ConversationMediaState record) {
            this.record = record;
            // The short name is shown only when both the record and its recipient are present;
            // otherwise the title keeps its previous text.
            if (record != null && record.recipient != null) titleText.setText(record.recipient.toShortString());
        }

        /**
         * These hooks do nothing, as in the outer binding, because no variables, observable fields
         * or binding expressions are used.
         */
        @Override
        public boolean setVariable(int variableId, @Nullable Object variable) {
            return false;
        }

        @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            return false;
        }

        @Override
        protected void executeBindings() {
        }

        @Override
        public void invalidateAll() {
        }

        @Override
        public boolean hasPendingBindings() {
            return false;
        }
    }
}
