/*
 * Shows parsed Wellview data as a Swing tree whose children are built only when a node opens: each
 * expansion asks the opened node to rebuild its children from the file data, then tells the model
 * its structure changed. The main method parses the XML file named on the command line, allows
 * drill strings in the model and shows the tree in a window.
 */
package com.vallavio.aberdeen.interop.wellview.selector;

import com.vallavio.aberdeen.interop.wellview.WellviewFileData;
import com.vallavio.aberdeen.interop.wellview.WellviewFileParser;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public class WellviewTree extends JTree implements TreeExpansionListener
{
	private static final long serialVersionUID = 3257001077361817136L;

	public WellviewTree(WellviewFileData filedata, WellviewTreeModel treemodel)
	{
		super(treemodel);
		
		addTreeExpansionListener(this);
		setShowsRootHandles(true);
	}

	public void treeCollapsed(TreeExpansionEvent event)
	{}
	
	public void treeExpanded(TreeExpansionEvent event)
	{
		WellviewTreeNode expandedNode = (WellviewTreeNode)event.getPath().getLastPathComponent();
			
		// Children are rebuilt from the data on every expansion; without the nodeStructureChanged
		// call that follows, the tree would not see the new children.
		expandedNode.expand();
		expandedNode.getTreeModel().nodeStructureChanged(expandedNode);
		
		// A single child is expanded straight away
		if (expandedNode.getChildCount() == 1)
		{
			WellviewTreeNode child = (WellviewTreeNode)expandedNode.getChildAt(0);
			
			((JTree)event.getSource()).expandPath(new TreePath(child.getPath()));
		}
	}
	
	public static void main(String[] args)
	{
		if (args.length != 1)
		{
			System.err.println("Reads the named XML file and dumps the internal representation to system out");
			System.err.println("Usage: cmd filename");
			System.exit(1);
		}
		
		WellviewFileData filedata = new WellviewFileParser(args[0]).doParse();
		
		if (filedata == null)
	    {
	    	System.err.println("Parse Failed");
	    }
	    else
	    {
	    	System.out.println("Parse Succeeded");
	    	
	    	// The root starts with no model; the WellviewTreeModel constructor attaches itself and
	    	// the well header type to it.
	    	WellviewTreeNode root = new WellviewTreeNode(null, null, null, true);
	    	WellviewTreeModel treemodel = new WellviewTreeModel(filedata, root);
	    	
	    	// This also allows the drill string's ancestors, job and well header, so the whole
	    	// path down to drill strings can appear.
	    	treemodel.setAllowType(WellviewTreeModel.TYPE_DRILL_STRING, true);
	    	
	    	JFrame mainFrame = new JFrame("Peloton Wellview Tree Test App");
	    	
	    	mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    	mainFrame.getContentPane().add(new WellviewTree(filedata, treemodel), "Center");
	    	mainFrame.setSize(400, 400);
	    	mainFrame.setVisible(true);
	    }
	}
}
