/*
 * Acts as the SAX error handler, SAX entity resolver and XSLT URI resolver for WITSML validation.
 * resolveEntity maps an http system id whose directory equals a version's XSD base to that
 * version's bundled XSD and remembers the version as context; file: ids are opened directly.
 * resolve then serves XSL stylesheets from whichever context was chosen, so transforms depend on a
 * prior parse or a prior call to setContextURL. Every error, fatal error and warning is rethrown,
 * so parsing stops at the first problem of any kind. schemas records each schema that was served.
 */
package com.vallavio.aberdeen.interop.witsml.context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class WITSMLValidatingSAXHelper implements ErrorHandler, EntityResolver, URIResolver {
    private WITSMLContext context = null;
    /**
     * Holds strings: "version/filename" for bundled schemas and the raw system id for file:
     * schemas.
     */
    private Vector schemas = new Vector();
    
    public WITSMLValidatingSAXHelper() {
    }
    
    public InputSource resolveEntity(String pubID,
                                     String sysID)
                              throws SAXException, IOException {

        if (sysID.startsWith("http:")) {        
            int index = sysID.lastIndexOf('/');
            if (index == -1) {
                return null;
            }

            String base = sysID.substring(0,index+1);
            String filename = sysID.substring(index+1);

            // use the locally bundled schema if a known WITSML version matches
            WITSMLContext[] versions = WITSMLContext.VERSIONS;
            for (int i = 0; i < versions.length; i++) {
                // The base comparison ignores case. A version whose base matches but that lacks
                // the file is skipped. context is overwritten on each hit, so it reflects the most
                // recently resolved schema.
                if (base.equalsIgnoreCase(versions[i].getXSDBase())) {
                    InputStream is = versions[i].getXSDStream(filename);
                    if (is != null) {
                        InputSource result = new InputSource(is);
                        result.setPublicId(pubID);
                        result.setSystemId(sysID);
                        schemas.add(versions[i].getVersion()+"/"+filename);
                        this.context = versions[i];
                        return result;
                    }
                }
            }
        } else if (sysID.startsWith("file:")) {
            // Only URISyntaxException is caught; a missing file raises an IOException, which
            // propagates to the parser.
            try {
                FileInputStream fis = new FileInputStream(new File(new URI(sysID)));
                InputSource result = new InputSource(fis);
                result.setPublicId(pubID);
                result.setSystemId(sysID);
                schemas.add(sysID);
                return result;
            } catch (URISyntaxException ex) {
                return null;
            }                
        }
        
        // Returning null lets the parser open the system id itself, per the EntityResolver
        // contract; this covers other schemes and unmatched http ids.
        return null;    
    }
    
    public Source resolve(String href,
                          String base)
                   throws TransformerException {   
        // With no context, or no bundled stylesheet for href, null makes the transformer fall back
        // to its default resolution.
        if (context != null) {
            InputStream is = context.getXSLStream(href);
            if (is != null) {
                StreamSource result = new StreamSource(is);
                result.setPublicId(href);
                // The system id is set to base, not href, so relative references inside the
                // stylesheet resolve against the including document.
                result.setSystemId(base);
                return result;
            }
        }
        return null;
    }
    
    public WITSMLContext getContext() {
        return context;
    }
    
    /**
     * Selects a version by exact match of its xsi location, but only while no context is set; null
     * input or no match leaves context unchanged.
     */
    public void setContextURL(String urlString) {
        if (urlString!=null && context == null) {
            WITSMLContext[] versions = WITSMLContext.VERSIONS;
            for (int i = 0; i < versions.length; i++) {
                if (versions[i].getXsiLocation().equals(urlString)) {
                    context = versions[i];
                    return;
                }
            }
        }
    }
    
    public Collection getSchemas() {
        return schemas;
    }
    
    // ErrorHandler

    public void error(SAXParseException ex) throws SAXException {
        throw ex;
    }
    
    /**
     * Because warnings are rethrown too, a document is reported valid only if the parser raises
     * nothing at all.
     */
    public void fatalError(SAXParseException ex) throws SAXException {
        throw ex;
    }
    
    public void warning(SAXParseException ex) throws SAXException {
        throw ex;
    }

    /**
     * Validates the listed files twice, once with a SAXParser and once with an XMLReader, each
     * reused across files, printing valid or invalid and the parse exception's location and
     * message.
     */
    public static void main(String[] args) {
        String[] filenames = new String[] { 
                "file:///c:/temp/WITSML.120/XML_Examples/tubular.xml", 
                "file:///c:/temp/WITSML.131d/XML_Examples/tubular.xml", 
        };

        SAXParser saxParser = WITSMLContext.getSAXParser(true); 

        for (int i = 0; i < filenames.length; i++) {
            try {
                // The null handler means nothing is collected; only whether parse throws is
                // observed.
                saxParser.parse(filenames[i],(DefaultHandler)null);     
                System.out.println("SAXParser: "+filenames[i]+" : valid");
            } catch (SAXParseException ex) {
                System.out.println("SAXParser: "+filenames[i]+" : invalid");
                System.err.println("publicID="+ex.getPublicId());
                System.err.println("systemID="+ex.getSystemId());
                System.err.println("lineNumber="+ex.getLineNumber());
                System.err.println("columnNumber="+ex.getColumnNumber());
                System.err.println("message="+ex.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }    
        }

        XMLReader reader = WITSMLContext.getXMLReader(true);
        for (int i = 0; i < filenames.length; i++) {
            try {
                reader.parse(filenames[i]);
                System.out.println("XMLReader: "+filenames[i]+" : valid");
            } catch (SAXParseException ex) {
                System.out.println("XMLReader: "+filenames[i]+" : invalid");
                System.err.println("publicID="+ex.getPublicId());
                System.err.println("systemID="+ex.getSystemId());
                System.err.println("lineNumber="+ex.getLineNumber());
                System.err.println("columnNumber="+ex.getColumnNumber());
                System.err.println("message="+ex.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }    
        }
    }
}
