/*
 * Maps units read from an outside source onto units known to a CSS session or to a saved model
 * file. Either connectToCSS or loadModel fills lookup caches: measurements and units keyed by
 * name, their aliases, and uom, which maps each measurement to its units. Source units enter
 * through addSourceUnit into readUnits and unmatchUnits. process then calls processMeasures again
 * and again, and each call tries resolveMeasure on every unit still unmatched. A unit matched in
 * one pass can let a unit whose base unit it is be resolved in a later pass. Failures gather as
 * text in errors, and the results can be written as an alias CSV file or as a colon-delimited
 * model file that loadModel reads back.
 */
package com.vallavio.aberdeen.interop.units.css.mappings;

import com.vallavio.aberdeen.interop.units.css.CSSAlias;
import com.vallavio.aberdeen.interop.units.css.CSSEntityAlias;
import com.vallavio.aberdeen.interop.units.css.CSSEntityParameter;
import com.vallavio.aberdeen.interop.units.css.CSSException;
import com.vallavio.aberdeen.interop.units.css.CSSManager;
import com.vallavio.aberdeen.interop.units.css.CSSMeasurement;
import com.vallavio.aberdeen.interop.units.css.CSSParameter;
import com.vallavio.aberdeen.interop.units.css.CSSUnit;
import com.vallavio.aberdeen.math.GeomlibMath;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/*
 * Abstract class for core functionality of mapping to the CSS 'namespace'.
 */
public abstract class CSSUnitMappingEngine
{
  /**
   * Session set by connectToCSS and used only there to fill the caches.
   */
  private CSSManager css = null;
  
  /**
   * Keyed by the lower-cased measurement name, so lookups must lower-case first.
   */
  protected HashMap measurements      = new HashMap();
  /**
   * Keyed by the lower-cased alias name; each value is the measurement that owns the alias.
   */
  protected HashMap measurementAliases = new HashMap();
  /**
   * Unlike the measurement maps, unit names are kept in their exact case, so unit lookups are
   * case-sensitive.
   */
  protected HashMap units             = new HashMap();
  /**
   * Keyed by the exact alias name; each value is the CSS unit that owns the alias.
   */
  protected HashMap unitAliases       = new HashMap();
  /**
   * Maps a CSSMeasurement object to the Vector of its CSSUnits; the candidate list for value
   * matching in resolveMeasure.
   */
  protected HashMap uom               = new HashMap();
  /**
   * Source units keyed by the tag from getReadUnitLookupTag, "measurement::name"; used to find a
   * source unit's base unit.
   */
  protected HashMap readUnits         = new HashMap();
  /**
   * Source unit mapped to its candidate measurement names; entries leave this map once resolved.
   */
  protected HashMap unmatchUnits      = new HashMap();
  /**
   * Source unit mapped to the CSS unit it resolved to; resolveMeasure reads it to use base units
   * that are already resolved.
   */
  protected HashMap matchedUnits      = new HashMap();
  
  /**
   * A sorted set, so identical messages from repeated passes are kept once and are printed in
   * alphabetical order.
   */
  protected TreeSet errors            = new TreeSet();
  
  /***************************************/
  
  protected final void connectToCSS() {
    CSSMeasurement measurement;
    CSSUnit unit;
    int ndx, ndx2, nc2;
    String[] names, unames;
    
    System.out.println("Connecting to CSS...");
    
    try {
        // Any failure to get a session ends the whole JVM with status -1, not just this call.
        css = CSSManager.getSessionManager();
    } catch (CSSException e) {
        e.printStackTrace();
        System.exit(-1);
    }
    
    System.out.println("Connected Ok");
    
    /* Cache List of References */
    System.out.println("Caching Unit Data..");
    
    try {
        // For each measurement: cache it and its aliases, then load its units and their aliases,
        // and record the unit list in uom.
        names = css.listMeasurement();
        
        for (ndx = 0;ndx < names.length;ndx++) {
            System.out.println("Loading " + names[ndx]);
            
            measurement = css.queryMeasurement(names[ndx],"");
        
            // Lower-cased key, matching the lower-cased lookups in resolveMeasure and loadModel.
            measurements.put(names[ndx].toLowerCase(),measurement);
            
            nc2 = measurement.getAliasCount();
            
            for (ndx2 = 0;ndx2 < nc2;ndx2++) {
                CSSAlias alias = measurement.getAlias(ndx2);
                              
                measurementAliases.put(alias.getName().toLowerCase(),measurement);
            }
        
            unames = css.listUnit(names[ndx]);
        
            Vector v1 = new Vector(unames.length);
        
            for (ndx2 = 0;ndx2 < unames.length;ndx2++) {
                unit = css.queryUnit(unames[ndx2],"");
        
                // A unit name seen under more than one measurement overwrites the earlier entry
                // here, but each measurement's Vector keeps its own object.
                units.put(unames[ndx2],unit);
                v1.add(unit);
                
                nc2 = unit.getAliasCount();
                
                for (int ndx3 = 0;ndx3 < nc2;ndx3++) {
                    CSSAlias alias = unit.getAlias(ndx3);
                    
                    unitAliases.put(alias.getName(),unit);
                }
            }
        
            // Keyed by the same measurement object stored in measurements, so a later
            // measurements.get(...) finds this Vector.
            uom.put(measurement,v1);
        }
    } catch (Exception e) {
        e.printStackTrace();
        System.exit(-1);
    }
    
    System.out.println("Loaded " + measurements.size() + " CSSMeasurements");
    System.out.println("Loaded " + measurementAliases.size() + " CSSMeasurement aliases");
    System.out.println("Loaded " + units.size() + " CSSUnits");
    System.out.println("Loaded " + unitAliases.size() + " CSSUnit aliases");
    System.out.println("Caching Complete");
  }
  
  protected final int processMeasures() {
    // Iterates a copy because matched entries are removed from unmatchUnits inside the loop;
    // iterating the live map would throw ConcurrentModificationException.
    HashMap clone = new HashMap(unmatchUnits);
    Iterator iter = clone.entrySet().iterator();
    int count = 0;
    
    while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry)iter.next();
        CSSUnit unit = (CSSUnit)entry.getKey();
        String[] names = (String[])entry.getValue();

        try {
            // The result replaces the local variable only; the source unit is still reached
            // through entry.getKey() for the map updates below.
            unit = resolveMeasure(unit,names);

            if (unit != null) {
              count++;
              
              unmatchUnits.remove(entry.getKey());
              matchedUnits.put(entry.getKey(),unit);
            }
        } catch (Exception e) {
            // A failing unit is only logged and stays unmatched, so the next pass tries it again.
            e.printStackTrace();
        }
    }

    // Number of units newly matched in this pass; process stops once a pass returns zero.
    return count;
  }
  
  protected final CSSUnit resolveMeasure(CSSUnit unit,String[] names) throws CSSException {
    
    String uName = unit.getName();
    // Step one: match by name alone, first against CSS unit names and then CSS unit aliases, then
    // the same for each of the source unit's own aliases. The first hit is returned with no value
    // check.
    CSSUnit matchUnit = (CSSUnit)units.get(uName);
    
    if (matchUnit == null) {
      matchUnit = (CSSUnit)unitAliases.get(uName);
    }
    
    int ncu = unit.getAliasCount();
    for (int ndx = 0;matchUnit == null && ndx < ncu;ndx++) {
      String uName2 = unit.getAlias(ndx).getName();
      
      matchUnit = (CSSUnit)units.get(uName2);
  
      if (matchUnit == null) {
         matchUnit = (CSSUnit)unitAliases.get(uName2);
      }
    }
    
    if (matchUnit != null) {
      return matchUnit;
    }
    
    // Step two: find the measurement from the candidate names, in order; each is lower-cased,
    // passed through processMeasurementName and tried as a name and then as an alias. Null entries
    // are skipped.
    int ncm = names.length;
    CSSMeasurement measurement = null;
    
    for (int ndx = 0;measurement == null && ndx < ncm;ndx++) {
      if (names[ndx] != null) {
        String name = processMeasurementName(names[ndx].toLowerCase());
        
        measurement = (CSSMeasurement)measurements.get(name);
        
        if (measurement == null) {
          measurement = (CSSMeasurement)measurementAliases.get(name);
        }
      }
    }

    // Fallback when no candidate name is known: borrow the measurement of the CSS unit that this
    // unit's source base unit has already matched. This is why process needs several passes.
    if (measurement == null) {      
        String lName = getReadBaseUnitLookupTag(unit);
        CSSUnit lUnit = (CSSUnit)readUnits.get(lName);
        
        if (lUnit == null) {
          /* Report Error */ 
          errors.add("Missing " + getSourceName() + " baseUnit: " + lName);
          
          /* Return null */
          return null;
        } else {
          CSSUnit matchedUnit = (CSSUnit)matchedUnits.get(lUnit);
          
          if (matchedUnit == null) {
            // The base unit is not matched yet, so this returns null with no message and the unit
            // is retried in the next pass.
            return null;
          }
          
          // HashMap.get(null) returns null, so a matched unit with no measurement falls through to
          // the "CSS Missing Measure" message below.
          measurement = (CSSMeasurement)measurements.get(matchedUnit.getMeasurement() == null ? null : matchedUnit.getMeasurement().toLowerCase());
                
          if (measurement != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            
            for (int ndx2 = 0;ndx2 < ncm;ndx2++) {
              if (ndx2 > 0) {
                sb.append(", ");
              }
              
              sb.append(names[ndx2]);
            }
            
            sb.append("]");
            
            /* Report Error */
            errors.add("Measures: " + sb.toString() + " mapped to: " + matchedUnit.getMeasurement());
          }
        }
    }
    
    if (measurement != null) {
      // The measurement's base unit must exist among CSS units, looked up by exact name.
      String bName = measurement.getBaseUnit();
      CSSUnit bUnit = (CSSUnit)units.get(bName);
      
      if (bUnit == null) {
        /* Report Error */ 
        errors.add("Missing baseUnit: " + measurement.getBaseUnit() + " for measure: " + measurement.getName());
        
        /* Return null */
        return null;
      } else {
        
        String lName = getReadBaseUnitLookupTag(unit);
        // The source unit's own base unit must be a registered source unit, and it must be matched
        // already before values can be compared.
        CSSUnit lUnit = (CSSUnit)readUnits.get(lName);
        
        if (lUnit == null) {
          /* Report Error */ 
          errors.add("Missing " + getSourceName() + " baseUnit: " + lName + " for unit: " + unit.getName() + " rem:" + unit.getRemarks());
          
          /* Return null */
          return null;
        } else {
          CSSUnit matchedUnit = (CSSUnit)matchedUnits.get(lUnit);
          
          if (matchedUnit == null) {
            // Returns null with no message, so the unit waits for a later pass in which its base
            // unit matches.
            return null;
          }
          
          // Identity comparison: the source base unit maps to the very object that is the CSS
          // measurement's base unit, so both sides share one reference scale and forward values
          // compare directly.
          if (bUnit == matchedUnit) {
            /* No unit Conversion required... */
            
            /* Check the operation of the unit */
            /* Check each combination of the operation */
            
            Vector v1 = (Vector)uom.get(measurement);

            int nc = v1.size();
                        
            double lValue;
            
            try {
                // Value of 1 source unit expressed in the shared base unit.
                lValue = convertValue(1.0,unit,false);
        
		/* Match the operation: exact comparison first, then approximate */
		for (int ndx = 0;matchUnit == null && ndx < (2 * nc);ndx++) {
		  // One index runs over the list twice: with nc = 3, ndx 0 to 2 compare exactly and ndx 3
		  // to 5 revisit elements 0 to 2 with eEQUAL. An exact match anywhere is preferred to an
		  // approximate one. With nc = 0 the loop body never runs.
		  boolean forward = ndx < nc;
		  try {
		      CSSUnit mUnit = (CSSUnit)v1.get(ndx % nc);
		      double uValue = convertValue
		      (1.0,mUnit,false);
		           
		      if (forward) {
		        if (uValue == lValue) {
		          matchUnit = mUnit;
		        }
		      } else {
			  if (eEQUAL(lValue,uValue)) {
			  	matchUnit = mUnit;
			  }
		      }
		  } catch (Exception e) {
		      e.printStackTrace();
		      return null;
		  }
		}
		
		if (matchUnit != null) {
		  // If neither pass matches, control falls to the final return null, and this branch adds
		  // no message.
		  return matchUnit;
		}
    		
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
          } else {
            /* Determine the value of the lUnit's baseUnit according to the local units */
            
            double value,bValue;
            
            // Bases differ, so 1 is carried back through both inverse transforms: first out of the
            // matched base unit's scale, then out of the source unit's. For example, if the
            // matched base has no offset or scaling, it gives 1, and a source unit with BU = 0.001
            // then gives 1 / 0.001 = 1000.
            matchUnit = null;
            
            try {
              value = 1.0;
              value = convertValue(value,matchedUnit,true);
              value = convertValue(value,unit,true);
              
              bValue = value;
            } catch (Exception e) {
              e.printStackTrace();
              return null;
            }
                        
            /* Determine if this ends up with the same value
             */
            
            Vector v1 = (Vector)uom.get(measurement);
            int nc = v1.size();
            
            double cValue;
            
            /* Perfect Match first */
            for (int ndx = 0;matchUnit == null && ndx < nc;ndx++) {
              try {
                CSSUnit mUnit = (CSSUnit)v1.get(ndx);
                
                cValue = convertValue(1.0,mUnit,true);

                if (cValue == bValue) {
                  matchUnit = mUnit;
                }
              } catch (Exception e) {
                e.printStackTrace();
                return null;
              }
            }

            /* Then allow a slight difference */
            for (int ndx = 0;matchUnit == null && ndx < nc;ndx++) {
              try {
                CSSUnit mUnit = (CSSUnit)v1.get(ndx);
                
                cValue = convertValue(1.0,mUnit,true);
                
                if (eEQUAL(bValue,cValue)) {
                  matchUnit = mUnit;        
                }
              } catch (Exception e) {
                e.printStackTrace();
                return null;
              }
            }
              
            if (matchUnit != null)
              return matchUnit;
            
            /* Report Error */ 
            errors.add(getSourceName() + " has a different base unit: " + lName + " for measure: " + measurement.getName() + " for unit: " + uName);
          }
        }
      }
    } else {
      /* Report Error */
      StringBuffer sb = new StringBuffer();
      // Lists every candidate name, nulls included, since none matched a CSS measurement or alias.
      sb.append("[");
	  
      for (int ndx2 = 0;ndx2 < ncm;ndx2++) {
        if (ndx2 > 0) {
          sb.append(", ");
        }
	    
        sb.append(names[ndx2]);
      }
	  
      sb.append("]");
      
      errors.add("CSS Missing Measure for: " + sb.toString() + " for unit: " + unit.getName());
    }
    
    /* Failed */
    return null;
  }
  
  private void writeString(PrintWriter pw,String value) {
    // Wraps a value in double quotes only when it contains a space; otherwise it is printed as it
    // is.
    if (value.indexOf(' ') != -1) {
      pw.print('"');
      pw.print(value);
      pw.print('"');
    } else {
      pw.print(value);
    }
  }
  
  protected final void writeAliasFile(String filename) {
    String sourceName = getSourceName();
    
    PrintWriter pw = null;

    try {
      // Header row first; then one row for each matched pair that the CSS side does not already
      // cover.
      pw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
    
      pw.print("PGA_Name,PGA_ParentName,PGA_ParentCode,PGA_Source");
      pw.println();
      
      // Row order follows HashMap iteration order and is not fixed.
      Iterator iter = matchedUnits.entrySet().iterator();
      
      while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry)iter.next();
          CSSUnit unit = (CSSUnit)entry.getKey();
          CSSUnit mUnit = (CSSUnit)entry.getValue();
          
          String matchName = mUnit.getName();
          String unitName = unit.getName();

          // A source name equal to the match name, or already one of its aliases by exact case,
          // needs no new alias row.
          if (!unitName.equals(matchName)) {
            int nc2 = mUnit.getAliasCount();
            boolean found = false;
            for (int ndx2 = 0;!found && ndx2 < nc2;ndx2++) {
              CSSAlias alias = mUnit.getAlias(ndx2);
              
              if (alias.getName().equals(unitName)) {
                found = true;
              }
            }
            
            if (found) {
              /* Already defined as an alias... */
            } else {
              /* Aliases do not contain the unitName... */
              writeString(pw,unitName);pw.print(',');
              // Row layout: the source unit name becomes the alias, the matched CSS unit is the
              // parent, "PGE_Unit" is the parent code and the source name fills the last column.
              writeString(pw,mUnit.getName());pw.print(',');
              writeString(pw,"PGE_Unit");pw.print(',');
              writeString(pw,sourceName);
              pw.println();
            }
          }
      }
    }
    
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Closing flushes the buffered output; it runs even after an exception so partial output is
      // written.
      if (pw != null)
        pw.close();
    }
 }

    /**
     * Tolerance comes from the number of digits the values print with. Take a = 0.3048 ("0.3048",
     * length 6) and b = 0.30480001 (length 10): the shorter length is 6, so dg = 3 and the
     * tolerance is 10^-3. dg is capped at 9. For a not above zero, or dg not above zero, the
     * tolerance is 1e-05.
     */
    public static boolean eEQUAL(double a,double b) {
        if(a == b) return true;
        else if(a > 0) {
            String sa = Double.toString(a);
            String sb = Double.toString(b);
            int dg = Math.min(sa.length(),sb.length()) - 3;
            double p;
            if(dg > 0) {
                p = Math.pow(10.0,(dg < 9) ? dg : 9.0);
                return GeomlibMath.eEQUAL(a,b,1.0 / p);
            }
        }
        return GeomlibMath.eEQUAL(a,b,1e-05);
    }

  protected final double convertValue(double val,CSSUnit cssUnit,boolean inverse) throws Exception {
    // A unit with no parameters is treated as identical to its base unit, and the value passes
    // through unchanged.
    int ncp = cssUnit.getParameterCount();
    
    if (ncp == 0) {
      return val;
    }
    
    CSSParameter aup,bup,cup,dup;
    // Defaults for absent parameters (AU = 0, BU = 1, CU = 1, DU = 0) reduce the formula to the
    // identity x.
    double au = 0,bu = 1,cu = 1,du = 0;

    aup = cssUnit.getParameter("AU");
    bup = cssUnit.getParameter("BU");
    cup = cssUnit.getParameter("CU");
    dup = cssUnit.getParameter("DU");

    if (aup != null) {
      au = aup.getNumericValue();
    }
    
    if (bup != null) {
      bu = bup.getNumericValue();
    }
    
    if (cup != null) {
      cu = cup.getNumericValue();
    }

    if (dup != null) {
      du = dup.getNumericValue();
    }
    
    // The inverse solves y = (AU + BU x) / (CU + DU x) for x. For example, with AU = 0, BU = 2.54,
    // CU = 100, DU = 0: forward 1 gives 0.0254, and inverse 0.0254 gives (100 * 0.0254) / 2.54 =
    // 1. These are double divisions, so a zero denominator yields Infinity or NaN instead of an
    // exception.
    if (inverse) {
        /* Inverse of (AU + BU * x) / (CU + DU * x) */
        val = (cu * val - au) / (bu - du * val);
    } else {
        /* (AU + BU * x) / (CU + DU * x) */
        val = (au + val * bu) / (cu + val * du);
    }
    
    return val;
  }
  
  public void process() {
    int count = 0;
    
    // Each productive pass removes at least one entry from the finite unmatchUnits map, so the
    // loop ends. count is the number of passes that matched something.
    while (processMeasures() > 0) {
        count++;
    }
    
    System.out.println("Found  = " + matchedUnits.size());
    System.out.println("Missing= " + unmatchUnits.size());
    System.out.println("Count  = " + readUnits.size());
    System.out.println("Errors = " + errors.size());
    System.out.println("Loops  = " + count);
    
    Iterator iter = errors.iterator();
    
    while (iter.hasNext()) {
      System.out.println((String)iter.next());
    }
    
    System.out.println();
    System.out.println("Unmatched units:");
    
    iter = unmatchUnits.keySet().iterator();
    while (iter.hasNext()) {
      CSSUnit unit = (CSSUnit)iter.next();
      // Units left here failed in every pass; their base unit and measurement are printed to help
      // trace why.
      System.out.println(unit.getName() + " BU=" + unit.getBaseUnit() + " ME=" + unit.getMeasurement() + " REM=" + unit.getRemarks());
    }
  }
  
  /**
   * Receives the lower-cased candidate name, and its result is looked up in the lower-cased
   * measurement maps.
   */
  public abstract String processMeasurementName(String name);
  
  public abstract HashMap getMeasurementMap();
  
  /***************************************/
  
  public abstract String getSourceName();

  public abstract void loadSourceData();
  
  public final String getReadUnitLookupTag(CSSUnit unit) {
    // Builds "measurement::name"; for example, measurement "length" and unit "ft" give
    // "length::ft", and a null measurement gives "::ft".
    StringBuffer sb = new StringBuffer(30);
    
    String measurement = unit.getMeasurement();
    
    if (measurement != null) {
      sb.append(measurement);
    }
    
    sb.append("::");
    sb.append(unit.getName());
    
    return sb.toString();
  }
  
  public final String getReadBaseUnitLookupTag(CSSUnit unit) {
    // Same shape, but with the base unit's name; for a unit in "length" whose base is "m" this
    // gives "length::m". That key finds the source unit registered under the name "m" only if that
    // unit has the same measurement string. A null base unit appends the text "null".
    StringBuffer sb = new StringBuffer(30);
    
    String measurement = unit.getMeasurement();
    
    if (measurement != null) {
      sb.append(measurement);
    }
    
    sb.append("::");
    sb.append(unit.getBaseUnit());
    
    return sb.toString();
  }
  
  public final void addSourceUnit(CSSUnit unit,String[] names) {
    String lookupName = getReadUnitLookupTag(unit);
    
    // A later unit with the same tag replaces the earlier one in readUnits.
    readUnits.put(lookupName,unit);
    unmatchUnits.put(unit,names);
  }
  
  private final void writeEntityAlias(CSSEntityAlias entity,String type,PrintWriter pw) throws Exception {
    String pga_name = entity.getName();
    String pga_remarks = entity.getRemarks();
    String pga_source = entity.getSource();
    String pga_createuser = entity.getCreateUser();
    String pga_createdate = entity.getCreateDate();
    String pga_modifyuser = entity.getModifyUser();
    String pga_modifydate = entity.getModifyDate();

    
    // Every line is "type:attribute:value", and PGA_Name comes first, because loadModel creates a
    // new object on PGA_Name and applies later lines to it. Null attributes are skipped.
    if (pga_name != null) {
      pw.print(type);
      pw.print(':');
      
      pw.print("PGA_Name");
      pw.print(':');
      pw.println(pga_name);
    } 
    
    if (pga_remarks != null) {
      pw.print(type);
      pw.print(':');
      
      pw.print("PGA_Remarks");
      pw.print(':');
      pw.println(pga_remarks);
    } 
    
    if (pga_source != null) {
      pw.print(type);
      pw.print(':');
      
      pw.print("PGA_Source");
      pw.print(':');
      pw.println(pga_source);
    } 
    
    if (pga_createuser != null) {
      pw.print(type);
      pw.print(':');
      
      pw.print("PGA_CreateUser");
      pw.print(':');
      pw.println(pga_createuser);
    } 
    
    if (pga_createdate != null) {
      pw.print(type);
      pw.print(':');
      
      pw.print("PGA_CreateDate");
      pw.print(':');
      pw.println(pga_createdate);
    } 
    
    if (pga_modifyuser != null) {
      pw.print(type);
      pw.print(':');
      
      pw.print("PGA_ModifyUser");
      pw.print(':');
      pw.println(pga_modifyuser);
    } 
    
    if (pga_modifydate != null) {
      pw.print(type);
      pw.print(':');
      
      pw.print("PGA_ModifyDate");
      pw.print(':');
      pw.println(pga_modifydate);
    } 
    
    int ndx,nc = entity.getAliasCount();
    // Alias lines follow their owner's lines, because loadModel attaches each alias to the most
    // recently named measurement or unit.
    for (ndx = 0;ndx < nc;ndx++) {
      CSSAlias alias = entity.getAlias(ndx);
      
      pga_name = alias.getName();
      pga_source = alias.getSource();
      
      if (pga_name != null) {
        pw.print("PGE_Alias");
        pw.print(':');

        pw.print("PGA_Name");
        pw.print(':');
        pw.println(pga_name);
      }
      
      if (pga_source != null) {
        pw.print("PGE_Alias");
        pw.print(':');

        pw.print("PGA_Source");
        pw.print(':');
        pw.println(pga_source);
      }
    }
    
  }
  
  private final void writeEntityParameter(CSSEntityParameter entity,String type,PrintWriter pw) throws Exception {
    
    String pga_operation = entity.getOperation();
    
    if (pga_operation != null) {
      pw.print(type);
      pw.print(':');
      
      pw.print("PGA_Operation");
      pw.print(':');
      pw.println(pga_operation);
    } 
    
    /* Write parameter data... */
    int ndx,nc = entity.getParameterCount();
    // Each parameter starts with its PGA_Name line, which makes loadModel create the parameter
    // before its value and unit lines arrive.
    for (ndx = 0;ndx < nc;ndx++) {
      CSSParameter parameter = entity.getParameter(ndx);
      
      String pga_name = parameter.getName();
      String pga_value = parameter.getStringValue();
      String pga_unit = parameter.getUnit();
      
      if (pga_name != null) {
        pw.print("PGE_Parameter");
        pw.print(':');

        pw.print("PGA_Name");
        pw.print(':');
        pw.println(pga_name);
      }
      
      if (pga_value != null) {
        pw.print("PGE_Parameter");
        pw.print(':');

        pw.print("PGA_Value");
        pw.print(':');
        pw.println(pga_value);
      }
      
      if (pga_unit != null) {
        pw.print("PGE_Parameter");
        pw.print(':');

        pw.print("PGA_Unit");
        pw.print(':');
        pw.println(pga_unit);
      }
    }
  }
  
  public final void writeModel(String filename) {
    PrintWriter pw = null;

    try {
      pw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
    
      // All measurements are written before any unit, so that when loadModel reads a unit's
      // PGA_Measurement line the measurement is already in the map and the unit can join its uom
      // list.
      Iterator iter = measurements.values().iterator();
      
      while (iter.hasNext()) {
          CSSMeasurement measurement = (CSSMeasurement)iter.next();
          
          String value;
          
          writeEntityAlias(measurement,"PGE_Measurement",pw);

          value = measurement.getBaseUnit();
          if (value != null) {
            pw.print("PGE_Measurement");
            pw.print(':');
            
            pw.print("PGA_BaseUnit");
            pw.print(':');
            pw.println(value);
          }
      }
      
      iter = units.values().iterator();
      
      while (iter.hasNext()) {
          CSSUnit unit = (CSSUnit)iter.next();
          
          String value;
          
          writeEntityAlias(unit,"PGE_Unit",pw);
          // Alias lines come before parameter lines, and both come before the base unit and
          // measurement lines.
          writeEntityParameter(unit,"PGE_Unit",pw);

          value = unit.getBaseUnit();
          if (value != null) {
            pw.print("PGE_Unit");
            pw.print(':');
            
            pw.print("PGA_BaseUnit");
            pw.print(':');
            pw.println(value);
          }
          
          value = unit.getMeasurement();
          if (value != null) {
            pw.print("PGE_Unit");
            pw.print(':');
            
            pw.print("PGA_Measurement");
            pw.print(':');
            pw.println(value);
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (pw != null) {
        pw.close();
      }
    }
 }
  
  public final void loadModel(String filename) {   
    BufferedReader br = null;

    try {
      br = new BufferedReader(new FileReader(filename));
      
      String line;

      boolean isMeasure = false;

      CSSMeasurement measure = null;
      CSSUnit unit = null;
      CSSAlias alias = null;
      CSSParameter param = null;
      while ((line = br.readLine()) != null) {
        
        // A limit of 3 keeps any further colons inside the value field. A line with no colon makes
        // array[1] throw, and the catch below then reports it and stops reading.
        String[] array = line.split(":",3);
        
        if (array[0].equals("PGE_Measurement")) {
          if (array[1].equals("PGA_Name")) {
            // Records whether the most recent PGA_Name line began a measurement or a unit, so that
            // the next PGE_Alias lines attach to the right owner.
            isMeasure = true;
            
            measure = new CSSMeasurement();
            measure.setAliasLoaded();
            measure.setName(array[2]);
            
            // Keys follow connectToCSS: lower-cased for measurements and exact case for units, so
            // resolveMeasure works the same after either load.
            measurements.put(array[2].toLowerCase(),measure);
          } else if (array[1].equals("PGA_Remarks")) {
            measure.setRemarks(array[2]);
          } else if (array[1].equals("PGA_Source")) {
            measure.setSource(array[2]);
          } else if (array[1].equals("PGA_CreateUser")) {
            measure.setCreateUser(array[2]);
          } else if (array[1].equals("PGA_CreateDate")) {
            measure.setCreateDate(array[2]);
          } else if (array[1].equals("PGA_ModifyUser")) {
            measure.setModifyUser(array[2]);
          } else if (array[1].equals("PGA_ModifyDate")) {
            measure.setModifyDate(array[2]);
          } else if (array[1].equals("PGA_BaseUnit")) {
            measure.setBaseUnit(array[2]);
          }
        } else if (array[0].equals("PGE_Alias")) {
          if (array[1].equals("PGA_Name")) {
            alias = new CSSAlias();
            alias.setName(array[2]);
            
            if (isMeasure) {
              measure.addAlias(alias);
              
              measurementAliases.put(array[2].toLowerCase(),measure);
            } else {
              unit.addAlias(alias);
              
              unitAliases.put(array[2],unit);
            }
          } else if (array[1].equals("PGA_Source")) {
            // Applies to the alias created by the most recent alias PGA_Name line.
            alias.setSource(array[2]);
          }
        } else if (array[0].equals("PGE_Unit")) {
          if (array[1].equals("PGA_Name")) {
            isMeasure = false;
            
            unit = new CSSUnit();
            unit.setAliasLoaded();
            unit.setParameterLoaded();
            unit.setName(array[2]);
            
            units.put(array[2],unit);
          } else if (array[1].equals("PGA_Remarks")) {
            unit.setRemarks(array[2]);
          } else if (array[1].equals("PGA_Source")) {
            unit.setSource(array[2]);
          } else if (array[1].equals("PGA_CreateUser")) {
            unit.setCreateUser(array[2]);
          } else if (array[1].equals("PGA_CreateDate")) {
            unit.setCreateDate(array[2]);
          } else if (array[1].equals("PGA_ModifyUser")) {
            unit.setModifyUser(array[2]);
          } else if (array[1].equals("PGA_ModifyDate")) {
            unit.setModifyDate(array[2]);
          } else if (array[1].equals("PGA_BaseUnit")) {
            unit.setBaseUnit(array[2]);
          } else if (array[1].equals("PGA_Measurement")) {
            // The unit joins a uom list only when its measurement, matched without regard to case,
            // was read earlier; the measurement string is stored on the unit either way.
            CSSMeasurement unitMeasure = (CSSMeasurement)measurements.get(array[2].toLowerCase());
            
            if (unitMeasure != null) {
              Vector v1 = (Vector)uom.get(unitMeasure);
              
              if (v1 == null) {
                v1 = new Vector();
                uom.put(unitMeasure,v1);
              }
              
              v1.add(unit);
            }
            
            unit.setMeasurement(array[2]);
          } else if (array[1].equals("PGA_Operation")) {
            unit.setOperation(array[2]);
          }
        } else if (array[0].equals("PGE_Parameter")) {
          if (array[1].equals("PGA_Name")) {
            param = new CSSParameter();
            param.setName(array[2]);
            
            // Parameters attach to the current unit, which convertValue later reads through
            // getParameter by name.
            unit.addParameter(param);
          } else if (array[1].equals("PGA_Value")) {
            param.setValue(array[2],"");
          } else if (array[1].equals("PGA_Unit")) {
            param.setUnit(array[2]);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (br != null)
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }
}
