package com.vallavio.aberdeen.interop.frontend;

import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.StringReader;
import java.util.Collection;

import org.xml.sax.InputSource;

/**
 * The WITSMLManager class coordinates WITSML operations against a
 * RepositoryConnector. The RepositoryConnector must implement the
 * RepositoryOperation interface.
 */
public class WITSMLManager {

    /**
     * Null until it is set; createObjects rejects a null connector before any store call.
     */
    private RepositoryConnector connector = null;

    public WITSMLManager(){
    }
    
    /**
     * Constructs a WITSMLManager with the given RepositoryConnector reference.
     * @param connector The RepositoryConnector object used to send objects to or
     * retrieve objects from the data repository.
     */
    public WITSMLManager(
        RepositoryConnector connector) {
    	setRepositoryConnector(connector);
    }

    /**
     * Sets the Data Connector to be controlled by the WITSMLManager.
     * @param connector - RepositoryConnector object used to access the destination Data Store.
     */
    public void setRepositoryConnector(RepositoryConnector connector){
    	this.connector = connector;
    }
    
    /**
     * Retrieves the RepositoryConnector set on the WITSMLManager.
     * @return The RepositoryConnector set.
     */
    public RepositoryConnector getRepositoryConnector(){
        return this.connector;
    }
    
    /**
     * Creates the objects for the WITSML document and adds them to the data store
     * using the RepositoryConnector.
     * @param witsml - WITSML Document.
     * @param context - WITSML Context
     */
    public void addToStore(String witsml, WITSMLContext context) throws WITSMLManagerException {
        
        // check the RepositoryConnector
        try {
            Collection objects = createObjects(witsml, context);
            
            // add the objects in one collection to the datastore
            ((RepositoryOperation)getRepositoryConnector()).addObjectsToStore(objects);
        } catch(WITSMLManagerException e){
            // Rethrown with the message only, so the original stack trace is not carried over.
            throw new WITSMLManagerException(e.getMessage());
        } catch(RepositoryOperationException e){
            // The repository failure is printed to standard output only. WITSMLManagerException
            // has no cause constructor, so callers see just this generic message.
            System.out.println(e);
            throw new WITSMLManagerException("RepositoryOperationException thrown");
        }
    }

    /**
     * Creates the objects for the WITSML document and deletes them from the data store
     * using the RepositoryConnector.
     * @param witsml
     * @param context
     * @throws WITSMLManagerException
     */
    public void deleteFromStore(String witsml, WITSMLContext context) throws WITSMLManagerException {
        
        // check the RepositoryConnector
        try {
            Collection objects = createObjects(witsml, context);
            
            // delete the objects in one collection from the datastore
            ((RepositoryOperation)getRepositoryConnector()).deleteObjectsFromStore(objects);
        } catch(WITSMLManagerException e){
            throw new WITSMLManagerException(e.getMessage());
        } catch(RepositoryOperationException e){
            System.out.println(e);
            throw new WITSMLManagerException("RepositoryOperationException thrown");
        }
    }

    /**
     * Removes line breaks from the WITSML document, creates the objects for it, then retrieves
     * objects from the Data Store.
     * @param witsml
     * @param context
     * @return null
     * @throws WITSMLManagerException
     */
    public String getFromStore(String witsml, WITSMLContext context) throws WITSMLManagerException {
        // Only LF characters are removed; CR stays. A null document throws NullPointerException
        // here, outside the try, so it is not wrapped.
        witsml = witsml.replaceAll("\n", "");
        String outputWITSML = null;
        
        // check the RepositoryConnector
        try {
            Collection objects = createObjects(witsml, context);
            
            // retrieve the objects in one collection from the datastore
            		((RepositoryOperation)getRepositoryConnector()).getObjectsFromStore(objects);
        } catch(WITSMLManagerException e){
            throw new WITSMLManagerException(e.getMessage());
        } catch(Exception e){
            System.out.println(e);
            throw new WITSMLManagerException("RepositoryOperationException thrown");
        }
        // Nothing in this method assigns outputWITSML.
        return outputWITSML;
    }

    /**
     * Creates the objects for the WITSML document and updates them in the data store
     * using the RepositoryConnector.
     * @param witsml
     * @param context
     * @throws WITSMLManagerException
     */
    public void updateInStore(String witsml, WITSMLContext context) throws WITSMLManagerException {

        // check the RepositoryConnector
        try {
            Collection objects = createObjects(witsml, context);
            
            // update the objects in one collection in the datastore
            ((RepositoryOperation)getRepositoryConnector()).updateObjectsInStore(objects);
        } catch(WITSMLManagerException e){
            throw new WITSMLManagerException(e.getMessage());
        } catch(RepositoryOperationException e){
            System.out.println(e);
            throw new WITSMLManagerException("RepositoryOperationException thrown");
        }
    }
    
    /**
     * Checks if the RepositoryConnector is compatible with commencing WITSML data transfers,
     * i.e. if it implements RepositoryOperation.
     * @param theConnector
     * @return
     */
    private boolean isCompatible(RepositoryConnector theConnector) {
    	boolean isCompatible = false;
		String theInterface = "com.vallavio.aberdeen.interop.frontend.RepositoryOperation";
		// getInterfaces() lists only the interfaces declared directly on the runtime class.
		// RepositoryOperation inherited through a superclass or a sub-interface is not found, and
		// the connector is rejected.
		Class[] interfaces = theConnector.getClass().getInterfaces();

		for (int i=0;i<interfaces.length;i++){
			// The match is by fully qualified name, so the string must follow any rename or move
			// of RepositoryOperation.
			if (interfaces[i].getName().equals(theInterface)){
			    isCompatible = true;
			}
		}
		
		return isCompatible;
    }
    
    /**
     * Checks the RepositoryConnector and creates the objects for the WITSML document.
     * Throws if no objects were created.
     * @param witsml
     * @param context
     * @return 
     * @throws WITSMLManagerException
     */
    private Collection createObjects(String witsml, WITSMLContext context) throws WITSMLManagerException{
    	
    	// Both connector checks run before anything else, so every store method fails with a
    	// WITSMLManagerException rather than a cast error when the connector is missing or
    	// unsuitable.
    	if (getRepositoryConnector() == null){
    		throw new WITSMLManagerException("No Repository Connector was specified");
    	}
    	if (!isCompatible(getRepositoryConnector())){
    		throw new WITSMLManagerException("Specified Repository Connector does not support WITSML operations");
    	}
    	
    	// The objects are the document's top-level objects, as the WITSML connector reads a
    	// document: a wells document gives its well parts.
    	Collection objects = null;
    	try {
    	    WITSMLDocumentPart document = new DynamicWitsmlParser().parse(new InputSource(new StringReader(witsml)), context);
    	    String name = document.getName();
    	    if (name.endsWith("s") && document.hasPart(name.substring(0, name.length() - 1))) {
    	        objects = document.getParts(name.substring(0, name.length() - 1));
    	    }
    	} catch (Exception e) {
    	    throw new WITSMLManagerException("The WITSML could not be read: " + e.getMessage());
    	}
    	// A null or empty collection is rejected, so store methods are never called with nothing
    	// to do.
    	if(objects != null && objects.size() > 0){
    	    return objects;
    	}
    	else {
    	    throw new WITSMLManagerException("No objects to could be created from the WITSML");
    	}
    }

}
