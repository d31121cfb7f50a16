package com.vallavio.aberdeen.interop.witsml.poll;

import com.vallavio.aberdeen.interop.WITSMLSubscription.engine.SubscriptionObject;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;

import java.util.Map;

/**
 * <p>Configuration for a polling job.</p>
 *
 */
public class PollingConfig
{
	
	/**
	 * Defaults: refresh every 300 seconds, empty endpoint, no attributes.
	 */
	private String  			endpoint    = "";
	private Map<String, String>	attributes  = null;
	private int     			refresh     = 300;
	private boolean 			cache       = false;
	private SubscriptionObject 	subscription = null;
	private boolean				outputWholeLog = false;

	public PollingConfig(SubscriptionObject subscription)
	{
		this.subscription = subscription;

		// subscription must be non-null. Refresh comes from it, and cache is true only when the
		// sink is a WDSConnector.
		this.refresh = subscription.getRefreshInterval();
		this.cache   = subscription.getSinkConnector() instanceof WDSConnector;
		if(subscription.getSinkConnector() instanceof WITSMLConnector)
		{
			// Whole-log output needs a WITSMLConnector sink and the system property set exactly to
			// "true" (case-sensitive). The property is read only here and in setSubscription.
			String prop = System.getProperty("com.vallavio.aberdeen.interop.witsml.poll.wholeLog");
			if(prop!=null && prop.equals("true"))
				outputWholeLog = true;
		}

	}
	/**
	 * <p>Instantiate a polling configuration.</p>
	 * @param endpoint The web service to connect to.
	 * @param attributes The request filter.
	 * @param refresh Time in seconds to wait between server
	 * requests.
	 * @param cache True if this poll requires downloading
	 * the complete well log once, then caching header information
	 * for later polls.
	 */
	public PollingConfig(String endpoint, Map<String, String> attributes, int refresh, boolean cache)
	{
		this.endpoint = endpoint;
		this.attributes = attributes;
		this.refresh = refresh;
		this.cache = cache;
	}
	/**
	 * <p>Set the endpoint for this configuration.</p>
	 * @param endpoint The web service to connect to.
	 */
	public void setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
	}
	/**
	 * <p>Set the GUI attributes map object for this configuration.</p>
	 * @param attributes The request filter.
	 */
	public void setAttributes(Map<String, String> attributes)
	{
		this.attributes = attributes;
	}
	/**
	 * <p>Set the refresh minimum interval for this configuration.</p>
	 * @param refresh Seconds to wait between updates.
	 */
	public void setRefresh(int refresh)
	{
		this.refresh = refresh;
	}
	/**
	 * <p>Set the cache boolean value for this configuration.</p>
	 * @param cache True if this poll requires downloading
	 * the complete well log once, then caching header information
	 * for later polls.
	 */
	public void setCache(boolean cache)
	{
		this.cache = cache;
	}
	/**
	 * <p>Get the endpoint for this configuration.</p>
	 * @return The web service to connect to.
	 */
	public String getEndpoint()
	{
		return(endpoint);
	}
	/**
	 * <p>Get the GUI attributes map for this configuration.</p>
	 * @return The request filter. return could be null
	 */
	public Map<String, String> getAttributes()
	{
		return(attributes);
	}
	/**
	 * <p>Get the refresh minimum interval for this configuration.</p>
	 * @return Seconds to wait between updates.
	 */
	public int getRefresh()
	{
		return(refresh);
	}
	/**
	 * <p>Get the cache boolean value for this configuration.</p>
	 * @return True if this poll requires downloading
	 * the complete well log once, then caching header information
	 * for later polls.
	 */
	public boolean getCache()
	{
		return(cache);
	}
	/**
	 * <p>Get the job's subscription.</p>
	 * @return Get the subscription
	 */
	public SubscriptionObject getSubscription()
	{
		return subscription;
	}
	/**
	 * <p>Set the job's subscription.</p>
	 * @param subscription The subscription to get polling information
	 * from.
	 */
	public void setSubscription(SubscriptionObject subscription)
	{
		this.subscription = subscription;
		// This can only switch outputWholeLog on, never off, and it does not recompute refresh or
		// cache from the new subscription.
		if(this.subscription.getSinkConnector() instanceof WITSMLConnector)
		{
			String prop = System.getProperty("com.vallavio.aberdeen.interop.witsml.poll.wholeLog");
			if(prop!=null && prop.equals("true"))
				outputWholeLog = true;
		}

	}
	/**
	 * @return this source is registered to output whole
	 * log files. canOutputWholeLog will return false
	 * if WITSMLConnector is not registered as a sink.
	 */
	public boolean canOutputWholeLog()
	{
		return outputWholeLog;
	}

	/**
	 * @param outputWholeLog true - log files and trajectory files can be saved to the sink.<br>
	 * false - log files will not be saved in any format to the sink.
	 */
	public void setOutputWholeLog(boolean outputWholeLog)
	{
		this.outputWholeLog = outputWholeLog;
	}
	/**
	 * @see Object#toString()
	 */
	public String toString()
	{
		// A missing uidWell or uidWellbore is printed as "null". The log id wins over the
		// trajectory name, and with neither only well and wellbore appear.
		if(attributes!=null)
		{
			StringBuffer description=new StringBuffer();
			description.append("well=").append(attributes.get("uidWell")).append(";wellbore=").append(attributes.get("uidWellbore")).append(';');
			String logS = attributes.get("uidLog");
			if(logS!=null)
				description.append("log=").append(logS).append(';');
			else // if no log, then can only be trajectory
			{
				logS = attributes.get("uidTrajName");
				if(logS!=null)
					description.append("trajectory=").append(logS).append(';');
			}
			return description.toString();
		}
		else
			return "DataProducer";
	}		
}
