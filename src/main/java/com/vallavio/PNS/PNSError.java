/*
 * Exception that crosses CORBA calls and carries an ErrorLevel and a description. Every
 * constructor passes the repository id to UserException as the message. The three-argument form
 * appends two spaces and the reason, so a reason of timeout gives "IDL:PNS/PNSError:1.0  timeout".
 */
package com.vallavio.PNS;

public final class PNSError extends org.omg.CORBA.UserException  {
  public ErrorLevel level = null;
  public java.lang.String description = null;

  public PNSError () {
    super(PNSErrorHelper.id());
  } // ctor

  public PNSError (ErrorLevel _level, java.lang.String _description) {
    super(PNSErrorHelper.id());
    level = _level;
    description = _description;
  } // ctor

  public PNSError (java.lang.String _reason, ErrorLevel _level, java.lang.String _description) {
    super(PNSErrorHelper.id() + "  " + _reason);
    level = _level;
    description = _description;
  } // ctor

  private final static long serialVersionUID = -1939244471965601622L;

} // class PNSError
