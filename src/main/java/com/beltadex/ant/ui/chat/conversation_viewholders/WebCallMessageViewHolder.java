/*
 * Binds a call-record message. After the base binding, it picks audio or video styling from the
 * record's call-state checks and sets the text to the display body. A tap forwards the record to
 * the event listener.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.WebCallItemView;

import com.beltadex.ant.database.model.MessageRecord;

/**
 * 实时音视频通话消息
 */
public class WebCallMessageViewHolder extends BaseConversationViewHolder {

  public WebCallMessageViewHolder(Context context, boolean outgoing) {
    super(context, outgoing, new WebCallItemView(context));
  }

  @Override public void bindData(MessageRecord messageRecord, Recipient recipient, boolean passwordMessage) {
    super.bindData(messageRecord, recipient, passwordMessage);

    // The first matching check wins: all eight audio states pass false and all eight video states
    // pass true. A record that matches none of them leaves the call type untouched, but its
    // display body is still set.
    if (messageRecord.isMissedAudioCall()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    } else if (messageRecord.isIncomingAudioCall()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    } else if (messageRecord.isOutgoingAudioCall()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    }
    else if (messageRecord.isAudioCallCanceled()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    }
    else if (messageRecord.isRejectedAudioCall()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    }
    else if (messageRecord.isAudioCallBusy()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    }
    else if (messageRecord.isAudioCallTimeout()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    }
    else if (messageRecord.isAudioCallFailed()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    }

    else if (messageRecord.isIncomingVideoCall()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    } else if (messageRecord.isOutgoingVideoCall()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isVideoCallCanceled()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isRejectedVideoCall()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isVideoCallTimeout()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isVideoCallFailed()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isMissedVideoCall()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isVideoCallBusy()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    ((WebCallItemView) bubbleView).setText(messageRecord.getDisplayBody());
  }

  @Override public void onClick() {
    super.onClick();
    // The tap is forwarded only when an event listener is set, and the base click handling runs
    // first.
    if (eventListener != null) {
      eventListener.onWebCallClick(messageRecord);
    }
  }
}
