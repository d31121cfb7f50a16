/*
 * Turns a WITSML wbGeometry document part into IDEAS objects attached to the WellboreObject passed
 * as the container. Each wbGeometrySection becomes one of two things. If its typeHoleCasing text
 * matches the open-hole type, it becomes a hole section with start and end wellbore points.
 * Otherwise it becomes a casing string, a tubular string and a facility assembly. Depths and
 * diameters go through convertValue, which parses the text and converts it from its uom to metres
 * with the engine's unit converter. All created objects come back in one collection, three per
 * section, in section order.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.net.model.Key;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Converts a WITSML Wellbore Geometry into an assortment of IDEAS objects.
 * The context is expected to be the IDEAS Wellbore to which the wbgeometry should be attached
 */

public final class WellboreGeometryConverter extends WITSMLIdeasConverter {

	/**
	 * Accepts only WITSMLDocumentPart sources whose element name is wbGeometry; the container is
	 * not checked here, so convertObject can still reject the pair.
	 */
	public boolean canConvertObject (Object sourceObject, Object container) {
		if (sourceObject instanceof WITSMLDocumentPart) {
			WITSMLDocumentPart part = (WITSMLDocumentPart) sourceObject;
			return part.getName ().equals ("wbGeometry");
		}
		return false;
	}

	/**
	 * Throws MappingEngineException for a wrong source, a non-wellbore container, an unreadable
	 * Kind, or any error while walking the sections.
	 */
	public synchronized Collection convertObject (Object sourceObject, Object container) throws MappingEngineException {
		super.convertObject (sourceObject, container);
		
		WITSMLDocumentPart wbgeometry = null;
		if (sourceObject != null && sourceObject instanceof WITSMLDocumentPart) {
			WITSMLDocumentPart part = (WITSMLDocumentPart) sourceObject;
			if (part.getName ().equals ("wbGeometry")) wbgeometry = part;
		}
		if (wbgeometry == null) throw new MappingEngineException ("Invalid source specified, expecting a WITSML Wellbore Geometry");
		if (container != null && container instanceof WellboreObject) {
		} else throw new MappingEngineException ("Expected a WellboreObject as context");
		WellboreObject wellbore = (WellboreObject) container;
		wellbore.open (false);

		// The initial 4 is either overwritten by the read below or dropped when that read throws,
		// so it never reaches an output object.
		int kind = 4;
		try {
			kind = wellbore.getIntegerAttribute ("Kind");
		} catch (IdeasException ie) {
			throw new MappingEngineException ("Cannot determine the kind of the wellbore", ie);
		}
		// Boxed once and shared as the Kind of every object created below, so each one carries the
		// wellbore's kind.
		Integer ikind = new Integer (kind);
		String openHoleCasingType = "OpenHole";
		String witsmlVersion = "WITSML.120";
		// For WITSML.131 the open-hole type name is translated from its WITSML.120 spelling
		// through the TypeMap; witsmlVersion also selects the source column for the casing-type
		// lookup further down.
		if (isWITSML13) {
			witsmlVersion = "WITSML.131";
			openHoleCasingType = TypeMap.getMapping ("WellboreGeometrySectionType", witsmlVersion, "WITSML.120", openHoleCasingType);
		}
		
		WITSMLDocumentPart section;
		BaseObject 
			holeSection,
			startPoint,
			endPoint,
			casingString,
			tubularString,
			facilityAssembly
		;
		// One map is reused for every setAttributes call and cleared before each object is filled,
		// so attributes never carry over from one object to the next.
		LinkedHashMap attribs = new LinkedHashMap ();
		Collection sections = null;
		Collection validSections = null;
		try {
			sections = wbgeometry.getParts ("wbGeometrySection");
			// Sized to the section count, but three objects are added per section, so the Vector
			// grows past this size.
			validSections = new Vector (sections.size ());
			Iterator walker = sections.iterator ();
			while (walker.hasNext ()) {
				section = (WITSMLDocumentPart) walker.next ();
				String openHole = section.getPart ("typeHoleCasing").getTextdata ();
				// is this going to turn into an openHole?
				if (openHole.equals (openHoleCasingType)) {
					holeSection = BaseObject.newInstance (wellbore.getSession (), "holeSection");
					startPoint = BaseObject.newInstance (wellbore.getSession (), "wellborePoint");
					endPoint = BaseObject.newInstance (wellbore.getSession (), "wellborePoint");

					// Each new object is opened with true before its attributes are set.
					holeSection.open (true); startPoint.open (true); endPoint.open (true);

					attribs.clear ();
					attribs.put ("Kind", ikind);
					// Measured depth wins over vertical depth: when both mdTop and tvdTop exist,
					// only mdTop is used, with DepthMode 77, while tvd uses 84. With neither, the
					// point gets no Depth or DepthMode.
					if (section.hasPart ("mdTop")) {
						attribs.put ("DepthMode", new Integer (77));
						attribs.put ("Depth", convertValue (section.getPart ("mdTop"), "m"));
					} else if (section.hasPart ("tvdTop")) {
						attribs.put ("DepthMode", new Integer (84));
						attribs.put ("Depth", convertValue (section.getPart ("tvdTop"), "m"));
					}
					attribs.put ("Wellbore", wellbore);
					startPoint.setAttributes (attribs);

					attribs.clear ();
					attribs.put ("Kind", ikind);
					if (section.hasPart ("mdBottom")) {
						attribs.put ("DepthMode", new Integer (77));
						attribs.put ("Depth", convertValue (section.getPart ("mdBottom"), "m"));
					} else if (section.hasPart ("tvdBottom")) {
						attribs.put ("DepthMode", new Integer (84));
						attribs.put ("Depth", convertValue (section.getPart ("tvdBottom"), "m"));
					}
					attribs.put ("Wellbore", wellbore);
					endPoint.setAttributes (attribs);

					attribs.clear ();
					if (section.hasPart ("odSection"))
						attribs.put ("Diameter", convertValue (section.getPart ("odSection"), "m"));
					attribs.put ("Kind", ikind);
					attribs.put ("Start", startPoint);
					attribs.put ("End", endPoint);
					attribs.put ("Wellbore", wellbore);
					holeSection.setAttributes (attribs);
												
					// Callers see the hole section first, then its start point, then its end
					// point.
					validSections.add (holeSection);
					validSections.add (startPoint);
					validSections.add (endPoint);
				} else {
					// Other casing types are mapped from the section's WITSML name to an IDEAS
					// entity type string, with the map's default used when no mapping exists. The
					// result is parsed as a Key into the Long stored as EntityType.
					String entityType = TypeMap.getMapping ("WellboreGeometrySectionType", "IDEAS", witsmlVersion, openHole);
					if (entityType == null) entityType = TypeMap.getMappingDefault ("WellboreGeometrySectionType", "IDEAS");
					Long lentityType = new Long (Key.parseKey (entityType));
					casingString = BaseObject.newInstance (wellbore.getSession (), "casingString");
					tubularString = BaseObject.newInstance (wellbore.getSession (), "wellboreTubularString");
					facilityAssembly = BaseObject.newInstance (wellbore.getSession (), "facilityAssembly");

					casingString.open (true); tubularString.open (true); facilityAssembly.open (true);
					attribs.clear ();
					if (section.hasPart ("odSection"))
						attribs.put ("nomOD", convertValue (section.getPart ("odSection"), "m"));
					if (section.hasPart ("idSection"))
						attribs.put ("nomID", convertValue (section.getPart ("idSection"), "m"));
					// The same md-over-tvd preference as for hole points applies here, but the
					// values go under endDepthMode/BottomDepth and startDepthMode/TopDepth on the
					// tubular string.
					if (section.hasPart ("mdBottom")) {
						attribs.put ("endDepthMode", new Integer (77));
						attribs.put ("BottomDepth", convertValue (section.getPart ("mdBottom"), "m"));
					} else if (section.hasPart ("tvdBottom")) {
						attribs.put ("endDepthMode", new Integer (84));
						attribs.put ("BottomDepth", convertValue (section.getPart ("tvdBottom"), "m"));
					}
					if (section.hasPart ("mdTop")) {
						attribs.put ("startDepthMode", new Integer (77));
						attribs.put ("TopDepth", convertValue (section.getPart ("mdTop"), "m"));
					} else if (section.hasPart ("tvdTop")) {
						attribs.put ("startDepthMode", new Integer (84));
						attribs.put ("TopDepth", convertValue (section.getPart ("tvdTop"), "m"));
					}
					// The tubular string holds the dimensions. The casing string refers to it
					// through EntityTypeDetail, and the facility assembly links the casing string
					// to the wellbore through AssemblyOf and ComponentOf.
					tubularString.setAttributes (attribs);
					
					attribs.clear ();
					attribs.put ("Kind", ikind);
					attribs.put ("EntityType", lentityType);
					attribs.put ("EntityTypeDetail", tubularString);
					casingString.setAttributes (attribs);
					
					attribs.clear ();
					attribs.put ("Kind", ikind);
					attribs.put ("AssemblyOf", casingString);
					attribs.put ("ComponentOf", wellbore);
					facilityAssembly.setAttributes (attribs);

					validSections.add (casingString);
					validSections.add (tubularString);
					validSections.add (facilityAssembly);
				}
			}
		} catch (Exception e) {
			// Any failure, including a NumberFormatException from convertValue, discards the whole
			// partially built list, so no created objects are returned.
			throw new MappingEngineException ("Failed to convert wbGeometrySections", e);
		}
		return validSections;
	}
	
	/**
	 * The literal text NaN becomes Double.NaN with no unit lookup. Other text is parsed and
	 * converted from its uom to ideasunit; when no converter is found, the parsed number is kept,
	 * so "12.5" stays 12.5.
	 */
	private Double convertValue (WITSMLDocumentPart part, String ideasunit) throws NoConvertibleUnitsException {
		String data = part.getTextdata ();
		double value = Double.NaN;
		if (!data.equals ("NaN")) {
			value = Double.parseDouble (part.getTextdata ());
			String witsmlunit = part.getAttribute ("uom");
			UnitConverter uc = ((WITSMLIDEASEngine) engine).getUnitConverter (witsmlunit, ideasunit);
			if (uc != null) value = uc.convertValue (value);
		}
		return new Double (value);
	}
}
