/*
 * Converts a WITSML target element into IDEAS objects. convertObject works out a session, field
 * and wellbore from the context, then hands off to convertTarget. convertTarget builds a target
 * with grid position, shape code, dimensions, thickness and metadata. It also creates boundary
 * points for sectioned targets and association objects linking the target to the wellbore's well
 * and current wellpath. Measured values pass through convertValue into metres or radians, and
 * determineTargetShape maps the scope text onto a numeric shape code.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Field;
import com.vallavio.aberdeen.interop.ideas.sdk.InstallationObject;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.TargetObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellpathObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSessionFactory;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.sql.Date;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The conversion methods read the inherited engine and isWITSML12 members. convertObject is
 * synchronized, so concurrent calls on one instance run one after another.
 */
public final class TargetConverter extends WITSMLIdeasConverter
{

  /**
   * Returns true if the object is a target
   */
  @Override
  public boolean canConvertObject(Object input, Object context)
  {
    if (input instanceof WITSMLDocumentPart)
    {
      WITSMLDocumentPart part = (WITSMLDocumentPart) input;
      // The name match is exact and case-sensitive. Any other input type, including null, gives
      // false.
      return part.getName().equals("target");
    }
    return false;
  }

  @Override
  public synchronized Collection convertObject(Object input, Object context)
      throws MappingEngineException
  {
    super.convertObject(input, context);
    
    IdeasSession session = null;
    WellboreObject wellbore = null;
    Field field = null;

    // A wellbore context supplies the session, the wellbore and, through slot and installation,
    // the field. A Field context supplies the session and the field. Any other BaseObject gives
    // only the session.
    if (context != null && context instanceof BaseObject)
    {
      session = ((BaseObject) context).getSession();
      if (context instanceof WellboreObject)
      {
        wellbore = (WellboreObject) context;
        // Failures while walking from wellbore to field are swallowed. This leaves field null, so
        // the target is then built without a Field attribute.
        try
        {
          SlotObject slot = wellbore.getSlot();
          if (slot != null)
          {
            InstallationObject installation = slot.getInstallation();
            if (installation != null)
              field = installation.getField();
          }
        }
        catch (Exception e)
        {}
      }
      else if (context instanceof Field)
        field = (Field) context;
    }

    if (input != null && input instanceof WITSMLDocumentPart)
    {
      WITSMLDocumentPart part = (WITSMLDocumentPart) input;
      if (!part.getName().equals("target"))
        throw new MappingEngineException("WITSMLDocumentPart must be a target");

      // The embedded session is only tried when the context gave none. If creating it throws,
      // session stays null and the exception below is raised instead.
      if (session == null)
      {
        // there is no obvious context from which an IDEAS object can be obtained
        // try embedded and hope for the best
        try
        {
          session = IdeasSessionFactory.createSession(null, null, "embed");
        }
        catch (Exception e)
        {
          // do nothing...
        }
      }
      if (session == null)
        throw new MappingEngineException("Failed to obtain an IDEAS session");
      // This collection receives every object created, in order: boundary points first, then
      // associations, then the target last.
      Vector vector = new Vector(1);

      convertTarget(part, field, wellbore, session, vector);
      return vector;
    }
    else
      throw new MappingEngineException("Object must be a WITSMLDocumentPart");
  }

  private final void convertTarget(WITSMLDocumentPart part, Field field,
      WellboreObject wellbore, IdeasSession session, Collection inserts)
      throws MappingEngineException
  {
    try
    {
      // The session is cast to BaseObjectProvider. A session that is not one fails here, and the
      // outer catch rewraps that failure as a MappingEngineException.
      TargetObject target = (TargetObject) BaseObject.newInstance(session,
          ((BaseObjectProvider) session).newObjects("target", 1)[0]);
      target.open(true);

      // begin fill values for target
      HashMap data = new LinkedHashMap();

      // now position
      Double ewCenter = convertValue(part.getPart("dispEwCenter"), "m");
      Double nsCenter = convertValue(part.getPart("dispNsCenter"), "m");
      Double tvd = convertValue(part.getPart("tvd"), "m");

      data.put("KnownData", "GRID");
      data.put("Grid_x", ewCenter);
      data.put("Grid_y", nsCenter);
      // Grid_z holds the negated TVD. For example, tvd 2500 m is stored as -2500.
      data.put("Grid_z", -tvd);

      if (part.hasPart("dispEwOffset"))
        data.put("ShapeOffsetX", convertValue(part.getPart("dispEwOffset"), "m"));

      if (part.hasPart("dispNsOffset"))
        data.put("ShapeOffsetY", convertValue(part.getPart("dispNsOffset"), "m"));

      // Dip and strike are converted to radians and become the inclination and direction of the up
      // vector.
      if (part.hasPart("dip"))
        data.put("UpVectorInc", convertValue(part.getPart("dip"), "rad"));

      if (part.hasPart("strike"))
        data.put("UpVectorDir", convertValue(part.getPart("strike"), "rad"));

      if (part.hasPart("rotation"))
        data.put("Rotation", convertValue(part.getPart("rotation"), "rad"));

      // This is the starting shape code. The switch below may replace it with another code before
      // it is stored.
      int shape = determineTargetShape(part);
      switch (shape)
      {
      // there are no recognisable dimensions from these
      case 0:
      case 3:
      case 7:

        break;

      // Code 1 stores a single dimension. It prefers the major axis length and falls back to the
      // minor axis width.
      case 1:

        if (part.hasPart("lenMajorAxis"))
          data.put("Dim1", convertValue(part.getPart("lenMajorAxis"), "m"));
        else if (part.hasPart("widMinorAxis"))
          data.put("Dim1", convertValue(part.getPart("widMinorAxis"), "m"));

        break;

      case 2:

        // the dimensions are twice the axis lengths
        if (part.hasPart("lenMajorAxis"))
        {
          Double length = convertValue(part.getPart("lenMajorAxis"), "m");
          data.put("Dim2", new Double(length.doubleValue() * 2));
        }
        if (part.hasPart("widMinorAxis"))
        {
          Double width = convertValue(part.getPart("widMinorAxis"), "m");
          data.put("Dim1", new Double(width.doubleValue() * 2));
        }

        break;

      // Code 4 is folded into 7, which also makes it eligible for the section chaining further
      // down.
      case 4:
        shape = 7;

        break;

      // A lone minor axis goes to Dim2 with no Dim1. Equal axes compare exact Double values, so
      // 50.0 and 50.0 switch to code 1 with only Dim1 set.
      case 6:

        Double majorAxis = null;

        if (part.hasPart("lenMajorAxis"))
        {
          majorAxis = convertValue(part.getPart("lenMajorAxis"), "m");
          data.put("Dim1", majorAxis);
        }
        if (part.hasPart("widMinorAxis"))
        {
          Double minorAxis = convertValue(part.getPart("widMinorAxis"), "m");

          // equal axes make a circle
          if (majorAxis != null && majorAxis.equals(minorAxis))
            shape = 1;
          else
            data.put("Dim2", minorAxis);
        }

        break;
      // Any unhandled code, including 5 from determineTargetShape, is stored as 0.
      default:
        shape = 0;

        break;
      }

      data.put("Shape", new Integer(shape));

      // Each side defaults to zero when the target gives no value. Any larger per-section values
      // raise them later.
      double thickAbove = 0;
      double thickBelow = 0;

      if (part.hasPart("thickAbove"))
        thickAbove = convertValue(part.getPart("thickAbove"), "m").doubleValue();
      if (part.hasPart("thickBelow"))
        thickBelow = convertValue(part.getPart("thickBelow"), "m").doubleValue();

      if (shape == 7 && part.hasPart("targetSection"))
      {
        // chain the sections together

        Collection sections = part.getParts("targetSection");

        // prepare a set that sorts the list by sequence number
        TreeSet orderedSections = new TreeSet(new Comparator()
        {
          // Orders sections by sectNumber. When the numbers are equal, or either fails to parse
          // (diff stays 0), the hash code difference decides, so the TreeSet keeps distinct parts
          // instead of treating them as duplicates.
          public int compare(Object arg0, Object arg1)
          {
            WITSMLDocumentPart p1 = (WITSMLDocumentPart) arg0;
            WITSMLDocumentPart p2 = (WITSMLDocumentPart) arg1;

            int diff = 0;
            try
            {
              diff = Integer.parseInt(p1.getPart("sectNumber").getTextdata())
                  - Integer.parseInt(p2.getPart("sectNumber").getTextdata());
            }
            catch (Exception e)
            {}

            if (diff == 0) {
              diff = p1.hashCode() - p2.hashCode();
            }
            
            return diff;
          }
        });
        orderedSections.addAll(sections);

        // coordinates are rebuilt as a sequence of line segments starting
        // from the <dispNsSectOrig> and <dispEwSectOrig>

        Double sectorigN = null;
        Double sectorigE = null;

        if (part.hasPart("dispEwSectOrig"))
        {
          sectorigE = convertValue(part.getPart("dispEwSectOrig"), "m");
        }
        if (part.hasPart("dispNsSectOrig"))
        {
          sectorigN = convertValue(part.getPart("dispNsSectOrig"), "m");
        }
        if (sectorigN == null || sectorigE == null)
        {
          // Thrown inside the outer try, so the caller receives it as the cause of the generic
          // conversion failure.
          throw new MappingEngineException(
              "polygonal style target must have dispNsSectOrig and dispEwSectOrig");
        }

        // we have reached this point, so we have an origin for the chain
        double xprev = sectorigE;
        double yprev = sectorigN;
        // azi carries the running bearing between sections. Arcs advance it by their angle, and
        // lines reset it to their own angleArc.
        double azi = 0;

        
        int sequence = 0;
        HashMap values = new LinkedHashMap();
        for (Iterator it = orderedSections.iterator(); it.hasNext();)
        {
          WITSMLDocumentPart sectionPart = (WITSMLDocumentPart) it.next();

          String typeSection = sectionPart.getPart("typeTargetSectionScope").getTextdata();
          double radius = convertValue(sectionPart.getPart("lenRadius"), "m").doubleValue();
          double arc = convertValue(sectionPart.getPart("angleArc"), "rad").doubleValue();
          double distance;
          double ndelta;
          double edelta;

          // An arc is replaced by its chord, 2 r sin(arc/2). The chord bearing reduces to azi +
          // arc/2, and azi then advances by the full arc. For example, r = 100 m, arc = pi/2 and azi = 0 give
          // a chord of about 141.4 m on bearing pi/4.
          if (typeSection.equalsIgnoreCase("arc"))
          {
            distance = 2 * radius * Math.sin(arc / 2); // chord
            double beta = azi + Math.PI / 2 - (Math.PI - arc) / 2; // bearing
            azi += arc;
            edelta = Math.sin(beta) * distance;
            ndelta = Math.cos(beta) * distance;
          }

          else if (typeSection.equalsIgnoreCase("line"))
          {
            // For a line, lenRadius is the segment length and angleArc its absolute bearing. For
            // example, 200 m at 0 rad gives edelta 0 and ndelta 200.
            distance = radius;
            azi = arc;
            double ewdelta = distance * Math.sin(azi);
            double nsdelta = distance * Math.cos(azi);

            edelta = ewdelta;
            ndelta = nsdelta;
          }
          else
          {
            throw new MappingEngineException("targetSection has invalid type");
          }

          // A section's thickness only counts if it exceeds the running value. For example, a
          // target thickAbove of 5 and section values 3 and 8 end at 8.
          if (sectionPart.hasPart("thickAbove"))
            thickAbove = Math.max(convertValue(sectionPart.getPart("thickAbove"), "m")
                .doubleValue(), thickAbove);
          if (sectionPart.hasPart("thickBelow"))
            thickBelow = Math.max(convertValue(sectionPart.getPart("thickBelow"), "m")
                .doubleValue(), thickBelow);

          BaseObject point = BaseObject.newInstance(session,
              ((BaseObjectProvider) session).newObjects("targetBoundaryPoint", 1)[0]);
          point.open(true);

          values.put("SequenceNumber", sequence);
          // The positions accumulate, so each point is the end of its segment, not its start. With
          // origin (0, 0) and a 100 m line at 0 rad, the first point is X 0, Y 100 and the origin
          // itself is never stored.
          values.put("X", xprev += edelta);
          values.put("Y", yprev += ndelta);
          values.put("Target", target.getKey());
          
          point.setAttributes(values);
          inserts.add(point);
          // values is reused for every point, so it is cleared after setAttributes. Sequence
          // numbers start at 0 and follow the sorted section order.
          values.clear();
          sequence++;
        }
      }

      // Thickness is the sum of both sides, and ShapeOffsetZ is their difference when they differ.
      // For example, above 10 and below 4 give Thickness 14 and ShapeOffsetZ 6.
      data.put("Thickness", thickAbove + thickBelow);

      if (thickAbove != thickBelow)
        data.put("ShapeOffsetZ", thickAbove - thickBelow);

      // The name element is nameTarget when isWITSML12 is set and name otherwise.
      data.put("Name", part.getPart(isWITSML12 ? "nameTarget" : "name").getTextdata());

      if (part.hasPart("commonData"))
      {
        WITSMLDocumentPart commonData = part.getPart("commonData");
        if (commonData.hasPart("comments"))
          data.put("Note", commonData.getPart("comments").getTextdata());
        if (commonData.hasPart("itemState"))
        {
          String itemState = commonData.getPart("itemState").getTextdata();
          // itemState matching ignores case. Any other value leaves Kind unset.
          if (itemState.equalsIgnoreCase("actual"))
            data.put("Kind", new Long(DataObject.KIND_ACTUAL));
          else if (itemState.equalsIgnoreCase("plan"))
            data.put("Kind", new Long(DataObject.KIND_PLANNED));
          else if (itemState.equalsIgnoreCase("model"))
            data.put("Kind", new Long(DataObject.KIND_SIMULATED));
        }
        // The last-change time takes precedence over the creation time. The parsed milliseconds
        // are stored as a java.sql.Date.
        if (commonData.hasPart("dTimLastChange"))
        {
          String timeStamp = commonData.getPart("dTimLastChange").getTextdata();
          data.put("Made", new java.sql.Date(WITSMLTools.getTimestamp(timeStamp)));
        }
        else if (commonData.hasPart("dTimCreation"))
        {
          String timeStamp = commonData.getPart("dTimCreation").getTextdata();
          data.put("Made", new java.sql.Date(WITSMLTools.getTimestamp(timeStamp)));
        }
      }
      if (field != null)
        data.put("Field", new Long(field.getKey()));

      // completed filling values
      if (wellbore != null)
      {
        HashMap assocAttrs = new LinkedHashMap();
        // link this to a wellTarget and to a wellpathTarget, if not null
        BaseObject wellObject = wellbore.getPointerAttribute("Well", BaseObject.NO_LOCK);
        // Each association is created only when the wellbore points to that object. Both
        // associations reference the target key, which exists once newObjects has allocated it.
        if (wellObject != null)
        {
          BaseObject assoc = BaseObject.newInstance(session,
              ((BaseObjectProvider) session).newObjects("wellTargetAssociation", 1)[0]);
          assoc.open(true);
          // assocAttrs is shared by both associations and cleared before each use.
          assocAttrs.clear();
          assocAttrs.put("Target", target.getKey());
          assocAttrs.put("Well", wellObject.getKey());
          assoc.setAttributes(assocAttrs);
          inserts.add(assoc);
        }

        WellpathObject wellpath = (WellpathObject) wellbore.getPointerAttribute("CurrentWellpath", BaseObject.NO_LOCK);
        if (wellpath != null)
        {
          BaseObject assoc = BaseObject.newInstance(session,
              ((BaseObjectProvider) session).newObjects("wellpathTargetAssoc", 1)[0]);
          assoc.open(true);
          assocAttrs.clear();
          assocAttrs.put("Target", target.getKey());
          assocAttrs.put("Wellpath", wellpath.getKey());
          assoc.setAttributes(assocAttrs);
          inserts.add(assoc);
        }
      }

      // Target attributes are set after the related objects, and the target is added last to the
      // collection.
      target.setAttributes(data);
      inserts.add(target);
    }
    catch (Exception e)
    {
      throw new MappingEngineException("Failed to convert WITSML target to IDEAS", e);
    }
  }

  private final int determineTargetShape(WITSMLDocumentPart targetPart) throws Exception
  {
    // The code stays 5 when typeTargetScope is absent or its text matches none of the names below.
    int shape = 5;

    String typeScope = null;
    if (targetPart.hasPart("typeTargetScope"))
    {
      typeScope = targetPart.getPart("typeTargetScope").getTextdata();

      if (isWITSML12)
      {
        // translate the WITSML 1.2.0 scope name through the type map
        typeScope = TypeMap.getMapping("TargetShape", "WITSML.131", "WITSML.120", typeScope);
      }

      // Comparisons are exact and case-sensitive, so a scope with different capitalisation keeps
      // the default 5.
      if (typeScope.equals("3D volume"))
        shape = 7;
      else if (typeScope.equals("ellipsoid"))
        shape = 5;
      else if (typeScope.equals("elliptical"))
        shape = 6;
      else if (typeScope.equals("hardLine") || typeScope.equals("irregular")
          || typeScope.equals("lease line"))
        shape = 7;
      else if (typeScope.equals("line") || typeScope.equals("plane"))
        shape = 5;
      else if (typeScope.equals("point"))
        shape = 0;
      else if (typeScope.equals("rectangular"))
        shape = 2;
      else if (typeScope.equals("unknown"))
        shape = 5;
    }
    return shape;
  }

  private Double convertValue(WITSMLDocumentPart m, String baseunits)
      throws NoConvertibleUnitsException
  {
    String textData = m.getTextdata();

    double value = Double.NaN;

    // The literal text NaN skips parsing and unit lookup and yields NaN. Otherwise the text is
    // parsed and converted from its uom attribute into baseunits when the engine returns a
    // converter, and left unchanged when it returns null.
    if (!textData.equals("NaN"))
    {
      value = Double.parseDouble(m.getTextdata());
      String uom = m.getAttribute("uom");

      UnitConverter converter = ((WITSMLIDEASEngine) engine).getUnitConverter(uom, baseunits);
      if (converter != null)
        value = converter.convertValue(value);
    }

    return value;
  }

}
