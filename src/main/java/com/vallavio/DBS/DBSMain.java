package com.vallavio.DBS;

/**
 * Object reference type DBS/DBSMain: the main object a data server registers with the PNS monitor.
 */
public interface DBSMain extends DBSMainOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface DBSMain
