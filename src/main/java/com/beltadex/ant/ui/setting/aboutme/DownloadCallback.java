package com.beltadex.ant.ui.setting.aboutme;

public class DownloadCallback {
}
