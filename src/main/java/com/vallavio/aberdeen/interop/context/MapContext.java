package com.vallavio.aberdeen.interop.context;

import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * The MapContext is a class that describes how objects of different types
 * in different repositories will be grouped as a single type for direct
 * comparison and performing operations on.  
 */
public class MapContext {
	public static final String NULL_CONNECTOR_URL = ":///?nullconnector=true";
	
	/**
	 * Passed to the sink's DataSink in setup to decide which item types the last group starts
	 * with.
	 */
	private MapContextType type;
	/**
	 * first and last are the ends of a doubly linked list of groups, in the chain's iteration
	 * order. Both stay null until setup runs.
	 */
	private MapItemGroup first;
	private MapItemGroup last;
	
	/**
	 * Constructor for a non-particular MapContext.
	 */
	public MapContext(MapContextType type){
		this.type = type;
	}
	
	/**
	 * Sets up a mapping chain between two RepositoryConnectors.
	 * 
	 * @param source 
	 * 		The RepositoryConnector that is the original data source
	 * @param sink
	 * 		The RepositoryConnector that is the final data sink, to which data will
	 * 		be converted.
	 * @throws MapContextException
	 * 		There is no MappingEngine chain between the source/sink types
	 */
	public void setup(RepositoryConnector source, RepositoryConnector sink) 
		throws MapContextException 
	{
		
		// Each element is cast to RepositoryType. A null result means no path exists and is
		// reported as a MapContextException.
		Collection chain = source.getRepositoryType()
			.getRepositoryMappingChain(sink.getRepositoryType(), null, null);
			
		if(chain == null){
			throw new MapContextException("No chain of MappingEngines exists between " +
					source.getRepositoryType() + " and " + 
					sink.getRepositoryType());
		}
		else{
			/*
			 * A chain of MappingEngines exists between the source RepositoryConnector and
			 * the sink RepositoryConnector. First, we setup the actual chain of MapItemGroup's.
			 */
			try{
				Iterator iter = chain.iterator();
				while(iter.hasNext()){
					RepositoryType engineType = (RepositoryType) iter.next();
					RepositoryConnector connector = null;
					MapItemGroup group = null;
						
					// This is an identity comparison. If source and sink share one RepositoryType,
					// matching elements always take this branch, and the sink's DataSink is never
					// asked for items.
					if(engineType == source.getRepositoryType()){
						/*
						 * If this is the first group, then the connector should be the 
						 * original RepositoryType.
						 */
						connector = source;
						group = new MapItemGroup(connector);
					}
					else if(engineType == sink.getRepositoryType()){
						/*
						 * If this is the last group, then the connector should be the
						 * final one. The MapItemType's for the group are determined by
						 * the types of objects to be translated, which will be found
						 * in the DataSink object.  
						 */
						connector = sink;
						// Only the sink group is seeded with items. Every earlier group starts
						// empty and is filled by resolve().
						group = connector.getDataSink()
							.createMapItemGroupForMapContextType(type);
					}
					else{
						/*
						 * Every other MapItemGroup object will actually be an intermediary
						 * that will be null, so URL for the connector will actually be an
						 * internal protocol syntax. 
						 */
						connector = (RepositoryConnector) Class.forName(
							engineType.getRepositoryConnectorClass()).newInstance();
							
						// Intermediary connectors are built through a no-arg constructor and given
						// a URL built from NULL_CONNECTOR_URL.
						connector.setURL(engineType.getURISchemeName() + NULL_CONNECTOR_URL);
						group = new MapItemGroup(connector);
					}
						
					// Appending keeps the list in chain order, which resolve() relies on to treat
					// last as the sink group.
					if(first == null){
						first = last = group;
					}
					else{
						last.setNext(group);
						group.setPrevious(last);
						last = group;
					}
				}
				
				// This needs the complete list. Any MapContextException it throws is wrapped again
				// by the catch below.
				resolve();				
			}
			catch(Exception e){
				throw new MapContextException("Unable to chain up Mapping Engines", e);
			}
		}
	}
	
	/**
	 * Creates MapItem's for each MapItemGroup and links sources and sinks into a 
	 * complete mapping graph.
	 * 
	 * @throws MapContextException
	 */
	private void resolve() throws MapContextException {
		// Walks from the sink back toward the source, pairing each group with the one after it. A
		// single-group chain never enters the loop and gets no engine.
		MapItemGroup current = last.getPrevious();
		MapItemGroup prev = last;
		while(current != null){
			/*
			 * Go through each item in current group, and see if it maps to an item in prev,
			 * If so, map sinks into sources. If sources are not yet loaded, create. 
			 */
			String engineClass = current.getConnector()
				.getRepositoryType()
				.getRepositoryMappingClass(prev.getConnector().getRepositoryType());
			
			MappingEngine engine = null;
			
			try{
				// The engine class needs a public constructor taking the upstream connector and
				// then the downstream one, in that order.
				engine = (MappingEngine) Class.forName(engineClass)
					.getDeclaredConstructor(
						new Class[]{RepositoryConnector.class, RepositoryConnector.class})
					.newInstance(new Object[]{current.getConnector(), prev.getConnector()});
							
				// The engine is stored on the downstream group, which is why convert reads
				// current.getEngine() for every group except the first.
				prev.setEngine(engine);
				current.getConnector().setMappingEngine(engine);
			}
			catch(Exception e){
				throw new MapContextException("Unable to create MappingEngine", e);
			}
					
			Iterator iter = prev.getMapItemIterator();
			while(iter.hasNext()){
				MapItem mi = (MapItem) iter.next();
						
				// The result is null (no source), a single MapItemType, or a Collection of them.
				// Any other type aborts with an exception.
				Object unresolvedMapitems = engine.getSourceMapItems(mi.getType());
				if(unresolvedMapitems != null){
					if(unresolvedMapitems instanceof MapItemType){
						MapItemType source = (MapItemType) unresolvedMapitems;

						/*
						 * This is just a mapping from one type to one other type.
						 */
						MapItem sourceItem = current.getMapItem(source);
						if(sourceItem != null){
							/*
							 * The source MapItem already exists.
							 */
						}
						else{
							// Upstream items come from the connector's DataSource rather than its
							// DataSink. Registering the item lets later items of prev that need
							// the same type share it.
							sourceItem = current.getConnector().getDataSource().createMapItemOfType(source);
							current.addMapItem(sourceItem);
						}
						
						// Links both ways: convert reads source items, and the sink link records
						// fan-out.
						sourceItem.addSinkItem(mi);
						mi.addSourceItem(sourceItem);
					}
					else if(unresolvedMapitems instanceof Collection){
						/*
						 * This is a mapping from one type to many other types.
						 */
						Iterator iStream = ((Collection)unresolvedMapitems).iterator();
						while(iStream.hasNext()){
							MapItemType source = (MapItemType) iStream.next();
							
							MapItem sourceItem = current.getMapItem(source);
							if(sourceItem != null){
								/*
								 * The source MapItem already exists.
								 */
							}
							else{
								sourceItem = current.getConnector().getDataSource().createMapItemOfType(source);
								current.addMapItem(sourceItem);
							}
							
							sourceItem.addSinkItem(mi);
							mi.addSourceItem(sourceItem);
						}	
					}
					else{
						throw new MapContextException("Don't know how to handle return type: " +
							unresolvedMapitems.getClass().getName() +
							" from MappingEngine.getSourceMapItems");
					}
				}
			}
			
			prev = current;
			current = current.getPrevious();			
		}
	}
	
	/**
	 * Performs the conversion from the source objects, through any number
	 * of active MappingEngine' to the final data types in the sink
	 * 
	 * @param objects 
	 * 		A Collection of objects from the source data
	 * @param params
	 * 		A parameters argument for the MappingEngine
	 * @return
	 * 		A collection of objects from the sink data
	 * @throws MapContextException
	 */
	public Collection convert(Collection objects, Object params) throws MapContextException{
		// Every failure, including a MapContextException raised inside, is rewrapped as "Failed to
		// convert objects".
		try{
			/*
			 * First load the objects into the first group of MapItem's.  This is done
			 * by calling MapItem.load.  The objects passed in here are the actual
			 * objects from the source data.
			 */
			MapItemGroup current = first;
			while(current != null){
				Iterator items = current.getMapItemIterator();
				while(items.hasNext()){
					MapItem item = (MapItem) items.next();
					// Each item in the first group receives the whole input collection. Later
					// groups receive only what their source items hold.
					if(current == first){
						item.load(objects);
					}
					else{
						/*
						 * Collect sourceItem keys into a single collection, as well as the
						 * objects. Source items without a key are skipped.
						 */
						Collection objs = new HashSet();
						Collection keys = new HashSet();
						
						Collection sItems = item.getSourceItems();
						// getSourceItems returns null, not an empty collection, when no source was
						// ever linked.
						if(sItems == null || sItems.size() == 0){
							throw new MapContextException("No source items for MapItem: " + item);
						}
						
						Iterator siter = sItems.iterator();
						while(siter.hasNext()){
							MapItem sourceItem = (MapItem) siter.next();
								
							Object key = sourceItem.getKey();
							// A source with a null key contributes no objects, even if it has some
							// loaded.
							if(key != null){
								if(key instanceof Collection){
									keys.addAll((Collection)key);
								}
								else{
									keys.add(key);
								}
								
								Collection tmp = sourceItem.getObjects();
								if(tmp != null){
									objs.addAll(tmp);
								}
							}
						}
							
						// When no source yielded objects, the item is not completed and keeps
						// whatever it held before.
						if(objs.size() > 0){
							/*
							 * These are the actual objects to translate. These will be
							 * translated into an objects within the current MapItemGroup.
							 */
							if(current.getEngine().getTranslatedObjects() == null){
								/*
								 * The engine object for current hasn't been invoked before,
								 * so this is initialized.
								 */
								current.getEngine().setTranslatedObjects(new Vector());
							}
							else{
								/*
								 * Clear out return object set
								 */
								current.getEngine().resetTranslatedSet();
							}
							
							/*
							 * Invoke the engine
							 */
							current.getEngine().invokeEngine(objs, params);
							
							// One engine serves every item in the group, so its translated set is
							// reset before each invocation and holds only this item's results.
							item.complete(current.getEngine().getTranslatedObjects());
						}
						else{
							/*
							 * No values were converted
							 */
						}
					}	
				}
				
				current = current.getNext();
			}
			
			/*
			 * Now collect up anything in the 'last' MapItemType and return.
			 */
			Collection retVal = new HashSet();
			// The result is the union of the last group's items. Duplicates collapse, order is
			// lost, and it is empty if nothing was translated.
			Iterator i = last.getMapItemIterator();
			while(i.hasNext()){
				Collection c = ((MapItem)i.next()).getObjects();
				if(c != null){
					retVal.addAll(c);
				}
			}
			
			return retVal;
		}
		catch(Exception e){
			throw new MapContextException("Failed to convert objects", e);
		}
	}
	
	/**
	 * Returns the first MapItemGroup in this MapContext
	 */
	public MapItemGroup getFirst(){
		return this.first;
	}
	
	/**
	 * Returns the last MapItemGroup in this MapContext
	 */
	public MapItemGroup getLast(){
		return this.last;
	}
	
	/**
	 * Returns the context type for this MapContext
	 */
	public MapContextType getType(){
		return this.type;
	}
}
