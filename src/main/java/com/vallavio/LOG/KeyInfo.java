package com.vallavio.LOG;

/**
 * Key passed to every object operation. Adding or reordering fields needs the same change in
 * KeyInfoHelper's type, read and write.
 */
final public class KeyInfo implements org.omg.CORBA.portable.IDLEntity
{
	private static final long serialVersionUID = 6444406028998618375L;
	
	/** Session identifier */
  public int sid = (int)0;

  /** Object type */
  public KeyType type = null;

  /** Well name */
  public String well = null;

  /** Formation set name */
  public String set = null;

  /** Object name */
  public String name = null;

  /** Object version */
  public int version = (int)0;

  /** Interval name */
  public String interval = null;

  /** Object last modification date */
  public int dtm = (int)0;

  /** Event flag (see EventNew, EventModify, EventSelect) */
  public int event = (int)0;

  /**
   * Type and all strings start null; KeyInfoHelper.write passes them to the stream unchecked.
   */
  public KeyInfo ()
  {
  }

  public KeyInfo (int _sid, KeyType _type, String _well, String _set, String _name, int _version, String _interval, int _dtm, int _event)
  {
    sid = _sid;
    type = _type;
    well = _well;
    set = _set;
    name = _name;
    version = _version;
    interval = _interval;
    dtm = _dtm;
    event = _event;
  }

}
