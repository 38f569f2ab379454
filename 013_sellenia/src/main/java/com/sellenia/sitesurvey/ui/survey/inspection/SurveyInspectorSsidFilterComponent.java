/*
 * Offers a compact drop-down for choosing which SSIDs the inspector model filters on: a label
 * summarises the current filter, and the popup is a multi-select list with a show-all row on top.
 * Local sets mirror the model's SSIDs and filter, refreshed on the JavaFX thread whenever the
 * model changes. Before each popup opens, the list is rebuilt and its selection restored from the
 * filter while a counter mutes the selection listener. Only user selections then write back to the
 * model, where an empty filter means all SSIDs.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.jfx.combobox.CustomizableComboBoxBase;
import com.sellenia.sitesurvey.ui.planning.autoplanner.LabeledComponentFitter;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.SetChangeListener;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.TextAlignment;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SurveyInspectorSsidFilterComponent
        extends CustomizableComboBoxBase<ListView<String>, Label> {

    private static final Logger LOGGER = Logger.getLogger(SurveyInspectorSsidFilterComponent.class);

    private static final int MIN_WIDTH = 230;
    private static final int MAX_HEIGHT = 26;
    private static final int POPUP_MAX_HEIGHT = 200;

    private static final String ANY_SSID = Messages.getString("SurveyInspectorSsidFilterComponent.ShowAll");
    /**
     * The bracketed form is the list's first row; the bare text is the label shown when no filter
     * is set.
     */
    private static final String ANY_ITEM_SSID = '[' + ANY_SSID + ']';
    private static final String COMMA = ", ";

    /**
     * Copies of the model's sets, read by the popup and label code.
     */
    private final Set<String> ssidsSet = new HashSet<>();
    private final Set<String> filteredSsidsSet = new HashSet<>();

    private final SInspectorModel model;

    /**
     * Non-zero while the code itself changes the list selection, telling the selection listener to
     * ignore those changes; a counter lets such sections nest.
     */
    private final AtomicInteger programmaticChangeSelection = new AtomicInteger(0);

    public SurveyInspectorSsidFilterComponent(SInspectorModel model) {
        this.model = model;
        synchronizeSSsids();
        synchronizeFilteredSsids();
        updateLabel();

        // Model changes are handled later on the JavaFX thread, where the copy is refreshed and
        // the label rewritten.
        model.ssidsProperty().addListener((SetChangeListener<String>) change -> JavaFXUtil.runLaterInJfxThread(() -> {
            synchronizeSSsids();
            updateLabel();
        }));

        model.filteredSsidsProperty().addListener((SetChangeListener<String>) change -> JavaFXUtil.runLaterInJfxThread(() -> {
            synchronizeFilteredSsids();
            updateLabel();
        }));

        // Clicks on the control are consumed so they go no further.
        getNode().setOnMouseClicked(MouseEvent::consume);
        getNode().setMinWidth(MIN_WIDTH);
        getNode().setMaxHeight(MAX_HEIGHT);
        getNode().setCursor(Cursor.DEFAULT);
    }

    private void synchronizeSSsids() {
        ssidsSet.clear();
        ssidsSet.addAll(model.ssidsProperty());
    }

    private void synchronizeFilteredSsids() {
        filteredSsidsSet.clear();
        filteredSsidsSet.addAll(model.filteredSsidsProperty());
    }

    @Override
    protected ListView<String> initPopupContent() {
        return initOptionsListView();
    }

    @Override
    protected Label initComboBoxLabel() {
        Label label = new Label("");
        label.getStyleClass().add("customizable-combo-box-root");
        label.setTextOverrun(OverrunStyle.ELLIPSIS);
        label.setTextAlignment(TextAlignment.LEFT);
        label.setCursor(Cursor.DEFAULT);
        return label;
    }

    @Override
    public void preparePopup() {
        // Rebuilding items and selection must not be read as user choices, so the listener is
        // muted here; the filter, with stale SSIDs pruned, is then written back to the model.
        programmaticChangeSelection.incrementAndGet();
        try {
            updateOptionsListItems();
            updateOptionsListSelectedItems();
            updateModelFilter(filteredSsidsSet);
        } finally  {
            programmaticChangeSelection.decrementAndGet();
        }
        // The popup is made as wide as the control.
        getPopupContent().setMinWidth(getNode().getWidth());
        getPopupContent().setPrefWidth(getNode().getWidth());
        getPopupContent().layout();
    }

    @Override
    public void popupShowing() {
        // Focus lets the Enter and Escape keys reach the list.
        getPopupContent().requestFocus();
    }

    private void updateOptionsListItems() {
        // Rows are sorted in the default locale's collation order and empty SSIDs are left out;
        // the show-all row always takes index 0.
        List<String> sortedItems = new ArrayList<>(ssidsSet)
                .stream()
                .sorted((o1, o2) -> Collator.getInstance().compare(o1, o2))
                .filter((ssid) -> !StringUtils.isEmpty(ssid))
                .collect(Collectors.toList());

        ObservableList<String> options = FXCollections.observableArrayList();
        options.add(ANY_ITEM_SSID);
        options.addAll(sortedItems);
        getPopupContent().setItems(options);
    }

    private void updateOptionsListSelectedItems() {
        getPopupContent().getSelectionModel().clearSelection();
        // Filter entries for SSIDs no longer present are dropped from the local filter first.
        List<String> removing = filteredSsidsSet.stream()
                .filter(ssid -> !ssidsSet.contains(ssid))
                .collect(Collectors.toList());
        filteredSsidsSet.removeAll(removing);
        // An empty filter, or one as large as the item list, selects only the show-all row;
        // otherwise each filtered row is selected, e.g. rows 1 and 3 for filter {A, C} over [show
        // all, A, B, C].
        if (filteredSsidsSet.size() < 1 || filteredSsidsSet.size() == getPopupContent().getItems().size()) {
            getPopupContent().getSelectionModel().select(0);
        } else {
            int idx = 0;
            for (String option : getPopupContent().getItems()) {
                if (filteredSsidsSet.contains(option)) {
                    getPopupContent().getSelectionModel().select(idx);
                }
                idx++;
            }
        }
    }

    private void addKeyListener(Node node) {
        node.setOnKeyPressed(event -> {
            // Enter and Escape both close the popup and have no other effect.
            if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.ESCAPE) {
                event.consume();
                getPopup().hide();
            }
        });
    }

    private ListView<String> initOptionsListView() {
        ListView<String> list = new ListView<>();
        list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        list.getStyleClass().add("customizable-combo-box-root");
        list.getStyleClass().add("multi-selected-combo-box-popup");
        list.setMaxHeight(POPUP_MAX_HEIGHT);
        addKeyListener(list);

        // Turns a user selection into the model filter: an empty selection reselects the show-all
        // row, any selection that includes row 0 clears the filter, and otherwise the filter
        // becomes exactly the selected SSIDs.
        ListChangeListener<String> selectChangeListener = (c) -> {
            if (programmaticChangeSelection.get() != 0) {
                return;
            }
            c.next();
            List<String> modifiedList = new ArrayList<>(c.getList());
            List<Integer> selectedIndices = new ArrayList<>(list.getSelectionModel().getSelectedIndices());
            if (modifiedList.contains(null)) {
                if (selectedIndices.contains(-1)) {
                    // selection is out of sync with the items; restore it from the filter
                    programmaticChangeSelection.incrementAndGet();
                    try {
                        updateOptionsListSelectedItems();
                    } finally {
                        programmaticChangeSelection.decrementAndGet();
                    }
                    return;
                }
                // When the selected items contain null but the indices are valid, the SSIDs are
                // read again through the indices.
                modifiedList.clear();
                selectedIndices.forEach(idx -> modifiedList.add(list.getItems().get(idx)));
            }
            if (modifiedList.isEmpty()) {
                // Reselecting row 0 fires this listener again, which then clears the filter.
                list.getSelectionModel().select(0);
            } else if (selectedIndices.contains(0)) {
                model.filteredSsidsProperty().clear();
            } else {
                updateModelFilter(new ArrayList<>(modifiedList));
            }
        };

        list.getSelectionModel().getSelectedItems().addListener(selectChangeListener);

        return list;
    }

    /**
     * Adding and then retaining makes the model set equal to ssids without ever emptying it: {A,
     * B} with [B, C] becomes {A, B, C}, then {B, C}, and B is never removed.
     */
    private void updateModelFilter(Collection<String> ssids) {
        model.filteredSsidsProperty().addAll(ssids);
        model.filteredSsidsProperty().retainAll(ssids);
    }

    private void updateLabel() {
        List<String> indices = new ArrayList<>(filteredSsidsSet);
        if (indices.isEmpty()) {
            getLabel().setText(ANY_SSID);
        } else {
            String labelText = indices.stream()
                    .sorted((o1, o2) -> Collator.getInstance().compare(o1, o2))
                    .collect(Collectors.joining(COMMA));
            // When the joined names would not fit in the control width less 10, the label shows a
            // count instead; three filtered SSIDs give the message with ${count} replaced by 3.
            if (LabeledComponentFitter.calculateTextWidth(labelText) > (getNode().getWidth() - 10)) {
                labelText = Messages.getString("SurveyInspectorSsidFilterComponent.FilterCount")
                        .replace("${count}", Integer.toString(indices.size()));
            }
            getLabel().setText(labelText);
        }
    }
}
