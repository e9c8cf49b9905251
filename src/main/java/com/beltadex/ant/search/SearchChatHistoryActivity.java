package com.beltadex.ant.search;

public class SearchChatHistoryActivity {
}
