/*
 * Turns a set of calculation range results into a WITSML log. extractObjects reads the calcs from
 * the root, opens the wellbore, slot and well, builds unit conversions from engine options and
 * picks the torque-and-drag or hydraulics column table. makeLogHeader adds header parts and one
 * curve per column, leaving startIndex and endIndex empty. makeLogData writes one comma-separated
 * row per range result and then fills those two index parts. Header and rows both walk opStrings
 * in the same order, so curve positions match row values; reset clears this per-run state.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Datum;
import com.vallavio.aberdeen.interop.ideas.sdk.EditableObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.ConversionHelper;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.net.model.Key;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class CalcResultsConverter extends WellboreLogConverter {
  /**
   * Each row is MD, TVD, optionally rig torque and hook load, then for each opStrings group one
   * value per calc, with k as the inner loop.
   */
  protected void makeLogData() throws MappingEngineException {
	  int i;
	  
	  // The row count comes from the first calc only, and every calc's list is read with the same
	  // i. Any list shorter than rs makes get throw, and the whole call fails with
	  // MappingEngineException.
	  int rs = opResults[0].size();
	  int os = opStrings.length;
	  
	  EditableObject cr, c;
	  
	  double sIdx = Double.NaN, eIdx = Double.NaN;
	  double md, tvd;
	  // The offsets stay zero when no datum is found or reading it fails, so depths then pass
	  // through unshifted.
	  double odm = 0, odt = 0;
	  
	  Number n;
	  Datum dtm;
	  
	  StringBuffer vals = new StringBuffer(100);
	  WITSMLDocumentPart v;
	  
	  IdeasSession s;
	  
	  try {
		  s = wb.getSession();
	      
	      n = ((PositionProvider)s).objectDetermineCoordinateValue(wb.getKey(), PositionProvider.VERTICAL_DATUM);
	      if (n != null) {
	          dtm = (Datum) BaseObject.newInstance(s, n.longValue());
	          
	          odm = dtm.getAlongHoleAboveSlot();	//Along-hole offset above slot, added to MD index depths
	          odt = dtm.getElevationAboveSlot();	//Elevation above slot, added to TVD depths
	      }
	  }
	  catch (Exception ex) {
	      //Unable to get offsets; may not be available in this record...
	  }
	  
	  try {
		  for (i = 0; i < rs; i++) {
			  cr = (EditableObject) opResults[0].get(i);
			  
			  // The datum offsets are added before unit conversion, so they are in source units.
			  // For example, MD 1000 with odm 25 becomes 1025 and only then goes through
			  // depthConv.
			  md = cr.getDoubleAttribute("MD");
			  tvd = cr.getDoubleAttribute("TVD");
			  
			  if (!Double.isNaN(md)) md += odm;
			  if (!Double.isNaN(tvd)) tvd += odt;
		      
		      if (depthConv != null) {
		    	  md = depthConv.convertValue(md);
		    	  tvd = depthConv.convertValue(tvd);
		      }
		      
		      // The start index is the first row's final MD and the end index is the last row's.
		      // With no rows both stay NaN, and the header gets DEFAULT_NULL_VALUE.
		      if (i == 0) {
		    	  sIdx = md;
		    	  eIdx = md;
		      }
		      else eIdx = md;
		      
		      // NaN or infinite values are written as DEFAULT_NULL_VALUE, so every row keeps the
		      // same column count as the header.
		      if (Double.isNaN(md) || Double.isInfinite(md))
		    	  vals.append(DEFAULT_NULL_VALUE);
		      else vals.append(md);
		      
		      vals.append(',');
		      
		      if (Double.isNaN(tvd) || Double.isInfinite(tvd))
		    	  vals.append(DEFAULT_NULL_VALUE);
		      else vals.append(tvd);
		      
		      // These two columns match TORQRIG and HKLDRIG in makeLogHeader. Only hook load is
		      // converted; torque stays in N.m as the header declares.
		      if (doConstants) {
		    	  double tr = cr.getDoubleAttribute("RigMaxTorque");
		    	  double hkr = cr.getDoubleAttribute("RigMaxHookLoad");
		      
		    	  if (largeMassConv != null) hkr = largeMassConv.convertValue(hkr);
		    
		    	  vals.append(',');	//Start next field
		      
		    	  if (Double.isNaN(tr) || Double.isInfinite(tr))
		    		  vals.append(DEFAULT_NULL_VALUE);
		    	  else vals.append(tr);
		    	  
		    	  vals.append(',');
		      
		    	  if (Double.isNaN(hkr) || Double.isInfinite(hkr))
		    		  vals.append(DEFAULT_NULL_VALUE);
		    	  else vals.append(hkr);
		      }
		      
		      String uom;
		      
		      // Each operator takes five entries: mnemonic, unit, attribute, conversion tag and
		      // description. With two calcs, the order is TORQ for calc 0, TORQ for calc 1, then
		      // TORQMU for each calc.
		      for (int j = 0; j < os; j += 5) {
		    	  for (int k = 0; k < opCount; k++) {
		    		  c = null;
		    		  
		    		  uom = opStrings[j + 3];
		    		  
		    		  double val = Double.NaN;
		    		  
		    		  // Groups tagged "CalcItem" read the attribute from the first item of that
		    		  // row's CalcItemList set, not from the row itself. If the set is null, the
		    		  // value stays NaN and is written as the null value.
		    		  if (uom != null && uom.indexOf("CalcItem") != -1) {
		    			  Collection cl = ((EditableObject)opResults[k].get(i)).getSetAttribute("CalcItemList", BaseObject.NO_LOCK);
		    			  
		    			  if (cl != null)
		    				  c = (EditableObject) cl.iterator().next();
		    		  }
		    		  else
		    			  c = (EditableObject) opResults[k].get(i);
		    		  
		    		  if (c != null)
		    			  val = c.getDoubleAttribute(opStrings[j + 2]);
		    		  
		    		  // The tag picks the same helper whose unit string makeLogHeader puts in
		    		  // place of X, Y or Z. A null helper leaves the value in source units, which
		    		  // matches the default unit names kg, Pa and kg/m3.
		    		  if (uom != null) {
		    			  if (uom.indexOf("KG->X") != -1 && largeMassConv != null) 		//Convert mass value(s); include the "X"
		    				  val = largeMassConv.convertValue(val);
		    			  else if (uom.indexOf("Pa->Y") != -1 && fluidPressureConv != null)	//Convert pressure/stress value(s); include the "Y"
		    				  val = fluidPressureConv.convertValue(val);
		    			  else if (uom.indexOf("KG/M3->Z") != -1 && fluidDensityConv != null)	//Convert density value(s); include the "Z"
		    				  val = fluidDensityConv.convertValue(val);
		    		  }
		    		  
		    		  vals.append(',');
		    		  
		    		  if (Double.isNaN(val) || Double.isInfinite(val))
			    		  vals.append(DEFAULT_NULL_VALUE);
			    	  else vals.append(val);
		    	  }
		      }
		      
		      // For 1.1/1.2 output each row also carries a 1-based index, so row i=0 gets "1".
		      v = new WITSMLDocumentPart("data", vals.toString());
		      if (is120) v.setAttribute("index", Integer.toString(i + 1));
		      
		      logdata.addPart(v);
		      
		      // The buffer is reused, so it must be emptied before the next row is built.
		      vals.setLength(0);
		  }
		  
		  // These parts were added empty by makeLogHeader and are only filled here.
		  if (Double.isNaN(sIdx))
			  logheader.getPart("startIndex").setTextdata(DEFAULT_NULL_VALUE);
		  else logheader.getPart("startIndex").setTextdata(Double.toString(sIdx));
		  
		  if (Double.isNaN(eIdx))
			  logheader.getPart("endIndex").setTextdata(DEFAULT_NULL_VALUE);
		  else logheader.getPart("endIndex").setTextdata(Double.toString(eIdx));
	  }
	  catch (Exception ex) {
		  throw new MappingEngineException("Unable to populate log data", ex);
	  }
  }
  
  /**
   * The creation date comes from the calculation record that the first calc's CalculationKey
   * points to. Type names are capitalised for 1.1/1.2 and lower case otherwise.
   */
  protected boolean makeLogHeader() throws MappingEngineException {
	  WITSMLDocumentPart v;
	  String dc = (is120 ? "Double" : "double"), uom;
	  BaseObject rr;
	  int col = 1, os;
	  
	  try {
		  EditableObject cr = calcResults[0];
		  
		  long k = cr.getKeyAttribute("CalculationKey");
		  rr = BaseObject.newInstance(cr.getSession(), k);
		  
		  logheader.addPart(new WITSMLDocumentPart("runNumber", "1.0"));
		  logheader.addPart(new WITSMLDocumentPart("creationDate", WITSMLTools.getWITSMLDate(rr.getDateAttribute("Made").getTime())));
		  // The description is chosen by comparing references with the hydraulics table, as
		  // extractObjects assigns one of the two constants.
		  logheader.addPart(new WITSMLDocumentPart("description", ((opStrings == HYD_OP_STRINGS) ? "Hydraulics Results Log" : "Torque & Drag Results Log")));
		  //NOTE: For 1.3.1 knowledge, assume Measure Depth as index type
		  logheader.addPart(new WITSMLDocumentPart("indexType", (is120 ? "Depth" : "measured depth")));
		  
		  // These are placeholders; makeLogData fills them once the depth range is known.
		  logheader.addPart(new WITSMLDocumentPart("startIndex", ""));
		  logheader.addPart(new WITSMLDocumentPart("endIndex", ""));
		  
		  logheader.addPart(new WITSMLDocumentPart("direction", (is120 ? "Increasing" : "increasing")));
		  
		  v = new WITSMLDocumentPart("indexCurve", "DEPTH");
		  if (is131) v.setAttribute("columnIndex", "1");
		  logheader.addPart(v);
		  if (is120) logheader.addPart(new WITSMLDocumentPart("indexUnits", depthUnits));
		  
		  // Columns are numbered from 1, so DEPTH is column 1, matching the indexCurve
		  // columnIndex.
		  addCurve(col++, "DEPTH", depthUnits, DEFAULT_NULL_VALUE, null, null, dc, "Measured Depth");
		  addCurve(col++, "TVD",   depthUnits, DEFAULT_NULL_VALUE, null, null, dc, "True Vertical Depth");
		  
		  if (doConstants) {
			  addCurve(col++, "TORQRIG", "N.m", DEFAULT_NULL_VALUE, null, null, dc, "Rig Max Torque");
			  addCurve(col++, "HKLDRIG", largeMassUnits, DEFAULT_NULL_VALUE, null, null, dc, "Rig Max Pull");
		  }
		  
		  os = opStrings.length;	//Operators Strings length
		  
		  // This uses the same loop order as makeLogData (operator outer, calc inner), so curve
		  // numbers line up with row values.
		  for (int i = 0; i < os; i += 5) {

			  for (int j = 0; j < opCount; j++) {
				  // The unit letters X, Y and Z become the units chosen in extractObjects; any
				  // other unit such as "N.m" is used as written.
				  uom = opStrings[i + 1];
				  if (opStrings[i + 1].equals("X"))
					  uom = largeMassUnits;
				  else if (opStrings[i + 1].equals("Y"))
					  uom = fluidPressureUnits;
				  else if (opStrings[i + 1].equals("Z"))
					  uom = fluidDensityUnits;
				  
				  // Torque and drag names carry the mode prefix, e.g. mode "A" gives "A:TORQ".
				  // Hydraulics names do not when there is a single calc.
				  addCurve(col++, (opStrings == HYD_OP_STRINGS && opCount == 1 ? opStrings[i] : opModes[j] + ":" + opStrings[i]), uom, DEFAULT_NULL_VALUE, null, null, dc, opStrings[i + 4]);
			  }
		  }
		  
		  return false;
	  }
	  catch (Exception ex) {
		  throw new MappingEngineException("Unable to populate log header", ex);
	  }
  }
  
  /**
   * Each element of the root's __SetContents__ set is one calc; its CalcName becomes the curve
   * prefix and its CalcRangeResultList gives the rows. An empty or missing set stops the
   * conversion.
   */
  protected void extractObjects(Object root, Object log) throws MappingEngineException {
	  long k;
	  EditableObject cr = (EditableObject) root;
	  Collection r = null;
	  
	  try {
		  r = cr.getSetAttribute("__SetContents__", BaseObject.NO_LOCK);
	  }
	  catch (IdeasException ex) {
		  throw new MappingEngineException("Unable to get range result editables", ex);
	  }
	  
	  if (r == null || r.size() == 0) throw new MappingEngineException("No range results available");

	  try {
		  opCount = r.size();
		  opModes = new String[opCount];
		  calcResults = new EditableObject[opCount];
		  // The result sets are copied into Vectors so rows can be read by position; row order
		  // follows each set's iteration order.
		  opResults = new Vector[opCount];
		  
		  Iterator it = r.iterator();
		  int i = 0;
		  while (it.hasNext()) {
			  calcResults[i] = (EditableObject) it.next();
			  opResults[i] = new Vector(calcResults[i].getSetAttribute("CalcRangeResultList", BaseObject.NO_LOCK));
			  opModes[i] = calcResults[i].getStringAttribute("CalcName");
			  i++;
		  }
	  }
	  catch (IdeasException ex) {
		  throw new MappingEngineException("Unable to get range results", ex);
	  }
		  
	  try {
		  // The wellbore, and from it the slot and well, come from the first calc only.
		  k = calcResults[0].getKeyAttribute("Wellbore");
		  wb = BaseObject.newInstance(calcResults[0].getSession(), k);
		 
	      wb.open(false);
	  }
	  catch (IdeasException ex) {
		  throw new MappingEngineException("Unable to get range results", ex);
	  }
	  
	  try {
	      // A slot is required, so any failure here stops the conversion; a null well is accepted
	      // and simply not opened.
	      slt = wb.getPointerAttribute("Slot", BaseObject.NO_LOCK);
	      
	      slt.open(false);
	  }
	  catch (Exception ex) {
	      throw new MappingEngineException("Unable to obtain slot", ex);
	  }
	  
	  try {
	      well = wb.getPointerAttribute("Well", BaseObject.NO_LOCK);
	      
	      if (well != null)
	          well.open(false);
	  }
	  catch (Exception ex) {
	      throw new MappingEngineException("Unable to obtain well", ex);
	  }
	  
	  // Each option holds a key string for a conversion. If the helper can't be built with an
	  // IdeasException, it stays null and the default unit string is used.
	  String cs = (String) getMappingEngine().getOption("depthConv");
	  
	  if (cs != null) {
	      try {
	          k = Key.parseKey(cs);

              IdeasSession s = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
              
              depthConv = new ConversionHelper(s, k);
	      }
	      catch (IdeasException ex) {
	          //Failed to set conversion; use default
	      }
	  }

      depthUnits = (depthConv != null ? depthConv.getUnitString() : "m");
      
      cs = (String) getMappingEngine().getOption("materialLargeMassConv");
	  
	  if (cs != null) {
	      try {
	          k = Key.parseKey(cs);

              IdeasSession s = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
              
              largeMassConv = new ConversionHelper(s, k);
	      }
	      catch (IdeasException ex) {
	          //Failed to set specified conversion; use default
	      }
	  }
	  
	  largeMassUnits = (largeMassConv != null ? largeMassConv.getUnitString() : "kg");
      
      cs = (String) getMappingEngine().getOption("fluidDensityConv");
	  
	  if (cs != null) {
	      try {
	          k = Key.parseKey(cs);

              IdeasSession s = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
              
              fluidDensityConv = new ConversionHelper(s, k);
	      }
	      catch (IdeasException ex) {
	          //Failed to set conversion; use default
	      }
	  }
	  
	  fluidDensityUnits = (fluidDensityConv != null ? fluidDensityConv.getUnitString() : "kg/m3");
      
      cs = (String) getMappingEngine().getOption("fluidPressureConv");
	  
	  if (cs != null) {
	      try {
	          k = Key.parseKey(cs);

              IdeasSession s = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
              
              fluidPressureConv = new ConversionHelper(s, k);
	      }
	      catch (IdeasException ex) {
	          //Failed to set conversion; use default
	      }
	  }
	  
	  fluidPressureUnits = (fluidPressureConv != null ? fluidPressureConv.getUnitString() : "Pa");
	  
	  // A missing option or "T&D" selects torque-and-drag columns plus the rig constants, and
	  // "Hydraulics" selects the hydraulics columns without them. Any other value leaves opStrings
	  // and doConstants as they were.
	  cs = (String) engine.getOption(CALC_RESULTS_LOG_TYPE);
	  
	  if (cs == null || cs.equals("T&D")) {
		  opStrings = TAD_OP_STRINGS;
		  doConstants = true;
	  }
	  else if (cs != null && cs.equals("Hydraulics")) {
		  opStrings = HYD_OP_STRINGS;
		  doConstants = false;
	  }
  }
  
  /**
   * The log uid is the first calc's CalculationKey as a string; the attribute and element names
   * differ for 1.1/1.2 output.
   */
  protected void setupLogID() throws Exception {
  	EditableObject rec = calcResults[0];
  	
      log.setAttribute(is120 ? "uidLog" : "uid", IdeasKey.keyToString(rec.getKeyAttribute("CalculationKey")));
      log.addPart(new WITSMLDocumentPart(is120 ? "nameLog" : "name", rec.getStringAttribute("CalculationName")));
  }
  
  /**
   * Clears every per-run field, so a reused converter carries no results, conversions or units
   * into the next run.
   */
  public void reset(ObjectMappingEngine engine) {
	  super.reset(engine);
	  
	  opStrings = null;
	  doConstants = false;
	  opCount = 0;
	  calcResults = null;
	  opModes = null;
	  opResults = null;
	  depthConv = null;
	  largeMassConv = null;
	  fluidDensityConv = null;
	  fluidPressureConv = null;
	  depthUnits = null;
	  largeMassUnits = null;
	  fluidDensityUnits = null;
	  fluidPressureUnits = null;
  }
  
  /**
   * Eleven groups of five entries give 11 × opCount curves. Unit X means the large-mass unit and Y
   * the pressure unit; the tag "CalcItem" means the value is read from the CalcItemList item.
   */
  private static final String[] TAD_OP_STRINGS = {
	  "TORQ", "N.m",	"SurfaceTorque", null,	"Torque",
	  "TORQMU", "N.m", "DeratedCxnTorsionalYield", "CalcItem", "Connection Make Up Torque",
	  "DRPTORYLD", "N.m", "DeratedTorsionalYield", null, "Derated Pipe Torsional Yield",
	  "HKLD", "X",	 "HookLoad", "KG->X", "Hook Load",
	  "PIPEYLD", "X", "MaximumHookLoad", "KG->X", "Pipe Tensile Yield",
	  "CONYLD", "X",  "CxnTensileYield", "KG->X", "Connection Tensile Yield",
	  "PIPEYLDDR", "X",  "DeratedPipeTensileYield", "KG->X", "Derated Pipe Tensile Yield",
	  "CONYLDDR", "X",  "DeratedCxnTensileYield", "KG->X", "Derated Connection Tensile Yield",
	  "HKLDWOB", "X",  "MaxWOBHookLoad", "KG->X", "Max WOB Hook Load",
	  "VMSTRS", "Y", "VonMisesStress", "Pa->Y", "Von Mises Stress",
	  "YLDSTRS", "Y", "YieldStress", "Pa->Y", "Yield Stress"
  };
  
  /**
   * There are two groups, ECD in density units (Z) and SPP in pressure units (Y); this table never
   * uses the rig constant columns.
   */
  private static final String[] HYD_OP_STRINGS = {
	  "ECD", "Z", "ECD", "KG/M3->Z","Equivalent Circulating Density",
	  "SPP", "Y", "SPP", "Pa->Y", "Surface Pump Pressure"
  };

  private String[] opStrings = null;
  private boolean doConstants = false;
  
  private int opCount = 0;
  private EditableObject[] calcResults = null;
  private String[] opModes = null;
  private Vector[] opResults = null;
  
  /**
   * A null helper means values keep their source units.
   */
  private ConversionHelper depthConv = null, largeMassConv = null, fluidDensityConv = null, fluidPressureConv = null;
  private String depthUnits = null, largeMassUnits = null, fluidDensityUnits = null, fluidPressureUnits = null; 
  
  public static final String CALC_RESULTS_LOG_TYPE = "CalcResultsLogType";
}
