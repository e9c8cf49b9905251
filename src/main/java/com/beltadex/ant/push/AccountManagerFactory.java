package com.beltadex.ant.push;

public class AccountManagerFactory {
}
