/*
 * Header for the survey list that adds a sort-order dropdown and an actions menu button to the
 * inherited controls box. Picking a different order in the dropdown resizes it to fit the new text
 * and passes the order to the consumer given to the constructor. The actions menu is refilled from
 * the surveys details controller each time it is pressed. It stays disabled while the application
 * is locked.
 */
package com.sellenia.sitesurvey.ui.survey.list;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ApplicationLockedState;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

public class SurveyListHeader extends InspectorHeader {

    public static final int COMBOBOX_ADDED_WIDTH = 45;
    public static final SurveyItemSorting.SortOrder DEFAULT_SORT_ORDER = SurveyItemSorting.SortOrder.DATE_DESC;

    private final Consumer<SurveyItemSorting.SortOrder> sortOrderConsumer;

    public SurveyListHeader(String initialTitle, ApplicationLockedState applicationLockedState,
                            Consumer<SurveyItemSorting.SortOrder> sortOrderConsumer) {
        super(initialTitle);
        // The dropdown's listener reads sortOrderConsumer only when a selection changes, so
        // building the dropdown before the field is assigned still works.
        var sortDropdown = createSortDropdown();
        this.sortOrderConsumer = sortOrderConsumer;

        getControlsBox().setSpacing(10);
        getControlsBox().getChildren().addAll(sortDropdown, createActionsButton(applicationLockedState));
    }

    private MenuButton createActionsButton(ApplicationLockedState applicationLockedState) {
        MenuButton actionsButton = new MenuButton();
        JavaFXStyle.styleActionButton(actionsButton);
        actionsButton.setGraphic(ThemeIcon.ACTION.getToolSizedImageView());
        // Items are cleared and rebuilt on every press, so the menu reflects the details actions
        // available at that moment.
        actionsButton.setOnMousePressed((MouseEvent event) ->  {
            actionsButton.getItems().clear();
            ItemDetailsController.SURVEYS.addShowDetailsActions(actionsButton.getItems());
            actionsButton.show();
        });
        actionsButton.disableProperty().bind(applicationLockedState.lockedProperty());
        return actionsButton;
    }

    private ComboBox<SurveyItemSorting.SortOrder> createSortDropdown() {
        ComboBox<SurveyItemSorting.SortOrder> comboBox = new ComboBox<>();
        JavaFXStyle.styleComboBoxBlue(comboBox);
        var options = FXCollections.<SurveyItemSorting.SortOrder>observableArrayList();
        options.addAll(SurveyItemSorting.SortOrder.values());
        comboBox.setItems(options);
        // The default is selected before the listener is attached, so the consumer is not called
        // for the initial order.
        comboBox.getSelectionModel().select(DEFAULT_SORT_ORDER);
        comboBox.setPrefWidth(getComboBoxWidth(comboBox.getSelectionModel().getSelectedItem().getDescription()));
        comboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            comboBox.setPrefWidth(getComboBoxWidth(newValue.getDescription()));
            // Reselecting the same value resizes the box but does not trigger a re-sort.
            if (!Objects.equals(oldValue, newValue)) {
                sortOrderConsumer.accept(newValue);
            }
        });
        return comboBox;
    }

    private double getComboBoxWidth(String text) {
        // Measures the text in a detached Text node and adds a fixed margin, so text 100 px wide
        // gives a preferred width of 145.
        Text textObject = new Text(text);
        double textWidth = textObject.getLayoutBounds().getWidth();
        return textWidth + COMBOBOX_ADDED_WIDTH;
    }
}
