package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Converter  class to convert an IDEAS temperature log to a WDS Set Entity
 */
public class IDEASTemperatureLogConverter extends ObjectConverter
{
   public static final String SET_TEMPERATURE = "TEMPERATURE";
   public static final String LOG_TVD = "TVD";
   public static final String LOG_TVDSS = "TVDSS";
   public static final String LOG_TEMPERATURE = "FT";   
   public static final String LOG_GRADIENT = "FTGRAD";      
   
   private WellboreObject wb = null;
   /**
    * Caches map a raw Depth value to its converted depth. They survive across convertObject calls
    * and are cleared only by reset.
    */
   private HashMap         tvdToMDcache = null;   
   private HashMap         mdToTVDcache = null;   

   public Collection convertObject(Object object, Object ctxt) 
      throws com.vallavio.aberdeen.interop.MappingEngineException
   {
      if (object == null)
         throw new IllegalArgumentException("No object specified for conversion!!");
      if (ctxt == null)
         throw new IllegalArgumentException("No conext specified for conversion!!");     
      if (!(object instanceof BaseObject))
         throw new IllegalArgumentException("Object supplied for conversion is not an Ideas object !!");         
   
     
      WDSConnector   connector = 
         (WDSConnector) engine.getSinkRepositoryConnector();
      WDSRepository repo = connector.getRepository();
      BaseObject log = (BaseObject) object;
      BaseObject entity = null;
      BaseObject logType = null;
		
	   //Check if we were passed the entity or the log.
		if (((IdeasKeyProvider) log.getSession()).classIsKindOf(log.getType(), "entity")) 
		{
  		   //In this case we were passed the entity.
  		   // Load the log subtype entity
		   try  {
		      entity = log;
	         log = entity.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK);
		   } catch (IdeasException iex){
			   throw new MappingEngineException("Cannot load log", iex);
		   }

		} else {
		   try  {
		      //The log must be a connected entity
		      // load the entity.
		      entity = log.getPointerAttribute("Entity", BaseObject.NO_LOCK);
		   } catch (IdeasException iex){
			   throw new MappingEngineException("Cannot load log entity", iex);
		   }		   
		}
		
		// Get the type of the entity
   		try 
		{
		   BaseObject et = entity.getPointerAttribute("EntityType", BaseObject.NO_LOCK);
		   
            //So now we can use the sesion that the entity objectframework is
	        // using to get the cooked key ID of the Temperature Log type.
            long ppTypeKey
                  = ((IdeasKeyProvider) entity.getSession()).getCookedKey(
                        "log_TemperatureLog");
                        
            // Make sure that the type of the entity is a Temperature Log
		   if (et.getKey() != ppTypeKey)
		      throw new IllegalArgumentException("Object supplied for conversion is not an Ideas Pore Pressure Log!!");		    
		} catch (IdeasException iex){
			   throw new MappingEngineException("Cannot load log type", iex);
		}


		try  {		
		   wb = (WellboreObject) entity.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);			
		} catch (IdeasException iex){
		   throw new MappingEngineException("Failed to load Wellobre", iex);
		}		

		//Open the wellbore for read access
		wb.open(false);
		
		SlotObject slot = null;
		double elevationAboveField = 0.0;
      try
      {
	         // Lookup the elevation values
	         slot = (SlotObject) 
			   wb.getPointerAttribute("Slot", BaseObject.NO_LOCK);
		     elevationAboveField= slot.getElevationAboveField();         
      } catch (IdeasException iex) {
         throw new MappingEngineException("Failed to load Slot", iex);    		      
      }		      
      slot.open(false);
	  log.open(false);
	  
	  
       ArrayList wdsList = new ArrayList();  		
       WDSDataItem context = (WDSDataItem) ctxt;
       // The timestamp is seconds since the epoch, truncated to int. It is shared by every item
       // and log in this set.
       int now = (int) (System.currentTimeMillis() / 1000); 

       Property prop[] = new Property[0];		  
       
 	   //Create new WDS Data Items for each of the
	   //the sets/logs/comments/constants. 
	   String setName = SET_TEMPERATURE;	
	   WDSDataItem dataSet = new WDSDataItem("set", context.getProjName(), context.getHostName(), context.getWellName(), setName, "",null);
	   dataSet.setDataObject(new SetData(setName , now,prop));

       wdsList.add(dataSet);

       WDSDataItem dataCon = new WDSDataItem("constant", context.getProjName(), context.getHostName(), context.getWellName(), setName, "",null);			
       String objID = IdeasKey.keyToString(log.getKey());
       dataCon.setDataObject(new ConstantData("UID", "", "", 1, objID.length(), objID.getBytes(), "Uid", now, context.getProjName(), prop));		    
       wdsList.add(dataCon);
       
       WDSDataItem dataCom = new WDSDataItem("comment", context.getProjName(), context.getHostName(), context.getWellName(), setName, "", null);
       dataCom.setDataObject(new CommentData("CREATED_BY", "", "IDEAS Interop Framework", now, context.getProjName(), prop));
       wdsList.add(dataCom);


       // Create a set object and populate some of its values
	   WDSSet set = new WDSSet( repo, dataSet);
	   dataSet.setDataObject2(set);		         
	   WDSSet.LogInfo depthInfo = set.createLog("DEPTH");
	   depthInfo.setUnits("METRES");
	   depthInfo.setKind("p");
	   depthInfo.setDateTime(now);
	   set.addLog(depthInfo);
		   
	   // The five logs are added in a fixed order. The walker below writes them by position 0 to 4
	   // (DEPTH, TVD, TVDSS, FT, FTGRAD), so adding, removing or reordering a log here shifts
	   // every later index.
	   WDSSet.LogInfo logInfo = set.createLog(LOG_TVD);
	   logInfo.setUnits("METRES");
	   logInfo.setKind("p");
	   logInfo.setDateTime(now);
	   set.addLog(logInfo);

	   WDSSet.LogInfo tvdInfo = logInfo;
	   logInfo = set.createLog(LOG_TVDSS);
	   logInfo.setUnits("METRES");
	   logInfo.setKind("p");
	   logInfo.setDateTime(now);
	   set.addLog(logInfo);

	   WDSSet.LogInfo tvdssInfo = logInfo;
	   logInfo = set.createLog(LOG_TEMPERATURE);
	   logInfo.setUnits("DEGC");
	   logInfo.setKind("p");
	   logInfo.setDateTime(now);
	   set.addLog(logInfo);
	   
	   logInfo = set.createLog(LOG_GRADIENT);
	   logInfo.setUnits("DEGC/M");
	   logInfo.setKind("p");
	   logInfo.setDateTime(now);
	   set.addLog(logInfo);	   

	   // Determine if we have a depthConv option
	   String depthConv = (String) getMappingEngine().getOption("depthConv");		   
	   ConversionHelper conv = null; 
  	   if (depthConv != null)
	   {	   
		   try  {
		   		// If IdeasException is thrown, conv stays null and all depths are written in their
		   		// source units.
		   		long unit = Key.parseKey(depthConv);
				IdeasSession sess =
				   ((IdeasConnector) engine.getSourceRepositoryConnector()).getIdeasSession();
				conv = new ConversionHelper(sess, unit);
				depthInfo.setUnits(conv.getUnitString());
				tvdInfo.setUnits(conv.getUnitString());
				tvdssInfo.setUnits(conv.getUnitString());
				elevationAboveField = conv.convertValue(elevationAboveField);
			   
		   } catch (IdeasException iex) {
		   }   
		}  



	   //Now we need to get the temperature records from the log.
	   //These are pointed to by the "ParameterTraceSet" associated
	   //with the log



 
       Collection traces = null;	   
	   try {
	   	  traces = log.getSetAttribute("ParameterTraceSet", BaseObject.NO_LOCK);		
	   } catch (IdeasException iex){
		   throw new MappingEngineException("Failed to load ParameterTraces", iex);
	   }		   

	  BaseObject trace = null;	
	  // Only the first trace in the ParameterTraceSet is read. An empty or null set aborts the
	  // conversion.
	  if (traces != null && traces.size() > 0)
	  	 trace = (BaseObject) traces.iterator().next(); 
	  
	  if (trace == null)
		 throw new MappingEngineException("Failed to locate Temperature Trace");
	  
	  
       Collection parameters = null;
	   try {
	      parameters = trace.getSetAttribute("ParameterList", BaseObject.NO_LOCK);
       } catch (IdeasException iex){
		   throw new MappingEngineException("Failed to load ParameterTraces", iex);
	   }		
	   
	   //Ideas may presented the ParameterList unsorted
	   //plus there may be no depths.
	   //For the WDS set we probably need them sorted in ascending depth order
	   //with the nan's at the beginning.
	   ParameterComparator pc = new ParameterComparator();
	   // The TreeSet keeps one entry per distinct comparator result. Records with equal MD fall
	   // back to key order, so only records with the same key collapse. Records whose MD is NaN
	   // sort first and are skipped in the loop.
	   TreeSet paramTree = new TreeSet(pc);
	   if (parameters != null)
	      paramTree.addAll(parameters);	 

	   // Both start as NaN, so the first written frame always gets a NaN gradient. After that the
	   // gradient is the step between consecutive frames: 20 DEGC at TVD 1000 then 23 DEGC at TVD
	   // 1100 gives 0.03 DEGC/M. Two frames at the same TVD give an infinite or NaN gradient.
	   double lastTVD = Double.NaN;
	   double lastTemperature = Double.NaN;

       
       /******************************************************
       *  Add the log records for the temperature parameters
       ******************************************************/
   	   
       try {        
		   //Now go through each temperature parameter
		   Iterator iter = paramTree.iterator();
		   WDSSet.LogFrameWalker walker = set.newFrameWalker(false);       
	       while (iter.hasNext())
	       {
	          DataObject param = (DataObject) iter.next();
	          
	          // The MD is NaN when the record cannot be read or converted, and then the frame is
	          // skipped. A NaN TVD is still written.
	          double md = getDepthMD(param);
	          if (Double.isNaN(md) || Double.isInfinite(md))
	             continue;
	          
	          if (conv != null)
	          		md = conv.convertValue(md);
	              
	          double tvd = getDepthTVD(param);		          
	        
	          if (conv != null)
	          		tvd = conv.convertValue(tvd);	              

	          
	          // Writing stops quietly once the walker has no further frame, even if parameters
	          // remain.
	          if (!walker.nextFrame())
	             break;
	          
	          double temperature = 
	                 param.getDoubleAttribute("Value");
	             
	          double tvdMetres = getDepthTVD(param);
	          double gradient
	                  = (temperature - lastTemperature) / (tvdMetres - lastTVD);
	                
	           walker.setLogDoubleValue(0, md);
	           walker.setLogDoubleValue(1, tvd);	  
	           // TVDSS is TVD less the slot elevation. For example, 1500 minus 25 gives 1475. The
	           // elevation is in the same units as TVD.
	           walker.setLogDoubleValue(2, tvd - elevationAboveField);		   
	          
	           walker.setLogDoubleValue(3, temperature);
	          
	           walker.setLogDoubleValue(4, gradient);
	          
	           lastTVD = tvdMetres;
	           lastTemperature = temperature;
	       } //while (iter.hasNext())   		       		       
		   	  	  	       	       	   
   	   } catch (IdeasException iex) {
   	   	  throw new MappingEngineException("Failed to convert porePressureRecords", iex);
   	   }
         	    
	   return wdsList;
   }
   
   /**
    * Orders parameters by MD, placing NaN MDs before any number. Ties are broken by key so
    * distinct records never compare equal. This calls getDepthMD, which needs wb, so wb must be
    * set before the TreeSet is filled.
    */
   private class ParameterComparator implements Comparator
   {
       public int compare(Object o1, Object o2)
       {
          double diff = 0;
          DataObject param1 = (DataObject) o1;
          DataObject param2 = (DataObject) o2;
          
          double md1 = getDepthMD(param1);
          double md2 = getDepthMD(param2);          

          boolean nan1 = Double.isNaN(md1);
          boolean nan2 = Double.isNaN(md2);          
          if (!(nan1 || nan2))
          	diff = md1 - md2;
          else if (nan1 && !nan2)          
          	return -1;
          else  if (!nan1 && nan2)
          	return 1;        
         
          //If there is no difference lets sort by key
          if (diff == 0d)
             diff = param1.getKey() - param2.getKey();
          // Only the sign of diff matters. Key differences are turned into a double first, so
          // equal keys are the only way to return 0.
          if (diff == 0d)
              return 0;
          else if (diff > 0d)
             return 1;
          else
             return -1;
       }
   }
   
   /**
    * Helper method to get MDs
    * 
    * @param pressureRecord
    * @return double
    */  
   private double getDepthMD(DataObject pressureRecord)   
   {
		// NaN is returned if either attribute or the wellbore conversion throws IdeasException.
		double md = Double.NaN;
	   
		try {
		   double tvd    = pressureRecord.getDoubleAttribute("Depth");
		   int  tvdFlag = pressureRecord.getIntegerAttribute("DepthMode");
	   
		   // Any mode other than 77 goes through the wellbore's TVD-to-MD conversion, and the
		   // result is cached.
		   if (tvdFlag == 77) //Depth recorded as MD
		   {
		      // No need to convert depth
		      md = tvd;
		   } else {
			   //Cache the results of the conversion
		       Double tvdKey = new Double(tvd);
			   if (tvdToMDcache != null)
			   {
			      Double tmpMd = (Double) tvdToMDcache.get(tvdKey);
			      if (tmpMd != null)
			         return tmpMd.doubleValue();			   	  	
			   } //if (tvdToMDcache != null)
			   md = wb.calculateMDFromTVD(tvd);
			   if (tvdToMDcache == null)
				   tvdToMDcache = new HashMap();
			   
			   tvdToMDcache.put(tvdKey, new Double(md));
		    }
		} catch (IdeasException iex)
		{
		     //ignored 	
		}
		
	    return md;   
   }   
   
   /**
    * Helper method to get TVDs
    * 
    * @param pressureRecord
    * @return double
    */  
   private double getDepthTVD(DataObject pressureRecord)   
   {
      double tvd_md = Double.NaN;

	  try  {
		   double tvd    = pressureRecord.getDoubleAttribute("Depth");
		   int  tvdFlag = pressureRecord.getIntegerAttribute("DepthMode");
		   // Any mode other than 84 is treated as MD and converted to TVD through the wellbore,
		   // and the result is cached.
		   if (tvdFlag == 84) //Depth recorded as TVD
		   {
			   tvd_md = tvd;
		   } else {
			   //Cache the results of the conversion
			   Double mdKey = new Double(tvd);
			   if (mdToTVDcache != null)
			   {
			      Double tmpTvd = (Double) mdToTVDcache.get(mdKey);
			      if (tmpTvd != null)
			         return tmpTvd.doubleValue();			   	  	
			   } //if (mdToTVDcache != null)
			   
			   tvd_md = wb.calculateTVDFromMD(tvd);
			   if (mdToTVDcache == null)
				   mdToTVDcache = new HashMap();
			   
			   mdToTVDcache.put(mdKey, new Double(tvd_md));	

	       }
       } catch (IdeasException iex)
       {
	   	    //ignored   
       }
       
       return tvd_md;
   }

   /**
    * Clears the wellbore and both caches, so depth conversions from a previous wellbore are not
    * reused.
    */
   public void reset(ObjectMappingEngine engine)
   {
	   super.reset(engine);
	   this.wb = null;
	   this.tvdToMDcache = null;
	   this.mdToTVDcache = null;	  
   }	
}
