package com.beltadex.ant.ui;

public class WebViewActivity {
}
