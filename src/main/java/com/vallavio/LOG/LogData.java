/*
 * Carries one LogData structure as plain public fields that LogDataHelper reads and writes in
 * declaration order. Adding, removing or reordering a field here needs the same change in that
 * helper's type code, read and write. The no-argument constructor leaves numbers at zero,
 * isReference false and every reference field null.
 */
package com.vallavio.LOG;

public final class LogData implements org.omg.CORBA.portable.IDLEntity
{
  private static final long serialVersionUID = 6491801093812380374L;
  public String name = null;
  public int version = (int)0;
  public double top = (double)0;
  public double bottom = (double)0;
  public double sr = (double)0;
  public String units = null;
  public String kind = null;
  public int type = (int)0;
  public int repeat = (int)0;
  public int frames = (int)0;
  public int count = (int)0;
  public int start = (int)0;
  public int finish = (int)0;
  public boolean isReference = false;
  public com.vallavio.LOG.DataSampling sampling = null;
  public com.vallavio.LOG.DataDirection direction = null;
  public double min_val = (double)0;
  public double max_val = (double)0;
  public double sum = (double)0;
  public double sum2 = (double)0;
  public double sumAbs = (double)0;
  public String userid = null;
  public int dtm = (int)0;
  public String project = null;
  public com.vallavio.LOG.Property properties[] = null;

  public LogData ()
  {
  } // ctor

  /**
   * Arguments follow field order. Several neighbours share a type, such as top and bottom or start
   * and finish, so a swapped pair compiles unnoticed. The properties array is stored as given and
   * stays shared with the caller.
   */
  public LogData (String _name, int _version, double _top, double _bottom, double _sr, String _units, String _kind, int _type, int _repeat, int _frames, int _count, int _start, int _finish, boolean _isReference, com.vallavio.LOG.DataSampling _sampling, com.vallavio.LOG.DataDirection _direction, double _min_val, double _max_val, double _sum, double _sum2, double _sumAbs, String _userid, int _dtm, String _project, com.vallavio.LOG.Property[] _properties)
  {
    name = _name;
    version = _version;
    top = _top;
    bottom = _bottom;
    sr = _sr;
    units = _units;
    kind = _kind;
    type = _type;
    repeat = _repeat;
    frames = _frames;
    count = _count;
    start = _start;
    finish = _finish;
    isReference = _isReference;
    sampling = _sampling;
    direction = _direction;
    min_val = _min_val;
    max_val = _max_val;
    sum = _sum;
    sum2 = _sum2;
    sumAbs = _sumAbs;
    userid = _userid;
    dtm = _dtm;
    project = _project;
    properties = _properties;
  } // ctor

} // class LogData
