package com.beltadex.ant.widget;

public class RoundImageView {
}
