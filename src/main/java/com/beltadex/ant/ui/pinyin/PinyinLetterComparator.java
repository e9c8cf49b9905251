package com.beltadex.ant.ui.pinyin;

public class PinyinLetterComparator {
}
