/*
 * Serves WITSML well objects from a WDS repository for query, add, update and delete. Queries map
 * each requested uid to repository wells and read each well's WELL_HEADER set into a
 * name-to-constant map. Those constants become WITSML elements, with numeric values converted into
 * the units the query asks for. Add and update go the other way: makeWellConstants turns request
 * elements into header constants, which are written with the well item in one writeToStore call.
 * Every entry point takes the study from the inherited wcd's ID map and the repository from wconn,
 * and picks the uid attribute name by WITSML version.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.wds;

import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.KeyType;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.WellData;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSStringValidate;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ConvertValue;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WellResponder
  extends WdsResponder
  implements ObjectResponder
{
  /**
   * Header-constant name for the government number; each *_NAMES array below ties one WITSML
   * element to its constant name or aliases and is handed to the inherited helpers on the read and
   * write paths.
   */
  protected static final String[] GOVNAME_NAMES = { "UNIQUE_WELL_ID" };
  private static final String[] OPERATOR_NAMES = { "OPERATOR" };
  /**
   * Two aliases, so this element is tied to either constant name.
   */
  private static final String[] FIELD_NAMES = { "FIELD", "FN" };
  private static final String[] BLOCK_NAMES = { "BLOCK" };
  private static final String[] COUNTRY_NAMES = { "COUNTRY", "CTRY" };
  private static final String[] STATE_NAMES = { "STATE" };
  private static final String[] COUNTY_NAMES = { "COUN", "COUNTY" };
  private static final String[] APINUM_NAMES = { "API_NUMBER" };
  
  
  private static final String[] GROUNDELEV_NAMES = { "SURFACE_ELEV" };
  
  private static final String[] WATERDEPTH_NAMES = { "DEPTH_WATER" };
  
  /**
   * LATITUDE_NAMES through PROJECTED_Y_NAMES are passed only when writing; the query path looks
   * these constants up by literal key instead.
   */
  private static final String[] LATITUDE_NAMES = { "LATITUDE" };
  
  private static final String[] LONGITUDE_NAMES = { "LONGITUDE" };
  
  private static final String[] PROJECTED_X_NAMES = { "X_LOCATION" };
  
  private static final String[] PROJECTED_Y_NAMES = { "Y_LOCATION" };
  

  public WellResponder(String url)
  {
    super(url);
  }
  
  /**
   * Builds a wells document from every well element in the request and prints it for the given
   * version. A null uid skips the element. A blank uid returns all wells, but only the first blank
   * one does so. Later blank uids go to the named lookup with an empty name, which keeps only
   * wells whose name is empty. Example: uids "", "A", "" give all wells, then well A, then the
   * empty-name matches.
   */
  public String processQuery(WITSMLDocumentPart part, WITSMLContext context)
    throws WITSMLServerException
  {
    String result = null;
    

    try
    {
      WITSMLDocumentPart wellsPart = new WITSMLDocumentPart("wells");
      

      int allWellsDone = 0;
      // Version 1.3.1 uses uid and name; other versions use uidWell and nameWell.
      boolean isVersion131 = context == WITSMLContext.VERSION_1_3_1;
      
      Iterator iterator = ((Vector)part.getParts("well")).iterator();
      while (iterator.hasNext())
      {
        WITSMLDocumentPart wellPart = (WITSMLDocumentPart)iterator.next();
        

        String uid = wellPart.getAttribute(isVersion131 ? "uid" : "uidWell");
        if (uid != null)
        {

          // An empty uid requests all wells, but only once per query
          if ((uid.trim().length() == 0) && (allWellsDone == 0))
          {
            Vector allWells = createWells(wellPart, isVersion131);
            wellsPart.addParts("well", allWells);
            allWellsDone = 1;
          }
          else
          {
            Vector wells = createWells(uid, wellPart, isVersion131);
            wellsPart.addParts("well", wells);
          }
        }
      }
      


      if (wellsPart != null) {
        // Printed even when no well matched.
        result = WITSMLDocumentPart.print(wellsPart, context, true, false, true);
      }
    } catch (WITSMLServerException e) {
      throw e;
    } catch (Exception e) {}
    

    return result;
  }
  

  /**
   * Builds one WITSML well element per matching repository well. A non-empty name loads just that
   * well; a null or empty name scans every well in the project. Non-server exceptions are printed,
   * and the wells built so far are returned.
   */
  private Vector createWells(String wellName, WITSMLDocumentPart part, boolean isVersion131)
    throws WITSMLServerException
  {
    Vector wells = new Vector();
    try
    {
      String study = wcd.getID().get("study").toString();
      WDSRepository repository = wconn.getRepository();
      Collection items = null;
      
      if ((wellName != null) && (wellName.length() != 0))
      {
        WDSDataItem wellItem = new WDSDataItem("well", study, wcd.getHostName(), wellName, "", "", null);
        

        // After loadItem, wellItem stands for the loaded well, so its data object feeds
        // makeCommonData below.
        repository.loadItem(wellItem);
        Vector single = new Vector();
        single.add(wellItem);
        items = single;
      }
      else
      {
        items = repository.getWDSDataItems(new WDSDataItem("project", study, wcd.getHostName(), "", "", "", null));
      }
      



      Iterator itemIterator = items.iterator();
      
      while (itemIterator.hasNext())
      {
        WDSDataItem item = (WDSDataItem)itemIterator.next();
        

        // A null name keeps every item; otherwise only an exact name match survives.
        if ((wellName == null) || (item.getWellName().equals(wellName)))
        {
          WITSMLDocumentPart wellPart = new WITSMLDocumentPart("well");
          
          wellPart.setAttribute(isVersion131 ? "uid" : "uidWell", item.getWellName());
          wellPart.addPart(new WITSMLDocumentPart(isVersion131 ? "name" : "nameWell", item.getWellName()));
          


          // Asks for this well's WELL_HEADER set; only its CONSTANT entries are used, and a later
          // constant with the same name replaces an earlier one in the map.
          WDSDataItem headerItem = new WDSDataItem("set", study, wcd.getHostName(), item.getWellName(), "WELL_HEADER", "", null);
          


          Collection headerItems = repository.getWDSDataItems(headerItem);
          

          // Constants of the well header, keyed by name
          HashMap constants = new HashMap();
          
          Iterator headerIterator = headerItems.iterator();
          while (headerIterator.hasNext())
          {
            WDSDataItem headerEntry = (WDSDataItem)headerIterator.next();
            
            if (headerEntry.getDataType() == WDSDataItem.CONSTANT)
            {

              ConstantData constantData = (ConstantData)headerEntry.getDataObject();
              constants.put(constantData.name, constantData);
            }
          }
          

          doStringConstant(wellPart, "numGovt", constants, GOVNAME_NAMES);
          
          doStringConstant(wellPart, "field", constants, FIELD_NAMES);
          
          doStringConstant(wellPart, "country", constants, COUNTRY_NAMES);
          
          doStringConstant(wellPart, "state", constants, STATE_NAMES);
          
          doStringConstant(wellPart, "county", constants, COUNTY_NAMES);
          
          doStringConstant(wellPart, "block", constants, BLOCK_NAMES);
          
          doStringConstant(wellPart, "operator", constants, OPERATOR_NAMES);
          
          doStringConstant(wellPart, "numAPI", constants, APINUM_NAMES);
          



          ConstantData constantData = getConstant(constants, GROUNDELEV_NAMES);
          // Type 5 marks a double constant here. The value is converted from its stored units,
          // with the source unit system given as the third argument, to the uom that getUOM reads
          // from the query's groundElevation element. The resulting target unit becomes the uom
          // attribute.
          if ((constantData != null) && (constantData.type == 5))
          {
            ConvertValue convertValue = new ConvertValue(WDSConstants.getDouble(constantData.value), constantData.units, "Geolog");
            
            convertValue.convertValue(getUOM(part, "groundElevation"));
            
            WITSMLDocumentPart elevationPart = new WITSMLDocumentPart("groundElevation", String.valueOf(convertValue.value));
            
            elevationPart.setAttribute("uom", convertValue.tgtUnits);
            wellPart.addPart(elevationPart);
          }
          



          // Same conversion as ground elevation, against the uom of the query's waterDepth
          // element.
          constantData = getConstant(constants, WATERDEPTH_NAMES);
          if ((constantData != null) && (constantData.type == 5))
          {
            ConvertValue convertValue = new ConvertValue(WDSConstants.getDouble(constantData.value), constantData.units, "Geolog");
            
            convertValue.convertValue(getUOM(part, "waterDepth"));
            
            WITSMLDocumentPart depthPart = new WITSMLDocumentPart("waterDepth", String.valueOf(convertValue.value));
            
            depthPart.setAttribute("uom", convertValue.tgtUnits);
            wellPart.addPart(depthPart);
          }
          


          // Shared so latitude/longitude and projected X/Y land in one wellLocation element,
          // created by whichever pair is written first.
          WITSMLDocumentPart locationPart = null;
          // Both coordinates must exist; a lone latitude or longitude is dropped. Type 1 (string)
          // and type 5 (double) values are copied as text, with no unit conversion and no uom.
          if ((constants.containsKey("LATITUDE")) && (constants.containsKey("LONGITUDE")))
          {
            ConstantData latitudeData = (ConstantData)constants.get("LATITUDE");
            
            ConstantData longitudeData = (ConstantData)constants.get("LONGITUDE");
            
            if ((latitudeData.type == 1 || latitudeData.type == 5) && (longitudeData.type == 1 || longitudeData.type == 5))
            {
              String latitude = latitudeData.type == 5 ? String.valueOf(WDSConstants.getDouble(latitudeData.value)) : WDSConstants.getString(latitudeData.value);
              String longitude = longitudeData.type == 5 ? String.valueOf(WDSConstants.getDouble(longitudeData.value)) : WDSConstants.getString(longitudeData.value);
              

              if (locationPart == null)
              {
                locationPart = new WITSMLDocumentPart("wellLocation");
                wellPart.addPart(locationPart);
              }
              

              locationPart.addPart(new WITSMLDocumentPart("latitude", latitude));
              
              locationPart.addPart(new WITSMLDocumentPart("longitude", longitude));
            }
          }
          
          if ((constants.containsKey("X_LOCATION")) && (constants.containsKey("Y_LOCATION")))
          {
            ConstantData xData = (ConstantData)constants.get("X_LOCATION");
            
            ConstantData yData = (ConstantData)constants.get("Y_LOCATION");
            
            // Projected coordinates need numeric (type 5) values, unlike latitude and longitude;
            // both must qualify or neither is written.
            if ((xData.type == 5) && (yData.type == 5))
            {
              // Requested units come from the query's location element, if any
              WITSMLDocumentPart queryLocationPart = null;
              // If the lookup throws, queryLocationPart stays null and null is what getUOM
              // receives for both coordinates.
              try {
                queryLocationPart = part.getPart("welllocation");
              }
              catch (Exception e) {}
              
              ConvertValue xValue = new ConvertValue(WDSConstants.getDouble(xData.value), xData.units, "Geolog");
              
              xValue.convertValue(getUOM(queryLocationPart, "projectedX"));
              
              ConvertValue yValue = new ConvertValue(WDSConstants.getDouble(yData.value), yData.units, "Geolog");
              
              yValue.convertValue(getUOM(queryLocationPart, "projectedY"));
              

              if (locationPart == null)
              {
                locationPart = new WITSMLDocumentPart("wellLocation");
                wellPart.addPart(locationPart);
              }
              


              WITSMLDocumentPart projectedXPart = new WITSMLDocumentPart("projectedX", String.valueOf(xValue.value));
              
              projectedXPart.setAttribute("uom", xValue.tgtUnits);
              locationPart.addPart(projectedXPart);
              
              WITSMLDocumentPart projectedYPart = new WITSMLDocumentPart("projectedY", String.valueOf(yValue.value));
              
              projectedYPart.setAttribute("uom", yValue.tgtUnits);
              locationPart.addPart(projectedYPart);
            }
          }
          
          // Common data is built from the whole header map plus the well's own data object.
          wellPart.addPart(makeCommonData(constants, item.getDataObject(), isVersion131));
          

          wells.add(wellPart);
        }
      }
    } catch (WITSMLServerException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return wells;
  }
  

  private Vector createWells(WITSMLDocumentPart part, boolean isVersion131)
    throws WITSMLServerException
  {
    // A null name disables the name filter, so every well in the project is returned.
    return createWells(null, part, isVersion131);
  }
  

  public void shutdown()
  {
    // Releases the repository connection; does nothing when no connection was made.
    if (wconn != null) wconn.disconnect();
  }
  

  /**
   * Deletes one named well. Exactly one well element with a non-blank uid is required, and the
   * well must exist; otherwise the result is -102. The well is removed only if every set it holds
   * is WELL_HEADER or REFERENCE; any other set gives -206. Other exceptions are wrapped as -999.
   */
  public void processDelete(WITSMLDocumentPart part, WITSMLContext context)
    throws WITSMLServerException
  {
    try
    {
      int isVersion131 = context == WITSMLContext.VERSION_1_3_1 ? 1 : 0;
      

      Vector wellParts = (Vector)part.getParts("well");
      // Zero or several well elements are rejected, so one delete removes at most one well.
      if (wellParts.size() != 1) {
        throw new WITSMLServerException((short)-102);
      }
      WITSMLDocumentPart wellPart = (WITSMLDocumentPart)wellParts.get(0);
      
      String uid = wellPart.getAttribute(isVersion131 != 0 ? "uid" : "uidWell");
      
      if (uid == null) {
        throw new WITSMLServerException((short)-102);
      }
      String wellName = uid.trim();
      
      if (wellName.length() == 0) {
        throw new WITSMLServerException((short)-102);
      }
      String study = wcd.getID().get("study").toString();
      

      WDSRepository repository = wconn.getRepository();
      

      WDSDataItem wellItem = new WDSDataItem("well", study, wcd.getHostName(), wellName, "", "", null);
      

      if (!repository.canFind(wellItem)) {
        throw new WITSMLServerException((short)-102);
      }
      Collection items = repository.getWDSDataItems(wellItem);
      // A well holding sets other than its header and reference cannot be deleted
      boolean hasOtherSets = false;
      Iterator iterator = items.iterator();
      while (iterator.hasNext()) {
        WDSDataItem item = (WDSDataItem)iterator.next();
        
        // Stops at the first other set; for example, sets WELL_HEADER, REFERENCE, LOGS give -206
        // as soon as LOGS is seen.
        String setName = item.getSetName();
        if ((!setName.equals("WELL_HEADER")) && (!setName.equals("REFERENCE")))
        {
          hasOtherSets = true;
          break;
        }
      }
      if (hasOtherSets) throw new WITSMLServerException((short)-206);
      repository.removeObject(wellItem);
      return;
    }
    catch (WITSMLServerException e) {
      throw e;
    } catch (Exception e) {
      throw new WITSMLServerException((short)-999, e);
    }
  }
  

  /**
   * Creates one well and its header constants, and returns the stored well name. The name comes
   * from the uid, else from the name element, else it is generated.
   */
  public String processAdd(WITSMLDocumentPart part, WITSMLContext context)
    throws WITSMLServerException
  {
    try
    {
      boolean isVersion131 = context == WITSMLContext.VERSION_1_3_1;
      

      Vector wellParts = (Vector)part.getParts("well");
      if (wellParts.size() != 1) {
        throw new WITSMLServerException((short)-102);
      }
      WITSMLDocumentPart wellPart = (WITSMLDocumentPart)wellParts.get(0);
      
      // Unlike update and delete, a blank uid is allowed here; only a missing attribute gives
      // -102.
      String uid = wellPart.getAttribute(isVersion131 ? "uid" : "uidWell");
      
      if (uid == null) {
        throw new WITSMLServerException((short)-102);
      }
      String study = wcd.getID().get("study").toString();
      

      WDSRepository repository = wconn.getRepository();
      

      String wellName = uid.trim();
      
      if (wellName.length() == 0)
      {
        WITSMLDocumentPart namePart = wellPart.getPart(isVersion131 ? "name" : "nameWell");
        
        // The name element's text is passed through validateName with argument 2; if that gives a
        // non-empty name, it is validated again below and checked for existence.
        wellName = WDSStringValidate.validateName(namePart.getTextdata(), 2);
      }
      


      if (wellName.length() == 0)
      {
        // Generate the first free default well name
        Collection projectItems = repository.getWDSDataItems(new WDSDataItem("project", study, wcd.getHostName(), "", "", "", null));
        HashMap existingWells = new HashMap();
        Iterator iterator = projectItems.iterator();
        while (iterator.hasNext()) {
          WDSDataItem item = (WDSDataItem)iterator.next();
          existingWells.put(item.getWellName(), item);
        }
        // Picks the lowest free Well_<n> among the project's well names: with Well_1 and Well_2
        // taken this yields Well_3, and with only Well_2 taken it yields Well_1.
        int i = 1;
        while (true)
        {
          wellName = "Well_" + i;
          if (existingWells.get(wellName) == null) {
            break;
          }
          i++;
        }
      }
      else
      {
        // A given or derived name must not already exist; -201 if the repository can find it.
        wellName = WDSStringValidate.validateName(wellName, 2);
        

        WDSDataItem existingItem = new WDSDataItem("well", study, wcd.getHostName(), wellName, "", "", null);
        

        if (repository.canFind(existingItem)) {
          throw new WITSMLServerException((short)-201);
        }
      }
      
      Vector storeItems = new Vector();
      WellData wellData = new WellData();
      wellData.name = wellName;
      // Creation time in whole seconds since the epoch, cast to int.
      wellData.dtm = ((int)(System.currentTimeMillis() / 1000));
      

      wellData.properties = new Property[0];
      


      WDSDataItem wellItem = new WDSDataItem("well", study, wcd.getHostName(), wellName, "", "", null);
      wellItem.setDataObject(wellData);
      storeItems.add(wellItem);
      

      // Header constants are built from the request before processCommonData, which receives this
      // collection together with the well item.
      Collection constants = makeWellConstants(wellPart);
      

      processCommonData(wellItem, wellPart, isVersion131, constants);
      


      // Header constants go into the WELL_HEADER set, the same set the query path reads back.
      WDSDataItem constantItem = new WDSDataItem("constant", study, wcd.getHostName(), wellName, "WELL_HEADER", "", null);
      
      constantItem.setDataObject(constants);
      storeItems.add(constantItem);
      

      // The well and its header are passed to writeToStore together in one call.
      wconn.writeToStore(storeItems, null);
      

      return wellName;
    }
    catch (WITSMLServerException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw new WITSMLServerException((short)-999, e);
    }
  }
  


  /**
   * Turns request elements into header constants. These are strings, doubles, the four location
   * values nested under wellLocation, the creation date from commonData, and a STATUS constant
   * derived from itemState.
   */
  private Collection makeWellConstants(WITSMLDocumentPart part)
    throws Exception
  {
    Vector constants = new Vector();
    makeStringConstant(part, "numGovt", GOVNAME_NAMES, constants);
    
    makeStringConstant(part, "field", FIELD_NAMES, constants);
    
    makeStringConstant(part, "country", COUNTRY_NAMES, constants);
    
    makeStringConstant(part, "state", STATE_NAMES, constants);
    
    makeStringConstant(part, "county", COUNTY_NAMES, constants);
    
    makeStringConstant(part, "block", BLOCK_NAMES, constants);
    
    makeStringConstant(part, "operator", OPERATOR_NAMES, constants);
    
    makeStringConstant(part, "numAPI", APINUM_NAMES, constants);
    
    makeDoubleConstant(part, "groundElevation", GROUNDELEV_NAMES, constants);
    
    makeDoubleConstant(part, "waterDepth", WATERDEPTH_NAMES, constants);
    

    if (part.hasPart("wellLocation"))
    {
      WITSMLDocumentPart locationPart = part.getPart("wellLocation");
      
      // Latitude and longitude are written as double constants, though the query path also accepts
      // string constants for them.
      makeDoubleConstant(locationPart, "latitude", LATITUDE_NAMES, constants);
      
      makeDoubleConstant(locationPart, "longitude", LONGITUDE_NAMES, constants);
      
      makeDoubleConstant(locationPart, "projectedX", PROJECTED_X_NAMES, constants);
      
      makeDoubleConstant(locationPart, "projectedY", PROJECTED_Y_NAMES, constants);
    }
    
    if (part.hasPart("commonData"))
    {

      WITSMLDocumentPart commonPart = part.getPart("commonData");
      

      makeDateConstant(commonPart, "dTimCreation", CREATION_DATE_NAMES, constants);
      


      if (commonPart.hasPart("itemState"))
      {
        WITSMLDocumentPart statePart = commonPart.getPart("itemState");
        
        String state = statePart.getTextdata().trim();
        if (state.length() > 0)
        {
          // The status is stored as the upper-cased first letter of the item state
          String status = state.substring(0, 1).toUpperCase();
          

          // STATUS is a type 1 (string) constant holding the upper-cased first letter; for
          // example, itemState "actual" stores "A". Its length and bytes come from that one-letter
          // string, and it is stamped with the current time in seconds and the study.
          constants.add(new ConstantData("STATUS", "", "", 1, status.length(), status.getBytes(), "", (int)(System.currentTimeMillis() / 1000), wcd.getID().get("study").toString(), new Property[0]));
          
        }
      }
    }
    


    return constants;
  }
  

  /**
   * Updates one existing well, with the same -102 checks as delete on the well element and uid.
   * Existence is checked by a KeyWell query that must return exactly one item. The well item is
   * stored only when processCommonData returns true, and the header constants only when the
   * request produced any. If neither applies, writeToStore gets an empty list.
   */
  public void processUpdate(WITSMLDocumentPart part, WITSMLContext context)
    throws WITSMLServerException
  {
    try
    {
      boolean isVersion131 = context == WITSMLContext.VERSION_1_3_1;
      

      Vector wellParts = (Vector)part.getParts("well");
      if (wellParts.size() != 1) {
        throw new WITSMLServerException((short)-102);
      }
      WITSMLDocumentPart wellPart = (WITSMLDocumentPart)wellParts.get(0);
      
      String uid = wellPart.getAttribute(isVersion131 ? "uid" : "uidWell");
      
      if (uid == null) {
        throw new WITSMLServerException((short)-102);
      }
      String wellName = uid.trim();
      
      if (wellName.length() == 0) {
        throw new WITSMLServerException((short)-102);
      }
      String study = wcd.getID().get("study").toString();
      

      WDSRepository repository = wconn.getRepository();
      

      WDSDataItem queryItem = new WDSDataItem("well", study, wcd.getHostName(), wellName, "", "", null);
      



      // Exactly one hit is required; zero hits or several hits both give -102.
      Collection items = repository.getWDSDataItems(queryItem, KeyType.KeyWell);
      if ((items == null) || (items.size() != 1)) {
        throw new WITSMLServerException((short)-102);
      }
      WDSDataItem wellItem = (WDSDataItem)items.iterator().next();
      

      Vector storeItems = new Vector();
      


      Collection constants = makeWellConstants(wellPart);
      

      if (processCommonData(wellItem, wellPart, isVersion131, constants)) {
        storeItems.add(wellItem);
      }
      if (constants.size() > 0)
      {

        // New constants are written into the same WELL_HEADER set that add creates and query
        // reads.
        WDSDataItem constantItem = new WDSDataItem("constant", study, wcd.getHostName(), wellName, "WELL_HEADER", "", null);
        
        constantItem.setDataObject(constants);
        storeItems.add(constantItem);
      }
      
      wconn.writeToStore(storeItems, null);
    } catch (WITSMLServerException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw new WITSMLServerException((short)-999, e);
    }
  }
}
