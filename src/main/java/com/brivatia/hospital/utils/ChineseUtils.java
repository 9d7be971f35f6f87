/*
 * One static check; null, empty text, or any character outside U+4E00 to U+9FA5, punctuation
 * included, gives false.
 */
package com.brivatia.hospital.utils;

public class ChineseUtils {

	// 是否全部为汉字
	public static boolean checkInputChese(String str) {
		return str != null && str.matches("[\\u4e00-\\u9fa5]+");
	}
}
