/*
 * Builds the WITSML query template for formation marker records. The name elements are always
 * requested, and structured imports add depth, thickness, dip, stratigraphy and description
 * fields. The uid inputs are then chosen before WITSMLTools.generateTemplate is called with
 * "formationMarkers".
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

/**
 * WITSML templates for Formation Marker WITSML records.
 * 
 */
public class FormationMarkerTemplates {



	/**
	 * Exceptions from generateTemplate propagate to the caller, and isBuiltFromStructuredImport
	 * only widens the element list. The properties argument is tested for null but its entries are
	 * never read.
	 */
	public static String formationMarkerTemplate(WITSMLDocumentPart part, WITSMLContext context, Properties properties,  boolean isBuiltFromStructuredImport) throws Exception {
		StringBuffer buffer = new StringBuffer();

		buffer.append("<name/>");
		buffer.append("<nameWell/>");
		buffer.append("<nameWellbore/>");
			
		if (isBuiltFromStructuredImport) {
			buffer.append("<mdPrognosed uom=\"\" datum=\"\"/>");    
			buffer.append("<tvdPrognosed uom=\"\" datum=\"\"/>");    
			buffer.append("<mdTopSample uom=\"\" datum=\"\"/>"); 
			buffer.append("<tvdTopSample uom=\"\" datum=\"\"/>");              
			buffer.append("<thicknessBed uom=\"\" />");        
			buffer.append("<thicknessApparent uom=\"\" />");        
			buffer.append("<thicknessPerpen uom=\"\" />");  
			buffer.append("<mdLogSample uom=\"\" datum=\"\"/>");    
			buffer.append("<tvdLogSample uom=\"\" datum=\"\"/>");  
			buffer.append("<dip uom=\"\" />");        
			buffer.append("<dipDirection uom=\"\" />");
			buffer.append("<chronostratigraphic />");
			buffer.append("<nameFormation />");
			buffer.append("<description />");
		}
		
		Properties userInput = null;
		
		// Uids are copied only when no properties were passed and a part exists; in every other
		// case, including explicit properties, all three are blank. For a wellbore part, its uid
		// becomes uidWellbore and the marker uid stays blank, while any other part supplies
		// uidWellbore and uid directly.
		if (properties == null && part != null) {
			userInput = new Properties();
			userInput.setProperty("uidWell", part.getAttribute("uidWell"));
			if (part.getName().equals("wellbore")) {
				userInput.setProperty("uidWellbore", part.getAttribute("uid"));		
				userInput.setProperty("uid", "");
			} else {
				userInput.setProperty("uidWellbore", part.getAttribute("uidWellbore"));
				userInput.setProperty("uid", part.getAttribute("uid"));						
			}

		} else { 
			userInput = new Properties();
			userInput.setProperty("uidWell", "");
			userInput.setProperty("uidWellbore", "");
			userInput.setProperty("uid", "");
						
		} 



		return WITSMLTools.generateTemplate(context, "formationMarkers", buffer.toString(), userInput);
	}

}
