/*
 * Builds WITSML query documents for log objects and subscriptions, parses WITSML timestamps, and
 * drives paged downloads of log data from a WITSML store. Log queries start in
 * getLogQueryTemplate. It picks a tag body by query type and version, puts in the well, wellbore
 * and log name tags, and passes the body to generateTemplate, which wraps it in the plural root
 * element with namespaces, schema location and uid attributes. downloadLogs first learns each
 * curve's index range. It then repeatedly writes a start/end window into the log part, requests a
 * data template for that window, and moves the window forward from the returned range. The
 * determineIndexRange methods turn header or logCurveInfo fields into LogIndex pairs, and
 * indexIsGreater and indexIsGreaterOrEqual compare those pairs along the log's direction. Every
 * member is static; state passes only through the parts, collections and maps callers hand in, and
 * several of these are changed in place.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.WITSMLSubscription.engine.SubscriptionDataDescriptionItem;
import com.vallavio.aberdeen.interop.WITSMLSubscription.engine.SubscriptionObject;
import com.vallavio.aberdeen.interop.WITSMLSubscription.engine.httpd.SubscriberHttpServer;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.poll.LogIndex;
import com.vallavio.aberdeen.interop.witsml.templates.RealtimeTemplates;
import com.vallavio.aberdeen.interop.witsml.templates.TrajectoryTemplates;
import com.vallavio.aberdeen.interop.witsml.templates.WITSMLTemplates;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Level;
import org.xml.sax.InputSource;

/**
 * All members are static, so the class is used without creating an instance.
 */
public class WITSMLTools {

	/**
	 * Query type codes understood by getLogQueryTemplate. They share one int range with the WMLP
	 * action codes below, so LOG_DATA_DOWNLOAD and WMLP_ACTION_VERIFY are both 8; which meaning
	 * applies depends only on the method the value is passed to.
	 */
	public static final int LOG_INFO_QUERY = 1;
	/**
	 * Selects the curve-information body: every header field plus the full empty logCurveInfo
	 * element, whose empty mnemonic asks the store for all curves.
	 */
	public static final int LOG_INFO_CURVE_QUERY = 2;
	/**
	 * Selects the index body, which the two-argument generateLogIndexQueryTags builds from the
	 * curves already present on the query part.
	 */
	public static final int LOG_INDEX_QUERY = 3;
	/**
	 * Selects the data body. The log's current start and end index are copied into it, so a caller
	 * sets those fields on the part first to choose the window.
	 */
	public static final int LOG_DATA_QUERY = 4;
	
	/**
	 * Action codes for generateWMLPTemplate, which writes them as the subscription action
	 * attribute: 5 add, 6 modify, 7 cancel, 8 verify.
	 */
	public static final int WMLP_ACTION_ADD = 5;
	public static final int WMLP_ACTION_MODIFY = 6;
	public static final int WMLP_ACTION_CANCEL = 7;
	public static final int WMLP_ACTION_VERIFY = 8;
	
	//separates a mnemonic from its alias in requested curve names
	public static final String MNEMONIC_DELIMITER = "^";
	
	public static final int TRAJECTORY_DOWNLOAD_STEPS = 6;
	public static final int LOG_DOWNLOAD_STEPS = 6;
	/**
	 * Uses the same data body as LOG_DATA_QUERY, but the start, end and date-time index
	 * placeholders are emptied, so no range limits the request.
	 */
	public static final int LOG_DATA_DOWNLOAD = 8;
	
	/**
	 * Routes to generateFullQueryTags, which writes every header and curve field itself instead of
	 * filling a placeholder body.
	 */
	public static final int LOG_INFO_FULL = 9;
	
	/**
	 * Asks only for run number, index type and index curve, plus the object-growing and row-count
	 * fields outside 1.2.0.
	 */
	public static final int LOG_INFO_BASIC = 10;
	
    //templates for querying components (in this case, logs)
	public static final String infotags1_2_0 = "@OTHERTAGS@" +
	"<logHeader>" + 
	"<serviceCompany/>" +
	"<runNumber/>" + 
	"<creationDate/>" +
	"<description/>" + 
	"<indexType/>" +
	"<direction/>" +
	"<indexCurve/>" +
	"<startIndex/>" +
	"<endIndex/>" +
	"<stepIncrement/>" +
	"<indexUnits/>" + 
	"<uomNamingSystem/>" +
	"<logHeaderParam  name=\"\" uom=\"\" description=\"\"/>" +
	"<otherData/>" +
	"@WITSML_CURVE_DEFINITIONS@" + //replaced with the list of log curve infos
	"</logHeader>";
	
	
	/**
	 * Header field list for versions other than 1.2.0. The fields sit directly under log with no
	 * logHeader wrapper, and units are asked for through empty uom attributes.
	 */
	public static final String infotags1_3_1 = "@OTHERTAGS@" +
	"<objectGrowing/>" +
	"<dataRowCount/>" + 
	"<serviceCompany/>" + 
	"<runNumber/>" +
	"<pass/>" +
	"<creationDate/>" + 
	"<description/>" + 
	"<indexType/>" +
	"<direction/>" +
	"<indexCurve columnIndex=\"\"/>" +
	"<startIndex uom=\"\"/>" +
	"<endIndex uom=\"\"/>" +
	"<stepIncrement/>" +
	"<startDateTimeIndex/>" +
	"<endDateTimeIndex/>" +
	"<logParam index=\"\" name=\"\" uom=\"\" description=\"\"/>" +
	"@WITSML_CURVE_DEFINITIONS@"; //replaced with the list of log curve infos

	/**
	 * 1.2.0 data body. generateDataQueryTags fills the run number, start, end and index-unit
	 * placeholders, and the empty data element inside logData asks the store for data rows.
	 */
	public static final String datatags120 = "@OTHERTAGS@" + 
	"<logHeader>" +
	"<runNumber>@WITSML_RUNNUMBER@</runNumber>" +
	"<creationDate/>" +
	"<startIndex>@WITSML_STARTINDEX@</startIndex>" +
	"<endIndex>@WITSML_ENDINDEX@</endIndex>" +
	"<indexCurve/>" +
	"<indexUnits>@WITSML_INDEXUNITS@</indexUnits>" +
	"<direction/>" +
	"<nullValue/>" +
	"<indexType/>" +
	"@WITSML_CURVE_DEFINITIONS@" + //replaced with the list of log curve infos
	"</logHeader>"  + 
	"<logData>" +
	"<data/>" +
	"</logData>";
	
	/**
	 * Data body for every version other than 1.2.0. It has date-time start and end placeholders
	 * instead of index units, and logData is a sibling of the header fields.
	 */
	public static final String datatags130 = "@OTHERTAGS@" + 
	"<runNumber>@WITSML_RUNNUMBER@</runNumber>" +
	"<creationDate/>" +
	"<indexType/>" +
	"<startIndex uom=\"\">@WITSML_STARTINDEX@</startIndex>" + 
	"<endIndex uom=\"\">@WITSML_ENDINDEX@</endIndex>" +
	"<startDateTimeIndex>@WITSML_START_DT_INDEX@</startDateTimeIndex>" +
	"<endDateTimeIndex>@WITSML_END_DT_INDEX@</endDateTimeIndex>" +
	"<direction/>" +
	"<indexCurve columnIndex=\"\"/>" +
	"<nullValue/>" +
	"@WITSML_CURVE_DEFINITIONS@" + //replaced with the list of log curve infos
	"<logData>" +
	"<data/>" +
	"</logData>";
	
	
	
	/**
	 * 1.2.0 index body with empty start and end elements for the store to fill; the curve
	 * placeholder receives one logCurveInfo per curve of interest.
	 */
	public static final String indextags120 = "@OTHERTAGS@" + 
	"<logHeader>" + 
	"<startIndex></startIndex>" + 
	"<endIndex></endIndex>" + 
	"<direction/>" + 
	"<indexCurve/>" +
	"<indexType/>" +
	"@WITSML_CURVE_DEFINITIONS@" + //replaced with the list of log curve infos
	"</logHeader>";
	
	/**
	 * Index body for versions other than 1.2.0, with both the numeric and the date-time range
	 * elements left empty.
	 */
	public static final String indextags131 = "@OTHERTAGS@" +
	"<startIndex uom=\"\"></startIndex>" +
	"<endIndex uom=\"\"></endIndex>" +
	"<startDateTimeIndex></startDateTimeIndex>" +
	"<endDateTimeIndex></endDateTimeIndex>" +
	"<direction/>" +
	"<indexCurve columnIndex=\"\"/>" +
	"<indexType/>" + 
	"@WITSML_CURVE_DEFINITIONS@"; //replaced with the list of log curve infos
	
	/**
	 * Full set of empty 1.2.0 curve fields that generateLogInfoQueryTags puts in place of the
	 * curve placeholder; its empty mnemonic matches every curve.
	 */
	public static final String logCurveInfoTags_1_2 = "<logCurveInfo>" +
	"<mnemonic/>" +
	"<classPOSC/>" +
	"<unit/>" +
	"<mnemAlias/>" +
	"<nullValue/>" +
	"<startIndex/>" +
	"<endIndex/>" +
	"<columnIndex/>" +
	"<curveDescription/>" +
	"<sensorOffset/>" +
	"<traceState/>" +
	"<typeLogData/>" +
	"</logCurveInfo>";
	
	
	/**
	 * Curve fields for versions other than 1.2.0, including the nested axisDefinition; the uom
	 * attributes stay empty so the store returns the units.
	 */
	public static final String logCurveInfoTags_1_3 = "<logCurveInfo>" +
	"<mnemonic/>" +
	"<classWitsml/>" +
	"<unit/>" +
	"<mnemAlias/>" +
	"<nullValue/>" +
	"<alternateIndex/>" +
	"<wellDatum/>" +
	"<minIndex uom=\"\"/>" +
	"<maxIndex uom=\"\"/>" +
	"<minDateTimeIndex/>" +
	"<maxDateTimeIndex/>" +
	"<columnIndex/>" +
	"<curveDescription/>" +
	"<sensorOffset uom=\"\"/>" +
	"<dataSource/>" +
	"<densData uom=\"\"/>" +
	"<traceState/>" +
	"<traceOrigin/>" +
	"<typeLogData/>" + 
	"<axisDefinition uid=\"\">" +
	"<count/>" +
	"<name/>" +
	"<propertyType/>" +
	"<uom/>" +
	"<doubleValues/>" +
	"<stringValues/>" +
	"</axisDefinition>" + 
	"</logCurveInfo>";
	
	/**
	 * Opening wrapper for a logs document, with placeholders for the namespace and the well,
	 * wellbore and log uids; appendtags closes both elements it opens.
	 */
	public static final String prependtags = "<logs xmlns:witsml=\"@XMLNS_WITSML@\">" +
											  "<log uidWell=\"@WITSML_UIDWELL@\" uidWellbore=\"@WITSML_UIDWELLBORE@\" uidLog=\"@WITSML_UIDLOG@\">";
	
	public static final String appendtags = "</log>" +
											 "</logs>";

	
	/**
	 * Formats a time given in milliseconds as a WITSML date.
	 * @param secs The time in milliseconds
	 * @return A String with date formatted according to WITSML Schema requirements
	 */
	public static String getWITSMLDate (long secs) {
		// The output is written in GMT with a "Z" zone designator, which getTimestamp reads as GMT.
		String s = "";
		
		Date d = new Date(secs);
		try{
			String dateFormat = "yyyy-MM-dd";
			String timeFormat = "HH:mm:ss.SSS";
			// SimpleDateFormat keeps mutable state, so building new formatters on each call keeps
			// concurrent callers from sharing one.
			SimpleDateFormat theDF = new SimpleDateFormat(dateFormat);
			SimpleDateFormat theTF = new SimpleDateFormat(timeFormat); 
			// Both formatters use GMT. Without this the JVM's default zone would shift the text
			// while the trailing Z still claimed GMT.
			theDF.setTimeZone(TimeZone.getTimeZone("GMT"));
			theTF.setTimeZone(TimeZone.getTimeZone("GMT"));
			String theDateString = theDF.format(d);
			String theTimeString = theTF.format(d);
			
			// Example: 0 gives 1970-01-01T00:00:00.000Z and 1500 gives 1970-01-01T00:00:01.500Z.
			s = theDateString + "T" + theTimeString + "Z";
		} catch (Exception e) {
			// On any failure the error is logged and the empty string is returned.
			InteropLogger.getLogger(WITSMLTools.class).error("getWITSMLDate(long)", e);
		}
		
		return s;
	}
	
	
	/**
	 * Formats a date according to WITSML Schema expectations
	 * @param d The date to format
	 * @return The String containing the WITSML formatted date
	 */
	public static String getWITSMLDate (Date d) {
		String s = "";
		
		try{
			String dateFormat = "yyyy-MM-dd";
			String timeFormat = "HH:mm:ss.S";
			SimpleDateFormat theDF = new SimpleDateFormat(dateFormat);
			SimpleDateFormat theTF = new SimpleDateFormat(timeFormat); 
			
			String theDateString = theDF.format(d);
			String theTimeString = theTF.format(d);
			
			// The result comes from the millisecond overload, so it is in GMT with three-digit
			// milliseconds whatever zone d was made in; any exception is printed and the empty
			// string is returned.
			s = getWITSMLDate(d.getTime());
		} catch (Exception e) {
			System.out.println(e);
		}
		return s;
	}

	
	/**
	 * Generates a log query template.
	 * @param querytype The type of query to run (LOG_INFO_BASIC, LOG_INFO_CURVE_QUERY, LOG_INDEX_QUERY, LOG_DATA_QUERY, LOG_DATA_DOWNLOAD or LOG_INFO_FULL)
	 * @param context The WITSMLContext to generate the query for (v 1.2 or 1.3.1)
	 * @param query The context object to query by (will provide context for most tags)
	 * @param curvereqs The mnemonics of the curves that are requested to be queried
	 * @param boundingIndex The index range over which to return data (pertains to data queries)
	 * @return The query template
	 * @throws IllegalArgumentException
	 */
	public static String getLogQueryTemplate (int querytype, WITSMLContext context, WITSMLDocumentPart query, Collection<String> curvereqs, HashMap<String, LogIndex[]> boundingIndex) throws IllegalArgumentException {
		// The body is built first, then the name tags and root attributes; the body keeps
		// @OTHERTAGS@ until the name tags are known.
		String tags = new String();
		
		// The basic body is written inline, and 1.2.0 nests its fields under logHeader.
		if (querytype == LOG_INFO_BASIC) {
			StringBuffer sb = new StringBuffer();
			sb.append("@OTHERTAGS@");
			if (context == WITSMLContext.VERSION_1_2_0) {
				sb.append("<logHeader>");
				sb.append("<runNumber/>");
				sb.append("<indexType/>");
				sb.append("<indexCurve/>");
				sb.append("</logHeader>");
			}
			else {
				sb.append("<runNumber/>");
				sb.append("<objectGrowing/>");
				sb.append("<dataRowCount/>");
				sb.append("<indexCurve/>");
				sb.append("<indexType/>");
			}
			tags += sb.toString();
		}
		else if (querytype == LOG_INFO_CURVE_QUERY) {
			tags = generateLogInfoQueryTags(context);
		}
		else if (querytype == LOG_INDEX_QUERY) {
			// The two-argument overload reads the curves off query, so an index query needs a
			// query part; a null one ends in IllegalArgumentException.
			tags = generateLogIndexQueryTags(query, context);
		}
		else if (querytype == LOG_DATA_QUERY || querytype == LOG_DATA_DOWNLOAD) {
			// Both data codes share one builder, which uses querytype to decide whether the log's
			// index range is copied into the body.
			tags = generateDataQueryTags(query, context, curvereqs, boundingIndex, querytype);
		}
		else if (querytype == LOG_INFO_FULL){
			tags = generateFullQueryTags(context, query);
		}
		else {
			// Any other code, including the WMLP action values 5 to 7, ends here.
			throw new IllegalArgumentException("No valid query template type was specified");
		}
		
		Properties props = null;
		
		WITSMLDocumentPart log = null;
		// Root attributes must come from the log element. A logCurveInfo sits under logHeader in
		// 1.2.0, two levels below log, and directly under log in later versions.
		if (query != null && query.getName().equals("logCurveInfo")) {
			if (context == WITSMLContext.VERSION_1_2_0) {
				log = query.getParent().getParent();
			}
			else {
				log = query.getParent();
			}
		}
		else {
			log = query;
		}
		
		// generateTemplate writes the properties gathered from the log as attributes on the
		// singular log element.
		props = WITSMLTemplates.buildPropertiesFromDocumentPart(log, "log", context);
		
		StringBuffer other = new StringBuffer();
		other.append("<nameWell/>");
		other.append("<nameWellbore/>");
		
		// 1.2.0 names the log element nameLog; later versions use name.
		if (context == WITSMLContext.VERSION_1_2_0){
			other.append("<nameLog/>");
		}
		else {
			other.append("<name/>");
		}
		 
		
		// For LOG_INFO_FULL the body that generateFullQueryTags writes itself has no @OTHERTAGS@,
		// so this replacement leaves it unchanged.
		tags = tags.replaceAll("@OTHERTAGS@", other.toString());
		
		try {
			tags = generateTemplate(context, "logs", tags, props);
		} catch (Exception e) {
			
			// Any failure while wrapping is reported as IllegalArgumentException with a constant
			// message.
			throw new IllegalArgumentException("Failed trying to generate generic template from log template");
		}
		
		return tags;
	}
	
	
	/**
	 * Generates the tags that will query for the Log Information information
	 * @param context The WITSMLContext to use for deciding version of query
	 * @return The basic query tags
	 */
	private static String generateLogInfoQueryTags (WITSMLContext context) {
		// Fills the curve placeholder with the full empty curve element and leaves @OTHERTAGS@ in
		// place for getLogQueryTemplate to fill.
		String tags = new String();
		
		if (context == WITSMLContext.VERSION_1_2_0) {
			tags = infotags1_2_0.replaceAll("@WITSML_CURVE_DEFINITIONS@", logCurveInfoTags_1_2);
		}
		else {
			tags = infotags1_3_1.replaceAll("@WITSML_CURVE_DEFINITIONS@", logCurveInfoTags_1_3);
		}  
		
		
		return tags;
	}
	
	
	/**
	 * Generates a Log Index query template
	 * @param query The log object whose index curve is queried first (may be null)
	 * @param queryProps The attributes of the queried log
	 * @param curvereqs The mnemonics of the curves that should be queried
	 * @param context The WITSML Context to generate query tags for
	 * @return The query template
	 */
	public static String generateLogIndexQueryTags (WITSMLDocumentPart query, Properties queryProps, Collection curvereqs, WITSMLContext context) {
		// Unlike the two-argument overload, this one takes the curves from curvereqs and returns a
		// finished document, with the root attributes taken from queryProps.
		String tags = new String();
		StringBuffer curvetags = new StringBuffer();
		
		
		if (context == WITSMLContext.VERSION_1_2_0) {
			tags = indextags120;
		}
		else {
			tags = indextags131;
		}
		
		
		// With curvereqs null or empty, a single logCurveInfo with an empty mnemonic is written,
		// which asks for the range of every curve.
		if (curvereqs != null && curvereqs.size() > 0) {
			Iterator i = curvereqs.iterator();
			
			// When query is given, its index curve is written before the requested curves, so the
			// index range comes first; downloadLogs passes null and skips this step.
			if (query != null) {
				try {
					//the index curve is requested ahead of the other curves
					WITSMLDocumentPart logcurve = null;
					
					// 1.2.0 keeps indexCurve inside logHeader, and other versions keep it directly
					// on the log. A missing element leaves logcurve null, and then nothing is
					// added.
					if (context == WITSMLContext.VERSION_1_2_0) {
						logcurve = query.hasPart("logHeader") ? query.getPart("logHeader") : null;
						logcurve = logcurve != null  && logcurve.hasPart("indexCurve") ? logcurve.getPart("indexCurve") : null;
					}
					else {
						logcurve = query.hasPart("indexCurve") ? query.getPart("indexCurve") : null;
					}
					
					
					if (logcurve != null) {
						String t = logcurve.getTextdata();
						
						
						curvetags.append("<logCurveInfo>");
						curvetags.append("<mnemonic>" + t + "</mnemonic>");
						
						
						if (context == WITSMLContext.VERSION_1_2_0) {
							curvetags.append("<startIndex/>");
							curvetags.append("<endIndex/>");
						}
						else {
							curvetags.append("<minIndex uom=\"\"/>");
							curvetags.append("<maxIndex uom=\"\"/>");
							curvetags.append("<minDateTimeIndex/>");
							curvetags.append("<maxDateTimeIndex/>");
						}
						
						curvetags.append("<columnIndex/>");
						curvetags.append("</logCurveInfo>");				
					}
				} catch (Exception e) {
					if (InteropLogger.getLogger(WITSMLTools.class).isInfoEnabled()) {
						InteropLogger.getLogger(WITSMLTools.class).info("generateLogIndexQueryTags(WITSMLDocumentPart log=" + query + ", Properties props=" + queryProps + ", Collection curves=" + curvereqs + ", WITSMLContext context=" + context + ")");
					}
				}
			}
			
			// Each requested mnemonic becomes its own logCurveInfo with empty range fields. The
			// text is inserted as given, so an alias written after ^ stays part of the mnemonic
			// here.
			while (i != null && i.hasNext()) {
				String t = (String) i.next();
				
				curvetags.append("<logCurveInfo>");
				curvetags.append("<mnemonic>" + t + "</mnemonic>");
				
				if (context == WITSMLContext.VERSION_1_2_0) {
					curvetags.append("<startIndex/>");
					curvetags.append("<endIndex/>");
				}
				else {
					curvetags.append("<minIndex uom=\"\"/>");
					curvetags.append("<maxIndex uom=\"\"/>");
					curvetags.append("<minDateTimeIndex/>");
					curvetags.append("<maxDateTimeIndex/>");
				}
				
				
				curvetags.append("<columnIndex/>");
				curvetags.append("</logCurveInfo>");
			}
		}
		else {
			curvetags.append("<logCurveInfo>");
			curvetags.append("<mnemonic/>");
			
			
			if (context == WITSMLContext.VERSION_1_2_0) {
				curvetags.append("<startIndex/>");
				curvetags.append("<endIndex/>");
			}
			else {
				curvetags.append("<minIndex uom=\"\"/>");
				curvetags.append("<maxIndex uom=\"\"/>");
				curvetags.append("<minDateTimeIndex/>");
				curvetags.append("<maxDateTimeIndex/>");
			}
			
			curvetags.append("<columnIndex/>");
			curvetags.append("</logCurveInfo>");
		}
		
		

		// Removing @OTHERTAGS@ leaves out the well, wellbore and log name fields, so the response
		// carries only ranges.
		tags = tags.replaceAll("@OTHERTAGS@", "").replaceAll("@WITSML_CURVE_DEFINITIONS@", curvetags.toString());
		
		try {
			// queryProps supplies the uids written as attributes of the log element.
			tags = generateTemplate(context, "logs", tags, queryProps);
			return tags;
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed trying to generate generic template from log template");
		}
		
	}
	
	
	
	private static String generateLogIndexQueryTags (WITSMLDocumentPart query, WITSMLContext context) {
		String tags = new String();
		StringBuffer sb = new StringBuffer();
		
		
		if (context == WITSMLContext.VERSION_1_2_0) {
			tags = indextags120;
		}
		else {
			tags = indextags131;
		}
		
		
		Iterator ci = null;
			
			String t = null;
			
		
			// In 1.2.0 the curves are read from logHeader, elsewhere from the log itself; a null
			// query or a missing logHeader becomes IllegalArgumentException.
			try {
				if (context == WITSMLContext.VERSION_1_2_0) {
					ci = query.getPart("logHeader").getParts("logCurveInfo").iterator();
				}
				else {
					ci = query.getParts("logCurveInfo").iterator();
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("Could set Iterator for logCurveInfo parts");
			}
			
			while (ci != null && ci.hasNext()) {
				
				WITSMLDocumentPart logcurve = (WITSMLDocumentPart) ci.next();
				
				t = null;
				String a = null;
				// A curve with no mnemonic element is skipped. mnemAlias is optional and is copied
				// when present.
				try {
					t = logcurve.getPart("mnemonic").getTextdata();
					a = logcurve.hasPart("mnemAlias") ? logcurve.getPart("mnemAlias").getTextdata() : null;
				} catch (Exception e) {
					continue;
				}
				
				sb.append("<logCurveInfo>");
				sb.append("<mnemonic>" + t + "</mnemonic>");
				if (a != null) {
					sb.append("<mnemAlias>" + a + "</mnemAlias>");
				}
				
				
				
				if (context == WITSMLContext.VERSION_1_2_0) {
					sb.append("<startIndex/>");
					sb.append("<endIndex/>");
				}
				else {
					sb.append("<minIndex uom=\"\"/>");
					sb.append("<maxIndex uom=\"\"/>");
					sb.append("<minDateTimeIndex/>");
					sb.append("<maxDateTimeIndex/>");
				}
				
				sb.append("<columnIndex/>");
				sb.append("</logCurveInfo>");	
			}
		
		tags = tags.replaceAll("@WITSML_CURVE_DEFINITIONS@", sb.toString());
		
		return tags;
	}
	
	
	
	
	/**
	 * Generates tags that will query a WITSML Store for the data stored under that Log Object
	 * @param query The log object/query text to base the query data on
	 * @param context The WITSML context to determine version of tags to query for
	 * @param curvereqs The mnemonics of the curves to query for (if any)
	 * @param boundingIndex The index range over which to query for data
	 * @param querytype LOG_DATA_QUERY to fill in the index range of the log, otherwise it is left empty
	 * @return The WITSML Query data tag contents
	 */
	private static String generateDataQueryTags (WITSMLDocumentPart query, WITSMLContext context, Collection<String> curvereqs, HashMap<String, LogIndex[]> boundingIndex, int querytype) {
		// Fills the version's data body with header values from query and one logCurveInfo per
		// curve, making sure the index curve is among them and comes first.
		String tags = new String();
		
		
		if (context == WITSMLContext.VERSION_1_2_0) {
			tags = datatags120;
		}
		else {
			tags = datatags130;
		}
		
		WITSMLDocumentPart logheader = null;
		
		/////////////////////////////////////
		String sid = null;
		String eid = null;
		String ic = null;
		String it = null;
		String rn = null;
		String cd = null;
		String iu = null;
		String sdti = null;
		String edti = null;
		/////////////////////////////////////
		
		
		
		try {
			// 1.2.0 needs logHeader with startIndex, endIndex, indexCurve and indexType; other
			// versions need only indexType and indexCurve. Anything missing ends in the
			// IllegalArgumentException below.
			if (context == WITSMLContext.VERSION_1_2_0) {
				logheader = query.getPart("logHeader");
			
				//start and end index, index curve and index type elements must be present
				sid = logheader.getPart("startIndex").getTextdata();
				
				eid = logheader.getPart("endIndex").getTextdata(); 
				
				ic = logheader.getPart("indexCurve").getTextdata();
				
				it = logheader.getPart("indexType").getTextdata(); 
				
				
				// Optional header fields default to the empty string, so their placeholders are
				// cleared rather than left in the output.
				rn = logheader.hasPart("runNumber") ? logheader.getPart("runNumber").getTextdata() : "";
				cd = logheader.hasPart("creationDate") ? logheader.getPart("creationDate").getTextdata() : "";
				iu = logheader.hasPart("indexUnits") ? logheader.getPart("indexUnits").getTextdata() : "";
			}
			else {
				
				sid = query.hasPart("startIndex") ? query.getPart("startIndex").getTextdata() : "";
				eid = query.hasPart("endIndex") ? query.getPart("endIndex").getTextdata() : "";
			
				sdti = query.hasPart("startDateTimeIndex") ? query.getPart("startDateTimeIndex").getTextdata() : "";
				edti = query.hasPart("endDateTimeIndex") ? query.getPart("endDateTimeIndex").getTextdata() : "";
			
				//index type and index curve elements must be present
				it = query.getPart("indexType").getTextdata(); 
				ic = query.getPart("indexCurve").getTextdata();
				
				rn = query.hasPart("runNumber") ? query.getPart("runNumber").getTextdata() : "";
				cd = query.hasPart("creationDate") ? query.getPart("creationDate").getTextdata() : "";
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Incomplete WITSML Log object provided for query template; no start/end index blocks, or no log curve information");
		}
		
		String data = tags.replaceAll("@WITSML_INDEXTYPE@", it);
		
		// Example: a 1.2.0 log with startIndex 100 and endIndex 900 yields
		// <startIndex>100</startIndex><endIndex>900</endIndex> for LOG_DATA_QUERY, and empty
		// elements for LOG_DATA_DOWNLOAD.
		if (querytype == LOG_DATA_QUERY){

			data = data.replaceAll("@WITSML_STARTINDEX@", sid)
						.replaceAll("@WITSML_ENDINDEX@", eid);
			// Only the 1.2.0 body has an index-unit placeholder.
			if (context == WITSMLContext.VERSION_1_2_0) {
				data = data.replaceAll("@WITSML_INDEXUNITS@", iu);
			}				
			data = data.replaceAll("@WITSML_RUNNUMBER@", rn)
						.replaceAll("@WITSML_CREATION_DATE@", cd)
						.replaceAll("@WITSML_START_DT_INDEX@", sdti == null ? "" : sdti)
						.replaceAll("@WITSML_END_DT_INDEX@", edti == null ? "" : edti);
		}
		else {
			// For LOG_DATA_DOWNLOAD the range placeholders are cleared, so the request isn't
			// bounded.
			data = data.replaceAll("@WITSML_STARTINDEX@", "")
			.replaceAll("@WITSML_ENDINDEX@", "")
			.replaceAll("@WITSML_START_DT_INDEX@", "")
			.replaceAll("@WITSML_END_DT_INDEX@", "");
			
			data = data.replaceAll("@WITSML_RUNNUMBER@", rn)
				.replaceAll("@WITSML_CREATION_DATE@", cd);
			
			if (context == WITSMLContext.VERSION_1_2_0) {
				data = data.replaceAll("@WITSML_INDEXUNITS@", iu);
			}
		}
		tags = data;
		
		
		StringBuffer log_curve_info = new StringBuffer();
		
		Iterator c = null;
		
		if (curvereqs != null && curvereqs.size() > 0){
			//move the index curve to the front of the requested curves
			Vector v = new Vector();
			v.addAll(curvereqs);
			
			String mnem = null;
			for (int i = 0; i < v.size(); i++)  {
				mnem = v.get(i).toString();
				
				
				if (mnem.indexOf(MNEMONIC_DELIMITER) >= 0) {
					mnem = mnem.substring(0, mnem.indexOf(MNEMONIC_DELIMITER));
				}
				
				if (mnem.equals(ic) && i > 0) {
					Object index = v.remove(i);
					v.add(0, index);
					break;
				}
			}
			
			// curvereqs is cleared and refilled, so the caller's collection must be mutable, and
			// the caller sees the new order afterwards.
			curvereqs.clear();
			curvereqs.addAll(v);
			
			c = curvereqs.iterator();
		}
		else {
			// Without requested curves, every logCurveInfo of the log is used, read from logHeader
			// in 1.2.0 and from the log elsewhere. A failure leaves no curves, so only the index
			// curve is written below.
			try {
				if (context == WITSMLContext.VERSION_1_2_0) {
					c = logheader.getParts("logCurveInfo").iterator();
				}
				else {
					c = query.getParts("logCurveInfo").iterator();
				}
			} catch (Exception e) {
				c = null;
			}
			
		}
		
		WITSMLDocumentPart ci = null;
		Object o = null;
		String mnem = null;
		String alias = null;
		
		boolean ic_found = false;
		
		while (c != null && c.hasNext()) {
			mnem = null;
			alias = null;
			
			// Requested curves may be strings or curve parts; a part with no mnemonic element
			// gives the empty string.
			if (curvereqs != null && curvereqs.size() > 0){
				o = c.next();
				
				if (o instanceof String) {
					mnem = (String)o;
				}
				else if (o instanceof WITSMLDocumentPart) {
					ci = (WITSMLDocumentPart)o;
					
					try {
						mnem = ci.hasPart("mnemonic") ? ci.getPart("mnemonic").getTextdata() : "";
					} catch (Exception e) {
						InteropLogger.logMessage(WITSMLTools.class, Level.DEBUG, "Failed to retrieve mnemonic from logCurveInfo", e);
					}
				}
				
				if (mnem.indexOf(MNEMONIC_DELIMITER) < 0) {
					//look up the alias in the curve information of the log header
					Iterator i = null;
					// logheader is set only for 1.2.0. Elsewhere getParts fails here, the lookup
					// is skipped, and the curve is written without an alias.
					try {
						i = logheader.getParts("logCurveInfo").iterator();
					} catch (Exception e) {
						i = null;
					}
					
					while (i != null && i.hasNext()) {
						
						ci = (WITSMLDocumentPart)i.next();
						String curveMnemonic = null;
						String curveAlias = null;
						try {
							// A curve that lacks mnemAlias keeps its mnemonic, with a null alias.
							curveMnemonic = ci.getPart("mnemonic").getTextdata();
							curveAlias = ci.getPart("mnemAlias").getTextdata();
						} catch (Exception e) {
							//keep what could be read
						}
						
						if (mnem.equals(curveMnemonic)) {
							alias = curveAlias;
							break;
						}
					}
				}
				else {
					// Example: "GR^Gamma" gives mnemonic GR and alias Gamma; everything after the
					// first ^ is the alias.
					alias = mnem.substring(mnem.indexOf(MNEMONIC_DELIMITER) + 1);
					mnem = mnem.substring(0, mnem.indexOf(MNEMONIC_DELIMITER));
				}
			}
			else {
				// Curves taken from the log carry their own alias, and one without a readable
				// mnemonic is skipped.
				ci = (WITSMLDocumentPart) c.next();
				
				try {
					mnem = ci.getPart("mnemonic").getTextdata();
					alias = ci.hasPart("mnemAlias") ? ci.getPart("mnemAlias").getTextdata() : null;  
				} catch (Exception e) {
					//keep what could be read
				}
				
				if (mnem == null) {
					continue;
				}
			}
			// Only 1.3.1 adds an empty uid attribute; other versions outside 1.2.0 get the plain
			// element.
			if (context == WITSMLContext.VERSION_1_3_1) {
				
				log_curve_info.append("<logCurveInfo uid=\"\">");
			}
			else {
				log_curve_info.append("<logCurveInfo>");
			}
			
			log_curve_info.append("<mnemonic>" + mnem + "</mnemonic>");
			
			if (alias != null) {
				log_curve_info.append("<mnemAlias>" + alias + "</mnemAlias>");
			}
			else {
				log_curve_info.append("");
			}
			
			// Range elements from appendIndexFields are added only when boundingIndex has entries.
			// downloadLogs passes null, so there only the fields below are written.
			if (boundingIndex != null && boundingIndex.size() > 0) {
				appendIndexFields(log_curve_info, boundingIndex, context, mnem, it);
			}
			
			log_curve_info.append("<unit/>");
			log_curve_info.append("<nullValue/>");
			
			// The range elements match the index: start/end in 1.2.0, date-time min/max for time
			// indexes, and numeric min/max with an empty uom otherwise.
			if (context == WITSMLContext.VERSION_1_2_0) {
				log_curve_info.append("<startIndex/>");
				log_curve_info.append("<endIndex/>");
			}
			else if (it.equalsIgnoreCase("datetime") || it.equalsIgnoreCase("elapsedtime") || it.equalsIgnoreCase("date time") || it.equalsIgnoreCase("elapsed time")) {
				log_curve_info.append("<minDateTimeIndex/>");
				log_curve_info.append("<maxDateTimeIndex/>");
			}
			else {
				log_curve_info.append("<minIndex uom=\"\"/>"); 
				log_curve_info.append("<maxIndex uom=\"\"/>");
			}
			
			log_curve_info.append("<typeLogData/>");
			log_curve_info.append("<columnIndex/>");
			log_curve_info.append("<curveDescription/>");
			log_curve_info.append("</logCurveInfo>");
			
			
			// The comparison uses no alias, since mnem was already cut at ^.
			if (ic.equals(mnem)) {
				ic_found = true;
			}
		}
		
		// The index curve is added even when it wasn't requested, because each data row needs its
		// index column.
		if (!ic_found) {
			String icmnem = ic;
			String icalias = null;
			
			// The alias is looked up among the log's curves; a missing mnemAlias or curve list
			// leaves the index curve without one.
			try {
				Iterator i = null;
				
				if (context == WITSMLContext.VERSION_1_3_1) {
					i = query.getParts("logCurveInfo").iterator();
				}
				else {
					i = logheader.getParts("logCurveInfo").iterator();
				}
				
				WITSMLDocumentPart ici = null;
				
				while (i.hasNext()) {
					ici = (WITSMLDocumentPart)i.next();
					
					if (icmnem.equals(ici.getPart("mnemonic").getTextdata())) {
						icalias = ici.getPart("mnemAlias").getTextdata();
						break;
					}
				}
				
			} catch (Exception e){
				//no alias for the index curve
			}
			
			StringBuffer einsertbuf = new StringBuffer();
			
			if (context == WITSMLContext.VERSION_1_3_1) {
				einsertbuf.append("<logCurveInfo uid=\"\">");
			}
			else {
				einsertbuf.append("<logCurveInfo>");
			}
			
			einsertbuf.append("<mnemonic>" + ic + "</mnemonic>");
			
			if (icalias == null) {
				einsertbuf.append("");
			}
			else {
				einsertbuf.append("<mnemAlias>" + icalias + "</mnemAlias>");
			}
			
			// appendIndexFields accepts a null map and then writes empty range elements for the
			// version.
			appendIndexFields(einsertbuf, boundingIndex, context, icmnem, it);
			
			einsertbuf.append("<unit/>");
			einsertbuf.append("<nullValue/>");
			einsertbuf.append("<typeLogData/>");
			einsertbuf.append("<columnIndex />");
			einsertbuf.append("<curveDescription />");
			einsertbuf.append("</logCurveInfo>");
			
			// Inserting at position 0 makes the index curve the first logCurveInfo.
			log_curve_info.insert(0, einsertbuf.toString());
		}
		
		
		
		tags = tags.replaceAll("@WITSML_CURVE_DEFINITIONS@", log_curve_info.toString());
		
		return tags;
	}
	
	/**
	 * Appends empty range elements for one curve. In 1.2.0 these are always startIndex and
	 * endIndex; elsewhere a date-time index gets the date-time pair and any other index gets
	 * minIndex and maxIndex. Entries in boundingIndex change only the element form; their LogIndex
	 * values are not written.
	 */
	private static void appendIndexFields(StringBuffer log_curve_info, HashMap<String, LogIndex[]> boundingIndex, WITSMLContext context, String mnem, String it) {
		//4 marks a date/time index
		int type = 5;
		
		// The four spellings are compared ignoring case, so DateTime and ELAPSED TIME also count
		// as time indexes.
		if (it.equalsIgnoreCase("datetime") || it.equalsIgnoreCase("elapsedtime") || it.equalsIgnoreCase("date time") || it.equalsIgnoreCase("elapsed time")) {
			type = 4;
		}
		
		if (boundingIndex != null) {
			
			LogIndex[] b = boundingIndex.get(mnem);
			
			if (b == null || type == 4) {
				
				if (b == null) {
					if (context == WITSMLContext.VERSION_1_2_0) {
						log_curve_info.append("<startIndex/>");
						log_curve_info.append("<endIndex/>");
					}
					else {
						String min = type == 4 ? "<minDateTimeIndex/>" : "<minIndex/>";
						String max = type == 4 ? "<maxDateTimeIndex/>" : "<maxIndex/>";
						
						log_curve_info.append(min);
						log_curve_info.append(max);
					}
				}	
				else {
					if (context == WITSMLContext.VERSION_1_2_0) {
						log_curve_info.append("<startIndex></startIndex>");
						log_curve_info.append("<endIndex></endIndex>");
					}
					else {
						log_curve_info.append("<minDateTimeIndex/>");
						log_curve_info.append("<maxDateTimeIndex/>");
					}
				}
				
			}
			else {
				if (context == WITSMLContext.VERSION_1_2_0) {
					log_curve_info.append("<startIndex></startIndex>");
					log_curve_info.append("<endIndex></endIndex>");
				}
				else {
					log_curve_info.append("<minIndex/>");
					log_curve_info.append("<maxIndex/>");
				}
			}
		}
		else {
			if (context == WITSMLContext.VERSION_1_2_0) {
				log_curve_info.append("<startIndex/>");
				log_curve_info.append("<endIndex/>");
			}
			else {
				String min = type == 4 ? "<minDateTimeIndex/>" : "<minIndex/>";
				String max = type == 4 ? "<maxDateTimeIndex/>" : "<maxIndex/>";
				
				log_curve_info.append(min);
				log_curve_info.append(max);
			}
		}
	}
	
	
	/**
	 * Generates a query for the full log object header
	 * @param context The WITSMLContext to generate query for
	 * @param lod The log or logCurveInfo WITSMLDocumentPart to take the curves from
	 * @return The full list of tags for log object
	 */
	public static String generateFullQueryTags (WITSMLContext context, WITSMLDocumentPart lod) {
		// 1.2.0 opens logHeader here and closes it after the curves, so the curve elements land
		// inside it.
		StringBuffer querytags = new StringBuffer();
		
		
		
		querytags.append("<nameWell/>");
		querytags.append("<nameWellbore/>");
					
		
		
		if (context == WITSMLContext.VERSION_1_2_0){
			querytags.append("<nameLog/>");
			querytags.append("<logHeader>");
		}
		else { 
			querytags.append("<name/>");
			querytags.append("<objectGrowing/>");
			querytags.append("<dataRowCount/>");
		}
		querytags.append("<serviceCompany/>");
		querytags.append("<runNumber/>");
		
		if (context == WITSMLContext.VERSION_1_3_1) {
			querytags.append("<pass/>");
		}
		
		querytags.append("<creationDate/>");
		querytags.append("<description/>");
		querytags.append("<indexType/>");
			
		
		if (context == WITSMLContext.VERSION_1_3_1) {
			querytags.append("<startIndex uom=\"\" />");
			querytags.append("<endIndex uom=\"\" />");
			
			querytags.append("<stepIncrement uom=\"\"/>");
			
			querytags.append("<startDateTimeIndex/>");
			querytags.append("<endDateTimeIndex/>");
			
			querytags.append("<direction/>");
			querytags.append("<indexCurve columnIndex=\"\"/>");
			
		}
		else {
			querytags.append("<startIndex/>");
			querytags.append("<endIndex/>");
			querytags.append("<direction/>");
			querytags.append("<indexCurve/>");
			querytags.append("<stepIncrement/>");
			querytags.append("<indexUnits/>");
		}
			
		
		if (context == WITSMLContext.VERSION_1_3_1) {
			querytags.append("<logParam index=\"\" name=\"\" uom=\"\" description=\"\">");
			querytags.append("</logParam>");
		}
		else {
			querytags.append("<uomNamingSystem/>");
			querytags.append("<logHeaderParam name=\"\" uom=\"\" description=\"\">");
			querytags.append("</logHeaderParam>");
			querytags.append("<otherData/>");
		}
		
		WITSMLDocumentPart head = null;
		
		if (context == WITSMLContext.VERSION_1_2_0) {
			Iterator i = null;
			try {
				// A log part supplies all of its curves. Any other part is taken as a single
				// logCurveInfo, and only its mnemonic is reused.
				if (lod.getName().equals("log")) {
					head = lod.getPart("logHeader");
					i = head.hasPart("logCurveInfo") ? head.getParts("logCurveInfo").iterator() : null;
				}
				else {
					Vector v = new Vector();
					v.add(lod);
					i = v.iterator();
				}
				
				
				
				String t = null;
				WITSMLDocumentPart ci = null;
				
				if (i != null) {
					while (i.hasNext()) {
						ci = (WITSMLDocumentPart)i.next();
						
						// A curve without a mnemonic throws. The catch keeps the curves written so
						// far, and the closing logHeader is still added after it.
						t = ci.getPart("mnemonic").getTextdata();
						
						querytags.append("<logCurveInfo>");
							querytags.append("<mnemonic>" + t + "</mnemonic>");
							querytags.append("<classPOSC/>");
							querytags.append("<unit/>");
							querytags.append("<mnemAlias/>");
							querytags.append("<nullValue/>");
							querytags.append("<startIndex/>");
							querytags.append("<endIndex/>");
							querytags.append("<columnIndex/>");
							querytags.append("<curveDescription/>");
							querytags.append("<sensorOffset/>");
							querytags.append("<traceState/>");
							querytags.append("<typeLogData/>");
						querytags.append("</logCurveInfo>");
					}
				}
				else {
					// With no curves on the log, one element with an empty mnemonic asks for every
					// curve.
					querytags.append("<logCurveInfo><mnemonic/><classPOSC/><unit/><mnemAlias/><nullValue/><startIndex/><endIndex/><columnIndex/><curveDescription/><sensorOffset/><traceState/><typeLogData/></logCurveInfo>");
				}
			} catch (Exception e) {
				//keep the curves added so far
			}
			
			
			
			querytags.append("</logHeader>");
		}
		else {
			Iterator i = null;
			try {
				
				if (lod.getName().equals("log")) {
					head = lod; 
					i = head.hasPart("logCurveInfo") ? head.getParts("logCurveInfo").iterator() : null;
				}
				else {
					Vector v = new Vector();
					v.add(lod);
					i = v.iterator();
				}
				
				
				
				String t = null;
				WITSMLDocumentPart ci = null;
				
				if (i != null) {
					while (i.hasNext()) {
						ci = (WITSMLDocumentPart)i.next();
						
						t = ci.getPart("mnemonic").getTextdata();
						
						querytags.append("<logCurveInfo>");
						querytags.append("<mnemonic>" + t + "</mnemonic>");
						querytags.append("<classWitsml/>");
						querytags.append("<unit/>");
						querytags.append("<mnemAlias/>");
						querytags.append("<nullValue/>");
						querytags.append("<alternateIndex/>");
						querytags.append("<wellDatum/>");
						querytags.append("<minIndex uom=\"\"/>");
						querytags.append("<maxIndex uom=\"\"/>");
						querytags.append("<minDateTimeIndex/>");
						querytags.append("<maxDateTimeIndex/>");
						querytags.append("<columnIndex/>");
						querytags.append("<curveDescription/>");
						querytags.append("<sensorOffset uom=\"\"/>");
						querytags.append("<dataSource/>");
						querytags.append("<densData uom=\"\"/>");
						querytags.append("<traceState/>");
						querytags.append("<traceOrigin/>");
						querytags.append("<typeLogData/>");
						querytags.append("<axisDefinition uid=\"\">");
						querytags.append("<count/>");
						querytags.append("<name/>");
						querytags.append("<propertyType/>");
						querytags.append("<uom/>");
						querytags.append("<doubleValues/>");
						querytags.append("<stringValues/>");
						querytags.append("</axisDefinition>");
						querytags.append("</logCurveInfo>");
					}
				}
				else {
					querytags.append("<logCurveInfo><mnemonic/><classWitsml/><unit/><mnemAlias/><nullValue/><alternateIndex/><wellDatum/><minIndex uom=\"\"/><maxIndex uom=\"\"/><minDateTimeIndex/><maxDateTimeIndex/><columnIndex/><curveDescription/><sensorOffset uom=\"\"/><dataSource/><densData uom=\"\"/><traceState/><traceOrigin/><typeLogData/><axisDefinition uid=\"\"><count/><name/><propertyType/><uom/><doubleValues/><stringValues/></axisDefinition></logCurveInfo>");
				}
			} catch (Exception e) {
				//keep the curves added so far
			}
		}
		
		// Data rows are requested too only when this system property is exactly "true".
		String d = System.getProperty("com.vallavio.aberdeen.interop.WITSMLSubsciptionManager.logDataDisplay");
		if (d != null && d.equals("true")) {
			querytags.append("<logData><data/></logData>");
		}
		
		
		// The common data fields are appended last.
		querytags.append(WITSMLTemplates.createCommonDataTemplate(null, context));
		
		return querytags.toString();
	}
	
	
	/**
	 * Overload with no curve filter and no bounding index.
	 */
	public static String getLogQueryTemplate (int querytype, WITSMLContext context, WITSMLDocumentPart query) throws IllegalArgumentException {
		
		return getLogQueryTemplate(querytype, context, query, null, null);
	}
	
	
	/**
	 * Generates the template from an XML String taken from a Log Query Object
	 * @param context The WITSMLContext to resolve changes for
	 * @param tag_name The plural name of the root element (e.g., logs)
	 * @param template The Query Tag data that will be put into the query template
	 * @param props The Properties list for any Attributes to add to the root element of the template (e.g., uidWell, nameWell, etc. are in here)
	 * @return The String containing the full Query Template w/tags, reference elements, attributes, canonical information
	 * @throws Exception
	 */
	public static String generateTemplate (WITSMLContext context, String tag_name, String template, Properties props) throws Exception {
		// Example for 1.3.1 with an empty namespace prefix, tag_name "logs" and props holding
		// uidWell=W1: after the XML declaration comes <logs xmlns=... xmlns:xsi=...
		// xsi:schemaLocation=... version=...><log uidWell="W1">template</log></logs>.
		StringBuilder templatesb = new StringBuilder();
		String headertags = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		
		// Only the 1.3.1 header carries the xsi, schema location and version placeholders, so for
		// other versions those replacements below find nothing.
		if (context == WITSMLContext.VERSION_1_3_1) {
			headertags += "<@TAGNAME_PLURAL@@XMLNS@@XMLNSXSI@@XSILOC@@WITSML_VERSION@>";
		}
		else {
			headertags += "<@TAGNAME_PLURAL@@XMLNS@>";
		}
		
		
		
		StringBuilder es = new StringBuilder();
		
		es.append(headertags);
		es.append("<@TAGNAME_SINGULAR@@TAGATTRS@>");
		es.append("@OTHERTAGS@");
		es.append("</@TAGNAME_SINGULAR@>");
		es.append("</@TAGNAME_PLURAL@>");
		
		templatesb.append(es.toString().replaceAll("@TAGNAME_PLURAL@", tag_name));
		
		
		// The singular element name drops one trailing s: logs gives log and trajectorys gives
		// trajectory; a name without s is used as is.
		if (tag_name.toLowerCase().endsWith("s")) {
			tag_name = tag_name.substring(0, tag_name.length() - 1);
		}
		
		
		template = templatesb.toString().replaceAll("@TAGNAME_SINGULAR@", tag_name)
										.replaceAll("@OTHERTAGS@", template);
		
		// 1.1.0 gets no schema location. Other versions point at the version's location plus the
		// schema file for the singular name.
		if (context == WITSMLContext.VERSION_1_1_0) {
			template = template.replaceAll("@XSILOC@", "");
		}
		else {
			template = template.replaceAll("@XSILOC@", " xsi:schemaLocation=\"" + context.getXsiLocation() + " " + context.getXSD(tag_name) + "\"");
		}
		
		
		template = template	.replaceAll("@XMLNSXSI@", " xmlns:xsi=\"" + context.getXmlnsXsi() + "\"");
		
		String ns = new String("");
		
		// Colons are stripped before a single one is put in front, so both "witsml" and "witsml:"
		// give xmlns:witsml.
		if (context.getNameSpace().length() > 0) {
			
			ns = ":" + context.getNameSpace().replaceAll(":", "");
		}
		
		
		
		// The version attribute carries the namespace prefix as given, followed by the context's
		// version string.
		template = template.replaceAll("@XMLNS@", " xmlns" + ns + "=\"" + context.getXmlnsWitsml() + "\"").replaceAll("@WITSML_VERSION@",  " " + context.getNameSpace() + 
				  																						"version=\"" + context.getVersionString() + "\"");
		
		
		
		StringBuilder attrs = new StringBuilder();
		
		// A null props list gives a root element with no attributes.
		props = props == null ? new Properties() : props;
		
		// Properties enumerates its keys in hash order, so the attribute order need not match the
		// order in which the keys were set.
		for (Enumeration e = props.keys(); e != null && e.hasMoreElements();) {
			String key = null;
			
			try {
				// A key that isn't a String aborts with an exception that keeps the cause.
				key = (String)e.nextElement();
			} catch (ClassCastException ce) {
				throw new Exception("Failed to make query template to query server with.", ce);
			}
			
			String value = props.getProperty(key);
			
			// The trajectory uid key is renamed per version: uidTrajName becomes uidTraj for
			// 1.2.0, and uidTraj becomes uidTrajName for 1.1.0. The two lines can't both fire on
			// one key.
			key = key.equals("uidTrajName") && context == WITSMLContext.VERSION_1_2_0 ? "uidTraj" : key;
			key = key.equals("uidTraj") && context == WITSMLContext.VERSION_1_1_0 ? "uidTrajName" : key;
			
			// uidSource is dropped for 1.1.0.
			if (key.equals("uidSource") && context == WITSMLContext.VERSION_1_1_0) {
				continue;
			}
				
			
			attrs.append(" " + context.getNameSpace() + key + "=\"" + value + "\"");
		}
		
		template = template.replaceAll("@TAGATTRS@", attrs.toString());
		
		return template;
	}
	
	
	/**
	 * Formats the timestamp from ISO 8601 format into milliseconds.
	 * <br> Examples of tags handled are:
	 * <br> - <startDateTimeIndex>2005-06-22T05:52:49</startDateTimeIndex>
	 * <br> - <endDateTimeIndex uom="">2006-10-04T04:17:13</endDateTimeIndex>
	 * <br> - <dTim>2006-06-09T15:15:34-06:00</dTim>
	 * @param timestamp
	 * @return The timestamp, or -1 if it could not be parsed
	 */
	public static long getTimestamp (String timestamp) {
		if (timestamp == null) {
			return -1;
		}
		
		// -1 is returned for null, for input without a usable T, for a date that isn't three
		// dash-separated parts, and for any parse error.
		long s = -1;
		
		try {
			
			//remove extra whitespace
			timestamp = timestamp.trim();
			
			
			//divide into Date and Time components
			String datestring = "";
			String timestring = "";
			
			//format date into required components and pass them to Calendar.set method
			int year = 0;
			int month = 0;
			int day = 0;
			int hour = 0;
			int min = 0;
			int sec = 0;
			int msec = 0;
			
			int tpos = timestamp.indexOf("T");
			
			// tpos <= 0 covers both a missing T and a string that starts with T.
			if (tpos <= 0 || tpos > timestamp.length()) {
				return s;
			}
			
			datestring = timestamp.substring(0, tpos);
			timestring = timestamp.substring(tpos + 1, timestamp.length());
			
			
			StringTokenizer dst = new StringTokenizer(datestring, "-");
			
			if (dst.countTokens() == 3) {
				
				for (int z = 0; dst.hasMoreTokens(); z++) {
					String t = dst.nextToken();
					
					switch (z) {
						case (0): {
							year = Integer.parseInt(t);

							break;
						}
						case (1): {
							month = Integer.parseInt(t);
							// Calendar months are zero-based, so "2006-06-09" stores 5, which is
							// June.
							month = month - 1;
							
							break;
						}
						case (2): {
							day = Integer.parseInt(t);
							break;
						}
					}
					
				}
				
				hour = 0;
				min = 0;
				sec = 0;
				msec = 0;
				
				
				TimeZone tz = null;
				
				
				// The limit of 3 keeps an offset's own colon inside the seconds piece:
				// "15:15:34-06:00" splits into 15, 15 and 34-06:00.
				String ts[] = timestring.split(":", 3);
				
				String t = null;
				
				for (int z = 0; z < ts.length; z++) {
					
					
					t = ts[z];
					
					switch (z) {
						case (0): {
							
							hour = Integer.parseInt(t);

							break;
						}
						case (1): {
							min = Integer.parseInt(t);
							
							break;
						}
						case (2): {
							
							//check to see if rest of timestring contains millisecs or gmtinfo
							int zpos = t.indexOf('Z');
							int negpos = t.indexOf('-');
							int pospos = t.indexOf('+');
							
							String sm = t;
							String 	gmtinfo = null;
							
							// Z is checked first, then -, then +. The seconds piece holds no other
							// dash, since the date was already cut off.
							if (zpos != -1 || negpos != -1 || pospos != -1) {
								
								int cpos = zpos != -1 ? zpos : (negpos != -1 ? negpos : pospos);
								
								sm = t.substring(0, cpos);
								gmtinfo = t.substring(cpos);
							}
							
							int delpos = sm.indexOf(".");
							
							if (delpos != -1) {
								// The digits after the point are a fraction of a second, cut or
								// padded to three digits, so ".250" gives 250 and ".5" gives 500.
								msec = Integer.parseInt((sm.substring(delpos + 1) + "000").substring(0, 3));
								sm = sm.substring(0, delpos);
							}
							
							sec = Integer.parseInt(sm);
							
							// Only an offset of the form ±HH:MM is read, skipping its colon, so
							// -06:00 becomes GMT-0600. A lone Z has length 1 and leaves the zone
							// unset, and a shorter offset throws and gives -1.
							if (gmtinfo != null && gmtinfo.length() > 1) {
								StringBuffer tzb = new StringBuffer(9);
								tzb.append("GMT");
								tzb.append(gmtinfo.charAt(0)); //sign
								tzb.append(gmtinfo.charAt(1));
								tzb.append(gmtinfo.charAt(2));
								tzb.append(gmtinfo.charAt(4));
								tzb.append(gmtinfo.charAt(5));
								
								tz = TimeZone.getTimeZone(tzb.toString()); 
							}
							
							
							break;
						}
					}
				}
				
				// With no zone given, the time is read as GMT, matching the Z that getWITSMLDate
				// writes.
				tz = (tz == null ? TimeZone.getTimeZone("GMT-0000") : tz);
	
				// Every field down to milliseconds is set, so nothing from the current time
				// carries over. Calendar is lenient by default, so out-of-range parts roll over;
				// month 13 becomes January of the next year.
				Calendar c = Calendar.getInstance(tz);
				
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, min);
				c.set(Calendar.SECOND, sec);
				c.set(Calendar.MILLISECOND, msec);
				
				s = c.getTime().getTime();
			}
		   
		} catch (Exception e) {
			return -1;
		}
		
		
		return s;
	}
	
	/**
	 * Generates a common WMLP XML template to be sent over to a WITSML Subscription service provider
	 * @param method The WMLP action to make a template for (one of the WMLP_ACTION_ constants)
	 * @param so The SubscriptionObject that will define the template
	 * @return If a valid method is supplied, the WMLP XML Template is made and sent over in String format; if incorrect method or other failure, throws an exception
	 */
	public static String generateWMLPTemplate (int method, SubscriptionObject so) throws Exception {
		String smeth = null;
		
		// Maps the action code to its attribute word; any other code throws before the server is
		// contacted.
		if (method == WMLP_ACTION_ADD) {
			smeth = "add";
		}
		else if (method == WMLP_ACTION_CANCEL) {
			smeth = "cancel";
		}
		else if (method == WMLP_ACTION_MODIFY) {
			smeth = "modify";
		}
		else if (method == WMLP_ACTION_VERIFY) {
			smeth = "verify";
		}
		else { 
			throw new Exception("Invalid method supplied for creating Subscription Template: \n\nmust be one of {ADD,CANCEL,MODIFY,VERIFY}");
		}
		
		// The version used for the namespaces comes from the SOAP connector for the subscription's
		// WMLP URL.
		WITSMLContext context = WITSMLSoap.getInstance(so.getWmlpUrl(), null, true).getContext();
		
		
		Vector<String> sourcedata = new Vector<String>();
		
		
		// Only an add carries source templates: a realtime subscription gets one realtime
		// template, and others get one template per data description item.
		if (method == WMLP_ACTION_ADD) {
			if (so.getRealtime()) {
				sourcedata.add(RealtimeTemplates.createRealtimeTemplate(context, so));
			} 
			else {
				Iterator i = null;
				
				try {
					i = so.getSourceDataDescription().iterator();
				} catch (Exception e) {
					i = null;
				}
				
				// An item whose template cannot be built has its trace printed and is skipped.
				while (i != null && i.hasNext()) {
					SubscriptionDataDescriptionItem sddi = (SubscriptionDataDescriptionItem)i.next();
					
					String srctemplate = null;
					try {
						srctemplate = getTemplateFromSourceDescription(context, sddi);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					
					
					sourcedata.add(srctemplate);
				}
			}
		}
		
		StringBuffer template = new StringBuffer();
		
		template.append("<?xml version='1.0' encoding='UTF-8' ?>");
		template.append("<" + context.getNameSpace() + "subscriptions");
		template.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
		template.append(" xmlns:xsi=\"" + context.getXmlnsXsi() + "\"");
		template.append(" xmlns=\"" + context.getXmlnsWitsml() + "\">");
			template.append("<" + context.getNameSpace() + "subscription");
				template.append(" action='" + smeth + "'");
				// Host and port come from the running SubscriberHttpServer instance, and process
				// carries the subscription uid.
				template.append(" host='" + SubscriberHttpServer.getServerInstance().getIP() + "'");
				template.append(" port='" + SubscriberHttpServer.getServerInstance().getPort() + "'");
				template.append(" process='" + so.getUid() + "'");
				template.append(" encrypt='false'");
				// Every action except add carries idSub, which is empty when the subscription has
				// none.
				if (method != WMLP_ACTION_ADD) {
					template.append(" idSub='" + (so.getIdSub() == null ? "" : so.getIdSub()) + "'");
				}
				if (so.getRefreshInterval() > 0 && (method == WMLP_ACTION_ADD || method == WMLP_ACTION_MODIFY)) { //only add/modify can (or should) have refresh interval
					template.append(" updateInterval='" + so.getRefreshInterval() + "'");
				}
				template.append(">");
			for (int i = 0; i < sourcedata.size(); i++) {
				template.append(sourcedata.get(i).toString());
			}
			template.append("</" + context.getNameSpace() + "subscription>");
			template.append("</" + context.getNameSpace() + "subscriptions>");
			
			
		return template.toString();
	}
	
	
	private static String getTemplateFromSourceDescription (WITSMLContext context, SubscriptionDataDescriptionItem sddi) throws Exception {
		
		return null;
	}
	
	
	
	
	/**
	 * Crops curve data from a Log object 
	 * @param query
	 * @param requested_curves
	 * @param context
	 * @throws Exception
	 */
	public static void cropCurveData (WITSMLDocumentPart query, Collection<String> requested_curves, WITSMLContext context) throws Exception {
		// Same as the four-argument form, with the data rows cropped too.
		cropCurveData(query, requested_curves, context, true);
	}
	
	/**
	 * Crops out any curve info and data from a WITSMLDocumentPart that relates to mnemonics not specified
	 * @param query
	 * @param requested_curves
	 * @param context
	 * @param dotags If the logData rows should be cropped as well
	 * @throws Exception
	 */
	public static void cropCurveData (WITSMLDocumentPart query, Collection<String> requested_curves, WITSMLContext context, boolean dotags) throws Exception {
		
		WITSMLDocumentPart wdp = null;
		int wdpc = -1;
		
		Collection<WITSMLDocumentPart> c = null;
		
		String ic = null;
		
		// The index curve element is required: 1.2.0 reads it under logHeader, and other versions
		// read it directly on the log.
		if (context == WITSMLContext.VERSION_1_2_0) {
			wdp = query.hasPart("logHeader") ? query.getPart("logHeader") : null;
			c = wdp != null ? wdp.getParts("logCurveInfo") : null;
			wdpc = c != null ? c.size() : -1;
			
			ic = wdp.getPart("indexCurve").getTextdata();
		}
		else {
			c = query.hasPart("logCurveInfo") ? query.getParts("logCurveInfo") : null;
			wdpc = c != null ? c.size() : -1;
			
			ic = query.getPart("indexCurve").getTextdata();
		}
		
		try {
			// An empty curve list or an empty request ends with the malformed-data exception, and
			// a null request does too through the exception caught here. A log with no curve list
			// at all passes with -1.
			if (wdpc == 0 || requested_curves.size() == 0) {
				throw new Exception();
			}
		} catch (Exception e) {
			throw new Exception("Unable to crop curve data - malformed data provided.");
		}
		
		
		/////////////////////////////////
		
		ArrayList<String> val = new ArrayList<String>();
		
		String mnem = null;
		
		//adding in mnemonic info and parsing out aliases
		for (Iterator<String> i = requested_curves.iterator(); i.hasNext();) {
			mnem = null;
			mnem = i.next().toString();
			
			if (mnem.indexOf(MNEMONIC_DELIMITER) >= 0) {
				mnem = mnem.substring(0, mnem.indexOf(MNEMONIC_DELIMITER));
			}
			
			val.add(mnem);
		}
		
		
		//adding in index curve if not there
		if (!val.contains(ic)) {
			val.add(0, ic);
		}
		
		/////////////////////////////////
		
		Iterator<WITSMLDocumentPart> o = null;
		
		ArrayList<String> vcli = new ArrayList<String>();
		
		mnem = null;
		
		try {
			o = c.iterator();
		} catch (Exception e) {
			o = null;
		}
	
		// vcli records each readable curve mnemonic in its original order before removal, so row
		// column p can still be matched to curve p after unrequested curves are removed.
		while (o != null && o.hasNext()) {
			wdp = null;
			wdp = o.next();
			
			try {
				vcli.add(wdp.getPart("mnemonic").getTextdata());
			} catch (Exception e) {
				continue;
			}
			
			if (!val.contains(wdp.getPart("mnemonic").getTextdata())) {
				// Removal goes through the iterator of the collection returned by getParts.
				o.remove();
			}
		}
		
		// Rows are cut only when dotags is set and the log has logData.
		if (dotags && query.hasPart("logData")) {
			//remove the columns of the cropped curves from the data rows
			try {
				String cv = null;
				
				o = query.getParts("logData").iterator();
				
				WITSMLDocumentPart data = null;
				
				StringBuffer ccvdata = new StringBuffer();
				
				int p = 0;
				
				while (o != null && o.hasNext()) {
					
					Iterator<WITSMLDocumentPart> id = o.next().getParts("data").iterator();
					
					while (id.hasNext()) {
						ccvdata.setLength(0);
						data = null;
						data = id.next();
					
						// Example: with curves DEPT, GR and ROP, and only DEPT and GR kept, the
						// row "100,55.2,12.0" becomes "100,55.2".
						StringTokenizer lcv = new StringTokenizer(data.getTextdata(), ",", false);
								
						p = 0;
						
						while (lcv.hasMoreTokens()) {
							cv = lcv.nextToken();
							
							if (val.contains(vcli.get(p).toString())) {
								ccvdata.append(ccvdata.length() == 0 ? cv : "," + cv);
							}
							
							
							p++;
						}
					
						data.setTextdata(ccvdata.toString());
					}
				}
			} catch (Exception e) {
				//leave the remaining data as it is
			}
		}
	}
	
	/**
	 * Appends URI with additional name/value pair
	 * @param inputuri The URI that will have argument appended to it
	 * @param parametername The name of the parameter that will be sent to the entity specified by the URI
	 * @param parametervalue The value of the parameter being sent 
	 * @return The URI with added information (in query element)
	 * @throws Exception
	 */
	public static URI appendURI (URI inputuri, String parametername, String parametervalue) throws Exception {
		URI uri = null;
		
		
		try {
			String temp = inputuri.toString();
			
			if (inputuri.getQuery() == null || inputuri.getQuery().trim().length() == 0) {
				uri = new URI(temp + (temp.indexOf("?") > 0 ? "" : "?") + parametername.replaceAll(" ", "%20") + "=" + parametervalue.replaceAll(" ", "%20"));
			}
			else {
				String url = temp.substring(0,temp.indexOf('?'));
			
				String query = inputuri.getQuery();
			
				StringBuffer newquery = new StringBuffer();
			
				StringTokenizer keyvalpairs = new StringTokenizer(query, "&");
				String kv_pair = null;
				String key = null;
				String value = null;
			
				while(keyvalpairs.hasMoreTokens()) { 
					key = kv_pair = keyvalpairs.nextToken();
					value = null;
				
					if (kv_pair.indexOf("=") < 0) {
						key = kv_pair;
					}
					else {
						key = kv_pair.substring(0,kv_pair.indexOf("="));
						value = kv_pair.substring(kv_pair.indexOf("=") + 1);
					}
				
					if (!key.equals(parametername)) {
						newquery.append(newquery.length() > 0 ? "&" : "?");
						newquery.append(key);
						newquery.append(value == null ? "" : "=" + value);
					}
				}
			
				// A null value adds the bare name.
				newquery.append((newquery.length() > 0 ? "&" : "?") + parametername + (parametervalue == null ? "" : "=" + parametervalue));
			
				uri = new URI(url + newquery.toString());
			}
			
		} catch (Exception e) {
			// Any failure, including a malformed result, becomes one generic exception.
			throw new Exception("Could not append values to the URI query information.");
		}
		
		return uri;
	}
	
	
	
	/**
	 * Downloads the data of a log using the SOAP connector of the given WITSMLConnector
	 * @param server The WITSMLConnector to use
	 * @param lod The log to download
	 * @param context The WITSML version of the log
	 * @throws Exception
	 */
	public static void downloadLogs (WITSMLConnector server, WITSMLDocumentPart lod, WITSMLContext context) throws Exception {
		// Uses no curve filter and no stored ranges; the downloaded data parts are not returned to
		// the caller.
		downloadLogs(server.getSoapConnector(), lod, false, context, null, null, null);
    }
	
	/**
	 * Returns one log part per data page. curvemap, when given, holds the caller's stored
	 * per-curve ranges and is updated as pages arrive; max_already_downloaded, when given, is
	 * where the first window starts.
	 */
	public static Vector<WITSMLDocumentPart> downloadLogs (WITSMLSoap server, WITSMLDocumentPart lod, boolean alreadyLoaded, WITSMLContext context, Collection<String> curvelist, Map<String, LogIndex[]> curvemap, LogIndex max_already_downloaded) throws Exception {
		
		DynamicWitsmlParser xp = new DynamicWitsmlParser();
		InputSource data = null;
		
		WITSMLDocumentPart log = null;
		
		Vector<WITSMLDocumentPart> datalogs = null;
		
		// Without a loaded log, the curve ranges are fetched first with an index query keyed by
		// the log's uids; 1.2.0 names the log uid uidLog, and other versions name it uid.
		if (!alreadyLoaded) {
			
			Properties q = new Properties();
			
			String refname = context == WITSMLContext.VERSION_1_2_0 ? "uidLog" : "uid";
		   			
			q.setProperty("uidWell", lod.getAttribute("uidWell"));
			q.setProperty("uidWellbore", lod.getAttribute("uidWellbore"));
			q.setProperty(refname, lod.getAttribute(refname));
		   			
		   			
			String querystring = null;
			
			try {
				querystring = generateLogIndexQueryTags(null, q, curvelist, context);
			} catch (IllegalArgumentException e) {
				querystring = null;
			}
			
			data = server.getFromStore("logs", querystring, false);
		   			
			
			if (data == null) {
				throw new Exception("WITSML Server returned no data");
			}
			
			// Only the first log in the response is used.
			log = xp.parse(data, context).getPart("log");
		}
		else {
			log = lod;
		}
		
		
		Map<String, LogIndex[]> indexes = determineIndexRanges(log, context);
			
		// A log without logCurveInfo gives null here.
		if (indexes == null ) {
			throw new Exception("WITSML Server returned no curves");
		}
		
		
		LogIndex[] fullinx = determineIndexRange(log, context);
		// infsort is true when the log's start compares below its end, as for depth running from
		// 100 to 2500. A decreasing log gives false, and every later comparison flips.
		boolean infsort = fullinx[0].compareTo(fullinx[1]) < 0;
		
			
 		// Stored ranges choose the start only when the caller gave none; when that yields nothing,
 		// the log's own start is used.
 		if (curvemap != null && curvemap.size() > 0 && max_already_downloaded == null) {
			max_already_downloaded = determineNewStartDepth(curvemap, indexes, infsort);
		}
		if (max_already_downloaded == null) {
			max_already_downloaded = fullinx[0];
		}
		
		datalogs = new Vector<WITSMLDocumentPart>();
		
		// The request window runs from the resume point to the log's end, and only its start moves
		// between pages.
		LogIndex[] fix = new LogIndex[] {max_already_downloaded, fullinx[1]};
		
		Map<String, LogIndex[]> last_lci = null;
		
		boolean done = false;
		
		LogIndex[] last_stops = null;
		
		while (!done) {
			
			// The window is written into the log's own index fields, because the data template
			// copies them from there.
			if (context == WITSMLContext.VERSION_1_2_0) { 
				WITSMLDocumentPart lh = log.getPart("logHeader");
				
				lh.getPart("startIndex").setTextdata(fix[0].toString());
				lh.getPart("endIndex").setTextdata(fix[1].toString());
			}
			else {
				//4 marks a date/time index
				if (fix[0].getDataType() == LogIndex.TYPE_DATETIME) {
					 
					 log.getPart("startDateTimeIndex").setTextdata(fix[0].toString());
					 log.getPart("endDateTimeIndex").setTextdata(fix[1].toString());
				 }
				else {
					// A null start writes an empty element.
					log.getPart("startIndex").setTextdata(fix[0] != null ? fix[0].toString() : "");
					log.getPart("endIndex").setTextdata(fix[1].toString());
				}
			}
			
			
			// With curvelist, the template builder moves the index curve to the front of curvelist
			// itself.
			String logtemplate = getLogQueryTemplate(LOG_DATA_QUERY, context, log, curvelist, null);
			 
			InputSource is = server.getFromStore("logs", logtemplate, false);
    		
    		// An empty reply fails only on the first page; after that it ends the loop with the
    		// pages collected so far.
    		if (is == null) {
    			if (datalogs == null || datalogs.isEmpty()) {
    				throw new Exception("Error Server did not return any data");
    			}
    			else {
    				break;
    			}
    		}
			
    		WITSMLDocumentPart doc = xp.parse(is, context);
    		
    		if (doc == null || !doc.hasPart("log")) {
    			if (datalogs == null || datalogs.isEmpty()) {
    				throw new Exception("Error parsing data: Server did not return any logs");
    			}
    			else {
    				break;
    			}
    		}
    		
    		WITSMLDocumentPart rawlog = doc.getPart("log");
    			
    		if (rawlog.hasPart("logData") && rawlog.getPart("logData").hasPart("data")) {
    			LogIndex[] newstops = determineIndexRange(rawlog, context);
    			
    			// Example: a log end of 2500 and a page ending at 900 give a next window from 900
    			// to 2500, so the row at 900 comes again on the next page.
    			if (indexIsGreater(fullinx[1], newstops[1], infsort)) {
    				fix[0] = newstops[1]; //no +1 on newstops[1] since inclusive of already-cached last index
    				
    				if (last_lci == null) {
    					determineIndexRanges(rawlog, context);
    				}
    				else {
    					// From the second page on, each curve's end is reconciled with the
    					// original ranges and with the previous page.
    					for (Map.Entry<String, LogIndex[]> ek : determineIndexRanges(rawlog, context).entrySet()) {
    						
    						String key = ek.getKey();
    						LogIndex[] vals = ek.getValue();
    						
    						LogIndex[] existing_lci = last_lci.get(key);
    						LogIndex[] orig_lci = indexes.get(key);
    						
    						// Curves that weren't in the original range map are ignored.
    						if (orig_lci == null) {
    							continue;
    						}
    						
    						boolean has_exist = existing_lci != null && !existing_lci[1].isNull();
    						boolean has_vals = !vals[1].isNull();
    						boolean has_orig = !orig_lci[1].isNull();
    						
    						// The restarted call's result replaces this one, so pages gathered so
    						// far in this call aren't returned.
    						if (has_vals && !has_orig) {
    							//a curve without data has gained some, so start over
    							return downloadLogs(server, lod, false, context, curvelist, curvemap, max_already_downloaded);
    						}
    						else if (has_vals && indexIsGreater(vals[1], orig_lci[1], infsort)) {
    							// A curve that now ends past its original end raises that end. If
    							// its end on the last page lies before this page's start, the
    							// window goes back to it, so that curve's missing rows are asked
    							// for.
    							orig_lci[1] = vals[1];
    							
    							if (existing_lci != null && !indexIsGreaterOrEqual(existing_lci[1], vals[0], infsort)) {
    								fix[0] = existing_lci[1];
    							}
    						}
    						else if (!has_vals && has_exist && indexIsGreaterOrEqual(orig_lci[1], vals[0], infsort)) {
    							// A curve with no values on this page keeps as its end whichever
    							// of its original end and this page's end is less far along.
    							if (indexIsGreaterOrEqual(orig_lci[1], vals[1], infsort)) {
    								existing_lci[1] = vals[1];
    							}
    							else {
    								existing_lci[1] = orig_lci[1];
    							}
    						}
    						else if (has_vals && existing_lci != null) {
    							// Otherwise a curve with values takes this page's end.
    							existing_lci[1] = vals[1];
    						}
    					}
    				}
    				
    				//the server returned the same range as last time
    				if (last_stops != null && last_stops[0].compareTo(newstops[0]) == 0 && last_stops[1].compareTo(newstops[1]) == 0) {
    					done = true;
    				}
    				
    				// last_stops and last_lci carry this page's range into the next pass, and
    				// curvemap gets each curve's new end.
    				last_stops = newstops;
    				last_lci = determineIndexRanges(rawlog, context);
    				updateStoredIndices(curvemap, last_lci);
    			}
    			else {
    				// The page reached the log's end, so it is the last one.
    				done = true;
    			}
    			
    			// Every page with rows is kept, including the last one.
    			datalogs.add(rawlog);
    			continue;
    		}
    	
    		// A page without rows is an error only on the first request. nameLog is a 1.2.0 field,
    		// so other versions report an empty name.
    		String logname = rawlog.hasPart("nameLog") ? rawlog.getPart("nameLog").getTextdata() : "";
    		
    		if (datalogs == null || datalogs.isEmpty()) {
    			throw new Exception("No data values returned for Log " + logname);
    		}
    		else {
    			break;
    		}
		}
		
		return datalogs;
	}
	
	/**
	 * Copies each non-null end from current into stored. An existing entry has its end overwritten
	 * in place, and a new key is stored with current's own array. Nothing happens when stored is
	 * null.
	 */
	private static void updateStoredIndices (Map<String, LogIndex[]> stored, Map<String, LogIndex[]> current) {
		if (stored != null) {
			String key = null;
			LogIndex[] vals = null;
			LogIndex[] pvals = null;
			for (Iterator<Map.Entry<String, LogIndex[]>> entry_needed = current.entrySet().iterator(); entry_needed.hasNext();) {
				Map.Entry<String, LogIndex[]> entry = entry_needed.next();
				key = entry.getKey();
				vals = entry.getValue();
				
				if (vals[1].isNull()) {
					continue;
				}
				
				pvals = stored.get(key);
				if (pvals != null) {
					pvals[1] = vals[1];
				}
				else {
					stored.put(key, vals);
				}
			}
		}
	}
	
	/**
	 * True when existing lies further along than newstuff in the log's direction: on an increasing
	 * index 2500 against 900 gives true, and on a decreasing one 100 against 900 gives true.
	 */
	public static boolean indexIsGreater (LogIndex existing, LogIndex newstuff, boolean infsort) {
		int d = existing.compareTo(newstuff);
		
		return (infsort && d > 0) || (!infsort && d < 0);
	}
	
	/**
	 * The same test, also true when both compare equal.
	 */
	public static boolean indexIsGreaterOrEqual (LogIndex existing, LogIndex newstuff, boolean infsort) {
		int d = existing.compareTo(newstuff);
		
		return (d == 0) || (infsort && d > 0) || (!infsort && d < 0);
	}
	
	/**
	 * Maps each curve mnemonic to its own start/end pair. A curve without a mnemonic throws, a
	 * repeated mnemonic keeps the last curve's range, and a log with no curves gives null. In
	 * 1.2.0 logHeader must exist.
	 */
	public final static Map<String, LogIndex[]> determineIndexRanges (WITSMLDocumentPart rawlog, WITSMLContext context) throws Exception {
		String indextype = null;
		
		WITSMLDocumentPart wdp = null;
		if (context == WITSMLContext.VERSION_1_2_0) {
			wdp = rawlog.getPart("logHeader");
			
			indextype = wdp.hasPart("indexType") ? wdp.getPart("indexType").getTextdata() : null;
		}
		else {
			wdp = rawlog;
			
			indextype = rawlog.hasPart("indexType") ? rawlog.getPart("indexType").getTextdata() : null;
		}
		
		///////////////////////////////////////////

		Collection<WITSMLDocumentPart> c = wdp.hasPart("logCurveInfo") ? wdp.getParts("logCurveInfo") : null;
		///////////////////////////////////////////
		
		Map<String, LogIndex[]> m = new HashMap<String, LogIndex[]>(); //indexes
	
		if (c != null) {
		
			WITSMLDocumentPart ci = null;
			for (Iterator<WITSMLDocumentPart> i = c.iterator(); i.hasNext();) {
				
				ci = i.next();
				
				LogIndex[] pos = determineIndexRange(rawlog, ci, indextype, context, false, null);
				m.put(ci.getPart("mnemonic").getTextdata(), pos);
			}
		
			
			
			return m;
		}
		
		return null;
	}
	
	
	/**
	 * Determine min and max index ranges for use in logdata queries (convinience method)
	 * @param rawlog WITSMLDocumentPart to search for index range
	 * @param context The WITSMLContext version of document
	 * @return LogIndexes in array with min=[0] and max=[1]
	 * @throws Exception 
	 */
	public final static LogIndex[] determineIndexRange (WITSMLDocumentPart rawlog, WITSMLContext context) throws Exception {
		// Reads the whole log's range from its header fields, using the log's index type.
		String indextype = null;
		
		if (context == WITSMLContext.VERSION_1_2_0) {
			WITSMLDocumentPart wdp = rawlog.getPart("logHeader");
			
			indextype = wdp.hasPart("indexType") ? wdp.getPart("indexType").getTextdata() : null;
		}
		else {
			indextype = rawlog.hasPart("indexType") ? rawlog.getPart("indexType").getTextdata() : null;
		}
		
		return determineIndexRange(rawlog, null, indextype, context, false, null);
	}
	
	/**
	 * This chooses where a resumed download starts. Among the stored curves it takes the end that
	 * is least far along, so no curve that is behind loses rows: ends of 1500 and 1200 on an
	 * increasing index give 1200. Curves in ni but not in oi contribute their start when it lies
	 * less far along than the point chosen so far. The result is null when no curve has a usable
	 * end.
	 */
	public final static LogIndex determineNewStartDepth (Map<String, LogIndex[]> oi, Map<String, LogIndex[]> ni, boolean infsort) {
		LogIndex newdepth = null;
		
		if (oi != null) {
			
			for (LogIndex[] old : oi.values()) {
				
				// The first stored curve with a non-null end seeds the result.
				if (newdepth == null) {
					if (!old[1].isNull()) {
						newdepth = old[1];
					}
				}
				else if (!old[1].isNull()) {
					int st = old[1].compareTo(newdepth);
					
					// Later ends replace it only when less far along: below it on an increasing
					// index, above it on a decreasing one.
					if ((infsort && st < 0) || (!infsort && st > 0)) {
						newdepth = old[1];
					}
				}
			}
			
			if (ni != null) {
				for (Iterator<Map.Entry<String, LogIndex[]>> c = ni.entrySet().iterator(); c.hasNext();) {
					Map.Entry<String, LogIndex[]> e = c.next();
					
					// Only curves that are new since the stored map are considered here.
					if (!oi.containsKey(e.getKey())) {
						LogIndex[] olds = e.getValue();
						
						// With no seed yet, a new curve that has a non-null end contributes its
						// start.
						if (newdepth == null) {
							if (!olds[1].isNull()) {
								newdepth = olds[0];
							}
						}
						else if (!olds[0].isNull()) {
							int st = olds[0].compareTo(newdepth);
							
							if ((infsort && st < 0) || (!infsort && st > 0)) {
								newdepth = olds[0];
							}
						}
					}
				}
			}
		}
		
		return newdepth;
	}
	
	
	/**
	 * Downloads the log curves from a log data object
	 * @param server
	 * @param lod
	 * @throws Exception
	 */
	public static void downloadLogCurves (WITSMLSoap server, WITSMLDocumentPart lod) throws Exception {
    	
		// Replaces the curve list of lod with the one the store returns for the same log.
		String qry = null;
		
		try {
    		qry = getLogQueryTemplate(LOG_INFO_CURVE_QUERY, server.getContext(), lod);
    	} catch (Exception e) {
    		throw new Exception("Failed trying to make a query template for downloading log curve information");
    	}
	   	// The fetch and parse sit outside the try, so their failures reach the caller.
	   	InputSource xdata = server.getFromStore("logs", qry, false);
		WITSMLDocumentPart doc = new DynamicWitsmlParser().parse(xdata, server.getContext());
		
		try {
			WITSMLDocumentPart rawlog = doc.getPart("log");
		
			if (server.getContext() == WITSMLContext.VERSION_1_2_0) {
		
				Collection<WITSMLDocumentPart> c = rawlog.getPart("logHeader").getParts("logCurveInfo");
				
				// 1.2.0 keeps curves under logHeader. The old ones are removed first so they don't
				// remain next to the new ones.
				if (lod.getPart("logHeader").hasPart("logCurveInfo")) {
					lod.getPart("logHeader").removePart("logCurveInfo");
				}
				
				lod.getPart("logHeader").addParts("logCurveInfo", c);
			}
			else {
				
				Collection<WITSMLDocumentPart> c = rawlog.getParts("logCurveInfo");
				
				lod.removePart("logCurveInfo");
				lod.addParts("logCurveInfo", c);
			}
		} catch (Exception e) {
			InteropLogger.logMessage(WITSMLTools.class, Level.DEBUG, "Unknown Error Occurred", e);
		}
	}
	
	
	/**
	 * Determines the bounding indices of a log or of one of its curves
	 * @param rawlog The log object
	 * @param curveinfo The logCurveInfo to take the indices from, or null to take them from the log
	 * @param itype The index type of the log
	 * @param context The version of WITSML this log is from
	 * @param prevden If oCTD should be used as the start index
	 * @param oCTD The start index used when prevden is set
	 * @return LogIndexes in array with start=[0] and end=[1]
	 * @throws Exception
	 */
	public static LogIndex[] determineIndexRange (WITSMLDocumentPart rawlog, WITSMLDocumentPart curveinfo, String itype, WITSMLContext context, boolean prevden, LogIndex oCTD) throws Exception {
		
		// Index types that match no branch leave both ends null in the returned array.
		LogIndex id = null;
		LogIndex ed = null;
		
		LogIndex[] pos = new LogIndex[2];
	
	
		WITSMLDocumentPart sit = rawlog.hasPart("logHeader") ? rawlog.getPart("logHeader") : null;
	
		WITSMLDocumentPart st = null;
		WITSMLDocumentPart stop = null;
		
		WITSMLDocumentPart std = null;
		WITSMLDocumentPart stopd = null;
		
		
		String smin = null;
		String smax = null;
		
		String sdmin = null;
		String sdmax = null;
		
		
		// 1.2.0 uses startIndex and endIndex, on logHeader and on curves, for both numeric and
		// time indexes, so logHeader must exist. Other versions use min/max names on curves and
		// start/end names on the log.
		if (context == WITSMLContext.VERSION_1_2_0) {
			smin = "startIndex";
			smax = "endIndex";
			
			sdmin = "startIndex";
			sdmax = "endIndex";
			
			st = sit.getPart("startIndex");
			stop = sit.getPart("endIndex");
			
			std = st;
			stopd = stop;
		}
		else {
			smin = "minIndex"; 
			smax = "maxIndex";
			
			sdmin = "minDateTimeIndex"; 
			sdmax = "maxDateTimeIndex";
			
			st = rawlog.hasPart("startIndex") ? rawlog.getPart("startIndex") : null;
			stop = rawlog.hasPart("endIndex") ? rawlog.getPart("endIndex") : null;
			
			std = rawlog.hasPart("startDateTimeIndex") ? rawlog.getPart("startDateTimeIndex") : null;
			stopd = rawlog.hasPart("endDateTimeIndex") ? rawlog.getPart("endDateTimeIndex") : null;
		} 
		
		
		//a missing index type is treated as unknown, so the curve's data type decides
		itype = itype == null ? "unknown" : itype;
		
		// Depth-like types are parsed as doubles. Empty or non-numeric text gives NaN for both
		// ends, since the parse fails before either end is set.
		if (itype.equalsIgnoreCase("depth") || itype.equalsIgnoreCase("measured depth") || itype.equalsIgnoreCase("vertical depth") || itype.equalsIgnoreCase("length")) {
			
			if (curveinfo != null && (curveinfo.hasPart(smin) || curveinfo.hasPart(smax)) ) {  
				try {
					double ds = curveinfo.hasPart(smin) ? Double.parseDouble(curveinfo.getPart(smin).getTextdata()) : Double.NaN;
					double de = curveinfo.hasPart(smax) ? Double.parseDouble(curveinfo.getPart(smax).getTextdata()) : Double.NaN;
					
					// prevden makes oCTD the start, while the end is still read.
					id = prevden ? oCTD : new LogIndex(ds);
					ed = new LogIndex(de);
				} catch (NumberFormatException e) {
					if (id == null) {
						id = new LogIndex(Double.NaN);
					}
					
					if (ed == null) {
						ed = new LogIndex(Double.NaN);
					}
				}
			}
			else if (curveinfo == null) {
				try {
					double ds = st != null ? Double.parseDouble(st.getTextdata()) : Double.NaN;
					double de = stop != null ? Double.parseDouble(stop.getTextdata()) : Double.NaN;
					
					id = prevden ? oCTD : new LogIndex(ds);
					ed = new LogIndex(de);
				} catch (NumberFormatException e) {
					if (id == null) {
						id = new LogIndex(Double.NaN);
					}
					
					if (ed == null) {
						ed = new LogIndex(Double.NaN);
					}
				}
			}
			else {
				// A curve without range fields gets a NaN pair.
				id = new LogIndex(Double.NaN);
				ed = new LogIndex(Double.NaN);
			}
		}
		else if (itype.equalsIgnoreCase("datetime") || itype.equalsIgnoreCase("elapsedtime") || itype.equalsIgnoreCase("date time") || itype.equalsIgnoreCase("elapsed time")) {
			
			// Time indexes keep the text as given and leave its parsing to LogIndex.
			if (curveinfo != null && (curveinfo.hasPart(sdmin) || curveinfo.hasPart(sdmax))) {
				String ts = curveinfo.hasPart(sdmin) ? curveinfo.getPart(sdmin).getTextdata() : null;
				String te = curveinfo.hasPart(sdmax) ? curveinfo.getPart(sdmax).getTextdata() : null;
				
				id = prevden ? oCTD : new LogIndex(ts, LogIndex.TYPE_DATETIME);
				ed = new LogIndex(te, LogIndex.TYPE_DATETIME);
			}
			else if (curveinfo == null) {
				String ts = std != null ? std.getTextdata() : null;
				String te = stopd != null ? stopd.getTextdata() : null;
				
				id = prevden ? oCTD : new LogIndex(ts, LogIndex.TYPE_DATETIME);
				ed = new LogIndex(te, LogIndex.TYPE_DATETIME);
			}
			else {
				id = new LogIndex(null, LogIndex.TYPE_DATETIME);
				ed = new LogIndex(null, LogIndex.TYPE_DATETIME);
			}
		}
		else if (itype.equalsIgnoreCase("other") || itype.equalsIgnoreCase("unknown")) {
		
			// For other or unknown indexes, the curve's typeLogData picks the parse. A whole-log
			// call has no curve, so both ends stay null.
			String otype = curveinfo != null && curveinfo.hasPart("typeLogData") ? curveinfo.getPart("typeLogData").getTextdata() : null;
			
			if (otype == null || otype.equalsIgnoreCase("unknown")) {
				//no data type to go by, so the range stays empty
			}
			else if (otype.equalsIgnoreCase("double")) {
				if (curveinfo != null && (curveinfo.hasPart(smin) || curveinfo.hasPart(smax))) {
					try {
						double ds = curveinfo.hasPart(smin) ? Double.parseDouble(curveinfo.getPart(smin).getTextdata()) : Double.NaN;
						double de = curveinfo.hasPart(smax) ? Double.parseDouble(curveinfo.getPart(smax).getTextdata()) : Double.NaN;
						
						id = prevden ? oCTD : new LogIndex(ds);
						ed = new LogIndex(de);
					} catch (NumberFormatException e) {
						if (id == null) {
							id = new LogIndex(Double.NaN);
						}
						
						if (ed == null) {
							ed = new LogIndex(Double.NaN);
						}
					}
				}
				else if (curveinfo == null) {
					try {
						double ds = st != null ? Double.parseDouble(st.getTextdata()) : Double.NaN;
						double de = stop != null ? Double.parseDouble(stop.getTextdata()) : Double.NaN;
						
						id = prevden ? oCTD : new LogIndex(ds);
						ed = new LogIndex(de);
					} catch (NumberFormatException e) {
						if (id == null) {
							id = new LogIndex(Double.NaN);
						}
						
						if (ed == null) {
							ed = new LogIndex(Double.NaN);
						}
					}
				}
				else {
					id = new LogIndex(Double.NaN);
					ed = new LogIndex(Double.NaN);
				}
			}
			else if (otype.equalsIgnoreCase("long")) {
				
				// Missing elements use Long.MIN_VALUE as the empty marker; integer curves use
				// Integer.MIN_VALUE the same way.
				if (curveinfo != null && (curveinfo.hasPart(smin) || curveinfo.hasPart(smax))) {
					
					try {
						long is = curveinfo.hasPart(smin) ? Long.parseLong(curveinfo.getPart(smin).getTextdata()) : Long.MIN_VALUE;
						long ie = curveinfo.hasPart(smax) ? Long.parseLong(curveinfo.getPart(smax).getTextdata()) : Long.MIN_VALUE;
						
						id = prevden ? oCTD : new LogIndex(is);
						ed = new LogIndex(ie);
					} catch (NumberFormatException e) {
						if (id == null) {
							id = new LogIndex(Long.MIN_VALUE);
						}
						
						if (ed == null) {
							ed = new LogIndex(Long.MIN_VALUE);
						}
					}
				}
				else if (curveinfo == null) {
					
					try {
						long is = st != null ? Long.parseLong(st.getTextdata()) : Long.MIN_VALUE;
						long ie = stop != null ? Long.parseLong(stop.getTextdata()) : Long.MIN_VALUE;
						
						id = prevden ? oCTD : new LogIndex(is);
						ed = new LogIndex(ie);
					} catch (NumberFormatException e) {
						if (id == null) {
							id = new LogIndex(Long.MIN_VALUE);
						}
						
						if (ed == null) {
							ed = new LogIndex(Long.MIN_VALUE);
						}
					}
				}
				else {
					id = new LogIndex(Long.MIN_VALUE);
					ed = new LogIndex(Long.MIN_VALUE);
				}
			}
			else if (itype.equalsIgnoreCase("datetime") || itype.equalsIgnoreCase("elapsedtime") || itype.equalsIgnoreCase("date time") || itype.equalsIgnoreCase("elapsed time")) {
				
				if (curveinfo != null && (curveinfo.hasPart(sdmin) || curveinfo.hasPart(sdmax))) {
					String ts = curveinfo.hasPart(sdmin) ? curveinfo.getPart(sdmin).getTextdata() : null;
					String te = curveinfo.hasPart(sdmax) ? curveinfo.getPart(sdmax).getTextdata() : null;
					
					id = prevden ? oCTD : new LogIndex(ts, LogIndex.TYPE_DATETIME);
					ed = new LogIndex(te, LogIndex.TYPE_DATETIME);
				}
				else if (curveinfo == null) {
					String ts = std != null ? std.getTextdata() : null;
					String te = stopd != null ? stopd.getTextdata() : null;
					
					id = prevden ? oCTD : new LogIndex(ts, LogIndex.TYPE_DATETIME);
					ed = new LogIndex(te, LogIndex.TYPE_DATETIME);
				}
				else {
					id = new LogIndex(null, LogIndex.TYPE_DATETIME);
					ed = new LogIndex(null, LogIndex.TYPE_DATETIME);
				}
			}
			else if (otype.equalsIgnoreCase("integer")) {
				if (curveinfo != null && (curveinfo.hasPart(smin) || curveinfo.hasPart(smax))) {
					try {
						int ns = curveinfo.hasPart(smin) ? Integer.parseInt(curveinfo.getPart(smin).getTextdata()) : Integer.MIN_VALUE;
						int ne = curveinfo.hasPart(smax) ? Integer.parseInt(curveinfo.getPart(smax).getTextdata()) : Integer.MIN_VALUE;
						
						id = prevden ? oCTD : new LogIndex(ns);
						ed = new LogIndex(ne);
					} catch (NumberFormatException e) {
						if (id == null) {
							id = new LogIndex(Integer.MIN_VALUE);
						}
						
						if (ed == null) {
							ed = new LogIndex(Integer.MIN_VALUE);
						}
					}
				}
				else if (curveinfo == null) {
					try {
						int ns = st != null ? Integer.parseInt(st.getTextdata()) : Integer.MIN_VALUE;
						int ne = stop != null ? Integer.parseInt(stop.getTextdata()) : Integer.MIN_VALUE;
						
						id = prevden ? oCTD : new LogIndex(ns);
						ed = new LogIndex(ne);
					} catch (NumberFormatException e) {
						if (id == null) {
							id = new LogIndex(Integer.MIN_VALUE);
						}
						
						if (ed == null) {
							ed = new LogIndex(Integer.MIN_VALUE);
						}
					}
				}
				else {
					id = new LogIndex(Integer.MIN_VALUE);
					ed = new LogIndex(Integer.MIN_VALUE);
				}
			}
			else if (otype.equalsIgnoreCase("string")) {
				
				// String types keep the text unparsed.
				if (curveinfo != null && (curveinfo.hasPart(smin) || curveinfo.hasPart(smax))) {
					String ts = curveinfo.hasPart(smin) ? curveinfo.getPart(smin).getTextdata() : null;
					String te = curveinfo.hasPart(smax) ? curveinfo.getPart(smax).getTextdata() : null;
					
					id = prevden ? oCTD : new LogIndex(ts);
					ed = new LogIndex(te);
				}
				else if (curveinfo == null) {
					String ts = st != null ? st.getTextdata() : null;
					String te = stop != null ? stop.getTextdata() : null;
					
					id = prevden ? oCTD : new LogIndex(ts);
					ed = new LogIndex(te);
				}
				else {
					//3 marks a string index
					id = new LogIndex((String)null, 3);
					ed = new LogIndex((String)null, 3);
				}
			}
			else {
				// Any other data type is treated like string.
				if (curveinfo != null && (curveinfo.hasPart(smin) || curveinfo.hasPart(smax))) {
					String ts = curveinfo.hasPart(smin) ? curveinfo.getPart(smin).getTextdata() : null;
					String te = curveinfo.hasPart(smax) ? curveinfo.getPart(smax).getTextdata() : null;
					
					id = prevden ? oCTD : new LogIndex(ts);
					ed = new LogIndex(te);
				}
				else if (curveinfo == null) {
					String ts = st != null ? st.getTextdata() : null;
					String te = stop != null ? stop.getTextdata() : null;
					
					id = prevden ? oCTD : new LogIndex(ts);
					ed = new LogIndex(te);
				}
				else {
					id = new LogIndex((String)null, 3);
					ed = new LogIndex((String)null, 3);
				}
			}
		}
		pos[0] = id;
		pos[1] = ed;
		
		return pos;
	}
	
	
	/**
	 * Downloads the real-time channels
	 * @param server The WITSMLSoap data source
	 * @param currentrt The WITSMLDocumentPart that contains the real-time information
	 */
	public static void downloadChannels (WITSMLSoap server, WITSMLDocumentPart currentrt) {
			
			// Each realtime element in the reply has its channels appended to currentrt. Any
			// failure is printed, and the method returns with whatever it has already added.
			try {
				String qry = RealtimeTemplates.createRealtimeTemplate(server.getContext(), currentrt);
				
				InputSource xdata = server.getFromStore("realtimes", qry, false);
				
				Collection<WITSMLDocumentPart> c = new DynamicWitsmlParser().parse(xdata, server.getContext()).getParts("realtime");
					
					for (Iterator<WITSMLDocumentPart> i = c.iterator(); i.hasNext();) {
						
						WITSMLDocumentPart toadd = i.next();
						currentrt.addParts("channel", toadd.getParts("channel"));
				}
		} catch (Exception e) {
	   		e.printStackTrace();
	   	} 
	}
	
	
	/**
	 * Downloads trajectory <trajectoryStation/> data for a pre-specified trajectory object (only trajectoryStation data elements)
	 * @param server The WITSMLConnector used to access the WITSML store 
	 * @param trajectory The a priori trajectory object with blank trajectoryStation element(s)
	 * @param context The version of WITSML that trajectory document conforms to (1.2.0 or 1.3.0)
	 * @return The trajectory WITSMLDocumentPart with the trajectoryStation element(s) populated, or null if the connector or query template could not be made
	 * @throws Exception 
	 */
	public static WITSMLDocumentPart downloadTrajectoryStations (WITSMLConnector server, WITSMLDocumentPart trajectory, WITSMLContext context) throws Exception {
		
		// A null part or a part that isn't a trajectory throws before the store is contacted.
		if (trajectory != null && "trajectory".equals(trajectory.getName())) {
			WITSMLDocumentPart wdp = null;
			
			Properties ts = new Properties();
			String storetype = "trajectorys";
			
		  		// The trajectory's uids identify the query. 1.2.0 names the uid uidTraj and adds
		  		// an empty uidSource, other versions use uid, and the empty uidTrajStn asks for
		  		// the stations.
		  		ts.setProperty("uidWell", trajectory.getAttribute("uidWell"));
		  		ts.setProperty("uidWellbore", trajectory.getAttribute("uidWellbore"));
		  		
		  		if (context == WITSMLContext.VERSION_1_2_0) {
		  			ts.setProperty("uidTraj", trajectory.getAttribute("uidTraj"));
			  		ts.setProperty("uidSource", "");
		  		}
		  		else {
		  			ts.setProperty("uid", trajectory.getAttribute("uid"));
		  		}
		  		
		  		//////////////////////////////////
		  		ts.setProperty("uidTrajStn", "");
		  		//////////////////////////////////
		  		
			WITSMLSoap s = null;
				
			// A connector failure returns null rather than throwing.
			try {
				s = server.getSoapConnector();
			} catch (WITSMLSoapException e1) {
				e1.printStackTrace();
				return null;
			}
			
			
			InputSource is = null;
			
			String qry = null;
			
			try {
				qry = TrajectoryTemplates.createTrajectoryStationsTemplate(context, ts);
			} catch (Exception e3) {
				return null;
			}
			
			// A store failure is treated like an empty reply and ends with the exception below.
			try {
				is = s.getFromStore(storetype, qry, false);
			} catch (WITSMLSoapException e2) {
				is = null;
			}
			
			if (is == null) {
				throw new Exception("No WITSML data received from the server");
			}
			
			wdp = new DynamicWitsmlParser().parse(is, context);
			
			// Only the first trajectory in the reply is returned.
			if (wdp.hasPart("trajectory")) {
				return wdp.getPart("trajectory");
			}
			
			throw new Exception("No trajectory object returned from WITSML Server");
		}
		else {
			throw new Exception("No trajectory object given to obtain stations for");
		}
	}
	
	
	
	/**
	 * Downloads witsml object data, placing resultant data into correct container
	 * @param server The WITSMLConnector to use to get WITSML Data
	 * @param container The WITSMLDocumentPart to put the individual container data in 
	 * @param context The version of WITSML to use
	 */
	public static WITSMLDocumentPart downloadWitsmlObjectData (WITSMLConnector server, WITSMLDocumentPart container, WITSMLContext context) throws Exception {
		WITSMLDocumentPart wdp = null;
		InputSource is = null;
		WITSMLSoap s = server.getSoapConnector();
		
		String qry = null;
		
		try {
			
			// The template method is looked up by the element name and called statically with the
			// container, the context, null and TRUE; any failure there returns null.
			qry = (String)WITSMLTemplates.getWitsmlTemplateMethod(container.getName()).invoke(null, new Object[]{container, context, null, Boolean.TRUE});
		} catch (Exception e) {
			return null;
		}
		
		is = s.getFromStore(container.getName() + "s", qry, false);
		
		
		if (is == null) {
			throw new Exception("Just like it says on the tin");
		}
		
		wdp = new DynamicWitsmlParser().parse(is, context);
		
		// The store type is the element name plus s, and the first element of the same name in the
		// reply is returned.
		if (wdp.hasPart(container.getName())) {
			return wdp.getPart(container.getName());
		}
		
		throw new Exception("No object returned from WITSML Server");
	}

	/**
	 * Changes user info on URI to username passed in
	 * @param uriwithupass String that represents target URI
	 * @param realusername String username to replace existing
	 * @return URI with changed username
	 * @throws Exception
	 */
	public static URI changeURIUsername (URI uriwithupass, String realusername) throws Exception {
		URI uri = null;
		
		String pass = null;
		
		try {
			// The password is the user info after the first colon; with no user info or no colon,
			// the new URI has no password.
			pass = (uriwithupass.getUserInfo() == null) || (uriwithupass.getUserInfo().indexOf(":") < 0) ? null : uriwithupass.getUserInfo().substring(uriwithupass.getUserInfo().indexOf(":") + 1);
			
			String first = uriwithupass.getScheme() + "://" + realusername + (pass == null ? "" : ":" + pass) + "@" + uriwithupass.getHost() + (uriwithupass.getPort() > 0 ? ":" + uriwithupass.getPort() : "") + (uriwithupass.getPath() == null ? "/" : uriwithupass.getPath()) + (uriwithupass.getQuery() == null ? "" : "?" + uriwithupass.getQuery());
			
			
			uri = new URI(first);
		} catch (Exception e) {
			throw new Exception("Unable to change username on URI.");
		}
				
		return uri;
	}
	
}
