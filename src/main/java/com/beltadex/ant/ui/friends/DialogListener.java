package com.beltadex.ant.ui.friends;

public class DialogListener {
}
