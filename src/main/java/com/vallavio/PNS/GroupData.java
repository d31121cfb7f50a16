/*
 * Pairs a group id with a single user_ids string. Both are public, start null, and are set by the
 * constructor in that order.
 */
package com.vallavio.PNS;

/**
 * Struct PNS/GroupData: an access group and its users.
 */
public final class GroupData implements org.omg.CORBA.portable.IDLEntity
{
  public String group_id = null;
  public String user_ids = null;

  public GroupData ()
  {
  } // ctor

  public GroupData (String _group_id, String _user_ids)
  {
    group_id = _group_id;
    user_ids = _user_ids;
  } // ctor

} // class GroupData
