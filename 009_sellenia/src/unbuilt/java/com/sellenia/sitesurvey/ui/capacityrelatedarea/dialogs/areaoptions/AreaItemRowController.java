/*
 * Controls one row that edits a single UserDefinedAreaItem through a device-count spinner, a
 * device-profile combo, a usage-profile combo and a delete button. initComponentData must run
 * after FXML injection, and it stores the AreaOptionsModel first because every init step and
 * handler reads it. Spinner changes reach the item through a delayed task on DefaultUiScheduler,
 * while combo choices are written to the item at once. Picking the appended "configure" entry in
 * either combo puts a real profile back on the item and opens the matching profile dialog.
 * updateAreaItemList fires after a delete or when a profile dialog closes;
 * modifyCapacityAreaListener fires after a count or usage-profile change.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile.DeviceProfileModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile.DeviceProfileView;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile.UsageProfileModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile.UsageProfileView;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.DoubleExpression;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory.IntegerSpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.HBox;
import javafx.util.converter.IntegerStringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AreaItemRowController {

    private static final Logger LOGGER = LoggerFactory.getLogger(AreaItemRowController.class);

    /**
     * Serves as the spinner's lower bound and start value, and as the value used when editor text
     * is committed or a null value must be replaced with no previous value.
     */
    private static final int NUMBER_SPINNER_FALLBACK_VALUE = 0;
    /**
     * Minimum row width in pixels, applied by setWidthListening.
     */
    public static final int ITEM_ROW_MIN_WIDTH = 470;

    public static final String AREA_ITEM_ROW_VIEW_FXML = "AreaItemRowView.fxml";

    /**
     * AreaItemRowView.fxml
     */
    @FXML
    private HBox containerRow;
    @FXML
    private ComboBox<Object> deviceProfileCombobox;
    @FXML
    private ComboBox<Object> usageProfileCombobox;
    /**
     * initNumberSpinner reassigns this field to a spinner built in code and inserts it as the
     * row's first child; all spinner listeners are attached to that instance.
     */
    @FXML
    private CustomSpinner<Integer> numberSpinner;
    @FXML
    private Button deleteRowButton;

    /**
     * Null until initComponentData runs; the delete handler, the combo setup and the profile
     * dialogs all read it.
     */
    private AreaOptionsModel model;

    @FXML
    private void initialize() {
        // nothing to initialize
    }

    /**
     * Each call adds new listeners and appends to the usage combo without clearing it. Styling
     * runs last, after both combos have their items.
     */
    public void initComponentData(AreaOptionsModel model, UserDefinedAreaItem item, UpdateListener updateAreaItemList,
            UpdateListener modifyCapacityAreaListener, WindowContext parent) {
        this.model = model;
        initNumberSpinner(item, modifyCapacityAreaListener);
        initDeviceProfileCombobox(item, parent, updateAreaItemList);
        initUsageProfileCombobox(item, parent, updateAreaItemList, modifyCapacityAreaListener);
        initDeleteRowButton(item, updateAreaItemList);
        initStyling();
    }

    private void initStyling() {
        deleteRowButton.setGraphic(ThemeIcon.DELETE.getImageView(16));
        deleteRowButton.getStyleClass().addAll("button-toolbar");
        JavaFXStyle.styleComboBox(deviceProfileCombobox);
        JavaFXStyle.styleComboBox(usageProfileCombobox);
    }

    private void initDeleteRowButton(UserDefinedAreaItem item, UpdateListener updateAreaItemList) {
        deleteRowButton.setOnAction(handleDeleteClick(item, updateAreaItemList));
    }

    /**
     * The item is removed from the repository, then from the current area, and only then is
     * updateAreaItemList fired. The cast requires the current capacity area to be a
     * UserDefinedArea, or a ClassCastException is thrown.
     */
    private EventHandler<ActionEvent> handleDeleteClick(UserDefinedAreaItem item, UpdateListener updateAreaItemList) {
        return event -> {
            model.getCapacityRelatedAreaService().getUserDefinedAreaItemRepository().remove(item);
            ((UserDefinedArea) model.getCurrentCapacityArea().get()).removeUserDefinedAreaItem(item);
            updateAreaItemList.stateUpdated();
        };
    }

    private void initNumberSpinner(UserDefinedAreaItem item, UpdateListener modifyCapacityAreaListener) {
        // The range is 0..10000 with a start value of 0; the item's own count is applied only at
        // the end of this method.
        numberSpinner = new CustomSpinner<>(NUMBER_SPINNER_FALLBACK_VALUE);
        numberSpinner.setEditable(true);
        numberSpinner.setPrefSize(90, 45);
        // define value factory
        IntegerSpinnerValueFactory valueFactory =
                new IntegerSpinnerValueFactory(NUMBER_SPINNER_FALLBACK_VALUE, 10000, 0);
        numberSpinner.setValueFactory(valueFactory);
        containerRow.getChildren().add(0, numberSpinner);
        int numberOfDevices = item.getNumberOfDevices();
        //filter editor input
        numberSpinner.getEditor()
                .setTextFormatter(new TextFormatter<>(new IntegerStringConverter()));
        //commit typed value after pressing enter
        numberSpinner.getEditor()
                .setOnAction(event -> CustomSpinner.commitEditorText(numberSpinner, NUMBER_SPINNER_FALLBACK_VALUE));
        // The value listener is attached before the item's count is set, so that final setValue
        // fires it. Example: an item with 5 devices moves the value from 0 to 5, which schedules
        // an update; when the task runs it finds 5 already stored and neither writes nor notifies.
        numberSpinner.valueProperty()
                .addListener(createNumberSpinnerValueChangeListener(item, numberSpinner, modifyCapacityAreaListener));
        //commit typed value after focusing on other components
        numberSpinner.focusedProperty().addListener(createSpinnerFocusChangeListener(numberSpinner));
        numberSpinner.getValueFactory().setValue(numberOfDevices);
    }

    /**
     * Acts only when focus is lost (newValue false); gaining focus changes nothing.
     */
    private ChangeListener<? super Boolean> createSpinnerFocusChangeListener(Spinner<Integer> spinner) {
        return (observable, oldValue, newValue) -> {
            if (newValue) {
                return;
            }
            commitEditorText(spinner);
        };
    }

    private void commitEditorText(Spinner<Integer> spinner) {
        // initNumberSpinner always makes the spinner editable, so this guard only matters for
        // other spinners passed in.
        if (!spinner.isEditable()) {
            return;
        }
        CustomSpinner.commitEditorText(spinner, NUMBER_SPINNER_FALLBACK_VALUE);
    }

    private ChangeListener<Integer> createNumberSpinnerValueChangeListener(UserDefinedAreaItem item,
            Spinner<Integer> spinner, UpdateListener modifyCapacityAreaListener) {
        // A non-null value with a null item is ignored. A null value is replaced by the old value,
        // or 0 if that is also null. That setValue re-fires this listener with the non-null value,
        // which then schedules an update. Example: 12 then null restores 12 and schedules a write
        // of 12. A failure while restoring is logged and not rethrown.
        return (observable, oldValue, newValue) -> {
            if (newValue != null && item != null) {
                scheduleSpinnerNumberUpdate(item, newValue, modifyCapacityAreaListener);
            } else if (newValue == null) {
                try {
                    spinner.getValueFactory().setValue(Objects.requireNonNullElse(oldValue, NUMBER_SPINNER_FALLBACK_VALUE));
                } catch (Exception ex) {
                    LOGGER.error("Updating numberSpinnerChangeListener value factory value failed", ex);
                }
            }
        };
    }

    /**
     * The key uses the item's identity hash rather than equals, so two rows whose items are equal
     * still get separate keys.
     */
    private void scheduleSpinnerNumberUpdate(UserDefinedAreaItem item, Integer newValue,
            UpdateListener modifyCapacityAreaListener) {
        // Scheduled under a key per item with a 1000 ms delay. The item is written and
        // modifyCapacityAreaListener is notified only if the count still differs when the task
        // runs.
        DefaultUiScheduler.getInstance().schedule("spinner_value_update_" + System.identityHashCode(item), () -> {
            // newValue is the value captured when the task was scheduled, and it is compared with
            // the item's count only when the task runs.
            if (item.getNumberOfDevices() != newValue) {
                item.setNumberOfDevices(newValue);
                modifyCapacityAreaListener.stateUpdated();
            }
        }, 1000L);
    }

    /**
     * The items are rebuilt as the model's device profiles followed by the dummy "configure"
     * entry, which always sits last.
     */
    private void initDeviceProfileCombobox(UserDefinedAreaItem item, WindowContext parent,
            UpdateListener updateCapacityAreaItemListener) {
        deviceProfileCombobox.getItems().clear();
        deviceProfileCombobox.getItems().addAll(model.getDeviceProfileList());
        deviceProfileCombobox.getItems().add(model.getDummyConfigureDeviceProfileItem());
        deviceProfileCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(true));
        // Shows the item's profile if the combo holds it, otherwise the first model profile; if
        // the list is empty nothing is selected. Example: the item holds X and the list is [A, B],
        // so A is shown, but the item keeps X.
        if (deviceProfileCombobox.getItems().contains(item.getDeviceProfile())) {
            deviceProfileCombobox.setValue(item.getDeviceProfile());
        } else if (!model.getDeviceProfileList().isEmpty()) {
            deviceProfileCombobox.setValue(model.getDeviceProfileList().get(0));
        }
        // The listener is added after the initial selection, so that selection never writes back
        // into the item.
        deviceProfileCombobox.getSelectionModel().selectedItemProperty()
                .addListener(createDeviceProfileComboboxChangeListener(item, parent, updateCapacityAreaItemListener));
    }

    private ChangeListener<Object> createDeviceProfileComboboxChangeListener(UserDefinedAreaItem item,
            WindowContext parent, UpdateListener updateCapacityAreaItemListener) {
        return (observable, oldValue, newValue) -> {
            if (newValue.equals(model.getDummyConfigureDeviceProfileItem())) {
                // The item and combo are set back to oldValue only when oldValue differs from the
                // item's profile. The setValue re-enters this listener with a DeviceProfile, and
                // that pass finds it equal and does nothing.
                if (oldValue instanceof DeviceProfile) {
                    if (!oldValue.equals(item.getDeviceProfile())) {
                        item.setDeviceProfile((DeviceProfile) oldValue);
                        deviceProfileCombobox.setValue(oldValue);
                    }
                } else {
                    // Applies only when there is more than one profile. With exactly one profile,
                    // the item and combo are left as they are, but the dialog below still opens.
                    if (model.getDeviceProfileList().size() > 1) {
                        item.setDeviceProfile(model.getDeviceProfileList().get(0));
                        deviceProfileCombobox.setValue(model.getDeviceProfileList().get(0));
                    }
                }
                // Opens in every case where the "configure" entry was picked.
                openDeviceProfileDialog(item, parent, updateCapacityAreaItemListener);
            } else if (item != null && newValue instanceof DeviceProfile) {
                if (!newValue.equals(item.getDeviceProfile())) {
                    item.setDeviceProfile((DeviceProfile) newValue);
                }
            }
        };
    }

    private void openDeviceProfileDialog(UserDefinedAreaItem item, WindowContext parent,
            UpdateListener updateCapacityAreaItemListener) {
        // The dialog gets the model's device list as returned, the item, and the item's current
        // profile, which the branch above may have just replaced.
        DeviceProfileModel deviceProfileModel = new DeviceProfileModel(model.getCapacityRelatedAreaService(),
                model.getDeviceProfileList(), Optional.of(item), item.getDeviceProfile());
        DeviceProfileView deviceProfileView = new DeviceProfileView(parent, deviceProfileModel,
                createDeviceProfileDialogClosedListener(updateCapacityAreaItemListener));
        deviceProfileView.setVisible(true);
    }

    private Optional<UpdateListener> createDeviceProfileDialogClosedListener(
            UpdateListener updateCapacityAreaItemListener) {
        // The list listener is handed over as the dialog's closed listener.
        return Optional.of(updateCapacityAreaItemListener);
    }

    private void initUsageProfileCombobox(UserDefinedAreaItem item, WindowContext parent,
            UpdateListener updateAreaItemList, UpdateListener modifyCapacityAreaListener) {
        // Unlike the device combo, the items are not cleared first, so a second call appends
        // duplicates.
        usageProfileCombobox.getItems().addAll(model.getUsageProfileList());
        usageProfileCombobox.getItems().add(model.getDummyConfigureUsageProfileItem());
        // The usage combo also sets a button cell; the device combo only sets a cell factory.
        usageProfileCombobox.setButtonCell(AbstractAreaDialogController.createListCellStyleChangeListener(true));
        usageProfileCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(true));
        // Membership is checked against the model's list, not the combo items. The selection rule
        // is otherwise the same as for device profiles: the item's profile, else the first
        // profile, else none.
        if (model.getUsageProfileList().contains(item.getUsageProfile())) {
            usageProfileCombobox.setValue(item.getUsageProfile());
        } else if (!model.getUsageProfileList().isEmpty()) {
            usageProfileCombobox.setValue(model.getUsageProfileList().get(0));
        }
        // As with devices, the listener is added after the initial selection, so that selection
        // does not modify the item or fire modifyCapacityAreaListener.
        usageProfileCombobox.getSelectionModel().selectedItemProperty()
                .addListener(
                        createUsageProfileComboboxChangeListener(item, model, parent, updateAreaItemList,
                                modifyCapacityAreaListener));
    }

    private ChangeListener<Object> createUsageProfileComboboxChangeListener(UserDefinedAreaItem item,
            AreaOptionsModel model, WindowContext parent, UpdateListener updateAreaItemList,
            UpdateListener modifyCapacityAreaListener) {
        return (observable, oldValue, newValue) -> {
            if (newValue.equals(model.getDummyConfigureUsageProfileItem())) {
                if (oldValue instanceof UsageProfile) {
                    // The comparison is called on item.getUsageProfile(), so this branch requires
                    // the item to already hold a usage profile.
                    if (!item.getUsageProfile().equals(oldValue)) {
                        item.setUsageProfile((UsageProfile) oldValue);
                        usageProfileCombobox.setValue(oldValue);
                    }
                } else {
                    // As with devices, the first profile is forced only when more than one exists.
                    if (model.getUsageProfileList().size() > 1) {
                        item.setUsageProfile(model.getUsageProfileList().get(0));
                        usageProfileCombobox.setValue(model.getUsageProfileList().get(0));
                    }
                }
                openUsageProfileDialog(model, item, parent, updateAreaItemList);
            } else if (item != null && newValue instanceof UsageProfile) {
                // A real selection that differs from the item is written to it and fires
                // modifyCapacityAreaListener; re-selecting the current profile does neither.
                if (!item.getUsageProfile().equals(newValue)) {
                    item.setUsageProfile((UsageProfile) newValue);
                    modifyCapacityAreaListener.stateUpdated();
                }
            }
        };
    }

    private void openUsageProfileDialog(AreaOptionsModel model, UserDefinedAreaItem item, WindowContext parent,
            UpdateListener updateAreaItemList) {
        // The model's usage-profile list is passed directly, unlike UsageProfileDialogAction,
        // which wraps a fresh observable copy.
        UsageProfileModel usageProfileModel = new UsageProfileModel(model.getCapacityRelatedAreaService(),
                model.getUsageProfileList(), Optional.of(item), item.getUsageProfile());
        UsageProfileView usageProfileView = new UsageProfileView(parent, usageProfileModel,
                createUsageProfileDialogClosedListener(updateAreaItemList));
        usageProfileView.setVisible(true);
    }

    private Optional<UpdateListener> createUsageProfileDialogClosedListener(UpdateListener updateAreaItemList) {
        return Optional.of(updateAreaItemList);
    }

    /**
     * Hands the row's width to LayoutUtil.bindPaneWidth with the given expression, then sets the
     * minimum width.
     */
    public void setWidthListening(DoubleExpression parentWidthExpression) {
        LayoutUtil.bindPaneWidth(containerRow, parentWidthExpression);
        containerRow.setMinWidth(ITEM_ROW_MIN_WIDTH);
    }
}
