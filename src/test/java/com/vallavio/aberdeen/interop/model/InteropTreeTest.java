/*
 * Builds an InteropTree from a root holding one child and checks that its model reports that same
 * root and child count.
 */
package com.vallavio.aberdeen.interop.model;

import static org.junit.Assert.*;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class InteropTreeTest {
    @Test
    public void treeBuiltFromARootNodeShowsThatRoot() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("wells");
        root.add(new DefaultMutableTreeNode("A-1"));
        InteropTree tree = new InteropTree(root);
        assertSame(root, tree.getModel().getRoot());
        assertEquals(1, tree.getModel().getChildCount(root));
        // Two rows means the root itself is displayed and expanded far enough to show its one
        // child.
        assertEquals(2, tree.getRowCount());
    }
}
