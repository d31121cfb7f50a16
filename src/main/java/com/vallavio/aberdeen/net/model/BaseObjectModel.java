/*
 * Builds an in-memory class model from line-based model text and moves object records between text
 * streams and class instances. The constructors attach the model to a connection as a thread
 * listener, then parse the text: each line's key=value pairs are extracted, 'A' lines create
 * classes, 'B' lines create attributes, and the root class baseObject finalizes attributes at the
 * end. Classes are looked up by name or numeric ID. writeObjects and readObjects turn objects into
 * U+0016-separated lines and back, with readObjects using each key's class ID to find the owning
 * class.
 */
package com.vallavio.aberdeen.net.model;

import com.vallavio.aberdeen.net.ServerConnection;
import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.dbmessage.ThreadListener;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;

public class BaseObjectModel implements ThreadListener {
    /**
     * Only messageRead reads this flag; while it is false, incoming messages are ignored.
     */
    private boolean parseResults = false;
    
    public static final int DUMP_LOCK_TYPE_DIRTY = 0;
    public static final int DUMP_LOCK_TYPE_READ = 1;
    
    /**
     * dumpModel passes these through to BaseObjectClass.dump; the one-argument dumpModel uses the
     * descriptive form.
     */
    public static final int DUMP_TYPE_PROTOCOL = 0;
    public static final int DUMP_TYPE_DESCRIPTIVE = 1;
    
    public static final char CHAR_NEWLINE = '\n';
    /**
     * Stands in for newlines inside field values when writing with frobNewlines, so each object
     * stays on one line; readObjects swaps it back.
     */
    public static final char CHAR_NEWLINE_FROB = (char) 0x17;
    
    /**
     * Maps a class name to the Java class used for its instances. It is static, so entries added
     * while parsing one model are visible to every other model; only baseObject is registered up
     * front.
     */
    private static Map instanceClasses = new HashMap();
    static { instanceClasses.put("baseObject", baseObject.class); }
    
    protected ServerConnection connection;
    
    /**
     * classes is keyed by class name; classesById is handed to each createFromModel call during
     * parsing and is read with the decimal text of a class ID as key.
     */
    protected Map classes = new HashMap();
    protected Map classesById = new HashMap();
    
    /**
     * Parsing leaves these null; ModelCache.createModel sets them on models it loads from the
     * cache.
     */
    protected String modelVersion = null;
    protected Date modelDate = null;
    
    public BaseObjectModel(ServerConnection connection, String modelText)
    throws IOException {
        // The connection is set before parsing; null is accepted and leaves the model unattached.
        setServerConnection(connection);
        constructModel(modelText);
    }
    
    public BaseObjectModel(ServerConnection connection, Reader reader)
    throws IOException {
        setServerConnection(connection);
        constructModel(reader);
    }

    public ServerConnection getServerConnection() { return connection; }
    /**
     * Detaching from the old connection before attaching keeps the model registered with at most
     * one connection at a time; passing null only detaches.
     */
    public void setServerConnection(ServerConnection connection) {
        if (this.connection != null)
            this.connection.removeThreadListener(this);
        this.connection = connection;
        if (this.connection != null)
            this.connection.addThreadListener(this);
    }

    /**
     * Unlike the ID overload, an unknown name throws instead of returning null.
     */
    public BaseObjectClass getBaseObjectClass(String className)
    throws ClassNotFoundException {
        BaseObjectClass boc = (BaseObjectClass) classes.get(className);
        if (boc == null) {
	        throw new ClassNotFoundException(
                "Class " + className + " has not been defined");
        }
        return boc;
    }

    /**
     * Returns null when no class has that ID; class ID 5 is looked up under the key "5".
     */
    public BaseObjectClass getBaseObjectClass(long classId) {
        return (BaseObjectClass) classesById.get(Long.toString(classId));
    }

    public Collection getClasses() {
        return Collections.unmodifiableCollection(classes.values());
    }
    
    /**
     * Looks in the static map filled during parsing; a name with no entry throws
     * ClassNotFoundException.
     */
    public Class getBaseObjectInstanceClass(String className) 
    throws ClassNotFoundException 
    {
        Class instanceClass = (Class) instanceClasses.get(className);
        if (instanceClass == null) {
	        throw new ClassNotFoundException(
                "Class " + className + " has not been defined");
        }
        return instanceClass;
    }

    private void constructModel(String modelText) throws IOException {
        constructModel(new StringReader(modelText));
    }
    
    /**
     * The first character of each line selects the record kind, and lines of any other kind are
     * skipped. One keywordValues map is reused, so createFromModel only sees the current line's
     * pairs. The text must define a class named baseObject, because that class's attributes are
     * finalized after the last line.
     */
    private void constructModel(Reader reader) throws IOException {
        LineNumberReader lineReader = null;
        String line = null;
        BaseObjectClass boc = null;
        Map keywordValues = new HashMap();
        
        lineReader = new LineNumberReader(reader);
        while((line = lineReader.readLine()) != null) {
            extractKeywords(line, keywordValues);
            switch(line.charAt(0)) {
            case 'A':
                boc = BaseObjectClass.createFromModel(
                    this, keywordValues, classesById);
                if (boc == null) {
                    throw new IOException(
                        "Unable to instantiate class from - " + line);
                }
                classes.put(boc.getName(), boc);
                // A class with no instance class of its own takes its parent's entry, e.g. a class
                // derived directly from baseObject maps to baseObject.class.
                if (instanceClasses.get(boc.getName()) == null) 
                    instanceClasses.put(
                        boc.getName(), 
                        instanceClasses.get(boc.getParent().getName()));
                break;
            case 'B':
                if (BaseObjectAttribute.createFromModel(
                    this, keywordValues, classesById) == null) {
                    throw new IOException(
                        "Unable to instantiate attribute from - " + line);
                }
                break;
            }
        }
        boc = (BaseObjectClass) classes.get("baseObject");
        // Runs only after every line, so attributes from all 'B' lines are in place first.
        boc.finalizeAttributes();
        // When the system property com.vallavio.aberdeen.net.model.debug is "true", the
        // descriptive dump goes to standard output.
        if (Boolean.getBoolean("com.vallavio.aberdeen.net.model.debug"))
            dumpModel(System.out);
    }

    /**
     * Each class flushes its instances; the class definitions themselves stay in the model.
     */
    public void flushModel() {
        Iterator itBocs = classes.values().iterator();
        while(itBocs.hasNext()) {
            BaseObjectClass boc = (BaseObjectClass) itBocs.next();
            if (boc != null) boc.flushInstances();
        }
    }      
    
    public void dumpModel(PrintStream stream) {
        dumpModel(stream, DUMP_TYPE_DESCRIPTIVE);
    }

    /**
     * Walks the class tree depth first from baseObject with a stack: each class is dumped before
     * its children, and because the children are pushed in order, the last one pushed is dumped
     * first.
     */
    public void dumpModel(PrintStream stream, int dumpType) {
        BaseObjectClass boc = (BaseObjectClass) classes.get("baseObject");
        Stack stack = new Stack();
        stack.push(boc);
        while(!stack.isEmpty()) {
            boc = (BaseObjectClass) stack.pop();
            boc.dump(stream, dumpType);
            stack.addAll(boc.getChildClasses());
        }
    }
    
    /**
     * Skips the record letter and the space after it. Whitespace before a key is skipped, but not
     * whitespace inside or after it. A pair missing '=' or its closing ';' ends parsing and is
     * dropped. Example: "A name=foo; id=3;" gives {name=foo, id=3}, while "A name=foo" gives an
     * empty map.
     */
    private void extractKeywords(String line, Map map) {
        // Cleared first because the caller reuses one map for every line.
        map.clear();

        StringBuffer buffer = new StringBuffer(line);
        int i = 0;
        int len = buffer.length();
        int next = 0;
        String key = null;
        String value = null;
        for (i = 2; i < len;) {
            while (i < len 
            && Character.isWhitespace(buffer.charAt(i)))
                i++;
            if (i == len) break;
            
            next = i;
            while (i < len
            && buffer.charAt(i) != '=')
                i++;
            if (i == len) break;
            key = buffer.substring(next, i);
            i++;
            if (i == len) break;

            next = i;
            while (i < len
            && buffer.charAt(i) != ';')
                i++;
            if (i == len) break;

            value = buffer.substring(next, i);
            map.put(key, value);
            i++;
        }
    }

    public void errorReadingMessage(Message message, Exception e) {
    	
    }
    
    public void errorSendingMessage(Message message, Exception e) {
    	
    }
    
    /**
     * Prints a notice for each line starting with "Error", but only when parseResults is set.
     */
    public void messageRead(Message message) {
        if (parseResults) {
	        ListIterator itLines = message.listIterator();
	        while(itLines.hasNext()) {
	            String line = (String) itLines.next();
	            if (line.startsWith("Error"))
	                System.out.println("An error occured");
	        }
        }
    }
    
    public void messageSent(Message message) {
    	
    }
    
    public void writeObjects(PrintWriter writer, Collection objects)
    throws IOException, BaseObjectException {
        writeObjects(writer, objects.iterator(), false);
    }

    public void writeObjects(
        PrintWriter writer, Collection objects, boolean frobNewlines
    ) throws IOException, BaseObjectException {
        writeObjects(writer, objects.iterator(), frobNewlines);
    }

    public void writeObjects(PrintWriter writer, Iterator objects)
    throws IOException, BaseObjectException {
        writeObjects(writer, objects, false);
    }
    
    /**
     * Writes one line per object. Each field from the class's writeObject is followed by the
     * U+0016 separator, including the last field, and null fields are written as empty. Example:
     * fields {"1+2", null, "x"} give 1+2, separator, separator, x, separator.
     */
    public void writeObjects(
        PrintWriter writer, Iterator objects
    ,   boolean frobNewlines
    ) throws IOException, BaseObjectException {
        while(objects.hasNext()) {
            baseObject obj = (baseObject) objects.next();
            String[] fields = obj.baseObjectClass.writeObject(obj);
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null) 
                if (frobNewlines)
                    writer.print(fields[i].replace(
                        CHAR_NEWLINE, CHAR_NEWLINE_FROB));
                else
                    writer.print(fields[i]);
                // field separator
                writer.print('\u0016');
            }
            // With frobNewlines each record ends in a bare '\n' on every platform; otherwise
            // println uses the platform line separator.
            if (frobNewlines)
                writer.print(CHAR_NEWLINE);
            else
                writer.println();
        }
    }
    
    public void readObjects(Reader reader) 
    throws IOException, BaseObjectException {
        readObjects(reader, null, false);
    }

    public void readObjects(Reader reader, Collection objects)
    throws IOException, BaseObjectException {
        readObjects(reader, objects, false);
    }

    /**
     * Reads one object per line into the owning classes' instances, adding each object read to
     * objects when objects is not null. Without unfrobNewlines no line is skipped, so every line
     * must start with a key.
     */
    public void readObjects(
        Reader reader, Collection objects, boolean unfrobNewlines
    ) throws IOException, BaseObjectException {
        LineNumberReader lineReader = new LineNumberReader(reader);
        String objectText = null;
        String[] fields = null;
        baseObject obj = null;
        long objectKey = -1;
        BaseObjectClass boc = null;
        
        while((objectText = lineReader.readLine()) != null) {
            // In this mode blank lines, comment lines and lines whose first field is not a key are
            // skipped, and U+0017 markers become newlines again only after those checks.
            if (unfrobNewlines) {
                objectText = objectText.trim();
                if (isWhiteSpace(objectText)) continue;
                if (!isObjectString(objectText)) continue;
                objectText = objectText.replace(
                    CHAR_NEWLINE_FROB, CHAR_NEWLINE);
            }
            // String.split drops trailing empty strings, so fields can be shorter than the number
            // of fields written when the last ones were empty.
            fields = objectText.split("\u0016");
            // The first field is a key in classSite+sequence form, and its class ID selects the
            // class; for example "12293+7" holds class ID 5.
            objectKey = Key.parseKey(fields[0]);
            boc = getBaseObjectClass(Key.getClassID(objectKey));
            
            // keep existing instances that have local changes or are read locked
            obj = boc.getInstance(objectKey);
            // Only an instance whose status is not STATUS_INCOMPLETE_LOAD can be kept; an
            // incomplete load is always replaced by the line's data, whatever its other flags.
            if ((obj != null)
            && (obj.getStatus() != baseObject.STATUS_INCOMPLETE_LOAD)
            && (((obj.getStatus() & 6) != 0) 
		        || obj.isReadLocked()))
		        continue;
            obj = boc.readObject(objectKey, fields);
            // Each object read gets LOCK_STATUS_DREADLOCK, and its status becomes STATUS_UNTOUCHED
            // unless readObject left it at STATUS_NEW_DATA.
            obj.setLockStatus(baseObject.LOCK_STATUS_DREADLOCK);
            if (obj.getStatus() != baseObject.STATUS_NEW_DATA) 
                obj.setStatus(baseObject.STATUS_UNTOUCHED);
            if (objects != null) objects.add(obj);
        }
    }
    
    /**
     * Treats the empty string, all-whitespace text and lines starting with '#' or '//' as blank.
     * Lines starting with #if, #elif, #else, #endif, #define or #undef are not blank here;
     * isObjectString then drops them when their first field does not parse as a key.
     */
    private boolean isWhiteSpace(String s) {
        int i = 0;
        int len = s.length();
        
        if (len == 0) return true;
        // comments, but not preprocessor commands
        if ((s.startsWith("#") || s.startsWith("//"))
        && !(s.startsWith("#if")
            || s.startsWith("#elif")
            || s.startsWith("#else")
            || s.startsWith("#endif")
            || s.startsWith("#define")  
            || s.startsWith("#undef")))
            return true;
        for (i = 0; i < len; i++)
            if (!Character.isWhitespace(s.charAt(i))) return false;
        return true;
    }
    
    /**
     * Splits at most once, so only the text before the first separator is parsed; any parse
     * failure means the line is not an object.
     */
    private boolean isObjectString(String s) {
        try {
            Key.parseKey(s.split("\u0016", 2)[0]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public final String getModelVersion() { return modelVersion; }
    public final Date getModelDate() { return modelDate; }
}
