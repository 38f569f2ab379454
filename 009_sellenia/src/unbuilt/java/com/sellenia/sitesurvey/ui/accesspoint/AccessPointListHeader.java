/*
 * Builds the header bar above the access point list: a title with the visible access point count,
 * a sort dropdown, a collapsible search field, a quick-select button and an actions menu. Sort
 * changes go to the consumer passed in. Search text is parsed into a radio filter Specification
 * and applied to the access point service. The search button and the search field take turns in
 * the same slot of the controls box. Both buttons are disabled while the application is locked,
 * and the title count follows the service's visible-list events.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.ui.accesspoint.aptree.AccessPointItemSorting;
import com.sellenia.sitesurvey.ui.survey.inspection.PointInspectionHeaderView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.survey.repository.AtomicAwareRepositoryListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.event.DelayedChangeListener;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ApplicationLockedState;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.RadioSearchParser;
import com.sellenia.support.ReportingHooks;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.text.Text;

import org.controlsfx.control.action.ActionUtils;

public class AccessPointListHeader extends InspectorHeader {

    private static final double SEARCH_TEXT_FIELD_WIDTH = 200;

    public static final int COMBOBOX_ADDED_WIDTH = 45;

    /**
     * Read once when the class loads; resetHeaderApStatistics appends the count suffix to it on
     * every refresh.
     */
    private static final String HEADER_BASE_TEXT = Messages.getString("SiteSurveyUI.accessPointsViewTitle").toUpperCase();

    public static final AccessPointItemSorting.SortOrder DEFAULT_SORT_ORDER = AccessPointItemSorting.SortOrder.NAME_ASC;

    private final AccessPointEditor apService;

    private final Button quickSelectButton;
    private final MenuButton actionsButton;
    private final Button searchButton;

    private final RadioSearchParser accessPointSpecificationFactory;

    private final ComboBox<AccessPointItemSorting.SortOrder> sortDropdown;
    private final Label spacer;
    final TextField searchTextField;

    private final WindowContext parent;
    private final ApplicationLockedState applicationLockedState;
    private final Consumer<AccessPointItemSorting.SortOrder> sortOrderConsumer;

    public AccessPointListHeader(WindowContext parent, SiteSurveyApplication application, Consumer<AccessPointItemSorting.SortOrder> sortOrderConsumer) {
        super(HEADER_BASE_TEXT);
        apService = application.getAccessPointService();
        // parent and applicationLockedState have to be assigned before the create calls below,
        // because createQuickSelectButton and createActionsButton read them.
        this.parent = parent;
        this.applicationLockedState = application.getApplicationLockedState();
        this.accessPointSpecificationFactory = new RadioSearchParser(apService);
        this.quickSelectButton = createQuickSelectButton();
        this.actionsButton = createActionsButton();
        this.spacer = createSpacer();
        // Built while sortOrderConsumer is still unassigned. This works because createSortDropdown
        // selects the default order before it adds its listener.
        this.sortDropdown = createSortDropdown();
        this.searchButton = PointInspectionHeaderView.createSearchButton();
        this.searchTextField = UIUtil.createAPListSearchTextField(SEARCH_TEXT_FIELD_WIDTH);
        this.sortOrderConsumer = sortOrderConsumer;
        getControlsBox().setSpacing(2);
        getControlsBox().getChildren().addAll(sortDropdown, spacer, searchButton, quickSelectButton, actionsButton);
        // Escape clears the text and collapses the field at once. Clearing also fires the text
        // listener below, which resets the filter with empty text.
        searchTextField.setOnKeyPressed((keyEvent) -> {
            if (keyEvent.getCode() == KeyCode.ESCAPE) {
                searchTextField.clear();
                updateSearchTextFieldExpandedState(false);
            }
        });
        // Filtering runs in delayedChanged of a DelayedChangeListener built with 500, not in a
        // plain change listener. A field that has been emptied also collapses back to the search
        // button unless it still has focus.
        searchTextField.textProperty().addListener(new DelayedChangeListener<String>(500) {
            @Override
            public void delayedChanged(ObservableValue<? extends String> property, String oldValue, String newValue) {
                updateFilter(newValue);
                if (newValue.isEmpty() && !searchTextField.isFocused()) {
                    updateSearchTextFieldExpandedState(false);
                }
            }
        });
        ReportingHooks analyticsService = application.getAnalyticsService();
        // Gaining focus reports the AP_SEARCH tool type through three calls on the reporting
        // hooks. Losing focus while the text is empty collapses the field.
        searchTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                String typeAsString = AnalyticsToolUsage.AP_SEARCH.getTypeAsString();
                analyticsService.onWarning(typeAsString);
                analyticsService.onPair(typeAsString, null);
                analyticsService.onInfo(typeAsString);
            }
            if (!newValue && searchTextField.getText().isEmpty()) {
                updateSearchTextFieldExpandedState(false);
            }
        });
        // When a project closes, the search text is cleared on the JavaFX thread before the hook's
        // runnable is run. This means the cleared text, and the filter reset it triggers, come
        // before the closing continues.
        application.getProjectService().addProjectClosingHook(runnable -> Platform.runLater(() -> {
            searchTextField.clear();
            runnable.run();
        }));
        // Clicking the search icon swaps the text field into its slot and gives it focus so typing
        // can start at once.
        searchButton.setOnMouseClicked((mouseEvent) -> {
            updateSearchTextFieldExpandedState(true);
            searchTextField.requestFocus();
        });
        Label apStatistics = new Label("");
        apStatistics.getStyleClass().add("ap-filter-statistics");
        // Sets the title once now. After that it is refreshed by the listener registered on the
        // service's visible access points.
        resetHeaderApStatistics();
        apService.addVisibleListener(new AtomicAwareRepositoryListener(this::resetHeaderApStatistics));
    }

    private Label createSpacer() {
        Label spacer = new Label("");
        spacer.setMinWidth(10);
        return spacer;
    }

    void updateSearchTextFieldExpandedState(boolean value) {
        if (value) {
            // setAll rebuilds the whole child list in the same order, with the text field or the
            // search button at the third position, so the other controls never move.
            getControlsBox().getChildren().setAll(sortDropdown, spacer, searchTextField, quickSelectButton, actionsButton);
        } else {
            getControlsBox().getChildren().setAll(sortDropdown, spacer, searchButton, quickSelectButton, actionsButton);
        }
    }

    void updateFilter(String text) {
        // The parser turns the raw search text into a Specification, which replaces the service's
        // radio filter. Empty text also arrives here when the field is cleared.
        Specification filter = accessPointSpecificationFactory.parseSelection(text);
        apService.setRadioFilter(filter);
    }

    private void resetHeaderApStatistics() {
        int count = apService.getVisibleCount();
        // A count of 12 gives the base title plus " (12)"; a count of zero gives the bare title.
        String statistics = count > 0 ? " (" + count + ")" : "";
        setHeaderText(HEADER_BASE_TEXT + statistics);
    }

    private Button createQuickSelectButton() {
        DefaultQuickSelectView quickSelectView = new DefaultQuickSelectView(parent);
        Button button = ActionUtils.createButton(new QuickAccessPointSelectionAction(apService, quickSelectView));
        // ActionUtils binds the graphic and the tooltip to the action, and JavaFX throws when a
        // bound property is set. Each property is therefore unbound before the icon is set and the
        // tooltip is removed.
        button.graphicProperty().unbind();
        button.setGraphic(ThemeIcon.QUICK_SELECT.getImageView(24.0));
        JavaFXStyle.styleButton(button, false);
        button.tooltipProperty().unbind();
        button.disableProperty().bind(applicationLockedState.lockedProperty());
        button.setTooltip(null);
        return button;
    }

    private MenuButton createActionsButton() {
        AccessPointActionsButton accessPointActionsButton =
                new AccessPointActionsButton(apService.getActionsManager(), true, apService.getRadioGroup());
        // Like the quick-select button, this menu is disabled whenever the application is locked.
        accessPointActionsButton.disableProperty().bind(applicationLockedState.lockedProperty());
        return accessPointActionsButton;
    }

    private ComboBox<AccessPointItemSorting.SortOrder> createSortDropdown() {
        ComboBox<AccessPointItemSorting.SortOrder> comboBox = new ComboBox<>();
        JavaFXStyle.styleComboBoxBlue(comboBox);
        ObservableList<AccessPointItemSorting.SortOrder> names = FXCollections.observableArrayList();
        names.addAll(AccessPointItemSorting.SortOrder.values());
        comboBox.setItems(names);
        // Selected before the listener below is registered, so the default order is never sent to
        // sortOrderConsumer, which is still null when this runs from the constructor.
        comboBox.getSelectionModel().select(DEFAULT_SORT_ORDER);
        comboBox.setPrefWidth(getComboBoxWidth(comboBox.getSelectionModel().getSelectedItem().getDescription()));
        comboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // The width is recomputed on every selection change so the box fits the new
            // description. The consumer is notified only when the order actually differs from the
            // old one.
            comboBox.setPrefWidth(getComboBoxWidth(newValue.getDescription()));
            if (!Objects.equals(oldValue, newValue)) {
                sortOrderConsumer.accept(newValue);
            }
        });
        return comboBox;
    }

    private double getComboBoxWidth(String text) {
        // Measures the description as an unstyled Text node and adds COMBOBOX_ADDED_WIDTH. For
        // example, a description measured at 80 gives a preferred width of 125.
        return new Text(text).getLayoutBounds().getWidth() + COMBOBOX_ADDED_WIDTH;
    }
}
