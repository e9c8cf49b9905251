package com.beltadex.ant.login;

public class NewDeviceVerifyActivity {
}
