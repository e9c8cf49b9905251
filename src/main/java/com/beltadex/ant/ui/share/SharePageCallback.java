package com.beltadex.ant.ui.share;

import w.PageManager;

/**
 * What the share screen does for a page's buttons; each page uses the ones it shows. A pushed page
 * also learns from it which page is below it and tells it when it has slid out.
 */
public abstract class SharePageCallback {

    public void onChatListClick() {
    }

    public void onRecentClick() {
    }

    public void onBackClick() {
    }

    public void onSearchClick() {
    }

    public void onPageClosed() {
    }

    public PageManager.Page getPreviousPage() {
        return null;
    }
}
