package com.vallavio.aberdeen.interop;

import java.util.EventListener;

/*--- This interface is implemented by listeners that receive progress events --------
--- fired by a MappingEngine object. -------------------------------------------------
*******************************************************************************/

public interface MappingEngineProgressListener extends EventListener {
	/**
	 * Called synchronously before the objects reach the cache. Throwing here aborts that add and
	 * skips the listeners after this one.
	 */
	public abstract void progressChange(MappingEngineProgressEvent event);
}
