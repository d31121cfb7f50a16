package com.vallavio.aberdeen.interop;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public abstract class FileConnectionData
        extends ConnectionData
{

    private static final long serialVersionUID = 5925736904416562116L;
    /**
     * Switch modes with the setFrom methods, which keep the two flags exclusive; setFile and the
     * URI constructor each change one flag without clearing the other.
     */
    protected boolean file = false;
    protected boolean clipboard = false;
    protected String filename = null;

    public FileConnectionData()
    {
        super();
    }

    /**
     * The superclass constructor has already parsed host, path, user and query. A file scheme then
     * stores the decoded path as the filename and switches to file mode, a clipboard scheme sets
     * the clipboard flag, and any other scheme stays in server mode.
     */
    public FileConnectionData(URI url)
    {
        super(url);
        String protocol = url.getScheme();
        if (protocol.equals("file"))
        {
            setFilename(url.getPath());
        } else if (protocol.equals("clipboard"))
        {
            clipboard = true;
        }
    }

    @Override
    public String getURL()
    {
        if (isFile())
        {
            StringBuffer buffer = new StringBuffer();
            String filename = getFilename();
            if (filename != null)
            {
                try
                {
                    buffer.append(new URI("file:///"
                            + FileConnectionData.encodeFilename(filename))
                            .toString());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (buffer.length() == 0)
            {
                buffer.append("file:///");
            }
            if (getID() != null)
            {
                appendMapValues(buffer);
            }
            return buffer.toString();
        } else if (isClipboard())
        {
            StringBuffer buffer = new StringBuffer("clipboard:///");
            if (getID() != null)
            {
                appendMapValues(buffer);
            }
            return buffer.toString();
        } else
        {
            return super.getURL();
        }
    }

    /**
     * A non-null name is decoded and switches to file mode. Null switches to server mode and
     * leaves the stored filename as it was.
     */
    public void setFilename(String filename)
    {
        if (filename != null)
        {
            this.filename = decodeFilename(filename);
            setFromFile();
        } else
        {
            setFromServer();
        }
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFile(boolean useFile)
    {
        this.file = useFile;
    }

    public boolean isFile()
    {
        return file;
    }

    public boolean isClipboard()
    {
        return clipboard;
    }

    public boolean isServer()
    {
        return !file && !clipboard;
    }

    public void setFromFile()
    {
        file = true;
        clipboard = false;
    }

    public void setFromClipboard()
    {
        file = false;
        clipboard = true;
    }

    public void setFromServer()
    {
        file = false;
        clipboard = false;
    }

    /**
     * Always false here, so sourceExists never probes unless a subclass overrides this.
     */
    @Override
    public boolean isComplete()
    {
        return false;
    }

    /**
     * Opens a stream on getURL and closes it at once as an existence test; any exception, such as
     * a missing file or an unsupported scheme, counts as absent.
     */
    @Override
    public boolean sourceExists()
    {
        if (isComplete())
        {
            try
            {
                new URL(getURL()).openStream().close();
                return true;
            } catch (Exception e)
            {
                // Do nothing
            }
        }
        return false;
    }

    /**
     * Where the separator is a backslash, a UNC name loses one of its two leading backslashes
     * before separators become slashes, so \\host\share becomes /host/share. URLEncoder then
     * escapes every slash and colon as well, and each '+' it writes for a space is turned into
     * %20. If encoding fails, the unencoded name is returned.
     */
    public static String encodeFilename(String filename)
    {
        String separatorChar = System.getProperty("file.separator");
        if (separatorChar != null && separatorChar.equals("\\"))
        {
            if (filename.length() > 2 && filename.charAt(0) == '\\'
                    && filename.charAt(1) == '\\')
            {
                filename = filename.substring(1);
            }
            filename = filename.replace('\\', '/');
        }
        try
        {
            filename = URLEncoder.encode(filename, "UTF8");
            filename = filename.replaceAll("\\+", "%20");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Percent sequences are decoded and '+' becomes a space; if decoding fails, the input is kept.
     * Where the separator is a backslash, one leading slash is dropped and slashes become
     * backslashes, so /C:/a becomes C:\a while //host/share becomes \\host\share. Names of two
     * characters or fewer keep their leading slash.
     */
    public final static String decodeFilename(String filename)
    {
        try
        {
            filename = URLDecoder.decode(filename, "UTF8");
        } catch (Exception e)
        {
            // Keep the filename as it was given
        }
        String separatorChar = System.getProperty("file.separator");
        if (separatorChar != null && separatorChar.equals("\\"))
        {
            if (filename.length() > 2 && filename.charAt(0) == '/'
                    && filename.charAt(1) != '/')
            {
                filename = filename.substring(1);
            }
            filename = filename.replace('/', '\\');
        }
        return filename;
    }

    /**
     * Same layout as the inherited version, except that the scheme is 'file' in file mode. Only
     * host, port and path are shown, never the filename.
     */
    @Override
    public String getDisplayURL()
    {
        StringBuffer buffer = new StringBuffer();

        if (file)
        {
            buffer.append("file");
        } else
        {
            buffer.append(RepositoryType.UNKNOWN
                    .getURIScheme(this.getClass()));
        }

        buffer.append("://");
        if (getHostName() != null)
        {
            buffer.append(getHostName());
            if (getPortNumber() > 0)
            {
                buffer.append(":");
                buffer.append(getPortNumber());
            }
        }

        if (getPath() != null)
        {
            buffer.append(getPath());
        } else
        {
            buffer.append("/");
        }
        return buffer.toString();
    }

    /**
     * Returns null whatever the argument; subclasses supply a context-specific URL.
     */
    @Override
    public String getURL(Object objectToInspectForURLDetails)
    {
        return null;
    }
}
