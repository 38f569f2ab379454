/*
 * Builds the header of the areas list: a title, with a sort dropdown and an actions menu button
 * added to the inherited controls box. Picking a different sort order in the dropdown passes it to
 * the consumer given to the constructor, and the dropdown resizes to fit the chosen label. The
 * menu button rebuilds its show-details actions on each mouse press and is disabled while the
 * application is locked.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ApplicationLockedState;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuButton;
import javafx.scene.text.Text;

public class AreasListHeader extends InspectorHeader {

    public static final AreasItemSorting.SortOrder DEFAULT_SORT_ORDER = AreasItemSorting.SortOrder.TITLE_ASC;
    public static final int COMBOBOX_ADDED_WIDTH = 45;

    private final Consumer<AreasItemSorting.SortOrder> sortOrderConsumer;

    public AreasListHeader(String title, ApplicationLockedState applicationLockedState, Consumer<AreasItemSorting.SortOrder> sortOrderConsumer) {
        super(title);

        // The dropdown is built before sortOrderConsumer is assigned. This works because the
        // listener reads the field only on later selection changes, and the default selection is
        // made before the listener is attached.
        var comboBox = createSortDropdown();

        this.sortOrderConsumer = sortOrderConsumer;

        getControlsBox().setSpacing(10);
        getControlsBox().getChildren().addAll(comboBox, createActionsButton(applicationLockedState));
    }

    private Node createActionsButton(ApplicationLockedState applicationLockedState) {
        var menuButton = new MenuButton();

        JavaFXStyle.styleActionButton(menuButton);

        menuButton.setGraphic(ThemeIcon.ACTION.getToolSizedImageView());

        menuButton.setOnMousePressed(event -> {
            // The menu is cleared first so that repeated presses do not pile up duplicate actions.
            menuButton.getItems().clear();

            ItemDetailsController.AREAS.addShowDetailsActions(menuButton.getItems());
            menuButton.show();
        });

        menuButton.disableProperty().bind(applicationLockedState.lockedProperty());
        return menuButton;
    }

    private ComboBox<AreasItemSorting.SortOrder> createSortDropdown() {
        ComboBox<AreasItemSorting.SortOrder> comboBox = new ComboBox<>();

        JavaFXStyle.styleComboBoxBlue(comboBox);

        var items = FXCollections.<AreasItemSorting.SortOrder>observableArrayList();

        items.addAll(AreasItemSorting.SortOrder.values());

        comboBox.setItems(items);

        // The default is selected before the listener exists, so the startup selection does not
        // call the consumer.
        comboBox.getSelectionModel().select(DEFAULT_SORT_ORDER);
        comboBox.setPrefWidth(getComboBoxWidth(comboBox.getSelectionModel().getSelectedItem().getDescription()));

        comboBox.getSelectionModel().selectedItemProperty().addListener((ChangeListener<AreasItemSorting.SortOrder>) (obs, oldVal, newVal) -> {
            comboBox.setPrefWidth(getComboBoxWidth(newVal.getDescription()));

            // The consumer is skipped when the selection event carries the same order as before.
            if(!Objects.equals(oldVal, newVal)) {
                sortOrderConsumer.accept(newVal);
            }
        });
        return comboBox;
    }

    /**
     * The text is measured with an unstyled Text node and COMBOBOX_ADDED_WIDTH is added. For
     * example, a label 100 wide gives a preferred width of 145.
     */
    private double getComboBoxWidth(String text) {
        var itemWidth = new Text(text).getLayoutBounds().getWidth();
        return itemWidth + COMBOBOX_ADDED_WIDTH;
    }
}
