/*
 * Shows one web page in a WebView filling the activity, titled from the web_title extra; the
 * WebViewClient keeps link navigation inside that view rather than handing it to a browser.
 */
package com.beltadex.ant.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltadex.ant.BaseActionBarActivity;

/**
 * A web page inside the app: the address web_url, titled web_title.
 */
public class WebViewActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("web_title"));
        WebView page = new WebView(this);
        page.setWebViewClient(new WebViewClient());
        setContentView(page);
        String url = getIntent().getStringExtra("web_url");
        // With no web_url extra the page stays blank.
        if (url != null) page.loadUrl(url);
    }
}
