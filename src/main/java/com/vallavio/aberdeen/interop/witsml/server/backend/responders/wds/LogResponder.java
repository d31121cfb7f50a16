/*
 * Serves WITSML log objects from a WDS repository for query, add, update and delete requests, with
 * the well and wellbore uids required to match. For a query, processQuery hands each requested log
 * element to evaluateParameters for an operation code. listAllLogs then finds the matching wells
 * and sets and selects curves from the query's logCurveInfo. It writes a header, curve info and
 * comma-separated data rows, limited by the requested index range and row count. Add and update
 * validate the uids, build set and constant items plus a WDSSet through createWDSSet, and write
 * them with the inherited wconn, while the inherited wcd supplies the study and host name. A 1.3.1
 * context switches element names and layout throughout.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.wds;

import com.vallavio.LOG.DataDirection;
import com.vallavio.LOG.LogData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.interop.wds.WDSStringValidate;
import com.vallavio.aberdeen.interop.wds.mappings.witsml.LogConverter;
import com.vallavio.aberdeen.interop.wds.mappings.witsml.WITSMLToWDSEngine;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ConvertValue;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class LogResponder extends WdsResponder implements ObjectResponder {
	/**
	 * Operation codes returned by evaluateParameters and compared in listAllLogs; the listing
	 * codes list every set, the search codes keep only the set named by the query's log uid.
	 */
	private int LOG_LISTING_COMPLETE		= 1;
	private int LOG_LISTING_WELL_SPECIFIC	= 2;
	private int LOG_SEARCH_COMPLETE			= 3;
	private int LOG_SEARCH_WELL_SPECIFIC	= 4;
	
	public LogResponder(String url) {
		super(url);
	}

	/**
	 * Returns null when anything outside the per-log handling throws, because the outer catch
	 * swallows the exception and outXML is still unset.
	 */
	public String processQuery(WITSMLDocumentPart queryObjectPart,
			WITSMLContext ctx) {
		String outXML = null;
		
		try {
			// 1.3.1 names the log uid attribute "uid" and puts header fields directly on the log;
			// other versions use "uidLog" and a nested logHeader element.
			boolean version_1_3_1 = (ctx == WITSMLContext.VERSION_1_3_1);
			Vector<?>	logs;
			WITSMLDocumentPart outPart;
			
			// get logs
			outPart = new WITSMLDocumentPart("logs");
			// Each log element of the query is answered independently, and its results are
			// appended under a single "logs" root.
			for (WITSMLDocumentPart logPart : (Vector<WITSMLDocumentPart>)queryObjectPart.getParts("log")) {
				String	uidWell, uidWellbore, uid;
				
				try {
					uidWell = logPart.getAttribute("uidWell");
					uidWellbore = logPart.getAttribute("uidWellbore");
					uid = logPart.getAttribute(version_1_3_1? "uid" : "uidLog");
					
					// A log whose well and wellbore uids differ gets no answer, and any exception
					// while reading them, such as a null uidWell, skips the log too.
					if (!uidWell.equals(uidWellbore)) continue;
				} catch (Exception e) {
					continue;
				}
				// Example: uidWell "W1", uidWellbore "W1", empty uid gives
				// LOG_LISTING_WELL_SPECIFIC, so every set of well W1 is listed.
				int oper = evaluateParameters(uidWell, uidWellbore, uid);
				logs = listAllLogs(logPart, oper, version_1_3_1);
				// Logs for which nothing matched add no element, so an empty result still prints
				// an empty "logs" root.
				if (logs.size() > 0) outPart.addParts("log", logs);
			}
			
			// generate XML out of WitsmlDocumentParts returned
			outXML = WITSMLDocumentPart.print(outPart, ctx, true, false, true);
		} catch (Exception e) {}
		
		return outXML;
	}

	/**
	 * Builds one output log element per matching set. Exceptions are printed and end the search,
	 * returning whatever logs were collected before the failure.
	 */
	private Vector<?> listAllLogs(WITSMLDocumentPart logPart, int oper, boolean version_1_3_1) {
		Vector<Object>				logs = new Vector<Object> ();
		
		try {
			// get query parameters
			String uidWell    = logPart.getAttribute("uidWellbore");
			String uidLog     = logPart.getAttribute(version_1_3_1? "uid" : "uidLog");
			WITSMLDocumentPart logHeaderPart  = logPart;
			if (!version_1_3_1 && logPart.hasPart("logHeader")) logHeaderPart = logPart.getPart("logHeader");
			// True when the query lists curve info or asks for logData; either way curve headers
			// are emitted further down.
			boolean logHeaderSpecified = logHeaderPart != null && logHeaderPart.hasPart("logCurveInfo") || logPart.hasPart("logData");
			
			// A row count is honoured only for 1.3.1 queries; an unparsable count leaves maxRows
			// at Long.MAX_VALUE, meaning no limit.
			boolean rowCountSpecified = version_1_3_1 && logPart.hasPart("dataRowCount");
			boolean logDataSpecified = logPart.hasPart("logData");
			long maxRows = Long.MAX_VALUE;
			if (rowCountSpecified) try {
				maxRows = Long.valueOf(logPart.getPart("dataRowCount").getTextdata());
			} catch (Exception x) {}
			
			// The String forms stay null unless the query's value parsed as a number, and a
			// non-null string is what switches on range filtering of rows.
			String startIndexStr = null, endIndexStr = null;
			double startIndex = 0.0, endIndex = 0.0;
			boolean ascending = true;
			try {
				String text = logPart.getPart("startIndex").getTextdata().trim();
				startIndex = Double.parseDouble(text);
				startIndexStr = text;
			} catch (Exception x) {}
			try {
				String text = logPart.getPart("endIndex").getTextdata().trim();
				endIndex = Double.parseDouble(text);
				endIndexStr = text;
			} catch (Exception x) {}
			
			// get WDS
			String study = wcd.getID().get("study").toString();
			WDSRepository wds = wconn.getRepository();
			
			// get well
			WDSDataItem	wellItem, logItem;
			Collection<?> wellItems, setItems;
			// An empty well uid lists every well of the study's project; otherwise the single
			// named well is loaded, and a load failure ends the whole search via the outer catch.
			if (uidWell.length() == 0) {
				wellItems = wds.getWDSDataItems(new WDSDataItem("project", study, wcd.getHostName(), "", "", "", null));
			} else {
				wellItem = new WDSDataItem("well", study, wcd.getHostName(), uidWell, "", "", null);
				wds.loadItem(wellItem);
				wellItems = new Vector<Object> ();
				((Vector<Object>)wellItems).add(wellItem);
			}

			Iterator<?> wellIterator = wellItems.iterator(), setIterator;
			while (wellIterator.hasNext()) {
				wellItem = (WDSDataItem)wellIterator.next();
				// Well-specific operations keep only the well whose name equals the requested uid.
				if (oper == LOG_LISTING_WELL_SPECIFIC || oper == LOG_SEARCH_WELL_SPECIFIC) {
					if (!uidWell.equals(wellItem.getWellName())) continue;
				}

				// get set
				if (uidLog.length() == 0) {
					setItems = wds.getWDSDataItems(wellItem);
				} else {
					logItem = new WDSDataItem("set", study, wcd.getHostName(), wellItem.getWellName(), uidLog, "", null);
					try {
						wds.loadItem(logItem);
					} catch (Exception x) {
						continue;
					}
					setItems = new Vector<Object> (1);
					((Vector<Object>)setItems).add(logItem);
				}
				
				setIterator = setItems.iterator();
				WDSDataItem	logSet;
				Iterator<?> curveIterator;
				Collection<?> logItems;
				String value;
				ConvertValue cvt;
				while (setIterator.hasNext()) {
					logSet = (WDSDataItem)setIterator.next();
					String uid = logSet.getWellName(), name = logSet.getSetName();
					// The WELL_HEADER and REFERENCE sets are never reported as logs.
					if (name.equals("WELL_HEADER") || name.equals("REFERENCE")) continue;
					if ((oper == LOG_SEARCH_WELL_SPECIFIC || oper == LOG_SEARCH_COMPLETE) && !uidLog.equals(name)) continue;
					
					// Well and wellbore are both reported with the well name, mirroring the
					// one-to-one mapping the request checks enforce.
					WITSMLDocumentPart logOutPart = new WITSMLDocumentPart("log");
					logOutPart.setAttribute("uidWell", uid);
					logOutPart.setAttribute("uidWellbore", uid);
					logOutPart.setAttribute(version_1_3_1? "uid" : "uidLog", name);
					logOutPart.addPart(new WITSMLDocumentPart("nameWell", uid));
					logOutPart.addPart(new WITSMLDocumentPart("nameWellbore", uid));
					logOutPart.addPart(new WITSMLDocumentPart(version_1_3_1? "name" : "nameLog", name));
					// For 1.3.1 the header fields go straight onto the log element; otherwise a
					// logHeader child with an empty runNumber holds them.
					WITSMLDocumentPart logOutHeaderPart = logOutPart;
					if (!version_1_3_1) {
						logOutHeaderPart = new WITSMLDocumentPart("logHeader");
						logOutHeaderPart.addPart(new WITSMLDocumentPart("runNumber"));
						logOutPart.addPart(logOutHeaderPart);
					}
					if (rowCountSpecified) {
						// Placeholder that is filled with the frame count later, or removed when
						// there are no frames.
						logOutHeaderPart.addPart(new WITSMLDocumentPart("dataRowCount"));
					}
					
					// now try to load logs
					logItems = wds.getWDSDataItems(logSet);
					// Sets without any items are dropped, and the log element built above is
					// discarded with them.
					if (logItems == null || logItems.size() == 0) continue;
					curveIterator = logItems.iterator();
					
					// Only items of type "log" are curves; logMap finds them by name, and ver
					// keeps a reference curve at the front so it becomes the first column.
					HashMap<String, WDSDataItem> logMap = new HashMap<String, WDSDataItem> ();
					WDSDataItem refLogItem = null;
					LogData logData, refLogData = null;
					Vector<WDSDataItem> ver = new Vector<WDSDataItem> (logItems.size());
					while (curveIterator.hasNext()) {
						WDSDataItem curveItem = (WDSDataItem)curveIterator.next();
						if (curveItem.getTypeName().equals("log")) {
							logData = (LogData)curveItem.getDataObject();
							logMap.put(curveItem.getName(), curveItem);
							if (logData.isReference) {
								refLogItem = curveItem;
								refLogData = logData;
	
								ver.add(0, curveItem);
							} else {
								ver.add(curveItem);
							}
						}
					}
					// A set with no reference curve has no index and is not reported.
					if (refLogData == null) continue;
					// The reference curve's top and bottom are converted from its stored units to
					// the unit the query gave for the index mnemonic, if any.
					ConvertValue top = new ConvertValue(refLogData.top, refLogData.units, "Geolog");
					ConvertValue bottom = new ConvertValue(refLogData.bottom, refLogData.units, "Geolog");
					String unit = determineQueryCurveUnits(logHeaderPart, refLogData.name);
					top.convertValue(unit);
					bottom.convertValue(unit);
					logOutHeaderPart.addPart(new WITSMLDocumentPart("indexType", version_1_3_1? "measured depth" : "Depth"));
					if (version_1_3_1) {
						logOutHeaderPart.addPart((new WITSMLDocumentPart("startIndex", String.valueOf(top.value))).setAttribute("uom", top.tgtUnits));
						logOutHeaderPart.addPart((new WITSMLDocumentPart("endIndex", String.valueOf(bottom.value))).setAttribute("uom", bottom.tgtUnits));
					} else {
						logOutHeaderPart.addPart(new WITSMLDocumentPart("startIndex", String.valueOf(top.value)));
						logOutHeaderPart.addPart(new WITSMLDocumentPart("endIndex", String.valueOf(bottom.value)));
					}
					// -1E30 marks a missing value
					if (refLogData.sr != WDSConstants.MISS_DOUBLE) {
						// The step increment is converted with the same units as the index range.
						cvt = new ConvertValue(refLogData.sr, refLogData.units, "Geolog");
						cvt.convertValue(unit);
						if (version_1_3_1) {
							logOutHeaderPart.addPart((new WITSMLDocumentPart("stepIncrement", String.valueOf(cvt.value))).setAttribute("uom", cvt.tgtUnits));
						} else {
							logOutHeaderPart.addPart(new WITSMLDocumentPart("stepIncrement", String.valueOf(cvt.value)));
						}
					}
					if (!version_1_3_1) {
						logOutHeaderPart.addPart(new WITSMLDocumentPart("indexUnits", top.tgtUnits));
					}
					// Null values are reported as WDSConstants.MISS_DOUBLE written as a decimal
					// string.
					logOutHeaderPart.addPart(new WITSMLDocumentPart("nullValue", Double.toString(WDSConstants.MISS_DOUBLE)));
					// Data in any direction other than Decreasing is filtered as ascending; only
					// Decreasing clears the ascending flag.
					if (refLogData.direction == DataDirection.Increasing) {
						logOutHeaderPart.addPart(new WITSMLDocumentPart("direction", version_1_3_1? "increasing" : "Increasing"));
					} else if (refLogData.direction == DataDirection.Decreasing) {
						logOutHeaderPart.addPart(new WITSMLDocumentPart("direction", version_1_3_1? "decreasing" : "Decreasing"));
						ascending = false;
					}
					WITSMLDocumentPart indexCurve = new WITSMLDocumentPart("indexCurve", refLogData.name);
					// The reference curve is column 1, since it leads every column list built
					// below.
					if (version_1_3_1) indexCurve.setAttribute("columnIndex", "1");
					logOutHeaderPart.addPart(indexCurve);
					
					// add info for logs
					boolean justListLogsFromBackend = false;
					// logsToDigest is the ordered list of output columns; convertValues holds
					// per-column unit converters by column position, null meaning values are
					// written unconverted.
					Vector<Object> logsToDigest = new Vector<Object> (logItems.size());
					ConvertValue[] convertValues = new ConvertValue[logItems.size()];
					// Curve selection runs when curve headers or a row count were asked for; a row
					// count alone still needs the column list for the frame count.
					if (logHeaderSpecified | rowCountSpecified) {
						Vector<String> mnemonics = new Vector<String> ();
						HashMap<String, WITSMLDocumentPart> curveInfo = new HashMap<String, WITSMLDocumentPart> ();
						if (logHeaderPart != null && logHeaderPart.hasPart("logCurveInfo")) {
							String mnem;
							// Collects the requested mnemonics in query order, without duplicates.
							for (WITSMLDocumentPart curve : (Vector<WITSMLDocumentPart>)logHeaderPart.getParts("logCurveInfo")) {
								if (!curve.hasPart("mnemonic")) continue;

								value = null;
								// A missing mnemonic text counts as empty.
								mnem = curve.getPart("mnemonic").getTextdata() == null? "" : curve.getPart("mnemonic").getTextdata().trim();
								if (curve.hasPart("mnemAlias")) {
									value = curve.getPart("mnemAlias").getTextdata();
									if (value != null) {
										value = value.trim();
										if (value.length() == 0) value = null;
									}
								}
								// An empty mnemonic with no alias asks for all curves and ends the
								// scan; an empty mnemonic that has an alias is ignored.
								if (mnem.length() == 0) {
									if (value == null || value.length() == 0) {
										// an empty mnemonic asks for all curves
										justListLogsFromBackend = true;
										mnemonics.clear();
										break;
									} else {
										continue;
									}
								}
								// With a non-empty alias the curve is taken only when the alias
								// equals the mnemonic, e.g. mnemonic "GR" with alias "GR" is kept,
								// with alias "GAMMA" it is dropped.
								if (value == null) {
									if (!mnemonics.contains(mnem)) {
										mnemonics.add(mnem);
										curveInfo.put(mnem, curve);
									}
								} else {
									if (value.equals(mnem) && !mnemonics.contains(mnem)) {
										mnemonics.add(mnem);
										curveInfo.put(mnem, curve);
									}
								}
							}
						} else {
							// A query with no curve info at all gets every curve.
							justListLogsFromBackend = true;
						}
						
						if (justListLogsFromBackend || mnemonics.size() > 0) {
							// now map up the WDS objects
							if (justListLogsFromBackend) {
								logsToDigest.addAll(ver);
								// Keeps the reference curve in the first column.
								if (logsToDigest.get(0) != refLogItem) {
									logsToDigest.remove(refLogItem);
									logsToDigest.add(0, refLogItem);
								}
							} else {
								// The reference curve always leads, followed by the requested
								// curves that exist in the set; unknown mnemonics are dropped and
								// the reference is not repeated.
								logsToDigest.add(refLogItem);
								Iterator<String> mnemonicIterator = mnemonics.iterator();
								while (mnemonicIterator.hasNext()) {
									String mnemonic = mnemonicIterator.next();
									WDSDataItem curveItem = logMap.get(mnemonic);
									if (curveItem != null && curveItem != refLogItem) {
										logsToDigest.add(curveItem);
										
										// adjust startIndex & endIndex
										WITSMLDocumentPart minMax = curveInfo.get(mnemonic);
										if (minMax != null) {
											// Curve ranges from the query may widen only a bound
											// the query itself set, or either bound when it set
											// neither.
											boolean start = (startIndexStr != null || endIndexStr != null);
											try {
												value = minMax.getPart(version_1_3_1? "minIndex" : "startIndex").getTextdata().trim();
												double min = Double.parseDouble(value);
												// Example, ascending with query startIndex 1000 and
												// curve minIndex 950: 950 < 1000, so the start
												// becomes 950. With neither bound given, startIndex
												// starts at 0.0, so only a negative minIndex
												// replaces it.
												if ((!start || startIndexStr != null) && (ascending && min < startIndex || !ascending && min > startIndex)) {
													startIndex = min;
													startIndexStr = value;
												}
											} catch (Exception x) {}
											try {
												value = minMax.getPart(version_1_3_1? "maxIndex" : "endIndex").getTextdata().trim();
												double max = Double.parseDouble(value);
												// For ascending data a larger maxIndex raises the
												// end; for descending data a smaller one lowers it.
												if (!start || endIndexStr != null) {
													if (ascending && max > endIndex || !ascending && max < endIndex) {
														endIndex = max;
														endIndexStr = value;
													}
												}
											} catch (Exception x) {}
										}
									}
								}
							}
							
							// Curve info is written only when curve headers were asked for, not
							// for a row count alone; columnIndex j counts from 1 in digest order.
							if (logHeaderSpecified) {
								int j = 1;
								Iterator<?> digestIterator = logsToDigest.iterator();
								while (digestIterator.hasNext()) {
									logData = (LogData)((WDSDataItem)digestIterator.next()).getDataObject();
									
									WITSMLDocumentPart curveOutPart = new WITSMLDocumentPart("logCurveInfo");
									curveOutPart.addPart(new WITSMLDocumentPart("mnemonic", logData.name));
									if (logData.units.length() > 0) {
										// Converting 1.0 yields a converter from the stored unit
										// to the unit the query named for this curve; it is kept
										// for the data loop only when a converter exists.
										cvt = new ConvertValue(1.0, logData.units, "Geolog");
										cvt.convertValue(determineQueryCurveUnits(logHeaderPart, logData.name));
										if (cvt.converter != null) convertValues[j-1] = cvt;
										curveOutPart.addPart(new WITSMLDocumentPart("unit", cvt.tgtUnits));
									}
									curveOutPart.addPart(new WITSMLDocumentPart("mnemAlias", logData.name));
									// Type 1 curves report an empty null value, types 3, 6 and 8
									// report WDSConstants.MISS_INT, and other types report none.
									switch (logData.type) {
										case 1:
											curveOutPart.addPart(new WITSMLDocumentPart("nullValue", ""));
											break;
										case 3:
										case 6:
										case 8:
											curveOutPart.addPart(new WITSMLDocumentPart("nullValue", Integer.toString(WDSConstants.MISS_INT)));
											break;
									}
									// Curve top and bottom are stored in the reference curve's
									// units, so they are converted to the index unit, not the
									// curve's own unit.
									top = new ConvertValue(logData.top, refLogData.units, "Geolog");
									top.convertValue(unit);
									if (version_1_3_1) {
										curveOutPart.addPart((new WITSMLDocumentPart("minIndex", String.valueOf(top.value))).setAttribute("uom", top.tgtUnits));
									} else {
										curveOutPart.addPart(new WITSMLDocumentPart("startIndex", String.valueOf(top.value)));
									}
									bottom = new ConvertValue(logData.bottom, refLogData.units, "Geolog");
									bottom.convertValue(unit);
									if (version_1_3_1) {
										curveOutPart.addPart((new WITSMLDocumentPart("maxIndex", String.valueOf(bottom.value))).setAttribute("uom", bottom.tgtUnits));
									} else {
										curveOutPart.addPart(new WITSMLDocumentPart("endIndex", String.valueOf(bottom.value)));
									}
									curveOutPart.addPart(new WITSMLDocumentPart("columnIndex", String.valueOf(j++)));
									// Types 4 and 5 are reported as double and type 1 as string;
									// other types get no typeLogData.
									switch (logData.type) {
										case 4:
										case 5:
											curveOutPart.addPart(new WITSMLDocumentPart("typeLogData", version_1_3_1? "double" : "Double"));
											break;
										case 1:
											curveOutPart.addPart(new WITSMLDocumentPart("typeLogData", version_1_3_1? "string" : "String"));
											break;
									}
									logOutHeaderPart.addPart(curveOutPart);
								}
							}
						}
					}
					
					// now add log data, if possible
					if (logDataSpecified | rowCountSpecified && logsToDigest.size() > 0) {
						// Headers for the chosen columns must be loaded before loadLogs, and
						// columns keep the digest order, so column 0 is the reference curve.
						WDSSet set = new WDSSet(wds, logSet);
						set.loadLogHeaders(logsToDigest);
						set.loadLogs();
						int logColumnCount = set.getLogHeaderCount();
						// Column types are read once so each frame can choose the matching walker
						// getter.
						int[] logTypes = new int[logColumnCount];
						for (int i = 0; i < logColumnCount; i++) {
							logTypes[i] = set.getLogHeader(i).getType();
						}
						WDSSet.LogFrameWalker walker = set.newFrameWalker(true);
						WITSMLDocumentPart logDataOutPart;
						if (rowCountSpecified) {
							logDataOutPart = logOutHeaderPart.getPart("dataRowCount");
							// The row count is the walker's total frame count, unaffected by index
							// range or maxRows; zero frames removes the placeholder element.
							long rowCount = walker.getLogFrameCount();
							if (rowCount < 1) {
								logOutHeaderPart.removePart("dataRowCount");
							} else {
								logDataOutPart.setTextdata(Long.toString(rowCount));
							}
						}
						if (logDataSpecified) {
							logDataOutPart = new WITSMLDocumentPart("logData");
							StringBuffer sb = new StringBuffer(200);
							long frameCount = 0;
							double indexValue;
							mainLoop:
							while (walker.nextFrame() && frameCount < maxRows) {
								WITSMLDocumentPart rowOutPart = new WITSMLDocumentPart("data");
								sb.setLength(0);
								for (int j = 0; j < logColumnCount; j++) {
									if (j > 0) sb.append(',');
									// NaN stays in place for string and missing values, and any
									// comparison with NaN is false, so such index values are never
									// range-filtered.
									indexValue = Double.NaN;
									switch (logTypes[j]) {
										case 3:
											int iVal = walker.getLogIntegerValue(j);
											sb.append(iVal);
											indexValue = iVal;
											break;
										case 4:
											float fVal = walker.getLogFloatValue(j);
											// A missing float or double value, or one that
											// converts to NaN, leaves its field empty between the
											// commas.
											if (!Float.isNaN(fVal)) {
												if (convertValues[j] != null) {
													fVal = (float)convertValues[j].converter.convertValue(fVal);
													if (Float.isNaN(fVal)) break;
												}
												sb.append(fVal);
												indexValue = fVal;
											}
											break;
										case 5:
											double dVal = walker.getLogDoubleValue(j);
											if (!Double.isNaN(dVal)) {
												if (convertValues[j] != null) {
													dVal = convertValues[j].converter.convertValue(dVal);
													if (Double.isNaN(dVal)) break;
												}
												sb.append(dVal);
												indexValue = dVal;
											}
											break;
										case 1:
											sb.append(walker.getLogStringValue(j));
											break;
									}
									if (j == 0) {
										// skip rows before the requested start, stop after the requested end
										if (startIndexStr != null && (ascending && indexValue < startIndex || !ascending && indexValue > startIndex)) continue mainLoop;
										if (endIndexStr != null && (ascending && indexValue > endIndex || !ascending && indexValue < endIndex)) break mainLoop;
									}
								}
								// Non-1.3.1 rows carry a 1-based row number in the index
								// attribute.
								if (!version_1_3_1) rowOutPart.setAttribute("index", Long.toString(frameCount + 1));
								rowOutPart.setTextdata(sb.toString());
								logDataOutPart.addPart(rowOutPart);
								frameCount++;
							}
							logOutPart.addPart(logDataOutPart);
							// Header and curve ranges are overwritten with the query's (possibly
							// widened) bounds as text, so they describe the returned rows rather
							// than the stored range.
							if (startIndexStr != null || endIndexStr != null) {
								if (startIndexStr != null) {
									logOutHeaderPart.getPart("startIndex").setTextdata(startIndexStr);
								}
								if (endIndexStr != null) {
									logOutHeaderPart.getPart("endIndex").setTextdata(endIndexStr);
								}
								for (WITSMLDocumentPart curveOutPart : (Vector<WITSMLDocumentPart>)logOutHeaderPart.getParts("logCurveInfo")) {
									if (startIndexStr != null) {
										curveOutPart.getPart(version_1_3_1? "minIndex" : "startIndex").setTextdata(startIndexStr);
									}
									if (endIndexStr != null) {
										curveOutPart.getPart(version_1_3_1? "maxIndex" : "endIndex").setTextdata(endIndexStr);
									}
								}
							}
						}
					}
					
					// The set's common data is appended last, after header and data.
					logOutPart.addPart(makeCommonData(null, logSet.getDataObject(), version_1_3_1));
					logs.add(logOutPart);
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		
		return logs;
	}
	
	/**
	 * Returns the trimmed unit text of the first logCurveInfo whose trimmed mnemonic equals the
	 * given one, or null when no curve matches, the unit is empty, or its unit part is missing
	 * (the exception path).
	 */
	private final String determineQueryCurveUnits(WITSMLDocumentPart logPart, String mnemonic) {
		try {
			// determine log curves' units from query first
			String mnem;
			if (logPart.hasPart("logCurveInfo")) {
				for (WITSMLDocumentPart curve : (Vector<WITSMLDocumentPart>)logPart.getParts("logCurveInfo")) {
					if (curve.hasPart("mnemonic")) {
						mnem = curve.getPart("mnemonic").getTextdata() == null? "" : curve.getPart("mnemonic").getTextdata().trim();
						if (mnem.equals(mnemonic)) return (curve.getPart("unit").getTextdata().trim() == null || curve.getPart("unit").getTextdata().trim().length() == 0? null : curve.getPart("unit").getTextdata().trim());
					}
				}
			}
			return null;
		} catch (Exception x) {
			return null;
		}
	}
	
	/**
	 * Both well uids blank gives a complete operation, otherwise a well-specific one; a blank log
	 * uid means listing and a non-blank one means searching. Null arguments throw on trim.
	 */
	private int evaluateParameters(String uidWell, String uidWellbore, String uidLog) {
		if (uidWell.trim().length() == 0 && uidWellbore.trim().length() == 0) {
			return uidLog.trim().length() == 0? 
					LOG_LISTING_COMPLETE :		// LIST ALL loggings for ALL projects,wells,wellbores
					LOG_SEARCH_COMPLETE;		// SEARCH through ALL loggings for ALL projects,wells,wellbores
		} else {
			if (uidLog.trim().length() == 0) {
				return LOG_LISTING_WELL_SPECIFIC;	// LIST ALL loggings for the given well
			} else {
				return LOG_SEARCH_WELL_SPECIFIC;	// SEARCH through ALL loggings for project,wells,wellbores that matches uidLog
			}
		}
	}

	/**
	 * Releases the repository connection held in wconn.
	 */
	public void shutdown() {
		if (wconn != null) {
			wconn.disconnect();
		}
	}

	
	/**
	 * Deletes exactly one named set. Malformed requests, unknown sets and the reserved WELL_HEADER
	 * or REFERENCE sets fail with code -102, and any other failure is wrapped as -999.
	 */
	public void processDelete(WITSMLDocumentPart queryObjectPart,
			WITSMLContext ctx) throws WITSMLServerException {
		try {
			boolean version_1_3_1 = (ctx == WITSMLContext.VERSION_1_3_1);
			Vector<?>	logParts;
			WITSMLDocumentPart xmlPart;
			
			// get logs
			logParts = (Vector<?>)queryObjectPart.getParts("log");
			if (logParts.size() != 1) throw new WITSMLServerException((short) -102);
			xmlPart = (WITSMLDocumentPart)logParts.get(0);
			String uidWell    = xmlPart.getAttribute("uidWell");
			String uidWellbore   = xmlPart.getAttribute("uidWellbore");
			String uidLog     = xmlPart.getAttribute(version_1_3_1? "uid" : "uidLog");
			if (uidLog == null || uidWell == null || uidWellbore == null) throw new WITSMLServerException((short) -102);
			uidLog = uidLog.trim();
			if (uidLog.length() == 0) throw new WITSMLServerException((short) -102);
			uidWell = uidWell.trim();
			if (uidWell.length() == 0) throw new WITSMLServerException((short) -102);
			uidWellbore = uidWellbore.trim();
			if (uidWellbore.length() == 0) throw new WITSMLServerException((short) -102);
			// Well and wellbore must name the same well, because wellbores map onto wells.
			if (!uidWell.equals(uidWellbore)) throw new WITSMLServerException((short) -102);

			// get WDS
			String study = wcd.getID().get("study").toString();
			WDSRepository wds = wconn.getRepository();
			WDSDataItem item = new WDSDataItem("set", study, wcd.getHostName(), uidWellbore, uidLog, "", null);
			// Existence is checked before the reserved-name check, so a reserved name gives -102
			// either way.
			if (!wds.canFind(item)) throw new WITSMLServerException((short) -102);

			if (uidLog.equals("WELL_HEADER") || uidLog.equals("REFERENCE")) throw new WITSMLServerException((short) -102);
			wds.removeObject(item);
		} catch (WITSMLServerException x) {
			throw x;
			
		} catch (Exception x) {
			throw new WITSMLServerException((short) -999, x);
		}
	}

	/**
	 * Creates one log set and returns the log uid actually used. It needs exactly one log element
	 * with matching well and wellbore uids, and the well must exist (-204).
	 */
	public String processAdd(WITSMLDocumentPart queryObjectPart,
			WITSMLContext ctx) throws WITSMLServerException {
		String outXML;
		
		try {
			boolean version_1_3_1 = (ctx == WITSMLContext.VERSION_1_3_1);
			
			// get log
			WITSMLDocumentPart xmlPart;
			Vector<?> logParts = (Vector<?>)queryObjectPart.getParts("log");
			if (logParts.size() != 1) throw new WITSMLServerException((short) -102);
			xmlPart = (WITSMLDocumentPart)logParts.get(0);
			String uidWell = xmlPart.getAttribute("uidWell");
			String uidWellbore = xmlPart.getAttribute("uidWellbore");
			String uidLog  = xmlPart.getAttribute(version_1_3_1? "uid" : "uidLog");
			if (uidWell == null || uidWellbore == null || uidLog == null) throw new WITSMLServerException((short) -102);
			uidWell    = uidWell.trim();
			uidWellbore     = uidWellbore.trim();
			uidLog     = uidLog.trim();
			if (!uidWell.equals(uidWellbore)) throw new WITSMLServerException((short) -102);
			if (uidLog.length() == 0) {
				// With no uid, one is derived from the log's name element.
				uidLog = WDSStringValidate.validateName(xmlPart.getPart(version_1_3_1? "name" : "nameLog").getTextdata(), 4);
			}
			
			// get WDS
			String study = wcd.getID().get("study").toString();
			WDSRepository wds = wconn.getRepository();
			WDSDataItem wellItem = new WDSDataItem("well", study, wcd.getHostName(), uidWell, "", "", null);
			// The well must already exist; logs are never created along with a new well.
			if (!wds.canFind(wellItem)) throw new WITSMLServerException((short) -204);
			if (uidLog.length() == 0) {
				Collection<?> wdsItemColl = wds.getWDSDataItems(wellItem);
				HashMap<String, Object> map = new HashMap<String, Object> ();
				Iterator<?> itemIterator = wdsItemColl.iterator();
				while (itemIterator.hasNext()) {
					WDSDataItem item = (WDSDataItem)itemIterator.next();
					map.put(item.getSetName(), item);
				}
				// pick the first free generated set name
				int i = 1;
				while (map.get("Set_" + i) != null) i++;
				uidLog = "Set_" + i;
			} else {
				// A requested uid is validated into a set name first, and an existing set with
				// that name gives -201.
				uidLog = WDSStringValidate.validateName(uidLog, 4);
				WDSDataItem item = new WDSDataItem("set", study, wcd.getHostName(), uidWell, uidLog, "", null);
				if (wds.canFind(item)) throw new WITSMLServerException((short) -201);
			}

			// now create everything
			WDSDataItem setItem;
			SetData set;
			WDSDataItem item;
			WDSSet logSet;
			Collection<?> items = new Vector<Object> ();
			set = new SetData();
			set.name = uidLog;
			// Creation time in seconds since the epoch, narrowed to int.
			set.dtm = (int)(System.currentTimeMillis()/1000);
			set.properties = new Property[0];
			setItem = new WDSDataItem("set", study, wcd.getHostName(), uidWell, uidLog, "", null);
			setItem.setDataObject(set);
			((Vector<Object>)items).add(setItem);
			Vector<Object> constList = new Vector<Object> ();
			// Constants gathered from the log's common data are stored as a separate "constant"
			// item alongside the set.
			processCommonData(setItem, xmlPart, version_1_3_1, constList);
			if (constList.size() > 0) {
				item = new WDSDataItem("constant", study, wcd.getHostName(), uidWell, uidLog, "", null);
				item.setDataObject(constList);
				((Vector<Object>)items).add(item);
			}
			// A non-lenient build, so there is no stored set to merge with; a null result leaves
			// the set without frame data.
			logSet = createWDSSet(xmlPart, setItem, ctx, false);
			if (logSet != null) {
				setItem.setDataObject2(logSet);
			}
			
			// write to WDS
			wconn.writeToStore(items, null);
			
			outXML = uidLog;
		} catch (WITSMLServerException x) {
			throw x;
			
		} catch (Exception x) {
			x.printStackTrace();
			throw new WITSMLServerException((short) -999, x);
		}
		
		return outXML;
	}
	
	/**
	 * Converts the log element's curves and data into a WDSSet for setItem, which is null when
	 * getWDSSet returns none.
	 */
	private WDSSet createWDSSet(WITSMLDocumentPart logPart, WDSDataItem setItem, WITSMLContext ctx, boolean lenient) throws Exception {
		LogConverter converter = new LogConverter();
		// The converter reads its options through a mapping engine, and an update reads the stored
		// set through the engine's sink, this responder's WDS connector.
		WITSMLToWDSEngine engine = new WITSMLToWDSEngine() {{ sinkConnector = wconn; }};
		converter.setMappingEngine(engine);
		WDSRepository wds = wconn.getRepository();
		// An update extends the stored set: getWDSSet reuses the WDSSet on the item, so the stored
		// logs and frames go on it first, and the curves keep their stored versions, which the
		// converter takes from wdsVersionMap.
		if (lenient) {
			WDSSet stored = new WDSSet(wds, setItem);
			stored.loadLogHeaders(true);
			stored.loadLogs();
			HashMap<String, Integer> versions = new HashMap<String, Integer> ();
			for (int i = 0; i < stored.getLogHeaderCount(); i++) versions.put(stored.getLogHeader(i).getName(), stored.getLogHeader(i).getVersion());
			engine.setOption("wdsVersionMap", versions);
			setItem.setDataObject2(stored);
		}
		// lenient is passed through, so updates are built permissively against the stored set
		// attached above.
		WDSSet logSet = converter.getWDSSet(logPart, ctx, wds, setItem, true, false, lenient, null);
		// getWDSSet gives null for a log without curves when allowEmpty is set (updates).
		if (logSet != null) logSet.dumpFrameData(System.out);
		else setItem.setDataObject2(null);
		return logSet;
	}

	/**
	 * Updates one existing set: common data and constants first, then curves and frames merged
	 * onto the stored set. Validation mirrors processDelete, and a set that fails to load gives
	 * -102.
	 */
	public void processUpdate(WITSMLDocumentPart queryObjectPart,
			WITSMLContext ctx) throws WITSMLServerException {
		try {
			boolean version_1_3_1 = (ctx == WITSMLContext.VERSION_1_3_1);
			Vector<?>	logParts;
			WITSMLDocumentPart xmlPart;
			
			// get logs
			logParts = (Vector<?>)queryObjectPart.getParts("log");
			if (logParts.size() != 1) throw new WITSMLServerException((short) -102);
			xmlPart = (WITSMLDocumentPart)logParts.get(0);
			String uidWell    = xmlPart.getAttribute("uidWell");
			String uidWellbore   = xmlPart.getAttribute("uidWellbore");
			String uidLog     = xmlPart.getAttribute(version_1_3_1? "uid" : "uidLog");
			if (uidLog == null || uidWell == null || uidWellbore == null) throw new WITSMLServerException((short) -102);
			uidLog = uidLog.trim();
			if (uidLog.length() == 0) throw new WITSMLServerException((short) -102);
			uidWell = uidWell.trim();
			if (uidWell.length() == 0) throw new WITSMLServerException((short) -102);
			uidWellbore = uidWellbore.trim();
			if (uidWellbore.length() == 0) throw new WITSMLServerException((short) -102);
			if (!uidWell.equals(uidWellbore)) throw new WITSMLServerException((short) -102);

			// get WDS
			String study = wcd.getID().get("study").toString();
			WDSRepository wds = wconn.getRepository();
			WDSDataItem setItem = new WDSDataItem("set", study, wcd.getHostName(), uidWellbore, uidLog, "", null);
			try {
				wds.loadItem(setItem);
			} catch (Exception x) {
				throw new WITSMLServerException((short) -102, x);
			}
 
			if (uidLog.equals("WELL_HEADER") || uidLog.equals("REFERENCE")) throw new WITSMLServerException((short) -102);

			Collection<Object>	items = new Vector<Object> ();
			Vector<Object>		constantItems = new Vector<Object> ();
			// The set item is written only when processCommonData reports a change or new frame
			// data was built.
			if (processCommonData(setItem, xmlPart, version_1_3_1, constantItems)) {
				items.add(setItem);
			}
			if (constantItems.size() > 0) {
				WDSDataItem constItem = new WDSDataItem("constant", study, wcd.getHostName(), uidWell, uidLog, "", null);
				constItem.setDataObject(constantItems);
				items.add(constItem);
			}
			// Lenient mode loads the stored curves and frames onto setItem before conversion, so
			// new data extends them.
			WDSSet logSet = createWDSSet(xmlPart, setItem, ctx, true);
			if (logSet != null) {
				setItem.setDataObject2(logSet);
				items.add(setItem);
			}
			wconn.writeToStore(items, null);
		} catch (WITSMLServerException x) {
			throw x;
			
		} catch (Exception x) {
			throw new WITSMLServerException((short) -999, x);
		}
	}
}
