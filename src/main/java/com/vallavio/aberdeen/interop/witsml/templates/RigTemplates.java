package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

/**
 * Static builders of WITSML rig query templates. Each one builds the element list for a rig or a
 * piece of rig equipment and hands it, with the replacement values, to
 * WITSMLTools.generateTemplate.
 */
public class RigTemplates {

	/**
	 * create template for WITSML rig object.
	 * 
	 * @param part
	 *            the WITSML document part reference that triggered this call to
	 *            create the template.
	 * @param context
	 *            define the schema version to process for the template
	 *            generation
	 * @param values
	 *            Optional properties object holding values for replacement
	 *            within the template. If null, one is built from the uids of
	 *            the part.
	 * @param includeDetail
	 *            whether or not to include the full elements in the request
	 * @return the generated template
	 * @throws Exception
	 *             if the template cannot be generated
	 */
	public static String rigTemplate(WITSMLDocumentPart part,
			WITSMLContext context, Properties values, boolean includeDetail)
			throws Exception {
		// Every element is written empty and every uom attribute blank. In a WITSML query
		// template, these empty slots mark the values to be returned.
		StringBuffer sb = new StringBuffer();

		sb.append("<nameWell/>");
		sb.append("<nameWellbore/>");
		sb.append("<name/>");

		// Without detail, the template asks only for the well, wellbore and rig names.
		if (includeDetail) {
			sb.append("<owner/>");
			sb.append("<typeRig/>");
			sb.append("<manufacturer/>");
			sb.append("<yearEntService/>");
			sb.append("<classRig/>");
			sb.append("<approvals/>");
			sb.append("<registration/>");
			sb.append("<telNumber/>");
			sb.append("<faxNumber/>");
			sb.append("<emailAddress/>");
			sb.append("<nameContact/>");
			sb.append("<ratingDrillDepth uom=\"\"/>");
			sb.append("<ratingWaterDepth uom=\"\"/>");
			sb.append("<isOffshore/>");
			sb.append("<airGap uom=\"\"/>");
			sb.append("<dTimStartOp/>");
			sb.append("<dTimEndOp/>");
			sb.append("<numDerricks/>");
			sb.append("<typeDerrick />");
			sb.append("<ratingDerrick uom=\"\"/>");
			sb.append("<htDerrick uom=\"\"/>");
			sb.append("<ratingHkld uom=\"\"/>");
			sb.append("<capWindDerrick uom=\"\"/>");
			sb.append("<wtBlock uom=\"\"/>");
			sb.append("<ratingBlock uom=\"\" />");
			sb.append("<numBlockLines/>");
			sb.append("<typeHook/>");
			sb.append("<ratingHook uom=\"\"/>");
			sb.append("<sizeDrillLine uom=\"\"/>");
			sb.append("<typeDrawWorks/>");
			sb.append("<powerDrawWorks uom=\"\"/>");
			sb.append("<ratingDrawWorks uom=\"\"/>");
			sb.append("<motorDrawWorks />");
			sb.append("<descBrake/>");
			sb.append("<typeSwivel/>");
			sb.append("<ratingSwivel uom=\"\"/>");
			sb.append("<rotSystem/>");
			sb.append("<descRotSystem />");
			sb.append("<ratingTqRotSys uom=\"\"/>");
			sb.append("<rotSizeOpening uom=\"\"/>");
			sb.append("<ratingRotSystem uom=\"\"/>");
			sb.append("<scrSystem/>");
			sb.append("<pipeHandlingSystem/>");
			sb.append("<capBulkMud uom=\"\"/>");
			sb.append("<capLiquidMud uom=\"\" />");
			sb.append("<capDrillWater uom=\"\"/>");
			sb.append("<capPotableWater uom=\"\"/>");
			sb.append("<capFuel uom=\"\"/>");
			sb.append("<capBulkCement uom=\"\"/>");
			sb.append("<mainEngine/>");
			sb.append("<generator/>");
			sb.append("<cementUnit/>");
			sb.append("<numBunks/>");
			sb.append("<bunksPerRoom/>");
			sb.append("<numCranes/>");
			sb.append("<numAnch/>");
			sb.append("<moorType/>");
			sb.append("<numGuideTens/>");
			sb.append("<numRiserTens/>");
			sb.append("<varDeckLdMx uom=\"\"/>");
			sb.append("<vdlStorm uom=\"\"/>");
			sb.append("<numThrusters/>");
			sb.append("<azimuthing/>");
			sb.append("<motionCompensationMn uom=\"\"/>");
			sb.append("<motionCompensationMx uom=\"\"/>");
			sb.append("<strokeMotionCompensation uom=\"\"/>");
			sb.append("<riserAngleLimit uom=\"\"/>");
			sb.append("<heaveMx uom=\"\"/>");
			sb.append("<gantry/>");
			sb.append("<flares/>");
			// Add in the common data
			sb.append(WITSMLTemplates.createCommonDataTemplate(part, context));
		}

		// Try to get the rig uids
		String rigUid = "";
		String wellboreUid = "";
		String wellUid = "";
		// With no part, or with a part that is neither a rig nor a wellbore, all three uids stay
		// empty.
		if (part != null) {

			// Set the uid values accordingly (from the object or from
			// our defaults)
			if (part.getName().equals("rig")) {
				wellUid = part.getAttribute("uidWell");
				wellboreUid = part.getAttribute("uidWellbore");
				// Version 1.2.0 rig parts carry their own id as "uidRig", while other versions use
				// the plain "uid" attribute. Wellbore parts below follow the same split.
				if (context == WITSMLContext.VERSION_1_2_0) {
					rigUid = part.getAttribute("uidRig");
				} else {
					rigUid = part.getAttribute("uid");
				}
			} else if (part.getName().equals("wellbore")) {
				wellUid = part.getAttribute("uidWell");
				if (context == WITSMLContext.VERSION_1_2_0) {
					wellboreUid = part.getAttribute("uidWellbore");
				} else {
					wellboreUid = part.getAttribute("uid");
				}
				rigUid = "";
			}
		}

		// A part without a uid attribute still gives an empty uid value rather than none.
		if (wellUid == null)
			wellUid = "";
		if (wellboreUid == null)
			wellboreUid = "";
		if (rigUid == null)
			rigUid = "";

		// Create the property object if it doesn't exist
		if (values == null) {
			values = new Properties();

			String rigUidLabel = "uid";
			if (context == WITSMLContext.VERSION_1_2_0)
				rigUidLabel = "uidRig";

			values.setProperty("uidWellbore", wellboreUid);
			values.setProperty("uidWell", wellUid);
			// The rig uid key depends on the schema version: "uidRig" for VERSION_1_2_0 and "uid"
			// for other versions. For example, a rig part with uid "r1", uidWell "w1" and
			// uidWellbore "b1" under a later version gives uid=r1, uidWell=w1 and uidWellbore=b1.
			values.setProperty(rigUidLabel, rigUid);
		}

		// Create and return the template
		return WITSMLTools.generateTemplate(context, "rigs", sb.toString(),
				values);
	}

	/**
	 * create template for WITSML rig child objects (pumps, BOP, pits,
	 * shakers, centrifuges, hydrocyclones, degassers and surface equipment).
	 * 
	 * @param part
	 *            the WITSML document part that triggered the call
	 * @param context
	 *            define the schema version to process for the template
	 *            generation
	 * @param values
	 *            Optional properties object holding values for replacement
	 *            within the template. If the part is a rig, its uids are
	 *            added to it.
	 * @param includeDetail
	 *            not used by this template
	 * @return the generated template
	 * @throws Exception
	 *             if the template cannot be generated
	 */
	public static String childrenTemplate(WITSMLDocumentPart part,
			WITSMLContext context, Properties values, boolean includeDetail)
			throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<nameWell/>");
		sb.append("<nameWellbore/>");
		sb.append("<name/>");

		// Pumps, Bops, Pits, Shakers, Centrifuges, etc.
		sb.append("<pump uid=\"\">");
		sb.append("<index/>");
		sb.append("</pump>");

		// bop and surfaceEquipment get no uid attribute, unlike the other children.
		sb.append("<bop>");
		sb.append("<manufacturer/>");
		sb.append("</bop>");

		sb.append("<pit uid=\"\">");
		sb.append("<index/>");
		sb.append("</pit>");

		sb.append("<shaker uid=\"\">");
		sb.append("<name/>");
		sb.append("</shaker>");

		sb.append("<centrifuge uid=\"\">");
		sb.append("<manufacturer/>");
		sb.append("</centrifuge>");

		sb.append("<hydrocyclone uid=\"\">");
		sb.append("<manufacturer/>");
		sb.append("</hydrocyclone>");

		sb.append("<degasser uid=\"\">");
		sb.append("<manufacturer/>");
		sb.append("</degasser>");

		sb.append("<surfaceEquipment>");
		sb.append("<description/>");
		sb.append("</surfaceEquipment>");

		if (part != null) {
			if (part.getName().equals("rig")) {

				// Unlike rigTemplate, this method changes caller-supplied values. For a rig part,
				// the three uid keys are written into the caller's object and replace any earlier
				// entries. For any other part, values passes through untouched and may still be
				// null.
				if (values == null) {
					values = new Properties();
				}

				// This first value is always overwritten below. The label ends up as "uidRig" for
				// VERSION_1_2_0 and "uid" for other versions.
				String uidLabel = "uidRig";
				if (context == WITSMLContext.VERSION_1_2_0)
					uidLabel = "uidRig";
				else
					uidLabel = "uid";

				String rigUid = "";
				String wellUid = "";
				String wellboreUid = "";
				// Missing attributes become empty strings, so a rig part always yields all three
				// keys.
				if (part.getAttribute(uidLabel) != null)
					rigUid = part.getAttribute(uidLabel);

				if (part.getAttribute("uidWellbore") != null)
					wellboreUid = part.getAttribute("uidWellbore");

				if (part.getAttribute("uidWell") != null)
					wellUid = part.getAttribute("uidWell");

				values.put(uidLabel, rigUid);
				values.put("uidWellbore", wellboreUid);
				values.put("uidWell", wellUid);
			}
		}

		return WITSMLTools
				.generateTemplate(context, "rigs", sb.toString(), values);
	}

	/**
	 * create template for WITSML rig PUMP object.
	 * 
	 * @param part
	 *            the WITSML document part that triggered the call
	 * @param context
	 *            define the schema version to process for the template
	 *            generation
	 * @param values
	 *            Optional properties object holding values for replacement
	 *            within the template.
	 * @param includeDetail
	 *            not used by this template
	 * @return the generated template
	 * @throws Exception
	 *             if the template cannot be generated
	 */
	public static String pumpTemplate(WITSMLDocumentPart part,
			WITSMLContext context, Properties values, boolean includeDetail)
			throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<nameWell/>");
		sb.append("<nameWellbore/>");
		sb.append("<name/>");

		// part is dereferenced without a null check, so this template needs a non-null part. The
		// pit, shaker, centrifuge, hydrocyclone and degasser templates have the same requirement.
		if (part.getName().equals("pump")) {
			String uid = "";
			if (part.getAttribute("uid") != null)
				uid = part.getAttribute("uid");
			// The uid goes into the template only when the part is itself a pump, which narrows
			// the request to that pump. From any other part, or when the attribute is missing, the
			// uid stays empty.
			sb.append("<pump uid=\"" + uid + "\">");
		} else
			sb.append("<pump uid=\"\">");

		sb.append("<index/>");
		sb.append("<manufacturer/>");
		sb.append("<model/>");
		sb.append("<dTimInstall/>");
		sb.append("<dTimRemove/>");
		sb.append("<owner/>");
		sb.append("<typePump/>");
		sb.append("<numCyl/>");
		sb.append("<odRod uom=\"\"/>");
		sb.append("<idLiner uom=\"\"/>");
		sb.append("<pumpAction/>");
		sb.append("<eff uom=\"\"/>");
		sb.append("<lenStroke uom=\"\"/>");
		sb.append("<presMx uom=\"\"/>");
		sb.append("<powHydMx uom=\"\"/>");
		sb.append("<spmMx uom=\"\"/>");
		sb.append("<displacement uom=\"\"/>");
		sb.append("<presDamp uom=\"\"/>");
		sb.append("<volDamp uom=\"\"/>");
		sb.append("<powMechMx uom=\"\"/>");

		appendNameTagElements(sb);

		sb.append("</pump>");

		return WITSMLTools
				.generateTemplate(context, "rigs", sb.toString(), values);
	}

	/**
	 * Append the nameTag elements to the XML template.
	 * 
	 * @param sb
	 *            the string buffer
	 */
	public static void appendNameTagElements(StringBuffer sb) {
		// Writes a complete nameTag element with an empty uid. The caller must already have an
		// open equipment element so the block lands inside it.
		sb.append("<nameTag uid=\"\">");
		sb.append("<name/>");
		sb.append("<numberingScheme/>");
		sb.append("<technology/>");
		sb.append("<location/>");
		sb.append("<installationDate/>");
		sb.append("<installationCompany/>");
		sb.append("<mountingCode/>");
		sb.append("</nameTag>");
	}

	/**
	 * create template for WITSML rig BOP object.
	 * 
	 * @param part
	 *            the WITSML document part that triggered the call
	 * @param context
	 *            define the schema version to process for the template
	 *            generation
	 * @param values
	 *            Optional properties object holding values for replacement
	 *            within the template.
	 * @param includeDetail
	 *            not used by this template
	 * @return the generated template
	 * @throws Exception
	 *             if the template cannot be generated
	 */
	public static String bopTemplate(WITSMLDocumentPart part,
			WITSMLContext context, Properties values, boolean includeDetail)
			throws Exception {

		// part is never read here, so null is accepted. The same holds for
		// surfaceEquipmentTemplate.
		StringBuffer sb = new StringBuffer();

		sb.append("<nameWell/>");
		sb.append("<nameWellbore/>");
		sb.append("<name/>");

		sb.append("<bop>");
		sb.append("<manufacturer/>");
		sb.append("<model/>");
		sb.append("<dTimInstall/>");
		sb.append("<dTimRemove/>");

		// NameTag
		appendNameTagElements(sb);

		sb.append("<typeConnectionBop/>");
		sb.append("<sizeConnectionBop uom=\"\"/>");
		sb.append("<presBopRating uom=\"\"/>");
		sb.append("<sizeBopSys uom=\"\"/>");
		sb.append("<rotBop/>");
		sb.append("<idBoosterLine uom=\"\"/>");
		sb.append("<odBoosterLine uom=\"\"/>");
		sb.append("<lenBoosterLine uom=\"\"/>");
		sb.append("<idSurfLine uom=\"\"/>");
		sb.append("<odSurfLine uom=\"\"/>");
		sb.append("<lenSurfLine uom=\"\"/>");
		sb.append("<idChkLine uom=\"\"/>");
		sb.append("<odChkLine uom=\"\"/>");
		sb.append("<lenChkLine uom=\"\"/>");
		sb.append("<idKillLine uom=\"\"/>");
		sb.append("<odKillLine uom=\"\"/>");
		sb.append("<lenKillLine uom=\"\"/>");
		sb.append("<lenChkLine uom=\"\"/>");

		sb.append("<bopComponent uid=\"\">");
		sb.append("<typeBopComp/>");
		sb.append("<descComp/>");
		sb.append("<idPassThru uom=\"\"/>");
		sb.append("<presWork uom=\"\"/>");
		sb.append("<diaCloseMn uom=\"\"/>");
		sb.append("<diaCloseMx uom=\"\"/>");
		sb.append("<nomenclature/>");
		sb.append("<isVariable/>");
		sb.append("</bopComponent>");

		sb.append("<typeDiverter/>");
		sb.append("<diaDiverter uom=\"\"/>");
		sb.append("<presWorkDiverter uom=\"\"/>");

		sb.append("<accumulator/>");
		sb.append("<capAccFluid uom=\"\"/>");
		sb.append("<presAccPreCharge uom=\"\"/>");
		sb.append("<volAccPreCharge uom=\"\"/>");
		sb.append("<presAccOpRating uom=\"\"/>");

		sb.append("<typeControlManifold/>");
		sb.append("<descControlManifold/>");

		sb.append("<typeChokeManifold/>");
		sb.append("<presChokeManifold uom=\"\"/>");

		sb.append("</bop>");

		return WITSMLTools
				.generateTemplate(context, "rigs", sb.toString(), values);
	}

	/**
	 * create template for WITSML rig PIT object.
	 * 
	 * @param part
	 *            the WITSML document part that triggered the call
	 * @param context
	 *            define the schema version to process for the template
	 *            generation
	 * @param values
	 *            Optional properties object holding values for replacement
	 *            within the template.
	 * @param includeDetail
	 *            not used by this template
	 * @return the generated template
	 * @throws Exception
	 *             if the template cannot be generated
	 */
	public static String pitTemplate(WITSMLDocumentPart part,
			WITSMLContext context, Properties values, boolean includeDetail)
			throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<nameWell/>");
		sb.append("<nameWellbore/>");
		sb.append("<name/>");

		if (part.getName().equals("pit")) {

			String uid = "";
			if (part.getAttribute("uid") != null)
				uid = part.getAttribute("uid");

			sb.append("<pit uid=\"" + uid + "\">");
		} else
			sb.append("<pit uid=\"\">");

		sb.append("<index/>");
		sb.append("<dTimInstall/>");
		sb.append("<dTimRemove/>");
		sb.append("<capMx uom=\"\"/>");
		sb.append("<owner/>");
		sb.append("<typePit/>");
		sb.append("<isActive/>");

		appendNameTagElements(sb);

		sb.append("</pit>");

		return WITSMLTools
				.generateTemplate(context, "rigs", sb.toString(), values);
	}

	/**
	 * create template for WITSML rig SHAKER object.
	 * 
	 * @param part
	 *            the WITSML document part that triggered the call
	 * @param context
	 *            define the schema version to process for the template
	 *            generation
	 * @param values
	 *            Optional properties object holding values for replacement
	 *            within the template.
	 * @param includeDetail
	 *            not used by this template
	 * @return the generated template
	 * @throws Exception
	 *             if the template cannot be generated
	 */
	public static String shakerTemplate(WITSMLDocumentPart part,
			WITSMLContext context, Properties values, boolean includeDetail)
			throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<nameWell/>");
		sb.append("<nameWellbore/>");
		sb.append("<name/>");

		if (part.getName().equals("shaker")) {

			String uid = "";
			if (part.getAttribute("uid") != null)
				uid = part.getAttribute("uid");

			sb.append("<shaker uid=\"" + uid + "\">");
		} else
			sb.append("<shaker uid=\"\">");

		// This name belongs to the shaker itself. The name above the shaker element is the rig's.
		sb.append("<name/>");
		sb.append("<manufacturer/>");
		sb.append("<model/>");
		sb.append("<dTimInstall/>");
		sb.append("<dTimRemove/>");
		sb.append("<type/>");
		sb.append("<numDecks/>");
		sb.append("<numCascLevel/>");
		sb.append("<mudCleaner/>");
		sb.append("<capFlow uom=\"\"/>");
		sb.append("<owner/>");
		sb.append("<sizeMeshMn uom=\"\"/>");

		appendNameTagElements(sb);

		sb.append("</shaker>");

		return WITSMLTools
				.generateTemplate(context, "rigs", sb.toString(), values);
	}

	/**
	 * create template for WITSML rig CENTRIFUGE object.
	 * 
	 * @param part
	 *            the WITSML document part that triggered the call
	 * @param context
	 *            define the schema version to process for the template
	 *            generation
	 * @param values
	 *            Optional properties object holding values for replacement
	 *            within the template.
	 * @param includeDetail
	 *            not used by this template
	 * @return the generated template
	 * @throws Exception
	 *             if the template cannot be generated
	 */
	public static String centrifugeTemplate(WITSMLDocumentPart part,
			WITSMLContext context, Properties values, boolean includeDetail)
			throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<nameWell/>");
		sb.append("<nameWellbore/>");
		sb.append("<name/>");

		if (part.getName().equals("centrifuge")) {

			String uid = "";
			if (part.getAttribute("uid") != null)
				uid = part.getAttribute("uid");

			sb.append("<centrifuge uid=\"" + uid + "\">");
		} else
			sb.append("<centrifuge uid=\"\">");

		sb.append("<manufacturer/>");
		sb.append("<model/>");
		sb.append("<dTimInstall/>");
		sb.append("<dTimRemove/>");
		sb.append("<type/>");
		sb.append("<capFlow uom=\"\"/>");
		sb.append("<owner/>");

		appendNameTagElements(sb);

		sb.append("</centrifuge>");

		return WITSMLTools
				.generateTemplate(context, "rigs", sb.toString(), values);
	}

	/**
	 * create template for WITSML rig HYDROCYCLONE object.
	 * 
	 * @param part
	 *            the WITSML document part that triggered the call
	 * @param context
	 *            define the schema version to process for the template
	 *            generation
	 * @param values
	 *            Optional properties object holding values for replacement
	 *            within the template.
	 * @param includeDetail
	 *            not used by this template
	 * @return the generated template
	 * @throws Exception
	 *             if the template cannot be generated
	 */
	public static String hydrocycloneTemplate(WITSMLDocumentPart part,
			WITSMLContext context, Properties values, boolean includeDetail)
			throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<nameWell/>");
		sb.append("<nameWellbore/>");
		sb.append("<name/>");

		if (part.getName().equals("hydrocyclone")) {

			String uid = "";
			if (part.getAttribute("uid") != null)
				uid = part.getAttribute("uid");

			sb.append("<hydrocyclone uid=\"" + uid + "\">");
		} else
			sb.append("<hydrocyclone uid=\"\">");

		sb.append("<manufacturer/>");
		sb.append("<model/>");
		sb.append("<dTimInstall/>");
		sb.append("<dTimRemove/>");
		sb.append("<type/>");
		sb.append("<descCone/>");
		sb.append("<owner/>");

		appendNameTagElements(sb);

		sb.append("</hydrocyclone>");

		return WITSMLTools
				.generateTemplate(context, "rigs", sb.toString(), values);
	}

	/**
	 * create template for WITSML rig DEGASSER object.
	 * 
	 * @param part
	 *            the WITSML document part that triggered the call
	 * @param context
	 *            define the schema version to process for the template
	 *            generation
	 * @param values
	 *            Optional properties object holding values for replacement
	 *            within the template.
	 * @param includeDetail
	 *            not used by this template
	 * @return the generated template
	 * @throws Exception
	 *             if the template cannot be generated
	 */
	public static String degasserTemplate(WITSMLDocumentPart part,
			WITSMLContext context, Properties values, boolean includeDetail)
			throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<nameWell/>");
		sb.append("<nameWellbore/>");
		sb.append("<name/>");

		if (part.getName().equals("degasser")) {

			String uid = "";
			if (part.getAttribute("uid") != null)
				uid = part.getAttribute("uid");

			sb.append("<degasser uid=\"" + uid + "\">");
		} else
			sb.append("<degasser uid=\"\">");

		sb.append("<manufacturer/>");
		sb.append("<model/>");
		sb.append("<dTimInstall/>");
		sb.append("<dTimRemove/>");
		sb.append("<type/>");
		sb.append("<owner/>");
		sb.append("<height uom=\"\"/>");
		sb.append("<len uom=\"\"/>");
		sb.append("<id uom=\"\"/>");
		sb.append("<capFlow uom=\"\"/>");
		sb.append("<areaSeparatorFlow uom=\"\"/>");
		sb.append("<htMudSeal uom=\"\"/>");
		sb.append("<idInlet uom=\"\"/>");
		sb.append("<idVentLine uom=\"\"/>");
		sb.append("<lenVentLine uom=\"\"/>");
		sb.append("<capGasSep uom=\"\"/>");
		sb.append("<capBlowdown uom=\"\"/>");
		sb.append("<capBlowdown uom=\"\"/>");
		sb.append("<presRating uom=\"\"/>");
		sb.append("<tempRating uom=\"\"/>");

		appendNameTagElements(sb);

		sb.append("</degasser>");

		return WITSMLTools
				.generateTemplate(context, "rigs", sb.toString(), values);
	}

	/**
	 * create template for WITSML SURFACE EQUIPMENT object.
	 * 
	 * @param part
	 *            the WITSML document part that triggered the call
	 * @param context
	 *            define the schema version to process for the template
	 *            generation
	 * @param values
	 *            Optional properties object holding values for replacement
	 *            within the template.
	 * @param includeDetail
	 *            not used by this template
	 * @return the generated template
	 * @throws Exception
	 *             if the template cannot be generated
	 */
	public static String surfaceEquipmentTemplate(WITSMLDocumentPart part,
			WITSMLContext context, Properties values, boolean includeDetail)
			throws Exception {

		StringBuffer sb = new StringBuffer();

		sb.append("<nameWell/>");
		sb.append("<nameWellbore/>");
		sb.append("<name/>");
		sb.append("<surfaceEquipment>");

		sb.append("<description/>");
		sb.append("<presRating uom=\"\"/>");
		sb.append("<usePumpDischarge/>");
		sb.append("<useStandpipe/>");
		sb.append("<useHose/>");
		sb.append("<useSwivel/>");
		sb.append("<useKelly/>");
		sb.append("<useTopStack/>");
		sb.append("<useInjStack/>");
		sb.append("<useSurfaceIron/>");
		sb.append("<idStandpipe uom=\"\"/>");
		sb.append("<lenStandpipe uom=\"\"/>");
		sb.append("<idHose uom=\"\"/>");
		sb.append("<lenHose uom=\"\"/>");
		sb.append("<idSwivel uom=\"\"/>");
		sb.append("<lenSwivel uom=\"\"/>");
		sb.append("<idKelly uom=\"\"/>");
		sb.append("<lenKelly uom=\"\"/>");
		sb.append("<idSurfaceIron uom=\"\"/>");
		sb.append("<lenSurfaceIron uom=\"\"/>");
		sb.append("<htSurfaceIron uom=\"\"/>");
		sb.append("<idDischargeLine uom=\"\"/>");
		sb.append("<lenDischargeLine uom=\"\"/>");
		sb.append("<ctWrapType/>");
		sb.append("<odReel uom=\"\"/>");
		sb.append("<odCore uom=\"\"/>");
		sb.append("<widReelWrap uom=\"\"/>");
		sb.append("<lenReel uom=\"\"/>");
		sb.append("<injStkUp />");
		sb.append("<htInjStk uom=\"\"/>");
		sb.append("<umbInside />");
		sb.append("<odUmbilical uom=\"\"/>");
		sb.append("<lenUmbilical uom=\"\"/>");
		sb.append("<idTopStk uom=\"\"/>");
		sb.append("<htTopStk uom=\"\"/>");
		sb.append("<htFlange uom=\"\"/>");

		sb.append("</surfaceEquipment>");

		return WITSMLTools
				.generateTemplate(context, "rigs", sb.toString(), values);
	}

}
