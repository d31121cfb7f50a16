package com.vallavio.aberdeen.interop.compass;

import java.sql.Types;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler for parsing Compass XML schema
 *  
 */
public class CompassXMLSchemaHandler extends DefaultHandler {

    /**
     * The caller's map is at the bottom of the stack, a CompassObjectDescription is above it per
     * TABLE, and an AttributeDescription is above that per COLUMN. The type on top decides which
     * tags are accepted.
     */
    private Stack parseStack = new Stack();

    private CompassRepository repository = null;

    /**
     * Owned by the caller. It is filled as each TABLE ends, keyed by the table name at that
     * moment, and a repeated name replaces the earlier entry.
     */
    private Map parsedObjects = null;

    /**
     * Non-null only from a start tag until the buffer is reset. Character data is collected only
     * while it is set.
     */
    private String elementName = null;

    private StringBuffer buffer = new StringBuffer(128);

    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     * 
     * @param repository
     *            the CompassRepository
     * @param parsedObjects
     *            Map of objects that are currently parsed
     */
    public CompassXMLSchemaHandler(CompassRepository repository,
            Map parsedObjects) {
        super();
        this.repository = repository;
        this.parsedObjects = parsedObjects;
    }

    // ///////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public void startDocument() throws SAXException {
        // Clearing lets one handler be reused after an earlier parse that stopped with the stack
        // unbalanced.
        parseStack.removeAllElements();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    public void endDocument() throws SAXException {
        // A document whose TABLE or COLUMN elements were never closed is rejected here instead of
        // leaving partial entries.
        if (!parseStack.isEmpty()) {
            throw new SAXException(
                    "End of document reached, yet objects are still being parsed!");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
     *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String namespaceURI, String sName,
            String qualifiedName, Attributes attributes) throws SAXException {
        // Get the right tag name
        String tagName = this.extractElementTagName(namespaceURI, sName,
                qualifiedName);

        // All stack oprations depend on the object on top of the stack
        if (parseStack.isEmpty()) {
            // The stack is empty, the first tag must be "COMPASSMETADATA"
            if (tagName.equalsIgnoreCase("COMPASSMETADATA")) {
                // The root pushes the caller's map itself, so the check in endElement for a Map on
                // top is matched by the root close tag.
                parseStack.push(parsedObjects);
            } else {
                throw new SAXException("Invalid start element \"" + tagName
                        + "\"");
            }
        } else {
            Object top = parseStack.peek();

            if (top instanceof Map) {
                // The top object is a Map, this is the start of an object
                // definition
                if (tagName.equalsIgnoreCase("TABLE")) {
                    // The NAME attribute may be absent (null). A nested NAME element can still set
                    // the name before TABLE ends.
                    parseStack
                            .push(new CompassObjectDescription(
                                    repository,
                                    extractAttribute(namespaceURI, attributes,
                                            "NAME")));
                } else {
                    throw new SAXException("Invalid application object:"
                            + tagName);
                }
            } else if (top instanceof CompassObjectDescription) {
                // The top object is an ObjectDescription, this is an attribute
                // definition
                CompassObjectDescription objectDescription = (CompassObjectDescription) top;

                // COLUMN attributes give the starting values: TYPE defaults to Types.OTHER,
                // PRIMARY to false, NULL to true and SIZE to 0. Nested elements of the same name
                // override them when they end.
                if (tagName.equalsIgnoreCase("COLUMN")) {
                    // Create new attribute
                    AttributeDescription ad = objectDescription
                            .createAttributeDescription(extractAttribute(
                                    namespaceURI, attributes, "NAME"));

                    // Assign attribute properties, make some sensitive guesses
                    // about defaults
                    ad.setType(parseInteger(extractAttribute(namespaceURI,
                                                             attributes,
                                                             "TYPE"),
                                            Types.OTHER));
                    ad.setPrimaryKey(parseBoolean(extractAttribute(namespaceURI,
                                                                   attributes,
                                                                   "PRIMARY"),
                                                  false));
                    ad.setNullAllowed(parseBoolean(extractAttribute(namespaceURI,
                                                                    attributes,
                                                                    "NULL"),
                                                   true));
                    ad.setSize(parseInteger(extractAttribute(namespaceURI,
                                                             attributes,
                                                             "SIZE"),
                                            0));

                    // Push the new attribute to the stack
                    parseStack.push(ad);
                } else if (!tagName.equalsIgnoreCase("NAME")) {
                    // A NAME child of TABLE is accepted but not pushed. Its text is applied when
                    // it ends, while the table is still on top.
                    throw new SAXException(
                            "Invalid ObjectDescription element: " + tagName);
                }
            } else if (top instanceof AttributeDescription) {
                // The top object must be an AttributeDescription, only valid
                // tags are tag
                // sub-elements
                if (!tagName.equalsIgnoreCase("NAME")
                        && !tagName.equalsIgnoreCase("TYPE")
                        && !tagName.equalsIgnoreCase("PRIMARY")
                        && !tagName.equalsIgnoreCase("NULL")
                        && !tagName.equalsIgnoreCase("SIZE")) {
                    // Child tags are not pushed. Each is applied in endElement while its
                    // AttributeDescription is still on top.
                    throw new SAXException("Invalid AttributeDescription element: "
                            + tagName);
                }
            } else {
                throw new SAXException("Invalid startElement object:"
                        + top.getClass().getName());
            }
        }

        // Reset the buffer
        resetBuffer();

        // Must come after resetBuffer, which clears elementName. In the other order no text would
        // ever be collected.
        elementName = tagName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public void endElement(String namespaceURI, String sName,
            String qualifiedName) throws SAXException {
        // Get the element's tag name
        String tagName = this.extractElementTagName(namespaceURI, sName,
                qualifiedName);

        // All stack operations depend on the object on top of the stack
        if (parseStack.isEmpty()) {
            throw new SAXException("Parse Stack should never be empty within method "
                    + "endElement");
        }

        //
        // Handle all top objects
        //
        Object top = parseStack.peek();

        if (top instanceof Map) {
            if (tagName.equalsIgnoreCase("COMPASSMETADATA")) {
                parseStack.pop();
            } else {
                throw new SAXException("Invalid end of file: " + tagName);
            }
        } else if (top instanceof CompassObjectDescription) {
            CompassObjectDescription objectDescription = (CompassObjectDescription) top;

            if (tagName.equalsIgnoreCase("TABLE")) {
                parseStack.pop();

                // The put comes after the pop, and a table left with a null name is stored under a
                // null key.
                parsedObjects.put(objectDescription.getName(),
                                  objectDescription);
            } else if (tagName.equalsIgnoreCase("NAME")) {
                // getBufferString also resets the buffer, so whitespace after this end tag is not
                // added to the next value.
                objectDescription.setName(getBufferString());
            } else {
                throw new SAXException("Invalid ObjectDescription element:"
                        + tagName);
            }
        } else if (top instanceof AttributeDescription) {
            AttributeDescription attributeDescription = (AttributeDescription) top;

            if (tagName.equalsIgnoreCase("COLUMN")) {
                parseStack.pop();
            } else if (tagName.equalsIgnoreCase("NAME")) {
                attributeDescription.setName(getBufferString());
            } else if (tagName.equalsIgnoreCase("TYPE")) {
                attributeDescription.setType(parseInteger(getBufferString(),
                                                          Types.OTHER));
            } else if (tagName.equalsIgnoreCase("PRIMARY")) {
                attributeDescription.setPrimaryKey(parseBoolean(getBufferString(),
                                                                false));
            } else if (tagName.equalsIgnoreCase("NULL")) {
                attributeDescription.setNullAllowed(parseBoolean(getBufferString(),
                                                                 true));
            } else if (tagName.equalsIgnoreCase("SIZE")) {
                attributeDescription.setSize(parseInteger(getBufferString(), 0));
            } else {
                throw new SAXException("Invalid AttributeDescription element:"
                        + tagName);
            }
        } else {
            throw new SAXException("Invalid endElement object:"
                    + top.getClass().getName());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // startElement clears whatever was gathered between siblings, so only text inside the
        // current element reaches a value.
        if (elementName != null) {
            buffer.append(ch, start, length);
        }
    }

    // //////////////////////////////////////////////////////////////////////////

    /**
     * Extracts an tag attribute from supplied the awkward attribute strucutre.
     * 
     * @param namespaceURI
     *            object namespace
     * @param attributes
     *            attribute list
     * @param attribute attribute
     * 
     * @return Attribute value or null if attribute not found
     */
    private String extractAttribute(String namespaceURI,
                                    Attributes attributes,
                                    String attribute) {
        String rc = null;

        // Matches on the local name, or on the qualified name when the local name is empty,
        // ignoring case. The first match wins.
        for (int i = 0; i < attributes.getLength(); i++) {
            if (extractElementTagName(namespaceURI,
                                      attributes.getLocalName(i),
                                      attributes.getQName(i))
                    .equalsIgnoreCase(attribute)) {
                rc = attributes.getValue(i);
                break;
            }
        }

        return rc;
    }

    /**
     * Extracts the real tag name from the parsed information: the local name,
     * or the qualified name if the local name is empty.
     * 
     * @param namespaceURI
     *            namespace
     * @param localName
     *            local name
     * @param qName
     *            qualified name
     * @return Tag name.
     */
    private String extractElementTagName(String namespaceURI,
                                         String localName,
                                         String qName) {
        // A parser that is not namespace-aware reports an empty local name, so the qualified name,
        // including any prefix, is used. namespaceURI is not consulted.
        String rc = localName;

        if (rc.equals("")) {
            rc = qName;
        }
        return rc;
    }

    /**
     * Resets the buffer. Also resets the elementName to prevent accumulating
     * characters when XML is malformed.
     */
    private void resetBuffer() {
        // Deleting in place keeps the buffer's grown capacity for the next element.
        int len = buffer.length();

        if (len > 0) {
            buffer.delete(0, len);
        }

        elementName = null;
    }

    /**
     * Extracts buffer as a string and resets buffer.
     * 
     * @return current contents of buffer
     */
    private String getBufferString() {
        String rc = buffer.toString();

        resetBuffer();
        return rc;
    }

    /**
     * Parses a string representation of a boolean value.
     * 
     * @param value
     *            string value
     * @param defaultValue
     *            value returned if the string is null.
     * @return Parsed value.
     * @throws SAXException
     *             if the value cannot be parsed
     */
    private boolean parseBoolean(String value, boolean defaultValue)
            throws SAXException {
        try {
            // A null value makes equalsIgnoreCase throw NullPointerException, which is what yields
            // the default. Only "true" or "false" in any case is accepted; values such as "1" or
            // "yes" throw.
            if (value.equalsIgnoreCase("TRUE")) {
                return true;
            } else if (value.equalsIgnoreCase("FALSE")) {
                return false;
            } else {
                throw new SAXException("Invalid boolean value");
            }
        } catch (NullPointerException ex) {
            // Assign default
            return defaultValue;
        }
    }

    /**
     * Parses a string representation of an integer value.
     * 
     * @param value
     *            string value
     * @param defaultValue
     *            value returned if the string is null.
     * @return Parsed value.
     * @throws SAXException
     *             if the value cannot be parsed
     */
    private int parseInteger(String value, int defaultValue)
            throws SAXException {
        try {
            // Null gives the default. An empty string, surrounding spaces or an out-of-range
            // number makes parseInt throw, and that is wrapped as a SAXException.
            if (value == null) {
                // Assign default
                return defaultValue;
            } else {
                // Parse integer from value
                return Integer.parseInt(value);
            }
        } catch (Exception ex) {
            throw new SAXException("Invalid integer value", ex);
        }
    }
    // ///////////////////////////////////////////////////////////////////////////
}
