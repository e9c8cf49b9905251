/*
 * Reacts to editor callbacks from ChatEditorView. A text change updates the send button and sends
 * a typing notification at most once every 3 seconds: through ChatStateManager for one-to-one
 * chats, or as an UpdateTypeMessage for groups. It also marks the list as scrolled to bottom and
 * schedules TypingResetRunnable to undo that 500 ms later. Size and height changes update the
 * conversation monitor's editor offset and the getAtRecyclerView cap, and repost touch regions. In
 * onEditorHeightChanged and on cancel, they use a copy of the panel region whose top is zero. The
 * typingNotified flag links onEditorHeightChanged to the next onEditorSizeChanged.
 */
package com.beltadex.ant.ui.chat;

import android.graphics.Rect;
import android.os.SystemClock;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.events.HandleConversationTouchEvent;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.view.ChatEditorView;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.log.LogUtil;
import app.shared.core.tasks.scheduler.TaskScheduler;
import com.beltadex.ant.view.chat.state.ChatStateManager;
import shared.client.core.ui.touch.TouchRegion;
import com.beltadex.ant.util.AppLog;
import com.beltadex.ant.util.PreferenceUtil;

import java.util.Arrays;

import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;

public class EditorStateListener implements ChatEditorView.EditorStateChangeListener {
    ConversationLayoutListener layoutListener;
    /**
     * Elapsed-realtime stamp of the last typing notification, shared by the group and one-to-one
     * branches; it starts at zero, so the first change sends once the clock exceeds 3000 ms.
     */
    private        long        lastTypingTime;
    /**
     * Set by the first onEditorHeightChanged so its touch event is posted once, and cleared at the
     * end of each onEditorSizeChanged.
     */
    private        boolean     typingNotified;

    public EditorStateListener(ConversationLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onTextChanged(CharSequence text) {
        layoutListener.fragment.updateSendButtonState();
        // Empty text sends no typing notification but still updates the scroll flag below.
        if (text.length() != 0) {
            // In a one-to-one chat, changes at 10.0 s and 12.0 s send once, and a change at 13.1 s
            // sends again because 3100 ms is more than 3000.
            if (layoutListener.fragment.getConversationState().recipient != null && !layoutListener.fragment.getConversationState().recipient.isGroupRecipient ()
                    && SystemClock.elapsedRealtime() - lastTypingTime > 3000L) {
                lastTypingTime = SystemClock.elapsedRealtime();
                ChatStateManager.getInstance().sendTypingState(layoutListener.fragment.getBinding().getRoot().getContext(), layoutListener.fragment.getConversationState().recipient, layoutListener.fragment.getConversationState().threadId, true);
            }
            // The two branches test isGroupRecipient in opposite ways, so at most one of them
            // sends per call.
            if (layoutListener.fragment.getConversationState().recipient != null && layoutListener.fragment.getConversationState().recipient.isGroupRecipient()
                    && SystemClock.elapsedRealtime() - lastTypingTime > 3000L) {
                lastTypingTime = SystemClock.elapsedRealtime();
                AppLog.debug(ConversationFragment.getDraftKey(),"onTextChanged \u6b63\u5728\u8f93\u5165\u4e2d"+layoutListener.fragment.getConversationState().recipient.getAddress().serialize());

                UpdateTypeMessage updateType = new UpdateTypeMessage();
                updateType.setUpdateType(20);
                UpdateTypeMessage.TypingStateMessage stateMessage = new UpdateTypeMessage.TypingStateMessage();
                // Integer.parseInt throws NumberFormatException if the stored device id is not
                // numeric.
                stateMessage.setDeviceId(Integer.parseInt(PreferenceUtil.getDeviceId(layoutListener.fragment.getContext())));
                stateMessage.setNumber(PreferenceUtil.getLocalNumber(layoutListener.fragment.getContext()));
                // Builds the recipient for the local number; its name fills the username field and
                // its address forms the conversation id.
                Recipient recipient = Recipient.from(layoutListener.fragment.getContext(), Address.fromExternal(layoutListener.fragment.getContext(), PreferenceUtil.getLocalNumber(layoutListener.fragment.getContext())), true);
                stateMessage.setUsername(recipient.getName());
                stateMessage.setTimestamp(Constant.getServerTime(System.currentTimeMillis()));

                if (layoutListener.fragment.getConversationState().recipient.isGroupRecipient()){
                    stateMessage.setConvId(layoutListener.fragment.getConversationState().recipient.getAddress().serialize());
                }else {
                    stateMessage.setConvId(recipient.getAddress().serialize() + ":" + layoutListener.fragment.getConversationState().recipient.getAddress().serialize());
                }
                updateType.setTypingStateMessage(stateMessage);
                layoutListener.fragment.sendUpdateTypeMessage(updateType);
            }
        }

        layoutListener.fragment.setScrolledToBottom(true);
        // Each change posts its own reset, so with changes at 0 ms and 300 ms the flag turns false
        // at 500 ms and again at 800 ms.
        TaskScheduler.postDelayed(new TypingResetRunnable(this), 500);
    }

    @Override
    public void onMarkdownToggled(boolean enabled) {
        layoutListener.fragment.getConversationState().markdownEnabled.set(enabled);
    }

    @Override
    public void onEditorSizeChanged(boolean isCancel,int height, int sizeChangeSource) {
        // The inset is filled in only while it is still zero, so refreshTouchRegions and the panel
        // copy have a value to work with.
        if (layoutListener.getViewInset() == 0) {
            layoutListener.setViewInset(layoutListener.fragment.getBinding().inputLayout.getViewInset());
        }

        // A cancelled resize leaves the popup height and the getAtRecyclerView cap as they are.
        if(!isCancel){
            layoutListener.fragment.getConversationMonitor().updatePopupHeight();
            LogUtil.error("testchatlayout","setmax height->" + layoutListener.fragment.getBinding().rootLayout.getMeasuredHeight()+" - "+layoutListener.fragment.getBinding().messageList.getMeasuredHeight()+" - " + layoutListener.fragment.getConversationMonitor().getReservedHeight());
            layoutListener.fragment.getAtRecyclerView().setMaxHeight(layoutListener.fragment.getBinding().messageList.getMeasuredHeight()-layoutListener.fragment.getConversationMonitor().getReservedHeight());
        }

        // The copy is edited so that setting its top to 0 leaves the shared panel region unchanged
        // for refreshTouchRegions.
        TouchRegion panelClone = new TouchRegion(new Rect(layoutListener.getPanelRegion().getRect()));
        if (isCancel) {
            panelClone.getRect().top = 0;
            EventBusUtils.post(new HandleConversationTouchEvent(Arrays.asList(layoutListener.getEditorRegion(), panelClone)));
            layoutListener.fragment.getConversationMonitor().setEditorOffset(-1);

        } else {
           layoutListener.refreshTouchRegions();
            // Both branches reset the monitor's editor offset to -1 once the size change settles.
            layoutListener.fragment.getConversationMonitor().setEditorOffset(-1);

        }

        typingNotified = false;
    }

    @Override
    public void onEditorHeightChanged(int newHeight) {
        // The offset is the editor's bottom minus the new height, so a bottom of 1800 and a height
        // of 300 give 1500.
        layoutListener.fragment.getConversationMonitor().setEditorOffset(layoutListener.fragment.getBinding().editorView.getBottom() - newHeight);

        if (!typingNotified) {
            typingNotified = true;
            TouchRegion panelClone = new TouchRegion(new Rect(layoutListener.getPanelRegion().getRect()));
             panelClone.getRect().top = 0;
            EventBusUtils.post(new HandleConversationTouchEvent(Arrays.asList(layoutListener.getEditorRegion(), panelClone)));

        }
    }
}
