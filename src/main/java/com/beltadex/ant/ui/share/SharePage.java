package com.beltadex.ant.ui.share;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;

import w.PageManager;

/**
 * A page of the share screen (res/layout/share_page.xml): a header with back, title and search,
 * and a list of chats or people to share to. A tap on one asks the screen to send to it.
 */
abstract class SharePage implements PageManager.Page {

    protected final ShareActivity activity;
    protected final View          view;
    protected final RecyclerView  list;
    protected SharePageCallback   callback;

    SharePage(ShareActivity activity, int titleRes) {
        this.activity = activity;
        this.view     = LayoutInflater.from(activity).inflate(R.layout.share_page, null, false);
        this.list     = view.findViewById(R.id.share_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ((TextView) view.findViewById(R.id.share_title)).setText(titleRes);
        view.findViewById(R.id.share_back).setOnClickListener(v -> {
            if (callback != null) callback.onBackClick();
        });
        view.findViewById(R.id.share_search).setOnClickListener(v -> {
            if (callback != null) callback.onSearchClick();
        });
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public PageManager.Page getPreviousPage() {
        return callback == null ? null : callback.getPreviousPage();
    }

    @Override
    public void onPageClosed() {
        if (callback != null) callback.onPageClosed();
    }

    public void setCallback(SharePageCallback callback) {
        this.callback = callback;
    }
}
