package com.vallavio.aberdeen.interop.witsml.poll;

/**
 * Object which represents one poll from the server
 *
 */


public class PollingObject {

  /**
   * Stays null when the source had nothing new, and is not meaningful when an exception is set.
   */
  private Object object = null;
  private Exception exception = null;
  private long readTime = 0; //How long it took to read this polling object in milliseconds
  /**
   * True only for the notice sent to listeners just before each poll; that notice carries no
   * object and no exception.
   */
  private boolean aboutToPoll;

  /**
   * Constructor
   */
  public PollingObject() {
  }

  public PollingObject(
    boolean aboutToPoll) {
    this.aboutToPoll = aboutToPoll;
  }
  
  /**
   * Packs a poll result and its failure together so both can be passed to listeners in one event.
   */
  public PollingObject(Object object, Exception exception){
    this.object = object;
    this.exception = exception;
  }

  /**
   * Sets the object for this polling object
   *
   * @param object
   */
  public void setObject(Object object) {
    this.object = object;
  }

  /**
   * Sets the exception for this polling object
   *
   * @param e
   */
  public void setException(Exception e) {
    exception = e;
  }

  /**
   * gets the object for this polling object
   *
   * @return	object	Object part of the polling object. If the exception is not null then it is not valid.
   */
  public Object getObject() {
    return object;
  }

  /**
   * Gets the exception oject for this polling object
   *
   * @return	exception object. If this is not null then polling on the object failed.
   */
  public Exception getException() {
    return exception;
  }

  /**
   * shows how long it took to read data from the source for this polling object.
   *
   * @return	readtime	Time to retrieve data from data source expressed in milliseconds.
   */
  public long getReadTime() {
    return readTime;
  }

  /**
   * sets how long it took to read data from the source for this polling object
   *
   * @param readTime	time taken to read data from data source expressed in milliseconds
   */
  public void setReadTime(long readTime) {
    this.readTime = readTime;
  }

  public boolean isAboutToPoll() {
    return aboutToPoll;
  }

  public void setAboutToPoll(boolean aboutToPoll) {
    this.aboutToPoll = aboutToPoll;
  }
}
