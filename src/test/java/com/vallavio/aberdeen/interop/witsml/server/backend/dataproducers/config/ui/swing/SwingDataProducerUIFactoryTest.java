/*
 * Checks that the factory named in the manager's properties resource is the Swing one, and which
 * producers, names and configurations it offers. It then checks that asking for the editor of a
 * configuration with no editor throws. The first test sets a JVM-wide system property, which
 * getFactory reads.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.swing;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.UserDefinedLogConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIFactory;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIFactoryException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers.LASFileLogProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers.UserDefinedTrajectoryProducer;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;

import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The data producer types that Edit Data Store offers (SelectDataProducerType) and the editor each
 * configuration gets, through the factory that the manager's properties name.
 */
public class SwingDataProducerUIFactoryTest {

	@Test
	public void managerPropertiesNameTheSwingFactory() throws Exception {
		Properties props = new Properties();
		// The resource is read from the classpath next to WitsmlServerManager.
		props.load(WitsmlServerManager.class.getResourceAsStream("WitsmlServerManager.properties"));
		// getFactory takes the factory class from the system property with this key, so the
		// resource's value is copied into that property.
		String key = DataProducerUIFactory.class.getName() + ".FactoryClass";
		System.setProperty(key, props.getProperty(key));
		DataProducerUIFactory factory = DataProducerUIFactory.getFactory();
		assertTrue(factory instanceof SwingDataProducerUIFactory);

		// The keys are producer class names and the values are the names shown to the user.
		Map<String, String> names = factory.getSupportedDataProducerDescriptionNames();
		assertEquals("LAS File Log", names.get(LASFileLogProducer.class.getName()));
		assertEquals("User Defined Trajectory", names.get(UserDefinedTrajectoryProducer.class.getName()));
		// There are four producer classes in all, including the two above.
		assertEquals(4, factory.getSupportedDataProducerClassNames().size());
		assertTrue(factory.getSupportedConfigurationClassNames().contains(UserDefinedLogConfig.class.getName()));
	}

	@Test
	public void unmappedConfigClassIsReported() throws Exception {
		try {
			// No editor is mapped for UserDefinedRealtimeConfig, which is the case under test.
			new SwingDataProducerUIFactory().getConfigurationUI(new com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.UserDefinedRealtimeConfig());
			fail("a configuration without an editor");
		} catch (DataProducerUIFactoryException expected) {
			assertTrue(expected.getMessage().startsWith("Failed to load ui component for: "));
		}
	}
}
