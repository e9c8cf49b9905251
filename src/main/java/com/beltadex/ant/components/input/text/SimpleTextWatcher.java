package com.beltadex.ant.components.input.text;

public class SimpleTextWatcher {
}
