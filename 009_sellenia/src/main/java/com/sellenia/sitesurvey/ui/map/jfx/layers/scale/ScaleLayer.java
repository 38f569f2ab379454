/*
 * Draws a distance-measuring line on the map between the two points held by a ScaleMeter, with a
 * circle and a cross peg at each end. The circles carry the end positions, and the line follows
 * them through bindings. Stroke width, circle radius and peg size are divided by the world-to-view
 * horizontal scale, so they keep a fixed on-screen size at any zoom. The pegs are also
 * counter-rotated against the map rotation. The meter is changed on the AWT thread, and the JavaFX
 * nodes are changed on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.scale;

import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.google.common.base.Objects;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Path;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class ScaleLayer extends AbstractMapDependentPaneLayer {

    private static final int CIRCLE_RADIUS_IN_PIXELS = 5;
    private static final double LINE_STROKE_WIDTH_IN_PIXELS = 2.;
    private static final double PEG_SIZE_PIXELS = 1.8;

    /**
     * These three properties hold sizes in world units, derived from the pixel constants by
     * revalidateTextBoxScale; the circles and the line bind to them.
     */
    private final DoubleProperty lineWidth = new SimpleDoubleProperty(LINE_STROKE_WIDTH_IN_PIXELS);
    private final DoubleProperty circleRadius = new SimpleDoubleProperty(CIRCLE_RADIUS_IN_PIXELS);
    private final DoubleProperty pegSizeFactor = new SimpleDoubleProperty(PEG_SIZE_PIXELS);

    private final ScaleMeter scaleMeter;
    private final Circle startCircle;
    private final Circle endCircle;
    private final Group group;
    private final MapPresentationModel mapPresentationModel;

    /**
     * Map id seen by the last updateScaleFromActiveMap call, used to detect a switch to another
     * map; null before the first call.
     */
    private ID currMapId = null;

    public ScaleLayer(MapModel mapModel, ScaleMeter scaleMeter, MapPresentationModel mapPresentationModel) {
        super(mapModel, true);
        this.scaleMeter = scaleMeter;
        this.mapPresentationModel = mapPresentationModel;
        startCircle = createCircle();
        endCircle = createCircle();
        Line line = createLine();
        
        Rotate r = new Rotate();
        // The angle is the negated map rotation, so the pegs that use this transform cancel the
        // map's rotation.
        r.angleProperty().bind(mapModel.getMapRotate().angleProperty().multiply(-1));

        Path leftPeg = UIUtil.createCrossPeg(startCircle);
        Path rightPeg = UIUtil.createCrossPeg(endCircle);
        
        // One Scale instance is shared by both pegs, so a single update from pegSizeFactor resizes
        // them together.
        Scale scale = new Scale();
        leftPeg.getTransforms().addAll(scale, r);
        rightPeg.getTransforms().addAll(scale, r);
        
        pegSizeFactor.addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
            scale.setX(pegSizeFactor.get());
            scale.setY(pegSizeFactor.get());
        });
        
        group = new Group(line, leftPeg, rightPeg, startCircle, endCircle);
        // The group stays hidden until updateScaleGroup sees a meter with both a start and an end
        // point.
        group.setVisible(false);
        group.setOpacity(0.95d);
        
        getPane().getChildren().addAll(group);
        // Every change of the world-to-view transform recomputes the world-unit sizes so the
        // drawing keeps its pixel size.
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> {
            revalidateTextBoxScale();
        });
        mapModel.addMapChangedListener(this::updateScaleFromActiveMap);
        // Called once here so the meter gets the current map's scale without waiting for a map
        // change.
        updateScaleFromActiveMap();
        
        scaleMeter.addListener(this::updateScaleGroup);
        // Sets the initial sizes; before this the properties hold raw pixel values.
        revalidateTextBoxScale();
    }

    private void updateScaleFromActiveMap() {
        // The comparison runs on the calling thread and only its boolean result goes to the AWT
        // task. Guava's Objects.equal treats two nulls as equal. On the first call currMapId is
        // null, so a non-null map id counts as a change.
        boolean mapChanged = !Objects.equal(currMapId, getMapModel().getMapId());
        currMapId = getMapModel().getMapId();
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            if (mapChanged) {
                // Points measured on the previous map are dropped only on a real map switch;
                // otherwise only the scale is refreshed.
                scaleMeter.clear();
            }
            scaleMeter.setScale(mapPresentationModel.getMap().getScale());
        });
    }

    private Circle createCircle() {
        Circle circle = new Circle();
        circle.radiusProperty().bind(circleRadius);
        // Fill and stroke are transparent, so the circles serve only as bound anchors for the line
        // and the pegs.
        circle.setFill(Color.TRANSPARENT);
        circle.setStroke(Color.TRANSPARENT);
        return circle;
    }
    
    private Line createLine() {
        Line line = new Line();
        line.setStroke(UIUtil.SCALE_LINE_TOOLCOLOR);
        line.strokeWidthProperty().bind(lineWidth);
        line.startXProperty().bind(startCircle.centerXProperty());
        line.startYProperty().bind(startCircle.centerYProperty());
        line.endXProperty().bind(endCircle.centerXProperty());
        line.endYProperty().bind(endCircle.centerYProperty());
        return line;
    }
    
    private void revalidateTextBoxScale() {
        double mxx = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(mxx)) {
            // Example: mxx = 2 view pixels per world unit gives a line width of 1/2 * 2 = 1 world
            // unit, which is drawn as 2 pixels. Non-finite mxx leaves the previous sizes in place.
            lineWidth.set(1 / mxx * LINE_STROKE_WIDTH_IN_PIXELS);
            circleRadius.set(1 / mxx * CIRCLE_RADIUS_IN_PIXELS);
            pegSizeFactor.set(1 / mxx * PEG_SIZE_PIXELS);
        }
    }
    
    private void updateScaleGroup() {
        if (scaleMeter.hasStartAndEnd()) {
            // The coordinates are copied here on the listener's thread, so the JavaFX task uses
            // these values rather than reading the meter later.
            Point2D startPoint = new Point2D(scaleMeter.getBegin().getX(), scaleMeter.getBegin().getY());
            Point2D endPoint = new Point2D(scaleMeter.getEnd().getX(), scaleMeter.getEnd().getY());
            JavaFXUtil.runLaterInJfxThread(() -> {
                group.setVisible(true);
                startCircle.setCenterX(startPoint.getX());
                startCircle.setCenterY(startPoint.getY());
                endCircle.setCenterX(endPoint.getX());
                endCircle.setCenterY(endPoint.getY());
            });
        } else {
            JavaFXUtil.runLaterInJfxThread(() -> {
                group.setVisible(false);
            });
        }
    }
    
    @Override
    public void layerVisibilityChanged() {
    }

}
