/*
 * Converts a two-row LAS pressure log into a DEX file and checks the numbers written there. The
 * test first confirms that the LAS-to-DEX mapping chain passes through WITSML. It then opens the
 * LAS resource as source and a new DEX file in a temporary folder as sink, and drains every parser
 * block into a list. It hands both connectors and the blocks to ConversionHelper with the
 * LOG_PRESSURE context and polls until the conversion stops. Finally it reparses the written DEX
 * file and reads each Pore Pressure instance's children as measured depth, true vertical depth and
 * pressure triples.
 */
package com.vallavio.aberdeen.interop.context;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vallavio.aberdeen.embed.galaxy.ConversionHelper;
import com.vallavio.aberdeen.interop.DEX.DEXConnectionData;
import com.vallavio.aberdeen.interop.DEX.DEXRepositoryConnector;
import com.vallavio.aberdeen.interop.DEX.DEXFileData;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.las.LasConnectionData;
import com.vallavio.aberdeen.interop.las.LasRepositoryConnector;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A LAS log to a DEX file, which no engine joins directly: ConversionHelper sets up the chain
 * RepositoryType prints, LAS -> WITSML -> DEX, with a null WITSML connector in the middle.
 */
public class MapContextTest {

	/**
	 * JUnit starts this once before the class's tests and stops it after the last one, because it
	 * is a ClassRule.
	 */
	@ClassRule
	public static final PnsUnitsFixture units = new PnsUnitsFixture();

	/**
	 * A new folder is made for each test and deleted afterwards, so the DEX file never outlives
	 * the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lasPressureLogReachesDexThroughAWitsmlNullConnector() throws Exception {
		// A null third chain element fails here, before any file is opened.
		assertEquals("[Log ASCII Standard, WITSML, DEX]", RepositoryType.LAS.getRepositoryMappingChain(RepositoryType.DEX, null, null).toString());
		String path = new File(MapContextTest.class.getResource("pressure.las").toURI()).getPath();
		// The four-argument URI constructor needs an absolute path, which File.getPath gives for a
		// resource on the file system. Scheme las, no host, no fragment.
		LasRepositoryConnector source = new LasRepositoryConnector(new LasConnectionData(new URI("las", null, path, null)));
		// The role is set before the connection is established, as is done for the sink below.
		source.setConnectorAsSource();
		source.establishConnection();
		File dex = new File(tmp.getRoot(), "pressure.dxd");
		DEXRepositoryConnector sink = new DEXRepositoryConnector(new DEXConnectionData(dex.toURI()));
		sink.setConnectorAsSink();
		sink.establishConnection();
		List<Object> blocks = new ArrayList<Object>();
		// forEachRemaining exhausts the iterator, so the list is the only copy of the blocks from
		// here on.
		source.getParser().getBlockIterator().forEachRemaining(blocks::add);

		ConversionHelper helper = new ConversionHelper(source, sink);
		helper.setMapContextType(MapContextType.LOG_PRESSURE);
		helper.setSourceObjects(blocks);
		helper.setStoreObjects(true);
		helper.startConversion();
		// startConversion returns at once and the work runs elsewhere. There is no timeout, so a
		// conversion that never ends hangs the test.
		while (helper.isConversionRunning())
			Thread.sleep(20);
		// A failure inside the conversion is kept on the helper rather than thrown, so this is
		// where it surfaces.
		assertNull(helper.getConversionException());

		DEXFileData data = new DEXFileData();
		data.parseURI(dex.toURI(), true);
		List<double[]> got = new ArrayList<double[]>();
		// Raw iterators: each parent instance and each child are cast to ObjectInstance. Rows are
		// collected in iteration order, which the index-based asserts below rely on.
		for (Iterator i = data.getObjectDescription("Pore Pressure").getInstanceIterator(); i.hasNext();)
			for (Iterator r = ((ObjectInstance) i.next()).getChildIterator(); r.hasNext();) {
				ObjectInstance p = (ObjectInstance) r.next();
				got.add(new double[] { num(p, "MEASURED-DEPTH"), num(p, "TRUE-VERTICAL-DEPTH"), num(p, "PRESSURE") });
			}
		// The LAS metres and kPa arrive in the DEX file's feet and psi.
		double ft = 1 / 0.3048, psi = 1 / 6.89475729316836;
		// Exactly one triple per LAS data row.
		assertEquals(2, got.size());
		// Worked numbers: 1000 m / 0.3048 = 3280.84 ft, 990 m gives 3248.03 ft, and 10000 kPa /
		// 6.894757 is about 1450.38 psi. The tolerance 1e-3 applies in those output units.
		assertArrayEquals(new double[] { 1000 * ft, 990 * ft, 10000 * psi }, got.get(0), 1e-3);
		assertArrayEquals(new double[] { 1100 * ft, 1085 * ft, 11000 * psi }, got.get(1), 1e-3);
	}

	/**
	 * Throws ClassCastException if the attribute is not a Double, and NullPointerException if it
	 * is absent.
	 */
	private static double num(ObjectInstance inst, String field) {
		return ((Double) inst.getAttribute(field)).doubleValue();
	}
}
