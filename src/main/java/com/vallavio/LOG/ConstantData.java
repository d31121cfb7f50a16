package com.vallavio.LOG;

/**
 * A ConstantData structure represents a single-valued data item correlated with
 * mnemonic, name, etc. This structure definition is self-identifying for all,
 * and contains commenting.
 */

public final class ConstantData extends Object implements org.omg.CORBA.portable.IDLEntity
{
  /**
   * The field order matches ConstantDataHelper's read and write order and its TypeCode member
   * order.
   */
  private static final long serialVersionUID = 217783946764395005L;
  public String             name             = null;    // Mnemonic
  public String             units            = null;    // Units
  public String             kind             = null;    // Desc kind
  /**
   * Sent as the DataType alias of an IDL long. The DataXxx constants, such as DataInt 3,
   * DataDouble 5 or DataUnknown -1, are its values.
   */
  public int                type             = 0;       // Data type
  public int                repeat           = 0;       // Repetition of data
  /**
   * Raw octets, sent as DataValues. This must be non-null when written, because
   * DataValuesHelper.write takes its length first.
   */
  public byte[]             value            = null;    // Value sequence
  public String             comment          = null;    // Associated comment
  public int                dtm              = 0;       // DTM(UTC) format
  public String             project          = null;    // Name of project
  public Property           properties[]     = null;    // Property Sequence

  /**
   * A ConstantData structure represents a single-valued data item correlated
   * with mnemonic, name, etc. This structure definition is self-identifying for
   * all, and contains commenting.
   */

  public ConstantData()
  {
  } // constructor ConstantData

  /**
   * A ConstantData structure represents a single-valued data item correlated
   * with mnemonic, name, etc. This structure definition is self-identifying for
   * all, and contains commenting.
   */

  public ConstantData(String _name, String _units, String _kind, int _type, int _repeat, byte[] _value, String _comment, int _dtm, String _project,
      Property _properties[])
  {
    // All strings and arrays are kept by reference; value and properties are not copied.
    name = _name;
    units = _units;
    kind = _kind;
    type = _type;
    repeat = _repeat;
    value = _value;
    comment = _comment;
    dtm = _dtm;
    project = _project;
    properties = _properties;
  } // constructor ConstantData

} // class ConstantData
