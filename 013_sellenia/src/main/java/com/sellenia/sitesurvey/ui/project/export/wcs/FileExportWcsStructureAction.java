/*
 * Exports the current project as a WCS structure archive from a menu action. When triggered, it
 * asks the sanity check whether it may proceed, then builds a dialog on the JavaFX thread. In that
 * dialog the content controller picks the target folder and the campus name. The right button runs
 * export, which asks for overwrite confirmation when the target file already exists, then disposes
 * the dialog, calls exportWcsStructure and records the file in the recently used list.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.problem.ProblemDetectorUI;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.ui.util.ErrorUtils;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

public class FileExportWcsStructureAction extends DisableableAction {

    private static final String TITLE = Messages.getString("FileExportWcsXmlAction.ExportToWCSFileFormatDialogTitle");
    private final WindowContext parent;
    private final ProjectService projectService;
    private final Check sanityCheck;
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles;
    /**
     * Set anew by doAction each time the action runs; export and doExport read it, so they may
     * only run after doAction has built a dialog.
     */
    private ContextDialog<FileExportWcsStructureController> dialog;

    public FileExportWcsStructureAction(WindowContext parent, ProjectService projectService, ProblemDetectorUI sanityCheck,
            RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles, DisableableActionHelper surveyRecorderStateProvider) {
        super(TITLE + "...", surveyRecorderStateProvider.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.sanityCheck = sanityCheck;
        this.recentlyUsedWcsExportFiles = recentlyUsedWcsExportFiles;
        this.parent = parent;
        this.projectService = projectService;
    }

    private void doAction() {
        // The dialog is built only when the check's callback reports true; otherwise the trigger
        // does nothing. Building goes through runLaterInJfxThread so it happens on the JavaFX
        // thread, whichever thread the callback arrives on.
        sanityCheck.allowsToProceed(allowed -> {
            if (allowed) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    dialog = new ContextDialogBuilder<FileExportWcsStructureController>(parent)
                            .setFxmlName(getClass().getResource("FileExportWcsStructureView.fxml"))
                            .setDialogTitle(TITLE)
                            .setLeftButtonAction(() -> {
                                dialog.dispose();
                            }).setRightButtonAction(() -> {
                                export();
                            })
                            .build();
                    // These run after build and before show, so the dialog opens with the folder
                    // button wired and the fields already filled from the project.
                    dialog.getContentController().createFileChooser(recentlyUsedWcsExportFiles, projectService);
                    dialog.getContentController().initTextfields(projectService);
                    dialog.show();
                });
            }
        });
    }

    private void export() {
        FileExportWcsStructureController contentController = dialog.getContentController();
        // The target path is recomputed from the dialog's current folder and campus name, so an
        // existing file at that path needs confirmation first.
        if (contentController.getSelectedFile().exists()) {
            showPopup(contentController);
        } else {
            doExport(contentController);
        }
    }

    private void showPopup(FileExportWcsStructureController contentController) {
        Alert alert = UIUtil.createAlert(AlertType.CONFIRMATION, Optional.empty(), Messages.getString("FileExportImageModel.OverwriteConfirmationMessage"));
        Optional<ButtonType> clickedButton = parent.showAlert(alert);
        // Only OK exports; any other button or an empty result leaves the dialog open, so the user
        // can change the name or folder.
        clickedButton.filter((buttonType) -> buttonType == ButtonType.OK)
                        .ifPresent((ignore) -> doExport(contentController));
    }

    private void doExport(FileExportWcsStructureController contentController) {
        // The dialog is closed before the export starts, but the controller passed in is still
        // used afterwards to read the file and campus name.
        dialog.dispose();
        try {
            projectService.exportWcsStructure(contentController.getSelectedFile(), contentController.getCampusName());
            // The file is added to the recent list only when the export did not throw; on
            // IOException an error dialog is shown and nothing is recorded.
            recentlyUsedWcsExportFiles.add(new FileEntry(contentController.getSelectedFile()));
        } catch (IOException e) {
            ErrorUtils.showDialog(e, parent, SiteSurveyApplication.APPLICATION_DESCRIPTION);
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Every event runs doAction, so each trigger builds a fresh dialog.
        return event -> doAction();
    }
}
