/*
 * Places new reference points on the active map. A left click opens a GPS point dialog prefilled
 * with the latest GPS point received from the observation source. When the dialog confirms a
 * point, the click location is converted to model coordinates and paired with that GPS point. The
 * pair is added to the projection captured at the press, or to a new projection if the map had
 * none. The result is executed quietly through the command history.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.ProjectionChangeCommand;
import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.NullGpsPoint;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.gps.GpsObservation;
import com.sellenia.sitesurvey.gps.GpsObservationSource;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.tool.BaseTool;

import java.util.Collections;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

public class ReferencePointTool extends BaseTool {

    /**
     * Icon key used both when the tool is built and when refreshCursor resets the cursor.
     */
    private static final String CURSOR_GPS_PINS = "cursor_gps_pins";
    public static final String ID = ReferencePointTool.class.getName();
    public static final String LABEL_LAYER_ID =
            ReferencePointTool.class.getName() + "-Labels";

    private final MapPresentationModel mapPresentationModel;
    private final GpsPointDialogFactory dialogFactory;
    private final CommandHistory commandExecutor;
    private final MapRepository mapRepository;
    private final SurveyRepository surveyRepository;
    private final SurveyToolOptionsController surveyToolOptionsController;
    /**
     * Until the first observation arrives, the dialog is prefilled with the null GPS point.
     */
    private GpsPoint lastGpsPoint = NullGpsPoint.INSTANCE;

    public ReferencePointTool(CommandHistory commandExecutor,
            MapPresentationModel mapPresentationModel,
            GpsPointDialogFactory dialogFactory, 
            MapRepository mapRepository, SurveyRepository surveyRepository,
            GpsObservationSource gpsObservationSource,
            LayerController layerController,
            SurveyToolOptionsController surveyToolOptionsController, 
            AnalyticsHandler analyticsHandler) {
        
        super(layerController, analyticsHandler);
        this.commandExecutor = commandExecutor;
        this.mapPresentationModel = mapPresentationModel;
        this.dialogFactory = dialogFactory;
        this.mapRepository = mapRepository;
        this.surveyRepository = surveyRepository;
        this.surveyToolOptionsController = surveyToolOptionsController;
        // The sink is registered once, in the constructor, and each observation overwrites
        // lastGpsPoint with the newest point.
        gpsObservationSource.addSink(observation -> updateGpsPointFromObservation(observation));
        setCursor(IconManager.getIconAsJfxCursor(CURSOR_GPS_PINS));
    }

    private void updateGpsPointFromObservation(GpsObservation observation) {
        lastGpsPoint = observation.getGpsPoint();
    }

    @Override
    public String getName() {
        return Messages.getString("ReferencePointTool.name");
    }

    @Override
    public ImageView getJavaFXIcon() {
    	return IconManager.getIconImageViewForToolBar("icon-gps-pins.png");
	}

    @Override
    public String getHTMLDescription() {
        return Messages.getString("ReferencePointTool.toolTip");
    }
    
    @Override
    public void mousePressed(MouseEvent event) {
        // The superclass call runs for every button, before the left-button filter below.
        super.mousePressed(event);
        
        if (!event.isLeftMouseButton()) {
            return;
        }
        // The map and its projection are read at press time. The dialog callback adds the new
        // point to this captured projection, not to one read when the dialog closes.
        Map map = mapPresentationModel.getActiveMapSelection().getSelectedObject();
        Projection projection = map.getProjection();
        dialogFactory.showGpsPointDialog(gpsPoint -> {
            // The click point is converted only when the dialog confirms, using the map
            // presentation's conversion as it stands then.
            Point<Double> mapPoint = mapPresentationModel.convertToModel(event.getPoint());
            Projection newProjection = projectionWithAdded(projection,
                    new ReferencePoint(mapPoint, gpsPoint));
            ProjectionChangeCommand command = new ProjectionChangeCommand(
                    map, newProjection, mapRepository, surveyRepository);
            // Runs through executeAndRecordQuietly, so no CommandException is handled here.
            commandExecutor.executeAndRecordQuietly(command);
        }, lastGpsPoint);
    }

    @Override
    public Optional<Node> getOptionsNode() {
        return Optional.of(surveyToolOptionsController.getNode());
    }

    /**
     * A map without a projection gets a new one holding just this point. Otherwise the point is
     * added through withAdded.
     */
    private static Projection projectionWithAdded(Projection projection,
            ReferencePoint referencePoint) {
        if (projection == null) {
            return new Projection(
                    Collections.singletonList(referencePoint));
        }
        return projection.withAdded(referencePoint);
    }

    @Override
    public void refreshCursor() {
        // Reapplies the same cursor that the constructor set.
        setCursor(IconManager.getIconAsJfxCursor(CURSOR_GPS_PINS));
    }

}
