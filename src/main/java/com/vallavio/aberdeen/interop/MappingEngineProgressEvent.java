package com.vallavio.aberdeen.interop;

import java.util.EventObject;

/*
---------------------------------------------------------------------------------------
Class:			MappingEngineProgressEvent
Description:	This class provides an event mechanism for the MappingEngine object
				to relay progress information about that mapping to the GUI or
				whatever is listening for such events.

*/
public class MappingEngineProgressEvent extends EventObject {
	private static final long serialVersionUID = 3257570594303522871L;
	/**
	 * No constructor or setter changes this, so every event reports PROGRESS_TYPE_COUNT.
	 */
	private int type = PROGRESS_TYPE_COUNT;	//See static definitions below
	private Object oldValue = null;
	private Object newValue = null;
	
	/* *******************************************************************************
	These static variables are used to define the type of progress event.
	Only one value is currently defined.
	*******************************************************************************/
	public static final int PROGRESS_TYPE_COUNT  = 1;		//Counter or data progress update

	/**************************************************************************
	This constructor is used to define a progress event from a mapping engine
	**************************************************************************/
	public MappingEngineProgressEvent(MappingEngine source, Object oldValue, Object newValue) {
		// EventObject rejects a null source with IllegalArgumentException. MappingEngine passes
		// Long counts: the cache size before the add and the size expected after it.
		super(source);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
	
	/**********************************************************************************
	This method returns the type for this progress event
	*************************************************************************/
	public int getType() {
		return this.type;
	}
	
	/**************************************************************************
	This method answers the old value object
	*************************************************************************/
	public Object getOldValue() {
		// For events from MappingEngine, a Long holding the cache size before the add.
		return this.oldValue;
	}
	
	/**************************************************************************
	This method answers the new value object
	*************************************************************************/
	public Object getNewValue() {
		// For events from MappingEngine, a Long holding the cache size after the add.
		return this.newValue;
	}
}
