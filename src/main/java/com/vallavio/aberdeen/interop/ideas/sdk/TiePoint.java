package com.vallavio.aberdeen.interop.ideas.sdk;

/**
* <p>
* Represents a tie-in point to a well; it also includes other properties including the MD, Inc and Az of well at the given tie-in point.
* In cases where appropriate the position is an absolute one and if not it is a local change to the position of the well at the tie-in point.
* </p>
* 
*/
public final class TiePoint {

	/**
		* <p>
		* Default Constructor
		* </p>
	 *  
	 */
	public TiePoint() {
		// Do Nothing
	}

	/**
		* <p>
		* Constructor with important properties of the well at the end of the tie plan: STOP well
		* </p>
		* 
		* @param depth
		*          : the MD at which necessary motion will end
		* @param inc
		*          : the final Inclination of the well at MD
		* @param dir
		*          : the final azimuth of the well at MD
		*   
	 */
	public TiePoint(double depth, double inc, double dir) {
		// Position fields stay 0.0 with this constructor, so an unset position cannot be told from
		// the origin.
		this.md = depth;
		this.inc = inc;
		this.dir = dir;
	}

	/**
		* <p>
		* Constructor with important properties of the well at the end of the tie plan: STOP well
		* </p>
		* 
		* @param depth
		*          : the MD at which necessary motion will end
		* @param inc
		*          : the final Inclination of the well at MD
		* @param dir
		*          : the final azimuth of the well at MD
		* @param x
		*          : the absolute X position of well
		* @param y
		*          : the absolute Y position of well
		* @param z
		*          :  the absolute Z position of well along the vertical
		*  
	 */
	public TiePoint(double depth, double inc, double dir, double x, double y, double z) {
		// No validation is done. Angles are taken as given, in degrees according to the accessors.
		this.md = depth;
		this.inc = inc;
		this.dir = dir;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
		* <p>
		* Obtains the azimuth of the well at the given TiePoint
		* </p>
		* 
		* @return azimuth of the well at the given TiePoint in degrees<br />
		* 
		*  
	 */
	public final double getDir() {
		return dir;
	}

	/**
		* <p>
		* Updates the azimuth of the well at the given TiePoint
		* </p>
		* 
		* @param dir
		*          azimuth of the well at the given TiePoint in degrees<br />
		* 
		*  
	 */
	public final void setDir(double dir) {
		this.dir = dir;
	}

	/**
		* <p>
		* Obtains the Inclination of the well at the given TiePoint
		* </p>
		* 
		* @return the Inclination of the well at the given TiePoint in degrees<br />
		* 
		*  
	 */
	public final double getInc() {
		return inc;
	}

	/**
		* <p>
		* Updates the Inclination of the well at the given TiePoint
		* </p>
		* 
		* @param inc
		*          : the Inclination of the well at the given TiePoint in degrees<br />
		* 
		*  
	 */
	public final void setInc(double inc) {
		this.inc = inc;
	}

	/**
		* <p>
		* Obtains the measured depth of the well at the given TiePoint
		* </p>
		* 
		* @return the measured depth of the well at the given TiePoint in project
		*         units of depth
		* 
		*  
	 */
	public final double getMd() {
		return md;
	}

	/**
		* <p>
		* Updates the measured depth of the well at the given TiePoint
		* </p>
		* 
		* @param md
		*          : the measured depth of the well at the given TiePoint in project
		*          units of depth
		* 
		*  
	 */
	public final void setMd(double md) {
		this.md = md;
	}

	/**
		* <p>
		* Obtains the absolute X position of the well at the given TiePoint
		* </p>
		* 
		* @return the easting of the given TiePoint
		* 
		*  
	 */
	public final double getX() {
		return x;
	}

	/**
		* <p>
		* Updates the absolute X position of the well at the given TiePoint
		* </p>
		* 
		* @param x
		*          : The absolute easting of the TiePoint
		*  
	 */
	public final void setX(double x) {
		this.x = x;
	}

	/**
		* <p>
		* Obtains the absolute Y position of the well at the given TiePoint
		* </p>
		* 
		* @return  the northing of the given TiePoint
		* 
		*  
	 */
	public final double getY() {
		return y;
	}

	/**
		* <p>
		* Updates Y position of the well at the given TiePoint
		* </p>
		* 
		* @param y
		*          : the northing of the TiePoint
		*  
	 */
	public final void setY(double y) {
		this.y = y;
	}

	/**
		* <p>
		* Obtains absolute Z position of the well at the given TiePoint
		* </p>
		* 
		* @return Z position of the given TiePoint
		* 
		*  
	 */
	public final double getZ() {
		return z;
	}

	/**
		* <p>
		* Updates absolute Z position of the well at the given TiePoint
		* </p>
		* 
		* @param z
		*          : the Z position of the TiePoint
		*  
	 */
	public final void setZ(double z) {
		this.z = z;
	}

	/**
	 * Plain value holder: every field defaults to 0.0, and the setters accept any value, including
	 * NaN and negatives. According to the accessor docs, X is easting, Y is northing, inc and dir
	 * are in degrees, and md is in project depth units.
	 */
	protected double x;
	protected double y;
	protected double z;
	protected double md;
	protected double inc;
	protected double dir;

}
