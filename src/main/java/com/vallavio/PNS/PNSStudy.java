/*
 * Object reference type that joins the PNSStudyOperations methods with CORBA object behavior.
 */
package com.vallavio.PNS;

public interface PNSStudy extends PNSStudyOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {

} // interface PNSStudy
