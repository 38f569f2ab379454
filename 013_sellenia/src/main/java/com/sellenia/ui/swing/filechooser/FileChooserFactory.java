package com.sellenia.ui.swing.filechooser;

import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.sitesurvey.ui.file.JFXFileChooser;

import java.io.File;

/**
 * Creates the program's file choosers. Choosers given a list of recently used files start in the
 * folder of the latest one that still exists, else in the given folder.
 */
public enum FileChooserFactory {
    INSTANCE;

    /**
     * A chooser that starts at the path; with no path, where the platform chooses.
     */
    public FileChooser createFileChooser(String path) {
        return path == null ? new JFXFileChooser() : new JFXFileChooser(path);
    }

    public FileChooser createFileChooser(RecentlyUsedElementsList<FileEntry> recentlyUsed, File defaultDirectory) {
        for (FileEntry entry : recentlyUsed.listRecentlyUsedElements()) {
            File file = entry.getFile();
            if (file != null && file.exists()) {
                return new JFXFileChooser(file.isDirectory() ? file : file.getParentFile());
            }
        }
        return new JFXFileChooser(defaultDirectory);
    }

    /**
     * A chooser of folders that starts at the path.
     */
    public FileChooser createFolderChooser(String path) {
        FileChooser chooser = createFileChooser(path);
        chooser.setDirectorySelectionMode(true);
        return chooser;
    }

    public FileChooser createProjectFileChooser(RecentlyUsedElementsList<ProjectEntry> recentlyUsed, File defaultDirectory) {
        return new JFXFileChooser(defaultDirectory);
    }

    /**
     * A chooser for saving the project under its name in the folder.
     */
    public FileChooser createProjectFileChooser(RecentlyUsedElementsList<ProjectEntry> recentlyUsed, File defaultDirectory,
            String projectName) {
        FileChooser chooser = createProjectFileChooser(recentlyUsed, defaultDirectory);
        if (projectName != null) {
            chooser.setInitialFiles(new File(defaultDirectory, projectName));
        }
        return chooser;
    }
}
