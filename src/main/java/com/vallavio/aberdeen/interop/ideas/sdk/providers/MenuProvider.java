/*
 * Declares menu requests against an object key, with overloads that add an optional argument array
 * and an optional sort field and order, where the order is SORT_ASCENDING or SORT_DESCENDING. Each
 * request returns its result as a Map.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

import java.util.Map;

public interface MenuProvider {
	int SORT_ASCENDING = 0, SORT_DESCENDING = 1;
	
	Map makeMenuRequest(long key, String menuName)
			throws IdeasException;

	Map makeMenuRequest(long key, String menuName, String[] menuArgs)
			throws IdeasException;

	Map makeMenuRequest(long key, String menuName, String sortField, int sortOrder)
	throws IdeasException;
	
	Map makeMenuRequest(long key, String menuName, String[] menuArgs, String sortField, int sortOrder)
	throws IdeasException;
}
