/*
 * Copies the bundled example projects and report templates into their user locations once per
 * application version. A preference flag, whose key includes the version number, records that the
 * copy has been done. The flag is set only after both copies return without an IOException; after
 * an exception it stays unset, and the next call tries again.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.version.Version;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class ExampleProjectsUnbundler {

    private final Preferences preferences;
    private final String unbundledFlagKey;

    final private Logger log = Logger.getLogger(ExampleProjectsUnbundler.class);

    public ExampleProjectsUnbundler(Preferences preferences) {
        this.preferences = preferences;
        // Because the key contains the version number, a new version sees an unset flag and
        // unbundles again.
        this.unbundledFlagKey = "is_example_projects_unbundled_" + Version.getInstance().getVersionNumber();
    }

    public void unbundle(){
        if (!preferences.getBoolean(unbundledFlagKey, false)) {
            try {
                Path projectsAppBundlePath = FilePathsUtil.getExampleProjectsAppBundlePath();
                Path projectsLocationPath = FilePathsUtil.getExampleProjectsLocationPath();

                Path templatesAppBundlePath = FilePathsUtil.getReportTemplatesAppBundlePath();
                Path templatesLocationPath = FilePathsUtil.getReportTemplatesLocationPath();

                copyDirectoryContents(projectsAppBundlePath, projectsLocationPath);
                copyDirectoryContents(templatesAppBundlePath, templatesLocationPath);

                preferences.putBoolean(unbundledFlagKey, true);
            } catch (IOException e) {
                log.error("Could not copy example projects and report templates from app bundle", e);
            }
        }
        else {
            log.debug("skipping unbundling example projects and report templates, as they are unbundled already");
        }
    }


    /**
     * Copies only the top-level entries of the source, replacing existing files of the same name.
     * A subdirectory is copied by Files.copy as an empty directory, without its contents. If
     * either directory is missing, nothing is copied, and unbundle still sets the flag.
     */
    public void copyDirectoryContents(Path from, Path to) throws IOException {
        if (Files.exists(from)) {
            if (Files.exists(to)){
                DirectoryStream<Path> directoryStream = Files.newDirectoryStream(from);

                for (Path path : directoryStream) {
                    Files.copy(path, Paths.get(to.toFile().getAbsolutePath(), path.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
