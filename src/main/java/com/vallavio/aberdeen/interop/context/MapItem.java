package com.vallavio.aberdeen.interop.context;

import com.vallavio.aberdeen.interop.DataSource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * A MapItem is an entity describing a grouping of a particular set of
 * information from a data repository. These groups of data will later
 * be translated into other MapItems lower in a MapContext's chain.
 */
public abstract class MapItem {
	/**
	 * Set by MapItemGroup.setSeedTypes and cleared by MapItemGroup.removeMapItem. addMapItem
	 * leaves it untouched.
	 */
	protected MapItemGroup group;
		
	protected MapItemType type;
	protected DataSource source;
	
	protected MapItem parent;
	/**
	 * Children are keyed by MapItemType, so a parent holds at most one child of each type. Putting
	 * another child of that type replaces the entry.
	 */
	protected HashMap children;
	
	/**
	 * Both maps are keyed by the linked item's type and created on first add, so they are null
	 * until then.
	 */
	protected HashMap sourceItems;
	protected HashMap sinkItems;
	
	/**
	 * Used to uniquely identify this MapItem
	 * within the list of all MapItems of the
	 * same type
	 */
	protected Object key;
	
	/**
	 * The objects from the source DataSource
	 * that will be translated. 
	 */
	protected Collection objects;
	
	public MapItem(MapItemType type, DataSource source){
		this.type = type;
		this.source = source;
	}
	
	/**
	 * type must be assigned before setParent, because the parent's children map is keyed by it.
	 */
	public MapItem(MapItemType type, DataSource source, MapItem parent){
		this.type = type;
		this.source = source;
		
		this.setParent(parent);
	}
	
	/** 
	 * Get the DataSource associated with this MapItem. This class is not to
	 * be called by developer code, and is only part of the API to give
	 * developers access to additional DataSource info.
	 * 
	 * @return this.source; 
	 */
	public DataSource getDataSource(){
		return this.source;
	}	
	
	/******************************************************
	 * Parent/Child handler methods
	 ******************************************************/
	
	/**
	 * Get the parent MapItem of this MapItem
	 * @return this.parent
	 */
	public MapItem getParent(){
		return parent;
	}
	
	/**
	 * Sets the parent MapItem of this MapItem.
	 * 
	 * <p/>
	 * <b>Note:</b> A child cannot be attached to multiple
	 * parents. If this object already has a parent, then
	 * it will be removed and self will be registered as 
	 * a child of the parameter.
	 *  
	 * @param item - the parent MapItem
	 */
	public void setParent(MapItem item){
		// Passing the current parent does nothing. Passing null detaches from the old parent,
		// which drops its entry for this type if that entry is this item.
		if(parent != item){
			if(parent != null){
				/*
				 * Remove self from current parent
				 */
				if(parent.children.get(type) == this){
					parent.children.remove(type);
				}
			}
			
			parent = item;
			
			if(parent != null){
				if(parent.children == null){
					parent.children = new HashMap();
				}
				parent.children.put(type, this);
			}
		}
	}
	
	/**
	 * Get the a child MapItem of this MapItem of the
	 * given type.
	 *  
	 * @param type - the MapItemType of the desired Child
	 * @return - the Child MapItem, or a null value if it does
	 * 	not exist.   
	 */
	public MapItem getChild(MapItemType type){
		if(children == null) return null;
		return (MapItem) children.get(type);
	}
	
	public MapItemType getType(){
		return this.type;
	}
	
	public void addSourceItem(MapItem item){
		if(sourceItems == null){
			sourceItems = new HashMap();
		}
		
		// A later source of the same type replaces the earlier one.
		sourceItems.put(item.type, item);
	}

	public MapItem getSourceItem(MapItemType type){
		if(sourceItems == null) return null;
		return (MapItem) sourceItems.get(type);
	}
	
	/**
	 * Returns a read-only live view, or null when no source has been added.
	 */
	public Collection getSourceItems(){
		if(sourceItems == null) return null;
		return Collections.unmodifiableCollection(sourceItems.values());
	}

	public Collection getSourceItemTypes() {
		if(sourceItems == null) return null;
		return Collections.unmodifiableCollection(sourceItems.keySet());
	}
	
	public void addSinkItem(MapItem item){
		if(sinkItems == null){
			sinkItems = new HashMap();
		}
		
		sinkItems.put(item.type, item);
	}
	
	public MapItem getSinkItem(MapItemType type){
		if(sinkItems == null) return null;
		return (MapItem) sinkItems.get(type);
	}	
	
	public Collection getSinkItems(){
		if(sinkItems == null) return null;
		return Collections.unmodifiableCollection(sinkItems.values());
	}	
	
	public Object getKey(){
		return key;
	}
	
	public Collection getObjects(){
		return objects;
	}
	
	/******************************************************
	 * Group handler methods
	 ******************************************************/
	
	public final MapItemGroup getGroup() {
		return group;
	}

	public final void setGroup(MapItemGroup group) {
		this.group = group;
	}

	/**
	 * Load methods are invoked when a source MapItem does not exist,
	 * and the data is pulled directly from the source DataSource, and
	 * loaded into this MapItem.
	 * 
	 * @param objects - the objects to load
	 */
	public abstract void load(Object objects) throws MapContextException;
	
	/**
	 * Complete methods are invoked by a source MapItem in order
	 * to fill out this MapItem.
	 * 
	 * @param objects - the objects to complete this MapItem with
	 */
	public abstract void complete(Collection objects) throws MapContextException;
	
	/**
	 * Clears the key and objects of this MapItem.
	 */
	public void reset(){
		// Source, sink, parent and group links survive a reset, so the item can be reloaded within
		// the same chain.
		key = null;
		objects = null;
	}
	
	public String toString(){
		String cn = getClass().getName();
		String pn = getClass().getPackage().getName();
		
		// Strips the package prefix. Class a.b.Foo with type "well" gives "Foo(well)".
		return cn.substring(pn.length() + 1)
			+ "(" + type + ")";
	}
}
