/*
 * Export model for a single note image: it hands the base class a NoteImageExportService built
 * from the given BufferedImage. resetFields picks the first existing recent export directory, or
 * else the current project file's parent, or else user.home. It names the file after "NoteImage"
 * made valid by TextUtil, plus the current format extension.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.MapImageExportService;
import com.sellenia.util.text.TextUtil;

import java.awt.image.BufferedImage;

public class FileExportNoteImageModel extends FileExportImageModel {

    public FileExportNoteImageModel(MapImageExportService mapImageExportService, RecentlyUsedFilesManager recentlyUsedFilesManager, ProjectService projectService, ProgressListener progressListener, BufferedImage noteImage) {
        super(recentlyUsedFilesManager, projectService, progressListener, new NoteImageExportService(noteImage));
        // Called after super, so the fields already hold defaults when the constructor returns.
        resetFields();
    }

    @Override
    public void resetFields() {
        String currentDirectory = getProjectService().getCurrentFile().getParent();
        // getParent returns null when the project file path has no parent component.
        if (currentDirectory == null) {
            currentDirectory = System.getProperty("user.home");
        }
        getExportDirectory().set(getDefaultPath(getRecentlyUsedFilesManager().getList(RECENTLY_USED_FILES_ID_DIR_EXPORT), currentDirectory));
        getExportFileName().set(TextUtil.makeValidFilename("NoteImage") + "." + getFormatExtension().get());
    }

}
