package app.shared.core.util.sort;

import org.whispersystems.signalservice.internal.push.LetterBaseBean;

import java.util.Comparator;

/**
 * Orders the search results whose pinyin initials hold the keyword, best match first (see
 * NameMatchComparator).
 */
public class PinyinFirstCharComparator implements Comparator<LetterBaseBean> {

    private final String keyword;

    public PinyinFirstCharComparator(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int compare(LetterBaseBean a, LetterBaseBean b) {
        return NameMatchComparator.compareMatches(a.getPinyinFirstChar(), b.getPinyinFirstChar(), keyword);
    }
}
