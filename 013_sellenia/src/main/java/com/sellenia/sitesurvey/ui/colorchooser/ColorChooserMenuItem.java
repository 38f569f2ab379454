/*
 * Builds a menu item that shows a small color square beside a color name, both derived from an
 * optional color code.
 */
package com.sellenia.sitesurvey.ui.colorchooser;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;

import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class ColorChooserMenuItem extends CustomMenuItem {

    public ColorChooserMenuItem(Optional<String> colorcode) {

        // An absent code falls back to AccessPointBox.NO_SELECTED_COLOR, and a present code is
        // parsed with Color.web.
        Color color = AccessPointBox.NO_SELECTED_COLOR;
        if (colorcode.isPresent()) {
            color = Color.web(colorcode.get());
        }
        HBox labelandcolorbox = new HBox();

        Rectangle colorSquare = new Rectangle(10, 10, color);

        // Matches by color value, so an explicit code that parses to the default color also gets
        // the outline.
        if (color.equals(AccessPointBox.NO_SELECTED_COLOR)) {
            // Use a black outline for the default color
            colorSquare.setStroke(Color.BLACK);
        }

        // A code with no name in AP_COLORCODES_TO_COLOR_NAMES shows the localized
        // Color.DefaultColor text instead.
        String colorname = AccessPoint.AP_COLORCODES_TO_COLOR_NAMES.get(colorcode.orElse("")) == null
            ? Messages.getString("Color.DefaultColor")
            : AccessPoint.AP_COLORCODES_TO_COLOR_NAMES.get(colorcode.get());
        Label label = new Label(colorname);
        label.setGraphicTextGap(5);
        label.setPrefWidth(160);
        HBox.setMargin(label, new Insets(0, 0, 0, 5));
        label.setGraphic(colorSquare);

        labelandcolorbox.getChildren().setAll(label);
        this.setContent(labelandcolorbox);
    }
}
