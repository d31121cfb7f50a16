/*
 * Builds the query XML for wellbores in the same shape as the well template. The requested element
 * names go into a buffer, and the key attributes are worked out from the given object. Both then
 * go to WITSMLTools.generateTemplate under the wellbores container, and any failure gives an empty
 * string.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Properties;

/**
 * Builds the WITSML query template for wellbores. Version 1.2.0 uses prefixed element names such
 * as nameWellbore and keys the wellbore by uidWellbore; later versions use name and uid.
 */
public class WellboreTemplates {

  /**
   * Without showAll, only the names are requested. Given properties become the attributes of the
   * wellbore element. Without them, a well object asks for its wellbores and a wellbore object
   * for itself.
   */
  public static String wellboreTemplate(WITSMLDocumentPart object,
      WITSMLContext witsmlContext, Properties properties, boolean showAll) {
    StringBuffer buf = new StringBuffer();
    boolean v120 = witsmlContext == WITSMLContext.VERSION_1_2_0;

    // nameWell is requested in every version, ahead of the wellbore name.
    buf.append("<nameWell/>");
    buf.append(v120 ? "<nameWellbore/>" : "<name/>");
    if (showAll) {
      if (v120) {
        buf.append("<nameParentWellbore/>");
        buf.append("<uidParentWellbore/>");
      } else {
        // Newer versions name the parent through a uidRef attribute instead of the two 1.2.0
        // elements.
        buf.append("<parentWellbore uidRef=\"\"/>");
        buf.append("<number/>");
        buf.append("<suffixAPI/>");
        buf.append("<numGovt/>");
      }
      buf.append("<statusWellbore/>");
      buf.append("<purposeWellbore/>");
      buf.append("<typeWellbore/>");
      buf.append("<shape/>");
      buf.append("<dTimKickoff/>");
      buf.append("<mdCurrent uom=\"\"/>");
      buf.append("<tvdCurrent uom=\"\"/>");
      buf.append("<mdKickoff uom=\"\"/>");
      buf.append("<tvdKickoff uom=\"\"/>");
      buf.append("<mdPlanned uom=\"\"/>");
      buf.append("<tvdPlanned uom=\"\"/>");
      buf.append(WITSMLTemplates.createCommonDataTemplate(object, witsmlContext));
    }

    Properties templateProperties = properties;
    if (templateProperties == null) {
      templateProperties = new Properties();
      String uidName = v120 ? "uidWellbore" : "uid";
      String uidWell = null;
      String uid = null;
      // A well object fills only uidWell, taken from uid or, in 1.2.0, from uidWell, and leaves
      // the wellbore key empty.
      if (object != null && object.getName().equals("well")) {
        uidWell = object.getAttribute(v120 ? "uidWell" : "uid");
      } else if (object != null) {
        uidWell = object.getAttribute("uidWell");
        // A wellbore object supplies its own key, and any other object supplies its uidWellbore;
        // for example, in 1.3.1 a wellbore with uid B1 and uidWell W1 gives uidWell W1 and uid B1.
        uid = object.getName().equals("wellbore") ? object.getAttribute(uidName) : object.getAttribute("uidWellbore");
      }
      // Both keys are always set, and left empty when unknown, so a null object produces empty
      // uidWell and wellbore keys.
      templateProperties.setProperty("uidWell", uidWell == null ? "" : uidWell);
      templateProperties.setProperty(uidName, uid == null ? "" : uid);
    }

    String template = null;
    try {
      template = WITSMLTools.generateTemplate(witsmlContext, "wellbores", buf
          .toString(), templateProperties);
    } catch (Exception e) {
      // An empty string signals that generateTemplate threw.
      template = "";
    }
    return template;
  }
}
