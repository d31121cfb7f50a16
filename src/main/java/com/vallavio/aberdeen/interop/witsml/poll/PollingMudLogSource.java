/*
 * Implements PollingSource with no behaviour: every query returns false or null, and each setter
 * and lifecycle call does nothing.
 */
package com.vallavio.aberdeen.interop.witsml.poll;

import com.vallavio.aberdeen.interop.witsml.WITSMLSoapException;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

/**
 * <p>Placeholder polling source for mud logs; it never
 * reports an update.</p>
 *
 */
public class PollingMudLogSource implements PollingSource
{
	public boolean getCache()
	{
		return false;
	}

	public WITSMLContext getContext()
	{
		return null;
	}

	public String getDescription()
	{
		return null;
	}
	/**
	 * Returns null rather than the empty PollingObject that PollingLogSource gives when it has
	 * nothing cached, so callers must check for null.
	 */
	public PollingObject retrieveDataUpdate() throws Exception
	{
		return null;
	}
	public void setCache(boolean cache)
	{

	}

	public void setContext(WITSMLContext context)
	{
	}

	public void setDescription(String description)
	{
	}
	public void shutdown()
	{
	}
	public void startup()
	{
	}

	public boolean updateAvailable() throws Exception
	{
		return false;
	}

	public void setConfig(PollingConfig config) throws WITSMLSoapException
	{
	}
	/**
	 * Matches PollingLogSource's null result when no update is found.
	 */
	public PollingObject checkForUpdate() throws Exception
	{
		return null;
	}

}
