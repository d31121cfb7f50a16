package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Log;

/**
 * Data producer for static log data
 *
 */
public interface LogProducer extends DataProducer {
	
	/**
	 * Gets the Log instance filled with data for use by the WITSML library
	 * The Log may be repeatedly accessed by the library (and users) until 
	 * it is marked as "complete". 
	 * 
	 * The original instance must be returned (not a copy) on all calls.
	 * 
	 * @return the log
	 */
	Log getLog();

}
