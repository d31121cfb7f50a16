/*
 * Orders WITSML document parts, given either directly or as map entries whose value is a part or a
 * collection of parts. Children of the same parent follow per-parent ranks read from the context's
 * attributeOrder.properties. All other pairs, and pairs where neither child is ranked, fall back
 * to case-insensitive natural ordering of names. Ranks are loaded once per context and cached in a
 * static weak map that every instance shares.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import org.apache.commons.collections.map.MultiKeyMap;

/**
 * An {@link Comparator} implementation for WITSML documents.
 *
 */
public final class WITSMLDocumentComparator implements Comparator {

	/*
	 * Maintain a WeakHashMap that maps WITSMLContexts (weakly) to MultiKeyMaps. Each multikeymap stores a map keyed by
	 * parent name and child name to child ordering.
	 */
	private static WeakHashMap<WITSMLContext, MultiKeyMap> ORDERINGS = new WeakHashMap<WITSMLContext, MultiKeyMap>();

	/*
	 * Helper method that returns a map defining ordering for WITSMLDocumentParts according to the rules specified in
	 * the WITSMLContext. The rules are defined in the attributeOrder.properties file as:
	 *
	 * parentName.childName=childOrder
	 */
	private static final MultiKeyMap getOrdering(WITSMLContext context) {
		// Cached per context; the weak keys let an entry go once its context is no longer
		// referenced elsewhere.
		MultiKeyMap ordering = ORDERINGS.get(context);
		if (ordering == null) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(context.getCoreStream("attributeOrder.properties")));
				String s = null;
				ordering = new MultiKeyMap();
				while ((s = in.readLine()) != null) {
					// Lines without '=', or without a '.' before it, such as blank lines, are
					// skipped; for example, "well.name=1" maps (well, name) to 1, with the parent
					// key trimmed and interned.
					int equals = s.indexOf('=');
					if (equals == -1) {
						continue;
					}
					int dot = s.indexOf('.');
					if (dot == -1 || dot >= equals) {
						continue;
					}
					ordering.put(s.substring(0, dot).trim().intern(), s.substring(dot + 1, equals).trim(), Integer.valueOf(s
							.substring(equals + 1).trim()));
				}
				ORDERINGS.put(context, ordering);
			} catch (Exception e) {
				// A missing resource or a non-numeric rank discards the whole map and caches
				// nothing, so the next call reads the file again; with null ranks, compare uses
				// name order only.
				e.printStackTrace();
				return null;
			} finally {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}
		return ordering;
	}

	/**
	 * Shared cached ranks for this comparator's context; may be null.
	 */
	private MultiKeyMap orderMap = null;

	/*
	 * Constructs a new comparator using the ordering defined for the given context.
	 * @pre context != null
	 */
	public WITSMLDocumentComparator(WITSMLContext context) {
		if (context == null) {
			throw new NullPointerException("No context specified");
		}
		orderMap = getOrdering(context);
	}

	public int compare(Object o, Object o1) {
		WITSMLDocumentPart part = null;
		WITSMLDocumentPart part1 = null;
		// For map entries the value decides: a Vector contributes its first element, and any other
		// collection the first element from its iterator.
		if (o instanceof Map.Entry && o1 instanceof Map.Entry) {
			Map.Entry e1 = (Map.Entry) o;
			Map.Entry e2 = (Map.Entry) o1;
			Object b1 = e1.getValue();
			Object b2 = e2.getValue();
			if (b1 instanceof WITSMLDocumentPart) {
				part = (WITSMLDocumentPart) b1;
			} else if (b1 instanceof Vector) {
				part = (WITSMLDocumentPart) ((Vector) b1).get(0);
			} else if (b1 instanceof Collection) {
				part = (WITSMLDocumentPart) ((Collection) b1).iterator().next();
			}
			if (b2 instanceof WITSMLDocumentPart) {
				part1 = (WITSMLDocumentPart) b2;
			} else if (b2 instanceof Vector) {
				part1 = (WITSMLDocumentPart) ((Vector) b2).get(0);
			} else if (b2 instanceof Collection) {
				part1 = (WITSMLDocumentPart) ((Collection) b2).iterator().next();
			}
		} else if (o instanceof WITSMLDocumentPart && o1 instanceof WITSMLDocumentPart) {
			part = (WITSMLDocumentPart) o;
			part1 = (WITSMLDocumentPart) o1;
		}
		// Mixed or unsupported arguments, including entries with other kinds of value, are
		// rejected.
		if (part == null || part1 == null) {
			throw new ClassCastException("Object not a WITSMLDocumentPart of a Map.Entry<String,[WITSMLDocumentPart|Collection<WITSMLDocumentPart>]>");
		}
		WITSMLDocumentPart parent = part.getParent();
		WITSMLDocumentPart parent1 = part1.getParent();
		// Ranks apply only when both parts have the very same parent object.
		if (parent != null && parent == parent1) {
			if (orderMap != null) {
				String p = parent.getName();
				Integer i1 = (Integer) orderMap.get(p, part.getName());
				Integer i2 = (Integer) orderMap.get(p, part1.getName());
				// Ranked children come before unranked ones; two ranked ones compare by
				// difference, so ranks 1 and 3 give -2; two unranked ones fall through to name
				// order.
				if (i1 != null && i2 == null) {
					return -1;
				} else if (i1 == null && i2 != null) {
					return 1;
				} else if (i1 != null && i2 != null) {
					return i1.intValue() - i2.intValue();
				}
			}
		}
		return NaturalOrderComparator.naturalComparatorIgnoreCase.compare(part.getName(), part1.getName());
	}

}
