/*
 * Keeps one manager per study key in a static map, each owning a GDA session on a CORBA server
 * that it finds, or opens, through a PNS repository. getInternalManager and getSessionManager go
 * through getManager(pns, String), which picks the first study of data model PGDBcss 1.0 and hands
 * it to getManager(pns, PnsStudy); that method reuses a running server or opens a new one, then
 * builds the manager. The manager answers queries for measurements, units, operations, aliases and
 * parameters with gda.listEntity or gda.doAction, and caches the results per instance until an
 * uncache method clears them. findUnitRecipe chains unit operations into a conversion recipe. A
 * ping thread keeps the session alive until disconnect sets sessionId back to -1.
 */
package com.vallavio.aberdeen.interop.units.css;

import com.vallavio.DBS.DBSMainHelper;
import com.vallavio.GDA.AttributeData;
import com.vallavio.GDA.AttributeInfoList;
import com.vallavio.GDA.Constraint;
import com.vallavio.GDA.ContextData;
import com.vallavio.GDA.EntityId;
import com.vallavio.GDA.GDAError;
import com.vallavio.GDA.GDAMgr;
import com.vallavio.GDA.GDAMgrHelper;
import com.vallavio.PNS.NameValue;
import com.vallavio.PNS.PNSStudy;
import com.vallavio.aberdeen.interop.wds.pns.Pns3Repository;
import com.vallavio.aberdeen.interop.wds.pns.PnsServerData;
import com.vallavio.aberdeen.interop.wds.pns.PnsServerInfo;
import com.vallavio.aberdeen.interop.wds.pns.PnsStudy;

import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.omg.CORBA.ORB;

/**
 * The constructor is private, and only getManager(pns, PnsStudy) calls it, so every instance is
 * registered in managers under its study's toString() key.
 */
public final class CSSManager {
    // Manager id used internally
    private static final String INTERNAL_MANAGER = "(internal)";
    /**
     * Map key for the manager returned by getSessionManager. The same instance is also stored
     * under its study key, so one manager can sit under two keys at once.
     */
    private static final String SESSION_MANAGER = "(session)";
    // Port of the internal PNS server
    private static final int INTERNAL_MANAGER_PORT = 5101;
    /**
     * Default EntityId passed as the parent for every top-level list and query call. It is static,
     * so all managers share it.
     */
    private static EntityId TOP_LEVEL_ID = new EntityId();
    /**
     * Raw map from key string to CSSManager, shared by all instances. Keys are study toString()
     * values or the two special ids above, and disconnect is the only method that removes entries.
     */
    private static HashMap managers = new HashMap();
    private ORB orb = null;

    /**
     * Remote GDA manager that every query in this class goes through, always paired with
     * sessionId.
     */
    protected GDAMgr gda = null;

    private String tag = null;
    /**
     * -1 means no open session. The constructor sets it from beginSession and disconnect resets
     * it; the ping loop and isActive both test it.
     */
    private int sessionId = -1;
    /**
     * Measurement objects looked up by name. Only queries with a null or empty source read from
     * it, but every successful query writes to it.
     */
    private CSSEntityCache me_cache = new CSSEntityCache(false);
    /**
     * Result of listMeasurement, null until the first call or after uncacheMeasurement. The same
     * array is returned to every caller.
     */
    private String []me_list = null;
    /**
     * Maps a lowercased measurement name to its unit names from listUnit. uncacheUnit clears it.
     */
    private HashMap me_list_map = new HashMap();
    private CSSEntityCache unit_cache = new CSSEntityCache(false);
    /**
     * Conversion recipes keyed as "source->target" by unit name. None of the uncache methods shown
     * clear this map.
     */
    private HashMap unit_recipe_cache = new HashMap();
    /**
     * Holds the built-in operations inserted by cache_builtin_op together with operations fetched
     * by queryOperation.
     */
    private CSSEntityCache operation_cache = new CSSEntityCache(false);


    /**
     * Daemon-less background thread that keeps the session alive. It reads and resets state on the
     * enclosing manager.
     */
    private final class CSSPingThread extends Thread {
        private static final int PING_INTERVAL = 12000; // 12 seconds


        public CSSPingThread(String name) {
            super(name);
        }


        public void run() {
            // The condition is checked only before each sleep, so the loop notices a disconnect at
            // most one interval later.
            while (sessionId != -1) {
                try {
                    Thread.sleep(PING_INTERVAL);

                    gda.ping(sessionId);
                } catch (Exception e) {
                    e.printStackTrace();

                    // Not much that we can do, but close the session
                    try {
                        // disconnect sets sessionId to -1 in its finally block even when
                        // endSession throws, so the loop ends after a failed ping instead of
                        // retrying forever.
                        disconnect();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Pairs a step name with its conversion function. find_unit_function fills only name and
     * function and leaves uc_axis at 0.
     */
    public final class CSSStepItem {
        public String name;
        public CSSMathFunction function;
        public int uc_axis;

        public CSSStepItem() { }

        public CSSStepItem(java.lang.String _name, CSSMathFunction _function, int _uc_axis) {
            name = _name;
            function = _function;
            uc_axis = _uc_axis;
        }

        public final CSSMathFunction getFunction() { return function; }

        public final void setFunction(CSSMathFunction value) { function = value; }

        public final java.lang.String getName() { return name; }

        public final void setName(java.lang.String value) { name = value; }

        public final int getUc_axis() { return uc_axis; }

        public final void setUc_axis(int value) { uc_axis = value; }
    }


    /**
     * The index of each name must match the switch cases in cache_builtin_op and
     * find_unit_function: 0 is no-op, 1 is linear, 2 is DMS. An operation name counts as built-in
     * only when it equals one of these exactly.
     */
    public final static String []UNIT_FUNCTION_NAMES = {
        "Nop unit conversion",
        "Linear unit conversion",
        "DMS angular unit conversion"
    };

    /**
     * Must equal the length of UNIT_FUNCTION_NAMES. Both built-in loops use it as their bound, and
     * in find_unit_function a loop index equal to it means the operation is not built-in.
     */
    public static final int UNIT_OP_COUNT = 3;


    /**
     * The steps run in this order: open a session tagged with the local user name, cache the
     * built-in operations, then start the ping thread. The thread starts last because its loop
     * exits at once while sessionId is still -1.
     */
    private CSSManager(ORB orb, GDAMgr _gda,
                       java.lang.String _tag) throws CSSException {
        this.orb = orb;
        gda = _gda;
        tag = _tag;

        AttributeData []infos = new AttributeData[1];

        infos[0] = new AttributeData();
        infos[0].id = new EntityId();
        infos[0].name = "PGA_SessionUser";
        infos[0].unit = "";
        infos[0].data = this.orb.create_any();
        infos[0].data.insert_string(getUserName());

        try {
            // If this throws, the constructor fails before the ping thread starts, so no session
            // or thread is left behind.
            sessionId = gda.beginSession(infos);
        } catch (GDAError gdae) {
            throw new CSSException("Unable to obtain a session id", gdae);
        }

        // Cache built-in OPs
        cache_builtin_op();

        // Start ping thread
        new CSSPingThread("CSS Ping Thread").start();
    }


    /**
     * Inserts one operation object per built-in name so that lookups by those names need no server
     * call. Each object gets a placeholder formula and is flagged as having its parameters loaded.
     */
    private void cache_builtin_op() {
        for (int i=0; i<UNIT_OP_COUNT; ++i) {
            CSSOperation op = null;

            switch (i) {
            case 0:
                op = new CSSOperation();
                break;
            case 1:
                op = CSSLinearUnitOp.builtin();
                break;
            case 2:
                op = CSSDMSUnitOp.builtin();
                break;
            }

            EntityId id = new EntityId();

            // The synthetic id is the index plus 2000000, so the DMS operation at index 2 gets id
            // 2000002, with name_space -1 and entity_type 19.
            id.id = i + 2000000;
            id.name_space = -1;
            id.entity_type = 19;

            op.setId(id);
            op.setName(UNIT_FUNCTION_NAMES[i]);
            op.setUsage("Unit");
            op.setFormula("/* Built-in conversion operation");
            op.setGeocentric(false);
            op.setParameterLoaded();

            operation_cache.insert(op);
        }
    }


    /**
     * Does nothing once sessionId is -1, so calling it twice is harmless.
     */
    public void disconnect() throws CSSException {
        if (sessionId != -1) {
            try {
                gda.endSession(sessionId);
            } catch (GDAError gdae) {
                throw new CSSException("Failed to close session", gdae);
            } finally {
                sessionId = -1;
                if (tag != null) {
                    managers.remove(tag);
                    // The special keys are removed only when they point to this instance, so a
                    // different manager stored under them is left in place.
                    if (managers.get(INTERNAL_MANAGER) == this) {
                        managers.remove(INTERNAL_MANAGER);
                    }
                    if (managers.get(SESSION_MANAGER) == this) {
                        managers.remove(SESSION_MANAGER);
                    }
                }
            }
        }
    }


    /**
     * Resolves a manager for a special key such as "(internal)". On a cache miss it lists studies
     * of data model PGDBcss 1.0 with no template, takes whichever study the iterator yields first,
     * and delegates. It returns null when no study is listed; both public callers turn that null
     * into an exception.
     */
    private static final CSSManager getManager(Pns3Repository pns,
                                              java.lang.String pnsStudy) throws CSSException {
        CSSManager manager = (CSSManager) managers.get(pnsStudy);

        if (manager == null) {
            if (!pns.isConnected() && !pns.connect()) {
                throw new CSSException("Failed to connect to PNS Server");
            }

            PnsStudy tmpl = null;
            PnsServerData dbs = new PnsServerData();
            
            dbs.setDataModelName("PGDBcss");
            dbs.setDataModelVersion("1.0");

            Collection col = pns.getStudyList(tmpl, dbs);

            if (col != null && col.size() > 0) {
                manager = getManager(pns, (PnsStudy) col.iterator().next());
                
                // Caches the manager under the caller's key as well as under the study key that
                // the other getManager already stored.
                if (manager != null) managers.put(pnsStudy, manager);
            }
        } 

        return manager;
    }


    /**
     * Builds, or reuses, the manager for a single study. It first looks for an active PGDBcss 1.0
     * server; if there is none, it opens a new study server using the startup and runtime
     * parameters of the first matching server definition. A null study yields null.
     */
    private static final synchronized CSSManager getManager(Pns3Repository pns,
                                                           PnsStudy study) throws CSSException {
        if (study != null) {
            CSSManager manager = (CSSManager) managers.get(study.toString());

            if (manager != null) return manager;

            if (!pns.isConnected() && !pns.connect()) {
                throw new CSSException("Failed to connect to CSS Server (?)");
            }

            Collection colActives = pns.getActiveServerList(study);
            PnsServerInfo pnsServer = null;

            // The first active server whose data model name and version both match wins; later
            // matches are ignored.
            if (colActives != null && colActives.size() > 0) {
                for (Iterator it = colActives.iterator(); it.hasNext(); ) {
                    PnsServerInfo curr = (PnsServerInfo) it.next();

                    if (curr.getDataModelName().equals("PGDBcss") &&
                        curr.getDataModelVersion().equals("1.0")) {
                        pnsServer = curr;
                        break;
                    }
                }
            }

            // No matching server is running, so one has to be opened for this study.
            if (pnsServer == null) {
                PNSStudy pnsStudy = (PNSStudy) pns.getStudy();
                java.lang.String hostName = getHostName();

                // getHostName returns null when the local host cannot be resolved, so "localhost"
                // stands in for it.
                if (hostName == null) hostName = "localhost";

                java.lang.String userName = getUserName();

                if (userName == null) userName = "";

                NameValue []runtimeParams = null;
                NameValue []startupParams = null;
                PnsServerData dbs = new PnsServerData();
                
                dbs.setDataModelName("PGDBcss");
                dbs.setDataModelVersion("1.0");

                Collection col = pns.getStudyList(study, dbs);

                if (col != null) {
                    // The label lets the inner loop break out of both loops at the first server
                    // definition named PGDBcss with version 1.0.
                    loop_2:
                        for (Iterator it = col.iterator(); it.hasNext(); ) {
                            PnsStudy tmpl = (PnsStudy) it.next();
                            Collection colDBs = tmpl.getServers();
                            
                            if (colDBs != null) {
                                for (Iterator it2 = colDBs.iterator(); it2.hasNext(); ) {
                                    PnsServerData server = (PnsServerData) it2.next();
                                    
                                    if (server.getDataModelName().equals("PGDBcss")) {
                                        if (server.getDataModelVersion().equals("1.0")) {
                                            runtimeParams = (NameValue []) server.getRuntimeParams();
                                            startupParams = (NameValue []) server.getStartupParams();
                                            break loop_2;
                                        }
                                    }
                                }
                            }
                        }
                }

                // Missing parameter lists become empty arrays so that openStudy always receives
                // non-null arrays. If both are missing, they share a single empty array.
                if (runtimeParams == null || startupParams == null) {
                    NameValue []params = new NameValue[0];

                    if (runtimeParams == null) runtimeParams = params;
                    if (startupParams == null) startupParams = params;
                }
                
                try {
                    // Opens the study on its control host for this user and host, then turns the
                    // handle that openStudy returns into server info holding an IOR, a user id and
                    // a control host.
                    pnsServer =
                        Pns3Repository.makeServerInfo(pnsStudy.openStudy(study.getName(),
                                                                         study.getControlHost(),
                                                                         userName,
                                                                         hostName,
                                                                         "PGDBcss",
                                                                         "", "",
                                                                         startupParams,
                                                                         runtimeParams));
                } catch (java.lang.Exception ex) {
                    throw new CSSException("Failed to create a CSS Study", ex);
                }
            }
            
            if (pnsServer != null) {
                try {
                    // Turns the IOR string into an object reference, narrows it to DBSMain, asks
                    // it for the primary object for this user and host, and narrows that to
                    // GDAMgr.
                    GDAMgr gda = GDAMgrHelper.narrow(DBSMainHelper.narrow(Pns3Repository.getOrb().string_to_object(pnsServer.getIor()))
                                                     .getPrimaryObject(pnsServer.getUserId(), pnsServer.getControlHost()));
                    // The manager's tag is study.toString(), which is the key that disconnect
                    // later removes.
                    CSSManager css = new CSSManager(Pns3Repository.getOrb().orb(), gda, study.toString());

                    managers.put(study.toString(), css);
                    manager = css;
                } catch (java.lang.Exception ex) {
                    throw new CSSException("Failed to connect to CSS Server", ex);
                }
            }
            
            return manager;
        }
        
        return null;
    }


    /**
     * Returns the manager stored under "(internal)". Otherwise it connects to a PNS server on the
     * local host at port 5101; if that fails, it starts a PnsThread, waits up to 10 seconds, and
     * tries the connection once more. A failure reported through pnsThread.ex, a second failed
     * connection, or no study found each end in a CSSException.
     */
    public static final synchronized CSSManager getInternalManager() throws CSSException {
        CSSManager manager = (CSSManager) managers.get(INTERNAL_MANAGER);

        if (manager == null) {
            java.lang.String hostName = getHostName();

            if (hostName == null) hostName = "localhost";

            Pns3Repository pns = new Pns3Repository();

            if (pns.connect(hostName, INTERNAL_MANAGER_PORT) == false) {
                PnsThread pnsThread = new PnsThread("PNS Server");
                    
                // wait needs the thread object's monitor, so start and wait both run inside this
                // block. The wait ends after 10000 ms at most, or earlier if the object is
                // notified.
                synchronized (pnsThread) {
                    pnsThread.start();
                    
                    try {
                        pnsThread.wait(10000);
                    } catch (java.lang.Exception ex) {
                        // Ignore
                    }
                }
                
                // An exception recorded in the thread's ex field is rethrown. If ex is null, the
                // code goes on to the second connection attempt.
                if (pnsThread.ex != null) throw new CSSException("Failed to start internal PNS Server", pnsThread.ex);
            }
            
            // Connect again
            if (pns.connect(hostName, INTERNAL_MANAGER_PORT) == false) {
                    throw new CSSException("Failed to connect to CSS Server (internal)");
            }
            
            manager = CSSManager.getManager(pns, INTERNAL_MANAGER);
        }

        if (manager != null) return manager;

        throw new CSSException("Failed to connect to CSS Server (internal)");
    }


    /**
     * Same flow as getInternalManager but with the repository's default connection. Nothing is
     * started if that connection fails.
     */
    public static final synchronized CSSManager getSessionManager() throws CSSException {
        CSSManager manager = (CSSManager) managers.get(SESSION_MANAGER);

        if (manager == null) {
            Pns3Repository pns = new Pns3Repository();

            if (!pns.isConnected() && !pns.connect()) {
                throw new CSSException("Failed to connect to PNS Server (session)");
            }

            manager = CSSManager.getManager(pns, SESSION_MANAGER);
        }

        if (manager != null) return manager;

        throw new CSSException("Failed to connect to CSS Server (session)");
    }


    /**
     * Returns null rather than throwing when the local host name cannot be resolved; callers
     * substitute "localhost".
     */
    public static final java.lang.String getHostName() {
        java.lang.String hostName = null;

        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (java.lang.Exception ex) {
            // Ignore
        }

        return hostName;
    }


    /**
     * System.getProperty returns null when user.name is unset. getManager replaces null with "",
     * but the constructor inserts the value unchanged.
     */
    public static final java.lang.String getUserName() {
        return System.getProperty("user.name");
    }


    /**
     * Converts 1.0 from DEG to RAD through the session manager and prints both values.
     */
    public static void main(String[] argv) {
        try {
            CSSManager css = CSSManager.getSessionManager();
            CSSUnitRecipe recipe = css.findUnitRecipe("DEG","RAD");
            double in = 1.0;
            double out = recipe.convert(in);

            System.out.println("In  = " + in);
            System.out.println("Out = " + out);

            css.disconnect();
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
        }

        // Ends the JVM without waiting for the ping thread, which is not a daemon thread and
        // leaves its loop only after its current sleep.
        System.exit(0);
    }


    /**
     * The alias set is flagged as loaded before the query, so it stays flagged even when the query
     * throws.
     */
    public final void queryAliases(CSSEntityAlias alias) throws CSSException {
        alias.setAliasLoaded();

        java.lang.String []props = { "PGA_Name", "PGA_Source" };
        ContextData []ctx = new ContextData[1];

        ctx[0] = new ContextData();
        ctx[0].name = "PGC_SortById";
        ctx[0].unit = "";
        ctx[0].data = this.orb.create_any();
        ctx[0].data.insert_string("");
        
        AttributeInfoList info = null;

        try {
            // Lists the PGE_Alias children of the given entity, sorted by id and carrying two
            // attributes each.
            info = gda.listEntity(alias.getId(), sessionId, "PGE_Alias", props, ctx, new Constraint[0]);
        } catch (GDAError gdae) {
            throw new CSSException(gdae.description, gdae);
        } catch (java.lang.Exception ex) {
            throw new CSSException("Error listing PGE_Alias entity", ex);
        }

        // The result is flat, with each alias taking two consecutive entries: name, then source.
        // For example, 6 entries give 3 aliases whose names sit at indexes 0, 2 and 4, and each
        // alias takes its id from the name entry.
        AttributeData []data = info.list();
        int count = data.length;

        alias.clearAlias(count / props.length);

        for (int i=0; i<count; i+=props.length) {
            CSSAlias a = new CSSAlias(data[i].id);

            a.setName(data[i].extractString());
            a.setSource(data[i + 1].extractString());

            alias.addAlias(a);
        }
    }


    /**
     * Same pattern as queryAliases, but it reads PGE_Parameter children as name and value pairs.
     */
    public final void queryParameters(CSSEntityParameter parameter) throws CSSException {
        parameter.setParameterLoaded();

        java.lang.String []props = { "PGA_Name", "PGA_Value" };
        ContextData []ctx = new ContextData[1];

        ctx[0] = new ContextData();
        ctx[0].name = "PGC_SortById";
        ctx[0].unit = "";
        ctx[0].data = this.orb.create_any();
        ctx[0].data.insert_string("");

        AttributeInfoList info = null;

        try {
            info = gda.listEntity(parameter.getId(), sessionId, "PGE_Parameter", props, ctx, new Constraint[0]);
        } catch (GDAError gdae) {
            throw new CSSException(gdae.description, gdae);
        } catch (java.lang.Exception ex) {
            throw new CSSException("Error listing PGE_Alias entity", ex);
        }

        AttributeData []data = info.list();
        int count = data.length;

        parameter.clearParameter(count / props.length);

        for (int i=0; i<count; i+=props.length) {
            CSSParameter a = new CSSParameter(data[i].id);

            a.setName(data[i].extractString());
            // The value entry supplies both the text and its unit.
            a.setValue(data[i + 1].extractString(), data[i + 1].unit);

            parameter.addParameter(a);
        }
    }


    /**
     * Lists every top-level PGE_Measurement by name, one entry per entity, and keeps the array
     * until uncacheMeasurement clears it.
     */
    public final java.lang.String[] listMeasurement() throws CSSException {
        if (me_list != null) return me_list;

        java.lang.String []props = { "PGA_Name" };
        AttributeInfoList info = null;

        try {
            info = gda.listEntity(TOP_LEVEL_ID, sessionId, "PGE_Measurement", props, new ContextData[0], new Constraint[0]);
        } catch (GDAError gdae) {
            // A failed listing also clears the measurement cache, so the next call starts fresh.
            uncacheMeasurement();
            throw new CSSException(gdae.description, gdae);
        } catch (java.lang.Exception ex) {
            uncacheMeasurement();
            throw new CSSException("Error while listing PGE_Measurement entity", ex);
        }

        AttributeData []data = info.list();
        int count = data.length;

        me_list = new java.lang.String[count];

        for (int i=0; i<count; ++i) {
            me_list[i] = data[i].extractString();
        }

        return me_list;
    }


    /**
     * With a non-empty source the cache is skipped and the server is always queried. The result is
     * still inserted into the cache under its name.
     */
    public final CSSMeasurement queryMeasurement(java.lang.String measurement,
                                                 java.lang.String source) throws CSSException {
        CSSMeasurement me = null;

        if (source == null || source.length() == 0) {
            me = (CSSMeasurement) me_cache.find(measurement);
        }

        if (me == null) {
            ContextData []ctx = new ContextData[3];

            ctx[0] = new ContextData("PGC_Code", "", this.orb.create_any());
            ctx[0].data.insert_string("PGE_Measurement");
            ctx[1] = new ContextData("PGC_Name", "", this.orb.create_any());
            ctx[1].data.insert_string(measurement);
            ctx[2] = new ContextData("PGC_Source", "", this.orb.create_any());
            ctx[2].data.insert_string((source == null) ? "" : source);

            AttributeData []data = null;

            try {
                data = gda.doAction(TOP_LEVEL_ID, sessionId, "PGA_QueryByName", ctx);
            } catch (GDAError gdae) {
                throw new CSSException(gdae.description, gdae);
            } catch (java.lang.Exception ex) {
                uncacheMeasurement();
                throw new CSSException("Error while querying PGE_Measurement entity", ex);
            }

            // PGA_QueryByName returns fixed positional attributes: 0 name, 1 source, 2 remarks, 3
            // and 4 creator and creation date, 5 and 6 modifier and modification date, 7 base
            // unit. The entity id comes from entry 0.
            me = new CSSMeasurement(data[0].id);
            me.setName(data[0].extractString());
            me.setSource(data[1].extractString());
            me.setRemarks(data[2].extractString());
            me.setCreateUser(data[3].extractString());
            me.setCreateDate(data[4].extractString());
            me.setModifyUser(data[5].extractString());
            me.setModifyDate(data[6].extractString());
            me.setBaseUnit(data[7].extractString());
            me.setManager(this);

            me_cache.insert(me);
        }

        return me;
    }


    /**
     * Drops both cached measurement objects and the cached name list.
     */
    public final void uncacheMeasurement() {
        me_cache.clear();
        me_list = null;
    }


    /**
     * Lists the unit names whose parent is the given measurement. Results are cached under the
     * lowercased name, so "Angle" and "angle" share one entry, although the constraint sends the
     * name as given.
     */
    public final java.lang.String[] listUnit(java.lang.String measurement) throws CSSException {
        if (measurement == null || measurement.length() == 0) {
            throw new CSSException("listUnit does not support blank measurement parameters");
        }

        java.lang.String key = measurement.toLowerCase();
        java.lang.String []units = (java.lang.String []) me_list_map.get(key);

        if (units != null) return units;

        java.lang.String []props = { "PGA_Name" };
        ContextData []ctx = new ContextData[1];

        ctx[0] = new ContextData();
        // The PGC_SearchEntire context carries an Any with no value inserted.
        ctx[0].name = "PGC_SearchEntire";
        ctx[0].unit = "";
        ctx[0].data = this.orb.create_any();
        
        Constraint []c = new Constraint[1];

        c[0] = new Constraint();
        // The parent-name constraint uses an empty op, indirect and orLogic.
        c[0].name = "PGA_ParentName";
        c[0].indirect = "";
        c[0].data = this.orb.create_any();
        c[0].data.insert_string(measurement);
        c[0].indirect = "";
        c[0].op = "";
        c[0].orLogic = "";
        c[0].unit = "";

        AttributeInfoList info = null;

        try {
            info = gda.listEntity(TOP_LEVEL_ID, sessionId, "PGE_Unit", props, ctx, c);
        } catch (GDAError gdae) {
            uncacheUnit();
            throw new CSSException(gdae.description, gdae);
        } catch (java.lang.Exception ex) {
            uncacheUnit();
            throw new CSSException("Error while listing PGE_Unit entity", ex);
        }

        AttributeData []data = info.list();
        int count = data.length;

        units = new java.lang.String[count];

        for (int i=0; i<count; ++i) {
            units[i] = data[i].extractString();
        }

        me_list_map.put(key, units);

        return units;
    }


    /**
     * Works like queryMeasurement, with the cache consulted only when the source is null or empty.
     */
    public final CSSUnit queryUnit(java.lang.String unit,
                                   java.lang.String source) throws CSSException {
        CSSUnit csu = null;

        if (source == null || source.length() == 0) {
            csu = (CSSUnit) unit_cache.find(unit);
        }

        if (csu == null) {
            ContextData []ctx = new ContextData[3];

            ctx[0] = new ContextData("PGC_Code", "", this.orb.create_any());
            ctx[0].data.insert_string("PGE_Unit");
            ctx[1] = new ContextData("PGC_Name", "", this.orb.create_any());
            ctx[1].data.insert_string(unit);
            ctx[2] = new ContextData("PGC_Source", "", this.orb.create_any());
            ctx[2].data.insert_string((source == null) ? "" : source);

            AttributeData []data = null;

            try {
                data = gda.doAction(TOP_LEVEL_ID, sessionId, "PGA_QueryByName", ctx);
            } catch (GDAError gdae) {
                throw new CSSException(gdae.description, gdae);
            } catch (java.lang.Exception ex) {
                uncacheUnit();
                throw new CSSException("Error while querying PGE_Measurement entity", ex);
            }

            // The unit result has nine positional attributes: the first seven match the
            // measurement layout, 7 is the operation name and 8 is the measurement.
            csu = new CSSUnit(data[0].id);
            csu.setName(data[0].extractString());
            csu.setSource(data[1].extractString());
            csu.setRemarks(data[2].extractString());
            csu.setCreateUser(data[3].extractString());
            csu.setCreateDate(data[4].extractString());
            csu.setModifyUser(data[5].extractString());
            csu.setModifyDate(data[6].extractString());
            csu.setOperation(data[7].extractString());
            csu.setMeasurement(data[8].extractString());
            csu.setManager(this);

            unit_cache.insert(csu);
        }

        return csu;
    }


    /**
     * Clears the unit objects and the per-measurement unit lists. Recipes already built stay in
     * unit_recipe_cache.
     */
    public final void uncacheUnit() {
        unit_cache.clear();
        me_list_map.clear();
    }


    /**
     * Returns the conversion step for a unit's operation, or null when a non-built-in operation
     * has an empty formula; findUnitRecipe turns that null into an exception. invert is false for
     * the source-to-base step and true for the base-to-target step.
     */
    private CSSStepItem find_unit_function(CSSEntityParameter param,
                                           boolean invert) throws CSSException {
        java.lang.String name = param.getOperation();
        int i;

        for (i=0; i<UNIT_OP_COUNT; ++i) {
            if (name.equals(UNIT_FUNCTION_NAMES[i])) break;
        }

        CSSOperation op = null;

        // When the loop runs to the end, no built-in name matched, so the operation is fetched
        // through queryOperation and the default branch below uses its formula.
        if (i == UNIT_OP_COUNT) {
            // Not built-in, get operation from DB
            op = queryOperation(name);

            if (op.getFormula().length() == 0) return null;
        }

        CSSStepItem item = new CSSStepItem();

        item.name = name;

        switch (i) {
        // The no-op case leaves function null, so the step carries only a name.
        case 0: // Nop unit conversion
            break;
        case 1: // Linear unit conversion
            item.function = new CSSLinearUnitOp(this, param, invert);
            break;
        case 2: // DMS angular unit conversion
            item.function = new CSSDMSUnitOp(this, param, invert);
            break;
        default: // User defined conversion formula
            item.function = new CSSUserOp(this, param, op.getFormula(), invert, CSSMathFunction.CSS_UNITOP);
            break;
        }

        return item;
    }


    /**
     * Builds a recipe of at most two steps: the source unit's operation takes the value to its
     * base unit, then the target unit's operation, inverted, takes it from base to target. For
     * example, if source A has base B and the target is B, only the first step is added. Identical
     * names return an empty recipe that is not cached.
     */
    public final CSSUnitRecipe findUnitRecipe(CSSUnit source,
                                              CSSUnit target) throws CSSException {
        if (source == null) throw new CSSException("source must be specified");
        if (target == null) throw new CSSException("target must be specified");

        java.lang.String srcName = source.getName();
        java.lang.String tgtName = target.getName();
        java.lang.String uName = srcName + "->" + tgtName;
        CSSUnitRecipe recipe = (CSSUnitRecipe) unit_recipe_cache.get(uName);

        if (recipe != null) return recipe;

        recipe = new CSSUnitRecipe(srcName, tgtName);

        // Check whether they are the same
        if (srcName.equals(tgtName)) return recipe;

        // Find the operation
        if ((source.getOperation() == null || source.getOperation().length() == 0) &&
            !srcName.equals(source.getBaseUnit())) {
            throw new CSSException("Cannot resolve conversion: no operation for source unit");
        }

        if (!srcName.equals(source.getBaseUnit())) {
            CSSStepItem si = find_unit_function(source, false);

            if (si == null) throw new CSSException("Cannot resolve conversion: unimplemented operation: " + source.getOperation());

            recipe.addStep(si.name, si.function);
        }

        if ((target.getOperation() == null || target.getOperation().length() == 0) &&
            !tgtName.equals(target.getBaseUnit())) {
            throw new CSSException("Cannot resolve conversion: no operation for target unit");
        }

        if (!tgtName.equals(target.getBaseUnit())) {
            CSSStepItem si = find_unit_function(target, true);

            if (si == null) throw new CSSException("Cannot resolve conversion: unimplemented operation: " + target.getOperation());

            recipe.addStep(si.name, si.function);
        }

        // Only recipes that reached this point are cached; identical-name recipes and failed
        // builds are not.
        unit_recipe_cache.put(uName, recipe);

        return recipe;
    }


    /**
     * Checks the recipe cache by name before querying either unit. Both units are queried with an
     * empty source, so the unit cache can answer them.
     */
    public final CSSUnitRecipe findUnitRecipe(java.lang.String source,
                                              java.lang.String target) throws CSSException {
        if (source == null) throw new CSSException("source must be specified");
        if (target == null) throw new CSSException("target must be specified");

        java.lang.String uName = source + "->" + target;
        CSSUnitRecipe recipe = (CSSUnitRecipe) unit_recipe_cache.get(uName);

        if (recipe != null) return recipe;

        // Check whether they are the same
        if (source.equals(target)) return new CSSUnitRecipe(source, target);

        CSSUnit srcUnit = queryUnit(source, "");
        CSSUnit tgtUnit = queryUnit(target, "");

        return findUnitRecipe(srcUnit, tgtUnit);
    }


    public final java.lang.String []listOperation(int opFlags) throws CSSException {
        throw new UnsupportedOperationException();
    }


    /**
     * The cache is checked no matter what, and server queries always use an empty source.
     */
    public final CSSOperation queryOperation(java.lang.String operation) throws CSSException {
        CSSOperation op = (CSSOperation) operation_cache.find(operation);

        if (op == null) {
            ContextData []ctx = new ContextData[3];

            ctx[0] = new ContextData("PGC_Code", "", this.orb.create_any());
            ctx[0].data.insert_string("PGE_Operation");
            ctx[1] = new ContextData("PGC_Name", "", this.orb.create_any());
            ctx[1].data.insert_string(operation);
            ctx[2] = new ContextData("PGC_Source", "", this.orb.create_any());
            ctx[2].data.insert_string("");

            AttributeData []data = null;

            try {
                data = gda.doAction(TOP_LEVEL_ID, sessionId, "PGA_QueryByName", ctx);
            } catch (GDAError gdae) {
                throw new CSSException(gdae.description, gdae);
            } catch (java.lang.Exception ex) {
                uncacheOperation();
                throw new CSSException("Error while querying PGE_Operation entity", ex);
            }

            // The operation result has ten positional attributes: the first seven match the
            // measurement layout, then 7 usage, 8 geocentric flag, 9 formula.
            op = new CSSOperation(data[0].id);
            op.setName(data[0].extractString());
            op.setSource(data[1].extractString());
            op.setRemarks(data[2].extractString());
            op.setCreateUser(data[3].extractString());
            op.setCreateDate(data[4].extractString());
            op.setModifyUser(data[5].extractString());
            op.setModifyDate(data[6].extractString());
            op.setUsage(data[7].extractString());

            java.lang.String flag = data[8].extractString();

            // Only the first character of the flag counts, and 'Y' or 'y' means geocentric. An
            // empty flag leaves the operation's default setting untouched.
            if (flag.length() > 0) {
                char ch = flag.charAt(0);

                op.setGeocentric(ch == 'Y' || ch == 'y');
            }

            op.setFormula(data[9].extractString());
            op.setManager(this);

            operation_cache.insert(op);
        }

        return op;
    }


    /**
     * True while a session is open, that is, until disconnect resets sessionId to -1.
     */
    public final boolean isActive() {
        return (sessionId != -1) ? true : false;
    }


    /**
     * Re-inserts the built-in operations after the clear, so queryOperation still finds the
     * built-in names without a server call.
     */
    public final void uncacheOperation() {
        operation_cache.clear();

        // Re-Cache built-in OPs
        cache_builtin_op();
    }
}
