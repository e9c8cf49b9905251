package com.beltadex.ant.login.login.login;

public class SetServerActivity {
}
