/*
 * Sets the export dialog's defaults for exporting the selected map as an image. resetFields picks
 * a starting directory and builds a file name from the selected map's name plus, when one is
 * chosen, the selected heatmap type's name.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.EmptyHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.MapImageExportService;
import com.sellenia.util.text.TextUtil;

public class FileExportMapImageModel extends FileExportImageModel {
    private final ActiveMapSelection activeMapSelection;
    private final HeatmapSystem heatmapSystem;

    public FileExportMapImageModel(MapImageExportService mapImageExportService,
                                   RecentlyUsedFilesManager recentlyUsedFilesManager,
                                   ProjectService projectService,
                                   ActiveMapSelection activeMapSelection,
                                   HeatmapSystem heatmapSystem,
                                   ProgressListener progressListener) {
        super(recentlyUsedFilesManager, projectService, progressListener, mapImageExportService);
        this.activeMapSelection = activeMapSelection;
        this.heatmapSystem = heatmapSystem;
        // Called here and not from the base constructor because resetFields reads
        // activeMapSelection and heatmapSystem, which are only assigned after super returns.
        resetFields();
    }

    @Override
    public void resetFields() {
        String defaultDirectory = null;
        if (getProjectService().currentProjectHasLocalFile()) {
            defaultDirectory = getProjectService().getCurrentFile().getParent();
        }
        // The home directory covers a project without a local file and a file whose getParent
        // returns null. A recently used export directory that still exists takes precedence over
        // either.
        if (defaultDirectory == null) {
            defaultDirectory = System.getProperty("user.home");
        }
        getExportDirectory().set(getDefaultPath(getRecentlyUsedFilesManager()
                .getList(RECENTLY_USED_FILES_ID_DIR_EXPORT), defaultDirectory));

        HeatmapType selectedObject = heatmapSystem.getTypeSelection().getSelectedObject();
        // An EmptyHeatmapType means no suffix is added. Map "Floor 1" with heatmap "Signal" and
        // extension png gives makeValidFilename("Floor 1_Signal") + ".png"; with the empty type it
        // gives makeValidFilename("Floor 1") + ".png".
        boolean hasHeatmapType = !(selectedObject instanceof EmptyHeatmapType);
        getExportFileName().set(TextUtil.makeValidFilename(activeMapSelection.getSelectedObject().getName()
                + (hasHeatmapType ? "_" + selectedObject.getName() : ""))
                + "." + getFormatExtension().get());
    }
}
