/*
 * Stand-in for the GLDBWell well-log data server program (a Geolog data server that is not to be
 * had here). PnsServer.openStudy launches it through DBS_BIN_FILE_<study> with NAME = value
 * arguments. It registers with the PNS through pgcorba.PnsDBSMain (DBSMainImpl and the
 * DBS_MONITOR_IOR monitor), and DBSMain.getPrimaryObject hands out its in-memory GLDBServer
 * (GLDBWellStore). It runs until the PNS monitor stops it.
 */
package com.vallavio.stubs.gldbwell;

import com.vallavio.DBS.DBSMain;
import com.vallavio.LOG.GLDBServer;
import com.vallavio.LOG.GLDBServerHelper;
import com.vallavio.pgcorba.OrbInit;
import com.vallavio.pgcorba.PnsDBSMain;
import com.vallavio.pgcorba.PnsDBSMainObjectCB;
import com.vallavio.pgcorba.PnsDBSMainRunCB;
import com.vallavio.pgcorba.PnsNameValue;

public class GLDBWellServer implements PnsDBSMainObjectCB, PnsDBSMainRunCB
{
  private final GLDBServer server;

  GLDBWellServer(GLDBServer server)
  {
    this.server = server;
  }

  public org.omg.CORBA.Object get_primary_object(Object arg, int primary)
  {
    return server;
  }

  public void release_primary_object(Object arg, int primary)
  {
  }

  public String get_server_info(Object object, String key)
  {
    return "";
  }

  public void set_server_info(Object object, String key, String value)
  {
  }

  public void shutdown_server(Object object)
  {
  }

  public String[] get_server_list(Object arg, String server, String serviceType)
  {
    return new String[0];
  }

  public void set_server_list(Object arg, String server, String serviceType, String[] info)
  {
  }

  public void server_exit()
  {
  }

  public int update_server_status(int last_status, int new_status)
  {
    return last_status;
  }

  public static void main(String[] args) throws Exception
  {
    PnsNameValue params = PnsNameValue.parseArray(args);
    if (PnsDBSMain.init(params, "GLDBWell"))
    {
      System.err.println("GLDBWell: cannot start the ORB");
      System.exit(1);
    }
    GLDBServer server = GLDBServerHelper.narrow(OrbInit.instance().poa().servant_to_reference(new GLDBWellStore()));
    GLDBWellServer callbacks = new GLDBWellServer(server);
    DBSMain dbs = PnsDBSMain.createObject(callbacks, null);
    if (dbs == null)
    {
      System.err.println("GLDBWell: cannot create the DBSMain object");
      System.exit(1);
    }
    System.out.println("GLDBWell: registering with the PNS monitor");
    // Blocks until the monitor stops the server
    int rc = PnsDBSMain.run(dbs, params.getParameter("DBS_SERVER_KEY", ""), callbacks, true,
        params.getParameter("DBS_MONITOR_IOR", ""));
    System.out.println("GLDBWell: stopped (" + rc + ")");
    System.exit(rc == 0 ? 0 : 1);
  }
}
