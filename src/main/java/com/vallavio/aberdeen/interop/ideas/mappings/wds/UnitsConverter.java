package com.vallavio.aberdeen.interop.ideas.mappings.wds;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.RefUnitMeasure;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;

import java.util.HashMap;

/**
 * Looks up IDEAS unit-of-measure codes by unit name and converts values with a unit's A, B, C, D
 * coefficients as (B - D*x) / (C*x - A).
 */
public class UnitsConverter {

	/**
	 * Raw map from unit name (String) to code (Long). buildUnitsDictionary fills it, and within
	 * this class only determineRefUnitMeasure reads it.
	 */
	HashMap unitsMap = null;

	/**
	 * The methods below cast this to IdeasKeyProvider and BaseObjectProvider, so it must implement
	 * both or those calls throw ClassCastException. A null session makes them throw
	 * NullPointerException.
	 */
	IdeasSession session = null;

	/**
	 * The table does not read session, so it can be built before the field is set. Every instance
	 * builds its own copy of the table.
	 */
	public UnitsConverter(IdeasSession session) {
		
		// Initialize units dictionary
		buildUnitsDictionary();

		// Attach session to the converter
		this.session = session;

	}

	/**
	 * Used for the sake of fast retrieval.
	 * 
	 */
	void buildUnitsDictionary() {
		// Replaces any earlier table. Keys are exact, case-sensitive strings, and when a key is
		// put twice the later value wins, so moving a line can change what a name resolves to.
		unitsMap = new HashMap();
		// A Long zero, not Java null. Names mapped to it still get a non-null value from get, so
		// the valid-key check decides what happens to them rather than the null test.
		Long NULL = new Long(0);
		// One shared instance for every metre spelling below, so they all resolve to the same
		// code.
		Long METER = new Long(18090402250853L);
		unitsMap.put("M/S2", NULL);
		unitsMap.put("CM/S2", NULL);
		unitsMap.put("F/S2", NULL);
		unitsMap.put("FT/S2", NULL);
		unitsMap.put("IN/S2", NULL);
		unitsMap.put("MGL", NULL);
		unitsMap.put("DAPI", NULL);
		// API is put again further down with the GAPI code, and that later value is the one kept.
		unitsMap.put("API", NULL);
		unitsMap.put("M2", new Long(18090402256813L));
		unitsMap.put("C2", new Long(18090402250755L));
		unitsMap.put("HA", NULL);
		unitsMap.put("KM2", NULL);
		unitsMap.put("MM2", NULL);
		unitsMap.put("UM2", NULL);
		unitsMap.put("ACRE", NULL);
		unitsMap.put("G/FT", NULL);
		unitsMap.put("FT2", new Long(18090402250756L));
		unitsMap.put("IN2", new Long(18090402250754L));
		unitsMap.put("YD2", NULL);
		unitsMap.put("DB", NULL);
		unitsMap.put("DB/M", NULL);
		unitsMap.put("DB/F", NULL);
		// The empty string is a real key, so a blank unit name resolves to the same code as NONE.
		// A null name never reaches the map.
		unitsMap.put("", new Long(18090402250835L));
		unitsMap.put("NONE", new Long(18090402250835L));
		unitsMap.put("SIEM", NULL);
		unitsMap.put("S", NULL);
		unitsMap.put("MSI", NULL);
		unitsMap.put("USI", NULL);
		unitsMap.put("MS", NULL);
		unitsMap.put("US", NULL);
		unitsMap.put("MHO", NULL);
		unitsMap.put("MMHO", NULL);
		unitsMap.put("UMHO", NULL);
		unitsMap.put("S/M", NULL);
		unitsMap.put("SI/M", NULL);
		unitsMap.put("MH/M", NULL);
		unitsMap.put("MHO/M", NULL);
		unitsMap.put("MHOM", NULL);
		unitsMap.put("MS/M", NULL);
		unitsMap.put("MSIE", NULL);
		unitsMap.put("MMHO", NULL);
		unitsMap.put("MMHO/M", NULL);
		unitsMap.put("MM/M", NULL);
		unitsMap.put("MM/C", NULL);
		unitsMap.put("KM/M", NULL);
		unitsMap.put("CPS", NULL);
		unitsMap.put("AMP", NULL);
		unitsMap.put("AMPS", NULL);
		unitsMap.put("MA", NULL);
		unitsMap.put("MICA", NULL);
		unitsMap.put("UA", NULL);
		unitsMap.put("K/M3", NULL);
		unitsMap.put("KG/M3", NULL);
		unitsMap.put("G/L", NULL);
		unitsMap.put("G/C3", NULL);
		unitsMap.put("G/CC", NULL);
		unitsMap.put("GM/C3", NULL);
		unitsMap.put("GM/CC", NULL);
		unitsMap.put("G/CM3", NULL);
		unitsMap.put("G/CM", NULL);
		unitsMap.put("KG/L", NULL);
		unitsMap.put("LB/G", NULL);
		unitsMap.put("LB/GAL", NULL);
		unitsMap.put("LBM/GAL", NULL);
		unitsMap.put("LB/USGAL", NULL);
		unitsMap.put("LB/UKGAL", NULL);
		unitsMap.put("L/F3", NULL);
		unitsMap.put("L/FT3", NULL);
		unitsMap.put("LBCF", NULL);
		unitsMap.put("MG/M3", NULL);
		unitsMap.put("PPG", NULL);
		unitsMap.put("SGU", NULL);
		unitsMap.put("V", NULL);
		unitsMap.put("VOLT", NULL);
		unitsMap.put("VDC", NULL);
		unitsMap.put("KV", NULL);
		// Lookups are case-sensitive, so only the lower-case spelling "mV" matches here. "MV" is
		// not a key.
		unitsMap.put("mV", NULL);
		unitsMap.put("UV", NULL);
		unitsMap.put("C/M2", NULL);
		unitsMap.put("M/G", NULL);
		unitsMap.put("M/100G", NULL);
		unitsMap.put("M/C3", NULL);
		unitsMap.put("MMHO_CM2/MEQ", NULL);
		unitsMap.put("MHO_CM2/EQ", NULL);
		unitsMap.put("MHO_CM2/MEQ", NULL);
		unitsMap.put("M3/S", new Long(18090402256786L));
		unitsMap.put("FT3/S", new Long(18090402256789L));
		unitsMap.put("FT3/MIN", new Long(18090402256790L));
		unitsMap.put("FT3/MN", new Long(18090402256790L));
		unitsMap.put("FT3/HR", new Long(18090402256791L));
		unitsMap.put("GAL(U.S.)/DAY", NULL);
		unitsMap.put("GAL(U.S.)/MIN", NULL);
		unitsMap.put("GAL(U.K.)/DAY", NULL);
		unitsMap.put("GAL(U.K.)/MIN", NULL);
		unitsMap.put("BBL/HR", NULL);
		unitsMap.put("BB/HR", NULL);
		unitsMap.put("BBL/D", NULL);
		unitsMap.put("BB/D", NULL);
		unitsMap.put("KB/D", NULL);
		unitsMap.put("M2/S", NULL);
		unitsMap.put("FT2/S", NULL);
		unitsMap.put("FT2/HR", NULL);
		unitsMap.put("B/DF", NULL);
		unitsMap.put("BBDF", NULL);
		unitsMap.put("N", new Long(18090402250774L));
		// LB is put again further down with a different code, which replaces this one. LBF keeps
		// this code.
		unitsMap.put("LB", new Long(18090402250773L));
		unitsMap.put("LBF", new Long(18090402250773L));
		// KG is put again further down with a different code, which replaces this one. KGF keeps
		// this code.
		unitsMap.put("KG", new Long(18090402250834L));
		unitsMap.put("KGF", new Long(18090402250834L));
		unitsMap.put("N/M", NULL);
		unitsMap.put("mN/M", NULL);
		unitsMap.put("D/CM", NULL);
		Long GAPI = new Long(18090402256969L);
		unitsMap.put("GAPI", GAPI);
		// Replaces the NULL stored for API above, so API and GAPI now share a code.
		unitsMap.put("API", GAPI);
		unitsMap.put("M-1", NULL);
		unitsMap.put("B/C3", NULL);
		unitsMap.put("CU", NULL);
		unitsMap.put("FT-1", NULL);
		unitsMap.put("GFT-1", NULL);
		unitsMap.put("1/KG", NULL);
		unitsMap.put("1/LB", NULL);
		unitsMap.put("1/LBM", NULL);
		unitsMap.put("1/S", NULL);
		unitsMap.put("HZ", NULL);
		unitsMap.put("KHZ", NULL);
		unitsMap.put("METRES", METER);
		unitsMap.put("METERS", METER);
		unitsMap.put("METR", METER);
		unitsMap.put("M", METER);
		unitsMap.put("METRE", METER);
		unitsMap.put("METER", METER);
		// MT is put again as NULL further down, which overrides this entry.
		unitsMap.put("MT", METER);
		unitsMap.put("MET", METER);
		unitsMap.put("MILLIMETRES", new Long(18090402256965L));
		unitsMap.put("MILLIMETERS", new Long(18090402256965L));
		unitsMap.put("MM", new Long(18090402256965L));
		unitsMap.put("CENTIMETRES", new Long(18090402256966L));
		unitsMap.put("CENTIMETERS", new Long(18090402256966L));
		unitsMap.put("CM", new Long(18090402256966L));
		unitsMap.put("MICRONS", NULL);
		unitsMap.put("MICRON", NULL);
		unitsMap.put("MIC", NULL);
		unitsMap.put("UM", NULL);
		unitsMap.put("DECIMETRES", NULL);
		unitsMap.put("DECIMETERS", NULL);
		unitsMap.put("DCM", NULL);
		unitsMap.put("DM", NULL);
		unitsMap.put("KILOMETERS", new Long(18090402256967L));
		unitsMap.put("KM", new Long(18090402256967L));
		unitsMap.put("FEET", new Long(18090402250775L));
		unitsMap.put("F", new Long(18090402250775L));
		unitsMap.put("FT", new Long(18090402250775L));
		unitsMap.put("US_SURVEY_FT", new Long(18090402250851L));//US Survey Feet
		unitsMap.put(".5FT", NULL);
		unitsMap.put("INCHES", new Long(18090402256968L));
		unitsMap.put("INS", new Long(18090402256968L));
		unitsMap.put("INCH", new Long(18090402256968L));
		unitsMap.put("IN", new Long(18090402256968L));
		unitsMap.put("0.1_IN", NULL);
		unitsMap.put(".1IN", NULL);
		unitsMap.put("YARDS", NULL);
		unitsMap.put("DELHI_YARDS", NULL);
		unitsMap.put("MILES", NULL);
		unitsMap.put("M/M", NULL);
		unitsMap.put("METRES/METRES", NULL);
		unitsMap.put("METERS/METERS", NULL);
		unitsMap.put("METR/METR", NULL);
		unitsMap.put("METRE/METRE", NULL);
		unitsMap.put("METER/METER", NULL);
		unitsMap.put("MT/MT", NULL);
		unitsMap.put("MET/MET", NULL);
		unitsMap.put("KM/KM", NULL);
		unitsMap.put("F/F", NULL);
		unitsMap.put("FEET/FEET", NULL);
		unitsMap.put("FT/FT", NULL);
		unitsMap.put("FRAC", NULL);
		unitsMap.put("FRACTION", NULL);
		unitsMap.put("RATIO", NULL);
		unitsMap.put("%", NULL);
		unitsMap.put("PERCENT", NULL);
		unitsMap.put("PERCNT", NULL);
		unitsMap.put("PERC", NULL);
		unitsMap.put("PCT", NULL);
		unitsMap.put("T/M2", NULL);
		//TODO KG/M2 must be recognized, but it's not here yet
		unitsMap.put("T/CM2", NULL);
		unitsMap.put("MT/M2", NULL);
		unitsMap.put("MT/CM2", NULL);
		unitsMap.put("GAUS/M2", NULL);
		unitsMap.put("GAUS/CM2", NULL);
		unitsMap.put("GAUSS/M2", NULL);
		unitsMap.put("GAUSS/CM2", NULL);
		unitsMap.put("A/M", NULL);
		unitsMap.put("GAMA", NULL);
		unitsMap.put("KGAM", NULL);
		unitsMap.put("OER", NULL);
		unitsMap.put("T", NULL);
		// Replaces the METER code given to MT above, so MT resolves to 0.
		unitsMap.put("MT", NULL);
		unitsMap.put("GAUS", NULL);
		// Replaces the earlier KG entry. This is the code lookups of KG return.
		unitsMap.put("KG", new Long(18090402256866L));
		unitsMap.put("G", new Long(18090402256816L));
		// Replaces the earlier LB entry. This is the code lookups of LB return.
		unitsMap.put("LB", new Long(18090402250809L));
		unitsMap.put("LBM", NULL);
		unitsMap.put("Mg", NULL);
		unitsMap.put("Mg", NULL);
		unitsMap.put("TON(U.K.)", NULL);
		unitsMap.put("TON(U.S.)", NULL);
		unitsMap.put("KG/M", NULL);
		unitsMap.put("K/M", NULL);
		unitsMap.put("KKGI", NULL);
		unitsMap.put("KLBI", NULL);
		unitsMap.put("LB/F", NULL);
		unitsMap.put("LBM/FT", NULL);
		unitsMap.put("LBPM", NULL);
		unitsMap.put("LBM/M", NULL);
		// FRAC, FRACTION, %, PERCENT and similar names recur several times, always with NULL, so
		// the repeats change nothing.
		unitsMap.put("FRAC", NULL);
		unitsMap.put("FRACTION", NULL);
		unitsMap.put("M/M", NULL);
		unitsMap.put("W/W", NULL);
		unitsMap.put("V/V", NULL);
		unitsMap.put("(M/M)PERCENT", NULL);
		unitsMap.put("(W/W)PERCENT", NULL);
		unitsMap.put("(M/M)%", NULL);
		unitsMap.put("M/M%", NULL);
		unitsMap.put("(W/W)%", NULL);
		unitsMap.put("W/W%", NULL);
		unitsMap.put("PERCENT", NULL);
		unitsMap.put("PERC", NULL);
		unitsMap.put("%", NULL);
		unitsMap.put("PU", NULL);
		unitsMap.put("PPK", NULL);
		unitsMap.put("KPPM", NULL);
		unitsMap.put("PPDK", NULL);
		unitsMap.put("(M/M)PPM", NULL);
		unitsMap.put("(W/W)PPM", NULL);
		unitsMap.put("PPM", NULL);
		unitsMap.put("MD/CP", NULL);
		unitsMap.put("DA/CP", NULL);
		unitsMap.put("D/CP", NULL);
		unitsMap.put("MD/PAS", NULL);
		unitsMap.put("DA/PAS", NULL);
		unitsMap.put("D/PAS", NULL);
		unitsMap.put("NAPI", NULL);
		unitsMap.put("PU", NULL);
		unitsMap.put("MD", NULL);
		unitsMap.put("DA", NULL);
		unitsMap.put("D", NULL);
		unitsMap.put("MDM", NULL);
		unitsMap.put("DAM", NULL);
		unitsMap.put("DM", NULL);
		unitsMap.put("MDMT", NULL);
		unitsMap.put("DAMT", NULL);
		unitsMap.put("DMT", NULL);
		unitsMap.put("MDMET", NULL);
		unitsMap.put("DAMET", NULL);
		unitsMap.put("DMET", NULL);
		unitsMap.put("MDMETR", NULL);
		unitsMap.put("DAMETR", NULL);
		unitsMap.put("DMETR", NULL);
		unitsMap.put("MDMETRE", NULL);
		unitsMap.put("DAMETRE", NULL);
		unitsMap.put("DMETRE", NULL);
		unitsMap.put("MDMETRES", NULL);
		unitsMap.put("DAMETRES", NULL);
		unitsMap.put("DMETRES", NULL);
		unitsMap.put("MDMETER", NULL);
		unitsMap.put("DAMETER", NULL);
		unitsMap.put("DMETER", NULL);
		unitsMap.put("MDMETERS", NULL);
		unitsMap.put("DAMETERS", NULL);
		unitsMap.put("DMETERS", NULL);
		unitsMap.put("MDF", NULL);
		unitsMap.put("DAF", NULL);
		unitsMap.put("DF", NULL);
		unitsMap.put("MDFT", NULL);
		unitsMap.put("DAFT", NULL);
		unitsMap.put("DFT", NULL);
		unitsMap.put("MDFEET", NULL);
		unitsMap.put("DAFEET", NULL);
		unitsMap.put("DFEET", NULL);
		unitsMap.put("B/E", NULL);
		unitsMap.put("BARNS/ELECTRON", NULL);
		unitsMap.put("DEGREES", new Long(18090402250752L));
		unitsMap.put("DEG", new Long(18090402250752L));
		unitsMap.put("RADIANS", new Long(18090402250753L));
		unitsMap.put("RAD", new Long(18090402250753L));
		unitsMap.put("MINUTES", NULL);
		unitsMap.put("MIN", NULL);
		unitsMap.put("MN", NULL);
		unitsMap.put("SECONDS", NULL);
		unitsMap.put("SEC", NULL);
		unitsMap.put("DEG/M", NULL);
		unitsMap.put("DEG/FT", NULL);
		unitsMap.put("DEG/F", NULL);
		unitsMap.put("RAD/M", NULL);
		unitsMap.put("RAD/FT", NULL);
		unitsMap.put("RAD/F", NULL);
		// The singular and plural spellings share one code.
		unitsMap.put("DEGREE/30METER", new Long(18090402250819L));
		unitsMap.put("DEGREES/30METERS", new Long(18090402250819L));
		unitsMap.put("KPA", NULL);
		unitsMap.put("KPAA", NULL);
		unitsMap.put("KPAG", NULL);
		unitsMap.put("6PSI", NULL);
		unitsMap.put("KPSI", NULL);
		unitsMap.put("ATM", NULL);
		unitsMap.put("BAR", NULL);
		unitsMap.put("GPA", NULL);
		unitsMap.put("MPA", NULL);
		unitsMap.put("MAPA", NULL);
		unitsMap.put("K/C2", NULL);
		unitsMap.put("MBAR", NULL);
		unitsMap.put("PA", NULL);
		unitsMap.put("PSI", NULL);
		unitsMap.put("PSIA", NULL);
		unitsMap.put("APSI", NULL);
		unitsMap.put("PSIG", NULL);
		unitsMap.put("TORR", NULL);
		unitsMap.put("PA/M", NULL);
		unitsMap.put("AT/M", NULL);
		unitsMap.put("B/KM", NULL);
		unitsMap.put("BR/M", NULL);
		unitsMap.put("KP/M", NULL);
		unitsMap.put("PS/F", NULL);
		unitsMap.put("PSI/F", NULL);
		unitsMap.put("PSI/FT", NULL);
		unitsMap.put("PSIF", NULL);
		unitsMap.put("PS/M", NULL);
		unitsMap.put("PSI/M", NULL);
		unitsMap.put("PSIM", NULL);
		unitsMap.put("PSKF", NULL);
		unitsMap.put("FRACTION", NULL);
		unitsMap.put("FRAC", NULL);
		unitsMap.put("%", NULL);
		unitsMap.put("PERCENT", NULL);
		unitsMap.put("PERCNT", NULL);
		unitsMap.put("PERC", NULL);
		unitsMap.put("PCT", NULL);
		//Electrical resistivity units
		unitsMap.put("OHMM", NULL);
		unitsMap.put("OHMS", NULL);
		unitsMap.put("OHM.", NULL);		
		//Rotational speed units
		unitsMap.put("RD/S", NULL);
		unitsMap.put("D/H", NULL);
		unitsMap.put("RPM", NULL);
		unitsMap.put("RPS", NULL);
		//Energy units
		unitsMap.put("MJ/KG", NULL);//Mega Joule per Kilogram
		unitsMap.put("SG", NULL); // Specific Gravity.
		unitsMap.put("RD", NULL); //Radiation Dose (like ray)
		unitsMap.put("M2/C3", NULL); //Square Meter Per Cube Centimeter
		unitsMap.put("M2/GM", NULL); //Square Meter Per Gram
		//Temperature
		unitsMap.put("DEGC", new Long(18090402250812L));
		unitsMap.put("DEG/C", new Long(18090402250812L));
		unitsMap.put("C", new Long(18090402250812L));
		unitsMap.put("CELSIUS", new Long(18090402250812L));
		unitsMap.put("DEGF", new Long(18090402250814L));
		unitsMap.put("DEG/K", new Long(18090402250815L));
		unitsMap.put("DEGK", new Long(18090402250815L));
		unitsMap.put("K", new Long(18090402250815L));
		unitsMap.put("DC/M", NULL);
		unitsMap.put("DK/M", NULL);
		unitsMap.put("DC/F", NULL);
		unitsMap.put("DC/FT", NULL);
		unitsMap.put("DC/K", NULL);
		unitsMap.put("DCHM", NULL);
		unitsMap.put("DF/F", NULL);
		unitsMap.put("DF/FT", NULL);
		unitsMap.put("DFHF", NULL);
		//Time
		unitsMap.put("SECONDS", NULL); // Second
		unitsMap.put("SECS", NULL); // Second
		unitsMap.put("SEC", NULL); // Second
		unitsMap.put("S", NULL); // Second
		unitsMap.put("D", NULL); // Day
		unitsMap.put("HRS", NULL); // Hour.
		unitsMap.put("HR", NULL); // Hour.
		unitsMap.put("MN", NULL); // Minute.
		unitsMap.put("MINS", NULL); // Minute.
		unitsMap.put("MIN", NULL); // Minute.
		unitsMap.put("MS", NULL); // Millisecond
		unitsMap.put("MSECS", NULL); // Millisecond
		unitsMap.put("MSEC", NULL); // Millisecond
		unitsMap.put(".5MS", NULL); // Millisecond
		unitsMap.put("S/10", NULL); // Second per 10 meter
		unitsMap.put("USECS", NULL); // Microsecond
		unitsMap.put("USEC", NULL); // Microsecond
		unitsMap.put("US", NULL); // Microsecond
		unitsMap.put("US/M", NULL); // Microsecond per Meter
		unitsMap.put("USEC/M", NULL); // Microsecond per Meter
		unitsMap.put("US/F", NULL); // Microsecond per Feet
		unitsMap.put("USEC/F", NULL); // Microsecond per Feet
		unitsMap.put("US/FT", NULL); // Microsecond per Feet
		unitsMap.put("USEC/FT", NULL); // Microsecond per Feet
		unitsMap.put("NS/M", NULL); // Nanosecond per Meter
		unitsMap.put("NSEC/M", NULL); // Nanosecond per Meter
		unitsMap.put("NS/F", NULL); // Nanosecond per Feet
		unitsMap.put("NSEC/F", NULL); // Nanosecond per Feet
		unitsMap.put("NS/FT", NULL); // Nanosecond per Feet
		unitsMap.put("NSEC/FT", NULL); // Nanosecond per Feet
		unitsMap.put("S/M", NULL); // Second per Meter
		unitsMap.put("SEC/M", NULL); // Second per Meter
		unitsMap.put("S/FT", NULL); // Second per Feet
		unitsMap.put("S/F", NULL); // Second per Feet
		unitsMap.put("SEC/FT", NULL); // Second per Feet
		unitsMap.put("SECONDS/FT", NULL); // Second per Feet
		unitsMap.put("SECONDS/F", NULL); // Second per Feet
		unitsMap.put("UAPI", NULL);
		//Speed
		unitsMap.put("M/S", new Long(18090402250878L)); // Meter Per Second
		unitsMap.put("M/SEC", new Long(18090402250878L)); // Meter Per Second
		unitsMap.put("CM/S", NULL); // Centimeter Per Second
		unitsMap.put("KM/S", NULL); // Kilometer Per Second
		unitsMap.put("M/MN", NULL); // Meter Per Minute
		unitsMap.put("M/MIN", NULL); // Meter Per Minute
		unitsMap.put("M/HR", NULL); // Meter Per Hour
		unitsMap.put("IN/S", NULL); // Inch Per Second
		unitsMap.put("F/S", new Long(18090402250879L)); // Feet Per Second
		unitsMap.put("KF/S", NULL); // Kilofeet Per Second
		unitsMap.put("F/SEC", new Long(18090402250879L)); // Feet Per Second
		unitsMap.put("KF/SEC", NULL); // Kilofeet Per Second
		unitsMap.put("FT/S", new Long(18090402250879L)); // Feet Per Second
		unitsMap.put("KFT/S", NULL); // Kilofeet Per Second
		unitsMap.put("FT/SEC", new Long(18090402250879L)); // Feet Per Second
		unitsMap.put("KFT/SEC", NULL); // Kilofeet Per Second
		unitsMap.put("FT/MIN", NULL); // Feet Per Minute
		unitsMap.put("FT/MN", NULL); // Feet Per Minute
		unitsMap.put("F/MIN", NULL); // Feet Per Minute
		unitsMap.put("F/MN", NULL); // Feet Per Minute
		unitsMap.put("F/HR", NULL); // Feet Per Hour
		unitsMap.put("FT/H", NULL); // Feet Per Hour
		
		// The trailing spaces are part of the key, so only this exact padded string matches. A
		// plain "CP" is not in the table.
		unitsMap.put("CP                ", NULL);

		unitsMap.put("PAS", NULL);

		unitsMap.put("M3", NULL);
		unitsMap.put("SCM", NULL); //Standard Cubic Meter.
		unitsMap.put("L", NULL); // Liter
		unitsMap.put("C3", NULL); // Cubic Centimeter
		unitsMap.put("BBL", NULL); // Barrel
		unitsMap.put("BB", NULL); // Barrel
		unitsMap.put("STB", NULL); // Stock Tank Barrel
		unitsMap.put("F3", NULL); // Cubic Feet
		unitsMap.put("FT3", NULL); // Cubic Feet
		unitsMap.put("SCF", NULL); // Cubic Feet
		unitsMap.put("AC-FT", NULL); // Acre Feet
		unitsMap.put("U.K.", NULL); // U.K. Gallons  ---------------------------------
		unitsMap.put("U.S.", NULL); // Could require some post-processing -------------
		unitsMap.put("GAL", NULL); // U.S. Gallons   ---------------------------------
		unitsMap.put("DAM", NULL); // Decameters     ---------------------------------
		unitsMap.put("M3/K", NULL); // Could require some post-processing -------------
		unitsMap.put("L/KG", NULL); // Liter per Kilogram
		unitsMap.put("G/LB", NULL); // Gram per Pound
		unitsMap.put("V/V", NULL); // (Volume per Volume) - Dimensionless
		unitsMap.put("FRAC", NULL); // (Volume per Volume) - Dimensionless
		unitsMap.put("FRACTION", NULL); // (Volume per Volume) - Dimensionless
		unitsMap.put("%", NULL); // (Volume per Volume) - Dimensionless
		unitsMap.put("PERCENT", NULL); // (Volume per Volume) - Dimensionless
		unitsMap.put("PERCNT", NULL); // (Volume per Volume) - Dimensionless
		unitsMap.put("PERC", NULL); // (Volume per Volume) - Dimensionless
		unitsMap.put("PCT", NULL); // (Volume per Volume) - Dimensionless
		unitsMap.put("PU", NULL); // Dimensionless

		unitsMap.put("PPK", NULL); // Dimensionless
		unitsMap.put("KPPM", NULL); // Dimensionless
		unitsMap.put("PPDK", NULL); // Dimensionless
		unitsMap.put("PPM", NULL); // Dimensionless

		unitsMap.put("BSTB", NULL); // BSTB - Dimensionless
		unitsMap.put("CFCF", NULL); // (Cubic Feet per Cubic Feet) - Dimensionless
		unitsMap.put("CF/CF", NULL); // (Cubic Feet per Cubic Feet) - Dimensionless
		unitsMap.put("FT3/FT3", NULL); // (Cubic Feet per Cubic Feet) - Dimensionless
		unitsMap.put("DECP", NULL); // DECP - Dimensionless
		unitsMap.put("LBLB", NULL); // (Pounds per Pounds) - Dimensionless
		unitsMap.put("LB/LB", NULL); // (Pounds per Pounds) - Dimensionless
		unitsMap.put("M3M3", NULL); // (Cubic Meters per Cubic Meter) - Dimensionless
		unitsMap.put("M3/M3", NULL); // (Cubic Meters per Cubic Meter) - Dimensionless
		unitsMap.put("GKGL", NULL); // (Gram per Kilogram per liter) - Dimensionless
		unitsMap.put("L/M3", NULL); // (Liter per Cubic Meter) - Dimensionless
		unitsMap.put("MFAF", NULL); // (Milli Feet per Acre Feet) - Dimensionless
		unitsMap.put("MF/AF", NULL); // (Milli Feet per Acre Feet) - Dimensionless
		unitsMap.put("B/F3", NULL); // (Barn per Cubic Feet) - Dimensionless
		unitsMap.put("F3/B", NULL); // (Cubic Feet per Barrel) - Dimensionless
		unitsMap.put("UBCF", NULL); // (Microbarnes per Cubic Feet) - Dimensionless

		unitsMap.put("PH", NULL); // Dimensionless
		unitsMap.put("MORS", NULL); // Dimensionless

		// Dimensional Units
		// Length
		unitsMap.put("USTR", NULL); // Length MicroStere
		unitsMap.put("V/VM", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMETRE", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMETRES", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMETER", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMETERS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMETR", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMETRS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMETS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VMTS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)M", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)MS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)METRE", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)METRES", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)METER", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)METERS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)METR", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)METRS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)MET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)METS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)MT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)MTS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("MV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("MSV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("METREV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("METRESV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("METERV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("METERSV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("METRV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("METRSV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("METV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("METSV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("MTV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("MTSV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACM", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMETRE", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMETRES", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMETER", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMETERS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMETR", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMETRS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMETS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACMTS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONM", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMETRE", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMETRES", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMETER", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMETERS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMETR", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMETRS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMETS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONMTS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%M", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%MS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%METRE", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%METRES", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%METER", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%METERS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%METR", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%METRS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%MET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%METS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%MT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%MTS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTM", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMETRE", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMETRES", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMETER", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMETERS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMETR", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMETRS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMETS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTMTS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCM", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMETRE", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMETRES", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMETER", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMETERS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMETR", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMETRS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMETS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCMTS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUM", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMETRE", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMETRES", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMETER", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMETERS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMETR", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMETRS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMETS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUMTS", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("M3/M3M", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3MS", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3METRE", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3METRES", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3METER", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3METERS", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3METR", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3METRS", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3MET", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3METS", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3MT", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("M3/M3MTS", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)M", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)MS", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)METRE", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)METRES", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)METER", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)METERS", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)METR", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)METRS", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)MET", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)METS", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)MT", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional
		unitsMap.put("(M3/M3)MTS", NULL); // (Cubic Meter per Cubic Meter per Meter) - Dimensional

		unitsMap.put("V/VF", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VFT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("V/VFEET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)F", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)FT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("(V/V)FEET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FTV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FEETV/V", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACF", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACFT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACFEET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONF", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONFT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FRACTIONFEET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%F", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%FT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("%FEET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTF", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTFT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCENTFEET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCF", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCFT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PERCFEET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUFT", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("PUFEET", NULL); // (Meters per Meter) - Dimensional
		unitsMap.put("FT3/FT3F", NULL); // (Cubic Feet per Cubic Feet per Feet) - Dimensional
		unitsMap.put("FT3/FT3FT", NULL); // (Cubic Feet per Cubic Feet per Feet) - Dimensional
		unitsMap.put("FT3/FT3FEET", NULL); // (Cubic Feet per Cubic Feet per Feet) - Dimensional
		unitsMap.put("(FT3/FT3)F", NULL); // (Cubic Feet per Cubic Feet per Feet) - Dimensional
		unitsMap.put("(FT3/FT3)FT", NULL); // (Cubic Feet per Cubic Feet per Feet) - Dimensional
		unitsMap.put("(FT3/FT3)FEET", NULL); // (Cubic Feet per Cubic Feet per Feet) - Dimensional
	}

	/**
	 * Resolves unitName through the table. When the code passes isValidKey, it loads and opens
	 * that RefUnitMeasure and copies its A, B, C, D and ShortName onto it. Returns null for names
	 * not in the table and for codes that fail isValidKey. A null name throws
	 * IllegalArgumentException. Errors from the session calls are not caught and reach the caller.
	 */
	public RefUnitMeasure determineRefUnitMeasure(String unitName) throws Exception {
		if (unitName == null) throw new IllegalArgumentException("No unit name given!!!");
		RefUnitMeasure refUnitMeasure = null;		
		
		// Exact match only, with no trimming or case folding. " M" or "m" therefore returns null
		// here.
		Long refUnitMeasureLong = (Long) unitsMap.get(unitName);
		if (refUnitMeasureLong != null) {
			long refUnitMeasureCode = refUnitMeasureLong.longValue();

			// The session must also be an IdeasKeyProvider, or this cast throws
			// ClassCastException.
			if (((IdeasKeyProvider)session).isValidKey(refUnitMeasureCode) ) {
				((BaseObjectProvider) session).loadObjects(new long[] {refUnitMeasureCode}, BaseObject.NO_LOCK);
				refUnitMeasure = (RefUnitMeasure)BaseObject.newInstance(session,
						refUnitMeasureCode);
				refUnitMeasure.open(true);
				// read A, B, C, D and the short name from RefUnitMeasure
				HashMap attrs_retrv = new HashMap();
				attrs_retrv.put("A", null);
				attrs_retrv.put("B", null);
				attrs_retrv.put("C", null);
				attrs_retrv.put("D", null);
				attrs_retrv.put("ShortName", null);
				refUnitMeasure.getAttributes(attrs_retrv, BaseObject.NO_LOCK);
				// Unboxing throws NullPointerException if an attribute comes back null, and a
				// non-Double value throws ClassCastException. Neither is caught in this method.
				double refUnitA = ((Double) attrs_retrv.get("A"))
						.doubleValue();
				double refUnitB = ((Double) attrs_retrv.get("B"))
						.doubleValue();
				double refUnitC = ((Double) attrs_retrv.get("C"))
						.doubleValue();
				double refUnitD = ((Double) attrs_retrv.get("D"))
						.doubleValue();
				String refUnitShortName = (String) attrs_retrv
						.get("ShortName");
				refUnitMeasure.setValues(refUnitA, refUnitB, refUnitC, refUnitD);
				refUnitMeasure.setLabel(refUnitShortName);
			}
		}
		
		return refUnitMeasure;
	}

	/**
	 * Applies (B - D*x) / (C*x - A) with coefficients supplied by the caller. It makes no session
	 * access. Example: A=-1, B=3, C=0, D=-2 and x=5 give (3 + 10) / (0 + 1) = 13. With C=0 and
	 * A=-1 the result is linear in x.
	 */
	public double convertToIdeasValueGivenABCD(double valueToBeConverted, double A, double B, double C, double D) {
		// NaN input is rejected here. The other two conversions pass NaN through and return NaN
		// instead.
		if (Double.isNaN(valueToBeConverted)) throw new IllegalArgumentException();
		double converted = Double.NaN;
		try {
	        // Double division does not throw. When C*x equals A the denominator is zero and the
	        // result is Infinity, or NaN if the numerator is zero too, and that value is returned.
	        converted = (B - D * valueToBeConverted) / (C * valueToBeConverted - A);			
		} catch (ArithmeticException e) {
			// swallow it
		}
        return converted;
	}

	/**
	 * Same formula as convertToIdeasValueGivenABCD, but it fetches A, B, C, D from the
	 * RefUnitMeasure for the given code on every call. A failure while creating the object,
	 * fetching or unboxing the attributes is swallowed, and the result is NaN.
	 */
	public double convertToIdeasValue(long refMeasureForUnitOfValueToBeConverted, double valueToBeConverted) {
        // NaN != NaN is true, so an invalid key throws IllegalArgumentException for any value, NaN
        // included. The cast and the key check sit outside the try, so their exceptions reach the
        // caller.
        if ( !((IdeasKeyProvider)session).isValidKey(refMeasureForUnitOfValueToBeConverted) && valueToBeConverted != Double.NaN)
        	throw new IllegalArgumentException();
		double converted = Double.NaN; 
		try {
			RefUnitMeasure refMeasureForUnitOfValueToBeConvertedObject = (RefUnitMeasure)BaseObject.newInstance(session, refMeasureForUnitOfValueToBeConverted);
			HashMap attrs_retrv = new HashMap();
			attrs_retrv.put("A", null);
			attrs_retrv.put("B", null);
			attrs_retrv.put("C", null);
			attrs_retrv.put("D", null);
			refMeasureForUnitOfValueToBeConvertedObject.getAttributes(attrs_retrv, BaseObject.NO_LOCK);
			double A = ((Double) attrs_retrv.get("A")).doubleValue();
			double B = ((Double) attrs_retrv.get("B")).doubleValue();
			double C = ((Double) attrs_retrv.get("C")).doubleValue();
			double D = ((Double) attrs_retrv.get("D")).doubleValue();
			// A zero denominator gives Infinity or NaN here rather than an exception.
			converted = (B - D * valueToBeConverted) / (C * valueToBeConverted - A);
		} catch (Exception e) {
			//swallow
		}
        return converted;
	}

	/**
	 * Same formula, using coefficients read from the given object through getA to getD. It makes
	 * no session access. A null object throws NullPointerException, which the ArithmeticException
	 * catch does not stop. A NaN value yields NaN.
	 */
	public double convertToIdeasValue(double valueToBeConverted, RefUnitMeasure refMeasureForUnitOfValueToBeConvertedObject) {
		double converted = Double.NaN; 
		try {			
            // When C*x equals A the denominator is zero, and Infinity or NaN is returned.
            converted = (refMeasureForUnitOfValueToBeConvertedObject.getB() - refMeasureForUnitOfValueToBeConvertedObject.getD() * valueToBeConverted) /
            (refMeasureForUnitOfValueToBeConvertedObject.getC() * valueToBeConverted - refMeasureForUnitOfValueToBeConvertedObject.getA());
	    } catch (ArithmeticException e) {
			//swallow
		}
        return converted;
	}

}
