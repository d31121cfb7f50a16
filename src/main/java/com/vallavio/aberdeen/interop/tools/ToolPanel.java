package com.vallavio.aberdeen.interop.tools;

import java.util.Properties;

/**
 * Lifecycle interface for tool panels.
 */
public interface ToolPanel {
    /**
     * Starts the tool panel within the given host UI.
     */
    void startup(ToolUI hostUI, Properties startupParams);

    /**
     * Shuts the tool panel down.
     */
    void shutdown(Properties shutdownParams);
}
