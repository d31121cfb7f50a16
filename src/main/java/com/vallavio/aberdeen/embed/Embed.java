package com.vallavio.aberdeen.embed;

import java.net.URL;
import java.util.Properties;

/**
 * Holds the names of the embedded native libraries
 */
public abstract class Embed {
	//name of the session DLL
	private static String	ideaslibraryName	= null;
	//name of the Galaxy DLL
	private static String	galaxylibraryName	= null;
	//name of the window DLL
	private static String	windowlibraryName	= null;

	static
	{
		//load manifest from the same directory
		URL rs = null;
		// The file is looked up next to this class, in its package, not on the classpath root.
		rs = Embed.class.getResource("embed.properties");
		Properties m = new Properties();
		// If the file is missing, m stays empty and the defaults below apply; system properties
		// are used only when the file exists but fails to load.
		if(rs != null ) try {
			m.load(rs.openStream());
		} catch(Exception E) {
			m = null;
		}

		if(m == null) m = System.getProperties();
		//allow for some flexibility by storing the dll name in the properties file
		ideaslibraryName = m.getProperty("com.vallavio.aberdeen.embed.sdk.dll","embedp301");
		galaxylibraryName = m.getProperty("com.vallavio.aberdeen.embed.galaxy.dll","embedg301");
		windowlibraryName = m.getProperty("com.vallavio.aberdeen.embed.window.dll","embedw301");
		// Debug flags come from system properties, never from the file. For example, "embedg301"
		// becomes "embedg301d".
		if(Boolean.getBoolean("com.vallavio.aberdeen.debug") && !Boolean.getBoolean("com.vallavio.aberdeen.debug.unix")) {
			//debug mode (other than unix) uses the "d" suffixed libraries
			String ext = "d";
			ideaslibraryName += ext;
			galaxylibraryName += ext;
			windowlibraryName += ext;
		}

	}

	public static String getIdeasSessionLibraryName() {
		return ideaslibraryName;
	}

	public static String getGalaxyLibraryName() {
		return galaxylibraryName;
	}

	public static String getWindowLibraryName() {
		return windowlibraryName;
	}
	
}
