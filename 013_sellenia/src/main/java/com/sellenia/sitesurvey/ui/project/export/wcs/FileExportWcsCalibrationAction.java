/*
 * A menu action that extracts calibration data points in the background, then opens a JavaFX
 * dialog listing each mapped floor with its export status and Export and Cancel buttons. The flow
 * is eventHandler, then doAction, then DataPointExtractorTask, then showDialog. showDialog builds
 * an ExportWcsCalibrationAction over the same points and shows an ExportView in a ContextDialog. A
 * successful export, Cancel and closing the dialog all hide it. The contextDialog field is
 * assigned only inside the JavaFX-thread block, and the callbacks read it when they run.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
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
     * Assigned on the JavaFX thread in showDialog. The lambdas read it at call time, so they must
     * not run before the dialog is built.
     */
    private ContextDialog<ContextDialogController> contextDialog;
    
    public FileExportWcsCalibrationAction(
            WindowContext parent,
            CiscoWcsDataService dataService,
            TaskService taskService,
            DataPointSource dataPointSource,
            TimeSource clock,
            SurveyRepository surveyRepository,
            DisableableActionHelper disableableActionHelper) {
        // The helper's condition disables this action while the survey recorder is active, the
        // crop tool is selected or the application is locked.
        super(Messages.getString("FileExportWcsCalibrationAction.MenuItemText"),
              disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.parent = parent;
        this.dataService = dataService;
        this.taskService = taskService;
        this.dataPointSource = dataPointSource;
        this.clock = clock;
        this.surveyRepository = surveyRepository;
    }
    
    private void doAction() {
        new DataPointExtractorTask().execute();
    }
    
    /**
     * Called from done on the Swing event thread. The export action and the view are built there,
     * and the dialog is built on the JavaFX thread.
     */
    void showDialog(List<DataPoint> dataPoints) {
        ExportWcsCalibrationAction exportAction = createExportAction(dataPoints);
        // ExportWcsCalibrationAction calls this only when get() succeeds, so a failed export
        // leaves the dialog open.
        exportAction.onExported(() -> contextDialog.hide());
        ExportView exportView = new ExportView();
        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialogBuilder(parent)
                    .setContentNode(exportView.getComponent())
                    .setDialogTitle(Messages.getString("ExportView.DialogTitle"))
                    .setLeftButtonText(Messages.getString("CancelAction.Name"))
                    .setCloseDialogAction(() -> contextDialog.hide())
                    .setLeftButtonAction(() -> contextDialog.hide())
                    .setRightButtonText(Messages.getString("ExportView.ExportButtonText"))
                    .setRightButtonAction(() -> exportAction.actionPerformed(null))
                    .build();
            // Registered before setFloors so that the empty-floor notice reaches it and disables
            // Export.
            exportView.addDisableExportButtonListener(() -> contextDialog.getParentController().disableRightButton(true));
            exportView.setFloors(getFloors(dataPoints));
            contextDialog.show();
        });
    }
    
    /**
     * For each map that has WCS access points, the status comes from that floor's data point count
     * and from whether the map has been surveyed. Entries are keyed by WcsFloor, so two maps with
     * the same floor keep only the later status.
     */
    private Map<WcsFloor, FloorStatus> getFloors(Iterable<DataPoint> dataPoints) {
        DataPointCounter counter = new DataPointCounter(dataPoints);
        SurveyCheck surveyCheck = new SurveyCheck(surveyRepository);
        Map<WcsFloor, FloorStatus> floors = new HashMap<>();
        for (Map.Entry<com.sellenia.survey.model.map.Map, WcsFloor> mapWcsFloorEntry : dataService.getMapsWithWcsAccessPoints().entrySet()) {
            floors.put(mapWcsFloorEntry.getValue(),
                       FloorStatus.getStatus(counter.getDataPointCount(mapWcsFloorEntry.getValue()),
                                             surveyCheck.isSurveyed(mapWcsFloorEntry.getKey())));
        }
        return floors;
    }
    
    private ExportWcsCalibrationAction createExportAction(List<DataPoint> dataPoints) {
        // The points are wrapped as the export's data source, and lengths are exported in feet.
        // dataService also acts as the WcsAccessPointSource that decides isEnabled.
        return new ExportWcsCalibrationAction(
                parent,
                CiscoWcsCalibrationExportService.createCalibrationExportService(new IterableDataPointSource(dataPoints), clock, LengthUnit.FEET),
                taskService,
                dataService);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // The event is ignored, and every trigger starts a new extraction.
        return event -> doAction();
    }
    
    class DataPointExtractorTask extends SwingWorker<List<DataPoint>, Void> {
        @Override
        protected List<DataPoint> doInBackground() {
            // Extraction runs off the event thread, so the UI stays responsive.
            return dataPointSource.extract();
        }
        @Override
        protected void done() {
            // A failure is rethrown as IllegalStateException, and no dialog is shown.
            try {
                showDialog(get());
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
