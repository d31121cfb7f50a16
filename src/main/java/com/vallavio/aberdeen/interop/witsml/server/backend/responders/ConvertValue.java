package com.vallavio.aberdeen.interop.witsml.server.backend.responders;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.units.UnitManager;
import com.vallavio.aberdeen.interop.units.WITSMLGeologUnits;
import com.vallavio.aberdeen.interop.units.css.CSSException;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;

import java.util.TreeSet;

import org.apache.log4j.Level;

/**
 * This class provides helper functions for obtaining WITSML units of measure and 
 * converting values from one unit to another.
 */
public final class ConvertValue {
  
public static final String SOURCE_WDS = "Geolog";
public static final String SOURCE_IDEAS = "Ideas";
  
  /**
   * This set is shared by all instances and never cleared, so each distinct conversion message is
   * logged at most once while the class is loaded.
   */
  private static TreeSet errorLookup = new TreeSet();
  
  /**
   * value of the original measure to be converted
   */
  public double value;
  
  /**
   * unit of measure of the original measure to be converted
   */
  public String srcUnits;
  
  /**
   * unit of measure of the converted value
   */
  public String tgtUnits;

  /**
   * measure type name, e.g. LINEAR, LINE_PER_TIME
   */
   public String srcUnitsType;

   /**
    * object for converting the measure value
    */
   public UnitConverter converter;
  
  /**
   * No argument constructor
   */
  public ConvertValue() {
    
  }
  
  /**
   * Constructor which calls for the conversion of target units to be evaluated. This should be
   * called when the units of measure are ambiguous. No units type specified.
   * 
   * @param value the original value before conversion
   * @param srcUnits the original units of measure
   */
  public ConvertValue(final double value, String srcUnits) {
    this.value = value;
    this.srcUnits = srcUnits;
  }

  /**
   * Constructor which calls for the conversion of target units to be evaluated. This should be
   * called when the units of measure are ambiguous.
   * 
   * @param value the original value before conversion
   * @param srcUnits the original units of measure
   */
  public ConvertValue(final double value, final String srcUnits, String srcUnitsType) {
    this.value = value;
    this.srcUnits = srcUnits;
    this.srcUnitsType = srcUnitsType;
  }
  
  /**
   * Constructor which specifies the original value and units of measure.
   * 
   * @param value the original value before conversion
   * @param srcUnits the original units of measure
   * @param tgtUnits the units to be converted to
   */
  public ConvertValue(final double value, final String srcUnits, final String tgtUnits, String srcUnitsType) {
    this.value = value;
    this.srcUnits = srcUnits;
    this.srcUnitsType = srcUnitsType;
    this.tgtUnits = tgtUnits;
  }
  
  /**
   * Converts the original value from the original units to the given target units.
   * 
   * @param targetUnits the units to be converted to
   * @return this object with the resulting values set
   */
  public ConvertValue convertValue(final String targetUnits) throws WITSMLServerException {
    
    // Get a target units of measure
    final String tgtUOM = determineUOM (srcUnits, targetUnits);
    
    // Convert the units if target units indicated, otherwise return as the originals were given 
    // (which may be a null target measure)
    if (tgtUOM != null) {
      
      // Get the converter and convert the value
      try {
        // The converter is kept in the public field so callers can reuse it after conversion.
        converter = UnitManager.getManager().getConverter (srcUnits, srcUnitsType, tgtUOM, "WITSML");
        this.value = converter.convertValue (this.value);
        this.tgtUnits = tgtUOM;
      } catch (CSSException cssException) {
        // A CSS failure becomes server error -1003 and leaves value and tgtUnits unchanged.
        throw new WITSMLServerException ((short) -1003, cssException);
      } catch (NoConvertibleUnitsException noUnitsException) {
    	String message = noUnitsException.getMessage();
    	if (!errorLookup.contains(message)) {
    		InteropLogger.logMessage(this.getClass(), Level.WARN, message, null);
    		errorLookup.add(message);
    	}
        // With no convertible units, the value stays unconverted and the target is set to the
        // source units, so value and units still agree.
        this.tgtUnits = this.srcUnits;
      }
      
    } else {
      // With no target determinable, the value stays in its source units.
      this.tgtUnits = srcUnits;
    }
     
    return this;
  } 

  /**
   * Converts the original value from the original units to the given target units. This method can
   * be used if the information supplied at the time of construction gives both the original 
   * measure units and the units to convert to.
   * 
   * @return this object with the converted values set
   */
  public ConvertValue convertValue() throws WITSMLServerException {

    // Uses the target given at construction. If it is null or not a valid WITSML tag, determineUOM
    // derives one from srcUnits.
    return convertValue (this.tgtUnits);
    
  }

  /**
   * Returns the given WITSML unit of measure if it is a valid WITSML unit tag, otherwise the
   * WITSML unit tag determined from the source unit of measure.
   *  
   * @param srcUOM the units of measure corresponding to a Geolog or other local project system.
   * @param witsmlUOM the WITSML units of measure
   * @return a WITSML UOM
   */
  public static final String determineUOM(String srcUOM, final String witsmlUOM) {
    
    String newWitsmlUOM = witsmlUOM;
    
    // A target that is not a recognised WITSML tag is treated as if none were given.
    if (newWitsmlUOM != null && !WITSMLGeologUnits.isValidWITSMLUnitTag(newWitsmlUOM)) {
      newWitsmlUOM = null;
    }
    
    // If no valid WITSML units found, use the source measure to obtain WITSML measure
    if (newWitsmlUOM == null) {
      // This may still be null, in which case convertValue skips conversion.
      newWitsmlUOM = WITSMLGeologUnits.determineWITSMLUnitTag (srcUOM);
    } 

    return newWitsmlUOM;
  }

} // End of class ConvertValue
