/*
 * Builds WITSML query templates for tubular assemblies as strings of empty XML elements and turns
 * them into queries with WITSMLTools.generateTemplate under the "tubulars" root. tubularTemplate
 * writes the well, wellbore and assembly name elements, and when includeProperties is true it adds
 * the full component block and the common data block. tubularComponentTemplate writes only the
 * component block and takes its uid attributes from the part or from the part's parent. Which
 * elements appear, and what they are called, depends on comparing the WITSMLContext with
 * VERSION_1_3_1 or VERSION_1_2_0 using ==. The private create* helpers each return one closed
 * fragment, and their callers append these in a fixed order.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

/**
 * Has only static methods and no fields, so each call builds its strings from scratch and calls do
 * not share state.
 */
public class TubularTemplates {
	/**
	 * takes the part object, and creates the resultant XML template, also
	 * processes the optional values
	 * 
	 * @param dataObject
	 *         WITSMLDocumentPart
	 * @param properties
	 *         Properties
	 * @return String
	 */
	public static String tubularTemplate(
			WITSMLDocumentPart dataObject,
			WITSMLContext context,
			Properties properties,
			boolean includeProperties) {
		// The empty elements are placeholders: the template names which values the query asks for
		// but holds none of them.
		StringBuffer template = new StringBuffer();
		template.append("<nameWell/>");
		template.append("<nameWellbore/>");
		// Only VERSION_1_3_1 uses <name/> for the assembly name. Every other context, including
		// any context besides the two named here, falls through to <nameTubularAssy/>.
		if (context == WITSMLContext.VERSION_1_3_1) {
			template.append("<name/>");
		} else {
			template.append("<nameTubularAssy/>");
		}
		// When includeProperties is false, the query carries only the identifying header elements,
		// and both the component block and the common data block are left out.
		if (includeProperties) {
			template.append("<typeTubularAssy/>");
			template.append("<valveFloat/>");
			template.append("<sourceNuclear/>");
			template.append("<diaHoleAssy/>");
			// This call always passes includeProperties as true, because it sits inside this
			// branch, so the component fragment here is the full one.
			template.append(createComponentTemplate(dataObject, context,
					properties, includeProperties));
			template.append(WITSMLTemplates.createCommonDataTemplate(
					dataObject, context));
		}
		// The key for the assembly's own uid is "uid" in 1.3.1 and "uidTubularAssy" in every other
		// context. It must match the key that buildPropertiesFromDocumentPart or the blank branch
		// below puts into uids.
		String uidAttr = (context == WITSMLContext.VERSION_1_3_1	? "uid" : "uidTubularAssy");
		Properties uids = null;
		if (uids == null) {
			// With a part, the uid values are read from it as a "tubular". Without a part, every
			// uid key is set to an empty string, so the generated query still carries the
			// attributes with blank values.
			if (dataObject != null) {
				uids = WITSMLTemplates.buildPropertiesFromDocumentPart(
						dataObject, "tubular", context);
			} else {
				uids = new Properties();
				uids.setProperty("uidWell", "");
				uids.setProperty("uidWellbore", "");
				uids.setProperty(uidAttr, "");
				// uidSource is added only for VERSION_1_2_0. In 1.3.1, the blank uids hold exactly
				// three keys.
				if (context == WITSMLContext.VERSION_1_2_0) {
					uids.setProperty("uidSource", "");
				}
			}
		}

		Object identifier = null;
		String query = null;

		// Any exception thrown while generating is swallowed, and the method returns "". Callers
		// must therefore treat an empty result as failure, not as a valid query.
		try {
			query = WITSMLTools.generateTemplate(context, "tubulars",
					template.toString(), uids);
		} catch (Exception e) {
			query = "";
		}
		return query;
	}

	/**
	 * Builds a query for the components of one assembly. dataObject must be non-null, because its
	 * name is read with no check.
	 */
	public static String tubularComponentTemplate(WITSMLDocumentPart dataObject,
			WITSMLContext context,
			Properties properties,
			boolean includeProperties) {
		StringBuffer template = new StringBuffer();
		template
				.append(createComponentTemplate(
						dataObject,
						context,
						properties,
						includeProperties));

		Properties uids = new Properties();
		// This test is on VERSION_1_2_0. So 1.2.0 reads and writes "uidTubularAssy", and any other
		// context, 1.3.1 included, uses "uid".
		String tubularUidAttr = (context == WITSMLContext.VERSION_1_2_0
				? "uidTubularAssy" : "uid");
		Object uidWellProperty = null;
		Object uidWellboreProperty = null;
		Object uidProperty = null;
		Object uidSourceProperty = null;

		String uidWell = null;
		String uidWellbore = null;
		String uid = null;
		String uidSource = null;

		// If the part is the tubular itself, its own attributes are read. Any other part, such as
		// a tubularComponent, is treated as a child, and the uids come from its parent, so that
		// part must have a parent here.
		if (dataObject.getName().equals("tubular")) {
			uidWell = dataObject.getAttribute("uidWell");
			uidWellbore = dataObject.getAttribute("uidWellbore");
			uid = dataObject.getAttribute(tubularUidAttr);
			uidSource = dataObject.getAttribute("uidSource");
		} else {
			uidWell = dataObject.getParent().getAttribute("uidWell");
			uidWellbore = dataObject.getParent().getAttribute(
					"uidWellbore");
			uid = dataObject.getParent().getAttribute(tubularUidAttr);
			uidSource = dataObject.getParent().getAttribute(
					"uidSource");
		}

		// An attribute that is missing is stored as "". For example, a parent with uidWell="w1"
		// and no uidWellbore gives uidWell=w1 and uidWellbore="", so every key is always present.
		uids.setProperty("uidWell", uidWell != null ? uidWell : "");
		uids.setProperty("uidWellbore", uidWellbore != null ? uidWellbore : "");
		uids.setProperty(tubularUidAttr, uid != null ? uid : "");
		// As in tubularTemplate, uidSource is sent only for 1.2.0, even though it was read above
		// for every context.
		if (context == WITSMLContext.VERSION_1_2_0) {
			uids.setProperty("uidSource", uidSource != null ? uidSource : "");
		}

		Object identifier = null;
		String query = null;

		// Failure handling is the same as in tubularTemplate: any exception becomes an empty
		// string.
		try {
			query = WITSMLTools.generateTemplate(context, "tubulars", template
					.toString(), uids);
		} catch (Exception e) {
			query = "";
		}
		return query;
	}

	/**
	 * Returns one closed <tubularComponent> element. The same few base elements are always
	 * present, and the long tail is added only when includeProperties is true.
	 */
	private static String createComponentTemplate(
			WITSMLDocumentPart dataObject,
			WITSMLContext context,
			Properties properties,
			boolean includeProperties) {
		StringBuffer template = new StringBuffer();

		// In 1.2.0 the component element carries no uid attribute. Every other context writes a
		// uid attribute, which may be empty.
		if (context == WITSMLContext.VERSION_1_2_0) {
			template.append("<tubularComponent>");
		} else {
			String uid = "";
			// The uid is filled in only when properties is non-null and the part is a
			// tubularComponent. For example, a component with uid "c1" gives <tubularComponent
			// uid="c1">, while a tubular part or a null properties gives uid="".
			if (properties != null
					&& dataObject.getName().equals("tubularComponent")) {
				uid = dataObject.getAttribute("uid");
			}
			template.append("<tubularComponent uid=\"" + uid + "\">");
		}

		// typeTubularComp
		template.append("<typeTubularComp/>");
		// sequence exists only in the 1.3.1 layout and sits between the type and the description.
		if (context == WITSMLContext.VERSION_1_3_1) {
			template.append("<sequence/>");
		}
		// description value-optional element
		template.append("<description/>");
		// id value-optional element
		template.append("<id uom=\"\"/>");
		// od value-optional element
		template.append("<od uom=\"\"/>");

		// Everything from here down to the closing tag is skipped when includeProperties is false.
		// That leaves only the type, the description, id and od, plus sequence in 1.3.1.
		if (includeProperties) {
			if (context == WITSMLContext.VERSION_1_3_1) {
				// odMx value-optional element
				template.append("<odMx/>");
			}
			// len value-optional element
			template.append("<len uom=\"\"/>");
			// lenJointAv value-optional element
			template.append("<lenJointAv uom=\"\"/>");
			// numJointStand value-optional element
			template.append("<numJointStand/>");
			// wtPerLen value-optional element
			template.append("<wtPerLen uom=\"\"/>");
			// grade value-optional element
			template.append("<grade/>");
			// odDrift value-optional element
			template.append("<odDrift uom=\"\"/>");
			// tensYield value-optional element
			template.append("<tensYield uom=\"\"/>");
			// tqYield value-optional element
			template.append("<tqYield uom=\"\"/>");
			// stressFatig value-optional element
			template.append("<stressFatig uom=\"\"/>");
			// lenFishneck value-optional element
			template.append("<lenFishneck uom=\"\"/>");
			// idFishneck value-optional element
			template.append("<idFishneck uom=\"\"/>");
			// odFishneck value-optional element
			template.append("<odFishneck uom=\"\"/>");
			// The displacement element is spelled disp in 1.3.1 and displ otherwise.
			if (context == WITSMLContext.VERSION_1_3_1) {
				// disp value-optional element
				template.append("<disp uom=\"\"/>");
			} else {
				// displ value-optional element
				template.append("<displ uom=\"\"/>");
			}
			// presBurst value-optional element
			template.append("<presBurst uom=\"\"/>");
			// presCollapse value-optional element
			template.append("<presCollapse uom=\"\"/>");
			// classService value-optional element
			template.append("<classService/>");
			// The wall wear element takes a uom attribute only in 1.3.1.
			if (context == WITSMLContext.VERSION_1_3_1) {
				// wearWall value-optional element
				template.append("<wearWall uom=\"\"/>");
			} else {
				// wearWall value-optional element
				template.append("<wearWall/>");
			}
			// The wall thickness element is thickWall in 1.3.1 and thkWall otherwise.
			if (context == WITSMLContext.VERSION_1_3_1) {
				// thickWall value-optional element
				template.append("<thickWall uom=\"\"/>");
			} else {
				// thkWall value-optional element
				template.append("<thkWall uom=\"\"/>");
			}
			// mdTop is written only for 1.2.0 and has no 1.3.1 counterpart here.
			if (context == WITSMLContext.VERSION_1_2_0) {
				// mdTop value-optional element
				template.append("<mdTop uom=\"\"/>");
			}
			// The connection configuration is configCon in 1.3.1 and cfgConn otherwise. The three
			// stiffness elements carry uom only in 1.3.1.
			if (context == WITSMLContext.VERSION_1_3_1) {
				// configCon value-optional element
				template.append("<configCon/>");
				// bendStiffness value-optional element
				template.append("<bendStiffness uom=\"\"/>");
				// axialStiffness value-optional element
				template.append("<axialStiffness uom=\"\"/>");
				// torsionalStiffness value-optional element
				template.append("<torsionalStiffness uom=\"\"/>");
			} else {
				// cfgConn value-optional element
				template.append("<cfgConn/>");
				// bendStiffness value-optional element
				template.append("<bendStiffness/>");
				// axialStiffness value-optional element
				template.append("<axialStiffness/>");
				// torsionalStiffness value-optional element
				template.append("<torsionalStiffness/>");
			}
			// typeMaterial value-optional element
			template.append("<typeMaterial/>");
			// doglegMx value-optional element
			template.append("<doglegMx uom=\"\"/>");
			// vendor value-optional element
			template.append("<vendor/>");
			// In 1.3.1 the component gets model and a nested nameTag group. In other contexts it
			// gets numSerial instead, and 1.2.0 places its model inside bitRecord.
			if (context == WITSMLContext.VERSION_1_3_1) {
				// model value-optional element
				template.append("<model/>");
				// nameTag value-optional element
				template.append("<nameTag>");
				template.append("<name/>"); // 1
				template.append("<numberingScheme/>"); // 2
				template.append("<technology/>"); // 3
				template.append("<location/>"); // 4
				template.append("<installationDate/>"); // 5
				template.append("<installationCompany/>"); // 6
				template.append("<mountingCode/>"); // 7
				template.append("<comment/>"); // 8
				template.append("</nameTag>");

			} else {
				// numSerial value-optional element
				template.append("<numSerial/>");
			}
			// bitRecord group
			template.append(createBitRecordTemplate(context));
			// In 1.3.1, areaNozzleFlow follows the bitRecord as a component element. In 1.2.0 it
			// is written inside bitRecord instead, so it appears exactly once in either layout.
			if (context == WITSMLContext.VERSION_1_3_1) {
				// group -v1.3.1 only
				template.append("<areaNozzleFlow uom=\"\"/>");
			}

			// repeating objects
			template.append(createConnectionTemplate(context));
			template.append(createJarTemplate(context));
			template.append(createMwdToolTemplate(context));
			template.append(createMotorTemplate(context));
			template.append(createStabilizerTemplate(context));
			template.append(createBendTemplate(context));
			template.append(createHoleOpenerTemplate(context));
			// rotarySteerableTool is appended last and only for 1.3.1.
			if (context == WITSMLContext.VERSION_1_3_1) {
				// groups -only for v1.3.1
				template.append(createRotarySteerableToolTemplate(context));
			}
		}

		// This closing tag matches either form of the opening tag, with or without the uid
		// attribute.
		template.append("</tubularComponent>");

		return template.toString();
	}

	/**
	 * creates a typical Connection Template, i.e. - this should be appended
	 * into the parent template's string buffer
	 * 
	 * @return String
	 */
	private static String createConnectionTemplate(WITSMLContext context) {
		// The same eleven children are emitted in every context. tensYield is the only
		// measured-looking child written without a uom attribute.
		StringBuffer template = new StringBuffer();
		// connection value-group element
		template.append("<connection>");

		template.append("<id uom=\"\"/>"); // 1
		template.append("<od uom=\"\"/>"); // 2
		template.append("<len uom=\"\"/>"); // 3
		template.append("<typeThread/>"); // 4
		template.append("<sizeThread/>"); // 5
		template.append("<tensYield/>"); // 6
		template.append("<tqYield uom=\"\"/>"); // 7
		template.append("<position/>"); // 8
		template.append("<criticalCrossSection uom=\"\"/>"); // 9
		template.append("<presLeak uom=\"\"/>"); // 10
		template.append("<tqMakeup uom=\"\"/>"); // 11

		template.append("</connection>");
		return template.toString();
	}

	/**
	 * creates a template for a nozzle
	 * 
	 * @param context
	 *         WITSMLContext
	 * @return String
	 */
	private static String createNozzleTemplate(WITSMLContext context) {
		// Both callers, bitRecord and holeOpener, invoke this only under VERSION_1_2_0, so nozzle
		// groups never appear in a 1.3.1 template.
		StringBuffer template = new StringBuffer();
		template.append("<nozzle>");
		template.append("<index/>");
		template.append("<diaNozzle uom=\"\"/>");
		template.append("<typeNozzle/>");
		template.append("<len uom=\"\"/>");
		template.append("<orientation/>");
		template.append("</nozzle>");
		return template.toString();
	}

	/**
	 * this is the bitRecord template creation function, and may be used Within
	 * the parent template construction functions
	 * 
	 * @return String
	 */
	private static String createBitRecordTemplate(WITSMLContext context) {
		// The trailing numbers count only the elements common to both contexts. In 1.2.0, model,
		// the nozzle group and areaNozzleFlow are also included; model carries the number 7 but is
		// written only for 1.2.0.
		StringBuffer template = new StringBuffer();
		// bitRecord group element
		template.append("<bitRecord>");

		template.append("<numBit/>"); // 1
		template.append("<diaBit uom=\"\"/>"); // 2
		template.append("<diaPassThru uom=\"\"/>"); // 3
		template.append("<diaPilot uom=\"\"/>"); // 4
		template.append("<manufacturer/>"); // 5
		template.append("<typeBit/>"); // 6
		if (context == WITSMLContext.VERSION_1_2_0) {
			template.append("<model/>"); // 7
		}
		// cost uses a currency attribute in place of uom.
		template.append("<cost currency=\"\"/>"); // 8
		template.append("<codeIADC/>"); // 9
		if (context == WITSMLContext.VERSION_1_2_0) {
			// The nozzle group sits between codeIADC and the initial condition elements, so the
			// nested order differs between the two contexts.
			template.append(createNozzleTemplate(context));
		}
		template.append("<condInitInner/>"); // 10
		template.append("<condInitOuter/>"); // 11
		template.append("<condInitDull/>"); // 12
		template.append("<condInitLocation/>"); // 13
		template.append("<condInitGauge/>"); // 14
		template.append("<condInitOther/>"); // 15
		template.append("<condInitReason/>"); // 16
		template.append("<condFinalInner/>"); // 17
		template.append("<condFinalOuter/>"); // 18
		template.append("<condFinalDull/>"); // 19
		template.append("<condFinalLocation/>"); // 20
		template.append("<condFinalBearing/>"); // 21
		template.append("<condFinalOther/>"); // 22
		template.append("<condFinalReason/>"); // 23
		// In 1.2.0, areaNozzleFlow comes just before drive and bitClass. The 1.3.1 copy is written
		// outside this fragment by createComponentTemplate.
		if (context == WITSMLContext.VERSION_1_2_0) {
			template.append("<areaNozzleFlow uom=\"\"/>");
		}
		template.append("<drive/>"); // 24
		template.append("<bitClass/>"); // 25

		template.append("</bitRecord>");
		return template.toString();
	}

	/**
	 * Creates the rotarySteerableTool template
	 * 
	 * @param context
	 *         WITSMLContext
	 * @return String
	 */
	private static String createRotarySteerableToolTemplate(WITSMLContext context) {
		// Emitted only for 1.3.1. It holds eighteen tool elements followed by one sensor group
		// that has the same three children as the sensor group in mwdTool.
		StringBuffer template = new StringBuffer();
		template.append("<rotarySteerableTool>");
		template.append("<deflectionMethod/>"); // 1
		template.append("<bendAngle uom=\"\"/>"); // 2
		template.append("<bendOffset uom=\"\"/>"); // 3
		template.append("<holeSizeMn uom=\"\"/>"); // 4
		template.append("<holeSizeMx uom=\"\"/>"); // 5
		template.append("<wobMx uom=\"\"/>"); // 6
		template.append("<speedMx uom=\"\"/>"); // 7
		template.append("<flowRateMn uom=\"\"/>"); // 8
		template.append("<flowRateMx uom=\"\"/>"); // 9
		template.append("<downLinkFlowRateMn uom=\"\"/>"); // 10
		template.append("<downLinkFlowRateMx uom=\"\"/>"); // 11
		template.append("<pressLossFact/>"); // 12
		template.append("<padCount/>"); // 13
		template.append("<padLen uom=\"\"/>"); // 14
		template.append("<padWidth uom=\"\"/>"); // 15
		template.append("<padOffset uom=\"\"/>"); // 16
		template.append("<openPadOd  uom=\"\"/>"); // 17
		template.append("<closePadOd uom=\"\"/>"); // 18
		// repeating group
		template.append("<sensor>");

		template.append("<typeMeasurement/>"); // 1
		template.append("<offsetBot uom=\"\"/>"); // 2
		template.append("<comments/>"); // 3

		template.append("</sensor>");
		template.append("</rotarySteerableTool>");

		return template.toString();
	}

	/**
	 * creates the mwdTool template, returns a string that could be included
	 * within the tubular template query
	 * 
	 * @return String
	 */
	private static String createMwdToolTemplate(WITSMLContext context) {
		// Same in every context. Four tool elements are followed by one sensor group, matching the
		// one in rotarySteerableTool.
		StringBuffer template = new StringBuffer();
		template.append("<mwdTool>");
		template.append("<flowrateMn uom=\"\"/>"); // 1
		template.append("<flowrateMx uom=\"\"/>"); // 2
		template.append("<tempMx uom=\"\"/>"); // 3
		template.append("<idEquv uom=\"\"/>"); // 4
		// repeating group
		template.append("<sensor>");

		template.append("<typeMeasurement/>"); // 1
		template.append("<offsetBot uom=\"\"/>"); // 2
		template.append("<comments/>"); // 3

		template.append("</sensor>");
		template.append("</mwdTool>");

		return template.toString();
	}

	/**
	 * Creates the motor template
	 * 
	 * @param context
	 *         WITSMLContext
	 * @return String
	 */
	private static String createMotorTemplate(WITSMLContext context) {
		// Sixteen numbered elements. Only the maximum operating temperature element changes its
		// name with the context.
		StringBuffer template = new StringBuffer();
		template.append("<motor>");
		template.append("<offsetTool uom=\"\"/>"); // 1
		template.append("<presLossFact />"); // 2
		template.append("<flowrateMn uom=\"\"/>"); // 3
		template.append("<flowrateMx uom=\"\"/>"); // 4
		template.append("<diaRotorNozzle uom=\"\"/>"); // 5
		template.append("<clearanceBearBox uom=\"\"/>"); // 6
		template.append("<lobesRotor />"); // 7
		template.append("<lobesStator/>"); // 8
		template.append("<typeBearing/>"); // 9
		// The name is tempOperMx in 1.2.0 and tempOpMx in every other context.
		if (context == WITSMLContext.VERSION_1_2_0) {
			template.append("<tempOperMx uom=\"\"/>"); // 10
		} else {
			template.append("<tempOpMx uom=\"\"/>"); // 10
		}

		template.append("<rotorCatcher/>"); // 11
		template.append("<dumpValve/>"); // 12
		template.append("<diaNozzle uom=\"\"/>"); // 13
		template.append("<rotatable/>"); // 14
		template.append("<bendSettingsMn uom=\"\"/>"); // 15
		template.append("<bendSettingsMx uom=\"\"/>"); // 16
		template.append("</motor>");

		return template.toString();
	}

	/**
	 * creation of the jar template
	 * 
	 * @param context
	 *         WITSMLContext
	 * @return String
	 */
	private static String createJarTemplate(WITSMLContext context) {
		// A fixed list of six force elements plus the type and action, the same in every context.
		StringBuffer template = new StringBuffer();
		template.append("<jar>");
		template.append("<forUpSet uom=\"\"/>"); // 1
		template.append("<forDownSet uom=\"\"/>"); // 2
		template.append("<forUpTrip uom=\"\"/>"); // 3
		template.append("<forDownTrip uom=\"\"/>"); // 4
		template.append("<forPmpOpen uom=\"\"/>"); // 5
		template.append("<forSealFric uom=\"\"/>"); // 6
		template.append("<typeJar/>"); // 7
		template.append("<jarAction/>"); // 8
		template.append("</jar>");

		return template.toString();
	}

	/**
	 * Creates the stabilizer template
	 * 
	 * @param context
	 *         WITSMLContext
	 * @return String
	 */
	private static String createStabilizerTemplate(WITSMLContext context) {
		// 1.3.1 adds lenBladeGauge after lenBlade. The numbering skips no value, so 1.2.0 writes
		// seven of the eight numbered elements.
		StringBuffer template = new StringBuffer();
		template.append("<stabilizer>");
		template.append("<lenBlade uom=\"\"/>"); // 1
		if (context == WITSMLContext.VERSION_1_3_1) {
			template.append("<lenBladeGauge uom=\"\"/>"); // 2
		}
		template.append("<odBladeMx uom=\"\"/>"); // 3
		template.append("<odBladeMn uom=\"\"/>"); // 4
		template.append("<distBladeBot uom=\"\"/>"); // 5
		template.append("<shapeBlade />"); // 6
		template.append("<factFric />"); // 7
		template.append("<typeBlade/>"); // 8
		template.append("</stabilizer>");

		return template.toString();
	}

	/**
	 * Creates the bend template
	 * 
	 * @param context
	 *         WITSMLContext
	 * @return String
	 */
	private static String createBendTemplate(WITSMLContext context) {
		// Only an angle and the distance from the bottom, the same in every context.
		StringBuffer template = new StringBuffer();
		template.append("<bend>");
		template.append("<angle uom=\"\"/>"); // 1
		template.append("<distBendBot uom=\"\"/>"); // 2
		template.append("</bend>");

		return template.toString();
	}

	/**
	 * Creates the holeOpener template
	 * 
	 * @param context
	 *         WITSMLContext
	 * @return String
	 */
	private static String createHoleOpenerTemplate(WITSMLContext context) {
		// In 1.2.0 a nozzle group sits between numCutter and manufacturer. In 1.3.1 the holeOpener
		// has four children.
		StringBuffer template = new StringBuffer();
		template.append("<holeOpener>");
		template.append("<typeHoleOpener />");
		template.append("<numCutter />");

		if (context == WITSMLContext.VERSION_1_2_0) {
			template.append(createNozzleTemplate(context));
		}
		template.append("<manufacturer />");
		template.append("<diaHoleOpener uom=\"\" />");
		template.append("</holeOpener>");

		return template.toString();
	}
}
