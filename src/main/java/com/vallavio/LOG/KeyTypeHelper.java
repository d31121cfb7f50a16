/*
 * Marshals KeyType values as a CORBA long holding the member's ordinal and supplies the matching
 * enum type code. write sends value(), and read passes the received long to KeyType.from_int, so
 * an out-of-range number surfaces as BAD_PARAM.
 */
package com.vallavio.LOG;

        abstract public class KeyTypeHelper
      {
        private static String  _id = "IDL:LOG/KeyType:1.0";

        public static void insert (org.omg.CORBA.Any a, com.vallavio.LOG.KeyType that)
        {
          org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
          a.type (type ());
          write (out, that);
          a.read_value (out.create_input_stream (), type ());
        }

        public static com.vallavio.LOG.KeyType extract (org.omg.CORBA.Any a)
        {
          return read (a.create_input_stream ());
        }

        private static org.omg.CORBA.TypeCode __typeCode = null;
        synchronized public static org.omg.CORBA.TypeCode type ()
        {
          if (__typeCode == null)
          {
            // Member names are listed in ordinal order; position i must name the constant whose
            // value is i, since only the number travels.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (com.vallavio.LOG.KeyTypeHelper.id (), "KeyType", new String[] { "KeyProject", "KeyWell", "KeySet", "KeyName", "KeyLog", "KeyConstant", "KeyComment", "KeyInterval", "KeySpec", "KeyEvent", "KeyMissing"} );
          }
          return __typeCode;
        }

        public static String id ()
        {
          return _id;
        }

        public static com.vallavio.LOG.KeyType read (org.omg.CORBA.portable.InputStream istream)
        {
          return com.vallavio.LOG.KeyType.from_int (istream.read_long ());
        }

        public static void write (org.omg.CORBA.portable.OutputStream ostream, com.vallavio.LOG.KeyType value)
        {
          // A null value fails here on the value() call.
          ostream.write_long (value.value ());
        }

      }
