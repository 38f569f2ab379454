/*
 * Unpacks a project stream into a fresh work directory and brings old formats up to date. extract
 * checks the recorded version: 0.1 is migrated to 1.0 into a second directory and then to 1.1 in
 * place, after which the first directory is deleted; 1.0 is migrated to 1.1 in place; any other
 * known version is returned unchanged. A null or unknown version has its directory deleted and
 * ends in an IOException. Cleanup failures are only logged.
 */
package com.sellenia.survey.esx;

import com.sellenia.survey.esx.migration.MigrationFrom0_1To1_0;
import com.sellenia.survey.esx.migration.MigrationFrom1_0To1_1;
import com.sellenia.survey.esx.projectdirectory.CleanUpException;
import com.sellenia.survey.esx.projectdirectory.ProjectDirectory;
import com.sellenia.survey.esx.projectdirectory.ProjectDirectoryFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class EsxService {
    private static final Logger LOG = Logger.getLogger(EsxService.class);

    public static File createWorkDir(File applicationWorkDir) {
        // The factory chooses a new directory location under the given application work directory.
        return ProjectDirectoryFactory.createProjectDirFile(applicationWorkDir);
    }

    public static ProjectDirectory createProjectDirectory(File applicationWorkDir) {
        ProjectDirectoryFactory projectDirectoryFactory = new ProjectDirectoryFactory();
        return projectDirectoryFactory.create(createWorkDir(applicationWorkDir));
    }

    public static ProjectDirectory from(InputStream in) throws IOException {
        return from(in, getTempDir());
    }

    private static File getTempDir() {
        // Overloads without a work directory fall back to the JVM temporary directory named by the
        // java.io.tmpdir property.
        return new File(System.getProperty("java.io.tmpdir"));
    }

    public static ProjectDirectory from(InputStream in, File applicationWorkDir) throws IOException {
        File newDir = createWorkDir(applicationWorkDir);
        ProjectDirectoryFactory factory = new ProjectDirectoryFactory();
        // The stream is unpacked into the newly chosen directory.
        return factory.from(newDir, in);
    }

    public static ProjectDirectory extract(InputStream in) throws IOException {
        return extract(in, getTempDir());
    }

    public static ProjectDirectory extract(InputStream in, File applicationWorkDir) throws IOException {
        ProjectDirectory directory = from(in, applicationWorkDir);

        // Calling equals on the literal tolerates a null project version.
        if ("0.1".equals(directory.getProjectVersion())) {
            try {
                MigrationFrom0_1To1_0 migrationPartOne = new MigrationFrom0_1To1_0(directory);
                // The 0.1 migration writes into a separate new directory rather than rewriting the
                // extracted one.
                ProjectDirectory newDir = createProjectDirectory(applicationWorkDir);

                migrationPartOne.migrate(newDir);

                MigrationFrom1_0To1_1 migrationPartTwo = new MigrationFrom1_0To1_1(newDir);

                // The 1.1 step then runs in place on the new directory, so a 0.1 project passes
                // through both migrations in order.
                migrationPartTwo.migrate();

                return newDir;

            } finally {
                try {
                    // Runs whether migration succeeds or throws, deleting the original 0.1 files;
                    // a cleanup failure is only logged so it can't replace the result or the
                    // migration's exception.
                    directory.clear();

                } catch (CleanUpException e) {
                    LOG.warn("error in deleting temporary files: " + e.getPrintableFileList());
                }
            }
        }

        if ("1.0".equals(directory.getProjectVersion())) {
            MigrationFrom1_0To1_1 migration = new MigrationFrom1_0To1_1(directory);

            migration.migrate();

            return directory;
        }

        // Reached for known versions other than 0.1 and 1.0, for example 1.1 through 2.0, which
        // need no migration here.
        if (versionIsSupported(directory.getProjectVersion())) {
            return directory;
        }

        // At this point, we know that we didn't understand the version string of the file.
        try {
            // The unreadable project's files are deleted before the exception so nothing is left
            // in the work directory.
            directory.clear();

        } catch (CleanUpException e) {
            LOG.warn("error in deleting temporary files: " + e.getPrintableFileList());
        }
        throw new IOException("Unknown file version");
    }

    private static boolean versionIsSupported(String version) {
        // A project with no recorded version is treated as unsupported.
        if (version == null) {
            return false;
        }
        return new EsxVersion(version).isKnown();
    }

}
