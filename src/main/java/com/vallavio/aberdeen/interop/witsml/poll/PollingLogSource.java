package com.vallavio.aberdeen.interop.witsml.poll;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLSoap;
import com.vallavio.aberdeen.interop.witsml.WITSMLSoapException;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Level;
import org.xml.sax.InputSource;

/**
 * <p>provides methods for checking a WITSML server for
 * new data and retrieve the data.</p>
 *
 */
public class PollingLogSource implements PollingSource
{

	private PollingConfig config = null;
	private String well = null;
	private String wellbore = null;
	private String log = null;
	private boolean cache = false;
	private WITSMLDocumentPart cachelog = null;
	private DynamicWitsmlParser parser = null;
	private ArrayList datacache = new ArrayList();
	private String description = null;
	private WITSMLSoap soapconn = null;
	private WITSMLContext context = null;
	private ArrayList<String> curves = null; // requested curves from the config object
	private LogIndex lastStartIndex = null;
	private LogIndex currentStartIndex = null;
	private boolean increasing = false;
	/**
	 * Keyed by curve mnemonic. Each value is an index range whose element 1 is the end index
	 * compared in updateAvailable. It is passed to downloadLogs and determineNewStartDepth.
	 */
	private HashMap<String, LogIndex[]> curveIndices = new HashMap<String, LogIndex[]>(); // stores the info for all known/available curves
	/**
	 * <p>Polling source.</p>
	 * @param config Configuration object. This constructor
	 * also calls setConfig()
	 * @throws WITSMLSoapException
	 */
	public PollingLogSource(PollingConfig config) throws WITSMLSoapException
	{
		// setConfig must run first, because it fills log and curves, and the start index below is
		// looked up by this.log.
		setConfig(config);
		this.soapconn = WITSMLSoap.getInstance(config.getEndpoint());
		setContext(soapconn.getContext());
		parser = new DynamicWitsmlParser();
		this.lastStartIndex = config.getSubscription().getCurrentStartIndex(this.log);
		this.currentStartIndex = this.lastStartIndex;
	}
	/**
	 * <p>Checks to see if an update is available from the
	 * polling resource. If an update is available,
	 * this method will cache the information, but it is
	 * retrieveDataUpdate that creates the update object.</p>
	 * @throws Exception
	 */
	public boolean updateAvailable() throws Exception
	{
		boolean update = false;
		String query = null;
		Properties attr = new Properties();
		attr.put("uidWell", this.well);
		attr.put("uidWellbore", this.wellbore);
		// The WITSML 1.2.0 context keys the log id as "uidLog"; every other context uses "uid".
		attr.put(this.context == WITSMLContext.VERSION_1_2_0 ? "uidLog" : "uid", this.log);

		try
		{
			// A query that cannot be built counts as "no update", not as an error.
			query = WITSMLTools.generateLogIndexQueryTags(null, attr, this.curves, this.context);
		}
		catch (IllegalArgumentException iae)
		{
			return(update);
		}
		WITSMLDocumentPart root = null;
		InputSource in = null;

		in = this.getSoapConnection().getFromStore("logs", query, false);

		if (in == null) return(update); // no data, no update

		root = getParser().parse(in, this.getContext());
		if (root.getName().equals("logs"))
		{
			if (!root.hasPart("log"))
				throw(new Exception("No log information returned"));
			else
				root = root.getPart("log");
		}

		// determine curves and ranges
		Map<String, LogIndex[]> ranges = WITSMLTools.determineIndexRanges(root, this.context);
		if (ranges == null) return(update);

		// determine time direction
		LogIndex[] range = WITSMLTools.determineIndexRange(root, this.context);
		// increasing is true only when the range start is below its end; equal ends count as
		// decreasing. It decides what "greater" means in indexIsGreater below.
		this.increasing = range[0].compareTo(range[1]) < 0;

		// store the doc element for creating the update
		this.cachelog = root;

		// if the writing to the output failed last time, resend from the last start index
		if(this.config.getSubscription().hasSinkWriteFailed())
		{
			this.currentStartIndex = this.lastStartIndex;
			return true;
		}
		// check for a difference
		Map.Entry<String, LogIndex[]> entry = null;
		Iterator<Map.Entry<String, LogIndex[]>> itr = ranges.entrySet().iterator();
		String key = null;
		LogIndex[] value = null;
		LogIndex[] newValue = null;
		// Returns true at the first curve not seen before, or the first curve whose end index
		// (element 1) has moved past the stored end. Otherwise no update.
		while (itr.hasNext())
		{
			entry = itr.next();
			key = entry.getKey();
			newValue = entry.getValue(); // new value
			value = this.curveIndices.get(key); // old value
			if (value == null)
				return(true); // new curve
			else
			{
				if (WITSMLTools.indexIsGreater(newValue[1], value[1], increasing)) return(true);
			}
		}
		return(update);
	}
	/**
	 * <p>Retrieves data update for this subscription. This
	 * method is meant to be called some time after the polling
	 * source has indicated there is an update available.</p>
	 */
	public PollingObject retrieveDataUpdate()
	{
		PollingObject o = new PollingObject();

		// only run if there is a cached document part
		if (this.cachelog == null) return(o);
		try
		{
			long before = System.currentTimeMillis();
			// currentStartIndex moves only after a successful download. If downloadLogs throws, it
			// is left as it was, so the next poll asks for the same range again.
			Vector<?> vec = WITSMLTools.downloadLogs(this.getSoapConnection(), this.cachelog, true, this.context, this.curves, this.curveIndices, this.currentStartIndex);
			this.lastStartIndex = this.currentStartIndex;
			this.currentStartIndex = WITSMLTools.determineNewStartDepth(this.curveIndices, null, this.increasing);
			o.setObject(vec);
			o.setReadTime(System.currentTimeMillis() - before);
		}
		catch (WITSMLSoapException wse)
		{
			String err = "Error occurred requesting data for subscription " + this.config.getSubscription().getDescription() + "\n";
			if(wse.getQueryString() != null)
				err += "Data Query Sent :- " + wse.getQueryString();
			InteropLogger.logMessage(getClass(), Level.ERROR, err, wse);
			o.setException(wse);
		}
		catch (Exception e)
		{
			// Other exceptions are handed back in the PollingObject without being logged.
			o.setException(e);
		}
		return(o);
	}
	/**
	 * <p> Checks to see if there is a new update available. If there is,
	 * the update is requested and returned. This call may block while server
	 * invocations are made.</p>
	 * @return PollingObject representing the data update.
	 * PollingObject.getObject() is Serializable.
	 * @see PollingObject
	 * @throws Exception
	 */
	public synchronized PollingObject checkForUpdate() throws Exception
	{
		// Synchronized so that the check and the download run as one step. Returns null, not an
		// empty object, when nothing changed.
		PollingObject update = null;
		if (this.updateAvailable())
			update = this.retrieveDataUpdate();
		return(update);
	}
	/**
	 * <p>Returns the soap connection object associated with this
	 * polling source.</p>
	 * @return The soap connection object.
	 */
	private WITSMLSoap getSoapConnection()
	{
		return(this.soapconn);
	}
	/**
	 * <p>The parser for this WITSML resource.</p>
	 * @return DynamicWitsmlParser
	 */
	private DynamicWitsmlParser getParser()
	{
		return(this.parser);
	}

	public void startup()
	{
	}
	public void shutdown()
	{
		// The start index is saved into the subscription so a later source for this log resumes
		// there. The parser and datacache are dropped, so this object must not be polled again.
		this.config.getSubscription().setCurrentStartIndex(this.log, this.currentStartIndex);
		this.parser = null;
		this.datacache.clear();
		this.datacache = null;
	}
	public String getDescription()
	{
		if(description == null)
			return config.toString();
		return(this.description);
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public boolean getCache()
	{
		return(this.cache);
	}
	public void setCache(boolean cache)
	{
		this.cache = cache;
	}
	public WITSMLContext getContext()
	{
		return(this.context);
	}
	public void setContext(WITSMLContext context)
	{
		this.context = context;
	}
	public PollingConfig getConfig()
	{
		return(this.config);
	}
	public void setConfig(PollingConfig config)
	{
		synchronized(this)
		{
			if (config != null)
			{
				if (config.getAttributes() != null)
				{
					this.well = config.getAttributes().get("well");
					this.wellbore = config.getAttributes().get("wellbore");
					this.log = config.getAttributes().get("log");
				}
				ArrayList<String> oldCurves = this.curves; // hold onto the old ones for later
				// Requested curves are rebuilt from every attribute key starting with "curve".
				// Their order follows the map's iteration order.
				this.curves = new ArrayList<String>();
				boolean anyRemoved = false;
				for(String key : config.getAttributes().keySet())
				{
					if(key.startsWith("curve"))
					{
						this.curves = this.curves == null ? new ArrayList<String>() : this.curves;
						String curveName = config.getAttributes().get(key);
						this.curves.add(curveName);
						if(oldCurves != null && !this.curves.contains(curveName))
							anyRemoved = true;
					}
				}
				// if any curves are missing, then need to get all of the data
				if(anyRemoved)
				{
					// reset to null so that the start index is taken from the latest data or the store
					this.lastStartIndex = null;
					this.currentStartIndex = null;
				}
				// now remove any curves we are no longer interested in
				Iterator<Map.Entry<String,LogIndex[]>> curveIterator = this.curveIndices.entrySet().iterator();
				// Ranges for curves no longer requested are dropped, so a curve added back later
				// counts as new in updateAvailable.
				while(curveIterator.hasNext())
					if(!curves.contains(curveIterator.next().getKey())) curveIterator.remove();
			}
			String idxCurve = config.getAttributes().get("idxCurve");
			if(idxCurve == null && InteropLogger.getLogger(PollingLogSource.class).isDebugEnabled())
			{
				InteropLogger.getLogger(PollingLogSource.class).debug("setConfig(PollingConfig config="+config+") - idxCurve Property is missing!");
			}
			// The index curve is always requested, and added only once.
			if(idxCurve != null && !this.curves.contains(idxCurve))
				this.curves.add(idxCurve);
			this.config = config;
			// Clearing the cached log makes retrieveDataUpdate return an empty object until
			// updateAvailable runs again.
			this.cachelog = null;
			this.setCache(config.getCache());
		}
	}

}
