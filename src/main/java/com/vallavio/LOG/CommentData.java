package com.vallavio.LOG;

/**
 * The CommentData structure represents a comment attached to a specific curve
 * or constant data. Or is their own independent comment made linkwise.
 */
public final class CommentData implements org.omg.CORBA.portable.IDLEntity
{
  /**
   * The field order here is the order CommentDataHelper reads and writes them. The wire form
   * carries no field names, so a reordering must be made in both places.
   */
  private static final long serialVersionUID = -64859015735216976L;
  public String             name             = null;    // Name of comment
  public String             kind             = null;    // Desc kind
  public String             value            = null;    // Value
  public int                dtm              = 0;       // DTM(UTC) format
  public String             project          = null;    // Name of project
  public Property           properties[]     = null;    // Property Sequence

  /**
   * The CommentData structure represents a comment attached to a specific curve
   * or constant data. Or is their own independent comment made linkwise.
   */
  public CommentData()
  {
  } // constructor CommentData

  /**
   * The CommentData structure represents a comment attached to a specific curve
   * or constant data. Or is their own independent comment made linkwise.
   */

  public CommentData(String _name, String _kind, String _value, int _dtm, String _project, Property _properties[])
  {
    // Strings and the properties array are stored by reference and are not copied, so later
    // changes to _properties are seen through this object.
    name = _name;
    kind = _kind;
    value = _value;
    dtm = _dtm;
    project = _project;
    properties = _properties;
  } // constructor CommentData

} // class CommentData
