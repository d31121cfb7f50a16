package com.vallavio.aberdeen.interop.units.css;

/**
 * This is a simple arithmetic conversion between signed DDDMMSS.SSSS
 * and decimal values.  Formula:  Y = (AU + X * BU) / CU
 *
 */
public final class CSSDMSUnitOp extends CSSMathFunction
{
	/**
	 * Constructor
	 *
	 * @param mgr the pointer to the CS-Map manager system
	 * @param param the parameterized object holding the operation and its parameters
	 * @param flag true to run the conversion in reverse
	 */
	public CSSDMSUnitOp(CSSManager mgr, CSSEntityParameter param, boolean flag)
		throws CSSException
	{
		super(mgr, param, flag, CSS_UNITOP);
	}

	/**
	 * Forward reads signed DDDMMSS.SSSS and returns (AU + BU * decimal) / CU. Reverse undoes that
	 * scaling, then packs the result. With the defaults, 1233030.0 gives 123 + 30/60 + 30/3600 =
	 * 123.508333.
	 */
	public final double convert(double value)
	{
		double ret;

		if (reverseOp)
		{
			double uf;
			int dd;
			int neg;

			uf = (cu * value - au) / bu;
			// The sign is split off so the degree, minute and second parts stay non-negative. The
			// sign goes back on only after packing.
			if (uf < 0.0)
			{
				neg = 1;
				uf = Math.abs(uf);
			}
			else
			{
				neg = 0;
			}
			dd = (int) uf;
			uf = (uf - dd) * 60.0;
			int mm = (int) uf;
			uf = (uf - mm) * 60.0;
			double ss = uf;

			// carry rounding noise in the seconds into the minutes and degrees
			if (ss > 59.99999999)
			{
				mm++;
				ss = 0.0;
			}
			if (mm == 60)
			{
				dd++;
				mm = 0;
			}
			// Packs the parts as digits, e.g. 12 degrees 30 minutes 15.5 seconds gives 123015.5.
			ret = dd * 10000.0 + mm * 100.0 + ss;
			if (neg != 0)
			{
				ret = -ret;
			}
		}
		else
		{
			int neg;

			if (value < 0.0)
			{
				neg = 1;
				value = Math.abs(value);
			}
			else
			{
				neg = 0;
			}

			double uf;
			int dd;
			int mm;

			// Peels degrees from above 10000 and minutes from the next two digits. The rest is
			// seconds, including their fraction.
			dd = (int) (value / 10000.0);
			uf = value - (dd * 10000);
			mm = (int) (uf / 100.0);
			uf = uf - mm * 100;

			ret = dd + mm / 60.0 + uf / 3600.0;
			if (neg != 0)
			{
				ret = -ret;
			}
			ret = (au + bu * ret) / cu;
		}

		return (ret);
	}

	/**
	 * Returns the builtin operation definition for this conversion.
	 */
	public static final CSSOperation builtin()
	{
		CSSOperation op = new CSSOperation();

		op.setRemarks("Angular conversion to/from signed DDDMMSS.SSS format, uses POSC abbreviated form: Y = (AU + X * BU) / CU");
		op.addParameter(new CSSParameter("AU","0.0",""));
		op.addParameter(new CSSParameter("BU","1.0",""));
		op.addParameter(new CSSParameter("CU","1.0",""));
		return (op);
	}
}
