/*
 * Provides the action that opens the map image export dialog. Its constructor passes the
 * superclass a condition from the helper, named for an active survey recorder, a selected crop
 * tool, a locked application or no selected map. When fired, it builds a new export model from the
 * injected services and the current map selection, then shows the export view. Both steps run on
 * the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.MapImageExportService;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class FileExportImageAction extends DisableableAction {

    /**
     * The label is looked up in the message bundle once, when the class is loaded.
     */
    private static final String NAME = Messages.getString("FileExportImageAction.Name");

    private final WindowContext parent;
    private MapImageExportService mapImageExportService;
    private RecentlyUsedFilesManager recentlyUsedFilesManager;
    private ProjectService projectService;
    private ActiveMapSelection activeMapSelection;
    private HeatmapSystem heatmapSystem;
    private ProgressListener progressListener;

    public FileExportImageAction(WindowContext parent, ActiveMapSelection activeMapSelection,
                                 MapImageExportService mapImageExportService, ProjectService projectService,
                                 ProgressListener progressListener, RecentlyUsedFilesManager recentlyUsedFilesManager,
                                 HeatmapSystem heatmapSystem, DisableableActionHelper disableableActionHelper) {
        super(NAME, disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        this.parent = parent;
        this.activeMapSelection = activeMapSelection;
        this.mapImageExportService = mapImageExportService;
        this.projectService = projectService;
        this.progressListener = progressListener;
        this.recentlyUsedFilesManager = recentlyUsedFilesManager;
        this.heatmapSystem = heatmapSystem;
        setLongText(Messages.getString("FileExportImageAction.Description"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.EXPORT_IMAGE));
    }

    private void doAction() {

        // Model and view are created inside runLaterInJfxThread, so the view's controls are built
        // on the JavaFX thread whichever thread fires the action. A new model per call means this
        // action carries no export settings from one dialog to the next.
        JavaFXUtil.runLaterInJfxThread(() -> {
            FileExportMapImageModel model = new FileExportMapImageModel(mapImageExportService,
                    recentlyUsedFilesManager, projectService, activeMapSelection, heatmapSystem, progressListener);

            new FileExportImageView(parent, model, Optional.empty()).show();
        });

    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return eventHandler -> doAction();
    }

}
