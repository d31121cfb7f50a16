/*
 * Renders interop tree nodes in a JTree with bold text for descriptor nodes, red text for nodes
 * still connecting, white text on a green background when selected, and each node's own tooltip.
 * The default renderer sets text and icon first, then font, colour and tooltip are overridden from
 * the node's state.
 */
package com.vallavio.aberdeen.interop.model.selector;

import com.vallavio.aberdeen.interop.InteropTreeNode;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasTreeNode;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class InteropTreeCellRenderer extends DefaultTreeCellRenderer 
{
	
	private static final long serialVersionUID = 3257846575932978225L;

	public InteropTreeCellRenderer()
	{
		setTextSelectionColor(Color.WHITE);
	}
	
	public Component getTreeCellRendererComponent(JTree tree,
        Object value, boolean sel, boolean expanded, boolean leaf,
        int row, boolean hasFocus)
	{
		setBackgroundSelectionColor(new Color(0, 135, 60));// dark green
		
		super.getTreeCellRendererComponent(tree,value,sel, expanded,leaf,row,hasFocus);
		if (value instanceof InteropTreeNode)
		{
			InteropTreeNode node = (InteropTreeNode) value;
			boolean descriptor = descriptor(node);

			if(descriptor)
			{
				// One renderer component is reused for every cell, so font, colour and tooltip are
				// set on every path to replace what the previous cell left behind.
				setFont(getFont().deriveFont(Font.BOLD));
			} else {
				setFont(getFont().deriveFont(Font.PLAIN));
			}

			// A connecting node shows red whether or not it is selected or a descriptor.
			if (node.isConnecting())
			{
				setForeground(Color.RED);
			} else if(descriptor) {
				if(sel) 
				{
					setForeground(Color.WHITE);
				} else {
					setForeground(Color.DARK_GRAY);
				}
			} else {
				if(sel) 
				{
					setForeground(Color.WHITE);
				} else {
					setForeground(getTextNonSelectionColor());
				}
			}
			setToolTipText(node.getToolTip());
		} else {
			setForeground(getTextNonSelectionColor());
			setFont(getFont().deriveFont(Font.PLAIN));
			setToolTipText(null);
		}
		return this;
	}
	
	/**
	 * Example: a node holding a data item whose type is 0 counts as a descriptor, and one whose
	 * type is 1 does not; any exception while checking yields false.
	 */
	public boolean descriptor(InteropTreeNode node)
	{
		try 
		{
			if(node.getUserObject() instanceof String)
			{
				return true;
			} else if (node.getUserObject() instanceof WITSMLDocumentPart){
				return false;
			} else if(node.getUserObject() instanceof WDSDataItem){
				return ((WDSDataItem)node.getUserObject()).getDataType()<1;
			} else if (node instanceof IdeasTreeNode) {
				return ((IdeasTreeNode)node).isPlaceHolder();
			}
		} catch (Exception ex) { }
		
		return false;
	}
}
