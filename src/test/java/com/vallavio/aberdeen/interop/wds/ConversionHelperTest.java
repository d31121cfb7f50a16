/*
 * Checks ConversionHelper's rational conversion, first with coefficients passed in and then with
 * coefficients read from a unit measure. The unit measure comes from an IdeasServer run in this
 * JVM on a free port and reached through IdeasConnector.
 */
package com.vallavio.aberdeen.interop.wds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.net.model.ModelCache;
import com.vallavio.stubs.ideas.IdeasServer;

import java.net.URI;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The unit conversion (B + A*x) / (D + C*x), with its coefficients given or read from an IDEAS unit
 * measure of the IDEAS stand-in.
 */
public class ConversionHelperTest {

    @Test
    public void convertsWithGivenCoefficients() {
        // Celsius to Fahrenheit: (32 + 1.8x) / 1
        ConversionHelper f = new ConversionHelper("degF", 1.8, 32, 0, 1, 1);
        // After the unit string the arguments are A, B, C, D and epsilon, as the expected result
        // shows: (32 + 1.8 × 100) / (1 + 0 × 100) = 212.
        assertEquals(212.0, f.convertValue(100), 1e-9);
        assertEquals("degF", f.getUnitString());
    }

    @Test
    public void aDenominatorWithinEpsilonGivesNaN() {
        // x / x: the denominator 5e-5 is within 1e-4 * epsilon 1, but not within 1e-4 * 0.
        assertTrue(Double.isNaN(new ConversionHelper("r", 1, 0, 1, 0, 1).convertValue(5e-5)));
        assertEquals(1.0, new ConversionHelper("r", 1, 0, 1, 0, 0).convertValue(5e-5), 1e-12);
    }

    @Test
    public void readsItsCoefficientsFromAnIdeasUnitMeasure() throws Exception {
        System.setProperty("ideas.standin.port", "0");
        System.setProperty("ideas.standin.locatorPort", "0");
        IdeasServer ideas = new IdeasServer();
        try {
            ideas.start();
        } finally {
            System.clearProperty("ideas.standin.port");
            System.clearProperty("ideas.standin.locatorPort");
        }
        try {
            // The model cache directory is pointed at a fresh temporary folder before any
            // connector is built.
            ModelCache.setModelCacheDirectory(Files.createTempDirectory("PGModel").toString());
            IdeasConnector ic = new IdeasConnector(new IdeasConnectionData(new URI("ideas://user:pw@localhost:" + ideas.getPort() + "/?group=World&transport=tcp")));
            assertTrue(ic.establishConnection());
            IdeasSession s = ic.getIdeasSession();
            // foot stays 0 if no unit measure is named "Foot", and the helper is then built on key
            // 0.
            long foot = 0;
            for (long key : ((BaseObjectProvider) s).loadExtent("refUnitMeasure", BaseObject.NO_LOCK))
                if ("Foot".equals(BaseObject.newInstance(s, key).getStringAttribute("Name")))
                    foot = key;
            ConversionHelper ft = new ConversionHelper(s, foot);
            assertEquals("ft", ft.getUnitString());
            // Worked: 1000 / 0.3048 = 3280.8399, which is within 0.005 of 3280.84.
            assertEquals(3280.84, ft.convertValue(1000), 0.005);
            ic.disconnect();
        } finally {
            ideas.stop();
        }
    }
}
