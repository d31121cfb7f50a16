package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.WeakHashMap;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.collections.list.GrowthList;
import org.apache.commons.collections.map.MultiKeyMap;
import org.xml.sax.InputSource;

/**
 * Class for writing attached WITSMLDocumentParts to a PrintWriter.
 * 
 */

public final class WITSMLWriter
{
	/**
	 * Number of spaces in an indent 
	 */
	private static final int INDENT_SIZE = 4;
	
	/**
	 * Number of levels in the lookup. Lookups for higher levels will be expanded.
	 */
	private static final int INDENT_LEVELS = 16;
	
	/**
	 * Indent lookup
	 */
	private static char[] INDENT = new char[INDENT_SIZE * INDENT_LEVELS];

	/**
	 * Composite layering info, cached per context
	 */
	private static WeakHashMap<WITSMLContext, HashMap<String, CompositeOutputFilter.ObjectInfo>> LAYERS;
	static
	{
		// The lookup holds 16 levels of 4 spaces, 64 characters; writeIndent writes slices of it.
		Arrays.fill(INDENT, ' ');
		// Keyed weakly by context, so a cached layer table is dropped once its context is no
		// longer referenced elsewhere.
		LAYERS = new WeakHashMap<WITSMLContext, HashMap<String, CompositeOutputFilter.ObjectInfo>>();
	}
	
	private java.io.PrintWriter out;
	private WITSMLContext context;
	private String namespace;
	private boolean wrapInContainer;
	private boolean addHeader;
	private boolean indent;
	private boolean sortElements;
	
	/**
	 * Output filter class
	 */
	private abstract class OutputFilter
	{
		/**
		 * sortElements is read when the filter is built, so changing it later only affects the
		 * next writeDocuments call. A null elementTrees makes writePart keep the map's own order.
		 */
		protected OutputFilter()
		{
			if(sortElements)
			{
				comparator = new WITSMLDocumentComparator(context);
				elementTrees = new Vector<TreeSet<Map.Entry>>(INDENT_LEVELS);
			}
			else
			{
				comparator = null;
				elementTrees = null;
			}
		}

		/**
		 * Filter documents to output
		 * @param documents List of attached root WITSMLDocumentParts
		 * @throws IOException
		 */
		protected abstract void writeDocuments(Vector<WITSMLDocumentPart> documents) throws IOException;
	}

	/**
	 * Output filter for basic XML
	 */
	private final class BasicOutputFilter extends OutputFilter
	{
		protected void writeDocuments(Vector documents) throws IOException
		{
			if(documents == null ||
				documents.size() == 0)
			{
				throw new IOException("No documents given to write");
			}

			WITSMLDocumentPart doc = null;
			
			if(!wrapInContainer &&
				documents.size() <= 1)
			{
				doc = (WITSMLDocumentPart)documents.get(0);
			}
			else
			{
				//create container
				String firstName = ((WITSMLDocumentPart)documents.get(0)).getName();
				try
				{
					doc = new WITSMLDocumentPart(firstName+"s");
					doc.addParts(firstName, documents);
				}
				catch (Exception e)
				{
					throw new IOException("Unable to create container for: " + firstName);
				}
			}

			String ns = new String("");
			if (namespace != null)
			{
				ns = ":" + namespace.replaceAll(":", "");
			}

			//format document name
			String docName = doc.getName();
			if (docName.endsWith("s") || docName.endsWith("S"))
			{
				docName = docName.substring(0, docName.length() - 1);
			}

			//add required attributes for written version of the WITSML standard
			doc.setAttribute("xmlns" + ns, context.getXmlnsWitsml());
			doc.setAttribute("xmlns:xsi", context.getXmlnsXsi());
			doc.setAttribute("xsi:schemaLocation", context.getXsiLocation() + " " + context.getXSD(docName));
			doc.setAttribute(context.getNameSpace() + "version", context.getVersionString());

			if (addHeader)
			{
				out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				if (indent)
				{
					out.println();
				}
			}
			writePart(null, doc, 0);
		}
	}
	
	private interface WritePartFilter
	{
		public boolean skipPart(WITSMLDocumentPart pPart);
		public boolean isRoot(WITSMLDocumentPart pPart);
	}
		
	/**
	 * Output filter for compositing multiple WITSML documents together.
	 */
	private final class CompositeOutputFilter extends OutputFilter
		implements WritePartFilter
	{
		private MultiKeyMap documents; 
		private HashMap<String, ObjectInfo> layers;
		private ObjectInfo writePartRoot = null;
		
		private CompositeOutputFilter()
		{
			// The layer table is parsed from compositeOrder.properties once per context and shared
			// by later filters. If parsing fails nothing is cached, so the next filter parses
			// again.
			layers = LAYERS.get(context);
			if(layers == null)
			{
				BufferedReader in = null;
				try
				{
					in = new BufferedReader(
						new InputStreamReader(context.getCoreStream("compositeOrder.properties")));

					layers = new HashMap<String, ObjectInfo>();
					String line;
					ObjectInfo current;
					// Each line has the form object.key[.n]=value. Lines without '=' or with fewer
					// than two dot-separated parts are skipped. For example, well.layer.0=wellbore
					// makes wellbore child 0 of well and sets its parent to well.
					for(line = null; (line = in.readLine()) != null;)
					{
						int sep;
						if((sep = line.indexOf('=')) == -1)
						{
							continue;
						}

						String tagPath = line.substring(0, sep).trim();
						String[] tagParts;
						if(tagPath == null ||
							(tagParts = tagPath.split("\\.")) == null ||
							tagParts.length < 2)
						{
							continue;
						}

						//Use right side of equals sign as value
						String value = line.substring(sep+1).trim();
						current = layers.get(tagParts[0]);
						if(current == null)
						{
							//Create ObjectInfo for the base object.
							current = new ObjectInfo(tagParts[0]);
							layers.put(tagParts[0], current);
						}

						if(tagParts[1].equals("layer"))
						{
							// A layer line needs a third part giving the child's position in write
							// order.
							int depth = Integer.parseInt(tagParts[2]);
							ObjectInfo child = layers.get(value);
							if(child == null)
							{
								child = new ObjectInfo(value);
								layers.put(value, child);
							}
							current.addChild(child, depth);
						}
						else if(tagParts[1].equals("name"))
						{
							current.setNameShown(Boolean.parseBoolean(value));
						}
						else if(tagParts[1].equals("header"))
						{
							current.setHeaderTag(value);
						}
						else if(tagParts[1].equals("uidTag"))
						{
							current.setUidTag(value);
						}
						else
						{
							// An unknown key aborts the whole table. The catch below prints the
							// trace and leaves layers null.
							throw new Exception("Unknown tag on line: "+line);
						}
					}
					LAYERS.put(context, layers);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					layers = null;
				}
				finally
				{
					// Errors while closing the reader are ignored so they cannot hide the outcome
					// of parsing.
					try
					{
						in.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		
		/**
		 * Lookup parts by layer and parent uids
		 * @param layer layer of the parts
		 * @param parentTags uids of the parent objects, at most four are used
		 * @param create creates an empty list when none is stored yet
		 * @return the stored parts, or null if none and not created
		 */
		private final Vector<WITSMLDocumentPart> lookup(
			ObjectInfo layer, String[] parentTags, boolean create)
		{
			// The key is the layer name plus up to four parent uids, padded with null. Uids past
			// the fourth are ignored, so deeper ancestors do not separate entries.
			Vector<WITSMLDocumentPart> found = (Vector<WITSMLDocumentPart>)documents.get(
				layer.getName(),
				parentTags.length > 0 ? parentTags[0] : null,
				parentTags.length > 1 ? parentTags[1] : null,
				parentTags.length > 2 ? parentTags[2] : null,
				parentTags.length > 3 ? parentTags[3] : null);
			if(found == null && create)
			{
				found = new Vector<WITSMLDocumentPart>();
				documents.put(
					layer.getName(),
					parentTags.length > 0 ? parentTags[0] : null,
					parentTags.length > 1 ? parentTags[1] : null,
					parentTags.length > 2 ? parentTags[2] : null,
					parentTags.length > 3 ? parentTags[3] : null,
					found);
			}
			return found;
		}

		private final void addDocument(WITSMLDocumentPart doc)
			throws IOException
		{
			if(documents == null)
			{
				documents = new MultiKeyMap();
			}

			String docName = doc.getName();
			ObjectInfo layer = layers.get(docName);
			if(layer == null)
			{
				throw new IOException("No layering info for: " + docName);
			}

			//get parent tags
			String[] tags = layer.getParentTags();
			String[] values = new String[tags.length];
			for(int i=0; i<tags.length; i++)
			{
		    values[i] = doc.getAttribute(tags[i]);
		  }
		  
			lookup(layer, values, true).add(doc);
		}

		/**
		 * attaches documents to "well" layer of output as filtered by "layers"
		 */
		protected void writeDocuments(Vector docs) throws IOException
		{
			if(docs == null ||
				docs.size() == 0)
			{
				throw new IOException("No documents given to write");
			}
			
			//setup lookup ahead
			for(Iterator it = docs.iterator(); it.hasNext(); addDocument((WITSMLDocumentPart)it.next()));

			//
			// Write out documents
			//
			
	    if (addHeader)
			{
				out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				if (indent)
				{
					out.println();
				}
			}

			String ns = new String("");
			if (namespace != null)
			{
				//create name space for declaration
				ns = ":" + namespace.replaceAll(":", "");
			}

			//add required attributes for written version of the WITSML standard
			Map attribs = new LinkedHashMap();
			attribs.put("xmlns" + ns, context.getXmlnsWitsml());
			attribs.put("xmlns:xsi", context.getXmlnsXsi());
			attribs.put("xsi:schemaLocation", context.getXsiLocation() + " "
				+ context.getXSD("WITSMLComposite"));
			attribs.put(context.getNameSpace() + "version", context.getVersionString());

			//write out document and then attach documents to it
			int sc = writeOpenElement("WITSMLComposite", null, attribs, true, false, 0);
			// Writing starts at the well layer, one level inside the composite root; every other
			// layer is reached through its parent's children.
			writeLayer(layers.get("well"), new String[0], 1);
			writeCloseElement("WITSMLComposite", sc, 0);
		}

		private final void writeLayer(
			ObjectInfo layer, String[] parentTags, int indentLevel) throws IOException
		{
			TreeSet<String> uids = null;
			
			// Determine all uids not opened.
			if(layer.getUidTag() != null)
			{
				String[] tags = layer.getParentTags();
				for(Iterator<MultiKey> it = documents.keySet().iterator(); it.hasNext();)
				{
					MultiKey key = it.next();

					//Skip key if its parentTags differ
					int i;
					for(i=0; i<tags.length; i++)
					{
						if(key.getKey(i+1) == null ? parentTags[i] != null : !key.getKey(i+1).equals(parentTags[i]))
						{
							break;
						}
					}
					if(i < tags.length)
					{
						continue;
					}

					//Find matching uid
					String uid = (String)key.getKey(i+1);
					if(uid != null)
					{
						if(uids == null)
						{
							uids = new TreeSet<String>();
						}
						uids.add(uid);
					}
				}
			}

			//Look up stored documents of this layer. If none, don't write anything
			Vector<WITSMLDocumentPart> docs = lookup(layer, parentTags, false);
			// A layer with no stored documents and no referenced uids writes nothing, not even its
			// Set element.
			if((docs == null || docs.isEmpty()) &&
				uids == null)
			{
				return;
			}

			String setName = layer.getName() + "Set";
			// Only the root layer has no parent. Every other layer is wrapped in an element named
			// after it plus "Set".
			if (layer.getParent() != null)
			{
				//non-well layer, add set element
				writeOpenElement(setName, null, null, true, false, indentLevel);
				indentLevel++;
			}

			//Write each document to output
			if(docs != null && !docs.isEmpty())
			{
				for(Iterator<WITSMLDocumentPart> it = docs.iterator(); it.hasNext();)
				{
					WITSMLDocumentPart doc = it.next();
					
					//make element start
					String tagName = layer.getName();
					// uidOnly limits the object element to its uid attribute; the document's other
					// content is written by writePart below.
					writeOpenElement(tagName, null, doc.getAttributes(), true, true, indentLevel);
					indentLevel++;
	
					if (layer.nameShown)
					{
						String name = "";
						if (doc.hasPart("name"))
						{
							try
							{
								// The name part is written here as its own element; skipPart drops
								// it from the writePart output so it appears once.
								name = doc.getPart("name").getEncodedTextdata();
							}
							catch (Exception e)
							{/* ignore, should never happen */}
						}
						writeOpenElement("name", name, null, false, false, indentLevel);
						writeCloseElement("name", ELEMENT_DATA, indentLevel);
					}
					
					if(layer.headerTag != null)
					{
						writeOpenElement(layer.getHeaderTag(), null, null, true, false, indentLevel);
						indentLevel++;
					}
					// writePartRoot must be set during writePart, because isRoot and skipPart read
					// it. isRoot stops writePart from opening the element again, since it was
					// opened above.
					writePartRoot = layer;
					WITSMLWriter.this.writePart(this, doc, indentLevel);
					writePartRoot = null;
					if(layer.headerTag != null)
					{
						indentLevel--;
						writeCloseElement(layer.getHeaderTag(), ELEMENT_NODATA, indentLevel);
					}
					
					//write child document layers
					if(layer.hasChildren())
					{
						// If this layer has a uid tag, children get this document's uid appended.
						// That matches the root-first order of getParentTags, so their lookups
						// find the right entries.
						String[] tags = parentTags;
						if(layer.getUidTag() != null)
						{
							//add uid for children of more than one
							tags = new String[parentTags.length+1];
	
							//copy previous uids first
							System.arraycopy(parentTags, 0, tags, 0, parentTags.length);
	
							//add current uid last
							tags[tags.length-1] = doc.getAttribute(layer.getUidTag());
						}
						
						for(Iterator<ObjectInfo> iter = layer.getChildIterator(); iter.hasNext();)
						{
							ObjectInfo child = iter.next();
							writeLayer(child, tags, indentLevel);
						}
					}
	
					// A written uid is removed so the stub pass below does not emit it a second
					// time.
					if(uids != null)
					{
						uids.remove(doc.getAttribute(layer.getUidTag()));
					}
					
					indentLevel--;
					writeCloseElement(tagName, ELEMENT_NODATA, indentLevel);
				}
			}

			// Render any remaining uids. These have no stored document of
			// their own, so only a stub element is written.
			if(uids != null && !uids.isEmpty())
			{
				// The map is reused and cleared for each uid, so each stub carries only its uid
				// attribute.
				HashMap<String, String> c = new HashMap<String, String>();
				for(Iterator<String> it = uids.iterator(); it.hasNext();)
				{
					String uid = it.next();
					c.clear();
					c.put("uid", uid);
						
					//make element start
					String tagName = layer.getName();
					writeOpenElement(tagName, null, c, true, true, indentLevel);
					indentLevel++;
	
					if (layer.isNameShown())
					{
						writeOpenElement("name", "unknown", null, false, false, indentLevel);
						writeCloseElement("name", ELEMENT_DATA, indentLevel);
					}
					
					//write child document layers
					if(layer.hasChildren())
					{
						String[] tags = parentTags;
						if(layer.getUidTag() != null)
						{
							//add uid for children of more than one
							tags = new String[parentTags.length+1];
	
							//copy previous uids first
							System.arraycopy(parentTags, 0, tags, 0, parentTags.length);
	
							//add current uid last
							tags[tags.length-1] = uid;
						}
						
						for(Iterator iter = layer.getChildIterator(); iter.hasNext();)
						{
							ObjectInfo child = (ObjectInfo)iter.next();
							writeLayer(child, tags, indentLevel);
						}
					}
	
					indentLevel--;
					writeCloseElement(tagName, ELEMENT_NODATA, indentLevel);
				}
			}
			
			if (layer.getParent() != null)
			{
				indentLevel--;
				writeCloseElement(setName, ELEMENT_NODATA, indentLevel);
			}		
		}
		
		public final boolean isRoot(WITSMLDocumentPart pPart)
		{
			return pPart.getName().equals(writePartRoot.getName()); 
		}
		
		public final boolean skipPart(WITSMLDocumentPart pPart)
		{
			String partName = pPart.getName();
			// This skips every part whose name starts with "name", and parts that are child
			// layers, since those are written by writeLayer as separate Sets.
			if(partName.startsWith("name") ||
				writePartRoot.hasChildOfType(partName))
			{
				return true;
			}
			
			return false;
		}
		
		private class ObjectInfo
		{
			private String name;
			private String uidTag;
			private String headerTag;
			private boolean nameShown = true;
			private ObjectInfo parent;
			private GrowthList children;
			private String[] parentTags;

			protected ObjectInfo(String name)
			{
				this.name = name;
			}

			public final ObjectInfo getParent()
			{
				return parent;
			}

			protected final String[] getParentTags()
			{
				// Computed once and cached. This relies on all addChild calls, made while the
				// table is loaded, finishing before the first call. For example, if a has uid tag
				// ua and its child b has ub, a child of b gets [ua, ub].
				if(parentTags == null)
				{
					Vector<String> tags = new Vector();
					for(ObjectInfo o=parent; o != null; o= o.parent)
					{
						if(o.uidTag != null)
						{
							tags.insertElementAt(o.uidTag, 0);
						}
					}
					parentTags = tags.toArray(new String[tags.size()]);
				}
				return parentTags;
			}

			protected final void addChild(ObjectInfo child, int depth)
			{
				if(children == null)
				{
					children = new GrowthList();
				}
				// GrowthList pads with nulls up to depth, so depth gives the position in write
				// order. Re-adding a child moves its parent link to this object.
				children.set(depth, child);
				child.parent = this; 
			}
			
			protected final boolean hasChildOfType(String name)
			{
				if(children == null)
				{
					return false;
				}
				
				for(int i=0, sz = children.size(); i<sz; i++)
				{
					ObjectInfo child = (ObjectInfo)children.get(i);
					if(child.name.equals(name))
					{
						return true;
					}
				}
				
				return false;
			}
			
			protected final boolean hasChildren()
			{
				return children != null;
			}
				
			protected final Iterator<ObjectInfo> getChildIterator()
			{
				return children.iterator();
			}

			public final String getUidTag()
			{
				return uidTag;
			}

			public final void setUidTag(String uidTag)
			{
				this.uidTag = uidTag;
			}

			public final String getHeaderTag()
			{
				return headerTag;
			}

			public final void setHeaderTag(String headerTag)
			{
				this.headerTag = headerTag;
			}

			public final boolean isNameShown()
			{
				return nameShown;
			}

			public final void setNameShown(boolean nameShown)
			{
				this.nameShown = nameShown;
			}

			public final String getName()
			{
				return name;
			}

			public String toString()
			{
				if(name != null)
				{
					return name;
				}
				return super.toString();
			}
		}
		
	}

	/**
	 * Build a new WITSMLWriter. Settings for the WITSMLWriter are automatically
	 * set to default values; defaults are as if the WITSMLWriter will not add
	 * any namespace, not wrap objects in containers, not add the xml header,
	 * indentation, or sort objects from the source file.
	 * 
	 * @param out
	 *            Writer to write formatted XML to.
	 */
	public WITSMLWriter(Writer out)
	{
		// Context and namespace are not set here; setContext must be called before writing.
		if(out instanceof PrintWriter)
		{
			this.out = (PrintWriter)out;
		}
		else
		{
			this.out = new PrintWriter(out);
		}
	}
	
	/**
	 * Build a new WITSMLWriter
	 * 
	 * @param out
	 *            Writer to write formatted XML to.
	 * @param context
	 *            WITSMLContext describing the standard members.
	 * @param wrapInContainer
	 *            WITSMLWriter wraps the documents into a WITSMLs container tag.
	 *            <code>true</code> for yes
	 * @param addHeader
	 *            WITSMLWriter prefixes the <br>
	 *            <center>&lt;?xml version="1.0" encoding="UTF-8"?&gt;</center>
	 *            <br>
	 *            to the written in/out. <code>true</code> for yes
	 * @param indent
	 *            WITSMLWriter writes in/out elements on new lines that are
	 *            indented to show their structure.
	 * @param sortElements
	 *            WITSMLWriter sorts the tags into the same order as the XSD
	 *            files define
	 */
	public WITSMLWriter(
		Writer out,
		WITSMLContext context,
		boolean wrapInContainer,
		boolean addHeader,
		boolean indent,
		boolean sortElements)
	{
		if(out instanceof PrintWriter)
		{
			this.out = (PrintWriter)out;
		}
		else
		{
			this.out = new PrintWriter(out);
		}
		setContext(context);
		setWrapInContainer(wrapInContainer);
		setAddHeader(addHeader);
		setIndent(indent);
		setSortElements(sortElements);
	}

	/**
	 * Stores a document for writing later.
	 * @param doc WITSMLDocumentPart to write.
	 * @throws IOException
	 */
	public final void printDocument(WITSMLDocumentPart doc) throws IOException
	{
		String docName = doc.getName();
		//filter out plural objects
		if(docName.endsWith("s"))
		{
			String singular = docName.substring(0, docName.length()-1);
			Collection subDocs = null;
			try
			{
				subDocs = doc.getParts(singular);
			}
			catch (Exception e)
			{
				throw new IOException(e.getMessage());
			}
			printDocuments(subDocs);
			
			//done, don't include the plural document
			return;
		}
		
		if(documents == null)
		{
			documents = new Vector();
		}
		else if(!needCompositeOutput &&
			!documents.get(0).getName().equals(doc.getName()))
		{
			needCompositeOutput = true;
		}
		documents.add(doc);
	}

	/**
	 * Stores <code>docs</code> for later write out.
	 * @param docs List of WITSMLDocumentParts to write.
	 * @throws IOException
	 */
	public final void printDocuments(Collection<WITSMLDocumentPart> docs)
		throws IOException
	{
		if(docs.isEmpty())
		{
			return;
		}

		for(Iterator<WITSMLDocumentPart> it = docs.iterator(); it.hasNext(); printDocument(it.next()));
	}

	/**
	 * Writes stored documents to file.
	 * 
	 * @throws IOException
	 */
	public final void writeDocuments() throws IOException
	{
		OutputFilter filter = null;
		
		if(needCompositeOutput)
		{
			filter = new CompositeOutputFilter();
		}
		else
		{
			filter = new BasicOutputFilter();
		}
		
		// With nothing stored, the filter throws an IOException. Stored documents are cleared
		// afterwards, so a new batch can be collected.
		filter.writeDocuments(documents);
		documents = null;
		needCompositeOutput = false;
	}

	/**
	 * Finishes writing and a cleans up. Closes the backing PrintWriter.
	 * @throws IOException
	 */
	public void close() throws IOException
	{
		// Pending documents are written before closing. Closing the PrintWriter also closes the
		// Writer it wraps.
		if (documents != null)
		{
			writeDocuments();
		}
		out.close();
	}

	private final int writeOpenElement(
		String name, String data, Map attribs, boolean hasSubElements, boolean uidOnly, int indentLevel)
		throws IOException
	{
		writeIndent(indentLevel);
		
		//open the element
		out.print('<');

		if (namespace != null)
		{
			out.print(namespace);
		}
		out.print(name);

		//write element's attributes
		writeAttributes(attribs, uidOnly);

		if (data == null && !hasSubElements)
		{
			//no sub elements or data to write
			out.print("/>");

			if (indent)
			{
				out.println();
			}
			// Return codes: FINISHED means self-closed, with no close tag due. DATA means text is
			// inline, so the close tag follows on the same line. NODATA means children follow on
			// new lines.
			return ELEMENT_FINISHED;
		}
		
		//finish opening tag
		out.print('>');

		if (data != null)
		{
			//element has data
			out.print(data);
			return ELEMENT_DATA;
		}

		//writing out sub elements
		if (indent)
		{
			out.println();
		}
		return ELEMENT_NODATA;
	}
	
	private final void writeCloseElement(String name, int type, int indentLevel)
		throws IOException
	{
		// Only elements with children get an indented close tag; data elements close right after
		// their text.
		if(type == ELEMENT_NODATA)
		{
			writeIndent(indentLevel);
		}
		
		//finish element and indent as needed
		out.print("</");
		
		if (namespace != null)
		{
			out.print (namespace);
		}
		out.print(name);
		out.print('>');

		if (indent)
		{
			out.println();
		}		
	}
	
	protected static final int ELEMENT_FINISHED = 0; 
	protected static final int ELEMENT_DATA = 1; 
	protected static final int ELEMENT_NODATA = 2; 

	/**
	 * Writes key="value" pairs with a space between each pair.
	 * @param attribs attributes to write
	 * @param uidOnly writes only the "uid" attribute
	 */
	private void writeAttributes(Map attribs, boolean uidOnly)
	{
		if (attribs == null || attribs.isEmpty())
		{
			return;
		}

		//write element's attributes
		String key, value;
		for (Iterator it = attribs.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			key = (String) e.getKey();
			
			if(uidOnly && !key.equals("uid"))
			{
				continue;
			}
			
			value = (String) e.getValue();

			out.print(' ');

			//decide if we need to add a name space
			if (namespace != null && !key.equalsIgnoreCase("xmlns:witsml") && !key
				.equalsIgnoreCase("xmlns:xsi") && !key.equalsIgnoreCase("xsi:schemaLocation") && !key.equalsIgnoreCase("witsml:version"))
			{
				out.print(namespace);
			}
			
			out.print(key);
			out.print("=\"");
			// A null value is written as an empty attribute value.
			if(value != null)
			{
				out.print(value);
			}
			out.print('"');
		}
	}


	private final void writePart(
		WritePartFilter filter, WITSMLDocumentPart part, int indentLevel) throws IOException
	{
		if(filter != null && filter.skipPart(part))
		{
			return;
		}
		
		String name = part.getName();
		Map subParts = part.getAllParts();
		int sc = ELEMENT_FINISHED;

		//make element start
		if (filter == null || !filter.isRoot(part))
		{
			sc = writeOpenElement(
				name, part.getEncodedTextdata(), part.getAttributes(), subParts != null
					&& !subParts.isEmpty(), false, indentLevel);
			if(sc == ELEMENT_FINISHED)
			{ /* no sub-parts */
				return;
			}
		}

		if (subParts != null && !subParts.isEmpty())
		{
			Iterator it;
			// One TreeSet per depth is reused. Recursion always goes one level deeper, so the set
			// being iterated is never cleared by a nested call.
			if(elementTrees != null)
			{
				if(indentLevel >= elementTrees.size())
				{
					// The tree list grows 16 slots at a time so any depth has a slot.
					elementTrees.setSize(elementTrees.size() + INDENT_LEVELS);
				}
				TreeSet<Map.Entry> tree = elementTrees.get(indentLevel);
				if(tree == null)
				{
					tree = new TreeSet<Map.Entry>(comparator);
					elementTrees.set(indentLevel, tree);
				}
				tree.clear();
				tree.addAll(subParts.entrySet());
				it = tree.iterator();
			}
			else
			{
				it = subParts.entrySet().iterator();
			}
			
			for(; it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				Object posibleDoc = entry.getValue();
				if (posibleDoc instanceof WITSMLDocumentPart)
				{
					//write single child element
					writePart(filter, (WITSMLDocumentPart) posibleDoc, indentLevel+1);
				}
				else if (posibleDoc instanceof Collection)
				{
					//write all elements in the list
					for (Iterator j = ((Collection) posibleDoc).iterator(); j.hasNext();)
					{
						writePart(filter, (WITSMLDocumentPart) j.next(), indentLevel+1);
					}
				}
			}
		}
		
		// The close tag is written only when this call opened the element.
		if(filter == null || !filter.isRoot(part))
		{
			writeCloseElement(name, sc, indentLevel);
		}
		
	}

	private void writeIndent(int indentLevel)
	{
		//indent
		if (indent && indentLevel > 0)
		{
			if(indentLevel < INDENT_LEVELS)
			{
				out.write(
					INDENT,
					0,
					indentLevel * INDENT_SIZE);
			}
			else
			{
				// Deep levels write the full lookup repeatedly. For example, level 35 gives 2 × 64
				// + 3 × 4 = 140 spaces, which is 35 × 4.
				int multiple = indentLevel / INDENT_LEVELS;
				int remainder = indentLevel % INDENT_LEVELS;

				for(int i=0; i<multiple; i++)
				{
					out.write(INDENT);
				}
				
				if(remainder > 0)
				{
					out.write(
						INDENT,
						0,
						remainder * INDENT_SIZE);
				}
			}
		}
	}

	/**
	 * Returns context describing the Schemas of the source data.
	 */
	public final WITSMLContext getContext()
	{
		return context;
	}

	/**
	 * Set the context describing the Schemas {@code context} to the WITSMLWriter.
	 * @param context set the Schema of the source data. If null, resets to DEPRECATED.
	 */
	public final void setContext(WITSMLContext context)
	{
		// A null context falls back to VERSION_DEPRECATED, so context is never null after this
		// call.
		if(context == null)
		{
			this.context = WITSMLContext.VERSION_DEPRECATED;
		}
		else
		{
			this.context = context;
		}
		
		this.namespace = this.context.getNameSpace();
		// An empty namespace is stored as null, so no prefix is written.
		if(this.namespace != null && this.namespace.length() == 0)
		{
			this.namespace = null;
		}
	}
	
	private boolean needCompositeOutput;
	private Vector<WITSMLDocumentPart> documents;
	private WITSMLDocumentComparator comparator;
	private Vector<TreeSet<Map.Entry>> elementTrees;

	/**
	 * Returns <code>true</code> when the WITSMLWriter is wrapping objects in
	 * container objects.
	 */
	public final boolean isWrapInContainer()
	{
		return wrapInContainer;
	}

	/**
	 * Enables the WITSMLWriter to wrap objects in containers when it writes
	 * stored WITSMLDocumentParts.
	 * @param wrapInContainer
	 */
	public final void setWrapInContainer(boolean wrapInContainer)
	{
		this.wrapInContainer = wrapInContainer;
	}

	/**
	 * Returns <code>true</code> when the WITSMLWriter is prefixing its output
	 * with the XML header.
	 */
	public final boolean isAddHeader()
	{
		return addHeader;
	}

	/**
	 * Enables the WITSMLWriter to prefix its output with the XML header.
	 * @param addHeader
	 */
	public final void setAddHeader(boolean addHeader)
	{
		this.addHeader = addHeader;
	}

	/**
	 * Returns <code>true</code> when the WITSMLWriter is writing its elements
	 * indented to show their structure.
	 */
	public final boolean isIndent()
	{
		return indent;
	}

	/**
	 * Enables the WITSMLWriter to write elements indented to show their
	 * structure.
	 * @param indent
	 */
	public final void setIndent(boolean indent)
	{
		this.indent = indent;
	}

	/**
	 * Returns <code>true</code> when the WITSMLWriter is sorting elements
	 * into the same order as the source Schemas.
	 */
	public final boolean isSortElements()
	{
		return sortElements;
	}

	/**
	 * Enables the WITSMLWriter to sort elements into the same order as the source
	 * Schemas when it writes out attached WITSMLDocumentParts.
	 * @param sortElements
	 */
	public final void setSortElements(boolean sortElements)
	{
		this.sortElements = sortElements;
	}

  public static void main(String[] args) 
	{
		try
		{
			String[] files = new String[]{
				"D:/dev/glasgow/exe/user/target.xml",
				"D:/dev/glasgow/exe/user/traj.xml"
			};

			WITSMLWriter xo = null;
			DynamicWitsmlParser parser = null;
			BufferedWriter out = new BufferedWriter(new FileWriter("d:/witsmlout.xml"));
			
			for(int i = 0; i < files.length; i++)
			{			
				InputSource source = new InputSource(new BufferedReader(new FileReader(files[i])));
				parser = new DynamicWitsmlParser();
				WITSMLDocumentPart doc = parser.parse(source);
				if(xo == null)
				{
					// One writer, built with the first file's context, collects documents from
					// every file, so several inputs can be written as one composite.
					xo = new WITSMLWriter(out, parser.getWitsmlContext(), true, true, true, true);
				}
				String docName = doc.getName();
				if(docName.endsWith("s"))
				{
					xo.printDocuments(doc.getParts(docName.substring(0,docName.length()-1)));
				}
				else
				{
					xo.printDocument(doc);
				}
			}

			xo.close();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
