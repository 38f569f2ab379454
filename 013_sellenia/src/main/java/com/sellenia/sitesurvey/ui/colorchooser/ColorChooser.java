/*
 * Provides a color picker built on CustomizableComboBoxBase: a small square label shows the
 * selected color and a popup grid offers a fixed palette. The palette is built once in a static
 * block and laid out row by row when the popup content is created. Pressing a swatch writes
 * selectedColor, and its listener repaints the label. createForJfx wraps a chooser in a fixed-size
 * HBox and keeps an outside color property and selectedColor in step in both directions.
 */
package com.sellenia.sitesurvey.ui.colorchooser;

import com.sellenia.sitesurvey.ui.jfx.combobox.CustomizableComboBoxBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class ColorChooser extends CustomizableComboBoxBase<GridPane, Rectangle> {

    private static final double LABEL_RECTANGLE_WIDTH = 16;
    private static final int COLOR_PICKER_PANEL_WIDTH = 49;
    private static final int COLOR_PICKER_PANEL_HEIGHT = 22;
    /**
     * Filled with 9 × 13 = 117 colors in the order the popup grid reads them, row by row, so its
     * size must match the loop bounds in initPopupContent.
     */
    private static final List<Color> COLOR_OPTIONS = new ArrayList<>();
    static {
        int[] cs1 = new int[]{0x33, 0x66, 0x99, 0xcc, 0xff, 0xff, 0xff, 0xff, 0xff};
        int[] cs2 = new int[]{0x19, 0x33, 0x4c, 0x66, 0x80, 0x99, 0xb2, 0xcc, 0xe5};
        int[] cs3 = new int[]{0x00, 0, 0, 0, 0, 0x33, 0x66, 0x99, 0xcc};
        // Each pass adds one grid row: twelve colors mixed from the i-th entries of the three
        // component arrays, then a gray. The gray's component is 32 * i capped at 255, so row 0
        // ends in 0 (black) and row 8 in 255 rather than 256.
        for (int i = 0; i < 9; i++) {
            COLOR_OPTIONS.add(Color.rgb(cs1[i], cs3[i], cs3[i]));
            COLOR_OPTIONS.add(Color.rgb(cs1[i], cs2[i], cs3[i]));
            COLOR_OPTIONS.add(Color.rgb(cs1[i], cs1[i], cs3[i]));
            COLOR_OPTIONS.add(Color.rgb(cs2[i], cs1[i], cs3[i]));
            COLOR_OPTIONS.add(Color.rgb(cs3[i], cs1[i], cs3[i]));
            COLOR_OPTIONS.add(Color.rgb(cs3[i], cs1[i], cs2[i]));
            COLOR_OPTIONS.add(Color.rgb(cs3[i], cs1[i], cs1[i]));
            COLOR_OPTIONS.add(Color.rgb(cs3[i], cs2[i], cs1[i]));
            COLOR_OPTIONS.add(Color.rgb(cs3[i], cs3[i], cs1[i]));
            COLOR_OPTIONS.add(Color.rgb(cs2[i], cs3[i], cs1[i]));
            COLOR_OPTIONS.add(Color.rgb(cs1[i], cs3[i], cs1[i]));
            COLOR_OPTIONS.add(Color.rgb(cs1[i], cs3[i], cs2[i]));
            COLOR_OPTIONS.add(Color.rgb(Math.min(32 * i, 255), Math.min(32 * i, 255), Math.min(32 * i, 255)));
        }
    }

    /**
     * Starts null. The label fill is set only once a value is assigned, because the constructor's
     * listener reacts to changes alone.
     */
    private final ObjectProperty<Color> selectedColor = new SimpleObjectProperty<>();

    /**
     * @param observableColor current color which must not be NULL!
     * @return pane with current color and drop-down with options
     */
    public static Pane createForJfx(final ObjectProperty<Color> observableColor) {
        HBox root = new HBox();
        root.setPrefSize(COLOR_PICKER_PANEL_WIDTH, COLOR_PICKER_PANEL_HEIGHT);

        // This guard is shared by the two listeners below. The listener that starts a propagation
        // sets it, so its write into the other property does not echo back and loop. It is reset
        // once that write returns.
        final AtomicBoolean dontPropagate = new AtomicBoolean();
        final ColorChooser colorChooser = new ColorChooser();
        // This is set before the listeners are attached, so the initial value is not pushed back
        // into observableColor. A null outside value starts the chooser on black while
        // observableColor itself stays null.
        if (observableColor.isNull().get()) {
            colorChooser.selectedColorProperty().set(Color.BLACK);
        } else {
            colorChooser.selectedColorProperty().set(observableColor.get());
        }

        // propagate changes between observableColor and selectedColorProperty 
        observableColor.addListener((ChangeListener<Color>) (observable, oldColor, newColor) -> {
            if (!dontPropagate.getAndSet(true)) {
                // if not yet propagated by ourselves, do propagate these changes (which we might have originated)
                if (!Objects.equals(colorChooser.selectedColorProperty().get(), newColor)) {
                    colorChooser.selectedColorProperty().setValue(newColor);
                }
                dontPropagate.set(false);
            }
        });
        colorChooser.selectedColorProperty().addListener((ChangeListener<Color>) (observable, oldColor, newColor) -> {
            if (!dontPropagate.getAndSet(true)) {
                // if not yet propagated by ourselves, do propagate these changes (which we might have originated)
                observableColor.set(newColor);
                dontPropagate.set(false);
            }
        });

        root.getChildren().add(colorChooser.getNode());
        return root;
    }

    public static String getStyle() {
        // The stylesheet is looked up relative to CustomizableComboBoxBase's package, not this
        // class.
        return CustomizableComboBoxBase.class.getResource("customizable-combo-box-ui.css").toExternalForm();
    }

    public ColorChooser() {
        this.selectedColor.addListener((ChangeListener<Color>) (observable, oldColor, newColor) -> {
            getLabel().setFill(newColor);
        });
    }

    @Override
    protected GridPane initPopupContent() {
        Iterator<Color> iterator = COLOR_OPTIONS.iterator();
        GridPane grid = new GridPane();
        grid.getStyleClass().add("popup-background");
        grid.setHgap(1.0D);
        grid.setVgap(1.0D);

        for (int row = 0; row < 9; ++row) {
            for (int column = 0; column < 13; ++column) {
                // Draws exactly 117 colors. Any change to the grid size or to the static palette
                // must keep the two equal, or next() runs out.
                final Color color = iterator.next();
                Rectangle rectangle = new Rectangle(LABEL_RECTANGLE_WIDTH, LABEL_RECTANGLE_WIDTH, color);
                // Pressing a swatch selects its color, which the constructor's listener applies to
                // the label, and then hides the popup.
                rectangle.setOnMousePressed(event -> {
                    selectedColor.set(color);
                    getPopup().hide();
                });
                grid.add(rectangle, column, row);
            }
        }
        return grid;
    }

    @Override
    protected Rectangle initComboBoxLabel() {
        return new Rectangle(LABEL_RECTANGLE_WIDTH, LABEL_RECTANGLE_WIDTH);
    }

    @Override
    public void preparePopup() {
        // nothing to do
    }

    @Override
    public void popupShowing() {
        // nothing to do
    }

    /* ------------------------------------------------------------------------
     * Properties
     * ------------------------------------------------------------------------
     */
    public ObjectProperty<Color> selectedColorProperty() {
        return this.selectedColor;
    }

}
