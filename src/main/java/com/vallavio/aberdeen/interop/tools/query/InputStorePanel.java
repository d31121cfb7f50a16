/*
 * Swing editor for a store request: the user picks an object type, picks or types uid values for
 * that type and the types listed above it, then generates an XML template and edits it as text.
 * methodPanelStartup fills the type list from the session's "methods" map and restores the
 * transaction's saved type and template. Choosing a type runs generateUids, which builds one
 * label-and-combo row per type and restores earlier uid choices. Every uid choice, type change and
 * text edit is written straight into transaction properties ("store.objectType", "store.uids",
 * "store.template", "ok", "name"), so the transaction holds all state between startup and
 * shutdown.
 */
package com.vallavio.aberdeen.interop.tools.query;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.templates.WITSMLTemplates;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class InputStorePanel extends JPanel implements MethodPanel
{
    private static final long serialVersionUID = -7397547167209427745L;
    /**
     * Grid row of the first uid row: row 0 holds the Basic/Full buttons and row 1 the object type
     * label and combo, so uid row n sits at grid row 2 + n.
     */
    private static final int FIRST_UID_OFFSET = 2;
    
    private JPanel optionsPanel;

    private JPanel generateButtonPanel;
    private JButton basicButton;
    private JButton fullButton;
    
    private JLabel objectTypeLabel;
    private JComboBox objectTypeComboBox;
    private DefaultComboBoxModel objectTypeComboModel;
    
    private JTabbedPane tabbedPane;
    private JPanel designPanel;
    
    private JPanel sourcePanel;
    private JPanel sourceButtonPanel;
    private JScrollPane sourceScrollPane;
    private JTextArea sourceTextArea;
    private JButton formatSourceButton;

    /**
     * Kept index-aligned with uidCombos: entry n is the row for the n-th type handled by
     * generateUids. Each label's component name is the plain uid tag, and generateUids compares
     * against it to decide whether a row can be reused.
     */
    private Vector<JLabel> uidLabels = new Vector<JLabel>();
    /**
     * Each combo's component name is the query tag, and that name is the key its selection is
     * stored under in "store.uids".
     */
    private Vector<JComboBox> uidCombos = new Vector<JComboBox>();
    private QueryTransaction transaction = null;
    private DocumentBuilder docBuilder = null;
    /**
     * Plain and query uid tags of the currently selected object type, set by generateUids;
     * makeTemplate renames a "store.uids" key equal to uidQueryTag to uidTag before building the
     * template.
     */
    private String uidTag = null;
    private String uidQueryTag = null;

    /**
     * Read with keys of the form "<type>.uid.<versionTag>", giving a uid tag or "tag|queryTag",
     * and "<type>.tree", giving a space-separated list of types that get uid rows before the type
     * itself.
     */
    protected static Properties attributeProperties = new Properties();

    static
    {
        try
        {
            // The resource name is relative to MethodPanel's class, so the file is looked up in
            // this package.
            attributeProperties.load(
                MethodPanel.class.getResourceAsStream("Attributes.properties"));
        }
        catch(Exception e)
        {
            // If loading fails the table stays empty, so generateUids finds no uid tags and no
            // tree for any type.
            e.printStackTrace();
        }
    }
    
    /**
     * True while generateUids rebuilds the uid combos; the combos' listeners check it so that
     * clearing and refilling items does not write half-built values into "store.uids".
     */
    private boolean generating = false;

    /**
     * This is the default constructor
     */
    public InputStorePanel()
    {
        super();
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize()
    {
        this.setSize(300, 200);
        this.setLayout(new BorderLayout());
        this.add(getTabbedPane(), BorderLayout.CENTER);
    }

    /**
     * This method initializes optionsPanel	
     * 	
     * @return javax.swing.JPanel	
     */    
    private JPanel getOptionsPanel()
    {
        // Built lazily on first request; generateUids later adds and removes uid rows below the
        // fixed rows placed here.
        if(this.optionsPanel == null)
        {
            GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
            gridBagConstraints18.gridx = 0;
            gridBagConstraints18.gridy = 0;
            GridBagConstraints gridBagConstraints = 
                new GridBagConstraints();
            gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.gridx = -1;
            gridBagConstraints.gridy = -1;
            gridBagConstraints.ipadx = 0;
            gridBagConstraints.ipady = 0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
            
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints3.gridy = 1;
            gridBagConstraints3.weightx = 1.0D;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints3.gridx = 1;

            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.insets = new Insets(5, 5, 0, 0);
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridx = 0;
            
            objectTypeLabel = new JLabel();
            objectTypeLabel.setText("Object Type");

            this.optionsPanel = new JPanel();
            this.optionsPanel.setLayout(new GridBagLayout());
            this.optionsPanel.add(objectTypeLabel, gridBagConstraints2);
            this.optionsPanel.add(getObjectTypeComboBox(), gridBagConstraints3);
            // Row 0, column 0: the generate buttons sit above the object type row.
            this.optionsPanel.add(getGenerateButtonPanel(), gridBagConstraints18);
        }
        
        return this.optionsPanel;
    }

    private JPanel getGenerateButtonPanel() 
    {
        if(this.generateButtonPanel == null)
        {
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
            this.generateButtonPanel = new JPanel();
            this.generateButtonPanel.setLayout(flowLayout);
            this.generateButtonPanel.add(getBasicButton(), null);
            this.generateButtonPanel.add(getFullButton(), null);
        }
        
        return this.generateButtonPanel;
    }

    private JButton getBasicButton() 
    {
        if(this.basicButton == null)
        {
            this.basicButton = new JButton();
            this.basicButton.setText("Basic");
            this.basicButton.setMaximumSize(new Dimension(66, 19));
            // VK_UNDEFINED is 0, which leaves the button without a keyboard mnemonic.
            this.basicButton.setMnemonic(KeyEvent.VK_UNDEFINED);
            this.basicButton.setMinimumSize(new Dimension(66, 19));
            this.basicButton.setToolTipText("Generate Basic Template");
            this.basicButton.setPreferredSize(new Dimension(66, 19));
            this.basicButton.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    // false asks for the basic template; the Full button passes true.
                    makeTemplate(false);
                }
            });
        }
        
        return this.basicButton;
    }

    private JButton getFullButton() 
    {
        if(this.fullButton == null)
        {
            this.fullButton = new JButton();
            this.fullButton.setText("Full");
            this.fullButton.setPreferredSize(new Dimension(53, 19));
            this.fullButton.setMaximumSize(new Dimension(53, 19));
            this.fullButton.setMinimumSize(new Dimension(53, 19));
            this.fullButton.setToolTipText("Generate Full Template");
            this.fullButton.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    makeTemplate(true);
                }
            });
        }
        
        return this.fullButton;
    }
    
    /**
     * Builds a template for the selected type from the non-blank uid choices and the session's
     * WITSML context, then shows it formatted in the Source tab.
     */
    private final void makeTemplate(boolean full)
    {
        String objectType = (String)getObjectTypeComboBox().getSelectedItem();

        WITSMLContext context = null;

        try
        {
            // If the context lookup throws, the stack trace is printed and context stays null, and
            // template creation is still attempted with it.
            context = WITSMLContext.getContext((String)this.transaction.getSession()
                .getProperty("context"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        Properties uids = null;
        Map info = 
            (Map)this.transaction.getProperty("store.uids");
        
        if(info != null)
        {
            Set entrySet = info.entrySet();
          
            for(Iterator i = entrySet.iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry)i.next();
                String key = (String)entry.getKey();
                
                // Combos store their values under the query tag, but the template is built with
                // the plain tag, so that one key is renamed. For example, with a property value
                // "x|y", the entry stored under "y" is passed on as "x".
                if(key.equals(this.uidQueryTag))
                    key = this.uidTag;

                String value = (String)entry.getValue();
                
                // Entries whose value is null (a cleared combo) or blank after trimming are
                // skipped.
                if(value == null)
                    continue;

                value = value.trim();
                
                if(value.length() == 0)
                    continue;
                
                // Created only on the first usable entry, so createTemplate receives null rather
                // than an empty table when no uid is set.
                if(uids == null)
                    uids = new Properties();

                uids.put(key, value);
            }
        }
        
        String template = null;
        
        try
        {
            template = WITSMLTemplates.createTemplate(objectType, 
                uids, context, full);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        // Null here means either that createTemplate threw, with the trace already printed, or
        // that it returned null.
        if(template == null)
        {
            JOptionPane.showMessageDialog(this, 
                "Failed to generate a template.\nProbably no support for the selected object type.\n" + 
                "Ssee stderr for details.", "Template Generation Failed", JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            getSourceTextArea().setText(template);
            // Setting the text fires the document listener, which stores the raw template;
            // formatting replaces the text again, so the stored "store.template" ends up as the
            // indented form when parsing succeeds.
            formatSourceXML();
        }
    }

    /**
     * This method initializes objectTypeComboBox	
     * 	
     * @return javax.swing.JComboBox	
     */    
    private JComboBox getObjectTypeComboBox()
    {
        if(this.objectTypeComboBox == null)
        {
            this.objectTypeComboModel = new DefaultComboBoxModel();
            this.objectTypeComboBox = new JComboBox(this.objectTypeComboModel);
            this.objectTypeComboBox.setPreferredSize(new Dimension(200, 19));
            this.objectTypeComboBox.setMaximumSize(new Dimension(300, 19));
            this.objectTypeComboBox.setMinimumSize(new Dimension(100, 19));
            // A selection change fires a DESELECTED and then a SELECTED event, so this can run
            // twice; each run reads the combo's current item, and the last run leaves the rows for
            // the final choice.
            this.objectTypeComboBox.addItemListener(new java.awt.event.ItemListener()
            {
                public void itemStateChanged(java.awt.event.ItemEvent e)
                {
                    String objectType = 
                        (String)InputStorePanel.this.objectTypeComboBox.getSelectedItem();
                    generateUids(objectType);
                    // With no type selected (for example, right after populateObjects), both
                    // generate buttons are disabled.
                    getBasicButton().setEnabled(objectType != null);
                    getFullButton().setEnabled(objectType != null);
                }
            });
        }
        
        return this.objectTypeComboBox;
    }

    /**
     * Rebuilds the uid rows for objectType and replaces "store.uids" with the subset of earlier
     * choices that still match a row, then refreshes the transaction name.
     */
    private final void generateUids(String objectType)
    {
        // Before startup or after shutdown there is no transaction, so nothing is rebuilt;
        // populateObjects relies on this while it refills the type list.
        if(this.transaction == null)
            return;

        this.generating = true;

        // info holds the previous uid choices, keyed by query tag. The session's "uids" map is
        // keyed by type name, and each value maps uid to display text.
        Map info = (Map)this.transaction.getProperty("store.uids");
        Map uids = 
            (Map)this.transaction.getSession().getProperty("uids");
        // Collects only the choices restored into a combo below; keys matching no current row are
        // dropped when it replaces "store.uids".
        Map resetUids = null;
        
        // Selects which uid property to read: "131" by default and "120" only when the session
        // context is VERSION_1_2_0; a failed context lookup keeps "131".
        String versionTag = "131";

        try
        {
            WITSMLContext context = WITSMLContext.getContext((String)this.transaction.getSession().getProperty("context"));
            
            if(context == WITSMLContext.VERSION_1_2_0)
                versionTag = "120";
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // This local shadows the uidTag field; the field is set inside the loop from the split
        // tag.
        String uidTag = attributeProperties.getProperty(objectType + ".uid." + versionTag);
        String tree = attributeProperties.getProperty(objectType + ".tree");

        // Rows follow the tree order, then the type itself if it has a uid tag. For example, tree
        // "a b" for type c gives rows a, b, c at grid rows 2, 3, 4.
        Vector typeList = new Vector();
        
        if(tree != null)
        {
            String[] types = tree.split(" ");
    
            for(int t = 0; t < types.length; t++)
                typeList.add(types[t]);
        }
        
        if(uidTag != null)
            typeList.add(objectType);
        
        int uidPos = 0;

        // uidPos counts rows handled, so after the loop it equals the number of rows this type
        // needs.
        for(Iterator i = typeList.iterator(); i.hasNext(); uidPos++)
        {
            String type = (String)i.next();
            
            String tag = uidTag;
            String qtag = uidTag;
            
            // Tree types take their tag from their own property; only the selected type uses the
            // tag read above.
            if(!type.equals(objectType))
                qtag = tag = attributeProperties.getProperty(type + ".uid." + versionTag);
            
            // "tag|queryTag" gives a separate tag for queries
            int pipePos = tag.indexOf('|');
            
            if(pipePos != -1)
            {
                qtag = tag.substring(pipePos + 1);
                tag = tag.substring(0, pipePos);
            }
            
            // Only the selected type's tags feed makeTemplate's key renaming.
            if(type.equals(objectType))
            {
                this.uidTag = tag;
                this.uidQueryTag = qtag;
            }
            
            boolean resetCombo = true;
            
            // A row is reused when its label already carries this tag. Otherwise this row and
            // every later one are removed, so the following iterations append fresh rows at the
            // end and list index n still equals uidPos.
            if(uidPos < this.uidLabels.size())
            {
                if(this.uidLabels.get(uidPos).getName().equals(tag))
                    resetCombo = false;
                else
                {
                    while(uidPos < this.uidLabels.size())
                        getOptionsPanel().remove(this.uidLabels.remove(uidPos));

                    while(uidPos < this.uidCombos.size())
                        getOptionsPanel().remove(this.uidCombos.remove(uidPos));
                }
            }
            
            JComboBox uidCombo = null;
            
            if(resetCombo)
            {
                // Label text is the type name with its first letter upper-cased.
                JLabel label = new JLabel(
                    String.valueOf(Character.toUpperCase(type.charAt(0))) + type.substring(1));
                label.setName(tag);
                uidCombo = new javax.swing.JComboBox();
    
                uidCombo.addItemListener(new java.awt.event.ItemListener()
                {
                    public void itemStateChanged(java.awt.event.ItemEvent e)
                    {
                        if(generating)
                            return;

                        JComboBox source = (JComboBox)e.getSource();
                        // The name is the combo's query tag, set below, which makes it the
                        // "store.uids" key.
                        String name = source.getName();
                        String uid = null;
                        Object value = source.getSelectedItem();

                        if(value != null)
                        {
                            // The combo is editable: a typed entry arrives as a String, while a
                            // picked entry is a UidComboValue whose uid, not its display text, is
                            // stored.
                            if(value instanceof String)
                                uid = (String)value;
                            else
                                uid = ((UidComboValue)value).getUid();
                        }

                        // Read fresh on each event because generateUids replaces the map object; a
                        // missing map is created so the first choice can be stored.
                        Map info = (Map)transaction.getProperty("store.uids");
                          
                        if(info == null)
                            info = new HashMap<String, String>();
                        
                        // A cleared combo stores null, which makeTemplate later skips.
                        info.put(name, uid);
                        transaction.setProperty("store.uids", info);
                        updateObjectName();
                    }                           
                });
                uidCombo.setEditable(true);
                // The combo carries the query tag while its label carries the plain tag; both
                // names are read back later, one for row reuse and one as the storage key.
                uidCombo.setName(qtag);
                
                final Dimension uidSize = new Dimension(200, 19);
                uidCombo.setMinimumSize(uidSize);
                uidCombo.setMaximumSize(uidSize);
                uidCombo.setPreferredSize(uidSize);
                
                GridBagConstraints constraints = new GridBagConstraints();
                constraints.gridx = 0;
                constraints.gridy = FIRST_UID_OFFSET + uidPos;
                constraints.anchor = GridBagConstraints.WEST;
                constraints.insets = new Insets(5, 5, 0, 0);
                getOptionsPanel().add(label, constraints);
                
                GridBagConstraints constraints1 = new GridBagConstraints();
                constraints1.gridx = 1;
                constraints1.gridy = FIRST_UID_OFFSET + uidPos;
                constraints1.anchor = GridBagConstraints.WEST;
                constraints1.insets = new Insets(5, 5, 0, 0);
                getOptionsPanel().add(uidCombo, constraints1);

                this.uidLabels.add(label);
                this.uidCombos.add(uidCombo);
            }
            else
                uidCombo = this.uidCombos.get(uidPos);

            // A reused combo is emptied too, so its items always reflect the session's current uid
            // list for this type.
            uidCombo.removeAllItems();

            Map reverse = null;

            if(uids != null)
            {
                Map objectUids = (Map)uids.get(type);

                if(objectUids != null)
                {
                    for(Iterator u = objectUids.entrySet().iterator(); u.hasNext();)
                    {
                        Map.Entry entry = (Map.Entry)u.next();
    
                        UidComboValue comboValue = 
                            new UidComboValue((String)entry.getKey(), (String)entry.getValue());
                        // The combo shows the display text through UidComboValue.toString; reverse
                        // maps each uid back to its item so a stored uid can be reselected as that
                        // item.
                        uidCombo.addItem(comboValue);
                        
                        if(reverse == null)
                            reverse = new HashMap();
                        
                        reverse.put(entry.getKey(), comboValue);                            
                    }

                    // Adding the first item to an empty combo selects it, so the selection is
                    // cleared to leave no uid chosen by default.
                    uidCombo.setSelectedItem(null);
                }
            }

            if(info != null)
            {
                String name = uidCombo.getName();
                String uid = (String)info.get(name);

                if(uid != null)
                {
                    if(reverse != null)
                    {
                        Object value = reverse.get(uid);
                        // A stored uid not in the list, such as one the user typed, is shown as
                        // plain text.
                        uidCombo.setSelectedItem(value == null ? uid : value);
                    }
                    else
                        uidCombo.setSelectedItem(uid);

                    if(resetUids == null)
                        resetUids = new HashMap();

                    resetUids.put(name, uid);
                }
            }
        }
        
        // Removes rows left over from a type that needed more rows than this one.
        while(uidPos < this.uidLabels.size())
            getOptionsPanel().remove(this.uidLabels.remove(uidPos));

        while(uidPos < this.uidCombos.size())
            getOptionsPanel().remove(this.uidCombos.remove(uidPos));

        this.transaction.setProperty("store.objectType", objectType);
        // May store null when no earlier choice survived, which clears every uid choice for the
        // new type.
        this.transaction.setProperty("store.uids", resetUids);
        updateObjectName();
        
        this.generating = false;
        
        // Components were added and removed, so the design panel is laid out and repainted
        // afterwards.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                getDesignPanel().validate();
                getDesignPanel().repaint();
            }
        });
    }

    /**
     * Sets the transaction's "name" to "<typeName>(type=<objectType>,<key>=<uid>,...)". For
     * example, type name T, object type t and uids {k=v} give "T(type=t,k=v)". With no object type
     * and no uids the result is "T()". Uid order follows the map's iteration order.
     */
    private final void updateObjectName()
    {
        if(this.transaction != null)
        {
            StringBuffer name = new StringBuffer();
            
            name.append(this.transaction.getTypeName());
            name.append('(');
            
            String objectType = (String)this.transaction.getProperty("store.objectType");
            
            if(objectType != null)
            {
                name.append("type=");
                name.append(objectType);
            }
            
            Map uids = 
                (Map)this.transaction.getProperty("store.uids");

            if(uids != null && !uids.isEmpty())
            {
                boolean first = true;

                // When a type was written, the first uid also needs a leading comma.
                if(objectType != null)
                    first = false;
                
                Set entrySet = uids.entrySet();
              
                for(Iterator i = entrySet.iterator(); i.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)i.next();

                    if(!first)
                        name.append(',');

                    name.append((String)entry.getKey());
                    name.append('=');
                    name.append((String)entry.getValue());

                    first = false;
                }
            }

            name.append(')');

            this.transaction.setProperty("name", name.toString());
        }
    }

    /**
     * This method initializes tabbedPane	
     * 	
     * @return javax.swing.JTabbedPane	
     */
    private JTabbedPane getTabbedPane()
    {
        if(this.tabbedPane == null)
        {
            this.tabbedPane = new JTabbedPane();
            this.tabbedPane.setTabPlacement(JTabbedPane.TOP);
            this.tabbedPane.addTab("Design", null, getDesignPanel(), null);
            this.tabbedPane.addTab("Source", null, getSourcePanel(), null);
        }
        
        return this.tabbedPane;
    }

    /**
     * This method initializes designPanel	
     * 	
     * @return javax.swing.JPanel	
     */    
    private JPanel getDesignPanel()
    {
        if(this.designPanel == null)
        {
            this.designPanel = new JPanel();
            this.designPanel.setLayout(new BorderLayout());
            this.designPanel.add(getOptionsPanel(), BorderLayout.NORTH);
        }
        
        return this.designPanel;
    }

    /**
     * This method initializes sourcePanel	
     * 	
     * @return javax.swing.JPanel	
     */    
    private JPanel getSourcePanel()
    {
        if(this.sourcePanel == null)
        {
            this.sourcePanel = new JPanel();
            this.sourcePanel.setLayout(new BorderLayout());
            this.sourcePanel.add(getSourceButtonPanel(), BorderLayout.NORTH);
            this.sourcePanel.add(getSourceScrollPane(), BorderLayout.CENTER);
        }
        
        return this.sourcePanel;
    }

    /**
     * This method initializes sourceButtonPanel	
     * 	
     * @return javax.swing.JPanel	
     */    
    private JPanel getSourceButtonPanel()
    {
        if(this.sourceButtonPanel == null)
        {
            FlowLayout flowLayout1 = new FlowLayout();
            flowLayout1.setAlignment(java.awt.FlowLayout.LEFT);
            this.sourceButtonPanel = new JPanel();
            this.sourceButtonPanel.setLayout(flowLayout1);
            this.sourceButtonPanel.add(getFormatSourceButton(), null);
        }
        
        return this.sourceButtonPanel;
    }

    /**
     * This method initializes sourceScrollPane	
     * 	
     * @return javax.swing.JScrollPane	
     */    
    private JScrollPane getSourceScrollPane()
    {
        if(this.sourceScrollPane == null)
        {
            this.sourceScrollPane = new JScrollPane();
            this.sourceScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            this.sourceScrollPane.setViewportView(getSourceTextArea());
            this.sourceScrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        }
        
        return this.sourceScrollPane;
    }

    /**
     * This method initializes sourceTextArea	
     * 	
     * @return javax.swing.JTextArea	
     */    
    private JTextArea getSourceTextArea()
    {
        if(this.sourceTextArea == null)
        {
            this.sourceTextArea = new JTextArea();
            this.sourceTextArea.getDocument().addDocumentListener(new DocumentListener()
            {
                public void changedUpdate(DocumentEvent e)
                {
                    updateProperty();
                }

                public void insertUpdate(DocumentEvent e)
                {
                    updateProperty();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    updateProperty();
                }
                
                // Runs on every edit. Blank text removes "ok" and "store.template"; any other text
                // stores the trimmed text and sets "ok" to "true".
                private void updateProperty()
                {
                    if(InputStorePanel.this.transaction != null)
                    {
                        String template = 
                            InputStorePanel.this.sourceTextArea.getText().trim();
                        
                        if(template.length() == 0)
                        {
                            InputStorePanel.this.transaction.removeProperty("ok");
                            InputStorePanel.this.transaction.removeProperty("store.template");
                        }
                        else
                        {
                            InputStorePanel.this.transaction.setProperty("ok", 
                                Boolean.toString(true));
                            InputStorePanel.this.transaction.setProperty("store.template", template);
                        }
                    }
                }
            });
        }
        
        return this.sourceTextArea;
    }

    /**
     * This method initializes formatSourceButton	
     * 	
     * @return javax.swing.JButton	
     */    
    private JButton getFormatSourceButton()
    {
        if(this.formatSourceButton == null)
        {
            this.formatSourceButton = new JButton();
            this.formatSourceButton.setText("");
            this.formatSourceButton.setPreferredSize(new Dimension(20, 20));
            this.formatSourceButton.setMnemonic(KeyEvent.VK_UNDEFINED);
            this.formatSourceButton.setIcon(new ImageIcon(getClass().getResource(
                "/com/vallavio/aberdeen/interop/tools/images/AlignRight.gif")));
            this.formatSourceButton.setMinimumSize(new Dimension(20, 20));
            this.formatSourceButton.setMaximumSize(new Dimension(20, 20));
            this.formatSourceButton.setToolTipText("Format XML");
            this.formatSourceButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e) 
                {
                    formatSourceXML();
                }
            });
        }
        
        return this.formatSourceButton;
    }

    /**
     * Reparses the text and writes it back indented by four spaces. Empty text is left alone, and
     * text that fails to parse stays unchanged with the trace printed.
     */
    private final void formatSourceXML()
    {
        String template = getSourceTextArea().getText().trim();

        if(template.length() > 0)
        {
            try
            {
                // The builder is created once and reused for later formatting.
                if(this.docBuilder == null)
                {
                    // external entities and DTDs are not resolved
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    factory.setExpandEntityReferences(false);
                    this.docBuilder = factory.newDocumentBuilder();
                }
               
                Document doc = this.docBuilder.parse(new InputSource(new StringReader(template)));
                OutputFormat outFormat = new OutputFormat(doc);
                outFormat.setIndenting(true);
                outFormat.setIndent(4);
    
                StringWriter writer = new StringWriter();
                XMLSerializer xmlSerializer = new XMLSerializer(writer, outFormat);
                xmlSerializer.serialize(doc);
                template = writer.toString();

                // Replacing the text fires the document listener, so the formatted version becomes
                // "store.template".
                getSourceTextArea().setText(template);
                // Moves the view back to the top of the reformatted text.
                getSourceTextArea().setCaretPosition(0);
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Binds this panel to a transaction and restores its saved type, uid rows and template.
     */
    public void methodPanelStartup(QueryTransaction transaction)
    {
        TreeSet objectTypes = null;
        
        Map baseMethods = (Map)transaction.getSession()
            .getProperty("methods");
        
        if(baseMethods != null)
            objectTypes = (TreeSet)baseMethods.get(transaction.getTypeName());
        
        // The list is refilled before the transaction is assigned, so item events fired by the
        // refill reach generateUids while the field still holds its earlier value (null after
        // methodPanelShutdown) and do not touch the new transaction's properties.
        populateObjects(objectTypes);
        this.transaction = transaction;

        String objectType = (String)transaction.getProperty("store.objectType");
        // When this changes the selection, the item listener runs generateUids against the new
        // transaction, which rebuilds the uid rows and rewrites "store.uids" and "name".
        getObjectTypeComboBox().setSelectedItem(objectType);

        String template = (String)transaction.getProperty("store.template");
        getSourceTextArea().setText(template);
        
        // "ok" is recorded as the string "true" or "false", true only for a template that is
        // non-blank after trimming.
        transaction.setProperty("ok", Boolean.toString(template != null &&
            template.trim().length() > 0));
    }
        
    public void methodPanelShutdown()
    {
        // With no transaction, generateUids, updateObjectName and the text listener do nothing
        // until the next startup.
        this.transaction = null;
    }
    
    private final void populateObjects(TreeSet objects)
    {
        // Clearing the model can fire item events on the type combo; these reach generateUids,
        // which returns early while no transaction is set.
        this.objectTypeComboModel.removeAllElements();
        
        if(objects != null)
        {
            for(Iterator i = objects.iterator(); i.hasNext();)
                this.objectTypeComboModel.addElement(i.next());
            
            // DefaultComboBoxModel selects the first element added, so the selection is cleared to
            // leave no type chosen.
            this.objectTypeComboModel.setSelectedItem(null);
        }
    }

    /**
     * A combo item whose displayed text (toString) differs from the uid it stands for; getUid
     * gives the value stored in "store.uids".
     */
    private class UidComboValue
    {
        private String uid;
        private String text;
        
        private UidComboValue(String uid, String text)
        {
            this.uid = uid;
            this.text = text;
        }
        
        public String toString()
        {
            return this.text;
        }
        
        public String getUid()
        {
            return this.uid;
        }
    }
}
