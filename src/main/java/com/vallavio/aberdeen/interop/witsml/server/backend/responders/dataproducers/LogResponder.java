/*
 * Answers log queries against a repository, turning each query log into response log parts under a
 * "logs" root; add, update and delete requests are always refused. processQuery reads the uid
 * filters of each query log, createLogs loads the matching Log objects, and makeLog builds one
 * response log per object. makeLog writes the header, then any requested curve descriptions with
 * unit conversion, then any data rows limited by index range and row count. Contexts equal to
 * VERSION_1_3_1 get a flat log with "uid", "name", "minIndex" and "maxIndex"; any other context
 * nests the header under logHeader and uses "uidLog", "nameLog", "startIndex" and "endIndex".
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.dataproducers;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.CommonData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Log;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.LogCurveInfo;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.LogData;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ConvertValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class LogResponder extends DataProducerResponder
{
  /**
   * Header element names written for VERSION_1_3_1, in output order, through addElements with the
   * parallel LOG_ATTRIBUTES array.
   */
  private static final String[] LOG_ELEMENTS = new String[]{
    "objectGrowing", "dataRowCount", "serviceCompany", "runNumber", "bhaRunNumber", "pass",
    "creationDate", "description",
    "indexType", "startIndex", "endIndex", "stepIncrement", "startDateTimeIndex", "endDateTimeIndex",
    "direction", "indexCurve", "nullValue"};
  /**
   * Matched to LOG_ELEMENTS by position, both having 17 entries; for example startIndex pairs with
   * "uom" and indexCurve with "columnIndex", and null marks an element with no attribute spec.
   */
  private static final String[] LOG_ATTRIBUTES = new String[]{null, null, null, null, null, null,
    null, null,
    null, "uom", "uom", "uom:numerator:denominator", null, null,
    null, "columnIndex", null};
  /**
   * Header elements for contexts other than VERSION_1_3_1; they are passed without an attribute
   * array, and nullValue follows in a second addElements call.
   */
  private static final String[] LOG_120_ELEMENTS = new String[]{
    "serviceCompany", "runNumber", "creationDate", "description", "indexType", "startIndex",
    "endIndex", "direction", "indexCurve", "stepIncrement",};
  private static final String[] LOG_120_2ELEMENTS = new String[]{"nullValue"};

  /**
   * Curve elements are written in groups around the unit, the index bounds and columnIndex, so
   * each group keeps its place in the output order.
   */
  private static final String[] CURVE_ELEMENTS = new String[]{"mnemonic"};
  private static final String[] CURVE2_ELEMENTS = new String[]{"mnemAlias", "nullValue"};
  private static final String[] CURVE2_131_ELEMENTS = new String[]{"alternateIndex", "wellDatum"};
  private static final String[] CURVE3_ELEMENTS = new String[]{"minDateTimeIndex",
                                                               "maxDateTimeIndex"};
  private static final String[] CURVE4_ELEMENTS = new String[]{"curveDescription", "sensorOffset",
                                                               "dataSource", "densData",
                                                               "traceState", "traceOrigin",
                                                               "typeLogData"};
  private static final String[] CURVE4_120_ELEMENTS = new String[]{"curveDescription",
                                                                   "sensorOffset",
                                                                   "traceState", "typeLogData",};
  private static final String[] CURVE_ATTRIBUTES = new String[]{null, null};
  private static final String[] CURVE2_131_ATTRIBUTES = new String[]{null, "uidRef"};

  /**
   * Parallel to CURVE4_ELEMENTS, so sensorOffset and densData carry "uom".
   */
  private static final String[] CURVE4_ATTRIBUTES = new String[]{null, "uom", null, "uom", null,
                                                                 null, null};
  /**
   * Parallel to CURVE4_120_ELEMENTS, so only sensorOffset carries "uom".
   */
  private static final String[] CURVE4_120_ATTRIBUTES = new String[]{null, "uom", null, null};

  public LogResponder(final WITSMLRepository repository)
  {
    super(repository);
  }

  /**
   * Add requests are never supported here; the call always throws server error code -1002.
   */
  public String processAdd(WITSMLDocumentPart part,
                           WITSMLContext context) throws WITSMLServerException
  {
    throw new WITSMLServerException(-1002);
  }

  /**
   * Delete is refused in the same way as add, with code -1002.
   */
  public void processDelete(WITSMLDocumentPart part,
                            WITSMLContext context) throws WITSMLServerException
  {
    throw new WITSMLServerException(-1002);
  }

  /**
   * Builds a "logs" response from every "log" part of the query. Any exception, including one from
   * printing, is swallowed and leaves ans null, so the caller gets null rather than an error.
   */
  public String processQuery(WITSMLDocumentPart part,
                             WITSMLContext context) throws WITSMLServerException
  {
    String ans = null;
    try {
      final WITSMLDocumentPart respond = new WITSMLDocumentPart("logs");

      // Only this exact context counts as 1.3.1; every other context takes the logHeader layout
      // and the "uidLog" attribute name.
      final boolean is_131 = context == WITSMLContext.VERSION_1_3_1;
      boolean buildForEmptyQuery = false;
      for (WITSMLDocumentPart queryLog : part.getParts("log")) {
        // A query log is skipped unless uidWell, uidWellbore and the version's log uid attribute
        // are all present, even if they are blank.
        if (queryLog.getAttribute("uidWell") != null &&
          queryLog.getAttribute("uidWellbore") != null &&
          queryLog.getAttribute(is_131 ? "uid" : "uidLog") != null) {

          // When all three uids are blank the query asks for every log; the flag makes duplicate
          // blank queries add that full list only once.
          if (queryLog.getAttribute("uidWell").trim().length() == 0 &&
            queryLog.getAttribute("uidWellbore").trim().length() == 0 &&
            queryLog.getAttribute(is_131 ? "uid" : "uidLog").trim().length() == 0) {
            if (!buildForEmptyQuery) {
              respond.addParts("log", createLogs(queryLog, is_131));
              buildForEmptyQuery = true;
            }
          } else {
            // Partly filled uids go through the filtered path. For example uidWell="W1" with the
            // other two blank loads only the logs of well W1.
            respond.addParts("log",
                             createLogs(queryLog,
                                        queryLog.getAttribute("uidWell"),
                                        queryLog.getAttribute("uidWellbore"),
                                        queryLog.getAttribute(is_131 ? "uid" : "uidLog"),
                                        is_131));
          }
        }
      }
      ans = WITSMLDocumentPart.print(respond, context, true, false, true);
    } catch (Exception e) {
    }
    return ans;
  }

  /**
   * Unfiltered form of createLogs, used for an all-blank query.
   */
  private Collection createLogs(WITSMLDocumentPart part, boolean is_131)
  {
    return createLogs(part, null, null, null, is_131);
  }

  /**
   * Only the most specific non-empty uid is used as the filter: uidLog, then uidWellbore, then
   * uidWell, else all logs. A log that fails to build prints the trace and is left out; the
   * others are still returned.
   */
  private Collection createLogs(WITSMLDocumentPart part,
                                String uidWell, String uidWellbore, String uidLog,
                                boolean is_131)
  {
    // A repository failure is printed and yields an empty collection, never null.
    Collection ans = new Vector();
    try {
      final Set logs;
      if (uidLog != null && uidLog.length() != 0) {
        Map map = new HashMap();
        map.put("uid", uidLog);
        logs = repository.queryObjects(Log.class, map);
      } else if (uidWellbore != null && uidWellbore.length() != 0) {
        Map map = new HashMap();
        map.put("uidWellbore", uidWellbore);
        logs = repository.queryObjects(Log.class, map);
      } else if (uidWell != null && uidWell.length() != 0) {
        Map map = new HashMap();
        map.put("uidWell", uidWell);
        logs = repository.queryObjects(Log.class, map);
      } else {
        logs = repository.loadObjects(Log.class);
      }

      if (logs != null) {
        for (Iterator i = logs.iterator(); i.hasNext(); ) {
          try {
            WITSMLDocumentPart v = makeLog(part, (Log)i.next(), is_131);
            if (v != null) {
              ans.add(v);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return ans;
  }

  /**
   * Builds one response log from a stored Log and the query part that asked for it. Bounds, curve
   * selection and row limit come from the query; values come from the model. The model's runNumber
   * may be set as a side effect.
   */
  private WITSMLDocumentPart makeLog(WITSMLDocumentPart queryPart,
                                     Log log,
                                     boolean is_131)
    throws Exception
  {
    // For VERSION_1_3_1 the header fields sit on the query log itself; otherwise they are read
    // from its logHeader child when one is present.
    WITSMLDocumentPart logHeader = queryPart;
    if (!is_131) {
      if (logHeader.hasPart("logHeader")) {
        logHeader = logHeader.getPart("logHeader");
      }
    }

    // A deep query asks for curve descriptions or data; a header-only query skips the whole curve
    // section below.
    final boolean deepQuery = (logHeader != null && logHeader.hasPart("logCurveInfo")) ||
      queryPart.hasPart("logData");

    // dataRowCount limits rows only in VERSION_1_3_1 queries. If its text does not parse as a
    // long, the limit stays at Long.MAX_VALUE, which means no limit.
    final boolean extDataQuery = is_131 && queryPart.hasPart("dataRowCount");
    final boolean dataQuery = queryPart.hasPart("logData");
    long maxDataRows = Long.MAX_VALUE;
    if (extDataQuery) {
      long rowLimit = maxDataRows;
      try {
        rowLimit = Long.valueOf(queryPart.getPart("dataRowCount").getTextdata()).longValue();
      } catch (Exception ex) {}
      maxDataRows = rowLimit;
    }
    // A null minIndexTxt or maxIndexTxt means that side is unbounded. The text form is kept so the
    // bound can be written back exactly as given.
    String minIndexTxt = null, maxIndexTxt = null;
    double minIndex = 0, startValue;
    double maxIndex = 0, endValue;
    boolean ascending = true;

    // A missing or unparsable startIndex leaves minIndex at 0 and minIndexTxt null, so no lower
    // bound applies.
    try {
      String tmp = logHeader.getPart("startIndex").getTextdata().trim();
      minIndex = Double.parseDouble(tmp);
      minIndexTxt = tmp;
    } catch (Exception ex) {}
    try {
      String tmp = logHeader.getPart("endIndex").getTextdata().trim();
      maxIndex = Double.parseDouble(tmp);
      maxIndexTxt = tmp;
    } catch (Exception ex) {}

    final WITSMLDocumentPart me = new WITSMLDocumentPart("log");
    me.setAttribute("uidWell", log.getUidWell());
    me.setAttribute("uidWellbore", log.getUidWellbore());
    // Identity attributes and names come from the stored log, not the query, under the version's
    // attribute and element names.
    me.setAttribute(is_131 ? "uid" : "uidLog", log.getUid());
    me.addPart(new WITSMLDocumentPart("nameWell", log.getNameWell()));
    me.addPart(new WITSMLDocumentPart("nameWellbore", log.getNameWellbore()));
    me.addPart(new WITSMLDocumentPart(is_131 ? "name" : "nameLog", log.getName()));

    // logData is the parent that receives header and curve parts: the log itself for
    // VERSION_1_3_1, or a new logHeader child otherwise.
    WITSMLDocumentPart logData = me;
    if (!is_131) {
      logData = new WITSMLDocumentPart("logHeader");
      me.addPart(logData);
    }

    if (is_131) {
      addElements(log, LOG_ELEMENTS, LOG_ATTRIBUTES, logData, is_131);
    } else {
      String runNumber = log.getRunNumber();
      // An empty runNumber is replaced by "1" on the model object itself, so the change is visible
      // to later readers of that Log.
      if (runNumber == null || runNumber.length() == 0) {
        log.setRunNumber("1");
      }
      addElements(log, LOG_120_ELEMENTS, logData, is_131);
      addElements(log, LOG_120_2ELEMENTS, logData, is_131);
    }

    if (deepQuery | extDataQuery) {
      boolean fullLog = false;
      final Vector names = new Vector();
      final Map parts = new HashMap();

      // Collects the requested mnemonics in query order, ignoring duplicates, and keeps each one's
      // query part so its bounds can be read later.
      if (logHeader != null && logHeader.hasPart("logCurveInfo")) {
        for (Iterator i = logHeader.getParts("logCurveInfo").iterator(); i.hasNext(); ) {
          final WITSMLDocumentPart logCurve = (WITSMLDocumentPart)i.next();
          if (!logCurve.hasPart("mnemonic")) {
            continue;
          }
          String mnemonic = logCurve.getPart("mnemonic").getTextdata();
          if (mnemonic == null) {
            mnemonic = "";
          } else {
            mnemonic = logCurve.getPart("mnemonic").getTextdata().trim();
          }
          String alias = null;
          if (logCurve.hasPart("mnemAlias")) {
            alias = logCurve.getPart("mnemAlias").getTextdata();
            if (alias != null) {
              alias = alias.trim();
              if (alias.length() == 0) {
                alias = null;
              }
            }
          }
          // A curve entry with neither mnemonic nor alias asks for all curves and ends the scan.
          // An entry with only an alias is skipped.
          if (mnemonic.length() == 0) {
            if (alias == null || alias.length() == 0) {
              fullLog = true;
              names.clear();
              break;
            } else {
              continue;
            }
          }
          // An entry is kept when it has no alias or its alias equals its mnemonic; an entry whose
          // alias differs is dropped.
          if (alias == null) {
            if (!names.contains(mnemonic)) {
              names.add(mnemonic);
              parts.put(mnemonic, logCurve);
            }
            continue;
          }
          if (alias.equals(mnemonic)) {
            if (!names.contains(mnemonic)) {
              names.add(mnemonic);
              parts.put(mnemonic, logCurve);
            }
          }
        }
      } else {
        // A deep query without logCurveInfo, for example one asking only for logData, is answered
        // with every curve.
        fullLog = true;
      }

      Set curveInfo = null;
      ConvertValue[] convertByColumn = null;
      // The unit the query gave for the log's index curve, or null; curve min and max indexes are
      // converted to it.
      String indexUnit = determineQueryCurveUnits(logHeader, log.getIndexCurve());

      if (fullLog || names.size() > 0) {
        // Curve descriptions come from the log's own set, else from a repository query by the
        // log's uid.
        curveInfo = log.getLogCurveInfoSet();

        if (curveInfo == null) {
          Map map = new HashMap();
          map.put("uidLog", log.getUid());
          curveInfo = repository.queryObjects(LogCurveInfo.class, map);
        }


        if (curveInfo != null && curveInfo.size() > 0) {
          if (fullLog) {
            // Copying into a LinkedHashSet fixes the iteration order, which sets both the output
            // columnIndex numbers and the data column order.
            curveInfo = new LinkedHashSet(curveInfo);
          } else {
            // The selection starts with the reference curve from getRefCurve, so when it is found
            // it comes first and becomes the index column. Requested curves follow in query order.
            final Set t = new LinkedHashSet();
            LogCurveInfo ref = getRefCurve(log, curveInfo);
            if (ref != null) {
              t.add(ref);
            }

            for (Iterator i = names.iterator(); i.hasNext(); ) {
              final String mnemonic = (String)i.next();
              final LogCurveInfo curve = findCurve(curveInfo, mnemonic);
              if (curve != null) {
                if (!t.contains(curve)) {
                  t.add(curve);
                }
                final WITSMLDocumentPart logCurve =
                  (WITSMLDocumentPart)parts.get(mnemonic);
                if (logCurve != null) {
                  // boundGiven records whether the query gave any bound. A curve's bound is merged only
                  // into a side the query set itself, or into both sides when the query set
                  // neither.
                  boolean boundGiven = minIndexTxt != null || maxIndexTxt != null;
                  // With a lower bound given and ascending order, a curve's start below it widens
                  // the range. For example a query startIndex of 100 and a curve minIndex of 90
                  // set minIndex to 90 and minIndexTxt to "90".
                  try {
                    String tmp = logCurve.getPart(is_131 ? "minIndex" : "startIndex").getTextdata().trim();
                    startValue = Double.parseDouble(tmp);
                    if (!boundGiven || minIndexTxt != null) {
                      if ((!ascending || startValue < minIndex) && (ascending || startValue > minIndex)) {
                        minIndex = startValue;
                        minIndexTxt = tmp;
                      }
                    }
                  } catch (Exception ex) {}
                  try {
                    String tmp = logCurve.getPart(is_131 ? "maxIndex" : "endIndex").getTextdata().trim();
                    endValue = Double.parseDouble(tmp);
                    // When the query gave only a lower bound, the upper side stays open. Otherwise
                    // an end above maxIndex raises it; when the end does not raise it, continue
                    // moves on to the next mnemonic.
                    if (boundGiven && maxIndexTxt == null) {

                    } else {
                      if ((!ascending || !(endValue > maxIndex)) && (ascending || !(endValue < maxIndex))) {
                        continue;
                      }
                      maxIndex = endValue;
                      maxIndexTxt = tmp;
                    }
                  } catch (Exception wx) {}
                }
              }
            }
            // The selection replaces the full set, so only the reference curve and the matched
            // curves are described and sent as data.
            curveInfo = t;
          }
        }

        if (curveInfo != null) {
          final Iterator i = curveInfo.iterator();
          // convertByColumn is indexed by output position, j - 1, and holds null where no
          // conversion applies.
          convertByColumn = new ConvertValue[curveInfo.size()];
          for (int j = 1; i.hasNext(); ++j) {
            final LogCurveInfo info = (LogCurveInfo)i.next();
            final WITSMLDocumentPart tmp = new WITSMLDocumentPart(info.getWITSMLType());
            addElements(info, CURVE_ELEMENTS, CURVE_ATTRIBUTES, tmp, is_131);
            String classWitsml = info.getClassWitsml();
            if (classWitsml != null && classWitsml.length() > 0) {
              tmp.addPart(new WITSMLDocumentPart(is_131 ? "classPOSC" : "classWitsml", classWitsml));
            }
            String str = info.getUnit();
            if (str != null && str.length() > 0) {
              // The stored unit is converted toward the unit the query gave for this mnemonic. A
              // non-null converter is kept so the data values of this column are converted too.
              // The written unit is the conversion's target unit.
              ConvertValue cv = new ConvertValue(1.0d, str, "WITSML");
              String to = determineQueryCurveUnits(logHeader, info.getMnemonic());
              cv.convertValue(to);
              if (cv.converter != null) {
                convertByColumn[j - 1] = cv;
              }
              tmp.addPart(new WITSMLDocumentPart("unit", cv.tgtUnits));
            }
            addElements(info, CURVE2_ELEMENTS, tmp, is_131);
            if (is_131) {
              addElements(info, CURVE2_131_ELEMENTS, CURVE2_131_ATTRIBUTES, tmp, is_131);
            }
            // NaN marks a missing bound, so no element is written; a present bound is converted to
            // the index curve's queried unit.
            if (!Double.isNaN(info.getMinIndex())) {
              ConvertValue cv = new ConvertValue(info.getMinIndex(), info.getMinIndexUom(), "WITSML");
              cv.convertValue(indexUnit);
              if (is_131) {
                tmp.addPart(new WITSMLDocumentPart("minIndex", String.valueOf(cv.value)).setAttribute("uom", cv.tgtUnits));
              } else {
                tmp.addPart(new WITSMLDocumentPart("startIndex", String.valueOf(cv.value)));
              }
            }
            if (!Double.isNaN(info.getMaxIndex())) {
              ConvertValue cv = new ConvertValue(info.getMaxIndex(), info.getMaxIndexUom(), "WITSML");
              cv.convertValue(indexUnit);
              if (is_131) {
                tmp.addPart(new WITSMLDocumentPart("maxIndex", String.valueOf(cv.value)).setAttribute("uom", cv.tgtUnits));
              } else {
                tmp.addPart(new WITSMLDocumentPart("endIndex", String.valueOf(cv.value)));
              }
            }
            if (is_131) {
              addElements(info, CURVE3_ELEMENTS, tmp, is_131);
            }
            // columnIndex is the 1-based output position, not the stored column.
            tmp.addPart(new WITSMLDocumentPart("columnIndex", Integer.toString(j)));

            if (is_131) {
              addElements(info, CURVE4_ELEMENTS, CURVE4_ATTRIBUTES, tmp, is_131);
            } else {
              addElements(info, CURVE4_120_ELEMENTS, CURVE4_120_ATTRIBUTES, tmp, is_131);
            }
            logData.addPart(tmp);
          }
        }

      }
      // Data is built only when logData was requested and at least one curve description exists.
      if (dataQuery && curveInfo != null && curveInfo.size() > 0) {
        LogData logObject = log.getLogData();

        if (logObject == null) {
          Map map = new HashMap();
          map.put("uidLog", log.getUid());
          Set logDataSet = repository.queryObjects(LogData.class, map);
          if (logDataSet != null && !logDataSet.isEmpty()) {
            // When the repository holds several data objects for the log, only the first one from
            // the iterator is used.
            logObject = (LogData)logDataSet.iterator().next();
          }
        }

        // curveArray follows the same order as the curve descriptions, so output column j matches
        // convertByColumn[j].
        final int ccnt = curveInfo.size();
        final LogCurveInfo[] curveArray = (LogCurveInfo[])curveInfo.toArray(new LogCurveInfo[ccnt]);

        if (logObject != null && dataQuery) {
          if (logObject.getDataList() != null) {
            final WITSMLDocumentPart data = new WITSMLDocumentPart("logData");
            final StringBuffer buffer = new StringBuffer(200);
            long rows = 0;
            rowLoop:
            for (Iterator i = new ArrayList(logObject.getDataList()).iterator(); i.hasNext() && rows < maxDataRows; ) {
              final WITSMLDocumentPart datarow = new WITSMLDocumentPart("data");
              // Rows are comma-separated, and getColumnIndex is 1-based. For example, in
              // "100.0,3.2,7" column index 2 reads "3.2". Empty columns, trailing ones too, are kept.
              final String[] splitData = ((String)i.next()).split(",", -1);
              final LogCurveInfo[] columns = curveArray;
              buffer.setLength(0);
              // Each output column reads its value from the stored row at the curve's own column
              // index, so the output can reorder or drop stored columns.
              for (int j = 0; j < ccnt; ++j) {
                final LogCurveInfo info = columns[j];
                if (j > 0) {
                  buffer.append(',');
                }
                double val = Double.NaN;
                String uom = info.getUnit();
                // Only columns with a unit are parsed as numbers; a value equal to the curve's
                // null value is written as it is. A textual first column leaves val NaN, and every
                // range comparison with NaN is false, so such rows are never filtered.
                if (uom != null && uom.length() > 0 && !splitData[info.getColumnIndex() - 1].equals(info.getNullValue())) {
                  val = Double.parseDouble(splitData[info.getColumnIndex() - 1]);

                  // A value that becomes NaN after conversion is written as the curve's null
                  // value, else the log's, else an empty string. The continue also skips the range
                  // check below.
                  if (convertByColumn[j] != null) {
                    val = convertByColumn[j].converter.convertValue(val);
                    if (Double.isNaN(val)) {
                      String con = info.getNullValue();
                      if (con == null) {
                        con = log.getNullValue();
                      }
                      if (con == null) {
                        con = "";
                      }
                      buffer.append(con);
                      continue;
                    }
                  }
                  buffer.append(val);
                } else {
                  val = Double.NaN;
                  buffer.append(splitData[info.getColumnIndex() - 1]);
                }
                // Only the first output column is treated as the index. With bounds 100 and 200 in
                // ascending order, a row at 90 is skipped, 150 is written and 210 ends the data.
                if (j == 0) {
                  // rows before the requested start are skipped
                  if (minIndexTxt != null && (ascending ? (val < minIndex) : (val > minIndex))) {
                    continue rowLoop;
                  }
                  // the first row past the requested end stops the output
                  if (maxIndexTxt != null && (ascending ? (val > maxIndex) : (val < maxIndex))) {
                    break rowLoop;
                  }
                }
              }
              if (!is_131) {
                // For contexts other than VERSION_1_3_1, each row carries its 1-based position
                // among the rows actually written, not among the stored rows.
                datarow.setAttribute("index", Long.toString(rows + 1));
              }
              datarow.setTextdata(buffer.toString());
              data.addPart(datarow);
              ++rows;
            }
            me.addPart(data);
            // After a bounded data query, the header's startIndex and endIndex and every curve's
            // bounds are overwritten with the final bound text, so all parts report the same
            // range.
            if (minIndexTxt != null || maxIndexTxt != null) {
              if (minIndexTxt != null) {
                logData.getPart("startIndex").setTextdata(minIndexTxt);
              }
              if (maxIndexTxt != null) {
                logData.getPart("endIndex").setTextdata(maxIndexTxt);
              }
              for (Iterator i = logData.getParts("logCurveInfo").iterator(); i.hasNext(); ) {
                final WITSMLDocumentPart logci = (WITSMLDocumentPart)i.next();
                if (minIndexTxt != null) {
                  logci.getPart(is_131 ? "minIndex" : "startIndex").setTextdata(minIndexTxt);
                }
                if (maxIndexTxt != null) {
                  logci.getPart(is_131 ? "maxIndex" : "endIndex").setTextdata(maxIndexTxt);
                }
              }
            }
          }
        }
      }
    }

    // Common data, when the log has it, is appended as the last part of the log.
    final CommonData commonData = log.getCommonData();
    if (commonData != null) {
      me.addPart(makeCommonData(commonData, is_131));
    }
    return me;
  }

  /**
   * Returns the trimmed unit of the first query logCurveInfo whose trimmed mnemonic equals the
   * given one. It returns null when the mnemonic is null, when nothing matches, when the unit is
   * missing or empty, or when any lookup throws.
   */
  private final String determineQueryCurveUnits(WITSMLDocumentPart log,
                                                String mnemonic)
  {
    if (mnemonic == null) {
      return null;
    }
    try {
      if (log.hasPart("logCurveInfo")) {
        final Iterator i = log.getParts("logCurveInfo").iterator();
        while (i.hasNext()) {
          final WITSMLDocumentPart logCurve = (WITSMLDocumentPart)i.next();
          if (logCurve.hasPart("mnemonic")) {
            String tmp = null;
            String name = logCurve.getPart("mnemonic").getTextdata();
            if (name == null) {
              name = "";
            } else {
              name = logCurve.getPart("mnemonic").getTextdata().trim();
            }
            if (name.equals(mnemonic)) {
              try {
                tmp = logCurve.getPart("unit").getTextdata().trim();
                if (tmp.length() == 0) {
                  return null;
                }
              } catch (Exception ex) {
                return null;
              }
              return tmp;
            }
          }
        }
      }
    } catch (Exception ex) {
      return null;
    }
    return null;
  }

  private LogCurveInfo findCurve(Set searchSet, String mnemonic)
  {
    return null;
  }

  /**
   * Delegates to findCurve with the mnemonic stored as the log's indexCurve.
   */
  private LogCurveInfo getRefCurve(Log log, Set curveInfo)
  {
    return findCurve(curveInfo, log.getIndexCurve());
  }

  /**
   * Update is refused with code -1002, like add and delete.
   */
  public void processUpdate(WITSMLDocumentPart part,
                            WITSMLContext context) throws WITSMLServerException
  {
    throw new WITSMLServerException(-1002);
  }
}
