/*
 * FXML controller for the network-issue table. It sets the empty-table placeholder and header
 * styling, and it keeps the current model in a read-only property. A listener on that property
 * retitles the header with the model's area name whenever a non-null model arrives. The set and
 * the title update both go through JavaFXUtil.runLaterInJfxThread, so callers on other threads can
 * pass models in.
 */
package com.sellenia.sitesurvey.ui.survey.inspection.networkissues;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorStyle;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.text.MessageFormat;
import java.util.Optional;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

public class NetworkIssuesController {
	/**
	 * Resolved and upper-cased once, when the class loads.
	 */
	public static final String VIEW_TITLE =
		Messages.getString("NetworkIssuesView.Title").toUpperCase();
	public static final String CRITERIA =
		Messages.getString("NetworkIssuesView.Criteria").toUpperCase();
	public static final String PASS_RATE =
		Messages.getString("NetworkIssuesView.PassRate").toUpperCase();

	@FXML private Label titleLabel;
	@FXML private HBox header;
	private final ReadOnlyObjectWrapper<NetworkIssuesModel> model = new ReadOnlyObjectWrapper<>();

	@FXML
	private TableView<?> tableView;

	@FXML
	public void initialize() {
		Label placeholderLabel = new Label(Messages.getString("NetworkIssuesView.NoData"));
		JavaFXStyle.styleLabel(placeholderLabel);
		tableView.setPlaceholder(placeholderLabel);

		titleLabel.setFont(InspectorStyle.MEDIUM_FONT);
		header.setPadding(new Insets(0, 15, 0, 15));
		titleLabel.setPrefHeight(43);
		// Starts with the generic title until a model gives an area name.
		updateTitle(Optional.empty());

		model.addListener((observable, oldValue, newValue) -> {
			// Setting the model to null keeps the previous title.
			if (newValue != null) {
				JavaFXUtil.runLaterInJfxThread(() ->
					updateTitle(newValue.getLargestAreaName()));
			}
		});
	}

	public ReadOnlyObjectProperty<NetworkIssuesModel> modelProperty() {
		return model.getReadOnlyProperty();
	}

	public NetworkIssuesModel getModel() {
		return modelProperty().get();
	}

	public void setModel(NetworkIssuesModel model) {
		JavaFXUtil.runLaterInJfxThread(() -> this.model.set(model));
	}

	private void updateTitle(Optional<String> areaName) {
		// The area name is filled into the localized TitleForArea pattern. With no name, the
		// generic VIEW_TITLE is used, and either result is upper-cased.
		String title = areaName
			.map(name -> MessageFormat.format(Messages.getString("NetworkIssuesView.TitleForArea"), name))
			.orElseGet(() -> VIEW_TITLE);

		titleLabel.setText(title.toUpperCase());
	}
}
