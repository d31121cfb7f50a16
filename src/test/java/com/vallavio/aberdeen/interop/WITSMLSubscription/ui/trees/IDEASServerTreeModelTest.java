/*
 * Round-trips IDEASServerTreeModel's server list through writeState, XMLEncoder, XMLDecoder and
 * readState into a fresh model, then checks how server nodes map to and from store URIs. The
 * servers live as children of the model's root. The state map is the only thing carried from the
 * first model to the second.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasRootNode;
import com.vallavio.aberdeen.interop.model.InteropCompositeTreeModel;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.HashMap;

import javax.swing.tree.TreeNode;

import org.junit.Test;

/**
 * The IDEAS servers of Edit Data Store (ConfigureVirtualServerIDEAS): kept between runs as an
 * XMLEncoder state, and each server node giving the store URL of the virtual server.
 */
public class IDEASServerTreeModelTest {

	@Test
	public void serversSurviveSavingAndGiveTheStoreUrl() throws Exception {
		IDEASServerTreeModel model = new IDEASServerTreeModel("IDEAS", new InteropCompositeTreeModel());
		IdeasConnectionData icd = new IdeasConnectionData(new URI("ideas://admin:pw@localhost:4000/"));
		icd.setConnectionName("Local IDEAS");
		model.addServer(icd);

		// The map goes through real XML encoding, so writeState must store only values XMLEncoder
		// can write and XMLDecoder can read back.
		HashMap<String, Object> state = new HashMap<String, Object>();
		model.writeState(state);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(bytes);
		encoder.writeObject(state);
		encoder.close();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> read = (HashMap<String, Object>) new XMLDecoder(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		IDEASServerTreeModel restored = new IDEASServerTreeModel("IDEAS", new InteropCompositeTreeModel());
		restored.readState(read);
		TreeNode root = (TreeNode) restored.getRoot();
		assertEquals(1, root.getChildCount());
		IdeasRootNode node = (IdeasRootNode) root.getChildAt(0);
		assertEquals("Local IDEAS", node.toString());
		// The URI keeps the user information and gains group and transport query values, although
		// neither was set on the connection data.
		assertEquals("ideas://admin:pw@localhost:4000/?group=World&transport=tcp", restored.getURIFromObject(node));
		// Lookup ignores user information and query: the bare host and port find the very same
		// node instance.
		assertSame(node, restored.getObjectFromURI("ideas://localhost:4000/"));

		restored.removeServer(node);
		assertEquals(0, root.getChildCount());
	}

	@Test
	public void onlyServerNodesHaveAUrl() throws Exception {
		IDEASServerTreeModel model = new IDEASServerTreeModel("IDEAS", new InteropCompositeTreeModel());
		try {
			// Both directions throw, rather than return null, for an object or URI that is not a
			// server.
			model.getURIFromObject(model.getRoot());
			fail("the root is no server");
		} catch (Exception expected) {
		}
		try {
			model.getObjectFromURI("ideas://elsewhere:1/");
			fail("no such server");
		} catch (Exception expected) {
		}
	}
}
