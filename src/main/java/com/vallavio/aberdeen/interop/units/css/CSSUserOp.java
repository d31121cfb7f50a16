package com.vallavio.aberdeen.interop.units.css;

/*
 * User operation prototype.  User defined operations are not supported yet; the constructor always throws.
 */
public class CSSUserOp extends CSSMathFunction
{
	/**
	 * Constructor - this checks on the compatibiltiy of all of the parameters, and sets fields accordingly.
	 * 
	 * @param mgr
	 *            the pointer to the CS-Map manager system
	 * @param param
	 *            the parameterized object holding the operation and its parameters
	 * @param loader_path
	 *            the path of the user operation
	 * @param flag
	 *            true to run the function in reverse
	 * @param tck
	 *            the kind of operation
	 */
	public CSSUserOp(CSSManager mgr, CSSEntityParameter param, String loader_path, boolean flag, int tck) throws CSSException
	{
		// Java requires super to run first, so operation lookups and any CSSException happen
		// before the unsupported error.
		super(mgr, param, flag, tck);
		// Unchecked, so it need not be declared alongside CSSException.
		throw new UnsupportedOperationException("User defined operations not yest supported");
	}

	public double convert(double value)
	{
		return (0);
	}

	public void convert(double[] value)
	{
	}
}
