/*
 * Queries a PNS provider over CORBA for studies and their servers, and turns the replies into
 * PnsStudy, PnsServerData and PnsServerInfo objects. connect must succeed before any query. It
 * creates one static ORB that all instances share and stores the provider binding in the inherited
 * study field. getStudyList and getActiveServerList cast that field to PNSStudy. getStudyList
 * sends only coarse filters to the provider and applies the rest locally, while
 * getActiveServerList filters by exact match and converts each hit through makeServerInfo. Both
 * return null both for no match and for a provider error.
 */
package com.vallavio.aberdeen.interop.wds.pns;

import com.vallavio.PNS.PNSError;
import com.vallavio.PNS.PNSStudy;
import com.vallavio.PNS.ServerInfo;
import com.vallavio.PNS.StudyData;
import com.vallavio.pgcorba.OrbInit;
import com.vallavio.pgcorba.PnsConnect;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * PnsRepository implementation for the PNS 3 interfaces.
 */
public class Pns3Repository extends PnsRepository {

    /**
     * The shared ORB instance, created on the first connect.
     */
    protected static OrbInit orb = null;

    /**
     * Attempts to connect to the PNS provider at the indicated host and
     * port.
     *
     * @param host The PNS host.
     * @param port The port to use.
     * @return true    If a connection is made.
     * @return false   If a connection cannot be made.
     */
    public synchronized boolean connect (String host, int port) {
        // Only a connect that finds no ORB yet initializes it, so the hook and initClient run once
        // per JVM; later calls only rebind the study object.
        if (orb == null) {
            orb = OrbInit.instance(0);
            // The hook destroys the shared ORB when the JVM exits, so disconnect never has to.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    OrbInit.destroy(false);
                }
            });
            // Client initialization has to finish before the study object is looked up below.
            orb.initClient();
        }
        // A failed lookup stores null, so isConnected then reports false even if an earlier
        // binding existed.
        study = PnsConnect.getStudyObject(host, port);
        return study != null;
    }

    /**
     * Disconnects from the PNS provider.
     * Disconnection always succeeds.
     *
     * @return Always true (already disconnected is ok)
     */
    public boolean disconnect () {
        // Only the binding is dropped; the shared ORB stays up for other instances and later
        // reconnects.
        study = null;
        return true;
    }

    /**
     * Gets the list of study servers which match the given PNS study and
     * server data description.
     *
     * @param study The study properties to match against or null for any.
     * @param data The server properties to match against or null for any.
     * @return Collection of PnsStudy if any match or null for none.
     *
     * See com.vallavio.aberdeen.interop.wds.pns.PnsStudy
     * See com.vallavio.aberdeen.interop.wds.pns.PnsServerData
     */
    public Collection getStudyList (PnsStudy study, PnsServerData data) {
        StudyData[] list = null;
        try {
            // Unset filters are sent as empty strings. The study name is always sent empty because
            // name, comment, registered host and data store version are checked locally after the
            // call.
            String ctrl_host = "";
            String name      = "";
            String dstore    = "";
            String dmodel    = "";
            if (study != null) {
                if (study.getControlHost() != null) {
                    ctrl_host = study.getControlHost();
                }
                if (study.getDataStoreName() != null) {
                    dstore = study.getDataStoreName();
                }
            }
            if (data != null) {
                if (data.getDataModelName() != null) {
                    dmodel = data.getDataModelName();
                }
            }
            // The parameter shadows the inherited binding, hence this.study.
            list = ((PNSStudy)this.study).listStudies(getUserName(),
                    ctrl_host, name, dstore, dmodel, false);
        } catch (PNSError err) {
            // A provider error gives the same null as an empty result.
            return null;
        }

        Collection result = null;
        if ((list != null) && (list.length > 0)) {
            // Each pattern is compiled on first use and reused for the remaining studies, since
            // the filter values do not change inside the loop.
            Pattern ptStudyName       = null;
            Pattern ptStudyComment    = null;
            Pattern ptServerComment   = null;

            for (int i=0;i < list.length;i++) {
                if (study != null) {
                    if (study.getName() != null) {
                        if (ptStudyName == null) {
                            // matches() needs the whole name to fit, ignoring case. For example,
                            // "piper.*" keeps "Piper_North" but drops "old_piper". An invalid
                            // expression throws PatternSyntaxException out of this method, because
                            // only PNSError is caught.
                            ptStudyName = Pattern.compile(study.getName(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                        }
                        if (!ptStudyName.matcher(list[i].name).matches()) {
                            continue;
                        }
                    }
                    if (study.getComment() != null) {
                        if (ptStudyComment == null) {
                            ptStudyComment = Pattern.compile(study.getComment(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                        }
                        if (!ptStudyComment.matcher(list[i].comment).matches()) {
                            continue;
                        }
                    }
                    // The registered host and data store version are compared exactly, ignoring
                    // case. A null filter field accepts any value.
                    if ((study.getRegisteredHost() != null) && !list[i].rhost.equalsIgnoreCase(study.getRegisteredHost())) {
                        continue;
                    } else if ((study.getDataStoreVersion() != null) && !list[i].version.equalsIgnoreCase(study.getDataStoreVersion())) {
                        continue;
                    }
                }
                if (data != null) {
                    // Once a server filter is given, studies with no registered servers are
                    // dropped.
                    if ((list[i].servers == null) || (list[i].servers.length == 0)) {
                        continue;
                    } else {
                        boolean found = false;
                        // The study is kept if at least one server passes every set server filter.
                        // The data model name was already filtered by the provider and is not
                        // checked again here. For example, with version filter "2.0" and servers
                        // at revisions "1.0" and "2.0", the first server is skipped and the second
                        // sets found.
                        for (int j=0;j < list[i].servers.length;j++) {
                            if (data.getComment() != null) {
                                if (ptServerComment == null) {
                                    ptServerComment = Pattern.compile(data.getComment(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                                }
                                if (!ptServerComment.matcher(list[i].servers[j].description).matches()) {
                                    continue;
                                }
                            }

                            if ((data.getDataModelVersion() != null) && !list[i].servers[j].revision.equalsIgnoreCase(data.getDataModelVersion())) {
                                continue;
                            }
                            if ((data.getDataset() != null) && !list[i].servers[j].dataset.equalsIgnoreCase(data.getDataset())) {
                                continue;
                            }
                            if ((data.getFeature() != null) && !list[i].servers[j].feature.equalsIgnoreCase(data.getFeature())) {
                                continue;
                            }

                            found = true;
                            break;
                        }
                        if (!found) {
                            continue;
                        }
                    }
                }

                // A kept study is copied with all of its servers, not only the one that matched.
                PnsStudy ast = new PnsStudy();
                ast.setName(list[i].name);
                ast.setComment(list[i].comment);
                ast.setAcl(list[i].acl);
                ast.setControlHost(list[i].chost);
                ast.setDataStoreName(list[i].datastore);
                ast.setDataStoreVersion(list[i].version);
                ast.setRegisteredHost(list[i].rhost);
                ast.setShare(list[i].share);
                ast.setSkeleton(list[i].skeleton);
                ast.setSkeletonName(list[i].sk_name);

                if ((list[i].servers != null) && (list[i].servers.length > 0)) {
                    for (int j=0;j < list[i].servers.length;j++) {
                        PnsServerData asd = new PnsServerData();
                        asd.setComment(list[i].servers[j].description);
                        asd.setDataModelName(list[i].servers[j].model);
                        asd.setDataModelVersion(list[i].servers[j].revision);
                        asd.setDataset(list[i].servers[j].dataset);
                        asd.setFeature(list[i].servers[j].feature);
                        asd.setRuntimeParams(list[i].servers[j].runtime_parameters);
                        asd.setStartupParams(list[i].servers[j].startup_parameters);

                        ast.addServer(asd);
                    }
                }

                // The collection is created only for the first kept study, so an empty outcome
                // returns null.
                if (result == null) {
                    result = new Vector();
                }
                result.add(ast);
            }
        }

        return result;
    }

    /**
     * Gets a list of active servers running for a particular study.
     *
     * @param study The study to get servers for.
     * @return Collection of PnsServerInfo objects or null (none found).
     *
     * See com.vallavio.aberdeen.interop.wds.pns.PnsServerInfo
     */
    public Collection<PnsServerInfo> getActiveServerList (PnsStudy study) {
        ServerInfo[] list = null;
        try {
            // study must not be null. A null control host is sent as an empty string.
            list = ((PNSStudy)this.study).listActiveServers(getUserName(),
                    (study.getControlHost() != null) ? study.getControlHost() : "", "", true);
        } catch (PNSError err) {
            // Unlike getStudyList, the error is printed before null is returned.
            err.printStackTrace();
            return null;
        }

        Collection result = null;
        if ((list != null) && (list.length > 0)) {
            for (int i=0;i < list.length;i++) {
                // Every set field must match exactly, ignoring case. The name is plain text here,
                // not a regular expression as in getStudyList.
                if (((study.getRegisteredHost() == null)
                                || list[i].rhost.equalsIgnoreCase(study.getRegisteredHost()))
                        && ((study.getName() == null)
                                || list[i].study_name.equalsIgnoreCase(study.getName()))
                        && ((study.getDataStoreName() == null)
                                || list[i].datastore.equalsIgnoreCase(study.getDataStoreName()))
                        && ((study.getDataStoreVersion() == null)
                                || list[i].version.equalsIgnoreCase(study.getDataStoreVersion()))) {
                    if (result == null) {
                        result = new Vector();
                    }

                    result.add(makeServerInfo(list[i]));
                }
            }
        }

        return result;
    }

    /**
     * Converts an internal PNS server info structure to a public
     * PnsServerInfo object.
     */
    public static PnsServerInfo makeServerInfo (ServerInfo info) {
        PnsServerInfo asi = new PnsServerInfo();
        asi.setComment(info.description);
        // An empty control host falls back to the registered host. For example, chost "" and rhost
        // "hostA" give control host "hostA".
        if (info.chost.length() == 0) {
            asi.setControlHost(info.rhost);
        } else {
            asi.setControlHost(info.chost);
        }
        asi.setDataModelName(info.model);
        asi.setDataModelVersion(info.revision);
        asi.setDataStoreName(info.datastore);
        asi.setDataStoreVersion(info.version);
        asi.setDataset(info.dataset);
        asi.setDateTime(info.dtm);
        asi.setDisplayHost(info.dhost);
        asi.setFeature(info.feature);
        asi.setName(info.study_name);
        asi.setPid(info.pid);
        asi.setRegisteredHost(info.rhost);
        asi.setUserId(info.user_id);
        asi.setIor(info.dbsIor);
        asi.setStartupParams(info.startup_parameters);
        asi.setRuntimeParams(info.runtime_parameters);

        return asi;
    }

    /**
     * Tests the API. Prints a list of studies filtering by server type.
     */
    public static void main (String args[]) {
        // Connects with the default port from getDefaultPortNumber and exits when no binding is
        // made.
        PnsRepository mgr = new Pns3Repository();
        if (!mgr.connect("pns-host.example")) {
            System.out.println("Failed to connect to pns-host.example");
            System.exit(0);
        }

        PnsStudy         stud = new PnsStudy();
        PnsServerData    serv = new PnsServerData();

        stud.setName("piper.*");
        serv.setDataModelName(PnsServerData.DATA_MODEL_WELL);

        // Only the server filter is passed, so studies are restricted by data model alone.
        Collection list = mgr.getStudyList(null, serv);
        if (list != null) {
            System.out.println("Studies:");
            System.out.println();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                stud = (PnsStudy)iter.next();
                System.out.println(stud);
                Collection list2 = stud.getServers();
                if (list2 != null) {
                    Iterator iter2 = list2.iterator();
                    while (iter2.hasNext()) {
                        serv = (PnsServerData)iter2.next();
                        System.out.println("    " + serv);
                    }
                }

                // Each listed study becomes the filter for its own active servers. Its name,
                // registered host, control host and data store fields then narrow the query.
                list2 = mgr.getActiveServerList(stud);
                if (list2 != null) {
                    System.out.println("    Active");
                    Iterator iter2 = list2.iterator();
                    while (iter2.hasNext()) {
                        PnsServerInfo inf = (PnsServerInfo)iter2.next();
                        System.out.println("        " + inf);
                    }
                }
            }
        }

        System.exit(0);
    }

    /**
     * The base class returns the system property value, or 0 when it is unset. Zero is replaced by
     * the library's standard PNS port, so an explicit property of 0 also falls back, while 5000 is
     * used as given.
     */
    public int getDefaultPortNumber() {
        int port_no = super.getDefaultPortNumber();
        if (port_no == 0) {
            port_no = PnsConnect.NET_PNS_PORT;
        }

        return port_no;
    }

    /**
     * Returns null until some instance has connected.
     */
    public static OrbInit getOrb() {
        return orb;
    }
}
