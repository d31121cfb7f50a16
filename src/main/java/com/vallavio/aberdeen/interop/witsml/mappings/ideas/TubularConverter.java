/*
 * Converts a tubular assembly read from an IDEAS session into a WITSML tubulars document: one
 * tubulars part holding exactly one tubular, whose header fields come from the wellbore context
 * document, the project's first well and the assembly itself. convertObject finds the lowest item
 * of the assembly's string with stringWalkToBottom and hands it to buildTubularComponents. That
 * method emits a tubularComponent per item and recurses upward along ConnectedToList links,
 * expanding group items in place. For each item, the add* and create* methods fill a fresh HashMap
 * keyed by WITSML element name, and constructDocumentParts then writes those entries in a fixed
 * element order. The inherited is120 and is131 flags choose element names, value casing, mapping
 * tables and which optional elements appear.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Relies on the inherited is120 and is131 flags and getMappingEngine; every output value is
 * formatted by the two static DecimalFormat instances below.
 */
public class TubularConverter extends IdeasWITSMLConverter {

	/**
	 * Formats nearly every numeric value with at least one integer digit and exactly four
	 * decimals, so 127 becomes 127.0000 and 0.05 becomes 0.0500.
	 */
	private static DecimalFormat doubleFormat = new DecimalFormat("#0.0000");
	/**
	 * Ten-decimal format, used only for motor and MWD flow rates in m3/s, where four decimals
	 * would round a small rate such as 0.00004 to 0.0000.
	 */
	private static DecimalFormat longDoubleFormat = new DecimalFormat(
			"#0.0000000000");

	/**
	 * Together with pressureAtSTP, selects the material parameter frame whose yield stress is
	 * reported; determineMaterialYieldStress compares with exact equality, so a frame recorded at
	 * 20.0001 is not matched.
	 */
	private static final double temperatureAtSTP = 20.0;
	private static final double pressureAtSTP = 101300.0;

	/**
	 * Always returns null; the converted output is the collection returned by convertObject.
	 */
	public Object getConvertedObject() {
		return null;
	}

	@Override
	public Collection convertObject(Object sourceObject, Object contextObject)
			throws MappingEngineException {
		// The superclass call runs before any local work, and its return value is not used here.
		super.convertObject(sourceObject, contextObject);
		BaseObject tubularAssembly = (BaseObject) sourceObject;
		// The tubulars root gets exactly one tubular child, and header parts and then components
		// are appended to that child in order.
		WITSMLDocumentPart tubulars = new WITSMLDocumentPart("tubulars");
		WITSMLDocumentPart tubular = new WITSMLDocumentPart("tubular");
		ArrayList result = new ArrayList();
		// The source connector supplies the IDEAS session used for cooked-key lookups; the sink
		// connector's connection data decides whether a wellbore context is available.
		IdeasWITSMLEngine engine = (IdeasWITSMLEngine) getMappingEngine();
		IdeasSession ideasSession = ((IdeasConnector) engine
				.getSourceRepositoryConnector()).getIdeasSession();
		WITSMLConnectionData cd = (WITSMLConnectionData) ((WITSMLConnector) engine
				.getSinkRepositoryConnector()).getConnectionData();
		String uidWellbore = null, wellboreName = null;
		// Only a server target passes the wellbore document as contextObject; for file and
		// null-source targets contextObject is never read.
		boolean bUseWellboreSource = true;
		// walk into tubulars...
		if (cd.isFile() || cd.isNullSource())
			bUseWellboreSource = false;

		// when writing to a server, take the wellbore identity from the passed
		// wellbore document; otherwise use the literal "null"
		if (bUseWellboreSource) {
			WITSMLDocumentPart wellboreDocument = (WITSMLDocumentPart) contextObject;
			try {
				// 1.3.1 documents carry the wellbore identity as uid and name, older versions as
				// uidWellbore and nameWellbore.
				uidWellbore = wellboreDocument.getAttribute(is131 ? "uid"
						: "uidWellbore");
				wellboreName = wellboreDocument.getPart(
						is131 ? "name" : "nameWellbore").getTextdata();
			} catch (Exception ex) {
				// A missing attribute or part raises an exception; whichever of the two values was
				// not yet read becomes empty, so the tubular still gets a uidWellbore.
				if (uidWellbore == null)
					uidWellbore = "";
				if (wellboreName == null)
					wellboreName = "";
			}
			tubular.setAttribute("uidWellbore", uidWellbore);
		} else {
			tubular.setAttribute("uidWellbore", "null");
		}

		// The assembly key is written in decimal via Long.toString, whereas the well uid below is
		// built with IdeasKey.keyToString.
		tubular.setAttribute(is131 ? "uid" : "uidTubularAssy", Long
				.toString(tubularAssembly.getKey()));

		// Any exception from here on is wrapped in MappingEngineException, so a failed conversion
		// returns no document rather than a partial one.
		try {
			tubulars.addPart(tubular);

			// The assembly is opened before any of its attributes are read.
			tubularAssembly.open(false);

			// populate assembly root information
			BaseObject project = (BaseObject) tubularAssembly.getAttribute(
					"AccessParent", BaseObject.NO_LOCK);

			// Only the first element of ProjectWellSet is used, so with several wells the chosen
			// one depends on the collection's iteration order.
			Collection projectWells = project.getSetAttribute(
					"ProjectWellSet", BaseObject.NO_LOCK);
			IdeasKeyProvider keyprovider = (IdeasKeyProvider) ideasSession;
			// Key of the group equipment type; an item whose EntityType key equals it gets no
			// component of its own and is expanded into its inner string instead.
			long cookedKey = keyprovider
					.getCookedKey("equipmentType_Group");

			BaseObject well = null;
			String uidWell = null, wellName = null;
			// Just take the first projectWell.
			Iterator it = projectWells.iterator();
			BaseObject pw = null;
			if (it.hasNext())
				pw = (BaseObject) it.next();
			well = (BaseObject) pw.getAttribute("Well", BaseObject.NO_LOCK);

			// With a wellbore context, the well uid and name come from the context document;
			// otherwise they come from the project well's key and Name.
			if (bUseWellboreSource) {
				WITSMLDocumentPart wellboreDocument = (WITSMLDocumentPart) contextObject;
				uidWell = wellboreDocument.getAttribute("uidWell");
				wellName = wellboreDocument.getPart("nameWell").getTextdata();
			} else {
				uidWell = IdeasKey.keyToString(well.getKey());
				wellName = well.getStringAttribute("Name");
			}

			tubular.setAttribute("uidWell", uidWell);
			tubular.addPart(new WITSMLDocumentPart("nameWell", wellName));
			tubular.addPart(new WITSMLDocumentPart("nameWellbore", wellboreName));

			tubular.addPart(is131 ? new WITSMLDocumentPart("name",
					tubularAssembly.getName()) : new WITSMLDocumentPart(
					"nameTubularAssy", tubularAssembly.getName()));

			// allocate enumerated type mapping -- 1.2.0 always uses the
			// drilling enum
			String myType = null;
			if (this.is120) {
				myType = "Drilling";
			} else {
				// map the entity type of the assembly
				myType = TypeMap.getMapping("TubularAssemblyType",
						"WITSML.131", "IDEAS", IdeasKey
								.keyToString(tubularAssembly
										.getPointerAttribute("EntityType", BaseObject.NO_LOCK)
										.getKey()));

				// An EntityType key with no entry in the TubularAssemblyType table falls back to
				// that table's WITSML.131 default.
				if (myType == null)
					myType = TypeMap.getMappingDefault("TubularAssemblyType",
							"WITSML.131");
			}
			tubular.addPart(new WITSMLDocumentPart("typeTubularAssy", myType));

			// walk from the bottom of the string upwards
			Iterator it2 = tubularAssembly.getSetAttribute("AssemblyList", BaseObject.NO_LOCK)
					.iterator();
			// The walk starts from the first AssemblyList entry's EquipmentItemComp;
			// stringWalkToBottom then moves down to the lowest connected item. An empty list
			// leaves currentItem null, and the conversion fails with MappingEngineException.
			BaseObject currentItem = null;
			if (it2.hasNext())
				currentItem = (BaseObject) ((BaseObject) it2.next())
						.getAttribute("EquipmentItemComp", BaseObject.NO_LOCK);
			ArrayList components = new ArrayList();
			BaseObject bot = stringWalkToBottom(tubularAssembly, currentItem);
			// components is filled bottom first, because buildTubularComponents handles an item
			// before it follows that item's upward connection.
			buildTubularComponents(tubularAssembly, bot, cookedKey, components);

			// add parts.
			Iterator it1 = components.iterator();
			// 1.3.1 components are numbered from 1 in that bottom-up order, overwriting the
			// sequence of 1 that constructDocumentParts wrote; a bit, a motor and a collar get 1,
			// 2 and 3.
			int sequence = 1;
			while (it1.hasNext()) {
				WITSMLDocumentPart wdp = (WITSMLDocumentPart) it1.next();
				if (this.is131) {
					wdp.getPart("sequence").setTextdata(
							Integer.toString(sequence++));
				}
				tubular.addPart(wdp);
			}

		} catch (Exception ex) {
			throw new MappingEngineException("Failed to convert Assembly", ex);
		}

		// The returned collection always holds exactly one element, the tubulars root.
		result.add(tubulars);
		return result;
	}

	/**
	 * Appends the components for item, then everything above it in this assembly. A group item is
	 * replaced by count copies of its inner string. Any other item becomes one tubularComponent
	 * built from a fresh property cache and added count times. The method then recurses to the
	 * ItemFrom of the first ConnectedToList connection inside this assembly, so call depth grows
	 * with the string length.
	 */
	private void buildTubularComponents(BaseObject tubularAssembly,
			BaseObject item, long cookedKeyGroup, ArrayList components)
			throws Exception {

		BaseObject equipment = null;

		// attempt to fill with some stuff...
		BaseObject entity_type2_detail = null;
		BaseObject material = null;

		// Lookup failures are absorbed here and leave material null, which later steps treat as
		// having no material.
		try {
			equipment = item.getPointerAttribute("EntityType", BaseObject.NO_LOCK);
			entity_type2_detail = item.getPointerAttribute(
					"EntityTypeDetail", BaseObject.NO_LOCK);
			material = entity_type2_detail.getPointerAttribute(
					"Material", BaseObject.NO_LOCK);
		} catch (Exception ex) {
			material = null;
		}

		// Group detection compares the raw EntityType key with the cooked equipmentType_Group key
		// fetched in convertObject.
		if (equipment.getKey() == cookedKeyGroup) {
			// With these arguments, the count is read from item's ComponentList entry whose
			// WithinEquipment is this assembly; no such entry gives -1, and the loop then runs
			// zero times.
			int count = determineItemCount(item, tubularAssembly);

			// Each pass walks the same inner string again, so a group with count 2 appends its
			// members twice, bottom-up each time.
			for (int i = 0; i < count; i++) {
				processGroupItem(tubularAssembly, item, cookedKeyGroup,
						components);
			}
		} else {
			// Going through this EquipmentItemPart is ok but not useful. the
			// physical objects that are used are hidden behind the
			// EntityTypeDetail
			IdeasSession ideasSession = entity_type2_detail
					.getSession();

			// Each component gets its own part and its own cache, so no value from a previous item
			// can carry over.
			WITSMLDocumentPart component = new WITSMLDocumentPart(
					"tubularComponent");
			// Keys are the element names that constructDocumentParts looks up; values are Strings,
			// DimensionedAttribute, WITSMLDocumentPart or a Vector of parts.
			HashMap documentPartCache = new HashMap();
			// general Information
			addEquipmentItemProperties(item, equipment, documentPartCache);

			// strings
			addStringItemProperties(entity_type2_detail, documentPartCache);

			// material, only when there is one
			if (material != null) {
				// Without a material, neither typeMaterial nor grade is set, so both elements are
				// omitted.
				addMaterialProperties(material, documentPartCache);
			}

			// tubular specific properties
			if (((IdeasKeyProvider) ideasSession)
					.classIsKindOf(
							((IdeasKeyProvider) ideasSession)
									.getClassName(entity_type2_detail
											.getKey()), "tubular")) {
				// Only details whose class is kind of tubular get inner diameter, pressures, wall
				// thickness and yield; for every other item, constructDocumentParts falls back to
				// an id of NaN.
				addTubularProperties(entity_type2_detail, material,
						documentPartCache);
			}

			// the connection objects
			addConnectionObjects(tubularAssembly, item, entity_type2_detail,
					documentPartCache);

			// the specialised items
			addSpecialisedComponents(item, equipment, entity_type2_detail,
					documentPartCache, tubularAssembly);

			// pull them all together into the accumulator
			constructDocumentParts(component, documentPartCache);

			// repeat the component as often as its count says
			int count = determineItemCount(item, tubularAssembly);
			for (int i = 1; i < count; i++) // Start at 1; the original is added last
			{
				// Clones are taken only after the component is complete, so each copy carries all
				// its parts. For count 3, two clones are appended and then the original, giving
				// three entries; a count of 0, 1 or -1 appends only the original.
				WITSMLDocumentPart wdp = (WITSMLDocumentPart) component.clone();
				components.add(wdp);
			}
			components.add(component);
		}

		// attempt to go upwards.
		{
			// Only the first ConnectedToList connection inside this assembly is followed: the loop
			// breaks on it even when its ItemFrom is null, and a null ItemFrom ends the walk at
			// the top of the string.
			Collection connectedToList = item.getSetAttribute("ConnectedToList",
					BaseObject.NO_LOCK);

			if (connectedToList != null) {
				Iterator it = connectedToList.iterator();
				while (it.hasNext()) {
					BaseObject separationConnection = (BaseObject) it.next();

					// Connections can belong to other assemblies, so each one is filtered by
					// WithinEquipment before it is used.
					if (separationConnection
							.getPointerAttribute("WithinEquipment", BaseObject.NO_LOCK)
							.equals(tubularAssembly)) {
						BaseObject upper = separationConnection
								.getPointerAttribute("ItemFrom", BaseObject.NO_LOCK);
						if (upper != null) {
							buildTubularComponents(tubularAssembly, upper,
									cookedKeyGroup, components);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Scans the first argument's ComponentList for the entry whose WithinEquipment equals the
	 * second argument and returns that entry's Count. Only the first match counts, and no match
	 * gives -1.
	 */
	private int determineItemCount(BaseObject parentAssembly,
			BaseObject separationItem) throws Exception {
		Iterator it = parentAssembly.getSetAttribute("ComponentList", BaseObject.NO_LOCK)
				.iterator();
		int count = -1;
		while (it.hasNext()) {
			BaseObject obj = (BaseObject) it.next();
			BaseObject withinEquipment = obj
					.getPointerAttribute("WithinEquipment", BaseObject.NO_LOCK);
			if (withinEquipment.equals(separationItem)) {
				count = obj.getIntegerAttribute("Count");
				break;
			}
		}

		return count;
	}

	/**
	 * Expands one copy of a group item. It finds the group's AssemblyList entry that belongs to
	 * this assembly, walks that entry's EquipmentItemComp down to the bottom of the inner string,
	 * and builds components from there, which also climbs the inner string. Any exception is
	 * swallowed, so a broken group contributes whatever components were appended before the
	 * failure.
	 */
	private void processGroupItem(BaseObject tubularAssembly,
			BaseObject eip_item, long cookedKeyGroup, ArrayList components) {
		// first step is to find
		Collection setGroup = null;
		BaseObject equpitem = null;

		try {
			setGroup = eip_item.getSetAttribute("AssemblyList", BaseObject.NO_LOCK);

			if (setGroup != null) {
				Iterator it = setGroup.iterator();
				BaseObject assemblyPart = null;
				while (it.hasNext()) {
					assemblyPart = (BaseObject) it.next();

					if (assemblyPart.getPointerAttribute(
							"WithinEquipment", BaseObject.NO_LOCK).equals(tubularAssembly)) {
						equpitem = (BaseObject) assemblyPart.getAttribute(
								"EquipmentItemComp", BaseObject.NO_LOCK);
						break;
					}
				}
				if (equpitem != null) {
					BaseObject bot = stringWalkToBottom(tubularAssembly,
							equpitem);
					buildTubularComponents(tubularAssembly, bot, cookedKeyGroup,
							components);
				}
			}
		} catch (Exception ex) {
			// ignore;
		}
	}

	/**
	 * Recursively follows the ItemTo of the first ConnectedFromList connection inside this
	 * assembly until an item has no such connection, and returns that lowest item. With no such
	 * connection, or with a null ItemTo, the current item is returned.
	 */
	private BaseObject stringWalkToBottom(BaseObject tubularAssembly,
			BaseObject currentItem) throws Exception {
		BaseObject rv = null;
		Collection hasConnectionsFrom = currentItem.getSetAttribute(
				"ConnectedFromList", BaseObject.NO_LOCK);
		if (hasConnectionsFrom != null) {
			Iterator it = hasConnectionsFrom.iterator();
			while (it.hasNext()) {
				BaseObject separationConnection = (BaseObject) it.next();

				if (separationConnection.getPointerAttribute(
						"WithinEquipment", BaseObject.NO_LOCK).equals(tubularAssembly)) {
					BaseObject lower = separationConnection
							.getPointerAttribute("ItemTo", BaseObject.NO_LOCK);
					if (lower != null) {
						rv = stringWalkToBottom(tubularAssembly, lower);
					}
					break;
				}
			}
		}

		return rv != null ? rv : currentItem;
	}

	/**
	 * Returns the EquipmentItemAss of the first ComponentList entry whose WithinEquipment is this
	 * very assembly object, compared by reference, or null when item has no such entry.
	 */
	private BaseObject getParentItem(BaseObject tubularAssembly,
			BaseObject item) throws Exception {

		Collection componentList = item.getSetAttribute("ComponentList", BaseObject.NO_LOCK);

		if (componentList != null) {
			Iterator it = componentList.iterator();
			BaseObject assemblyComponentPart = null;
			while (it.hasNext()) {
				assemblyComponentPart = (BaseObject) it.next();

				if (assemblyComponentPart.getPointerAttribute(
						"WithinEquipment", BaseObject.NO_LOCK) == tubularAssembly) {
					return assemblyComponentPart.getPointerAttribute(
							"EquipmentItemAss", BaseObject.NO_LOCK);
				}
			}
		}

		return null;
	}

	/**
	 * Returns the ItemFrom of the first ConnectedToList connection inside this assembly. An item
	 * without one climbs to the item returned by getParentItem and asks again. The climb stops
	 * with null when no parent is found or the parent is the assembly itself.
	 */
	private BaseObject getUpperItem(BaseObject tubularAssembly, BaseObject item)
			throws Exception {
		Collection connectedToList = item.getSetAttribute("ConnectedToList", BaseObject.NO_LOCK);

		if (connectedToList != null) {
			Iterator it = connectedToList.iterator();
			BaseObject separationConnection = null;
			while (it.hasNext()) {
				separationConnection = (BaseObject) it.next();

				if (separationConnection.getPointerAttribute("WithinEquipment",
						BaseObject.NO_LOCK) == tubularAssembly) {
					return separationConnection.getPointerAttribute("ItemFrom",
							BaseObject.NO_LOCK);
				}
			}
		}

		BaseObject p = getParentItem(tubularAssembly, item);
		if (p != null && p != tubularAssembly)
			return getUpperItem(tubularAssembly, p);
		else
			return null;
	}

	/**
	 * Mirror of getUpperItem over ConnectedFromList and ItemTo, with the same fallback through
	 * getParentItem.
	 */
	private BaseObject getLowerItem(BaseObject tubularAssembly, BaseObject item)
			throws Exception {
		Collection connectedFromList = item.getSetAttribute(
				"ConnectedFromList", BaseObject.NO_LOCK);

		if (connectedFromList != null) {
			Iterator it = connectedFromList.iterator();
			BaseObject separationConnection = null;
			while (it.hasNext()) {
				separationConnection = (BaseObject) it.next();

				if (separationConnection.getPointerAttribute("WithinEquipment",
						BaseObject.NO_LOCK) == tubularAssembly) {
					return separationConnection.getPointerAttribute("ItemTo", BaseObject.NO_LOCK);
				}
			}
		}

		BaseObject p = getParentItem(tubularAssembly, item);
		if (p != null && p != tubularAssembly)
			return getLowerItem(tubularAssembly, p);
		else
			return null;
	}

	/**
	 * Puts the material's name as grade, and puts typeMaterial from the TubularMaterialType
	 * mapping of the material's EntityType key; the type is skipped only when even the table
	 * default is null.
	 */
	void addMaterialProperties(BaseObject material, HashMap propertycache)
			throws Exception {
		String name = material.getName();

		// first capture the name and then cook and capture
		String type = determineMaterialType(IdeasKey.keyToString(material
				.getPointerAttribute("EntityType", BaseObject.NO_LOCK).getKey()));

		if (type != null) {
			propertycache.put("typeMaterial", type);
		}
		propertycache.put("grade", name);
	}

	/**
	 * Maps an IDEAS key string to a TubularType value for the current WITSML version and uses the
	 * table default when the key has no entry; the material and bit variants below follow the same
	 * pattern with their own tables.
	 */
	private final String determineComponentType(String ideasKey) {
		String result = null;
		String sinkFormat = this.is120 ? "WITSML.120" : "WITSML.131";
		result = TypeMap.getMapping("TubularType", sinkFormat, "IDEAS",
				ideasKey);
		if (result == null)
			result = TypeMap.getMappingDefault("TubularType", sinkFormat);
		return result;
	}

	private final String determineMaterialType(String ideasKey) {
		String result = null;
		String sinkFormat = this.is120 ? "WITSML.120" : "WITSML.131";
		result = TypeMap.getMapping("TubularMaterialType", sinkFormat, "IDEAS",
				ideasKey);
		if (result == null)
			result = TypeMap.getMappingDefault("TubularMaterialType",
					sinkFormat);
		return result;
	}

	private final String determineBitType(String ideasKey) {
		String result = null;
		String sinkFormat = this.is120 ? "WITSML.120" : "WITSML.131";
		result = TypeMap
				.getMapping("TubularBitType", sinkFormat, "IDEAS", ideasKey);
		if (result == null)
			result = TypeMap.getMappingDefault("TubularBitType", sinkFormat);
		return result;
	}

	/**
	 * equip is the equipment item and et its EntityType. A missing name, serial number or part
	 * number becomes an empty string, which constructDocumentParts skips, so no element is written
	 * for it.
	 */
	void addEquipmentItemProperties(BaseObject equip, BaseObject et,
			HashMap propertycache) throws Exception {
		String name = equip.getStringAttribute("Name");
		String serialnumber = equip.getStringAttribute("SerialNumber");
		String model = equip.getStringAttribute("PartNumber");
		propertycache.put("typeTubularComp",
				determineComponentType(IdeasKey.keyToString(et.getKey())));
		propertycache.put("description", name != null ? name : "");
		propertycache.put("numSerial", serialnumber != null ? serialnumber : "");
		propertycache.put("model", model != null ? model : "");
		// Placeholder only: constructDocumentParts writes its own sequence of 1 for 1.3.1 and
		// never reads this entry.
		propertycache.put("sequence", "");
		// now nab the vendor
		BaseObject vendor = determineOrganisationForRoleByCookedKey(equip,
				"refRelRole_Supplier");
		// vendor is the Name of the legal entity that holds the supplier role on the item, or
		// empty when no relationship has that role.
		propertycache.put("vendor", vendor != null ? vendor
				.getStringAttribute("Name") : "");
	}

	void addStringItemProperties(BaseObject details, HashMap propertycache)
			throws Exception {
		// Keys name the attributes fetched in one getAttributes call; values are read back from
		// the same map afterwards, and the code treats a null or NaN value as missing.
		Map attribs = new HashMap();
		// odMax, length,id, displacement;
		attribs.put("Length", null);
		attribs.put("Mass", null);
		attribs.put("OutsideDiameter", null);
		attribs.put("MaxOutsideDiameter", null);
		attribs.put("TotalDisplacedVolume", null);
		attribs.put("RemainingBodyWall", null);
		details.getAttributes(attribs, BaseObject.NO_LOCK);

		Double length = (Double) attribs.get("Length");
		Double od = (Double) attribs.get("OutsideDiameter");
		Double displ = ((Double) attribs.get("TotalDisplacedVolume"));
		// Diameters are multiplied by 1000 and written with uom mm, so an OutsideDiameter of 0.127
		// becomes 127.0000.
		double odmm = (od == null || od.isNaN()) ? Double.NaN
				: 1000 * od.doubleValue();

		propertycache.put("od", new DimensionedAttribute(
				(Double.isNaN(odmm) ? "" : (doubleFormat.format(odmm))), "mm"));
		// A missing length is written as the text NaN rather than as empty, so len is always
		// emitted, unlike od.
		propertycache.put("len", new DimensionedAttribute((length == null || length
				.isNaN()) ? "NaN" : doubleFormat.format(length), "m"));
		// Displacement is put only when present; otherwise disp or displ is omitted.
		if (displ != null && !displ.isNaN())
			propertycache.put("displ", new DimensionedAttribute(
					(doubleFormat.format(displ)), "m3"));

		Double odmax = (Double) attribs.get("MaxOutsideDiameter");
		double odmaxmm = (odmax == null || odmax.isNaN()) ? Double.NaN
				: 1000 * odmax.doubleValue();
		propertycache.put("odMax", new DimensionedAttribute(
				(Double.isNaN(odmaxmm) ? "" : (doubleFormat.format(odmaxmm))),
				"mm"));

		Double mass1 = (Double) attribs.get("Mass");
		double mass = (mass1 == null) ? Double.NaN : mass1.doubleValue();
		double len = (length == null) ? Double.NaN : length.doubleValue();
		// Weight per length is mass over length: a Mass of 290 and a Length of 9.5 give 30.5263,
		// written in kg/m. If either value is missing, the result is empty and the element is
		// omitted.
		double perlen = (Double.isNaN(mass) || Double.isNaN(len)) ? Double.NaN
				: mass / len;
		propertycache.put("wtPerLen", new DimensionedAttribute(
				((Double.isNaN(perlen) ? "" : doubleFormat.format(perlen))),
				"kg/m"));

		// service class from the remaining body wall fraction
		String bodyWall = null;
		Double remainingBodyWall = (Double) attribs.get("RemainingBodyWall");
		double thickness = (remainingBodyWall == null) ? Double.NaN
				: remainingBodyWall.doubleValue();
		// The remaining body wall fraction picks a service class by matching 0.7, 0.8, 0.875 or
		// 0.1 to within 1e-10. Any other value, such as 0.85, gives User Defined, and a missing
		// value leaves classService unset.
		if (!Double.isNaN(thickness)) {
			if (Math.abs(thickness - 0.7) < 1.0e-10)
				bodyWall = "Class 2 Pipe";
			else if (Math.abs(thickness - 0.8) < 1.0e-10)
				bodyWall = "Premium Class Pipe";
			else if (Math.abs(thickness - 0.875) < 1.0e-10)
				bodyWall = "Class 1 Pipe";
			else if (Math.abs(thickness - 0.1) < 1.0e-10)
				bodyWall = "Nominal Size";
			else
				bodyWall = "User Defined";

			propertycache.put("classService", bodyWall);
		}
	}

	/**
	 * Adds inner diameter, burst and collapse pressure, wall thickness and yield stress for
	 * tubular items. material may be null, and tensYield is then empty and omitted.
	 */
	void addTubularProperties(BaseObject details, BaseObject material,
			HashMap propertycache) throws Exception {
		Map attribs = new HashMap();
		attribs.put("OutsideDiameter", null);
		attribs.put("InsideDiameter", null);
		attribs.put("BurstPressure", null);
		attribs.put("CollapsePressure", null);
		details.getAttributes(attribs, BaseObject.NO_LOCK);

		Double outerDiameter = (Double) attribs.get("OutsideDiameter");
		Double innerDiameter = (Double) attribs.get("InsideDiameter");
		Double internalPressure = (Double) attribs.get("BurstPressure");
		Double externalPressure = (Double) attribs.get("CollapsePressure");

		double odmm = (outerDiameter == null || outerDiameter.isNaN()) ? Double.NaN
				: 1000 * outerDiameter.doubleValue();
		double idmm = (innerDiameter == null || innerDiameter.isNaN()) ? Double.NaN
				: 1000 * innerDiameter.doubleValue();
		// Burst and collapse values are divided by 1000 and written with uom kPa, so 50000000
		// becomes 50000.0000.
		double burstPa = (internalPressure == null || internalPressure.isNaN()) ? Double.NaN
				: internalPressure.doubleValue() / 1000;
		double collapsePa = (externalPressure == null || externalPressure
				.isNaN()) ? Double.NaN
				: externalPressure.doubleValue() / 1000;
		double yieldStress = determineMaterialYieldStress(material);
		double thickness = Double.NaN;
		// Wall thickness is half the diameter difference in mm. It is computed only when both
		// diameters exist and the ID is positive: OD 0.127 and ID 0.1086 give (127 - 108.6) / 2 =
		// 9.2000. A negative result becomes NaN, and the element is then omitted.
		if (outerDiameter != null && !outerDiameter.isNaN()
				&& innerDiameter != null && !innerDiameter.isNaN()
				&& innerDiameter > 0) {
			thickness = (odmm - idmm) / 2.0;
			if (thickness < 0.0) {
				thickness = Double.NaN;
			}
		}

		propertycache.put("id", new DimensionedAttribute(
				(Double.isNaN(idmm) ? "" : (doubleFormat.format(idmm))), "mm"));
		propertycache.put("presBurst", new DimensionedAttribute(
				(Double.isNaN(burstPa) ? "" : (doubleFormat.format(burstPa))),
				"kPa"));
		propertycache
				.put("presCollapse", new DimensionedAttribute(
						(Double.isNaN(collapsePa) ? ""
								: (doubleFormat.format(collapsePa))), "kPa"));
		propertycache.put("thkWall", new DimensionedAttribute(
				(Double.isNaN(thickness) ? ""
						: (doubleFormat.format(thickness))), "mm"));

		// Yield stress is converted from pascal to kilopascal.
		propertycache.put("tensYield", new DimensionedAttribute(
				(Double.isNaN(yieldStress) ? ""
						: (doubleFormat.format(yieldStress / 1000))), "kPa"));

	}

	/**
	 * Reads YieldStress from the first ParameterFrameSet entry of the material's EntityTypeDetail
	 * whose TestTemp and TestPressure equal the constants exactly. A null material, no matching
	 * frame or any lookup exception gives NaN.
	 */
	private double determineMaterialYieldStress(BaseObject material) {
		double mys = Double.NaN;
		if (material == null)
			return Double.NaN;

		try {
			BaseObject value = null;
			BaseObject type = material.getPointerAttribute(
					"EntityTypeDetail", BaseObject.NO_LOCK);
			Collection col = type.getSetAttribute("ParameterFrameSet", BaseObject.NO_LOCK);
			Iterator it = col != null ? col.iterator() : null;
			if (it != null) {
				while (it.hasNext()) {
					BaseObject po = (BaseObject) it.next();
					double t = po.getDoubleAttribute("TestTemp");
					double p = po.getDoubleAttribute("TestPressure");

					if (t == temperatureAtSTP && p == pressureAtSTP) {
						value = po;
						break;
					}
				}
			}

			if (value != null)
				mys = value.getDoubleAttribute("YieldStress");
		} catch (Exception ex) {
			mys = Double.NaN;
		}

		return mys;
	}

	/**
	 * Tests the detail's class against drillBit, holeOpener, jar, stabiliser, bentSub,
	 * downholeMotor and mwdCollar in that order, so a class that is kind of several gets the first
	 * one's record; a class matching none adds nothing.
	 */
	void addSpecialisedComponents(BaseObject item, BaseObject equipment,
			BaseObject detail, HashMap props, BaseObject tubularAssembly)
			throws Exception {
		IdeasKeyProvider ip = (IdeasKeyProvider) detail.getSession();
		if (ip
				.classIsKindOf(ip.getClassName(detail.getKey()),
						"drillBit")) {
			createBitRecord(item, equipment, detail, props, tubularAssembly);
		} else if (ip.classIsKindOf(
						ip.getClassName(detail.getKey()),
						"holeOpener")) {
			createHoleOpener(item, equipment, detail, props, tubularAssembly);
		} else if (ip.classIsKindOf(ip
				.getClassName(detail.getKey()), "jar")) {
			createJar(item, equipment, detail, props, tubularAssembly);
		} else if (ip.classIsKindOf(ip
				.getClassName(detail.getKey()), "stabiliser")) {
			createStabilizer(item, equipment, detail, props, tubularAssembly);
		} else if (ip.classIsKindOf(ip
				.getClassName(detail.getKey()), "bentSub")) {
			createBend(item, equipment, detail, props, tubularAssembly);
		} else if (ip.classIsKindOf(ip
				.getClassName(detail.getKey()), "downholeMotor")) {
			createDownholeMotor(item, equipment, detail, props, tubularAssembly);
		} else if (ip.classIsKindOf(
						ip.getClassName(detail.getKey()),
						"mwdCollar")) {
			createMwdTool(item, equipment, detail, props, tubularAssembly);
		}
		// only one specialised record is created per component
	}

	/**
	 * Builds the bitRecord part and, for 1.3.1, the nozzle flow area and nozzle parts. The part is
	 * put into the cache before it is filled, and later addPart calls still reach the output
	 * because the cache holds the same object.
	 */
	private void createBitRecord(BaseObject item, BaseObject equipment,
			BaseObject entity_type_detail, HashMap propertycache,
			BaseObject tubularAssembly) throws Exception {
		IdeasKeyProvider ip = (IdeasKeyProvider) entity_type_detail.getSession();
		BaseObject state = null;
		Double totflow = null;
		WITSMLDocumentPart bitrecord = new WITSMLDocumentPart("bitRecord");
		Vector nozzles = null;

		propertycache.put("bitRecord", bitrecord);

		// equipment item has the manufacturer in its list of relationships
		BaseObject manufacturer = determineOrganisationForRoleByCookedKey(item,
				"refRelRole_Manufacturer");
		String mfr_name = manufacturer != null ? manufacturer.getName() : null;

		// typeBit maps the item's EntityType key through TubularBitType, not the detail's key.
		String typeBit = determineBitType(IdeasKey.keyToString(equipment
				.getKey()));
		String typeIadc = entity_type_detail
				.getStringAttribute("IADCClassification");

		double diatemp = entity_type_detail.getDoubleAttribute("OutsideDiameter");

		String formattedTypeIADC = typeIadc != null ? typeIadc : "";
		// Bit diameter is multiplied by 1000 into mm; unlike most values, a missing diameter is
		// still written, with the text NaN.
		double formattedDiamBit = (Double.isNaN(diatemp)) ? diatemp
				: 1000 * diatemp;

		WITSMLDocumentPart bitDiameter = new WITSMLDocumentPart(
				"diaBit",
				Double.isNaN(formattedDiamBit) ? "NaN" : doubleFormat
						.format(formattedDiamBit));
		bitDiameter.setAttribute("uom", "mm");
		bitrecord.addPart(bitDiameter);
		if (mfr_name != null)
			bitrecord.addPart(new WITSMLDocumentPart("manufacturer", mfr_name));
		if (typeBit != null && typeBit.length() > 0)
			bitrecord.addPart(new WITSMLDocumentPart("typeBit", typeBit));
		if (formattedTypeIADC != null && formattedTypeIADC.length() > 0)
			bitrecord.addPart(new WITSMLDocumentPart("codeIADC",
					formattedTypeIADC));

		// retrieve the state information
		state = determineEquipmentItemState(entity_type_detail,
				tubularAssembly);

		// Wear and dull codes come from the first parameter frame of the detail. Each referenced
		// code object is written by its ShortName, and a null reference skips its element.
		if (state != null) {
			Map cache = new HashMap();
			cache.put("InnerTeethWear", null);
			cache.put("OuterTeethWear", null);
			cache.put("PrimaryDull", null);
			cache.put("OtherDull", null);
			cache.put("BitGaugeWear", null);
			cache.put("ReasonPulled", null);
			cache.put("TotalFlowArea", null);
			// DullLocation is requested only for fixed-cutter states and SealCondition only for
			// roller-cone states; otherwise they stay null and their elements are skipped.
			if (ip.classIsKindOf(
					ip.getClassName(state.getKey()),
					"fixedCutterBitState")) {
				cache.put("DullLocation", null);
			}

			if (ip.classIsKindOf(
					ip.getClassName(state.getKey()),
					"rollerConeBitState")) {
				cache.put("SealCondition", null);
			}

			state.getAttributes(cache, BaseObject.NO_LOCK);
			BaseObject innerTeethWear = (BaseObject) cache
					.get("InnerTeethWear");
			BaseObject outerTeethWear = (BaseObject) cache
					.get("OuterTeethWear");
			BaseObject primaryDull = (BaseObject) cache.get("PrimaryDull");
			BaseObject otherDull = (BaseObject) cache.get("OtherDull");
			BaseObject reasonPulled = (BaseObject) cache.get("ReasonPulled");
			BaseObject dullLocation = (BaseObject) cache.get("DullLocation");
			BaseObject sealCondition = (BaseObject) cache.get("SealCondition");
			Double gaugeWear = (Double) cache.get("BitGaugeWear");
			totflow = (Double) cache.get("TotalFlowArea");

			if (innerTeethWear != null) {
				String str = innerTeethWear.getStringAttribute("ShortName");
				bitrecord.addPart(new WITSMLDocumentPart("condFinalInner", str));
			}
			if (outerTeethWear != null) {
				String str = outerTeethWear.getStringAttribute("ShortName");
				bitrecord.addPart(new WITSMLDocumentPart("condFinalOuter", str));
			}
			if (primaryDull != null) {
				String str = primaryDull.getStringAttribute("ShortName");
				bitrecord.addPart(new WITSMLDocumentPart("condFinalDull", str));
			}
			if (otherDull != null) {
				String str = otherDull.getStringAttribute("ShortName");
				bitrecord.addPart(new WITSMLDocumentPart("condFinalOther", str));
			}
			if (gaugeWear != null && !gaugeWear.isNaN()) {
				bitrecord.addPart(new WITSMLDocumentPart("condFinalGauge",
						doubleFormat.format(gaugeWear)));
			}
			if (reasonPulled != null) {
				String str = reasonPulled.getStringAttribute("ShortName");
				bitrecord.addPart(new WITSMLDocumentPart("condFinalReason", str));
			}
			if (dullLocation != null) {
				String str = dullLocation.getStringAttribute("ShortName");
				bitrecord.addPart(new WITSMLDocumentPart("condFinalLocation",
						str));
			}
			if (sealCondition != null) {
				String str = sealCondition.getStringAttribute("ShortName");
				bitrecord.addPart(new WITSMLDocumentPart("condFinalBearing",
						str));
			}
		}

		// Flow area and nozzles are written only for 1.3.1. Without a state, totflow stays null,
		// so areaNozzleFlow is empty and omitted.
		if (this.is131) {

			// m^2 to cm^2
			double totflowArea = ((totflow == null) || totflow.isNaN()) ? Double.NaN
					: 10000 * totflow.doubleValue();
			// A TotalFlowArea of 0.0005 becomes 5.0000 cm2.
			propertycache.put("areaNozzleFlow", new DimensionedAttribute(
					(Double.isNaN(totflowArea) ? "" : doubleFormat
							.format(totflowArea)), "cm2"));

			// finally we can write the Nozzle Section.
			if (state != null) {
				Collection nozzleList = state.getSetAttribute("NozzleList", BaseObject.NO_LOCK);
				if (nozzleList != null) {
					Iterator it = nozzleList.iterator();
					nozzles = new Vector();
					while (it.hasNext()) {
						BaseObject nozl = (BaseObject) it.next();
						WITSMLDocumentPart nozzle = new WITSMLDocumentPart(
								"nozzle");
						nozzles.add(nozzle);

						double nozdia = nozl
								.getDoubleAttribute("Diameter");

						// Nozzle diameters are multiplied by 1000 and labelled mm, so 0.0111
						// becomes 11.1000.
						double nozdiacm = (Double.isNaN(nozdia)) ? nozdia
								: 1000 * nozdia;

						WITSMLDocumentPart nozzlediameter = new WITSMLDocumentPart(
								"diaNozzle",
								Double.isNaN(nozdiacm) ? "" : doubleFormat
										.format(nozdiacm));
						nozzlediameter.setAttribute("uom", "mm");

						nozzle.addPart(nozzlediameter);
					}

					// nozzles is stored only when NozzleList exists; an empty list stores an empty
					// Vector, which adds no parts.
					propertycache.put("nozzles", nozzles);
				}
			}
		}
	}

	/**
	 * Writes the upward and downward setting forces unconverted, with uom N. A missing force still
	 * produces its element with empty text, because these parts are added directly rather than
	 * through createDimensionedAttrPart.
	 */
	private void createJar(BaseObject item, BaseObject equipment,
			BaseObject entity_type_detail, HashMap propertycache,
			BaseObject tubularAssembly) throws Exception {
		WITSMLDocumentPart unit = new WITSMLDocumentPart("jar");
		WITSMLDocumentPart part;

		double settingForce = entity_type_detail.getDoubleAttribute("SettingForceUp");

		part = new WITSMLDocumentPart("forUpSet",
				Double.isNaN(settingForce) ? "" : Double.isNaN(settingForce)? "" : doubleFormat.format(settingForce));
		part.setAttribute("uom", "N");
		unit.addPart(part);

		settingForce = entity_type_detail.getDoubleAttribute("SettingForceDown");

		part = new WITSMLDocumentPart("forDownSet",
				Double.isNaN(settingForce) ? "" : doubleFormat.format(settingForce));
		part.setAttribute("uom", "N");
		unit.addPart(part);

		propertycache.put("jar", unit);
	}

	/**
	 * Writes the cutter count, the diameter in mm and the manufacturer name; the name becomes an
	 * empty element when no manufacturer role is found. For 1.3.1 it also sets areaNozzleFlow from
	 * the first parameter frame of the item itself, not of its detail, converting m2 to cm2.
	 */
	private void createHoleOpener(BaseObject item, BaseObject equipment,
			BaseObject entity_type_detail, HashMap propertycache,
			BaseObject tubularAssembly) throws Exception {
		WITSMLDocumentPart unit = new WITSMLDocumentPart("holeOpener");
		WITSMLDocumentPart part;

		double od = entity_type_detail.getDoubleAttribute("OutsideDiameter");
		int cutters = entity_type_detail.getIntegerAttribute("NumberOfCutters");
		
		BaseObject manufacturer = determineOrganisationForRoleByCookedKey(
				item, "refRelRole_Manufacturer");
		String mfg = manufacturer != null ? manufacturer.getName() : "";

		unit.addPart(new WITSMLDocumentPart("numCutter", Integer.toString(cutters)));

		double diameter = (Double.isNaN(od)) ? od : 1000 * od;
		part = new WITSMLDocumentPart("diaHoleOpener", Double.isNaN(diameter) ? ""
				: doubleFormat.format(diameter));
		part.setAttribute("uom", "mm");
		unit.addPart(part);

		unit.addPart(new WITSMLDocumentPart("manufacturer", mfg));

		if (this.is131) {
			BaseObject itemstate = determineEquipmentItemState(
					item, tubularAssembly);
			if (itemstate != null) {
				double area = itemstate.getDoubleAttribute("TotalFlowArea");
				double area2 = (Double.isNaN(area)) ? area : 10000 * area;
				propertycache.put("areaNozzleFlow", new DimensionedAttribute(
						(Double.isNaN(area2) ? "" : doubleFormat
								.format(area2)), "cm2"));
			}
		}

		propertycache.put("holeOpener", unit);
	}

	/**
	 * Writes the maximum blade diameter in mm; for variable-gauge stabiliser classes it also
	 * writes the minimum, from BladeMinOD.
	 */
	private void createStabilizer(BaseObject item, BaseObject equipment,
			BaseObject entity_type_detail, HashMap propertycache,
			BaseObject tubularAssembly) throws Exception {
		WITSMLDocumentPart unit = new WITSMLDocumentPart("stabilizer");
		WITSMLDocumentPart part;

		double od = entity_type_detail.getDoubleAttribute("BladeOutsideDiameter");
		double diameter = (Double.isNaN(od)) ? od : 1000 * od;
		part = new WITSMLDocumentPart("odBladeMax", Double.isNaN(diameter) ? ""
				: doubleFormat.format(diameter));
		part.setAttribute("uom", "mm");
		unit.addPart(part);
		IdeasKeyProvider ip = (IdeasKeyProvider) entity_type_detail.getSession();
		if (ip
				.classIsKindOf(ip.getClassName(entity_type_detail
						.getKey()), "variableGaugeStabiliser")) {
			od = entity_type_detail.getDoubleAttribute("BladeMinOD");
			diameter = (Double.isNaN(od)) ? od : 1000 * od;
			part = new WITSMLDocumentPart("odBladeMn",
					Double.isNaN(diameter) ? "" : doubleFormat.format(diameter));
			part.setAttribute("uom", "mm");
			unit.addPart(part);
		}

		propertycache.put("stabilizer", unit);
	}

	/**
	 * BendAngle is converted from radians to degrees for uom dega, so 0.0349 gives 1.9996.
	 */
	private void createBend(BaseObject item, BaseObject equipment,
			BaseObject entity_type_detail, HashMap propertycache,
			BaseObject tubularAssembly) throws Exception {
		WITSMLDocumentPart unit = new WITSMLDocumentPart("bend");
		WITSMLDocumentPart part;

		double angle = entity_type_detail.getDoubleAttribute("BendAngle");
		angle = (Double.isNaN(angle)) ? angle : Math.toDegrees(angle);
		part = new WITSMLDocumentPart("angle", Double.isNaN(angle) ? ""
				: doubleFormat.format(angle));
		part.setAttribute("uom", "dega");
		unit.addPart(part);

		propertycache.put("bend", unit);
	}

	/**
	 * Writes the pressure loss factor without a uom and the minimum and maximum flow rates in m3/s
	 * with ten decimals, so 0.0315 becomes 0.0315000000. Only for double-tilt motors, it also
	 * writes BendAngle unconverted with uom rad as bendSettingsMn.
	 */
	private void createDownholeMotor(BaseObject item, BaseObject equipment,
			BaseObject entity_type_detail, HashMap propertycache,
			BaseObject tubularAssembly) throws Exception {
		WITSMLDocumentPart unit = new WITSMLDocumentPart("motor");
		WITSMLDocumentPart part;

		IdeasKeyProvider dict = (IdeasKeyProvider) entity_type_detail
				.getSession();
		boolean dualBend = dict
				.classIsKindOf(
						dict.getClassName(entity_type_detail.getKey()),
						"doubleTiltUnitMotor");
		// some double parameters

		HashMap attr = new HashMap();
		attr.put("FlowRate", null);
		attr.put("MaximumFlowRate", null);
		attr.put("PressureLoss", null);
		if (dualBend)
			attr.put("BendAngle", null);
		entity_type_detail.getAttributes(attr, BaseObject.NO_LOCK);

		Double flowrate = (Double) attr.get("FlowRate");
		Double maxflowrate = (Double) attr.get("MaximumFlowRate");
		Double loss = (Double) attr.get("PressureLoss");
		Double angle = (Double) attr.get("BendAngle");

		if (!loss.isNaN())
			unit.addPart(new WITSMLDocumentPart("presLossFact", doubleFormat
					.format(loss.doubleValue())));

		if (!flowrate.isNaN()) {
			part = new WITSMLDocumentPart("flowrateMn", longDoubleFormat
					.format(flowrate.doubleValue()));
			part.setAttribute("uom", "m3/s");
			unit.addPart(part);
		}
		if (!maxflowrate.isNaN()) {
			part = new WITSMLDocumentPart("flowrateMx", longDoubleFormat
					.format(maxflowrate.doubleValue()));
			part.setAttribute("uom", "m3/s");
			unit.addPart(part);
		}
		if (angle != null && !angle.isNaN()) {
			part = new WITSMLDocumentPart("bendSettingsMn", doubleFormat.format(angle
					.doubleValue()));
			part.setAttribute("uom", "rad");
			unit.addPart(part);
		}
		propertycache.put("motor", unit);
	}

	/**
	 * Writes FlowRate as flowrateMn in m3/s with ten decimals, and EffectiveMechID unconverted as
	 * idEquv in m; NaN values are skipped.
	 */
	private void createMwdTool(BaseObject item, BaseObject equipment,
			BaseObject entity_type_detail, HashMap propertycache,
			BaseObject tubularAssembly) throws Exception {
		WITSMLDocumentPart unit = new WITSMLDocumentPart("mwdTool");
		WITSMLDocumentPart part;

		// some double parameters

		HashMap attr = new HashMap();
		attr.put("FlowRate", null);
		attr.put("EffectiveMechID", null);
		entity_type_detail.getAttributes(attr, BaseObject.NO_LOCK);

		Double flowrate = (Double) attr.get("FlowRate");
		Double mechId = (Double) attr.get("EffectiveMechID");

		if (!flowrate.isNaN()) {
			part = new WITSMLDocumentPart("flowrateMn", longDoubleFormat
					.format(flowrate.doubleValue()));
			part.setAttribute("uom", "m3/s");
			unit.addPart(part);
		}
		if (!mechId.isNaN()) {
			part = new WITSMLDocumentPart("idEquv", doubleFormat.format(mechId
					.doubleValue()));
			part.setAttribute("uom", "m");
			unit.addPart(part);
		}

		propertycache.put("mwdTool", unit);
	}

	/**
	 * Builds the connection parts for an item: one from its Upper* attributes, written with
	 * position bottom, and, for tubular items only, a second from its Lower* attributes, with
	 * position top. A pin end takes its ID from this item and its OD from the neighbouring item; a
	 * box end does the reverse. The pin flags also give the cfgConn string for 1.2.0 or configCon
	 * for 1.3.1.
	 */
	private void addConnectionObjects(BaseObject tubularAssembly,
			BaseObject item, BaseObject entity_type_detail, HashMap propertycache)
			throws Exception {
		IdeasKeyProvider ip = (IdeasKeyProvider) entity_type_detail.getSession();
		// get connection objects -- associated items first
		WITSMLDocumentPart uppercon = new WITSMLDocumentPart("connection");
		WITSMLDocumentPart lowercon = null;
		Boolean pupin = null;
		Boolean plowerpin = null;
		Vector connections = new Vector();
		connections.add(uppercon);

		boolean isTubular = ip.classIsKindOf(ip
				.getClassName(entity_type_detail.getKey()), "tubular");
		boolean isEndItem = ip
				.classIsKindOf(ip.getClassName(entity_type_detail.getKey()),
						"endItem");
		boolean isDrillBit = ip.classIsKindOf(
				ip.getClassName(entity_type_detail.getKey()), "drillBit");
		Map cache = new HashMap();
		cache.put("UpperJointLength", null);
		cache.put("UpperJointOutsideDiameter", null);
		cache.put("UTJRecomendedMakeupTorque", null);
		cache.put("UpperToolJointCriticalCrossSectionArea", null);
		cache.put("UpperToolJointIsPin", null);
		cache.put("UpperConnectionType", null);
		// The upper tool-joint inside diameter is requested only for tubular, end item and drill
		// bit classes, so other items never get an ID on a pin upper end.
		if (isTubular || isEndItem || isDrillBit)
			cache.put("UpperToolJointInsideDiameter", null);
		entity_type_detail.getAttributes(cache, BaseObject.NO_LOCK);

		Double connLength = (Double) cache.get("UpperJointLength");
		Double connMakeupT = (Double) cache.get("UTJRecomendedMakeupTorque");
		Double criticalCS = (Double) cache
				.get("UpperToolJointCriticalCrossSectionArea");
		BaseObject connectionType = (BaseObject) cache.get("UpperConnectionType");
		double connID = Double.NaN;
		double connOD = Double.NaN;

		// critical cross section in cm^2
		double criticalCSa = (criticalCS == null || criticalCS.isNaN()) ? Double.NaN
				: 10000 * criticalCS.doubleValue();
		BaseObject item_upper = getUpperItem(tubularAssembly, item);
		BaseObject item_lower = getLowerItem(tubularAssembly, item);
		// upperDetail is the detail of the item below (from getLowerItem), and lowerDetail is that
		// of the item above (from getUpperItem). The upper connection reads the Lower* attributes
		// of the item above, and the lower connection reads the Upper* attributes of the item
		// below.
		BaseObject upperDetail = item_lower != null ? item_lower
				.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK) : null;
		BaseObject lowerDetail = item_upper != null ? item_upper
				.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK) : null;
		pupin = (Boolean) cache.get("UpperToolJointIsPin");
		// A null pin flag takes the box branch, like false.
		if (Boolean.TRUE.equals(pupin)) {
			if (isTubular || isEndItem || isDrillBit)
				connID = (Double) cache.get("UpperToolJointInsideDiameter");
			if (lowerDetail != null
					&& ip.classIsKindOf(
							ip.getClassName(lowerDetail.getKey()),
							"tubular"))
				connOD = lowerDetail
						.getDoubleAttribute("LowerToolJointOutsideDiameter");
		} else {
			if (lowerDetail != null
					&& ip.classIsKindOf(
							ip.getClassName(lowerDetail.getKey()),
							"tubular"))
				connID = lowerDetail.getDoubleAttribute("LowerTJInsideDiameter");
			connOD = (Double) cache.get("UpperJointOutsideDiameter");
		}
		// Connection ID and OD are multiplied by 1000 into mm; a missing value, for example when
		// the neighbour is not tubular, leaves the element out.
		if (!Double.isNaN(connID)) {
			String id = doubleFormat.format(connID * 1.0e+3);
			WITSMLDocumentPart part = new WITSMLDocumentPart("id", id);
			part.setAttribute("uom", "mm");
			uppercon.addPart(part);
		}
		if (!Double.isNaN(connOD)) {
			String od = doubleFormat.format(connOD * 1.0e+3);
			WITSMLDocumentPart part = new WITSMLDocumentPart("od", od);
			part.setAttribute("uom", "mm");
			uppercon.addPart(part);
		}
		if (connLength != null && !connLength.isNaN()) {
			WITSMLDocumentPart part = new WITSMLDocumentPart("len",
					doubleFormat.format(connLength));
			part.setAttribute("uom", "m");
			uppercon.addPart(part);
		}

		// determine the thread properties from the type string.
		String[] result = determineThreadProperites(connectionType);

		// Index 1 holds the thread type and index 0 the size in inches; either may be null, and
		// its element is then skipped.
		if (result[1] != null)
			uppercon.addPart(new WITSMLDocumentPart("typeThread", result[1]));
		if (result[0] != null) {
			WITSMLDocumentPart part = new WITSMLDocumentPart("sizeThread",
					result[0]);
			part.setAttribute("uom", "in");
			uppercon.addPart(part);
		}

		// 1.2.0 uses capitalised position values, 1.3.1 lower case.
		if (this.is120)
			uppercon.addPart(new WITSMLDocumentPart("position", "Bottom"));
		else
			uppercon.addPart(new WITSMLDocumentPart("position", "bottom"));

		// Critical cross section is multiplied by 10000 into cm2, so 0.0025 becomes 25.0000;
		// makeup torque is written as read, in N.m.
		if (criticalCS != null && !criticalCS.isNaN()) {
			WITSMLDocumentPart part = new WITSMLDocumentPart(
					"criticalCrossSection",
					doubleFormat.format(criticalCSa));
			part.setAttribute("uom", "cm2");
			uppercon.addPart(part);
		}
		if (connMakeupT != null && !connMakeupT.isNaN()) {
			WITSMLDocumentPart part = new WITSMLDocumentPart("tqMakeup",
					doubleFormat.format(connMakeupT));
			part.setAttribute("uom", "N.m");
			uppercon.addPart(part);
		}

		// tubulars also carry the lower connection.
		if (isTubular) {

			lowercon = new WITSMLDocumentPart("connection");
			connections.add(lowercon);
			// The cache is cleared so that no Upper* value can leak into the lower connection.
			cache.clear();

			cache.put("LowerToolJointLength", null);
			cache.put("LowerToolJointOutsideDiameter", null);
			cache.put("LowerToolJointRecMakeupTorque", null);
			cache.put("LowerToolJointCriticalCrossSectionArea", null);
			cache.put("LowerToolJointIsPin", null);
			cache.put("LowerConnectionType", null);
			cache.put("LowerTJInsideDiameter", null);
			entity_type_detail.getAttributes(cache, BaseObject.NO_LOCK);

			connLength = (Double) cache.get("LowerToolJointLength");
			connMakeupT = (Double) cache.get("LowerToolJointRecMakeupTorque");
			criticalCS = (Double) cache
					.get("LowerToolJointCriticalCrossSectionArea");
			connectionType = (BaseObject) cache.get("LowerConnectionType");
			// ID and OD are reset so that a value from the upper connection is never reused when
			// the lower lookups find nothing.
			connID = Double.NaN;
			connOD = Double.NaN;

			// critical cross section in cm^2
			criticalCSa = (criticalCS == null || criticalCS.isNaN()) ? Double.NaN
					: 10000 * criticalCS.doubleValue();

			plowerpin = (Boolean) cache.get("LowerToolJointIsPin");
			if (Boolean.TRUE.equals(plowerpin)) {
				connID = (Double) cache.get("LowerTJInsideDiameter");
				if (upperDetail != null)
					connOD = upperDetail
							.getDoubleAttribute("UpperJointOutsideDiameter");
			} else {
				// For a box lower end, the ID comes from the item below only when that item is a
				// tubular, an end item or a drill bit.
				if (upperDetail != null
						&& (ip.classIsKindOf(
								ip.getClassName(upperDetail.getKey()),
								"tubular")
								|| ip.classIsKindOf(
										ip.getClassName(upperDetail.getKey()),
										"endItem") || ip.classIsKindOf(
								ip.getClassName(upperDetail.getKey()),
								"drillBit")))
					connID = upperDetail
							.getDoubleAttribute("UpperToolJointInsideDiameter");
				connOD = (Double) cache.get("LowerToolJointOutsideDiameter");
			}
			if (!Double.isNaN(connID)) {
				String id = doubleFormat.format(connID * 1.0e+3);
				WITSMLDocumentPart part = new WITSMLDocumentPart("id", id);
				part.setAttribute("uom", "mm");
				lowercon.addPart(part);
			}
			if (!Double.isNaN(connOD)) {
				String od = doubleFormat.format(connOD * 1.0e+3);
				WITSMLDocumentPart part = new WITSMLDocumentPart("od", od);
				part.setAttribute("uom", "mm");
				lowercon.addPart(part);
			}
			if (connLength != null && !connLength.isNaN()) {
				WITSMLDocumentPart part = new WITSMLDocumentPart("len",
						doubleFormat.format(connLength));
				part.setAttribute("uom", "m");
				lowercon.addPart(part);
			}

			// determine the thread properties from the type string.
			result = determineThreadProperites(connectionType);

			if (result[1] != null)
				lowercon
						.addPart(new WITSMLDocumentPart("typeThread", result[1]));
			if (result[0] != null) {
				WITSMLDocumentPart part = new WITSMLDocumentPart("sizeThread",
						result[0]);
				part.setAttribute("uom", "in");
				lowercon.addPart(part);
			}

			if (this.is120)
				lowercon.addPart(new WITSMLDocumentPart("position", "Top"));
			else
				lowercon.addPart(new WITSMLDocumentPart("position", "top"));

			if (criticalCS != null && !criticalCS.isNaN()) {
				WITSMLDocumentPart part = new WITSMLDocumentPart(
						"criticalCrossSection", doubleFormat
								.format(criticalCSa));
				part.setAttribute("uom", "cm2");
				lowercon.addPart(part);
			}
			if (connMakeupT != null && !connMakeupT.isNaN()) {
				WITSMLDocumentPart part = new WITSMLDocumentPart("tqMakeup",
						doubleFormat.format(connMakeupT));
				part.setAttribute("uom", "N.m");
				lowercon.addPart(part);
			}
		}

		// generate the configuration strings
		String configuration = null;
		// 1.2.0 needs both ends: an upper pin with a lower box gives PinBox, so items with only an
		// upper connection get no cfgConn.
		if (this.is120) {
			if (pupin != null && plowerpin != null) {
				configuration = (pupin.booleanValue() ? "Pin" : "Box")
						+ (plowerpin.booleanValue() ? "Pin" : "Box");
			}
		} else {
			// 1.3.1 starts with the bottom end and appends the top end when it is known. An upper
			// box with a lower pin gives bottom box, top pin; a non-tubular item with an upper pin
			// gives just bottom pin.
			if (pupin != null) {
				configuration = "";
				configuration += (pupin.booleanValue() ? "bottom pin"
						: "bottom box");
				if (plowerpin != null)
					configuration += ((pupin.booleanValue() ? "" : ", ") + (plowerpin
							.booleanValue() ? "top pin" : "top box"));
			}
		}

		// connections always holds the upper part, followed by the lower part for tubulars, and
		// that fixes their output order.
		propertycache.put("connections", connections);
		// generate those little strings...
		if (configuration != null) {
			if (this.is120)
				propertycache.put("cfgConn", configuration);
			else
				propertycache.put("configCon", configuration);
		}
	}

	/**
	 * Splits a connection type's ShortName into {size, thread type}. A name that starts with a
	 * digit is read as size then type, separated by whitespace, with a mixed size converted to a
	 * decimal: 4-1/2 XY gives {4.5, XY}. A name of at least two capitals followed by two digits is
	 * split at the first digit: AB50 gives {50, AB}. Anything else is returned whole as the type,
	 * with no size.
	 */
	private String[] determineThreadProperites(BaseObject connectionType) {

		// Both entries stay null for a null connection type.
		String[] rv = new String[] { null, null };
		if (connectionType == null)
			return rv;

		try {
			String typeBuff = connectionType.getStringAttribute("ShortName");

			if (typeBuff.matches("[0-9].*")) {
				String[] processed = typeBuff.split("\\s");
				String strp = processed[0];
				if (strp.indexOf("-") > -1) {
					String[] subprocessed = strp.split("[-]");
					double samountA = Double.parseDouble(subprocessed[0]);
					String[] subfrac = subprocessed[1].split("/");
					double samountA2 = Double.parseDouble(subfrac[0]);
					double samountA3 = Double.parseDouble(subfrac[1]);
					strp = Double.toString(samountA + samountA2 / samountA3);
					rv[0] = strp;
					rv[1] = processed[1];
				} else {
					rv[0] = processed[0];
					rv[1] = processed[1];
				}
			} else if (typeBuff.matches("[A-Z][A-Z][A-Z]*[0-9][0-9].*")) {
				String[] processed = typeBuff.split("\\s");
				char[] ch = processed[0].toCharArray();
				int i = 0;
				for (; i < ch.length; i++)
					if (Character.isDigit(ch[i]))
						break;
				rv[1] = processed[0].substring(0, i);
				rv[0] = processed[0].substring(i);
			} else {
				rv[0] = null;
				rv[1] = typeBuff;
			}
		} catch (Exception ex) {
			// A parse failure is only printed, and fields set before it are kept: a bare 6 returns
			// {6, null}, and a null ShortName returns {null, null}.
			ex.printStackTrace();
		}

		return rv;
	}

	/**
	 * Returns the LegalEntity of the first RelationshipList entry whose RefRelationshipRole key
	 * equals the cooked key for cookedRole, or null when the item has no such relationship.
	 */
	BaseObject determineOrganisationForRoleByCookedKey(
			BaseObject equipmentItem, String cookedRole) throws Exception {
		IdeasSession dict = equipmentItem.getSession();

		BaseObject legalEntity = null;

		Collection col = equipmentItem
				.getSetAttribute("RelationshipList", BaseObject.NO_LOCK);
		if (col != null) {
			Iterator it = col.iterator();
			long key_cookedProjectDesignRole = ((IdeasKeyProvider) dict).getCookedKey(cookedRole);
			while (it.hasNext()) {
				BaseObject obj = (BaseObject) it.next();
				BaseObject obj1 = (BaseObject) obj.getAttribute(
						"RefRelationshipRole", BaseObject.NO_LOCK);
				if (obj1.getKey() == key_cookedProjectDesignRole) {
					legalEntity = (BaseObject) obj.getAttribute("LegalEntity", BaseObject.NO_LOCK);
					break;
				}
			}
		}

		return legalEntity;
	}

	/**
	 * Returns the first element of the item's ParameterFrameSet, or null when the set is missing
	 * or empty.
	 */
	BaseObject determineEquipmentItemState(BaseObject equipmentItemPart,
			BaseObject tubularAssembly) throws Exception {
		// the first parameter frame is taken as the state
		BaseObject result = null;
		Collection col = equipmentItemPart.getSetAttribute("ParameterFrameSet", BaseObject.NO_LOCK);
		if (col != null) {
			Iterator it = col.iterator();
			if (it.hasNext())
				result = (BaseObject) it.next();
		}
		return result;
	}

	/**
	 * Writes the cached properties into wdp in a fixed element order that does not depend on the
	 * HashMap's order. Null entries and empty text are skipped, except id, which falls back to NaN
	 * mm. The version flags decide which elements are written and under which names.
	 */
	private void constructDocumentParts(WITSMLDocumentPart wdp, HashMap cache) {
		// and the simple ones....
		createStringAttrPart((String) cache.get("typeTubularComp"), wdp,
				"typeTubularComp");
		// Every 1.3.1 component first gets sequence 1; convertObject later overwrites it with the
		// component's position.
		if (this.is131)
			createStringAttrPart("1", wdp, "sequence");
		createStringAttrPart((String) cache.get("description"), wdp,
				"description");
		DimensionedAttribute da = (DimensionedAttribute) cache.get("id");
		if (da != null)
			createDimensionedAttrPart(da, wdp, "id");
		else {
			WITSMLDocumentPart idpart = new WITSMLDocumentPart("id", "NaN");
			idpart.setAttribute("uom", "mm");
			try {
				wdp.addPart(idpart); // every component gets an id
			} catch (Exception ex) {
				// ignore;
			}
		}
		createDimensionedAttrPart((DimensionedAttribute) cache.get("od"), wdp,
				"od");
		if (this.is131)
			createDimensionedAttrPart((DimensionedAttribute) cache.get("odMax"),
					wdp, "odMax");
		createDimensionedAttrPart((DimensionedAttribute) cache.get("len"), wdp,
				"len");
		createDimensionedAttrPart((DimensionedAttribute) cache.get("wtPerLen"),
				wdp, "wtPerLen");
		createStringAttrPart((String) cache.get("grade"), wdp, "grade");
		createDimensionedAttrPart((DimensionedAttribute) cache.get("tensYield"),
				wdp, "tensYield");

		// The same displacement value is written as displ for 1.2.0 and as disp for 1.3.1.
		da = (DimensionedAttribute) cache.get("displ");
		if (this.is120)
			createDimensionedAttrPart(da, wdp, "displ");
		else
			createDimensionedAttrPart(da, wdp, "disp");

		createDimensionedAttrPart((DimensionedAttribute) cache.get("presBurst"),
				wdp, "presBurst");
		createDimensionedAttrPart((DimensionedAttribute) cache
				.get("presCollapse"), wdp, "presCollapse");
		createStringAttrPart((String) cache.get("classService"), wdp,
				"classService");
		createDimensionedAttrPart((DimensionedAttribute) cache.get("thkWall"),
				wdp, "thkWall");

		createStringAttrPart((String) cache.get("cfgConn"), wdp, "cfgConn");
		createStringAttrPart((String) cache.get("configCon"), wdp, "configCon");
		createStringAttrPart((String) cache.get("typeMaterial"), wdp,
				"typeMaterial");
		createStringAttrPart((String) cache.get("vendor"), wdp, "vendor");
		// Serial number is written only for 1.2.0, and model and nameTag only for 1.3.1.
		if (this.is120)
			createStringAttrPart((String) cache.get("numSerial"), wdp,
					"numSerial");

		if (this.is131) {
			createStringAttrPart((String) cache.get("model"), wdp, "model");
			createStringAttrPart((String) cache.get("nameTag"), wdp, "nameTag");
		}

		// bitRecord
		AddDocumentPartAttribute((WITSMLDocumentPart) cache.get("bitRecord"),
				wdp);
		// For 1.3.1, the nozzle flow area and the nozzle parts follow the bit record directly
		// inside the component.
		if (this.is131) {
			// bitRecord... just some more parts...
			createDimensionedAttrPart((DimensionedAttribute) cache
					.get("areaNozzleFlow"), wdp, "areaNozzleFlow");

			Vector nozzles = (Vector) cache.get("nozzles");
			if (nozzles != null) {
				Iterator it = nozzles.iterator();
				// A failing addPart stops the remaining nozzles from being added; those already
				// added stay.
				try {
					while (it.hasNext()) {
						WITSMLDocumentPart nozzle = (WITSMLDocumentPart) it
								.next();
						wdp.addPart(nozzle);
					}
				} catch (Exception ex) {// ignore
				}

			}
		}

		// connections...
		Vector conn = (Vector) cache.get("connections");
		if (conn != null) {
			Iterator it = conn.iterator();
			try {
				while (it.hasNext()) {
					WITSMLDocumentPart part = (WITSMLDocumentPart) it.next();
					wdp.addPart(part);
				}
			} catch (Exception ex) {// ignore
			}
		}

		// Specialised parts follow the connections, in this fixed order.
		AddDocumentPartAttribute((WITSMLDocumentPart) cache.get("jar"), wdp);
		AddDocumentPartAttribute((WITSMLDocumentPart) cache.get("mwdTool"), wdp);
		AddDocumentPartAttribute((WITSMLDocumentPart) cache.get("motor"), wdp);
		AddDocumentPartAttribute((WITSMLDocumentPart) cache.get("stabilizer"),
				wdp);
		AddDocumentPartAttribute((WITSMLDocumentPart) cache.get("bend"), wdp);
		AddDocumentPartAttribute((WITSMLDocumentPart) cache.get("holeOpener"),
				wdp);
		if (this.is131) {
			AddDocumentPartAttribute((WITSMLDocumentPart) cache
					.get("rotarySteerableTool"), wdp);
		}
	}

	/**
	 * Adds a part named name with the candidate's value and uom, skipping a null candidate or an
	 * empty value. The text NaN is not empty and is written.
	 */
	private void createDimensionedAttrPart(DimensionedAttribute candidate,
			WITSMLDocumentPart container, String name) {
		WITSMLDocumentPart part = null;
		if (candidate != null && candidate.value.length() > 0) {
			part = new WITSMLDocumentPart(name, candidate.getValue());
			part.setAttribute("uom", candidate.getUom());
			try {
				container.addPart(part);
			} catch (Exception ex) {
				// ignore;
			}
		}
	}

	/**
	 * Adds a text-only part unless candidate is null or empty; an addPart failure is ignored.
	 */
	private void createStringAttrPart(String candidate,
			WITSMLDocumentPart container, String name) {
		WITSMLDocumentPart part = null;
		if (candidate != null && candidate.length() > 0) {
			part = new WITSMLDocumentPart(name, candidate);
			try {
				container.addPart(part);
			} catch (Exception ex) {
				// ignore;
			}
		}
	}

	/**
	 * Adds an already built part, such as bitRecord or jar, unless it is null; an addPart failure
	 * is ignored.
	 */
	private void AddDocumentPartAttribute(WITSMLDocumentPart candidate,
			WITSMLDocumentPart container) {
		if (candidate != null) {
			try {
				container.addPart(candidate);
			} catch (Exception ex) {
				// Ignore
			}
		}
	}

	/**
	 * Pairs a formatted value with its unit so that constructDocumentParts can set uom; an empty
	 * value means the element is omitted.
	 */
	private class DimensionedAttribute {
		public DimensionedAttribute(String value, String uom) {
			this.value = value;
			this.uom = uom;
		}

		private String value = null;
		private String uom = null;

		public String getUom() {
			return uom;
		}

		public void setUom(String uom) {
			this.uom = uom;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
