package com.vallavio.aberdeen.interop.witsml.server.backend.responders;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;

/**
 * This interface defines the protocols client programs must conform to for the Database Producer 
 * Responder to work.
 */
public interface ObjectResponder {

  /**
   * This method will process each document contained in the insert elements of the
   * requestObjects element of the request object.
   * 
   * @param doc  The WITSMLDocumentPart which contain a portion of the original WITSML request with 
   *             the specific WITSML object described.
   * @param witsmlContext   Witsml informational context sensitive to the request.
   */
  public String processAdd(WITSMLDocumentPart doc, WITSMLContext witsmlContext) 
  throws WITSMLServerException;
  
  /**
   * This method will process each document contained in the update elements of the requestObjects
   * document.
   * 
   * @param doc  The WITSMLDocumentPart which contain a portion of the original WITSML request with 
   *             the specific WITSML object described.
   * @param witsmlContext   Witsml informational context sensitive to the request.
   */
  public void processUpdate(WITSMLDocumentPart doc, WITSMLContext witsmlContext) 
  throws WITSMLServerException;
  
  /**
   * Generates a data objects from the set of objects provided.
   * 
   * @param doc  The WITSMLDocumentPart which contain a portion of the original WITSML request with 
   *             the specific WITSML object described.
   * @param witsmlContext Witsml informational context sensitive to the request.
   */
  public String processQuery(WITSMLDocumentPart doc, WITSMLContext witsmlContext) 
  throws WITSMLServerException;
  
  /**
   * This method will process each document contained in the delete elements of the requestObjects
   * document.  
   * 
   * @param doc  The WITSMLDocumentPart which contain a portion of the original WITSML request with 
   *             the specific WITSML object described.
   * @param witsmlContext Witsml informational context sensitive to the request.
   */
  public void processDelete(WITSMLDocumentPart doc, WITSMLContext witsmlContext) 
  throws WITSMLServerException;

  /**
   * This method indicates that the interface should prepare for the shutdown of the server and 
   * do whatever needs to be done in order to do so.
   */
  public void shutdown();

}
