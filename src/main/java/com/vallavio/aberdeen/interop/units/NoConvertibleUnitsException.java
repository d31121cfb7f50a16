/*
 * Checked exception that UnitManager.getConverter throws when CSS cannot resolve a unit or build a
 * recipe, carrying the CSSException as cause.
 */
package com.vallavio.aberdeen.interop.units;

public final class NoConvertibleUnitsException extends Exception
{
  private static final long serialVersionUID = 3257283617389818417L;

  public NoConvertibleUnitsException()
  {
    super();
  }

  public NoConvertibleUnitsException(String message)
  {
    super(message);
  }

  public NoConvertibleUnitsException(String message, Exception cause)
  {
    super(message, cause);
  }
}
