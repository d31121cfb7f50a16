/*
 * Picks converters that turn objects from a version-2 source repository into DEX sink objects, and
 * lets those converters clear existing sink data. One static table, shared by every engine
 * instance, maps a source object's type string to its converter. setupConversionHelpers fills that
 * table and determineConverterForObject reads it, so lookups rely on the table having been set up
 * first. Converters call removeAllInstances before writing, so each conversion starts from an
 * empty description tree.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.ideas;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

// ******************************************************************************
// Mapping engine from ideas objects to DEX objects
// ******************************************************************************

public class IdeasToDEXEngine extends ObjectMappingEngine
{
    // ------------------------------------------------------------------------------
    // Static initializers / helpers
    // ------------------------------------------------------------------------------

    private static HashMap conversionHelpers = null;

    // ------------------------------------------------------------------------------
    // Initializers / finalizers
    // ------------------------------------------------------------------------------

    public IdeasToDEXEngine(RepositoryConnector source, RepositoryConnector sink)
        throws MappingEngineException
    {
        super(source, sink);
    }

    // ------------------------------------------------------------------------------
    // Methods (Overriden)
    // ------------------------------------------------------------------------------

    protected ObjectConverter determineConverterForObject(Object src, Object snk)
    {
        // Only ideas BaseObject sources are mapped, keyed by their type string. Any other source,
        // or a type with no entry, yields null, and the sink argument plays no part.
        if ((src != null) && (src instanceof BaseObject))
        {
            return (ObjectConverter) conversionHelpers.get(((BaseObject) src).getType());
        }
        return null;
    }

    protected void setupConversionHelpers()
    {
        // The table is built only on the first call; later calls from any engine instance reuse
        // the same converter objects.
        if (conversionHelpers == null)
        {
            conversionHelpers = new HashMap();

            // Sources of type "wellbore" go to a WellboreConverter; it is the only type
            // registered.
            conversionHelpers.put("wellbore", new WellboreConverter());
        }
    }

    // ------------------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------------------

    protected void removeAllInstances(ObjectDescription desc)
    {
        if (desc.getInstanceCount() > 0)
        {
            // Instances are first copied into a separate list so that the removals below do not
            // change the sequence being iterated.
            Vector children = new Vector();
            for (Iterator iter = desc.getInstanceIterator(); iter.hasNext();)
                children.add(iter.next());

            for (Iterator iter = children.iterator(); iter.hasNext();)
                desc.removeInstance((ObjectInstance) iter.next());
        }
        // Child descriptions are cleared recursively whether or not this level had instances, so
        // the whole tree under desc ends up empty.
        for (Iterator iter = desc.getChildIterator(); iter.hasNext();)
            this.removeAllInstances((ObjectDescription) iter.next());
    }

	public boolean isValidDataSource(DataSource source)
	{
        RepositoryVersion version = source.getDataStoreVersion();
		// Only sources reporting major version 2 are accepted, and a missing version is rejected.
		// Every sink is accepted.
		if ((version != null) && (version.getMajor() == 2))
			return true;
		else
			return false;
	}

	public boolean isValidDataSink(DataSink destination)
	{
		return true;
	}
}
