/*
 * Encodes ContextData arrays as a counted sequence, and describes them as an alias of an unbounded
 * ContextData sequence.
 */
package com.vallavio.GDA;

/**
 * Marshals the IDL sequence ContextDataList: a length, then each ContextData.
 */
public abstract class ContextDataListHelper {
  private static String _id = "IDL:GDA/ContextDataList:1.0";

  private static org.omg.CORBA.TypeCode _type = null;
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
      _type = orb.create_alias_tc(id(), "ContextDataList", orb.create_sequence_tc(0, ContextDataHelper.type()));
    }
    return _type;
  }

  public static String id() {
    return _id;
  }

  public static ContextData[] read(org.omg.CORBA.portable.InputStream istream) {
    // The leading long sizes the array before any element is read; a count of 0 returns an empty
    // array without reading further.
    ContextData[] value = new ContextData[istream.read_long()];
    for (int i = 0; i < value.length; i++)
      value[i] = ContextDataHelper.read(istream);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, ContextData[] value) {
    // value must be non-null, since its length is written first.
    ostream.write_long(value.length);
    for (int i = 0; i < value.length; i++)
      ContextDataHelper.write(ostream, value[i]);
  }
}
