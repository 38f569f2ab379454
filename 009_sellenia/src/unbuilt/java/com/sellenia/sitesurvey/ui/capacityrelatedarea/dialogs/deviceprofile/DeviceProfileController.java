/*
 * Runs the dialog where the user picks, adds, renames, deletes and edits device profiles, writing
 * each edit straight into the model's current DeviceProfile object. FXML injection triggers
 * initialize, which sets up only what needs no model (label texts, one numeric offset field per
 * known band, styling); initComponentData must then be called with a DeviceProfileModel, because
 * every listener reads model.getCurrentDeviceProfile() when it fires. Choosing a profile makes it
 * current and reloads all controls, and choosing a technology calls adjustAvailableSelections,
 * which narrows the bandwidth and MIMO choices, shows only the offset rows of supported bands and
 * rebuilds the band selection items. The skipLayoutReset flag is shared between the rename
 * converter and the profile selection listener so that a rename does not reload the controls. When
 * the dialog hides, the chosen profile is written into the area item being edited, the optional
 * listener is notified and the dialog is disposed.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.core.wifi.mimo.MimoDefinition;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileTechnology;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBox;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.util.NumberParser;
import com.sellenia.visualization.capacity.roaming.BandSelectionBehaviour;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.google.common.collect.ImmutableMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

/**
 * Builds on AbstractAreaDialogController for the profile cell factories, list cell styling, object
 * descriptions and the delete-button handler factory, and implements its deleteProfile,
 * canDeleteProfile and isProfileInUse methods for device profiles.
 */
public class DeviceProfileController extends AbstractAreaDialogController {

    /**
     * One shared format is used to create the offset fields, to display stored offsets and to
     * parse typed offsets, so all three agree on the localized number format.
     */
    private static final DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(1);
    /**
     * Lower and upper bounds handed to every offset field, in dB.
     */
    private static final Double MIN_OFFSET_VALUE = -20.0;
    private static final Double MAX_OFFSET_VALUE = 20.0;
    private static final Double DEFAULT_OFFSET24_VALUE = -5.0;
    private static final Double DEFAULT_OFFSET5_VALUE = -7.0;
    private static final Double DEFAULT_OFFSET6_VALUE = -7.0;
    /**
     * Initial text of each band's offset field before initOffsetFields replaces it with the
     * current profile's own offsets.
     */
    private static final Map<FrequencyBand, Double> DEFAULT_OFFSET_MAP = ImmutableMap.of(
            FrequencyBand.TWO, DEFAULT_OFFSET24_VALUE,
            FrequencyBand.FIVE, DEFAULT_OFFSET5_VALUE,
            FrequencyBand.SIX, DEFAULT_OFFSET6_VALUE);

    @FXML
    private Label deviceProfileLabel;

    @FXML
    private Button addProfileButton;

    @FXML
    private Button deleteProfileButton;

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
    private Label offset6Label;

    @FXML
    private HBox offset24HBox;

    @FXML
    private HBox offset5HBox;

    @FXML
    private HBox offset6HBox;

    @FXML
    private Label bandSelectionBehaviourLabel;

    @FXML
    private ComboBox<BandSelectionBehaviour> bandSelectionBehaviourCombobox;

    /**
     * Filled once by createOffsetFields with one field and one unit label per known band;
     * initOffsetFields, resetDialogValues and setComponentsStatus look fields up here by band.
     */
    private final Map<FrequencyBand, TextField> offsetFieldMap = new HashMap<>();
    private final Map<FrequencyBand, Label> offsetUnitLabelMap = new HashMap<>();

    /**
     * Null until initComponentData sets it, so no listener that reads the model may fire earlier.
     */
    DeviceProfileModel model;

    /**
     * True only while fromString rebuilds the profile items after a rename; the profile selection
     * listener then still updates the current profile but does not reload the controls.
     */
    boolean skipLayoutReset = false;

    /**
     * Called by the FXML loader after the fields are injected; there is no model yet, so only
     * model-independent setup happens here.
     */
    @FXML
    private void initialize() {
        this.localizeLabels();
        createOffsetFields();
        initStyling();
    }

    private void localizeLabels() {
        deviceProfileLabel.setText(Messages.getString("DeviceProfileView.NameLabel"));
        technologyLabel.setText(Messages.getString("DeviceProfileView.TechnologyLabel"));
        supportedBandwidthLabel.setText(Messages.getString("DeviceProfileView.SupportedBandwidthLabel"));
        mimoLabel.setText(Messages.getString("DeviceProfileView.MimoLabel"));
        offset24Label.setText(Messages.getString("DeviceProfileView.Offset24Label"));
        offset5Label.setText(Messages.getString("DeviceProfileView.Offset5Label"));
        offset6Label.setText(Messages.getString("DeviceProfileView.Offset6Label"));
        bandSelectionBehaviourLabel.setText(Messages.getString("DeviceProfileView.BandSelectionLabel"));
        deleteProfileButton.setText(Messages.getString("DeviceProfileView.DeleteButtonLabel"));
        addProfileButton.setText(Messages.getString("DeviceProfileView.AddButtonLabel"));
    }

    /**
     * For each known band, creates a numeric field holding the band's default offset and a
     * per-band change listener, plus a unit label; then puts field and label into the HBox of the
     * matching band, which exists for TWO, FIVE and SIX.
     */
    private void createOffsetFields() {
        FrequencyBand.KNOWN_VALUES.forEach(frequencyBand -> {
            TextField offsetField = UIUtil.createNumericTextField(
                    DEFAULT_OFFSET_MAP.get(frequencyBand).toString(),
                    MIN_OFFSET_VALUE, MAX_OFFSET_VALUE, decimalFormat,
                    true, createTextFieldChangeListener(frequencyBand),
                    "dB");
            offsetFieldMap.put(frequencyBand, offsetField);
            // The visible unit comes from the localized messages, separate from the "dB" passed to
            // the field factory above.
            Label offsetUnitLabel = new Label(Messages.getString("DefaultUnitFormat.DB"));
            offsetUnitLabelMap.put(frequencyBand, offsetUnitLabel);
            offsetField.setAlignment(Pos.TOP_LEFT);
            offsetField.setPrefWidth(50);
            offsetUnitLabel.setAlignment(Pos.CENTER);
        });

        Map<FrequencyBand, HBox> map = ImmutableMap.of(
                FrequencyBand.TWO, offset24HBox,
                FrequencyBand.FIVE, offset5HBox,
                FrequencyBand.SIX, offset6HBox);
        map.forEach((frequencyBand, offsetHBox) ->
                offsetHBox.getChildren().addAll(offsetFieldMap.get(frequencyBand), offsetUnitLabelMap.get(frequencyBand)));
    }

    private void initStyling() {
        // Only the profile box is editable, because renaming happens by typing into its editor.
        EditableComboBox.styleEditableDefaultComboBox(deviceProfileCombobox);
        JavaFXStyle.styleComboBox(technologyCombobox);
        JavaFXStyle.styleComboBox(supportedBandwidthCombobox);
        JavaFXStyle.styleComboBox(mimoCombobox);
        JavaFXStyle.styleComboBox(bandSelectionBehaviourCombobox);
        JavaFXStyle.styleButton(deleteProfileButton);
        JavaFXStyle.styleButton(addProfileButton);
    }

    /**
     * Must be called for the selection to reach the area item: the hide handler first stores the
     * chosen profile on the item, then notifies the listener so it sees that profile, and disposes
     * the dialog last.
     */
    public void initCloseListener(ContextDialog<DeviceProfileController> dialog, Optional<UpdateListener> updateListener) {
        dialog.addHideUpdateListener(() -> {
            // save deviceprofile choice to refer to them in UserDefinedAreaItem
            updateDeviceProfileSelection();
            if (updateListener.isPresent()) {
                updateListener.get().stateUpdated();
            }
            dialog.dispose();
        });
    }

    /**
     * Order matters: the profile box is filled first, the other controls then read values from the
     * current profile, and adjustAvailableSelections runs last, once every listener is attached,
     * to trim the bandwidth, MIMO and band choices to the profile's technology.
     */
    public void initComponentData(DeviceProfileModel model) {
        this.model = model;
        initDeviceProfileCombobox();
        initAddProfileButton();
        initDeleteProfileButton();
        initOffsetFields();
        initMimoCombobox();
        initSupportedBandwidthCombobox();
        initDeviceProfileTechnologyCombobox();
        initBandSelectionBehaviourComboBox();
        adjustAvailableSelections();
    }

    private void initDeviceProfileCombobox() {
        deviceProfileCombobox.getItems().clear();
        deviceProfileCombobox.getItems().addAll(model.getDeviceProfileList());

        deviceProfileCombobox.setConverter(createDeviceProfileComboboxStringConverter());
        deviceProfileCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(true));

        // Shows the model's current profile if the list holds it, otherwise the first profile in
        // the list.
        if (deviceProfileCombobox.getItems().contains(model.getCurrentDeviceProfile().get())) {
            deviceProfileCombobox.setValue(model.getCurrentDeviceProfile().get());
        } else if (!model.getDeviceProfileList().isEmpty()) {
            deviceProfileCombobox.setValue(model.getDeviceProfileList().get(0));
        }

        // Attached only after the initial value is set, so that initial selection does not reset
        // the dialog.
        deviceProfileCombobox.getSelectionModel().selectedItemProperty().addListener(createDeviceProfileComboboxChangeListener());
    }

    /**
     * Ignores null values (fired while items are cleared), unchanged values and anything that is
     * not a DeviceProfile, such as a typed string. Otherwise it makes the new profile current and,
     * unless a rename is in progress, enables controls by the profile's editability and loads its
     * values.
     */
    private ChangeListener<Object> createDeviceProfileComboboxChangeListener() {
        return (observable, oldValue, newValue) -> {
            if (newValue != null && !newValue.equals(oldValue) && newValue instanceof DeviceProfile) {
                DeviceProfile newProfile = (DeviceProfile) newValue;
                model.getCurrentDeviceProfile().setValue(newProfile);
                if (!skipLayoutReset) {
                    setComponentsStatus(newProfile.isEditable());
                    resetDialogValues(newProfile);
                }
            }
        };
    }

    /**
     * toString shows the base-class description of each item; fromString runs when editor text is
     * committed and treats it as a new name for the current profile.
     */
    private StringConverter<Object> createDeviceProfileComboboxStringConverter() {
        return new StringConverter<Object>() {
            public String toString(Object object) {
                if (object != null) {
                    return getObjectDescriptionString(object);
                }
                return "";
            }

            // Example: the current profile shows "Laptop" and the user commits "Tablet":
            // setName("Tablet") runs, the items are rebuilt so the list shows the new name, and
            // the same profile object is selected again. Text equal to the display name changes
            // nothing. Returning the profile keeps the box value a DeviceProfile, not a String.
            public DeviceProfile fromString(String string) {
                if (model.getCurrentDeviceProfile().get() != null
                        && !model.getCurrentDeviceProfile().get().getDisplayName().equals(string)) {
                    model.getCurrentDeviceProfile().get().setName(string);
                    // Set before the rebuild so that clearing and re-selecting fires the selection
                    // listener without resetDialogValues, since the profile itself is unchanged.
                    skipLayoutReset = true;
                    deviceProfileCombobox.getItems().clear();
                    deviceProfileCombobox.getItems().addAll(model.getDeviceProfileList());
                    deviceProfileCombobox.setValue(model.getCurrentDeviceProfile().get());
                    skipLayoutReset = false;
                }
                return model.getCurrentDeviceProfile().get();
            }
        };
    }

    private void initAddProfileButton() {
        addProfileButton.setOnAction(createAddProfileButtonPressHandler());
    }

    /**
     * Creates a profile through the service, makes it current, adds it to the service's list, the
     * model's list and the box items, then selects it; that selection fires the profile listener,
     * which enables or disables controls and loads the new profile's values.
     */
    private EventHandler<ActionEvent> createAddProfileButtonPressHandler() {
        return event -> {
            model.getCurrentDeviceProfile().setValue(model.getCapacityRelatedAreaService().createDeviceProfile());
            model.getCapacityRelatedAreaService().getDeviceProfiles().add(model.getCurrentDeviceProfile().get());
            model.getDeviceProfileList().add(model.getCurrentDeviceProfile().get());
            deviceProfileCombobox.getItems().add(model.getCurrentDeviceProfile().get());
            deviceProfileCombobox.setValue(model.getCurrentDeviceProfile().get());
        };
    }

    private void initDeleteProfileButton() {
        deleteProfileButton.setOnAction(createDeleteProfileButtonPressHandler(
                this.deleteProfileButton, Messages.getString("DeviceProfileView.DeleteProfileWarning")));
    }

    /**
     * Acts only when a DeviceProfile is selected: removes it from the service and the model list,
     * refills the box and selects the first remaining profile, which the selection listener then
     * makes current.
     */
    @Override
    public void deleteProfile() {
        if (deviceProfileCombobox.getValue() instanceof DeviceProfile) {
            DeviceProfile selectedProfile = (DeviceProfile) deviceProfileCombobox.getValue();
            model.getCapacityRelatedAreaService().getDeviceProfiles().remove(selectedProfile);
            model.getDeviceProfileList().remove(selectedProfile);
            deviceProfileCombobox.getItems().clear();
            deviceProfileCombobox.getItems().addAll(model.getDeviceProfileList());
            deviceProfileCombobox.setValue(model.getDeviceProfileList().get(0));
        }
    }

    @Override
    public boolean canDeleteProfile() {
        if (deviceProfileCombobox.getValue() instanceof DeviceProfile) {
            DeviceProfile selectedProfile = (DeviceProfile) deviceProfileCombobox.getValue();
            return selectedProfile.isEditable() && !isProfileInUse(selectedProfile);
        }
        return false;
    }

    @Override
    public boolean isProfileInUse(Object profile) {
        if (profile instanceof DeviceProfile) {
            // check if profile is used by any selectable area item
            DeviceProfile selectedProfile = (DeviceProfile) profile;
            List<UserDefinedAreaItem> itemList = new ArrayList<>();
            model.getCapacityRelatedAreaService().getUserDefinedAreaRepository()
                    .getAllUserDefinedAreas().forEach(userDefinedArea -> itemList.addAll(userDefinedArea.listUserDefinedAreaItems()));
            if (model.getCurrentUserDefinedAreaItem().isPresent()) {
                // the item currently being edited is left out of the check
                itemList.removeIf(userDefinedAreaItem
                        -> model.getCurrentUserDefinedAreaItem().get().getId().equals(userDefinedAreaItem.getId()));
            }
            // Profiles are matched by id, not by object identity.
            return itemList.stream().anyMatch(userDefinedAreaItem -> userDefinedAreaItem.getDeviceProfile().getId().equals(selectedProfile.getId()));
        }
        return false;
    }

    /**
     * Shows the current profile's offsets in the shared format; with no current profile the fields
     * keep their default text. Each new text fires the field's listener, which writes back only a
     * value that differs.
     */
    private void initOffsetFields() {
        if (model.getCurrentDeviceProfile().get() == null) {
            return;
        }
        FrequencyBand.KNOWN_VALUES.forEach(frequencyBand -> {
            TextField offsetField = offsetFieldMap.get(frequencyBand);
            offsetField.setText(decimalFormat.format(model.getCurrentDeviceProfile().get().getOffset(frequencyBand)));
        });
    }

    /**
     * Loads the full MIMO list and shows the profile's MIMO, or the first entry if the list lacks
     * it; the listener is attached afterwards, so this initial value is not written to the
     * profile.
     */
    private void initMimoCombobox() {
        mimoCombobox.getItems().clear();
        mimoCombobox.getItems().addAll(model.getMimoList());

        mimoCombobox.setButtonCell(AbstractAreaDialogController.createListCellStyleChangeListener(false));
        mimoCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(true));

        if (model.getMimoList().contains(model.getCurrentDeviceProfile().get().getMimo())) {
            mimoCombobox.setValue(model.getCurrentDeviceProfile().get().getMimo());
        } else {
            mimoCombobox.setValue(model.getMimoList().get(0));
        }

        mimoCombobox.getSelectionModel().selectedItemProperty().addListener(createMimoComboboxChangeListener());
    }

    /**
     * Writes to the profile only a MimoDefinition that differs from the profile's current one;
     * nulls fired while adjustComboboxContent clears the items are ignored.
     */
    private ChangeListener<Object> createMimoComboboxChangeListener() {
        return (observable, oldValue, newValue) -> {
            if (newValue != null && !model.getCurrentDeviceProfile().get().getMimo().equals(newValue) && newValue instanceof MimoDefinition) {
                MimoDefinition newMimo = (MimoDefinition) newValue;
                model.getCurrentDeviceProfile().get().setMimo(newMimo);
            }
        };
    }

    /**
     * Same pattern as the MIMO box: full bandwidth list, profile value or first entry, listener
     * attached last.
     */
    private void initSupportedBandwidthCombobox() {
        supportedBandwidthCombobox.getItems().clear();
        supportedBandwidthCombobox.getItems().addAll(model.getChannelBandwidthList());

        supportedBandwidthCombobox.setButtonCell(AbstractAreaDialogController.createListCellStyleChangeListener(false));
        supportedBandwidthCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(true));

        if (model.getChannelBandwidthList().contains(model.getCurrentDeviceProfile().get().getSupportedBandwidth())) {
            supportedBandwidthCombobox.setValue(model.getCurrentDeviceProfile().get().getSupportedBandwidth());
        } else {
            supportedBandwidthCombobox.setValue(model.getChannelBandwidthList().get(0));
        }

        supportedBandwidthCombobox.getSelectionModel().selectedItemProperty().addListener(createChannelBandWidthComboboxChangeListener());
    }

    /**
     * Writes a ChannelBandwidth to the profile only when it differs from the stored one; nulls
     * from clearing are ignored.
     */
    private ChangeListener<Object> createChannelBandWidthComboboxChangeListener() {
        return (observable, oldValue, newValue) -> {
            if (newValue != null && !model.getCurrentDeviceProfile().get().getSupportedBandwidth().equals(newValue) && newValue instanceof ChannelBandwidth) {
                ChannelBandwidth newValue1 = (ChannelBandwidth) newValue;
                model.getCurrentDeviceProfile().get().setSupportedBandwidth(newValue1);
            }
        };
    }

    /**
     * Shows the profile's technology, or the first technology if the list lacks it, before the
     * listener is attached.
     */
    private void initDeviceProfileTechnologyCombobox() {
        technologyCombobox.getItems().clear();
        technologyCombobox.getItems().addAll(model.getDeviceProfileTechnologyList());

        if (model.getDeviceProfileTechnologyList().contains(model.getCurrentDeviceProfile().get().getTechnology())) {
            technologyCombobox.setValue(model.getCurrentDeviceProfile().get().getTechnology());
        } else {
            technologyCombobox.setValue(model.getDeviceProfileTechnologyList().get(0));
        }

        technologyCombobox.getSelectionModel().selectedItemProperty().addListener(createTechnologyComboboxChangeListener());
    }

    /**
     * After the new technology is stored, adjustAvailableSelections narrows the other choices to
     * what it supports.
     */
    private ChangeListener<Object> createTechnologyComboboxChangeListener() {
        return (observable, oldValue, newValue) -> {
            if (newValue != null && !model.getCurrentDeviceProfile().get().getTechnology().equals(newValue) && newValue instanceof DeviceProfileTechnology) {
                DeviceProfileTechnology newValue1 = (DeviceProfileTechnology) newValue;
                model.getCurrentDeviceProfile().get().setTechnology(newValue1);
                adjustAvailableSelections();
            }
        };
    }

    /**
     * Starts with the full fixed list and DEFAULT selected;
     * adjustBandSelectionBehaviourComboBoxItems later replaces the items to fit the technology.
     * Each non-null selection is written to the current profile; the null fired when items are
     * cleared is skipped.
     */
    private void initBandSelectionBehaviourComboBox() {
        bandSelectionBehaviourCombobox.setButtonCell(createBandSelectionBehaviourListCell());
        bandSelectionBehaviourCombobox.setCellFactory(param -> createBandSelectionBehaviourListCell());
        bandSelectionBehaviourCombobox.getItems().setAll(
                BandSelectionBehaviour.UNDEFINED,
                BandSelectionBehaviour.PREFER_2_4GHz,
                BandSelectionBehaviour.PREFER_5GHz,
                BandSelectionBehaviour.PREFER_6GHz,
                BandSelectionBehaviour.ONLY_2_4GHz,
                BandSelectionBehaviour.ONLY_5GHz,
                BandSelectionBehaviour.ONLY_6GHz);
        bandSelectionBehaviourCombobox.getSelectionModel().select(BandSelectionBehaviour.DEFAULT);
        bandSelectionBehaviourCombobox.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        model.getCurrentDeviceProfile().get().setBandSelectionBehaviour(newValue);
                    }
                }
        );
    }

    /**
     * Offers DEFAULT plus a prefer/only pair for each band the technology supports, then
     * re-selects the profile's stored behaviour. Example: a technology with TWO and FIVE yields
     * DEFAULT, PREFER_2_4GHz, ONLY_2_4GHz, PREFER_5GHz and ONLY_5GHz.
     */
    private void adjustBandSelectionBehaviourComboBoxItems(DeviceProfile currentDeviceProfile) {
        bandSelectionBehaviourCombobox.getItems().clear();
        bandSelectionBehaviourCombobox.getItems().add(BandSelectionBehaviour.DEFAULT);
        Set<FrequencyBand> supportedFrequencyBands = currentDeviceProfile.getTechnology().getSupportedFrequencyBands();
        if (supportedFrequencyBands.contains(FrequencyBand.TWO)) {
            bandSelectionBehaviourCombobox.getItems().addAll(BandSelectionBehaviour.PREFER_2_4GHz, BandSelectionBehaviour.ONLY_2_4GHz);
        }
        if (supportedFrequencyBands.contains(FrequencyBand.FIVE)) {
            bandSelectionBehaviourCombobox.getItems().addAll(BandSelectionBehaviour.PREFER_5GHz, BandSelectionBehaviour.ONLY_5GHz);
        }
        if (supportedFrequencyBands.contains(FrequencyBand.SIX)) {
            bandSelectionBehaviourCombobox.getItems().addAll(BandSelectionBehaviour.PREFER_6GHz, BandSelectionBehaviour.ONLY_6GHz);
        }
        // Sorting by enum ordinal keeps the list in declaration order whatever order the bands
        // were added in.
        bandSelectionBehaviourCombobox.getItems().sort(Comparator.comparingInt(Enum::ordinal));
        bandSelectionBehaviourCombobox.getSelectionModel().select(currentDeviceProfile.getBandSelectionBehaviour());
    }

    /**
     * Labels UNDEFINED with the localized default text, the three prefer values with the "Prefer"
     * text and the three only values with the "Require" text, each followed by the band suffix.
     */
    private ListCell<BandSelectionBehaviour> createBandSelectionBehaviourListCell() {
        return new ListCell<BandSelectionBehaviour>() {
            @Override
            public void updateItem(BandSelectionBehaviour item, boolean empty) {
                super.updateItem(item, empty);
                if (item != null) {
                    String bandSuffix = getBandSuffix(item);
                    if (item.equals(BandSelectionBehaviour.UNDEFINED)) {
                        setText(Messages.getString("BandSelectionBehaviour.Default"));
                    } else if (item.equals(BandSelectionBehaviour.PREFER_2_4GHz)
                        || item.equals(BandSelectionBehaviour.PREFER_5GHz)
                        || item.equals(BandSelectionBehaviour.PREFER_6GHz)) {
                        setText(Messages.getString("BandSelectionBehaviour.Prefer") + bandSuffix);
                    } else if (item.equals(BandSelectionBehaviour.ONLY_2_4GHz)
                        || item.equals(BandSelectionBehaviour.ONLY_5GHz)
                        || item.equals(BandSelectionBehaviour.ONLY_6GHz)) {
                        setText(Messages.getString("BandSelectionBehaviour.Require") + bandSuffix);
                    }
                }
            }
        };
    }

    /**
     * The leading space lets the suffix be appended directly to a label. Example: PREFER_5GHz or
     * ONLY_5GHz gives " " plus FrequencyBand.FIVE.describe(); a value that names no band gives
     * just " ".
     */
    static String getBandSuffix(BandSelectionBehaviour item) {
        String bandSuffix = " ";
        if (item.equals(BandSelectionBehaviour.PREFER_2_4GHz) || item.equals(BandSelectionBehaviour.ONLY_2_4GHz)) {
            bandSuffix += FrequencyBand.TWO.describe();
        } else if (item.equals(BandSelectionBehaviour.PREFER_5GHz) || item.equals(BandSelectionBehaviour.ONLY_5GHz)) {
            bandSuffix += FrequencyBand.FIVE.describe();
        } else if (item.equals(BandSelectionBehaviour.PREFER_6GHz) || item.equals(BandSelectionBehaviour.ONLY_6GHz)) {
            bandSuffix += FrequencyBand.SIX.describe();
        }
        return bandSuffix;
    }

    /**
     * Made per band before a model exists, so it reads the current profile only when the text
     * changes. Text the shared format cannot parse leaves the profile unchanged; a parsed value is
     * stored only when it differs from the stored offset.
     */
    private ChangeListener<? super String> createTextFieldChangeListener(FrequencyBand frequencyBand) {
        return (observable, oldValue, newValue) -> {
            // parse with the localized decimal format
            Optional<Double> doubleFromstring = NumberParser.parseDouble(newValue, decimalFormat);
            if (doubleFromstring.isPresent() && model.getCurrentDeviceProfile().get().getOffset(frequencyBand) != doubleFromstring.get()) {
                model.getCurrentDeviceProfile().get().setOffset(frequencyBand, doubleFromstring.get());
            }
        };
    }

    /**
     * The argument is the profile's editability: for a read-only profile, delete, technology,
     * bandwidth, MIMO and all offset fields are disabled and the name cannot be typed. The band
     * selection box is handled in adjustAvailableSelections instead.
     */
    private void setComponentsStatus(boolean componentStatus) {
        boolean buttonStatus = !componentStatus;
        deleteProfileButton.setDisable(buttonStatus);
        technologyCombobox.setDisable(buttonStatus);
        supportedBandwidthCombobox.setDisable(buttonStatus);
        mimoCombobox.setDisable(buttonStatus);
        offsetFieldMap.values().forEach(offsetField -> offsetField.setDisable(buttonStatus));
        deviceProfileCombobox.setEditable(!buttonStatus);
    }

    /**
     * Pushes the profile's values into each control only where they differ, and for the option
     * boxes only when the value is among the current items, so the value listeners find the
     * profile unchanged and write nothing. It ends with adjustAvailableSelections so the choices
     * fit the profile's technology.
     */
    private void resetDialogValues(DeviceProfile newProfile) {
        if (deviceProfileCombobox.getValue() == null && newProfile != null
            || deviceProfileCombobox.getValue() != null && !deviceProfileCombobox.getValue().equals(newProfile)) {
            deviceProfileCombobox.setValue(newProfile);
        }
        if (technologyCombobox.getValue() == null
            || !technologyCombobox.getValue().equals(newProfile.getTechnology()) && technologyCombobox.getItems().contains(newProfile.getTechnology())) {
            technologyCombobox.setValue(newProfile.getTechnology());
        }
        if (supportedBandwidthCombobox.getValue() == null
            || !supportedBandwidthCombobox.getValue().equals(newProfile.getSupportedBandwidth()) && supportedBandwidthCombobox.getItems().contains(newProfile.getSupportedBandwidth())) {
            supportedBandwidthCombobox.setValue(newProfile.getSupportedBandwidth());
        }
        if (mimoCombobox.getValue() == null
            || !mimoCombobox.getValue().equals(newProfile.getMimo()) && mimoCombobox.getItems().contains(newProfile.getMimo())) {
            mimoCombobox.setValue(newProfile.getMimo());
        }
        FrequencyBand.KNOWN_VALUES.forEach(frequencyBand -> {
            TextField offsetField = offsetFieldMap.get(frequencyBand);
            if (offsetField.getText() == null || !offsetField.getText().equals(Double.toString(newProfile.getOffset(frequencyBand)))) {
                offsetField.setText(decimalFormat.format(newProfile.getOffset(frequencyBand)));
            }
        });
        adjustAvailableSelections();
    }

    /**
     * Replaces the items and keeps the previous selection when it is still offered, otherwise
     * selects the first item. Example: a profile stored with BW_80 and a list that ends at BW_40
     * gets the first listed bandwidth, and the box's listener writes that value into the profile.
     */
    private <T> void adjustComboboxContent(ComboBox<Object> comboBox, List<T> items, T previousSelection) {
        comboBox.getItems().clear();
        comboBox.getItems().addAll(items);
        if (comboBox.getItems().contains(previousSelection)) {
            comboBox.setValue(previousSelection);
        } else {
            comboBox.setValue(comboBox.getItems().get(0));
        }
    }

    /**
     * Sorts technologies into three groups: N_24 and N_BOTH get bandwidths up to BW_40 and MIMO
     * from createMimoDefinitions(4); AC, AX, AX_6GHZ and BE get the full lists; any other
     * technology has MIMO, bandwidth and band selection disabled. The first two groups only enable
     * controls for editable profiles; disabling for read-only profiles is left to
     * setComponentsStatus.
     */
    private void adjustAvailableSelections() {
        DeviceProfile currentDeviceProfile = model.getCurrentDeviceProfile().get();
        boolean currentEditStatus = currentDeviceProfile.isEditable();
        // band selection behaviour can only be changed for editable profiles
        bandSelectionBehaviourCombobox.setDisable(!currentEditStatus);
        if (currentDeviceProfile.getTechnology().equals(DeviceProfileTechnology.N_24)
            || currentDeviceProfile.getTechnology().equals(DeviceProfileTechnology.N_BOTH)) {
            if (currentEditStatus) {
                mimoCombobox.setDisable(false);
                supportedBandwidthCombobox.setDisable(false);
            }
            adjustComboboxContent(supportedBandwidthCombobox, ChannelBandwidth.getOrderedUpTo(ChannelBandwidth.BW_40),
                    currentDeviceProfile.getSupportedBandwidth());
            adjustComboboxContent(mimoCombobox, model.createMimoDefinitions(4), currentDeviceProfile.getMimo());
        } else if (currentDeviceProfile.getTechnology().equals(DeviceProfileTechnology.AC)
            || currentDeviceProfile.getTechnology().equals(DeviceProfileTechnology.AX)
            || currentDeviceProfile.getTechnology().equals(DeviceProfileTechnology.AX_6GHZ)
            || currentDeviceProfile.getTechnology().equals(DeviceProfileTechnology.BE)) {
            if (currentEditStatus) {
                mimoCombobox.setDisable(false);
                supportedBandwidthCombobox.setDisable(false);
            }
            adjustComboboxContent(supportedBandwidthCombobox, model.getChannelBandwidthList(), currentDeviceProfile.getSupportedBandwidth());
            adjustComboboxContent(mimoCombobox, model.getMimoList(), currentDeviceProfile.getMimo());
        } else {
            // Setting the first entries here fires the value listeners, which store them in the
            // profile, so the getters passed to adjustComboboxContent below already return these
            // first entries.
            mimoCombobox.setDisable(true);
            mimoCombobox.setValue(model.getMimoList().get(0));
            supportedBandwidthCombobox.setDisable(true);
            supportedBandwidthCombobox.setValue(model.getChannelBandwidthList().get(0));
            bandSelectionBehaviourCombobox.setDisable(true);
            adjustComboboxContent(supportedBandwidthCombobox, model.getChannelBandwidthList(), currentDeviceProfile.getSupportedBandwidth());
            adjustComboboxContent(mimoCombobox, model.getMimoList(), currentDeviceProfile.getMimo());
        }

        // Offset rows are only hidden, not cleared; a hidden band's offset stays in the profile.
        Set<FrequencyBand> supportedFrequencyBands = currentDeviceProfile.getTechnology().getSupportedFrequencyBands();
        offset24Label.setVisible(supportedFrequencyBands.contains(FrequencyBand.TWO));
        offset24HBox.setVisible(supportedFrequencyBands.contains(FrequencyBand.TWO));
        offset5Label.setVisible(supportedFrequencyBands.contains(FrequencyBand.FIVE));
        offset5HBox.setVisible(supportedFrequencyBands.contains(FrequencyBand.FIVE));
        offset6Label.setVisible(supportedFrequencyBands.contains(FrequencyBand.SIX));
        offset6HBox.setVisible(supportedFrequencyBands.contains(FrequencyBand.SIX));
        adjustBandSelectionBehaviourComboBoxItems(currentDeviceProfile);
    }

    /**
     * Stores the chosen profile on the area item being edited when it differs from the item's
     * profile; nothing happens when the dialog has no such item.
     */
    private void updateDeviceProfileSelection() {
        if (model.getCurrentUserDefinedAreaItem().isPresent() && !model.getCurrentUserDefinedAreaItem().get().getDeviceProfile().equals(model.getCurrentDeviceProfile().get())) {
            model.getCurrentUserDefinedAreaItem().get().setDeviceProfile(model.getCurrentDeviceProfile().get());
        }
    }
}
