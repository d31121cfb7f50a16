/*
 * Converts an IDEAS survey log under a well context into three WDS items, all sharing one set
 * name: a set, a UID constant holding the survey's key string, and a CREATED_BY comment. The set
 * item carries a WDSSet with DEPTH, INCLINATION and AZIMUTH logs, written one frame per survey
 * station in the order getStations returns them. Only the DEPTH log passes through the optional
 * depthConv converter, and angles are written as read.
 */
package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasSurveyLogObject;
import com.vallavio.aberdeen.interop.ideas.sdk.SurveyStation;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.ConversionHelper;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.interop.wds.WDSStringValidate;
import com.vallavio.aberdeen.net.model.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class IDEASSurveyLogConverter extends ObjectConverter {

	/**
	 * Holds the set item from the latest conversion. In the code shown it is only assigned here
	 * and cleared in reset.
	 */
	private WDSDataItem setItem = null;
	
	/**
	 * The mapping engine must be an IdeasWDSEngine and the context a WDSDataItem, because both are
	 * cast without a check. A source that is not an IdeasSurveyLogObject throws
	 * IllegalArgumentException.
	 */
	public Collection convertObject(Object srcObj, Object pContext) throws MappingEngineException {
		if (srcObj == null) {
			throw new IllegalArgumentException("No object specified for conversion!!");
		}
		if (pContext == null) {
			throw new IllegalArgumentException("No conext specified for conversion!!");
		}
		if (!(srcObj instanceof IdeasSurveyLogObject)) {
			throw new IllegalArgumentException("Object supplied for conversion is not a Survey Log !!");
		}
		IdeasWDSEngine wdsEngine = (IdeasWDSEngine)getMappingEngine();
		WDSRepository repository = ((WDSConnector)wdsEngine.getSinkRepositoryConnector()).getRepository();
		ArrayList retArray = new ArrayList();
		IdeasSurveyLogObject survey = (IdeasSurveyLogObject)srcObj;
		
		survey.open(false);
		
		String orgName = survey.getName();
		// The set name is the survey name after WDSStringValidate.validateName with 4, so it can
		// differ from the survey's own name. The constant and comment items use the same validated
		// name.
		String setName = WDSStringValidate.validateName(orgName, 4);
		
		WDSDataItem parent = (WDSDataItem)pContext;
		int now = (int)(System.currentTimeMillis()/1000);
		
		// Create the set..
		Property useProperties[] = new Property[0];
		setItem = new WDSDataItem("set", parent.getProjName(), parent.getHostName(), parent.getWellName(), setName, "", null);
		SetData set = new SetData(setName, now, useProperties);
		setItem.setDataObject(set);
		retArray.add(setItem);
		
		WDSDataItem constant = new WDSDataItem("constant", parent.getProjName(), parent.getHostName(), parent.getWellName(), setName, "", null);
		String strKey = IdeasKey.keyToString(survey.getKey());
		constant.setDataObject(new ConstantData("UID", "", "", 1, strKey.length(), strKey.getBytes(), "Uid", 
				now, parent.getProjName(), useProperties));
		retArray.add(constant);
		
		WDSDataItem comment = new WDSDataItem("comment", parent.getProjName(), parent.getHostName(), parent.getWellName(), setName, "", null);
		comment.setDataObject(new CommentData("CREATED_BY", "", "IDEAS Interop Framework", now, parent.getProjName(), useProperties));
		retArray.add(comment);

		
		WDSSet logSet = new WDSSet(repository, setItem);
		setItem.setDataObject2(logSet);
		// Set up the log signature
		WDSSet.LogInfo depthInfo = logSet.createLog("DEPTH");
		depthInfo.setUnits("METRES");
		depthInfo.setKind("p");
		depthInfo.setDateTime(now);
		logSet.addLog(depthInfo);
		WDSSet.LogInfo logInfo = logSet.createLog("INCLINATION");
		logInfo.setUnits("DEGREES");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		logInfo = logSet.createLog("AZIMUTH");
		logInfo.setUnits("DEGREES");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);

		// Get a depth convertor
		String units = (String)getMappingEngine().getOption("depthConv");
		ConversionHelper depthConv = null;
		
		// Only the DEPTH units change when a converter is set. An IdeasException during setup is
		// swallowed, and depths are then written unconverted if the helper was never built.
		if (units != null) {
			try {
				long key = Key.parseKey(units);
				IdeasSession sess = ((IdeasConnector)wdsEngine.getSourceRepositoryConnector()).getIdeasSession();
				
				depthConv = new ConversionHelper(sess, key);
				depthInfo.setUnits(depthConv.getUnitString());
			} catch (IdeasException e) {
				// Ignore conversion setup failures
			}			
		}
		Iterator iter = survey.getStations().iterator();
		WDSSet.LogFrameWalker dataWalker = logSet.newFrameWalker(false);
		
		// nextFrame is evaluated only while a station remains, so no extra frame is added after
		// the last station. If the walker refuses a frame, the remaining stations are dropped.
		while (iter.hasNext() && dataWalker.nextFrame()) {
			SurveyStation station = (SurveyStation)iter.next();

			double md = station.getStationMD();
			if (depthConv != null) {
				md = depthConv.convertValue(md);
			}
			dataWalker.setLogDoubleValue(0, md);
			dataWalker.setLogDoubleValue(1, station.getStationInc());
			dataWalker.setLogDoubleValue(2, station.getStationAzi());
			
		}
		
		
		return retArray;
	}

	
	/**
	 * The woking model here is that the each survey becomes a DataSet on a well
	 */
	public boolean canConvertObject(Object srcObj, Object pContext) {
		
		// Only a well context returns true, and a project or any other type returns false. The
		// instanceof test guards the context cast, but a non-null source that is not a BaseObject
		// still throws ClassCastException.
		if ((BaseObject)srcObj != null && pContext != null && pContext instanceof WDSDataItem) {
			WDSDataItem parent = (WDSDataItem)pContext;
			if (parent.getTypeName().equals("well")) {
				return true;
			} else if (parent.getTypeName().equals("project")) {
				// Projects are not handled
			}
		}
				
				
		return false;
	}
	
	/**
	 * Clears the set item kept from the previous conversion.
	 */
	public void reset(ObjectMappingEngine engine) {
		super.reset(engine);
		setItem = null;
	}
}
