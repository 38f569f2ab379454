/*
 * Builds a titled, bordered panel of radio buttons for the A4, LETTER and A3 page types, bound to
 * a ReportService. Each button starts selected if it matches the service's current page type and
 * writes its type back to the service when clicked. The selected type is always read from the
 * service rather than from the buttons.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.ReportService;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class PageTypeSelectionController {
	private static final String CONTENT_STYLE_CLASS = "bordered-stackpane-content";
	private static final String TITLE_STYLE_CLASS = "bordered-stackpane-title";

	private final ReportService reportService;
	
	private final ToggleGroup paperButtons;
	private final StackPane borderedStackPane;
	private final VBox buttonBox;

	private static final String BORDER_STYLE_CLASS = "bordered-stackpane-border";

	/**
	 * width sets only the preferred width of the outer pane.
	 */
	public PageTypeSelectionController(ReportService reportService, int width) {
		this.reportService = reportService;
		this.paperButtons = new ToggleGroup();

		borderedStackPane = new StackPane();
		borderedStackPane.getStyleClass().add(BORDER_STYLE_CLASS);
		borderedStackPane.setPrefWidth(width);
		
		buttonBox = new VBox();

		Label paperLabel = new Label(Messages.getString("PageTypeSelectionController.Paper"));
		paperLabel.setPadding(new Insets(5, 0, 0, 0));
		paperLabel.getStyleClass().add(TITLE_STYLE_CLASS);
		// Pins the title to the top left, since a stack pane otherwise centres its children.
		StackPane.setAlignment(paperLabel, Pos.TOP_LEFT);

		// At most one of the three buttons starts selected, and if the service's type is none of
		// them, none does.
		buttonBox.getChildren().add(createButton(PageType.A4, PageType.A4.equals(reportService.getPageType())));
		buttonBox.getChildren().add(createButton(PageType.LETTER, PageType.LETTER.equals(reportService.getPageType())));
		buttonBox.getChildren().add(createButton(PageType.A3, PageType.A3.equals(reportService.getPageType())));
		buttonBox.getStyleClass().add(CONTENT_STYLE_CLASS);

		borderedStackPane.getChildren().addAll(paperLabel, buttonBox);
		
	}
	
	public StackPane getPaperPanel() {
		return borderedStackPane;
	}
	
	private RadioButton createButton(PageType paperSize, boolean selected) {
		// The label is the enum constant name, such as A4, not a localized string.
		RadioButton rb = new RadioButton(paperSize.name());
		rb.setText(paperSize.name());
		rb.setSelected(selected);
		rb.setOnAction(event -> {
			reportService.setPageType(paperSize);
		});
		// Sharing one ToggleGroup makes the three buttons mutually exclusive.
		rb.setToggleGroup(paperButtons);
		rb.setPadding(new Insets(5));
		rb.getStyleClass().add("form-radio-button");
		return rb;
	}
	
	public PageType getSelectedPageType() {
		// Returns the service's value, which matches the selected button because each click writes
		// its type straight to the service.
		return reportService.getPageType();
	}


}
