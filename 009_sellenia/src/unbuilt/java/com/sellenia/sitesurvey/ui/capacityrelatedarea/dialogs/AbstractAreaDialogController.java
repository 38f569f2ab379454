/*
 * Base for area dialog controllers: subclasses decide whether and how a profile is deleted, and
 * this class wires a delete button to a confirm-or-inform flow. It also supplies static cell
 * factories for profile and color combo boxes. getObjectDescriptionString is the shared way those
 * cells turn profiles, requirements, bandwidths and MIMO definitions into display text.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs;

import com.sellenia.core.wifi.mimo.MimoDefinition;
import com.sellenia.locale.Messages;
import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.SelleniaCoreAdapters;

import java.util.Map;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

public abstract class AbstractAreaDialogController {

	/**
	 * Called only after the user confirms the warning dialog with OK.
	 */
	public abstract void deleteProfile();

	/**
	 * Decides, on each button press, between showing the deletion warning and showing the
	 * cannot-delete message.
	 */
	public abstract boolean canDeleteProfile();

	public abstract boolean isProfileInUse(Object selectedItem);

	public EventHandler<ActionEvent> createDeleteProfileButtonPressHandler(final Node source,  final String cannotDeleteMessage) {
		// The check runs at press time, not when the handler is created, so it reflects the
		// subclass's current state.
		return event -> {
            if (canDeleteProfile()) {
                showDeletionWarning(source);
            } else {
                showMessage(source, cannotDeleteMessage);
            }
        };
	}

	private void showMessage(Node source,  String message) {
		Alert alert = AlertUtil.createAlert(AlertType.INFORMATION, Optional.empty(),message);
		// The alert is shown on the window that contains the source node.
		WindowContext.getWindowParentForNode(source).showAlert(alert);
	}

	private void showDeletionWarning(Node source) {
		Optional<ButtonType> result = WindowContext
				.getWindowParentForNode(source)
				.showAlert(
						AlertUtil.createAlert(
								AlertType.WARNING,
								Optional.empty(),
								Messages.getString("AbstractAreaDialogController.PermanentlyDeleteProfileConfirmation"), //$NON-NLS-1$
								ButtonType.OK, ButtonType.CANCEL));
		// Cancel, or closing the dialog without a button (empty result), leaves the profile
		// untouched.
		if (result.isPresent() && ButtonType.OK.equals(result.get())) {
			deleteProfile();
		}
	}

	/**
	 * Builds one cell that the list reuses for many items, so each branch must reset any text,
	 * graphic or custom style an earlier item left behind. With the flag off, the custom style is
	 * never touched.
	 */
	public static  ListCell<Object> createListCellStyleChangeListener(final boolean useCustomStyleInDeviceProfileSelection ) {
		return new ListCell<Object>() {
            @Override
            protected void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);
                if (!empty && item != null ) {
                    setText(getObjectDescriptionString(item));
                    setGraphic(null);
                    if (useCustomStyleInDeviceProfileSelection) {
                        // The entry whose description equals the localized configure-profiles
                        // label gets the custom style; every other item has it cleared.
                        if (getObjectDescriptionString(item).equals(Messages.getString("AreaOptionsView.ConfigureProfiles"))) { //$NON-NLS-1$
                            UIUtil.applyCustomCellStyle(this);
                        } else if(item instanceof DeviceProfile) {
                            DeviceProfile profile = (DeviceProfile) item;
                            UIUtil.clearCustomCellStyle(this);
                            // Device profiles show a two-line graphic instead of plain text, so
                            // the text set above is removed.
                            setText(null);
                            setGraphic(createDeviceProfileListCell(profile));
                        } else {
                            UIUtil.clearCustomCellStyle(this);
                        }
                    }
                }
                else {
                    // An empty slot in a reused cell must drop the previous item's text and
                    // graphic.
                    setText(null);
                    setGraphic(null);
                }
            }
        };
	}

    static VBox createDeviceProfileListCell(DeviceProfile profile) {
        Label name = new Label(profile.getDisplayName());
        JavaFXStyle.styleLabel(name, "font-weight-bold"); //$NON-NLS-1$
        Label description = new Label(profile.getDescription());
        JavaFXStyle.styleLabel(description);

        VBox result = new VBox();
        result.getChildren().addAll(name, description);

        return result;
    }




    public static Callback<ListView<Object>, ListCell<Object>> createProfileComboboxListViewCallback(
            final boolean useCustomStyleInDeviceProfileSelection) {
		// Each invocation builds a fresh cell, as combo boxes and list views expect from a cell
		// factory.
		return lv ->  createListCellStyleChangeListener(useCustomStyleInDeviceProfileSelection);
	}

	/**
	 * Checks the known types in order and falls back to toString. For example, an application
	 * profile named Video whose rounded total bit rate is 5 yields "Video (5 " followed by the
	 * localized data-rate unit and ")". The cell factories here only pass non-null items.
	 */
	public static String getObjectDescriptionString(Object object) {
		if (object instanceof DeviceProfile) {
			DeviceProfile profile = (DeviceProfile) object;
			return profile.getDisplayName();
		}
		else if (object instanceof Requirement) {
			Requirement requirement = (Requirement) object;
			return requirement.getDisplayName();
		}
		else if (object instanceof UsageProfile) {
			UsageProfile profile = (UsageProfile) object;
			return profile.getDisplayName();
		}
		else if (object instanceof ChannelBandwidth) {
			ChannelBandwidth width = (ChannelBandwidth) object;
			return width.getBandwidthName();
		}
		else if (object instanceof MimoDefinition) {
			MimoDefinition mimo = (MimoDefinition) object;
			return SelleniaCoreAdapters.describeMimo(mimo);
		}
		else if (object instanceof ApplicationProfile) {
			ApplicationProfile app = (ApplicationProfile) object;
			return app.getDisplayName() + " (" + BasicMathUtils.roundValue(app.getTotalBitRateMbps()) + " " + Messages.getString("DataRate.unit") + ")";
		}

		return object.toString();
	}

	public static Callback<ListView<Color>, ListCell<Color>> createAreaColorComboboxListViewCallback(final Map<Color, String> colorModel) {
		return lv ->  createAreaColorComboboxListCellStyleChangeListener(colorModel);
	}

	public static ListCell<Color> createAreaColorComboboxListCellStyleChangeListener(final Map<Color, String> colorModel) {
        return new ListCell<Color>() {
            @Override
            protected void updateItem(Color item, boolean empty) {
                super.updateItem(item, empty);
                if ((item != null) && !empty) {
                    // A 10 by 10 swatch is filled with the item color. The label comes from
                    // colorModel, so a color without an entry gets null text.
                    Rectangle rec = new Rectangle(10, 10);
                    rec.setFill(item);
                    setGraphic(rec);
                    setText(colorModel.get(item));
                }
                else {
                    setGraphic(null);
                    setText(null);
                }
            }
        };
    }
}
