/*
 * Static lookup tables that translate unit names between WITSML and Geolog, filled once when the
 * class initializes. The static block loads the two .map property files from this package. It then
 * collects every UnitOfMeasure annotation in the WITSML 1.3.1 dictionary as the set of valid
 * WITSML names. If any step throws, the stack trace is printed and the tables keep whatever was
 * loaded before the failure.
 */
package com.vallavio.aberdeen.interop.units;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WITSMLGeologUnits
{
  public static final String determineWITSMLUnitTag(String unitTag)
  {
    // An unmapped tag is returned unchanged, so "ft" with no entry gives back "ft".
    return ( geologToWitsml.getProperty(unitTag,unitTag) );
  }

  /**
   * Returns null when there is no mapping, so callers can tell a missing mapping from a real one.
   */
  public static final String determineWITSMLUnitTagRaw(String unitTag)
  {
    return ( geologToWitsml.getProperty(unitTag) );
  }

  /**
   * An unmapped tag is returned unchanged, like determineWITSMLUnitTag.
   */
  public static final String determineGeologUnitTag(String unitTag)
  {
    return ( witsmlToGeolog.getProperty(unitTag,unitTag) );
  }

  public static final String determineGeologUnitTagRaw(String unitTag)
  {
    return ( witsmlToGeolog.getProperty(unitTag) );
  }

  public static final boolean isValidWITSMLUnitTag(String unitTag)
  {
    // Only the keys matter; each stored value is the same string as its key.
    return ( witsmlValid.containsKey(unitTag) );  
  }
  
  public static void main(String[] args)
  {
    System.out.println(determineGeologUnitTag("m"));
    System.out.println(determineWITSMLUnitTag("M"));
  }

  private static final String WITSML_UNITS_DICT = "witsmlUnitDict.xml";
  private static final String FILE_WITSML_GEOLOG = "WitsmlGeolog.map";
  private static final String FILE_GEOLOG_WITSML = "GeologWitsml.map";

  private static Properties geologToWitsml = new Properties();
  private static Properties witsmlToGeolog = new Properties();
  /**
   * Used as a set: each valid WITSML name is stored as both key and value.
   */
  private static HashMap witsmlValid = new HashMap();
  
  static
  {
    try 
    {
      // load geolog to witsml and witsml to geolog mappings
      geologToWitsml.load(WITSMLGeologUnits.class.getResourceAsStream(FILE_GEOLOG_WITSML));
      // If either resource is missing, the load fails and this block catches it, which also skips
      // building witsmlValid.
      witsmlToGeolog.load(WITSMLGeologUnits.class.getResourceAsStream(FILE_WITSML_GEOLOG));
      
      // load set of valid WITSML units to report errors... just walk the XML file and dump the unit names.. 
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      
      Document doc = builder.parse(WITSMLContext.VERSION_1_3_1.getAncillaryStream(WITSML_UNITS_DICT));
      Element elem = (Element) doc.getElementsByTagName("UnitOfMeasureDictionary").item(0);
      Element unitsElem = (Element) elem.getElementsByTagName("UnitsDefinition").item(0);
      NodeList units = unitsElem.getElementsByTagName("UnitOfMeasure");
      for ( int i = 0, n = units.getLength() ; i < n ; i++ )
      {
        elem = (Element) units.item(i);
        NamedNodeMap map = elem.getAttributes();
        // The annotation attribute holds the WITSML unit name, as in WITSMLGeologUnitMapping.
        Node node = map.getNamedItem("annotation");
        String name = node.getNodeValue();
        witsmlValid.put(name, name);          
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }
}
