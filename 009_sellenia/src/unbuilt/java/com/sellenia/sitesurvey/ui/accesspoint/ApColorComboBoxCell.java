/*
 * Draws one row of the access point colour picker as a 10 by 10 swatch outlined in the theme's
 * text colour, labelled with the colour's localized name or the clear label.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.scene.control.ListCell;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

class ApColorComboBoxCell extends ListCell<Color> {

    @Override
    protected void updateItem(Color color, boolean empty) {
        // Calling super first keeps the cell's own empty and item state correct before the graphic
        // and text are set.
        super.updateItem(color, empty);
        if (color != null && !empty) {
            Rectangle rectangle = new Rectangle(10d, 10d, color);
            rectangle.setStroke(JavaFXStyle.getCurrentTheme().getTextColor());
            setGraphic(rectangle);
            // The clear entry is checked first because it has no ApColor entry. Any other colour
            // must be a map key, since only map keys are items.
            setText(ApColorComboBox.CLEAR_COLOR.equals(color) ? ApColorComboBox.CLEAR_COLOR_NAME : ApColorComboBox.AP_COLOR_BY_COLOR.get(color).getLocalizedName());
        } else {
            // Reused cells must drop their old swatch and text when they become empty.
            setGraphic(null);
            setText(null);
        }
    }

}
