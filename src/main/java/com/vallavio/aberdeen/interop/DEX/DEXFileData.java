/*
 * Holds the object descriptions of a DEX model, keyed by name, together with two file version
 * values. The no-argument constructor loads a template resource bundled beside this class, and the
 * URI constructor loads a given file instead. parseURI and parseURL feed a stream or the system
 * clipboard through DEXParser to a DEXParserHandler that receives this object. formatURI passes
 * this object to DEXWriter to write a file or the clipboard. Each of these three operations times
 * itself and reports the elapsed time on standard error.
 */
package com.vallavio.aberdeen.interop.DEX;

import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.text.TextStreamParser;
import com.vallavio.aberdeen.util.ClipboardWriter;
import com.vallavio.aberdeen.util.InternCache;
import com.vallavio.aberdeen.util.StopWatch;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DEXFileData
{

  private static final String DEX_TEMPLATE_FILE = "standard.dxt";

  /**
   * Maps a description name to its ObjectDescription. A LinkedHashMap keeps iteration in the order
   * the descriptions were added.
   */
  private LinkedHashMap objectInfo = new LinkedHashMap();

  private RepositoryVersion defaultFileVersion = null;

  private RepositoryVersion fileVersion = null;

  public DEXFileData() throws DEXException
  {
    // getResource resolves the template name relative to this class's package, and data nodes are
    // not read.
    this.parseURL(this.getClass().getResource(DEX_TEMPLATE_FILE), false);
  }

  public DEXFileData(URI in_uri) throws DEXException
  {
    this.parseURI(in_uri, false);
  }

  public RepositoryVersion getFileVersion()
  {
    return fileVersion;
  }

  /**
   * The string is wrapped in a new RepositoryVersion on each call. The getter returns null until
   * this is called.
   */
  public void setFileVersion(String in_fileVersion)
  {
    fileVersion = new RepositoryVersion(in_fileVersion);
  }

  public RepositoryVersion getDefaultFileVersion()
  {
    return defaultFileVersion;
  }

  public void setDefaultFileVersion(String in_defaultFileVersion)
  {
    defaultFileVersion = new RepositoryVersion(in_defaultFileVersion);
  }

  public ObjectDescription getObjectDescription(String in_objectName)
  {
    return ((ObjectDescription) objectInfo.get(in_objectName));
  }

  public int getObjectDescriptionCount()
  {
    return objectInfo.size();
  }

  public Iterator getObjectDescriptionIterator()
  {
    return objectInfo.values().iterator();
  }

  public void addObjectDescription(final ObjectDescription in_objectInfo)
      throws DEXException
  {
    // Names must be unique. A second description with an existing name is rejected and the first
    // one stays in place.
    if (objectInfo.get(in_objectInfo.getName()) != null)
    {
      throw new DEXException("Object description \""
          + in_objectInfo.getName() + "\" already defined.");
    }

    objectInfo.put(in_objectInfo.getName(), in_objectInfo);
  }

  public void parseURI(final URI in_uri, final boolean readDataNodes)
      throws DEXException
  {
    StopWatch sw = new StopWatch();
    sw.start();

    try
    {
      // The handler mode is 2 when data nodes are wanted and 0 otherwise, while parseURL passes 1
      // in the same case.
      DEXParserHandler handler = new DEXParserHandler(this,
          (readDataNodes) ? 2 : 0);
      DEXParser parser = new DEXParser();

      // A "clipboard" scheme reads the system clipboard. Any other URI goes to new File(URI),
      // which throws for a URI it cannot convert, and that failure is reported as a DEXException.
      if (in_uri.getScheme().equals("clipboard"))
      {
        Transferable clipboard_content = null;
        Clipboard sys_clipboard = Toolkit.getDefaultToolkit()
            .getSystemClipboard();
        clipboard_content = sys_clipboard.getContents(null);

        // Decide which flavour is best for us.
        DataFlavor best_flavour = TextStreamParser
            .getBestTextDataFlavor(clipboard_content.getTransferDataFlavors());
        Object clipboard_data = best_flavour
            .getReaderForText(clipboard_content);

        Reader reader_in;
        // The flavour's reader is used directly when it is a Reader. Otherwise the data is cast to
        // String and wrapped.
        if (clipboard_data instanceof Reader)
        {
          reader_in = (Reader) clipboard_data;
        }
        else
        {
          reader_in = new StringReader((String) clipboard_data);
        }

        parser.parse(reader_in, handler);
      }
      else
      {
        parser.parse(new FileInputStream(new File(in_uri)), handler);
      }

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // Clipboard failures, such as empty or non-text contents, are only printed, so the call
      // returns normally.
      if (!in_uri.getScheme().equals("clipboard"))
      {
        throw new DEXException("Unable to parse URI " + in_uri.toString(), ex);
      }
      // If parsing data from the clipboard then parse failures are okay.
    }

    sw.stop();
    System.err.println("DEXFileData: parsed \"" + in_uri.toString()
        + "\" in " + sw.toString());
  }

  public void parseURL(final URL in_url, final boolean readDataNodes)
      throws DEXException
  {
    StopWatch sw = new StopWatch();
    sw.start();

    try
    {
      DEXParserHandler handler = new DEXParserHandler(this,
          (readDataNodes) ? 1 : 0);
      DEXParser parser = new DEXParser();

      // Unlike parseURI, every failure here is rethrown as a DEXException.
      parser.parse(in_url.openStream(), handler);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new DEXException("Unable to parse URL " + in_url.toString(), ex);
    }

    sw.stop();
    System.err.println("DEXFileData: parsed \"" + in_url.toString()
        + "\" in " + sw.toString());
  }

  public void formatURI(final URI in_uri) throws DEXException
  {
    StopWatch sw = new StopWatch();
    sw.start();

    try
    {
      DEXWriter writer = new DEXWriter(this);
      if (in_uri.getScheme().equals("clipboard"))
      {
        // The clipboard target is written through a PrintWriter around ClipboardWriter. Other URIs
        // go to the file they name.
        writer.write(new PrintWriter(new ClipboardWriter()));
      }
      else
      {
        writer.write(new File(in_uri));
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new DEXException("Unable to write URI " + in_uri.toString(), ex);
    }

    sw.stop();
    System.err.println("DEXFileData: written \"" + in_uri.toString() + "\" in "
        + sw.toString());
  }

  /**
   * Command-line test that loads the template, parses a sample file into the same object,
   * optionally dumps descriptions and instances, prints intern cache statistics and writes the
   * model to an output file.
   */
  public static void main(String[] param)
  {
    try
    {
      int mask = 0;

      final int MASK_DUMP_META_DATA = 1;
      final int MASK_DUMP_DATA_NODES = 2;

      // Flags are read from the second argument onward, so param[0] is ignored. Unknown flags are
      // skipped.
      if (param.length > 1)
      {
        for (int i = 1; i < param.length; i++)
        {
          if (param[i].equals("-dumpMetaData"))
          {
            mask |= MASK_DUMP_META_DATA;
          }
          else if (param[i].equals("-dumpObjectData"))
          {
            mask |= MASK_DUMP_DATA_NODES;
          }
        }
      }

      DEXFileData test = new DEXFileData();
      Iterator i;

      if ((mask & MASK_DUMP_META_DATA) != 0)
      {
        // Dump information.
        i = test.getObjectDescriptionIterator();
        while (i.hasNext())
        {
          ObjectDescription desc = (ObjectDescription) i.next();
          if (desc != null)
          {
            desc.dump(System.out, 0);
          }
        }
      }

      ArrayList<URI> test_list = new ArrayList<URI>();
      URI input6 = new URI("file:/C:/dev/lib/DEX/Samples/Generated%20DEX%20Files/StressCheckObjects.dxd");

      test_list.add(input6);

      Iterator<URI> testList = test_list.iterator();
      while (testList.hasNext())
      {
        try
        {
          // A parse error for one file is printed and the loop moves on to the next.
          test.parseURI(testList.next(), true);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }

      if ((mask & MASK_DUMP_DATA_NODES) != 0)
      {
        i = test.getObjectDescriptionIterator();
        while (i.hasNext())
        {
          ObjectDescription desc = (ObjectDescription) i.next();
          if (desc != null)
          {
            Iterator instance_i = desc.getInstanceIterator();
            while (instance_i.hasNext())
            {
              ((ObjectInstance) instance_i.next()).dump(System.out, 0, false);
            }
          }
        }
      }

      InternCache.dumpStats(System.out);

      URI write_test = new URI("file:/C:/temp/output.dxd");
      test.formatURI(write_test);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

}
