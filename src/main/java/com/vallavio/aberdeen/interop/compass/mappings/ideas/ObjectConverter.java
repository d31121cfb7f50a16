package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.compass.CompassRepository;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;

import java.util.Collection;

/**
 * Base class for converters of IDEAS objects to Compass format.
 */
public abstract class ObjectConverter {
    protected CompassRepository repository = null;
    protected IdeasToCompassEngine engine = null;

    /**
     * Convert the specified object to Compass format.  The default implementation of this function is
     * intended to be used as a common start point for all subclasses.
     *
     * @param eng the engine running the conversion
     * @param repos the compass repository to dump data into
     * @param src the BaseObject instance that should be dumped
     * @param target the Compass object the converted data belongs to
     * @return null
     */
    public Collection convertObject(IdeasToCompassEngine eng, CompassRepository repos, Object src, Object target)
            throws MappingEngineException {
        // Kept so that subclasses can reach the repository and engine after calling this.
        this.repository = repos;
        this.engine = eng;

        BaseObject ideasObject = (BaseObject) src;

        try {
            // Loads the object's data before subclasses read its attributes. A load failure
            // reports the object type.
            ideasObject.open(false);

            // Always null, so callers build the real result themselves.
            return null;
        }
        catch (Exception e) {
            throw new MappingEngineException("Failed to load " + ideasObject.getType(), e);
        }
    }

    /**
     * Asks this converter for a list of children to be converted from the input object
     * @param source    the source object to convert children for
     * @return the children to convert, or null if there are none
     * @throws MappingEngineException if the children cannot be determined
     */
    public Collection getChildrenToConvert(Object source)
        throws MappingEngineException
    {
        return null;
    }

    /**
     * Does this converter support conversion of this object?
     * @param source    the source object that should be converted
     * @return true if this object can be converted (or if it doesn't matter) or false if it cannot be.
     */
    public boolean canConvertObject(CompassRepository repository, Object source) {
        return true;
    }

    /**
     * Reset the converter state
     */
    public void reset() {
        // Drops the references so that a reused converter holds no repository or engine between
        // runs.
        this.repository = null;
        this.engine = null;
    }

    public abstract Object getConvertedObject();
}
