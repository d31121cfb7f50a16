/*
 * Checked exception for DEX reading and writing, with constructors that pass a message, a cause or
 * both on to Exception.
 */
package com.vallavio.aberdeen.interop.DEX;

public class DEXException extends Exception
{

  private static final long serialVersionUID = 3618138939974825526L;

  public DEXException()
  {
    super();
  }

  public DEXException(String in_message)
  {
    super(in_message);
  }

  public DEXException(Throwable in_cause)
  {
    super(in_cause);
  }

  public DEXException(String in_message, Throwable in_cause)
  {
    super(in_message, in_cause);
  }

}
