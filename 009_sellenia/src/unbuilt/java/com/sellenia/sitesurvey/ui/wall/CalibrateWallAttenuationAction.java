/*
 * Starts a wall attenuation calibration. doAction builds a task, asks it for sanity-check
 * warnings, and stops with one information alert if there are any. With explicit target walls, it
 * logs analytics and runs the task directly. Each result is then either shown as a warning alert,
 * when its quality is critical, or applied as a recorded command. Without target walls, it hands
 * the task to the calibration dialog. Warnings cover missing maps, walls, placed access points and
 * primary surveys, as well as map scales that are not defined.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.command.CompositeCommand;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalibrateWallAttenuationAction extends BaseAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(CalibrateWallAttenuationAction.class);

    /**
     * Prefix written before each warning line by createWarning.
     */
    private static final String BULLET_CHARACTER = "•";

    /**
     * Caps how many per-map undefined-scale warnings are listed when all maps are checked. With 5
     * such maps, 3 are listed plus one message giving the remaining count of 2.
     */
    private static final int MAX_SCALE_WARNINGS = 3;

    private final WindowContext parent;

    private final WallService wallService;

    private final AccessPointEditor accessPointService;

    private final ReportingHooks analyticsService;

    private final SiteSurveyDomain domain;

    private final BinaryStore binaryStore;

    private final MapCoordinateModel mapCoordinateModel;

    /**
     * Null when built through the first constructor; null selects the dialog path in doAction, and
     * non-null selects the direct run.
     */
    private final Collection<WallSegment> targetWalls;

    private final CommandHistory commandExecutor;

    private final WallAttenuationCalibrationType estimationType;

    /**
     * Uses the label from getActionLabelString and passes null target walls, so doAction opens the
     * dialog instead of calibrating directly.
     */
    public CalibrateWallAttenuationAction(
            CommandHistory commandExecutor,
            WallService wallService,
            AccessPointEditor accessPointService,
            ReportingHooks analyticsService,
            SiteSurveyDomain domain,
            BinaryStore binaryStore,
            MapCoordinateModel mapCoordinateModel,
            WindowContext parent,
            WallAttenuationCalibrationType estimationType
    ) {
        this(getActionLabelString(estimationType), commandExecutor, null, wallService, accessPointService, analyticsService, domain, binaryStore, mapCoordinateModel, parent, estimationType);
    }

    /**
     * Takes the label string as-is for BaseAction and an explicit wall collection, which sends
     * doAction down the direct calibration path.
     */
    public CalibrateWallAttenuationAction(
            String resourceKey,
            CommandHistory commandExecutor,
            Collection<WallSegment> targetWalls,
            WallService wallService,
            AccessPointEditor accessPointService,
            ReportingHooks analyticsService,
            SiteSurveyDomain domain,
            BinaryStore binaryStore,
            MapCoordinateModel mapCoordinateModel,
            WindowContext parent,
            WallAttenuationCalibrationType estimationType
    ) {
        super(resourceKey);
        this.commandExecutor = commandExecutor;
        this.targetWalls = targetWalls;
        this.wallService = wallService;
        this.accessPointService = accessPointService;
        this.analyticsService = analyticsService;
        this.domain = domain;
        this.binaryStore = binaryStore;
        this.mapCoordinateModel = mapCoordinateModel;
        this.parent = parent;
        this.estimationType = estimationType;
    }

    /**
     * Creates the task first because the sanity checks read the task's target access points,
     * target surveys and single-wall flag.
     */
    public void doAction() {
        CalibrateWallAttenuationTask calibrateWallAttenuationTask = CalibrateWallAttenuationTask.create(targetWalls, wallService, accessPointService, domain, binaryStore, estimationType);
        List<String> warnings = getSanityCheckWarnings(calibrateWallAttenuationTask);
        if (!warnings.isEmpty()) {
            parent.showAlert(AlertUtil.createAlert(
                    AlertType.INFORMATION,
                    Optional.of(Messages.getString("CalibrateWallAttenuationAction.Name")),
                    createWarning(warnings)));
            // Any warning blocks the whole calibration; neither the direct run nor the dialog
            // starts.
            return;
        }

        if (targetWalls != null) {
            // The same tool-usage type string is used for each of the three analytics calls, with
            // "Selected Walls" recorded as the paired value.
            String type = AnalyticsToolUsage.WALL_CALIBRATION.getTypeAsString();
            analyticsService.onWarning(type);
            analyticsService.onPair(type, "Selected Walls");
            analyticsService.onInfo(type);
            calibrateWallAttenuationTask.runCalibrationTask(new CancellationHandle(), results -> {
                // A null result map ends the callback with no alert and no change.
                if (results == null) {
                    return;
                }
                // Results arrive keyed by type. Each entry is handled on its own, so one critical
                // entry does not stop the others from being applied.
                results.forEach((type1, result) -> {
                    // Critical results are reported to the user instead of being applied
                    if (result.getQuality() == CalibrateWallAttenuationQuality.CRITICAL) {
                        // JavaFX controls must be built and shown on the JavaFX application
                        // thread, so the alert is posted there whatever thread the callback runs
                        // on.
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            parent.showAlert(AlertUtil.createAlert(
                                    AlertType.WARNING,
                                    Optional.of(Messages.getString("CalibrateWallAttenuationUI.FailedTitle")),
                                    result.getDetail().getLocalizedName(),
                                    ButtonType.OK));
                        });
                    } else {
                        // Each result is wrapped in its own CompositeCommand and recorded
                        // separately on the AWT thread. A CommandException is only logged, so the
                        // user sees no message for it.
                        SwingUtilitiesSellenia.runInAwtThread(() -> {
                            try {
                                commandExecutor.executeAndRecord(new CompositeCommand(Collections.singletonList(result.createApplyCommand(wallService))));
                            } catch (CommandException e) {
                                LOGGER.error("Failed to apply wall calibration result", e);
                            }
                        });
                    }
                });
            });
        } else {
            // The dialog receives the repositories taken from the domain plus the already-built
            // task, so it works from the same target sets the sanity checks used.
            CalibrateWallAttenuationUI.showDialog(
                    parent,
                    commandExecutor,
                    wallService,
                    domain.getAccessPointRepository(),
                    domain.getMapRepository(),
                    domain.getSurveyRepository(),
                    analyticsService,
                    calibrateWallAttenuationTask);
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> {
            doAction();
        };
    }

    /**
     * Only TYPE_BASED gets the localized name; ALL gets an empty label.
     */
    private static String getActionLabelString(WallAttenuationCalibrationType type) {
        if (type == WallAttenuationCalibrationType.TYPE_BASED) {
            return Messages.getString("CalibrateWallAttenuationAction.Name");
        } else {
            return "";
        }
    }

    /**
     * Returns the warnings in a fixed order: maps, walls, access points, surveys, then scale. An
     * empty list means calibration may proceed.
     */
    private List<String> getSanityCheckWarnings(CalibrateWallAttenuationTask calibrateWallAttenuationTask) {
        List<String> warnings = new ArrayList<>();
        if (domain.getMapRepository().isEmpty()) {
            warnings.add(Messages.getString("NoMapsWarning.text"));
        }
        if (wallService.getWallSegments().isEmpty()) {
            warnings.add(Messages.getString("NoWallsWarning.text"));
        }
        if (calibrateWallAttenuationTask.getTargetAccessPoints().isEmpty()) {
            warnings.add(Messages.getString("NoPlacedAccessPointsWarning.text"));
        }
        if (calibrateWallAttenuationTask.getTargetSurveys().isEmpty()) {
            warnings.add(Messages.getString("NoPrimarySurveysWarning.text"));
        }

        if (calibrateWallAttenuationTask.isSingleWallCalibration()) {
            // Relies on targetWalls holding at least one wall whenever the task reports
            // single-wall calibration. The selected map is the map of the first wall's first
            // point.
            com.sellenia.survey.model.map.Map selectedMap = targetWalls.iterator().next().getP1().getPosition().getMap();
            // Checked only when access points exist at all, so an empty set yields just the
            // generic warning rather than both.
            if (!calibrateWallAttenuationTask.getTargetAccessPoints().isEmpty()
                    && calibrateWallAttenuationTask.getTargetAccessPoints().stream().noneMatch(ap -> ap.getPosition().getMap().equals(selectedMap))) {
                warnings.add(Messages.getString("NoApplicableAccessPointsWarning.text"));
            }
            // Checked only when primary surveys exist at all, for the same reason as the access
            // point check above.
            if (!calibrateWallAttenuationTask.getTargetSurveys().isEmpty()
                    && calibrateWallAttenuationTask.getTargetSurveys().stream().noneMatch(s -> s.isOnMap(selectedMap))) {
                warnings.add(Messages.getString("NoPrimarySurveysOnMapWarning.text"));
            }

            // In single-wall mode only the selected map's scale matters; other maps may lack a
            // scale without blocking.
            if (!selectedMap.getScale().isDefined()) {
                warnings.add(MessageFormat.format(Messages.getString("UndefinedScaleWarning.text"), selectedMap.getName()));
            }
        } else {
            // Otherwise every map in the repository is checked, and each undefined scale becomes
            // one formatted warning naming the map.
            List<String> mapsWithoutScale = domain.getMapRepository().stream()
                    .filter(map -> !map.getScale().isDefined())
                    .map(map -> MessageFormat.format(Messages.getString("UndefinedScaleWarning.text"), map.getName()))
                    .collect(Collectors.toList());
            for (int i = 0; i < Math.min(MAX_SCALE_WARNINGS, mapsWithoutScale.size()); i += 1) {
                warnings.add(mapsWithoutScale.get(i));
            }
            // Maps beyond the cap are folded into one message carrying their count, e.g. 7 maps
            // give 3 lines plus "4 more".
            if (mapsWithoutScale.size() > MAX_SCALE_WARNINGS) {
                warnings.add(MessageFormat.format(
                        Messages.getString("MoreMapsWithoutScale.text"),
                        mapsWithoutScale.size() - MAX_SCALE_WARNINGS));
            }
        }
        return warnings;
    }

    /**
     * Builds the alert body: the cannot-run header, a blank line, then one "• text" line per
     * warning, each ending in a newline.
     */
    private static String createWarning(List<String> warnings) {
        StringBuilder warningBuilder = new StringBuilder();
        warningBuilder.append(Messages.getString("CalibrateWallAttenuationUI.CannotRun"));
        warningBuilder.append("\n\n");
        warnings.forEach(warning -> {
            warningBuilder.append(BULLET_CHARACTER);
            warningBuilder.append(" ");
            warningBuilder.append(warning);
            warningBuilder.append("\n");
        });
        return warningBuilder.toString();
    }

    /**
     * Selects the calibration mode passed to the task and decides whether the first constructor
     * gives the action a label.
     */
    public enum WallAttenuationCalibrationType {
        TYPE_BASED,
        ALL
    }

}
