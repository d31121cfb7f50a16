package com.vallavio.aberdeen.interop.tools;

import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLReports;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.InputSource;

/**
 * Thread that groups source files into buckets by the second token of their names and imports each
 * bucket as one fragment into the WDS destination, in ascending order of each bucket's lowest file
 * index.
 */
public final class WitsmlBulkImport extends Thread {
	
    private static final char[] HEX_CHARSET = {'0', '1', '2', '3', '4', '5', 
                                               '6', '7', '8', '9', 'a', 'b', 
                                               'c', 'd', 'e', 'f' };
	
	/**
	 * WITSMLBulkImportListener instances that have been 
	 * added to this Thread
	 */
	private Vector<WitsmlBulkImportListener> listeners 
			= new Vector<WitsmlBulkImportListener>();
	
	/**
	 * Flag requesting that this processing thread stop
	 * processing further fragments
	 */
	private boolean shutdownFlag;
	
	/**
	 * ZipFile instance containing the source files
	 */
	private ZipFile srcData;

	private WITSMLContext context;
	
	private String filterType, filterUid;

	private File dir, versionMapFile;
	
	private File reportDir;
	
	private TreeSet<FragmentBucket> buckets;

	private HashMap<String, FragmentBucket> bucketsLookup;
	
	private WDSDataItem dest;
	
	private int delay;
	
	private boolean removeSets;
	
	private HashMap<String, Integer> wdsVersionMap = new HashMap<String, Integer>();
	
	/**
	 * The delay is in seconds and is waited between buckets. A source with no usable file names
	 * throws, so run always has at least one bucket.
	 */
	public WitsmlBulkImport(String path,
							WDSDataItem dest, 
							int delay) throws Exception {
		
		buckets = new TreeSet<FragmentBucket>();
		bucketsLookup = new HashMap<String, FragmentBucket>();
		
		if (path.endsWith(".zip")) {
			srcData = new ZipFile(new File(path));
	                // Directory entries are skipped; file entries keep their full path, because
	                // loadPart and getPartDigest look them up by that exact name.
	                for (Enumeration e = srcData.entries(); e.hasMoreElements(); ) {
	                    ZipEntry ze = (ZipEntry)e.nextElement();
		            if (ze.isDirectory())
		                continue;
	                    addFile(ze.getName());
	                }
		} else {
			dir = new File(path);
			if (!dir.exists())
				throw new Exception(path + ": does not exist");
			if (dir.isDirectory()) {
				File[] files = 
					dir.listFiles(new FilenameFilter() {
									public boolean accept(File dir, String name) {
											return name.endsWith(".xml");
									}							
							});
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (!f.isFile()) 
						continue;
					addFile(f.getName());
				}
			} else { 
				if (!path.endsWith(".xml"))
					throw new Exception("Source files must take the form log_[0-9]+_[0-9]+.xml");
				// The whole path is stored, and loadPart reads dir itself when dir is not a
				// directory.
				addFile(path);
			}
		}
		if (buckets.size() == 0)
			throw new Exception("No source files located");
		this.dest = dest;
		this.delay = delay;
	}
	
	/**
	 * Only names that split on '.' and '_' into exactly four tokens ending in "xml" are kept, and
	 * others are ignored. For example, "log_12_3.xml" goes to bucket "12" with index 3. A
	 * non-numeric third token throws NumberFormatException.
	 */
	private final void addFile(String string) {
		/*
		 * Name expected in form type_d+_d+.xml
		 */
		String s = string;
                int ix = s.lastIndexOf('/');
                if (ix != -1) {
                    s = s.substring(ix + 1);
                }
		// Any zip directory prefix is stripped only for parsing; the bucket stores the original
		// string.
		String[] split = s.split("[\\._]");
		if (split.length == 4 && split[3].equals("xml")) {
			String hc = split[1];
			int first = Integer.parseInt(split[2]);
			FragmentBucket b = bucketsLookup.get(hc);
			if (b == null) {
				b = new FragmentBucket(hc);
				b.addFile(string, first);
				buckets.add(b);
				bucketsLookup.put(hc, b);
			} else {
				b.addFile(string, first);
			}
		}
	}
	
	/**
	 * Add a WitsmlBulkImportListener instance to the Thread, unless
	 * it has already been added
	 * 
	 * @param f
	 */
	public final void addListener(WitsmlBulkImportListener f) {
		synchronized (listeners) {
			if (!listeners.contains(f))
				listeners.add(f);
		}
	}
	
	/**
	 * Remove a WitsmlBulkImportListener instance from the Thread
	 * 
	 * @param f
	 */
	public final void removeListener(WitsmlBulkImportListener f) {
		synchronized (listeners) {
			listeners.remove(f);
		}
	}
	
	private void doRemoveSets() {
		try {
			WDSConnectionData wcd = new WDSConnectionData();
			wcd.setHostName(dest.getHostName());
			WDSConnector con = new WDSConnector(wcd);
			con.setConnectorAsSink();
			if (!con.isConnected()) {
				con.establishConnection();
				con.getRepository().setProject(dest);
			}
			WDSRepository wds = con.getRepository();
			Collection c = wds.getWDSDataItems(dest, null);
			if (c != null) {
				for (Iterator itor = c.iterator(); itor.hasNext(); ) {
					WDSDataItem item = (WDSDataItem)itor.next();
					String s = item.getSetName();
					// Every item with a set name is removed except WELL_HEADER and REFERENCE sets.
					// Failures are printed and the import still runs.
					if (s != null && !s.equals("WELL_HEADER") && !s.equals("REFERENCE")) {
						wds.removeObject(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void run() {
		if (removeSets)
			doRemoveSets();
		int count = 0, total = buckets.size();
		String hashcode = null;
		long s = 0L, e = 0L;
		try {
			// shutdownFlag is only checked between buckets, so the bucket in progress always
			// completes. count is the zero-based bucket index.
			for (Iterator itor = buckets.iterator(); itor.hasNext() && !shutdownFlag; count++) {
				s = System.currentTimeMillis();
				FragmentBucket b = (FragmentBucket)itor.next();
				hashcode = b.getHashCode();
				Vector<WITSMLDocumentPart> fragment = new Vector<WITSMLDocumentPart>();
				boolean flag = true;
				Iterator files = b.files.iterator();
				TreeSet digests = new TreeSet();
				String encodedCurveInfo = null;
				while (files.hasNext()) {
					String f = (String)files.next();
					// The file is parsed before the duplicate check, so the first file fixes the
					// context even if it is a duplicate.
					WITSMLDocumentPart root = loadPart(f);
					String digest = getPartDigest(f);
					// Duplicates are judged by an MD5 digest of the raw bytes, not by name.
					// Skipped duplicates take no part in the filters below.
					if (digests.contains(digest)) {
						// skip duplicate files
						continue;
					}
					digests.add(digest);
					fragment.add(root);
					String infoString = getEncodedCurveInfo(root);
					if (infoString != null) {
						if (encodedCurveInfo == null) {
							encodedCurveInfo = infoString;
						} else if (!encodedCurveInfo.equals(infoString)) {
							System.out.println("Different curves in same bucket");
							System.out.println("Previous: " + encodedCurveInfo);
							System.out.println("Current : " + infoString);
						}
					}
					// Once a file fails a filter, flag stays false, so one non-matching file skips
					// the whole bucket.
					if (flag && filterType != null) {
						String type = root.getName();
						flag = filterType.equals(type);
					}
					if (flag && filterUid != null) {
						String uid = root.getId();
						// A part with no id never matches a uid filter.
						flag = (uid == null) ? false : filterUid.equals(uid);
					}
				}
				if (flag) {
					processFragment(fragment, context, hashcode);
					e = System.currentTimeMillis();
					generateReport(fragment, hashcode, count);
					informListeners(new WitsmlBulkImportEvent(hashcode, count, total, (e - s), WitsmlBulkImportEvent.STATUS_PROCESSED));
				} else {
					e = System.currentTimeMillis();
					informListeners(new WitsmlBulkImportEvent(hashcode, count, total, (e - s), WitsmlBulkImportEvent.STATUS_SKIPPED));
				}
				// There is no wait after the last bucket. The wait is on this object, so a notify
				// on it ends the delay early.
				if (delay > 0 && itor.hasNext()) {
					synchronized (this) {
						wait(delay * 1000);
					}
				}
			}
		} catch (Exception ex) {
			e = System.currentTimeMillis();
			ex.printStackTrace();
			informListeners(new WitsmlBulkImportEvent(hashcode, count, total, (e - s), WitsmlBulkImportEvent.STATUS_FAILED));
		}
		saveVersionMapFile();
		// STOPPED is always the last event. Its time is that of the last bucket attempted.
		informListeners(new WitsmlBulkImportEvent(hashcode, count, total, (e - s), WitsmlBulkImportEvent.STATUS_STOPPED));
	}
	
	/**
	 * Returns the curve mnemonics concatenated in columnIndex natural order, or null for non-log
	 * parts or on error. For version 1.2.0 the curve info sits under logHeader.
	 */
	private String getEncodedCurveInfo(WITSMLDocumentPart root) {
		if (root.getName().equals("log")) {
			try {
				WITSMLDocumentPart part = root;
				if (context == WITSMLContext.VERSION_1_2_0)
					part = root.getPart("logHeader");	
				Collection<WITSMLDocumentPart> c = part.getParts("logCurveInfo");
				TreeSet<WITSMLDocumentPart> set = new TreeSet<WITSMLDocumentPart>(
						new Comparator<WITSMLDocumentPart>() {

							public int compare(WITSMLDocumentPart o1,
											   WITSMLDocumentPart o2) {
								try {
									String t1 = o1.getPart("columnIndex").getTextdata();
									String t2 = o2.getPart("columnIndex").getTextdata();
									int c = NaturalOrderComparator.naturalComparator.compare(t1, t2);
									if (c != 0)
										return c;
								} catch (Exception e) {}
								// When columnIndex is missing or equal, the order falls back to
								// object hash codes. Parts that still compare as 0 are dropped by
								// the TreeSet.
								return o1.hashCode() - o2.hashCode();
							}
					
				});
				set.addAll(c);
				StringBuffer buf = new StringBuffer();
				for (Iterator<WITSMLDocumentPart> itor = set.iterator(); itor.hasNext(); ) {
					WITSMLDocumentPart p1 = itor.next();
					p1 = p1.getPart("mnemonic");
					buf.append(p1.getTextdata());
				}
				return buf.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private final WITSMLDocumentPart loadPart(String entry) 
	throws Exception {
		InputSource is = null;
		if (srcData != null) {
			ZipEntry ze = srcData.getEntry(entry);
			is = new InputSource(srcData.getInputStream(ze));
		} else {
			File file;
			if (dir.isDirectory())
				file = new File(dir.getAbsoluteFile() + File.separator + entry);
			else
				file = dir;
			is = new InputSource(new FileInputStream(file));
		}
		DynamicWitsmlParser parser = new DynamicWitsmlParser();
		parser.setWitsmlContext(context);
		WITSMLDocumentPart docPart = parser.parse(is);
		// With no context set, the context detected from the first parsed file is reused for all
		// later files.
		if (context == null)
			context = parser.getWitsmlContext();
		return docPart;
	}	
	
	private final String getPartDigest(String entry) 
	throws Exception {
		InputStream is = null;
		if (srcData != null) {
			ZipEntry ze = srcData.getEntry(entry);
			is = srcData.getInputStream(ze);
		} else {
			File file;
			if (dir.isDirectory())
				file = new File(dir.getAbsoluteFile() + File.separator + entry);
			else
				file = dir;
			is = new FileInputStream(file);
		}
		MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[1024];
        for (int i = 0; (i = is.read(buffer)) != -1; ) {
            md.update(buffer, 0, i);
        }
        byte[] digest = md.digest();
        int len = digest.length;
        StringBuffer retV = new StringBuffer(len);
        for (int k = 0; k < len; k++) {
            byte byte0 = digest[k];
            // The mask before the shift keeps sign extension out. For example, (byte)0xA7 is -89;
            // & 0xf0 gives 0xA0, and >>> 4 gives 10, which maps to 'a'. Each byte gives two
            // characters, so MD5 yields 32.
            retV.append(HEX_CHARSET[(byte0 & 0xf0) >>> 4]);
            retV.append(HEX_CHARSET[byte0 & 0xf]);
        }
        return retV.toString();
	}	
	
	/**
	 * Writes a report only when reportDir is set, and only for log or trajectory fragments, chosen
	 * by the first part. For hashcode "12" and count 0 the file is fragment_12_1.txt.
	 */
	private final void generateReport(Vector<WITSMLDocumentPart> fragment, 
									  String hashcode,
									  int count) throws IOException {
		if (reportDir != null) {
			String report = null;
			WITSMLDocumentPart root = fragment.get(0);
			if (root.getName().equals("log")) {
				report = WITSMLReports.createLogReport(fragment, context);
			} else if (root.getName().equals("trajectory")) {
				report = WITSMLReports.createTrajectoryReport(root, context);
			}
			if (report != null) {
				File f = new File(reportDir.getAbsoluteFile() + File.separator + "fragment_" + hashcode + "_" + (count + 1) + ".txt");
				FileWriter writer = null;
				try {
					writer = new FileWriter(f);
					writer.append(report);
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (Exception ex) {}
					}
				}
			}
		}
	}
	
	/**
	 * New source and sink connectors are made for every fragment. The mapping class is found by
	 * reflection and must have a (RepositoryConnector, RepositoryConnector) constructor.
	 */
	private final void processFragment(Vector<WITSMLDocumentPart> fragment, 
									   WITSMLContext context,
									   String hashcode) throws Exception {
		WITSMLConnector source = new WITSMLConnector();
		source.setContext(context);
		source.setConnectorAsSource();

		WDSConnectionData wcd = new WDSConnectionData();
		wcd.setHostName(dest.getHostName());
		
		WDSConnector sink = new WDSConnector(wcd);
		sink.setConnectorAsSink();

		if (!sink.isConnected()) {
			sink.establishConnection();
			sink.getRepository().setProject(dest);
		}
		
		Class xlat = Class.forName(RepositoryType.WITSML.getRepositoryMappingClass(RepositoryType.WDS));
		Constructor<MappingEngine> ctor = xlat.getConstructor(new Class[] { RepositoryConnector.class, RepositoryConnector.class });
		MappingEngine me = ctor.newInstance(new Object[] { source, sink });
		me.setOption("UpdateMode", "Update");
		me.setOption("FragmentHashCode", hashcode);	
		// The same map is shared by all fragments and persisted by saveVersionMapFile.
		me.getOptions().put("wdsVersionMap", wdsVersionMap);
		/*
		 * Set ProcessTogether option
		 */
		if (fragment.get(0).getName().equals("log"))
			me.setOption("ProcessTogether", "true");
		// Translate to WDS
		me.setTranslatedObjects(new HashSet<>());
		me.resetTranslatedSet();
		me.invokeEngine(fragment, dest);
		// Write to sink
		Collection coll = me.getTranslatedObjects();
		if (coll != null && coll.size() != 0) {
			sink.getDataSink().writeToStore(coll, null);
		} else {
			// This exception ends the whole run in run().
			throw new Exception("No objects were translated for writing to the sink");
		}
	}
	
	private final void informListeners(WitsmlBulkImportEvent event) {
		// Listeners are called on the import thread while the list is locked. Each listener's
		// exceptions are caught so the others are still informed.
		synchronized (listeners) {
			for (Iterator itor = listeners.iterator(); itor.hasNext(); ) {
				try {
					WitsmlBulkImportListener l = (WitsmlBulkImportListener)itor.next();
					l.witsmlBulkImportEvent(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Ordered by lowest file index. Ties fall to Object.hashCode(), not to the hashCode field.
	 */
	public class FragmentBucket implements Comparable<FragmentBucket> {
		
		private String hashCode;
		
		private int firstIndex;
		
		private TreeSet<String> files;
		
		public FragmentBucket(String hashCode) {
			// Starts at MAX_VALUE so the first added index always becomes firstIndex.
			this.firstIndex = Integer.MAX_VALUE;
			this.files = new TreeSet<String>(new FragmentComparator());
			this.hashCode = hashCode;
		}

		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(FragmentBucket o) {
			int ret = this.firstIndex - o.firstIndex;
			return (ret == 0) ? this.hashCode() - o.hashCode() : ret;
		}

		public final TreeSet<String> getFiles() {
			return files;
		}
		
		public final void addFile(String file, int index) {
			files.add(file);
			if (index < firstIndex)
				firstIndex = index;
		}
		
		public final String getHashCode() {
			return hashCode;
		}
	}
	
	/**
	 * Orders file names by the text after the last '_'; for example, "3.xml" comes before
	 * "12.xml". Names with the same suffix compare equal, so a bucket keeps only the first of
	 * them.
	 */
	public class FragmentComparator implements Comparator<String> {

		public int compare(String o1, String o2) {
			int l1 = o1.lastIndexOf('_');
			int l2 = o2.lastIndexOf('_');
			// A name that passes addFile's split with only '.' separators throws here as soon as
			// it is added.
			if (l1 == -1 || l2 == -1)
				throw new RuntimeException("Source files must take the form log_[0-9]+_[0-9]+.xml");
			String s1 = o1.substring(l1 + 1);
			String s2 = o2.substring(l2 + 1);
			return NaturalOrderComparator.naturalComparator.compare(s1, s2);
		}
	}

	/**
	 * Returns the WITSMLContext associated with this 
	 * bulk import process
	 * 
	 * @return WITSMLContext
	 */
	public final WITSMLContext getWITSMLContext() {
		return context;
	}
	
	/**
	 * Set the WITSMLContext for this bulk import process, by
	 * default, the process will attempt to determine the WITSMLContext
	 * automatically by inspecting the first source file found
	 * 
	 * @param context
	 */
	public final void setWITSMLContext(WITSMLContext context) {
		this.context = context;
	}
	
	/**
	 * Returns the filter type being used
	 * 
	 * @return filter type
	 */
	public final String getWITSMLFilterType() {
		return filterType;
	}
	
	/**
	 * Set a filter on the type of source files to be processed
	 * 
	 * @param filterType
	 */
	public final void setWITSMLFilterType(String filterType) {
		this.filterType = filterType;
	}

	/**
	 * Returns the filter UID being used
	 * 
	 * @return filter UID
	 */
	public final String getWITSMLFilterUid() {
		return filterUid;
	}
	
	
	/**
	 * Set a filter on the uid of source files to be processed
	 * 
	 * @param filterUid
	 */
	public final void setWITSMLFilterUid(String filterUid) {
		this.filterUid = filterUid;
	}

	public final File getReportDir() {
		return reportDir;
	}

	public final void setReportDir(File reportDir) {
		// A path that is not a directory is ignored and the previous value kept.
		if (reportDir.isDirectory())
			this.reportDir = reportDir;
	}

	public final boolean isRemoveSets() {
		return removeSets;
	}

	public final void setRemoveSets(boolean removeSets) {
		this.removeSets = removeSets;
	}
	
	public final File getVersionMapFile() {
		return versionMapFile;
	}
	
	/**
	 * Loads the map at once, so this must be called before start. A read failure leaves the
	 * current map in place.
	 */
	public final void setVersionMapFile(File versionMapFile) {
		this.versionMapFile = versionMapFile;
		if (versionMapFile != null && versionMapFile.exists() && versionMapFile.isFile()) {
			ObjectInputStream out = null;
			try {
				out = new ObjectInputStream(new FileInputStream(versionMapFile));
				wdsVersionMap = (HashMap<String, Integer>)out.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {}
				}
			}
		}
	}
	
	private final void saveVersionMapFile() {
		if (versionMapFile != null) {
			ObjectOutputStream out = null;
			try {
				// Overwrites the file at the end of every run.
				out = new ObjectOutputStream(new FileOutputStream(versionMapFile));
				out.writeObject(wdsVersionMap);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {}
				}
			}
		}
	}
		
	public static void main(String[] args) {
		System.setProperty("com.vallavio.aberdeen.interop.wds.WDSSet.debug", "true");
		System.setProperty("com.vallavio.aberdeen.interop.wds.WDSSet.path", "D:/temp/WDSSet");
		String dataHost = "wds-host.example";
		String wellName = "opslinktest";	
		String projName = "SAMPLEREPLAY";
		String username = System.getProperty("user.name");
		String hostName = null;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {}
		WDSDataItem dest = new WDSDataItem("well", wellName, dataHost, projName, "", "", null);
		dest.setUsername(username);
		dest.setDisplayHost(hostName);
		try {
			// Sample driver: sets the context explicitly, removes existing sets, and prints each
			// event.
			WitsmlBulkImport imp = new WitsmlBulkImport("d:/temp/x2/sample.zip", dest, 0);
			imp.setWITSMLContext(WITSMLContext.VERSION_1_3_1);
			imp.setReportDir(new File("d:/temp/WDSSet"));
			imp.setRemoveSets(true);
			imp.setVersionMapFile(new File("d:/temp/wdsVersion.map"));
			imp.addListener(new WitsmlBulkImportListener() {
				public void witsmlBulkImportEvent(WitsmlBulkImportEvent e) {
					System.out.println("Fragment " + (e.getIndex() + 1) + " of " + e.getCount() + ": " + ((e.getStatus() == WitsmlBulkImportEvent.STATUS_PROCESSED) ? "Processed" : ((e.getStatus() == WitsmlBulkImportEvent.STATUS_SKIPPED) ? "Skipped" : "Failed")) + ": " + e.getName() + ": " + (e.getTime() / 1000.0f) + "s");
				}
			});
			imp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public final boolean isShutdownFlag() {
		return shutdownFlag;
	}

	public final void setShutdownFlag(boolean shutdownFlag) {
		this.shutdownFlag = shutdownFlag;
	}
		
}
