/*
 * Abstract source of configuration UIs for data producers. getFactory instantiates a concrete
 * subclass named by a system property, caches it in a static field and returns that same object
 * until the process ends. A subclass reports which configuration classes, producer classes and
 * producer descriptions it supports. It builds a UI either from a configuration instance or from a
 * configuration class.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;

import java.util.Map;
import java.util.Set;

public abstract class DataProducerUIFactory {

    public static DataProducerUIFactory getFactory() throws DataProducerUIFactoryException {
        // The property is read and the class loaded only while no factory is cached, so a failed
        // attempt is retried on the next call.
        if (factory == null) {
            // For example the property key is
            // "com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIFactory.FactoryClass".
            String propKey = DataProducerUIFactory.class.getName() + '.' + "FactoryClass";
            String factoryName = System.getProperty(propKey);
            try {
                // An unset property leaves factoryName null and makes Class.forName fail. That
                // failure, like an unknown class, a class that is not a DataProducerUIFactory, or
                // a failing no-argument constructor, is caught and rethrown as
                // DataProducerUIFactoryException.
                factory = (DataProducerUIFactory) Class.forName(factoryName).newInstance();
            } catch (Exception ex) {
                throw new DataProducerUIFactoryException("Failed to load factory class", ex);
            }
        }

        return factory;
    }

    public abstract Set<String> getSupportedConfigurationClassNames() 
    throws DataProducerUIFactoryException;

    public abstract Map<String, String> getSupportedDataProducerClassNames()
    throws DataProducerUIFactoryException;

    public abstract Map<String, String> getSupportedDataProducerDescriptionNames()
    throws DataProducerUIFactoryException;

    public abstract DataProducerUI getConfigurationUI(DataProducerConfig config) 
    throws DataProducerUIFactoryException;

    public abstract DataProducerUI getConifgurationUI(Class<DataProducerConfig> clazz) 
    throws DataProducerUIFactoryException;

    private static DataProducerUIFactory factory=null;
}
