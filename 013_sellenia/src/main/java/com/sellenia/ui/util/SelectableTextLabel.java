/*
 * A read-only text field with a transparent background that reads like a label but still lets
 * users select and copy its text. Its preferred width follows the text: the width is measured with
 * a default-font Text and 20 px of padding is added.
 */
package com.sellenia.ui.util;

import javafx.scene.control.TextField;
import javafx.scene.text.Text;

public class SelectableTextLabel extends TextField {

	public SelectableTextLabel() {
		this("");
	}
	
	public SelectableTextLabel(String text) {
		setStyle("-fx-background-color: transparent;");
		textProperty().addListener((observable, oldValue, newValue) -> {
			setPrefWidth(new Text(newValue).getLayoutBounds().getWidth()+20);
		});
		setEditable(false);
		setText(text);
	}
}
