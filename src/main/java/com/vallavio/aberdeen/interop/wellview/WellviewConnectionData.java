/*
 * Connection data for a file repository whose URLs use the scheme that RepositoryType assigns to
 * this class. It takes a filename from URIs with that scheme and rewrites other URL schemes to it.
 */
package com.vallavio.aberdeen.interop.wellview;

import com.vallavio.aberdeen.interop.FileConnectionData;
import com.vallavio.aberdeen.interop.RepositoryType;

import java.net.URI;

public class WellviewConnectionData
extends FileConnectionData
{
	private static final long serialVersionUID = 3906644219668739129L;

    public WellviewConnectionData()
    {
    }

    public WellviewConnectionData( URI referenceURI )
    {
        super( referenceURI );
        // A URL with this class's own scheme ("wellview:") names the file by its path too.
        if (referenceURI.getScheme().equals( RepositoryType.UNKNOWN.getURIScheme( getClass() ) ))
            setFilename( referenceURI.getPath() );
    }

    @Override
    public boolean isComplete()
    {
        return isFile() && getFilename() != null;
    }

    @Override
    public String getURL(Object dummy)
    {
        String scheme = RepositoryType.UNKNOWN.getURIScheme( getClass() );
    	String s = super.getURL();
        // Only the scheme is swapped. With scheme S, "file:/data/w.xml" becomes "S:/data/w.xml",
        // keeping everything from the first colon onwards.
        if (!s.startsWith( scheme ))
            s = scheme + s.substring( s.indexOf( ':' ) );
        return s;
    }
}
