/*
 * Builds a list of class-path roots once, when the class loads, and then enumerates the files and
 * directories under them. The roots are directories and zip/jar archives taken from the class
 * path, the boot class path, the archives inside the extension directories, and the jars that hold
 * META-INF/MANIFEST.MF resources; two roots with the same name are kept only once. A
 * ResourceIterator walks the roots in order and asks each root's PathComponent for its own
 * iterator, filtered by a package path and by a regex on the file name. In package mode the
 * iterators yield directories whose full name matches the regex. The per-root iterators do the
 * search inside hasNext and store the match, so next must follow each hasNext.
 */
package com.vallavio.aberdeen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ClassPathUtil {
    /**
     * Eager singleton: the constructor scans every root and opens every archive, so the first use
     * of ClassPathUtil pays that cost.
     */
    public static ClassPathUtil UTIL = new ClassPathUtil();

    /**
     * Ordered PathComponent roots. Insertion order is search order, and addPathComponent keeps the
     * names unique.
     */
    private Vector paths = new Vector();

    private ClassPathUtil() {
        // Order matters: because later duplicates are dropped by name, a root keeps the position
        // of its first source. Only the extension directories are expanded into their archives.
        addPaths(System.getProperty("java.class.path"), false);
        addPaths(System.getProperty("sun.boot.class.path"), false);
        addPaths(System.getProperty("java.ext.dirs"), true);
        addManifestPaths();
    }

    /**
     * Splits a path-separator list and turns each existing token into a root. Empty and
     * nonexistent tokens are skipped. An IOException, such as a file that is not a valid zip, is
     * printed and skips that token. Inside an extension directory, it also skips the archives
     * after the failing one in that listing, because the try encloses the whole loop.
     */
    private void addPaths(String paths, boolean extensions) {
        if (paths != null) {
            StringTokenizer path = new StringTokenizer(paths, File.pathSeparator);

            while (path.hasMoreElements()) {
                String name = path.nextToken();

                if (name.length() > 0) {
                    try {
                        File file = new File(name);

                        if (file.exists()) {
                            if (file.isDirectory()) {
                                // Extension directories contribute every zip/jar they contain
                                if (extensions) {
                                    String[] jars = file.list(new FilenameFilter() {
                                                                  public boolean accept(File dir, String name) {
                                                                      // Lower-cased so that ".JAR" and ".Zip" are accepted
                                                                      // as well.
                                                                      name = name.toLowerCase();

                                                                      return name.endsWith(".zip") || name.endsWith(".jar");
                                                                  }
                                                              });

                                    // File.list returns null when the directory cannot be read.
                                    if (jars != null) {
                                        for (int i = 0; i < jars.length; i++) {
                                            File jar = new File(file.getAbsoluteFile()+File.separator+jars[i]);

                                            // Excludes directories whose names happen to end in
                                            // ".jar" or ".zip".
                                            if (jar.exists() && jar.isFile()) {
                                                addPathComponent(new JarPathComponent(new ZipFile(jar)));
                                            }
                                        }
                                    }
                                } else {
                                    // Stored with the name exactly as it was given, possibly
                                    // relative. Deduplication compares strings, so "classes" and
                                    // "./classes" would both be added.
                                    addPathComponent(new DirectoryPathComponent(name));
                                }
                            } else {
                                // Any existing non-directory is opened as a zip, whatever its
                                // extension.
                                addPathComponent(new JarPathComponent(new ZipFile(file)));
                            }
                        }
                    } catch (IOException e) {
                        System.err.println("Invalid path component: "+name);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Looks up every META-INF/MANIFEST.MF visible to this class's loader and opens the archive
     * behind each "jar:file:" URL; other URL forms are ignored. Example:
     * "jar:file:/opt/lib/a.jar!/META-INF/MANIFEST.MF" has start 9 and pos at the '!', so the
     * archive path is "/opt/lib/a.jar".
     */
    private void addManifestPaths() {
        Enumeration manifests = null;

        try {
            manifests = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");
        } catch (IOException e) {
            System.err.println("Cannot locate any Manifest.mf resources");
            e.printStackTrace();
        }

        if (manifests != null) {
            while (manifests.hasMoreElements()) {
                URL url = (URL)manifests.nextElement();

                try {
                    String name = url.toExternalForm();

                    if (name.startsWith("jar:file:")) {
                        int pos = name.indexOf('!');

                        // "jar:file:" is 9 characters, so pos > 9 requires at least one path
                        // character before the '!'.
                        if (pos > 9) {
                            int start = 9;

                            // Skip the leading slash before a drive letter, e.g. "/C:/..."
                            if (name.charAt(start) == '/' && name.charAt(start+2) == ':') {
                                start++;
                            }

                            // Turns escapes such as "%20" back into the characters of the file
                            // name.
                            name = URLDecoder.decode(name.substring(start, pos), "UTF8");

                            File file = new File(name);

                            if (file.exists() && file.isFile()) {
                                addPathComponent(new JarPathComponent(new ZipFile(file)));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure here skips only this manifest URL.
                    System.err.println("Invalid path component: "+url);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear scan by name, so the first root with a given name wins. A JarPathComponent's name is
     * the path its ZipFile was opened with.
     */
    private void addPathComponent(PathComponent path) {
        int pathCount = paths.size();
        String name = path.getName();

        for (int i = 0; i < pathCount; i++) {
            if (((PathComponent)paths.get(i)).getName().equals(name)) {
                return;
            }
        }

        paths.add(path);
    }

    public Iterator getClassPathIterator() {
        // Yields PathComponent objects from the live root list.
        return paths.iterator();
    }

    public Iterator getResourceIterator(String packageName, String filename, boolean recurse) {
        // packageName is a slash-separated directory relative to each root, such as
        // "com/vallavio/aberdeen/interop". filename is a regex matched against the bare file name.
        // A null in either disables that filter, and recurse extends the package match to
        // subdirectories.
        return new ResourceIterator(paths.iterator(), packageName, filename, false, recurse);
    }

    /**
     * In package mode the regex is matched against the whole directory name, such as
     * "com/vallavio/aberdeen/.*". Jar directory entries end in '/', while directory names have
     * no trailing slash.
     */
    public Iterator getPackageIterator(String filename) {
        // A null package name and recurse true make every directory of every root a candidate.
        return new ResourceIterator(paths.iterator(), null, filename, true, true);
    }

    /**
     * Diagnostic: prints the roots, the HTML files under one package, the .class counts split by
     * whether the name contains '$' and whether it lies under com/vallavio/aberdeen, and the
     * matching package directories.
     */
    public static void main(String[] args) {
        PathComponent path;
        ResourceEntry resource;
        Iterator paths;

        paths = UTIL.getClassPathIterator();

        System.out.println("Class path parts:");

        while (paths.hasNext()) {
            path = (PathComponent)paths.next();
            System.out.println(path.getName());
        }

        System.out.println();
        System.out.println();

        Iterator resources = UTIL.getResourceIterator("com/vallavio/aberdeen/interop/WITSMLSubscription", ".*\\.html", true);

        System.out.println("Available HTML Resources:");

        while (resources.hasNext()) {
            resource = (ResourceEntry)resources.next();
            System.out.println(resource.getName());
        }

        System.out.println();
        System.out.println();

        Iterator classes = UTIL.getResourceIterator(null, ".*\\.class", true);
        int normalClasses = 0;
        int innerClasses = 0;
        int abdnClasses = 0;
        int abdnInnerClasses = 0;

        while (classes.hasNext()) {
            resource = (ResourceEntry)classes.next();
            // Names containing '$' are counted as inner classes.
            if (resource.getName().indexOf('$') == -1) {
                if (resource.getName().startsWith("com/vallavio/aberdeen")) {
                    abdnClasses++;
                }
                normalClasses++;
            } else {
                if (resource.getName().startsWith("com/vallavio/aberdeen")) {
                    abdnInnerClasses++;
                }
                innerClasses++;
            }
        }

        System.out.println("Available Named Classes: "+normalClasses);
        System.out.println("Available Named InnerClass Classes: "+innerClasses);
        System.out.println("Available Paradigm(abdn) Named Classes: "+abdnClasses);
        System.out.println("Available Paradigm(abdn) Named InnerClass Classes: "+abdnInnerClasses);
        System.out.println();
        System.out.println();

        Iterator packages = UTIL.getPackageIterator("com/vallavio/aberdeen/.*");

        System.out.println("Paradigm(abdn) packages:");

        while (packages.hasNext()) {
            resource = (ResourceEntry)packages.next();
            System.out.println(resource.getName());
        }

        System.out.println();
        System.out.println();
    }

    /**
     * One class-path root. ResourceIterator builds one Matcher per walk and hands it to each root
     * in turn, and the root iterators reset it for every candidate.
     */
    public abstract class PathComponent {
        public abstract Iterator getResourceIterator(String path, Matcher filter, boolean packages, boolean recurse);
        public abstract String getName();

        public String toString() {
            return getName();
        }
    }

    /**
     * Root backed by a ZipFile that stays open while this object exists. Every stream it yields
     * comes from that file.
     */
    private final class JarPathComponent extends PathComponent {
        private ZipFile jar;

        protected JarPathComponent(ZipFile jar) {
            this.jar = jar;
        }

        public String getName() {
            return jar.getName();
        }

        public Iterator getResourceIterator(String path, Matcher filter, boolean packages, boolean recurse) {
            // Each call starts a fresh enumeration of all entries, and filtering happens lazily in
            // hasNext.
            return new JarIterator(jar.entries(), path, filter, packages, recurse);
        }

        private final class JarIterator implements Iterator {
            private Enumeration entries;
            private String path;
            private Matcher filter;
            private boolean packages;
            private boolean recurse;
            /**
             * Entry found by the last hasNext. next returns it without advancing, so each hasNext
             * consumes entries and next repeats the stored match until hasNext runs again.
             */
            private ZipResourceEntry match = null;

            protected JarIterator(Enumeration entries, String path, Matcher filter, boolean packages, boolean recurse) {
                this.entries = entries;
                this.path = path;
                this.filter = filter;
                this.packages = packages;
                this.recurse = recurse;
            }

            public boolean hasNext() {
                ZipEntry entry;
                int pos;

                while (entries.hasMoreElements()) {
                    entry = (ZipEntry)entries.nextElement();

                    // Package mode looks only at directory entries and matches their full name,
                    // which ends in '/'. For example, "com/vallavio/aberdeen/util/" matches
                    // "com/vallavio/aberdeen/.*". The path argument is not applied here.
                    if (packages) {
                        if (entry.isDirectory()) {
                            if (filter != null) {
                                filter.reset(entry.getName());
                                if (!filter.matches()) {
                                    continue;
                                }
                            }

                            match = new ZipResourceEntry(entry);

                            return true;
                        }
                    } else if (!entry.isDirectory()) {
                        String name = entry.getName();

                        // Without recurse, the parent directory must equal path exactly. With path
                        // "a/b", "a/b/C.class" passes but "a/b/c/D.class" does not. An entry with
                        // no '/' never passes a non-null path.
                        if (path != null) {
                            if (!recurse) {
                                if ((pos = name.lastIndexOf('/')) == -1 || !name.substring(0, pos).equals(path)) {
                                    continue;
                                }
                            } else if (!name.startsWith(path.endsWith("/") ? path : path+"/")) {
                                continue;
                            }
                        }

                        if (filter != null) {
                            // Only the last segment is tested, so "a/b/page.html" is matched as
                            // "page.html".
                            if ((pos = name.lastIndexOf('/')) != -1) {
                                name = name.substring(pos+1);
                            }

                            filter.reset(name);
                            if (!filter.matches()) {
                                continue;
                            }
                        }

                        match = new ZipResourceEntry(entry);

                        return true;
                    }
                }

                // Clearing the match makes a later next throw NoSuchElementException.
                match = null;
                return false;
            }

            public Object next() {
                if (match == null) {
                    throw new NoSuchElementException();
                } else {
                    return match;
                }
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        }

        /**
         * The name is the full entry name with '/' separators. Each getStream call opens a new
         * stream from the shared ZipFile.
         */
        private final class ZipResourceEntry extends ResourceEntry {
            private ZipEntry entry;

            protected ZipResourceEntry(ZipEntry entry) {
                this.entry = entry;
            }

            public String getName() {
                return entry.getName();
            }

            public InputStream getStream() throws IOException {
                return jar.getInputStream(entry);
            }
        }
    }

    /**
     * Directory root, named by the path string exactly as it appeared on the class path.
     */
    private final class DirectoryPathComponent extends PathComponent {
        private String directory;

        protected DirectoryPathComponent(String directory) {
            this.directory = directory;
        }

        public String getName() {
            return directory;
        }

        public Iterator getResourceIterator(String path, Matcher filter, boolean packages, boolean recurse) {
            return new DirectoryIterator(path, filter, packages, recurse);
        }

        /**
         * Depth-first walk over an explicit stack. The stack holds both directories still to be
         * listed and files already accepted; popping a non-directory returns it as the match.
         */
        private final class DirectoryIterator implements Iterator {
            private Stack files = new Stack();
            private Matcher filter = null;
            private boolean packages = false;
            private boolean recurse = true;
            /**
             * Package-mode candidate holder. When a directory is rejected, the holder is
             * retargeted with setFile instead of being reallocated. When a directory is accepted,
             * the holder becomes the match and is cleared, so the next candidate gets a new
             * object.
             */
            private FileResourceEntry test = null;
            private FileResourceEntry match = null;

            /**
             * With a path, the walk starts at root/path written with platform separators; if that
             * directory is missing, the stack stays empty and nothing is yielded. Without a path,
             * the walk starts at the root and always recurses, ignoring the recurse argument.
             */
            protected DirectoryIterator(String path, Matcher filter, boolean packages, boolean recurse) {
                this.filter = filter;
                this.packages = packages;

                if (path != null) {
                    File path2 = new File(directory+File.separator+path.replace('/', File.separatorChar));

                    if (path2.exists() && path2.isDirectory()) {
                        files.push(path2);
                        this.recurse = recurse;
                    }
                } else {
                    files.push(new File(directory));
                    this.recurse = true;
                }
            }

            /**
             * For each listed directory, subdirectories are pushed first and matching files are
             * pushed on top of them. A directory's files therefore come out, in reverse listing
             * order, before its subdirectories are explored.
             */
            public boolean hasNext() {
                File dir;
                File[] fileList;
                int i;

                while (!files.empty()) {
                    dir = (File)files.pop();

                    if (!dir.isDirectory()) {
                        match = new FileResourceEntry(dir);
                        return true;
                    }

                    // listFiles returns null when listing fails, and that directory is then
                    // skipped.
                    fileList = dir.listFiles();

                    if (fileList != null) {
                        // Without recurse, only the starting directory is listed.
                        if (recurse) {
                            for (i = 0; i < fileList.length; i++) {
                                if (fileList[i].isDirectory()) {
                                    files.push(fileList[i]);
                                }
                            }
                        }

                        if (!packages) {
                            for (i = 0; i < fileList.length; i++) {
                                if (fileList[i].isFile()) {
                                    if (filter != null) {
                                        filter.reset(fileList[i].getName());
                                        if (filter.matches()) {
                                            files.push(fileList[i]);
                                        }
                                    } else {
                                        files.push(fileList[i]);
                                    }
                                }
                            }

                            // Goes back to pop the files that were just pushed.
                            continue;
                        } else {
                            if (test != null) {
                                test.setFile(dir);
                            } else {
                                test = new FileResourceEntry(dir);
                            }

                            if (filter != null) {
                                // Matches the directory's relative name without a trailing slash,
                                // such as "com/vallavio/aberdeen/util". The starting root itself
                                // is also a candidate, with an empty name.
                                filter.reset(test.getName());
                            }

                            if (filter == null || filter.matches()) {
                                match = test;
                                test = null;

                                return true;
                            }
                        }
                    }
                }

                match = null;
                return false;
            }

            public Object next() {
                if (match == null) {
                    throw new NoSuchElementException();
                } else {
                    return match;
                }
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        }

        /**
         * Wraps a File under this root. setFile lets the package-mode holder point at a new
         * directory.
         */
        private final class FileResourceEntry extends ResourceEntry {
            private File file;

            protected FileResourceEntry(File file) {
                setFile(file);
            }

            protected void setFile(File file) {
                this.file = file;
            }

            public String getName() {
                // Strips the root's path by length and turns backslashes into '/'. Example: with
                // root "classes", "classes/com/x/A.class" becomes "/com/x/A.class", and then
                // "com/x/A.class" once the leading slash is dropped.
                String s = file.getPath().substring(new File(directory).getPath().length()).replace('\\', '/');

                if (s.length() > 0 && s.charAt(0) == '/') {
                    s = s.substring(1);
                }

                return s;
            }

            public InputStream getStream() throws IOException {
                // Each call opens a new stream, which the caller must close.
                return new FileInputStream(file);
            }
        }
    }

    /**
     * Chains the per-root iterators. first walks the roots, and second is the current root's
     * iterator, or null between roots.
     */
    private final class ResourceIterator implements Iterator {
        private String packageName;
        private boolean packages;
        private boolean recurse;
        private Matcher filter;

        private Iterator first;
        private Iterator second;

        protected ResourceIterator(Iterator paths, String packageName, String regex, boolean packages, boolean recurse) {
            first = paths;
            this.packageName = packageName;
            this.packages = packages;
            this.recurse = recurse;

            if (regex != null) {
                filter = Pattern.compile(regex).matcher("");
            }
        }

        /**
         * Fetches the next root's iterator when there is none and drops the current one once it is
         * exhausted. Setting first to null at the end makes later calls return false at once.
         * Since this delegates to the root's hasNext, the same hasNext/next alternation applies.
         */
        public boolean hasNext() {
            while (true) {
                if (first == null)
                    return false;

                if (second == null) {
                    if (!first.hasNext()) {
                        first = null;
                        return false;
                    }

                    second = ((PathComponent)first.next()).getResourceIterator(packageName, filter, packages, recurse);
                }

                if (second != null) {
                    if (second.hasNext()) {
                        return true;
                    } else {
                        second = null;
                    }
                }
            }
        }

        public Object next() {
            // second is null before the first hasNext and after exhaustion.
            if (second == null)
                throw new NoSuchElementException();

            return second.next();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * One found file or directory, with a slash-separated name relative to its root and a new
     * stream on each call.
     */
    public abstract class ResourceEntry {
        public abstract String getName();
        public abstract InputStream getStream() throws IOException;
    }

}
