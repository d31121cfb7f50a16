/*
 * Walks both strings in step, comparing other characters one at a time, optionally with case
 * folded. Runs of digits are compared as numbers: first by their length after leading zeros, then
 * digit by digit. Two shared instances cover the case-sensitive and case-insensitive orders.
 */
package com.vallavio.aberdeen.util;

import java.util.Comparator;

/**
 * Compares the toString() of two objects so that runs of digits compare as numbers:
 * "3.xml" comes before "12.xml".
 */
public class NaturalOrderComparator implements Comparator
{
	public static final NaturalOrderComparator naturalComparator = new NaturalOrderComparator(false);
	public static final NaturalOrderComparator naturalComparatorIgnoreCase = new NaturalOrderComparator(true);

	private final boolean ignoreCase;

	private NaturalOrderComparator(boolean ignoreCase)
	{
		this.ignoreCase = ignoreCase;
	}

	public int compare(Object o1, Object o2)
	{
		String a = String.valueOf(o1);
		String b = String.valueOf(o2);
		int i = 0, j = 0;
		while (i < a.length() && j < b.length())
		{
			char ca = a.charAt(i);
			char cb = b.charAt(j);
			if (Character.isDigit(ca) && Character.isDigit(cb))
			{
				// Skips leading zeros but keeps the last digit of the run, so "007" compares as
				// "7" and "000" as "0".
				int si = i, sj = j;
				while (si < a.length() - 1 && a.charAt(si) == '0' && Character.isDigit(a.charAt(si + 1))) si++;
				while (sj < b.length() - 1 && b.charAt(sj) == '0' && Character.isDigit(b.charAt(sj + 1))) sj++;
				int ei = si, ej = sj;
				while (ei < a.length() && Character.isDigit(a.charAt(ei))) ei++;
				while (ej < b.length() && Character.isDigit(b.charAt(ej))) ej++;
				int c = (ei - si) - (ej - sj);
				if (c == 0) c = a.substring(si, ei).compareTo(b.substring(sj, ej));
				if (c != 0) return c;
				i = ei;
				j = ej;
			}
			else
			{
				if (ignoreCase)
				{
					ca = Character.toLowerCase(Character.toUpperCase(ca));
					cb = Character.toLowerCase(Character.toUpperCase(cb));
				}
				if (ca != cb) return ca - cb;
				i++;
				j++;
			}
		}
		int c = (a.length() - i) - (b.length() - j);
		// When the walk found no difference, the string with more left is greater. Otherwise the
		// case-sensitive order falls back to plain string order, so "007" and "7" still differ,
		// while the case-insensitive order returns 0.
		return (c != 0 || ignoreCase) ? c : a.compareTo(b);
	}
}
