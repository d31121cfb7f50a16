package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.codegen;

import java.util.Properties;
import java.util.Set;

/**
 * This is the interface that all concrete WITSML code generator
 * implementations must implement.
 */
public interface WITSMLModelGenerator {

    /**
     * Property to be used when calling generateModel() which identifies
     * the list of WITSML schema XML files that the implementation should
     * compile. These files must be located on the file system somewhere,
     * and the complete path to the file must be given. The implementation
     * is responsible for resolving the files and checking for their 
     * existence.
     */
    public final static String SCHEMA_FILES = "WITSMLModelGenerator.schemaFiles";

    /**
     * Property to be used when calling generateModel() which identifies
     * the directory that the implementation <b>must</b> use for all
     * output. The implementation should create this directory if it
     * does not already exist, and should throw an exception on errors.
     */
    public final static String OUTPUT_DIR = "WITSMLModelGenerator.outputDir";

    /**
     * Property to be used when calling generateModel() which identifies
     * the package name that the implementation should use when creating
     * the generated classes. The implementation need not create this 
     * package, but should throw an exception of it is invalid
     */
    public final static String PACKAGE = "WITSMLModelGenerator.pkg";
    
    /**
     * Property to be used when calling generateModel() which identifies
     * the base class that the generator should instruct the generated
     * classes to implement. It is recommended that this property reference
     * a marker interface meant for the consumer of the generated classes.
     * This is an optional parameter.
     */
    public final static String BASE_CLASS = "WITSMLModelGenerator.baseClass";
    
    /**
     * Used as a flag to indicate if this generator is being used to create
     * code for use by hibernate or if it is being used to create code for use
     * in other applications. Only use this property if necessary.
     */
    public final static String HIBERNATE = "WITSMLModelGenerator.hibernate";

    /**
     * Main code generation method. This is the only public interface that
     * external parties will need to use to generate models.
     *
     * @param properties the property values to configure this generator like code gen and other settings
     *         such as the location where the files should be written.
     *
     * @return the Set of files that were produced by this method.
     *
     * @throws WITSMLModelGeneratorException on any error for the generation of code.
     */
    Set<String> generateModel(Properties properties) throws WITSMLModelGeneratorException;

    /**
     * Used by this implementation to reset its state so that it can be reused.
     *
     * @throws WITSMLModelGeneratorException on any error for the generation of code.
     */
    void reset() throws WITSMLModelGeneratorException;
}
