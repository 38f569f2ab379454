/*
 * Toolbar action that opens the Sidekick import/export dialog. Its disabled state is a JavaFX
 * binding over three inputs: the remote storage manager's enabled property, a flag for a running
 * survey recording, and a flag for the crop tool being the active tool. The recorder listener and
 * the tool-context listener feed those two flags, and both post their writes to the JavaFX thread.
 * Each click first checks the feature licence and then builds a new dialog view from the services
 * captured at construction.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.license.features.FeatureManager;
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

public class SidekickStorageAction extends BaseAction {
    private final WindowContext parent;
    private final EsxSaveUI saveUI;
    private final Check unsavedDataCheck;
    private final ProjectService projectService;
    private final TaskService taskService;
    private final ExecutorService heavyWorkExecutor;
    private final SiteSurveyDomain siteSurveyDomain;
    private final RemoteSaveInformationHandler remoteSaveInformationHandler;
    private SidekickImportExportView view;
    /**
     * True while the recorder reports a recording in progress. It is package-visible and is one of
     * the three inputs that disable the action.
     */
    final SimpleBooleanProperty recordingStarted = new SimpleBooleanProperty();
    private final SimpleBooleanProperty isCropModeOn = new SimpleBooleanProperty();
    /**
     * This is created during field initialization, before the constructor body runs. An override
     * of the factory method must therefore not depend on state that a subclass constructor sets.
     */
    private final SurveyRecordingListener surveyRecordingListener = createSurveyRecordingListener();
    private final VisualizationControl visualizationControl;
    private final SidekickImporter sidekickImporter;

    public SidekickStorageAction(WindowContext parent, EsxSaveUI saveUI, Check unsavedDataCheck,
                                 ProjectService projectService, TaskService taskService,
                                 ExecutorService heavyWorkExecutor, SiteSurveyDomain siteSurveyDomain,
                                 SurveyRecorder recorder, ToolContext context,
                                 RemoteSaveInformationHandler remoteSaveInformationHandler,
                                 VisualizationControl visualizationControl, SidekickImporter sidekickImporter) {
        super(Messages.getString("FileManageSidekickAction.Name"));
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
        setLongText(Messages.getString("FileManageSidekickAction.LongDescription"));
        setGraphic(ThemeIcon.TOPBAR_SIDEKICK.getImageView());

        // Seeds the flag from the recorder's current state so the binding below is correct before
        // the first start or stop event arrives.
        recordingStarted.set(recorder.isRecording());
        recorder.addSurveyRecordingListener(surveyRecordingListener);

        // The crop-mode flag starts false and changes only when the tool context reports an
        // active-tool update.
        context.addActiveToolUpdateListener(isCropModeActiveListener(context));

        // The action is disabled when any one of these holds: remote storage is not enabled, a
        // recording is running, or the crop tool is active. For example, storage enabled, no
        // recording and the crop tool selected gives a disabled action.
        disabledProperty().bind(sidekickImporter.getRemoteStorageManager().enabledProperty().not()
                .or(recordingStarted).or(isCropModeOn));
    }

    private UpdateListener isCropModeActiveListener(ToolContext context) {
        return () -> {
            // The instanceof check runs on the notifying thread. Only the resulting boolean is
            // handed to the JavaFX thread, so the bound property is written on the UI thread.
            boolean cropModeActive = context.getTool() instanceof CropTool;
            JavaFXUtil.runLaterInJfxThread(() -> isCropModeOn.set(cropModeActive));
        };
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return f -> doAction();
    }

    private void doAction() {
        // Returns without opening anything when the feature manager reports Sidekick export/import
        // as disabled.
        if (FeatureManager.getInstance().isDisabledWithWarning(FeatureManager.Feature.SIDEKICK_EXPORT_IMPORT)) {
            return;
        }
        // A new view is built on every click and replaces the reference kept from the previous
        // click.
        view = new SidekickImportExportView(parent, saveUI, unsavedDataCheck,
                projectService, taskService, heavyWorkExecutor, siteSurveyDomain, remoteSaveInformationHandler,
                visualizationControl, sidekickImporter);
        view.showDialog();
    }

    /**
     * Only start and stop events change state here. A saved survey leaves the disabled state as it
     * is.
     */
    protected SurveyRecordingListener createSurveyRecordingListener() {
        return new SurveyRecordingListener() {
            @Override
            public void surveySaved() {
                // do nothing
            }

            @Override
            public void recordingStopped() {
                JavaFXUtil.runLaterInJfxThread(() -> recordingStarted.set(false));
            }

            @Override
            public void recordingStarted() {
                JavaFXUtil.runLaterInJfxThread(() -> recordingStarted.set(true));
            }
        };
    }

}
