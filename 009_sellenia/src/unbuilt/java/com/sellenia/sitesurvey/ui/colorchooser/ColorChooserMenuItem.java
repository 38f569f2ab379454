package com.sellenia.sitesurvey.ui.colorchooser;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.ApColor;
import com.sellenia.sitesurvey.ui.accesspoint.SelectableAccessPointColorIndicator;
import com.sellenia.sitesurvey.ui.accesspoint.SelectableAccessPointColorIndicator.Icon;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Set;

import javafx.geometry.Insets;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Builds a menu item showing a header and two rows of color indicators: a no-color choice, then
 * every ApColor in order. A mouse release records the choice. Callers then read isSelectionDone
 * and getSelectedColor.
 */
public class ColorChooserMenuItem extends CustomMenuItem {

    private static final int COLOR_INDICATOR_RADIUS = 10;
    private static final int COLOR_CONTAINER_PADDING = 10;
    private static final int COLOR_INDICATOR_SPACING = 3;

    private ApColor selectedColor;
    private boolean selectionDone;

    public ColorChooserMenuItem(Set<ApColor> selectedColors) {
        Label header = new Label(Messages.getString("AccessPointBox.Mark"));
        JavaFXStyle.styleLabel(header, "font-color-secondary-accent");
        // When the input set holds more than one color, the marked indicators show a question icon
        // instead of a check.
        Icon checkIcon = selectedColors.size() > 1 ? Icon.QUESTION : Icon.CHECK;

        VBox colorChooserContainer = new VBox(COLOR_INDICATOR_SPACING);
        this.setContent(colorChooserContainer);
        colorChooserContainer.getChildren().add(header);

        Insets containerPadding = new Insets(0, 0, 0, COLOR_CONTAINER_PADDING);
        HBox colorChooserLine1 = new HBox(COLOR_INDICATOR_SPACING);
        colorChooserLine1.setPadding(containerPadding);
        colorChooserContainer.getChildren().add(colorChooserLine1);

        HBox colorChooserLine2 = new HBox(COLOR_INDICATOR_SPACING);
        colorChooserLine2.setPadding(containerPadding);
        colorChooserContainer.getChildren().add(colorChooserLine2);

        SelectableAccessPointColorIndicator noColorIndicator = new SelectableAccessPointColorIndicator(null,
                COLOR_INDICATOR_RADIUS, selectedColors.contains(null) ? checkIcon : Icon.NONE);
        // Releasing here sets only the flag and leaves selectedColor unchanged, so it stays null
        // unless another indicator was released first.
        noColorIndicator.setOnMouseReleased(e -> this.selectionDone = true);
        colorChooserLine1.getChildren().add(noColorIndicator);

        int i = 0;
        Set<ApColor> allColors = ApColor.colorsInOrder();
        // The first row gets the larger half, for example 5 of 9 colors plus the no-color
        // indicator, leaving 4 for the second row.
        int line1Size = (int) Math.ceil(allColors.size() / 2.0);
        for (ApColor locationedColor : allColors) {
            SelectableAccessPointColorIndicator colorIndicator = new SelectableAccessPointColorIndicator(
                    locationedColor, COLOR_INDICATOR_RADIUS,
                    selectedColors.contains(locationedColor) ? checkIcon : Icon.NONE);
            colorIndicator.setOnMouseReleased(e -> {
                this.selectedColor = locationedColor;
                this.selectionDone = true;
            });
            // The pre-increment makes i the 1-based position of this color, so exactly line1Size
            // colors go to the first row.
            if (++i <= line1Size) {
                colorChooserLine1.getChildren().add(colorIndicator);
            } else {
                colorChooserLine2.getChildren().add(colorIndicator);
            }
        }
    }

    public ApColor getSelectedColor() {
        return selectedColor;
    }

    public boolean isSelectionDone() {
        return selectionDone;
    }
}
