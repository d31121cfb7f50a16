package com.vallavio.aberdeen.math;

/**
 * This holds constants and static methods that are used by
 * various classes throughout geomlib.
 */
final public class GeomlibMath {

    public static final double FEET_TO_METRES       = 0.3048;
    public static final double METRES_TO_FEET       = 3.280839895013123;
    public static final double METRES_TO_INCHES     = 39.370078740157474;
    public static final double US_S_FEET_TO_METRES  = 0.3048006096012192;
    public static final double METRES_TO_US_S_FEET  = 3.2808333333333333;

    public static final double INCHES_TO_CM = 2.54;
    public static final double CM_TO_INCHES = 0.39370078740157477;

    public static final double MM_TO_INCHES = 0.03937007874015748;

    public static final double EPSILON = 1.0e-5;
    public static final double D_EPSILON = 1.0e-10;
    public static final double TWO_PI   = Math.PI * 2.0d;
    public static final double PI_BY_2  = Math.PI / 2.0d;
    public static final double PI_BY_4  = Math.PI / 4.0d;

    public static final double RAD_TO_DEG  = 180 / Math.PI;
    public static final double DEG_TO_RAD  = Math.PI / 180;

    /**
     * Used for interpolating survey data. This is the distance
     * between interpolated points measured along the trajectory.
     */
    public static final double MD_INTERVAL = 30.0;
    public static final double INTERP_TOLERANCE = 0.005;

    /**
     * Clamp limit for acos: arguments up to 1e-5 beyond plus or minus 1 are treated as rounding
     * error.
     */
    public static final double ONEISH = 1.00001;


    /**
     * True when a lies strictly within e of b. A difference of exactly e counts as unequal, and an
     * e of zero never matches.
     */
    public static boolean eEQUAL(double a, double b, double e) {
        return ((a < b + e) && (a > b - e));
    }

    public static boolean eZERO(double a, double e) {
        return ((a < e) && (a > -e));
    }

    /**
     * Arc cosine that clamps arguments slightly outside [-1, 1] caused by rounding.
     */
    public static double acos(double x) {
        double a;
        // Arguments beyond ONEISH pass through unchanged, so Math.acos returns NaN for them.
        if ((x > 1.0) && (x < ONEISH)) {
            a = 1.0;
        } else if ((x < -1.0) && (x > -ONEISH)) {
            a = -1.0;
        } else {
            a = x;
        }
        return Math.acos(a);
    }
}
