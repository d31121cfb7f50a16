/*
 * Reads a set of XML Schema files with Xerces and writes the order of child elements for WITSML
 * data object types, as lines of the form tag.element=index. The constructor resolves the schema
 * list into file paths. parse then loads those paths into one XSModel and walks it. Each global
 * element is mapped to a type named obj_..., and processType and processParticles recurse through
 * complex types, collecting child element names into Type records held in the types map.
 * produceOutput turns those records into sorted tags and writes the file, and main is the
 * command-line entry.
 */
package com.vallavio.aberdeen.interop.witsml.context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.xerces.impl.xs.util.StringListImpl;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSImplementation;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;

public final class AttributeOrderParser {
	
	public static final String SCHEMA_FILES = "AttributeOrderParser.schemaFiles";
	public static final String OUTPUT_FILE = "AttributeOrderParser.outputFile";

	private Vector<String> schemas = null;
	private File outputFile = null;
	private XSModel schemaModel = null;
	/**
	 * Processed complex types keyed by schema name; the lookup also stops recursion on types that
	 * contain themselves.
	 */
	private HashMap<String, Type> types = new HashMap<String, Type>();

	public AttributeOrderParser(final String schemaFiles, String outputFile)
		throws Exception{
		super();
		
		try{
			// Each path-separator entry is a directory plus a Java regex for file names, e.g.
			// schemas/obj_.*\.xsd gives directory schemas and pattern obj_.*\.xsd; an entry with
			// no '/' is matched in the current directory.
			final String[] paths = schemaFiles.split(File.pathSeparator);
			String dir = null;
			File f = null;
			for (int i = 0; i < paths.length; i++){
				final String path = paths[i];
				final String name;
				f = null;
				
				if (path.contains("/")){
					final int at = path.lastIndexOf('/');
					dir = path.substring(0, at);
					name = path.substring(at+1);
				}else{
					dir = ".";
					name = path;
				}
			    f = new File(dir);
			    if (f.isDirectory()){
				    final Pattern pattern = Pattern.compile(name);
				    String[] files = f.list(new FilenameFilter(){
	                    @Override
	                    public boolean accept(File root, String file){
	                    	// The regex has to match the whole file name, and matching directories
	                    	// are skipped.
	                    	if (pattern.matcher(file).matches()){
	                    		return new File(root, file).isFile();
	                    	}
	                    	return false;
	                    }
					});
				    // Every entry has to match at least one file, or the whole constructor fails.
				    if (files == null || files.length == 0){
				    	throw new Exception("No schemas found for: " + schemaFiles);
				    }
				    for (int z = 0; z < files.length; z++){
				    	// Matches are turned back into paths in the same directory form the caller
				    	// gave.
				    	files[z] = dir + "/" + files[z];
				    }
				    if (schemas == null){
				    	schemas = new Vector<String>(files.length);
				    }
				    Collections.addAll(schemas, files);
			    }else{
			    	throw new Exception("Directory does not exist: " + dir);
			    }
			}
		}catch (Exception e){
			// Any failure, including a missing directory, surfaces under this one message with the
			// detail as cause.
			throw new Exception("No schemas found", e);
		}
		
		this.outputFile = new File(outputFile);
	}
	
	public final void parse()
		throws Exception{
		// processSchemas has to run first because produceOutput reads schemaModel.
		processSchemas();
		produceOutput();
	}
	
	private final void processSchemas() 
		throws Exception{
		try{
			final String property = DOMImplementationRegistry.PROPERTY;
			// Sets a JVM-wide property so the registry returns the Xerces implementation that
			// offers XS-Loader.
			System.setProperty(property, "org.apache.xerces.dom.DOMXSImplementationSourceImpl");
			DOMImplementationRegistry registry =
				DOMImplementationRegistry.newInstance();
			XSImplementation impl =
				(XSImplementation)registry.getDOMImplementation("XS-Loader");
			XSLoader schemaLoader = impl.createXSLoader(null);
			DOMConfiguration config = schemaLoader.getConfig();
			WITSMLValidatingDOMHelper loader = new WITSMLValidatingDOMHelper((DOMImplementationLS)impl);
			// Schema imports and includes are resolved through WITSMLValidatingDOMHelper.
			config.setParameter("resource-resolver", loader);
			int size = schemas.size();
			String[] strList = schemas.toArray(new String[size]);
			// All schema files go into one model, so components from every file can be looked up
			// together.
			schemaModel =
				schemaLoader.loadURIList(new StringListImpl(strList, size));
		}catch (Exception e){
			throw new Exception("Schema parsing failed", e);
		}
	}
	
	private final void produceOutput() 
		throws Exception{
		PrintWriter writer = null;
		try{
			XSNamedMap objects = schemaModel.getComponents(XSConstants.ELEMENT_DECLARATION);
			final int aos = objects.getLength();
			if (aos == 0){
				throw new Exception("No elements were found during parse");
			}
			// This local types is the schema's type map and shadows the field; the Type records
			// are reached through this.types.
			XSNamedMap types = schemaModel.getComponents(XSConstants.TYPE_DEFINITION);
			if (types == null || types.getLength() == 0){
				throw new Exception("No types were found during parse");			
			}
			for (int i = 0; i < aos; i++){
				final XSObject obj = objects.item(i);
				String objName = obj.getName();
				
				// A trailing s is dropped before the obj_ prefix is added, e.g. element wells
				// looks up type obj_well in the same namespace; elements with no such type are
				// skipped.
				if (objName.endsWith("s")){
					objName = objName.substring(0, objName.length()-1);
				}
				objName = "obj_" + objName;
				XSTypeDefinition def = (XSTypeDefinition)types.itemByName(obj.getNamespace(), objName);
				if (def != null){
					processType(def);
				}
			}
			
			Iterator<Type> it = this.types.values().iterator();
			String name, csName;
			Vector<String> removals = new Vector<String>();
			while (it.hasNext()){
				name = it.next().getName();
				// For each obj_ type, a cs_ type with the same suffix is dropped, e.g. obj_well
				// removes cs_well. Names are collected first and removed after the loop so the map
				// is not changed while it is iterated.
				if (name.startsWith("obj_")){
					csName = "cs_" + name.substring(4);
					Type cs = this.types.get(csName);
					if (cs != null){
						System.out.println("Removing type: " + cs.getName());
						removals.add(cs.getName());
					}
				}
			}
			this.types.keySet().removeAll(removals);
			
			TreeMap<String, Type> guids = new TreeMap<String, Type>();
			
			//Build only with the objects
			Collection<Type> values = this.types.values();
			Iterator<Type> iter = values.iterator();
			Type obj = null;
			String s = null;
			while (iter.hasNext()){
				obj = iter.next();
				// makeTag strips the prefix, so obj_well and any other type named x_well both give
				// well; such a clash aborts the run.
				s = makeTag(obj.getName());
				if (guids.containsKey(s)){
					throw new Exception("Tag already present: " + s + ":" + obj.getName());
				}
				guids.put(s, obj);
			}
			
			
			int count = 0, references = 0;
			iter = this.types.values().iterator();
			while (iter.hasNext()){
				obj = iter.next();
				references = obj.getReferenceCount();
				// Each element name a type was used under becomes another tag for it, e.g. a type
				// reached through element wellDatum also gets tag wellDatum. A tag already taken
				// keeps its first owner, which depends on HashMap iteration order.
				for (int i = 0; i < references; i++){
					s = obj.getReference(i);
					s = makeTag(s);
					if (!guids.containsKey(s)){
						guids.put(s, obj);
					}
				}
			}
			
			// The TreeMap writes tags in sorted order, and each line gives the attribute's
			// position in schema order, e.g. well.name=0, then well.field=1; types without
			// attributes write nothing.
			writer = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
			Set<Entry<String, Type>> entries = guids.entrySet();
			Iterator<Entry<String, Type>> gi = entries.iterator();
			Entry<String, Type> entry = null;
			String guid = null;
			while (gi.hasNext()){
				entry = gi.next();
				guid = entry.getKey();
				obj = entry.getValue();
				count = obj.getAttributeCount();
				for (int i = 0; i < count; i++){
			       writer.print(guid);
			       writer.print('.');
			       writer.print(obj.getAttribute(i));
			       writer.print('=');
			       writer.println(i);
				}
			}
		}catch (Exception e){
			throw new Exception("Failed to create output", e);
		}finally{
			if (writer != null){
				try{
					writer.close();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private final String makeTag(String objName){
		// Drops everything through the first underscore: obj_well gives well, a_b_c gives b_c, and
		// a name with no underscore is returned unchanged.
		int di = objName.indexOf('_');
		return (di == -1) ? objName : objName.substring(di+1);
	}

	private final Type processType(final XSTypeDefinition t)
		throws	Exception{
		// Types in the GML 3.2 namespace are not recorded; null tells the caller to add no
		// reference.
		if (t.getNamespace().equals("http://www.opengis.net/gml/3.2")){
			return null;
		}
		final String name = t.getName();
		Type wType = this.types.get(name);
		
		// A type already recorded is returned as is, which ends recursion for types that contain
		// themselves.
		if (wType != null){
			return wType;
		}
		
		try{
			System.out.println("Processing type: " + name);
			if (t instanceof XSComplexTypeDefinition){
				XSComplexTypeDefinition ctd = (XSComplexTypeDefinition)t;
				// Abstract types give null and are not cached.
				if (!ctd.getAbstract()){
					wType = new Type(name);
					// The type is stored before its children are walked, so a recursive reference
					// finds it in the cache.
					this.types.put(name, wType);
					XSParticle particle = ctd.getParticle();
					if (particle != null){
						// The top term of the content model is taken as a model group, and its
						// particles are flattened in order into this type.
						XSModelGroup sequence = (XSModelGroup)particle.getTerm();
						this.processParticles(wType, sequence.getParticles());
					}
					this.types.put(name, wType);
				}
			}else{
				// Only complex types are expected here; any other definition aborts processing.
				throw new Exception("Unknown Type Class:" + t.getClass().getName());
			}
			return wType;
		}catch (Exception e){
			throw new Exception("Failed to processType", e);
		}
	}
	
	private void processParticles(Type wType, XSObjectList particles) throws Exception{
		int particleCount = particles.getLength();
		XSTypeDefinition definition = null;
		XSTerm term = null;
		for (int i = 0; i < particleCount; i++){
			term = ((XSParticle)particles.item(i)).getTerm();
			// Every child element is recorded as an attribute. Complex children without simple
			// content are processed as types themselves, and the child element name is recorded on
			// them as a reference.
			if (term instanceof XSElementDeclaration){
				wType.addAttribute(term.getName());
				definition = ((XSElementDeclaration)term).getTypeDefinition();
				if (definition instanceof XSComplexTypeDefinition && 
						((XSComplexTypeDefinition)definition).getSimpleType() == null){
					Type ref = processType(definition);
					if (ref != null){
						ref.addReference(term.getName());
					}
				}
			}else if (term instanceof XSModelGroup){
				processParticles(wType, ((XSModelGroup)term).getParticles());
			}
		}
	}

	
	/**
	 * One schema type: its child element names in schema order and the element names it was used
	 * under.
	 */
	@SuppressWarnings("unused")
	private final class Type{
		
		private final String name;
		private Vector<String> attributes;
		private Vector<String> references;
		
		private Type(final String name){
			super();
			this.name = name;
		}
		
		public final String getName(){
			return name;
		}
		
		public final void addAttribute(String attribute){
			if (attributes == null){
				attributes = new Vector<String>();
			}
			attributes.add(attribute);
		}
		
		public final int getAttributeCount(){
			if (attributes == null){
				return 0;
			}
			return attributes.size();
		}
		
		/**
		 * Callers check getAttributeCount first, because the list stays null until the first
		 * attribute is added.
		 */
		public final String getAttribute(int index){
			return attributes.get(index);
		}
		
		public final void addReference(String reference){
			if (references == null){
				references = new Vector<String>();
			}
			references.add(reference);
		}
		
		public final int getReferenceCount(){
			if (references == null){
				return 0;
			}
			return references.size();
		}
		
		public final String getReference(int index){
			return references.get(index);
		}
	}

	public static void main(String[] args){
		
		String files = null;
		String output = null;
		
		for (int i = 0; i < args.length; i++){
			String pair = args[i];
			// Arguments are name=value pairs, e.g. schema="dir/x.*\.xsd" output=order.properties;
			// other arguments are ignored.
			if (pair.startsWith("schema=")){
				files = stripQuotes(pair.substring(7));
			}else if (pair.startsWith("output=")){
				output = stripQuotes(pair.substring(7));
			}
		}
		
		// usage exits the JVM, so the parser is never built without both values.
		if (files == null || output == null){
			usage();
		}
		try{
			System.out.println("Creating Parser... ");
			AttributeOrderParser parser = new AttributeOrderParser(files, output);
			System.out.println("Running...");
			parser.parse();
			System.out.println("Done.");
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void usage(){
		System.out.println("usage: schema=<files> output=< file>");
		System.out.println("\tfiles\t - full path to schema file(s), java regexs supported");
		System.out.println("\tfile\t - output file for attribute ordering");
		System.exit(-1);
	}
	
	public static final String stripQuotes(String text){
		final int length = text.length();
		// text must not be empty, since charAt(0) is read unconditionally.
		final char first = text.charAt(0);
		final char last = text.charAt(length-1);
		// Only a matching pair of the same quote character is removed, e.g. "abc" gives abc but
		// "abc' is returned unchanged.
		if ( (first == '"' && last == '"') || 
			 (first == '\'' && last == '\'')){
			return text.substring(1, length-1);
		}else{
			return text;
		}
	}
}
