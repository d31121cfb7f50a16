/*
 * Checks the lookups of VirtualServerUIFactory: listing its helpers, mapping a helper class name
 * to its virtual server class, and choosing a helper for a server instance. It also checks the
 * messages given for an unknown helper name and for a null server.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.witsml.server.backend.DataProducerVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.IdeasVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.WdsVirtualServer;

import org.junit.Test;

/**
 * The virtual server types the manager offers (Add Virtual Server) and the helper it picks for a
 * virtual server (its icon, menu and Edit Data Store dialog), from VirtualServerUIFactory.properties.
 */
public class VirtualServerUIFactoryTest {

	@Test
	public void helpersMapToTheirVirtualServers() throws Exception {
		// Built with a null argument, which these lookups accept.
		VirtualServerUIFactory factory = new VirtualServerUIFactory(null);
		VirtualServerUIHelper[] helpers = factory.listVSUIHelpers();
		assertEquals(3, helpers.length);
		assertEquals(IdeasVirtualServer.class.getName(), factory.getVSClassnameFromHelper(IdeasVSUIHelper.class.getName()));
		assertEquals(WdsVirtualServer.class.getName(), factory.getVSClassnameFromHelper(WdsVSUIHelper.class.getName()));
		// A new server instance of the data producer type is enough to pick its helper.
		VirtualServer vs = new DataProducerVirtualServer();
		assertTrue(factory.getUIHelperClass(vs) instanceof DataProducerVSUIHelper);
	}

	@Test
	public void unknownHelperAndMissingServerAreRefused() throws Exception {
		VirtualServerUIFactory factory = new VirtualServerUIFactory(null);
		try {
			// String is a class name that no helper entry has.
			factory.getVSClassnameFromHelper(String.class.getName());
			fail("a class that is no helper has no virtual server");
		} catch (Exception expected) {
			assertEquals("No Virtual Server classname found", expected.getMessage());
		}
		try {
			factory.getUIHelperClass(null);
			fail("no helper without a virtual server");
		} catch (Exception expected) {
			assertEquals("A Virtual Server is required to obtain a UI helper class", expected.getMessage());
		}
	}
}
