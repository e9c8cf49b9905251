package com.beltadex.ant.login;

public class CaptchaActivity {
}
