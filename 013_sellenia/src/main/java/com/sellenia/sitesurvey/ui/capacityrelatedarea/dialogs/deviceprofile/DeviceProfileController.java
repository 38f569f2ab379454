/*
 * Backs a JavaFX dialog for choosing, adding, renaming and deleting device profiles and for
 * editing a profile's technology, supported bandwidth, MIMO setting and two dB offsets. Control
 * events arrive on the FX thread. Model changes are handed to the Swing event thread with
 * SwingUtilities.invokeLater, and follow-up control updates return to the FX thread through
 * Platform.runLater. The FXML initialize step only builds labels and offset fields, so
 * initComponentData must be called with a model that already has a current profile before the
 * controls are used. When the dialog hides, the chosen profile is written into the area item being
 * edited.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileTechnology;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.util.NumberParser;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class DeviceProfileController extends AbstractAreaDialogController {

	/**
	 * Shared by both offset fields for parsing typed text and for formatting profile values, so
	 * input and display go through the same format.
	 */
	private final static DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(1);

	private static final Logger LOGGER = Logger.getLogger(DeviceProfileController.class);

	/**
	 * Both offset fields accept only this range. The defaults of -5 and -7 are just the initial
	 * text, which resetDialogValues replaces with the selected profile's values.
	 */
	private static final Double MIN_OFFSET_VALUE = -20D;
	private static final Double MAX_OFFSET_VALUE = 20D;
	private static final Double DEFAULT_OFFSET24_VALUE = -5D;
	private static final Double DEFAULT_OFFSET5_VALUE = -7D;


	///////////////////////////////////////////////
	// Section - View

	@FXML
	private Label deviceProfileLabel;

	@FXML
	private Button addProfileButton;
	@FXML
	private Button deleteProfileButton;


	/**
	 * Items are typed as Object and hold DeviceProfile instances. The converter and change
	 * listener cast them back.
	 */
	@FXML
	ComboBox<Object> deviceProfileCombobox;

	@FXML
	private Label technologyLabel;

	@FXML
	private ComboBox<Object> technologyCombobox;

	@FXML
	private Label supportedBandwidthLabel;
	@FXML
	private ComboBox<Object> supportedBandwidthCombobox;

	@FXML
	private Label mimoLabel;
	@FXML
	private ComboBox<Object> mimoCombobox;

	@FXML
	private Label offset24Label;
	@FXML
	private Label offset5Label;

	@FXML
	private BorderPane borderPane;

	@FXML
	private GridPane gridPane;



	@FXML
	private HBox offset24HBox;

	@FXML
	private HBox offset5HBox;

	/**
	 * Created in code rather than injected, then placed into the injected offset HBoxes.
	 */
	private TextField offset24Field;
	private TextField offset5Field;

	private Label offset24UnitLabel;
	private Label offset5UnitLabel;

	/**
	 * Assigned in initComponentData. Every listener dereferences it, so it must be set before any
	 * user interaction.
	 */
	DeviceProfileModel model;

	/**
	 * Set while a rename rebuilds the profile list. The selection listener reads it and skips
	 * resetting the form for that refresh.
	 */
	boolean skipLayoutReset = false;

	///////////////////////////////////////////////
	// Section - Initialization

	@FXML
	private void initialize() {
		// The offset fields are added to offset24HBox and offset5HBox, so this step relies on FXML
		// injection having already happened.
		localizeLabels();
		createOffsetFields();
	}


	private void localizeLabels() {
		deviceProfileLabel.setText(Messages.getString("DeviceProfileView.NameLabel"));
		technologyLabel.setText(Messages.getString("DeviceProfileView.TechnologyLabel"));
		supportedBandwidthLabel.setText(Messages.getString("DeviceProfileView.SupportedBandwidthLabel"));
		mimoLabel.setText(Messages.getString("DeviceProfileView.MimoLabel"));
		offset24Label.setText(Messages.getString("DeviceProfileView.Offset24Label"));
		offset5Label.setText(Messages.getString("DeviceProfileView.Offset5Label"));
		deleteProfileButton.setText(Messages.getString("DeviceProfileView.DeleteButtonLabel"));
		addProfileButton.setText(Messages.getString("DeviceProfileView.AddButtonLabel"));
	}


	public void initCloseListener(final ContextDialog<DeviceProfileController> dialog, final Optional<UpdateListener> listener, final DeviceProfileModel model) {

		//add  hide listener
		dialog.addHideUpdateListener(() -> {
			// The Swing hop writes the chosen profile into the area item first. Notifying the
			// listener and disposing are queued only after that write, so the listener sees the
			// updated item.
			SwingUtilities.invokeLater(() -> {
				updateDeviceProfileSelection();
				Platform.runLater(() -> {
					if(listener.isPresent()) {
						listener.get().stateUpdated();
					}
					dialog.dispose();
				});
			});
		});

	}


	private void createOffsetFields() {

		// The boolean passed to createTextFieldChangeListener chooses which offset the shared
		// listener writes: true for 2.4, false for 5.
		offset24Field = UIUtil.createNumericTextField(DEFAULT_OFFSET24_VALUE.toString(), MIN_OFFSET_VALUE, MAX_OFFSET_VALUE, decimalFormat, true, createTextFieldChangeListener(true), "dB");
		offset5Field = UIUtil.createNumericTextField(DEFAULT_OFFSET5_VALUE.toString(), MIN_OFFSET_VALUE, MAX_OFFSET_VALUE, decimalFormat, true, createTextFieldChangeListener(false), "dB");

		offset24UnitLabel = new Label(Messages.getString("DefaultUnitFormat.DB"));
		offset5UnitLabel = new Label(Messages.getString("DefaultUnitFormat.DB"));

		offset24Field.setAlignment(Pos.TOP_LEFT);
		offset24Field.setPrefWidth(50);
		offset5Field.setAlignment(Pos.TOP_LEFT);
		offset5Field.setPrefWidth(50);
		offset24UnitLabel.setAlignment(Pos.CENTER);
		offset5UnitLabel.setAlignment(Pos.CENTER);

		offset24HBox.getChildren().addAll(offset24Field, offset24UnitLabel);
		offset5HBox.getChildren().addAll(offset5Field, offset5UnitLabel);

	}

	///////////////////////////////////////////////
	// Section - Load Data

	public void initComponentData(final DeviceProfileModel model) {
		this.model = model;

		// The profile combobox is set up first, but its selection listener updates the model
		// asynchronously. The later init methods read the model's current profile directly, so
		// that profile must already exist when this is called.
		initDeviceProfileComobobox();
		initAddProfileButton();
		initDeleteProfileButton();
		initMimoCombobox();
		initSupportedBandwidthCombobox();
		initDeviceProfileTechnologyCombobox();

	}


	///////////////////////////////////////////////
	//Ui -> Profile Combobox

	/**
	 * Load data to combobox.
	 *
	 */
	private void initDeviceProfileComobobox() {

		// Clearing first stops a repeated call from duplicating entries.
		deviceProfileCombobox.getItems().clear();
		deviceProfileCombobox.getItems().addAll(model.getDeviceProfileList());

		deviceProfileCombobox.setConverter(createDeviceProfileComboboxStringConverter());
		deviceProfileCombobox.setCellFactory(createProfileComboboxListViewCallback(true));

		// The listener is registered before the initial setValue, so selecting the starting entry
		// fires it and resets the form to that profile.
		deviceProfileCombobox.getSelectionModel().selectedItemProperty().addListener(createDeviceProfileComboboxChangeListener());

		// The model's current profile is kept if it is listed. Otherwise the first profile is
		// used, and an empty list leaves nothing selected.
		if(deviceProfileCombobox.getItems().contains(model.getCurrentDeviceProfile().get())) {
			deviceProfileCombobox.setValue(model.getCurrentDeviceProfile().get());
		} else if(!model.getDeviceProfileList().isEmpty()) {
			deviceProfileCombobox.setValue(model.getDeviceProfileList().get(0));
		}

	}

	private ChangeListener<Object> createDeviceProfileComboboxChangeListener() {

		return (observable, oldValue, newValue) -> {

			// Reselecting the same profile does nothing.
			if(newValue != null && !newValue.equals(oldValue)) {

				// The model's current profile is switched on the Swing thread. The form is then
				// reset on the FX thread, enabling or disabling controls according to the
				// profile's editable flag.
				SwingUtilities.invokeLater(() -> {

					if(newValue instanceof DeviceProfile) {

						DeviceProfile profile = (DeviceProfile) newValue;

						model.getCurrentDeviceProfile().setValue(profile);

						if(!skipLayoutReset) {

							Platform.runLater(() -> {

								//set field status -> Editable or not
								setComponentsStatus(profile.isEditable());
								resetDialogValues(profile);
							});
						}

					}
				});


			}
		};

	}

	private StringConverter<Object> createDeviceProfileComboboxStringConverter() {
		return new StringConverter<Object>() {

			@Override
			public String toString(Object object) {
				// The display text comes from the inherited getObjectDescriptionString, and a null
				// value shows as empty.
				if(object != null) {
					return getObjectDescriptionString(object);
				} else {
					return "";
				}
			}

			@Override
			public BaseEntity fromString(String name) {

				if(model.getCurrentDeviceProfile().get() != null && !model.getCurrentDeviceProfile().get().getDisplayName().equals(name)) {

					SwingUtilities.invokeLater(() -> {
						model.getCurrentDeviceProfile().get().setName(name);

						Platform.runLater(() -> {
							// The list rebuild and reselect fire the selection listener. Raising
							// the flag keeps the listener from resetting the form during a pure
							// rename.
							skipLayoutReset = true;
							deviceProfileCombobox.getItems().clear();
							deviceProfileCombobox.getItems().addAll(model.getDeviceProfileList());

							deviceProfileCombobox.setValue(model.getCurrentDeviceProfile().get());

							skipLayoutReset = false;
						});
					});
				}
				return model.getCurrentDeviceProfile().get();
			}
		};
	}


	///////////////////////////////////////////////
	// Buttons

	private void initAddProfileButton() {
		addProfileButton.setOnAction(createAddProfileButtonPressHandler());
	}

	private EventHandler<ActionEvent> createAddProfileButtonPressHandler() {

		return event -> {

			SwingUtilities.invokeLater(() -> {

				// A default profile becomes current and is stored in both the service repository
				// and the model list before the combobox sees it.
				model.getCurrentDeviceProfile().setValue(model.getCapacityRelatedAreaService().createDefaultDeviceProfile());
				model.getCapacityRelatedAreaService().getDeviceProfileRepository().add(model.getCurrentDeviceProfile().get());
				model.getDeviceProfileList().add(model.getCurrentDeviceProfile().get());

				Platform.runLater(() -> {
					deviceProfileCombobox.getItems().add(model.getCurrentDeviceProfile().get());
					// Selecting the new profile fires the selection listener, which loads its
					// default values into the form.
					deviceProfileCombobox.setValue(model.getCurrentDeviceProfile().get());
				});

			});

		};

	}


	private void initDeleteProfileButton() {
		// The inherited handler receives the button and a localized warning text.
		deleteProfileButton.setOnAction(createDeleteProfileButtonPressHandler(deleteProfileButton, Messages.getString("DeviceProfileView.DeleteProfileWarning")));
	}


	@Override
	public void deleteProfile() {

		// The selection is read on the FX thread. The repository removal runs on the Swing thread,
		// and the model list and combobox are then rebuilt on the FX thread.
		Platform.runLater(() -> {
			if(deviceProfileCombobox.getValue() instanceof DeviceProfile) {

				final DeviceProfile profile = (DeviceProfile) deviceProfileCombobox.getValue();

				SwingUtilities.invokeLater(() -> {

					model.getCapacityRelatedAreaService().getDeviceProfileRepository().remove(profile);

					Platform.runLater(() -> {
						model.getDeviceProfileList().remove(profile);

						deviceProfileCombobox.getItems().clear();
						deviceProfileCombobox.getItems().addAll(model.getDeviceProfileList());
						// Selects the first remaining profile, which relies on at least one
						// profile remaining after the removal.
						deviceProfileCombobox.setValue(model.getDeviceProfileList().get(0));
					});
				});
			}
		});

	}


	@Override
	public boolean canDeleteProfile() {

		if(deviceProfileCombobox.getValue() instanceof DeviceProfile) {

			final DeviceProfile profile = (DeviceProfile) deviceProfileCombobox.getValue();
			// A profile can be deleted only when it is editable and no other area item references
			// it.
			return profile != null && profile.isEditable() && !isProfileInUse(profile);

		} else {
			return false;
		}

	}

	@Override
	public boolean isProfileInUse(Object obj) {
		if(obj instanceof DeviceProfile) {

			final DeviceProfile deviceProfile = (DeviceProfile) obj;
			final List<UserDefinedAreaItem> itemList = new ArrayList<>();

			model.getCapacityRelatedAreaService().getCapacityRelatedAreaRepository().getAllUserDefinedAreas().forEach(area -> {
				itemList.addAll(area.listUserDefinedAreaItems());
			});

			//Remove current item from list
			if(model.getCurrentUserDefinedAreaItem().isPresent()) {
				// The edited item's own reference is excluded because closing the dialog
				// overwrites it with the selected profile.
				itemList.removeIf(item -> {
					return model.getCurrentUserDefinedAreaItem().get().getId().equals(item.getId());
				});
			}


			return itemList.stream().anyMatch(item -> {
				return item.getDeviceProfile().getId().equals(deviceProfile.getId());
			});
		} else {
			return false;
		}
	}

	///////////////////////////////////////////////
	// Section - Fields actions - Data binding


	private void initMimoCombobox() {

		mimoCombobox.getItems().clear();
		mimoCombobox.getItems().addAll(model.getMimoList());

		//combobox button component style change listener
		mimoCombobox.setButtonCell(createListCellStyleChangeListener(false));
		mimoCombobox.setCellFactory(createProfileComboboxListViewCallback(true));

		mimoCombobox.getSelectionModel().selectedItemProperty().addListener(createMimoComboboxChangeListener());

		// If the profile's MIMO value is not in the model's list, the first entry is shown
		// instead.
		if(model.getMimoList().contains(model.getCurrentDeviceProfile().get().getMimo())) {
			mimoCombobox.setValue(model.getCurrentDeviceProfile().get().getMimo());
		} else {
			mimoCombobox.setValue(model.getMimoList().get(0));
		}
	}

	private ChangeListener<Object> createMimoComboboxChangeListener() {

		return (observable, oldValue, newValue) -> {

			if(newValue != null) {

				// Writing only when the value differs keeps programmatic setValue calls that echo
				// the profile's own value from writing back. When adjustComboboxContent falls back
				// to the first entry, this check lets that entry be stored in the profile.
				if(!model.getCurrentDeviceProfile().get().getMimo().equals(newValue)) {

					if(newValue instanceof MimoDefinition) {

						final MimoDefinition mimoDefinition = (MimoDefinition) newValue;

						SwingUtilities.invokeLater(() -> {
							model.getCurrentDeviceProfile().get().setMimo(mimoDefinition);
						});
					}
				}
			}
		};

	}

	/**
	 * Load data to bandwith selection combobox
	 *
	 */
	private void initSupportedBandwidthCombobox() {

		supportedBandwidthCombobox.getItems().clear();
		supportedBandwidthCombobox.getItems().addAll(model.getChannelBandwidthList());

		//combobox button component style change listener
		supportedBandwidthCombobox.setButtonCell(createListCellStyleChangeListener(false));
		supportedBandwidthCombobox.setCellFactory(createProfileComboboxListViewCallback(true));

		supportedBandwidthCombobox.getSelectionModel().selectedItemProperty().addListener(createChannelBandWidthComboboxChangeListener());


		// Uses the same fallback to the first entry as the MIMO combobox.
		if(model.getChannelBandwidthList().contains(model.getCurrentDeviceProfile().get().getSupportedBandwidth())) {
			supportedBandwidthCombobox.setValue(model.getCurrentDeviceProfile().get().getSupportedBandwidth());
		} else {
			supportedBandwidthCombobox.setValue(model.getChannelBandwidthList().get(0));
		}
	}


	private ChangeListener<Object> createChannelBandWidthComboboxChangeListener() {

		return (observable, oldValue, newValue) -> {

			if(newValue != null) {

				// Has the same purpose as the MIMO check: echoed values are ignored, and fallback
				// selections are stored.
				if(!model.getCurrentDeviceProfile().get().getSupportedBandwidth().equals(newValue)) {

					if(newValue instanceof ChannelBandwidth) {

						final ChannelBandwidth bw = (ChannelBandwidth) newValue;

						SwingUtilities.invokeLater(() -> {
							model.getCurrentDeviceProfile().get().setSupportedBandwidth(bw);
						});
					}
				}
			}
		};
	}


	/**
	 * Load data to device profile technology combobox.
	 *
	 */
	private void initDeviceProfileTechnologyCombobox() {

		technologyCombobox.getItems().clear();
		technologyCombobox.getItems().addAll(model.getDeviceProfileTechnologyList());

		technologyCombobox.getSelectionModel().selectedItemProperty().addListener(createTechnologyComboboxChangeListener());

		if(model.getDeviceProfileTechnologyList().contains(model.getCurrentDeviceProfile().get().getTechnology())) {
			technologyCombobox.setValue(model.getCurrentDeviceProfile().get().getTechnology());
		} else {
			technologyCombobox.setValue(model.getDeviceProfileTechnologyList().get(0));
		}

	}

	private ChangeListener<Object> createTechnologyComboboxChangeListener() {

		return (observable, oldValue, newValue) -> {

			if(newValue != null) {

				if(!model.getCurrentDeviceProfile().get().getTechnology().equals(newValue)) {

					if(newValue instanceof DeviceProfileTechnology) {

						final DeviceProfileTechnology technologyValue = (DeviceProfileTechnology) newValue;

						// The allowed bandwidth and MIMO lists depend on the technology, so they
						// are rebuilt on the FX thread after the profile holds the new technology.
						SwingUtilities.invokeLater(() -> {
							model.getCurrentDeviceProfile().get().setTechnology(technologyValue);

							Platform.runLater(() -> {
								adjustAvailableSelections();
							});

						});
					}
				}
			}
		};
	}


	private ChangeListener<? super String> createTextFieldChangeListener(boolean offset24Field) {

		return (observable, oldValue, newValue) -> {

			// Text that NumberParser cannot turn into a number leaves the profile's offset
			// unchanged.
			final Optional<Double> number = NumberParser.parseDouble(newValue, decimalFormat);

			if(number.isPresent()) {
				SwingUtilities.invokeLater(() -> {
					if(offset24Field) {

						if(model.getCurrentDeviceProfile().get().getOffset24() != number.get()) {
							model.getCurrentDeviceProfile().get().setOffset24(number.get());
						}

					} else {

						if(model.getCurrentDeviceProfile().get().getOffset5() != number.get()) {
							model.getCurrentDeviceProfile().get().setOffset5(number.get());
						}
					}

				});
			}
		};
	}


	///////////////////////////////////////////////
	// Section - Helper

	private void setComponentsStatus(boolean editableProperty) {

		// The flag is inverted into a disable flag: an editable profile enables the controls, and
		// a read-only one disables them.
		editableProperty = !editableProperty;

		deleteProfileButton.setDisable(editableProperty);

		technologyCombobox.setDisable(editableProperty);
		supportedBandwidthCombobox.setDisable(editableProperty);
		mimoCombobox.setDisable(editableProperty);
		offset24Field.setDisable(editableProperty);
		offset5Field.setDisable(editableProperty);

		// Inverting again restores the editable flag, so only editable profiles can be renamed by
		// typing in the combobox.
		deviceProfileCombobox.setEditable(!editableProperty);
	}

	private void resetDialogValues(DeviceProfile profile) {

		// Profile values are pushed into the controls only where they differ, which avoids
		// redundant change events.
		if((deviceProfileCombobox.getValue() == null && profile != null) && (profile instanceof DeviceProfile)) {
			deviceProfileCombobox.setValue(profile);
		} else if(deviceProfileCombobox.getValue() != null && !deviceProfileCombobox.getValue().equals(profile)) {
			deviceProfileCombobox.setValue(profile);
		}

		// Because && binds tighter than ||, a null combobox value is always replaced. A non-null
		// value is replaced only when it differs and the profile's value is among the items.
		if(technologyCombobox.getValue() == null || !technologyCombobox.getValue().equals(profile.getTechnology())
				&& technologyCombobox.getItems().contains(profile.getTechnology())) {
			technologyCombobox.setValue(profile.getTechnology());
		}

		if(supportedBandwidthCombobox.getValue() == null || !supportedBandwidthCombobox.getValue().equals(profile.getSupportedBandwidth())
				&& supportedBandwidthCombobox.getItems().contains(profile.getSupportedBandwidth())) {
			supportedBandwidthCombobox.setValue(profile.getSupportedBandwidth());
		}

		if(mimoCombobox.getValue() == null || !mimoCombobox.getValue().equals(profile.getMimo())
				&& mimoCombobox.getItems().contains(profile.getMimo())) {
			mimoCombobox.setValue(profile.getMimo());
		}

		if(offset24Field.getText() == null || !offset24Field.getText().equals(Double.toString(profile.getOffset24()))) {
			// Writes the value through decimalFormat. This fires the text listener, which writes
			// the parsed value back only if it differs.
			offset24Field.setText(decimalFormat.format(profile.getOffset24()));
		}

		if(offset5Field.getText() == null || !offset5Field.getText().equals(Double.toString(profile.getOffset5()))) {
			offset5Field.setText(decimalFormat.format(profile.getOffset5()));
		}


		// Applies the technology-dependent limits last, after the other values have been loaded.
		adjustAvailableSelections();

	}

	/**
	 * Replaces the items and keeps the given item if it is still offered, otherwise selecting the
	 * first entry. That fallback fires the combobox's change listener, which can overwrite the
	 * profile's setting. For example, a bandwidth not in the list up to BW_40 is replaced once the
	 * technology becomes N_24.
	 */
	private <T> void adjustComboboxContent(ComboBox<Object> combobox, List<T> list, T item) {
		combobox.getItems().clear();
		combobox.getItems().addAll(list);
		if(combobox.getItems().contains(item)) {
			combobox.setValue(item);
		} else {
			combobox.setValue(combobox.getItems().get(0));
		}

	}

	private void adjustAvailableSelections() {

		final DeviceProfile deviceProfile = model.getCurrentDeviceProfile().get();


		// N_24 and N_BOTH limit bandwidth to BW_40 and MIMO to the definitions created for 4
		// streams. AC and AX offer the model's full lists.
		if(deviceProfile.getTechnology().equals(DeviceProfileTechnology.N_24) || deviceProfile.getTechnology().equals(DeviceProfileTechnology.N_BOTH)) {

			// Controls are enabled only for editable profiles, so read-only profiles stay disabled
			// as setComponentsStatus left them.
			if(deviceProfile.isEditable()) {
				mimoCombobox.setDisable(false);
				supportedBandwidthCombobox.setDisable(false);
			}

			//Set bandwidths, limited to 40 MHz
			adjustComboboxContent(supportedBandwidthCombobox, ChannelBandwidth.getOrderedUpTo(ChannelBandwidth.BW_40), deviceProfile.getSupportedBandwidth());

			//Set MIMO, up to 4 streams
			adjustComboboxContent(mimoCombobox, model.createMimoDefinitions(4), deviceProfile.getMimo());

		} else if(deviceProfile.getTechnology().equals(DeviceProfileTechnology.AC) || deviceProfile.getTechnology().equals(DeviceProfileTechnology.AX)) {

			if(deviceProfile.isEditable()) {
				mimoCombobox.setDisable(false);
				supportedBandwidthCombobox.setDisable(false);
			}

			adjustComboboxContent(supportedBandwidthCombobox, model.getChannelBandwidthList(), deviceProfile.getSupportedBandwidth());

			adjustComboboxContent(mimoCombobox, model.getMimoList(), deviceProfile.getMimo());

		} else {

			// Other technologies disable both comboboxes whether or not the profile is editable.
			// Full lists are still loaded so the stored values can be displayed.
			mimoCombobox.setDisable(true);
			mimoCombobox.setValue(deviceProfile.getMimo());
			supportedBandwidthCombobox.setDisable(true);
			supportedBandwidthCombobox.setValue(deviceProfile.getSupportedBandwidth());

			adjustComboboxContent(supportedBandwidthCombobox, model.getChannelBandwidthList(), deviceProfile.getSupportedBandwidth());

			adjustComboboxContent(mimoCombobox, model.getMimoList(), deviceProfile.getMimo());
		}

	}

	private void updateDeviceProfileSelection() {

		// Runs on the Swing thread when the dialog hides. If no area item is being edited, nothing
		// is written, and an equal profile is not reassigned.
		if(model.getCurrentUserDefinedAreaItem().isPresent()) {
			if(!model.getCurrentUserDefinedAreaItem().get().getDeviceProfile().equals(model.getCurrentDeviceProfile().get())) {
				model.getCurrentUserDefinedAreaItem().get().setDeviceProfile(model.getCurrentDeviceProfile().get());
			}
		}

	}
}
