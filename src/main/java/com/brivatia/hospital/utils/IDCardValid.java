/*
 * Checks an ID number in a fixed order and returns the message of the first failure: length, digit
 * pattern, birth date, region prefix, and then, for 18 digits, the check character. An empty
 * result means every check passed.
 */
package com.brivatia.hospital.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 居民身份证号校验
 */
public class IDCardValid {

	// 省级行政区代码
	private static final List<String> AREA_CODES = Arrays.asList("11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44",
			"45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81",
			"82", "91");
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	// 有效返回 ""，否则返回错误原因
	public static String IDCardValidate(String id) {
		// Upper-casing first lets a lower-case x pass; id must not be null.
		id = id.toUpperCase(Locale.US);
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		if (!id.matches("\\d{15}|\\d{17}[\\dX]")) {
			return "身份证号码15位号码都应为数字；18位号码除最后一位外，都应为数字";
		}
		// 15-digit numbers hold a two-digit year, so "19" is prefixed, and digits "800101" become
		// 19800101.
		String birth = id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing rejects impossible dates such as a 30th of February instead of rolling
		// them into the next month.
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			if (date.after(new Date())) {
				return "身份证出生日期不在有效范围";
			}
		} catch (ParseException e) {
			return "身份证出生日期无效";
		}
		if (!AREA_CODES.contains(id.substring(0, 2))) {
			return "身份证地区编码错误";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			// The weighted sum mod 11 indexes the expected last character; a sum of 248 gives 248
			// % 11 = 6 and CHECK_CODES.charAt(6) = '6'. 15-digit numbers skip this check.
			if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
