/*
 * Swing form of the data producer UI contract that adds interactive editing. One method lets the
 * user change an existing configuration and reports whether it was accepted, and the other lets
 * the user build a new configuration from scratch.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.swing;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUI;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIException;

public interface SwingDataProducerUI<T extends DataProducerConfig> extends DataProducerUI<T> {

    boolean editConfig(T producer) throws DataProducerUIException;
    T createConfig() throws DataProducerUIException;

}
