/*
 * Keeps one mutable EntityId reference for the ORB to read into or write from. EntityIdHelper does
 * the encoding and supplies the type code.
 */
package com.vallavio.GDA;

/**
 * Holder for passing a EntityId as an out or inout parameter.
 */
public final class EntityIdHolder
        implements org.omg.CORBA.portable.Streamable
{
  public EntityId value = null;

  public EntityIdHolder()
  {
  }

  public EntityIdHolder(EntityId initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = EntityIdHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    EntityIdHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return EntityIdHelper.type();
  }
}
