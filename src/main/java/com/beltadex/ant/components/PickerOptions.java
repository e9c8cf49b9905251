package com.beltadex.ant.components;

public class PickerOptions {
}
