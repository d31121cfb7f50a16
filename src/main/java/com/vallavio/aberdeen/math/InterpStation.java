package com.vallavio.aberdeen.math;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A survey station holding MD, inclination and azimuth in radians, position, covariance, derived
 * rates and a unit tangent. The tangent in ux/uy/uz is valid only after computeVec or MDMDInterp
 * has filled it. setInc and setAzi do not refresh it.
 */
public class InterpStation {

    // Collected station data
    private double md, inc, azi, tvd;  // Measured depth, inclination, azimuth, true vertical depth
    private double north, east;        // Position in northing and easting
    private Matrix3D cov;              // Position covariance

    // Derived quantities
    private double build;            // Build rate in radians per unit MD
    private double turn;             // Turn rate in radians per unit MD
    private double dogleg;           // Dogleg angle in radians from last station
    private double toolface;         // Toolface in radians

    private long stationID;          // DB ID
    private long targetID;           // DB ID

    // Unit vector along tangent
    protected double ux;             // x-component of unit vector
    protected double uy;             // y-component of unit vector
    protected double uz;             // z-component of unit vector

    /**
     * Every measurement and derived value starts as NaN, meaning not yet known. Both IDs start at
     * 0.
     */
    public InterpStation() {
         cov = new Matrix3D();

         setMD(Double.NaN);
         setInc(Double.NaN);
         setAzi(Double.NaN);

         setNorth(Double.NaN);
         setEast(Double.NaN);
         setTVD(Double.NaN);

         setCovXX(Double.NaN);
         setCovXY(Double.NaN);
         setCovXZ(Double.NaN);

         setCovYY(Double.NaN);
         setCovYZ(Double.NaN);

         setCovZZ(Double.NaN);

         setBuild(Double.NaN);
         setTurn(Double.NaN);
         setDogleg(Double.NaN);
         setToolface(Double.NaN);

         setTargetID(0L);
         setStationID(0L);
    }

    public InterpStation(double md, double inc, double azi,
                         double tvd, double north, double east) {
         cov = new Matrix3D();

         setMD(md);
         setInc(inc);
         setAzi(azi);

         setNorth(north);
         setEast(east);
         setTVD(tvd);

         setCovXX(Double.NaN);
         setCovXY(Double.NaN);
         setCovXZ(Double.NaN);

         setCovYY(Double.NaN);
         setCovYZ(Double.NaN);

         setCovZZ(Double.NaN);

         setBuild(Double.NaN);
         setTurn(Double.NaN);
         setDogleg(Double.NaN);
         setToolface(Double.NaN);

         setTargetID(0L);
         setStationID(0L);
    }

    /**
     * stationID is not set here, so it keeps its default of 0.
     */
    public InterpStation(double md, double inc, double azi,
                         double tvd, double north, double east,
                         double covxx, double covxy, double covxz,
                         double covyy, double covyz, double covzz) {
        cov = new Matrix3D();

         setMD(md);
         setInc(inc);
         setAzi(azi);

         setNorth(north);
         setEast(east);
         setTVD(tvd);

         setCovXX(covxx);
         setCovXY(covxy);
         setCovXZ(covxz);

         setCovYY(covyy);
         setCovYZ(covyz);

         setCovZZ(covzz);

         setBuild(Double.NaN);
         setTurn(Double.NaN);
         setDogleg(Double.NaN);
         setToolface(Double.NaN);

         setTargetID(0L);
    }

    public void setMD(double md) {
        this.md = md;
    }

    public double getMD() {
        return md;
    }

    public void setInc(double inc) {
        this.inc = inc;
    }

    public double getInc() {
        return inc;
    }

    public void setAzi(double azi) {
        this.azi = azi;
    }

    public double getAzi() {
        return azi;
    }

    public void setTVD(double tvd) {
        this.tvd = tvd;
    }

    public double getTVD() {
        return tvd;
    }

    public void setNorth(double north) {
        this.north = north;
    }

    public double getNorth() {
        return north;
    }

    public void setEast(double east) {
        this.east = east;
    }

    public double getEast() {
        return east;
    }

    public void setCovXX(double covxx) {
       cov.xx = covxx;
    }

    public double getCovXX() {
        return cov.xx;
    }

    /**
     * The off-diagonal setters write both mirrored entries so the matrix stays symmetric.
     */
    public void setCovXY(double covxy) {
        cov.xy = covxy;
        cov.yx = covxy;
    }

    public double getCovXY() {
        return cov.xy;
    }

    public void setCovXZ(double covxz) {
        cov.xz = covxz;
        cov.zx = covxz;
    }

    public double getCovXZ() {
        return cov.xz;
    }

    public void setCovYY(double covyy) {
        cov.yy = covyy;
    }

    public double getCovYY() {
        return cov.yy;
    }

    public void setCovYZ(double covyz) {
        cov.yz = covyz;
        cov.zy = covyz;
    }

    public double getCovYZ() {
        return cov.yz;
    }

    public void setCovZZ(double covzz) {
        cov.zz = covzz;
    }

    public double getCovZZ() {
        return cov.zz;
    }

    /**
     * Returns this station's own matrix, so writes through it change the station.
     */
    public Matrix3D getCovMatrix() {
        return cov;
    }

    public void setBuild(double build) {
        this.build = build;
    }

    public double getBuild() {
        return build;
    }

    public void setTurn(double turn) {
        this.turn = turn;
    }

    public double getTurn() {
        return turn;
    }

    public void setDogleg(double dogleg) {
        this.dogleg = dogleg;
    }

    public double getDogleg() {
        return dogleg;
    }

    public void setToolface(double toolface) {
        this.toolface = toolface;
    }

    public double getToolface() {
        return toolface;
    }

    public void setTargetID(long targetID) {
        this.targetID = targetID;
    }

    public long getTargetID() {
        return targetID;
    }

    public long getStationID() {
        return stationID;
    }

    public void setStationID(long stationID) {
        this.stationID = stationID;
    }

    /**
     * Computes the dogleg angle between two survey stations.
     * @return dogleg angle in radians
     */
    public static double computeDogleg(InterpStation from, InterpStation to) {
        // Dot product of the two unit tangents, so both stations need computeVec first. Through
        // the clamped acos, parallel tangents give 0 rather than NaN.
        return GeomlibMath.acos(from.ux * to.ux + from.uy * to.uy + from.uz * to.uz);
    }

    public static void computeVec(InterpStation to) {
        // uz is the vertical component, and MinCurv adds it to TVD. uy briefly holds sin(inc),
        // which ux needs before uy is overwritten with the north component.
        to.uz = Math.cos(to.inc);
        to.uy = Math.sin(to.inc);
        to.ux = to.uy * Math.sin(to.azi);
        to.uy = to.uy * Math.cos(to.azi);
    }

    /**
     * Computes the build rate between stations 'from' and 'to'.
     * Build rate is measured in radians per unit MD.
     */
    public static double computeBuild(InterpStation from, InterpStation to) {
        // Only the size of the inclination change is kept, so the result is never negative when
        // dmd is positive. Equal MDs divide by zero.
        double dmd = to.md - from.md;
        return (Math.max(from.inc, to.inc) - Math.min(from.inc, to.inc)) / dmd;
    }

    /**
     * Computes the turn rate between stations 'from' and 'to'.
     * Turn rate is measured in radians per unit MD.
     */
    public static double computeTurn(InterpStation from, InterpStation to) {

        // Azimuth is not meaningful at (near) zero inclination, so report no turn
        if (GeomlibMath.eZERO(from.inc, GeomlibMath.EPSILON) || GeomlibMath.eZERO(to.inc, GeomlibMath.EPSILON)) {
            return 0.0;
        }
        double dmd = to.md - from.md;
        return Math.IEEEremainder(to.azi - from.azi, GeomlibMath.TWO_PI) / dmd;
    }

    public static double computeToolface(InterpStation from, InterpStation to) {
        double toolFace = 0.0, sa, ca, sb, cb, da, sd, cd, tfx, tfy;

        sa = Math.sin(from.inc);
        ca = Math.cos(from.inc);

        sb = Math.sin(to.inc);
        cb = Math.cos(to.inc);

        da = to.azi - from.azi;
        sd = Math.sin(da);
        cd = Math.cos(da);

        tfy = sb * sd;
        tfx = ca * sb * cd - sa * cb;

        // Near-zero components are snapped to 0 so that rounding noise cannot flip the quadrant
        // chosen below.
        if (GeomlibMath.eZERO(tfx, GeomlibMath.D_EPSILON)) {
            tfx = 0.0;
        }
        if (GeomlibMath.eZERO(tfy, GeomlibMath.D_EPSILON)) {
            tfy = 0.0;
        }

        if (tfx != 0.0) {
            if (tfx < 0) {
                // atan gives a value in (-PI/2, PI/2). Adding PI covers tfx < 0 and can reach
                // 3PI/2, which the loops below bring back into range.
                toolFace = Math.PI + Math.atan(tfy / tfx);
            } else {
                toolFace = Math.atan(tfy / tfx);
            }
        } else {
            if (tfy == 0) {
                toolFace = 0.0;
            } else {
                toolFace = tfy < 0 ? -Math.PI / 2 : Math.PI / 2;
            }
        }
        // Normalise into (-PI, PI]
        while (toolFace <= -Math.PI) {
            toolFace += GeomlibMath.TWO_PI;
        }

        while (toolFace > Math.PI) {
            toolFace -= GeomlibMath.TWO_PI;
        }

        // Values within 1e-10 of PI or 0 are snapped to those exact values.
        if (GeomlibMath.eEQUAL(toolFace, Math.PI, GeomlibMath.D_EPSILON)) {
            toolFace = Math.PI;
        }
        if (GeomlibMath.eZERO(toolFace, GeomlibMath.D_EPSILON)) {
            toolFace = 0.0;
        }

        return toolFace;
    }

    /**
     * Minimum curvature: computes the position of 'to' from 'from' and the unit tangents.
     */
    private static void MinCurv(InterpStation from, InterpStation to) {
        // Needs both unit tangents and a known position on 'from'. Only the position of 'to' is
        // written.
        double dmd  = to.md - from.md;
        double dogleg = computeDogleg(from, to);

        // The ratio dmd*tan(d/2)/d tends to dmd/2 as the dogleg shrinks, so below 1e-6 that limit
        // is used to avoid 0/0. For example, dmd 30 and dogleg 0.1 give 15.0125.
        double factor = dogleg < 1e-6 ? 0.5 * dmd : dmd * Math.tan(dogleg / 2) / dogleg;

        to.east = from.east + factor * (from.ux + to.ux);
        to.north = from.north + factor * (from.uy + to.uy);
        to.tvd = from.tvd + factor * (from.uz + to.uz);
    }

    public static InterpStation MDMDInterp(InterpStation before, InterpStation after, double md)
                                         throws ArithmeticException {
        InterpStation res;
        double dmd = after.md - before.md;
        double dmi = md - before.md;
        // Fraction of the way from before to after. Equal station MDs make it non-finite.
        double dti = (dmi) / dmd;
        double dti1 = 1.0 - dti;
        // Tangents are blended by spherical interpolation over the dogleg angle. For example, a
        // dogleg of 0.2 at halfway gives both weights sin(0.1)/sin(0.2), about 0.5025.
        double aib = computeDogleg(before, after);
        double aiti = dti * aib;
        double sab, sb, sat;
        // With a near-zero dogleg the tangents coincide, so before's tangent is used as is and no
        // division by sin(0) occurs.
        if (aib < 1e-8) {
            sab = 1.0;
            sb = 0.0;
        } else {
            sat = Math.sin(aib - aiti);
            sab = sat / Math.sin(aib);
            sb = Math.sin(aiti) / Math.sin(aib);
        }

        // Only an md past the later station is rejected. interpolate only passes values below
        // after.md.
        if (md > after.md) {
            throw new ArithmeticException("Bad station data detected for interp");
        }

        double ux =  sab * before.ux + sb * after.ux;
        double uy =  sab * before.uy + sb * after.uy;
        double uz =  sab * before.uz + sb * after.uz;
        // Renormalise to remove rounding drift before the angles are derived.
        double unorm = Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= unorm;
        uy /= unorm;
        uz /= unorm;
        // atan2(east, north) gives the azimuth from north, shifted into [0, 2PI).
        double interpaz = Math.atan2(ux, uy);
        if (interpaz < 0) {
              interpaz += GeomlibMath.TWO_PI;
        }

        // The tangent of res must be set before MinCurv reads it to place res relative to before.
        res = new InterpStation();
        res.setMD(md);
        res.setInc(GeomlibMath.acos(uz));
        res.setAzi(interpaz);
        res.ux = ux;
        res.uy = uy;
        res.uz = uz;

        MinCurv(before, res);

        return res;
    }

    /**
     * Given two survey stations, interpolate the position of a point at the specified MD.
     * This method does not compute an interpolated inclination
     * or azimuth, only position data.
     */
    public static InterpStation SLMdIntR(InterpStation before, InterpStation after, double md) {
        InterpStation res = null;
        double dmd = before.md - after.md;
        // When the stations are closer than INTERP_TOLERANCE, a copy of before is returned and md
        // is ignored.
        if (Math.abs(dmd) < GeomlibMath.INTERP_TOLERANCE) {
            res = new InterpStation(before.md, before.inc, before.azi, before.tvd, before.north,
                                    before.east, before.getCovXX(), before.getCovXY(), before.getCovXZ(),
                                    before.getCovYY(), before.getCovYZ(), before.getCovZZ());
            res.setToolface(before.getToolface());
        } else {
            // Only position and covariance are filled. Inclination, azimuth and derived values
            // stay NaN, and the tangent is copied from before.
            res = new InterpStation();
            double dti = (md - before.md) / dmd;
            res.md = md;

            // Sets before's tangent fields as a side effect.
            computeVec(before);
            res.ux = before.ux;
            res.uy = before.uy;
            res.uz = before.uz;

            // dti and the bracket both use before minus after, so their signs cancel. An md
            // halfway between gives dti -0.5 and the midpoint.
            res.north = before.north + dti * (before.north - after.north);
            res.east = before.east + dti * (before.east - after.east);
            res.tvd = before.tvd + dti * (before.tvd - after.tvd);
            interpEllipse(before, after, res);
        }
        return res;
    }

    /**
     * Interpolate the error ellipse
     */
    private static void interpEllipse(InterpStation before, InterpStation after, InterpStation res) {
        // The weight comes from squared MDs. With before 100, after 200 and res 150, r1 =
        // 12500/30000, about 0.417, on after's matrix and r, 0.583, on before's.
        double md1_2 = res.md * res.md - before.md * before.md;
        double md2_2 = after.md * after.md - before.md * before.md;

        double r1 = md1_2 / md2_2;
        double r = 1.0 - r1;
        // Covariance is blended only when both ends have an xx value. Otherwise res keeps NaN.
        if (!Double.isNaN(before.getCovXX()) && !Double.isNaN(after.getCovXX())) {
            Matrix3D covBefore = before.getCovMatrix();
            Matrix3D covRes = res.getCovMatrix();
            Matrix3D covAfter = after.getCovMatrix();

            covRes.xx = r * covBefore.xx + r1 * covAfter.xx;
            covRes.xy = r * covBefore.xy + r1 * covAfter.xy;
            covRes.xz = r * covBefore.xz + r1 * covAfter.xz;

            covRes.yy = r * covBefore.yy + r1 * covAfter.yy;
            covRes.yz = r * covBefore.yz + r1 * covAfter.yz;

            covRes.zz = r * covBefore.zz + r1 * covAfter.zz;
            covRes.xo = r * covBefore.xo + r1 * covAfter.xo;
            covRes.yo = r * covBefore.yo + r1 * covAfter.yo;
            covRes.zo = r * covBefore.zo + r1 * covAfter.zo;
        } else {
            res.setCovXX(Double.NaN);
        }
    }

    /**
     * Returns a collection of interpolated surveys from the collection of stations
     * passed
     */
    public static Collection interpolate(Collection surveys) {
        return interpolate(surveys, false);
    }

    /**
     * Returns a list containing the given stations with interpolated stations
     * inserted between each consecutive pair. Interpolated stations have NaN
     * for all fields that are not computed (e.g. the covariance matrix).
     * If startAtStation is true, interpolated depths are at
     * previous station MD + n * MD_INTERVAL. If it is false, interpolated
     * depths are at multiples of MD_INTERVAL. Interpolated points closer than
     * INTERP_TOLERANCE to the next station are skipped.
     */
    public static Collection interpolate(Collection surveys, boolean startAtStation) {
        // The list holds the original station objects, not copies, with new interpolated stations
        // between them. Each input station also gets its tangent set.
        Collection interpedPlan = new ArrayList(surveys.size());

        InterpStation last = null;
        for (Iterator it = surveys.iterator(); it.hasNext();) {
            InterpStation obj = (InterpStation) it.next();

            computeVec(obj);
            if (last != null) {
                double nextStationMd = obj.getMD();
                double dmd = 0;
                if (startAtStation) {
                    dmd = last.getMD() + GeomlibMath.MD_INTERVAL;
                } else {
                    double lastMd = last.getMD();
                    // Gives the smallest multiple of MD_INTERVAL strictly above lastMd. For 40 the
                    // remainder is 10, giving 30, which is bumped to 60. For 45 the remainder is
                    // -15, giving 60. For 60 the result is 90.
                    dmd = lastMd - Math.IEEEremainder(lastMd, GeomlibMath.MD_INTERVAL);
                    if (dmd <= lastMd) dmd += GeomlibMath.MD_INTERVAL;
                }

                // Points within INTERP_TOLERANCE of the next station are skipped. For example, a
                // next station at 120.003 skips 120.
                for (; dmd < nextStationMd - GeomlibMath.INTERP_TOLERANCE; dmd += GeomlibMath.MD_INTERVAL) {
                    interpedPlan.add(MDMDInterp(last, obj, dmd));
                }
            }
            interpedPlan.add(obj);
            last = obj;
        }
        return(interpedPlan);
    }

    /**
     * Computes all the derived quantities for the supplied survey collection.
     * If you are planning on calling more than one method on a collection of
     * InterpStation objects, you really want to
     * call this method first.
     */
    public static void solve(Collection surveys) {
        InterpStation last = null;
        for (Iterator it = surveys.iterator(); it.hasNext();) {
            InterpStation obj = (InterpStation) it.next();

            // obj's tangent is computed before the pairwise values, which need both tangents.
            // last's tangent was set on the previous pass. The first station's derived fields are
            // left unchanged.
            computeVec(obj);
            if (last != null) {
                obj.setDogleg(computeDogleg(last, obj));
                obj.setBuild(computeBuild(last, obj));
                obj.setTurn(computeTurn(last, obj));
                obj.setToolface(computeToolface(last, obj));
            }
            last = obj;
        }
    }

}
