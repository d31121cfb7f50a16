/*
 * Holds chooser settings and builds a new JFileChooser from them on each selectFile call, so
 * changes apply to the next dialog. The settings are title, selection mode, filters and default
 * filter. selectFile shows an open dialog and returns the chosen file. It returns null when the
 * user cancels or the dialog closes with an error.
 */
package com.vallavio.aberdeen.util.swing;

import java.awt.Component;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * Generates file choosers for us
 */
@SuppressWarnings("all")
public final class FileChooserOptions {
    /**
     * Defaults to files only; setMode takes a JFileChooser selection-mode constant.
     */
    private int mode = JFileChooser.FILES_ONLY;
    private String title;
    private java.util.Vector<FileChooserFilter> filters;
    private FileChooserFilter defaultFilter;
    public FileChooserOptions(String title) {
        this.title = title;
    }
    public void addFilter(FileChooserFilter filt, boolean isDefault) {
        if (filters == null)
            filters = new Vector<FileChooserFilter>();
        filters.add(filt);
        if (isDefault)
            defaultFilter = filt;
    }
    /**
     * A non-null f is preselected in the dialog. The default filter is applied only if at least
     * one filter was added, so setDefaultFilter alone has no effect.
     */
    public File selectFile(Component parent, File f) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(title);
        fc.setFileSelectionMode(mode);
        if (filters != null) {
            int tot = filters.size();
            for (int i = 0; i < tot; ++i)
                fc.addChoosableFileFilter(filters.get(i));
            if (defaultFilter != null) {
                fc.setFileFilter(defaultFilter);
            }
        }
        if (f != null)
        	fc.setSelectedFile(f);
        int ret = fc.showOpenDialog(parent);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return fc.getSelectedFile();
    }
	
	public final int getMode() {
		return mode;
	}
	public final void setMode(int fileSelectionMode) {
		this.mode = fileSelectionMode;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
    public final FileChooserFilter getDefaultFilter() {
        return defaultFilter;
    }
    public final void setDefaultFilter(FileChooserFilter defaultFilter) {
        this.defaultFilter = defaultFilter;
    }
}
