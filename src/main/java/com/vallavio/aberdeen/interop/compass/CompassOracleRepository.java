package com.vallavio.aberdeen.interop.compass;

import com.vallavio.aberdeen.interop.DataSinkException;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemGroup;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.util.StopWatch;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.jdbc.driver.OracleDriver;

/**
 * Oracle-backed repository. Rows are held as instances of their CompassObjectDescription and stay
 * unsaved until updateObjects commits them.
 */
public class CompassOracleRepository implements CompassRepository {


    private Map exportschema = null;
    private final String DEFAULT_SCHEMA_FILE_LOCATION = "compass_metadata.xml";
    private final String DEFAULT_DELETE_SCRIPT_FILE_LOCATION = "c:\\temp\\delete.sql";
    /**
     * Stored in place of each "\n" in text columns and turned back into "\n" when rows are read.
     */
    private static final String DEFAULT_EMBEDDED_NEW_LINE = "@CR_LF";

    // Database related
    private Connection sqlconn = null;
    private static final DateFormat COMPASS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //The supported version
    private static final RepositoryVersion version = new RepositoryVersion("4.0");
    /**
     * MAX results read from the database, keyed by query plus bind values. Entries stay valid only
     * until the next successful commit in updateObjects, which clears the map.
     */
    private Map cachedMaxKeys = new HashMap();

    /**
     * Constructor
     */
    public CompassOracleRepository(CompassRepositoryConnector connector) {
    }

    /**
     * Reads connection details from CompassConnectionData and opens connection to
     *  Oracle database - also gets/creates metadata representation of Oracle database
     * @param connectionData contains connection details to Oracle database
     * @throws CompassException
     */
    public void connect(CompassConnectionData connectionData) throws com.vallavio.aberdeen.interop.compass.CompassException {

        // if already connected, throw new Exception
        if (isConnected()) throw new CompassException("Already connected to a Compass repository");

        // attempt opening the connection
        String hostName = connectionData.getHostName() == null ? "" : connectionData.getHostName();
        String sid      = connectionData.getSid()      == null ? "" : connectionData.getSid();
        String userName = connectionData.getUserName() == null ? "" : connectionData.getUserName();
        String password = connectionData.getPassword() == null ? "" : connectionData.getPassword();

        // Example: host "dbhost", port 1521, sid "ORCL" give "jdbc:oracle:thin:@dbhost:1521:ORCL".
        // A missing host or sid becomes empty text.
        StringBuffer url = new StringBuffer("jdbc:oracle:thin:@");
            url.append(hostName);
            url.append(":");
            url.append(connectionData.getPortNumber());
            url.append(":");
            url.append(sid);

        try {
            // Load & Register the driver
            DriverManager.registerDriver(new OracleDriver());

            // Get a Connection object to the DB
            sqlconn = DriverManager.getConnection(url.toString(), userName, password);

            // Check the version
            if(!isVersionCorrect()){
                throw new CompassException("Unsupported Repository Version");
            }

            // Find the metadata
            exportschema = loadSchema(getClass().getResource(DEFAULT_SCHEMA_FILE_LOCATION));

        } catch (SQLException e) {
            e.printStackTrace();
            // The password is masked in the error text; the other connection details are shown as
            // given.
            throw new CompassException("Error in connecting to database;" + "\n" +
                                       "Hostname: " + hostName + "\n" +
                                       "Port: "     + connectionData.getPortNumber() + "\n" +
                                       "sid: "      + sid      + "\n" +
                                       "Username: " + userName + "\n" +
                                       "Password: " + "********");
        }
    }

    /**
     * Closes connection to Oracle database
     * @throws CompassException
     */
    public void disconnect() throws CompassException {
        if(sqlconn == null) throw new CompassException("No connection to disconnect!");
        try {
            sqlconn.close();
            // The reference is cleared only when close succeeds; if close throws, isConnected()
            // still returns true.
            sqlconn = null;
        } catch(SQLException e) {
            throw new CompassException("Error on closing SQL Connection object" + "\n" + e);
        }
    }

    /**
     * Indicates whether connected to remote database or not
     */
    public boolean isConnected() {
        return sqlconn != null;
    }

    /**
     * Checks the version number
     * @return return true if version is supported, false otherwise
     */
    private boolean isVersionCorrect(){

        String versionString = null;

            try {
                Statement qstmt = sqlconn.createStatement();
                String query = "SELECT majorver, minorver FROM version";

                ResultSet qrset = qstmt.executeQuery(query); // qrset is the resultset of executing query

                // spin through the result returned
                while (qrset.next()){
                      // If the table holds several rows, the last row wins. Example: majorver 4
                      // and minorver 0 give "4.0".
                      versionString = qrset.getString("majorver") + "." + qrset.getString("minorver");
                 }
              qrset.close();
              qstmt.close();
            } catch (SQLException e) {
              System.out.println(e);
            }

            if(version.getVersionString().equals(versionString)){
                return true;
            }else {
                System.out.println("Compass Version " + version + " not supported");
                // On a version mismatch the connection reference is dropped so isConnected()
                // reports false. A failed version query leaves versionString null, which also
                // counts as a mismatch.
                CompassOracleRepository.this.sqlconn = null;
                return false;
            }
    }

    /**
     * Loads the schema 
     * 
     * @param url
     * @return
     * @throws CompassException
     */
    private Map loadSchema(URL url) throws CompassException {
        // A LinkedHashMap keeps tables in the order the XML lists them, and flush and purge walk
        // them in that order.
        Map result = new LinkedHashMap();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            // The handler fills result, which getObjectDescription then searches by table name.
            CompassXMLSchemaHandler handler = new CompassXMLSchemaHandler(CompassOracleRepository.this, result);
            saxParser.parse(url.openStream(), handler);
        } catch (Exception e) {
            throw new CompassException("Error encountered while parsing " + url.toString(), e);
        }
        return result;
    }

    /**
     * Override if Oracle database uses alternate date format than the default
     *  "yyyy-MM-dd HH:mm:ss"
     */
    public DateFormat getDateFormat() {
        return COMPASS_DATE_FORMAT;
    }

    /**
     * Returns the next available primary key for the supplied ObjectDescription
     * @return the next value of the primary key for the supplied ObjectDescription
     */
    public Long getNextPrimaryKey(CompassObjectDescription od) throws com.vallavio.aberdeen.interop.compass.CompassException {
        // Uses the table's own primary key with no filter.
        return getNextPrimaryKey(od, null, null);
    }

    public Long getNextPrimaryKey(CompassObjectDescription od, String columnName, Map condition) throws CompassException {
        if (!isConnected())
            throw new CompassException("getNextPrimaryKey(ObjectDescription: Not Connected");

        // either both or neither of columnName and condition must be supplied
        if ((od != null) && ((columnName != null) ^ (condition != null)))
            throw new CompassException("getNextPrimaryKey(ObjectDescription, String, Map): invalid parameters supplied to this method");
        // The first primary-key attribute in description order is used.
        if (columnName == null) {
            for (Iterator i = od.getAttributeDescriptionIterator(); i.hasNext();) {
                AttributeDescription ad = (AttributeDescription) i.next();
                if (ad.isPrimaryKey()) {
                    columnName = ad.getName();
                    break;
                }
            }
            if (columnName == null) {
                throw new CompassException("Table \"" + od.getName() + "\" has no primary key");
            }
        }

        // Get the maximum value from the table using SQL
        String query = "SELECT MAX(" + columnName + ") FROM " + od.getName();
        StringBuffer preparedWhereClause = null;
        Vector whereValues = new Vector();

        // if we have a Map of AttributeName/Value pairs, then append them to the query
        // to find the max value of just that "section".
        if (condition != null) {

            // sorted by attribute name
            Set sortedFilter = new TreeMap(condition).entrySet();

            for (Iterator it = sortedFilter.iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (preparedWhereClause == null) {
                    preparedWhereClause = new StringBuffer();
                    preparedWhereClause.append(" WHERE " + entry.getKey() + "=?");
                } else {
                    preparedWhereClause.append(" AND " + entry.getKey() + "=?");
                }
                whereValues.add(entry.getValue());
            } // do the same for each Map Key/Value pair
        }
        if (preparedWhereClause != null) {
            query = query + preparedWhereClause.toString();
        }
        long maxDBVal = getMaxKeyValue(query, whereValues) ;

        // sometimes we are dealing with data the hasn't been written to the database yet
        //  i.e., we could run several iterations of the Importer/ImportProcessor/DataSink
        //  stages without ever committing data to the database.  This will take any primary
        //  keys into account.

        long maxObjVal = 0;
        // Instances include rows already loaded from the database as well as unsaved objects, so
        // keys handed out earlier but not yet committed are not issued twice.
        for (Iterator itObjs = od.getInstances().iterator(); itObjs.hasNext();) {
            CompassObject srcObj = (CompassObject) itObjs.next();
            if (condition != null) {
                boolean valid = true;
                for (Iterator itFilters = condition.entrySet().iterator(); itFilters.hasNext();) {
                    Map.Entry me = (Map.Entry) itFilters.next();
                    // An instance with no value for a condition attribute does not match.
                    if (srcObj.getAttribute((String) me.getKey()) == null
                            || !srcObj.getAttribute((String) me.getKey()).equals(me.getValue())) {
                        valid = false;
                        break;
                    }
                }
                if (!valid) {
                    continue;
                }
            }
            // The key attribute of every counted instance must hold a Long; any other type fails
            // the cast.
            maxObjVal = Math.max(maxObjVal, ((Long) srcObj.getAttribute(columnName)).longValue());
        }
        // The next key is one above the larger of the database maximum and the unsaved in-memory
        // maximum. Example: database max 41 and in-memory max 45 give 46; an empty table with no
        // instances gives 1.
        return new Long(Math.max(maxDBVal, maxObjVal) + 1);
    }

    private long getMaxKeyValue(final String query) throws CompassException {
        return getMaxKeyValue(query, new Vector());
    }

    private long getMaxKeyValue(final String query, final Vector values) throws CompassException {
        // The cache key is the query followed by its bind values, so the same query with different
        // values is cached separately.
        Vector cacheKey = new Vector(values);
        cacheKey.add(0, query);
        Long key = (Long) cachedMaxKeys.get(cacheKey);
        if (key != null)
            return key.longValue();

        long maxValue = 0;
        try {
            PreparedStatement qstmt = sqlconn.prepareStatement(query);
            for (int i = 0; i < values.size(); i++) {
                Object value = values.get(i);
                if (value == null) {
                    qstmt.setNull(i + 1, Types.VARCHAR);
                } else if (value instanceof Date) {
                    // A java.util.Date is bound as a Timestamp so the time of day is kept.
                    qstmt.setTimestamp(i + 1, new Timestamp(((Date) value).getTime()));
                } else {
                    qstmt.setObject(i + 1, value);
                }
            }
            ResultSet qrset = qstmt.executeQuery(); // qrset is the resultset of executing query

            // spin through the result returned
            while (qrset.next()) {
                // MAX over no rows returns a single NULL row, which is read as 0 so the first key
                // becomes 1.
                String temp = qrset.getString(1);
                if (temp == null) {
                    maxValue = 0;
                } else {
                    // The key column must hold whole numbers; a value such as "12.5" makes
                    // parseLong throw NumberFormatException, which is not caught here.
                    maxValue = Long.parseLong(temp);
                }
            }
            qrset.close();
            qstmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new CompassException("getMaxKeyValue(String): SQLException thrown during SQL operations");
        }
        cachedMaxKeys.put(cacheKey, new Long(maxValue));
        return maxValue;
    }

    /**
     * Returns the contents of supplied table from Oracle database,
     *  retrieved using JDBC API
     * @param tableName name of Oracle table to extract
     * @return a CompassObjectDescription which contains all information
     *  about Oracle table,
     *  or null if tablename cannot be found on Oracle database
     */
    public CompassObjectDescription getObjectDescription(String tableName) {
        if(exportschema == null) return null;
        // Returns null before a schema is loaded or when the table is not described.
        return (CompassObjectDescription)exportschema.get(tableName);
    }

    /**
     * Retrieves the a Vector of CompassObjects from Oracle database which are
     *  saved in table whose name matches name attribute of supplied
     *  CompassObjectDescription
     *
     * @return Vector containing <CODE>CompassObject<CODE>s contained in supplied
     *          CompassObjectDescription
     */
    public Vector getObjects(CompassObjectDescription od) throws com.vallavio.aberdeen.interop.compass.CompassException {
        if(!isConnected()) throw new CompassException("getObjects(ObjectDescription): Not connected to repository");

        // create the query used to get all records from the table
        String query = "SELECT * FROM " + od.getName();

        // this method will add all retrieved objects to od.instances list
        getObjectsFromRepository(od, query, null);

        // The returned Vector is a copy of all instances of od, including unsaved objects and rows
        // loaded by earlier calls.
        return new Vector(od.getInstances());
    }

    /**
     * Returns the contents of supplied table from Oracle database,
     *  retrieved using JDBC API, selecting only those records whose values
     *  match the supplied criteria
     *  (<CODE>Map<CODE> should contain pairs of entries, the<CODE>key<CODE> being the name of
     *  the attribute and the <CODE>value<CODE> being the value of the attribute)
     */
    public Vector getObjects(CompassObjectDescription od, Map criteria) throws com.vallavio.aberdeen.interop.compass.CompassException {
        if (!isConnected()) throw new CompassException("getObjects(ObjectDescription, Map): Not connected to repository");

        // for String values truncate them if needed
        for (Iterator it = criteria.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            AttributeDescription attribDesc = od.getAttributeDescription((String)entry.getKey());
            if(attribDesc == null)
                throw new CompassException("Invalid attribute provided: " + (String)entry.getKey());
            if(value instanceof String){
                String textValue = (String) value;
                if(textValue.length() > attribDesc.getSize()){
                  entry.setValue(textValue.substring(0, attribDesc.getSize()));
                }
            }
        }

        // create the query used to get all records from the table, filtered with given criteria
        String query = "SELECT * FROM " + od.getName();
        StringBuffer preparedWhereClause = new StringBuffer();
        for (Iterator i = criteria.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Object value = entry.getValue();
            if (preparedWhereClause.length() == 0) {
                preparedWhereClause.append(" WHERE ");
            } else {
                preparedWhereClause.append(" AND ");
            }
            preparedWhereClause.append((String) entry.getKey());
            preparedWhereClause.append("=");
            if (value instanceof Date) {
                preparedWhereClause.append("TO_DATE('");
                preparedWhereClause.append(getDateFormat().format(value));
                // This Oracle mask matches the "yyyy-MM-dd HH:mm:ss" pattern of
                // COMPASS_DATE_FORMAT.
                preparedWhereClause.append("','YYYY-MM-DD HH24:MI:SS')");
            } else if (value instanceof String) {
                preparedWhereClause.append('\'');
                // escape embedded quotes for the SQL literal
                preparedWhereClause.append(((String) value).replace("'", "''"));
                preparedWhereClause.append('\'');
            } else if (value instanceof Number) {
                preparedWhereClause.append(value);
            } // anything else, print nothing
        }
        query += preparedWhereClause.toString();

        // this method will add all retrieved objects to od.instances list
        Vector retVal = new Vector();
        getObjectsFromRepository(od, query, retVal); // populate retVal with data

        // now search through the list of new objects to get any that
        //  might match the sought criteria
        for (Iterator i = od.getInstances().iterator(); i.hasNext();) {
            CompassObject newObj = (CompassObject) i.next();
            if (newObj.getPersistent()) {
                continue;
            }
            boolean match = true;
            for (Iterator i1 = criteria.entrySet().iterator(); i1.hasNext();) {
                Map.Entry entry = (Map.Entry) i1.next();
                String attrName = (String) entry.getKey();
                Object expectedObjVal = entry.getValue();
                Object actualObjVal = newObj.getAttribute(attrName);
                // An unsaved object with no value for a criteria attribute does not match.
                match &= actualObjVal != null && actualObjVal.equals(expectedObjVal);
            }
            if (match) {
                retVal.add(newObj); // add the object
            }
        }
        // No match returns null, not an empty Vector, unlike getObjects(od), so callers must check
        // for null.
        return retVal.size() == 0 ? null : retVal;
    }

    private void getObjectsFromRepository(CompassObjectDescription od, String query, Vector objectList) throws com.vallavio.aberdeen.interop.compass.CompassException {
        try {
            // create the Statement object
            Statement qstmt = sqlconn.createStatement();

            // qrset is the ResultSet resulting from running the query
            ResultSet qrset = qstmt.executeQuery(query);

            ResultSetMetaData rmeta = qrset.getMetaData();

            CompassObject temp = null;

            // spin through the result returned
            while (qrset.next()) {
                temp = new CompassObject(od);

                // add each column of data found in this row to the CompassObject
                // (column indexes are 1-based - i.e. the first column is 1)
                for(int j = 1; j <= rmeta.getColumnCount(); j++) {
                    String name = rmeta.getColumnName(j);
                    String tval = qrset.getString(name);
                    Object val = null;
                    // Every column returned by SELECT * must be described in the schema; a column
                    // with no AttributeDescription makes ad null and the switch throws
                    // NullPointerException.
                    AttributeDescription ad = od.getAttributeDescription(name);
                    if(tval != null) {
                        switch(ad.getType()) {
                            // i.e., we are dealing with a DOUBLE, a FLOAT or NUMBER type
                            case Types.DOUBLE:
                            case Types.FLOAT:
                            case Types.DECIMAL:
                            case Types.NUMERIC:
                            case Types.REAL:
                                val = new Double(tval);
                                break;
                            case Types.CHAR:
                            case Types.VARCHAR:
                            case Types.LONGVARCHAR:
                                 // Reverses the encoding applied on insert, so "a@CR_LFb" is read
                                 // back as "a\nb".
                                 val = new String(tval.replaceAll(DEFAULT_EMBEDDED_NEW_LINE, "\n"));
                                 break;
                            case Types.BIGINT:
                            case Types.INTEGER:
                            case Types.SMALLINT:
                            case Types.TINYINT:
                                 val = new Long(tval);
                                 break;
                            // DateFormat.parse reads from the start of the text and ignores
                            // anything after the matched pattern. On a ParseException the
                            // attribute is stored as null and loading continues.
                            case Types.TIMESTAMP:
                                 // special case -- TIMESTAMP <-> DATE
                                 try {
                                    val = COMPASS_DATE_FORMAT.parse(tval);
                                 } catch(ParseException pe) {
                                     System.out.println("Unable to parse timestamp: " + tval);
                                 }
                                break;
                            default:
                                throw new CompassException("Unsupported value type: " + ad.getTypeName());
                        }
                    }
                    temp.setAttribute(ad.getName(), val);
                }
                // Loaded rows are marked persistent so that flush, purge and updateObjects treat
                // them as already stored.
                temp.setPersistent(true);
                od.addInstance(temp);
                if(objectList != null) {
                    objectList.add(temp);       // add the CompassObject to result
                }
            }
            qrset.close();
            qstmt.close();
        } catch(java.sql.SQLException sqle) {
            throw new CompassException("getObjects(ObjectDescription): SQLException thrown;\n" + sqle);
        }
    }

    /**
     * Inserts the rows represented by the supplied <CODE>CompassObject<CODE>s
     *  into the table whose name matches the name attribute of the
     *  CompassObjectDescriptor for that object.
     *
     * @param objectList a Vector of CompassObject s to be inserted into an Oracle table
     */
    public void updateObjects(Vector objectList) throws com.vallavio.aberdeen.interop.compass.CompassException {
        if(objectList == null || objectList.size() == 0) {
            throw new CompassException("No objects provided");
        }

        StopWatch sw = new StopWatch();
        sw.start();

        // First sort through the objectList so that objects destined for the
        //  same table are grouped together. This is done in order to allow for
        //  the JDBC table updating syntax to be used. (JDBC table updating
        //  requires namely that the updating of any one table is done in
        //  relative isolation)
        Vector sortedObjectList = new Vector();
        String currentTable = null;
        // Each pass takes the table of the first remaining object and moves every object of that
        // table out of objectList, so tables keep their order of first appearance and objects keep
        // their order within a table: A1,B1,A2,C1,B2 becomes A1,A2,B1,B2,C1. The caller's Vector
        // is left empty, which is why flush and writeToStore pass a fresh Vector.
        while (objectList.size() > 0) {
            Iterator itObjs = objectList.iterator();
            Vector batchedObjects = new Vector();
            while (itObjs.hasNext()) {
                // this object still needs to be committed to the database
                CompassObject srcObj = (CompassObject) itObjs.next();
                // A persistent object aborts the call before any database work, but the objects
                // already moved in earlier passes are gone from the caller's list by then.
                if (srcObj.getPersistent()) {
                    throw new CompassException("Attempt to store a persistent object:\n" + "  ObjectDescription name: " + srcObj.getObjectDescription().getName());
                }
                CompassObjectDescription dstObjDesc = srcObj.getObjectDescription();
                if (currentTable == null) {
                    currentTable = dstObjDesc.getName();
                    batchedObjects.add(srcObj);
                    itObjs.remove();
                } else if (dstObjDesc.getName().equals(currentTable)) {
                    batchedObjects.add(srcObj);
                    itObjs.remove();
                }
            }
            currentTable = null;
            sortedObjectList.addAll(batchedObjects);
        }

        try {
            // don't commit the data until all updates are made
            sqlconn.setAutoCommit(false);

            // cache the Statement and ResultSet objects so that they don't
            //  need to keep being created over and over again.
            Statement s = null;
            ResultSet rs = null;
            String currentObjectName = null;
            for (Iterator it = sortedObjectList.iterator(); it.hasNext();) {
               CompassObject cur = (CompassObject) it.next();
               CompassObjectDescription od = cur.getObjectDescription();
               // Relies on the grouping above: each table's updatable statement is opened once and
               // reused for all of that table's objects.
               if ((currentObjectName == null) || (!currentObjectName.equals(od.getName()))) {
                    currentObjectName = od.getName();
                    if ((s != null) && (rs != null)) {
                        rs.close();
                        s.close();
                    }
                    s = sqlconn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                    // query must be for an object description from Oracle metadata which
                    //  maps exactly with objects in list to insert (columns - of COMPASS
                    //  std. exactly, or having COMPASS column names exactly mapped into
                    //  metadata XML)
                    rs = s.executeQuery("SELECT t.* FROM " + od.getName() + " t");
               }
               try {
                  rs.moveToInsertRow();
                  for(Iterator i1 = od.getAttributeDescriptionIterator(); i1.hasNext();) {
                     AttributeDescription ad = (AttributeDescription) i1.next();
                     String attrName = ad.getName();
                     Object val = cur.getAttribute(attrName);
                     switch (ad.getType()) {
                        case java.sql.Types.CHAR: // encode line-ends in string
                        case java.sql.Types.VARCHAR:
                        case java.sql.Types.LONGVARCHAR: {
                           String textValue = ((String) val);
                           // Empty strings are written as NULL, so both null and "" are read back
                           // as null.
                           if (textValue == null || textValue.length() == 0) {
                              rs.updateNull(attrName);
                           } else {
                              // Only "\n" is encoded: "a\nb" is stored as "a@CR_LFb", and a "\r"
                              // before it is kept as is.
                              rs.updateString(attrName, textValue.replaceAll("\n", DEFAULT_EMBEDDED_NEW_LINE));
                           }
                           break;
                        }
                            case Types.BIGINT:
                            case Types.INTEGER:
                            case Types.SMALLINT:
                            case Types.TINYINT:
                            {
                                Long longValue = (Long) val;
                                // Long.MAX_VALUE is treated as the marker for no value and is
                                // written as NULL.
                                if (longValue == null || longValue.compareTo(new Long(Long.MAX_VALUE)) == 0) {
                                    rs.updateNull(attrName);
                                } else {
                                    rs.updateLong(attrName, longValue.longValue());
                                }
                                break;
                            }
                            case java.sql.Types.DOUBLE:
                            case java.sql.Types.FLOAT:
                            case java.sql.Types.DECIMAL:
                            case java.sql.Types.NUMERIC:
                            case java.sql.Types.REAL: {
                                if (val == null) {
                                    val = new Double(Double.NaN);
                                }
                                Double doubleValue = (Double) val;
                                // Double.compareTo treats NaN as equal to NaN, unlike ==, so null
                                // and NaN values are both written as NULL.
                                if (doubleValue.compareTo(new Double(Double.NaN)) == 0) {
                                    rs.updateNull(attrName);
                                } else {
                                    rs.updateDouble(attrName, doubleValue.doubleValue());
                                }
                                break;
                            }
                            case java.sql.Types.TIMESTAMP: {
                                java.util.Date d = (java.util.Date) val;
                                // A null date throws NullPointerException here, which the catch
                                // below turns into an SQLException that rolls back the whole
                                // batch.
                                rs.updateTimestamp(attrName, new Timestamp(d.getTime()));
                                break;
                            }
                            default:
                                throw new SQLException("Unsupported value type: "  + ad.getTypeName() +
                                        "\n  Field: " + currentObjectName + "\n  Value: " + val.toString());
                        } //  end switch block
                  } // end for each column in row
                  rs.insertRow();
               } catch(Exception e) {
                  e.printStackTrace();
                  throw new SQLException("Exception thrown updating table '" + currentObjectName + "'");
               }
            }  // end for each object
            // Only the last table's statement is still open here; earlier ones were closed when
            // the table changed. objectList is checked as non-empty on entry, so rs is never null
            // at this point.
            rs.close();
            s.close();
            sqlconn.commit();
            sqlconn.setAutoCommit(true);
         } catch (SQLException sqle) {
            try {
               sqlconn.rollback();
            } catch(SQLException sqle1) {
               sqle1.printStackTrace();
               throw new CompassException("SQLException thrown attempting rollback!");
            }
            sqle.printStackTrace();
            throw new CompassException("SQLException thrown. Rolling back changes..");
         }

         // flag all saved objects as persistant
         for (Iterator it = sortedObjectList.iterator(); it.hasNext();) {
            ((CompassObject)it.next()).setPersistent(true);
        }
          // Committed rows can raise a table's MAX, so cached maxima are dropped and the next
          // getNextPrimaryKey queries the database again.
          cachedMaxKeys.clear();

        // Boolean.getBoolean is true only when the system property is set to "true", ignoring
        // case.
        if (Boolean.getBoolean("com.vallavio.aberdeen.debug")) {
            sw.stop();
            System.out.println("Commit Time: " + sw.toString());

            dumpDeletionScript(sortedObjectList);
         }
    }

    /**
     * Writes one delete statement per saved object. Each statement matches on the object's
     * non-nullable attributes, leaving out TIMESTAMP attributes and CLINE. Values are printed with
     * toString and no quoting. Identical statements are written once. Any failure is swallowed.
     */
    private void dumpDeletionScript(Vector vSortedObjectList) {
        PrintWriter pw = null;
        try {
            HashSet hs = new HashSet();
            StringBuffer deleteStatement = new StringBuffer();
            pw = new PrintWriter(new FileWriter(DEFAULT_DELETE_SCRIPT_FILE_LOCATION));
            for (Iterator it = vSortedObjectList.iterator(); it.hasNext();) {
                CompassObject co = (CompassObject) it.next();
                CompassObjectDescription cod = co.getObjectDescription();
                deleteStatement.append("delete from ");
                deleteStatement.append(cod.getName());
                deleteStatement.append(" where ");
                int intConditionCount = 0;
                for (Iterator i = cod.getAttributeDescriptionIterator(); i.hasNext();) {
                    AttributeDescription ad = (AttributeDescription)i.next();
                    // use only non-nullable attributes, ignoring timestamps and CLINE
                    if ((!ad.isNullAllowed()) && (ad.getType() != java.sql.Types.TIMESTAMP && (!ad.getName().equals("CLINE")))) {
                        if (intConditionCount != 0) {
                            deleteStatement.append(" and ");
                        }
                        deleteStatement.append(ad.getName());
                        deleteStatement.append("=");
                        deleteStatement.append(co.getAttribute(ad.getName()).toString());
                        intConditionCount++;
                    }
                }
                deleteStatement.append(";");
                String strDeleteStmt = deleteStatement.toString();
                if(!hs.contains(strDeleteStmt)) {
                    pw.println(strDeleteStmt);
                    hs.add(strDeleteStmt);
                }
                // The buffer is reused for the next object, so it is emptied after each statement.
                deleteStatement.delete(0, deleteStatement.length());
            }
            pw.close();
            System.out.println("Delete script saved to: " + DEFAULT_DELETE_SCRIPT_FILE_LOCATION);
        } catch(Exception e) {
            try {
                pw.close();
            } catch(Exception e1) {}
        }
    }

    public static void extractXMLMetadata(String hostName, String portNumber, String sid, String userName, String password) {
        Connection conn = null;

        // attempt opening the connection
        String url = "jdbc:oracle:thin:@" + hostName + ":" + portNumber + ":" + sid;

        // attempt connection
        try {
            // Load & Register the driver
            DriverManager.registerDriver(new OracleDriver());

            // Get a Connection object to the DB
            conn = DriverManager.getConnection(url, userName, password);
        } catch (Exception e) {
            System.out.println("Failed to connect to Oracle database!");
            e.printStackTrace();
            conn = null;
        }

        // once you have a connection, get metadata
        if(conn != null) {
            // tables to print -- used for fixing primary key
            String[] tableArray = {"CUSTOMER", "FIELD", "SITE", "TARGET",
                                   "TEMPLAT", "TOOL", "WELLHEAD", "WELLTYPE"};
            try {
                DatabaseMetaData dbmd = conn.getMetaData();

                // Unquoted Oracle schema names are stored in upper case, hence the conversion.
                // JDBC returns column rows ordered by schema, table and position, which lets a
                // change of TABLE_NAME mark the start of a new table.
                ResultSet tables = dbmd.getColumns(null, userName.toUpperCase(), null, null);

                System.out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                System.out.println("<COMPASSMETADATA>");
                String table = null;

                // flag indicating inclusion in tableArray
                boolean intInclude = false;
                while(tables.next()) {
                    // "tableName" column
                    String tempTable = tables.getString("TABLE_NAME");
                    if(table == null || !table.equals(tempTable)) {
                        if(table != null) {
                            System.out.println("\t</TABLE>");
                        }
                        System.out.println("\t<TABLE NAME=\"" + tempTable + "\">");
                        table = tempTable; // last table
                        intInclude = false;
                        for(int qc = 0; qc < tableArray.length; qc++) {
                            if( tableArray[qc].equals(table)) {
                                intInclude = true;
                                break;
                            } // true if characters match
                        }
                    }

                    // inside for-loop for all tables and columns
                    // "columnName" column
                    String name = tables.getString("COLUMN_NAME");  // column name
                    System.out.print("\t\t<COLUMN NAME=\"" + name + "\"");
                    int type = Integer.parseInt(tables.getString("DATA_TYPE"));  // column type -- based on java.sql.Types
                    // A DECIMAL column that reports zero DECIMAL_DIGITS is written out as INTEGER.
                    if(type == Types.DECIMAL && "0".equals(tables.getString("DECIMAL_DIGITS"))) {
                        type = Types.INTEGER;
                    }
                    System.out.print(" TYPE=\"" + type + "\"");
                    // SIZE is written only for character types; getObjects(od, criteria) uses it
                    // to truncate text values.
                    if(type == Types.CHAR || type == Types.LONGVARCHAR || type == Types.VARCHAR) {
                        System.out.print(" SIZE=\"" + tables.getString("COLUMN_SIZE") + "\"");
                    }
                    if(tables.getString("IS_NULLABLE").equals("NO")) {
                        System.out.print(" NULL=\"false\"");
                        // check against table array
                        if(intInclude && name.regionMatches(0, tempTable, 0, 4)) {
                            System.out.print(" PRIMARY=\"true\"");
                        }
                    }
                    System.out.println("/>");
                }
                if(table != null) {
                    System.out.println("\t</TABLE>");
                }
                System.out.println("</COMPASSMETADATA>");
            } catch(Exception e) {
                System.out.println("Problems extracting/parsing Oracle metadata!");
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) {
    }

    /**
     * Restores in-memory store back to original state, and unsaved data is
     *  discarded
     *
     * @return true if in-memory content changed, otherwise return false
     */
    public boolean purge() throws com.vallavio.aberdeen.interop.compass.CompassException {
        // Removes every unsaved instance from every described table and reports whether anything
        // was removed. Cached maxima are unaffected because they hold database values only.
        boolean cacheCleared = false;
        for (Iterator it = exportschema.values().iterator(); it.hasNext();) {
            CompassObjectDescription objDesc = (CompassObjectDescription) it.next();
            for (Iterator itObjs = objDesc.getInstances().iterator(); itObjs.hasNext();) {
                CompassObject obj = (CompassObject) itObjs.next();
                if (!obj.getPersistent()) {
                    itObjs.remove();
                    cacheCleared = true;
                }
            }
        }
        return cacheCleared;
    }

    /**
     * Commits session state into a persistent data store
     *
     * @return true if written anything, otherwise return false
     */
    public boolean flush() throws com.vallavio.aberdeen.interop.compass.CompassException {
        // Unsaved objects are gathered in schema order, so tables are inserted in the order the
        // schema file lists them.
        Vector vNonPersistent = new Vector();
        for (Iterator it = exportschema.values().iterator(); it.hasNext();) {
            CompassObjectDescription objDesc = (CompassObjectDescription) it.next();
            for (Iterator itObjs = objDesc.getInstances().iterator(); itObjs.hasNext();) {
                CompassObject obj = (CompassObject) itObjs.next();
                if (!obj.getPersistent()) {
                    vNonPersistent.add(obj);
                }
            }
        }
        if (vNonPersistent.size() > 0) {
            updateObjects(vNonPersistent);
            return true;
        }
        return false;

    }

    public RepositoryVersion getDataStoreVersion() {
        return version;
    }

    public void writeToStore(Collection orderedData, Map uniques) throws DataSinkException {
        try {
            // A copy is passed because updateObjects empties the list it is given.
            updateObjects(new Vector(orderedData));
        } catch (Exception e) {
            throw new DataSinkException("Failed to write objects to Compass Repository!", e);
        }
    }

    public Collection getMapItemTypes() {
        return null;
    }

    public Collection getMapContextTypes() {
        return null;
    }

    public MapItemGroup createMapItemGroupForMapContextType(MapContextType mapContextType) throws MapContextException {
        return null;
    }

    public MapItem createMapItemOfType(MapItemType mapItemType) throws MapContextException {
        return null;
    }
}
