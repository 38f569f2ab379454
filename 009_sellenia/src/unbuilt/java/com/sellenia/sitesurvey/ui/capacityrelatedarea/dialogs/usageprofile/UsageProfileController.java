/*
 * Drives the usage profile dialog: selecting, renaming, adding and deleting usage profiles, and
 * editing the applications in the selected profile. initComponentData fills the profile combo box,
 * wires the buttons, and builds one ApplicationsRowController row per application in the grid. Any
 * change to the application list clears and rebuilds that grid and recomputes the total bit rate
 * label. The model's current usage profile property is the shared state: the combo box listener,
 * the add and delete handlers and every row write to it or to the profile it holds. When the
 * dialog hides, the chosen profile is written to the area item being edited, the outside listener
 * is notified, and the dialog is disposed.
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
import com.sellenia.sitesurvey.ui.combobox.EditableComboBox;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageProfileController extends AbstractAreaDialogController {

    private static final Logger LOGGER = LoggerFactory.getLogger(UsageProfileController.class);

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


    UsageProfileModel model;
    /**
     * True only while fromString refills the combo box after a rename. During that time the
     * selection listener updates the model without resetting the buttons or the grid.
     */
    boolean skipLayoutReset = false;

    @FXML
    private void initialize() {
        localizeLabels();
        initStyling();
    }

    private void initStyling() {
        EditableComboBox.styleEditableDefaultComboBox(usageProfileCombobox);
        JavaFXStyle.styleButton(deleteProfileButton);
        JavaFXStyle.styleButton(addProfileButton);
        JavaFXStyle.styleButton(addApplicationsButton, false , "font-color-header");
    }

    private void localizeLabels() {
        usageProfileLabel.setText(Messages.getString("UsageProfileView.NameLabel"));
        applicationsLabel.setText(Messages.getString("UsageProfileView.ApplicationsLabel"));
        deleteProfileButton.setText(Messages.getString("UsageProfileView.DeleteButtonLabel"));
        addProfileButton.setText(Messages.getString("UsageProfileView.AddButtonLabel"));
        addApplicationsButton.setText(Messages.getString("UsageProfileView.AddApplicationsButton"));
    }

    public void initCloseListener(ContextDialog<UsageProfileController> contextDialog, Optional<UpdateListener> updateListenerOptional, UsageProfileModel model) {
        // Runs in this order: copy the selection to the area item, notify the caller, then dispose
        // the dialog.
        contextDialog.addHideUpdateListener(() -> {
            updateUsageProfileSelection();
            if (updateListenerOptional.isPresent()) {
                updateListenerOptional.get().stateUpdated();
            }
            contextDialog.dispose();
        });
    }

    public void initComponentData(UsageProfileModel model) {
        this.model = model;
        initUsageProfileComobobox();
        initAddProfileButton();
        initDeleteProfileButton();
        initAddApplicationsButton();
        // Old rows are cleared first so a repeated call does not stack rows. A failed FXML load is
        // logged, and the grid keeps only the rows built before the failure.
        try {
            applicationsGrid.getChildren().clear();
            initApplicationsPane();
        } catch (IOException e) {
            LOGGER.error("application grid initialization failed", e);
        }
    }

    private void initAddApplicationsButton() {
        addApplicationsButton.setOnAction((action) -> {
            // Each new application starts as the service's low-SLA profile. The grid is then
            // rebuilt so the new row appears at the next index.
            ApplicationProfile applicationProfile = model.getCapacityRelatedAreaService().getLowSlaApplicationProfile();
            model.getCurrentUsageProfile().get().addApplication(applicationProfile);
            updateApplicationsGrid();
        });
    }

    private void initApplicationsPane() throws IOException {
        int index = 0;
        // The size is read first so each row knows whether it is last. With three applications,
        // rows 0 and 1 show a separator and row 2 does not.
        int applicationsSize = model.getCurrentUsageProfile().get().listApplicationProfiles().size();
        for (ApplicationProfile applicationProfile : model.getCurrentUsageProfile().get().listApplicationProfiles()) {
            FXViewAndController applicationsRow = UIUtil
                    .loadView(ApplicationsRowController.class.getResource(ApplicationsRowController.APPLICATIONS_ROW_VIEW_FXML));
            ApplicationsRowController controller = (ApplicationsRowController) applicationsRow.getController();
            // Both callbacks are created for each row but call back into this controller, so a
            // change in any row updates the shared total label or rebuilds the whole grid.
            UpdateListener updateTotalLabel = () -> {
                updateTotalClientsLabel();
            };
            UpdateListener updateListener = () -> {
                updateApplicationsGrid();
            };
            // index is the row's position in listApplicationProfiles(); the row later uses it to
            // replace or remove that entry.
            controller.initComponentData(model, applicationProfile, index, updateListener, updateTotalLabel, index < applicationsSize - 1);
            applicationsGrid.add(applicationsRow.getNode(), 0, index);
            index++;
        }
    }

    public void initUsageProfileComobobox() {
        usageProfileCombobox.getItems().clear();
        usageProfileCombobox.getItems().addAll(model.getUsageProfileList());
        usageProfileCombobox.setConverter(createUsageProfileComboboxStringConverter());
        usageProfileCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(false));
        // The listener is added before the initial setValue below. That first selection therefore
        // also sets the model's current profile, applies its editability and rebuilds the grid.
        usageProfileCombobox.getSelectionModel().selectedItemProperty().addListener(createUsageProfileComboboxChangeListener());
        // Falls back to the first listed profile when the current one is not in the list; with an
        // empty list nothing is selected.
        if (usageProfileCombobox.getItems().contains(model.getCurrentUsageProfile().getValue())) {
            usageProfileCombobox.setValue(model.getCurrentUsageProfile().getValue());
        } else if (!model.getUsageProfileList().isEmpty()) {
            usageProfileCombobox.setValue(model.getUsageProfileList().get(0));
        }
    }

    private ChangeListener<Object> createUsageProfileComboboxChangeListener() {
        return (o, old_value, new_value) -> {
            // Ignores null, values that are not a UsageProfile, and a repeat of the old value.
            if (new_value != null && !new_value.equals(old_value) && new_value instanceof UsageProfile) {
                model.getCurrentUsageProfile().setValue((UsageProfile) new_value);
                if (!skipLayoutReset) {
                    setComponentsStatus(((UsageProfile) new_value).isEditable());
                    resetDialogValues(((UsageProfile) new_value));
                }
            }
        };
    }

    private StringConverter<Object> createUsageProfileComboboxStringConverter() {
        return new StringConverter<>() {

            @Override
            public String toString(Object profile) {
                if (profile != null) {
                    // A null value shows as an empty string.
                    return getObjectDescriptionString(profile);
                }
                return "";
            }

            @Override
            public Object fromString(String profile) {
                // Typing a name that differs from the current profile's display name renames that
                // profile in place. The combo box is then refilled and reselected so it shows the
                // new name, and the skip flag keeps the listener from rebuilding the grid during
                // the refill.
                if (model.getCurrentUsageProfile().get() != null && !model.getCurrentUsageProfile().get().getDisplayName().equals(profile)) {
                    model.getCurrentUsageProfile().get().setName(profile);
                    skipLayoutReset = true;
                    usageProfileCombobox.getItems().clear();
                    usageProfileCombobox.getItems().addAll(model.getUsageProfileList());
                    usageProfileCombobox.setValue(model.getCurrentUsageProfile().get());
                    skipLayoutReset = false;
                }
                // Always returns the current profile, so text typed into the editor never becomes
                // a new item in the combo box.
                return model.getCurrentUsageProfile().get();
            }
        };
    }

    private void initAddProfileButton() {
        addProfileButton.setOnAction(createAddProfileButtonPressHandler());
    }

    private EventHandler<ActionEvent> createAddProfileButtonPressHandler() {
        return (event) -> {
            final List<ApplicationProfile> applicationProfiles = new ArrayList<>();
            // The new profile starts with one application: the low-SLA profile if the service
            // returns one, otherwise the first available profile. If the service lists no
            // profiles, the new profile starts empty.
            final List<ApplicationProfile> availableApplicationProfiles = model.getCapacityRelatedAreaService().listApplicationProfiles();
            if (availableApplicationProfiles != null && !availableApplicationProfiles.isEmpty()) {
                ApplicationProfile applicationProfile = model.getCapacityRelatedAreaService().getLowSlaApplicationProfile();
                if (applicationProfile != null) {
                    applicationProfiles.add(applicationProfile);
                } else {
                    applicationProfiles.add(availableApplicationProfiles.get(0));
                }
            }
            // The name is generated from the service's current list of usage profiles.
            model.getCurrentUsageProfile().setValue(new UsageProfile(CapacityRelatedAreaService.generateUsageProfileName(model.getCapacityRelatedAreaService().listUsageProfiles()), applicationProfiles, true));
            // The profile is added to the service repository, the model's list and the combo box
            // items, in that order, and then selected. Selecting it fires the selection listener,
            // which also applies its editability and rebuilds the grid.
            model.getCapacityRelatedAreaService().getUsageProfileRepository().add(model.getCurrentUsageProfile().get());
            model.getUsageProfileList().add(model.getCurrentUsageProfile().get());
            usageProfileCombobox.getItems().add(model.getCurrentUsageProfile().get());
            usageProfileCombobox.setValue(model.getCurrentUsageProfile().get());
            updateApplicationsGrid();
        };
    }

    private void initDeleteProfileButton() {
        deleteProfileButton.setOnAction(createDeleteProfileButtonPressHandler(deleteProfileButton, Messages.getString("UsageProfileView.DeleteProfileWarning")));
    }

    @Override
    public void deleteProfile() {
        // Removes the current profile from the repository and from the model's list, then refills
        // the combo box. Selecting the first remaining profile fires the listener, which makes
        // that profile current.
        UsageProfile usageProfile = model.getCurrentUsageProfile().get();
        model.getCapacityRelatedAreaService().getUsageProfileRepository().remove(usageProfile);
        model.getUsageProfileList().remove(usageProfile);
        usageProfileCombobox.getItems().clear();
        usageProfileCombobox.getItems().addAll(model.getUsageProfileList());
        usageProfileCombobox.setValue(model.getUsageProfileList().get(0));
    }

    @Override
    public boolean canDeleteProfile() {
        UsageProfile usageProfile = model.getCurrentUsageProfile().get();
        // Deleting is allowed only for a non-null, editable profile that no other area item uses.
        return usageProfile != null && usageProfile.isEditable() && !isProfileInUse(usageProfile);
    }

    @Override
    public boolean isProfileInUse(Object usageProfile) {
        if (usageProfile instanceof UsageProfile) {
            List<UserDefinedAreaItem> userDefinedAreaItems = new ArrayList<>();
            model.getCapacityRelatedAreaService().getCapacityRelatedAreaRepository().getAllUserDefinedAreas().forEach(
                    (area) -> userDefinedAreaItems.addAll(area.listUserDefinedAreaItems()));
            if (model.getCurrentUserDefinedAreaItem().isPresent()) {
                // Leaves out the area item being edited, so a profile used only by that item
                // counts as not in use.
                userDefinedAreaItems.removeIf((pair) -> model.getCurrentUserDefinedAreaItem().get().getId().equals(pair.getId()));
            }
            // Profiles are matched by id, not by object identity.
            return userDefinedAreaItems.stream().anyMatch((defnedAreaPair) -> defnedAreaPair.getUsageProfile().getId().equals(((UsageProfile) usageProfile).getId()));
        }
        return false;
    }


    private void setComponentsStatus(boolean isEditable) {
        // A non-editable profile locks the delete button, adding applications, the grid and name
        // editing. Picking another profile is still possible.
        boolean setDisabled = !isEditable;
        deleteProfileButton.setDisable(setDisabled);
        addApplicationsButton.setDisable(setDisabled);
        applicationsGrid.setDisable(setDisabled);
        usageProfileCombobox.setEditable(!setDisabled);
    }

    private void resetDialogValues(UsageProfile usageProfile) {
        // Selects the profile in the combo box only when it differs from the shown value, then
        // always rebuilds the grid.
        if ((usageProfileCombobox.getValue() == null && usageProfile != null && usageProfile instanceof UsageProfile) || (usageProfileCombobox.getValue() != null && !usageProfileCombobox.getValue().equals(usageProfile))) {
            usageProfileCombobox.setValue(usageProfile);
        }
        updateApplicationsGrid();
    }

    private void updateApplicationsGrid() {
        applicationsGrid.getChildren().clear();
        try {
            initApplicationsPane();
            updateTotalClientsLabel();
        } catch (IOException e) {
            LOGGER.error("updating application grid failed", e);
        }
    }

    private void updateTotalClientsLabel() {
        // Sums the bit rates of all applications in the current profile, rounds the sum with
        // BasicMathUtils, and puts the number in place of ${value} in the localized text.
        double totalValue = BasicMathUtils
                .roundValue(model.getCurrentUsageProfile().get().calculateTotalBitRateMbpsForAllApplications());
        String localizedMessage = Messages.getString("UsageProfileView.TotalLabel")
                .replace("${value}", Double.toString(totalValue));
        totalLabel.setText(localizedMessage);
    }

    private void updateUsageProfileSelection() {
        // Writes the selection back only when there is an area item and its profile differs from
        // the current one. equals is called on the item's own profile, so that profile must not be
        // null.
        if (model.getCurrentUserDefinedAreaItem().isPresent() && !model.getCurrentUserDefinedAreaItem().get().getUsageProfile().equals(model.getCurrentUsageProfile().get())) {
            model.getCurrentUserDefinedAreaItem().get().setUsageProfile(model.getCurrentUsageProfile().get());
        }
    }

}
