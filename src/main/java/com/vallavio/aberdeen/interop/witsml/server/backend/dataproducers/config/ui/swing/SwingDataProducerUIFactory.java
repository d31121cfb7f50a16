/*
 * Swing factory whose lookup tables are built once, in the constructor, from a properties resource
 * named after this class and stored beside it. Properties with the prefix "ui." map a
 * configuration class to a UI class. Properties with "dp." map a producer class to a configuration
 * class, and properties with "nm." map a producer class to a display name. getConifgurationUI
 * resolves a configuration class through the "ui." table, checks that the target implements
 * SwingDataProducerUI, and instantiates it reflectively. The query methods hand back the internal
 * maps directly.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.swing;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUI;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIFactory;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIFactoryException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class SwingDataProducerUIFactory extends DataProducerUIFactory {

    public SwingDataProducerUIFactory() throws DataProducerUIFactoryException {
        try {
            Properties properties = new Properties();
            Class<SwingDataProducerUIFactory> clz = SwingDataProducerUIFactory.class;
            String fileName = clz.getSimpleName()+".properties";
            // If the resource is absent, getResourceAsStream returns null and load throws. The
            // exception is caught below and rethrown as a factory exception.
            properties.load(clz.getResourceAsStream(fileName));
            Map<String, String> configToUI = new HashMap<String, String>();
            Map<String, String> producerToConfig = new HashMap<String, String>();
            Map<String, String> producerToName = new HashMap<String, String>();
            // Each key is cut after its three-character prefix, so "ui.a.B=c.D" stores "a.B"
            // mapped to "c.D". Keys without a known prefix are ignored.
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String key = (String)entry.getKey();
                String val = (String)entry.getValue();
                if (key.startsWith("ui.")) {
                    configToUI.put(key.substring(3), val);
                } else if (key.startsWith("dp.")) {
                    producerToConfig.put(key.substring(3), val);
                } else if (key.startsWith("nm.")) {
                    key = key.substring(3);
                    // One leading and one trailing double quote are stripped independently, so
                    // "LAS File" in quotes becomes LAS File, and a value with only a leading quote
                    // loses just that quote. An empty value makes charAt(0) throw, which fails the
                    // whole constructor.
                    if (val.charAt(0) == '"') {
                        val = val.substring(1);
                    }
                    int len = val.length();
                    if (val.charAt(len-1) == '"') {
                        val = val.substring(0,len-1);
                    }
                    producerToName.put(key, val);
                }
            }
            // The fields are assigned only after every entry has parsed, so they are never left
            // half-filled.
            this.configToUIClass = configToUI;
            this.producerToConfigClass = producerToConfig;
            this.producerToName = producerToName;

        } catch (Exception ex) {
            throw new DataProducerUIFactoryException("Failed to load ui configuration file", ex);
        }
    }

    @Override
    public DataProducerUI getConfigurationUI(DataProducerConfig config) 
    throws DataProducerUIFactoryException {
        // The lookup uses the runtime class of the instance, so a subclass of a configuration
        // needs its own "ui." entry. A null config throws NullPointerException from getClass,
        // which is not wrapped.
        return getConifgurationUI((Class<DataProducerConfig>)config.getClass());
    }

    @Override
    public DataProducerUI getConifgurationUI(Class<DataProducerConfig> clazz) 
    throws DataProducerUIFactoryException {
        if (clazz == null) {
            throw new NullPointerException("No DataProducerConfig class given");
        }

        String className = clazz.getName();
        DataProducerUI ui = null;
        try {
            // A configuration class with no "ui." entry yields null here, Class.forName fails, and
            // the failure is wrapped with the class name.
            Class<?> uiClass = Class.forName(configToUIClass.get(className));
            // The check happens before instantiation, so a mapped class of the wrong type is never
            // constructed.
            if (!SwingDataProducerUI.class.isAssignableFrom(uiClass)) {
                throw new ClassCastException(uiClass + " is not a " + SwingDataProducerUI.class);
            }
            ui = (DataProducerUI) uiClass.newInstance();
        } catch (Exception ex) {
            throw new DataProducerUIFactoryException("Failed to load ui component for: "+className, ex);
        }

        return ui;
    }

    @Override
    public Set<String> getSupportedConfigurationClassNames() throws DataProducerUIFactoryException {
        // The returned view and maps are the live internal ones, so changes made through them
        // alter this factory's tables.
        return this.configToUIClass.keySet();
    }

    @Override
    public Map<String, String> getSupportedDataProducerClassNames()
            throws DataProducerUIFactoryException {
        return this.producerToConfigClass;
    }

    @Override
    public Map<String, String> getSupportedDataProducerDescriptionNames()
            throws DataProducerUIFactoryException {
        return this.producerToName;
    }

    private Map<String, String> configToUIClass = null;
    private Map<String, String> producerToConfigClass = null;
    private Map<String, String> producerToName = null;

}
