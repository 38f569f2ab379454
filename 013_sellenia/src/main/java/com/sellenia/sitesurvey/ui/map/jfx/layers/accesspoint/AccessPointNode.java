/*
 * Draws one access point on the map as a JavaFX Group. The parts are a rounded square, a center
 * dot, an optional dashed border for access points with simulated radios, and a two-circle
 * selection highlight. Every size is bound to the shared apIconSizeProperty, and every shape
 * follows apPositionX and apPositionY through bindings, so the icon resizes and moves without
 * being rebuilt. updateFrom pushes position, fill, border colours and selection state onto the
 * JavaFX thread. Equality and hashing use only the access point id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.transform.Scale;

public class AccessPointNode extends Group implements LayerObjectNode, AccessPointLayerNode {

    /**
     * The selection circle's radius as a fraction of the icon size. It is also used for the
     * floor-number offset in the constructor.
     */
    public static final double SELECTION_SCALE_FACTOR = 0.8;
    public static final double REPORT_NUMBERING_X_OFFSET_FACTOR = 0.8;
    private final ID accessPointId;

    private final Rectangle rectangle;
    private final Circle centerCircle;
    private final Rectangle apBorderDash;
    private final DoubleProperty apPositionX = new SimpleDoubleProperty();
    private final DoubleProperty apPositionY = new SimpleDoubleProperty();
    private final Circle selectionHighlightBackground;
    /**
     * Kept in a field because it is registered only through a WeakChangeListener. Without this
     * strong reference, the listener could be garbage collected and the dash pattern would stop
     * following the icon size.
     */
    private final ChangeListener<Number> changeListener;
    public static final Color AP_SELECTION_HIGHLIGHT_BASE_COLOR = Color.valueOf("#3ca2e0");

    private static final Color WHITE_WITH_OPACITY = ColorUtils.withOpacity(Color.valueOf("#ffffff"), 0.8);
    private static final Color AP_COLOR_BASIC = ColorUtils.withOpacity(Color.valueOf("#ecf0f1"), 0.6);
    private static final Color AP_COLOR_MY = ColorUtils.withOpacity(Color.valueOf("#27ae60"), 0.6);
    private static final Color AP_COLOR_FROZEN = ColorUtils.withOpacity(Color.valueOf("#25ccf7"), 0.6);
    private static final Color FROZEN_AP_BORDER_AND_POINT_COLOR = Color.valueOf("#0e6f89");

    private static final double AP_BORDER_STROKE_WIDTH_FACTOR = 0.08;
    private static final double SELECTION_HIGHLIGHT_OUTLINE_STROKE_WIDTH_FACTOR = 0.075;
    private static final double SELECTION_HIGHLIGHT_INNER_CIRCLE_STROKE_WIDTH_FACTOR = 0.1845;
    private static final double ARC_FACTOR = 0.85;
    private static final double CENTER_CIRCLE_FACTOR = 0.125;
    private static final double DASH_ARRAY_FACTOR = 0.1;

    /**
     * These maps are keyed by colour code strings. getColor values are looked up by exact string
     * match, so case and format must be the same as the keys below.
     */
    private static final Map<String, Color> AP_COLOR_CODES_TO_BORDER_SOLID_COLORS = new HashMap<>();
    private static final Map<String, Color> AP_COLOR_CODES_TO_BORDER_DASH_COLORS;

    static {
        AP_COLOR_CODES_TO_BORDER_SOLID_COLORS.put("#FFE600", Color.web("#736800"));
        AP_COLOR_CODES_TO_BORDER_SOLID_COLORS.put("#FF8500", Color.web("#824400"));
        AP_COLOR_CODES_TO_BORDER_SOLID_COLORS.put("#FF0000", Color.web("#820000"));
        AP_COLOR_CODES_TO_BORDER_SOLID_COLORS.put("#FF00FF", Color.web("#820082"));
        AP_COLOR_CODES_TO_BORDER_SOLID_COLORS.put("#C297FF", Color.web("#593682"));
        AP_COLOR_CODES_TO_BORDER_SOLID_COLORS.put("#0068FF", Color.web("#003582"));
        AP_COLOR_CODES_TO_BORDER_SOLID_COLORS.put("#6D6D6D", Color.web("#383838"));

        AP_COLOR_CODES_TO_BORDER_DASH_COLORS = new HashMap<>();
        AP_COLOR_CODES_TO_BORDER_DASH_COLORS.put("#FFE600", Color.web("#B9A700"));
        AP_COLOR_CODES_TO_BORDER_DASH_COLORS.put("#FF8500", Color.web("#C16500"));
        AP_COLOR_CODES_TO_BORDER_DASH_COLORS.put("#FF0000", Color.web("#C10600"));
        AP_COLOR_CODES_TO_BORDER_DASH_COLORS.put("#FF00FF", Color.web("#D100D1"));
        AP_COLOR_CODES_TO_BORDER_DASH_COLORS.put("#C297FF", Color.web("#9372C1"));
        AP_COLOR_CODES_TO_BORDER_DASH_COLORS.put("#0068FF", Color.web("#0059D9"));
        AP_COLOR_CODES_TO_BORDER_DASH_COLORS.put("#6D6D6D", Color.web("#535353"));
    }

    public AccessPointNode(AccessPointData accessPointData, DoubleProperty apIconSizeProperty, Scale viewScale, Optional<ObjectNumberLabelLayer<ID>> mapFloorNumbersLayer) {
        this.accessPointId = accessPointData.getId();

        // Dash length is 0.1 of the icon size and the gap is 0.2 of it; an icon size of 20 gives
        // dashes of 2 and gaps of 4.
        ObservableList<Double> strokeDasharray = //
                FXCollections.observableArrayList(apIconSizeProperty.get() * (DASH_ARRAY_FACTOR), apIconSizeProperty.get() * (DASH_ARRAY_FACTOR * 2));
        // Recomputes the dash length from the new size, then derives the gap from the stored dash,
        // so the gap stays at twice the dash.
        changeListener = (observable, oldValue, newValue) -> {
            strokeDasharray.set(0, newValue.doubleValue() * (DASH_ARRAY_FACTOR));
            strokeDasharray.set(1, (strokeDasharray.get(0) * 2));
        };
        apIconSizeProperty.addListener(new WeakChangeListener<>(changeListener));

        centerCircle = new Circle();
        centerCircle.radiusProperty().bind(apIconSizeProperty.multiply(CENTER_CIRCLE_FACTOR));
        centerCircle.centerXProperty().bind(apPositionX);
        centerCircle.centerYProperty().bind(apPositionY);

        selectionHighlightBackground = new Circle();
        selectionHighlightBackground.strokeWidthProperty().bind(apIconSizeProperty.multiply(SELECTION_HIGHLIGHT_OUTLINE_STROKE_WIDTH_FACTOR));
        // The radius is size*0.8 plus twice the stroke width, which is size*0.95 in total. An icon
        // size of 20 gives a radius of 19, around an inner circle of radius 16.
        selectionHighlightBackground.radiusProperty().bind(apIconSizeProperty.multiply(SELECTION_SCALE_FACTOR).add(selectionHighlightBackground.strokeWidthProperty().multiply(2)));
        selectionHighlightBackground.centerXProperty().bind(centerCircle.centerXProperty());
        selectionHighlightBackground.centerYProperty().bind(centerCircle.centerYProperty());
        selectionHighlightBackground.setStroke(Color.WHITE);

        selectionHighlightBackground.setFill(WHITE_WITH_OPACITY);

        Circle selectionHighlightInnerCircle = new Circle();
        selectionHighlightInnerCircle.strokeWidthProperty().bind(apIconSizeProperty.multiply(SELECTION_HIGHLIGHT_INNER_CIRCLE_STROKE_WIDTH_FACTOR));
        selectionHighlightInnerCircle.centerXProperty().bind(selectionHighlightBackground.centerXProperty());
        selectionHighlightInnerCircle.centerYProperty().bind(selectionHighlightBackground.centerYProperty());
        selectionHighlightInnerCircle.radiusProperty().bind(apIconSizeProperty.multiply(SELECTION_SCALE_FACTOR));
        selectionHighlightInnerCircle.setStroke(AP_SELECTION_HIGHLIGHT_BASE_COLOR);
        selectionHighlightInnerCircle.setFill(Color.TRANSPARENT);
        // Makes setVisible on the background circle toggle the whole highlight, which is what
        // updateFrom relies on.
        selectionHighlightInnerCircle.visibleProperty().bind(selectionHighlightBackground.visibleProperty());

        // Rectangle for AP icon
        rectangle = new Rectangle();
        rectangle.setStroke(Color.BLACK);
        rectangle.strokeWidthProperty().bind(apIconSizeProperty.multiply(AP_BORDER_STROKE_WIDTH_FACTOR));
        rectangle.widthProperty().bind(apIconSizeProperty);
        rectangle.heightProperty().bind(apIconSizeProperty);
        rectangle.arcHeightProperty().bind(apIconSizeProperty.multiply(ARC_FACTOR));
        // Arc width follows arc height, so the corners are rounded symmetrically at 0.85 of the
        // icon size.
        rectangle.arcWidthProperty().bind(rectangle.arcHeightProperty());
        // Moves the square back by half its size so that it is centred on the access point
        // position.
        rectangle.xProperty().bind(apPositionX.subtract(apIconSizeProperty.divide(2)));
        rectangle.yProperty().bind(apPositionY.subtract(apIconSizeProperty.divide(2)));

        apBorderDash = new Rectangle();
        // Dashed border only for APs with simulated radios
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

            // Copies the entries of strokeDasharray into the shape's dash array and keeps them in
            // sync when the listener rewrites them.
            Bindings.bindContent(apBorderDash.getStrokeDashArray(), strokeDasharray);
            apBorderDash.setStrokeLineCap(StrokeLineCap.BUTT);
            // Child order sets the paint order: the highlight is drawn behind the square, the
            // dashes over its border, and the dot on top.
            getChildren().addAll(selectionHighlightBackground, selectionHighlightInnerCircle, rectangle, apBorderDash, centerCircle);
        } else {
            getChildren().addAll(selectionHighlightBackground, selectionHighlightInnerCircle, rectangle, centerCircle);
        }
        // The floor-number offset is taken once from the current values, size*0.8/viewScale x. For
        // example, a size of 20 and a scale x of 2 give 8. Later size changes do not update it.
        mapFloorNumbersLayer.ifPresent( layer -> layer.addNodeForObject(accessPointData.getId(), accessPointData.getPosition(), viewScale, apIconSizeProperty.get() * (SELECTION_SCALE_FACTOR) / viewScale.getX() ) ); // init map numbers

        // Applies the initial position, colours and selection state. Since updateFrom defers its
        // work, these take effect on a later JavaFX pulse.
        updateFrom(accessPointData);
    }

    @Override
    public void updateFrom(AccessPointData accessPointData) {
        // Every change is deferred to the JavaFX thread, so callers on other threads see the
        // effect later rather than at return.
        JavaFXUtil.runLaterInJfxThread(() -> {
            apPositionX.set(accessPointData.getPosition().getX());
            apPositionY.set(accessPointData.getPosition().getY());
            rectangle.setFill(getApColor(accessPointData));
            selectionHighlightBackground.setVisible(accessPointData.isSelected());
            // A frozen access point gets a fixed border and dot colour regardless of any custom
            // colour; the dashed border's stroke is left as it was.
            if (accessPointData.isFrozen()) {
                rectangle.setStroke(FROZEN_AP_BORDER_AND_POINT_COLOR);
                centerCircle.setFill(FROZEN_AP_BORDER_AND_POINT_COLOR);
            } else {
                Optional<String> color = accessPointData.getColor();
                if (color.isPresent()) {
                    // The solid map gives the border and dot colour, and the dash map gives the
                    // dashed border colour, both looked up by the same code.
                    rectangle.setStroke(AP_COLOR_CODES_TO_BORDER_SOLID_COLORS.get(color.get()));
                    centerCircle.setFill(AP_COLOR_CODES_TO_BORDER_SOLID_COLORS.get(color.get()));
                    apBorderDash.setStroke(AP_COLOR_CODES_TO_BORDER_DASH_COLORS.get(color.get()));
                } else {
                    rectangle.setStroke(Color.BLACK);
                    centerCircle.setFill(Color.BLACK);
                    apBorderDash.setStroke(Color.DARKGREY);
                }
            }
        });

    }

    /**
     * Fill precedence is frozen first, then a custom colour, then the user's own access point,
     * then the basic colour. A custom colour is passed to Color.web as is, without the 0.6 opacity
     * the other fills carry.
     */
    private Color getApColor(AccessPointData accessPointData) {
        if (accessPointData.isFrozen()) {
            return AP_COLOR_FROZEN;
        }
        if (accessPointData.getColor().isPresent()) {
            return Color.web(accessPointData.getColor().get());
        }
        if (accessPointData.isMyAp()) {
            return AP_COLOR_MY;
        } else {
            return AP_COLOR_BASIC;
        }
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
     * Hash uses only the access point id, which keeps it consistent with equals.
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
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AccessPointNode other = (AccessPointNode) obj;
        if (accessPointId == null) {
            if (other.accessPointId != null) {
                return false;
            }
        } else if (!accessPointId.equals(other.accessPointId)) {
            return false;
        }
        return true;
    }


}
