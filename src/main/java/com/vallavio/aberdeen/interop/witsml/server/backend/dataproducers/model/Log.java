/*
 * Holds one WITSML log header and its data as a mutable bean. It covers well and wellbore
 * references and names, run details, the index range and step, the index curve, and a single log
 * parameter. It also keeps references to the curve-info set, log data, common data and custom
 * data. Unset doubles start as NaN and several ints start at Integer.MAX_VALUE, so a never-set
 * value differs from a real zero. The names, the direction, the index curve and the step unit
 * reject null; every other setter stores any argument. Some values are written in pairs, and each
 * pair's second field also has a protected setter of its own.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Date;
import java.util.Set;

public class Log extends WITSMLObject {
	
	private String uidWell;
	
	private String uidWellbore;
	
	private String uid;
	
	private String nameWell;
	
	private String nameWellbore;
	
	private String name;
	
	private boolean objectGrowing;
	
	/**
	 * Starts at Integer.MAX_VALUE rather than 0, so a count of 0 set by a caller differs from the
	 * initial value. bhaRunNumber, indexCurveColumnIndex and logParamIndex use the same starting
	 * value.
	 */
	private int dataRowCount = Integer.MAX_VALUE;
	
	private String serviceCompany;
	
	private String runNumber;
	
	private int bhaRunNumber = Integer.MAX_VALUE;
	
	private String pass;
	
	private Date creationDate;
	
	private String description;
	
	private WITSMLModel.LogIndexType indexType;
	
	/**
	 * Index units are plain strings, not an enum like the coordinate units elsewhere. The start
	 * and end units have their own setters, independent of the index values.
	 */
	private String startIndexUom;
	
	private double startIndex = Double.NaN;
	
	private String endIndexUom;
	
	private double endIndex = Double.NaN;
	
	private String stepIncrementUom;
	
	/**
	 * Numerator, denominator and stepIncrement are three separate fields. Setting the numerator or
	 * denominator does not recompute stepIncrement, and setting stepIncrement does not change
	 * them.
	 */
	private double stepIncrementNumerator = Double.NaN;
	
	private double stepIncrementDenominator = Double.NaN;
	
	private double stepIncrement = Double.NaN;
	
	/**
	 * These Date indexes are separate from the double startIndex and endIndex; no setter links the
	 * two forms.
	 */
	private Date startDateTimeIndex;
	
	private Date endDateTimeIndex;
	
	private WITSMLModel.LogIndexDirection direction;
	
	private int indexCurveColumnIndex = Integer.MAX_VALUE;
	
	private String indexCurve;
	
	private String nullValue;
	
	private int logParamIndex = Integer.MAX_VALUE;
	
	private String logParamName;
	
	private String logParamUom;
	
	private String logParamDescription;
	
	private String logParam;
	
	/**
	 * Held by reference: getLogCurveInfoSet returns this same Set, so changes made through it
	 * alter this log.
	 */
	private Set<LogCurveInfo> logCurveInfoSet;
	
	private LogData logData;
	
	private CommonData commonData;
	
	private CustomData customData;

	public final String getUidWell() {
		return uidWell;
	}
	
	public final void setUidWell(String uidWell) {
		this.uidWell = uidWell;
	}
	
	public final String getUidWellbore() {
		return uidWellbore;
	}
	
	public final void setUidWellbore(String uidWellbore) {
		this.uidWellbore = uidWellbore;
	}
	
	@Override
	public final String getUid() {
		return uid;
	}
	
	@Override
	public final void setUid(String uid) {
		this.uid = uid;
	}

	public final String getNameWell() {
		return nameWell;
	}
	
	public final void setNameWell(String nameWell) {
		// The null check precedes the assignment, so a null name throws and the previous name is
		// kept; setNameWellbore and setName behave the same way.
		if (nameWell == null)
			throw new NullPointerException("nameWell cannot be null");
		this.nameWell = nameWell;
	}
	
	public final String getNameWellbore() {
		return nameWellbore;
	}
	
	public final void setNameWellbore(String nameWellbore) {
		if (nameWellbore == null)
			throw new NullPointerException("nameWellbore cannot be null");
		this.nameWellbore = nameWellbore;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		if (name == null)
			throw new NullPointerException("name cannot be null");
		this.name = name;
	}
	
	public final boolean getObjectGrowing() {
		return objectGrowing;
	}
	
	public final void setObjectGrowing(boolean objectGrowing) {
		this.objectGrowing = objectGrowing;
	}
	
	public final int getDataRowCount() {
		return dataRowCount;
	}
	
	/**
	 * Stores any int, including negatives; passing Integer.MAX_VALUE makes the count
	 * indistinguishable from its initial value.
	 */
	public final void setDataRowCount(int dataRowCount) {
		this.dataRowCount = dataRowCount;
	}
	
	public final String getServiceCompany() {
		return serviceCompany;
	}
	
	public final void setServiceCompany(String serviceCompany) {
		this.serviceCompany = serviceCompany;
	}
	
	public final String getRunNumber() {
		return runNumber;
	}
	
	public final void setRunNumber(String runNumber) {
		this.runNumber = runNumber;
	}
	
	public final int getBhaRunNumber() {
		return bhaRunNumber;
	}
	
	public final void setBhaRunNumber(int bhaRunNumber) {
		this.bhaRunNumber = bhaRunNumber;
	}
	
	public final String getPass() {
		return pass;
	}
	
	public final void setPass(String pass) {
		this.pass = pass;
	}
	
	public final Date getCreationDate() {
		return creationDate;
	}
	
	/**
	 * Stores the Date reference as given; Date is mutable, so later changes to the caller's object
	 * show up through getCreationDate.
	 */
	public final void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	public final String getDescription() {
		return description;
	}
	
	public final void setDescription(String description) {
		this.description = description;
	}
	
	public final WITSMLModel.LogIndexType getIndexType() {
		return indexType;
	}
	
	public final void setIndexType(WITSMLModel.LogIndexType indexType) {
		this.indexType = indexType;
	}
	
	public final String getStartIndexUom() {
		return startIndexUom;
	}
	
	public final void setStartIndexUom(String startIndexUom) {
		this.startIndexUom = startIndexUom;
	}
	
	public final double getStartIndex() {
		return startIndex;
	}
	
	public final void setStartIndex(double startIndex) {
		this.startIndex = startIndex;
	}
	
	public final String getEndIndexUom() {
		return endIndexUom;
	}

	public final void setEndIndexUom(String endIndexUom) {
		this.endIndexUom = endIndexUom;
	}

	public final double getEndIndex() {
		return endIndex;
	}

	public final void setEndIndex(double endIndex) {
		this.endIndex = endIndex;
	}

	public final String getStepIncrementUom() {
		return stepIncrementUom;
	}

	/**
	 * Unlike the protected unit-only setters of the coordinate classes, this one rejects null.
	 */
	protected final void setStepIncrementUom(String stepIncrementUom) {
		if (stepIncrementUom == null)
			throw new NullPointerException("stepIncrementUom cannot be null");
		this.stepIncrementUom = stepIncrementUom;
	}

	public final double getStepIncrementNumerator() {
		return stepIncrementNumerator;
	}

	public final void setStepIncrementNumerator(double stepIncrementNumerator) {
		this.stepIncrementNumerator = stepIncrementNumerator;
	}

	public final double getStepIncrementDenominator() {
		return stepIncrementDenominator;
	}

	public final void setStepIncrementDenominator(double stepIncrementDenominator) {
		this.stepIncrementDenominator = stepIncrementDenominator;
	}

	public final double getStepIncrement() {
		return stepIncrement;
	}

	/**
	 * Value and unit are stored together; a null unit throws before stepIncrement changes, so
	 * setStepIncrement(0.5, null) keeps the old step and unit.
	 */
	public final void setStepIncrement(double stepIncrement, String stepIncrementUom) {
		if (stepIncrementUom == null)
			throw new NullPointerException("stepIncrementUom cannot be null");
		this.stepIncrement = stepIncrement;
		this.stepIncrementUom = stepIncrementUom;
	}

	public final Date getStartDateTimeIndex() {
		return startDateTimeIndex;
	}
	
	public final void setStartDateTimeIndex(Date startDateTimeIndex) {
		this.startDateTimeIndex = startDateTimeIndex;
	}
	
	public final Date getEndDateTimeIndex() {
		return endDateTimeIndex;
	}

	public final void setEndDateTimeIndex(Date endDateTimeIndex) {
		this.endDateTimeIndex = endDateTimeIndex;
	}

	public final WITSMLModel.LogIndexDirection getDirection() {
		return direction;
	}

	public final void setDirection(WITSMLModel.LogIndexDirection direction) {
		// Rejects null, unlike setIndexType, which stores any value.
		if (direction == null)
			throw new NullPointerException("direction cannot be null");
		this.direction = direction;
	}

	public final int getIndexCurveColumnIndex() {
		return indexCurveColumnIndex;
	}
	
	/**
	 * Protected, so public callers change the column index only through setIndexCurve, together
	 * with the curve name.
	 */
	protected final void setIndexCurveColumnIndex(int indexCurveColumnIndex) {
		this.indexCurveColumnIndex = indexCurveColumnIndex;
	}

	public final String getIndexCurve() {
		return indexCurve;
	}
	
	/**
	 * Only the curve name is checked; the column index is stored as passed, including negative
	 * values. A null curve throws before either field is written.
	 */
	public final void setIndexCurve(String indexCurve, int indexCurveColumnIndex) {
		if (indexCurve == null)
			throw new NullPointerException("indexCurve cannot be null");
		this.indexCurve = indexCurve;
		this.indexCurveColumnIndex = indexCurveColumnIndex;
	}

	public final String getNullValue() {
		return nullValue;
	}

	public final void setNullValue(String nullValue) {
		this.nullValue = nullValue;
	}

	public final int getLogParamIndex() {
		return logParamIndex;
	}
	
	/**
	 * Protected, so public callers set the index only through setLogParam, together with the
	 * parameter.
	 */
	protected final void setLogParamIndex(int logParamIndex) {
		this.logParamIndex = logParamIndex;
	}

	public final String getLogParamName() {
		return logParamName;
	}
	
	public final void setLogParamName(String logParamName) {
		this.logParamName = logParamName;
	}
	
	public final String getLogParamUom() {
		return logParamUom;
	}
	
	public final void setLogParamUom(String logParamUom) {
		this.logParamUom = logParamUom;
	}

	public final String getLogParamDescription() {
		return logParamDescription;
	}

	public final void setLogParamDescription(String logParamDescription) {
		this.logParamDescription = logParamDescription;
	}

	public final String getLogParam() {
		return logParam;
	}

	/**
	 * Has no null check, unlike setIndexCurve: setLogParam(null, 3) clears the parameter and sets
	 * its index to 3.
	 */
	public final void setLogParam(String logParam, int logParamIndex) {
		this.logParam = logParam;
		this.logParamIndex = logParamIndex;
	}

	public final Set<LogCurveInfo> getLogCurveInfoSet() {
		return logCurveInfoSet;
	}
	
	public final void setLogCurveInfoSet(Set<LogCurveInfo> logCurveInfoSet) {
		this.logCurveInfoSet = logCurveInfoSet;
	}

	public final LogData getLogData() {
		return logData;
	}
	
	/**
	 * Stores the reference, so the log and the caller share one LogData object.
	 */
	public final void setLogData(LogData logData) {
		this.logData = logData;
	}

	public final CommonData getCommonData() {
		return commonData;
	}
	
	public final void setCommonData(CommonData commonData) {
		this.commonData = commonData;
	}

	public final CustomData getCustomData() {
		return customData;
	}
	
	public final void setCustomData(CustomData customData) {
		this.customData = customData;
	}

	/**
	 * Fixed singular name for one object; getWITSMLContainerType returns its plural.
	 */
	@Override
	public final String getWITSMLType() {
		return "log";
	}
	
	@Override
	public final String getWITSMLContainerType() {
		return "logs";
	}

}
