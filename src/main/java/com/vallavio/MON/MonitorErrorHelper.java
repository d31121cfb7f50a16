/*
 * Converts MonitorError exceptions to and from CORBA streams and Any values, and builds the
 * exception's TypeCode. write emits the repository ID, then the level through ErrorLevelHelper,
 * then the description string. read consumes them in that same order, so the two methods must
 * change together and stay aligned with the member list built in type(). insert and extract route
 * through these same stream methods.
 */
package com.vallavio.MON;

public abstract class MonitorErrorHelper
{
  /**
   * Repository ID written ahead of every marshalled MonitorError; callers compare a reply's
   * exception ID against it to recognise this exception.
   */
  private static String _id = "IDL:MON/MonitorError:1.0";

  public MonitorErrorHelper() {}

  public static void insert(org.omg.CORBA.Any a, MonitorError that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static MonitorError extract(org.omg.CORBA.Any a)
  {
    return read(a.create_input_stream());
  }

  private static org.omg.CORBA.TypeCode _type = null;
  /**
   * Set only while type() is building the TypeCode. A re-entrant call from the same thread during
   * that time gets a recursive TypeCode for _id instead of starting construction again.
   */
  private static boolean _active = false;
  synchronized public static org.omg.CORBA.TypeCode type()
  {
    if (_type == null) {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (_type == null) {
          if (_active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc(_id);
          }
          _active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember[2];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = ErrorLevelHelper.type();
          _members0[0] = new org.omg.CORBA.StructMember(
            "level",
            _tcOf_members0,
            null);
          // A bound of 0 gives an unbounded string TypeCode for the description member.
          _tcOf_members0 = org.omg.CORBA.ORB.init().create_string_tc(0);
          _members0[1] = new org.omg.CORBA.StructMember(
            "description",
            _tcOf_members0,
            null);
          _type = org.omg.CORBA.ORB.init().create_exception_tc(MonitorErrorHelper.id(), "MonitorError", _members0);
          _active = false;
        }
      }
    }
    return _type;
  }

  public static String id()
  {
    return _id;
  }

  public static MonitorError read(org.omg.CORBA.portable.InputStream istream)
  {
    MonitorError value = new MonitorError();
    // read and discard the repository ID
    istream.read_string();

    value.level = ErrorLevelHelper.read(istream);
    value.description = istream.read_string();
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, MonitorError value)
  {
    // write the repository ID
    ostream.write_string(id());

    ErrorLevelHelper.write(ostream,value.level);
    ostream.write_string(value.description);
  }

}
