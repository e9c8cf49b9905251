package com.beltadex.ant.ui.pinyin;

/** How PinyinHelper writes a syllable: lower-case letters without tone marks ("lv" for lü). */
public enum PinyinFormat {
    WITHOUT_TONE
}
