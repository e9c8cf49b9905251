package com.beltadex.ant.util.comparator;

import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.pinyin.PinyinLetterComparator;

import java.util.Comparator;

/**
 * Orders contacts as the index bar shows them: by index letter ("#" last), then by the pinyin of
 * the shown name.
 */
public class RecipientLetterComparator implements Comparator<Recipient> {

    private final PinyinLetterComparator letterComparator = new PinyinLetterComparator();

    @Override
    public int compare(Recipient a, Recipient b) {
        int byLetter = letterComparator.compare(a.getLetter(), b.getLetter());
        if (byLetter != 0) return byLetter;
        return a.getPinyin().compareTo(b.getPinyin());
    }
}
