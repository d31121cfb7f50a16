/*
 * Builds the WITSML query template for fluids reports from the well, wellbore and report name
 * elements. The uid inputs come from the document part when one is given and are left blank
 * otherwise, and everything is passed to WITSMLTools.generateTemplate under "fluidsReports".
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

/**
 * WITSML templates for Fluids Report WITSML records.
 * 
 */
public class FluidsReportTemplates {

	public static String fluidsReportTemplate(WITSMLDocumentPart part, WITSMLContext context, Properties properties,  boolean isBuiltFromStructuredImport) {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<nameWell/>");
		buffer.append("<nameWellbore/>");
		if (context == WITSMLContext.VERSION_1_2_0)
			buffer.append("<nameReport/>");
		else
			buffer.append("<name/>");

		Properties userInput = null;
		if (part != null) {
			userInput = WITSMLTemplates.buildPropertiesFromDocumentPart(part, "fluidsReport", context);
		} else {
			userInput = new Properties();
			String uidName = "uidReport";
			// The report uid key is uidReport unless the context is VERSION_1_3_1, where it is
			// plain uid.
			if (context == WITSMLContext.VERSION_1_3_1)
				uidName = "uid";

			userInput.setProperty("uidWell", "");
			userInput.setProperty("uidWellbore", "");
			userInput.setProperty(uidName, "");
			userInput.setProperty("uidSource", "");
		}

		String returnMe = "";
		// Any failure during generation is caught and turned into an empty string, so callers must
		// treat "" as meaning no template.
		try {
			returnMe = WITSMLTools.generateTemplate(context, "fluidsReports", buffer.toString(), userInput);			
		} catch (Exception e) {
			returnMe = "";
		}		

		return returnMe;
	}

}
