/*
 * Encodes int arrays of event flags as a CORBA sequence: a long count, then each element through
 * EventFlagHelper. Its TypeCode nests the EventFlag alias of long inside an unbounded sequence,
 * aliased again as EventList, and is cached after the first build.
 */
package com.vallavio.LOG;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

/**
 * <p>
 * A list of event flags
 * </p>
 */
abstract public class EventListHelper
{
  private static String   _id        = "IDL:LOG/EventList:1.0";
  private static TypeCode __typeCode = null;

  public static void insert(org.omg.CORBA.Any any, int[] s)
  {
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
    any.type(type());
    write(out, s);
    any.read_value(out.create_input_stream(), type());
  }

  public static int[] extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  synchronized public static TypeCode type()
  {
    if (__typeCode == null)
    {
      __typeCode = ORB.init().get_primitive_tc(TCKind.tk_long);
      // Aliasing before wrapping keeps the EventFlag name on each element, while the outer alias
      // two lines below names the whole sequence.
      __typeCode = ORB.init().create_alias_tc(EventFlagHelper.id(), "EventFlag", __typeCode);
      __typeCode = ORB.init().create_sequence_tc(0, __typeCode);
      __typeCode = ORB.init().create_alias_tc(id(), "EventList", __typeCode);
    }
    return __typeCode;
  }

  public static String id()
  {
    return _id;
  }

  public static int[] read(org.omg.CORBA.portable.InputStream istream)
  {
    int value[] = null;
    int _len0 = istream.read_long();
    value = new int[_len0];
    for (int _o1 = 0; _o1 < value.length; ++_o1)
      value[_o1] = EventFlagHelper.read(istream);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, int[] value)
  {
    // An empty array writes only the count 0, and read then returns a zero-length array.
    ostream.write_long(value.length);
    for (int _i0 = 0; _i0 < value.length; ++_i0)
      EventFlagHelper.write(ostream, value[_i0]);
  }

} // class EventListHelper
