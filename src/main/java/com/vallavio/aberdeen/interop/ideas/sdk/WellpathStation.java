/*
 * Wraps one wellpath station and reads or writes its values through the inherited attribute
 * accessors, mostly without taking a lock. TVD and vertical-from-field are derived by following
 * pointer attributes from the station to its owner path and then its wellbore; vertical-from-field
 * also reads the wellbore's slot and current working datum, and asks the session, as a
 * PositionProvider, for the datum's MSL elevation. The six position-error values are the upper
 * triangle of a 3x3 matrix, set either in one batch or one term at a time. createInterpStation
 * reads twelve attributes in a single batched call to build an InterpStation.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;
import com.vallavio.aberdeen.math.InterpStation;

import java.util.HashMap;

public class WellpathStation extends PositionedObject {

  /**
   * Gets the vertical distance from the field: slot elevation above ground, less the
   * working datum's elevation above MSL and its elevation above the slot.
   * @return the distance, or NaN if the path, wellbore, slot or datum is missing
   * @throws IdeasException
   */
  public double getVerticalFromField() throws IdeasException {
    // The session is cast before any null check, so a session that does not implement
    // PositionProvider throws ClassCastException even when the path or wellbore is missing.
    PositionProvider src = (PositionProvider)session;
    WellpathObject owner = (WellpathObject) getPointerAttribute("OwnerPath", NO_LOCK);
    if (owner != null) {
      WellboreObject wb = (WellboreObject) owner.getPointerAttribute("Wellbore", NO_LOCK);
      if (wb != null) {
        SlotObject slot = (SlotObject) wb.getPointerAttribute("Slot", NO_LOCK);
        Datum datum = wb.determineCurrentWorkingDatum();
        if (slot != null && datum != null) {
          double datumElevation = src.objectDetermineCoordinateValue(datum.objectKey, PositionProvider.DATUM_ELEVATION_ABOVE_MSL).doubleValue();
          
          double slotElevation = slot.getDoubleAttribute("ElevationAboveGround");
          double kb = datum.getDoubleAttribute("ElevationAboveSlot");
          
          // For example, a slot elevation of 20, a datum elevation of 50 and a datum height of 30
          // above the slot give 20 - 50 - 30 = -60.
          return slotElevation - datumElevation - kb;
        }
      }
    }
    // A missing owner path, wellbore, slot or datum yields NaN instead of an exception, so callers
    // must test the result with Double.isNaN.
    return Double.NaN;
  }
  
  /**
   * Gets point direction, represented by its azimuth.
   * @return azimuth
   * @throws IdeasException
   */
  public double getAzimuth() throws IdeasException {
    return getDoubleAttribute("DipVector_dir");
  }
  
  /**
   * Gets point direction, represented by its inclination.
   * @return inclination
   * @throws IdeasException
   */
  public double getInclination() throws IdeasException {
    return getDoubleAttribute("DipVector_inc");
  }
  
  /**
   * Gets local northing
   * @throws IdeasException
   */
  public double getLocalNorthing() throws IdeasException {
    // North is held as a coordinate pair whose Y component carries the northing; easting below
    // reads the X component of its own East attribute.
    return ((DCoord)getAttribute("North", NO_LOCK)).getY();
  }

  public double getLocalEasting() throws IdeasException {
    return ((DCoord)getAttribute("East", NO_LOCK)).getX();
  }
  
  /**
   * Gets measured depth
   * @throws IdeasException
   */
  public double getMD() throws IdeasException {
    return getDoubleAttribute("Depth");
  }

  /**
   * Gets true vertical depth.
   * @throws IdeasException
   */
  public double getTVD() throws IdeasException {
    WellpathObject wellpath = (WellpathObject) getPointerAttribute("OwnerPath", NO_LOCK);
    if (wellpath != null) {
      WellboreObject wellbore = (WellboreObject)wellpath.getPointerAttribute("Wellbore", NO_LOCK);
      if (wellbore != null) {
        // The wellbore converts this station's measured depth, the same Depth attribute getMD
        // returns, so TVD and MD always refer to one stored value.
        return wellbore.calculateTVDFromMD(getDoubleAttribute("Depth"));
      }
    }
    return Double.NaN;
  }
  
  /**
   * Only six terms are stored because the mirrored terms YX, ZX and ZY are not kept separately.
   */
  public void setPositionalUncertainty(double xx, double xy, double xz,
      double yy, double yz, double zz) throws IdeasException {
    // All six terms go to the provider in one setAttributes call rather than six separate writes.
    HashMap attrs = new HashMap();
    attrs.put("PositionErrorXX", new Double(xx));
    attrs.put("PositionErrorXY", new Double(xy));
    attrs.put("PositionErrorXZ", new Double(xz));
    attrs.put("PositionErrorYY", new Double(yy));
    attrs.put("PositionErrorYZ", new Double(yz));
    attrs.put("PositionErrorZZ", new Double(zz));
    setAttributes(attrs);
  }
  
  public double getPositionalUncertaintyXX() throws IdeasException {
    return getDoubleAttribute("PositionErrorXX");
  }

  public void setPositionalUncertaintyXX(double value) throws IdeasException {
    setAttribute("PositionErrorXX", new Double(value));
  }
  
  public double getPositionalUncertaintyXY() throws IdeasException {
    return getDoubleAttribute("PositionErrorXY");
  }
  
  public void setPositionalUncertaintyXY(double value) throws IdeasException {
    setAttribute("PositionErrorXY", new Double(value));
  }
  
  public double getPositionalUncertaintyXZ() throws IdeasException {
    return getDoubleAttribute("PositionErrorXZ");
  }
  
  public void setPositionalUncertaintyXZ(double value) throws IdeasException {
    setAttribute("PositionErrorXZ", new Double(value));
  }
  
  public double getPositionalUncertaintyYY() throws IdeasException {
    return getDoubleAttribute("PositionErrorYY");
  }
  
  public void setPositionalUncertaintyYY(double value) throws IdeasException {
    setAttribute("PositionErrorYY", new Double(value));
  }
  
  public double getPositionalUncertaintyYZ() throws IdeasException {
    return getDoubleAttribute("PositionErrorYZ");
  }
  
  public void setPositionalUncertaintyYZ(double value) throws IdeasException {
    setAttribute("PositionErrorYZ", new Double(value));
  }
  
  public double getPositionalUncertaintyZZ() throws IdeasException {
    return getDoubleAttribute("PositionErrorZZ");
  }
  
  public void setPositionalUncertaintyZZ(double value) throws IdeasException {
    setAttribute("PositionErrorZZ", new Double(value));
  }
  
  /**
   * Create an InterpStation snapshot of this station.
   * @throws IdeasException
   */
  public InterpStation createInterpStation() throws IdeasException {
    HashMap attrs = new HashMap();
    // Keys are seeded with null so that one getAttributes call knows which attributes to fetch and
    // fills in their values; any attribute still null afterwards makes the unboxing below throw
    // NullPointerException.
    attrs.put("Depth", null);
    attrs.put("DipVector_inc", null);
    attrs.put("DipVector_dir", null);
    attrs.put("Coords_z", null);
    attrs.put("Coords_y", null);
    attrs.put("Coords_x", null);
    attrs.put("PositionErrorXX", null);
    attrs.put("PositionErrorXY", null);
    attrs.put("PositionErrorXZ", null);
    attrs.put("PositionErrorYY", null);
    attrs.put("PositionErrorYZ", null);
    attrs.put("PositionErrorZZ", null);
    
    getAttributes(attrs, NO_LOCK);
    
    // Arguments run depth, inclination, azimuth, then coordinates in z, y, x order, then the six
    // error terms; this order must match the InterpStation constructor.
    return new InterpStation(
          ((Double)attrs.get("Depth")).doubleValue(),
          ((Double)attrs.get("DipVector_inc")).doubleValue(),
          ((Double)attrs.get("DipVector_dir")).doubleValue(),
          ((Double)attrs.get("Coords_z")).doubleValue(),
          ((Double)attrs.get("Coords_y")).doubleValue(),
          ((Double)attrs.get("Coords_x")).doubleValue(),
          ((Double)attrs.get("PositionErrorXX")).doubleValue(),
          ((Double)attrs.get("PositionErrorXY")).doubleValue(),
          ((Double)attrs.get("PositionErrorXZ")).doubleValue(),
          ((Double)attrs.get("PositionErrorYY")).doubleValue(),
          ((Double)attrs.get("PositionErrorYZ")).doubleValue(),
          ((Double)attrs.get("PositionErrorZZ")).doubleValue()
          );
  }
}
