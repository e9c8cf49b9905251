package com.beltadex.ant.theme;

public class ThemeColors {
}
