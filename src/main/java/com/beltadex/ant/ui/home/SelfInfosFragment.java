package com.beltadex.ant.ui.home;

public class SelfInfosFragment {
}
