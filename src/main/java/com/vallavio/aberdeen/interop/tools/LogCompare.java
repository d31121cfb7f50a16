/*
 * Finds consecutive versions of the same log in one data set and records the depth ranges where
 * their values differ. Either constructor connects, loads the log headers, pairs every log with
 * the log of the same name whose version is one higher, then loads the log data and walks it frame
 * by frame, comparing each pair's values at each depth. Header 0 is always read as the depth index
 * and is never paired. Results stay in pairs, and printPairs reports them. Connection or parsing
 * failures are printed and swallowed, so pairs can stay null.
 */
package com.vallavio.aberdeen.interop.tools;

import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSSet;

import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class compares consecutive versions of the same log in a WDS set.
 * <p>
 * The comparison runs in the constructor.
 */
public final class LogCompare {
    /**
     * Set whose headers and frames both the pairing and the comparison read; null if the
     * connection could not be established.
     */
    private WDSSet set;
    /**
     * Stays null until determinePairs finds at least one pair, so readers must handle null.
     */
    private Vector<Pair> pairs;

    /**
     * The steps must run in this order: determinePairs needs the headers loaded, and checkPairs
     * needs the logs loaded. Nothing is compared unless establishConnection returns true.
     */
    public LogCompare(WDSDataItem item) {
        try {
            WDSConnectionData wdsc = new WDSConnectionData();
            wdsc.setUserName(item.getUsername());
            wdsc.setHostName(item.getHostName());
            wdsc.setDisplayHost(item.getDisplayHost());
            // The connection is identified by the keys "study", "well" and "set", the same keys
            // the other constructor reads back.
            HashMap h = new HashMap();
            h.put("study", item.getProjName());
            h.put("well", item.getWellName());
            h.put("set", item.getSetName());
            wdsc.setID(h);
            WDSConnector wconn = new WDSConnector(wdsc);
            if (wconn.establishConnection()) {
                set = new WDSSet(wconn.getRepository(), item);
                set.loadLogHeaders(true);
                determinePairs();
                set.loadLogs();
                checkPairs();
                wconn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor that takes the wds data source information directly.
     */
    public LogCompare(WDSConnectionData wdsc) {
        try {
            Map ids = wdsc.getID();
            // Builds the data item from the study, well and set held in the connection's ID map,
            // so both constructors run the same steps on the same kind of item.
            WDSDataItem item = new WDSDataItem("set", (String) ids.get("study"),
                    wdsc.getHostName(), (String) ids.get("well"),
                    (String) ids.get("set"), "", null);
            WDSConnector wconn = new WDSConnector(wdsc);
            if (wconn.establishConnection()) {
                set = new WDSSet(wconn.getRepository(), item);
                set.loadLogHeaders(true);
                determinePairs();
                set.loadLogs();
                checkPairs();
                wconn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares every ordered pair of headers from index 1 onward. For example, "GR" v3 at index 2
     * and "GR" v4 at index 5 give Pair("GR", 3, 4, 2, 5); the reverse order fails the version
     * test. Two headers with the same name and version never pair.
     */
    private void determinePairs() {
        // find prospective pairs
        int logHeaderCount = set.getLogHeaderCount();
        // Starts at 1 because header 0 is the depth index that checkPairs reads separately.
        for (int i1 = 1; i1 < logHeaderCount; ++i1) {
            WDSSet.LogInfo l1 = set.getLogHeader(i1);
            // find every log2 to pair with
            for (int i2 = 1; i2 < logHeaderCount; ++i2) {
                if (i2 == i1) {
                    continue;
                }
                WDSSet.LogInfo l2 = set.getLogHeader(i2);
                // log name must match
                if (!l1.getName().equals(l2.getName())) {
                    continue;
                }
                // now check the version number of each
                if (l1.getVersion() != (l2.getVersion() - 1)) {
                    continue;
                }
                // YES, we have a pair!
                Pair pair = new Pair(l1.getName(), l1.getVersion(),
                        l2.getVersion(), i1, i2);
                // If two logs share a name and the higher version, each pairs with the lower one,
                // so one low log can appear in several pairs.
                if (pairs == null) {
                    pairs = new Vector();
                }
                pairs.add(pair);
            }
        }
    }

    /**
     * For each frame it reads the depth, then updates each pair with that depth. A difference at a
     * frame either extends the pair's last DepthDiff or starts a new one.
     */
    private void checkPairs() {
        if (pairs == null) {
            return;
        }

        // walk through the set's logs
        WDSSet.LogFrameWalker frameWalker = set.newFrameWalker(true);
        // Passes true to newFrameWalker, as the constructors do to loadLogHeaders.
        while (frameWalker.nextFrame()) {
            // get the depth
            WDSSet.LogInfo indexHeader = set.getLogHeader(0);
            double indexValue = 0;
            // Only float (4) and double (5) depth indexes are handled; any other type throws,
            // which aborts the whole comparison.
            switch (indexHeader.getType()) {
            case 4: // float
                indexValue = frameWalker.getLogFloatValue(0);
                break;
            case 5: // double
                indexValue = frameWalker.getLogDoubleValue(0);
                break;
            default:
                throw new RuntimeException("No support for index type: "
                        + indexHeader.getType());
            }
            // when data changes, add/update a DepthDiff
            for (Pair pair : pairs) {
                // The value type comes from the low log's header; the high log is read as the same
                // type.
                WDSSet.LogInfo header = set.getLogHeader(pair.indexLow);
                switch (header.getType()) {
                case 1: { // string
                    // compare them in a safe manner
                    String log1Value = frameWalker
                            .getLogStringValue(pair.indexLow);
                    String log2Value = frameWalker
                            .getLogStringValue(pair.indexHigh);
                    // For strings, "NaN" means blank after trimming, so the lowNaN and highNaN
                    // flags record empty values.
                    boolean low = (log1Value.trim().length() == 0) ? true
                            : false;
                    boolean hi = (log2Value.trim().length() == 0) ? true
                            : false;
                    // both low and high logs are blank
                    if (low && hi) {
                        // Skipping here also skips the stats update, so lastIndexValue keeps the
                        // depth of the last frame where at least one value was present.
                        continue;
                    }
                    // and now see if their diff is the same
                    if (!log1Value.equals(log2Value)) {
                        boolean c = true; // doCreate
                        DepthDiff ldd = pair.getLastDiff();
                        // A run is extended only if it touches the previous frame counted for this
                        // pair and the blank flags match. For depths 100 and 101 differing, 102
                        // equal and 103 differing: 100 creates [100,100], 101 extends it to
                        // [100,101], and at 103 the end, 101, no longer equals lastIndexValue 102,
                        // so a new [103,103] starts.
                        if ((ldd != null)
                                && ((ldd.startDepth == pair.lastIndexValue) || (ldd.endDepth == pair.lastIndexValue))
                                && (((ldd.lowNaN && low) || (!ldd.lowNaN && !low)) && ((ldd.highNaN && hi) || (!ldd.highNaN && !hi)))) {
                            c = false;
                            ldd.endDepth = indexValue;
                        }
                        // create
                        if (c) {
                            // A new run starts and ends at the current depth; later frames can
                            // only move its end.
                            DepthDiff dd = new DepthDiff();
                            dd.endDepth = indexValue;
                            dd.startDepth = indexValue;
                            dd.lowNaN = low;
                            dd.highNaN = hi;
                            pair.addDepthDiff(dd);
                        }
                    }
                    // stats
                    if (Double.isNaN(pair.firstIndexValue)) {
                        // firstIndexValue is set once, at the first frame where at least one value
                        // was present.
                        pair.firstIndexValue = indexValue;
                    }
                    pair.lastIndexValue = indexValue;

                    break;
                }
                case 4: { // float
                    // compare them in a safe manner
                    float log1Value = frameWalker.getLogFloatValue(pair.indexLow);
                    float log2Value = frameWalker.getLogFloatValue(pair.indexHigh);
                    boolean low = Float.isNaN(log1Value);
                    boolean hi = Float.isNaN(log2Value);
                    // both low and high logs contain NaN
                    if (low && hi) {
                        continue;
                    }
                    // and now see if their diff is the same
                    if (Float.compare(log1Value, log2Value) != 0) {
                        // Float.compare treats NaN as equal to NaN and tells -0.0 from 0.0, unlike
                        // the == operator.
                        boolean c = true; // doCreate
                        DepthDiff ldd = pair.getLastDiff();
                        if ((ldd != null)
                                && ((ldd.startDepth == pair.lastIndexValue) || (ldd.endDepth == pair.lastIndexValue))
                                && (((ldd.lowNaN && low) || (!ldd.lowNaN && !low)) && ((ldd.highNaN && hi) || (!ldd.highNaN && !hi)))) {
                            c = false;
                            ldd.endDepth = indexValue;
                        }
                        // create
                        if (c) {
                            DepthDiff dd = new DepthDiff();
                            dd.endDepth = indexValue;
                            dd.startDepth = indexValue;
                            dd.lowNaN = low;
                            dd.highNaN = hi;
                            pair.addDepthDiff(dd);
                        }
                    }
                    // stats
                    if (Double.isNaN(pair.firstIndexValue)) {
                        pair.firstIndexValue = indexValue;
                    }
                    pair.lastIndexValue = indexValue;

                    break;
                }
                case 5: { // double
                    // compare them in a safe manner
                    boolean low = false;
                    boolean hi = false;
                    boolean eq = true;

                    // The repeat count is read from the low log's header only and is used for both
                    // logs.
                    int header_repeat = header.getRepeat();
                    if (header_repeat == 1) {
                        double logDoubleValue4Indexlow= frameWalker
                                .getLogDoubleValue(pair.indexLow);
                        double logDoubleValue4Indexhigh= frameWalker
                                .getLogDoubleValue(pair.indexHigh);
                        low = Double.isNaN(logDoubleValue4Indexlow);
                        hi = Double.isNaN(logDoubleValue4Indexhigh);
                        eq = (Double.compare(logDoubleValue4Indexlow,
                                logDoubleValue4Indexhigh) == 0) ? true : false;
                    } else {
                        // For repeated values, a NaN in any element sets the flag, and one unequal
                        // element marks the frame as different. With a repeat of 0 the loop never
                        // runs, so eq stays true and no diff is recorded.
                        for (int repeatCNT = 0; repeatCNT < header_repeat; ++repeatCNT) {
                            double logDoubleValue4Indexlow= frameWalker
                                    .getLogDoubleValue(pair.indexLow, repeatCNT);
                            double logDoubleValue4Indexhigh= frameWalker
                                    .getLogDoubleValue(pair.indexHigh, repeatCNT);
                            low = low | Double.isNaN(logDoubleValue4Indexlow);
                            hi = hi | Double.isNaN(logDoubleValue4Indexhigh);
                            eq = eq & (Double.compare(logDoubleValue4Indexlow,
                                    logDoubleValue4Indexhigh) == 0);
                        }
                    }

                    // both low and high logs contain NaN
                    if (low && hi) {
                        // As with the other types, a frame where both logs are missing does not
                        // count toward the stats.
                        continue;
                    }
                    // and now see if their diff is the same

                    if (eq == false) {
                        boolean c = true; // doCreate
                        DepthDiff ldd = pair.getLastDiff();
                        if ((ldd != null)
                                && ((ldd.startDepth == pair.lastIndexValue) || (ldd.endDepth == pair.lastIndexValue))
                                && (((ldd.lowNaN && low) || (!ldd.lowNaN && !low)) && ((ldd.highNaN && hi) || (!ldd.highNaN && !hi)))) {
                            c = false;
                            ldd.endDepth = indexValue;
                        }
                        // create
                        if (c) {
                            DepthDiff dd = new DepthDiff();
                            dd.endDepth = indexValue;
                            dd.startDepth = indexValue;
                            dd.lowNaN = low;
                            dd.highNaN = hi;
                            pair.addDepthDiff(dd);
                        }
                    }
                    // stats
                    if (Double.isNaN(pair.firstIndexValue)) {
                        pair.firstIndexValue = indexValue;
                    }
                    pair.lastIndexValue = indexValue;

                    break;
                }
                default:
                    // An unsupported log type throws out of the walk, and the constructor's catch
                    // prints it; pairs already updated keep their partial results.
                    throw new RuntimeException("No support for log type: "
                            + header.getType());
                }
            }
        }
    }

    /**
     * Prints one line per pair as "name(vLow,vHigh)(first-last):", then one tab-indented line per
     * run with any LowNaN or HighNaN markers, or "None" if no run was recorded.
     */
    public void printPairs() {
        System.out.println("Log Pairs:");
        if (pairs == null) {
            return;
        }

        for (Pair pair : pairs) {
            System.out.print(pair.logName);
            System.out.print("(v");
            System.out.print(pair.versionLow);
            System.out.print(",v");
            System.out.print(pair.versionHigh);
            System.out.print(')');
            // The depth range is printed only when some frame had data for this pair.
            if (!Double.isNaN(pair.firstIndexValue)) {
                System.out.print('(');
                System.out.print(pair.firstIndexValue);
                System.out.print('-');
                System.out.print(pair.lastIndexValue);
                System.out.print(')');
            }
            System.out.println(':');

            if (pair.depthDiffs == null) {
                System.out.println("\tNone");
                continue;
            }
            for (DepthDiff dd : pair.depthDiffs) {
                System.out.print('\t');
                System.out.print(dd.startDepth);
                if (!Double.isNaN(dd.endDepth)) {
                    System.out.print('-');
                    System.out.print(dd.endDepth);
                }
                if (dd.lowNaN) {
                    System.out.print(" LowNaN");
                }
                if (dd.highNaN) {
                    System.out.print(" HighNaN");
                }
                System.out.println();
            }
        }
    }

    /**
     * Returns the internal vector itself, or null when no pairs were found or the comparison never
     * ran.
     */
    public Collection<Pair> getPairs() {
        return pairs;
    }

    public WDSSet getSet() {
        return set;
    }

    /**
     * One low and high version of a log, with header indexes into the set and the runs of
     * differing depths found between them.
     */
    protected class Pair {
        String logName;
        int versionLow;
        int versionHigh;

        /**
         * Header indexes used both to read the type and to fetch values from the frame walker.
         */
        int indexLow;
        int indexHigh;
        Vector<DepthDiff> depthDiffs;
        // some stats
        double firstIndexValue = Double.NaN;
        /**
         * Together with firstIndexValue, the depth span of frames where at least one of the two
         * logs had data; lastIndexValue is also what decides whether a run can be extended.
         */
        double lastIndexValue = Double.NaN;

        protected Pair(String logName, int versionLow, int versionHigh,
                int indexLow, int indexHigh) {
            this.logName = logName;
            this.versionLow = versionLow;
            this.versionHigh = versionHigh;
            this.indexLow = indexLow;
            this.indexHigh = indexHigh;
        }

        /**
         * Returns null when no run has been recorded yet, which makes checkPairs create the first
         * one.
         */
        protected DepthDiff getLastDiff() {
            return ((depthDiffs == null) || (depthDiffs.size() == 0)) ? null
                    : depthDiffs.lastElement();
        }

        protected void addDepthDiff(DepthDiff dd) {
            if (depthDiffs == null) {
                depthDiffs = new Vector();
            }
            // always check to see if they're adding something twice in a row
            if (getLastDiff() == dd) {
                // Adding the same object again right after itself is ignored, compared by
                // reference, not by value.
                return;
            }
            depthDiffs.add(dd);
        }

        @Override
        public String toString() {
            return (logName != null) ? logName : super.toString();
        }
    }

    /**
     * A run of depths where the two versions differ; the flags record whether the low or high
     * value was missing throughout the run.
     */
    protected class DepthDiff {
        double startDepth = Double.NaN;
        double endDepth = Double.NaN;
        boolean lowNaN = false;
        boolean highNaN = false;
    }

    /**
     * Runs the comparison against fixed project, well and set names with the current user, then
     * prints the pairs.
     */
    public static void main(String[] args) {
        String host = "wds-server.example";
        String projName = "opslinktest";
        String wellName = "SUN3";
        String setName = "LOG_ABC_MD";
        String username = System.getProperty("user.name");
        String displayHost = null;
        try {
            // If the local host name cannot be found, the display host stays null.
            displayHost = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
        }
        WDSDataItem ds = new WDSDataItem("set", projName, host, wellName,
                setName, "", null);
        ds.setUsername(username);
        ds.setDisplayHost(displayHost);
        new LogCompare(ds).printPairs();
        // Exits the JVM once the report is printed.
        System.exit(0);
    }
}
