/*
 * Menu action that exports the project's WCS structure to a zip file chosen in a dialog. After a
 * license feature check and a sanity check that can refuse, it builds the dialog from FXML on the
 * JavaFX thread and sets up its controller. Pressing the right button works out the target file
 * and asks before overwriting an existing one. It then closes the dialog, exports, and records the
 * file in the recently used list.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.problem.SavingProblemDetectorCheck;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.ui.util.ErrorUtils;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

public class FileExportWcsStructureAction extends DisableableAction {

    /**
     * Used both by the menu text, which adds an ellipsis, and by the dialog title.
     */
    private static final String TITLE = Messages.getString("FileExportWcsXmlAction.ExportToWCSFileFormatDialogTitle");

    private final WindowContext parent;

    private final ProjectService projectService;

    private final Check sanityCheck;

    private final RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles;

    /**
     * Assigned on the JavaFX thread when the dialog is built, and read later by the button
     * handlers and the export steps.
     */
    private ContextDialog<FileExportWcsStructureController> dialog;

    public FileExportWcsStructureAction(final WindowContext parent,
                                        final ProjectService projectService, final SavingProblemDetectorCheck sanityCheck,
                                        final RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles,
                                        DisableableActionHelper helper) {
        super(TITLE + "...", helper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrLandingScreenActive());
        this.sanityCheck = sanityCheck;
        this.recentlyUsedWcsExportFiles = recentlyUsedWcsExportFiles;
        this.parent = parent;
        this.projectService = projectService;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> doAction();
    }

    private void doAction() {
        FeatureManager featureManager = FeatureManager.getInstance();
        if (featureManager.isDisabled(Feature.CISCO_EXPORT_IMPORT)) {
            featureManager.warnFeatureDisabled(Feature.CISCO_EXPORT_IMPORT);
        } else {
            // The check answers through a callback; nothing is shown when it reports false.
            this.sanityCheck.allowsToProceed(isOk -> {
                if (isOk) {
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        dialog = new ContextDialogBuilder(parent)
                                .setFxmlName(getClass().getResource("FileExportWcsStructureView.fxml"))
                                .setDialogTitle(TITLE)
                                .setLeftButtonAction(() -> dialog.dispose())
                                .setRightButtonAction(() -> FileExportWcsStructureAction.this.export()).build();
                        // The chooser and the text fields are set up after build, once the FXML
                        // controller exists; createFileChooser reads the current project file.
                        dialog.getContentController().createFileChooser(
                                recentlyUsedWcsExportFiles, projectService);
                        dialog.getContentController().initTextfields(projectService);
                        dialog.show();
                    });
                }
            });
        }
    }

    /**
     * An existing target file needs confirmation first; otherwise the export starts at once.
     */
    private void export() {
        final FileExportWcsStructureController fileExportWcsController = dialog.getContentController();
        final File selectedFile = fileExportWcsController.getSelectedFile();
        if (selectedFile.exists()) {
            showPopup(fileExportWcsController);
        } else {
            doExport(fileExportWcsController);
        }
    }

    /**
     * Only an explicit OK goes on; cancelling or closing the alert leaves the dialog open, so
     * another name or folder can be picked.
     */
    private void showPopup(FileExportWcsStructureController fileExportWcsController) {
        final ContextAlert alert = AlertUtil.createAlert(AlertType.CONFIRMATION,
                Optional.empty(), Messages.getString("FileExportImageModel.OverwriteConfirmationMessage"));
        parent
                .showAlert(alert)
                .filter(t -> t == ButtonType.OK)
                .ifPresent(
                        t -> {
                            doExport(fileExportWcsController);
                        });
    }

    /**
     * Disposes the dialog before exporting, then reads the file from the controller again. The
     * file is added to the recently used list only when exportWcsStructure returns without an
     * IOException; an IOException is shown in an error dialog instead.
     */
    private void doExport(FileExportWcsStructureController fileExportWcsController) {
        dialog.dispose();
        final File selectedFile = fileExportWcsController.getSelectedFile();
        try {
            projectService.exportWcsStructure(selectedFile, fileExportWcsController.getCampusName());
            recentlyUsedWcsExportFiles.add(new FileEntry(selectedFile));
        } catch (IOException e) {
            ErrorUtils.showDialog(e, parent,
                    SiteSurveyApplication.APPLICATION_DESCRIPTION);
        }
    }

}
