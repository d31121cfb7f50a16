/*
 * Parses a Wellview XML document through SAX as a state machine. startElement and endElement
 * switch on the current state and move between the metadata, field-definition, unit-group, data
 * and instance sections. One stack holds whatever is being built: object descriptions, field
 * descriptions, instances, or a unit group key. Metadata blocks become WellviewObjectDescription
 * entries in the shared WellviewFileData, and data blocks look those entries up to build Instance
 * objects. Text is gathered only while elementTag is set, and getBufferString hands it to the
 * ending element and clears it.
 */
package com.vallavio.aberdeen.interop.wellview;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WellviewHandler extends DefaultHandler {
    /**
     * Parser states. The start and end callbacks move between them, and endDocument accepts only
     * STATE_END.
     */
    static final int STATE_NONE=-1;
    static final int STATE_START=0;
    static final int STATE_META=1;
    static final int STATE_METAFIELDS=2;
    static final int STATE_UNIT_GROUPS=3;
    static final int STATE_UNIT_GROUP=4;
    static final int STATE_UNITS=5;
    static final int STATE_DATA=6;
    static final int STATE_INSTANCE=7;
    static final int STATE_END=8;

    /**
     * Holds mixed types: WellviewObjectDescription, FieldDescription, Instance, or a String key.
     * Each branch casts the top by the current state, so what one state pushes must match the cast
     * that the next event makes.
     */
    private Stack parseStack;
    private WellviewFileData fileData;
    private int state;
    /**
     * Name of the element whose text is being collected. Non-null turns on buffering in
     * characters, and getBufferString sets it back to null.
     */
    private String elementTag;
    /**
     * One buffer is shared by all text elements, so it must be emptied through getBufferString
     * before the next field starts.
     */
    private StringBuffer buffer;

    public WellviewHandler(WellviewFileData fileData) {
	this.parseStack=new Stack();
	this.fileData=null;
	this.state=STATE_NONE;
	this.elementTag=null;
	this.buffer=new StringBuffer(128);
	// Receives the object descriptions built from the metadata and supplies them when data
	// elements are parsed.
	this.fileData=fileData;
    }

    @Override
    public void startDocument() throws SAXException {
	// Resets the state and the stack so that a reused handler starts again from the root-element
	// check.
	state=STATE_NONE;
	parseStack.removeAllElements();
    }

    @Override
    public void endDocument() throws SAXException {
	// The document is accepted only if the wellview end tag was seen and every pushed object was
	// popped again.
	if (state!=STATE_END) {
	    throw new SAXException("Invalid parse end state.");
	}
	if (parseStack.size()!=0) {
	    throw new SAXException("Document is finished, but there are still objects to parse on the stack");
	}
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
	WellviewObjectDescription objectDescription=null;
	// The local name is empty when the parser is not namespace-aware; in that case the qualified
	// name is used.
	String tagName=extractElementTagName(uri, localName, qName);
	Instance newInstance=null;

	switch (state) {
	  case STATE_NONE:
	    // The root element must be wellview, compared without regard to case; any other first
	    // element stops the parse.
	    if (tagName.equalsIgnoreCase("wellview")) {
		state=STATE_START;
	    }
	    else {
		throw new SAXException("Invalid start element \""+tagName+"\"");
	    }
	    break;
	  case STATE_START:
	    // A top-level tag starting with wv opens a metadata object description. It gets a recdes
	    // field at once and is pushed so that STATE_META can fill it. addFieldDescription throws
	    // only on a duplicate tag, which a fresh description cannot have.
	    if (tagName.startsWith("wv")) {
		state=STATE_META;
		// Have to remove this (use caseless comparisons and copy the string before
		// it can be interned)
		try {
		    objectDescription=new WellviewObjectDescription(tagName.intern());
		    objectDescription.addFieldDescription(new FieldDescription("recdes"));
		    parseStack.push(objectDescription);
		}
		catch (Exception x) {}
	    }
	    else if (tagName.equals("unitgroups")) {
		state=STATE_UNIT_GROUPS;
	    }
	    else {
		// With a stack, the top must be an Instance, and the tag must name one of its fields. With
		// an empty stack, the tag must name a known object description, and a new Instance is
		// pushed with its attributes stored as fields.
		if (!parseStack.empty()) {
		    // Check if it's a field for the header object on the stack or if it's an
		    // actual data object that we've run into
		    if (((Instance)parseStack.peek()).getObjectDescription().getFieldDescription(tagName)!=null) {
			elementTag=tagName;
		    }
		    else {
			throw new SAXException("Unrecognised field \""+tagName+"\".");
		    }
		}
		else {
		    objectDescription=fileData.getObjectDescription(tagName);
		    if (objectDescription!=null) {
			newInstance=createObject(objectDescription, uri, attrs);
			parseStack.push(newInstance);
		    }
		    else {
			throw new SAXException("Unrecognised element \""+tagName+"\".");
		    }
		}
	    }
	    break;
	  case STATE_META:
	    // Caption and flag elements only record their tag so their text is buffered. The value is
	    // applied in endElement.
	    if (tagName.equals("caplp")
		||tagName.equals("capls")
		||tagName.equals("capsp")
		||tagName.equals("capss")
		||tagName.equals("hidden")
		||tagName.equals("calculated"))
	    {
		elementTag=tagName;
	    }
	    else if (tagName.equals("childtables")) {
		// Ignore
	    }
	    else if (tagName.equals("fields")) {
		state=STATE_METAFIELDS;
	    }
	    else if (tagName.startsWith("wv")) {
		// Have to remove this (use caseless comparisons and copy the string before
		// it can be interned)
		try {
		    objectDescription=new WellviewObjectDescription(tagName.intern());
		    objectDescription.addFieldDescription(new FieldDescription("recdes".intern()));
		    parseStack.push(objectDescription);
		}
		catch (Exception x) {}
	    }
	    else {
		throw new SAXException("Unrecognised metadata element \""+tagName+"\".");
	    }
	    break;
	  case STATE_METAFIELDS:
	    // Known property elements collect text for the FieldDescription on top of the stack. Any
	    // other tag starts a new FieldDescription, which is pushed above its object description.
	    if (tagName.equals("capl")
		||tagName.equals("caps")
		||tagName.equals("hidden")
		||tagName.equals("calculated")
		||tagName.equals("unitkey")
		||tagName.equals("physicaltype")
		||tagName.equals("physicalsize")
		||tagName.equals("avgsize")
		||tagName.equals("halign"))
	    {
		elementTag=tagName;
	    }
	    else {
		FieldDescription fieldDescription=new FieldDescription(tagName.intern());
		parseStack.push(fieldDescription);
	    }
	    break;
	  case STATE_UNIT_GROUPS:
	    if (tagName.equals("converteddata")) {
		// Ignore
	    }
	    else if (tagName.equals("unitgroup")) {
		state=STATE_UNIT_GROUP;
	    }
	    else {
		throw new SAXException("Unrecognised unit group element \""+tagName+"\"");
	    }
	    break;
	  case STATE_UNIT_GROUP:
	    // Key and comment elements are handled only when they end; their start needs no action.
	    if (tagName.equals("key")||tagName.equals("comment")) {
	    }
	    else if (tagName.equals("units")) {
		state=STATE_UNITS;
	    }
	    else	{
		throw new SAXException("Unrecognised unit group element \""+tagName+"\"");
	    }
	    break;
	  case STATE_UNITS:
	    // The stack is non-empty here only when the group's key was "base" (pushed in endElement).
	    // Units of any other group are skipped entirely.
	    if (!parseStack.empty()) {
		if (tagName.equals("unit")) {
		    // Create a unit object to hang onto us
		    objectDescription=fileData.getObjectDescription("_UNIT_");
		    if (objectDescription!=null) {
			newInstance=createObject(objectDescription, uri, attrs);
			parseStack.push(newInstance);
		    }
		    else {
			throw new SAXException("No ObjectDescription found for _UNIT_");
		    }
		}
		else {
		    // If we're not defining a unit, then we should be defining a unit field
		    if (((Instance)parseStack.peek()).getObjectDescription().getFieldDescription(tagName)!=null) {
			elementTag=tagName;
		    }
		    else {
			throw new SAXException("Unrecognised unit field \""+tagName+"\".");
		    }
		}
	    }
	    break;
	  case STATE_DATA:
	    // The start of a well. Could be either open the node or the object
	    // data
	    if (tagName.startsWith("i_")) {
		// Start the object itself
		objectDescription=(WellviewObjectDescription)parseStack.peek();
		parseStack.push(createObject(objectDescription, tagName.substring(2), uri, attrs));
		state=STATE_INSTANCE;
	    }
	    else if (tagName.equals("rec")) {
		// A rec element becomes an Instance whose id is the tag name itself.
		objectDescription=(WellviewObjectDescription)parseStack.peek();
		parseStack.push(createObject(objectDescription, tagName, uri, attrs));
		state=STATE_INSTANCE;
	    }
	    else if (tagName.startsWith("wv")) {
		// Pushes the table's description so that the following i_ and rec elements take it as
		// their type.
		parseStack.push(fileData.getObjectDescription(tagName));
	    }
	    else {
		throw new SAXException("Unrecognised element \""+tagName+"\".");
	    }
	    break;
	  case STATE_INSTANCE:
	    // fields and fieldsraw are only wrappers. childtables switches back to STATE_DATA so that
	    // nested tables can open under this instance.
	    if (tagName.equals("fields")||tagName.equals("fieldsraw")) {
		// Ignore
	    }
	    else if (tagName.equals("childtables")) {
		// Child objects follow
		state=STATE_DATA;
	    }
	    else {
		// Check if it's a field for the header object on the stack or if it's an
		// actual data object that we've run into
		objectDescription=((Instance)parseStack.peek()).getObjectDescription();
		if (objectDescription.getFieldDescription(tagName)!=null) {
		    elementTag=tagName;
		}
		else {
		    // If we don't recognize it, then create it from scratch
		    try {
			objectDescription.addFieldDescription(new FieldDescription(tagName.intern()));
			elementTag=tagName;
			System.err.println("Data field \""+tagName+"\" not recognised, adding to object description "+objectDescription.getXMLTag());
		    }
		    catch (Exception x) {
		    }
		}
	    }
	    break;
	  default:
	    throw new SAXException("Invalid parser state"+state);
	}

	return;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
	String uuid=null;
	Instance object=null;
	WellviewObjectDescription dobject=null;
	FieldDescription fobject=null;
	String objectTag=null;
	String tagName=extractElementTagName(uri, localName, qName);
	Object tempObject=null;

	// The root end tag sets STATE_END whatever the current state is. endDocument then checks the
	// stack.
	if (tagName.equalsIgnoreCase("wellview")) {
	    state=STATE_END;
	    return;
	}

	switch (state) {
	  case STATE_INSTANCE:
	    if (tagName.equals("fields")||tagName.equals("fieldsraw")) {
		// Ignore
		break;
	    }
	    object=(Instance)parseStack.peek();
	    objectTag=object.getId();
	    // An instance ends on i_ plus its id (compared without regard to case) or on rec. Popping
	    // it returns to STATE_DATA for siblings or the table's end.
	    if ((tagName.startsWith("i_")&&objectTag.equalsIgnoreCase(tagName.substring(2)))
		||tagName.equals("rec"))
	    {
		// object ended
		parseStack.pop();
		state=STATE_DATA;
		break;
	    }
	    // Fall through to next state if this wasn't an instance end
	  case STATE_START:
	  case STATE_UNITS:
	    // This is a direct child of the root node. When it ends, we should expect it
	    // to be a data field
	    if (state==STATE_UNITS) {
		// The end of units pops the "base" key, or whatever is on top, and returns to the unit
		// group state.
		if (tagName.equals("units")) {
		    // The unit group ended, this is the wrong source file version that's missing
		    // a unitgroup
		    state=STATE_UNIT_GROUP;
		    if (!parseStack.empty()) {
			parseStack.pop();
		    }
		    break;
		}
		else if (parseStack.empty()) {
		    break;
		}
	    }
	    // Tag name is either a synonym for recdid or a data field
	    if (state!=STATE_INSTANCE) {
		object=(Instance)parseStack.peek();
		dobject=object.getObjectDescription();
		objectTag=dobject.getXMLTag();
	    }
	    // A tag equal to objectTag closes the container. Any other tag stores the buffered text in
	    // the field recorded when that element started.
	    if (tagName.equals(objectTag)) {
		// Container tag has ended, remove it from the stack
		parseStack.pop();
	    }
	    else if (objectTag!=null) {
		String fieldTag=elementTag;
		String fieldData=getBufferString();
		if (fieldData!=null) {
		    try {
			// A value the Instance rejects stops the parse, after its stack trace is printed.
			object.setFieldData(fieldTag, fieldData);
		    }
		    catch (WellviewException x) {
			x.printStackTrace();
			throw new SAXException("Unable to parse value data for element \""+fieldTag+"\"");
		    }
		}
	    }
	    break;
	  case STATE_META:
	    // This is a definition of an object description
	    tempObject=parseStack.peek();
	    if (tempObject instanceof WellviewObjectDescription) {
		dobject=(WellviewObjectDescription)tempObject;
		// Closing the description's own tag registers it in fileData; a duplicate tag stops the
		// parse. State returns to STATE_START only once the stack is empty, so nested descriptions
		// stay in STATE_META.
		if (tagName.equals(dobject.getXMLTag())) {
		    // Add onto the type list
		    try {
			fileData.addObjectDescription(dobject);
		    }
		    catch (WellviewException x) {
			throw new SAXException("Duplicate metatdata object \""+dobject.getXMLTag()+"\"");
		    }
		    parseStack.pop();
		    if (parseStack.empty()) {
			state=STATE_START;
		    }
		}
		else if (tagName.equals("caplp")) {
		    dobject.setLongCaptionLabelPlural(getBufferString());
		}
		else if (tagName.equals("capls")) {
		    dobject.setLongCaptionLabel(getBufferString());
		}
		else if (tagName.equals("capsp")) {
		    dobject.setShortCaptionLabelPlural(getBufferString());
		}
		else if (tagName.equals("capss")) {
		    dobject.setShortCaptionLabel(getBufferString());
		}
		else if (tagName.equals("calculated")) {
		    // The flag is true only when the text is exactly "1"; for example, "true" gives false.
		    dobject.setCalculated(getBufferString().equals("1"));
		}
		else if (tagName.equals("hidden")) {
		    dobject.setHidden(getBufferString().equals("1"));
		}
		else if (tagName.equals("fields")) {
		    // We were processing define fields
		    state=STATE_META;
		}
		else if (tagName.equals("childtables")) {
		}
		else {
		    throw new SAXException("Unrecognised metadata element \""+tagName+"\"");
		}
	    }
	    else if (tempObject instanceof Instance) {
		state=STATE_START;
		parseStack.pop();
	    }
	    else {
		if (tagName.equals("childtables")) {
		    break;
		}
		throw new SAXException("No object description to parse");
	    }
	    break;
	  case STATE_METAFIELDS:
	    tempObject=parseStack.peek();
	    if (tempObject instanceof FieldDescription) {
		fobject=(FieldDescription)tempObject;
		// Closing the field's own tag pops it and adds it to the object description that is now on
		// top. A duplicate field name stops the parse.
		if (tagName.equals(fobject.getXMLTag())) {
		    // Add onto the type list
		    parseStack.pop();
		    dobject=(WellviewObjectDescription)parseStack.peek();
		    try {
			dobject.addFieldDescription(fobject);
		    }
		    catch (WellviewException x) {
			throw new SAXException("Duplicate field description \""
					       +dobject.getXMLTag()+"\" for object \""
					       +dobject.getXMLTag()+"\"");
		    }
		}
		else if (tagName.equals("capl")) {
		    fobject.setLongCaptionLabel(getBufferString());
		}
		else if (tagName.equals("caps")) {
		    fobject.setShortCaptionLabel(getBufferString());
		}
		else if (tagName.equals("calculated")) {
		    fobject.setCalculated(getBufferString().equals("1"));
		}
		else if (tagName.equals("hidden")) {
		    fobject.setHidden(getBufferString().equals("1"));
		}
		else if (tagName.equals("unitkey")) {
		    fobject.setUnitCode(getBufferString());
		}
		else if (tagName.equals("physicaltype")
			 ||tagName.equals("physicalsize")
			 ||tagName.equals("avgsize")
			 ||tagName.equals("halign"))
		{
		    // Just throw away the results. These parameters are often wrong to start with,
		    // and don't help us at all anyway. Also need to process them because there's
		    // no way to turn off recognition of them by the stream parser right now,
		    // throwing them away is OK.
		    getBufferString();
		}
		else {
		    throw new SAXException("Unrecognised metadata field element \""+tagName+"\"");
		}
	    }
	    else {
		// The end of fields, with only the object description left on top, returns to the
		// description's own caption and flag elements.
		if (tagName.equals("fields")) {
		    state=STATE_META;
		}
		else {
		    throw new SAXException("No field description to parse");
		}
	    }
	    break;
	  case STATE_UNIT_GROUPS:
	    // Nothing to do when these tags end
	    if (tagName.equals("converteddata")) {
	    }
	    else if (tagName.equals("unitgroups")) {
		// Unit groups always precede the data section, so their end switches to STATE_DATA.
		state=STATE_DATA;
	    }
	    else {
		throw new SAXException("Unrecognised unitgroups element \""+tagName+"\"");
	    }
	    break;
	  case STATE_UNIT_GROUP:
	    // Nothing to do when these tags end
	    if (tagName.equals("key")) {
		uuid=getBufferString();
		// Only a key equal to "base", ignoring case, is pushed. The units that follow are read
		// only when it is present.
		if (uuid.equalsIgnoreCase("base"))
		    parseStack.push(uuid);
	    }
	    else if (tagName.equals("comment")) {
	    }
	    else if (tagName.equals("unitgroup")) {
		state=STATE_UNIT_GROUPS;
	    }
	    else {
		throw new SAXException("Unrecognised unitgroup element \""+tagName+"\"");
	    }
	    break;
	  case STATE_DATA:
	    // The end of childtables resumes the enclosing instance. A table's end tag pops its
	    // description.
	    if (tagName.equals("childtables")) {
		state=STATE_INSTANCE;
	    }
	    else if (tagName.equals(((WellviewObjectDescription)parseStack.peek()).getXMLTag())) {
		parseStack.pop();
	    }
	    else {
		throw new SAXException("Unclosed data tag \""+tagName+"\"");
	    }
	    break;
	  default:
	    throw new SAXException("Invalid end element parser state "+state);
	}

	return;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
	// SAX may split one text node over several calls, so chunks are appended. Text outside a
	// recognised element is dropped.
	if (elementTag!=null) {
	    buffer.append(ch, start, length);
	}
	return;
    }

    private String extractElementTagName(String uri, String localName, String qName) {
	String tagName=localName;
	if (tagName.equals("")) {
	    tagName=qName;
	}
	return tagName;
    }

    private void parseAttributes(Instance object, String uri, Attributes attrs) throws WellviewException {
	// Each attribute is stored as a field of the instance, with its value interned; a rejected
	// attribute is passed on to the caller.
	for (int i=0;i<attrs.getLength();i++) {
	    String attrName=attrs.getLocalName(i);
	    if (attrName.equals("")) {
		attrName=attrs.getQName(i);
	    }
	    try {
		object.setFieldData(attrName, attrs.getValue(i).intern());
	    }
	    catch (WellviewException x) {
		throw x;
	    }
	}
	return;
    }

    /**
     * Builds an Instance with an explicit id, then copies the attributes into it. An attribute
     * failure becomes a SAXException naming the description's tag.
     */
    private Instance createObject(WellviewObjectDescription objectDescription, String name, String uri, Attributes attrs) throws SAXException {
	Instance newItem=new Instance(objectDescription, name.intern());
	if (attrs!=null) {
	    try {
		parseAttributes(newItem, uri, attrs);
	    }
	    catch (WellviewException x) {
		throw new SAXException("Failure parsing attributes for \""+objectDescription.getXMLTag()+"\".");
	    }
	}
	return newItem;
    }

    /**
     * Same as the id variant, but the Instance is built without an id.
     */
    private Instance createObject(WellviewObjectDescription objectDescription, String uri, Attributes attrs) throws SAXException {
	Instance newItem=new Instance(objectDescription);
	if (attrs!=null) {
	    try {
		parseAttributes(newItem, uri, attrs);
	    }
	    catch (WellviewException x) {
		throw new SAXException("Failure parsing attributes for \""+objectDescription.getXMLTag()+"\".");
	    }
	}
	return newItem;
    }

    /**
     * Returns the collected text interned, empties the buffer and clears elementTag, so characters
     * stops collecting until the next recorded element.
     */
    private String getBufferString() {
	String data=buffer.toString();
	int size=buffer.length();
	if (size>0) {
	    buffer.delete(0, size);
	}
	elementTag=null;
	return data!=null?data.intern():null;
    }
}
