/*
 * Holds one realtime WITSML data object: well and wellbore references, a timestamp, a measured
 * depth with its unit and datum, activity text, a header, sets of channels and records, and common
 * and custom data. All members are plain accessors. The depth holds NaN and the sequence holds
 * Integer.MAX_VALUE until they are set. The depth unit can be set publicly only together with the
 * depth. Sets and nested objects are stored by reference, so a caller that keeps a set shares it
 * with this object.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Date;
import java.util.Set;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.MeasuredDepthUom;

public class Realtime extends WITSMLObject {

	private String uidWell;

	private String uidWellbore;

	private String idSub;

	private String uid;

	private Date dTim;

	private MeasuredDepthUom mdUom;

	private String mdDatum;

	/**
	 * NaN means no depth has been set; test with Double.isNaN, since == against NaN is always
	 * false.
	 */
	private double md = Double.NaN;

	/**
	 * Integer.MAX_VALUE marks an unset sequence; setSequence accepts any int without checking,
	 * including that marker.
	 */
	private int sequence = Integer.MAX_VALUE;

	private String activityCode;

	private String detailActivity;

	private String dataGroup;

	private RealtimeHeader realtimeHeader;

	/**
	 * Null until set; the setter stores the caller's set itself, so later changes to that set show
	 * through getChannelSet.
	 */
	private Set<Channel> channelSet;

	private Set<Record> recordSet;

	private CommonData commonData;

	private CustomData customData;

	public final String getUidWell() {
		return this.uidWell;
	}

	public final void setUidWell(String value) {
		this.uidWell = value;
	}

	public final String getUidWellbore() {
		return this.uidWellbore;
	}

	public final void setUidWellbore(String value) {
		this.uidWellbore = value;
	}

	public final String getIdSub() {
		return this.idSub;
	}

	public final void setIdSub(String value) {
		this.idSub = value;
	}

	public final String getUid() {
		return this.uid;
	}

	public final void setUid(String value) {
		this.uid = value;
	}

	public final Date getDTim() {
		return this.dTim;
	}

	public final void setDTim(Date value) {
		this.dTim = value;
	}

	public final MeasuredDepthUom getMdUom() {
		return this.mdUom;
	}

	/**
	 * Accepts null and leaves md unchanged, so it can leave a depth with no unit.
	 */
	protected final void setMdUom(MeasuredDepthUom value) {
		this.mdUom = value;
	}

	public final String getMdDatum() {
		return this.mdDatum;
	}

	public final void setMdDatum(String value) {
		this.mdDatum = value;
	}

	public final double getMd() {
		return this.md;
	}

	/**
	 * The unit is checked before assignment, so a null unit throws and keeps the old depth and
	 * unit; the value is not checked, so NaN clears the depth while keeping the unit.
	 */
	public final void setMd(double value, MeasuredDepthUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("mdUom cannot be null");
		this.md = value;
		this.mdUom = valueUom;
	}

	public final int getSequence() {
		return this.sequence;
	}

	public final void setSequence(int value) {
		this.sequence = value;
	}

	public final String getActivityCode() {
		return this.activityCode;
	}

	public final void setActivityCode(String value) {
		this.activityCode = value;
	}

	public final String getDetailActivity() {
		return this.detailActivity;
	}

	public final void setDetailActivity(String value) {
		this.detailActivity = value;
	}

	public final String getDataGroup() {
		return this.dataGroup;
	}

	public final void setDataGroup(String value) {
		this.dataGroup = value;
	}

	public final RealtimeHeader getRealtimeHeader() {
		return this.realtimeHeader;
	}

	public final void setRealtimeHeader(RealtimeHeader value) {
		this.realtimeHeader = value;
	}

	public final Set<Channel> getChannelSet() {
		return this.channelSet;
	}

	public final void setChannelSet(Set<Channel> value) {
		this.channelSet = value;
	}

	public final Set<Record> getRecordSet() {
		return this.recordSet;
	}

	public final void setRecordSet(Set<Record> value) {
		this.recordSet = value;
	}

	public final CommonData getCommonData() {
		return this.commonData;
	}

	public final void setCommonData(CommonData value) {
		this.commonData = value;
	}

	public final CustomData getCustomData() {
		return this.customData;
	}

	public final void setCustomData(CustomData value) {
		this.customData = value;
	}

	/**
	 * Constant element name, paired with the container name "realtimes" returned below.
	 */
	public final String getWITSMLType() {
		return "realtime";
	}

	public final String getWITSMLContainerType() {
		return "realtimes";
	}

}
