/*
 * Picks out, from a collection of parsed WITSML nodes, the ones whose element name matches this
 * item's type. A node can match directly, or through the single child of that type under a plural
 * wrapper element. For log-survey, log-pressure and log-temperature context groups, each candidate
 * is also checked for the curves that kind of log needs. The check scans logCurveInfo entries and
 * matches mnemonics or aliases through WDSAliasMap, reading under logHeader for 1.2.0 data stores.
 * Matches go into both objects and key.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemContextGroup;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.wds.WDSAliasMap;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class WITSMLMapItem extends MapItem {
	public WITSMLMapItem(MapItemType type, DataSource dataSource) {
		super(type, dataSource);
	}
	
	public void load(Object loadFrom) throws MapContextException {
		throw new MapContextException("Loading not implemented yet");
	}
	
	/**
	 * Resets key and objects on every call. For example, with type "well", a node named "wells"
	 * that holds one "well" child yields that child. A "wells" node with two children makes
	 * getPart throw, so that node is skipped.
	 */
	public void complete(Collection objects) throws MapContextException {
		key = null;
		this.objects = new Vector();
		for (Iterator i = objects.iterator(); i.hasNext();) {
			WITSMLDocumentPart wdp = (WITSMLDocumentPart)i.next();
			// This local key hides the inherited field; the field is reached as this.key.
			String key = wdp.getName();
			boolean isMatchingType = false;
			// With type "target", a node named "targets" matches as a whole, without descending
			// into it.
			if (type.getName().equals("target") && key.equals("targets")) {
				isMatchingType = true;
			} else {
				// A name ending in "s" is treated as a wrapper, while any other name is compared
				// to the type directly.
				if (key.endsWith("s")) {
					try {
						wdp = wdp.getPart(type.getName());
					} catch (Exception e) {
						wdp = null;
					}
					if (wdp == null) {
						//couldn't find item in current key collection
						continue;
					}
					key = wdp.getName();
				}
				isMatchingType = type.getName().equals(key);
			}
			
			// Only the three log context types are filtered. A MapContextException from the curve
			// check propagates and ends the whole call.
			if (isMatchingType && (group != null) && (group instanceof MapItemContextGroup)) {
				MapItemContextGroup micg = (MapItemContextGroup)group;
				MapContextType mapContextType = micg.getMapContextType();
				if (mapContextType != null && (mapContextType == MapContextType.LOG_SURVEY
						|| mapContextType == MapContextType.LOG_PRESSURE || mapContextType == MapContextType.LOG_TEMPERATURE)) {
					if (!isLogOfType(micg.getConnector(), wdp, mapContextType))
						continue;
				}
			}
			
			// key holds the lone node after the first match, then a Vector of all matches; objects
			// always gets each match.
			if (isMatchingType) {
				if (this.key == null) {
					this.key = wdp;
				} else {
					if (!(this.key instanceof Collection)) {
						Collection c = new Vector(2);
						c.add(this.key);
						this.key = c;
					}
					((Collection)this.key).add(wdp);
				}
				this.objects.add(wdp);
			}
		}
	}
	
	/**
	 * Casts the connector to WITSMLConnector to read the data store version. Pressure logs need a
	 * depth curve and any formation-pressure curve; temperature logs need a depth curve and FT;
	 * surveys need DEPTH, DEVI and HAZI. Other types return false. Each hasCurve call rescans the
	 * curve list, and the || chains stop at the first hit.
	 */
	private final boolean isLogOfType(RepositoryConnector connector, WITSMLDocumentPart log, MapContextType logType) throws MapContextException {
		boolean is_1_2 = ((WITSMLConnector)connector).getDataStoreVersion() == WITSMLContext.VERSION_1_2_0;
		if (logType == MapContextType.LOG_PRESSURE) {
			boolean hasFormationPressureData = false;
			boolean hasDepthData = false;
			hasDepthData = hasCurve(log, "DEPTH", is_1_2) || hasCurve(log, "TVD", is_1_2) || hasCurve(log, "TVDSS", is_1_2);
			hasFormationPressureData = hasCurve(log, "FP", is_1_2) || hasCurve(log, "FPGRAD", is_1_2) || hasCurve(log, "BP", is_1_2)
				|| hasCurve(log, "BPGRAD", is_1_2) || hasCurve(log, "HC", is_1_2) || hasCurve(log, "HCGRAD", is_1_2)
				|| hasCurve(log, "OB", is_1_2) || hasCurve(log, "OBGRAD", is_1_2);
			return (hasDepthData && hasFormationPressureData);
		}
		else if (logType == MapContextType.LOG_TEMPERATURE) {
			boolean hasBHTData = false;
			boolean hasDepthData = false;
			hasDepthData = hasCurve(log, "DEPTH", is_1_2) || hasCurve(log, "TVD", is_1_2) || hasCurve(log, "TVDSS", is_1_2);
			hasBHTData = hasCurve(log, "FT", is_1_2);
			return (hasDepthData && hasBHTData);
		}
		else if (logType == MapContextType.LOG_SURVEY) {
			boolean hasDev = false;
			boolean hasHazi = false;
			boolean hasMD = false;
			hasMD = hasCurve(log, "DEPTH", is_1_2);
			hasDev = hasCurve(log, "DEVI", is_1_2);
			hasHazi = hasCurve(log, "HAZI", is_1_2);
			return hasMD && hasDev && hasHazi;
		}
		return false;
	}
	
	/**
	 * A missing header or a missing logCurveInfo list throws rather than returning false. Each
	 * curve's upper-cased mnemonic is tested with WDSAliasMap.isAliasForName, then its mnemAlias
	 * when the mnemonic does not match, and the method returns true at the first match.
	 */
	public boolean hasCurve(WITSMLDocumentPart wellLogDoc, String curveName, boolean isVersion_1_2_0) throws MapContextException {
		Object obj = null;
		//for WITSML version 1.2.0 well logs, header data is contained in the <logHeader> element
		WITSMLDocumentPart logHeader = null;
		if (isVersion_1_2_0) {
			try {
				// getPart throws unless exactly one logHeader exists, and that is reported as "log
				// has no header".
				logHeader = wellLogDoc.getPart("logHeader");
				if (logHeader == null)
					throw new Exception();
			} catch (Exception e) {
				throw new MapContextException("log has no header");
			}
		}
		else {
			logHeader = wellLogDoc;
		}
		Collection<WITSMLDocumentPart> curveInfo = null;
		int curveCount = 0;
		try {
			curveInfo = logHeader.getParts("logCurveInfo");
			
			if (curveInfo == null || curveInfo.size() == 0) {
				throw new Exception();
			}
			
		} catch (Exception e) {
			throw new MapContextException("log has no header");
		}
		WITSMLDocumentPart currCurve = null;
		String mnemonic = null;
		for (Iterator<WITSMLDocumentPart> i = curveInfo.iterator(); i.hasNext();){
			currCurve = i.next();
			// check the upper-cased mnemonic of the current curve against
			// the curve name
			mnemonic = null;
			obj = null;
			try {
			    // A curve without exactly one mnemonic child aborts the whole scan with an
			    // exception.
			    mnemonic = currCurve.getPart("mnemonic").getTextdata();
			}
			catch (Exception mnemonicE) {
				throw new MapContextException("A curve does not contain mandatory attribute: mnemonic");
			}
			boolean isMatchingCurveName = false;
			isMatchingCurveName = WDSAliasMap.isAliasForName(mnemonic.toUpperCase(),curveName);
			
			if (!isMatchingCurveName && currCurve.hasPart("mnemAlias")) {
				// mnemonic does not match the curve name, check alias, if
				// exists
				String mnemonicAlias = null;
				try {
				    // A failed alias lookup leaves the alias null, so that curve just counts as
				    // not matching.
				    mnemonicAlias = currCurve.getPart("mnemAlias").getTextdata();
				} catch (Exception mnemonicAliasE) {
				}
				if (mnemonicAlias != null) {
					isMatchingCurveName = WDSAliasMap.isAliasForName(mnemonicAlias.toUpperCase(),curveName);
				}
			}
			
			if (isMatchingCurveName) {
				return true;
			}
			
			curveCount++;
		} // end loop through each logCurveInfo/curveInfo
		
		return false;
	}
}
