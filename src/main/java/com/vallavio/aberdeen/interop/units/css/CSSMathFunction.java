package com.vallavio.aberdeen.interop.units.css;

/**
 * This is an abstract class which forms the first base class for all mathematical functions, include coordinate systems, operations, and unit conversions.
 * 
 */
public abstract class CSSMathFunction
{
    public static final String RADIAN_UNIT = "radian";
    public static final String METER_UNIT = "meter";

    public static final int CSS_PROJOP = 0;
    public static final int CSS_TRANOP = 1;
    public static final int CSS_UNITOP = 2;
    public static final int CSS_ALLOPS = 3;

    /**
     * The coefficients AU to DU are read once in the constructor. Any the operation does not
     * define stay 0.0.
     */
    protected boolean reverseOp;
    protected String[] arg_names;
    protected String[] arg_units;
    protected String[] arg_alpha;
    protected double[] arg_numeric;
    protected double au;
    protected double bu;
    protected double cu;
    protected double du;
    protected CSSManager manager;

    /**
     * Constructor - this collects the operation's parameters, overrides them with those of the given parameter set, and sets fields accordingly.
     * 
     * @param mgr
     *            the pointer to the CS-Map manager system
     * @param param
     *            the parameterized object holding the operation and its parameters
     * @param flag
     *            true to run the function in reverse
     * @param tck
     *            the kind of operation
     */
    public CSSMathFunction(CSSManager mgr, CSSEntityParameter param, boolean flag, int tck) throws CSSException
    {
        // Order matters: the operation's defaults are loaded first, then overridden by param, then
        // AU to DU are cached.
        int ip;
        int np;
        int py, opUnitCnt;

        manager = mgr;
        reverseOp = flag;
        // With no param, the argument arrays stay null and every coefficient stays 0.0.
        if (param == null)
            return;

        /*
         * Grab all of the operations parameters
         */
        CSSOperation op = mgr.queryOperation(param.getOperation());

        // Default names, values and units come from the operation's own parameter list.
        opUnitCnt = op.getParameterCount();
        if (opUnitCnt > 0)
        {
            arg_names = new String[opUnitCnt];
            arg_units = new String[opUnitCnt];
            arg_alpha = new String[opUnitCnt];
            arg_numeric = new double[opUnitCnt];
            for (py = 0; py < opUnitCnt; py++)
            {
                CSSParameter unit = op.getParameter(py);
                arg_names[py] = unit.getName();
                arg_alpha[py] = unit.getStringValue();
                arg_units[py] = unit.getUnit();
                arg_numeric[py] = unit.getNumericValue();
            }
        }

        /*
         * Now override these parameters with the parameters assigned to the specific parameter set
         */
        np = param.getParameterCount();
        for (ip = 0; ip < np; ip++)
        {
            CSSParameter p1;

            /*
             * See if this representative parameter maps onto the one defined
             * for the operation
             */
            p1 = param.getParameter(ip);
            String parmName = p1.getName();

            for (py = 0; py < opUnitCnt; py++)
            {
                if (parmName.equals(arg_names[py]))
                    break;
            }
            // A parameter the operation does not define is ignored.
            if (py == opUnitCnt)
                continue;

            /*
             * We have a map, make sure there is an actual parameter value there
             */
            String stringVal = p1.getStringValue();
            // An empty value keeps the operation's default.
            if (stringVal.length() == 0)
                continue;

            /*
             * Take the value if it differs
             */
            if (!arg_alpha[py].equals(stringVal))
            {
                // The comparison is textual, so "1" replaces a default of "1.0" even though the
                // numbers are equal.
                arg_alpha[py] = stringVal;
                arg_numeric[py] = p1.getNumericValue();
            }

            /*
             * Do unit conversion if the param has units and the parameter is
             * not those that the user supplied
             */
            String unitVal = p1.getUnit();

            // Converts only when both sides name a unit and they differ. The value goes from the
            // parameter's unit into the operation's unit.
            if (arg_units[py].length() > 0 && unitVal.length() > 0)
            {
                if (!arg_units[py].equals(unitVal))
                {
                    CSSUnitRecipe rcp = mgr.findUnitRecipe(unitVal, arg_units[py]);

                    arg_numeric[py] = rcp.convert(arg_numeric[py]);
                    // The text is rebuilt from the converted number, so getParameterValue reports
                    // the operation's unit.
                    arg_alpha[py] = Double.toString(arg_numeric[py]);
                }
            }
        }

        /*
         * Snatch the parameters needed to make unit conversions faster than going through the list each time
         */
        for (py = 0; py < opUnitCnt; py++)
        {
            String name;

            name = arg_names[py];
            // Only these four names are cached into fields. Other parameters are reachable only
            // through the getters.
            if (name.equals("AU"))
                au = arg_numeric[py];
            else if (name.equals("BU"))
                bu = arg_numeric[py];
            else if (name.equals("CU"))
                cu = arg_numeric[py];
            else if (name.equals("DU"))
                du = arg_numeric[py];
        }
    }

    /**
     * Returns the reverse operation flag.
     * 
     * @return true for reverse, false for forward.
     */
    public final boolean isReverseOp()
    {
        return (reverseOp);
    }

    /**
     * Sets the reverse operation flag
     * 
     * @see #CSSMathFunction
     */
    public final void setReverseOp(boolean flag)
    {
        reverseOp = flag;
    }

    /**
     * Returns the number of parameters in this function.
     * 
     * @return the function's parameter count
     */
    public final int getParameterCount()
    {
        // Zero when param was null or the operation has no parameters.
        if (arg_names == null)
            return (0);
        return (arg_names.length);
    }

    /**
     * Returns the name of the given function parameter.
     * 
     * @param i
     *            the parameter index of ths parameter
     * @return the name of the parameter
     */
    public final String getParameterName(int i)
    {
        // An index out of range gives an empty string rather than an exception. The same holds for
        // the next two getters.
        if (arg_names != null && i >= 0 && i < arg_names.length)
            return (arg_names[i]);
        return ("");
    }

    /**
     * Returns the value of the given parameter.
     * 
     * @param i
     *            the 0-based parameter index
     * @return the alpha value of the parameter
     */
    public final String getParameterValue(int i)
    {
        if (arg_names != null && i >= 0 && i < arg_names.length)
            return (arg_alpha[i]);
        return ("");
    }

    /**
     * Returns the unit name associated with a parameter.
     * 
     * @param i
     *            the parameter index for the specific parameter
     * @return the unit name for the parameter
     */
    public final String getParameterUnit(int i)
    {
        if (arg_names != null && i >= 0 && i < arg_names.length)
            return (arg_units[i]);
        return ("");
    }

    /**
     * Returns the input unit for a parameter. This is used to mediate between the fact that some subclases of a math function take one unit and produce another
     * (either a conversion or projection), whereas the base class does everything in radians
     * 
     * @param i
     *            the parameter index
     * @return the unit for that parameter as defined for the class
     */
    public String inputUnit(int i)
    {
        // The index is ignored here. Forward maps radians to meters, and reverse swaps the two.
        if (reverseOp)
            return (METER_UNIT);
        return (RADIAN_UNIT);
    }

    /**
     * Returns the output unit for a parameter. This is used to mediate between the fact that some subclases of a math function take one unit and produce another
     * (either a conversion or projection), whereas the base class does everything in radians
     * 
     * @param i
     *            the parameter index
     * @return the unit for that parameter as defined for the class
     */
    public String outputUnit(int i)
    {
        if (reverseOp)
            return (RADIAN_UNIT);
        return (METER_UNIT);
    }

    /**
     * Abstract method which must be overridden by subclasses. This is the single point converions function which defines the object's behavior.
     * 
     * @param value
     *            the input value
     * @return the converted output value
     */
    public abstract double convert(double value);

    /**
     * Array form of the conversion function; does nothing unless overridden by subclasses.
     * 
     * @param value
     *            the values to convert
     */
    public void convert(double[] value)
    {
    }
}
