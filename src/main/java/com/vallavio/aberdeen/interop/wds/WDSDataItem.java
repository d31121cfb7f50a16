/*
 * Describes one WDS object by its place in the hierarchy (project and host, well, set, then a
 * name), with a numeric type that the constructor derives from a type string. It can also carry
 * two data objects and a parent link. The connector sorts items by that numeric type when writing.
 * equals and hashCode compare ten descriptive fields but not the parent or the data objects.
 */
package com.vallavio.aberdeen.interop.wds;

import java.io.Serializable;
import java.util.Arrays;

public class WDSDataItem implements Serializable, Cloneable  {

  private static final long serialVersionUID = 3258410629693190704L;

  /**
   * Value representing an unknown type
   */
  public static final int UNKNOWN = -1;
  
  // Types of data
  public  static final int ROOT    = 0;
  public  static final int PROJECT = 1;
  public  static final int WELL    = 2;
  public  static final int SET     = 3;
  public  static final int LOG     = 4;
  public  static final int COMMENT = 5;
  public  static final int CONSTANT = 6;

  /**
   * The raw type string. datatype is derived from it only in the constructor.
   */
  private String  typename;
  private String  projname;
  private String  hostname;
  private String  wellname;
  private String  setname;
  private String  name; // name of Log, Comment, Constant
  private int     datatype;
  /**
   * Payloads that equals and hashCode do not look at.
   */
  private Object  dataObject;
  private Object  dataObject2;
  private WDSDataItem parent;
  /**
   * Defaults to true and takes part in equals.
   */
  private boolean overwrite = true;
  private String  username = null;
  private String  displayhost = null;

  public WDSDataItem() {
  }

  /**
   * type must not be null. Matching is exact and case-sensitive, so "Well" gives UNKNOWN.
   */
  public WDSDataItem(String type, String proj, String host,
                  String well, String set, String n, WDSDataItem par) {
    projname = proj;
    hostname = host;
    wellname = well;
    setname  = set;
    name = n;

    typename = type;

    dataObject = null;
    parent = par;

    if (type.equals("root"))
      datatype = WDSDataItem.ROOT;
    else if (type.equals("project"))
      datatype = WDSDataItem.PROJECT;
    else if (type.equals("well"))
      datatype = WDSDataItem.WELL;
    else if (type.equals("set"))
      datatype = WDSDataItem.SET;
    else if (type.equals("log"))
      datatype = WDSDataItem.LOG;
    else if (type.equals("comment"))
      datatype = WDSDataItem.COMMENT;
    else if (type.equals("constant"))
      datatype = WDSDataItem.CONSTANT;
    else
      datatype = WDSDataItem.UNKNOWN;
  }

  public String getProjName() { return projname; }
  public void setProjName(String str) { projname = str; }

  public String getHostName() { return hostname; }
  
  /**
   * super.clone copies fields shallowly, so the copy shares its parent and data objects.
   */
  public Object clone() throws CloneNotSupportedException{
	  return super.clone();
  }
  
  public void setHostName(String str) { hostname = str; }

  public String getWellName() { return wellname; }
  public void setWellName(String str) { wellname = str; }

  public String getSetName() { return setname; }
  public void setSetName(String str) { setname = str; }

  public String getName() { return name; }
  public void setName(String str)   { name = str; }

  public int getDataType() { return datatype; }
  /**
   * Does not update typename, so the two can disagree after this call.
   */
  public void setDataType(int type)   { datatype = type; }

  /**
   * Sets only the name.
   */
  public void setData(String str)
  {
    setName(str);
  }

  public void setDataObject(Object o) { dataObject = o;}

  public Object getDataObject() {return dataObject;}

  public WDSDataItem getParent() { return parent; }
  public void setParent(WDSDataItem aparent)  { parent = aparent; }

  // additional information
  public String getTypeName()  { return typename; }
  public void setTypeName(String str)  { typename = str; }

  /**
   * Picks the field for the type, for example project "alpha" on host "srv1" gives "alpha@srv1".
   */
  public String toString()
  {
    String ret = null;
    switch (datatype) {
      case UNKNOWN:
        ret = typename;
      break;

      case ROOT:
        ret = "Projects";
      break;

      case PROJECT: // project
        ret = projname + "@" + hostname;
      break;

      case WELL: // well
        ret = wellname;
      break;

      case SET: // Set
        ret = setname;
      break;

      // Covers LOG, COMMENT, CONSTANT and any other unlisted type number.
      default:  // log, comment and constants
        ret = name;
    }
    return ret;
  }

  public void setOverwrite(boolean overwrite)
  {
    this.overwrite = overwrite;
  }
  public boolean getOverwrite()
  {
    return overwrite;
  }
  
  public String getDisplayHost() {
	return displayhost;
}

public void setDisplayHost(String displayhost) {
	this.displayhost = displayhost;
}

public String getUsername() {
	return username;
}

public void setUsername(String username) {
	this.username = username;
}

/**
   * This is a convenience method to compare two strings. It covers the cases
   * that either is null
   * 
   * @param wds1
   *          String
   * @param wds2
   *          String
   * @return boolean
   */
  private boolean stringsEqual(String wds1, String wds2) {
    // Same reference, including both null, counts as equal.
    if (wds1 == wds2) {
      return true;
    }

    if (wds1 == null || wds2 == null) {
      return false;
    } else {
      return wds1.equals(wds2);
    }
  }

  /**
   * Compares type, both hosts, name, overwrite, project, set, type name, user and well; a
   * non-WDSDataItem goes to Object.equals.
   */
  public boolean equals(Object o) {
    if (o instanceof WDSDataItem) {

      WDSDataItem temp = (WDSDataItem) o;

      if (this.datatype != temp.getDataType()) {
        return false;
      }

      if (!stringsEqual(this.displayhost, temp.getDisplayHost())) {
        return false;
      }

      if (!stringsEqual(this.hostname, temp.getHostName())) {
        return false;
      }

      if (!stringsEqual(this.name, temp.getName())) {
        return false;
      }

      if (this.overwrite != temp.getOverwrite()) {
        return false;
      }

      if (!stringsEqual(this.projname, temp.getProjName())) {
        return false;
      }

      if (!stringsEqual(this.setname, temp.getSetName())) {
        return false;
      }

      if (!stringsEqual(this.typename, temp.getTypeName())) {
        return false;
      }

      if (!stringsEqual(this.username, temp.getUsername())) {
        return false;
      }

      if (!stringsEqual(this.wellname, temp.getWellName())) {
        return false;
      }

      return true;
    } else {
      return super.equals(o);
    }
  }

  /**
   * Uses the same fields as equals.
   */
  public int hashCode() {
    // Hashes the same ten fields that equals compares, so equal items hash alike. Changing any of
    // them changes the hash.
    return Arrays.hashCode(new Object[] { Integer.valueOf(datatype), Boolean.valueOf(overwrite),
        displayhost, hostname, name, projname, setname, typename, username, wellname });
  }
  public Object getDataObject2() {
    return dataObject2;
  }
  public void setDataObject2(Object dataObject2) {
    this.dataObject2 = dataObject2;
  }
}
