/*
 * Serializes the object tree of a DEXFileData as a DEX XML document. Every write overload ends in
 * write(PrintWriter), which stores the writer in the out field used by all private methods and
 * closes it when done. Each top-level ObjectDescription with exactly one instance becomes a
 * BusinessObject element holding that instance's attributes, a DataDescription of TableDef and
 * FieldDef elements, and then its child objects grouped by description. writeFieldDefinitions
 * records, for each description, the fields that carry data, and writeObjects reads that record to
 * choose and order the fields it writes, so the definitions must be written first.
 */
package com.vallavio.aberdeen.interop.DEX;

import com.vallavio.aberdeen.interop.model.FieldDescription;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.util.CharacterEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Writes the BusinessObjects tree to a PrintWriter.
 */
public class DEXWriter {

    private DEXFileData fileData = null;
    /**
     * Set only for the duration of a write call and cleared afterwards. Because it is an instance
     * field, a single writer cannot serve two writes at the same time.
     */
    private PrintWriter out = null;
	/**
	 * One encoder per writer is used for all element text in writeObjects and for BusinessObject
	 * attribute values.
	 */
	private CharacterEntity encoder = CharacterEntity.getEncoder(2);

    public DEXWriter(DEXFileData fileData) {
        this.fileData = fileData;
    }

    /** Write the tree to a file */
    public void write(File file) throws Exception  {
        // The stream is closed when write(PrintWriter) closes the writer wrapped around it.
        write(new FileOutputStream(file));
    }

    /** Write the tree to an OutputStream */
    public void write(OutputStream outStream) throws Exception {
        // PrintWriter never throws IOException, so write errors surface only through checkError,
        // which is never consulted; text is encoded as UTF-8 to match the XML declaration.
        write(new PrintWriter(new OutputStreamWriter(outStream, "UTF-8")));
    }

    /** Write the tree to a Writer */
    public void write(PrintWriter out) throws Exception {
        // The writer is closed on both success and failure. On failure the original exception is
        // rethrown after closing.
        try {
            this.out = out;
                writeBusinessObjects();
            this.out.close();
            this.out = null;
        } catch (Exception ex) {
            if (this.out != null) {
                this.out.close();
            }
            throw ex;
        }
    }


    /**
     * Maps a java.sql.Types code to its DEX type name. Any other code gives null, which appears as
     * the text null in a FieldDef Type attribute.
     */
    private String typeToString(int type) {
        switch (type) {
            case Types.INTEGER:
                return "INT";
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.TIME:	
                return "TIME";
            case Types.TIMESTAMP:
                return "DATE/TIME";
            case Types.VARCHAR:
                return "STRING";
        }
        return null;
    }

    /** recursively write the tree out */
    private void writeTableDefinitions(Iterator childIterator) {

        // A TableDef is written only for descriptions that have instances, but recursion runs for
        // every description, so descendants of an empty table still get their TableDefs.
        while (childIterator.hasNext()) {
            ObjectDescription od = (ObjectDescription) childIterator.next();
            if (od.getInstanceCount() > 0) {
                out.print("<TableDef Table='");
                out.print(od.getName());
                out.print("'");
                // Parent is written only when the parent itself has a parent. A table whose parent
                // has no parent therefore carries no Parent attribute.
                if (od.getParent() != null
                    && od.getParent().getParent() != null
                ) {
                    out.print(" Parent='");
                    out.print(od.getParent().getName());
                    out.print("'");
                }
                out.println("/>");
            }

            writeTableDefinitions(od.getChildIterator());
        }
    }

    /** recursively write the tree out */
    private void writeFieldDefinitions(Iterator childIterator, HashMap allFieldDescriptions) {
        HashMap objectOwnFieldDescriptions;
        Iterator fieldDescriptionIterator;
        while (childIterator.hasNext()) {
            ObjectDescription od = (ObjectDescription) childIterator.next();
            // Unlike writeTableDefinitions, the recursion sits inside this check, so children of a
            // description without instances get no FieldDefs.
            if (od.getInstanceCount() > 0) {

                fieldDescriptionIterator = od.getFieldDescriptionIterator();
                objectOwnFieldDescriptions = (HashMap) allFieldDescriptions.get(od);
                if (objectOwnFieldDescriptions == null) {
                    // A LinkedHashMap keeps fields in declaration order, which writeObjects
                    // follows when it writes values. It passes the HashMap cast because it extends
                    // HashMap.
                    objectOwnFieldDescriptions = new LinkedHashMap();
                    allFieldDescriptions.put(od, objectOwnFieldDescriptions);
                }

                while (fieldDescriptionIterator.hasNext()) {
                    /* To save space, only write out references to FieldDescriptions that are used ( have data ) */
                    FieldDescription fd = (FieldDescription) fieldDescriptionIterator.next();
                    boolean hasData = false;
                    Iterator i = od.getInstanceIterator();
                    // The scan stops at the first instance with a non-null value. A field that no
                    // instance uses costs a pass over every instance.
                    while (i.hasNext() && !hasData) {
                        ObjectInstance oi2 = (ObjectInstance) i.next();
                        if (oi2.getAttribute(fd.getName()) != null) {
                            hasData = true;
                        }
                    }

                    if (hasData) {
                        // Used as an ordered set, with each field as both key and value.
                        objectOwnFieldDescriptions.put(fd, fd);
                        out.print("<FieldDef Table='");
                        out.print(od.getName());
                        out.print("' Field='");
                        out.print(fd.getName());
                        out.print("' Unit='");
                        out.print(fd.getUnit());
                        out.print("' Type='");
                        out.print(typeToString(fd.getType()));
                        out.println("'/>");
                    }
                }

                writeFieldDefinitions(od.getChildIterator(), allFieldDescriptions);
            }
        }
    }
            


    /**  write all the bussiness objects along with their fields to the file */
    private void writeObjects(Iterator bojects, HashMap allFieldDescriptions) {
        ObjectInstance oi;
        // Instances are grouped by description. Each group becomes one element that wraps all of
        // its instances, and because this is a HashMap, the order of groups is not fixed.
        HashMap ht = new HashMap();
        ObjectDescription od;
        Vector v;
        while (bojects.hasNext()) {
            oi = (ObjectInstance) bojects.next();
            od = oi.getObjectDescription();
            v = (Vector) ht.get(od);
            if (v == null) {
                v = new Vector();
                ht.put(od, v);
            }
            v.add(oi);
        }
        FieldDescription fd;
        int len;
        Vector fieldDescriptionVector;
        String attributeValue;
        for (Iterator it = ht.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            od = (ObjectDescription) entry.getKey();
            // Relies on writeFieldDefinitions having recorded this description in the map. Without
            // that entry, the field loop below would fail on null.
            HashMap objectOwnFieldDescriptions = (HashMap) allFieldDescriptions.get(od);
            
            out.print('<');
            out.print(od.getName());
            out.println('>');

            fieldDescriptionVector = (Vector) entry.getValue();
            len = fieldDescriptionVector.size();
            for (int k = 0; k < len; k++) {
                oi = (ObjectInstance) fieldDescriptionVector.get(k);
                // Fields follow the FieldDef order, so a repeated first field starts the next instance
                // when the file is read back.
                for (Iterator i2 = objectOwnFieldDescriptions.keySet().iterator(); i2.hasNext();) {
                    fd = (FieldDescription) i2.next();
                    attributeValue = oi.getAttributeAsString(fd.getName());
                    // Null values are skipped, so an instance can omit some of the recorded
                    // fields.
                    if (attributeValue != null) {
                        out.print('<');
                        out.print(fd.getName());
                        out.print('>');

						out.print(encoder.encode(attributeValue));

                        out.print("</");
                        out.print(fd.getName());
                        out.println('>');
                    }
                }
                // Child objects are written nested inside this group element, after the instance's
                // own fields, through the same recursion.
                if (oi.getChildCount() > 0) {
                    writeObjects(oi.getChildIterator(), allFieldDescriptions);
                }
            }

            out.print("</");
            out.print(od.getName());
            out.println('>');
        }
    }

    private void writeBusinessObjects() throws IOException, DEXException {
        out.println("<?xml version='1.0'?>");

        out.print("<DEX Version='");
        // Falls back to the default version when the file carries none.
        if (fileData.getFileVersion() != null)
        	out.print(fileData.getFileVersion().toString());
	else
        	out.print(fileData.getDefaultFileVersion().toString());

        out.println("'>");

        ObjectInstance oi ;
        Iterator it = fileData.getObjectDescriptionIterator();

        while (it.hasNext()) {
            ObjectDescription o = (ObjectDescription) it.next();
            int instCount = o.getInstanceCount();
            // Descriptions with no instances are skipped, and more than one instance aborts the
            // whole write.
            if (instCount == 1) {
                Iterator i = o.getInstanceIterator();
                oi = (ObjectInstance) i.next();
                out.print("<BusinessObject ");
                out.print("ID='"+ o.getName()+"'");
                Iterator it2 = o.getFieldDescriptionIterator();
                FieldDescription fd;
                String value;
                while (it2.hasNext()) {
                    fd = (FieldDescription) it2.next();
                    value = oi.getAttributeAsString(fd.getName());
                    // A missing value becomes the literal text null through string concatenation;
                    // present values are entity-encoded.
                    out.print(" " + fd.getName() + "='"+ (value == null ? null : encoder.encode(value)) +"'");
                }
                out.println(">");
                out.println("<DataDescription>");
                    // A fresh map for each BusinessObject keeps one object's field choices from
                    // affecting the next.
                    HashMap allFieldDescriptions = new HashMap();
                    writeTableDefinitions(o.getChildIterator());
                    writeFieldDefinitions(o.getChildIterator(), allFieldDescriptions);
                out.println("</DataDescription>");
                writeObjects(oi.getChildIterator(), allFieldDescriptions);
                out.println("</BusinessObject>");
            } else if (instCount > 1) {
                throw new DEXException("A BusinessObject exists with more that "+
                    "one instance type="+o.getName());
            }
        }
        out.println("</DEX>");
    }
}
