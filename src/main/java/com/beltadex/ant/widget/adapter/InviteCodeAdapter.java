package com.beltadex.ant.widget.adapter;

public class InviteCodeAdapter {
}
