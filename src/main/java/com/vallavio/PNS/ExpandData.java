/*
 * Holds five strings about one study on a host: study name, feature, model, ipaddr and host name.
 * The fields are public and start null. The five-argument constructor sets them in that order.
 */
package com.vallavio.PNS;

/**
 * Struct PNS/ExpandData: a study expanded on a host.
 */
public final class ExpandData implements org.omg.CORBA.portable.IDLEntity
{
  public String study_name = null;
  public String feature = null;
  public String model = null;
  public String ipaddr = null;
  public String hostname = null;

  public ExpandData ()
  {
  } // ctor

  public ExpandData (String _study_name, String _feature, String _model, String _ipaddr, String _hostname)
  {
    study_name = _study_name;
    feature = _feature;
    model = _model;
    ipaddr = _ipaddr;
    hostname = _hostname;
  } // ctor

} // class ExpandData
