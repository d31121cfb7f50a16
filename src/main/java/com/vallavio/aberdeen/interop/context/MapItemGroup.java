/*
 * Node in a doubly linked chain of groups, each holding at most one MapItem per MapItemType for
 * one connector, plus the MappingEngine set on it. Callers link nodes with setNext and setPrevious
 * themselves; nothing here keeps the two directions consistent.
 */
package com.vallavio.aberdeen.interop.context;

import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.RepositoryConnector;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MapItemGroup {
	private RepositoryConnector connector;
	private MappingEngine engine;
	
	private HashMap items;
	
	private MapItemGroup previous;
	private MapItemGroup next;
	
	public MapItemGroup(RepositoryConnector connector){
		items = new HashMap();
		
		this.connector = connector;
	}
	
	public MapItemGroup(RepositoryConnector connector, Collection seedTypes) 
		throws MapContextException
	{
		this.items = new HashMap();
		this.connector = connector;
		
		// The connector must be set first, because seeding asks its DataSink for each item.
		this.setSeedTypes(seedTypes);
	}
		
	/**
	 * Creates a MapItem from the connector's DataSink for each of the given types.
	 */
	private void setSeedTypes(Collection seedTypes) 
		throws MapContextException
	{
		Iterator iter = seedTypes.iterator();
		while(iter.hasNext()){
			MapItemType type = (MapItemType) iter.next();
			MapItem item = connector.getDataSink().createMapItemOfType(type);
			
			// A type repeated in seedTypes replaces the earlier item without error.
			items.put(type, item);
			item.setGroup(this);
		}
	}

	public MappingEngine getEngine() {
		return engine;
	}

	public void setEngine(MappingEngine engine) {
		this.engine = engine;
	}
	
	public MapItem getMapItem(MapItemType type){
		return (MapItem) items.get(type);
	}
	
	/**
	 * Order follows the HashMap, not insertion order.
	 */
	public Iterator getMapItemIterator(){
		return items.values().iterator(); 	
	}
	
	/**
	 * Rejects a second item of the same type, so each type maps to one item.
	 */
	public void addMapItem(MapItem item){
		if(items.get(item.type) != null){
			throw new IllegalArgumentException("An item with the given type already exists");
		}
		
		items.put(item.type, item);
	}

	public void removeMapItem(MapItem item){
		MapItem tmp = (MapItem) items.get(item.type);
		// Removal goes ahead when the type is absent or bound to this same item, and in both cases
		// the item's group is cleared.
		if(tmp == null || tmp == item){
			items.remove(item.type);
			item.setGroup(null);
		}
		else{
			throw new IllegalArgumentException("A different item of the same type exists in this group");
		}
	}

	public MapItemGroup getNext() {
		return next;
	}


	public void setNext(MapItemGroup next) {
		this.next = next;
	}


	public MapItemGroup getPrevious() {
		return previous;
	}


	public void setPrevious(MapItemGroup previous) {
		this.previous = previous;
	}


	public RepositoryConnector getConnector() {
		return connector;
	}
}
