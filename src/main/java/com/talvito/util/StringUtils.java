package com.talvito.util;

public class StringUtils {

	/**
	 * "1,3," gives "1,3"; text that does not end with a comma is returned as it is.
	 */
	public static String deleteLastComma(StringBuffer sb) {
		int last = sb.length() - 1;
		if (last >= 0 && sb.charAt(last) == ',') {
			sb.deleteCharAt(last);
		}
		return sb.toString();
	}
}
