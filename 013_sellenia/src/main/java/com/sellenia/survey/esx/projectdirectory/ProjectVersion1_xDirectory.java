/*
 * Maps a project onto one flat folder: each file path is resolved from the base directory on every
 * call. getProjectVersion reads the version file again on each call. clear deletes depth-first and
 * collects every file it could not delete before it throws. zipTo packs the folder recursively,
 * with entry names relative to the base.
 */
package com.sellenia.survey.esx.projectdirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An unpacked project of format 1.x or later: all entries lie directly in the folder.
 */
public class ProjectVersion1_xDirectory implements ProjectDirectory {

    private final File baseDirectory;

    public ProjectVersion1_xDirectory(File baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    @Override
    public File getBaseDirectory() {
        return baseDirectory;
    }

    @Override
    public String getProjectVersion() {
        // There is no caching, so a version rewritten by a migration is seen at once.
        return new EsxVersionChecker(baseDirectory).version();
    }

    @Override
    public File getProjectXmlFile() {
        return new File(baseDirectory, "project.xml");
    }

    @Override
    public File getProjectPropertiesFile() {
        return new File(baseDirectory, "project.properties");
    }

    @Override
    public void clear() throws CleanUpException {
        List<File> failed = new ArrayList<>();
        // Failures do not stop the walk; every path that could not be deleted is reported
        // together.
        delete(baseDirectory, failed);
        if (!failed.isEmpty()) {
            throw new CleanUpException(failed);
        }
    }

    private static void delete(File file, List<File> failed) {
        // Children are deleted before their folder, since File.delete cannot remove a folder that
        // still has contents.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, failed);
            }
        }
        // The exists check keeps a file that is already gone out of the failure list.
        if (file.exists() && !file.delete()) {
            failed.add(file);
        }
    }

    @Override
    public void zipTo(File file) throws IOException {
        // An existing target file is truncated and replaced.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
            zip(baseDirectory, "", zos);
        }
    }

    private static void zip(File directory, String prefix, ZipOutputStream zos) throws IOException {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A file under maps gets the entry name "maps/a.png". Empty folders produce no entry.
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                zip(child, name + "/", zos);
            } else {
                zos.putNextEntry(new ZipEntry(name));
                Files.copy(child.toPath(), zos);
                zos.closeEntry();
            }
        }
    }

    @Override
    public String toString() {
        return baseDirectory.toString();
    }
}
