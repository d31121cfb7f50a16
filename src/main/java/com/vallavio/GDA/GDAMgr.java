package com.vallavio.GDA;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Object reference type. Its operations come from GDAMgrOperations, its CORBA plumbing from
 * org.omg.CORBA.Object.
 */
public interface GDAMgr
    extends com.vallavio.GDA.GDAMgrOperations, org.omg.CORBA.Object, IDLEntity
{
}
