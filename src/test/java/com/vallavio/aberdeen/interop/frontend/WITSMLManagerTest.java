/*
 * Checks that WITSMLManager parses a WITSML string and passes its objects to the connector it was
 * built with. The objects arrive in document order, through the connector method that matches each
 * manager call. RecordingConnector writes the operation name and each object's uid into one list.
 * The whole sequence of calls can then be compared as a single string. A second test gives
 * documents with no objects, or no XML at all, and expects WITSMLManagerException.
 */
package com.vallavio.aberdeen.interop.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/**
 * WITSMLManager hands the objects of a WITSML document to the caller's connector.
 */
public class WITSMLManagerTest {

	/** A caller's connector: it records what it is given. */
	static class RecordingConnector extends RepositoryConnector implements RepositoryOperation {
		/**
		 * Shared by all four operations. Entries are appended in call order, one per object.
		 */
		final List<String> calls = new ArrayList<String>();


		/**
		 * Every object is cast to WITSMLDocumentPart, so anything else passed in fails with
		 * ClassCastException. Always returns true, so every operation reports success.
		 */
		private boolean record(String operation, Collection objects) {
			for (Object o : objects) {
				calls.add(operation + " " + ((WITSMLDocumentPart) o).getAttribute("uid"));
			}
			return true;
		}

		public boolean addObjectsToStore(Collection objects) {
			return record("add", objects);
		}

		public boolean deleteObjectsFromStore(Collection objects) {
			return record("delete", objects);
		}

		/**
		 * Returns the same collection it was given, after recording it.
		 */
		public Collection getObjectsFromStore(Collection objects) {
			record("get", objects);
			return objects;
		}

		public boolean updateObjectsInStore(Collection objects) {
			return record("update", objects);
		}

		public String generateRepositoryID() {
			return "recording";
		}

		public void setURL(String url) {
		}

		public javax.swing.tree.DefaultMutableTreeNode getObjectFromURL(String url) {
			return null;
		}

		public com.vallavio.aberdeen.interop.DataSource getDataSource() {
			return null;
		}

		public com.vallavio.aberdeen.interop.DataSink getDataSink() {
			return null;
		}
	}

	/**
	 * Two wells with uids W1 and W2. The newline between them is whitespace between elements, not
	 * a third object.
	 */
	private static final String WELLS = "<wells xmlns=\"http://www.witsml.org/schemas/131\">"
			+ "<well uid=\"W1\"><name>One</name></well>\n<well uid=\"W2\"><name>Two</name></well></wells>";

	@Test
	public void everyOperationReachesTheConnector() throws Exception {
		RecordingConnector connector = new RecordingConnector();
		WITSMLManager manager = new WITSMLManager(connector);
		manager.addToStore(WELLS, WITSMLContext.VERSION_1_3_1);
		manager.getFromStore(WELLS, WITSMLContext.VERSION_1_3_1);
		manager.updateInStore(WELLS, WITSMLContext.VERSION_1_3_1);
		manager.deleteFromStore(WELLS, WITSMLContext.VERSION_1_3_1);
		// Each operation yields both uids in document order, and the four operations appear in the
		// order they were called.
		assertEquals("[add W1, add W2, get W1, get W2, update W1, update W2, delete W1, delete W2]", connector.calls.toString());
	}

	@Test
	public void documentsWithoutObjectsAreRefused() throws Exception {
		WITSMLManager manager = new WITSMLManager(new RecordingConnector());
		// An empty wells element and text that is not XML must both be refused before anything
		// reaches the connector.
		for (String witsml : new String[] { "<wells xmlns=\"http://www.witsml.org/schemas/131\"/>", "not xml" }) {
			try {
				manager.addToStore(witsml, WITSMLContext.VERSION_1_3_1);
				// fail throws AssertionError, which the WITSMLManagerException catch does not
				// swallow, so an accepted document fails the test.
				fail(witsml);
			} catch (WITSMLManagerException expected) {
			}
		}
	}
}
