/*
 * Modal picker that shows the WDS study tree and returns the selected data item if it matches a
 * required node type. The tree is built lazily over a PNSTreeModel rooted at a Studies node, and a
 * selection listener enables Select only while getDataItem accepts the current selection. Callers
 * show the dialog and, once it is hidden, read getDataItem, which returns null after Cancel
 * because Cancel clears the selection. setSelection can preselect a node by URI from a background
 * thread that waits for the tree to load.
 */
package com.vallavio.aberdeen.interop.tools.stores;

import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees.PNSTreeModel;
import com.vallavio.aberdeen.interop.model.InteropCompositeTreeModel;
import com.vallavio.aberdeen.interop.model.InteropTree;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.selector.WDSTreeNode;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public final class WDSSelectionDialog
	extends JDialog
{
	
	private final static long serialVersionUID = 6998870995369879339L;
	
	private JPanel jContentPane = null;
	private JScrollPane treeScrollPane = null;
	private JPanel buttonPanel = null;
	private JButton selectButton = null;
	private JButton cancelButton = null;
	private JTree modelTree = null;
	private PNSTreeModel pnsModel = null;

	/**
	 * Required data type of the item: -1 accepts any type, and 3, the default, also rejects the
	 * REFERENCE and WELL_HEADER sets.
	 */
	private int nodeType = 3;
	
	/**
	 * Runs once when the class loads, before any tree is built here, setting four show properties
	 * under the WDSTreeModel name to false.
	 */
	static
	{
		System.setProperty("com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel.showConstants", "false");
		System.setProperty("com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel.showComments", "false");
		System.setProperty("com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel.showWellHeaderSet", "false");
		System.setProperty("com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel.showReferenceSet", "false");
	}
	
	/**
	 * The owner may be a Frame, or a Dialog in the next constructor; both dialogs are modal.
	 */
	public WDSSelectionDialog(Frame owner, int nodeType)
		throws HeadlessException
	{
		
		super(owner, true);
		
		this.nodeType = nodeType;
		
		this.initialize();

	}
	
	public WDSSelectionDialog(Dialog owner, int nodeType)
		throws HeadlessException
	{
		
		super(owner, true);

		this.nodeType = nodeType;

		this.initialize();
		
	}
	
	private void initialize()
	{
		
		this.setSize(323, 263);
		this.setContentPane(getJContentPane());
		
	}
	
	private JPanel getJContentPane()
	{
		
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getTreeScrollPane(), BorderLayout.CENTER);
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		
		return jContentPane;
		
	}
	
	private JScrollPane getTreeScrollPane()
	{
		
		if (treeScrollPane == null)
		{
			treeScrollPane = new JScrollPane();
			treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			treeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			treeScrollPane.setViewportView(getModelTree());
		}
		
		return treeScrollPane;
		
	}
	
	private JPanel getButtonPanel()
	{
		
		if (buttonPanel == null)
		{
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.add(getSelectButton());
			buttonPanel.add(getCancelButton());
		}
		
		return buttonPanel;
		
	}
	
	private JButton getSelectButton()
	{
		
		if (selectButton == null)
		{
			selectButton = new JButton();
			// Disabled until the tree selection listener finds an item that getDataItem accepts.
			selectButton.setEnabled(false);
			selectButton.setText("Select");
			selectButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only hides the dialog, keeping the selection so getDataItem can still return
					// it.
					WDSSelectionDialog.this.setVisible(false);
				}
			});
		}
		
		return selectButton;
		
	}
	
	private JButton getCancelButton()
	{
		
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Clearing the selection makes getDataItem return null after Cancel, which
					// tells the caller nothing was chosen.
					getModelTree().clearSelection();
					WDSSelectionDialog.this.setVisible(false);
				}
			});
		}
		
		return cancelButton;
		
	}
	
	/**
	 * Checks in order: a selected WDSTreeNode holding a WDSDataItem, then the set-name exclusion
	 * for node type 3, then the type match. Example: with nodeType 3, an item of type 3 in set
	 * WELL_HEADER gives null, an item of type 3 in any other set is returned, and an item of type
	 * 2 is rejected.
	 */
	public WDSDataItem getDataItem()
	{
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.getModelTree().getLastSelectedPathComponent();
		if (node != null)
		{
			if (node instanceof WDSTreeNode)
			{
				Object obj = node.getUserObject();
				if (obj instanceof WDSDataItem)
				{
					WDSDataItem item = (WDSDataItem) obj;
					int type = item.getDataType();
					boolean valid = false;
					switch (nodeType)
					{
						// The braces end the case without a break, so control falls through to the
						// empty default.
						case 3	:
						{
							// the reference and well header sets can't be selected
							String anID = item.getSetName();
							if ((anID.equals("REFERENCE")) || (anID.equals("WELL_HEADER")))
								return null;
						}
						default : ;
					}
					if (nodeType == -1)
						valid = true;
					else
						valid = (nodeType == type);
					if (valid)
						return item;
				}
			}
		}
		
		return null;
		
	}
	
	private JTree getModelTree()
	{
		
		if (modelTree == null)
		{
			// The PNS model is created once and becomes the composite model's root; setSelection
			// relies on pnsModel existing after this runs.
			InteropCompositeTreeModel treeModel = new InteropCompositeTreeModel();
			if (this.pnsModel == null)
			{
				WDSTreeNode root = new WDSTreeNode("Studies");
				this.pnsModel = new PNSTreeModel(root, treeModel);
			}
			treeModel.setRootModel(this.pnsModel);
			modelTree = new InteropTree(treeModel);
			modelTree.setShowsRootHandles(true);
			modelTree.addTreeSelectionListener(new TreeSelectionListener()
			{
				public void valueChanged(TreeSelectionEvent e)
				{
					// Runs the full acceptance check on each selection change, so Select is
					// enabled exactly when getDataItem would return an item.
					WDSSelectionDialog.this.getSelectButton().setEnabled((WDSSelectionDialog.this.getDataItem() != null));
				}
			});
		}
		
		return modelTree;
		
	}

	/**
	 * Changes the accepted type, collapses the root row and clears the selection; a non-null URI
	 * then starts a lookup on another thread, so the caller is not blocked while the tree loads.
	 */
	public final void setSelection(int nodeType, String uriSelection)
	{
	
		this.nodeType = nodeType;
		
		// Calling getModelTree here also ensures that pnsModel and modelTree exist before the
		// thread reads them.
		this.getModelTree().collapseRow(0);
		this.getModelTree().clearSelection();
		
		if (uriSelection != null)
		{
			new Thread("WDSSelectionDialog.setSelection")
				{
					@Override
					public void run()
					{
						MutableTreeNode root = (MutableTreeNode) pnsModel.getRoot();
		
						// allow up to 10 seconds for the service's tree to load...
						for (int i=0; (i<10) && (root.getChildCount() <= 0); i++)
						{
							try
							{
								sleep(1000);
							} catch (InterruptedException e) {}
						}
		
						if (root.getChildCount() > 0)
						{
							try
							{
								// Any failure, such as a URI that resolves to no node, is
								// swallowed and leaves the tree with no selection.
								DefaultMutableTreeNode node = (DefaultMutableTreeNode) pnsModel.getObjectFromURI(uriSelection);
								final TreePath path = new TreePath(node.getPath());

								// The selection is applied on the event thread, and invokeAndWait
								// keeps this thread waiting until that is done.
								SwingUtilities.invokeAndWait(new Runnable()
									{
										public void run()
										{
											modelTree.setSelectionPath(path);
											modelTree.scrollPathToVisible(path);
										}
									}
								);
							} catch (Exception e) {}

						}
					}
				}.start();
		}
	}

}
