/*
 * Controls one row of the usage profile dialog's application grid: a combo box that picks the
 * application profile at a fixed grid index, a delete link, and an optional separator. The parent
 * controller loads the row from FXML and then calls initComponentData with the model, the row's
 * index and two callbacks. Changing the selection writes the chosen profile into the current usage
 * profile at that index and fires the total-label callback. Clicking delete removes the entry at
 * that index and fires the grid callback, and the parent then rebuilds every row, so each row's
 * index always matches its position in the list.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Separator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationsRowController {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationsRowController.class);

    public static final String APPLICATIONS_ROW_VIEW_FXML = "ApplicationsRowView.fxml";

    @FXML
    private VBox containerBox;
    @FXML
    private ComboBox<Object> applicationProfileCombobox;
    @FXML
    private Hyperlink deleteRowLink;

    @FXML
    private Separator separator;

    private UsageProfileModel model;

    @FXML
    private void initialize() {
        localizeLabels();
        initStyling();
    }

    private void initStyling() {
        JavaFXStyle.styleComboBox(applicationProfileCombobox);
    }

    private void localizeLabels() {
        deleteRowLink.setText(Messages.getString("UsageProfileView.DeleteLinkLabel"));
    }

    /**
     * Insets run top, right, bottom, left. A visible separator gets 10 px of top padding and the
     * box drops its bottom padding; with no separator the box keeps 10 px on all sides.
     */
    private void initSeparator(boolean visible) {
        separator.setVisible(visible);
        if (visible) {
            separator.setPadding(new Insets(10, 0, 0, 0));
            containerBox.setPadding(new Insets(10, 10, 0, 10));
        } else {
            containerBox.setPadding(new Insets(10, 10, 10, 10));
        }
    }

    public void initComponentData(UsageProfileModel model, ApplicationProfile applicationProfile, int gridRowIndex, UpdateListener updateListener, UpdateListener updateTotalLabel, boolean showSeparator) {
        this.model = model;
        initApplicationsCombobox(applicationProfile, gridRowIndex, updateTotalLabel);
        initDeleteRowLink(gridRowIndex, updateListener);
        initSeparator(showSeparator);
        // Disables the link when the usage profile holds one application or none, so the last
        // application cannot be removed from the list.
        updateDeleteLinkStatus(model.getCurrentUsageProfile().get().listApplicationProfiles().size() <= 1);
    }

    private void initDeleteRowLink(int gridRowIndex, UpdateListener updateListener) {
        deleteRowLink.setOnMouseClicked(handleDeleteLinkPress(model, gridRowIndex, updateListener));
    }

    private EventHandler<? super MouseEvent> handleDeleteLinkPress(UsageProfileModel model, int gridRowIndex, UpdateListener updateListener) {
        return (event) -> {
            // A click does nothing unless the selected value is an ApplicationProfile.
            if (applicationProfileCombobox.getValue() instanceof ApplicationProfile) {
                ApplicationProfile selectedApplicationProfile = (ApplicationProfile) applicationProfileCombobox
                        .getValue();
                // The size is checked again at click time, because the link's disabled state is
                // set only once, when the row is built.
                if (canDelete(model)) {
                    if (selectedApplicationProfile != null) {
                        model.getCurrentUsageProfile().get().removeApplication(selectedApplicationProfile, gridRowIndex);
                    }
                    // Fires the parent's callback, which clears the whole grid and rebuilds it
                    // from the updated list.
                    updateListener.stateUpdated();
                }
            }
        };
    }

    private boolean canDelete(UsageProfileModel model) {
        // Deleting needs at least two applications: a size of 2 gives true, and a size of 1 gives
        // false.
        if (model.getCurrentUsageProfile().get().listApplicationProfiles().size() <= 1) {
            return false;
        }
        return true;
    }

    private void updateDeleteLinkStatus(boolean status) {
        deleteRowLink.setDisable(status);
    }

    private void initApplicationsCombobox(ApplicationProfile applicationProfile, int gridRowIndex, UpdateListener updateTotalLabel) {
        applicationProfileCombobox.getItems().clear();
        // Copies the model's application profiles into an Object-typed combo box; the change
        // listener below accepts only ApplicationProfile values.
        applicationProfileCombobox.getItems().addAll(model.getApplicationProfileList());
        applicationProfileCombobox.setButtonCell(AbstractAreaDialogController.createListCellStyleChangeListener(false));
        applicationProfileCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(false));
        // If the given profile is not in the model's list, the row shows the first listed profile
        // instead. This fallback changes only what is shown, not the usage profile.
        if (model.getApplicationProfileList().contains(applicationProfile)) {
            applicationProfileCombobox.setValue(applicationProfile);
        } else {
            applicationProfileCombobox.setValue(model.getApplicationProfileList().get(0));
        }
        // The listener is attached after the initial setValue, so setting that first value does
        // not write back to the model.
        applicationProfileCombobox.getSelectionModel().selectedItemProperty().addListener(createApplicationComboboxChangeListener(gridRowIndex, updateTotalLabel));
    }

    private ChangeListener<Object> createApplicationComboboxChangeListener(int gridRowIndex, UpdateListener updateTotalLabel) {
        return (o, old_value, new_value) -> {
            // Ignores null, a repeat of the old value, and values that are not profiles. A real
            // change replaces the entry at this row's index and refreshes only the total label,
            // not the grid.
            if (new_value != null && !new_value.equals(old_value) && new_value instanceof ApplicationProfile) {
                model.getCurrentUsageProfile().get().setApplication((ApplicationProfile) new_value, gridRowIndex);
                updateTotalLabel.stateUpdated();
            }
        };
    }

}
