/*
 * Draws one cable as two dashed polylines over the same points: a wider black one beneath a
 * narrower one in the cable's color, which gives the line a dark rim. Line width and dash length
 * follow the width property owned by the layer, and the label Scale is shared in the same way.
 * updateFrom rebuilds both paths from the data. If a number label layer is present, it also places
 * the cable's number label at the last point. Equality and hashing use the id alone.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.transform.Scale;

public class CableNode extends Group implements LayerObjectNode {

    /**
     * Horizontal label offset, expressed as a multiple of the cable line width.
     */
    private static final double REPORT_NUMBERING_X_OFFSET_FACTOR = 3.0;

    private final ID id;

    private final DoubleProperty cableLineWidth;

    private final Scale numberLabelScale;

    private final Optional<ObjectNumberLabelLayer<ID>> numberLayer;

    /**
     * Holds the only strong reference to the listener wrapped in WeakChangeListener, so the dash
     * keeps updating while this node keeps the listener.
     */
    private ChangeListener<Number> cableLineWidthListener;

    public CableNode(CableData data, DoubleProperty cableLineWidth,
                     Scale numberLabelScale, Optional<ObjectNumberLabelLayer<ID>> numberLayer) {
        this.cableLineWidth = cableLineWidth;
        this.numberLabelScale = numberLabelScale;
        this.id = data.getId();
        this.numberLayer = numberLayer;
    }

    public void updateFrom(CableData data) {
        this.getChildren().clear();
        // A single dash length, five times the line width, shared by both paths through
        // bindContent; a width of 1.5 gives dashes of 7.5.
        ObservableList<Double> dashArabicSquare = FXCollections.observableArrayList(cableLineWidth.get() * 5.0);
        cableLineWidthListener = (observable, oldValue, newValue) ->
                dashArabicSquare.set(0, cableLineWidth.get() * 5.0);
        cableLineWidth.addListener(new WeakChangeListener<>(cableLineWidthListener));

        Path outerPath = new Path();

        Bindings.bindContent(outerPath.getStrokeDashArray(), dashArabicSquare);
        // The outer path is 20% wider than the inner one, for example 1.8 against 1.5, so a black
        // rim shows on both sides of the colored line.
        outerPath.strokeWidthProperty().bind(cableLineWidth.multiply(1.2));
        outerPath.setStroke(javafx.scene.paint.Color.BLACK);

        Path innerPath = new Path();

        Bindings.bindContent(innerPath.getStrokeDashArray(), dashArabicSquare);
        innerPath.strokeWidthProperty().bind(cableLineWidth);
        javafx.scene.paint.Color strokeColor = data.getColor();
        innerPath.setStroke(strokeColor);

        // Both paths receive the same elements so they stay aligned; an empty point list leaves
        // both paths without elements.
        boolean first = true;
        for (Point2D p : data.getPath()) {
            if (first) {
                outerPath.getElements().add(new MoveTo(p.getX(), p.getY()));
                innerPath.getElements().add(new MoveTo(p.getX(), p.getY()));
                first = false;
            } else {
                outerPath.getElements().add(new LineTo(p.getX(), p.getY()));
                innerPath.getElements().add(new LineTo(p.getX(), p.getY()));
            }
        }
        // Order matters: the outer path is added first so the inner colored path is drawn on top
        // of it.
        this.getChildren().add(outerPath);
        this.getChildren().add(innerPath);
        // The number label is anchored at the last point only when the path has points. Its offset
        // is divided by the label scale's X factor: a width of 1.5 and a scale of 1.4 give 4.5 /
        // 1.4, about 3.21.
        if (!data.getPath().isEmpty()) {
            Point2D p = data.getPath().get(data.getPath().size() - 1);
            numberLayer.ifPresent(numberLayer -> numberLayer
                    .addNodeForObject(data.getId(), p, numberLabelScale,
                            (REPORT_NUMBERING_X_OFFSET_FACTOR * cableLineWidth.get()) / numberLabelScale.getX()));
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
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CableNode other = (CableNode) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
