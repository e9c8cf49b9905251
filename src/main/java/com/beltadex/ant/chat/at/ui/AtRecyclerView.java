package com.beltadex.ant.chat.at.ui;

public class AtRecyclerView {
}
