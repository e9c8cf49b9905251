package com.beltadex.ant.ui.setting.syncmessage;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;

/**
 * The screen that shows the chat-history migration QR code.
 */
public class MigrateMessageQrCodeActivity extends PassphraseRequiredActionBarActivity {
}
