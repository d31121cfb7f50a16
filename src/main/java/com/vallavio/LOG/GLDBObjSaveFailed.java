/*
 * Checked CORBA user exception whose message begins with the repository id from
 * GLDBObjSaveFailedHelper.
 */
package com.vallavio.LOG;

public final class GLDBObjSaveFailed extends org.omg.CORBA.UserException
{
	private static final long serialVersionUID = -4643532766827226272L;

	public GLDBObjSaveFailed ()
  {
    super(GLDBObjSaveFailedHelper.id());
  } // ctor

  public GLDBObjSaveFailed (String _reason)
  {
    // Message is the id, two spaces, then the reason.
    super(GLDBObjSaveFailedHelper.id() + "  " + _reason);
  } // ctor

} // class GLDBObjSaveFailed
