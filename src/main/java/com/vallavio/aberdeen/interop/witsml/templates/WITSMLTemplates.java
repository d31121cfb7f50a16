package com.vallavio.aberdeen.interop.witsml.templates;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Collection of class methods to create WITSML templates on-the-fly. 
 */
public class WITSMLTemplates {

	/**
	 * Built lazily by buildPropertiesFromDocumentPart the first time its version is used. Each
	 * maps an object name to the attribute names copied into the template properties.
	 */
	private static HashMap<String, String[]> uidMap_1_2_0 = null;
	private static HashMap<String, String[]> uidMap_1_3_1 = null;
	
	/** map of parents to children */
	private static HashMap<String, Vector<String[]>> templateMap = null;

  // objects enabled in 1.2.0 version of witsml
	private static HashMap<String, Boolean> enabledObjects1_2_0 = null;
	// objects enabled in 1.3.1 version of witsml
	private static HashMap<String, Boolean> enabledObjects1_3_1 = null;
	
	static {

		// Each key is an owner object name, and each value lists the {plural, singular} pairs
		// queried to fill in that owner's children. A singular name with dots, such as
		// "log.logCurveInfo", resolves to the template method named after its last segment.
		templateMap = new HashMap<String, Vector<String[]>>();

		Vector<String[]> templates = new Vector<String[]>();
		templates.add(new String[] {"wells", "well"});
		templateMap.put("wells", templates);

		templates = new Vector<String[]>();
		templates.add(new String[] {"wellbores", "wellbore"});
		templateMap.put("well", templates);

		templates = new Vector<String[]>();
		templates.add(new String[] {"logs", "log"});
		templates.add(new String[] {"trajectorys", "trajectory"});
		templates.add(new String[] {"tubulars", "tubular"});
		
		templates.add(new String[] {"mudLogs", "mudLog"});
		templates.add(new String[] {"wbGeometrys", "wbGeometry"});
		templates.add(new String[] {"targets", "target"});
		templates.add(new String[] {"rigs", "rig"});
        templates.add(new String[] {"formationMarkers", "formationMarker"});
        templates.add(new String[] {"bhaRuns", "bhaRun"});
		templateMap.put("wellbore", templates);

		templates = new Vector<String[]>();
		templates.add(new String[] {"rigs", "rig.children"});
		templateMap.put("rig", templates);

		templates = new Vector<String[]>();
		templates.add(new String[] {"logs", "log.logCurveInfo"});
		templateMap.put("log", templates);

    templates = new Vector<String[]>();
		templates.add(new String[] {"mudLogs", "mudLog.geologyInterval"});
		templates.add(new String[] {"mudLogs", "mudLog.parameter"});
		templateMap.put("mudLog", templates);
		
		templates = new Vector<String[]>();
		templates.add(new String[] {"mudLogs", "mudLog.geologyInterval"});
		templateMap.put("geologyInterval", templates);
		
		templates = new Vector<String[]>();
		templates.add(new String[] {"tubulars", "tubular.tubularComponent"});
		templateMap.put("tubular", templates);

		templates = new Vector<String[]>();
		templates.add(new String[] {"wbGeometrys", "wbGeometry.wbGeometrySection"});
		templateMap.put("wbGeometry", templates);

		templates = new Vector<String[]>();
		templates.add(new String[] {"targets", "target"});
		templateMap.put("target", templates);
		
		templates = new Vector<String[]>();
		templates.add(new String[] {"mudLogs", "mudLog.children"});
		templateMap.put("geologyInterval", templates);
		
		// default state of witsml 1.2.0 objects,
		// always true are well, wellbore.  
		// the states of the other objects are read from system properties
		enabledObjects1_2_0 = new HashMap<String, Boolean>();
		enabledObjects1_2_0.put("well", true);
		enabledObjects1_2_0.put("wellbore", true);
		// Boolean.getBoolean is true only when the system property is set to "true", ignoring
		// case. If the property is unset or holds any other value, the object stays disabled. The
		// properties are read once at class load, so later changes need enableObject.
		enabledObjects1_2_0.put("rig", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v120.rig"));
		enabledObjects1_2_0.put("formationMarker", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v120.formationMarker"));
		enabledObjects1_2_0.put("bhaRun", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v120.bhaRun"));
		enabledObjects1_2_0.put("log", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v120.log"));
		// Curve info reads the log property, so it is on exactly when log is.
		enabledObjects1_2_0.put("log.logCurveInfo", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v120.log"));
		enabledObjects1_2_0.put("trajectory", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v120.trajectory"));
		enabledObjects1_2_0.put("target", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v120.target"));
		enabledObjects1_2_0.put("tubular", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v120.tubular"));
		enabledObjects1_2_0.put("wbGeometry", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v120.wbGeometry"));

		
		// by default none of the objects are enabled from the 1.3.1 version of witsml,
		// the exception to this is the well and wellbore trees which are always enabled.
		// the other values are read from system properties.
		enabledObjects1_3_1 = new HashMap<String, Boolean>();
		enabledObjects1_3_1.put("well", true);
		enabledObjects1_3_1.put("wellbore", true);
		enabledObjects1_3_1.put("formationMarker", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v131.formationMarker"));
		enabledObjects1_3_1.put("bhaRun", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v131.bhaRun"));
		enabledObjects1_3_1.put("log", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v131.log"));
		enabledObjects1_3_1.put("log.logCurveInfo", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v131.log"));
		enabledObjects1_3_1.put("trajectory", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v131.trajectory"));
		enabledObjects1_3_1.put("target", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v131.target"));
		enabledObjects1_3_1.put("tubular", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v131.tubular"));
		enabledObjects1_3_1.put("wbGeometry", Boolean.getBoolean("com.vallavio.aberdeen.witsml.v131.wbGeometry"));
		
		// One property switches the mudLog object and all of its sub-elements together.
		boolean hasMudLog = Boolean.getBoolean("com.vallavio.aberdeen.witsml.v131.mudLog");
		enabledObjects1_3_1.put("mudLog", hasMudLog);
		enabledObjects1_3_1.put("mudLog.geologyInterval", hasMudLog);
		enabledObjects1_3_1.put("mudLog.lithology", hasMudLog);
		enabledObjects1_3_1.put("mudLog.show", hasMudLog);
		enabledObjects1_3_1.put("mudLog.chromatograph", hasMudLog);
		enabledObjects1_3_1.put("mudLog.mudGas", hasMudLog);		

		// One property switches the rig object and all of its equipment sub-elements together.
		boolean hasRigs = Boolean.getBoolean("com.vallavio.aberdeen.witsml.v131.rig");
		enabledObjects1_3_1.put("rig", hasRigs);
		enabledObjects1_3_1.put("rig.bop", hasRigs);
		enabledObjects1_3_1.put("rig.surfaceEquipment", hasRigs);
		enabledObjects1_3_1.put("rig.pump", hasRigs);
		enabledObjects1_3_1.put("rig.degasser", hasRigs);
		enabledObjects1_3_1.put("rig.centrifuge", hasRigs);
		enabledObjects1_3_1.put("rig.hydrocyclone", hasRigs);
		enabledObjects1_3_1.put("rig.shaker", hasRigs);
		enabledObjects1_3_1.put("rig.pit", hasRigs);
	}

	/**
	 * Checks whether a witsml object is enabled for the given witsml version.
	 * 
	 * @param objectName
	 * @param context
	 * @return true if the object is enabled
	 */
	public static boolean isObjectEnabled(String objectName, WITSMLContext context) {
		
		// Any context other than VERSION_1_2_0 uses the 1.3.1 table. A name missing from the table
		// counts as disabled.
		if (context == WITSMLContext.VERSION_1_2_0) {
			Boolean enabled = enabledObjects1_2_0.get(objectName);
			return enabled != null ? enabled : false;
		} 
		Boolean enabled = enabledObjects1_3_1.get(objectName);
		return enabled != null ? enabled : false;
	}
	
	/**
	 * Set the enabled state of the given object name.
	 * @param objectName
	 * @param value
	 * @param context
	 */
	public static void enableObject(String objectName, boolean value, WITSMLContext context) {
		
		// This overrides the state read from system properties for the rest of the run. Every
		// context other than VERSION_1_2_0 writes the 1.3.1 table.
		if (context == WITSMLContext.VERSION_1_2_0) {
			enabledObjects1_2_0.put(objectName, value);
		}
		else {
			enabledObjects1_3_1.put(objectName, value);
		}
	}

	/**
	 * Copies specific attributes from the witsml owner object's element
	 * into a Properties object that can be used to make a template.
	 * Missing attributes are stored as empty strings.
	 * 
	 * @param part owning part
	 * @param objectName name of the object
	 * @param context
	 * @return
	 */
	public static Properties buildPropertiesFromDocumentPart(WITSMLDocumentPart part, String objectName, WITSMLContext context) {

		Properties properties = new Properties();

    // map of the attributes copied into the query properties for each object
		if (uidMap_1_2_0 == null && context == WITSMLContext.VERSION_1_2_0) {
			
			// In 1.2.0 an object carries its own uid and its ancestors' uids as attributes, so all
			// of them are copied.
			uidMap_1_2_0 = new HashMap<String, String[]>();
			uidMap_1_2_0.put("well", new String[]{"uidWell"});
			uidMap_1_2_0.put("wellbore", new String[]{"uidWell", "uidWellbore"});
			uidMap_1_2_0.put("log", new String[]{"uidWell", "uidWellbore", "uidLog"});
			uidMap_1_2_0.put("trajectory", new String[]{"uidWell", "uidWellbore", "uidTraj"});                     
			uidMap_1_2_0.put("tubular", new String[]{"uidWell", "uidWellbore", "uidTubularAssy"});
			uidMap_1_2_0.put("wbGeometry", new String[]{"uidWell", "uidWellbore", "uidWbGeometry"});
			uidMap_1_2_0.put("mudLog", new String[]{"uidWell", "uidWellbore", "uidMudLog"});
			uidMap_1_2_0.put("fluidsReport", new String[]{"uidWell", "uidWellbore", "uidReport"});
			uidMap_1_2_0.put("opsReport", new String[]{"uidWell", "uidWellbore", "uidReport", "uidRig"});
			uidMap_1_2_0.put("target", new String[]{"uidWell", "uidWellbore", "uidTarget"});

			
		} else if (uidMap_1_3_1 == null && context == WITSMLContext.VERSION_1_3_1) {
			
			// In 1.3.1 the object's own id is the plain uid attribute, which is set below, so only
			// the ancestors' uids are listed here.
			uidMap_1_3_1 = new HashMap<String, String[]>();
			
			uidMap_1_3_1.put("well", new String[]{"uid"});
			uidMap_1_3_1.put("wellbore", new String[]{"uidWell"});
			uidMap_1_3_1.put("log", new String[]{"uidWell", "uidWellbore"});
			uidMap_1_3_1.put("trajectory", new String[]{"uidWell", "uidWellbore"});                     
			uidMap_1_3_1.put("tubular", new String[]{"uidWell", "uidWellbore"});
			uidMap_1_3_1.put("wbGeometry", new String[]{"uidWell", "uidWellbore"});
			uidMap_1_3_1.put("mudLog", new String[]{"uidWell", "uidWellbore"});
			uidMap_1_3_1.put("opsReport", new String[]{"uidWell", "uidWellbore"});
			uidMap_1_3_1.put("fluidsReport", new String[]{"uidWell", "uidWellbore"});
			uidMap_1_3_1.put("target", new String[]{"uidWell", "uidWellbore"});

		}
		
		HashMap<String, String[]> uidMap = context == WITSMLContext.VERSION_1_2_0 ? uidMap_1_2_0 : uidMap_1_3_1;
		 
    // objectName must be a key of the map for this context. For example, a 1.2.0 log part with
    // uidWell="w1", uidWellbore="b1" and no uidLog gives {uidWell=w1, uidWellbore=b1, uidLog=""}.
    for (String requiredAttributeName : uidMap.get(objectName)) {
      String val = part.getAttribute(requiredAttributeName);

      if (val == null) {
        // init it to empty string to remove error case
        val = "";
      }
      properties.put(requiredAttributeName, val);
    }
		
		// When the part is the object being templated, its own uid is kept. When the part is the
		// owning wellbore, its uid becomes uidWellbore and the child uid is left blank.
		if (context == WITSMLContext.VERSION_1_3_1) {
			if (objectName.equals(part.getName())) {
				String uid = part.getAttribute("uid");
				properties.put("uid", uid != null ? uid : "");
			}
			else if (part.getName().equals("wellbore")) {
				String uid = part.getAttribute("uid");
				properties.put("uidWellbore", uid != null ? uid : "");
				properties.put("uid", "");
			}
			else {
				properties.put("uid", "");
			}
		}
		
		return properties;
	}

	/**
	 * Creates a list of child templates, the info of these objects are used to make
	 * queries to populate the object tree on the TreeView.  For example for a well
	 * query wellbore, etc so that you can populate the wellbore treeview.
	 * @param ownerPart the owner of the children
	 * @param context
	 * @return a collection of pairs {"plural object name", "singular object name"}
	 * that can be used to make a query to the server to retrieve the owner object's
	 * children.
	 * @throws Exception
	 */
	public static Collection<String[]> createChildTemplates(WITSMLDocumentPart ownerPart, WITSMLContext context) throws Exception {
		
		Collection<String[]> collection = null;
		// A null owner means the tree root, so the "wells" entry is returned. An owner with no
		// entry gives null. The stored Vector itself is returned, so changes made by the caller
		// alter the shared map. The context is not consulted.
		if (ownerPart == null) {
			collection = templateMap.get("wells");
		}
		else {
			collection = templateMap.get(ownerPart.getName());
		}
		return collection;
	}
	
	/**
	 * Builds the empty commonData element. The source element is named sourceName in 1.3.1 and
	 * nameSource otherwise.
	 */
	public static String createCommonDataTemplate(WITSMLDocumentPart part, WITSMLContext context) {
		StringBuffer template = new StringBuffer();
		template.append("<commonData>");
		
		if (context == WITSMLContext.VERSION_1_3_1) {
			template.append("<sourceName/>");
		}
		else {
			template.append("<nameSource/>");
		}
		template.append("<dTimCreation/><dTimLastChange/><itemState/>");
		template.append("<comments/>");
		template.append("</commonData>");

		return template.toString();
	}
	
	/**
	 * This is our main method used to make templates.  It walks up from the
	 * part to its top level owning object to build the template path and
	 * invokes the template method found for that path.
	 * @param part the document part to use
	 * @param context witsml version to use
	 * @param properties a properties object to use to create the template
	 * @param isSearching flag to indicate if the templated is being populated for 
	 * searching on the server
	 * @return a string representation of the witsml template using the passed properties and document
	 * part.
	 * @throws Exception
	 */
	public static String createTemplate(WITSMLDocumentPart part, WITSMLContext context, Properties properties, boolean isSearching)
			throws Exception {

		String template = null;
		// A well resolves straight to WellTemplates.wellTemplate without walking up the tree.
		if (part.getName().equals("well")) {
			Method getTemplateMethod = getWitsmlTemplateMethod("well");
			// The template methods are static, so invoke takes a null receiver.
			template = (String) getTemplateMethod.invoke(null, part, context, properties, isSearching);
		}
		else {
			String methodName = "";
			WITSMLDocumentPart inner = part;
			boolean isTopLevelObject = inner.isTopLevelObject();
			
			// Builds a dotted path from the part up to its top-level owner. For example, a
			// geologyInterval part under a top-level mudLog gives "mudLog.geologyInterval", which
			// resolves to MudLogTemplates.geologyIntervalTemplate. If the part is itself top
			// level, the loop does not run and the path is just its name.
			while ( inner != null && !isTopLevelObject ) {
				methodName = "." + inner.getName() + methodName;
				inner = inner.getParent();
				isTopLevelObject = inner.isTopLevelObject(); 
			}
			
			// use the full method path name now
			methodName = inner.getName() + methodName;
			Method getTemplateMethod = getWitsmlTemplateMethod(methodName);
			template = (String) getTemplateMethod.invoke(null, part, context, properties, isSearching);
		}

		return template;
	}
	
	/**
	 * Creates a witsml template using the passed object type as a string.  This is similar to the 
	 * <code>createTemplate</code> method above.
	 * @param objectName the name of the template you want Ex: bhaRun
	 * @param properties a properties object to use to create the template
	 * @param context version to use
	 * @param isSearching flag denoting if the template is being created to complete a query (isSearching=true)
	 * or if it being returned as an empty template with no elements or attributes set except the attributes 
	 * associated with the required properties.
	 * @return the witsml template
	 * @throws Exception
	 */
	public static String createTemplate(String objectName, Properties properties, WITSMLContext context, boolean isSearching) throws Exception {
		
		// Realtime templates come from RealtimeTemplates rather than through reflection.
		if (objectName.equals("realtime")) {
			return RealtimeTemplates.createRealtimeTemplate(context, null);
		}
		
		Method getTemplateMethod = getWitsmlTemplateMethod(objectName);
		// No document part is passed, so template methods reached this way must accept a null
		// part.
		String template = (String) getTemplateMethod.invoke(null, null, context, properties, isSearching);
		
		return template;
	}
	
	/**
	 * Utility method to return a witsml template [using Reflections] for the 
	 * passed object.  The class is named after the first segment of the object name with the
	 * extension Templates, EX: com.vallavio.aberdeen.interop.witsml.templates.WellTemplates,
	 * and the method is named after the last segment with the extension Template.
	 * @return the static method to use to get the witsml template, or null if it cannot be found
	 */
	public static Method getWitsmlTemplateMethod(String objectName) {
	
		Method method = null;
		String className = null;
		String methodName = null;
		
		// The target method must declare exactly these parameter types, with a primitive boolean
		// last, or getMethod will not find it.
		Class<?>[] params = new Class<?>[] {WITSMLDocumentPart.class, 
						                    WITSMLContext.class,  
						                    Properties.class,
						                    Boolean.TYPE};
		
		// extract class name and method name
		try {
			// Only the first and last segments are used, and any middle segments are dropped. For
			// example, "wbGeometry.wbGeometrySection" maps to class WbGeometryTemplates and method
			// wbGeometrySectionTemplate.
			if (objectName.indexOf(".") > -1) {
				String[] tokens = objectName.split("\\.");
				className = tokens[0];
				methodName = tokens[tokens.length - 1];
			}
			else {
				className = objectName;
				methodName = objectName;
			}

			className = Character.toUpperCase(className.charAt(0)) + className.substring(1) + "Templates";

			Class<?> templateClass = Class.forName("com.vallavio.aberdeen.interop.witsml.templates." + className);
			
			methodName = methodName + "Template";
			method = templateClass.getMethod(methodName, params);
		} catch (Exception e) {
			// A lookup failure of any kind is logged, and null is returned.
			InteropLogger.logMessage(WITSMLTemplates.class, Level.ERROR,
					"Failed to determine template method " + methodName, e);
		}
		return method;
	}
}
