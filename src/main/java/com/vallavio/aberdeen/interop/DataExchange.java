/*
 * Declares the contract for running one exchange: build RepositoryConnectors for the source and
 * the sink, build a MappingEngine from those two connectors, and commit mapped objects to the
 * sink. The type setters tell an implementation which kinds of repository to connect to, and the
 * getters hand back the source, sink and engine it holds. Each factory reports failure through its
 * own checked exception type, so a caller can tell which side failed.
 */
package com.vallavio.aberdeen.interop;

import java.util.Collection;

/**
 * Responsible for coordinating interoperation between a specific
 * MappingEngine, and the specific DataSource and DataSink it wishes to use
 * which are in turn mediated by the corresponding RepositoryConnectors.
 * 
 */
public interface DataExchange
{

    /**
     * Creates an suitably configured RepositoryConnector instance for the
     * DataExchange class to interface with a source repository.
     * 
     * @return Returns a RepositoryConnector.
     * @throws DataSourceException
     */
    RepositoryConnector createDataSourceConnectionObject()
            throws DataSourceException;

    /**
     * Creates an suitably configured RepositoryConnector instance for the
     * DataExchange class to interface to a sink repository.
     * 
     * @return Returns a RepositoryConnector.
     * @throws DataSinkException
     */
    RepositoryConnector createDataSinkConnectionObject()
            throws DataSinkException;

    /**
     * Creates a suitably configured MappingEngine instance for the given
     * RepositoryConnectors.
     * 
     * @param fromConnector RepositoryConnector the DataSource connection the
     *            MappingEngine will read from.
     * @param toConnector RepositoryConnector the DataSink connection the
     *            MappingEngine will write to.
     * @return Returns a MappingEngine.
     * @throws MappingEngineException
     */
    MappingEngine createMappingEngine(RepositoryConnector fromConnector,
                                      RepositoryConnector toConnector)
            throws MappingEngineException;

    /**
     * Commit the collection of objects to a data store
     * 
     * @param objects
     * @throws DataSinkException
     */
    void commitDataToSink(Collection objects) throws DataSinkException;

    /**
     * Returns the source side typed as a DataSource, while the matching factory returns a
     * RepositoryConnector; no exception is declared.
     */
    DataSource getDataSourceConnectionObject();

    /**
     * Sink counterpart of getDataSourceConnectionObject, typed as a DataSink and also declaring no
     * exception.
     */
    DataSink getDataSinkConnectionObject();

    MappingEngine getMappingEngine();

    /**
     * Informs the DataExchange the type of DataSource to use.
     * 
     * @param dataSourceType
     */
    void setDataSourceType(RepositoryType dataSourceType);

    /**
     * Informs the DataExchange the type of DataSink to use.
     * 
     * @param dataSinkType
     */
    void setDataSinkType(RepositoryType dataSinkType);

    /**
     * Work out which MappingEngine to use
     * 
     * @return the name of the MappingEngine
     */
    String determineMappingEngine();

}
