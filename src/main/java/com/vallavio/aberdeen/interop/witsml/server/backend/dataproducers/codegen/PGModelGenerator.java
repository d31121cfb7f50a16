package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.codegen;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.xerces.impl.dv.XSSimpleType;
import org.apache.xerces.impl.xs.util.StringListImpl;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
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
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;

/**
 * Implementation of WITSMLModelGenerator interface for generating WITSML data objects  
 * @see WITSMLModelGenerator
 */
public class PGModelGenerator implements WITSMLModelGenerator {
    private static final String MODEL_CLASS_NAME      = "WITSMLModel";
    private static final String JAVA_SOURCE_EXT       = ".java";
    
    private static final String LINE_SEPARATOR        = System.getProperty("line.separator");
    private static final String TAB_SPACES            = "    ";
    private static final String COPYRIGHT             = 
        "/*" + LINE_SEPARATOR +
        " * Example Source Code" + LINE_SEPARATOR +
        " * Copyright (c) Example Ltd., Example City 2007" + LINE_SEPARATOR +
        " * as an unpublished work" + LINE_SEPARATOR + 
        " * ALL RIGHTS RESERVED" + LINE_SEPARATOR + 
    	" *" + LINE_SEPARATOR + 
        " * Last Check-In:" + LINE_SEPARATOR + 
        " *   $Revision: 1.6 $ " + LINE_SEPARATOR + 
        " *   $Author: jdoe $ " + LINE_SEPARATOR + 
    	" *   $Date: 2007/08/20 16:20:21 $ " + LINE_SEPARATOR +
        " */";
    private static final String XML_HEADER            = "<?xml version=\"1.0\"?>";
    private static final String HIBERNATE_MAPPING_HEADER = 
        "<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" " +
                                           "\"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">";
    private static final String HIBERNATE_MAPPING_FILE = "hibernate.hbm.xml";
    private static final String HIBERNATE_ID_GENERATOR = "uuid";
    
    private Class   baseClass    = null;
    private String  packageName  = null;
    private String  outputDir    = null;
    private Vector<String> schemas = null;
    private boolean generateHibernate = false;
    private XSModel schemaModel  = null;
    
    private Set<String> generatedFiles = null;
    
    private HashMap<String,Type> types = null;
    

    /**
     * Ctor
     */
    public PGModelGenerator() { 
    }

    /**
     * @see WITSMLModelGenerator#generateModel(java.util.Properties)
     * @param properties   Properties object containing needed attributes
     * @throws WITSMLModelGeneratorException  on any error
     */
    public Set<String> generateModel(Properties properties) throws WITSMLModelGeneratorException {
        // reset clears state from any earlier run, so one generator can be reused. The steps must
        // run in this order because each one uses the previous one's result.
        reset();
        processConfig(properties);
        processSchemas();
        buildObjects();
        // The result lists the path of every written file in sorted order.
        return generatedFiles;
    }
    
    /**
     * generateHibernate is not cleared here, but processConfig always sets it.
     */
    public void reset() throws WITSMLModelGeneratorException {
        baseClass    = null;
        packageName  = null;
        outputDir    = null;
        schemas      = null;
        schemaModel  = null;
        types        = new HashMap<String,Type>();
        generatedFiles = new TreeSet<String>();
    }
    
    private void processConfig(Properties properties) throws WITSMLModelGeneratorException {
        try {
            // A missing property makes Class.forName fail as well, so baseClass is never null
            // after this step.
            baseClass = Class.forName(
                    properties.getProperty("WITSMLModelGenerator.baseClass"));
        
        } catch(Exception e) {
            throw new WITSMLModelGeneratorException("Invalid base class", e);
        }
        
        try {
            String pkg = properties.getProperty("WITSMLModelGenerator.pkg");
            if(!isValidPackage(pkg)) {
                throw new Exception("Invalid Package Name: " + pkg);
            }
            packageName = pkg;
        }
        catch(Exception e) {
            throw new WITSMLModelGeneratorException("Invalid base class", e);
        }
        
        try {
            String dir = properties.getProperty("WITSMLModelGenerator.outputDir");
            if(!(new File(dir).isDirectory()))
                throw new Exception("Directory does not exist: " + dir);
            
            outputDir = dir;
        }
        catch(Exception e) {
            throw new WITSMLModelGeneratorException("Invalid directory", e);
        }

        String hibernate = properties.getProperty("WITSMLModelGenerator.hibernate", "false");
        // Only "true", in any letter case, enables Hibernate output.
        generateHibernate = Boolean.parseBoolean(hibernate);
        
        try {
            String sfile = properties.getProperty("WITSMLModelGenerator.schemaFiles");
            
            // Entries are separated by the platform path separator (':' or ';'). A missing
            // property ends the run as "No schemas found".
            String[] entList = sfile.split(File.pathSeparator);

            // For each entry in the list, we assume it's a regular expression
            // which selects some set of files within (potentially) a directory of
            // files.  We'll get the set of files for each expression and simply
            // keep adding them to our global list.
            for(int i=0 ; i < entList.length ; i++) {
                String regExpr = entList[i];
                String dirName = null;
                String expr    = null;
                
                // The expression is everything after the last '/', so it cannot itself contain
                // '/'.
                if(regExpr.contains("/")) {
                    // The entry appears to be path specific.  We'll find the last
                    // '/' and get a directory name from everything to the left and
                    // we'll assume that everything to the right is the regular
                    // expression we'll use to identify the files of interest.
                    //   witsml1.third/witsml/.*\.xsd -> dir=witsml1.third/witsml  expr=.*\.xsd
                    int np = regExpr.lastIndexOf('/');
                    dirName = regExpr.substring(0, np);
                    expr    = regExpr.substring(np+1);
                }
                else {
                    // There's no directory information in the entry, we'll assume
                    // this entry is actually just a regular expression and that 
                    // we need to take the files from the current working directory.
                    dirName = ".";
                    expr    = regExpr;
                }
                
                // Validate the directory.
                File dir = new File(dirName);
                if(!dir.isDirectory())
                    throw new Exception("Directory does not exist: " + dirName);
                
                // Filter all files through a precompiled regexp matcher.
                final Pattern pattern = Pattern.compile(expr);
                // The pattern must match the whole file name, and directories are skipped by the
                // isFile test.
                String[] flist = dir.list(new FilenameFilter() {
                    public boolean accept(File dir, String name) { 
                        if(pattern.matcher(name).matches()) {
                            File f = new File(dir,name);
                            return f.isFile();
                        }
                        return false;
                    }
                });
                
                // Every entry must match at least one file; an entry with no matches fails the
                // whole run.
                if(flist==null || flist.length==0)
                    throw new Exception("No schemas found for: " + sfile);
                
                // Prefix the found files with their directory.  If this is the
                // first set of entries, create the vector to store the schemas.
                // Then add the found schemas to the list.
                for(int j=0 ; j < flist.length ; j++)
                    flist[j] = dirName + "/" + flist[j];
                
                if(schemas==null)
                    schemas = new Vector<String>(flist.length);
                Collections.addAll(schemas, flist);
            }
        }
        catch(Exception e) {
            throw new WITSMLModelGeneratorException("No schemas found", e);        
        }
    }
    
    private void processSchemas() throws WITSMLModelGeneratorException {
        try {
            // This sets a JVM-wide system property so the DOM registry finds the Xerces schema
            // loader.
            System.setProperty(DOMImplementationRegistry.PROPERTY, 
                    "org.apache.xerces.dom.DOMXSImplementationSourceImpl");
        
            DOMImplementationRegistry registry =
                DOMImplementationRegistry.newInstance();
            XSImplementation impl = 
                (XSImplementation)registry.getDOMImplementation("XS-Loader");
            XSLoader loader = impl.createXSLoader(null);
    
            String[] strings = new String[schemas.size()];
            schemas.toArray( strings );
    
            // All schema files are loaded into one model, so an element in one file can resolve
            // types defined in another.
            schemaModel = loader.loadURIList(new StringListImpl(strings,strings.length));
        }
        catch(Exception e) {
            throw new WITSMLModelGeneratorException("Schema parsing failed", e);
        }
    }
    
    private void buildObjects() throws WITSMLModelGeneratorException {
        OutputContext contextHibernate = null; 
        
        try {
            //1- Retrieve all elements from schemas
            XSNamedMap elementMap = schemaModel.getComponents(XSConstants.ELEMENT_DECLARATION);
            int elementCount = elementMap.getLength();
            if(elementCount == 0)
                throw new WITSMLModelGeneratorException("No elements were found during parse");

            //2- Retrieve all types from schemas
            XSNamedMap typeMap = schemaModel.getComponents(XSConstants.TYPE_DEFINITION);
            if(typeMap == null || typeMap.getLength() == 0)
                throw new WITSMLModelGeneratorException("No types were found during parse");

            //3- Build and validate type objects using elements/types retrieved above
            for(int i=0 ; i < elementCount ; i++) {
                XSObject  element = elementMap.item(i);
                String    name    = element.getName();
                
                // Convert El name to a type name.  First, most el names are
                // plural, so if we have the plural name, we'll convert it to
                // the singular form since we want real class names to be singular.
                if(name.endsWith("s")) {
                    name = name.substring(0, name.length() - 1);
                }
                
                // Now, the El names are derived from obj type names and that
                // mapping is by default obj_XXX TypeName->ElName.
                // Example:  obj_well ==> wells   (plural)
                String     key     = "obj_" + name;
                // If the element's namespace has no type named obj_<name>, no type is found and
                // processType fails, ending the run. Every global element therefore needs such a
                // type.
                XSTypeDefinition type = (XSTypeDefinition)typeMap.itemByName(
                        element.getNamespace(), key);
                
                // Processing an element's type also processes every type it reaches through
                // particles and attributes. After this loop, types holds the whole reachable set,
                // not only top-level objects.
                processType(type);
            }
            
            // Now that we have all the types and their definitions, we will sort
            // all the types in two buckets.  One bucket for enums and one for
            // object type class files.
            Set<EnumType>   enumTypes   = new TreeSet<EnumType>();
            Set<ObjectType> objTypes = new TreeSet<ObjectType>();

            // Walk all the collected types and put 'em in the appropriate set.
            // IMPORTANT NOTE:  If we do not have an identifier for a given type, 
            // we will take the name of the type and do some simple cleanup to
            // make it minimally compliant with Java class file name requirements.
            for(Type type : types.values()) {
                // Identifiers must be set before the types enter the TreeSets below. compareTo
                // orders by identifier only when both sides have one and by name otherwise, so
                // mixing the two would order the sets inconsistently. Example: "obj_well" becomes
                // "Obj_well".
                if(type.getIdentifier()==null)
                    type.setIdentifier(makeIdentifier(type.getName(), false, false));

                
                if(type instanceof EnumType)
                    enumTypes.add((EnumType)type);
                else if(type instanceof ObjectType)    
                    objTypes.add((ObjectType)type);
            }
            
            // Now we'll hunt for the list object types (cs_<name>) of the
            // obj_<name> object types and then tear out the list objects.
            //   obj_rig -> cs_rig

            // While walking the set of all object types collected, we'll be collecting
            // list objects for removal from the object set, however, we do not want to
            // remove them from the set while walking the set so we will put 'em in our
            // removeSet and then remove 'em after walking the set of objects.
            Iterator<ObjectType> itor      = objTypes.iterator();
            Set<ObjectType>      removeSet = new TreeSet<ObjectType>();
            
            while(itor.hasNext()) {
                // Walk each object in the set of object types...
                ObjectType objType = itor.next();
                
                // Only names with the obj_ prefix are regular object types.
                String     objName = objType.getName();
                if(objName.startsWith("obj_")) {
                    // This is a regular Object type definition, not a list object.
                    
                    // We want to find any instance of this class' associated list
                    // object.  So, if we have a class named obj_rig, we want to
                    // find the list object named cs_rig  (so we strip off the 
                    // leading obj_ and replace it with cs_).
                    String  listName = "cs_" + objName.substring(4);
                    
                    // Lookup the listName to see if we have one.
                    ObjectType listObj = (ObjectType)types.get(listName);
                    if(listObj!=null) {
                        // We have a list object for this object, now walk all the other
                        // object types and reset any references which refer to the 
                        // listObj object such that references to the listObj instead
                        // reference the objType.  
                        for(ObjectType linkObj : objTypes) {
                            // Retargeting compares Type instances by identity. This works because
                            // processType caches one instance per schema type name, so every
                            // element of type cs_rig holds the same object.
                            if(linkObj!=objType && linkObj!=listObj) {
                                for(int j=linkObj.getElementCount()-1 ; j >= 0 ; j--) {
                                    ElemAttr el = linkObj.getElement(j);
                                    if(el.getType() == listObj) {
                                        // This linkObj is linking to the list object
                                        // so we'll reset its reference to the value
                                        // object.
                                        el.setType(objType);
                                    } //if
                                } //for
                            } //if
                        } //for
                        
                        // Now we'll move all the back references from listObj to objType
                        // so objType is linked to complete set of references.
                        objType.addReferences(listObj.getReferences());
                        
                        // We'll queue up removal listObj object from further processing.
                        removeSet.add(listObj);
                    } //if
                } //if
            } //while
            
            // Now we'll remove all the list objects we found and replaced above.
            objTypes.removeAll(removeSet);
           
            // Find any reference within all objects processed so far (which is 
            // all attributes of all objects) so that we can set any references.
            // The approach is to find any attribute that has been defined so far 
            // which appears to be a reference.  Reference attributes have this 
            // basic form:
            //     uid<Name>
            for(ObjectType objType : objTypes) {
                // These back-reference elements must all exist before any class is built, since
                // the elements added here to refObj are written only when refObj's own class is
                // generated.
                int count = objType.getAttributeCount();
                for(int i=0 ; i < count ; i++) {
                    ElemAttr e = objType.getAttribute(i);

                    // Just in case we need to generate this later when we
                    // build the class, we'll construct the name in a way compatible
                    // with references names for code generation and call it id.
                    String id = e.getIdentifier();
                    // Attribute identifiers keep the case of their first character, so
                    // "uidWellbore" stays "uidWellbore" and matches the string tests below.
                    // Storing it also lets getAttribute(String) and writeReferences find it
                    // without recomputing.
                    if(id==null) {
                        // Create an id based on the attribute's name.
                        id = makeIdentifier(e.getName(),true,false);
                        
                        // And set it for reference down below as well.
                        e.setIdentifier(id);
                    } //if
                    
                    // Skip the object's own uid, and skip uidWell when the
                    // object also has a uidWellbore attribute.
                    if(id.startsWith("uid") && !id.equals("uid") && 
                         !(id.equals("uidWell") && objType.getAttribute("uidWellbore")!=null)) {
                        // Get the object name associated with the attibutes identifer.
                        String objName = id.substring(3).toLowerCase();
                        
                        // The bare name is tried first, then the "obj_" form. The cast assumes
                        // whatever is found is an object type; any other kind ends the run through
                        // the generic catch below.
                        ObjectType refObj = (ObjectType)types.get(objName);
                        if(refObj==null)
                            refObj = (ObjectType)types.get("obj_" + objName);
                        
                        if(refObj==null)
                            System.out.println("cannot find reference for: " + 
                                                  objType.getName() + "->" + id);
                        else {
                            // The identifier here still has the form makeIdentifier gave it, such
                            // as "Obj_trajectory". That is why the prefix test lower-cases it
                            // before the four characters are stripped; the rest names the new
                            // element.
                            String refFld = objType.getIdentifier();
                            if(refFld.toLowerCase().startsWith("obj_"))
                                refFld = refFld.substring(4);
                            
                            // A maximum of Integer.MAX_VALUE marks the element as unbounded, so
                            // the referenced class gets a Set of the referencing type. A minimum
                            // of 0 makes it optional.
                            refObj.addElement(new ElemAttr(
                                refFld, objType, 0, Integer.MAX_VALUE));
                        } //if
                    } //if
                } //for
            } //for

            
            // If requested to generate Hibernate files, generate them now.
            if(generateHibernate) {
                // The mapping file stays open while every class is built, and each
                // buildObjectClass call appends one class block. The finally below closes it even
                // on failure, leaving whatever was written so far.
                contextHibernate = makeHibernateMappingFile(outputDir + "/" + HIBERNATE_MAPPING_FILE);
                generatedFiles.add(outputDir + "/" + HIBERNATE_MAPPING_FILE);
                
                contextHibernate.writer.print("<hibernate-mapping package=\"");
                contextHibernate.writer.print(packageName);
                contextHibernate.writer.println("\">");
                contextHibernate.writer.println();
            }

            //4- Finally generate model
            buildModelClass(enumTypes);
 
            //5- ...then the other beasts
            for(ObjectType type : objTypes)
                buildObjectClass(type, contextHibernate);
                
            if(generateHibernate) {
                contextHibernate.writer.println("</hibernate-mapping>");
                contextHibernate.writer.println();
            } //if
        }
        catch(WITSMLModelGeneratorException e) {
            throw e;
        }
        catch(Exception e) {
            throw new WITSMLModelGeneratorException("Failed to buildObjects", e);
        }
        finally {
            if(contextHibernate!=null && contextHibernate.writer!=null) {
                try {
                    contextHibernate.writer.close();
                }
                catch(Exception e) { }
            } //if 
        } //finally 
    }
    
    private Type processType(XSTypeDefinition xsType) throws WITSMLModelGeneratorException {
        String  typeName = xsType.getName();
        // Types are cached by schema name, one instance per name. Later code relies on that
        // identity when it retargets list references.
        Type    type     = types.get(typeName);
        
        if(type==null) {
            try {
                Type newType = null;
                System.out.println("Processing type: " + xsType.getName());
                
                if(xsType instanceof XSSimpleTypeDefinition) {
                    XSSimpleTypeDefinition simpleTypeDef = (XSSimpleTypeDefinition) xsType;
                    
                    // Determine the variety and enum contents of the type
                    // so we'll now what the type represents and how to process it.
                    short          variety      = simpleTypeDef.getVariety();
                    StringList     enumList     = simpleTypeDef.getLexicalEnumeration();
                    // The enumeration test comes before the variety test, so a list or union with
                    // enumerated values still becomes an enum.
                    if(enumList.getLength() > 0) {
                        // The type we're processing is an enum type.  We'll create
                        // a pgEnumType instance reflecting the enum values so that
                        // the contents of the enum can be processed latter when
                        // we generate the enum tag.
                        EnumType pgEnumType = new EnumType(typeName, enumList);
                        
                        
                        // If there are annotations, we will need to retrieve, resolve
                        // and associate them with the Type object we're constructing.
                        XSObjectList annotations = simpleTypeDef.getAnnotations();
                        // Only a single annotation is taken; none or several leave the annotation
                        // unset.
                        if(annotations!=null && annotations.getLength()==1) {
                            XSAnnotation a = (XSAnnotation)annotations.item(0);
                            pgEnumType.setAnnotation(a.getAnnotationString());
                        } //if

                        
                        // Set the type as our current type for further processing.
                        newType = pgEnumType;
                    }
                    else if(variety==XSSimpleTypeDefinition.VARIETY_LIST || 
                                variety==XSSimpleTypeDefinition.VARIETY_UNION) {
                        // The primary XSD we're consuming uses lists and unions as 
                        // strings, so as long as I treat anything defined as a list or
                        // union as a String, We're OK.
                        newType = new DefinedType(typeName, String.class);
                    }
                    else {
                        XSSimpleType primitiveType = null;
                        
                        if(simpleTypeDef instanceof XSSimpleType) 
                            primitiveType = (XSSimpleType)simpleTypeDef;
                        
                        short primitiveKind = primitiveType.getPrimitiveKind();
                        
                        DefinedType pgDefType = null;
                        switch(primitiveKind) {
                            case XSSimpleType.PRIMITIVE_STRING:
                                pgDefType = new DefinedType(typeName, String.class);
                                break;
                            
                            case XSSimpleType.PRIMITIVE_BOOLEAN:
                                pgDefType = new DefinedType(typeName, Boolean.class);
                                break;
                            
                            case XSSimpleType.PRIMITIVE_DECIMAL:
                                pgDefType = new DefinedType(typeName, Integer.class);
                                break;
                                
                            case XSSimpleType.PRIMITIVE_FLOAT:
                                pgDefType = new DefinedType(typeName, Float.class);
                                break;
                                
                            case XSSimpleType.PRIMITIVE_DOUBLE:
                                pgDefType = new DefinedType(typeName, Double.class);
                                break;
                            
                            // dateTime, time, date and gYear all map to java.util.Date.
                            case XSSimpleType.PRIMITIVE_DATETIME:
                            case XSSimpleType.PRIMITIVE_TIME:
                            case XSSimpleType.PRIMITIVE_DATE:
                            case XSSimpleType.PRIMITIVE_GYEAR:
                                pgDefType = new DefinedType(typeName, java.util.Date.class);
                                break;
                            
                            // Any other primitive kind, such as anyURI, duration or hexBinary,
                            // ends the run here.
                            default:
                                throw new WITSMLModelGeneratorException("Unknown primitive type: " 
                                    + primitiveKind + " found with type: " + typeName);
                        } //switch
                        
                        // Records may have an attached max length which we must enforce
                        // since we are storing them to a database.
                        String facet = simpleTypeDef.getLexicalFacetValue(
                                XSSimpleTypeDefinition.FACET_MAXLENGTH);  
                        
                        // Without a maxLength facet the length stays 0, which writeHibernate
                        // treats as no limit. A non-numeric facet makes Integer.valueOf throw,
                        // ending the run through the generic catch.
                        if(facet!=null) 
                            pgDefType.setMaxLength(Integer.valueOf(facet));

                        // How about a pattern?
                        StringList patterns = simpleTypeDef.getLexicalPattern();
                        pgDefType.setPatterns(patterns);
                        
                        newType = pgDefType;
                    } //if
                }
                else if(xsType instanceof XSComplexTypeDefinition) {
                    XSComplexTypeDefinition complexTypeDef = (XSComplexTypeDefinition) xsType;
                    
                    // A non-null simple type means simple content, that is, a value that carries
                    // attributes.
                    XSSimpleTypeDefinition simpleTypeDef = complexTypeDef.getSimpleType();
                    if(simpleTypeDef!=null) {
                        // The primary XSD we're consuming uses types inlised with annotations
                        // and attributes which are what the complexTypeDef represent.
                        // I have to process the embedded type, then essentiallly attach 
                        // my attributes to that type as discrete elements so we get 
                        // persistence.
                        
                        InlineType pgIlType = new InlineType(typeName, processType(simpleTypeDef));
                        newType = pgIlType;
                        
                        
                        // If there are annotations, we will need to retrieve, resolve
                        // and associate them with the Type object we're constructing.
                        XSObjectList annotations = simpleTypeDef.getAnnotations();
                        if(annotations!=null && annotations.getLength()==1) {
                            XSAnnotation a = (XSAnnotation)annotations.item(0);
                            pgIlType.setAnnotation(a.getAnnotationString());
                        } //if
                    }
                    else {
                        ObjectType pgObjType = new ObjectType(typeName);
                        
                        // Process the particles (contained elements or types)
                        XSParticle particle = complexTypeDef.getParticle();
                        // The cast assumes the content is a model group, such as a sequence,
                        // choice or all.
                        XSModelGroup group  = (XSModelGroup)particle.getTerm();
                        XSObjectList particles = group.getParticles();
                        processParticles(pgObjType, particles);
                        newType = pgObjType;
   
                        // If there are annotations, we will need to retrieve, resolve
                        // and associate them with the Type object we're constructing.
                        XSObjectList annotations = complexTypeDef.getAnnotations();
    
                        if(annotations!=null && annotations.getLength()==1) {
                            XSAnnotation a = (XSAnnotation)annotations.item(0);

                            pgObjType.setAnnotation(a.getAnnotationString());
                        }
                    } //if
                    
                    // If the current type has any attributes, we must model them
                    // in a manner which we can later persist.  The way we do this 
                    // is to add the attributes in as elements.
                    processAttributes((ComplexType)newType, complexTypeDef.getAttributeUses());
                }
                else {
                    throw new WITSMLModelGeneratorException("Unknown Type Class:"
                                                              + xsType.getClass().getName());
                } //if
            
                type = newType;
            }
            catch(WITSMLModelGeneratorException e) {
                throw e;
            }
            catch(Exception e) {
                throw new WITSMLModelGeneratorException("Failed to processType", e);
            }
                
            // The entry is stored only after the type and all types nested in it are fully built.
            types.put(typeName, type);
        } //if
        
        return type;
    }
    
    
    private void processAttributes(ComplexType complexType, XSObjectList attribs) 
        throws WITSMLModelGeneratorException {
        int count = attribs.getLength();
        for(int i=0 ; i < count ; i++) {
            // Retrieve the next attribute and it's declaration.
            XSAttributeUse use = (XSAttributeUse)attribs.item(i);
            XSAttributeDeclaration decl = use.getAttrDeclaration();
            
            // Process the attribute's type.
            Type attribType = processType(decl.getTypeDefinition());
            
            // Get the attributes min/max occurances.
            int minOccurs = use.getRequired() ? 1 : 0;  
            int maxOccurs = 1;  //attributes can only occur once!

            // Add the element to the provided ComplexType
            ElemAttr attribEl = new ElemAttr(decl.getName(), attribType, 
                                                        minOccurs, maxOccurs);
            
            // Now see if we need to set an annotation on the declaration.
            XSAnnotation annotation = decl.getAnnotation();
            if(annotation!=null) 
                attribEl.setAnnotation(annotation.getAnnotationString());

            // Now add the element and process the next.
            complexType.addAttribute(attribEl);
        }
    }
    
    /**
     * Adds the elements described by the particles to the object type.
     * 
     * @param objType     Object type receiving the elements
     * @param particles   Particles of the object type's model group
     * @throws WITSMLModelGeneratorException
     */
    private void processParticles(ObjectType objType, XSObjectList particles) 
            throws WITSMLModelGeneratorException {
        int count = particles.getLength();
        for(int i=0 ; i < count ; i++) {
            // Retrieve the next particle and it's term.
            XSParticle particle = (XSParticle)particles.item(i);
            XSTerm     term     = particle.getTerm();

            if(term instanceof XSElementDeclaration) {
                // Get the element term for the particle and process the particles's 
                // type which is the actual WITSML object it represents.
                XSElementDeclaration elemDecl = (XSElementDeclaration)term;
                Type particleType = processType(elemDecl.getTypeDefinition());
                
                // Get the particle's min/max occurances
                int minOccurs = particle.getMinOccurs();
                // Unbounded becomes Integer.MAX_VALUE, the value later code tests for when
                // deciding to write a Set or a List.
                int maxOccurs = particle.getMaxOccursUnbounded()?Integer.MAX_VALUE : particle.getMaxOccurs();

                // Create a WITSMLElement to reflect the current particle.
                ElemAttr particleEl = new ElemAttr(
                        term.getName(), particleType, minOccurs, maxOccurs);
                
                // Note, if the current particle is an implicit  C->P relationship,
                // we need to add this type as a back ref to this particle's class
                // so that the model can be flattend within a database without the
                // need include a list class since that would be a pain to work with.
                if(particleType instanceof ObjectType) 
                    ((ObjectType)particleType).addReference(objType);
                    
                
                // Now see if we need to set an annotation on the declaration.
                XSAnnotation annotation = elemDecl.getAnnotation();
                if(annotation!=null) 
                    particleEl.setAnnotation(annotation.getAnnotationString());
                
                // Add the term to the type encapsulating it.
                objType.addElement(particleEl);
            }
            else if(term instanceof XSModelGroup) {
                // I haven't seen this one yet, so it could be a group within a 
                // group.  So, I'll handle that here.   
                XSModelGroup modelGroup = (XSModelGroup)term;
                XSObjectList list = modelGroup.getParticles();
                // Nested groups are flattened: their elements are added directly to objType in
                // order, and the group's own occurrence bounds are not applied.
                processParticles(objType, list);
            }
            else {
                // Must be a wildcard.
                XSWildcard wildCard = (XSWildcard)term;
                
                // Get the nameString type so that we can add it as a String.
                Type particleType = types.get("nameString");
                
                // Get the particle's min/max occurances
                int minOccurs = particle.getMinOccurs();
                // Only one value is kept, whatever the wildcard's maxOccurs.
                int maxOccurs = 1;

                // Create a WITSMLElement to reflect the current particle.
                ElemAttr particleEl = new ElemAttr("value", particleType, minOccurs, maxOccurs);
                
                
                // Now see if we need to set an annotation on the declaration.
                XSAnnotation annotation = wildCard.getAnnotation();
                if(annotation!=null) 
                    particleEl.setAnnotation(annotation.getAnnotationString());
                
                // Add the term to the type encapsulating it.
                objType.addElement(particleEl);
            } //if
        }
    }
    
    /**
     * Writes the model class holding all the enum types.
     * 
     * @param enumTypes   Set containing all the enum types.
     * @throws WITSMLModelGeneratorException
     */
    private void buildModelClass(Set<EnumType> enumTypes) throws WITSMLModelGeneratorException {
        OutputContext context = null;
        
        try {
            String fileName   = MODEL_CLASS_NAME + JAVA_SOURCE_EXT;
            String pathName   = outputDir + "/" + fileName;
            // WITSMLModel gets no base class or interfaces. All enums are written into it as
            // nested enums, which is why classes with enum fields import WITSMLModel.*.
            context = makeClassFile(pathName, MODEL_CLASS_NAME, null, null, 
                                        new String[] {"WITSML Model Class"});

            makeClassFileHeader(context);
            
            // Now walk all the entries in the enum set we got and write the enum 
            // code for each enum directly to the file.
            Iterator<EnumType> itor = enumTypes.iterator();
            while(itor.hasNext()) {
                EnumType enumType = itor.next();
                
                enumType.writeCode(context);
                context.writer.println();
            }

            context.writer.println();
            context.writer.println("}");
            
            // The path is added only after the closing brace is written.
            generatedFiles.add(pathName);
        }
        catch(WITSMLModelGeneratorException e) {
            throw e;
        }
        catch(Exception e) {
            throw new WITSMLModelGeneratorException("Failed to build model class");
        }
        finally {
            if(context!=null && context.writer!=null) {
                try {
                    context.writer.close();
                }
                catch(Exception e) { }
            } //if 
        } //finally
    }
    
    /**
     * Writes the class file of an object type and, if requested, its Hibernate mapping.
     * 
     * @param objType      Object type to write
     * @param hbmContext   Hibernate mapping context, or null
     * @throws WITSMLModelGeneratorException
     */
    private void buildObjectClass(ObjectType objType, OutputContext hbmContext) 
            throws WITSMLModelGeneratorException {
        OutputContext context = null;
        
        try {
            // Get the identifier for the class and if this object is part of a 
            // definition, we're going to strip off the outer name so that later
            // references to this class will not need to reflect the outer package
            // or xs type name defining the object.
            String className = objType.getIdentifier();

            // The identifier made earlier keeps the schema prefix, so "obj_wellbore" became
            // "Obj_wellbore". Everything after the first '_' is kept and recapitalized, giving
            // "Wellbore". The stripped name is stored back so classes written later that read this
            // type's identifier get the short name.
            int p = className.indexOf("_");
            if(p!=-1) {
                className = className.substring(p+1);
                className = makeIdentifier(className, false, false);
                objType.setIdentifier(className);
            }
            
            //output to log
            System.out.println("Building Class: " + className + "(" + objType.getName() + ")");
            
            Class   superClass = null;
            Class[] interfaces = null;
            
            // Now actually create the class impl.  Based on the base class object
            // passed in, we will determine if the base class is an interface or a 
            // class and create an appropriate class ref.
            if(baseClass!=null) {
                // An interface base becomes the only implemented interface; a class base becomes
                // the superclass.
                if(baseClass.isInterface()) {
                    // Add the one and only interface.
                    interfaces = new Class[] { baseClass };
                }
                else {
                    // Set the baseClass as the superClass.
                    superClass = baseClass;
                }
            } //if

            // Create a path file name for the class to be created and
            // see if we've already processed this file.  If we processed
            // it once already, we're done and we'll return.
            String pathName = outputDir + "/" + className + JAVA_SOURCE_EXT;
            // Two object types whose stripped names coincide map to the same file. Only the first
            // is written; the later one, including its Hibernate block, is skipped.
            if(generatedFiles.contains(pathName))
                return;
            
            
            // Create the actual class file and set up to write members
            // to the class file.
            context = makeClassFile(pathName, className, superClass, interfaces, 
                                                                new String[] { className + " Class"});
            
            StringBuffer classBuffer = new StringBuffer(1024);
            
            if(hbmContext!=null) {
                // We're generating a Hibernate mapping file.  The Hibernate
                // tags for this class are collected in the mapping context's
                // attributes buffer as we write the object's members.
                context.hibernate = hbmContext.attributes;
                context.hibernate.setLength(0);
            } //if
            
            // Every object must have a uid attribute, so we'll add one to
            // the end of the attribute list if it is missing.
            if(objType.getAttribute("uid") == null) {
                Type stringType = types.get("uidString");
                objType.addAttribute(new ElemAttr("uid", stringType, 0, 1));
            }

            
            // Write the fields which are the unique part of each entry in
            // the objType list.  The fields written will end up stored into
            // context.attributes buffer after processing and needs to be 
            // retrieved for proper placement.
            int count = objType.getAttributeCount();
            
            if(count > 0) {
                classBuffer.append(TAB_SPACES);
                classBuffer.append("/**");
                classBuffer.append(LINE_SEPARATOR);
                classBuffer.append(TAB_SPACES);
                classBuffer.append(" * Attributes");
                classBuffer.append(LINE_SEPARATOR);
                classBuffer.append(TAB_SPACES);
                classBuffer.append(" */");
                classBuffer.append(LINE_SEPARATOR);
                
                for(int i=0 ; i < count ; i++) {
                    ElemAttr element = objType.getAttribute(i);
                    element.writeCode(context);
                }

                classBuffer.append(context.attributes);
                classBuffer.append(LINE_SEPARATOR);
                classBuffer.append(LINE_SEPARATOR);
            } //if
            
            // Now, write the references back to other classes.  These fields will
            // be added to the buffer so when we complete this object, we'll need
            // to retrieve the attributes buffer and add it to the classBuffer 
            // along with the annotations for the attributes.
            context.attributes.setLength(0);
            objType.writeReferences(context);
            
            if(context.attributes.length() > 0) {
                classBuffer.append(TAB_SPACES);
                classBuffer.append("/**");
                classBuffer.append(LINE_SEPARATOR);
                classBuffer.append(TAB_SPACES);
                classBuffer.append(" * References ");
                classBuffer.append(LINE_SEPARATOR);
                classBuffer.append(TAB_SPACES);
                classBuffer.append(" */");
                classBuffer.append(LINE_SEPARATOR);
                classBuffer.append(context.attributes);
                classBuffer.append(LINE_SEPARATOR);
                classBuffer.append(LINE_SEPARATOR);
            } //if
            

            // Now, write all the elements stored for this object.
            count = objType.getElementCount();
            if(count > 0) {
                classBuffer.append(TAB_SPACES);
                classBuffer.append("/**");
                classBuffer.append(LINE_SEPARATOR);
                classBuffer.append(TAB_SPACES);
                classBuffer.append(" * Elements");
                classBuffer.append(LINE_SEPARATOR);
                classBuffer.append(TAB_SPACES);
                classBuffer.append(" */");
                classBuffer.append(LINE_SEPARATOR);
                
                context.attributes.setLength(0);
                
                for(int i=0 ; i < count ; i++) {
                    ElemAttr element = objType.getElement(i);
                    element.writeCode(context);
                }

                classBuffer.append(context.attributes);
                classBuffer.append(LINE_SEPARATOR);
                classBuffer.append(LINE_SEPARATOR);
            } //if

            
            // Write out any imports that are required.
            makeClassFileHeader(context);
            
            // Dump the buffer to the file.
            context.writer.append(classBuffer.toString());
            
            // Write the default constructor.
            context.writer.print(TAB_SPACES);
            context.writer.print("public ");
            context.writer.print(className);
            // The generated constructor calls super(), so a class used as base needs an accessible
            // no-argument constructor.
            context.writer.println("() { super(); }");
            context.writer.println();
            context.writer.println();

            
            // Finally, write out additional methods.  These have nothing to do
            // with the class attribs other than external requirements on the 
            // object*s.  
            Method m[] = baseClass.getDeclaredMethods();

            // Override the WITSML type methods if the base class declares them.
            boolean foundWITSMLType = false;
            boolean foundWITSMCContainerType = false;
            
            for(int i=0 ; i < m.length ; i++) {
                String name = m[i].getName();
                
                if(name.equals("getWITSMLType"))
                    foundWITSMLType = true;
                else if(name.equals("getWITSMLContainerType"))
                    foundWITSMCContainerType = true;
            }

            if(foundWITSMLType) {
                // Example: className "Wellbore" returns "wellbore"; the container method below
                // returns "wellbores".
                objType.writeMethod(context.methods, "String", "getWITSMLType", 
                        null, new String[] { "return \"" + Character.toLowerCase(className.charAt(0)) +
                                       className.substring(1) + "\";" });
            }
                    
            if(foundWITSMCContainerType) {
                objType.writeMethod(context.methods, "String", "getWITSMLContainerType", 
                        null, new String[] { "return \"" + Character.toLowerCase(className.charAt(0)) +
                                   className.substring(1) + "s\";" });
            }
            
            if(context.methods.length() > 0) {
                context.writer.print(TAB_SPACES);
                context.writer.println("/**");
                context.writer.print(TAB_SPACES);
                context.writer.println(" * Methods");
                context.writer.print(TAB_SPACES);
                context.writer.println(" */");
                
                context.writer.println(context.methods.toString());
            }
            
            context.writer.println();
            context.writer.println("}");
            

            if(hbmContext!=null) {
                hbmContext.writer.print(TAB_SPACES);
                hbmContext.writer.print("<class name=\"");
                hbmContext.writer.print(className);
                hbmContext.writer.println("\">");
                
                // This copies the tags collected in context.hibernate while the members were
                // written into this class's block.
                hbmContext.writer.print(context.hibernate.toString());
                
                hbmContext.writer.print(TAB_SPACES);
                hbmContext.writer.println("</class>");
                hbmContext.writer.println();
            } //if
            
            // The path is recorded only after a complete write, so the duplicate test above sees
            // only finished classes.
            generatedFiles.add(pathName);
        }
        catch(WITSMLModelGeneratorException e) {
            throw e;
        }
        catch(Exception e) {
            throw new WITSMLModelGeneratorException("Failed to build model class", e);
        }
        finally {
            if(context!=null && context.writer!=null) {
                try {
                    context.writer.close();
                }
                catch(Exception e) { }
            } //if 
        } //finally
    }

    /**
     * Open the named file and creats necessary header information for the file.
     *
     * @param fileName	            Name of the file to be created
     * @param clazz                 Class (name) to be written to the file
     * @param baseClass             Super class to extend
     * @param iface                 Interfaces implemented
     * @param comments              Comments to be added to the file
     * @return                      Context data needed for further operations
     */
    private OutputContext makeClassFile(String fileName, String clazz, 
                                 Class baseClass, Class[] iface,
                                 String[] comments) 
            throws WITSMLModelGeneratorException {
        PrintWriter writer = null;
        StringBuffer header = null;
        
        try {
            File f = new File(fileName);
            // createNewFile returns false when the file already exists, which ends the whole run
            // with a failure. The output directory must therefore not hold files of the same
            // names. In that case the writer is still null, so nothing is closed below.
            if(f.createNewFile()) {
                writer = new PrintWriter(f);

                //1- Write copyright
                writer.println(COPYRIGHT);
                
                //2- Write package directive
                writer.print("package ");
                writer.print(packageName);
                writer.println(";");
                writer.println();
                
                //3- If we are extending some class besides java.lang.Object, 
                //   we need to import the class named to extend if it is not 
                //   in our package.
                if(baseClass!=null && !baseClass.getPackage().getName().equals(packageName)) {
                    writer.print("import ");
                    writer.print(baseClass.getName());
                    writer.println(";");
                } //if
                
                if(iface!=null) {
                    for(int i=0 ; i < iface.length ; i++) {
                        if(!iface[i].getPackage().getName().equals(packageName)) {
                            writer.print("import ");
                            writer.print(iface[i].getName());
                            writer.println(";");
                        } //if
                    } //for
                } //if
                
                //4- Now buffer the class's header with the comments too.
                header = new StringBuffer();
                header.append("/**");
                header.append(LINE_SEPARATOR);
                
                if(comments!=null) {
                    for(int i=0 ; i < comments.length ; i++) {
                        header.append(" * ");
                        header.append(comments[i]);
                        header.append(LINE_SEPARATOR);
                    } //for
                } //if
                
                header.append(" * @author ");
                header.append(this.getClass().getName());
                header.append(LINE_SEPARATOR);
                header.append(" */");
                header.append(LINE_SEPARATOR);
                header.append("public class ");
                header.append(clazz);
                header.append(" ");
                
                //5- Add extends information if applicable.
                if(baseClass!=null) {
                    header.append("extends ");
                    header.append(baseClass.getSimpleName());
                    header.append(" ");
                }

                //6- Add implemented interface information if applicable.
                if(iface!=null) {
                    header.append("implements ");
                    for(int i=0 ; i < iface.length ; i++) {
                        if(i > 0)
                            header.append(", ");
                        
                        header.append(iface[i].getSimpleName());
                    }
                    header.append(" ");
                }
                
                //7- Write class name with extends clause.
                header.append("{");
                header.append(LINE_SEPARATOR);
                header.append(LINE_SEPARATOR);
            }
            else
                throw new Exception();
        }
        catch(Exception e) {
            if(writer!=null) {
                try {
                    writer.close();
                }
                catch(Exception e2) { }
            } //if
            
            throw new WITSMLModelGeneratorException("Failed to create file: " + fileName);
        }
        
        OutputContext context = new OutputContext(writer);
        
        // Buffer the header to it can go down later when all the elements are known.
        context.header = header;
        
        return context;
    }
    
    /**
     * Writes the pending imports and the buffered class header.
     * 
     * @param context   Context of the class file being written
     * @throws WITSMLModelGeneratorException
     */
    private void makeClassFileHeader(OutputContext context) throws WITSMLModelGeneratorException
    {
        boolean written = false;
        
        // importModel is set by EnumType.writeElement when a field of an enum type is written.
        if(context.importModel) {
            // Write import for the model class since we'll be referencing it.
            context.writer.print("import ");
            context.writer.print(packageName);
            context.writer.print('.');
            context.writer.print(MODEL_CLASS_NAME);
            context.writer.println(".*;");
            written = true;
        } //if

        if(context.importClasses!=null) {
            // Process all the imports that are pending.
            for(Class c : context.importClasses) {
                context.writer.print("import ");
                context.writer.print(c.getName());
                context.writer.println(";");
            }
            
            written = true;
        } //if

        
        // Now wrap up with the header information set to break up the class code.
        if(context.header!=null) {
            // A blank line separates imports from the header only when an import was written.
            if(written)
                context.writer.println();
            
            context.writer.print(context.header.toString());
        } //if
     }
    
    /**
     * Creates the Hibernate mapping file and writes its XML header.
     * 
     * @param pathName   Path of the file to be created
     * @return           Context for the mapping file
     * @throws WITSMLModelGeneratorException
     */
    private OutputContext makeHibernateMappingFile(String pathName) throws WITSMLModelGeneratorException {
        PrintWriter writer = null;
        
        try {
            File f = new File(pathName);
            // As in makeClassFile, an existing mapping file ends the run.
            if(f.createNewFile()) {
                writer = new PrintWriter(f);

                writer.println(XML_HEADER);
                writer.println(HIBERNATE_MAPPING_HEADER);
                writer.println();
            }
            else
                throw new Exception();
        }
        catch(Exception e) {
            if(writer!=null) {
                try {
                    writer.close();
                }
                catch(Exception e2) { }
            } //if
            
            throw new WITSMLModelGeneratorException("Failed to create file: " + pathName);
        }
        
        return new OutputContext(writer);
    }

    /** 
     * Static logical method used to validate identifiers we apply to 
     * classes, enums, fields, etc. (Shows up more then once which prompted
     * this code to not be duplicated.)
     * 
     */
    public static final boolean isValidIdentifier(String text) {
        if(text==null)
            return false;
        
        // An empty string is not a valid identifier.
        boolean valid = text.length() > 0;
        
        for(int i = 0, size = text.length() ; i < size && valid ; i++) {
            char ch = text.charAt(i);
                
            if(i==0)
                valid = Character.isJavaIdentifierStart(ch);
            else
                valid = Character.isJavaIdentifierPart(ch);
        } //for
        
        return valid;
    }
    
    /** 
     * Static logical method to validate package names.  Shows up more then 
     * once which prompted this code to not be duplicated.
     * 
     */
    public static final boolean isValidPackage(String packageId) {
        boolean valid = false;
        
        if(packageId!=null  && packageId.length() > 0) {
            // Example: "a..b" gives an empty middle field and fails. "." alone splits to an empty
            // array and fails. "com.example.model" passes.
            String[] fields = packageId.split("\\.");
            valid = (fields != null && fields.length > 0);
        
            for(int i = 0 ; i < fields.length && valid ; i++)
                valid = isValidIdentifier(fields[i]);
        } //if
        
        return valid;
    }
    
    /**
     * Static method which constructs a legal Java identifer name from
     * the provided name argument passed in.  
     * 
     * This method will handle the following cases:
     *     a. String starts with 0-9.  The digit is spelled out (ZERO..NINE); if
     *        the first character is '1' and the second char is '0', the name
     *        will start with 'TEN'.  A '_' separator follows if more characters
     *        remain.
     *     b. String starts with an invalid java identifier char.  The char is
     *        dropped ('%' becomes 'PERCENT') and a '_' separator follows if the
     *        string is longer than one character.
     *     c. Later characters which are not valid java identfier chars are
     *        replaced by a single '_', or dropped if they are the last char.
     *     d. The first valid character is capitalized unless noInitCap is set.
     *     
     * @param name              The name you'ld like to translate to a legal java identifier
     * @param noInitCap         Keep the case of the first character
     * @param capIntermediates  Capitalize all following valid characters
     * @return  Name in legal java identifier format
     * @throws WITSMLModelGeneratorException if no legal identifier could be made
     */
    
    public static final String makeIdentifier(String name, 
            boolean noInitCap, boolean capIntermediates) throws WITSMLModelGeneratorException {
        StringBuffer buff = new StringBuffer(name.length() + 6);
        
        for(int i = 0, size = name.length() ; i < size ; i++) {
            char ch = name.charAt(i);
                
            if(i==0) {
                if(Character.isDigit(ch)) {
                    switch(ch) {
                        case '0':
                            buff.append("ZERO");
                            break;
                            
                        case '1':
                            // Example: "10ft" gives "TEN"; i++ consumes the '0', then "_" and the
                            // rest follow, giving "TEN_ft", or "TEN_FT" with capIntermediates.
                            // Only the first digit is spelled out, so "25" gives "TWO_5".
                            if(1 < size && name.charAt(1)=='0') {
                                buff.append("TEN");
                                i++;
                            }
                            else
                                buff.append("ONE");
                            break;
                            
                        case '2':
                            buff.append("TWO");
                            break;
                        
                        case '3':
                            buff.append("THREE");
                            break;
                            
                        case '4':
                            buff.append("FOUR");
                            break;
                            
                        case '5':
                            buff.append("FIVE");
                            break;
                            
                        case '6':
                            buff.append("SIX");
                            break;
                            
                        case '7':
                            buff.append("SEVEN");
                            break;
                            
                        case '8':
                            buff.append("EIGHT");
                            break;
                            
                        case '9':
                            buff.append("NINE");
                            break;
                            
                        default:
                            break;
                    } //switch
                    
                    // Add a separator to the name if we have another char.
                    if(i+1 < size)
                        buff.append("_");
                    continue;
                }
                else if(!Character.isJavaIdentifierStart(ch)) {
                    // Any other invalid leading character is dropped, leaving only the separator.
                    // Examples: "%" alone gives "PERCENT", "%rate" gives "PERCENT_rate" and "-x"
                    // gives "_x".
                    if(ch=='%')
                        buff.append("PERCENT");
                    
                    // Add a separator to the name.
                    if(size > 1)
                        buff.append("_");
                    continue;
                }
                else { 
                    // Valid ch or capped down below.
                    if(!noInitCap)
                        ch = Character.toUpperCase(ch);
                } // Valid
            } 
            else if(!Character.isJavaIdentifierPart(ch)) {
                int len = buff.length();
                // A run of invalid characters leaves one '_', and a trailing invalid character is
                // dropped. Examples: "m/s" gives "M_s", "a//b" gives "A_b" and "ft." gives "Ft".
                if(
                    (len > 0 && buff.charAt(len - 1)=='_') ||
                    (i==(size - 1))) {
                    // Skip invalid chars and skip chars if we end with
                    // one.
                    continue;
                }
                    
                // Replace the char with a seperator.
                ch = '_';
                
            }
            // Valid ch or capped down below.
            else if(capIntermediates)
                ch = Character.toUpperCase(ch);
            
            // Add the valid char to the buffer.
            buff.append(ch);
        } //for

        String id = buff.toString();
        // An empty name leaves an empty buffer, which fails here instead of emitting an unusable
        // identifier.
        if(!isValidIdentifier(id))
            throw new WITSMLModelGeneratorException("makeIdentifier(" + name + ") failed with: " + id);
        
        return id;
    }
    
    /**
     * Per-file state for one generated file. Fields collect in attributes, accessors in methods,
     * and the class header waits in header. hibernate, when set, points at the mapping file's
     * shared buffer. Imports are recorded in importClasses and importModel and written by
     * makeClassFileHeader.
     */
    private final class OutputContext {
        public PrintWriter writer;
        public StringBuffer attributes;
        public StringBuffer methods;
        public StringBuffer hibernate;
        public StringBuffer header;
        public Set<Class>   importClasses;
        public boolean      importModel;
        
        OutputContext(PrintWriter writer) {
            this.writer = writer;
            attributes = new StringBuffer(100);
            methods    = new StringBuffer(2048);
        }
        
        public void addImportClass(Class def) {
            if(importClasses==null) {
                // Imports are ordered by fully qualified name, so they come out sorted and each
                // class appears only once.
                importClasses = new TreeSet<Class>(new Comparator<Class>() {
                    public int compare(Class c1, Class c2) {
                        return c1.getName().compareTo(c2.getName());
                    }
                });
            } //if

            importClasses.add(def);
        }
    }
    
    /**
     * This class is an abstract class which represents a WITSML type.
     * Descendants of Type are what I use to hold all the information
     * which make up the schema definitions and/or will contain the
     * contents of the schema's type tag, but in a class it's length, 
     * max occurances, name, type, description, etc.
     * 
     */
    abstract class Type implements Comparable<Type> {
        private final String name;
        private String identifier;
        private String annotation;
        
        Type(String name) {
            this.name = name;
        }
        
        public final String getName() {
            return name;
        }
        
        public final String getIdentifier() {
            return identifier;
        }
        
        public final void setIdentifier(String ident) {
            this.identifier = ident;
        }
        
        public final String getAnnotation() {
            return annotation;
        }
        
        public final void setAnnotation(String annotation) {
            this.annotation = annotation;
        }
        
        public final String toString() {
            return name;
        }

        /**
         * Two types with equal identifiers compare as 0, so a TreeSet keeps only the first of
         * them.
         */
        public final int compareTo(Type o) {
            // Compare using the identifiers if we have 'em, else use names.
            if(identifier==null || o.getIdentifier()==null)
                return name.compareTo(o.getName());
            
            return identifier.compareTo(o.getIdentifier());
        }
        
        /**
         * The base writers do nothing; each subclass that is written overrides the ones it needs.
         */
        public void writeCode(OutputContext context) throws WITSMLModelGeneratorException {
        }
        
        public void writeElement(OutputContext c, String name, ElemAttr member, 
                             boolean isFinal, boolean isProtected) throws WITSMLModelGeneratorException {
        }
        
        public void writeHibernate(OutputContext c, String p0, ElemAttr p1) 
                throws WITSMLModelGeneratorException {
        }

        /**
         * Method for adding a field to the current class using the
         * information passed as arguments.
         * 
         * @param buff       Buffer receiving the field
         * @param type       Type name for the field
         * @param name       Name for the field itself.
         * @param value      Initial value of the field, or null
         * @param commented  Field is commented out (true) or active (false)
         */
        public final void writeField(StringBuffer buff, String type, String name,
                             String value, boolean commented) throws WITSMLModelGeneratorException {
            buff.append(TAB_SPACES);
            
            if(commented)
                buff.append("// ");
            
            buff.append("private ");
            buff.append(type);
            buff.append(" ");
            buff.append(name);
            
            if(value!=null) {
                buff.append(" = ");
                buff.append(value);
            } //if
            
            buff.append(";");
            buff.append(LINE_SEPARATOR);
        }
        
        
        public final void writeField(StringBuffer buff, String type, String name) 
            throws WITSMLModelGeneratorException {
            writeField(buff, type, name, null, false);
        }
        
        
        /**
         * Method for adding the get and set methods for the class's fields.
         * 
         * @param buff          Buffer receiving the method
         * @param returns       Return type of the method
         * @param name          Name of the method
         * @param paramList     Type/name pairs of the parameters (null for none)
         * @param bodyLine      Lines of the method body
         * @param isFinalized   Method is protected (true) or public (false)
         * @param commented     Method is commented (true) or active (false)
         */
        public final void writeMethod(StringBuffer buff, String returns, String name,
                                String[][] paramList, String[] bodyLine, 
                                boolean isFinalized, boolean commented) {
            buff.append(TAB_SPACES);
            if(commented)
                buff.append("// ");
                
            if(isFinalized)
                buff.append("protected final ");
            else
                buff.append("public final ");
            
            buff.append(returns);
            buff.append(' ');
            buff.append(name);
            buff.append('(');
            
            if(paramList!=null) {
                for(int i=0 ; i < paramList.length ; i++) {
                    if(i > 0)
                        buff.append(',');
                    
                    buff.append(paramList[i][0]);
                    buff.append(' ');
                    buff.append(paramList[i][1]);
                }
            }
            
            buff.append(") {");
            buff.append(LINE_SEPARATOR);
            
            if(bodyLine!=null) {
                for(int i=0 ; i < bodyLine.length ; i++) {
                    buff.append(TAB_SPACES);
                    if(commented)
                        buff.append("// ");
                    
                    buff.append(TAB_SPACES);
                    buff.append(bodyLine[i]);
                    buff.append(LINE_SEPARATOR);
                } //for 
            } //if
            
            buff.append(TAB_SPACES);
            if(commented)
                buff.append("// ");
            buff.append('}');
            buff.append(LINE_SEPARATOR);
            buff.append(LINE_SEPARATOR);
        }
        
        public final void writeMethod(StringBuffer buff, String returns, String name,
                String[][] paramList, String[] bodyLine) {
            writeMethod(buff, returns, name, paramList, bodyLine, false, false);
        }
    }
    
    final class EnumType extends Type {
        private final StringList values;
        
        EnumType(String name, StringList values) {
            super(name);
           
            this.values = values;
        }
        
        public final StringList getValues() {
            return values;
        }
        
        public void writeCode(OutputContext context) throws WITSMLModelGeneratorException {
            String eType = null;
            
            eType = getIdentifier();
            if(eType==null) { 
                eType = makeIdentifier(getName(), false, false);
                setIdentifier(eType);
            } //if
            
            context.writer.print(TAB_SPACES);
            context.writer.print("public enum ");
            context.writer.print(eType);
            context.writer.println(" {");
            
            TreeSet<String> ids = new TreeSet<String>();
            int count = values.getLength();
            
            // In the uom enums, values can differ only in the case of their
            // first letter (M/m), which would give duplicate constants since
            // the constants are capitalized.  To keep them unique, in the uom
            // types only, a value starting with 'M' gets MEGA in place of the M.
            boolean isUom = eType.contains("Uom"); 
            for(int i=0; i<count ; i++) {
                String value = values.item(i);

                // capIntermediates upper-cases the whole value, so "ft" and "FT" yield the same
                // constant and the duplicate check below ends the run.
                String constantVal = makeIdentifier(value, false, true);

                if(isUom && value.startsWith("M")) {
                    char ch = value.charAt(0);
                    ch = Character.toUpperCase(ch);
                    String uc = ch + value.substring(1);
                    if(values.contains(uc)) {
                        // Example: in a Uom enum holding "M" and "m", "m" becomes M and "M"
                        // becomes MEGA. "MPa" becomes MEGAPA.
                        constantVal = "MEGA" + constantVal.substring(1);
                    } //if
                } //if
                
                if(ids.contains(constantVal))
                    throw new WITSMLModelGeneratorException("Duplicate enum ids(" + constantVal + ") generated for: " + eType);
                
                
                if(i>0)
                    context.writer.println(",");
    
                context.writer.print(TAB_SPACES); 
                context.writer.print(TAB_SPACES); 
                context.writer.print(constantVal);
                context.writer.print("(\"");
                // Each constant keeps the original schema value as desc, and toString returns it,
                // so the schema spelling survives the renaming.
                context.writer.print(value);
                context.writer.print("\")");
                
                ids.add(constantVal);
            }
            
            context.writer.println(";");
            context.writer.println();
            context.writer.print(TAB_SPACES); 
            context.writer.print(TAB_SPACES); 
            context.writer.println("private String desc;");
            context.writer.print(TAB_SPACES); 
            context.writer.print(TAB_SPACES); 
            context.writer.print("private ");
            context.writer.print(eType);
            context.writer.println("(final String desc) { this.desc = desc; }");
            context.writer.print(TAB_SPACES); 
            context.writer.print(TAB_SPACES); 
            context.writer.println("public String toString() { return desc; }");
            
            context.writer.print(TAB_SPACES); 
            context.writer.println("}");
        }
        
        public void writeElement(OutputContext context, String name, ElemAttr el, 
                          boolean isFinal, boolean isProtected) throws WITSMLModelGeneratorException {
            // Enums are nested in WITSMLModel, so any class with an enum field needs that import.
            context.importModel = true;
            
            String type = getIdentifier();
            if(type==null) {
                type = makeIdentifier(getName(), false, false);
                setIdentifier(type);
            }
            
            String Name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            writeField(context.attributes, type, name);
            
            if(context.hibernate!=null)
                writeHibernate(context.hibernate, type, name);
            
            writeMethod(context.methods, type, "get" + Name, null, new String[] { "return " + name + ";"}, isFinal, false);
     
            String[] body = null;
            
            // Required enum fields get a null check in the setter; optional ones accept null.
            if(!el.isOptional()) {
                body = new String[] {
                    "if(" + name + "==null) {",
                    "    throw new NullPointerException(\"" + name + " cannot be null\");",
                    "}",
                    "this." + name + " = " + name + ";"
                };
            }
            else
                body = new String[] { "this." + name + " = " + name + ";" };
            
            writeMethod(context.methods, "void", "set" + Name, new String[][] { {type, name} }, body, isProtected, false);
        }
        
        public void writeHibernate(StringBuffer buff, String type, String name) 
               throws WITSMLModelGeneratorException {
            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
            
            buff.append("<property name=\"");
            buff.append(name);
            buff.append("\"/>");
            buff.append(LINE_SEPARATOR);
        }
    }

    final class DefinedType extends Type {
        private final Class javaClass;
        private StringList patterns;
        private int maxLength;
        
        DefinedType(String name, Class javaClass) {
            super(name);
            this.javaClass = javaClass;
        }
        
        public final Class getJavaClass() {
            return javaClass;
        }
        
        public final StringList getPatterns() {
            return this.patterns;
        }
        
        public final void setPatterns(StringList list) {
           this.patterns = list;
        }
        
        public final int getMaxLength() {
            return this.maxLength;
        }
        
        public final void setMaxLength(int max) {
            this.maxLength = max;
        }
        
        /**
         * Numbers and Boolean become primitives, which cannot hold null. No null checks or Lists
         * are written for them.
         */
        public final boolean isObject() {
            // Numbers and booleans are written as primitive types.
            return !(Number.class.isAssignableFrom(javaClass) || 
                javaClass == Boolean.class);
        }
        
        /**
         * Example: Integer gives "int", Double "double", Float "float" and Boolean "boolean";
         * String and Date keep their simple names.
         */
        public final String getTypeName() {
            String typeName = javaClass.getSimpleName();
            if(Number.class.isAssignableFrom(javaClass)) {
                char ch = typeName.charAt(0);
                ch = Character.toLowerCase(ch);
                
                typeName = ch + typeName.substring(1);
                
                if(typeName.equals("integer"))
                    typeName = "int";
            }
            else if (javaClass == Boolean.class) 
                typeName = "boolean";

            return typeName;
        }
        
        /**
         * Primitive fields cannot be null, so int starts at Integer.MAX_VALUE and double at
         * Double.NaN to mark an unset value. Other types get no initializer.
         */
        public final String getTypeValue() {
            String typeName = javaClass.getSimpleName();
            
            if(Number.class.isAssignableFrom(javaClass)) {
                char ch = typeName.charAt(0);
                ch = Character.toLowerCase(ch);
                
                typeName = ch + typeName.substring(1);
                
                if(typeName.equals("integer"))
                    return "Integer.MAX_VALUE";
                else  if(typeName.equals("double"))
                    return "Double.NaN";
            } //if
            
            return null;
        }
        
        
        public void writeElement(OutputContext context, String name, ElemAttr el, 
                                                    boolean isFinal, boolean isProtected) 
                throws WITSMLModelGeneratorException {
            boolean   isObject  = isObject();
            String    type      = getTypeName();
            
            // Check for special case Date.
            if(javaClass==java.util.Date.class)
                context.addImportClass(Date.class);
            
            // Handle lists
            boolean isList = el.getMaxOccurs()==Integer.MAX_VALUE;
            // A List needs an object element type, so an unbounded primitive ends the run.
            // Example: "comment" of type String becomes "commentList" of type List<String>.
            if(isList) {
                if(isObject) {
                    type = "List<" + type + ">";
                    name = name + "List";
                    context.addImportClass(List.class);
                }
                else
                    throw new WITSMLModelGeneratorException("List only supported for Object types, not " + type);
            } //if
            
            String Name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            String[][] methodParams = null;
            String typeValue = getTypeValue();
                
            writeField(context.attributes, type, name, typeValue, false);
            
            if(context.hibernate!=null) {
                // The list mapping takes the element type name, not the List<...> declaration.
                if(!isList)
                    writeHibernate(context.hibernate, type, name);
                else
                    writeHibernateList(context.hibernate, getTypeName(), name);
            }

            writeMethod(context.methods, type, "get" + Name, 
                    methodParams, new String[] { "return " + name + ";"}, isFinal, false);

            String[] body = null;
            
            // Required object fields must not be set to null.
            if(isObject && !el.isOptional()) {
                body = new String[] {
                    "if(" + name + "==null) {",
                    "    throw new NullPointerException(\"" + name + " cannot be null\");",
                    "}",
                    "this." + name + " = " + name + ";" };
            }   
            else {
                body = new String[] { "this." + name + " = " + name + ";" };
            } //if
            
            writeMethod(context.methods, "void", "set" + Name, 
                                new String[][] { {type, name} }, body, isProtected, false);
        }
        
        public void writeHibernate(StringBuffer buff, String type, String attrName) 
               throws WITSMLModelGeneratorException {
            
            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
            
            // uid becomes the Hibernate id with its type's first letter lower-cased ("String"
            // gives "string") and the uuid generator. Every other field becomes a property.
            if(attrName.equals("uid")) {
                buff.append("<id name=\"");
                buff.append(attrName);
                buff.append("\" type=\"");
                buff.append(Character.toLowerCase(type.charAt(0)));
                buff.append(type.substring(1));
                buff.append("\">");
                buff.append(LINE_SEPARATOR);
                
                // Generate the appropriate ID generator tag.
                buff.append(TAB_SPACES);
                buff.append(TAB_SPACES);
                
                buff.append(TAB_SPACES);
                buff.append("<generator class=\"");
                buff.append(HIBERNATE_ID_GENERATOR);
                buff.append("\"/>");
                buff.append(LINE_SEPARATOR);
                
                buff.append(TAB_SPACES);
                buff.append(TAB_SPACES);
                
                buff.append("</id>");
                buff.append(LINE_SEPARATOR);
            }
            else {
                buff.append("<property name=\"");
                buff.append(attrName);
                buff.append("\"");
                
                // Dates are mapped to the Hibernate date type, and Strings
                // get their max length if one is known.
                if(type.equals("Date"))
                    buff.append(" type=\"date\"");
                else if(type.equals("String") && maxLength > 0) {
                    buff.append(" length=\"");
                    buff.append(maxLength);
                    buff.append("\"");
                } //if
                
                buff.append("/>");
            } //if
            
            buff.append(LINE_SEPARATOR);
        }
        
        public void writeHibernateList(StringBuffer buff, String type, String attrName) 
            throws WITSMLModelGeneratorException {
            // Lists are a little bit more complicated - we need to use a <list>
            // construct to manage the persistence of lists.
            
            if(type.equals("String"))
                type = "string";
            
            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
            buff.append("<list name=\"");
            buff.append(attrName);
            buff.append("\">");
            buff.append(LINE_SEPARATOR);

            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
            // Rows are keyed by the uid column and ordered by listindex, which keeps the list
            // order.
            buff.append("<key column=\"uid\"/>");
            buff.append(LINE_SEPARATOR);
            
            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
            buff.append("<list-index column=\"listindex\"/>");
            buff.append(LINE_SEPARATOR);

            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
            buff.append("<element column=\"value\" type=\"");
            buff.append(type);
            buff.append("\"/>");
            buff.append(LINE_SEPARATOR);

            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
            buff.append("</list>");
            buff.append(LINE_SEPARATOR);
        }
    }
    
    abstract class ComplexType extends Type {
        // Collection of inline attributes defined with a complex type.
        private Vector<ElemAttr>   attributes;
        
        ComplexType(String name) {
            super(name);
        }
        
        public final int getAttributeCount() {
            return attributes!=null ? attributes.size() : 0;
        }
        
        public final void addAttribute(ElemAttr attr) {
            if(attributes==null)
                attributes = new Vector<ElemAttr>();
            attributes.add(attr);
        }
        
        public ElemAttr getAttribute(int index) {
            if(attributes==null)
                return null;
            
            return attributes.get(index);
        }
        
        /**
         * Matching is against identifiers made with noInitCap, so the name must be given in that
         * form, such as "uidWellbore". Missing identifiers are created and stored on the way.
         */
        public ElemAttr getAttribute(String name) {
            if(attributes!=null) {
                for(int i=0, size = attributes.size() ; i < size ; i++) {
                    ElemAttr attr = attributes.get(i);

                    // Retrieve the ID for the attrib, but if we don't have one, we need
                    // to create it.
                    String id = attr.getIdentifier();
                    if(id==null) {
                        // Create an id based on the attribute's name.
                        try {
                            id = makeIdentifier(attr.getName(),true,false);
                        }
                        catch(Exception e) {}
                        
                        
                        // And set it for reference down below as well.
                        attr.setIdentifier(id);
                    } //if
                    
                    if(id.equals(name))
                        return attr;                    
                } //for
            } //if
            
            return null;
        }
    }
    
    final class InlineType extends ComplexType {
        private final Type type;
        
        InlineType(String name, Type type) {
            super(name);
            this.type = type;
        }
        
        public final Type getType() {
            return type;
        }
        
        public void writeElement(OutputContext context, String name, ElemAttr el, 
                              boolean isFinal, boolean isProtected) throws WITSMLModelGeneratorException {
            String[][] methodParams = null;
            String[]   methodBody   = null;

            // Before I can write out my element, I need to write out all my 
            // attributes from the inline type.
            Vector requiredAttrs = null;
            
            // Attributes in an inline member become elements of their own
            // so that the data can actually be persisted.
            for(int i=0, size=getAttributeCount() ; i < size ; i++) {
                ElemAttr attr = getAttribute(i);
                
                // Cons up a name for the attribute constructed of name + attribName too.
                String attribName = makeIdentifier(attr.getName(), true, false);
                
                // Construct the identifier for the attrib so it can be accesses by methods.
                String attribId = name +
                    Character.toUpperCase(attribName.charAt(0)) +
                    attribName.substring(1);
                
                attr.setIdentifier(attribId);
                // Required attributes get protected setters, so outside code sets them only
                // through the combined setter built below.
                attr.getType().writeElement(context, attribId, attr, false, !attr.isOptional());
                
                // Required attributes are collected so the setter of the
                // inline value also takes them as parameters.
                if(!attr.isOptional()) {
                    if(requiredAttrs==null)
                        requiredAttrs = new Vector();
                    
                    requiredAttrs.add(attr);
                }
            }

            
            // Without required attributes the inline value is written as its
            // plain type, otherwise its setter also sets the required attributes.
            if(requiredAttrs==null) {
                type.writeElement(context, name, el, false, false);
            }
            else {
                // Write the elements directly since we have embedded values.
                DefinedType pgDefType = (DefinedType)type;

                Class     javaType  = pgDefType.getJavaClass();
                String    typeName  = pgDefType.getTypeName();
                String    typeValue = pgDefType.getTypeValue();
                boolean   isObject  = pgDefType.isObject();
                
                // Check for special case Date.
                if(javaType==java.util.Date.class) 
                    context.addImportClass(Date.class);

                String Name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                writeField(context.attributes, typeName, name, typeValue, false);
                
                if(context.hibernate!=null)
                    writeHibernate(context.hibernate, typeName, name);

                writeMethod(context.methods, typeName, "get" + Name, 
                        methodParams, new String[] { "return " + name + ";"}, 
                                isFinal, false);
                
                
                int requiredLen = requiredAttrs.size();
                // Slot 0 holds the value itself; the required attributes follow in order. Example:
                // value "md" with required attribute uom gives setMd(double md,<uom type> mdUom),
                // which assigns all of them.
                methodParams = new String[1+requiredLen][2];
                Vector methBody = new Vector();
                                                
                // Get the settor's parameters properly setup.
                methodParams[0][0] = typeName;
                methodParams[0][1] = name;
                
                boolean isOpt = el.isOptional();
                
                if(!isOpt && isObject) { 
                    methBody.add("if(" + name + "==null) {");
                    methBody.add("    throw new NullPointerException(\"" + name + " cannot be null\");");
                    methBody.add("}");
                } //if
                
                // Now write out the required attribute parameters and their
                // null checks.
                for(int i=0 ; i < requiredLen ; i++) {
                    ElemAttr attr = (ElemAttr)requiredAttrs.get(i);
                    
                    Type et  = attr.getType();
                    boolean ao = attr.isOptional();
                    
                    // Null checks are written only for attributes whose Java type can hold null:
                    // enums and object DefinedTypes.
                    if(!ao && ((et instanceof EnumType) ||
                      (et instanceof DefinedType && ((DefinedType)attr.getType()).isObject()))) {
                        StringBuffer buff = new StringBuffer(100);
                        
                        buff.append("if(");
                        if(!isOpt && isObject) {
                           buff.append(name + "==null &&");
                        } //if
                        
                        buff.append(attr.getIdentifier());
                        buff.append("==null) {");
                        
                        methBody.add(buff.toString());
                        buff.setLength(0);
                        buff.append(TAB_SPACES);
                        
                        // Add the message for the NPE exception, then the End-Of-Block
                        // declaration so the body looks all propper-like.
                        buff.append("throw new NullPointerException(\"");
                        buff.append(attr.getIdentifier());
                        buff.append(" cannot be null\");");
                        methBody.add(buff.toString());
    
                        buff.setLength(0);
                        buff.append("}");
                        methBody.add(buff.toString());
                    }   
                    // Parameter types mirror the fields: the primitive or class name for defined
                    // types, otherwise the enum identifier.
                    if(et instanceof DefinedType)
                        methodParams[i+1][0] = ((DefinedType)et).getTypeName();
                    else
                        methodParams[i+1][0] = et.getIdentifier();
                    
                    methodParams[i+1][1] = attr.getIdentifier();
                }
                
                // Then assign the inline value itself.
                methBody.add("this." + name + " = " + name + ";");

                // And finally, add the rest of the attribute sets which hold
                // settings for the embedded reference.
                for(int i=0 ; i < requiredLen ; i++) {
                    ElemAttr attr = (ElemAttr)requiredAttrs.get(i);
                    methBody.add("this." + attr.getIdentifier() + " = " + 
                                    attr.getIdentifier() + ";");
                }
   
                // Now that we've got all the parts, build an array to hold
                // the contructed methodBody.
                methodBody = new String[methBody.size()];
                methodBody = (String[])methBody.toArray(methodBody);
                
                writeMethod(context.methods, "void", "set" + Name, 
                        methodParams, methodBody, isProtected, false);
            } //if
        }
        
        public void writeHibernate(StringBuffer buff, String type, String name) 
               throws WITSMLModelGeneratorException {
            buff.append(TAB_SPACES);
            buff.append(TAB_SPACES);
                
            
            buff.append("<property name=\"");
            buff.append(name);
            buff.append("\"/>");
            
            buff.append(LINE_SEPARATOR);
        }
    }
    
    /**
     * One element or attribute of a type, with its schema name, its Type and its occurrence
     * bounds. minOccurs 0 means optional; maxOccurs Integer.MAX_VALUE means unbounded.
     */
    final class ElemAttr extends Type {
        private Type type;
        private final int min;
        private final int max;
        
        ElemAttr(String name, Type type, int min, int max) {
            super(name);
            
            this.type = type;
            this.min  = min;
            this.max  = max;
        }
        
        public final Type getType() {
            return type;
        }
        
        public final void setType(Type type) {
            this.type = type;
        }
        
        public final int getMinOccurs() {
            return min;
        }
        
        public final int getMaxOccurs() {
            return max;
        }
        
        public final boolean isOptional() {
            return min==0;
        }
        
        public final boolean isSet() {
            return max==Integer.MAX_VALUE;
        }
        
        /**
         * Field names keep the case of their first character; the element's type decides what gets
         * written.
         */
        public void writeCode(OutputContext context) throws WITSMLModelGeneratorException {
            String name = getIdentifier();
            if(name==null) {      
                name = makeIdentifier(getName(), true, false);
                setIdentifier(name);
            }
            
            type.writeElement(context, name, this, false, false);
        }
    }


    /**
     * An object type becomes one class. Its attributes and elements become fields, and refObjects
     * holds the types that contain it, each of which gets a uid field.
     */
    final class ObjectType extends ComplexType {
        // Collection of embedded elements with attributes (fields) .
        private Vector<ElemAttr>   elements;
        
        // Collection of references to other classes (other then members in this
        // collection).
        private Set<ObjectType>    refObjects;
        
        ObjectType(String name) {
            super(name);
        }
        
        public final int getElementCount() {
            return elements!=null ? elements.size() : 0;
        }
        
        public final void addElement(ElemAttr element) {
            if(elements==null)
                elements = new Vector<ElemAttr>();
            elements.add(element);
        }
        
        public ElemAttr getElement(int index) {
            if(elements==null)
                return null;
            
            return elements.get(index);
        }
        
        public void addReference(ObjectType type) {
            if(refObjects==null) 
                refObjects = new TreeSet<ObjectType>();
            
            refObjects.add(type);
        }
        
        public void addReferences(Set<ObjectType> set) {
            if(set!=null) {
                if(refObjects==null)
                    refObjects = new TreeSet<ObjectType>();
                refObjects.addAll(set);
            } //if
        }
        
        public Set<ObjectType> getReferences() {
            return refObjects;
        }
        
        /**
         * Writes the field, getter and setter for an element of this type.
         * 
         * If the element occurs at most once, a field of this type is written
         * along with get and set methods named after the type.  If it occurs
         * more than once, a Set of this type is written instead, named after
         * the element with a "Set" suffix.
         * Example:
         *          Type = Well
         *          Name = well
         *          Result:   private Set<Well> wellSet
         */
        public void writeElement(OutputContext c, String name, ElemAttr el, 
              boolean isFinal, boolean isProtected) throws WITSMLModelGeneratorException {
            // With maxOccurs 1, a single field is written with accessors named after this type's
            // identifier, not after the element name.
            if(el.getMaxOccurs()==1) {
                // The type is a simple declaration.  Cons up a field, set and get.
                String type = this.getIdentifier();                
                
                // Strip off the prefix up to the first '_', since this type's class
                // may not have been built yet.
                int p = type.indexOf("_");
                if(p!=-1) 
                    type = makeIdentifier(type.substring(p+1), false, false);
                writeField(c.attributes, type, name);
                
                writeMethod(c.methods, type, "get" + type, null, new String[] { "return " + name + ";"}, isFinal, false);

                String[] body = null;
                if(el.isOptional()) {
                    body = new String[] {
                        "this." + name + " = " + name + ";",
                    };
                }
                else {
                    body = new String[] {
                            "if(" + name + "==null) {",
                            "    throw new NullPointerException(\"" + name + " cannot be null\");",
                            "}",
                            "this." + name + " = " + name + ";"
                        };
                }
                
                writeMethod(c.methods, "void", "set" + type, 
                        new String[][] { {type, name} }, body, isProtected, false);
            }
            else if(el.getMaxOccurs() > 1) {
                // The Set branch strips the prefix itself, because this type's class may not have
                // been built yet, and until then its identifier still has the prefix.
                String id = getIdentifier();
                
                // Strip off the prefix up to the first '_'.
                int p = id.indexOf("_");
                if(p!=-1) 
                    id = makeIdentifier(id.substring(p+1), false, false);
                    
                String type = "Set<" + id + ">";  
                
                // Get the field name + type together.
                name += "Set";
                String Name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                writeField(c.attributes, type, name);
                
                // Create the accessors for the element.
                writeMethod(c.methods, type, "get" + Name, null, 
                    new String[] { "return " + name + ";"}, isFinal, false);
                
                writeMethod(c.methods, "void", "set" + Name, new String[][] { {type, name} }, 
                    new String[] { 
                        "this." + name + " = " + name + ";",
                    }, isProtected, false);
                
                c.addImportClass(Set.class);
            }
            else
                throw new WITSMLModelGeneratorException("Unrecognised max bounds: " + el.getMaxOccurs());
        }

        /**
         * Writes a uid field for each object referencing this type.
         * 
         * @param c   Context of the class file being written
         * @throws WITSMLModelGeneratorException
         */
        public void writeReferences(OutputContext c) 
            throws WITSMLModelGeneratorException {
            if(refObjects!=null) {
                // Data request types like CommonData and CustomData have local 
                // uid references to a parent.
                String typeId = getIdentifier();
                
                // CommonData and CustomData can belong to many kinds of parent, so they get one
                // uidOwner field instead of one field per parent.
                if(typeId.equals("CommonData") || typeId.equals("CustomData")) {
                    String name = "uidOwner";
                    
                    Type stringType = types.get("uidString");
                    stringType.writeElement(c, name, new ElemAttr(
                            name, stringType, 0, 1), false, false);
                }
                else {
                    // Each referencing object gets a uid<Type> field unless
                    // this type already has an attribute of that name.
                    Iterator<ObjectType> itor = refObjects.iterator();
                    Set<String> refables = new TreeSet<String>();
                    String name = null;

                    while(itor.hasNext()) {
                        ObjectType ot = itor.next();
                        typeId = ot.getIdentifier();
                        
                        // Strip off the prefix up to the first '_', then
                        // cons up the uid field name.
                        int p = typeId.indexOf("_");
                        if(p!=-1) 
                            typeId = makeIdentifier(typeId.substring(p+1), false, false);
                        
                        // Example: a parent with identifier "Obj_wellbore" gives "Wellbore" and
                        // the field uidWellbore.
                        name = "uid" + Character.toUpperCase(typeId.charAt(0)) + 
                                   typeId.substring(1);
                        
                        // Now see if we already have it.
                        if(!refables.contains(name)) {
                            boolean miss = true;
                            
                            // Now check to see that we don't already have 
                            // this element defined.
                            for(int i=0, size=getAttributeCount() ; i < size && miss ; i++) {
                                ElemAttr attr = getAttribute(i);
                                String id = attr.getIdentifier();
                                
                                // Retrieve the ID for the attrib, but if we don't have one, we need
                                // to create it.
                                if(id==null) {
                                    // Create an id based on the attribute's name.
                                    id = makeIdentifier(attr.getName(), true, false);
                                    
                                    // And set it for reference down below as well.
                                    attr.setIdentifier(id);
                                } //if
                                
                                miss = !id.equals(name);
                            } //for
                            
                            if(miss) {
                                // We have a unique identifier, so write it.
                                Type stringType = types.get("uidString");
                                stringType.writeElement(c, name, new ElemAttr(
                                   name, stringType, 0, 1), false, false);
                                
                                refables.add(name);
                            } //if
                        } //if
                    } //while
                }
            } //if
        }
    }
}
