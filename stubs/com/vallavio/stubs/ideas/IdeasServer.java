/*
 * Stand-in for the IDEAS database server, the TCP server that net.ServerConnection,
 * interop.ideas.IdeasConnector (through JavaIdeasSession), the WITSML server's IDEAS virtual
 * server, the IDEAS converters and the admin console net.server.remoteinterface.Interface talk to,
 * and for its answer to the server locator's UDP request (net.serverlocator, port 1753).
 *
 * It speaks the net.dbmessage framing (a 4-byte line count, then each line as a 4-byte length and
 * its bytes; every line it sends ends with a terminator byte that the reader drops) and answers
 * the requests of net.model.transaction over business objects kept in memory. The business-object
 * model and the first objects come from a model file (ideas-model.txt beside this class).
 *
 * Settings (system properties):
 *   ideas.standin.port              TCP port (default 17312)
 *   ideas.standin.version           IDEAS version in the Info line (default v3.0.0; IDEAS->DEX wants v2.x.x)
 *   ideas.standin.name              database name (default IDEAS)
 *   ideas.standin.site              site id of the keys it gives out (default 16)
 *   ideas.standin.users             user:password,... allowed to log in (default user:pw)
 *   ideas.standin.interfacePassword password of the console's "interface" login (default interface;
 *                                   the console sends it encrypted with util.DesCrypt)
 *   ideas.standin.locatorPort       UDP port answered on loopback (default 1753; 0 = none)
 *   ideas.standin.model             model file (default stubs/com/vallavio/stubs/ideas/ideas-model.txt)
 */
package com.vallavio.stubs.ideas;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Builds a class and object model from text at construction, then answers length-prefixed line
 * requests on loopback TCP with one daemon thread per connection, and optionally answers a 4-byte
 * UDP probe by sending the TCP port, name and a random GUID to the port the probe carries. Each
 * request batch runs while holding the server's monitor, so objects, key counters and handles
 * change one session at a time; only Connect works before a login. Keys pack the site and class id
 * above a per-class sequence, and Insert assigns every new key before storing rows, so references
 * within the batch are rewritten. All data stays in memory.
 */
public class IdeasServer {
    static final char SEP = '\u0016';

    // ---------------------------------------------------------------- model

    static class Attr {
        String name, type, recipClass, recipAttr;
        int offset;
        boolean stored;
        Cls owner;
        boolean isRef() { return type.equals("Pointer") || type.equals("Link") || type.equals("KEY"); }
    }

    static class Cls {
        String name;
        Cls parent;
        boolean concrete;
        String menuAttr, nameAttr;
        int id;
        List<Attr> own = new ArrayList<>();
        List<Cls> children = new ArrayList<>();
        int nextOffset;

        List<Attr> all() {
            List<Attr> l = parent == null ? new ArrayList<>() : parent.all();
            l.addAll(own);
            return l;
        }
        List<Attr> stored() {
            List<Attr> l = new ArrayList<>();
            for (Attr a : all()) if (a.stored) l.add(a);
            l.sort((x, y) -> x.offset - y.offset);
            return l;
        }
        Attr attr(String n) {
            for (Attr a : all()) if (a.name.equals(n)) return a;
            return null;
        }
        boolean isKindOf(Cls c) {
            for (Cls k = this; k != null; k = k.parent) if (k == c) return true;
            return false;
        }
    }

    final Map<String, Cls> classes = new LinkedHashMap<>();
    final Map<Integer, Cls> classesById = new HashMap<>();
    final List<String> metaData = new ArrayList<>();
    /** Objects by key; each holds its stored values in wire form, by attribute name. */
    final Map<Long, Map<String, String>> objects = new TreeMap<>();
    final Map<String, Long> cookedKeys = new LinkedHashMap<>();
    final Map<Integer, Long> nextSeq = new HashMap<>();

    final int port;
    final String version;
    final String name;
    final long site;
    final Map<String, String> users = new HashMap<>();
    final String interfacePassword;
    final int locatorPort;
    final String modelDate;
    final String guid = UUID.randomUUID().toString();
    final Date started = new Date();
    final List<Session> sessions = Collections.synchronizedList(new ArrayList<>());
    int nextHandle = 1;

    ServerSocket serverSocket;
    DatagramSocket locatorSocket;
    volatile boolean running;

    public IdeasServer() throws IOException {
        port = Integer.getInteger("ideas.standin.port", 17312);
        version = System.getProperty("ideas.standin.version", "v3.0.0");
        name = System.getProperty("ideas.standin.name", "IDEAS");
        site = Long.getLong("ideas.standin.site", 16L);
        for (String up : System.getProperty("ideas.standin.users", "user:pw").split(",")) {
            int c = up.indexOf(':');
            if (c > 0) users.put(up.substring(0, c).trim(), up.substring(c + 1).trim());
        }
        interfacePassword = System.getProperty("ideas.standin.interfacePassword", "interface");
        locatorPort = Integer.getInteger("ideas.standin.locatorPort", 1753);
        String text = readModelText();
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        // The model date follows the model text, so a changed model is not taken from a client's cache.
        long t = 1577836800000L + (crc.getValue() % 100000000L) * 1000L;
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        modelDate = f.format(new Date(t));
        loadModel(text);
    }

    private String readModelText() throws IOException {
        String path = System.getProperty("ideas.standin.model", "stubs/com/vallavio/stubs/ideas/ideas-model.txt");
        InputStream in;
        File file = new File(path);
        if (file.exists()) in = new FileInputStream(file);
        else in = IdeasServer.class.getResourceAsStream("ideas-model.txt");
        if (in == null) throw new IOException("No model file " + path);
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Model file lines: "class NAME PARENT Y|N" (Y = concrete, PARENT "-" for none), then its
     * attributes "  NAME TYPE [CLASS.ATTR]" (the reciprocal), and objects
     * "object ID CLASS [cooked=TAG,...] | Attr=value | Attr=@ID ...".
     */
    private void loadModel(String text) {
        Cls current = null;
        List<String[]> objectLines = new ArrayList<>();
        java.util.Set<Integer> fixed = fixedIds(text);
        int nextAuto = 1;
        for (String raw : text.split("\n")) {
            String line = raw.replace("\r", "");
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
            String[] tok = trimmed.split("\\s+");
            if (tok[0].equals("class")) {
                current = new Cls();
                current.name = tok[1];
                current.parent = tok[2].equals("-") ? null : classes.get(tok[2]);
                if (current.parent == null && !tok[2].equals("-"))
                    throw new IllegalArgumentException("Class " + tok[1] + " comes before its parent " + tok[2]);
                current.concrete = tok[3].equals("Y");
                for (int t = 4; t < tok.length; t++) {
                    if (tok[t].startsWith("menu=")) current.menuAttr = tok[t].substring(5);
                    if (tok[t].startsWith("name=")) current.nameAttr = tok[t].substring(5);
                    if (tok[t].startsWith("id=")) current.id = Integer.parseInt(tok[t].substring(3));
                }
                if (current.id == 0) {
                    while (fixed.contains(nextAuto)) nextAuto++;
                    current.id = nextAuto++;
                }
                current.nextOffset = current.parent == null ? 0 : current.parent.nextOffset;
                if (current.parent != null) current.parent.children.add(current);
                classes.put(current.name, current);
                classesById.put(current.id, current);
            } else if (tok[0].equals("object")) {
                objectLines.add(new String[] {trimmed});
            } else {
                Attr a = new Attr();
                a.name = tok[0];
                a.type = tok[1];
                a.stored = !a.type.equals("Set");
                if (tok.length > 2) {
                    int dot = tok[2].indexOf('.');
                    a.recipClass = tok[2].substring(0, dot);
                    a.recipAttr = tok[2].substring(dot + 1);
                }
                a.owner = current;
                a.offset = current.nextOffset++;
                current.own.add(a);
            }
        }
        // Offsets of a subclass start after all of its parent's, siblings may share them.
        for (Cls c : classes.values()) {
            metaData.add("A CLS=" + c.name + ";PNT=" + (c.parent == null ? "" : c.parent.id)
                + ";ID=" + c.id + ";CON=" + (c.concrete ? "Y" : "N") + ";");
            for (Attr a : c.own) {
                Cls rc = a.recipClass == null ? null : classes.get(a.recipClass);
                if (a.recipClass != null && rc == null)
                    throw new IllegalArgumentException("Unknown class " + a.recipClass + " in " + c.name + "." + a.name);
                metaData.add("B ID=" + c.id + ";NAM=" + a.name + ";TYP=" + a.type + ";OFF=" + a.offset
                    + ";PER=" + (a.stored ? "Y" : "N") + ";MOD=" + (a.type.equals("Set") ? "List" : "Node")
                    + ";RCL=" + (rc == null ? "" : rc.id) + ";RAT=" + (a.recipAttr == null ? "" : a.recipAttr)
                    + ";LEN=;OCL=" + c.id + ";MAN=N;RUL=" + (a.type.equals("Set") ? "Cascade" : "Annul") + ";");
            }
        }
        Map<String, Long> ids = new HashMap<>();
        List<Object[]> pending = new ArrayList<>();
        for (String[] ol : objectLines) {
            String[] parts = ol[0].split("\\|");
            String[] head = parts[0].trim().split("\\s+");
            Cls c = classes.get(head[2]);
            if (c == null) throw new IllegalArgumentException("Unknown class in " + ol[0]);
            long key = 0;
            for (int t = 3; t < head.length; t++)
                if (head[t].startsWith("key=")) key = parseKey(head[t].substring(4));
            if (key == 0) key = newKey(c);
            ids.put(head[1], key);
            Map<String, String> values = new HashMap<>();
            values.put("Num", keyString(key));
            objects.put(key, values);
            for (int t = 3; t < head.length; t++)
                if (head[t].startsWith("cooked="))
                    for (String tag : head[t].substring(7).split(",")) cookedKeys.put(tag, key);
            pending.add(new Object[] {c, values, parts});
        }
        for (Object[] p : pending) {
            Cls c = (Cls) p[0];
            String[] parts = (String[]) p[2];
            for (int i = 1; i < parts.length; i++) {
                String kv = parts[i].trim();
                int eq = kv.indexOf('=');
                String an = kv.substring(0, eq).trim();
                String v = kv.substring(eq + 1).trim();
                if (c.attr(an) == null) throw new IllegalArgumentException("No attribute " + an + " in " + c.name);
                if (v.startsWith("@")) v = keyString(ids.get(v.substring(1)));
                ((Map<String, String>) p[1]).put(an, v);
            }
        }
    }

    private static java.util.Set<Integer> fixedIds(String text) {
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?m)^class .* id=(\\d+)").matcher(text);
        while (m.find()) ids.add(Integer.parseInt(m.group(1)));
        return ids;
    }

    long newKey(Cls c) {
        long seq = nextSeq.merge(c.id, 1L, Long::sum);
        return ((site << 12 | c.id) << 32) | seq;
    }

    static String keyString(long key) {
        return ((key & ~0xFFFFFFFFL) >> 32) + "+" + (key & 0xFFFFFFFFL);
    }

    static long parseKey(String s) {
        s = s.trim();
        int p = s.indexOf('+');
        if (p < 0) throw new NumberFormatException("Bad key format: " + s);
        return (Long.parseLong(s.substring(0, p)) << 32) | Long.parseLong(s.substring(p + 1));
    }

    static int classIdOf(long key) {
        return (int) ((key >> 32) & 0xFFF);
    }

    Cls classOf(long key) {
        return classesById.get(classIdOf(key));
    }

    String dumpLine(long key) {
        Map<String, String> v = objects.get(key);
        StringBuilder sb = new StringBuilder("D ");
        List<Attr> st = classOf(key).stored();
        for (int i = 0; i < st.size(); i++) {
            if (i > 0) sb.append(SEP);
            String s = v.get(st.get(i).name);
            // the client reads no empty Integer or Long: an unset one goes out as 0
            if ((s == null || s.isEmpty()) && (st.get(i).type.equals("Integer") || st.get(i).type.equals("Long"))) s = "0";
            if (s != null) sb.append(s);
        }
        return sb.toString();
    }

    /** The objects a Set attribute holds (by its reciprocal), or the one a reference names. */
    List<Long> members(long key, String attrName) {
        List<Long> result = new ArrayList<>();
        Cls c = classOf(key);
        Attr a = c == null ? null : c.attr(attrName);
        if (a == null || objects.get(key) == null) return result;
        if (a.type.equals("Set")) {
            Cls rc = classes.get(a.recipClass);
            String ks = keyString(key);
            for (Map.Entry<Long, Map<String, String>> e : objects.entrySet())
                if (classOf(e.getKey()).isKindOf(rc) && ks.equals(e.getValue().get(a.recipAttr)))
                    result.add(e.getKey());
        } else if (a.isRef()) {
            String v = objects.get(key).get(attrName);
            if (v != null && !v.isEmpty()) {
                long k = parseKey(v);
                if (objects.containsKey(k)) result.add(k);
            }
        }
        return result;
    }

    List<Long> extent(int classId) {
        List<Long> result = new ArrayList<>();
        Cls c = classesById.get(classId);
        if (c == null) return result;
        for (Long k : objects.keySet()) if (classOf(k).isKindOf(c)) result.add(k);
        return result;
    }

    String displayName(long key) {
        Cls c = classOf(key);
        if (c.nameAttr != null) {
            List<Long> named = members(key, c.nameAttr);
            if (!named.isEmpty()) return displayName(named.get(0));
        }
        String n = c.attr("Name") != null ? objects.get(key).get("Name") : null;
        return (n == null || n.isEmpty()) ? keyString(key) : n;
    }

    // ---------------------------------------------------------------- sessions

    class Session implements Runnable {
        final Socket socket;
        final String handle;
        final Date created = new Date();
        Date last = new Date();
        String login, app = "", description = "";
        boolean authorised;
        DataOutputStream out;

        Session(Socket socket) {
            this.socket = socket;
            synchronized (IdeasServer.this) {
                handle = Integer.toHexString(0x1000 + nextHandle++).toUpperCase();
            }
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                while (running) {
                    int count = in.readInt();
                    List<String> lines = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        int len = in.readInt();
                        byte[] b = new byte[len];
                        in.readFully(b);
                        lines.add(new String(b, StandardCharsets.UTF_8));
                    }
                    last = new Date();
                    List<String> reply;
                    synchronized (IdeasServer.this) {
                        reply = handle(this, lines);
                    }
                    if (reply != null) send(reply);
                }
            } catch (EOFException | SocketException e) {
                // the client went away
            } catch (IOException e) {
                System.err.println("IDEAS stand-in: " + e);
            } finally {
                close();
            }
        }

        synchronized void send(List<String> reply) throws IOException {
            out.writeInt(reply.size());
            for (String l : reply) {
                byte[] b = l.getBytes(StandardCharsets.UTF_8);
                out.writeInt(b.length + 1);
                out.write(b);
                out.write(0);
            }
            out.flush();
        }

        void close() {
            sessions.remove(this);
            try { socket.close(); } catch (IOException e) { }
        }
    }

    List<String> handle(Session s, List<String> lines) {
        List<String> reply = new ArrayList<>();
        int i = 0;
        if (s.authorised && !lines.isEmpty() && lines.get(0).equals(s.handle)) i++;
        if (i < lines.size() && lines.get(i).equals("<Interface>")) {
            return handleInterface(s, lines.subList(i + 1, lines.size()), reply);
        }
        Map<Long, Long> newKeys = new HashMap<>();
        while (i < lines.size()) {
            String line = lines.get(i++);
            if (line.equals("START BLOCK") || line.equals("END BLOCK")) continue;
            List<String> body = new ArrayList<>();
            if (!line.startsWith("Connect") && !line.startsWith("Info") && !line.equals("MetaData")
                && !line.startsWith("CookedKey LIST")) {
                while (i < lines.size() && !lines.get(i).startsWith("End ")) body.add(lines.get(i++));
                i++;
            }
            if (!s.authorised && !line.startsWith("Connect")) {
                reply.add("Error 6030:Not logged in");
                continue;
            }
            try {
                request(s, line, body, reply, newKeys);
            } catch (RuntimeException e) {
                reply.add("Error 2:" + e.getMessage());
            }
        }
        return reply;
    }

    static String keyword(String line, String kw) {
        int p = line.indexOf(kw + "=");
        if (p < 0) return null;
        int e = line.indexOf(';', p);
        String v = line.substring(p + kw.length() + 1, e < 0 ? line.length() : e).trim();
        if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
        return v;
    }

    void request(Session s, String line, List<String> body, List<String> reply, Map<Long, Long> newKeys) {
        if (line.startsWith("Connect")) {
            String req = keyword(line, "REQ");
            if ("Login".equals(req)) {
                String user = keyword(line, "USR");
                String pwd = keyword(line, "PWD");
                if (pwd == null) pwd = "";
                // The console sends its password encrypted with util.DesCrypt.
                boolean ok = "interface".equals(user)
                    ? com.vallavio.aberdeen.util.DesCrypt.encryptPassword(interfacePassword).equals(pwd)
                    : users.containsKey(user) && users.get(user).equals(pwd);
                if (!ok) {
                    reply.add("Error 6030:Login refused for " + user);
                    return;
                }
                s.authorised = true;
                s.login = user + "@" + keyword(line, "GRP");
                String msg = keyword(line, "MSG");
                s.app = msg == null ? "" : msg;
                s.description = "LVL=" + keyword(line, "LVL");
                reply.add("C SES=" + s.handle + "; SID=" + site + ";");
            } else if ("Super".equals(req)) {
                String lvl = keyword(line, "LVL");
                reply.add("C LVL=" + (lvl == null ? "2" : lvl) + ";");
            } else if ("Groups".equals(req)) {
                reply.add("C GRP=\"World\";");
            } else if ("Users".equals(req)) {
                reply.add("C USR=" + String.join(",", users.keySet()) + ";");
            } else {
                reply.add("Error 1:Unknown connect request " + req);
            }
        } else if (line.startsWith("Info")) {
            reply.add("V VER=" + version + ";TLD=" + modelDate + ";SIT=" + site + ";RPL=N;LIC=Y;DBG=N;NAME="
                + name + ";GUID=" + guid + ";");
        } else if (line.equals("MetaData")) {
            reply.addAll(metaData);
        } else if (line.startsWith("Dump")) {
            String mod = keyword(line, "MOD");
            boolean dirty = "Dirty".equals(keyword(line, "DTY"));
            List<Long> found = new ArrayList<>();
            for (String ks : body) {
                long k = parseKey(ks);
                if ("Node".equals(mod)) {
                    if (objects.containsKey(k)) found.add(k);
                } else if ("List".equals(mod)) {
                    found.addAll(members(k, keyword(line, "ATR")));
                } else if ("Extent".equals(mod)) {
                    found.addAll(extent(classIdOf(k)));
                }
            }
            for (Long k : found) reply.add(dumpLine(k));
            if (!dirty) for (Long k : found) reply.add("L " + keyString(k) + " R O");
        } else if (line.startsWith("Lock")) {
            for (String ks : body) reply.add("L " + keyString(parseKey(ks)) + " W O");
        } else if (line.startsWith("Unlock")) {
            String l = "Demote".equals(keyword(line, "MOD")) ? "D" : "U";
            for (String ks : body) reply.add("L " + keyString(parseKey(ks)) + " " + l + " O");
        } else if (line.equals("Insert")) {
            List<String[]> rows = new ArrayList<>();
            for (String row : body) {
                String[] f = row.split(String.valueOf(SEP), -1);
                long old = parseKey(f[0]);
                Cls c = classOf(old);
                if (c == null || !c.concrete) throw new IllegalArgumentException("Cannot insert " + f[0]);
                newKeys.put(old, newKey(c));
                rows.add(f);
            }
            for (String[] f : rows) {
                long old = parseKey(f[0]);
                long nk = newKeys.get(old);
                objects.put(nk, readRow(f, nk, newKeys));
                reply.add("I " + keyString(old) + "=" + keyString(nk));
            }
        } else if (line.equals("Update")) {
            for (String row : body) {
                String[] f = row.split(String.valueOf(SEP), -1);
                long k = parseKey(f[0]);
                if (newKeys.containsKey(k)) k = newKeys.get(k);
                if (!objects.containsKey(k)) throw new IllegalArgumentException("No object " + keyString(k));
                objects.put(k, readRow(f, k, newKeys));
            }
            reply.add("U OK");
        } else if (line.equals("Delete")) {
            for (String ks : body) {
                long k = parseKey(ks);
                if (objects.remove(k) != null) reply.add("X " + keyString(k));
            }
        } else if (line.equals("Query")) {
            for (String ks : body) {
                long k = parseKey(ks);
                if (objects.containsKey(k)) {
                    reply.add("Q " + keyString(k) + " FOUND OWNER=" + site + ";");
                    reply.add("P " + keyString(k) + " RWDGCTL");
                } else {
                    reply.add("Q " + keyString(k) + " NOTFOUND");
                }
            }
        } else if (line.startsWith("Menu")) {
            String set = keyword(line, "SET");
            String atr = keyword(line, "ATR");
            String[] attrs = atr == null ? new String[0] : atr.split(",");
            for (String ks : body) {
                long k = parseKey(ks);
                List<Long> items = "EXTENT".equals(set) ? extent(classIdOf(k)) : members(k, set);
                // A menu over link objects lists the objects they link to.
                for (int j = 0; j < items.size(); j++) {
                    Cls ic = classOf(items.get(j));
                    String via = null;
                    for (Cls x = ic; x != null && via == null; x = x.parent) via = x.menuAttr;
                    if (via != null && !"EXTENT".equals(set)) {
                        List<Long> to = members(items.get(j), via);
                        if (to.isEmpty()) items.remove(j--);
                        else items.set(j, to.get(0));
                    }
                }
                items.sort((a, b) -> displayName(a).compareToIgnoreCase(displayName(b)));
                reply.add("m " + ks.trim() + " " + set);
                for (Long item : items) {
                    StringBuilder sb = new StringBuilder("M ").append(keyString(item)).append(' ').append(displayName(item));
                    Cls c = classOf(item);
                    for (String an : attrs) {
                        Attr a = c.attr(an.trim());
                        String v = a == null ? null : objects.get(item).get(a.name);
                        if (v == null || v.isEmpty()) v = (a != null && a.isRef()) ? "0+0" : " ";
                        sb.append(SEP).append(v);
                    }
                    reply.add(sb.toString());
                }
            }
        } else if (line.startsWith("CookedKey")) {
            if (line.contains("LIST")) {
                for (Map.Entry<String, Long> e : cookedKeys.entrySet())
                    reply.add("K TAG=\"" + e.getKey() + "\";KEY=" + keyString(e.getValue()) + ";");
            } else {
                for (String t : body) {
                    String tag = t.trim();
                    if (tag.startsWith("\"") && tag.endsWith("\"") && tag.length() > 1) tag = tag.substring(1, tag.length() - 1);
                    Long k = cookedKeys.get(tag);
                    if (k != null) reply.add("K TAG=\"" + tag + "\";KEY=" + keyString(k) + ";");
                }
            }
        } else if (line.equals("SQL")) {
            for (String sql : body) sql(sql, reply);
        } else {
            reply.add("Error 1:Unknown request " + line);
        }
    }

    Map<String, String> readRow(String[] f, long key, Map<Long, Long> newKeys) {
        Cls c = classOf(key);
        List<Attr> st = c.stored();
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < st.size() && i < f.length; i++) {
            String v = f[i];
            Attr a = st.get(i);
            if (a.isRef() && !v.isEmpty()) {
                long r = parseKey(v);
                if (newKeys.containsKey(r)) v = keyString(newKeys.get(r));
            }
            values.put(a.name, v);
        }
        values.put("Num", keyString(key));
        return values;
    }

    /** Answers "SELECT attr,... FROM class [WHERE attr = 'value']" from the objects in memory. */
    void sql(String sql, List<String> reply) {
        reply.add("S SQL " + sql);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
            "(?i)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(\\w+)\\s*=\\s*'([^']*)')?\\s*;?\\s*").matcher(sql);
        if (!m.matches() || classes.get(m.group(2)) == null) {
            reply.add("Error 3:Cannot run " + sql);
            return;
        }
        Cls c = classes.get(m.group(2));
        List<String> cols = new ArrayList<>();
        for (String col : m.group(1).split(",")) cols.add(col.trim());
        if (cols.size() == 1 && cols.get(0).equals("*")) {
            cols.clear();
            for (Attr a : c.stored()) cols.add(a.name);
        }
        reply.add("S COL " + String.join(",", cols));
        for (Long k : extent(c.id)) {
            Map<String, String> v = objects.get(k);
            if (m.group(3) != null && !m.group(4).equals(v.get(m.group(3)))) continue;
            List<String> row = new ArrayList<>();
            for (String col : cols) row.add(v.getOrDefault(col, ""));
            reply.add("S DAT " + String.join(",", row));
        }
    }

    // ---------------------------------------------------------------- console

    List<String> handleInterface(Session s, List<String> lines, List<String> reply) {
        if (!s.authorised || !"interface".equals(s.login.substring(0, s.login.indexOf('@')))) {
            reply.add("Error 6030:Not authorised");
            return reply;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i).trim();
            if (l.equals("<InfoDump/>")) {
                reply.add("<Info>");
                reply.add("<D " + name + "> <V " + version + "> <T " + f.format(parseModelDate()) + "> <I " + site
                    + "> <S " + f.format(started) + ">");
                reply.add("</Info>");
            } else if (l.equals("<SessionDump/>")) {
                sessionDump(reply, f);
            } else if (l.equals("<SessionDisconnect>")) {
                List<String> handles = new ArrayList<>();
                while (++i < lines.size() && !lines.get(i).trim().equals("</SessionDisconnect>"))
                    handles.add(lines.get(i).trim());
                for (Session other : new ArrayList<>(sessions))
                    if (handles.contains(other.handle)) other.close();
                sessionDump(reply, f);
            } else if (l.equals("<ServerShutdown/>")) {
                System.out.println("IDEAS stand-in: shutdown requested by " + s.handle);
                new Thread(this::stop).start();
                return null;
            } else if (l.equals("<ServerCrash/>")) {
                System.out.println("IDEAS stand-in: crash requested by " + s.handle);
                stop();
                return null;
            }
        }
        return reply;
    }

    private Date parseModelDate() {
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(modelDate);
        } catch (Exception e) {
            return started;
        }
    }

    void sessionDump(List<String> reply, SimpleDateFormat f) {
        reply.add("<SessionInfo>");
        for (Session o : new ArrayList<>(sessions)) {
            if (o.login == null) continue;
            reply.add("<H " + o.handle + "> <L " + o.login + "> <M " + o.socket.getInetAddress().getHostAddress()
                + "> <D " + o.description + "> <A " + (o.app.isEmpty() ? "-" : o.app) + "> <C " + f.format(o.created)
                + "> <T " + f.format(o.last) + ">");
        }
        reply.add("</SessionInfo>");
    }

    // ---------------------------------------------------------------- locator

    void answerLocator() {
        byte[] buf = new byte[64];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                locatorSocket.receive(p);
                if (p.getLength() != 4) continue;
                int replyPort = ((buf[0] & 0xff) << 24) | ((buf[1] & 0xff) << 16) | ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
                java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
                b.write(2); // status: ready
                b.write(1); // transport: TCP, the first of the locator's transport names
                UUID u = UUID.fromString(guid);
                for (int i = 7; i >= 0; i--) b.write((int) (u.getMostSignificantBits() >>> (i * 8)));
                for (int i = 7; i >= 0; i--) b.write((int) (u.getLeastSignificantBits() >>> (i * 8)));
                for (String str : new String[] {Integer.toString(serverSocket.getLocalPort()), name, name}) {
                    b.write(str.getBytes(StandardCharsets.UTF_8));
                    b.write(0);
                }
                byte[] r = b.toByteArray();
                locatorSocket.send(new DatagramPacket(r, r.length, p.getAddress(), replyPort));
            } catch (IOException e) {
                if (running) System.err.println("IDEAS stand-in locator: " + e);
            }
        }
    }

    // ---------------------------------------------------------------- start/stop

    public void start() throws IOException {
        running = true;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        if (locatorPort > 0) {
            locatorSocket = new DatagramSocket(locatorPort, InetAddress.getLoopbackAddress());
            Thread lt = new Thread(this::answerLocator, "IDEAS stand-in locator");
            lt.setDaemon(true);
            lt.start();
        }
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket sock = serverSocket.accept();
                    Session s = new Session(sock);
                    sessions.add(s);
                    Thread st = new Thread(s, "IDEAS stand-in session " + s.handle);
                    st.setDaemon(true);
                    st.start();
                } catch (IOException e) {
                    if (running) System.err.println("IDEAS stand-in: " + e);
                }
            }
        }, "IDEAS stand-in");
        t.setDaemon(true);
        t.start();
        System.out.println("IDEAS stand-in " + name + " version " + version + " on port " + getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void stop() {
        running = false;
        try { if (serverSocket != null) serverSocket.close(); } catch (IOException e) { }
        if (locatorSocket != null) locatorSocket.close();
        for (Session s : new ArrayList<>(sessions)) s.close();
        notifyAll();
    }

    public static void main(String[] args) throws Exception {
        IdeasServer server = new IdeasServer();
        server.start();
        synchronized (server) {
            while (server.running) server.wait();
        }
        System.out.println("IDEAS stand-in stopped");
    }
}
