/*
 * Shows the dialog for moving projects to and from a Sidekick device, with import and export
 * buttons and a footer readout of available space. Each showDialog call is queued on the JavaFX
 * thread. It closes the settings panel, builds a new dialog from the FXML layout, passes every
 * injected service to the content controller, and ties button state to controller bindings. Import
 * and export both dispose the dialog first and then delegate to the controller. contextDialog and
 * controller are assigned only inside that queued task, so hide and getController depend on it
 * having run.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.project.SidekickImporter;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;
import java.util.concurrent.ExecutorService;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class SidekickImportExportView {

    /**
     * Maximum width of the available-space caption, which is anchored at 20 from the footer's left
     * edge; the value label sits at 140.
     */
    private static final int AVAILABLE_SPACE_LABEL_WIDTH = 130;
    private static final String EKACONNECT_FXML = "SidekickStorageUI.fxml";

    private ContextDialog<SidekickStorageController> contextDialog;

    private SidekickStorageController controller;
    private  Label availableSpaceLabel;
    /**
     * Created once per view and reused by every dialog that showDialog builds. It starts with the
     * unavailable text and is handed to each new controller through setSpaceLabel.
     */
    private  Label spaceInfo = new Label(Messages.getString("Sidekick.Storage.Unavailable"));

    private final WindowContext parent;
    private final EsxSaveUI saveUI;
    private final Check unsavedDataCheck;
    private final ProjectService projectService;
    private final TaskService taskService;
    private final ExecutorService heavyWorkExecutor;
    private final SiteSurveyDomain siteSurveyDomain;
    private final RemoteSaveInformationHandler remoteSaveInformationHandler;
    private final VisualizationControl visualizationControl;
    private final SidekickImporter sidekickImporter;

    public SidekickImportExportView(  WindowContext parent,  EsxSaveUI saveUI,  Check unsavedDataCheck,  ProjectService projectService,
            TaskService taskService,  ExecutorService heavyWorkExecutor,  SiteSurveyDomain siteSurveyDomain,
             RemoteSaveInformationHandler remoteSaveInformationHandler,
             VisualizationControl visualizationControl,
             SidekickImporter sidekickImporter) {
        this.parent = parent;
        this.saveUI = saveUI;
        this.unsavedDataCheck = unsavedDataCheck;
        this.projectService = projectService;
        this.taskService = taskService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.siteSurveyDomain = siteSurveyDomain;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.visualizationControl = visualizationControl;
        this.sidekickImporter = sidekickImporter;
    }

    public void showDialog() {
        JavaFXUtil.runLaterInJfxThread(() ->
        {
            SettingsPanelController.INSTANCE.closeSettings();

            contextDialog = new ContextDialogBuilder(parent)
                    .setFxmlName(getClass().getResource(EKACONNECT_FXML))
                    .setDialogTitle(Messages.getString("SidekickConnect.DialogTitle")) 
                    .setCloseDialogAction(() -> hide())
                    .setLeftButtonAction(() -> hide())
                    .setLeftButtonText(Messages.getString("CloseButton.Name"))
                    .setMiddleButtonAction(() -> handleImport())
                    .setMiddleButtonText(Messages.getString("Sidekick.ImportButton"))
                    .setRightButtonAction(() -> handleExport())
                    .setRightButtonText(Messages.getString("Sidekick.ExportButton"))
                .build();

            // The controller is created by the FXML load inside build, so it only exists after
            // build returns.
            controller = contextDialog.getContentController();
            controller.setUp(parent, saveUI, unsavedDataCheck, projectService, taskService, heavyWorkExecutor, siteSurveyDomain,
                remoteSaveInformationHandler, visualizationControl, sidekickImporter);

            controller.setSpaceLabel(spaceInfo);
            JavaFXStyle.styleLabel(spaceInfo);
            availableSpaceLabel = new Label(Messages.getString("SidekickConnect.AvailableSpaceLabel") + ":");
            JavaFXStyle.styleLabel(availableSpaceLabel);
            availableSpaceLabel.setMaxWidth(AVAILABLE_SPACE_LABEL_WIDTH);
            // Both labels go into the footer's button pane and are placed with anchor offsets, so
            // they rely on that pane being an AnchorPane.
            contextDialog.getFooterButtonsPane().getChildren().addAll(availableSpaceLabel,spaceInfo);
            AnchorPane.setLeftAnchor(availableSpaceLabel, 20.0);
            AnchorPane.setTopAnchor(availableSpaceLabel, 10.0);
            AnchorPane.setLeftAnchor(spaceInfo, 140.0);
            AnchorPane.setTopAnchor(spaceInfo, 10.0);

            Button middleButton = contextDialog.getParentController().getMiddleButton();
            // Import starts disabled. The binding at the end of this task then makes it follow the
            // table selection, so it is enabled only while a project row is selected.
            middleButton.setDisable(true);
            middleButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SidekickImport.ToolTip"), ToolTipUtil.TOOLTIP_WIDTH_350));

            Button rightButton = contextDialog.getParentController().getRightButton();
            rightButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SidekickExport.ToolTip"), ToolTipUtil.TOOLTIP_WIDTH_350));

            // Export is disabled whenever the controller's empty-project-name binding is true.
            rightButton.disableProperty().bind(controller.hasEmptyProjectNameBinding());

            // Table and labels are filled before the dialog is shown.
            controller.populateTableAndLabels();

            contextDialog.show(Optional.of(() -> controller.dispose()));

            middleButton.disableProperty().bind(controller.tvProjectList.getSelectionModel().selectedItemProperty().isNull());
        });
    }

    private void handleImport() {
        // The dialog is disposed before the controller starts the import, so the import runs with
        // this dialog off screen.
        hide();
        controller.handleImport();
    }

    private void handleExport() {
        hide();
        controller.handleExport();
    }

    public void hide() {
        // Used by the close action, the Close button and both transfer buttons. It requires
        // showDialog's queued task to have run, since contextDialog is null until then.
        contextDialog.dispose();
    }

    public SidekickStorageController getController() {
        // Returns null until the first showDialog task runs; later calls return the newest
        // dialog's controller.
        return controller;
    }
}
