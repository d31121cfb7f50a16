/*
 * Rewrites WITSML .xsd files so their namespaces resolve to the local file system. Each file is
 * parsed with DynamicWitsmlParser, its root gets a targetNamespace and witsml prefix pointing at
 * the file's own directory plus the XML Schema namespaces, and the result is written back under
 * the original name. By default the original is first renamed with an .old suffix; the flag turns
 * that off and overwrites in place. main converts one fixed directory.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.xml.sax.InputSource;

public abstract class SchemaConverter {
	
	public static void convertSchemaDirectory(String aDirectoryName, boolean aDisableRename) throws Exception {
		
		File schemaDirectory = null;
		
		try {
			schemaDirectory = new File(aDirectoryName);
			if (! schemaDirectory.isDirectory()) {
				// Thrown only to reach the catch below, so a missing path and a plain file both
				// produce the same message.
				throw new Exception();
			}
		} catch (Exception x) {
			throw new Exception("Unable to read from provided schema file directory");
		}
		
		// Build a list of known structures
		File[] schema_files = schemaDirectory.listFiles(
								new FileFilter() {
									public boolean accept(File pathname) {
										return (pathname != null) && (pathname.getPath().toLowerCase().endsWith(".xsd"));
									}
								}
								);

		if ((schema_files == null) || (schema_files.length == 0)) {
			throw new Exception("Schema path found but contains no schema files.");
		} else {
			for (int i = 0; i < schema_files.length; i++) {
				// Files are converted one after another and the first failure stops the loop,
				// leaving earlier files already rewritten; backups end in ".xsd.old", so the .xsd
				// filter skips them on a later run.
				convertSchemaFile(schema_files[i].getPath(), aDisableRename);
			}
		}
		
		return;

	}
	
	public static void convertSchemaDirectory(String aDirectoryName) throws Exception {
		convertSchemaDirectory(aDirectoryName, false);
	}
	
	public static void convertSchemaFile(String aFileName, boolean aDisableRename) throws Exception {
	
		File schemaFile = null;
		String basePath = null;
		
		try {
			schemaFile = new File(aFileName);
			if (! schemaFile.exists()) {
				throw new Exception();
			} else {
				// Takes the directory part of the path: "/schemas/obj_well.xsd" gives "/schemas".
				// A bare file name with no separator makes lastIndexOf return -1, substring
				// throws, and the caller gets "Unable to open schema file".
				basePath = schemaFile.getPath().substring(0, schemaFile.getPath().lastIndexOf(java.io.File.separatorChar));
			}
		} catch (Exception x) {
			throw new Exception("Unable to open schema file: " + x.getMessage());
		}
		
		// Build a parser for the file (source)
		FileReader reader = new FileReader(schemaFile);
		InputSource source = new InputSource(reader);
		DynamicWitsmlParser parser = new DynamicWitsmlParser();
		WITSMLDocumentPart document = null;
		try {
			document = parser.parse(source);
		} catch (Exception x) {
			throw new Exception("Error occurred parsing schema file: " + x.getMessage());
		} finally {
			// The reader is closed whether or not parsing succeeded.
			reader.close();
		}
		
		// Set the required namespace attributes on the root element
		document.setAttribute("targetNamespace", "file://" + basePath);
		document.setAttribute("xmlns:witsml", "file://" + basePath);
		document.setAttribute("xmlns", "http://www.w3.org/2001/XMLSchema");
		document.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");

		// Now rename the original file and create the new one in it's place
		PrintWriter writer = null;
		if (! aDisableRename) {
			File newName = new File(basePath + File.separator + schemaFile.getName() + ".old");
			// If the rename fails, for example because an .old file already exists on a platform
			// where renameTo will not overwrite, the method throws before writing, leaving the
			// original untouched.
			if (! schemaFile.renameTo(newName)) {
				throw new Exception("Unable to move existing file to renamed file: " + basePath + File.separator + schemaFile.getName() + ".old");
			}
			schemaFile = new File(aFileName);
		}
		// With renaming disabled, FileWriter truncates and overwrites the original file directly.
		writer = new PrintWriter(new FileWriter(schemaFile));
		WITSMLDocumentPart.write(document, null, writer, false, false, true);
		writer.close();
		
		return;

	}
	
	public static void convertSchemaFile(String aFileName) throws Exception {
		convertSchemaFile(aFileName, false);
	}

	public static void main(String args[]) {
		try {
			convertSchemaDirectory("/root/code/schema", false);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
}
