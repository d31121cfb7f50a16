package com.vallavio.aberdeen.interop.ideas.mappings.wellview;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wellview.Instance;
import com.vallavio.aberdeen.interop.wellview.WellviewCalendar;
import com.vallavio.aberdeen.interop.wellview.WellviewObjectDescription;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class WellviewToIdeasEngine extends ObjectMappingEngine
{
  private static HashMap conversionHelpers = null;
  /**
   * One GMT calendar shared by every getDateValue call. Each call overwrites its time.
   */
  public static final WellviewCalendar calendar = new WellviewCalendar(TimeZone.getTimeZone("GMT"));

  public WellviewToIdeasEngine(RepositoryConnector source_connector, RepositoryConnector sink_connector)
      throws MappingEngineException
  {
    super(source_connector, sink_connector);
  }

  /**
   * Retrieves a String value from the specified field instance
   *
   * @param instance A WellView field [instance]
   * @param field_name The field in the instance to retrieve
   *
   * @return The value of the field if not null, "" otherwise
   */
  public static String getStringValue(Instance instance, String field_name)
  {
    // A missing field is returned as "" rather than null.
    String str = (String) instance.getFieldData( field_name);
    if (str == null)
      str = "";
    return str;
  }

  /**
   * Retrieves a Double value from the specified field instance
   *
   * @param instance A WellView field [instance]
   * @param field_name The field in the instance to retrieve
   *
   * @return The value of the field
   */
  public static Double getDoubleValue(Instance instance, String field_name)
  {
    // Returns null when the field is missing. A present value must be a Double or the cast throws.
    return (Double)instance.getFieldData(field_name);
  }

  /**
   * Retrieves a time(stamp) value from the specified field instance
   *
   * @param instance A WellView field [instance]
   * @param field_name The field in the instance to retrieve
   *
   * @return A Date representing the time value of the field, or null if field
   *   is empty
   */
  public static Date getDateValue(Instance instance, String field_name)
  {
    // WellView stores dates (times actually) as double values of the julian
    // day, relative to the Microsoft Access epoch
    Double date_double = (Double)instance.getFieldData(field_name);
    if (date_double == null)
      return null;

    // The shared calendar is set and read back in one sequence, and the Date is taken before the
    // next call changes it.
    WellviewCalendar local_calendar = WellviewToIdeasEngine.calendar;
    Date return_date;
    synchronized (local_calendar)
    {
      local_calendar.setMSAccessJulianDay(date_double.doubleValue());
      return_date = local_calendar.getTime();
    }

    return return_date;
  }

  /**
   * Retrieves a boolean value from the specified field instance
   *
   * @param instance A WellView field [instance]
   * @param field_name The field in the instance to retrieve
   *
   * @return The boolean value of the field
   */
  public static Boolean getBooleanValue(Instance instance, String field_name)
  {
    // Returns null when the field is missing. Callers that unbox or call equals on the result need
    // a value.
    return (Boolean)instance.getFieldData(field_name);
  }

  /**
   * Creates an external source object for the specified wellview instance
   *
   */
  public static BaseObject createExternalSource(
    BaseObject store,
    String wellview_uid,
    String wellview_project_name)
    throws MappingEngineException
  {
    BaseObject external_source = null;

    try
    {
      // SourceType points at the fixed WellView reference object, and SourceFor links the record
      // back to store.
      long external_source_id = ((IdeasKeyProvider)store.getSession()).getCookedKey("refExternalSource_Wellview");
      BaseObject external_source_object = BaseObject.newInstance(store.getSession(), external_source_id);
      external_source = BaseObject.newInstance(store.getSession(), "externalSource");
      external_source.open(true);
      external_source.setPointerAttribute("SourceType", external_source_object);
      external_source.setPointerAttribute("SourceFor", store);
      external_source.setStringAttribute("ID", wellview_uid);
      external_source.setStringAttribute("URL", wellview_project_name);
    }
    catch (Exception ex)
    {
      throw new MappingEngineException("Unable to create a new externalSource", ex);
    }

    return external_source;
  }

  /**
   * Returns a converter that can help convert the object passed to
   * this method.
   *
   * @param object The object to be converted
   * @param context Unused
   * @return The converter registered for the object's XML tag, or null
   */
  protected ObjectConverter determineConverterForObject(Object object,
      Object context)
  {
    ObjectConverter converter = null;
    // Null or non-Instance input gets no converter.
    if ((object == null) || !(object instanceof Instance))
      return converter;

    Instance input = (Instance)object;
    WellviewObjectDescription wvobjectdescription = input.getObjectDescription();
    // Converters are keyed by the object's XML tag. Any tag not registered yields null.
    converter = (ObjectConverter)conversionHelpers.get(wvobjectdescription.getXMLTag());

    return converter;
  }

  /**
   * Initialises conversion helpers for various Internal Drilling objects
   *
   */
  protected void setupConversionHelpers()
  {
    // The map is static and built once, so every engine shares the same converter instances. Their
    // per-conversion fields persist until reset is called.
    if (conversionHelpers == null)
    {
      conversionHelpers = new HashMap();
      // Internal drilling model objects
      conversionHelpers.put("wvjobdrillstring", new DrillStringConverter());
      conversionHelpers.put("wvwellbore", new WellboreConverter());
    }
  }

  /**
   * Returns true if the supplied DataSource can be used as part of this
   * data mapping, i.e. its data store version is 2.15.
   *
   * @param source The DataSource to check
   *
   * @return true if the DataSource can be used in a data mapping, false
   *   otherwise
   */
  public boolean isValidDataSource(DataSource source)
  {
    boolean valid = false;
    RepositoryVersion version = source.getDataStoreVersion();

    // Only data store version 2.15 is accepted, and a null version is rejected.
    if ((version != null) && (version.getMajor() == 2) && (version.getMinor() == 15))
      valid = true;

    return valid;
  }

  /**
   * Any DataSink is accepted.
   *
   * @param sink
   *
   * @return true
   */
  public boolean isValidDataSink(DataSink sink)
  {
    // No checks are made here. WellboreConverter rejects sinks that are not wells itself.
    return true;
  }
}
