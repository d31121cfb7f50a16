/*
 * Checks CSSUnitMappingEngine with no server, through a subclass whose source hooks do nothing.
 * Each test loads a small model text from a temporary file, which fills the engine's measurement,
 * unit, alias and uom maps. It then adds source units by hand, and process pairs each one with a
 * model unit, filling matchedUnits, unmatchUnits and errors; writeAliasFile then lists the new
 * aliases. The model also round-trips through writeModel and loadModel, and eEQUAL is checked on
 * its own.
 */
package com.vallavio.aberdeen.interop.units.css.mappings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vallavio.aberdeen.interop.units.css.CSSMeasurement;
import com.vallavio.aberdeen.interop.units.css.CSSParameter;
import com.vallavio.aberdeen.interop.units.css.CSSUnit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSSUnitMappingEngineTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Each line is entity:attribute:value, and an Alias or Parameter line attaches to the entity
   * read before it. The model holds measurement Length (alias Distance, base unit meter), unit
   * meter (alias m, no-op) and unit foot (alias ft, linear, BU 0.3048); both unit lines name the
   * measurement in lower case.
   */
  private static final String MODEL =
      "PGE_Measurement:PGA_Name:Length\n" +
      "PGE_Alias:PGA_Name:Distance\n" +
      "PGE_Alias:PGA_Source:WITSML\n" +
      "PGE_Measurement:PGA_BaseUnit:meter\n" +
      "PGE_Unit:PGA_Name:meter\n" +
      "PGE_Alias:PGA_Name:m\n" +
      "PGE_Alias:PGA_Source:POSC\n" +
      "PGE_Unit:PGA_Operation:Nop unit conversion\n" +
      "PGE_Unit:PGA_Measurement:length\n" +
      "PGE_Unit:PGA_Name:foot\n" +
      "PGE_Alias:PGA_Name:ft\n" +
      "PGE_Alias:PGA_Source:POSC\n" +
      "PGE_Unit:PGA_Operation:Linear unit conversion\n" +
      "PGE_Parameter:PGA_Name:BU\n" +
      "PGE_Parameter:PGA_Value:0.3048\n" +
      "PGE_Parameter:PGA_Unit:\n" +
      "PGE_Unit:PGA_Measurement:length\n";

  /** An engine over a given source unit list. */
  private static class Engine extends CSSUnitMappingEngine
  {
    /**
     * These overrides load no data, so everything the engine sees comes from the model file and
     * addSourceUnit; "TEST" is the source name that shows up in the errors and in the alias file.
     */
    public String processMeasurementName(String name) { return name; }
    public HashMap getMeasurementMap() { return new HashMap(); }
    public String getSourceName() { return "TEST"; }
    public void loadSourceData() { }
  }

  /** A source unit on the given base unit, with its BU factor when one is given. */
  private static CSSUnit unit(String name, String baseUnit, String bu)
  {
    CSSUnit u = new CSSUnit();
    u.setName(name);
    u.setBaseUnit(baseUnit);
    // Without a BU parameter the unit carries no factor; m below is built this way and still
    // matches meter, whose alias it shares.
    if (bu != null)
      u.addParameter(new CSSParameter("BU", bu, ""));
    return u;
  }

  private File write(String name, String text) throws Exception
  {
    // The TemporaryFolder is new for each test, so each test can use the name "cssModel" once
    // without a clash.
    File f = temp.newFile(name);
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  @Test
  public void modelLoadsAndWritesBack() throws Exception
  {
    Engine engine = new Engine();
    engine.loadModel(write("cssModel", MODEL).getPath());

    // Map keys are lower case: the model spells "Length" and "Distance", yet they are found as
    // "length" and "distance".
    CSSMeasurement length = (CSSMeasurement) engine.measurements.get("length");
    CSSUnit foot = (CSSUnit) engine.units.get("foot");
    assertEquals("meter", length.getBaseUnit());
    // aliases belong to the entity read last, measurement or unit
    assertSame(length, engine.measurementAliases.get("distance"));
    assertSame(foot, engine.unitAliases.get("ft"));
    assertEquals(Arrays.asList(engine.units.get("meter"), foot), engine.uom.get(length));
    // Toward the base unit the value is multiplied by BU, so 1 ft gives 0.3048 m; with true it is
    // divided, so 1 m gives about 3.28084 ft.
    assertEquals(0.3048, engine.convertValue(1.0, foot, false), 0.0);
    assertEquals(1.0 / 0.3048, engine.convertValue(1.0, foot, true), 1e-12);

    // A fresh engine reads the written file back, which shows that aliases and their sources,
    // operations, parameter text and measurement aliases all survive.
    File again = new File(temp.getRoot(), "cssModel2");
    engine.writeModel(again.getPath());
    Engine reread = new Engine();
    reread.loadModel(again.getPath());
    CSSUnit foot2 = (CSSUnit) reread.units.get("foot");
    assertEquals("ft", foot2.getAlias(0).getName());
    assertEquals("POSC", foot2.getAlias(0).getSource());
    assertEquals("Linear unit conversion", foot2.getOperation());
    assertEquals("0.3048", foot2.getParameter("BU").getStringValue());
    assertSame(reread.measurements.get("length"), reread.measurementAliases.get("distance"));
  }

  @Test
  public void sourceUnitsMatchByNameAliasOrConversion() throws Exception
  {
    Engine engine = new Engine();
    engine.loadModel(write("cssModel", MODEL).getPath());

    CSSUnit m = unit("m", "m", null);
    // The measurement names are spelt as a source would spell them. "Distance" reaches Length
    // through its alias, while "plane angle" names no measurement in the model.
    engine.addSourceUnit(m, new String[] {"length"});
    CSSUnit feet = unit("feet", "m", "0.3048");
    engine.addSourceUnit(feet, new String[] {"Distance"});
    CSSUnit inch = unit("inch", "m", "0.0254");
    engine.addSourceUnit(inch, new String[] {"length"});
    CSSUnit dega = unit("dega", "rad", null);
    engine.addSourceUnit(dega, new String[] {"plane angle"});

    engine.process();

    assertSame(engine.units.get("meter"), engine.matchedUnits.get(m));
    assertSame(engine.units.get("foot"), engine.matchedUnits.get(feet));
    // No model unit carries inch's factor 0.0254, so inch is left unmatched.
    assertTrue(engine.unmatchUnits.containsKey(inch));
    // no such measurement: the source base unit is looked up instead, and it is missing
    assertEquals("[Missing TEST baseUnit: ::rad]", engine.errors.toString());

    File alias = new File(temp.getRoot(), "alias");
    // Only feet is written, as a new alias of foot; m is left out because its name is already an
    // alias of meter.
    engine.writeAliasFile(alias.getPath());
    List<String> lines = Files.readAllLines(alias.toPath(), StandardCharsets.UTF_8);
    assertEquals(Arrays.asList("PGA_Name,PGA_ParentName,PGA_ParentCode,PGA_Source", "feet,foot,PGE_Unit,TEST"), lines);
  }

  @Test
  public void anUnknownMeasureTakesTheMeasurementOfItsMatchedBaseUnit() throws Exception
  {
    // CSS units name their measurement as the measurement itself is spelt, "Length"
    Engine engine = new Engine();
    engine.loadModel(write("cssModel", MODEL.replace("PGA_Measurement:length", "PGA_Measurement:Length")).getPath());

    CSSUnit m = unit("m", "m", null);
    engine.addSourceUnit(m, new String[] {"length"});
    CSSUnit feet = unit("feet", "m", "0.3048");
    // "depth" names no measurement, so feet is placed through its base unit m, which matches meter
    // of Length; its factor 0.3048 then picks foot.
    engine.addSourceUnit(feet, new String[] {"depth"});

    engine.process();

    assertSame(engine.units.get("foot"), engine.matchedUnits.get(feet));
  }

  @Test
  public void closeValuesCompareToTheShorterPrecision()
  {
    // 0.3048006096 differs from 0.3048 by 6.1e-7 and counts as equal; 0.3058 differs by 0.001 and
    // does not.
    assertTrue(CSSUnitMappingEngine.eEQUAL(0.3048, 0.3048006096));
    assertFalse(CSSUnitMappingEngine.eEQUAL(0.3048, 0.3058));
    // zero and negative values use the fixed bound 1e-05
    assertTrue(CSSUnitMappingEngine.eEQUAL(-273.15, -273.150001));
    // −273.150001 is 1e-6 away, inside 1e-05, while −273.16 is 0.01 away, outside it.
    assertFalse(CSSUnitMappingEngine.eEQUAL(-273.15, -273.16));
  }
}
