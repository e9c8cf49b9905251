package com.beltadex.ant.login.login.register;

public class RegisterPhoneSetPswActivity {
}
