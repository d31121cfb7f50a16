/*
 * Swing window that converts typed text to its MS936-encoded bytes and writes them as
 * string-literal text, with octal escapes for bytes outside ASCII. The getX methods each build
 * their component on first call and cache it in a field, so the layout is assembled once. Pressing
 * Enter in the input field calls translateString. That method appends the input and the escaped
 * result to the shared output area.
 */
package com.vallavio.aberdeen.util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * Tool to convert an arbitrary string to its MS936 bytes,
 * escaped as octal sequences where they are not ASCII.
 */
@SuppressWarnings("all")
public class VRXLanguageText extends JFrame {
	private static final long serialVersionUID = -2799503330507119180L;
	private JPanel contentPanel = null;
	private JLabel inputLabel = null;
	private JTextField inputField = null;
	private JLabel outputLabel = null;
	private JScrollPane outputScrollPane = null;
	private JTextArea outputTextArea = null;

	public VRXLanguageText() {
		super();
		initialize();
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Preferred size only. main sets the shown size to 600 by 400 with setSize, and nothing
		// here calls pack.
		this.setPreferredSize(new Dimension(400, 200));
		this.setContentPane(getContentPanel());
		this.setTitle("VRX Language Helper");
	}
	/**
	 * This method initializes contentPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getContentPanel() {
		// Built once; later calls return the cached panel. Everything sits in one column: input
		// label in row 0, input field in row 1, output label in row 2 and scroll pane in row 3.
		if (contentPanel == null) {
			GridBagConstraints constraints13 = new GridBagConstraints();
			// Row 3 fills both ways and carries all the weight, so extra window space goes to the
			// output area.
			constraints13.fill = GridBagConstraints.BOTH;
			constraints13.gridy = 3;
			constraints13.weightx = 1.0;
			constraints13.weighty = 1.0;
			constraints13.gridx = 0;
			GridBagConstraints constraints111 = new GridBagConstraints();
			constraints111.gridx = 0;
			constraints111.anchor = GridBagConstraints.WEST;
			constraints111.gridy = 2;
			outputLabel = new JLabel();
			outputLabel.setText("Output");
			GridBagConstraints constraints11 = new GridBagConstraints();
			// The field fills the column width, and the column widens because row 3 has weightx
			// 1.0.
			constraints11.fill = GridBagConstraints.HORIZONTAL;
			constraints11.gridy = 1;
			constraints11.ipadx = 0;
			constraints11.ipady = 0;
			constraints11.weightx = 0.0;
			constraints11.anchor = GridBagConstraints.WEST;
			constraints11.gridx = 0;
			GridBagConstraints constraints1 = new GridBagConstraints();
			constraints1.insets = new Insets(0, 0, 0, 0);
			constraints1.gridy = 0;
			constraints1.anchor = GridBagConstraints.WEST;
			constraints1.gridx = 0;
			inputLabel = new JLabel();
			inputLabel.setText("Input");
			contentPanel = new JPanel();
			contentPanel.setLayout(new GridBagLayout());
			contentPanel.add(inputLabel, constraints1);
			contentPanel.add(getInputField(), constraints11);
			contentPanel.add(outputLabel, constraints111);
			contentPanel.add(getOutputScrollPane(), constraints13);
		}
		return contentPanel;
	}
	/**
	 * This method initializes inputField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getInputField() {
		if (inputField == null) {
			inputField = new JTextField();
			inputField.setPreferredSize(new Dimension(200, 20));
			// Action events fire when Enter is pressed. The field is not cleared, so pressing
			// Enter again converts the same text again.
			inputField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					translateString(getInputField().getText());
				}
			});
		}
		return inputField;
	}
	/**
	 * Appends an INPUT line, then an OUTPUT line. Bytes 0–127 are copied as characters, with a
	 * backslash added before backslash, single quote and double quote. Bytes 128–255 become a
	 * backslash plus their octal value, so a byte 0xC4 gives \304. Any exception is printed to
	 * standard error, and no OUTPUT line is written.
	 */
	private void translateString(String s) {
		getOutputTextArea().append("INPUT : " + s + "\n");
		try {
			// Unencodable characters and malformed input, such as an unpaired surrogate, get the
			// encoder's replacement bytes instead of an exception.
			ByteBuffer b = Charset.forName("MS936").newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE).encode(CharBuffer.wrap(s.toCharArray()));
			// encode returns a buffer at position 0, so limit is the byte count. The loop reads
			// with absolute get(i).
			int n = b.limit();
			// A byte yields at most four characters (a backslash and three octal digits), so this
			// capacity never has to grow.
			StringBuffer out = new StringBuffer(n * 4);
			for (int i = 0; i < n; ++i) {
				byte ch = b.get(i);
				// Java bytes are signed, so a non-negative byte is ASCII 0–127.
				if (ch >= 0) {
					if (ch == '\\' || ch == '\'' || ch == '"')
						out.append('\\');
					out.append((char)ch);
				} else {
					out.append('\\');
					// Masking maps the signed byte to 128–255, whose octal form always has three
					// digits (200–377). For example, byte -1 becomes 255 and is written \377.
					int c = 0xFF & ch;
					out.append(Integer.toString(c, 8));
				}
			}
			getOutputTextArea().append("OUTPUT: " + out.toString() + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Both scroll bars are always shown, with the shared text area as the viewport view.
	 */
	private JScrollPane getOutputScrollPane() {
		if (outputScrollPane == null) {
			outputScrollPane = new JScrollPane();
			outputScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			outputScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			outputScrollPane.setViewportView(getOutputTextArea());
		}
		return outputScrollPane;
	}
	/**
	 * Lazily created. Both translateString and the scroll pane reach it only through this getter.
	 */
	private JTextArea getOutputTextArea() {
		if (outputTextArea == null) {
			outputTextArea = new JTextArea();
		}
		return outputTextArea;
	}
	/**
	 * Standalone entry point; closing the window ends the JVM.
	 */
	public static void main(String[] args) {
		VRXLanguageText vlt = new VRXLanguageText();
		vlt.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		vlt.setSize(600, 400);
		vlt.setVisible(true);
	}
}
