/*
 * Builds a titled, bordered panel with one radio button each for A4, LETTER and A3, and keeps the
 * chosen page type in ReportService rather than in this controller. The initial selection is read
 * from the service's current page type. Clicking a button writes that type back to the service, so
 * getSelectedPageType reports whatever the service holds. All buttons share one ToggleGroup, so at
 * most one is selected.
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
    private static final String BORDER_STYLE_CLASS = "bordered-stackpane-border";

    private final ToggleGroup paperButtons;
    private final StackPane borderedStackPane;
    private final VBox buttonBox;
    private final ReportService reportService;

    public PageTypeSelectionController(ReportService reportService, int preferredWidth) {
        this.reportService = reportService;
        // Shared by every button, so selecting one deselects the others.
        paperButtons = new ToggleGroup();
        borderedStackPane = new StackPane();
        borderedStackPane.getStyleClass().add(BORDER_STYLE_CLASS);
        // Only the preferred width is set; the height follows from the title and the three
        // buttons.
        borderedStackPane.setPrefWidth(preferredWidth);

        Label stackpaneTitle = new Label(Messages.getString("PageTypeSelectionController.Paper"));
        stackpaneTitle.setPadding(new Insets(5, 0, 0, 0));
        stackpaneTitle.getStyleClass().add(TITLE_STYLE_CLASS);
        StackPane.setAlignment(stackpaneTitle, Pos.TOP_LEFT);

        buttonBox = new VBox();
        // A button starts selected only when its type equals the service's page type; if the
        // service returns null, no button is selected.
        buttonBox.getChildren()
                .add(createButton(PageType.A4, PageType.A4.equals(reportService.getPageType())));
        buttonBox.getChildren().add(
                createButton(PageType.LETTER, PageType.LETTER.equals(reportService.getPageType())));
        buttonBox.getChildren()
                .add(createButton(PageType.A3, PageType.A3.equals(reportService.getPageType())));
        buttonBox.getStyleClass().add(CONTENT_STYLE_CLASS);

        // The title goes in first and the button box second, so the box is layered above it; the
        // title is pinned top-left and its top padding keeps it clear of the border.
        borderedStackPane.getChildren().addAll(stackpaneTitle, buttonBox);
    }

    public StackPane getPaperPanel() {
        return borderedStackPane;
    }

    private RadioButton createButton(PageType pageType, boolean isSelected) {
        // The label is the enum constant name, such as LETTER, not a localized message; the
        // following setText assigns the same text again.
        RadioButton button = new RadioButton(pageType.name());
        button.setText(pageType.name());
        button.setSelected(isSelected);
        // Each click writes the choice straight to the service, which is the only place the
        // selection is stored.
        button.setOnAction(event -> {
            reportService.setPageType(pageType);
        });
        button.setToggleGroup(paperButtons);
        button.setPadding(new Insets(5));
        button.getStyleClass().add("form-radio-button");
        return button;
    }

    public PageType getSelectedPageType() {
        return reportService.getPageType();
    }
}
