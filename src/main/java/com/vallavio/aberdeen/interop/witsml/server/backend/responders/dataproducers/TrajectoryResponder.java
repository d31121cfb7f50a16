/*
 * Answers WITSML trajectory queries from a WITSMLRepository and renders the matching trajectories,
 * optionally with their stations, as a "trajectorys" document; add, delete and update are refused.
 * processQuery reads each trajectory template, and createTrajectories picks the narrowest
 * repository lookup from the uids the template gives. makeTrajectory then builds each header, and
 * makeTrajectoryStations emits the stations that fall inside the template's mdMn/mdMx window. The
 * element tables are parallel name/attribute arrays handed to the inherited addElements. The
 * version flag v131, set once per request, picks names such as uid versus uidTraj throughout.
 * After the stations are built, their times and md range overwrite the header's dTimTrajStart,
 * dTimTrajEnd, mdMn and mdMx parts when those parts exist.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.dataproducers;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.CommonData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Location;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.RefWellboreTrajectoryStation;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.StnTrajCorUsed;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.StnTrajMatrixCov;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.StnTrajRawData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.StnTrajValid;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Trajectory;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.TrajectoryStation;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ConvertValue;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * This responder handles server requests related to trajectories. {@link #processQuery(WITSMLDocumentPart, WITSMLContext)}
 */
public final class TrajectoryResponder extends DataProducerResponder {

	/**
	 * Header elements copied from each Trajectory. Index i pairs with TRAJECTORY_ATTRIBUTES[i], so
	 * both arrays must keep 14 entries in the same order. makeTrajectoryStations later rewrites
	 * the dTimTrajStart, dTimTrajEnd, mdMn and mdMx parts built from this list.
	 */
	private static final String[] TRAJECTORY_ELEMENTS = new String[] {
		"dTimTrajStart","dTimTrajEnd","mdMn","mdMx","serviceCompany","magDeclUsed","gridCorUsed","aziVertSect","dispNsVertSectOrig","dispEwVertSectOrig","definitive","memory","finalTraj","aziRef"
	};

	/**
	 * A null entry marks an element with no attribute spec; the other entries are passed to
	 * addElements as given.
	 */
	private static final String[] TRAJECTORY_ATTRIBUTES = new String[] {
		null,null,"uom:datum","uom:datum",null,"uom","uom","uom","uom","uom",null,null,null,null
	};

	private static final String[] PARENT_ELEMENTS = new String[] {
		"trajectoryReference","wellboreParent"
	};

	private static final String[] PARENT_ATTRIBUTES = new String[] {
		"uidRef","uidRef"
	};

	/**
	 * Station elements, parallel to STATION_ATTRIBUTES with 33 entries each. The same index also
	 * addresses the userDefinedUnits and converters arrays in makeTrajectoryStations.
	 * updateConverters and determineUserUnits derive a getter name from each entry, so "md"
	 * becomes getMdUom.
	 */
	private static final String[] STATION_ELEMENTS = new String[] {
		"target","dTimStn","typeTrajStation","typeSurveyTool","md","tvd","incl","azi","mtf","gtf","dispNs","dispEw","vertSect","dls","rateTurn","rateBuild","mdDelta","tvdDelta","modelToolError","gravTotalUncert", "dipAngleUncert","magTotalUncert","gravAccelCorUsed","magXAxialCorUsed","sagCorUsed","magDrlstrCorUsed","gravTotalFieldReference","magTotalFieldReference","magDipAngleReference","magModelUsed","magModelValid","geoModelUsed","statusTrajStation"
	};

	/**
	 * determineUserUnits treats an element as measured only when its entry contains "uom". So
	 * "target" (uidRef) and the null entries never get a user unit.
	 */
	private static final String[] STATION_ATTRIBUTES = new String[] {
		"uidRef",null,null,null,"uom:datum","uom:datum","uom","uom","uom","uom","uom","uom","uom","uom","uom","uom","uom:datum","uom:datum",null,"uom","uom","uom",null,null,null,null,"uom","uom","uom",null,null,null,null
	};

	private static final String[] RAW_DATA_ELEMENTS = new String[] {
		"gravAxialRaw","gravTran1Raw","gravTran2Raw","magAxialRaw","magTran1Raw","magTran2Raw"
	};

	private static final String[] RAW_DATA_ATTRIBUTES = new String[] {
		"uom","uom","uom","uom","uom","uom"
	};

	private static final String[] COR_USED_ELEMENTS = new String[] {
		"gravAxialAccelCor","gravTran1AccelCor","gravTran2AccelCor","magAxialDrlstrCor","magTran1DrlstrCor","magTran2DrlstrCor","sagIncCor","sagAziCor","stnMagDeclUsed","stnGridCorUsed","dirSensorOffset"
	};

	private static final String[] COR_USED_ATTRIBUTES = new String[] {
		"uom","uom","uom","uom","uom","uom","uom","uom","uom","uom","uom"
	};

	private static final String[] VALID_ELEMENTS = new String[] {
		"magTotalFieldCalc","magDipAngleCalc","gravTotalFieldCalc"
	};

	private static final String[] VALID_ATTRIBUTES = new String[] {
		"uom","uom","uom"
	};

	private static final String[] MATRIX_ELEMENTS = new String[] {
		"varianceNN","varianceNE","varianceNVert","varianceEE","varianceEVert","varianceVertVert","biasN","biasE","biasVert"
	};

	private static final String[] MATRIX_ATTRIBUTES = new String[] {
		"uom","uom","uom","uom","uom","uom","uom","uom","uom"
	};

	private static final String[] SOURCE_ELEMENTS = new String[] {
		"stationReference","trajectoryParent","wellboreParent"
	};

	private static final String[] SOURCE_ATTRIBUTES = new String[] {
		null,"uidRef","uidRef"
	};

	/**
	 * Create a new responder instance given a WITSML repository
	 * @param repository WITSML repository
	 */
	public TrajectoryResponder(final WITSMLRepository repository) {
		super(repository);
	}

	@Override
	public String processAdd(final WITSMLDocumentPart part, final WITSMLContext witsmlContext) throws WITSMLServerException {
		// Adds, deletes and updates are all rejected with the same server error code, so this
		// responder only reads trajectories.
		throw new WITSMLServerException(-1002);
	}

	@Override
	public void processDelete(final WITSMLDocumentPart part, final WITSMLContext witsmlContext) throws WITSMLServerException {
		throw new WITSMLServerException(-1002);
	}

	/**
	 * Every exception raised while building or printing is caught here, so a failure reaches the
	 * caller as a null result, not as an exception.
	 */
	@Override
	public String processQuery(final WITSMLDocumentPart part, final WITSMLContext witsmlContext) throws WITSMLServerException {
		String result = null;
		try {
			final WITSMLDocumentPart resultDocumentPart = new WITSMLDocumentPart("trajectorys");
			// Version 1.3.1 names the trajectory uid attribute "uid"; other versions use
			// "uidTraj".
			final boolean v131 = witsmlContext == WITSMLContext.VERSION_1_3_1;
			boolean didExport = false;
			// Trajectory can be specified using its UID or the UID of the owning Well and Wellbore
			for (final WITSMLDocumentPart trajectoryQuery : part.getParts("trajectory")) {
				// A template is answered only when all three uid attributes are present, even if
				// empty. A template missing any of them is skipped without output.
				if (trajectoryQuery.getAttribute("uidWell") != null && trajectoryQuery.getAttribute("uidWellbore") != null && trajectoryQuery.getAttribute(v131 ? "uid" : "uidTraj") != null) {
					// Blank here means whitespace-only after trim. didExport makes repeated
					// all-blank templates add the full list once: two empty templates yield each
					// trajectory once, not twice. Otherwise the untrimmed uids go to
					// createTrajectories.
					if (trajectoryQuery.getAttribute("uidWell").trim().length() == 0 && trajectoryQuery.getAttribute("uidWellbore").trim().length() == 0 && trajectoryQuery.getAttribute(v131 ? "uid" : "uidTraj").trim().length() == 0) {
						// All uids empty: export every trajectory, only once
						if (!didExport) {
							resultDocumentPart.addParts("trajectory", createTrajectories(trajectoryQuery, v131));
							didExport = true;
						}
					} else resultDocumentPart.addParts("trajectory", createTrajectories(trajectoryQuery, trajectoryQuery.getAttribute("uidWell"), trajectoryQuery.getAttribute("uidWellbore"), trajectoryQuery.getAttribute(v131 ? "uid" : "uidTraj"), v131));
				}
			}
			// When no template matched, an empty "trajectorys" part is still printed.
			if (resultDocumentPart != null) result = WITSMLDocumentPart.print(resultDocumentPart, witsmlContext, true, false, true);
		} catch (final Exception e) {
		}

		return result;
	}

	/**
	 * Passing no uids makes createTrajectories load every trajectory.
	 */
	private Collection createTrajectories(final WITSMLDocumentPart part, final boolean v131) {
		return createTrajectories(part, null, null, null, v131);
	}

	/**
	 * Only the most specific non-empty uid is used: trajUid wins over wellboreUid, which wins over
	 * wellUid. For example, uidWell="w1" with uidTraj="t9" queries by uid t9 alone. Lengths are
	 * not trimmed here. Any exception stops the loop, and the trajectories built so far are
	 * returned.
	 */
	private Collection createTrajectories(final WITSMLDocumentPart part, final String wellUid, final String wellboreUid, final String trajUid, final boolean v131) {
		final Collection<WITSMLDocumentPart> result = new java.util.Vector<WITSMLDocumentPart>();
		try {
			Set trajectories = null;
			if (trajUid != null && trajUid.length() != 0) {
				final HashMap properties = new HashMap();
				properties.put("uid", trajUid);
				trajectories = repository.queryObjects(Trajectory.class, properties);
			} else if (wellboreUid != null && wellboreUid.length() != 0) {
				final HashMap properties = new HashMap();
				properties.put("uidWellbore", wellboreUid);
				trajectories = repository.queryObjects(Trajectory.class, properties);
			} else if (wellUid != null && wellUid.length() != 0) {
				final HashMap properties = new HashMap();
				properties.put("uidWell", wellUid);
				trajectories = repository.queryObjects(Trajectory.class, properties);
			} else trajectories = (Set) repository.loadObjects(Trajectory.class);
			// Include station information?
			final boolean hasTrajectoryStationPart = part.hasPart("trajectoryStation");
			// Whether stations are built is decided once from the template's trajectoryStation
			// part and applies to every match. A null set yields an empty collection.
			if (trajectories != null) for (final Iterator i = trajectories.iterator(); i.hasNext(); ) {
				final WITSMLDocumentPart trajDocumentPart = makeTrajectory(part, (Trajectory) i.next(), hasTrajectoryStationPart, v131);
				if (trajDocumentPart != null) result.add(trajDocumentPart);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Throws when a station has no md, which ends the caller's loop over trajectories.
	 */
	private WITSMLDocumentPart makeTrajectory(final WITSMLDocumentPart queryDocumentPart, final Trajectory trajectory, final boolean isRequestTrajectoryStation, final boolean v131) throws Exception {
		final WITSMLDocumentPart trajDocumentPart = new WITSMLDocumentPart("trajectory");

		trajDocumentPart.setAttribute("uidWell", trajectory.getUidWell());
		trajDocumentPart.setAttribute("uidWellbore", trajectory.getUidWellbore());
		trajDocumentPart.setAttribute(v131 ? "uid" : "uidTraj", trajectory.getUid());

		trajDocumentPart.addPart(new WITSMLDocumentPart("nameWell", trajectory.getNameWell()));
		trajDocumentPart.addPart(new WITSMLDocumentPart("nameWellbore", trajectory.getNameWellbore()));
		trajDocumentPart.addPart(new WITSMLDocumentPart(v131 ? "name" : "nameTraj", trajectory.getName()));

		// parentTrajectory is emitted only when a reference exists, and it comes before the header
		// elements.
		if (trajectory.getRefWellboreTrajectory() != null) {
			final WITSMLDocumentPart refWellboreTrajectory = new WITSMLDocumentPart("parentTrajectory");
			addElements(trajectory.getRefWellboreTrajectory(), PARENT_ELEMENTS, PARENT_ATTRIBUTES, refWellboreTrajectory, v131);
			trajDocumentPart.addPart(refWellboreTrajectory);
		}
		// Header elements must be added before the stations, because makeTrajectoryStations only
		// rewrites dTimTrajStart, dTimTrajEnd, mdMn and mdMx when those parts already exist in
		// trajDocumentPart.
		addElements(trajectory, TRAJECTORY_ELEMENTS, TRAJECTORY_ATTRIBUTES, trajDocumentPart, v131);
		// Create the stations if the client wants to see them!
		if (isRequestTrajectoryStation) {
			// Add the stations
			final Collection trajectoryStationDocumentParts = makeTrajectoryStations(queryDocumentPart, trajDocumentPart, trajectory, v131);
			// makeTrajectoryStations returns null when the trajectory has no stations, and then
			// nothing is added.
			if (trajectoryStationDocumentParts != null) trajDocumentPart.addParts("trajectoryStation", trajectoryStationDocumentParts);
		}

		final CommonData commonData = trajectory.getCommonData();
		if (commonData != null) trajDocumentPart.addPart(makeCommonData(commonData, v131));

		return trajDocumentPart;
	}

	/**
	 * Returns the station parts, in iteration order, that fall inside the template's mdMn/mdMx
	 * window, or null when there are no stations. It also writes the start/end time and md range
	 * of the emitted stations back into trajDocumentPart.
	 */
	private Collection makeTrajectoryStations(final WITSMLDocumentPart queryDocumentPart, final WITSMLDocumentPart trajDocumentPart, final Trajectory trajectory, final boolean v131) throws Exception {
		final Set trajectoryStations = trajectory.getTrajectoryStationSet();
		// Prefers the stations held by the trajectory, copied into a LinkedHashSet that keeps
		// their iteration order. Otherwise it queries the repository by uidTrajectory.
		final Set stations = trajectoryStations == null ? repository.queryObjects(TrajectoryStation.class, new HashMap() {{ put("uidTrajectory", trajectory.getUid()); }}) : new LinkedHashSet(trajectoryStations);

		TrajectoryStation firstTrajectoryStation = null;
		// always use the same unit of measurement, use the unit of measurement of the first station
		if (stations != null && stations.size() > 0) {
			firstTrajectoryStation = (TrajectoryStation) stations.iterator().next();
		}

		double userDefinedMeasuredDepthMinimum = Double.NaN;
		double userDefinedMeasuredDepthMaximum = Double.NaN;
		// The reported uom of mdMn/mdMx defaults to the first station's md unit, or "m" when there
		// is no station. A uom on the template's mdMn or mdMx replaces it.
		String userDefinedMeasuredDepthMinimumUomValue = firstTrajectoryStation != null ?  firstTrajectoryStation.getMdUom().toString() : "m";
		String userDefinedMeasuredDepthMaximumUomValue = firstTrajectoryStation != null ?  firstTrajectoryStation.getMdUom().toString() : "m";

		try {
			// A template without an mdMn part throws here; the exception is swallowed and the
			// minimum stays NaN, meaning no lower bound. On success the bound is the parsed text,
			// taken in the template's uom when one is given.
			final WITSMLDocumentPart documentPart = queryDocumentPart.getPart("mdMn");
			final String data = documentPart.getTextdata().trim();
			String units = documentPart.getAttribute("uom");
			if (units != null) {
				units = units.trim();
				final ConvertValue convert = new ConvertValue(userDefinedMeasuredDepthMinimum, units, "Ideas");
				convert.convertValue(firstTrajectoryStation != null ? firstTrajectoryStation.getMdUom().toString() : "m");
				userDefinedMeasuredDepthMinimum = convert.value;
				userDefinedMeasuredDepthMinimumUomValue = units;
			}
			// Get text.
			userDefinedMeasuredDepthMinimum = Double.parseDouble(data);
		} catch (Exception ee) { }

		try {
			// Same handling for the upper bound: a missing mdMx part leaves it NaN, meaning no
			// upper limit.
			final WITSMLDocumentPart documentPart = queryDocumentPart.getPart("mdMx");
			final String data = documentPart.getTextdata().trim();
			String units = documentPart.getAttribute("uom");
			if (units != null) {
				units = units.trim();
				final ConvertValue convert = new ConvertValue(userDefinedMeasuredDepthMaximum, units, "Ideas");
				convert.convertValue(firstTrajectoryStation != null ? firstTrajectoryStation.getMdUom().toString() : "m");
				userDefinedMeasuredDepthMaximum = convert.value;
				userDefinedMeasuredDepthMaximumUomValue = units;
			}
			// Get text.
			userDefinedMeasuredDepthMaximum = Double.parseDouble(data);
		} catch (Exception ee) { }

		// Check limits
		final boolean isNaNUserDefinedMdMn = Double.isNaN(userDefinedMeasuredDepthMinimum);
		final boolean isNaNUserDefinedMdMx = Double.isNaN(userDefinedMeasuredDepthMaximum);

		// Initialization
		Collection result = null;
		Date dTimTrajStart = null;
		Date dTimTrajEnd = null;
		double actualMdMn = Double.NaN;
		double actualMdMx = Double.NaN;

		// With no stations, result stays null and the header parts keep their stored values.
		if (stations != null && stations.size() > 0) {
			// create a set of convertation objects for each non-correction parameters
			final ConvertValue[] converters = new ConvertValue[STATION_ELEMENTS.length];
			// check the input values or use default if no values
			final String[] userDefinedUnits = determineUserUnits(queryDocumentPart);

			// converters and userDefinedUnits are built once per trajectory and reused for every
			// station. updateConverters refreshes the converters for each station's own units.
			final Iterator i = stations.iterator();
			final int size = stations.size();
			int index = 0;
			result = new Vector(size);
			while (i.hasNext()) {
				final TrajectoryStation trajectoryStation = (TrajectoryStation) i.next();

				// A station without md throws, ending this trajectory and, through the catch in
				// createTrajectories, the rest of the listing.
				final double md = trajectoryStation.getMd();
				if (Double.isNaN(md)) {
					throw new Exception("Found a station with no md set!!");
				}

				// Each md is compared in the unit of its own bound, hence two converted copies.
				// Example with equal units, mdMn=1000, mdMx=2000 and stations at 500, 1500, 2500,
				// 1800: 500 is skipped, 1500 is emitted, and 2500 hits the break, so 1800 is never
				// reached. The window is exact only when stations come in increasing md order.
				double mdInMdMn = md;
				double mdInMdMx = md;

				// Convert the md of this trajectory station if needed
				final String uomInTrajectoryStation = trajectoryStation.getMdUom().toString();
				// Converts only when the station's md unit differs from the bound's unit, naming
				// the source unit in the WITSML scheme.
				if (!uomInTrajectoryStation.equals(userDefinedMeasuredDepthMinimumUomValue)) {
					final ConvertValue convert = new ConvertValue(md, uomInTrajectoryStation, "WITSML");
					convert.convertValue(userDefinedMeasuredDepthMinimumUomValue);
					mdInMdMn = convert.value;
				}
				if (!uomInTrajectoryStation.equals(userDefinedMeasuredDepthMaximumUomValue)) {
					final ConvertValue convert = new ConvertValue(md, uomInTrajectoryStation, "WITSML");
					convert.convertValue(userDefinedMeasuredDepthMaximumUomValue);
					mdInMdMx = convert.value;
				}

				// Requested mdMinimum!
				if (!isNaNUserDefinedMdMn) {
					// Not fulfilling criteria...
					if (mdInMdMn < userDefinedMeasuredDepthMinimum) continue;
				}
				// Requested mdMaximum!
				if (!isNaNUserDefinedMdMx) {
					// Beyond the requested maximum, stop here
					if (mdInMdMx > userDefinedMeasuredDepthMaximum) break;
				}

				// Here only if mdMn/mdMx fulfill criteria OR no md requested...
				// Create station document!
				final WITSMLDocumentPart trajectoryStationDocumentPart = new WITSMLDocumentPart(trajectoryStation.getWITSMLType());
				// Create client-side elements as required by the query
				// WITSML 1.3.1 wants "uid" as attribute! rather than "uidTrajStn"
				// WITSML 1.3.1 does not want "uidWell", etc.. as attributes
				if (!v131) {
					// Outside 1.3.1, each station repeats its trajectory's uids as attributes and
					// its names as elements; in 1.3.1 only the station uid is set.
					trajectoryStationDocumentPart.setAttribute("uidWell", trajectory.getUidWell());
					trajectoryStationDocumentPart.setAttribute("uidWellbore", trajectory.getUidWellbore());
					trajectoryStationDocumentPart.setAttribute(v131 ? "uidTrajectory" : "uidTraj", trajectory.getUid());
				}
				// The station uid attribute is "uid" in 1.3.1 and "uidTrajStn" otherwise.
				trajectoryStationDocumentPart.setAttribute(v131 ? "uid" : "uidTrajStn", trajectoryStation.getUid());
				if (!v131) {
					trajectoryStationDocumentPart.addPart(new WITSMLDocumentPart("nameWell", trajectory.getNameWell()));
					trajectoryStationDocumentPart.addPart(new WITSMLDocumentPart("nameWellbore", trajectory.getNameWellbore()));
					trajectoryStationDocumentPart.addPart(new WITSMLDocumentPart(v131 ? "name" : "nameTraj", trajectory.getName()));
				}
				// Do the main one
				updateConverters(trajectoryStation, userDefinedUnits, converters);
				// updateConverters must run right before addElements so the converters reflect
				// this station's units rather than the previous station's.
				addElements(trajectoryStation, STATION_ELEMENTS, STATION_ATTRIBUTES, converters, trajectoryStationDocumentPart, v131);

				// Each optional sub-object comes from the station first, otherwise from a
				// repository query by the station uid. Only the first element of the returned set
				// is used, and nothing is emitted when none is found.
				StnTrajRawData stnTrajRawData = trajectoryStation.getStnTrajRawData();
				if (stnTrajRawData == null) {
					Set results = repository.queryObjects(StnTrajRawData.class, new HashMap() {{ put("uidTrajectoryStation", trajectoryStation.getUid()); }});
					if (results != null && !results.isEmpty()) stnTrajRawData = (StnTrajRawData) results.iterator().next();
				}
				if (stnTrajRawData != null) {
					final WITSMLDocumentPart rawData = new WITSMLDocumentPart("rawData");
					addElements(stnTrajRawData, RAW_DATA_ELEMENTS, RAW_DATA_ATTRIBUTES, rawData, v131);
					trajectoryStationDocumentPart.addPart(rawData);
				}

				StnTrajCorUsed stnTrajCorUsed = trajectoryStation.getStnTrajCorUsed();
				if (stnTrajCorUsed == null) {
					Set results = repository.queryObjects(StnTrajCorUsed.class, new HashMap() {{ put("uidTrajectoryStation", trajectoryStation.getUid()); }});
					if (results != null && !results.isEmpty()) stnTrajCorUsed = (StnTrajCorUsed) results.iterator().next();
				}
				if (stnTrajCorUsed != null) {
					final WITSMLDocumentPart corUsed = new WITSMLDocumentPart("corUsed");
					addElements(stnTrajCorUsed, COR_USED_ELEMENTS, COR_USED_ATTRIBUTES, corUsed, v131);
					trajectoryStationDocumentPart.addPart(corUsed);
				}

				StnTrajValid stnTrajValid = trajectoryStation.getStnTrajValid();
				if (stnTrajValid == null) {
					Set results = repository.queryObjects(StnTrajValid.class, new HashMap() {{ put("uidTrajectoryStation", trajectoryStation.getUid()); }});
					if (results != null && !results.isEmpty()) stnTrajValid = (StnTrajValid) results.iterator().next();
				}
				if (stnTrajValid != null) {
					final WITSMLDocumentPart valid = new WITSMLDocumentPart("valid");
					addElements(stnTrajValid, VALID_ELEMENTS, VALID_ATTRIBUTES, valid, v131);
					trajectoryStationDocumentPart.addPart(valid);
				}

				StnTrajMatrixCov stnTrajMatrixCov = trajectoryStation.getStnTrajMatrixCov();
				if (stnTrajMatrixCov == null) {
					Set results = repository.queryObjects(StnTrajMatrixCov.class, new HashMap() {{ put("uidTrajectoryStation", trajectoryStation.getUid()); }});
					if (results != null && !results.isEmpty()) stnTrajMatrixCov = (StnTrajMatrixCov) results.iterator().next();
				}
				if (stnTrajMatrixCov != null) {
					final WITSMLDocumentPart matrixCov = new WITSMLDocumentPart("matrixCov");
					addElements(stnTrajMatrixCov, MATRIX_ELEMENTS, MATRIX_ATTRIBUTES, matrixCov, v131);
					trajectoryStationDocumentPart.addPart(matrixCov);
				}

				// Locations use the same fallback but keep the whole set, which goes to the
				// inherited makeLocations.
				Set locationSet = trajectoryStation.getLocationSet();
				if (locationSet == null) {
					locationSet = repository.queryObjects(Location.class, new HashMap() {{ put("uidTrajectoryStation", trajectoryStation.getUid()); }});
				}
				final Collection locationDocumentParts = makeLocations(locationSet, "location", v131);
				if (locationDocumentParts != null) trajectoryStationDocumentPart.addParts("location", locationDocumentParts);

				final RefWellboreTrajectoryStation refWellboreTrajectoryStation = trajectoryStation.getRefWellboreTrajectoryStation();
				if (refWellboreTrajectoryStation != null) {
					final WITSMLDocumentPart sourceStation = new WITSMLDocumentPart("sourceStation");
					addElements(refWellboreTrajectoryStation, SOURCE_ELEMENTS, SOURCE_ATTRIBUTES, sourceStation, v131);
					trajectoryStationDocumentPart.addPart(sourceStation);
				}
				// The station is appended before the time and range bookkeeping, so only emitted
				// stations count toward it.
				result.add(trajectoryStationDocumentPart);

				// First station gives the start time, the last one the end time; track the md range
				if (index++ == 0) {
					// The first emitted station seeds both md bounds and the start time, and
					// continue skips the update branch below for it. With a single emitted
					// station, dTimTrajEnd stays null and the header's end time is left as stored.
					dTimTrajStart = trajectoryStation.getDTimStn();
					actualMdMn = mdInMdMn;
					actualMdMx = mdInMdMx;
					continue;
				}
				// index counts emitted stations. This branch runs for every emitted station after
				// the first, so dTimTrajEnd ends as the last emitted station's time and
				// actualMdMn/actualMdMx cover all emitted stations.
				if (index > 1) {
					// Example: emitted mds of 1500 and then 1800 give actualMdMn 1500 and
					// actualMdMx 1800.
					dTimTrajEnd = trajectoryStation.getDTimStn();
					if( mdInMdMx > actualMdMx) actualMdMx = mdInMdMx;
					if( mdInMdMn < actualMdMn) actualMdMn = mdInMdMn;
				}

			}
		}

		// Header parts are rewritten only when addElements created them, and the new values
		// reflect emitted stations only.
		if (dTimTrajStart != null && trajDocumentPart.hasPart("dTimTrajStart")) {
			trajDocumentPart.getPart("dTimTrajStart").setTextdata(WITSMLTools.getWITSMLDate(dTimTrajStart));
		}
		if (dTimTrajEnd != null && trajDocumentPart.hasPart("dTimTrajEnd")) {
			trajDocumentPart.getPart("dTimTrajEnd").setTextdata(WITSMLTools.getWITSMLDate(dTimTrajEnd));
		}
		// mdMn/mdMx are written with Double.toString, for example "1500.0", in the bound's uom,
		// the same unit the station mds were converted into.
		if (!Double.isNaN(actualMdMn) && trajDocumentPart.hasPart("mdMn")) {
			WITSMLDocumentPart part = trajDocumentPart.getPart("mdMn");
			part.setTextdata(Double.toString(actualMdMn));
			part.setAttribute("uom", userDefinedMeasuredDepthMinimumUomValue);
		}
		if (!Double.isNaN(actualMdMx) && trajDocumentPart.hasPart("mdMx")) {
			WITSMLDocumentPart part = trajDocumentPart.getPart("mdMx");
			part.setTextdata(Double.toString(actualMdMx));
			part.setAttribute("uom", userDefinedMeasuredDepthMaximumUomValue);
		}

		// Null when the trajectory has no stations; makeTrajectory checks for this.
		return result;
	}

	// Prepares a converter per station element whose units differ from the units requested by the user
	private void updateConverters(final TrajectoryStation station, final String [] userUnits, ConvertValue[] converters) {
		// Only elements with a user unit are touched. All other entries stay null from creation,
		// since the user units are fixed for the whole trajectory.
		int length = userUnits.length;
		for (int i = 0; i < length; i++) {
			if (userUnits[i] != null) {
				// Get source units from TrajectoryStation
				String stationUnits = null;
				String name = STATION_ELEMENTS[i];
				try {
					// Calls get<Name>Uom by reflection, so "tvd" gives getTvdUom. A missing getter
					// or a null unit throws and is swallowed, leaving stationUnits null.
					stationUnits = TrajectoryStation.class.getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Uom").invoke(station).toString();
				} catch (Exception ee) { }
				// No station unit, or a station unit equal to the user unit, clears the converter.
				// Otherwise an existing converter is reused with its source units replaced, or a
				// new one is made with the station's units.
				if (stationUnits == null) {
					// Station does not have units!
					converters[i] = null;
				} else if (userUnits[i].equals(stationUnits)) {
					// Same units, set converters to null
					converters[i] = null;
				} else {
					// We need to converter, set converter source units
					if (converters[i] == null) converters[i] = new ConvertValue(1.0D, stationUnits, "WITSML"); else converters[i].srcUnits = stationUnits;
				}
			}
		}
	}

	/**
	 * Returns an array parallel to STATION_ELEMENTS holding the uom the query requests on each
	 * measured element. An entry is null where the query gives no uom or an invalid one.
	 */
	private String[] determineUserUnits(final WITSMLDocumentPart queryDocumentPart) {
		final int length = STATION_ELEMENTS.length;
		final String[] units = new String[length];
		for (int i = 0; i < length; i++) {
			// check if current elements is measurement
			if (STATION_ATTRIBUTES[i] == null || STATION_ATTRIBUTES[i].indexOf("uom") == -1) continue;
			// Get the element name
			final String name = STATION_ELEMENTS[i];
			// Look if the element was requested in the query...
			String uom = null;
			// A query without this element throws inside getPart(...).getAttribute, and uom stays
			// null.
			try {
				// get attribute "uom" from query
				uom = queryDocumentPart.getPart(name).getAttribute("uom");
			} catch (Exception ee) { }

			// If exists uom and processing element has enum type -- set it
			if(uom != null) {
				Class type = null;
				try {
					// The requested uom is kept only if it names a constant of the enum returned
					// by the station's get<Name>Uom. Any other value makes Enum.valueOf throw, and
					// the entry stays null.
					type = TrajectoryStation.class.getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Uom").getReturnType();
				} catch (Exception ee) { }

				if(type != null){
					try {
						Enum.valueOf (type, uom);
						units[i] = uom;
					} catch (Exception ee) { }
				}
			}
		}

		return units;
	}

	/**
	 * Updates are rejected like adds and deletes.
	 */
	@Override
	public void processUpdate(final WITSMLDocumentPart part, final WITSMLContext witsmlContext) throws WITSMLServerException {
		throw new WITSMLServerException(-1002);
	}

}
