/*
 * Holds five descriptive strings for one kind of data server: feature, model, revision,
 * description and dataset. Unlike ServerData it carries no parameter lists. Its fields are public
 * and start null.
 */
package com.vallavio.PNS;

/**
 * Struct PNS/ServerDefinition: a kind of data server known to the PNS.
 */
public final class ServerDefinition implements org.omg.CORBA.portable.IDLEntity
{
  public String feature = null;
  public String model = null;
  public String revision = null;
  public String description = null;
  public String dataset = null;

  public ServerDefinition ()
  {
  } // ctor

  public ServerDefinition (String _feature, String _model, String _revision, String _description, String _dataset)
  {
    feature = _feature;
    model = _model;
    revision = _revision;
    description = _description;
    dataset = _dataset;
  } // ctor

} // class ServerDefinition
