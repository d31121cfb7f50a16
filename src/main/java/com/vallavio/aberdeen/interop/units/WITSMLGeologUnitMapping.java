/*
 * Command-line tool that builds two unit-name map files, named to match the resources
 * WITSMLGeologUnits loads. The constructor runs four steps in order, each relying on fields set by
 * the step before. First it parses the WITSML 1.3.1 unit dictionary, then it opens a CSS session.
 * Next it walks every UnitOfMeasure to fill the two Properties maps, and finally it writes them
 * out. A missing element, failed lookup or I/O error prints a message and exits with status -1 at
 * the first problem. At the end it prints how many units had no Geolog, OpenWorks or GeoFrame
 * alias.
 */
package com.vallavio.aberdeen.interop.units;

import com.vallavio.aberdeen.interop.units.css.CSSAlias;
import com.vallavio.aberdeen.interop.units.css.CSSException;
import com.vallavio.aberdeen.interop.units.css.CSSManager;
import com.vallavio.aberdeen.interop.units.css.CSSUnit;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class WITSMLGeologUnitMapping
{
  public static void main(String[] args)
  {
    new WITSMLGeologUnitMapping();
    
    // The tool exits with status 0 once every step has returned.
    System.exit(0);
  }

  private WITSMLGeologUnitMapping()
  {
    loadDocument();
    connectToCSS();
    processUnits();
    saveMappings();
    
    System.out.println( "" + unmatched + " unmatched units" );
  }

  private void loadDocument()
  {
    System.out.println("Loading " + WITSML_UNITS_DICT + "...");

    // Starting from null means any caught parse failure below leaves document null, which triggers
    // the exit check.
    document = null;

    try
    {
      DocumentBuilderFactory factory;
      DocumentBuilder builder;
      factory = DocumentBuilderFactory.newInstance();
      builder = factory.newDocumentBuilder();
      // The dictionary is read from the WITSML 1.3.1 ancillary resources, the same source
      // WITSMLGeologUnits uses.
      document = builder.parse(WITSMLContext.VERSION_1_3_1.getAncillaryStream(WITSML_UNITS_DICT));
    }
    catch (SAXParseException e)
    {
      System.out.println("\n** Parsing error, line " +
          e.getLineNumber() + ", uri " + e.getSystemId());
      System.out.println("   " + e.getMessage());

      Exception x = e;
      // If the SAXException wraps another exception, that inner one's stack trace is printed
      // instead.
      if (e.getException() != null)
      {
        x = e.getException();
      }
      x.printStackTrace();
    }
    catch (SAXException e)
    {
      Exception x = e;
      if (e.getException() != null)
      {
        x = e.getException();
      }
      x.printStackTrace();
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    if (document == null)
    {
      System.exit(-1);
    }

    System.out.println("Loading Ok");
  }

  private void connectToCSS()
  {
    System.out.println("Connecting to CSS...");

    try
    {
      // Only a session manager is tried here, with no fallback to the internal manager as in
      // UnitManager.
      css = CSSManager.getSessionManager();
    }
    catch (CSSException e)
    {
      e.printStackTrace();
      System.exit(-1);
    }

    System.out.println("Connected Ok");
  }

  private void processUnits()
  {
    // Only the first UnitOfMeasureDictionary and its first UnitsDefinition are used. item(0)
    // returns null when the element is absent, and the checks below catch that.
    Element elem = (Element) document.getElementsByTagName(
        "UnitOfMeasureDictionary").item(0);
    if (elem == null)
    {
      System.err.println("No UnitOfMeasureDictionary element!");
      System.exit(-1);
    }
    
    Element unitsElem = (Element) elem.getElementsByTagName("UnitsDefinition").
        item(0);
    if (unitsElem == null)
    {
      System.err.println("No UnitsDefinition element!");
      System.exit(-1);
    }
    
    NodeList units = unitsElem.getElementsByTagName("UnitOfMeasure");
    int n = units.getLength();
    if (n == 0)
    {
      System.err.println("No UnitOfMeasure element!");
      System.exit(-1);
    }

    for (int i = 0; i < n; i++)
    {
      processUnit((Element) units.item(i));
    }
  }

  private void processUnit(Element unitElem)
  {
    // get the annotation for this unit

    org.w3c.dom.NamedNodeMap attr = unitElem.getAttributes();
    // The annotation attribute holds the WITSML unit name, which becomes the key in both maps.
    Node a = attr.getNamedItem("annotation");
    if (a == null)
    {
      System.err.println("Cannot locate annotation for UnitOfMeasure");
      System.exit(-1);
    }
    
    String witsml = a.getNodeValue();

    // find the WITSML unit in CSS

    CSSUnit unit = null;
    try
    {
      // The name is looked up as a unit of the WITSML source.
      unit = css.queryUnit(witsml, WITSML_SOURCE);
    }
    catch (CSSException e)
    {
      e.printStackTrace();
      System.exit(-1);
    }
    
    if (unit == null)
    {
      System.err.println("Cannot find CSSUnit for: " + witsml);
      System.exit(-1);
    }
    
    // get the geolog unit if available
    
    CSSAlias geolog = null;
    CSSAlias openWorks = null;
    CSSAlias geoFrame = null;
    
    StringBuffer list = new StringBuffer();
    
    CSSAlias alias;
    try
    {
      // Only the first alias for each repository is kept, with sources compared ignoring case.
      // Every alias whose name differs from the WITSML name goes into geologToWitsml, whatever its
      // source. If two units share an alias name, the unit processed later wins.
      for (int i = 0, n = unit.getAliasCount(); i < n; i++)
      {
        alias = unit.getAlias(i);
        if( alias.getSource().equalsIgnoreCase("Geolog") )
        {
          if( geolog == null )
          {
            geolog = alias;
          }
        }
        else 
        if( alias.getSource().equalsIgnoreCase("OpenWorks") )
        {
          if( openWorks == null )
          {
            openWorks = alias;
          }
        }
        else 
        if( alias.getSource().equalsIgnoreCase("GeoFrame") )
        {
          if( geoFrame == null )
          {
            geoFrame = alias;
          }
        }        
        if( !alias.getName().equals(witsml) )
        {
          // map every differing alias name back to the WITSML name
          geologToWitsml.put(alias.getName(), witsml);          
        }
        // This builds the name=source pairs for the diagnostic line, for example
        // "M=Geolog,metre=OpenWorks".
        if( i > 0 )
        {
          list.append(',');
        }
        list.append(alias.getName());
        list.append('=');
        list.append(alias.getSource());
      }
    }
    catch (CSSException e)
    {
      e.printStackTrace();
      System.exit(-1);
    }
    
    // geolog is preferred, then OpenWorks, then GeoFrame
    
    CSSAlias chosen = ( geolog != null ? 
          geolog : ( openWorks != null ? 
            openWorks : ( geoFrame != null ? geoFrame : null )));
    
    // add to mapping
    if( chosen != null )
    {
      // For example, a unit with OpenWorks and GeoFrame aliases but no Geolog alias maps to its
      // OpenWorks name.
      witsmlToGeolog.put(witsml, chosen.getName());
    }
    else
    {
      System.out.println("No alias for: " + witsml + "\tlist=" + list.toString());
      // Unmatched units get no witsmlToGeolog entry and are only counted for the final summary.
      ++unmatched;
    }
  }
  
  private void saveMappings()
  {
    try
    {
      // Both paths resolve against the working directory and mirror the package path that
      // WITSMLGeologUnits reads them from as class resources.
      geologToWitsml.store(new FileOutputStream(FILE_GEOLOG_WITSML), "Geolog to WITSML Unit Name Mappings");
      witsmlToGeolog.store(new FileOutputStream(FILE_WITSML_GEOLOG), "WITSML to Geolog Unit Name Mappings");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.exit(-1);
    }
  }
  
  private Document document = null;
  private CSSManager css = null;

  /**
   * Has one entry per WITSML unit that has a Geolog, OpenWorks or GeoFrame alias.
   */
  private Properties witsmlToGeolog = new Properties();
  /**
   * Keyed by alias names from every repository, not just Geolog.
   */
  private Properties geologToWitsml = new Properties();
  
  private int unmatched = 0;

  private static final String WITSML_SOURCE = "WITSML";
  private static final String WITSML_UNITS_DICT = "witsmlUnitDict.xml";
  private static final String FILE_WITSML_GEOLOG = "com/vallavio/aberdeen/interop/units/WitsmlGeolog.map";
  private static final String FILE_GEOLOG_WITSML = "com/vallavio/aberdeen/interop/units/GeologWitsml.map";
}
