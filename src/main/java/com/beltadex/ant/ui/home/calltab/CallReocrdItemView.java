package com.beltadex.ant.ui.home.calltab;

public class CallReocrdItemView {
}
