/*
 * Checks the static tag mapping of WITSMLGeologUnits in both directions with no server. Known tags
 * map to their counterparts; unknown tags are echoed back by the plain lookups and give null from
 * the Raw ones.
 */
package com.vallavio.aberdeen.interop.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Offline lookups from the shipped GeologWitsml.map / WitsmlGeolog.map and the WITSML 1.3.1 unit
 * dictionary.
 */
public class WITSMLGeologUnitsTest
{
  @Test
  public void mapsUnitNamesBothWays()
  {
    assertEquals("M", WITSMLGeologUnits.determineGeologUnitTag("m"));
    assertEquals("m", WITSMLGeologUnits.determineWITSMLUnitTag("M"));
    assertEquals("DEGC", WITSMLGeologUnits.determineGeologUnitTag("degC"));
    assertEquals("degC", WITSMLGeologUnits.determineWITSMLUnitTag("DEGC"));
    assertTrue(WITSMLGeologUnits.isValidWITSMLUnitTag("m"));
    // Tag validity is case-sensitive: "m" is a WITSML tag but its mapped counterpart "M" is not.
    assertFalse(WITSMLGeologUnits.isValidWITSMLUnitTag("M"));
  }

  @Test
  public void unknownTagsEchoOrGiveNull()
  {
    // The plain lookups hand back the name unchanged, so only the Raw forms tell a miss apart from
    // a name that maps to itself.
    assertEquals("furlong", WITSMLGeologUnits.determineGeologUnitTag("furlong"));
    assertEquals("FURLONG", WITSMLGeologUnits.determineWITSMLUnitTag("FURLONG"));
    assertNull(WITSMLGeologUnits.determineGeologUnitTagRaw("furlong"));
    assertNull(WITSMLGeologUnits.determineWITSMLUnitTagRaw("FURLONG"));
  }
}
