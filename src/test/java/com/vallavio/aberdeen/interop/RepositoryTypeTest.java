/*
 * Checks the repository registry loaded from RepositoryType.properties and the mapping chains
 * RepositoryType builds between repository types. Every class the registry names must exist as a
 * source file, and every type but UNKNOWN must resolve a connector class and a tree model class.
 */
package com.vallavio.aberdeen.interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

/**
 * The repository registry (RepositoryType.properties) and the mapping chains built from it.
 */
public class RepositoryTypeTest {

	@Test
	public void everyNamedClassIsInTheTree() throws Exception {
		Properties props = new Properties();
		props.load(RepositoryType.class.getResourceAsStream("RepositoryType.properties"));
		for (String key : props.stringPropertyNames()) {
			// Class names become paths relative to the working directory, so the test must run
			// from the project root.
			String source = "src/main/java/" + props.getProperty(key).replace('.', '/') + ".java";
			assertTrue(key + " -> " + source, new File(source).isFile());
		}
		for (RepositoryType type : RepositoryType.refs) {
			if (type != RepositoryType.UNKNOWN) {
				assertTrue(type.getName(), type.getRepositoryConnectorClass() != null && type.getInteropTreeModelClass() != null);
			}
		}
	}

	@Test
	public void mappingChains() {
		assertEquals("[DEX, WITSML]", RepositoryType.DEX.getRepositoryMappingChain(RepositoryType.WITSML, null, null).toString());
		assertEquals("[DEX, WITSML, IDEAS, Compass]", RepositoryType.DEX.getRepositoryMappingChain(RepositoryType.COMPASS, null, null).toString());
		// A third argument makes the chain pass through that type, here WITSML between IDEAS and
		// DEX.
		assertEquals("[IDEAS, WITSML, DEX]", RepositoryType.IDEAS.getRepositoryMappingChain(RepositoryType.DEX, null, RepositoryType.WITSML).toString());
		// nothing leads from IDEAS to Compass through WITSML
		assertNull(RepositoryType.IDEAS.getRepositoryMappingChain(RepositoryType.COMPASS, null, RepositoryType.WITSML));
		// Chains are one-way: DEX reaches COMPASS, yet COMPASS reaches no WITSML and gets null.
		assertNull(RepositoryType.COMPASS.getRepositoryMappingChain(RepositoryType.WITSML, null, null));
	}
}
