/*
 * Holds one node of a tree built from a WITSML document. Each node has a name, an optional id and
 * descriptor, attributes, entity-encoded text, a parent link, and children in an insertion-ordered
 * map keyed by child name. addPart stores the first child of a name as the node itself and turns
 * the entry into a Vector when a second child of that name arrives. getParts undoes this by
 * handing a lone node back inside a one-element Vector, so callers always get a collection. Text
 * is encoded when set and decoded when read, through one shared encoder created on first use, and
 * printing is handed to WITSMLWriter.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.util.CharacterEntity;
import com.vallavio.aberdeen.util.InternCache;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Level;

public class WITSMLDocumentPart implements Cloneable {
	private String name = null;
	private String id = null;
	private String descriptor = null;
	/**
	 * addPart and addParts store either a single WITSMLDocumentPart or a Collection of them under
	 * each name; replacePart can store any object.
	 */
	private Map parts = null;
	private Map<String,String> attributes = null;
	/**
	 * Kept in encoded form; getEncodedTextdata returns it as is, while getTextdata decodes it.
	 */
	private String textdata = null;
	private WITSMLDocumentPart parent = null;
	private boolean isTopLevelObject = false;
	/**
	 * Shared by every instance and created lazily by getCharacterEncoder.
	 */
	private static CharacterEntity encoder = null;

	public WITSMLDocumentPart(String name) {
		this(name,null,null);
	}

	public WITSMLDocumentPart(String name, WITSMLDocumentPart parent) {
		this(name,parent,null);
	}
	
	public WITSMLDocumentPart(String name, String textdata) {
		this(name,null,textdata);
	}

	/**
	 * Text goes through setTextdata so that it is stored encoded, the same as text set later.
	 */
	public WITSMLDocumentPart(String name, WITSMLDocumentPart parent, String textdata) {
		this.name = name == null ? null : name.intern();
		this.parent = parent;
		if (textdata != null) {
			setTextdata(textdata);
		}
	}
	
	public String getName() {
		return name;
	}
	
	public void setId(String id) { 
		this.id = id == null ? null : InternCache.intern(id);
	}
	
	public String getId() {
    	return id;
    }
	
	public void setDescriptor(String name) {
		this.descriptor = name == null ? null :InternCache.intern(name.intern());
	}
	
	public String getDescriptor() {
	    return descriptor;
    }

	/**
	 * super.clone copies fields shallowly, so the clone would share the parts map with the
	 * original; this builds a new map of deep-cloned children instead. Lists are rebuilt as
	 * Vectors, and entries that are neither a node nor a Collection are left out. The attributes
	 * map is still shared between the clone and the original.
	 */
	public Object clone() throws CloneNotSupportedException {            
		WITSMLDocumentPart clone = null;
		clone = (WITSMLDocumentPart)super.clone();
		if (parts==null || parts.size()==0) {
			return clone;
		}
		
		Map newParts = new LinkedHashMap();
		
		Object o = null; 
		String key = null;
		for (Iterator i = parts.keySet().iterator(); i.hasNext();) {
			key = i.next().toString();
			o = parts.get(key);
			if (o instanceof WITSMLDocumentPart) {
				newParts.put(key,((WITSMLDocumentPart)o).clone());
			} else if (o instanceof Collection) {
				Vector v = new Vector();
				for (Iterator j = ((Collection)o).iterator();j.hasNext();) {
					v.add(((WITSMLDocumentPart)j.next()).clone());
				}
				newParts.put(key,v);
			}
		}
		
		clone.setParts(newParts);
		return clone;
	}
	
	private void setParts(Map parts) {
		this.parts = parts;
	}
	
	/**
	 * The map is created before the null check, so a rejected call still leaves an empty map
	 * behind. For example, adding two children named "curve" first stores the node itself, then
	 * replaces the entry with a Vector holding both nodes.
	 */
	public void addPart(WITSMLDocumentPart part) throws Exception {
		if (parts==null) {
			parts = new LinkedHashMap();
		}
		if (part == null || part.getName() == null) {
			throw new Exception("Part must exist and have a valid name");
		}
		part.setParent(this);
		if (parts.containsKey(part.getName())) {
			// convert to vector
			Object element = parts.get(part.getName());
			Collection coll = null;
			// If the entry is already a Collection, the new part is appended to it in place. A
			// lone node fails the cast and is moved into a new Vector, which replaces the entry.
			try {
				coll = (Collection)element;
			} catch (Exception e) {
				coll = new Vector();
				coll.add(element);
				parts.put(part.getName().intern(),coll);
			}
			coll.add(part);
		} else {
			parts.put(part.getName().intern(),part);
		}
	}
	

	// used to add collection
	public void addParts(String name, Collection parts) throws Exception {
		if (this.parts==null) {
			this.parts= new LinkedHashMap();
		}
		for (Iterator i = parts.iterator();i.hasNext();) {
			Object part = i.next();
			// Elements checked before a bad one has already been reparented when the exception is
			// thrown.
			if (!(part instanceof WITSMLDocumentPart)) {
				throw new Exception("Collection contains an element not of type WITSMLDocumentPart");
			}
			((WITSMLDocumentPart)part).setParent(this);
		}
		if (this.parts.containsKey(name) && this.parts.get(name)!=null) {
			// what if it already has an element
			if (this.parts.get(name) instanceof Collection) {
				parts.addAll((Collection)this.parts.get(name));
			} else {
				parts.add(this.parts.get(name));
			}
			
		}		
		this.parts.put(name.intern(),parts);
	}
	
	public void removePart(String name) {
		if (this.parts!=null && this.parts.containsKey(name)) {
			this.parts.remove(name);
		}
	}
	
	/**
	 * Needs exactly one child of that name. A name that holds two or more children throws the same
	 * "No part" exception as a missing one.
	 */
	public WITSMLDocumentPart getPart(String name) throws Exception {
		Collection coll =  getParts(name);
		if (coll == null || coll.size() != 1) {
			throw new Exception("No part with name '" + name + "' exists");
		}
		return (WITSMLDocumentPart)coll.iterator().next();
	}
				
	public String getAttribute(String name) {
		String rval = null;
		Object oval = null;
		if(attributes == null) {
			return null;
		}
		
		try {
			oval = attributes.get(name);
			rval = oval == null ? null : oval.toString();
		} catch(Exception e) {
			InteropLogger.logMessage(getClass(),Level.DEBUG,"failed to get attribute " + name + " from " + this.name,null);
		}
		
		return rval;
	}

	public Map<String,String> getAttributes() {
		return attributes;
	}

	public WITSMLDocumentPart setAttribute(String name, String value) {
		if (attributes==null) {
			attributes = new LinkedHashMap<String,String>();
		}
		// Interning the name means a null name throws a NullPointerException.
		attributes.put(name.intern(),value);
		
		return this;
	}
	
	/**
	 * set all attributes at once
	 * @param attributes as name-value pairs
	 * @return returns this obj for chaining
	 */
	public WITSMLDocumentPart setAttributes(Map<String,String> attributes) {
		// Stores the caller's map, not a copy, so later changes on either side are shared.
		this.attributes = attributes;
		return this;
	}

	public String getTextdata() {
		if (textdata!=null) {
    	    // Decoded again on every call; nothing is cached.
    	    return getCharacterEncoder().decode(textdata);
		}
		return null;
	}
	
	public String getEncodedTextdata() { 
		return textdata;
	}

	public void setTextdata(String textdata) {
		this.textdata = getCharacterEncoder().encode(textdata);
	}
	
	/**
	 * Throws when the name is missing. A lone node is wrapped in a new Vector, so changing that
	 * Vector leaves the tree alone. A stored collection is returned itself, so sorting or editing
	 * it changes the tree, which is what sortParts relies on. A key stored with a null value
	 * returns null.
	 */
	public Collection<WITSMLDocumentPart> getParts(String name) throws Exception {
		Object oreturn = null; 
		if (parts==null || name==null || !parts.containsKey(name)) {
			throw new Exception("The element does not exist in this structure (" + name
			                    + ")");
		}
		oreturn = parts.get(name);
		
		Collection c = null;
		Collection<WITSMLDocumentPart> rl = null;
		
		try {
			if(oreturn instanceof WITSMLDocumentPart) {
				c = new Vector();
				c.add((WITSMLDocumentPart)oreturn);
			} else {
				c = (Collection)oreturn;
			}
			
			rl = c;
		} catch (Exception e) {
			throw new Exception("The key exists but does not hold an appropriate value");
		}
		
		return rl;
	}
	
	/**
	 * Throws a NullPointerException if no part has been added yet. The item's parent is not set.
	 */
	public void replacePart(String key, Object item) {
		parts.put(key,item);
	}
	
	public Map getAllParts() {
		return parts;
	}
	
	public boolean hasPart(String key) {
		return parts!=null && parts.containsKey(key);
	}

	public WITSMLDocumentPart getParent() {
		return parent;
	}
	
	public void setParent(WITSMLDocumentPart parent) {
		this.parent = parent;
	}

	public static String print(WITSMLDocumentPart rootContext, 
	                           WITSMLContext topLevelContainer, boolean isRecursive, boolean verbose, boolean allowCData) throws IOException {
	    StringWriter sw = new StringWriter(1024);
	    // autoflush is on, and the writer is closed before the buffer is read, so the returned
	    // string holds all the output.
	    PrintWriter out = new PrintWriter(sw, true);
	    write(rootContext, topLevelContainer, out, isRecursive, verbose, allowCData);
	    out.close();
	    return sw.toString();
	}
	
	public static void write(WITSMLDocumentPart rootContext, 
	                         WITSMLContext topLevelContainer, PrintWriter out, boolean isRecursive, boolean verbose, boolean allowCData) throws IOException {
	    WITSMLWriter witsmlWriter = new WITSMLWriter(out, topLevelContainer, isRecursive, verbose, allowCData, true);
	    // printDocument runs before writeDocuments, which emits what it collected.
	    witsmlWriter.printDocument(rootContext);
	    witsmlWriter.writeDocuments();
	}

	/**
	 * Uses the descriptor first, then the id, then the name.
	 */
	public String toString() {
  
        if(descriptor != null) {
           return descriptor;
        } else if(id != null) {
            return id;
        } else {
           return name;
        }
	}
	
	/**
	 * Flattens just one level: direct children, with same-named lists expanded. Any exception,
	 * such as the one thrown when no parts exist, is swallowed and leaves an empty or partial
	 * result.
	 */
	public Collection getLinearChildPartList() {
		Collection ret = new Vector();
		
		try {
    		for(Iterator i = getAllParts().values().iterator(); i.hasNext(); ) {
    			Object o = i.next();
    			if(o instanceof WITSMLDocumentPart) {
    				ret.add(o);
    			} else if(o instanceof Collection) {
    				ret.addAll((Collection)o);
    			}
    		}
		} catch(Exception e) {
			
		}
		
		return ret;
	}

	public void sortParts(String listName, Comparator comparator) {
		if (comparator == null || !hasPart(listName)) {
			return;
		}
		try {
			// The sort changes the tree only when the stored value is a List. A lone node is
			// sorted as a copied one-element Vector and nothing changes. Any other Collection
			// fails the cast, and the stack trace is printed.
			Collections.sort((List)getParts(listName),comparator);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static CharacterEntity getCharacterEncoder()  {
		if (encoder == null) {
			encoder = CharacterEntity.getEncoder(0);
		}
		
		return encoder;
	}

	public boolean isTopLevelObject() {
    	return isTopLevelObject;
    }

	public void setTopLevelObject(boolean isTopLevelObject) {
    	this.isTopLevelObject = isTopLevelObject;
    }
	
	/**
	 * Starts at the argument, not at this node, and walks up through the parents until it finds a
	 * node flagged as top-level. Returns null if there is none.
	 */
	public WITSMLDocumentPart determineTopLevelContainer(WITSMLDocumentPart wdp) {
		WITSMLDocumentPart retElem = wdp;
		while (retElem != null && !retElem.isTopLevelObject()) {
			retElem = retElem.getParent();
		}
		return retElem;
	}

	/**
	 * Two parts are equal when both id and name match, with null equal only to null. Text,
	 * attributes and children are ignored.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		
		if(o instanceof WITSMLDocumentPart) {
			WITSMLDocumentPart wdp2 = (WITSMLDocumentPart)o;
			
			boolean matchingIds = wdp2.getId() != null && getId() != null ? wdp2.getId().equals(getId()) : wdp2.getId() == getId();
			boolean matchingNames = wdp2.getName() != null && getName() != null ? wdp2.getName().equals(getName()) : wdp2.getName() == getName();
			
			if(matchingIds && matchingNames) {
				ret = true;
			}
		} else {
			ret = false;
		}
		
		return ret;
	}
}
