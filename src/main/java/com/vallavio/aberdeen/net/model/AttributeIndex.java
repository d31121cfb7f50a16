/*
 * Maintains a sorted lookup from a pointer attribute's value to the objects that hold it, so all
 * children of one parent can be listed. Two parallel Vectors hold a parent value and a child
 * baseObject at the same index. Entries are ordered by parent uid and, within one parent, by child
 * uid. updateValue keeps that order by dropping an object's old entry and binary-searching a new
 * slot, and iterators walk one parent's run, failing if the index changed meanwhile.
 */
package com.vallavio.aberdeen.net.model;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class AttributeIndex implements Comparator {
    private BaseObjectAttribute setAttr;
    private BaseObjectAttribute pointerAttr;
    private Vector parents;
    private Vector children;

    /**
     * Bumped on every updateValue; iterators compare it with the value they captured when created.
     */
    private int modCount = 0;

    public AttributeIndex(BaseObjectAttribute attr) {
        parents = new Vector();
        children = new Vector();

        setAttr = attr;
        pointerAttr = setAttr.rrecipAttr;
    }
    
    /**
     * An object whose pointer value is null or 0L ends up absent from the index.
     */
    public void updateValue(baseObject obj) {
        modCount++;

        // Flush old data from this.
        int oldIndex = children.indexOf(obj);

        if (oldIndex != -1) {
            children.remove(oldIndex);
            parents.remove(oldIndex);
        }

        Object pval = obj.getAttribute(pointerAttr.getName());

        // Bail if this doesn't belong here.
        if(pval == null || (pval instanceof Long && ((Long)pval).longValue() == 0L))
            return;

        int insertIndex = valueInsertIndex(pval, obj);

        // re-insert at new index location.
        children.add(insertIndex, obj);
        parents.add(insertIndex, pval);
    }

    public Iterator getIteratorForObject(baseObject obj) {
        return new AttributeIndexIterator(this, obj);
    }

    /**
     * Returns a new Vector filled from the iterator, so later index updates do not change it.
     */
    public Collection getCollectionForObject(baseObject obj) {
        Collection cl = new Vector();
        Iterator itr = getIteratorForObject(obj);

        while(itr.hasNext())
            cl.add(itr.next());
        
        return cl;
    }
    
    /**
     * @param value The value
     * @param array The vector to search
     * @param start The starting index to check
     * @param query_range The number of entries to check
     */
    private int locatePosition(Object value, Vector array, int start, int query_range) {
        // Binary search over query_range entries from start; returns the position where value goes
        // to keep that range sorted.
        if (query_range == 0)
            return start;
        else if (query_range == 1) {
            if (compare(value, array.get(start)) < 0)
                return start;
            else
                return start + 1;
        } else {
            int end = start + query_range - 1;

            int index;

            while (start <= end) {
                index = (start + end) >> 1;
                int cval = compare(array.get(index), value);

                if (cval < 0)
                    start = index + 1;
                else if (cval > 0)
                    end = index - 1;
                else
                    return index;
            }

            return start;
        }
    }

    /**
     * Example: parents [5, 5, 9] with child uids [1, 3, 2]. A child uid 2 under parent 5 finds the
     * run 0..1, and the search returns 1, giving parents [5, 5, 5, 9] and children [1, 2, 3, 2]. A
     * new parent 7 instead searches all parents and gets slot 1.
     */
    private int valueInsertIndex(Object parent, Object obj) {
        // Find the first index of the parent.
        int index = indexOf(parent, parents);

        if (index == -1) {
            return locatePosition(parent, parents, 0, parents.size());
        } else {
            // Find its last index.
            int lastIndex = lastIndexOf(parent, parents, index);

            // Search the range of this parent's children
            // for a slot.
            return locatePosition(obj, children, index, lastIndex - index
                    + 1);
        }
    }

    /**
     * Linear scan returning the first index whose uid equals obj's, or -1; because equal parents
     * are kept adjacent, this is the start of that parent's run.
     */
    private int indexOf(Object obj, Vector arr) {
        for (int i = 0; i < arr.size(); i++) {
            int result = compare(arr.get(i), obj);

            if (result == 0)
                return i;
        }

        return -1;
    }

    /**
     * Scans forward from start and returns the index just before the first entry that differs.
     */
    private int lastIndexOf(Object obj, Vector arr, int start) {
        for (int i = start; i < arr.size(); i++) {
            int result = compare(arr.get(i), obj);

            if (result != 0)
                return i - 1;
        }

        // The run of matching entries reaches the end.
        return arr.size() - 1;
    }

    /**
     * Compares by uid and accepts a baseObject or a Long on either side, so a child object can be
     * compared with a stored parent value; any other type raises ClassCastException.
     */
    public int compare(Object obj1, Object obj2) {
        long uid1 = 0, uid2 = 0;
        
        if (obj1 instanceof baseObject)
            uid1 = ((baseObject)obj1).getUid();
        else
            uid1 = ((Long)obj1).longValue();
        
        if (obj2 instanceof baseObject)
            uid2 = ((baseObject)obj2).getUid();
        else
            uid2 = ((Long)obj2).longValue();
        
        return Long.compare(uid1, uid2);
    }

    /**
     * Resets the index.
     */
    protected void flushIndex() {
        parents.clear();
        children.clear();
    }

    public void dump(PrintWriter w) {
        w.print("Index of ");
        w.print(pointerAttr);
        w.print(" -> ");
        w.print(setAttr);
        w.println();
        w.println();

        for(int i = 0; i < parents.size(); i++) {
            Long parent = (Long)parents.get(i);
            baseObject child = (baseObject)children.get(i);

            w.print(Key.toString(parent.longValue()));
            w.print('\t');
            w.print(Key.toString(child.getUid()));
            w.println();
        }

        w.println();
    }

    public class AttributeIndexIterator implements Iterator {
        private Comparator comp;
        private baseObject parent;
        private int index = -1;
        private int itrModCount = 0;

        public AttributeIndexIterator(Comparator comp, baseObject parent) {
            this.comp = comp;
            this.parent = parent;
            
            itrModCount = modCount;

            // -1 when the parent has no entries, which makes the iterator empty from the start.
            index = indexOf(parent, parents);
        }

        public boolean hasNext() {
            if(index != -1 && index != parents.size()) {
                // Stops at the first entry with a different parent and sets index to -1, so later
                // calls also return false.
                if(comp.compare(parents.get(index), parent) != 0) {
                    index = -1;
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        public Object next() {            
            if(index == -1 || index == parents.size() || comp.compare(parents.get(index), parent) != 0) {
                throw new NoSuchElementException();
            } else if (itrModCount != modCount) {
                throw new ConcurrentModificationException();
            } else {
                Object next = children.get(index);
                index++;
                return next;
            }
        }

        public void remove() {
            // Always throw an exception.
            throw new UnsupportedOperationException();
        }
    }
}
