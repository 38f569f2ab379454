/*
 * Renders one cable as two dashed paths over the same points: a wider black or highlight-colored
 * underlay with the cable-colored line on top, plus a number label at the path's last point.
 * Widths and dash length follow the shared width property through bindings, so they change with
 * zoom without a rebuild. Color and selection are fixed per updateFrom call, which clears and
 * rebuilds the children each time. Equality rests only on the cable id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.transform.Scale;

public class CableNode extends Group implements LayerObjectNode {

    private static final double REPORT_NUMBERING_X_OFFSET_FACTOR = 3;

    private final ID id;

    private final DoubleProperty cableLineWidth;
    private final Scale numberLabelScale;
    private final Optional<ObjectNumberLabelLayer<ID>> numberLayer;
    /**
     * Kept in a field because the width property holds only a weak reference to it; without this
     * strong reference the listener could be collected and the dashes would stop following the
     * width.
     */
    private ChangeListener<Number> cableLineWidthListener;

    public CableNode(CableData cableData, DoubleProperty cableLineWidth, Scale numberLabelScale, Optional<ObjectNumberLabelLayer<ID>> numberLayer) {
        this.cableLineWidth = cableLineWidth;
        this.numberLabelScale = numberLabelScale;

        this.id = cableData.getId();
        this.numberLayer = numberLayer;
    }

    public void updateFrom(CableData cableData, boolean selected) {
        getChildren().clear();

        // Single-element dash array of five times the width, so a width of 1.5 gives dashes of
        // 7.5. Both paths bind to this one list, which keeps their dashes lined up.
        ObservableList<Double> list = FXCollections.observableArrayList(cableLineWidth.get() * 5);
        cableLineWidthListener = (options, oldValue, newValue) -> list.set(0, cableLineWidth.get() * 5);
        cableLineWidth.addListener(new WeakChangeListener<>(cableLineWidthListener));
        SimpleBooleanProperty selectedProperty = new SimpleBooleanProperty(selected);

        Path substance = new Path();
        Bindings.bindContent(substance.getStrokeDashArray(), list);

        // The underlay is 1.5 times the width when selected and 1.2 times otherwise, so it shows
        // as a border around the top line. With a width of 1.5 it is 2.25 when selected and 1.8
        // otherwise, leaving 0.375 or 0.15 on each side.
        substance.strokeWidthProperty().bind(Bindings.when(selectedProperty).then(cableLineWidth.multiply(1.5)).otherwise(cableLineWidth.multiply(1.2)));
        substance.setStroke(selected ? JavaFXStyle.COLOR_SELECTED : Color.BLACK);

        Path stroke = new Path();
        Bindings.bindContent(stroke.getStrokeDashArray(), list);

        stroke.strokeWidthProperty().bind(cableLineWidth);
        stroke.setStroke(selected ? JavaFXStyle.COLOR_SELECTED : cableData.getColor());

        // The first point starts each path with a MoveTo and every later point adds a LineTo; an
        // empty path leaves both shapes without elements.
        boolean wasPathEmptyBeforeAddingElements = true; 
        for (Point2D point : cableData.getPath()) {
            if (wasPathEmptyBeforeAddingElements) {
                substance.getElements().add(new MoveTo(point.getX(), point.getY()));
                stroke.getElements().add(new MoveTo(point.getX(), point.getY()));
                wasPathEmptyBeforeAddingElements = false;
            } else {
                substance.getElements().add(new LineTo(point.getX(), point.getY()));
                stroke.getElements().add(new LineTo(point.getX(), point.getY()));
            }
        }

        // Added in this order so the cable-colored stroke is drawn above the underlay.
        getChildren().add(substance);
        getChildren().add(stroke);
        if(!cableData.getPath().isEmpty()) { //FIXME when is this false?
            Point2D endPoint = cableData.getPath().get(cableData.getPath().size() - 1);
            // The label offset is three times the line width divided by the label scale; a width
            // of 1.5 and a scale of 1.4 give about 3.21.
            numberLayer.ifPresent(layer -> layer.addNodeForObject(cableData.getId(), endPoint, numberLabelScale, REPORT_NUMBERING_X_OFFSET_FACTOR * cableLineWidth.get() / numberLabelScale.getX()));
        }
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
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
        CableNode other = (CableNode) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
