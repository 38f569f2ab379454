/*
 * Implements the stop-and-go survey tool: a left click starts a timed sample at that point, and a
 * scheduled check later ends it with a second route point. While a sample runs, the recorder is
 * unpaused and a 100 ms task publishes progress to SurveySamplingStatus. An end task re-polls
 * every second until every adapter has scans and, if an active survey is running, a throughput or
 * ping result has arrived. A non-null samplingStartAt marks a sample in progress, and
 * cancelSamplingGraphicUpdate is the one place that clears it and resets the shared status.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.time.TimeHandler;
import com.sellenia.commons.time.TimeReference;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.ui.scandevice.MiniSidekickDeviceWifiBandsIndication;
import com.sellenia.sitesurvey.ui.spectrum.MiniSpectrumView;
import com.sellenia.sitesurvey.util.UiScheduler;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ActiveSurveyListener;
import com.sellenia.support.ActiveSurveyListenerAdapter;
import com.sellenia.support.ActiveSurveyManager;
import com.sellenia.support.ActiveSurveyState;
import com.sellenia.support.ReportingHooks;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.image.ImageView;

public class SurveyRouteToolSampling extends AbstractSurveyRouteTool {

    private static final String SURVEY_ROUTE_TOOL_SAMPLING_NAME_LOCALE_KEY = "SurveyRouteToolSampling.Name";

    private static final String ROUTE_TYPE = "STOP_AND_GO";

    public static final String NAME = Messages.getString(SURVEY_ROUTE_TOOL_SAMPLING_NAME_LOCALE_KEY);

    private final UiScheduler uiScheduler;
    private final SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private final ActiveSurveyManager activeSurveyManager;
    /**
     * Set by the listener below when a throughput or ping result arrives, and cleared at each new
     * sample. The end check waits on it only while the active survey manager reports active.
     */
    final AtomicBoolean activeSurveyResultReceived = new AtomicBoolean(false);
    private final ActiveSurveyListener activeSurveyListener;

    /**
     * Start time of the running sample, or null when none. isCurrentlySampling, stopRecording,
     * routePointRemoved and the progress task all branch on it.
     */
    private TimeReference samplingStartAt = null;

    public SurveyRouteToolSampling(SurveyRouteBehavior behavior,
                                   SurveySamplingStatus surveySamplingStatus,
                                   ScanningStatus scanningStatus,
                                   LayerController scanCircleLayerController,
                                   LayerController hotspotMarkerLayerController,
                                   AccessPointEditor accessPointEditor,
                                   SurveyRecorder surveyRecorder,
                                   ActiveSurveyRouteMode activeSurveyRouteMode,
                                   MapPresentationModel mapPresentationModel,
                                   TimeHandler timeHandler,
                                   UiScheduler uiScheduler,
                                   SamplingSurveyDurationSelection samplingSurveyDurationSelection,
                                   ActiveSurveyManager activeSurveyManager, SurveyMapScrollingSelection mapScrollingSelection,
                                   ReportingHooks reportingHooks) {
        super(behavior, surveySamplingStatus, scanningStatus, scanCircleLayerController, hotspotMarkerLayerController,
              accessPointEditor,
              surveyRecorder, activeSurveyRouteMode, mapPresentationModel, timeHandler, mapScrollingSelection, reportingHooks,
              ThemeIcon.CURSOR_SURVEY_STOP_AND_GO.getCursor());
        this.uiScheduler = uiScheduler;
        this.samplingSurveyDurationSelection = samplingSurveyDurationSelection;
        this.activeSurveyManager = activeSurveyManager;

        this.activeSurveyListener = new ActiveSurveyListenerAdapter() {
            @Override
            public void activeSurveyThroughputResult(Association association, List<Throughput> throughputResult) {
                activeSurveyResultReceived.set(true);
            }

            @Override
            public void activeSurveyPingResult(RemoteHost host, Association association, Ping pingResult) {
                activeSurveyResultReceived.set(true);
            }
        };
    }

    @Override
    protected void leftClick(Position position) {
        // A click is ignored while a sample is running, and also whenever sk2IsBugged returns
        // true, which posts a notification as a side effect.
        if (isCurrentlySampling() || sk2IsBugged()) {
            return;
        }
        // Both branches add the sample's opening route point. While recording,
        // NullPosition.INSTANCE is passed ahead of the clicked position.
        if (!getSurveyRecorder().isRecording()) {
            getBehavior().addRoutePoint(false, false, position);
        } else {
            getBehavior().addRoutePoint(false, false, NullPosition.INSTANCE, position);
        }
        getSurveyRecorder().setRouteType(ROUTE_TYPE);
        // Unpauses the recorder for the sample; the end task pauses it again once the sample
        // closes.
        getSurveyRecorder().setPaused(false);

        // Reset before the start time is taken, so a result from an earlier sample cannot satisfy
        // this sample's end check.
        activeSurveyResultReceived.set(false);
        samplingStartAt = getTimeHandler().getTime();

        // The first check fires after the selected duration; any later checks are one second
        // apart.
        rescheduleSamplingEnd(samplingSurveyDurationSelection
                                      .getSamplingSurveyDuration(), position);
        getSurveySamplingStatus().setSamplePosition(position);
        getSurveySamplingStatus().setSamplingStatus(0);
        getSurveySamplingStatus().setSampling(true);

        scheduleSamplingGraphicUpdate();
        updateCursor();
    }

    /**
     * Returns true and posts a SURVEY_STOPPED notification when either band indicator reports all
     * bands off; leftClick then refuses to start a sample.
     */
    public static boolean sk2IsBugged() {
        if (MiniSpectrumView.ALL_BANDS_OFF ||
                    MiniSidekickDeviceWifiBandsIndication.ALL_BANDS_OFF) {
            final EssNotificationBuilder message = new EssNotificationBuilder(Messages.getString("SK2DataError.Title"),
                                                                              Messages.getString("SK2DataError.Text"))
                                                           .setNotificationType(NotificationType.SURVEY_STOPPED);
            EssNotificationService.INSTANCE.addNotification(message.createEssNotification());
            return true;
        }
        return false;
    }

    @Override
    protected void routePointRemoved(RoutePoint routePoint) {
        // Started sampling?
        if (samplingStartAt != null) {
            // Cancels both scheduled tasks. cancelSamplingGraphicUpdate also clears
            // samplingStartAt and the status, so the next click can start a new sample.
            cancelSamplingEnd();
            cancelSamplingGraphicUpdate();
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("SurveyRouteToolSampling.Description");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return ThemeIcon.TOOL_STOP_AND_GO_SURVEY.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_STOP_AND_GO_SURVEY_WHITE.getToolSizedImageView();
    }

    /**
     * Runs under a fixed task name so cancelSamplingEnd can stop it. While data is incomplete, it
     * re-schedules itself 1000 ms later instead of ending the sample. Example: with a 3000 ms
     * duration and one adapter still without scans, checks run at about 3 s, 4 s and so on until
     * scans exist.
     */
    private void rescheduleSamplingEnd(final long waitingTimeInMillis, Position samplePosition) {
        uiScheduler.schedule("SurveyRouteTool.EndSamplingIfAtLeastOneScanning", () -> {
            // Leaving sampling mode, or recording stopping, ends the polling chain without adding
            // a closing route point.
            if (getActiveSurveyRouteMode().getActiveMode() != SurveyRouteMode.SAMPLING || !getSurveyRecorder().isRecording() ) {
                // The sample is dropped; this clears samplingStartAt so a later click can start a new one.
                cancelSamplingGraphicUpdate();
                return;
            }
            if(!getSurveyRecorder().hasScansFromAllAdapters()) {
                rescheduleSamplingEnd(1000, samplePosition);
                return;
            }
            if(activeSurveyManager.isActive() && !activeSurveyResultReceived.get()) {
                rescheduleSamplingEnd(1000, samplePosition);
                return;
            }

            // Add new route point
            getBehavior().addRoutePoint(true, true, samplePosition);

            // Pausing after the closing point means nothing is recorded between samples until the
            // next click.
            getSurveyRecorder().setPaused(true);

            // Draw lingering sample position a bit longer
            Position lingering = getSurveySamplingStatus().getSamplePosition();
            getSurveySamplingStatus().addLingeringSamplePosition(lingering);
            uiScheduler.schedule(() -> getSurveySamplingStatus().removeLingeringSamplePosition(lingering), 500);

            cancelSamplingGraphicUpdate();
        }, waitingTimeInMillis);
    }

    private void cancelSamplingEnd() {
        uiScheduler.cancel("SurveyRouteTool.EndSamplingIfAtLeastOneScanning");
    }

    /**
     * Each run re-schedules itself 100 ms later. Updates continue until the task is cancelled, or
     * until a run finds the mode, recording or start time gone and returns without re-scheduling.
     */
    private void scheduleSamplingGraphicUpdate() {
        uiScheduler.schedule("SurveyRouteTool.SamplingGraphicsUpdate", () -> {
            if (getActiveSurveyRouteMode().getActiveMode() != SurveyRouteMode.SAMPLING
                || !getSurveyRecorder().isRecording() || samplingStartAt == null) {
                return;
            }
            int samplingTime = samplingSurveyDurationSelection.getSamplingSurveyDuration();

            // if there is an active survey set, its duration is taken into account
            ActiveSurveyState activeSurveyState = activeSurveyManager.getState();
            // With iPerf 2 or 3 selected and the manager active, the longer of the selected
            // duration and the protocol's test duration is used. Example: 5000 ms selected and a
            // 10 s TCP test gives 10000 ms.
            if (activeSurveyState.getMode() == ActiveSurveyMode.IPERF2 || activeSurveyState.getMode() == ActiveSurveyMode.IPERF3) {
                if (activeSurveyManager.isActive()) {
                    int activeSamplingTime = activeSurveyState.getProtocol() == ActiveSurveyProtocol.TCP
                                                     ? activeSurveyState.getTcpDuration()
                                                     : activeSurveyState.getUdpDuration();
                    activeSamplingTime *= 1000; // seconds to milliseconds

                    if (activeSamplingTime > samplingTime) {
                        samplingTime = activeSamplingTime;
                    }
                }
            }

            // Elapsed time over target time; for example, 2500 ms into a 10000 ms sample gives
            // 0.25. The value is not capped, so it passes 1 while the end task is still waiting
            // for data.
            double progress = getTimeHandler().getDurationSince(samplingStartAt, TimeUnit.MILLISECONDS) / (double) samplingTime;
            getSurveySamplingStatus().setSamplingStatus(progress);
            scheduleSamplingGraphicUpdate();
        }, 100);
    }

    private void cancelSamplingGraphicUpdate() {
        uiScheduler.cancel("SurveyRouteTool.SamplingGraphicsUpdate");
        // Cleared before updateCursor runs, so isCurrentlySampling already returns false during
        // that call.
        samplingStartAt = null;
        updateCursor();
        getSurveySamplingStatus().setSampling(false);
        getSurveySamplingStatus().setSamplingStatus(0);
        getSurveySamplingStatus().setSamplePosition(NullPosition.INSTANCE);
    }

    @Override
    public void activate() {
        super.activate();
        getSurveyRecorder().activateSnapMeasurementsToMostRecentRoutePoint();
        // Switches to SAMPLING mode, which both scheduled tasks require in order to keep running.
        getActiveSurveyRouteMode().setActiveMode(SurveyRouteMode.SAMPLING);
        activeSurveyManager.addListener(activeSurveyListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        activeSurveyManager.removeListener(activeSurveyListener);
        getSurveyRecorder().deactivateSnapMeasurementsToMostRecentRoutePoint();
    }

    @Override
    protected void stopRecording() {
        // A sample still open when recording stops has only its opening point, so that point is
        // undone before the tasks are cancelled.
        if (samplingStartAt != null) {
            getBehavior().undoLastRoutePoint();
        }
        super.stopRecording();
        cancelSamplingEnd();
        cancelSamplingGraphicUpdate();
    }

    @Override
    protected boolean isCurrentlySampling() {
        return samplingStartAt != null;
    }

    @Override
    public String getLocaleKeyForToolName() {
        return SURVEY_ROUTE_TOOL_SAMPLING_NAME_LOCALE_KEY;
    }
}
