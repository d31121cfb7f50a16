/*
 * Drives a WDS set through a repository connection as a command-line exercise. The constructor
 * connects and binds one WDSSet to a data item. main then runs a fixed sequence of steps chosen by
 * the first argument. Each step is a private method that works on the shared wdsSet, times itself
 * with the shared StopWatch and prints the elapsed time. Steps that read existing logs call
 * loadLogHeaders before logLogs, and the new, delete and aperiodic sequences end with
 * saveLogs(false).
 */
package com.vallavio.aberdeen.interop.wds;

import com.vallavio.aberdeen.util.StopWatch;

import java.net.URI;
import java.util.Vector;

public class WDSSetTest
{
	/**
	 * Set that every step works on; if the constructor fails it stays null, but the process has
	 * already exited by then.
	 */
	private WDSSet wdsSet					= null;
	
	/**
	 * Shared by all timed steps; each step calls start() and prints the watch after stop(), so the
	 * steps must run one after another, never nested.
	 */
	private StopWatch watch = new StopWatch();
	
	/**
	 * Any failure, including a refused connection, prints the stack trace and ends the process
	 * with status -1, so later steps can rely on wdsSet being set.
	 */
	public WDSSetTest(WDSDataItem wdsItem)
	{
		try
		{
			WDSConnectionData data = new WDSConnectionData(new URI("pns://pnshost.example:5068"));
	
			WDSConnector connector = new WDSConnector(data);
			
			// establishConnection reports failure by returning false; throwing here sends that
			// case to the same exit path as thrown errors.
			if (!connector.establishConnection())
			{
				throw new Exception("Unable to connect");
			}
			
			System.out.println("Connected!");
			
			WDSRepository repository = connector.getRepository();
			
			wdsSet = new WDSSet(repository, wdsItem);
			
			repository.getWDSDataItems(wdsItem);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(-1);
		}
	}
	
	/**
	 * Frame count for createLogs and populateNewLog; with depth refValue * 100.0, the last depth
	 * written is 549 * 100 = 54900, which findIndexes looks up.
	 */
	private static final int NUM_FRAMES = 550;

    /**
     * Fixed, unevenly spaced depths for the aperiodic log; its 50 entries cap how many samples
     * createAperiodic can write.
     */
    private static final double [] VALUES = { 81, 188, 252, 349, 485, 569, 700, 761, 805, 926, 1093, 1146, 1295, 1330, 1413, 1517, 1641, 1800,
                                              1894, 1910, 2099, 2165, 2252, 2337, 2436, 2506, 2632, 2719, 2878, 2916, 3002, 3180, 3286, 3350, 3458, 3576,
                                              3626, 3729, 3819, 3968, 4054, 4169, 4248, 4330, 4473, 4574, 4682, 4791, 4840, 4922 };	
	
    public static void main(String [] args)
	{
	    Runtime rt = Runtime.getRuntime();
	    
	    // Prints used heap, total minus free, in bytes; it is printed again after the run for
	    // comparison.
	    System.out.println("Heap Size: " + (rt.totalMemory() - rt.freeMemory()));
	    
		WDSDataItem wdsItem = new WDSDataItem ("set","SAMPLE_TEST","pnshost.example", "TEST","DIRECTIONAL","", null);
		
		wdsItem.setUsername("testuser");
		
		WDSSetTest setTest = new WDSSetTest(wdsItem);
		
		// The command line is ignored; the aperiodic log is always extended
		args = new String[] { "-extendaperiodic" };
		
		// Only the first argument is checked, against these flags by position; a flag that matches
		// none runs no step.
		String [] validParams = { "-load", "-loadAndAdd", "-new", "-delete", "-aperiodic", "-extendaperiodic" };
		
		if (args.length > 0)
		{
		    // Headers must be loaded before the log data, which dumpLogs and findIndexes then
		    // read.
		    if (args[0].equals(validParams[0]))
		    {
			// Load
	            setTest.loadLogHeaders();
	            setTest.logLogs();
	            setTest.dumpLogs();
	            setTest.findIndexes();
		    }
		    else if (args[0].equals(validParams[1]))
		    {
			// Load and add
	            setTest.loadLogHeaders();
	            // The new logs are declared before the data is loaded, so populateNewLog finds DLS
	            // and TOOLFACE and walks the loaded frames.
	            setTest.createNewLogs();
	            setTest.logLogs();
	            setTest.dumpLogs();
	            setTest.populateNewLog();
	            setTest.dumpLogs();
		    }
		    else if (args[0].equals(validParams[2]))
		    {
			// New
	            System.out.println("Heap Size: " + (rt.totalMemory() - rt.freeMemory()));
	            // createLogs writes the three logs that findIndexes later looks up by name.
	            setTest.createLogs();
	            setTest.saveLogs(false);
	            setTest.findIndexes();
		    }
		    else if (args[0].equals(validParams[3]))
		    {
			// Delete
	            setTest.loadLogHeaders();
	            setTest.logLogs();
	            setTest.dumpLogs();
	            setTest.deleteLogs();
	            setTest.dumpLogs();
	            setTest.saveLogs(false);
		    }
		    else if (args[0].equals(validParams[4]))
		    {
			// create aperiodic log
			setTest.createAperiodic(10);
			setTest.saveLogs(false);
		    }
		    else if (args[0].equals(validParams[5]))
		    {
			// extend an aperiodic log
			setTest.createAperiodic(20);
			setTest.saveLogs(false);
		    }
		}
		
		System.out.println("Heap Size: " + (rt.totalMemory() - rt.freeMemory()));
		
		System.exit(0);
	}

    private void createAperiodic(int samples)
    {
	// Builds DEPTH, INC and AZI the same way createLogs does, but the depths come from VALUES and
	// the frame count comes from samples.
	watch.start();
	
	WDSSet.LogInfo logInfo = wdsSet.createLog("DEPTH");
		
	logInfo.setType(5);
	logInfo.setVersion(1);
	logInfo.setUnits("METRES");
	// Only DEPTH is given a sampling type.
	logInfo.setSamplingType(0);

	// Add this log to the Set
	wdsSet.addLog(logInfo);
	
	logInfo = wdsSet.createLog("INC");
	
	logInfo.setType(5);
	logInfo.setVersion(1);
	logInfo.setUnits("DEGA");

	// Add this log to the Set
	wdsSet.addLog(logInfo);
	
	logInfo = wdsSet.createLog("AZI");
	
	logInfo.setType(5);
	logInfo.setVersion(1);
	logInfo.setUnits("DEGA");

	// Add this log to the Set
	wdsSet.addLog(logInfo);		
	
	// Indexes 0 to 2 in the writes below address the three logs added above.
	WDSSet.LogFrameWalker writeFrameWalker = wdsSet.newFrameWalker(false);
		
	// Clamps the request to the table size; for example, a request for 60 writes 50 frames.
	samples = Math.min(VALUES.length, samples);
			
	for (int refValue = 0; refValue < samples; refValue++)
	{				
	    // nextFrame is called before each write, so every sample goes into a new frame.
	    writeFrameWalker.nextFrame();
			
	    writeFrameWalker.setLogDoubleValue(0, VALUES [refValue]);
	    // INC and AZI are the cosine and sine of the frame number in radians; for example, frame 1
	    // gives about 0.540 and 0.841.
	    writeFrameWalker.setLogDoubleValue(1, Math.cos(refValue));
	    writeFrameWalker.setLogDoubleValue(2, Math.sin(refValue));			
	}				

        watch.stop();
        
        System.out.println("createLogs took " + watch);		
    }
    
    private void deleteLogs()
    {	
    }

    /**
     * Loads the log data into the set; every sequence here calls loadLogHeaders first, and any
     * failure ends the process with status -1.
     */
    private void logLogs()
    {
	try
	{
	    wdsSet.loadLogs();
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    System.exit(-1);
	}
    }
	
    /**
     * Reads the log headers only; any failure ends the process with status -1.
     */
    private void loadLogHeaders()
    {
	try
	{
	    wdsSet.loadLogHeaders();
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    System.exit(-1);
	}
    }

    private void createLogs()
    {
        watch.start();
        
	WDSSet.LogInfo logInfo = wdsSet.createLog("DEPTH");
		
	logInfo.setType(5);
	logInfo.setVersion(1);
	logInfo.setUnits("METRES");
	logInfo.setSamplingType(0);

	// Add this log to the Set
	wdsSet.addLog(logInfo);
	
	logInfo = wdsSet.createLog("INC");
	
	logInfo.setType(5);
	logInfo.setVersion(1);
	logInfo.setUnits("DEGA");

	// Add this log to the Set
	wdsSet.addLog(logInfo);
	
	logInfo = wdsSet.createLog("AZI");
	
	logInfo.setType(5);
	logInfo.setVersion(1);
	logInfo.setUnits("DEGA");

	// Add this log to the Set
	wdsSet.addLog(logInfo);		
	
	WDSSet.LogFrameWalker writeFrameWalker = wdsSet.newFrameWalker(false);
		
	for (int refValue = 0; refValue < NUM_FRAMES; refValue++)
	{				
	    writeFrameWalker.nextFrame();
			
	    // Depths step by 100, from 0.0 at frame 0 to 54900.0 at frame 549.
	    writeFrameWalker.setLogDoubleValue(0, refValue * 100.0);
	    writeFrameWalker.setLogDoubleValue(1, Math.cos(refValue));
	    writeFrameWalker.setLogDoubleValue(2, Math.sin(refValue));			
	}				

        watch.stop();
        
        System.out.println("createLogs took " + watch);
    }

    private void createNewLogs()
    {
        watch.start();
        
        // Create a couple of logs to add to the Set
	WDSSet.LogInfo logInfo = wdsSet.createLog("DLS");
		
	logInfo.setType(5);
	logInfo.setVersion(1);
	logInfo.setUnits("DEGA");

	// Add this log to the Set
	wdsSet.addLog(logInfo);
	
	logInfo = wdsSet.createLog("TOOLFACE");
	
	logInfo.setType(5);
	logInfo.setVersion(1);
	logInfo.setUnits("DEGA");

	// Add this log to the Set
	wdsSet.addLog(logInfo);
	
	watch.stop();
	
	System.out.println("createNewLogs took " + watch);		
    }

    private void populateNewLog()
    {
        watch.start();

	// Now lets add some data
	WDSSet.LogInfo dlsLog = wdsSet.getLogHeader("DLS");
	WDSSet.LogInfo toolfaceLog = wdsSet.getLogHeader("TOOLFACE");
		
	Vector<WDSSet.LogInfo> logList = new Vector<WDSSet.LogInfo>(2);
	logList.add(dlsLog);
	logList.add(toolfaceLog);
		
	// The walker covers only DLS and TOOLFACE, so value index 0 is DLS and index 1 is TOOLFACE.
	WDSSet.LogFrameWalker writeFrameWalker = wdsSet.newFrameWalker(false, logList);
		
	// Starts on the first existing frame instead of appending new frames.
	writeFrameWalker.firstFrame();
	
	for (int refValue = 0; refValue < NUM_FRAMES; refValue++)
	{				
	    // The values are shifted by 0.05 rad from the INC and AZI values in createLogs.
	    writeFrameWalker.setLogDoubleValue(0, Math.cos(((double) refValue) + 0.05));
	    writeFrameWalker.setLogDoubleValue(1, Math.sin(((double) refValue) + 0.05));	

	    // nextFrame is skipped after the last value, so the walker stops on frame 549 and does not
	    // move past the end.
	    if (refValue < (NUM_FRAMES - 1))
	    {
		writeFrameWalker.nextFrame();
	    }
	}				

	watch.stop();
	
	System.out.println("populateNewLogs took " + watch);
    }

    private void saveLogs(boolean force)
    {
        watch.start();
        
	try
	{
	    // Every caller in main passes false.
	    wdsSet.saveLogs(force);
	}
	catch (WDSRepositoryException e)
	{
	    e.printStackTrace();
	    System.exit(-1);
	}

	watch.stop();
	
	System.out.println("saveLogs took " + watch);
    }

    private void dumpLogs()
    {
        watch.start();

	System.out.println("=========================================");
		
	// Headers are read by position, from 0 up to the header count.
	int logCount = wdsSet.getLogHeaderCount();
		
	for (int refLog = 0; refLog < logCount; refLog++)
	{
	    WDSSet.LogInfo log = wdsSet.getLogHeader(refLog);
		
	    // Status 2 marks a deleted log
	    if (log.getStatus() != 2)
	    {
	        System.out.println(log);
	    }		
	}
		
	// The frame values are printed after all the non-deleted headers.
	wdsSet.dumpFrameData(System.out);
		
	System.out.println("=========================================");	

        watch.stop();
        
        System.out.println("dumpLogs took " + watch);
    }

    private void findIndexes()
    {
        watch.start();

	Vector<WDSSet.LogInfo> logList = new Vector<WDSSet.LogInfo>(2);
	logList.add(wdsSet.getLogHeader("DEPTH"));
	logList.add(wdsSet.getLogHeader("AZI"));
		
	// Index 0 searches DEPTH and index 1 searches AZI, following the order of logList.
	WDSSet.LogFrameWalker readFrameWalker = wdsSet.newFrameWalker(false, logList);		
	
	// After createLogs, 0.0 and 2000.0 are the depths of frames 0 and 20 and 54900.0 is the depth
	// of frame 549; 1001.0 lies between frame 10 (1000) and frame 11 (1100).
	System.out.println("Ref 0 at frame " + readFrameWalker.findValueIndex(0, 0.0));
	System.out.println("Ref 54900.0 at frame " + readFrameWalker.findValueIndex(0, 54900.0));
	System.out.println("Ref 2000.0 at frame " + readFrameWalker.findValueIndex(0, 2000.0));
	System.out.println("Ref 1001.0 at frame " + readFrameWalker.findValueIndex(0, 1001.0));
	// This is sin(5), the AZI value that createLogs writes at frame 5.
	System.out.println("Azi -0.9589242746631385 at frame " + readFrameWalker.findValueIndex(1, -0.9589242746631385));

        watch.stop();
        
        System.out.println("findIndexes took " + watch);
    }	
}
