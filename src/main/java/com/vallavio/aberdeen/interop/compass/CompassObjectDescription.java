/*
 * Describes a class of compass objects: its named attributes in creation order, and the instances
 * registered under their ids. An attribute's index is its position at creation, which is the slot
 * CompassObject uses in its value array. Instances are kept in a TreeMap, so getInstances returns
 * them sorted by id string. addInstance and removeInstance also set and clear each object's
 * memberOfExtent flag, which CompassObject uses when re-indexing.
 */
package com.vallavio.aberdeen.interop.compass;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

public class CompassObjectDescription {
  private String name = null;

  /**
   * Insertion order makes the iterator run in index order, and computeID relies on that order for
   * the id's layout.
   */
  private LinkedHashMap attributes = new LinkedHashMap();

  private CompassRepository repository = null;

  /**
   * A second object with the same id replaces the first, which still has its memberOfExtent flag
   * set.
   */
  private TreeMap instances = new TreeMap();

  public CompassObjectDescription(CompassRepository repository, String name) {
    this.setRepository(repository);
    this.setName(name);
  }

  public String getName() {
    return this.name;
  }

  public void setName(String string) {
    this.name = string;
  }

  public AttributeDescription getAttributeDescription(String attrDescriptionName) {
    return (AttributeDescription) this.attributes.get(attrDescriptionName);
  }

  public AttributeDescription createAttributeDescription(
      String attrDescriptionName) {
    // A duplicate name returns null instead of replacing the entry, so existing indices stay
    // unchanged.
    if (this.getAttributeDescription(attrDescriptionName) != null) {
      return null;
    }

    AttributeDescription attrDesc = new AttributeDescription(this,
        attrDescriptionName);
    // The size before insertion is used, so the first attribute gets index 0 and the second gets
    // 1.
    attrDesc.setIndex(this.attributes.size());
    this.attributes.put(attrDescriptionName, attrDesc);

    return attrDesc;
  }

  public int getAttributeDescriptionCount() {
    return this.attributes.size();
  }

  public Iterator getAttributeDescriptionIterator() {
    return this.attributes.values().iterator();
  }

  public CompassRepository getRepository() {
    return this.repository;
  }

  /**
   * @param repository The repository to set.
   */
  public void setRepository(CompassRepository repository) {
    this.repository = repository;
  }

  public Collection getInstances() {
    return this.instances.values();
  }

  public void addInstance(CompassObject object) {
    this.instances.put(object.getId(), object);
    object.memberOfExtent = true;
  }

  public CompassObject getInstance(String id) {
    return (CompassObject) this.instances.get(id);
  }

  public void removeInstance(CompassObject object) {
    // The identity check keeps a different object stored under the same id from being evicted; the
    // flag is cleared in either case.
    if (this.instances.get(object.getId()) == object) {
      this.instances.remove(object.getId());
    }
    object.memberOfExtent = false;
  }

}
