package app.shared.core.util.sort;

import org.whispersystems.signalservice.internal.push.LetterBaseBean;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders the search results whose shown name holds the keyword, best match first: the name that
 * is the keyword, then names starting with it, then by where the keyword stands, then shorter
 * names, then alphabetically. Case is ignored.
 */
public class NameMatchComparator implements Comparator<LetterBaseBean> {

    private final String keyword;

    public NameMatchComparator(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int compare(LetterBaseBean a, LetterBaseBean b) {
        return compareMatches(a.getName(), b.getName(), keyword);
    }

    /** The order described above, of two texts matched against the keyword. */
    static int compareMatches(String a, String b, String keyword) {
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        String x   = a == null ? "" : a.toLowerCase(Locale.ROOT);
        String y   = b == null ? "" : b.toLowerCase(Locale.ROOT);

        int byRank = Integer.compare(rank(x, key), rank(y, key));
        if (byRank != 0) return byRank;
        int byIndex = Integer.compare(position(x, key), position(y, key));
        if (byIndex != 0) return byIndex;
        int byLength = Integer.compare(x.length(), y.length());
        if (byLength != 0) return byLength;
        return x.compareTo(y);
    }

    private static int rank(String text, String key) {
        if (text.equals(key)) return 0;
        if (text.startsWith(key)) return 1;
        return 2;
    }

    private static int position(String text, String key) {
        int index = text.indexOf(key);
        return index < 0 ? Integer.MAX_VALUE : index;
    }
}
