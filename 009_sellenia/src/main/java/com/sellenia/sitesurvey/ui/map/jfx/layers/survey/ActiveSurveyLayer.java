/*
 * Draws the survey being recorded as one live route object, plus ring-shaped progress indicators
 * for sampling, on top of the floor-plan object layer. A SurveyRecordingBuilderListener calls
 * updateCurrentSurvey on recorder events. That method rebuilds the route from the recorder, adds
 * any candidate position, and hands the result to revalidateObjects on the JavaFX thread under one
 * fixed ID. Listeners on the sampling status redraw the progress arcs. Listeners on the map scale
 * and transform recompute the path width and point radii that the arcs bind to and that each
 * SurveyNode receives.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.route.DefaultRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorderReference;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.sitesurvey.ui.survey.SurveySamplingStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeType;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class ActiveSurveyLayer extends AbstractFloorPlanObjectLayer<SurveyNode, SurveyData> {

    /**
     * A border arc is 2.5 times as thick as the arc it outlines, so it shows on both sides of it;
     * for example, a status stroke of 2 gives a border of 5.
     */
    private static final double STATUS_ARC_BORDER_STROKE_WIDTH_MULTIPLIER = 2.5;
    private static final int FULL_CIRCLE_DEGREES = 360;
    /**
     * Status arcs use the path width divided by 1.5 as their stroke and 2.75 times the edge-point
     * radius as their radius; for example, a path width of 3 and an edge radius of 3.6 give a
     * stroke of 2 and a radius of 9.9.
     */
    private static final double STATUS_ARC_STROKE_WIDTH_DIVISOR = 1.5;
    private static final double STATUS_ARC_RADIUS_FACTOR = 2.75;

    /**
     * The edge and mid radius arguments in revalidateScale equal the path-width arguments times
     * half of these multipliers, for example 30 × 2.4 / 2 = 36 and 30 × 1.3 / 2 = 19.5.
     */
    private static final double EDGE_POINT_MULTIPLIER = 2.4;
    private static final double MID_POINT_MULTIPLIER = 1.3;

    /**
     * One fixed ID shared by every rebuilt SurveyData for the live survey, so each rebuild carries
     * the same identity.
     */
    private static final ID CURRENT_SURVEY_ID = new ID();

    /**
     * The last SurveyData published on the JavaFX thread; updateCurrentSurvey removes this object
     * when recording is no longer active.
     */
    private SurveyData currentSurveyData = null;

    //  Set by the recording listener when the route point candidate position is updated.
    Position currentSurveyCandidatePositionAwt = null;

    private final Map<ID, Map<ID, SurveyData>> surveyDatasByMapId = new HashMap<>();
    private final Scale samplingStatusScale = new Scale();
    /**
     * Scale-dependent sizes, recomputed in revalidateScale; the status arcs read them through
     * bindings and each SurveyNode gets them in its constructor.
     */
    private final DoubleProperty pathWidth;
    private final DoubleProperty edgePointRadius;
    private final DoubleProperty midPointRadius;
    /**
     * Holds the status arcs and their borders; clearPane puts it back into the pane.
     */
    private final Group samplingStatusGroup = new Group();
    private final SurveyRecorderReference surveyRecorder;
    private final SurveySamplingStatus surveySamplingStatus;
    /**
     * Null when the platform lacks 3D scene support, and passed as is to each SurveyNode.
     */
    private final AmbientLight light;

    private final Arc statusArc;
    private final Arc statusArcBorder;
    private final Arc lingeringStatusArc;
    private final Arc lingeringStatusArcBorder;

    public ActiveSurveyLayer( MapModel mapModel, Optional<Runnable> isSelectableChecker,
                              SurveyRecorderReference surveyRecorder, SurveySamplingStatus surveySamplingStatus,
                              Optional<Double> pixelSizeCompensation ) {
        super( mapModel, isSelectableChecker );

        this.surveyRecorder = surveyRecorder;
        // These properties must exist before revalidateScale runs further down, because that
        // method sets them.
        this.pathWidth = new SimpleDoubleProperty();
        this.edgePointRadius = new SimpleDoubleProperty();
        this.midPointRadius = new SimpleDoubleProperty();
        this.surveySamplingStatus = surveySamplingStatus;

        // The listener keeps a reference to this layer and calls back into updateCurrentSurvey.
        surveyRecorder.addRecordingBuilderListener( new SurveyRecordingBuilderListener( this ) );

        // A change in any of the three sampling properties redraws both arcs from a fresh
        // snapshot.
        surveySamplingStatus.isSamplingProperty().addListener( ( observable, oldValue, newValue ) -> this.revalidateSamplingStatus() );
        surveySamplingStatus.samplingStatusProperty().addListener( (observable, oldValue, newValue ) -> this.revalidateSamplingStatus() );
        surveySamplingStatus.lingeringSamplingPositionsProperty().addListener( ((observable, oldValue, newValue1) -> this.revalidateSamplingStatus()) );

        getMapModel()
                .getMapTransformModel()
                .getWorldToViewTransform()
                .addEventHandler( TransformChangedEvent.TRANSFORM_CHANGED, event -> this.revalidateScale( pixelSizeCompensation ) );

        getMapModel()
                .mapScaleProperty()
                .addListener( ( ChangeListener ) ( observable, oldValue, newValue ) -> this.revalidateScale( pixelSizeCompensation ) );

        this.revalidateScale( pixelSizeCompensation );

        if ( Platform.isSupported( ConditionalFeature.SCENE3D ) )
            this.light = new AmbientLight();
        else
            this.light = null;

        // The arcs are built after the first revalidateScale; their bindings read the values
        // already set and follow later changes.
        this.statusArc = createStatusArc();
        this.statusArcBorder = createBorderArcFor( this.statusArc );

        this.lingeringStatusArc = createStatusArc();
        this.lingeringStatusArcBorder = createBorderArcFor( this.lingeringStatusArc );
    }

    private void revalidateSamplingStatus() {

        final Position samplePosition;
        final double samplingStatus;

        // When not sampling, NullPosition is used so that the JavaFX block below clears the group.
        if ( this.surveySamplingStatus.isSampling() ) {
            samplePosition = surveySamplingStatus.getSamplePosition();
            samplingStatus = surveySamplingStatus.getSamplingStatus();
        }
        else {
            samplePosition = NullPosition.INSTANCE;
            samplingStatus = 0;
        }

        // Copied into a new set before the thread hop, so later changes to the status collection
        // do not alter what gets drawn.
        Set<Position> lingeringSamplePositions = new HashSet<>( surveySamplingStatus.getLingeringSamplePositions() );

        JavaFXUtil.runLaterInJfxThread( () -> {

            if ( samplePosition.isUnknown() ) {
                // Clearing removes every child, including the lingering pair, which is re-added
                // below if lingering positions remain.
                this.samplingStatusGroup.getChildren().clear();
            }
            else {
                this.statusArc.setCenterX( samplePosition.getPoint().getX() );
                this.statusArc.setCenterY( samplePosition.getPoint().getY() );
                // The length is the sampling status times a full turn, negated so the arc sweeps
                // clockwise from the top; for example, a status of 0.25 gives −90 degrees, a
                // quarter ring from twelve to three o'clock.
                this.statusArc.setLength( samplingStatus * -FULL_CIRCLE_DEGREES );

                // The border is added before the arc so it sits underneath; the contains check
                // stops the pair from being added twice.
                if ( !this.samplingStatusGroup.getChildren().contains( this.statusArc ) )
                    this.samplingStatusGroup.getChildren().addAll( this.statusArcBorder, this.statusArc );
            }

            // The lingering pair is always removed first and re-added only if positions remain, so
            // it never appears twice.
            if ( this.samplingStatusGroup.getChildren().contains( this.lingeringStatusArc ) ) {
                this.samplingStatusGroup.getChildren().removeAll(this.lingeringStatusArcBorder, this.lingeringStatusArc);
            }

            if ( !lingeringSamplePositions.isEmpty() ) {
                // Only one lingering position is shown: the first one the HashSet iterator yields,
                // which has no defined order.
                Position first = lingeringSamplePositions.iterator().next();

                this.lingeringStatusArc.setCenterX( first.getPoint().getX() );
                this.lingeringStatusArc.setCenterY( first.getPoint().getY() );

                // A lingering position is marked with a closed full ring rather than a progress
                // sweep.
                this.lingeringStatusArc.setLength( FULL_CIRCLE_DEGREES );

                this.samplingStatusGroup.getChildren().addAll( this.lingeringStatusArcBorder, this.lingeringStatusArc );
            }

        } );

    }

    private Arc createStatusArc() {
        Arc arc = new Arc();
        arc.strokeWidthProperty().bind( this.pathWidth.divide( STATUS_ARC_STROKE_WIDTH_DIVISOR ) );
        arc.radiusXProperty().bind( this.edgePointRadius.multiply( STATUS_ARC_RADIUS_FACTOR ) );
        arc.radiusYProperty().bind( this.edgePointRadius.multiply( STATUS_ARC_RADIUS_FACTOR ) );

        // An open type with round caps gives a partial ring with rounded ends; the transparent
        // fill leaves only the stroke visible.
        arc.setStrokeType( StrokeType.CENTERED );
        arc.setStrokeLineCap( StrokeLineCap.ROUND );
        arc.setFill( Color.TRANSPARENT );
        arc.setStroke( SurveyNode.PRIMARY_ROUTE_FILL_COLOR );

        arc.setType( ArcType.OPEN );
        // In JavaFX angles run counter-clockwise from three o'clock, so 90 degrees is the top of
        // the circle.
        arc.setStartAngle( 90 );

        return arc;
    }

    private Arc createBorderArcFor( Arc statusArc ) {
        // Starting from a status arc gives the same radii and styling; the bindings below then
        // replace its stroke width and tie centre and length to the given arc, so the border
        // follows it.
        Arc arc = createStatusArc();

        arc.setStroke( SurveyNode.PRIMARY_ROUTE_BORDER_COLOR );

        arc.strokeWidthProperty().bind( statusArc.strokeWidthProperty().multiply( STATUS_ARC_BORDER_STROKE_WIDTH_MULTIPLIER ) );
        arc.centerXProperty().bind( statusArc.centerXProperty() );
        arc.centerYProperty().bind( statusArc.centerYProperty() );
        arc.lengthProperty().bind( statusArc.lengthProperty() );
        return arc;
    }

    @Override
    public void clearPane() {
        super.clearPane();
        // Re-added after the superclass's clearPane so the status arcs stay part of the pane.
        getPane().getChildren().add( this.samplingStatusGroup );
    }

    private void revalidateScale( Optional<Double> pixelSizeCompensation ) {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double mapScaleFactor = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // Non-finite inputs leave all sizes at their previous values.
        if ( Double.isFinite(mapScaleFactor) && Double.isFinite(mapScaleUnitsPerMeter) ) {
            this.samplingStatusScale.setX( 0x1p0 / mapScaleFactor );
            this.samplingStatusScale.setY( 0x1p0 / mapScaleFactor );

            // Each size passes a pixel value, a metre value and a floor in the same order
            // SnapperLayer uses, plus the scale inputs and the optional compensation.
            this.pathWidth.set( ScalingUtils.calculateScale(
                30.0, 0.2,
                3.0, mapScaleUnitsPerMeter, mapScaleFactor, pixelSizeCompensation ) );

            this.edgePointRadius.set( ScalingUtils.calculateScale(
                36.0,
                0.24,
                3.5999999999999996,
                mapScaleUnitsPerMeter, mapScaleFactor, pixelSizeCompensation ) );
            this.midPointRadius.set( ScalingUtils.calculateScale(
                19.5,
                0.13,
                1.9500000000000002,
                mapScaleUnitsPerMeter, mapScaleFactor, pixelSizeCompensation ) );
        }
    }

    @Override
    protected SurveyNode createObjectNode( SurveyData data ) {
        // The three true flags match the ones updateObjectNode passes to updateFrom, so created
        // and updated nodes are configured alike.
        SurveyNode result = new SurveyNode( data, this.light, this.pathWidth, this.edgePointRadius, this.midPointRadius, true, true, true );
        return result;
    }

    @Override
    protected void updateObjectNode( SurveyNode node, SurveyData data ) {
        node.updateFrom( data, true, true, true );
    }

    @Override
    public Map<ID, SurveyData> getFloorPlanDataByFloorId( ID mapId ) {
        return this.surveyDatasByMapId.get( mapId );
    }

    /**
     * Re-create the current survey to reflect the latest committed route. Also, add the current candidate position if
     * there is one.
     */
    void updateCurrentSurvey() {
        if ( this.surveyRecorder.isRecording() ) {
            Route route = this.surveyRecorder.getRoute();

            // Copied so that appending the candidate does not touch the list the route returned.
            List<RoutePoint> routePoints = new ArrayList<>(route.listRoutePoints());

            //  If there is a candidate position, add it to the current set of points for the current survey, so that
            //  it will be temporarily shown to the user as part of the survey path.
            if ( this.currentSurveyCandidatePositionAwt != null ) {
                // The candidate is stamped with the current time, since it has no recorded time
                // point yet.
                routePoints.add( new DefaultRoutePoint( this.currentSurveyCandidatePositionAwt, TimePoint.from( System.currentTimeMillis() ) ) );
            }

            // Built on the caller's thread; only the assignment and the revalidation happen on the
            // JavaFX thread.
            SurveyData data = new SurveyData( CURRENT_SURVEY_ID, new RouteData( routePoints ), true, false, true );
            JavaFXUtil.runLaterInJfxThread( () -> {
                this.currentSurveyData = data;
                revalidateObjects( Collections.singleton( this.currentSurveyData ), Collections.emptySet() );
            } );
        }
        else {
            JavaFXUtil.runLaterInJfxThread( () -> {
                // Removes whatever data was last published; before any recording has been
                // published this is null.
                revalidateObjects( Collections.emptySet(), Collections.singleton( this.currentSurveyData ) );
            } );
        }
    }

}
