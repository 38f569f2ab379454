/*
 * Provides a color combo box whose popup is a 9-by-13 grid of colored squares and whose label is a
 * circle filled with the chosen color. A static table builds the 117 colors once, and
 * initPopupContent lays them out in the same order. Picking a square sets selectedColor, whose
 * listener repaints the label. createForJfx wraps a chooser in a fixed-size pane and keeps it in
 * two-way sync with an outside property, using a shared flag so each change is copied across only
 * once.
 */
package com.sellenia.sitesurvey.ui.colorchooser;

import com.sellenia.sitesurvey.ui.jfx.combobox.CustomizableComboBoxBase;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

public class ColorChooser extends CustomizableComboBoxBase<GridPane, Circle> {

    private static final double LABEL_CIRCLE_RADIUS = 11;
    private static final int COLOR_PICKER_PANEL_WIDTH = 49;
    private static final int COLOR_PICKER_PANEL_HEIGHT = 22;


    /**
     * Holds exactly 117 colors, 13 for each of the 9 loop passes, in the order the popup grid
     * reads them.
     */
    private static final List<Color> COLOR_OPTIONS = new ArrayList<>();

    static {
        int[] value1 = {51, 102, 153, 204, 255, 255, 255, 255, 255};
        int[] value2 = {25, 51, 76, 102, 128, 153, 178, 204, 229};
        int[] value3 = {0, 0, 0, 0, 0, 51, 102, 153, 204};

        for (int i = 0; i < 9; i++) {
            COLOR_OPTIONS.add(Color.rgb(value1[i], value3[i], value3[i]));

            COLOR_OPTIONS.add(Color.rgb(value1[i], value2[i], value3[i]));
            COLOR_OPTIONS.add(Color.rgb(value1[i], value1[i], value3[i]));
            COLOR_OPTIONS.add(Color.rgb(value2[i], value1[i], value3[i]));

            COLOR_OPTIONS.add(Color.rgb(value3[i], value1[i], value3[i]));
            COLOR_OPTIONS.add(Color.rgb(value3[i], value1[i], value2[i]));
            COLOR_OPTIONS.add(Color.rgb(value3[i], value1[i], value1[i]));
            COLOR_OPTIONS.add(Color.rgb(value3[i], value2[i], value1[i]));
            COLOR_OPTIONS.add(Color.rgb(value3[i], value3[i], value1[i]));

            COLOR_OPTIONS.add(Color.rgb(value2[i], value3[i], value1[i]));
            COLOR_OPTIONS.add(Color.rgb(value1[i], value3[i], value1[i]));
            COLOR_OPTIONS.add(Color.rgb(value1[i], value3[i], value2[i]));

            // The thirteenth entry of each pass is a gray that steps by 32, clamped for the last
            // pass: i = 8 gives 256, stored as 255.
            COLOR_OPTIONS.add(Color.rgb(Math.min(32 * i, 255), Math.min(32 * i, 255), Math.min(32 * i, 255)));
        }
    }

    private final ObjectProperty<Color> selectedColor = new SimpleObjectProperty<>();


    public static Pane createForJfx(ObjectProperty<Color> modelProperty) {
        HBox colorPickerPane = new HBox();
        colorPickerPane.setPrefSize(COLOR_PICKER_PANEL_WIDTH, COLOR_PICKER_PANEL_HEIGHT);

        // Each listener sets this flag before writing to the other property, so the listener that
        // write triggers finds the flag set and does nothing.
        AtomicBoolean reentrant = new AtomicBoolean();

        ColorChooser colorChooser = new ColorChooser();
        JavaFXStyle.replaceWithStyleClass(colorChooser.getNode().getStyleClass(), "color-chooser-root",
                "combo-box-root");
        JavaFXStyle.replaceWithStyleClass(colorChooser.getLabelBox().getStyleClass(),
                "combo-box-graphic-label-box", "combo-box-label-box");
        colorChooser.getLabel().getStyleClass().add("color-chooser-label-border");

        // A null model shows black, but the model stays null because the listeners are only added
        // afterwards.
        if (modelProperty.isNull().get()) {
            colorChooser.selectedColorProperty().set(Color.BLACK);
        } else {
            colorChooser.selectedColorProperty().set(modelProperty.get());
        }

        modelProperty.addListener((ob, oldVal, newVal) -> {
            if (!reentrant.getAndSet(true)) {
                if (!Objects.equals(colorChooser.selectedColorProperty().get(), newVal)) {
                    colorChooser.selectedColorProperty().setValue(newVal);
                }
                reentrant.set(false);
            }
        });

        colorChooser.selectedColorProperty().addListener((ob, oldVal, newVal) -> {
            if (!reentrant.getAndSet(true)) {
                modelProperty.set(newVal);
                reentrant.set(false);
            }
        });

        colorPickerPane.getChildren().add(colorChooser.getNode());

        return colorPickerPane;
    }

    public ColorChooser() {
        // Setting selectedColor after construction is what gives the label circle its fill, since
        // the property starts out null.
        selectedColor.addListener((value, oldVal, newVal) -> this.getLabel().setFill(newVal));
    }

    @Override
    public double revalidatedContentWidth(double contentWidth) {
        return 0;
    }

    @Override
    protected GridPane initPopupContent() {
        // The nested loops consume exactly 117 colors; if the list held fewer, next would throw
        // NoSuchElementException.
        Iterator<Color> iterator = COLOR_OPTIONS.iterator();

        GridPane colorComponentPane = new GridPane();
        colorComponentPane.getStyleClass().add("color-component");
        colorComponentPane.setHgap(1);
        colorComponentPane.setVgap(1);

        for (int j = 0; j < 9; j++) {
            for (int i = 0; i < 13; i++) {
                Color color = iterator.next();
                Rectangle colorSquare = new Rectangle(16, 16, color);
                // The square's own color is captured, so pressing it selects that color, which
                // also refills the label through the constructor's listener, and closes the popup.
                colorSquare.setOnMousePressed(e -> {
                    selectedColor.set(color);
                    getPopup().hide();
                });
                colorComponentPane.add(colorSquare, i, j);
            }
        }

        return colorComponentPane;
    }

    @Override
    protected Circle initComboBoxLabel() {
        Circle circle = new Circle(LABEL_CIRCLE_RADIUS);
        circle.getStyleClass().add("circle");
        return circle;
    }

    @Override
    public void preparePopup() {
        // nothing to do
    }

    @Override
    public void popupShowing() {
        // nothing to do
    }

    public ObjectProperty<Color> selectedColorProperty() {
        return selectedColor;
    }
}
