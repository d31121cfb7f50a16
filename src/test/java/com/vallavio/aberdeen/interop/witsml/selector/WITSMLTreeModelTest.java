/*
 * Writes trajectory documents of WITSML 1.3.1 and 1.2.0 to temporary files, opens each with a
 * WITSMLConnector and browses it through WITSMLTreeModel. connect writes the file and checks that
 * its URL is recognised as a WITSML repository. browse checks the detected version and that the
 * document node's children are a single "Trajectories" group. It also checks that this group's
 * child is the trajectory named "Survey" and that the trajectory node holds the parsed document
 * part.
 */
package com.vallavio.aberdeen.interop.witsml.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.vallavio.aberdeen.interop.InteropTreeNode;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads WITSML files through WITSMLConnector and browses them with WITSMLTreeModel.
 */
public class WITSMLTreeModelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * 1.3.1 form: a default namespace, a version attribute, and uid and name.
	 */
	static final String TRAJ_131 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<trajectorys xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\">"
			+ "<trajectory uidWell=\"W1\" uidWellbore=\"B1\" uid=\"T1\"><nameWell>Well 1</nameWell><nameWellbore>Bore 1</nameWellbore><name>Survey</name>"
			+ "<trajectoryStation uid=\"S1\"><md uom=\"m\">100</md><incl uom=\"dega\">1.5</incl><azi uom=\"dega\">45</azi></trajectoryStation>"
			+ "</trajectory></trajectorys>";

	/**
	 * 1.2.0 form: no default namespace and no version attribute, only an xsi:schemaLocation naming
	 * the 120 schema; it uses uidTraj and nameTraj instead of uid and name, and deg for station
	 * units.
	 */
	static final String TRAJ_120 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<trajectorys xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.witsml.org/schemas/120 http://www.witsml.org/schemas/120/obj_trajectory.xsd\">"
			+ "<trajectory uidWell=\"W1\" uidWellbore=\"B1\" uidTraj=\"T1\"><nameWell>Well 1</nameWell><nameWellbore>Bore 1</nameWellbore><nameTraj>Survey</nameTraj>"
			+ "<trajectoryStation><md uom=\"m\">100</md><incl uom=\"deg\">1.5</incl><azi uom=\"deg\">45</azi></trajectoryStation>"
			+ "</trajectory></trajectorys>";

	private WITSMLConnector connect(String xml) throws Exception {
		File file = folder.newFile();
		FileWriter out = new FileWriter(file);
		out.write(xml);
		out.close();
		String url = file.toURI().toString().replace("file:/", "file:///");
		// The URL must resolve to the WITSML repository type before a connector is made on it.
		assertEquals(RepositoryType.WITSML, RepositoryType.fromURL(url));
		WITSMLConnector connector = new WITSMLConnector(new WITSMLConnectionData(new java.net.URI(url)));
		// Unlike the mapping tests, no source or sink role is set before connecting.
		connector.establishConnection();
		return connector;
	}

	/**
	 * Joins the string form of each node, each followed by ";", so a single node named
	 * Trajectories reads "Trajectories;".
	 */
	private String names(Collection nodes) {
		StringBuilder s = new StringBuilder();
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			s.append(i.next()).append(';');
		}
		return s.toString();
	}

	private void browse(String xml, WITSMLContext version) throws Exception {
		WITSMLConnector connector = connect(xml);
		assertEquals(version, connector.getContext());
		WITSMLTreeModel model = new WITSMLTreeModel(connector, null);
		// A root node carrying the whole file part stands for the document, and getChildrenOfNode
		// starts from it.
		InteropTreeNode document = new InteropTreeNode();
		document.setUserObject(connector.getWitsmlFilePart());
		Collection nodes = model.getChildrenOfNode(document);
		assertNotNull(nodes);
		assertEquals("Trajectories;", names(nodes));
		InteropTreeNode first = (InteropTreeNode) nodes.iterator().next();
		Collection trajectories = model.getChildrenOfNode(first);
		// Trajectory nodes are labelled by name, which is name in 1.3.1 and nameTraj in 1.2.0.
		assertEquals("Survey;", names(trajectories));
		WITSMLDocumentPart trajectory = (WITSMLDocumentPart) ((InteropTreeNode) trajectories.iterator().next()).getUserObject();
		// The only station's md is 100 in both documents.
		assertEquals("100", trajectory.getPart("trajectoryStation").getPart("md").getTextdata());
	}

	@Test
	public void browse131() throws Exception {
		browse(TRAJ_131, WITSMLContext.VERSION_1_3_1);
	}

	@Test
	public void browse120() throws Exception {
		browse(TRAJ_120, WITSMLContext.VERSION_1_2_0);
	}
}
