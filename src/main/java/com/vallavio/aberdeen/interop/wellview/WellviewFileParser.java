/*
 * Builds a WellviewFileData from an XML file with a SAX parser and times the run. doParse creates
 * the file data and hands it to a WellviewHandler, which the parser drives. It returns that data,
 * or null if anything fails. main runs this on one file and dumps the result.
 */
package com.vallavio.aberdeen.interop.wellview;

import com.vallavio.aberdeen.util.StopWatch;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class WellviewFileParser
{
    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //

    public WellviewFileParser( String source )
    {
        this.source = source;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Do the parse
    //

    public WellviewFileData doParse()
    {
        StopWatch sw = new StopWatch();
        WellviewFileData fdata = new WellviewFileData( source );
        WellviewHandler handle = new WellviewHandler( fdata );

        sw.start();
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try
            {
                // Do not resolve external entities or DTDs
                factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            }
            catch (Exception fe)
            {
                // Parser does not support these features; keep its defaults
            }
            SAXParser parser = factory.newSAXParser();
            // The handler was built around fdata, and fdata itself is what gets returned. Any
            // exception here or during factory setup makes the result null.
            parser.parse( new File( source ), handle );
        }
        catch (Exception e)
        {
            e.printStackTrace();
            fdata = null;
        }
        sw.stop();

        // The timing line goes to standard error after both success and failure.
        System.err.println( "WellviewFileData: parsed \"" + source + "\" in " + sw.toString() );

        return fdata;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Dump Parse
    //

    public static void main( String[] args )
    {
        // Exit code 1 means the argument count is wrong and exit code 2 means the parse failed. On
        // success, the descriptions and their instances are printed to standard output.
        if (args.length != 1)
        {
            System.err.println( "Reads the named XML file and dumps the internal representation to system out" );
            System.err.println( "Usage: cmd filename" );
            System.exit( 1 );
        }

        WellviewFileParser fp = new WellviewFileParser( args[0] );
        WellviewFileData fd = fp.doParse();
        if (fd == null)
        {
            System.err.println( "Parse Failed" );
            System.exit( 2 );
        }
        System.out.println( "Parse Succeeded" );
        fd.dumpInfo( true );
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Data
    //

    String source = null;
}
