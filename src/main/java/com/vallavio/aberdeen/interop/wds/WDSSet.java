package com.vallavio.aberdeen.interop.wds;

import com.vallavio.LOG.DataDirection;
import com.vallavio.LOG.DataSampling;
import com.vallavio.LOG.GLDBObjNotFound;
import com.vallavio.LOG.GLDBObjSaveFailed;
import com.vallavio.LOG.GLDBServer;
import com.vallavio.LOG.KeyInfo;
import com.vallavio.LOG.KeyType;
import com.vallavio.LOG.LogData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.InteropLogger;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 Encapsulates the concept of an Aberdeen/GLDB Log Set.
 */
public class WDSSet
{
	/** string log type */
	static public final int TYPE_STRING		= 1;
	/** double log type */
	static public final int TYPE_DOUBLE		= 5;
	/** float (real) log type */
	static public final int TYPE_FLOAT		= 4;
	/** integer log type */
	static public final int TYPE_INTEGER		= 3;
	/** integer (8bit signed) log type */
	static public final int TYPE_INTEGER_8		= 6;
	/** integer (8bit unsigned - 0..255) log type */
	static public final int TYPE_U_INTEGER_8	= 7;
	/** integer (16bit signed) log type */
	static public final int TYPE_INTEGER_16		= 8;
	/** integer (16bit unsigned - 0..65535) log type */
	static public final int TYPE_U_INTEGER_16	= 9;
	/** unknown log type */
	static public final int TYPE_UNKNOWN	= -1;

	/** Continuous interpolation */
	static public final int SAMPLING_CONTINUOUS	= 0;
	/** Point interpolation */
	static public final int SAMPLING_POINT	= 1;
	/** Tops interpolation */
	static public final int SAMPLING_TOPS	= 2;
	
	/** Direction type values increase */
	static public final int DIRECTION_INCREASING = 1;
	
	/** Direction type values decrease */
	static public final int DIRECTION_DECREASING = 2;
	
	/** Random or unknown direction type - log values may increase or decrease */
	static public final int DIRECTION_RANDOM = 0;
		
	/**
	 * Frames are held in blocks of this many frames; each ByteBuffer in frameData has room for
	 * FRAME_BLOCK_SIZE * frameSize bytes and its limit marks the frames in use.
	 */
	private static final int FRAME_BLOCK_SIZE=200;
 
 	private WDSPns3Repository	repository = null;
 	
 	/** The data item describing the Set object */
 	private WDSDataItem	setDataItem = null;
 	/** A Vector of LogInfo objects describing the logs contained in this Set */
	private Vector	 	logs = new Vector();
	/** A Vector of LogInfo objects describing the logs deleted from this Set */
	private Vector	 	deletedLogs = new Vector();
	/** A Vector of ByteBuffers containing the data values */
	private Vector		frameData = new Vector();
	/** Records the size of each depth entry */
	private int			frameSize = 0;

	/**
	 * Shared by all sets; getNextFileNumber hands out 1, 2, 3 and so on under the class lock.
	 */
	private static int fileCount = 0;
	private        String filePrefix;

	public final boolean hasFrameData()
	{
		// True once frames are loaded or a writable walker has created a block.
		return frameData.size() > 0;
	}

	/**
	 * Creates a new WDSSet given the supplied WDSDataItem, which must be a Set type.
	 */
	public WDSSet(WDSRepository r, WDSDataItem o)
		throws IllegalArgumentException, NullPointerException
	{
		if (o == null) {
			throw new NullPointerException("WDSDataItem must be specified");
		}
		if (o.getDataType() != WDSDataItem.SET) {
			throw new IllegalArgumentException("WDSDataItem must be a set");
		}
		// The repository must be a WDSPns3Repository; any other type fails this cast with a
		// ClassCastException.
		this.repository = (WDSPns3Repository)r;
		setDataItem = o;
	}

	/**
	 * Get the associated WDSPns3Repository.
	 */
	public WDSRepository getRepository()
	{
		return((WDSRepository)this.repository);
	}
	
	/**
	 * Return a copy of the original WDSDataItem for this Set.
	 */
	public WDSDataItem getSetDataItem()
	{
		WDSDataItem item = null;
		// Callers get a clone, so changes to it do not reach this set's item; null if cloning is
		// not supported.
		try { item = (WDSDataItem)this.setDataItem.clone(); } catch (CloneNotSupportedException ignored) {}
		return(item);
	}

	/**
	 * Retrieves all the Log header data associated with this Set.
	 * For each Log, a LogInfo object will be created an encapsulate the LogData.
	 * Log values and only contained in the LogInfo object once data has been requested.
	 * @see #loadLogs() loadLogs
	 * @exception UnreadableStudyException On failure to get the log
	 */
	public final void loadLogHeaders()
		throws UnreadableStudyException
	{
		this.loadLogHeaders(false);
	}
	
	/**
	 * Retrieves all the Log header data associated with this Set.
	 * For each Log, a LogInfo object will be created an encapsulate the LogData.
	 * Log values and only contained in the LogInfo object once data has been requested.
	 * @see #loadLogs() loadLogs
	 * @param server true to use the WDS Server otherwise pns3
	 * @exception UnreadableStudyException On failure to get the log
	 */
	public final void loadLogHeaders(boolean server)
		throws UnreadableStudyException
	{
		loadLogHeaders(server, -1);
	}

	/**
	 * A sid of -1 opens and closes a session here; otherwise the caller's session is used and left
	 * open. If the session cannot be opened the method returns without loading anything.
	 */
	private final void loadLogHeaders(boolean server, int sid)
		throws UnreadableStudyException
	{
		Vector logItems = null;
		
		if (server) {
			boolean opened = false;
			
			// A failure to select the project is ignored.
			try { this.repository.setProject(this.setDataItem); } catch (WDSRepositoryException ex) {}

			if (sid == -1) {
				try { 
					sid = this.repository.openSession(this.setDataItem.getProjName());
					opened = true;
				}
				catch (Exception ex) {
					return;
				}
			}
			
			KeyInfo key = new KeyInfo(sid, KeyType.KeySet, setDataItem.getWellName(), setDataItem.getSetName(), "", 0, "", 0, 0);
			KeyInfo[] logs = null;
			GLDBServer gldb = this.repository.getWdsServer();
			try {
				// A set missing on the server leaves logs null, so nothing is loaded.
				logs = gldb.list(key, KeyType.KeyName);
			} catch (GLDBObjNotFound ex) {}
	
			if (logs != null && logs.length > 0) {
				logItems = new Vector(logs.length);
				for (int i = 0; i < logs.length; i++) {
					if (logs[i].type == KeyType.KeyLog) {
						try {
							LogData ld = gldb.queryLogHeader(logs[i]);
							WDSDataItem item = new WDSDataItem("log", this.setDataItem.getProjName(), this.setDataItem.getHostName(), this.setDataItem.getWellName(), this.setDataItem.getSetName(), ld.name, null);
							item.setDataObject(ld);
							item.setDisplayHost(this.setDataItem.getDisplayHost());
							item.setUsername(this.setDataItem.getUsername());
	
							// Reference logs are added as the first item so the first log
							// in the array can be considered to be the actual reference log.
							if ((ld.isReference)) {
								logItems.add(0, item);
							} else {
								logItems.add(item);
							}							
						} catch (GLDBObjNotFound ex) {}
					}
				}
			}

			if (opened) {
				this.repository.closeSession(sid);
			}
		} else {
			Collection logs = this.repository.getWDSDataItems(this.setDataItem);
		
			if(logs != null && logs.size() > 0)
			{
				logItems = new Vector(logs.size());
				Iterator it = logs.iterator();
				while( it.hasNext()) {
					WDSDataItem each = (WDSDataItem)it.next();
					if(each.getDataObject() instanceof LogData) {
						if(((LogData)each.getDataObject()).isReference) {
							logItems.add(0, each);
						} else {
							logItems.add(each);
						}
					}
				}
			}
		}
		
		// Headers go through addLog in this order, so the reference gets offset 0 and the others
		// follow; logs already in the set make addLog throw.
		if (logItems != null) {
			for(int ii=0; ii < logItems.size(); ii++) {
				WDSDataItem	item = (WDSDataItem)logItems.get(ii);
				LogInfo logInfo = new LogInfo(item, (LogData)item.getDataObject());
				addLog(logInfo);
			}
		}
	}
	
	/**
	 Retrieves only the Log header data associated with this Set and only for those
	 Logs listed in the specified collection.
	 For each Log, a LogInfo object will be created an encapsulate the LogData.
	 Log values and only contained in the LogInfo object once data has been requested.
	 @see #loadLogs() loadLogs
	 @param logs The collection of WDSDataItems for the Logs to retrieve 
	 @exception UnreadableStudyException On failure to get the log
	 @exception IllegalArgumentException If any of the logs cannot be found in this Set
	 */
	public final void loadLogHeaders(Collection logs)
		throws UnreadableStudyException
	{
		// Every requested log must be in the repository's list for this set, matched with equals.
		final Collection logItems = this.repository.getWDSDataItems(this.setDataItem);
		final Vector refLogItems = new Vector(logs.size());
		boolean refFirst = false;

		for(Iterator i1=logs.iterator(); i1.hasNext(); )
		{
			final WDSDataItem	each = (WDSDataItem)i1.next();
			
			boolean found = false;
			for(Iterator i2=logItems.iterator(); i2.hasNext(); )
			{
				final WDSDataItem item = (WDSDataItem)i2.next();
				if(item.equals(each))
				{
					found = true;
					
					// Reference logs are added as the first item so the first log
					// in the array can be considered to be the actual reference log.
					if (((LogData)each.getDataObject()).isReference) {
						refLogItems.add(0, item);
						refFirst = true;
					} else {
						refLogItems.add(item);
					}
					break;
				}
			}
			if( !found ) {
				throw new IllegalArgumentException("Unable to locate Log: " + each.getName());
			}
		}

		// If reference log isn't flagged as the reference log then logs in the collection
		// don't contain the reference log from the Set. Without this we won't properly
		// update the reference log frameOffset values for any new logs being added to this Set.
		if (refFirst != true) {
			for (Iterator i1=logItems.iterator(); i1.hasNext(); ) {
				final WDSDataItem	each = (WDSDataItem)i1.next();
				if (((LogData)each.getDataObject()).isReference) {
					refLogItems.add(0, each);
					refFirst = true;
					break;
				}
			}
		}

		for(int ii=0; ii < refLogItems.size(); ii++) {
			WDSDataItem	item = (WDSDataItem)refLogItems.get(ii);
			// Logs already in the set are skipped here rather than rejected.
			if (getLogIndex(item) == -1) {
				LogInfo logInfo = new LogInfo(item, (LogData)item.getDataObject());
				addLog(logInfo);
			}
		}
	}

	/**
	 Retrieves only the Log header data associated with this Set and only for the specified Log.
	 For the Log, a LogInfo object will be created an encapsulate the LogData.
	 Log values and only contained in the LogInfo object once data has been requested.
	 @see #loadLogs() loadLogs
	 @param logData The WDSDataItem for the Log to lookup
	 @exception UnreadableStudyException On failure to get the log
	 @exception IllegalArgumentException If the log cannot be found in this Set
	 */
	public final void loadLogHeader(WDSDataItem logData)
	throws UnreadableStudyException
	{
		// Abort if the specified Log already is part of this Set.
		if (getLogIndex(logData) != -1) {
			return;
		}
		
		final Collection logItems = this.repository.getWDSDataItems(this.setDataItem);
		WDSDataItem found = null;
		
		for(Iterator iter=logItems.iterator(); iter.hasNext(); )
		{
			final WDSDataItem	each = (WDSDataItem)iter.next();
			if(each.equals(logData))
			{
				found = each;
				break;
			}
		}
		if(found == null) {
			throw new IllegalArgumentException("Unable to locate Log: " + logData.getName());
		}

		LogInfo logInfo = new LogInfo(found, (LogData)found.getDataObject());
		addLog(logInfo);
	}

	/**
	 Loads the Log values given the Log headers.
	 @see #loadLogHeaders() loadLogHeaders
	 @exception WDSRepositoryException On failure to query any Log
	 @exception IllegalStateException If values have already been loaded or added
	 */
	public final void loadLogs()
		throws WDSRepositoryException
	{
		loadLogs(-1);
	}

	private final void loadLogs(int sid)
		throws WDSRepositoryException
	{
		// With no headers there is nothing to key the query on, so loading does nothing.
		if( this.logs == null || this.logs.isEmpty() )
		{
			return;
		}
		
		// Loading appends blocks to frameData, so a second load would duplicate the frames.
		if( this.frameData.size() > 0 )
		{
			throw new IllegalStateException("Log data already loaded/suplimented");
		}
		
		// Prepare for GLDB usage
		GLDBServer gldb = this.repository.getWdsServer();
 		KeyInfo key = new KeyInfo();
		int qh = -1;
		int session = -1;
 		
		try
		{
			// Build the primary log key
			LogInfo referenceLog = (LogInfo)this.logs.firstElement();
			if (sid == -1) {
				session = this.repository.openSession(this.setDataItem.getProjName());
			} else {
				session = sid;
			}
			final Object[] likeKey = new Object[] { this.setDataItem.getWellName(), this.setDataItem.getSetName(), referenceLog.getName(), Integer.valueOf(referenceLog.getVersion()) };
			key.type  = KeyType.KeyLog;
			key.well  = WDSStringValidate.validateName((String)likeKey[0], 2);
			key.set   = WDSStringValidate.validateName((String)likeKey[1], 3);
			key.name  = WDSStringValidate.validateName((String)likeKey[2], 4);
			key.sid   = session;
			key.event = 0;
			key.interval = "";
			
			// Start the query
			qh = gldb.queryFrameBegin(key);
			
			// Reset log frame offsets;
			LogInfo prev = null, each = null;
			int totBytes = 0, newCount = 0;
			// Offsets are recomputed in list order, so after this loop each log starts where the
			// previous one ends and totBytes equals the frame width.
			for(int ii=0, max=this.logs.size(); ii < max; ii++)
			{
				each = (LogInfo)this.logs.get(ii);
				switch(each.status)
				{
					case LogInfo.STATUS_STORED:
						
						// Fetch the LogData from the Aberdeen server
						key.name = WDSStringValidate.validateName(each.getName(), 4);
						key.dtm = (int)(System.currentTimeMillis() / 1000);
						key.version = each.getVersion();
						each.logData = gldb.queryFrameHeader(qh, key);
						each.datumSize = each.getDatumSize();
						key.version = 0;
						
						break;
					case LogInfo.STATUS_NEW: newCount++;
					default: break;
				}
				if(prev != null) {
					each.frameOffset = prev.frameOffset + prev.datumSize;
				}
				totBytes += each.datumSize;
				prev = each;
			}
			
			byte[] data = null;
			
			// Setup variables for the smart copy...
			CopyInstruction[] ci = null;
			int cici = -1;
			if(newCount > 0)
			{
				// Copy instructions turn a server frame, which holds only the stored logs packed
				// back to back, into a local frame where new logs sit at their own offsets filled
				// with null bytes. Example: A stored 8 bytes, B new 4 bytes, C stored 4 bytes
				// gives a 16 byte local frame from a 12 byte server frame: copy [0,8), fill [8,12)
				// with B's null bytes, then copy [12,16) from server bytes 8 to 12.
				ci = new CopyInstruction[this.logs.size()];
				for( int ii=0, max=ci.length, srvOffset=0; ii < max; ii++ )
				{
					each = (LogInfo)this.logs.get(ii);
					switch(each.status)
					{
						case LogInfo.STATUS_STORED:
							// A stored log that starts where the previous copy range ends extends
							// that range, so a run of adjacent stored logs becomes one bulk copy
							// per frame.
							if(cici != -1 && ci[cici].bytes == null && ci[cici].to == each.frameOffset)
							{
								ci[cici].to = each.frameOffset + each.datumSize;
								ci[cici].toSrv = srvOffset + each.datumSize;
							}
							else
							{
								ci[++cici] = new CopyInstruction(each.frameOffset, each.frameOffset + each.datumSize, srvOffset, (srvOffset + each.datumSize));
							}
							srvOffset += each.datumSize;
							break;
						case LogInfo.STATUS_NEW:
							
							// Null values for the new columns
							byte[] newColBytes = each.getNullBytes();
							
							// Consecutive new logs likewise share one fill instruction whose byte
							// array is the concatenation of their null bytes.
							if(cici != -1 && ci[cici].bytes != null && ci[cici].to == each.frameOffset)
							{
								ci[cici].to = each.frameOffset + each.datumSize;
								byte[] newBytes = new byte[ci[cici].bytes.length + newColBytes.length];
								System.arraycopy(ci[cici].bytes, 0, newBytes, 0, ci[cici].bytes.length);
								System.arraycopy(newColBytes, 0, newBytes, ci[cici].bytes.length, newColBytes.length);
								ci[cici].bytes = newBytes;
							}
							else
							{
								ci[++cici] = new CopyInstruction(each.frameOffset, each.frameOffset + each.datumSize, newColBytes);
							}
							break;
						default: break;
					}
				}
			}

			// The frame count comes from the reference log header, which for a stored reference
			// was just refreshed by queryFrameHeader.
			int totalFrame = ((LogInfo)this.logs.get(0)).logData.frames;
					
			for(int ff=0; ff < totalFrame; ff += FRAME_BLOCK_SIZE)
			{
				final int From = ff;
				
				// Query in blocks of at most FRAME_BLOCK_SIZE frames
				final int To = From + Math.min(FRAME_BLOCK_SIZE, totalFrame - From);

				// Get the raw response from the server
				data = null;
				int numFrames = To - From;
				data = gldb.queryFrameValues(qh, From, To-1);					
				if (data.length > numFrames*frameSize) 
					System.out.println("Server returned " + data.length + "bytes, but expected " + numFrames*frameSize + "bytes");
				
				ByteBuffer frameBuffer = null;
				if(newCount == 0) {
					// A short final block is copied into a buffer with room for a full
					// FRAME_BLOCK_SIZE frames and its limit set to the received length, so a
					// writable walker can later append frames up to the block capacity.
					if (numFrames < FRAME_BLOCK_SIZE) {
						try{
							frameBuffer = ByteBuffer.wrap(new byte[frameSize*FRAME_BLOCK_SIZE]);
							frameBuffer.put(data);
							frameBuffer.limit(data.length);
						} catch (Exception ex) {
							System.out.println("frames=" + totalFrame + "; from=" + From + "; to=" + numFrames + "; frameSize=" + frameSize + ";");
							throw ex;
						}
					} else {
						// A full block uses the server array directly; its capacity is exactly
						// FRAME_BLOCK_SIZE frames only when the server returned numFrames *
						// frameSize bytes.
						frameBuffer = ByteBuffer.wrap(data);
					}
				} else {
					frameBuffer = ByteBuffer.wrap(new byte[frameSize*FRAME_BLOCK_SIZE]);
					
					// fis walks the server bytes strictly in order, so the stored logs must appear
					// on the server in the same order as in this set's log list; fromSrv and toSrv
					// are not consulted here.
					for(int fi=0, fis=0; fi < numFrames; fi++) {
						for(int cpi=0; cpi <= cici; cpi++) {
							CopyInstruction copyInst = ci[cpi];							
							if(copyInst.bytes != null) {
								frameBuffer.put(copyInst.bytes);
							} else {
								frameBuffer.put(data, fis, copyInst.to-copyInst.from);
								fis += copyInst.to-copyInst.from;
							}
						}
					}							
					frameBuffer.limit(frameBuffer.position());
				}
				this.frameData.add(frameBuffer);
			}
		}
		catch(Exception ex)
		{
			// Failures are logged here and rethrown; frameData may keep whatever blocks were
			// added before the failure.
			InteropLogger.logMessage(this.getClass(), Level.ERROR, "Failed to load Logs", ex);
			throw new WDSRepositoryException("Failed to load Logs", ex);
		}
		finally
		{
			// The frame query and, when opened here, the session are released on every path.
			if(qh != -1)
			{
				try { gldb.queryFrameEnd(qh); } catch(GLDBObjNotFound ex) {}
				qh = -1;
			}
			if (sid == -1) {
				this.repository.closeSession(session);
			}
		}
	}

	
	private final void deleteSet(int sid)
		throws WDSRepositoryException
	{

		KeyInfo keyInfo = new KeyInfo();
		keyInfo.dtm = (int)(System.currentTimeMillis() / 1000);
		keyInfo.type = KeyType.KeySet;
		keyInfo.well = WDSStringValidate.validateName(this.setDataItem.getWellName(), 2);
		keyInfo.set = WDSStringValidate.validateName(this.setDataItem.getSetName(), 3);
		keyInfo.name = "";
		keyInfo.sid = sid;
		keyInfo.event = 0;
		keyInfo.interval = "";
		
		GLDBServer gldb = this.repository.getWdsServer();
		try
		{
			if (gldb.exists(keyInfo).type.value() != KeyType._KeyMissing) {
				gldb.remove(keyInfo);
			}
		}
		catch(Exception ex) {
			InteropLogger.logMessage(this.getClass(), Level.ERROR, "Failed to remove set " + keyInfo.set, ex);
			// Any failure, including a failing exists call, is rethrown.
			throw new WDSRepositoryException("Failed to remove set", ex);
		}
	}
	
	private final void createSet(int sid)
		throws WDSRepositoryException
	{
	
		GLDBServer gldb = this.repository.getWdsServer();

		KeyInfo keyInfo = new KeyInfo();
		keyInfo.dtm = (int)(System.currentTimeMillis() / 1000);
		keyInfo.type = KeyType.KeySet;
		keyInfo.well = WDSStringValidate.validateName(this.setDataItem.getWellName(), 2);
		keyInfo.set = WDSStringValidate.validateName(this.setDataItem.getSetName(), 3);
		keyInfo.name = "";
		keyInfo.event = 0;
		keyInfo.interval = "";
		keyInfo.sid = sid;
		
		try {
			SetData sd = (SetData) this.setDataItem.getDataObject();
			// Without a stored SetData a minimal one with no properties is built.
			if(sd == null)
			{
				sd = new SetData();
				sd.name = WDSStringValidate.validateName(this.setDataItem.getSetName(), 3);
				sd.dtm = (int)(System.currentTimeMillis()/1000);
				sd.properties = new Property[0];
			}
			gldb.storeSet(keyInfo, sd);
		}
		catch(GLDBObjSaveFailed ex) {
			InteropLogger.logMessage(this.getClass(), Level.ERROR, "Failed to store Set : "+ this.setDataItem.getSetName(), ex);
			throw
			new WDSRepositoryException("Failed to store Set : "+ this.setDataItem.getSetName(), ex);
		}
		catch(Exception ex)
		{
			InteropLogger.logMessage(this.getClass(), Level.ERROR, "Unknown error occured whilst storing set : "+ this.setDataItem.getSetName(), ex);
			throw new WDSRepositoryException("Unknown error occured whilst storing set : "+ this.setDataItem.getSetName(), ex);
		}
	}
		
	/** Get the next available file count. Retrieves the next available number for debug file naming. */
	static public final synchronized int getNextFileNumber() { return(++fileCount); }
	
	/** Get the current debug file prefix. */
	public final String getFilePrefix() { return(this.filePrefix); }
	
	/** Set the debug file prefix. Use in conjuction with WDSSet.getNextFileNumber to get a new file number. */
	public final void setFilePrefix(String prefix) { this.filePrefix = prefix; }
	
	/**
	 Saves all the Log header data and drills (i.e. user values at each depth) values.
	 @param replace True to replace the complete set (i.e. delete all existing logs in the set and create a new one).
	 @throws WDSRepositoryException
	 */
	public final void saveLogs(boolean replace)
		throws WDSRepositoryException
	{
		saveLogs(replace, false, -1);
	}
	
	/**
	 Saves all the Log header data and drills (i.e. user values at each depth) values.
	 @param replace True to replace the complete set (i.e. delete all existing logs in the set and create a new one).
	 @param merge True to indicate that this set is being used as part of a merge operation
	 @param session The session to use, or -1 to open and close a new one
	 @throws WDSRepositoryException
	 */
	private final void saveLogs(boolean replace, boolean merge, int session)
		throws WDSRepositoryException
	{
		// Nothing is stored unless frames have been loaded or written.
		if(this.frameData.size() == 0)
		{
			throw new WDSRepositoryException("No log data available for storing");
		}
		
		GLDBServer gldb = this.repository.getWdsServer();
		KeyInfo keyGet = null;
		int sid = -1;
		int sh = -1;
		KeyInfo key = new KeyInfo();
		key.dtm = (int)(System.currentTimeMillis() / 1000);
		key.type = KeyType.KeySet;
		key.well = WDSStringValidate.validateName(this.setDataItem.getWellName(), 2);
		key.set = WDSStringValidate.validateName(this.setDataItem.getSetName(), 3);
		key.name = "";
		key.event = 0;
		key.interval = "";
		try
		{
			if (session == -1) {
				sid = this.repository.openSession(this.setDataItem.getProjName());
			} else {
				sid = session;
			}
			
			key.sid = sid;

			// l1 labels the whole if so the merge branch can jump straight to storing this set's
			// frames.
			l1:
			if (merge) {
				// No set manipulation required
			} else if (replace) {
				// This means the complete Set is to be deleted and rewritten
				this.deleteSet(sid);
				// Deleting and recreating drops every log the set held on the server.
				this.createSet(sid);
			} else {
				// We need to check if this is a new Set or one that already exists
				// If we need to create a new one, we do so and pick up from there
				
				// Check for existance
				keyGet = null;
				try
				{
					// A failing exists call counts as absent, so a new set is created.
					keyGet = gldb.exists(key);
				}
				catch(Exception ignored) {}

				if (keyGet == null) { //store complete dataSet
					this.createSet(sid);
				} else {
					
					// Make sure we aren't trying to replace the reference log with
					// a log that is not usuable with the exisitng set.
					LogData referenceLogData = null;

					{
						// Looks up the server's reference header; unreadable headers are skipped,
						// and a set that is not found leaves referenceLogData null, which below
						// means the set is rebuilt; other list failures abort the save.
						KeyInfo keys[] = null;
						int numLogs = 0;
						try {
							keys = gldb.list(key, KeyType.KeyLog);
							numLogs = keys != null ? keys.length : 0;
							for (int x=0; x<numLogs; x++) {
								// Log headers may be missing even though the set still lists them
								try {
									LogData logData = gldb.queryLogHeader(keys[x]);
									if (logData.isReference) {
										referenceLogData = logData;
										break;
									}
								} catch (GLDBObjNotFound ex1) {}
							}
						} catch (GLDBObjNotFound ex) {
						} catch (Exception ex) {
							throw new WDSRepositoryException("Failed to list logs of set " + this.setDataItem.getSetName(), ex);
						}
					}
					
					// Only a server reference whose sample rate is the -1E30 null marker is merged
					// with this set's reference; any other readable reference leaves the set as it
					// is before storing.
					if (referenceLogData != null && referenceLogData.sr == WDSConstants.MISS_DOUBLE) {
						// existing reads the server's current headers using the same session.
						WDSSet existing = new WDSSet(this.repository, this.setDataItem);
						try {
							existing.loadLogHeaders(true, sid);
						} catch (UnreadableStudyException ex) {
							InteropLogger.logMessage(this.getClass(), Level.ERROR, "Unable to load headers for existing set " + this.setDataItem.getSetName(), ex);
							throw new WDSRepositoryException("Unable to load headers for existing set " + this.setDataItem.getSetName());
						}
						
						// Skip the reference log
						for (int n=1, logs_size=this.getLogHeaderCount(); n < logs_size; n++) {
							// Logs this set also holds are dropped from existing so they are
							// written once, from this set.
							LogInfo log = this.getLogHeader(n);
							int logIdx = existing.getLogIndex(log);
							if (logIdx != -1) {
								existing.deleteLog(logIdx);
							}
						}
						// Clearing existing.deletedLogs keeps its save from removing those logs on
						// the server.
						existing.deletedLogs.clear();
						
						// With only the reference left in existing there is nothing to keep apart
						// from the reference itself.
						if (existing.getLogHeaderCount() != 1) {
							existing.loadLogs(sid);
							LogInfo e1 = this.getLogHeader(0);
							LogInfo e2 = existing.getLogHeader(0);
							// The two references can only be merged when their type and units
							// agree.
							if (e1.getType() == e2.getType() && e1.getUnits().equals(e2.getUnits())) {
								// wSet holds just the merged reference column built from the two
								// reference columns.
								WDSSet wSet = new WDSSet(this.repository, this.setDataItem);
								LogInfo nRef = wSet.createLog(e1.getName());
								nRef.setDirection(e1.getDirection());
								nRef.setKind(e1.getKind());
								nRef.setProject(e1.getProject());
								nRef.setProperties(e1.getProperties());
								nRef.setRepeat(e1.getRepeat());
								nRef.setType(e1.logData.type);
								nRef.setSampleRate(e1.getSampleRate());
								nRef.setSamplingType(e1.getSamplingType());
								nRef.setUnits(e1.getUnits());
								nRef.setVersion(e1.getVersion());
								
								wSet.addLog(nRef);
								
								// Loop over existing and new values and set the values into wSet.
								// getValue calls on the reference values should just return the values in order
								// ignoring any required depth values (unless values are missing) so we assume
								// the existing and new samples will be iterated in a compatible order
								final LogFrameWalker w1 = existing.newFrameWalker(true);
								final LogFrameWalker w2 = this.newFrameWalker(true);
								final LogFrameWalker w3 = wSet.newFrameWalker(false);
								
								// The reference columns are merged in the log's direction: equal
								// values are written once, otherwise the smaller (increasing) or
								// larger (decreasing) is written and only that side advances; with
								// random direction both are written in pair order. When one side
								// runs out the rest of the other is copied. Increasing 1,3,5 with
								// 2,3,6 gives 1,2,3,5,6.
								boolean go1 = w1.firstFrame();
								boolean go2 = w2.firstFrame();

								final int type = nRef.getType();
								final int dir  = nRef.getDirection();
								while(go1 || go2) {
									switch(type) {
										case WDSSet.TYPE_INTEGER:
										case WDSSet.TYPE_INTEGER_8:
										case WDSSet.TYPE_INTEGER_16:
										case WDSSet.TYPE_U_INTEGER_8:
										case WDSSet.TYPE_U_INTEGER_16:
											if(go1 && go2) {
												final int val1 = w1.getLogIntegerValue(0);
												final int val2 = w2.getLogIntegerValue(0);
												if(val1 == val2) {
													// w3 starts unpositioned, so each nextFrame appends
													// a new null-filled frame to wSet before the value
													// is written.
													w3.nextFrame();
													w3.setLogIntegerValue(0, val1);
													go1 = w1.nextFrame();
													go2 = w2.nextFrame();
												}
												else
												{
													switch(dir) {
														case DIRECTION_INCREASING:
															if(val1 < val2) {
																w3.nextFrame();
																w3.setLogIntegerValue(0, val1);
																go1 = w1.nextFrame();
															}
															else
															{
																w3.nextFrame();
																w3.setLogIntegerValue(0, val2);
																go2 = w2.nextFrame();
															}
															break;
														case DIRECTION_DECREASING:
															if(val1 > val2) {
																w3.nextFrame();
																w3.setLogIntegerValue(0, val1);
																go1 = w1.nextFrame();
															}
															else
															{
																w3.nextFrame();
																w3.setLogIntegerValue(0, val2);
																go2 = w2.nextFrame();
															}
															break;
														default:
															// For random direction, write both values one after the other
															w3.nextFrame();
															w3.setLogIntegerValue(0, val1);
															w3.nextFrame();
															w3.setLogIntegerValue(0, val2);
															go1 = w1.nextFrame();
															go2 = w2.nextFrame();
															break;
													}
												}
											}
											else if(go1) {
												final int xval1 = w1.getLogIntegerValue(0);
												w3.nextFrame();
												w3.setLogIntegerValue(0, xval1);
												go1 = w1.nextFrame();
											}
											else if(go2) {
												final int xval2 = w2.getLogIntegerValue(0);
												w3.nextFrame();
												w3.setLogIntegerValue(0, xval2);
												go2 = w2.nextFrame();
											}
											break;
										case WDSSet.TYPE_FLOAT:
											if(go1 && go2) {
												final float val1 = w1.getLogFloatValue(0);
												final float val2 = w2.getLogFloatValue(0);
												if(val1 == val2) {
													w3.nextFrame();
													w3.setLogFloatValue(0, val1);
													go1 = w1.nextFrame();
													go2 = w2.nextFrame();
												}
												else
												{
													switch(dir) {
														case DIRECTION_INCREASING:
															if(val1 < val2) {
																w3.nextFrame();
																w3.setLogFloatValue(0, val1);
																go1 = w1.nextFrame();
															}
															else
															{
																w3.nextFrame();
																w3.setLogFloatValue(0, val2);
																go2 = w2.nextFrame();
															}
															break;
														case DIRECTION_DECREASING:
															if(val1 > val2) {
																w3.nextFrame();
																w3.setLogFloatValue(0, val1);
																go1 = w1.nextFrame();
															}
															else
															{
																w3.nextFrame();
																w3.setLogFloatValue(0, val2);
																go2 = w2.nextFrame();
															}
															break;
														default:
															// For random direction, write both values one after the other
															w3.nextFrame();
															w3.setLogFloatValue(0, val1);
															w3.nextFrame();
															w3.setLogFloatValue(0, val2);
															go1 = w1.nextFrame();
															go2 = w2.nextFrame();
															break;
													}
												}
											}
											else if(go1) {
												final float xval1 = w1.getLogFloatValue(0);
												w3.nextFrame();
												w3.setLogFloatValue(0, xval1);
												go1 = w1.nextFrame();
											}
											else if(go2) {
												final float xval2 = w2.getLogFloatValue(0);
												w3.nextFrame();
												w3.setLogFloatValue(0, xval2);
												go2 = w2.nextFrame();
											}
											break;
										case WDSSet.TYPE_DOUBLE:
											if(go1 && go2) {
												final double val1 = w1.getLogDoubleValue(0);
												final double val2 = w2.getLogDoubleValue(0);
												if(val1 == val2) {
													w3.nextFrame();
													w3.setLogDoubleValue(0, val1);
													go1 = w1.nextFrame();
													go2 = w2.nextFrame();
												}
												else
												{
													switch(dir) {
														case DIRECTION_INCREASING:
															if(val1 < val2) {
																w3.nextFrame();
																w3.setLogDoubleValue(0, val1);
																go1 = w1.nextFrame();
															}
															else
															{
																w3.nextFrame();
																w3.setLogDoubleValue(0, val2);
																go2 = w2.nextFrame();
															}
															break;
														case DIRECTION_DECREASING:
															if(val1 > val2) {
																w3.nextFrame();
																w3.setLogDoubleValue(0, val1);
																go1 = w1.nextFrame();
															}
															else
															{
																w3.nextFrame();
																w3.setLogDoubleValue(0, val2);
																go2 = w2.nextFrame();
															}
															break;
														default:
															// For random direction, write both values one after the other
															w3.nextFrame();
															w3.setLogDoubleValue(0, val1);
															w3.nextFrame();
															w3.setLogDoubleValue(0, val2);
															go1 = w1.nextFrame();
															go2 = w2.nextFrame();
															break;
													}
												}
											}
											else if(go1) {
												final double xval1 = w1.getLogDoubleValue(0);
												w3.nextFrame();
												w3.setLogDoubleValue(0, xval1);
												go1 = w1.nextFrame();
											}
											else if(go2) {
												final double xval2 = w2.getLogDoubleValue(0);
												w3.nextFrame();
												w3.setLogDoubleValue(0, xval2);
												go2 = w2.nextFrame();
											}
											break;
										case WDSSet.TYPE_STRING:
										default:
											// String and unknown reference types cannot be merged.
											throw new WDSRepositoryException("Invalid reference log type: " + type);
									}
								}
								
								// Remove all logs but the new reference log
								this.deleteSet(sid);
								this.createSet(sid);

								// Share the debug file prefix with the merged sets
								if (this.filePrefix == null) {
									this.filePrefix = "log_" + this.hashCode() + "_";
								}
								wSet.filePrefix = this.filePrefix; 
								existing.filePrefix = this.filePrefix; 								
								
								// Rewrite existing and new logs
								wSet.saveLogs(replace, true, sid);
								existing.saveLogs(replace, true, sid);

								// Delete selected logs
								for(int x=0, max=this.deletedLogs.size(); x < max; x++)
								{
									// Build the log key
									final LogInfo each = (LogInfo) this.deletedLogs.get(x);
									
									// Logs deleted from this set are removed on the server by log
									// key; key keeps its well, set and session. Any failure aborts
									// the save.
									try
									{
										key.type = KeyType.KeyLog;
										key.name = each.getName();
										if (gldb.exists(key).type.value() != KeyType._KeyMissing) {
											gldb.remove(key);
										}
									} catch(Exception ex) {
										throw new WDSRepositoryException("Failed to remove log: " + each.getName(), ex);
									}
								}
								
								// Skip the remaining set handling and go on to store this set's frames
								break l1;
							} else {
								// The existing reference log cannot be merged with the new one
								String msg = "Existing reference log " + e2.getName() + " is not compatable with the new reference log " + e1.getName();
								InteropLogger.logMessage(this.getClass(), Level.ERROR, msg, null);
								throw new WDSRepositoryException(msg);
							}
						} else {
							// If existing was just the reference log, who cares...
							// Just delete the set and rebuild
							this.deleteSet(sid);
							this.createSet(sid);
						}
					} else if (referenceLogData == null) {
						// If we can't read the reference log, we have no choice
						// but to just delete the set and rebuild
						this.deleteSet(sid);
						this.createSet(sid);
					}
				}
			}

			this.deletedLogs.clear();
			// For debug support
			if (Boolean.getBoolean("com.vallavio.aberdeen.interop.wds.WDSSet.debug")) {
				// Debug dumps go to the directory in the path property, by default the working
				// directory; the name is the prefix, a running number and .txt, with .BAD added
				// when the reference is not strictly ordered in its direction.
				String logPathName = System.getProperty("com.vallavio.aberdeen.interop.wds.WDSSet.path", ".");
				PrintStream ps = null;
				try {
					if (this.filePrefix == null) {
						this.filePrefix = "log_" + this.hashCode() + "_";
					}

					String filePathName = logPathName + "/" + this.filePrefix + getNextFileNumber() + ".txt";
					if (!this.refLogOk()) {
						filePathName += ".BAD";
					}
					ps = new PrintStream(new FileOutputStream(filePathName));
					this.dumpFrameData(ps);
				} catch (Exception ignored) {
					ignored.printStackTrace();
				} finally {
					if (ps != null) {
						try { ps.close(); } catch (Exception ex) { ex.printStackTrace(); }
						ps = null;
					}
				}
			}


			// Store the Log headers
			key.type = KeyType.KeySet;
			// key may still carry the log type and name from the deletions above, so it is reset
			// to the set key.
			key.name = "";
			
			sh = gldb.storeFrameBegin(key, true);
			
			// Save log headers
			for( int ii=0, max=this.logs.size(); ii < max; ii++ )
			{
				final LogInfo each = (LogInfo) this.logs.get(ii);
				final LogData ld = each.logData;
				
				// Deleted logs are skipped; headers are written in list order, which is also the
				// column order of the frames.
				switch(each.status)
				{
					case LogInfo.STATUS_STORED:
					case LogInfo.STATUS_NEW:
						gldb.storeFrameHeader(sh, ld);
						break;
					default: break;
				}
			}
			
			// Save drills
			for( int ii=0, max=this.frameData.size(); ii < max; ii++ )
			{
				final ByteBuffer b = (ByteBuffer) this.frameData.get(ii);
				// The frame count comes from the limit, since every block is allocated at full
				// capacity; empty blocks are skipped.
				final int count = b.limit() / this.frameSize;
				if( count > 0 ) {
					gldb.storeFrameValues(sh, count, b.array());
				}
			}

			gldb.storeFrameEnd(sh, true);
			// Clearing sh keeps the finally block from ending the store a second time.
			sh = -1;
			
			// Cleanup
			for(int ii=0, max=this.logs.size(); ii < max; ii++)
			{
				((LogInfo) this.logs.get(ii)).status = LogInfo.STATUS_STORED;
			}
		}
		catch(Exception ex)
		{
			// The session is closed here only when opened here, because the rethrow below skips
			// the close at the end of the method.
			if(sid != -1 && session == -1) {
				this.repository.closeSession(sid);
				sh = -1;
			}
			
			InteropLogger.logMessage(this.getClass(), Level.ERROR, "Failed to save logs", ex);
			throw new WDSRepositoryException("Failed to save logs", ex);
		}
		finally
		{
			if(sh != -1)
			{
				try
				{
					// A store that was begun but not finished is ended with false.
					gldb.storeFrameEnd(sh, false);
				} catch (GLDBObjSaveFailed ingored) {
					try  {
						if(session == -1) {
							this.repository.closeSession(sid);
							sh = -1;
						} 
					}
					catch (Exception ex) 
					{}
				}
			}
		}

		// Reached only on success.
		if(session == -1) {
			this.repository.closeSession(sid);
			sh = -1;
		}
	}
	
	/**
		 * Quick and dirty tests of the reference log to see if it is ok for storage.
		 * The test is really only done to check if it is monotonic based on the Log.direction property.
		 * Random direction results in the reference log always being accepted; no reference log is rejected.
		 * @return true if the reference is OK for storing, false otherwise
		 */
	private final boolean refLogOk() {
		// Reject empty set's without reference log
		LogInfo ref = this.getLogHeader(0);
		if (ref != null) {
			int dir = ref.getDirection();
			// Always true for no direction
			if (dir == DIRECTION_RANDOM) {
				return true;
			}
			// Walk log and check for monotonic direction - return false if not
			final LogFrameWalker walker = this.newFrameWalker(true);
			final int type = ref.getType();
			boolean isFirst = true;
			// These values are only really used for the 1st check.
			int intPrev = Integer.MAX_VALUE;
			float fltPrev = Float.NaN;
			double dblPrev = Double.NaN;
					
			// The check is strict, so equal neighbours fail too. A set without frames passes;
			// string references fail.
			while (walker.nextFrame()) {
				switch (type) {
					case WDSSet.TYPE_INTEGER:
					case WDSSet.TYPE_INTEGER_8:
					case WDSSet.TYPE_INTEGER_16:
					case WDSSet.TYPE_U_INTEGER_8:
					case WDSSet.TYPE_U_INTEGER_16:
						if (isFirst) {
							intPrev = walker.getLogIntegerValue(0);
						} else {
							int intNxt = walker.getLogIntegerValue(0);
							if (dir == DIRECTION_INCREASING) {
								if (intNxt <= intPrev) return false;
							} else if (dir == DIRECTION_DECREASING) {
								if (intNxt >= intPrev) return false;
							}
							intPrev = intNxt;
						}
						break;
					case WDSSet.TYPE_FLOAT:
						if (isFirst) {
							fltPrev = walker.getLogFloatValue(0);
						} else {
							float fltNxt = walker.getLogFloatValue(0);
							if (dir == DIRECTION_INCREASING) {
								if (fltNxt <= fltPrev) return false;
							} else if (dir == DIRECTION_DECREASING) {
								if (fltNxt >= fltPrev) return false;									
							}
							fltPrev = fltNxt;
						}
						break;
					case WDSSet.TYPE_DOUBLE:
						if (isFirst) {
							dblPrev = walker.getLogDoubleValue(0);
						} else {
							double dblNxt = walker.getLogDoubleValue(0);
							if (dir == DIRECTION_INCREASING) {
								if (dblNxt <= dblPrev) return false;
							} else if (dir == DIRECTION_DECREASING) {
								if (dblNxt >= dblPrev) return false;											
							}
							dblPrev = dblNxt;
						}
						break;
					case WDSSet.TYPE_STRING:
					default:
						return false;
				}
				isFirst = false;
			}
			return true;
		}
		return false;
	}
	
	/**
	Creates a new LogInfo using a new, default associated WDSDataItem
	@param name The log name 
	 */
	public final LogInfo createLog(String name)
	{
		WDSDataItem itemData = null;
		try
		{
			// The log item is a copy of the set item, carrying its project, host, well and set
			// names; its data object is cleared so createLog(WDSDataItem) builds a fresh header.
			itemData = (WDSDataItem)this.setDataItem.clone();
		}
		catch(CloneNotSupportedException ignored) { ignored.printStackTrace(); /* Shouldn't happen */ }

		if (itemData != null) {
			itemData.setDataObject(null);
			itemData.setDataType(4);
			itemData.setName(WDSStringValidate.validateName(name, 4));
		}
		return(createLog(itemData));
}
	
	/**
	 Creates a new LogInfo using a new, default associated WDSDataItem suitable for insert.
	 @param item The associated WDSDataItem containing any previously saved LogData
	 @exception NullPointerException if item is null
	 */
	public final LogInfo createLog(WDSDataItem item)
	{
		boolean newItem = false;
		LogData log = (LogData) item.getDataObject();
		// Items without LogData get a new header: a double log, point sampled and increasing,
		// using the null markers found elsewhere in this class. The header is attached to the
		// item, so a later createLog with the same item reports it as stored.
		if (log == null) {
			// Create the new log
			log = new LogData(item.getName(), -1, WDSConstants.MISS_DOUBLE, WDSConstants.MISS_DOUBLE, WDSConstants.MISS_DOUBLE, "", "", TYPE_DOUBLE, 1, 0, 0, 
				WDSConstants.MISS_INT, WDSConstants.MISS_INT, false, DataSampling.Point, DataDirection.Increasing, 0.0, 0.0, 0.0, 0.0, 0.0,
				this.setDataItem.getUsername() != null ? this.setDataItem.getUsername() : "", 
				(int) (System.currentTimeMillis() / 1000),
				item.getProjName() != null ? item.getProjName() : this.setDataItem.getProjName(),
				new Property[0]
			);
			item.setDataObject(log);
			newItem = true;
		}
		
		// Create the LogInfo bound to the LogData argument
		LogInfo logInfo = new LogInfo(item, log);
		
		// NEW logs are filled with null bytes by loadLogs instead of being fetched, and their
		// headers are written by saveLogs.
		logInfo.status = newItem ? LogInfo.STATUS_NEW : LogInfo.STATUS_STORED;		
		return(logInfo);
	}
	
	/**
	Adds a LogInfo to this Set thus registering the LogInfo as part of this set. If this is the first log added to the set it becomes the reference log.
	<p>Note, if the frames (i.e. data values) have been read/set, adding a reference log throws an IllegalArgumentException.
	@param logInfo The LogInfo to add
	@exception NullPointerException if logInfo is null
	@exception IllegalArgumentException if the log is already part of this set
	 */
	public final void addLog(LogInfo logInfo)
	{
		// Abort if the specified Log already is part of this Set.
		if (getLogIndex(logInfo) != -1) {
			// Duplicates are detected by name and version, not by identity.
			throw new IllegalArgumentException("Set already contains log: " + logInfo.getName() + " version :" +logInfo.logData.version);
		}
		// Abort if we already have frame data loaded and we are trying to add the reference log
		boolean hasData = frameData.size() > 0;
		if (hasData && logInfo.isReference()) {
			InteropLogger.logMessage(this.getClass(), Level.ERROR, "Cannot change the reference log once data has been loaded or set", null);
			throw new IllegalArgumentException("Cannot change the reference log once data has been loaded or set");
		}

		// In case addLog us called directly with a LoggInfo for which the isReference
		// flag isn't set correctly, make sure it gets set corectly so insertion
		// below is handled correctly.
		if (logs.size() == 0) {
			logInfo.logData.isReference = true;
		} else {
			logInfo.logData.isReference = false;
		}

		// Set position index and frame offset
		if (logInfo.isReference()) {
			logInfo.index = 0;
			logs.add(0, logInfo);
			LogInfo info, prev = logInfo;
			// All following logs are non-reference logs
			int logsSize = logs.size();
			for (int x=1; x<logsSize; x++) {
				info = (LogInfo)logs.get(x);
				info.index = x;
				info.frameOffset = prev.frameOffset + prev.datumSize;
				info.logData.isReference = false;
				prev = info;
			}
		} else {
			// A non-reference log is appended after the last column, so its offset is the previous
			// log's offset plus that log's datum size.
			logInfo.index = logs.size();
			if(logInfo.index > 0) { 
				LogInfo prevInfo = (LogInfo)logs.get(logInfo.index - 1);
				logInfo.frameOffset = prevInfo.frameOffset + prevInfo.datumSize;
			}
			logs.add(logInfo);
		}

		// Update the frameSize and adjust loaded drills if applicable
		int oldFrameSize = this.frameSize;
		this.frameSize += logInfo.datumSize;
		
		// If we have read/set frame data, we must add the new column
		if(hasData) {
			final byte[] nullData = logInfo.getNullBytes();
			
			// Loop over chunks, creating new chunk and copying old data into new chunk and setting new data with null
			for(int ii=0, max=this.frameData.size(); ii < max; ii++) {
				
				ByteBuffer old = (ByteBuffer)this.frameData.get(ii);
				
				ByteBuffer newB = ByteBuffer.allocate(this.frameSize*FRAME_BLOCK_SIZE);
				byte[] oldData = old.array();
				// Copy data into new chunk and the add new column with null values
				for(int row=0; row < FRAME_BLOCK_SIZE; row++) {
					newB.put(oldData, oldFrameSize*row, oldFrameSize);
					newB.put(nullData);
				}
				// Keep the same number of frames and replace the old chunk
				newB.limit(oldFrameSize > 0 ? old.limit() / oldFrameSize * this.frameSize : 0);
				this.frameData.set(ii, newB);
			}
		}
	}
	
	/**
		 	Deletes a LogInfo from this Set thus removing the LogInfo as part of this set.
		 	@param dataItem The WDSDataItem corresponding to the Log to delete
		 	@exception IllegalStateException if applied to the reference if the set has data values
		 	@exception IllegalArgumentException if Log not found
		 */
	public final void deleteLog(WDSDataItem dataItem)
	{
		// Abort if log not in set
		final int index = getLogIndex(dataItem);
		if (index == -1) {
			throw new IllegalArgumentException("Cannot find log: " + dataItem.getName());
		}
		
		deleteLog(index);
	}
	
	/**
		 	Deletes a LogInfo from this Set thus removing the LogInfo as part of this set.
			@exception IllegalStateException if applied to the reference if the set has data values, or if the log is already deleted
		 */
	private final void deleteLog(int index)
	{
		// Don't allow deleting a reference log when it has data values
		if (index == 0 && frameData.size() > 0) {
			InteropLogger.logMessage(this.getClass(), Level.ERROR, "Cannot delete the reference log if it has data values", null);
			throw new IllegalStateException("Cannot delete the reference log if it has data values");
		}
		
		// Log to be deleted
		final LogInfo li = getLogHeader(index);
		// If log has been deleted, we can't do anything...
		if (li.status == LogInfo.STATUS_DELETED) {
			InteropLogger.logMessage(this.getClass(), Level.ERROR, "Log has already been deleted", null);
			throw new IllegalStateException("Log has already been deleted");
		}
		
		// Setup variables for the smart copy...
		CopyInstruction[] ci = new CopyInstruction[2];
		int cici = -1;
		
		// Creates information for later copying of existing frame (i.e. trace) values - we need to determine where to skip
		if (this.frameData.size() > 0) {
		
			// There is something to copy
			int logsSize = logs.size();
			// If the log being deleted is not the reference log, 
			// data up till the offset of the deleted log's offset can just be maintain.			
			if (index > 0) {
				// When frame data exists the index is always above zero, because deleting the
				// reference with data was rejected above.
				cici++;
				ci[cici] = new CopyInstruction(0, li.frameOffset, 0, 0);
			}
			
			if (logsSize > (index+1)) { // There is other data to copy
				cici++;
				LogInfo firstAfter = (LogInfo)logs.get(index+1);
				LogInfo lastInfo = (LogInfo)logs.get(logsSize-1);
				ci[cici] = new CopyInstruction(firstAfter.frameOffset, (lastInfo.frameOffset + lastInfo.datumSize), 0, 0);
			}
			
		}
		
		logs.remove(index);
		// Only logs already on the server are remembered for removal at save time; a new log
		// simply disappears.
		if (li.status == LogInfo.STATUS_STORED) {
			deletedLogs.add(li);
		}
		li.status = LogInfo.STATUS_DELETED;
		
		int logsSize = logs.size();
		int oldFrameSize = this.frameSize;
		// Fix logs - reindex and adjust offsets - mark the 1st log as reference log
		if (logsSize > 0) {
			LogInfo firstInfo = (LogInfo)logs.get(0);
			firstInfo.frameOffset = 0;
			firstInfo.index = 0;
			firstInfo.logData.isReference = true;
			this.frameSize = firstInfo.datumSize;
			for (int x=1; x<logsSize; x++) {
				LogInfo lInfo = (LogInfo)logs.get(x);
				lInfo.frameOffset = firstInfo.frameOffset + firstInfo.datumSize;
				this.frameSize += lInfo.datumSize;
				firstInfo = lInfo;
				firstInfo.index = x;
			}				
		} else {
			this.frameSize = 0;
		}
		
		if (cici > -1) { // set to -1 for nothing to copy - must do a smart copy
			// Loop over chunks, creating new chunk and copying the kept columns of the old chunk into it
			for(int ii=0, max=this.frameData.size(); ii < max; ii++) {
				// Create new data chunk
				ByteBuffer old = (ByteBuffer)this.frameData.get(ii);
				byte[] oldBytes = old.array();
				// Allocate for maxium frames we'll ever have
				ByteBuffer newB = ByteBuffer.wrap(new byte[this.frameSize*FRAME_BLOCK_SIZE]);
				// Iterate over old chunk for old frame size and copy as requested
				int count = old.limit() / oldFrameSize;
				// For each depth, walk the copy instructions and copy the amount specified by the instruction.
				for(int row=0; row < count; row++) {
					for(int cpi=0; cpi <= cici; cpi++) {
						CopyInstruction copyInst = ci[cpi];							
						if (copyInst.bytes != null) {
							newB.put(copyInst.bytes);
						} else {
							newB.put(oldBytes, (row*oldFrameSize + copyInst.from), (copyInst.to-copyInst.from));
						}
					}
				}
				// Set limit
				newB.limit(newB.position());
				// Set new buffer
				this.frameData.set(ii, newB);
			}
		}
	}
	
	/**
		Gets the index of the specified LogInfo. 
		@param li The LogInfo to find the index for
		@return index The index of the specified LogInfo, or -1 if not part of this set
		 */
	public final int getLogIndex( LogInfo li )
	{
		if( this.logs != null )
		{
			for(int ii=0, max=this.logs.size(); ii < max; ii++)
			{
				final LogInfo item = (LogInfo) this.logs.get(ii);
				// The match is on exact name and version.
				if( item.logData.name.equals(li.logData.name) && (item.logData.version == li.logData.version))
				{
					return(ii);
				}
			}
		}
		return(-1);
	}
	
	/**
		Gets the index of the specified WDSDataItem. 
		@param item The WDSDataItem to find the index for
		@return index The index of the specified WDSDataItem, or -1 if not part of this set
		 */
	public final int getLogIndex(WDSDataItem item)
	{
		// The item is wrapped only to reuse the name and version match, so it must hold a LogData.
		return(this.getLogIndex(new LogInfo(item, (LogData)item.getDataObject())));
	}
	
	/**
	Returns the log header for the specified zero-based index.
	@param index The zero-based index of the log header to return
	@return index The LogInfo at the specified index
	@exception ArrayIndexOutOfBoundsException if index is negative or not less than the number of items
	 */
	public final LogInfo getLogHeader(int index)
	{
		return((LogInfo) this.logs.get(index));
	}
	
	/**
	Returns the log header for the specified log.
	@param name The name of the Log header to return
	@return LogInfo The LogInfo that matches the name, or null if not found
	 */
	public final LogInfo getLogHeader(String name)
	{
		if( this.logs != null )
		{
			for(int ii=0, max=this.logs.size(); ii < max; ii++)
			{
				final LogInfo each = (LogInfo) this.logs.get(ii);
				// Case-sensitive; returns the first match whatever its version.
				if( each.logData.name.equals(name) )
				{
					return(each);
				}
			}
		}
		return(null);
	}
	
	
	/**
	Returns the log header for the specified log.
	@param name The name of the Log header to return
	@param version The version of the Log header to return
	@return LogInfo The LogInfo that matches the name and version, or null if not found
	 */
	public final LogInfo getLogHeader(String name, int version)
	{
		if( this.logs != null )
		{
			for(int ii=0, max=this.logs.size(); ii < max; ii++)
			{
				final LogInfo each = (LogInfo) this.logs.get(ii);				
				if( each.logData.name.equals(name) && (each.getVersion() == version))
				{
					return(each);
				}
			}
		}
		return(null);
	}
	
	/**
	Returns the version for the lastest log header for the specified log.
	@param name The name of the Log (case-insensitive)
	@return The highest version found, or -1 if not found
	 */
	public final int determineLatestLogVersion(String name)
	{
		int latestVersion = -1;
		if( this.logs != null )
		{
			for(int ii=0, max=this.logs.size(); ii < max; ii++)
			{
				final LogInfo each = (LogInfo) this.logs.get(ii);				
				// Case-insensitive, unlike getLogHeader(String).
				if (each.logData.name.equalsIgnoreCase(name)) {
					if (each.getVersion()>latestVersion) {
						latestVersion = each.getVersion();
					}
				}
			}
		}
		return (latestVersion);
	}
	
	
	/**
	Returns the number of LogInfo headers associated with this set.
	@return count The number of LogInfo headers associated with this set, zero if empty
	 */
	public final int getLogHeaderCount()
	{
		return(this.logs == null ? 0 : this.logs.size());
	}
	
	public final void dumpFrameData(PrintStream ps) {
		// Writes a tab separated table: a header row of name(version) for each non-deleted log,
		// then one row per frame. The read-only walker adds no frames.
		final LogFrameWalker walker = this.newFrameWalker(true);
		
		// Print headers
		final int max = walker.getLogHeaderCount();
		for(int ii=0; ii < max; ++ii)
		{
			final LogInfo li = walker.getLogHeader(ii);
			ps.print(li.getName());
			ps.print('(');
			ps.print(li.getVersion());
			ps.print(')');
			ps.print('\t');
		}
		ps.println();
					
		// Print values
		while(walker.nextFrame())
		{
			for(int ii=0; ii < max; ++ii)
			{
				final LogInfo li = walker.getLogHeader(ii);
				final int repeat = li.getRepeat();
				switch(li.getType())
				{
					case TYPE_INTEGER:
					case TYPE_INTEGER_16:
					case TYPE_INTEGER_8:
					case TYPE_U_INTEGER_16:
					case TYPE_U_INTEGER_8:
						if(repeat == 1)
						{
							final int x = walker.getLogIntegerValue(ii);
							// Integer nulls print as empty cells.
							if(x != WDSConstants.MISS_INT)
							{
								ps.print(x);
							}
						}
						else
						{
							ps.print('[');
							for(int jj=0; jj < repeat; jj++)
							{
								if(jj > 0) ps.print(',');
								final int x = walker.getLogIntegerValue(ii, jj);
								if(x != WDSConstants.MISS_INT)
								{
									ps.print(x);
								}
							}
							ps.print(']');
						}
						break;
					case TYPE_FLOAT:
						if(repeat == 1)
						{
							final float x = walker.getLogFloatValue(ii);
							if(x != WDSConstants.MISS_FLOAT)
							{
								ps.print(x);
							}
						}
						else
						{
							ps.print('[');
							for(int jj=0; jj < repeat; jj++)
							{
								if(jj > 0) ps.print(',');
								final float x = walker.getLogFloatValue(ii, jj);
								if(x != WDSConstants.MISS_FLOAT)
								{
									ps.print(x);
								}
							}
							ps.print(']');
						}
						break;
					case TYPE_DOUBLE:
						if(repeat == 1)
						{
							final double x = walker.getLogDoubleValue(ii);
							if(x != WDSConstants.MISS_DOUBLE)
							{
								ps.print(x);
							}
						}
						else
						{
							ps.print('[');
							for(int jj=0; jj < repeat; jj++)
							{
								if(jj > 0) ps.print(',');
								final double x = walker.getLogDoubleValue(ii, jj);
								if(x != WDSConstants.MISS_DOUBLE)
								{
									ps.print(x);
								}
							}
							ps.print(']');
						}
						break;
					case TYPE_STRING:
						ps.print(walker.getLogStringValue(ii));
						break;
					default:
						ps.print("!TYPE!");
						break;
				}
				ps.print("\t");
			}
			ps.println();
		}				
	}
	
	/**
	Gets a new LogFrameWalker over all logs of this Set.
	<p>Multiple LogFrameWalkers can be walking the Log at the same time.
	@param readonly If readonly is set, future state changes using the walker will not be allowed
	@see WDSSet.LogFrameWalker
	 */
	public final LogFrameWalker newFrameWalker(final boolean readonly)
	{
		return(new LogFrameWalker(readonly));
	}
	
	/**
	Gets a new LogFrameWalker over the given logs.
	<p>Multiple LogFrameWalkers can be walking the Log at the same time.
	@param readonly If readonly is set, future state changes using the walker will not be allowed
	@param logs The Logs to walk
	@see WDSSet.LogFrameWalker
	 */
	public final LogFrameWalker newFrameWalker(final boolean readonly, final Collection logs)
	{
		return(new LogFrameWalker(readonly, logs));
	}
	
	/**
	 Encapsulation of the details of a Log.
	 This object contains all the Log header information associated with a single Log.
	 @see LogData
	 */
	public class LogInfo
	{
		/**
		 * STORED means the header exists on the server, NEW that it exists only locally, DELETED
		 * that it was removed from the set.
		 */
		public static final int STATUS_STORED = 0;
		public static final int STATUS_NEW = 1;
		public static final int STATUS_DELETED = 2;
				
		protected WDSDataItem itemData;
		protected LogData logData;
		protected int status = STATUS_STORED;
		protected int index = -1;
		/**
		 * datumSize is the bytes this log takes in every frame; frameOffset is where those bytes
		 * start within the frame.
		 */
		protected int datumSize = 0;
		protected int frameOffset = 0;
		private byte[] nullBytes = null;
		
		protected LogInfo(WDSDataItem itemData, LogData logData) {
			this.itemData = itemData;
			this.logData = logData;
			this.datumSize = getDatumSize();
		}

		/**
		 * Element width times repeat: a float with repeat 3 takes 12 bytes, a string with repeat
		 * 16 takes 16. Unknown types give -1.
		 */
		protected final int getDatumSize()
		{
			
			switch(logData.type)
			{
				case TYPE_INTEGER: return(4 * logData.repeat);
				case TYPE_INTEGER_8: case TYPE_U_INTEGER_8: return(logData.repeat);
				case TYPE_INTEGER_16: case TYPE_U_INTEGER_16: return(2 * logData.repeat);
				case TYPE_FLOAT: return(4 * logData.repeat);
				case TYPE_DOUBLE: return(8 * logData.repeat);
				case TYPE_STRING: return(logData.repeat);
				default: return(-1);
			}
		}
		
		protected final byte[] getNullBytes()
		{
			// Built once and cached; setType and setRepeat clear the cache. Nulls are -2147483647
			// for 32 bit ints, -128 and -32768 for signed 8 and 16 bit, 0 for unsigned, -1E30 for
			// float and double, and spaces for strings.
			if (nullBytes == null) {
				ByteBuffer b = ByteBuffer.allocate(this.datumSize);
				
				switch(logData.type) {
					case TYPE_INTEGER:
						for(int ii=0; ii < logData.repeat; ii++) {
							b.putInt(WDSConstants.MISS_INT);
						}
						break;
					case TYPE_U_INTEGER_8:
						for(int ii=0; ii < logData.repeat; ii++) {
							b.put((byte)0);
						}
						break;
					case TYPE_INTEGER_16:
						for(int ii=0; ii < logData.repeat; ii++) {
							b.putShort((short)WDSConstants.MISS_INT16);
						}
						break;
					case TYPE_U_INTEGER_16:
						for(int ii=0; ii < logData.repeat; ii++) {
							b.putChar((char)0);
						}
						break;
					case TYPE_INTEGER_8:
						for(int ii=0; ii < logData.repeat; ii++) {
							b.put((byte)WDSConstants.MISS_INT8);
						}
						break;
					case TYPE_FLOAT:
						for(int ii=0; ii < logData.repeat; ii++) {
							b.putFloat(WDSConstants.MISS_FLOAT);
						}
						break;
					case TYPE_DOUBLE:
						for(int ii=0; ii < logData.repeat; ii++) {
							b.putDouble(WDSConstants.MISS_DOUBLE);
						}
						break;
					case TYPE_STRING:
						// all blanks
						if (logData.repeat <= 0) {
							throw new RuntimeException("Strings must have a size");
						}
						Arrays.fill(b.array(), (byte)' ');
						break;
					default:
						InteropLogger.logMessage(this.getClass(), Level.ERROR, "Unsupported DataType", null);
						throw new RuntimeException("Unsupported Data Type");
				}
				
				this.nullBytes = b.array();
			}
			return (this.nullBytes);
		}

		public final String getName() { return(this.logData.name); }
		public final void setName(final String name) { 
			final String validName = WDSStringValidate.validateName(name, 3);
			this.logData.name = validName;
			this.itemData.setName(validName);
		}
		public final int getVersion() { return(this.logData.version); }
		public final void setVersion(final int version) { this.logData.version = version; }
		public final double getTop()   { return(this.logData.top); }
		public final double getBottom() { return(this.logData.bottom); }
		public final double getSampleRate() { return(this.logData.sr); }
		public final void setSampleRate(double sr) { this.logData.sr = sr; }
		public final String getUnits() { return(this.logData.units); }
		public final void setUnits(final String units) {
			if(units == null) this.logData.units = "";
			else this.logData.units = units;
		}
		public final String getKind() { return(this.logData.kind); }
		public final void setKind(final String kind) { this.logData.kind = kind; }
		public final int getType() {
			// The 8 and 16 bit integer types all report TYPE_INTEGER; the storage width still
			// comes from logData.type.
			switch(logData.type)
			{
				case TYPE_U_INTEGER_16: 
				case TYPE_U_INTEGER_8: 
				case TYPE_INTEGER_8: 
				case TYPE_INTEGER_16:
					return(TYPE_INTEGER);
				default: return(logData.type);
			}
		}
		public final void setType(final int type) {
			logData.type = type;
			datumSize = getDatumSize();
			nullBytes = null;
		}
		public final int getRepeat() { return(logData.repeat); }
		public final void setRepeat(final int repeat) {
			// Changing the repeat changes datumSize, which would misalign rows already held in
			// frameData.
			if( frameData.size() > 0 ) {
				throw new IllegalStateException("Cannot change string size once data has been read/set");
			}
			if( repeat <= 0 ) {
				throw new IllegalArgumentException("repeat must be >=1");
			}
			logData.repeat = repeat;
			datumSize = getDatumSize();
			nullBytes = null;
		}
		public final int getFrames() { return(logData.frames); }
		public final int getCount() { return(logData.count); }
		public final int getIndex() { return(this.index); }
		public final boolean isReference() { return(logData.isReference); }
		public final int getSamplingType() {
			if(logData.sampling.equals(DataSampling.Continuous)) return(SAMPLING_CONTINUOUS);
			else if(logData.sampling.equals(DataSampling.Point)) return(SAMPLING_POINT);
			else return(SAMPLING_TOPS);
		}
		public final void setSamplingType(final int type) {
			logData.sampling = DataSampling.from_int(type);
		}
		public final int getDirection() {
			if(logData.direction.equals(DataDirection.Increasing)) return(DIRECTION_INCREASING);
			else if(logData.direction.equals(DataDirection.Decreasing)) return(DIRECTION_DECREASING);
			else return(DIRECTION_RANDOM);
		}
		public final void setDirection(final int direction) {
			logData.direction = DataDirection.from_int(direction);
		}
		public final String getProject() {  return(logData.project); }
		public final void setProject(String prj) { logData.project = prj; }
		public final int getDateTime() { return(logData.dtm); }
		public final void setDateTime(int dtm) { logData.dtm = dtm; }
		public final Property[] getProperties() { return(logData.properties); }
		public final void setProperties(Property[] prop) {
			if(prop == null) logData.properties = new Property[0];
			 else logData.properties = prop;
		}
					
		public String toString()
		{
			final StringBuffer body = new StringBuffer();
			body.append( "NAME=" );
			body.append( this.logData.name );
			body.append( " VERSION=" );
			body.append( this.logData.version );
			body.append( " UNITS=" );
			body.append( this.logData.units );
			body.append( " MIN=" );
			body.append( this.logData.min_val );
			body.append( " MAX=" );
			body.append( this.logData.max_val );
			body.append( " TOP=" );
			body.append( this.logData.top );
			body.append( " BOTTOM=" );
			body.append( this.logData.bottom );
			body.append( " START=" );
			body.append( this.logData.start );
			body.append( " FINISH=" );
			body.append( this.logData.finish );
			body.append( " SR=" );
			body.append( this.logData.sr );
			body.append( " FRAMES=") ;
			body.append(this.logData.frames);
			body.append( " COUNT=" );
			body.append(this.logData.count );
			body.append( " SUM=" );
			body.append( this.logData.sum );
			body.append( " SUMSQR=" );
			body.append( this.logData.sum2 );
			body.append( " SUMABS=" );
			body.append( this.logData.sumAbs );
			
			body.append( " INTERP=" );
			if(this.logData.sampling.equals(DataSampling.Point)) {
				body.append( "Point" );
			} else if(this.logData.sampling.equals(DataSampling.Continuous)) {
				body.append("Continuous");
			} else if(this.logData.sampling.equals(DataSampling.Tops)) {
				body.append("Tops");
			}
			body.append( " TYPE=" );
			body.append( this.logData.type );
			body.append( " REPEAT=" );
			body.append( this.logData.repeat );
			body.append( " USERID=" );
			body.append( this.logData.userid );

			final Property[] properties = logData.properties;
			final int count = properties != null ? properties.length : 0;
			if(count > 0)
			{
				body.append( " PROPERTIES=[" );
				for(int ii=0; ii < count; ii++)
				{
					body.append( properties[ii].name );
					body.append( '=' );
					body.append( properties[ii].value );
					body.append( ';' );
				}
				body.append(']');
			}
			return(body.toString());
		}
		
		public final int getStatus() { return(this.status); }
		public final void setStatus(int status) { this.status=status; }
		
		public LogData getLogData() { return (logData); }
	}
	
	/**
	 * Base walker: holds a position (frame index, block and byte offset) over frameData. Its log
	 * list is a snapshot taken at construction without deleted logs, so logs added later are not
	 * visible through it.
	 */
	public class LogWalker {
		
		protected boolean ro = false;
		protected Vector logs = null; // This is a filtered index of non-deleted logs - these are the only logs you can read
		protected LogInfo refLog = null;
		
		// State variables
		protected int frameIndex = -1;
		protected int frameBlockIndex = -1;
		protected ByteBuffer frameBlock = null;
		protected int frameOffset = 0;
		
		
		protected LogWalker(boolean readonly) {
			this.ro = readonly;
			setLogs(WDSSet.this.logs);
		}
		
		protected LogWalker(boolean readonly, Collection log) {
			this.ro = readonly;
			setLogs(log);
		}
		
		private final void setLogs(Collection log) {
			// Make local copies of the vectors so we get/set in a walker friendly way
			logs = new Vector(log.size());
			// Filter out deleted logs
			for (Iterator logIter = log.iterator(); logIter.hasNext(); ) {
				LogInfo each = (LogInfo)logIter.next();
				if (each.status != LogInfo.STATUS_DELETED) {
					logs.add(each);
				}
			}
			
			// The reference is always the set's first log, also when a log collection is passed,
			// so the set must not be empty.
			refLog = (LogInfo)WDSSet.this.logs.get(0);
		}
		
		public final int getFrame() { return(this.frameIndex); }

		/**
			* Set the frame
			* @param x Must be positive and at most one block past the currently available frames
			* @return true if success, false otherwise
		 */
		public final boolean setFrame(final int x) { 
			if (x >= 0) {
				// Need current buffer count
				final int frameBlockSize = frameData.size();
				
				// Frame x lives in block x / FRAME_BLOCK_SIZE at byte offset (x %
				// FRAME_BLOCK_SIZE) * frameSize; with 12 byte frames, frame 450 is in block 2 at
				// offset 600.
				final int newFrameBlockIdx = x / FRAME_BLOCK_SIZE;
				// Set frameBlock if needed
				if (newFrameBlockIdx != frameBlockIndex) {
					
					// Validate index
					if (newFrameBlockIdx > frameBlockSize) { // Will allow 1 extra chunk
						// Moving at most one block past the end is allowed so a writable walker
						// can start the next block.
						return false;
					}
					
					if (newFrameBlockIdx == frameBlockSize) {
						if (ro) {
							// Readonly walkers never create a new chunk
							return false;
						} else {						
							// Create a new chunk - we assume setFrame is called roughly in order
							frameBlock = ByteBuffer.wrap(new byte[frameSize*FRAME_BLOCK_SIZE]);
							// The new block starts empty, with limit 0, but is sized for a full
							// block at the current frame width.
							frameBlock.limit(0);
							frameData.add(frameBlock);
						}
					} else {
						// Match to existing
						frameBlock = (ByteBuffer)frameData.get(newFrameBlockIdx);
					}
					frameBlockIndex = newFrameBlockIdx;
				}
				
				frameOffset = (x % FRAME_BLOCK_SIZE) * frameSize;
				
				// Position - depends on read only, get doesn't really care, but for set, we may need to create the null buffer
				// MUST be after frameBlock and frameBlockIndex and frameSize are set
				if (ro) {
					// Limit check
					if (frameOffset + frameSize > frameBlock.limit()) {
						// Read-only walkers may only visit frames below the block limit.
						return false;
					}
				} else {
					// Capacity Check
					if (frameOffset + frameSize > frameBlock.capacity()) {
						// Beyond block's size
						return false;
					}
					
					// Auto Expand Check
					int limit = frameBlock.limit();
					// A writable walker extends the block only when the frame is exactly at its
					// end; the new row gets the null bytes of every log in the set in order,
					// because a row spans all columns, not just the walker's filtered logs.
					if (frameOffset == limit) { // at the end.
						frameBlock.limit(limit+frameSize); // increase the limit
						
						// Fill the new frame with null values
						frameBlock.position(frameOffset);
						for(int ii=0, max=WDSSet.this.getLogHeaderCount(); ii < max; ++ii) { // All logs of the set
							LogInfo out = WDSSet.this.getLogHeader(ii);
							frameBlock.put(out.getNullBytes());
						}
					}
				}
				
				// Set the new frame index
				frameIndex = x;
				

				// Every header's frame count is raised to cover the visited frame, for read-only
				// walkers too.
				for(int ii=0, max=WDSSet.this.getLogHeaderCount(); ii < max; ++ii) { // All logs of the set
					LogInfo out = WDSSet.this.getLogHeader(ii);
					if( frameIndex >= out.logData.frames ) {
						out.logData.frames = frameIndex + 1;
					}
				}
				
				return(true);
			} else {
				return (false);
			}
		}
		
			/**
		 * Sets the walker on the first frame in the set. After calling this method, <code>getFrame</code> must equal zero.
		 * @return true if at least one frame exists in the set, false otherwise.
		 */
		public final boolean firstFrame()
		{
			return (setFrame(0));
		}

		/**
		 * Sets the walker on the last frame in the set. After calling this method, <code>getFrame</code> must equal the index of the last frame .
		 * @return true if at least one frame exists in the set, false otherwise.
		 */
		public final boolean lastFrame() { 
			final int fbSize = WDSSet.this.frameData.size();
			if (fbSize > 0) {
				// All blocks but the last are taken to be full. Example: 3 blocks with 50 frames
				// in the last give 2*200+50 = 450 frames, last index 449. With no blocks this
				// falls back to setFrame(0), which a writable walker turns into a new first frame.
				return (setFrame(((fbSize-1) * FRAME_BLOCK_SIZE) + (((ByteBuffer)WDSSet.this.frameData.get(fbSize-1)).limit()/WDSSet.this.frameSize)-1));
			} else {
				return (setFrame(0));
			}			
		}
		
		public final int getLogFrameCount() {
			final int fbSize = WDSSet.this.frameData.size();
			if (fbSize > 0) {
				// Same count lastFrame uses: full blocks plus the used frames of the last one.
				return (((fbSize-1) * FRAME_BLOCK_SIZE) + (((ByteBuffer)WDSSet.this.frameData.get(fbSize-1)).limit()/WDSSet.this.frameSize));
			} else {
				return 0;
			}			
		}

		/**
		 * Sets the walker on the next frame in the set. After calling this method, <code>getFrame</code> must equal the old <code>getFrame + 1 </code>
		 * @return true if the frame exists in the set, false otherwise.
		 */
		public final boolean nextFrame() { return(setFrame(this.frameIndex+1)); }

		/**
		 * Sets the walker on the previous frame in the set. After calling this method, <code>getFrame</code> must equal the old <code>getFrame - 1 </code>
		 * @return true if the frame exists in the set, false otherwise.
		 */
		public final boolean previousFrame() { return(setFrame(this.frameIndex-1)); }
		
		/**
		 * Inserts a frame at the current index and shifts all following frames.
		 * The inserted frame will have null values.
		 * @return true if the frame was inserted, false otherwise.
		 */
		public final boolean insertFrame() {
			// Needs a writable walker that is already positioned on a frame.
			if( ro ) {
				return(false);
			}
			if(this.frameIndex < 0) {
				return(false);
			}

			int numFrameBlocks = WDSSet.this.frameData.size();
			ByteBuffer curFrameBuffer = (ByteBuffer) WDSSet.this.frameData.get(numFrameBlocks-1);
			// Is the last one ready for another row
			if (curFrameBuffer.limit() == curFrameBuffer.capacity()) {
				// Create another chunk
				ByteBuffer NEWBTS = ByteBuffer.wrap(new byte[WDSSet.this.frameSize*FRAME_BLOCK_SIZE]);
				NEWBTS.limit(0);
				WDSSet.this.frameData.add(NEWBTS);
				numFrameBlocks++;
			}
			
			// Loop over chunks starting at last chunk and copy previous
			byte[] prevBlockLastRow = null;
			// Blocks are shifted from the last back to the current one, so each block reads its
			// predecessor's last row before that predecessor is itself shifted. A full block drops
			// its last row, which becomes the next block's first row; a partial block grows by one
			// frame.
			for(int ii=numFrameBlocks-1; ii >= this.frameBlockIndex; ii--) {
				ByteBuffer bufferBlock = (ByteBuffer) WDSSet.this.frameData.get(ii);
				if (bufferBlock.limit() > 0) {
					int start=0, length = bufferBlock.limit();
					if (bufferBlock.limit() == bufferBlock.capacity()) { // adjust for full block and don't change limit
						length -= WDSSet.this.frameSize;
					} else { // move limit and change block for all rows
						bufferBlock.limit(bufferBlock.limit()+WDSSet.this.frameSize);
					}
					// In the current block only the rows from the walker's position onward move.
					if (ii == this.frameBlockIndex) {
						start = this.frameOffset;
						length -= this.frameOffset;
					}
					
					if (length > 0) {
						byte[] bufferBlockBytes = new byte[length];
						bufferBlock.position(start);
						bufferBlock.get(bufferBlockBytes, 0, length);
						// Shift the rows down by one frame
						bufferBlock.position(start+WDSSet.this.frameSize);
						bufferBlock.put(bufferBlockBytes, 0, length);
					}
				} else {
					bufferBlock.limit(bufferBlock.limit()+WDSSet.this.frameSize);
				}
				
				// If not the current buffer, set the first row to the previous buffer's last row
				if (ii > this.frameBlockIndex) {
					if (prevBlockLastRow == null) {
						prevBlockLastRow = new byte[WDSSet.this.frameSize];
					}
					ByteBuffer prevBlock = (ByteBuffer) WDSSet.this.frameData.get(ii-1);
					
					
					prevBlock.position(prevBlock.limit()-WDSSet.this.frameSize);
					prevBlock.get(prevBlockLastRow, 0, WDSSet.this.frameSize);
					
					bufferBlock.position(0);
					bufferBlock.put(prevBlockLastRow, 0, WDSSet.this.frameSize);
				}
			}
			

			// Set current frame to all new null data, i.e., nulls
			this.frameBlock.position(this.frameOffset);
			for( int ii=0, max=WDSSet.this.getLogHeaderCount(); ii < max; ++ii)
			{
				final LogInfo logInfo = WDSSet.this.getLogHeader(ii);
				this.frameBlock.put(logInfo.getNullBytes());
			}
			return(true);
		}
		
		
		/**
		 * Gets the LogInfo for the corresponding filtered log index.
		 * @param index The index of the Log for which to retrieve the LogInfo
		 */
		public LogInfo getLogHeader(final int index)
		{
			// The index is into this walker's filtered list, not the set's list.
			return ((LogInfo)logs.get(index));
		}
		
		/** Gets the number of filtered logs in this walker */
		public final int getLogHeaderCount() { 
			return(logs==null?0:logs.size());
		}
		
		/** Is this walker readonly? */
		public final boolean isReadOnly() { return(this.ro); }
		
	}

	/**
	 Manages the process of walking depths to get/set the value of the Log given depth information
	 @see WDSSet#loadLogs()
	 */
	public final class LogFrameWalker extends LogWalker
	{
		protected LogFrameWalker(boolean readonly)
		{
			super(readonly);
		}
		
		protected LogFrameWalker(boolean readonly, Collection logs)
		{
			super(readonly, logs);
		}
		

	
		/**
		Gets the Log value at the current depth for the corresponding log index.
		@param index The log index to query
		 */
		
		// NOTE!! We are actually receiving the index of the filtered log here, not the real index
		public final String getLogStringValue(final int index)
		{
			final LogInfo logInfo = (LogInfo) logs.get(index);
			this.frameBlock.position(this.frameOffset + logInfo.frameOffset);
			byte[] value = new byte[logInfo.datumSize];
			this.frameBlock.get(value, 0, logInfo.datumSize);
			return(new String(value).trim());
		}
		
		/**
		 Gets the Log value at the current depth for the corresponding log index.
		 @param index The log index to query
		 @return The named log double value at the current frame
		 */
		public final double getLogDoubleValue(final int index) { return(getLogDoubleValue(index, 0)); }
		
		/**
		Gets the Log value at the current depth for the corresponding log index.
		@param index The log index to query
		@param element The log inner array element
		@return The named log double value at the current frame
		 */
		public final double getLogDoubleValue(final int index, final int element)
		{
			final LogInfo logInfo = (LogInfo) logs.get(index);		
			// The element offset is element times the bytes per element; for a double log with
			// repeat 3, element 2 starts 16 bytes into the column.
			this.frameBlock.position(this.frameOffset + logInfo.frameOffset + (element * (logInfo.datumSize / logInfo.logData.repeat)));

			double ret = Double.NaN;
			// Float logs are read as float and widened; the -1E30 null marker comes back as NaN.
			if(logInfo.logData.type == TYPE_FLOAT) { 
				final float v = this.frameBlock.getFloat();
				ret = (v == WDSConstants.MISS_FLOAT) ? Double.NaN : v;
			} else {
				ret = frameBlock.getDouble();
				if (ret == WDSConstants.MISS_DOUBLE)
					ret = Double.NaN;
			}
			return(ret);
		}
		
		/**
		 Gets the Log value at the current depth for the corresponding log index.
		 @param index The log index to query
		 @return The named log float value at the current frame
		 */
		public final float getLogFloatValue(final int index) { return(getLogFloatValue(index, 0)); }		
		
		/**
		 Gets the Log value at the current depth for the corresponding log index.
		 @param index The log index to query
		 @param element The log inner array element
		 @return The named log float value at the current frame
		 */
		public final float getLogFloatValue(final int index, final int element)
		{
			final LogInfo logInfo = (LogInfo) logs.get(index);
			this.frameBlock.position(this.frameOffset + logInfo.frameOffset + (element * (logInfo.datumSize / logInfo.logData.repeat)));
			final float result = this.frameBlock.getFloat();
			if( result == WDSConstants.MISS_FLOAT ) return(Float.NaN);
			 else return(result);
		}
		
		/**
		 Gets the Log value at the current depth for the corresponding log index.
		 @param index The log index to query
		 @return The named log integer value at the current frame
		 */
		public final int getLogIntegerValue(final int index) { return(getLogIntegerValue(index, 0)); }		
		/**
		 Gets the Log value at the current depth for the corresponding log index.
		 @param index The log index to query
		 @param element The log inner array element
		 @return The named log integer value at the current frame
		 */
		public final int getLogIntegerValue(final int index, final int element)
		{
			final LogInfo logInfo = (LogInfo) logs.get(index);
			this.frameBlock.position(this.frameOffset + logInfo.frameOffset + (element * (logInfo.datumSize / logInfo.logData.repeat)));
			// Signed types map their width's null marker to -2147483647; the unsigned types have
			// no mapping, so their null value 0 reads back as 0.
			int result = WDSConstants.MISS_INT;
			switch(logInfo.logData.type)
			{
				case TYPE_INTEGER_8: 
					result = this.frameBlock.get();
					if(result == WDSConstants.MISS_INT8) result = WDSConstants.MISS_INT;
					break;
				case TYPE_U_INTEGER_8:
					result = this.frameBlock.get() & 0xFF;
					break;
				case TYPE_INTEGER_16:
					result = this.frameBlock.getShort();
					if(result == WDSConstants.MISS_INT16) result = WDSConstants.MISS_INT;
					break;
				case TYPE_U_INTEGER_16:
					result = this.frameBlock.getChar();
					break;
				default:
					result = this.frameBlock.getInt();
			}
			return(result);
		}
		
		
		/** Update the frame range data for tracking depth range and number of drill values - different from frame index which is zero based index into the log - i.e. depth range*/
		private final void updateLogInfoFrameData(LogData logData)
		{
			// Called when a previously null cell is written. start and finish are frame indexes,
			// with -2147483647 meaning unset; top and bottom copy the reference value of the
			// current frame, which sits at row offset 0.
			if( (this.frameIndex < logData.start) || (logData.start == WDSConstants.MISS_INT ) )
			{
				logData.start = this.frameIndex;
				
				// Save the top value
				this.frameBlock.position(this.frameOffset);
				switch(this.refLog.logData.type)
				{
					case TYPE_INTEGER:
						logData.top = this.frameBlock.getInt();
						break;
					case TYPE_FLOAT:
						logData.top = this.frameBlock.getFloat();
						break;
					case TYPE_DOUBLE:
						logData.top = this.frameBlock.getDouble();
						break;
					case TYPE_INTEGER_8:
						logData.top = this.frameBlock.get();
						break;
					case TYPE_U_INTEGER_8:
						logData.top = this.frameBlock.get() & 0xFF;
						break;
					case TYPE_INTEGER_16:
						logData.top = this.frameBlock.getShort();
						break;
					case TYPE_U_INTEGER_16:
						logData.top = this.frameBlock.getChar();
						break;
				}
			}
			
			if( (this.frameIndex > logData.finish) || (logData.finish == WDSConstants.MISS_INT) )
			{
				logData.finish = this.frameIndex;
				this.frameBlock.position(this.frameOffset);
				switch(this.refLog.logData.type)
				{
					case TYPE_INTEGER:
						logData.bottom = this.frameBlock.getInt();
						break;
					case TYPE_FLOAT:
						logData.bottom = this.frameBlock.getFloat();
						break;
					case TYPE_DOUBLE:
						logData.bottom = this.frameBlock.getDouble();
						break;
					case TYPE_INTEGER_8:
						logData.bottom = this.frameBlock.get();
						break;
					case TYPE_U_INTEGER_8:
						logData.bottom = this.frameBlock.get() & 0xFF;
						break;
					case TYPE_INTEGER_16:
						logData.bottom = this.frameBlock.getShort();
						break;
					case TYPE_U_INTEGER_16:
						logData.bottom = this.frameBlock.getChar();
						break;
				}
			}
			// count grows by one for each such write.
			logData.count++;
		}
		
		/** Update Sum and other summary data, replacing the contribution of the old value with the new one */
		private final void updateLogInfoSumData(LogData logData, double oldValue, double val)
		{
			// Summary info
			if(val != WDSConstants.MISS_DOUBLE && (logData.min_val > val || logData.min_val == WDSConstants.MISS_DOUBLE )) logData.min_val = val;
			// -1E30 marks unset statistics. The old value's contribution is removed before the new
			// one is added: a sum of 10 holding an old 2 that is set to 5 becomes 13, and sum2
			// grows by 25 - 4 = 21.
			if(val != WDSConstants.MISS_DOUBLE && (logData.max_val < val || logData.max_val == WDSConstants.MISS_DOUBLE )) logData.max_val = val;

			if (logData.sum == WDSConstants.MISS_DOUBLE) logData.sum = 0;
			if (logData.sum2 == WDSConstants.MISS_DOUBLE) logData.sum2 = 0;
			if (logData.sumAbs == WDSConstants.MISS_DOUBLE) logData.sumAbs = 0;

			if (oldValue != WDSConstants.MISS_DOUBLE) {
				logData.sum -= oldValue;
				logData.sum2 -= (oldValue*oldValue);
				logData.sumAbs -= Math.abs(oldValue);
			}
			if (val != WDSConstants.MISS_DOUBLE) {
				logData.sum += val;
				logData.sum2 += (val*val);
				logData.sumAbs += Math.abs(val);
			}
		}
		
		
		/**
		 Sets the Log String value at the current depth for the corresponding log index.
		 @param index The log index for which to set the value at the current frame
		 @param s The value to set
		 @exception IllegalStateException if the walker is read-only
		 */	
		public final void setLogStringValue(final int index, String s)
		{
			if( ro ) {
				throw new IllegalStateException("LogFrameWalker is read-only");
			}
			final LogInfo logInfo = (LogInfo) logs.get(index);
			// The string is cut first by characters, then by encoded bytes in the default charset
			// until it fits, and the rest is padded with spaces to match the string null bytes, so
			// getLogStringValue's trim recovers the text. With datumSize 4, "abcdef" stores "abcd"
			// and "ab" stores "ab  ".
			this.frameBlock.position(this.frameOffset + logInfo.frameOffset);
			// Validate that string length does not exceed the maximum length - so it is aligned properly
			if (s.length() >= logInfo.datumSize) {
				s = s.substring(0,logInfo.datumSize);
			}
			
			byte[] stringBytes = s.getBytes();
			while ( stringBytes.length > logInfo.datumSize ) {
				// Multi-byte characters may still exceed the size - drop characters until the bytes fit
				s = s.substring(0,s.length() - 1);
				stringBytes = s.getBytes();
				
			}
			this.frameBlock.put(stringBytes);
			
			// Pad the remaining bytes with blanks
			if (stringBytes.length < logInfo.datumSize) {
				int lastByteLength = logInfo.datumSize - stringBytes.length;
				
				for (int x=0; x<lastByteLength; x++) {
					this.frameBlock.put((byte)0x20); // Space
				}
			}
		}
		
		/**
		 Sets the Log value at the current depth for the corresponding log index.
		 @param index The log index for which to set the value at the current frame
		 @param value The value to set
		 @exception IllegalStateException
		 */	
		public final void setLogDoubleValue(final int index, final double value) { setLogDoubleValue(index, 0, value); }
		
		/**
		Sets the Log value at the current depth for the corresponding log index.
		@param index The log index for which to set the value at the current frame
		@param element The log inner array element
		@param val The value to set
		@exception IllegalStateException
		 */
		public final void setLogDoubleValue(final int index, final int element, double val)
		{
			if( ro ) {
				throw new IllegalStateException("LogFrameWalker is read-only");
			}
			final LogInfo logInfo = (LogInfo) logs.get(index);
			// Always reads and writes 8 bytes, so it suits double logs only.
			final int offset = this.frameOffset + logInfo.frameOffset + (element*(logInfo.datumSize/logInfo.logData.repeat));
			this.frameBlock.position(offset);
			double oldValue = this.frameBlock.getDouble();
			// NaN is stored as the -1E30 null marker, which the getters turn back into NaN.
			if (Double.isNaN(val)) {
				val = WDSConstants.MISS_DOUBLE;
			}
			this.frameBlock.position(offset);			
			this.frameBlock.putDouble(val);
			// Filling a null cell extends the log's start and finish range and its count.
			if (oldValue == WDSConstants.MISS_DOUBLE) {
				updateLogInfoFrameData(logInfo.logData);
			}
			updateLogInfoSumData(logInfo.logData, oldValue, val);
		}
		
		/**
		 Sets the Log value at the current depth for the corresponding log index.
		 @param index The log index for which to set the value at the current frame
		 @param value The value to set
		 @exception IllegalStateException
		 */	
		public final void setLogFloatValue(final int index, final float value) { setLogFloatValue(index, 0, value); }
		
		/**
		Sets the Log value at the current depth for the corresponding log index.
		@param index The log index for which to set the value at the current frame
		@param element The log inner array element
		@param val The value to set
		@exception IllegalStateException
		 */
		public final void setLogFloatValue(final int index, final int element, float val)
		{
			if( ro )
			{
				throw new IllegalStateException("LogFrameWalker is read-only");
			}
			final LogInfo logInfo = (LogInfo) logs.get(index);
			final int offset = this.frameOffset + logInfo.frameOffset + (element*(logInfo.datumSize/logInfo.logData.repeat));
			this.frameBlock.position(offset);
			float oldValue = this.frameBlock.getFloat();
			if (Float.isNaN(val)) {
				val = WDSConstants.MISS_FLOAT;
			}
			this.frameBlock.position(offset);			
			this.frameBlock.putFloat(val);
			if (oldValue == WDSConstants.MISS_FLOAT) {
				updateLogInfoFrameData(logInfo.logData);
			}
			// The float null marker is converted to the double -1E30 so updateLogInfoSumData
			// treats it as null.
			updateLogInfoSumData(logInfo.logData, ((oldValue == WDSConstants.MISS_FLOAT) ? WDSConstants.MISS_DOUBLE : oldValue), (val == WDSConstants.MISS_FLOAT) ? WDSConstants.MISS_DOUBLE : val);
		}
		
		/**
		 Sets the Log value at the current depth for the corresponding log index.
		 @param index The log index for which to set the value at the current frame
		 @param value The value to set
		 @exception IllegalStateException
		 */
		public final void setLogIntegerValue(final int index, final int value) { setLogIntegerValue(index, 0, value); }
		
		/**
		 Sets the Log value at the current depth for the corresponding log index.
		 @param index The log index for which to set the value at the current frame
		 @param element The log inner array element
		 @param val The value to set
		 @exception IllegalStateException
		 */
		public final void setLogIntegerValue(final int index, final int element, int val)
		{
			if( ro ) {
				throw new IllegalStateException("LogFrameWalker is read-only");
			}
			final LogInfo logInfo = (LogInfo) logs.get(index);
			final int offset = this.frameOffset + logInfo.frameOffset + (element*(logInfo.datumSize/logInfo.logData.repeat));
			
			//	Read old
			int oldValue = WDSConstants.MISS_INT;
			boolean oldValueNull = true;
			// The old value is read at the column's own width so its contribution can be taken out
			// of the sums.
			this.frameBlock.position(this.frameOffset + logInfo.frameOffset + (element*(logInfo.datumSize/logInfo.logData.repeat)));
			switch(logInfo.logData.type)
			{
				case TYPE_INTEGER_8:
					oldValue = this.frameBlock.get();
					oldValueNull = oldValue == WDSConstants.MISS_INT8;
					break;
				case TYPE_U_INTEGER_8:
					oldValue = this.frameBlock.get() & 0xFF;
					oldValueNull = oldValue == 0;
					break;
				case TYPE_INTEGER_16:
					oldValue = this.frameBlock.getShort();
					oldValueNull = oldValue == WDSConstants.MISS_INT16;
					break;
				case TYPE_U_INTEGER_16:
					oldValue = this.frameBlock.getChar();
					oldValueNull = oldValue == 0;
					break;
				default:
					oldValue = this.frameBlock.getInt();
					oldValueNull = oldValue == WDSConstants.MISS_INT;
			}
			
			// Write new
			this.frameBlock.position(offset);
			// -2147483647 is written as the null marker of the column's width; other values are
			// cut to the width, so 300 in a signed 8 bit log stores 44.
			boolean newValueNull = (val == WDSConstants.MISS_INT);
			switch(logInfo.logData.type)
			{
				case TYPE_INTEGER_8:
					if (newValueNull) {
						this.frameBlock.put((byte)WDSConstants.MISS_INT8);
					} else {
						this.frameBlock.put((byte)val);
					}
					break;
				case TYPE_U_INTEGER_8:
					if (newValueNull) {
						this.frameBlock.put((byte)0);
					} else {
						this.frameBlock.put((byte)(val & 0xFF));
					}
					break;
				case TYPE_INTEGER_16:
					if (newValueNull) {
						this.frameBlock.putShort((short)WDSConstants.MISS_INT16);
					} else {
						this.frameBlock.putShort((short)val);
					}
					break;
				case TYPE_U_INTEGER_16:
					if (newValueNull) {
						this.frameBlock.putChar((char)0);
					} else {
						this.frameBlock.putChar((char)(val & 0xFFFF));
					}
					break;
				default:
					this.frameBlock.putInt(val);
					newValueNull = val == WDSConstants.MISS_INT;
			}
			
			// Update logInfo data
			if (oldValueNull) {
				updateLogInfoFrameData(logInfo.logData);
			}
			updateLogInfoSumData(logInfo.logData, (oldValueNull ? WDSConstants.MISS_DOUBLE : oldValue), (newValueNull ? WDSConstants.MISS_DOUBLE : val));
		}
		
		/**
		 Finds a given value in the given log to determine if the value exists and what its index is
		 @param index The index of the log to search
		 @param value The value to find
		 @return The frame index of the value, or -1 if not found
		 @exception IllegalStateException if the log is not of type string
		 */
		public final int findValueIndex(final int index, final String value) {
			// Lets search the log for a match
			if(((LogInfo) logs.get(index)).getType() != TYPE_STRING) {
				throw new IllegalStateException("Log is not of type string");
			}
			final int curI = getFrame();
			int result = -1;
			
			
			// The scan runs read-only so setFrame never appends frames while walking; ro is
			// restored last so the position restore also runs read-only.
			boolean ro = this.ro;
			this.ro = true;
			if (firstFrame()) {
				do { // Must be called afte setting ro
					if (getLogStringValue(index).equals(value)) {
						result = getFrame();
						break; // as soon as we find a value, we can break
					}
				} while (nextFrame()); // Must be called after setting ro - readonly is allowed
			}
			// Set state back
			if(curI == -1) {
				// A walker that was not yet positioned is put back in that state directly, because
				// setFrame(-1) would return false and leave it on the scanned frame.
				frameBlock = null;
				frameBlockIndex = -1;
				frameIndex = -1;
			} else {
				setFrame(curI); // Must be called after setting ro
			}
			this.ro = ro; // Must be last
			return result;
		}
		
		/**
		 Finds a given value in the given log to determine if the value exists and what its index is
		 @param index The index of the log to search
		 @param value The value to find
		 @return The frame index of the value, or -1 if not found
		 @exception IllegalArgumentException if the value type does not fit the log type
		 */
		private final int findValueIndex(final int index, final Number value) {
			
			LogInfo logInfo = (LogInfo) logs.get(index);
			final int type = logInfo.logData.type;

			// Integer and float logs accept only Float or Integer values; double logs accept any
			// Number, so the long overload works only on double logs.
			switch(type) {
				case TYPE_INTEGER:
					if (!((value instanceof Float) || (value instanceof Integer))) {
						throw new IllegalArgumentException("Log is of type " + (type == TYPE_FLOAT ? "float" : "int") + " but given a " + value.getClass().getName());
					}
					break;
				case TYPE_FLOAT:
					if (!((value instanceof Float) || (value instanceof Integer))) {
						throw new IllegalArgumentException("Log is of type " + (type == TYPE_FLOAT ? "float" : "int") + " but given a " + value.getClass().getName());
					}
					break;					
				case TYPE_INTEGER_8:
				case TYPE_INTEGER_16:
				case TYPE_U_INTEGER_8:
				case TYPE_U_INTEGER_16:
					if (!((value instanceof Float) || (value instanceof Integer))) {
						throw new IllegalArgumentException("Log is of type " + (type == TYPE_FLOAT ? "float" : "int") + " but given a " + value.getClass().getName());
					}
					break;
				case TYPE_DOUBLE:
					break;
				case TYPE_STRING:
				default:
					throw new IllegalArgumentException("Log is of type " + (type == TYPE_STRING ? "string" : "unknown") + " but given a " + value.getClass().getName());
			}
			final double toFind = value.doubleValue();
			// Lets search the log for a match
			final int total = logInfo.getCount();
			// A count of zero means no value was ever written, so there is nothing to search.
			if (total == 0) return -1;
			final int curI = getFrame();
			int result = -1;
			
			boolean ro = this.ro;
			this.ro = true;
			double frameValue = 0;
			final int dir = logInfo.getDirection();
			
			// For continuous monotonic logs use a binary search in the log's direction
			if (logInfo.getSamplingType() == SAMPLING_CONTINUOUS && dir != DIRECTION_RANDOM) {
				// Continuous logs with a known direction are binary searched between their first
				// and last written frames; this finds a match only if the values there are
				// strictly ordered in that direction. All other logs are scanned from frame 0.
				int bottom = logInfo.logData.start;
				int top = logInfo.logData.finish;
				while (bottom <= top) {
					int current = bottom + ((top - bottom) / 2);
					setFrame(current);
					switch(type) {
						case TYPE_INTEGER:
						case TYPE_INTEGER_8:
						case TYPE_INTEGER_16:
						case TYPE_U_INTEGER_8:
						case TYPE_U_INTEGER_16:
							frameValue = getLogIntegerValue(index);
							break;
						case TYPE_FLOAT:
							frameValue = getLogFloatValue(index);
							break;
						case TYPE_DOUBLE:
							frameValue = getLogDoubleValue(index);
							break;
					}
					// Exact equality is used; null float and double cells read as NaN and never
					// match.
					if (toFind == frameValue) {
						result = current;
						break;
					}
					if (dir == DIRECTION_INCREASING) {
						if (toFind<frameValue) {
							top = current-1;
						} else {
							bottom = current+1;
						}
					} else {
						if (toFind>frameValue) {
							top = current-1;
						} else {
							bottom = current+1;
						}
					}
				}
			} else {
				if (firstFrame()) {
					do { // Must be called afte setting ro
						switch(type) {
							case TYPE_INTEGER:
							case TYPE_INTEGER_8:
							case TYPE_INTEGER_16:
							case TYPE_U_INTEGER_8:
							case TYPE_U_INTEGER_16:
								frameValue = getLogIntegerValue(index);
								break;
							case TYPE_FLOAT:
								frameValue = getLogFloatValue(index);
								break;
							case TYPE_DOUBLE:
								frameValue = getLogDoubleValue(index);
								break;
						}
						if (frameValue == toFind) {
							result = getFrame();
							break; // as soon as we find a value, we can break
						}
					} while (nextFrame()); // Must be called after setting ro - readonly is allowed
				}				
			}
				// Set state back
				if(curI == -1) {
					frameBlock = null;
					frameBlockIndex = -1;
					frameIndex = -1;
				} else {
					setFrame(curI); // Must be called after setting ro
				}
				this.ro = ro; // Must be last
			return result;
		}

				/**
		 Finds a given value in the given log to determine if the value exists and what its index is
		 @param index The index of the log to search
		 @param value The value to find
		 @return The frame index of the value, or -1 if not found
		 */
		public final int findValueIndex(final int index, final double value) {
			// Boxing routes to the Number overload, which does the type check.
			return findValueIndex(index, new Double(value));
		}
		
		/**
		 Finds the first value in the given log to determine if the value exists and what its index is
		 @param index The index of the log to search
		 @param value The value to find
		 @return The frame index of the value, or -1 if not found
		 */
		public final int findValueIndex(final int index, final float value) {
			return findValueIndex(index, new Float(value));
		}
		
		/**
		 Finds the first value in the given log to determine if the value exists and what its index is
		 @param index The index of the log to search
		 @param value The value to find
		 @return The frame index of the value, or -1 if not found
		 */
		public final int findValueIndex(final int index, final int value) {
			return findValueIndex(index, new Integer(value));
		}
		
		public final int findValueIndex(final int index, final long value) {
			return findValueIndex(index, new Long(value));
		}		
	}
	
	/** Describes how to build a frame column range: copied from existing data or filled from a byte array */
	private final class CopyInstruction {
		/** The byte range [from..to) within a local frame and the matching range in the server frame */
		protected int from, to, fromSrv, toSrv;
		/** The list of bytes to write */
		protected byte[] bytes = null;
		
		/** Copy instruction with from, to range */
		protected CopyInstruction(int from, int to, int fromSrv, int toSrv) {
			this.from = from;
			this.to = to;
			this.fromSrv = fromSrv;
			this.toSrv = toSrv;
		}
		
		/** Instruction that involves simply copying in from a local array */
		protected CopyInstruction(int from, int to, byte[] bytes) {
			this.from = from;
			this.to = to;
			this.bytes = bytes;
		}
	}

}
