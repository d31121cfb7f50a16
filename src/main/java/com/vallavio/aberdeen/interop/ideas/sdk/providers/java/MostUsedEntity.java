/*
 * Keeps per-tag hit counts keyed by object uid and persists them as key,count text lines.
 * getClassInfo caches one instance per prefixed tag, loading it first from a file in the user's
 * home Paradigm folder and then from a classpath resource. hit increments a count, adding unseen
 * keys at 1, and then rewrites the whole user file. highestKey and highestValue track the leading
 * uid, so highest() needs no scan.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers.java;

import com.vallavio.aberdeen.net.model.Key;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public final class MostUsedEntity {
    private static final String MAP_PREFIX = "MUE_";
    private static final String MAP_SUFFIX = ".csv";

    /**
     * Keyed by the prefixed tag string; weak keys let an entry drop once no strong reference to
     * its key remains, and the next lookup then reloads from disk.
     */
    private static WeakHashMap entities = new WeakHashMap();
    private static RankComparator comparator = null;

    private String tag = null;
    private TreeMap data = new TreeMap(); // key:long (uid) value:long (hitCount)
    /**
     * Both fields are 0 while nothing is counted. Updates need a strictly greater value, so on a
     * tie the key that reached the count first keeps the lead.
     */
    private long highestKey   = 0L;
    private long highestValue = 0L;

    private MostUsedEntity(String tag) {
        this.tag = tag;
    }

    public boolean find(long key) {
        return data.containsKey(new Long(key));
    }

    public final long rank(long key) {
        Long currentValue = (Long) data.get(new Long(key));
        return (currentValue==null)?0L:currentValue.longValue();
    }

    /**
     * Keys already present are ignored, so duplicate lines keep the first count; adding 7 with 3
     * and then 7 with 9 leaves 3.
     */
    public final void add(long key,long value) {
        Long lkey = new Long(key);
        if (!data.containsKey(lkey)) {
            data.put(lkey, new Long(value));
            if (highestValue < value) {
                highestKey = key;
                highestValue = value;
            }
        }
    }

    public final void remove(long key) {
        Long lkey = new Long(key);
        if (data.containsKey(lkey)) {
            data.remove(lkey);

            // Removing the leader forces a full scan. Ties go to the lowest uid, because TreeMap
            // iterates in ascending key order and only a strictly larger value replaces the
            // leader.
            if (key == highestKey) {
                // we need to recalc...
                highestValue = 0L;
                highestKey = 0L;
                for(Iterator i = data.entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    long value = ((Long) e.getValue()).longValue();
                    if (value > highestValue) {
                        highestKey = ((Long) e.getKey()).longValue();
                        highestValue = value;
                    }
                }
            }
        }
    }
    
    /**
     * A key at 4 becomes 5 and takes the lead if highestValue was 4. An unseen key enters at 1
     * through add.
     */
    public final void hit(long key) {
        Long lkey = new Long(key);
        Long current = (Long) data.get(lkey);
        if (current != null) {
            Long next = new Long(current.longValue()+1L);
            data.put(lkey,next);
            if (highestValue < next.longValue()) {
                highestKey = key;
                highestValue = next.longValue();
            }
        } else {
            add(key,1L);
        }
        
        storeUser(tag,this);
    }

    /**
     * Both branches give highestKey, so the result is 0 when nothing has been counted.
     */
    public final long highest() {
        return (highestKey==0L)?0L:highestKey;
    }

    private void load(InputStream is) throws Exception {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            
            String[] elements=null;
            for(String str=null; (str=br.readLine())!=null;) {
                // Splits on the first comma only, so lines without a comma are skipped; a
                // non-numeric count makes Long.parseLong throw and aborts the load.
                elements = str.split(",",2);
                if (elements!=null && elements.length==2) {
                    add(Key.parseKey(elements[0]), Long.parseLong(elements[1]));
                }                
            }    

        } finally {
            // Closing the reader also closes the underlying stream; the else branch closes the
            // stream only when the reader was never built.
            if (br!=null) { try { br.close(); } catch (Exception ex) {} }
            else if (is!=null) { try { is.close(); } catch (Exception ex ) {} }
        }
    }

    private void store(OutputStream os) throws Exception {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(os);

            for(Iterator i = data.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry e = (Map.Entry) i.next();
                Long key = (Long) e.getKey();
                Long value = (Long) e.getValue();
                // Writes one line per entry in ascending uid order, with the key formatted by
                // Key.toString and the count in decimal.
                pw.print(Key.toString(key.longValue()));
                pw.print(',');
                pw.print(value.toString());
                pw.println();
            }

        } finally {
            // Closing the PrintWriter flushes it. PrintWriter reports no write errors by throwing,
            // so store does not surface them.
            if (pw!=null) { try { pw.close(); } catch (Exception ex) {} } 
            else if (os!=null) { try { os.close(); } catch (Exception ex) {} }
        }
    }

    public Iterator iterator() {
        return data.entrySet().iterator();
    }

    /**
     * The prefix is added before lookup, so it appears in both the cache key and the file name;
     * tag Part uses MUE_Part.csv. If neither source loads, null is returned and nothing is cached,
     * so the next call retries.
     */
    public static MostUsedEntity getClassInfo(String tag) {
        tag = MAP_PREFIX + tag;
        MostUsedEntity mue = (MostUsedEntity) entities.get(tag);
        if (mue == null) {
            mue = loadUser(tag);
            if (mue == null)
                mue = loadDefault(tag);
            if (mue!=null)
                entities.put(tag,mue);
        }
        return mue;
    }

    private static MostUsedEntity loadUser(String tag) {
        MostUsedEntity mue=null;
        String fileName;
        try {
            // A missing or unreadable file yields null, so getClassInfo falls back to the bundled
            // resource.
            fileName = System.getProperty("user.home") + File.separator + "Paradigm" + File.separator + tag + MAP_SUFFIX;
            mue = new MostUsedEntity(tag);
            mue.load(new FileInputStream(fileName));
        } catch (Exception ex) {
            mue = null;
        }

        return mue;
    }

    private static MostUsedEntity loadDefault(String tag) {
        MostUsedEntity mue=null;
        try {
            String resourceName = tag+MAP_SUFFIX;
            mue = new MostUsedEntity(tag);
            // The resource name is resolved relative to this class's package. If it is absent the
            // stream is null, the reader constructor throws, and the catch returns null.
            mue.load(MostUsedEntity.class.getResourceAsStream(resourceName));
        } catch (Exception e) {
            e.printStackTrace();
            mue = null;
        }
        return mue;
    }

    private static void storeUser(String tag, MostUsedEntity mue) {
        String fileName;
        String folderName;
        try {
            // The folder is created on first save; any failure is printed, and the in-memory
            // counts are kept unchanged.
            folderName= System.getProperty("user.home") + File.separator + "Paradigm";
            fileName = folderName + File.separator + tag + MAP_SUFFIX;
            File folder = new File(folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            mue.store(new FileOutputStream(fileName));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lazily creates one RankComparator that all callers share.
     */
    public static Comparator getRankComparator() {
        if (comparator==null) {
            comparator = new RankComparator();
        }
        return comparator;
    }
}
