/*
 * Provides the continuous-survey route tool. Each left click adds a route point through the shared
 * behavior and unpauses the recorder, so recording keeps running after the click rather than being
 * taken per point. Activation marks the shared route mode as AUTO. The remaining overrides supply
 * the name, description, toolbar icon and three-frame recording animation, while cursor refresh
 * and point removal do nothing.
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
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.ImageView;

public class SurveyRouteToolAuto extends AbstractSurveyRouteTool {

    public static final String NAME = Messages.getString("SurveyRouteToolAuto.Name");

    public SurveyRouteToolAuto(SurveyRouteBehavior surveyRouteBehavior, SurveySamplingStatus surveySamplingStatus,
            ScanningStatus scanningStatus, LayerController snapGuidesLayer, LayerController surveyRouteLayerInteractive,
            AccessPointPositionEstimator accessPointManualPositionEstimator, SurveyRecorder surveyRecorder,
            ActiveSurveyRouteMode activeSurveyRouteMode, MapPresentationModel mapPresentationModel,
            TimeHandler timeHandler, SurveyMapScrollingSelection surveyMapScrollingSelection,
            AnalyticsHandler analyticsHandler) {
        super(surveyRouteBehavior, surveySamplingStatus, scanningStatus, snapGuidesLayer, surveyRouteLayerInteractive,
                accessPointManualPositionEstimator, surveyRecorder, activeSurveyRouteMode, mapPresentationModel,
                timeHandler, surveyMapScrollingSelection, analyticsHandler);
    }

    @Override
    protected void leftClick(Position position) {
        // Every click passes false then true. The sampling tool's click passes false, false, and
        // it uses true, true only when it finalizes a measured point.
        getBehavior().addRoutePoint(false, true, position);
        // Recording is resumed right after the point is added, and nothing in this class pauses it
        // again.
        getSurveyRecorder().setPaused(false);
    }

    @Override
    public void activate() {
        super.activate();
        // Set after the base activation runs. The sampling tool's scheduled jobs check this mode
        // and stop working once it is no longer SAMPLING.
        getActiveSurveyRouteMode().setActiveMode(SurveyRouteMode.AUTO);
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
        return Messages.getString("SurveyRouteToolAuto.Description");
    }

    @Override
    public ImageView getJavaFXIcon() {
        return IconManager.getIconImageViewForToolBar("icon-continous-survey.png");
    }

    @Override
    protected boolean isCurrentlySampling() {
        // Always false, because this tool has no per-point sampling window.
        return false;
    }

    @Override
    protected void routePointRemoved(RoutePoint removedRoutePoint) {
        // Nothing to be done
    }

    @Override
    protected List<ImageView> getAnimationIcons() {
        // A new list of new image views is built on each call, with frames a, b and c in that
        // order.
        List<ImageView> icons = new ArrayList<>();
        icons.add(IconManager.getIconImageViewForToolBar("icon-continous-survey-record-a.png"));
        icons.add(IconManager.getIconImageViewForToolBar("icon-continous-survey-record-b.png"));
        icons.add(IconManager.getIconImageViewForToolBar("icon-continous-survey-record-c.png"));
        return icons;
    }
}
