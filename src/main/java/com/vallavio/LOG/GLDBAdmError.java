/*
 * Checked CORBA user exception whose message begins with the repository id from
 * GLDBAdmErrorHelper.
 */
package com.vallavio.LOG;

public final class GLDBAdmError extends org.omg.CORBA.UserException
{
	private static final long serialVersionUID = 1762346560643169075L;

	public GLDBAdmError ()
  {
    super(GLDBAdmErrorHelper.id());
  } // ctor

  public GLDBAdmError (String _reason)
  {
    // Message is the id, two spaces, then the reason.
    super(GLDBAdmErrorHelper.id() + "  " + _reason);
  } // ctor

} // class GLDBAdmError
