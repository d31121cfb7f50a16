/*
 * Builds the query body for WITSML target objects as a string of empty XML elements, choosing
 * element names and attributes by whether the context is version 1.2.0. It then hands the body and
 * its uid properties to WITSMLTools.generateTemplate under the "targets" container. Without
 * showAll only the well, wellbore and target name elements are requested. With showAll the full
 * set of target fields follows, then a location block, one targetSection holding its own location,
 * and the common data template. appendLocationTags writes the location block in either version's
 * shape and is called twice for one template.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

public class TargetTemplates {

  /**
   * Returns the generated query string, or an empty string if generation throws. The uid values
   * come from object when it is non-null and from empty placeholders otherwise.
   */
  public static String targetTemplate(WITSMLDocumentPart object,
      WITSMLContext witsmlContext, Properties properties, boolean showAll) {
    StringBuffer buf = new StringBuffer();

    buf.append("<nameWell/>");
    buf.append("<nameWellbore/>");
    // Version 1.2.0 names the target's own name element nameTarget; other contexts use plain name.
    if (witsmlContext == WITSMLContext.VERSION_1_2_0) {
      buf.append("<nameTarget/>");
    } else {
      buf.append("<name/>");
    }
    if (showAll) {
      if (witsmlContext == WITSMLContext.VERSION_1_2_0) {
        buf.append("<uidParentTarget/>");
        buf.append("<nameParentTarget/>");
      } else {
        // Contexts other than 1.2.0 model the parent as one element with an empty uidRef attribute
        // instead of separate uid and name elements.
        buf.append("<parentTarget uidRef=\"\"/>");
      }
      buf.append("<dispNsCenter uom=\"\" />");
      buf.append("<dispEwCenter uom=\"\" />");
      if (witsmlContext == WITSMLContext.VERSION_1_2_0) {
        buf.append("<tvd uom=\"\" />");
      } else {
        buf.append("<tvd uom=\"\" datum=\"\" />");
      }
      buf.append("<dispNsOffset uom=\"\"/>");
      buf.append("<dispEwOffset uom=\"\"/>");
      buf.append("<thickAbove uom=\"\"/>");
      buf.append("<thickBelow uom=\"\"/>");
      buf.append("<dip uom=\"\"/>");
      buf.append("<strike uom=\"\"/>");
      buf.append("<rotation uom=\"\"/>");
      buf.append("<lenMajorAxis uom=\"\"/>");
      buf.append("<widMinorAxis uom=\"\"/>");
      buf.append("<typeTargetScope/>");
      buf.append("<dispNsSectOrig uom=\"\"/>");
      buf.append("<dispEwSectOrig uom=\"\"/>");
      buf.append("<aziRef/>");
      buf.append("<catTarg/>");
      // This is the target-level location block, placed after catTarg and before targetSection.
      appendLocationTags(buf, witsmlContext);
      if (witsmlContext == WITSMLContext.VERSION_1_2_0) {
        buf.append("<targetSection>");
      } else {
        buf.append("<targetSection uid=\"\">");
      }
      buf.append("<sectNumber/>");
      buf.append("<typeTargetSectionScope/>");
      buf.append("<lenRadius uom=\"\"/>");
      buf.append("<angleArc uom=\"\" />");
      buf.append("<thickAbove uom=\"\" />");
      buf.append("<thickBelow uom=\"\" />");
      // Section-level location, nested inside targetSection after its other elements.
      appendLocationTags(buf, witsmlContext);
      buf.append("</targetSection>");

      // Common data is appended last, after the section, and only when showAll is set.
      buf.append(WITSMLTemplates
          .createCommonDataTemplate(object, witsmlContext));
    }

    Properties templateProperties;
    // With no object, every uid placeholder is empty. Version 1.3.1 names the object uid "uid";
    // any other context uses "uidTarget".
    if (object != null) {
      templateProperties = WITSMLTemplates.buildPropertiesFromDocumentPart(
          object, "target", witsmlContext);
    } else {
      templateProperties = new Properties();
      String propName = (witsmlContext == WITSMLContext.VERSION_1_3_1) ? "uid" : "uidTarget";
      
      templateProperties.setProperty("uidWell", "");
      templateProperties.setProperty("uidWellbore", "");
      templateProperties.setProperty(propName, "");
      templateProperties.setProperty("uidSource", "");      
    }

    String template = null;
    // Exceptions from generation are swallowed here without logging and produce an empty template.
    try {
      template = WITSMLTools.generateTemplate(witsmlContext, "targets", buf
          .toString(), templateProperties);
    } catch (Exception e) {
      template = "";
    }

    return template;

  }

  /**
   * Writes one location element into buf. For 1.2.0 it holds four coordinate fields plus
   * inputType. Other contexts get a uid attribute, a wellCRS reference, ten coordinate fields with
   * uom, then original and description.
   */
  private static void appendLocationTags(StringBuffer buf,
      WITSMLContext witsmlContext) {
    if (witsmlContext == WITSMLContext.VERSION_1_2_0) {
      buf.append("<location>");
      buf.append("<latitude uom=\"\"/>");
      buf.append("<longitude uom=\"\"/>");
      buf.append("<xCoord uom=\"\"/>");
      buf.append("<yCoord uom=\"\"/>");
      buf.append("<inputType/>");
      buf.append("</location>");
    } else {
      buf.append("<location uid=\"\">");
      buf.append("<wellCRS uidRef=\"\"/>");
      buf.append("<latitude uom=\"\"/>");
      buf.append("<longitude uom=\"\"/>");
      buf.append("<easting uom=\"\"/>");
      buf.append("<northing uom=\"\"/>");
      buf.append("<westing uom=\"\"/>");
      buf.append("<southing uom=\"\"/>");
      buf.append("<projectedX uom=\"\"/>");
      buf.append("<projectedY uom=\"\"/>");
      buf.append("<localX uom=\"\"/>");
      buf.append("<localY uom=\"\"/>");
      buf.append("<original/>");
      buf.append("<description/>");
      buf.append("</location>");
    }
  }

}
