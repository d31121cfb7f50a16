/*
 * Converts an IDEAS wellbore into WDS data items for a project: a well record, a collection of
 * header constants and a creation comment, returned in that order. convertObject checks its input
 * and builds the well and comment items, and buildWellConstantObjects appends the constants item
 * to the same list. The constants come from the wellbore and from objects reached through its
 * slot: the field (found through the structure) and that field's operator, the slot elevation and
 * the installation name. Most of the sixty-four constants are written with empty strings or
 * missing-value bytes. Lookups that throw are caught and printed, leaving an empty string, NaN or
 * null for that value, so the list is still built.
 */
package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.WellData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Field;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.InstallationObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Operator;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSStringValidate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Declares no fields of its own, and each conversion builds a fresh list.
 */
public class IDEASWellboreConverter extends ObjectConverter
{
    /**
     * @see com.vallavio.aberdeen.interop.model.mappings.ObjectConverter#convertObject(java.lang.Object, java.lang.Object)
     */
    public Collection convertObject(Object obj, Object context) throws MappingEngineException
    {
        // These checks run before any cast, so missing input fails with IllegalArgumentException.
        // The context is null-checked here but not type-checked, so a context that is not a
        // WDSDataItem still fails at the cast below.
        if ( obj == null )
            throw new IllegalArgumentException("No object specified for conversion!!");
        if ( context == null )
            throw new IllegalArgumentException("No conext specified for conversion!!");
        if ( !( obj instanceof WellboreObject ) )
            throw new IllegalArgumentException("Object supplied for conversion is not a Wellbore !!");
        
        // The sink connector is cast to WDSConnector and is only used by the constants step, to
        // read the connected user name for CREATE_USER_ID.
        WDSConnector wdsCon = (WDSConnector) getMappingEngine().getSinkRepositoryConnector();
        WellboreObject wellbore = (WellboreObject) obj;
        WDSDataItem parentWDSItem = (WDSDataItem) context;
        ArrayList retList = new ArrayList();
        
        // Whole seconds since the epoch, narrowed to int. The well and the comment share this
        // stamp, while the constants step takes its own, which can differ by a second if the clock
        // ticks between the two calls.
        int dtm = (int)(System.currentTimeMillis() / 1000);
        // A single key/value Property array, shared by reference by the well data and the comment
        // data.
        Property[] propArray = new Property[]{new Property("key", "value")};
        
        // The wellbore is opened before its name is read. The field and slot are likewise opened
        // below before their values are read.
        wellbore.open(false);
        // The validated name names the well, the constants item and the comment item.
        String wellName = WDSStringValidate.validateName(wellbore.getName(), 2);
        
        // Build the well object.
        WellData well = new WellData();
        well.name = wellName;
        well.dtm = dtm;
        well.properties = propArray;
        // Unlike the constant and comment items, the well item leaves its fifth and sixth fields
        // empty. All three items take their project and host names from the parent project item.
        WDSDataItem wdsItem = new WDSDataItem("well", parentWDSItem.getProjName(), parentWDSItem.getHostName(), wellName, "", "", null);
        wdsItem.setDataObject(well);
        // The well is added first, the helper then appends the constants item and the comment is
        // added last, so a caller gets three items in that order.
        retList.add(wdsItem);
       
        // Now get the well constants collection
        buildWellConstantObjects(wellbore, parentWDSItem, wdsCon, retList);
        
        // Add a creation comment for the well header
        wdsItem = new WDSDataItem("comment", parentWDSItem.getProjName(), parentWDSItem.getHostName(), wellName, "WELL_HEADER", "", null);
        // Uses the same stamp and property array as the well, so the comment and the well carry
        // identical timestamps.
        CommentData cmtData = new CommentData("CREATED_BY", "", "Interop Tester Application", dtm, parentWDSItem.getProjName(), propArray);
        wdsItem.setDataObject(cmtData);
        retList.add(wdsItem);
        
        return retList;
    }


    /**
     * @see com.vallavio.aberdeen.interop.model.mappings.ObjectConverter#canConvertObject(java.lang.Object, java.lang.Object)
     */
    public boolean canConvertObject(Object obj, Object context)
    {
        // A non-null obj that is not a BaseObject throws ClassCastException here. The && chain
        // stops before the context cast when either argument is null. A true result only means the
        // context is a "project" item, because the wellbore type is checked later by
        // convertObject; for example, a context whose type name is "well" gives false.
        BaseObject wellbore = (BaseObject) obj;
        boolean retVal = false;
        if ( wellbore != null && context != null && ((WDSDataItem)context).getTypeName().equals("project") )
            retVal = true;
        
        return retVal;
    }
    
    
    /**
     * Builds one "constant" item holding the whole ConstantData list and appends it to retList.
     * Each entry takes a name, an optional unit, a type code, a count and encoded bytes. The codes
     * are used consistently: 1 goes with string bytes and the string's length as count, while 3, 4
     * and 5 go with integer, float and double bytes, each with a count of 1.
     */
    void buildWellConstantObjects(WellboreObject wellbore, WDSDataItem parentWDSItem, WDSConnector wdsCon, ArrayList retList)
    {
        ArrayList constList = new ArrayList();
        // Keyed by the same validated name as the well in convertObject.
        String wellName = WDSStringValidate.validateName(wellbore.getName(), 2);
        WDSDataItem wdsItem = new WDSDataItem("constant", parentWDSItem.getProjName(), parentWDSItem.getHostName(), wellName, "WELL_HEADER", "", null);
        int dtm = (int)(System.currentTimeMillis() / 1000);
        String strVal = "";
        Property[] propArray = new Property[]{new Property("key", "value")};
        String empty = ""; 
        // Missing-value encodings in double, integer and float form, reused by every numeric
        // constant that is left unfilled.
        byte[] dblEmpty = WDSConstants.getBytes(WDSConstants.MISS_DOUBLE);
        byte[] intEmpty = WDSConstants.getBytes(WDSConstants.MISS_INT, WDSConstants.TYPE_INTEGER);
        byte[] fltEmpty = WDSConstants.getBytes(WDSConstants.MISS_FLOAT);
        
        // First we need to go find the Field Object so we can find the operator.
        Field field = determineField(wellbore);
        if ( field != null )
            field.open(false);
        Operator operator = null;
        try
        {
            // When no field was found, this call throws on the null field and the catch leaves
            // operator null, so WELL_OPERATOR is written as an empty string.
            operator = field.determineOperator();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        
        // Fill up the values for the constants.
        constList.add(new ConstantData("WELL_UWI_TYPE", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        strVal = "";
        if ( operator != null )
            strVal = operator.getName();
        constList.add(new ConstantData("WELL_OPERATOR", "", "", 1, strVal.length(), strVal.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        // Taken from the wellbore's validated name, as for the well.
        constList.add(new ConstantData("WELL_NAME", "", "", 1, wellName.length(), wellName.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("WELL_NUMBER", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("X_COORDINATE", "", "", 5, 1, dblEmpty, "", dtm, parentWDSItem.getProjName(),propArray));
        constList.add(new ConstantData("Y_COORDINATE", "", "", 5, 1, dblEmpty, "", dtm, parentWDSItem.getProjName(), propArray));

        // The wellbore's latitude/longitude are used for the top hole constants;
        // the longitude is also written into X_COORD_BH and the latitude into Y_COORD_BH.
        String latitude = "";
        String longitude = "";
        // NaN marks a depth that could not be read, and it is encoded unchanged into DRILLED_DEPTH
        // below.
        double drilledDepthInRock = Double.NaN;
        try
        {
            // The three reads run in order inside one try. A failure on latitude leaves all three
            // defaults, while a failure on depth keeps both coordinate strings already read.
            latitude = wellbore.getLatitudeAsString();
            longitude = wellbore.getLongitudeAsString();
            
            drilledDepthInRock = wellbore.getDepth();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        constList.add(new ConstantData("LATITUDE", "DEGREES", "", 1, latitude.length(), latitude.getBytes(), "Comment", dtm, parentWDSItem.getProjName(),  propArray));
        constList.add(new ConstantData("LONGITUDE", "DEGREES", "", 1, longitude.length(), longitude.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        // Written as strings with type code 1, unlike LATITUDE_BH and LONGITUDE_BH below, which
        // carry the missing double value.
        constList.add(new ConstantData("X_COORD_BH", "", "", 1, longitude.length(), longitude.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("Y_COORD_BH", "", "", 1, latitude.length(), latitude.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("LATITUDE_BH", "", "", 5, 1, dblEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("LONGITUDE_BH", "", "", 5, 1, dblEmpty, "", dtm, parentWDSItem.getProjName(), propArray));

        double datumElevation = Double.NaN;
        try
        {
            // A null slot fails at open, and like any other failure here it leaves the elevation
            // NaN.
            SlotObject slot = wellbore.getSlot();
            slot.open(false);
            datumElevation = slot.getElevationAboveCoordinateSystemDatum();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The elevation is encoded as a float; NaN, the value left when the slot lookup fails,
        // is written as the missing float value.
        Double dbl = new Double(datumElevation);
        // The double is narrowed to float to match type code 4; for example, 12.345678901 becomes
        // about 12.345679.
        byte[] elevMeas = WDSConstants.getBytes(dbl.floatValue());
        constList.add(new ConstantData("ELEV_REF_MEAS", "", "", 4, 1, elevMeas, "", dtm, parentWDSItem.getProjName(), propArray));
        
        // DATUM_ELEVATION holds the fixed text "MSL" rather than a number.
        strVal = "MSL";
        constList.add(new ConstantData("DATUM_ELEVATION", "", "", 1, strVal.length(), strVal.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("TOTAL_DEPTH", "METRES", "", 4, 1, fltEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("PLUGGED_BACK_TD", "METRES", "", 4, 1, fltEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        // field is null when the slot, structure or field lookup failed, and then FIELD is written
        // empty.
        strVal = field != null ? field.getName() : "";
        constList.add(new ConstantData("FIELD", "", "", 1, strVal.length(), strVal.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("BASIN", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("COUNTY", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("STATE", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("COUNTRY", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("INTIAL_CLASS", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("INTIAL_STATUS", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("CUR_CLASS", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("CUR_STATUS", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("CUR_STATUS_DATE", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("WELL_SYMBOL", "", "", 3, 1, intEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        strVal = "Sysdrill Director";
        constList.add(new ConstantData("DATA_SOURCE", "", "", 1, strVal.length(), strVal.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        
        strVal = "";
        try
        {
            // Asks the wellbore for its slot again rather than reusing the earlier one. Any
            // failure on the way, including a null slot, leaves PLATFM_ID empty.
            InstallationObject platform = wellbore.getSlot().getInstallation();
            strVal = platform != null ? platform.getName() : "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        constList.add(new ConstantData("PLATFM_ID", "", "", 1, strVal.length(), strVal.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));        
        constList.add(new ConstantData("PLATFM_SLOT_NO", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("ON_OFF_SHORE", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("PLOT_NAME", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("SURVEY_LOC_TYPE", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("GOVERN_AREA", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("LEASE_ID", "", "", 3, 1, intEmpty, "", dtm, parentWDSItem.getProjName(), propArray)); 
        constList.add(new ConstantData("PERMIT_NO", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("PERMIT_DATE", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("COMPLETION_DATE", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("AUTHORIZE_NO", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("INT_DRILL_COST", "", "", 4, 1, fltEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("TOT_DRILL_COST", "", "", 4, 1, fltEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("BOREHOLE_TYPE", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("FARM_OUT", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("SECURITY_FLAG", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray)); 
        constList.add(new ConstantData("DATA_ACQ_CO", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("DATA_ACQ_TYPE", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("ORIG_X_LON", "", "", 5, 1, dblEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("ORIG_Y_LAT", "", "", 5, 1, dblEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("ORIG_BH_X_LON", "", "", 5, 1, dblEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("ORIG_BH_Y_LAT", "", "", 5, 1, dblEmpty, "", dtm, parentWDSItem.getProjName(), propArray));

        constList.add(new ConstantData("ORIG_CRS_ID", "", "", 3, 1, intEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("ORIG_BH_CRS_ID", "", "", 3, 1, intEmpty, "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("CURRENCY", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("TOTAL_DEPTH_OU", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("PB_TD_OU", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("ELEVATION_OU", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));

        // The create date is now and the create user is the currently connected WDS user
        strVal = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis()));
        constList.add(new ConstantData("CREATE_DATE", "", "", 1, strVal.length(), strVal.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        // This read is not guarded: a null user name would throw at length() and propagate out of
        // convertObject.
        strVal = wdsCon.getConnectionData().getUserName();
        constList.add(new ConstantData("CREATE_USER_ID", "", "", 1, strVal.length(), strVal.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("UPDATE_DATE", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("UPDATE_USER_ID", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray));
        constList.add(new ConstantData("INCLUDE_PROJECT", "", "", 1, empty.length(), empty.getBytes(), "", dtm, parentWDSItem.getProjName(), propArray)); 

        // IDEAS specific values go into extra constants
        byte[] doubleEncoded = WDSConstants.getBytes(drilledDepthInRock);
        // Outside any try, so a failure while building the key string propagates to the caller and
        // no constants item is added.
        String strUid = IdeasKey.keyToString(wellbore.getKey());
        constList.add(new ConstantData("DRILLED_DEPTH", "METRES", "", 5, 1, doubleEncoded, "Comment 3", dtm, parentWDSItem.getProjName(), propArray));
        
        constList.add(new ConstantData("UID", "", "", 1, strUid.length(), strUid.getBytes(), "Uid", dtm, parentWDSItem.getProjName(), propArray));
        
        // If we can find it, put the wellbore kind in another IDEAS only constant
        Integer ideasKind = null;
        try
        {
            // Any failure, including a value that is not an Integer, is swallowed without a trace.
            // The kind then falls back to MISS_INT; a Kind of 2 encodes as the integer 2.
            ideasKind = (Integer) wellbore.getAttribute("Kind", BaseObject.NO_LOCK);
        }
        catch (Exception e) {}
        int kindValue = (ideasKind != null) ? ideasKind.intValue() : WDSConstants.MISS_INT;
        byte[] kindEncoded = WDSConstants.getBytes(kindValue, WDSConstants.TYPE_INTEGER);
        constList.add(new ConstantData("IDEAS_KIND", "", "", 3, 1, kindEncoded, "", dtm, parentWDSItem.getProjName(), propArray));
        
        // The whole list becomes the data object of the single constant item, keyed by the
        // validated well name and "WELL_HEADER".
        wdsItem.setDataObject(constList);
        retList.add(wdsItem);
    }
    
    
    /**
     * Returns null if the slot or structure is missing, or if any lookup or the cast to Field
     * throws, and prints the stack trace in the throwing case. Callers must handle null;
     * buildWellConstantObjects opens the field only when it is non-null.
     */
    private Field determineField(WellboreObject wellbore)
    {
        Field field = null;
        try
        {
            // Follow slot -> structure -> field
            SlotObject slot = wellbore.getSlot();
            BaseObject obj = null;
            if ( slot != null )
                obj = slot.getPointerAttribute("Structure", BaseObject.NO_LOCK);
            if ( obj != null ) 
                field = (Field) obj.getPointerAttribute("Field", BaseObject.NO_LOCK);
        }
        catch ( Exception any)
        {
            any.printStackTrace();
        }
        
        return field;
    }
}
