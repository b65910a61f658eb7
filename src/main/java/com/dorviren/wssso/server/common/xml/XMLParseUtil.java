package com.dorviren.wssso.server.common.xml;

public class XMLParseUtil {

	/**
	 * @return the text between beginTag and the endTag after it
	 */
	public static String parseTagString(String text, String beginTag, String endTag) throws Exception {
		int begin = text.indexOf(beginTag);
		// endTag is looked for only after beginTag, and either one missing throws. Example:
		// "<a>x</a>" with "<a>" and "</a>" gives "x".
		int end = begin < 0 ? -1 : text.indexOf(endTag, begin);
		if (end < 0) {
			throw new Exception(beginTag + "..." + endTag + " not found");
		}
		return text.substring(begin + beginTag.length(), end);
	}
}
