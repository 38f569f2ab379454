/*
 * A survey route tool for continuous recording. A left click sets the recorder's route type, adds
 * a route point at the click and unpauses the recorder. Activating the tool also switches the
 * active route mode to AUTO, and the name, description and icons come from Messages and ThemeIcon.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.time.TimeHandler;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.scanning.ScanningStatus;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.project.SurveyMapScrollingSelection;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;

import javafx.scene.image.ImageView;

public class SurveyRouteToolAuto extends AbstractSurveyRouteTool {

    private static final String SURVEY_ROUTE_TOOL_AUTO_NAME_LOCALE_KEY = "SurveyRouteToolAuto.Name";
    private static final String ROUTE_TYPE = "CONTINUOUS";
    /**
     * Resolved once when the class initialises, so it keeps the text for the locale in effect at
     * that moment. getLocaleKeyForToolName returns the key, so callers can look it up again.
     */
    public static final String NAME = Messages.getString("SurveyRouteToolAuto.Name");

    public SurveyRouteToolAuto(SurveyRouteBehavior surveyRouteBehavior, SurveySamplingStatus samplingStatus,
            ScanningStatus scanningStatus, LayerController layerController, LayerController extraLayerController,
            AccessPointEditor accessPointEditor, SurveyRecorder surveyRecorder, ActiveSurveyRouteMode activeSurveyRouteMode,
            MapPresentationModel mapPresentationModel, TimeHandler timeHandler, SurveyMapScrollingSelection scrollingSelection,
            ReportingHooks reportingHooks) {
        super(surveyRouteBehavior, samplingStatus, scanningStatus, layerController, extraLayerController, accessPointEditor,
                surveyRecorder, activeSurveyRouteMode, mapPresentationModel, timeHandler, scrollingSelection, reportingHooks,
                ThemeIcon.CURSOR_SURVEY_CONTINUOUS.getCursor());
    }

    @Override
    protected void leftClick(Position position) {
        // Every click sets the route type again, so it is CONTINUOUS before the point is added
        // even if another tool changed it. The recorder is unpaused only after the point is added.
        getSurveyRecorder().setRouteType(ROUTE_TYPE);
        getBehavior().addRoutePoint(false, true, position);
        getSurveyRecorder().setPaused(false);
    }

    @Override
    public void activate() {
        // The base activation runs first, and only then is the mode marked as AUTO.
        super.activate();
        getActiveSurveyRouteMode().setActiveMode(SurveyRouteMode.AUTO);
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
        return ThemeIcon.TOOL_CONTINUOUS_SURVEY.getToolSizedImageView();
    }

    @Override
    public ImageView getJavaFXIconSelected() {
        return ThemeIcon.TOOL_CONTINUOUS_SURVEY_WHITE.getToolSizedImageView();
    }

    @Override
    protected boolean isCurrentlySampling() {
        // This tool always reports that it is not sampling.
        return false;
    }

    @Override
    protected void routePointRemoved(RoutePoint routePoint) {
    }

    @Override
    public String getLocaleKeyForToolName() {
        return SURVEY_ROUTE_TOOL_AUTO_NAME_LOCALE_KEY;
    }
}
