/*
 * Translates between WITSML document trees and records on a WDS data server, as a base for
 * responders. The constructor opens a connection from a URL. The helpers then move values in both
 * directions. makeCommonData builds a commonData part from a map of constants and a well, set or
 * log object. processCommonData and the make*Constant methods read parts of an incoming document
 * and append ConstantData records to a collection the caller supplies. Constants are looked up by
 * alternative names, and each record written takes the first name of its list, the current time in
 * seconds and the connection's study id.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.wds;

import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.LogData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.LOG.WellData;
import com.vallavio.aberdeen.interop.units.WITSMLGeologUnits;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public abstract class WdsResponder
{
  /**
   * Both are set once by the constructor; the make* helpers read the study id through wcd.
   */
  protected WDSConnectionData wcd = null;
  protected WDSConnector wconn = null;

  /**
   * Alternative names for a creation date; getConstant tries them in this order and
   * makeDateConstant writes under the first.
   */
  protected static final String[] CREATION_DATE_NAMES = new String[] {
      "CREATION_DATE", "CREATE_DATE"
    };

  /**
   * Any failure parsing the URL or connecting is wrapped in IllegalStateException, so a subclass
   * never exists without a connector that has established its connection.
   */
  public WdsResponder(String url) {
    try {
      wcd = new WDSConnectionData(new URI(url));
      wconn = new WDSConnector(wcd);
      wconn.establishConnection();
    } catch (Exception e) {
      throw new IllegalStateException("Could not connect to data server", e);
    }
  }
  
  /**
   * Returns the first non-null entry in dictNames order, or null if nothing matches or dictNames
   * is empty; with only CREATE_DATE in the map, CREATION_DATE_NAMES finds it on the second try.
   */
  protected final ConstantData getConstant(HashMap constants, String[] dictNames) {
    ConstantData result = null;
    for (String name : dictNames) {
      result = (ConstantData)constants.get(name);
      if (result != null) {
        break;
      }
    }
    return result;
  }
  
  protected final void doStringConstant(WITSMLDocumentPart wits, String witsName, HashMap constants, String[] names) throws Exception {
    ConstantData cd = getConstant(constants, names);
    // Only type 1 constants are decoded as strings; other types are skipped without error.
    if ((cd != null) && (cd.type == 1)) {
      String data = WDSConstants.getString(cd.value);
      wits.addPart(new WITSMLDocumentPart(witsName, data));
    }
  }
  
  /**
   * Does nothing when the part is absent; names must hold at least one entry because names[0]
   * becomes the record name.
   */
  protected final void makeStringConstant(WITSMLDocumentPart wits, String witsName, String[] names, Collection dest) throws Exception{
    if (wits.hasPart(witsName)) {
      String data = wits.getPart(witsName).getTextdata();
      // The record has an empty unit, type 1 and a timestamp in whole seconds since the epoch.
      dest.add(new ConstantData(
          names[0],
          "",
          "",
          1, // type
          data.length(), data.getBytes(), "", // value
          (int)(System.currentTimeMillis()/1000), wcd.getID().get("study").toString(),
          new Property[0]));
    }    
  }
  
  protected void makeDateConstant(WITSMLDocumentPart wits, String witsName, String[] names, Collection dest) throws Exception{
    if (wits.hasPart(witsName)) {
      String data = wits.getPart(witsName).getTextdata();
      // The WITSML date text becomes a millisecond timestamp, then is re-formatted as WDS date
      // text and stored as a type 1 string.
      long date = WITSMLTools.getTimestamp(data);
      data = WDSConstants.getWDSDate(date);
      dest.add(new ConstantData(
          names[0],
          "",
          "",
          1, // type
          data.length(), data.getBytes(), "", // value
          (int)(System.currentTimeMillis()/1000), wcd.getID().get("study").toString(),
          new Property[0]));
    }    
  }
  
  protected final void makeDoubleConstant(WITSMLDocumentPart wits, String witsName, String[] names, Collection dest) throws Exception{
    if (wits.hasPart(witsName)) {
      WITSMLDocumentPart part = wits.getPart(witsName);
      String data = part.getTextdata();
      String uom = getUOM(part);
      // A present uom attribute is mapped to a geology unit tag; a missing or blank one leaves the
      // unit empty.
      if (uom != null) uom = WITSMLGeologUnits.determineGeologUnitTag(uom);
      // Text that does not parse leaves NaN, so a type 5 record is still written instead of the
      // call failing.
      double val = Double.NaN;
      try {
        val = Double.parseDouble(data);
      }
      catch(Exception e) {}
      dest.add(new ConstantData(
          names[0],
          (uom != null)?uom:"",
          "",
          5, // type
          1, WDSConstants.getBytes(val), "", // value
          (int)(System.currentTimeMillis()/1000), wcd.getID().get("study").toString(),
          new Property[0]));
    }    
  }
  
  protected final WITSMLDocumentPart makeCommonData(HashMap constants, Object baseObject, boolean witsml131a) throws Exception {
    String constval = null;
    
    WITSMLDocumentPart cd = new WITSMLDocumentPart("commonData");
    // For WITSML 1.3.1a the source element is sourceName and dTimStamp is omitted; otherwise it is
    // nameSource and the current time is added as dTimStamp.
    cd.addPart(new WITSMLDocumentPart((witsml131a)?"sourceName":"nameSource", "Paradigm WITSML Server"));
    
    if (!witsml131a)
      cd.addPart(new WITSMLDocumentPart("dTimStamp", WITSMLTools.getWITSMLDate(System.currentTimeMillis())));

    if ((constants != null) && (constants.containsKey("CREATE_DATE") || constants.containsKey("CREATION_DATE"))) {
      try {
        // CREATE_DATE wins over CREATION_DATE; any failure decoding the date just leaves
        // dTimCreation out.
        ConstantData c_data = (ConstantData)constants.get("CREATE_DATE");
        if (c_data == null)
          c_data = (ConstantData)constants.get("CREATION_DATE");
        Date date = WDSConstants.getDate(WDSConstants.getString(c_data.value));
        cd.addPart(new WITSMLDocumentPart("dTimCreation", WITSMLTools.getWITSMLDate(date)));
      }
      catch(Exception e) {
        // we wont put create_date
      }
    }
    
    if (baseObject != null) {
      if (baseObject instanceof WellData) {
        WellData d = (WellData)baseObject;
        // dtm holds seconds, so it is multiplied by the long 1000L to get milliseconds without int
        // overflow.
        cd.addPart(new WITSMLDocumentPart("dTimLastChange", WITSMLTools.getWITSMLDate(d.dtm * 1000L)));
      }
      else if (baseObject instanceof SetData) {
        SetData d = (SetData)baseObject;
        cd.addPart(new WITSMLDocumentPart("dTimLastChange", WITSMLTools.getWITSMLDate(d.dtm * 1000L)));
      }
      else if (baseObject instanceof LogData) {
        LogData d = (LogData)baseObject;
        cd.addPart(new WITSMLDocumentPart("dTimLastChange", WITSMLTools.getWITSMLDate(d.dtm * 1000L)));
      }
    }
    
    if ((constants != null) && (constants.containsKey("STATUS"))) {
      try {
        constval = WDSConstants.getString(((ConstantData)constants.get("STATUS")).value).trim();
        // STATUS P maps to plan and A to actual, capitalised for versions other than 1.3.1a; any
        // other value adds no itemState.
        if (constval.equalsIgnoreCase("P"))
          cd.addPart(new WITSMLDocumentPart("itemState", (witsml131a)?"plan":"Plan"));
        else if (constval.equalsIgnoreCase("A"))
          cd.addPart(new WITSMLDocumentPart("itemState", (witsml131a)?"actual":"Actual"));
      }
      catch(Exception e) {}
    }    
    
    return cd;
  }
  
  /**
   * Appends records to dest whenever commonData exists, but returns true only when dTimLastChange
   * was copied onto a well, set or log data object.
   */
  protected final boolean processCommonData(WDSDataItem wdi, WITSMLDocumentPart witsmlObject, boolean witsml131a, Collection dest) throws Exception {
    if (!witsmlObject.hasPart("commonData"))
      return false;
    
    WITSMLDocumentPart cd = witsmlObject.getPart("commonData");
    makeDateConstant(cd, "dTimCreation", CREATION_DATE_NAMES, dest);
    
    if (cd.hasPart("itemState")) {
      String val = cd.getPart("itemState").getTextdata().trim();
  
      if (val.length() > 0) {
        // Only the first letter is kept, upper-cased, so "plan" or "Plan" becomes "P", the code
        // makeCommonData reads back.
        val = val.substring(0, 1).toUpperCase();
        dest.add(new ConstantData(
          "STATUS",
          "",
          "",
          1, // type
          val.length(), val.getBytes(), "", // value
          (int)(System.currentTimeMillis()/1000), wcd.getID().get("study").toString(),
          new Property[0]));
      }
    }
    
    if (cd.hasPart("dTimLastChange") && (wdi.getDataObject() != null)) {
      String val = cd.getPart("dTimLastChange").getTextdata();
      // The millisecond timestamp is divided down to seconds to match the units of dtm.
      int itemDate = (int)(WITSMLTools.getTimestamp(val) / 1000);
    
      if (wdi.getDataObject() instanceof WellData) {
        ((WellData)wdi.getDataObject()).dtm = itemDate;
        return true;
      }
      else if (wdi.getDataObject() instanceof SetData) {
        ((SetData)wdi.getDataObject()).dtm = itemDate;
        return true;
      }
      else if (wdi.getDataObject() instanceof LogData) {
        ((LogData)wdi.getDataObject()).dtm = itemDate;
        return true;
      }    
    }
  
    return false;
  }
  
  /**
   * A blank uom attribute is treated the same as a missing one and gives null.
   */
  public static final String getUOM(WITSMLDocumentPart wdp) {
    String attr = null;
    if (wdp != null) {
      attr = wdp.getAttribute("uom");
      if ((attr != null) && (attr.trim().length() == 0)) 
        attr = null;
    }
    return attr;
  }
  
  /**
   * Any exception while looking up the named part yields null instead of propagating.
   */
  public static final String getUOM(WITSMLDocumentPart wdp, String partName) {
    String attr = null;
    if (wdp != null) {
      try {
        wdp = wdp.getPart(partName);
        attr = getUOM(wdp);
      }
      catch(Exception e) {}
    }
    return attr;
  }    
}
