/*
 * Tests ProjectExaminer.isEsxFile and isEsxFolder on files created in a temporary folder. zipWith
 * writes real zip archives whose entries hold one byte each, so the examiner sees valid zips and
 * the entry names decide the outcome. Plain text and a truncated zip cover inputs that are not
 * readable archives.
 */
package com.sellenia.sitesurvey.project.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.sitesurvey.project.json.ProjectComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Which files the program takes for projects: an .esx is a zip with a project descriptor; a damaged or foreign
 * file is refused.
 */
public class ProjectExaminerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File zipWith(String name, String... entries) throws IOException {
        File file = folder.newFile(name);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zos.putNextEntry(new ZipEntry(entry));
                // Each entry holds one byte, even the XML ones, and such files are still accepted,
                // so recognition rests on entry names.
                zos.write('{');
                zos.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void projectsOfBothFormatsAreRecognised() throws Exception {
        assertTrue(ProjectExaminer.isEsxFile(zipWith("new.esx", ProjectComponent.getFloorPlansComponent(), ProjectComponent.getProjectComponent())));
        // Old-format projects hold project.xml instead of the newer components.
        assertTrue(ProjectExaminer.isEsxFile(zipWith("old.esx", "project.xml", "survey-1.xml")));
    }

    @Test
    public void damagedOrForeignFilesAreRefused() throws Exception {
        // A valid zip without a project entry is refused.
        assertFalse(ProjectExaminer.isEsxFile(zipWith("other.zip", "readme.txt")));

        File text = folder.newFile("notes.esx");
        Files.write(text.toPath(), "not a project".getBytes("UTF-8"));
        assertFalse(ProjectExaminer.isEsxFile(text));

        File project = zipWith("cut.esx", ProjectComponent.getProjectComponent(), ProjectComponent.getFloorPlansComponent());
        byte[] bytes = Files.readAllBytes(project.toPath());
        File truncated = folder.newFile("truncated.esx");
        // Only the first 20 bytes remain, fewer than one zip entry header needs, so the archive
        // cannot be read.
        Files.write(truncated.toPath(), java.util.Arrays.copyOf(bytes, 20));
        assertFalse(ProjectExaminer.isEsxFile(truncated));
    }

    @Test
    public void projectFolderIsRecognisedByItsDescriptor() throws Exception {
        File projectFolder = folder.newFolder("opened");
        assertFalse(ProjectExaminer.isEsxFolder(projectFolder));
        assertTrue(new File(projectFolder, ProjectComponent.getProjectComponent()).createNewFile());
        assertTrue(ProjectExaminer.isEsxFolder(projectFolder));
        // The descriptor file itself is not a folder, so isEsxFolder returns false for it.
        assertFalse(ProjectExaminer.isEsxFolder(new File(projectFolder, ProjectComponent.getProjectComponent())));
    }
}
