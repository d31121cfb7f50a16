package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

/**
 * Model for {@code StnTrajValid} object type, part of the WITSML API.
 * 
 */
@SuppressWarnings("serial")
public class StnTrajValid extends WITSMLObject
{
	/**
	 * Identify trajectory station which contains this object.
	 */
	private String uidTrajectoryStation;
    
    /**
     * The id of the StnTrajValid
     */
    private String uid;
    
    /**
     * Mathematically derived or interpolated total magnetic field.
     * 
     * <p>Defaults to {@code NaN} and is expressed in
     * {@code magTotalFieldCalcUom}.</p>
     */
    private double magTotalFieldCalc = Double.NaN;
    
    /**
     * Units of measure for the mathematically derived or interpolated total magnetic field.
     */
    private WITSMLModel.MagneticInductionUom magTotalFieldCalcUom;
    
    /**
     * Mathematically derived or interpolated dip angle calculations (inclination raw data).
     * 
     * <p>Defaults to {@code NaN} and is expressed in
     * {@code magDipAngleCalcUom}.</p>
     */
    private double magDipAngleCalc = Double.NaN;
    
    /**
     * Units of measure for the mathematically derived or interpolated dip angle calculations (inclination raw data).
     */
    private WITSMLModel.PlaneAngleUom magDipAngleCalcUom;
    
    /**
     * Mathematically derived or interpolated total field acceleration of gravity calculation from raw gravity data.
     * 
     * <p>Defaults to {@code NaN} and is expressed in
     * {@code gravTotalFieldCalcUom}.</p>
     */
    private double gravTotalFieldCalc = Double.NaN;
    
    /**
     * Units of measure for the mathematically derived or interpolated total field acceleration of gravity calculation from raw gravity data.
     */
    private WITSMLModel.AccelerationLinearUom gravTotalFieldCalcUom;

	/**
	 * Returns the {@code uid} attribute.
	 * 
	 * @return the {@code uid} attribute
	 */
	@Override
	public final String getUid() {
		return uid;
	}

	/**
	 * Sets the {@code uid} attribute.
	 * @param uid The new {@code uid}
	 */
	@Override
	public final void setUid(String uid) {
		// Stored as given. Null and empty strings are accepted.
		this.uid = uid;
	}

	/**
	 * Returns the {@code uidTrajectoryStation} attribute.
	 * 
	 * @return the {@code uidTrajectoryStation} attribute
	 */
	public final String getUidTrajectoryStation() {
		return uidTrajectoryStation;
	}

	/**
	 * Sets the {@code uidTrajectoryStation} attribute.
	 * @param uidTrajectoryStation The new {@code uidTrajectoryStation}
	 */
	public final void setUidTrajectoryStation(String uidTrajectoryStation) {
		// Only the uid string is kept. Nothing here checks that the trajectory station exists.
		this.uidTrajectoryStation = uidTrajectoryStation;
	}

	/**
	 * Returns the {@code magTotalFieldCalcUom} attribute.
	 * 
	 * @return the {@code magTotalFieldCalcUom} attribute
	 */
	public final WITSMLModel.MagneticInductionUom getMagTotalFieldCalcUom() {
		// Null until setMagTotalFieldCalc or setMagTotalFieldCalcUom assigns it.
		return magTotalFieldCalcUom;
	}

	/**
	 * Sets the {@code magTotalFieldCalcUom} attribute.
	 */
	protected final void setMagTotalFieldCalcUom(
			WITSMLModel.MagneticInductionUom magTotalFieldCalcUom) {
		// This protected setter accepts null and leaves magTotalFieldCalc as it is, so the unit
		// can change without the value being converted.
		this.magTotalFieldCalcUom = magTotalFieldCalcUom;
	}

	/**
	 * Returns the {@code magTotalFieldCalc} attribute.
	 * 
	 * @return the {@code magTotalFieldCalc} attribute
	 */
	public final double getMagTotalFieldCalc() {
		// NaN until setMagTotalFieldCalc is called. Use Double.isNaN to test for it.
		return magTotalFieldCalc;
	}

	/**
	 * Sets the {@code magTotalFieldCalc} attribute.
	 * @param magTotalFieldCalc The new {@code magTotalFieldCalc}
	 * @param magTotalFieldCalcUom The UOM for the new {@code magTotalFieldCalc}, can be changed
	 * @throws NullPointerException when {@code magTotalFieldCalcUom} is {@code null}
	 */
	public final void setMagTotalFieldCalc(double magTotalFieldCalc,
			WITSMLModel.MagneticInductionUom magTotalFieldCalcUom) {
		// The check runs before either assignment, so a null unit throws with the value and unit
		// both unchanged.
		if(magTotalFieldCalcUom == null)
		{
			throw new NullPointerException("magTotalFieldCalcUom cannot be null");
		}
		// The value and unit are set together, so a calculated value always carries the unit it
		// was given with.
		this.magTotalFieldCalc = magTotalFieldCalc;
		this.magTotalFieldCalcUom = magTotalFieldCalcUom;
	}

	/**
	 * Returns the {@code magDipAngleCalcUom} attribute.
	 * 
	 * @return the {@code magDipAngleCalcUom} attribute
	 */
	public final WITSMLModel.PlaneAngleUom getMagDipAngleCalcUom() {
		return magDipAngleCalcUom;
	}

	/**
	 * Sets the {@code magDipAngleCalcUom} attribute.
	 */
	protected final void setMagDipAngleCalcUom(
			WITSMLModel.PlaneAngleUom magDipAngleCalcUom) {
		// Accepts null and leaves magDipAngleCalc unchanged.
		this.magDipAngleCalcUom = magDipAngleCalcUom;
	}

	/**
	 * Returns the {@code magDipAngleCalc} attribute.
	 * 
	 * @return the {@code magDipAngleCalc} attribute
	 */
	public final double getMagDipAngleCalc() {
		return magDipAngleCalc;
	}

	/**
	 * Sets the {@code magDipAngleCalc} attribute.
	 * @param magDipAngleCalc The new {@code magDipAngleCalc}
	 * @param magDipAngleCalcUom The UOM for the new {@code magDipAngleCalc}, can be changed
	 * @throws NullPointerException when {@code magDipAngleCalcUom} is {@code null}
	 */
	public final void setMagDipAngleCalc(double magDipAngleCalc,
			WITSMLModel.PlaneAngleUom magDipAngleCalcUom) {
		// Checked before any assignment, so a failed call changes neither field.
		if(magDipAngleCalcUom == null)
		{
			throw new NullPointerException("magDipAngleCalcUom cannot be null");
		}
		this.magDipAngleCalc = magDipAngleCalc;
		this.magDipAngleCalcUom = magDipAngleCalcUom;
	}

	/**
	 * Returns the {@code gravTotalFieldCalcUom} attribute.
	 * 
	 * @return the {@code gravTotalFieldCalcUom} attribute
	 */
	public final WITSMLModel.AccelerationLinearUom getGravTotalFieldCalcUom() {
		return gravTotalFieldCalcUom;
	}

	/**
	 * Sets the {@code gravTotalFieldCalcUom} attribute.
	 */
	protected final void setGravTotalFieldCalcUom(
			WITSMLModel.AccelerationLinearUom gravTotalFieldCalcUom) {
		// Accepts null and leaves gravTotalFieldCalc unchanged.
		this.gravTotalFieldCalcUom = gravTotalFieldCalcUom;
	}

	/**
	 * Returns the {@code gravTotalFieldCalc} attribute.
	 * 
	 * @return the {@code gravTotalFieldCalc} attribute
	 */
	public final double getGravTotalFieldCalc() {
		return gravTotalFieldCalc;
	}

	/**
	 * Sets the {@code gravTotalFieldCalc} attribute.
	 * @param gravTotalFieldCalc The new {@code gravTotalFieldCalc}
	 * @param gravTotalFieldCalcUom The UOM for the new {@code gravTotalFieldCalc}, can be changed
	 * @throws NullPointerException when {@code gravTotalFieldCalcUom} is {@code null}
	 */
	public final void setGravTotalFieldCalc(double gravTotalFieldCalc,
			WITSMLModel.AccelerationLinearUom gravTotalFieldCalcUom) {
		// Checked before any assignment, so a failed call changes neither field.
		if(gravTotalFieldCalcUom == null)
		{
			throw new NullPointerException("gravTotalFieldCalcUom cannot be null");
		}
		this.gravTotalFieldCalc = gravTotalFieldCalc;
		this.gravTotalFieldCalcUom = gravTotalFieldCalcUom;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getWITSMLType()
	{
		// Fixed element name. Code that matches on it depends on this exact spelling.
		return "stnTrajValid";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getWITSMLContainerType()
	{
		// Type name with "s" appended, kept verbatim.
		return "stnTrajValids";
	}
}
