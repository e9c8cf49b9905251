package com.beltadex.ant.ui.chat.conversation_viewholders;

public class DocumentMessageViewHolder {
}
