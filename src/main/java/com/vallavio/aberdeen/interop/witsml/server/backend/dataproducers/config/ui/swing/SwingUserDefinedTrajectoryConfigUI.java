/*
 * Shows a modal dialog in which a user sets up a generated trajectory: names, azimuth reference,
 * two offsets with units, an update interval, and a minimum, maximum, increment and units for each
 * of six curve mnemonics, plus a station type. Construction builds the component tree through lazy
 * getters and then fills the unit and reference combos. createConfig and editConfig show the
 * dialog and block until Save or Cancel disposes it; the button listeners record the outcome in
 * userCancelled, which the caller reads afterwards. On Save, checkFields validates the text, and
 * copyToConfig turns the fields into config values and CurveDefinition entries; editConfig first
 * loads an existing config into the fields through copyFromConfig.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.swing;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.CurveDefinition;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.UserDefinedTrajectoryConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * A Swing UI for the user defined trajectory producer.
 */
@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
public final class SwingUserDefinedTrajectoryConfigUI
        extends JDialog
        implements SwingDataProducerUI<UserDefinedTrajectoryConfig> {

    // JDialog is Serializable, so the class carries a fixed serialization id.
    private static final long serialVersionUID = -1663494464845559993L;
    // Component fields start null; initialize() creates them, through the panel builders and the
    // lazy getters, before any other method reads them.
    private JPanel jContentPane = null;
    private JPanel buttonPanel = null;
    private JButton saveButton = null;
    private JButton cancelButton = null;
    private JTabbedPane tabbedPanel = null;
    private JPanel mainPanel = null;
    private JPanel stationPanel = null;
    private JLabel nameLabel = null;
    private JLabel descriptionLabel = null;
    private JLabel wellLabel = null;
    private JLabel wellboreLabel = null;
    private JLabel trajectoryLabel = null;
    private JLabel serviceCompanyLabel = null;
    private JLabel aziRefLabel = null;
    private JLabel nsOffsetLabel = null;
    private JLabel ewOffsetLabel = null;
    // Name, well, wellbore and trajectory text fields must be non-blank before Save is accepted;
    // description and service company may be left empty.
    private JTextField nameTextField = null;
    private JTextField descriptionTextField = null;
    private JTextField wellTextField = null;
    private JTextField wellboreTextField = null;
    private JTextField trajectoryTextField = null;
    private JTextField serviceCompanyTextField = null;
    // Holds the enum constants that populateEnumCombo adds, so copyToConfig can cast the selected
    // item straight back to WITSMLModel.AziRef.
    private JComboBox aziRefComboBox = null;
    // The offset fields may be blank; blank or unparsable text becomes a null offset in
    // copyToConfig.
    private JTextField nsOffsetTextField = null;
    private JTextField ewOffsetTextField = null;
    private JLabel updateLabel = null;
    // Holds the update interval as whole seconds; checkFields accepts only an integer greater than
    // 10.
    private JTextField updateTextField = null;
    private JLabel minLabel = null;
    private JLabel maxLabel = null;
    private JLabel incrementLabel = null;
    private JLabel mdLabel = null;
    // The measured depth row has no check box, so its three fields are always validated and its
    // curve is always written.
    private JTextField mdMinTextField = null;
    private JTextField mdMaxTextField = null;
    private JTextField mdIncTextField = null;
    // Each curve check box decides whether its curve is validated and written; clearing one
    // removes that curve from the config on Save.
    private JCheckBox tvdCheckBox = null;
    private JLabel tvdLabel = null;
    private JTextField tvdMinTextField = null;
    private JTextField tvdMaxTextField = null;
    private JTextField tvdIncTextField = null;
    private JCheckBox azimuthCheckBox = null;
    private JLabel azimuthLabel = null;
    private JTextField azimuthMinTextField = null;
    private JTextField azimuthMaxTextField = null;
    private JTextField azimuthIncTextField = null;
    private JCheckBox inclinationCheckBox = null;
    private JLabel inclinationLabel = null;
    private JTextField inclinationMinTextField = null;
    private JTextField inclinationMaxTextField = null;
    private JTextField inclinationIncTextField = null;
    private JCheckBox nsCheckBox = null;
    private JLabel nsLabel = null;
    private JTextField nsMinTextField = null;
    private JTextField nsMaxTextField = null;
    private JTextField nsIncTextField = null;
    private JLabel unitsLabel = null;
    private JComboBox mdUnitsComboBox = null;
    private JComboBox tvdUnitsComboBox = null;
    private JComboBox azimuthUnitsComboBox = null;
    private JComboBox inclinationUnitsComboBox = null;
    private JComboBox nsUnitsComboBox = null;
    private JCheckBox ewCheckBox = null;
    private JLabel ewLabel = null;
    private JTextField ewMinTextField = null;
    private JTextField ewMaxTextField = null;
    private JTextField ewIncTextField = null;
    private JComboBox ewUnitsComboBox = null;
    private JLabel stationTypeLabel = null;
    private JComboBox stationTypeComboBox = null;
    // Only enables or disables the station type combo; copyToConfig and checkFields read the combo
    // and not this box.
    private JCheckBox stationTypeCheckBox = null;
    
    // Starts true, so the dialog counts as cancelled unless Save passes validation. Cancel sets it
    // back to true. createConfig and editConfig read it after the modal setVisible call returns.
    private boolean userCancelled = true;
    // Units combos for the two single offset values on the Trajectory tab, separate from the
    // per-curve units on the Stations tab.
    private JComboBox nsOffsetUnitsComboBox = null;
    private JComboBox ewOffsetUnitsComboBox = null;

    /**
     * Creates the dialog as a modal dialog.
     *
     * @throws HeadlessException
     */
    public SwingUserDefinedTrajectoryConfigUI() throws HeadlessException {
        super();
        // Modal mode makes setVisible(true) block the calling thread until a button listener
        // disposes the dialog, which is what createConfig and editConfig rely on.
        setModal(true);
        // Must run before populateCombos: the combo fields stay null until initialize() creates
        // them through their getters, and populateEnumCombo would then fail on a null box.
        this.initialize();
        // Fills every enum combo and selects its default, so a fresh dialog opens with a valid
        // selection in each.
        this.populateCombos();
    }

    /**
     * @param owner
     *            The frame that owns the dialog.
     */
    public SwingUserDefinedTrajectoryConfigUI(Frame owner) {
        // Modal like the no-argument form, so setVisible(true) blocks until Save or Cancel.
        super(owner);
        setModal(true);
        // Same build order as the no-argument constructor: components first, then combo contents.
        this.initialize();
        this.populateCombos();
    }

    /**
     * This method initializes this
     *
     */
    private void initialize() {
        this.setSize(490, 400);
        // Minimum and preferred sizes equal the initial size, so layout and packing keep the
        // dialog at least 490 by 400.
        this.setMinimumSize(new Dimension(490, 400));
        this.setPreferredSize(new Dimension(490, 400));
        this.setTitle("User Defined Trajectory Producer");
        // One call builds the whole tree: the content pane asks for the button panel and tab pane,
        // which ask for both tab panels, which call every component getter.
        this.setContentPane(getJContentPane());
    }
    
    // Loads each combo with every constant of its enum type and selects a default. MD, TVD, the
    // offset curves and both single offsets default to their M constant, both angle combos to
    // DEGA, the reference to TRUE_NORTH and the station type to UNKNOWN.
    private void populateCombos() {
        
        this.populateEnumCombo(this.aziRefComboBox, WITSMLModel.AziRef.class, WITSMLModel.AziRef.TRUE_NORTH);
        this.populateEnumCombo(this.mdUnitsComboBox, WITSMLModel.MeasuredDepthUom.class, WITSMLModel.MeasuredDepthUom.M);
        this.populateEnumCombo(this.tvdUnitsComboBox, WITSMLModel.WellVerticalCoordinateUom.class, WITSMLModel.WellVerticalCoordinateUom.M);
        this.populateEnumCombo(this.inclinationUnitsComboBox, WITSMLModel.PlaneAngleUom.class, WITSMLModel.PlaneAngleUom.DEGA);
        this.populateEnumCombo(this.azimuthUnitsComboBox, WITSMLModel.PlaneAngleUom.class, WITSMLModel.PlaneAngleUom.DEGA);
        this.populateEnumCombo(this.nsUnitsComboBox, WITSMLModel.LengthUom.class, WITSMLModel.LengthUom.M);
        this.populateEnumCombo(this.ewUnitsComboBox, WITSMLModel.LengthUom.class, WITSMLModel.LengthUom.M);
        this.populateEnumCombo(this.nsOffsetUnitsComboBox, WITSMLModel.LengthUom.class, WITSMLModel.LengthUom.M);
        this.populateEnumCombo(this.ewOffsetUnitsComboBox, WITSMLModel.LengthUom.class, WITSMLModel.LengthUom.M);
        this.populateEnumCombo(this.stationTypeComboBox, WITSMLModel.TrajStationType.class, WITSMLModel.TrajStationType.UNKNOWN);
    }
    
    // Adds the enum constants themselves, in declaration order, so each combo shows their
    // toString() and getSelectedItem() returns a real constant that callers can cast.
    private void populateEnumCombo(JComboBox box, Class<? extends Enum> enumType, Enum defaultValue) {
        for (Object enumValue : enumType.getEnumConstants()) {
            box.addItem(enumValue);
        }
        // With no default given, the combo keeps the selection its model made while items were
        // added; every call in populateCombos passes a constant, so this branch always selects.
        if (defaultValue != null) {
            // The default is a constant of the same enum that was just added, so it is always
            // found in the list.
            box.setSelectedItem(defaultValue);
        }
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Lazy creation: repeated calls return the same panel, and initialize() makes the first
        // call.
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            // Buttons sit along the bottom edge, and the tab pane in the center takes all
            // remaining space when the dialog is resized.
            jContentPane.add(this.getButtonPanel(), BorderLayout.SOUTH);
            jContentPane.add(getTabbedPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    @Override
    public UserDefinedTrajectoryConfig createConfig()
            throws DataProducerUIException {
        
        // Blocks here until Save or Cancel disposes the dialog, because the dialog is modal.
        this.setVisible(true);
        
        // Cancel, or any close that does not go through a passing Save, yields null instead of a
        // config.
        if (this.userCancelled) {
            return null;
        }
        
        // A fresh config gets every field from the dialog; curves are added for MD and for each
        // checked curve.
        UserDefinedTrajectoryConfig config = new UserDefinedTrajectoryConfig();
        
        try {
            // Save has already passed checkFields, so the parse steps in copyToConfig see
            // validated text; any exception still thrown is wrapped with its cause.
            this.copyToConfig(config);
        } catch (Exception ex) {
            throw new DataProducerUIException("Failed to copy data to configuration", ex);
        }
        
        return config;
    }
    
    // Converts trimmed field text to a Double, or null when the text is empty or not a number. For
    // example, " 12.5 " gives 12.5, while "" and "abc" throw inside valueOf and give null. Callers
    // store the null as an unset value.
    private Double getFieldDouble(JTextField field) {
        Double value = null;
        try {
            // Trimming first lets surrounding spaces pass; Double.valueOf also accepts forms such
            // as "1e3" (1000.0) and "NaN".
            value = Double.valueOf(field.getText().trim());
        } catch (Exception ex) {
            // not a number, leave the value as null
        }
        return value;
    }
    
    // Syncs one curve of the config with one row of the Stations tab. A checked row creates the
    // curve if it is missing, then overwrites its min, max, step and units. An unchecked row
    // removes an existing curve and does nothing if there is none.
    private void configCurveToConfig(String mnemonic, UserDefinedTrajectoryConfig config, boolean isEnabled, JTextField minField, JTextField maxField, JTextField incField, JComboBox unitsCombo) {
        
        // Looking up the existing curve first lets editConfig update the same CurveDefinition in
        // place rather than add a second curve with the same mnemonic.
        CurveDefinition existingCurve = config.getCurve(mnemonic);
        
        // Example: TVD checked with no TVD curve yet creates and adds a new curve; TVD unchecked
        // while the config has one removes it.
        if (isEnabled) {
            if (existingCurve == null) {
                existingCurve = new CurveDefinition(mnemonic);
                config.addCurve(existingCurve);
            }

            // Blank optional fields arrive here as null; checkFields allows a blank maximum and
            // increment for azimuth, inclination and both offset curves.
            existingCurve.setMinValue(this.getFieldDouble(minField));
            existingCurve.setMaxValue(this.getFieldDouble(maxField));
            existingCurve.setStepValue(this.getFieldDouble(incField));
            // Units are stored as the toString() of the selected enum constant. copyCurveFromConfig
            // matches them back by the same toString(), so the two must stay in step.
            existingCurve.setUnits(unitsCombo.getSelectedItem().toString());
        } else if (existingCurve != null) {
            // The removal compares against the object returned by getCurve, so it targets the
            // curve the config itself holds.
            config.removeCurve(existingCurve);
        }
    }

    // Writes every dialog field into the given config, in place. It expects text that checkFields
    // has passed; the integer parse of the interval is the step that throws on unchecked text.
    private void copyToConfig(UserDefinedTrajectoryConfig config) {

        config.setName(this.nameTextField.getText());
        config.setDescription(this.descriptionTextField.getText());
        config.setNameWell(this.wellTextField.getText());
        config.setNameWellbore(this.wellboreTextField.getText());
        config.setNameTrajectory(this.trajectoryTextField.getText());
        config.setServiceCompany(this.serviceCompanyTextField.getText());
        // The cast holds because populateEnumCombo filled this combo only with WITSMLModel.AziRef
        // constants.
        config.setAzimuthReference((WITSMLModel.AziRef)this.aziRefComboBox.getSelectedItem());
        // A blank offset field stores null here, since checkNumField lets both offsets be empty.
        config.setNorthSouthOffset(this.getFieldDouble(this.nsOffsetTextField));
        config.setEastWestOffset(this.getFieldDouble(this.ewOffsetTextField));
        config.setNorthSouthOffsetUnits((WITSMLModel.LengthUom)this.nsOffsetUnitsComboBox.getSelectedItem());
        config.setEastWestOffsetUnits((WITSMLModel.LengthUom)this.ewOffsetUnitsComboBox.getSelectedItem());
        // Example: "  30 " is trimmed and stored as 30. Text that is not an integer throws
        // NumberFormatException, which createConfig and editConfig wrap.
        config.setInterval(Integer.parseInt(this.updateTextField.getText().trim()));
        
        // Measured depth is always enabled, so the MD curve is always present after a save.
        this.configCurveToConfig("MD", config, true, this.mdMinTextField, this.mdMaxTextField, this.mdIncTextField, this.mdUnitsComboBox);
        // The mnemonic strings here must match those in copyFromConfig, or an edited config would
        // gain a second curve instead of updating its own.
        this.configCurveToConfig("TVD", config, this.tvdCheckBox.isSelected(), this.tvdMinTextField, this.tvdMaxTextField, this.tvdIncTextField, this.tvdUnitsComboBox);
        this.configCurveToConfig("AZI", config, this.azimuthCheckBox.isSelected(), this.azimuthMinTextField, this.azimuthMaxTextField, this.azimuthIncTextField, this.azimuthUnitsComboBox);
        this.configCurveToConfig("INC", config, this.inclinationCheckBox.isSelected(), this.inclinationMinTextField, this.inclinationMaxTextField, this.inclinationIncTextField, this.inclinationUnitsComboBox);
        this.configCurveToConfig("nsOFFSET", config, this.nsCheckBox.isSelected(), this.nsMinTextField, this.nsMaxTextField, this.nsIncTextField, this.nsUnitsComboBox);
        this.configCurveToConfig("ewOFFSET", config, this.ewCheckBox.isSelected(), this.ewMinTextField, this.ewMaxTextField, this.ewIncTextField, this.ewUnitsComboBox);
        
        // Written whatever the station type check box shows, since only the combo is read.
        config.setTrajectoryStationType((WITSMLModel.TrajStationType)this.stationTypeComboBox.getSelectedItem());
    }

    /**
     * Copy a single curve definition to the user interface. If a check box is
     * given, it will be checked if the curve exists and unchecked otherwise.
     *
     * @param mnemonic
     *            The mnemonic of the curve to copy.
     * @param config
     *            The configuration to copy from.
     * @param isEnabled
     *            The checkbox control that determines whether or not the curve
     *            is defined/active, or null if the curve has none.
     * @param minField
     *            The text field used for the curve's minimum value.
     * @param maxField
     *            The text field used for the curve's maximum value.
     * @param incField
     *            The text field used for the curve's increment value.
     * @param unitsCombo
     *            The combo box used for the curve's units.
     */
    private void copyCurveFromConfig(String mnemonic,
            UserDefinedTrajectoryConfig config, JCheckBox isEnabled,
            JTextField minField, JTextField maxField, JTextField incField,
            JComboBox unitsCombo) {
        // A missing curve comes back as null, which both unchecks the row and skips the value copy
        // below.
        CurveDefinition curve = config.getCurve(mnemonic);

        if (isEnabled != null) {
            // Changing the selection fires the box's item listener, so the row's fields and units
            // combo become enabled or disabled to match.
            isEnabled.setSelected(curve != null);
        }
        
        if (curve != null) {
            // Values are cast to Double so their NaN state can be tested before display.
            Double min = (Double) curve.getMinValue();
            Double max = (Double) curve.getMaxValue();
            Double inc = (Double) curve.getStepValue();

            // A NaN value leaves the field's existing text in place, which is blank on a dialog
            // that has not been edited yet.
            if (!min.isNaN()) {
                minField.setText(min.toString());
            }
            if (!max.isNaN()) {
                maxField.setText(max.toString());
            }
            if (!inc.isNaN()) {
                incField.setText(inc.toString());
            }
            // The units are held as a string, so the matching combo item is found by its
            // toString().
            String units = curve.getUnits();

            // Linear scan over the combo items; the first item whose toString() equals the stored
            // units is selected. If none matches, the combo keeps its current selection, the
            // default from populateCombos on a fresh dialog.
            for (int i = 0, len = unitsCombo.getItemCount(); i < len; i++) {
                if (unitsCombo.getItemAt(i).toString().equals(units)) {
                    unitsCombo.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    // Loads a config into every field before the dialog is shown. Text fields are overwritten,
    // except the offsets and the NaN curve values, which leave the old text when unset.
    private void copyFromConfig(UserDefinedTrajectoryConfig config) {

        this.nameTextField.setText(config.getName());
        this.descriptionTextField.setText(config.getDescription());
        this.wellTextField.setText(config.getNameWell());
        this.wellboreTextField.setText(config.getNameWellbore());
        this.trajectoryTextField.setText(config.getNameTrajectory());
        this.serviceCompanyTextField.setText(config.getServiceCompany());
        // Selection works by object equality with the enum constants already in the combo.
        this.aziRefComboBox.setSelectedItem(config.getAzimuthReference());
        // A null offset leaves the field as it is, so the field reads blank on a fresh dialog and
        // copyToConfig stores null again.
        if (config.getNorthSouthOffset() != null) {
            this.nsOffsetTextField.setText(Double.toString(config
                    .getNorthSouthOffset()));
        }
        if (config.getEastWestOffset() != null) {
            this.ewOffsetTextField.setText(Double.toString(config
                    .getEastWestOffset()));
        }
        this.nsOffsetUnitsComboBox.setSelectedItem(config.getNorthSouthOffsetUnits());
        this.ewOffsetUnitsComboBox.setSelectedItem(config.getEastWestOffsetUnits());
        // The interval is shown as a plain integer string, which is the format that checkFields
        // and copyToConfig parse back.
        this.updateTextField.setText(Integer.toString(config.getInterval()));
        
        // MD passes no check box because its row is always active.
        this.copyCurveFromConfig("MD", config, null, mdMinTextField, mdMaxTextField, mdIncTextField, mdUnitsComboBox);
        this.copyCurveFromConfig("TVD", config, tvdCheckBox, tvdMinTextField, tvdMaxTextField, tvdIncTextField, tvdUnitsComboBox);
        this.copyCurveFromConfig("AZI", config, azimuthCheckBox, azimuthMinTextField, azimuthMaxTextField, azimuthIncTextField, azimuthUnitsComboBox);
        this.copyCurveFromConfig("INC", config, inclinationCheckBox, inclinationMinTextField, inclinationMaxTextField, inclinationIncTextField, inclinationUnitsComboBox);
        this.copyCurveFromConfig("nsOFFSET", config, nsCheckBox, nsMinTextField, nsMaxTextField, nsIncTextField, nsUnitsComboBox);
        this.copyCurveFromConfig("ewOFFSET", config, ewCheckBox, ewMinTextField, ewMaxTextField, ewIncTextField, ewUnitsComboBox);
        
        // Station type is restored into the combo only; the station type check box is left as it
        // was.
        this.stationTypeComboBox.setSelectedItem(config.getTrajectoryStationType());
    }

    // Loads the config into the fields, shows the dialog, and on Save writes the fields back into
    // the same object. It returns false on cancel, in which case copyToConfig never runs and the
    // config keeps its values.
    @Override
    public boolean editConfig(UserDefinedTrajectoryConfig config)
            throws DataProducerUIException {
        try {
            // Load failures are wrapped before the dialog is shown, so a bad config never reaches
            // the user.
            this.copyFromConfig(config);
        } catch (Exception ex) {
            throw new DataProducerUIException(
                    "Failed to copy data from configuration", ex);
        }
        
        // Blocks until Save or Cancel disposes the modal dialog.
        this.setVisible(true);
        
        if (this.userCancelled) {
            return false;
        }
        
        try {
            // The caller's object is changed in place, including curve removals for unchecked
            // rows.
            this.copyToConfig(config);
            return true;
        } catch (Exception ex) {
            throw new DataProducerUIException("Failed to copy data to configuration", ex);
        }
    }

    @Override
    public UserDefinedTrajectoryConfig getConfig()
            throws DataProducerUIException {
        // Returns null; a config leaves this dialog only through createConfig or editConfig.
        return null;
    }

    // Takes a config and does nothing with it; editConfig is the method that loads values into the
    // fields.
    @Override
    public void setConfig(UserDefinedTrajectoryConfig config)
            throws DataProducerUIException {
    }

    /**
     * This method initializes buttonPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel() {
        // Save is added with default constraints, so it takes the first cell; Cancel is placed
        // explicitly in column 1 of row 0 with a 5-pixel margin on all sides.
        if (buttonPanel == null) {
            GridBagConstraints constraints3 = new GridBagConstraints();
            constraints3.gridx = 1;
            constraints3.insets = new Insets(5, 5, 5, 5);
            constraints3.gridy = 0;
            GridBagConstraints constraints1 = new GridBagConstraints();
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(getSaveButton(), constraints1);
            buttonPanel.add(getCancelButton(), constraints3);
        }
        return buttonPanel;
    }

    /**
     * This method initializes saveButton
     *
     * @return javax.swing.JButton
     */
    private JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton();
            saveButton.setText("Save");
            saveButton.setToolTipText("Commit Changes");
            // Runs on the event thread while the modal setVisible call is still blocked in the
            // caller.
            saveButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    
                    // checkFields shows its own error message on the first bad field, so a failed
                    // check just leaves the dialog open for correction.
                    if (checkFields()) {
                        // The flag is set before dispose so that, when setVisible returns in the
                        // caller, it already reads false.
                        userCancelled = false;
                        // Disposing hides the dialog, which ends the modal block in createConfig
                        // or editConfig.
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
     * @return javax.swing.JButton
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            cancelButton.setToolTipText("Discard Changes");
            cancelButton
                    .addActionListener(new java.awt.event.ActionListener() {
                        @Override
                        public void actionPerformed(
                                java.awt.event.ActionEvent e) {
                            // Cancel skips validation completely, so bad text never blocks
                            // closing.
                            userCancelled = true;
                            dispose();
                        }
                    });
        }
        return cancelButton;
    }

    /**
     * This method initializes tabbedPanel
     *
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getTabbedPanel() {
        // Two tabs: general trajectory fields, then the per-curve station ranges.
        if (tabbedPanel == null) {
            tabbedPanel = new JTabbedPane();
            tabbedPanel.addTab("Trajectory", null, getMainPanel(), null);
            tabbedPanel.addTab("Stations", null, getStationPanel(), null);
        }
        return tabbedPanel;
    }

    /**
     * This method initializes mainPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getMainPanel() {
        // Grid layout: column 0 holds the labels for rows 0 to 9. Rows 0 to 5 hold text fields
        // spanning columns 1 and 2. Row 6 holds the azimuth reference combo in column 1. Rows 7
        // and 8 put an offset value in column 1 and its units combo in column 2. Row 9 holds the
        // update interval.
        if (mainPanel == null) {
            GridBagConstraints constraints16 = new GridBagConstraints();
            constraints16.fill = GridBagConstraints.HORIZONTAL;
            constraints16.gridy = 8;
            // Non-zero weightx lets the combo column share extra width with the value column when
            // the dialog widens.
            constraints16.weightx = 1.0D;
            constraints16.anchor = GridBagConstraints.WEST;
            constraints16.insets = new Insets(5, 5, 0, 5);
            constraints16.gridx = 2;
            GridBagConstraints constraints15 = new GridBagConstraints();
            constraints15.fill = GridBagConstraints.HORIZONTAL;
            constraints15.gridy = 7;
            constraints15.weightx = 1.0D;
            constraints15.insets = new Insets(5, 5, 0, 5);
            constraints15.anchor = GridBagConstraints.WEST;
            constraints15.gridx = 2;
            GridBagConstraints constraints14 = new GridBagConstraints();
            constraints14.fill = GridBagConstraints.HORIZONTAL;
            constraints14.gridy = 9;
            constraints14.weightx = 1.0D;
            constraints14.anchor = GridBagConstraints.NORTHWEST;
            constraints14.insets = new Insets(5, 5, 0, 0);
            // Only this row has weighty, so it takes all spare height and the rows above stay
            // packed at the top.
            constraints14.weighty = 1.0D;
            constraints14.gridx = 1;
            GridBagConstraints constraints13 = new GridBagConstraints();
            constraints13.gridx = 0;
            // Anchored north-west so the label lines up with the top of its field in the tall last
            // row.
            constraints13.anchor = GridBagConstraints.NORTHWEST;
            constraints13.insets = new Insets(5, 5, 0, 0);
            constraints13.gridy = 9;
            updateLabel = new JLabel();
            updateLabel.setText("Update Interval (s)");
            GridBagConstraints constraints12 = new GridBagConstraints();
            constraints12.fill = GridBagConstraints.HORIZONTAL;
            constraints12.gridy = 8;
            constraints12.weightx = 1.0D;
            constraints12.anchor = GridBagConstraints.WEST;
            constraints12.insets = new Insets(5, 5, 0, 0);
            constraints12.gridx = 1;
            GridBagConstraints constraints11 = new GridBagConstraints();
            constraints11.fill = GridBagConstraints.HORIZONTAL;
            constraints11.gridy = 7;
            constraints11.weightx = 1.0D;
            constraints11.anchor = GridBagConstraints.WEST;
            constraints11.insets = new Insets(5, 5, 0, 0);
            constraints11.gridx = 1;
            GridBagConstraints constraints10 = new GridBagConstraints();
            constraints10.fill = GridBagConstraints.HORIZONTAL;
            constraints10.gridy = 6;
            constraints10.weightx = 1.0D;
            constraints10.anchor = GridBagConstraints.WEST;
            constraints10.insets = new Insets(5, 5, 0, 5);
            constraints10.gridx = 1;
            GridBagConstraints constraints9 = new GridBagConstraints();
            constraints9.fill = GridBagConstraints.HORIZONTAL;
            constraints9.gridy = 5;
            constraints9.weightx = 1.0D;
            constraints9.anchor = GridBagConstraints.WEST;
            constraints9.insets = new Insets(5, 5, 0, 5);
            // Spanning two columns makes the text rows as wide as a value plus its units combo in
            // the rows below.
            constraints9.gridwidth = 2;
            constraints9.gridx = 1;
            GridBagConstraints constraints8 = new GridBagConstraints();
            constraints8.fill = GridBagConstraints.HORIZONTAL;
            constraints8.gridy = 4;
            constraints8.weightx = 1.0D;
            constraints8.anchor = GridBagConstraints.WEST;
            constraints8.insets = new Insets(5, 5, 0, 5);
            constraints8.gridwidth = 2;
            constraints8.gridx = 1;
            GridBagConstraints constraints7 = new GridBagConstraints();
            constraints7.fill = GridBagConstraints.HORIZONTAL;
            constraints7.gridy = 3;
            constraints7.weightx = 1.0D;
            constraints7.anchor = GridBagConstraints.WEST;
            constraints7.insets = new Insets(5, 5, 0, 5);
            constraints7.gridwidth = 2;
            constraints7.gridx = 1;
            GridBagConstraints constraints6 = new GridBagConstraints();
            constraints6.fill = GridBagConstraints.HORIZONTAL;
            constraints6.gridy = 2;
            constraints6.weightx = 1.0D;
            constraints6.anchor = GridBagConstraints.WEST;
            constraints6.insets = new Insets(5, 5, 0, 5);
            constraints6.gridwidth = 2;
            constraints6.gridx = 1;
            GridBagConstraints constraints5 = new GridBagConstraints();
            constraints5.fill = GridBagConstraints.HORIZONTAL;
            constraints5.gridy = 1;
            constraints5.weightx = 1.0D;
            constraints5.anchor = GridBagConstraints.WEST;
            constraints5.insets = new Insets(5, 5, 0, 5);
            constraints5.gridwidth = 2;
            constraints5.gridx = 1;
            GridBagConstraints constraints4 = new GridBagConstraints();
            constraints4.fill = GridBagConstraints.HORIZONTAL;
            constraints4.gridy = 0;
            constraints4.weightx = 1.0D;
            constraints4.anchor = GridBagConstraints.WEST;
            constraints4.insets = new Insets(5, 5, 0, 5);
            constraints4.gridwidth = 2;
            constraints4.gridx = 1;
            GridBagConstraints constraints2 = new GridBagConstraints();
            constraints2.gridx = 0;
            constraints2.anchor = GridBagConstraints.WEST;
            constraints2.insets = new Insets(5, 5, 0, 0);
            constraints2.gridy = 8;
            ewOffsetLabel = new JLabel();
            ewOffsetLabel.setText("East / West Offset");
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.insets = new Insets(5, 5, 0, 0);
            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridy = 7;
            nsOffsetLabel = new JLabel();
            nsOffsetLabel.setText("North / South Offset");
            GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
            gridBagConstraints15.gridx = 0;
            gridBagConstraints15.anchor = GridBagConstraints.WEST;
            gridBagConstraints15.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints15.gridy = 6;
            aziRefLabel = new JLabel();
            aziRefLabel.setText("Azimuth Reference");
            GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
            gridBagConstraints14.gridx = 0;
            gridBagConstraints14.anchor = GridBagConstraints.WEST;
            gridBagConstraints14.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints14.gridy = 5;
            serviceCompanyLabel = new JLabel();
            serviceCompanyLabel.setText("Service Company");
            GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
            gridBagConstraints13.gridx = 0;
            gridBagConstraints13.anchor = GridBagConstraints.WEST;
            gridBagConstraints13.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints13.gridy = 4;
            trajectoryLabel = new JLabel();
            trajectoryLabel.setText("Trajectory Name");
            GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
            gridBagConstraints12.gridx = 0;
            gridBagConstraints12.anchor = GridBagConstraints.WEST;
            gridBagConstraints12.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints12.gridy = 3;
            wellboreLabel = new JLabel();
            wellboreLabel.setText("Wellbore Name");
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints11.anchor = GridBagConstraints.WEST;
            gridBagConstraints11.gridy = 2;
            wellLabel = new JLabel();
            wellLabel.setText("Well Name");
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.gridx = 0;
            gridBagConstraints10.anchor = GridBagConstraints.WEST;
            gridBagConstraints10.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints10.gridy = 1;
            descriptionLabel = new JLabel();
            descriptionLabel.setText("Description");
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.gridx = 0;
            gridBagConstraints9.anchor = GridBagConstraints.WEST;
            gridBagConstraints9.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints9.gridy = 0;
            nameLabel = new JLabel();
            nameLabel.setText("Name");
            // The order of these adds does not decide placement; each constraints object sets its
            // cell.
            mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            mainPanel.add(nameLabel, gridBagConstraints9);
            mainPanel.add(descriptionLabel, gridBagConstraints10);
            mainPanel.add(wellLabel, gridBagConstraints11);
            mainPanel.add(wellboreLabel, gridBagConstraints12);
            mainPanel.add(trajectoryLabel, gridBagConstraints13);
            mainPanel.add(serviceCompanyLabel, gridBagConstraints14);
            mainPanel.add(aziRefLabel, gridBagConstraints15);
            mainPanel.add(nsOffsetLabel, constraints);
            mainPanel.add(ewOffsetLabel, constraints2);
            mainPanel.add(getNameTextField(), constraints4);
            mainPanel.add(getDescriptionTextField(), constraints5);
            mainPanel.add(getWellTextField(), constraints6);
            mainPanel.add(getWellboreTextField(), constraints7);
            mainPanel.add(getTrajectoryTextField(), constraints8);
            mainPanel.add(getServiceCompanyTextField(), constraints9);
            mainPanel.add(getAziRefComboBox(), constraints10);
            mainPanel.add(getNsOffsetTextField(), constraints11);
            mainPanel.add(getEwOffsetTextField(), constraints12);
            mainPanel.add(updateLabel, constraints13);
            mainPanel.add(getUpdateTextField(), constraints14);
            mainPanel.add(getNsOffsetUnitsComboBox(), constraints15);
            mainPanel.add(getEwOffsetUnitsComboBox(), constraints16);
        }
        return mainPanel;
    }

    /**
     * This method initializes stationPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getStationPanel() {
        // Grid layout: row 0 holds column headers over columns 2 to 5; rows 1 to 6 hold MD, TVD,
        // azimuth, inclination, north/south and east/west. In each row, column 0 is the check box
        // (none for MD), column 1 the label, columns 2 to 4 min, max and increment, and column 5
        // units. Row 7 holds the station type.
        if (stationPanel == null) {
            GridBagConstraints constraints38 = new GridBagConstraints();
            constraints38.fill = GridBagConstraints.HORIZONTAL;
            constraints38.gridy = 6;
            constraints38.weightx = 1.0D;
            constraints38.anchor = GridBagConstraints.WEST;
            constraints38.insets = new Insets(5, 5, 0, 5);
            // The units column gets right padding as the last column; the value columns pad only
            // on the left.
            constraints38.gridx = 5;
            GridBagConstraints constraints37 = new GridBagConstraints();
            constraints37.fill = GridBagConstraints.HORIZONTAL;
            constraints37.gridy = 6;
            constraints37.weightx = 1.0D;
            constraints37.anchor = GridBagConstraints.WEST;
            constraints37.insets = new Insets(5, 5, 0, 0);
            constraints37.gridx = 4;
            GridBagConstraints constraints36 = new GridBagConstraints();
            constraints36.fill = GridBagConstraints.HORIZONTAL;
            constraints36.gridy = 6;
            constraints36.weightx = 1.0D;
            constraints36.anchor = GridBagConstraints.WEST;
            constraints36.insets = new Insets(5, 5, 0, 0);
            constraints36.gridx = 3;
            GridBagConstraints constraints35 = new GridBagConstraints();
            constraints35.fill = GridBagConstraints.HORIZONTAL;
            constraints35.gridy = 6;
            constraints35.weightx = 1.0D;
            constraints35.anchor = GridBagConstraints.WEST;
            constraints35.insets = new Insets(5, 5, 0, 0);
            constraints35.gridx = 2;
            GridBagConstraints constraints34 = new GridBagConstraints();
            constraints34.gridx = 1;
            constraints34.anchor = GridBagConstraints.WEST;
            constraints34.insets = new Insets(5, 5, 0, 0);
            constraints34.gridy = 6;
            ewLabel = new JLabel();
            ewLabel.setText("East/West Offset");
            GridBagConstraints constraints33 = new GridBagConstraints();
            constraints33.gridx = 0;
            constraints33.anchor = GridBagConstraints.WEST;
            constraints33.insets = new Insets(5, 5, 0, 0);
            constraints33.gridy = 6;
            GridBagConstraints constraints32 = new GridBagConstraints();
            constraints32.fill = GridBagConstraints.HORIZONTAL;
            constraints32.gridy = 5;
            constraints32.weightx = 1.0D;
            constraints32.anchor = GridBagConstraints.WEST;
            constraints32.insets = new Insets(5, 5, 0, 5);
            constraints32.gridx = 5;
            GridBagConstraints constraints31 = new GridBagConstraints();
            constraints31.fill = GridBagConstraints.HORIZONTAL;
            constraints31.gridy = 4;
            constraints31.weightx = 1.0D;
            constraints31.anchor = GridBagConstraints.WEST;
            constraints31.insets = new Insets(5, 5, 0, 5);
            constraints31.gridx = 5;
            GridBagConstraints constraints30 = new GridBagConstraints();
            constraints30.fill = GridBagConstraints.HORIZONTAL;
            constraints30.gridy = 3;
            constraints30.weightx = 1.0D;
            constraints30.anchor = GridBagConstraints.WEST;
            constraints30.insets = new Insets(5, 5, 0, 5);
            constraints30.gridx = 5;
            GridBagConstraints constraints29 = new GridBagConstraints();
            constraints29.fill = GridBagConstraints.HORIZONTAL;
            constraints29.gridy = 2;
            constraints29.weightx = 1.0D;
            constraints29.anchor = GridBagConstraints.WEST;
            constraints29.insets = new Insets(5, 5, 0, 5);
            constraints29.gridx = 5;
            GridBagConstraints constraints28 = new GridBagConstraints();
            constraints28.fill = GridBagConstraints.HORIZONTAL;
            constraints28.gridy = 1;
            constraints28.weightx = 1.0D;
            constraints28.anchor = GridBagConstraints.WEST;
            constraints28.insets = new Insets(5, 5, 0, 5);
            constraints28.gridx = 5;
            GridBagConstraints constraints27 = new GridBagConstraints();
            // The header cells have no fill or weight, so each header sits centered over its
            // column.
            constraints27.gridx = 5;
            constraints27.gridy = 0;
            unitsLabel = new JLabel();
            unitsLabel.setText("Units");
            GridBagConstraints constraints26 = new GridBagConstraints();
            constraints26.fill = GridBagConstraints.HORIZONTAL;
            constraints26.gridy = 5;
            constraints26.weightx = 1.0D;
            constraints26.anchor = GridBagConstraints.WEST;
            constraints26.insets = new Insets(5, 5, 0, 0);
            constraints26.gridx = 4;
            GridBagConstraints constraints25 = new GridBagConstraints();
            constraints25.fill = GridBagConstraints.HORIZONTAL;
            constraints25.gridy = 5;
            constraints25.weightx = 1.0D;
            constraints25.anchor = GridBagConstraints.WEST;
            constraints25.insets = new Insets(5, 5, 0, 0);
            constraints25.gridx = 3;
            GridBagConstraints constraints24 = new GridBagConstraints();
            constraints24.fill = GridBagConstraints.HORIZONTAL;
            constraints24.gridy = 5;
            constraints24.weightx = 1.0D;
            constraints24.anchor = GridBagConstraints.WEST;
            constraints24.insets = new Insets(5, 5, 0, 0);
            constraints24.gridx = 2;
            GridBagConstraints constraints23 = new GridBagConstraints();
            constraints23.gridx = 1;
            constraints23.anchor = GridBagConstraints.WEST;
            constraints23.insets = new Insets(5, 5, 0, 0);
            constraints23.gridy = 5;
            nsLabel = new JLabel();
            nsLabel.setText("North/South Offset");
            GridBagConstraints constraints22 = new GridBagConstraints();
            constraints22.gridx = 0;
            constraints22.insets = new Insets(5, 5, 0, 0);
            constraints22.anchor = GridBagConstraints.WEST;
            constraints22.gridy = 5;
            GridBagConstraints constraints21 = new GridBagConstraints();
            constraints21.fill = GridBagConstraints.HORIZONTAL;
            constraints21.gridy = 4;
            constraints21.weightx = 1.0D;
            constraints21.anchor = GridBagConstraints.WEST;
            constraints21.insets = new Insets(5, 5, 0, 0);
            constraints21.gridx = 4;
            GridBagConstraints constraints20 = new GridBagConstraints();
            constraints20.fill = GridBagConstraints.HORIZONTAL;
            constraints20.gridy = 4;
            constraints20.weightx = 1.0D;
            constraints20.anchor = GridBagConstraints.WEST;
            constraints20.insets = new Insets(5, 5, 0, 0);
            constraints20.gridx = 3;
            GridBagConstraints constraints19 = new GridBagConstraints();
            constraints19.fill = GridBagConstraints.HORIZONTAL;
            constraints19.gridy = 4;
            constraints19.weightx = 1.0D;
            constraints19.anchor = GridBagConstraints.WEST;
            constraints19.insets = new Insets(5, 5, 0, 0);
            constraints19.gridx = 2;
            GridBagConstraints constraints18 = new GridBagConstraints();
            constraints18.gridx = 1;
            constraints18.anchor = GridBagConstraints.WEST;
            constraints18.insets = new Insets(5, 5, 0, 0);
            constraints18.gridy = 4;
            inclinationLabel = new JLabel();
            inclinationLabel.setText("Inclination");
            GridBagConstraints constraints17 = new GridBagConstraints();
            constraints17.gridx = 0;
            constraints17.insets = new Insets(5, 5, 0, 0);
            constraints17.anchor = GridBagConstraints.WEST;
            constraints17.gridy = 4;
            GridBagConstraints constraints16 = new GridBagConstraints();
            constraints16.fill = GridBagConstraints.HORIZONTAL;
            constraints16.gridy = 3;
            constraints16.weightx = 1.0D;
            constraints16.anchor = GridBagConstraints.WEST;
            constraints16.insets = new Insets(5, 5, 0, 0);
            constraints16.gridx = 4;
            GridBagConstraints constraints15 = new GridBagConstraints();
            constraints15.fill = GridBagConstraints.HORIZONTAL;
            constraints15.gridy = 3;
            constraints15.weightx = 1.0D;
            constraints15.anchor = GridBagConstraints.WEST;
            constraints15.insets = new Insets(5, 5, 0, 0);
            constraints15.gridx = 3;
            GridBagConstraints constraints14 = new GridBagConstraints();
            constraints14.fill = GridBagConstraints.HORIZONTAL;
            constraints14.gridy = 3;
            constraints14.weightx = 1.0D;
            constraints14.insets = new Insets(5, 5, 0, 0);
            constraints14.anchor = GridBagConstraints.WEST;
            constraints14.gridx = 2;
            GridBagConstraints constraints13 = new GridBagConstraints();
            constraints13.gridx = 1;
            constraints13.anchor = GridBagConstraints.WEST;
            constraints13.insets = new Insets(5, 5, 0, 0);
            constraints13.gridy = 3;
            azimuthLabel = new JLabel();
            azimuthLabel.setText("Azimuth");
            GridBagConstraints constraints12 = new GridBagConstraints();
            constraints12.gridx = 0;
            constraints12.insets = new Insets(5, 5, 0, 0);
            constraints12.anchor = GridBagConstraints.WEST;
            constraints12.gridy = 3;
            GridBagConstraints constraints11 = new GridBagConstraints();
            constraints11.fill = GridBagConstraints.HORIZONTAL;
            constraints11.gridy = 2;
            constraints11.weightx = 1.0D;
            constraints11.anchor = GridBagConstraints.WEST;
            constraints11.insets = new Insets(5, 5, 0, 0);
            constraints11.gridx = 4;
            GridBagConstraints constraints10 = new GridBagConstraints();
            constraints10.fill = GridBagConstraints.HORIZONTAL;
            constraints10.gridy = 2;
            constraints10.weightx = 1.0D;
            constraints10.anchor = GridBagConstraints.WEST;
            constraints10.insets = new Insets(5, 5, 0, 0);
            constraints10.gridx = 3;
            GridBagConstraints constraints9 = new GridBagConstraints();
            constraints9.fill = GridBagConstraints.HORIZONTAL;
            constraints9.gridy = 2;
            constraints9.weightx = 1.0D;
            constraints9.anchor = GridBagConstraints.WEST;
            constraints9.insets = new Insets(5, 5, 0, 0);
            constraints9.gridx = 2;
            GridBagConstraints constraints8 = new GridBagConstraints();
            constraints8.gridx = 1;
            constraints8.insets = new Insets(5, 5, 0, 5);
            constraints8.anchor = GridBagConstraints.WEST;
            constraints8.gridy = 2;
            tvdLabel = new JLabel();
            tvdLabel.setText("True Vertical Depth");
            GridBagConstraints constraints7 = new GridBagConstraints();
            constraints7.gridx = 0;
            constraints7.anchor = GridBagConstraints.WEST;
            constraints7.insets = new Insets(5, 5, 0, 0);
            constraints7.gridy = 2;
            GridBagConstraints constraints6 = new GridBagConstraints();
            constraints6.fill = GridBagConstraints.HORIZONTAL;
            constraints6.gridy = 1;
            constraints6.weightx = 1.0D;
            constraints6.anchor = GridBagConstraints.WEST;
            constraints6.insets = new Insets(5, 5, 0, 0);
            constraints6.gridx = 4;
            GridBagConstraints constraints5 = new GridBagConstraints();
            constraints5.fill = GridBagConstraints.HORIZONTAL;
            constraints5.gridy = 1;
            constraints5.weightx = 1.0D;
            constraints5.anchor = GridBagConstraints.WEST;
            constraints5.insets = new Insets(5, 5, 0, 0);
            constraints5.gridx = 3;
            GridBagConstraints constraints4 = new GridBagConstraints();
            constraints4.fill = GridBagConstraints.HORIZONTAL;
            constraints4.gridy = 1;
            constraints4.weightx = 1.0D;
            constraints4.anchor = GridBagConstraints.WEST;
            constraints4.insets = new Insets(5, 5, 0, 0);
            constraints4.gridx = 2;
            GridBagConstraints constraints3 = new GridBagConstraints();
            constraints3.gridx = 1;
            constraints3.insets = new Insets(5, 5, 0, 0);
            constraints3.anchor = GridBagConstraints.WEST;
            constraints3.gridy = 1;
            mdLabel = new JLabel();
            mdLabel.setText("Measured Depth");
            // Column headers: Minimum over column 2, Maximum over 3, Increment over 4, and Units
            // over 5.
            GridBagConstraints constraints2 = new GridBagConstraints();
            constraints2.gridx = 4;
            constraints2.gridy = 0;
            incrementLabel = new JLabel();
            incrementLabel.setText("Increment");
            GridBagConstraints constraints1 = new GridBagConstraints();
            constraints1.gridx = 3;
            constraints1.gridy = 0;
            maxLabel = new JLabel();
            maxLabel.setText("Maximum");
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 0;
            minLabel = new JLabel();
            minLabel.setText("Minimum");
            stationPanel = new JPanel();
            stationPanel.setLayout(new GridBagLayout());
            stationPanel.add(minLabel, constraints);
            stationPanel.add(maxLabel, constraints1);
            stationPanel.add(incrementLabel, constraints2);
            stationPanel.add(mdLabel, constraints3);
            stationPanel.add(getMdMinTextField(), constraints4);
            stationPanel.add(getMdMaxTextField(), constraints5);
            stationPanel.add(getMdIncTextField(), constraints6);
            stationPanel.add(getTvdCheckBox(), constraints7);
            stationPanel.add(tvdLabel, constraints8);
            stationPanel.add(getTvdMinTextField(), constraints9);
            stationPanel.add(getTvdMaxTextField(), constraints10);
            stationPanel.add(getTvdIncTextField(), constraints11);
            stationPanel.add(getAzimuthCheckBox(), constraints12);
            stationPanel.add(azimuthLabel, constraints13);
            stationPanel.add(getAzimuthMinTextField(), constraints14);
            stationPanel.add(getAzimuthMaxTextField(), constraints15);
            stationPanel.add(getAzimuthIncTextField(), constraints16);
            stationPanel.add(getInclinationCheckBox(), constraints17);
            stationPanel.add(inclinationLabel, constraints18);
            stationPanel.add(getInclinationMinTextField(), constraints19);
            stationPanel.add(getInclinationMaxTextField(), constraints20);
            stationPanel.add(getInclinationIncTextField(), constraints21);
            stationPanel.add(getNsCheckBox(), constraints22);
            stationPanel.add(nsLabel, constraints23);
            stationPanel.add(getNsMinTextField(), constraints24);
            stationPanel.add(getNsMaxTextField(), constraints25);
            stationPanel.add(getNsIncTextField(), constraints26);
            stationPanel.add(unitsLabel, constraints27);
            stationPanel.add(getMdUnitsComboBox(), constraints28);
            stationPanel.add(getTvdUnitsComboBox(), constraints29);
            stationPanel.add(getAzimuthUnitsComboBox(), constraints30);
            stationPanel.add(getInclinationUnitsComboBox(), constraints31);
            stationPanel.add(getNsUnitsComboBox(), constraints32);
            stationPanel.add(getEwCheckBox(), constraints33);
            stationPanel.add(ewLabel, constraints34);
            stationPanel.add(getEwMinTextField(), constraints35);
            stationPanel.add(getEwMaxTextField(), constraints36);
            stationPanel.add(getEwIncTextField(), constraints37);
            stationPanel.add(getEwUnitsComboBox(), constraints38);
            
            // Station type row: label in column 1, like the curve labels, with a slightly larger
            // top margin than the other rows.
            GridBagConstraints constraints38a = new GridBagConstraints();
            constraints38a.gridx = 1;
            constraints38a.anchor = GridBagConstraints.NORTHWEST;
            constraints38a.insets = new Insets(7, 5, 0, 0);
            constraints38a.gridy = 7;
            stationTypeLabel = new JLabel();
            stationTypeLabel.setText("Station Type");
            stationPanel.add(this.stationTypeLabel, constraints38a);
            
            GridBagConstraints constraints38b = new GridBagConstraints();
            constraints38b.fill = GridBagConstraints.HORIZONTAL;
            constraints38b.gridy = 7;
            constraints38b.weightx = 1.0D;
            constraints38b.anchor = GridBagConstraints.NORTHWEST;
            constraints38b.gridheight = 1;
            // The combo spans the three value columns 2 to 4.
            constraints38b.gridwidth = 3;
            // This row's weighty takes the spare height, so the curve rows stay packed at the top
            // of the tab.
            constraints38b.weighty = 2.0D;
            constraints38b.insets = new Insets(5, 5, 0, 0);
            constraints38b.gridx = 2;
            stationPanel.add(this.getStationTypeComboBox(), constraints38b);
            
            // The check box shares column 0 with the curve check boxes above it.
            GridBagConstraints constraints38c = new GridBagConstraints();
            constraints38c.gridx = 0;
            constraints38c.insets = new Insets(5, 5, 0, 0);
            constraints38c.anchor = GridBagConstraints.NORTHWEST;
            constraints38c.gridy = 7;
            stationPanel.add(this.getStationTypeCheckBox(), constraints38c);

        }
        return stationPanel;
    }

    /**
     * This method initializes nameTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getNameTextField() {
        // Plain lazy getter: the field is created on the first call and the same instance is
        // returned afterwards.
        if (nameTextField == null) {
            nameTextField = new JTextField();
        }
        return nameTextField;
    }

    /**
     * This method initializes descriptionTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getDescriptionTextField() {
        if (descriptionTextField == null) {
            descriptionTextField = new JTextField();
        }
        return descriptionTextField;
    }

    /**
     * This method initializes wellTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getWellTextField() {
        if (wellTextField == null) {
            wellTextField = new JTextField();
        }
        return wellTextField;
    }

    /**
     * This method initializes wellboreTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getWellboreTextField() {
        if (wellboreTextField == null) {
            wellboreTextField = new JTextField();
        }
        return wellboreTextField;
    }

    /**
     * This method initializes trajectoryTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTrajectoryTextField() {
        if (trajectoryTextField == null) {
            trajectoryTextField = new JTextField();
        }
        return trajectoryTextField;
    }

    /**
     * This method initializes serviceCompanyTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getServiceCompanyTextField() {
        if (serviceCompanyTextField == null) {
            serviceCompanyTextField = new JTextField();
        }
        return serviceCompanyTextField;
    }

    /**
     * This method initializes aziRefComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getAziRefComboBox() {
        if (aziRefComboBox == null) {
            aziRefComboBox = new JComboBox();
        }
        return aziRefComboBox;
    }

    /**
     * This method initializes nsOffsetTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getNsOffsetTextField() {
        if (nsOffsetTextField == null) {
            nsOffsetTextField = new JTextField();
        }
        return nsOffsetTextField;
    }

    /**
     * This method initializes ewOffsetTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getEwOffsetTextField() {
        if (ewOffsetTextField == null) {
            ewOffsetTextField = new JTextField();
            // Empty text is a new JTextField's default, so this field starts blank like the
            // others.
            ewOffsetTextField.setText("");
        }
        return ewOffsetTextField;
    }

    /**
     * This method initializes updateTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getUpdateTextField() {
        if (updateTextField == null) {
            updateTextField = new JTextField();
        }
        return updateTextField;
    }

    /**
     * This method initializes mdMinTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getMdMinTextField() {
        if (mdMinTextField == null) {
            mdMinTextField = new JTextField();
        }
        return mdMinTextField;
    }

    /**
     * This method initializes mdMaxTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getMdMaxTextField() {
        if (mdMaxTextField == null) {
            mdMaxTextField = new JTextField();
        }
        return mdMaxTextField;
    }

    /**
     * This method initializes mdIncTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getMdIncTextField() {
        if (mdIncTextField == null) {
            mdIncTextField = new JTextField();
        }
        return mdIncTextField;
    }

    /**
     * This method initializes tvdCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getTvdCheckBox() {
        if (tvdCheckBox == null) {
            tvdCheckBox = new JCheckBox();
            // Checked before the listener is attached, so no event fires now; the new fields start
            // enabled anyway, which matches the checked state.
            tvdCheckBox.setSelected(true);
            tvdCheckBox.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    // The item listener receives both SELECTED and DESELECTED events; only
                    // SELECTED enables the row.
                    boolean isEnabled = e.getStateChange() == ItemEvent.SELECTED;
                    // Going through the getters means the target components exist even if the
                    // event arrives before getStationPanel has built them.
                    getTvdMinTextField().setEnabled(isEnabled);
                    getTvdMaxTextField().setEnabled(isEnabled);
                    getTvdIncTextField().setEnabled(isEnabled);
                    getTvdUnitsComboBox().setEnabled(isEnabled);
                }
            });
        }
        return tvdCheckBox;
    }

    /**
     * This method initializes tvdMinTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTvdMinTextField() {
        if (tvdMinTextField == null) {
            tvdMinTextField = new JTextField();
        }
        return tvdMinTextField;
    }

    /**
     * This method initializes tvdMaxTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTvdMaxTextField() {
        if (tvdMaxTextField == null) {
            tvdMaxTextField = new JTextField();
        }
        return tvdMaxTextField;
    }

    /**
     * This method initializes tvdIncTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTvdIncTextField() {
        if (tvdIncTextField == null) {
            tvdIncTextField = new JTextField();
        }
        return tvdIncTextField;
    }

    /**
     * This method initializes azimuthCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getAzimuthCheckBox() {
        if (azimuthCheckBox == null) {
            azimuthCheckBox = new JCheckBox();
            // Checked by default, so azimuth is validated and written unless the user clears it.
            azimuthCheckBox.setSelected(true);
            azimuthCheckBox.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    // The same enable rule as the TVD row, applied to the azimuth fields and
                    // units.
                    boolean isEnabled = e.getStateChange() == ItemEvent.SELECTED;
                    getAzimuthMinTextField().setEnabled(isEnabled);
                    getAzimuthMaxTextField().setEnabled(isEnabled);
                    getAzimuthIncTextField().setEnabled(isEnabled);
                    getAzimuthUnitsComboBox().setEnabled(isEnabled);
                }
            });
        }
        return azimuthCheckBox;
    }

    /**
     * This method initializes azimuthMinTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getAzimuthMinTextField() {
        if (azimuthMinTextField == null) {
            azimuthMinTextField = new JTextField();
        }
        return azimuthMinTextField;
    }

    /**
     * This method initializes azimuthMaxTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getAzimuthMaxTextField() {
        if (azimuthMaxTextField == null) {
            azimuthMaxTextField = new JTextField();
        }
        return azimuthMaxTextField;
    }

    /**
     * This method initializes azimuthIncTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getAzimuthIncTextField() {
        if (azimuthIncTextField == null) {
            azimuthIncTextField = new JTextField();
        }
        return azimuthIncTextField;
    }

    /**
     * This method initializes inclinationCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getInclinationCheckBox() {
        if (inclinationCheckBox == null) {
            inclinationCheckBox = new JCheckBox();
            // Inclination also starts checked; clearing it disables its row and makes Save remove
            // any INC curve.
            inclinationCheckBox.setSelected(true);
            inclinationCheckBox.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    boolean isEnabled = e.getStateChange() == ItemEvent.SELECTED;
                    getInclinationMinTextField().setEnabled(isEnabled);
                    getInclinationMaxTextField().setEnabled(isEnabled);
                    getInclinationIncTextField().setEnabled(isEnabled);
                    getInclinationUnitsComboBox().setEnabled(isEnabled);
                }
            });
        }
        return inclinationCheckBox;
    }

    /**
     * This method initializes inclinationMinTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getInclinationMinTextField() {
        if (inclinationMinTextField == null) {
            inclinationMinTextField = new JTextField();
        }
        return inclinationMinTextField;
    }

    /**
     * This method initializes inclinationMaxTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getInclinationMaxTextField() {
        if (inclinationMaxTextField == null) {
            inclinationMaxTextField = new JTextField();
        }
        return inclinationMaxTextField;
    }

    /**
     * This method initializes inclinationIncTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getInclinationIncTextField() {
        if (inclinationIncTextField == null) {
            inclinationIncTextField = new JTextField();
        }
        return inclinationIncTextField;
    }

    /**
     * This method initializes nsCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getNsCheckBox() {
        if (nsCheckBox == null) {
            nsCheckBox = new JCheckBox();
            // The north/south curve row starts checked, independent of the single north/south
            // offset on the Trajectory tab.
            nsCheckBox.setSelected(true);
            nsCheckBox.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    // Also fires when copyFromConfig changes the selection, so a loaded config
                    // without this curve disables the row.
                    boolean isEnabled = e.getStateChange() == ItemEvent.SELECTED;
                    getNsMinTextField().setEnabled(isEnabled);
                    getNsMaxTextField().setEnabled(isEnabled);
                    getNsIncTextField().setEnabled(isEnabled);
                    getNsUnitsComboBox().setEnabled(isEnabled);
                }
            });
        }
        return nsCheckBox;
    }

    /**
     * This method initializes nsMinTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getNsMinTextField() {
        if (nsMinTextField == null) {
            nsMinTextField = new JTextField();
        }
        return nsMinTextField;
    }

    /**
     * This method initializes nsMaxTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getNsMaxTextField() {
        if (nsMaxTextField == null) {
            nsMaxTextField = new JTextField();
        }
        return nsMaxTextField;
    }

    /**
     * This method initializes nsIncTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getNsIncTextField() {
        if (nsIncTextField == null) {
            nsIncTextField = new JTextField();
        }
        return nsIncTextField;
    }

    /**
     * This method initializes mdUnitsComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getMdUnitsComboBox() {
        if (mdUnitsComboBox == null) {
            mdUnitsComboBox = new JComboBox();
        }
        return mdUnitsComboBox;
    }

    /**
     * This method initializes tvdUnitsComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getTvdUnitsComboBox() {
        if (tvdUnitsComboBox == null) {
            tvdUnitsComboBox = new JComboBox();
        }
        return tvdUnitsComboBox;
    }

    /**
     * This method initializes azimuthUnitsComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getAzimuthUnitsComboBox() {
        if (azimuthUnitsComboBox == null) {
            azimuthUnitsComboBox = new JComboBox();
        }
        return azimuthUnitsComboBox;
    }

    /**
     * This method initializes inclinationUnitsComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getInclinationUnitsComboBox() {
        if (inclinationUnitsComboBox == null) {
            inclinationUnitsComboBox = new JComboBox();
        }
        return inclinationUnitsComboBox;
    }

    /**
     * This method initializes nsUnitsComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getNsUnitsComboBox() {
        if (nsUnitsComboBox == null) {
            nsUnitsComboBox = new JComboBox();
        }
        return nsUnitsComboBox;
    }

    /**
     * This method initializes ewCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getEwCheckBox() {
        if (ewCheckBox == null) {
            ewCheckBox = new JCheckBox();
            // The east/west curve row starts checked, like the other optional curve rows.
            ewCheckBox.setSelected(true);
            ewCheckBox.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    // Disabling only greys out the row; the text is kept and becomes visible again
                    // when the row is checked.
                    boolean isEnabled = e.getStateChange() == ItemEvent.SELECTED;
                    getEwMinTextField().setEnabled(isEnabled);
                    getEwMaxTextField().setEnabled(isEnabled);
                    getEwIncTextField().setEnabled(isEnabled);
                    getEwUnitsComboBox().setEnabled(isEnabled);
                }
            });
        }
        return ewCheckBox;
    }

    /**
     * This method initializes ewMinTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getEwMinTextField() {
        if (ewMinTextField == null) {
            ewMinTextField = new JTextField();
        }
        return ewMinTextField;
    }

    /**
     * This method initializes ewMaxTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getEwMaxTextField() {
        if (ewMaxTextField == null) {
            ewMaxTextField = new JTextField();
        }
        return ewMaxTextField;
    }

    /**
     * This method initializes ewIncTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getEwIncTextField() {
        if (ewIncTextField == null) {
            ewIncTextField = new JTextField();
        }
        return ewIncTextField;
    }

    /**
     * This method initializes ewUnitsComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getEwUnitsComboBox() {
        if (ewUnitsComboBox == null) {
            ewUnitsComboBox = new JComboBox();
        }
        return ewUnitsComboBox;
    }
    
    /**
     * This method initializes stationTypeComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getStationTypeComboBox() {
        if (stationTypeComboBox == null) {
            stationTypeComboBox = new JComboBox();
        }
        return stationTypeComboBox;
    }

    /**
     * This method initializes stationTypeCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getStationTypeCheckBox() {
        if (stationTypeCheckBox == null) {
            stationTypeCheckBox = new JCheckBox();
            // Starts checked so the station type combo is enabled on open.
            stationTypeCheckBox.setSelected(true);
            stationTypeCheckBox.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    boolean isEnabled = e.getStateChange() == ItemEvent.SELECTED;
                    // Only the combo's enabled state follows this box; its selection is still
                    // saved.
                    getStationTypeComboBox().setEnabled(isEnabled);
                }
            });
        }
        return stationTypeCheckBox;
    }
    // Validates the fields in dialog order and stops at the first failure, which shows one error
    // dialog and returns false. It returns true only when every required field has usable text.
    private boolean checkFields() {

        // Parallel arrays: the label at each index names the field at the same index, for example
        // a blank well field gives "A Well name must be given".
        String[] fields = {"name", "Well name", "Wellbore name", "Trajectory name"};
        JTextField[] textFields = {this.nameTextField, this.wellTextField, this.wellboreTextField, this.trajectoryTextField};

        int c = textFields.length;

        for (int i = 0; i < c; i++) {

            // Trimming means text of only spaces counts as empty.
            if (textFields[i].getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(this, "A " + fields[i] + " must be given", "Input Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }


        // Both offsets may be blank, but any text given must parse as a number.
        if (!this.checkNumField(this.nsOffsetTextField, "North/South Offset", true)) {
            return false;
        }
        if (!this.checkNumField(this.ewOffsetTextField, "East/West Offset", true)) {
            return false;
        }
        try {
            // Example: "10" fails the greater-than-10 test and "11" passes. Text such as "abc" or
            // "" throws NumberFormatException, and the explicit throw sends the 10 case to the
            // same catch and the same message.
            if (Integer.parseInt(this.updateTextField.getText().trim()) <=10) {
                throw new Exception();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "A valid update interval must be given (>10)", "Input Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // All three measured depth values are required because the MD curve is always written.
        if(!this.checkNumField(this.mdMinTextField, "Measured Depth Minimum", false)) {
            return false;
        }
        if(!this.checkNumField(this.mdMaxTextField, "Measured Depth Maximum", false)) {
            return false;
        }
        if(!this.checkNumField(this.mdIncTextField, "Measured Depth Increment", false)) {
            return false;
        }
        
        // An unchecked row is skipped, so stale text in its disabled fields never blocks Save.
        if(this.tvdCheckBox.isSelected()) {
            if (!this.checkNumField(this.tvdMinTextField, "True Vertical Depth Minimum", false)) {
                return false;
            }
            if (!this.checkNumField(this.tvdMaxTextField, "True Vertical Depth Maximum", false)) {
                return false;
            }
            if (!this.checkNumField(this.tvdIncTextField, "True Vertical Depth Increment", false)) {
                return false;
            }
        }
        // Only the minimum is required; a blank maximum or increment passes here and is stored as
        // null.
        if(this.azimuthCheckBox.isSelected()) {
            if (!this.checkNumField(this.azimuthMinTextField, "Azimuth Minimum", false)) {
                return false;
            }
            if (!this.checkNumField(this.azimuthMaxTextField, "Azimuth Maximum", true)) {
                return false;
            }
            if (!this.checkNumField(this.azimuthIncTextField, "Azimuth Increment", true)) {
                return false;
            }
        }
        if(this.inclinationCheckBox.isSelected()) {
            if (!this.checkNumField(this.inclinationMinTextField, "Inclination Minimum", false)) {
                return false;
            }
            if (!this.checkNumField(this.inclinationMaxTextField, "Inclination Maximum", true)) {
                return false;
            }
            if (!this.checkNumField(this.inclinationIncTextField, "Inclination Increment", true)) {
                return false;
            }
        }
        // Same rule for the north/south curve: the minimum is required, the maximum and increment
        // may be blank.
        if(this.nsCheckBox.isSelected()) {
            if (!this.checkNumField(this.nsMinTextField, "North/South Offset Minimum", false)) {
                return false;
            }
            if (!this.checkNumField(this.nsMaxTextField, "North/South Offset Maximum", true)) {
                return false;
            }
            if (!this.checkNumField(this.nsIncTextField, "North/South Offset Increment", true)) {
                return false;
            }
        }
        if(this.ewCheckBox.isSelected()) {
            if (!this.checkNumField(this.ewMinTextField, "East/West Offset Minimum", false)) {
                return false;
            }
            if (!this.checkNumField(this.ewMaxTextField, "East/West Offset Maximum", true)) {
                return false;
            }
            if (!this.checkNumField(this.ewIncTextField, "East/West Offset Increment", true)) {
                return false;
            }
        }
        // Reached only when every check above has passed.
        return true;
    }

    // Accepts text that parses as a double. When zeroIsOK is true, empty text after trimming is
    // accepted as well; when false, empty text fails because parseDouble("") throws. Examples: "
    // " passes only with true, "1e3" and "0" pass either way, and "12,5" fails either way.
    private boolean checkNumField(JTextField field, String errorMessage, boolean zeroIsOK) {

        try {
            String s = field.getText().trim();
            if (s.length()==0 && zeroIsOK) {
                return true;
            }
            // The parsed value is discarded; the call is made only to see whether it throws. It
            // also accepts "NaN" and "Infinity".
            Double.parseDouble(s);
        } catch (Exception ex) {
            // The caller's label is inserted into a fixed sentence, for example "A Azimuth Minimum
            // must be given".
            JOptionPane.showMessageDialog(this, "A " + errorMessage + " must be given", "Input Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;


    }

    /**
     * This method initializes nsOffsetUnitsComboBox
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getNsOffsetUnitsComboBox() {
        // Lazy getter like the others; populateCombos fills this combo with the length unit
        // constants.
        if (nsOffsetUnitsComboBox == null) {
            nsOffsetUnitsComboBox = new JComboBox();
        }
        return nsOffsetUnitsComboBox;
    }

    /**
     * This method initializes ewOffsetUnitsComboBox
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getEwOffsetUnitsComboBox() {
        if (ewOffsetUnitsComboBox == null) {
            ewOffsetUnitsComboBox = new JComboBox();
        }
        return ewOffsetUnitsComboBox;
    }
    
    // Opens the dialog on its own for a manual check; no config is read back when it closes.
    public static void main(String[] args) {
        
        // A null owner is passed to the Frame constructor, so the dialog has no parent window.
        SwingUserDefinedTrajectoryConfigUI ui = new SwingUserDefinedTrajectoryConfigUI(null);
        // Blocks until Save or Cancel, since the constructor made the dialog modal.
        ui.setVisible(true);
    }
    
}
