/*
 * Draws one attenuation area as a closed, dashed polygon. Its fill and outline follow a shared
 * color property for the area's type, and its line width follows a shared stroke-width property.
 * The constructor only records the id and the shared properties; nothing is drawn until updateFrom
 * is called, which rebuilds the single Path child from the area's points on every call. Equality
 * and hashing use the id alone, so a node stands for one area whatever its current shape.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea;

import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import java.util.Map;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class AttenuationAreaNode extends Group implements LayerObjectNode {

    /**
     * Dash length as a multiple of the stroke width: a width of 2.0 gives dashes 6.0 long.
     */
    public static final double STROKE_DASH_LENGTH_RELATIVE_TO_WIDTH = 3.0;

    private final ID id;

    private final DoubleProperty strokeWidth;

    /**
     * Shared map from area type id to that type's color property; the node looks up its area's
     * type here and listens for color changes.
     */
    private final Map<ID, ObjectProperty<Color>> colorByAreaType;

    /**
     * These two fields hold the only strong references to the lambdas wrapped in
     * WeakChangeListener, so the listeners stay active while this node keeps them and become
     * collectable once a later updateFrom replaces them.
     */
    private ChangeListener<Number> strokeWidthListener;

    private ChangeListener<Color> areaColorListener;

    public AttenuationAreaNode(AttenuationAreaData areaData,
                               DoubleProperty strokeWidth,
                               Map<ID, ObjectProperty<Color>> colorByAreaType) {
        this.colorByAreaType = colorByAreaType;
        this.id = areaData.getId();
        this.strokeWidth = strokeWidth;
    }

    public void updateFrom(AttenuationAreaData areaData) {
        // Each call starts from an empty group, so the Path built below becomes the only child.
        getChildren().clear();
        Path path = new Path();
        path.strokeWidthProperty().bind(this.strokeWidth);
        this.areaColorListener = (observable, oldValue, newValue) -> updateAreaColor(path, newValue);
        this.colorByAreaType.get(areaData.getTypeId()).addListener(
                new WeakChangeListener<>(this.areaColorListener));
        // Applies the current color once, because the listener only reacts to later changes.
        updateAreaColor(path, this.colorByAreaType.get(areaData.getTypeId()).get());
        this.strokeWidthListener = (observable, oldValue, newValue) -> {
            // Only the first dash entry is updated; the array holds exactly one value, added just
            // below.
            path.getStrokeDashArray().set(0, newValue.doubleValue() * STROKE_DASH_LENGTH_RELATIVE_TO_WIDTH);
        };
        this.strokeWidth.addListener(new WeakChangeListener<>(this.strokeWidthListener));
        path.getStrokeDashArray().add(this.strokeWidth.get() * STROKE_DASH_LENGTH_RELATIVE_TO_WIDTH);

        // The first point starts the outline and each later point adds a line to it; ClosePath
        // then joins the last point back to the first. With no points, only the ClosePath element
        // is added.
        boolean first = true;
        for (Point2D p : areaData.getArea()) {
            if (first) {
                path.getElements().add(new MoveTo(p.getX(), p.getY()));
            } else {
                path.getElements().add(new LineTo(p.getX(), p.getY()));
            }
            first = false;
        }
        path.getElements().add(new ClosePath());

        getChildren().addAll(path);
    }

    private void updateAreaColor(Path path, Color newAreaColor) {
        // The outline uses a darker shade of the fill color with alpha forced to 1, so it stays
        // opaque even when the fill is translucent.
        javafx.scene.paint.Color strokeColor = newAreaColor.darker();
        path.strokeProperty().set(new javafx.scene.paint.Color(strokeColor.getRed(),
                strokeColor.getGreen(), strokeColor.getBlue(), 1));
        path.fillProperty().set(newAreaColor);
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public int hashCode() {
        // The hash comes from the id only, matching equals: 31 plus the id's hash, or 31 when the
        // id is null.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AttenuationAreaNode other = (AttenuationAreaNode) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
