/*
 * Represents one supported WITSML schema version and gives access to its per-version resources.
 * Each constructor loads a properties file from the resource folder v<version> next to this class,
 * where version is the digits of major, minor and build joined together. The getters read
 * namespace and schema settings from those properties or open schema, stylesheet and ancillary
 * streams in the same folder. Static helpers turn version strings into the matching constant and
 * build SAX parsers and readers wired to WITSMLValidatingSAXHelper.
 */
package com.vallavio.aberdeen.interop.witsml.context;

import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.witsml.UnknownWITSMLVersionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Defines a WITSML Context.
 */
public final class WITSMLContext extends RepositoryVersion implements Serializable{
    
    private static final long serialVersionUID = 9057236926189022360L;

	/**
     * Defines WITSML version 1.1.0
     */
    public static final WITSMLContext VERSION_1_1_0 = new WITSMLContext( 1, 1, 0 );
    /**
     * Defines WITSML version 1.2.0
     */
    public static final WITSMLContext VERSION_1_2_0 = new WITSMLContext( 1, 2, 0 );
    /**
     * Defines WITSML version 1.3.1.1
     */
    public static final WITSMLContext VERSION_1_3_1 = new WITSMLContext( 1, 3, 1, 1 );
    /**
     * Defines WITSML version 1.4.0
     */
    public static final WITSMLContext VERSION_1_4_0 = new WITSMLContext( 1, 4, 0 );

    /**
     * Listed oldest first.
     */
    public static final WITSMLContext[] VERSIONS = new WITSMLContext[] {VERSION_1_1_0, VERSION_1_2_0, VERSION_1_3_1, VERSION_1_4_0};

    /**
     * The active WITSML version.
     */
    public static final WITSMLContext VERSION_ACTIVE = VERSION_1_4_0;
    /**
     * The production WITSML version.
     */
    public static final WITSMLContext VERSION_PRODUCTION = VERSION_1_3_1;
    /**
     * The deprecated WITSML version.
     */
    public static final WITSMLContext VERSION_DEPRECATED = VERSION_1_2_0;

    /**
     * Keys in the per-version properties file; witsml.xsd.type is a prefix that is completed with
     * .<object>.
     */
    private static final String PREFERENCE_NAMESPACE = "witsml.namespace";
    private static final String PREFERENCE_XMLNS = "witsml.xmlns";
    private static final String PREFERENCE_XMLNS_XSI = "witsml.xmlns.xsi";
    private static final String PREFERENCE_XMLNS_XSI_LOC = "witsml.xmlns.xsi.location";
    private static final String PREFERENCE_XSD_BASE = "witsml.xsd.base";
    private static final String PREFERENCE_XSD_OBJECT = "witsml.xsd.type";
    
    /**
     * Digits of major, minor and build joined into one number, e.g. 1.3.1 gives 131; the revision
     * is not part of it.
     */
    private int version;
    private Properties props;
    
    private WITSMLContext( int major, int minor, int build ){
    	super( Integer.toString( major ) + "." + Integer.toString( minor ) + "." + Integer.toString( build ), major, minor, build );
        this.props = new Properties();
        try{
        	// Only IOException is caught; props keeps whatever was loaded, and getters return null
        	// for keys it lacks.
        	this.props.load(getClass().getResourceAsStream( "v" + this.version + "/v" + this.version + ".properties" ));
        }catch( IOException e ){
            e.printStackTrace();
        }
    }

    private WITSMLContext( int major, int minor, int build, int revision ){
    	super( Integer.toString( major ) + "." + Integer.toString( minor ) + "." + Integer.toString( build ) + "." + Integer.toString( revision ), major, minor, build );
        this.props = new Properties();
        try{
        	this.props.load(getClass().getResourceAsStream( "v" + this.version + "/v" + this.version + ".properties" ));
        }catch( IOException e ){
            e.printStackTrace();
        }
    }
    
    @Override
    public final void setBuild( int build ){
        super.setBuild( build );
        // Recomputes the folder number from the new build and the current major and minor, e.g.
        // major 1, minor 4, build 0 gives 140.
        this.version = Integer.valueOf( "" + this.major + this.minor + build );
    }
    
    @Override
    public final void setMajor( int major ){
        super.setMajor( major );
        // Same recomputation, using the new major.
        this.version = Integer.valueOf( "" + major + this.minor + this.build );
    }
    
    @Override
    public final void setMinor( int minor ){
        super.setMinor( minor );
        this.version = Integer.valueOf(  "" + this.major + minor + this.build );
    }

    public final String getNameSpace(){
        return this.props.getProperty( PREFERENCE_NAMESPACE );
    }
    
    public final String getXmlnsXsi(){
        return this.props.getProperty( PREFERENCE_XMLNS_XSI );
    }
    
    public final String getXmlnsWitsml(){
        return this.props.getProperty( PREFERENCE_XMLNS );
    }
    
    public final String getXsiLocation(){
        return this.props.getProperty( PREFERENCE_XMLNS_XSI_LOC );
    }
    
    public final String getXSDBase(){
        return this.props.getProperty( PREFERENCE_XSD_BASE );
    }
    
    public final String getXSD( String object ){
        try{
            // String concatenation turns an absent key into the text null, so a string comes back
            // even when a key is missing; the key read is witsml.xsd.type.<object>.
            return this.props.getProperty( PREFERENCE_XSD_BASE ) + this.props.getProperty( PREFERENCE_XSD_OBJECT + "." + object );
        }catch( Exception e ){
            return null;
        }
    }
    
    public final InputStream getXSDStream( String xsdName ) {
    	try {
    		// Resource names are relative to this class's package, e.g. version 131 and x.xsd read
    		// v131/schema/x.xsd there; null comes back when nothing is found.
    		return getClass().getResourceAsStream( "v" + this.version + "/schema/" + xsdName );
    	} catch( Exception e ) {
    		e.printStackTrace();
    	}
    	return null;
    }

    public final InputStream getXSDStreamForType( String type ) {
    	// Looks up the file name under witsml.xsd.type.<type> and opens it from the schema folder.
    	return getXSDStream( this.props.getProperty( PREFERENCE_XSD_OBJECT + "." + type ) );
    }

    public final InputStream getXSLStream( String xslName ){
    	try{
    		return getClass().getResourceAsStream( "v" + this.version + "/stylesheets/" + xslName );
    	}catch( Exception e ){
    		e.printStackTrace();
    	}
    	return null;
    }

    public final InputStream getXSLStreamForType( String type ){
    	// Stylesheets are named after the type, e.g. well opens stylesheets/well.xsl.
    	return getXSLStream( type + ".xsl" );
    }
    
    public final InputStream getAncillaryStream( String fileName ) {
        try {
            return getClass().getResourceAsStream( "v" + this.version + "/ancillary/" + fileName );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }
    
    public final InputStream getCoreStream( String fileName ) {
        try {
            // Reads directly from the version folder rather than from a subfolder.
            return getClass().getResourceAsStream( "v" + this.version + "/" + fileName );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }
    
    public final int getVersion(){
        return this.version;
    }
    
    /**
     * @param version a <code>String</code> containing multiple witsmlVersions
     * @return a <code>Vector</code> of at least one <code>RepositoryVersion</code> objects
     */
    private static Vector parseVersionsString( String version ) throws UnknownWITSMLVersionException {
        try {
            Vector versions = new Vector( 2 );
            // Commas separate versions, and each version splits on dots or underscores, so 1.3.1
            // and 1_3_1 read alike.
            String[] vers = version.trim().split( "," );        
            for( int i = 0; i < vers.length; i++ ){
                String[] numbers = vers[i].trim().split( "\\.|_" );
                
                // An undelimited version such as "131" is read one digit per part.
                if( numbers.length == 1 && numbers[0].length() >= 2 && numbers[0].length() <= 4 ) {
                    int length = numbers[0].length();
                    String number = numbers[0];
                    
                    numbers = new String[ length ];
                    
                    for( int z = 0; z < length; z++ )
                        numbers[z] = number.substring( z, z + 1 );
                }

                // Two to four parts are required, so a single digit such as 1 fails. Parts left
                // out count as zero, so 1.4 means 1.4.0.
                if( numbers.length < 2 || numbers.length > 4 )
                    throw new Exception();
                    
                int[] number = new int[] { 0, 0, 0, 0 };
                
                // A non-numeric part throws NumberFormatException, which the catch turns into
                // UnknownWITSMLVersionException.
                for( int n = 0; n < numbers.length; n++ )
                    number[n] = Integer.valueOf( numbers[n] );
                
                switch( number[0] ) {
                    case 1:
                        switch( number[1] ) {
                            case 1:
                                if( number[2] == 0 ) {
                                    versions.add( VERSION_1_1_0 );
                                } else
                                    throw new Exception();
                            break;
                            case 2:
                            	if( number[2] == 0 ){
                            		versions.add( VERSION_1_2_0 );
                                }else if( number[2] == 1 ){
                                	versions.add( VERSION_1_3_1 );
                                }else{
                                    throw new Exception();
                                }
                            break;
                            case 3:
                            	if( number[2] <= 1 ){
                            		versions.add( VERSION_1_3_1 );
                                }else{
                                    throw new Exception();
                                }
                            break;
                            case 4:
                            	if( number[2] == 0 ){
                            		versions.add( VERSION_1_4_0 );
                                }else{
                                    throw new Exception();
                                }
                            break;
                            default:
                                throw new Exception();
                        }
                    break;
                    default:
                        throw new Exception();
                }
            }
            if( versions.size() > 0 )
                return versions;
            else
                return null;
        } catch( Exception e ) {
            // Any failure, including a null input, comes out as this exception naming the full
            // input string.
            throw new UnknownWITSMLVersionException( "Unknown WITMSL Version encountered: " + version );
        }
    }
    
    /**
     * @param versions a <code>String</code> containing multiple WITSML versions
     * @return the single highest <code>WITSMLContext</code>
     */
    public static WITSMLContext getContext( String versions ) throws UnknownWITSMLVersionException {
        Vector versionNumbers = parseVersionsString( versions );
        
        // Checks run from newest to oldest so the highest listed version wins, e.g. 1.2.0,1.3.1
        // gives VERSION_1_3_1.
        if( versionNumbers.contains( VERSION_1_4_0 ) )
            return VERSION_1_4_0;
        
        if( versionNumbers.contains( VERSION_1_3_1 ) )
            return VERSION_1_3_1;
        
        if( versionNumbers.contains( VERSION_1_2_0 ))
            return VERSION_1_2_0;
        
        if( versionNumbers.contains( VERSION_1_1_0 ) )
            return VERSION_1_1_0;
        
        throw new UnknownWITSMLVersionException("Unknown WITSML version encountered");
    }
    
    public static SAXParser getSAXParser( boolean doValidate ) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware( true );
            
            // Validation turns on both the general validation feature and XML Schema validation.
            if( doValidate ) {
                factory.setValidating( true );
                factory.setFeature( "http://xml.org/sax/features/validation", true );
                factory.setFeature( "http://apache.org/xml/features/validation/schema", true );
            } else {
                factory.setValidating( false );
            }
        
            SAXParser parser = factory.newSAXParser();
            
            // The helper resolves entities in both modes but handles errors only when validating.
            WITSMLValidatingSAXHelper xmlResolver = new WITSMLValidatingSAXHelper();
            
            XMLReader reader = parser.getXMLReader();
            
            reader.setEntityResolver( xmlResolver );
            if ( doValidate ) {
                reader.setErrorHandler( xmlResolver );
            }
            
            return parser;
        } catch( Exception e ) {
            // Any failure, such as an unsupported feature, gives null instead of an exception, so
            // callers must check the result.
            e.printStackTrace();
            return null;
        }
    }
    
    public static XMLReader getXMLReader( boolean doValidate ) {
        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // External entities and external DTDs are switched off for every reader, validating or
            // not.
            reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            
            if( doValidate ) {
                reader.setFeature( "http://xml.org/sax/features/validation", true );
                reader.setFeature( "http://apache.org/xml/features/validation/schema", true );
                // When validating, one helper serves as both error handler and entity resolver.
                WITSMLValidatingSAXHelper xmlResolver = new WITSMLValidatingSAXHelper();
                reader.setErrorHandler( xmlResolver );
                reader.setEntityResolver( xmlResolver );
            }
            
            return reader;
        } catch( Exception e ) {
            e.printStackTrace();
            // Returns null on failure, like getSAXParser.
            return null;
        }
    }
}
