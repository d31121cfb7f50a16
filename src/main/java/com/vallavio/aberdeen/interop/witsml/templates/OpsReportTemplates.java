/*
 * Builds the WITSML query template for opsReport headers. It asks for the well, wellbore and
 * report names and sends identifying uids taken from the parent part, or empty ones when there is
 * no parent. Only the generateTemplate call is guarded, and a failure there returns an empty
 * string.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

public class OpsReportTemplates {

	public static String opsReportTemplate(WITSMLDocumentPart parentEntity, WITSMLContext context, Properties props,
			boolean isAll) {

		StringBuffer result = new StringBuffer();
		result.append("<nameWell/>");
		result.append("<nameWellbore/>");
		if (context == WITSMLContext.VERSION_1_2_0) {
			result.append("<nameReport/>");
		} else {
			result.append("<name/>");
		}

		// Prepare properties
		Properties innerProps = null;
		if (parentEntity != null) {
			innerProps = WITSMLTemplates.buildPropertiesFromDocumentPart(parentEntity, "opsReport", context);
		} else {
			innerProps = new Properties();
			// 1.3.1 names the report id "uid", other contexts "uidReport". uidSource is sent empty
			// in every context.
			String nameID = (context == WITSMLContext.VERSION_1_3_1) ? "uid" : "uidReport";
			innerProps.setProperty("uidWell", "");
			innerProps.setProperty("uidWellbore", "");
			innerProps.setProperty(nameID, "");
			innerProps.setProperty("uidSource", "");
		}

		String template;
		try {
			template = WITSMLTools.generateTemplate(context, "opsReports", result.toString(), innerProps);
		} catch (Exception e) {
			template = "";
		}
		return template;
	}

}
