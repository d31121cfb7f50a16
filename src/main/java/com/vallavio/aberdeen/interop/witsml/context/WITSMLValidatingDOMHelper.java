/*
 * Serves XML Schema imports and includes during DOM-based validation from XSD files bundled with a
 * WITSMLContext, so schemas are not fetched over the network. The first WITSML namespace request
 * picks the context: the first VERSIONS entry whose XSD base starts with that namespace. Other
 * known namespaces (GML, ISO 19139, xlink) are looked up in a subdirectory of that same context.
 * getInput reduces the system id to a file name, opens it through the context, and records the
 * base URI in schemas. A mapped namespace requested before any WITSML namespace finds no context
 * and resolves to null.
 */
package com.vallavio.aberdeen.interop.witsml.context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.XMLConstants;

import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

public class WITSMLValidatingDOMHelper implements LSResourceResolver {

    /**
     * Maps namespace URI to a subdirectory inside the context's schema bundle; the three GML URIs
     * share "gml".
     */
    private static HashMap<String,String> namespaceMappings = new HashMap<String,String>();
    static {
        namespaceMappings.put("http://www.opengis.net/gml","gml");
        namespaceMappings.put("http://www.opengis.net/gml/3.2","gml");
        namespaceMappings.put("http://www.opengis.net/gml/3.2.1","gml");
        namespaceMappings.put("http://www.isotc211.org/2005/gmd","gmd");
        namespaceMappings.put("http://www.isotc211.org/2005/gco","gco");
        namespaceMappings.put("http://www.isotc211.org/2005/gss","gss");
        namespaceMappings.put("http://www.isotc211.org/2005/gts","gts");
        namespaceMappings.put("http://www.isotc211.org/2005/gsr","gsr");
        namespaceMappings.put("http://www.w3.org/1999/xlink","xlink");
    }
    
    /**
     * Set lazily by the first matching WITSML namespace and never reassigned afterwards, so later
     * WITSML namespaces cannot switch versions.
     */
    private WITSMLContext context = null;
    
    private DOMImplementationLS domImpl; 
    
    /**
     * Grows by one entry per successful resolution, with duplicates kept; getSchemas hands out
     * this same vector.
     */
    private Vector<String> schemas = new Vector<String>();
    
    public WITSMLValidatingDOMHelper(DOMImplementationLS domImpl) {
        this.domImpl = domImpl;
    }
    
    public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
        LSInput result = null;
        // Only schema-type requests are handled; any other type falls through, is logged and
        // resolves to null.
        if (type.equals(XMLConstants.W3C_XML_SCHEMA_NS_URI)) {
            if (namespaceURI.startsWith("http://www.witsml.org/schemas")) {
                if (context == null) {
                    WITSMLContext[] versions = WITSMLContext.VERSIONS;
                    for (int i = 0; i < versions.length; i++) {
                        // This is a prefix test on the XSD base, not equality, and the first
                        // matching version wins.
                        if (versions[i].getXSDBase().startsWith(namespaceURI)) {
                            context = versions[i];
                            break;
                        }
                    }
                }
                result = getInput(systemId,baseURI,null);
            } else {
                String subdir = namespaceMappings.get(namespaceURI);
                if (subdir != null) {
                    // Returns directly, so a failed lookup for a mapped namespace skips the log
                    // message below.
                    return getInput(systemId,baseURI,subdir);
                }                    
            }
        }        
        if (result == null) {                    
            System.out.println("Unable to resolve namespaceURI="+namespaceURI+" publicId="+publicId+" systemId="+systemId+" baseURI="+baseURI);
        }
        return result;
    }
    
    private LSInput getInput(String systemId, String baseURI,String subdir) {
        if (systemId != null) {
            String filename = systemId;
            // Keeps only the last path segment, e.g. "a/b/c.xsd" becomes "c.xsd", or "gml/c.xsd"
            // when subdir is "gml".
            int index = filename.lastIndexOf('/');
            if (index != -1) {
                filename = filename.substring(index+1);
            }
            if (subdir != null) {
                filename = subdir + '/' + filename;
            }
            InputStream is = (context != null) ? context.getXSDStream(filename) : null;
            if (is != null) {
                LSInput input = domImpl.createLSInput();
                input.setByteStream(is);
                input.setSystemId(systemId);
                schemas.add(baseURI);
                return input;
            }
        } else if (baseURI.startsWith("file:")) {
            try {
                FileInputStream fis = new FileInputStream(new File(new URI(baseURI)));
                LSInput input = domImpl.createLSInput();
                input.setByteStream(fis);
                input.setSystemId(baseURI);
                schemas.add(baseURI);
                return input;
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }
    
    public WITSMLContext getContext() {
        return context;
    }
    
    public Collection<String> getSchemas() {
        return schemas;
    }
}
