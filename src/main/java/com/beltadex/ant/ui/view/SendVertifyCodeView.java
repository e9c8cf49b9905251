package com.beltadex.ant.ui.view;

public class SendVertifyCodeView {
}
