package com.beltadex.ant.ui.setting.settings.twostepverify;

public class OnFindPasswordListener {
}
