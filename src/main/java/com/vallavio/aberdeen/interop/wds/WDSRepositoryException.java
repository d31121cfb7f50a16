/*
 * Checked exception that the WDS repository interface declares, carrying an optional message and
 * an optional cause.
 */
package com.vallavio.aberdeen.interop.wds;

public class WDSRepositoryException extends Exception
{
  private static final long serialVersionUID = 3905808556556301878L;

  public WDSRepositoryException()
  {
    super();
  }

  public WDSRepositoryException(String message)
  {
    super(message);
  }

  public WDSRepositoryException(String message, Exception cause)
  {
    super(message,cause);
  }
}
