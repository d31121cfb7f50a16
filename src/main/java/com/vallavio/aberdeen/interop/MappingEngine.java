package com.vallavio.aberdeen.interop;

import com.vallavio.aberdeen.interop.context.MapItemType;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/* *******************************************************************************
AbstractMappingEngine - The mapping engine is the code that maps objects/elements
from the source system to one or more sink (target) systems
*******************************************************************************/

public abstract class MappingEngine {
	/**
	 * Key for the options map read through getOption and written through setOption.
	 */
	public static final String OPTION_PROCESS_TOGETHER = "ProcessTogether";
  //This collection is a list of Objects (not nodes), because different types of source systems
  //may need to pass two or more objects through.
  protected Collection translatedObjectsCache = null;
  protected RepositoryConnector sourceConnector = null;
  protected RepositoryConnector sinkConnector = null;
  /**
   * Listeners are kept in add order and called one after another on the caller's thread.
   */
  private ArrayList progressEvenListeners = new ArrayList();
  private boolean overwrite = false;
  
  //
  // this map contains options about how the stream is performed
  private Map options = null;
  
  private Vector warnings = new Vector();

  /**
  * CONSTRUCTOR
  **/
  public MappingEngine() {
    super();
  }

  /**
   * The source connector is cast to DataSource, so it must implement it or a ClassCastException
   * escapes; the sink is the one the sink connector hands out through getDataSink. The abstract
   * validity checks run while this constructor is still executing, before any subclass field
   * initialisers. A null connector gives
   * IllegalArgumentException, not MappingEngineException.
   */
  public MappingEngine (RepositoryConnector theSourceConnector, RepositoryConnector theSinkConnector)
  throws MappingEngineException
  {
	  super();
	  if(theSourceConnector != null && theSinkConnector != null) {
		  DataSource dataSource = (DataSource)theSourceConnector;
		  if(!this.isValidDataSource(dataSource)) {
			  throw new MappingEngineException("Source Repository Version not supported by this mapping engine!!");
		  }
		  
		  DataSink dataSink = theSinkConnector.getDataSink();
		  if(!this.isValidDataSink(dataSink)) {
			  throw new MappingEngineException("Sink Repository Version not supported by this mapping engine!!");
		  }
		  this.sourceConnector = theSourceConnector;
		  this.sinkConnector = theSinkConnector;
	  } else {
		  throw new IllegalArgumentException("Both Source and Sink RepositoryConnectors must be specified!!");
	  }
  }
  
  /**
   * This method should return a bool reflecting if the provided dataSource
   * is a valid source for the mapping engine. If it is not valid, then
   * return false. Otherwise return true.
   * 
   * @param dataSource
   * @return true if the data source is supported
   */
  public abstract boolean isValidDataSource(DataSource dataSource);

  /**
   * This method should return a bool reflecting if the provided dataSink
   * is a valid sink for the mapping engine. If it is not valid, then
   * return false. Otherwise return true.
   * 
   * @param dataSink
   * @return true if the data sink is supported
   */
  public abstract boolean isValidDataSink(DataSink dataSink);
  
	/* *******************************************************************************
	This method is the main method for the mapping engine. It receives a Collection of
	Objects that need to be mapped and a node representing the appropriate location
	within the sink (target) system where the mapped objects will be stored.
	
	This method is abstract because the source can be anything and the engine is
	specific for a source to sink interoperability scenario.
	
	This method should raise a MappingEngineException on an error.
	*******************************************************************************/
	public abstract void invokeEngine (Collection theObjects, Object theTargetNode)
	throws MappingEngineException;
	
	/* *******************************************************************************
	This method will return all the objects translated in this MappingEngine object.
	*******************************************************************************/
	public Collection<Object> getTranslatedObjects() {
		// May be null. The add methods then drop their objects without firing any event.
		return this.translatedObjectsCache;
	}
	
	/* *******************************************************************************
	 This method will allow  the translated object cache to be set to the passed in
	 Collection.
	 *******************************************************************************/
	public void setTranslatedObjects(Collection theTranslatedObjectsCache) {
		this.translatedObjectsCache = theTranslatedObjectsCache;
	}
	
	/* *******************************************************************************
	This method adds the passed in object to the translated object cache, if there is
	a cache.
	*******************************************************************************/
	public void addObjectToTranslatedCache(Object object) {
		if(object != null) {
			if(this.translatedObjectsCache != null) {
				if(haveProgressEventListeners()) {
					MappingEngineProgressEvent pe = new MappingEngineProgressEvent(this, new Long(translatedObjectsCache.size()), new Long(translatedObjectsCache.size()+1));
					notifyProgressEvent(pe);
				}
				this.translatedObjectsCache.add(object);
			}
		} else {
			throw new IllegalArgumentException("No object to add to cache!!");
		}
	}
	
	/* *******************************************************************************
	This method adds the passed in objects to the translated object cache, if there is
	a cache.
	*******************************************************************************/
	public void addObjectsToTranslatedCache(Collection objects) {
		if(objects != null) {
			if(this.translatedObjectsCache != null) {
				if(haveProgressEventListeners()) {
					// The new count is computed, not measured. Adding 3 objects to a cache of 10
					// reports 10 then 13.
					MappingEngineProgressEvent pe = new MappingEngineProgressEvent(this, new Long(translatedObjectsCache.size()), new Long(translatedObjectsCache.size()+objects.size()));
					notifyProgressEvent(pe);
				}
				this.translatedObjectsCache.addAll(objects);
			}
		} else {
			throw new IllegalArgumentException("No objects to add to cache!!");
		}
	}
	
	/* *******************************************************************************
	This method will validate each Object in the passed in Collection to see if it's of a
	type that can be translated. This method will return a Collection of objects that
	CANNOT be translated. If all the objects to translate are valid, then null is
	returned.
	*******************************************************************************/
	public Collection validateObjectSet(Collection objects, Object targetNode) {
		Collection invalidObjects = null;
		for(Iterator objectI = objects.iterator(); objectI.hasNext(); ) {
			Object obj = objectI.next();
			
			//------------------------------------------------------------------------------------------------------------
			//call the canTranslateObject() to check for objects that can be translated by this engine.
			//if an object cannot be translated, then place it in the invalidObjects Vector
			boolean isValid = canTranslateObject(obj, targetNode);
			if(!isValid) {
				if(invalidObjects == null) { invalidObjects = new Vector(); }
				invalidObjects.add(obj);
			}
		}
		
		return invalidObjects;
	}
	
	/* *******************************************************************************
	This method should answer true if the passed in Object can be translated into an
	Object suitable for passing to the passed in targetNode. The default
	implementation always answers false. Subclasses should override this method.
	*******************************************************************************/
	public boolean canTranslateObject(Object object, Object targetNode) {
		// With this default, the base engine rejects every object.
		return false;
	}
	
	/* *******************************************************************************
	This method will clear out the objects in the translated set
	*******************************************************************************/
	public void resetTranslatedSet() {
		if(this.getTranslatedObjects() != null)
			this.getTranslatedObjects().clear();
	}
	
	/** ********************************************************************************
	 This method answers the source RepositoryConnector of this MappingEngine.
	 *********************************************************************************/
	public RepositoryConnector getSourceRepositoryConnector() {
		return this.sourceConnector;
	}
	
	/** ********************************************************************************
	 This method answers the sink RepositoryConnector of this MappingEngine.
	 *********************************************************************************/
	public RepositoryConnector getSinkRepositoryConnector() {
		return this.sinkConnector;
	}
	
	/**
	 * The same listener added twice is notified twice. Removing it takes out one occurrence.
	 */
	public void addProgressEventListener(MappingEngineProgressListener listener) {
		this.progressEvenListeners.add(listener);
	}
	
	public void removeProgressEventListener(MappingEngineProgressListener listener) {
		this.progressEvenListeners.remove(listener);
	}
	
	/**
	 * A listener that throws stops the remaining listeners, and the exception reaches the caller
	 * before the cache is changed. Adding or removing listeners from inside progressChange makes
	 * the ArrayList iterator fail.
	 */
	protected void notifyProgressEvent(MappingEngineProgressEvent event) {
		for(Iterator listenerI = progressEvenListeners.iterator(); listenerI.hasNext();){
			MappingEngineProgressListener listener = (MappingEngineProgressListener)listenerI.next();
			listener.progressChange(event);
		}
	}
	
	public Vector getWarnings() {
		return warnings;
	}

	public void setWarnings(Vector warnings) {
		this.warnings = warnings;
	}

	protected boolean haveProgressEventListeners() {
		return !progressEvenListeners.isEmpty();
	}
	
	/**
	 * Clears the shared collection itself, so anyone still holding getTranslatedObjects() sees it
	 * emptied. It also detaches this engine from both connectors. Calling it again does no harm.
	 */
	public void cleanup() {
		Collection translatedObjects = getTranslatedObjects();
		if(translatedObjects != null)
			translatedObjects.clear();
		
		if(sourceConnector != null)
			sourceConnector.setMappingEngine(null);
		
		if(sinkConnector != null)
			sinkConnector.setMappingEngine(null);
		
		sinkConnector = null;
		sourceConnector = null;
		translatedObjects = null;
	}
	
	/**
	 * Runs cleanup when the engine is collected, which empties a translated collection that may
	 * still be referenced elsewhere.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		cleanup();
	}
	
	/**
	 * The engine class is the one named by the source type for the sink type. It must declare a
	 * (RepositoryConnector, RepositoryConnector) constructor. A missing class name, a lookup
	 * failure or a rejection thrown by the constructor is wrapped with its cause.
	 */
	public static MappingEngine createMappingEngine(RepositoryConnector source, RepositoryConnector sink) throws MappingEngineException {
		if(source != null && sink != null) {
			String mappingClassName = source.getRepositoryType().getRepositoryMappingClass(sink.getRepositoryType());
			try {
				Class mappingClass = Class.forName(mappingClassName);
				// Both parameter types are RepositoryConnector, matching the constructor signature
				// above.
				Class sourceClass= Class.forName(RepositoryConnector.class.getName());
				Class sinkClass = Class.forName(RepositoryConnector.class.getName());
				Constructor<MappingEngine> constructor = mappingClass.getDeclaredConstructor(sourceClass, sinkClass);
				return constructor.newInstance(source, sink);
			} catch (Exception e) {
				throw new MappingEngineException("Unable to create mapping engine object", e);
			}
		}
		throw new MappingEngineException("Unable to create mapping engine object");
	}
	
	/**
	 * The default has no map items and answers null.
	 */
	public Object getSourceMapItems(MapItemType aMapItemType){
		return null;
	}

	/**
	 * Setter for the flag that overwriteable() reports.
	 */
	public void canOverwrite(boolean overwrite){
		this.overwrite = overwrite;
	}
	
	public boolean overwriteable(){
		return this.overwrite;
	}

	/**
	 * @return the options
	 */
	public Map<Object, Object> getOptions() {
		return options;
	}

	/**
	 * @param options the options to set
	 */
	public void setOptions(Map options) {
		this.options = options;
	}
	
	/** Gets an option object, getting the option object using the key.
	 * will return null if object does not exist.
	 * 
	 * @param key
	 * @return
	 */
	public Object getOption(Object key) {
		if(this.options != null)
			return this.options.get(key);
		return null;
	}

	/** Sets a named option of an object. If the option object does 
	 * not exist a new HashMap will be created for the options field.
	 * newValue will be stored under the provided key.
	 * 
	 * @param key
	 * @param newValue
	 */
	public void setOption(Object key, Object newValue) {
		if(this.options == null) {
			options = new HashMap();
		}
		
		this.options.put(key, newValue);
	}
	
	
}
