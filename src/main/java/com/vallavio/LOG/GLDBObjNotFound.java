/*
 * Checked CORBA user exception whose message begins with the repository id from
 * GLDBObjNotFoundHelper.
 */
package com.vallavio.LOG;

public final class GLDBObjNotFound extends org.omg.CORBA.UserException
{
	private static final long serialVersionUID = -6045575362882735732L;

	public GLDBObjNotFound ()
  {
    super(GLDBObjNotFoundHelper.id());
  } // ctor

  public GLDBObjNotFound (String _reason)
  {
    // Message is the id, two spaces, then the reason.
    super(GLDBObjNotFoundHelper.id() + "  " + _reason);
  } // ctor

} // class GLDBObjNotFound
