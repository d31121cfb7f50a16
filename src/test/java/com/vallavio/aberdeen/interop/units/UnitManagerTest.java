/*
 * Checks UnitManager conversions and alias lookups against unit data served by the PnsUnitsFixture
 * process. The class rule starts that process once before the test and stops it after. Each
 * converter is asked for by unit name plus source name. Lookups of unknown names either give null
 * or throw.
 */
package com.vallavio.aberdeen.interop.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * UnitManager against a PNS server in its own process (on a free port, found as the session
 * manager), which starts the CSS units data server of stubs/ for the PGDBcss study.
 */
public class UnitManagerTest
{
  @ClassRule
  public static final PnsUnitsFixture pns = new PnsUnitsFixture();

  @Test
  public void convertsBetweenSourceUnitNames() throws Exception
  {
    UnitManager units = UnitManager.getManager();

    assertEquals(304.8, units.getConverter("ft", "WITSML", "m", "WITSML").convertValue(1000.0), 1e-9);
    assertEquals(Math.PI, units.getConverter("dega", "POSC", "rad", "POSC").convertValue(180.0), 1e-12);
    // Worked: (212 − 32) × 5/9 = 100. The next line uses −40 because it is the one value that
    // reads the same on both scales.
    assertEquals(100.0, units.getConverter("degF", "WITSML", "degC", "WITSML").convertValue(212.0), 1e-9);
    assertEquals(-40.0, units.getConverter("degC", "WITSML", "degF", "WITSML").convertValue(-40.0), 1e-9);

    // A converter between two sources keeps each unit's label as it was asked for, "ft" and "M",
    // rather than one common name.
    UnitConverter toGeolog = units.getConverter("ft", "WITSML", "M", "Geolog");
    assertEquals("ft", toGeolog.getSourceLabel());
    assertEquals("M", toGeolog.getTargetLabel());

    assertEquals("M", units.getAlternateUnitName("m", "Geolog"));
    assertEquals("ft", units.getAlternateUnitName("FT", "WITSML"));
    assertEquals("meter", units.getAlternateUnitName("m", null));
    assertEquals(null, units.getAlternateUnitName("furlong", "Geolog"));

    try
    {
      units.getConverter("furlong", "WITSML", "m", "WITSML");
      fail("an unknown unit converts");
    }
    catch (NoConvertibleUnitsException expected)
    {
    }
  }
}
