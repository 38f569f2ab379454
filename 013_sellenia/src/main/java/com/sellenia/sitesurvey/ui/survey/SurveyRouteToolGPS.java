/*
 * Provides the GPS survey route tool, in which left clicks on the map are ignored. On activation
 * it starts the GPS status view if the options controller holds one, then sets the shared route
 * mode to AUTO, the same mode the continuous tool uses. The options controller also supplies this
 * tool's options node, which holds the record toggle and any GPS status widgets. The other
 * overrides give the name, description, icon and animation frames, and cursor refresh and point
 * removal are no-ops.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.commons.time.TimeHandler;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.survey.application.ui.gps.GpsStatusView;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

public class SurveyRouteToolGPS extends AbstractSurveyRouteTool {

    public static final String NAME = Messages.getString("SurveyRouteToolGPS.Name");
    /**
     * Shared by activate and getOptionsNode. It is the only place this tool gets the GPS status
     * view from.
     */
    private SurveyToolOptionsController surveyToolOptionsController;


    public SurveyRouteToolGPS(SurveyRouteBehavior surveyRouteBehavior, SurveySamplingStatus surveySamplingStatus,
            ScanningStatus scanningStatus, LayerController snapGuidesLayer, LayerController surveyRouteLayerInteractive,
            AccessPointPositionEstimator accessPointManualPositionEstimator,
            GpsSurveyController gpsSurveyController, SurveyRecorder surveyRecorder,
            ActiveSurveyRouteMode activeSurveyRouteMode, MapPresentationModel mapPresentationModel,
            TimeHandler timeHandler, SurveyToolOptionsController surveyToolOptionsController,
            SurveyMapScrollingSelection surveyMapScrollingSelection, AnalyticsHandler analyticsHandler) {
        super(surveyRouteBehavior, surveySamplingStatus, scanningStatus, snapGuidesLayer, surveyRouteLayerInteractive,
                accessPointManualPositionEstimator, surveyRecorder, activeSurveyRouteMode, mapPresentationModel,
                timeHandler, surveyMapScrollingSelection, analyticsHandler);
        this.surveyToolOptionsController = surveyToolOptionsController;
    }

    @Override
    protected void leftClick(Position newPos) {
    }

    @Override
    public void activate() {
        super.activate();
        // The view is optional. When it is absent, activation skips starting GPS and only sets the
        // route mode.
        Optional<GpsStatusView> gpsStatusView = surveyToolOptionsController.getGpsStatusView();
        if (gpsStatusView.isPresent()) {
            gpsStatusView.get().startGps();
        }
        // Set after GPS has been started. Because AUTO is not SAMPLING, any sampling-tool jobs
        // that are still scheduled return without acting.
        getActiveSurveyRouteMode().setActiveMode(SurveyRouteMode.AUTO);
    }

    @Override
    public void deactivate() {
        // Only delegates to the base deactivation; no GPS-specific teardown happens in this class.
        super.deactivate();
    }

    @Override
    public void refreshCursor() {
        // Do nothing
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("SurveyRouteToolGPS.Description");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar("icon-gps-survey.png");
    }

    @Override
    protected boolean isCurrentlySampling() {
        // Always false, the same as in the continuous tool.
        return false;
    }

    @Override
    protected void routePointRemoved(RoutePoint removedRoutePoint) {
        // Nothing to be done
    }

    @Override
    public Optional<Node> getOptionsNode() {
        // getNode builds a new HBox on every call, so each call returns a fresh container around
        // the same shared record button.
        return Optional.of(surveyToolOptionsController.getNode());
    }

    @Override
    protected List<ImageView> getAnimationIcons() {
        List<ImageView> icons = new ArrayList<>();
        // Frames a, b and c are added in that order to a new list on each call.
        icons.add(IconManager.getIconImageViewForToolBar("icon-gps-survey-record-a.png"));
        icons.add(IconManager.getIconImageViewForToolBar("icon-gps-survey-record-b.png"));
        icons.add(IconManager.getIconImageViewForToolBar("icon-gps-survey-record-c.png"));
        return icons;
    }

}
