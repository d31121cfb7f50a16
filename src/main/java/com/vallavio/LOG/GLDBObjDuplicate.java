/*
 * Checked CORBA user exception whose message begins with the repository id from
 * GLDBObjDuplicateHelper.
 */
package com.vallavio.LOG;

public final class GLDBObjDuplicate extends org.omg.CORBA.UserException
{
	private static final long serialVersionUID = -1185237568467250730L;
	
	public GLDBObjDuplicate ()
  {
    super(GLDBObjDuplicateHelper.id());
  } // ctor

  public GLDBObjDuplicate (String _reason)
  {
    // Message is the id, two spaces, then the reason.
    super(GLDBObjDuplicateHelper.id() + "  " + _reason);
  } // ctor

} // class GLDBObjDuplicate
