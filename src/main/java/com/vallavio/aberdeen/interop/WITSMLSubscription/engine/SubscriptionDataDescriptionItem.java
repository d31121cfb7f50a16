/*
 * Stores one object's description as a string map sorted by key, offers getters over it, and
 * orders items by their text.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.engine;

import java.util.Map;
import java.util.TreeMap;

/**
 * One subscribed object, described by name/value pairs such as well, wellbore, log, curve1...
 * Items sort by their pairs, so equal descriptions are kept once in a sorted set.
 */
public class SubscriptionDataDescriptionItem extends TreeMap<String, String>
		implements Comparable<SubscriptionDataDescriptionItem> {

	private static final long serialVersionUID = 1L;

	public String getProperty(String key) {
		return get(key);
	}

	/**
	 * Returns this item itself, so changes made through the returned map alter the item and
	 * therefore how it sorts.
	 */
	public Map<String, String> getSubscriptionProperties() {
		return this;
	}

	/**
	 * Compares the map texts. For example, {curve1=GR, log=L1} and {curve1=GR, log=L2} differ only
	 * at the last value, so the L1 item sorts first; equal pairs give 0.
	 */
	public int compareTo(SubscriptionDataDescriptionItem other) {
		return toString().compareTo(other.toString());
	}
}
