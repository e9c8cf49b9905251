package com.beltadex.ant;

public class ConversationUpdateItem {
}
