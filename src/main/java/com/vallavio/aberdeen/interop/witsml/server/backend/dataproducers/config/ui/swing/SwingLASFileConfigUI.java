/*
 * Modal Swing dialog for a LAS file data producer configuration, with fields for name,
 * description, LAS filename, update interval and reference increment. createConfig and editConfig
 * open the dialog, block until it is disposed, then inspect userCancelled. They copy field values
 * into a configuration only when Save was accepted. Save first runs checkFields, which rejects
 * blank names, missing files, intervals of 10 or less and increments of 0 or less. The lazy
 * getters build the widget tree once during initialize, and a Browse button fills the filename
 * field through a file chooser that filters with LASFileFilter.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.swing;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.LASFileProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public final class SwingLASFileConfigUI extends JDialog implements SwingDataProducerUI<LASFileProducerConfig> {

    private static final long serialVersionUID = 4492690608776964939L;
    private JPanel jContentPane = null;
    private JPanel buttonPanel = null;
    private JButton saveButton = null;
    private JButton cancelButton = null;
    private JPanel mainPanel = null;
    private JLabel nameLabel = null;
    private JLabel descriptionLabel = null;
    private JLabel filenameLabel = null;
    private JLabel updateIntervalLabel = null;
    private JLabel updateIncrementLabel = null;
    private JTextField nameTextField = null;
    private JTextField descriptionTextField = null;
    private JTextField updateIntervalTextField = null;
    private JTextField updateIncrementTextField = null;
    private JTextField filenameTextField = null;
    private JButton selectFileButton = null;

    /**
     * Shared between the button listeners and the show-then-read methods. It starts true, so
     * closing the window before Save is ever accepted counts as a cancel.
     */
    private boolean userCancelled = true;

    /**
     * This is the default constructor
     */
    public SwingLASFileConfigUI() throws HeadlessException {
        // A modal dialog is what makes setVisible(true) block in createConfig and editConfig until
        // the dialog is disposed.
        super();
        setModal(true);
        initialize();
    }

    public SwingLASFileConfigUI(java.awt.Frame owner) throws HeadlessException {
        // The boolean argument makes the dialog modal, as setModal does in the other constructor.
        super(owner, true);
        initialize();
    }

    /**
     * Interval and increment are parsed after trimming, so text that is not a number throws, and
     * the callers wrap that as DataProducerUIException.
     */
    private void copyToConfig(LASFileProducerConfig config) throws Exception {

        // Text fields are copied as typed, including surrounding blanks. Only the interval is
        // trimmed before parsing.
        config.setName(this.nameTextField.getText());
        config.setDescription(this.descriptionTextField.getText());
        config.setLasFileName(this.filenameTextField.getText());
        config.setInterval(Integer.parseInt(this.updateIntervalTextField.getText().trim()));
        config.setIncrement(Double.parseDouble(this.updateIncrementTextField.getText()));

    }

    /**
     * Loads the configuration into the fields. Null strings leave the matching field's current
     * text in place, while interval and increment are always written.
     */
    private void copyFromConfig(LASFileProducerConfig config) throws Exception {

        String name = config.getName();
        if (name!=null) this.nameTextField.setText(name);

        String description = config.getDescription();
        if (description!=null) this.descriptionTextField.setText(description);

        String lasFilename = config.getLasFileName();
        if (lasFilename!=null) this.filenameTextField.setText(lasFilename);

        // Numbers are shown in Java's default text form, for example 30 and 0.5, which the parse
        // calls in copyToConfig and checkFields read back.
        this.updateIntervalTextField.setText(Integer.toString(config.getInterval()));
        this.updateIncrementTextField.setText(Double.toString(config.getIncrement()));

    }

    /**
     * Returns a new configuration filled from the fields, or null if the user cancelled. A parse
     * failure while copying is wrapped as DataProducerUIException.
     */
    public LASFileProducerConfig createConfig() throws DataProducerUIException {

        // Show dialog, return is blocked until user closes dialog
        setVisible(true);
        // When the user cancels, nothing is constructed.
        if (this.userCancelled) return null;

        // Construct and populate the configuration
        LASFileProducerConfig config = new LASFileProducerConfig();
        try {
            copyToConfig(config);
        } catch (Exception ex) {
            throw new DataProducerUIException("Failed to copy data to configuration", ex);
        }

        return config;
    }

    /**
     * Fills the dialog from config, shows it, and on Save writes the edited values back into the
     * same object and returns true. On cancel it returns false and leaves config untouched.
     */
    public boolean editConfig(LASFileProducerConfig config) throws DataProducerUIException {

        // Populate UI with current data
        try {
            // A failure here happens before the dialog is shown.
            copyFromConfig(config);
        } catch (Exception ex) {
            throw new DataProducerUIException("Failed to copy data from configuration", ex);
        }

        // Show dialog, return is blocked until user closes dialog
        setVisible(true);
        if (this.userCancelled) return false;

        // Now the configuration object is updated
        try {
            // The caller's object is modified in place.
            copyToConfig(config);
        } catch (Exception ex) {
            throw new DataProducerUIException("Failed to copy data to configuration", ex);
        }

        return true;
    }

    public LASFileProducerConfig getConfig() throws DataProducerUIException {
        return null;
    }

    public void setConfig(LASFileProducerConfig config) throws DataProducerUIException {
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Fixed initial size and title. The content pane is built once through the lazy getters,
        // which create every widget before the dialog is first shown.
        this.setSize(449, 237);
        this.setTitle("LAS File Data Producer");
        this.setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            // Buttons sit along the bottom edge and the form fills the rest of the dialog.
            jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
            jContentPane.add(getMainPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes buttonPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            // Both buttons share one grid row in add order, with Save first. Only Cancel gets the
            // 5-pixel insets.
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.anchor = GridBagConstraints.EAST;
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.anchor = GridBagConstraints.EAST;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(getSaveButton(), gridBagConstraints2);
            buttonPanel.add(getCancelButton(), gridBagConstraints1);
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
            saveButton.setToolTipText("Save Changes");
            saveButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // If validation fails, checkFields has already shown an error and the dialog
                    // stays open. Success marks the result as accepted and disposes the dialog,
                    // which releases the blocked setVisible call.
                    if (checkFields()) {
                        userCancelled = false;
                        SwingLASFileConfigUI.this.dispose();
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
            cancelButton.setToolTipText("Abandon Changes");
            cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Disposing ends the modal wait, and the caller then sees the cancel through
                    // userCancelled.
                    userCancelled = true;
                    SwingLASFileConfigUI.this.dispose();
                }
            });
        }
        return cancelButton;
    }

    /**
     * This method initializes mainPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getMainPanel() {
        if (mainPanel == null) {
            // The form is a grid with labels in column 0 and fields in column 1. Rows run name,
            // description, filename, interval and increment. The Browse button sits at column 2 on
            // the filename row.
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 2;
            gridBagConstraints11.insets = new Insets(5, 5, 0, 5);
            gridBagConstraints11.gridy = 2;
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints10.gridy = 2;
            gridBagConstraints10.weightx = 1.0D;
            gridBagConstraints10.anchor = GridBagConstraints.WEST;
            gridBagConstraints10.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints10.gridx = 1;
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints8.gridy = 4;
            gridBagConstraints8.weightx = 1.0D;
            gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
            // Only the last row takes extra vertical space, and its NORTHWEST anchors keep the
            // rows packed at the top when the dialog grows.
            gridBagConstraints8.weighty = 1.0D;
            gridBagConstraints8.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints8.gridx = 1;
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints7.gridy = 3;
            gridBagConstraints7.weightx = 1.0D;
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            gridBagConstraints7.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints7.gridx = 1;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.gridy = 1;
            gridBagConstraints4.weightx = 1.0;
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            // Name and description span columns 1 and 2, so they line up with the filename field
            // plus the Browse button.
            gridBagConstraints4.gridwidth = 2;
            gridBagConstraints4.insets = new Insets(5, 5, 0, 5);
            gridBagConstraints4.gridx = 1;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.weightx = 1.0;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.gridwidth = 2;
            gridBagConstraints3.insets = new Insets(5, 5, 0, 5);
            gridBagConstraints3.gridx = 1;
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints6.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints6.gridy = 4;
            // Each label is created here rather than lazily, just before its constraint is used.
            // The text fields come from their lazy getters in the add calls below.
            updateIncrementLabel = new JLabel();
            updateIncrementLabel.setText("Ref Increment (per update)");
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.gridx = 0;
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints5.gridy = 3;
            updateIntervalLabel = new JLabel();
            updateIntervalLabel.setText("Update Interval (s)");
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints2.gridy = 2;
            filenameLabel = new JLabel();
            filenameLabel.setText("LAS Filename");
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints1.gridy = 1;
            descriptionLabel = new JLabel();
            descriptionLabel.setText("Description");
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints.gridy = 0;
            nameLabel = new JLabel();
            nameLabel.setText("Name");
            mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            mainPanel.add(nameLabel, gridBagConstraints);
            mainPanel.add(descriptionLabel, gridBagConstraints1);
            mainPanel.add(filenameLabel, gridBagConstraints2);
            mainPanel.add(updateIntervalLabel, gridBagConstraints5);
            mainPanel.add(updateIncrementLabel, gridBagConstraints6);
            // Fields are added through getters, so the same instances later read by copyToConfig
            // and checkFields are the ones placed in the grid.
            mainPanel.add(getNameTextField(), gridBagConstraints3);
            mainPanel.add(getDescriptionTextField(), gridBagConstraints4);
            mainPanel.add(getUpdateIntervalTextField(), gridBagConstraints7);
            mainPanel.add(getUpdateIncrementTextField(), gridBagConstraints8);
            mainPanel.add(getFilenameTextField(), gridBagConstraints10);
            mainPanel.add(getSelectFileButton(), gridBagConstraints11);
        }
        return mainPanel;
    }

    /**
     * This method initializes nameTextField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getNameTextField() {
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
     * This method initializes updateIntervalTextField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getUpdateIntervalTextField() {
        if (updateIntervalTextField == null) {
            updateIntervalTextField = new JTextField();
        }
        return updateIntervalTextField;
    }

    /**
     * This method initializes updateIncrementTextField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getUpdateIncrementTextField() {
        if (updateIncrementTextField == null) {
            updateIncrementTextField = new JTextField();
        }
        return updateIncrementTextField;
    }

    /**
     * This method initializes filenameTextField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getFilenameTextField() {
        if (filenameTextField == null) {
            filenameTextField = new JTextField();
        }
        return filenameTextField;
    }

    /**
     * This method initializes selectFileButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getSelectFileButton() {
        if (selectFileButton == null) {
            selectFileButton = new JButton();
            selectFileButton.setText("Browse");
            selectFileButton.setToolTipText("Select LAS File");
            selectFileButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The current text is kept, so dismissing the chooser leaves the field
                    // unchanged.
                    String filename = filenameTextField.getText();

                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setDialogTitle("Open File");
                    // An empty extension matches every file name, so the second filter accepts all
                    // files. The LAS filter is preselected.
                    LASFileFilter lasFileFilter = new LASFileFilter("LAS Files", ".las");
                    LASFileFilter allFileFilter = new LASFileFilter("All Files", "");
                    fileChooser.addChoosableFileFilter(lasFileFilter);
                    fileChooser.addChoosableFileFilter(allFileFilter);
                    fileChooser.setFileFilter(lasFileFilter);

                    if (filename!=null) {
                        File currentFile = new File(filename);
                        // The current file is preselected only if it exists, which lets the
                        // chooser open in that file's folder.
                        if (currentFile.exists()) fileChooser.setSelectedFile(currentFile);
                    }

                    // Passing null gives the chooser no parent window. Only an approved choice
                    // with a selected file replaces the filename.
                    int returnVal = fileChooser.showOpenDialog(null);
                    if (returnVal==JFileChooser.APPROVE_OPTION) {
                        File f = fileChooser.getSelectedFile();
                        if (f!=null) filename = f.getPath();
                    }

                    filenameTextField.setText(filename);
                }
            });
        }
        return selectFileButton;
    }

    /**
     * Validates all fields in order and stops at the first failure, showing a modal error and
     * returning false. Exceptions are used inside each try to route every bad case for a field to
     * that field's single message.
     */
    private boolean checkFields() {

        // Verify a valid name is given
        String name = nameTextField.getText();
        // Whitespace-only names are rejected, because the text is trimmed before the length test.
        if (name.trim().length()==0) {
            JOptionPane.showMessageDialog(this, "A name must be given", "Input Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Verify the given LAS file exists
        try {
            File f = new File(filenameTextField.getText());
            // isFile is false for a directory or a missing path, and an empty field resolves to a
            // path that is not a file. All of these lead to the file error.
            if (!f.isFile()) throw new Exception();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "A valid LAS file must be given", "Input Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Verify the update interval is a valid number > 10
        try {
            String interval = updateIntervalTextField.getText().trim();
            Integer i = Integer.parseInt(interval);
            // The bound is exclusive, so 10 is rejected and 11 is accepted. A non-integer such as
            // 12.5 fails the parse and gets the same message.
            if (i<=10) throw new Exception();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "A valid update interval must be given (>10)", "Input Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Verify the update increment is a valid number > 0.0
        try {
            String increment = updateIncrementTextField.getText().trim();
            Double d = Double.parseDouble(increment);
            // Again exclusive: 0 and negatives are rejected, and 0.25 passes.
            if (d<=0.0) throw new Exception();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "A valid reference update increment must be given (>0.0)", "Input Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * File chooser filter that matches by name suffix and labels itself with that suffix.
     */
    public class LASFileFilter extends FileFilter {

        public LASFileFilter(String name, String extension) {
            this.name = name;
            this.extension = extension;
        }

        public boolean accept(File f) {
            boolean directory = f.isDirectory();
            // Directories always pass so the user can navigate into them.
            if (directory) return true;

            boolean acceptable = true;
            // The match is a case-sensitive suffix test, so ".las" accepts well.las but not
            // WELL.LAS. A null extension accepts every file.
            if (extension!=null) acceptable = f.getName().endsWith(extension);
            return acceptable;
        }

        public String getDescription() {
            // Yields, for example, "LAS Files (*.las)", or "All Files (*)" for the empty
            // extension.
            String extPart = extension!=null?extension:"";
            return name+" (*"+extPart+")";
        }

        String name;
        String extension;

    }

}
