/*
 * Finds which column a WITSML part list assigns to a value. look() is called on each part and
 * records the first columnIndex whose tag text equals what, ignoring case. Later matches only set
 * multiple, and any parse failure is ignored.
 */
package com.vallavio.aberdeen.interop.wds.mappings.witsml;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

	class FindMatch {
		public int firstIndex = -1;
		boolean multiple = false;
		String tag = null, what = null;
		FindMatch(String tag, String what) {
			this.tag = tag;
			this.what = what;
		}
		public void look(WITSMLDocumentPart part) {
			try {
				String match = part.hasPart(tag) ? part.getPart(tag).getTextdata() : null;
				if (match != null && match.equalsIgnoreCase(what)) {
					try {
						int index = Integer.parseInt(part.getPart("columnIndex").getTextdata());
						if (firstIndex < 0)
							firstIndex = index;
						else multiple = true;
					}
					catch(Exception ex) {
						
					}
				}
			}
			catch(Exception ex) {
				// Don't care
			}
		}
		boolean unique() {
			return !multiple && firstIndex >= 0;
		}
		boolean any() {
			return firstIndex >= 0;
		}
		
		/**
		 * Example: this matched columns 4 and 6 and the other matched column 2; this is not unique
		 * and 4 > 2, so the result is false.
		 */
		boolean better(FindMatch other) {
			if (any()) {
				if (!other.any())
					return true;
				if (unique())
					return true;
				return firstIndex <=other.firstIndex;
			}
			return false;
		}
	}
