/*
 * Builds WITSML document parts from stored model objects by reflection. Each element name is
 * turned into a getter call, and each attribute name into a getter made of the element name plus
 * the attribute name. Each non-null value is rendered to text by a type switch. The forceOld flag
 * selects the older output form: enum text is kept as stored rather than mapped from WITSML.120 to
 * WITSML.131, and commonData uses "sourceName" and leaves out dTimStamp. Subclasses share the
 * repository given at construction, which shutdown sets back to null.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.dataproducers;

import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.CommonData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Location;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLObject;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ConvertValue;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

public abstract class DataProducerResponder implements ObjectResponder
{
	protected WITSMLRepository repository = null;
	
	/**
	 * Rejecting a null repository here lets subclasses use the field without checks until shutdown
	 * clears it.
	 */
	public DataProducerResponder(WITSMLRepository repository)
	{
		if (repository == null) 
			throw new NullPointerException("No repository given");
		
		this.repository = repository;
	}
	
	public void shutdown()
	{
		repository = null;
	}
	
	protected void addElements(WITSMLObject storedObject, String[] elementNames, WITSMLDocumentPart outputData, boolean forceOld) throws Exception
	{
		addElements(storedObject, elementNames, null, null, outputData, forceOld);
	}
	
	protected void addElements(WITSMLObject storedObject, String[] elementNames, String[] attributeNames, WITSMLDocumentPart outputData, boolean forceOld) throws Exception
	{
		addElements(storedObject, elementNames, attributeNames, null, outputData, forceOld);		
	}	
	
	
	/**
	 * The arrays are parallel: attributeNames[i] and conversions[i] belong to elementNames[i], so
	 * when given they must be at least as long as elementNames. A getter that does not exist makes
	 * getMethod throw NoSuchMethodException out of this method. An element whose value is null, or
	 * renders to null, is skipped together with its attributes.
	 */
	protected void addElements(WITSMLObject storedObject, String[] elementNames, String[] attributeNames, ConvertValue[] conversions, WITSMLDocumentPart outputData, boolean forceOld) throws Exception
	{
		WITSMLDocumentPart node;
		Method get;
		Object value;
		String attrValue, getName;
		
		for(int i = 0; i < elementNames.length; i++)
		{
			getName = elementNames[i];
			// For example "wellCRS" becomes "getWellCRS"; an empty name would fail at charAt(0).
			getName = "get" + Character.toUpperCase(getName.charAt(0)) + getName.substring(1);
			get = storedObject.getClass().getMethod(getName);
			value = get.invoke(storedObject);
			if (value == null)
				continue;

			node = null;
			
			attrValue = createTextData(value, conversions != null ? conversions[i] : null, forceOld);
			if (attrValue != null)
			{
				node = new WITSMLDocumentPart(elementNames[i], attrValue);
			}
			
			if (node != null)
			{
				if (attributeNames != null)
				{
					String[] path = null;
					// A null entry means this element gets no attributes.
					String initialAttrName = attributeNames[i];
					
					if (initialAttrName != null)
					{
						// several attributes are separated by ':'
						if (initialAttrName.contains(":"))
							path = initialAttrName.split(":");
						else
							path = new String[] { initialAttrName };
	
						addAttributes(storedObject, path, node, forceOld);
					}
				}
				
				outputData.addPart(node);
			}
		}
	}
	
	/**
	 * The getter joins element and attribute names, so element "latitude" with attribute "uom"
	 * calls getLatitudeUom, while the attribute is written under the plain name "uom". A null
	 * value, or one rendering to null, leaves that attribute off.
	 */
	private void addAttributes(WITSMLObject storedObject, String[] getCaptions, WITSMLDocumentPart targetNode, boolean forceOld) throws Exception
	{
		String caption = null, elementName;
		
		for(int i = 0; i < getCaptions.length; i++)
		{
			caption = getCaptions[i];
			elementName = targetNode.getName();
			
			// getter name is element name followed by attribute name
			caption = "get" + Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1) + Character.toUpperCase(caption.charAt(0)) + caption.substring(1);
			
			Method get = storedObject.getClass().getMethod(caption);
			Object value = get.invoke(storedObject);
			if (value == null)
				continue;
			
			elementName = createTextData(value, null, forceOld);
			if (elementName != null)
				targetNode.setAttribute(getCaptions[i], elementName);
		}
	}
	
	/**
	 * Returns null for values the output should omit: an empty string, a NaN or infinite double,
	 * and Integer.MAX_VALUE, which serves as the unset marker for integers. Any type not listed
	 * here throws.
	 */
	private String createTextData(Object value, ConvertValue conv, boolean forceOld) throws Exception
	{
		if (value instanceof String)
		{
			String str = (String)value;
			if (str.length() > 0)
				return str;
		}
		else if (value instanceof Date)
		{
			return WITSMLTools.getWITSMLDate((Date)value);
		}
		else if (value instanceof Enum)
		{
			Enum enumeration = (Enum)value;
			
			String str = enumeration.toString();
			
			// The mapping is looked up by the enum's simple class name, so renaming an enum class
			// changes which mapping applies.
			if (forceOld == false)
				str = TypeMap.getMapping(enumeration.getClass().getSimpleName(), "WITSML.120", "WITSML.131", str);
			
			return str;
		}
		else if (value instanceof Double)
		{
			Double _double = (Double)value;
			
			if (!_double.isNaN() && !_double.isInfinite())
			{
				if (conv != null)
				{
					// The ConvertValue is changed in place: its value is set, converted to
					// tgtUnits, and read back, so an instance shared across calls keeps the last
					// converted number.
					conv.value = _double;
					conv.convertValue(conv.tgtUnits);
					return Double.toString(conv.value);
				}
				else
					return _double.toString();
			}
		}
		else if (value instanceof Integer)
		{
			Integer _integer = (Integer)value;
			
			if (_integer != Integer.MAX_VALUE)
				return _integer.toString();
		}
		else if (value instanceof Boolean)
		{
			return value.toString();
		}
		else
		{
			throw new Exception("Unsupported attribute/element type: " + value.getClass().toString());
		}
		
		return null;
	}
	
	
	/**
	 * sourceName is written only when non-empty, but comments is written even when empty.
	 * dTimStamp is the time this part is built, not a stored value.
	 */
	protected WITSMLDocumentPart makeCommonData(CommonData obj, boolean forceOld) throws Exception
	{
		WITSMLDocumentPart commonData = new WITSMLDocumentPart("commonData");
		Date value;
		
		String str = obj.getSourceName();
		if (str != null && str.length() > 0)
		{
			// aliases
			String nameSource = forceOld ? "sourceName" : "nameSource";
			
			commonData.addPart(new WITSMLDocumentPart(nameSource, str));
		}
		
		if (!forceOld)
		{
			commonData.addPart(new WITSMLDocumentPart("dTimStamp", WITSMLTools.getWITSMLDate(System.currentTimeMillis())));			
		}
		
		value = obj.getDTimCreation();
		if (value != null)
			commonData.addPart(new WITSMLDocumentPart("dTimCreation", WITSMLTools.getWITSMLDate(value)));
		
		value = obj.getDTimLastChange();
		if (value != null)
			commonData.addPart(new WITSMLDocumentPart("dTimLastChange", WITSMLTools.getWITSMLDate(value)));
		
		WITSMLModel.ItemState itemState = obj.getItemState();
		// Going through createTextData makes forceOld govern the item state's enum mapping the
		// same way as for any other enum.
		if (itemState != null)
			commonData.addPart(new WITSMLDocumentPart("itemState", createTextData(itemState, null, forceOld)));
		
		str = obj.getComments();
		if (str != null)
			commonData.addPart(new WITSMLDocumentPart("comments", str));
		
		return commonData;
	}
	
	
	/**
	 * These two arrays are paired by index: wellCRS takes uidRef, each coordinate takes uom, and
	 * original and description take none. They must keep equal length and matching order.
	 */
	private static final String[] LOCATION_ELEMENTS = { "wellCRS", "latitude", "longitude", "easting", "northing", "westing", "southing", "projectedX", "projectedY", "localX", "localY", "original", "description" };
	private static final String[] LOCATION_ATTRIBUTES = { "uidRef", "uom", "uom", "uom", "uom", "uom", "uom", "uom", "uom", "uom", "uom", null, null };

	/**
	 * Returns null rather than an empty collection when there are no locations. Each Location
	 * becomes an itemName element with a uid attribute, in the set's iteration order.
	 */
	protected Collection<WITSMLDocumentPart> makeLocations(Set<Location> locations, String itemName, boolean forceOld) throws Exception
	{
		WITSMLDocumentPart node;

		if (locations == null || locations.size() == 0)
			return null;
		
		Vector<WITSMLDocumentPart> list = new Vector<WITSMLDocumentPart>(locations.size());
		
		for(Location location : locations)
		{
			node = new WITSMLDocumentPart(itemName);
			node.setAttribute("uid", location.getUid());
			
			addElements(location, LOCATION_ELEMENTS, LOCATION_ATTRIBUTES, node, forceOld);
			
			list.add(node);
		}
		
		return list;
	}
}
