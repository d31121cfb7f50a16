/*
 * Holds the parameters of a geodetic model tied to a well coordinate reference system: CRS naming,
 * datum code, three translations, three rotations, a scale factor and the ellipsoid's code,
 * semi-major axis and inverse flattening. Every double starts as NaN, meaning unset. Translations
 * and the semi-major axis take length units, rotations take plane-angle units, and each is written
 * with its own unit in one call that rejects a null unit. The scale factor and inverse flattening
 * have no unit and accept any double. The datum code, ellipsoid code and naming system setters
 * refuse null.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

/**
 * Geodetic model parameters of a well coordinate reference system. Numeric attributes
 * default to NaN when unset; those with a unit are set together with it.
 */
public class GeodeticModel extends WITSMLObject {
    private String uid;
    private String uidWellCRS;
    private String nameCRSNamingSystem;
    private String nameCRSCode;
    private String nameCRS;
    private WITSMLModel.GeodeticDatum geodeticDatumCode;
    /**
     * Each translation and rotation has its own unit field, so x, y and z may be stored in
     * different units; nothing here converts between them.
     */
    private WITSMLModel.LengthUom xTranslationUom;
    private double xTranslation = Double.NaN;
    private WITSMLModel.LengthUom yTranslationUom;
    private double yTranslation = Double.NaN;
    private WITSMLModel.LengthUom zTranslationUom;
    private double zTranslation = Double.NaN;
    private WITSMLModel.PlaneAngleUom xRotationUom;
    private double xRotation = Double.NaN;
    private WITSMLModel.PlaneAngleUom yRotationUom;
    private double yRotation = Double.NaN;
    private WITSMLModel.PlaneAngleUom zRotationUom;
    private double zRotation = Double.NaN;
    /**
     * Unitless; NaN until setScaleFactor is called.
     */
    private double scaleFactor = Double.NaN;
    private WITSMLModel.Ellipsoid ellipsoidCode;
    private WITSMLModel.LengthUom ellipsoidSemiMajorAxisUom;
    private double ellipsoidSemiMajorAxis = Double.NaN;
    /**
     * Unitless like scaleFactor, and likewise NaN until set.
     */
    private double ellipsoidInverseFlattening = Double.NaN;

    /**
     * Unique identifier for the geodetic model object instance.
     */
    @Override
    public final String getUid() {
        return uid;
    }

    /**
     * Unique identifier for the geodetic model object instance.
     */
    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Unique identifier for the well-based coordinate system.
     */
    public final String getUidWellCRS()
    {
        return this.uidWellCRS;
    }

    /**
     * Unique identifier for the well-based coordinate system.
     */
    public final void setUidWellCRS(String uidWellCRS)
    {
        this.uidWellCRS = uidWellCRS;
    }

    /**
     * Naming system of the CRS name.
     */
    public final String getNameCRSNamingSystem()
    {
        return this.nameCRSNamingSystem;
    }

    /**
     * Naming system of the CRS name.
     */
    protected final void setNameCRSNamingSystem(String nameCRSNamingSystem)
    {
        // Null is refused here even though the method is protected, so neither setter that writes
        // the naming system stores null.
        if (nameCRSNamingSystem == null) {
            throw new NullPointerException("nameCRSNamingSystem cannot be null");
        }

        this.nameCRSNamingSystem = nameCRSNamingSystem;
    }

    public final String getNameCRSCode()
    {
        return this.nameCRSCode;
    }

    public final void setNameCRSCode(String nameCRSCode)
    {
        // Stored as given, null included; unlike the name, the code is not paired with a naming
        // system.
        this.nameCRSCode = nameCRSCode;
    }

    /**
     * Name of the CRS.
     */
    public final String getNameCRS()
    {
        return this.nameCRS;
    }

    /**
     * Sets the name of the CRS together with its naming system.
     */
    public final void setNameCRS(String nameCRS, String nameCRSNamingSystem)
    {
        // Only the naming system is checked: setNameCRS(null, s) clears the name but stores s,
        // while setNameCRS(n, null) throws before either field changes.
        if (nameCRSNamingSystem == null) {
            throw new NullPointerException("nameCRSNamingSystem cannot be null");
        }

        this.nameCRS = nameCRS;
        this.nameCRSNamingSystem = nameCRSNamingSystem;
    }

    /**
     * The geodetic datum code.
     */
    public final WITSMLModel.GeodeticDatum getGeodeticDatumCode() {
        return geodeticDatumCode;
    }

    /**
     * The geodetic datum code.
     */
    public final void setGeodeticDatumCode(WITSMLModel.GeodeticDatum geodeticDatumCode) {
        // Refuses null, so once a datum code is set it cannot be cleared through this setter.
        if (geodeticDatumCode == null) {
            throw new NullPointerException("geodeticDatumCode cannot be null");
        }

        this.geodeticDatumCode = geodeticDatumCode;
    }

    public final WITSMLModel.LengthUom getXTranslationUom()
    {
        return this.xTranslationUom;
    }

    /**
     * Protected unit-only write with no null check; it can leave a unit beside a NaN translation,
     * or null the unit of a set one.
     */
    protected final void setXTranslationUom(WITSMLModel.LengthUom xTranslationUom)
    {
        this.xTranslationUom = xTranslationUom;
    }

    /**
     * X translation.
     */
    public final double getXTranslation()
    {
        return this.xTranslation;
    }

    /**
     * X translation.
     */
    public final void setXTranslation(double xTranslation, WITSMLModel.LengthUom xTranslationUom)
    {
        // Unit checked first: setXTranslation(100.0, u) stores both, while setXTranslation(100.0,
        // null) throws and both keep their earlier values.
        if (xTranslationUom == null) {
            throw new NullPointerException("xTranslationUom cannot be null");
        }

        this.xTranslation = xTranslation;
        this.xTranslationUom = xTranslationUom;
    }

    public final WITSMLModel.LengthUom getYTranslationUom()
    {
        return this.yTranslationUom;
    }

    protected final void setYTranslationUom(WITSMLModel.LengthUom yTranslationUom)
    {
        this.yTranslationUom = yTranslationUom;
    }

    /**
     * Y translation.
     */
    public final double getYTranslation()
    {
        return this.yTranslation;
    }

    /**
     * Y translation.
     */
    public final void setYTranslation(double yTranslation, WITSMLModel.LengthUom yTranslationUom)
    {
        // As with x, a NaN value with a non-null unit is accepted, leaving the number reading as
        // unset while the unit is recorded.
        if (yTranslationUom == null) {
            throw new NullPointerException("yTranslationUom cannot be null");
        }

        this.yTranslation = yTranslation;
        this.yTranslationUom = yTranslationUom;
    }

    public final WITSMLModel.LengthUom getZTranslationUom()
    {
        return this.zTranslationUom;
    }

    protected final void setZTranslationUom(WITSMLModel.LengthUom zTranslationUom)
    {
        this.zTranslationUom = zTranslationUom;
    }

    /**
     * Z Translation.
     */
    public final double getZTranslation()
    {
        return this.zTranslation;
    }

    /**
     * Z Translation.
     */
    public final void setZTranslation(double zTranslation, WITSMLModel.LengthUom zTranslationUom)
    {
        // Z follows the same check-then-write order, so a thrown exception never leaves z
        // half-updated.
        if (zTranslationUom == null) {
            throw new NullPointerException("zTranslationUom cannot be null");
        }

        this.zTranslation = zTranslation;
        this.zTranslationUom = zTranslationUom;
    }

    public final WITSMLModel.PlaneAngleUom getXRotationUom()
    {
        return this.xRotationUom;
    }

    /**
     * Rotation unit setters mirror the translation ones but take plane-angle units; like them,
     * they skip the null check.
     */
    protected final void setXRotationUom(WITSMLModel.PlaneAngleUom xRotationUom)
    {
        this.xRotationUom = xRotationUom;
    }

    /**
     * X rotation.
     */
    public final double getXRotation()
    {
        return this.xRotation;
    }

    /**
     * X rotation.
     */
    public final void setXRotation(double xRotation, WITSMLModel.PlaneAngleUom xRotationUom)
    {
        // Angles are stored as given with no range check, so values such as 370 or -10 are kept
        // exactly as passed.
        if (xRotationUom == null) {
            throw new NullPointerException("xRotationUom cannot be null");
        }

        this.xRotation = xRotation;
        this.xRotationUom = xRotationUom;
    }

    public final WITSMLModel.PlaneAngleUom getYRotationUom()
    {
        return this.yRotationUom;
    }

    protected final void setYRotationUom(WITSMLModel.PlaneAngleUom yRotationUom)
    {
        this.yRotationUom = yRotationUom;
    }

    /**
     * Y rotation.
     */
    public final double getYRotation()
    {
        return this.yRotation;
    }

    /**
     * Y rotation.
     */
    public final void setYRotation(double yRotation, WITSMLModel.PlaneAngleUom yRotationUom)
    {
        // Each axis is independent: setting y leaves the x and z rotations and their units
        // untouched.
        if (yRotationUom == null) {
            throw new NullPointerException("yRotationUom cannot be null");
        }

        this.yRotation = yRotation;
        this.yRotationUom = yRotationUom;
    }

    public final WITSMLModel.PlaneAngleUom getZRotationUom()
    {
        return this.zRotationUom;
    }

    protected final void setZRotationUom(WITSMLModel.PlaneAngleUom zRotationUom)
    {
        this.zRotationUom = zRotationUom;
    }

    /**
     * Z rotation.
     */
    public final double getZRotation()
    {
        return this.zRotation;
    }

    /**
     * Z rotation.
     */
    public final void setZRotation(double zRotation, WITSMLModel.PlaneAngleUom zRotationUom)
    {
        // A null unit throws before assignment, preserving the earlier z rotation and its unit.
        if (zRotationUom == null) {
            throw new NullPointerException("zRotationUom cannot be null");
        }

        this.zRotation = zRotation;
        this.zRotationUom = zRotationUom;
    }

    /**
     * The scale factor for the transformation.
     */
    public final double getScaleFactor()
    {
        return this.scaleFactor;
    }

    /**
     * The scale factor for the transformation.
     */
    public final void setScaleFactor(double scaleFactor)
    {
        // Accepts any double, including zero, negative or NaN, so passing NaN returns the field to
        // its unset state.
        this.scaleFactor = scaleFactor;
    }

    /**
     * The code of the ellipsoid.
     */
    public final WITSMLModel.Ellipsoid getEllipsoidCode()
    {
        return this.ellipsoidCode;
    }

    /**
     * The code of the ellipsoid.
     */
    public final void setEllipsoidCode(WITSMLModel.Ellipsoid ellipsoidCode)
    {
        // Checked before assignment; a null argument throws and leaves the prior ellipsoid code in
        // place.
        if (ellipsoidCode == null) {
            throw new NullPointerException("ellipsoidCode cannot be null");
        }

        this.ellipsoidCode = ellipsoidCode;
    }

    public final WITSMLModel.LengthUom getEllipsoidSemiMajorAxisUom()
    {
        return this.ellipsoidSemiMajorAxisUom;
    }

    protected final void setEllipsoidSemiMajorAxisUom(WITSMLModel.LengthUom ellipsoidSemiMajorAxisUom)
    {
        // Protected, unchecked write of the axis unit alone, bypassing the pairing that
        // setEllipsoidSemiMajorAxis keeps.
        this.ellipsoidSemiMajorAxisUom = ellipsoidSemiMajorAxisUom;
    }

    /**
     * The semi-major axis of the ellipsoid.
     */
    public final double getEllipsoidSemiMajorAxis()
    {
        return this.ellipsoidSemiMajorAxis;
    }

    /**
     * The semi-major axis of the ellipsoid.
     */
    public final void setEllipsoidSemiMajorAxis(double ellipsoidSemiMajorAxis, WITSMLModel.LengthUom ellipsoidSemiMajorAxisUom)
    {
        // Example: setEllipsoidSemiMajorAxis(1000.0, u) stores both; with a null unit it throws
        // and both fields stay as they were.
        if (ellipsoidSemiMajorAxisUom == null) {
            throw new NullPointerException("ellipsoidSemiMajorAxisUom cannot be null");
        }

        this.ellipsoidSemiMajorAxis = ellipsoidSemiMajorAxis;
        this.ellipsoidSemiMajorAxisUom = ellipsoidSemiMajorAxisUom;
    }

    /**
     * The inverse flattening of the ellipsoid.
     */
    public final double getEllipsoidInverseFlattening()
    {
        return this.ellipsoidInverseFlattening;
    }

    /**
     * The inverse flattening of the ellipsoid.
     */
    public final void setEllipsoidInverseFlattening(double ellipsoidInverseFlattening)
    {
        // No unit and no check; NaN is accepted and reads back as unset.
        this.ellipsoidInverseFlattening = ellipsoidInverseFlattening;
    }

    @Override
    public final String getWITSMLType() {
        // Fixed tag for one model; getWITSMLContainerType returns its plural form.
        return "geodeticModel";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "geodeticModels";
    }
}
