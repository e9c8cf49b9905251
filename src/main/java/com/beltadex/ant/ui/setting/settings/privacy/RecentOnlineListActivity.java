package com.beltadex.ant.ui.setting.settings.privacy;

public class RecentOnlineListActivity {
}
