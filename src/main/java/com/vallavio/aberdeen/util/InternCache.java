/*
 * Returns one shared instance for equal boxed numbers, characters and strings, so many equal
 * values can be held through a single object. A static map keyed by runtime class holds one Cache
 * per type. The char, short, int and long caches are created up front, and any other class gets a
 * plain Cache the first time one of its instances is interned. Each Cache keeps weak keys and
 * values, so an entry lasts only while some caller still holds the interned object. The four
 * numeric caches pass small values to autoboxing instead of storing them.
 */
package com.vallavio.aberdeen.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import org.apache.commons.collections.map.ReferenceMap;

public class InternCache
{
	/**
	 * Maps a Class to the Cache for its instances; the entries put in the static block make the
	 * typed overloads and intern(Object) share the same cache objects.
	 */
	private static HashMap caches;

	private static CharCache charCache;
	private static ShortCache shortCache;
	private static IntegerCache intCache;
	private static LongCache longCache;

	static
	{
		caches = new HashMap();
		
		charCache = new CharCache();
		shortCache = new ShortCache();
		intCache = new IntegerCache();
		longCache = new LongCache();
		
		caches.put(Character.class, charCache);
		caches.put(Short.class, shortCache);
		caches.put(Integer.class, intCache);
		caches.put(Long.class, longCache);
	}
	
	/**
	 * Picks the cache by the object's exact runtime class, creating and registering a plain Cache
	 * on first use, so a Float and a Double never share entries. A null argument throws
	 * NullPointerException at getClass.
	 */
	public static Object intern(Object object)
	{
		Class key = object.getClass();
		Cache cache = (Cache)caches.get(key);
		if (cache == null)
		{
			cache = new Cache();
			caches.put(key, cache);
		}
		return cache.lookup(object);
	}
	
	public static Byte intern(Byte object)
	{
		// No map is needed: autoboxing the byte goes through Byte.valueOf, which the JDK caches
		// for every byte value, so equal bytes already share one instance.
		return object.byteValue();
	}

	public static Byte intern(byte object)
	{
		return object;
	}

	public static Character intern(Character object)
	{
		return (Character)charCache.lookup(object);
	}

	public static Character intern(char object)
	{
		return charCache.lookup(object);
	}

	public static Short intern(Short object)
	{
		return (Short)shortCache.lookup(object);
	}

	public static Short intern(short object)
	{
		return shortCache.lookup(object);
	}

	public static Integer intern(Integer object)
	{
		return (Integer)intCache.lookup(object);
	}

	public static Integer intern(int object)
	{
		return intCache.lookup(object);
	}

	public static Long intern(Long object)
	{
		return (Long)longCache.lookup(object);
	}

	public static Long intern(long object)
	{
		return longCache.lookup(object);
	}

	public static Float intern(Float object)
	{
		// Float, Double and String have no dedicated cache and fall back to the plain per-class
		// Cache created lazily in intern(Object).
		return (Float)intern((Object)object);
	}

	public static Float intern(float object)
	{
		return intern(Float.valueOf(object));
	}
	
	public static Double intern(Double object)
	{
		return (Double)intern((Object)object);
	}

	public static Double intern(double object)
	{
		return intern(Double.valueOf(object));
	}
	
	public static String intern(String object)
	{
		return (String)intern((Object)object);
	}

	/**
	 * Prints one line per registered class, for example "java.lang.Integer cache: hits=3
	 * internHits=40 misses=7 entries=5", where entries counts mappings the weak map still holds.
	 */
	public static void dumpStats(PrintStream p)
	{
		Iterator i = caches.entrySet().iterator();
		for (; i.hasNext(); )
		{
			Map.Entry entry = (Map.Entry)i.next();
			Class key = (Class)entry.getKey();
			Cache value = (Cache)entry.getValue();
			if (value == null)
			{
				continue;
			}
			value.dumpStats(key.getName(), p);
		}
	}
	
	/**
	 * Equality-based intern table in which the first-seen instance of each value becomes the
	 * canonical one.
	 */
	static class Cache
	{
		ReferenceMap cache;
		long hits;
		long misses;

		public Cache()
		{
			// Both sides are weak, so the garbage collector can drop an entry once no caller holds
			// the canonical object; a strong value equal to its key would keep that key reachable.
			cache = new ReferenceMap(ReferenceMap.WEAK, ReferenceMap.WEAK);
			hits = 0;
			misses = 0;
		}
		
		public Object lookup(Object object)
		{
			// get matches by equals and hashCode, so a new but equal object finds the stored
			// instance. A miss stores the argument as both key and value and returns it, making it
			// canonical for later lookups.
			Object t = cache.get(object);
			if (t == null)
			{
				cache.put(object, object);
				t = object;
				++misses;
			}
			else
			{
				++hits;
			}
			return t;
		}
		
		public void dumpStats(String id, PrintStream p)
		{
			p.print(id);
			p.print(" cache: hits=");
			p.print(hits);
			p.print(" misses=");
			p.print(misses);
			p.print(" entries=");
			p.println(cache.size());
		}
	}
	
	static class vmCache extends Cache
	{
		/**
		 * Counts values answered from the JDK's own boxing cache instead of the weak map.
		 */
		long internHits;
		
		public vmCache()
		{
			super();
			internHits = 0;
		}
		
		public void dumpStats(String id, PrintStream p)
		{
			p.print(id);
			p.print(" cache: hits=");
			p.print(hits);
			p.print(" internHits=");
			p.print(internHits);
			p.print(" misses=");
			p.print(misses);
			p.print(" entries=");
			p.println(cache.size());
		}
	}

	static final class LongCache extends vmCache
	{
		public Object lookup(Object object)
		{
			// Values from -128 to 127 are returned by autoboxing, which uses Long.valueOf and its
			// JDK cache for exactly this range, so they never enter the weak map; for example 5
			// counts as an internHit, while 500 goes to super.lookup.
			long l = ((Long)object).longValue();
			// assume that longs use at least 8-bits like a byte
			// this may need to be adjusted for future virtual machine archetectures
			if (l >= -128 && l <= 127)
			{
				++internHits;
				return l;
			}
			else
			{
				return super.lookup(object);
			}
		}

		/**
		 * Only values outside -128..127 are boxed into a fresh Long and passed to the weak map,
		 * which may return an earlier equal instance instead of that new box.
		 */
		public Long lookup(long l)
		{
			// assume that longs use at least 8-bits like a byte
			// this may need to be adjusted for future virtual machine archetectures
			if (l >= -128 && l <= 127)
			{
				++internHits;
				return l;
			}
			else
			{
				return (Long)super.lookup(new Long(l));
			}
		}
	}
	
	static final class IntegerCache extends vmCache
	{
		public Object lookup(Object object)
		{
			// Same split as for longs: Integer.valueOf caches -128..127, so for example 42 is an
			// internHit and 4200 is looked up in the weak map.
			int i = ((Integer)object).intValue();
			// assume that integers use at least 8-bits like a byte
			// this may need to be adjusted for future virtual machine archetectures
			if (i >= -128 && i <= 127)
			{
				++internHits;
				return i;
			}
			else
			{
				return super.lookup(object);
			}
		}
		
		public Integer lookup(int i)
		{
			// assume that integers use at least 8-bits like a byte
			// this may need to be adjusted for future virtual machine archetectures
			if (i >= -128 && i <= 127)
			{
				++internHits;
				return i;
			}
			else
			{
				return (Integer)super.lookup(new Integer(i));
			}
		}
	}
	
	static final class ShortCache extends vmCache
	{
		public Object lookup(Object object)
		{
			// Short.valueOf also caches -128..127, so the same split applies; for example 9999
			// goes to the weak map.
			short s = ((Short)object).shortValue();
			// assume that shorts use at least the size of a char
			if (s >= -128 && s <= 127)
			{
				++internHits;
				return s;
			}
			else
			{
				return super.lookup(object);
			}
		}

		public Short lookup(short s)
		{
			// assume that shorts use at least the size of a char
			if (s >= -128 && s <= 127)
			{
				++internHits;
				return s;
			}
			else
			{
				return (Short)super.lookup(new Short(s));
			}
		}
	}
	
	static final class CharCache extends vmCache
	{
		public Object lookup(Object object)
		{
			// A char is unsigned, so this keeps 0 to 127, the range Character.valueOf caches; for
			// example 'A' (65) is an internHit, while 200 uses the weak map.
			char c = ((Character)object).charValue();
			// cast the char to an int to perform the comparison
			if (((int)c) <= 127)
			{
				++internHits;
				return c;
			}
			else
			{
				return super.lookup(object);
			}
		}
		
		public Character lookup(char c)
		{
			if (((int)c) <= 127)
			{
				++internHits;
				return c;
			}
			else
			{
				return (Character)super.lookup(new Character(c));
			}
		}
	}
	
	private static final void testChars(TreeSet ret, long count)
	{
	    // Interns random chars 0..255, about half of them above 127 and so stored in the weak map.
	    // Every 1000th result is added to ret, which holds it strongly so its cache entry
	    // survives; the assert only runs with assertions enabled.
	    Random r = new Random();
	    for (long x = 0; x < count; x++)
	    {
	    	Character y = new Character((char)r.nextInt(256));
	    	Character z = intern(y);
	    	if (ret != null && (x % 1000) == 0)
	    	{
	    		ret.add(z);
	    	}
	    	assert(y.equals(z));
	    }
	}
	
	private static final void testShorts(TreeSet ret, long count)
	{
	    Random r = new Random();
	    for (long x = 0; x < count; x++)
	    {
	    	// Values 0..9999, so most of them fall outside the small range and land in the weak
	    	// map.
	    	Short y = new Short((short)r.nextInt(10000));
	    	Short z = intern(y);
	    	if (ret != null && (x % 1000) == 0)
	    	{
	    		ret.add(z);
	    	}
	    	assert(y.equals(z));
	    }
	}
	
	private static final void testInts(TreeSet ret, long count)
	{
	    Random r = new Random();
	    for (long x = 0; x < count; x++)
	    {
	    	Integer y = new Integer(r.nextInt(10000));
	    	Integer z = intern(y);
	    	if (ret != null && (x % 1000) == 0)
	    	{
	    		ret.add(z);
	    	}
	    	assert(y.equals(z));
	    }
	}
	
	private static final void testLongs(TreeSet ret, long count)
	{
	    Random r = new Random();
	    for (long x = 0; x < count; x++)
	    {
	    	// nextInt(1000) gives 0..999, so values from 128 up use the weak map.
	    	Long y = new Long(r.nextInt(1000));
	    	Long z = intern(y);
	    	if (ret != null && (x % 1000) == 0)
	    	{
	    		ret.add(z);
	    	}
	    	assert(y.equals(z));
	    }
	}
	
	private static final void testStrings(TreeSet ret, long count)
	{
	    Random r = new Random();
	    for (long x = 0; x < count; x++)
	    {
	    	// Strings "0" to "999" go through the String cache that intern(Object) creates lazily.
	    	String y = Integer.toString(r.nextInt(1000));
	    	String z = intern(y);
	    	if (ret != null && (x % 1000) == 0)
	    	{
	    		ret.add(z);
	    	}
	    	assert(y.equals(z));
	    }
	}
	
	public static void main(String args[])
	{
		TreeSet retChars = new TreeSet();
		TreeSet retShorts = new TreeSet();
		TreeSet retInts = new TreeSet();
		TreeSet retLongs = new TreeSet();
		TreeSet retStrings = new TreeSet();
		
		// A million lookups per type. Each TreeSet samples x = 0, 1000, ..., 999000, which is 1000
		// results, so its size is the number of distinct values among them.
		int count = 1000000;
		
		testChars(retChars, count);
		// Requests a collection between runs so weak entries not held by a TreeSet can be cleared
		// before dumpStats reports entry counts.
		System.gc();
		testLongs(retLongs, count);
		System.gc();
		testInts(retInts, count);
		System.gc();
		testShorts(retShorts, count);
		System.gc();
		testStrings(retStrings, count);
		System.gc();
		
		dumpStats(System.out);
		System.out.println("chars size=" + retChars.size());
		System.out.println("shorts size=" + retShorts.size());
		System.out.println("ints size=" + retInts.size());
		System.out.println("longs size=" + retLongs.size());
		System.out.println("strings size=" + retStrings.size());
	}
}
