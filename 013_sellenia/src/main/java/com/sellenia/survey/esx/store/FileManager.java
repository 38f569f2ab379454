/*
 * Owns one base directory, either an existing one or a fresh temporary one, and resolves every
 * component name against it for reading, writing and listing. extract builds a manager on a new
 * temporary directory and writes each zip entry through the same output path that ordinary writes
 * use. Files written, or found at creation, are recorded in a set, and deleteAndClose removes the
 * whole directory tree.
 */
package com.sellenia.survey.esx.store;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class FileManager {

    private static final Logger LOGGER = Logger.getLogger(FileManager.class);

    private final File baseDirectory;
    /**
     * Grows as files and directories are written, or are found by create(File); nothing here
     * removes entries.
     */
    private final Set<File> files = new HashSet<>();

    public static FileManager extract(InputStream in) throws IOException {
        FileManager result = create();
        ZipInputStream zipIn = new ZipInputStream(in);
        ZipEntry current;
        // Example: with base /tmp/filemanager-ff, entry "../x" resolves to /tmp/x and is rejected.
        // Appending the separator also stops a sibling such as /tmp/filemanager-ff0 from matching
        // the prefix.
        while ((current = zipIn.getNextEntry()) != null) {
            // reject entries that would be written outside the base directory
            if (!result.getFile(current.getName()).getCanonicalPath()
                    .startsWith(result.baseDirectory.getCanonicalPath() + File.separator)) {
                throw new IOException("Entry outside target directory: " + current.getName());
            }
            if (current.isDirectory()) {
                File dir = result.getFile(current.getName());
                dir.mkdirs();
                result.register(dir);
                continue;
            }
            // Goes through openOutputStream, which creates missing parent folders, so a file entry
            // need not follow its directory entry. Closing the output leaves zipIn open for the
            // next entry.
            result.writeToFile(zipIn, current.getName());
        }
        return result;
    }

    public static FileManager create() throws IOException {
        return new FileManager(newTempDir());
    }

    public static FileManager create(File baseDirectory) {
        FileManager result = new FileManager(baseDirectory);
        // Records every file already under the directory, so an existing project is tracked like
        // an extracted one.
        result.files.addAll(FileUtils.listFilesDeep(baseDirectory));
        return result;
    }

    public FileManager(File baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    private void writeToFile(InputStream source, String targetFileName) throws FileNotFoundException, IOException {
        try (OutputStream out = openOutputStream(targetFileName)) {
            IOUtils.copy(source, out);
        }
    }

    private void register(File file) {
        files.add(file);
    }

    public File getBaseDirectory() {
        return baseDirectory;
    }

    public void deleteAndClose() {
        try {
            FileUtils.deleteDirectoryRecursively(baseDirectory.toPath());
        } catch (IOException e) {
            LOGGER.error("Directory can't be deleted: " + baseDirectory.toPath() + ", " + e);
        }
    }

    public File getFile(String name) {
        return new File(baseDirectory, name);
    }

    public File[] getInputStreams(final String prefix) {
        return listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The name is lowercased before the comparison, so the prefix must be lowercase to
                // match: "map" finds "MAP_1.png", while "Map" finds nothing.
                return name.toLowerCase().startsWith(prefix);
            }
        });
    }

    private static File newTempDir() throws IOException {
        File tempDir = FilePathsUtil.getTemporaryDirectoryPath().toFile();
        // Names use the current time in hex plus the attempt number: time 255 gives
        // filemanager-ff, then filemanager-100. mkdir fails on an existing name, so up to ten
        // names are tried before giving up.
        long time = System.currentTimeMillis();
        int maxRetryCount = 10;
        for (int i = 0; i < maxRetryCount; i++) {
            String dirName = "filemanager-" + Long.toHexString(time + i);
            File file = new File(tempDir, dirName);
            if (file.mkdir()) {
                return file;
            }
        }
        throw new IOException("Unable to create temporary directory.");
    }

    public OutputStream openOutputStream(String name) throws FileNotFoundException {
        File file = getFile(name);
        // mkdirs creates every missing level, so a nested name needs no ancestor to exist already.
        if (!file.getParentFile().equals(baseDirectory) && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            register(file.getParentFile());
        }
        // FileOutputStream truncates an existing file; registering it again has no effect because
        // files is a set.
        register(file);
        return new FileOutputStream(file);
    }

    public InputStream openInputStream(String name) throws FileNotFoundException {
        File file = getFile(name);
        // Checked first so that the exception carries the component name. A directory passes this
        // check, but FileInputStream then throws FileNotFoundException for it.
        if (!file.exists()) {
            throw new FileNotFoundException(name);
        }
        return new FileInputStream(getFile(name));
    }

    public File[] listFiles(FilenameFilter filenameFilter) {
        return baseDirectory.listFiles(filenameFilter);
    }

    public List<String> listEntries(String name) {
        List<String> results = new LinkedList<>();
        File dir = getFile(name);
        addEntries(dir, dir, results);
        return results;
    }

    private static void addEntries(File baseDir, File file, List<String> entries) {
        // The starting directory itself is not listed. A missing name or a plain file yields an
        // empty list, since neither is a directory.
        if (!baseDir.equals(file)) {
            String entryName = FileUtils.relativePathName(baseDir, file).replace(File.separatorChar, '/');
            entries.add(entryName);
        }
        if (file.isDirectory()) {
            // Walks depth-first and adds each entry before its children: comp/a/b.txt under comp
            // gives "a", then "a/b.txt".
            for (File childFile : file.listFiles()) {
                addEntries(baseDir, childFile, entries);
            }
        }
    }

}
