/*
 * Holds one record's attribute values in an array whose slots follow each AttributeDescription's
 * index, and derives a string id from the values of attributes that don't allow null. setAttribute
 * replaces null with the attribute type's null value, checks the type, and trims and flattens
 * strings. When a non-nullable attribute changes on an object that is in its description's
 * instance map, setAttribute removes the object under its old id, recomputes the id and adds it
 * back under the new one. The memberOfExtent flag is shared with CompassObjectDescription, which
 * sets and clears it.
 */
package com.vallavio.aberdeen.interop.compass;

import java.util.Iterator;

/**
 * An object contains values for compass Attributes. An object also has a unique
 * id which identifies it. The unique id is a concatenation of meaningful
 * attributes.
 */
public class CompassObject implements Cloneable {

  private CompassObjectDescription desc = null;

  /**
   * Sized once from the description's attribute count when the description is set.
   */
  protected Object values[] = null;

  private boolean persistent = false;

  /**
   * Set by addInstance and cleared by removeInstance; setAttribute reads it to decide whether to
   * re-index the object.
   */
  protected boolean memberOfExtent = false;

  private String id = "";

  public CompassObject(CompassObjectDescription d) {
    this.setObjectDescription(d);
  }

  public CompassObject(CompassObjectDescription d, boolean makePersistent) {
    this.setObjectDescription(d);
    if (makePersistent) {
      // Registers under the id computed from all-null values, e.g. "null:null:" when two
      // attributes disallow null.
      d.addInstance(this);
    }
  }

  public CompassObjectDescription getObjectDescription() {
    return this.desc;
  }

  private void setObjectDescription(CompassObjectDescription d) {
    this.desc = d;
    this.values = new Object[d.getAttributeDescriptionCount()];
    this.computeID();
  }

  /**
   * An unknown name gives a null description here and so a NullPointerException, unlike
   * setAttribute.
   */
  public Object getAttribute(String attrName) {
    // the index of the attribute desc is the index into value
    return this.values[this.desc.getAttributeDescription(attrName).getIndex()];
  }

  public void setAttribute(String attrName, Object value)
      throws CompassException {
    AttributeDescription attrDesc = this.desc.getAttributeDescription(attrName);
    if (attrDesc == null) {
      throw new CompassException("Class: " + this.desc.getName()
          + " attribute: " + attrName + " does not exist.");
    }

    // The type's null value serves both as the replacement for a null argument and as the template
    // for the type check; null means no supported type.
    Object typeValue = attrDesc.getTypeNullValue();
    if (typeValue == null) {
      throw new CompassException("Class: " + this.desc.getName()
          + " attribute: " + attrName
          + " is of an unsupported type");
    }

    if (value == null) {
      value = typeValue;
    }
    else if (!typeValue.getClass().isInstance(value)) {
      throw new CompassException("Class: " + this.desc.getName()
          + " attribute: " + attrName + " is of type: "
          + typeValue.getClass() + " not: " + value.getClass());
    }

    // handle strings which are too long or have newlines in them
    if (typeValue instanceof String) {
      String s = (String) value;
      // With a size of 5, "abcdefg" is stored as "abcde".
      if (s.length() > attrDesc.getSize()) {
        s = s.substring(0, attrDesc.getSize());
      }
      if (s.indexOf('\n') != -1) {
        s = s.replace('\n', ' ');
      }
      if (s.indexOf('\r') != -1) {
        s = s.replace('\r', ' ');
      }
      value = s;
    }

    // Captured before removeInstance clears the flag, so the object can be re-added afterwards.
    boolean hasID = this.memberOfExtent;

    // Only non-nullable attributes make up the id, so only their changes need the object removed,
    // and removal must use the old id.
    if (hasID && !attrDesc.isNullAllowed()) {
      this.desc.removeInstance(this);
    }
    this.values[attrDesc.getIndex()] = value;

    // Changes to nullable attributes leave the id and the instance map untouched.
    if (!attrDesc.isNullAllowed()) {
      this.computeID();
      if (hasID) {
        this.desc.addInstance(this);
      }
    }
  }

  /**
   * Walks the attributes in creation order and appends each non-nullable value plus ":", so with
   * code "A1" and version 3 the id is "A1:3:". If an exception occurs, the id keeps whatever was
   * built before it.
   */
  private void computeID() {
    // need to compute the object ID which is used for indexing
    Iterator it = this.desc.getAttributeDescriptionIterator();
    StringBuffer sb = new StringBuffer();
    AttributeDescription attrDesc;
    try {
      while (it.hasNext()) {
        attrDesc = (AttributeDescription) it.next();
        if (!attrDesc.isNullAllowed()) {
          sb.append(this.values[attrDesc.getIndex()]);
          sb.append(":");
        }
      }
    }
    catch (Exception e) {
    }

    this.id = sb.toString();
  }

  public String getId() {
    return this.id;
  }

  public void setPersistent(boolean persistent) {
    this.persistent = persistent;
  }

  public boolean getPersistent() {
    return this.persistent;
  }

  public Object clone() {
    // Uses the non-registering constructor; values are shared references, and the copy starts out
    // neither persistent nor in the instance map.
    CompassObject newCo = new CompassObject(this.desc);
    for (int i = 0; i < this.values.length; i++) {
      newCo.values[i] = this.values[i];
    }
    newCo.computeID();

    newCo.persistent = false;

    newCo.memberOfExtent = false;

    return newCo;
  }

}
