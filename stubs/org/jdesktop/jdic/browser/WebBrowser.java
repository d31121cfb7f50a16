/*
 * Stand-in for org.jdesktop.jdic.browser.WebBrowser of JDIC (JDesktop Integration Components),
 * the component that embeds the platform's native web browser. JDIC and its native libraries
 * can't be had here, so this shows the page or HTML content in a Swing JEditorPane instead.
 */
package org.jdesktop.jdic.browser;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Shows pages in a read-only Swing JEditorPane rather than a native browser, so scripts on the
 * page never run.
 */
public class WebBrowser extends JScrollPane {
    private static final long serialVersionUID = 1L;

    private final JEditorPane pane = new JEditorPane();

    public WebBrowser() {
        pane.setEditable(false);
        setViewportView(pane);
    }

    /**
     * Loads and shows the page at url; a page that can't be loaded shows the error instead.
     */
    public void setURL(URL url) {
        try {
            pane.setPage(url);
        } catch (IOException e) {
            pane.setContentType("text/plain");
            pane.setText("Cannot open " + url + ": " + e);
        }
    }

    /**
     * Shows the given HTML content.
     */
    public void setContent(String htmlContent) {
        pane.setContentType("text/html");
        pane.setText(htmlContent);
    }
}
