/*
 * Converts Chinese text to lowercase pinyin without tone marks through pinyin4j. One shared
 * instance holds the output format, which the private constructor sets once. Callers get that
 * instance from getInstance and pass whole strings to getPinYinSpelling.
 */
package com.renlelia.daikuanapp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CharacterParser {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same format object.
     */
    private static CharacterParser characterParser = new CharacterParser();
    private HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    public String getPinYinSpelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        // Each char is looked up on its own. For a character with several readings only the first
        // is kept, and a char with no reading, such as a Latin letter or digit, is appended
        // unchanged.
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // If the format is rejected, pinyin stays null, so the raw char is appended below
                // instead of a spelling.
                e.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0) {
                buffer.append(pinyin[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
