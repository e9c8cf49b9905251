package com.beltadex.ant.ui.chat.conversation_items.widgets;

public class ConversationTextView {
}
