package com.vallavio.aberdeen.interop.ideas.sdk;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
* The LegalEntity class represents any corporate body in the context of a relationship
* between business entities, such as an operator.
* <p>
* It provides access to the preferences and default settings of an organisation,
* and to the units of measure of its unit system.
 */
public class LegalEntity extends NamedObject
{
	/**
	 * Static and shared by all instances. Values are strings parsed on demand: "ConfidenceLimit"
	 * gives Double 95.45, but its Integer variant throws NumberFormatException.
	 */
	private static java.util.HashMap operatorDefaults = new java.util.HashMap();
	
	static 
	{	
		operatorDefaults.put("CoordOrigin", "Installation");
		operatorDefaults.put("TVDOrigin", "RigDatum");
		operatorDefaults.put("MDOrigin", "RigDatum");
		operatorDefaults.put("IncludeCasings", "On");
		operatorDefaults.put("ConfidenceLimit", "95.45"); 
		operatorDefaults.put("ClosingFactorConfidenceLimit", "99.80");
		operatorDefaults.put("EmulateECTrakEllipses","Off");
		operatorDefaults.put("TieMode", "DEFAULT");
		operatorDefaults.put("SubtractCasingsFromClearance", "Off");
		operatorDefaults.put("StochasticToolface", "On");
		operatorDefaults.put("ClearanceFactorCalculation","ISCWSA");
	}
	
	/**
	 * Obtains the value of the preference with the given tag name from this operator's preferences
	 * @param preferenceName the tagname identifying a specific preference
	 * @return the preference value or null
	 */
	String determineOperatorPreferenceValue (String preferenceName)
	throws IdeasException
	{
		if (!isOpen()) throw new IdeasException("Object must be open before calling determineOperatorPreferenceValue()");
		// The first preference whose referenced Preference has a matching TagName wins. A missing
		// list gives null.
		Collection preferences = getSetAttribute("DefinesValueOfPreferenceList", NO_LOCK);
		if (preferences != null)
		{
			for (Iterator opiter = preferences.iterator(); opiter.hasNext(); )
			{
				BaseObject preference = (BaseObject)opiter.next();
				BaseObject refPreference = preference.getPointerAttribute("Preference", NO_LOCK);
				String preferenceKey = refPreference.getStringAttribute("TagName");
				if ( preferenceKey.equals( preferenceName ))
				{		
					preferenceName = preference.getStringAttribute("PreferredValue");
					return preferenceName; // one preference found so return
				}
			}
		}		
		return null;
	}	
	
	/**
	 * Obtains the double value of the preference from the current operator
	 * @param preferenceName the tagname identifying a specific preference
	 * @return the preference value as a double or null
	 */	
	Double determineOperatorDoublePreferenceValue (String preferenceName)
	throws IdeasException
	{
		String preferenceValue = determineOperatorPreferenceValue(preferenceName);
		// A null value stays null; a non-numeric value throws NumberFormatException.
		return preferenceValue != null ? new Double( preferenceValue ) : null;						
	}
	
	/**
	 * Obtains the int value of the preference from the current operator
	 * @param preferenceName the tagname identifying a specific preference
	 * @return the preference value as a int  or null
	 */	
	Integer determineOperatorIntPreferenceValue (String preferenceName)
	throws IdeasException
	{
		String preferenceValue = determineOperatorPreferenceValue(preferenceName);
		return preferenceValue != null ? new Integer( preferenceValue ) : null;						
	}
	
	/**
	 * Obtains the default value of the preference from the set of operator defaults held in this class
	 * @param preferenceName the tagname identifying a specific preference
	 * @return the default value or null
	 */	
	String determineOperatorDefaultPreferenceValue(String preferenceName)
		throws IdeasException
	{
		// Requires the object to be open even though the defaults are static.
		if(!isOpen()) throw new IdeasException("Object must be open before calling determineOperatorDefaultPreferenceValue()");
		// Names not in the defaults table give null.
		return (String)operatorDefaults.get(preferenceName);
	}

	/**
	 * Obtains the double value of the preference from the set of operator defaults held in this class
	 * @param preferenceName the tagname identifying a specific preference
	 * @return the preference value as a double or null
	 */	
	Double determineOperatorDefaultDoublePreferenceValue (String preferenceName)
	throws IdeasException
	{
		String preferenceValue = determineOperatorDefaultPreferenceValue(preferenceName);
		return preferenceValue != null ? new Double( preferenceValue ) : null;						
	}
	
	/**
	 * Obtains the int value of the preference from the set of operator defaults held in this class
	 * @param preferenceName the tagname identifying a specific preference
	 * @return the preference value as an int or null
	 */	
	Integer determineOperatorDefaultIntPreferenceValue (String preferenceName)
	throws IdeasException
	{
		String preferenceValue = determineOperatorDefaultPreferenceValue(preferenceName);
		return preferenceValue != null ? new Integer( preferenceValue ) : null;						
	}	
	
	/**
	 * Returns a RefUnitMeasure for the given RefMeasure
	 * @param shortName RefMeasure name
	 * @return RefUnitMeasure
	 */
	public RefUnitMeasure getRefUnitMeasure (String shortName)
	throws IdeasException
	{
		if (!isOpen()) throw new IdeasException("Object must be open before calling getRefUnitMeasure()");
		BaseObject unitSystem = getPointerAttribute("UnitSystem", NO_LOCK);
		unitSystem.open(false);
		Collection unitSystemMeasures = unitSystem.getSetAttribute("UnitSystemMeasureList", NO_LOCK);
		// A missing or empty measure list gives null.
		if (unitSystemMeasures == null || unitSystemMeasures.size() <= 0)
		{
			return null;
		}
		BaseObject unitSystemMeasure;		
		// Each link in the chain is opened before it is read. The first measure whose RefMeasure
		// ShortName equals shortName is returned, and shortName must not be null.
		for (Iterator i = unitSystemMeasures.iterator(); i.hasNext();)
		{
			unitSystemMeasure = (BaseObject) i.next();
			unitSystemMeasure.open(false);
			RefUnitMeasure unitMeasure = (RefUnitMeasure) unitSystemMeasure.getPointerAttribute("RefUnitMeasure", NO_LOCK);
			unitMeasure.open(false);
			BaseObject refMeasure = unitMeasure.getPointerAttribute("RefMeasure", NO_LOCK);
			refMeasure.open(false);		
			String si = refMeasure.getStringAttribute("ShortName");
			if (shortName.equals(si))
			{
				return unitMeasure;
			}
		}
		return null;
	}
}
