package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;

/**
 * Bean that pairs a Compass geodetic system, datum and zone with an IDEAS coordinate system name.
 * All instances are loaded once at class initialization into two lookup maps.
 */
public class CoordinateSystemInfo implements Serializable {
    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Static Members
    // 
    // ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Version number.
     */
    private static final long serialVersionUID = 3834588803162453301L;

    public static final String DEFAULT_MAPPING_FILE = "coordsys_mapping.xml";

    private static HashMap compass = null;

    private static HashMap ideas = null;

    static {
        compass = new HashMap();
        ideas = new HashMap();

        // Resolved relative to this class's package. If the resource is missing, the null URL
        // fails inside the try, the error is printed, both maps stay empty and every lookup
        // returns null.
        URL mappingFile = CoordinateSystemInfo.class.getResource(DEFAULT_MAPPING_FILE);
        XMLDecoder in = null;
        CoordinateSystemInfo info;

        try {
            // Load mappings
            in = new XMLDecoder(new BufferedInputStream(mappingFile.openStream()));
            info = null;

            // XMLDecoder throws ArrayIndexOutOfBoundsException after the last object. That
            // exception, caught below, is the normal end of this loop.
            while ((info = (CoordinateSystemInfo) in.readObject()) != null) {
                // The key is "geo:datum:zone", and a null part appears as "null". A later entry
                // with the same key replaces the earlier one.
                compass.put(info.getGeoName() + ":" + info.getGeoDatumName()
                                    + ":" + info.getZoneName(), info);
                // Several Compass triples may share one IDEAS name, and only the last one loaded
                // is kept for that name.
                ideas.put(info.getIdeasName(), info);
            }
            in.close();
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // thrown by the decoder when no more objects are available
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Instance Members
    // 
    // ///////////////////////////////////////////////////////////////////////////////////

    private String geoname = null;

    private String zonename = null;

    private String geodatum = null;

    private String ideasname = null;

    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Instance Methods
    // 
    // ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor for JavaBean support.
     */
    public CoordinateSystemInfo() {
        super();
    }

    /**
     * Constructor
     * 
     * @param geoname
     *            The Geodetic system name
     * @param geodatum
     *            The geodetic datum name
     * @param zonename
     *            The coordinate system zone name
     * @param ideasname
     *            The IDEAS internal name of the coordinate system
     */
    public CoordinateSystemInfo(String geoname, String geodatum,
                                String zonename, String ideasname) {
        super();
        setGeoName(geoname);
        setGeoDatumName(geodatum);
        setZoneName(zonename);
        setIdeasName(ideasname);
    }

    /**
     * Sets the Geodetic system name.
     * 
     * @param geoname
     *            The Geodetic system name
     */
    public void setGeoName(String geoname) {
        this.geoname = geoname;
    }

    /**
     * Returns the Geodetic system name.
     * 
     * @return The Geodetic system name
     */
    public String getGeoName() {
        return geoname;
    }

    /**
     * Sets the geodetic datum name.
     * 
     * @param geodatum
     *            The geodetic datum name
     */
    public void setGeoDatumName(String geodatum) {
        this.geodatum = geodatum;
    }

    /**
     * Returns the geodetic datum name.
     * 
     * @return The geodetic datum name.
     */
    public String getGeoDatumName() {
        return geodatum;
    }

    /**
     * Sets the coordinate system zone name.
     * 
     * @param zonename
     *            The coordinate system zone name
     */
    public void setZoneName(String zonename) {
        this.zonename = zonename;
    }

    /**
     * Returns the coordinate system zone name.
     * 
     * @return The coordinate system zone name.
     */
    public String getZoneName() {
        return zonename;
    }

    /**
     * Sets the IDEAS internal name of the coordinate system.
     * 
     * @param ideasname
     *            the IDEAS internal name of the coordinate system
     */
    public void setIdeasName(String ideasname) {
        this.ideasname = ideasname;
    }

    /**
     * Returns the IDEAS internal name of the coordinate system.
     * 
     * @return The IDEAS internal name of the coordinate system.
     */
    public String getIdeasName() {
        return ideasname;
    }

    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Static Methods
    // 
    // ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns a <tt>CoordinateSystemInfo</tt> instance for the given Compass
     * geodetic system, datum and zone names.
     * 
     * @param geoName
     *            The Geodetic system name
     * @param geoDatumName
     *            geodetic datum name
     * @param zoneName
     *            The coordinate system zone name
     * @return <tt>CoordinateSystemInfo</tt> for the requested coordinate
     *         system
     */
    public static CoordinateSystemInfo getCompassInfo(String geoName,
            String geoDatumName, String zoneName) {
        // The key is built exactly as during loading and matched case-sensitively. Null when no
        // mapping was loaded.
        return (CoordinateSystemInfo) compass.get(geoName + ":" + geoDatumName
                + ":" + zoneName);
    }

    /**
     * Returns a <tt>CoordinateSystemInfo</tt> instance for given IDEAS
     * coordinate system internal name.
     * 
     * @param ideasName
     *            The IDEAS internal name of the coordinate system
     * @return <tt>CoordinateSystemInfo</tt> for the requested coordinate
     *         system
     */
    public static CoordinateSystemInfo getIdeasInfo(String ideasName) {
        return (CoordinateSystemInfo) ideas.get(ideasName);
    }

    // ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Test method.
     * 
     * @param args
     */
    public static void main(String[] args) {
    }

    // ///////////////////////////////////////////////////////////////////////////////////
}
