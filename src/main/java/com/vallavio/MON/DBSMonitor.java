/*
 * Remote monitor reference type that joins the DBSMonitorOperations methods with the CORBA object
 * contract.
 */
package com.vallavio.MON;

import org.omg.CORBA.portable.IDLEntity;

public interface DBSMonitor
    extends com.vallavio.MON.DBSMonitorOperations , org.omg.CORBA.Object, IDLEntity
{
}
