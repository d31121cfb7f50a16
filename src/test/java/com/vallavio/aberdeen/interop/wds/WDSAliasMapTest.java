/*
 * Checks WDSAliasMap's static lookups, which are read from its properties resource: which names
 * count as aliases of an internal tag, and which internal name an alias resolves to.
 */
package com.vallavio.aberdeen.interop.wds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WDSAliasMapTest
{
  /** The checks of WDSAliasMap main, on the aliases of WDSAliasMap.properties. */
  @Test
  public void aliasesComeFromTheResource()
  {
    // A tag counts as an alias of itself, as the DEPTH check here and the FT check below both
    // show.
    assertTrue(WDSAliasMap.isAliasForName(WDSAliasMap.DEPTH, WDSAliasMap.DEPTH));
    assertTrue(WDSAliasMap.isAliasForName("DEVIATION", WDSAliasMap.INCLINATION));
    assertFalse(WDSAliasMap.isAliasForName("WRONG", WDSAliasMap.INCLINATION));
    assertTrue(WDSAliasMap.isAliasForName("AZIMUTH", WDSAliasMap.AZIMUTH));
  }

  @Test
  public void internalNameOfAnAliasAndOfAnUnknownName()
  {
    assertEquals(WDSAliasMap.AZIMUTH, WDSAliasMap.getInternalName("AZI"));
    // A name with no mapping, such as "GR", comes back unchanged from getInternalName.
    assertEquals("GR", WDSAliasMap.getInternalName("GR"));
    // a tag without aliases has no map, yet the name is still its own alias
    assertNull(WDSAliasMap.getAliases(WDSAliasMap.FT));
    assertTrue(WDSAliasMap.isAliasForName(WDSAliasMap.FT, WDSAliasMap.FT));
  }
}
