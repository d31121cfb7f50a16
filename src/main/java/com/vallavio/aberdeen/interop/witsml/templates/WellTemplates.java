/*
 * Builds the query XML for wells. It lists the element names to request in a buffer, works out the
 * well's key attribute, and hands both to WITSMLTools.generateTemplate under the wells container.
 * Any failure there gives an empty string rather than an exception.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

/**
 * Builds the WITSML query template for wells. Version 1.2.0 names the well nameWell and keys it by
 * uidWell; later versions use name and uid.
 */
public class WellTemplates {

  /**
   * Without showAll, only the name is requested. Given properties become the attributes of the
   * well element; without them the uid comes from the object, or is left empty to ask for every
   * well.
   */
  public static String wellTemplate(WITSMLDocumentPart object,
      WITSMLContext witsmlContext, Properties properties, boolean showAll) {
    StringBuffer buf = new StringBuffer();
    // Compared by identity, so every other context, including null, takes the newer element names.
    boolean v120 = witsmlContext == WITSMLContext.VERSION_1_2_0;

    buf.append(v120 ? "<nameWell/>" : "<name/>");
    if (showAll) {
      buf.append("<nameLegal/>");
      buf.append("<numLicense/>");
      buf.append("<numGovt/>");
      buf.append("<field/>");
      buf.append("<country/>");
      buf.append("<state/>");
      buf.append("<county/>");
      buf.append("<region/>");
      buf.append("<district/>");
      buf.append("<block/>");
      buf.append("<timeZone/>");
      buf.append("<operator/>");
      buf.append("<numAPI/>");
      buf.append("<statusWell/>");
      buf.append("<purposeWell/>");
      buf.append("<dTimSpud/>");
      // The uom attributes are left empty so that the unit is requested along with the value.
      buf.append("<groundElevation uom=\"\"/>");
      buf.append("<waterDepth uom=\"\"/>");
      buf.append(WITSMLTemplates.createCommonDataTemplate(object, witsmlContext));
    }

    Properties templateProperties = properties;
    // Properties from the caller are used as given, with no uid added, so they must already hold
    // the key.
    if (templateProperties == null) {
      templateProperties = new Properties();
      String uidName = v120 ? "uidWell" : "uid";
      String uid = null;
      // For example, with 1.3.1 and a wellbore object whose uidWell is W1, the else branch reads
      // uidWell and the query keys on uid W1; with a null object the key stays empty.
      if (object != null && object.getName().equals("well")) {
        uid = object.getAttribute(uidName);
      } else if (object != null) {
        uid = object.getAttribute("uidWell");
      }
      templateProperties.setProperty(uidName, uid == null ? "" : uid);
    }

    String template = null;
    try {
      template = WITSMLTools.generateTemplate(witsmlContext, "wells", buf
          .toString(), templateProperties);
    } catch (Exception e) {
      // Callers get an empty string here and must treat it as no query.
      template = "";
    }
    return template;
  }
}
