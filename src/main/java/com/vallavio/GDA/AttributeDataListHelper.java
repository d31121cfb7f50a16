/*
 * Encodes and decodes whole AttributeData arrays, and describes them as an alias of an unbounded
 * AttributeData sequence.
 */
package com.vallavio.GDA;

/**
 * Marshals the IDL sequence AttributeDataList: a length, then each AttributeData.
 */
public abstract class AttributeDataListHelper {
  private static String _id = "IDL:GDA/AttributeDataList:1.0";

  private static org.omg.CORBA.TypeCode _type = null;
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
      _type = orb.create_alias_tc(id(), "AttributeDataList", orb.create_sequence_tc(0, AttributeDataHelper.type()));
    }
    return _type;
  }

  public static String id() {
    return _id;
  }

  public static AttributeData[] read(org.omg.CORBA.portable.InputStream istream) {
    // The leading long is the element count. For example, three entries arrive as 3 followed by
    // three structs, and a count of 0 yields an empty array.
    AttributeData[] value = new AttributeData[istream.read_long()];
    for (int i = 0; i < value.length; i++)
      value[i] = AttributeDataHelper.read(istream);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, AttributeData[] value) {
    // value must be non-null, because its length is written before any element.
    ostream.write_long(value.length);
    for (int i = 0; i < value.length; i++)
      AttributeDataHelper.write(ostream, value[i]);
  }
}
