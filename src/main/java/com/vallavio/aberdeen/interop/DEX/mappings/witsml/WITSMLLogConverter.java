/*
 * Converts a WITSML log into DEX pressure and temperature business objects. convertObject finds
 * the log's curve descriptions, picks curves by mnemonic through the alias sets, and creates Pore
 * Pressure and Fracture Gradient objects when both MD and TVD curves exist. Temperature goes
 * either into an Undisturbed Temperature object or into the existing Casing Scheme, depending on
 * an engine option. The private convert*Log helpers read comma-separated rows from every logData
 * part and add point instances to results. They rely on logObj, bo and results having been set by
 * convertObject.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.ObjectModelException;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.math.GeomlibMath;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class WITSMLLogConverter extends WITSMLConverter {
    /**
     * The three fields hold the log being converted; convertObject sets them and the helpers read
     * them.
     */
    private WITSMLDocumentPart logObj=null;
    private WITSMLDocumentPart logHeader=null;
    private Collection logCurves=null;

    /**
     * Engine option key; only a value of "true", in any letter case, selects the Undisturbed
     * Temperature output instead of casing-scheme temperatures.
     */
    public static String OPTION_ADDITIONAL_TEMP = "DEXOutputAdditionalTemp"; 
    
    public void reset(ObjectMappingEngine engine) {
	super.reset(engine);
	logObj = logHeader = null;
	logCurves = null;
    }

    /**
     * Alias entries must be lower case because findLogCurve lowercases a mnemonic before looking
     * it up.
     */
    private static HashSet mdAliases=new HashSet();
    private static HashSet tvdAliases=new HashSet();
    private static HashSet ppresAliases=new HashSet();
    private static HashSet fpresAliases=new HashSet();
    private static HashSet tempAliases=new HashSet();
    static {
	mdAliases.add("mdepth".intern());
	mdAliases.add("depth".intern());
	mdAliases.add("md".intern());
	tvdAliases.add("vdepth".intern());
	tvdAliases.add("tvd".intern());
	ppresAliases.add("porepressure".intern());
	ppresAliases.add("pres"); // THIS IS AN ABBREVIATION FOR PP!!!!!
	ppresAliases.add("fp");
	fpresAliases.add("fracpressure".intern());
	fpresAliases.add("fpres");
	fpresAliases.add("bp");
	tempAliases.add("temperature".intern());
	tempAliases.add("temp".intern());
	tempAliases.add("ft");
    }

    /**
     * Returns the first curve in logCurves whose mnemonic, or its mnemAlias when the mnemonic
     * cannot be read, matches an alias regardless of case, and returns null when none matches. For
     * example, a mnemonic of "TVD" becomes "tvd" and matches tvdAliases.
     */
    private WITSMLDocumentPart findLogCurve(HashSet aliases) {
	Iterator it = logCurves.iterator();
	while (it.hasNext()) {
	    WITSMLDocumentPart logCurve = (WITSMLDocumentPart)it.next();
	    String mnem = null;
	    try {
		mnem = logCurve.getPart("mnemonic").getTextdata();
	    } catch(Exception e) {}
	    if (mnem == null)
		try {
		    mnem = logCurve.getPart("mnemAlias").getTextdata();
		} catch(Exception e) {}
	    // A curve that has neither part gives a null key, which is in no alias set, so that curve
	    // is skipped.
	    if (aliases.contains(mnem == null? null:mnem.toLowerCase()))
		return logCurve;
	}
	return null;
    }

    public Collection convertObject(Object obj, Object condidate) throws MappingEngineException {
	// The version flags must be set before the header lookup below, which depends on them.
	super.convertObject(obj, condidate);
	Collection subs = null;
	WITSMLDocumentPart wmlPart = null;
	try {
	    wmlPart = (WITSMLDocumentPart)obj;
	    if (wmlPart == null) throw new Exception();
	} catch(Exception e) {
	    throw new MappingEngineException("No object to convert");
	}
	logObj = wmlPart;
	try {  // if this one fails, then logCurves remain null
	    // In 1.3.1 the logCurveInfo entries sit directly on the log; for other versions they are
	    // nested under logHeader.
	    logHeader = isWITSML13?logObj:logObj.getPart("logHeader");
	    logCurves = logHeader.getParts("logCurveInfo");
	} catch(Exception e) {}
	if (logHeader == null)
	    throw new MappingEngineException("No LogHeader information");
        if (logCurves == null || logCurves.size() == 0)
	    throw new MappingEngineException("No LogCurveInfo information");
	if (dexConn == null || dexConn.getFileData() == null)
	    throw new IllegalArgumentException("Sink repository is not ready !!");
	// A new set is created on every call; the helpers add point instances here alongside the
	// business objects.
	results = new HashSet();
	// Scan for relevant curves
	WITSMLDocumentPart md = findLogCurve(mdAliases);
	WITSMLDocumentPart tvd = findLogCurve(tvdAliases);
	WITSMLDocumentPart pp = findLogCurve(ppresAliases);
	WITSMLDocumentPart fp = findLogCurve(fpresAliases);
	WITSMLDocumentPart temp = findLogCurve(tempAliases);
	// Pressure output needs two separate curves, one for MD and one for TVD.
	if (md != null && tvd != null && md != tvd) {
	    if (pp != null) {
		// bo is reassigned before each helper runs, because the helpers parent their points to bo.
		bo = makeBusinessObject("Pore Pressure", logObj.getAttribute("uidWellbore"));
		results.add(bo);
		try {
		    convertPressureLog(bo.getObjectDescription().getChild("POREPRESSURE"), md, tvd, pp);
		} catch(Exception e) {
		    throw new MappingEngineException("Unable to create Pore Pressure", e);
		}
	    }
	    if (fp != null) {
		bo = makeBusinessObject("Fracture Gradient", logObj.getAttribute("uidWellbore"));
		results.add(bo);
		try {
		    convertPressureLog(bo.getObjectDescription().getChild("FRACPRESSURE"), md, tvd, fp);
		} catch(Exception e) {
		    throw new MappingEngineException("Unable to create Fracture Gradient", e);
		}
	    }
	}
	if (temp != null) {
	    // If this option is not set to 'true', temperature logs are added to the casing scheme
	    // temperatures.
	    String ct_opt = (String)engine.getOption(OPTION_ADDITIONAL_TEMP);
	    // Boolean.valueOf returns true only for "true", ignoring case; a missing option leads to
	    // the casing-scheme path.
	    if (ct_opt != null && Boolean.valueOf(ct_opt).equals(Boolean.TRUE)) {
		// Check the option to create ROP style temperature business object.
		if (tvd != null) {
		    bo = makeBusinessObject("Undisturbed Temperature", logObj.getAttribute("uidWellbore"));
		    results.add(bo);
		    try {
			convertAdditionalTemperatureLog(bo.getObjectDescription().getChild("ADDITIONAL-TEMP"), tvd, temp);
		    } catch(Exception e) {
			throw new MappingEngineException("Unable to create Undisturbed Temperature", e);
		    }
		}
	    }
	    else {
		// Lookup the casing scheme business object 
		if (md != null) {
		    try {
			// A Casing Scheme that is missing or not unique is not an error here: the temperature
			// data is dropped and the results so far are returned.
			bo = findBusinessObject("Casing Scheme", false);
		    } catch(Exception e) {
			return results;
		    }
		    try {
			// Add the temperature information to the casing scheme
			ObjectDescription casOd = bo.getObjectDescription().getChild("SCHEME");
			Vector casings = new Vector();
			// Only direct children whose description is the SCHEME child are collected, in
			// child-iterator order; convertTemperatureLog treats that order as increasing depth.
			Iterator ci = bo.getChildIterator();
			while (ci.hasNext()) {
			    ObjectInstance casing = (ObjectInstance)ci.next();
			    if (casing.getObjectDescription() == casOd)
				casings.add(casing);
			}
			if (casings.size() > 0) 
			    convertTemperatureLog(casings, casOd, md, temp);
		    }
		    catch(Exception e) {
			throw new MappingEngineException("Unable to add temperature log to Casing scheme", e);
		    }
		}
	    }
	}	
	return results;
    }

    /**
     * Walks the data rows and the casing schemes in step, assuming both run in increasing measured
     * depth. A row whose MD falls within a scheme's top-to-shoe range, or within 1e-5 of either
     * end, yields a USER-TEMPERATURE point under that scheme. A row deeper than the shoe is handed
     * back for the next scheme. Missing column indices or null values abort the method with an
     * ObjectModelException.
     */
    private void convertTemperatureLog(Vector casings, ObjectDescription casOd,
    				       WITSMLDocumentPart md, WITSMLDocumentPart temp) throws ObjectModelException {
	
	if (casings.size() == 0)
	    throw new ObjectModelException("Passed in list of schemes is empty");

	ObjectDescription tempOd = casOd.getChild("USER-TEMPERATURE");
	if (tempOd == null)
	    throw new ObjectModelException("Cannot locate USER-TEMPERATURE schema");

	int ccol, tcol, i=Integer.MAX_VALUE, j=Integer.MAX_VALUE;
	try {
	    ccol = Integer.parseInt(md.getPart("columnIndex").getTextdata()); 
	    tcol = Integer.parseInt(temp.getPart("columnIndex").getTextdata());
	    // WITSML column indices start at 1, so each is shifted to an array index; for example,
	    // columnIndex 3 reads ls[2].
	    ccol--; tcol--;
	}
	catch(Exception e) {
	    throw new ObjectModelException("No column index information available on curves.");
	}
	// A row must have at least max+1 fields for both columns to be read.
	int max = Math.max(ccol, tcol);
	String cunits=null;
	String tunits=null;
	// When a curve has no unit part, its unit stays null and is passed to convertUnit as null.
	try {
	    cunits = md.getPart("unit").getTextdata();
	} catch(Exception e) {}
	try {
	    tunits = temp.getPart("unit").getTextdata();
	} catch(Exception e) {}
	String cZunit = tempOd.getFieldDescription("DEPTH-MD").getUnit();
	String tZunit = tempOd.getFieldDescription("TEMP").getUnit();
	String tval;
	double newC, newT;
	double cnull, tnull;
	try {
	    cnull = Double.parseDouble(md.getPart("nullValue").getTextdata());
	    tnull = Double.parseDouble(temp.getPart("nullValue").getTextdata());
	}
	catch(Exception e) {
	    throw new ObjectModelException("No null value information available on curves.");
	}

	// The rows of all logData parts are merged into one list, so dataIndex can carry on from one
	// scheme to the next.
	Vector data = new Vector(100);
	Iterator logDataI = null;
	try {
	    logDataI = logObj.getParts("logData").iterator();
	}
	catch(Exception e) {}
	while (logDataI != null && logDataI.hasNext()) {
	    Iterator dataI = null;
	    WITSMLDocumentPart logData = (WITSMLDocumentPart)logDataI.next();
	    try {
		dataI = logData.getParts("data").iterator();
	    } catch(Exception e) {}
	    while (dataI != null && dataI.hasNext())
		data.add(dataI.next());
	}
	// Iterate over schemes and data.
	Iterator ckI = casings.iterator();
	int dataSize = data.size();
	int dataIndex = 0;
	while (ckI.hasNext() && dataIndex < dataSize) { 
	    ObjectInstance casing = (ObjectInstance)ckI.next();
	    double topDepth = ((Double)casing.getAttribute("TOP-MEASURED-DEPTH")).doubleValue();
	    double shoeDepth = ((Double)casing.getAttribute("SHOE-MEASURED-DEPTH")).doubleValue();
	    newC = 0;
	    do {
		WITSMLDocumentPart lineData = (WITSMLDocumentPart)data.get(dataIndex); dataIndex++;
		String line = lineData.getTextdata();
		// A limit of -1 keeps trailing empty fields, so column positions hold; for example,
		// "1000,,85" splits into 3 fields.
		String[] ls = line.split(",",-1);
		// A continue here jumps to the loop condition, so a skipped row still compares the last
		// newC with the shoe depth.
		if (ls.length <= max) continue; // no entries on this line.
		newC = Double.parseDouble(ls[ccol]);
		if (newC == cnull) continue; // null values
		newC = WITSMLToDEXEngine.convertUnit(newC, cunits, cZunit);
		// Example: for a scheme from 0 to 1500, a row at 1500.000004 still counts because of the
		// tolerance. Rows shallower than topDepth fall through and are skipped.
		if ((newC >= topDepth && newC <= shoeDepth) ||
		    GeomlibMath.eEQUAL(topDepth, newC, 1.0e-5) ||
		    GeomlibMath.eEQUAL(shoeDepth, newC, 1.0e-5))  {
		    // This new depth value looks like a good one.
		    tval = ls[tcol]; newT = Double.parseDouble(tval);
		    if (newT != tnull) {
			// so if temp is null, we will just go over it
			newT = WITSMLToDEXEngine.convertUnit(newT, tunits, tZunit);
			ObjectInstance pnt = new ObjectInstance(tempOd);
			pnt.setAttribute("DEPTH-MD", new Double(newC));
			pnt.setAttribute("TEMP", new Double(newT));
			pnt.setParent(casing);
			results.add(pnt);
		    }
		}
		else if (newC > shoeDepth) {
		    dataIndex--; // this data point belongs to the next scheme
		    break;
		}
	    } while (newC < shoeDepth && dataIndex < dataSize);
	}
    }
    
    /**
     * Emits one ADDITIONAL-TEMP point per data row, parented to bo, with TVD and temperature
     * converted to the description's units. A reading equal to its curve's null value is stored as
     * the string "UNDEF". Unlike convertTemperatureLog, missing null values do not abort the
     * method.
     */
    private void convertAdditionalTemperatureLog(ObjectDescription odT, WITSMLDocumentPart tvd, WITSMLDocumentPart temp) throws ObjectModelException {
	int dcol, tcol, i=Integer.MAX_VALUE, j=Integer.MAX_VALUE;
	try {
	    dcol = Integer.parseInt(tvd.getPart("columnIndex").getTextdata()) - 1; 
	    tcol = Integer.parseInt(temp.getPart("columnIndex").getTextdata()) - 1;
	}
	catch(Exception e) {
	    throw new ObjectModelException("Couldn't establish column indices from curves.");
	}
	int max = Math.max(dcol, tcol);
	String dunits=null;
	String tunits=null;
	try {
	    dunits = tvd.getPart("unit").getTextdata();
	} catch(Exception e) {}
	try {
	    tunits = temp.getPart("unit").getTextdata();
	} catch(Exception e) {}
	String dZunit = odT.getFieldDescription("TVD").getUnit();
	String tZunit = odT.getFieldDescription("TEMP").getUnit();
	double newD=Double.NaN, newT=Double.NaN;
	double dnull=Double.NaN, tnull=Double.NaN;
	// If the first parse fails, the second is never tried, so both markers stay NaN; because NaN
	// never equals a number, every parsed value then counts as a real reading.
	try {
	    dnull = Double.parseDouble(tvd.getPart("nullValue").getTextdata());
	    tnull = Double.parseDouble(temp.getPart("nullValue").getTextdata());
	}
	catch(Exception e) {
	}

	Iterator logDataI = null;
	try {
	    logDataI = logObj.getParts("logData").iterator();
	}
	catch(Exception e) {}
	while (logDataI != null && logDataI.hasNext()) {
	    Iterator dataI = null;
	    WITSMLDocumentPart logData = (WITSMLDocumentPart)logDataI.next();
	    try {
		dataI = logData.getParts("data").iterator();
	    } catch(Exception e) {}
	    while (dataI != null && dataI.hasNext()) {
		WITSMLDocumentPart lineData = (WITSMLDocumentPart)dataI.next();
		String line = lineData.getTextdata();
		String[] ls = line.split(",",-1);
		if (ls.length <= max) continue; // no entries on this line.
		
		// A non-numeric field throws NumberFormatException, which convertObject reports as a
		// failure to create the business object.
		newD = Double.parseDouble(ls[dcol]);
		if (newD != dnull) {
		    newD = WITSMLToDEXEngine.convertUnit(newD, dunits, dZunit);
		} else {
		    newD = Double.NaN;
		}

		newT = Double.parseDouble(ls[tcol]);
		if (newT != tnull) {
		    newT = WITSMLToDEXEngine.convertUnit(newT, tunits, tZunit);
		} else {
		    newT = Double.NaN;
		}

		ObjectInstance pnt = new ObjectInstance(odT);

		// Now is the fun part - null value handling
		if (Double.isNaN(newD)) {
		    pnt.setAttribute("TVD", "UNDEF");
		} else {
		    pnt.setAttribute("TVD", new Double(newD));
		}
		if (Double.isNaN(newT)) {
		    pnt.setAttribute("TEMP", "UNDEF");
		} else {
		    pnt.setAttribute("TEMP", new Double(newT));
		}
		// bo is the Undisturbed Temperature object created just before this call.
		pnt.setParent(bo);
		results.add(pnt);
	    }
	}
    }

    /**
     * Uses the same row-by-row scheme as convertAdditionalTemperatureLog, over three columns:
     * measured depth, TVD and pressure. Each value is converted to odF's field unit, and a value
     * equal to its curve's null value is written as "UNDEF".
     */
    private void convertPressureLog(ObjectDescription odF, WITSMLDocumentPart md, 
				    WITSMLDocumentPart tvd, WITSMLDocumentPart pres) throws ObjectModelException {
	int mcol, dcol, pcol, i=Integer.MAX_VALUE, j=Integer.MAX_VALUE, k=Integer.MAX_VALUE;
	try {
	    mcol = Integer.parseInt(md.getPart("columnIndex").getTextdata()) - 1; 
	    dcol = Integer.parseInt(tvd.getPart("columnIndex").getTextdata()) - 1;
	    pcol = Integer.parseInt(pres.getPart("columnIndex").getTextdata()) - 1;
	}
	catch(Exception e) {
	    throw new ObjectModelException("Couldn't establish column indices from curves.");
	}
	// Example: column indices 1, 2 and 4 give mcol 0, dcol 1, pcol 3 and max 3, so a row needs at
	// least 4 fields.
	int max = Math.max(mcol, Math.max(dcol, pcol));
	String munits=null;
	String dunits=null;
	String punits=null;
	try {
	    munits = md.getPart("unit").getTextdata();
	} catch(Exception e) {}
	try {
	    dunits = tvd.getPart("unit").getTextdata();
	} catch(Exception e) {}
	try {
	    punits = pres.getPart("unit").getTextdata();
	} catch(Exception e) {}
	String mZunit = odF.getFieldDescription("MEASURED-DEPTH").getUnit();
	String dZunit = odF.getFieldDescription("TRUE-VERTICAL-DEPTH").getUnit();
	String pZunit = odF.getFieldDescription("PRESSURE").getUnit();
	double newD=Double.NaN, newP=Double.NaN, newM=Double.NaN;
	double mnull=Double.NaN, dnull=Double.NaN, pnull=Double.NaN;
	// Parsing stops at the first nullValue that is absent or unreadable, so that marker and every
	// later one stay NaN and never match a value.
	try {
	    mnull = Double.parseDouble(md.getPart("nullValue").getTextdata());
	    dnull = Double.parseDouble(tvd.getPart("nullValue").getTextdata());
	    pnull = Double.parseDouble(pres.getPart("nullValue").getTextdata());
	}
	catch(Exception e) {
	}

	Iterator logDataI = null;
	try {
	    logDataI = logObj.getParts("logData").iterator();
	}
	catch(Exception e) {}
	while (logDataI != null && logDataI.hasNext()) {
	    Iterator dataI = null;
	    WITSMLDocumentPart logData = (WITSMLDocumentPart)logDataI.next();
	    try {
		dataI = logData.getParts("data").iterator();
	    } catch(Exception e) {}
	    while (dataI != null && dataI.hasNext()) {
		WITSMLDocumentPart lineData = (WITSMLDocumentPart)dataI.next();
		String line = lineData.getTextdata();
		String[] ls = line.split(",",-1);
		if (ls.length <= max) continue; // no entries on this line.
		
		newM = Double.parseDouble(ls[mcol]);
		if (newM != mnull) {
		    newM = WITSMLToDEXEngine.convertUnit(newM, munits, mZunit);
		} else {
		    newM = Double.NaN;
		}
		
		newD = Double.parseDouble(ls[dcol]);
		if (newD != dnull) { 
		    newD = WITSMLToDEXEngine.convertUnit(newD, dunits, dZunit);
		}
		else {
		    newD = Double.NaN;
		}
		
		newP = Double.parseDouble(ls[pcol]);
		if (newP != pnull) {
		    newP = WITSMLToDEXEngine.convertUnit(newP, punits, pZunit);
		} 
		else {
		    newP = Double.NaN;
		}
		
		ObjectInstance pnt = new ObjectInstance(odF);

		// Now is the fun part - null value handling
		if (Double.isNaN(newM)) {
		    pnt.setAttribute("MEASURED-DEPTH", "UNDEF");
		} else {
		    pnt.setAttribute("MEASURED-DEPTH", new Double(newM));
		}
		if (Double.isNaN(newD)) {
		    pnt.setAttribute("TRUE-VERTICAL-DEPTH", "UNDEF");
		} else {
		    pnt.setAttribute("TRUE-VERTICAL-DEPTH", new Double(newD));
		}
		if (Double.isNaN(newP)) {
		    pnt.setAttribute("PRESSURE", "UNDEF");
		} else {
		    pnt.setAttribute("PRESSURE", new Double(newP));
		}
		// bo is the Pore Pressure or Fracture Gradient object that convertObject created just
		// before this call.
		pnt.setParent(bo);
		results.add(pnt);
	    }
	}
    }
}
