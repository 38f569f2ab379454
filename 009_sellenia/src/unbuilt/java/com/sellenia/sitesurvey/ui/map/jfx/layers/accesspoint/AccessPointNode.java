/*
 * Draws one access point on a map layer as a rounded square with a centre dot, an optional dashed
 * border, selection and inspect-relevance rings, and two status icons. Every shape binds to one
 * shared radius and to the node's own position properties, so a change of radius or position moves
 * and resizes everything without rebuilding. updateFrom queues fresh data onto the JavaFX thread:
 * visibility flags, colours, and then either a jump or an eased move to the new position. A node
 * still at the origin that is asked to animate first shows a growing green circle, and move
 * transitions are held back until that circle is gone. Equality and hash depend only on the access
 * point ID.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.brand.ThemeSvgIcon;
import com.sellenia.sitesurvey.model.accesspoint.ApColor;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.javafx.animations.CircleRadiusAnimation;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;

public class AccessPointNode extends Group implements LayerObjectNode, AccessPointLayerNode {
    
    private final static javafx.scene.paint.Color WHITE_WITH_OPACITY = ColorUtils.withOpacity(Color.valueOf("#ffffff"), 0.8);
    private final static javafx.scene.paint.Color AP_COLOR_BASIC = ColorUtils.withOpacity(Color.valueOf("#ecf0f1"), 0.6);
    public final static javafx.scene.paint.Color AP_SELECTION_HIGHLIGHT_BASE_COLOR = Color.valueOf("#3ca2e0");
    /**
     * Each FACTOR below scales the shared radius. With radius 40, for example, the border stroke
     * is 3.2 and the corner arcs are 34.
     */
    private final static double AP_BORDER_STROKE_WIDTH_FACTOR = 0.08;
    public final static double SELECTION_HIGHLIGHT_OUTLINE_STROKE_WIDTH_FACTOR = 0.075;
    private final static double SELECTION_HIGHLIGHT_INNER_CIRCLE_STROKE_WIDTH_FACTOR = 0.1845;
    private final static double ARC_FACTOR = 0.85;
    public final static double CENTER_CIRCLE_FACTOR = 0.125;
    private final static double DASH_ARRAY_FACTOR = 0.1;
    public final static double SELECTION_SCALE_FACTOR = 0.8;

    /**
     * default size is 26
     */
    private final static double STATUS_ICON_SIZE = 26;
    private final static double STATUS_ICON_SIZE_FACTOR = 0.5;

    public final static double REPORT_NUMBERING_X_OFFSET_FACTOR = SELECTION_SCALE_FACTOR;

    /**
     * These hold the centre in layer coordinates. Every shape binds to them, so a move only has to
     * set these two, which a move transition does on each frame.
     */
    final DoubleProperty apPositionX, apPositionY;

    private final ImageView isMyApIcon;
    private final ImageView frozenIcon;
    /**
     * AccessPointMoveTransition uses this duration for every move.
     */
    final static javafx.util.Duration TRANSITION_DURATION = new javafx.util.Duration(500);

    private final Rectangle rectangle;

    private final Circle centerCircle;

    /**
     * This is raised on each animated update. A transition whose ID no longer matches stops on its
     * next frame, so only the newest move keeps writing the position.
     */
    int runningTransitionId = 0;
    
    private final Rectangle apBorderDash;
    
    private final ID accessPointId;
    
    private final Circle selectionHighlightBackground;
    private final Circle inspectRelevanceCircle;

    /**
     * The field holds the radius listener strongly because it is registered only through a
     * WeakChangeListener. Without the field it could be collected, and the dash pattern would stop
     * following the radius.
     */
    private final ChangeListener<Number> changeListener;

    private final boolean showCustomColor;
    
    /**
     * This is the newest move created by updateFrom. It is kept so that addAnimate can play it
     * once its circle animation ends.
     */
    private AccessPointMoveTransition latestMoveTransition;
    /**
     * The flag is false while the green circle from addAnimate is showing.
     */
    private boolean allowMoveTransitions = true;
    private final LayerController myAccessPointsLayerController;

    public AccessPointNode(AccessPointData accessPointData, DoubleProperty radius, Scale zoomScale, Rotate rotate,
                           Optional<ObjectNumberLabelLayer<ID>> objectLabelLayer, boolean showCustomColor,
                           LayerController myAccessPointsLayerController) {

        this.showCustomColor = showCustomColor;
        this.apPositionX = new SimpleDoubleProperty();
        this.apPositionY = new SimpleDoubleProperty();

        this.myAccessPointsLayerController = myAccessPointsLayerController;

        this.accessPointId = accessPointData.getId();

        // Dash and gap lengths scale with the radius, the gap always twice the dash. Radius 40
        // gives 4 then 8, and the listener below keeps that ratio when the radius changes.
        final ObservableList<Double> dashArray = FXCollections.observableArrayList(radius.get() * DASH_ARRAY_FACTOR, radius.get() * DASH_ARRAY_FACTOR * 2);
        changeListener = (observable, oldValue, newValue) -> {
            dashArray.set(0, newValue.doubleValue() * DASH_ARRAY_FACTOR);
            dashArray.set(1, dashArray.get(0) * 2);
        };
        radius.addListener(new WeakChangeListener<>(changeListener));

        centerCircle = new Circle();
        centerCircle.radiusProperty().bind(radius.multiply(CENTER_CIRCLE_FACTOR));
        centerCircle.centerXProperty().bind(apPositionX);
        centerCircle.centerYProperty().bind(apPositionY);

        selectionHighlightBackground = new Circle();
        selectionHighlightBackground.strokeWidthProperty().bind(radius.multiply(SELECTION_HIGHLIGHT_OUTLINE_STROKE_WIDTH_FACTOR));
        // The outer radius leaves room for twice the outline stroke. With radius 40 that is 32 + 2
        // × 3 = 38.
        selectionHighlightBackground.radiusProperty().bind(radius.multiply(SELECTION_SCALE_FACTOR).add(selectionHighlightBackground.strokeWidthProperty().multiply(2)));
        selectionHighlightBackground.centerXProperty().bind(centerCircle.centerXProperty());
        selectionHighlightBackground.centerYProperty().bind(centerCircle.centerYProperty());
        selectionHighlightBackground.setStroke(Color.WHITE);
        selectionHighlightBackground.setFill(WHITE_WITH_OPACITY);
        
        this.inspectRelevanceCircle = new Circle();
        this.inspectRelevanceCircle.centerXProperty().bind(centerCircle.centerXProperty());
        this.inspectRelevanceCircle.centerYProperty().bind(centerCircle.centerYProperty());
        // The radius is the selection background's extent plus one, so its one-pixel outline sits
        // just outside that ring. With radius 40 it is 39.
        this.inspectRelevanceCircle.radiusProperty().bind(radius.multiply(SELECTION_SCALE_FACTOR).add(radius.multiply(SELECTION_HIGHLIGHT_OUTLINE_STROKE_WIDTH_FACTOR).multiply(2).add(1)));
        this.inspectRelevanceCircle.setFill(AP_COLOR_BASIC);
        this.inspectRelevanceCircle.setStroke(AP_SELECTION_HIGHLIGHT_BASE_COLOR);
        this.inspectRelevanceCircle.setStrokeWidth(1);

        final Circle selectionHighlightInnerCicle = new Circle();
        selectionHighlightInnerCicle.strokeWidthProperty().bind(radius.multiply(SELECTION_HIGHLIGHT_INNER_CIRCLE_STROKE_WIDTH_FACTOR));
        selectionHighlightInnerCicle.centerXProperty().bind(selectionHighlightBackground.centerXProperty());
        selectionHighlightInnerCicle.centerYProperty().bind(selectionHighlightBackground.centerYProperty());
        selectionHighlightInnerCicle.radiusProperty().bind(radius.multiply(SELECTION_SCALE_FACTOR));
        selectionHighlightInnerCicle.setStroke(AP_SELECTION_HIGHLIGHT_BASE_COLOR);
        selectionHighlightInnerCicle.setFill(Color.TRANSPARENT);
        // The inner ring follows the background's visibility, so one setVisible call in updateFrom
        // shows or hides both.
        selectionHighlightInnerCicle.visibleProperty().bind(selectionHighlightBackground.visibleProperty());

        rectangle = new Rectangle();
        rectangle.setStroke(Color.BLACK);
        rectangle.strokeWidthProperty().bind(radius.multiply(AP_BORDER_STROKE_WIDTH_FACTOR));
        rectangle.widthProperty().bind(radius);
        rectangle.heightProperty().bind(radius);
        rectangle.arcHeightProperty().bind(radius.multiply(ARC_FACTOR));
        rectangle.arcWidthProperty().bind(rectangle.arcHeightProperty());
        // Shifting by half the side centres the square on the position.
        rectangle.xProperty().bind(apPositionX.subtract(radius.divide(2d)));
        rectangle.yProperty().bind(apPositionY.subtract(radius.divide(2d)));

        // Child order is drawing order, so the rings are painted behind the square. The centre
        // circle is added last and therefore draws above the icons.
        getChildren().addAll(this.inspectRelevanceCircle, this.selectionHighlightBackground, selectionHighlightInnerCicle, rectangle);

        apBorderDash = new Rectangle();
        // The dashed border joins the scene only when the data has simulated radio entries.
        // Otherwise the rectangle still exists and still receives stroke colours in updateFrom,
        // but it is never shown.
        if (!accessPointData.getSimulatedRadioDatas().isEmpty()) {
            apBorderDash.setStroke(Color.DARKGREY);

            apBorderDash.setFill(Color.TRANSPARENT);
            apBorderDash.strokeWidthProperty().bind(rectangle.strokeWidthProperty());
            apBorderDash.widthProperty().bind(rectangle.widthProperty());
            apBorderDash.heightProperty().bind(rectangle.heightProperty());
            apBorderDash.xProperty().bind(rectangle.xProperty());
            apBorderDash.yProperty().bind(rectangle.yProperty());
            apBorderDash.arcWidthProperty().bind(rectangle.arcWidthProperty());
            apBorderDash.arcHeightProperty().bind(rectangle.arcHeightProperty());

            // bindContent copies dashArray into the stroke dash list and keeps mirroring the
            // changes that the radius listener makes.
            Bindings.bindContent(apBorderDash.getStrokeDashArray(), dashArray);
            apBorderDash.setStrokeLineCap(StrokeLineCap.BUTT);
            getChildren().add(apBorderDash);
        }

        // The scale is half the radius divided by the star icon's maximum size. createStatusIcon
        // multiplies the 26 default height by it.
        final DoubleBinding sizeBinding = radius.multiply(STATUS_ICON_SIZE_FACTOR).divide(ThemeSvgIcon.STAR_SOLID.getMaxSize());
        // Both icons sit 0.65 radius above the centre.
        final DoubleBinding yProperty = apPositionY.subtract(radius.multiply(0.65));
        isMyApIcon = createStatusIcon(ThemeIcon.AP_MY_NETWORK, true, radius, sizeBinding, yProperty);
        isMyApIcon.setVisible(myAccessPointsLayerController.isLayerVisible() && accessPointData.isMyAp());
        getChildren().add(isMyApIcon);

        frozenIcon = createStatusIcon(ThemeIcon.AP_FROZEN, false, radius, sizeBinding, yProperty);
        frozenIcon.setVisible(myAccessPointsLayerController.isLayerVisible() && accessPointData.isMyAp());
        getChildren().add(frozenIcon);

        getChildren().add(centerCircle);

        // The label offset is the selection ring radius divided by the current horizontal zoom, so
        // it is in unzoomed units. It is computed once here and does not follow later changes of
        // radius or zoom.
        objectLabelLayer.ifPresent(layer ->
                layer.addNodeForObject(accessPointData.getId(), accessPointData.getPosition(), zoomScale,
                        (radius.get() * SELECTION_SCALE_FACTOR) / zoomScale.getX()));

        // Rotating by the negated map angle cancels the map rotation, which keeps the symbol
        // upright.
        rotateProperty().bind(rotate.angleProperty().negate());
    }

    /**
     * Creates a themed icon whose height follows the radius and whose y is the shared offset.
     * leftAligned places it 0.65 radius left of the centre; otherwise it sits a little right of
     * the centre.
     */
    private ImageView createStatusIcon(ThemeIcon themeIcon, boolean leftAligned, DoubleProperty radius,
                                       DoubleBinding sizeBinding, DoubleBinding yProperty) {
        final ImageView statusIcon = themeIcon.getImageView(STATUS_ICON_SIZE);
        statusIcon.fitHeightProperty().bind(new SimpleDoubleProperty(STATUS_ICON_SIZE).multiply(sizeBinding));
        statusIcon.layoutYProperty().bind(yProperty);
        statusIcon.layoutXProperty().bind(leftAligned ? apPositionX.subtract(radius.multiply(0.65)) : apPositionX.add(radius.multiply(0.15000000000000002)));
        return statusIcon;
    }

    @Override
    public void updateFrom(AccessPointData accessPointData) {
        // All scene changes are queued onto the JavaFX thread, so callers need not be on it. The
        // lambda reads accessPointData only when it runs.
        JavaFXUtil.runLaterInJfxThread(() -> {
            inspectRelevanceCircle.setVisible(accessPointData.isInspectRelevant());
            selectionHighlightBackground.setVisible(accessPointData.isSelected());
            if (accessPointData.isMyAp()) {
                isMyApIcon.setVisible(myAccessPointsLayerController.isLayerVisible() && accessPointData.isMyAp());
            } else {
                isMyApIcon.setVisible(false);
            }
            frozenIcon.setVisible(accessPointData.isFrozen());
            final Optional<String> optColor = accessPointData.getColor();
            
            javafx.scene.paint.Color fillColor = null;
            javafx.scene.paint.Color strokeColor = null;
            javafx.scene.paint.Color strokeDashColor = null;

            // Custom colours apply only when they are enabled and the data carries one. A hex
            // found in ApColor.HEX_TO_APCOLOR gives fill, border and dash colours together. Any
            // other string is parsed with Color.web and sets only the fill, so the border and dash
            // keep their defaults.
            if (showCustomColor && optColor.isPresent()) {
                if (ApColor.HEX_TO_APCOLOR.containsKey(optColor.get())) {
                    final ApColor apColor = ApColor.HEX_TO_APCOLOR.get(optColor.get());
                    fillColor = apColor.getMainColor();
                    strokeColor = apColor.getBorderSolidColor();
                    strokeDashColor = apColor.getBorderDashColor();
                }
                else {  // custom user selected color, for which we do not have a defined paint.
                    final String hexColor = optColor.get();
                    fillColor = javafx.scene.paint.Color.web(hexColor);
                }
            }
            if (fillColor == null) {
                fillColor = AP_COLOR_BASIC;
            }
            if (strokeColor == null) {
                strokeColor = Color.BLACK;
            }
            if (strokeDashColor == null) {
                strokeDashColor = Color.DARKGREY;
            }
            rectangle.setFill(fillColor);
            rectangle.setStroke(strokeColor);
            // The centre dot takes the border colour, so it always matches the outline.
            centerCircle.setFill(strokeColor);
            apBorderDash.setStroke(strokeDashColor);
            
            // Exact origin counts as not yet placed. Such a node jumps to its position rather than
            // sliding in from the corner.
            final boolean apPositionIsOrigin = apPositionX.get() == 0 && apPositionY.get() == 0;
            // Every animated update creates a new transition and bumps runningTransitionId, which
            // stops any move still playing. While the green circle is showing, the transition is
            // only stored.
            if (accessPointData.isAnimated() && !apPositionIsOrigin) {
                this.latestMoveTransition = new AccessPointMoveTransition(this, ++runningTransitionId, accessPointData);
                if(this.allowMoveTransitions) {
                    latestMoveTransition.play();
                }
            } else {
                apPositionX.set(accessPointData.getPosition().getX());
                apPositionY.set(accessPointData.getPosition().getY());
                
                // The first animated placement gets the growing circle instead of a slide.
                if (apPositionIsOrigin && accessPointData.isAnimated()) {
                    addAnimate();
                }
            }
        });
    }

    /**
     * Adds a half-transparent green circle bound to the position and hands it to
     * CircleRadiusAnimation together with 1 and 1.5 times the square's side. The callback removes
     * the circle, allows moves again and plays the stored move, if any.
     */
    private void addAnimate() {
        allowMoveTransitions = false;
        // The width is bound to the radius, so radius 40 gives a start circle of 5 and a target of
        // 60.
        double size = rectangle.getWidth();
        Circle circle = new Circle(apPositionX.get(), apPositionY.get(), size * AccessPointNode.CENTER_CIRCLE_FACTOR, Color.GREEN);
        circle.setOpacity(0.5);
        circle.centerXProperty().bind(apPositionX);
        circle.centerYProperty().bind(apPositionY);
        getChildren().add(circle);

        new CircleRadiusAnimation(circle, 1, size * 1.5, () -> {
            getChildren().remove(circle);
            allowMoveTransitions = true;

            // The transition is null until an animated update has happened while the node was away
            // from the origin.
            if(latestMoveTransition != null){
                latestMoveTransition.play();
            }
        }).play();
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public ID getAccessPointId() {
        return accessPointId;
    }

    /**
     * Hash and equality use only accessPointId, so two nodes for the same access point match in
     * sets and maps whatever their shapes or position. Both treat a null ID consistently.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accessPointId == null) ? 0 : accessPointId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class check means a subclass instance never equals an AccessPointNode.
        if (getClass() != obj.getClass())
            return false;
        AccessPointNode other = (AccessPointNode) obj;
        if (accessPointId == null) {
            if (other.accessPointId != null)
                return false;
        } else if (!accessPointId.equals(other.accessPointId))
            return false;
        return true;
    }

}
