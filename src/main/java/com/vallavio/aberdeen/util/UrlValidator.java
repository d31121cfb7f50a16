/*
 * Encodes the string as UTF-8 and copies it byte by byte. Every byte that is not allowed becomes %
 * and two upper-case hex digits, so a space becomes %20.
 */
package com.vallavio.aberdeen.util;

/**
 * Makes a URL string safe to parse: characters that may not stand in a URL are %-escaped as
 * UTF-8, and those that may are left as they are.
 */
public class UrlValidator
{
	private static final String ALLOWED = "-_.!~*'();/?:@&=+$,%#[]";

	public static String escapeURL(String url)
	{
		if (url == null) return null;
		StringBuffer sb = new StringBuffer();
		byte[] bytes = url.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++)
		{
			int c = bytes[i] & 0xff;
			// The c < 0x80 test keeps the bytes of multi-byte characters from passing unescaped.
			// Allowing '%' lets existing escapes through untouched.
			if (c < 0x80 && (Character.isLetterOrDigit((char) c) || ALLOWED.indexOf(c) >= 0))
				sb.append((char) c);
			else
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
				  .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
		}
		return sb.toString();
	}
}
