/*
 * Holds one trajectory station record: identifiers, station type and survey tool, measured depth
 * and angle values, displacements and rates, uncertainty and reference field values, correction
 * flags, and linked sub-objects. Each numeric measurement is a primitive double with its own
 * unit-of-measure field, and it starts as NaN until set. The public setter for each measurement
 * takes the value and its unit together. The unit-only setters are protected, so code outside this
 * package and its subclasses cannot change a unit without also supplying the value. The class
 * plugs into WITSMLObject by supplying its uid for ordering and fixed type and container names.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Date;
import java.util.Set;

/**
 * Every accessor is final, so a subclass can add members but cannot change how any stored value is
 * read or written.
 */
public class TrajectoryStation extends WITSMLObject {
    /**
     * Returned through the overridden getUid. WITSMLObject.compareTo orders stations by this value
     * and falls back to hash codes when this uid or the other object's uid is null.
     */
    private String uid;
    /**
     * Stored exactly as given by its setter, with no null, empty or format check.
     */
    private String uidTrajectory;
    /**
     * targetUidRef and target are independent strings: setting one never changes the other, so
     * they can name different targets.
     */
    private String targetUidRef;
    private String target;
    /**
     * Date is mutable and the setter keeps the caller's reference, so later changes made through
     * that reference show up here too.
     */
    private Date dTimStn;
    /**
     * Unlike the setters for typeSurveyTool and statusTrajStation, the setter for typeTrajStation
     * accepts null.
     */
    private WITSMLModel.TrajStationType typeTrajStation;
    private WITSMLModel.TypeSurveyTool typeSurveyTool;
    /**
     * Null until setMd or setMdUom assigns it, so a station with no depth has both a NaN value and
     * a null unit.
     */
    private WITSMLModel.MeasuredDepthUom mdUom;
    /**
     * The datum is independent of the value: setMdDatum leaves md and mdUom alone, and setMd
     * leaves the datum alone.
     */
    private String mdDatum;
    /**
     * NaN marks a measurement that has not been set. NaN never equals itself, so test it with
     * Double.isNaN rather than ==. Every double measurement below follows the same rule.
     */
    private double md = Double.NaN;
    private WITSMLModel.WellVerticalCoordinateUom tvdUom;
    private String tvdDatum;
    private double tvd = Double.NaN;
    private WITSMLModel.PlaneAngleUom inclUom;
    private double incl = Double.NaN;
    private WITSMLModel.PlaneAngleUom aziUom;
    private double azi = Double.NaN;
    private WITSMLModel.PlaneAngleUom mtfUom;
    private double mtf = Double.NaN;
    private WITSMLModel.PlaneAngleUom gtfUom;
    private double gtf = Double.NaN;
    private WITSMLModel.LengthUom dispNsUom;
    private double dispNs = Double.NaN;
    private WITSMLModel.LengthUom dispEwUom;
    private double dispEw = Double.NaN;
    private WITSMLModel.LengthUom vertSectUom;
    private double vertSect = Double.NaN;
    private WITSMLModel.AnglePerLengthUom dlsUom;
    private double dls = Double.NaN;
    private WITSMLModel.AnglePerLengthUom rateTurnUom;
    private double rateTurn = Double.NaN;
    private WITSMLModel.AnglePerLengthUom rateBuildUom;
    private double rateBuild = Double.NaN;
    /**
     * The delta depths repeat the md/tvd layout: a unit, a datum string and a NaN-initialised
     * value, each with its own setters.
     */
    private WITSMLModel.MeasuredDepthUom mdDeltaUom;
    private String mdDeltaDatum;
    private double mdDelta = Double.NaN;
    private WITSMLModel.WellVerticalCoordinateUom tvdDeltaUom;
    private String tvdDeltaDatum;
    private double tvdDelta = Double.NaN;
    private String modelToolError;
    private WITSMLModel.AccelerationLinearUom gravTotalUncertUom;
    private double gravTotalUncert = Double.NaN;
    private WITSMLModel.PlaneAngleUom dipAngleUncertUom;
    private double dipAngleUncert = Double.NaN;
    private WITSMLModel.MagneticInductionUom magTotalUncertUom;
    private double magTotalUncert = Double.NaN;
    /**
     * These flags are primitive booleans that default to false, so an unset flag cannot be told
     * apart from one explicitly set to false.
     */
    private boolean gravAccelCorUsed;
    private boolean magXAxialCorUsed;
    private boolean sagCorUsed;
    private boolean magDrlstrCorUsed;
    private WITSMLModel.AccelerationLinearUom gravTotalFieldReferenceUom;
    private double gravTotalFieldReference = Double.NaN;
    private WITSMLModel.MagneticInductionUom magTotalFieldReferenceUom;
    private double magTotalFieldReference = Double.NaN;
    private WITSMLModel.PlaneAngleUom magDipAngleReferenceUom;
    private double magDipAngleReference = Double.NaN;
    /**
     * The model names are free strings, and their setters accept any value, including null.
     */
    private String magModelUsed;
    private String magModelValid;
    private String geoModelUsed;
    private WITSMLModel.TrajStationStatus statusTrajStation;
    /**
     * Each linked sub-object is held by reference. Its setter stores exactly the object passed and
     * accepts null.
     */
    private StnTrajRawData rawData;
    private StnTrajCorUsed corUsed;
    private StnTrajValid valid;
    private StnTrajMatrixCov matrixCov;
    /**
     * The caller's Set instance is kept as-is, and getLocationSet returns that same object, so
     * changes made through either side affect this station.
     */
    private Set<Location> locationSet;
    /**
     * Read and written through getRefWellboreTrajectoryStation and
     * setRefWellboreTrajectoryStation, whose names differ from this field's name.
     */
    private RefWellboreTrajectoryStation sourceStation;
    private CommonData commonData;

    /**
     * Supplies the key that WITSMLObject.compareTo orders by. Because it is final, a subclass
     * cannot redirect it to another field.
     */
    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        // If this station already sits in a collection sorted by compareTo, changing the uid here
        // changes its ordering key without re-sorting that collection.
        this.uid = uid;
    }

    public final String getUidTrajectory() {
        return uidTrajectory;
    }

    public final void setUidTrajectory(String uidTrajectory) {
        this.uidTrajectory = uidTrajectory;
    }

    /**
     * Identifier of a trajectory station that is used as a target for the current one.
     */
    public final String getTargetUidRef() {
        return targetUidRef;
    }

    public final void setTargetUidRef(String targetUidRef) {
        this.targetUidRef = targetUidRef;
    }

    /**
     * Name of a target that is used for the current station.
     */
    public final String getTarget() {
        return target;
    }

    public final void setTarget(String target) {
        this.target = target;
    }

    /**
     * The date-time stamp of the station.
     */
    public final Date getDTimStn() {
        return dTimStn;
    }

    public final void setDTimStn(Date dTimStn) {
        this.dTimStn = dTimStn;
    }

    /**
     * Tag indicating the type of trajectory station.
     */
    public final WITSMLModel.TrajStationType getTypeTrajStation() {
        return typeTrajStation;
    }

    public final void setTypeTrajStation(WITSMLModel.TrajStationType typeTrajStation) {
        this.typeTrajStation = typeTrajStation;
    }

    /**
     * The type of the survey tool.
     */
    public final WITSMLModel.TypeSurveyTool getTypeSurveyTool() {
        return typeSurveyTool;
    }

    public final void setTypeSurveyTool(WITSMLModel.TypeSurveyTool typeSurveyTool) {
        // Null is rejected here, unlike most of the other enum setters, so once the survey tool is
        // set it cannot be cleared. Before any call it is still null.
        if (typeSurveyTool == null) {
            throw new NullPointerException("typeSurveyTool cannot be null");
        }
        this.typeSurveyTool = typeSurveyTool;
    }

    public final WITSMLModel.MeasuredDepthUom getMdUom() {
        return mdUom;
    }

    /**
     * Relabels the unit without touching md, so the number is not converted. Changing the unit
     * this way changes what the stored depth means.
     */
    protected final void setMdUom(WITSMLModel.MeasuredDepthUom mdUom) {
        this.mdUom = mdUom;
    }

    /**
     * The location of the datum for the measured depth.
     */
    public final String getMdDatum() {
        return mdDatum;
    }

    public final void setMdDatum(String mdDatum) {
        this.mdDatum = mdDatum;
    }

    /**
     * The measured depth of the station, relative to the measured depth datum.
     */
    public final double getMd() {
        return md;
    }

    public final void setMd(double md, WITSMLModel.MeasuredDepthUom mdUom) {
        // The unit is checked before either field is written. So setMd(1500.0, null) throws
        // NullPointerException and leaves md at NaN, or its earlier value, with mdUom unchanged.
        if (mdUom == null) {
            throw new NullPointerException("mdUom cannot be null");
        }
        this.md = md;
        this.mdUom = mdUom;
    }

    public final WITSMLModel.WellVerticalCoordinateUom getTvdUom() {
        return tvdUom;
    }

    protected final void setTvdUom(WITSMLModel.WellVerticalCoordinateUom tvdUom) {
        this.tvdUom = tvdUom;
    }

    /**
     * The location of the datum for TVD.
     */
    public final String getTvdDatum() {
        return tvdDatum;
    }

    public final void setTvdDatum(String tvdDatum) {
        this.tvdDatum = tvdDatum;
    }

    /**
     * The vertical depth down from the TVD datum.
     */
    public final double getTvd() {
        return tvd;
    }

    public final void setTvd(double tvd, WITSMLModel.WellVerticalCoordinateUom tvdUom) {
        // Same order as setMd: a null unit throws before tvd or tvdUom is written, which keeps the
        // value and its unit in step.
        if (tvdUom == null) {
            throw new NullPointerException("tvdUom cannot be null");
        }
        this.tvd = tvd;
        this.tvdUom = tvdUom;
    }

    public final WITSMLModel.PlaneAngleUom getInclUom() {
        return inclUom;
    }

    protected final void setInclUom(WITSMLModel.PlaneAngleUom inclUom) {
        this.inclUom = inclUom;
    }

    /**
     * The inclination at the station.
     */
    public final double getIncl() {
        return incl;
    }

    public final void setIncl(double incl, WITSMLModel.PlaneAngleUom inclUom) {
        // Only the unit is checked, so a NaN inclination can be stored with a non-null unit. A
        // non-null unit alone does not prove the value is set.
        if (inclUom == null) {
            throw new NullPointerException("inclUom cannot be null");
        }
        this.incl = incl;
        this.inclUom = inclUom;
    }

    public final WITSMLModel.PlaneAngleUom getAziUom() {
        // Azimuth, inclination and both tool faces use plane-angle units, but each keeps its own
        // unit field, so two angles of one station may be stored in different units.
        return aziUom;
    }

    protected final void setAziUom(WITSMLModel.PlaneAngleUom aziUom) {
        this.aziUom = aziUom;
    }

    /**
     * The azimuth of the trajectory station.
     */
    public final double getAzi() {
        return azi;
    }

    public final void setAzi(double azi, WITSMLModel.PlaneAngleUom aziUom) {
        if (aziUom == null) {
            throw new NullPointerException("aziUom cannot be null");
        }
        this.azi = azi;
        this.aziUom = aziUom;
    }

    public final WITSMLModel.PlaneAngleUom getMtfUom() {
        return mtfUom;
    }

    protected final void setMtfUom(WITSMLModel.PlaneAngleUom mtfUom) {
        this.mtfUom = mtfUom;
    }

    /**
     * The magnetic tool face.
     */
    public final double getMtf() {
        return mtf;
    }

    public final void setMtf(double mtf, WITSMLModel.PlaneAngleUom mtfUom) {
        if (mtfUom == null) {
            // Same null-unit guard as the other measurement setters; mtf and mtfUom change only
            // when it passes.
            throw new NullPointerException("mtfUom cannot be null");
        }
        this.mtf = mtf;
        this.mtfUom = mtfUom;
    }

    public final WITSMLModel.PlaneAngleUom getGtfUom() {
        return gtfUom;
    }

    protected final void setGtfUom(WITSMLModel.PlaneAngleUom gtfUom) {
        this.gtfUom = gtfUom;
    }

    /**
     * The gravity tool face.
     */
    public final double getGtf() {
        return gtf;
    }

    public final void setGtf(double gtf, WITSMLModel.PlaneAngleUom gtfUom) {
        // gtf and mtf are stored separately with separate units, so setting one tool face never
        // affects the other.
        if (gtfUom == null) {
            throw new NullPointerException("gtfUom cannot be null");
        }
        this.gtf = gtf;
        this.gtfUom = gtfUom;
    }

    public final WITSMLModel.LengthUom getDispNsUom() {
        return dispNsUom;
    }

    protected final void setDispNsUom(WITSMLModel.LengthUom dispNsUom) {
        this.dispNsUom = dispNsUom;
    }

    /**
     * The north-south displacement of the trajectory station.
     */
    public final double getDispNs() {
        return dispNs;
    }

    public final void setDispNs(double dispNs, WITSMLModel.LengthUom dispNsUom) {
        // dispNs and dispEw have separate length units, so both units must agree before the two
        // values are combined into a horizontal distance.
        if (dispNsUom == null) {
            throw new NullPointerException("dispNsUom cannot be null");
        }
        this.dispNs = dispNs;
        this.dispNsUom = dispNsUom;
    }

    public final WITSMLModel.LengthUom getDispEwUom() {
        return dispEwUom;
    }

    protected final void setDispEwUom(WITSMLModel.LengthUom dispEwUom) {
        this.dispEwUom = dispEwUom;
    }

    /**
     * The east-west displacement of the trajectory station.
     */
    public final double getDispEw() {
        return dispEw;
    }

    public final void setDispEw(double dispEw, WITSMLModel.LengthUom dispEwUom) {
        if (dispEwUom == null) {
            throw new NullPointerException("dispEwUom cannot be null");
        }
        this.dispEw = dispEw;
        this.dispEwUom = dispEwUom;
    }

    public final WITSMLModel.LengthUom getVertSectUom() {
        return vertSectUom;
    }

    protected final void setVertSectUom(WITSMLModel.LengthUom vertSectUom) {
        this.vertSectUom = vertSectUom;
    }

    /**
     * The vertical section of the trajectory station.
     */
    public final double getVertSect() {
        return vertSect;
    }

    public final void setVertSect(double vertSect, WITSMLModel.LengthUom vertSectUom) {
        // Written only together with its unit. The protected setVertSectUom above is the only way
        // to change the unit alone.
        if (vertSectUom == null) {
            throw new NullPointerException("vertSectUom cannot be null");
        }
        this.vertSect = vertSect;
        this.vertSectUom = vertSectUom;
    }

    public final WITSMLModel.AnglePerLengthUom getDlsUom() {
        return dlsUom;
    }

    protected final void setDlsUom(WITSMLModel.AnglePerLengthUom dlsUom) {
        this.dlsUom = dlsUom;
    }

    /**
     * The dog-leg severity (DLS) between the 2 stations.
     */
    public final double getDls() {
        return dls;
    }

    public final void setDls(double dls, WITSMLModel.AnglePerLengthUom dlsUom) {
        // dls, rateTurn and rateBuild are stored exactly as supplied. Nothing here derives them
        // from md, incl or azi, or from other stations.
        if (dlsUom == null) {
            throw new NullPointerException("dlsUom cannot be null");
        }
        this.dls = dls;
        this.dlsUom = dlsUom;
    }

    public final WITSMLModel.AnglePerLengthUom getRateTurnUom() {
        return rateTurnUom;
    }

    protected final void setRateTurnUom(WITSMLModel.AnglePerLengthUom rateTurnUom) {
        this.rateTurnUom = rateTurnUom;
    }

    /**
     * The turn rate between previous and current station.
     */
    public final double getRateTurn() {
        return rateTurn;
    }

    public final void setRateTurn(double rateTurn, WITSMLModel.AnglePerLengthUom rateTurnUom) {
        if (rateTurnUom == null) {
            throw new NullPointerException("rateTurnUom cannot be null");
        }
        this.rateTurn = rateTurn;
        this.rateTurnUom = rateTurnUom;
    }

    public final WITSMLModel.AnglePerLengthUom getRateBuildUom() {
        return rateBuildUom;
    }

    protected final void setRateBuildUom(WITSMLModel.AnglePerLengthUom rateBuildUom) {
        this.rateBuildUom = rateBuildUom;
    }

    /**
     * The build rate between previous and current station.
     */
    public final double getRateBuild() {
        return rateBuild;
    }

    public final void setRateBuild(double rateBuild, WITSMLModel.AnglePerLengthUom rateBuildUom) {
        // Same guard as setRateTurn: a null unit throws and leaves both the build rate and its
        // unit as they were.
        if (rateBuildUom == null) {
            throw new NullPointerException("rateBuildUom cannot be null");
        }
        this.rateBuild = rateBuild;
        this.rateBuildUom = rateBuildUom;
    }

    public final WITSMLModel.MeasuredDepthUom getMdDeltaUom() {
        return mdDeltaUom;
    }

    protected final void setMdDeltaUom(WITSMLModel.MeasuredDepthUom mdDeltaUom) {
        this.mdDeltaUom = mdDeltaUom;
    }

    /**
     * The location of the datum for delta MD.
     */
    public final String getMdDeltaDatum() {
        return mdDeltaDatum;
    }

    public final void setMdDeltaDatum(String mdDeltaDatum) {
        this.mdDeltaDatum = mdDeltaDatum;
    }

    /**
     * The measured depth delta from the previous station to the current station.
     */
    public final double getMdDelta() {
        return mdDelta;
    }

    public final void setMdDelta(double mdDelta, WITSMLModel.MeasuredDepthUom mdDeltaUom) {
        // Sets the value and unit together. mdDeltaDatum keeps whatever setMdDeltaDatum last
        // stored.
        if (mdDeltaUom == null) {
            throw new NullPointerException("mdDeltaUom cannot be null");
        }
        this.mdDelta = mdDelta;
        this.mdDeltaUom = mdDeltaUom;
    }

    public final WITSMLModel.WellVerticalCoordinateUom getTvdDeltaUom() {
        return tvdDeltaUom;
    }

    protected final void setTvdDeltaUom(WITSMLModel.WellVerticalCoordinateUom tvdDeltaUom) {
        this.tvdDeltaUom = tvdDeltaUom;
    }

    /**
     * The location of the datum for delta TVD.
     */
    public final String getTvdDeltaDatum() {
        return tvdDeltaDatum;
    }

    public final void setTvdDeltaDatum(String tvdDeltaDatum) {
        this.tvdDeltaDatum = tvdDeltaDatum;
    }

    /**
     * The true vertical depth delta from the previous station to the current station.
     */
    public final double getTvdDelta() {
        return tvdDelta;
    }

    public final void setTvdDelta(double tvdDelta, WITSMLModel.WellVerticalCoordinateUom tvdDeltaUom) {
        // A null unit throws before anything is written. tvdDeltaDatum is unaffected either way.
        if (tvdDeltaUom == null) {
            throw new NullPointerException("tvdDeltaUom cannot be null");
        }
        this.tvdDelta = tvdDelta;
        this.tvdDeltaUom = tvdDeltaUom;
    }

    /**
     * The tool error model used for survey error computation.
     */
    public final String getModelToolError() {
        return modelToolError;
    }

    public final void setModelToolError(String modelToolError) {
        this.modelToolError = modelToolError;
    }

    public final WITSMLModel.AccelerationLinearUom getGravTotalUncertUom() {
        return gravTotalUncertUom;
    }

    protected final void setGravTotalUncertUom(WITSMLModel.AccelerationLinearUom gravTotalUncertUom) {
        this.gravTotalUncertUom = gravTotalUncertUom;
    }

    /**
     * The total gravitational field uncertainty (error).
     */
    public final double getGravTotalUncert() {
        return gravTotalUncert;
    }

    public final void setGravTotalUncert(double gravTotalUncert, WITSMLModel.AccelerationLinearUom gravTotalUncertUom) {
        // The uncertainty value and its acceleration unit change together or not at all. Like the
        // other doubles, the value reads NaN until this call succeeds.
        if (gravTotalUncertUom == null) {
            throw new NullPointerException("gravTotalUncertUom cannot be null");
        }
        this.gravTotalUncert = gravTotalUncert;
        this.gravTotalUncertUom = gravTotalUncertUom;
    }

    public final WITSMLModel.PlaneAngleUom getDipAngleUncertUom() {
        return dipAngleUncertUom;
    }

    protected final void setDipAngleUncertUom(WITSMLModel.PlaneAngleUom dipAngleUncertUom) {
        this.dipAngleUncertUom = dipAngleUncertUom;
    }

    /**
     * The dip angle uncertainty (error).
     */
    public final double getDipAngleUncert() {
        return dipAngleUncert;
    }

    public final void setDipAngleUncert(double dipAngleUncert, WITSMLModel.PlaneAngleUom dipAngleUncertUom) {
        // Dip angle uncertainty keeps a plane-angle unit separate from magDipAngleReferenceUom, so
        // the two may differ.
        if (dipAngleUncertUom == null) {
            throw new NullPointerException("dipAngleUncertUom cannot be null");
        }
        this.dipAngleUncert = dipAngleUncert;
        this.dipAngleUncertUom = dipAngleUncertUom;
    }

    public final WITSMLModel.MagneticInductionUom getMagTotalUncertUom() {
        return magTotalUncertUom;
    }

    protected final void setMagTotalUncertUom(WITSMLModel.MagneticInductionUom magTotalUncertUom) {
        this.magTotalUncertUom = magTotalUncertUom;
    }

    /**
     * The total magnetic field uncertainty (error).
     */
    public final double getMagTotalUncert() {
        return magTotalUncert;
    }

    public final void setMagTotalUncert(double magTotalUncert, WITSMLModel.MagneticInductionUom magTotalUncertUom) {
        // The magnetic uncertainty and the magnetic reference each have their own induction unit
        // field, so the two values may be stored in different units.
        if (magTotalUncertUom == null) {
            throw new NullPointerException("magTotalUncertUom cannot be null");
        }
        this.magTotalUncert = magTotalUncert;
        this.magTotalUncertUom = magTotalUncertUom;
    }

    /**
     * Correction for axial gravity acceleration effects applied.
     */
    public final boolean getGravAccelCorUsed() {
        // Reads false until setGravAccelCorUsed(true) is called. The same holds for the other
        // three correction flags.
        return gravAccelCorUsed;
    }

    public final void setGravAccelCorUsed(boolean gravAccelCorUsed) {
        this.gravAccelCorUsed = gravAccelCorUsed;
    }

    /**
     * Correction for axial magnetic interference applied.
     */
    public final boolean getMagXAxialCorUsed() {
        return magXAxialCorUsed;
    }

    public final void setMagXAxialCorUsed(boolean magXAxialCorUsed) {
        this.magXAxialCorUsed = magXAxialCorUsed;
    }

    /**
     * Correction for tool sag applied.
     */
    public final boolean getSagCorUsed() {
        return sagCorUsed;
    }

    public final void setSagCorUsed(boolean sagCorUsed) {
        this.sagCorUsed = sagCorUsed;
    }

    /**
     * Correction for drillstring magnetic interference applied.
     */
    public final boolean getMagDrlstrCorUsed() {
        return magDrlstrCorUsed;
    }

    public final void setMagDrlstrCorUsed(boolean magDrlstrCorUsed) {
        this.magDrlstrCorUsed = magDrlstrCorUsed;
    }

    public final WITSMLModel.AccelerationLinearUom getGravTotalFieldReferenceUom() {
        return gravTotalFieldReferenceUom;
    }

    protected final void setGravTotalFieldReferenceUom(WITSMLModel.AccelerationLinearUom gravTotalFieldReferenceUom) {
        this.gravTotalFieldReferenceUom = gravTotalFieldReferenceUom;
    }

    /**
     * The total gravitational field reference.
     */
    public final double getGravTotalFieldReference() {
        return gravTotalFieldReference;
    }

    public final void setGravTotalFieldReference(double gravTotalFieldReference, WITSMLModel.AccelerationLinearUom gravTotalFieldReferenceUom) {
        // A null unit throws before the reference value or its unit is written.
        if (gravTotalFieldReferenceUom == null) {
            throw new NullPointerException("gravTotalFieldReferenceUom cannot be null");
        }
        this.gravTotalFieldReference = gravTotalFieldReference;
        this.gravTotalFieldReferenceUom = gravTotalFieldReferenceUom;
    }

    public final WITSMLModel.MagneticInductionUom getMagTotalFieldReferenceUom() {
        return magTotalFieldReferenceUom;
    }

    protected final void setMagTotalFieldReferenceUom(WITSMLModel.MagneticInductionUom magTotalFieldReferenceUom) {
        this.magTotalFieldReferenceUom = magTotalFieldReferenceUom;
    }

    /**
     * The total magnetic field reference.
     */
    public final double getMagTotalFieldReference() {
        return magTotalFieldReference;
    }

    public final void setMagTotalFieldReference(double magTotalFieldReference, WITSMLModel.MagneticInductionUom magTotalFieldReferenceUom) {
        // The value and unit are assigned together only after the null check passes, so a failed
        // call leaves the previous reference intact.
        if (magTotalFieldReferenceUom == null) {
            throw new NullPointerException("magTotalFieldReferenceUom cannot be null");
        }
        this.magTotalFieldReference = magTotalFieldReference;
        this.magTotalFieldReferenceUom = magTotalFieldReferenceUom;
    }

    public final WITSMLModel.PlaneAngleUom getMagDipAngleReferenceUom() {
        return magDipAngleReferenceUom;
    }

    protected final void setMagDipAngleReferenceUom(WITSMLModel.PlaneAngleUom magDipAngleReferenceUom) {
        this.magDipAngleReferenceUom = magDipAngleReferenceUom;
    }

    /**
     * The magnetic dip angle reference.
     */
    public final double getMagDipAngleReference() {
        return magDipAngleReference;
    }

    public final void setMagDipAngleReference(double magDipAngleReference, WITSMLModel.PlaneAngleUom magDipAngleReferenceUom) {
        // Same null-unit guard. The dip reference unit is independent of every other angle unit in
        // this class.
        if (magDipAngleReferenceUom == null) {
            throw new NullPointerException("magDipAngleReferenceUom cannot be null");
        }
        this.magDipAngleReference = magDipAngleReference;
        this.magDipAngleReferenceUom = magDipAngleReferenceUom;
    }

    /**
     * The magnetic model used.
     */
    public final String getMagModelUsed() {
        return magModelUsed;
    }

    public final void setMagModelUsed(String magModelUsed) {
        this.magModelUsed = magModelUsed;
    }

    public final String getMagModelValid() {
        // There is no null or format check: whatever string setMagModelValid stored, including
        // null, is returned.
        return magModelValid;
    }

    public final void setMagModelValid(String magModelValid) {
        this.magModelValid = magModelValid;
    }

    public final String getGeoModelUsed() {
        return geoModelUsed;
    }

    public final void setGeoModelUsed(String geoModelUsed) {
        this.geoModelUsed = geoModelUsed;
    }

    /**
     * The status of the trajectory station.
     */
    public final WITSMLModel.TrajStationStatus getStatusTrajStation() {
        return statusTrajStation;
    }

    public final void setStatusTrajStation(WITSMLModel.TrajStationStatus statusTrajStation) {
        // Rejects null like setTypeSurveyTool, so the status cannot be cleared once set, though it
        // starts out null.
        if (statusTrajStation == null) {
            throw new NullPointerException("statusTrajStation cannot be null");
        }
        this.statusTrajStation = statusTrajStation;
    }

    public final StnTrajRawData getStnTrajRawData() {
        // The getter is named after the type StnTrajRawData rather than the field rawData. It
        // returns the stored object itself.
        return rawData;
    }

    public final void setStnTrajRawData(StnTrajRawData rawData) {
        this.rawData = rawData;
    }

    public final StnTrajCorUsed getStnTrajCorUsed() {
        return corUsed;
    }

    public final void setStnTrajCorUsed(StnTrajCorUsed corUsed) {
        // Stores the given object or null without checks. The same applies to the valid and
        // matrixCov setters below.
        this.corUsed = corUsed;
    }

    public final StnTrajValid getStnTrajValid() {
        return valid;
    }

    public final void setStnTrajValid(StnTrajValid valid) {
        this.valid = valid;
    }

    public final StnTrajMatrixCov getStnTrajMatrixCov() {
        return matrixCov;
    }

    public final void setStnTrajMatrixCov(StnTrajMatrixCov matrixCov) {
        this.matrixCov = matrixCov;
    }

    public final Set<Location> getLocationSet() {
        return locationSet;
    }

    public final void setLocationSet(Set<Location> locationSet) {
        // No copy is made. Passing null clears the set, and getLocationSet then returns null
        // rather than an empty set.
        this.locationSet = locationSet;
    }

    /**
     * Reference to the source station of this station.
     */
    public final RefWellboreTrajectoryStation getRefWellboreTrajectoryStation() {
        return sourceStation;
    }

    public final void setRefWellboreTrajectoryStation(RefWellboreTrajectoryStation sourceStation) {
        // The given reference replaces any earlier one. Null is accepted and removes the link.
        this.sourceStation = sourceStation;
    }

    public final CommonData getCommonData() {
        // Returns null until setCommonData is called; nothing here creates a default instance.
        return commonData;
    }

    public final void setCommonData(CommonData commonData) {
        this.commonData = commonData;
    }

    @Override
    public final String getWITSMLType() {
        // A fixed singular element name, the same for every instance whatever its fields hold.
        return "trajectoryStation";
    }

    @Override
    public final String getWITSMLContainerType() {
        // A fixed plural container name, paired with the singular name from getWITSMLType and also
        // constant for every instance.
        return "trajectoryStations";
    }
}
