/*
 * Menu action that gathers every calibration data point off the UI thread, then shows a dialog
 * listing each floor that has WCS access points with its readiness status, and exports the
 * gathered points on confirmation. doAction checks the license feature and starts a SwingWorker;
 * its done callback passes the collected list to showDialog, which builds the export action and
 * the dialog on the JavaFX thread. getFloors and createExportAction both work from that same list,
 * so the status shown and the data exported come from one snapshot.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.export.wcs.calibration.CiscoWcsCalibrationExportService;
import com.sellenia.sitesurvey.project.export.wcs.calibration.DataPoint;
import com.sellenia.sitesurvey.project.export.wcs.calibration.DataPointSource;
import com.sellenia.sitesurvey.project.wcs.CiscoWcsDataService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

import javax.swing.SwingWorker;

public class FileExportWcsCalibrationAction extends DisableableAction {

    private final CiscoWcsDataService dataService;

    private final WindowContext parent;

    final TaskService taskService;

    final DataPointSource dataPointSource;

    private final TimeSource clock;

    private final SurveyRepository surveyRepository;

    /**
     * Set only on the JavaFX thread in showDialog; the hide lambdas read this field when they run,
     * not when they are created, so they reach the dialog that is built later.
     */
    private ContextDialog<ContextDialogController> contextDialog;

    public FileExportWcsCalibrationAction(WindowContext parent,
                                          CiscoWcsDataService dataService,
                                          TaskService taskService,
                                          DataPointSource dataPointSource,
                                          TimeSource clock,
                                          SurveyRepository surveyRepository,
                                          DisableableActionHelper helper) {
        super(Messages
                        .getString("FileExportWcsCalibrationAction.MenuItemText"),
                helper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrLandingScreenActive());
        this.parent = parent;
        this.dataService = dataService;
        this.taskService = taskService;
        this.dataPointSource = dataPointSource;
        this.clock = clock;
        this.surveyRepository = surveyRepository;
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
            // Collection runs in doInBackground on a worker thread; done then runs on the Swing
            // event thread once collection finishes or fails.
            SwingWorker<List<DataPoint>, Object> swingWorker = new SwingWorker<List<DataPoint>, Object>() {
                @Override
                protected List<DataPoint> doInBackground() throws Exception {
                    // The progress task is completed in the finally block, so it ends even when
                    // the source throws.
                    Task task = taskService.start(new Object(),
                            Messages
                                    .getString("FileExportWcsCalibrationAction.ProgressDialogText"));
                    try {
                        final List<DataPoint> dataPoints = new LinkedList<>();
                        // Copies the whole source into a list so that the dialog and the export
                        // reuse it instead of walking the source again.
                        dataPointSource.forEeach(dp -> dataPoints.add(dp));
                        return dataPoints;
                    } finally {
                        task.complete();
                    }
                }

                @Override
                protected void done() {
                    try {
                        // get() returns the collected list, or rethrows a failure from
                        // doInBackground wrapped in ExecutionException, which is then rethrown
                        // unchecked.
                        showDialog(get());
                    } catch (InterruptedException e1) {
                        throw new RuntimeException(e1);
                    } catch (ExecutionException e1) {
                        throw new RuntimeException(e1);
                    }
                }

            };
            swingWorker.execute();
        }
    }

    /**
     * Builds the export action before the dialog exists, then builds and shows the dialog on the
     * JavaFX thread; closing, cancelling and a finished export each hide it.
     */
    void showDialog(List<DataPoint> dataPoints) {
        final ExportWcsCalibrationAction exportAction = createExportAction(dataPoints);
        exportAction.onExported(() -> contextDialog.hide());
        final ExportView exportView = new ExportView();
        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialogBuilder(parent).setContentNode(exportView.getComponent())
                    .setDialogTitle(Messages.getString("ExportView.DialogTitle"))
                    .setLeftButtonText(Messages.getString("CancelAction.Name"))
                    .setCloseDialogAction(() -> contextDialog.hide())
                    .setLeftButtonAction(() -> contextDialog.hide())
                    .setRightButtonText(Messages.getString("ExportView.ExportButtonText"))
                    .setRightButtonAction(() -> exportAction.execute()).build();
            // Lets the view disable the dialog's export button through the parent controller.
            exportView.addDisableExportButtonListener(() -> contextDialog.getParentController().disableRightButton(true));
            exportView.setFloors(getFloors(dataPoints));
            contextDialog.show();
        });
    }

    /**
     * Maps each WCS floor to a status: the counts come from the collected points for that floor,
     * and the surveyed flag from whether any survey route lies on the matching map. If two maps
     * share one floor, whichever entry comes later in the iteration replaces the earlier status.
     */
    private Map<WcsFloor, FloorStatus> getFloors(Iterable<DataPoint> dataPointSource) {
        final DataPointCounter dataPointCounter = new DataPointCounter(dataPointSource);
        final SurveyCheck surveyCheck = new SurveyCheck(surveyRepository);
        final Map<WcsFloor, FloorStatus> floorStatuses = new HashMap<>();
        final Map<com.sellenia.survey.model.map.Map, WcsFloor> mapsWithWcsAccessPoints = dataService.getMapsWithWcsAccessPoints();
        for (Map.Entry<com.sellenia.survey.model.map.Map, WcsFloor> entry : mapsWithWcsAccessPoints.entrySet()) {
            floorStatuses.put(
                    entry.getValue(),
                    FloorStatus.getStatus(dataPointCounter.getDataPointCount(entry
                                    .getValue()), surveyCheck.isSurveyed(entry
                            .getKey())));
        }
        return floorStatuses;
    }

    /**
     * Wraps the collected list in IterableDataPointSource so that the export service reads the
     * same points, with lengths in feet and the injected clock.
     */
    private ExportWcsCalibrationAction createExportAction(List<DataPoint> dataPoints) {
        return new ExportWcsCalibrationAction(parent,
                CiscoWcsCalibrationExportService.createCalibrationExportService(
                        new IterableDataPointSource(dataPoints), clock,
                        LengthUnit.FEET), taskService, dataService);
    }

}
