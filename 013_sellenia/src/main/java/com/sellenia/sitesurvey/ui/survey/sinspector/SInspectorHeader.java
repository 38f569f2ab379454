/*
 * Builds a fixed-height header strip. A rectangle stretched over the pane is filled with the
 * style's graph background color, and a bold text label is drawn over it. The label can be changed
 * later, and the fill can be overridden with a fixed light gray.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

public class SInspectorHeader {

    private static final double PREFERRED_HEIGHT = 30d;
    private static final double LEFT_PADDING = 8d;
    private static final double TOP_PADDING = 8d;

    private final Pane pane = new Pane();

    private Text text;

    public SInspectorHeader(
            SInspectorStyle style,
            String label) {

        // Pref, min and max are all 30, which pins the height whatever the layout.
        pane.setPrefHeight(PREFERRED_HEIGHT);
        pane.setMinHeight(PREFERRED_HEIGHT);
        pane.setMaxHeight(PREFERRED_HEIGHT);

        text = new Text(label);
        text.setFill(Color.BLACK);
        text.setFont(style.getMediumBoldFont());
        text.setLayoutX(pane.getLayoutX() + LEFT_PADDING);
        // Places the baseline half a font size below the top padding; e.g. a 14-point font gives 8
        // + 7 = 15.
        text.setLayoutY(pane.getLayoutY() + TOP_PADDING + style.getMediumBoldFont().getSize() / 2d);

        Rectangle rect = new Rectangle();
        rect.xProperty().set(0);
        rect.yProperty().set(0);
        rect.widthProperty().bind(pane.widthProperty());
        rect.heightProperty().bind(pane.heightProperty());
        // fill with the style's graph background color
        Color gbp = (Color) style.getGraphBackgroundPaint();
        rect.setStyle("-fx-fill: " + String.format("#%02X%02X%02X",
                (int) (gbp.getRed() * 255),
                (int) (gbp.getGreen() * 255),
                (int) (gbp.getBlue() * 255)));

        // Rectangle first so the text is drawn over it.
        pane.getChildren().add(rect);
        pane.getChildren().add(text);

    }

    public void setLabel(String label) {
        text.setText(label);
    }

    public Pane getPane() {
        return pane;
    }

    public void changeRectangleStyle(){
        // The background rectangle is the only Rectangle child, so this replaces its style-derived
        // fill.
        pane.getChildren().forEach(new Consumer<Node>() {
            @Override
            public void accept(Node node) {
                if (node instanceof Rectangle) {
                    ((Rectangle) node).setStyle("-fx-fill: #eeeeee");
                }
            }
        });
    }

}
