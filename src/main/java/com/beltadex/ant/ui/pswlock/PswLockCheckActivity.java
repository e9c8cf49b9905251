package com.beltadex.ant.ui.pswlock;

public class PswLockCheckActivity {
}
