package com.beltadex.ant.ui.call;

public class AccountStateManager {
}
