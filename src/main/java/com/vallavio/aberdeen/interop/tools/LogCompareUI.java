/*
 * Lets the user pick a WDS set, run a LogCompare on it and browse the result, with one tab per
 * comparison. The selector and Compare button sit in a top row that only startup adds. So main,
 * which never calls startup, shows just the empty tab area. Each comparison tab is a LogPairPanel.
 * Its list shows every log pair with a status icon. Selecting a pair fills read-only detail fields
 * and hands the same pair to two table models. One model lists the depth ranges that differ. The
 * other lays out the raw frame values of the low and high versions side by side and highlights
 * rows that fall inside a difference.
 */
package com.vallavio.aberdeen.interop.tools;

import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.tools.stores.StoreSelectionPanel;
import com.vallavio.aberdeen.interop.tools.stores.StoreSelectionPanelListener;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Properties;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public final class LogCompareUI extends JPanel implements ToolPanel {
	private static final long	serialVersionUID	= 44024804953484332L;

	static {
		// These are set process-wide once, when the class is loaded, so any code that reads these
		// properties after that sees false.
		System.setProperty("com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel.showConstants", "false");
		System.setProperty("com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel.showComments", "false");
		System.setProperty("com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel.showWellHeaderSet", "false");
		System.setProperty("com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel.showReferenceSet", "false");
	}

	/**
	 * Holds one tab per comparison run; created by initialize so the same pane is both laid out
	 * and later given tabs.
	 */
	private JTabbedPane jTabbedPane = null;
	private StoreSelectionPanel storeSelectionPanel = null;
	private JPanel topPanel = null;
	private JButton compareButton = null;
	/**
	 * Null until startup runs; getStoreSelectionPanel passes whatever value this has on its first
	 * call, so startup must set it before the top panel is built.
	 */
	private ToolUI ui = null;

	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane() {
		if (this.jTabbedPane == null) {
			this.jTabbedPane = new JTabbedPane();
		}
		return this.jTabbedPane;
	}
	
	/**
	 * Any exception, from building the comparison or from the tab code, is only printed, and no
	 * tab is added for it.
	 */
	private void doCompare(final WDSConnectionData conn) {
		try {
			final LogCompare comp = new LogCompare(conn);
			final LogPairPanel lpp = new LogPairPanel(comp);
			// Read before adding, so this count is exactly the index the new tab gets, and
			// selecting it brings the new comparison to the front.
			final int tabCount = getJTabbedPane().getTabCount();
			final Map id = conn.getID();
			// The title joins the "well" and "set" entries of the connection id, e.g. "W1/S2"; a
			// missing key shows as "null".
			getJTabbedPane().add(((String) id.get("well") + "/" + (String) id.get("set")), lpp);
			getJTabbedPane().setSelectedIndex(tabCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(final String[] args) {
		// Builds the frame on the event thread; startup is never called here, so no store selector
		// or Compare button appears.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JFrame frame = new JFrame();
				frame.setContentPane(new LogCompareUI());
				frame.setSize(640, 480);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * This is the default constructor
	 */
	public LogCompareUI() {
		super();
		this.initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(450, 326);
		this.setFont(new Font("Arial", Font.PLAIN, 12));
		this.setLayout(new BorderLayout());
		// Only the tab area goes in here; the selector row is added to NORTH by startup.
		this.add(this.getJTabbedPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes topPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTopPanel() {
		if (this.topPanel == null) {
			this.topPanel = new JPanel();
			this.topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			this.topPanel.add(this.getStoreSelectionPanel());
			this.topPanel.add(this.getCompareButton());
		}
		return this.topPanel;
	}

	/**
	 * This method initializes compareButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCompareButton() {
		// The field is assigned before getStoreSelectionPanel is called below, so any nested call
		// back into this getter returns this same button instead of building another.
		if (this.compareButton == null) {
			this.compareButton = new JButton("Compare");
			this.compareButton.setToolTipText("Compare Logs Within Chosen Set");
			// Sets the initial state from the current selection; after that the listener installed
			// in getStoreSelectionPanel keeps it in step.
			this.compareButton.setEnabled(this.getStoreSelectionPanel().getSelectedConnection() != null);
			this.compareButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent evt) {
					// The panel is built for RepositoryType.WDS, and this cast relies on its
					// connections being WDSConnectionData; a null selection does nothing.
					final WDSConnectionData wdsConn = (WDSConnectionData) getStoreSelectionPanel().getSelectedConnection();
					if (wdsConn != null)
						doCompare(wdsConn);
				}	
			});
		}
		return this.compareButton;
	}

	/**
	 * This method initializes storeSelectionPanel	
	 * 	
	 * @return com.vallavio.aberdeen.interop.tools.stores.StoreSelectionPanel	
	 */
	private StoreSelectionPanel getStoreSelectionPanel() {
		if (this.storeSelectionPanel == null) {
			// Uses the ui field as it is at first call, which is null if reached before startup.
			this.storeSelectionPanel = new StoreSelectionPanel(ui, RepositoryType.WDS, "set");
			this.storeSelectionPanel.addStoreSelectionPanelListener(new StoreSelectionPanelListener() {
				public void storeSelectionChanged(StoreSelectionPanel panel) {
					getCompareButton().setEnabled(panel.getSelectedConnection() != null);
				}
			});
		}
		return this.storeSelectionPanel;
	}

	public final void shutdown(final Properties props) {}

	public final void startup(final ToolUI ui, final Properties props) {
		// The ui must be stored before getTopPanel, because that lazily creates the selection
		// panel with it; a second startup call reuses the same top panel.
		this.ui = ui;
		this.add(this.getTopPanel(), java.awt.BorderLayout.NORTH);
	}
	
	/**
	 * Shows one LogCompare result: pair list on the left, details and tables on the right, all
	 * driven by the selected pair.
	 */
	public final class LogPairPanel extends JPanel {
		private static final long	serialVersionUID	= 1L;

		private JList pairList = null;
		private JPanel mainPanel = null;
		private JPanel pairDetailPanel = null;
		private JScrollPane diffPanel = null;
		private JLabel logLabel = null;
		private JTextField logTextField = null;
		private JLabel lowLabel = null;
		private JTextField lowTextField = null;
		private JLabel highLabel = null;
		private JTextField highTextField = null;
		private JLabel startLabel = null;
		private JTextField startTextField = null;
		private JLabel endLabel = null;
		private JTextField endTextField = null;
		private JTabbedPane tabbedPane = null;
		private JScrollPane rawPane = null;
		private RawTableModel rawTableModel = null;
		private JTable rawTable = null;
		private DiffTableModel tableModel = null;

		private JTable table = null;
		private JPanel titlePanel = null;
		private LogCompare compare = null;
		/**
		 * Creates a panel showing the log pairs of the given comparison.
		 */
		public LogPairPanel(final LogCompare compare) {
			super();
			this.compare = compare;
			this.initialize();
		}

		/**
		 * This method initializes this
		 * 
		 * @return void
		 */
		private void initialize() {
			this.setSize(349, 248);
			this.setLayout(new BorderLayout());
			this.add(this.getTitlePanel(), BorderLayout.NORTH);
			// A height of 0 is harmless because BorderLayout stretches the WEST component to the
			// full height; only the 150 width matters.
			final JScrollPane pairScrollPane = new JScrollPane(this.getPairList());
			pairScrollPane.setPreferredSize(new Dimension(150, 0));
			this.add(pairScrollPane, BorderLayout.WEST);
			// Building the main panel creates the detail text fields that setPair writes to
			// directly, so this must happen before any list selection can arrive.
			this.add(this.getMainPanel(), BorderLayout.CENTER);
		}

		/**
		 * This method initializes titlePanel	
		 * 	
		 * @return javax.swing.JPanel	
		 */
		private JPanel getTitlePanel() {
			if (this.titlePanel == null) {
				this.titlePanel = new JPanel();
				this.titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				this.titlePanel.add(new JLabel("Log Pairs"));
				final JButton removeButton = new JButton("Remove");
				removeButton.setToolTipText("Remove Comparison");
				removeButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// Removes only this comparison's tab from the outer pane.
						getJTabbedPane().remove(LogPairPanel.this);
					}
				});
				this.titlePanel.add(removeButton);
			}
			return this.titlePanel;
		}

		/**
		 * This method initializes pairList        
		 * 
		 * @return javax.swing.JList        
		 */
		private JList getPairList() {
			if (this.pairList == null) {
				// A null pair collection from the comparison gives an empty list rather than a
				// failure.
				Object[] oa = null;
				if (this.compare.getPairs() != null)
					oa = compare.getPairs().toArray();
				else oa = new Object[0];
				this.pairList = new JList(oa);
				this.pairList.setCellRenderer(new PairRenderer());
				this.pairList.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(final ListSelectionEvent evt) {
						// The selected value is null when the selection is cleared; this fires for
						// every selection event, including while a selection is still being
						// adjusted, and the models ignore a repeat of the same pair.
						final LogCompare.Pair p = (LogCompare.Pair) pairList.getSelectedValue();
						setPair(p);
					}
				});
			}
			return this.pairList;
		}
		
		/**
		 * Null clears every field; NaN first or last index values show as blank; the versions are
		 * shown as plain integers. Both table models then receive the same pair, including null.
		 */
		private void setPair(final LogCompare.Pair p) {
			if (p == null) {
				this.logTextField.setText(null);
				this.lowTextField.setText(null);
				this.startTextField.setText(null);
				this.endTextField.setText(null);
				this.highTextField.setText(null);
			} else {
				this.logTextField.setText(p.logName);
				if (Double.isNaN(p.firstIndexValue))
					this.startTextField.setText(null);
				else
					this.startTextField.setText(Double.toString(p.firstIndexValue));
				if (Double.isNaN(p.lastIndexValue))
					this.endTextField.setText(null);
				else
					this.endTextField.setText(Double.toString(p.lastIndexValue));
				this.lowTextField.setText(Integer.toString(p.versionLow));
				this.highTextField.setText(Integer.toString(p.versionHigh));
			}
			this.getTableModel().setPair(p);
			this.getRawTableModel().setPair(p);
		}

		/**
		 * This method initializes mainPanel	
		 * 	
		 * @return javax.swing.JPanel	
		 */
		private JPanel getMainPanel() {
			if (this.mainPanel == null) {
				this.mainPanel = new JPanel();
				this.mainPanel.setLayout(new BorderLayout());
				this.mainPanel.add(this.getPairDetailPanel(), BorderLayout.NORTH);
				this.mainPanel.add(this.getTabbedPane(), BorderLayout.CENTER);
			}
			return this.mainPanel;
		}

		/**
		 * This method initializes pairDetailPanel	
		 * 	
		 * @return javax.swing.JPanel	
		 */
		private JPanel getPairDetailPanel() {
			if (this.pairDetailPanel == null) {
				this.pairDetailPanel = new JPanel();
				// Two-column grid: labels in column 0 anchored left, fields in column 1 filling
				// the width, with rows 0 to 4 for name, start, end, low and high.
				this.pairDetailPanel.setLayout(new GridBagLayout());
				
				GridBagConstraints gbcLogLabel = new GridBagConstraints();
				gbcLogLabel.gridx = 0;
				gbcLogLabel.gridy = 0;
				gbcLogLabel.anchor = GridBagConstraints.WEST;
				this.logLabel = new JLabel();
				this.logLabel.setText("Log Name");
				this.pairDetailPanel.add(this.logLabel, gbcLogLabel);
				
				GridBagConstraints gbcStartLabel = new GridBagConstraints();
				gbcStartLabel.gridx = 0;
				gbcStartLabel.gridy = 1;
				gbcStartLabel.anchor = GridBagConstraints.WEST;
				this.startLabel = new JLabel();
				this.startLabel.setText("Start Depth");
				this.pairDetailPanel.add(this.startLabel, gbcStartLabel);
				
				GridBagConstraints gbcEndLabel = new GridBagConstraints();
				gbcEndLabel.gridx = 0;
				gbcEndLabel.gridy = 2;
				gbcEndLabel.anchor = GridBagConstraints.WEST;
				this.endLabel = new JLabel();
				this.endLabel.setText("End Depth");
				this.pairDetailPanel.add(this.endLabel, gbcEndLabel);

				GridBagConstraints gbcLowLabel = new GridBagConstraints();
				gbcLowLabel.gridx = 0;
				gbcLowLabel.gridy = 3;
				gbcLowLabel.anchor = GridBagConstraints.WEST;
				this.lowLabel = new JLabel();
				this.lowLabel.setText("Version Low");
				this.pairDetailPanel.add(this.lowLabel, gbcLowLabel);
				
				GridBagConstraints gbcHighLabel = new GridBagConstraints();
				gbcHighLabel.gridx = 0;
				gbcHighLabel.gridy = 4;
				gbcHighLabel.anchor = GridBagConstraints.WEST;
				this.highLabel = new JLabel();
				this.highLabel.setText("Version High");
				this.pairDetailPanel.add(this.highLabel, gbcHighLabel);
				
				GridBagConstraints gbcLogTextField = new GridBagConstraints();
				gbcLogTextField.fill = GridBagConstraints.HORIZONTAL;
				gbcLogTextField.gridx = 1;
				gbcLogTextField.gridy = 0;
				// Weight 1.0 on the field column sends all extra width to the fields rather than
				// the labels.
				gbcLogTextField.weightx = 1.0;
				this.pairDetailPanel.add(this.getLogTextField(), gbcLogTextField);
				
				GridBagConstraints gbcStartTextField = new GridBagConstraints();
				gbcStartTextField.fill = GridBagConstraints.HORIZONTAL;
				gbcStartTextField.gridx = 1;
				gbcStartTextField.gridy = 1;
				gbcStartTextField.weightx = 1.0;
				this.pairDetailPanel.add(this.getStartTextField(), gbcStartTextField);
				
				GridBagConstraints gbcEndTextField = new GridBagConstraints();
				gbcEndTextField.fill = GridBagConstraints.HORIZONTAL;
				gbcEndTextField.gridx = 1;
				gbcEndTextField.gridy = 2;
				gbcEndTextField.weightx = 1.0;
				this.pairDetailPanel.add(this.getEndTextField(), gbcEndTextField);
				
				GridBagConstraints gbcLowTextField = new GridBagConstraints();
				gbcLowTextField.fill = GridBagConstraints.HORIZONTAL;
				gbcLowTextField.gridx = 1;
				gbcLowTextField.gridy = 3;
				gbcLowTextField.weightx = 1.0;
				this.pairDetailPanel.add(this.getLowTextField(), gbcLowTextField);
				
				GridBagConstraints gbcHighTextField = new GridBagConstraints();
				gbcHighTextField.fill = GridBagConstraints.HORIZONTAL;
				gbcHighTextField.gridx = 1;
				gbcHighTextField.gridy = 4;
				gbcHighTextField.weightx = 1.0;
				this.pairDetailPanel.add(this.getHighTextField(), gbcHighTextField);
				// Fixes the preferred size to what the grid needs now, so later text in the fields
				// does not change it.
				pairDetailPanel.setPreferredSize(pairDetailPanel.getPreferredSize());
			}
			return this.pairDetailPanel;
		}

		/**
		 * This method initializes tabbedPane
		 * 
		 * @return javax.swing.JTabbedPane
		 */
		private JTabbedPane getTabbedPane() {
			if (this.tabbedPane == null) {
				this.tabbedPane = new JTabbedPane();
				this.tabbedPane.add("Differences", this.getDiffPanel());
				this.tabbedPane.add("Raw Data", this.getRawPane());
			}
			return this.tabbedPane;
		}

		/**
		 * This method initializes diffPanel	
		 * 	
		 * @return javax.swing.JScrollPane	
		 */
		private JScrollPane getDiffPanel() {
			if (this.diffPanel == null) {
				this.diffPanel = new JScrollPane();
				this.diffPanel.setViewportView(this.getTable());
			}
			return this.diffPanel;
		}

		/**
		 * This method initializes rawPane	
		 * 	
		 * @return javax.swing.JScrollPane	
		 */
		private JScrollPane getRawPane() {
			if (this.rawPane == null) {
				this.rawPane = new JScrollPane();
				this.rawPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
				this.rawPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				this.rawPane.setViewportView(this.getRawTable());
			}
			return this.rawPane;
		}		

		/**
		 * This method initializes table	
		 * 	
		 * @return javax.swing.JTable	
		 */
		private JTable getTable() {
			if (this.table == null) {
				this.table = new JTable(this.getTableModel());
			}
			return this.table;
		}

		/**
		 * This method initializes rawTable	
		 * 	
		 * @return javax.swing.JTable	
		 */
		private JTable getRawTable() {
			if (this.rawTable == null) {
				// Uses MinColumnModel so every column is clamped in width, and returns one shared
				// ColorRenderer for every cell whatever the column type.
				this.rawTable = new RawTable(this.getRawTableModel(), new MinColumnModel()) {
					private static final long serialVersionUID = 8335309436330419038L;
					private ColorRenderer rend = new ColorRenderer();
					public TableCellRenderer getCellRenderer(final int row, final int column) {
						return this.rend;
					}
				};
				// With this on, each structure change fired by RawTableModel.setPair rebuilds the
				// columns, and each new column passes through MinColumnModel.addColumn.
				this.rawTable.setAutoCreateColumnsFromModel(true);
			}
			return this.rawTable;
		}

		/**
		 * This method initializes logTextField	
		 * 	
		 * @return javax.swing.JTextField	
		 */
		private JTextField getLogTextField() {
			if (this.logTextField == null) {
				this.logTextField = new JTextField();
				// Disabled so these fields only display values; users cannot type into them.
				this.logTextField.setEnabled(false);
			}
			return this.logTextField;
		}

		/**
		 * This method initializes lowTextField	
		 * 	
		 * @return javax.swing.JTextField	
		 */
		private JTextField getLowTextField() {
			if (this.lowTextField == null) {
				this.lowTextField = new JTextField();
				this.lowTextField.setEnabled(false);
			}
			return this.lowTextField;
		}

		/**
		 * This method initializes startTextField	
		 * 	
		 * @return javax.swing.JTextField	
		 */
		private JTextField getStartTextField() {
			if (this.startTextField == null) {
				this.startTextField = new JTextField();
				this.startTextField.setEnabled(false);
			}
			return this.startTextField;
		}

		/**
		 * This method initializes endTextField	
		 * 	
		 * @return javax.swing.JTextField	
		 */
		private JTextField getEndTextField() {
			if (this.endTextField == null) {
				this.endTextField = new JTextField();
				this.endTextField.setEnabled(false);
			}
			return this.endTextField;
		}

		/**
		 * This method initializes highTextField	
		 * 	
		 * @return javax.swing.JTextField	
		 */
		private JTextField getHighTextField() {
			if (this.highTextField == null) {
				this.highTextField = new JTextField();
				this.highTextField.setEnabled(false);
			}
			return this.highTextField;
		}

		private DiffTableModel getTableModel() {
			if (this.tableModel == null) {
				this.tableModel = new DiffTableModel();
			}
			return this.tableModel;
		}

		private RawTableModel getRawTableModel() {
			if (this.rawTableModel == null) {
				this.rawTableModel = new RawTableModel();
			}
			return this.rawTableModel;
		}

		/**
		 * Shows each pair's text with a status icon and tooltip; the three icons are loaded once
		 * from classpath images.
		 */
		private class PairRenderer extends DefaultListCellRenderer {
			private static final long	serialVersionUID	= -7076555614897989468L;

			private Icon diffIcon = null;
			private Icon okIcon = null;
			private Icon warnIcon = null;
			
			public PairRenderer() {
				super();
				setOpaque(true);
				this.setHorizontalAlignment(LEFT);
				this.setVerticalAlignment(CENTER);
				diffIcon = new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/wds/images/RedCircle.gif"));
				okIcon = new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/wds/images/GreenCircle.gif"));
				warnIcon = new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/wds/images/YellowCircle.gif"));
			}
			
			public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				final LogCompare.Pair p = (LogCompare.Pair) value;
				// The superclass call applies selection colours and font; text, icon and tooltip
				// are then set from the pair.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				this.setText(p.toString());
				// No differences gives the ok icon. Exactly one difference whose end depth equals
				// the pair's last index value gives the warning icon. Anything else gives the
				// difference icon. For example, a single difference 1000 to 1500 with last index
				// 1500 warns, while two differences, or one whose end depth is NaN, show as
				// different.
				if (p.depthDiffs != null && p.depthDiffs.size() > 0) {
					boolean atEnd = false;
					if (p.depthDiffs.size() == 1) {
						final LogCompare.DepthDiff d = p.getLastDiff();
						if (d.endDepth == p.lastIndexValue)
							atEnd = true;
					}
					if (atEnd) {
						setIcon(this.warnIcon);
						setToolTipText(p.logName + ": Difference at end of log");
					} else {
						setIcon(this.diffIcon);
						setToolTipText(p.logName + ": Differences");
					}
				} else {
					setIcon(this.okIcon);
					setToolTipText(p.logName + ": Ok");
				}
				return this;
			}
		}

		/**
		 * Paints raw-table cells whose row lies inside a difference range in the highlight colour.
		 */
		public class ColorRenderer extends DefaultTableCellRenderer {
			private static final long serialVersionUID = 2204838058203004116L;
			
			Color	highlightColor;
			
			public ColorRenderer() {
				super();
				setOpaque(true); //MUST do this for background to show up.
				// Color.getColor reads the named system property as an integer colour, falling
				// back to yellow when it is absent or unparsable.
				highlightColor = Color.getColor("com.vallavio.aberdeen.interop.wds.LogCompareUI.hightlightColor", Color.YELLOW);
			}
			public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column) {
				// This renderer is reused for every cell. Resetting to null before the superclass
				// call stops a highlight from carrying over to the next cell painted. Setting it
				// again afterwards keeps highlighted cells coloured even when they are selected.
				this.setBackground(this.isInRange(row, column) ? highlightColor : null);
				final Component tcrc = super.getTableCellRendererComponent(table, color, isSelected, hasFocus, row, column);
				if (this.isInRange(row, column))
					tcrc.setBackground(highlightColor);
				return tcrc;
			}
			private boolean isInRange(final int row, final int column) {
				// Column 0 is the depth index, which is never highlighted.
				if (column > 0) {
					final RawTableModel rtm = getRawTableModel();
					if (rtm != null) {
						return rtm.isInRange(row, column);
					}
				}
				return false;
			}
		}
	
		public class RawTable extends JTable {
			private static final long	serialVersionUID	= -2074151985771935406L;

			public RawTable(final RawTableModel rtm, final MinColumnModel mcm) {
				super(rtm, mcm);
			}
			/**
			 * Fills the viewport only when the viewport is wider than the table wants. A narrow
			 * table stretches to fit, while a wide one keeps its preferred width and scrolls
			 * sideways. With auto-resize off, it never fills.
			 */
			public boolean getScrollableTracksViewportWidth() {
			    if (autoResizeMode != AUTO_RESIZE_OFF) {
			        if (getParent() instanceof JViewport) {
			            return ((JViewport)getParent()).getWidth() > getPreferredSize().width;
			        }
			    }
			    return false;
			}
			protected JTableHeader createDefaultTableHeader() {
			    return new JTableHeader(columnModel) {
					private static final long	serialVersionUID	= 7971645098265162798L;

					// Shows the full column name as the header tooltip, since columns capped at
					// 200 pixels may cut it off. The view index is mapped to the model index so
					// moved columns still report the right name; -1 means the pointer is past the
					// last column.
					public String getToolTipText(final MouseEvent ev) {
			            final Point p = ev.getPoint();
			            final int index = columnModel.getColumnIndexAtX(p.x);
			            if (index < 0)
			                return null;
			            final int realIndex = columnModel.getColumn(index).getModelIndex();
			            return RawTable.this.getModel().getColumnName(realIndex);
			        }
			    };
			}
		}

		public class MinColumnModel extends DefaultTableColumnModel {
			private static final long	serialVersionUID	= -7608550386718668578L;
			
			private static final int MIN_WIDTH = 100;
			private static final int MAX_WIDTH = 200;
			
			/**
			 * Every added column gets a 100 to 200 pixel range and starts at 100, so seven columns
			 * want 700 pixels.
			 */
			public void addColumn(final TableColumn column) {
				super.addColumn(column);
				column.setMinWidth(MIN_WIDTH);
				column.setMaxWidth(MAX_WIDTH);
				column.setPreferredWidth(MIN_WIDTH);
			}
		}
		
		/**
		 * Exposes the set's frames for one pair. Column 0 is the index log, then low and high
		 * version columns alternate for each array element.
		 */
		private class RawTableModel extends AbstractTableModel {
			private static final long	serialVersionUID	= 2546959291367808835L;
			/**
			 * Caps array-valued logs at 100 elements, so there are at most 201 columns.
			 */
			private static final int MAX_REPEAT = 100;
			private String[] COLNAMES = new String[0];
			private LogCompare.Pair pair;
			private WDSSet.LogInfo index;
			private WDSSet.LogInfo lowLog;
			private WDSSet.LogInfo highLog;
			private WDSSet.LogFrameWalker walker;


			public String getColumnName(final int column) {
				return COLNAMES[column];
			}
			public int getRowCount() {
				// One row per frame from the walker; setPair creates the walker whenever it sets a
				// non-null pair.
				if (this.pair != null)
					return this.walker.getLogFrameCount();
				else return 0;
			}
			public int getColumnCount() {
				return COLNAMES.length;
			}
			public Object getValueAt(final int row, final int column) {
				if (this.pair != null && this.walker != null) {
					// The walker is shared and repositioned on every call, including calls from
					// isInRange, so each read must set the frame first.
					this.walker.setFrame(row);
					if (column == 0) {
						// This column is the index column
						switch (this.index.getType()) {
							// Only codes 4 and 5 are accepted for the index log; any other index
							// type throws when the cell is read.
							case 4: // float
								return Float.toString(this.walker.getLogFloatValue(0)).intern();
							case 5: // double
								return Double.toString(this.walker.getLogDoubleValue(0)).intern();
							default:
								throw new RuntimeException("Unsupported index type: " + this.index.getType());
						}
					} else {
						// This column is a log value: odd columns are the low version, even ones the high version
						int logIndex = 0;
						int ordinal = 0;
						// Mapping examples: column 1 is the low version at element 0, column 2 the
						// high version at element 0, column 3 the low version at element 1, and
						// column 4 the high version at element 1.
						if ((column % 2) == 0) {
							logIndex = highLog.getIndex();
							ordinal = ((column / 2) - 1);
						} else {
							logIndex = lowLog.getIndex();
							ordinal = (((column + 1)/ 2) - 1);
						}
						// The value type is taken from the low log alone and is used to read the
						// high log too.
						switch (lowLog.getType()) {
							case 1: // string
								// String logs only have one element, so any later element column
								// is rejected.
								if (ordinal > 0)
									throw new RuntimeException("Strings cannot be array based");
								return this.walker.getLogStringValue(logIndex).trim().intern();
							case 4: // float
								final Float fv = this.walker.getLogFloatValue(logIndex, ordinal);
								if (!Float.isNaN(fv.floatValue()))
									return Float.toString(fv.floatValue()).intern();
								break;
							case 5: // double
								final Double dv = this.walker.getLogDoubleValue(logIndex, ordinal);
								if (!Double.isNaN(dv.doubleValue()))
									return Double.toString(dv.doubleValue()).intern();
								break;
							default:
								throw new RuntimeException("Unsupported value type: " + lowLog.getType());
						}
						// NaN float or double values fall through to here and show as blank cells.
						return null;
					}
				}
				else return null;
			}
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
			public void setValueAt(final Object value, final int row, final int column) {
			}
			public void setPair(final LogCompare.Pair pair) {
				// The same pair object is ignored, so repeated selection events do not rebuild the
				// columns.
				if (this.pair != pair) {
					this.pair = pair;
					if (pair == null) {
						// Clearing resets the columns, index and walker, leaving lowLog and
						// highLog as they were; getRowCount then returns 0 because the pair is
						// null.
						this.COLNAMES = new String[0];
						this.index = null;
						this.walker = null;
					} else {
						
						final WDSSet set = compare.getSet();
						// Header 0 of the set is taken as the depth index for every row.
						this.index = set.getLogHeader(0);
						this.lowLog = set.getLogHeader(pair.indexLow);
						this.highLog = set.getLogHeader(pair.indexHigh);
						int count = this.lowLog.getRepeat();
						if (count > MAX_REPEAT)
							count = MAX_REPEAT;
						// Example: log "GR", versions 2 and 5 and a repeat of 3 give the index
						// name, then GR_2[1], GR_5[1], GR_2[2], GR_5[2], GR_2[3], GR_5[3]. A
						// repeat of 1 gives just GR_2 and GR_5. A repeat of 0 leaves only the
						// index column.
						this.COLNAMES = new String[1 + count * 2];
						this.COLNAMES[0] = this.index.getName();
						if (count == 1) {
							this.COLNAMES[1] = pair.logName + "_" + pair.versionLow;
							this.COLNAMES[2] = pair.logName + "_" + pair.versionHigh;
						} else {
							int col = 1;
							for (int i = 0; i < count; i++) {
								this.COLNAMES[col] = pair.logName + '_' + pair.versionLow + '[' + (i + 1) + ']'; col++;
								this.COLNAMES[col] = pair.logName + '_' + pair.versionHigh + '[' + (i + 1) + ']'; col++;								
							}
						}
						this.walker = set.newFrameWalker(true);
					}
					// A structure change, rather than a data change, makes the table rebuild its
					// columns for the new names and count.
					this.fireTableStructureChanged();
				}
			}
			
			/**
			 * Checks whether the row's index value lies in any difference range; the column is not
			 * consulted, so every value column of a matching row is highlighted.
			 */
			public boolean isInRange(final int row, final int column) {
				if (this.pair != null && this.pair.depthDiffs != null && this.walker != null) {
					double index = Double.NaN;
					this.walker.setFrame(row);
					// For any index type other than 4 or 5 the value stays NaN; every comparison
					// below is then false and the method returns false.
					switch (this.index.getType()) {
						case 4: // float
							index = this.walker.getLogFloatValue(0);
							break;
						case 5: // double
							index = this.walker.getLogDoubleValue(0);
							break;
					}
					final int size = this.pair.depthDiffs.size();
					for (int i = 0; i < size; i++) {
						final LogCompare.DepthDiff d = this.pair.depthDiffs.get(i);
						// Stopping at the first range that starts above the index assumes the
						// ranges are in ascending start order. Example: ranges 100 to 150 and 300
						// onward with a NaN end. Index 120 matches the first. Index 200 passes the
						// first but stops at the second. Index 300 matches and index 310 does not.
						if (index < d.startDepth)
							return false;
						if (index >= d.startDepth) {
							if (Double.isNaN(d.endDepth)) {
								// If run out of log, highlight the start row only
								if (index == d.startDepth) {
									return true;
								}
							} else {
								// Both ends of a range are inclusive.
								if (index <= d.endDepth)
									return true;
							}
						}
					}
				}
				return false;
			}
		}
		
		/**
		 * One row per difference range of the current pair, with four fixed columns, so a pair
		 * change only needs a data change event.
		 */
		private class DiffTableModel extends AbstractTableModel {
			private static final long	serialVersionUID	= 2546959291367808835L;
			private String[] COLNAMES = new String[] {"Start Depth", "End Depth", "Low Index NaN", "High Index NaN"};
			private LogCompare.Pair pair;

			public String getColumnName(final int column) {
				return COLNAMES[column];
			}
			public int getRowCount() {
				if (this.pair != null && this.pair.depthDiffs != null)
					return this.pair.depthDiffs.size();
				else return 0;
			}
			public int getColumnCount() {
				return COLNAMES.length;
			}
			public Object getValueAt(final int row, final int column) {
				LogCompare.DepthDiff dd = null;
				if (this.pair != null && this.pair.depthDiffs != null)
					dd = this.pair.depthDiffs.get(row);
				if (dd != null) {
					switch (column) {
						case 0:
							return Double.toString(dd.startDepth).intern();
						case 1:
							// A NaN end depth shows as a blank cell.
							if (!Double.isNaN(dd.endDepth))
								return Double.toString(dd.endDepth).intern();
							else return null;
						case 2:
							// Shown as the text "true" or "false".
							return Boolean.toString(dd.lowNaN).intern();
						case 3:
							return Boolean.toString(dd.highNaN).intern();
						default:
							return null;
					}
				}
				else return null;
			}
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
			public void setValueAt(final Object value, final int row, final int column) {
			}
			public void setPair(final LogCompare.Pair pair) {
				if (this.pair != pair) {
					this.pair = pair;
					this.fireTableDataChanged();
				}
			}
		}

	}
}
