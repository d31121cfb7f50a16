/*
 * Polls a WITSML store for the trajectory stations of one well, wellbore and trajectory, whose
 * identifiers come from the config attributes. Each checkForUpdate call first runs
 * updateAvailable, which may fetch a small trajectory header and compare its mdMx against the last
 * depth seen. Only then does retrieveDataUpdate query the stations, narrowed by that header's
 * depth range. The header, startIndex and endIndex persist between polls. The store's answer or
 * error is wrapped in a PollingObject; null is returned when nothing new was found.
 */
package com.vallavio.aberdeen.interop.witsml.poll;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.mappings.witsml.NoTrajectoryStationsException;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLSoap;
import com.vallavio.aberdeen.interop.witsml.WITSMLSoapException;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.templates.TrajectoryTemplates;

import java.util.Collection;
import java.util.Properties;

import org.apache.log4j.Level;
import org.xml.sax.InputSource;

public class PollingTrajectorySource implements PollingSource {

  private WITSMLContext context = null;
  private String description = null;
  private boolean cache = false;

  private DynamicWitsmlParser parser = null;

  private PollingConfig config = null;

  private String well = null;
  private String wellbore = null;
  private String trajectory = null;

  private WITSMLSoap soapconn = null;

  /**
   * Negative infinity marks an index as not yet known; retrieveDataUpdate sends an empty string in
   * place of that marker.
   */
  private double startIndex = Double.NEGATIVE_INFINITY;
  private double endIndex = Double.NEGATIVE_INFINITY;

  /**
   * Only refreshed by the header branch of updateAvailable, so under a WDS sink or overwrite mode
   * it keeps its last value, null at first.
   */
  private WITSMLDocumentPart trajectoryHeader = null;

  public PollingTrajectorySource(PollingConfig config) throws WITSMLSoapException {

    setConfig(config);
    soapconn = WITSMLSoap.getInstance(config.getEndpoint());
    // The context from the shared SOAP connection decides the WITSML version, which picks the
    // element and key names used in every query below.
    setContext(soapconn.getContext());
    parser = new DynamicWitsmlParser();

  }
  
  /**
   * getCache
   *
   * @return boolean -
   */
  @Override()
  public boolean getCache() {
    return cache;
  }

  /**
   * getContext
   *
   * @return WITSMLContext -
   */
  @Override()
  public WITSMLContext getContext() {
    return context;
  }

  /**
   * getDescription
   *
   * @return String -
   */
  @Override()
  public String getDescription() {

    // Falls back to the config's string form when no description has been set.
    if (description == null) {
      return config.toString();
    }
    else {
      return description;
    }
  }

  /**
   * retrieveDataUpdate
   *
   * @return PollingObject -
   */
  public PollingObject retrieveDataUpdate() throws Exception {

    PollingObject response = new PollingObject();

    long startReadTime = System.currentTimeMillis();

    Properties props = new Properties();
    StringBuffer query = new StringBuffer();

    props.setProperty("uidWell", well);

    props.setProperty("uidWellbore", wellbore);

    // The context is compared by identity with the 1.2.0 constant; that version names the
    // trajectory key uidTraj, any other context uses uid.
    if (getContext() == WITSMLContext.VERSION_1_2_0) {
      props.setProperty("uidTraj", trajectory);
    }
    else {
      props.setProperty("uid", trajectory);
    }

    //fill in the template
    //we may not have received the trajectory header yet
    if (trajectoryHeader == null) {
      // Without a header the template carries no depth range, so the whole set of stations is
      // requested.
      query.append(TrajectoryTemplates.createTrajectoryStationsTemplate(getContext(),
        props));
    }
    else {
      //get the indexes
      if (trajectoryHeader.hasPart("mdMn")) {
        // The header is changed in place to bound the request. Example: previous endIndex 1200,
        // new mdMx 1350, last sink write fine: updateAvailable sets startIndex 1200 and endIndex
        // 1350, so the query asks for mdMn 1200 to mdMx 1350.
        trajectoryHeader.getPart("mdMn").setTextdata( (startIndex != Double.
          NEGATIVE_INFINITY ? Double.toString(startIndex) : ""));
      }

      if (trajectoryHeader.hasPart("mdMx")) {
        trajectoryHeader.getPart("mdMx").setTextdata( (endIndex != Double.
          NEGATIVE_INFINITY ? Double.toString(endIndex) : ""));
      }

      query.append(TrajectoryTemplates.createTrajectoryStationsTemplate(trajectoryHeader,
        getContext(), props));
    }

    InputSource xmlstream = null;
    try {
      xmlstream = getSoapConnection().getFromStore("trajectorys",
        query.toString(), false);
    }
    catch (WITSMLSoapException weEx) {
      // Store errors are logged together with the sent query and handed back inside the
      // PollingObject instead of being thrown; this path reads the subscription description, so it
      // expects a subscription in the config.
      StringBuffer message = new StringBuffer();
      message.append("Error occurred requesting trajectory data for subscription " +
                     config.getSubscription().getDescription() + "\n");
      if (weEx.getQueryString() != null) {
        message.append("Data Query Sent :- " + weEx.getQueryString());
      }
      InteropLogger.logMessage(this.getClass(), Level.ERROR,
                               message.toString(), weEx);
      response.setException(weEx);
      return response;
    }

    if (xmlstream == null) {
      response.setException(new NoTrajectoryStationsException(
        "Server did not return any trajectory Stations"));
      return response;
    }

    WITSMLDocumentPart returnedTrajectory = getParser().parse(xmlstream,
      getContext());
    // A reply counts as usable if it has either a trajectoryStation or a trajectory part.
    if ( (returnedTrajectory == null) ||
        ( (!returnedTrajectory.hasPart("trajectoryStation")) &&
         (!returnedTrajectory.hasPart("trajectory")))) {
      response.setException(new Exception(
        "Parsing Trajectory stations failed"));
      return response;
    }

    //get the trajectory node from the dwp
    WITSMLDocumentPart trajectory = null;
    try {
      // The first trajectory child is preferred; if there is none or the lookup throws, the whole
      // parsed reply becomes the object.
      Collection col = returnedTrajectory.getParts("trajectory");
      if ( (col != null) && (!col.isEmpty()))
        trajectory = (WITSMLDocumentPart) col.iterator().next();
    }
    catch (Exception ex) {
      InteropLogger.logMessage(this.getClass(), Level.DEBUG,
                               "Failed to retrieve trajectory from trajectory group node", ex);
    }

    response.setObject( (trajectory != null) ? trajectory : returnedTrajectory);
    // Read time covers query building, the store call and parsing, measured in wall-clock
    // milliseconds.
    long totalReadTime = System.currentTimeMillis();
    totalReadTime -= startReadTime;
    response.setReadTime(totalReadTime);

    return response;
  }

  /**
   * setCache
   *
   * @param cache_param boolean
   */
  public void setCache(boolean cache_param) {
    cache = cache_param;
  }

  /**
   * setContext
   *
   * @param context_param WITSMLContext
   */
  public void setContext(WITSMLContext context_param) {
    context = context_param;
  }

  /**
   * setDescription
   *
   * @param description_param String
   */
  public void setDescription(String description_param) {
    description = description_param;
  }

  /**
   * startup
   */
  public void startup() {
  }

  /**
   * shutdown
   */
  public void shutdown() {
    // With the parser released, no further checkForUpdate calls may follow shutdown.
    parser = null;
  }

  private DynamicWitsmlParser getParser() {
    return parser;
  }

  private WITSMLSoap getSoapConnection() {
    return soapconn;
  }

  private WITSMLDocumentPart getTrajectoryHeader() {

    // Asks only for the depth range, names and start/end times, to learn cheaply whether new
    // stations exist. Returns null on a template error, a failed or empty store reply, or a reply
    // without a trajectory part.
    WITSMLDocumentPart trajectory = null;
    String storeName = "trajectorys";
    StringBuffer ret_elements = new StringBuffer();
    Properties kwords = new Properties();
    ret_elements.append("<mdMn/>");
    ret_elements.append("<mdMx/>");

    ret_elements.append("<nameWell/>");
    ret_elements.append("<nameWellbore/>");
    // Version 1.2.0 uses the uidTrajName keyword and nameTraj element; other contexts use uid and
    // name.
    if (getContext() == WITSMLContext.VERSION_1_2_0) {
      ret_elements.append("<nameTraj/>");
      kwords.setProperty("uidTrajName", this.trajectory);

    }
    else {
      kwords.setProperty("uid", this.trajectory);
      ret_elements.append("<name/>");
    }

    ret_elements.append("<dTimTrajStart/>");
    ret_elements.append("<dTimTrajEnd/>");

    kwords.setProperty("uidWell", well);
    kwords.setProperty("uidWellbore", wellbore);

    InputSource trajectoryHeaderString = null;

    String retrieveTrajectoryHeader = null;
    try {
      retrieveTrajectoryHeader = WITSMLTools.generateTemplate(getContext(),
        storeName,
        ret_elements.toString(), kwords);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }

    try {
      trajectoryHeaderString = getSoapConnection().getFromStore(storeName,
        retrieveTrajectoryHeader, false);
    }
    catch (WITSMLSoapException ex1) {
      // The failure is only printed; the null check below then turns it into a null header.
      ex1.printStackTrace();
    }

    if (trajectoryHeaderString == null) {
      return null;
    }

    WITSMLDocumentPart dwp = getParser().parse(trajectoryHeaderString,
      getContext());
    if ( (dwp == null) || (!dwp.hasPart("trajectory"))) {
      return null;
    }

    try {
      trajectory = dwp.getPart("trajectory");
    }
    catch (Exception ex) {
    }
    return trajectory;
  }

  public PollingConfig getConfig() {
    return config;
  }

  public void setConfig(PollingConfig config) {

    // Locks the same monitor as checkForUpdate, so identifiers and config cannot change in the
    // middle of a poll. If config or its attributes are null, the identifiers keep their earlier
    // values.
    synchronized(this){
      if(config != null && config.getAttributes() != null) {

        well = config.getAttributes().get("well");
        wellbore = config.getAttributes().get("wellbore");
        trajectory = config.getAttributes().get("trajectory");
      }
       this.config = config;
       setCache(config.getCache());
    }
  }
  
  public boolean updateAvailable() throws Exception {
    boolean update_available = false;

    // A WDS sink always counts as updated, skipping the header fetch and leaving the indexes
    // untouched.
    if (config.getSubscription().getSinkConnector() instanceof WDSConnector) {
        return true;
    }

    // Overwrite mode also reports an update every time without consulting the header.
    if (config.getSubscription().getOverwriteData()) {
      update_available = true;
    }
    else {
      //get the trajectory header
      trajectoryHeader = getTrajectoryHeader();
      // No header means no update this cycle, and the indexes stay as they were.
      if (trajectoryHeader == null) {
        return false;
      }
  
      //get the start and end indexes
      WITSMLDocumentPart endIndexNode = null;
      if (trajectoryHeader.hasPart("mdMx")) {
        endIndexNode = trajectoryHeader.getPart("mdMx");
      }
  
      //ensure that the last request to the wds was ok
      if (!config.getSubscription().hasSinkWriteFailed()) {
        // The start only moves up to the previous end when the last sink write succeeded; after a
        // failure the old start is kept, so the next query covers the failed range again.
        startIndex = endIndex;
      }
  
      if (endIndexNode != null) {
        Double endTime = Double.NEGATIVE_INFINITY;
        try {
          // A missing or unparsable mdMx leaves endTime at negative infinity, so no update is
          // reported and endIndex is unchanged.
          endTime = Double.parseDouble(endIndexNode.getTextdata());
        }
        catch (NumberFormatException ex) {
          //invalid data set, so just ignore
        }
  
        // Example: endIndex 1200 and mdMx 1350 gives true and endIndex 1350; mdMx 1200 gives
        // false. endIndex follows the server's value even when it falls, e.g. to 1100.
        if (this.endIndex != Double.NEGATIVE_INFINITY && endTime != Double.NEGATIVE_INFINITY) {
          update_available = endTime > this.endIndex;
          this.endIndex = endTime;
        }
        else if (endTime != Double.NEGATIVE_INFINITY) {
          // The first valid depth reading always counts as an update.
          this.endIndex = endTime;
          update_available = true;
        }
      }
    }

    return update_available;
  }

  /**
   * Exceptions from the header check propagate to the caller, while store errors during retrieval
   * come back inside the PollingObject.
   */
  public synchronized PollingObject checkForUpdate() throws Exception {

    PollingObject po = null;

    //ensure that an update is available
    boolean updateAvailable = updateAvailable();

    if(updateAvailable){
      po = retrieveDataUpdate();
    }

    return po;
  }

}
