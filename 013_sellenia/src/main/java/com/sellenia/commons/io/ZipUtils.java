/*
 * Helpers for reading, rewriting and extracting zip archives with the java.util.zip streams. Reads
 * scan a ZipInputStream entry by entry: openFromZip stops at a named entry and hands back the
 * positioned stream, zipToMap loads every entry into memory, and unzip writes entries to disk
 * through resolveEntry. addToZipFile rebuilds the archive in a temporary file, copying the old
 * entries and then writing the new one, and then swaps that file in for the original. Most methods
 * leave closing to the caller, but addToZipFile, the File overloads and getEntryNames close what
 * they open.
 */
package com.sellenia.commons.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Returns the same ZipInputStream, positioned so that reads yield the first entry with exactly
     * this name until that entry ends; closing it also closes the stream it wraps. With no match
     * the stream is read to its end, left open, and IllegalArgumentException is thrown rather than
     * IOException.
     */
    public static InputStream openFromZip(InputStream in, String entryName) throws IOException {
        ZipInputStream zipIn = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zipIn.getNextEntry()) != null) {
            if (entry.getName().equals(entryName)) return zipIn;
        }
        throw new IllegalArgumentException("entry " + entryName + " not found");
    }

    public static void zipFileIntoStream(File file, ZipOutputStream zout) throws IOException {
        // The entry name is only the file's last path component, so folders are flattened; zout
        // stays open for further entries.
        zout.putNextEntry(new ZipEntry(file.getName()));
        com.sellenia.commons.io.IOUtils.copy(file, zout);
        zout.closeEntry();
    }

    public static void writeEntry(ZipOutputStream target, String entryName, InputStream entrySource) throws IOException {
        target.putNextEntry(new ZipEntry(entryName));
        com.sellenia.commons.io.IOUtils.copy(entrySource, target);
        target.closeEntry();
    }

    /**
     * A missing entry surfaces as the IllegalArgumentException from openFromZip.
     */
    public static String readEntryToString(InputStream in, String entryName) throws IOException {
        return IOUtils.readString(openFromZip(in, entryName));
    }

    public static void addToZipFile(File zipFile, String newEntryName, File newEntryFile) throws IOException {
        InputStream in = com.sellenia.commons.io.IOUtils.createDefaultInputStream(newEntryFile);
        // The stream opened here is closed even if rewriting the archive fails.
        try {
            addToZipFile(zipFile, newEntryName, in);
        } finally {
            in.close();
        }
    }

    public static void addToZipFile(File zipFile, String newEntryName,
            InputStream newEntrySource) throws IOException, FileNotFoundException {
        File newFile = com.sellenia.commons.io.IOUtils.createTempFile(zipFile);
        ZipInputStream zin = new ZipInputStream(com.sellenia.commons.io.IOUtils.createDefaultInputStream(zipFile));
        try {
            ZipOutputStream zout = new ZipOutputStream(com.sellenia.commons.io.IOUtils.createDefaultOutputStream(newFile));
            try {
                ZipEntry entry;
                // Every existing entry named newEntryName is skipped, including duplicates, so the
                // new content replaces it and always ends up as the last entry.
                while ((entry = zin.getNextEntry()) != null) {
                    if (!entry.getName().equals(newEntryName)) {
                        // The reused entry still carries the compressed size from the source
                        // archive; recompressing can give a different size, which ZipOutputStream
                        // would reject for a deflated entry.
                        entry.setCompressedSize(-1);
                        zout.putNextEntry(entry);
                        com.sellenia.commons.io.IOUtils.copy(zin, zout);
                    }
                }
                writeEntry(zout, newEntryName, newEntrySource);
            } finally {
                // The inner finally closes the output before the outer one closes the input.
                zout.close();
            }
        } finally {
            zin.close();
        }
        // Both streams are closed before the original is deleted, since an open handle can block
        // deleting or renaming on some platforms. A failed delete or rename is printed to
        // System.err; if the archive is then missing from its path, an IOException is thrown.
        delete(zipFile);
        renameTo(newFile, zipFile);
        if (!zipFile.exists()) {
            throw new IOException("archive " + zipFile + " is missing; its contents remain in " + newFile);
        }
    }

    private static void renameTo(File existingFile, File newFile) {
        if (!existingFile.renameTo(newFile)) {
            System.err.println("erorr renaming " + existingFile + " to " + newFile);
        }
    }

    private static void delete(File file) {
        if (!file.delete()) {
            System.err.println("error deleting " + file);
        }
    }

    /**
     * LinkedHashMap keeps archive order; a repeated name keeps its first position but the last
     * entry's bytes. The caller's stream is not closed here.
     */
    public static Map<String, byte[]> zipToMap(InputStream in) throws IOException {
        Map<String, byte[]> result = new LinkedHashMap<String, byte[]>();
        ZipInputStream zin = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zin.getNextEntry()) != null) {
            result.put(entry.getName(), IOUtils.readToByteArray(zin));
        }
        return result;
    }

    /**
     * The file stream is closed whether reading succeeds or throws.
     */
    public static Map<String, byte[]> zipToMap(File zipFile) throws IOException {
        InputStream in = com.sellenia.commons.io.IOUtils.createDefaultInputStream(zipFile);
        try {
            return zipToMap(in);
        } finally {
            in.close();
        }
    }

    /** Unzips the input stream into the given directory
     * @param pInput the stream containing the zipped data
     * @param pTargetDir the directory where the zipped data is placed when unpacked
     * @param pCloseInputStreamAfterComplete whether to close the InputStream after completing 
     * @throws IOException if unzipping fails 
     */
    public static void unzip(ZipInputStream pInput, File pTargetDir, boolean pCloseInputStreamAfterComplete) throws IOException {
        try {
            ZipEntry zipEntry = pInput.getNextEntry();
            while (zipEntry != null) {
                //for each entry to be extracted
                if (zipEntry.isDirectory()) {
                    File dir = resolveEntry(pTargetDir, zipEntry.getName());
                    // mkdirs returns false when the folder already exists, so the isDirectory
                    // check keeps an existing folder from counting as a failure.
                    if (!dir.mkdirs() && !dir.isDirectory()) { throw new IOException("Failed to create directory " + dir.getAbsolutePath()); }
                } else {
                    File file = resolveEntry(pTargetDir, zipEntry.getName());
                    // Parents are created for files whose folder entries are absent or come later;
                    // a failed mkdirs shows up when the FileOutputStream is opened.
                    if (!(file.getParentFile().exists())) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream fileStream = null;
                    try {
                        fileStream = new FileOutputStream(file);
                        // Copying from pInput stops at the end of the current entry, not the end
                        // of the archive.
                        com.sellenia.commons.io.IOUtils.copy(pInput, fileStream);
                    } finally {
                        if (fileStream != null) {
                            fileStream.close();
                        }
                    }
                }
                zipEntry = pInput.getNextEntry();
            }
        } finally {
            // When the flag is false the caller still owns pInput and must close it.
            if (pCloseInputStreamAfterComplete) {
                pInput.close();
            }
        }
    }

    /** Resolves an entry name inside the target directory, rejecting names that point outside it. */
    private static File resolveEntry(File targetDir, String entryName) throws IOException {
        File file = new File(targetDir, entryName);
        // Canonical paths resolve "..". For example, with target /data/out, the entry "../etc/x"
        // becomes /data/etc/x, which does not start with "/data/out/" and is rejected.
        String targetPath = targetDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so that a sibling such as /data/outside is not accepted by the
        // prefix /data/out; a name resolving to the target itself is allowed.
        if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return file;
    }

    /**
     * The stream is always closed, even on failure; the HashSet drops order and repeated names.
     */
    public static Set<String> getEntryNames(ZipInputStream in) throws IOException {
        Set<String> result = new HashSet<String>();

        try {
            ZipEntry entry = null;
            while ((entry = in.getNextEntry()) != null) {
                result.add(entry.getName());
            }
        } finally {
            in.close();
        }
        return result;
    }

    public static Set<String> getEntryNames(File file) throws IOException {
        Set<String> result = new HashSet<String>();

        ZipFile zipFile = null;
        try {
            // ZipFile reads the names from the archive's central directory instead of scanning the
            // entry data.
            zipFile = new ZipFile(file);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                result.add(entry.getName());
            }
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
        return result;
    }
}
