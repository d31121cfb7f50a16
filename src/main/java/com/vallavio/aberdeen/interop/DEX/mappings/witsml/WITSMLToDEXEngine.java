package com.vallavio.aberdeen.interop.DEX.mappings.witsml;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.units.UnitManager;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WITSMLToDEXEngine extends ObjectMappingEngine {
  // mapping from DEX item type to the WITSML item type(s) it is made from
  private static HashMap sourceItemTypes = null;

  public static String OPTION_NON_DEFINITVE = "nonDefinitive";
  public static String OPTION_WELLPATH_PLAN = "WellplanExport";

  // helpers to handle certain WITSML document parts
  private static HashMap<String, ObjectConverter> conversionHelpers = null;

  // static utility helpers that most of the Converters need
  private static HashMap unitAliases = null;
  private static HashMap unitConversions = null;
  private static HashMap unitConvs = new HashMap();  // eventually to be initialized / filled

  static {
     // Values are either a single MapItemType or a Collection of them, so callers of
     // getSourceMapItems must handle both.
     sourceItemTypes = new HashMap();
     Collection tmpCol;
     tmpCol = new Vector();
     tmpCol.add(MapItemType.WITSML_WELLBORE_GEOMETRY);
     tmpCol.add(MapItemType.WITSML_LOG);
     sourceItemTypes.put(MapItemType.DEX_CASING_SCHEME, tmpCol);
     // map to just one WITSML_TRAJECTORY to which many DEX maps are made
     sourceItemTypes.put(MapItemType.DEX_SURVEY, MapItemType.WITSML_TRAJECTORY);
     sourceItemTypes.put(MapItemType.DEX_WELLPATH_PLANS, MapItemType.WITSML_TRAJECTORY);
     sourceItemTypes.put(MapItemType.DEX_NON_DEF_SURVEYS, MapItemType.WITSML_TRAJECTORY);
     sourceItemTypes.put(MapItemType.DEX_PORE_PRESSURE, MapItemType.WITSML_LOG);
     sourceItemTypes.put(MapItemType.DEX_FRACTURE_GRADIENT, MapItemType.WITSML_LOG);
     sourceItemTypes.put(MapItemType.DEX_UNDISTURBED_TEMP, MapItemType.WITSML_LOG);
     sourceItemTypes.put(MapItemType.DEX_DETAIL_WELL, MapItemType.WITSML_WELL);
     sourceItemTypes.put(MapItemType.DEX_WELLBORE, MapItemType.WITSML_WELLBORE);
     sourceItemTypes.put(MapItemType.DEX_BHA, MapItemType.WITSML_BHA);
     sourceItemTypes.put(MapItemType.DEX_DRILLING_TARGETS, MapItemType.WITSML_TARGET);
  }

  static {
     unitAliases = new HashMap();
     // alternatives for degrees
     unitAliases.put("dega".intern(), "deg".intern());
     unitAliases.put("degree".intern(), "deg".intern());
     unitAliases.put("degrees".intern(), "deg".intern());
     unitAliases.put("deg c".intern(), "degc".intern());
     unitAliases.put("degreec".intern(), "degc".intern());
     unitAliases.put("degreesc".intern(), "degc".intern());
     unitAliases.put("deg f".intern(), "degf".intern());
     unitAliases.put("degreef".intern(), "degf".intern());
     unitAliases.put("degreesf".intern(), "degf".intern());
        // alternatives for radians
     unitAliases.put("radian".intern(), "rad".intern());
     unitAliases.put("radians".intern(), "rad".intern());
     // alternatives for metres
     unitAliases.put("metre".intern(), "m".intern());
     unitAliases.put("metres".intern(), "m".intern());
     unitAliases.put("meter".intern(), "m".intern());
     unitAliases.put("meters".intern(), "m".intern());
     unitAliases.put("feet".intern(), "ft".intern());
     // alternatives for square metres
     unitAliases.put("metre2".intern(), "m2".intern());
     unitAliases.put("metres2".intern(), "m2".intern());
     unitAliases.put("meter2".intern(), "m2".intern());
     unitAliases.put("meters2".intern(), "m2".intern());
     unitAliases.put("feet2".intern(), "ft2".intern());
     // alternatives for deg/m
     unitAliases.put("deg/metre".intern(), "deg/m".intern());
     unitAliases.put("deg/metres".intern(), "deg/m".intern());
     unitAliases.put("deg/meter".intern(), "deg/m".intern());
     unitAliases.put("deg/meters".intern(), "deg/m".intern());
     unitAliases.put("dega/m".intern(), "deg/m".intern());
     unitAliases.put("dega/metre".intern(), "deg/m".intern());
     unitAliases.put("dega/metres".intern(), "deg/m".intern());
     unitAliases.put("dega/meter".intern(), "deg/m".intern());
     unitAliases.put("dega/meters".intern(), "deg/m".intern());
     // alternatives for deg/feet
     unitAliases.put("deg/feet".intern(), "deg/ft".intern());
     unitAliases.put("deg/100 ft".intern(), "deg/100ft".intern());
     unitAliases.put("deg/100 feet".intern(), "deg/100ft".intern());
     unitAliases.put("dega/ft".intern(), "deg/ft".intern());
     unitAliases.put("dega/feet".intern(), "deg/ft".intern());
     unitAliases.put("dega/100 ft".intern(), "deg/100ft".intern());
     unitAliases.put("dega/100 feet".intern(), "deg/100ft".intern());
     // alternatives for inches
     unitAliases.put("inch".intern(), "in".intern());
     unitAliases.put("inches".intern(), "in".intern());
     // alternatives for pounds per square inch
     unitAliases.put("psig".intern(), "psi".intern());
     // alternatives for pascal
     unitAliases.put("pascal".intern(), "pa".intern());
     unitAliases.put("pascals".intern(), "pa".intern());
     unitAliases.put("kilopascal".intern(), "kpa".intern());
     unitAliases.put("kilopascals".intern(), "kpa".intern());
     unitAliases.put("megapascal".intern(), "mpa".intern());
     unitAliases.put("megapascals".intern(), "mpa".intern());
     // alternative for millibar
     unitAliases.put("millibar".intern(), "mbar".intern());
     // WITSML kip to KLBF (kilopounds force)
     unitAliases.put("kip".intern(), "klbf".intern());
  }
  
  static {
    // multipliers or conversion arrays ({mx+b}/{nx+d}) to convert from one unit uid to another
    unitConversions = new HashMap();
    // degrees to radians
    unitConversions.put("deg_rad".intern(), new Double(Math.PI / 180.0));
    // metres to feet
    unitConversions.put("m_ft".intern(), new Double(1/0.3048));
    // square metres to square feet
    unitConversions.put("m2_ft2".intern(), new Double(1/(0.3048*0.3048)));
    // deg/m to deg/ft
    unitConversions.put("deg/m_deg/ft".intern(), new Double(0.3048));
    // deg/m to deg/100ft
    unitConversions.put("deg/m_deg/100ft".intern(), new Double(30.48));
    // deg/ft to deg/100ft
    unitConversions.put("deg/ft_deg/100ft".intern(), new Double(100));
    // mm to in
    unitConversions.put("mm_in".intern(), new Double(1/25.4));
    // cm to in
    unitConversions.put("cm_in".intern(), new Double(1/2.54));
    // m to in
    unitConversions.put("m_in".intern(), new Double(1/0.0254));
    // ft to in
    unitConversions.put("ft_in".intern(), new Double(12));
    // pascal to psi
    unitConversions.put("pa_psi".intern(), new Double(0.00014503773758649924));
    // kPa to psi
    unitConversions.put("kpa_psi".intern(), new Double(0.14503773758649924));
    // MPa to psi
    unitConversions.put("mpa_psi".intern(), new Double(1450.3773758649925));
    // bar to psi
    unitConversions.put("bar_psi".intern(), new Double(14.503774));
    // mbar to psi
    unitConversions.put("mbar_psi".intern(), new Double(0.014503774));
    // kgf/cm2 to psi
    unitConversions.put("kgf/cm2_psi".intern(), new Double(14.223343));
    // mpsi to psi
    unitConversions.put("mpsi_psi".intern(), new Double(1e6));
    // WITSML kip to KLBF (kilopounds force)
    unitConversions.put("klbf_lbf".intern(), new Double(1e3));

    // barrels per day to gallons per minute
    unitConversions.put("bbl/d_gpm".intern(), new Double(0.029166666666666667));

    // celsius to fahrenheit
      double[] convertor = new double[4];
      // The layout is {m, b, n, d} for (m*x+b)/(n*x+d). Here that is x*1.8+32 over 1.
      convertor[0] = 1.8;
      convertor[1] = 32.0;
      convertor[2] = 0.0;
      convertor[3] = 1.0;
    unitConversions.put("degc_degf".intern(), convertor);
  }

   protected void setupConversionHelpers() {
      if (conversionHelpers == null) {
         // this map is only built once, it is shared forever by all version of the WITSMLToDEXEngine
         HashMap<String, ObjectConverter> hlprs = new HashMap<String, ObjectConverter>();
         hlprs.put("log", new WITSMLLogConverter());
         hlprs.put("trajectory", new WITSMLTrajectoryConverter());
         hlprs.put("tubular", new WITSMLTubularConverter());
         hlprs.put("wbGeometry", new WITSMLWellboreGeometryConverter());
         hlprs.put("well", new WITSMLWellConverter());
         hlprs.put("wellbore", new WITSMLWellboreConverter());
         hlprs.put("wellplan", new WITSMLWellplanConverter());

         // the Target Converter is special since it can deal with both singular and a bag full of targets (the collection)
         WITSMLTargetConverter targCvtr = new WITSMLTargetConverter();
         hlprs.put("target", targCvtr);
         hlprs.put("targets", targCvtr);

         // The map is published only after it is fully filled. It is static, so every engine
         // shares the same converter instances.
         conversionHelpers = hlprs;
      }
   }

   protected ObjectConverter determineConverterForObject(Object obj, Object context) {
      WITSMLDocumentPart doc = null;
      try {doc = (WITSMLDocumentPart)obj; if (doc==null) throw new Exception();}
      catch (Exception ex) {throw new IllegalArgumentException("No object to determine converter for !!");}

      String objClsNm = doc.getName();
      // An unknown part name returns null, which invokeEngine reports as an unsupported object.
      return conversionHelpers.get(objClsNm);
   }

   protected void removeAllInstances(ObjectDescription objConT) {
        if (objConT.getInstanceCount()>0) {
           // Instances are copied out first so that removal does not happen while the instance
           // iterator is still in use. Child descriptions are then cleared recursively.
           Collection<ObjectInstance> instances = new Vector<ObjectInstance>();
           Iterator itrIt = objConT.getInstanceIterator();
           while (itrIt.hasNext()) { instances.add((ObjectInstance)itrIt.next()); }
           itrIt = instances.iterator();
           while (itrIt.hasNext()) {objConT.removeInstance((ObjectInstance)itrIt.next());}
        }
        Iterator itrChilds = objConT.getChildIterator();
        while (itrChilds.hasNext()) removeAllInstances((ObjectDescription)itrChilds.next());
    }

   public static double convertUnit(WITSMLDocumentPart obj, String targetUnit) {
     double bad = Double.NaN;
     // Any failure, including missing or unparsable text, gives NaN.
     try {return convertUnit(Double.parseDouble(obj.getTextdata()), obj.getAttribute("uom"), targetUnit);}
     catch (Exception ex) {return bad;}
   }

      // Returns the number wanted in the required unit
   public static double convertUnit(double theDeal, String sourceUnit, String wantedUnitName) {
       double theAnswer = Double.NaN;
       
       // A null unit or a NaN value returns NaN and never reaches either conversion route.
       if (sourceUnit==null) {
         System.err.println("No units were provided");
       } else if (wantedUnitName == null) {
         System.err.println("No wanted unit name provided");
       } else if (!Double.isNaN(theDeal)) {
           // The UnitManager is tried first. Any failure there falls back to the local alias and
           // conversion tables below.
           try {
               // get it from the unit manager thus supporting more than just a few conversions
               return getUnitConverter(sourceUnit, wantedUnitName).convertValue(theDeal);
           } catch (Exception ouchOops) {
               ouchOops.printStackTrace();
               System.out.println("WITSMLToDexEngine.convertUnit: Have to use old lookup for "+sourceUnit+"->"+wantedUnitName);

               // Alias keys are lower case, so both names are lower-cased before the lookup.
               String srcUnit = sourceUnit.toLowerCase();
               String dstUnit = wantedUnitName.toLowerCase();

               // Now let's see if there are any aliases used for either of these
               String srcAlias = (String)unitAliases.get(srcUnit);
               if (srcAlias==null) srcAlias = srcUnit;
               String dstAlias = (String)unitAliases.get(dstUnit);
               if (dstAlias==null) dstAlias = dstUnit;
           
               // the case of same unit means no conversion needed.
               if (srcAlias.equals(dstAlias)) {
                   return theDeal;
               } else {

                   // try the quick solution of using a predefined conversion
                   Object tempObj = unitConversions.get(srcAlias+"_"+dstAlias);

                   if (tempObj!=null) {
                       if (tempObj instanceof Double) {
                           // a straight multiply
                           return theDeal*((Double)tempObj).doubleValue();
                       } else {
                           // ((mx+b)/(nx+d)) form
                           double[] convertor = (double[])tempObj;
                           // The array holds {m, b, n, d}. For degc_degf this gives
                           // (1.8*100+32)/(0*100+1) = 212.
                           return (convertor[0]*theDeal+convertor[1])/(convertor[2]*theDeal+convertor[3]);
                       }
                   } else {
                       // try the real hard solution, reverse lookup

                       tempObj = unitConversions.get(dstAlias+"_"+srcAlias);

                       if (tempObj!=null) {
                           if (tempObj instanceof Double) {
                               // a straight multiply
                               return theDeal*(1/((Double)tempObj).doubleValue());
                           } else {
                               // inverse of the ((mx+b)/(nx+d)) form
                               double[] convertor = (double[])tempObj;
                               // This solves y=(mx+b)/(nx+d) for x. For example, 212 degf gives
                               // (32-212)/(0*212-1.8) = 100 degc.
                               return (-theDeal*convertor[3]+convertor[1])/(theDeal*convertor[2]-convertor[0]);
                           }
                       } else {
                           System.err.println("No unit conversion for \""+srcAlias+"\" to \""+dstAlias+"\"");
                       }
                   }
               }
           }
       }
       return theAnswer;
   }

	public static UnitConverter getUnitConverter(String _fromUnit,String _toUnit) throws NoConvertibleUnitsException{
		UnitConverter temp =null;
		// The cache key uses the names as passed in, before the target unit is renamed below. A
		// null converter is not cached.
		String tempName = _fromUnit+"-->"+_toUnit;
		if(unitConvs != null){
			temp = (UnitConverter)unitConvs.get(tempName);
		}else{ // is null
			unitConvs = new HashMap();
		}
		if(temp == null){
			try {
				// convert unit names from witsml unit name to DEX unit name

				if (_toUnit.equals("feet")) {
					_toUnit = "FEET";
				}else if (_toUnit.equals("deg/100 feet")) {
				    _toUnit = "deg/100ft";
				}else if (_toUnit.equals("gpm")) {
	                _toUnit = "gal/min";
	            }
				// The source unit is read as a POSC name and the target as a DEX name. Only the
				// three target names above are renamed.
				temp = UnitManager.getManager().getConverter(_fromUnit,"POSC",_toUnit,"DEX");
			} catch (Exception ex) {
				throw new NoConvertibleUnitsException("Unable to get converter for " + _fromUnit + "->" + _toUnit, ex);
			}
			if(temp!= null)
				unitConvs.put(tempName,temp);
		}
		return temp;
	}

   public boolean isValidDataSource(DataSource dataSource) {
      RepositoryVersion v = dataSource.getDataStoreVersion();
      // Only versions 1.2 and 1.3 are accepted. A missing version is rejected.
      if (v!=null && v.getMajor() == 1) {
         switch (v.getMinor()) {
            case 2: return true;
            case 3: return true;
         }
      }
      return false;
   }
   public boolean isValidDataSink(DataSink dataSink) { return true; }

   public Object getSourceMapItems(MapItemType dexItemType) {return sourceItemTypes.get(dexItemType);}

   public WITSMLToDEXEngine(RepositoryConnector source, RepositoryConnector sink) throws MappingEngineException {super(source, sink);}

   public synchronized void invokeEngine(Collection inputCollection, Object context) throws MappingEngineException {
       // An unset option reads as false.
       boolean exportWP = (Boolean.valueOf((String)getOption(OPTION_WELLPATH_PLAN))).booleanValue();

       Collection<Object> logObjects = null;
       // logs are held back in the first pass and converted in a second pass after everything else
       Collection curCollection = inputCollection;
       while (curCollection != null) {
         Iterator objItr = curCollection.iterator();
         while (objItr.hasNext()) {
            Object obj = objItr.next();

            ObjectConverter helper = determineConverterForObject(obj, context);
            if ((helper != null) && helper.canConvertObject(obj, context)) {
               // canConvertObject was asked of the trajectory converter, not of the wellplan
               // converter that replaces it.
               if (exportWP && helper instanceof WITSMLTrajectoryConverter) helper = conversionHelpers.get("wellplan");
               // Converters keep per-object state, so each is reset before use.
               helper.reset(this);

               // Logs are deferred only in the first pass. In the second pass, curCollection is
               // the log list and they are converted.
               if (curCollection == inputCollection && helper instanceof WITSMLLogConverter) {
                  // sees first in pass and it is a log instance, do them all later
                  if (logObjects == null) logObjects = new Vector<Object>(1);
                  logObjects.add(obj);
               } else {
                  Collection mappedObjs = helper.convertObject(obj, context);
                  addObjectsToTranslatedCache(mappedObjs);
               }
            } else {
               throw new MappingEngineException("Unsupported object contained within passed in collection: " + obj);
            }
         }
         // only the first pass is followed by the pass over the held back logs
         if (curCollection != inputCollection) break;
         // If no logs were held back this is null and the loop ends. Otherwise the break above
         // ends it after the second pass.
         curCollection = logObjects; 
      }

    }

}
