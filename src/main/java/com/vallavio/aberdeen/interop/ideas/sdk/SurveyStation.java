package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.math.GeomlibMath;

import java.util.Date;
import java.util.Map;

/**
 * <p>
 * Ideas wrapper class for Survey objects
 * </p>
 * 
 * 
 */
public class SurveyStation extends DataObject {

  /**
   * <p>
   * Gets the MD from the survey station. MD is cached; if MD is <code>Double.NaN</code>
   * the value is retrieved from IDEAS first time.
   * </p>
   * 
   * 
   * 
   * @return the MD of this station.
   * 
   * 
   * 
   */
  public double getStationMD() {
    // NaN means the MD has not been loaded yet. A failed read leaves it NaN, so the next call
    // tries again.
    if (Double.isNaN(md)) {
      try {
        md = getDoubleAttribute("MD");
      } catch (IdeasException e) {
        e.printStackTrace();
      }
    }
    return md;
  }

  /**
   * <p>
   * Updates Md of this survey station.
   * </p>
   * <b>Note: the parent survey log will be removed and re-added once at a time !</b>
   * 
   * 
   * @throws IdeasException
   *           if this station belongs to multiple surveys
   * 
   */
  public void setStationMD(double md) throws IdeasException {
	  // The log is fetched before the station is detached so the same log can be re-attached
	  // afterwards.
	  BaseObject surveyLog = getPointerAttribute("WellboreSurvey", NO_LOCK);
	  IdeasSurveyLogObject dso = (IdeasSurveyLogObject)
			  					 surveyLog.getPointerAttribute("Entity", NO_LOCK);
	  // The check runs before the detach, so nothing is changed when the log cannot be modified.
	  if(dso.canModifySurveyLog() == false)
		  throw new IdeasException("The ability to modify a survey log that is contained in multiple wellpaths in not supported !");

    // detach this station from its survey log
    // then set the MD and re-attach it to the log
    setPointerAttribute("WellboreSurvey", null);
    
    // MD is written only while the station is detached from its log.
    setDoubleAttribute("MD", md);
    
    setPointerAttribute("WellboreSurvey", surveyLog);    
  }

  /**
   * <p>
   * Gets the inclination(deg) from the survey station.
   * </p>
   * 
   * 
   * @return the inclination of this station. Values are in degrees.
   * 
   * 
   */
  public double getStationInc() {
    try {
    	// Stored in radians, returned in degrees: 1.5708 reads as about 90. A read failure gives
    	// NaN.
    	return Math.toDegrees(getDoubleAttribute("Vector_inc"));
    } catch (IdeasException e) {
      e.printStackTrace();
      return Double.NaN;
    }
  }

  /**
   * <p>
   * Updates inclination of this survey station.
   * </p>
   * 
   * 
   * 
   * @throws IdeasException
   *           if this station belongs to multiple surveys.
   * 
   * @throws java.lang.IllegalArgumentException
   *           if inc &lt; 0.
   * 
   */
  public void setStationInc(double inc) throws IdeasException {
    // Only negative values are rejected, and this happens before any survey log lookup. Input is
    // in degrees and is stored as radians, so 90 becomes about 1.5708.
    if (inc < 0.)
      throw new IllegalArgumentException("Inclination value must not be less than zero!");
    BaseObject surveyLog = getPointerAttribute("WellboreSurvey", NO_LOCK);
    IdeasSurveyLogObject dso = (IdeasSurveyLogObject)
				 				surveyLog.getPointerAttribute("Entity", NO_LOCK);
    if(dso.canModifySurveyLog() == false)
    {
    	throw new IdeasException("The ability to modify a survey log that is contained in multiple wellpaths in not supported !");
    }
    else
    {
    	setDoubleAttribute("Vector_inc", Math.toRadians(inc));
    }
  }

  /**
   * <p>
   * Gets the azimuth(deg) from the survey station.
   * </p>
   * 
   * 
   * @return the azimuth of this station. Values are in degrees.
   * 
   * 
   */
  public double getStationAzi() {
    try {
    	return Math.toDegrees(getDoubleAttribute("Vector_dir"));
    } catch (IdeasException e) {
      e.printStackTrace();
      return Double.NaN;
    }
  }

  /**
   * <p>
   * Updates azimuth of this survey station.
   * </p>
   * 
   * 
   * 
   * @param azi
   *          the azimuth in degrees
   * 
   * 
   * 
   * @throws IdeasException
   *           if this station belongs to multiple surveys.
   * 
   * @throws java.lang.IllegalArgumentException
   * 
   *           if azi &lt; 0.
   * 
   */
  public void setStationAzi(double azi) throws IdeasException {
    if (azi < 0.)
      throw new IllegalArgumentException("Azimuth Value must not be less than zero!");
    // Same modifiability check as setStationInc, reached through the station's WellboreSurvey
    // pointer.
    IdeasSurveyLogObject dso = (IdeasSurveyLogObject)
    							getPointerAttribute("WellboreSurvey", NO_LOCK)
    							.getPointerAttribute("Entity", NO_LOCK);
    if(dso.canModifySurveyLog() == false)
    {
    	throw new IdeasException("The ability to modify a survey log that is contained in multiple wellpaths in not supported !");
    }
    else
    {
    	// Degrees in, radians stored: 180 becomes about 3.1416.
    	setDoubleAttribute("Vector_dir", Math.toRadians(azi));
    }
  }

  /**
   * <p>
   * Gets the measurement date of this station.
   * </p>
   * 
   * 
   * 
   * @return a Date object specifying when this station was measured.
   * 
   * 
   * 
   */
  public Date getStationDate() {
    try {
      // Returns null when the read fails.
      return getDateAttribute("Made");
    } catch (IdeasException ie) {
      ie.printStackTrace();
    }
    return null;
  }

  /**
   * <p>
   * Updates measurement date of this station.
   * </p>
   * 
   * 
   * @param date
   *          the measurement date
   * 
   * 
   * 
   * @throws IdeasException
   *           if this station belongs to multiple surveys.
   * 
   * @throws java.lang.IllegalArgumentException
   * 
   *           if date is <code>null</code>.
   * 
   */
  public void setStationDate(java.util.Date date) throws IdeasException {
    if (date == null)
      throw new IllegalArgumentException("Date cannot be null");
    IdeasSurveyLogObject dso = (IdeasSurveyLogObject)
			getPointerAttribute("WellboreSurvey", NO_LOCK)
			.getPointerAttribute("Entity", NO_LOCK);
	    if(dso.canModifySurveyLog() == false)
	    	throw new IdeasException("The ability to modify a survey log that is contained in multiple wellpaths in not supported !");
    else setDateAttribute("Made",date);
  }

  /**
   * <p>
   * This override updates local cached values.
   * </p>
   * 
   * 
   */
  public void setAttributes(Map av) throws IdeasException {
    // The base write runs first, so a failure there leaves the cached MD untouched. A null MD
    // value resets the cache to NaN, which forces a reload on the next getStationMD.
    super.setAttributes(av);
    if (av.containsKey("MD")) {
      Double md_ = (Double) av.get("MD");
      if (md_ == null)
        md = Double.NaN;
      else
        md = md_.doubleValue();
    }
  }

  public int compareTo(Object o) {
    if (o instanceof SurveyStation) {
      // Station-to-station comparison has no tolerance, and exactly equal MDs fall through to the
      // base compareTo. A NaN MD makes cmp NaN, which returns 1.
      double cmp = getStationMD() - ((SurveyStation) o).getStationMD();
      if (cmp != 0) {
        return (cmp < 0) ? -1 : 1;
      }
    } else if (o instanceof Double) {
      double d1 = getStationMD();
      double d2 = ((Double) o).doubleValue();
      // Comparison with a Double allows 1e-05, so an MD of 100.0 equals 100.000005.
      if (GeomlibMath.eEQUAL(d1, d2, 1e-05)) {
        return 0;
      }
      return (d1 < d2) ? -1 : 1;
    }
    return super.compareTo(o);
  }

  /**
   * NaN until the first getStationMD, or until setAttributes is given an MD value.
   */
  private double md = Double.NaN;
}
