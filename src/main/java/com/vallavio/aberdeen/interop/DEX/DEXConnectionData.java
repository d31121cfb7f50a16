/*
 * Holds connection settings for a file-based repository and presents its location as a URL under
 * the scheme that the repository type assigns to this class. getURL(Object) climbs from a selected
 * tree cell's object to its root, records each level's position in a map, stores that map as the
 * ID and then returns getURL(). getFileURI clears any ID while it reads the base URL and puts it
 * back afterwards.
 */
package com.vallavio.aberdeen.interop.DEX;

import com.vallavio.aberdeen.interop.FileConnectionData;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.selector.ModelTreeCell;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DEXConnectionData extends FileConnectionData
{

  private static final long serialVersionUID = 3257572819079803449L;

  public DEXConnectionData()
  {
    super();
  }

  public DEXConnectionData(final URI in_uri)
  {
    super(in_uri);

    // If the URI uses this class's scheme, take the filename from its path.
    if (in_uri.getScheme().equals(RepositoryType.UNKNOWN.getURIScheme(getClass())))
    {
      setFilename(in_uri.getPath());
    }
  }

  public URI getFileURI()
  {
    URI uri = null;

    if (isFile())
    {
      // The ID is set to null while the base URL is read and restored afterwards. A null ID is
      // left untouched.
      Map uri_id = getID();
      if (uri_id != null)
      {
        setID(null);
      }

      try
      {
        uri = new URI(super.getURL());
      }
      catch (URISyntaxException e)
      {
        // On a malformed URL the trace is printed and null is returned.
        e.printStackTrace();
      }

      // Restore ID (if any).
      if (uri_id != null)
      {
        setID(uri_id);
      }
    }

    return uri;
  }

  @Override
  public String getURL(final Object in_source)
  {
    ObjectInstance source = null;

    HashMap<String, String> ref_id = new HashMap<String, String>();

    // Any other source, including null, leaves the map empty, so an empty ID is stored before the
    // URL is built.
    if (in_source != null && in_source instanceof ModelTreeCell)
    {
      ModelTreeCell source_cell = (ModelTreeCell) in_source;

      try
      {
        // If the cell's user object is not an ObjectInstance, the cast fails, source stays null
        // and the walk is skipped.
        source = (ObjectInstance) source_cell.getUserObject();
      }
      catch (Exception ex)
      {
      }

      while (source != null)
      {
        ObjectInstance parent = source.getParent();
        if (parent != null)
        {
          // Counts earlier siblings with the same description, compared by identity, until the
          // object itself is reached. For example, children A1, B1, A2 give A2 the index 1.
          Iterator siblings = parent.getChildIterator();
          int count = 0;
          while (siblings.hasNext())
          {
            ObjectInstance obj_instance = (ObjectInstance) siblings.next();
            if (obj_instance.getObjectDescription() == source
                .getObjectDescription())
            {
              if (obj_instance == source)
              {
                break;
              }
              count++;
            }
          }

          // Record the index of the child among siblings of the same description.
          String str_object_description = source.getObjectDescription()
              .getName();
          String str_child = Integer.toString(count);

          // Keys are description names, so if two levels share a description, the entry nearer the
          // root overwrites the deeper one.
          ref_id.put(str_object_description, str_child);
        }
        else
        {
          // The root has no parent, so it is stored under the key "BO" with its description name
          // as the value.
          ref_id.put("BO", source.getObjectDescription().getName());
        }

        source = source.getParent();
      }
    }

    setID(ref_id);
    return getURL();
  }

  @Override
  public boolean isComplete()
  {
    String file_name = super.getFilename();

    // Complete only when a non-empty filename is set.
    return (file_name != null && file_name.length() > 0);
  }

  @Override
  public String getURL()
  {
    if (super.isClipboard())
    {
      return super.getURL();
    }

    String uri_scheme = RepositoryType.UNKNOWN.getURIScheme(getClass());
    String path = super.getURL();

    // A base such as "file:/x.dxd" becomes the scheme followed by ":/x.dxd", because the substring
    // starts at the first colon and keeps it.
    if (!path.startsWith(uri_scheme))
    {
      // Replace the scheme with this repository's scheme.
      path = uri_scheme + path.substring(path.indexOf(':'));
    }

    return path;
  }

  @Override
  public boolean sourceExists()
  {
    if (isComplete())
    {
      try
      {
        // Existence is tested by opening and closing a stream on the base URL. Any failure,
        // including an unsupported scheme, yields false.
        new URL(super.getURL()).openStream().close();
        return true;
      }
      catch (Exception ex)
      {
      }
    }

    return false;
  }

}
