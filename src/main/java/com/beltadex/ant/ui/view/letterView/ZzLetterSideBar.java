package com.beltadex.ant.ui.view.letterView;

public class ZzLetterSideBar {
}
