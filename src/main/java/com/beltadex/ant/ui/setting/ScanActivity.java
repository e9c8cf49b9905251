package com.beltadex.ant.ui.setting;

public class ScanActivity {
}
