package com.beltadex.ant.util.comparator;

public class RecipientLetterComparator {
}
