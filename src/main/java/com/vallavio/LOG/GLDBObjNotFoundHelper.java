/*
 * Marshals GLDBObjNotFound and builds its TypeCode once. The exception has no fields, so on the
 * wire it is only the repository id string: write emits it, and read consumes it and returns a new
 * exception. insert and extract use the same pair through an Any.
 */
package com.vallavio.LOG;

abstract public class GLDBObjNotFoundHelper
{
  private static String  _id = "IDL:LOG/GLDBObjNotFound:1.0";

  public static void insert (org.omg.CORBA.Any a, com.vallavio.LOG.GLDBObjNotFound that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // Reads the bytes just written back, so the Any holds the value under the exception TypeCode
    // set above.
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.vallavio.LOG.GLDBObjNotFound extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // A nested call while the code below is building gets a recursive TypeCode for the id
          // instead of recursing again.
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [0];
          __typeCode = org.omg.CORBA.ORB.init ().create_exception_tc (com.vallavio.LOG.GLDBObjNotFoundHelper.id (), "GLDBObjNotFound", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.vallavio.LOG.GLDBObjNotFound read (org.omg.CORBA.portable.InputStream istream)
  {
    com.vallavio.LOG.GLDBObjNotFound value = new com.vallavio.LOG.GLDBObjNotFound ();
    // read and discard the repository ID
    istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.vallavio.LOG.GLDBObjNotFound value)
  {
    // write the repository ID
    ostream.write_string (id ());
  }

}
