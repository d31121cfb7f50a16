/*
 * Finds the focus listener that TextActions registers with the AWT toolkit and feeds it focus
 * events by hand. CopyAction must be enabled when a text field with a selection gains focus, and
 * disabled when focus goes to a plain AWT component.
 */
package com.vallavio.aberdeen.util.swing;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.AWTEventListenerProxy;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

import org.junit.Test;

public class TextActionsTest
{
	private static void focus(AWTEventListener monitor, FocusEvent e)
	{
		try {
			monitor.eventDispatched(e);
		} catch (HeadlessException noClipboard) {
			// the paste monitor asks for the clipboard after cut and copy have been updated
		}
	}

	@Test
	public void focusOnAPlainAwtComponentClearsTheTarget()
	{
		TextActions.CopyAction copy = new TextActions.CopyAction();
		AWTEventListener monitor = null;
		// The toolkit returns mask-registered listeners wrapped in AWTEventListenerProxy, so each
		// wrapper is opened and the monitor is picked by class name.
		for (AWTEventListener l : Toolkit.getDefaultToolkit().getAWTEventListeners(AWTEvent.FOCUS_EVENT_MASK)) {
			AWTEventListener inner = ((AWTEventListenerProxy)l).getListener();
			if (inner.getClass().getName().endsWith("TextActions$FocusMonitor")) monitor = inner;
		}
		JTextField field = new JTextField("abc");
		field.selectAll();
		focus(monitor, new FocusEvent(field, FocusEvent.FOCUS_GAINED));
		assertTrue(copy.isEnabled());
		focus(monitor, new FocusEvent(new Canvas(), FocusEvent.FOCUS_GAINED));
		assertFalse(copy.isEnabled());
		focus(monitor, new FocusEvent(field, FocusEvent.FOCUS_GAINED));
		assertTrue(copy.isEnabled());
		// Losing focus to a non-text component disables copy as well.
		focus(monitor, new FocusEvent(field, FocusEvent.FOCUS_LOST, false, new Canvas()));
		assertFalse(copy.isEnabled());
	}
}
