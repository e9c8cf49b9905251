package com.beltadex.ant.ui.setting.settings.privacy.password;

public class InputEmailVerifyCodeActivity {
}
