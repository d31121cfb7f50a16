package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.MeasuredDepthUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.TimeUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellPurpose;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellStatus;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellVerticalCoordinateUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellboreShape;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellboreType;

import java.util.Date;
import java.util.Set;

/**
 * A library wellbore.
 */
public class Wellbore extends WITSMLObject {

  // Following are mimicks of WITSML objects

  private String uidWell;
  private String uid;
  private String nameWell;
  private String name;
  private String parentWellboreUidRef;
  private String parentWellbore;
  private String number;
  private String suffixAPI;
  private String numGovt;
  private WellStatus statusWellbore;
  private WellPurpose purposeWellbore;
  private WellboreType typeWellbore;
  private WellboreShape shape;
  /**
   * java.util.Date is mutable and is stored as passed, so changes the caller makes to that Date
   * show here.
   */
  private Date dTimKickoff;

  /**
   * This is a primitive, so it starts false and cannot express "unknown". A wellbore that was
   * never given a value reads as not having reached TD.
   */
  private boolean achievedTD;

  /**
   * Each depth is held as three fields: a unit, a datum name and a value. The value and unit
   * change together through the paired setter, while the datum is set on its own and may stay
   * null.
   */
  private MeasuredDepthUom mdCurrentUom;
  private String mdCurrentDatum;
  /**
   * Depth values start as NaN, which marks "not set"; zero is a real depth. Test with
   * Double.isNaN, because NaN compares unequal even to itself, so a check like mdCurrent ==
   * Double.NaN is never true.
   */
  private double mdCurrent = Double.NaN;
  private WellVerticalCoordinateUom tvdCurrentUom;
  private String tvdCurrentDatum;
  private double tvdCurrent = Double.NaN;

  private MeasuredDepthUom mdKickoffUom;
  private String mdKickoffDatum;
  private double mdKickoff = Double.NaN;
  private WellVerticalCoordinateUom tvdKickoffUom;
  private String tvdKickoffDatum;
  private double tvdKickoff = Double.NaN;

  private MeasuredDepthUom mdPlannedUom;
  private String mdPlannedDatum;
  private double mdPlanned = Double.NaN;
  private WellVerticalCoordinateUom tvdPlannedUom;
  private String tvdPlannedDatum;
  private double tvdPlanned = Double.NaN;

  private MeasuredDepthUom mdSubSeaPlannedUom;
  private String mdSubSeaPlannedDatum;
  private double mdSubSeaPlanned = Double.NaN;
  private WellVerticalCoordinateUom tvdSubSeaPlannedUom;
  private String tvdSubSeaPlannedDatum;
  private double tvdSubSeaPlanned = Double.NaN;

  private TimeUom dayTargetUom;
  /**
   * dayTarget is a number measured in dayTargetUom, not a Date. Like the depths, it is NaN until
   * set.
   */
  private double dayTarget = Double.NaN;

  /**
   * Common and custom data are null until set, and their setters accept null.
   */
  private CommonData commonData;
  private CustomData customData;

  /**
   * The three sets stay null until their setters are called, so callers that iterate them must
   * handle null.
   */
  private Set<Log> logSet;
  private Set<Realtime> realtimeSet;
  private Set<Trajectory> trajectorySet;

  /**
   * Returns the UIDWell of parent well.
   * 
   * @return the UIDWell of parent well.
   */
  public final String getUidWell() {
    return uidWell;
  }

  /**
   * Sets the UIDWell of parent well.
   * 
   * @param uidWell
   *          the new UIDWell.
   */
  public final void setUidWell(final String uidWell) {
    // The parent well's uid is stored as given, with no null check.
    this.uidWell = uidWell;
  }

  /**
   * Returns wellbore unique uid.
   * 
   * @return wellbore unique uid.
   */
  @Override
  public final String getUid() {
    // Overrides WITSMLObject and is final, so subclasses cannot change how the uid is read or
    // stored. setUid accepts null.
    return uid;
  }

  /**
   * Sets wellbore unique uid.
   * 
   * @param uid
   *          wellbore's new unique uid.
   */
  @Override
  public final void setUid(final String uid) {
    this.uid = uid;
  }

  /**
   * Returns the name of the parent well.
   * 
   * @return the name of the parent well.
   */
  public final String getNameWell() {
    return nameWell;
  }

  /**
   * Sets the name of the parent well.
   * 
   * @param nameWell
   *          the name of the parent well.
   * @throws NullPointerException
   *           is {@code nameWell} is {@code null}.
   */
  public final void setNameWell(final String nameWell) {
    // The name of the parent well is required here and null is refused. The field still starts
    // null, so getNameWell returns null until the first call.
    if (nameWell == null) {
      throw new NullPointerException("nameWell cannot be null");
    }

    this.nameWell = nameWell;
  }

  /**
   * Returns wellbore name.
   * 
   * @return wellbore name.
   */
  public final String getName() {
    return name;
  }

  /**
   * Sets wellbore name.
   * 
   * @param name
   *          wellbore's new name.
   * @throws NullPointerException
   *           is {@code name} is {@code null}.
   */
  public final void setName(final String name) {
    // Null is refused, but the field starts null, so getName returns null until the first call.
    if (name == null) {
      throw new NullPointerException("name cannot be null");
    }

    this.name = name;
  }

  /**
   * Returns UID ref to the parent wellbore.
   * 
   * @return UID ref to the parent wellbore.
   */
  public final String getParentWellboreUidRef() {
    return parentWellboreUidRef;
  }

  /**
   * Sets UID ref to the parent wellbore.
   * 
   * @param parentWellboreUidRef
   *          UID ref to the parent wellbore.
   */
  public final void setParentWellboreUidRef(final String parentWellboreUidRef) {
    // The parent reference is stored as given with no check, and null is accepted. Nothing here
    // ties it to parentWellbore.
    this.parentWellboreUidRef = parentWellboreUidRef;
  }

  /**
   * Returns the name of the parent wellbore.
   * 
   * @return the name of the parent wellbore.
   */
  public final String getParentWellbore() {
    return parentWellbore;
  }

  /**
   * Sets the name of parent wellbore.
   * 
   * @param parentWellbore
   *          the name of parent wellbore.
   */
  public final void setParentWellbore(final String parentWellbore) {
    this.parentWellbore = parentWellbore;
  }

  /**
   * Returns wellbore number.
   * 
   * @return wellbore number.
   */
  public final String getNumber() {
    return number;
  }

  /**
   * Sets wellbore number.
   * 
   * @param number
   *          wellbore's new number
   */
  public final void setNumber(final String number) {
    this.number = number;
  }

  /**
   * Returns wellbore API number.
   * 
   * @return wellbore API number.
   */
  public final String getSuffixAPI() {
    return suffixAPI;
  }

  /**
   * Sets wellbore API number.
   * 
   * @param suffixAPI
   *          wellbore's new API number.
   */
  public final void setSuffixAPI(final String suffixAPI) {
    this.suffixAPI = suffixAPI;
  }

  /**
   * Returns wellbore government ID number.
   * 
   * @return wellbore government ID number.
   */
  public final String getNumGovt() {
    return numGovt;
  }

  /**
   * Sets wellbore government ID number.
   * 
   * @param numGovt
   *          wellbore's new government ID number.
   */
  public final void setNumGovt(final String numGovt) {
    this.numGovt = numGovt;
  }

  /**
   * Returns wellbore status.
   * 
   * @return wellbore status.
   */
  public final WellStatus getStatusWellbore() {
    return statusWellbore;
  }

  /**
   * Sets wellbore status.
   * 
   * @param statusWellbore
   *          wellbore's new status.
   * @throws NullPointerException
   *           if {@code statusWellbore} is {@code null}.
   */
  public final void setStatusWellbore(final WellStatus statusWellbore) {
    // Null is refused, but the field starts null, so getStatusWellbore returns null until the
    // first call.
    if (statusWellbore == null) {
      throw new NullPointerException("statusWellbore cannot be null");
    }

    this.statusWellbore = statusWellbore;
  }

  /**
   * Returns wellbore purpose.
   * 
   * @return wellbore purpose.
   */
  public final WellPurpose getPurposeWellbore() {
    return purposeWellbore;
  }

  /**
   * Sets wellbore purpose.
   * 
   * @param purposeWellbore
   *          wellbore's new purpose
   * @throws NullPointerException
   *           if {@code purposeWellbore} is {@code null}.
   */
  public final void setPurposeWellbore(final WellPurpose purposeWellbore) {
    // Null is refused, but the field starts null, so getPurposeWellbore returns null until the
    // first call.
    if (purposeWellbore == null) {
      throw new NullPointerException("purposeWellbore cannot be null");
    }

    this.purposeWellbore = purposeWellbore;
  }

  /**
   * Returns wellbore type.
   * 
   * @return wellbore type.
   */
  public final WellboreType getTypeWellbore() {
    return typeWellbore;
  }

  /**
   * Sets wellbore type.
   * 
   * @param typeWellbore
   *          wellbore's new type
   * @throws NullPointerException
   *           if {@code typeWellbore} is {@code null}.
   */
  public final void setTypeWellbore(final WellboreType typeWellbore) {
    // Null is refused, but the field starts null, so getTypeWellbore returns null until the first
    // call.
    if (typeWellbore == null) {
      throw new NullPointerException("typeWellbore cannot be null");
    }

    this.typeWellbore = typeWellbore;
  }

  /**
   * Returns wellbore shape.
   * 
   * @return wellbore shape.
   */
  public final WellboreShape getShape() {
    return shape;
  }

  /**
   * Sets wellbore shape.
   * 
   * @param shape
   *          wellbore's new shape.
   * @throws NullPointerException
   *           is {@code shape} is {@code null}.
   */
  public final void setShape(final WellboreShape shape) {
    // Null is refused, but the field starts null, so getShape returns null until the first call.
    if (shape == null) {
      throw new NullPointerException("shape cannot be null");
    }

    this.shape = shape;
  }

  /**
   * Returns date-time of kick-off from a vertical or main wellbore.
   * 
   * @return date-time of kick-off from a vertical or main wellbore.
   */
  public final Date getDTimKickoff() {
    return dTimKickoff;
  }

  /**
   * Sets date-time of kick-off from a vertical or main wellbore.
   * 
   * @param dTimKickoff
   *          date-time of kick-off.
   */
  public final void setDTimKickoff(final Date dTimKickoff) {
    this.dTimKickoff = dTimKickoff;
  }

  /**
   * Returns an indication of whether the target TD (defined at the start of the
   * wellbore) has been achieved.
   * 
   * @return an indication of whether the target TD (defined at the start of the
   *         wellbore) has been achieved.
   */
  public final boolean getAchievedTD() {
    return achievedTD;
  }

  /**
   * Sets an indication of whether the target TD (defined at the start of the
   * wellbore) has been achieved.
   * 
   * @param achievedTD
   *          value of target TD achievement indication.
   */
  public final void setAchievedTD(final boolean achievedTD) {
    this.achievedTD = achievedTD;
  }

  /**
   * Returns uom for MDCurrent.
   * 
   * @return uom for MDCurrent.
   */
  public final MeasuredDepthUom getMdCurrentUom() {
    return mdCurrentUom;
  }

  /**
   * Sets uom for MDCurrent.
   * 
   * @param mdCurrentUom
   *          uom for MDCurrent.
   */
  protected final void setMdCurrentUom(final MeasuredDepthUom mdCurrentUom) {
    // Protected, so only subclasses and this package can change the unit on its own. It accepts
    // null and does not convert mdCurrent, so the stored number is then read in the new unit.
    this.mdCurrentUom = mdCurrentUom;
  }

  /**
   * Returns MD datum reference for MDCurrent.
   * 
   * @return MD datum reference for MDCurrent.
   */
  public final String getMdCurrentDatum() {
    return mdCurrentDatum;
  }

  /**
   * Sets MD datum reference for MDCurrent.
   * 
   * @param mdCurrentDatum
   *          MD datum reference for MDCurrent.
   */
  public final void setMdCurrentDatum(final String mdCurrentDatum) {
    // The datum is independent of the value and unit. Null is accepted, and setMdCurrent leaves
    // the datum untouched.
    this.mdCurrentDatum = mdCurrentDatum;
  }

  /**
   * Returns measured depth of the deepest portion of the wellbore (current).
   * 
   * @return measured depth of the deepest portion of the wellbore (current).
   */
  public final double getMdCurrent() {
    return mdCurrent;
  }

  /**
   * Sets measured depth of the deepest portion of the wellbore (current).
   * 
   * @param mdCurrent
   *          measured depth of the deepest portion of the wellbore (current).
   * @param mdCurrentUom
   *          uom for MDCurrent.
   * @throws NullPointerException
   *           is {@code mdCurrentUom} is {@code null}.
   */
  public final void setMdCurrent(final double mdCurrent,
      final MeasuredDepthUom mdCurrentUom) {
    // The unit is checked before either field is written, so a null unit throws and leaves both
    // the old value and the old unit in place. The value itself is not checked, so NaN or a
    // negative number is stored as given.
    if (mdCurrentUom == null) {
      throw new NullPointerException("mdCurrentUom cannot be null");
    }

    // Value and unit are written together so a number is always read back with the unit it came
    // with. For example, 3200.0 given with unit U reads back as 3200.0 and U, and no conversion is
    // done.
    this.mdCurrent = mdCurrent;
    this.mdCurrentUom = mdCurrentUom;
  }

  /**
   * Returns uom for TVDCurrent.
   * 
   * @return uom for TVDCurrent.
   */
  public final WellVerticalCoordinateUom getTvdCurrentUom() {
    return tvdCurrentUom;
  }

  /**
   * Sets uom for TVDCurrent.
   * 
   * @param tvdCurrentUom
   *          uom for TVDCurrent.
   */
  protected final void setTvdCurrentUom(
      final WellVerticalCoordinateUom tvdCurrentUom) {
    // As with setMdCurrentUom, this changes the unit alone, accepts null and does not convert
    // tvdCurrent.
    this.tvdCurrentUom = tvdCurrentUom;
  }

  /**
   * Returns vertical depth datum reference for TVDCurrent.
   * 
   * @return vertical depth datum reference for TVDCurrent.
   */
  public final String getTvdCurrentDatum() {
    return tvdCurrentDatum;
  }

  /**
   * Sets vertical depth datum reference for TVDCurrent.
   * 
   * @param tvdCurrentDatum
   *          vertical depth datum reference for TVDCurrent.
   */
  public final void setTvdCurrentDatum(final String tvdCurrentDatum) {
    this.tvdCurrentDatum = tvdCurrentDatum;
  }

  /**
   * Returns true vertical depth of the deepest portion of the wellbore
   * (current).
   * 
   * @return true vertical depth of the deepest portion of the wellbore
   *         (current).
   */
  public final double getTvdCurrent() {
    return tvdCurrent;
  }

  /**
   * Sets true vertical depth of the deepest portion of the wellbore (current).
   * 
   * @param tvdCurrent
   *          true vertical depth of the deepest portion of the wellbore
   *          (current).
   * @param tvdCurrentUom
   *          uom for TVDCurrent.
   * @throws NullPointerException
   *           is {@code tvdCurrentUom} is {@code null}.
   */
  public final void setTvdCurrent(final double tvdCurrent,
      final WellVerticalCoordinateUom tvdCurrentUom) {
    // Same order as setMdCurrent: a null unit throws before anything is stored, and the value is
    // stored unchecked.
    if (tvdCurrentUom == null) {
      throw new NullPointerException("tvdCurrentUom cannot be null");
    }

    this.tvdCurrent = tvdCurrent;
    this.tvdCurrentUom = tvdCurrentUom;
  }

  /**
   * Returns uom for MDKickoff.
   * 
   * @return uom for MDKickoff.
   */
  public final MeasuredDepthUom getMdKickoffUom() {
    return mdKickoffUom;
  }

  /**
   * Sets uom for MDKickoff.
   * 
   * @param mdKickoffUom
   *          uom for MDKickoff.
   */
  protected final void setMdKickoffUom(final MeasuredDepthUom mdKickoffUom) {
    // As with setMdCurrentUom, this changes the unit alone, accepts null and does not convert
    // mdKickoff.
    this.mdKickoffUom = mdKickoffUom;
  }

  /**
   * Returns MD datum reference for MDKickoff.
   * 
   * @return MD datum reference for MDKickoff.
   */
  public final String getMdKickoffDatum() {
    return mdKickoffDatum;
  }

  /**
   * Sets MD datum reference for MDKickoff.
   * 
   * @param mdKickoffDatum
   *          MD datum reference for MDKickoff.
   */
  public final void setMdKickoffDatum(final String mdKickoffDatum) {
    this.mdKickoffDatum = mdKickoffDatum;
  }

  /**
   * Returns measured depth of kick-off.
   * 
   * @return measured depth of kick-off.
   */
  public final double getMdKickoff() {
    return mdKickoff;
  }

  /**
   * Sets measured depth of kick-off.
   * 
   * @param mdKickoff
   *          measured depth of kick-off.
   * @param mdKickoffUom
   *          uom for MDKickoff.
   * @throws NullPointerException
   *           is {@code mdKickoffUom} is {@code null}.
   */
  public final void setMdKickoff(final double mdKickoff,
      final MeasuredDepthUom mdKickoffUom) {
    // Same order as setMdCurrent: a null unit throws before anything is stored, and the value is
    // stored unchecked.
    if (mdKickoffUom == null) {
      throw new NullPointerException("mdKickoffUom cannot be null");
    }

    this.mdKickoff = mdKickoff;
    this.mdKickoffUom = mdKickoffUom;
  }

  /**
   * Returns uom for TVDKickoff.
   * 
   * @return uom for TVDKickoff.
   */
  public final WellVerticalCoordinateUom getTvdKickoffUom() {
    return tvdKickoffUom;
  }

  /**
   * Sets uom for TVDKickoff.
   * 
   * @param tvdKickoffUom
   *          uom for TVDKickoff.
   */
  protected final void setTvdKickoffUom(
      final WellVerticalCoordinateUom tvdKickoffUom) {
    // As with setMdCurrentUom, this changes the unit alone, accepts null and does not convert
    // tvdKickoff.
    this.tvdKickoffUom = tvdKickoffUom;
  }

  /**
   * Returns vertical depth datum reference for TVDKickoff.
   * 
   * @return vertical depth datum reference for TVDKickoff.
   */
  public final String getTvdKickoffDatum() {
    return tvdKickoffDatum;
  }

  /**
   * Sets vertical depth datum reference for TVDKickoff.
   * 
   * @param tvdKickoffDatum
   *          vertical depth datum reference for TVDKickoff.
   */
  public final void setTvdKickoffDatum(final String tvdKickoffDatum) {
    this.tvdKickoffDatum = tvdKickoffDatum;
  }

  /**
   * True vertical depth of kick-off.
   * 
   * @return true vertical depth of kick-off.
   */
  public final double getTvdKickoff() {
    return tvdKickoff;
  }

  /**
   * True vertical depth of kick-off.
   * 
   * @param tvdKickoff
   *          true vertical depth of kick-off
   * @param tvdKickoffUom
   *          uom for TVDKickoff.
   * @throws NullPointerException
   *           is {@code tvdKickoffUom} is {@code null}.
   */
  public final void setTvdKickoff(final double tvdKickoff,
      final WellVerticalCoordinateUom tvdKickoffUom) {
    // Same order as setMdCurrent: a null unit throws before anything is stored, and the value is
    // stored unchecked.
    if (tvdKickoffUom == null) {
      throw new NullPointerException("tvdKickoffUom cannot be null");
    }

    this.tvdKickoff = tvdKickoff;
    this.tvdKickoffUom = tvdKickoffUom;
  }

  /**
   * Returns uom for MDPlanned.
   * 
   * @return uom for MDPlanned.
   */
  public final MeasuredDepthUom getMdPlannedUom() {
    return mdPlannedUom;
  }

  /**
   * Sets uom for MDPlanned.
   * 
   * @param mdPlannedUom
   *          uom for MDPlanned.
   */
  protected final void setMdPlannedUom(final MeasuredDepthUom mdPlannedUom) {
    // As with setMdCurrentUom, this changes the unit alone, accepts null and does not convert
    // mdPlanned.
    this.mdPlannedUom = mdPlannedUom;
  }

  /**
   * Returns MD datum reference for MDPlanned.
   * 
   * @return MD datum reference for MDPlanned.
   */
  public final String getMdPlannedDatum() {
    return mdPlannedDatum;
  }

  /**
   * Sets MD datum reference for MDPlanned.
   * 
   * @param mdPlannedDatum
   *          MD datum reference for MDPlanned.
   */
  public final void setMdPlannedDatum(final String mdPlannedDatum) {
    this.mdPlannedDatum = mdPlannedDatum;
  }

  /**
   * Returns measured depth of planned final depth.
   * 
   * @return measured depth of planned final depth.
   */
  public final double getMdPlanned() {
    return mdPlanned;
  }

  /**
   * Measured depth of planned final depth.
   * 
   * @param mdPlanned
   *          measured depth of planned final depth.
   * @param mdPlannedUom
   *          uom for MDPlanned.
   * @throws NullPointerException
   *           is {@code mdPlannedUom} is {@code null}.
   */
  public final void setMdPlanned(final double mdPlanned,
      final MeasuredDepthUom mdPlannedUom) {
    // Same order as setMdCurrent: a null unit throws before anything is stored, and the value is
    // stored unchecked.
    if (mdPlannedUom == null) {
      throw new NullPointerException("mdPlannedUom cannot be null");
    }

    this.mdPlanned = mdPlanned;
    this.mdPlannedUom = mdPlannedUom;
  }

  /**
   * Returns uom for TVDPlanned.
   * 
   * @return uom for TVDPlanned.
   */
  public final WellVerticalCoordinateUom getTvdPlannedUom() {
    return tvdPlannedUom;
  }

  /**
   * Sets uom for TVDPlanned.
   * 
   * @param tvdPlannedUom
   *          uom for TVDPlanned.
   */
  protected final void setTvdPlannedUom(
      final WellVerticalCoordinateUom tvdPlannedUom) {
    // As with setMdCurrentUom, this changes the unit alone, accepts null and does not convert
    // tvdPlanned.
    this.tvdPlannedUom = tvdPlannedUom;
  }

  /**
   * Returns vertical depth datum reference for TVDPlanned.
   * 
   * @return vertical depth datum reference for TVDPlanned.
   */
  public final String getTvdPlannedDatum() {
    return tvdPlannedDatum;
  }

  /**
   * Sets vertical depth datum reference for TVDPlanned.
   * 
   * @param tvdPlannedDatum
   *          vertical depth datum reference for TVDPlanned.
   */
  public final void setTvdPlannedDatum(final String tvdPlannedDatum) {
    this.tvdPlannedDatum = tvdPlannedDatum;
  }

  /**
   * Returns true vertical depth of planned final depth.
   * 
   * @return true vertical depth of planned final depth.
   */
  public final double getTvdPlanned() {
    return tvdPlanned;
  }

  /**
   * Sets true vertical depth of planned final depth.
   * 
   * @param tvdPlanned
   *          true vertical depth of planned final depth.
   * @param tvdPlannedUom
   *          uom for TVDPlanned.
   * @throws NullPointerException
   *           is {@code tvdPlannedUom} is {@code null}.
   */
  public final void setTvdPlanned(final double tvdPlanned,
      final WellVerticalCoordinateUom tvdPlannedUom) {
    // Same order as setMdCurrent: a null unit throws before anything is stored, and the value is
    // stored unchecked.
    if (tvdPlannedUom == null) {
      throw new NullPointerException("tvdPlannedUom cannot be null");
    }

    this.tvdPlanned = tvdPlanned;
    this.tvdPlannedUom = tvdPlannedUom;
  }

  /**
   * Returns uom for MDSubSeaPlanned.
   * 
   * @return uom for MDSubSeaPlanned.
   */
  public final MeasuredDepthUom getMdSubSeaPlannedUom() {
    return mdSubSeaPlannedUom;
  }

  /**
   * Sets uom for MDSubSeaPlanned.
   * 
   * @param mdSubSeaPlannedUom
   *          uom for MDSubSeaPlanned.
   */
  protected final void setMdSubSeaPlannedUom(
      final MeasuredDepthUom mdSubSeaPlannedUom) {
    // As with setMdCurrentUom, this changes the unit alone, accepts null and does not convert
    // mdSubSeaPlanned.
    this.mdSubSeaPlannedUom = mdSubSeaPlannedUom;
  }

  /**
   * Returns MD datum reference for MDSubSeaPlanned.
   * 
   * @return MD datum reference for MDSubSeaPlanned.
   */
  public final String getMdSubSeaPlannedDatum() {
    return mdSubSeaPlannedDatum;
  }

  /**
   * Sets MD datum reference for MDSubSeaPlanned.
   * 
   * @param mdSubSeaPlannedDatum
   *          MD datum reference for MDSubSeaPlanned.
   */
  public final void setMdSubSeaPlannedDatum(final String mdSubSeaPlannedDatum) {
    this.mdSubSeaPlannedDatum = mdSubSeaPlannedDatum;
  }

  /**
   * Returns measured depth of planned final depth relative to MSL.
   * 
   * @return measured depth of planned final depth relative to MSL.
   */
  public final double getMdSubSeaPlanned() {
    return mdSubSeaPlanned;
  }

  /**
   * Sets measured depth of planned final depth relative to MSL.
   * 
   * @param mdSubSeaPlanned
   *          measured depth of planned final depth relative to MSL.
   * @param mdSubSeaPlannedUom
   *          uom for MDSubSeaPlanned.
   * @throws NullPointerException
   *           is {@code mdSubSeaPlannedUom} is {@code null}.
   */
  public final void setMdSubSeaPlanned(final double mdSubSeaPlanned,
      final MeasuredDepthUom mdSubSeaPlannedUom) {
    // Same order as setMdCurrent: a null unit throws before anything is stored, and the value is
    // stored unchecked.
    if (mdSubSeaPlannedUom == null) {
      throw new NullPointerException("mdSubSeaPlannedUom cannot be null");
    }

    this.mdSubSeaPlanned = mdSubSeaPlanned;
    this.mdSubSeaPlannedUom = mdSubSeaPlannedUom;
  }

  /**
   * Returns uom for TVDSubSeaPlanned.
   * 
   * @return uom for TVDSubSeaPlanned.
   */
  public final WellVerticalCoordinateUom getTvdSubSeaPlannedUom() {
    return tvdSubSeaPlannedUom;
  }

  /**
   * Sets uom for TVDSubSeaPlanned.
   * 
   * @param tvdSubSeaPlannedUom
   *          uom for TVDSubSeaPlanned.
   */
  protected final void setTvdSubSeaPlannedUom(
      final WellVerticalCoordinateUom tvdSubSeaPlannedUom) {
    // As with setMdCurrentUom, this changes the unit alone, accepts null and does not convert
    // tvdSubSeaPlanned.
    this.tvdSubSeaPlannedUom = tvdSubSeaPlannedUom;
  }

  /**
   * Returns vertical depth datum reference for TVDSubSeaPlanned.
   * 
   * @return vertical depth datum reference for TVDSubSeaPlanned.
   */
  public final String getTvdSubSeaPlannedDatum() {
    return tvdSubSeaPlannedDatum;
  }

  /**
   * Sets vertical depth datum reference for TVDSubSeaPlanned.
   * 
   * @param tvdSubSeaPlannedDatum
   *          vertical depth datum reference for TVDSubSeaPlanned.
   */
  public final void setTvdSubSeaPlannedDatum(
      final String tvdSubSeaPlannedDatum) {
    this.tvdSubSeaPlannedDatum = tvdSubSeaPlannedDatum;
  }

  /**
   * Returns true vertical depth of planned final depth relative to MSL.
   * 
   * @return true vertical depth of planned final depth relative to MSL.
   */
  public final double getTvdSubSeaPlanned() {
    return tvdSubSeaPlanned;
  }

  /**
   * Sets true vertical depth of planned final depth relative to MSL.
   * 
   * @param tvdSubSeaPlanned
   *          true vertical depth of planned final depth relative to MSL.
   * @param tvdSubSeaPlannedUom
   *          uom for TVDSubSeaPlanned.
   * @throws NullPointerException
   *           is {@code tvdSubSeaPlannedUom} is {@code null}.
   */
  public final void setTvdSubSeaPlanned(final double tvdSubSeaPlanned,
      final WellVerticalCoordinateUom tvdSubSeaPlannedUom) {
    // Same order as setMdCurrent: a null unit throws before anything is stored, and the value is
    // stored unchecked.
    if (tvdSubSeaPlannedUom == null) {
      throw new NullPointerException("tvdSubSeaPlannedUom cannot be null");
    }

    this.tvdSubSeaPlanned = tvdSubSeaPlanned;
    this.tvdSubSeaPlannedUom = tvdSubSeaPlannedUom;
  }

  /**
   * Returns uom for dayTarget.
   * 
   * @return uom for dayTarget.
   */
  public final TimeUom getDayTargetUom() {
    return dayTargetUom;
  }

  /**
   * Sets uom for dayTarget.
   * 
   * @param dayTargetUom
   *          uom for dayTarget.
   */
  protected final void setDayTargetUom(final TimeUom dayTargetUom) {
    // As with setMdCurrentUom, this changes the unit alone, accepts null and does not convert
    // dayTarget.
    this.dayTargetUom = dayTargetUom;
  }

  /**
   * Returns target date of TD.
   * 
   * @return target date of TD.
   */
  public final double getDayTarget() {
    return dayTarget;
  }

  /**
   * Target date of TD.
   * 
   * @param dayTarget
   *          target date of TD.
   * @param dayTargetUom
   *          uom for dayTarget.
   * @throws NullPointerException
   *           is {@code dayTargetUom} is {@code null}.
   */
  public final void setDayTarget(final double dayTarget,
      final TimeUom dayTargetUom) {
    // Same order as the depth setters: a null unit throws before anything is stored, and the value
    // is stored unchecked.
    if (dayTargetUom == null) {
      throw new NullPointerException("dayTargetUom cannot be null");
    }

    this.dayTarget = dayTarget;
    this.dayTargetUom = dayTargetUom;
  }

  /**
   * Returns common data.
   * 
   * @return common data.
   */
  public final CommonData getCommonData() {
    return commonData;
  }

  /**
   * Sets common data.
   * 
   * @param commonData
   *          common data.
   */
  public final void setCommonData(final CommonData commonData) {
    this.commonData = commonData;
  }

  /**
   * Returns custom data.
   * 
   * @return custom data.
   */
  public final CustomData getCustomData() {
    return customData;
  }

  /**
   * Sets custom data.
   * 
   * @param customData
   *          custom data.
   */
  public final void setCustomData(final CustomData customData) {
    this.customData = customData;
  }

  /**
   * Returns set of logs this wellbore contains.
   * 
   * @return set of logs this wellbore contains.
   */
  public final Set<Log> getLogSet() {
    // Returns the stored set itself, not a copy, or null if none was set. Changes made through it
    // show in this wellbore.
    return logSet;
  }

  /**
   * Sets set of logs this wellbore contains.
   * 
   * @param logSet
   *          set of logs this wellbore contains.
   */
  public final void setLogSet(final Set<Log> logSet) {
    // Keeps the caller's set as given, so later changes the caller makes to it show here. Null is
    // accepted.
    this.logSet = logSet;
  }

  /**
   * Returns set of realtimes this wellbore contains.
   * 
   * @return set of realtimes this wellbore contains.
   */
  public final Set<Realtime> getRealtimeSet() {
    // Returns the stored set itself, or null if none was set.
    return realtimeSet;
  }

  /**
   * Sets set of realtimes this wellbore contains.
   * 
   * @param realtimeSet
   *          set of realtimes this wellbore contains.
   */
  public final void setRealtimeSet(final Set<Realtime> realtimeSet) {
    // Keeps the caller's set as given. Null is accepted.
    this.realtimeSet = realtimeSet;
  }

  /**
   * Returns set of trajectories this wellbore contains.
   * 
   * @return set of trajectories this wellbore contains.
   */
  public final Set<Trajectory> getTrajectorySet() {
    // Returns the stored set itself, or null if none was set.
    return trajectorySet;
  }

  /**
   * Sets set of trajectories this wellbore contains.
   * 
   * @param trajectorySet
   *          set of trajectories this wellbore contains.
   */
  public final void setTrajectorySet(final Set<Trajectory> trajectorySet) {
    // Keeps the caller's set as given. Null is accepted.
    this.trajectorySet = trajectorySet;
  }

  /**
   * This is the fixed object type name. The container name below is its plural, so keep the two
   * matching if either is changed.
   */
  @Override
  public final String getWITSMLType() {
    return "wellbore";
  }

  /**
   * This is the plural name of the collection that holds these objects and pairs with
   * getWITSMLType.
   */
  @Override
  public final String getWITSMLContainerType() {
    return "wellbores";
  }

}
