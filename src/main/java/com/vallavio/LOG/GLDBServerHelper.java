/*
 * Moves GLDBServer references to and from CORBA streams and Any values, and narrows generic
 * references to the typed interface. read unmarshals a reference as a _GLDBServerStub and passes
 * it through narrow; write sends the reference as a plain CORBA object.
 */
package com.vallavio.LOG;

abstract public class GLDBServerHelper
{
  private static String  _id = "IDL:LOG/GLDBServer:1.0";

  public static void insert (org.omg.CORBA.Any a, com.vallavio.LOG.GLDBServer that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.vallavio.LOG.GLDBServer extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // An interface TypeCode has no members, so it needs no recursion guard; it is built on first
      // call and cached under the class lock.
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (com.vallavio.LOG.GLDBServerHelper.id (), "GLDBServer");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.vallavio.LOG.GLDBServer read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_GLDBServerStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.vallavio.LOG.GLDBServer value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static com.vallavio.LOG.GLDBServer narrow (org.omg.CORBA.Object obj)
  {
    // Null stays null, an existing GLDBServer is returned unchanged, and a reference whose _is_a
    // check fails for this id raises BAD_PARAM.
    if (obj == null)
      return null;
    else if (obj instanceof com.vallavio.LOG.GLDBServer)
      return (com.vallavio.LOG.GLDBServer)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // Otherwise a new stub takes over the reference's delegate, so it reaches the same remote
      // object; the cast requires an ObjectImpl.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.vallavio.LOG.GLDBServer stub = new com.vallavio.LOG._GLDBServerStub ();
      ((org.omg.CORBA.portable.ObjectImpl)stub)._set_delegate(delegate);
      return stub;
    }
  }

  public static com.vallavio.LOG.GLDBServer unchecked_narrow (org.omg.CORBA.Object obj)
  {
    // Same as narrow but skips the _is_a check, which may need a remote call, so the reference's
    // type is not verified.
    if (obj == null)
      return null;
    else if (obj instanceof com.vallavio.LOG.GLDBServer)
      return (com.vallavio.LOG.GLDBServer)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.vallavio.LOG.GLDBServer stub = new com.vallavio.LOG._GLDBServerStub ();
      ((org.omg.CORBA.portable.ObjectImpl)stub)._set_delegate(delegate);
      return stub;
    }
  }

}
