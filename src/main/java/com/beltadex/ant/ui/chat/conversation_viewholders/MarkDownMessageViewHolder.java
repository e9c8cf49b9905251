package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.MarkDownItemView;
import android.text.TextUtils;

/**
 * A message written in markdown: the bubble renders the markdown source, or the plain body when there is none.
 */
public class MarkDownMessageViewHolder extends BaseConversationViewHolder {

    public MarkDownMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new MarkDownItemView(context));
    }

    @Override
    public void bindData(MessageRecord messageRecord, Recipient recipient, boolean isCorner) {
        super.bindData(messageRecord, recipient, isCorner);
        String markdown = messageRecord.getMarkdown();
        ((MarkDownItemView) bubbleView).setMarkDownText(!TextUtils.isEmpty(markdown), markdown);
        ((MarkDownItemView) bubbleView).setText(getContentText(recipient));
    }
}
