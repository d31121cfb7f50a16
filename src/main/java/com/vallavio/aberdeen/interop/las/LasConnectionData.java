/*
 * Holds connection details for one file-backed source. A URI whose scheme matches the scheme
 * RepositoryType.UNKNOWN gives for this class sets the filename. getURL rewrites the inherited URL
 * onto that scheme. sourceExists reports whether the inherited URL can actually be opened.
 */
package com.vallavio.aberdeen.interop.las;

import com.vallavio.aberdeen.interop.FileConnectionData;
import com.vallavio.aberdeen.interop.RepositoryType;

import java.net.URI;
import java.net.URL;

public final class LasConnectionData extends FileConnectionData
{
	private static final long serialVersionUID = -7093341388670905720L;

	public LasConnectionData()
	{
		super();
	}
	
	public LasConnectionData(final URI path)
	{
		super(path);
		
		final String repositoryTypeScheme = 
			RepositoryType.UNKNOWN.getURIScheme(this.getClass());
		// Only a URI with this class's scheme sets the filename; any other URI leaves whatever the
		// superclass constructor stored.
		if(path.getScheme().equals(repositoryTypeScheme))
			this.setFilename(path.getPath());
	}

	public boolean isComplete()
	{
		return this.getFilename() != null && this.getFilename().length() > 0;
	}
	
	public String getURL()
	{
		final String urlPrefix = 
			RepositoryType.UNKNOWN.getURIScheme(this.getClass());
		
		String url = super.getURL();
		if(!url.startsWith(urlPrefix))
			url = urlPrefix + url.substring(url.indexOf(':'));
		
		return url;
	}
	
	public boolean sourceExists()
	{
		if(!this.isComplete())
			return false;
		
		// the source exists if it can be opened
		try
		{
			// This opens the inherited URL, not the rewritten getURL form. Any failure, including
			// a malformed URL, makes the result false.
			final URL url = new URL(super.getURL());
			url.openStream().close();
		}
		catch(Exception ex)
		{			
			return false;
		}
		
		return true;
	}
}
