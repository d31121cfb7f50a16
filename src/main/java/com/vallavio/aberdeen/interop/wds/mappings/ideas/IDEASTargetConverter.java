/*
 * Converts an IDEAS target chain attached to a well into WDS data items. The engine calls
 * convertObject with the chain and the well item. It returns a set item first, followed by one
 * comment item for each target of shape 7. The set item carries a SetData header and, when the
 * chain is not empty, a WDSSet whose fifteen logs are defined by addLogHeaders. The set has one
 * frame per target, filled through a frame walker. Before any frame is written, every target is
 * opened, the first target's coordinate units are read, and an optional ConversionHelper is built
 * from the "depthConv" option. The helper rescales depth-like values. The setItem field holds the
 * latest set item and is cleared by reset.
 */
package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.TargetBoundaryPoint;
import com.vallavio.aberdeen.interop.ideas.sdk.TargetChain;
import com.vallavio.aberdeen.interop.ideas.sdk.TargetObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.ConversionHelper;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.net.model.Key;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class to map TargetChain objects from an IDEAS source to WDS sinks.
 * In addition to creating a WDS Set object, this converter also creates a Comment for each
 * POLY2D-shaped Target.  The coordinates of that target's boundary points are 
 * stored in the comment. 
 */
public class IDEASTargetConverter extends ObjectConverter {

    // Set item created by the most recent conversion
    private WDSDataItem setItem = null;

    /**
     * Reset the converter before beginning a conversion process
     */
    @Override
    public void reset(ObjectMappingEngine engine) {
        // The engine state is reset in the superclass first, then the item left by the previous
        // conversion is dropped so it cannot leak into the next one.
        super.reset(engine);
        setItem = null;
    }
    
    /**
     * Accepts only a TargetChain whose context item has the type name "well". Both casts run
     * before the test, so an object that is not a BaseObject, or a context that is not a
     * WDSDataItem, throws ClassCastException instead of returning false.
     */
    @Override
    public boolean canConvertObject(Object object, Object context) {
        BaseObject ddObject = (BaseObject)object;
        WDSDataItem item = (WDSDataItem)context;
        if (item.getTypeName().equals("well") && ddObject instanceof TargetChain)
            return true;
        return false;
    }

    /**
     * The engine must be an IdeasWDSEngine. The set name comes from the "setName" option and
     * defaults to "TARGETS". The same name is used for the set item and for every comment item
     * created below.
     */
    @Override
    public Collection convertObject(Object object, Object targetContext) throws MappingEngineException {
        IdeasWDSEngine engine = (IdeasWDSEngine)this.engine;
        String outputSetName = (String)engine.getOption("setName");
        if (outputSetName == null)
            outputSetName = "TARGETS";
        
        // These checks run after the engine cast and option lookup, so they only guard the object
        // and context arguments.
        if (object == null)
            throw new IllegalArgumentException("No object specified");
        
        if (targetContext == null) {
            throw new IllegalArgumentException("No context specified");
        }
        
        ArrayList list = new ArrayList();
        
        // The sink connector supplies the repository where an older set of the same name is looked
        // up and removed.
        WDSConnector wdsConnector = (WDSConnector)this.engine.getSinkRepositoryConnector();

        TargetChain chain = (TargetChain)object;
        WDSDataItem wellItem = (WDSDataItem)targetContext;

        // When creating data items, set the modification time to the current system time
        int timeStamp = (int)(System.currentTimeMillis() / 1000);
        // One empty property array is shared by the SetData and every CommentData built in this
        // call.
        Property[] defaultProps = new Property[0];
        
        // Create a new Set object.
        setItem = new WDSDataItem(
            "set",
            wellItem.getProjName(),
            wellItem.getHostName(),
            wellItem.getWellName(),
            outputSetName,
            "",
            null);
        // The SetData is stamped with the current time in whole seconds since the epoch, truncated
        // to int.
        SetData setObject = new SetData(
            outputSetName,
            timeStamp,
            defaultProps);
        setItem.setDataObject(setObject);

        // The set item is added before any comment, so it is always the first element of the
        // returned list, even for an empty chain.
        list.add(setItem);

        // The existing set is removed before the targets are opened. If opening a target fails
        // afterwards, that set stays removed.
        WDSRepository wdsRepository = wdsConnector.getRepository();

        // If there is an existing set object with the same name, delete it.
        if (wdsRepository.canFind(setItem))
            wdsRepository.removeObject(setItem);

        // Only the first unit string the targets report is kept. Every target is still opened in
        // the loop, because later calls read its values.
        String ddEngUnits = null;
        Collection targets = chain.getChain();

        // Open each target and collect some information about them before
        // going ahead with creating the WDS output object
        for (Iterator i1 = targets.iterator(); i1.hasNext(); ) {
            // Any failure to open a target aborts the whole conversion, before any frame or
            // comment is produced.
            TargetObject target = (TargetObject)i1.next();
            try {
                target.open(false);
            } catch (Exception dde1) {
                throw new MappingEngineException("Failed to load a target", dde1);
            }
            if (ddEngUnits == null)
                try {
                    ddEngUnits = target.getCoordinateUnitSystem();
                } catch (Exception dde2) {
                    throw new MappingEngineException("Failed to determine grid units for a target", dde2);
                }
        }
        // With an empty chain, or with a null unit string from the targets, the grid units fall
        // back to "METRES". This value becomes the unit of the XCOORD and YCOORD logs.
        String engUnits;
        if (ddEngUnits != null)
            engUnits = engine.lookupGridUnitString(ddEngUnits);
        else
            engUnits = "METRES";           
        
        // Determine if values are to be converted to the depth units
        // of the depthConv item
        String depthConvItemPath = (String)engine.getOption("depthConv");
        // If the "depthConv" option is missing or fails to parse or resolve, convHelper stays
        // null. Values are then written unconverted, and addLogHeaders labels them "METERS".
        ConversionHelper convHelper = null;
        if (depthConvItemPath != null) {
            try {
                long depthItemID = Key.parseKey(depthConvItemPath);
                IdeasConnector ddConnector = (IdeasConnector)engine.getSourceRepositoryConnector();
                IdeasSession ddSession = ddConnector.getIdeasSession();
                convHelper = new ConversionHelper(ddSession, depthItemID);
            } catch (Exception e) {
                // There is likely an error in the depthConv path or ID
                convHelper = null;
            }
        } 
        
        // An empty chain skips the WDSSet entirely, so the result holds only the set item with its
        // SetData header and no logs.
        if (targets.size() > 0) {
            
            // Create the WDSSet data object.
            WDSSet wdsObject = new WDSSet(
                    wdsRepository,
                    setItem);
            
            // Create the LogInfo objects for each log
            addLogHeaders(wdsObject, engUnits, convHelper);

            // The WDSSet is attached as a second data object, next to the SetData header set
            // earlier.
            setItem.setDataObject2(wdsObject);
            
            // Iterate over the target objects, creating the appropriate frames
            // in the output object and entering the appropriate data
            Map attributes = new HashMap();
            // Target numbers start at 1. The number is written to the INDEX log and also names the
            // POLY2D comment.
            int targetIndex = 1;


            // The frame walker writes each target's values into the logs defined by addLogHeaders,
            // one frame per iteration.
            WDSSet.LogFrameWalker frameWalker = wdsObject.newFrameWalker(false);

            // hasNext is tested first, so nextFrame is only requested while a target remains. The
            // loop also stops early if the walker cannot provide another frame.
            for (Iterator i1 = chain.getChain().iterator(); 
                 i1.hasNext() && frameWalker.nextFrame(); ) {
                TargetObject target = (TargetObject)i1.next();

                try {
                    
                    // Any exception while filling a frame is wrapped below, so one bad target ends
                    // the whole conversion.
                    frameWalker.setLogDoubleValue(LOG_INDEX, targetIndex);
                    frameWalker.setLogStringValue(LOG_TARGETS, target.getName());
                    // Only the elevation goes through the depth helper. Easting and northing stay
                    // in the grid units given to the XCOORD and YCOORD logs.
                    double elev = target.getLocalElevation();
                    if (convHelper != null)
                        elev = convHelper.convertValue(elev);
                    frameWalker.setLogDoubleValue(LOG_TVDSS, elev);
                    // Note Vertical coordinate of position is not used
                    frameWalker.setLogDoubleValue(LOG_XCOORD, target.getEasting());
                    frameWalker.setLogDoubleValue(LOG_YCOORD, target.getNorthing());
                    String shapeName = target.getShapeName();
                    frameWalker.setLogStringValue(LOG_SHAPE, shapeName);

                    // Angles are stored in radians and scaled by 180/π. An inclination of 0.5 rad
                    // becomes about 28.65 degrees. Shapes 0 and 4 write no angles, shape 1 writes
                    // dip and azimuth, and every other shape also writes rotation.
                    int shapeType = target.getShape();
                    // Dip, Azimuth and Rotation are set together (angles converted from radians to degrees)
                    switch (shapeType) {
                        case 0:
                        case 4:
                            // Leave these values as Blank
                            break;
                        case 1:
                            // Take dip and azimuth and leave rotation blank
                            frameWalker.setLogDoubleValue(LOG_DIP, 
                                    target.getUpVectorInclination() * 57.29577951308232);
                            frameWalker.setLogDoubleValue(LOG_AZIMUTH, 
                                    target.getUpVectorDirection() * 57.29577951308232);
                            break;
                        default:
                            frameWalker.setLogDoubleValue(LOG_DIP, 
                                    target.getUpVectorInclination() * 57.29577951308232);
                            frameWalker.setLogDoubleValue(LOG_AZIMUTH, 
                                    target.getUpVectorDirection() * 57.29577951308232);
                            frameWalker.setLogDoubleValue(LOG_ROTATION, 
                                    target.getRotation() * 57.29577951308232);
                            break;
                    }

                    // The U, V and W sizes depend on the target shape; shapes
                    // without sizes leave them blank.
                    double usize = Double.NaN;
                    double vsize = Double.NaN;
                    double wsize = Double.NaN;
                    // Do some specific things for certain types of target shape
                    switch (shapeType) {
                        case 1:
                          // Shapes 1 and 3 derive both U and V from getDim1(). With a dim1 of 50,
                          // shape 1 gives U 100 and V 100, while shape 3 gives U 100 and V 50.
                          // Shapes 2 and 6 read dim1 and dim2 in opposite order.
                          usize = target.getDim1() * 2.0;
                          vsize = target.getDim1() * 2.0;
                          wsize = target.getThickness();
                          break;
                        case 2:
                            // Shape 2 takes U from dim2 and V from dim1. With dim1 30 and dim2 80,
                            // U is 80 and V is 30.
                            usize = target.getDim2();
                            vsize = target.getDim1();
                            wsize = target.getThickness();
                            break;
                        case 6:
                            usize = target.getDim1();
                            vsize = target.getDim2();
                            wsize = target.getThickness();
                            break;
                        case 3:
                            usize = target.getDim1() * 2.0;
                            vsize = target.getDim1();
                            wsize = target.getThickness();
                            break;
                        // Shapes 0, 4, 5, 7 and any other unlisted shape leave all three sizes
                        // blank.
                        default:
                            // Do nothing, allow other types to remain at NaN
                            break;
                    }
                    
                    // The size is converted before it is written, so wsize is already in converted
                    // units when it is used below to shift the centre.
                    if (!Double.isNaN(usize)) {
                        if (convHelper != null)
                            usize = convHelper.convertValue(usize);
                        frameWalker.setLogDoubleValue(LOG_USIZE, usize);
                    }
                    if (!Double.isNaN(vsize)) {
                        if (convHelper != null)
                            vsize = convHelper.convertValue(vsize);
                        frameWalker.setLogDoubleValue(LOG_VSIZE, vsize);
                    }
                    if (!Double.isNaN(wsize)) {
                        if (convHelper != null)
                            wsize = convHelper.convertValue(wsize);
                        frameWalker.setLogDoubleValue(LOG_WSIZE, wsize);
                    }
                    
                    
                    // Lookup target center in offset world space and put in output data
                    switch (shapeType) {
                        case 0:
                        case 4:
                            // Leave these values as Blank
                            break;
                        default:
                            // The three offset keys are placed in the map before getAttributes is
                            // called. The values are then cast to Double, so a missing or
                            // non-Double value throws and is wrapped as a conversion failure.
                            attributes.clear();
                            attributes.put("ShapeOffsetU", "");
                            attributes.put("ShapeOffsetV", "");
                            attributes.put("ShapeOffsetW", "");
                            
                            target.getAttributes(attributes, BaseObject.NO_LOCK);
                            double uCenter = ((Double)attributes.get("ShapeOffsetU")).doubleValue();
                            double vCenter = ((Double)attributes.get("ShapeOffsetV")).doubleValue();
                            double wCenter = ((Double)attributes.get("ShapeOffsetW")).doubleValue();
                            // All three offsets go through the depth helper, matching the units
                            // addLogHeaders gives UCENTER, VCENTER and WCENTER.
                            if (convHelper != null) {
                                uCenter = convHelper.convertValue(uCenter);
                                vCenter = convHelper.convertValue(vCenter);
                                wCenter = convHelper.convertValue(wCenter);
                            }
                                
                            frameWalker.setLogDoubleValue(LOG_UCENTER, uCenter);
                            frameWalker.setLogDoubleValue(LOG_VCENTER, vCenter);
                            // Set the depth to the location of the top of the
                            // target.
                            if (!Double.isNaN(wsize) && wsize > 0.0) {
                                wCenter = wCenter - (wsize / 2.0);
                            }
                            frameWalker.setLogDoubleValue(LOG_WCENTER, wCenter);
                            break;
                    }
                    
                    // If this is a POLY2D target, create a comment containing a list of
                    // the boundary points.
                    if (shapeType == 7) {
                        // The format gives one to three decimals, so 12 becomes "12.0" and 3.14159
                        // becomes "3.142". Points are written as space-separated X Y pairs with a
                        // trailing space. For example, (1, 2) and (3.5, 4) give "1.0 2.0 3.5 4.0
                        // ".
                        StringBuffer polyPoints = new StringBuffer(100);
                        DecimalFormat formatter = new DecimalFormat("0.0##");
                        Collection bPointCollection = target.getBoundaryPointList();
                        for (Iterator i2 = bPointCollection.iterator(); 
                                      i2.hasNext(); ) {
                            TargetBoundaryPoint point = (TargetBoundaryPoint)i2.next();
                            double pointX = point.getX();
                            double pointY = point.getY();
                            // Boundary X and Y go through the same depth helper as the sizes,
                            // unlike the target easting and northing.
                            if (convHelper != null) {
                                pointX = convHelper.convertValue(pointX);
                                pointY = convHelper.convertValue(pointY);
                            }
                            polyPoints.append(formatter.format(pointX));
                            polyPoints.append(' ');
                            polyPoints.append(formatter.format(pointY));
                            polyPoints.append(' ');
                        }

                        // The comment item uses the same project, host, well and set name as the
                        // set item, so it sits alongside that set.
                        WDSDataItem commentItem = new WDSDataItem(
                            "comment",
                                wellItem.getProjName(),
                                wellItem.getHostName(),
                                wellItem.getWellName(),
                                outputSetName,
                            "",
                            null);
                        // The comment name pairs with the INDEX log value. For example, the third
                        // target in the chain gives "POLY2D_TARGET#3".
                        CommentData commentObject = new CommentData(
                            "POLY2D_TARGET#" + targetIndex,
                            "",
                                polyPoints.toString(),
                            timeStamp,
                                wellItem.getProjName(),
                            defaultProps);
                        commentItem.setDataObject(commentObject);
                        // Comments are appended in chain order, after the set item.
                        list.add(commentItem);
                    }
                } catch (Exception dde) {
                    // Because the method throws here, the partly built list is never returned.
                    throw new MappingEngineException("Failed to convert a target", dde);
                }
                
                // The index only advances after a target's frame is fully written, so frame
                // numbers and comment names stay in step.
                targetIndex ++;
            }
        }

        return list;
    }

    // Static constants that define log numbers in a WDS Set
    private static final String KIND_STRING = "TARGET";
    
    /**
     * Each constant equals the position at which addLogHeaders adds the log of the same name, and
     * these numbers are passed to the frame walker. Adding or reordering a log therefore requires
     * changing both places together.
     */
    private static final int LOG_INDEX = 0;
    private static final int LOG_TARGETS = 1;
    private static final int LOG_TVDSS = 2;
    private static final int LOG_XCOORD = 3;
    private static final int LOG_YCOORD = 4;
    private static final int LOG_SHAPE = 5;
    private static final int LOG_DIP = 6;
    private static final int LOG_AZIMUTH = 7;
    private static final int LOG_ROTATION = 8;
    private static final int LOG_UCENTER = 9;
    private static final int LOG_VCENTER = 10;
    private static final int LOG_WCENTER = 11;
    private static final int LOG_USIZE = 12;
    private static final int LOG_VSIZE = 13;
    private static final int LOG_WSIZE = 14;
    
    /**
     * Defines the fifteen logs in a fixed order that the LOG_ constants depend on. TARGETS and
     * SHAPE use type 1 with a repeat of 32 and receive string values. Every other log uses type 5
     * and receives double values. Depth-like logs take the helper's unit string, or "METERS" when
     * no helper exists. XCOORD and YCOORD take the grid units passed in.
     */
    private void addLogHeaders(WDSSet wdsSet, String engUnits, ConversionHelper helper) {
        // Create and add the LogInfo objects for each log.
        String elevUnits = null;
        if (helper != null)
            elevUnits = helper.getUnitString();
        else
            elevUnits = "METERS";
        WDSSet.LogInfo logInfo = null;

        // INDEX
        logInfo = wdsSet.createLog("INDEX");
        logInfo.setUnits("NONE");
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);
        
        // TARGETS
        logInfo = wdsSet.createLog("TARGETS");
        logInfo.setUnits("NONE");
        logInfo.setKind(KIND_STRING);
        logInfo.setType(1);
        logInfo.setRepeat(32);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);
        
        // TVDSS
        logInfo = wdsSet.createLog("TVDSS");
        // TVDSS holds the elevation, which is the value passed through the depth helper, so it
        // uses the helper's units.
        logInfo.setUnits(elevUnits);
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);

        // XCOORD
        logInfo = wdsSet.createLog("XCOORD");
        // XCOORD and YCOORD hold the unconverted easting and northing, so they carry the grid
        // units instead of elevUnits.
        logInfo.setUnits(engUnits);
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);

        // YCOORD
        logInfo = wdsSet.createLog("YCOORD");
        logInfo.setUnits(engUnits);
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);

        // SHAPE
        logInfo = wdsSet.createLog("SHAPE");
        logInfo.setUnits("NONE");
        logInfo.setKind(KIND_STRING);
        logInfo.setType(1);
        logInfo.setRepeat(32);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);

        // DIP
        logInfo = wdsSet.createLog("DIP");
        // DIP, AZIMUTH and ROTATION are labelled in degrees because convertObject scales the
        // radian angles before writing them.
        logInfo.setUnits("DEGREES");
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);

        // AZIMUTH
        logInfo = wdsSet.createLog("AZIMUTH");
        logInfo.setUnits("DEGREES");
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);

        // ROTATION
        logInfo = wdsSet.createLog("ROTATION");
        logInfo.setUnits("DEGREES");
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);
        
        // UCENTER
        logInfo = wdsSet.createLog("UCENTER");
        // The three centre logs use elevUnits because the shape offsets are converted by the same
        // helper.
        logInfo.setUnits(elevUnits);
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);
        
        // VCENTER
        logInfo = wdsSet.createLog("VCENTER");
        logInfo.setUnits(elevUnits);
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);
        
        // WCENTER
        logInfo = wdsSet.createLog("WCENTER");
        logInfo.setUnits(elevUnits);
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);
        
        // USIZE
        logInfo = wdsSet.createLog("USIZE");
        // The three size logs use elevUnits for the same reason, since each size is converted
        // before it is written.
        logInfo.setUnits(elevUnits);
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);
        
        // VSIZE
        logInfo = wdsSet.createLog("VSIZE");
        logInfo.setUnits(elevUnits);
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);
        
        // WSIZE
        logInfo = wdsSet.createLog("WSIZE");
        logInfo.setUnits(elevUnits);
        logInfo.setKind(KIND_STRING);
        logInfo.setType(5);
        logInfo.setDirection(0);
        wdsSet.addLog(logInfo);
    }

}
