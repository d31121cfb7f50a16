/*
 * Holds one node in a tree of cell descriptions: a type, list name, child attribute, two class
 * names, and the set of nodes below it. Links only go downward, because both the second
 * constructor and addParent call addChild on the parent, so a node never keeps a reference to its
 * parent. Nodes print and sort by listName.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.TreeNodeMetaData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Specifies parent-child relationship between cells.
 */
public class TreeCellMetaData implements TreeNodeMetaData, Comparable {
   String listName = null;

   String type = null;

   String childAttr = null;

   String cellClass = null;

   String objectClass = null;

   /**
    * No equals or hashCode override is shown, so the set holds nodes by identity, and adding the
    * same node twice keeps one entry.
    */
   HashSet children = new HashSet();

   public TreeCellMetaData(String type, String listName, String childAttr,
         String cellClass, String objectClass) {
      this.type = type;
      this.listName = listName;
      this.childAttr = childAttr;
      this.cellClass = cellClass;
      this.objectClass = objectClass;
   }

   public TreeCellMetaData(String type, String listName, String childAttr,
         String cellClass, String objectClass, TreeCellMetaData parent) {
      this.type = type;
      this.listName = listName;
      this.childAttr = childAttr;
      this.cellClass = cellClass;
      this.objectClass = objectClass;

      // The parent must be non-null, and it receives this node only after all fields are set.
      parent.addChild(this);
   }

   String getChildAttr() {
      return this.childAttr;
   }

   String getCellClass() {
      return this.cellClass;
   }

   String getObjectClass() {
      return this.objectClass;
   }

   public String getListName() {
      return this.listName;
   }

   String getType() {
      return this.type;
   }

   /**
    * This is a read-only view, so later addChild calls still show through it.
    */
   public Collection getChildren() {
      return Collections.unmodifiableSet(this.children);
   }

   void addChild(TreeCellMetaData child) {
      this.children.add(child);
   }

   void addParent(TreeCellMetaData parent) {
      parent.addChild(this);
   }

   @Override
   public String toString() {
      return this.listName;
   }

   public int compareTo(Object o) {
      // A null listName, or an argument that is not a TreeCellMetaData, makes this throw instead
      // of returning an ordering.
      return this.listName.compareTo(((TreeCellMetaData)o).getListName());
   }
}
