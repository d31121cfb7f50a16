package com.vallavio.LOG;

/**
 * Remote operations behind GLDBServer. Object calls take a KeyInfo key: lookups declare
 * GLDBObjNotFound, stores declare GLDBObjSaveFailed, and remove, copy and rename declare both.
 * Server list, server info, session and shutdown calls declare only GLDBAdmError, and event
 * declares none. All of these exceptions are checked, so adding one to a method changes every
 * caller and every implementation. Frame calls after queryFrameBegin or storeFrameBegin take an
 * int frame_id in place of a key, and log values travel as raw byte arrays.
 */
public interface GLDBServerOperations 
{

  /** Gets keys of objects selected by prototype key and type */
  KeyInfo[] list (KeyInfo key_prototype, KeyType key_type) throws GLDBObjNotFound;

  /** Checks whether specified object exists */
  KeyInfo exists (KeyInfo key) throws GLDBObjNotFound;

  /** Removes object */
  void remove (KeyInfo key) throws GLDBObjNotFound, GLDBObjSaveFailed;

  /**
   * Creates copy of object.
   * @param key_source key of original
   * @param key_target key of copy
   */
  void copy (KeyInfo key_source, KeyInfo key_target) throws GLDBObjNotFound, GLDBObjSaveFailed;

  /**
   * Renames object.
   * @param key_source key of original
   * @param key_target new key
   */
  void rename (KeyInfo key_source, KeyInfo key_target) throws GLDBObjNotFound, GLDBObjSaveFailed;

  /** Register for event */
  int event (KeyInfo event_prototype);

  /** Gets specification text */
  String querySpec (KeyInfo spec_key) throws GLDBObjNotFound;

  /** Gets well data */
  WellData queryWell (KeyInfo well_key) throws GLDBObjNotFound;

  /** Gets formation set data */
  SetData querySet (KeyInfo set_key) throws GLDBObjNotFound;

  /** Gets constant data */
  ConstantData queryConstant (KeyInfo constant_key) throws GLDBObjNotFound;

  /** Gets comment data */
  CommentData queryComment (KeyInfo comment_key) throws GLDBObjNotFound;

  /** Gets log general properties */
  LogData queryLogHeader (KeyInfo logp_key) throws GLDBObjNotFound;

  /** Gets log values */
  byte[] queryLogValues (KeyInfo logv_key, int depth_begin, int depth_end) throws GLDBObjNotFound;

  /** Gets values for multiple constants */
  ConstantData[] queryMultiple (KeyInfo constm_key, KeyInfo[] constant_list) throws GLDBObjNotFound;

  /** Starts reading frames for log */
  int queryFrameBegin (KeyInfo logv_key) throws GLDBObjNotFound;

  /** Gets log general properties for frame */
  LogData queryFrameHeader (int frame_depth, KeyInfo logv_key) throws GLDBObjNotFound;

  /** Gets log frame values */
  byte[] queryFrameValues (int frame_id, int max_frames, int frames_num) throws GLDBObjNotFound;

  /** Ends reading frames */
  void queryFrameEnd (int frame_id) throws GLDBObjNotFound;

  /** Stores specification text */
  void storeSpec (KeyInfo spec_key, String spec_text) throws GLDBObjSaveFailed;

  /** Stores well data */
  void storeWell (KeyInfo well_key, WellData well) throws GLDBObjSaveFailed;

  /** Stores formation set data */
  void storeSet (KeyInfo set_key, SetData set) throws GLDBObjSaveFailed;

  /** Stores constant data */
  void storeConstant (KeyInfo constant_key, ConstantData constant) throws GLDBObjSaveFailed;

  /** Stores comments */
  void storeComment (KeyInfo comment_key, CommentData comment) throws GLDBObjSaveFailed;

  /** Stores log general properties */
  void storeLogHeader (KeyInfo logp_key, LogData log) throws GLDBObjSaveFailed;

  /** Starts storing frames for log */
  int storeFrameBegin (KeyInfo logv_key, boolean is_extendable) throws GLDBObjSaveFailed;

  /** Stores log info */
  void storeFrameHeader (int frame_id, LogData frame_info) throws GLDBObjSaveFailed;

  /** Stores log frame values */
  void storeFrameValues (int frame_id, int offset, byte[] value_maxs) throws GLDBObjSaveFailed;

  /** Ends storing frames for log */
  void storeFrameEnd (int frame_id, boolean flag) throws GLDBObjSaveFailed;

  /** Query the list of running servers */
  String[] queryServerList (String app_name) throws GLDBAdmError;

  /** Store the list of running servers */
  void storeServerList (String app_name, String[] app_list) throws GLDBAdmError;

  /** Query information for server */
  String queryServerInfo (String app_name) throws GLDBAdmError;

  /** Store information for server */
  void storeServerInfo (String app_name, String app_info) throws GLDBAdmError;

  /** Open new session */
  int openSession (String app_name) throws GLDBAdmError;

  /** Close session */
  void closeSession (int session_id) throws GLDBAdmError;

  /** Shutdown server */
  void shutdown (boolean kill_servers) throws GLDBAdmError;
} // interface GLDBServerOperations
