/*
 * Builds a small centered horizontal box that pairs a frequency band's name with a value label.
 * Callers place the box through getNode and afterwards change only the value label's text, graphic
 * or error styling.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.wifi.FrequencyBand;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class BandValuePair {

	private static final String TITLE_STYLE = "band-name";
	private static final String VALUE_STYLE = "band-value";
	private static final double PAIR_SPACING = 5;

	private final HBox pair;
	private final Label value;

	public BandValuePair(FrequencyBand band) {
		Label label = new Label(band.toString());
		label.getStyleClass().add(TITLE_STYLE);

		// Starts empty; updateValueText fills in the text later.
		value = new Label("");
		value.getStyleClass().add(VALUE_STYLE);

		pair = new HBox();
		pair.setAlignment(Pos.CENTER);
		pair.setSpacing(PAIR_SPACING);
		pair.getChildren().add(label);
		pair.getChildren().add(value);
	}

	public HBox getNode() {
		return pair;
	}

	public void updateValueText(String text) {
		value.setText(text);
	}

	public void setValueGraphic(Node graphic) {
		value.setGraphic(graphic);
	}

	public Node getValueGraphic() {
		return value.getGraphic();
	}

	/**
	 * Adding "red-value-label" only when it is absent keeps repeated error calls from stacking the
	 * class. Clearing the error removes that class and adds the title class.
	 */
	public void setValueErrorStyling(boolean isError) {
		if (isError) {
			if (!value.getStyleClass().contains("red-value-label")) {
				value.getStyleClass().add("red-value-label");
				value.getStyleClass().remove(TITLE_STYLE);				
			}
		} else {
			value.getStyleClass().remove("red-value-label");
			value.getStyleClass().add(TITLE_STYLE);
		}

	}
}
