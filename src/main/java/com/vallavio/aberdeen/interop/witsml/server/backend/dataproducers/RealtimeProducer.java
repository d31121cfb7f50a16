/*
 * Narrows DataProducer to producers that supply a Realtime model through getRealtime.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Realtime;

/**
 * Data producer for real-time data
 *
 */
public interface RealtimeProducer extends DataProducer {
	
	Realtime getRealtime();

}
