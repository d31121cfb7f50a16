/*
 * Shared configuration base for user-defined log, realtime and trajectory producers, holding well
 * and wellbore identifiers plus an ordered curve list. The list is created lazily on the first add
 * or insert. Until then each accessor treats it as empty: it returns 0, -1 or null, or throws
 * ArrayIndexOutOfBoundsException for index-based calls. Curves stay in insertion order, and
 * duplicates are allowed.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config;

import java.util.List;
import java.util.Vector;

/**
 * Configuration for user-defined log producers. These are producers that create
 * their own log and trajectory data programmatically and do not rely on importing
 * data from files. 
 * 
 * Implemented as an abstract class so that elements required for producing different
 * types of log data can be generalized (e.g hierarchy identifiers, curves, etc.) and
 * specialized by the more concrete classes.
 *
 */
abstract public class UserDefinedLogTemplate extends DataProducerConfig {
	
	private static final long serialVersionUID = -6182443554509138009L;

	private String uidWell;

	private String uidWellbore;

	private String nameWell;

	private String nameWellbore;
	
	/**
	 * Stays null until the first addCurve or insertCurve, or holds whatever list setCurves
	 * assigns. A Vector is used when the list is created here.
	 */
	private List<CurveDefinition> curves;

	public final String getUidWell() {
		return uidWell;
	}

	public final void setUidWell(String uidWell) {
		this.uidWell = uidWell;
	}

	public final String getUidWellbore() {
		return uidWellbore;
	}

	public final void setUidWellbore(String uidWellbore) {
		this.uidWellbore = uidWellbore;
	}

	public final String getNameWell() {
		return nameWell;
	}

	public final void setNameWell(String nameWell) {
		this.nameWell = nameWell;
	}

	public final String getNameWellbore() {
		return nameWellbore;
	}

	public final void setNameWellbore(String nameWellbore) {
		this.nameWellbore = nameWellbore;
	}

	public final int getCurveCount() {
		if (curves == null) {
			return 0;
		} else {
			return curves.size();
		}
	}
	
	public final void addCurve(CurveDefinition curve) throws NullPointerException {
		if (curve == null) {
			throw new NullPointerException("curve cannot be null");
		}
		if (curves == null) {
			curves = new Vector<CurveDefinition>();
		}
		curves.add(curve);
	}

	/**
	 * index may run from 0 to the current size, and later curves shift right. On a fresh template
	 * only 0 is accepted, so inserting at 1 throws from the list.
	 */
	public final void insertCurve(CurveDefinition curve, int index) 
	  throws NullPointerException, ArrayIndexOutOfBoundsException {
		if (curve == null) {
			throw new NullPointerException("curve cannot be null");
		}
		if (curves == null) {
			curves = new Vector<CurveDefinition>();
		}
		curves.add(index, curve);
	}

	public final CurveDefinition getCurve(int index) throws ArrayIndexOutOfBoundsException {
		if (curves == null) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return curves.get(index);
	}

	/**
	 * Linear scan that returns the first match, so with duplicate names the later curves are
	 * shadowed. It expects every stored curve to have a name, since getName() is dereferenced
	 * before equals.
	 */
	public final CurveDefinition getCurve(String curveName) {
		if (curves == null) {
			return null;
		}
		for (int i = 0, z = curves.size(); i < z; i++) {
			CurveDefinition cd = curves.get(i);
			if (cd.getName().equals(curveName)) {
				return cd;
			}
		}
		return null;
	}

	public final CurveDefinition removeCurve(int index) throws ArrayIndexOutOfBoundsException {
		if (curves == null) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return curves.remove(index);
	}

	/**
	 * Removes the first element equal to curve, and CurveDefinition keeps Object's identity
	 * equals. Returns the argument on success, and null when it is absent or null. Despite the
	 * throws clause, it throws nothing of its own.
	 */
	public final CurveDefinition removeCurve(CurveDefinition curve) throws ArrayIndexOutOfBoundsException {
		if (curves == null || curve == null) {
			return null;
		}
		if (curves.remove(curve)) {
			return curve;
		} else {
			return null;
		}
	}

	public final int indexOf(CurveDefinition curve) throws NullPointerException {
		if (curve == null) {
			throw new NullPointerException("curve cannot be null");
		}
		if (curves == null) {
			return -1;
		} else {
			return curves.indexOf(curve);
		}
	}

	/**
	 * Returns the live list itself, so a caller's changes alter the template directly. It may be
	 * null.
	 */
	public List<CurveDefinition> getCurves() {
		return curves;
	}

	public void setCurves(List<CurveDefinition> curves) {
		this.curves = curves;
	}	
	
}
