/*
 * Builds WITSML query templates for mudLog objects, one static method per level: the mudLog
 * header, a geologyInterval, and the lithology, show, chromatograph and mudGas groups inside an
 * interval. Each method appends XML elements into a StringBuffer and picks element names by
 * WITSMLContext version. It then hands that body, the object type "mudLogs" and a Properties of
 * identifying uids to WITSMLTools.generateTemplate. Methods below the header find the owning
 * mudLog by walking getParent from the given part, then copy its names and uids, and the
 * interval's depth range, so the query targets existing data. Any exception inside a method is
 * caught and yields an empty string.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

public class MudLogTemplates {

	/**
	 * Builds the mudLog header query. When isAll is false it asks only for the well, wellbore and
	 * mudLog names. When it is true it adds date, company, depth range, engineers and the common
	 * data block from WITSMLTemplates. The identifying uids come from a caller-supplied props
	 * passed through as given, or, when props is null, are derived from parentEntity below.
	 */
	public static String mudLogTemplate(WITSMLDocumentPart parentEntity, WITSMLContext context, Properties props,
			boolean isAll) {
		String template = "";
		try {
			StringBuffer result = new StringBuffer();

			result.append("<nameWell/>");
			result.append("<nameWellbore/>");
			// Only 1.3.1 gets <name/>; every other context, 1.2.0 included, gets <nameMudLog/>.
			if (context == WITSMLContext.VERSION_1_3_1) {
				result.append("<name/>");
			} else {
				result.append("<nameMudLog/>");
			}

			if (isAll) {
				result.append("<dTim/>");
				result.append("<mudLogCompany/>");
				result.append("<startMd uom=\"\"/>");
				result.append("<endMd uom=\"\"/>");
				result.append("<mudLogEngineers/>");
				result.append(WITSMLTemplates.createCommonDataTemplate(parentEntity, context));// Common
																								// data
			}
			// Key for the mudLog's own uid: "uid" in 1.3.1, "uidMudLog" in any other context. It
			// is only used when props is built here.
			String nameID = (context == WITSMLContext.VERSION_1_3_1) ? "uid" : "uidMudLog";
			if (props == null) {
				props = new Properties();
				// A null parentEntity gives an empty uidWell. Properties rejects null values, so a
				// parent whose uidWell attribute is null throws, and the method returns an empty
				// string.
				props.setProperty("uidWell", (parentEntity != null) ? parentEntity.getAttribute("uidWell") : "");
				// Only a wellbore parent supplies uidWellbore: in 1.3.1 it is the wellbore's own
				// uid, otherwise its uidWellbore attribute. Example: a 1.3.1 wellbore with
				// uidWell=w1 and uid=b1 yields uidWell=w1, uidWellbore=b1 and an empty uid. Any
				// other parent, such as a well, leaves uidWellbore empty.
				if ((parentEntity != null) && parentEntity.getName().equals("wellbore")) {
					props.setProperty("uidWellbore", (context == WITSMLContext.VERSION_1_3_1)
							? parentEntity.getAttribute("uid") : parentEntity.getAttribute("uidWellbore"));
				} else {
					props.setProperty("uidWellbore", "");
				}
				// The mudLog's own uid is always sent empty when the properties are built here.
				props.setProperty(nameID, "");
				// uidSource is added only for 1.2.0.
				if (context == WITSMLContext.VERSION_1_2_0) {
					props.setProperty("uidSource", "");
				}
			}
			// The element body, the plural type name and the uid properties go to
			// generateTemplate, and its result is what the method returns.
			template = WITSMLTools.generateTemplate(context, "mudLogs", result.toString(), props);
		} catch (Exception e) {
			System.out.println();
		}
		return template;
	}

	/**
	 * Builds a query for one geologyInterval of a mudLog, filled in with the mudLog's names and
	 * uids. parentEntity is either the mudLog itself, which gives an interval with an empty uid,
	 * or a part directly under it, such as a geologyInterval whose uid is copied. isAll adds
	 * drilling, mud, density, mineral, formation and sample fields to the base depth, time and
	 * lithology-type fields.
	 */
	public static String geologyIntervalTemplate(WITSMLDocumentPart parentEntity, WITSMLContext context,
			Properties props, boolean isAll) {
		String template = "";
		try {
			// Any part not named mudLog is taken as a direct child of the mudLog, so its parent is
			// used. A null parentEntity throws here, and the method returns an empty string.
			WITSMLDocumentPart mudLogDocPart = (parentEntity.getName().equals("mudLog")) ? parentEntity
					: parentEntity.getParent();

			StringBuffer result = new StringBuffer();
			// Here a missing name part becomes empty text through the hasPart check, instead of
			// failing as in the builders that call getPart directly.
			String nameWell = (mudLogDocPart.hasPart("nameWell")) ? mudLogDocPart.getPart("nameWell").getTextdata() : "";
			String nameWellbore = (mudLogDocPart.hasPart("nameWellbore"))
					? mudLogDocPart.getPart("nameWellbore").getTextdata() : "";
			String nameMudLog = (mudLogDocPart.hasPart("nameMudLog")) ? mudLogDocPart.getPart("nameMudLog").getTextdata()
					: "";
			result.append("<nameWell>" + nameWell + "</nameWell>");
			result.append("<nameWellbore>" + nameWellbore + "</nameWellbore>");
			// Only 1.2.0 writes <nameMudLog>; all other contexts write <name>.
			if (context == WITSMLContext.VERSION_1_2_0) {
				result.append("<nameMudLog>" + nameMudLog + "</nameMudLog>");
			} else {
				result.append("<name>" + nameMudLog + "</name>");
			}
			// A geologyInterval parent pins the query to its uid, with a null uid written as
			// empty. Any other parent leaves the interval uid empty.
			if (parentEntity.getName().equals("geologyInterval")) {
				String uid = (parentEntity.getAttribute("uid") != null) ? parentEntity.getAttribute("uid") : "";
				result.append("<geologyInterval uid=\"" + uid + "\" >");
			} else {
				result.append("<geologyInterval uid=\"\">");
			}
			result.append("<typeLithology/>");
			result.append("<mdTop uom=\"\"/>");
			result.append("<mdBottom uom=\"\"/>");
			result.append("<dTim/>");
			result.append("<tvdBase uom=\"\"/>");
			result.append("<tvdTop uom=\"\"/>");
			if (isAll) {
				result.append("<ropAv uom=\"\"/>");
				result.append("<ropMn uom=\"\"/>");
				result.append("<ropMx uom=\"\"/>");
				result.append("<wobAv uom=\"\"/>");
				result.append("<tqAv uom=\"\"/>");
				result.append("<currentAv uom=\"\"/>");
				result.append("<rpmAv uom=\"\"/>");
				result.append("<wtMudAv uom=\"\"/>");
				result.append("<ecdTdAv uom=\"\"/>");
				result.append("<dxcAv/>");
				result.append("<densBulk uom=\"\"/>");
				result.append("<densShale uom=\"\"/>");
				result.append("<calcite uom=\"\"/>");
				result.append("<dolomite uom=\"\"/>");
				result.append("<cec uom=\"\"/>");
				result.append("<qft uom=\"\"/>");
				result.append("<calcStab uom=\"\"/>");
				result.append("<nameFormation />");
				result.append("<lithostratigraphic />");
				result.append("<chronostratigraphic />");
				result.append("<sizeMn uom=\"\"/>");
				result.append("<sizeMx uom=\"\"/>");
				result.append("<lenPlug uom=\"\"/>");
				result.append("<description />");
				result.append("<cuttingFluid />");
				result.append("<cleaningMethod />");
				result.append("<dryingMethod />");
				result.append("<comments />");
				// lenInterval is requested only for 1.2.0, and only together with isAll.
				if (context == WITSMLContext.VERSION_1_2_0) {
					result.append("<lenInterval uom=\"\"/>");
				}
			}
			result.append("</geologyInterval>");

			// Prepare properties
			Properties innerProps = new Properties();
			// Unlike mudLogTemplate, the uids here always come from the mudLog part. Properties
			// rejects null values, so a mudLog lacking uidWell, uidWellbore or its id attribute
			// makes this throw, and the method returns an empty string. Example: in 1.2.0 the
			// mudLog's uidMudLog attribute is copied under the key uidMudLog.
			innerProps.setProperty("uidWell", mudLogDocPart.getAttribute("uidWell"));
			innerProps.setProperty("uidWellbore", mudLogDocPart.getAttribute("uidWellbore"));
			String nameID = (context == WITSMLContext.VERSION_1_3_1) ? "uid" : "uidMudLog";
			innerProps.setProperty(nameID, mudLogDocPart.getAttribute(nameID));
			template = WITSMLTools.generateTemplate(context, "mudLogs", result.toString(), innerProps);
		} catch (Exception e) {
			System.out.println();
		}
		return template;
	}

	/**
	 * Builds a query for one geologyInterval that asks for a few leaves from each child group:
	 * lithology, show, chromatograph and mudGas. The interval's uid, mdTop and mdBottom, with
	 * their uom, are copied from parentEntity, so parentEntity is expected to be the interval and
	 * to hold both depth parts.
	 */
	public static String childrenTemplate(WITSMLDocumentPart parentEntity, WITSMLContext context, Properties props,
			boolean isAll) {
		String template = "";
		try {
			WITSMLDocumentPart mudLogDocPart = (parentEntity.getName().equals("mudLog")) ? parentEntity
					: parentEntity.getParent();

			StringBuffer result = new StringBuffer();
			// The mudLog must contain nameWell and nameWellbore, plus nameMudLog for 1.2.0 or name
			// for other contexts. They are read with getPart and no hasPart check, so a missing
			// part ends in the catch with an empty result.
			result.append("<nameWell>" + mudLogDocPart.getPart("nameWell").getTextdata() + "</nameWell>");
			result.append(
					"<nameWellbore>" + mudLogDocPart.getPart("nameWellbore").getTextdata() + "</nameWellbore>");
			if (context == WITSMLContext.VERSION_1_2_0) {
				result.append("<nameMudLog>" + mudLogDocPart.getPart("nameMudLog").getTextdata() + "</nameMudLog>");
			} else {
				result.append("<name>" + mudLogDocPart.getPart("name").getTextdata() + "</name>");
			}
			String uid = (parentEntity.getAttribute("uid") != null) ? parentEntity.getAttribute("uid") : "";
			result.append("<geologyInterval uid=\"" + uid + "\">");
			// The depth range and its uom are copied from the interval; for example mdTop 1200
			// with uom m becomes <mdTop uom="m">1200</mdTop>.
			result.append("<mdTop uom=\"" + parentEntity.getPart("mdTop").getAttribute("uom") + "\">");
			result.append(parentEntity.getPart("mdTop").getTextdata());
			result.append("</mdTop>");
			result.append("<mdBottom uom=\"" + parentEntity.getPart("mdBottom").getAttribute("uom") + "\">");
			result.append(parentEntity.getPart("mdBottom").getTextdata());
			result.append("</mdBottom>");
			// Each child group asks only for a few leaves here. The full field lists are in
			// showTemplate, chromatographTemplate, mudGasTemplate and lithologyTemplate.
			result.append("<lithology uid=\"\">");
			result.append("<type/>");
			result.append("<codeLith/>");
			result.append("<lithPc/>");
			result.append("</lithology>");
			result.append("<show>");
			result.append("<showRat/>");
			result.append("<stainColor/>");
			result.append("</show>");
			result.append("<chromatograph>");
			result.append("<dTim/>");
			result.append("</chromatograph>");
			result.append("<mudGas>");
			result.append("<gasPeak/>");
			result.append("</mudGas>");
			result.append("</geologyInterval>");

			// Prepare properties
			Properties innerProps = new Properties();
			innerProps.setProperty("uidWell", mudLogDocPart.getAttribute("uidWell"));
			innerProps.setProperty("uidWellbore", mudLogDocPart.getAttribute("uidWellbore"));
			// In 1.3.1 nameID is also "uid", so the next line sets the same key to the same value.
			// Other contexts send "uidMudLog", plus "uid" when the mudLog has one.
			if (mudLogDocPart.getAttribute("uid") != null) {
				innerProps.setProperty("uid", mudLogDocPart.getAttribute("uid"));
			}
			String nameID = (context == WITSMLContext.VERSION_1_3_1) ? "uid" : "uidMudLog";
			innerProps.setProperty(nameID, mudLogDocPart.getAttribute(nameID));
			template = WITSMLTools.generateTemplate(context, "mudLogs", result.toString(), innerProps);

		} catch (Exception e) {
			System.out.println();
		}
		return template;
	}

	/**
	 * Builds a query for the show group of one geologyInterval. parentEntity is a part inside the
	 * interval, so the method climbs two parents, first to the interval and then to the mudLog.
	 * The mudLog names and the interval's uid and depth range identify the target, and every show
	 * field follows empty. chromatographTemplate, mudGasTemplate and lithologyTemplate follow the
	 * same lookup.
	 */
	public static String showTemplate(WITSMLDocumentPart parentEntity, WITSMLContext context, Properties props,
			boolean isAll) {
		String template = "";
		try {
			// If either parent is missing, the dereference below throws and the method returns an
			// empty string.
			WITSMLDocumentPart geologyIntervalDocPart = parentEntity.getParent();
			WITSMLDocumentPart mudLogDocPart = geologyIntervalDocPart.getParent();
			StringBuffer result = new StringBuffer();
			result.append("<nameWell>" + mudLogDocPart.getPart("nameWell").getTextdata() + "</nameWell>");
			result.append(
					"<nameWellbore>" + mudLogDocPart.getPart("nameWellbore").getTextdata() + "</nameWellbore>");
			if (context == WITSMLContext.VERSION_1_2_0) {
				result.append("<nameMudLog>" + mudLogDocPart.getPart("nameMudLog").getTextdata() + "</nameMudLog>");
			} else {
				result.append("<name>" + mudLogDocPart.getPart("name").getTextdata() + "</name>");
			}
			// The interval must hold mdTop and mdBottom parts, since they are read with getPart
			// and no hasPart check.
			result.append("<geologyInterval uid=\"" + geologyIntervalDocPart.getAttribute("uid") + "\">");
			result.append("<mdTop uom=\"" + geologyIntervalDocPart.getPart("mdTop").getAttribute("uom") + "\">");
			result.append(geologyIntervalDocPart.getPart("mdTop").getTextdata());
			result.append("</mdTop>");
			result.append("<mdBottom uom=\"" + geologyIntervalDocPart.getPart("mdBottom").getAttribute("uom") + "\">");
			result.append(geologyIntervalDocPart.getPart("mdBottom").getTextdata());
			result.append("</mdBottom>");
			result.append("<show>");
			result.append("<showRat/>");
			result.append("<stainColor/>");
			result.append("<stainDistr/>");
			result.append("<stainPc/>");
			result.append("<natFlorColor/>");
			result.append("<natFlorPc/>");
			result.append("<natFlorLevel/>");
			result.append("<natFlorDesc/>");
			result.append("<cutColor/>");
			result.append("<cutSpeed/>");
			result.append("<cutStrength/>");
			result.append("<cutForm/>");
			result.append("<cutLevel/>");
			result.append("<cutFlorColor/>");
			result.append("<cutFlorSpeed/>");
			result.append("<cutFlorStrength/>");
			result.append("<cutFlorForm/>");
			result.append("<cutFlorLevel/>");
			result.append("<residueColor/>");
			result.append("<showDesc/>");
			result.append("<impregnatedLitho/>");
			result.append("<odor/>");
			result.append("</show>");
			result.append("</geologyInterval>");

			// Prepare properties
			Properties innerProps = new Properties();
			innerProps.setProperty("uidWell", mudLogDocPart.getAttribute("uidWell"));
			innerProps.setProperty("uidWellbore", mudLogDocPart.getAttribute("uidWellbore"));
			// These are the same uid properties as in geologyIntervalTemplate; a null attribute
			// value throws, and the method returns an empty string.
			String nameID = (context == WITSMLContext.VERSION_1_3_1) ? "uid" : "uidMudLog";
			innerProps.setProperty(nameID, mudLogDocPart.getAttribute(nameID));
			template = WITSMLTools.generateTemplate(context, "mudLogs", result.toString(), innerProps);
		} catch (Exception e) {
			System.out.println();
		}
		return template;
	}

	/**
	 * Builds a query for the chromatograph group of one interval, located as in showTemplate. Each
	 * gas component is requested as an average, a minimum and a maximum.
	 */
	public static String chromatographTemplate(WITSMLDocumentPart parentEntity, WITSMLContext context, Properties props,
			boolean isAll) {
		String template = "";
		try {
			WITSMLDocumentPart geologyIntervalDocPart = parentEntity.getParent();
			WITSMLDocumentPart mudLogDocPart = geologyIntervalDocPart.getParent();
			StringBuffer result = new StringBuffer();

			result.append("<nameWell>" + mudLogDocPart.getPart("nameWell").getTextdata() + "</nameWell>");
			result.append(
					"<nameWellbore>" + mudLogDocPart.getPart("nameWellbore").getTextdata() + "</nameWellbore>");
			if (context == WITSMLContext.VERSION_1_2_0) {
				result.append("<nameMudLog>" + mudLogDocPart.getPart("nameMudLog").getTextdata() + "</nameMudLog>");
			} else {
				result.append("<name>" + mudLogDocPart.getPart("name").getTextdata() + "</name>");
			}
			result.append("<geologyInterval uid=\"" + geologyIntervalDocPart.getAttribute("uid") + "\">");
			result.append("<mdTop uom=\"" + geologyIntervalDocPart.getPart("mdTop").getAttribute("uom") + "\">");
			result.append(geologyIntervalDocPart.getPart("mdTop").getTextdata());
			result.append("</mdTop>");
			result.append("<mdBottom uom=\"" + geologyIntervalDocPart.getPart("mdBottom").getAttribute("uom") + "\">");
			result.append(geologyIntervalDocPart.getPart("mdBottom").getTextdata());
			result.append("</mdBottom>");
			result.append("<chromatograph>");
			result.append("<dTim/>");
			// These mdTop and mdBottom belong to the chromatograph and are left empty. They are
			// separate from the interval's filled depth range above.
			result.append("<mdTop uom=\"\"/>");
			result.append("<mdBottom uom=\"\"/>");
			result.append("<wtMudIn uom=\"\"/>");
			result.append("<wtMudOut uom=\"\"/>");
			result.append("<chromType/>");
			// chromGasUnit is requested only for 1.2.0.
			if (context == WITSMLContext.VERSION_1_2_0) {
				result.append("<chromGasUnit/>");
			}
			result.append("<eTimChromCycle uom=\"\"/>");
			result.append("<chromIntRpt/>");
			result.append("<methAv uom=\"\"/>");
			result.append("<methMn uom=\"\"/>");
			result.append("<methMx uom=\"\"/>");
			result.append("<ethAv uom=\"\"/>");
			result.append("<ethMn uom=\"\"/>");
			result.append("<ethMx uom=\"\"/>");
			result.append("<propAv uom=\"\"/>");
			result.append("<propMn uom=\"\"/>");
			result.append("<propMx uom=\"\"/>");
			result.append("<ibutAv uom=\"\"/>");
			result.append("<ibutMn uom=\"\"/>");
			result.append("<ibutMx uom=\"\"/>");
			result.append("<nbutAv uom=\"\"/>");
			result.append("<nbutMn uom=\"\"/>");
			result.append("<nbutMx uom=\"\"/>");
			result.append("<ipentAv uom=\"\"/>");
			result.append("<ipentMn uom=\"\"/>");
			result.append("<ipentMx uom=\"\"/>");
			result.append("<npentAv uom=\"\"/>");
			result.append("<npentMn uom=\"\"/>");
			result.append("<npentMx uom=\"\"/>");
			result.append("<epentAv uom=\"\"/>");
			result.append("<epentMn uom=\"\"/>");
			result.append("<epentMx uom=\"\"/>");
			result.append("<ihexAv uom=\"\"/>");
			result.append("<ihexMn uom=\"\"/>");
			result.append("<ihexMx uom=\"\"/>");
			result.append("<nhexAv uom=\"\"/>");
			result.append("<nhexMn uom=\"\"/>");
			result.append("<nhexMx uom=\"\"/>");
			result.append("<co2Av uom=\"\"/>");
			result.append("<co2Mn uom=\"\"/>");
			result.append("<co2Mx uom=\"\"/>");
			result.append("<h2sAv uom=\"\"/>");
			result.append("<h2sMn uom=\"\"/>");
			result.append("<h2sMx uom=\"\"/>");
			result.append("<acetylene uom=\"\"/>");
			result.append("</chromatograph>");

			result.append("</geologyInterval>");

			// Prepare properties
			Properties innerProps = new Properties();
			innerProps.setProperty("uidWell", mudLogDocPart.getAttribute("uidWell"));
			innerProps.setProperty("uidWellbore", mudLogDocPart.getAttribute("uidWellbore"));
			String nameID = (context == WITSMLContext.VERSION_1_3_1) ? "uid" : "uidMudLog";
			innerProps.setProperty(nameID, mudLogDocPart.getAttribute(nameID));
			template = WITSMLTools.generateTemplate(context, "mudLogs", result.toString(), innerProps);
		} catch (Exception e) {
			System.out.println();
		}
		return template;
	}

	/**
	 * Builds a query for the mudGas group of one interval, located as in showTemplate, with every
	 * gas reading left empty.
	 */
	public static String mudGasTemplate(WITSMLDocumentPart parentEntity, WITSMLContext context, Properties props,
			boolean isAll) {
		String template = "";
		try {
			WITSMLDocumentPart geologyIntervalDocPart = parentEntity.getParent();
			WITSMLDocumentPart mudLogDocPart = geologyIntervalDocPart.getParent();
			StringBuffer result = new StringBuffer();
			result.append("<nameWell>" + mudLogDocPart.getPart("nameWell").getTextdata() + "</nameWell>");
			result.append(
					"<nameWellbore>" + mudLogDocPart.getPart("nameWellbore").getTextdata() + "</nameWellbore>");
			if (context == WITSMLContext.VERSION_1_2_0) {
				result.append("<nameMudLog>" + mudLogDocPart.getPart("nameMudLog").getTextdata() + "</nameMudLog>");
			} else {
				result.append("<name>" + mudLogDocPart.getPart("name").getTextdata() + "</name>");
			}
			result.append("<geologyInterval uid=\"" + geologyIntervalDocPart.getAttribute("uid") + "\">");
			result.append("<mdTop uom=\"" + geologyIntervalDocPart.getPart("mdTop").getAttribute("uom") + "\">");
			result.append(geologyIntervalDocPart.getPart("mdTop").getTextdata());
			result.append("</mdTop>");
			result.append("<mdBottom uom=\"" + geologyIntervalDocPart.getPart("mdBottom").getAttribute("uom") + "\">");
			result.append(geologyIntervalDocPart.getPart("mdBottom").getTextdata());
			result.append("</mdBottom>");
			result.append("<mudGas>");
			result.append("<gasAv uom=\"\"/>");
			result.append("<gasPeak uom=\"\"/>");
			result.append("<gasPeakType />");
			result.append("<gasBackgnd uom=\"\"/>");
			result.append("<gasConAv uom=\"\"/>");
			result.append("<gasConMx uom=\"\" />");
			result.append("<gasTrip uom=\"\" />");
			result.append("</mudGas>");
			result.append("</geologyInterval>");

			// Prepare properties
			Properties innerProps = new Properties();
			innerProps.setProperty("uidWell", mudLogDocPart.getAttribute("uidWell"));
			innerProps.setProperty("uidWellbore", mudLogDocPart.getAttribute("uidWellbore"));
			String nameID = (context == WITSMLContext.VERSION_1_3_1) ? "uid" : "uidMudLog";
			innerProps.setProperty(nameID, mudLogDocPart.getAttribute(nameID));
			template = WITSMLTools.generateTemplate(context, "mudLogs", result.toString(), innerProps);
		} catch (Exception e) {
			System.out.println();
		}
		return template;
	}

	/**
	 * Builds a query for one lithology entry of an interval, located as in showTemplate. Here
	 * parentEntity is the lithology itself, so its uid selects the entry.
	 */
	public static String lithologyTemplate(WITSMLDocumentPart parentEntity, WITSMLContext context, Properties props,
			boolean isAll) {
		String template = "";
		try {
			WITSMLDocumentPart geologyIntervalDocPart = parentEntity.getParent();
			WITSMLDocumentPart mudLogDocPart = geologyIntervalDocPart.getParent();
			StringBuffer result = new StringBuffer();

			result.append("<nameWell>" + mudLogDocPart.getPart("nameWell").getTextdata() + "</nameWell>");
			result.append(
					"<nameWellbore>" + mudLogDocPart.getPart("nameWellbore").getTextdata() + "</nameWellbore>");
			if (context == WITSMLContext.VERSION_1_2_0) {
				result.append("<nameMudLog>" + mudLogDocPart.getPart("nameMudLog").getTextdata() + "</nameMudLog>");
			} else {
				result.append("<name>" + mudLogDocPart.getPart("name").getTextdata() + "</name>");
			}
			result.append("<geologyInterval uid=\"" + geologyIntervalDocPart.getAttribute("uid") + "\">");
			result.append("<mdTop uom=\"" + geologyIntervalDocPart.getPart("mdTop").getAttribute("uom") + "\">");
			result.append(geologyIntervalDocPart.getPart("mdTop").getTextdata());
			result.append("</mdTop>");
			result.append("<mdBottom uom=\"" + geologyIntervalDocPart.getPart("mdBottom").getAttribute("uom") + "\">");
			result.append(geologyIntervalDocPart.getPart("mdBottom").getTextdata());
			result.append("</mdBottom>");
			result.append("<lithology uid=\"" + parentEntity.getAttribute("uid") + "\">");
			result.append("<type/>");
			result.append("<codeLith/>");
			result.append("<lithPc/>");
			result.append("<description/>");
			result.append("<lithClass/>");
			result.append("<grainType/>");
			result.append("<dunhamClass/>");
			result.append("<color/>");
			result.append("<texture/>");
			result.append("<hardness/>");
			result.append("<sizeGrain/>");
			result.append("<roundness/>");
			result.append("<sorting/>");
			result.append("<matrixCement/>");
			result.append("<porosityVisible/>");
			result.append("<permeability/>");
			result.append("<densShale uom=\"\"/>");
			// A single qualifier with an empty uid is requested; its depths ask for both uom and
			// datum.
			result.append("<qualifier uid=\"\">");
			result.append("<mdTop uom=\"\" datum=\"\"/>");
			result.append("<mdBottom uom=\"\" datum=\"\"/>");
			result.append("<abundance uom=\"\" />");
			result.append("<abundanceCode/>");
			result.append("<description/>");
			result.append("</qualifier>");
			result.append("</lithology>");
			result.append("</geologyInterval>");

			// Prepare properties
			Properties innerProps = new Properties();
			innerProps.setProperty("uidWell", mudLogDocPart.getAttribute("uidWell"));
			innerProps.setProperty("uidWellbore", mudLogDocPart.getAttribute("uidWellbore"));
			String nameID = (context == WITSMLContext.VERSION_1_3_1) ? "uid" : "uidMudLog";
			innerProps.setProperty(nameID, mudLogDocPart.getAttribute(nameID));
			template = WITSMLTools.generateTemplate(context, "mudLogs", result.toString(), innerProps);
		} catch (Exception e) {
			System.out.println();
		}
		return template;
	}

}
