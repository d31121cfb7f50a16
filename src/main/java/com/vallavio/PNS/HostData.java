/*
 * Struct of two strings, pns_host and address. Both are null until set, and the two-argument
 * constructor fills them in that order.
 */
package com.vallavio.PNS;

public final class HostData implements org.omg.CORBA.portable.IDLEntity {
  public java.lang.String pns_host = null;
  public java.lang.String address = null;

  public HostData () {
  } // ctor

  public HostData (java.lang.String _pns_host, java.lang.String _address) {
    pns_host = _pns_host;
    address = _address;
  } // ctor

  private final static long serialVersionUID = 4472000807373973944L;

} // class HostData
