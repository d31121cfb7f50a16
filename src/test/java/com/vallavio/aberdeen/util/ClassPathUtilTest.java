/*
 * Tests ClassPathUtil's search of the class path for resources, by package and by a
 * regular-expression name pattern, either flat or recursive into subpackages. Results come back as
 * iterators of ResourceEntry from the shared ClassPathUtil.UTIL. The directory path component is
 * built by reflection with setAccessible and queried directly.
 */
package com.vallavio.aberdeen.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassPathUtilTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The iterators are raw, so each element is cast to ResourceEntry to read its name.
	 */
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
		// false keeps the search inside org/junit itself, so a match in org/junit/internal is left
		// out; the call with true below descends into it.
		List<String> flat = names(ClassPathUtil.UTIL.getResourceIterator("org/junit", "Assert.*\\.class", false));
		assertTrue(flat.toString(), flat.contains("org/junit/Assert.class"));
		assertFalse(flat.toString(), flat.contains("org/junit/internal/ArrayComparisonFailure.class"));
		List<String> deep = names(ClassPathUtil.UTIL.getResourceIterator("org/junit", "ArrayComparisonFailure\\.class", true));
		assertTrue(deep.toString(), deep.contains("org/junit/internal/ArrayComparisonFailure.class"));
	}

	@Test
	public void recursiveSearchStaysInsideTheRequestedPackage()
	{
		// axis-1.4.jar holds org/apache/axis, the axis2 jars the sibling org/apache/axis2
		List<String> axis = names(ClassPathUtil.UTIL.getResourceIterator("org/apache/axis", "AxisFault\\.class", true));
		assertTrue(axis.toString(), axis.contains("org/apache/axis/AxisFault.class"));
		// Every result must lie under org/apache/axis/, slash included, so a sibling package whose
		// name only starts with axis does not count.
		for (String name : axis) {
			assertTrue(name, name.startsWith("org/apache/axis/"));
		}
	}

	@Test
	public void directoryEntryEndingInASeparatorListsItsPackages() throws Exception
	{
		// Creates com/a under the root, which gives three packages: the root itself as the empty
		// name, com and com/a.
		new File(tmp.getRoot(), "com/a").mkdirs();
		java.lang.reflect.Constructor<?> c = Class.forName("com.vallavio.aberdeen.util.ClassPathUtil$DirectoryPathComponent")
			.getDeclaredConstructor(ClassPathUtil.class, String.class);
		c.setAccessible(true);
		// The path ends in File.separator, yet the names must come out relative to the root, with
		// the root as the empty name.
		ClassPathUtil.PathComponent dir = (ClassPathUtil.PathComponent)c.newInstance(ClassPathUtil.UTIL, tmp.getRoot().getPath() + File.separator);
		// With a null package and pattern and both flags true, the iterator yields package names
		// rather than files.
		List<String> packages = names(dir.getResourceIterator(null, null, true, true));
		assertEquals(3, packages.size());
		assertTrue(packages.toString(), packages.containsAll(java.util.Arrays.asList("", "com", "com/a")));
	}
}
