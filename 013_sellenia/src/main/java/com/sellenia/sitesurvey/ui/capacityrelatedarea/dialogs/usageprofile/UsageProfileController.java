/*
 * Drives a JavaFX dialog that lets the user pick, create, rename and delete usage profiles and
 * edit the application profiles of the current one. Model and service work is posted to the Swing
 * event thread with SwingUtilities.invokeLater, and control updates are posted back to the JavaFX
 * thread with Platform.runLater, so most actions cross threads twice. The shared UsageProfileModel
 * holds the current usage profile, which the combobox listener, the button handlers and the grid
 * rebuild all read and change. When the dialog hides, the current profile is written to the area
 * item being edited, the edit listener is notified and the dialog is disposed.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.accesspoint.CapacityRelatedAreaService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class UsageProfileController extends AbstractAreaDialogController {

    private static final Logger LOGGER = Logger.getLogger(UsageProfileController.class);

    @FXML
    private Label usageProfileLabel;
    @FXML
    private Button addProfileButton;
    @FXML
    private Button deleteProfileButton;
    @FXML
    ComboBox<Object> usageProfileCombobox;

    @FXML
    private Label applicationsLabel;
    @FXML
    private Label totalLabel;
    @FXML
    private Button addApplicationsButton;
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private GridPane applicationsGrid;
    @FXML
    private BorderPane borderPane;

    /**
     * Null until initComponentData runs; every handler and the hide listener read this field.
     */
    UsageProfileModel model;
    // suppresses the dialog reset while the combobox items are rebuilt after a rename
    boolean skipLayoutReset = false;

    @FXML
    private void initialize() {
        localizeLabels();
    }

    private void localizeLabels() {
        this.usageProfileLabel.setText(Messages.getString("UsageProfileView.NameLabel"));
        this.applicationsLabel.setText(Messages.getString("UsageProfileView.ApplicationsLabel"));
        this.deleteProfileButton.setText(Messages.getString("UsageProfileView.DeleteButtonLabel"));
        this.addProfileButton.setText(Messages.getString("UsageProfileView.AddButtonLabel"));
        this.addApplicationsButton.setText(Messages.getString("UsageProfileView.AddApplicationsButton"));
    }

    /**
     * The Swing step copies the selected profile onto the edited area item before the JavaFX step
     * notifies the edit listener, so the listener sees the updated item; disposal comes last,
     * after notification. Reads the model field set by initComponentData.
     */
    public void initCloseListener(ContextDialog<UsageProfileController> dialog, Optional<UpdateListener> editListener,
            UsageProfileModel model) {
        dialog.addHideUpdateListener(() -> SwingUtilities.invokeLater(() -> {
            updateUsageProfileSelection();
            Platform.runLater(() -> {
                if (editListener.isPresent()) {
                    editListener.get().stateUpdated();
                }
                dialog.dispose();
            });

        }));
    }

    /**
     * Order matters: the model must be stored first, and the grid is built last because
     * initApplicationsPane calls get() on the current usage profile, so that profile must be
     * non-null here. An IOException from loading a row's FXML is only logged, leaving the grid
     * with the rows added so far.
     */
    public void initComponentData(UsageProfileModel model) {
        this.model = model;
        initUsageProfileComobobox();
        initAddProfileButton();
        initDeleteProfileButton();
        initAddApplicationsButton();
        try {
            initApplicationsPane();
        } catch (IOException e) {
            LOGGER.error("application grid initialization failed", e);
        }

    }

    private void initAddApplicationsButton() {
        // Appends the service's low-SLA application profile to the current usage profile, then
        // rebuilds the whole grid so row indexes and the total stay consistent.
        addApplicationsButton.setOnAction(event -> SwingUtilities.invokeLater(() -> {
            ApplicationProfile profile = model.getCapacityRelatedAreaService().getLowSlaApplicationProfile();
            model.getCurrentUsageProfile().get().addApplication(profile);
            Platform.runLater(() -> {
                updateApplicationsGrid();
            });
        }));
    }

    /**
     * Appends one row per application profile, each loaded from ApplicationsRowView.fxml, and does
     * not clear the grid first, so callers clear it. The last argument is true for every row
     * except the final one: with 3 profiles, rows 0 and 1 get true and row 2 gets false. The
     * delete listener only refreshes the total label, while the update listener rebuilds the whole
     * grid.
     */
    private void initApplicationsPane() throws IOException {
        int row = 0;
        int size = model.getCurrentUsageProfile().get().listApplicationProfiles().size();
        for (ApplicationProfile profile : model.getCurrentUsageProfile().get().listApplicationProfiles()) {
            FXViewAndController controller = UIUtil
                    .loadView(ApplicationsRowController.class.getResource("ApplicationsRowView.fxml"));
            ApplicationsRowController rowController = (ApplicationsRowController) controller.getController();
            UpdateListener deleteListener = () -> updateTotalClientsLabel();
            UpdateListener updateListener = () -> updateApplicationsGrid();
            rowController.initComponentData(model, profile, row, updateListener, deleteListener, row < size - 1);

            applicationsGrid.add(controller.getNode(), 0, row);
            row++;
        }
    }

    /**
     * Keeps the current profile selected if it is among the items, otherwise selects the first
     * profile; with an empty list nothing is selected. Setting the value fires the change
     * listener, which may replace the model's current profile.
     */
    public void initUsageProfileComobobox() {
        this.usageProfileCombobox.getItems().clear();
        this.usageProfileCombobox.getItems().addAll(model.getUsageProfileList());
        this.usageProfileCombobox.setConverter(createUsageProfileComboboxStringConverter());
        this.usageProfileCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(false));
        this.usageProfileCombobox.getSelectionModel().selectedItemProperty()
                .addListener(createUsageProfileComboboxChangeListener());
        if (this.usageProfileCombobox.getItems().contains(model.getCurrentUsageProfile().getValue())) {
            this.usageProfileCombobox.setValue(model.getCurrentUsageProfile().getValue());
        } else if (!model.getUsageProfileList().isEmpty()) {
            this.usageProfileCombobox.setValue(model.getUsageProfileList().get(0));

        }
    }

    private ChangeListener<Object> createUsageProfileComboboxChangeListener() {
        // Ignores null, an unchanged value and anything that is not a UsageProfile. The new
        // profile becomes current on the Swing thread; unless skipLayoutReset is true at that
        // point, the JavaFX thread then applies its editable state and rebuilds the grid.
        return (observable, oldValue, newValue) -> {
            if (newValue == null || newValue.equals(oldValue)) {
                return;
            }
            if (!(newValue instanceof UsageProfile)) {
                return;
            }
            SwingUtilities.invokeLater(() -> {
                UsageProfile profile = (UsageProfile) newValue;
                model.getCurrentUsageProfile().setValue(profile);
                if (skipLayoutReset) {
                    return;
                }
                Platform.runLater(() -> {
                    setComponentsStatus(profile.isEditable());
                    resetDialogValues(profile);
                });
            });
        };
    }

    /**
     * toString shows the inherited description text and an empty string for null. fromString runs
     * when the editable combobox commits typed text: if it differs from the current display name,
     * the profile is renamed on the Swing thread and the items are rebuilt with skipLayoutReset
     * raised, so reselecting the same profile does not reset the grid. It always returns the
     * current profile, so the combobox value stays that object rather than a new string.
     */
    private StringConverter<Object> createUsageProfileComboboxStringConverter() {
        return new StringConverter<Object>() {

            @Override
            public String toString(Object object) {
                if (object != null) {
                    return getObjectDescriptionString(object);
                }
                return "";
            }

            @Override
            public Object fromString(String string) {
                if (model.getCurrentUsageProfile().get() != null
                        && !model.getCurrentUsageProfile().get().getDisplayName().equals(string)) {
                    SwingUtilities.invokeLater(() -> {
                        model.getCurrentUsageProfile().get().setName(string);
                        Platform.runLater(() -> {
                            skipLayoutReset = true;
                            usageProfileCombobox.getItems().clear();
                            usageProfileCombobox.getItems().addAll(model.getUsageProfileList());
                            usageProfileCombobox.setValue(model.getCurrentUsageProfile().get());
                            skipLayoutReset = false;
                        });
                    });
                }
                return model.getCurrentUsageProfile().get();
            }
        };
    }

    private void initAddProfileButton() {
        addProfileButton.setOnAction(createAddProfileButtonPressHandler());
    }

    private EventHandler<ActionEvent> createAddProfileButtonPressHandler() {
        // The new profile starts with one application: the low-SLA profile, or the first listed
        // application profile if there is no low-SLA one; if the service lists none (null or
        // empty), it starts empty. Its name comes from nextUsageProfileName over the service's
        // existing usage profiles, and it is created editable. It is added to the repository and
        // the model list on the Swing thread, then to the combobox items and selected on the
        // JavaFX thread.
        return (ActionEvent event) -> {
            SwingUtilities.invokeLater(() -> {
                List<ApplicationProfile> profiles = new ArrayList<>();
                List<ApplicationProfile> listApplicationProfiles = model.getCapacityRelatedAreaService()
                        .listApplicationProfiles();
                if (listApplicationProfiles != null && !listApplicationProfiles.isEmpty()) {
                    ApplicationProfile lowSlaApplicationProfile = model.getCapacityRelatedAreaService()
                            .getLowSlaApplicationProfile();
                    if (lowSlaApplicationProfile != null) {
                        profiles.add(lowSlaApplicationProfile);
                    } else {
                        profiles.add(listApplicationProfiles.get(0));
                    }
                }
                model.getCurrentUsageProfile().setValue(new UsageProfile(
                        CapacityRelatedAreaService.nextUsageProfileName(model.getCapacityRelatedAreaService().listUsageProfiles()),
                        profiles, true));

                model.getCapacityRelatedAreaService().getUsageProfileRepository()
                        .add(model.getCurrentUsageProfile().get());
                model.getUsageProfileList().add(model.getCurrentUsageProfile().get());

                Platform.runLater(() -> {
                    this.usageProfileCombobox.getItems().add(model.getCurrentUsageProfile().get());
                    this.usageProfileCombobox.setValue(model.getCurrentUsageProfile().get());
                    updateApplicationsGrid();
                });
            });
        };
    }

    private void initDeleteProfileButton() {
        // The confirmation and the deleteProfile and canDeleteProfile calls are handled by the
        // inherited handler, which is given the localized warning text.
        deleteProfileButton.setOnAction(createDeleteProfileButtonPressHandler(deleteProfileButton,
                Messages.getString("UsageProfileView.DeleteProfileWarning")));

    }

    /**
     * Removes the current profile from the repository and the model list on the calling thread,
     * then refills the combobox and selects the first remaining profile. At least one profile must
     * remain, since get(0) on an empty list throws IndexOutOfBoundsException.
     */
    @Override
    public void deleteProfile() {
        UsageProfile currentUsageProfile = model.getCurrentUsageProfile().get();
        model.getCapacityRelatedAreaService().getUsageProfileRepository().remove(currentUsageProfile);
        model.getUsageProfileList().remove(currentUsageProfile);
        Platform.runLater(() -> {
            usageProfileCombobox.getItems().clear();
            usageProfileCombobox.getItems().addAll(model.getUsageProfileList());
            usageProfileCombobox.setValue(model.getUsageProfileList().get(0));
        });
    }

    @Override
    public boolean canDeleteProfile() {
        UsageProfile usageProfile = this.model.getCurrentUsageProfile().get();
        return usageProfile != null && usageProfile.isEditable() && !isProfileInUse(usageProfile);
    }

    @Override
    public boolean isProfileInUse(Object profile) {
        if (profile instanceof UsageProfile) {
            UsageProfile usageProfile = (UsageProfile) profile;
            List<UserDefinedAreaItem> allItems = new ArrayList<>();
            model.getCapacityRelatedAreaService().getCapacityRelatedAreaRepository().getAllUserDefinedAreas()
                    .forEach(o -> allItems.addAll(o.listUserDefinedAreaItems()));
            if (model.getCurrentUserDefinedAreaItem().isPresent()) {
                allItems.removeIf(item -> model.getCurrentUserDefinedAreaItem().get().getId().equals(item.getId()));
            }
            return allItems.stream()
                    .anyMatch(item -> item.getUsageProfile().getId().equals(usageProfile.getId()));
        } else {
            return false;
        }
    }

    /**
     * A non-editable profile disables deleting, adding applications, the application rows and
     * renaming through the combobox text; the add-profile button stays enabled.
     */
    private void setComponentsStatus(boolean editable) {
        boolean disable = !editable;

        this.deleteProfileButton.setDisable(disable);
        this.addApplicationsButton.setDisable(disable);
        this.applicationsGrid.setDisable(disable);
        this.usageProfileCombobox.setEditable(!disable);
    }

    /**
     * Selects the given profile only when the combobox shows nothing or something else, so no
     * redundant selection change is fired; the grid is rebuilt in every case.
     */
    private void resetDialogValues(UsageProfile usageProfile) {
        if (usageProfileCombobox.getValue() == null && usageProfile != null && usageProfile instanceof UsageProfile
                || usageProfileCombobox.getValue() != null && !usageProfileCombobox.getValue().equals(usageProfile)) {
            usageProfileCombobox.setValue(usageProfile);
        }
        updateApplicationsGrid();
    }

    private void updateApplicationsGrid() {
        // Clearing first is needed because initApplicationsPane only appends; without it rows
        // would be duplicated.
        applicationsGrid.getChildren().clear();
        try {
            initApplicationsPane();
            updateTotalClientsLabel();
        } catch (IOException e) {
            LOGGER.error("updating application grid failed", e);
        }
    }

    /**
     * Sums the bit rates of all applications in the current profile, rounds the result with
     * BasicMathUtils.roundValue and puts it in place of the ${value} placeholder in the localized
     * text.
     */
    private void updateTotalClientsLabel() {
        double roundedTotalLabel = BasicMathUtils
                .roundValue(model.getCurrentUsageProfile().get().calculateTotalBitRateMbpsForAllApplications());
        String totalLabelText = Messages
                .getString("UsageProfileView.TotalLabel")
                .replace("${value}", Double.toString(roundedTotalLabel));
        totalLabel.setText(totalLabelText);
    }

    /**
     * Only writes when an area item is being edited and its profile is not equal to the current
     * one, so closing without a change leaves the item untouched.
     */
    private void updateUsageProfileSelection() {
        if (model.getCurrentUserDefinedAreaItem().isPresent() && !model.getCurrentUserDefinedAreaItem().get()
                .getUsageProfile().equals(model.getCurrentUsageProfile().get())) {
            model.getCurrentUserDefinedAreaItem().get()
                    .setUsageProfile(model.getCurrentUsageProfile().get());
        }
    }
}
