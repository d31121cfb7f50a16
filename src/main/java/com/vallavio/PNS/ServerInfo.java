/*
 * Holds what is reported about one running data server: fourteen strings, two ints (pid and dtm)
 * and two name/value lists. All fields are public and start as null or zero.
 */
package com.vallavio.PNS;

/**
 * Struct PNS/ServerInfo: a running data server of a study, as openStudy and listActiveServers return it.
 */
public final class ServerInfo implements org.omg.CORBA.portable.IDLEntity
{
  public String study_name = null;
  public String rhost = null;
  public String chost = null;
  public String datastore = null;
  public String version = null;
  public String feature = null;
  public String model = null;
  public String revision = null;
  public String description = null;
  public String dataset = null;
  public String user_id = null;
  public String dhost = null;
  public String server_key = null;
  public String dbsIor = null;
  /**
   * pid and dtm go on the wire as 32-bit longs, so any Java int round-trips unchanged.
   */
  public int pid = 0;
  public int dtm = 0;
  /**
   * Both lists start null. ServerInfoHelper reads and writes them after pid and dtm, startup
   * first.
   */
  public NameValue[] startup_parameters = null;
  public NameValue[] runtime_parameters = null;

  public ServerInfo ()
  {
  } // ctor

  /**
   * Arguments follow the declaration order above. With fourteen String arguments in a row,
   * swapping two of them still compiles and silently stores the values in the wrong fields.
   */
  public ServerInfo (String _study_name, String _rhost, String _chost, String _datastore, String _version, String _feature, String _model, String _revision, String _description, String _dataset, String _user_id, String _dhost, String _server_key, String _dbsIor, int _pid, int _dtm, NameValue[] _startup_parameters, NameValue[] _runtime_parameters)
  {
    study_name = _study_name;
    rhost = _rhost;
    chost = _chost;
    datastore = _datastore;
    version = _version;
    feature = _feature;
    model = _model;
    revision = _revision;
    description = _description;
    dataset = _dataset;
    user_id = _user_id;
    dhost = _dhost;
    server_key = _server_key;
    dbsIor = _dbsIor;
    pid = _pid;
    dtm = _dtm;
    startup_parameters = _startup_parameters;
    runtime_parameters = _runtime_parameters;
  } // ctor

} // class ServerInfo
