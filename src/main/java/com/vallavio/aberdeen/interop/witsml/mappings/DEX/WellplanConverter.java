package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implements the mapping rules for WITSML Wellpath Plans. Note that WITSML calls these Trajectories.
 */
public final class WellplanConverter extends DEXConverter
{
    private static final String BO_WELLPATH = "Wellpath Plans";
    private static final String INST_WELLPATH = "PLAN";

    /** use Wellbore if present, else Well */
    private String uidWellbore = null;
    /** NAME of the wellpath, or empty if it has none */
    private String uidTraj = null;

	/** "mdMn" is the smallest value of MD found in the trajectory stations */
    private double stationMDMin = Double.NaN;
	/** "mdMx" is the largest value of MD found in the trajectory stations */
    private double stationMDMax = Double.NaN;

    /**
     * Row order matters: convertSections treats index 0 as MD and index 1 as TVD. The third column
     * is both the unit each value is converted to and the uom written beside it.
     */
    private static String[][] MAP_NAMES = {
        //DEX key names, WITSML key names, WITSML unit mapping
        { "MD",         "md",           "m"         },
        { "TVD",        "tvd",          "m"         },
        { "INCLINATION","incl",         "dega"       },
        { "AZIMUTH",    "azi",          "dega"       },
        { "TFA",        "mtf",          "dega"       },
        { "NORTH",      "dispNs",       "m"         },
        { "EAST",       "dispEw",       "m"         },
        { "DLS",        "dls",          "dega/30m"   },
        { "TURN",       "rateTurn",     "dega/m"     },
        { "BUILD",      "rateBuild",    "dega/m"     }
    };

    private static final int MAP_NAMES_COUNT = MAP_NAMES.length;

    /**
     * Overrides DEXConverter.convertObject by invoking the superclass implementation
     * at the start of this method, and converting stations into WITSML format at the end.
     *
     * @param instance Reference to an instance in the DEX currently being processed.
     * @param mappingRules Mapping arguments passed on to the superclass.
     * @return Collection of WITSMLDocumentParts, with the trajectorys object added.
     * @throws MappingEngineException If any error was encountered during conversion.
     */
    public Collection convertObject( Object instance, Object mappingRules ) throws MappingEngineException
    {
        Collection ret = super.convertObject( instance, mappingRules );
        // The argument runs first, so convertSections fills stationMDMin and stationMDMax before
        // convertWellpath reads them for mdMn and mdMx.
        convertWellpath( ret, convertSections() );
        return( ret );
    }

	/**
	 * Overrides DEXConverter.extractUids by first invoking the superclass implementation,
     * then falling back to the well UID for the wellbore and taking the Wellpath UID from its NAME.
	 */
    protected void extractUids()
    {
        super.extractUids();
        // The Well UID is used as the Wellbore UID.
        this.uidWellbore = this.uidWell;
        this.uidTraj = (String)dex.getAttribute( "NAME" );
        // An empty NAME still yields uids, but they are empty or start with "_".
        if( this.uidTraj == null ) this.uidTraj = "";
    }

    /**
     * Constructs a trajectory based on stations previously created.
     *
     * @param out A Collection that the created WITSMLDocumentParts should be placed in
     * @param stations A Vector of WITSMLDocumentParts representing stations of this trajectory.
     * @throws MappingEngineException If any error is encountered.
     */
    private void convertWellpath( Collection out, Vector stations ) throws MappingEngineException
    {
        try
        {
            witsml = new WITSMLDocumentPart( "trajectory" );
            WITSMLDocumentPart trajObject = new WITSMLDocumentPart( "trajectorys" );
            trajObject.addPart( witsml );
            witsml.setAttribute( "uidWell", uidWell );
            witsml.setAttribute( "uidWellbore", uidWellbore );
            // If neither is120 nor is131 holds, no trajectory uid attribute or name is written.
            if( is120 )
            {
                witsml.setAttribute( "uidTraj", uidTraj );
                witsml.setAttribute( "uidSource", uidSource );
            }
            else if( is131 )
            {
                witsml.setAttribute( "uid", uidTraj );
            }

            witsml.addPart( new WITSMLDocumentPart( "nameWell", uidWell ) );
            witsml.addPart( new WITSMLDocumentPart( "nameWellbore", uidWellbore ) );
            if( is120 )
                witsml.addPart( new WITSMLDocumentPart( "nameTraj", uidTraj ) );
            else if ( is131 )
                witsml.addPart( new WITSMLDocumentPart( "name", uidTraj ) );

            // Every station carries dTimStn because convertSections always adds it. Since all
            // stations share one date, start and end are equal.
            int jj = stations.size();
            if( jj > 0 )
            {
                WITSMLDocumentPart firstStation = (WITSMLDocumentPart)stations.get(0);
                WITSMLDocumentPart lastStation = (WITSMLDocumentPart)stations.get(jj-1);
                WITSMLDocumentPart firstDT = firstStation.getPart( "dTimStn" );
                WITSMLDocumentPart lastDT = lastStation.getPart( "dTimStn" );
                witsml.addPart( new WITSMLDocumentPart( "dTimTrajStart", firstDT.getTextdata() ) );
                witsml.addPart( new WITSMLDocumentPart( "dTimTrajEnd", lastDT.getTextdata() ) );
            }

            // stationMDMin and stationMDMax stay NaN only when no station was converted, and then
            // mdMn and mdMx are omitted.
            if( !Double.isNaN(stationMDMin) )
            {
                WITSMLDocumentPart mdMn = new WITSMLDocumentPart( "mdMn", Double.toString(stationMDMin) );
                mdMn.setAttribute( "uom", "m" );
                witsml.addPart( mdMn );
            }

            if( !Double.isNaN(stationMDMax) )
            {
                WITSMLDocumentPart mdMx = new WITSMLDocumentPart( "mdMx", Double.toString(stationMDMax) );
                mdMx.setAttribute( "uom", "m" );
                witsml.addPart( mdMx );
            }

            // PRINCIPAL must be a Long. A value of 1 maps to "true", any other value to "false",
            // and a missing value omits definitive.
            Long principal = (Long)dex.getAttribute( "PRINCIPAL" );
            if( principal != null )
                witsml.addPart( new WITSMLDocumentPart( "definitive", principal.intValue() == 1 ? "true" : "false" ) );
            // Only the 1.2.0 path states a north reference. Every other version writes "unknown".
            String aziRef = null;
            if( is120 )
                aziRef = "True north";
            else
                aziRef = "unknown";
            witsml.addPart( new WITSMLDocumentPart( "aziRef", aziRef ) );
            witsml.addParts( "trajectoryStation", stations );

            WITSMLDocumentPart commonData = new WITSMLDocumentPart( "commonData" );
            witsml.addPart( commonData );
            Date date = (Date)dex.getAttribute( "DATE" ); //creation date
            if( date != null )
                commonData.addPart( new WITSMLDocumentPart( "dTimCreation", WITSMLTools.getWITSMLDate( date ) ) );
            if( modDate != null )
                commonData.addPart( new WITSMLDocumentPart( "dTimLastChange", WITSMLTools.getWITSMLDate( modDate ) ) );
            String comment = (String)dex.getAttribute( "COMMENT" );
            // A null or empty comment writes no comments element.
            if( comment != null && comment.length() > 0 )
                commonData.addPart( new WITSMLDocumentPart( "comments", comment ) );

            out.add( trajObject );
        }
        catch( Exception e )
        {
            // Cast errors and null dereferences on DEX attributes are also reported through this
            // wrapper.
            throw new MappingEngineException( "Error occurred while constructing Trajectory",  e );
        }
    }

    /**
     * Converts the "Section" (station) instances directly contained in the DEX
     * into WITSMLDocumentParts representing trajectory stations.
     *
     * @return A Vector of WITSMLDocumentParts, each of which represents a WITSML
     * trajectoryStation.
     * @throws MappingEngineException If any error was encountered.
     */
    private Vector convertSections() throws MappingEngineException
    {
        WITSMLDocumentPart station = null;
        try
        {
            DEXToWITSMLEngine engine = (DEXToWITSMLEngine)getMappingEngine();
            ObjectDescription secOD = dex.getObjectDescription().getChild( "SECTION" );
            double lastMD = Double.NaN;
            double lastTVD = Double.NaN;
            // Without a DATE, every station gets the current time. Either way, all stations share
            // one timestamp.
            Date dt = (Date)dex.getAttribute( "DATE" );
            if( dt == null )
                dt = new Date();
            int count = 0;
            UnitConverter[] converters = new UnitConverter[ MAP_NAMES.length ];
            Vector stations = new Vector( dex.getChildCount() );
            for( Iterator iter = dex.getChildIterator(); iter.hasNext(); )
            {
                ObjectInstance section = (ObjectInstance)iter.next();
                // This is an identity comparison against the SECTION description. Other children
                // are skipped and do not advance count, so station uids stay consecutive.
                if( section.getObjectDescription() == secOD )
                {
                    station = new WITSMLDocumentPart( "trajectoryStation" );
                    station.setAttribute( "uidWell", uidWell );
                    station.setAttribute( "uidWellbore", uidWellbore );
                    station.addPart( new WITSMLDocumentPart( "nameWell", uidWell ) );
                    station.addPart( new WITSMLDocumentPart( "nameWellbore", uidWellbore ) );
                    if( is120 )
                    {
                        station.setAttribute( "uidTraj", uidTraj );
                        // Station uids are the trajectory uid plus a zero-based index, e.g.
                        // "P1_0", "P1_1". With an empty NAME they become "_0", "_1".
                        station.setAttribute( "uidTrajStn", uidTraj + "_" + count );
                        station.setAttribute( "uidSource", uidSource );
                        station.addPart( new WITSMLDocumentPart( "nameTraj", uidTraj ) );
                    }
                    else if( is131 )
                    {
                        station.setAttribute( "uidTrajectory", uidTraj );
                        station.setAttribute( "uid", uidTraj + "_" + count );
                        station.addPart( new WITSMLDocumentPart( "nameTrajectory", uidTraj ) );
                    }
                    station.addPart( new WITSMLDocumentPart( "dTimStn", WITSMLTools.getWITSMLDate( dt ) ) );
                    // The 1.2.0 and 1.3.1 paths use different letter case for this value.
                    String typeTrajStn = is120 ? "Unknown" : "unknown";
                    station.addPart(new WITSMLDocumentPart( "typeTrajStation", typeTrajStn ) );
                    double thisMD = Double.NaN;
                    double thisTVD = Double.NaN;
                    Double v;
                    double value;
                    for( int map = 0; map < MAP_NAMES_COUNT; map++ )
                    {
                        v = (Double)section.getAttribute( MAP_NAMES[map][0] );
                        if( v != null )
                        {
                            value = v.doubleValue();
                            if( converters[map] == null )
                                converters[map] = engine.getUnitConverter(
                                    secOD.getFieldDescription( MAP_NAMES[map][0] ).getUnit(), MAP_NAMES[map][2] );
                            // Converters are fetched lazily, once per column per call, from the
                            // SECTION field's unit. This assumes every section of the same
                            // description carries the same unit.
                            value = converters[map].convertValue( value );
                            WITSMLDocumentPart stationPart = new WITSMLDocumentPart( MAP_NAMES[map][1], Double.toString( value ) );
                            stationPart.setAttribute( "uom", MAP_NAMES[map][2] );
                            station.addPart( stationPart );
                            // These index checks rely on MD and TVD staying in the first two rows
                            // of MAP_NAMES.
                            if( map == 0 ) //MD
                                thisMD = value;
                            else if( map == 1 ) //TVD
                                thisTVD = value;
                        }
                      	else if( map == 0 ) //MD-must have an MD or don't export it
                            throw new MappingEngineException( "Station " + count + " does not have an MD" );
                    }
                    // Both bounds are NaN only before the first station, which seeds them. MD is
                    // mandatory, so thisMD is set by this point.
                    if( !Double.isNaN( stationMDMin ) && !Double.isNaN( stationMDMax ) )
                    {
                        if( thisMD > stationMDMax )
                            stationMDMax = thisMD;
                        if( thisMD < stationMDMin )
                            stationMDMin = thisMD;
                    }
                    else
                    {
                        stationMDMin = stationMDMax = thisMD;
                    }

                    String delta;
                    // The first station has no predecessor and gets no mdDelta. For MD 100 then
                    // 130, the second station gets mdDelta 30.
                    if( !Double.isNaN( lastMD ) && !Double.isNaN( thisMD ) )
                    {
                        delta = Double.toString( thisMD - lastMD );
                        WITSMLDocumentPart stationPart = new WITSMLDocumentPart( "mdDelta", delta );
                        stationPart.setAttribute( "uom", "m" );
                        station.addPart( stationPart );
                    }
                    // tvdDelta needs TVD on both this and the previous station. A station without
                    // TVD stores NaN, so the station after it gets no tvdDelta either.
                    if( !Double.isNaN( lastTVD ) && !Double.isNaN( thisTVD ) )
                    {
                        delta = Double.toString( thisTVD - lastTVD );
                        WITSMLDocumentPart stationPart = new WITSMLDocumentPart( "tvdDelta", delta );
                        stationPart.setAttribute( "uom", "m" );
                        station.addPart( stationPart );
                    }
                    stations.add( station );
                    // These are stored even when NaN, so a gap breaks the delta chain for one
                    // station.
                    lastMD = thisMD;
                    lastTVD = thisTVD;
                    count++;
                }
            }
            return( stations );
        }
        catch( Exception e )
        {
            // This wraps every failure, including the missing-MD MappingEngineException, which
            // ends up nested inside this one.
            throw new MappingEngineException( "Error occurred while constructing Trajectory Stations",  e );
        }
    }

	/**
	 *	Returns "Wellpath Plans" for DEX
     */
    public String getBusinessObjectName()
    {
        return( BO_WELLPATH );
    }

	/**
	 *	Returns "PLAN" for DEX
     */
    public String getInstanceObjectName()
    {
        return( INST_WELLPATH );
    }
}
