/*
 * Converts a WITSML "target" or "targets" document part into DEX drilling-target objects.
 * convertObject wraps a lone target in a new "targets" part, so both forms go through
 * convertTargets. convertTargets creates one collection business object keyed by a wellbore uid
 * and makes it the single entry of results. convertTarget then builds a TARGET instance for each
 * target and attaches it to that object, and convertTargetSections adds TARGET-POINT children
 * tracing a polygon outline. The shared fields bo, inst and results are set along this path, so
 * convertTarget relies on convertTargets having set bo first.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public final class WITSMLTargetConverter extends WITSMLConverter {
   /**
    * Synchronized because every call rewrites the shared bo, inst and results fields on this
    * instance.
    */
   public synchronized Collection convertObject(Object obj, Object context) throws MappingEngineException {
      super.convertObject(obj, context);

      WITSMLDocumentPart target = null;
      WITSMLDocumentPart targets = null;
      try {
         // A part of the wrong class, or any name other than "targets" or "target", ends up in the
         // catch below and is reported as the same MappingEngineException.
         WITSMLDocumentPart doc = (WITSMLDocumentPart)obj;
         if (doc.getName().equals("targets")) {
            targets = doc;
         } else if (doc.getName().equals("target")) {
            target = doc;
         } else throw new Exception();
      } catch (Exception ex) {
         throw new MappingEngineException("Target converter requires one or more WITSML targets");
      }

      if (targets == null) { // we must have target
         targets = new WITSMLDocumentPart("targets");
         try {
            // The wrapper gets a clone of the target, not the passed-in part itself.
            targets.addPart((WITSMLDocumentPart)target.clone());
         } catch (Exception ex) {
            throw new MappingEngineException("Failed to construct targets document");
         }
      }

      convertTargets(targets);

      return results;
   }

   private final void convertTargets(WITSMLDocumentPart doc) throws MappingEngineException {
      try {
         Collection targList = doc.getParts("target");
         // With no targets this returns before bo and results are assigned, so convertObject
         // returns whatever results already held.
         if (targList.isEmpty()) return;
         // Take the wellbore UID from the first target that has one
         String wellUid = null;
         Iterator<WITSMLDocumentPart> itrTargets = targList.iterator();
         while (wellUid == null && itrTargets.hasNext()) wellUid = itrTargets.next().getAttribute("uidWellbore");
         // Used only when no target carries a uidWellbore attribute.
         if (wellUid == null) wellUid = "unknown";

         // Create the target collection business object
         bo = makeBusinessObject(MapItemType.DEX_DRILLING_TARGETS.getName(), wellUid);

         // Prepare the collection for results
         results = new Vector<>();
         // Results holds only this collection object; the TARGET instances reach it through
         // setParent, not through this list.
         results.add(bo);

         itrTargets = targList.iterator();
         while (itrTargets.hasNext()) convertTarget(itrTargets.next());
      } catch (MappingEngineException mee) {
         // Rethrown as is, so mapping errors keep their own message instead of being wrapped by
         // the generic catch below.
         throw mee;
      } catch (Exception ex) {
         throw new MappingEngineException("Failed to convert WITSML targets", ex);
      }
   }

   private final void convertTarget(WITSMLDocumentPart targetDoc) throws MappingEngineException {
      try {
         ObjectDescription targetDescr = bo.getObjectDescription().getChild("TARGET");
         inst = new ObjectInstance(targetDescr);
         String nameTag = isWITSML12 ? "nameTarget" : "name";
         // NAME falls back to the uid tag, and stays unset when neither tag is present.
         if (targetDoc.hasPart(nameTag)) inst.setAttribute("NAME", targetDoc.getPart(nameTag).getTextdata());
         else {
            String uidTag = isWITSML12 ? "uidTarget" : "uid";
            if (targetDoc.hasPart(uidTag)) inst.setAttribute("NAME", targetDoc.getPart(uidTag).getTextdata());
         }
         // The type defaults will be overridden where and if known
         String type = null;
         if (targetDoc.hasPart("typeTargetScope")) type = targetDoc.getPart("typeTargetScope").getTextdata();
         // TypeMap gives null for an unknown scope, and the next line then substitutes the DEX
         // default shape.
         if (type != null) type = TypeMap.getMapping("TargetShape", "DEX", isWITSML12 ? "WITSML.120" : "WITSML.131", type);
         if (type == null) type = TypeMap.getMappingDefault("TargetShape", "DEX");
         inst.setAttribute("TYPE", type);

         if (targetDoc.hasPart("commonData")) {
            WITSMLDocumentPart commData = targetDoc.getPart("commonData");
            if (commData.hasPart("comments")) inst.setAttribute("COMMENT", commData.getPart("comments").getTextdata());
         }

         // Each value is copied only when its tag is present, together with the tag's own uom
         // attribute.
         doDoubleValue(targetDoc, "dispNsCenter", inst, "NORTH");
         doDoubleValue(targetDoc, "dispEwCenter", inst, "EAST");
         doDoubleValue(targetDoc, "tvd", inst, "TVD");
         doDoubleValue(targetDoc, "dispEwOffset", inst, "OFFSET_X");
         doDoubleValue(targetDoc, "dispNsOffset", inst, "OFFSET_Y");
         // UP and DOWN set here can be overwritten later by the thickness of each target section.
         doDoubleValue(targetDoc, "thickAbove", inst, "UP");
         doDoubleValue(targetDoc, "thickBelow", inst, "DOWN");
         doDoubleValue(targetDoc, "dip", inst, "INCLINATION");
         doDoubleValue(targetDoc, "strike", inst, "AZIMUTH");
         doDoubleValue(targetDoc, "rotation", inst, "ORIENTATION-AZI");
         doDoubleValue(targetDoc, "lenMajorAxis", inst, "ORIENTATION-RAD");
         doDoubleValue(targetDoc, "widMinorAxis", inst, "PERPENDICULAR-RAD");

         if (targetDoc.hasPart("targetSection")) {
            Collection sections = targetDoc.getParts("targetSection");
            // sort it first on the section number if available, else by any order they will do !
            TreeSet<WITSMLDocumentPart> sortedSections = new TreeSet<WITSMLDocumentPart>(new Comparator<WITSMLDocumentPart>() {
               // Sections with sectNumbers 3, 1 and 2 come out in the order 1, 2, 3. If either
               // number is missing or not an integer, the difference stays 0 and the hash codes
               // decide the order.
               public int compare(WITSMLDocumentPart p1, WITSMLDocumentPart p2) {
                  int dif = 0;
                  try {
                     int num1 = Integer.parseInt(p1.getPart("sectNumber").getTextdata());
                     int num2 = Integer.parseInt(p2.getPart("sectNumber").getTextdata());
                     dif = num1 - num2;
                  } catch (Exception ex) { /* ignore and go on */ }
                  // Without this tie-break the TreeSet would treat two sections with the same
                  // number as equal and keep only one of them.
                  if (dif == 0) dif = p1.hashCode() - p2.hashCode(); // avoid collision
                  return dif;
               }
            });
            sortedSections.addAll(sections);

            convertTargetSections(inst, targetDoc, sortedSections);
         }

         inst.setParent(bo);
      } catch (MappingEngineException mee) {
         throw mee;
      } catch (Exception ex) {
         throw new MappingEngineException("Failed to convert WITSML target", ex);
      }
   }

   // walks the sections creating points that represent the path of the polygonal style target shape
   private final void convertTargetSections(ObjectInstance parent, WITSMLDocumentPart targetDoc, Collection<WITSMLDocumentPart> sections) throws MappingEngineException {
      try {
         Double startX = null;
         Double startY = null;
         // Both origin offsets are converted to metres. convertValue never returns null, so the
         // check below depends only on both tags being present.
         if (targetDoc.hasPart("dispEwSectOrig")) startX = convertValue(targetDoc.getPart("dispEwSectOrig"), "m");
         if (targetDoc.hasPart("dispNsSectOrig")) startY = convertValue(targetDoc.getPart("dispNsSectOrig"), "m");

         if (startX != null && startY != null) {
            double pointX = startX.doubleValue();
            double pointY = startY.doubleValue();
            // Headings are measured from north towards east: sin gives the east (X) step and cos
            // the north (Y) step.
            double oldAngle = 0;
   
            ObjectDescription pointDescr = parent.getObjectDescription().getChild("TARGET-POINT");

            Iterator<WITSMLDocumentPart> itrSections = sections.iterator();
            while (itrSections.hasNext()) {
               WITSMLDocumentPart section = itrSections.next();
               String type = section.getPart("typeTargetSectionScope").getTextdata();
               double length = convertValue(section.getPart("lenRadius"), "m");
               // For a line, angleArc is the absolute heading of the segment; for an arc, it is
               // the sweep.
               double angle = convertValue(section.getPart("angleArc"), "radian");
               if (type.equalsIgnoreCase("arc")) {
                  double chord = 2 * length * Math.sin(angle/2.0);
                  // The chord runs at half the sweep from the old heading, and the heading then
                  // turns by the full sweep. For example, with an old heading of 0, a radius of 10
                  // and a sweep of pi/2, the chord is about 14.14 at pi/4 and the new heading is
                  // pi/2. The point moves 10 east and 10 north.
                  double newAngle = oldAngle + (Math.PI / 2.0) - (Math.PI - angle) / 2.0;
                  // The new heading simplifies to oldAngle + angle/2, which is the direction of
                  // the chord.
                  pointX += Math.sin(newAngle) * chord;
                  pointY += Math.cos(newAngle) * chord;
                  // An arc turns the heading by its sweep relative to the previous heading.
                  oldAngle += angle;
               } else if (type.equalsIgnoreCase("line")) {
                  // A line of length 5 at angle 0 moves the point 5 north and 0 east.
                  pointX += Math.sin(angle) * length;
                  pointY += Math.cos(angle) * length;
                  // A line sets the heading absolutely, whatever the earlier sections did.
                  oldAngle = angle;
               } else {
                  throw new MappingEngineException("targetSection has invalid type");
               }
               // add the point
               ObjectInstance pointInst = new ObjectInstance(pointDescr);
               // Each point is the running position after its section, in metres, starting from
               // the section origin.
               setDoubleAttribute(pointInst, "X", pointX, "m");
               setDoubleAttribute(pointInst, "Y", pointY, "m");
               // section thickness is written to the target itself
               doDoubleValue(section, "thickAbove", parent, "UP");
               doDoubleValue(section, "thickBelow", parent, "DOWN");
               pointInst.setParent(parent);
            }
         } else throw new MappingEngineException("polygonal style target must have dispNsSectOrig and dispEwSectOrig");
      } catch (MappingEngineException mee) {
         throw mee;
      } catch (Exception ex) {
         throw new MappingEngineException("Failed to convert WITSML targetSections", ex);
      }
   }

   private final void doDoubleValue(WITSMLDocumentPart doc, String witsmlName, ObjectInstance inst, String dexName) throws Exception {
      if (doc.hasPart(witsmlName)) {
         WITSMLDocumentPart double_ = doc.getPart(witsmlName);
         // The text must parse as a double, else the NumberFormatException propagates to the
         // caller. The uom is passed along as found, without conversion.
         setDoubleAttribute(inst, dexName, Double.parseDouble(double_.getTextdata()), double_.getAttribute("uom"));
      }
   }
   /**
    * The literal text "NaN" yields NaN without a unit lookup. Any other text is converted from its
    * uom to resultUnit, which yields NaN when the engine finds no conversion.
    */
   private final Double convertValue(WITSMLDocumentPart value, String resultUnit) throws NoConvertibleUnitsException {
      String strVal = value.getTextdata();
      double ret = Double.NaN;
      if (!strVal.equals("NaN"))
         ret = WITSMLToDEXEngine.convertUnit(Double.parseDouble(value.getTextdata()), value.getAttribute("uom"), resultUnit);
      return ret;
   }

}
