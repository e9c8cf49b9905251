package app.shared.core.util.sort;

public class PinyinFirstCharComparator {
}
