/*
 * Keeps every virtual server record from the Hibernate database in one sorted set and two lookup
 * maps, by database id and by vsid. Each add, change, removal, enable or disable is written to the
 * database first and mirrored in memory only after the commit succeeds. The constructor loads all
 * records and starts the enabled ones. Later calls find servers through the maps and stop a
 * running server before a change that affects it. All three collections are guarded by the monitor
 * of the set object, and a single static SessionFactory serves every instance.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.util.CharacterEntity;

import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Central class to keep track of all virtual servers
 */
public class VirtualServerManager implements Serializable {

    private static final long serialVersionUID = 3690476900887769911L;

    /** The set of all VirtualServer's provided by this system, sorted */
    private TreeSet virtualServerSet = null;

    /** The set of all VirtualServer's provided by this system, hashed by id */
    private HashMap virtualServersByID = null;

    /** The set of all VirtualServer's provided by this system, hashed by vsid */
    private HashMap virtualServersByVSID = null;

    /** The base servlet URL */
    private String base_url = null;

    /**
     * Used only by makeUrl, to encode the vsid before it is placed into a URL query.
     */
    private CharacterEntity encoder = CharacterEntity.getEncoder(3);

    /**
     * Built once when the class is initialised and shared by every manager instance; each database
     * call below takes its current session from it.
     */
    private static final SessionFactory sessionFactory;
    static {
        try {

            // Create the SessionFactory from hibernate.cfg.xml
            // Use this property to indicate where to drop the Derby DB
            System.setProperty("derby.system.home", System.getProperty("user.home", "."));

            // The name is relative, so the configuration is resolved from this class's own
            // package.
            URL url = VirtualServerManager.class.getResource("hibernate.cfg.xml");
            sessionFactory = new Configuration().configure(url).buildSessionFactory();

        } catch (Throwable ex) {

            // Make sure you log the exception, as it might be swallowed
            System.err.println("Initial SessionFactory creation failed." + ex);
            // Any failure here makes class initialisation fail, so no VirtualServerManager can be
            // created in this JVM afterwards.
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Loads and starts servers eagerly; if the database query fails, the constructor throws a
     * RuntimeException and no manager is returned.
     */
    public VirtualServerManager(
            String base_url
            )
    {
        //
        // Set data member values
        //
        this.base_url = base_url;

        //
        // Load from database
        //
        loadFromDatabase();
    }

    public String getBaseURL() {
        return base_url;
    }

    /**
     * Only later makeUrl calls see the new value; URLs already stored on existing servers are not
     * rebuilt.
     */
    public void setBaseURL(String base_url) {
        this.base_url = base_url;
    }

    /**
     * Add a new virtual server
     * @param virtual_server - vs to add
     */
    public void addVirtualServer(VirtualServer virtual_server)
            throws Exception
    {
        // Every member of this class locks on the set object. The set is assigned only by
        // loadFromDatabase during construction, so the monitor stays the same for the life of the
        // manager.
        synchronized (virtualServerSet) {
            // A null id makes the non-required lookup return null, so a new, unsaved server passes
            // this check.
            if (findVirtualServerByID(virtual_server.getId(), false) != null) {
                throw new Exception("Server with id=" + virtual_server.getVsid() + "already exists");
            }

            // A missing or empty vsid is replaced by a random unused one; a supplied vsid must not
            // already be in use.
            if (virtual_server.getVsid() == null || virtual_server.getVsid().length() == 0) {
                virtual_server.setVsid(makeUniqueVSID());
            } else {
                if (virtualServersByVSID.get(virtual_server.getVsid()) != null) {
                    throw new Exception("A server already exists with the given vsid=" + virtual_server.getVsid());
                }
            }
            // The URL is derived before saving so that it is persisted with the record.
            virtual_server.setUrl(makeUrl(base_url, virtual_server.getVsid()));

            Session session = null;
            try {
                session = getSessionFactory().getCurrentSession();
                session.beginTransaction();
                session.save(virtual_server);
                session.getTransaction().commit();
            } catch (HibernateException ex) {
                // rollback swallows its own failures, so the caller sees the original
                // HibernateException as the cause.
                rollback(session);
                throw new Exception("Failed to add new server to database", ex);
            }

            //
            // Add it to our set(s)
            //
            virtualServerSet.add(virtual_server);
            // The maps are updated only after a successful commit, so a failed save leaves all
            // three collections unchanged; the key is the id the entity carries after save.
            virtualServersByID.put(virtual_server.getId(), virtual_server);
            virtualServersByVSID.put(virtual_server.getVsid(), virtual_server);
        }
    }

    /**
     * Return all the VirtualServer's configured for this system type
     */
    public VirtualServer[] listVirtualServers()
            throws Exception
    {
        //
        // Get the list to process
        //
        VirtualServer list[] = null;
        synchronized (virtualServerSet) {
            // The copy is made under the lock, so the caller gets a snapshot in the set's sort
            // order; its elements are the live server objects.
            list = new VirtualServer[virtualServerSet.size()];
            list = (VirtualServer[])virtualServerSet.toArray(list);
        }

        //
        // Return what we found
        //
        return list;
    }

    /**
     * Modify a Virtual Server
     */
    public VirtualServer modifyVirtualServer(VirtualServer vservern)
            throws Exception
    {
        synchronized (virtualServerSet) {
            // The argument carries the new field values and, after a successful update, replaces
            // the cached instance with the same id in every collection; the cached instance is the
            // one stopped here.
            VirtualServer vserver = findVirtualServerByID(vservern.getId(), false);
            if (vserver == null) {
                throw new Exception("Cannot find Virtual Server with id=" + vservern.getId());
            }

            //
            // Stop it
            //
            stopVirtualServer(vserver);

            String oldVsid = vserver.getVsid();
            String newVsid = vservern.getVsid();
            // If another server already holds the new vsid, the stopped server is restarted and
            // the change is refused. Otherwise the old mapping is dropped now and the URL is
            // rebuilt from the new vsid.
            if (!oldVsid.equals(newVsid)) {
                if (virtualServersByVSID.get(newVsid) != null) {
                    startVirtualServer(vserver);
                    throw new Exception("A server already exists with the given vsid=" + vservern.getVsid());
                }
                // Removed before the database update; the failure path below puts it back.
                virtualServersByVSID.remove(oldVsid);
                vservern.setUrl(makeUrl(base_url, vservern.getVsid()));
            }

            //
            // Do we need to purge cache
            //
            String oldUrl = vserver.getStoreUrl();
            String newUrl = vservern.getStoreUrl();
            // Purges on any change of store URL. For example, old null and new "a" purges through
            // the first clause. Old "a" and new null purges through the second, since
            // "a".equals(null) is false. Both null purges nothing.
            if ((oldUrl == null && newUrl != null) ||
                (oldUrl != null && !oldUrl.equals(newUrl)))
            {
                // Calls the public method, which re-enters the monitor this thread already holds.
                purgeCachedResponders(vserver);
            }

            //
            // Update the record
            //
            Session session = null;
            try {
                session = getSessionFactory().getCurrentSession();
                session.beginTransaction();
                session.update(vservern);
                session.getTransaction().commit();
            } catch (HibernateException ex) {
                rollback(session);
                // Undoes the map removal and restarts the old server, so a failed update leaves
                // the previous record mapped and running as it was.
                virtualServersByVSID.put(oldVsid, vserver);
                startVirtualServer(vserver);
                throw new Exception("Failed to update database", ex);
            }

            //
            // Remove it from our set(s)
            //
            virtualServerSet.remove(vserver);

            //
            // Add it to our set(s)
            //
            virtualServerSet.add(vservern);

            //
            // Update the id and vsid maps
            //
            virtualServersByID.put(vservern.getId(), vservern);
            // For an unchanged vsid this overwrites the entry under the same key; for a new vsid
            // it adds the entry, the old key having been removed above.
            virtualServersByVSID.put(newVsid, vservern);

            //
            // Start it
            //
            startVirtualServer(vservern);

            //
            // Return the record
            //
            return vservern;
        }
    }

    /**
     * Remove a Virtual Server
     */
    public void removeVirtualServer(VirtualServer vservern)
            throws Exception
    {
        synchronized (virtualServerSet) {
            //
            // Get the server record
            //
            Long vserver_id = vservern.getId();
            // Only the in-memory map is searched; a server not loaded by this manager is reported
            // as missing.
            VirtualServer vserver = findVirtualServerByID(vserver_id, false);
            if (vserver == null) {
                throw new Exception("Cannot find Virtual Server with id=" + vserver_id);
            }

            //
            // Stop it
            //
            stopVirtualServer(vserver);

            //
            // Remove from database
            //
            Session session = null;
            try {
                session = getSessionFactory().getCurrentSession();
                session.beginTransaction();
                // The argument, not the cached instance, is passed to Hibernate; both carry the
                // same id, since the cached one was found by it.
                session.delete(vservern);
                session.getTransaction().commit();
            } catch (HibernateException ex) {
                // On failure the server stays stopped but remains listed in all three collections.
                rollback(session);
                throw new Exception("Failed to remove virtual server from database", ex);
            }

            //
            // Remove it from our set(s)
            //
            virtualServerSet.remove(vserver);
            virtualServersByID.remove(vserver_id);
            virtualServersByVSID.remove(vserver.getVsid());
        }
    }

    /**
     * (Re)enable a disabled Virtual Server
     */
    public void enableVirtualServer(VirtualServer vservern)
            throws Exception
    {
        synchronized (virtualServerSet) {
            //
            // Get the server record
            //
            Long vserver_id = vservern.getId();
            // The cached instance's flag is the one changed; an already enabled server causes no
            // database write and no restart.
            VirtualServer vserver = findVirtualServerByID(vserver_id, false);
            if (vserver == null) {
                throw new Exception("Cannot find Virtual Server with id=" + vserver_id);
            }

            //
            // Process
            //
            if (!vserver.isEnabled()) {
                //
                // Update database
                //
                vserver.setEnabled(true);
                Session session = null;
                try {
                    session = getSessionFactory().getCurrentSession();
                    session.beginTransaction();
                    session.update(vserver);
                    session.getTransaction().commit();
                } catch (HibernateException ex) {
                    rollback(session);
                    // Restores the flag so the cached object matches the unchanged database row;
                    // the server is not started.
                    vserver.setEnabled(false);
                    throw new Exception("Failed to update database", ex);
                }

                //
                // Start the server
                //
                vserver.startup();
            }
        }
    }

    /**
     * Disable a Virtual Server
     */
    public void disableVirtualServer(VirtualServer vservern)
            throws Exception
    {
        synchronized (virtualServerSet) {
            //
            // Get the server record
            //
            Long vserver_id = vservern.getId();
            // Mirrors enableVirtualServer: the row is written as disabled first, and the server is
            // shut down only after the commit. An already disabled server causes no write.
            VirtualServer vserver = findVirtualServerByID(vserver_id, false);
            if (vserver == null) {
                throw new Exception("Cannot find Virtual Server with id=" + vserver_id);
            }

            //
            // Process
            //
            if (vserver.isEnabled()) {
                //
                // Update database
                //
                vserver.setEnabled(false);
                Session session = null;
                try {
                    session = getSessionFactory().getCurrentSession();
                    session.beginTransaction();
                    session.update(vserver);
                    session.getTransaction().commit();
                } catch (HibernateException ex) {
                    rollback(session);
                    // The flag goes back to true, and the server, never shut down, keeps running.
                    vserver.setEnabled(true);
                    throw new Exception("Failed to update database", ex);
                }

                //
                // Stop the server
                //
                vserver.shutdown();
            }
        }
    }

    /**
     * Start a stopped Virtual Server
     */
    private void startVirtualServer(VirtualServer vserver)
            throws Exception
    {
        // Only enabled servers are started, so callers can pass any server after a change without
        // checking its flag.
        if (vserver.isEnabled()) {
            vserver.startup();
        }
    }

    /**
     * Stop a running Virtual Server
     */
    private void stopVirtualServer(VirtualServer vserver)
            throws Exception
    {
        // A disabled server is treated as already stopped and is not shut down again.
        if (vserver.isEnabled()) {
            vserver.shutdown();
        }
    }

    /**
     * Determines if the given virtual server is enabled
     */
    public boolean isVirtualServerEnabled(VirtualServer vserver)
            throws Exception
    {
        //
        // Validate
        //
        if (vserver == null) {
            throw new Exception("No virtual server provided");
        }

        // Reads the flag of the object passed in, not of the cached instance with the same id.
        return vserver.isEnabled();
    }


    /**
     * Set the new capability object for the given Virtual Server
     */
    public void setCapabilityObject(VirtualServer vservern, ServerCapabilityContainer caps)
            throws Exception
    {
        synchronized (virtualServerSet) {
            //
            // Get the server record
            //
            VirtualServer vserver = findVirtualServerByID(vservern.getId(), false);
            if (vserver == null) {
                throw new Exception("Cannot find Virtual Server with id=" + vservern.getId());
            }

            //
            // Update
            //
            ServerCapabilityContainer old_caps = vserver.getCapabilityObject();
            // Set on the cached instance before the database work, so updating the server row
            // persists the reference; the running server is not stopped for this change.
            vserver.setCapabilityObject(caps);
            Session session = null;
            try {
                session = getSessionFactory().getCurrentSession();
                session.beginTransaction();
                // Same id: the container is updated in place. Different id: the old container, if
                // any, is deleted and the server row is updated to refer to the new one.
                if (caps.getId() != null && old_caps != null && caps.getId().equals(old_caps.getId())) {
                    session.update(caps);
                } else {
                    if (old_caps != null) {
                        session.delete(old_caps);
                    }
                    session.update(vserver);
                }
                session.getTransaction().commit();
            } catch (HibernateException ex) {
                rollback(session);
                // Puts the previous container back so memory matches the rolled-back database.
                vserver.setCapabilityObject(old_caps);
                throw new Exception("Failed to update database", ex);
            }
        }
    }


    /**
     * Set the new data producer objects for the given Virtual Server
     */
    public void setDataProducers(DataProducerVirtualServer vservern, List<DataProducer> data_producer_list)
            throws Exception
    {
        synchronized (virtualServerSet) {
            //
            // Get the server record
            //
            VirtualServer vserver = findVirtualServerByID(vservern.getId(), false);
            if (vserver == null) {
                throw new Exception("Cannot find Virtual Server with id=" + vservern.getId());
            }

            //
            // Is it right type?
            //
            if (!(vserver instanceof DataProducerVirtualServer)) {
                throw new Exception("Given Virtual Server with id=" + vservern.getId() +
                        " isn't a DataProducer Virtual Server");
            }
            DataProducerVirtualServer dvserver = (DataProducerVirtualServer)vserver;

            //
            // Get a list of deleted producers
            //
            List old_data_producer_list = dvserver.getProducers();
            // Producers in the old list that are absent from the new one, compared with equals
            // through indexOf, are deleted from the database. For example, old [A, B, C] and new
            // [B, D] gives [A, C]. A null or empty new list deletes all old producers; a null old
            // list deletes none.
            List deleted_producer_list = null;
            if (old_data_producer_list != null) {
                if (data_producer_list == null || data_producer_list.size() == 0) {
                    deleted_producer_list = old_data_producer_list;
                } else {
                    for (Iterator old_data_producers = old_data_producer_list.iterator(); old_data_producers.hasNext();) {
                        DataProducer ovc = (DataProducer)old_data_producers.next();
                        if (data_producer_list.indexOf(ovc) == -1) {
                            if (deleted_producer_list == null) {
                                deleted_producer_list = new ArrayList();
                            }
                            deleted_producer_list.add(ovc);
                        }
                    }
                }
            }

            //
            // Stop it
            //
            stopVirtualServer(vserver);

            //
            // Update
            //
            dvserver.setProducers(data_producer_list);
            Session session = null;
            // Whether the commit succeeds or fails, the finally block restarts the server, if it
            // is enabled, with the producer list it then holds.
            try {
                session = getSessionFactory().getCurrentSession();
                session.beginTransaction();

                //
                // remove the unused producers
                //
                if (deleted_producer_list != null) {
                    for (Iterator deleted_producers = deleted_producer_list.iterator(); deleted_producers.hasNext();) {
                        session.delete(deleted_producers.next());
                    }
                }

                //
                // update
                //
                session.update(dvserver);
                session.getTransaction().commit();
            } catch (HibernateException ex) {
                rollback(session);
                // Restores the previous producers so the restart in the finally block runs with
                // the list still in the database.
                dvserver.setProducers(old_data_producer_list);
                throw new Exception("Failed to update database", ex);
            } finally {
                //
                // Start server again
                //
                startVirtualServer(vserver);
            }
        }
    }

    //
    // ======== Private ========
    //

    /**
     * Roll back the session's transaction if it is still active
     */
    private static void rollback(Session session) {
        try {
            // Only an active transaction is rolled back, and any error while doing so is dropped,
            // so the caller can report the failure that led here.
            if (session != null && session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
        } catch (HibernateException ignored) {
        }
    }

    /**
     * Make a unique vsid
     */
    private String makeUniqueVSID() {
        String new_vsid = null;
        // Draws integers from 0 to 999999 until one is not a key of the vsid map. For example,
        // Math.random() returning 0.4271839 gives "427183".
        while (new_vsid == null || virtualServersByVSID.get(new_vsid) != null) {
            new_vsid = String.valueOf((int)(Math.random()*1000000));
        }
        return new_vsid;
    }

    /**
     * Attach the given vsid to the base url
     */
    private String makeUrl(String base_url, String vsid) {
        // The encoded vsid is used in every URL form returned below.
        vsid = encoder.encode(vsid);

        //
        // Try to be smart
        //
        URI base_uri = null;
        try {
            base_uri = new URI(base_url);

            //
            // Add to query (no query, or no vsid already in query)
            //
            if (base_uri.getQuery() == null) {
                return base_url + "?vsid=" + vsid;
            } else if (base_uri.getQuery().indexOf("vsid=") < 0) {
                return base_url + "&vsid=" + vsid;
            }

            //
            // Create url by replacing the existing vsid in the query
            //
            String query = "";
            for (StringTokenizer tokenizer = new StringTokenizer(base_uri.getQuery(), "&"); tokenizer.hasMoreTokens();) {
                String part = tokenizer.nextToken();
                query += ((query == null || query.length() == 0) ? "" : "&") +
                        (part.startsWith("vsid=") ? "vsid=" + vsid : part);
            }
            return base_uri.getScheme() + "://" + base_uri.getHost() + (base_uri.getPort() < 0 ? "" : ":" + base_uri.getPort()) +
                    (base_uri.getPath() == null ? "/" : "") + base_uri.getPath() + "?" + query;
        }

        //
        // Do it simple
        //
        catch (Exception ex) {
            // A base URL that the URI parser rejects is returned unchanged, with no vsid attached.
            return base_url;
        }
    }

    /**
     * Look for the given virtual server ID
     */
    public VirtualServer findVirtualServerByID(Long vserver_id)
            throws Exception
    {
        synchronized (virtualServerSet) {
            // The public form requires the id, so a null or unknown id raises an Exception instead
            // of returning null.
            return findVirtualServerByID(vserver_id, true);
        }
    }
    /**
     * With reqd_vserver_id false, a null or unknown id yields null. With true, each case throws an
     * Exception with its own message.
     */
    private VirtualServer findVirtualServerByID(Long vserver_id, boolean reqd_vserver_id)
            throws Exception
    {
        //
        // Validate a few things
        //
        if (vserver_id == null) {
            if (reqd_vserver_id) {
                throw new Exception("No id parameter specified");
            }
            return null;
        }

        //
        // Look for a match in our local cache
        //
        VirtualServer result = (VirtualServer)virtualServersByID.get(vserver_id);
        if (result != null) {
            return result;
        }

        //
        // No match
        //
        if (reqd_vserver_id) {
            throw new Exception("No virtual server found matching the id provided");
        }
        return null;
    }

    /**
     * Look for the given virtual server VSID
     */
    public VirtualServer findVirtualServerByVSID(String vsid)
            throws Exception
    {
        synchronized (virtualServerSet) {
            return findVirtualServerByVSID(vsid, true);
        }
    }
    /**
     * Same contract as the id lookup, applied to the vsid map.
     */
    private VirtualServer findVirtualServerByVSID(String vsid, boolean reqd_vsid)
            throws Exception
    {
        //
        // Validate a few things
        //
        if (vsid == null) {
            if (reqd_vsid) {
                throw new Exception("No vsid parameter specified");
            }
            return null;
        }

        //
        // Look for a match in our local cache
        //
        VirtualServer result = (VirtualServer)virtualServersByVSID.get(vsid);
        if (result != null) {
            return result;
        }

        //
        // No match
        //
        if (reqd_vsid) {
            throw new Exception("No virtual server found matching the vsid provided");
        }
        return null;
    }

    /**
     * Purge any cached responders for given vs
     */
    public void purgeCachedResponders(VirtualServer vserver) {
        try {
            synchronized (virtualServerSet) {
                // Re-resolves by id so the cached instance is the one purged; any error, including
                // a null argument, is ignored.
                vserver = findVirtualServerByID(vserver.getId(), false);
                if (vserver != null) {
                    vserver.purgeCache();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Return the Hibernate session factory.
     * @return The Hibernate Session Factory Object
     */
    protected static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Reload the list of virtual servers from the database
     */
    private void loadFromDatabase() {
        Session session = null;
        try {
            session = getSessionFactory().getCurrentSession();
            session.beginTransaction();
            // The HQL query on the base entity returns every mapped server subtype, and the
            // TreeSet orders them by their natural ordering.
            List servers = session.createQuery("from AbstractVirtualServer").list();
            virtualServerSet = new TreeSet(servers);
            session.getTransaction().commit();
        } catch (HibernateException ex) {
            rollback(session);
            throw new RuntimeException("Failed to load Virtual Servers", ex);
        }

        //
        // Start each server
        //
        virtualServersByID = new HashMap();
        virtualServersByVSID = new HashMap();
        // Each server is indexed by vsid and id even if its startup throws; the failure is
        // swallowed so one server cannot stop the rest from loading.
        for (Iterator vit = virtualServerSet.iterator(); vit.hasNext();) {
            VirtualServer vserver = (VirtualServer)vit.next();
            try {
                String vsid = vserver.getVsid();
                virtualServersByVSID.put(vsid, vserver);
                if (vserver.isEnabled()) {
                    vserver.startup();
                }
            } catch (Exception ex) {
            }
            virtualServersByID.put(vserver.getId(), vserver);
        }
    }

    /**
     * Shutdown all the virtual servers
     */
    public void shutdown() {
        try {
            // Each enabled server is shut down in turn, and failures are ignored so the rest still
            // get shut down. The collections themselves are left intact.
            synchronized (virtualServerSet) {
                for (Iterator vit = virtualServerSet.iterator(); vit.hasNext();) {
                    VirtualServer vserver = (VirtualServer)vit.next();
                    if (vserver.isEnabled()) {
                        try {
                            vserver.shutdown();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
