package com.vallavio.aberdeen.interop.ideas.mappings.wds;

/**
 * This exception replaces {@link Exception} for mapping engine specific exceptions.
 * Exceptions of this type can be nested as the cause.
 */
public class WDSConversionException extends Exception
{
  /**
   * Fixed so that serialized instances stay readable across builds while the fields are unchanged.
   * Changing it makes instances that were already serialized unreadable.
   */
  private static final long serialVersionUID = 3616448981912334389L;

  /**
   * Constructs anew this instance with <code>null</code> as its detail message. The cause is not initialized, and may subsequently be initialized by a call to {@link #initCause}.
   */
  public WDSConversionException()
  {
    super();
  }

  /**
   * Constructs anew this instance with the specified detail message. The cause is not initialized, and may subsequently be initialized by a call to {@link #initCause}.
   * @param message the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method
   */
  public WDSConversionException(String message)
  {
    super(message);
  }

  /**
   * Constructs a new exception with the specified detail message and cause.
   * Note that the detail message associated with cause is not automatically incorporated into this exception's detail message.
   * @param message the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method
   * @param cause the cause. The cause is saved for later retrieval by the {@link #getCause()} method. (A <tt>null</tt> value is permitted, and indicates that the cause is nonexistent or unknown.)
   */
  public WDSConversionException(String message, Throwable cause)
  {
    // The cause's message is not copied into this message, so callers that report both must also
    // read getCause().
    super(message, cause);
  }
}
