/*
 * A modal Swing dialog that collects a WITSML source, either a store endpoint with optional
 * credentials and version or a local XML file, and encodes it as one URL string returned by
 * getURL. Components are built lazily by getters, and initialize pulls the whole tree in through
 * getJContentPane. The connect-method radio buttons report to itemStateChanged, which switches the
 * form between store and file modes. A document listener on the URL field enables Test and Ok.
 * Test builds connection data from getURL's result and either parses the file or queries the
 * store's capabilities, reporting in message boxes. setSelection refills the form from a URL
 * produced earlier.
 */
package com.vallavio.aberdeen.interop.tools.stores;

import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLSoap;
import com.vallavio.aberdeen.util.swing.FileChooserFilter;
import com.vallavio.aberdeen.util.swing.FileChooserOptions;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.xml.sax.InputSource;

/**
 * The dialog registers itself as the item listener of both connect-method radio buttons, so mode
 * switching lives in itemStateChanged.
 */
public final class WITSMLSelectionDialog extends JDialog implements ItemListener
{
	private static final long serialVersionUID = 1;
	
	/**
	 * Component fields stay null until their lazy getter first runs, so code should go through the
	 * getters. The labels are the exception: they are created inside getMainPanel and used
	 * directly, which works only because initialize builds the main panel before any event can
	 * fire.
	 */
	private JPanel jContentPane = null;
	private JPanel mainPanel = null;
	private JLabel connectLabel = null;
	private JRadioButton storeRadioButton = null;
	private JRadioButton fileRadioButton = null;
	private JLabel urlLabel = null;
	private JTextField urlTextField = null;
	
	private JButton fileButton = null;
	private JLabel userLabel = null;
	private JTextField userTextField = null;
	private JLabel passwordLabel = null;
	private JPasswordField passwordField = null;
	private JLabel versionLabel = null;
	private JPanel versionPanel = null;
	private JRadioButton ver120RadioButton = null;
	private JRadioButton verAutoRadioButton = null;
	private JPanel connectPanel = null;
	private JPanel buttonPanel = null;
	private JButton testButton = null;
	private JButton cancelButton = null;
	private JButton okButton = null;
	
	/**
	 * Groups keep the store/file pair and the 1.2.0/auto pair mutually exclusive, so exactly one
	 * of each is selected once a default is set.
	 */
	private ButtonGroup connectGroup = new ButtonGroup();
	private ButtonGroup versionGroup = new ButtonGroup();
	
	/**
	 * With no owner this JDialog is modeless, unlike the two owner constructors.
	 */
	public WITSMLSelectionDialog()
	{
		initialize();
	}
	
	public WITSMLSelectionDialog(Frame owner)
	{
		// Modal, so setVisible(true) blocks the caller until Ok or Cancel hides the dialog; the
		// caller then reads getURL.
		super(owner, true);
		initialize();
	}
	
	public WITSMLSelectionDialog(Dialog owner)
	{
		super(owner, true);
		initialize();
	}
	
	private void initialize()
	{
		// Setting the content pane forces every lazy getter to run, so all components exist once
		// construction returns.
		setSize(461, 263);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Select WITSML Store");
		setContentPane(getJContentPane());
	}
	
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getMainPanel(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	
	/**
	 * Grid layout: row 0 holds the connect-method buttons, row 1 the URL field across columns 1–2
	 * with the file button in column 3, and rows 2–4 hold user, password and version.
	 */
	private JPanel getMainPanel()
	{
		if (mainPanel == null)
		{
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.gridy = 0;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 4;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints6.gridy = 4;
			versionLabel = new JLabel();
			versionLabel.setText("WITSML Version");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridy = 3;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints5.gridx = 1;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints4.gridy = 3;
			passwordLabel = new JLabel();
			passwordLabel.setText("Password");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 2;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints3.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.gridy = 2;
			userLabel = new JLabel();
			userLabel.setText("User Name");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 3;
			gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints1.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints1_1 = new GridBagConstraints();
			gridBagConstraints1_1.gridx = 0;
			gridBagConstraints1_1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1_1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints1_1.gridy = 1;
			urlLabel = new JLabel();
			urlLabel.setText("URL");
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints11.gridy = 0;
			connectLabel = new JLabel();
			connectLabel.setText("Connect Method");
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.add(connectLabel, gridBagConstraints11);
			mainPanel.add(urlLabel, gridBagConstraints1_1);
			mainPanel.add(getUrlTextField(), gridBagConstraints);
			mainPanel.add(getFileButton(), gridBagConstraints1);
			mainPanel.add(userLabel, gridBagConstraints2);
			mainPanel.add(getUserTextField(), gridBagConstraints3);
			mainPanel.add(passwordLabel, gridBagConstraints4);
			mainPanel.add(getPasswordField(), gridBagConstraints5);
			mainPanel.add(versionLabel, gridBagConstraints6);
			mainPanel.add(getVersionPanel(), gridBagConstraints7);
			mainPanel.add(getConnectPanel(), gridBagConstraints8);
		}
		return mainPanel;
	}
	
	private JRadioButton getStoreRadioButton()
	{
		if (storeRadioButton == null)
		{
			storeRadioButton = new JRadioButton();
			storeRadioButton.setText("Store (WMLS)");
			// The button is selected before the listener is attached, so no itemStateChanged fires
			// during construction; store mode comes from the components' initial settings instead.
			storeRadioButton.setSelected(true);
			
			storeRadioButton.addItemListener(this);
			connectGroup.add(storeRadioButton);
		}
		return storeRadioButton;
	}
	
	private JRadioButton getFileRadioButton()
	{
		if (fileRadioButton == null)
		{
			fileRadioButton = new JRadioButton();
			fileRadioButton.setText("File");
			
			fileRadioButton.addItemListener(this);
			connectGroup.add(fileRadioButton);
		}
		return fileRadioButton;
	}
	
	private JTextField getUrlTextField()
	{
		if (urlTextField == null)
		{
			urlTextField = new JTextField();
			// Every insert, removal or attribute change re-evaluates whether Test and Ok are
			// enabled, including the clears done by itemStateChanged and Cancel.
			urlTextField.getDocument().addDocumentListener(new DocumentListener()
			{
				public void changedUpdate(DocumentEvent e)
				{
					updateButtonStates();
				}
				
				public void insertUpdate(DocumentEvent e)
				{
					updateButtonStates();
				}
				
				public void removeUpdate(DocumentEvent e)
				{
					updateButtonStates();
				}
			});
		}
		return urlTextField;
	}
	
	private JButton getFileButton()
	{
		if (fileButton == null)
		{
			fileButton = new JButton();
			fileButton.setText("...");
			fileButton.setMnemonic(KeyEvent.VK_UNDEFINED);
			fileButton.setMaximumSize(new java.awt.Dimension(26, 26));
			fileButton.setMinimumSize(new java.awt.Dimension(26, 26));
			fileButton.setToolTipText("Select WITSML File");
			fileButton.setPreferredSize(new java.awt.Dimension(26, 26));
			// Hidden in store mode; itemStateChanged shows it only when the file button is
			// selected.
			fileButton.setVisible(false);
			fileButton.addActionListener(new java.awt.event.ActionListener()
			{
				// The chooser options are created on the first click and reused on later clicks of
				// this button.
				FileChooserOptions	options	= null;
				
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					if (options == null)
					{
						options = new FileChooserOptions("Select WITSML File");
						options.addFilter(new FileChooserFilter("xml", "WITSML File"), true);
					}
					
					String filePath = getUrlTextField().getText().trim();
					File startFile = null;
					
					// An empty field passes a null start file, leaving the starting location to
					// selectFile.
					if (filePath.length() > 0)
					{
						startFile = new File(filePath);
					}
					
					File selectedFile = options.selectFile(WITSMLSelectionDialog.this, startFile);
					
					// A null result leaves the field unchanged; otherwise the chosen path replaces
					// it, which triggers the document listener.
					if (selectedFile != null)
					{
						getUrlTextField().setText(selectedFile.getPath());
					}
				}
			});
		}
		return fileButton;
	}
	
	private JTextField getUserTextField()
	{
		if (userTextField == null)
		{
			userTextField = new JTextField();
		}
		return userTextField;
	}
	
	private JPasswordField getPasswordField()
	{
		if (passwordField == null)
		{
			passwordField = new JPasswordField();
		}
		return passwordField;
	}
	
	private JPanel getVersionPanel()
	{
		if (versionPanel == null)
		{
			FlowLayout fl = new FlowLayout();
			fl.setAlignment(FlowLayout.LEFT);
			versionPanel = new JPanel();
			versionPanel.setLayout(fl);
			versionPanel.add(getVer120RadioButton(), null);
			versionPanel.add(getVerAutoRadioButton(), null);
		}
		return versionPanel;
	}
	
	private JRadioButton getVer120RadioButton()
	{
		if (ver120RadioButton == null)
		{
			ver120RadioButton = new JRadioButton();
			ver120RadioButton.setText("1.2.0");
			
			versionGroup.add(ver120RadioButton);
		}
		return ver120RadioButton;
	}
	
	private JRadioButton getVerAutoRadioButton()
	{
		if (verAutoRadioButton == null)
		{
			verAutoRadioButton = new JRadioButton();
			verAutoRadioButton.setText("Auto Detect");
			verAutoRadioButton.setSelected(true);
			
			versionGroup.add(verAutoRadioButton);
		}
		return verAutoRadioButton;
	}
	
	private JPanel getConnectPanel()
	{
		if (connectPanel == null)
		{
			FlowLayout fl = new FlowLayout();
			fl.setAlignment(FlowLayout.LEFT);
			fl.setHgap(5);
			connectPanel = new JPanel();
			connectPanel.setLayout(fl);
			connectPanel.add(getStoreRadioButton(), null);
			connectPanel.add(getFileRadioButton(), null);
		}
		return connectPanel;
	}
	
	private JPanel getButtonPanel()
	{
		if (buttonPanel == null)
		{
			FlowLayout fl = new FlowLayout();
			fl.setAlignment(FlowLayout.RIGHT);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(fl);
			buttonPanel.add(getTestButton());
			buttonPanel.add(getCancelButton(), null);
			buttonPanel.add(getOkButton(), null);
		}
		return buttonPanel;
	}
	
	private JButton getTestButton()
	{
		if (testButton == null)
		{
			testButton = new JButton();
			testButton.setText("Test");
			testButton.setToolTipText("Test Connection Details");
			testButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// getURL returns null for an empty field or a failed file conversion. In that
					// case new URI in testURL throws, and the user sees the "Bad URL" message.
					testURL(getURL());
				}
			});
		}
		return testButton;
	}
	
	private JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.setToolTipText("Discard Changes");
			cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Clearing the field makes getURL return null afterwards, so a caller sees
					// Cancel as no selection.
					getUrlTextField().setText("");
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}
	
	private JButton getOkButton()
	{
		if (okButton == null)
		{
			okButton = new JButton();
			okButton.setText("Ok");
			okButton.setToolTipText("Save Changes");
			okButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Ok only hides the dialog; the field values stay in place for the caller to
					// read through getURL.
					setVisible(false);
				}
			});
		}
		return okButton;
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		// Only SELECTED events act. The matching DESELECTED event from the other button in the
		// group is ignored, so each switch runs one branch once.
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			if (e.getSource() == getFileRadioButton())
			{
				// File mode clears the field, shows the browse button and disables the
				// credentials, since getURL ignores them for files.
				urlLabel.setText("File");
				getUrlTextField().setText("");
				getFileButton().setVisible(true);
				getUserTextField().setEnabled(false);
				getPasswordField().setEnabled(false);
				updateButtonStates();
			}
			else if (e.getSource() == getStoreRadioButton())
			{
				urlLabel.setText("URL");
				getUrlTextField().setText("");
				getFileButton().setVisible(false);
				getUserTextField().setEnabled(true);
				getPasswordField().setEnabled(true);
				updateButtonStates();
			}
		}
	}
	
	private final void updateButtonStates()
	{
		// Whitespace-only text counts as empty, matching the trim in getURL.
		boolean enable = (getUrlTextField().getText().trim().length() > 0);
		
		getTestButton().setEnabled(enable);
		getOkButton().setEnabled(enable);
	}
	
	public final String getURL()
	{
		String url = getUrlTextField().getText().trim();
		
		if (url.length() == 0)
		{
			return null;
		}
		
		// In file mode the path becomes a file URL; for example "/data/a.xml" becomes
		// "file:/data/a.xml". Any conversion error is printed and yields null.
		if (getFileRadioButton().isSelected())
		{
			File target = new File(url);
			
			try
			{
				return target.toURI().toURL().toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				return null;
			}
		}
		
		StringBuffer urlBuffer = new StringBuffer(url);
		// The user name is not trimmed; the password is used only when non-empty.
		String name = getUserTextField().getText();
		String pass = new String(getPasswordField().getPassword());
		
		if (name != null && name.length() > 0)
		{
			String credentials = name;
			
			if (pass.length() > 0)
			{
				credentials += ":" + pass;
			}
			
			credentials += "@";
			
			// Insert the credentials right after the scheme separator
			urlBuffer.insert(urlBuffer.indexOf("://") + 3, credentials);
		}
		
		if (getVer120RadioButton().isSelected())
		{
			urlBuffer.append("?pgquery=start&VERSION=1.2.0");
		}
		
		return urlBuffer.toString();
	}
	
	/**
	 * Validates a URL from getURL and shows what it points at. Any failure to build the connection
	 * data, including a null URL, ends in the "Bad URL" message.
	 */
	private final void testURL(String url)
	{
		DynamicWitsmlParser parser = null;
		WITSMLSoap soap = null;
		WITSMLConnectionData connData = null;
		
		try
		{
			connData = new WITSMLConnectionData(new URI(url));
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Invalid URL provided", "Bad URL", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// In the file branch, a missing file or a null parse result is raised as a bare Exception,
		// so every failure lands in the single "Bad File" message.
		if (connData.isFile())
		{
			try
			{
				File file = new File(connData.getFilename());
				
				if (!file.exists())
				{
					throw new Exception();
				}
				
				InputSource input = new InputSource(new BufferedReader(new FileReader(file)));
				WITSMLDocumentPart rootPart = null;
				
				parser = new DynamicWitsmlParser();
				
				rootPart = parser.parse(input);
				
				if (rootPart == null)
				{
					throw new Exception();
				}
				
				StringBuffer sb = new StringBuffer();
				
				sb.append("Version: ");
				sb.append(parser.getWitsmlContext().getVersion());
				sb.append("\n\n");
				sb.append("File: ");
				sb.append(file.toString());
				sb.append("\n\n");
				sb.append("Object: ");
				
				// A trailing "s" is dropped from the root element name to show a singular object,
				// so "wells" is reported as "well".
				String objName = rootPart.getName();
				
				if (objName.endsWith("s"))
				{
					objName = objName.substring(0, objName.length() - 1);
				}
				
				sb.append(objName);
				
				JOptionPane.showMessageDialog(this, sb.toString(), "File Information", JOptionPane.INFORMATION_MESSAGE);
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "Invalid File provided", "Bad File", JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			// In the store branch these locals are filled inside the try and read after it, which
			// is why they are declared outside it.
			WITSMLDocumentPart		capRoot			= null;
			Iterator<WITSMLDocumentPart>				functions		= null;
			WITSMLDocumentPart		function		= null;
			String					serverName		= null;
			String					description		= null;
			
			try
			{
				// Parsing with URL first rejects unsupported protocols
				soap = WITSMLSoap.getInstance((new URL(url)).toString());
				// A null capabilities result ends the test with a warning.
				capRoot = soap.getStoreCap();
				
				if (capRoot == null)
				{
					JOptionPane
							.showMessageDialog(
									this,
									"No capability information was returned from the server.\n\nVersion 1.2 of the WITSML API is assumed",
									"Warning", JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				// Name, description and function parts are optional; an absent part leaves its
				// local null, and the report below skips it.
				if (capRoot.hasPart("name"))
				{
					serverName = capRoot.getPart("name").getTextdata();
				}
				
				if (capRoot.hasPart("description"))
				{
					description = capRoot.getPart("description").getTextdata();
				}
				
				if (capRoot.hasPart("function"))
				{
					functions = capRoot.getParts("function").iterator();
				}
			}
			catch (MalformedURLException e)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid URL", "Invalid URL", JOptionPane.ERROR_MESSAGE);
				return;
			}
			catch (Exception e)
			{
				JOptionPane
						.showMessageDialog(this, "The following error occurred:\n\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// soap is non-null here, since a null from getInstance would have thrown in
			// getStoreCap. There are three outcomes: with functions and a context, a full report;
			// with a context only, the version string; with no context, a warning.
			if (functions != null && soap.getContext() != null)
			{
				StringBuffer infoText = new StringBuffer();
				
				infoText.append("Version: " + soap.getContext().getVersion() + "\n\n");
				
				if (serverName != null)
				{
					infoText.append("Server name: " + serverName + "\n\n");
				}
				
				infoText.append(description != null ? "Description: " + description + "\n\n" : "");
				
				StringBuffer objectText = new StringBuffer();
				
				function = null;
				
				// Errors while reading the function list are swallowed, so the report still shows
				// version, name and description, only without supported objects.
				try
				{
					// Finds the first function whose name attribute is getFromStore or
					// WMLS_getFromStore, ignoring case. function is reset to null after each miss,
					// so it is null if none matches.
					while (functions.hasNext())
					{
						function = functions.next();
						
						if ("getFromStore".equalsIgnoreCase(function.getAttribute("name"))
								|| "WMLS_getFromStore".equalsIgnoreCase(function.getAttribute("name")))
						{
							break;
						}
						function = null;
					}
					
					if (function != null)
					{
						// Each dataObject's text goes on its own line in the supported-objects
						// list.
						java.util.Collection<WITSMLDocumentPart> dataObjects = function.getParts("dataObject");
						
						for (WITSMLDocumentPart dataObject : dataObjects)
						{
							objectText.append("\n" + dataObject.getTextdata());
						}
					}
				}
				catch (Exception e)
				{
				}
				
				infoText.append(objectText.length() > 0 ? "Supported Objects: \n" + objectText.toString() : "");
				
				JOptionPane.showMessageDialog(this, infoText.toString(), "Server Information", JOptionPane.INFORMATION_MESSAGE);
			}
			else if (soap.getContext() != null)
			{
				JOptionPane.showMessageDialog(this, "The server replied successfully.\nThe supported WITSML version is "
						+ soap.getContext().getVersionString(), "Server Information", JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(this, "No server could be contacted at this address.", "Warning",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
	}
	
	/**
	 * Refills the form from a URL that getURL produced earlier. Any failure, including a null or
	 * unparsable URL, leaves the form as it was.
	 */
	public final void setSelection(String prevURL)
	{
		try
		{
			WITSMLConnectionData conn = new WITSMLConnectionData(new URI(prevURL));
			
			if (conn.isFile())
			{
				// The radio button is selected before the text is set, because the item event
				// clears the field; the reverse order would erase the file name.
				getFileRadioButton().setSelected(true);
				getUrlTextField().setText(conn.getFilename());
			}
			else
			{
				getStoreRadioButton().setSelected(true);
				// For a store, the display URL and the credentials are loaded into separate
				// fields, so getURL can merge them again.
				getUrlTextField().setText(conn.getDisplayURL());
				getUserTextField().setText(conn.getUserName());
				getPasswordField().setText(conn.getPassword());
			}
		}
		catch (Exception e)
		{
		}
	}
}
