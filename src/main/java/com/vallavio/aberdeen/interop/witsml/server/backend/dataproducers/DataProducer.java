package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;

import java.io.Serializable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Generic data producer interface definition
 *
 */
public interface DataProducer extends Serializable, Comparable<DataProducer> {
	
	/**
	 * Gets the unique identifier for this data producer instance
	 * @return the id
	 */
	Long getId();

	/**
	 * Sets the unique identifier for this data producer instance
	 * @param id the id
	 */
	void setId(Long id);
	
	/**
	 * Gets the config data for this data producer instance
	 */
	DataProducerConfig getConfig();
	
	/**
	 * Sets the config data for this data producer instance. The exact type
	 * of the DataProducerConfig subclass depends on the type of the 
	 * concrete data producer. 
	 * @param config the configuration data
	 */
	void setConfig(DataProducerConfig config);
	
	/**
	 * Starts this data producer. Only connectable data producers require an
	 * active connection to a remote data source, in which case this method
	 * will establish the connection.
	 * @param r the WITSML repository that this producer will create data for
	 * @param ses the scheduled executor service that generally schedules all
	 * data producers
	 * @throws DataProducerException
	 */
	void startup(WITSMLRepository r, ScheduledThreadPoolExecutor ses) throws DataProducerException;
	
	/**
	 * Shuts down this data producer. This method will free all resources that
	 * this object may have acquired during its operation.
	 * @throws DataProducerException
	 */
	void shutdown() throws DataProducerException;
	
	/**
	 * Gets whether or not this data producer is currently running or not.
	 * @return true if the data producer is currently active, false otherwise
	 */
	boolean isRunning();
	
	/**
	 * Determines if this data producer has completed producing data. If so,
	 * it will likely be shutdown and removed from the schedule. If not,
	 * more data should be produced on the next scheduled run. 
	 * @return true if the producer has completed its task, false otherwise
	 */
	boolean isComplete();

}
