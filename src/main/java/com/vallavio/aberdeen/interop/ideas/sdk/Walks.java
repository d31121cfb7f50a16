/*
 * Registers named walks with a session, where each walk maps a class key to the attribute names to
 * follow from that class. On its first call, checkWalk builds the tables for all eight walks,
 * using the session as an IdeasKeyProvider to resolve class names to ids. It then registers the
 * requested walk through the same session cast to a WalkProvider, unless that walk already exists.
 * The session must therefore implement both interfaces. The tables are static, so ids resolved
 * through the first session are reused for every later one.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WalkProvider;

import java.util.HashMap;
import java.util.Map;

public class Walks {
   /**
    * Stays null until the first checkWalk call, then maps each walk name to a Map from a Long
    * class key to a String array of attribute names.
    */
   private static Map walks;
   
   /**
    * internal helper method to throw exception for unregistered class
    */
   private static Long getClassID(IdeasKeyProvider provider, String className) {
      // An id of 0 means the provider does not know the class name.
      int id = provider.getClassIDForClassName(className);
      if (id == 0) {
         throw new RuntimeException("Class "+className+" does not exist");
      }
      // Only the class id varies in this key, with the other arguments zero, so the same name
      // always gives an equal Long that works as a map key.
      return new Long(IdeasKey.make(0, id, 0));
   }
   
   // Builds, per walk name, the attributes to follow from each class key.
   private static void makeWalks(IdeasKeyProvider provider) {
      Map fieldWalk = null;
      // Assigned before any table is filled, so an unknown class name further down leaves this map
      // holding only the walks built so far.
      walks = new HashMap();
      
      // Each walk gets a fresh map, and the variable is reused for every walk that follows.
      fieldWalk = new HashMap();
      fieldWalk.put(getClassID(provider, "field"), new String[] {"RelationshipList"});
      fieldWalk.put(getClassID(provider, "relationship"), new String[] {"LegalEntity"});
      walks.put("FieldWalk", fieldWalk);
      
      fieldWalk = new HashMap();
      fieldWalk.put(getClassID(provider, "coordSystem"), new String[] {"Projection"});
      fieldWalk.put(getClassID(provider, "gridDefn"), new String[] {"CoordSystem"});
      fieldWalk.put(getClassID(provider, "slot"), new String[] {"Structure"});
      // Some classes list more than one attribute, kept in the order given here.
      fieldWalk.put(getClassID(provider, "structure"), new String[] {"GridDefn","Field"});
      walks.put("PositionInfo", fieldWalk);
      
      fieldWalk = new HashMap();
      fieldWalk.put(getClassID(provider, "surveySegment"), new String[] {"Wellpath", "WellboreSurvey"});
      fieldWalk.put(getClassID(provider, "wellbore"), new String[] {"CurrentWellpath"});
      fieldWalk.put(getClassID(provider, "wellboreParameterTable"), new String[] {"EntityTypeDetail","Wellbore"});
      fieldWalk.put(getClassID(provider, "wellboreSurvey"), new String[] {"SvySegmentList", "SvyStationList", "Entity"});
      fieldWalk.put(getClassID(provider, "wellpath"), new String[] {"WellpathStation","SvySegmentList"});
      walks.put("SurveyLogWalk", fieldWalk);
      
      // This walk repeats the coordSystem, gridDefn, slot and structure entries of PositionInfo
      // but builds its own copies in a separate map.
      fieldWalk = new HashMap();
      fieldWalk.put(getClassID(provider, "coordSystem"), new String[] {"Projection"});
      fieldWalk.put(getClassID(provider, "gridDefn"), new String[] {"CoordSystem"});
      fieldWalk.put(getClassID(provider, "slot"), new String[] {"Structure"});
      fieldWalk.put(getClassID(provider, "slotWell"), new String[] {"Slot"});
      fieldWalk.put(getClassID(provider, "structure"), new String[] {"GridDefn","Field"});
      fieldWalk.put(getClassID(provider, "surveySegment"), new String[] {"Wellpath"});
      fieldWalk.put(getClassID(provider, "well"), new String[] {"SlotWellList"});
      fieldWalk.put(getClassID(provider, "wellbore"), new String[] {"CurrentWellpath","PartOf","Slot","Well"});
      fieldWalk.put(getClassID(provider, "wellpath"), new String[] {"WellpathStation"});
      walks.put("WellboreWalk", fieldWalk);
      
      fieldWalk = new HashMap();
      fieldWalk.put(getClassID(provider, "slot"), new String[] {"VerticalDatumList"});
      fieldWalk.put(getClassID(provider, "wellbore"), new String[] {"Slot"});
      fieldWalk.put(getClassID(provider, "wellboreParameterTable"), new String[] {"Wellbore"});
      fieldWalk.put(getClassID(provider, "wellpath"), new String[] {"WellboreLink"});
      fieldWalk.put(getClassID(provider, "wellpathStation"), new String[] {"OwnerPath"});
      walks.put("VerticalDatumWalk", fieldWalk);
      
      fieldWalk = new HashMap();
      fieldWalk.put(getClassID(provider, "slot"), new String[] {"Structure"});
      fieldWalk.put(getClassID(provider, "wellbore"), new String[] {"Slot"});
      fieldWalk.put(getClassID(provider, "wellboreParameterTable"), new String[] {"Wellbore"});
      fieldWalk.put(getClassID(provider, "wellpath"), new String[] {"WellboreLink"});
      fieldWalk.put(getClassID(provider, "wellpathStation"), new String[] {"OwnerPath"});
      walks.put("FindStructureWalk", fieldWalk);
      
      fieldWalk = new HashMap();
      // Nine attributes are followed from an equipment item, the widest entry of any walk.
      fieldWalk.put(getClassID(provider, "equipmentItem"), new String[] {"AccessParent", "AssemblyList", "ConnectedFromList",
         "ConnectedToList", "EntityType","EntityTypeDetail", "ComponentList", "RelationshipList", "EquipmentStateList"});
      fieldWalk.put(getClassID(provider, "equipAssembly"), new String[] {"EquipmentItemComp", "EquipmentItemAss"});
      fieldWalk.put(getClassID(provider, "entityTypeDetail"), new String[] {"ParameterFrameSet"});
      fieldWalk.put(getClassID(provider, "equipmentConnection"), new String[] {"WithinEquipment", "ItemFrom", "ItemTo"});
      fieldWalk.put(getClassID(provider, "stringItem"), new String[] {"Material"});
      fieldWalk.put(getClassID(provider, "material"), new String[] {"EntityTypeDetail"});
      fieldWalk.put(getClassID(provider, "relationship"), new String[] {"LegalEntity"});
      fieldWalk.put(getClassID(provider, "bitState"), new String[] {"NozzleList"});
      walks.put("AssemblyWalk", fieldWalk);
      
      fieldWalk = new HashMap();
      fieldWalk.put(getClassID(provider, "organisation"), new String[] {"UnitSystem"});
      fieldWalk.put(getClassID(provider, "unitSystem"), new String[] {"UnitSystemMeasureList"});
      fieldWalk.put(getClassID(provider, "unitSystemMeasure"), new String[] {"RefUnitMeasure"});
      walks.put("OperatorWalk", fieldWalk);
   }
   
   public static void checkWalk(IdeasSession session, String name) throws IdeasException {
      // Only the first call builds the tables, and any RuntimeException from an unknown class name
      // passes straight out of checkWalk.
      if (walks == null) {
         makeWalks((IdeasKeyProvider)session);
      }
      WalkProvider provider = (WalkProvider)session;
      // A walk the session already knows is left as it is, so its table is not sent again.
      if (provider.walkExists(name)) {
         return;
      }
      // A name that is not one of the eight built walks looks up to null, and that null is what
      // gets passed here.
      provider.registerWalk(name, (Map)walks.get(name));
   }
}
