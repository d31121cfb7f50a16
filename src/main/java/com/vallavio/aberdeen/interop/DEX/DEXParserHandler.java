package com.vallavio.aberdeen.interop.DEX;

import com.vallavio.aberdeen.interop.model.FieldDescription;
import com.vallavio.aberdeen.interop.model.FormatInfo;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.ObjectModelException;
import com.vallavio.aberdeen.util.DoubleFormat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that walks a DEX document with a state machine, driven by the parse type.
 * TYPE_METADATA builds new ObjectDescriptions and stores them in fileData. TYPE_DATA and TYPE_BOTH
 * look up descriptions already held by fileData, check the document against them and fill
 * ObjectInstances. During data parsing the stack holds the BusinessObject description, then its
 * ObjectInstance, then nested child instances; fieldTags holds one tag map per ObjectInstance on
 * the stack.
 */
public class DEXParserHandler extends DefaultHandler
{
	/*
	 * Parse type. TYPE_METADATA will just parse the Meta Data and build up the
	 * ObjectDescription, TYPE_DATA will parse the actual data Fields to create an BusinessObject using the
	 * previously parsed ObjectDescription
	 */
	public static final int TYPE_METADATA = 0;
	public static final int TYPE_DATA = 1;
	public static final int TYPE_BOTH = 2;

	/*
	 * State machine. Parser will ignore parts of DEX document unless in
	 * recognized state.
	 */
	static final int STATE_NONE = -1;
	static final int STATE_DEX = 1;
	static final int STATE_BUSINESS_OBJECT = 2;
	static final int STATE_METADATA = 3;
	static final int STATE_TABLE_DEF = 4;
	static final int STATE_FIELD_DEF = 5;
	static final int STATE_DATA = 6;
	static final int STATE_END = 7;

	// Reference to runtime data object
	private DEXFileData fileData = null;

	// Parse type, METADATA or DATA
	private int parseType = DEXParserHandler.TYPE_DATA;

	// Parse mode chosen by processField for the FIELDDEF currently being parsed
	private int fieldMode = DEXParserHandler.TYPE_DATA;

	// Stack used to keep track of object being parsed
	private Stack parseStack = new Stack();

	// List of Table->ObjectDescription and ParentName lookup HashMap
	private HashMap parents = new HashMap();

	// List of Parsed tags for each object within an BusinessObject
	private Stack fieldTags = new Stack();

	// current BusinessObject being parsed
	private ObjectInstance bo = null;

	// Current state machine state
	private int state = DEXParserHandler.STATE_NONE;

	/*
	 * Tag read from XML document. When this field is non null, the tag is
	 * an ObjectModel field name, when it is null, the tag is an ObjectModel
	 * name.
	 */
	private String elementTag = null;

	// Data buffer
	private StringBuffer buffer = new StringBuffer(128);

	// Basic format handlers
	private static FormatInfo integerInfo = new FormatInfo(new DecimalFormat("0"), "", new Integer(Integer.MAX_VALUE));
	
	private static FormatInfo doubleInfo = new FormatInfo(new DoubleFormat("0.000000"), "UNDEF", new Double(Double.NaN));

	private static FormatInfo dateTimeStampInfo = new FormatInfo(new SimpleDateFormat("yyyyMMdd'T'HH':'mm':'ssSSS"),"UNDEF",null);

	private static FormatInfo timeStampInfo = new FormatInfo(new SimpleDateFormat("HH':'mm"), "UNDEF", null);

	/*
	 * Map of common differences between the units listed in the Table descriptor ("UNIT" data
	 * within the "FIELDDEF" tag of the DATADESCRIPTION entity) and the units listed in the
	 * individual records. A record unit found as a key here is accepted when the Table
	 * descriptor uses the mapped abbreviation, e.g. 'feet' against 'ft'.
	 */
	private static HashMap unitMappings = null;
	static
	{
		unitMappings = new HashMap();
		unitMappings.put("feet", "ft");
		unitMappings.put("foot","ft");
	}

	public DEXParserHandler(DEXFileData dt, int parseType)
	{
		super();
		this.fileData = dt;
		this.parseType = parseType;
	}

	public void startDocument() throws SAXException
	{
		this.state = STATE_NONE;
		// Only the state and parse stack are reset here. fieldTags, parents, bo and the buffer are
		// not.
		parseStack.removeAllElements();
	}

	public void endDocument() throws SAXException
	{
		// A document that never closes DEX, or leaves descriptions or instances on the stack, is
		// rejected.
		if (this.state != STATE_END)
		{
			throw (new SAXException("Invalid parse end state."));
		}
		if (parseStack.size() != 0)
		{
			throw (new SAXException("Document is finished, but there are still objects to parse on the stack"));
		}
	}

	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		String tagName = extractElementTagName(uri, localName, name);
		switch (this.state)
		{
		case STATE_NONE:
			if (tagName.equalsIgnoreCase("DEX"))
			{
				this.state = STATE_DEX;

				// Parse and set file format version
				if (attributes != null)
				{
					String fileVersion = getAttributeValue("Version", attributes);
					if (fileVersion != null)
					{
						// The metadata pass records the version as the default, and data passes
						// record it as the file's own version.
						if (this.parseType == DEXParserHandler.TYPE_METADATA)
						{
							fileData.setDefaultFileVersion(fileVersion);
						}
						else
						{
							fileData.setFileVersion(fileVersion);
						}
					}
				}
			}
			else
			{
				throw (new SAXException("Invalid start element (tag=" + tagName + " state=" + this.state + ")"));
			}
			break;

		case STATE_DEX:
			if (tagName.equalsIgnoreCase("BUSINESSOBJECT"))
			{
				this.state = STATE_BUSINESS_OBJECT;
				if (attributes != null)
				{
					// Add new ObjectDescription to the stack and clear parent
					// Lookup table
					parseStack.push(processBusinessObject(attributes));
					// PARENT names only apply within one BusinessObject, so entries from the
					// previous one are dropped.
					parents.clear();
				}
				else
				{
					throw (new SAXException("Parser requires an embedded ID tag (tag=" + tagName + " state=" + this.state + ")"));
				}

			}
			else
			{
				throw (new SAXException("Invalid start element (tag=" + tagName + " state=" + this.state + ")"));
			}
			break;

		case STATE_BUSINESS_OBJECT:
			if (tagName.equalsIgnoreCase("DATADESCRIPTION"))
			{
				this.state = STATE_METADATA;
			}
			else
			{
				// Any other element directly under BUSINESSOBJECT is taken as a value. Remembering
				// its tag makes characters() buffer its text for endElement.
				this.elementTag = tagName;
			}
			break;

		case STATE_METADATA:
			if (tagName.equalsIgnoreCase("TABLEDEF"))
			{
				this.state = STATE_TABLE_DEF;
				if (attributes != null)
				{
					// Add new ObjectDescription to parse stack
					parseStack.push(processTable(attributes));
				}
				else
				{
					throw (new SAXException("Parser requires an embedded Table tag (tag=" + tagName + " state=" + this.state + ")"));
				}
			}
			/*
			 * FIELDDEF in table can be mixed with TABLEDEF
			 * 
			 */
			else if (tagName.equalsIgnoreCase("FIELDDEF"))
			{
				this.state = STATE_FIELD_DEF;
				if (attributes != null)
				{
					// Add new FieldDescription to parse stack
					parseStack.push(processField(attributes));
				}
				else
				{
					throw (new SAXException("Parser requires an embedded Field & Table tag (tag=" + tagName + " state=" + this.state + ")"));
				}
			}
			else
			{
				throw (new SAXException("Unrecognised XMLTag (tag=" + tagName + " state=" + this.state + ")"));
			}

			break;

		// Get Element data
		case STATE_TABLE_DEF:
		case STATE_FIELD_DEF:
			this.elementTag = tagName;
			break;

		// In data area
		case STATE_DATA:
			// If writing Meta data, the BusinessObject & Element data has already been stored
			if (this.parseType != TYPE_METADATA)
			{
				Object parsing = parseStack.peek();

				if (parsing instanceof ObjectInstance)
				{
					HashMap tagNames = (HashMap) fieldTags.peek();
					ObjectInstance inst = (ObjectInstance) parsing;
					ObjectDescription desc = inst.getObjectDescription();
					ObjectDescription child = desc.getChild(tagName);
					if (child == null)
					{
						if (tagNames.get(tagName) != null)
						{
							/*
							 * If ObjectModel has already been parsed with the
							 * tag, then this must be a new instance of the same
							 * tag. Re-create the instance on the stack. This
							 * allows DEX streams with multiple instances of the
							 * same child type does not map it's parent
							 * correctly.
							 */
							parseStack.pop();
							parseStack.push(new ObjectInstance(desc, inst.getParent()));
							tagNames.clear();
						}
						/*
						 * This is an attribute, store the tag so endElement can
						 * handle it.
						 */
						this.elementTag = tagName;
					}
					else
					{
						/*
						 * Its a child node, create a new ObjectInstance to the
						 * stack of fields, push the new child object onto the
						 * stack and create new HashMap on the fieldTags stack.
						 */
						parseStack.push(new ObjectInstance(child, inst));
						// Each pushed child instance gets its own tag map, so fieldTags stays the
						// same depth as the ObjectInstances on parseStack.
						fieldTags.add(new HashMap());
					}
				}
				else
				{
					throw (new SAXException("No ObjectInstance to parse"));
				}
			}
			break;

		default:
			throw (new SAXException("Invalid parser state (tag=" + tagName + " state=" + this.state + ")"));
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException
	{
		String tagName = extractElementTagName(uri, localName, name);
		// Closing DEX is handled before the state switch, so it ends the parse from any state.
		// endDocument then checks that the stack has been emptied.
		if (tagName.equalsIgnoreCase("DEX"))
		{
			this.state = STATE_END;
		}
		else
		{
			switch (this.state)
			{
			// New BusinessObject
			case STATE_DEX:
				break;

			case STATE_BUSINESS_OBJECT:
				// Should be on ObjectDescription stack
				Object parsing = parseStack.peek();
				if (parsing instanceof ObjectDescription)
				{
					ObjectDescription desc = (ObjectDescription) parsing;
					if (tagName.equalsIgnoreCase("BUSINESSOBJECT"))
					{
						// Back to DEX root
						this.state = STATE_DEX;

						/*
						 * After ObjectDescription has been parsed, store in
						 * file data if ONLY Meta data processing has been
						 * requested.
						 */
						if (this.parseType == TYPE_METADATA)
						{
							try
							{
								this.fileData.addObjectDescription(desc);
							}
							catch (DEXException e)
							{
								throw (new SAXException("Failed to add ObjectDescription", e));
							}
						}
						// Remove ObjectDescription being parsed from stack
						parseStack.pop();
					}
					else
					{
						processBusinessObjectTagValue(desc, tagName, getBufferString());
					}
				}
				else
				{
					throw (new SAXException("No ObjectDescription to parse"));
				}
				break;

			// Meta Data Area
			case STATE_METADATA:
				if (tagName.equalsIgnoreCase("DATADESCRIPTION"))
				{
					this.state = STATE_DATA;
					/*
					 * After the meta data has been parsed, resolve the stored
					 * parent names if ONLY Meta data processing has been
					 * requested.
					 */
					if (this.parseType == TYPE_METADATA)
					{
						// Hook up each ObjectDescription with it's parent
						parsing = parseStack.peek();
						if (parsing instanceof ObjectDescription)
						{
							ObjectDescription desc = (ObjectDescription) parsing;
							Iterator itr = parents.entrySet().iterator();
							while (itr.hasNext())
							{
								Map.Entry def = (Map.Entry) itr.next();
								// Do look up based on defined parent
								ObjectDescription currentDesc = (ObjectDescription) def.getKey();
								ObjectDescription parent = desc.getChild((String) def.getValue(), true);
								if (parent != null)
								{
									currentDesc.setParent(parent);
								}
								else
								{
									throw (new SAXException("Cannot locate parent: " + (String) def.getValue() + " for: " + currentDesc.getName()));
								}
							}
							parents.clear();
						}
						else
						{
							throw (new SAXException("No ObjectDescription to parse"));
						}
					}
					/*
					 * Otherwise, copy ObjectInstance to stack for future PARSE
					 * of data arising.
					 */
					else
					{
						// Hands the BusinessObject instance built from the BUSINESSOBJECT
						// attributes to the stack for the data area. bo is cleared so the next
						// BUSINESSOBJECT can create its own; processBusinessObject throws if bo is
						// still set.
						parseStack.push(bo);
						fieldTags.push(new HashMap());
						bo = null;
					}
				}
				else
				{
					throw (new SAXException("Invalid end tag (tag=" + tagName + " state=" + this.state + ")"));
				}
				break;

			// Data Definition finished
			case STATE_TABLE_DEF:
				parsing = parseStack.peek();
				if (parsing instanceof ObjectDescription)
				{
					ObjectDescription desc = (ObjectDescription) parsing;
					if (tagName.equalsIgnoreCase("TABLEDEF"))
					{
						this.state = STATE_METADATA;
						parseStack.pop();
						/*
						 * During Meta data processing, the table's parent
						 * defaults to the enclosing BusinessObject; explicit
						 * PARENT tags are resolved when the DATADESCRIPTION ends.
						 */
						if (this.parseType == TYPE_METADATA)
						{
							// After the pop, the top of the stack is the BusinessObject
							// description, which becomes the default parent until an explicit
							// PARENT is resolved.
							desc.setParent((ObjectDescription) parseStack.peek());
						}
					}
					else
					{
						processTableTagValue(desc, tagName, getBufferString());
					}
				}
				else
				{
					throw (new SAXException("No ObjectDescription to parse"));
				}
				break;

			// Field Definition finished
			case STATE_FIELD_DEF:
				parsing = parseStack.peek();
				if (parsing instanceof FieldDescription)
				{
					FieldDescription desc = (FieldDescription) parsing;
					if (tagName.equalsIgnoreCase("FIELDDEF"))
					{
						this.state = STATE_METADATA;
						parseStack.pop();
					}
					else
					{
						processFieldTagValue(desc, tagName, getBufferString(), this.fieldMode);
					}
				}
				else
				{
					throw (new SAXException("No FieldDescription to parse"));
				}
				break;

			// In data area
			case STATE_DATA:
				// Back to the BusinessObject
				if (tagName.equalsIgnoreCase("BUSINESSOBJECT"))
				{
					this.state = STATE_BUSINESS_OBJECT;
					/*
					 * If Data processing (alone or with meta data) has been
					 * requested.
					 */
					if (this.parseType != TYPE_METADATA)
					{
						// Remove BusinessObject & fieldTags from stack
						parseStack.pop();
						fieldTags.pop();
						// This must be an ObjectDescription otherwise its
						// invalid
						if (!(parseStack.peek() instanceof ObjectDescription))
						{
							throw (new SAXException("Invalid stack state: should only be an BusinessObject on the stack"));
						}
						// FieldTags must be empty
						if (fieldTags.size() != 0)
						{
							throw (new SAXException("Invalid stack state: fieldTags should be empty"));
						}
					}
					// Process as normal END element, so just call single form
					// do not return
					this.endElement(uri, localName, name);
				}
				// If writing Meta data, the BusinessObject & Data have already
				// been stored
				else if (this.parseType != TYPE_METADATA)
				{
					parsing = parseStack.peek();
					if (parsing instanceof ObjectInstance)
					{
						HashMap tagNames = (HashMap) fieldTags.peek();
						ObjectInstance inst = (ObjectInstance) parsing;
						ObjectDescription desc = inst.getObjectDescription();
						// Local tag is used to decide what to do with data
						// depending on whether field or object model value
						if (elementTag != null)
						{
							try
							{
								inst.setAttribute(tagName, this.getBufferString());
								tagNames.put(tagName, tagName);
							}
							catch (ObjectModelException e)
							{
								throw new SAXException("Failed to set attribute=" + tagName + " on ObjectInstace of type=" + desc.getName(), e);
							}
						}
						else
						{
							// Must e end of Object tag
							if (tagName.equals(desc.getName()))
							{
								parseStack.pop();
								fieldTags.pop();
							}
							else
							{
								throw (new SAXException("Not and end of object tag=" + tagName));
							}
						}
					}
					else
					{
						throw (new SAXException("No ObjectInstance to parse"));
					}
				}
				break;

			default:
				throw (new SAXException("Invalid parser state: " + this.state));
			}
		}
	}

	public void characters(char[] buf, int offset, int len) throws SAXException
	{
		// Only gather characters for defined elements
		if (this.elementTag != null)
		{
			this.buffer.append(buf, offset, len);
		}
	}

	/**
	 * Method used to process BusinessObject definition/data i.e. <BUSINESSOBJECT ID="Header">
	 * validates current business object with that used to created the last parsed ObjectInstance during
	 * DATA parsing.<br>
	 *
	 * @param attributes BUSINESSOBJECT element attributes.
	 * @return ObjectDescription of the BusinessObject.
	 * @exception SAXException
	 */
	private ObjectDescription processBusinessObject(Attributes attributes) throws SAXException
	{
		// Attempt to locate BusinessObject
		ObjectDescription desc = null;
		String objectName = getAttributeValue("ID", attributes);
		switch (this.parseType)
		{
		case TYPE_METADATA:
			// Its a new BusinessObject to parse, create and return
			desc = new ObjectDescription(objectName);
			break;

		case TYPE_DATA:
		case TYPE_BOTH:
			// Attempt to locate previously parsed ObjectDescription to be used to validate DATA
			desc = fileData.getObjectDescription(objectName);
			if (desc != null)
			{
				if (this.bo == null)
				{
					// Ok, this is a new ObjectInstance
					this.bo = new ObjectInstance(desc);
				}
				else
				{
					// Sorry, still a previous ObjectModel left on ParseStack
					throw (new SAXException("Already a Instance of BusinessObject on the stack: " + objectName));
				}
			}
			else
			{
				throw (new SAXException("Cannot locate BusinessObject: " + objectName));
			}
			break;

		// For an unknown parse type desc stays null, and the first attribute then fails in
		// processBusinessObjectTagValue.
		default:
		}
		// Process all attributes into either new META Data ODs, or Validate the DATA against existing data 
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String tagName = extractElementTagName(attributes.getURI(i), attributes.getLocalName(i), attributes.getQName(i));
			processBusinessObjectTagValue(desc, tagName, attributes.getValue(i));
		}

		return (desc);
	}

	/**
	 * Method takes tag & value data for an BusinessObject, and either stores it
	 * for the new ObjectModel during META Data parse or validates the DATA
	 * BusinessObject data. Validation of an ObjectModel is performed against the
	 * previously parsed ObjectInstance during DATA parsing.<br>
	 *
	 * @param type
	 *            ObjectDescription tp store ODs in.
	 * @param tagName
	 *            ID of business object to be defined.
	 * @param value
	 *            String value for defined ID attributes.
	 * @exception SAXException
	 *                if invalid tag encountered.
	 */
	private void processBusinessObjectTagValue(ObjectDescription type, String tagName, String value) throws SAXException
	{
		switch (this.parseType)
		{
		// Meta Data pass, just store ObjectDescription
		case TYPE_METADATA:
			if (tagName.equalsIgnoreCase("ID"))
			{
				type.setName(value);
			}
			else
			{
				// Unrecognized attribute. List as STRING field
				int fieldType = java.sql.Types.VARCHAR;
				//Special handling, if this field is called a DATE, then use the DATE type instead
				if(tagName.equalsIgnoreCase("DATE"))
				{
					fieldType = java.sql.Types.TIMESTAMP;
				}
				FieldDescription field = new FieldDescription(tagName, fieldType);
				field.setFormatInfo(typeToFormat(fieldType));
				type.addFieldDescription(field);

			}
			break;

		// DATA processing, read in and validate data
		case TYPE_DATA:
		case TYPE_BOTH:
			// We are expecting to have an ObjectModel onto to write to
			if (tagName.equalsIgnoreCase("ID"))
			{
				if (!type.getName().equals(value))
				{
					throw (new SAXException("BusinessObject validation failed: " + tagName + "(" + type.getName() + "!=" + value + ")"));
				}
			}
			else
			{
				// In the data pass, every non-ID value must match a field declared in the metadata
				// pass, and it is stored on the current BusinessObject instance.
				FieldDescription fieldDesc = type.getFieldDescription(tagName);
				if (fieldDesc != null)
				{
					// Add current element tag to set value
					if (this.bo != null)
					{
						try
						{
							this.bo.setAttribute(tagName, value);
						}
						catch (ObjectModelException e)
						{
							throw (new SAXException("Unable to set attribute:" + tagName, e));
						}
					}
					else
					{
						throw (new SAXException("DEXHandler.bo==null"));
					}
				}
				else
				{
					throw (new SAXException("BusinessObject validation failed: missing field " + tagName + "(" + type.getName() + ")"));
				}
			}
			break;

		default:
			throw (new SAXException("Invalid parseType (type=" + this.parseType + ")"));
		}
	}

	/**
	 * Method used to process table definition/data i.e. <TABLEDEF Table="TblWellHeader>.
	 * If META Data parsing is in effect, a new ObjectDescription is
	 * initialised ready for processing of children tags.
	 * If DATA parsing, an existing ObjectDescription is used to validate data within the DEX stream.
	 * 
	 *
	 * @param attributes TABLEDEF element attributes.
	 * @return TableDef to store Field definitions in.
	 * @exception SAXException
	 *                if no table found within currently parsed BusinessObject.
	 */
	private ObjectDescription processTable(Attributes attributes) throws SAXException
	{
		ObjectDescription desc = null;
		String objectName = getAttributeValue("Table", attributes);

		switch (this.parseType)
		{
		case TYPE_METADATA:
			// Create new ObjectDescription to be processed during child node processing
			desc = new ObjectDescription(objectName);
			break;

		case TYPE_DATA:
		case TYPE_BOTH:
			// Atempt to locate table
			ObjectDescription parent = (ObjectDescription) parseStack.peek();
			if (parent != null)
			{
				desc = parent.getChild(objectName, true);
				if (desc == null)
				{
					throw (new SAXException("Cannot locate Table: " + objectName + " within BusinessObject: " + parent.getName()));
				}
			}
			else
			{
				throw (new SAXException("No BusinessObject to validate"));
			}
			break;

		default:
			break;
		}
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String tagName = extractElementTagName(attributes.getURI(i), attributes.getLocalName(i), attributes.getQName(i));
			processTableTagValue(desc, tagName, attributes.getValue(i));
		}
		return (desc);
	}

	private void processTableTagValue(ObjectDescription type, String tagName, String value) throws SAXException
	{
		switch (this.parseType)
		{
		case TYPE_METADATA:
			if (tagName.equalsIgnoreCase("TABLE"))
			{
				type.setName(value);
			}
			else if (tagName.equalsIgnoreCase("PARENT"))
			{
				//Store it for later use
				this.parents.put(type, value);
			}
			else
			{
				throw (new SAXException("Invalid element tag (tag=" + tagName + " state=" + this.state + ")"));
			}
			break;

		case TYPE_DATA:
		case TYPE_BOTH:
			if (tagName.equalsIgnoreCase("TABLE"))
			{
				// In data passes, the TABLE and PARENT attributes must equal the names recorded by
				// the metadata pass, compared with case.
				if (!type.getName().equals(value))
				{
					throw (new SAXException("Table validation failed: " + tagName + "(" + type.getName() + "!=" + value + ")"));
				}
			}
			else if (tagName.equalsIgnoreCase("PARENT"))
			{
				if(type.getParent() == null)
				{
					throw (new SAXException("Table validation failed: " + tagName + "(null" + "!=" + value + ")"));					
				}
				else if (!type.getParent().getName().equals(value))
				{
					throw (new SAXException("Table validation failed: " + tagName + "(" + type.getParent().getName() + "!=" + value + ")"));
				}
			}
			else
			{
				throw (new SAXException("Invalid element tag (tag=" + tagName + " state=" + this.state + ")"));
			}
			break;

		default:
			throw (new SAXException("Invalid parseType (type=" + this.parseType + ")"));
		}
	}

	/**
	 * Method used to process field definition/data i.e. <FIELDDEF Table="TblWellHeader" Field="APINumber">.
	 * If META Data parsing is in effect, a new FieldDescription is initialised ready for processing of sub element.. such as
	 * <UNIT>, <TYPE>.<br>
	 * If DATA parsing, no new FieldDescription is used but one used to validate data within the DEX stream.
	 * 
	 *
	 * @param attributes META Data FieldDescription.
	 * @return Field definition.
	 * @exception SAXException
	 *                if no table found within currently parsed BusinessObject.
	 */
	private FieldDescription processField(Attributes attributes) throws SAXException
	{
		FieldDescription field = null;
		String fieldName = getAttributeValue("Field", attributes);
		String objectName = getAttributeValue("Table", attributes);
		int myMode = this.parseType;

		// Attempt to locate referenced Table
		ObjectDescription parent = (ObjectDescription) parseStack.peek();
		// The table is looked up from the description on top of the stack, which in STATE_METADATA
		// is the BusinessObject description. A FIELDDEF must therefore name a table reachable from
		// it.
		parent = parent.getChild(objectName, true);
		if (parent == null)
		{
			throw (new SAXException("Cannot locate Table: " + objectName));
		}

		switch (this.parseType)
		{
		//Standard meta data processing
		case TYPE_METADATA:
			field = new FieldDescription(fieldName);

			// Add this field to parent table
			parent.addFieldDescription(field);
			break;

		//Standard data processing
		case TYPE_DATA:
			field = parent.getFieldDescription(fieldName);
			if (field == null)
			{
				throw (new SAXException("Cannot locate Field: " + fieldName + " within Table: " + objectName));
			}
			break;
			
			//Tricky mixed processing, allow 'TABLE' data to override the 
			//'TABLEDEF' metadata
			case TYPE_BOTH:
				field = parent.getFieldDescription(fieldName);
				//If the field is not defined already, add it, but set our mode to METADATA parsing
				//so that it that remaining tags can be processed correctly
				if (field == null)
				{
					field = new FieldDescription(fieldName);
					parent.addFieldDescription(field);
					myMode = TYPE_METADATA;				
				}
				//If the field is already defined, then just set it to be in DATA parsing mode
				else
				{
					myMode = TYPE_DATA;
				}
		}

		this.fieldMode = myMode;

		//Get the additional children (for each mode, or both where needed)
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String tagName = extractElementTagName(attributes.getURI(i), attributes.getLocalName(i), attributes.getQName(i));
			processFieldTagValue(field, tagName, attributes.getValue(i), myMode);
		}

		return (field);
	}

	/**
	 * Method used to process FieldDef meta data, tags like <UNIT>, <TYPE>, or DATA definition tags, again <UNIT>, <TYPE>
	 * Method either places the data into a field for META Data parsing, or validated the current FieldDescription with the data for DATA
	 * parsing.<br>
	 *
	 * @param field Current FieldDescription to use.
	 * @param tagName FieldDef Table or Field name.
	 * @param value Field data value.
	 * @param mode Parse mode to apply, METADATA or DATA.
	 * @exception SAXException
	 *                if invalid element encountered.
	 */
	private void processFieldTagValue(FieldDescription field, String tagName, String value, int mode)
			throws SAXException
	{
		switch (mode)
		{
		case TYPE_METADATA:
			if (tagName.equalsIgnoreCase("TABLE"))
			{
				// The TABLE attribute needs no handling here: processField has already located the
				// table and added the field to it.
				;
			}
			else if (tagName.equalsIgnoreCase("FIELD"))
			{
				field.setName(value);
			}
			else if (tagName.equalsIgnoreCase("UNIT"))
			{
				field.setUnit(value);
			}
			else if (tagName.equalsIgnoreCase("TYPE"))
			{
				int fieldType = stringToType(value);
				// stringToType returns 0 for an unknown name, so any unrecognised TYPE is rejected
				// here.
				if (fieldType != 0)
				{
					field.setType(fieldType);
					field.setFormatInfo(typeToFormat(fieldType));
				}
				else
				{
					throw (new SAXException("Invalid field type (tag=" + tagName + " state=" + this.state + " type=" + value + ")"));
				}
			}
			else
			{
				throw (new SAXException("Invalid element tag (tag=" + tagName + " state=" + this.state + ")"));
			}
			break;

		case TYPE_DATA:
			if (tagName.equalsIgnoreCase("TABLE"))
			{
				if (!field.getOwner().getName().equals(value))
				{
					throw (new SAXException("Field validation failed: " + tagName + "(" + field.getOwner().getName() + "!=" + value + ")"));
				}
			}
			else if (tagName.equalsIgnoreCase("FIELD"))
			{
				if (!field.getName().equals(value))
				{
					throw (new SAXException("Field validation failed: " + tagName + "(" + field.getName() + "!=" + value + ")"));
				}
			}
			else if (tagName.equalsIgnoreCase("UNIT"))
			{
				// An empty UNIT value skips the unit check entirely.
				if (value.length() > 0) // Ignore empty strings
				{
					// A record unit that differs is still accepted when unitMappings maps it to
					// the field's unit. For example, a record unit of "feet" matches a field unit
					// of "ft". Only TYPE_BOTH overrides the field unit, and it uses the mapped
					// form when one exists, so "feet" against "m" becomes "ft".
					if (!field.getUnit().equalsIgnoreCase(value))
					{
						// A unit mismatch, check to see if there are any
						// differences that we may generously accept
						String unit1 = null;
						
						unit1 = (String) unitMappings.get(value);
						if (unit1 == null || !(field.getUnit().equalsIgnoreCase(unit1)))
						{
							if (parseType == TYPE_BOTH)
							{
								// If we are parsing both definitions and data, it is 
								// acceptable to allow the data value to override the metadata
								// value.
								field.setUnit(unit1!=null?unit1:value);
							}
							else
							{
								throw (new SAXException("Field validation failed: " + tagName + "(" + field.getUnit() + "!=" + value + ") for field: " + field.getName()));
							}
						}
					}
				}
			}
			else if (tagName.equalsIgnoreCase("TYPE"))
			{
				// An unknown type name gives 0, so it fails the comparison unless the field's own
				// type is 0.
				int fieldType = stringToType(value);
				if (field.getType() != fieldType)
				{
					throw (new SAXException("Field validation failed: " + tagName + "(" + field.getType() + "!=" + fieldType + ") for field: " + field.getName()));
				}

			}
			else
			{
				throw (new SAXException("Invalid element tag (tag=" + tagName + " state=" + this.state + ")"));
			}
			break;

		default:
			throw (new SAXException("Invalid parseType (type=" + mode + ")"));
		}
	}

	/**
	 * Simple method retrieves buffer String, then empties and resets buffer
	 *
	 * @return valid data within buffer emptied
	 */
	private String getBufferString()
	{
		String str = this.buffer.toString();
		int len = this.buffer.length();
		if (len > 0)
		{
			this.buffer.delete(0, len);
		}
		// Clearing elementTag here is what lets endElement in STATE_DATA tell a field's end
		// (elementTag set) from an object's end (elementTag null), and it stops characters()
		// buffering whitespace between elements.
		this.elementTag = null;
		return (str != null ? str : null);
	}

	/**
	 * Simple method to extract the tag name from an XML element
	 *
	 * @param uri XML Namespace URI
	 * @param localName Local tag name
	 * @param name Qualified tag name
	 * @return the local name, or the qualified name when the local name is empty
	 */
	private String extractElementTagName(String uri, String localName, String name)
	{
		String tagName = localName;
		// localName is empty when the parser is not namespace aware, so the qualified name is used
		// instead. The result is interned.
		if(tagName.equals(""))
		{
			tagName = name;
		}
		return(tagName.intern());
	}

	/**
	 * Simple method to return an atributes value
	 *
	 * @param attrName Name of attribute to read.
	 * @return attribute value, or null if not found
	 */
	private String getAttributeValue(String attrName, Attributes attributes)
	{
		// The first lookup matches the qualified name exactly. The fallback compares local names
		// without regard to case, so "version" or "dex:Version" still finds Version.
		String value = attributes.getValue(attrName);
		if (value == null)
		{

			/*
			 * If first fetch fails, try again looking for the attribute with
			 * XML namespace reference
			 */
			for (int i = 0; i < attributes.getLength(); i++)
			{
				String name = extractElementTagName(attributes.getURI(i), attributes.getLocalName(i), attributes.getQName(i));
				if (name.equalsIgnoreCase(attrName))
				{
					value = attributes.getValue(i);
					break;
				}
			}
		}
		return (value);
	}

	/**
	 * Simple method to return DEX type definition based on it's string representation
	 *
	 * @param typeName String representation example: DOUBLE / INT etc
	 * @return int based java.sql.TYPE definition
	 */
	private int stringToType(String typeName)
	{
		int sqlType = 0;
		if (typeName.equalsIgnoreCase("DOUBLE"))
		{
			sqlType = java.sql.Types.DOUBLE;
		}
		else if (typeName.equalsIgnoreCase("INT"))
		{
			sqlType = java.sql.Types.INTEGER;
		}
		else if (typeName.equalsIgnoreCase("STRING"))
		{
			sqlType = java.sql.Types.VARCHAR;
		}
		else if (typeName.equalsIgnoreCase("DATE/TIME"))
		{
			sqlType = java.sql.Types.TIMESTAMP;
		}
		else if (typeName.equalsIgnoreCase("TIME"))
		{
			sqlType = java.sql.Types.TIME;
		}
		return (sqlType);
	}

	/**
	 * VARCHAR and any other type have no format and give null.
	 */
	private FormatInfo typeToFormat(int SQLType)
	{
		switch (SQLType)
		{
		case java.sql.Types.INTEGER:
			return (DEXParserHandler.integerInfo);
			
		case java.sql.Types.DOUBLE:
			return (DEXParserHandler.doubleInfo);

		case java.sql.Types.TIME:
			return (DEXParserHandler.timeStampInfo);

		case java.sql.Types.TIMESTAMP:
			return (DEXParserHandler.dateTimeStampInfo);

		default:
			return (null);
		}
	}
}
