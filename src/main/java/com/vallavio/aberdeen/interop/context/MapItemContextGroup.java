/*
 * MapItemGroup that also records which MapContextType its items belong to; with seed types, the
 * superclass builds the items before the type is stored.
 */
package com.vallavio.aberdeen.interop.context;

import com.vallavio.aberdeen.interop.RepositoryConnector;

import java.util.Collection;

public final class MapItemContextGroup extends MapItemGroup {
	private MapContextType mapContextType;
	
	public MapItemContextGroup(RepositoryConnector connector, MapContextType mapContextType) {
		super(connector);
		this.mapContextType = mapContextType;
	}
	
	/**
	 * If seeding throws, the exception propagates and no group is created.
	 */
	public MapItemContextGroup(RepositoryConnector connector, Collection seedTypes, MapContextType mapContextType) throws MapContextException {
		super(connector, seedTypes);
		this.mapContextType = mapContextType;
	}

	public final MapContextType getMapContextType(){
		return this.mapContextType;
	}
	
	public final void SetMapContextType(MapContextType mapContextType){
		this.mapContextType = mapContextType;
	}
	
}
