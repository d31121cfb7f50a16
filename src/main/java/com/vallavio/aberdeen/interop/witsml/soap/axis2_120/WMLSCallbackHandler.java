package com.vallavio.aberdeen.interop.witsml.soap.axis2_120;

/**
 *  WMLSCallbackHandler Callback class, Users can extend this class and implement
 *  their own receiveResult and receiveError methods.
 */
public abstract class WMLSCallbackHandler{



    /**
     * Held by reference and never read or changed here, so a subclass sees exactly the object
     * given to the constructor, or null. Every receiveResult and receiveError method below has an
     * empty body. An operation whose methods a subclass does not override has its response or
     * error dropped without notice.
     */
    protected Object clientData;

    /**
    * User can pass in any object that needs to be accessed once the NonBlocking
    * Web service call is finished and appropriate method of this CallBack is called.
    * @param clientData Object mechanism by which the user can pass in user data
    * that will be avilable at the time this callback is called.
    */
    public WMLSCallbackHandler(Object clientData){
        // Any object, including null, is accepted. It is kept as is, with no copy made.
        this.clientData = clientData;
    }

    /**
    * Please use this constructor if you don't want to set any clientData
    */
    public WMLSCallbackHandler(){
        // Same as passing null to the other constructor. getClientData() then returns null.
        this.clientData = null;
    }

    /**
     * Get the client data
     */

     public Object getClientData() {
        // Returns the same reference the constructor stored. Callers that change the object change
        // what later callbacks see.
        return clientData;
     }

        
           /**
            * auto generated Axis2 call back method for WMLS_GetBaseMsg method
            * override this method for handling normal response from WMLS_GetBaseMsg operation
            */
           public void receiveResultWMLS_GetBaseMsg(
                    WMLSStub.WMLS_GetBaseMsgResponse result
                        ){
           }

          /**
           * auto generated Axis2 Error handler
           * override this method for handling error response from WMLS_GetBaseMsg operation
           */
            public void receiveErrorWMLS_GetBaseMsg(java.lang.Exception e) {
            }
                
           /**
            * auto generated Axis2 call back method for WMLS_GetVersion method
            * override this method for handling normal response from WMLS_GetVersion operation
            */
           public void receiveResultWMLS_GetVersion(
                    WMLSStub.WMLS_GetVersionResponse result
                        ){
           }

          /**
           * auto generated Axis2 Error handler
           * override this method for handling error response from WMLS_GetVersion operation
           */
            public void receiveErrorWMLS_GetVersion(java.lang.Exception e) {
            }
                
           /**
            * auto generated Axis2 call back method for WMLS_GetFromStore method
            * override this method for handling normal response from WMLS_GetFromStore operation
            */
           public void receiveResultWMLS_GetFromStore(
                    WMLSStub.WMLS_GetFromStoreResponse result
                        ){
           }

          /**
           * auto generated Axis2 Error handler
           * override this method for handling error response from WMLS_GetFromStore operation
           */
            public void receiveErrorWMLS_GetFromStore(java.lang.Exception e) {
            }
                
           /**
            * auto generated Axis2 call back method for WMLS_UpdateInStore method
            * override this method for handling normal response from WMLS_UpdateInStore operation
            */
           public void receiveResultWMLS_UpdateInStore(
                    WMLSStub.WMLS_UpdateInStoreResponse result
                        ){
           }

          /**
           * auto generated Axis2 Error handler
           * override this method for handling error response from WMLS_UpdateInStore operation
           */
            public void receiveErrorWMLS_UpdateInStore(java.lang.Exception e) {
            }
                
           /**
            * auto generated Axis2 call back method for WMLS_GetCap method
            * override this method for handling normal response from WMLS_GetCap operation
            */
           public void receiveResultWMLS_GetCap(
                    WMLSStub.WMLS_GetCapResponse result
                        ){
           }

          /**
           * auto generated Axis2 Error handler
           * override this method for handling error response from WMLS_GetCap operation
           */
            public void receiveErrorWMLS_GetCap(java.lang.Exception e) {
            }
                
           /**
            * auto generated Axis2 call back method for WMLS_AddToStore method
            * override this method for handling normal response from WMLS_AddToStore operation
            */
           public void receiveResultWMLS_AddToStore(
                    WMLSStub.WMLS_AddToStoreResponse result
                        ){
           }

          /**
           * auto generated Axis2 Error handler
           * override this method for handling error response from WMLS_AddToStore operation
           */
            public void receiveErrorWMLS_AddToStore(java.lang.Exception e) {
            }
                
           /**
            * auto generated Axis2 call back method for WMLS_DeleteFromStore method
            * override this method for handling normal response from WMLS_DeleteFromStore operation
            */
           public void receiveResultWMLS_DeleteFromStore(
                    WMLSStub.WMLS_DeleteFromStoreResponse result
                        ){
           }

          /**
           * auto generated Axis2 Error handler
           * override this method for handling error response from WMLS_DeleteFromStore operation
           */
            public void receiveErrorWMLS_DeleteFromStore(java.lang.Exception e) {
            }
                


}
