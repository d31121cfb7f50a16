/*
 * Titled panel whose title component is a lazily created JLabel. The text and tooltip accessors
 * act on that label, not on the panel.
 */
package com.vallavio.aberdeen.util.swing;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LabelTitledPanel extends TitledPanel {
	private static final long serialVersionUID = -3684886649951030249L;
	private JLabel label;

	public LabelTitledPanel() {
		super();
	}
	
	public LabelTitledPanel(String text) {
		super();
		setText(text);
	}
	
	@Override
	public JComponent getTitleComponent() {
		if (label == null) {
			label = new JLabel();
		}
		return label;
	}
	
	/**
	 * The text and tooltip methods use the label field directly, so getTitleComponent must already
	 * have created it.
	 */
	public String getText() {
		return label.getText();
	}
	public void setText(String text) {
		label.setText(text);
	}
	
	@Override
	public String getToolTipText() {
		return label.getToolTipText();
	}
	@Override
	public void setToolTipText(String text) {
		label.setToolTipText(text);
	}
}
