package com.beltadex.ant.ui.pinyin;

import java.util.Comparator;

/** Orders the index letters of a contact list: "A" to "Z", then "#" (anything else) last. */
public class PinyinLetterComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        boolean aOther = "#".equals(a);
        boolean bOther = "#".equals(b);
        if (aOther || bOther) return Boolean.compare(aOther, bOther);
        return a.compareTo(b);
    }
}
