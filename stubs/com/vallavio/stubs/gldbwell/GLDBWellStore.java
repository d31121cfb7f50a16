/*
 * Stand-in for the GLDBWell well-log data server's LOG.GLDBServer object (a Geolog data server
 * that is not to be had here). It keeps wells, sets, constants, comments, log headers and frame
 * values in memory, keyed by KeyInfo, and does only the operations the project's clients call;
 * the others answer NO_IMPLEMENT.
 */
package com.vallavio.stubs.gldbwell;

import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.GLDBAdmError;
import com.vallavio.LOG.GLDBObjNotFound;
import com.vallavio.LOG.GLDBObjSaveFailed;
import com.vallavio.LOG.GLDBServerPOA;
import com.vallavio.LOG.KeyInfo;
import com.vallavio.LOG.KeyType;
import com.vallavio.LOG.LogData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.LOG.WellData;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.omg.CORBA.NO_IMPLEMENT;

public class GLDBWellStore extends GLDBServerPOA
{
  /** One log of a set: its header and its value bytes per set frame (null: no value). */
  static final class LogRec
  {
    LogData header;
    List<byte[]> values = new ArrayList<byte[]>();
    LogRec(LogData header) { this.header = header; }
  }

  /** A set (the set named "" of a well holds the well's own constants and comments). */
  static final class SetRec
  {
    SetData data;
    /** Logs in column order; the first is the reference (index) log once frames are stored. */
    List<LogRec> logs = new ArrayList<LogRec>();
    Map<String, ConstantData> constants = new TreeMap<String, ConstantData>(String.CASE_INSENSITIVE_ORDER);
    Map<String, CommentData> comments = new TreeMap<String, CommentData>(String.CASE_INSENSITIVE_ORDER);
    SetRec(SetData data) { this.data = data; }
    int frames() { return logs.isEmpty() ? 0 : logs.get(0).values.size(); }
  }

  static final class WellRec
  {
    WellData data;
    Map<String, SetRec> sets = new TreeMap<String, SetRec>(String.CASE_INSENSITIVE_ORDER);
    WellRec(WellData data) { this.data = data; }
  }

  /** An open frame read: the set and the logs asked for, in order. */
  static final class FrameQuery
  {
    SetRec set;
    List<LogRec> logs = new ArrayList<LogRec>();
  }

  /** An open frame store: the set, the headers in column order and the frame bytes. */
  static final class FrameStore
  {
    String well, set;
    List<LogData> headers = new ArrayList<LogData>();
    ByteArrayOutputStream frames = new ByteArrayOutputStream();
    int count;
  }

  private final Map<String, WellRec> wells = new TreeMap<String, WellRec>(String.CASE_INSENSITIVE_ORDER);
  private final Map<Integer, String> sessions = new HashMap<Integer, String>();
  private final Map<Integer, FrameQuery> queries = new HashMap<Integer, FrameQuery>();
  private final Map<Integer, FrameStore> stores = new HashMap<Integer, FrameStore>();
  private int nextId = 1;

  // ---------------------------------------------------------------- sessions

  public synchronized int openSession(String app_name)
  {
    int sid = nextId++;
    sessions.put(sid, app_name);
    return sid;
  }

  public synchronized void closeSession(int session_id) throws GLDBAdmError
  {
    if (sessions.remove(session_id) == null)
      throw new GLDBAdmError("no open session " + session_id);
  }

  // ---------------------------------------------------------------- keys

  private static String s(String v) { return v == null ? "" : v; }

  private static KeyInfo key(KeyInfo proto, KeyType type, String well, String set, String name, int version, int dtm)
  {
    return new KeyInfo(proto.sid, type, well, set, name, version, "", dtm, 0);
  }

  private WellRec well(KeyInfo key) throws GLDBObjNotFound
  {
    WellRec w = wells.get(s(key.well));
    if (w == null)
      throw new GLDBObjNotFound("no well " + key.well);
    return w;
  }

  private SetRec set(KeyInfo key) throws GLDBObjNotFound
  {
    SetRec st = well(key).sets.get(s(key.set));
    if (st == null)
      throw new GLDBObjNotFound("no set " + key.set + " in well " + key.well);
    return st;
  }

  /** The log of that name and version; version 0 or less means the latest. */
  private static LogRec log(SetRec st, String name, int version)
  {
    LogRec found = null;
    for (LogRec l : st.logs)
      if (l.header.name.equalsIgnoreCase(name) && (version > 0 ? l.header.version == version
          : found == null || l.header.version > found.header.version))
        found = l;
    return found;
  }

  private LogRec log(KeyInfo key) throws GLDBObjNotFound
  {
    LogRec l = log(set(key), s(key.name), key.version);
    if (l == null)
      throw new GLDBObjNotFound("no log " + key.name + " in set " + key.set);
    return l;
  }

  /** Well and set for a store, made when missing. */
  private SetRec setForStore(KeyInfo key)
  {
    WellRec w = wells.get(s(key.well));
    if (w == null)
    {
      w = new WellRec(new WellData(s(key.well), key.dtm, new Property[0]));
      wells.put(s(key.well), w);
    }
    SetRec st = w.sets.get(s(key.set));
    if (st == null)
    {
      st = new SetRec(new SetData(s(key.set), key.dtm, new Property[0]));
      w.sets.put(s(key.set), st);
    }
    return st;
  }

  // ---------------------------------------------------------------- list, exists, remove, rename

  public synchronized KeyInfo[] list(KeyInfo proto, KeyType type) throws GLDBObjNotFound
  {
    List<WellRec> ws = new ArrayList<WellRec>();
    switch (proto.type.value())
    {
      case KeyType._KeyProject: ws.addAll(wells.values()); break;
      case KeyType._KeyWell: case KeyType._KeySet: ws.add(well(proto)); break;
      default: throw new GLDBObjNotFound("cannot list below a key of type " + proto.type.value());
    }
    List<KeyInfo> keys = new ArrayList<KeyInfo>();
    for (WellRec w : ws)
    {
      if (type == KeyType.KeyWell)
      {
        keys.add(key(proto, KeyType.KeyWell, w.data.name, "", "", 0, w.data.dtm));
        continue;
      }
      List<SetRec> sets = new ArrayList<SetRec>();
      if (proto.type == KeyType.KeySet)
        sets.add(set(proto));
      else
        sets.addAll(w.sets.values());
      for (SetRec st : sets)
      {
        String sn = st.data.name;
        if (type == KeyType.KeySet)
        {
          if (sn.length() > 0)
            keys.add(key(proto, KeyType.KeySet, w.data.name, sn, "", 0, st.data.dtm));
          continue;
        }
        if (type == KeyType.KeyLog || type == KeyType.KeyName)
          for (LogRec l : st.logs)
            keys.add(key(proto, KeyType.KeyLog, w.data.name, sn, l.header.name, l.header.version, l.header.dtm));
        if (type == KeyType.KeyComment || type == KeyType.KeyName)
          for (CommentData c : st.comments.values())
            keys.add(key(proto, KeyType.KeyComment, w.data.name, sn, c.name, 0, c.dtm));
        if (type == KeyType.KeyConstant || type == KeyType.KeyName)
          for (ConstantData c : st.constants.values())
            keys.add(key(proto, KeyType.KeyConstant, w.data.name, sn, c.name, 0, c.dtm));
      }
    }
    return keys.toArray(new KeyInfo[keys.size()]);
  }

  /** The stored object's key, or the given key typed KeyMissing when there is none. */
  public synchronized KeyInfo exists(KeyInfo key)
  {
    try
    {
      switch (key.type.value())
      {
        case KeyType._KeyWell:
          WellRec w = well(key);
          return key(key, KeyType.KeyWell, w.data.name, "", "", 0, w.data.dtm);
        case KeyType._KeySet:
          SetRec st = set(key);
          return key(key, KeyType.KeySet, key.well, st.data.name, "", 0, st.data.dtm);
        case KeyType._KeyLog:
          LogData h = log(key).header;
          return key(key, KeyType.KeyLog, key.well, key.set, h.name, h.version, h.dtm);
        case KeyType._KeyConstant:
          ConstantData c = set(key).constants.get(s(key.name));
          if (c != null)
            return key(key, KeyType.KeyConstant, key.well, key.set, c.name, 0, c.dtm);
          break;
        case KeyType._KeyComment:
          CommentData m = set(key).comments.get(s(key.name));
          if (m != null)
            return key(key, KeyType.KeyComment, key.well, key.set, m.name, 0, m.dtm);
          break;
      }
    }
    catch (GLDBObjNotFound missing)
    {
    }
    return key(key, KeyType.KeyMissing, s(key.well), s(key.set), s(key.name), key.version, key.dtm);
  }

  public synchronized void remove(KeyInfo key) throws GLDBObjNotFound, GLDBObjSaveFailed
  {
    switch (key.type.value())
    {
      case KeyType._KeyWell:
        well(key);
        wells.remove(s(key.well));
        return;
      case KeyType._KeySet:
        set(key);
        well(key).sets.remove(s(key.set));
        return;
      case KeyType._KeyLog:
        SetRec st = set(key);
        LogRec first = log(key);
        // version 0 names every version of the log
        for (LogRec l : new ArrayList<LogRec>(st.logs))
          if (l == first || (key.version <= 0 && l.header.name.equalsIgnoreCase(first.header.name)))
          {
            if (st.logs.indexOf(l) == 0)
              for (LogRec other : st.logs)
                other.values.clear(); // the frames go with their reference log
            st.logs.remove(l);
          }
        return;
      case KeyType._KeyConstant:
        if (set(key).constants.remove(s(key.name)) == null)
          throw new GLDBObjNotFound("no constant " + key.name);
        return;
      case KeyType._KeyComment:
        if (set(key).comments.remove(s(key.name)) == null)
          throw new GLDBObjNotFound("no comment " + key.name);
        return;
      default:
        throw new GLDBObjSaveFailed("cannot remove a key of type " + key.type.value());
    }
  }

  public synchronized void rename(KeyInfo source, KeyInfo target) throws GLDBObjNotFound, GLDBObjSaveFailed
  {
    if (exists(target).type != KeyType.KeyMissing)
      throw new GLDBObjSaveFailed("target exists");
    switch (source.type.value())
    {
      case KeyType._KeyWell:
        WellRec w = well(source);
        wells.remove(s(source.well));
        w.data.name = s(target.well);
        wells.put(w.data.name, w);
        return;
      case KeyType._KeySet:
        SetRec st = set(source);
        well(source).sets.remove(s(source.set));
        st.data.name = s(target.set);
        well(source).sets.put(st.data.name, st);
        return;
      case KeyType._KeyLog:
        log(source).header.name = s(target.name);
        return;
      case KeyType._KeyConstant:
        ConstantData c = set(source).constants.remove(s(source.name));
        if (c == null)
          throw new GLDBObjNotFound("no constant " + source.name);
        c.name = s(target.name);
        set(source).constants.put(c.name, c);
        return;
      case KeyType._KeyComment:
        CommentData m = set(source).comments.remove(s(source.name));
        if (m == null)
          throw new GLDBObjNotFound("no comment " + source.name);
        m.name = s(target.name);
        set(source).comments.put(m.name, m);
        return;
      default:
        throw new GLDBObjSaveFailed("cannot rename a key of type " + source.type.value());
    }
  }

  // ---------------------------------------------------------------- objects

  public synchronized WellData queryWell(KeyInfo key) throws GLDBObjNotFound
  {
    return well(key).data;
  }

  public synchronized SetData querySet(KeyInfo key) throws GLDBObjNotFound
  {
    return set(key).data;
  }

  public synchronized ConstantData queryConstant(KeyInfo key) throws GLDBObjNotFound
  {
    ConstantData c = set(key).constants.get(s(key.name));
    if (c == null)
      throw new GLDBObjNotFound("no constant " + key.name);
    return c;
  }

  public synchronized CommentData queryComment(KeyInfo key) throws GLDBObjNotFound
  {
    CommentData c = set(key).comments.get(s(key.name));
    if (c == null)
      throw new GLDBObjNotFound("no comment " + key.name);
    return c;
  }

  public synchronized LogData queryLogHeader(KeyInfo key) throws GLDBObjNotFound
  {
    SetRec st = set(key);
    return header(st, log(key));
  }

  /** The stored header with the set's frame count and its reference flag. */
  private static LogData header(SetRec st, LogRec l)
  {
    LogData h = l.header;
    return new LogData(h.name, h.version, h.top, h.bottom, h.sr, h.units, h.kind, h.type, h.repeat,
        st.frames(), h.count, h.start, h.finish, st.logs.indexOf(l) == 0, h.sampling, h.direction,
        h.min_val, h.max_val, h.sum, h.sum2, h.sumAbs, h.userid, h.dtm, h.project, h.properties);
  }

  public synchronized void storeWell(KeyInfo key, WellData well)
  {
    WellRec w = wells.get(s(key.well));
    if (w == null)
      wells.put(s(key.well), new WellRec(well));
    else
      w.data = well;
  }

  public synchronized void storeSet(KeyInfo key, SetData set)
  {
    setForStore(key).data = set;
  }

  public synchronized void storeConstant(KeyInfo key, ConstantData constant)
  {
    setForStore(key).constants.put(s(key.name), constant);
  }

  public synchronized void storeComment(KeyInfo key, CommentData comment)
  {
    setForStore(key).comments.put(s(key.name), comment);
  }

  // ---------------------------------------------------------------- frames

  /** Bytes a log takes in each frame, as the clients lay frames out; -1 for an unknown type. */
  static int datumSize(LogData h)
  {
    switch (h.type)
    {
      case 3: case 4: return 4 * h.repeat;   // integer, float
      case 6: case 7: case 1: return h.repeat; // 8 bit integers, string
      case 8: case 9: return 2 * h.repeat;   // 16 bit integers
      case 5: return 8 * h.repeat;           // double
      default: return -1;
    }
  }

  /** The null value of a log, for frames where it has none. */
  static byte[] nullBytes(LogData h)
  {
    ByteBuffer b = ByteBuffer.allocate(Math.max(0, datumSize(h)));
    for (int i = 0; i < h.repeat; i++)
      switch (h.type)
      {
        case 3: b.putInt(-2147483647); break;
        case 4: b.putFloat(-1E30F); break;
        case 5: b.putDouble(-1E30); break;
        case 6: b.put((byte) -128); break;
        case 8: b.putShort((short) -32768); break;
        case 1: b.put((byte) ' '); break;
        default: break; // unsigned types: 0
      }
    return b.array();
  }

  public synchronized int queryFrameBegin(KeyInfo key) throws GLDBObjNotFound
  {
    FrameQuery q = new FrameQuery();
    q.set = set(key);
    log(key);
    int id = nextId++;
    queries.put(id, q);
    return id;
  }

  private FrameQuery query(int id) throws GLDBObjNotFound
  {
    FrameQuery q = queries.get(id);
    if (q == null)
      throw new GLDBObjNotFound("no frame read " + id);
    return q;
  }

  public synchronized LogData queryFrameHeader(int frame_id, KeyInfo key) throws GLDBObjNotFound
  {
    FrameQuery q = query(frame_id);
    LogRec l = log(q.set, s(key.name), key.version);
    if (l == null)
      throw new GLDBObjNotFound("no log " + key.name + " in set " + key.set);
    q.logs.add(l);
    return header(q.set, l);
  }

  /** Frames first to last (both included) of the logs asked for, each frame in their order. */
  public synchronized byte[] queryFrameValues(int frame_id, int first, int last) throws GLDBObjNotFound
  {
    FrameQuery q = query(frame_id);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int f = Math.max(0, first); f <= last && f < q.set.frames(); f++)
      for (LogRec l : q.logs)
      {
        byte[] v = f < l.values.size() ? l.values.get(f) : null;
        out.write(v != null ? v : nullBytes(l.header), 0, v != null ? v.length : datumSize(l.header));
      }
    return out.toByteArray();
  }

  public synchronized void queryFrameEnd(int frame_id) throws GLDBObjNotFound
  {
    if (queries.remove(frame_id) == null)
      throw new GLDBObjNotFound("no frame read " + frame_id);
  }

  public synchronized int storeFrameBegin(KeyInfo key, boolean is_extendable) throws GLDBObjSaveFailed
  {
    try
    {
      set(key);
    }
    catch (GLDBObjNotFound ex)
    {
      throw new GLDBObjSaveFailed("no set " + key.set + " in well " + key.well);
    }
    FrameStore fs = new FrameStore();
    fs.well = s(key.well);
    fs.set = s(key.set);
    int id = nextId++;
    stores.put(id, fs);
    return id;
  }

  private FrameStore store(int id) throws GLDBObjSaveFailed
  {
    FrameStore fs = stores.get(id);
    if (fs == null)
      throw new GLDBObjSaveFailed("no frame store " + id);
    return fs;
  }

  public synchronized void storeFrameHeader(int frame_id, LogData frame_info) throws GLDBObjSaveFailed
  {
    if (datumSize(frame_info) <= 0)
      throw new GLDBObjSaveFailed("log " + frame_info.name + " has type " + frame_info.type + " repeat " + frame_info.repeat);
    store(frame_id).headers.add(frame_info);
  }

  /** Takes the first count frames of the bytes, laid out as the headers say. */
  public synchronized void storeFrameValues(int frame_id, int count, byte[] values) throws GLDBObjSaveFailed
  {
    FrameStore fs = store(frame_id);
    int size = 0;
    for (LogData h : fs.headers)
      size += datumSize(h);
    if (size == 0 || count < 0 || count * size > values.length)
      throw new GLDBObjSaveFailed(count + " frames of " + size + " bytes not in " + values.length + " bytes");
    fs.frames.write(values, 0, count * size);
    fs.count += count;
  }

  /** true stores the frames into the set, false drops them. */
  public synchronized void storeFrameEnd(int frame_id, boolean flag) throws GLDBObjSaveFailed
  {
    FrameStore fs = store(frame_id);
    stores.remove(frame_id);
    if (!flag || fs.headers.isEmpty())
      return;
    SetRec st;
    try
    {
      st = set(new KeyInfo(0, KeyType.KeySet, fs.well, fs.set, "", 0, "", 0, 0));
    }
    catch (GLDBObjNotFound ex)
    {
      throw new GLDBObjSaveFailed("set " + fs.set + " was removed");
    }
    // The first header is the set's reference log: frames join the set's frames by its value.
    LogData refHeader = fs.headers.get(0);
    if (!st.logs.isEmpty() && !st.logs.get(0).header.name.equalsIgnoreCase(refHeader.name))
      throw new GLDBObjSaveFailed("reference log " + refHeader.name + " is not the set's reference log " + st.logs.get(0).header.name);
    LogRec[] cols = new LogRec[fs.headers.size()];
    for (int c = 0; c < cols.length; c++)
    {
      LogData h = fs.headers.get(c);
      LogRec l = c == 0 && !st.logs.isEmpty() ? st.logs.get(0) : (h.version > 0 ? log(st, h.name, h.version) : null);
      int version = l != null ? l.header.version : h.version;
      if (version <= 0)
      {
        LogRec latest = log(st, h.name, 0);
        version = latest == null ? 1 : latest.header.version + 1; // a new version of the log
      }
      if (l != null && datumSize(l.header) != datumSize(h))
        throw new GLDBObjSaveFailed("log " + h.name + " changes its value size");
      if (l == null)
      {
        l = new LogRec(h);
        if (c == 0)
          st.logs.add(0, l);
        else
          st.logs.add(l);
      }
      l.header = h;
      h.version = version;
      h.isReference = c == 0;
      cols[c] = l;
    }
    Map<ByteBuffer, Integer> rows = new HashMap<ByteBuffer, Integer>();
    for (int r = 0; r < cols[0].values.size(); r++)
      rows.put(ByteBuffer.wrap(cols[0].values.get(r)), r);
    byte[] data = fs.frames.toByteArray();
    for (int f = 0, off = 0; f < fs.count; f++)
    {
      byte[] ref = Arrays.copyOfRange(data, off, off + datumSize(cols[0].header));
      Integer row = rows.get(ByteBuffer.wrap(ref));
      if (row == null)
      {
        row = cols[0].values.size();
        cols[0].values.add(ref);
        rows.put(ByteBuffer.wrap(ref), row);
      }
      off += ref.length;
      for (int c = 1; c < cols.length; c++)
      {
        int size = datumSize(cols[c].header);
        while (cols[c].values.size() <= row)
          cols[c].values.add(null);
        cols[c].values.set(row, Arrays.copyOfRange(data, off, off + size));
        off += size;
      }
    }
  }

  // ---------------------------------------------------------------- not called by the clients

  public int event(KeyInfo event_prototype) { throw new NO_IMPLEMENT("event"); }
  public String querySpec(KeyInfo spec_key) { throw new NO_IMPLEMENT("querySpec"); }
  public byte[] queryLogValues(KeyInfo logv_key, int depth_begin, int depth_end) { throw new NO_IMPLEMENT("queryLogValues"); }
  public ConstantData[] queryMultiple(KeyInfo constm_key, KeyInfo[] constant_list) { throw new NO_IMPLEMENT("queryMultiple"); }
  public void copy(KeyInfo key_source, KeyInfo key_target) { throw new NO_IMPLEMENT("copy"); }
  public void storeSpec(KeyInfo spec_key, String spec_text) { throw new NO_IMPLEMENT("storeSpec"); }
  public void storeLogHeader(KeyInfo logp_key, LogData log) { throw new NO_IMPLEMENT("storeLogHeader"); }
  public String[] queryServerList(String app_name) { throw new NO_IMPLEMENT("queryServerList"); }
  public void storeServerList(String app_name, String[] app_list) { throw new NO_IMPLEMENT("storeServerList"); }
  public String queryServerInfo(String app_name) { throw new NO_IMPLEMENT("queryServerInfo"); }
  public void storeServerInfo(String app_name, String app_info) { throw new NO_IMPLEMENT("storeServerInfo"); }
  public void shutdown(boolean kill_servers) { throw new NO_IMPLEMENT("shutdown"); }
}
