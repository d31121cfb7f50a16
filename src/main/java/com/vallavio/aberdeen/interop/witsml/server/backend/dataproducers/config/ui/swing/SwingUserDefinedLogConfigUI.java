/*
 * Shows a modal dialog that builds or edits a UserDefinedLogConfig. A Log tab holds names and an
 * update interval, and a Curves tab holds a curve list plus the fields of the selected curve.
 * createConfig and editConfig fill the widgets, block in setVisible until the dialog closes, then
 * write the widgets back through copyToConfig unless userCancelled is still set. Curve edits live
 * in inner Curve objects held by the list model. selectCurve binds one of them to the detail
 * fields as selectedCurve, and the field listeners write each change back into it.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.swing;

import com.vallavio.aberdeen.interop.units.WITSMLGeologUnits;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.CurveDefinition;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.UserDefinedLogConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Implements SwingDataProducerUI for UserDefinedLogConfig. Because the dialog is modal, each
 * setVisible(true) in createConfig and editConfig returns only after the dialog has been closed.
 */
public final class SwingUserDefinedLogConfigUI
		extends
			JDialog
		implements
			SwingDataProducerUI<UserDefinedLogConfig>
{
	private static final long serialVersionUID = -1564094491252204721L;

	private JPanel contentPanel = null;

	private JTabbedPane tabbedPane = null;

	private JPanel buttonPanel = null;

	private JButton saveButton = null;

	private JButton cancelButton = null;

	private JPanel logPanel = null;

	private JPanel curvesPanel = null;

	private JLabel nameLabel = null;

	private JLabel descriptionLabel = null;

	private JLabel wellLabel = null;

	private JLabel wellboreLabel = null;

	private JLabel logLabel = null;

	private JTextField nameTextField = null;

	private JTextField descriptionTextField = null;

	private JTextField wellTextField = null;

	private JTextField wellboreTextField = null;

	private JTextField logTextField = null;

	private JLabel updateLabel = null;

	private JTextField updateTextField = null;

	private JPanel curveListPanel = null;

	private JList curvesList = null;

	private JButton addCurveButton = null;

	private JButton removeCurveButton = null;

	private JScrollPane curveListScrollPane = null;

	private JPanel curveListButtonPanel = null;

	private JPanel curvePanel = null;

	private JLabel curveNameLabel = null;

	private JLabel curveTypeLabel = null;

	private JTextField curveNameTextField = null;

	private JRadioButton curveTypeDoubleRadioButton = null;

	private JRadioButton curveTypeStringRadioButton = null;

	private JLabel curveMinimumLabel = null;

	private JLabel curveMaximumLabel = null;

	private JLabel curveIncrementLabel = null;

	private JLabel curveUnitsLabel = null;

	private JTextField curveMinimumTextField = null;

	private JTextField curveMaximumTextField = null;

	private JTextField curveIncrementTextField = null;

	private JTextField curveUnitsTextField = null;

	private JCheckBox curveReferenceCheckBox = null;

	private JLabel curveReferenceLabel = null;

	private ButtonGroup curveTypeButtonGroup = null;

	/**
	 * Backing model of curvesList, created together with it in getCurvesList. Its Curve elements,
	 * in display order, are what copyToConfig writes and checkFields validates.
	 */
	private DefaultListModel curvesListModel = null;

	/**
	 * Starts true and is cleared only by the Save button once checkFields passes. Closing the
	 * dialog with Cancel or from the window frame therefore reads as a cancel in createConfig and
	 * editConfig.
	 */
	private boolean userCancelled = true;

	/**
	 * Placeholder shown when no curve is selected, created on first need with an empty name. Every
	 * field listener compares selectedCurve against it by identity and ignores edits while it is
	 * shown. It is never added to the list model.
	 */
	private Curve blankCurve = null;

	/**
	 * Curve whose values the detail fields currently show and edit. Only selectCurve sets it,
	 * either to a list element or to blankCurve. The detail fields start disabled, and selectCurve
	 * is what enables them.
	 */
	private Curve selectedCurve = null;

	/**
	 * This is the default constructor
	 * 
	 * @throws HeadlessException
	 */
	public SwingUserDefinedLogConfigUI()
			throws HeadlessException
	{
		// Builds the whole widget tree. The button group is added afterwards and reuses the radio
		// buttons that initialize already created through getCurvePanel, which makes Double and
		// String mutually exclusive.
		super();
		// Modal, so that setVisible(true) in createConfig and editConfig blocks until the dialog
		// is disposed.
		setModal(true);
		initialize();
		getCurveTypeButtonGroup();
	}

	/**
	 * @param owner
	 * @throws HeadlessException
	 */
	public SwingUserDefinedLogConfigUI(Frame owner)
	{
		// Same construction as the no-argument constructor, with the dialog owned by the given
		// frame.
		super(owner);
		setModal(true);
		initialize();
		getCurveTypeButtonGroup();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize()
	{
		this.setSize(new Dimension(474, 345));
		this.setMinimumSize(new Dimension(500, 400));
		// The content panel is built through the lazy getters, which in turn create every tab,
		// field and listener.
		this.setContentPane(getContentPanel());
		this.setTitle("User Defined Log Producer");
	}

	/**
	 * Writes the Log tab fields and the curve list into config. The interval parse throws
	 * NumberFormatException on non-numeric text; both callers wrap any exception in a
	 * DataProducerUIException, and after Save checkFields has already required an integer above
	 * 10. Curves are rebuilt rather than merged: definitions are collected in a new list, every
	 * existing curve is removed from config, and the collected ones are added back.
	 */
	private void copyToConfig(UserDefinedLogConfig config)
	{
		config.setName(nameTextField.getText());
		config.setDescription(descriptionTextField.getText());
		config.setNameWell(wellTextField.getText());
		config.setNameWellbore(wellboreTextField.getText());
		config.setNameLog(logTextField.getText());
		config.setInterval(Integer.parseInt(updateTextField.getText().trim()));

		// Reorder curves with reference curve in first place:
		List curves = new Vector();
		// The reference curve is inserted at index 0 and all others are appended, so the others
		// keep their list order. For a list [A, R, B] with R as reference, the result is [R, A,
		// B].
		int nbCurves = curvesListModel.getSize();
		for (int n = 0; n < nbCurves; n++) {
			Curve curve = (Curve) curvesListModel.getElementAt(n);
			// Reuses the definition that config already holds under this curve's name, if any, and
			// otherwise starts a new one. toDefinition then overwrites its name, reference flag,
			// limits and units.
			CurveDefinition def = config.getCurve(curve.name);
			if (def == null) {
				def = new CurveDefinition();
			}
			curve.toDefinition(def);
			// toDefinition writes the reference flag only for double curves. A string curve whose
			// kept isReference flag is true is therefore appended, not put first.
			if (def.isReference()) {
				curves.add(0, def);
			} else {
				curves.add(def);
			}
		}
		// Removes from the highest index down so that each removal leaves the lower indexes
		// unchanged. The loop does nothing when config has no curves.
		for (int n = config.getCurveCount(); n > 0; n--) {
			config.removeCurve(n - 1);
		}
		nbCurves = curves.size();
		for (int n = 0; n < nbCurves; n++) {
			config.addCurve((CurveDefinition) curves.get(n));
		}
	}

	/**
	 * Shows the dialog with empty fields and an empty curve list, and returns null if the user did
	 * not save. On Save, a fresh config is filled by copyToConfig, and any failure there comes
	 * back as a DataProducerUIException.
	 */
	public UserDefinedLogConfig createConfig()
			throws DataProducerUIException
	{
		this.setVisible(true);

		if (userCancelled) {
			return null;
		}

		UserDefinedLogConfig config = new UserDefinedLogConfig();
		try {
			copyToConfig(config);
		} catch (Exception ex) {
			throw new DataProducerUIException("Failed to copy data to configuration", ex);
		}

		return config;
	}

	/**
	 * Fills the Log tab from config and appends one Curve per definition, in config order, to the
	 * list model. Selecting index 0 fires the list's selection listener, which loads the first
	 * curve into the detail fields. With no curves the detail fields keep their initial disabled
	 * state. A definition whose minimum value is neither a String nor a Double makes the Curve
	 * constructor throw.
	 */
	private void copyFromConfig(UserDefinedLogConfig config)
	{
		nameTextField.setText(config.getName());
		descriptionTextField.setText(config.getDescription());
		wellTextField.setText(config.getNameWell());
		wellboreTextField.setText(config.getNameWellbore());
		logTextField.setText(config.getNameLog());
		updateTextField.setText(Integer.toString(config.getInterval()));

		int nbCurves = config.getCurveCount();
		for (int n = 0; n < nbCurves; n++) {
			CurveDefinition def = config.getCurve(n);
			Curve curve = new Curve(def);
			curvesListModel.addElement(curve);
		}
		if (nbCurves > 0) {
			curvesList.setSelectedIndex(0);
		}
	}

	/**
	 * Loads config into the dialog and shows it. On Save it writes the edited values back into the
	 * same config object and returns true; on cancel it returns false and config keeps its values.
	 * Exceptions from either copy step are wrapped in a DataProducerUIException.
	 */
	public boolean editConfig(UserDefinedLogConfig config)
			throws DataProducerUIException
	{
		// Use the existing configuration:
		try {
			copyFromConfig(config);
		} catch (Exception ex) {
			throw new DataProducerUIException("Failed to copy data from configuration", ex);
		}

		this.setVisible(true);

		if (userCancelled) {
			return false;
		}

		// Copy data to configuration:
		try {
			copyToConfig(config);
		} catch (Exception ex) {
			throw new DataProducerUIException("Failed to copy data to configuration", ex);
		}

		return true;
	}

	public UserDefinedLogConfig getConfig()
			throws DataProducerUIException
	{
		return null;
	}

	public void setConfig(UserDefinedLogConfig config)
			throws DataProducerUIException
	{
	}

	/**
	 * This method initializes contentPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getContentPanel()
	{
		// Each get method here follows the same lazy pattern: the component is built and stored on
		// the first call, and the same instance is returned afterwards. Calling a getter twice
		// never creates a second widget or listener.
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getTabbedPane(), BorderLayout.CENTER);
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return contentPanel;
	}

	/**
	 * This method initializes tabbedPane
	 * 
	 * @return JTabbedPane
	 */
	private JTabbedPane getTabbedPane()
	{
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.setPreferredSize(new Dimension(500, 400));
			// The Log tab gets index 0 and the Curves tab index 1. Building both panels here also
			// creates every field and listener.
			tabbedPane.addTab("Log", null, getLogPanel(), null);
			tabbedPane.addTab("Curves", null, getCurvesPanel(), null);
		}
		return tabbedPane;
	}

	/**
	 * This method initializes buttonPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getButtonPanel()
	{
		if (buttonPanel == null) {
			// Save sits at the default relative position with 5-pixel insets, and Cancel is fixed
			// at column 1 of row 0, which places the two buttons side by side.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(getSaveButton(), gridBagConstraints);
			buttonPanel.add(getCancelButton(), gridBagConstraints1);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes saveButton
	 * 
	 * @return JButton
	 */
	private JButton getSaveButton()
	{
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setText("Save");
			saveButton.setToolTipText("Commit Changes");
			saveButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// After checkFields has shown its error message the dialog stays open, so the
					// user can correct the field. Only a passing check clears userCancelled before
					// dispose ends the modal wait.
					if (checkFields()) {
						userCancelled = false;
						dispose();
					}
				}
			});
		}
		return saveButton;
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return JButton
	 */
	private JButton getCancelButton()
	{
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.setToolTipText("Discard Changes");
			cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Marks the result as cancelled before dispose returns control to the waiting
					// createConfig or editConfig.
					userCancelled = true;
					dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * This method initializes logPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getLogPanel()
	{
		if (logPanel == null) {
			// Two-column grid: labels sit in column 0 and stretching text fields in column 1, one
			// row per field from Name (row 0) to Update Interval (row 5). Only the last row has
			// weighty 1 and a NORTHWEST anchor, so spare vertical space goes below it and the rows
			// stay packed at the top.
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints13.gridy = 5;
			gridBagConstraints13.weightx = 1.0D;
			gridBagConstraints13.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints13.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints13.gridheight = 1;
			gridBagConstraints13.weighty = 1.0D;
			gridBagConstraints13.gridx = 1;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints12.gridy = 5;
			updateLabel = new JLabel();
			updateLabel.setText("Update Interval (s)");
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.gridy = 4;
			gridBagConstraints11.weightx = 1.0D;
			gridBagConstraints11.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.gridy = 3;
			gridBagConstraints10.weightx = 1.0D;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints10.gridx = 1;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.gridy = 2;
			gridBagConstraints9.weightx = 1.0D;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints9.gridx = 1;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.gridy = 1;
			gridBagConstraints8.weightx = 1.0D;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints8.gridx = 1;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints7.gridx = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridy = 4;
			logLabel = new JLabel();
			logLabel.setText("Log Name");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints5.gridy = 3;
			wellboreLabel = new JLabel();
			wellboreLabel.setText("Wellbore Name");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.gridy = 2;
			wellLabel = new JLabel();
			wellLabel.setText("Well Name");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.gridy = 1;
			descriptionLabel = new JLabel();
			descriptionLabel.setText("Description");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 0;
			nameLabel = new JLabel();
			nameLabel.setText("Name");
			logPanel = new JPanel();
			logPanel.setLayout(new GridBagLayout());
			logPanel.setToolTipText("");
			logPanel.add(nameLabel, gridBagConstraints2);
			logPanel.add(descriptionLabel, gridBagConstraints3);
			logPanel.add(wellLabel, gridBagConstraints4);
			logPanel.add(wellboreLabel, gridBagConstraints5);
			logPanel.add(logLabel, gridBagConstraints6);
			logPanel.add(getNameTextField(), gridBagConstraints7);
			logPanel.add(getDescriptionTextField(), gridBagConstraints8);
			logPanel.add(getWellTextField(), gridBagConstraints9);
			logPanel.add(getWellboreTextField(), gridBagConstraints10);
			logPanel.add(getLogTextField(), gridBagConstraints11);
			logPanel.add(updateLabel, gridBagConstraints12);
			logPanel.add(getUpdateTextField(), gridBagConstraints13);
		}
		return logPanel;
	}

	/**
	 * This method initializes curvesPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getCurvesPanel()
	{
		if (curvesPanel == null) {
			// The curve list keeps its preferred width on the west side, while the detail panel
			// takes the remaining space.
			curvesPanel = new JPanel();
			curvesPanel.setLayout(new BorderLayout());
			curvesPanel.add(getCurveListPanel(), BorderLayout.WEST);
			curvesPanel.add(getCurvePanel(), BorderLayout.CENTER);
		}
		return curvesPanel;
	}

	/**
	 * This method initializes nameTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getNameTextField()
	{
		if (nameTextField == null) {
			nameTextField = new JTextField();
		}
		return nameTextField;
	}

	/**
	 * This method initializes descriptionTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getDescriptionTextField()
	{
		if (descriptionTextField == null) {
			descriptionTextField = new JTextField();
		}
		return descriptionTextField;
	}

	/**
	 * This method initializes wellTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getWellTextField()
	{
		if (wellTextField == null) {
			wellTextField = new JTextField();
		}
		return wellTextField;
	}

	/**
	 * This method initializes wellboreTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getWellboreTextField()
	{
		if (wellboreTextField == null) {
			wellboreTextField = new JTextField();
		}
		return wellboreTextField;
	}

	/**
	 * This method initializes logTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getLogTextField()
	{
		if (logTextField == null) {
			logTextField = new JTextField();
		}
		return logTextField;
	}

	/**
	 * This method initializes updateTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getUpdateTextField()
	{
		// Holds the update interval as free text; the label gives it in seconds. checkFields
		// requires an integer greater than 10, and copyToConfig parses it with Integer.parseInt.
		if (updateTextField == null) {
			updateTextField = new JTextField();
		}
		return updateTextField;
	}

	/**
	 * This method initializes curveListPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getCurveListPanel()
	{
		if (curveListPanel == null) {
			// The scroll pane fills row 0 and takes all the spare space, and the add and remove
			// buttons sit in row 1 beneath it.
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 0;
			gridBagConstraints22.gridy = 1;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = GridBagConstraints.BOTH;
			gridBagConstraints21.weighty = 1.0D;
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.gridy = 0;
			gridBagConstraints21.gridwidth = 1;
			gridBagConstraints21.weightx = 1.0D;
			curveListPanel = new JPanel();
			curveListPanel.setLayout(new GridBagLayout());
			curveListPanel.setPreferredSize(new Dimension(150, 100));
			curveListPanel.add(getCurveListScrollPane(), gridBagConstraints21);
			curveListPanel.add(getCurveListButtonPanel(), gridBagConstraints22);
		}
		return curveListPanel;
	}

	/**
	 * This method initializes curvesList
	 * 
	 * @return JList
	 */
	private JList getCurvesList()
	{
		if (curvesList == null) {
			// The model is created here alongside the list. getCurvesList must therefore run,
			// through initialize, before copyFromConfig, addCurve or checkFields touch
			// curvesListModel.
			curvesListModel = new DefaultListModel();
			curvesList = new JList(curvesListModel);
			curvesList.setMinimumSize(new Dimension(100, 100));
			// Single selection keeps exactly one curve, or none, bound to the detail fields.
			curvesList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			curvesList.addListSelectionListener(new javax.swing.event.ListSelectionListener()
			{
				public void valueChanged(javax.swing.event.ListSelectionEvent e)
				{
					// Skips the intermediate events fired while a selection is still changing,
					// such as during a mouse drag, and loads the detail fields once the selection
					// settles. A cleared selection gives null, which selectCurve shows as the
					// blank curve.
					if (!e.getValueIsAdjusting()) {
						Curve curve = (Curve) curvesList.getSelectedValue();
						selectCurve(curve);
					}
				}
			});
		}
		return curvesList;
	}

	/**
	 * Binds the detail fields to curve, or to blankCurve when curve is null, and records the
	 * result in selectedCurve. Fields are enabled only when a real curve is bound. For a double
	 * curve, a NaN minimum, maximum or increment shows as an empty field. For a string curve, the
	 * constant text goes into the Minimum field, and the maximum, increment and units fields are
	 * cleared and disabled.
	 */
	private void selectCurve(Curve curve)
	{
		boolean hasCurve = (curve != null);
		if (curve == null) {
			if (blankCurve == null) {
				blankCurve = new Curve();
				blankCurve.name = "";
			}
			curve = blankCurve;
		} else {
			// Moves the list selection to curve and scrolls it into view, which matters when
			// called from addCurve or removeCurve. When curve is already selected the list fires
			// no new selection event, so the listener does not loop back here.
			curvesList.setSelectedValue(curve, true);
		}
		selectedCurve = curve;

		curveNameTextField.setText(curve.name);
		curveNameTextField.setEnabled(hasCurve);

		// A string curve always shows the box unchecked and disabled. Its own isReference flag is
		// kept, so switching it back to Double restores the earlier setting.
		curveReferenceCheckBox.setSelected(curve.isDouble ? curve.isReference : false);
		curveReferenceCheckBox.setEnabled(hasCurve && curve.isDouble);

		if (curve.isDouble) {
			curveTypeDoubleRadioButton.setSelected(true);
			if (Double.isNaN(curve.min)) {
				curveMinimumTextField.setText("");
			} else {
				curveMinimumTextField.setText(Double.toString(curve.min));
			}
			curveMinimumTextField.setEnabled(hasCurve);
			if (Double.isNaN(curve.max)) {
				curveMaximumTextField.setText("");
			} else {
				curveMaximumTextField.setText(Double.toString(curve.max));
			}
			curveMaximumTextField.setEnabled(hasCurve);
			if (Double.isNaN(curve.step)) {
				curveIncrementTextField.setText("");
			} else {
				curveIncrementTextField.setText(Double.toString(curve.step));
			}
			curveIncrementTextField.setEnabled(hasCurve);
			curveUnitsTextField.setText(curve.units);
			curveUnitsTextField.setEnabled(hasCurve);
		} else {
			curveTypeStringRadioButton.setSelected(true);
			curveMinimumTextField.setText(curve.stringValue);
			curveMinimumTextField.setEnabled(hasCurve);
			curveMaximumTextField.setText("");
			curveMaximumTextField.setEnabled(false);
			curveIncrementTextField.setText("");
			curveIncrementTextField.setEnabled(false);
			curveUnitsTextField.setText("");
			curveUnitsTextField.setEnabled(false);
		}
		curveTypeDoubleRadioButton.setEnabled(hasCurve);
		curveTypeStringRadioButton.setEnabled(hasCurve);
		// The remove button follows the binding, so it is disabled whenever the blank curve is
		// shown.
		removeCurveButton.setEnabled(hasCurve);
	}

	/**
	 * This method initializes addCurveButton
	 * 
	 * @return JButton
	 */
	private JButton getAddCurveButton()
	{
		if (addCurveButton == null) {
			addCurveButton = new JButton();
			addCurveButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/Plus.gif")));
			addCurveButton.setToolTipText("Add a Curve");
			addCurveButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					addCurve();
				}
			});
		}
		return addCurveButton;
	}

	/**
	 * Appends a new double curve named "<new>", with no limits or units, at the end of the list
	 * and selects it so its fields open for editing at once. checkFields rejects it until at least
	 * a minimum and units are filled in.
	 */
	private void addCurve()
	{
		Curve curve = new Curve();
		curvesListModel.addElement(curve);
		selectCurve(curve);
	}

	/**
	 * This method initializes removeCurveButton
	 * 
	 * @return JButton
	 */
	private JButton getRemoveCurveButton()
	{
		if (removeCurveButton == null) {
			removeCurveButton = new JButton();
			removeCurveButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/Minus.gif")));
			removeCurveButton.setToolTipText("Remove a Curve");
			removeCurveButton.setEnabled(false);
			removeCurveButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Removes the curve currently selected in the list. selectCurve disables this
					// button while nothing is bound, and the null check covers a click that still
					// arrives with an empty selection.
					Curve curve = (Curve) curvesList.getSelectedValue();
					if (curve != null) {
						removeCurve(curve);
					}
				}
			});
		}
		return removeCurveButton;
	}

	/**
	 * Asks for confirmation, then removes curve and selects a neighbour. The index is read before
	 * removal and stepped back one if the removed curve was last: with three curves and index 2
	 * removed, the size drops to 2 and index 1 is selected. When the list becomes empty, the blank
	 * curve is shown instead. Any answer other than Yes, including closing the prompt, leaves the
	 * list unchanged.
	 */
	private void removeCurve(Curve curve)
	{
		if (curve == null) {
			return;
		}
		int res = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove curve \"" + curve.name + "\" ?", "Remove Curve",
				JOptionPane.YES_NO_OPTION);
		if (res == JOptionPane.YES_OPTION) {
			int index = curvesList.getSelectedIndex();
			curvesListModel.removeElement(curve);
			int nb = curvesListModel.getSize();
			if (nb > 0) {
				if (index >= nb) {
					index--;
				}
				selectCurve((Curve) curvesListModel.elementAt(index));
			} else {
				selectCurve(null);
			}
		}
	}

	/**
	 * This method initializes curveListScrollPane
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getCurveListScrollPane()
	{
		if (curveListScrollPane == null) {
			curveListScrollPane = new JScrollPane();
			// The vertical scroll bar is shown even when every curve fits in the list.
			curveListScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			curveListScrollPane.setViewportView(getCurvesList());
		}
		return curveListScrollPane;
	}

	/**
	 * This method initializes curveListButtonPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getCurveListButtonPanel()
	{
		if (curveListButtonPanel == null) {
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			// A gridx and gridy of -1 are GridBagConstraints.RELATIVE, so each button is placed
			// right after the previous one and the add and remove buttons form a single row.
			gridBagConstraints31.gridx = -1;
			gridBagConstraints31.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints31.gridy = -1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridwidth = 1;
			gridBagConstraints3.gridy = -1;
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints3.gridx = -1;
			curveListButtonPanel = new JPanel();
			curveListButtonPanel.setLayout(new GridBagLayout());
			curveListButtonPanel.add(getAddCurveButton(), gridBagConstraints3);
			curveListButtonPanel.add(getRemoveCurveButton(), gridBagConstraints31);
		}
		return curveListButtonPanel;
	}

	/**
	 * This method initializes curvePanel
	 * 
	 * @return JPanel
	 */
	private JPanel getCurvePanel()
	{
		if (curvePanel == null) {
			// Detail grid with labels in column 0. Curve Name spans columns 1 and 2 in row 0, and
			// the reference checkbox sits in row 1. The Double and String radio buttons share row
			// 2 in columns 1 and 2, and Minimum, Maximum, Increment and Units fill rows 3 to 6
			// across both columns. Row 3 has a 15-pixel top inset, giving extra space above the
			// value fields, and the units row has weighty 1 so the rows stay at the top.
			GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
			gridBagConstraints38.gridx = 0;
			gridBagConstraints38.anchor = GridBagConstraints.WEST;
			gridBagConstraints38.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints38.gridy = 1;
			curveReferenceLabel = new JLabel();
			curveReferenceLabel.setText("Reference ?");
			GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
			gridBagConstraints37.gridx = 1;
			gridBagConstraints37.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints37.anchor = GridBagConstraints.WEST;
			gridBagConstraints37.gridy = 1;
			GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
			gridBagConstraints36.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints36.gridy = 6;
			gridBagConstraints36.weightx = 1.0D;
			gridBagConstraints36.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints36.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints36.weighty = 1.0D;
			gridBagConstraints36.gridwidth = 2;
			gridBagConstraints36.gridx = 1;
			GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints35.gridy = 5;
			gridBagConstraints35.weightx = 1.0D;
			gridBagConstraints35.gridwidth = 2;
			gridBagConstraints35.anchor = GridBagConstraints.WEST;
			gridBagConstraints35.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints35.gridx = 1;
			GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
			gridBagConstraints34.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints34.gridy = 4;
			gridBagConstraints34.weightx = 1.0D;
			gridBagConstraints34.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints34.anchor = GridBagConstraints.WEST;
			gridBagConstraints34.gridwidth = 2;
			gridBagConstraints34.gridx = 1;
			GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints33.gridy = 3;
			gridBagConstraints33.weightx = 1.0D;
			gridBagConstraints33.insets = new Insets(15, 5, 0, 5);
			gridBagConstraints33.gridwidth = 2;
			gridBagConstraints33.anchor = GridBagConstraints.WEST;
			gridBagConstraints33.gridx = 1;
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.gridx = 0;
			gridBagConstraints32.insets = new Insets(7, 5, 0, 0);
			gridBagConstraints32.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints32.gridy = 6;
			curveUnitsLabel = new JLabel();
			curveUnitsLabel.setText("Units");
			GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
			gridBagConstraints30.gridx = 0;
			gridBagConstraints30.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints30.anchor = GridBagConstraints.WEST;
			gridBagConstraints30.gridy = 5;
			curveIncrementLabel = new JLabel();
			curveIncrementLabel.setText("Increment");
			GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
			gridBagConstraints29.gridx = 0;
			gridBagConstraints29.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints29.anchor = GridBagConstraints.WEST;
			gridBagConstraints29.gridy = 4;
			curveMaximumLabel = new JLabel();
			curveMaximumLabel.setText("Maximum");
			GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.gridx = 0;
			gridBagConstraints28.anchor = GridBagConstraints.WEST;
			gridBagConstraints28.insets = new Insets(15, 5, 0, 0);
			gridBagConstraints28.gridy = 3;
			curveMinimumLabel = new JLabel();
			curveMinimumLabel.setText("Minimum");
			GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
			gridBagConstraints27.gridx = 2;
			gridBagConstraints27.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints27.anchor = GridBagConstraints.WEST;
			gridBagConstraints27.gridy = 2;
			GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.gridx = 1;
			gridBagConstraints26.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints26.anchor = GridBagConstraints.WEST;
			gridBagConstraints26.gridy = 2;
			GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
			gridBagConstraints25.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints25.gridy = 0;
			gridBagConstraints25.weightx = 1.0D;
			gridBagConstraints25.anchor = GridBagConstraints.WEST;
			gridBagConstraints25.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints25.gridwidth = 2;
			gridBagConstraints25.gridx = 1;
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.gridx = 0;
			gridBagConstraints24.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints24.anchor = GridBagConstraints.WEST;
			gridBagConstraints24.gridy = 2;
			curveTypeLabel = new JLabel();
			curveTypeLabel.setText("Log Type");
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 0;
			gridBagConstraints23.insets = new Insets(5, 5, 0, 0);
			gridBagConstraints23.anchor = GridBagConstraints.WEST;
			gridBagConstraints23.gridy = 0;
			curveNameLabel = new JLabel();
			curveNameLabel.setText("Curve Name");
			curvePanel = new JPanel();
			curvePanel.setLayout(new GridBagLayout());
			curvePanel.setPreferredSize(new Dimension(300, 300));
			curvePanel.add(curveNameLabel, gridBagConstraints23);
			curvePanel.add(curveTypeLabel, gridBagConstraints24);
			curvePanel.add(getCurveNameTextField(), gridBagConstraints25);
			curvePanel.add(getCurveTypeDoubleRadioButton(), gridBagConstraints26);
			curvePanel.add(getCurveTypeStringRadioButton(), gridBagConstraints27);
			curvePanel.add(curveMinimumLabel, gridBagConstraints28);
			curvePanel.add(curveMaximumLabel, gridBagConstraints29);
			curvePanel.add(curveIncrementLabel, gridBagConstraints30);
			curvePanel.add(curveUnitsLabel, gridBagConstraints32);
			curvePanel.add(getCurveMinimumTextField(), gridBagConstraints33);
			curvePanel.add(getCurveMaximumTextField(), gridBagConstraints34);
			curvePanel.add(getCurveIncrementTextField(), gridBagConstraints35);
			curvePanel.add(getCurveUnitsTextField(), gridBagConstraints36);
			curvePanel.add(getCurveReferenceCheckBox(), gridBagConstraints37);
			curvePanel.add(curveReferenceLabel, gridBagConstraints38);
		}
		return curvePanel;
	}

	/**
	 * This method initializes curveNameTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getCurveNameTextField()
	{
		if (curveNameTextField == null) {
			curveNameTextField = new JTextField();
			// Starts disabled like every detail field; selectCurve enables it once a real curve is
			// bound.
			curveNameTextField.setEnabled(false);
			curveNameTextField.addFocusListener(new java.awt.event.FocusAdapter()
			{
				public void focusLost(java.awt.event.FocusEvent e)
				{
					// The name is copied into the bound curve only when focus leaves the field,
					// not on each keystroke. The repaint redraws the list so the new name, which
					// Curve.toString returns, appears at once. Edits made while the blank curve is
					// shown are dropped.
					if (selectedCurve != blankCurve) {
						selectedCurve.name = curveNameTextField.getText();
						curvesList.repaint();
					}
				}
			});
		}
		return curveNameTextField;
	}

	/**
	 * This method initializes curveTypeDoubleRadioButton
	 * 
	 * @return JRadioButton
	 */
	private JRadioButton getCurveTypeDoubleRadioButton()
	{
		if (curveTypeDoubleRadioButton == null) {
			curveTypeDoubleRadioButton = new JRadioButton();
			curveTypeDoubleRadioButton.setText("Double");
			curveTypeDoubleRadioButton.setEnabled(false);
			// Selected by default, so the group starts on Double, matching the Curve default of
			// isDouble true.
			curveTypeDoubleRadioButton.setSelected(true);
			curveTypeDoubleRadioButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// When the user selects this setting, then convert the existing curve to double:
					if (selectedCurve != blankCurve) {
						// Switching to Double brings back the curve's min, max, step and units,
						// which a switch to String left untouched, so the fields return with their
						// earlier values. As in selectCurve, NaN values reappear as empty fields.
						selectedCurve.isDouble = true;

						curveReferenceCheckBox.setEnabled(true);
						curveReferenceCheckBox.setSelected(selectedCurve.isReference);
						if (selectedCurve.isReference) {
							// The curve is shown differently now that it is a reference curve again:
							curvesList.repaint();
						}
						if (Double.isNaN(selectedCurve.min)) {
							curveMinimumTextField.setText("");
						} else {
							curveMinimumTextField.setText(Double.toString(selectedCurve.min));
						}
						curveMinimumTextField.setEnabled(true);
						if (Double.isNaN(selectedCurve.max)) {
							curveMaximumTextField.setText("");
						} else {
							curveMaximumTextField.setText(Double.toString(selectedCurve.max));
						}
						curveMaximumTextField.setEnabled(true);
						if (Double.isNaN(selectedCurve.step)) {
							curveIncrementTextField.setText("");
						} else {
							curveIncrementTextField.setText(Double.toString(selectedCurve.step));
						}
						curveIncrementTextField.setEnabled(true);
						curveUnitsTextField.setText(selectedCurve.units);
						curveUnitsTextField.setEnabled(true);
					}
				}
			});
		}
		return curveTypeDoubleRadioButton;
	}

	/**
	 * This method initializes curveTypeStringRadioButton
	 * 
	 * @return JRadioButton
	 */
	private JRadioButton getCurveTypeStringRadioButton()
	{
		if (curveTypeStringRadioButton == null) {
			curveTypeStringRadioButton = new JRadioButton();
			curveTypeStringRadioButton.setText("String");
			curveTypeStringRadioButton.setEnabled(false);
			curveTypeStringRadioButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// When the user selects this setting, then convert the existing curve to string:
					if (selectedCurve != blankCurve) {
						// The numeric values and units stay in the curve, only hidden, and
						// switching back to Double shows them again. For a string curve,
						// toDefinition writes only the constant text, and the Minimum field is
						// reused to hold it.
						selectedCurve.isDouble = false;

						curveReferenceCheckBox.setEnabled(false);
						curveReferenceCheckBox.setSelected(false);
						if (selectedCurve.isReference) {
							// The curve is shown differently now that it is not a reference curve:
							curvesList.repaint();
						}
						curveMinimumTextField.setText(selectedCurve.stringValue);
						curveMinimumTextField.setEnabled(true);
						curveMaximumTextField.setText("");
						curveMaximumTextField.setEnabled(false);
						curveIncrementTextField.setText("");
						curveIncrementTextField.setEnabled(false);
						curveUnitsTextField.setText("");
						curveUnitsTextField.setEnabled(false);
					}
				}
			});
		}
		return curveTypeStringRadioButton;
	}

	/**
	 * This method initializes curveMinimumTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getCurveMinimumTextField()
	{
		if (curveMinimumTextField == null) {
			curveMinimumTextField = new JTextField();
			curveMinimumTextField.setEnabled(false);
			curveMinimumTextField.addFocusListener(new java.awt.event.FocusAdapter()
			{
				public void focusLost(java.awt.event.FocusEvent e)
				{
					// For a double curve, text that fails to parse, including an empty field, sets
					// the minimum to NaN, which checkFields then reports. For a string curve, the
					// text is stored as entered, without trimming.
					if (selectedCurve != blankCurve) {
						if (selectedCurve.isDouble) {
							try {
								selectedCurve.min = Double.parseDouble(curveMinimumTextField.getText().trim());
							} catch (Exception ex) {
								selectedCurve.min = Double.NaN;
							}
						} else {
							selectedCurve.stringValue = curveMinimumTextField.getText();
						}
					}
				}
			});
		}
		return curveMinimumTextField;
	}

	/**
	 * This method initializes curveMaximumTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getCurveMaximumTextField()
	{
		if (curveMaximumTextField == null) {
			curveMaximumTextField = new JTextField();
			curveMaximumTextField.setEnabled(false);
			curveMaximumTextField.addFocusListener(new java.awt.event.FocusAdapter()
			{
				public void focusLost(java.awt.event.FocusEvent e)
				{
					if (selectedCurve != blankCurve) {
						try {
							// Parsed with no type check, because the field is disabled for string
							// curves. An empty or unparsable entry becomes NaN, which checkFields
							// treats as no maximum.
							selectedCurve.max = Double.parseDouble(curveMaximumTextField.getText().trim());
						} catch (Exception ex) {
							selectedCurve.max = Double.NaN;
						}
					}
				}
			});
		}
		return curveMaximumTextField;
	}

	/**
	 * This method initializes curveIncrementTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getCurveIncrementTextField()
	{
		if (curveIncrementTextField == null) {
			curveIncrementTextField = new JTextField();
			curveIncrementTextField.setEnabled(false);
			curveIncrementTextField.addFocusListener(new java.awt.event.FocusAdapter()
			{
				public void focusLost(java.awt.event.FocusEvent e)
				{
					if (selectedCurve != blankCurve) {
						try {
							// Same rule as the maximum: unparsable text gives NaN. checkFields
							// accepts a NaN increment only on a non-reference curve that also has
							// no maximum.
							selectedCurve.step = Double.parseDouble(curveIncrementTextField.getText().trim());
						} catch (Exception ex) {
							selectedCurve.step = Double.NaN;
						}
					}
				}
			});
		}
		return curveIncrementTextField;
	}

	/**
	 * This method initializes curveUnitsTextField
	 * 
	 * @return JTextField
	 */
	private JTextField getCurveUnitsTextField()
	{
		if (curveUnitsTextField == null) {
			curveUnitsTextField = new JTextField();
			curveUnitsTextField.setEnabled(false);
			curveUnitsTextField.addFocusListener(new java.awt.event.FocusAdapter()
			{
				public void focusLost(java.awt.event.FocusEvent e)
				{
					if (selectedCurve != blankCurve) {
						// Units are trimmed before storing. For double curves, checkFields later
						// requires them to be non-empty and a valid WITSML unit tag.
						selectedCurve.units = curveUnitsTextField.getText().trim();
					}
				}
			});
		}
		return curveUnitsTextField;
	}

	/**
	 * This method initializes curveReferenceCheckBox
	 * 
	 * @return JCheckBox
	 */
	private JCheckBox getCurveReferenceCheckBox()
	{
		if (curveReferenceCheckBox == null) {
			curveReferenceCheckBox = new JCheckBox();
			// Enabled only for double curves, by selectCurve and by the Double radio button.
			curveReferenceCheckBox.setEnabled(false);
			curveReferenceCheckBox.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					if (selectedCurve != blankCurve) {
						// The flag is stored even if another curve is already the reference.
						// checkFields, not this handler, enforces the single-reference rule.
						selectedCurve.isReference = curveReferenceCheckBox.isSelected();

						// The reference marker in the list has changed:
						curvesList.repaint();
					}
				}
			});
		}
		return curveReferenceCheckBox;
	}

	/**
	 * This method initializes curveTypeButtonGroup
	 * 
	 * @return ButtonGroup
	 */
	private ButtonGroup getCurveTypeButtonGroup()
	{
		if (curveTypeButtonGroup == null) {
			// Called from the constructors after initialize, so both radio buttons already exist
			// and are the same instances placed in curvePanel.
			curveTypeButtonGroup = new ButtonGroup();
			curveTypeButtonGroup.add(getCurveTypeDoubleRadioButton());
			curveTypeButtonGroup.add(getCurveTypeStringRadioButton());
		}
		return curveTypeButtonGroup;
	}

	public static void main(String[] args)
	{
		// Opens the dialog on its own with empty fields, and no config is read or written.
		// DISPOSE_ON_CLOSE releases the dialog when its window is closed.
		SwingUserDefinedLogConfigUI ui = new SwingUserDefinedLogConfigUI();
		ui.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		ui.setVisible(true);
	}

	private boolean checkFields()
	{
		// Checks the dialog in a fixed order and stops at the first problem, showing one error
		// message for it. The order is the four required Log names, the update interval, a
		// non-empty curve list, exactly one reference curve, then each curve's own values.
		// Description is not required. Returns true only when every check passes.
		String names[] =
			{
				"Name", "Well name", "Wellbore name", "Log Name"
			};
		JTextField[] texts =
			{
				nameTextField, wellTextField, wellboreTextField, logTextField
			};
		int nb = texts.length;
		for (int n = 0; n < nb; n++) {
			JTextField t = texts[n];
			// Whitespace-only text counts as empty.
			String txt = t.getText().trim();
			if (txt.length() == 0) {
				JOptionPane.showMessageDialog(this, "A " + names[n] + " must be given", "Input Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		try {
			int v = Integer.parseInt(updateTextField.getText().trim());
			// The bound is exclusive, so 10 is rejected and 11 accepted. Non-numeric or empty text
			// fails parseInt and leads to the same message.
			if (v <= 10) {
				throw new Exception();
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "A valid update interval must be given (>10)", "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		nb = curvesListModel.getSize();
		if (nb == 0) {
			JOptionPane.showMessageDialog(this, "There must be at least one curve", "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Check for only one reference curve:
		boolean foundRef = false;
		for (int n = 0; n < nb; n++) {
			Curve curve = (Curve) curvesListModel.getElementAt(n);
			// Only double curves count as reference, matching toString and toDefinition, so a
			// string curve whose kept isReference flag is true is ignored here. The second
			// reference found stops the check at once.
			if (curve.isReference && curve.isDouble) {
				if (foundRef) {
					JOptionPane.showMessageDialog(this, "There can only be one reference curve", "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				foundRef = true;
			}
		}
		if (!foundRef) {
			JOptionPane.showMessageDialog(this, "No curve is marked as reference", "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for (int n = 0; n < nb; n++) {
			Curve curve = (Curve) curvesListModel.getElementAt(n);
			// The name is checked only for being empty; the name field is not trimmed, so a name
			// made only of spaces passes.
			if ((curve.name == null) || (curve.name.length() == 0)) {
				JOptionPane.showMessageDialog(this, "One or more curves haven't been given a name", "Input Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (curve.isDouble) {
				if (Double.isNaN(curve.min)) {
					JOptionPane.showMessageDialog(this, (curve.isReference ? "Reference " : "") + "Curve \"" + curve.name
							+ "\" has no valid minimum value", "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				// NaN marks a value the user left empty or typed in a form that does not parse.
				// For a double curve, a maximum needs an increment, and a reference curve needs
				// both. A non-reference curve may omit both, or give an increment without a
				// maximum.
				boolean maxValid = !Double.isNaN(curve.max);
				boolean stepValid = !Double.isNaN(curve.step);
				if (maxValid && !stepValid) {
					// If there is a max value, then there must also be a step value:
					JOptionPane.showMessageDialog(this, (curve.isReference ? "Reference " : "") + "Curve \"" + curve.name
							+ "\" has a valid maximum value, but an invalid increment value", "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (curve.isReference && !maxValid) {
					// If it is a reference curve, then there must be a max value:
					JOptionPane.showMessageDialog(this, "Reference Curve \"" + curve.name + "\" has no valid maximum value", "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (curve.isReference && !stepValid) {
					// If it is a reference curve, then there must be a step value:
					JOptionPane.showMessageDialog(this, "Reference Curve \"" + curve.name + "\" has no valid increment value", "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				// Both null and empty units are rejected before the unit-tag lookup.
				if ((curve.units == null) || (curve.units.length() == 0)) {
					JOptionPane.showMessageDialog(this, (curve.isReference ? "Reference " : "") + "Curve \"" + curve.name + "\" has no units", "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (!WITSMLGeologUnits.isValidWITSMLUnitTag(curve.units)) {
					JOptionPane.showMessageDialog(this, (curve.isReference ? "Reference " : "") + "Curve \"" + curve.name + "\" has invalid units \"" + curve.units
							+ "\"", "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else {
				// A string curve needs a non-empty constant. Unlike the Log names it is not
				// trimmed, so a single space passes.
				if ((curve.stringValue == null) || (curve.stringValue.length() == 0)) {
					JOptionPane.showMessageDialog(this, "Curve \"" + curve.name + "\" has no valid constant string value", "Input Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Internal representation of a curve:
	 * 
	 */
	class Curve
	{
		/**
		 * Defaults describe a new double curve named "<new>" that is not a reference. A NaN
		 * minimum, maximum and step mean not yet set, and units and constant text start empty.
		 */
		public String name = "<new>";

		public boolean isReference = false;

		public boolean isDouble = true;

		public double min = Double.NaN;

		public double max = Double.NaN;

		public double step = Double.NaN;

		public String units = "";

		/**
		 * Constant text of a string curve. It is kept alongside the numeric values, so switching
		 * the type back and forth loses neither.
		 */
		public String stringValue = "";

		Curve()
		{
		}

		/**
		 * Copies this curve into def. A double curve writes its numbers, NaN included, and its
		 * units. A string curve stores its constant text as the minimum value, clears the maximum,
		 * step and units to null, and is never written as a reference, whatever its isReference
		 * flag holds.
		 */
		public void toDefinition(CurveDefinition def)
		{
			def.setName(name);
			if (isDouble) {
				def.setReference(isReference);
				def.setMinValue(min);
				def.setMaxValue(max);
				def.setStepValue(step);
				def.setUnits(units);
			} else {
				def.setReference(false);
				def.setMinValue(stringValue);
				def.setMaxValue(null);
				def.setStepValue(null);
				def.setUnits(null);
			}
		}

		/**
		 * Rebuilds a curve from a definition, taking its type from the runtime class of the
		 * minimum value: a String gives a string curve, a Double a double curve. A null maximum or
		 * step leaves the NaN default, which reads as not set. Any other class of minimum throws a
		 * RuntimeException, which editConfig wraps.
		 */
		Curve(CurveDefinition def)
		{
			name = def.getName();
			isReference = def.isReference();
			Object oMin = def.getMinValue();
			if (oMin instanceof String) {
				isDouble = false;
				stringValue = (String) oMin;
			} else if (oMin instanceof Double) {
				Double vMax = (Double) def.getMaxValue();
				Double vStep = (Double) def.getStepValue();
				isDouble = true;
				units = def.getUnits();
				min = (Double) oMin;
				if (vMax != null) {
					max = vMax;
				}
				if (vStep != null) {
					step = vStep;
				}
			} else {
				throw new RuntimeException("Unsupported class: " + oMin.getClass().getName());
			}
		}

		/**
		 * JList's default renderer shows this text, so a double reference curve appears with a
		 * leading "* " marker. Handlers that change the name, type or reference flag call
		 * curvesList.repaint() so that the marker and name update.
		 */
		public String toString()
		{
			if (isReference && isDouble) {
				return "* " + name;
			} else {
				return name;
			}
		}
	}
}
