/*
 * Converts an IDEAS tops chain into a WDS set under a well. canConvertObject accepts the pairing,
 * then convertObject builds the set data item, removes any set of the same name from the sink
 * repository, and declares five logs through addLogHeaders. It then writes one frame per top in
 * chain order. Depths can be rescaled by the "depthConv" unit option and shifted by a datum delta
 * computed once per conversion. setItem keeps the set item from the last conversion until reset
 * clears it.
 */
package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.TopsChain;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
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
import java.util.HashMap;
import java.util.Iterator;

public class IDEASTopsConverter
   extends ObjectConverter
{

   /**
    * Set item built by the most recent convertObject call; reset nulls it so nothing carries over
    * between engine runs.
    */
   private WDSDataItem setItem = null;


   public  void	reset(ObjectMappingEngine engine)
   {
      super.reset(engine);
      this.setItem = null;

   }

   /**
    * Returns true only for a TopsChain paired with a context whose type name is exactly "well";
    * every other pairing returns false.
    */
   public boolean canConvertObject(Object obj, Object ctxt)
   {
      BaseObject bo = (BaseObject) obj;
      WDSDataItem where = (WDSDataItem) ctxt;
      boolean rc = false;
      if (where.getTypeName().equals("well") && bo instanceof TopsChain)
         rc = true;
      return rc;

   }

   public Collection convertObject(Object obj, Object ctxt)
          throws MappingEngineException
   {

      IdeasWDSEngine dengine = (IdeasWDSEngine) engine;
      // The "setName" option names the set; without it the set is called "TOPS", the same string
      // used as every log's kind.
      String setName = (String) dengine.getOption("setName");
      if (setName == null)
        setName = KIND_STRING;

      if (obj == null)
         throw new IllegalArgumentException("No object specified");
      if (ctxt == null)
         throw new IllegalArgumentException ("No context specified");

      TopsChain tops = (TopsChain) obj;
      WDSDataItem context = (WDSDataItem) ctxt;

      ArrayList wdsList = new ArrayList();
      int now = (int) (System.currentTimeMillis() / 1000);

      Property prop[] = new Property[0];
            		  
      WDSConnector   connector =
         (WDSConnector) engine.getSinkRepositoryConnector();
      ConnectionData connData = connector.getConnectionData();


      setItem = new WDSDataItem("set", context.getProjName(), context.getHostName(), context.getWellName(), setName, "",null);
      
      //Create new WDS Data Item for the set object
      SetData data = new SetData(setName , now,prop);      
      setItem.setDataObject(data);
      setItem.setUsername(connData.getUserName());
      wdsList.add(setItem);

      WDSRepository repo = connector.getRepository();

      //If the repository previously had set of the same name.
      //Delete it from the repo since after this we will add it back
      if (repo.canFind(setItem)) {
         // Removing the old set first means a rerun replaces it rather than adding a second one;
         // the removal happens before any frame is written.
         repo.removeObject(setItem);
      }

      //Check if there is a depth conversion option set
      String depthConv = (String) engine.getOption("depthConv");
	   ConversionHelper conv = null;
      // The option is parsed as a unit key; any exception leaves conv null, so depths keep their
      // recorded units and addLogHeaders labels them "METERS".
      if (depthConv != null) {
      	try  {
		   		long unit = Key.parseKey(depthConv);
		   		IdeasSession sess =
            	((IdeasConnector) engine.getSourceRepositoryConnector()).getIdeasSession();            
		   		conv = new ConversionHelper(sess, unit);            	
		    } catch (Exception exx) {
		    }
	  }

      //Now try to create the required set, logs and header
      WDSSet set = new WDSSet( repo, setItem);
	  //Set up the 5 logs that we have to create for the set
      addLogHeaders(set, conv);  
      //Add the set object to the wdsDataItem so it can be
      //used later
      setItem.setDataObject2(set);

      //Okay now we need to add the actual log records
      //to add them make sure you ask for the column names
      HashMap values = new HashMap();
      // The keys choose which attributes getAttributes fills; the empty-string placeholders are
      // replaced by the Double and Integer values cast below.
      values.put("Depth","");
      values.put("DepthTVD","");
      values.put("DepthMode","");
      values.put("DipVector_dir","");
      values.put("DipVector_inc","");         
      
      WDSSet.LogFrameWalker writer = set.newFrameWalker(false);  
      
      boolean elevationSet = false;
      double seaLevelDelta = 0.0d;
      
      Iterator iter = tops.getChain().iterator();
      // Each top gets one frame; the loop ends when the chain runs out or the walker declines a
      // new frame.
      while (iter.hasNext() && writer.nextFrame()){
	      try {
	      	 BaseObject top = (BaseObject) iter.next();    
	      	 top.open(false);
	      	 BaseObject formationTop = top.getPointerAttribute("Formation", BaseObject.NO_LOCK);
	  	      WellboreObject wb = (WellboreObject) top.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
 		      // A top with no wellbore or slot keeps elevation 0, so its TVDSS is its raw TVD.
 		      SlotObject slot = wb != null ? (SlotObject) wb.getPointerAttribute("Slot", BaseObject.NO_LOCK) : null;
 		         
		      double elev = 0.0;         
		      if (slot != null)
		         elev = slot.getElevationAboveField();
      
	
		      // The delta comes from the first top that has a wellbore and is reused for all later
		      // tops; tops before it get a delta of 0.
		      if (! elevationSet && wb != null)
		      {
		         seaLevelDelta = dengine.determineDatumDelta(setItem, wb, wdsList);
		         elevationSet = true;
		      }

	      
	      	 writer.setLogStringValue(LOG_TOPS, formationTop.getStringAttribute("Name"));
	      	 
	      	 top.getAttributes(values,BaseObject.NO_LOCK);
	      	 // The delta is added to the Depth attribute, so when DepthMode is 84 the swap below
	      	 // moves the shifted value into tvd.
	      	 double depth = ((Double) values.get("Depth")).doubleValue() + seaLevelDelta;
	      	 
	     	 double tvd = ((Double) values.get("DepthTVD")).doubleValue();
	     	 
	      	 int mode = ((Integer) values.get("DepthMode")).intValue();
         	 // Mode 84 marks Depth as the TVD, so the two values are swapped to keep MD in depth;
         	 // for example Depth 1500 and DepthTVD 1800 become depth 1800 and tvd 1500.
         	 if (mode == 84)
         	 {  //TVD Recorded
         	    double tmp = depth;
         	    depth = tvd;
         	    tvd = tmp; 
         	 }
	     	 
	     	 // Elevation is subtracted before unit conversion, so it must be in the recorded
	     	 // units; for example tvd 1500 with elevation 25 gives TVDSS 1475.
	     	 tvd = tvd - elev; 
	     	 
	     	 if (conv != null)
	     	 {
	     	 	depth = conv.convertValue(depth);
	     	 	tvd = conv.convertValue(tvd);
	     	 }
	     	 
	     	 writer.setLogDoubleValue(LOG_DEPTH, depth);		     	 
	     	 writer.setLogDoubleValue(LOG_TVDSS, tvd);	
		     	 	
	     	 double dipVDir = ((Double) values.get("DipVector_dir")).doubleValue();
	     	 double dipVIncl = ((Double) values.get("DipVector_inc")).doubleValue();
         
	     	 // The factor is 180/π, turning radians into degrees; for example 0.5 becomes about
	     	 // 28.65.
	     	 dipVDir = dipVDir * 57.29577951308232D;
	     	 dipVIncl = dipVIncl * 57.29577951308232D;	     	 
         
	     	 writer.setLogDoubleValue(LOG_AZIMUTH, dipVDir);
	     	 writer.setLogDoubleValue(LOG_DIP, dipVIncl);         
	      }catch (Exception ex){
	         throw new MappingEngineException("Error convertion formation tops", ex); 	
	      }	
      }
      return wdsList;
   }

   /**
    * Logs are added in the order that the LOG_DEPTH to LOG_DIP indices assume, so reordering these
    * blocks would send values to the wrong columns.
    */
   private void addLogHeaders(WDSSet set, ConversionHelper conv)
   {
   	
	   WDSSet.LogInfo logInfo = set.createLog("DEPTH");
	   if (conv != null)
		   logInfo.setUnits(conv.getUnitString());
	   else 
	   	logInfo.setUnits("METERS");   		   		   	
	   logInfo.setType(5);
	   logInfo.setSamplingType(2);
	
	   //Log decribes the vertical direction of the log
	   logInfo.setDirection(0);
	   
	   logInfo.setKind(KIND_STRING);
	   set.addLog(logInfo);
		   
	   logInfo = set.createLog("TOPS");
	   logInfo.setUnits("NONE");	   	  
	   logInfo.setType(1);
	   // TOPS is the only log with type 1 and a repeat count, 32; every other log uses type 5.
	   logInfo.setRepeat(32);
	   logInfo.setSamplingType(2);
	   logInfo.setDirection(0);
	   logInfo.setKind(KIND_STRING);	   
	   set.addLog(logInfo);
	   
	   logInfo = set.createLog("TVDSS");
   	if (conv != null)
	   	logInfo.setUnits(conv.getUnitString());
   	else
   		logInfo.setUnits("METERS");
	   logInfo.setType(5);
	   logInfo.setSamplingType(2);
	   logInfo.setDirection(0);
	   logInfo.setKind(KIND_STRING);	   	   
	   set.addLog(logInfo);	   

	   logInfo = set.createLog("AZIMUTH");
	   logInfo.setUnits("DEGREES");	   	   
       logInfo.setType(5);
	   logInfo.setSamplingType(2);
	   logInfo.setDirection(0);
	   logInfo.setKind(KIND_STRING);	   
	   set.addLog(logInfo);

	   logInfo = set.createLog("DIP");
	   logInfo.setUnits("DEGREES");	   	   
	   logInfo.setType(5);
	   logInfo.setSamplingType(2);
	   logInfo.setDirection(0);
	   logInfo.setKind(KIND_STRING);	   
	   set.addLog(logInfo);
	  	   
   }
   
   /**
    * Each index is the position at which addLogHeaders adds that log.
    */
   private static final String KIND_STRING = "TOPS";
	private static final int LOG_DEPTH = 0;
	private static final int LOG_TOPS = 1;
	private static final int LOG_TVDSS = 2;
	private static final int LOG_AZIMUTH = 3;
	private static final int LOG_DIP = 4;
}
