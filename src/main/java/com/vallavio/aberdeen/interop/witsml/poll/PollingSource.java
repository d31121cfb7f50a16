package com.vallavio.aberdeen.interop.witsml.poll;

import com.vallavio.aberdeen.interop.witsml.WITSMLSoapException;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

/**
 * Source polled by PollingService. startup is called from setConfig before the thread runs and
 * checkForUpdate once per cycle. shutdown is called after the thread ends. Exceptions from
 * checkForUpdate reach listeners inside a PollingObject.
 */
public interface PollingSource {

  /**
   * checkForUpdate
   *
   * @return PollingObject -
   * @throws Exception
   */
  public PollingObject checkForUpdate() throws Exception;

  /**
   * startup
   */
  public void startup();

  /**
   * shutdown
   */
  public void shutdown();

  /**
   * setDescription
   *
   * @param descriptionText -
   */
  public void setDescription(String descriptionText);

  /**
   * getDescription
   *
   * @return String -
   */
  public String getDescription();

  /**
   * setCache
   *
   * @param cache -
   */
  public void setCache(boolean cache);

  /**
   * getCache
   *
   * @return boolean -
   */
  public boolean getCache();

  /**
   * setConfig
   *
   * @param configParam -
   */
  public void setConfig(PollingConfig configParam) throws
    WITSMLSoapException;

  /**
   * setContext
   *
   * @param contextParam -
   */
  public void setContext(WITSMLContext contextParam);

  /**
   * getContext
   *
   * @return WITSMLContext -
   */
  public WITSMLContext getContext();
}
