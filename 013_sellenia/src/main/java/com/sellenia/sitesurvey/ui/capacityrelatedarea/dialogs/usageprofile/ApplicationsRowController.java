/*
 * Drives one row of the usage profile's application list: a combo box that picks an application
 * profile, a delete link and an optional separator. The row's index says which entry of the
 * current usage profile a combo change replaces or a delete removes. Those edits run on the Swing
 * event thread, and the caller's listener is then notified back on the JavaFX thread.
 * initComponentData must be called after FXML loading and before the user interacts with the row.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Separator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ApplicationsRowController {
    private static final Logger LOGGER = Logger.getLogger(ApplicationsRowController.class);
    public static final String APPLICATIONS_ROW_VIEW_FXML = "ApplicationsRowView.fxml";
    
    @FXML
    private VBox containerBox;
    @FXML
    private ComboBox<Object> applicationProfileCombobox;
    @FXML
    private Hyperlink deleteRowLink;
    @FXML
    private Separator separator;
    
    /**
     * Set by initComponentData before the combo box is filled, because initApplicationsCombobox
     * reads it.
     */
    private UsageProfileModel model;
    
    @FXML
    private void initialize() {
        localizeLabels();
    }
    
    private void localizeLabels() {
        deleteRowLink.setText(Messages.getString("UsageProfileView.DeleteLinkLabel"));
    }
    
    /**
     * With a separator, the separator's 10 px top padding replaces the container's bottom padding;
     * without one, the container gets 10 px on every side. A hidden separator still takes layout
     * space.
     */
    private void initSeparator(boolean show) {
        separator.setVisible(show);
        if (show) {
            separator.setPadding(new Insets(10, 0, 0, 0));
            containerBox.setPadding(new Insets(10, 10, 0, 10));
        } else {
            containerBox.setPadding(new Insets(10, 10, 10, 10));
        }
    }

    public void initComponentData(UsageProfileModel model, ApplicationProfile application, int index, 
                                  UpdateListener deleteListener, UpdateListener comboboxListener, boolean showSeparator) {
        this.model = model;
        
        initApplicationsCombobox(application, index, comboboxListener);
        initDeleteRowLink(index, deleteListener);
        initSeparator(showSeparator);
        
        UsageProfile usageProfile = model.getCurrentUsageProfile().get();
        // The link is disabled while the profile holds at most one application: one application
        // means disabled, two mean enabled.
        updateDeleteLinkStatus(usageProfile.listApplicationProfiles().size() <= 1);
    }
    
    private void initDeleteRowLink(int index, UpdateListener deleteListener) {
        deleteRowLink.setOnMouseClicked(handleDeleteLinkPress(model, index, deleteListener));
    }
    
    /**
     * Reads the selection on the JavaFX thread, changes the profile on the Swing thread, then runs
     * the delete listener back on the JavaFX thread. Nothing happens if the combo value is not an
     * ApplicationProfile.
     */
    private EventHandler<? super MouseEvent> handleDeleteLinkPress(UsageProfileModel model, int index, UpdateListener deleteListener) {
        return (event) -> {
            if (applicationProfileCombobox.getValue() instanceof ApplicationProfile) {
                ApplicationProfile value = (ApplicationProfile)applicationProfileCombobox.getValue();
                
                SwingUtilities.invokeLater(() -> {
                    // Checks the count again at removal time, using the profile's current size
                    // rather than the size when the link was enabled.
                    if (canDelete(model)) {
                        if (value != null) {
                            UsageProfile usageProfile = model.getCurrentUsageProfile().get();
                            usageProfile.removeApplication(value, index);
                        }
                        
                        Platform.runLater(() -> deleteListener.stateUpdated());
                    }
                });
            }
        };
    }
    
    private boolean canDelete(UsageProfileModel model) {
        UsageProfile usageProfile = model.getCurrentUsageProfile().get();
        if (usageProfile.listApplicationProfiles().size() <= 1) {
            return false;
        }
        return true;
    }

    private void updateDeleteLinkStatus(boolean disable) {
        deleteRowLink.setDisable(disable);
    }

    /**
     * Refills the items from the model, then selects the given profile or, if the model's list
     * lacks it, the first entry. An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    private void initApplicationsCombobox(ApplicationProfile applicationProfile, int index, UpdateListener comboboxListener) {
        applicationProfileCombobox.getItems().clear();
        applicationProfileCombobox.getItems().addAll(model.getApplicationProfileList());
        applicationProfileCombobox.setButtonCell(AbstractAreaDialogController.createListCellStyleChangeListener(false));
        applicationProfileCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(false));
        
        if (model.getApplicationProfileList().contains(applicationProfile)) {
            applicationProfileCombobox.setValue(applicationProfile);
        } else {
            applicationProfileCombobox.setValue(model.getApplicationProfileList().get(0));
        }
        
        // Added after the initial value is set, so that first selection is not written back into
        // the usage profile.
        applicationProfileCombobox.getSelectionModel().selectedItemProperty().addListener(
                createApplicationComboboxChangeListener(index, comboboxListener));
    }
    
    private ChangeListener<Object> createApplicationComboboxChangeListener(int index, UpdateListener comboboxListener) {
        return (observable, oldValue, newValue) -> {
            // Skips null, a reselection of the same value, and items that are not
            // ApplicationProfile, which the Object-typed combo box could hold. Otherwise the entry
            // at this row's index is replaced on the Swing thread, and the listener then runs on
            // the JavaFX thread.
            if (newValue != null && !newValue.equals(oldValue) && newValue instanceof ApplicationProfile) {
                
                SwingUtilities.invokeLater(() -> {
                    UsageProfile usageProfile = model.getCurrentUsageProfile().get();
                    usageProfile.setApplication((ApplicationProfile)newValue, index);
                
                    Platform.runLater(() -> 
                        comboboxListener.stateUpdated());
                });
            }
        };
    }
}
