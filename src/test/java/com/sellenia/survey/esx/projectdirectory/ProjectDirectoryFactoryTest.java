/*
 * Builds small zip archives in memory, unpacks them with ProjectDirectoryFactory into temporary
 * folders and checks the resulting ProjectDirectory. One test unpacks a project, zips it back to a
 * file and unpacks that file again. Another puts a directory entry after a file that sits inside
 * it. The last gives an archive with no version entry, which yields the shared
 * NullProjectDirectory instance.
 */
package com.sellenia.survey.esx.projectdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Unpacking an .esx: a project is unpacked with its version; an archive without a version entry is refused.
 */
public class ProjectDirectoryFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments alternate between entry name and content, so an odd count fails at i + 1. For
     * example, zip("version", "1.13\n") gives one entry named version that holds five UTF-8 bytes.
     */
    private static InputStream zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the end of the archive, so toByteArray must come
        // after this try block or the bytes would not form a complete zip.
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zos.putNextEntry(new ZipEntry(namesAndContents[i]));
                zos.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void projectIsUnpackedAndPackedAgain() throws Exception {
        File dir = new File(folder.getRoot(), "unpacked");
        ProjectDirectory project = new ProjectDirectoryFactory().from(dir, zip("version", "1.13\n", "project.xml", "<project/>"));

        assertEquals("1.13", project.getProjectVersion());
        assertTrue(project.getProjectXmlFile().isFile());

        File esx = folder.newFile("again.esx");
        project.zipTo(esx);
        File dir2 = new File(folder.getRoot(), "again");
        try (InputStream in = new FileInputStream(esx)) {
            assertEquals("1.13", new ProjectDirectoryFactory().from(dir2, in).getProjectVersion());
        }

        // clear is expected to remove the unpacked folder itself, not only its contents.
        project.clear();
        assertTrue(!dir.exists());
    }

    @Test
    public void directoryEntryListedAfterItsFileIsUnpacked() throws Exception {
        File dir = new File(folder.getRoot(), "dirlast");
        // "images/" comes after "images/map-1.png", so the file's parent folder has to be made
        // before its directory entry is reached; the file is still expected to be unpacked.
        ProjectDirectory project = new ProjectDirectoryFactory().from(dir,
                zip("version", "1.13\n", "images/map-1.png", "png", "images/", ""));

        assertEquals("1.13", project.getProjectVersion());
        assertTrue(new File(dir, "images/map-1.png").isFile());
    }

    @Test
    public void archiveWithoutVersionIsNotAProject() throws Exception {
        File dir = new File(folder.getRoot(), "foreign");
        assertSame(NullProjectDirectory.INSTANCE, new ProjectDirectoryFactory().from(dir, zip("readme.txt", "hello")));
    }
}
