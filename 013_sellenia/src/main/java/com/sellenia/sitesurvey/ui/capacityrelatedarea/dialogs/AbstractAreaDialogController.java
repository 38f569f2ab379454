/*
 * Provides the shared delete-button flow for profile dialogs and static cell factories that render
 * profiles, requirements, bandwidths, MIMO definitions and colours in JavaFX lists and combo
 * boxes. The delete flow moves between threads. The button handler queues work on the Swing event
 * thread, where it asks canDeleteProfile. An alert is then shown on the JavaFX thread, and only an
 * OK answer runs deleteProfile back on the AWT thread. Subclasses supply deleteProfile,
 * canDeleteProfile and isProfileInUse.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs;

import com.sellenia.locale.Messages;
import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.util.Map;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

public abstract class AbstractAreaDialogController {

    /**
     * Performs the deletion; it is reached only after the user answered OK in the warning alert,
     * and it runs on the AWT thread.
     */
    public abstract void deleteProfile();

    /**
     * Chooses the branch in the delete handler: true shows the confirmation warning, false shows
     * the information alert with the caller's in-use text; queried on the Swing event thread.
     */
    public abstract boolean canDeleteProfile();

    public abstract boolean isProfileInUse(Object object);

    /**
     * Returns a handler for a delete button; region is only used to find the window that owns the
     * alert, and inUseInfoText is shown when deletion is refused.
     */
    public EventHandler<ActionEvent> createDeleteProfileButtonPressHandler(Node region, String inUseInfoText) {
        // The check is deferred to the Swing event thread, so canDeleteProfile never runs on the
        // JavaFX thread that fired the button event.
        return event -> SwingUtilities.invokeLater(() -> {
            if (canDeleteProfile()) {
                showDeletionWarning(region);
            } else {
                showMessage(region, inUseInfoText);
            }
        });
    }

    private void showMessage(Node region, String inUseInfoText) {
        // Alerts are JavaFX controls, so they are built and shown on the JavaFX thread rather than
        // on the Swing thread this is called from.
        JavaFXUtil.runLaterInJfxThread(() -> WindowContext.getWindowParentForNode(region).showAlert(
                UIUtil.createAlert(AlertType.INFORMATION, Optional.empty(), inUseInfoText)));
    }

    private void showDeletionWarning(Node region) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            Optional<ButtonType> result = WindowContext.getWindowParentForNode(region).showAlert(
                    UIUtil.createAlert(
                            AlertType.WARNING,
                            Optional.empty(),
                            Messages.getString("AbstractAreaDialogController.PermanentlyDeleteProfileConfirmation"),
                            ButtonType.OK,
                            ButtonType.CANCEL));
            // Closing the alert without a button leaves the result empty, and Cancel is not OK, so
            // both cases leave the profile untouched.
            if (result.isPresent() && ButtonType.OK.equals(result.get())) {
                SwingUtilitiesSellenia.runInAwtThread(() -> deleteProfile());
            }
        });
    }

    /**
     * Builds a single cell: empty cells are cleared, DeviceProfile items get a two-line graphic,
     * and any other item shows the text from getObjectDescriptionString; roundValuesFromEnd only
     * picks the overrun style.
     */
    public static ListCell<Object> createListCellStyleChangeListener(boolean roundValuesFromEnd) {
        return new ListCell<Object>() {
            @Override
            protected void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);
                // Both text and graphic are reset because JavaFX reuses cells for other items, so
                // a graphic or text left from an earlier item would otherwise remain visible.
                if (item == null || empty) {
                    setText(null);
                    setGraphic(null);
                } else if (item instanceof DeviceProfile) {
                    setGraphic(createDeviceProfileListCell((DeviceProfile)item));
                    // Text is cleared so only the graphic with name and description is shown.
                    setText(null);
                } else {
                    setText(getObjectDescriptionString(item));
                    setGraphic(null);
                }
                // Long texts are cut from the beginning so that their end stays visible
                setTextOverrun(roundValuesFromEnd ? OverrunStyle.LEADING_ELLIPSIS : OverrunStyle.ELLIPSIS);
            }
        };
    }

    /**
     * Stacks the display name in bold above the plain description.
     */
    static VBox createDeviceProfileListCell(DeviceProfile deviceProfile) {
        VBox layoutContainer = new VBox();
        Label deviceProfileName = new Label(deviceProfile.getDisplayName());
        deviceProfileName.setStyle("-fx-font-weight: bold;");
        Label deviceProfileDescription = new Label();
        deviceProfileDescription.setText(deviceProfile.getDescription());
        layoutContainer.getChildren().addAll(deviceProfileName, deviceProfileDescription);
        return layoutContainer;
    }

    /**
     * Each call creates a new cell, so every cell the ListView requests keeps its own state.
     */
    public static Callback<ListView<Object>, ListCell<Object>> createProfileComboboxListViewCallback(boolean roundValuesFromEnd) {
        return listView -> createListCellStyleChangeListener(roundValuesFromEnd);
    }

    /**
     * Picks the label by runtime type; for example, an ApplicationProfile becomes its display name
     * followed by the rounded total bit rate and the localized data-rate unit in parentheses.
     * Types not listed fall back to toString, so a null item would throw NullPointerException; the
     * cell above filters nulls out before calling.
     */
    public static String getObjectDescriptionString(Object item) {
        if (item instanceof DeviceProfile) {
            return ((DeviceProfile)item).getDisplayName();
        } else if (item instanceof Requirement) {
            return ((Requirement)item).getDisplayName();
        } else if (item instanceof UsageProfile) {
            return ((UsageProfile)item).getDisplayName();
        } else if (item instanceof ChannelBandwidth) {
            return ((ChannelBandwidth)item).getBandwidthName();
        } else if (item instanceof MimoDefinition) {
            return ((MimoDefinition)item).describe();
        } else if (item instanceof ApplicationProfile) {
            ApplicationProfile applicationProfile = (ApplicationProfile)item;
            return applicationProfile.getDisplayName() + " (" +
                    BasicMathUtils.roundValue(applicationProfile.getTotalBitRateMbps()) + " " +
                    Messages.getString("DataRate.unit") + ")";
        } else {
            return item.toString();
        }
    }

    /**
     * Each call returns a new colour cell that reads its labels from the same colorNames map.
     */
    public static Callback<ListView<Color>, ListCell<Color>> createAreaColorComboboxListViewCallback(Map<Color, String> colorNames) {
        return listView -> createAreaColorComboboxListCellStyleChangeListener(colorNames);
    }

    /**
     * Shows each colour's name written in that colour; a colour absent from colorNames gets null
     * text and so appears blank.
     */
    public static ListCell<Color> createAreaColorComboboxListCellStyleChangeListener(Map<Color, String> colorNames) {
        return new ListCell<Color>() {
            @Override
            protected void updateItem(Color item, boolean empty) {
                super.updateItem(item, empty);
                if (item == null || empty) {
                    setText(null);
                    setGraphic(null);
                } else {
                    setText(colorNames.get(item));
                    setTextFill(item);
                    setGraphic(null);
                }
            }
        };
    }
}
