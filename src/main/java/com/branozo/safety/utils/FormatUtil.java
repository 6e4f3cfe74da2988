/*
 * Escapes plain text for HTML display, using a literal substring replacer rather than regular
 * expressions.
 */
package com.branozo.safety.utils;

public final class FormatUtil {
	
	/**
	   * 字符串转换成HTML文本
	   * @param s 需要转换的字符串
	   * @return 转换后的信息
	   */

	public static String toHtml(String s) {
			
			// Order matters: tabs become four spaces before spaces become "&nbsp;", so a tab ends
			// up as four "&nbsp;". Newlines become "<br>" only after "<" is escaped, so the new
			// tags are kept.
			s = Replace(s, "<", "&lt;");
			s = Replace(s, ">", "&gt;");
			s = Replace(s, "\t", "    ");
			s = Replace(s, "\n", "<br>");
			s = Replace(s, " ", "&nbsp;");
			return s;
	}
	
	  /**
	   * Replaces occurrences left to right without overlap, e.g. Replace("aaa", "aa", "b") gives
	   * "ba". A null source returns null.
	   */
	  public static String Replace(String source, String oldString, String newString) {
			if (source != null) {
				StringBuffer output = new StringBuffer();
				int lengOfSource = source.length();
				int lengOfOld = oldString.length();
				int posStart = 0;
				int pos;
				
			
				while ((pos = source.indexOf(oldString, posStart)) >= 0) {
					output.append(source.substring(posStart, pos));
					output.append(newString);
					posStart = pos + lengOfOld;
				}
				if (posStart < lengOfSource) {
					output.append(source.substring(posStart));
				}
				
				return output.toString();
			} 
			return null;
		}
}
