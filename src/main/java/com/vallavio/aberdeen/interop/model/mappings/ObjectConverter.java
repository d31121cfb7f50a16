package com.vallavio.aberdeen.interop.model.mappings;

import com.vallavio.aberdeen.interop.MappingEngineException;

import java.util.Collection;
import java.util.Vector;

/**
 * Base for converters chosen by ObjectMappingEngine. The defaults convert nothing (returning null)
 * and accept every object, so subclasses override both.
 */
public abstract class ObjectConverter
{
    protected ObjectMappingEngine engine = null;

    /**
     * reset only swaps the engine; it does not clear this list.
     */
    protected Vector warnings = new Vector();

    public Collection convertObject(Object unitSystem,Object anObject) throws MappingEngineException
    {
        return(null);
    }

    public boolean canConvertObject(Object unitSystem,Object anObject)
    {
        return(true);
    }

    /**
     * Resets the converter to handle another collection
     *
     * @param engine The mappingEngine to use
     */
    public void reset(ObjectMappingEngine engine)
    {
        this.engine = engine;
    }

    /**
     * Retrieves the current mappingEngine
     *
     * @return Returns the mappingEngine.
     */
    public ObjectMappingEngine getMappingEngine() {
        return(engine);
    }

    /**
     * Sets the mappingEngine to the given ObjectMappingEngine
     *
     * @param engine The mappingEngine to set.
     */
    public void setMappingEngine(ObjectMappingEngine engine)
    {
        this.engine = engine;
    }

    /**
     * Gets the warnings
     *
     * @return Returns the warnings.
     */
    public Vector getWarnings() {
        return(warnings);
    }

    /**
     * Sets the warnings to the target vector
     *
     * @param warnings The warnings to set.
     */
    public void setWarnings(Vector warnings) {
        this.warnings = warnings;
    }
}
