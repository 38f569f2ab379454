package com.sellenia.ui.util;

import javafx.scene.control.TextField;
import javafx.scene.text.Text;

/**
 * A read-only TextField styled as a label, so its text can be selected and copied.
 */
public class SelectableTextLabel extends TextField {

    public SelectableTextLabel(String text) {
        setEditable(false);
        getStyleClass().addAll("font-color-default", "color-transparent");
        setText(text);

        textProperty().addListener((obs, old, current) -> {
            // On every character change, reset the preferred width of the 'label'.
            setPrefWidth(new Text(current).getLayoutBounds().getWidth() + 20);
        });

    }

}
