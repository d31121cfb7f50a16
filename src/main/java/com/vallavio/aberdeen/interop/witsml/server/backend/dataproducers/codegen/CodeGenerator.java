/*
 * Command-line entry point that parses key=value arguments into a Properties object keyed by the
 * WITSMLModelGenerator constants. It then loads the chosen generator class by reflection, runs
 * generateModel once and prints the returned file paths. The base class and hibernate flag get
 * defaults before parsing, so arguments can override them. A missing required argument or a bad
 * class name ends the process through usage.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.codegen;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLObject;

import java.util.Properties;
import java.util.Set;

/**
 * Main method implementation and application entry point
 */
public final class CodeGenerator {

	/**
	 * Displays command-line usage and exits
	 */
	public static void usage() {
		System.out.println("usage: schema=<files> output=<dir> pkg=<pkg> [baseClass=<class>] [genClass=<genclass>]");
		System.out.println("\tfiles\t - full path to schema file(s), java regexs supported");
		System.out.println("\tdir\t - output directory for generated classes");
		System.out.println("\tpkg\t - package name for generated classes");
		System.out.println("\tclass\t - optional base class for all objects (can be an interface)");
		System.out.println("\tgenclass - optional code generator class (default:PGModelGenerator)");
		// Exits with status -1, so code after any usage() call in main never runs.
		System.exit(-1);
	}

	/**
	 * Strips quotes from the given string and returns the unquoted
	 * value
	 */
	public static final String stripQuotes(String val) {
		// Expects a non-empty string, because an empty value makes charAt(0) throw
		// StringIndexOutOfBoundsException. A lone quote character matches both ends, so
		// substring(1, 0) throws as well.
		int len = val.length();
		char begin = val.charAt(0);
		char end = val.charAt(len - 1);
		// Quotes are removed only when both ends carry the same kind, e.g. 'abc' gives abc while
		// 'abc" comes back unchanged.
		if (begin == '"' && end == '"' || begin == '\'' && end == '\'') {
			return val.substring(1, len - 1);
		} else {
			return val;
		}
	}

	/**
	 * Creates and runs the code generator
	 * @param args the command-line arguments
	 */
    static public void main(String args[]) {
    	
    	Properties params = new Properties();
    	
    	// default base class for all generated objects
    	params.put(WITSMLModelGenerator.BASE_CLASS, WITSMLObject.class.getName());
    	
    	// add our hibernate flag, which we can use for our generator if we want
    	params.put(WITSMLModelGenerator.HIBERNATE, "true");

    	// This generator is used unless a genClass= argument names another.
    	String generatorClass = PGModelGenerator.class.getName();
    	boolean gotSchema = false;
    	boolean gotOutput = false;
    	boolean gotPackage = false;
    	// Arguments are matched by prefix, and unknown ones are ignored. A repeated key keeps its
    	// last value.
    	for (int i = 0; i < args.length; i++) {
    		String arg = args[i];
    		if (arg.startsWith("baseClass=")) {
    			// 10 is the length of "baseClass=". Class.forName only checks that the class can
    			// be loaded.
    			String klass = stripQuotes(arg.substring(10));
    			try {
    				Class.forName(klass);
	    		}  catch (Exception e) {
	    			e.printStackTrace();
	    			usage();
	    		}
    			params.put(WITSMLModelGenerator.BASE_CLASS, klass);
    		} else if (arg.startsWith("genClass=")) {
    			String klass = stripQuotes(arg.substring(9));
    			try {
    				// Rejects a class that loads but does not implement WITSMLModelGenerator
    				// before it reaches newInstance below.
    				if (!WITSMLModelGenerator.class.isAssignableFrom(Class.forName(klass))) {
    					throw new Exception("Not a WITSMLModelGenerator class");
    				}
	    		}  catch (Exception e) {
	    			e.printStackTrace();
	    			usage();
	    		}
    			generatorClass = klass;
    		} else if (arg.startsWith("schema=")) {
    			params.put(WITSMLModelGenerator.SCHEMA_FILES, stripQuotes(arg.substring(7)));
    			gotSchema = true;
    		} else if (arg.startsWith("output=")) {
    			params.put(WITSMLModelGenerator.OUTPUT_DIR, stripQuotes(arg.substring(7)));
    			gotOutput = true;
    		} else if (arg.startsWith("pkg=")) {
    			params.put(WITSMLModelGenerator.PACKAGE, stripQuotes(arg.substring(4)));
    			gotPackage = true;
    		}
    	}
    	
    	// schema, output and pkg are required, while baseClass and genClass fall back to the
    	// defaults set above.
    	if (!gotSchema || !gotOutput || !gotPackage) {
    		usage();
    	}
    	
    	// "run" the code generator
        try {
        	
            // instantiate the generator implementation to use
        	System.out.println("Creating Generator... " + generatorClass);
            // Needs a public no-argument constructor. Failures from loading, creating or running
            // the generator are caught below and printed, and main then returns normally.
            WITSMLModelGenerator generator = (WITSMLModelGenerator) 
               Class.forName(generatorClass).newInstance();  
            
            // generate the code
            System.out.println("Creating Model...");
            Set<String> fileList = generator.generateModel(params);
            
            System.out.println("Files produced...");
            
            // A null result simply prints no file names.
            if (fileList != null) {
                for (String outfile : fileList) {
                    System.out.println(outfile);
                }
            }
            
            System.out.println("Done.");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
}
