package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

/*
 * Allows extraction of information from one or more IDEAS keys
 * 
 */
public interface IdeasKeyProvider {
	/**
	 * Only getCookedKey may throw IdeasException; isValidKey can check a key before the other
	 * lookups use it.
	 */
	String getClassName(long key);
	int getClassIDForClassName(String idStr);
	String getParentClass(String className);
	boolean classIsKindOf(String key, String className);
	boolean isValidKey(long key);
	/*
	 * Returns all the direct sub classes.
	 */
	String[] getImmediateSubclasses(String className);
	String[] getAllSubclasses(String className);
	long getCookedKey(String keyString) throws IdeasException;
}
