/*
 * Defines a set of fixed vocabularies as nested enums, each pairing a Java constant with the exact
 * text that `toString()` returns. Every enum here works the same way: a private `desc` field is
 * filled by the private constructor and returned unchanged by `toString()`. String concatenation,
 * `String.valueOf` and printing therefore give the stored text, for example "build and hold",
 * while `name()`, `valueOf` and `switch` still use the constant name, for example
 * `BUILD_AND_HOLD`. The enums share no state and need no set-up or call order; they are ready once
 * the class is loaded.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

/**
 * Holds no fields or methods of its own, only nested enums. Nested enums are implicitly static, so
 * callers write `WITSMLModel.WellStatus.ACTIVE` with no instance of this class.
 */
public class WITSMLModel {

    /**
     * `INITIAL.toString()` gives "initial". `WellboreType.valueOf("initial")` throws
     * IllegalArgumentException, because `valueOf` matches the constant name "INITIAL". To turn
     * text back into a constant, loop over `values()` and compare each `toString()`.
     */
    public enum WellboreType {
        BYPASS("bypass"),
        INITIAL("initial"), 
        REDRILL("redrill"), 
        REENTRY("reentry"), 
        RESPUD("respud"), 
        SIDETRACK("sidetrack"), 
        UNKNOWN("unknown"); 

        /**
         * Set once for each constant when the enum is initialised; only the constructor below
         * writes it.
         */
        private String desc;
        
        /**
         * Enum constructors are private whether or not the modifier is written. Each constant's
         * argument in parentheses is passed here and becomes that constant's `toString()` result.
         */
        private WellboreType(String desc) {
            this.desc = desc;
        }
        
        /**
         * Overrides `Enum.toString()`, which would otherwise return the constant name. `REDRILL`
         * prints as "redrill" while `REDRILL.name()` stays "REDRILL", so code that builds text
         * should call `toString()` and code that persists enum identity should call `name()`.
         */
        public String toString() {
            return desc;
        }    
    }
    
    public enum WellboreShape {
        BUILD_AND_HOLD("build and hold"),    
        DEVIATED("deviated"),                
        DOUBLE_KICKOFF("double kickoff"),    
        HORIZONTAL("horizontal"),            
        /**
         * The stored text is mixed case and hyphenated, "S-shaped", so neither
         * `name().toLowerCase()` ("s_shaped") nor a case-insensitive match on underscores rebuilds
         * it. Read it from `toString()`.
         */
        S_SHAPED("S-shaped"),                
        VERTICAL("vertical"),                
        UNKNOWN("unknown"),                  
        /**
         * The comma before this semicolon is legal Java, so a constant can be added above it
         * without touching the previous line.
         */
        ;

        private String desc;
        
        private WellboreShape(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }
    
    /**
     * The first three constants carry the same text as `MeasuredDepthUom` ("m", "ft", "ftUS"). The
     * types are still distinct: `WellVerticalCoordinateUom.M` is not equal to
     * `MeasuredDepthUom.M`, and only their `toString()` results compare equal.
     */
    public enum WellVerticalCoordinateUom {
        M("m"),        
        FT("ft"),      
        FTUS("ftUS"),  
        /**
         * A Java identifier cannot hold parentheses, so the text "ftBr(65)" is kept only in
         * `desc`, and the underscore in the name has no counterpart in the text.
         */
        FTBR_65("ftBr(65)"),
    
        ;

        private String desc;
        
        private WellVerticalCoordinateUom(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * Declaration order fixes `ordinal()` and the order of `values()`: `ABANDONED` is 0 and
     * `UNKNOWN` is 16 of 17 constants. Inserting a constant in the middle shifts every later
     * ordinal, which matters to any code that stores ordinals or sorts by `compareTo`.
     */
    public enum WellStatus {
        ABANDONED("abandoned"),                  
        ACTIVE("active"),                        
        /**
         * The text uses " -- " with spaces around it, while the name uses a single underscore.
         * Rebuilding the text from the name gives the wrong result:
         * `"ACTIVE_INJECTING".toLowerCase().replace('_', ' ')` is "active injecting", not "active
         * -- injecting".
         */
        ACTIVE_INJECTING("active -- injecting"), 
        ACTIVE_PRODUCING("active -- producing"), 
        COMPLETED("completed"),                  
        DRILLING("drilling"),                    
        PARTIALLY_PLUGGED("partially plugged"),  
        PERMITTED("permitted"),                  
        PLUGGED_AND_ABANDONED("plugged and abandoned"),
        PROPOSED("proposed"),                    
        SOLD("sold"),                            
        SUSPENDED("suspended"),                  
        TEMPORARILY_ABANDONED("temporarily abandoned"),
        TESTING("testing"),                      
        TIGHT("tight"),                          
        WORKING_OVER("working over"),            
        UNKNOWN("unknown"),                      
        ;

        private String desc;
        
        private WellStatus(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * Each broad purpose is followed by its narrower forms, whose text starts with the broad text
     * and " -- ". For example, `APPRAISAL` gives "appraisal" and
     * `APPRAISAL_CONFIRMATION_APPRAISAL` gives "appraisal -- confirmation appraisal". A prefix
     * test on `toString()` can group them; `ordinal()` order alone cannot, because `UNKNOWN` and
     * `MINERAL` have no sub-forms.
     */
    public enum WellPurpose {
        APPRAISAL("appraisal"),
        APPRAISAL_CONFIRMATION_APPRAISAL("appraisal -- confirmation appraisal"),
        APPRAISAL_EXPLORATORY_APPRAISAL("appraisal -- exploratory appraisal"),
        EXPLORATION("exploration"),
        EXPLORATION_DEEPER_POOL_WILDCAT("exploration -- deeper-pool wildcat"),
        EXPLORATION_NEW_FIELD_WILDCAT("exploration -- new-field wildcat"),
        EXPLORATION_NEW_POOL_WILDCAT("exploration -- new-pool wildcat"),
        EXPLORATION_OUTPOST_WILDCAT("exploration -- outpost wildcat"),
        EXPLORATION_SHALLOWER_POOL_WILDCAT("exploration -- shallower-pool wildcat"),
        DEVELOPMENT("development"),
        DEVELOPMENT_INFILL_DEVELOPMENT("development -- infill development"),
        DEVELOPMENT_INJECTOR("development -- injector"),
        DEVELOPMENT_PRODUCER("development -- producer"),
        FLUID_STORAGE("fluid storage"),
        FLUID_STORAGE_GAS_STORAGE("fluid storage -- gas storage"),
        GENERAL_SRVC("general srvc"),
        /**
         * The text keeps the hyphen in "re-acquisition", while the name splits it into
         * `RE_ACQUISITION`. This is one more case where underscores in the name do not map
         * one-for-one to characters in the text.
         */
        GENERAL_SRVC_BOREHOLE_RE_ACQUISITION("general srvc -- borehole re-acquisition"),
        GENERAL_SRVC_OBSERVATION("general srvc -- observation"),
        GENERAL_SRVC_RELIEF("general srvc -- relief"),
        GENERAL_SRVC_RESEARCH("general srvc -- research"),
        /**
         * The text nests two levels: "general srvc -- research -- drill test". A split on " -- "
         * yields three parts here, but only two for `GENERAL_SRVC_RESEARCH`.
         */
        GENERAL_SRVC_RESEARCH_DRILL_TEST("general srvc -- research -- drill test"),
        GENERAL_SRVC_RESEARCH_STRAT_TEST("general srvc -- research -- strat test"),
        GENERAL_SRVC_WASTE_DISPOSAL("general srvc -- waste disposal"),
        MINERAL("mineral"),
        UNKNOWN("unknown"),
        ;

        private String desc;
        
        private WellPurpose(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }
    
    
    /**
     * Compound fluids use a plain hyphen ("oil-gas"), while narrower forms use " -- " ("water --
     * brine"). Code that splits these strings must handle both separators.
     */
    public enum WellFluid {
        AIR("air"),                            
        CONDENSATE("condensate"),              
        DRY("dry"),                            
        GAS("gas"),                            
        GAS_WATER("gas-water"),                
        /**
         * "non HC gas" mixes lower and upper case in one value, and `NON_HC_GAS_CO2` adds " --
         * CO2". Comparisons should be exact and case-sensitive against `toString()`.
         */
        NON_HC_GAS("non HC gas"),              
        NON_HC_GAS_CO2("non HC gas -- CO2"),   
        OIL("oil"),                            
        OIL_GAS("oil-gas"),                    
        OIL_WATER("oil-water"),                
        STEAM("steam"),                        
        WATER("water"),                        
        WATER_BRINE("water -- brine"),         
        WATER_FRESH_WATER("water -- fresh water"),
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private WellFluid(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * `UNCERTAIN` ("uncertain") and `UNKNOWN` ("unknown") are separate constants with separate
     * texts, so one cannot stand in for the other when matching text.
     */
    public enum WellDirection {
        HUFF_N_PUFF("huff-n-puff"),            
        INJECTOR("injector"),                  
        PRODUCER("producer"),                  
        UNCERTAIN("uncertain"),                
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private WellDirection(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * Constants are listed by tool, not alphabetically, so `values()` order follows the
     * declaration order shown: `MAGNETIC_MWD` first and `UNKNOWN` last.
     */
    public enum TypeSurveyTool {
        MAGNETIC_MWD("magnetic MWD"),                    
        GYROSCOPIC_MWD("gyroscopic MWD"),                
        GYROSCOPIC_NORTH_SEEKING("gyroscopic north seeking"),
        GYROSCOPIC_INERTIAL("gyroscopic inertial"),      
        /**
         * The text is "magnetic single-shot" with a hyphen. `TrajStationType.MAGNETIC_SINGLE_SHOT`
         * gives "magnetic single shot" with a space, so the two enums' texts cannot be swapped
         * even where their names match.
         */
        MAGNETIC_SINGLE_SHOT("magnetic single-shot"),    
        MAGNETIC_MULTIPLE_SHOT("magnetic multiple-shot"),
        UNKNOWN("unknown"),                              
        ;

        private String desc;
        
        private TypeSurveyTool(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * This is the largest enum here, with 50 constants, each giving the exact text shown. Many
     * texts contain commas, hyphens and capitals that the names drop, so text must always come
     * from `toString()`.
     */
    public enum TrajStationType {
        AZIMUTH_ON_PLANE("azimuth on plane"),                    
        BUILDRATE_TO_DELTA_MD("buildrate to delta-MD"),          
        BUILDRATE_TO_INCL("buildrate to INCL"),                  
        BUILDRATE_TO_MD("buildrate to MD"),                      
        BUILDRATE_AND_TURNRATE_TO_AZI("buildrate and turnrate to AZI"),
        BUILDRATE_AND_TURNRATE_TO_DELTA_MD("buildrate and turnrate to delta-MD"),
        BUILDRATE_AND_TURNRATE_TO_INCL("buildrate and turnrate to INCL"),
        BUILDRATE_AND_TURNRATE_TO_INCL_AND_AZI("buildrate and turnrate to INCL and AZI"),
        BUILDRATE_AND_TURNRATE_TO_MD("buildrate and turnrate to MD"),
        BUILDRATE_AND_TURNRATE_TO_TVD("buildrate and turnrate to TVD"),
        BUILDRATE_TVD("buildrate TVD"),                          
        CASING_MD("casing MD"),                                  
        CASING_TVD("casing TVD"),                                
        /**
         * "DLS" is the only text in this enum that is entirely upper case and identical to its
         * constant name. `valueOf(toString())` works here but fails for nearly every other
         * constant.
         */
        DLS("DLS"),                                              
        DLS_TO_AZI_AND_MD("DLS to AZI and MD"),                  
        /**
         * Here the text joins with a hyphen, "DLS to AZI-TVD", while the neighbouring
         * `DLS_TO_AZI_AND_MD` uses "and". Names that look alike can map to differently punctuated
         * texts.
         */
        DLS_TO_AZI_TVD("DLS to AZI-TVD"),                        
        DLS_TO_INCL("DLS to INCL"),                              
        DLS_TO_INCL_AND_AZI("DLS to INCL and AZI"),              
        DLS_TO_INCL_AND_MD("DLS to INCL and MD"),                
        DLS_TO_INCL_AND_TVD("DLS to INCL and TVD"),              
        /**
         * The text contains a comma, "DLS to NS, EW and TVD". Any comma-separated output that
         * carries these values needs quoting.
         */
        DLS_TO_NS_EW_AND_TVD("DLS to NS, EW and TVD"),           
        DLS_AND_TOOLFACE_TO_AZI("DLS and toolface to AZI"),      
        DLS_AND_TOOLFACE_TO_DELTA_MD("DLS and toolface to delta-MD"),
        DLS_AND_TOOLFACE_TO_INCL("DLS and toolface to INCL"),    
        DLS_AND_TOOLFACE_TO_INCL_AZI("DLS and toolface to INCL-AZI"),
        DLS_AND_TOOLFACE_TO_MD("DLS and toolface to MD"),        
        DLS_AND_TOOLFACE_TO_TVD("DLS and toolface to TVD"),      
        FORMATION_MD("formation MD"),                            
        FORMATION_TVD("formation TVD"),                          
        GYRO_INERTIAL("gyro inertial"),                          
        GYRO_MWD("gyro MWD"),                                    
        GYRO_NORTH_SEEKING("gyro north seeking"),                
        HOLD_TO_DELTA_MD("hold to delta-MD"),                    
        HOLD_TO_MD("hold to MD"),                                
        HOLD_TO_TVD("hold to TVD"),                              
        INCL_AZI_AND_TVD("INCL, AZI and TVD"),                   
        MAGNETIC_MULTI_SHOT("magnetic multi-shot"),              
        /**
         * This gives "magnetic MWD", the same text as `TypeSurveyTool.MAGNETIC_MWD`. The two are
         * still different types, so `==` and `equals` between them are false.
         */
        MAGNETIC_MWD("magnetic MWD"),                            
        MAGNETIC_SINGLE_SHOT("magnetic single shot"),            
        MARKER_MD("marker MD"),                                  
        MARKER_TVD("marker TVD"),                                
        NS_EW_AND_TVD("NS, EW and TVD"),                         
        TARGET_CENTER("target center"),                          
        TARGET_OFFSET("target offset"),                          
        TIE_IN_POINT("tie in point"),                            
        TURNRATE_TO_AZI("turnrate to AZI"),                      
        TURNRATE_TO_DELTA_MD("turnrate to delta-MD"),            
        TURNRATE_TO_MD("turnrate to MD"),                        
        TURNRATE_TO_TVD("turnrate to TVD"),                      
        UNKNOWN("unknown"),                                      
        ;

        private String desc;
        
        private TrajStationType(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * `POSITION` is declared after `VALID` and before `UNKNOWN`, so `UNKNOWN` has ordinal 5 of 6.
     * Appending a constant after `UNKNOWN` would keep existing ordinals stable.
     */
    public enum TrajStationStatus {
        LOCKED("locked"),                      
        OPEN("open"),                          
        REJECTED("rejected"),                  
        VALID("valid"),                        
        POSITION("position"),
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private TrajStationStatus(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    
    /**
     * There is no `UNKNOWN` constant, so a caller that meets unrecognised text has no fallback
     * value here. Text matching is case-sensitive: `A` gives "a" and `GA` gives "Ga".
     */
    public enum TimeUom {
      S("s"),
      A("a"),
      CS("cs"),
      D("d"),
      GA("Ga"),
      H("h"),
      /**
       * Java names cannot start with a digit, so text such as "100s" is held under a letter-first
       * name. The name's spelling carries no value of its own; always read `toString()`.
       */
      TEN_0S("100s"),
      /**
       * `MEGAA` gives "Ma", while `A` gives "a" and `MS` gives "ms". Comparing with
       * `equalsIgnoreCase` would still keep these apart, but the same approach merges values in
       * `PlaneAngleUom` and `LengthUom`.
       */
      MEGAA("Ma"),
      MIN("min"),
      MS("ms"),
      /**
       * The text "ms/2" contains a slash, which the underscore in `MS_2` stands in for only in the
       * name.
       */
      MS_2("ms/2"),
      NS("ns"),
      PS("ps"),
      US("us"),
      WK("wk"),
      TEN_0KA("100ka"),
        ;

        private String desc;
        
        private TimeUom(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * Declaration order runs `DEFAULT`, `RECTIFIED`, `RECTIFIED_SKEW`,
     * `RECTIFIED_SKEW_CENTER_ORIGIN`, `UNKNOWN`. `toString()` returns the lower-case spaced form,
     * for example "rectified skew".
     */
    public enum ProjectionVariantsObliqueMercator {
        DEFAULT("default"),                    
        RECTIFIED("rectified"),                
        RECTIFIED_SKEW("rectified skew"),      
        RECTIFIED_SKEW_CENTER_ORIGIN("rectified skew center origin"),
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private ProjectionVariantsObliqueMercator(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    
    /**
     * Texts keep the capitals shown, such as "Albers equal area" and "oblique Mercator".
     * Lower-casing before matching would miss every capitalised value.
     */
    public enum Projection {
        ALBERS_EQUAL_AREA("Albers equal area"),
        AZIMUTHAL_EQUIDISTANT("azimuthal equidistant"),
        CASSINI("Cassini"),                    
        EQUIDISTANT_CONIC("equidistant conic"),
        EQUIRECTANGULAR("equirectangular"),    
        GNOMONIC("gnomonic"),                  
        LAMBERT_AZIMUTHAL("Lambert azimuthal"),
        LAMBERT_CONFORMAL_CONIC("Lambert conformal conic"),
        MERCATOR("Mercator"),                  
        MILLER("Miller"),                      
        OBLIQUE_MERCATOR("oblique Mercator"),  
        ORTHOGRAPHIC("orthographic"),          
        PERSPECTIVE("perspective"),            
        POLAR_STEREOGRAPHIC("polar stereographic"),
        POLYCONIC("polyconic"),                
        SINUSOIDAL("sinusoidal"),              
        STATE_PLANE("state plane"),            
        STEREOGRAPHIC("stereographic"),        
        TRANSVERSE_MERCATOR("transverse Mercator"),
        UNIVERSAL_TRANSVERSE_MERCATOR("universal transverse Mercator"),
        USER_DEFINED("user defined"),          
        VAN_DER_GRINTEN("Van der Grinten"),    
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private Projection(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    
    /**
     * As with `TimeUom`, there is no `UNKNOWN` constant. Texts differ only by case in some pairs:
     * `GR` gives "gr" and `GRAD` gives "Grad", while `MRAD` gives "mrad" and `MEGARAD` gives
     * "Mrad". A case-insensitive lookup would return whichever of `MRAD` and `MEGARAD` it reaches
     * first.
     */
    public enum PlaneAngleUom {
      RAD("rad"),    
      C("c"),        
      CCGR("ccgr"),  
      CGR("cgr"),    
      DEGA("dega"),  
      GON("gon"),    
      GR("gr"),      
      GRAD("Grad"),  
      KRAD("krad"),  
      MILA("mila"),  
      MINA("mina"),  
      MRAD("mrad"),  
      MEGARAD("Mrad"),
      MSECA("mseca"),
      SECA("seca"),  
      URAD("urad"),  
      ;

        private String desc;
        
        private PlaneAngleUom(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * Every text starts with "1/"; the `ONE_` prefix in the names stands for that, because names
     * cannot start with a digit. There is no `UNKNOWN` constant.
     */
    public enum PerLengthUom {
        ONE_M("1/m"),                          
        ONE_ANGSTROM("1/angstrom"),            
        ONE_CM("1/cm"),                        
        ONE_FT("1/ft"),                        
        ONE_IN("1/in"),                        
        ONE_MI("1/mi"),                        
        ONE_MM("1/mm"),                        
        ONE_NM("1/nm"),                        
        ONE_YD("1/yd"),                        
        ;

        private String desc;
        
        private PerLengthUom(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * `NAD27` and `NAD83` also exist in `GeodeticDatum` with the same text. The types are
     * distinct, so converting between them goes through `toString()` or `name()`, not a cast.
     */
    public enum NADTypes {
        NAD27("NAD27"),    
        NAD83("NAD83"),    
        UNKNOWN("unknown"),
        ;

        private String desc;
        
        private NADTypes(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }
    
    /**
     * This holds the same three texts as the first three constants of `WellVerticalCoordinateUom`,
     * in the same order, so `ordinal()` values 0 to 2 line up between the two. There is no
     * `UNKNOWN` constant.
     */
    public enum MeasuredDepthUom {
        M("m"),        
        FT("ft"),      
        FTUS("ftUS"),  
      ;

        private String desc;
        
        private MeasuredDepthUom(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * Case carries meaning: `T` gives "T" and `MT` gives "mT", so matches must be case-sensitive.
     */
    public enum MagneticInductionUom {
        T("T"),        
        GAUSS("gauss"),
        MT("mT"),      
        MGAUSS("mgauss"),
        NT("nT"),      
        UT("uT"),      
        ;

        private String desc;
        
        private MagneticInductionUom(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    
    /**
     * The `desc` field is assigned only in the constructor, as in every enum here;
     * `DEPTH_ADJUSTED` gives "depth adjusted".
     */
    public enum LogTraceState {
        DEPTH_ADJUSTED("depth adjusted"),      
        EDITED("edited"),                      
        JOINED("joined"),                      
        PROCESSED("processed"),                
        RAW("raw"),                            
        UNKNOWN("unknown"),                    
        ;

        private String desc; 

        private LogTraceState(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * With three constants, `ordinal()` runs 0 to 2: `REALTIME`, `MODELED`, `UNKNOWN`.
     */
    public enum LogTraceOrigin {
        REALTIME("realtime"),                  
        MODELED("modeled"),                    
        UNKNOWN("unknown"),                    
        ;

        private String desc; 

        private LogTraceOrigin(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * `DATE_TIME` here gives "date time", the same text as `LogDataType.DATE_TIME`. They remain
     * separate constants of separate types.
     */
    public enum LogIndexType {
        DATE_TIME("date time"),                
        ELAPSED_TIME("elapsed time"),          
        LENGTH("length"),                      
        MEASURED_DEPTH("measured depth"),      
        VERTICAL_DEPTH("vertical depth"),      
        OTHER("other"),                        
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private LogIndexType(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * `UNKNOWN` has ordinal 2, after `DECREASING` 0 and `INCREASING` 1.
     */
    public enum LogIndexDirection {
        DECREASING("decreasing"),              
        INCREASING("increasing"),              
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private LogIndexDirection(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * The texts "double", "long" and "string" are plain strings held in `desc`. They do not refer
     * to Java types in any way the code uses.
     */
    public enum LogDataType {
        DATE_TIME("date time"),
        DOUBLE("double"),
        LONG("long"),
        STRING("string"),
        UNKNOWN("unknown"),
        ;
        
        private String desc;    
        
        private LogDataType(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    
    /**
     * This has 56 constants and no `UNKNOWN`, with texts that differ from the names in case and
     * punctuation. Lookups must compare exact `toString()` values.
     */
    public enum LengthUom {
      M("m"),
      ANGSTROM("angstrom"),
      CHBNA("chBnA"),
      CHBNB("chBnB"),
      CHCLA("chCla"),
      CHSE("chSe"),
      CHUS("chUS"),
      CM("cm"),
      DM("dm"),
      FATHOM("fathom"),
      FM("fm"),
      FT("ft"),
      FTBNA("ftBnA"),
      FTBNB("ftBnB"),
      /**
       * This gives "ftBr(65)", the same text as `WellVerticalCoordinateUom.FTBR_65`. Because the
       * two are distinct types, mapping between them must match on text or name.
       */
      FTBR_65("ftBr(65)"),
      FTCLA("ftCla"),
      FTGC("ftGC"),
      FTIND("ftInd"),
      FTIND_37("ftInd(37)"),
      FTIND_62("ftInd(62)"),
      FTIND_75("ftInd(75)"),
      FTMA("ftMA"),
      FTSE("ftSe"),
      FTUS("ftUS"),
      IN("in"),
      /**
       * The slash texts "in/10", "in/16", "in/32" and "in/64" sit under `IN_` names, where the
       * underscore stands for the slash.
       */
      IN_10("in/10"),
      IN_16("in/16"),
      IN_32("in/32"),
      IN_64("in/64"),
      INUS("inUS"),
      KM("km"),
      LKBNA("lkBnA"),
      LKBNB("lkBnB"),
      LKCLA("lkCla"),
      LKSE("lkSe"),
      LKUS("lkUS"),
      MGER("mGer"),
      MI("mi"),
      MIL("mil"),
      MIUS("miUS"),
      MM("mm"),
      /**
       * `MEGAM` gives "Mm" while `MM` gives "mm". A case-insensitive lookup would treat them as
       * the same unit.
       */
      MEGAM("Mm"),
      NAUTMI("nautmi"),
      NM("nm"),
      PM("pm"),
      UM("um"),
      YD("yd"),
      YDBNA("ydBnA"),
      YDBNB("ydBnB"),
      YDCLA("ydCla"),
      YDIM("ydIm"),
      YDIND("ydInd"),
      YDIND_37("ydInd(37)"),
      YDIND_62("ydInd(62)"),
      YDIND_75("ydInd(75)"),
      YDSE("ydSe"),
      ;
      
      private String desc;

      private LengthUom(String desc) {
          this.desc = desc;
      }
      
      public String toString() {
          return desc;
      }
    }

    /**
     * With four constants, `ordinal()` runs 0 to 3 in the order shown.
     */
    public enum ItemState {
        ACTUAL("actual"),                      
        MODEL("model"),                        
        PLAN("plan"),                          
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private ItemState(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * `toString()` gives "time", "depth" or "unknown".
     */
    public enum IntervalType {
        TIME("time"),                          
        DEPTH("depth"),                        
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private IntervalType(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * Only `SPOT_SAMPLE` has a space in its text, "spot sample"; the others are single words.
     */
    public enum IntervalMethod {
        AVERAGE("average"),                    
        MAXIMUM("maximum"),                    
        MINIMUM("minimum"),                    
        OTHER("other"),                        
        SPOT_SAMPLE("spot sample"),            
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private IntervalMethod(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * `UNKNOWN` has ordinal 2, after `NORTHERN` and `SOUTHERN`.
     */
    public enum Hemispheres {
        NORTHERN("northern"),                  
        SOUTHERN("southern"),                  
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private Hemispheres(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * Most texts are identical to their constant names. `NONE`, `USERDEFINED` and `UNKNOWN` are
     * the exceptions, so `valueOf(toString())` works for the others and throws for these three.
     */
    public enum GeodeticDatum {
        ADND("ADND"),                          
        ARC50("ARC50"),                        
        AUSG("AUSG"),                          
        CAA("CAA"),                            
        CHAS("CHAS"),                          
        CORAL("CORAL"),                        
        ED50("ED50"),                          
        ED87("ED87"),                          
        ERIN65("ERIN65"),                      
        GD49("GD49"),                          
        GHANA("GHANA"),                        
        GUAM63("GUAM63"),                      
        HJRS55("HJRS55"),                      
        HTS("HTS"),                            
        INCH("INCH"),                          
        INDIA1("INDIA1"),                      
        INDIA2("INDIA2"),                      
        INDNS74("INDNS74"),                    
        LIB64("LIB64"),                        
        LUZON("LUZON"),                        
        MRCH("MRCH"),                          
        NAD27("NAD27"),                        
        NAD83("NAD83"),                        
        NGRA("NGRA"),                          
        /**
         * This gives "None", so an exact match against "NONE" or "none" fails.
         */
        NONE("None"),                          
        NPRM("NPRM"),                          
        OSGB36("OSGB36"),                      
        POTS1("POTS1"),                        
        PULK1("PULK1"),                        
        PULK2("PULK2"),                        
        QRNQ("QRNQ"),                          
        SA56("SA56"),                          
        SRL60("SRL60"),                        
        TNRV25("TNRV25"),                      
        TOKYO("TOKYO"),                        
        /**
         * This gives "UserDefined" in mixed case, unlike the upper-case name.
         */
        USERDEFINED("UserDefined"),            
        VROL("VROL"),                          
        WGS72("WGS72"),                        
        WGS84("WGS84"),                        
        YACR("YACR"),                          
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private GeodeticDatum(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }
    
    /**
     * Hyphens in the texts become underscores in the names, for example "BESL-DHD" and `BESL_DHD`.
     * `AIRY_MOD` keeps an underscore in its text, so a blanket underscore-to-hyphen swap would
     * produce "AIRY-MOD" and miss.
     */
    public enum Ellipsoid {
        AGD66("AGD66"),       
        /**
         * This is the one constant in this enum whose text contains an underscore.
         */
        AIRY_MOD("AIRY_MOD"), 
        AIRY30("AIRY30"),     
        AIRY49("AIRY49"),     
        AUST_NAT("AUST_NAT"), 
        BESL_DHD("BESL-DHD"), 
        BESL_NGL("BESL-NGL"), 
        BESL_RT9("BESL-RT9"), 
        BESS41("BESS41"),     
        BESSNAM("BESSNAM"),   
        BOGOTA("BOGOTA"),     
        CL58("CL58"),         
        CL58_1("CL58-1"),     
        CL66("CL66"),         
        CL66_M("CL66-M"),     
        CL80("CL80"),         
        CL80_A("CL80-A"),     
        CL80_B("CL80-B"),     
        CL80_I("CL80-I"),     
        CL80_J("CL80-J"),     
        CL80_M("CL80-M"),     
        CL80_P("CL80-P"),     
        CMPOINCH("CMPOINCH"), 
        DAN("DAN"),           
        DELA("DELA"),         
        ED50("ED50"),         
        EGYPT07("EGYPT07"),   
        EVER("EVER"),         
        EVER48("EVER48"),     
        EVER56("EVER56"),     
        EVER69("EVER69"),     
        EVER_BR("EVER-BR"),   
        EVERMOD("EVERMOD"),   
        EVER_P("EVER-P"),     
        EVER_TM("EVER-TM"),   
        EVTM("EVTM"),         
        FISC60("FISC60"),     
        FISC60MOD("FISC60MOD"),
        FISC68("FISC68"),     
        FISCMOD("FISCMOD"),   
        GDA94("GDA94"),       
        GRS67("GRS67"),       
        GRS80("GRS80"),       
        HAY09("HAY09"),       
        HEIS("HEIS"),         
        HEL06("HEL06"),       
        HEL07("HEL07"),       
        HOUG("HOUG"),         
        IAG_75("IAG-75"),     
        INDIAN75("INDIAN75"), 
        INDO_74("INDO-74"),   
        INT24("INT24"),       
        IUGG67("IUGG67"),     
        IUGG75("IUGG75"),     
        JEFF48("JEFF48"),     
        KAU63("KAU63"),       
        KRSV("KRSV"),         
        MERIT83("MERIT83"),   
        NAD27("NAD27"),       
        NAHRAN("NAHRAN"),     
        NEWINT67("NEWINT67"), 
        NWL_10D("NWL-10D"),   
        NWL_9D("NWL-9D"),     
        OSGB36("OSGB36"),     
        OSU86F("OSU86F"),     
        OSU91A("OSU91A"),     
        /**
         * This gives "PLESSIS-1817"; the hyphen becomes an underscore in the name.
         */
        PLESSIS_1817("PLESSIS-1817"),
        PSAD56("PSAD56"),     
        PTNOIRE("PTNOIRE"),   
        SA69("SA69"),         
        SPHR("SPHR"),         
        STRU("STRU"),         
        WALB("WALB"),         
        WAR24("WAR24"),       
        WGS60("WGS60"),       
        WGS66("WGS66"),       
        WGS72("WGS72"),       
        WGS84("WGS84"),       
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private Ellipsoid(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * Every text equals its constant name except `UNKNOWN`, which gives lower-case "unknown".
     */
    public enum ElevCodeEnum {
        CF("CF"),              
        CV("CV"),              
        DF("DF"),              
        GL("GL"),              
        KB("KB"),              
        RB("RB"),              
        RT("RT"),              
        SF("SF"),              
        LAT("LAT"),            
        SL("SL"),              
        MHHW("MHHW"),          
        MHW("MHW"),            
        MLLW("MLLW"),          
        MLW("MLW"),            
        MTL("MTL"),            
        KO("KO"),              
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private ElevCodeEnum(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * `PERCENT` gives "%", a text with no letters, so it can only be reached through `toString()`.
     * `EUC` gives "Euc" and the prefixed forms give "cEuc", "mEuc", "nEuc" and "uEuc", which are
     * distinct only by exact case.
     */
    public enum DimensionlessUom {
        EUC("Euc"),            
        PERCENT("%"),        
         
        CEUC("cEuc"),                
        MEUC("mEuc"),
        NEUC("nEuc"),
        UEUC("uEuc"),  
        ;

        private String desc;
        
        private DimensionlessUom(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    /**
     * `toString()` gives the spaced lower-case form, for example "grid north"; `UNKNOWN` is last
     * with ordinal 3.
     */
    public enum AziRef {
        MAGNETIC_NORTH("magnetic north"),      
        GRID_NORTH("grid north"),              
        TRUE_NORTH("true north"),              
        UNKNOWN("unknown"),                    
        ;

        private String desc;
        
        private AziRef(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    
    /**
     * There is no `UNKNOWN` constant. The single-letter `B` gives "b", and `MIUS2` gives "miUS2",
     * which mixes case inside the text.
     */
    public enum AreaUom {
        M2("m2"),      
        ACRE("acre"),  
        B("b"),        
        CM2("cm2"),    
        FT2("ft2"),    
        HA("ha"),      
        IN2("in2"),    
        KM2("km2"),    
        MI2("mi2"),    
        MIUS2("miUS2"),
        MM2("mm2"),    
        UM2("um2"),    
        YD2("yd2"),    
        ;

        private String desc;
        
        private AreaUom(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }

    
    /**
     * Texts join an angle text and a length text with "/", for example "dega/100ft". The names use
     * underscores in place of the slash.
     */
    public enum AnglePerLengthUom {
        RAD_M("rad/m"),        
        DEGA_30FT("dega/30ft"),
        DEGA_FT("dega/ft"),    
        DEGA_100FT("dega/100ft"),
        DEGA_M("dega/m"),      
        DEGA_30M("dega/30m"),  
        RAD_FT("rad/ft"),      
        ;

        private String desc;
        
        private AnglePerLengthUom(String desc) {
            this.desc = desc;
        }
        
        public String toString() {
            return desc;
        }    
    }
    
    /**
     * Case separates values that share letters: `GAL` gives "Gal", `MGAL` gives "mGal", `GN` gives
     * "gn" and `MGN` gives "mgn". There is no `UNKNOWN` constant.
     */
    public enum AccelerationLinearUom {
        M_S2("m/s2"),  
        CM_S2("cm/s2"),
        FT_S2("ft/s2"),
        GAL("Gal"),    
        MGN("mgn"),    
        GN("gn"),      
        MGAL("mGal"),  
        ;

        private String desc;
        
        private AccelerationLinearUom(String desc) {
            this.desc = desc;
        }
        
        /**
         * This returns the stored text, as in every enum above, so `M_S2` prints as "m/s2".
         */
        public String toString() {
            return desc;
        }    
    }
}
