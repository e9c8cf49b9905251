package com.beltadex.ant.widget;

public class ClearEditTextView {
}
