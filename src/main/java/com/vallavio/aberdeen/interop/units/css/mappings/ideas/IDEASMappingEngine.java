/*
 * Reads unit definitions from an IDEAS database and maps them onto the CSS unit model. The
 * constructor runs one fixed sequence: load the CSS model, register extra aliases for CSS units,
 * fill the measurement-name tables, read every refUnitMeasure from IDEAS into CSSUnit objects with
 * AU to DU parameters and a base unit per measurement, then run the inherited processing and write
 * an alias file. The steps share the two measure maps, the connector and session set during
 * loading, and the inherited units, unitAliases, unmatchUnits and errors collections. A connection
 * or load failure ends the process with exit code -1.
 */
package com.vallavio.aberdeen.interop.units.css.mappings.ideas;

import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.RefUnitMeasure;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.units.css.CSSParameter;
import com.vallavio.aberdeen.interop.units.css.CSSUnit;
import com.vallavio.aberdeen.interop.units.css.mappings.CSSUnitMappingEngine;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;

public class IDEASMappingEngine extends CSSUnitMappingEngine {

  private static final String IDEAS_SOURCE = "IDEAS";

  /**
   * Parsed only in loadSourceData; a malformed value throws there and the process exits.
   */
  private static final String IDEAS_URI = "ideas://admin@dbms.example:1752/?group=World";

  /**
   * Maps each mapped IDEAS measurement name, exactly as written in the table, to its CSS
   * measurement name; rows with a null CSS name are left out.
   */
  private final HashMap measureMap = new HashMap();

  /**
   * Same entries as measureMap but keyed by the lower-cased IDEAS name; processMeasurementName
   * looks names up here.
   */
  private final HashMap measureMapL = new HashMap();

  private IdeasConnector ideasConn = null;

  private IdeasSession session = null;

  /**
   * Pairs of IDEAS measurement name and CSS measurement name; a null second element means the
   * measurement has no CSS counterpart and populateMeasureMap skips it.
   */
  private static final String[][] MEASURE_MAP_NAMES = { { "Angle", "angle" }, { "Angular Velocity", "angular velocity" },
      { "Area", "area" }, { "CO2 Concentration", "dimensionless" }, { "Cake Thickness", "length" },
      { "Calcium Concentration", "dimensionless" }, { "Cement Consistency", "dimensionless" },
      { "Cementing Flow Rate", "flowrate" }, { "Cementing Volume", "volume" },
      { "Chloride Concentration", "dimensionless" }, { "Circulating Time", "time" }, { "Cloud Cover", null },
      { "Component Hydrocarbon Concentration", "dimensionless" }, { "Consumption Mass", "mass" },
      { "Consumption Volume", "volume" }, { "Cuttings Density", "mass per volume" }, { "Cuttings Diameter", "length" },
      { "Diameter", "length" }, { "Dimensionless", "dimensionless" }, { "Dogleg Severity", "angle per length" },
      { "Electrical Resistivity", null }, { "Explosive Charge Mass", "mass" }, { "Flow Area", "area" },
      { "Fluid Bulk Mass Concentration", "mass per volume" }, { "Fluid Clarity", null },
      { "Fluid Cost Per Unit Volume", null }, { "Fluid Density", "mass per volume" },
      { "Fluid Electrical Stability", "electric potential" }, { "Fluid Equivalent Density", "mass per volume" },
      { "Fluid Filtration Rate", "flowrate" }, { "Fluid Flow Rate", "flowrate" }, { "Fluid Funnel Viscosity", null },
      { "Fluid Gel Period", null }, { "Fluid Ionic Concentration", "mass per volume" },
      { "Fluid Mass Per Unit Cuttings Mass", "mass per volume" }, { "Fluid Pressure", "pressure" },
      { "Fluid Pressure Gradient", "pressure per length" }, { "Fluid Shear Rate", "time" },
      { "Fluid Shear Stress", "pressure" }, { "Fluid Solid Volume", "dimensionless" },
      { "Fluid Titration Volume", "volume" }, { "Fluid Velocity", "velocity" },
      { "Fluid Viscosity", "mass per time length" }, { "Fluid Volume", "volume" }, { "Fluid Volume Small", "volume" },
      { "Formation Fluid Pump Volume", "volume" }, { "Formation Fluid Sample Volume", "volume" }, { "Gas Density", null },
      { "Gas Pressure", "pressure" }, { "Gas Velocity", "velocity" }, { "Gas Volume", "volume" },
      { "Gauge Wear", null }, { "Gel Strength", "pressure" }, { "Global Currency", null }, { "Grid Length", "length" },
      { "H2S Concentration", "dimensionless" }, { "Hours", "time" }, { "Length", "length" },
      { "Material Cost Per Unit Length", null }, { "Material Cost Per Unit Mass", null },
      { "Material Cost Per Unit Volume", null }, { "Material Density", "mass per volume" },
      { "Material Force", "force" }, { "Material Force Small", "force" }, { "Material Large Mass", "mass" },
      { "Material Mass", "mass" }, { "Material Mass Per Unit Length", "mass per length" },
      { "Material Stress", "pressure" }, { "Material Torque", "energy" }, { "Material Velocity", "velocity" },
      { "Material Volume", "volume" }, { "Mesh Size", "length" }, { "Mobility", "mobility" },
      { "Nozzle Diameter", "length" }, { "Nozzle Velocity", "velocity" }, { "Penetration Rate", "velocity" },
      { "Permeability", "area" }, { "Power", "power" }, { "Production Choke Diameter", "length" },
      { "Production Flow Rate", "flowrate" }, { "Production Fluid Density", "mass per volume" },
      { "Production Fluid Volume", "volume" }, { "Production Gas Density", null }, { "Production Gas Volume", "volume" },
      { "Pump Stroke Rate", null }, { "Rotary Speed", "angular velocity" }, { "Shots Per Unit Length", null },
      { "Slurry BP Settling Test Density", "mass per volume" }, { "Slurry BP Settling Test Length", "length" },
      { "Slurry Bulk Gravel Density", null }, { "Slurry Bulk Gravel Size", null }, { "Slurry Consumption Volume", "volume" },
      { "Slurry Fluid Volume Per Unit Bulk Volume", null }, { "Slurry Volume Per Unit Mass", null },
      { "Small Time Interval", "time" }, { "Spacer Consumption Mass", "mass per volume" },
      { "Spacer Consumption Volume", "dimensionless" }, { "Spring Stiffness", "force per length" },
      { "Stroke Length", "length" }, { "Temperature", "temperature" }, { "Tension", "force" }, { "Tension Small", "force" },
      { "Thermal Gradient", "temperature change per length" }, { "Time", "time" }, { "Time Interval", "time" },
      { "Torsional Spring Stiffness", "force per length" }, { "Total Hydrocarbon Concentration", "dimensionless" },
      { "Tripping Speed", "velocity" }, { "Twist", "absorbed dose" }, { "Velocity", "velocity" },
      { "Weather Pressure", "pressure" }, { "Yield", "dimensionless" }, { "Yield Point", "pressure" } };

  /**
   * Pairs of CSS unit name and extra alias; one unit can take several aliases, for example
   * "second" gets "s", "sec" and "/sec".
   */
  private static final String[][] UNIT_MAP_NAMES = { { "second", "s" }, { "second", "sec" }, { "second", "/sec" },
      { "meter per second", "m/sec" }, { "cubic meter per second", "m3/sec" }, { "cubic meter per second", "m3/s" },
      { "decimal degree", "deg" }, { "radian per second", "rad/sec" }, { "cubic centimeter", "cc" }, { "milliliter", "ml" },
      { "liter", "l" }, { "16th of an inch", "16ths" }, { "32th of an inch", "32nds" }, { "micrometer", "microns" },
      { "cubic meter", "m3" }, { "cubic meter", "Sm3" }, { "milligram per liter", "mg/l" }, { "percent", "%EMA" },
      { "million cubic meter", "Mm3" }, { "millibar", "mb" }, { "kilogram", "kg" }, { "kilogram per cubic meter", "kg/m3" },
      { "pound mass per gallon", "ppg" }, { "pound mass", "lb" }, { "hour", "hr" }, { "decimal degree per hundred foot", "deg/100ft" },
      { "decimal degree per thirty meter", "deg/30m" }, { "millidarcy per centipoise", "mD/cp" },
      { "microsecond", "\u00EF\u00BF\u00BDs" } };

  /**
   * All work happens during construction, so creating the object performs the whole import and
   * alias-file write.
   */
  public IDEASMappingEngine() {

    // populateUnitAliases looks units up by name right after this, and throws if a listed CSS unit
    // is not in units by then.
    this.loadModel("c:/temp/cssModel");
    this.populateUnitAliases();
    this.populateMeasureMap();
    this.loadSourceData();
    this.process();
    this.writeAliasFile("c:/temp/IDEASalias");
  }

  @Override
  public void loadSourceData() {
    System.out.println("Loading IDEAS Unit Data...");
    // establish connection to source db
    try {
      IdeasConnectionData data = new IdeasConnectionData(new URI(IDEAS_URI));
      ideasConn = new IdeasConnector(data);
      // Throwing here sends the failure to the catch below, which prints it and exits, so later
      // code can assume the session is set.
      if (!ideasConn.establishConnection()) {
        throw new Exception("Cannot connect to IDEAS");
      }
      session = ideasConn.getIdeasSession();
    } catch (Exception ex) {
      ex.printStackTrace();
      System.exit(-1);
    }

    BaseObjectProvider provider = (BaseObjectProvider) session;
    try {
      long[] unitOids = provider.loadExtent("refUnitMeasure", BaseObject.NO_LOCK);
      if (unitOids != null) {
        // Keys name the attributes to fetch; the code reads the fetched values back from this same
        // map, which is reused, so each unit's values replace the previous unit's.
        HashMap argumentMap = new HashMap();
        argumentMap.put("ShortName", "");
        argumentMap.put("Label", "");
        argumentMap.put("A", "");
        argumentMap.put("B", "");
        argumentMap.put("C", "");
        argumentMap.put("D", "");
        argumentMap.put("RefMeasure", "");

        // base units found in the extent
        HashMap baseUnitMap = new HashMap();
        // iterate all ref unit measures
        for (int i = 0, length = unitOids.length; i < length; i++) {
          // get this ref unit measure
          RefUnitMeasure measure = (RefUnitMeasure) BaseObject.newInstance(session, unitOids[i]);
          // get all its attributes
          measure.getAttributes(argumentMap, BaseObject.NO_LOCK);
          // The measurement object; its ShortName becomes the unit's measurement and the key under
          // which base units are stored.
          BaseObject refMeasure = (BaseObject) argumentMap.get("RefMeasure");
          // get all cssunit data from the attributes
          CSSUnit cssUnit = new CSSUnit();
          cssUnit.setName((String) argumentMap.get("Label"));
          cssUnit.setRemarks((String) argumentMap.get("ShortName"));
          String measurement = refMeasure.getStringAttribute("ShortName");
          cssUnit.setMeasurement(measurement);
          cssUnit.setAliasLoaded();
          // The locals take the attributes in reverse order, so the stored parameters end up as AU
          // from IDEAS D, BU from B, CU from C and DU from A.
          double d_param = ((Double) argumentMap.get("A")).doubleValue();
          double c_param = ((Double) argumentMap.get("B")).doubleValue();
          double b_param = ((Double) argumentMap.get("C")).doubleValue();
          double a_param = ((Double) argumentMap.get("D")).doubleValue();
          boolean smallTimeInterval = measurement.equals("Small Time Interval");
          // A unit counts as the base of its measurement when its parameters are the identity
          // (A=1, B=0, C=0, D=1), and a later base unit for the same measurement replaces an
          // earlier one in the map. The first "Small Time Interval" unit is taken as its base
          // whatever its values, and the later ones keep their own.
          if (smallTimeInterval ? !baseUnitMap.containsKey(measurement)
              : ((d_param == 1.0) && (c_param == 0.0) && (b_param == 0.0) && (a_param == 1.0))) {
            // add the unit in the base unit map, if its the correct measurement context
            if (smallTimeInterval) {
              // Only the stored AU of that base unit is forced to 1. The unit was already picked
              // as base before this.
              a_param = 1;
            }
            // A base unit is still added as an ordinary source unit below, like every other unit.
            baseUnitMap.put(measurement, cssUnit);
          }
          // Double.toString writes values such as 1 as "1.0" and 0 as "0.0".
          String a_value = Double.toString(a_param);
          String b_value = Double.toString(b_param);
          String c_value = Double.toString(c_param);
          String d_value = Double.toString(d_param);
          cssUnit
              .addParameter(new CSSParameter("AU", a_value, ""));
          cssUnit
              .addParameter(new CSSParameter("BU", c_value, ""));
          cssUnit
              .addParameter(new CSSParameter("CU", b_value, ""));
          cssUnit
              .addParameter(new CSSParameter("DU", d_value, ""));
          cssUnit.setParameterLoaded();

          // Base units may appear later in the extent than units that need them, so linking to a
          // base waits for the loop below.
          addSourceUnit(cssUnit, new String[] { measurement });
        }

        // now associate all units with their base unit, we skipped until the base units were loaded
        for (Iterator it = unmatchUnits.keySet().iterator(); it.hasNext();) {
          // The code treats every key of unmatchUnits as a CSSUnit.
          CSSUnit unit = (CSSUnit) it.next();
          // get the base unit
          CSSUnit baseUnit = (CSSUnit) baseUnitMap.get(unit.getMeasurement());
          // A measurement with no identity-parameter unit in the extent (other than Small Time
          // Interval) gets one error per unit and those units keep no base unit.
          if (baseUnit == null) {
            errors.add("Cannot locate ideas base unit for refMeasure: " + unit.getMeasurement());
            continue;
          }
          // The link is by name; a base unit whose entry is in unmatchUnits is pointed at itself.
          unit.setBaseUnit(baseUnit.getName());
        }
      }
    } catch (Exception ox) {
      // Any failure inside the loop, such as a missing attribute giving a null cast or
      // dereference, stops the whole load; if loadExtent returns null the method still prints
      // "Loading Ok" with no units added.
      ox.printStackTrace();
      System.exit(-1);
    }
    System.out.println("Loading Ok");
  }

  private void populateMeasureMap() {
    for (int i = 0, length = MEASURE_MAP_NAMES.length; i < length; i++) {
      String name = MEASURE_MAP_NAMES[i][0];
      String value = MEASURE_MAP_NAMES[i][1];
      // Names in the table are never null; this drops the rows whose CSS measurement is null.
      if ((name == null) || (value == null)) {
        continue;
      }
      measureMap.put(name, value);
      // For example "Weather Pressure" is stored here as "weather pressure" mapping to "pressure".
      measureMapL.put(name.toLowerCase(), value);
    }
  }

  private void populateUnitAliases() {
    for (int i = 0, length = UNIT_MAP_NAMES.length; i < length; i++) {
      String name = UNIT_MAP_NAMES[i][0];
      String alias = UNIT_MAP_NAMES[i][1];
      // Lookup is by full CSS unit name, for example "kilogram per cubic meter".
      CSSUnit unit = (CSSUnit) units.get(name);
      if (unit == null) {
        throw new RuntimeException("Cannot locate css unit: " + name);
      }
      // The alias key maps straight to the existing CSSUnit object, so "kg/m3" and "kilogram per
      // cubic meter" reach the same unit.
      unitAliases.put(alias, unit);
    }
  }

  @Override
  public String processMeasurementName(String measureName) {
    // Each pair of whitespace characters becomes one space, left to right without overlap: two
    // spaces become one, while three become two.
    String sourceKey = measureName.replaceAll("\\s{2}", " ");
    // The input is not lower-cased, so only an already lower-case name matches; "fluid density"
    // gives "mass per volume", but "Fluid Density" is returned unchanged.
    String mKey = (String) measureMapL.get(sourceKey);
    if (mKey != null) {
      sourceKey = mKey;
    }
    return sourceKey;
  }

  @Override
  public HashMap getMeasurementMap() {
    // Returns the field itself, so a caller that changes the map changes this engine's mapping
    // too.
    return measureMap;
  }

  @Override
  public String getSourceName() {
    return IDEAS_SOURCE;
  }

  /**
   * Construction does the whole import; reaching the next line means loading did not exit with -1.
   */
  public static void main(String[] args) {
    new IDEASMappingEngine();
    System.exit(0);
  }

}
