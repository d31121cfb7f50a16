package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.repositories.InMemoryWITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ResponderCache;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.dataproducers.LogResponder;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.dataproducers.TrajectoryResponder;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.dataproducers.WellResponder;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.dataproducers.WellboreResponder;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A virtual server that serves data objects written by its data producers
 * into an in-memory repository.
 *
 */
public class DataProducerVirtualServer extends AbstractVirtualServer {

	private static final long serialVersionUID = -3410259366431540025L;

	/**
	 * Serialized with the server. The repository and scheduler are transient, so after
	 * deserialization neither exists until startup() runs.
	 */
	private List<DataProducer> producers;
	
	private transient WITSMLRepository repository;
	
	/**
	 * The scheduler used for all data producers of this virtual server. 
	 */
	private transient ScheduledThreadPoolExecutor scheduler;
	
	private static final String[] FUNCTION_NAMES = new String[]{"GetFromStore"};
	
	private static final String[] OBJECT_NAMES = 
		new String[] {"well", "wellbore", "trajectory", "log"};
	
	/**
	 * @param name
	 * @param description
	 * @throws Exception
	 */
	public DataProducerVirtualServer(String name, String description)
			throws Exception {
		super(name, description);
	}

	/**
	 * @throws Exception
	 */
	public DataProducerVirtualServer() throws Exception {
		super();
	}

	/**
	 * Responders are cached per server id and class, and each is bound to the repository current
	 * at creation. A null name gives -101 and an unknown name gives -1001. Any failure during
	 * lookup or creation gives -901.
	 */
	public ObjectResponder getObjectResponder(String name)
			throws WITSMLServerException {
		if (name == null){
			throw new WITSMLServerException((short) -101);
		}

		// A non-null scheduler marks the server as started. Before startup(), every request fails
		// with -1009.
		if (this.scheduler == null){
			throw new WITSMLServerException((short) -1009);
		}
		
		ObjectResponder or = null;
		try{
			if (name.equals("well")) {
				or = ResponderCache.findResponder(this.getId(), WellResponder.class);
				if ( or == null ) {
					or = new WellResponder(this.repository);
					ResponderCache.cacheResponder(this.getId(), or);
				}
			} else if (name.equals("wellbore")) {
				or = ResponderCache.findResponder(this.getId(), WellboreResponder.class);
				if ( or == null ) {
					or = new WellboreResponder(this.repository);
					ResponderCache.cacheResponder(this.getId(), or);
				}
			} else if (name.equals("trajectory")) {
				or = ResponderCache.findResponder(this.getId(), TrajectoryResponder.class);
				if ( or == null ) {
					or = new TrajectoryResponder(this.repository);
					ResponderCache.cacheResponder(this.getId(), or);
				}
			} else if (name.equals("log")) {
				or = ResponderCache.findResponder(this.getId(), LogResponder.class);
				if ( or == null ) {
					or = new LogResponder(this.repository);
					ResponderCache.cacheResponder(this.getId(), or);
				}
			}
		}catch (Exception e){
			throw new WITSMLServerException((short) -901, e);
		}
		
		if (or == null)
			throw new WITSMLServerException((short) -1001);
		
		return or;
	}
	
	/**
	 * Adds GetFromStore for well, wellbore, trajectory and log to the base functions. Only static
	 * arrays are used, so this works when called from the superclass constructor.
	 */
	@Override
	public ServerCapabilityContainer getDefaultCapabilityObject() 
	throws WITSMLServerException{
		ServerCapabilityContainer cap = super.getDefaultCapabilityObject();
		//add supported objects
		try{
			CapFunction capFunc;
			
			for (int i=0; i<FUNCTION_NAMES.length; i++){
				capFunc = new CapFunction(FUNCTION_NAMES[i]);
				for (int j=0; j<OBJECT_NAMES.length; j++){
					capFunc.addObject(OBJECT_NAMES[j]);
				}
				cap.addFunction(capFunc);
			}
		}catch (Exception e){
			throw new WITSMLServerException((short) -999, e);
		}
		return cap;
	}

	/**
	 * retrieves the list of producers attached to this virtual server.
	 * 
	 * @return the list of producers, or <code>null</code> if this is not set.
	 */
	public List<DataProducer> getProducers() {
		return producers;
	}

	/**
	 * adds the specified producers to this virtual server.
	 * 
	 * @param producers
	 *            the list of producers to use, or <code>null</code> to clear
	 *            the list.
	 */
	public void setProducers(List<DataProducer> producers) {
		this.producers = producers;
	}

	@Override
	public void startup() throws WITSMLServerException {
		// A second call without shutdown() in between gives -1008.
		if (this.scheduler != null){
			throw new WITSMLServerException((short) -1008);
		}
		
		// create the repository
		try{
			// The repository is connected before any producer starts, so producers can write to it
			// at once.
			this.repository = new InMemoryWITSMLRepository();
			this.repository.connect();
		}catch (Exception e){
			this.repository = null;
			throw new WITSMLServerException((short) -1010, e);
		}
		
		// create a thread-pool to run all scheduled data producer tasks
		this.scheduler = new ScheduledThreadPoolExecutor(1);
		
		// attach each data producer in turn.
		if (this.producers != null && this.producers.size() > 0){
			for (DataProducer dp: this.producers){
				try{
					// If a producer fails, producers started earlier stay running, and the
					// repository and scheduler stay set until shutdown().
					dp.startup(this.repository, this.scheduler);
				} catch (DataProducerException e) {
					e.printStackTrace();
					throw new WITSMLServerException((short) -1010, e);
				}
			}
		}
	}
	
	@Override
	public void shutdown() throws WITSMLServerException {
		// Returns quietly if the server was never started, so repeated shutdown is harmless.
		if (this.scheduler == null){
			return;
		}
		
		// shutdown all data producers.
		if (this.producers != null && this.producers.size() > 0){
			for (DataProducer dp: this.producers){
				try{
					// A failing producer stops shutdown here, with the scheduler and repository
					// still in place.
					dp.shutdown();
				} catch (DataProducerException e) {
					e.printStackTrace();
					throw new WITSMLServerException((short) -1010, e);
				}
			}
		}
		
		// shutdown scheduler
		this.scheduler.shutdown();
		// Clearing the scheduler marks the server as stopped. Requests are rejected from here, and
		// startup() may run again.
		this.scheduler = null;
		
		// shutdown repository
		try{
			this.repository.disconnect();
		}catch (Exception e){
			throw new WITSMLServerException((short) -1011, e);
		} finally {
			// The repository reference is dropped even if disconnect fails.
			this.repository = null;
			
		}
		
		//clean up any cached responders with a recollection for this VirtualServer
		purgeCache();
			
	}
}
