package com.vallavio.aberdeen.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ClassPathUtilTest
{
	private static List<String> names(Iterator i)
	{
		List<String> names = new ArrayList<String>();
		while (i.hasNext()) {
			names.add(((ClassPathUtil.ResourceEntry)i.next()).getName());
		}
		return names;
	}

	@Test
	public void findsResourcesInJarsOfTheClassPathByPackageAndPattern()
	{
		// runs on Java 17, where sun.boot.class.path and java.ext.dirs are unset
		assertTrue(ClassPathUtil.UTIL.getClassPathIterator().hasNext());
		List<String> flat = names(ClassPathUtil.UTIL.getResourceIterator("org/junit", "Assert.*\\.class", false));
		assertTrue(flat.toString(), flat.contains("org/junit/Assert.class"));
		assertFalse(flat.toString(), flat.contains("org/junit/internal/ArrayComparisonFailure.class"));
		List<String> deep = names(ClassPathUtil.UTIL.getResourceIterator("org/junit", "ArrayComparisonFailure\\.class", true));
		assertTrue(deep.toString(), deep.contains("org/junit/internal/ArrayComparisonFailure.class"));
	}
}
