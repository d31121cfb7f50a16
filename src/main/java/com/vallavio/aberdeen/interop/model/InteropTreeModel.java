package com.vallavio.aberdeen.interop.model;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.InteropTreeNode;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemGroup;
import com.vallavio.aberdeen.util.swing.CompositeChildTreeModel;
import com.vallavio.aberdeen.util.swing.CompositeTreeModel;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Extends the <CODE>CompositeChildTreeModel</CODE> class to provide a <CODE>
 * javax.swing.tree.TreeModel</CODE> over a repository.
 * 
 * <P>
 * Nodes can be expanded on worker threads; listeners are told before and after
 * an expansion and when an expansion fails.
 * 
 * <H4>See Also:</H4>
 * <I>CLASS:CompositeChildTreeModel,CompositeTreeModel</I>
 * 
 */
public abstract class InteropTreeModel extends CompositeChildTreeModel implements InteropThreadedTreeModel {
	// A unique serial number
	private static final long serialVersionUID = -7016003858668676661L;

	// Bean-Style Variables...
	private boolean allowThreading = true;

	protected RepositoryConnector repository;

	private Vector expandQueue = new Vector();
	private Vector expandingQueue = new Vector();
	public static final int MAX_THREADS = 4;
	private int threadCount = 0;

	private Vector listeners = new Vector(0);

	/**
	 * Cache of map item groups keyed by <CODE>MapContextType</CODE>.
	 * 
	 */
	private HashMap mapGroups = null;

	private static final int NOTIFY_WILL_EXPAND = 0;
	private static final int NOTIFY_HAS_EXPANDED = 1;
	private static final int NOTIFY_EXCEPTION = 2;

	public InteropTreeModel(TreeNode root, CompositeTreeModel parent) {
		super(root, parent);
	}

	public InteropTreeModel(TreeNode root, boolean asksAllowsChildren, CompositeTreeModel parent) {
		super(root, asksAllowsChildren, parent);
	}

	public InteropTreeModel(TreeNode root) {
		super(root);
	}

	public InteropTreeModel() {
		super(null);
	}

	/**
	 * Initialise a tree model.
	 * 
	 * @param username
	 * @return the tree model
	 * @see #initialise(String, boolean)
	 */
	public static InteropTreeModel initialise(String username) throws Exception {
		return initialise(username, true);
	}

	/**
	 * Initialise a tree model. This implementation always returns null.
	 * 
	 * @param username
	 * @param allowThreading
	 * @return the tree model
	 */
	public static InteropTreeModel initialise(String username, boolean allowThreading) throws Exception {
		return null;
	}

	public int getChildCount(Object parent) {
		return ((TreeNode) parent).getChildCount();
	}

	public abstract Collection getChildrenOfNode(Object parent) throws Exception;

	public abstract Object getObjectFromURI(String uri) throws Exception;

	public abstract String getURIFromObject(Object object) throws Exception;

	public abstract Object getRoot();

	public abstract boolean isLeaf(Object obj);

	public abstract boolean isDescriptor(Object parent) throws Exception;

	public abstract String getNodeDescription(Object parent);

	/**
	 * Builds the type-to-group cache once. When the data sink reports no types, the cache stays
	 * null, so the next caller asks the sink again.
	 */
	private void populateGroupCache() throws MapContextException {
		if (mapGroups != null)
			return;
		DataSink ds = repository.getDataSink();
		Collection mapContextTypes = ds.getMapContextTypes();
		if (mapContextTypes == null || mapContextTypes.isEmpty())
			return;
		mapGroups = new HashMap();
		MapItemGroup mapGroup;
		for (Iterator it = mapContextTypes.iterator(); it.hasNext();) {
			MapContextType mapContextType = ((MapContextType) it.next());
			mapGroup = ds.createMapItemGroupForMapContextType(mapContextType);
			mapGroups.put(mapContextType, mapGroup);
		}
	}

	/**
	 * Tests one type only. It is true as soon as any map item of that type's group yields objects
	 * for the node's user object, and a map item that throws counts as no match. It is false on a
	 * null user object, an unknown type or an empty cache. The node must be a
	 * DefaultMutableTreeNode.
	 */
	public boolean isNodeOfType (Object parent, MapContextType mapContextType) throws MapContextException
	{
	        Object obj = ((DefaultMutableTreeNode) parent).getUserObject();
		if(obj == null)
			return false;

		if(mapGroups == null)
			populateGroupCache();
		if(mapGroups == null)
			return false;

		// All we are interested in is whether any map item supports the
		// required map type.
		MapItemGroup mapGroup = (MapItemGroup) mapGroups.get(mapContextType);
		if (mapGroup == null)
			return false;

		Vector obs = new Vector(1);
		obs.add(obj);
		
		for(Iterator it = mapGroup.getMapItemIterator(); it.hasNext(); )
		{
			MapItem mapItem = (MapItem)it.next();
			try
			{
				// Cleared before use because the items are shared through the cache and keep state
				// from the previous call.
				mapItem.reset();
				mapItem.complete(obs);
				if(!mapItem.getObjects().isEmpty())
					return true;
			}
			catch(Exception e) {} // just try the next one
		}
		return false;
	}
	
	/**
	 * Returns the first type whose group accepts the user object, or null when none does. Types
	 * are tried in HashMap order, which is not fixed.
	 */
	public MapContextType determineNodeType(Object parent) throws MapContextException
	{
	        Object obj = ((DefaultMutableTreeNode) parent).getUserObject();
		if (obj == null)
			return null;
		
		if(mapGroups == null)
			populateGroupCache();
		if(mapGroups == null)
			return null;

		boolean gotMapType;
		Vector obs = new Vector(1);
		obs.add(obj);

		for (Iterator it = mapGroups.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) it.next();
			MapItemGroup mapGroup = (MapItemGroup) entry.getValue();
			gotMapType = false;
			MapItem mapItem;
			for(Iterator it2 = mapGroup.getMapItemIterator(); it2.hasNext(); )
			{
				mapItem = (MapItem)it2.next();
				try
				{
					mapItem.complete(obs);
					// Any item that yields objects marks the group as matching, as in isNodeOfType.
					if (!mapItem.getObjects().isEmpty())
						gotMapType = true;
				}
				catch(Exception e)
				{
					// just try the next one
				}
				finally
				{
					// Reset after every attempt, failed or not, so the cached item is left clear
					// for the next caller.
					mapItem.reset();
				}
			}
			if (gotMapType)
				return (MapContextType) entry.getKey();
		}
		return null;
	}
	
	
	/**
	* Get a description of a node for import.
	* Defaults to the node's string form.
	* 
	*/
	protected String getImportNodeDescriptor(TreeNode parent)	{
		return parent.toString();
	}
	
			
	/**
	 * Recursively collects the nodes that match one of the search types.
	 * 
	 * A node is added for the first matching type. Only wells and wellbores
	 * are searched further below; other matches end the search of that branch.
	 * 
	 * Called by: getObjectsForImport<BR>
	 *
	 */
	
	private final void doGetObjectsForImport(TreeNode parent, TreeSet<InteropSourceObject> found,
			MapContextType[] searchTypes, int level) throws Exception {
		// A node is recorded only once, under the first type it matches, so the order of
		// searchTypes matters.
		for(int i = 0; i < searchTypes.length; i++ ) {
			if ( isNodeOfType( parent, searchTypes[ i ] )) {
				found.add(
						new InteropSourceObject(
								parent,
								getImportNodeDescriptor(parent),
								searchTypes[i]));
				// only wells and wellbores carry on into their children
				if ( searchTypes[i] != MapContextType.WELL && searchTypes[i] != MapContextType.WELLBORE )
					return;
				break;
			}
		}
		
		// recurse at most three levels down
		if ( level < 3) {
			// Children already in the tree are used when present; only a node with none asks the
			// repository through getChildrenOfNode.
			if(parent.getChildCount() > 0)	{
				int num = parent.getChildCount();
				for(int i = 0; i < num; i++)
					doGetObjectsForImport(parent.getChildAt(i), found,
							searchTypes, level + 1);
			}	else {
				Collection children = getChildrenOfNode(parent);
				if(children != null)
					for(Iterator it = children.iterator(); it.hasNext(); )
						doGetObjectsForImport((TreeNode)it.next(), found,
								searchTypes, level + 1);
			}
		}
	}
	
	
	
	/**
	 * Get the objects in the TreeModel suitable for import.<br>
	 * 
	 * @param parent the node to search from, or null for the root
	 * @param searchTypes Must be ordered from more specific to more general.
	 * Null or empty returns null.
	 * 
	 * @return collection of <com.vallavio.aberdeen.interop.model.InteropSourceObject>,
	 * or null if nothing was found
	 * 
	 * @throws Exception
	 */
	public Collection<InteropSourceObject> getObjectsForImport(TreeNode parent,
											MapContextType[] searchTypes)
													throws Exception {
		if(parent == null)
			parent = (TreeNode)getRoot();
		if(parent == null)
			return null;
		
		if((searchTypes == null) || searchTypes.length <= 0 )
			return null;
		
		// InteropSourceObject must be comparable, and entries that compare equal are kept once.
		TreeSet found = new TreeSet();
		
		doGetObjectsForImport(parent, found, searchTypes, 0);
		
		// Null, not an empty set, means nothing matched.
		return ((found.size() > 0) ? found : null);
	}
	
	
	
	/**
	 * Returns the repository connector used by this tree.
	 * 
	 * @return repository
	 */
	public RepositoryConnector getRepositoryConnector() {
		return repository;
	}

	/**
	 * Sets the repository connector used by this tree.
	 * 
	 * @param repository
	 */
	public void setRepositoryConnector(RepositoryConnector repository) {
		this.repository = repository;
	}

	/**
	 * Returns the <code>allowThreading</code> property.
	 * 
	 * @return allowThreading
	 */
	public boolean isAllowThreading() {
		return allowThreading;
	}

	/**
	 * Sets the <code>allowThreading</code> property.
	 * 
	 * @param allowThreading
	 */
	public void setAllowThreading(boolean allowThreading) {
		this.allowThreading = allowThreading;
	}

	/**
	 * Expand a given node in this tree.
	 * 
	 * @param node
	 *            (Object) The node to be expanded.
	 * 
	 */
	public void expandNode(final Object node) {
		if (isAllowThreading()) {
			synchronized (expandQueue) {
				// A node already waiting or being expanded is not queued again, so each node has
				// at most one expansion pending or running.
				if (expandQueue.contains(node) || expandingQueue.contains(node))
					return;
				// Marks the node busy before it is queued; the worker clears the mark in its
				// finally block.
				if (node instanceof InteropTreeNode)
					((InteropTreeNode) node).setConnecting(true);
				expandQueue.add(node);
				// There are never more than MAX_THREADS (4) workers; beyond that, a request waits
				// in the queue for a running worker.
				if (threadCount < MAX_THREADS) {
					new ExpansionWorkerThread(this.getClass().getName()
							+ ".expandNode()").start();
					threadCount++;
				}
			}
		} else {
			try {
				notifyListeners((TreeNode) node, null, NOTIFY_WILL_EXPAND);
				getChildrenOfNode(node);
				notifyListeners((TreeNode) node, null, NOTIFY_HAS_EXPANDED);
				// Tree events are posted to the Swing event thread even on this synchronous path.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						nodeStructureChanged((TreeNode) node);
					}
				});
			} catch (final Exception e) {
				notifyListeners((TreeNode) node, e, NOTIFY_EXCEPTION);
			}
		}
	}

	public void addInteropThreadedTreeModelListener(
			InteropThreadedTreeModelListener l) {
		synchronized (listeners) {
			if (!listeners.contains(l))
				listeners.add(l);
		}
	}

	public void removeInteropThreadedTreeModelListener(
			InteropThreadedTreeModelListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/**
	 * Listeners run on the calling thread while the listener lock is held. For threaded expansion
	 * that thread is a worker, not the Swing thread.
	 */
	private void notifyListeners(TreeNode node, Exception e, int notifyType) {
		synchronized (listeners) {
			if (listeners.isEmpty()) {
				// Without own listeners, exceptions are passed on to the other root models
				if (notifyType != NOTIFY_EXCEPTION)
					return;
				// Every composite must be an InteropCompositeTreeModel whose root model is an
				// InteropTreeModel, or the casts throw. The identity check stops this model from
				// notifying itself.
				for (Iterator it = getCompositeTreeModelIterator(); it.hasNext();) {
					InteropTreeModel itmodel = (InteropTreeModel) ((InteropCompositeTreeModel) it
							.next()).getRootModel();
					if (itmodel != InteropTreeModel.this)
						itmodel.notifyListeners(node, e, notifyType);
				}
				return;
			}
			// A listener that adds or removes listeners inside its callback changes the Vector
			// during this iteration, and the iterator then throws ConcurrentModificationException.
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				InteropThreadedTreeModelListener l = (InteropThreadedTreeModelListener) it.next();
				switch (notifyType) {
				case NOTIFY_WILL_EXPAND:
					l.interopThreadedTreeModelWillExpand(
									InteropTreeModel.this, node);
					break;
				case NOTIFY_HAS_EXPANDED:
					l.interopThreadedTreeModelHasExpanded(
									InteropTreeModel.this, node);
					break;
				case NOTIFY_EXCEPTION:
					l.interopThreadedTreeModelException(
									InteropTreeModel.this, node, e);
					break;
				default:
				}
			}
		}
	}

	/**
	 * Keeps the children whose user object is in updatedChildren, compared by equals, and drops
	 * the rest. Null removes every child. No nodes are added here.
	 */
	public static void removeDeletedNodes(DefaultMutableTreeNode parent,
			Collection updatedChildren) {
		if (updatedChildren == null) {
			parent.removeAllChildren();
			return;
		}
		// Collected first so the children are not changed while being enumerated.
		Vector remove = new Vector();
		for (Enumeration e = parent.children(); e.hasMoreElements();) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) e
					.nextElement();
			if (!updatedChildren.contains(child.getUserObject()))
				remove.add(child);
		}
		if (remove.size() > 0)
			for (Iterator it = remove.iterator(); it.hasNext();)
				parent.remove((DefaultMutableTreeNode) it.next());
	}

	class ExpansionWorkerThread extends Thread {
		public ExpansionWorkerThread(String name) {
			super(name);
		}

		/**
		 * Takes nodes first in, first out. A worker that finds the queue empty ten times in a row,
		 * 100 ms apart (about one second idle), ends and frees its slot.
		 */
		public void run() {
			int idleCount = 0;
			for (;;) {
				Object node = null;
				synchronized (expandQueue) {
					if (!expandQueue.isEmpty()) {
						node = expandQueue.get(0);
						expandQueue.remove(0);
						// Moved to the expanding list under the same lock, so expandNode never
						// sees the node in neither list.
						expandingQueue.add(node);
					}
				}
				if (node == null) // the queue is empty
				{
					if (idleCount < 10) {
						try {
							// Wait a little for new requests
							Thread.sleep(100);
							idleCount++;
							continue;
						} catch (InterruptedException ignore) {
							continue;
						}
					} else {
						// Idle for too long - let this worker end
						synchronized (expandQueue) {
							threadCount--;
						}
						return;
					}
				}
				// Any work resets the idle count, so a busy worker never times out.
				idleCount = 0;

				try {
					notifyListeners((TreeNode) node, null, NOTIFY_WILL_EXPAND);
					getChildrenOfNode(node);

					notifyListeners((TreeNode) node, null,
							NOTIFY_HAS_EXPANDED);

				} catch (final Exception e) {
					notifyListeners((TreeNode) node, e, NOTIFY_EXCEPTION);

				} finally {
					// Runs whether expansion succeeded or failed, so the node is unmarked and can
					// be requested again.
					try {
						if (node instanceof InteropTreeNode)
							((InteropTreeNode) node).setConnecting(false);
						synchronized (expandQueue) {
							expandingQueue.remove(node);
						}
						final TreeNode nn = (TreeNode) node;
						// Do swing stuff on swing thread
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								nodeStructureChanged(nn);
							}
						});
					} catch (final Exception e) {
						// ignored
					}
				}
			}
		}
	}
}
