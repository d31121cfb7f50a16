/*
 * Contract for a UI that reads a data producer configuration out of its widgets and loads one into
 * them.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;

public interface DataProducerUI<T extends DataProducerConfig> {

    T getConfig() throws DataProducerUIException;
    void setConfig(T config) throws DataProducerUIException;

}
