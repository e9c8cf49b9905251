package app.shared.core.util.sort;

import org.whispersystems.signalservice.internal.push.LetterBaseBean;

import java.util.Comparator;

/**
 * Orders the search results whose name's pinyin holds the keyword, best match first (see
 * NameMatchComparator).
 */
public class PinyinMatchComparator implements Comparator<LetterBaseBean> {

    private final String keyword;

    public PinyinMatchComparator(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int compare(LetterBaseBean a, LetterBaseBean b) {
        return NameMatchComparator.compareMatches(a.getPinyin(), b.getPinyin(), keyword);
    }
}
