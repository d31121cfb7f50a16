package com.vallavio.aberdeen.interop.witsml.mappings.witsml;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;

/**
 * Witsml to Witsml engine implementation.
 */
public class WitsmlToWitsmlEngine extends ObjectMappingEngine
{
	/**
	 * Default Constructor <code>WitsmlToWitsmlEngine</code> A handler to map
	 * between different versions of witsml.
	 */
	public WitsmlToWitsmlEngine()
	{
	}

	/**
	 * Constructor with a finalised source and sink. <code>WitsmlToWitsmlEngine</code>
	 * @param source source of which data object list is originated.
	 * @param sink Sink to which the object is persisted.
	 *  @throws MappingEngineException
	 */
	public WitsmlToWitsmlEngine(RepositoryConnector source,
			RepositoryConnector sink) throws MappingEngineException
	{
		super(source, sink);
	}

	/**
	 * Every object gets a new WitsmlObjectConverter, and that converter accepts any source and
	 * sink pair.
	 */
	@Override
	protected ObjectConverter determineConverterForObject(Object src, Object sink)
	{
		return new WitsmlObjectConverter();
	}

	@Override
	protected void setupConversionHelpers()
	{
		// No helpers are needed for this converter type. (So the function body is empty)

	}

	/**
	 * Any sink is accepted. Compatibility is only discovered during conversion.
	 */
	@Override
	public boolean isValidDataSink(DataSink sink)
	{
		return true;
	}

	@Override
	public boolean isValidDataSource(DataSource source)
	{
		return true;
	}

	/**
	 * Check if the source objects are to be contextualised as a whole entity.
	 * 
	 * Default is to not contextualise the whole object(independent) as one entirety i.e 
	 * objects are atomically contextualised
	 */
	@Override
	public void invokeEngine(Collection sourceObjects, Object sinkObjectReference)
			throws MappingEngineException
	{
		// A missing option makes the cast yield null, and parseBoolean(null) is false, so the
		// default is per-object conversion.
		boolean processTogether = Boolean.parseBoolean((String) getOption("ProcessTogether"));

		if (processTogether)
		{
			// Only the first element is checked for convertibility. An empty collection throws
			// NoSuchElementException here.
			WITSMLDocumentPart sample = (WITSMLDocumentPart) sourceObjects.iterator().next();

			ObjectConverter convertor = determineConverterForObject(sample,
					sinkObjectReference);

			if (convertor == null
					|| !convertor.canConvertObject(sample, sinkObjectReference))
				throw new MappingEngineException(
						"Unsupported object contained within passed in collection: "
								+ sample);

			convertor.reset(this);

			// The whole collection goes to the converter as a single source object.
			Collection translatedObjects = convertor.convertObject(sourceObjects,
					sinkObjectReference);

			/* added converted objects to cache */
			addObjectsToTranslatedCache(translatedObjects);

			getWarnings().addAll(convertor.getWarnings());
		}
		else
			super.invokeEngine(sourceObjects, sinkObjectReference);
	}
}
