/*
 * Converts one WellView wellbore record into IDEAS objects inside a destination well: a wellbore,
 * its active wellpath, categorisations, an external source and, when the record links to a
 * directional survey, a survey log with its stations and segment. convertObject stores the well in
 * a field before convertWellbore runs, and convertWellbore sets wellbore, wellpath and
 * wellbore_kind before convertSurvey reads them. Those fields hold state for one conversion until
 * reset clears it. The class is also its own Comparator, which orders survey data rows for the
 * TreeSet built in convertSurvey.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.wellview;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.EntityType;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasSurveyLogObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wellview.Instance;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * One instance is registered in the engine's static helper map and reused, so the fields below
 * only hold state for the conversion in progress.
 */
public class WellboreConverter extends ObjectConverter implements Comparator
{
  private BaseObject well = null;
  private BaseObject wellbore = null;
  /**
   * Holds KIND_PLANNED or KIND_ACTUAL, chosen from the proposed flag, and is copied onto the
   * wellbore, wellpath station, survey, segment and every svyStation.
   */
  private Integer wellbore_kind = null;
  private BaseObject wellpath = null;
  private BaseObject survey = null;
  private BaseObject surveyDetail = null;

  public Collection convertObject(Object objectToConvert, Object dataSinkObject)
    throws MappingEngineException
  {
    Collection results = null;
    // Both casts throw ClassCastException if the engine passes anything other than a WellView
    // Instance and an IDEAS BaseObject.
    Instance well_instance = (Instance)objectToConvert;
    BaseObject sink_object = (BaseObject)dataSinkObject;
    results = new HashSet();

    // Is the destination a well?
    if (!sink_object.getType().equals("well"))
      throw new MappingEngineException("A destination well is required to convert a drill string");

    // Load the well enough to create objects in it
    try
    {
      // Kept in a field because the helper methods take their session from this well.
      well = sink_object;
      well.open(false);
    }
    catch (Exception ex)
    {
      throw new MappingEngineException("Failed to load well", ex);
    }

    // Proceed with the conversion
    convertWellbore(well_instance, results);
    
    // Looks up the wvdirsurvey record in the same WellView source by the wellbore's idrecdirsvy
    // value, which is "" when that field is null.
    Instance instance_wvdirsurvey = well_instance.getObjectDescription().getOwner().
        getObjectDescription("wvdirsurvey").getInstance(WellviewToIdeasEngine.getStringValue(well_instance, "idrecdirsvy"));
    
    // Without a linked survey, results hold only the wellbore-side objects.
    if (instance_wvdirsurvey != null)
    {
      convertSurvey(instance_wvdirsurvey, results);
    }

    return results;
  }

  /**
   * Clears every per-conversion field so the shared instance starts clean on the next run.
   */
  public void reset(ObjectMappingEngine engine)
  {
    super.reset(engine);
    well = null;
    wellbore = null;
    wellbore_kind = null;
    wellpath = null;
    survey = null;
    surveyDetail = null;
  }

  /**
   * Returns the first element in the set's iteration order, or null when the set is null or empty,
   * so the wellbore may get a null Slot.
   */
  private BaseObject wellDetermineSlot()
    throws MappingEngineException
  {
    BaseObject slot = null;

    try
    {
      Collection temp = well.getSetAttribute("SlotWellList", BaseObject.NO_LOCK);
      if (temp != null)
      {
        Iterator i = temp.iterator();
        if (i.hasNext())
          slot = (BaseObject)i.next();
      }
    }
    catch (Exception ex)
    {
      throw new MappingEngineException("Unable to determine slot", ex);
    }

    return slot;
  }

  /**
   * Every exception, including the MappingEngineException from the categorisation block, is caught
   * at the end and rewrapped as "Unable to create new wellbore".
   */
  private void convertWellbore(Instance well_instance, Collection results)
      throws MappingEngineException
  {
    IdeasKeyProvider session = null;
    BaseObject wellbore_type = null;
    BaseObject wellpath_type = null;
    BaseObject categorisation = null;
    BaseObject external_source = null;
    long[] categories = null;

    try
    {
      session = (IdeasKeyProvider)well.getSession();
      long key1 = session.getCookedKey("facilityType_WellboreKey");
      long key2 = session.getCookedKey("category_WellpathStatus");
      wellbore_type = BaseObject.newInstance(well.getSession(), key1);
      wellpath_type = BaseObject.newInstance(well.getSession(), key2);
      Boolean b = WellviewToIdeasEngine.getBooleanValue( well_instance, "proposed");
      // A null proposed field makes b null, so this call throws NullPointerException, which
      // surfaces through the outer catch.
      if (b.equals(Boolean.TRUE))
        wellbore_kind = new Integer(DataObject.KIND_PLANNED);
      else
        wellbore_kind = new Integer(DataObject.KIND_ACTUAL);

      // Create the wellbore
      wellbore = BaseObject.newInstance(well.getSession(), "wellbore");
      wellbore.open(true);
      wellbore.setPointerAttribute("EntityType", wellbore_type);
      wellbore.setStringAttribute("Name", WellviewToIdeasEngine.getStringValue(well_instance, "des"));
      wellbore.setStringAttribute("Note", WellviewToIdeasEngine.getStringValue(well_instance, "com"));
      wellbore.setDateAttribute("Made", WellviewToIdeasEngine.getDateValue(well_instance, "sysmoddate"));
      wellbore.setAttribute("Kind", wellbore_kind);
      wellbore.setAttribute("Depth", WellviewToIdeasEngine.getDoubleValue( well_instance, "kickoffdepth"));
      wellbore.setPointerAttribute("Well", well);
      wellbore.setPointerAttribute("Slot", wellDetermineSlot());

      // Create the wellpath
      wellpath = BaseObject.newInstance(well.getSession(), "wellpath");
      wellpath.open(true);
      wellpath.setPointerAttribute("Wellbore", wellbore);
      wellpath.setPointerAttribute("WellboreLink", wellbore);
      wellpath.setAttribute("ActiveForWellbore", Boolean.TRUE);
      // Only kinds 1 to 4 give the wellpath a name, and any other value leaves it unnamed; for des
      // "A-1" and kind 2 the name is "A-1 (PWP #1)".
      switch (wellbore_kind.intValue())
      {
      case 1:
        wellpath.setStringAttribute("Name", WellviewToIdeasEngine.getStringValue(well_instance, "des") + " (RWP #1)");
        break;
      case 2:
        wellpath.setStringAttribute("Name", WellviewToIdeasEngine.getStringValue(well_instance, "des") + " (PWP #1)");
        break;
      case 3:
        wellpath.setStringAttribute("Name", WellviewToIdeasEngine.getStringValue(well_instance, "des") + " (SWP #1)");
        break;
      case 4:
        wellpath.setStringAttribute("Name", WellviewToIdeasEngine.getStringValue(well_instance, "des") + " (AWP #1)");
        break;
      }

      // If it's an anticipated wellpath, create a blank station so that the
      // wellpath header is created
      if (wellbore_kind.intValue() == 4)
      {
        // This station is built only for kind 4, with depth, inclination, direction and all three
        // coordinates set to zero.
        BaseObject station = BaseObject.newInstance(well.getSession(), "wellpathStation");
        station.open(true);
        station.setAttribute("Kind", wellbore_kind);
        station.setPointerAttribute("OwnerPath", wellpath);
        Double d = new Double(0.0D);
        station.setAttribute("Depth", d);
        station.setAttribute("DipVector_inc", d);
        station.setAttribute("DipVector_dir", d);
        station.setAttribute("Coords_x", d);
        station.setAttribute("Coords_y", d);
        station.setAttribute("Coords_z", d);
        results.add(station);
      }

      // Categorise the wellbore
      try
      {
        // Give it a handful of category members
        categories = new long[7];
        // These seven categories are fixed keys, the same for every wellbore, not read from the
        // WellView record.
        categories[0] = session.getCookedKey("category_WellboreTypeProduction");
        categories[1] = session.getCookedKey("category_WellboreStatusActive");
        categories[2] = session.getCookedKey("category_WellboreCategoryDevelopment");
        categories[3] = session.getCookedKey("category_WellboreGeometryVertical");
        categories[4] = session.getCookedKey("category_WellboreConditionsNormal");
        categories[5] = session.getCookedKey("category_WellboreDrillingOriginalWellbore");
        categories[6] = session.getCookedKey("category_WellboreFluidHydrocarbonGas");
        // Produces one categorisation per key, so seven categorisation objects reach results, each
        // pointing at the wellbore.
        for (int i = 0; i < categories.length; i++)
        {
          categorisation = BaseObject.newInstance(well.getSession(), "categorisation");
          categorisation.open(true);
          categorisation.setPointerAttribute("Category", BaseObject.newInstance(well.getSession(), categories[i]));
          categorisation.setPointerAttribute("DataObject", wellbore);
          results.add(categorisation);
        }
      }
      catch (Exception ex)
      {
        throw new MappingEngineException("Unable to categorise new wellbore", ex);
      }

      // Categorise the wellpath
      categorisation = BaseObject.newInstance(well.getSession(), "categorisation");
      categorisation.open(true);
      categorisation.setPointerAttribute("Category", wellpath_type);
      categorisation.setPointerAttribute("DataObject", wellpath);

      // Create an externalSource for the wellbore
      external_source = WellviewToIdeasEngine.createExternalSource(wellbore, WellviewToIdeasEngine.getStringValue(well_instance, "idrec"),
          "wellview://" + well_instance.getObjectDescription().getOwner().filename);

      // Add the wellbore and wellpath to the list of outputs
      results.add(wellbore);
      // results is a HashSet, so objects that compare equal are added only once.
      results.add(wellpath);
      results.add(categorisation);
      results.add(external_source);
      
    }
    catch (Exception ex)
    {
      throw new MappingEngineException("Unable to create new wellbore", ex);
    }
  }

  /**
   * Compares two survey data instances by parent record, measured depth
   * and record id
   */
  public int compare(Object object1, Object object2)
  {
    int result = 0;
    Instance instance1 = (Instance)object1;
    Instance instance2 = (Instance)object2;

    // Compare based on parent record
    result = ((String)instance1.getFieldData("idrecparent")).compareTo(instance2.getFieldData("idrecparent").toString());
    // Rows with the same parent id are next ordered by numeric measured depth: "95.5" sorts before
    // "100", though a String comparison would reverse them.
    if (result == 0)
    {
      double md1, md2;
      try
      {
        // Convert to double values
        md1 = Double.parseDouble((String)instance1.getFieldData("md"));
        // Any exception here, such as a null, non-String or non-numeric md, is swallowed and
        // leaves result at 0, so the record id decides.
        md2 = Double.parseDouble((String)instance2.getFieldData("md"));
        if (md1 < md2)
          result = -1;
        else if (md1 > md2)
          result = 1;
        else
          result = 0;
      }
      catch (Exception ex)
      {
      }
    }

    // A TreeSet treats a result of 0 as a duplicate, so two rows with equal parent, depth and
    // idrec keep only the first added.
    if (result == 0)
      result = ((String)instance1.getFieldData("idrec")).compareTo(instance2.getFieldData("idrec").toString());

    return result;
  }


  /**
   * The Instance passed in is the wvdirsurvey record, not the well record.
   */
  private void convertSurvey(Instance well_instance, Collection results)
    throws MappingEngineException
  {
    Collection temp = null;
    IdeasKeyProvider session = null;
    long key = 0;
    Object objectType = null;
    try
    {
      session = (IdeasKeyProvider)well.getSession();
      key = session.getCookedKey("log_WellboreSurveyLog");
      objectType = BaseObject.newInstance(well.getSession(), key);
      // The survey is created through the EntityType loaded from the log_WellboreSurveyLog key,
      // and its EntityTypeDetail object is what each svyStation points to.
      survey = ((EntityType)objectType).createEntity();
      surveyDetail = survey.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK);
      survey.setStringAttribute("Name", WellviewToIdeasEngine.getStringValue(well_instance, "des"));
      survey.setStringAttribute("Note", WellviewToIdeasEngine.getStringValue(well_instance, "com"));
      survey.setDateAttribute("Made", WellviewToIdeasEngine.getDateValue(well_instance, "sysmoddate"));
      survey.setAttribute("Kind", wellbore_kind);
      survey.setPointerAttribute("Wellbore", wellbore);
      // This cast is needed because solve is only called on an IdeasSurveyLogObject.
      IdeasSurveyLogObject survey_logobj = (IdeasSurveyLogObject)survey;
      results.add(survey_logobj);
      results.add(surveyDetail);
      
      // Scans every wvdirsurveydata row in the source and keeps those whose idrecparent matches
      // this survey's idrec, ignoring case.
      temp = well_instance.getObjectDescription().getOwner().
          getObjectDescription("wvdirsurveydata").getObjects();							
      // Ordered by compare, so first and last give the shallowest and deepest rows.
      TreeSet instance_set = new TreeSet(this);
      Iterator iter = temp.iterator();			
      String wvdirsurvey_record_id = WellviewToIdeasEngine.getStringValue(well_instance, "idrec");
      while (iter.hasNext())
      {			
        Instance wellview_data = (Instance)iter.next();
        String parent_id = WellviewToIdeasEngine.getStringValue(wellview_data, "idrecparent");
        if (parent_id.equalsIgnoreCase(wvdirsurvey_record_id))
          instance_set.add(wellview_data);
      }
      // With no matching rows the survey gets no stations, depths or segment, but solve still
      // runs.
      if (!instance_set.isEmpty())
      {
        convertSurveyStations(instance_set, results);
        // For rows with md 0, 150 and 300, the survey and segment span 0 to 300.
        Double from_depth = WellviewToIdeasEngine.getDoubleValue( (Instance)instance_set.first(), "md");
        Double until_depth = WellviewToIdeasEngine.getDoubleValue( (Instance)instance_set.last(), "md");										

        // Update the survey itself
        survey.setAttribute("StartDepth", from_depth);
        survey.setAttribute("EndDepth", until_depth);

        // Survey segment
        BaseObject survey_segment = BaseObject.newInstance(well.getSession(), "surveySegment");
        survey_segment.open(true);
        survey_segment.setDateAttribute("Made", WellviewToIdeasEngine.getDateValue(well_instance, "sysmoddate"));
        survey_segment.setAttribute("FromDepth", from_depth);
        survey_segment.setAttribute("UntilDepth", until_depth);
        survey_segment.setAttribute("Kind", wellbore_kind);
        survey_segment.setPointerAttribute("Wellpath", wellpath);
        survey_segment.setPointerAttribute("WellboreSurvey", survey);
        results.add(survey_segment);											
      }
      // Adds to results whatever stations the wellpath holds after solve; a null set adds nothing.
      survey_logobj.solve();
      temp = wellpath.getSetAttribute("WellpathStation", BaseObject.NO_LOCK);
      if (temp != null)
        results.addAll(temp);
    }
    catch (Exception ex)
    {
      throw new MappingEngineException("Unable to create new wellbore survey", ex);
    }
  }
  
  /**
   * Each row becomes an svyStation with the survey's kind, MD, inclination and azimuth, linked to
   * surveyDetail, so it must run after convertSurvey has set that field. Stations go into a local
   * set first, so a failure on any row leaves results without a partial set.
   */
  private void convertSurveyStations(Collection station_collection, Collection results)
    throws MappingEngineException
  {
    Iterator iter = null;
    HashSet stations = null;

    // Convert each survey data instance to a svyStation
    // instance
    iter = station_collection.iterator();
    stations = new HashSet();
    try
    {
      while (iter.hasNext())
      {
        BaseObject svystation = null;
        Instance instance = (Instance)iter.next();
        svystation = BaseObject.newInstance(well.getSession(), "svyStation");
        svystation.open(true);
        svystation.setAttribute("Kind", wellbore_kind);
        svystation.setAttribute("MD", WellviewToIdeasEngine.getDoubleValue(instance, "md"));
        svystation.setAttribute("Vector_inc", WellviewToIdeasEngine.getDoubleValue(instance, "inclination"));
        svystation.setAttribute("Vector_dir", WellviewToIdeasEngine.getDoubleValue(instance, "azimuth"));
        svystation.setPointerAttribute("WellboreSurvey", surveyDetail);
        stations.add(svystation);
      }
    }
    catch (Exception ex)
    {
      throw new MappingEngineException("Unable to convert survey station data",ex);
    }

    results.addAll(stations);
  }
}
