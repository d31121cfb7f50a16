package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Trajectory;

/**
 * Data producer for static trajectory data
 *
 */
public interface TrajectoryProducer extends DataProducer {
	
	/**
	 * Gets the Trajectory instance filled with data for use by the WITSML library
	 * @return the trajectory
	 */
	Trajectory getTrajectory();

}
