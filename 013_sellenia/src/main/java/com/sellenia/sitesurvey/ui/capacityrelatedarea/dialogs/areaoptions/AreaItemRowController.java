/*
 * Drives one editable row of an area-options list: a device-count spinner, a device profile and a
 * usage profile combo box, a delete link and an optional separator. initComponentData has to run
 * after FXML injection; it stores the shared AreaOptionsModel and wires each control to one
 * UserDefinedAreaItem. Edits start on the JavaFX thread, but changes to the item and the
 * repository are made inside SwingUtilities.invokeLater, and the update listeners are then called
 * back through Platform.runLater. The last entry in each combo box is a configure placeholder
 * rather than a profile; picking it restores a real selection and opens the matching profile
 * dialog.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile.DeviceProfileModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile.DeviceProfileView;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile.UsageProfileModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile.UsageProfileView;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Separator;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory.IntegerSpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.converter.IntegerStringConverter;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class AreaItemRowController {

    private static final Logger LOGGER = Logger.getLogger(AreaItemRowController.class);

    /**
     * Resource name of the row layout that this controller is bound to; public so the code that
     * builds rows can load it.
     */
    public static final String AREA_ITEM_ROW_VIEW_FXML = "AreaItemRowView.fxml";

    /**
     * Initial spinner value, and the value used when the spinner ends up with no value and no
     * earlier value to return to.
     */
    private static final int NUMBER_SPINNER_FALLBACK_VALUE = 0;

    @FXML
    private VBox containerBox;

    @FXML
    private HBox containerRow;

    @FXML
    private ComboBox<Object> deviceProfileCombobox;

    @FXML
    private ComboBox<Object> usageProfileCombobox;

    /**
     * Built in code rather than injected; initNumberSpinner puts it first in containerRow.
     */
    private CustomSpinner<Integer> numberSpinner;

    @FXML
    private Hyperlink deleteRowLink;

    @FXML
    private Separator separator;

    /**
     * Null until initComponentData runs, so no handler that reads it may fire earlier.
     */
    private AreaOptionsModel model;

    /**
     * FXML calls this once injection is done, before any row data exists, so only static text is
     * set here.
     */
    @FXML
    private void initialize() {
        localizeLabels();
    }

    private void localizeLabels() {
        deleteRowLink.setText(Messages.getString("AreaOptionsView.DeleteLinkLabel"));
    }

    /**
     * The model is assigned first because the combo box set-up reads profile lists from it. The
     * spinner and the usage combo report value edits through valueListener, while the device
     * combo, the delete link and the profile dialogs report through listener.
     */
    public void initComponentData(
            AreaOptionsModel model,
            UserDefinedAreaItem item,
            UpdateListener listener,
            UpdateListener valueListener,
            boolean showSeparator,
            WindowContext context) {
        this.model = model;

        initNumberSpinner(item, valueListener);
        initDeviceProfileCombobox(item, context, listener);
        initUsageProfileCombobox(item, context, listener, valueListener);
        initDeleteRowLink(item, listener);
        initSeparator(showSeparator);
    }

    /**
     * With a separator, the row gets 10 px top, left and right padding and none at the bottom, and
     * the separator gets 10 px above it. Without one, the row gets 10 px on every side. An
     * invisible separator still takes part in layout.
     */
    public void initSeparator(boolean showSeparator) {
        separator.setVisible(showSeparator);
        if (showSeparator) {
            separator.setPadding(new Insets(10.0, 0, 0, 0));
            containerBox.setPadding(new Insets(10.0, 10, 0, 10));
        } else {
            containerBox.setPadding(new Insets(10.0));
        }
    }

    private void initDeleteRowLink(UserDefinedAreaItem item, UpdateListener listener) {
        deleteRowLink.setOnMouseClicked(handleDeleteLinkPress(item, listener));
    }

    /**
     * On click, the item is removed first from the repository and then from the current capacity
     * area, both on the Swing thread. Only after both removals does listener run on the JavaFX
     * thread, so the row list it rebuilds no longer holds the item.
     */
    private EventHandler<? super MouseEvent> handleDeleteLinkPress(UserDefinedAreaItem item, UpdateListener listener) {
        return event ->
            SwingUtilities.invokeLater(() -> {
                model.getCapacityRelatedAreaService().getUserDefinedAreaItemRepository().remove(item);
                model.getCurrentCapacityArea().get().removeUserDefinedAreaItem(item);
                Platform.runLater(() -> {
                    listener.stateUpdated();
                });
            });
    }

    /**
     * The range is 0 to 100,000,000. The value listener is attached before the item's count is set
     * at the end. As a result, an item with 5 devices fires a 0 to 5 change, and the Swing task
     * then finds the counts equal and sends no update.
     */
    private void initNumberSpinner(UserDefinedAreaItem item, UpdateListener listener) {
        this.numberSpinner = new CustomSpinner<>(NUMBER_SPINNER_FALLBACK_VALUE);
        this.numberSpinner.setEditable(true);
        this.numberSpinner.setPrefSize(100.0, 45.0);
        this.numberSpinner.getStyleClass().add("split-arrows-horizontal");
        final IntegerSpinnerValueFactory factory = new IntegerSpinnerValueFactory(0, 100000000, 0);
        this.numberSpinner.setValueFactory(factory);
        containerRow.getChildren().add(0, this.numberSpinner);
        int numberOfDevices = item.getNumberOfDevices();
        // Ties the editor text to Integer values so typed text converts through
        // IntegerStringConverter.
        this.numberSpinner.getEditor().setTextFormatter(new TextFormatter<>(new IntegerStringConverter()));
        // Pressing Enter in the editor commits the typed text, with 0 as the fallback.
        this.numberSpinner.getEditor().setOnAction(event -> {
            CustomSpinner.commitEditorText(this.numberSpinner, NUMBER_SPINNER_FALLBACK_VALUE);
        });
        this.numberSpinner
                .valueProperty()
                .addListener(
                        createNumberSpinnerValueChangeListener(
                                item,
                                this.numberSpinner,
                                NUMBER_SPINNER_FALLBACK_VALUE,
                                listener));
        // Committing on focus loss keeps a typed number that was never confirmed with Enter when
        // the user clicks elsewhere.
        this.numberSpinner.focusedProperty().addListener(
                createSpinnerFocusChangeListener(this.numberSpinner));
        numberSpinner.getValueFactory().setValue(numberOfDevices);
    }

    /**
     * Focus gained (newValue true) is ignored; only focus loss triggers a commit.
     */
    private ChangeListener<? super Boolean> createSpinnerFocusChangeListener(Spinner<Integer> spinner) {
        return (observable, oldValue, newValue) -> {
            if (newValue) {
                return;
            }
            commitEditorText(
                    spinner,
                    NUMBER_SPINNER_FALLBACK_VALUE);
        };
    }

    /**
     * Read-only spinners have no typed text to commit, so they are skipped.
     */
    private <T> void commitEditorText(Spinner<T> spinner, T fallbackValue) {
        if (!spinner.isEditable()) {
            return;
        }
        CustomSpinner.commitEditorText(spinner, fallbackValue);
    }

    /**
     * A non-null value is written to the item on the Swing thread, and the listener is notified
     * only when the count actually changed. A null value is replaced at once by the previous
     * value, or by fallbackValue if there was none. That replacement fires this listener again
     * with a non-null value: old 12 then null leads to setValue(12), which reaches the first
     * branch. Failures while restoring are logged and not rethrown.
     */
    private ChangeListener<Integer> createNumberSpinnerValueChangeListener(
            UserDefinedAreaItem item,
            Spinner<Integer> spinner,
            int fallbackValue,
            UpdateListener listener) {
        return (observable, oldValue, newValue) -> {
            if (newValue != null && item != null) {
                SwingUtilities.invokeLater(() -> {
                    if (item.getNumberOfDevices() != newValue.intValue()) {
                        item.setNumberOfDevices(newValue);
                        Platform.runLater(() -> listener.stateUpdated());
                    }
                });
            } else if (newValue == null) {
                try {
                    if (oldValue != null) {
                        spinner.getValueFactory().setValue(oldValue.intValue());
                    } else {
                        spinner.getValueFactory().setValue(fallbackValue);
                    }
                } catch (Exception e) {
                    LOGGER.error("Updating numberSpinnerChangeListener value factory value failed", e);
                }
            }
        };
    }

    /**
     * The items are every device profile followed by the configure placeholder. The item's own
     * profile is selected if the list holds it, otherwise the first profile is. An empty list with
     * an unknown profile leaves nothing selected. The change listener is added after this first
     * selection, so the first selection triggers nothing.
     */
    private void initDeviceProfileCombobox(
            UserDefinedAreaItem item,
            WindowContext context,
            UpdateListener listener) {
        deviceProfileCombobox.getItems().clear();
        deviceProfileCombobox.getItems().addAll(model.getDeviceProfileList());
        deviceProfileCombobox.getItems().add(model.getDummyConfigureDeviceProfileItem());
        deviceProfileCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(true));
        if (deviceProfileCombobox.getItems().contains(item.getDeviceProfile())) {
            deviceProfileCombobox.setValue(item.getDeviceProfile());
        } else if (model.getDeviceProfileList().isEmpty() == false) {
            deviceProfileCombobox.setValue(model.getDeviceProfileList().get(0));
        }
        deviceProfileCombobox.getSelectionModel().selectedItemProperty().addListener(
                createDeviceProfileComboboxChangeListener(item, context, listener));
    }

    private ChangeListener<Object> createDeviceProfileComboboxChangeListener(
            UserDefinedAreaItem item,
            WindowContext context,
            UpdateListener listener) {
        // The dialog is opened right away on the JavaFX thread, without waiting for the queued
        // Swing task that resets the item.
        return (observable, oldValue, newValue) -> {
            // The configure entry is not a real profile: restore a real selection and open the dialog
            if (newValue.equals(model.getDummyConfigureDeviceProfileItem())) {
                // The item and the combo box are reset to the previous profile only when the item
                // differs from it; if they already match, neither is touched.
                if (oldValue != null && oldValue instanceof DeviceProfile) {
                    SwingUtilities.invokeLater(() -> {
                        if (oldValue.equals(item.getDeviceProfile()) == false) {
                            item.setDeviceProfile((DeviceProfile) oldValue);
                            Platform.runLater(() -> {
                                deviceProfileCombobox.setValue(oldValue);
                            });
                        }
                    });
                } else if (model.getDeviceProfileList().size() > 1) {
                    SwingUtilities.invokeLater(() -> {
                        item.setDeviceProfile(
                                model.getDeviceProfileList().get(0));
                        Platform.runLater(() -> {
                            deviceProfileCombobox.setValue(
                                    model.getDeviceProfileList().get(0));
                        });
                    });
                }
                openDeviceProfileDialog(item, context, listener);
            } else {
                // A real profile pick is written to the item only when it differs; unlike a usage
                // profile pick, it notifies no listener here.
                if (item == null || newValue instanceof DeviceProfile == false) {
                    return;
                }
                SwingUtilities.invokeLater(() -> {
                    if (newValue.equals(item.getDeviceProfile()) == false) {
                        item.setDeviceProfile((DeviceProfile) newValue);
                    }
                });
            }
        };
    }

    /**
     * The local model shadows the field; the dialog gets the service, the full device profile
     * list, the item and its current profile.
     */
    private void openDeviceProfileDialog(
            UserDefinedAreaItem item,
            WindowContext context,
            UpdateListener listener) {
        DeviceProfileModel model =
                new DeviceProfileModel(
                        this.model.getCapacityRelatedAreaService(),
                        this.model.getDeviceProfileList(),
                        Optional.of(item),
                        item.getDeviceProfile());
        DeviceProfileView view =
                new DeviceProfileView(
                        context,
                        model,
                        createDeviceProfileDialogClosedListener(listener));
        view.setVisible(true);
    }

    /**
     * The dialog view receives this, and it simply forwards to listener.
     */
    private Optional<UpdateListener> createDeviceProfileDialogClosedListener(UpdateListener listener) {
        return Optional.of(() -> listener.stateUpdated());
    }

    /**
     * Items are added without clearing the list first. The item's profile is looked up in the
     * model's usage list rather than in the combo box items. Unlike the device combo, a custom
     * button cell is also set.
     */
    private void initUsageProfileCombobox(
            UserDefinedAreaItem item,
            WindowContext context,
            UpdateListener listener,
            UpdateListener valueListener) {
        usageProfileCombobox.getItems().addAll(model.getUsageProfileList());
        usageProfileCombobox.getItems().add(model.getDummyConfigureUsageProfileItem());
        usageProfileCombobox.setButtonCell(AbstractAreaDialogController.createListCellStyleChangeListener(true));
        usageProfileCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(true));
        if (model.getUsageProfileList().contains(item.getUsageProfile())) {
            usageProfileCombobox.setValue(item.getUsageProfile());
        } else if (model.getUsageProfileList().isEmpty() == false) {
            usageProfileCombobox.setValue(model.getUsageProfileList().get(0));
        }
        usageProfileCombobox.getSelectionModel().selectedItemProperty().addListener(
                createUsageProfileComboboxChangeListener(
                        item,
                        model,
                        context,
                        listener,
                        valueListener));
    }

    private ChangeListener<Object> createUsageProfileComboboxChangeListener(
            UserDefinedAreaItem item,
            AreaOptionsModel model,
            WindowContext context,
            UpdateListener listener,
            UpdateListener valueListener) {
        // This mirrors the device profile listener. A real pick calls valueListener, while the
        // configure placeholder resets the selection and opens the usage dialog, whose close is
        // reported through listener.
        return (observable, oldValue, newValue) -> {
            if (newValue.equals(model.getDummyConfigureUsageProfileItem())) {
                // Restores the previous usage profile on the item and in the combo box when the
                // item differs from it.
                if (oldValue != null && oldValue instanceof UsageProfile) {
                    SwingUtilities.invokeLater(() -> {
                        if (item.getUsageProfile().equals(oldValue) == false) {
                            item.setUsageProfile((UsageProfile) oldValue);
                            Platform.runLater(() -> {
                                usageProfileCombobox.setValue(oldValue);
                            });
                        }
                    });
                } else if (model.getUsageProfileList().size() > 1) {
                    SwingUtilities.invokeLater(() -> {
                        item.setUsageProfile(
                                model.getUsageProfileList().get(0));
                        Platform.runLater(() -> {
                            usageProfileCombobox.setValue(
                                    model.getUsageProfileList().get(0));
                        });
                    });
                }
                openUsageProfileDialog(model, item, context, listener);
            } else {
                if (item == null || newValue instanceof UsageProfile == false) {
                    return;
                }
                // The comparison runs on the Swing thread, so valueListener fires only for a real
                // change of the item's usage profile.
                SwingUtilities.invokeLater(() -> {
                    if (item.getUsageProfile().equals(newValue) == false) {
                        item.setUsageProfile((UsageProfile) newValue);
                        Platform.runLater(() -> valueListener.stateUpdated());
                    }
                });
            }
        };
    }

    /**
     * The model parameter is the instance the caller passes in; the dialog gets the service, the
     * usage profile list, the item and its current profile.
     */
    private void openUsageProfileDialog(
            AreaOptionsModel model,
            UserDefinedAreaItem item,
            WindowContext context,
            UpdateListener listener) {
        UsageProfileModel model1 =
                new UsageProfileModel(
                        model.getCapacityRelatedAreaService(),
                        model.getUsageProfileList(),
                        Optional.of(item),
                        item.getUsageProfile());
        UsageProfileView view =
                new UsageProfileView(
                        context,
                        model1,
                        createUsageProfileDialogClosedListener(listener));
        view.setVisible(true);
    }

    /**
     * The dialog view receives this, and it forwards to listener.
     */
    private Optional<UpdateListener> createUsageProfileDialogClosedListener(UpdateListener listener) {
        return Optional.of(() -> listener.stateUpdated());
    }

}
