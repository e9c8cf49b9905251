package com.beltadex.ant.ui.chat.view_controller;

public class ConversationRecyclerLayoutManager {
}
