/*
 * Holds one set of station corrections as a WITSML data object: three gravity and three magnetic
 * corrections, two sag corrections, a declination, a grid correction and a sensor offset, each
 * kept as a double beside its own unit enum. Every number starts as NaN and every unit as null
 * until set. The public two-argument setters write a value and its unit together after rejecting a
 * null unit, while the protected one-argument setters swap only the unit and leave the number
 * alone. The uid accessors override WITSMLObject, and the two type methods give it the singular
 * and plural element names.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.AccelerationLinearUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.LengthUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.MagneticInductionUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.PlaneAngleUom;

/**
 * Callers should read a value getter together with its unit getter, since the number alone carries
 * no unit and the unit getter returns null for any value never set.
 */
public class StnTrajCorUsed extends WITSMLObject {
   
	/** Elements */
   
    private String uid;
    /**
     * Stored as given; the setter accepts null or any text without checking it against anything.
     */
    private String uidTrajectoryStation;
    private AccelerationLinearUom gravAxialAccelCorUom;
    /**
     * NaN marks this and every other double field as unset; test with Double.isNaN, because NaN ==
     * NaN is false, so getGravAxialAccelCor() == Double.NaN is false even on a fresh object.
     */
    private double gravAxialAccelCor = Double.NaN;
    private AccelerationLinearUom gravTran1AccelCorUom;
    private double gravTran1AccelCor = Double.NaN;
    private AccelerationLinearUom gravTran2AccelCorUom;
    private double gravTran2AccelCor = Double.NaN;
    private MagneticInductionUom magAxialDrlstrCorUom;
    private double magAxialDrlstrCor = Double.NaN;
    private MagneticInductionUom magTran1DrlstrCorUom;
    private double magTran1DrlstrCor = Double.NaN;
    private MagneticInductionUom magTran2DrlstrCorUom;
    private double magTran2DrlstrCor = Double.NaN;
    private PlaneAngleUom sagIncCorUom;
    private double sagIncCor = Double.NaN;
    private PlaneAngleUom sagAziCorUom;
    private double sagAziCor = Double.NaN;
    private PlaneAngleUom stnMagDeclUsedUom;
    private double stnMagDeclUsed = Double.NaN;
    private PlaneAngleUom stnGridCorUsedUom;
    private double stnGridCorUsed = Double.NaN;
    private LengthUom dirSensorOffsetUom;
    private double dirSensorOffset = Double.NaN;

    /** Accessors */
    
    @Override
	public final String getUid() {
        return uid;
    }

    /**
     * Stores the id as given, with no null or format check here.
     */
    @Override
	public final void setUid(String uid) {
        this.uid = uid;
    }
    
	public final String getUidTrajectoryStation() {
		return uidTrajectoryStation;
	}

	public final void setUidTrajectoryStation(String uidTrajectoryStation) {
		this.uidTrajectoryStation = uidTrajectoryStation;
	}

	public final AccelerationLinearUom getGravAxialAccelCorUom() {
		return gravAxialAccelCorUom;
	}

	/**
	 * Replaces only the unit with no conversion, so a stored 9.8 keeps the number 9.8 and is now
	 * read in the new unit; protected access limits it to subclasses and classes in this package.
	 */
	protected final void setGravAxialAccelCorUom(AccelerationLinearUom gravAxialAccelCorUom) {
		this.gravAxialAccelCorUom = gravAxialAccelCorUom;
	}

	public final double getGravAxialAccelCor() {
		return gravAxialAccelCor;
	}

	/**
	 * The unit check runs before either field is written, so a null unit throws
	 * NullPointerException and leaves the previous value and unit untouched; a NaN value paired
	 * with a non-null unit is stored as is.
	 */
	public final void setGravAxialAccelCor(double gravAxialAccelCor, AccelerationLinearUom gravAxialAccelCorUom) {
		if (gravAxialAccelCorUom == null) {
			throw new NullPointerException("gravAxialAccelCorUom cannot be null");
		}
		
		// Value and unit are assigned back to back, so once this call returns they describe the
		// same measurement.
		this.gravAxialAccelCor = gravAxialAccelCor;
		this.gravAxialAccelCorUom = gravAxialAccelCorUom;
	}

	public final AccelerationLinearUom getGravTran1AccelCorUom() {
		return gravTran1AccelCorUom;
	}

	protected final void setGravTran1AccelCorUom(AccelerationLinearUom gravTran1AccelCorUom) {
		this.gravTran1AccelCorUom = gravTran1AccelCorUom;
	}

	public final double getGravTran1AccelCor() {
		return gravTran1AccelCor;
	}

	public final void setGravTran1AccelCor(double gravTran1AccelCor, AccelerationLinearUom gravTran1AccelCorUom) {
		if (gravTran1AccelCorUom == null) {
			throw new NullPointerException("gravTran1AccelCorUom cannot be null");
		}
		
		this.gravTran1AccelCor = gravTran1AccelCor;
		this.gravTran1AccelCorUom = gravTran1AccelCorUom;
	}

	public final AccelerationLinearUom getGravTran2AccelCorUom() {
		return gravTran2AccelCorUom;
	}

	protected final void setGravTran2AccelCorUom(AccelerationLinearUom gravTran2AccelCorUom) {
		this.gravTran2AccelCorUom = gravTran2AccelCorUom;
	}

	public final double getGravTran2AccelCor() {
		return gravTran2AccelCor;
	}

	/**
	 * Same contract as the axial setter: unit checked first, then value and unit written as a
	 * pair.
	 */
	public final void setGravTran2AccelCor(double gravTran2AccelCor, AccelerationLinearUom gravTran2AccelCorUom) {
		if (gravTran2AccelCorUom == null) {
			throw new NullPointerException("gravTran2AccelCorUom cannot be null");
		}
		
		this.gravTran2AccelCor = gravTran2AccelCor;
		this.gravTran2AccelCorUom = gravTran2AccelCorUom;
	}

	public final MagneticInductionUom getMagAxialDrlstrCorUom() {
		return magAxialDrlstrCorUom;
	}

	protected final void setMagAxialDrlstrCorUom(MagneticInductionUom magAxialDrlstrCorUom) {
		this.magAxialDrlstrCorUom = magAxialDrlstrCorUom;
	}

	public final double getMagAxialDrlstrCor() {
		return magAxialDrlstrCor;
	}

	/**
	 * Takes MagneticInductionUom rather than AccelerationLinearUom, so the compiler rejects
	 * pairing a magnetic correction with an acceleration unit.
	 */
	public final void setMagAxialDrlstrCor(double magAxialDrlstrCor, MagneticInductionUom magAxialDrlstrCorUom) {
		if (magAxialDrlstrCorUom == null) {
			throw new NullPointerException("magAxialDrlstrCorUom cannot be null");
		}
		
		this.magAxialDrlstrCor = magAxialDrlstrCor;
		this.magAxialDrlstrCorUom = magAxialDrlstrCorUom;
	}

	public final MagneticInductionUom getMagTran1DrlstrCorUom() {
		return magTran1DrlstrCorUom;
	}

	protected final void setMagTran1DrlstrCorUom(MagneticInductionUom magTran1DrlstrCorUom) {
		this.magTran1DrlstrCorUom = magTran1DrlstrCorUom;
	}

	public final double getMagTran1DrlstrCor() {
		return magTran1DrlstrCor;
	}

	public final void setMagTran1DrlstrCor(double magTran1DrlstrCor, MagneticInductionUom magTran1DrlstrCorUom) {
		if (magTran1DrlstrCorUom == null) {
			throw new NullPointerException("magTran1DrlstrCorUom cannot be null");
		}
		
		this.magTran1DrlstrCor = magTran1DrlstrCor;
		this.magTran1DrlstrCorUom = magTran1DrlstrCorUom;
	}

	public final MagneticInductionUom getMagTran2DrlstrCorUom() {
		return magTran2DrlstrCorUom;
	}

	protected final void setMagTran2DrlstrCorUom(MagneticInductionUom magTran2DrlstrCorUom) {
		this.magTran2DrlstrCorUom = magTran2DrlstrCorUom;
	}

	public final double getMagTran2DrlstrCor() {
		return magTran2DrlstrCor;
	}

	public final void setMagTran2DrlstrCor(double magTran2DrlstrCor, MagneticInductionUom magTran2DrlstrCorUom) {
		if (magTran2DrlstrCorUom == null) {
			throw new NullPointerException("magTran2DrlstrCorUom cannot be null");
		}
		
		this.magTran2DrlstrCor = magTran2DrlstrCor;
		this.magTran2DrlstrCorUom = magTran2DrlstrCorUom;
	}

	public final PlaneAngleUom getSagIncCorUom() {
		return sagIncCorUom;
	}

	protected final void setSagIncCorUom(PlaneAngleUom sagIncCorUom) {
		this.sagIncCorUom = sagIncCorUom;
	}

	public final double getSagIncCor() {
		return sagIncCor;
	}

	/**
	 * Shares PlaneAngleUom with the other angle fields, yet each keeps its own unit field, so two
	 * angles may be stored in different angle units.
	 */
	public final void setSagIncCor(double sagIncCor, PlaneAngleUom sagIncCorUom) {
		if (sagIncCorUom == null) {
			throw new NullPointerException("sagIncCorUom cannot be null");
		}
		
		this.sagIncCor = sagIncCor;
		this.sagIncCorUom = sagIncCorUom;
	}

	public final PlaneAngleUom getSagAziCorUom() {
		return sagAziCorUom;
	}

	protected final void setSagAziCorUom(PlaneAngleUom sagAziCorUom) {
		this.sagAziCorUom = sagAziCorUom;
	}

	public final double getSagAziCor() {
		return sagAziCor;
	}

	public final void setSagAziCor(double sagAziCor, PlaneAngleUom sagAziCorUom) {
		if (sagAziCorUom == null) {
			throw new NullPointerException("sagAziCorUom cannot be null");
		}
		
		this.sagAziCor = sagAziCor;
		this.sagAziCorUom = sagAziCorUom;
	}

	public final PlaneAngleUom getStnMagDeclUsedUom() {
		return stnMagDeclUsedUom;
	}

	protected final void setStnMagDeclUsedUom(PlaneAngleUom stnMagDeclUsedUom) {
		this.stnMagDeclUsedUom = stnMagDeclUsedUom;
	}

	public final double getStnMagDeclUsed() {
		return stnMagDeclUsed;
	}

	/**
	 * A null unit throws before assignment, so a failed call leaves the earlier declination and
	 * its unit exactly as they were.
	 */
	public final void setStnMagDeclUsed(double stnMagDeclUsed, PlaneAngleUom stnMagDeclUsedUom) {
		if (stnMagDeclUsedUom == null) {
			throw new NullPointerException("stnMagDeclUsedUom cannot be null");
		}
		
		this.stnMagDeclUsed = stnMagDeclUsed;
		this.stnMagDeclUsedUom = stnMagDeclUsedUom;
	}

	public final PlaneAngleUom getStnGridCorUsedUom() {
		return stnGridCorUsedUom;
	}

	protected final void setStnGridCorUsedUom(PlaneAngleUom stnGridCorUsedUom) {
		this.stnGridCorUsedUom = stnGridCorUsedUom;
	}

	/**
	 * Returns NaN until setStnGridCorUsed succeeds; calling the protected unit setter alone still
	 * leaves it NaN.
	 */
	public final double getStnGridCorUsed() {
		return stnGridCorUsed;
	}

	public final void setStnGridCorUsed(double stnGridCorUsed, PlaneAngleUom stnGridCorUsedUom) {
		if (stnGridCorUsedUom == null) {
			throw new NullPointerException("stnGridCorUsedUom cannot be null");
		}
		
		this.stnGridCorUsed = stnGridCorUsed;
		this.stnGridCorUsedUom = stnGridCorUsedUom;
	}

	public final LengthUom getDirSensorOffsetUom() {
		return dirSensorOffsetUom;
	}

	protected final void setDirSensorOffsetUom(LengthUom dirSensorOffsetUom) {
		this.dirSensorOffsetUom = dirSensorOffsetUom;
	}

	public final double getDirSensorOffset() {
		return dirSensorOffset;
	}

	/**
	 * The only length-valued field; it keeps the same rule that a value is stored only together
	 * with a non-null LengthUom.
	 */
	public final void setDirSensorOffset(double dirSensorOffset, LengthUom dirSensorOffsetUom) {
		if (dirSensorOffsetUom == null) {
			throw new NullPointerException("dirSensorOffsetUom cannot be null");
		}
		
		this.dirSensorOffset = dirSensorOffset;
		this.dirSensorOffsetUom = dirSensorOffsetUom;
	}
	
	/** Must-be-overriden Accessors */
	
    @Override
    public final String getWITSMLType() {
        // Fixed for every instance; getWITSMLContainerType returns this same text with a trailing
        // s.
        return "stnTrajCorUsed";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "stnTrajCorUseds";
    }
    
}
