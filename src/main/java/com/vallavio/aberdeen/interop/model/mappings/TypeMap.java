package com.vallavio.aberdeen.interop.model.mappings;

import java.util.WeakHashMap;

/**
 * <p> Returns mapping information based on the
 * read in type map files.
 *
 */
public final class TypeMap
{
    /** The Type Map file identifier */
    private static final String MAP_PREFIX = "TypeMap_";

    /*
     *  Static Field Declarations
     */
    public static final String TYPE_MAP_ITEM_STATE = "ItemState";
    public static final String TYPE_MAP_LOG_INDEX_TYPE = "LogIndexType";
    public static final String TYPE_MAP_WELL_PURPOSE = "WellPurpose";
    public static final String TYPE_MAP_WELL_STATUS = "WellStatus";
    public static final String TYPE_MAP_WELLBORE_PURPOSE = "WellborePurpose";
    public static final String TYPE_MAP_WELLBORE_SHAPE = "WellboreShape";
    public static final String TYPE_MAP_WELLBORE_STATUS = "WellboreStatus";
    public static final String TYPE_MAP_WELLBORE_TYPE = "WellboreType";
    public static final String TYPE_MAP_TUBULAR_TYPE = "TubularType";
    public static final String TYPE_MAP_TARGET_SHAPE = "TargetShape";
    public static final String TYPE_MAP_TUBULAR_BIT_TYPE = "TubularBitType";
    public static final String TYPE_MAP_TUBULAR_ASSEMBLY_TYPE = "TubularAssemblyType";
    public static final String TYPE_MAP_TUBULAR_CONN_CONFIG_TYPE = "TubularConnConfigType";
    public static final String TYPE_MAP_TUBULAR_MATERIAL_TYPE = "TubularMaterialType";
    public static final String TYPE_MAP_TUBULAR_PART_TYPE = "TubularPartType";
    public static final String TYPE_MAP_WELLBORE_GEOM_SECTION_TYPE = "WellboreGeometrySectionType";

    /** Repository names, used when looking up mapping values */
    public static final String REPOSITORY_IDEAS    = "IDEAS";
    public static final String REPOSITORY_DEX      = "DEX";
    public static final String REPOSITORY_COMPASS  = "COMPASS";
    public static final String REPOSITORY_WDS      = "WDS";
    public static final String REPOSITORY_WELLVIEW = "WELLVIEW";
    public static final String REPOSITORY_WITSML_120 = "WITSML.120";
    public static final String REPOSITORY_WITSML_131 = "WITSML.131";

    /** Loaded type map data, keyed by map file name */
    private static WeakHashMap maps = new WeakHashMap();

    /**
     * Fetches the requested mapping data
     *
     * @param mapID The map ID, this should be one of the Static Field Declarations
     * @param valueID The repository name of the column holding the wanted value
     * @param valueVal The repository name of the column holding the given value
     * @param keyID The given value to be mapped
     *
     * @return The mapped value for the given value, may be null
     *
     * @exception NullPointerException Thrown if the mapID, valueID, valueVal or keyID is null, any of these cannot be null
     */
    public static final String getMapping
                            (
                            String mapID,
                            String valueID,
                            String valueVal,
                            String keyID
                            )
    {
        // All arguments are checked before any loading, so a null argument never triggers a file
        // read.
        if(mapID == null)
            throw(new NullPointerException("mapType must be given"));
        if(valueID == null)
            throw(new NullPointerException("wantedType must be given"));
        if(valueVal == null)
            throw(new NullPointerException("givenType must be given"));
        if(keyID == null)
            throw(new NullPointerException("given must be given"));

        // For mapID "WellStatus" the resource is "TypeMap_WellStatus.csv", which TypeMapData
        // resolves relative to its own package.
        mapID = MAP_PREFIX + mapID;

        // Keys are newly concatenated strings that nothing else holds, so the weak map can drop an
        // entry at any collection. The file is then reloaded on the next request.
        TypeMapData mapData = (TypeMapData) maps.get(mapID);

        if (mapData == null)
        {
            try
            {
                mapData = new TypeMapData(mapID);

                maps.put(mapID, mapData);
            }
            catch (Exception e)
            {
                // A load failure is only printed and nothing is cached. This call returns null,
                // and the next call tries to load again.
                e.printStackTrace();
            }
        }

        if (mapData != null)
        {
            return (mapData.getMapping(valueID, valueVal, keyID));
        }

        return(null);
    }

    /**
     * Fetches the request mapping default value data
     *
     * @param mapID The map ID, this should be one of the Static Field Declarations
     * @param valueID The repository name of the target default value
     *
     * @return The default value for the given ID from the given mapping
     *
     * @exception NullPointerException Thrown if the mapID or valueID is null, neither of these can be null
     */
    public static final String getMappingDefault
                                (String mapID,String valueID)
    {
        if(mapID == null)
            throw(new NullPointerException("mapType must be given"));
        if(valueID == null)
            throw(new NullPointerException("wantedType must be given"));

        // Uses the same prefix, cache and retry-on-failure rules as getMapping.
        mapID = MAP_PREFIX + mapID;

        TypeMapData mapData = (TypeMapData) maps.get(mapID);

        if (mapData == null)
        {
            try
            {
                mapData = new TypeMapData(mapID);

                maps.put(mapID, mapData);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (mapData != null)
        {
            return (mapData.getMappingDefault(valueID));
        }

        return(null);
    }
}
