/*
 * Turns a string into an uppercase, toneless pinyin key used for grouping and sorting names.
 */
package com.zs.bbg.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtil {

	/**
	 * 全拼（大写，不带声调），其他字符原样保留（字母转大写）。例如"李明a"得到"LIMINGA"。
	 * 不以字母开头的前面加"#"，这样它们排在一起，与好友列表的"#"分组一致，例如"~阿"得到"#~A"
	 */
	public static String getPingYin(String src) {
		StringBuilder sb = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : src.toCharArray()) {
			String[] pinyin = null;
			// Only characters in the range U+4E00 to U+9FA5 are looked up; everything else, and
			// any character whose lookup failed, is appended uppercased.
			if (Character.toString(c).matches("[\u4E00-\u9FA5]")) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (pinyin != null && pinyin.length > 0) {
				// A character with several readings takes the first one the library returns.
				sb.append(pinyin[0]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		// An empty input stays empty with no '#'; for "1号" the builder holds "1HAO", whose first
		// character is not A to Z, so the result is "#1HAO".
		if (sb.length() > 0 && (sb.charAt(0) < 'A' || sb.charAt(0) > 'Z')) {
			sb.insert(0, '#');
		}
		return sb.toString();
	}
}
