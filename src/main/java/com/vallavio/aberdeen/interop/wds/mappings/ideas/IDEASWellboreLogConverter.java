package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.ConversionHelper;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.net.model.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A converter class to exchange WellLog domain objects from Ideas to WDS.
 * <p>
 * This specific convertor is invoked when an Ideas object that is known to be a WellLog
 * needs to be converted to a WDS set object
 */

public class IDEASWellboreLogConverter extends ObjectConverter {

	private WDSDataItem setItem = null;

	/**
	 * Returns null, after printing the exception, when the ParameterTraceSet attribute cannot be
	 * read.
	 */
	public Collection getParameterTraces(BaseObject log)
	{
		Collection traces = null;
		try {
			traces = log.getSetAttribute("ParameterTraceSet", BaseObject.NO_LOCK);
		} catch (IdeasException e) {
			System.out.println(e);
		}
		return traces;
	}

	/**
	 * Returns null, after printing the exception, when the ParameterList attribute cannot be read.
	 */
	public Collection getParameters(BaseObject trace)
	{
		Collection parameters = null;
		try {
			parameters = trace.getSetAttribute("ParameterList", BaseObject.NO_LOCK);
		} catch (IdeasException e) {
			System.out.println(e);
		}
		return parameters;
	}

	/**
	 * Converts an existing object from the source repository and generates the equivalent object in the
	 * context of the sink repository
	 *
	 * @param o The object from the source repository that we wish to convert
	 * @param context A context object in the context of which the conversion is to be carried out
	 *
	 * @return An instance of java.util.Collection that holds references to all newly obtained objects
	 *
	 * @throws MappingEngineException if the conversion encountered an error
	 *
	 * @throws IllegalArgumentException if any of the arguments is null or the object is not an Ideas object
	 */

	public Collection convertObject(Object o, Object context) throws MappingEngineException
	{
		if (o == null) {
			throw new IllegalArgumentException("No object specified for conversion!!");
		}

		if (context == null) {
			throw new IllegalArgumentException("No conext specified for conversion!!");
		}

		if ( !(o instanceof BaseObject) ) {
			throw new IllegalArgumentException("Object supplied for conversion is not an Ideas Object !!");
		}

		IdeasWDSEngine mappingEngine = (IdeasWDSEngine) getMappingEngine();
		ArrayList items = new ArrayList();
		BaseObject sourceObject = (BaseObject) o;


		/*
		if the input object is an Entity, continue conversion with its 'Detail'
		 */
		if ( ((IdeasKeyProvider)sourceObject.getSession()).classIsKindOf(sourceObject.getType(), "entity") ) {
			try {
				sourceObject = sourceObject.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK);
			}
			catch (IdeasException e) {
				throw new MappingEngineException("Cannot load log", e);
			}
		}

		WDSConnector wdsConnector = (WDSConnector) engine.getSinkRepositoryConnector();

		ConnectionData params = wdsConnector.getConnectionData();

		WDSDataItem targetContext = (WDSDataItem) context;

		// Whole seconds since the epoch, truncated to int. The set, constant and comment all share
		// this value.
		int timeStamp = (int) (System.currentTimeMillis() / 1000);
		String setName = (String) engine.getOption("setName");
		if (setName == null)
			setName = "CURTAIN";
		// If the context is not a well, its own set name overrides both the option and the
		// "CURTAIN" default.
		if (!targetContext.getTypeName().equals("well"))
			setName = targetContext.getSetName();

		Property[] extraHeaders = new Property[0];

		//create the set data item
		setItem = new WDSDataItem("set",
			  targetContext.getProjName(), targetContext.getHostName(),
			  targetContext.getWellName(), setName, "", null);
		//sets the user name
		setItem.setUsername(params.getUserName());
		SetData setData = new SetData(setName, timeStamp, extraHeaders);
		setItem.setDataObject(setData);

		items.add(setItem);


		//create the UID object
		WDSDataItem item = new WDSDataItem("constant",
			  targetContext.getProjName(), targetContext.getHostName(),
			  targetContext.getWellName(), setName, "", null);
		// The UID constant stores the source key as a string, so the set can be traced back to its
		// source object.
		String uid = IdeasKey.keyToString(sourceObject.getKey());
		ConstantData consData = new ConstantData("UID",
			  "", "", 1, uid.length(),
			  uid.getBytes(), "Uid", timeStamp, targetContext.getProjName(),
			  extraHeaders);
		item.setDataObject(consData);
		item.setUsername(params.getUserName());
		items.add(item);

		//create a comment object
		WDSDataItem item2 = new WDSDataItem("comment",
				targetContext.getProjName(), targetContext.getHostName(),
				targetContext.getWellName(), setName, "", null);
		CommentData comData = new CommentData(
			  "CREATED_BY", "", "IDEAS Interop Framework", timeStamp, targetContext.getProjName(),
				extraHeaders);
		item2.setDataObject(comData);
		item2.setUsername(params.getUserName());
		items.add(item2);


		//create the set object
		//this is the real wdss set
		WDSRepository wdss = wdsConnector.getRepository();
		WDSSet set = new WDSSet(wdss, setItem);
		// The live set is attached to setItem as a second data object. It is not added to items
		// itself.
		setItem.setDataObject2(set);


		String depthConversion = (String) engine.getOption("depthConv");
		ConversionHelper helper = null;
		if (depthConversion != null) {
			try {
				// depthConv is parsed as a key for the target unit. Any failure leaves helper
				// null, which means no conversion and units of METRES.
				long destUnit = Key.parseKey(depthConversion);
				IdeasSession session = ((IdeasConnector)mappingEngine.getSourceRepositoryConnector()).getIdeasSession();
				helper = new ConversionHelper(session, destUnit);
			} catch (Exception e) {
			} // otherwise no conversion
		}
		// DEPTH must be the first log so the trace logs line up at m+1.
		WDSSet.LogInfo logInfo = set.createLog("DEPTH");
		if (helper != null && helper.getUnitString() != null)
			logInfo.setUnits(helper.getUnitString());
		else
			logInfo.setUnits("METRES");
		logInfo.setKind("p"); //property
		logInfo.setSamplingType(0);
		set.addLog(logInfo);

		// then one log per Parameter-Trace

		Collection c; // temporary variable

		c = getParameterTraces(sourceObject);
		// An empty trace set reads as null; it gives a set with only the DEPTH log.
		if (c == null)
			c = new ArrayList();
		int paramNum = 0;
		Iterator i = c.iterator();
		while (i.hasNext())
		{
			BaseObject b = (BaseObject) i.next();
			try {
				// The trace is opened before its Name is read. A failure here aborts the whole
				// conversion.
				b.open(false);
			}
			catch (Exception e) {
				throw new MappingEngineException("Unable to load a parameterTrace", e);
			}
			String name = null;
			try {
				name = b.getStringAttribute("Name");
			} catch (IdeasException e) {
				// A trace whose name cannot be read is named "Unknown " plus its position, for
				// example "Unknown 2".
				name = "Unknown "+paramNum;
			}
			logInfo = set.createLog(name);
			if (helper != null && helper.getUnitString() != null)
				logInfo.setUnits(helper.getUnitString());
			else
				logInfo.setUnits("METRES");
			logInfo.setKind("p"); //property
			logInfo.setSamplingType(0);
			set.addLog(logInfo);
			paramNum++;
		}

		// Secondly, we must walk through the data and insert all frames

        WDSSet.LogFrameWalker walker = set.newFrameWalker(false);

		// Sized by the first pass over c. The second pass walks c again, so index l must match the
		// trace whose log sits at column l+1.
		Iterator[] iters = new Iterator[paramNum];
		double[] depths = new double[paramNum];
		double[] vals = new double[paramNum];
		int openCount = 0;
		i = c.iterator();
		int l = 0;
		while (i.hasNext()) {
			// A trace with no parameters gets a null iterator and is not counted as open, so its
			// column is never written.
			Collection parameters = getParameters((BaseObject)i.next());
			iters[l] = (parameters != null) ? parameters.iterator() : null;
			if (iters[l] != null && iters[l].hasNext()) {
				BaseObject b = (BaseObject)iters[l].next();
				try {
					depths[l] = b.getDoubleAttribute("Depth");
					if (helper != null)
						depths[l] = helper.convertValue(depths[l]);
				} catch (IdeasException e) {
					e.printStackTrace();
					depths[l] = Double.NaN;
				}
				try {
					vals[l] = b.getDoubleAttribute("Value");
					// The unit helper is applied to the value as well as to the depth.
					if (helper != null)
						vals[l] = helper.convertValue(vals[l]);
				} catch (IdeasException e) {
					e.printStackTrace();
					vals[l] = Double.NaN;
				}
				// Counts traces that still have a pending sample. The merge ends when all are used
				// up or the walker has no further frame.
				openCount++;
			}
			else
				iters[l] = null;
			l++;
		}
		// Merges the traces by depth. Each frame takes the smallest pending depth, and every trace
		// at that depth writes its value and advances. For example, trace A at depths 1,2 and
		// trace B at 2,3 give frames 1 (A), 2 (A and B), 3 (B).
		while (openCount > 0 && walker.nextFrame()) {
			int minIdx = -1;
			double minDepth = Double.MAX_VALUE;
			for (int m = 0; m < paramNum; ++m) {
				if (iters[m] != null) {
					if (depths[m] < minDepth) {
						minDepth = depths[m];
						minIdx = m;
					}
				}
			}
			// minIdx stays -1 when no open depth compares below Double.MAX_VALUE, as with NaN
			// depths, because those comparisons are false.
			if (minIdx == -1)
				throw new MappingEngineException("Data is not depth ordered!!");

			// Column 0 is the DEPTH log, which is added before any trace log.
			walker.setLogDoubleValue(0, minDepth);
			for (int m = 0; m < paramNum; ++m) {
				if (iters[m] != null && depths[m] == minDepth) {
					// Trace m is column m+1 because DEPTH comes first.
					walker.setLogDoubleValue(m+1, vals[m]);
					if (iters[m].hasNext()) {
						BaseObject b = (BaseObject)iters[m].next();
						try {
							depths[m] = b.getDoubleAttribute("Depth");
							if (helper != null)
								depths[m] = helper.convertValue(depths[m]);
						} catch (IdeasException e) {
							e.printStackTrace();
							depths[m] = Double.NaN;
						}
						try {
							vals[m] = b.getDoubleAttribute("Value");
							if (helper != null)
								vals[m] = helper.convertValue(vals[m]);
						} catch (IdeasException e) {
							e.printStackTrace();
							vals[m] = Double.NaN;
						}
					}
					else {
						iters[m] = null;
						--openCount;
					}
				}
			}
		}

		// Holds the set item, the UID constant and the comment, in that order.
		return items;
	}

	/**
	 * Determines whether this converter can convert object <code>o</code> in the context of object <code>context</code>
	 *
	 * @param o The object from the source repository supposed to be converted
	 * @param context A context object in the context of which the conversion shall be performed
	 *
	 * @return true if this converter can run the requested conversion, false otherwise
	 */

	public boolean canConvertObject(Object o, Object context) {
		boolean b = false;
		BaseObject sourceObject = (BaseObject)o;
		if (sourceObject != null && context != null) {
			WDSDataItem item = (WDSDataItem)context;
			if (item.getTypeName().equals("set") || item.getTypeName().equals("well")) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Resets any member or variable inside the converter
	 * to the original state that it had before conversion was invoked
	 *
	 * @param engine The mapping engine in the scope of which the conversion was performed
	 */
	public void reset(ObjectMappingEngine engine) {
		super.reset(engine);
		// Drops the set item kept from the last conversion.
		setItem = null;
	}
}
