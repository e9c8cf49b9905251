package com.beltadex.ant.mms;

public class Slide {
}
