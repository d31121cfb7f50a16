/*
 * Builds WITSML trajectory query strings as element sequences and passes them to
 * WITSMLTools.generateTemplate under the "trajectorys" container. trajectoryTemplate produces a
 * header-only query and fills the name elements from a document part when one is given. The two
 * createTrajectoryStationsTemplate overloads add a trajectoryStation element through
 * appendStationTags. One of them uses the full header; the other uses a short header that copies
 * mdMn, mdMx and aziRef from a parent part. Element names, uom attributes and datum attributes
 * differ between version 1.2.0, 1.3.1 and other contexts. The station builders read uids from the
 * caller's Properties and remove uidTrajStn from that same object before generation.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

public class TrajectoryTemplates {

	/**
	 * Returns the query string, or an empty string when generation fails. With showAll, the name
	 * elements are filled with encoded text from object (empty when object is null), and the full
	 * header plus common data follows. Without showAll, only three empty name elements are
	 * requested. Caller properties are used as given; only when they are null are they built from
	 * object or filled with empty uid placeholders.
	 */
	public static String trajectoryTemplate(WITSMLDocumentPart object,
			WITSMLContext witsmlContext, Properties properties, boolean showAll) {
		org.apache.log4j.Logger logger = InteropLogger
				.getLogger(TrajectoryTemplates.class);
		StringBuffer buf = new StringBuffer();

		if (showAll) {
			// If any named part lookup throws, the error is logged and buf keeps whatever was
			// appended before the failure, so generation still runs on a partial body.
			try {
				String wellName = (object != null) ? object.getPart("nameWell")
						.getEncodedTextdata() : "";
				String wellboreName = (object != null) ? object
						.getPart("nameWellbore").getEncodedTextdata() : "";

				buf.append("<nameWell>" + wellName + "</nameWell>");
				buf.append("<nameWellbore>" + wellboreName + "</nameWellbore>");
				if (witsmlContext == WITSMLContext.VERSION_1_2_0) {
					String trajectoryName = (object != null) ? object.getPart(
							"nameTraj").getEncodedTextdata() : "";
					buf.append("<nameTraj>" + trajectoryName + "</nameTraj>");

					buf.append("<aziRef></aziRef>");
					buf.append("<uidTrajParent/>");
					buf.append("<nameTrajParent/>");
					buf.append("<serviceCompany/>");
					buf.append("<definitive/>");
					buf.append("<memory/>");
					buf.append("<finalTraj/>");
					buf.append("<definitive/>");
					buf.append("<dTimTrajStart/>");
					buf.append("<dTimTrajEnd/>");
					// The 1.2.0 header carries fixed units here: m for depths, ft for the
					// vertical-section origin and dega for angles. The other branch leaves every
					// uom empty.
					buf.append("<mdMn uom=\"m\"/>");
					buf.append("<mdMx uom=\"m\"/>");
					buf.append("<dispNsVertSectOrig uom=\"ft\"/>");
					buf.append("<dispEwVertSectOrig uom=\"ft\"/>");
					buf.append("<magDeclUsed uom=\"dega\"/>");
					buf.append("<gridCorUsed uom=\"dega\"/>");
					buf.append("<aziVertSect uom=\"dega\"/>");
					buf.append(WITSMLTemplates.createCommonDataTemplate(object,
							witsmlContext));
				} else {
					String trajectoryName = (object != null) ? object.getPart(
							"name").getEncodedTextdata() : "";
					buf.append("<name>" + trajectoryName + "</name>");

					// Contexts other than 1.2.0 express the parent as a nested parentTrajectory
					// element rather than as uidTrajParent and nameTrajParent.
					buf.append("<objectGrowing/>");
					buf.append("<parentTrajectory>");
					buf.append("<trajectoryReference/>");
					buf.append("<wellboreParent/>");
					buf.append("</parentTrajectory>");

					buf.append("<dTimTrajStart/>");
					buf.append("<dTimTrajEnd/>");
					buf.append("<mdMn uom=\"\"/>");
					buf.append("<mdMx uom=\"\"/>");
					buf.append("<serviceCompany/>");
					buf.append("<magDeclUsed uom=\"\"/>");
					buf.append("<gridCorUsed uom=\"\"/>");
					buf.append("<aziVertSect  uom=\"\"/>");
					buf.append("<dispNsVertSectOrig uom=\"\"/>");
					buf.append("<dispEwVertSectOrig uom=\"\"/>");
					buf.append("<definitive/>");
					buf.append("<memory/>");
					buf.append("<finalTraj/>");
					buf.append("<aziRef/>");

					buf.append(WITSMLTemplates.createCommonDataTemplate(object,
							witsmlContext));
				}
			} catch (Exception e) {
				logger.error("trajectoryTemplate(WITSMLDocumentPart, WITSMLContext, Properties, boolean)",e);
			}
		} else {
			if (witsmlContext == WITSMLContext.VERSION_1_2_0) {
				buf.append("<nameWell/>");
				buf.append("<nameWellbore/>");
				buf.append("<nameTraj/>");
			} else {
				buf.append("<nameWell/>");
				buf.append("<nameWellbore/>");
				buf.append("<name/>");
			}
		}

		if (properties == null) {
			if (object != null) {
				properties = WITSMLTemplates.buildPropertiesFromDocumentPart(
						object, "trajectory", witsmlContext);
			} else {
				// For 1.2.0 the object uid key is uidTraj; every other context uses uid.
				String propName = (witsmlContext == WITSMLContext.VERSION_1_2_0) ? "uidTraj"
						: "uid";
				properties = new Properties();
				properties.setProperty("uidWell", "");
				properties.setProperty("uidWellbore", "");
				properties.setProperty(propName, "");
			}
		}

		// A failure here is logged and gives an empty string, whereas both station builders return
		// null on failure.
		String template = null;
		try {
			template = WITSMLTools.generateTemplate(witsmlContext,
					"trajectorys", buf.toString(), properties);
		} catch (Exception e) {
			logger.error("trajectoryTemplate(WITSMLDocumentPart, WITSMLContext, Properties, boolean)",e);
			template = "";
		}

		return template;
	}

	/**
	 * Builds a query for a trajectory with one station, using the full header for the context.
	 * values supplies uidWell, uidWellbore, uidTraj and uidTrajStn for the station element and is
	 * then passed on as the template properties. Returns null when generation fails.
	 */
	public static String createTrajectoryStationsTemplate(
			WITSMLContext witsmlContext, Properties values) {

		String template = null;
		StringBuffer sb = new StringBuffer();

		for (Object key : values.keySet()) {
			String keyName = key.toString();
			sb.append(" " + keyName + "=\"" + values.get(keyName).toString()
					+ "\"");
		}

		StringBuffer buf = new StringBuffer();

		buf.append("<nameWell/>");
		buf.append("<nameWellbore/>");
		if (witsmlContext == WITSMLContext.VERSION_1_2_0) {
			buf.append("<nameTraj/>");
			buf.append("<aziRef></aziRef>");
			buf.append("<uidTrajParent/>");
			buf.append("<nameTrajParent/>");
			buf.append("<serviceCompany/>");
			buf.append("<definitive/>");
			buf.append("<memory/>");
			buf.append("<finalTraj/>");
			buf.append("<definitive/>");
			buf.append("<dTimTrajStart/>");
			buf.append("<dTimTrajEnd/>");
			buf.append("<mdMn uom=\"m\"/>");
			buf.append("<mdMx uom=\"m\"/>");
			buf.append("<dispNsVertSectOrig uom=\"ft\"/>");
			buf.append("<dispEwVertSectOrig uom=\"ft\"/>");
			buf.append("<magDeclUsed uom=\"dega\"/>");
			buf.append("<gridCorUsed uom=\"dega\"/>");
			buf.append("<aziVertSect uom=\"dega\"/>");
		} else {
			buf.append("<name/>");

			buf.append("<objectGrowing/>");
			buf.append("<parentTrajectory>");
			buf.append("<trajectoryReference/>");
			buf.append("<wellboreParent/>");
			buf.append("</parentTrajectory>");

			buf.append("<dTimTrajStart/>");
			buf.append("<dTimTrajEnd/>");
			buf.append("<mdMn uom=\"\"/>");
			buf.append("<mdMx uom=\"\"/>");
			buf.append("<serviceCompany/>");
			buf.append("<magDeclUsed uom=\"\"/>");
			buf.append("<gridCorUsed uom=\"\"/>");
			buf.append("<aziVertSect  uom=\"\"/>");
			buf.append("<dispNsVertSectOrig uom=\"\"/>");
			buf.append("<dispEwVertSectOrig uom=\"\"/>");
			buf.append("<definitive/>");
			buf.append("<memory/>");
			buf.append("<finalTraj/>");
			buf.append("<aziRef/>");

		}

		// The station element is appended after the header, so it is the last element in the
		// trajectory body.
		appendStationTags(buf, witsmlContext, values);

		// appendStationTags has already read uidTrajStn, so removing it here keeps that key out of
		// the properties given to generateTemplate. It also changes the caller's Properties
		// object.
		values.remove("uidTrajStn");
		try {
			template = WITSMLTools.generateTemplate(witsmlContext,
					"trajectorys", buf.toString(), values);
		} catch (Exception e) {
			template = null;
		}

		return template;
	}

	/**
	 * Works like the other overload but with a short header: the three names, start and end times,
	 * serviceCompany and an empty aziRef. It also copies mdMn, mdMx and aziRef as raw text from
	 * parentObject when present. A null parentObject or a failed lookup only skips those copied
	 * values, because the surrounding try catches any exception.
	 */
	public static String createTrajectoryStationsTemplate(
			WITSMLDocumentPart parentObject, WITSMLContext witsmlContext,
			Properties values) {

		String template = null;
		StringBuffer sb = new StringBuffer();

		for (Object key : values.keySet()) {
			String keyName = key.toString();
			sb.append(" " + keyName + "=\"" + values.get(keyName).toString()
					+ "\"");
		}

		StringBuffer buf = new StringBuffer();

		buf.append("<nameWell/>");
		buf.append("<nameWellbore/>");
		buf.append((witsmlContext == WITSMLContext.VERSION_1_2_0) ? "<nameTraj/>"
				: "<name/>");

		buf.append("<dTimTrajStart/>");
		buf.append("<dTimTrajEnd/>");
		try {
			// Copied values carry no uom attribute and use getTextdata rather than the encoded
			// text that trajectoryTemplate uses.
			if (parentObject.hasPart("mdMn")) {
				buf.append("<mdMn>" + parentObject.getPart("mdMn").getTextdata()
						+ "</mdMn>");
			}
			if (parentObject.hasPart("mdMx")) {
				buf.append("<mdMx>" + parentObject.getPart("mdMx").getTextdata()
						+ "</mdMx>");
			}
			if (parentObject.hasPart("aziRef")) {
				buf.append("<aziRef>" + parentObject.getPart("aziRef").getTextdata()
						+ "</aziRef>");
			}
		} catch (Exception e) {
			// dont fail if optional attributes not valid no harm done
		}

		buf.append("<serviceCompany/>");
		buf.append("<aziRef/>");

		appendStationTags(buf, witsmlContext, values);

		values.remove("uidTrajStn");
		try {
			template = WITSMLTools.generateTemplate(witsmlContext,
					"trajectorys", buf.toString(), values);
		} catch (Exception e) {
			template = null;
		}

		return template;
	}

	/**
	 * Appends one trajectoryStation element. For 1.3.1 it gets a single uid attribute taken from
	 * uidTrajStn. Other contexts get uidWell, uidWellbore and uidTraj attributes from values,
	 * followed by an empty uidTrajStn attribute. Any missing key is written as an empty string.
	 */
	private static void appendStationTags(StringBuffer buf, WITSMLContext witsmlContext,
			Properties values) {
		buf.append("<trajectoryStation ");
		if (witsmlContext == WITSMLContext.VERSION_1_3_1) {
			String stationStr = values.getProperty("uidTrajStn");
			buf.append(" uid=\"");
			buf.append((stationStr != null) ? stationStr : "");
			buf.append("\">");
		} else {
			String well = values.getProperty("uidWell");
			String wellbore = values.getProperty("uidWellbore");
			String traj = values.getProperty("uidTraj");

			buf.append("uidWell=\"");
			buf.append((well != null) ? well : "");
			buf.append("\" ");

			buf.append("uidWellbore=\"");
			buf.append((wellbore != null) ? wellbore : "");
			buf.append("\" ");

			buf.append("uidTraj=\"");
			buf.append((traj != null) ? traj : "");
			buf.append("\" uidTrajStn=\"");
			buf.append("\">");
		}

		buf.append("<dTimStn/>");
		buf.append("<typeTrajStation/>");

		// typeSurveyTool is requested only for 1.3.1. md and tvd carry a datum attribute in every
		// context except 1.2.0.
		if (witsmlContext == WITSMLContext.VERSION_1_3_1) {
			buf.append("<typeSurveyTool/>");
		}
		if (witsmlContext == WITSMLContext.VERSION_1_2_0) {
			buf.append("<md uom=\"\"/>");
			buf.append("<tvd uom=\"\"/>");
		} else {
			buf.append("<md uom=\"\" datum=\"\"/>");
			buf.append("<tvd uom=\"\" datum=\"\"/>");
		}
		buf.append("<incl uom=\"\"/>");
		buf.append("<azi uom=\"\"/>");

		buf.append("<dispNs uom=\"\"/>");
		buf.append("<dispEw uom=\"\"/>");
		buf.append("<vertSect uom=\"\"/>");
		buf.append("<dls uom=\"\"/>");
		buf.append("<rateTurn uom=\"\"/>");
		buf.append("<rateBuild uom=\"\"/>");
		buf.append("<mdDelta uom=\"\"/>");
		buf.append("<tvdDelta uom=\"\"/>");
		buf.append("<modelToolError/>");
		buf.append("<statusTrajStation/>");
		buf.append("<location>");
		buf.append("<latitude uom=\"\"/>");
		buf.append("<longitude uom=\"\"/>");
		// The station location always holds latitude and longitude, and adds xCoord and yCoord
		// only for 1.2.0.
		if (witsmlContext == WITSMLContext.VERSION_1_2_0){
			buf.append("<xCoord uom=\"\"/>");
			buf.append("<yCoord uom=\"\"/>");
		}
		buf.append("</location>");
		buf.append("</trajectoryStation>");
	}

}
