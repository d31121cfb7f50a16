/*
 * Holds one study as a mix of strings, two flags (share and skeleton), and three arrays: AppData
 * entries, access names and ServerData entries. All fields are public and start null or false.
 */
package com.vallavio.PNS;

/**
 * Struct PNS/StudyData: a study, its access list and the data servers (models) it offers.
 */
public final class StudyData implements org.omg.CORBA.portable.IDLEntity
{
  public String name = null;
  public String comment = null;
  public String rhost = null;
  public boolean share = false;
  /**
   * Starts null. AppDataListHelper.write takes this array's length, so a null apps throws
   * NullPointerException when the study is written.
   */
  public AppData[] apps = null;
  public String[] acl = null;
  public String datastore = null;
  public String version = null;
  public String chost = null;
  public boolean skeleton = false;
  public String sk_name = null;
  /**
   * Starts null. ServerDataListHelper.write takes this array's length, so a null servers throws
   * NullPointerException when the study is written.
   */
  public ServerData[] servers = null;

  public StudyData ()
  {
  } // ctor

  /**
   * Arguments follow declaration order. The two booleans sit fourth and tenth, and the two AppData
   * and ServerData arrays come fifth and last.
   */
  public StudyData (String _name, String _comment, String _rhost, boolean _share, AppData[] _apps, String[] _acl, String _datastore, String _version, String _chost, boolean _skeleton, String _sk_name, ServerData[] _servers)
  {
    name = _name;
    comment = _comment;
    rhost = _rhost;
    share = _share;
    apps = _apps;
    acl = _acl;
    datastore = _datastore;
    version = _version;
    chost = _chost;
    skeleton = _skeleton;
    sk_name = _sk_name;
    servers = _servers;
  } // ctor

} // class StudyData
