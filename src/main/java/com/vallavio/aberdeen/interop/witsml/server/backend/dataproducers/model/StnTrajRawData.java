package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

/**
 * Model for StnTrajRawData object type, part of the WITSML API.
 * 
 */
@SuppressWarnings("serial")
public class StnTrajRawData extends WITSMLObject
{
    /**
     * The id of the StnTrajRawData
     */
    private String uid;
    
    /**
     * Uid of the trajectory station for this point data.
     */
    private String uidTrajectoryStation;
    
    /**
     * Units of measure for raw acceleration of gravity measurement along the primary axis (including the primary axial axis).
     */
    private WITSMLModel.AccelerationLinearUom gravAxialRawUom;
    
    /**
     * Raw acceleration of gravity measurement along the primary axis (including the primary axial axis).
     * 
     * <p>Defaults to {@code NaN} and is expressed in
     * {@code gravAxialRawUom}.</p>
     */
    private double gravAxialRaw = Double.NaN;
    
    /**
     * Units of measure for raw acceleration of gravity measurement along transverse axis (a).
     */
    private WITSMLModel.AccelerationLinearUom gravTran1RawUom;
    
    /**
     * Raw acceleration of gravity measurement along transverse axis (a).
     * 
     * <p>Defaults to {@code NaN} and is expressed in
     * {@code gravTran1RawUom}.</p>
     */
    private double gravTran1Raw = Double.NaN;
    
    /**
     * Units of measure for raw acceleration of gravity measurement along transverse axis (b).
     */
    private WITSMLModel.AccelerationLinearUom gravTran2RawUom;
    
    /**
     * Raw acceleration of gravity measurement along transverse axis (b).
     * 
     * <p>Defaults to {@code NaN} and is expressed in
     * {@code gravTran2RawUom}.</p>
     */
    private double gravTran2Raw = Double.NaN;
    
    /**
     * Units of measure for raw magnetic field measurement along the primary axis (including primary axial axis).
     */
    private WITSMLModel.MagneticInductionUom magAxialRawUom;
    
    /**
     * Raw magnetic field measurement along the primary axis (including primary axial axis).
     * 
     * <p>Defaults to {@code NaN} and is expressed in
     * {@code magAxialRawUom}.</p>
     */
    private double magAxialRaw = Double.NaN;
    
    /**
     * Units of measure for raw magnetic field measurement along transverse axis (a).
     */
    private WITSMLModel.MagneticInductionUom magTran1RawUom;
    
    /**
     * Raw magnetic field measurement along transverse axis (a).
     * 
     * <p>Defaults to {@code NaN} and is expressed in
     * {@code magTran1RawUom}.</p>
     */
    private double magTran1Raw = Double.NaN;
    
    /**
     * Units of measure for raw magnetic field measurement along transverse axis (b).
     */
    private WITSMLModel.MagneticInductionUom magTran2RawUom;
    
    /**
     * Raw magnetic field  measurement along transverse axis (b).
     * 
     * <p>Defaults to {@code NaN} and is expressed in
     * {@code magTran2RawUom}.</p>
     */
    private double magTran2Raw = Double.NaN;

	/**
	 * Returns the uid attribute.
	 * 
	 * @return the uid attribute
	 */
	@Override
	public final String getUid()
	{
		// Null until setUid is called; this class never assigns a default uid.
		return uid;
	}

	/**
	 * Sets the uid attribute.
	 * 
	 * @param uid The new uid
	 */
	@Override
	public final void setUid(String uid)
	{
		// Stored as given, with no null, empty or format check.
		this.uid = uid;
	}

	/**
	 * Returns the UidTrajectoryStation attribute.
	 * 
	 * @return the UidTrajectoryStation attribute
	 */
	public final String getUidTrajectoryStation()
	{
		return uidTrajectoryStation;
	}

	/**
	 * Sets the UidTrajectoryStation attribute.
	 * 
	 * @param uidTrajectoryStation The new UidTrajectoryStation
	 */
	public final void setUidTrajectoryStation(String
			uidTrajectoryStation)
	{
		// Only the uid string is kept. Nothing here checks that a trajectory station with this uid
		// exists.
		this.uidTrajectoryStation = uidTrajectoryStation;
	}

	/**
	 * Returns the gravAxialRawUom attribute.
	 * 
	 * @return the gravAxialRawUom attribute
	 */
	public final WITSMLModel.AccelerationLinearUom getGravAxialRawUom()
	{
		return gravAxialRawUom;
	}

	/**
	 * Sets the gravAxialRawUom attribute.
	 * 
	 */
	protected final void setGravAxialRawUom(
			WITSMLModel.AccelerationLinearUom gravAxialRawUom)
	{
		// Unlike setGravAxialRaw, this protected setter accepts null and leaves gravAxialRaw as it
		// is, so a subclass can change the unit without touching the value.
		this.gravAxialRawUom = gravAxialRawUom;
	}

	/**
	 * Returns the gravAxialRaw attribute.
	 * 
	 * @return the gravAxialRaw attribute
	 */
	public final double getGravAxialRaw()
	{
		// NaN until setGravAxialRaw is called. Test it with Double.isNaN, because NaN never
		// compares equal, not even to itself.
		return gravAxialRaw;
	}

	/**
	 * Sets the gravAxialRaw attribute.
	 * 
	 * @param gravAxialRaw The new gravAxialRaw
	 * @param gravAxialRawUom The UOM for the new gravAxialRaw, can be changed
	 * @throws NullPointerException when {@code gravAxialRawUom} is {@code null}
	 */
	public final void setGravAxialRaw(
			double gravAxialRaw,
			WITSMLModel.AccelerationLinearUom
			gravAxialRawUom)
	{
		// The null check runs before either field is written. A null unit therefore throws with
		// both the old value and the old unit left in place.
		if(gravAxialRawUom == null)
		{
			throw new NullPointerException("gravAxialRawUom cannot be null");
		}
		// The value and its unit are written in one call, so a reading is never left paired with
		// the unit from an earlier call. NaN is accepted, which stores "no reading" alongside a
		// non-null unit.
		this.gravAxialRaw = gravAxialRaw;
		this.gravAxialRawUom = gravAxialRawUom;
	}

	/**
	 * Returns the gravTran1RawUom attribute.
	 * 
	 * @return the gravTran1RawUom attribute
	 */
	public final WITSMLModel.AccelerationLinearUom getGravTran1RawUom()
	{
		// Null until setGravTran1Raw or setGravTran1RawUom assigns it.
		return gravTran1RawUom;
	}

	/**
	 * Sets the gravTran1RawUom attribute.
	 * 
	 */
	protected final void setGravTran1RawUom(
			WITSMLModel.AccelerationLinearUom gravTran1RawUom)
	{
		// Accepts null and leaves gravTran1Raw unchanged, the same as the other protected unit
		// setters.
		this.gravTran1RawUom = gravTran1RawUom;
	}

	/**
	 * Returns the {@code gravTran1Raw} attribute.
	 * 
	 * @return the {@code gravTran1Raw} attribute
	 */
	public final double getGravTran1Raw()
	{
		return gravTran1Raw;
	}

	/**
	 * Sets the {@code gravTran1Raw} attribute.
	 * 
	 * @param gravTran1Raw The new {@code gravTran1Raw}
	 * @param gravTran1RawUom The UOM for the new {@code gravTran1Raw}, can be changed
	 * @throws NullPointerException when {@code gravTran1RawUom} is {@code null}
	 */
	public final void setGravTran1Raw(
			double gravTran1Raw,
			WITSMLModel.AccelerationLinearUom
			gravTran1RawUom)
	{
		// Checked before any assignment, so a failed call changes neither field.
		if(gravTran1RawUom == null)
		{
			throw new NullPointerException("gravTran1RawUom cannot be null");
		}
		this.gravTran1Raw = gravTran1Raw;
		this.gravTran1RawUom = gravTran1RawUom;
	}

	/**
	 * Returns the {@code gravTran2RawUom} attribute.
	 * 
	 * @return the {@code gravTran2RawUom} attribute
	 */
	public final WITSMLModel.AccelerationLinearUom getGravTran2RawUom()
	{
		// Null until setGravTran2Raw or setGravTran2RawUom assigns it.
		return gravTran2RawUom;
	}

	/**
	 * Sets the {@code gravTran2RawUom} attribute.
	 * 
	 */
	protected final void setGravTran2RawUom(
			WITSMLModel.AccelerationLinearUom gravTran2RawUom)
	{
		// Accepts null and leaves gravTran2Raw unchanged.
		this.gravTran2RawUom = gravTran2RawUom;
	}

	/**
	 * Returns the {@code gravTran2Raw} attribute.
	 * 
	 * @return the {@code gravTran2Raw} attribute
	 */
	public final double getGravTran2Raw()
	{
		return gravTran2Raw;
	}

	/**
	 * Sets the {@code gravTran2Raw} attribute.
	 * 
	 * @param gravTran2Raw The new {@code gravTran2Raw}
	 * @param gravTran2RawUom The UOM for the new {@code gravTran2Raw}, can be changed
	 * @throws NullPointerException when {@code gravTran2RawUom} is {@code null}
	 */
	public final void setGravTran2Raw(
			double gravTran2Raw,
			WITSMLModel.AccelerationLinearUom
			gravTran2RawUom)
	{
		// Checked before any assignment, so a failed call changes neither field.
		if(gravTran2RawUom == null)
		{
			throw new NullPointerException("gravTran2RawUom cannot be null");
		}
		this.gravTran2Raw = gravTran2Raw;
		this.gravTran2RawUom = gravTran2RawUom;
	}

	/**
	 * Returns the {@code magAxialRawUom} attribute.
	 * 
	 * @return the {@code magAxialRawUom} attribute
	 */
	public final WITSMLModel.MagneticInductionUom getMagAxialRawUom()
	{
		// Null until setMagAxialRaw or setMagAxialRawUom assigns it.
		return magAxialRawUom;
	}

	/**
	 * Sets the {@code magAxialRawUom} attribute.
	 * 
	 */
	protected final void setMagAxialRawUom(
			WITSMLModel.MagneticInductionUom magAxialRawUom)
	{
		// Accepts null and leaves magAxialRaw unchanged.
		this.magAxialRawUom = magAxialRawUom;
	}

	/**
	 * Returns the {@code magAxialRaw} attribute.
	 * 
	 * @return the {@code magAxialRaw} attribute
	 */
	public final double getMagAxialRaw()
	{
		// NaN until setMagAxialRaw is called.
		return magAxialRaw;
	}

	/**
	 * Sets the {@code magAxialRaw} attribute.
	 * 
	 * @param magAxialRaw The new {@code magAxialRaw}
	 * @param magAxialRawUom The UOM for the new {@code magAxialRaw}, can be changed
	 * @throws NullPointerException when {@code magAxialRawUom} is {@code null}
	 */
	public final void setMagAxialRaw(
			double magAxialRaw,
			WITSMLModel.MagneticInductionUom magAxialRawUom)
	{
		// Checked before any assignment, so a failed call changes neither field.
		if(magAxialRawUom == null)
		{
			throw new NullPointerException("magAxialRawUom cannot be null");
		}
		this.magAxialRaw = magAxialRaw;
		this.magAxialRawUom = magAxialRawUom;
	}

	/**
	 * Returns the {@code magTran1RawUom} attribute.
	 * 
	 * @return the {@code magTran1RawUom} attribute
	 */
	public final WITSMLModel.MagneticInductionUom getMagTran1RawUom()
	{
		return magTran1RawUom;
	}

	/**
	 * Sets the {@code magTran1RawUom} attribute.
	 * 
	 */
	protected final void setMagTran1RawUom(
			WITSMLModel.MagneticInductionUom magTran1RawUom)
	{
		// Accepts null and leaves magTran1Raw unchanged.
		this.magTran1RawUom = magTran1RawUom;
	}

	/**
	 * Returns the {@code magTran1Raw} attribute.
	 * 
	 * @return the {@code magTran1Raw} attribute
	 */
	public final double getMagTran1Raw()
	{
		return magTran1Raw;
	}

	/**
	 * Sets the {@code magTran1Raw} attribute.
	 * 
	 * @param magTran1Raw The new {@code magTran1Raw}
	 * @param magTran1RawUom The UOM for the new {@code magTran1Raw}, can be changed
	 * @throws NullPointerException when {@code magTran1RawUom} is {@code null}
	 */
	public final void setMagTran1Raw(
			double magTran1Raw,
			WITSMLModel.MagneticInductionUom magTran1RawUom)
	{
		// Checked before any assignment, so a failed call changes neither field.
		if(magTran1RawUom == null)
		{
			throw new NullPointerException("magTran1RawUom cannot be null");
		}
		this.magTran1Raw = magTran1Raw;
		this.magTran1RawUom = magTran1RawUom;
	}

	/**
	 * Returns the {@code magTran2RawUom} attribute.
	 * 
	 * @return the {@code magTran2RawUom} attribute
	 */
	public final WITSMLModel.MagneticInductionUom getMagTran2RawUom()
	{
		return magTran2RawUom;
	}

	/**
	 * Sets the {@code magTran2RawUom} attribute.
	 * 
	 */
	protected final void setMagTran2RawUom(
			WITSMLModel.MagneticInductionUom magTran2RawUom)
	{
		// Accepts null and leaves magTran2Raw unchanged.
		this.magTran2RawUom = magTran2RawUom;
	}

	/**
	 * Returns the {@code magTran2Raw} attribute.
	 * 
	 * @return the {@code magTran2Raw} attribute
	 */
	public final double getMagTran2Raw()
	{
		return magTran2Raw;
	}

	/**
	 * Sets the {@code magTran2Raw} attribute.
	 * 
	 * @param magTran2Raw The new {@code magTran2Raw}
	 * @param magTran2RawUom The UOM for the new {@code magTran2Raw}, can be changed
	 * @throws NullPointerException when {@code magTran2RawUom} is {@code null}
	 */
	public final void setMagTran2Raw(
			double magTran2Raw,
			WITSMLModel.MagneticInductionUom magTran2RawUom)
	{
		// Checked before any assignment, so a failed call changes neither field.
		if(magTran2RawUom == null)
		{
			throw new NullPointerException("magTran2RawUom cannot be null");
		}
		this.magTran2Raw = magTran2Raw;
		this.magTran2RawUom = magTran2RawUom;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getWITSMLType()
	{
		// Fixed element name for a single record. Any code that matches on it depends on this
		// exact spelling and case.
		return "stnTrajRawData";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getWITSMLContainerType()
	{
		// Container name, formed as the type name with "s" appended. It is kept verbatim.
		return "stnTrajRawDatas";
	}

}
