/*
 * Builds a JavaFX panel of check boxes that mirrors and edits a ReportableSelection. Each element
 * gets a bold top-level box, and CompositeReportable elements also get indented child boxes for
 * their sub-reportable names. Listeners push every toggle straight into the selection, or into the
 * composite for children, so the selection changes live. A parent box's listener enables and
 * selects, or disables and clears, its children. Select-all and deselect-all links in the header
 * act on the top-level boxes, and those changes reach the children through the parent listeners.
 */
package com.sellenia.sitesurvey.ui.report;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.report.oneclick.reportable.CompositeReportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.ReportableSelection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.Separator;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ReportableSelectionPanel<E> {

    private final static Font HEADING_FONT = ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 16);
    private final static String SELECT_ALL_TEXT = Messages.getString("ReportableSelectionPanel.ButtonSelectAll");
    private final static String DESELECT_ALL_TEXT = Messages.getString("ReportableSelectionPanel.ButtonSelectNone");

    /**
     * Holds only top-level boxes; the header links act on these, and child boxes follow through
     * their parent's listener.
     */
    private final Set<CheckBox> reportableCheckBoxes = new HashSet<>();

    private final ReportableSelection<E> selectableElements;
    private final String header;
    /**
     * Next free grid row, shared by the parent and child adders so each composite's children land
     * directly below it.
     */
    private int rowCounter;

    protected ReportableSelectionPanel(String header, ReportableSelection<E> selectableElements) {
        this.header = header;
        this.selectableElements = selectableElements;
    }

    protected BorderPane createSelectionPanel() {
        // Reset so a newly built grid starts at row 0.
        rowCounter = 0;
        BorderPane borderPane = new BorderPane();

        GridPane gridPane = new GridPane();
        gridPane.setVgap(10.0);
        gridPane.setPadding(new Insets(20));
        gridPane.setPrefWidth(512);

        for (E e : selectableElements.listAll()) {
            if (e instanceof CompositeReportable) {
                // The parent box is returned so its children can be tied to it; the children take
                // the rows right after it.
                CheckBox parent = addCheckBoxForReportable(e, gridPane);
                addChildCheckBoxesForReportable(e, parent, gridPane);
            } else {
                addCheckBoxForReportable(e, gridPane);
            }
        }

        // Make heading with select / deselect all Hyperlinks.
        Label headerLabel = new Label(header);
        headerLabel.setFont(HEADING_FONT);
        headerLabel.setPadding(new Insets(0, 20, 0, 0));

        Hyperlink selectAllLink = createReportablesSelectAllLink(true);
        Hyperlink deselectAllLink = createReportablesSelectAllLink(false);

        HBox headerHbox = new HBox(10);
        headerHbox.setAlignment(Pos.CENTER_LEFT);
        headerHbox.setPadding(new Insets(10, 10, 0, 20));
        headerHbox.getChildren().addAll(headerLabel, selectAllLink, deselectAllLink);

        VBox vBox = new VBox();
        vBox.getChildren().addAll(new Separator(), headerHbox);
        borderPane.setTop(vBox);

        ScrollPane scrollPane = new ScrollPane();
        // Only vertical scrolling is offered; the grid's preferred width is 512.
        scrollPane.setHbarPolicy(ScrollBarPolicy.NEVER);
        scrollPane.setContent(gridPane);
        borderPane.setCenter(scrollPane);

        return borderPane;
    }

    private Hyperlink createReportablesSelectAllLink(boolean select) {
        Hyperlink hyperlink = UIUtil.plainHyperlink(select ? SELECT_ALL_TEXT : DESELECT_ALL_TEXT);
        hyperlink.setOnAction(event -> selectAllReportables(select));
        return hyperlink;
    }

    /**
     * Each child's listener is attached before its initial setSelected, so an initial true reports
     * selected(name) to the composite. If the parent is unchecked, the child is then cleared and
     * disabled, which reports deSelected(name). For example, a child stored as selected under an
     * unchecked parent produces selected and then deSelected.
     */
    private void addChildCheckBoxesForReportable(E e, CheckBox parent, GridPane gridPane) {
        List<CheckBox> checkBoxList = new ArrayList<>();
        if (e instanceof CompositeReportable) {
            CompositeReportable compositeReportable = (CompositeReportable) e;
            for (String subReportable : compositeReportable.getSubReportableNames()) {
                CheckBox child = new CheckBox(subReportable);
                GridPane.setMargin(child, new Insets(0, 0, 0, 20));
                childItems(child, compositeReportable, subReportable);
                child.setSelected(selectableElements.isSelected(subReportable, e));
                if (!(parent.isSelected())) {
                    child.setSelected(false);
                    child.setDisable(true);
                }
                gridPane.add(child, 0, rowCounter++);
                checkBoxList.add(child);
                // The list is shared and keeps growing, so each listener registered here walks
                // every child added by the time the parent is toggled.
                groupEnablerDisabler(parent, checkBoxList);
            }
        }
    }

    /**
     * Setting a child's selected value fires that child's own listener, so toggling the parent
     * also updates the composite for each child.
     */
    private void groupEnablerDisabler(CheckBox parent, List<CheckBox> childList) {
        parent.selectedProperty().addListener((observable, oldValue, newValue) -> {
            for (CheckBox checkBox : childList) {
                checkBox.setDisable(!newValue);
                checkBox.setSelected(newValue);
            }
        });
    }

    /**
     * Child toggles are recorded on the composite by sub-reportable name, not on the outer
     * selection.
     */
    private void childItems(CheckBox item, CompositeReportable e, String s) {
        item.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                e.selected(s);
            } else {
                e.deSelected(s);
            }
        });
    }

    private CheckBox addCheckBoxForReportable(E e, GridPane gridPane) {
        CheckBox checkBox = new CheckBox(selectableElements.getNameFor(e));
        checkBox.setFont(ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 13));
        // The listener is attached before the initial setSelected, so a box that starts selected
        // reports selected(e) once; a box that starts unselected fires no event.
        createItemListenerFor(checkBox, e);
        checkBox.setSelected(selectableElements.isSelected(e));
        GridPane.setMargin(checkBox, new Insets(5, 0, 0, 0));
        gridPane.add(checkBox, 0, rowCounter++);
        reportableCheckBoxes.add(checkBox);

        return checkBox;
    }

    private void createItemListenerFor(CheckBox checkBox, E e) {
        checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                selectableElements.selected(e);
            } else {
                selectableElements.deSelected(e);
            }
        });
    }

    /**
     * When selecting, a checked box is first unchecked so that setting it true fires a change. For
     * example, a checked composite goes false (children cleared and disabled) and then true
     * (children enabled and all selected). Deselecting fires only on boxes that were checked.
     */
    private void selectAllReportables(boolean select) {
        reportableCheckBoxes.forEach(checkBox -> {
            if (select) {
                if (checkBox.isSelected()) {
                    checkBox.setSelected(false);
                }
            }
            checkBox.setSelected(select);
        });
    }
}
