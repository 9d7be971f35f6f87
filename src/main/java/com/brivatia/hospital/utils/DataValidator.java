/*
 * Static format checks on pattern only; "12345678901" fails isMobile because its second digit is
 * 2.
 */
package com.brivatia.hospital.utils;

public class DataValidator {

	// 手机号：1[3-9] 开头的 11 位数字
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	// 身份证号：15 位数字，或 17 位数字加数字/X
	public static boolean isIDCard(String id) {
		return id != null && id.matches("\\d{15}|\\d{17}[\\dXx]");
	}
}
