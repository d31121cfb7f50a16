/*
 * Keeps popup menus fully on screen. getSuitableLocation converts the wanted point to screen
 * coordinates, clamps it into the usable screen area and converts it back.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

/**
 * Helpers for placing popup menus over the trees.
 */
public final class PopupUtilities {

	private PopupUtilities() {
	}

	/**
	 * Moves a popup location, given in the component's coordinates, so that a popup of the given
	 * size lies on the screen. The point is kept where the popup already fits.
	 * @param p the wanted location, in the component's coordinates.
	 * @param size the popup's size.
	 * @param c the component the popup is shown over.
	 * @return the location to show the popup at, in the component's coordinates.
	 */
	public static Point getSuitableLocation(Point p, Dimension size, Component c) {
		Point suitable = new Point(p);
		// Without a showing component or a size there is nothing to measure against, so a copy of
		// p comes back unchanged; p itself is never modified.
		if (c == null || !c.isShowing() || size == null)
			return suitable;
		Rectangle screen;
		GraphicsConfiguration gc = c.getGraphicsConfiguration();
		if (gc != null) {
			screen = gc.getBounds();
			// Screen insets, such as a taskbar, are cut from the area so that the popup is not
			// placed under them.
			java.awt.Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			screen.x += insets.left;
			screen.y += insets.top;
			screen.width -= insets.left + insets.right;
			screen.height -= insets.top + insets.bottom;
		} else {
			screen = new Rectangle(new Point(0, 0), Toolkit.getDefaultToolkit().getScreenSize());
		}
		Point onScreen = new Point(p);
		SwingUtilities.convertPointToScreen(onScreen, c);
		// Right and bottom are clamped before left and top, so a popup larger than the screen
		// lines up with the left or top edge. Example: with a usable width of 1920 starting at x
		// 0, a popup 200 wide wanted at x 1800 moves to 1720.
		if (onScreen.x + size.width > screen.x + screen.width)
			onScreen.x = screen.x + screen.width - size.width;
		if (onScreen.y + size.height > screen.y + screen.height)
			onScreen.y = screen.y + screen.height - size.height;
		if (onScreen.x < screen.x)
			onScreen.x = screen.x;
		if (onScreen.y < screen.y)
			onScreen.y = screen.y;
		SwingUtilities.convertPointFromScreen(onScreen, c);
		suitable.setLocation(onScreen);
		return suitable;
	}
}
