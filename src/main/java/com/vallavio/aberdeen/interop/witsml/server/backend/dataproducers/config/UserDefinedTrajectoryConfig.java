/*
 * Trajectory producer configuration that adds trajectory and station identifiers, station type,
 * azimuth reference, service company, and north-south and east-west offsets with their length
 * units. These sit on top of the inherited well, wellbore and curve settings. Curve names for
 * common trajectory quantities are given as constants for building the inherited curve list.
 * Offset units start as LengthUom.M, while identifiers, enum settings and offsets start as null
 * until set.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel;

/**
 * Configuration for user-defined trajectory producers. Contains additional
 * fields that are used as identifiers by WITSML
 *
 */
public class UserDefinedTrajectoryConfig extends UserDefinedLogTemplate {
	
	private static final long serialVersionUID = -7129356316471237948L;

	// Common curves to be included in the definition
	public static final String CURVE_MD="MD";
	public static final String CURVE_TVD="TVD";
	public static final String CURVE_INCLINATION="INC";
	public static final String CURVE_AZIMUTH="AZI";
	public static final String CURVE_NS_OFFSET="nsOFFSET";
	public static final String CURVE_EW_OFFSET="ewOFFSET";
	
	private String uidTrajectory;

	private String uidTrajectoryStation;

	private String nameTrajectory;

	private WITSMLModel.TrajStationType trajectoryStationType;

	private String serviceCompany;

	private WITSMLModel.AziRef azimuthReference;
	
	/**
	 * Boxed Double, so an unset offset stays null and differs from an explicit 0.0. The units
	 * fields below apply to these values.
	 */
	private Double northSouthOffset;

	private Double eastWestOffset;

	/**
	 * Starts at LengthUom.M, and the setter can replace it with null since nothing checks the
	 * argument.
	 */
	private WITSMLModel.LengthUom eastWestOffsetUnits = WITSMLModel.LengthUom.M;

	private WITSMLModel.LengthUom northSouthOffsetUnits = WITSMLModel.LengthUom.M;

	public UserDefinedTrajectoryConfig() {
		super();
	}

	public final String getUidTrajectory() {
		return uidTrajectory;
	}

	public final void setUidTrajectory(String uidTrajectory) {
		this.uidTrajectory = uidTrajectory;
	}

	public final String getUidTrajectoryStation() {
		return uidTrajectoryStation;
	}

	public final void setUidTrajectoryStation(String uidTrajectoryStation) {
		this.uidTrajectoryStation = uidTrajectoryStation;
	}

	public final String getNameTrajectory() {
		return nameTrajectory;
	}

	public final void setNameTrajectory(String nameTrajectory) {
		this.nameTrajectory = nameTrajectory;
	}

	public final WITSMLModel.TrajStationType getTrajectoryStationType() {
		return trajectoryStationType;
	}

	public final void setTrajectoryStationType(WITSMLModel.TrajStationType trajectoryStationType) {
		this.trajectoryStationType = trajectoryStationType;
	}

	public final String getServiceCompany() {
		return serviceCompany;
	}

	public final void setServiceCompany(String serviceCompany) {
		this.serviceCompany = serviceCompany;
	}

	public final WITSMLModel.AziRef getAzimuthReference() {
		return azimuthReference;
	}

	public final void setAzimuthReference(WITSMLModel.AziRef azimuthReference) {
		this.azimuthReference = azimuthReference;
	}

	public final Double getNorthSouthOffset() {
		return northSouthOffset;
	}

	public final void setNorthSouthOffset(Double northSouthOffset) {
		this.northSouthOffset = northSouthOffset;
	}

	public final Double getEastWestOffset() {
		return eastWestOffset;
	}

	public final void setEastWestOffset(Double eastWestOffset) {
		this.eastWestOffset = eastWestOffset;
	}

	public final WITSMLModel.LengthUom getEastWestOffsetUnits() {
		return eastWestOffsetUnits;
	}

	public final void setEastWestOffsetUnits(WITSMLModel.LengthUom eastWestOffsetUnits) {
		this.eastWestOffsetUnits = eastWestOffsetUnits;
	}

	public final WITSMLModel.LengthUom getNorthSouthOffsetUnits() {
		return northSouthOffsetUnits;
	}

	public final void setNorthSouthOffsetUnits(WITSMLModel.LengthUom northSouthOffsetUnits) {
		this.northSouthOffsetUnits = northSouthOffsetUnits;
	}
	
}
