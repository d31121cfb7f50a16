package com.vallavio.aberdeen.interop.units.css;

/**
 * This is a linear unit conversion. Formula: Y = (AU + BU * X) / (CU + DU * X)
 * 
 */
public final class CSSLinearUnitOp extends CSSMathFunction
{
    /**
     * Constructor
     * 
     * @param mgr
     *            the pointer to the CS-Map manager system
     * @param param
     *            the parameterized object holding the operation and its parameters
     * @param flag
     *            true to run the conversion in reverse
     */
    public CSSLinearUnitOp(CSSManager mgr, CSSEntityParameter param, boolean flag) throws CSSException
    {
        super(mgr, param, flag, CSS_UNITOP);
    }

    /**
     * Reverse solves Y = (AU + BU * X) / (CU + DU * X) for X: X = (CU * Y - AU) / (BU - DU * Y). A
     * zero denominator gives infinity or NaN, not an exception.
     */
    public final double convert(double value)
    {
        double ret;

        if (reverseOp)
        {
            ret = (cu * value - au) / (bu - du * value);
        }
        else
        {
            ret = (au + bu * value) / (cu + du * value);
        }
        return (ret);
    }

    /**
     * Returns the builtin operation definition for this conversion.
     */
    public static final CSSOperation builtin()
    {
        CSSOperation op = new CSSOperation();

        // The defaults make this the identity. With AU=0, BU=0.3048, CU=1, DU=0, 10 becomes 3.048.
        op.setRemarks("Linear conversion uses POSC form: Y = (AU + BU * X) / (CU + DU * X)");
        op.addParameter(new CSSParameter("AU", "0.0", ""));
        op.addParameter(new CSSParameter("BU", "1.0", ""));
        op.addParameter(new CSSParameter("CU", "1.0", ""));
        op.addParameter(new CSSParameter("DU", "0.0", ""));
        return (op);
    }
}
