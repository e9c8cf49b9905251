package com.beltadex.ant.ui.setting.settings;

public class SystemSettingActivity {
}
