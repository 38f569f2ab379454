/*
 * Renders one ReportableSelection as a headed, vertically scrolling column of check boxes and
 * writes each tick back into it. Plain elements get one bold check box. CompositeReportable
 * elements also get indented child check boxes for their sub-reportable names, and these call
 * selected or deSelected on the composite itself. A parent's state drives its children: unticking
 * disables and clears them, while ticking enables and ticks them all. rowCounter is shared by the
 * helper methods to place each new box on the next grid row.
 */
package com.sellenia.sitesurvey.ui.report;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.report.oneclick.reportable.CompositeReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.ReportableSelection;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ReportableSelectionPanel<E> {
    private final static Font HEADING_FONT = ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 16);

    private final ReportableSelection<E> selectableElements;
    private final String header;

    /**
     * Next free grid row; reset at the start of each build so every build starts at row 0.
     */
    private int rowCounter;

    protected ReportableSelectionPanel(String header, ReportableSelection<E> selectableElements) {
        this.header = header;
        this.selectableElements = selectableElements;
    }

    protected BorderPane createSelectionPanel(String backgroundStyleClass) {
        rowCounter = 0;
        BorderPane pane = new BorderPane();
        GridPane gridPane = new GridPane();
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(20));
        gridPane.setPrefWidth(512);

        // Children are added straight after their parent, so a composite with two sub-names takes
        // three consecutive rows.
        for(E e : selectableElements.listAll()){
            if (e instanceof CompositeReportable) {
                CheckBox checkBox = addCheckBoxForReportable(e,gridPane);
                addChildCheckBoxexForReportable(e, checkBox, gridPane);
            } else {
                addCheckBoxForReportable(e,gridPane);
            }
        }

        VBox vbox = new VBox();
        Label headingText = new Label(header);
        headingText.setFont(HEADING_FONT);
        headingText.setPadding(new Insets(10,10,10,20));
        vbox.getChildren().addAll(new Separator(), headingText);

        pane.setTop(vbox);
        ScrollPane mainContentScrollPanel = new ScrollPane();
        mainContentScrollPanel.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        mainContentScrollPanel.setContent(gridPane);
        pane.setCenter(mainContentScrollPanel);

        // The same style class goes on the outer pane, the grid and the scroll pane, so all three
        // share the caller's background style.
        pane.getStyleClass().add(backgroundStyleClass);
        gridPane.getStyleClass().add(backgroundStyleClass);
        mainContentScrollPanel.getStyleClass().add(backgroundStyleClass);

        return pane;
    }

    private void addChildCheckBoxexForReportable(E element, CheckBox parentCheckBox, GridPane gridPane) {
        List<CheckBox> childCheckBoxes = new ArrayList<>();
        if(element instanceof CompositeReportable) {
            CompositeReportable reportable = (CompositeReportable) element;
            for(String name : reportable.getSubReportableNames()) {
                CheckBox childCheckBox = new CheckBox(name);
                // The 20 pixel left margin indents child boxes under their parent.
                GridPane.setMargin(childCheckBox, new Insets(0,0,0,20));
                childItems(childCheckBox, reportable, name);
                // The childItems listener is already attached, so this initial state is reported
                // to the composite. If the parent is unticked, the box is then forced off and
                // disabled, which reports a deselect when it had just been set on.
                childCheckBox.setSelected(selectableElements.isSelected(name, element));
                if(!parentCheckBox.isSelected()){
                    childCheckBox.setSelected(false);
                    childCheckBox.setDisable(true);
                }
                gridPane.add(childCheckBox, 0, rowCounter++);
                childCheckBoxes.add(childCheckBox);
                // The listener works on the shared childCheckBoxes list, so boxes added after this
                // call are also covered when the parent changes.
                groupEnablerDisabler(parentCheckBox, childCheckBoxes);
            }
        }
    }

    /**
     * Each child change made here also passes through that child's childItems listener, so the
     * composite sees every resulting select or deselect.
     */
    private void groupEnablerDisabler(CheckBox parentBox, List<CheckBox> childBoxes) {
        parentBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            for(CheckBox childBox : childBoxes){
                childBox.setDisable(!newValue);
                childBox.setSelected(newValue);
            }
        });
    }

    private void childItems(CheckBox button, CompositeReportable reportable, String name) {
        button.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue) {
                reportable.selected(name);
             }
            else {
                reportable.deSelected(name);
            }
        });
    }

    /**
     * Creates the bold top-level box for an element, labelled with the selection's name for it,
     * and puts it on the next row.
     */
    private CheckBox addCheckBoxForReportable(E reportable, GridPane pane) {
        String name = selectableElements.getNameFor(reportable);
        CheckBox button = new CheckBox(name);
        button.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 13));
        button = createItemListenerFor(button, reportable);
        // The listener is attached first, so when isSelected is true this call also triggers
        // selectableElements.selected(elem).
        button.setSelected(selectableElements.isSelected(reportable));

        GridPane.setMargin(button, new Insets(5,0,0,0));
        pane.add(button, 0, rowCounter++);

        return button;
    }

    private CheckBox createItemListenerFor(CheckBox button, final E elem) {
        button.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue) {
                selectableElements.selected(elem); } else {
                selectableElements.deSelected(elem);
            }
        });
        return button;
    }
}
