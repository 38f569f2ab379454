/*
 * Builds a bordered panel with a title label and two radio buttons, DOCX and PDF, tied to an
 * ObjectProperty of DocumentType that the caller supplies. The property is read once in the
 * constructor to choose the initial selection, and is then written from each button's action
 * handler, so the caller sees the user's choice through the property it passed in. Both buttons
 * share one ToggleGroup, which keeps at most one of them selected.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.DocumentType;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DocumentTypeSelectionController {
    private static final String CONTENT_STYLE_CLASS = "bordered-stackpane-content";
    private static final String TITLE_STYLE_CLASS = "bordered-stackpane-title";
    private static final String BORDER_STYLE_CLASS = "bordered-stackpane-border";
    private final VBox documentTypeBox;
    private final ToggleGroup buttons;
    private final StackPane borderedStackPane;
    /**
     * Owned by the caller; this class only reads it at construction and in
     * getSelectedDocumentType, and writes it on button actions.
     */
    private final ObjectProperty<DocumentType> documentType;


    public DocumentTypeSelectionController(ObjectProperty<DocumentType> document, int btnWidth) {
        buttons = new ToggleGroup();
        documentType = document;

        borderedStackPane = new StackPane();
        borderedStackPane.getStyleClass().add(BORDER_STYLE_CLASS);
        // The panel's preferred width comes from btnWidth.
        borderedStackPane.setPrefWidth(btnWidth);

        final Label label = new Label(Messages.getString("DocumentTypeSelectionController.Format"));
        label.setPadding(new Insets(5, 0, 0, 0));
        label.getStyleClass().add(TITLE_STYLE_CLASS);
        StackPane.setAlignment(label, Pos.TOP_LEFT);

        documentTypeBox = new VBox();
        // If the property holds null or any type other than DOCX and PDF, neither button starts
        // selected.
        documentTypeBox.getChildren().add(createButton(DocumentType.DOCX, DocumentType.DOCX.equals(document.get())));
        documentTypeBox.getChildren().add(createButton(DocumentType.PDF, DocumentType.PDF.equals(document.get())));
        documentTypeBox.getStyleClass().add(CONTENT_STYLE_CLASS);

        borderedStackPane.getChildren().addAll(label, documentTypeBox);
    }

    public StackPane getPanel() {
        return borderedStackPane;
    }

    private RadioButton createButton(DocumentType doc, boolean isSelected) {
        final RadioButton radioBut = new RadioButton();
        radioBut.setText(doc.name());
        radioBut.setSelected(isSelected);
        // The property is set from the action event, which fires on user interaction; setSelected
        // here and in the constructor does not write the property.
        radioBut.setOnAction(e -> documentType.set(doc));
        radioBut.setToggleGroup(buttons);
        radioBut.setPadding(new Insets(5));
        radioBut.getStyleClass().add("form-radio-button");
        return radioBut;
    }

    /**
     * Reads the shared property, so it also reflects values set elsewhere, not only choices made
     * in this panel.
     */
    public DocumentType getSelectedDocumentType() {
        return documentType.get();
    }

}
