/*
 * Converts a number between units with the rational formula (B + A*x) / (D + C*x), using
 * coefficients that are either passed in directly or read from an IDEAS session object. Both
 * constructors fill the same six fields, and convertValue then uses them without changing them.
 */
package com.vallavio.aberdeen.interop.wds;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;

/**
 * Helper for converting values between units using (B + A*x) / (D + C*x).
 * 
 */

public class ConversionHelper {
	protected String unitStr;
	protected double a;
	protected double b;
	protected double c;
	protected double d;
	/**
	 * Tolerance scale for the zero-denominator check in convertValue; the actual cut-off is
	 * epsilon times 1.0E-4.
	 */
	protected double epsilon;

	/**
	 * Constructor.
	 */
	public ConversionHelper(String unitStr, double coefA, double coefB, double coefC, double coefD, double epsilon) {
		this.unitStr = unitStr;
		this.a = coefA;
		this.b = coefB;
		this.c = coefC;
		this.d = coefD;
		this.epsilon = epsilon;
	}

	/**
	 * Constructor.
	 */
	public ConversionHelper(IdeasSession session, long obj) throws IdeasException {
		// Reads the coefficients from the attributes A, B, C and D, the tolerance from "value" and
		// the label from "Label"; an IdeasException from any read aborts construction.
		BaseObject unit = BaseObject.newInstance(session, obj);
		double coefA = unit.getDoubleAttribute("A");
		double coefB = unit.getDoubleAttribute("B");
		double coefC = unit.getDoubleAttribute("C");
		double coefD = unit.getDoubleAttribute("D");
		double epsilon = unit.getDoubleAttribute("value");
		String unitStr = unit.getStringAttribute("Label");

		this.unitStr = unitStr;
		this.a = coefA;
		this.b = coefB;
		this.c = coefC;
		this.d = coefD;
		this.epsilon = epsilon;
	}

	/**
	 * Converts value from one unit to another.
	 */	
	public double convertValue(double value) {	
		double convertedValue;
		double denominator = (d + c * value);
		// A near-zero denominator yields NaN rather than a huge or infinite result; with epsilon
		// 1.0 the cut-off is 1.0E-4, so d=0, c=0 always gives NaN.
		if (Math.abs(denominator) <= epsilon * 1.0E-4) {
			convertedValue = Double.NaN;
		} else {
			// Example: a=2, b=1, c=0, d=1 and value 3 give (1 + 6) / 1 = 7.
			convertedValue = (b + a * value) / denominator;
		}
		return convertedValue;
	}

	public String getUnitString() {
		return unitStr;
	}
}
