package com.beltadex.ant.ui.share;

import android.view.View;

import com.beltadex.ant.R;

/**
 * The share screen's first page: search, and the ways to pick where the content goes (from the
 * chats, or from the people recently talked to).
 */
public class ShareSelectPage extends SharePage {

    public ShareSelectPage(ShareActivity activity, int titleRes) {
        super(activity, titleRes);
        view.findViewById(R.id.share_rows).setVisibility(View.VISIBLE);
        view.findViewById(R.id.share_chat_list_row).setOnClickListener(v -> {
            if (callback != null) callback.onChatListClick();
        });
        view.findViewById(R.id.share_recent_row).setOnClickListener(v -> {
            if (callback != null) callback.onRecentClick();
        });
    }

    public void setPageCallback(SharePageCallback callback) {
        setCallback(callback);
    }
}
