/*
 * Builds a WITSML query template for BHA run records. It assembles an inner XML fragment of empty
 * elements, chooses the identifying uid inputs from the given document part, and hands both to
 * WITSMLTools.generateTemplate under the "bhaRuns" collection name. Which elements are included
 * depends on the version context and on whether the request comes from a structured import. A
 * structured import adds the full run and drilling-parameter fields plus the common-data block.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

/**
 * WITSML templates for BHA Run WITSML records.
 * 
 */
public class BhaRunTemplates {

	/**
	 * Returns the generated template string, and exceptions from generateTemplate propagate to the
	 * caller. The properties argument only decides which uid values are used; none of its entries
	 * are read.
	 */
	public static String bhaRunTemplate(WITSMLDocumentPart part, WITSMLContext context, Properties properties, boolean isBuiltFromStructuredImport) throws Exception {
		StringBuffer buffer = new StringBuffer();

		buffer.append("<nameWell/>");
		buffer.append("<nameWellbore/>");
		// The VERSION_1_2_0 context names the run element nameTubularAssy, and every other context
		// gets the generic name element.
		if (context == WITSMLContext.VERSION_1_2_0)
			buffer.append("<nameTubularAssy/>");
		else
			buffer.append("<name/>");
		
		// Only structured imports ask for these fields, so a plain query stays limited to the
		// well, wellbore and run names. Elements and uom/datum attributes are left empty to mark
		// fields to be filled in.
		if (isBuiltFromStructuredImport) {
			buffer.append("<dTimStart/>");
			buffer.append("<dTimStop/>");
			buffer.append("<dTimStartDrilling/>");
			buffer.append("<dTimStopDrilling/>");
			buffer.append("<planDogleg/>");            
			buffer.append("<actDogleg/>");
			buffer.append("<actDoglegMx/>");            
			buffer.append("<statusBha/>");
			buffer.append("<numBitRun/>");
			buffer.append("<numStringRun/>");
			buffer.append("<reasonTrip/>");
			buffer.append("<objectiveBha/>");
			// drillingParams is opened here and closed after comments, so every element in between
			// is nested inside it.
			buffer.append("<drillingParams>"); 
			buffer.append("<eTimOpBit/>");
			buffer.append("<mdHoleStart uom=\"\" datum=\"\"/>");
			buffer.append("<mdHoleStop uom=\"\" datum=\"\"/>");
			buffer.append("<tubular uidRef=\"\"/>");
			buffer.append("<hkldRot uom=\"\"/>");
			buffer.append("<overPull uom=\"\"/>");
			buffer.append("<slackOff uom=\"\"/>");
			buffer.append("<hkldUp uom=\"\"/>");
			buffer.append("<hkldDown uom=\"\"/>");
			buffer.append("<tqOnBotAv uom=\"\"/>");
			buffer.append("<tqOnBotMx uom=\"\"/>");
			buffer.append("<tqOnBotMn uom=\"\"/>");
			buffer.append("<tqDhAv uom=\"\"/>");
			buffer.append("<wtAboveJar uom=\"\"/>");
			buffer.append("<wtBelowJar uom=\"\"/>");
			buffer.append("<wtMud uom=\"\"/>");
			buffer.append("<flowratePump uom=\"\"/>");
			buffer.append("<powBit uom=\"\"/>");
			buffer.append("<velNozzleAv uom=\"\"/>");
			buffer.append("<presDropBit uom=\"\"/>");
			buffer.append("<cTimHold uom=\"\"/>");
			buffer.append("<cTimSteering uom=\"\"/>");
			buffer.append("<cTimDrillRot uom=\"\"/>");
			buffer.append("<cTimDrillSlid uom=\"\"/>");
			buffer.append("<cTimCirc uom=\"\"/>");
			buffer.append("<distDrillRot uom=\"\"/>");
			buffer.append("<distDrillSlid uom=\"\"/>");
			buffer.append("<distReam uom=\"\"/>");
			buffer.append("<distHold uom=\"\"/>");
			buffer.append("<distSteering uom=\"\"/>");
			buffer.append("<rpmAv uom=\"\"/>");
			buffer.append("<rpmMx uom=\"\"/>");
			buffer.append("<rpmMn uom=\"\"/>");
			buffer.append("<rpmAvDh uom=\"\"/>");
			buffer.append("<ropAv uom=\"\"/>");
			buffer.append("<ropMx uom=\"\"/>");
			buffer.append("<ropMn uom=\"\"/>");
			buffer.append("<wobAv uom=\"\"/>");
			buffer.append("<wobMx uom=\"\"/>");
			buffer.append("<wobMn uom=\"\"/>");
			buffer.append("<wobAvDh uom=\"\"/>");
			buffer.append("<reasonTrip />");
			buffer.append("<objectiveBha />");
			buffer.append("<aziTop uom=\"\"/>");
			buffer.append("<aziBottom uom=\"\"/>");
			buffer.append("<inclStart uom=\"\"/>");
			buffer.append("<inclMx uom=\"\"/>");
			buffer.append("<inclMn uom=\"\"/>");
			buffer.append("<inclStop uom=\"\"/>");
			buffer.append("<tempMudDhMx uom=\"\"/>");
			buffer.append("<presPumpAv uom=\"\"/>");
			buffer.append("<flowrateBit uom=\"\"/>");
			buffer.append("<comments/>");
			buffer.append("</drillingParams>");            		
			// The common data block is appended after drillingParams closes, so it sits at the run
			// level rather than inside the parameters.
			buffer.append(WITSMLTemplates.createCommonDataTemplate(part, context));
		}
		
		Properties userInput = null;
		
		
		// When explicit properties are given or there is no part, all three uids are blank, so the
		// template is not bound to a particular well, wellbore or run.
		if (properties != null || part == null) {
			userInput = new Properties();
			userInput.setProperty("uidWell", "");
			userInput.setProperty("uidWellbore", "");
			userInput.setProperty("uid", "");
			
		} else {
			userInput = new Properties();
			userInput.setProperty("uidWell", part.getAttribute("uidWell"));		
			// A wellbore part supplies only the parent ids: for example, uidWell=W1 and uid=B1
			// give uidWell=W1, uidWellbore=B1 and uid=''. Any other part is expected to carry
			// uidWell, uidWellbore and uid itself.
			if (part.getName().equals("wellbore")) {
				userInput.setProperty("uidWell", part.getAttribute("uidWell"));
				userInput.setProperty("uidWellbore", part.getAttribute("uid"));		
				userInput.setProperty("uid", "");
			} else {
				userInput.setProperty("uidWell", part.getAttribute("uidWell"));
				userInput.setProperty("uidWellbore", part.getAttribute("uidWellbore"));
				userInput.setProperty("uid", part.getAttribute("uid"));						
			}
		}

		// userInput is never null at this point, because both branches above create it.
		return WITSMLTools.generateTemplate(context, "bhaRuns", buffer.toString(), userInput);
	}

}
