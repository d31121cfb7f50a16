/*
 * Converts objects from a source repository into a sink repository on a background thread, and
 * keeps the results and any failure for the caller to read afterwards. Callers set the source and
 * sink connectors, either directly or from URLs, which builds a tree model by reflection and picks
 * up the objects the URL points at; they then set the options and call startConversion. run either
 * builds the single mapping engine named for the source and sink repository types, or builds a
 * MapContext chain from the map context type. It converts the source objects against the first
 * sink object and can write the results to the sink's data sink. Progress callbacks from the
 * engines act as cancellation points, and exceptions from a run are kept in conversionException
 * rather than thrown to the caller.
 */
package com.vallavio.aberdeen.embed.galaxy;

import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.MappingEngineProgressEvent;
import com.vallavio.aberdeen.interop.MappingEngineProgressListener;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.context.MapContext;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItemGroup;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class ConversionHelper implements Runnable, MappingEngineProgressListener {
    private RepositoryConnector source = null;
    private RepositoryConnector sink = null;
    /**
     * Objects to convert. setSourceURL fills this only while it is still null, so objects set
     * earlier through setSourceObjects are kept.
     */
    private Collection sourceObjects = null;
    /**
     * Only the first element is used, as the target object passed to the engine or chain.
     */
    private Collection sinkObjects = null;
    /**
     * Result of the last run, or the accumulated results of several runs when mergeResults is on
     * and earlier results exist.
     */
    private Collection convertedObjects = null;
    /**
     * Read only on the mapping chain path, when the repository types name no direct engine.
     */
    private MapContextType mapType = null;
    private boolean storeConverted = true;
    private boolean overwrite = true;
    private boolean mergeResults = false;
    private Map mappingOptions = null;
    /**
     * Serves both as the running flag and as the monitor for start, stop and progress checks; it
     * only ever holds the Boolean.TRUE or Boolean.FALSE constants, which are compared by identity.
     */
    private Boolean threadRunning = Boolean.FALSE;
    /**
     * Identifies the thread of the current run; progressChange and the end of run compare against
     * it to tell a current run from one that was stopped or replaced.
     */
    private volatile Thread conversionThread = null;
    /**
     * Set from run's catch block when a run fails; getConversionException is how callers learn of
     * failures.
     */
    private Exception conversionException = null;

    public ConversionHelper() {
    }

    /**
     * Goes through the setters so that each connector is told its role.
     */
    public ConversionHelper( RepositoryConnector source, RepositoryConnector sink ) {
        setSource( source );
        setSink( sink );
    }

    public RepositoryConnector getSource() {
        return this.source;
    }

    public void setSource( RepositoryConnector source ) {
        // A null connector is stored as is and is not marked.
        this.source = source;
        if( source != null )
            source.setConnectorAsSource();
    }

    /**
     * Finds the repository type from the URL, loads its tree model class, and reflectively calls
     * that class's static initialise(String, boolean) method with the URL and the role. Any lookup
     * or invocation failure is thrown to the caller.
     */
    private InteropTreeModel createTreeModel( String url, boolean forSource ) throws Exception {
        return( (InteropTreeModel) Class.forName( RepositoryType.fromURL( url ).getInteropTreeModelClass() ).getDeclaredMethod( "initialise", new Class[] { String.class, Boolean.TYPE } ).invoke( null, new Object[] { url, new Boolean( forSource ) } ) );
    }

    /**
     * Resolves the URL in the tree model and collects the user objects of the node or nodes found
     * there, skipping nodes without one. Elements of a returned collection are cast to
     * DefaultMutableTreeNode, and any other kind of result throws an exception.
     */
    private Collection getObjectsFromTreeModel( InteropTreeModel treeModel, String url ) throws Exception {
        Object object = treeModel.getObjectFromURI( url );
        if( object != null ) {
            Collection objects = new Vector();
            if( object instanceof Collection ) {
                for( Iterator i = ( (Collection) object ).iterator(); i.hasNext(); ) {
                    Object userObject = ( (DefaultMutableTreeNode) i.next() ).getUserObject();
                    if( userObject != null )
                        objects.add( userObject );
                }
            }
            else if( object instanceof DefaultMutableTreeNode ) {
                Object userObject = ( (DefaultMutableTreeNode) object ).getUserObject();
                if( userObject != null )
                    objects.add( userObject );
            }
            else
                throw new Exception( "Don't know how to process \"" + object.getClass().getName() + "\" object returned from InteropTreeMode.getObjectFromURI" );
            // An empty result is returned as null, the same as a URL that resolves to nothing.
            if( objects.size() > 0 )
                return( objects );
        }
        return( null );
    }

    public void setSourceURL( String url ) throws Exception {
        InteropTreeModel treeModel = createTreeModel( url, true );
        // The connector comes straight from the tree model and is assigned to the field without
        // going through setSource.
        this.source = treeModel.getRepositoryConnector();
        if( this.sourceObjects == null )
            this.sourceObjects = getObjectsFromTreeModel( treeModel, url );
    }

    public Collection getSourceObjects() {
        return( this.sourceObjects );
    }

    public void setSourceObjects( Collection objects ) {
        this.sourceObjects = objects;
    }

    public RepositoryConnector getSink() {
        return( this.sink );
    }

    public void setSink( RepositoryConnector sink ) {
        this.sink = sink;
        if( sink != null )
            sink.setConnectorAsSink();
    }

    /**
     * Mirrors setSourceURL for the sink, building the tree model with the sink role.
     */
    public void setSinkURL( String url ) throws Exception {
        InteropTreeModel treeModel = createTreeModel( url, false );
        this.sink = treeModel.getRepositoryConnector();
        if( this.sinkObjects == null )
            this.sinkObjects = getObjectsFromTreeModel( treeModel, url );
    }

    public Collection getSinkObjects() {
        return( this.sinkObjects );
    }

    public void setSinkObjects( Collection objects ) {
        this.sinkObjects = objects;
    }

    public Collection getConvertedObjects() {
        return( this.convertedObjects );
    }

    public MapContextType getMapContextType() {
        return( this.mapType );
    }

    public void setMapContextType( MapContextType mapType ) {
        this.mapType = mapType;
    }

    public boolean getStoreObjects() {
        return( this.storeConverted );
    }

    public void setStoreObjects( boolean storeConverted ) {
        this.storeConverted = storeConverted;
    }

    public final boolean isMergeResults() {
        return( this.mergeResults );
    }

    public final void setMergeResults( boolean mergeResults ) {
        this.mergeResults = mergeResults;
    }

    public boolean isOverwrite() {
        return( this.overwrite );
    }

    public void setOverwrite( boolean overwrite ) {
        this.overwrite = overwrite;
    }

    public void setMappingOptions( Map options ) {
        this.mappingOptions = options;
    }

    public Map getMappingOptions() {
        return( this.mappingOptions );
    }

    public Exception getConversionException() {
        return( this.conversionException );
    }

    /**
     * Does nothing while a run is already flagged as running. Otherwise it starts a new thread and
     * records it as the current one.
     */
    public void startConversion() throws Exception {
        synchronized( this.threadRunning ) {
            if( this.threadRunning == Boolean.FALSE ) {
                this.conversionThread = new Thread( this );
                this.conversionThread.start();
                this.threadRunning = Boolean.TRUE;
            }
        }
    }

    public boolean isConversionRunning() {
        synchronized( this.threadRunning ) {
            return( this.threadRunning.booleanValue() );
        }
    }

    /**
     * Does not interrupt the thread. Clearing the flag and the thread makes the running engine's
     * next progress callback throw, which ends that run, and startConversion may begin a new run
     * straight away.
     */
    public void stopConversion() {
        synchronized( this.threadRunning ) {
            this.threadRunning = Boolean.FALSE;
            this.conversionThread = null;
        }
    }

    /**
     * Throws when no run is flagged or when the caller is not the current run's thread. For
     * example, after stop then start, the old thread's next progress event finds conversionThread
     * pointing at the new thread and is unwound.
     */
    public void progressChange( MappingEngineProgressEvent event ) {
        synchronized( this.threadRunning ) {
            if( this.threadRunning == Boolean.FALSE || Thread.currentThread() != this.conversionThread )
                throw( new StopConversionException() );
        }
    }

    /**
     * Unchecked so that it can pass up through the engine's own call frames. run's general catch
     * handles it like any other failure.
     */
    class StopConversionException extends RuntimeException {
        private static final long serialVersionUID = 3978141062776565814L;

        public StopConversionException() {
        }
    }

    public void run() {
        try {
            RepositoryType sourceType = this.source.getRepositoryType();
            RepositoryType sinkType = this.sink.getRepositoryType();
            Object sinkObject = null;
            // With no sink objects, or an empty collection, the target stays null.
            if( this.sinkObjects != null ) {
                Iterator iterator = this.sinkObjects.iterator();
                if( iterator.hasNext() )
                    sinkObject = iterator.next();
            }
            // check to see if we use a mapping engine directly
            String mappingEngineClassName = sourceType.getRepositoryMappingClass( sinkType );
            // A non-null class name means the repository types have a direct engine for this
            // source and sink pair.
            if( mappingEngineClassName != null ) {
                MappingEngine mappingEngine = null;
                // now try to create the mapping engine
                try {
                    Class engineClass = Class.forName( mappingEngineClassName );
                    // The engine class must have a public constructor taking the source and sink
                    // connectors, in that order.
                    Constructor constructor = engineClass.getConstructor( new Class[] { RepositoryConnector.class, RepositoryConnector.class } );
                    mappingEngine = (MappingEngine) constructor.newInstance( new Object[] { this.source, this.sink } );
                    // Each run starts the engine with a fresh collection, so its translated
                    // objects are only those from this run.
                    mappingEngine.setTranslatedObjects( new Vector() );
                    mappingEngine.canOverwrite( this.overwrite );
                    mappingEngine.setOptions( this.mappingOptions );
                    // Handing the engine to the source connector happens before any conversion
                    // starts.
                    this.source.setMappingEngine( mappingEngine );
                }
                catch( Exception exception ) {
                    throw( new MappingEngineException( "Unable to create mapping engine", exception ) );
                }
                // and now, the conversion
                try {
                    // Registering this object is what lets stopConversion cancel the run, through
                    // progressChange.
                    mappingEngine.addProgressEventListener( this );
                    mappingEngine.invokeEngine( this.sourceObjects, sinkObject );
                    // and final assignment of converted objects
                    Collection objects = mappingEngine.getTranslatedObjects();
                    // Merge example: three earlier results and two new objects give five when
                    // mergeResults is on and convertedObjects is not null, and just the two new
                    // objects otherwise.
                    if( ( this.convertedObjects != null ) && this.mergeResults )
                        this.convertedObjects.addAll( objects );
                    else
                        this.convertedObjects = objects;
                }
                catch( MappingEngineException exception ) {
                    // Engine exceptions are rethrown as they are, so they are not wrapped a second
                    // time by the catch below.
                    throw( exception );
                }
                catch( Exception exception ) {
                    throw( new MappingEngineException( "Failed to convert objects", exception ) );
                }
            }
            // if not, then we use a mapping chain
            else {
                MapContext mapContext = null;
                // now, create the mapping chain
                try {
                    mapContext = new MapContext( this.mapType );
                    // Setup needs both connectors, so the chain cannot be built before the source
                    // and sink are set.
                    mapContext.setup( this.source, this.sink );
                }
                catch( Exception exception ) {
                    throw( new MappingEngineException( "Failed to create mapping chain", exception ) );
                }
                // and now, the conversion
                try {
                    // Every engine in the chain gets the same listener, overwrite flag and
                    // options; items without an engine are skipped.
                    for( MapItemGroup mapItem = mapContext.getFirst(); mapItem != null; mapItem = mapItem.getNext() ) {
                        MappingEngine mappingEngine = mapItem.getEngine();
                        if( mappingEngine != null ) {
                            mappingEngine.addProgressEventListener( this );
                            mappingEngine.canOverwrite( this.overwrite );
                            mappingEngine.setOptions( this.mappingOptions );
                        }
                    }
                    Collection objects = mapContext.convert( this.sourceObjects, sinkObject );
                    // and final assignment of converted objects
                    if( ( this.convertedObjects != null ) && this.mergeResults )
                        this.convertedObjects.addAll( objects );
                    else
                        this.convertedObjects = objects;
                }
                catch( MapContextException exception ) {
                    // Chain exceptions pass through unwrapped, as with the engine exceptions
                    // above.
                    throw( exception );
                }
                catch( Exception exception ) {
                    throw( new MappingEngineException( "Failed to convert objects", exception ) );
                }
            }
            // and finally, we store the converted objects
            if( this.storeConverted ) {
                try {
                    this.sink.getDataSink().writeToStore( this.convertedObjects, null );
                }
                catch( Exception exception ) {
                    throw( new MappingEngineException( "Failed to store converted objects", exception ) );
                }
            }
        }
        catch( Exception exception ) {
            // A run stopped for a newer one leaves the newer run's outcome alone.
            if( this.conversionThread == null || Thread.currentThread() == this.conversionThread )
                this.conversionException = exception;
        }
        // Only the current run clears the shared state, so a thread that was replaced cannot mark
        // the newer run as finished.
        synchronized( this.threadRunning ) {
            if( Thread.currentThread() == this.conversionThread ) {
                this.threadRunning = Boolean.FALSE;
                this.conversionThread = null;
            }
        }
    }

    public static void main( String arguments[] ) {
    }
}
