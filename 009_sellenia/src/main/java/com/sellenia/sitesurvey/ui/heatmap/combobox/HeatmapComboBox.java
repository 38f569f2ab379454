/*
 * Builds a drop-down of heatmap types, where each group of types is followed by a separator entry.
 * The drop-down stays in step with a shared HeatmapTypeSelection in both directions. A push
 * listener copies outside selection changes into the combo value. A value listener writes user
 * picks back into the selection. Each direction checks for equality first, so one change does not
 * bounce back and forth. The cell factory draws entries and disables separators, and a shortcut
 * key opens the list.
 */
package com.sellenia.sitesurvey.ui.heatmap.combobox;

import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import org.apache.commons.lang3.Validate;

/**
 * Items are either heatmap type entries or separator entries, and both are reached only through
 * the HeatmapComboBoxItem interface.
 */
public class HeatmapComboBox extends ComboBox<HeatmapComboBoxItem> {

    public HeatmapComboBox(HeatmapTypeSelection selection,
                           List<Collection<HeatmapType>> groupedHeatmapOptions) {
        // Validate.notNull throws NullPointerException, so a missing selection or option list
        // fails before any item is built.
        Validate.notNull(selection);
        Validate.notNull(groupedHeatmapOptions);
        // This list is the same instance that both listeners below search, so it must hold every
        // entry the combo shows.
        ObservableList<HeatmapComboBoxItem> actualOptions = getOptions(groupedHeatmapOptions);
        getItems().addAll(actualOptions);
        // Separators count as rows, so the whole list shows without scrolling; groups of 3 and 2
        // types give 3 + 1 + 2 = 6 rows.
        setVisibleRowCount(actualOptions.size());

        JavaFXStyle.styleComboBox(this);
        JavaFXStyle.styleComboBoxArrow(this, true);

        // The first entry whose type equals the current selection becomes the value. Separators
        // have a null type and never match. If nothing matches, the value stays null.
        setValue(actualOptions.stream()
                              .filter(a -> selection.getSelectedObject()
                                                    .equals(a.getHeatmapType()))
                              .findFirst()
                              .orElse(null)
        );

        // This listener carries outside selection changes into the combo. A null selection leaves
        // the shown value unchanged.
        selection.addPushSelectionListener(
                newHitTestSelection -> {
                    HeatmapType category = newHitTestSelection;
                    // The value is set only when it differs, so a pick the value listener just
                    // pushed into the selection does not trigger a second setValue.
                    if (category != null && (getValue() == null
                            || !category.equals(getValue().getHeatmapType()))) {
                        setValue(actualOptions.stream()
                                              .filter(a -> selection.getSelectedObject()
                                                                    .equals(a.getHeatmapType()))
                                              .findFirst()
                                              .orElse(null)
                        );
                    }
                }
        );

        // This listener carries user picks into the selection. A null value or a separator yields
        // a null type and is ignored. An equal type is not re-selected, which stops the echo from
        // the push listener.
        valueProperty().addListener((observable, oldValue, newValue) -> {
            final HeatmapType heatmapType = newValue == null ? null : newValue.getHeatmapType();
            if (heatmapType!= null && !heatmapType.equals(selection.getSelectedObject())) {
                selection.select(heatmapType);
            }

        });

        // The key combination comes from ShortcutKeyUtility, so a rebinding there changes which
        // keys open the list.
        setOnKeyPressed(event -> {
            if (ShortcutKeyUtility.getKeyCodeCombination(ActionName.SHOW_HEATMAP_LIST).match(event)) {
                show();
            }
        });

        setCellFactory(new Callback<ListView<HeatmapComboBoxItem>, ListCell<HeatmapComboBoxItem>>() {
            @Override
            public ListCell<HeatmapComboBoxItem> call(ListView<HeatmapComboBoxItem> param) {
                return new ListCell<HeatmapComboBoxItem>(){
                    @Override
                    public void updateItem(HeatmapComboBoxItem item, boolean empty) {
                        super.updateItem(item, empty);
                        // Cells are reused for different items, so padding, disabled state and
                        // tooltip are set on every update rather than once.
                        setStyle("-fx-padding: 3 10");
                        if(item != null) {
                            setGraphic(item.getGraphics());
                            setText(item.getName());
                            // Separators report not selectable, so their cells are disabled and
                            // cannot be picked. Reused cells are re-enabled for type entries.
                            if (!item.isSelectable()) {
                                setDisable(true);
                            } else {
                                setDisable(false);
                            }
                            String description = item.getHTMLDescription();
                            // A null or empty description clears the tooltip, so a reused cell
                            // does not keep the tooltip of its previous item.
                            if (description != null
                                    && !description.isEmpty()) {
                                setTooltip(
                                        ToolTipUtil.createHtmlTooltipJfx(
                                                description, Optional.empty()));
                            } else {
                                setTooltip(null);
                            }
                        } else {
                            setGraphic(null);
                            setText(null);
                            setTooltip(null);
                            setDisabled(false);
                        }
                    };
                };
            }
        });
    }

    /**
     * Flattens the groups in order, adding a separator after each group, then drops the final one.
     * For example, [[A, B], [C]] becomes A, B, sep, C, sep, and then A, B, sep, C. An empty group
     * still adds its separator, so [[A], [], [B]] gives A, sep, sep, B.
     */
    private ObservableList<HeatmapComboBoxItem> getOptions(
            List<Collection<HeatmapType>> groupedHeatmapOptions) {

        ObservableList<HeatmapComboBoxItem> result = FXCollections.observableArrayList();
        for (Collection<HeatmapType> heatmapOptions : groupedHeatmapOptions) {

                result.addAll(
                        heatmapOptions.stream()
                                      .map(HeatmapTypeComboBoxItem::new)
                                      .collect(Collectors.toList())
                );
                result.add(new SeparatorComboBoxItem());
        }
        // drop the separator after the last group
        result.remove(result.size()-1);
        return result;
    }

}
