package com.beltadex.ant.components;

public class PickerListener {
}
