/*
 * Holds one KeyType in a public, replaceable value field so it can be passed where the ORB expects
 * a Streamable. Reading, writing and the type code are all delegated to KeyTypeHelper, so a
 * received out-of-range ordinal fails in _read with BAD_PARAM.
 */
package com.vallavio.LOG;

        public final class KeyTypeHolder implements org.omg.CORBA.portable.Streamable
      {
        public com.vallavio.LOG.KeyType value = null;

        public KeyTypeHolder ()
        {
        }

        public KeyTypeHolder (com.vallavio.LOG.KeyType initialValue)
        {
          value = initialValue;
        }

        public void _read (org.omg.CORBA.portable.InputStream i)
        {
          value = com.vallavio.LOG.KeyTypeHelper.read (i);
        }

        public void _write (org.omg.CORBA.portable.OutputStream o)
        {
          com.vallavio.LOG.KeyTypeHelper.write (o, value);
        }

        public org.omg.CORBA.TypeCode _type ()
        {
          return com.vallavio.LOG.KeyTypeHelper.type ();
        }

      }
