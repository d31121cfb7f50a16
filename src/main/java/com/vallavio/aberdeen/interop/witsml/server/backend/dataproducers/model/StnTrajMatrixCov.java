/*
 * Holds six variance terms stored with area units and three bias terms stored with length units as
 * a WITSML data object. The variance fields cover each unordered pair of the N, E and Vert axes
 * once, so mirrored terms such as E-N are not kept separately. As in StnTrajCorUsed, numbers start
 * as NaN and units as null, public setters take a value and a non-null unit together, and
 * protected setters change only the unit.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.AreaUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.LengthUom;

/**
 * No getter exists for mirrored pairs, so code needing the E-N or Vert-N term must read
 * getVarianceNE or getVarianceNVert.
 */
public class StnTrajMatrixCov extends WITSMLObject {
   
	/** Elements */
   
    private String uid;
    private String uidTrajectoryStation;
    /**
     * Variance terms use AreaUom, the square of the length units used by the bias terms, and each
     * variance unit is set independently of the bias units.
     */
    private AreaUom varianceNNUom;
    /**
     * NaN until setVarianceNN succeeds; check with Double.isNaN, since an == comparison with NaN
     * is always false.
     */
    private double varianceNN = Double.NaN;
    private AreaUom varianceNEUom;
    private double varianceNE = Double.NaN;
    private AreaUom varianceNVertUom;
    private double varianceNVert = Double.NaN;
    private AreaUom varianceEEUom;
    private double varianceEE = Double.NaN;
    private AreaUom varianceEVertUom;
    private double varianceEVert = Double.NaN;
    private AreaUom varianceVertVertUom;
    private double varianceVertVert = Double.NaN;
    private LengthUom biasNUom;
    private double biasN = Double.NaN;
    private LengthUom biasEUom;
    private double biasE = Double.NaN;
    private LengthUom biasVertUom;
    private double biasVert = Double.NaN;
    
    /** Accessors */
    
    @Override
	public final String getUid() {
        return uid;
    }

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

	public final AreaUom getVarianceNNUom() {
		return varianceNNUom;
	}

	/**
	 * Changes the unit without scaling the number, so 4.0 stored in one area unit is afterwards
	 * read as 4.0 in the new one; visible only to subclasses and this package.
	 */
	protected final void setVarianceNNUom(AreaUom varianceNNUom) {
		this.varianceNNUom = varianceNNUom;
	}

	public final double getVarianceNN() {
		return varianceNN;
	}

	/**
	 * Throws NullPointerException on a null unit before writing anything, so a failed call keeps
	 * the earlier value and unit; the value itself is not checked, so negative or NaN inputs are
	 * stored.
	 */
	public final void setVarianceNN(double varianceNN, AreaUom varianceNNUom) {
		if (varianceNNUom == null) {
			throw new NullPointerException("varianceNNUom cannot be null");
		}
		
		this.varianceNN = varianceNN;
		this.varianceNNUom = varianceNNUom;
	}

	public final AreaUom getVarianceNEUom() {
		return varianceNEUom;
	}

	protected final void setVarianceNEUom(AreaUom varianceNEUom) {
		this.varianceNEUom = varianceNEUom;
	}

	public final double getVarianceNE() {
		return varianceNE;
	}

	public final void setVarianceNE(double varianceNE, AreaUom varianceNEUom) {
		if (varianceNEUom == null) {
			throw new NullPointerException("varianceNEUom cannot be null");
		}
		
		this.varianceNE = varianceNE;
		this.varianceNEUom = varianceNEUom;
	}

	public final AreaUom getVarianceNVertUom() {
		return varianceNVertUom;
	}

	protected final void setVarianceNVertUom(AreaUom varianceNVertUom) {
		this.varianceNVertUom = varianceNVertUom;
	}

	public final double getVarianceNVert() {
		return varianceNVert;
	}

	public final void setVarianceNVert(double varianceNVert, AreaUom varianceNVertUom) {
		if (varianceNVertUom == null) {
			throw new NullPointerException("varianceNVertUom cannot be null");
		}
		
		this.varianceNVert = varianceNVert;
		this.varianceNVertUom = varianceNVertUom;
	}

	public final AreaUom getVarianceEEUom() {
		return varianceEEUom;
	}

	protected final void setVarianceEEUom(AreaUom varianceEEUom) {
		this.varianceEEUom = varianceEEUom;
	}

	public final double getVarianceEE() {
		return varianceEE;
	}

	/**
	 * Same pattern as setVarianceNN: unit checked first, then number and unit written together.
	 */
	public final void setVarianceEE(double varianceEE, AreaUom varianceEEUom) {
		if (varianceEEUom == null) {
			throw new NullPointerException("varianceEEUom cannot be null");
		}
		
		this.varianceEE = varianceEE;
		this.varianceEEUom = varianceEEUom;
	}

	public final AreaUom getVarianceEVertUom() {
		return varianceEVertUom;
	}

	protected final void setVarianceEVertUom(AreaUom varianceEVertUom) {
		this.varianceEVertUom = varianceEVertUom;
	}

	public final double getVarianceEVert() {
		return varianceEVert;
	}

	public final void setVarianceEVert(double varianceEVert, AreaUom varianceEVertUom) {
		if (varianceEVertUom == null) {
			throw new NullPointerException("varianceEVertUom cannot be null");
		}
		
		this.varianceEVert = varianceEVert;
		this.varianceEVertUom = varianceEVertUom;
	}

	public final AreaUom getVarianceVertVertUom() {
		return varianceVertVertUom;
	}

	protected final void setVarianceVertVertUom(AreaUom varianceVertVertUom) {
		this.varianceVertVertUom = varianceVertVertUom;
	}

	public final double getVarianceVertVert() {
		return varianceVertVert;
	}

	public final void setVarianceVertVert(double varianceVertVert, AreaUom varianceVertVertUom) {
		if (varianceVertVertUom == null) {
			throw new NullPointerException("varianceVertVertUom cannot be null");
		}
		
		this.varianceVertVert = varianceVertVert;
		this.varianceVertVertUom = varianceVertVertUom;
	}

	public final LengthUom getBiasNUom() {
		return biasNUom;
	}

	protected final void setBiasNUom(LengthUom biasNUom) {
		this.biasNUom = biasNUom;
	}

	public final double getBiasN() {
		return biasN;
	}

	/**
	 * Takes LengthUom rather than AreaUom, so the compiler stops an area unit from being paired
	 * with a bias term.
	 */
	public final void setBiasN(double biasN, LengthUom biasNUom) {
		if (biasNUom == null) {
			throw new NullPointerException("biasNUom cannot be null");
		}
		
		this.biasN = biasN;
		this.biasNUom = biasNUom;
	}

	public final LengthUom getBiasEUom() {
		return biasEUom;
	}

	protected final void setBiasEUom(LengthUom biasEUom) {
		this.biasEUom = biasEUom;
	}

	public final double getBiasE() {
		return biasE;
	}

	public final void setBiasE(double biasE, LengthUom biasEUom) {
		if (biasEUom == null) {
			throw new NullPointerException("biasEUom cannot be null");
		}
		
		this.biasE = biasE;
		this.biasEUom = biasEUom;
	}

	public final LengthUom getBiasVertUom() {
		return biasVertUom;
	}

	protected final void setBiasVertUom(LengthUom biasVertUom) {
		this.biasVertUom = biasVertUom;
	}

	/**
	 * Returns NaN until setBiasVert succeeds; calling only setBiasVertUom gives a unit but still a
	 * NaN value.
	 */
	public final double getBiasVert() {
		return biasVert;
	}

	public final void setBiasVert(double biasVert, LengthUom biasVertUom) {
		if (biasVertUom == null) {
			throw new NullPointerException("biasVertUom cannot be null");
		}
		
		this.biasVert = biasVert;
		this.biasVertUom = biasVertUom;
	}

	/** Must-be-overriden Accessors */
	
    @Override
    public final String getWITSMLType() {
        // Fixed for every instance; the container name from getWITSMLContainerType is this text
        // with a trailing s.
        return "stnTrajMatrixCov";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "stnTrajMatrixCovs";
    }
    
}
