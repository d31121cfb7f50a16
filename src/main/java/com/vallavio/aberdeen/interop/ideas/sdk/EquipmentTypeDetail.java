/*
 * Finds the item-state class for an equipment type detail by looking up its class, then each
 * ancestor class in turn, in a fixed static table.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;

import java.util.HashMap;

public class EquipmentTypeDetail extends EntityTypeDetail
{
	/**
	 * keyed by detail class name. equipmentTypeDetail maps to equipmentItemState, so a class whose
	 * ancestor walk reaches it without a closer entry gets that value.
	 */
	private static HashMap itemStateClassLookup = new HashMap();
	
	static {
		itemStateClassLookup.put("drillBit", "bitState");
		itemStateClassLookup.put("equipmentTypeDetail", "equipmentItemState");
		itemStateClassLookup.put("fixedCutterBit", "fixedCutterBitState");
		itemStateClassLookup.put("hoist", "hoistState");
		itemStateClassLookup.put("jackupLeg", "legState");
		itemStateClassLookup.put("mobileMarineRig", "marineRigState");
		itemStateClassLookup.put("mudCleaner", "mudCleanerState");
		itemStateClassLookup.put("pump", "pumpState");
		itemStateClassLookup.put("riser", "riserState");
		itemStateClassLookup.put("rollerConeBit", "rollerConeBitState");
		itemStateClassLookup.put("semiSubmersibleRig", "semiSubmersibleRigState");
		itemStateClassLookup.put("shaleShaker", "shaleShakerState");
		itemStateClassLookup.put("stringItem", "stringItemState");
		itemStateClassLookup.put("tubular", "tubularState");
	}

	public String determineItemStateClass() throws IdeasException {
		IdeasKeyProvider prov = (IdeasKeyProvider)this.session;
		String cls = prov.getClassName(getKey());
		
		// walk up the class hierarchy until a known item state class is found
		while (cls != null) {
			String itemState = (String)itemStateClassLookup.get(cls);
			if (itemState != null)
				return itemState;
			// For example, a class absent from the table whose parent is pump yields pumpState.
			// Null is returned once getParentClass gives null.
			cls = prov.getParentClass(cls);
		}
		return null;
	}
}
