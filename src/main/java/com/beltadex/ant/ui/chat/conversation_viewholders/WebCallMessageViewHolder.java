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

    // Audio states are checked before video states and set type false. Video states set true.
    if (messageRecord.isAudioCallMissed()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    } else if (messageRecord.isAudioCallIncoming()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    } else if (messageRecord.isAudioCallOutgoing()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    }
    else if (messageRecord.isAudioCallCanceled()) {
      ((WebCallItemView) bubbleView).setCallType(false);
    }
    else if (messageRecord.isAudioCallDeclined()) {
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

    else if (messageRecord.isVideoCallIncoming()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    } else if (messageRecord.isVideoCallOutgoing()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isVideoCallCanceled()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isVideoCallDeclined()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isVideoCallTimeout()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isVideoCallFailed()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isVideoCallMissed()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    else if (messageRecord.isVideoCallBusy()) {
      ((WebCallItemView) bubbleView).setCallType(true);
    }
    ((WebCallItemView) bubbleView).setText(messageRecord.getDisplayText());
  }

  @Override public void onClick() {
    super.onClick();
    // Without a listener, the click is ignored after the base handling.
    if (eventListener != null) {
      eventListener.onWebCallClick(messageRecord);
    }
  }
}
