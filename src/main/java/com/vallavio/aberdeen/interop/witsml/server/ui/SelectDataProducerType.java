/*
 * Shows a modal dialog with one radio button per data producer type the factory reports, and turns
 * the choice into a configured DataProducer. The constructor fills the list and preselects the
 * first entry. Radio clicks, Cancel and closing the window update selectedProducer, and Ok only
 * disposes. getProducer() shows the dialog, waits for it to be disposed, then uses the stored
 * producer classname to create the producer and its matching config class.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIFactory;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIFactoryException;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class SelectDataProducerType extends JDialog implements ActionListener 
{
	private static final long serialVersionUID = -8942469729659288302L;
	private JPanel jContentPane = null;
	private JPanel buttonPanel = null;
	private JPanel mainPanel = null;
	private JLabel titleLabel = null;
	private JButton cancelButton = null;
	private JButton okButton = null;
	private ButtonGroup radioGroup = null;
	private String selectedProducer = null;		// The classname of the producer selected
	
	public SelectDataProducerType(JDialog parent) throws DataProducerUIFactoryException
	{
		// Modal, so the setVisible(true) in getProducer() blocks until one of the buttons disposes
		// the dialog or the window is closed.
		super(parent, true);
		// initialize() must run before the loop below because it creates mainPanel through
		// getJContentPane(); adding radios first would hit a null panel.
		initialize();
		// parent must not be null, since the dialog is positioned against the parent's own parent.
		this.setLocationRelativeTo(parent.getParent());
		
		// The factory map's key is the producer classname and its value is the radio label. The
		// map is inverted here so the labels become the sorted keys.
		Iterator itr = DataProducerUIFactory.getFactory().getSupportedDataProducerDescriptionNames().entrySet().iterator();
		Map<String,String> classes = new TreeMap<String,String>(NaturalOrderComparator.naturalComparatorIgnoreCase);
		while(itr.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) itr.next();
			// Two producers with the same label collapse into one entry, and the one iterated last
			// wins.
			classes.put(entry.getValue(), entry.getKey());
		}
		
		// cnt is both the GridBag row of each radio and the marker for the first one.
		int cnt = 0;
		radioGroup = new ButtonGroup();
		for(Map.Entry<String, String> entry: classes.entrySet()) {
			JRadioButton radio = new JRadioButton(entry.getKey());
			// The action command carries the producer classname so actionPerformed() can store it.
			radio.setActionCommand(entry.getValue());
			// The first radio starts selected with its classname stored, so Ok without a click
			// picks it. With no producers nothing is stored and getProducer() returns null.
			if(cnt==0) {
				radio.setSelected(true);
				selectedProducer = entry.getValue();
			}
			radio.addActionListener(this);
			radioGroup.add(radio);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0; gbc.gridy = cnt++;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5,	// top
									5,	// left
									5,	// bottom
									5);	// right
			mainPanel.add(radio, gbc);
		} 
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Every radio shares this listener, so the classname of the last clicked radio becomes the
		// selection.
		selectedProducer = e.getActionCommand();
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() 
	{
		this.setSize(347, 238);
		this.setTitle("Create a new Data Producer");
		this.setContentPane(getJContentPane());
		this.addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent e)
			{
				// Closing the window abandons the selection, as Cancel does.
				selectedProducer = null;
			}
		});
	}
	
	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() 
	{
		// Built once: title to the north, radio panel in the center, buttons to the south.
		if (jContentPane == null) 
		{
			titleLabel = new JLabel();
			titleLabel.setText("Select the type of Data Producer to create:");
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
			jContentPane.add(getMainPanel(), BorderLayout.CENTER);
			jContentPane.add(titleLabel, BorderLayout.NORTH);
		}
		
		return jContentPane;
	}
	
	/**
	 * This method initializes buttonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() 
	{
		if (buttonPanel == null) 
		{	
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.gridx = 1;
			gbc2.fill = GridBagConstraints.HORIZONTAL;
			gbc2.insets = new Insets(5,	// top
									5,	// left
									5,	// bottom
									0);	// right
			gbc2.gridy = 0;
			
			GridBagConstraints gbc1 = new GridBagConstraints();
			gbc1.gridx = 2;
			gbc1.insets = new Insets(5,	// top
									5,	// left
									5,	// bottom
									5);	// right
			gbc1.fill = GridBagConstraints.HORIZONTAL;
			gbc1.gridy = 0;
			
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new java.awt.GridBagLayout());
			// Ok sits in column 1 and Cancel in column 2, so Ok appears left of Cancel even though
			// Cancel is added first.
			buttonPanel.add(getCancelButton(), gbc1);
			buttonPanel.add(getOkButton(), gbc2);
		}
		return buttonPanel;
	}
	
	/**
	 * This method initializes mainPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMainPanel() 
	{
		if(mainPanel == null) 
		{
			mainPanel = new JPanel();
			mainPanel.setLayout(new java.awt.GridBagLayout());
		}
		
		return mainPanel;
	}
	
	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() 
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{    
					// Clearing before dispose() makes the waiting getProducer() return null.
					selectedProducer = null;
					dispose();
				}
			});
			cancelButton.setText("Cancel");
			cancelButton.setToolTipText("Abort Data Producer Creation");
		}
		return cancelButton;
	}
	
	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() 
	{
		if (okButton == null)
		{
			okButton = new JButton();
			okButton.setText("Ok");
			okButton.setToolTipText("Use Selected Data Producer");
			okButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					// Leaves selectedProducer as it is, so getProducer() builds that producer.
					dispose();
				}
			});
		}
		
		return okButton;
	}
	
	public DataProducer getProducer() throws Exception 
	{
		setVisible(true);
		if(selectedProducer != null)
		{
			// Looks up the config classname registered for the chosen producer. Both classes are
			// then created through their no-argument constructors, and the config is attached to
			// the new producer. Any lookup, load or instantiation failure propagates to the
			// caller.
			String cls = DataProducerUIFactory.getFactory().getSupportedDataProducerClassNames().get(selectedProducer);
			Class producerClass = Class.forName(selectedProducer);
			Class configClass = Class.forName(cls);
			DataProducer dataProducer = (DataProducer) producerClass.newInstance();
			dataProducer.setConfig((DataProducerConfig) configClass.newInstance());
			return dataProducer;
		}	
		return null;
	}
}
