/*
 * Builds WITSML wbGeometry query templates for versions 1.2.0 and 1.3.1.
 * WITSMLTemplates.getWitsmlTemplateMethod finds these methods by reflection. A path such as
 * wbGeometry.wbGeometrySection resolves to this class and to the method named after its last
 * segment plus Template, so the names and the four-parameter signature must stay as they are. Each
 * method appends an element body for the version and search mode and builds a set of identifier
 * properties. It then passes both to WITSMLTools.generateTemplate under the plural wbGeometrys.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

public class WbGeometryTemplates {
	
	/**
	 * Builds the template for a whole wbGeometry object. It always includes the names; when
	 * searching it adds report, depth and water fields, one empty section and the common data
	 * block.
	 */
	public static String wbGeometryTemplate(WITSMLDocumentPart part,WITSMLContext context, Properties properties, boolean isSearching) {
		 
		StringBuffer template = new StringBuffer();
		Properties properties2 = null;
		
		template.append("<nameWell/>");
		template.append("<nameWellbore/>");
		
		String wbGeometryUidName = "";
		// Version 1.2.0 names the object with nameWbGeometry and keys sections by
		// uidWbGeometrySection, while 1.3.1 uses name and a plain uid attribute.
		if (context == WITSMLContext.VERSION_1_2_0) {
			template.append("<nameWbGeometry/>");
			wbGeometryUidName = "uidWbGeometrySection";
		}
		else {
			wbGeometryUidName = "uid";
			template.append("<name/>");
		}
		
		if (isSearching) {
			// detailed template with the section elements and common data
			template.append("<dTimReport/>");
			template.append("<mdBottom uom=\"\"/>");
			template.append("<gapAir uom=\"\"/>");
			template.append("<depthWaterMean uom=\"\"/>");
			template.append("<wbGeometrySection " + wbGeometryUidName + "=\"\">");

			template.append("<typeHoleCasing/>");
			template.append("<mdTop uom=\"\"/>");
		    template.append("<mdBottom uom=\"\"/>");
		    template.append("<tvdTop uom=\"\"/>");
		    template.append("<tvdBottom uom=\"\"/>");
			template.append("<idSection uom=\"\"/>");
			template.append("<odSection uom=\"\"/>");
			template.append("<wtPerLen uom=\"\"/>");
			template.append("<grade/>");
			template.append("<curveConductor/>");
			template.append("<diaDrift uom=\"\"/>");
			template.append("<factFric/>");

			template.append("</wbGeometrySection>");
			
			template.append(WITSMLTemplates.createCommonDataTemplate(part, context));
		}
		
		// With a document part, its identifiers are copied by buildPropertiesFromDocumentPart,
		// where missing attributes become empty strings. createTemplate(String, ...) passes a null
		// part, so an empty set is built instead: uidWell, uidWellbore, the version's own key (uid
		// in 1.3.1, uidWbGeometry in 1.2.0) and uidSource.
		if (part != null) {			
			properties2 = WITSMLTemplates.buildPropertiesFromDocumentPart(part, "wbGeometry", context);
		}
		else {
			properties2 = new Properties();
			String name = null;
				
			if (context == WITSMLContext.VERSION_1_3_1) {
				name = "uid";
			}
			else {
				name = "uidWbGeometry";
			}
		
			properties2.setProperty("uidWell", "");
			properties2.setProperty("uidWellbore", "");
			properties2.setProperty(name, "");
			properties2.setProperty("uidSource", "");
		}
		
		String returnValue = "";
		// Any exception from generation is swallowed, so the caller gets an empty string instead
		// of an error.
		try {
			
			/**
			 * populates the values in the wbGeometry template
			 */
			returnValue = WITSMLTools.generateTemplate(context, "wbGeometrys", template.toString(), properties2);
		} catch (Exception e) {
			// ignore
		}

		return returnValue;
	}

	/**
	 * Reached through the path wbGeometry.wbGeometrySection, which WITSMLTemplates lists as the
	 * child of wbGeometry. Unlike wbGeometryTemplate, it always emits a section element and never
	 * adds report fields or common data.
	 */
	public static String wbGeometrySectionTemplate(WITSMLDocumentPart part, WITSMLContext context, Properties properties, boolean isSearching) {

		StringBuffer template = new StringBuffer();
		Properties properties2 = null;
		template.append("<nameWell/>");
		template.append("<nameWellbore/>");
		  
		String wbGeometryUidName = "";
		if (context == WITSMLContext.VERSION_1_2_0) {
			template.append("<nameWbGeometry/>");
			wbGeometryUidName = "uidWbGeometrySection";
		}
		else {
			wbGeometryUidName = "uid";
			template.append("<name/>");
		}

		if (isSearching) {
			 
			template.append("<wbGeometrySection " + wbGeometryUidName + "=\"\">");

			template.append("<typeHoleCasing/>");
			template.append("<mdTop uom=\"\"/>");
		    template.append("<mdBottom uom=\"\"/>");
		    template.append("<tvdTop uom=\"\"/>");
		    template.append("<tvdBottom uom=\"\"/>");
			template.append("<idSection uom=\"\"/>");
			template.append("<odSection uom=\"\"/>");
			template.append("<wtPerLen uom=\"\"/>");
			template.append("<grade/>");
			template.append("<curveConductor/>");
			template.append("<diaDrift uom=\"\"/>");
			template.append("<factFric/>");

			template.append("</wbGeometrySection>");

		}
		else {
						
			// Without searching, the section carries only its uid attribute and the two measured
			// depths.
			template.append("<wbGeometrySection " + wbGeometryUidName + "=\"\">");

			// only mdTop and mdBottom in the non-search template
			template.append("<mdTop uom=\"\"/>");
		    template.append("<mdBottom uom=\"\"/>");
			
			template.append("</wbGeometrySection>");	
		}

		// Identifiers are still taken for the wbGeometry object, and the query below targets the
		// parent wbGeometrys collection rather than the section.
		if (part != null) {			
			properties2 = WITSMLTemplates.buildPropertiesFromDocumentPart(part, "wbGeometry", context);
		}
		else {
			properties2 = new Properties();
			String name = null;
				
			if (context == WITSMLContext.VERSION_1_3_1) {
				name = "uid";
			}
			else {
				name = "uidWbGeometry";
			}
		
			properties2.setProperty("uidWell", "");
			properties2.setProperty("uidWellbore", "");
			properties2.setProperty(name, "");
			properties2.setProperty("uidSource", "");
		}
		
		String returnValue = "";
		try {
			
			/**
			 * populates the values in the wbGeometry template
			 */
			returnValue = WITSMLTools.generateTemplate(context, "wbGeometrys", template.toString(), properties2);
		} catch (Exception e) {
			// ignore
		}

		return returnValue;
	}


}
