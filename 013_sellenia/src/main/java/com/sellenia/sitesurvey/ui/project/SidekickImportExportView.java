/*
 * Builds and shows the import and export dialog for sidekick storage. On the JavaFX thread it
 * loads the dialog from an FXML file, passes all collaborators to the content controller, and adds
 * an available-space readout to the footer. The middle button imports and the right button
 * exports; each first disposes the dialog and then delegates to the controller. Import is enabled
 * only while a row is selected in the project table, and export only while the project name is not
 * empty. contextDialog and controller are assigned only inside the task posted by showDialog, so
 * hide and getController depend on that task having run.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.CloudLogger;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.project.SidekickImporter;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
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
     * Caps the width of the available space label in the footer.
     */
    private static final int AVAILABLE_SPACE_LABEL_WIDTH = 130;

    private static final String EKACONNECT_FXML = "SidekickStorageUI.fxml";

    private ContextDialog<SidekickStorageController> contextDialog;
    private SidekickStorageController controller;
    private Label availableSpaceLabel;
    /**
     * Handed to the controller in showDialog; until something updates it, it shows the localized
     * unavailable text.
     */
    private Label spaceInfo = new Label(Messages.getString("Sidekick.Storage.Unavailable"));

    private final WindowContext parent;
    private final EsxSaveUI saveUI;
    private final Check unsavedDataCheck;
    private final ProjectService projectService;
    private final TaskService taskService;
    private final ExecutorService heavyWorkExecutor;
    private final SiteSurveyDomain siteSurveyDomain;
    private final CloudLogger cloudLogger;
    private final RemoteSaveInformationHandler remoteSaveInformationHandler;
    private final VisualizationControl visualizationControl;
    private final SidekickImporter sidekickImporter;

    public SidekickImportExportView(WindowContext parent, EsxSaveUI saveUI, Check unsavedDataCheck,
                                    ProjectService projectService, TaskService taskService, ExecutorService heavyWorkExecutor,
                                    SiteSurveyDomain siteSurveyDomain, CloudLogger cloudLogger,
                                    RemoteSaveInformationHandler remoteSaveInformationHandler,
                                    VisualizationControl visualizationControl, SidekickImporter sidekickImporter)
    {
        this.parent = parent;
        this.saveUI = saveUI;
        this.unsavedDataCheck = unsavedDataCheck;
        this.projectService = projectService;
        this.taskService = taskService;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.siteSurveyDomain = siteSurveyDomain;
        this.cloudLogger = cloudLogger;
        this.remoteSaveInformationHandler = remoteSaveInformationHandler;
        this.visualizationControl = visualizationControl;
        this.sidekickImporter = sidekickImporter;
    }

    public void showDialog()
    {
        // All of the setup runs inside one JavaFX task, because the dialog and its controls are
        // created here.
        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialog.ContextDialogBuilder(parent)
                  .setFxmlName(getClass().getResource(EKACONNECT_FXML))
                  .setDialogTitle(Messages.getString("SidekickConnect.DialogTitle"))
                  .setCloseDialogAction(this::hide)
                  .setLeftButtonAction(this::hide)
                  .setLeftButtonText(Messages.getString("CloseButton.Name"))
                  .setMiddleButtonAction(this::handleImport)
                  .setMiddleButtonText(Messages.getString("Sidekick.ImportButton"))
                  .setRightButtonAction(this::handleExport)
                  .setRightButtonText(Messages.getString("Sidekick.ExportButton"))
                  .build();

            // The controller is taken from the FXML the builder loaded, so it exists only after
            // build; it receives its collaborators and the space label before any other method is
            // called on it here.
            controller = contextDialog.getContentController();
            controller.setUp(parent, saveUI, unsavedDataCheck, projectService, taskService, heavyWorkExecutor,
                             siteSurveyDomain, cloudLogger,
                  remoteSaveInformationHandler, visualizationControl, sidekickImporter);
            controller.setSpaceLabel(spaceInfo);

            availableSpaceLabel = new Label(Messages.getString("SidekickConnect.AvailableSpaceLabel") + ":");
            availableSpaceLabel.setMaxWidth(AVAILABLE_SPACE_LABEL_WIDTH);
            contextDialog.getFooterButtonsPane().getChildren().addAll(availableSpaceLabel, spaceInfo);

            // Footer positions: the label 20 pixels from the left and the space value 140 pixels
            // from the left, both 10 pixels from the top.
            AnchorPane.setLeftAnchor(availableSpaceLabel, 20.0);
            AnchorPane.setTopAnchor(availableSpaceLabel, 10.0);
            AnchorPane.setLeftAnchor(spaceInfo, 140.0);
            AnchorPane.setTopAnchor(spaceInfo, 10.0);

            Button middleButton = contextDialog.getParentController().getMiddleButton();
            // Import starts disabled; the binding that later controls it is set only after the
            // dialog is shown.
            middleButton.setDisable(true);
            middleButton.setTooltip(
                    ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SidekickImport.ToolTip"), ToolTipUtil.TOOLTIP_WIDTH_350));
            Button rightButton = contextDialog.getParentController().getRightButton();
            rightButton.setTooltip(
                    ToolTipUtil.createHtmlTooltipJfx(Messages.getString("SidekickExport.ToolTip"), ToolTipUtil.TOOLTIP_WIDTH_350));
            // Export stays disabled while the controller's empty project name binding is true.
            rightButton.disableProperty().bind(controller.hasEmptyProjectNameBinding());

            controller.populateTableAndLabels();
            // The callback passed to show disposes the controller.
            contextDialog.show(Optional.of(() -> controller.dispose()));

            // From here on, import is enabled exactly when a row is selected in the controller's
            // project table; the earlier setDisable(true) covers the time before this binding
            // exists.
            middleButton.disableProperty().bind(controller.tvProjectList.getSelectionModel().selectedItemProperty().isNull());
        });
    }

    /**
     * Disposes the dialog before the controller's import runs; export follows the same order.
     */
    private void handleImport() {
        hide();
        controller.handleImport();
    }

    private void handleExport() {
        hide();
        controller.handleExport();
    }

    /**
     * Throws NullPointerException if called before the task posted by showDialog has assigned
     * contextDialog.
     */
    public void hide() {
        contextDialog.dispose();
    }

    /**
     * Null until the task posted by showDialog has run.
     */
    public SidekickStorageController getController()
    {
        return controller;
    }

}
