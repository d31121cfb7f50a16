/*
 * Converts one WellView drill string record into IDEAS objects tied to a destination project. It
 * makes an equipment item for the string, one item per component in sequence order, a bit with its
 * state, and the bit's nozzles. convertObject runs the steps in a fixed order. convertString must
 * run first because it sets string_entity and string_kind, which every later step reads.
 * convertComponents leaves prev_comp on the last component so convertBit can connect the bit after
 * it, and convertBit sets bit_state for convertNozzles. Type, grade, organisation and reference
 * tables are read from the session on first use and kept in fields; reset does not clear those
 * tables.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.wellview;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.EntityTypeDetail;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.EntityProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wellview.Instance;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Also serves as the Comparator for the TreeSets that order component and nozzle records.
 */
class DrillStringConverter extends ObjectConverter implements Comparator {
	/**
	 * Material grade name to catalogue entry key, built on first use by createGradeLookup.
	 */
	private HashMap grade_lookup = null;
	/**
	 * Lower-cased, trimmed equipment type name to type key; determineComponentType also adds
	 * fallback entries to it.
	 */
	private HashMap type_lookup = null;
	/**
	 * Organisation Name to key, built on first use; matching is exact and case-sensitive.
	 */
	private HashMap org_lookup = null;
	/**
	 * One ShortName-to-key map per reference extent name, each filled the first time that extent
	 * is looked up.
	 */
	private HashMap ref_lookups = new HashMap();
	private IdeasSession session = null;
	private BaseObject project = null;
	/**
	 * Detail object of the string's own equipment item, set by convertString.
	 */
	private BaseObject string_detail = null;
	/**
	 * Equipment item for the whole string; every assembly, connection and bit state made later
	 * points back to it.
	 */
	private BaseObject string_entity = null;
	/**
	 * State object made by convertBit; each nozzle points to it, so it must be set before
	 * convertNozzles runs.
	 */
	private BaseObject bit_state = null;
	/**
	 * Last component item converted. The next item, or the bit, gets an equipmentConnection from
	 * it.
	 */
	private BaseObject prev_comp = null;
	/**
	 * Cached key of the manufacturer relationship role, fetched once by getManufacturerRole.
	 */
	private Long cooked_Manufacturer = null;
	/**
	 * KIND_PLANNED or KIND_ACTUAL, chosen in convertString from the string's "proposed" flag and
	 * stamped on every later object.
	 */
	private Integer string_kind = null;

	/**
	 * Takes a WellView Instance and a BaseObject of type "project" and returns a set of all new
	 * objects. Because result is a HashSet, the same object added twice appears once.
	 */
	public Collection convertObject(Object src, Object dest)
			throws MappingEngineException {
		Instance instance = (Instance) src;
		BaseObject bo = (BaseObject) dest;

		HashSet result = new HashSet();

		// Any destination other than a project fails here, before the session or any field is
		// touched.
		if (!bo.getType().equals("project")) {
			throw new MappingEngineException(
					"A destination project is required to convert a drill string");
		}

		try {
			project = bo;
			project.open(false);

			// The session is read from the opened project, and every later lookup and object
			// creation goes through it.
			session = project.getSession();
		} catch (Exception e) {
			throw new MappingEngineException("Failed to load project", e);
		}

		// Runs first so string_entity, string_detail and string_kind are set before components use
		// them.
		convertString(instance, result);

		// Collect the components whose parent is this string, ordered by sequence
		Collection comps = instance.getObjectDescription().getOwner()
				.getObjectDescription("wvjobdrillstringcomp").getObjects();
		// Sorted with compare below, so components come out by numeric wvseq. Records that tie on
		// parent, sequence and idrec count as one in the set.
		TreeSet sorted = new TreeSet(this);

		Iterator op = comps.iterator();
		String sid = WellviewToIdeasEngine.getStringValue(instance, "idrec");

		while (op.hasNext()) {
			Instance rel = (Instance) op.next();
			String pid = WellviewToIdeasEngine.getStringValue(rel, "idrecparent");

			// Component parent ids are matched to this string's idrec without regard to case.
			if (pid.equalsIgnoreCase(sid)) {
				sorted.add(rel);
			}
		}

		convertComponents(sorted, result);

		// The bit is found through the string's idrecbit field, not by parent id. If no instance
		// matches, the bit and nozzles are skipped.
		String bit_id = WellviewToIdeasEngine.getStringValue(instance, "idrecbit");
		Instance bit_inst = instance.getObjectDescription().getOwner()
				.getObjectDescription("wvjobdrillbit").getInstance(bit_id);

		if (null != bit_inst) {
			// Nozzles are converted only when convertBit returns true, which happens only for
			// fixed-cutter and roller-cone bit states.
			if (convertBit(instance, bit_inst, result)) {
				if (null != bit_state) {
					comps = instance.getObjectDescription().getOwner()
							.getObjectDescription("wvjobdrillstringbitnozzle")
							.getObjects();

					// Nozzles are filtered by the same parent id as components, this string's
					// idrec, and ordered by the same comparator.
					sorted = new TreeSet(this);
					op = comps.iterator();

					while (op.hasNext()) {
						Instance rel = (Instance) op.next();
						String pid = WellviewToIdeasEngine.getStringValue(rel,
								"idrecparent");

						if (pid.equalsIgnoreCase(sid)) {
							sorted.add(rel);
						}
					}

					convertNozzles(sorted, result);
				}
			}
		}

		return result;
	}

	/**
	 * Clears per-string state so the next conversion starts a new chain. The type, grade,
	 * organisation and reference tables stay filled across calls.
	 */
	public void reset(ObjectMappingEngine parent) {
		super.reset(parent);

		project = null;
		string_detail = null;
		string_entity = null;
		prev_comp = null;
		this.bit_state = null;
		cooked_Manufacturer = null;
		string_kind = null;
		session = null;
	}

	/**
	 * Orders records by idrecparent, then by numeric wvseq, then by idrec. With wvseq "2" and
	 * "10", 2 - 10 = -8, so "2" sorts first, where a string compare would put "10" first.
	 */
	public int compare(Object a, Object b) {
		Instance in_a = (Instance) a;
		Instance in_b = (Instance) b;

		int rval = ((String) in_a.getFieldData("idrecparent")).compareTo(in_b
				.getFieldData("idrecparent").toString());

		if (0 == rval) {
			try {
				// If either wvseq does not parse as an integer, the exception is ignored and rval
				// stays 0, so idrec decides the order.
				rval = Integer
						.parseInt((String) in_a.getFieldData("wvseq"))
						- Integer.parseInt((String) in_b.getFieldData("wvseq"));
			} catch (Exception e) {
			}
		}

		// The idrec tie-break keeps distinct records with equal sequence numbers from being merged
		// by the TreeSet.
		if (0 == rval) {
			rval = ((String) in_a.getFieldData("idrec")).compareTo(in_b
					.getFieldData("idrec").toString());
		}

		return rval;
	}

	/**
	 * Builds the string's equipment item, its detail, an equipmentUtilisation linking it to the
	 * project, and an external source with the record's idrec. All four are added to result.
	 */
	private void convertString(Instance instance, Collection result)
			throws MappingEngineException {
		Map attribs = new HashMap();

		try {
			long key = ((IdeasKeyProvider) session)
					.getCookedKey("equipmentType_AssemblyEquipmentRoot");
			// A Java IDEAS session reads attributes of loaded objects only.
			((BaseObjectProvider) session).loadObjects(new long[] { key }, BaseObject.NO_LOCK);

			// The assembly root type becomes the string's EntityType. The class of its
			// RefEquipmentType decides which detail class is created.
			BaseObject item_sub_type = BaseObject.newInstance(session, key);
			BaseObject ref_class = item_sub_type.getPointerAttribute(
					"RefEquipmentType", BaseObject.NO_LOCK);

			Boolean pro = WellviewToIdeasEngine.getBooleanValue(instance,
					"proposed");

			// A true "proposed" flag marks everything in this conversion as planned; any other
			// value marks it actual.
			if (pro.equals(Boolean.TRUE)) {
				string_kind = new Integer(DataObject.KIND_PLANNED);
			} else {
				string_kind = new Integer(DataObject.KIND_ACTUAL);
			}

			String shortname = ref_class.getStringAttribute("ShortName");
			string_detail = BaseObject.newInstance(session, shortname);
			string_detail.open(true);

			string_entity = BaseObject.newInstance(session, "equipmentItem");
			string_entity.open(true);

			attribs.put("Name", WellviewToIdeasEngine.getStringValue(instance, "des"));
			attribs.put("Note", WellviewToIdeasEngine.getStringValue(instance, "com"));
			attribs.put("SerialNumber", WellviewToIdeasEngine.getStringValue(instance, "stringno"));
			attribs.put("Made", WellviewToIdeasEngine.getDateValue(instance, "sysmoddate"));
			attribs.put("Kind", string_kind);

			BaseObject externalsource = WellviewToIdeasEngine.createExternalSource(string_entity, WellviewToIdeasEngine.getStringValue(instance,
			"idrec"), "wellview://"
					+ instance.getObjectDescription().getOwner().filename);

			attribs.put("EntityTypeDetail", string_detail);
			attribs.put("EntityType", item_sub_type);

			string_entity.setAttributes(attribs);
			BaseObject utilise = BaseObject.newInstance(session,
					"equipmentUtilisation");
			utilise.open(true);
			// The map is reused: it is cleared so the utilisation gets only its own two
			// attributes.
			attribs.clear();
			attribs.put("EquipmentItem", string_entity);
			attribs.put("ForActivity", project);
			utilise.setAttributes(attribs);

			result.add(string_entity);
			result.add(string_detail);
			result.add(utilise);
			result.add(externalsource);
		} catch (Exception e) {
			throw new MappingEngineException("Unable to create new string", e);
		}
	}

	/**
	 * Adds entity and all its descendants depth-first, keyed by lower-cased, trimmed TypeName. If
	 * two types share a name, the one visited later replaces the earlier.
	 */
	private void addType(BaseObject entity, HashMap lookup)
			throws IdeasException {
		String typeName = entity.getStringAttribute("TypeName");
		lookup.put(typeName.toLowerCase().trim(), new Long(entity.getKey()));

		Collection subtypes = entity.getSetAttribute("SubEntityList", BaseObject.NO_LOCK);

		if (null != subtypes) {
			Iterator ip = subtypes.iterator();

			while (ip.hasNext()) {
				addType((BaseObject) ip.next(), lookup);
			}
		}
	}

	/**
	 * Only types under the DownholeEquipment root are indexed, so a name outside that tree never
	 * matches.
	 */
	private HashMap createTypeLookup() throws MappingEngineException {
		HashMap rval = new HashMap();

		try {
			((BaseObjectProvider) session).loadExtent("equipmentType", BaseObject.NO_LOCK);
			long cook = ((IdeasKeyProvider) session)
					.getCookedKey("equipmentType_DownholeEquipment");
			BaseObject root = BaseObject.newInstance(session, cook);
			addType(root, rval);
		} catch (Exception e) {
			throw new MappingEngineException(
					"Error producing material grade lookup", e);
		}

		return rval;
	}

	/**
	 * A key of 0 is rejected. Otherwise returns the ShortName of the type's RefEquipmentType,
	 * which is the class name used for detail objects.
	 */
	private String determineTypeDetailClass(long type_key)
			throws IdeasException {
		if (0 == type_key) {
			throw new IdeasException("Invalid type");
		}

		BaseObject type = BaseObject.newInstance(session, type_key);
		BaseObject ref_class = type.getPointerAttribute("RefEquipmentType", BaseObject.NO_LOCK);
		return ref_class.getStringAttribute("ShortName");
	}

	// Tries the text as given, without a trailing "s", and with 'z' spelled as 's'
	private Long doTypeLookup(String text) {
		Long rval = (Long) type_lookup.get(text);

		if ((null == rval) && text.endsWith("s"))
			rval = (Long) type_lookup.get(text.substring(0, text.length() - 1));

		if ((null == rval) && (-1 != text.indexOf('z'))) {
			String alt = text.replace('z', 's');
			rval = (Long) type_lookup.get(alt);

			if ((null == rval) && alt.endsWith("s")) {
				rval = (Long) type_lookup.get(alt
						.substring(0, alt.length() - 1));
			}
		}

		return rval;
	}

	/**
	 * Returns a type object for a component or bit. It never comes back without a key, because the
	 * session's most-used type is the last resort.
	 */
	private BaseObject determineComponentType(Instance instance, boolean drill_bit)
			throws MappingEngineException, IdeasException {
		Long type_key = null;
		String text = null;
		long type_value;

		if (null == type_lookup) {
			type_lookup = createTypeLookup();
		}

		if (drill_bit) {
			// A bit is tried by its typ, then typ plus " bit", then iconname, then iconname plus "
			// bit". For typ "pdc" that means "pdc" and then "pdc bit".
			text = WellviewToIdeasEngine.getStringValue(instance, "typ").toLowerCase().trim();

			type_key = doTypeLookup(text);

			if (null == type_key) {
				type_key = doTypeLookup(text + " bit");
			}

			if (null == type_key) {
				text = WellviewToIdeasEngine.getStringValue(instance, "iconname").toLowerCase().trim();

				type_key = doTypeLookup(text);

				if (null == type_key) {
					type_key = doTypeLookup(text + " bit");
				}
			}
		} else {
			// A component is tried by compsubtyp, then des, then iconname, each through
			// doTypeLookup's spelling variants.
			text = WellviewToIdeasEngine.getStringValue(instance, "compsubtyp").toLowerCase().trim();

			type_key = doTypeLookup(text);

			if (null == type_key) {
				text = WellviewToIdeasEngine.getStringValue(instance, "des").toLowerCase().trim();

				type_key = doTypeLookup(text);
			}

			if (null == type_key) {
				text = WellviewToIdeasEngine.getStringValue(instance, "iconname").toLowerCase().trim();

				type_key = doTypeLookup(text);
			}
		}

		if (null != type_key) {
			String typeclass = determineTypeDetailClass(type_key.longValue());

			// Discard a match whose class does not agree with whether a bit is wanted
			if (((IdeasKeyProvider) session).classIsKindOf(typeclass, "drillBit") ^ drill_bit) {
				type_key = null;
			}
		}

		if (null == type_key) {
			if (drill_bit) {
				type_value = ((EntityProvider) session)
						.entityTypeGetMostUsedType("drillBit");
			} else {
				type_value = ((EntityProvider) session)
						.entityTypeGetMostUsedType("equipmentType");
			}

			type_key = new Long(type_value);

			// The fallback is cached under the last text tried, unless that text already has an
			// entry, so later instances with that same text go straight to it.
			if (!type_lookup.containsKey(text)) {
				type_lookup.put(text, type_key);
			}
		}

		BaseObject rval = null;

		if (null != type_key) {
			rval = BaseObject.newInstance(session, type_key.longValue());
		}

		return rval;
	}

	/**
	 * Maps the Name of each catalogue item's "Lists" entry to that entry's key. An empty or absent
	 * item list gives an empty map.
	 */
	private HashMap createGradeLookup() throws MappingEngineException {
		HashMap rval = new HashMap();

		try {
			long bha_key = ((IdeasKeyProvider) session)
					.getCookedKey("catalogue_BHAEquipmentMaterial");
			((BaseObjectProvider) session).loadObjects(new long[] { bha_key }, BaseObject.NO_LOCK);
			BaseObject bha_cat = BaseObject.newInstance(session, bha_key);
			Collection items = bha_cat.getSetAttribute("CalalogueItemList", BaseObject.NO_LOCK);

			if (null != items && items.size() > 0) {
				Iterator ip = items.iterator();

				while (ip.hasNext()) {
					BaseObject item = (BaseObject) ip.next();
					BaseObject entry = item.getPointerAttribute("Lists", BaseObject.NO_LOCK);
					String name = entry.getStringAttribute("Name");
					long key = entry.getKey();
					rval.put(name, new Long(key));
				}
			}
		} catch (Exception e) {
			throw new MappingEngineException(
					"Error producing material grade lookup", e);
		}

		return rval;
	}

	/**
	 * Returns null for a null or unknown name. Matching is exact, with one retry.
	 */
	private BaseObject findMaterialGrade(String name)
			throws MappingEngineException, IdeasException {
		if (null == grade_lookup) {
			grade_lookup = createGradeLookup();
		}

		BaseObject rval = null;

		if (null != name) {
			Long key = (Long) grade_lookup.get(name);

			// The retry puts a hyphen after a leading letter that is followed by a digit. For
			// example, "S135" becomes "S-135" and is looked up again.
			if (null == key && name.length() > 1
					&& Character.isLetter(name.charAt(0))
					&& Character.isDigit(name.charAt(1))) {
				name = new String(name.charAt(0) + "-" + name.substring(1));
				key = (Long) grade_lookup.get(name);
			}

			if (null != key) {
				rval = BaseObject.newInstance(session, key.longValue());
			}
		}

		return rval;
	}

	/**
	 * Loads every organisation and keys it by Name. If two organisations share a Name, the last
	 * one loaded wins.
	 */
	private HashMap createOrganisationLookup() throws MappingEngineException {
		HashMap rval = new HashMap();

		try {
			long[] keys = ((BaseObjectProvider) session).loadExtent(
					"organisation", BaseObject.NO_LOCK);

			if (null != keys && keys.length > 0) {
				for (int i = 0; i < keys.length; i++) {
					long key = keys[i];

					BaseObject entry = BaseObject.newInstance(session, key);
					String name = entry.getStringAttribute("Name");
					rval.put(name, new Long(entry.getKey()));
				}
			}
		} catch (Exception e) {
			throw new MappingEngineException(
					"Error producing organisation lookup", e);
		}

		return rval;
	}

	private BaseObject findOrganisation(String name)
			throws MappingEngineException, IdeasException {
		if (null == org_lookup) {
			org_lookup = createOrganisationLookup();
		}

		BaseObject rval = null;

		if (null != name) {
			Long key = (Long) org_lookup.get(name);

			if (null != key) {
				rval = BaseObject.newInstance(session, key.longValue());
			}
		}

		return rval;
	}

	/**
	 * Reads the cooked key only once; later calls return the cached Long until reset clears it.
	 */
	private Long getManufacturerRole() throws MappingEngineException,
			IdeasException {
		if (null == cooked_Manufacturer) {
			try {
				long key = ((IdeasKeyProvider) session)
						.getCookedKey("refRelRole_Manufacturer");
				cooked_Manufacturer = new Long(key);
			} catch (Exception e) {
				throw new MappingEngineException(
						"Error looking up refRelationshipRole for manufacturer",
						e);
			}
		}

		return cooked_Manufacturer;
	}

	/**
	 * For each component in sorted order, creates a detail, an item, an optional manufacturer
	 * relationship, an equipAssembly inside the string, and a connection from the previous item.
	 */
	private void convertComponents(Collection comps, Collection result)
			throws MappingEngineException {
		Iterator op = comps.iterator();

		// New objects are collected here and added to result only after the whole loop succeeds,
		// so a failure adds none of them.
		HashSet new_objects = new HashSet();
		Map attribs = new HashMap();

		try {
			while (op.hasNext()) {
				Instance comp = (Instance) op.next();

				BaseObject type = determineComponentType(comp, false);
				BaseObject subtype = type.getPointerAttribute(
						"RefEquipmentType", BaseObject.NO_LOCK);
				String shortname = subtype.getStringAttribute("ShortName");

				EntityTypeDetail detail = (EntityTypeDetail) BaseObject.newInstance(
						session, shortname);
				detail.open(true);
				attribs.clear();

				attribs.put("Length", WellviewToIdeasEngine.getDoubleValue(comp, "length"));
				attribs.put("OutsideDiameter",
						WellviewToIdeasEngine.getDoubleValue(comp, "szodnom"));
				attribs.put("MaxOutsideDiameter",
						WellviewToIdeasEngine.getDoubleValue(comp, "szodmax"));
				attribs.put("InsideDiameter",
						WellviewToIdeasEngine.getDoubleValue(comp, "szidnom"));
				attribs.put("Mass",
						WellviewToIdeasEngine.getDoubleValue(comp, "wtperlength"));
				attribs.put("UpperConnectionType", lookupReferenceObject(
						"refAPIRotaryShoulderedConnectionType", WellviewToIdeasEngine.getStringValue(
								comp, "connthrdtop")));
				attribs.put("UpperJointOutsideDiameter",
						WellviewToIdeasEngine.getDoubleValue(comp, "connsztop"));

				// Lower connection fields are set only when the detail class is a kind of "rod".
				if (((IdeasKeyProvider) session).classIsKindOf(shortname, "rod")) {
					attribs.put("LowerConnectionType", lookupReferenceObject(
							"refAPIRotaryShoulderedConnectionType", WellviewToIdeasEngine
									.getStringValue(comp, "connthrdbtm")));
					attribs.put("LowerToolJointOutsideDiameter",
							WellviewToIdeasEngine.getDoubleValue(comp, "connszbtm"));
				}

				// Material is left unset when no grade matches, rather than being stored as null.
				BaseObject grade = findMaterialGrade(WellviewToIdeasEngine.getStringValue(
						comp, "grade"));

				if (null != grade) {
					attribs.put("Material", grade);
				}

				detail.setAttributes(attribs);

				BaseObject entity = BaseObject.newInstance(session,
						"equipmentItem");
				entity.open(true);
				attribs.clear();

				attribs.put("Name", WellviewToIdeasEngine.getStringValue(comp, "des"));
				attribs.put("Note", WellviewToIdeasEngine.getStringValue(comp, "com"));
				attribs.put("Made", WellviewToIdeasEngine.getDateValue(comp, "sysmoddate"));
				attribs.put("Kind", string_kind);
				attribs.put("SerialNumber", WellviewToIdeasEngine.getStringValue(comp, "sn"));
				attribs.put("PartNumber", WellviewToIdeasEngine.getStringValue(comp,
						"model"));

				attribs.put("EntityTypeDetail", detail);
				attribs.put("EntityType", type);
				entity.setAttributes(attribs);

				// A manufacturer relationship is made only when the "make" text exactly matches an
				// organisation Name.
				BaseObject author = findOrganisation(WellviewToIdeasEngine.getStringValue(
						comp, "make"));

				if (null != author) {
					BaseObject relation = BaseObject.newInstance(session,
							"relationship");
					relation.open(true);

					attribs.clear();
					attribs.put("NamedObject", entity);
					attribs.put("LegalEntity", author);
					attribs.put("RefRelationshipRole",
							getManufacturerRole());
					relation.setAttributes(attribs);

					new_objects.add(relation);
				}

				BaseObject assemble = BaseObject.newInstance(session,
						"equipAssembly");
				assemble.open(true);
				attribs.clear();
				attribs.put("Count", new Long(1));
				// The string is both the assembly parent and the enclosing equipment for the
				// component.
				attribs.put("EquipmentItemAss", string_entity);
				attribs.put("EquipmentItemComp", entity);
				attribs.put("WithinEquipment", string_entity);
				assemble.setAttributes(attribs);

				new_objects.add(entity);
				new_objects.add(detail);
				new_objects.add(assemble);

				// Chains items in order. For components A, B and C this makes connections A to B
				// and B to C. A has none unless prev_comp was already set.
				if (null != prev_comp) {
					BaseObject connecter = BaseObject.newInstance(session,
							"equipmentConnection");
					connecter.open(true);
					attribs.clear();
					attribs.put("ItemTo", entity);
					attribs.put("ItemFrom", prev_comp);
					attribs.put("WithinEquipment", string_entity);
					connecter.setAttributes(attribs);
					new_objects.add(connecter);
				}

				// Left on the last component after the loop, so convertBit can connect the bit
				// after it.
				prev_comp = entity;
			}
		} catch (Exception e) {
			throw new MappingEngineException(
					"Unable to convert string components", e);
		}

		result.addAll(new_objects);
	}

	/**
	 * Maps "fixedCutterBit" and "rollerConeBit" to their own state classes. Every other class name
	 * gets "stringItemState".
	 */
	private String determineBitStateClass(String classname) {
		String rval = null;

		if (classname.equals("fixedCutterBit")) {
			rval = "fixedCutterBitState";
		} else if (classname.equals("rollerConeBit")) {
			rval = "rollerConeBitState";
		}

		if (null == rval) {
			rval = "stringItemState";
		}

		return rval;
	}

	/**
	 * Keys each object in the extent by ShortName. Null keys from the session give an empty map.
	 */
	private HashMap createReferenceLookup(String extent)
			throws MappingEngineException {
		HashMap rval = new HashMap();

		try {
			long[] keys = ((BaseObjectProvider) session).loadExtent(extent, BaseObject.NO_LOCK);

			if (null != keys) {
				for (int i = 0; i < keys.length; i++) {
					long key = keys[i];

					BaseObject entry = BaseObject.newInstance(session, key);
					String name = entry.getStringAttribute("ShortName");
					rval.put(name, new Long(key));
				}
			}
		} catch (Exception e) {
			throw new MappingEngineException("Error producing " + extent
					+ " lookup", e);
		}

		return rval;
	}

	/**
	 * Returns null when the name is not in the extent's ShortName table. Callers store that null
	 * as the attribute value.
	 */
	private BaseObject lookupReferenceObject(String extent, String name)
			throws MappingEngineException {
		BaseObject rval = null;
		HashMap lookup = (HashMap) ref_lookups.get(extent);

		if (null == lookup) {
			lookup = createReferenceLookup(extent);
			ref_lookups.put(extent, lookup);
		}

		if (null != lookup) {
			Long key = (Long) lookup.get(name);

			if (null != key) {
				try {
					rval = BaseObject.newInstance(session, key.longValue());
				} catch (Exception e) {
					throw new MappingEngineException(
							"Error loading reference object" + key.longValue(),
							e);
				}
			}
		}

		return rval;
	}

	/**
	 * Builds the bit item, its manufacturer link, detail row, state, assembly and connection into
	 * result. Returns true only when the state is a fixed-cutter or roller-cone state.
	 */
	private boolean convertBit(Instance string, Instance bit,
			Collection result) throws MappingEngineException {
		Map attribs = new HashMap();
		boolean rval = false;

		try {
			BaseObject entity = BaseObject.newInstance(session, "equipmentItem");
			entity.open(true);
			// The bit's Name is its typ text; EntityType and EntityTypeDetail are set further
			// down, once the detail row exists.
			attribs.put("Name", WellviewToIdeasEngine.getStringValue(bit, "typ"));

			attribs.put("SerialNumber", WellviewToIdeasEngine.getStringValue(bit, "sn"));
			attribs.put("PartNumber", WellviewToIdeasEngine.getStringValue(bit,
					"model"));
			attribs.put("Note", WellviewToIdeasEngine.getStringValue(bit, "note"));
			attribs.put("Made", WellviewToIdeasEngine.getDateValue(bit, "sysmoddate"));
			attribs.put("Kind", string_kind);

			entity.setAttributes(attribs);

			BaseObject author = findOrganisation(WellviewToIdeasEngine.getStringValue(
					bit, "make"));

			if (null != author) {
				BaseObject relation = BaseObject.newInstance(session,
						"relationship");
				relation.open(true);

				attribs.clear();
				attribs.put("NamedObject", entity);
				attribs.put("LegalEntity", author);
				attribs.put("RefRelationshipRole",
						getManufacturerRole());
				relation.setAttributes(attribs);

				result.add(relation);
			}

			BaseObject type = determineComponentType(bit, true);
			BaseObject row = type.getPointerAttribute("RefEquipmentType", BaseObject.NO_LOCK);
			String shortname = row.getStringAttribute("ShortName");

			// row is reused: it first held the type's RefEquipmentType and now holds a new detail
			// object of that class.
			row = BaseObject.newInstance(session, shortname);
			row.open(true);
			attribs.clear();

			attribs.put("Length", WellviewToIdeasEngine.getDoubleValue(bit, "length"));
			attribs.put("OutsideDiameter",
					WellviewToIdeasEngine.getDoubleValue(bit, "szod"));
			attribs.put("UpperConnectionType", lookupReferenceObject(
					"refAPIRotaryShoulderedConnectionType", WellviewToIdeasEngine
							.getStringValue(bit, "connthrd")));
			attribs.put("UpperJointOutsideDiameter",
					WellviewToIdeasEngine.getDoubleValue(bit, "connsz"));
			// The IADC code is the four code fields joined with no separator, so "5", "1", "7" and
			// "X" give "517X".
			attribs.put("IADCClassification",
					WellviewToIdeasEngine.getStringValue(bit, "iadccode1")
							+ WellviewToIdeasEngine.getStringValue(bit, "iadccode2")
							+ WellviewToIdeasEngine.getStringValue(bit, "iadccode3")
							+ WellviewToIdeasEngine.getStringValue(bit, "iadccode4"));

			row.setAttributes(attribs);

			// shortname now holds the state class name, and the checks below branch on it.
			shortname = determineBitStateClass(shortname);

			bit_state = BaseObject.newInstance(session, shortname);
			bit_state.open(true);
			attribs.clear();

			attribs.put("Kind", string_kind);

			// Wear, dull and flow fields come from the string record, not the bit record. They are
			// set only for the two specific bit state classes.
			if (!shortname.equals("stringItemState")) {
				attribs.put("DischargeCoefficient", new Double(96.0));
				attribs.put("TotalFlowArea",
						WellviewToIdeasEngine.getDoubleValue(string, "bittfa"));
				attribs.put("InnerTeethWear", lookupReferenceObject(
						"refBitCuttingStructureWear", WellviewToIdeasEngine
								.getStringValue(string, "wearinner")));
				attribs.put("OuterTeethWear", lookupReferenceObject(
						"refBitCuttingStructureWear", WellviewToIdeasEngine
								.getStringValue(string, "wearouter")));
				attribs
						.put("PrimaryDull", lookupReferenceObject(
								"refBitDullCharacteristic", WellviewToIdeasEngine
										.getStringValue(string, "weardull")));
				attribs.put("OtherDull", lookupReferenceObject(
						"refBitDullCharacteristic", WellviewToIdeasEngine.getStringValue(
								string, "wearother")));
				attribs.put("ReasonPulled", lookupReferenceObject(
						"refBitReasonPulledCode", WellviewToIdeasEngine.getStringValue(
								string, "wearpulled")));

				// The dull location table depends on the bit family, and only roller-cone states
				// get a seal condition.
				if (shortname.equals("rollerConeBitState")) {
					attribs
							.put("DullLocation", lookupReferenceObject(
									"refRollerConeBitDullLocation", WellviewToIdeasEngine
											.getStringValue(string, "wearloc")));
					attribs.put("SealCondition", lookupReferenceObject(
							"refBitBearingSealCondition", WellviewToIdeasEngine
									.getStringValue(string, "wearbearing")));
				} else if (shortname.equals("fixedCutterBitState")) {
					attribs
							.put("DullLocation", lookupReferenceObject(
									"refFixedCutterBitDullLocation", WellviewToIdeasEngine
											.getStringValue(string, "wearloc")));
				}

				rval = true;
			}

			// Row and Assembly are set for every state class, including the generic
			// stringItemState.
			attribs.put("Row", row);
			attribs.put("Assembly", string_entity);
			bit_state.setAttributes(attribs);

			BaseObject assemble = BaseObject.newInstance(session,
					"equipAssembly");
			assemble.open(true);
			attribs.clear();

			attribs.put("Count", new Long(1));
			attribs.put("Kind", string_kind);
			attribs.put("EquipmentItemAss", string_entity);
			attribs.put("EquipmentItemComp", entity);
			attribs.put("WithinEquipment", string_entity);
			assemble.setAttributes(attribs);

			attribs.clear();
			// A second setAttributes on the same item, made once the type and detail row are
			// known.
			attribs.put("EntityTypeDetail", row);
			attribs.put("EntityType", type);
			entity.setAttributes(attribs);

			result.add(entity);
			result.add(row);
			result.add(bit_state);
			result.add(assemble);

			// Connects the last converted component to the bit. With no components, no connection
			// is made.
			if (null != prev_comp) {
				BaseObject connecter = BaseObject.newInstance(session,
						"equipmentConnection");
				connecter.open(true);
				attribs.clear();
				attribs.put("ItemTo", entity);
				attribs.put("ItemFrom", prev_comp);
				attribs.put("WithinEquipment", string_entity);
				connecter.setAttributes(attribs);
				result.add(connecter);
			}
		} catch (Exception e) {
			throw new MappingEngineException("Unable to convert drill bit", e);
		}

		return rval;
	}

	/**
	 * Makes one nozzle per record, each with its diameter, the conversion kind and a NozzleFor
	 * link to bit_state.
	 */
	private void convertNozzles(Collection comps, Collection result)
			throws MappingEngineException {
		Iterator op = comps.iterator();

		Map attribs = new HashMap();
		HashSet new_objects = new HashSet();

		try {
			while (op.hasNext()) {
				Instance comp = (Instance) op.next();

				BaseObject nozzle = BaseObject.newInstance(session, "nozzle");
				nozzle.open(true);
				attribs.clear();

				attribs.put("Diameter",
						WellviewToIdeasEngine.getDoubleValue(comp, "dia"));
				attribs.put("Kind", string_kind);
				attribs.put("Made", WellviewToIdeasEngine.getDateValue(comp, "sysmoddate"));
				attribs.put("NozzleFor", bit_state);

				nozzle.setAttributes(attribs);

				new_objects.add(nozzle);
			}
		} catch (Exception e) {
			throw new MappingEngineException("Unable to convert nozzles", e);
		}

		// Like convertComponents, nozzles reach result only when every record in the batch
		// converted.
		result.addAll(new_objects);
	}
}
