package com.beltadex.ant.components.viewpager;

public class HackyViewPager {
}
