/*
 * Lets a user set up, run and watch a bulk import of WITSML data from a file or directory into a
 * WDS well. The user picks a source and, optionally, a curve version map, a report directory, type
 * and uid filters, a delay and a clean-set flag. The destination comes from a store selection
 * panel that startup adds to the options grid. Start builds a WitsmlBulkImport, registers this
 * panel as its listener and launches it. Each event it reports becomes a row in EventTableModel,
 * and the last event clears the importer so the inputs re-enable. updateButtonStates derives every
 * enabled flag and the output visibility from the importer, source file and selected connection.
 * startup and shutdown restore and save the settings in a Properties object.
 */
package com.vallavio.aberdeen.interop.tools;

import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.tools.stores.StoreSelectionPanel;
import com.vallavio.aberdeen.interop.tools.stores.StoreSelectionPanelListener;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.util.swing.FileChooserFilter;
import com.vallavio.aberdeen.util.swing.FileChooserOptions;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.AbstractTableModel;

public final class WitsmlBulkImportUI extends JPanel implements WitsmlBulkImportListener, ToolPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every key is the fully qualified class name plus a dot, so "sourceFile" is stored under
	 * "...WitsmlBulkImportUI.sourceFile" and cannot clash with keys from other tools that share
	 * the same Properties object.
	 */
	private static final String BASE_PROP = WitsmlBulkImportUI.class.getName() + ".";
	private static final String PROPERTY_SOURCE_FILE = BASE_PROP + "sourceFile";
	private static final String PROPERTY_DESTINATION = BASE_PROP + "destination";
	private static final String PROPERTY_MAP_FILE = BASE_PROP + "mapFile";
	private static final String PROPERTY_REPORT_DIR = BASE_PROP + "reportDir";
	private static final String PROPERTY_FILTER_TYPE = BASE_PROP + "witsmlFilterType";
	private static final String PROPERTY_FILTER_UID = BASE_PROP + "witsmlFilterUid";
	private static final String PROPERTY_DELAY = BASE_PROP + "delay";
	private static final String PROPERTY_CLEAN_SET = BASE_PROP + "cleanSet";

	private JLabel sourceLabel = null;
	private JTextField sourceTextField = null;
	private JButton sourceButton = null;
	private JLabel versionMapLabel = null;
	private JTextField versionMapTextField = null;
	private JButton versionMapButton = null;
	private JLabel reportLabel = null;
	private JTextField reportTextField = null;
	private JButton reportButton = null;
	private JLabel filterTypeLabel = null;
	private JComboBox filterTypeComboBox = null;
	private JLabel witsmlUidLabel = null;
	private JTextField witsmlUidTextField = null;
	private JLabel delayLabel = null;
	private JSpinner delaySpinner = null;
	private JLabel cleanSetLabel = null;
	private JCheckBox cleanSetCheckBox = null;

	private JPanel optionsPanel = null;
	private JPanel buttonPanel = null;
	private JButton startButton = null;
	private JButton stopButton = null;
	private JLabel spacerLabel = null;
	
	/**
	 * Stays null until startup or shutdown first asks for it, so updateButtonStates must check it
	 * for null before reading the selected connection.
	 */
	private StoreSelectionPanel storeSelectionPanel = null;
	private ToolUI ui = null;
	private File sourceFile = null;
	private File mapFile = null;
	private File reportDir = null;
	/**
	 * Non-null only while an import is running: set by Start and cleared by a start failure or by
	 * the final event. updateButtonStates uses it to choose between the running and idle control
	 * states.
	 */
	private WitsmlBulkImport importer = null;
	/**
	 * Once true it stays true until the panel is rebuilt, so the output table stays visible after
	 * a run ends and its rows can still be read.
	 */
	private boolean importerHasRun = false;
	private java.util.Properties props = null;
	
	private JScrollPane outputScrollPane = null;
	private JTable outputTable = null;
	private EventTableModel eventModel = null;
	
	/**
	 * Runs updateButtonStates after initialize because the buttons and output pane it reads are
	 * only built by then. With no source file and no store panel yet, Start begins disabled.
	 */
	public WitsmlBulkImportUI() {
		super();
		initialize();
		updateButtonStates();
	}
	
	/**
	 * The label fields are assigned before getOptionsPanel runs because that method adds them to
	 * the grid directly instead of through getters; a null label there would make Container.add
	 * throw.
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.fill = GridBagConstraints.BOTH;
		gridBagConstraints13.weighty = 1.0D;
		gridBagConstraints13.gridx = 0;
		gridBagConstraints13.gridy = 3;
		gridBagConstraints13.weightx = 1.0D;
		GridBagConstraints gridBagConstraints114 = new GridBagConstraints();
		gridBagConstraints114.gridx = 0;
		gridBagConstraints114.weightx = 1.0D;
		gridBagConstraints114.weighty = 1.0D;
		gridBagConstraints114.fill = GridBagConstraints.BOTH;
		gridBagConstraints114.gridy = 3;
		spacerLabel = new JLabel();
		spacerLabel.setText("");
		spacerLabel.setVisible(true);
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints6.gridy = 1;
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.fill = GridBagConstraints.BOTH;
		gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints5.weightx = 1.0D;
		gridBagConstraints5.weighty = 0.0D;
		gridBagConstraints5.gridy = 0;
		cleanSetLabel = new JLabel();
		cleanSetLabel.setText("Clean Set");
		delayLabel = new JLabel();
		delayLabel.setText("Delay (seconds)");
		witsmlUidLabel = new JLabel();
		witsmlUidLabel.setText("WITSML Uid Filter");
		filterTypeLabel = new JLabel();
		filterTypeLabel.setText("WITSML Type Filter");
		reportLabel = new JLabel();
		reportLabel.setText("Report Directory");
		versionMapLabel = new JLabel();
		versionMapLabel.setText("Curve Version Map");
		versionMapLabel.setToolTipText("");
		sourceLabel = new JLabel();
		sourceLabel.setText("WITSML Source");
		this.setSize(639, 302);
		this.setLayout(new GridBagLayout());
		this.add(getOptionsPanel(), gridBagConstraints5);
		this.add(getButtonPanel(), gridBagConstraints6);
		// The spacer and the output pane both sit in row 3 with full weight. While the pane is
		// hidden the spacer takes up the spare height, which keeps the options and buttons at the
		// top.
		this.add(spacerLabel, gridBagConstraints114);
		this.add(getOutputScrollPane(), gridBagConstraints13);		
	}
	
	private JTextField getSourceTextField() {
		if (sourceTextField == null) {
			sourceTextField = new JTextField();
			sourceTextField.setToolTipText("WITSML Data Source");
			sourceTextField.setEditable(false);
		}
		
		return sourceTextField;
	}
	
	private JButton getSourceButton() {
		if (sourceButton == null) {
			sourceButton = new JButton();
			sourceButton.setText("...");
			sourceButton.setMnemonic(KeyEvent.VK_UNDEFINED);
			sourceButton.setToolTipText("Select WITSML Data Source");
			sourceButton.setMaximumSize(new Dimension(24, 19));
			sourceButton.setMinimumSize(new Dimension(24, 19));
			sourceButton.setPreferredSize(new Dimension(24, 19));
			
			// The chooser options are built on the first click and reused afterwards, so its mode
			// and filters are set up only once.
			sourceButton.addActionListener(new java.awt.event.ActionListener() {
				FileChooserOptions options = null;
				
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (options == null) {
						options = new FileChooserOptions("Select WITSML Data Source");
						options.setMode(JFileChooser.FILES_AND_DIRECTORIES);
						
						options.addFilter(new FileChooserFilter("xml", "WITSML File"), false);
						options.addFilter(new FileChooserFilter("zip", "ZIP File"), true);
					}
					
					// Passes the current selection so a repeat choice can start from it; a null
					// result leaves the previous source untouched.
					File result = options.selectFile(WitsmlBulkImportUI.this, sourceFile);
					
					if (result != null) {						
						sourceFile = result;
						sourceTextField.setText(result.getPath());
						
						// Changing the source can change whether Start is allowed, so the button
						// states are recomputed here. The map and report choices below do not do
						// this because Start does not depend on them.
						updateButtonStates();
					}
				}
			});
		}
		
		return sourceButton;
	}
	
	/**
	 * Start needs four things: no run in progress, a chosen source, a store panel that startup has
	 * created, and a selected connection. Every other input is enabled only while no run is in
	 * progress.
	 */
	private void updateButtonStates() {
		getStartButton().setEnabled(importer == null && sourceFile != null && 
				storeSelectionPanel != null && storeSelectionPanel.getSelectedConnection() != null);
		getStopButton().setEnabled(importer != null);
		getSourceButton().setEnabled(importer == null);
		getVersionMapButton().setEnabled(importer == null);
		getReportButton().setEnabled(importer == null);
		getFilterTypeComboBox().setEnabled(importer == null);
		getWitsmlUidTextField().setEnabled(importer == null);
		getDelaySpinner().setEnabled(importer == null);
		
		// Display output only after the importer has been run
		boolean outputVisible = getOutputScrollPane().isVisible();
		boolean viewOutput = importerHasRun || importer != null;
		getOutputScrollPane().setVisible(viewOutput);
		// The layout is redone only when the pane actually changes visibility, so repeated calls
		// during a run do not relayout the panel.
		if (outputVisible != viewOutput) {
			doLayout();
		}
	}
	
	private JTextField getVersionMapTextField() {
		if (versionMapTextField == null) {
			versionMapTextField = new JTextField();
			versionMapTextField.setToolTipText("WDS Curve Version Map File to load/store");
			versionMapTextField.setEditable(false);
		}
		
		return versionMapTextField;
	}
	
	private JButton getVersionMapButton() {
		if (versionMapButton == null) {
			versionMapButton = new JButton();
			versionMapButton.setText("...");
			versionMapButton.setToolTipText("Select Curve Version Map File");
			versionMapButton.setMaximumSize(new Dimension(24, 19));
			versionMapButton.setMinimumSize(new Dimension(24, 10));
			versionMapButton.setPreferredSize(new Dimension(24, 19));
			versionMapButton.addActionListener(new java.awt.event.ActionListener() {
				FileChooserOptions options = null;
				
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (options == null) {
						options = new FileChooserOptions("Select Curve Version Map File");
						options.addFilter(new FileChooserFilter("map", "Curve Map"), true);
					}
					
					File result = options.selectFile(WitsmlBulkImportUI.this, mapFile);
					
					if (result != null) {
						mapFile = result;
						versionMapTextField.setText(result.getPath());
					}
				}
			});
		}
		
		return versionMapButton;
	}
	
	/**
	 * The panel is built with the current ui, so its first creation must follow startup's
	 * assignment of that field. Its change listener recomputes the Start state whenever the
	 * destination selection changes.
	 */
	private StoreSelectionPanel getStoreSelectionPanel() {
		if (storeSelectionPanel == null) {
			storeSelectionPanel = new StoreSelectionPanel(ui, RepositoryType.WDS, "well");
			storeSelectionPanel.addStoreSelectionPanelListener(new StoreSelectionPanelListener() {
				@Override
				public void storeSelectionChanged(StoreSelectionPanel panel) {
					updateButtonStates();
				}
			});
		}
		
		return storeSelectionPanel;
	}
	
	private JTextField getReportTextField() {
		if (reportTextField == null) {
			reportTextField = new JTextField();
			reportTextField.setText("");
			reportTextField.setEditable(false);
			reportTextField.setToolTipText("Directory to place fragment reports into");
		}
		
		return reportTextField;
	}
	
	private JButton getReportButton() {
		if (reportButton == null) {
			reportButton = new JButton();
			reportButton.setPreferredSize(new Dimension(24, 19));
			reportButton.setToolTipText("Select Report Directory");
			reportButton.setMinimumSize(new Dimension(24, 19));
			reportButton.setMaximumSize(new Dimension(24, 19));
			reportButton.setText("...");
			reportButton.addActionListener(new java.awt.event.ActionListener() {
				FileChooserOptions options = null;
				
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (options == null) {
						options = new FileChooserOptions("Select Report Directory");
						options.setMode(JFileChooser.DIRECTORIES_ONLY);
					}
					
					// DIRECTORIES_ONLY mode limits the choice to a folder. Cancelling keeps the
					// previous reportDir.
					File result = options.selectFile(WitsmlBulkImportUI.this, reportDir);
					
					if (result != null) {
						reportDir = result;
						reportTextField.setText(result.getPath());
					}
				}
			});
		}
		
		return reportButton;
	}
	
	private JComboBox getFilterTypeComboBox() {
		if (filterTypeComboBox == null) {
			filterTypeComboBox = new JComboBox();
			filterTypeComboBox.setToolTipText("WITSML Object Type Filter");
			filterTypeComboBox.setMinimumSize(new Dimension(31, 19));
			filterTypeComboBox.setMaximumSize(new Dimension(32767, 19));
			filterTypeComboBox.setPreferredSize(new Dimension(31, 19));
			// The blank first entry means "no type filter": Start and shutdown both treat an empty
			// selection as unset.
			filterTypeComboBox.addItem("");
			filterTypeComboBox.addItem("log");
			filterTypeComboBox.addItem("trajectory");
		}
		
		return filterTypeComboBox;
	}
	
	private JTextField getWitsmlUidTextField() {
		if (witsmlUidTextField == null) {
			witsmlUidTextField = new JTextField();
			witsmlUidTextField.setText("");
			witsmlUidTextField.setToolTipText("WITSML Object Uid Filter");
		}
		
		return witsmlUidTextField;
	}
	
	private JSpinner getDelaySpinner() {
		if (delaySpinner == null) {
			// Starts at 0 and steps by 1 between 0 and 60 seconds. Start passes the value to the
			// importer as an int.
			delaySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 60, 1));
		}
		
		return delaySpinner;
	}

	private JCheckBox getCleanSetCheckBox() {
		if (cleanSetCheckBox == null) {
			cleanSetCheckBox = new JCheckBox();
			cleanSetCheckBox.setToolTipText("Remove all sets from WDS Well before processing");
		}
		
		return cleanSetCheckBox;
	}
	
	/**
	 * The grid has a left group in columns 0 to 2 (label, read-only path field, "..." button) on
	 * rows 0, 2 and 3, and a right group in columns 3 and 4 (label, control) on rows 0 to 3. Row 1
	 * on the left is left empty for the store selection panel, which startup adds across three
	 * columns.
	 */
	private JPanel getOptionsPanel() {
		if (optionsPanel == null) {
			GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
			gridBagConstraints42.anchor = GridBagConstraints.WEST;
			gridBagConstraints42.gridy = 3;
			gridBagConstraints42.insets = new java.awt.Insets(5, 3, 0, 5);
			gridBagConstraints42.gridx = 4;
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.anchor = GridBagConstraints.WEST;
			gridBagConstraints41.gridx = 3;
			gridBagConstraints41.gridy = 3;
			gridBagConstraints41.insets = new java.awt.Insets(5, 10, 0, 0);
			GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
			gridBagConstraints40.anchor = GridBagConstraints.WEST;
			gridBagConstraints40.gridx = 4;
			gridBagConstraints40.gridy = 2;
			gridBagConstraints40.insets = new java.awt.Insets(5, 5, 0, 5);
			gridBagConstraints40.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
			gridBagConstraints39.anchor = GridBagConstraints.WEST;
			gridBagConstraints39.gridx = 3;
			gridBagConstraints39.gridy = 2;
			gridBagConstraints39.insets = new java.awt.Insets(5, 10, 0, 0);
			GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
			gridBagConstraints38.anchor = GridBagConstraints.WEST;
			gridBagConstraints38.gridx = 4;
			gridBagConstraints38.gridy = 1;
			gridBagConstraints38.weightx = 1.0D;
			gridBagConstraints38.insets = new java.awt.Insets(5, 5, 0, 5);
			gridBagConstraints38.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
			gridBagConstraints37.anchor = GridBagConstraints.WEST;
			gridBagConstraints37.gridx = 3;
			gridBagConstraints37.gridy = 1;
			gridBagConstraints37.insets = new java.awt.Insets(5, 10, 0, 0);
			GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
			gridBagConstraints36.anchor = GridBagConstraints.WEST;
			gridBagConstraints36.gridx = 4;
			gridBagConstraints36.gridy = 0;
			gridBagConstraints36.weightx = 1.0D;
			gridBagConstraints36.insets = new java.awt.Insets(5, 5, 0, 5);
			gridBagConstraints36.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.anchor = GridBagConstraints.WEST;
			gridBagConstraints35.gridx = 3;
			gridBagConstraints35.gridy = 0;
			gridBagConstraints35.insets = new java.awt.Insets(5, 10, 0, 0);
			GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
			gridBagConstraints34.anchor = GridBagConstraints.WEST;
			gridBagConstraints34.gridx = 2;
			gridBagConstraints34.gridy = 3;
			gridBagConstraints34.insets = new java.awt.Insets(4, 5, 0, 0);
			gridBagConstraints34.fill = GridBagConstraints.NONE;
			GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.anchor = GridBagConstraints.WEST;
			gridBagConstraints33.gridx = 1;
			gridBagConstraints33.gridy = 3;
			gridBagConstraints33.weightx = 1.0D;
			gridBagConstraints33.insets = new java.awt.Insets(5, 5, 0, 0);
			gridBagConstraints33.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.anchor = GridBagConstraints.WEST;
			gridBagConstraints31.gridy = 3;
			gridBagConstraints31.insets = new java.awt.Insets(5, 3, 0, 0);
			gridBagConstraints31.gridx = 0;
			GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.anchor = GridBagConstraints.WEST;
			gridBagConstraints28.gridx = 2;
			gridBagConstraints28.gridy = 2;
			gridBagConstraints28.insets = new java.awt.Insets(4, 5, 0, 0);
			gridBagConstraints28.fill = GridBagConstraints.NONE;
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.anchor = GridBagConstraints.WEST;
			gridBagConstraints23.gridx = 1;
			gridBagConstraints23.gridy = 2;
			gridBagConstraints23.weightx = 1.0D;
			gridBagConstraints23.insets = new java.awt.Insets(5, 5, 0, 0);
			gridBagConstraints23.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.insets = new java.awt.Insets(5, 3, 0, 0);
			gridBagConstraints16.gridy = 2;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.gridx = 2;
			gridBagConstraints15.gridy = 0;
			gridBagConstraints15.insets = new java.awt.Insets(4, 5, 0, 0);
			gridBagConstraints15.fill = GridBagConstraints.NONE;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.gridx = 1;
			gridBagConstraints14.gridy = 0;
			gridBagConstraints14.weightx = 1.0D;
			gridBagConstraints14.weighty = 0.0D;
			gridBagConstraints14.insets = new java.awt.Insets(5, 5, 0, 0);
			gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.gridy = 0;
			gridBagConstraints12.insets = new java.awt.Insets(5, 3, 0, 0);
			gridBagConstraints12.gridx = 0;
			optionsPanel = new JPanel();
			optionsPanel.setPreferredSize(new Dimension(500, 150));
			optionsPanel.setLayout(new GridBagLayout());
			optionsPanel.add(sourceLabel, gridBagConstraints12);
			optionsPanel.add(getSourceTextField(), gridBagConstraints14);
			optionsPanel.add(getSourceButton(), gridBagConstraints15);
			optionsPanel.add(versionMapLabel, gridBagConstraints16);
			optionsPanel.add(getVersionMapTextField(), gridBagConstraints23);
			optionsPanel.add(getVersionMapButton(), gridBagConstraints28);
			optionsPanel.add(reportLabel, gridBagConstraints31);
			optionsPanel.add(getReportTextField(), gridBagConstraints33);
			optionsPanel.add(getReportButton(), gridBagConstraints34);
			optionsPanel.add(filterTypeLabel, gridBagConstraints35);
			optionsPanel.add(getFilterTypeComboBox(), gridBagConstraints36);
			optionsPanel.add(witsmlUidLabel, gridBagConstraints37);
			optionsPanel.add(getWitsmlUidTextField(), gridBagConstraints38);
			optionsPanel.add(delayLabel, gridBagConstraints39);
			optionsPanel.add(getDelaySpinner(), gridBagConstraints40);
			optionsPanel.add(cleanSetLabel, gridBagConstraints41);
			optionsPanel.add(getCleanSetCheckBox(), gridBagConstraints42);

		}
		
		return optionsPanel;
	}
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.add(getStartButton(), null);
			buttonPanel.add(getStopButton(), null);
		}
		
		return buttonPanel;
	}
	private JButton getStartButton() {
		if (startButton == null) {
			startButton = new JButton();
			startButton.setText("Start");
			startButton.setEnabled(false);
			startButton.setToolTipText("Start Processing");
			startButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clearing first means the table and its running total cover only the run that
					// is about to start.
					eventModel.clear();
					
					try {
						WDSConnectionData data = (WDSConnectionData)
							getStoreSelectionPanel().getSelectedConnection();
						// The destination well is addressed by the "study" and "well" entries of
						// the connection's id map together with its host name.
						Map witsmlData = data.getID();
						WDSDataItem destination = new WDSDataItem(
								"well", 
								(String)witsmlData.get("study"),
								data.getHostName(),
								(String)witsmlData.get("well"),
								"",
								"",
								null);
						
						importer = new WitsmlBulkImport(sourceFile.toString(), 
								destination, 
								((Number)getDelaySpinner().getValue()).intValue());
						
						if (mapFile != null) {
							importer.setVersionMapFile(mapFile);
						}
						
						if (reportDir != null) {
							importer.setReportDir(reportDir);
						}
						
						String filterType = (String)getFilterTypeComboBox().getSelectedItem();
						
						if (filterType != null && filterType.length() > 0) {
							importer.setWITSMLFilterType(filterType);
						}
						
						// Surrounding spaces are trimmed off the uid, so a field that holds only
						// whitespace applies no uid filter.
						String filterUid = getWitsmlUidTextField().getText().trim();
						
						if (filterUid != null && filterUid.length() > 0) {
							importer.setWITSMLFilterUid(filterUid);
						}
						
						// The WITSML context is always 1.3.1 and there is no control for changing
						// it.
						importer.setWITSMLContext(WITSMLContext.VERSION_1_3_1);
						importer.setRemoveSets(getCleanSetCheckBox().isSelected());
						// The listener is registered before start so that events from the start of
						// the run onward reach this panel.
						importer.addListener(WitsmlBulkImportUI.this);
						importer.start();
						
						// This is set only after start returns without an exception, so a failed
						// launch does not reveal an empty output table.
						importerHasRun = true;
					} catch (Exception exception) {
						exception.printStackTrace();
						// On any failure the stack trace is printed and the importer is dropped,
						// so the following updateButtonStates returns the panel to its idle state.
						importer = null;
					}
					
					updateButtonStates();
				}
			});
		}
		
		return startButton;
	}
	private JButton getStopButton() {
		if (stopButton == null) {
			stopButton = new JButton();
			stopButton.setText("Stop");
			stopButton.setToolTipText("Stop Processing");
			stopButton.setEnabled(false);
			stopButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						if (importer != null) {
							// Stop only raises the shutdown flag. The importer field stays set,
							// and the controls stay disabled, until the importer's final event
							// arrives in witsmlBulkImportEvent.
							importer.setShutdownFlag(true);
						}
					} catch (Exception exception) {
						// Do nothing
					}
				}
			});
		}
		
		return stopButton;
	}
	
	private JScrollPane getOutputScrollPane() {
		if (outputScrollPane == null) {
			outputScrollPane = new JScrollPane();
			// Both scroll bars are always shown, and the pane starts hidden until
			// updateButtonStates finds a run in progress or finished.
			outputScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			outputScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			outputScrollPane.setVisible(false);
			outputScrollPane.setViewportView(getOutputTable());
		}
		return outputScrollPane;
	}

	private JTable getOutputTable() {
		if (outputTable == null) {
			// The model is created together with the table, and initialize calls this through
			// getOutputScrollPane, so eventModel is non-null once the constructor returns. Start
			// and the event listener both rely on that.
			eventModel = new EventTableModel();
			outputTable = new JTable(eventModel);
		}
		return outputTable;
	}
	
	/**
	 * Shows the panel alone in a frame. startup is never called, so no store panel is created and
	 * Start stays disabled.
	 */
	public static void main(String[] args) {
		WitsmlBulkImportUI ui = new WitsmlBulkImportUI();
		JFrame frame = new JFrame("WITSML Bulk Import Test");
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				super.windowClosing(arg0);
			}
		});
		frame.getContentPane().add(ui);
		frame.setSize(640, 480);
		frame.setVisible(true);
	}

	/**
	 * New events are inserted at index 0, so the newest row is always on top. totalTime adds up
	 * the times of every event except status 4 so that the stopped row can show the total for the
	 * run.
	 */
	class EventTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -5198715882862148305L;
		private String[] COLUMN_NAMES = { "Index", "Fragment ID", "Status", "Time (s)" };
		private Vector<WitsmlBulkImportEvent> events = new Vector<WitsmlBulkImportEvent>();
		private long totalTime = 0;

		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		public int getRowCount() {
			return events.size();
		}

		/**
		 * Status 4 rows leave the Index and Fragment ID cells empty (null). An unknown status
		 * shows its time in seconds in the Status column instead of a label. A column index
		 * outside 0 to 3 returns null.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			WitsmlBulkImportEvent event = events.get(rowIndex);
			Object result = null;
		
			// Status 4 marks the final "stopped" event, which carries the total time
			switch (columnIndex) {
			case 0:
				if (event.getStatus() != 4) {
					result = Integer.toString(event.getIndex());
				}
				
				break;
			
			case 1:
				if (event.getStatus() != 4) {
					result = event.getName();
				}
				
				break;
				
			case 2:
				switch (event.getStatus()) {
				case 3:
					result = "Failed";
					break;
				case 1:
					result = "Processed";
					break;
				case 2:
					result = "Skipped";
					break;
				case 4:
					result = "Stopped";
					break;
				default:
					// Times are divided by 1000 and shown as seconds, so a time of 2500 is shown
					// as "2.5".
					result = String.valueOf(event.getTime() / 1000.0f);
					break;
				}
				
				break;
				
			case 3:
				if (event.getStatus() != 4) {
					result = String.valueOf(event.getTime() / 1000.0f);
				} else {
					// For example, two earlier events of 1200 and 800 give a totalTime of 2000, so
					// the stopped row shows "2.0".
					result = String.valueOf(totalTime / 1000.0f);
				}
				
				break;
			}
			
			return result;
		}

		public final void addEvent(
				WitsmlBulkImportEvent event) 
		{
			// Because each event goes in at the head, the insert notice below always names row 0
			// only.
			events.add(0, event);
			
			// A status 4 event is left out of the sum so that its own time is not added on top of
			// the total it displays.
			if (event.getStatus() != 4) {
				totalTime += event.getTime();
			}
			
			fireTableRowsInserted(0, 0);
		}

		public final void clear() {
			events.clear();
			totalTime = 0;
			// Sends a full data-changed event because every row is removed at once.
			fireTableDataChanged();
		}
	}
	
	@Override
	public void witsmlBulkImportEvent(WitsmlBulkImportEvent event) {
		eventModel.addEvent(event);
		
		// The run counts as over on a status 4 event or when the zero-based index reaches the last
		// fragment; for a count of 5 that is index 4. Either case drops the importer.
		if (event.getStatus() == 4 || event.getIndex() + 1 == event.getCount()) {
			importer = null;
		}
		
		// Controls are recomputed only when the run has ended, which skips the work on each
		// intermediate fragment event.
		if (importer == null) {
			updateButtonStates();
		}
	}

	@Override
	public final void shutdown(java.util.Properties p)
	{
		// A null Properties object saves nothing. Otherwise each setting is either written or
		// removed, so an option cleared since the last save does not come back on the next
		// startup.
		if (p != null) {
			if (sourceFile != null) {
				p.setProperty(PROPERTY_SOURCE_FILE, sourceFile.getPath());
			} else {
				p.remove(PROPERTY_SOURCE_FILE);
			}
			
			WDSConnectionData wdsData = 
				(WDSConnectionData)getStoreSelectionPanel().getSelectedConnection();
			
			if (wdsData != null) {
				// The connection's id is saved as a string. startup reads it back with
				// Long.valueOf, so that string must be a decimal long.
				p.setProperty(PROPERTY_DESTINATION, wdsData.getId().toString());
			} else {
				p.remove(PROPERTY_DESTINATION);
			}
			
			if (mapFile != null) {
				p.setProperty(PROPERTY_MAP_FILE, mapFile.getPath());
			} else {
				p.remove(PROPERTY_MAP_FILE);
			}
			
			if (reportDir != null) {
				p.setProperty(PROPERTY_REPORT_DIR, reportDir.getPath());
			} else {
				p.remove(PROPERTY_REPORT_DIR);
			}
			
			String filterType = (String)getFilterTypeComboBox().getSelectedItem();
			
			if (filterType != null && filterType.length() > 0) {
				p.setProperty(PROPERTY_FILTER_TYPE, filterType);
			} else {
				p.remove(PROPERTY_FILTER_TYPE);
			}
			
			// Unlike Start, this saves the uid untrimmed, exactly as it appears in the field.
			String filterUid = getWitsmlUidTextField().getText();
			
			if (filterUid != null && filterUid.length() > 0) {
				p.setProperty(PROPERTY_FILTER_UID, filterUid);
			} else {
				p.remove(PROPERTY_FILTER_UID);
			}
			
			p.setProperty(PROPERTY_DELAY, getDelaySpinner().getValue().toString());
			// Saved as "true" or "false", which Boolean.parseBoolean reads back in startup.
			p.setProperty(PROPERTY_CLEAN_SET, 
					Boolean.toString(getCleanSetCheckBox().isSelected()));
		}
	}

	@Override
	public final void startup(
			ToolUI ui,
			java.util.Properties p)
	{
		// ui must be set before getStoreSelectionPanel is first called below, because the store
		// panel is built with it.
		this.ui = ui;
		this.props = p;
		
		GridBagConstraints wdsConstraints = new GridBagConstraints();
		wdsConstraints.anchor = GridBagConstraints.WEST;
		wdsConstraints.gridy = 1;
		wdsConstraints.insets = new java.awt.Insets(5, 3, 0, 0);
		wdsConstraints.gridx = 0;
		wdsConstraints.gridwidth = 3;
		wdsConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		JLabel storeLabel = getStoreSelectionPanel().getStoreLabel();
		
		storeLabel.setText("WDS Destination");
		// The store label is given the version map label's width so that the destination row lines
		// up with the labels in column 0.
		storeLabel.setPreferredSize(versionMapLabel.getPreferredSize());
		storeLabel.setMinimumSize(versionMapLabel.getPreferredSize());
		getOptionsPanel().add(
				getStoreSelectionPanel(), wdsConstraints);
		
		if (props != null) {
			String source = props.getProperty(PROPERTY_SOURCE_FILE);
			
			if (source != null) {
				sourceFile = new File(source);
				getSourceTextField().setText(source);
			}
			
			String destination = props.getProperty(
					PROPERTY_DESTINATION);
			
			if (destination != null) {
				// The saved id is turned back into a data store through ui, and that store becomes
				// the selected connection.
				getStoreSelectionPanel().setSelectedConnection(ui.getDataStore(Long.valueOf(destination)));
			}
			
			String map = props.getProperty(
					PROPERTY_MAP_FILE);
			
			if (map != null) {
				mapFile = new File(map);
				getVersionMapTextField().setText(map);
			}
			
			String reportPath = props.getProperty(
					PROPERTY_REPORT_DIR);
			
			if (reportPath != null) {
				reportDir = new File(reportPath);
				getReportTextField().setText(reportPath);
			}
			
			String filterType = props.getProperty(PROPERTY_FILTER_TYPE);
			
			if (filterType != null) {
				getFilterTypeComboBox().setSelectedItem(filterType);
			}
			
			String filterUid = props.getProperty(PROPERTY_FILTER_UID);
			
			if (filterUid != null) {
				getWitsmlUidTextField().setText(filterUid);
			}
			
			String delay = props.getProperty(PROPERTY_DELAY);
			
			if (delay != null) {
				try {
					// Values that do not parse, or that fall outside the spinner's 0 to 60 range
					// (for which JSpinner.setValue throws), are ignored, and the spinner keeps its
					// current value.
					getDelaySpinner().setValue(Integer.parseInt(delay));
				} catch (Exception e) {
					// Ignore any bad values
				}
			}
			
			String cleanSet = props.getProperty(PROPERTY_CLEAN_SET);
			
			if (cleanSet != null) {
				getCleanSetCheckBox().setSelected(Boolean.parseBoolean(cleanSet));
			}
			
			// Runs once everything is restored, so a saved source and destination can enable Start
			// right away. When props is null, this call is skipped.
			updateButtonStates();
		}
	}
}
