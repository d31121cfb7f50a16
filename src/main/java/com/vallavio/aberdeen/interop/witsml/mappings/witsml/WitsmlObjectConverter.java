/*
 * Converts WITSML document parts from the version context of the source connector to the version
 * context of the destination, and fits each result to the destination's well or wellbore. When the
 * two contexts differ, each part is printed as XML in the source context, rewritten by
 * WitsmlVersionMapper and parsed again. The child of the new root is then cloned. Unless the
 * destination is a file, contextualise queries the destination store and copies the well and
 * wellbore uids and names into the part. When the contexts match, parts are only cloned and
 * contextualised, or, for file destinations, returned as given.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.WITSMLSubscription.engine.Destination;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WitsmlVersionMapper;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.templates.WellTemplates;
import com.vallavio.aberdeen.interop.witsml.templates.WellboreTemplates;

import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.xml.sax.InputSource;

/**
 * WITSML object converter that converts objects between different versions of
 * WITSML.
 */
public class WitsmlObjectConverter extends ObjectConverter
{
	/**
	 * Accepts every source and sink pair, so the casts in convertObject decide which inputs
	 * actually work.
	 */
	@Override
	public boolean canConvertObject(Object source, Object sink)
	{
		return true;
	}

	@Override
	public Collection<WITSMLDocumentPart> convertObject(Object sourceObject, Object sink)
			throws MappingEngineException
	{
		// Both connectors come from the mapping engine and must be WITSMLConnector instances, or
		// the cast throws ClassCastException.
		WITSMLConnector source = (WITSMLConnector) getMappingEngine()
				.getSourceRepositoryConnector();

		WITSMLConnector destination = (WITSMLConnector) getMappingEngine()
				.getSinkRepositoryConnector();

		WITSMLContext destinationContextVersion = null, sourceContextVersion = null;
		WITSMLConnectionData tometadata = null;
		Collection result = new Vector();

		// A Destination sink supplies its own repository's connection data. Otherwise the sink
		// connector's data is used. In both cases the source context comes from the source
		// connector.
		if (sink instanceof Destination)
		{
			Destination dest = (Destination) sink;
			tometadata = (WITSMLConnectionData) dest.getDestinationRepository();
			sourceContextVersion = source.getContext();
			destinationContextVersion = tometadata.getVersionContext();
		}
		else
		{
			tometadata = (WITSMLConnectionData) destination.getConnectionData();
			sourceContextVersion = source.getContext();
			destinationContextVersion = tometadata.getVersionContext();
		}

		// Contexts are compared by identity. Different ones take the print, map and reparse path,
		// and equal ones skip version conversion.
		if (sourceContextVersion != destinationContextVersion)
		{
			try
			{
				Collection sourceCollection = null;

				// A single part leaves sourceCollection null, so the unwrap check below is
				// skipped.
				if (sourceObject instanceof Collection)
				{
					sourceCollection = (Collection) sourceObject;
				}

				// An outer collection that wraps a nested one is replaced by its first element. An
				// empty collection throws here, and the catch below turns that into a
				// MappingEngineException.
				if (sourceCollection != null && sourceCollection.iterator().next() instanceof Collection)
					sourceObject = sourceCollection.iterator().next();

				// A collection, such as the flat one ProcessTogether passes, has every part
				// converted. Otherwise the one part is converted.
				if (sourceObject instanceof Collection)
				{
					Iterator it = ((Collection) sourceObject).iterator();
					String partname = null;
					while (it.hasNext())
					{
						WITSMLDocumentPart part = (WITSMLDocumentPart) it.next();

						// The version change happens in text: the part is printed in the source
						// context, converted as a string, then parsed back into a new tree.
						String witsmlString = WITSMLDocumentPart
								.print(part, sourceContextVersion, true, true, true);
						witsmlString = WitsmlVersionMapper.convert(witsmlString);

						StringReader r = new StringReader(witsmlString);
						InputSource i = new InputSource(r);
						part = new DynamicWitsmlParser().parse(i);

						// The child name is taken from the first reparsed root by dropping its
						// last character, so a root named "logs" gives "log". Later parts reuse
						// that name.
						if (partname == null)
							partname = part.getName().substring(0,
									part.getName().length() - 1);
						WITSMLDocumentPart newpart = part.getPart(partname);

						// The result holds a clone of the child rather than the node inside the
						// parsed tree.
						newpart = (WITSMLDocumentPart) newpart.clone();

						// File destinations are not contextualised, so no store query is made for
						// them.
						if (!tometadata.isFile())
							contextualise(newpart, destination, tometadata);

						result.add(newpart);
					}
				}
				else
				{
					WITSMLDocumentPart part = (WITSMLDocumentPart) sourceObject;

					String witsmlString = WITSMLDocumentPart
							.print(part, sourceContextVersion, true, true, true);
					witsmlString = WitsmlVersionMapper.convert(witsmlString);

					StringReader r = new StringReader(witsmlString);
					InputSource i = new InputSource(r);
					part = new DynamicWitsmlParser().parse(i);
					WITSMLDocumentPart newpart = part.getPart(part.getName()
							.substring(0, part.getName().length() - 1));

					newpart = (WITSMLDocumentPart) newpart.clone();

					if (!tometadata.isFile())
						contextualise(newpart, destination, tometadata);

					result.add(newpart);
				}
			}
			catch (Exception e)
			{
				// Any failure in the conversion path, including a bad cast or an empty collection,
				// is reported with both version names.
				throw new MappingEngineException("Failed to convert from "
						+ sourceContextVersion.toString() + " to "
						+ destinationContextVersion.toString(), e);
			}
		}

		else
		{
			// Same version and a store destination: the single part is cloned so contextualise
			// edits the copy.
			if (!tometadata.isFile())
			{
				WITSMLDocumentPart part = null;
				try
				{
					part = (WITSMLDocumentPart) ((WITSMLDocumentPart) sourceObject)
							.clone();
				}
				catch (CloneNotSupportedException e)
				{
					throw new MappingEngineException("Failed to convert from "
							+ sourceContextVersion.toString() + " to "
							+ destinationContextVersion.toString(), e);
				}

				contextualise(part, destination, tometadata);
				result.add(part);
			}
			else
			{
				// Same version and a file destination: objects are returned as given, and a
				// collection is added element by element.
				if (sourceObject instanceof Collection)
					result.addAll((Collection) sourceObject);
				else
					result.add((WITSMLDocumentPart) sourceObject);
			}
		}
		return result;
	}

	/**
	 * contextualise witsml object.
	 * 
	 * @param part WITSMLDocumentPart to contextualise
	 * @param destination WITSMLConnector to contextualise against.
	 *  @throws MappingEngineException
	 */
	private void contextualise(WITSMLDocumentPart part,
			WITSMLConnector destination, WITSMLConnectionData tometadata) throws MappingEngineException
	{
		// Stays null unless a wellbore or well id is present, which triggers the exception below.
		WITSMLDocumentPart context = null;

		try
		{
			// A wellbore id takes precedence over a well id. The well id is read alongside it to
			// fill uidWell.
			if (tometadata.getID().containsKey("wellbore"))
			{
				Properties props = new Properties();

				// Version 1.2.0 keys the queried object's own id as uidWellbore or uidWell. Other
				// versions use uid.
				if (tometadata.getVersionContext() == WITSMLContext.VERSION_1_2_0)
				{
					props.put("uidWellbore", tometadata.getID().get("wellbore"));
					props.put("uidWell", tometadata.getID().get("well"));
				}
				else
				{
					props.put("uid", tometadata.getID().get("wellbore"));
					props.put("uidWell", tometadata.getID().get("well"));
				}

				String template = WellboreTemplates.wellboreTemplate(part,
						tometadata.getVersionContext(), props, false);

				// The template built from the part and ids is sent as a query to the destination
				// store, and the response is parsed as the context.
				InputSource in = destination.getSoapConnector().getFromStore("wellbore",
						template, false);

				context = new DynamicWitsmlParser().parse(in);
			}
			else if (tometadata.getID().containsKey("well"))
			{
				if (tometadata.getID().containsKey("well"))
				{
					Properties props = new Properties();

					if (tometadata.getVersionContext() == WITSMLContext.VERSION_1_2_0)
						props.put("uidWell", tometadata.getID().get("well"));
					else
						props.put("uid", tometadata.getID().get("well"));

					String template = WellTemplates.wellTemplate(part, tometadata
							.getVersionContext(), props, false);

					InputSource in = destination.getSoapConnector().getFromStore(
							"well", template, false);

					context = new DynamicWitsmlParser().parse(in);
				}
			}

			// This message is wrapped again by the catch below as "Failed to Contextualise
			// Object!".
			if (context == null)
				throw new MappingEngineException(
						"Incorrect Context object specified!");

			// Only the first well or wellbore in the response is used. The part must already have
			// a nameWell child (and nameWellbore for wellbores) to receive the names.
			if (context.getName().equals("wells"))
			{
				context = context.getParts("well")
						.iterator().next();

				if (tometadata.getVersionContext() == WITSMLContext.VERSION_1_2_0)
				{
					String uidWell = context.getAttribute("uidWell");
					String nameWell = context.getPart("nameWell").getTextdata();

					part.setAttribute("uidWell", uidWell);
					part.getPart("nameWell").setTextdata(nameWell);
				}
				else
				{
					String uidWell = context.getAttribute("uid");
					String nameWell = context.getPart("nameWell").getTextdata();

					part.setAttribute("uidWell", uidWell);
					part.getPart("nameWell").setTextdata(nameWell);
				}
			}
			else if (context.getName().equals("wellbores"))
			{
				// For versions other than 1.2.0, the wellbore's uid attribute becomes the part's
				// uid. If the root is neither "wells" nor "wellbores", the part is left unchanged.
				context = context.getParts("wellbore")
						.iterator().next();

				if (tometadata.getVersionContext() == WITSMLContext.VERSION_1_2_0)
				{
					String uidWell = context.getAttribute("uidWell");
					String uidWellbore = context.getAttribute("uidWellbore");
					String nameWell = context.getPart("nameWell").getTextdata();
					String nameWellbore = context.getPart("nameWellbore")
							.getTextdata();

					part.setAttribute("uidWell", uidWell);
					part.setAttribute("uidWellbore", uidWellbore);
					part.getPart("nameWell").setTextdata(nameWell);
					part.getPart("nameWellbore").setTextdata(nameWellbore);
				}
				else
				{
					String uidWell = context.getAttribute("uidWell");
					String uidWellbore = context.getAttribute("uid");
					String nameWell = context.getPart("nameWell").getTextdata();
					String nameWellbore = context.getPart("nameWellbore")
							.getTextdata();

					part.setAttribute("uidWell", uidWell);
					part.setAttribute("uid", uidWellbore);
					part.getPart("nameWell").setTextdata(nameWell);
					part.getPart("nameWellbore").setTextdata(nameWellbore);
				}
			}
		}
		catch (Exception e)
		{
			throw new MappingEngineException("Failed to Contextualise Object!", e);
		}
	}
}
