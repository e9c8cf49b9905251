package com.beltadex.ant.ui.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Chinese text as pinyin (through pinyin4j), for sorting and searching names. */
public class PinyinHelper {

    /**
     * Each Han character of the text as its (first) pinyin syllable, the syllables joined by the
     * separator; other characters are kept as they are. Null gives "".
     */
    public static String convertToPinyinString(String text, String separator, PinyinFormat format) {
        if (text == null) return "";
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

        StringBuilder result = new StringBuilder();
        boolean lastWasPinyin = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] syllables;
            try {
                syllables = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, outputFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new AssertionError(e);
            }
            if (syllables != null && syllables.length > 0) {
                if (lastWasPinyin) result.append(separator);
                result.append(syllables[0]);
                lastWasPinyin = true;
            } else {
                result.append(c);
                lastWasPinyin = false;
            }
        }
        return result.toString();
    }
}
