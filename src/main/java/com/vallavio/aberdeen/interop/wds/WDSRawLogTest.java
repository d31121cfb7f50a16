/*
 * Connects through the ORB to a study naming service, attaches to a WDS server and then repeatedly
 * recreates one set under an existing well, writing a DEPTH/VALUE frame into it. The constructor
 * runs setup in a fixed order (properties, naming service, WDS) and only then starts the thread.
 * The run method does all the writing, opens a short-lived session for each pass, and ends the
 * process with exit code 0 on completion or -1 when an exception is caught.
 */
package com.vallavio.aberdeen.interop.wds;

import com.vallavio.DBS.DBSMainHelper;
import com.vallavio.LOG.DataDirection;
import com.vallavio.LOG.DataSampling;
import com.vallavio.LOG.GLDBAdmError;
import com.vallavio.LOG.GLDBObjSaveFailed;
import com.vallavio.LOG.GLDBServer;
import com.vallavio.LOG.GLDBServerHelper;
import com.vallavio.LOG.KeyInfo;
import com.vallavio.LOG.KeyType;
import com.vallavio.LOG.LogData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.PNS.NameValue;
import com.vallavio.PNS.PNSStudy;
import com.vallavio.PNS.ServerInfo;
import com.vallavio.PNS.StudyData;
import com.vallavio.pgcorba.OrbInit;
import com.vallavio.pgcorba.PnsConnect;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.Properties;

/**
 * A Test/Example class that creates a new raw log and performs
 * regular updates to a single depth value (depth).
 * 
 */
public final class WDSRawLogTest extends Thread
{
  /**
   * Resolved against the process working directory.
   */
  private static final String PROPERTIES_FILE = "WDSRawLogTest.properties";
  
  private Properties props;
  
  private OrbInit orb;
  
  private Object study;
  
  private GLDBServer wdsServer;
  
  private String project;
  
  private String user;
  
  /**
   * -1 marks that no WDS session is open; disconnectWDS relies on this.
   */
  private int wdsSid;
  
  private WDSRawLogTest()
  {
    super("WDSRawLogTestThread");
    props = null;
    orb = null;
    study = null;
    wdsServer = null;
    project = null;
    user = null;
    wdsSid = -1;
    try
    {
      loadConfiguration();
      connectToPNS();
      connectToWDS();
      // If loading or either connection step throws, the thread is never started and the process
      // exits with -1.
      start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      disconnectWDS();
      System.exit(-1);
    }
  }
  
  private void loadConfiguration()
    throws Exception
  {
    props = new Properties();
    props.load(new FileInputStream(PROPERTIES_FILE));
  }
  
  private void connectToPNS()
    throws Exception
  {
    if (orb==null)
    {
      // The ORB is initialised only while orb is null; the hook destroys it when the JVM shuts
      // down, including through this class's System.exit calls.
      orb = OrbInit.instance(0);
      Runtime.getRuntime().addShutdownHook(new Thread()
      {
        public void run()
        {
          OrbInit.destroy(false);
        }
      });
      orb.initClient();
    }
    String pnsHost = props.getProperty("pns.host","");
    String pnsPort = props.getProperty("pns.port");
    // Port 5068 is used when pns.port is absent; a non-numeric value throws NumberFormatException
    // and aborts setup.
    int pnsPortNum = 5068;
    if (pnsPort!=null)
      pnsPortNum = Integer.parseInt(pnsPort);
    study = PnsConnect.getStudyObject(pnsHost, pnsPortNum);
    if (study==null)
      throw new Exception("Failed to connect to PNS");
  }
  
  private void connectToWDS()
    throws Exception
  {
    String wdsUser = props.getProperty("wds.user",System.getProperty("user.name"));
    String wdsHost = props.getProperty("wds.host","");
    String wdsProject = props.getProperty("wds.study");
    if (wdsProject==null)
      throw new Exception("No study name given");
    StudyData[] studyInfo = ((PNSStudy)study).listStudies(wdsUser,wdsHost,"","EposData","GLDBWell",false);
    if (studyInfo==null || studyInfo.length==0)
      throw new Exception("No studies returned from PNS");
    // The first listed study whose name exactly equals wds.study is used.
    int wdsProjectIndex = -1;
    for (int i=0;i<studyInfo.length;i++)
    {
      if (studyInfo[i].name.equals(wdsProject))
      { 
        wdsProjectIndex = i;
        break;
      }
    }
    if (wdsProjectIndex==-1)
      throw new Exception("PNS has no record of study="+wdsProject);
    ServerInfo[] wdsServerInfo = ((PNSStudy)study).listActiveServers(wdsUser,wdsHost,"",true);
    ServerInfo sinfo = null;
    String dbsIOR = null;
    String spid = null;
    String chost = null;
    // With no active server, the study is opened with the first server entry's parameters. The
    // first UMASK entry is set to 000 only if it is modifiable, and the search stops there either
    // way. Otherwise the first active server's details are reused.
    if (wdsServerInfo==null || wdsServerInfo.length<=0)
    {
      NameValue[] runtimeConfig = studyInfo[wdsProjectIndex].servers[0].runtime_parameters;
      NameValue[] startupConfig = studyInfo[wdsProjectIndex].servers[0].startup_parameters;
      for (int i=0;i<startupConfig.length;i++)
      {
        NameValue nv = startupConfig[i];
        if (nv.name.equalsIgnoreCase("UMASK"))
        {
          if (nv.modifiable)
            nv.value = "000";
          break;
        }
      }
      sinfo = ((PNSStudy)study).openStudy(wdsProject,wdsHost,wdsUser,wdsHost,"GLDBWell","","",startupConfig,runtimeConfig);
      dbsIOR = sinfo.dbsIor;
      spid = sinfo.user_id;
      chost = sinfo.chost;
    }
    else
    {
      dbsIOR = wdsServerInfo[0].dbsIor;
      spid = wdsServerInfo[0].user_id;
      chost = wdsServerInfo[0].chost;
    }
    // The IOR resolves to the DBS main object; its primary object for this user id and host is
    // narrowed to the GLDB server, and the session opened on "." becomes wdsSid.
    wdsServer = GLDBServerHelper.narrow(DBSMainHelper.narrow(orb.string_to_object(dbsIOR))
        .getPrimaryObject(spid,chost));
    wdsSid = wdsServer.openSession(".");
    project = wdsProject;
    user = wdsUser;
  }
  
  private void disconnectWDS()
  {
    // wdsSid and wdsServer are reset even when closing raises GLDBAdmError, so a repeat call does
    // nothing.
    if (wdsSid!=-1)
    {
      try
      {
        wdsServer.closeSession(wdsSid);
      }
      catch (GLDBAdmError e)
      {
        e.printStackTrace();
      }
      wdsSid = -1;
      wdsServer = null;
    }
  }
  

  /**
   * Create the test log and rewrite it at regular intervals
   */
  public void run()
  {    
    int testSid = -1;
    try
    {
      String testWellName = props.getProperty("wds.well");
      String testSetName = props.getProperty("wds.set");
      if (testWellName==null)
        throw new Exception("No well name given");
      if (testSetName==null)
        throw new Exception("No set name given");
      
      // A second session, separate from wdsSid, used for the well check and closed in the outer
      // finally.
      testSid = wdsServer.openSession(project);
      
      int testTime = (int)(System.currentTimeMillis()/1000);
      
      KeyInfo testWellKey = new KeyInfo(testSid,KeyType.KeyWell,
          testWellName,"","",0,"",testTime,0);
      
      KeyInfo ki = wdsServer.exists(testWellKey);
      if (ki.type==KeyType.KeyMissing)
        throw new Exception("Cannot locate well="+testWellName);
      
      String uSteptString = props.getProperty("update.start","100");
      String uEndString = props.getProperty("update.end","1000");
      String uStepString = props.getProperty("update.step","100");
      String uSecondsString = props.getProperty("update.secs","60");
      
      // Values are parsed as integers, so a setting such as 0.5 fails with NumberFormatException.
      double uStart = Integer.parseInt(uSteptString);
      double uEnd = Integer.parseInt(uEndString);
      double uStep = Integer.parseInt(uStepString);
      int uSeconds = Integer.parseInt(uSecondsString);
      
      if (uStart>=uEnd)
        throw new Exception("updateStart>=update.end");
      if (uStep<=0d)
        throw new Exception("updateStep<=0");
      if (uSeconds<=5)
        throw new Exception("updateSecs<=5");
      
      // Inclusive sample count: defaults 100, 1000 and 100 give (900/100)+1 = 10.
      int values = (int)((uEnd-uStart)/uStep)+1;
      
      if (values<=1)
        throw new Exception("updateSecs<=5");
      
      // Each sample is a DEPTH double then a VALUE double, 16 bytes, in ByteBuffer's default
      // big-endian order; the defaults give 160 bytes holding (100,1), (200,2) … (1000,10).
      ByteBuffer events = ByteBuffer.wrap(new byte[16*values]);
      events.position(0);
      double depthValue = uStart;
      double val = 1;
      for (int i=0;i<values;i++)
      {
        events.putDouble(depthValue);
        events.putDouble(val);
        depthValue += uStep;
        val=val+1.0;
      }
      
      LogData depthLog = new 
      LogData("DEPTH",-1,uStart,uStart,WDSConstants.MISS_DOUBLE,
          "METRES","",5,1,
          0,0,WDSConstants.MISS_INT,WDSConstants.MISS_INT,
          false,DataSampling.Point,
          DataDirection.Increasing,0,0,0,
          0,0,user,testTime,project,new Property[0]);
      
      LogData valueLog = new 
      LogData("VALUE",-1,1.0,1.0,WDSConstants.MISS_DOUBLE,
          "METRES","",5,1,
          0,0,WDSConstants.MISS_INT,WDSConstants.MISS_INT,
          false,DataSampling.Point,
          DataDirection.Increasing,0,0,0,
          0,0,user,testTime,project,new Property[0]);
      
      int frame=1;
      // One pass per step: the defaults give ten passes, with uStart from 100 to 1000 and frames 1
      // to 10, each sending the whole prepared buffer.
      while (uStart<=uEnd)
      {
        int wdsTestSid = -1;
        int fhid=-1;
        
        try
        {
          wdsTestSid = wdsServer.openSession(project);
          
          int testTimeSid = (int)(System.currentTimeMillis()/1000);
          
          KeyInfo testSetKey = 
            new KeyInfo(wdsTestSid,KeyType.KeySet,
                        testWellName,testSetName,"",0,"",testTimeSid,0);
          
          // An existing set with this name is removed so each pass stores a fresh set.
          KeyInfo tsfs = wdsServer.exists(testSetKey);
          if (tsfs.type==KeyType.KeySet)
          {
            wdsServer.remove(testSetKey);
          }
          
          SetData testSet = 
            new SetData(testSetName,testTimeSid,new Property[0]);
          
          wdsServer.storeSet(testSetKey, testSet);
          
          // While fhid is set, the finally block ends the frame with false; clearing it after a
          // successful end stops a second end call.
          fhid = wdsServer.storeFrameBegin(testSetKey,true);
          
          wdsServer.storeFrameHeader(fhid, depthLog);
          wdsServer.storeFrameHeader(fhid, valueLog);
          
          wdsServer.storeFrameValues(fhid, frame, events.array());
          wdsServer.storeFrameEnd(fhid,true);
          fhid=-1;
        }
        finally
        {
          if (fhid!=-1)
          {
            try
            {
              wdsServer.storeFrameEnd(fhid,false);
            }
            catch (GLDBObjSaveFailed osf)
            {
              osf.printStackTrace();
            }
          }
          if (wdsTestSid!=-1)
          {
            try
            {
              wdsServer.closeSession(wdsTestSid);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
        // After each pass, the depth bottom follows uStart and the other counters follow frame;
        // after the first default pass, frame is 2 and the depth bottom is 200.
        uStart += uStep;
        frame++;
        depthLog.frames=frame;
        depthLog.finish=frame;
        depthLog.bottom=uStart;
        valueLog.frames=frame;
        valueLog.bottom = frame;
        valueLog.finish=frame;
        // The final pass is not followed by a sleep; between passes the wait is at least 6
        // seconds, since update.secs must exceed 5.
        if (uStart<=uEnd)
        {
          try
          {
            sleep(uSeconds*1000);
          }
          catch (InterruptedException ie) {ie.printStackTrace();}
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      disconnectWDS();
      System.exit(-1);
    }
    finally
    {
      // Closes the run session and the WDS connection, then exits with 0.
      if (testSid!=-1)
      {
        try
        {
          wdsServer.closeSession(testSid);
        }
        catch (Exception ioe)
        {
          ioe.printStackTrace();
        }
      }
      disconnectWDS();
      System.exit(0);
    }
  }
  
  /**
   * Start the test
   * @param args arguments (ignored)
   */
  public static void main(String[] args)
  {    
    new WDSRawLogTest();
  }
}
