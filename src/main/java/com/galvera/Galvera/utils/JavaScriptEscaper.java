/*
 * Character-by-character escaper; null gives an empty string.
 */
package com.galvera.Galvera.utils;

/**
 * Escapes text for use inside a quoted JavaScript string literal; no quotes are added.
 */
public final class JavaScriptEscaper
{
	private JavaScriptEscaper()
	{}

	public static String escape(String text)
	{
		if (text == null)
		{
			return "";
		}
		// Leaves 16 characters of room for escapes before the builder has to grow.
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				// U+2028 and U+2029 end lines inside older JavaScript string literals, so they are
				// escaped like \n. Other control characters, such as tab, pass through unchanged.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
