package com.beltadex.ant.login.login.password;

public class PswEmailCodeActivity {
}
