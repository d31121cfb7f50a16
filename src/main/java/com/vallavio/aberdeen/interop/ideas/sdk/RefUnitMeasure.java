package com.vallavio.aberdeen.interop.ideas.sdk;

import java.util.HashMap;

public class RefUnitMeasure extends BaseObject {
	/**
	 * Inner, non-static class: each converter is bound to one RefUnitMeasure and reads its a, b,
	 * c, d when it is called, not when it is created.
	 */
	public abstract class RefUnitMeasureConverter {
		// Contains conversion function between two units.
		// Internal value is always expressed in standard units.
		public abstract Object internToUser(Object internValue); // conv to the Unit.
		public abstract Object userToIntern(Object intValue);    // conv to the Standard Unit.
	}
	
	/**
	 * Applies user = (b + a*x) / (d + c*x) and the inverse of that. Example: with a=2, b=0, c=0,
	 * d=1, 3 maps to 6 and back. A zero denominator yields Infinity or NaN, not an exception. A
	 * null or non-Double argument throws on the cast.
	 */
	public class StandardUnitMeasureConverter extends RefUnitMeasureConverter {
		public Object internToUser(Object internValue)
		{
			double derivedValue = ((Double)internValue).doubleValue();
			return new Double((RefUnitMeasure.this.b + RefUnitMeasure.this.a*derivedValue) /
					          (RefUnitMeasure.this.d + RefUnitMeasure.this.c*derivedValue));
		}
		
		public Object userToIntern(Object userValue)
		{
			double derivedValue = ((Double)userValue).doubleValue();
			// Solving the forward formula for x gives (b - d*u) / (c*u - a); with the example
			// above, (0 - 6) / (0 - 2) = 3.
			return new Double((RefUnitMeasure.this.b - RefUnitMeasure.this.d*derivedValue) /
					          (RefUnitMeasure.this.c*derivedValue - RefUnitMeasure.this.a));
		}
	}

	private String label;
	private double a;
	private double b;
	private double c;
	private double d;
	
	public void setValues(double valueA, double valueB, double valueC, double valueD)
	{
		a = valueA;
		b = valueB;
		c = valueC;
		d = valueD;
	}

	/**
	 * @return Returns the a.
	 */
	public double getA() {
		return a;
	}
	/**
	 * @param a The a to set.
	 */
	public void setA(double a) {
		this.a = a;
	}
	/**
	 * @return Returns the b.
	 */
	public double getB() {
		return b;
	}
	/**
	 * @param b The b to set.
	 */
	public void setB(double b) {
		this.b = b;
	}
	/**
	 * @return Returns the c.
	 */
	public double getC() {
		return c;
	}
	/**
	 * @param c The c to set.
	 */
	public void setC(double c) {
		this.c = c;
	}
	/**
	 * @return Returns the d.
	 */
	public double getD() {
		return d;
	}
	/**
	 * @param d The d to set.
	 */
	public void setD(double d) {
		this.d = d;
	}
	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	public BaseObject getRefMeasure() throws IdeasException
	{
		return getPointerAttribute("RefMeasure",NO_LOCK); 
	}
	
	/**
	 * Created once, on first use. Later setA..setD calls still take effect because the converter
	 * reads the fields on every call.
	 */
	public RefUnitMeasureConverter getConverter()
	{
		if (converter==null)
			converter = new StandardUnitMeasureConverter();
		return converter;
	}
	
	public boolean open(boolean update) {
		boolean isOpen = super.open(update);

		if (isOpen) {
			HashMap am = new HashMap();
			am.put("A", null);
			am.put("B", null);
			am.put("C", null);
			am.put("D", null);
			try {
				// All four values are unboxed before setValues runs, so one missing attribute
				// leaves every coefficient unchanged. That failure is swallowed and open still
				// returns the base result.
				getAttributes(am, NO_LOCK);
				setValues(((Double) am.get("A")).doubleValue(), ((Double) am.get("B")).doubleValue(), ((Double) am.get("C")).doubleValue(), ((Double) am.get("D")).doubleValue());
			} catch (Exception Ex) {
			}
		}
		return isOpen;
	}

	private RefUnitMeasureConverter converter;
}
