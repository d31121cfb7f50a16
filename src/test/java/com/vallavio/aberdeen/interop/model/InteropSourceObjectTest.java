/*
 * Checks that two InteropSourceObject values built on the same tree node, with the same null third
 * argument but different labels, count as one HashSet entry, so equality and hashing must not
 * depend on the label.
 */
package com.vallavio.aberdeen.interop.model;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class InteropSourceObjectTest {
    @Test
    public void objectsOfOneNodeAreOneSetEntry() {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode("A-1");
        Set<InteropSourceObject> set = new HashSet<InteropSourceObject>();
        set.add(new InteropSourceObject(node, "A-1", null));
        assertTrue(set.contains(new InteropSourceObject(node, "Well A-1", null)));
    }
}
