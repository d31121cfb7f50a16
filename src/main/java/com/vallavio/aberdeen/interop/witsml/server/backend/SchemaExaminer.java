/*
 * Static helpers for inspecting parsed schema trees: absolute builds an element's dotted path, and
 * getSchemaName reads the root element name that QueryValidator matches queries against.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

public abstract class SchemaExaminer {

	public static void validate() throws Exception {
		
	}

	public static String absolute(WITSMLDocumentPart anElement) {
		StringBuffer buffer = new StringBuffer();
		while (anElement != null) {
			// Walks up to the root, prepending each name: a well inside wells gives "well" first,
			// then "wells." in front, so "wells.well" with no trailing dot.
			buffer.insert(0, anElement.getName() + ((buffer.length() == 0) ? "" : "."));
			anElement = anElement.getParent();
		}
		return buffer.toString();
	}

	/**
	 * Throws instead of returning null when there is no tree or no element part.
	 */
	public static String getSchemaName(WITSMLDocumentPart aStructure) throws Exception {
		if (aStructure == null) {
			throw new Exception("No schema provided.");
		} else if (! aStructure.hasPart("element")) {
			throw new Exception("No root element name found.");
		} else {
			return aStructure.getPart("element").getAttribute("name");
		}
	}

}
