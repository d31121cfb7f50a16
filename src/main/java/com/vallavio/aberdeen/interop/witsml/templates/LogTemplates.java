/*
 * Produces WITSML query templates for logs and their curve info. logTemplate lifts a logCurveInfo
 * part to its owning log and builds either the full tag set or a short header set carrying an
 * @OTHERTAGS@ placeholder. It then fills in the name elements and generates the "logs" template.
 * logCurveInfoTemplate simply delegates to WITSMLTools.getLogQueryTemplate.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

/**
 * WITSML templates for Log WITSML records.
 * 
 */
public class LogTemplates {


	public static String logTemplate(WITSMLDocumentPart part, WITSMLContext context, Properties properties, boolean all) {
		String specialTags = new String();
		// A logCurveInfo part is resolved to its owning log
		WITSMLDocumentPart highestAvailablePart = part;
		if (part != null && part.getName().equals("logCurveInfo")) {

			// In VERSION_1_2_0 the log sits two parent levels above the curve info; in other
			// contexts it is the direct parent.
			if (context == WITSMLContext.VERSION_1_2_0)
				highestAvailablePart = part.getParent().getParent();
			else
				highestAvailablePart = part.getParent();
		}

		String createThisTemplate = "";
		// With all set, the full tag list comes from generateFullQueryTags, and the name tags are
		// substituted only if that text contains @OTHERTAGS@.
		if (all) {
			createThisTemplate =  WITSMLTools.generateFullQueryTags(context, highestAvailablePart);
		} else {
			// @OTHERTAGS@ is replaced below with the name tags
			StringBuffer replaceWeMe = new StringBuffer();
			replaceWeMe.append("@OTHERTAGS@");
			if (context == WITSMLContext.VERSION_1_2_0) {
				replaceWeMe.append("<logHeader>");
				replaceWeMe.append("<indexType/>");
				replaceWeMe.append("<indexCurve/>");
				replaceWeMe.append("</logHeader>");			
			} else {
				replaceWeMe.append("<objectGrowing/>");
				replaceWeMe.append("<dataRowCount/>");
				replaceWeMe.append("<indexCurve/>");
				replaceWeMe.append("<indexType/>");				
			}
			createThisTemplate = specialTags + replaceWeMe.toString();
		}
		// baked-in inputs
		if (properties == null && highestAvailablePart != null) {
			// Properties are built only when the caller gave none, and from the resolved log, so a
			// curve-info part yields its log's uids.
			properties = WITSMLTemplates.buildPropertiesFromDocumentPart(highestAvailablePart, "log", context);
		}

		StringBuffer buffer = new StringBuffer();

		buffer.append("<nameWell/>");
		buffer.append("<nameWellbore/>");			
		if (context == WITSMLContext.VERSION_1_2_0)
			buffer.append("<nameLog/>");
		else
			buffer.append("<name/>");

		// replaceAll reads the placeholder as a regular expression, but @OTHERTAGS@ has no special
		// characters, so it matches literally.
		createThisTemplate = createThisTemplate.replaceAll("@OTHERTAGS@", buffer.toString());

		String returnMe = null;
		try {
			returnMe = WITSMLTools.generateTemplate(context, "logs", createThisTemplate, properties);
		} catch (Exception e) {
			// Any generation failure is reported as an IllegalArgumentException, and the original
			// exception is not attached to it.
			throw new IllegalArgumentException("Failed trying to generate generic template from log template");
		}
		return returnMe;
	}


	/**
	 * Only the all flag, the context and the part are passed on, and properties is not used. The
	 * numeric selectors 9 and 2 go to getLogQueryTemplate as they stand.
	 */
	public static String logCurveInfoTemplate(WITSMLDocumentPart part, WITSMLContext context, Properties properties, boolean all) {
		String nothing = null;
		
		if (all) {
			nothing = WITSMLTools.getLogQueryTemplate(9, context, part);

		} else {
			nothing = WITSMLTools.getLogQueryTemplate(2, context, part);
		}		
		
		

		return nothing;
	}


}
