package com.beltadex.ant;

public class NewConversationActivity {
}
