/*
 * Opens the network simulator dialog and starts a simulation from it. showDialog builds and
 * initializes a NetworkSimulatorModel, and shows a bullet list of problems instead of the dialog
 * when the maps, access points, surveys or 3D state fail the checks. Otherwise it shows an FXML
 * dialog whose Simulate button stays disabled until the model reports that transitions are
 * possible. Pressing Simulate shows a beta warning, then a cancellable progress dialog, and passes
 * the model, a cancel flag and a completion callback to the caller's SimulationTask.
 */
package com.sellenia.sitesurvey.ui.accesspoint.networksimulator;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.progress.ProgressDialog;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.FloorManager;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.MeasurementSpecifications;
import com.sellenia.concurrency.ProgressCancellationHandle;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

public class NetworkSimulatorDialog {

    private static final String NETWORK_SIMULATOR_FXML = "NetworkSimulatorView.fxml";
    private static final String TITLE = Messages.getString("NetworkSimulatorAction.Name");
    private static final String SIMULATE_BUTTON = Messages.getString("NetworkSimulatorUI.Simulate");
    private static final String CLOSE_BUTTON = Messages.getString("AutoPlannerView.CloseButtonTitle");
    private static final String BULLET_CHARACTER = "\u2022";
    /**
     * Caps how many maps without a scale are listed one by one; the rest are summed up in one
     * line.
     */
    private static final int MAX_SCALE_WARNINGS = 3;

    /**
     * Supplied by the caller to do the actual simulation. The cancelled flag is set when the user
     * cancels the progress dialog, and onComplete must be called once the work ends so the
     * progress dialog closes.
     */
    public interface SimulationTask {
        public void runSimulation(final NetworkSimulatorModel model,
                                  final AtomicBoolean cancelled,
                                  final Runnable onComplete );
    }

    public static void showDialog(WindowContext windowContext, MapRepository mapRepository,
                                  FloorManager floorManager, AccessPointEditor accessPointEditor, MeasurementSpecifications measurementSpecifications,
                                  SurveyRepository surveyRepository, LengthUnitSetting lengthUnitSetting,
                                  SystemSettings systemSettings,
                                  SimulationTask task) {
        NetworkSimulatorModel model = new NetworkSimulatorModel(accessPointEditor, floorManager, mapRepository,
                surveyRepository, measurementSpecifications);
        // The model is initialized before the checks, since they read its access points, surveys
        // and 3D state.
        model.initialize();
        List<String> sanityCheckWarnings = getSanityCheckWarnings(model, mapRepository);
        if (!sanityCheckWarnings.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(Messages.getString("NetworkSimulatorUI.CannotRun")).append("\n\n");
            sanityCheckWarnings.forEach(warning -> {
                buffer.append(BULLET_CHARACTER).append(" ").append(warning).append("\n");
            });
            // Any failed check stops here, so the dialog is never built for an unusable survey.
            windowContext.showAlert(AlertUtil.createAlert(AlertType.INFORMATION, Optional.of(TITLE), buffer.toString()));
            return;
        }

        // The dialog's button actions must refer to the dialog they belong to, which does not
        // exist while it is being built; the holder is filled in before any button can be pressed.
        final AtomicReference<ContextDialog> contextDialogContainer = new AtomicReference<>();
        contextDialogContainer.set(new ContextDialog.ContextDialogBuilder(windowContext)
                .setFxmlName(NetworkSimulatorDialog.class.getResource(NETWORK_SIMULATOR_FXML))
                .setControllerFactory(controller ->
                        new NetworkSimulatorViewController(lengthUnitSetting, model, systemSettings))
                .setDialogTitle(TITLE)
                .setRightButtonAction(() -> {
                    // The simulation starts before this dialog is hidden, so the beta warning and
                    // progress dialog are shown with this dialog as their window context.
                    performSimulation(contextDialogContainer.get().getDialog(), task, model);
                    contextDialogContainer.get().hide();
                })
                .setRightButtonText(SIMULATE_BUTTON)
                .setLeftButtonAction(() -> contextDialogContainer.get().hide())
                .setLeftButtonText(CLOSE_BUTTON)
                .setCloseDialogAction(() -> contextDialogContainer.get().hide())
                .build());

        contextDialogContainer.get().show();

        // The run button is found by position as the last node of the footer bar, which this code
        // takes to be the right (Simulate) button; this breaks if the footer order changes.
        List<Node> buttons = contextDialogContainer.get().getParentController().getFooterButtonBar().getButtons();
        Node runButton = buttons.get(buttons.size() - 1);
        runButton.disableProperty().bind(model.getTransitionsPossibleProperty().not());
    }

    private static void performSimulation(WindowContext windowContext, SimulationTask task, NetworkSimulatorModel model) {
        Optional<ButtonType> response = showBetaWarning(windowContext);
        // Only an explicit Cancel stops the run; an empty response from closing the alert without
        // a button still continues.
        if (response.isPresent() && response.get().equals(ButtonType.CANCEL)) {
            return;
        }
        // The reference lets the completion callback reach the progress dialog created just below.
        AtomicReference<ProgressDialog> progressDialogReference = new AtomicReference<>(null);
        final AtomicBoolean cancelled = new AtomicBoolean(false);

        ProgressCancellationHandle cancellationHandle = new ProgressCancellationHandle() {
            @Override
            public void cancel() {
                cancelled.set(true);
            }
        };
        progressDialogReference.set(new ProgressDialog(windowContext, Messages.getString("NetworkSimulatorUI.Simulating"),
                Messages.getString("NetworkSimulatorUI.PleaseWait"), cancellationHandle));
        progressDialogReference.get().start();
        // The completion callback moves the progress dialog's end onto the JavaFX thread, so the
        // task may call it from any thread.
        task.runSimulation(model, cancelled, () -> JavaFXUtil.runLaterInJfxThread(() -> progressDialogReference.get().end()));
    }


    private static Optional<ButtonType> showBetaWarning(WindowContext windowContext) {
        StringBuilder message = new StringBuilder();
        message.append(Messages.getString("NetworkSimulatorUI.BetaWarning.1"))
                .append("\n\n");
        message.append(Messages.getString("NetworkSimulatorUI.BetaWarning.2"))
                .append("\n\n");
        message.append(Messages.getString("NetworkSimulatorUI.BetaWarning.3"))
                .append("\n");
        message.append(BULLET_CHARACTER)
                .append(" ")
                .append(Messages.getString("NetworkSimulatorUI.BetaWarning.Bullet.1"))
                .append("\n");
        message.append(BULLET_CHARACTER)
                .append(" ")
                .append(Messages.getString("NetworkSimulatorUI.BetaWarning.Bullet.2"));

        return windowContext.showAlert(AlertUtil.createAlert(AlertType.INFORMATION, Optional.empty(), message.toString(), ButtonType.CANCEL, ButtonType.OK));
    }


    /**
     * Collects one message for each failed check, in a fixed order: no maps, no usable access
     * points, no usable surveys, invalid 3D state, then maps without a scale. An empty result
     * means the dialog may open.
     */
    private static List<String> getSanityCheckWarnings(NetworkSimulatorModel model, MapRepository mapRepository) {
        List<String> warnings = new ArrayList<>();
        if (mapRepository.isEmpty()) {
            warnings.add(Messages.getString("NoMapsWarning.text"));
        }
        if (model.getAccessPoints().isEmpty()) {
            warnings.add(Messages.getString("NoApplicableAccessPointsWarning.text"));
        }
        if (model.getSurveys().isEmpty()) {
            warnings.add(Messages.getString("NoApplicableSurveysWarning.text"));
        }
        if (!model.isThreeDeeValid()) {
            warnings.add(Messages.getString("ThreeDeeStatusWarning.text"));
        }

        List<String> mapsWithoutScale = mapRepository.stream()
                .filter(map -> !map.getScale().isDefined())
                .map(map ->
                        MessageFormat.format(Messages.getString("UndefinedScaleWarning.text"), map.getName()))
                .collect(Collectors.toList());
        //Only add first MAX_SCALE_WARNINGS number of warnings
        for (int i = 0; i < Math.min(MAX_SCALE_WARNINGS, mapsWithoutScale.size()); i++) {
            warnings.add(mapsWithoutScale.get(i));
        }

        //Add summary of remaining map warnings
        if (mapsWithoutScale.size() > MAX_SCALE_WARNINGS) {
            warnings.add(MessageFormat.format(Messages.getString("MoreMapsWithoutScale.text"),
                    mapsWithoutScale.size() - MAX_SCALE_WARNINGS));
        }

        return warnings;
    }
}
