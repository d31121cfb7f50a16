/*
 * Hands a URL to the desktop's default browser through java.awt.Desktop, and fails with an
 * IOException where browsing is not supported.
 */
package com.vallavio.aberdeen.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a URL in the user's web browser.
 */
public class BrowserLauncher
{
	public static void openURL(String url) throws IOException
	{
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			throw new IOException("No web browser to open " + url);
		// URI.create throws IllegalArgumentException, not IOException, for a malformed string.
		Desktop.getDesktop().browse(URI.create(url));
	}
}
