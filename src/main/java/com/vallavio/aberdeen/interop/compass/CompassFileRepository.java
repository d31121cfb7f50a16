/*
 * Keeps a Compass repository in memory and saves it to a '~'-delimited text export file. connect
 * reads the table and column layout from the compass_metadata.xml resource into an ordered map of
 * CompassObjectDescription objects, then loads any existing file into their instances. connect
 * must succeed before any method that reads exportfile or exportschema. Lookups and key generation
 * scan the in-memory instances, and updateObjects, flush and writeToStore rewrite the whole file
 * from the map, after which every instance is marked persistent; purge drops instances that are
 * not.
 */
package com.vallavio.aberdeen.interop.compass;

import com.vallavio.aberdeen.interop.DataSinkException;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemGroup;
import com.vallavio.aberdeen.interop.context.MapItemType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class CompassFileRepository implements CompassRepository
{
    /**
     * getClass().getResource resolves this relative name in this class's package.
     */
    private static final String DEFAULT_SCHEMA_FILE = "compass_metadata.xml";

    /**
     * File I/O field seperator 
     */
    private static final String DEFAULT_FIELD_SEP     = "~";

    /**
     * Written for null values; an empty slot reads back as an empty string.
     */
    private static final String DEFAULT_FIELD_NULL    = "@NULL_DATA@";

    /**
     * Written in place of each newline inside a string value so that a record stays on one line;
     * loadDatafile turns it back into a newline.
     */
    private static final String DEFAULT_EMBEDDED_NEW_LINE = "@CR_LF";

    /**
     * Stands in for the field separator inside string values.
     */
    private static final String DEFAULT_EMBEDDED_FIELD_SEP = "@TILDE";

    /**
     * The same pattern formats and parses TIMESTAMP values so that saved dates read back, but
     * seconds are the finest unit kept, so milliseconds are lost on a round trip.
     */
    private static final DateFormat COMPASS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * A file loads only when its MAJORVERSION and MINORVERSION fields, joined by '.', equal this
     * string, and the writer splits the string at '.' into those two fields.
     */
    private static final RepositoryVersion version = new RepositoryVersion("4.0");

    /**
     * Both fields are null while disconnected and are set together by connect; isConnected tests
     * exportfile only, and exportschema maps each table name to its CompassObjectDescription.
     */
    private File exportfile = null;
    private Map exportschema = null;

    public CompassFileRepository(CompassRepositoryConnector _connector)
    {
        super();

    }

    /**
     * The schema and file are built in locals and stored in the fields only at the end, so any
     * exception leaves exportfile and exportschema untouched and the repository disconnected;
     * _data must carry a filename.
     */
    public void connect(CompassConnectionData _data) throws CompassException
    {
        File _testfile = null;
        Map _testmap = null;
                
        if(isConnected()) throw new CompassException("Already connection to a Compass repository");

        // Only IOException is rewrapped by the catch below, while a CompassException from
        // loadSchema or loadDatafile passes through unchanged.
        try
        {   //create a temp map containing the loaded schema .. if we can't get it, or it's bad it wont be
            //put into effect inside the component...
            _testmap = loadSchema(getClass().getResource(DEFAULT_SCHEMA_FILE));

            //create the file if it doesnt exist...
            _testfile = new File(_data.getFilename());

            //if it exists .. try to load it
            //otherwise we will use the schema as is).
            if(_testfile.exists())
            {
                // A directory with this name fails here rather than in the reader.
                if(!_testfile.isFile()) throw new CompassException("Specified export file is not a file!");
                // Rows are parsed against the freshly loaded schema and become instances of its
                // descriptions; when the file is missing it is created empty and nothing is read.
                loadDatafile(_testfile, _testmap);
            }
            else _testfile.createNewFile();
        }
        catch(IOException e) { throw new CompassException("Unable to create file: " + _testfile.getPath(), e); }

        exportfile = _testfile;
        exportschema = _testmap;
    }

    /**
     * Drops the in-memory schema without saving, so changes made since the last flush or
     * updateObjects are lost.
     */
    public void disconnect() throws CompassException
    {
        if(exportfile == null) throw new CompassException("No file respository connection exists to disconnect!");
        exportfile = null;
        exportschema = null;
    }

    /**
     * Returns null for an unknown table name, and works only while connected, because exportschema
     * is null otherwise.
     */
    public CompassObjectDescription getObjectDescription(String _tablename) { return (CompassObjectDescription)exportschema.get(_tablename); }

    /**
     * Copies the instance references into a new Vector, so adding to or removing from the result
     * leaves the description's instances unchanged.
     */
    public Vector getObjects(CompassObjectDescription _class) throws CompassException
    {
        return new Vector(_class.getInstances());
    }

    /**
     * An object matches when, for every key in _map, its attribute with that name is non-null and
     * equals the value; {ID=Long 5} matches only an ID equal to Long 5, since Long.equals rejects
     * Integer 5. An empty map matches every object, and no match returns null rather than an empty
     * Vector.
     */
    public Vector getObjects(CompassObjectDescription _class, Map _map) throws CompassException
    {
        boolean _match = false;
        Vector _return = null;

        for(Iterator i = _class.getInstances().iterator(); i.hasNext(); )
        {
            CompassObject _test = (CompassObject)i.next();
            Map.Entry _compare = null;

            _match = true;
            for(Iterator j = _map.entrySet().iterator(); j.hasNext(); )
            {
                _compare = (Map.Entry)j.next();
                _match &= _test.getAttribute((String)_compare.getKey()) != null && _test.getAttribute((String)_compare.getKey()).equals(_compare.getValue());
            }

            if(_match)
            {
                if(_return == null) _return = new Vector();
                _return.add(_test);
            }
        }

        return _return;
    }

    public Long getNextPrimaryKey(CompassObjectDescription _class, String _primaryKey, Map _map) throws CompassException
    {
        AttributeDescription _attributeV = null;
        Vector _objects = null;

        // Either both _primaryKey and _map are given, so that only matching objects are scanned,
        // or neither is given, so that all objects are scanned by the table's first primary-key
        // attribute; supplying one without the other is rejected.
        if( _class != null && ((_primaryKey != null) ^ (_map != null)) )
        {
            throw new CompassException("Invalid arguments supplied!");
        }

        if(_primaryKey == null)
        {
            // Takes the first attribute flagged primary, in the description's iteration order.
            for(Iterator i = _class.getAttributeDescriptionIterator(); i.hasNext();)
            {
                _attributeV = (AttributeDescription)i.next();
                if(_attributeV.isPrimaryKey())
                {
                    _primaryKey = _attributeV.getName();
                    break;
                }
            }

            if(_primaryKey == null) throw new CompassException("Table \"" + _class.getName() + "\" has no primary key");
            _objects = getObjects(_class);
        }
        else _objects = getObjects(_class, _map);

        // One above the highest key scanned, so 1 is returned when there are no objects to scan.
        long _primarykey = 0;
        // _objects is null when the filtered getObjects found no match, which then yields 1.
        if( _objects != null )
        {
            for(Iterator i = _objects.iterator(); i.hasNext(); )
            {
                // Every scanned key must be a Long; keys 3, 7 and 5 give 8, while keys at or below
                // zero never raise the maximum, so a table whose only key is -4 still yields 1.
                long _pk = ((Long)((CompassObject)i.next()).getAttribute(_primaryKey)).longValue();

                if(_pk > _primarykey) _primarykey = _pk;
            }
        }
        return new Long(_primarykey + 1);
    }

    public boolean isConnected() { return exportfile != null; }

    /**
     * Rewrites the whole file from exportschema, so an object is saved only if it is an instance
     * of a description in that map.
     */
    public void updateObjects(Vector _objects) throws CompassException
    {
        if(isConnected()) saveDatafile(exportfile, exportschema);
        else throw new CompassException("Not connected to a repository");
    }

    public DateFormat getDateFormat() { return COMPASS_DATE_FORMAT; }

    /**
     * The handler fills a LinkedHashMap, so the map keeps tables in the order they are inserted,
     * and saveDatafile writes its TABLES list and table sections in that order. A missing resource
     * gives a null URL, and the resulting exception is wrapped like any parse error.
     */
    private Map loadSchema(URL _source) throws CompassException
    {
        LinkedHashMap _map = new LinkedHashMap();
        SAXParserFactory _factory = null;
        SAXParser _parser = null;
        CompassXMLSchemaHandler _handler = null;

        try
        {
            _factory = SAXParserFactory.newInstance();
            _parser = _factory.newSAXParser();
            _handler = new CompassXMLSchemaHandler(this, _map);

            _parser.parse(_source.openStream(), _handler);
        }
        catch (Exception e) { throw new CompassException("Error encountered while parsing " + _source.toString(), e);  }

        return _map;
    }

    /**
     * '#' lines are comments and '!' lines are column headers; any other line is a data row if it
     * holds a '~', and a comment if not. The
     * first header and its row give the version and the TABLES list. Each later header opens the
     * next table in TABLES order, and data rows belong to the table of the latest header.
     */
    private void loadDatafile(File _file, Map _schema) throws CompassException
    {
        Vector _values = null, _columns = null, _tables = null;
        CompassObjectDescription _objectClass = null;
        // _line counts the lines read and picks the error message below: 0 means the failure came
        // before the first line was read.
        int _tableCount = 0, _line = 0;
        String _l = null;
        BufferedReader _io = null;

        try
        {
            _io = new BufferedReader(new FileReader(_file));

            while((_l = _io.readLine()) != null)
            {
                _line++;

                //if we are empty line ... just move on ..
                if(_l.length() == 0) continue;

                switch(_l.charAt(0))
                {
                    case '#': //IGNORE COMMENT
                            // Only an EXPORT_LEVEL line lacking "Field" is rejected; a file with
                            // no such line at all is accepted.
                            if(_l.startsWith("#!EXPORT_LEVEL") && _l.indexOf("Field") == -1)
                                throw new CompassException("Only Field level Compass Export files supported.");
                            break;

                    case '!': //COLUMN HEADER
                               _columns = extractColumns(_l.substring(1), DEFAULT_FIELD_SEP);
                               // _tables is still null at the first header, which is the version
                               // header, so its columns aren't checked against the schema.
                               if(_tables != null)
                               {
                                    // The nth table header takes the nth name from TABLES; a
                                    // header beyond the end of the list makes elementAt throw,
                                    // which is reported as corruption on that line.
                                    String _tablename = (String)_tables.elementAt(_tableCount);
                                    int _index = 0;

                                    //make sure the table exists...
                                    if((_objectClass = (CompassObjectDescription)_schema.get(_tablename)) == null)
                                        throw new CompassException("Unknown table \"" + _tablename + "\" encountered");

                                    //make sure the columns exist...
                                    for(_index = 0; _index < _columns.size(); _index++)
                                    {
                                        String _column = (String)_columns.elementAt(_index);

                                        if(_objectClass.getAttributeDescription(_column) == null)
                                            throw new CompassException("Unknown column \"" + _column + "\" within table \"" + _tablename + "\" encountered");
                                    }
                                    _tableCount++;
                               }

                               break;
                    default:
                               if(_l.indexOf(DEFAULT_FIELD_SEP) == -1) break; //IGNORE COMMENT
                               _values = extractColumns(_l, DEFAULT_FIELD_SEP);

                                //create the object ..
                                if(_tables == null)
                                {
                                    // Fields are found by header name, so the row "4~0~7~1~A B "
                                    // under the version header gives "4.0" and TABLES "A B "; a
                                    // data row before any header leaves _columns null and fails
                                    // here as corruption.
                                    String _check = (String)_values.elementAt(_columns.indexOf("MAJORVERSION")) + "." +
                                                    (String)_values.elementAt(_columns.indexOf("MINORVERSION"));


                                    if(!version.getVersionString().equals(_check))
                                         throw new CompassException("Compass File Version " + _check + " not supported");

                                    // Splits on single spaces; the trailing space written by
                                    // saveDatafile leaves an empty last field, which
                                    // extractColumns drops, giving [A, B].
                                    _tables = extractColumns((String)_values.elementAt(_columns.indexOf("TABLES")), " ");
                                }
                                else
                                {
                                    int _index = 0;

                                    // Saved rows end with '~' just as their headers do, so the row
                                    // "1~x~" under "!ID~NAME~" gives two values for two columns.
                                    if(_columns.size() != _values.size()) throw new CompassException("Invalid column count");

                                    CompassObject _object = new CompassObject(_objectClass);
                                    for(_index = 0; _index < _columns.size(); _index++)
                                    {
                                        String _column = (String)_columns.elementAt(_index);
                                        String _theValue = (String)_values.elementAt(_index);
                                        AttributeDescription _adesc = _objectClass.getAttributeDescription(_column);
                                        Object _value = null;

                                        // The marker is checked before any conversion, so it gives
                                        // null for every column type, whereas an empty numeric
                                        // field fails in new Double or new Long and is reported as
                                        // corruption.
                                        if(_theValue.equals(DEFAULT_FIELD_NULL)) _value = null;
                                        else
                                        {
                                            // Floating and decimal types become Double, integer
                                            // types Long, character types String and TIMESTAMP a
                                            // Date; any other type, such as DATE or BIT, aborts
                                            // the load.
                                            switch(_adesc.getType())
                                            {
                                                case java.sql.Types.NUMERIC:
                                                case java.sql.Types.DECIMAL:
                                                case java.sql.Types.FLOAT:
                                                case java.sql.Types.REAL:
                                                case java.sql.Types.DOUBLE:
                                                        _value = new Double(_theValue);
                                                        break;
                                                case java.sql.Types.CHAR:
                                                case java.sql.Types.VARCHAR:
                                                case java.sql.Types.LONGVARCHAR:
                                                        // Reverses the newline and separator
                                                        // encoding done in saveDatafile.
                                                        _value = _theValue.replaceAll(DEFAULT_EMBEDDED_NEW_LINE, "\n").replaceAll(DEFAULT_EMBEDDED_FIELD_SEP, DEFAULT_FIELD_SEP);
                                                        break;
                                                case java.sql.Types.TIMESTAMP:
                                                        _value = COMPASS_DATE_FORMAT.parse(_theValue);
                                                        break;
                                                case java.sql.Types.BIGINT:
                                                case java.sql.Types.SMALLINT:
                                                case java.sql.Types.TINYINT:
                                                case java.sql.Types.INTEGER:
                                                        _value = new Long(_theValue);
                                                        break;
                                                default: throw new CompassException("Unsupported value type: " +_adesc.getTypeName());
                                            }
                                        }
                                        _object.setAttribute(_adesc.getName(), _value);
                                    }
                                    // Objects loaded from the file count as already saved, so
                                    // purge keeps them.
                                    _object.setPersistent(true);
                                    _objectClass.addInstance(_object);
                                }
                                break;
                }
            }
            _io.close();
        }
        catch (Exception e)
        {   
            // If opening the file failed, _io is null and close throws, which this inner catch
            // swallows so that the wrapped exception below is the one thrown.
            try { _io.close(); } catch(Exception e2) {};
            if(_line != 0) throw new CompassException("Corruption detectecd on line " + _line + " within Compass Export File: " + _file.getPath(), e);
            else throw new CompassException("Unable to read from Compass File repository: " + _file.getPath(), e);   
        }
    }

    /**
     * Truncates and rewrites the file: a comment banner, the version header and its row, then for
     * each table a '!' header of attribute names and one row per instance, each table followed by
     * a '#' line.
     */
    private void saveDatafile(File _file, Map _schema) throws CompassException
    {
        PrintWriter _io = null;

        try
        {
            _io = new PrintWriter(new FileWriter(_file));

            _io.println("# *** WARNING *** Do not attempt to edit this file.");
            _io.println("# If you edit and save you WILL CORRUPT IT.");
            _io.println();
            _io.println("# lines matching ^#, or with no ~'s are ignored as comments");
            _io.println("# ~ is field delimiter");
            _io.println("# dates and strings should NOT be enclosed in quotes");
            _io.println("#");
            _io.println("# " + _file.getPath());
            _io.println("#");
            // loadDatafile rejects a file whose EXPORT_LEVEL line lacks "Field".
            _io.println("#!EXPORT_LEVEL Field");
            _io.println("#");
            _io.println("# Following are the Namesets to help import resolve destination key mappings:");
            _io.println("#");
            _io.println("!MAJORVERSION~MINORVERSION~IOVERSION~DTCOMBINED~TABLES");
            // The regex "\\." matches a literal dot, so "4.0" is written as "4~0" for MAJORVERSION
            // and MINORVERSION.
            _io.print(version.getVersionString().replaceAll("\\.","~"));
            // The fixed IOVERSION and DTCOMBINED values come next, then each table name followed
            // by a space, in the map's iteration order.
            _io.print("~7" + DEFAULT_FIELD_SEP + "1" + DEFAULT_FIELD_SEP);
            for(Iterator i = _schema.values().iterator(); i.hasNext(); ) _io.print(((CompassObjectDescription)i.next()).getName() + " ");
            _io.println();
            _io.println("#");
           // Iterating the same unchanged map again gives the same order as the TABLES row, which
           // loadDatafile relies on to pair each header with its table name.
           for(Iterator i = _schema.values().iterator(); i.hasNext(); )
            {
                CompassObjectDescription _cod = (CompassObjectDescription)i.next();
                AttributeDescription _adesc = null;

                _io.print("!");
                for(Iterator k = _cod.getAttributeDescriptionIterator(); k.hasNext(); )
                {
                    _adesc = (AttributeDescription)k.next();
                    _io.print(_adesc.getName() + DEFAULT_FIELD_SEP);
                }
                _io.println();

                for(Iterator j = _cod.getInstances().iterator(); j.hasNext(); )
                {
                    CompassObject _object = (CompassObject)j.next();
                    Object _value = null;

                    for(Iterator k = _cod.getAttributeDescriptionIterator(); k.hasNext(); )
                    {
                        _adesc = (AttributeDescription)k.next();
                        _value = _object.getAttribute(_adesc.getName());


                        // null and a number's type null value become the marker, dates use
                        // COMPASS_DATE_FORMAT, and strings have '\n' and '~' encoded. Other values use toString().
                        if(_value == null || (_value instanceof Number && _value.equals(_adesc.getTypeNullValue()))) { _io.print(DEFAULT_FIELD_NULL); }
                        else if(_value instanceof java.util.Date) _io.print(COMPASS_DATE_FORMAT.format((java.util.Date)_value));
                        else if(_value instanceof java.lang.String) _io.print(((String)_value).replaceAll("\\n", DEFAULT_EMBEDDED_NEW_LINE).replaceAll(DEFAULT_FIELD_SEP, DEFAULT_EMBEDDED_FIELD_SEP));
                        else _io.print(_value.toString());
                        // Every field, including the last, is followed by '~', matching the header
                        // row; extractColumns drops the resulting empty last field on load.
                        _io.print(DEFAULT_FIELD_SEP);
                    }
                    _io.println();
                }
                _io.println("#");
            }
            _io.close();
        }
        catch (Exception e)
        {
            try { _io.close(); } catch (Exception e2) {};
            throw new CompassException("Unable to write to Compass File repository: " + _file.getPath(), e);
        }

        // Reached only after a successful write, because the catch rethrows; from here every
        // instance counts as saved, so purge removes nothing until non-persistent instances are
        // added.
        for(Iterator i = _schema.values().iterator(); i.hasNext(); )
        {
            CompassObjectDescription _cod = (CompassObjectDescription)i.next();
            for(Iterator j = _cod.getInstances().iterator(); j.hasNext();)
            {
                CompassObject _object = (CompassObject)j.next();
                if(!_object.getPersistent()) _object.setPersistent(true);
            }
        }
    }

    /**
     * Empty fields are kept, so "a~~b" yields [a, , b]; a trailing delimiter ends the input, so
     * "a~b~" yields [a, b]. Empty input throws "Invalid format".
     */
    private Vector extractColumns(String _s, String _delims) throws CompassException
    {
        Vector _v = null;

        try
        {
            _v = new Vector(Arrays.asList(_s.split(_delims, -1)));
            // Only one trailing empty field is removed, so "a~~" yields [a, ] with an empty second
            // field; split treats _delims as a regular expression, in which '~' and ' ' match
            // themselves.
            if(((String)_v.lastElement()).length() == 0) _v.removeElementAt(_v.size() - 1);
        }
        catch(Exception e) { throw new CompassException("Invalid format"); }
        if(_v.size() == 0) throw new CompassException("Invalid format");

        return _v;
    }

    /**
     * Drops, through the instance iterator, every instance not marked persistent and returns true
     * if any were dropped; it reads exportschema directly, so it needs a connection.
     */
    public boolean purge() throws CompassException
    {
        boolean _have_deleted = false;

        for(Iterator i = exportschema.values().iterator(); i.hasNext();)
        {
            for(Iterator j = ((CompassObjectDescription)i.next()).getInstances().iterator(); j.hasNext();)
            {
                if(!((CompassObject)j.next()).getPersistent())
                {
                    j.remove();
                    _have_deleted = true;
                }
            }
        }

        return _have_deleted;
    }

    /**
     * Returns true whenever saveDatafile returns, because a failed write surfaces as
     * CompassException rather than false.
     */
    public boolean flush() throws CompassException
    {
        saveDatafile(exportfile, exportschema);
        return true;
    }

    @Override
    public RepositoryVersion getDataStoreVersion()
    {
        return version;
    }

    /**
     * Any failure from updateObjects, including a missing connection, is wrapped in
     * DataSinkException.
     */
    @Override
    public void writeToStore(Collection source, Map sourceDataStoreVersions) throws DataSinkException
    {
        try
        {
            updateObjects(new Vector(source));
        }
        catch (Exception e)
        {
            throw new DataSinkException("Failed to write objects to Compass Repository!", e);
        }
    }

    /**
     * These map-context methods return null, so callers must handle null rather than an empty
     * collection or object.
     */
    @Override
    public Collection getMapItemTypes() { return null; }

    @Override
    public Collection getMapContextTypes() { return null; }

    @Override
    public MapItemGroup createMapItemGroupForMapContextType(MapContextType type) throws MapContextException
    {   
        return null;
    }

    @Override
    public MapItem createMapItemOfType(MapItemType type) throws MapContextException
    {
        return null;
    }
}
