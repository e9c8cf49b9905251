package com.beltadex.ant.ui;

public class AppDangerHintActivity {
}
