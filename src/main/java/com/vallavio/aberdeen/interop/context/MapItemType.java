package com.vallavio.aberdeen.interop.context;

/**
 * The MapItemType is a collection of all known named entities
 * from all data repositories in the organization.
 */
public class MapItemType {
	/**
	 * The name is only a display label. Because equals and hashCode are not overridden, every map
	 * in this package matches types by instance. WITSML_WELL, IDEAS_WELL, WDS_WELL and LAS_WELL
	 * all read "well" yet are four distinct keys. IDEAS_WELLBORE and IDEAS_WELLBORE_GEOMETRY both
	 * read "wellbore" and stay separate.
	 */
	private String name;
	
	/**
	 * The constructor is public, unlike MapContextType's, so further types can be defined. Each
	 * call yields a new key even for a name already in use. Code that must find an existing item
	 * has to reuse the same instance, such as one of the constants below.
	 */
	public MapItemType(String name){
		this.name = name;
	}

	
	/**
	 * The MapItemType for a DEX BIT_RECORD define set
	 */
	public static final MapItemType DEX_BIT_RECORD = new MapItemType("Bit Record");
	/**
	 * The MapItemType for a DEX CASING_SEATS define set
	 */
	public static final MapItemType DEX_CASING_SEATS = new MapItemType("Casing Seats");
	/**
	 * The MapItemType for a DEX CASING_SCHEME define set
	 */
	public static final MapItemType DEX_CASING_SCHEME = new MapItemType("Casing Scheme");
	/**
	 * The MapItemType for a DEX CEMENT_PROPS_JOB define set
	 */
	public static final MapItemType DEX_CEMENT_PROPS_JOB = new MapItemType("Cement Properties/Job");
	/**
	 * The MapItemType for a DEX DAILY_OPS_SUMMARY define set
	 */
	public static final MapItemType DEX_DAILY_OPS_SUMMARY = new MapItemType("Daily Operations Summary");
	/**
	 * The MapItemType for a DEX SURVEY define set
	 */
	public static final MapItemType DEX_SURVEY = new MapItemType("Survey");
	/**
	 * The MapItemType for DEX pore pressure
	 */
	public static final MapItemType DEX_PORE_PRESSURE = new MapItemType("Pore Pressure");
	/**
	 * The MapItemType for a DEX STRAT_FRAC_GRAD elt
	 */
	public static final MapItemType DEX_FRACTURE_GRADIENT = new MapItemType("Fracture Gradient");
	/**
	 * The MapItemType for a DEX GENERAL_WELL elt
	 */
	public static final MapItemType DEX_GENERAL_WELL = new MapItemType("General Well Information");
	/**
	 * The MapItemType for a DEX BOTTOM_HOLE_ASSEMBLY elt
	 */
	public static final MapItemType DEX_BHA = new MapItemType("Bottom Hole Assembly");
	/**
	 * The MapItemType for a DEX DRILLING_FLUIDS elt
	 */
	public static final MapItemType DEX_DRILLING_FLUIDS = new MapItemType("Drilling Fluids");
	/**
	 * The MapItemType for a DEX FORMATION_TOPS elt
	 */
	public static final MapItemType DEX_FORMATION_TOPS = new MapItemType("Formation Tops");
	/**
	 * The MapItemType for a DEX DOGLEG_OVERRIDE elt
	 */
	public static final MapItemType DEX_DOGLEG_OVERRIDE = new MapItemType("Dogleg Override");
	/**
	 * The MapItemType for a DEX DRILL_MODEL elt
	 */
	public static final MapItemType DEX_DRILL_MODEL = new MapItemType("Drill Model");
	/**
	 * The MapItemType for a DEX DETAIL_WELL elt
	 */
	public static final MapItemType DEX_DETAIL_WELL = new MapItemType("Detail Well Information");
	/**
	 * The MapItemType for a DEX LOCATION elt
	 */
	public static final MapItemType DEX_LOCATION = new MapItemType("Location");
	/**
	 * The MapItemType for a DEX PERFORATIONS elt
	 */
	public static final MapItemType DEX_PERFORATIONS = new MapItemType("Perforations");
	/**
	 * The MapItemType for a DEX WELLBORE elt
	 */
	public static final MapItemType DEX_WELLBORE = new MapItemType("Wellbore");
	/**
	 * The MapItemType for a DEX NON_DEFINITIVE_SURVEYS elt
	 */
	public static final MapItemType DEX_NON_DEF_SURVEYS = new MapItemType("Non-Definitive Surveys");
	/**
	 * The MapItemType for a DEX DRILLING_TARGETS elt
	 */
	public static final MapItemType DEX_DRILLING_TARGETS = new MapItemType("Drilling Targets");
	/**
	 * The MapItemType for a DEX WELLPATH_PLANS elt
	 */
	public static final MapItemType DEX_WELLPATH_PLANS = new MapItemType("Wellpath Plans");
	/**
	 * The MapItemType for a DEX STIMULATION elt
	 */
	public static final MapItemType DEX_STIMULATION = new MapItemType("Stimulation");
	/**
	 * The MapItemType for a DEX WELL_COSTING elt
	 */
	public static final MapItemType DEX_WELL_COSTING = new MapItemType("Well Costing");
	/**
	 * The MapItemType for a DEX UNDISTURBED_TEMP elt
	 */
	public static final MapItemType DEX_UNDISTURBED_TEMP = new MapItemType("Undisturbed Temperature");
	/**
	 * The MapItemType for a DEX PACKER_DATA elt
	 */
	public static final MapItemType DEX_PACKER_DATA = new MapItemType("Packer Data");
	/**
	 * The MapItemType for a DEX STABILITY elt
	 */
	public static final MapItemType DEX_STABILITY = new MapItemType("Stability");
	
	
	/**
	 * The MapItemType for a WITSML 'well' log parameter
	 */
	public static final MapItemType WITSML_WELL = new MapItemType("well");
	/**
	 * The MapItemType for a WITSML 'wellbore' log parameter
	 */
	public static final MapItemType WITSML_WELLBORE = new MapItemType("wellbore");	
	/**
	 * The MapItemType for a WITSML 'wbGeometry' log parameter
	 */
	public static final MapItemType WITSML_WELLBORE_GEOMETRY = new MapItemType("wbGeometry");
	/**
	 * The MapItemType for a WITSML 'target' log parameter
	 */
	public static final MapItemType WITSML_TARGET = new MapItemType("target");
	/**
	 * The MapItemType for a WITSML 'trajectory' log parameter
	 */
	public static final MapItemType WITSML_TRAJECTORY = new MapItemType("trajectory");
	/**
	 * The MapItemType for a WITSML 'log' log parameter
	 */
	public static final MapItemType WITSML_LOG = new MapItemType("log");
	/**
	 * The MapItemType for a WITSML 'tubular' log parameter
	 */
	public static final MapItemType WITSML_BHA = new MapItemType("tubular");

	
	/**
	 * The MapItemType for an IDEAS 'Field' parameter
	 */
	public static final MapItemType IDEAS_FIELD = new MapItemType("field");
	/**
	 * The MapItemType for an IDEAS 'Well' parameter
	 */
	public static final MapItemType IDEAS_WELL = new MapItemType("well");
	/**
	 * The MapItemType for an IDEAS 'Wellbore' parameter
	 */
	public static final MapItemType IDEAS_WELLBORE = new MapItemType("wellbore");
	/**
	 * The MapItemType for an IDEAS 'Wellpath' parameter
	 */
	public static final MapItemType IDEAS_WELLPATH = new MapItemType("wellpath");
	/**
	 * The MapItemType for an IDEAS 'Survey' parameter
	 */
	public static final MapItemType IDEAS_SURVEY = new MapItemType("wellboreSurvey");
	/**
	 * The MapItemType for an IDEAS 'BHA' parameter
	 */
	public static final MapItemType IDEAS_BHA = new MapItemType("equipmentItem");
	/**
	 * The MapItemType for an IDEAS 'Log' parameter
	 */
	public static final MapItemType IDEAS_LOG = new MapItemType("wellboreParameterTable");
	/**
	 * The MapItemType for an IDEAS 'WellboreGeometry' parameter
	 */
	public static final MapItemType IDEAS_WELLBORE_GEOMETRY = new MapItemType("wellbore");
	/**
	 * The MapItemType for an IDEAS 'Target' parameter
	 */
	public static final MapItemType IDEAS_TARGET = new MapItemType("target");

	
	/**
	 * The MapItemType for a WDS 'project' item
	 */
	public static final MapItemType WDS_PROJECT = new MapItemType("project");
	/**
	 * The MapItemType for a WDS 'well' item
	 */
	public static final MapItemType WDS_WELL = new MapItemType("well");
	/**
	 * The MapItemType for a WDS 'set' item
	 */
	public static final MapItemType WDS_SET = new MapItemType("set");
	/**
	 * The MapItemType for a WDS 'log' item
	 */
	public static final MapItemType WDS_LOG = new MapItemType("log");
	/**
	 * The MapItemType for WDS 'comments'
	 */
	public static final MapItemType WDS_COMMENT = new MapItemType("comment");
	/**
	 * The MapItemType for a WDS 'constant'
	 */
	public static final MapItemType WDS_CONSTANT = new MapItemType("constant");
	
	
	/**
	 * The MapItemType for a LAS 'well' log parameter
	 */
	public static final MapItemType LAS_WELL = new MapItemType("well");
	/**
	 * The MapItemType for a LAS 'log'
	 */
	public static final MapItemType LAS_LOG = new MapItemType("log");
	
	
	/**
	 * Gets the human-readable name for this MapItemType
	 */
	public final String getName(){
		// Returns whatever string was passed to the constructor, since the field has no setter.
		return this.name;
	}
	
	/**
	 * Returns this.getName();
	 */
	public String toString(){
		// Gives the bare name, so messages naming two types with the same name, such as the
		// several "well" types, cannot tell them apart.
		return this.getName();
	}
}
