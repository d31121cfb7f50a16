/*
 * Stand-in for a browser's applet host (none runs on Java 17): it does the host's part for
 * applets such as net.server.remoteinterface.view.BasicInfoApplet and SessionInfoApplet, as a
 * page holding them would - gives each a stub whose document base is the working directory
 * (where ServerInterface.properties lies), calls init and start, and shows them one above the
 * other inside a frame; closing the frame calls stop and destroy.
 *
 * Usage: AppletFrame <applet class> [<applet class> ...]
 */
package com.vallavio.stubs.applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.GridLayout;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletFrame {
    public static void main(String[] args) throws Exception {
        final URL base = new File(System.getProperty("user.dir")).toURI().toURL();
        final List<Applet> applets = new ArrayList<>();
        for (String name : args) {
            Applet applet = (Applet) Class.forName(name).getDeclaredConstructor().newInstance();
            applet.setStub(new AppletStub() {
                public boolean isActive() { return true; }
                public URL getDocumentBase() { return base; }
                public URL getCodeBase() { return base; }
                // Every parameter is null in this host, unlike a browser, which gives the value of
                // the matching PARAM tag.
                public String getParameter(String p) { return null; }
                // No context is given here, unlike a browser, which gives the applet its
                // AppletContext.
                public AppletContext getAppletContext() { return null; }
                public void appletResize(int width, int height) { }
            });
            applets.add(applet);
        }
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("Applets");
            frame.getContentPane().setLayout(new GridLayout(applets.size(), 1));
            for (Applet applet : applets) {
                applet.init();
                frame.getContentPane().add(applet);
            }
            frame.setSize(560, 460 * applets.size());
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosed(java.awt.event.WindowEvent e) {
                    for (Applet applet : applets) {
                        applet.stop();
                        applet.destroy();
                    }
                    System.exit(0);
                }
            });
            frame.setVisible(true);
            for (Applet applet : applets) applet.start();
        });
    }
}
