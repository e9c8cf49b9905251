package com.beltadex.ant.ui.setting.syncmessage;

public class MigrateMessageQrCodeActivity {
}
