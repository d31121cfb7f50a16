/*
 * Converts one WITSML tubular element, in either the 1.3.1 or the 1.2.0 layout, into a graph of
 * IDEAS objects. The graph holds an assembly equipmentItem for the whole string, one equipmentItem
 * plus type detail per tubularComponent, equipAssembly links tying each component to the string,
 * equipmentConnection links between neighbouring components, and bit states and nozzles for bit
 * records. convertObject obtains the session and the assembly, then convertTubular fills the
 * assembly and hands the ordered components to convertComponents, which calls convertBitRecord and
 * convertConnections for each one. Reference tables, organisations and material grades are loaded
 * into instance-field caches on first use and kept, together with tub, session and string, until
 * reset clears them.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.EntityType;
import com.vallavio.aberdeen.interop.ideas.sdk.EquipmentItem;
import com.vallavio.aberdeen.interop.ideas.sdk.EquipmentTypeDetail;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.LegalEntity;
import com.vallavio.aberdeen.interop.ideas.sdk.NamedObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Project;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.EntityProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSessionFactory;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.MenuProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.math.GeomlibMath;
import com.vallavio.aberdeen.net.model.Key;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Converter for WITSML objects <code>tubular</code> to IDEAS objects
 * of type <code>equipmentItem</code>/<code>equipAssembly</code>/<code>equipmentConnection</code>.
 * This class provides support for WITSML versions 1.3.1 and 1.2.0.
 * <p>
 * System property <code>com.vallavio.aberdeen.debug</code> is used to enable this class's debugging mode.
 * </p>
 * @see WITSMLIdeasConverter
 */
public final class TubularConverter extends WITSMLIdeasConverter {
  
  /** Super-class of all tubular types. */
  private static final String TYPE_TUBULAR = "tubular";
  /** Super-class of all endItem types. */
  private static final String TYPE_ENDITEM = "endItem";
  /** Super-class of all drillBit types. */
  private static final String TYPE_DRILLBIT = "drillBit";
  /** Super-class of all fixedCutterBitStates types. */
  private static final String TYPE_FIXEDCUTTERBITSTATE = "fixedCutterBitState";
  /** Super-class of all rollerConeBitStates types. */
  private static final String TYPE_ROLLERCONEBITSTATE = "rollerConeBitState";
  /** STP 68F in degrees Celsius. */
  private static final double STP_TEMPERATURE = 20.0;
  /** STP 1.013 bar in Pascals. */
  private static final double STP_PRESSURE = 101300.0;
  /** Debug mode. <code>System.getProperty("com.vallavio.aberdeen.debug", "false").toLowerCase().equals("true"</code>. */
  private static final boolean DEBUG = Boolean.getBoolean("com.vallavio.aberdeen.debug");
  /** The WITSML tubular to convert to IDEAS. */
  private WITSMLDocumentPart tub = null;
  /** The IDEAS session to use. */
  private IdeasSession session = null;
  /** The equipmentItem resulting from the conversion process. */
  private EquipmentItem string = null;
  /** 
   * This flag is used to enable support of tubulars without
   * explicitly defined lower connections.
   * @see #convertConnections(WITSMLDocumentPart,EquipmentItem,EquipmentTypeDetail,EquipmentItem,Collection)
   */
  private boolean prevHadLowerConn = false;
  /** 
   * A map of <code>organisation</code> s, keys are the keys of the
   * <code>organisation</code> s and values are their names.
   * @see #findOrganisation
   */
  private Map organisationCache = null;
  /** Material grades usable for downhole (BHA) equipment, keyed by lower-case name. */
  private Map materialBHACache = null;
  /** Whether the yield stresses of the BHA material grades have been loaded. */
  private boolean materialBHACachePressures = false;
  /** Material grades usable for casing, keyed by lower-case name. */
  private Map materialCasingCache = null;
  /** Whether the yield stresses of the casing material grades have been loaded. */
  private boolean materialCasingCachePressures = false;
  /** 
   * A map containing cached <code>refConnectionTypes</code>.
   * @see #findRefConnectionType
   */
  private Map refConnectionTypeCache = null;
  /**
   * ShortName to refConnectionType key as a Long, filled in the same pass as
   * refConnectionTypeCache and used when only a thread type is given.
   */
  private Map refConnectionTypeNameCache = null;
  /**
   * This and the caches below map a reference ShortName to its object key as a Long; each stays
   * null until its find method first runs, and reset sets it back to null.
   */
  private Map refBitCuttingStructureWearCache = null;
  private Map refBitDullCharacteristicCache = null;
  private Map refFixedCutterBitDullLocationCache = null;
  private Map refRollerConeBitDullLocationCache = null;
  private Map refBitBearingSealConditionCache = null;
  private Map refBitReasonPulledCodeCache = null;
  /**
   * Stores names of part types. Indexed componentPart [0] + 
   * : + part componentPart / part [1].
   */
  private static final String[][] PART_TYPE_NAMES = { {"bitRecord", "typeBit"},
    {"jar", "typeJar"}, {"mwdTool" , null}, {"motor" , null}, {"stabilizer" , null}, {"bend", null}, {"holeOpener" , "typeHoleOpener"},
    {"rotarySteerableTool" , null}
  };
  
  /**
   * Standard constructor.
   */
  public TubularConverter() {
    super();
  }
  
  /**
   * Determines if a converter is able to convert a specified object to another object.
   * @param source Source object reference, specific conversion depends on this object's type
   * @param target Target object reference
   * @return <code>true</code> if this converter is able to convert 'source' to 'target', <code>false</code> otherwise
   */
  @Override
  public boolean canConvertObject(Object source, Object target) {
    // Only the element name is checked here; version-specific contents are read later, during
    // convertObject.
    boolean can = false;
    
    if (source instanceof WITSMLDocumentPart) {
      can = ((WITSMLDocumentPart)source).getName().equals("tubular");
    }
    
    return can;
  }
  
  /**
   * Converts a specified WITSMLDocumentPart to a 
   * <code>equipmentItem</code>/<code>equipAssembly</code>/<code>equipmentConnection</code>. 
   * @param source Source object reference, specific conversion depends on this object's type
   * @param target Target object reference, specific conversion depends on this object's type
   * @return a Collection of objects resulting from the conversion
   * @exception MappingEngineException Failure to convert
   */
  @Override
  public synchronized Collection convertObject(Object source, Object target) throws MappingEngineException {
    // isWITSML13 and engine are inherited fields that the rest of this class reads; nothing in
    // this class assigns them.
    super.convertObject(source, target);

    if (source != null || source instanceof WITSMLDocumentPart) {
      WITSMLDocumentPart part = (WITSMLDocumentPart)source;
      if (part.getName().equals("tubular")) {
        tub = part;
      }
    }
    
    // tub keeps its value across calls until reset clears it, like every other per-conversion
    // field here.
    if (tub == null) {
      throw new MappingEngineException("Invalid source specified, expecting a WITSML Tubular");
    }
    
    // obtain a suitable IDEAS session
    
    if ((target != null) && (target instanceof BaseObject)) {
      // A BaseObject target supplies its own session, so created objects live in the same session
      // as the target; otherwise an embedded session is requested, and any failure is swallowed
      // and shows up as a null session just below.
      session = ((BaseObject)target).getSession();
    }
    else {
      try {
        session = IdeasSessionFactory.createSession(null, null, "embed");
      } 
      catch (Exception f) {
      }
    }
    
    if (session == null) {
      throw new MappingEngineException("Failed to obtain an IDEAS session");
    }
    
    // find the equipmentType root to determine if we're looking at an
    // assembly classification
    
    EntityType assemblyEntityType = null;
    
    try {
      // The cooked key names the root assembly equipmentType; it is loaded so its EntityType can
      // be compared by key with a target item and assigned to a new assembly.
      long key = ((IdeasKeyProvider)session).getCookedKey("equipmentType_AssemblyEquipmentRoot");
      ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
      
      assemblyEntityType = (EntityType)BaseObject.newInstance(session, key);
    } 
    catch (IdeasException e) {
      throw new MappingEngineException("Failed to load assembly EntityType", e);
    }
    
    // has a string been specified ?
    
    if ((target != null) && (target instanceof EquipmentItem)) {
      // An EquipmentItem target is reused as the string only when its EntityType key equals the
      // assembly root key; an item of any other type is left alone and a new assembly is created
      // below. A failure reading the type is printed and then treated like a non-assembly item.
      EquipmentItem item = (EquipmentItem)target;
      
      if (!item.isOpen()) {
        item.open(true);
      }
      
      try {
        long typeKey = item.getPointerAttribute("EntityType", BaseObject.NO_LOCK).getKey();
        
        if (typeKey == assemblyEntityType.getKey()) {
          string = item;
        }
      }
      catch (IdeasException e) {
        e.printStackTrace();
      }
    }
    
    // if no string ... then create one
    
    Vector created = new Vector();
    
    // A new assembly needs both the item and a detail object of the class the assembly type names,
    // linked back through the detail's Entity pointer; createEntity follows the same two-step
    // pattern for components.
    if (string == null) {
      try {
        BaseObjectProvider provider = (BaseObjectProvider)session;
        long[] keys = provider.newObjects("equipmentItem", 1);
        string = (EquipmentItem)BaseObject.newInstance(session, keys[0]);
        string.open(true);
        string.setPointerAttribute("EntityType", assemblyEntityType);
        keys = provider.newObjects(assemblyEntityType.determineDetailClass(), 1);
        BaseObject sttd = BaseObject.newInstance(session, keys[0]);
        sttd.open(true);
        sttd.setPointerAttribute("Entity", string);
        
        // The detail is added before the item, so for a new assembly the returned collection holds
        // the detail, then any utilisation, then the string, then all component objects.
        created.add(sttd);
      }
      catch (IdeasException e) {
        throw new MappingEngineException("Failed to create a new assembly", e);
      }
    }
    
    if (target instanceof Project) {
      BaseObjectProvider provider = (BaseObjectProvider)session;
      
      try {
        Project where = (Project)target; 
        // A Project target records that the assembly is used for that activity through a new
        // equipmentUtilisation that links the two; this check is independent of the EquipmentItem
        // reuse above.
        long[] keys = provider.newObjects("equipmentUtilisation", 1);
        BaseObject utilisation = BaseObject.newInstance(session, keys[0]);
        utilisation.open(true);
        utilisation.setPointerAttribute("EquipmentItem", string);
        utilisation.setPointerAttribute("ForActivity", where);
        
        created.add(utilisation);
      } 
      catch (IdeasException e) {
        throw new MappingEngineException("Failed to create equipmentUtilisation for new assembly", e);
      }
    }
    
    // add the string
    
    created.add(string);
    
    // convert tub ...
      
    convertTubular(created);
    
    // return the results
    
    return created;
  }
  
  /**
   * Perform tubular conversion. 
   * @param created Will collect the EquipmentItems, EquipmentTypeDetails, EquipmentItemStates, etc.
   * @exception MappingEngineException Failure to convert
   */
  private void convertTubular(Collection created) throws MappingEngineException {
    try {
      HashMap ideasAttributes = new HashMap();
      // The two versions keep the assembly name in differently named elements.
      if (isWITSML13) {
        ideasAttributes.put("Name", tub.getPart("name").getTextdata());
      }
      else {
        ideasAttributes.put("Name", tub.getPart("nameTubularAssy").getTextdata());
      }
      
      // convertCommonData only adds Note, Made and Kind into this map, so the single setAttributes
      // call below writes the name and the common data together.
      convertCommonData(string, tub, ideasAttributes);
      
      // Kind defaults to actual when commonData is absent or carries no itemState.
      if (!ideasAttributes.containsKey("Kind")) {
        ideasAttributes.put("Kind", new Integer(DataObject.KIND_ACTUAL));
      }
      
      string.setAttributes(ideasAttributes);
      
      // if we have any tubularComponents - convert them ...
      if (tub.hasPart("tubularComponent")) {
        // Components are reordered before conversion because convertComponents treats each item as
        // connected to the one converted just before it.
        convertComponents(sortComponents(tub.getParts("tubularComponent")), created);
      }
    } 
    catch (Exception e) {
      throw new MappingEngineException("Failed to convert tubular", e);
    }
  }
  
  /**
   * Sort out the ordering of the parts.
   */
  private Collection sortComponents(Collection components) {
    Collection working = null;
    
    // For 1.3.1 the explicit sequence numbers decide the order, and the comparator returns 1 when
    // s1 < s2, so higher numbers come first: sequences 1, 2, 3 are converted as 3, 2, 1.
    if (isWITSML13) {
      working = new TreeSet(new Comparator() {
        public int compare(Object o1, Object o2) {
          WITSMLDocumentPart p1 = (WITSMLDocumentPart)o1;
          WITSMLDocumentPart p2 = (WITSMLDocumentPart)o2;
          
          try {
            int s1 = Integer.parseInt(p1.getPart("sequence").getTextdata());
            int s2 = Integer.parseInt(p2.getPart("sequence").getTextdata());
            
            if (s1 == s2) {
              // Equal sequence numbers compare by hash code, so the TreeSet keeps both parts
              // instead of dropping one as a duplicate.
              return o1.hashCode() - o2.hashCode();
            }
            else {
              return s1 < s2 ? 1 : -1;
            }
          } 
          catch (Exception e) {
            // A missing or non-numeric sequence aborts the sort; convertTubular wraps the
            // resulting exception in a MappingEngineException.
            throw new RuntimeException("Parts don't have valid sequence numbers", e);
          }
          
        } 
      });
      
      working.addAll(components);
    }
    else {
      /*
        The order is reversed unless the first part is not an end item / drill bit
        and the last part is one.
      */
      WITSMLDocumentPart bottomMost = null;
      WITSMLDocumentPart topMost = null;
      
      // A List gives direct access to its first and last parts; any other collection is walked
      // once, which leaves the first element in bottomMost and the last in topMost.
      if (components instanceof List) {
          List list = (List)components;
          int count = list.size();
          
          if (count > 0) {
            bottomMost = (WITSMLDocumentPart)list.get(0);
            topMost = (WITSMLDocumentPart)list.get(count - 1);
          }
      }
      else {
        for (Iterator i = components.iterator(); i.hasNext(); ) {
          topMost = (WITSMLDocumentPart)i.next();
          
          if (bottomMost == null) {
            bottomMost = topMost;
          }
        }
      }
      
      // reverse starts true, so the order flips unless the last part is an end item or drill bit
      // while the first is not. For example, [pipe, collar, bit] keeps its order, [bit, collar,
      // pipe] becomes [pipe, collar, bit], and a list with no end item or drill bit at either end
      // is reversed.
      boolean bottomIsEnd = false;
      boolean reverse = true;
      IdeasKeyProvider keyProvider = (IdeasKeyProvider)session;
      
      if (bottomMost != null) {
        try {
          // A type that cannot be determined is printed and leaves bottomIsEnd false.
          EntityType bottomType = determineType(bottomMost);
          String bottomDetailClass = bottomType.determineDetailClass();
          bottomIsEnd = keyProvider.classIsKindOf(bottomDetailClass, TYPE_ENDITEM) || 
            keyProvider.classIsKindOf(bottomDetailClass, TYPE_DRILLBIT);
        } 
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      
      // The top part is only inspected when the bottom part is not an end item, because a bottom
      // end item already forces reversal.
      if (!bottomIsEnd && topMost != null) {
        try {
          EntityType topType = determineType(topMost);
          String topDetailClass = topType.determineDetailClass();
          if (keyProvider.classIsKindOf(topDetailClass, TYPE_ENDITEM) ||
            keyProvider.classIsKindOf(topDetailClass, TYPE_DRILLBIT)) {
            reverse = false;
          }
        } 
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      
      if (reverse) {
        // Reversal copies into a new Vector and leaves the source collection unchanged.
        Object[] array = components.toArray();
        int count = array.length;
        Vector reversed = new Vector();
        
        for (int i = count - 1; i >= 0; i -= 1) {
          reversed.add(array[i]);
        }
        
        working = reversed;
      }
      else {
        working = components;
      }
    }
    
    return working;
  }
  
  /**
   * @param components A list of tubularComponent's
   * @param created Will collect the EquipmentItems, EquipmentTypeDetails, EquipmentItemStates, etc.
   * @exception MappingEngineException Failure to convert
   */
  private void convertComponents(Collection components, Collection created) throws MappingEngineException {
    try {
      // One insertion-ordered map is reused for every phase and cleared before each set of
      // attributes, so values meant for the item never reach the detail or the next component.
      HashMap ideasAttributes = new LinkedHashMap();
      // Copying into a Vector gives indexed access whether sortComponents returned a TreeSet, a
      // reversed Vector or the original collection.
      Vector working = new Vector(components);
      int count = working.size();
      // prevComponent carries the item converted in the previous iteration and is null for the
      // first one, which therefore gets no equipmentConnection.
      EquipmentItem prevComponent = null;
      IdeasKeyProvider keyProvider = (IdeasKeyProvider)session;
      
      for (int i = 0; i < count; i += 1) {
        WITSMLDocumentPart component = (WITSMLDocumentPart)working.get(i);
        
        // create a component of type ..?
        
        EntityType entityType = determineType(component);
        
        // createEntity returns the item at index 0 and its detail at index 1; the detail is only
        // added to created after all its attributes are set.
        BaseObject[] entity = createEntity(entityType);
        EquipmentItem equipmentItem = (EquipmentItem)entity[0];
        EquipmentTypeDetail detail = (EquipmentTypeDetail)entity[1];
        created.add(equipmentItem);
        
        ideasAttributes.clear();
        
        // component name
        
        if (component.hasPart("description")) {
          // The description element is the only source of a component name, so a component without
          // one is left unnamed.
          String name = component.getPart("description").getTextdata();
          if (DEBUG) {
            System.out.println("Component: " + name);
          }
          
          ideasAttributes.put("Name", name);
        }
        
        // serial number
        
        if (!isWITSML13 && (component.hasPart("numSerial"))) {
          // 1.2.0 keeps the serial number in numSerial and 1.3.1 in nameTag/name; the version flag
          // makes the two branches exclusive.
          ideasAttributes.put("SerialNumber", component.getPart("numSerial").getTextdata());
        }
        else if (isWITSML13 && (component.hasPart("nameTag"))) {
          ideasAttributes.put("SerialNumber",component.getPart("nameTag").getPart("name").getTextdata());
        }
        
        // vendor is a relationship to an organisation ...
        
        if (component.hasPart("vendor")) {
          // The vendor is matched by organisation name. An unmatched name adds no supplier
          // relationship; a match adds the relationship object itself to created.
          LegalEntity vendor = findOrganisation(component.getPart("vendor").getTextdata());
          
          if (vendor != null) {
              created.add(equipmentItem.addRelationshipOfType(vendor, "refRelRole_Supplier"));
          }
        }
        
         // part number [ 1.3.1.0 only ]
        
        if (isWITSML13 && (component.hasPart("model"))) {
          ideasAttributes.put("PartNumber", component.getPart("model").getTextdata());
        }
        
        // common data
        
        convertCommonData(equipmentItem, component, ideasAttributes);
        
        // set part attributes and convert remaining part types via a variety of methods
        
        equipmentItem.setAttributes(ideasAttributes);
        
        // From here the map collects detail attributes, which the first detail.setAttributes call
        // applies.
        ideasAttributes.clear();
        
        // conv_od is declared outside the od branch so the wall-thickness step can tell whether an
        // outside diameter was given.
        Double conv_od = null;
        
        // Outside diameter
        if (component.hasPart("od")) {
          conv_od = convertValue(component.getPart("od"), "m");
          ideasAttributes.put("OutsideDiameter", conv_od);
        }
        
        // Length
        if (component.hasPart("len")) {
          // Mass is computed only when a length exists, because it is weight per length times
          // length: 29.0 kg/m over 9.5 m gives 275.5 kg.
          Double conv_len = convertValue(component.getPart("len"), "m");
          ideasAttributes.put("Length", conv_len);
          
          // mass from weight per length
          
          if (component.hasPart("wtPerLen")) {
            Double conv_wt = convertValue(component.getPart("wtPerLen"), "kg/m");
            
            double newValue = conv_wt.doubleValue() * conv_len.doubleValue();
            ideasAttributes.put("Mass", new Double(newValue));
          }
        }
        
        // Total displaced volume
        if (component.hasPart(isWITSML13 ? "disp" : "displ")) {
          // The displacement element is disp in 1.3.1 and displ in 1.2.0, converted to cubic
          // metres either way.
          ideasAttributes.put("TotalDisplacedVolume", convertValue(component.getPart(isWITSML13 ? "disp" : "displ"), "m3"));
        }
        
        // Maximum OD
        if (isWITSML13 && component.hasPart("odMx")) {
          ideasAttributes.put("MaxOutsideDiameter", convertValue(component.getPart("odMx"), "m"));
        }
        
        // Simplistic mapping of the service classification to a remaining body wall factor
        
        if (component.hasPart("classService")) {
          // Only these four exact strings give a factor. For the first three it is one minus the
          // allowed wall loss, so Class 2 Pipe gives 1.0 - 0.30 = 0.70; any other text leaves
          // RemainingBodyWall unset here.
          String classService = component.getPart("classService").getTextdata();
          Double factor = null;
          
          if (classService.equals("Class 2 Pipe")) {
            factor = new Double(1.0 - .30);
          }
          else if (classService.equals("Premium Class Pipe")) {
            factor = new Double(1.0 - .20);
          }
          else if (classService.equals("Class 1 Pipe")) {
            factor = new Double(1.0 - .125);
          }
          else if (classService.equals("Nominal Size")) {
            factor = new Double(0.1);
          }
          
          if (factor != null) {
              ideasAttributes.put("RemainingBodyWall", factor);
          }
        }
        
        // Wear wall
        if (component.hasPart("wearWall")) {
          WITSMLDocumentPart wearWall = component.getPart("wearWall");
          // wearWall counts as a percentage when it has no attributes or its uom is %. Its text is
          // stored unscaled, so 85 becomes 85.0, and because it is put after the classService
          // factor it replaces that factor in the map. Other units are ignored.
          boolean isPercentage = (wearWall.getAttributes() == null) || wearWall.getAttribute("uom").equals("%");
          
          if (isPercentage) {
              ideasAttributes.put("RemainingBodyWall", 
                                  Double.valueOf(component.getPart("wearWall").getTextdata()));
          }
        }
        
        // Material grade
        
        BaseObject materialGrade = null;
        
        // Lookup by grade name comes first; the tensile-yield fallback, converted to Pa, is only
        // tried when no grade matched by name.
        if (component.hasPart("grade")) {
          materialGrade = findMaterialGrade(entityType, component.getPart("grade").getTextdata());
        }
        
        if (materialGrade == null && component.hasPart("tensYield")) {
          Double factor = convertValue(component.getPart("tensYield"), "Pa");
          materialGrade = findMaterialGrade(entityType, factor.doubleValue());
        }
        
        if (materialGrade == null && component.hasPart("typeMaterial")) {
        }
        
        if (materialGrade != null) {
          ideasAttributes.put("Material", materialGrade);
        }

        // Is the entityTypeDetail (entity) a sub-class of a tubular. If so, try to determine inside diameter and pressure ratings ..
        
        String detailClassName = keyProvider.getClassName(detail.getKey());
        
        // Inside diameter, pressure ratings and the wall derivation only apply to details whose
        // class is a kind of tubular; other details ignore id, presBurst, presCollapse and
        // thkWall.
        if (keyProvider.classIsKindOf(detailClassName, TYPE_TUBULAR)) {
          // Inside diameter
          Double conv_id = null;
          
          if (component.hasPart("id")) {
            conv_id = convertValue(component.getPart("id"), "m");
            ideasAttributes.put("InsideDiameter", conv_id);
          }
          
          // Pressure Ratings ...
          
          // burst pressure
          
          if (component.hasPart("presBurst")) {
            ideasAttributes.put("BurstPressure", convertValue(component.getPart("presBurst"), "Pa"));
          }
          
          // collapse pressure
          
          if (component.hasPart("presCollapse")) {
            ideasAttributes.put("CollapsePressure", convertValue(component.getPart("presCollapse"), "Pa"));
          }
          
          // Only one of OD / ID provided, using thickness to work out the other
          
          if ((conv_id == null) ^ (conv_od == null)) {
            // The XOR above means exactly one diameter was given, and the missing one is derived
            // from two wall thicknesses: od 0.127 m with thkWall 0.0092 m gives an inside diameter
            // of 0.1086 m. When both diameters or neither are present, nothing is derived.
            if (component.hasPart("thkWall")) {
              double conv_thick = convertValue(component.getPart("thkWall"), "m");
              
              if (conv_id == null) {
                ideasAttributes.put("InsideDiameter", new Double(conv_od.doubleValue() - 2.0 * conv_thick));
              }
              else {
                ideasAttributes.put("OutsideDiameter", new Double(conv_id.doubleValue() + 2.0 * conv_thick));
              }
            }
          }
        }
        
        // Apply all detail related attributes to the detail
        
        detail.setAttributes(ideasAttributes);
        // The map now collects part-specific detail attributes, which convertBitRecord and the
        // blocks below add to and one later call applies.
        ideasAttributes.clear();
        
        // Handle specific part types ...
        
        // bitRecord

        if (component.hasPart("bitRecord")) {
          // convertBitRecord puts diaBit and the IADC classification into this shared map for the
          // detail, and writes state and nozzle data to new objects that it adds to created.
          convertBitRecord(component, equipmentItem, detail, ideasAttributes, created);
        }
        
        // Jar
        if (component.hasPart("jar"))
        {
            WITSMLDocumentPart jar = component.getPart("jar");
            
            if (jar.hasPart("forUpSet")) {
              // Jar setting forces are converted to newtons.
              ideasAttributes.put("SettingForceUp", convertValue(jar.getPart("forUpSet"), "N"));
            }
            
            if (jar.hasPart("forDownSet")) {
              ideasAttributes.put("SettingForceDown", convertValue(jar.getPart("forDownSet"), "N"));
            }
        }
        
        // MWD Tool
        if (component.hasPart("mwdTool")) {
          WITSMLDocumentPart mwdTool = component.getPart("mwdTool");
          
          if (mwdTool.hasPart("flowrateMn")) {
            // For both MWD tools and motors the minimum flow rate is stored as FlowRate, in cubic
            // metres per second.
            ideasAttributes.put("FlowRate", convertValue(mwdTool.getPart("flowrateMn"), "m3/s"));
          }
          
          if (mwdTool.hasPart("idEquv")) {
            ideasAttributes.put("EffectiveMechID", convertValue(mwdTool.getPart("idEquv"), "m"));
          }
        }
        
        // Motor ...
        if (component.hasPart("motor")) {
          WITSMLDocumentPart motor = component.getPart("motor");
          
          if (motor.hasPart("flowrateMn")) {
            ideasAttributes.put("FlowRate", convertValue(motor.getPart("flowrateMn"), "m3/s"));
          }
          
          if (motor.hasPart("flowrateMx")) {
            ideasAttributes.put("MaximumFlowRate", convertValue(motor.getPart("flowrateMx"), "m3/s"));
          }
          
          if (motor.hasPart("presLossFact")) {
            // presLossFact is stored as a plain number with no unit conversion.
            ideasAttributes.put("PressureLoss", Double.valueOf(motor.getPart("presLossFact").getTextdata()));
          }
        }
        
        // Stabilizer ...
        if (component.hasPart("stabilizer")) {
          WITSMLDocumentPart stabilizer = component.getPart("stabilizer");
          Double blade = null;
          
          if (stabilizer.hasPart("lenBlade")) {
            blade = convertValue(stabilizer.getPart("lenBlade"), "m");
            // The blade centre is taken as half the blade length from the end, so lenBlade 0.4 m
            // gives 0.2 m.
            ideasAttributes.put("BladeCentreFromEnd", new Double(blade.doubleValue() / 2.0));
          }
          
          if (stabilizer.hasPart("odBladeMx")) {
            ideasAttributes.put("BladeOutsideDiameter", convertValue(stabilizer.getPart("odBladeMx"), "m"));
          }
          
          if (stabilizer.hasPart("odBladeMn")) {
            ideasAttributes.put("BladeMinOD", convertValue(stabilizer.getPart("odBladeMn"), "m"));
          }
        }
        
        // Bend ...
        if (component.hasPart("bend")) {
          WITSMLDocumentPart bend = component.getPart("bend");
          
          if (bend.hasPart("angle")) {
            // The bend angle is converted to radians and the bend distance to metres.
            ideasAttributes.put("BendAngle", convertValue(bend.getPart("angle"), "rad"));
          }
          
          if (bend.hasPart("distBendBot")) {
            ideasAttributes.put("PointOfDeflection", convertValue(bend.getPart("distBendBot"), "m"));
          }
        }
        
        // Hole Opener ...
        if (component.hasPart("holeOpener")) {
          WITSMLDocumentPart holeOpener = component.getPart("holeOpener");
          
          if (holeOpener.hasPart("numCutter")) {
            // numCutter must be an integer string; any other text throws, and the outer catch
            // wraps the exception.
            ideasAttributes.put("NumberOfCutters", Integer.valueOf(holeOpener.getPart("numCutter").getTextdata()));
          }
          
          if (holeOpener.hasPart("manufacturer")) {
            LegalEntity manufacturer = findOrganisation(holeOpener.getPart("manufacturer").getTextdata());
            
            if (manufacturer != null) {
              created.add(equipmentItem.addRelationshipOfType(manufacturer, "refRelRole_Manufacturer"));
            }
          }
          
          if (holeOpener.hasPart("diaHoleOpener")) {
            // diaHoleOpener, like diaBit, overwrites OutsideDiameter on the detail, because this
            // map is applied after the first detail.setAttributes call.
            ideasAttributes.put("OutsideDiameter", convertValue(holeOpener.getPart("diaHoleOpener"), "m"));
          }
        }
        
        // Rotary Steerable Tool ...
        if (isWITSML13 && component.hasPart("rotarySteerableTool")) {
        }
        
        // push the rest of our properties into the detail
        
        detail.setAttributes(ideasAttributes);
        // The detail joins created only once all its attributes are set.
        created.add(detail);
        ideasAttributes.clear();
        
        // try to work out additional connection details
        
        convertConnections(component, equipmentItem, detail, prevComponent, created);
        
        // create an equipAssembly
        
        long[] keys = ((BaseObjectProvider)session).newObjects("equipAssembly", 1);
        BaseObject shouldBeEquipAss = BaseObject.newInstance(session, keys[0]);
        
        if (!shouldBeEquipAss.isOpen()) {
          shouldBeEquipAss.open(true);
        }
        
        ideasAttributes.clear();
        // The equipAssembly is created after convertConnections, which reads prevComponent and
        // updates prevHadLowerConn. It records one count of this component, with the string as
        // both the containing equipment and the assembly.
        ideasAttributes.put("Count", new Integer(1));
        ideasAttributes.put("WithinEquipment", string);
        ideasAttributes.put("EquipmentItemComp", equipmentItem);
        ideasAttributes.put("EquipmentItemAss", string);
        shouldBeEquipAss.setAttributes(ideasAttributes);
        created.add(shouldBeEquipAss);
        
        // we finished 'i' ... so we're now the 'previous'

        prevComponent = equipmentItem;
      }
    }
    catch (MappingEngineException e) {
      // MappingEngineExceptions from helper methods pass through unchanged; any other exception is
      // wrapped.
      throw e;
    }
    catch (Exception e) {
      throw new MappingEngineException("Failed to convert a tubularComponent", e);
    }
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private void convertBitRecord(WITSMLDocumentPart component, EquipmentItem equipmentItem, 
                                EquipmentTypeDetail detail, HashMap ideasAttributes, 
                                Collection created) throws MappingEngineException {
    try {
        // The caller calls this only after checking hasPart("bitRecord"), so the element is
        // present.
        WITSMLDocumentPart bitRecord = component.getPart("bitRecord");
        
        if (bitRecord.hasPart("diaBit")) {
          ideasAttributes.put("OutsideDiameter", convertValue(bitRecord.getPart("diaBit"), "m"));
        }
        
        // specific organisation relationship - manufacturer 
        
        if (bitRecord.hasPart("manufacturer")) {
          LegalEntity manufacturer = findOrganisation(bitRecord.getPart("manufacturer").getTextdata());
          
          if (manufacturer != null) {
            created.add(equipmentItem.addRelationshipOfType(manufacturer, "refRelRole_Manufacturer"));
          }
        }
        
        // IADC code stored in codeIADC
        
        if (bitRecord.hasPart("codeIADC")) {
          // An empty IADC code is skipped so that no blank classification is written.
          String IADCCode = bitRecord.getPart("codeIADC").getTextdata();
          
          if ((IADCCode != null) && (IADCCode.length() > 0)) {
              ideasAttributes.put("IADCClassification", IADCCode);
          }
        }
        
        // state
        
        String stateClassName = detail.determineItemStateClass();
        
        // The state class comes from the detail, and without one no bit state can be created; the
        // NullPointerException is wrapped by the catch below.
        if (stateClassName == null) {
          throw new NullPointerException("Unable to determine a equipmentItemClass for: " + detail.getKey());
        }
        
        // create our state
        
        long[] keys = ((BaseObjectProvider)session).newObjects(stateClassName, 1);
        BaseObject bitState = BaseObject.newInstance(session, keys[0]);
        if (!bitState.isOpen()) {
          bitState.open(true);
        }
        created.add(bitState);
        
        // construct attribute map
        HashMap bitAttributes = new HashMap();
        // Each bit state points back at its detail row and at the assembly string.
        bitAttributes.put("Row", detail);
        bitAttributes.put("Assembly", string);
        
        if (bitRecord.hasPart("numBit")) {
        }
        
        // inner / outer wears
        
        if (bitRecord.hasPart("condFinalInner")) {
          // Wear, dull, location, seal and reason codes are matched exactly against ShortName
          // after trimming; an unknown code leaves that attribute unset.
          BaseObject wear = findRefBitCuttingStructureWear(bitRecord.getPart("condFinalInner").getTextdata());
          
          if (wear != null) {
            bitAttributes.put("InnerTeethWear", wear);
          }
        }
        
        // find us a wear - using the bitRecord/condFinalOuter's textdata
        if (bitRecord.hasPart("condFinalOuter")) {
          BaseObject wear = findRefBitCuttingStructureWear(bitRecord.getPart("condFinalOuter").getTextdata());
                  
          if (wear != null) {
            bitAttributes.put("OuterTeethWear", wear);
          }
        }
        
        // find us a primary / other dull
        
        if (bitRecord.hasPart("condFinalDull")) {
          BaseObject dull = findRefBitDullCharacteristic(bitRecord.getPart("condFinalDull").getTextdata());
          
          if (dull != null) {
            bitAttributes.put("PrimaryDull", dull);
          }
        }
        
        if (bitRecord.hasPart("condFinalOther")) {
          BaseObject dull = findRefBitDullCharacteristic(bitRecord.getPart("condFinalOther").getTextdata());
          
          if (dull != null) {
            bitAttributes.put("OtherDull", dull);
          }
        }
        
        // do we have a FixedCutterBitState or RollerConeBitState, and if so -- try to take note of the location and, for roller cones, the seal condition
            
        if (((IdeasKeyProvider)session).classIsKindOf(stateClassName, TYPE_FIXEDCUTTERBITSTATE) ||
            ((IdeasKeyProvider)session).classIsKindOf(stateClassName, TYPE_ROLLERCONEBITSTATE)) {
          // location
          
          if (bitRecord.hasPart("condFinalLocation")) {
            // The dull location is looked up in the table that matches the state class. Fixed
            // cutter is tested first, so a class that is a kind of both uses the fixed cutter
            // table.
            String location = bitRecord.getPart("condFinalLocation").getTextdata();
            BaseObject locationWear = null;
            
            IdeasKeyProvider keyProvider = (IdeasKeyProvider)session;
            
            // what kind of ItemState - decide the correct ref table
            
            if (keyProvider.classIsKindOf(stateClassName, TYPE_FIXEDCUTTERBITSTATE)) {
              locationWear = findRefFixedCutterBitDullLocation(location);
            }
            else if (keyProvider.classIsKindOf(stateClassName, TYPE_ROLLERCONEBITSTATE)) {
              locationWear = findRefRollerConeBitDullLocation(location);
            }
              
            if (locationWear != null) {
              bitAttributes.put("DullLocation", locationWear);
            }
          }
          
          // seal condition
          
          if (bitRecord.hasPart("condFinalBearing") &&
              ((IdeasKeyProvider)session).classIsKindOf(stateClassName, TYPE_ROLLERCONEBITSTATE)) {
            // Seal condition is recorded only for roller cone states.
            BaseObject sealCondition = findRefBitBearingSealCondition(bitRecord.getPart("condFinalBearing").getTextdata());
            
            if (sealCondition != null) {
              bitAttributes.put("SealCondition", sealCondition);
            }
          }
        }
        
        // bit gauge wear
        
        if (bitRecord.hasPart("condFinalGauge")) {
          try {
            // A non-numeric gauge wear is ignored instead of failing the whole bit record.
            Double gaugeWear = Double.valueOf(bitRecord.getPart("condFinalGauge").getTextdata());
            bitAttributes.put("BitGaugeWear", gaugeWear);
          }
          catch (Exception e) {}
        }
        
        // bit reason pulled
        
        if (bitRecord.hasPart("condFinalReason")) {
          BaseObject reason = findRefBitReasonPulledCode(bitRecord.getPart("condFinalReason").getTextdata());
          
          if (reason != null) {
            bitAttributes.put("ReasonPulled", reason); 
          }
        }
        
        // convert nozzle area to total flow area
        
        if (isWITSML13 && component.hasPart("areaNozzleFlow")) {
          // The nozzle flow area sits on the component in 1.3.1 but inside bitRecord in 1.2.0; it
          // is stored in square metres.
          bitAttributes.put("TotalFlowArea", convertValue(component.getPart("areaNozzleFlow"), "m2"));
        }
        else if (!isWITSML13 && bitRecord.hasPart("areaNozzleFlow")) {
          bitAttributes.put("TotalFlowArea", convertValue(bitRecord.getPart("areaNozzleFlow"), "m2"));
        }
        
        // apply data
        bitState.setAttributes(bitAttributes);
        
        // handle any nozzles
        Collection nozzles = null;
        
        // The nozzle elements follow the same version split as the flow area above.
        if (isWITSML13 && component.hasPart("nozzle")) {
          nozzles = component.getParts("nozzle");
        }
        else if (!isWITSML13 && bitRecord.hasPart("nozzle")) {
          nozzles = bitRecord.getParts("nozzle");
        }
         
        if (nozzles != null) {
          // batch-create!
          keys = ((BaseObjectProvider)session).newObjects("nozzle", nozzles.size());
          
          // The keys were created in one batch of nozzles.size() objects, and cur walks them in
          // step with the iterator.
          int cur = 0;
          
          for (Iterator i = nozzles.iterator(); i.hasNext(); ) {
            WITSMLDocumentPart p = (WITSMLDocumentPart)i.next();
            BaseObject nozzle = BaseObject.newInstance(session, keys[cur]);
            if (!nozzle.isOpen()) {
              nozzle.open(true);
            }
            created.add(nozzle);
            cur += 1;
            
            // bitAttributes is reused for each nozzle after the state's attributes have been
            // applied, so clearing it does not change the bit state.
            bitAttributes.clear();
            bitAttributes.put("NozzleFor", bitState);
            
            if (p.hasPart("diaNozzle")) {
              bitAttributes.put("Diameter", convertValue(p.getPart("diaNozzle"), "m"));
            }
            
            nozzle.setAttributes(bitAttributes);
          }
        }
        
    } catch (Exception e) {
      // Any failure, including a missing state class, aborts the bit record with a
      // MappingEngineException.
      throw new MappingEngineException("Unable to convert bitRecord", e);
    }
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private void convertConnections(WITSMLDocumentPart component, EquipmentItem toEquipmentItem, 
                                  EquipmentTypeDetail toEquipmentTypeDetail, EquipmentItem fromEquipmentItem, 
                                  Collection created) throws MappingEngineException {
    // connect up our item to the previous item, if there is one
    
    try {
      // toolJointDetail holds the equipmentConnection between the previous item and this one; it
      // stays null for the first component.
      DataObject toolJointDetail = null;
          
      IdeasKeyProvider keyProvider = (IdeasKeyProvider)session;
      // The three flags come from the detail class. A tubular detail gets both upper and lower
      // joint data, while end items and drill bits only get an upper joint set from the previous
      // component.
      boolean isToolJoint = keyProvider.classIsKindOf(keyProvider.getClassName(toEquipmentTypeDetail.getKey()), TYPE_TUBULAR);
      boolean isEndItem = keyProvider.classIsKindOf(keyProvider.getClassName(toEquipmentTypeDetail.getKey()), TYPE_ENDITEM);
      boolean isDrillBit = keyProvider.classIsKindOf(keyProvider.getClassName(toEquipmentTypeDetail.getKey()), TYPE_DRILLBIT);
      HashMap connectionAttributes = new HashMap();
      
      if (fromEquipmentItem != null) {
        // Each connection records the string it belongs to and links from the previous item to
        // this one.
        long[] keys = ((BaseObjectProvider)session).newObjects("equipmentConnection", 1);
        toolJointDetail = (DataObject)BaseObject.newInstance(session, keys[0]);
        toolJointDetail.open(true);
        connectionAttributes.put("WithinEquipment", string);
        connectionAttributes.put("ItemTo", toEquipmentItem);
        connectionAttributes.put("ItemFrom", fromEquipmentItem);
        
        toolJointDetail.setAttributes(connectionAttributes);
        created.add(toolJointDetail);
      }

      BaseObject fromEquipmentTypeDetail = null;
      HashMap prevConnectionAttributes = new HashMap();
      
      // find previous tubular connection dimensions
      
      if (fromEquipmentItem != null) {
        // The previous item's detail is opened so that its lower joint can be read and, below,
        // overwritten with data from this component's bottom connection.
        fromEquipmentTypeDetail = fromEquipmentItem.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK);
        
        if ((fromEquipmentTypeDetail != null) && !fromEquipmentTypeDetail.isOpen()) {
          fromEquipmentTypeDetail.open(true);
        }
      }
      
      // The configuration element is configCon in 1.3.1 and cfgConn in 1.2.0. An end item or drill
      // bit without it derives its upper joint from the previous component instead.
      if (component.hasPart(isWITSML13 ? "configCon" : "cfgConn")) {
        String connectionConfig = component.getPart(isWITSML13 ? "configCon" : "cfgConn").getTextdata();
        
        // The configuration is mapped through TypeMap into a code whose first character describes
        // the upper joint and whose second describes the lower joint, where 'P' means pin and any
        // other character gives false. When there is no mapping, both flags stay unchanged.
        String attributeString = TypeMap.getMapping("TubularConnConfigType", 
                                                    "IDEAS", 
                                                    isWITSML13 ? "WITSML.131" : "WITSML.120", 
                                                    connectionConfig);
        
        if (attributeString != null) {
          toEquipmentTypeDetail.setBooleanAttribute("UpperToolJointIsPin", 
                                                    attributeString.charAt(0) == 'P');
          
          // Only tubular details read the second character; other details use only the first.
          if (isToolJoint) {
            toEquipmentTypeDetail.setBooleanAttribute("LowerToolJointIsPin", 
                                                      attributeString.charAt(1) == 'P');
          }
        }
      }
      else if (isEndItem || isDrillBit) {
        // end-item / drill bit: upper joint is the opposite of the previous tubular's lower joint
        
        boolean fromIsPin = false;
        
        // Without a tubular previous detail fromIsPin stays false, so the end item's upper joint
        // is set to pin.
        if (fromEquipmentTypeDetail != null) {
          if (keyProvider.classIsKindOf(keyProvider.getClassName(fromEquipmentTypeDetail.getKey()), TYPE_TUBULAR)) {
            fromIsPin = fromEquipmentTypeDetail.getBooleanAttribute("LowerToolJointIsPin");
          }
        }
        
        toEquipmentTypeDetail.setBooleanAttribute("UpperToolJointIsPin", !fromIsPin);
      }
      
      if (component.hasPart("connection")) {
        Collection conns = component.getParts("connection");
        WITSMLDocumentPart top = null;
        WITSMLDocumentPart bot = null;
        
        // sort out which is 'top' and which is 'bottom' connection
        
        for (Iterator i = conns.iterator(); i.hasNext(); ) {
          WITSMLDocumentPart connection = (WITSMLDocumentPart)i.next();
                 
          // Connections without a recognised position are ignored, a later connection with the
          // same position replaces an earlier one, and 'both' fills top and bottom with the same
          // element.
          if (connection.hasPart("position")) {
            String position = connection.getPart("position").getTextdata();
            
            if (position.equalsIgnoreCase("top")) {
              top = connection;
            }
            else if (position.equalsIgnoreCase("bottom")) {
              bot = connection;
            }
            else if (position.equalsIgnoreCase("both")) {
              top = bot = connection;
            }
          }
        }
        
        // clean-up
        
        connectionAttributes.clear();
        
        // if we have a 'bottom' (aka. upper) connection - connect it up to the item below
        
        if (bot != null) {
          // Common data of the bottom connection goes straight to the equipmentConnection, because
          // a null map makes convertCommonData save its own attributes.
          if (toolJointDetail != null) {
            // common data
            convertCommonData(toolJointDetail, bot, null);
          }
          
          // inside diameter
          
          if (bot.hasPart("id")) {
            Double conv_id = convertValue(bot.getPart("id"), "m");
            connectionAttributes.put("UpperToolJointInsideDiameter", conv_id);
            
            // The bottom connection meets the previous component, so its values also become that
            // component's lower joint. This happens only when the previous component had no top
            // connection of its own, which prevHadLowerConn records.
            if (!prevHadLowerConn && (fromEquipmentTypeDetail != null)) {
              prevConnectionAttributes.put("LowerTJInsideDiameter", conv_id);
            }
          }
          
          // outside diameter ...
          
          if (bot.hasPart("od")) {
            Double conv_od = convertValue(bot.getPart("od"), "m");
            connectionAttributes.put("UpperJointOutsideDiameter", conv_od);
            // Joint material is chosen from the item type and the joint outside diameter by
            // getConnectionMaterial.
            BaseObject material = getConnectionMaterial(toEquipmentItem, conv_od.doubleValue());
            
            if (material != null) {
              connectionAttributes.put("UTJMaterial", material);
            }
            
            // find the existing detail - apply the LOWER tool joint boundary
            
            if (!prevHadLowerConn && (fromEquipmentTypeDetail != null)) {
              prevConnectionAttributes.put("LowerToolJointOutsideDiameter", conv_od);
              
              if (material != null) {
                prevConnectionAttributes.put("LowerToolJointMaterial", material);
              }
            }
          }
          
          // length
          
          if (bot.hasPart("len")) {
            Double conv_len = convertValue(bot.getPart("len"), "m");
            connectionAttributes.put("UpperJointLength", conv_len);
            
            // if this connection doesn't have a top connection - try to apply the upper joint length to the LOWER tool joint
            
            if ((top == null) && isToolJoint) {
              // A tubular with only a bottom connection gets the same length for its lower joint.
              connectionAttributes.put("LowerToolJointLength", conv_len);
            } 
          }
            
          // thread size / type ==> refConnectionType
          //   there may be a thread size but no type, or the other way round
          
          String size = null;
          String type = null;
          
          if (bot.hasPart("sizeThread")) {
            size = bot.getPart("sizeThread").getTextdata().trim();
          }
          
          if (bot.hasPart("typeThread")) {
            type = bot.getPart("typeThread").getTextdata().trim();
          }
          
          // A size or a type alone is enough to try a lookup; findRefConnectionType decides how to
          // use whichever was given.
          if ((size != null) || (type != null)) {
            BaseObject connectionType = findRefConnectionType(size, type);
            
            if (connectionType != null) {
              connectionAttributes.put("UpperConnectionType", connectionType);
              
              if (!prevHadLowerConn && (fromEquipmentTypeDetail != null)) {
                prevConnectionAttributes.put("LowerConnectionType", connectionType);
              }
            }
          }
          
          // make-up torque
          
          if (bot.hasPart("tqMakeup")) {
            // Make-up torque is converted to N.m and, like the other bottom values, copied to the
            // previous detail's lower joint.
            Double conv_rec_mutq = convertValue(bot.getPart("tqMakeup"), "N.m");
            connectionAttributes.put("UTJRecomendedMakeupTorque", conv_rec_mutq);
            
            if (!prevHadLowerConn) {
              if (fromEquipmentTypeDetail != null) {
                prevConnectionAttributes.put("LowerToolJointRecMakeupTorque", conv_rec_mutq);
              }
            }
          }
          
          if (bot.hasPart("criticalCrossSection")) {
            // The critical cross-section is converted to square metres.
            Double conv_csa = convertValue(bot.getPart("criticalCrossSection"), "m2");
            connectionAttributes.put("UpperToolJointCriticalCrossSectionArea", conv_csa);
            
            if (!prevHadLowerConn && (fromEquipmentTypeDetail != null)) {
              prevConnectionAttributes.put("LowerToolJointCriticalCrossSectionArea", conv_csa);
            }
          }
          
          // push the lower tool joint data into the previous detail
          
          if (!prevHadLowerConn  && (fromEquipmentTypeDetail != null)) {
            // prevConnectionAttributes is written to the previous detail only after all
            // bottom-connection values are collected; when no value applied, the map is empty.
            fromEquipmentTypeDetail.setAttributes(prevConnectionAttributes);
            prevConnectionAttributes.clear();
          }
        }
        
        // if we have a 'top' (aka. lower) connection - connect it up to the item above
        
        if (top != null) {
          // The top connection describes this component's lower joint. When the next component is
          // converted, prevHadLowerConn stops that component's bottom connection from overwriting
          // these values.
          if (top.hasPart("id")) {
            connectionAttributes.put("LowerTJInsideDiameter", convertValue(top.getPart("id"), "m"));
          }
          
          if (top.hasPart("od")) {
            Double conv_od = convertValue(top.getPart("od"), "m");
            connectionAttributes.put("LowerToolJointOutsideDiameter", conv_od);
            BaseObject material = getConnectionMaterial(toEquipmentItem, conv_od.doubleValue());
            
            if (material != null) {
              connectionAttributes.put("LowerToolJointMaterial", material);
            }
          }
          
          if (top.hasPart("len")) {
            Double conv_len = convertValue(top.getPart("len"), "m");
            connectionAttributes.put("LowerToolJointLength", conv_len);
            
            // A component with only a top connection also uses its length for the upper joint.
            if (bot == null) {
              connectionAttributes.put("UpperJointLength", conv_len);
            }
          }
            
          String size = null;
          String type = null;
          
          if (top.hasPart("sizeThread")) {
            size = top.getPart("sizeThread").getTextdata().trim();
          }
          
          if (top.hasPart("typeThread")) {
            type = top.getPart("typeThread").getTextdata().trim();
          }
          
          if ((size != null) || (type != null)) {
            BaseObject connectionType = findRefConnectionType(size, type);
            
            if (connectionType != null) {
              connectionAttributes.put("LowerConnectionType", connectionType);
            }
          }
          
          if (top.hasPart("tqMakeup")) {
            connectionAttributes.put("LowerToolJointRecMakeupTorque", convertValue(top.getPart("tqMakeup"), "N.m"));
          }
          
          if (top.hasPart("criticalCrossSection")) {
            connectionAttributes.put("LowerToolJointCriticalCrossSectionArea", convertValue(top.getPart("criticalCrossSection"), "m2"));
          }
        }
        
        toEquipmentTypeDetail.setAttributes(connectionAttributes);
        // prevHadLowerConn is passed on to the next component's call. A component without
        // connection elements clears it, so the next bottom connection may fill this component's
        // lower joint.
        prevHadLowerConn = (top != null);
      }
      else {
        prevHadLowerConn = false;
      }
    }
    catch (Exception e) {
      throw new MappingEngineException("Error while converting tubular connections", e);
    }
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject findRefConnectionType(String rawSize, String rawType) throws MappingEngineException {
    // The first call loads the whole refConnectionType extent and builds two caches: sizes grouped
    // by lower-cased type name for size-based lookup, and ShortName to key for lookup by name
    // alone.
    if (refConnectionTypeCache == null) {
      try {
        long[] keys = ((BaseObjectProvider)session).loadExtent("refConnectionType", BaseObject.NO_LOCK);
        Collection allTypes = BaseObject.newInstances(session, keys);
        refConnectionTypeCache = new HashMap();
        refConnectionTypeNameCache = new HashMap();
        
        for (Iterator i = allTypes.iterator(); i.hasNext(); ) { 
          BaseObject refType = (BaseObject)i.next();
          
          if (!refType.isOpen()) {
            refType.open(false);
          }
          
          String typeName = null;
          String typeSize = null;
          String shortName = refType.getStringAttribute("ShortName");
          // Every ShortName is recorded by name, including those that fit neither size pattern
          // below.
          refConnectionTypeNameCache.put(shortName, new Long(refType.getKey()));
          RefConnectionBucket bucket;
          
          // A ShortName starting with a digit is read as size then type. For example, '4-1/2 XYZ'
          // gives size 4 + 1/2 = 4.5 and type 'XYZ'; the fraction is parsed only when the size
          // token contains a dash.
          if (Pattern.matches("[0-9].*", shortName)) {
            // size first, e.g. "4-1/2 <type>"
            String[] parts = shortName.split("\\s");
            typeSize = parts[0];
            
            if (typeSize.indexOf("-") > -1) {
              String[] split = typeSize.split("[-]");
              double whole = Double.parseDouble(split[0]);
              String[] sub = split[1].split("/");
              double n = Double.parseDouble(sub[0]);
              double div = Double.parseDouble(sub[1]);
              typeSize = String.valueOf(whole + (n / div));
            }
            
            bucket = new RefConnectionBucket(Double.parseDouble(typeSize));
            typeName = parts[1];
          }
          else if (Pattern.matches("[A-Z][A-Z][A-Z]*[0-9][0-9].*", shortName)) {
            // type letters followed by the size
            String[] parts = shortName.split("\\s");
            // Otherwise two or more capitals followed by two digits are split at the first digit
            // of the first token, so 'ABC50' gives type 'ABC' and size 50.0.
            char[] chars = parts[0].toCharArray();
            char c;
            int j = 0;
            
            for (int m = chars.length; j < m; j += 1) {
              c = chars[j];
              
              if (Character.isDigit(c)) {
                break;
              }
            }
            
            typeSize = parts[0].substring(j);
            bucket = new RefConnectionBucket(Double.parseDouble(typeSize));
            typeName = parts[0].substring(0, j);
          }
          else {
            // Names that match neither pattern are kept only in the name cache.
            continue;
          }
          
          // knock down typeName
          
          if (typeName == null) {
            typeName = "(NOBUCKET)";
          }
          else {
            typeName = typeName.toLowerCase();
          }
          
          // Each lower-cased type name owns a Vector of size and key pairs.
          Vector v = (Vector)refConnectionTypeCache.get(typeName);
          
          if (v == null) {
            v = new Vector();
            refConnectionTypeCache.put(typeName, v);
          }
          
          bucket.key = refType.getKey();
          v.add(bucket);
        }
      } 
      catch (Exception e) {
        throw new MappingEngineException("Failed to load refConnectionTypes", e);
      }
    }
    
    // try find via size and type first
    
    if ((rawSize != null) && (refConnectionTypeCache != null)) {
      // With a size, the bucket is chosen by the lower-cased rawType, or by '(NOBUCKET)' when no
      // type was given. The first entry whose size matches within 1e-5 by GeomlibMath.eEQUAL is
      // loaded and returned. rawSize must parse as a plain decimal, and when no size matches, no
      // name lookup is tried.
      String type;
      
      if (rawType == null) {
        type = "(NOBUCKET)";
      }
      else {
        type = rawType.toLowerCase();
      }
      
      Vector v = (Vector)refConnectionTypeCache.get(type);
      
      if (v != null) {
        double size = Double.parseDouble(rawSize.trim());
        
        for (int i = 0, m = v.size(); i < m; i += 1) {
          RefConnectionBucket bucket = (RefConnectionBucket)v.get(i);
          
          if (GeomlibMath.eEQUAL(bucket.size, size, 1e-5)) {
            long key = bucket.key;
            
            try {
              ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
              return BaseObject.newInstance(session, key);
            }
            catch (Exception e) {
              throw new MappingEngineException("Failed to load refConnectionType: " + key, e);
            }
          }
        }
      }
    }
    else if ((rawType != null) && (refConnectionTypeNameCache != null)) {
      // With only a type, the trimmed text must equal a ShortName exactly, case included.
      Long l = (Long)refConnectionTypeNameCache.get(rawType.trim());
      
      if (l != null) {
        long key = l.longValue();
        
        try {
          ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
          return BaseObject.newInstance(session, key);
        }
        catch (Exception e) {
          throw new MappingEngineException("Failed to load refConnectionType: " + key, e);
        }
      }
    }
    
    // null means no match, and callers then leave the connection type unset.
    return null;
  }  
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private Map loadReferenceCache(String extentName) throws MappingEngineException {
    // Builds a ShortName to key map for one reference extent; objects that share a ShortName keep
    // the key of the last one iterated.
    Collection refObjects = null;
    
    try {
      long[] keys = ((BaseObjectProvider)session).loadExtent(extentName, BaseObject.NO_LOCK);
      refObjects = BaseObject.newInstances(session, keys);
      
      Map map = new HashMap();
      
      for (Iterator i = refObjects.iterator(); i.hasNext(); ) {
        BaseObject object = (BaseObject)i.next();
        
        if (!object.isOpen()) {
          object.open(false);
        }
        
        map.put(object.getStringAttribute("ShortName"), new Long(object.getKey()));
      }
      
      return map;
    } 
    catch (Exception e) {
      throw new MappingEngineException("Failed to load " + extentName + " extent", e);
    }
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject findRefBitCuttingStructureWear(String shortName) throws MappingEngineException {
    // The cache is loaded on first use and kept until reset. The trimmed shortName must match a
    // ShortName exactly, and the matching object is loaded before an instance is returned.
    if (refBitCuttingStructureWearCache == null) {
      refBitCuttingStructureWearCache = loadReferenceCache("refBitCuttingStructureWear");
    }
    
    if (refBitCuttingStructureWearCache != null) {
      Long l = (Long)refBitCuttingStructureWearCache.get(shortName.trim());
      
      if (l != null) {
        long key = l.longValue();
        
        try {
          ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
          return BaseObject.newInstance(session, key);
        }
        catch (Exception e) {
          throw new MappingEngineException("Failed to load refBitCuttingStructureWear: " + key, e);
        }
      }
    }
    
    return null;
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject findRefFixedCutterBitDullLocation(String shortName) throws MappingEngineException {
    // Same lookup as findRefBitCuttingStructureWear, over the refFixedCutterBitDullLocation
    // extent.
    if (refFixedCutterBitDullLocationCache == null) {
      refFixedCutterBitDullLocationCache = loadReferenceCache("refFixedCutterBitDullLocation");
    }
    
    if (refFixedCutterBitDullLocationCache != null) {
      Long l = (Long)refFixedCutterBitDullLocationCache.get(shortName.trim());
      
      if (l != null) {
        long key = l.longValue();
        
        try {
          ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
          return BaseObject.newInstance(session, key);
        }
        catch (Exception e) {
          throw new MappingEngineException("Failed to load refFixedCutterBitDullLocation: " + key, e);
        }
      }
    }
    
    return null;
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject findRefRollerConeBitDullLocation(String shortName) throws MappingEngineException {
    // Same lookup pattern, over the refRollerConeBitDullLocation extent.
    if (refRollerConeBitDullLocationCache == null) {
      refRollerConeBitDullLocationCache = loadReferenceCache("refRollerConeBitDullLocation");
    }
    
    if (refRollerConeBitDullLocationCache != null) {
      Long l = (Long)refRollerConeBitDullLocationCache.get(shortName.trim());
      
      if (l != null) {
        long key = l.longValue();
        
        try {
          ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
          return BaseObject.newInstance(session, key);
        }
        catch (Exception e) {
          throw new MappingEngineException("Failed to load refRollerConeBitDullLocation: " + key, e);
        }
      }
    }
    
    return null;
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject findRefBitReasonPulledCode(String shortName) throws MappingEngineException {
    // Same lookup pattern, over the refBitReasonPulledCode extent.
    if (refBitReasonPulledCodeCache == null) {
      refBitReasonPulledCodeCache = loadReferenceCache("refBitReasonPulledCode");
    }
    
    if (refBitReasonPulledCodeCache != null) {
      Long l = (Long)refBitReasonPulledCodeCache.get(shortName.trim());
      
      if (l != null) {
        long key = l.longValue();
        
        try {
          ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
          return BaseObject.newInstance(session, key);
        }
        catch (Exception e) {
          throw new MappingEngineException("Failed to load refBitReasonPulledCode: " + key, e);
        }
      }
    }
    
    return null;
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject findRefBitBearingSealCondition(String shortName) throws MappingEngineException {
    // Same lookup pattern, over the refBitBearingSealCondition extent.
    if (refBitBearingSealConditionCache == null) {
      refBitBearingSealConditionCache = loadReferenceCache("refBitBearingSealCondition");
    }
    
    if (refBitBearingSealConditionCache != null) {
      Long l = (Long)refBitBearingSealConditionCache.get(shortName.trim());
      
      if (l != null) {
        long key = l.longValue();
        
        try {
          ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
          return BaseObject.newInstance(session, key);
        }
        catch (Exception e) {
          throw new MappingEngineException("Failed to load refBitBearingSealCondition: " + key, e);
        }
      }
    }
    
    return null;
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject findRefBitDullCharacteristic(String shortName) throws MappingEngineException {
    // Same lookup pattern, over the refBitDullCharacteristic extent; it serves both primary and
    // other dull codes.
    if (refBitDullCharacteristicCache == null) {
      refBitDullCharacteristicCache = loadReferenceCache("refBitDullCharacteristic");
    }
    
    if (refBitDullCharacteristicCache != null) {
      Long l = (Long)refBitDullCharacteristicCache.get(shortName.trim());
      
      if (l != null) {
        long key = l.longValue();
        
        try {
          ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
          return BaseObject.newInstance(session, key);
        }
        catch (Exception e) {
          throw new MappingEngineException("Failed to load refBitDullCharacteristic: " + key, e);
        }
      }
    }
    
    return null;
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject findMaterialGrade(EntityType entityType, String raw) throws MappingEngineException {
    // A name lookup needs no yield stresses, so the cache is fetched without loading them. Names
    // are compared trimmed and lower-cased, the same way they were stored.
    Map materialCache = getMaterialCache(entityType, false);
    
    if (materialCache != null) {
      MaterialGrade grade = (MaterialGrade)materialCache.get(raw.trim().toLowerCase());
      
      if (grade != null) {
        try {
          ((BaseObjectProvider)session).loadObjects(new long[] {grade.key}, BaseObject.NO_LOCK);
          return BaseObject.newInstance(session, grade.key);
        }
        catch (Exception e) {
          throw new MappingEngineException("Failed to load material: " + grade.key, e);
        }
      }
    }
    
    return null;
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject findMaterialGrade(EntityType entityType, double yieldStress) throws MappingEngineException {
    // This lookup first loads the STP yield stresses of the chosen cache, then returns the first
    // grade in map order that matches within 1e-5 by GeomlibMath.eEQUAL. Grades without an STP
    // frame keep NaN.
    Map materialCache = getMaterialCache(entityType, true);
    
    if (materialCache != null) {
      for (Iterator i = materialCache.values().iterator(); i.hasNext(); ) {
        MaterialGrade grade = (MaterialGrade)i.next();
        
        if (GeomlibMath.eEQUAL(grade.yieldStressSTP, yieldStress, 1e-5)) {
          try {
            ((BaseObjectProvider)session).loadObjects(new long[] {grade.key}, BaseObject.NO_LOCK);
            return BaseObject.newInstance(session, grade.key);
          }
          catch (Exception e) {
            throw new MappingEngineException("Failed to load material: " + grade.key, e);
          }
        }
      }
    }
    
    return null;
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private Map getMaterialCache(EntityType type, boolean linkYieldStress) throws MappingEngineException {
    try{
      // Types below the downhole root use the BHA grades and all others use the casing grades.
      // loadMaterialCaches fills both maps at once, so a null map means the catalogue load has not
      // yet produced them and is retried on the next call.
      if (type.hasParentType("equipmentType_DownholeRoot")) {
        if (materialBHACache == null) {
          loadMaterialCaches();
        }
        
        if (materialBHACache != null) {
          // Yield stresses are loaded at most once per cache. A grade usable for both kinds is the
          // same MaterialGrade object in both maps, so loading one cache also fills those shared
          // entries.
          if (linkYieldStress && !materialBHACachePressures) {
            loadMaterialYieldStress(materialBHACache);
            materialBHACachePressures = true;
          }
        }
        
        return materialBHACache;
      }
      else {
        if (materialCasingCache == null) {
          loadMaterialCaches();
        }
        
        if (materialCasingCache != null) {
          if (linkYieldStress && !materialCasingCachePressures) {
            loadMaterialYieldStress(materialCasingCache);
            materialCasingCachePressures = true;
          }
        }
        
        return materialCasingCache;
      }
    } 
    catch (Exception e) {
      throw new MappingEngineException("Failed to find/load material catalogue", e);
    }
  }
  
  /**
   * Links each material grade to the yield stress of its frame with attributes
   * 'TestTemp' and 'TestPressure' at STP.
   * @exception MappingEngineException Failure to convert
   */
  private void loadMaterialYieldStress(Map cache) throws MappingEngineException {
    try {
      for (Iterator i = cache.values().iterator(); i.hasNext(); ) {
        MaterialGrade materialGrade = (MaterialGrade)i.next();
        
        // open 'materialGrade'
        
        BaseObject grade = BaseObject.newInstance(session, materialGrade.key);
        
        if (!grade.isOpen()) {
          grade.open(false);
        }
        
        // open 'EntityTypeDetail'
        
        BaseObject detail = grade.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK);
        
        if (detail != null) {
          if (!detail.isOpen()) {
            detail.open(false);
          }
          
          // enum over the frames - find the STP frame  
          
          Collection frameSet = detail.getSetAttribute("ParameterFrameSet", BaseObject.NO_LOCK);
          
          if ((frameSet != null) && (frameSet.size() > 0)) {
            HashMap attrMap = new HashMap();
            // The code reads TestTemp and TestPressure back from this map after each getAttributes
            // call, and reuses the same map for every frame.
            attrMap.put("TestTemp", null);
            attrMap.put("TestPressure", null);
            
            BaseObject stpFrame = null;
            
            for (Iterator j = frameSet.iterator(); j.hasNext(); ) {
              BaseObject frame = (BaseObject)j.next();
              if (!frame.isOpen()) {
                frame.open(false);
              }
              frame.getAttributes(attrMap, BaseObject.NO_LOCK);
              double temperature = ((Double)attrMap.get("TestTemp")).doubleValue();
              double pressure = ((Double)attrMap.get("TestPressure")).doubleValue();
              
              // A frame is taken only when it equals 20.0 and 101300.0 exactly; the first such
              // frame is used and the rest are skipped.
              if (temperature == STP_TEMPERATURE && pressure == STP_PRESSURE) {
                stpFrame = frame;
                break;
              }
            }
            
            // if we have a stp frame - lets link our yield stress !
            
            if (stpFrame != null) {
              materialGrade.yieldStressSTP = stpFrame.getDoubleAttribute("YieldStress");
            }
          }
        }
      }
    } 
    catch (Exception e) {
      throw new MappingEngineException("Failed to load material grade pressures", e);
    }
  }
  
  /**
   * @exception IdeasException Problem IDEAS with SDK
   */
  private void loadMaterialCaches() throws IdeasException {
    IdeasKeyProvider keyProvider = (IdeasKeyProvider)session;
    // Both material caches come from one catalogue found by cooked key, where each catalogue item
    // points through Lists at the named object that represents a grade.
    long key = keyProvider.getCookedKey("catalogue_BHAEquipmentMaterial");
    ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
    BaseObject materialCatalogue = BaseObject.newInstance(session, key);
    
    if (!materialCatalogue.isOpen()) {
      materialCatalogue.open(false);
    }
    
    Collection list = materialCatalogue.getSetAttribute("CalalogueItemList", BaseObject.NO_LOCK);
    
    // A missing or empty item list returns before the maps are created, which leaves both caches
    // null.
    if (list == null) {
      return;
    }
    
    int listCount = list.size();
    
    if (listCount == 0) {
      return;
    }
    
    long[] keys = new long[listCount];
    int index = 0;
    
    for (Iterator i = list.iterator(); i.hasNext(); index += 1) {
      BaseObject item = (BaseObject)i.next();
      
      if (!item.isOpen()) {
        item.open(false);
      }
      
      keys[index] = item.getPointerAttribute("Lists", BaseObject.NO_LOCK).getKey();
    }
    
    ((BaseObjectProvider)session).loadObjects(keys, BaseObject.NO_LOCK);
    Collection masterList = BaseObject.newInstances(session, keys);
    // Both maps are created only here, after the keys are known, and filled together in one pass.
    materialBHACache = new HashMap();
    materialCasingCache = new HashMap();
    
    for (Iterator i = masterList.iterator(); i.hasNext(); ) {
      NamedObject listToTest = (NamedObject)i.next();
      
      if (!listToTest.isOpen()) {
        listToTest.open(false);
      }
      
      Collection categories = listToTest.getSetAttribute("CategorisationList", BaseObject.NO_LOCK);
      if (categories != null) {
        boolean isBHA = false;
        boolean isCasing = false;
        
        for (Iterator btc = categories.iterator(); btc.hasNext(); ) {
          BaseObject obj = (BaseObject)btc.next();
          
          if (!obj.isOpen()) {
            obj.open(false);
          }
          
          BaseObject categorisation = obj.getPointerAttribute("Category", BaseObject.NO_LOCK);
          if (!categorisation.isOpen()) {
            categorisation.open(false);
          }
          
          // first character of the note:
          //   B = bha and casing
          //   C = casing
          //   D = bha
          String note = categorisation.getStringAttribute("Note");
          // An empty note adds nothing, and a grade whose categories set neither flag is left out
          // of both caches.
          if (note.length() > 0) {
            char type = note.charAt(0);
            
            switch(type) {
              case 'B': isBHA = isCasing = true; break;
              case 'C': isCasing = true; break;
              case 'D': isBHA = true; break;
              default:                   break;
            }
          }
          
        }
          
        if (isBHA || isCasing) {
          // construct a new material grade
          MaterialGrade materialGrade = new MaterialGrade(listToTest.getKey());
          // Names are trimmed and lower-cased so that findMaterialGrade can match grade text
          // case-insensitively. When both flags are set, the same MaterialGrade instance goes into
          // both maps.
          String materialName = ((String)listToTest.getAttribute("Name", BaseObject.NO_LOCK)).trim().toLowerCase();
          
          if (isBHA) {
            materialBHACache.put(materialName, materialGrade);
          }
          
          if (isCasing) {
            materialCasingCache.put(materialName, materialGrade);
          }
        }
      }
    }
  }
  
  /**
   * @exception NoConvertibleUnitsException Missing units for conversion
   */
  private Double convertValue(WITSMLDocumentPart part, String unit) throws NoConvertibleUnitsException {
    // The literal text NaN gives Double.NaN without a unit lookup. Otherwise the value is parsed
    // and converted from its uom attribute to the requested unit, and when the engine has no
    // converter the number is returned unchanged in its source unit.
    String prim = part.getTextdata();
    double value = Double.NaN;
    
    if (!prim.equals("NaN")) {
      value = Double.parseDouble(part.getTextdata());
      String sourceUnits = part.getAttribute("uom");
      // engine is cast to WITSMLIDEASEngine, so this method only works when the converter runs
      // under that engine type.
      UnitConverter converter = ((WITSMLIDEASEngine)engine).getUnitConverter(sourceUnits, unit);
      
      if (converter != null) {
        value = converter.convertValue(value);
      }
    }
    
    return new Double(value);
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private void convertCommonData(DataObject dataObject, WITSMLDocumentPart parent, Map ideasAttributes) throws MappingEngineException {
    // Nothing is done when the commonData element is absent.
    if (parent.hasPart("commonData")) {
      try {
        WITSMLDocumentPart commonData = parent.getPart("commonData");
        
        Map attributes = null;
        
        // Given a caller map, the values are only added to it and the caller must apply them;
        // given null, a private map is built and applied to dataObject here.
        if (ideasAttributes == null) {
          attributes = new HashMap();
          ideasAttributes = attributes;
        }
        
        // if object is a NamedObject - we can try to construct the notes
        
        if ((dataObject instanceof NamedObject) && (commonData.hasPart("comments"))) {
          // Notes are written only for NamedObject targets.
          ideasAttributes.put("Note", commonData.getPart("comments").getTextdata());
        }
        
        if (commonData.hasPart("dTimCreation")) {
          long ts = WITSMLTools.getTimestamp(commonData.getPart("dTimCreation").getTextdata());
          ideasAttributes.put("Made", new Date(ts));
        }
        
        // Both timestamps use the Made key, so when both are present the last-change time, put
        // second, is the one kept.
        if (commonData.hasPart("dTimLastChange")) {
          long ts = WITSMLTools.getTimestamp(commonData.getPart("dTimLastChange").getTextdata());
          ideasAttributes.put("Made", new Date(ts));
        }
         
        if (commonData.hasPart("itemState")) {
          String value = commonData.getPart("itemState").getTextdata();
          
          // itemState is matched case-insensitively, and any other text gives KIND_UNKNOWN.
          if (value.equalsIgnoreCase("actual")) {
            ideasAttributes.put("Kind", new Integer(DataObject.KIND_ACTUAL));
          }
          else if (value.equalsIgnoreCase("plan")) {
            ideasAttributes.put("Kind", new Integer(DataObject.KIND_PLANNED));
          }
          else if (value.equalsIgnoreCase("model")) {
            ideasAttributes.put("Kind", new Integer(DataObject.KIND_SIMULATED));
          }
          else {
            ideasAttributes.put("Kind", new Integer(DataObject.KIND_UNKNOWN));
          }
        }
        
        if (attributes != null) {
          dataObject.setAttributes(attributes);
        }
      } 
      catch (Exception e) {
        throw new MappingEngineException("Failed to convert commonData witsml block", e);
      }
    }
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private LegalEntity findOrganisation(String value) throws MappingEngineException {
      if (organisationCache == null) {
      // The organisation menu is requested once, for a root key built from the organisation class
      // ID, and cached until reset; its keys are Long object keys and its values are display text.
      long rootKey = Key.makeKey(0L, ((IdeasKeyProvider)session).getClassIDForClassName("organisation"), 0L);
    
      try {
        organisationCache = ((MenuProvider)session).makeMenuRequest(rootKey, null);
        
        // keep only the part of the menu text after the separator character
        for (Iterator i = organisationCache.entrySet().iterator(); i.hasNext(); ) {
          Map.Entry e = (Map.Entry)i.next();
          String name = (String)e.getValue();
          // When the text contains the separator character, only what follows its first occurrence
          // is kept; text that ends with that character is left whole.
          int sep = name.indexOf(22);
          
          if ((sep != -1) && (sep < name.length() - 1)) {
            e.setValue(name.substring(sep + 1));
          }
        }
      }
      catch (Exception e) {
        throw new MappingEngineException("Failed to make a menu extent request for organisation", e);
      }
    }
    
    if (organisationCache != null) {
      // Names are matched case-insensitively by a linear scan, and the first match in map order is
      // loaded and returned; null means no organisation had that name.
      for (Iterator i = organisationCache.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry e = (Map.Entry)i.next();
        String name = (String)e.getValue();
        
        if ((name != null) && name.equalsIgnoreCase(value)) {
          long key = ((Long)e.getKey()).longValue();
          
          try {
            ((BaseObjectProvider)session).loadObjects(new long[] {key}, BaseObject.NO_LOCK);
            
            return (LegalEntity)BaseObject.newInstance(session, key);
          }
          catch (Exception f) {
            throw new MappingEngineException("Failed to load organisation: " + key, f);
          }
        }
      }
    }
    
    return null;
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject[] createEntity(EntityType entityType) throws MappingEngineException {
    try {
      BaseObjectProvider provider = (BaseObjectProvider)session;
      // Creates the item with its EntityType set, then a detail of the class that type names,
      // linked back to the item through Entity. Callers rely on index 0 being the item and index 1
      // the detail.
      long[] keys = provider.newObjects("equipmentItem", 1);
      EquipmentItem item = (EquipmentItem)BaseObject.newInstance(session, keys[0]);
      item.open(true);
      item.setPointerAttribute("EntityType", entityType);
      keys = provider.newObjects(entityType.determineDetailClass(), 1);
      BaseObject detail = BaseObject.newInstance(session, keys[0]);
      detail.open(true);
      detail.setPointerAttribute("Entity", item);
      BaseObject[] entity = { item, detail };
      return entity;
    } 
    catch (Exception e) {
      throw new MappingEngineException("Failed to create a new entity", e);
    }
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private BaseObject getConnectionMaterial(EquipmentItem item, double od) throws MappingEngineException {
    try {
      // An item without an EntityType gets no material.
      BaseObject entityType = item.getPointerAttribute("EntityType", BaseObject.NO_LOCK);
      
      if (entityType == null) {
        return null;
      }
      
      IdeasKeyProvider keyProvider = (IdeasKeyProvider)session;
      boolean drillPipe = false;
      
      // Drill pipe and heavy-weight drill pipe, found by comparing the type key with two cooked
      // keys, always get the 120KSI grade.
      long key = keyProvider.getCookedKey("equipmentType_DrillPipe");
      if (entityType.getKey() == key) {
        drillPipe = true;
      }
      else {
        key = keyProvider.getCookedKey("equipmentType_HeavyWeightDrillPipe");
        
        if (entityType.getKey() == key) {
          drillPipe = true;
        }
      }

      String wckey = null;
      
      if (drillPipe) {
        wckey = "material_120KSI";
      }
      else if (od < 0.1778) {
        // Other types choose by outside diameter in metres: below 0.1778 they get the 110KSI
        // grade, otherwise 100KSI, so 0.1651 m gives 110KSI and 0.2032 m gives 100KSI.
        wckey = "material_110KSI";
      }
      else {
        wckey = "material_100KSI";
      }
      
      if (wckey == null) {
        return null;
      }
      
      // if a wckey ...
      
      key = keyProvider.getCookedKey(wckey);
      ((BaseObjectProvider)session).loadObjects(new long[] { key }, BaseObject.NO_LOCK);
      return BaseObject.newInstance(session, key);
    } catch (Exception e) {
      throw new MappingEngineException("Failed to get connection material grade", e);
    }
  }
  
  /**
   * @exception MappingEngineException Failure to convert
   */
  private EntityType determineType(WITSMLDocumentPart part) throws MappingEngineException {
    try {
      // The component's typeTubularComp text is mapped through the TubularType table for the
      // current version, and the result is a key string.
      String typeTubular = part.getPart("typeTubularComp").getTextdata();
      String attributeString = isWITSML13 ? "WITSML.131" : "WITSML.120";
      String typeName = TypeMap.getMapping("TubularType", "IDEAS", attributeString, typeTubular);
      
      // Without a direct mapping, the first PART_TYPE_NAMES element present on the part decides.
      // Its sub-element text, if one is configured and present, forms a key such as 'bitRecord:'
      // followed by the typeBit text, and failing that the bare 'bitRecord:' key is tried; later
      // elements are not considered.
      if (typeName == null) {
        /*
          No Detail Type mapping found. Try to provide something 'sane' :)
        */
        for (int i = 0, limit = PART_TYPE_NAMES.length; i < limit; i += 1) {
          String lookFor = PART_TYPE_NAMES[i][0];
          
          if (part.hasPart(lookFor)) {
            WITSMLDocumentPart specialPart = part.getPart(lookFor);
            String specialPartAttribute = PART_TYPE_NAMES[i][1];
            
            if (specialPartAttribute != null) {
              if (specialPart.hasPart(specialPartAttribute)) {
                String attrValue = specialPart.getPart(specialPartAttribute).getTextdata();
                
                if (attrValue != null) {
                  typeName = TypeMap.getMapping("TubularPartType", "IDEAS", attributeString, 
                                                lookFor + ":" + attrValue);
                }
              }
            }
            
            if (typeName == null) {
              typeName = TypeMap.getMapping("TubularPartType", "IDEAS", attributeString, 
                                            lookFor + ":"); 
            }
            
            break;
          }
        }
      }
      
      // If the type is still unmapped, parts with a bitRecord get the most used drill bit type and
      // all others the most used equipmentType.
      if (typeName == null) {
        EntityProvider provider = (EntityProvider)session;
        if (part.hasPart("bitRecord")) {
          typeName = Key.toString(provider.entityTypeGetMostUsedType("drillBit"));
        }
        else {
          typeName = Key.toString(provider.entityTypeGetMostUsedType("equipmentType"));
        }
      }
      
      EntityType entityType = null;
      
      if (typeName != null) {
        // The mapped value is parsed as an object key and loaded before the EntityType instance is
        // made.
        long key = Key.parseKey(typeName);  
        ((BaseObjectProvider)session).loadObjects(new long[] { key }, BaseObject.NO_LOCK);
        entityType = (EntityType)BaseObject.newInstance(session, key);
      }
      
      return entityType;
    } 
    catch (Exception e) {
      throw new MappingEngineException("error occurred while working out the IDEAS equipmentType", e);
    }
  }

  @Override
  public void reset(ObjectMappingEngine engine) {
    // Clears every per-conversion field and cache, so the next convertObject starts with a new
    // session and freshly loaded reference tables.
    super.reset(engine);
        
    tub = null;
    string = null;
    session = null;
    prevHadLowerConn = false;
    organisationCache = null;
    materialBHACache = null;
    materialBHACachePressures = false;
    materialCasingCache = null;
    materialCasingCachePressures = false;
    refConnectionTypeCache = null;
    refConnectionTypeNameCache = null;
    refBitCuttingStructureWearCache = null;
    refBitDullCharacteristicCache = null;
    refFixedCutterBitDullLocationCache = null;
    refRollerConeBitDullLocationCache = null;
    refBitBearingSealConditionCache = null;
    refBitReasonPulledCodeCache = null;
  }
  
  /**
   * Internal class used as a value in the material caches.
   */
  private class MaterialGrade {
    
    /**
     * Key of the named object loaded from the material catalogue for this grade.
     */
    protected long key;
    protected double yieldStressSTP;
    
    private MaterialGrade(long k) {
      super();
      
      // yieldStressSTP stays NaN until loadMaterialYieldStress finds an STP frame for the grade.
      yieldStressSTP = Double.NaN;
      key = k;
    }
  }
  
  /**
   * One size entry in a connection-type bucket: size is the decimal thread size parsed from the
   * ShortName, and findRefConnectionType sets key after construction.
   */
  private class RefConnectionBucket {
    
    private double size;
    private long key;
    
    RefConnectionBucket(double s) {
      super();

      size = s;
    }

  }
}
