/*
 * Chooser filter that accepts existing directories, so the user can navigate, and existing files
 * whose name ends with the extension. The match ignores case, so ext "XML" accepts "a.xml".
 */
package com.vallavio.aberdeen.util.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileChooserFilter extends FileFilter {
    private String extension;
    private String description;
    public FileChooserFilter(String ext, String desc) {
        extension = ext.toLowerCase();
        description = desc;
    }
    public boolean accept(File f) {
        return (f.exists() && (f.isDirectory() || (f.isFile() && f.getName().toLowerCase().endsWith(extension))));
    }
    public String getDescription() {
        return description;
    }
}
