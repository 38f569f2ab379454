/*
 * Implements stop-and-go sampling. A left click adds a route point, unpauses the recorder and
 * starts a timed sample at that position. A scheduled check finalizes the point once the selected
 * duration has passed, every adapter has scans and, if an active survey is running, a ping or
 * throughput result has arrived. samplingStartAt is the shared state: when it is non-null a sample
 * is in progress, which blocks further clicks and drives the progress updates, and it is cleared
 * only by cancelSamplingGraphicUpdate. Two keyed UI scheduler jobs run side by side and reschedule
 * themselves: the end check and a 100 ms progress update. Removing a point or stopping recording
 * cancels both. Activation switches the shared mode to SAMPLING and registers the listener that
 * flags incoming active-survey results.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.ActiveSurveyAdapter;
import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.accesspoint.ActiveSurveyListener;
import com.sellenia.accesspoint.ActiveSurveySettings;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.commons.time.TimeHandler;
import com.sellenia.commons.time.TimeReference;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.sitesurvey.util.UiScheduler;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.image.ImageView;

import org.apache.log4j.Logger;

public class SurveyRouteToolSampling extends AbstractSurveyRouteTool {

    private static final Logger LOGGER = Logger.getLogger(SurveyRouteToolSampling.class);

    public static final String NAME = Messages.getString("SurveyRouteToolSampling.Name");

    /**
     * Start time of the sample in progress, or null when idle. It is set in leftClick and cleared
     * only in cancelSamplingGraphicUpdate.
     */
    TimeReference samplingStartAt = null;
    final UiScheduler uiScheduler;
    final SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    final ActiveSurveyController activeSurveyManager;
    /**
     * Reset to false on each click and set to true by the listener below. The scheduled end check
     * reads it to decide whether the active survey has produced data for the current point.
     */
    final AtomicBoolean activeSurveyResultReceived = new AtomicBoolean(false);
    private final ActiveSurveyListener activeSurveyListener;

    public SurveyRouteToolSampling(SurveyRouteBehavior surveyRouteBehavior,
                                   SurveySamplingStatus samplingStatus,
                                   ScanningStatus scanningStatus,
                                   LayerController snapGuidesLayer,
                                   LayerController surveyRouteLayerInteractive,
                                   AccessPointPositionEstimator accessPointPositionEstimator,
                                   SurveyRecorder surveyRecorder,
                                   ActiveSurveyRouteMode activeSurveyRouteMode,
                                   MapPresentationModel mapPresentationModel,
                                   TimeHandler timeHandler,
                                   UiScheduler uiScheduler,
                                   SamplingSurveyDurationSelection samplingSurveyDurationSelection,
                                   ActiveSurveyController activeSurveyManager,
                                   SurveyMapScrollingSelection surveyMapScrollingSelection,
                                   AnalyticsHandler analyticsHandler) {
        super(surveyRouteBehavior, samplingStatus, scanningStatus, snapGuidesLayer, surveyRouteLayerInteractive,
                accessPointPositionEstimator, surveyRecorder, activeSurveyRouteMode, mapPresentationModel, timeHandler,
                surveyMapScrollingSelection, analyticsHandler);
        this.uiScheduler = uiScheduler;
        this.samplingSurveyDurationSelection = samplingSurveyDurationSelection;
        this.activeSurveyManager = activeSurveyManager;
        // Any ping or throughput result sets the flag. The content of the result is ignored; only
        // its arrival matters for finishing the sample.
        this.activeSurveyListener = new ActiveSurveyAdapter() {
            @Override
            public void activeSurveyPingResult(RemoteHost remoteHost, Association association, Ping ping) {
                activeSurveyResultReceived.set(true);
            }

            @Override
            public void activeSurveyThroughputResult(Association association, List<Throughput> throughputs) {
                activeSurveyResultReceived.set(true);
            }
        };
    }

    @Override
    protected void leftClick(final Position newPos) {
        // don't add another point while sampling on a point
        if (samplingStartAt != null) {
            return;
        }

        // When not recording, the click position is passed on its own. While recording, the
        // four-argument overload receives NullPosition first and the click position second.
        if (!getSurveyRecorder().isRecording()) {
            getBehavior().addRoutePoint(false, false, newPos);
        } else {
            getBehavior().addRoutePoint(false, false, NullPosition.INSTANCE, newPos);
        }

        getSurveyRecorder().setPaused(false);
        // Cleared for each sample so that a result received for an earlier point cannot satisfy
        // the end check for this one.
        activeSurveyResultReceived.set(false);
        samplingStartAt = getTimeHandler().getTime();
        // The first end check runs after the full selected duration. For example, with 5000 ms
        // selected it fires 5 s after this click, then retries every 1000 ms until its conditions
        // hold.
        rescheduleSamplingEnd(samplingSurveyDurationSelection.getSamplingSurveyDuration(), newPos);
        getSurveySamplingStatus().setSamplePosition(newPos);
        // Progress restarts at 0 for the new sample, and the 100 ms update job raises it from
        // there.
        getSurveySamplingStatus().setSamplingStatus(0);
        getSurveySamplingStatus().setSampling(true);
        scheduleSamplingGraphicUpdate();
        updateCursor();
    }

    @Override
    protected void routePointRemoved(RoutePoint removedRoutePoint) {
        // Cancels only when a sample is in progress. cancelSamplingGraphicUpdate also clears
        // samplingStartAt and resets the sampling status, and cancelling the end job means the
        // removed point is never finalized.
        if (samplingStartAt != null) {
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
        return IconManager.getIconImageViewForToolBar("icon-stop-and-go-survey.png");
    }

    /**
     * Each retry reschedules under the same key that cancelSamplingEnd cancels, so a cancel stops
     * the chain whether it is on its first wait or on a one-second retry.
     */
    void rescheduleSamplingEnd(final long reschedulingNeededDuration, final Position samplingPosition) {
        uiScheduler.schedule("SurveyRouteTool.EndSamplingIfAtLeastOneScanning", new Runnable() {
            @Override
            public void run() {
                // When the mode has changed or recording has stopped, no retry is scheduled and
                // the chain ends here without finalizing.
                if (getActiveSurveyRouteMode().getActiveMode() != SurveyRouteMode.SAMPLING) {
                    return;
                }
                if (!getSurveyRecorder().isRecording()) {
                    return;
                }
                if (!getSurveyRecorder().hasScansFromAllAdapters()) {
                    // Sampling current position not yet done, reschedule after one more second
                    rescheduleSamplingEnd(1000, samplingPosition);
                    return;
                }
                if (activeSurveyManager.isRunning() && !activeSurveyResultReceived.get()) {
                    // Active survey does not yet have data for this position, reschedule after one second
                    rescheduleSamplingEnd(1000, samplingPosition);
                    return;
                }
                // Finalize the measure
                getBehavior().addRoutePoint(true, true, samplingPosition);

                // The recorder stays paused until the next click calls setPaused(false).
                getSurveyRecorder().setPaused(true);

                // let the sample position linger for a moment on the sampling end point
                Position samplePosition = getSurveySamplingStatus().getSamplePosition();
                getSurveySamplingStatus().addLingeringSamplePosition(samplePosition);
                // remove the lingering sample position after 0.5 secs; no schedule key, so later ones don't cancel it
                uiScheduler.schedule(() -> getSurveySamplingStatus().removeLingeringSamplePosition(samplePosition), 500);

                // Clears samplingStartAt, so the next click is accepted again.
                cancelSamplingGraphicUpdate();
            }
        }, reschedulingNeededDuration);
    }

    private void cancelSamplingEnd() {
        uiScheduler.cancel("SurveyRouteTool.EndSamplingIfAtLeastOneScanning");
    }

    /**
     * Runs every 100 ms while sampling and reschedules itself. The three checks below end the loop
     * once the mode changes, recording stops or the sample has ended.
     */
    void scheduleSamplingGraphicUpdate() {
        uiScheduler.schedule("SurveyRouteTool.SamplingGraphicsUpdate", new Runnable() {
            @Override
            public void run() {
                if (getActiveSurveyRouteMode().getActiveMode() != SurveyRouteMode.SAMPLING) {
                    return;
                }
                if (!getSurveyRecorder().isRecording()) {
                    return;
                }
                if (samplingStartAt == null) {
                    return;
                }
                // Progress is measured against the larger of the selected duration and one iperf
                // cycle, treating the cycle as seconds. For example, 3000 ms selected with a 5 s
                // TCP cycle gives 5000 ms, so after 2500 ms the status is 0.5.
                int duration = samplingSurveyDurationSelection.getSamplingSurveyDuration();
                ActiveSurveySettings activeSurveySettings = activeSurveyManager.getConfiguration();
                if (
                    (activeSurveySettings.getSurveyMode() == ActiveSurveyMode.IPERF2 ||
                     activeSurveySettings.getSurveyMode() == ActiveSurveyMode.IPERF3)
                    && activeSurveyManager.isRunning()
                ) {
                    int activeSurveyCycle = activeSurveySettings.getProtocol() == ActiveSurveyProtocol.TCP
                        ? activeSurveySettings.getTcpCycle()
                        : activeSurveySettings.getUdpCycle();
                    int activeSurveyDuration = 1000 * activeSurveyCycle;
                    if (activeSurveyDuration > duration)
                        duration = activeSurveyDuration;
                }

                long samplingDuration = getTimeHandler().getDurationSince(samplingStartAt, TimeUnit.MILLISECONDS);
                // Not clamped, so the status can pass 1.0 while the end check is still waiting:
                // 6000 ms elapsed against 5000 ms gives 1.2.
                double samplingStatus = (double) samplingDuration / duration;
                getSurveySamplingStatus().setSamplingStatus(samplingStatus);
                scheduleSamplingGraphicUpdate();
            }
        }, 100);
    }

    /** Cancels the sampling graphic update job and resets the sampling state. */
    void cancelSamplingGraphicUpdate() {
        uiScheduler.cancel("SurveyRouteTool.SamplingGraphicsUpdate");
        // Clearing the start time is what ends a sample. Both finalizing and cancelling go through
        // here.
        samplingStartAt = null;
        updateCursor();
        getSurveySamplingStatus().setSampling(false);
        getSurveySamplingStatus().setSamplingStatus(0);
        getSurveySamplingStatus().setSamplePosition(NullPosition.INSTANCE);
    }

    @Override
    public void activate() {
        super.activate();
        // Enabled here and disabled in deactivate, so snapping applies only while this tool is
        // active.
        getSurveyRecorder().activateSnapMeasurementsToMostRecentRoutePoint();
        getActiveSurveyRouteMode().setActiveMode(SurveyRouteMode.SAMPLING);
        // Added here and removed in deactivate, so the result flag is set only while this tool is
        // active.
        activeSurveyManager.addListener(this.activeSurveyListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        activeSurveyManager.removeListener(this.activeSurveyListener);
        getSurveyRecorder().deactivateSnapMeasurementsToMostRecentRoutePoint();
    }

    @Override
    protected void stopRecording() {
        // Checked before cancelSamplingGraphicUpdate below clears samplingStartAt, because after
        // that call it could no longer be known whether a started point is still unfinished.
        if (samplingStartAt != null) {
            getBehavior().undoLastRoutePoint(); // remove the hanging point we added on leftClick
        }
        super.stopRecording();
        cancelSamplingEnd();
        cancelSamplingGraphicUpdate();
    }

    @Override
    protected boolean isCurrentlySampling() {
        // True from a click until the sample is finalized, cancelled or recording stops.
        return samplingStartAt != null;
    }

    @Override
    protected List<ImageView> getAnimationIcons() {
        List<ImageView> icons = new ArrayList<>();
        // Frames a, b and c are added in that order to a new list on each call.
        icons.add(IconManager.getIconImageViewForToolBar("icon-stop-and-go-survey-record-a.png"));
        icons.add(IconManager.getIconImageViewForToolBar("icon-stop-and-go-survey-record-b.png"));
        icons.add(IconManager.getIconImageViewForToolBar("icon-stop-and-go-survey-record-c.png"));
        return icons;
    }

    @Override
    public void refreshCursor() {
        // Do nothing
    }
}
