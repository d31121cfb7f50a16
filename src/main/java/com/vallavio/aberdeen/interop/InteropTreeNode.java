/*
 * A Swing tree node that keeps its children sorted and locks the inherited children list around
 * child access. With sort on, every insert ignores the requested index, appends the child, and
 * re-sorts all children with a case-insensitive natural-order comparator. Each overridden read or
 * change synchronizes on the children vector once it exists; before the first child arrives that
 * vector is null, so calls run without a lock. The node also carries a connecting flag, a JTree
 * reference and TreeNodeMetaData, which other code sets and reads.
 */
package com.vallavio.aberdeen.interop;

import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class InteropTreeNode
    extends DefaultMutableTreeNode
    implements Comparable, Serializable
{

    private static final long serialVersionUID = 4607138699937266387L;

    /** Is this node resolving children? */
    private boolean connecting = false;

    /**
     * True by default, so insert sorts unless setSort(false) is called first. Turning sorting off
     * does not reorder children already present.
     */
    private boolean sort = true;

    // provides a link back to the GUI for the correct tree
    private JTree tree = null;

    /** MetaData */
    private TreeNodeMetaData metaData = null;

    public InteropTreeNode()
    {
        super();
    }

    public InteropTreeNode(final Object userObject)
    {
        super(userObject);
    }

    public InteropTreeNode(final Object userObject,
                           final boolean allowsChildren)
    {
        super(userObject, allowsChildren);
    }

    /**
     * Returns a tool tip.
     * 
     * To be overridden by subclasses.
     */
    public String getToolTip()
    {
        return "";
    }

    /**
     * returns a <code>InteropTreeNode</code>
     * 
     * @param userObject
     *            the UserObject containing the desired MetaData about this node
     *            in the interop GUI tree
     * @return the newly created InteropTreeNode
     */
    public static InteropTreeNode getInstance(final Object userObject)
    {
        // Returns an anonymous subclass whose tool tip is also empty; getInstance() below passes a
        // null user object.
        return new InteropTreeNode(userObject)
        {
            private static final long serialVersionUID = 3258416131546166329L;

            public String getToolTip()
            {
                return "";
            }
        };
    }

    public static InteropTreeNode getInstance()
    {
        return InteropTreeNode.getInstance(null);
    }

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    public boolean isConnecting()
    {
        return connecting;
    }

    public void setConnecting(final boolean connecting)
    {
        this.connecting = connecting;
    }

    public void setTree(final JTree tree)
    {
        this.tree = tree;
    }

    /**
     * Returns the JTree given to setTree, or null if none was set.
     */
    public JTree getPubTree()
    {
        return tree;
    }

    /**
     * Compares the toString text, which DefaultMutableTreeNode takes from the user object. This
     * order is case-sensitive, unlike the comparator insert uses for children.
     */
    public int compareTo(final Object o)
    {
        return toString().compareTo(o.toString());
    }

    /**
     * With sort on, the child goes to the end whatever childIndex says, and then all children are
     * re-sorted. For example, inserting at index 0 into a node with two children first places the
     * new child at index 2, and the comparator then decides its final place. With sort off,
     * childIndex is used as given. The lock is taken only when a children list already exists.
     */
    public void insert(final MutableTreeNode newChild, final int childIndex)
    {
        if (children != null)
        {
            synchronized (children)
            {
                super.insert(newChild, !sort ? childIndex
                        : (children == null) ? 0 : children.size());
            }
        } else
        {
            super.insert(newChild, !sort ? childIndex
                    : (children == null) ? 0 : children.size());
        }
        if (sort)
        {
            // Runs on every insert, after the lock is released; children is non-null here because
            // super.insert has just added a child.
            Collections.sort(children,
                             NaturalOrderComparator.naturalComparatorIgnoreCase);
        }
    }

    public void setSort(boolean sort)
    {
        this.sort = sort;
    }

    /**
     * Returns the metaData.
     * 
     * @return MetaData
     */
    public TreeNodeMetaData getMetaData()
    {
        return metaData;
    }

    /**
     * Sets the metaData.
     * 
     * @param metaData
     *            The metaData to set
     */
    public void setMetaData(TreeNodeMetaData metaData)
    {
        this.metaData = metaData;
    }

    /**
     * Takes the children lock, when the list exists, around the inherited add.
     */
    public void add(MutableTreeNode newChild)
    {
        if (children != null)
        {
            synchronized (children)
            {
                super.add(newChild);
            }
        } else
        {
            super.add(newChild);
        }
    }

    /**
     * The lock covers only creating the enumeration; walking it afterwards is not covered, so
     * concurrent changes to the children are not held off during the walk.
     */
    @SuppressWarnings("unchecked")
    public Enumeration breadthFirstEnumeration()
    {
        if (children != null)
        {
            synchronized (children)
            {
                return super.breadthFirstEnumeration();
            }
        }
        return super.breadthFirstEnumeration();
    }

    /**
     * Unlike the other accessors, this one takes no lock.
     */
    @SuppressWarnings("unchecked")
    public Enumeration children()
    {
        return super.children();
    }

    @SuppressWarnings("unchecked")
    public Enumeration depthFirstEnumeration()
    {
        if (children != null)
        {
            synchronized (children)
            {
                return super.depthFirstEnumeration();
            }
        }
        return super.depthFirstEnumeration();
    }

    /**
     * This and the lookups below hold the lock only while the inherited lookup runs, and only once
     * the first child has created the list.
     */
    public TreeNode getChildAfter(TreeNode aChild)
    {
        if (children != null)
        {
            synchronized (children)
            {
                return super.getChildAfter(aChild);
            }
        }
        return super.getChildAfter(aChild);
    }

    public TreeNode getChildAt(int index)
    {
        if (children != null)
        {
            synchronized (children)
            {
                return super.getChildAt(index);
            }
        }
        return super.getChildAt(index);
    }

    public TreeNode getChildBefore(TreeNode aChild)
    {
        if (children != null)
        {
            synchronized (children)
            {
                return super.getChildBefore(aChild);
            }
        }
        return super.getChildBefore(aChild);
    }

    public TreeNode getFirstChild()
    {
        if (children != null)
        {
            synchronized (children)
            {
                return super.getFirstChild();
            }
        }
        return super.getFirstChild();
    }

    public DefaultMutableTreeNode getFirstLeaf()
    {
        if (children != null)
        {
            synchronized (children)
            {
                return super.getFirstLeaf();
            }
        }
        return super.getFirstLeaf();
    }

    public int getIndex(TreeNode aChild)
    {
        if (children != null)
        {
            synchronized (children)
            {
                return super.getIndex(aChild);
            }
        }
        return super.getIndex(aChild);
    }

    public TreeNode getLastChild()
    {
        if (children != null)
        {
            synchronized (children)
            {
                return super.getLastChild();
            }
        }
        return super.getLastChild();
    }

    /**
     * Locked in the same way; index checks and their exceptions come from the inherited method.
     */
    public void remove(int childIndex)
    {
        if (children != null)
        {
            synchronized (children)
            {
                super.remove(childIndex);
            }
        } else
        {
            super.remove(childIndex);
        }
    }

    public void remove(MutableTreeNode aChild)
    {
        if (children != null)
        {
            synchronized (children)
            {
                super.remove(aChild);
            }
        } else
        {
            super.remove(aChild);
        }
    }

    public void removeAllChildren()
    {
        if (children != null)
        {
            synchronized (children)
            {
                super.removeAllChildren();
            }
        } else
        {
            super.removeAllChildren();
        }
    }

    /**
     * The lock taken is this node's own children list, while the removal changes the parent's
     * list.
     */
    public void removeFromParent()
    {
        if (children != null)
        {
            synchronized (children)
            {
                super.removeFromParent();
            }
        } else
        {
            super.removeFromParent();
        }
    }

    /**
     * Holds the children lock across both the clear and the re-adding, so other locked callers do
     * not run in between. Every element must be a DefaultMutableTreeNode or the cast throws, and a
     * null or empty collection leaves the node with no children.
     */
    public void updateChildren(final Collection nodes)
    {
        if (children != null)
        {
            synchronized (children)
            {
                removeAllChildren();
                if ((nodes != null) && (nodes.size() > 0))
                {
                    for (Object node : nodes)
                    {
                        add((DefaultMutableTreeNode) node);
                    }
                }
            }
        } else
        {
            removeAllChildren();
            if ((nodes != null) && (nodes.size() > 0))
            {
                for (Object node : nodes)
                {
                    add((DefaultMutableTreeNode) node);
                }
            }
        }
    }

    /**
     * Locks only this node's children, even though the preorder step may move on to a sibling or
     * an ancestor's sibling.
     */
    public DefaultMutableTreeNode getNextNode()
    {
        if (children != null)
        {
            synchronized (children)
            {
                return super.getNextNode();
            }
        }
        return super.getNextNode();
    }

}
