/*
 * Shows a wait cursor over a component's whole window and blocks its clicks by making the root
 * pane's glass pane visible, and undoes that; each start should be paired with a stop in the same
 * window.
 */
package com.vallavio.aberdeen.util.swing;

import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

public class WaitCursor implements Cursors {

	/**
	 * One shared empty listener; having it on the glass pane makes that pane take the mouse
	 * clicks, and reusing the same instance lets stopWaitCursor remove it.
	 */
	private static final MouseAdapter mouseAdapter = new MouseAdapter() {};
	
	private WaitCursor() { }
	
	public static void startWaitCursor(JComponent component) {
		// The component must already be inside a RootPaneContainer window such as a JFrame, or
		// this cast or the next line fails.
		RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
		root.getGlassPane().setCursor(WAIT_CURSOR);
		root.getGlassPane().addMouseListener(mouseAdapter);
		root.getGlassPane().setVisible(true);
	}

	public static void stopWaitCursor(JComponent component) {
		RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
		root.getGlassPane().setCursor(DEFAULT_CURSOR);
		root.getGlassPane().removeMouseListener(mouseAdapter);
		root.getGlassPane().setVisible(false);
	}
}
