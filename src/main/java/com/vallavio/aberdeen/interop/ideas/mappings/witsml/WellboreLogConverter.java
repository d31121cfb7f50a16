/*
 * Base for converters that turn WITSML log parts into IDEAS objects. initConversion must run
 * first: it stores the log and sets the version flags from the source connector, and getCurve and
 * newDataWalker both read these. getCurve finds the logCurveInfo whose mnemonic or alias matches a
 * reference domain and reports its data column. A DataWalker12 then steps through the logData
 * rows, and getCurveData picks that column's value from the current row. All of this state sits in
 * instance fields, so one converter instance works on one log at a time.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.wds.WDSAliasMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Supports access to a WITSML log in a transparent manner, taking into account
 * the WITSML version to which this parser is expected to work.
 * 
 * Subclasses implement specific methods that parse out the contents of the log
 * into the proper collection of IDEAS objects
 */
public abstract class WellboreLogConverter extends ObjectConverter {
	/**
	 * Set by initConversion; at most one flag is true, and both are false for any other version.
	 */
	protected boolean isWITSML12 = false;
	protected boolean isWITSML13 = false;
	
	/**
	 * Set by initConversion and read by the DataWalker12 constructor.
	 */
	protected WITSMLDocumentPart log = null;
	
	
	public boolean canConvertObject (Object sourceObject, Object container) {
		WITSMLDocumentPart part = (WITSMLDocumentPart) sourceObject;
		return part.getName ().equals ("log");
	}

	/**
	 * Call this at the start of the convertObject method in subclasses
	 */
	protected void initConversion (Object sourceObject, Object container) throws MappingEngineException {
		log = (WITSMLDocumentPart) sourceObject;
		if (!log.getName ().equals ("log"))
			throw new MappingEngineException ("Passed in WITSML Document is not a log");
		
		// Reset on every call so that a reused converter never keeps a flag from an earlier log;
		// versions are compared by reference against the WITSMLContext constants.
		isWITSML12 = false;
		isWITSML13 = false;
		RepositoryVersion version = ((WITSMLConnector) engine.getSourceRepositoryConnector ()).getDataStoreVersion ();
		if (version == WITSMLContext.VERSION_1_2_0)
			isWITSML12 = true;
		else if (version == WITSMLContext.VERSION_1_3_1)
			isWITSML13 = true;
	}
	
	/**
	 * Returns information about the given curve
	 * @param log
	 * @param referenceDomain
	 * @return CurveInfo, or null if no curve matches
	 */
	public CurveInfo getCurve (WITSMLDocumentPart log, String referenceDomain) throws MappingEngineException {
		Collection curveInfos = null;
		WITSMLDocumentPart temp = null;		
		
		// In WITSML 1.2 curve definitions sit under logHeader; for any other version they are read
		// directly from the log element.
		if (isWITSML12) {
			try {
				temp = log.getPart ("logHeader");
				if (temp == null) throw new Exception ();
			} catch (Exception e) {
				throw new MappingEngineException ("log has no header");
			}
		} else
			temp = log;
		try {
			curveInfos = temp.getParts ("logCurveInfo");
			// A missing or empty curve list raises the same "log has no header" error.
			if (curveInfos == null || curveInfos.size () == 0) throw new Exception ();
		} catch (Exception e) {
			throw new MappingEngineException ("log has no header");
		}
		
		WITSMLDocumentPart relevant;
		int i = 0;
		Iterator walker = curveInfos.iterator ();
		while (walker.hasNext ()) {
			relevant = (WITSMLDocumentPart) walker.next ();
			String mnem = null;
			try {
				mnem = relevant.getPart ("mnemonic").getTextdata ();
			} catch (Exception e1) {
				throw new MappingEngineException ("A curve does not contain mandatory attribute: mnemonic");
			}
			// The mnemonic is uppercased and checked against referenceDomain; mnemAlias is tried
			// only when the mnemonic fails, and an unreadable alias is treated as no match.
			boolean match = WDSAliasMap.isAliasForName (mnem.toUpperCase (), referenceDomain);
			if (!match && relevant.hasPart ("mnemAlias")) {
				String alias = null;
				try {
					alias = relevant.getPart ("mnemAlias").getTextdata ();
				} catch (Exception e) {
					alias = null;
				}
				if (alias != null) match = WDSAliasMap.isAliasForName (alias.toUpperCase (), referenceDomain);
			}
			if (match) {
				// default to the position of the curve in the header
				int column = i;
				if (relevant.hasPart ("columnIndex")) {
					try {
						// columnIndex is 1-based, so text "3" gives column 2; unparsable text
						// keeps the header position i.
						column = Integer.parseInt (relevant.getPart ("columnIndex").getTextdata ()) - 1;
					} catch (Exception e) {
					}
				}
				// The first match wins, and the CurveInfo records referenceDomain as its user
				// mnemonic, not the curve's own mnemonic.
				return new CurveInfo (relevant, referenceDomain, column);
			}
			i++;
		}
		
		return null;
	}
	
	/**
	 * Both supported versions share DataWalker12; initConversion must have run or the version
	 * check fails.
	 */
	public DataWalker newDataWalker () throws MappingEngineException {
		if (!isWITSML12 && !isWITSML13) throw new MappingEngineException ("Unsupported WITSML Version: " +
				engine.getSourceRepositoryConnector ().getDataSource ().getDataStoreVersion ());
		return new DataWalker12 ();
	}
	
	public abstract class DataWalker {
		public abstract int getFrameCount ();
		public abstract boolean nextFrame ();
		public abstract String getCurveData (int curve);
	}
	
	public final class DataWalker12 extends DataWalker {
		private Vector dataFrames = null;
		/**
		 * -1 means iteration has not started, -2 means the rows are used up, and any other value
		 * is the current row index.
		 */
		private int frameIndex = -1;
		private String [] tokens = null;
		
		public DataWalker12 () throws MappingEngineException {
			try {
				// A failure leaves dataFrames null, which yields zero frames and a false nextFrame
				// instead of an exception.
				dataFrames = (Vector) (log.getPart ("logData")).getParts ("data");
			} catch (Exception e) {
				e.printStackTrace ();
			}
		}
		
		public int getFrameCount () {
			if (dataFrames == null) return 0;
			return dataFrames.size ();
		}

		/**
		 * With two rows, successive calls return true (row 0), true (row 1), then false, and every
		 * later call stays false.
		 */
		public boolean nextFrame () {
			if (frameIndex == -1) {
				// not yet begun iterating
				if (dataFrames != null && dataFrames.size () > 0) frameIndex = 0;
			} else if (frameIndex != -2) {
				++frameIndex;
				if (frameIndex == dataFrames.size ()) frameIndex = -2;
			}
			if (frameIndex >= 0) {
				// ok it's a valid frame, parse it out
				WITSMLDocumentPart dataFrame = (WITSMLDocumentPart) dataFrames.get (frameIndex);
				String text = dataFrame.getTextdata ();
				// Cleared for each frame so that a blank row yields null for every curve instead
				// of the previous row's values.
				tokens = null;
				if (text != null) {
					text = text.trim ();
					// For example, "1,,3," splits into four tokens: "1", "", "3" and "".
					if (text.length () > 0) {
						// a limit of -1 keeps trailing empty values
						tokens = text.split (",", -1);
					}
				}
				return true;
			} else return false;
		}

		/**
		 * Returns null when there is no row, the row is blank, or the column is out of range,
		 * including -1 from a columnIndex of 0.
		 */
		public String getCurveData (int curve) {
			String data = null;
			if (tokens != null) {
				if (curve >= 0 && curve < tokens.length) data = tokens[curve];
			}
			return data;
		}
	}
	
	public class CurveInfo {
		private String mnem;
		private WITSMLDocumentPart curve = null;
		private String nullValue = null;
		private int index = 0;
		
		protected CurveInfo (WITSMLDocumentPart curve, String mnem, int index) {
			this.curve = curve;
			this.mnem = mnem;
			this.index = index;
		}
		
		/**
		 * Looks first at the curve's own nullValue, then at its parent part's, then falls back to
		 * an empty string; the result is cached, so later calls do no lookups.
		 */
		public String getNullValue () throws Exception {
			if (nullValue == null) {
				if (curve.hasPart ("nullValue")) nullValue = curve.getPart ("nullValue").getTextdata ();
				if (nullValue == null) {
					// check the parent for the existence of a nullValue
					WITSMLDocumentPart parent = curve.getParent ();	// the header
					if (parent.hasPart ("nullValue")) nullValue = parent.getPart ("nullValue").getTextdata ();
				}
				if (nullValue == null) nullValue = "";	// just to make sure it's not null
			}
			return nullValue;
		}
		
		public final String getUserMnemonic () {
			return mnem;
		}
		
		public final String getMnemonic () throws Exception {
			return curve.getPart ("mnemonic").getTextdata ();
		}
		
		public final int getIndex () {
			return index;
		}
		
		/**
		 * Returns null when the curve has no unit part.
		 */
		public final String getUnits () throws Exception {
			String units = null;
			if (curve.hasPart ("unit"))
				units = curve.getPart ("unit").getTextdata ();
			return units;
		}
	}
}
