/*
 * CORBA object reference type carrying the operations declared in GLDBServerOperations.
 */
package com.vallavio.LOG;

public interface GLDBServer extends GLDBServerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
