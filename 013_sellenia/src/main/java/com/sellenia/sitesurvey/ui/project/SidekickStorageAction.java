/*
 * Action that opens the sidekick import and export dialog, passing its collaborators to a new
 * SidekickImportExportView each time it fires. Its disabled state is one binding over three
 * inputs: the remote storage manager not being enabled, a survey recording in progress, or the
 * crop tool being active. The recording flag is seeded from the recorder at construction and then
 * kept current by a recording listener. The crop flag changes only when the tool context reports
 * an active tool update. Both flags are written on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.CloudLogger;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.project.SidekickImporter;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.BaseAction;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;

public class SidekickStorageAction
        extends BaseAction
{
    private final WindowContext parent;
    private final EsxSaveUI saveUI;
    private final Check unsavedDataCheck;
    private final ProjectService projectService;
    private final TaskService taskService;
    private final ExecutorService heavyWorkExecutor;
    private final SiteSurveyDomain siteSurveyDomain;
    private final CloudLogger cloudLogger;
    private final RemoteSaveInformationHandler remoteSaveInformationHandler;
    private SidekickImportExportView view;
    /**
     * True while a survey recording is running; seeded from recorder.isRecording() in the
     * constructor.
     */
    final SimpleBooleanProperty recordingStarted = new SimpleBooleanProperty();
    /**
     * False until the first active tool update, even if the crop tool is already active at
     * construction.
     */
    private final SimpleBooleanProperty isCropModeOn = new SimpleBooleanProperty();
    /**
     * Built during field initialization, before the constructor body registers it with the
     * recorder.
     */
    private final SurveyRecordingListener surveyRecordingListener = createSurveyRecordingListener();
    private final VisualizationControl visualizationControl;
    private final SidekickImporter sidekickImporter;

    public SidekickStorageAction(WindowContext parent, EsxSaveUI saveUI, Check unsavedDataCheck,
                                 ProjectService projectService, TaskService taskService, ExecutorService heavyWorkExecutor,
                                 SiteSurveyDomain siteSurveyDomain, CloudLogger cloudLogger,
                                 SurveyRecorder recorder, ToolContext context,
                                 RemoteSaveInformationHandler remoteSaveInformationHandler,
                                 VisualizationControl visualizationControl,
                                 SidekickImporter sidekickImporter) {
        super(Messages.getString("FileManageSidekickAction.Name"));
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
        setLongText(Messages.getString("FileManageSidekickAction.LongDescription"));
        setGraphic(IconManager.getIconAsImageView("topbar-icon-sidekick.png"));
        // Reading the current state first covers a recording that started before the listener was
        // registered.
        recordingStarted.set(recorder.isRecording());
        recorder.addSurveyRecordingListener(surveyRecordingListener);
        context.addActiveToolUpdateListener(isCropModeActiveListener(context));
        // Disabled when remote storage is off, a recording is running or the crop tool is active;
        // e.g. with storage enabled and no recording, selecting the crop tool still disables the
        // action.
        disabledProperty().bind(
                sidekickImporter.getRemoteStorageManager().enabledProperty().not()
                        .or(recordingStarted)
                        .or(isCropModeOn));
    }

    private UpdateListener isCropModeActiveListener(ToolContext context)
    {
        return () -> {
            // The tool type is checked on the notifying thread at update time, and only the
            // resulting boolean is posted to the JavaFX thread.
            boolean isCropMode = context.getTool() instanceof CropTool;
            JavaFXUtil.runLaterInJfxThread(() -> isCropModeOn.set(isCropMode));
        };
    }

    @Override
    public Consumer<ActionEvent> eventHandler()
    {
        return event -> doAction();
    }

    private void doAction()
    {
        // A new view per activation; the field keeps only the latest one.
        view = new SidekickImportExportView(parent, saveUI, unsavedDataCheck, projectService, taskService, heavyWorkExecutor,
                                            siteSurveyDomain, cloudLogger,
                remoteSaveInformationHandler, visualizationControl, sidekickImporter);
        view.showDialog();
    }

    protected SurveyRecordingListener createSurveyRecordingListener() {
        return new SurveyRecordingListener() {

            @Override
            public void recordingStopped()
            {
                // Writes are posted to the JavaFX thread because the flag feeds the action's
                // disabled binding.
                JavaFXUtil.runLaterInJfxThread(() -> recordingStarted.set(false));
            }

            @Override
            public void recordingStarted()
            {
                JavaFXUtil.runLaterInJfxThread(() -> recordingStarted.set(true));
            }

        };
    }


}
