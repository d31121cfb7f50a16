/*
 * Fills in a parsed WITSML document part's id, descriptor and top-level flag from fixed lookup
 * tables, one for 1.3.1 documents and one for 1.2.0. Each table maps a key, made of the parent
 * element's name, a dot and the part's own name, to a DocumentPartIdentityMetaData that says where
 * the id, the descriptor and an optional range descriptor are read from. The static initialiser
 * fills the tables once, and identify only reads them.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.HashMap;

public abstract class DynamicParseTools {
	
	//id-type-descriptor-descriptor-type-isTopLevel
	private static HashMap<String, DocumentPartIdentityMetaData> identity120 = new HashMap<String, DocumentPartIdentityMetaData>();	
	/**
	 * Keys are parent and child element names joined by a dot, or a bare name for a part with no
	 * parent.
	 */
	private static HashMap<String, DocumentPartIdentityMetaData> identity131 = new HashMap<String, DocumentPartIdentityMetaData>();

	static {
		// Local short names for the TYPE_ codes, used only while the tables are filled.
		int STRING = DocumentPartIdentityMetaData.TYPE_STRING,		
		ATTRIBUTE = DocumentPartIdentityMetaData.TYPE_ATTRIBUTE,		
		ELEMENT = DocumentPartIdentityMetaData.TYPE_ELEMENT;
		// One instance shared by many keys: the id comes from the uid attribute, the descriptor
		// from the name child element, and the part is top level. It is not modified after being
		// stored.
		final DocumentPartIdentityMetaData default131 = new DocumentPartIdentityMetaData("uid", ATTRIBUTE , "name", ELEMENT, true);
		identity131.put("log.logCurveInfo", new DocumentPartIdentityMetaData("mnemonic", ELEMENT, "mnemonic", ELEMENT));
		identity131.put("tubular.tubularComponent", new DocumentPartIdentityMetaData("uid", ATTRIBUTE, "typeTubularComp", ELEMENT));
		// The descriptor is the literal text Weather rather than a value read from the part.
		identity131.put("opsReport.weather", new DocumentPartIdentityMetaData("uid", ATTRIBUTE, "Weather", STRING));
		identity131.put("mudLog.parameter", new DocumentPartIdentityMetaData("uid", ATTRIBUTE, "type", ELEMENT));
		identity131.put("wellSet.well", new DocumentPartIdentityMetaData("name", ELEMENT, "name", ELEMENT));
		identity131.put("wellboreSet.wellbore", new DocumentPartIdentityMetaData("name", ELEMENT, "name", ELEMENT));
		identity131.put("logSet.log", default131);
		identity131.put("trajectorySet.trajectory", default131);
		identity131.put("opsReportSet.opsReport", default131);
		identity131.put("opsReportSet.opsReport", default131);
		identity131.put("wells.well", default131);
		identity131.put("wellbores.wellbore", default131);
		identity131.put("logs.log", default131);
		identity131.put("wbGeometrys.wbGeometry", default131);
		identity131.put("trajectorys.trajectory", default131);
		identity131.put("trajectoryStations.trajectoryStation", new DocumentPartIdentityMetaData("uid", STRING, 
				"trajectoryStation", ELEMENT));
		identity131.put("mudLogs.mudLog", default131);
		identity131.put("geologyInterval.lithology", new DocumentPartIdentityMetaData("uid", ATTRIBUTE, "type", ELEMENT));
		identity131.put("opsReports.opsReport", default131);
		identity131.put("tubulars.tubular", default131);
		identity131.put("tubularSet.tubular", default131);
		identity131.put("wbGeometrySet.wbGeometry", default131);
		identity131.put("targets.target", default131);
		identity131.put("rigs.rig", default131);
		identity131.put("bhaRuns.bhaRun", default131);
		// Explicitly not top level, unlike the shared default.
		identity131.put("rig.shaker", new DocumentPartIdentityMetaData("uid", ATTRIBUTE, "name", ELEMENT, false));
		identity131.put("formationMarkers.formationMarker", default131);
		// Matches a part named WITSMLComposite with no parent, keyed by its bare name; the id and
		// descriptor both come from its name child.
		DocumentPartIdentityMetaData composite = new DocumentPartIdentityMetaData("name", ELEMENT, "name", ELEMENT, true);
		identity131.put("WITSMLComposite", composite);
		// Range entry: the descriptor is mdTop's text plus its uom, and then mdBottom's text plus
		// its uom after a space. With mdTop 1200 ft and mdBottom 1350 ft, the descriptor becomes
		// 1200ft 1350ft. The same instance serves two keys.
		DocumentPartIdentityMetaData md = new DocumentPartIdentityMetaData("uid", ATTRIBUTE , "mdTop", ELEMENT);
		md.setRangeDescriptorString("mdBottom");
		md.setRangeDescriptorType(ELEMENT);
		identity131.put("mudLog.geologyInterval", md);
		identity131.put("wbGeometry.wbGeometrySection", md);
		
		//1.2 data
		identity120.put("logHeader.logCurveInfo", new DocumentPartIdentityMetaData("mnemonic", ELEMENT, "mnemonic", ELEMENT));
		// The 1.2.0 entries read ids from object-specific attribute names such as uidWell instead
		// of a common uid.
		identity120.put("wells.well", new DocumentPartIdentityMetaData("uidWell", ATTRIBUTE, "nameWell", ELEMENT, true));
		identity120.put("wellbores.wellbore", new DocumentPartIdentityMetaData("uidWellbore", ATTRIBUTE, "nameWellbore", ELEMENT, true));
		identity120.put("logs.log", new DocumentPartIdentityMetaData("uidLog", ATTRIBUTE, "nameLog", ELEMENT, true));
		identity120.put("wbGeometrys.wbGeometry", new DocumentPartIdentityMetaData("uidWbGeometry", ATTRIBUTE, "nameWbGeometry", ELEMENT, true));
		identity120.put("trajectorys.trajectory", new DocumentPartIdentityMetaData("uidTraj", ATTRIBUTE, "nameTraj", ELEMENT, true));
		identity120.put("trajectoryStations.trajectoryStation", new DocumentPartIdentityMetaData("uidTrajStn", STRING, 
				"trajectoryStation", ELEMENT, true));
		identity120.put("mudLogs.mudLog", new DocumentPartIdentityMetaData("uidMudLog", ATTRIBUTE, "nameMudLog", ELEMENT, true));
		identity120.put("geologyInterval.lithology", new DocumentPartIdentityMetaData("uidLithName", ATTRIBUTE, "uidLithName", ATTRIBUTE));
		identity120.put("opsReports.opsReport", new DocumentPartIdentityMetaData("uidReport", ATTRIBUTE, "nameReport", ELEMENT, true));
		identity120.put("tubular.tubularComponent", new DocumentPartIdentityMetaData("typeTubularComp", ELEMENT, "typeTubularComp", ELEMENT));
		identity120.put("tubulars.tubular", new DocumentPartIdentityMetaData("uidTubularAssy", ATTRIBUTE, "nameTubularAssy", ELEMENT, true));
		identity120.put("targets.target", new DocumentPartIdentityMetaData("uidTarget", ATTRIBUTE, "nameTarget", ELEMENT, true));
		// A new instance for the 1.2.0 table, which also takes the id from the mdTop element text.
		md = new DocumentPartIdentityMetaData("mdTop", ELEMENT, "mdTop", ELEMENT);
		md.setRangeDescriptorString("mdBottom");
		md.setRangeDescriptorType(ELEMENT);
		identity120.put("mudLog.geologyInterval", md);
		identity120.put("wbGeometry.wbGeometrySection", md);
	}
	
	/**
	 * Any context other than 1.3.1, null included, uses the 1.2.0 table. When no entry matches, a
	 * 1.3.1 part falls back to its uid attribute and name child, and a part in any other context
	 * is left unchanged.
	 */
	public static void identify(WITSMLDocumentPart part, WITSMLContext context) {
		try {
			HashMap<String, DocumentPartIdentityMetaData> identityMap = null;
			if (context == WITSMLContext.VERSION_1_3_1) {
				identityMap = identity131;
			} else {
				identityMap = identity120;
			}
			final String name = part.getName();
			final WITSMLDocumentPart parent = part.getParent();
			// A part named well under a parent named wells looks up wells.well; a part with no
			// parent looks up its bare name.
			final DocumentPartIdentityMetaData data = identityMap.get((parent != null ? parent.getName() + "." : "") + name);
			if (data != null) {
				final int identityType = data.getIdentityType();
				final String identityString = data.getIdentityString();
				part.setTopLevelObject(data.isTopLevelObject());
				// TYPE_UNKNOWN matches no case and leaves the id as it was.
				switch (identityType) {
				case DocumentPartIdentityMetaData.TYPE_ATTRIBUTE:
					final String id = part.getAttribute(identityString);
					part.setId(id != null ? id : "unknown id");
					break;
				case DocumentPartIdentityMetaData.TYPE_ELEMENT:
					// The child element's text becomes the id; if the child is absent the id is
					// the text unknown id.
					part.setId(part.hasPart(identityString) ? part.getPart(identityString).getTextdata() : "unknown id");
					break;
				case DocumentPartIdentityMetaData.TYPE_STRING:
					part.setId(identityString);
					break;
				}
				final String descString = data.getDescriptorString();
				WITSMLDocumentPart descPart = null;
				String uom = null;
				switch (data.getDescriptorType()) {
				case DocumentPartIdentityMetaData.TYPE_ATTRIBUTE:
					final String desc = part.getAttribute(descString);
					part.setDescriptor(desc != null ? desc : "unknown");
					break;
				case DocumentPartIdentityMetaData.TYPE_ELEMENT:
					descPart = part.hasPart(descString) ? part.getPart(descString) : null;
					// The unit is appended directly with no space, and a missing uom attribute
					// adds nothing.
					uom = ((descPart != null && descPart.getAttribute("uom") != null) ? descPart.getAttribute("uom") : "");
					part.setDescriptor(descPart != null ? descPart.getTextdata() + uom : "unknown");
					break;
				case DocumentPartIdentityMetaData.TYPE_STRING:
					part.setDescriptor(descString);
					break;
				}
				final String rangeDescString = data.getRangeDescriptorString();
				switch (data.getRangeDescriptorType()) {
				case DocumentPartIdentityMetaData.TYPE_ATTRIBUTE:
					// An attribute range applies only when a range string is set.
					if (rangeDescString == null) break;
					final String descTopString = part.getAttribute(rangeDescString);
					// A space separates the existing descriptor from the range value only when the
					// descriptor is non-empty.
					final String descPrefix = (part.getDescriptor().length() == 0) ? "" : part.getDescriptor() + " ";
					part.setDescriptor(descTopString != null ? descPrefix + descTopString : descPrefix);
					break;
				case DocumentPartIdentityMetaData.TYPE_ELEMENT:
					final String descPrefix2 = (part.getDescriptor().length() == 0) ? "" : part.getDescriptor() + " ";
					descPart = part.hasPart(rangeDescString) ? part.getPart(rangeDescString) : null;
					uom = ((descPart != null && descPart.getAttribute("uom") != null) ? descPart.getAttribute("uom") : "");
					// A missing range element still appends the text unknown after any prefix.
					part.setDescriptor(descPart != null ? descPrefix2 + descPart.getTextdata() + uom : descPrefix2 + "unknown");
					break;
				case DocumentPartIdentityMetaData.TYPE_STRING:
					// A literal range string is appended after a space.
					part.setDescriptor(part.getDescriptor() + " " + rangeDescString);
					break;
				}
			} else {
				if (context == WITSMLContext.VERSION_1_3_1) {
					final String id = part.getAttribute("uid");
					final String desc = part.hasPart("name") ? part.getPart("name").getTextdata() : null;
					// Either value may be null here when the part lacks the uid attribute or the
					// name child.
					part.setId(id != null ? id : null);
					part.setDescriptor(desc != null ? desc : null);
				}
			}
		} catch (Exception e) {
			// The exception is printed and swallowed, so identify returns normally with the part
			// possibly only partly updated.
			e.printStackTrace();
		}
	}
	
}
