/*
 * Checks whether a keyword occurs in a value by skipping ahead to the keyword's first character
 * and then requiring the rest to follow directly.
 */
package com.brivatia.hospital.indexableliseviewlibrary.utils;

public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        if (keyword.length() > value.length()) {
            return false;
        }
        int i = 0, j = 0; // i indexes value, j indexes keyword
        do {
            if (keyword.charAt(j) == value.charAt(i)) {
                i++;
                j++;
            } else {
                // A mismatch after a partial match ends the scan without trying again, so "aab"
                // with "ab" returns false.
                if (j > 0) {
                    break;
                }
                i++;
            }
        } while (i < value.length() && j < keyword.length());
        return (j == keyword.length()) ? true : false;
    }


}
