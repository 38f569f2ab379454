/*
 * Builds the JavaFX controls for editing one simulated radio of an access point and keeps them in
 * step with the radio. The controls cover band and channel, transmit power with its EIRP, antenna
 * height, antenna type and tilt, and, for WLAN radios only, spatial streams and short guard
 * interval. User edits flow through runUndoableStateChange, which wraps each change in an
 * AtomicOperationCommand and records it in the command history. The update…FromModel methods push
 * the radio's state back into the controls from a copy, with the updatingViewFromModel flag raised
 * so that listeners fired by those setters record no command. createBox lays the controls out, and
 * the owning AccessPointEditView is called back after changes that affect its other parts.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.antennas.swing.AntennaShapeFactory;
import com.sellenia.commons.math.Numbers;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointEditView;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerViewFXController;
import com.sellenia.sitesurvey.ui.accesspoint.antenna.AntennaTiltView;
import com.sellenia.sitesurvey.ui.accesspoint.list.RadioBandChannelState;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.DoubleTextField;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class RadioEditView {
    /**
     * Prefix of the per-band type name built by
     * createAntennaSelectionComboboxTypeNameForFrequencyBand and handed to the antenna combo box
     * data.
     */
    public static final String ANTENNA_SELECTION_COMBOBOX_TYPE_NAME = "antennaSelection";
    public static final int ANTENNA_SELECTION_COMBOBOX_WIDTH = 230;
    public static final int ANTENNA_SELECTION_COMBOBOX_HEIGHT = 22;
    /**
     * Preferred width shared by the transmit power field, the height field and the spatial streams
     * combo box.
     */
    public static final double VALUE_EDIT_COMPONENT_WIDTH = 50.0;
    /**
     * Width and height of the gain pattern graphic painted beside each antenna in the selection
     * menu.
     */
    public static final double ANTENNA_PATTERN_GRAPHIC_SIZE = 40.0;
    public static final double ANTENNA_SELECTION_COMBOBOX_ITEM_LABEL_MAX_WIDTH = 300.0;
    /**
     * Horizontal gap in createBox between the band grid and the antenna grid.
     */
    public static final int RADIO_BOX_SIDES_GAP = 30;

    /**
     * The radio being edited in place; commands mutate this instance, while view refreshes read
     * copies made with copyWithId.
     */
    final SimulatedRadio<?, ?> radio;
    private final CommandHistory commandExecutor;
    private final AccessPointEditor accessPointService;
    private final PowerUnitSetting txPowerUnitSelection;
    private final LengthUnitSetting lengthUnitSelection;
    /**
     * Raised while model values are pushed into controls; runUndoableStateChange returns without
     * recording anything while it is true, so listeners triggered by programmatic setters do not
     * create commands.
     */
    private boolean updatingViewFromModel;
    private final BandChannelSelection bandChannelSelection;
    private final DoubleTextField txPowerTextField;
    private final Label txPowerEIRPLabel;
    private final DoubleTextField antennaHeightTextField;
    private final Label antennaHeightTitleLabel;
    private final AntennaTiltView antennaTiltView;
    /**
     * Present only when the radio is a WLAN radio; for other radios all four optionals are empty,
     * so createBox skips their rows.
     */
    private final Optional<Label> spatialStreamsLabel;
    private final Optional<ComboBox<Integer>> spatialStreamsComboBox;
    private final Optional<Label> shortGuardIntervalLabel;
    private final Optional<CheckBox> shortGuardIntervalCheckBox;
    private final VBox txPowerRow;
    private final HBox txPowerValueRow;
    private final HBox antennaHeightRow;
    private final HBox selectedAntennaRow;

    private final Label antennaTiltLabel;
    private final Label antennaLabel;
    private final AccessPointEditView apEditView;

    /**
     * Appends frequencyBand.describe() to the prefix, so antenna combo boxes for different bands
     * get distinct type names.
     */
    public static String createAntennaSelectionComboboxTypeNameForFrequencyBand(FrequencyBand frequencyBand) {
        return ANTENNA_SELECTION_COMBOBOX_TYPE_NAME + frequencyBand.describe();
    }

    /**
     * Fields, labels and rows are created first, then the band/channel selection, tilt view and
     * WLAN-only controls. The antenna combo box is built after those, and updateViewFromModel runs
     * last so the initial values are filled in with the guard flag raised.
     */
    public RadioEditView(SimulatedRadio<?, ?> radio,
                         CommandHistory commandExecutor,
                         AccessPointEditor accessPointService,
                         AntennaTypeRepository antennaTypeRepository,
                         LengthUnitSetting lengthUnitSelection,
                         PowerUnitSetting txPowerUnitSelection,
                         RegulatoryDomainSelection regulatoryDomainSelection,
                         SystemSettings systemSettings,
                         AccessPointEditView apEditView) {
        this.radio = radio;
        this.commandExecutor = commandExecutor;
        this.accessPointService = accessPointService;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.lengthUnitSelection = lengthUnitSelection;
        Label txPowerLabel = SimulatedRadioHelper.createTxPowerLabel(false);
        txPowerLabel.setPadding(new Insets(0));
        // Small label under the transmit power title; its text and tooltip are set in
        // updateTxPowerComponentsFromModel.
        txPowerEIRPLabel = new Label();
        txPowerEIRPLabel.setStyle("-fx-font-size: 8;");
        txPowerEIRPLabel.setPadding(new Insets(0));
        txPowerTextField = createTxPowerTextField();
        Label txPowerUnitLabel = SimulatedRadioHelper.createTxPowerUnitLabel(txPowerUnitSelection);
        antennaHeightTextField = createAntennaHeightTextField();
        antennaHeightTitleLabel = SimulatedRadioHelper.createAntennaHeightLabel(false);
        Label heightUnitLabel = SimulatedRadioHelper.createHeightUnitLabel(lengthUnitSelection);

        txPowerRow = new VBox();
        txPowerRow.setAlignment(Pos.CENTER_LEFT);
        txPowerRow.getChildren().setAll(
                txPowerLabel,
                txPowerEIRPLabel
        );
        txPowerValueRow = new HBox(10.0);
        txPowerValueRow.setAlignment(Pos.CENTER_LEFT);
        txPowerValueRow.getChildren().setAll(
                txPowerTextField,
                txPowerUnitLabel
        );
        antennaHeightRow = new HBox(10.0);
        antennaHeightRow.setAlignment(Pos.CENTER_LEFT);
        antennaHeightRow.getChildren().setAll(
                antennaHeightTextField,
                heightUnitLabel
        );
        // Starts empty; updateAntennaSelectionComponent replaces its child with a fresh combo box
        // every time it runs.
        selectedAntennaRow = new HBox(10);
        selectedAntennaRow.setAlignment(Pos.CENTER_LEFT);

        this.apEditView = apEditView;
        antennaTiltLabel = SimulatedRadioHelper.createTiltLabel();
        antennaLabel = SimulatedRadioHelper.createAntennaLabel();

        // Reacts to a new band/channel or enabled state. The band comparison is made before the
        // command runs, because afterwards radio.getFrequencyBand() already returns the new band.
        bandChannelSelection = createBandChannelSelection(regulatoryDomainSelection, radioBandChannelState -> {
            boolean frequencyBandChanged = !radioBandChannelState.getBandChannel().getChannel().getFrequencyBand().equals(radio.getFrequencyBand());
            runUndoableStateChange(() -> {
                // WLAN radios get band, channel and enabled state through the helper that also
                // checks antenna and transmit power validity; Bluetooth radios only take the
                // enabled state.
                if (radio.isWlanRadio()) {
                    SimulatedRadioHelper.setBandChannelWithAntennaAndTxPowerValidityCheck((SimulatedWifiRadio) radio,
                            radioBandChannelState.getBandChannel(), radioBandChannelState.isRadioEnabled(), txPowerUnitSelection);
                } else if (radio.isBluetooth()) {
                    SimulatedRadioHelper.setEnabledStateFor((SimulatedBleRadio) radio, radioBandChannelState.isRadioEnabled(),
                            txPowerUnitSelection);
                }
            });
            // The refresh reads a copy with a fresh ID rather than the live radio; transmit power
            // is refreshed because the helper call above also takes the power unit and may leave a
            // different value.
            SimulatedRadio<?, ?> copiedRadio = (SimulatedRadio<?, ?>) radio.copyWithId(new ID());
            updateTxPowerComponentsFromModel(copiedRadio);
            if (copiedRadio.isWlanRadio()) {
                updateShortGuardIntervalAndSpatialStreamsFromModel(((SimulatedWifiRadio) copiedRadio));
            }

            // The antenna list and tilt view depend on the band: moving to a channel on another
            // band rebuilds the combo box with the external antennas applicable to that band.
            if (frequencyBandChanged) {
                updateTiltViewFromModel(copiedRadio);
                updateAntennaSelectionComponent(antennaTypeRepository, systemSettings);
            }
        });

        antennaTiltView = new AntennaTiltView(radio, false);
        // Each tilt change in the view becomes one undoable command via updateRadioTiltAngle.
        antennaTiltView.addUpdateListener(() -> updateRadioTiltAngle(antennaTiltView.getTiltAngle()));

        if (radio.isWlanRadio()) {
            SimulatedWifiRadio wifiRadio = (SimulatedWifiRadio) radio;
            spatialStreamsLabel = Optional.of(SimulatedRadioHelper.createSpatialStreamsLabel());
            // Offers the range from 1 to the band's maximum spatial stream count, starts at 1, and
            // records a command calling setSpatialStreamCount on each non-null selection.
            spatialStreamsComboBox = Optional.of(createComboBox(
                    Numbers.inclusiveRange(1, (wifiRadio.getWlanBand().getMaximumSpatialStreamCount())),
                    1, wifiRadio::setSpatialStreamCount));
            shortGuardIntervalLabel = Optional.of(SimulatedRadioHelper.createShortGuardIntervalLabel());
            // The check box writes through setShortGuardInterval on the live WLAN radio.
            shortGuardIntervalCheckBox = Optional.of(createCheckBox(wifiRadio::setShortGuardInterval));
        } else {
            spatialStreamsLabel = Optional.empty();
            spatialStreamsComboBox = Optional.empty();
            shortGuardIntervalCheckBox = Optional.empty();
            shortGuardIntervalLabel = Optional.empty();
        }
        // Needs radio, antennaTiltView and the other fields assigned, since its selection listener
        // calls updateViewFromModel.
        updateAntennaSelectionComponent(antennaTypeRepository, systemSettings);
        updateViewFromModel();
    }

    /**
     * Internal antennas and Bluetooth antennas offer only the current antenna type as a single
     * choice. Other radios offer the repository's external Wi-Fi antennas applicable to the
     * radio's current band. Each call builds a new model, listener and combo box and swaps it into
     * selectedAntennaRow.
     */
    private void updateAntennaSelectionComponent(AntennaTypeRepository antennaTypeRepository, SystemSettings systemSettings) {
        final BaseObjectSelection antennaSelection;
        if (radio.getAntennaType().getApCoupling().equals(AntennaType.ApCouplingType.INTERNAL_ANTENNA)
                || radio.getAntennaType().getAntennaTechnology().isBluetooth()) {
            antennaSelection = new BaseObjectSelection(Collections.singletonList(radio.getAntennaType()));
        } else {
            antennaSelection = new BaseObjectSelection(
                antennaTypeRepository.getApplicableExternalWifiAntennasForBand(radio.getFrequencyBand()));
        }
        // Marks the current antenna before the listener is attached, so this initial selection
        // does not trigger a change command.
        antennaSelection.select(radio.getAntennaType());
        @SuppressWarnings({"unchecked", "rawtypes"})
        ObjectSelectionSearchableComboBoxData<AntennaType> model =
            new ObjectSelectionSearchableComboBoxData<>(antennaSelection, systemSettings,
                createAntennaSelectionComboboxTypeNameForFrequencyBand(radio.getFrequencyBand()));
        SearchableComboBoxModel<AntennaType> comboBoxModel = new SearchableComboBoxModel<>(model);
        model.selectedItemProperty().addListener((ChangeListener<AntennaType>) (observable, oldValue, newValue) -> {
            AntennaType newAntennaType = newValue;
            // The old type is captured now, before the command runs, so undo can restore it.
            SimulatedRadio<?, ?> changeRadio = radio;
            AntennaType oldType = radio.getAntennaType();
            // The command's runnable applies the new antenna. redo reapplies it only when the
            // radio does not already carry that type, and undo puts back the type captured above.
            runUndoableStateChange(new AtomicOperationCommand(() -> updateApVendorModel(changeRadio, newAntennaType)) {
                @Override
                public void redo() {
                    if (!radio.getAntennaType().equals(newAntennaType)) {
                        updateApVendorModel(changeRadio, newAntennaType);
                    }
                }
                @Override
                public void undo() {
                    updateApVendorModel(changeRadio, oldType);
                }
            });
            // The new antenna's default mounting is pushed to the access point view, then this
            // view is refreshed from the model.
            apEditView.updateMounting(Optional.of(newAntennaType.getDefaultMounting()));
            updateViewFromModel();
            // Rebuilding lets the choices follow the new coupling; for example, picking an
            // internal antenna leaves a single-item list.
            updateAntennaSelectionComponent(antennaTypeRepository, systemSettings);
            apEditView.updateApModelComboBox();
        });

        SearchableComboBox<AntennaType> comboBox = SearchableComboBox.create(comboBoxModel, ANTENNA_SELECTION_COMBOBOX_WIDTH, ANTENNA_SELECTION_COMBOBOX_HEIGHT);
        comboBox.setMenuItemLabelMaxWidth(ANTENNA_SELECTION_COMBOBOX_ITEM_LABEL_MAX_WIDTH);
        // Each menu item shows both gain planes of that antenna at 40 by 40, drawn in the current
        // theme's text color.
        comboBox.setMenuItemLabelGraphicPainter((antennaType) -> AntennaShapeFactory.paintedGainsBothPlanes(
                new Dimension2D(ANTENNA_PATTERN_GRAPHIC_SIZE, ANTENNA_PATTERN_GRAPHIC_SIZE),
                0, antennaType, true, true,
                JavaFXStyle.getCurrentTheme().getTextColor()));
        selectedAntennaRow.getChildren().setAll(comboBox.getNode());
    }

    /**
     * Reads the owner's vendor model before the antenna changes, then sets the antenna, which also
     * updates the owner's vendor model. The owner and its vendor model Optional must be present,
     * or get() throws, and the radio must be a SimulatedWifiRadio, or the cast fails.
     */
    void updateApVendorModel(SimulatedRadio<?, ?> changeRadio, AntennaType newAntennaType) {
        AccessPointVendorModel prevAPVendorModel = changeRadio.getOwner().getApVendorModel().get();
        ((SimulatedWifiRadio) changeRadio).setAntennaAndUpdateOwnerApVendorModel(newAntennaType);
        // Keep the service's access point in sync when it had the same vendor model
        if (prevAPVendorModel.equals(accessPointService.getSimulatedAccessPoint().getApVendorModel().get())) {
            accessPointService.getSimulatedAccessPoint().setApVendorModel(radio.getOwner().getApVendorModel());
        }
    }

    /**
     * The value is committed only when the field loses focus, not on each keystroke. The helper
     * records the change through the command executor itself, so the updatingViewFromModel guard
     * is not consulted here. Band/channel and power controls are then reread from a copy to show
     * what the model now holds.
     */
    private DoubleTextField createTxPowerTextField() {
        DoubleTextField field = SimulatedRadioHelper.createTxPowerTextField(radio, txPowerUnitSelection.getTxPowerUnit());
        field.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (!newValue) {
                double value = field.getValue();
                SimulatedRadioHelper.updateTxPowerFromDoubleTextField(radio, commandExecutor, txPowerUnitSelection, value);
                SimulatedRadio<?, ?> copiedRadio = (SimulatedRadio<?, ?>) radio.copyWithId(new ID());
                updateBandChannelComponentsFromModel(copiedRadio);
                updateTxPowerComponentsFromModel(copiedRadio);
            }
        });
        // Right-aligned numeric entry, sized like the other value editors.
        field.setAlignment(Pos.CENTER_RIGHT);
        field.setPrefWidth(VALUE_EDIT_COMPONENT_WIDTH);
        return field;
    }

    /**
     * Starts with the radio's height converted to the selected length unit and commits on focus
     * loss through the helper. apEditView.updateRadioHeights then refreshes heights shown
     * elsewhere in the access point view.
     */
    private DoubleTextField createAntennaHeightTextField() {
        DoubleTextField field = SimulatedRadioHelper.createHeightTextField(
                SimulatedRadioHelper.getAntennaHeightDoubleValue(radio, lengthUnitSelection), lengthUnitSelection);
        field.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (!newValue) {
                double value = field.getValue();
                SimulatedRadioHelper.updateAntennaHeight(radio, commandExecutor, lengthUnitSelection, value);
                apEditView.updateRadioHeights();
            }
        });
        field.setAlignment(Pos.CENTER_RIGHT);
        field.setPrefWidth(VALUE_EDIT_COMPONENT_WIDTH);
        return field;
    }


    /**
     * One command sets the tilt on this radio and, when the owner exists and has its antennas
     * linked, on every other radio of that owner, so a single undo reverts all of them. The access
     * point view then refreshes its tilt views.
     */
    private void updateRadioTiltAngle(double tiltAngle) {
        runUndoableStateChange(() -> {
            radio.setAntennaTilt(tiltAngle);
            if (radio.getOwner() != null && radio.getOwner().isAntennasLinked()) {
                radio.getOwner().getSimulatedRadios()
                            .forEach(otherRadio -> {
                                if (!otherRadio.equals(radio)) {
                                    otherRadio.setAntennaTilt(tiltAngle);
                                }
                            });
            }
        });
        apEditView.updateTiltViews();
    }

    /**
     * The selection's update listener forwards the currently selected band/channel state to the
     * consumer given by the constructor.
     */
    private BandChannelSelection createBandChannelSelection(RegulatoryDomainSelection regulatoryDomainSelection,
                                                           Consumer<RadioBandChannelState> radioBandChannelStateConsumer) {
        BandChannelSelection bandChannelSelection = new BandChannelSelection(
                radio, regulatoryDomainSelection, true, true);
        bandChannelSelection.addUpdateListener(() -> radioBandChannelStateConsumer.accept(bandChannelSelection.getSelectedBandChannel()));
        return bandChannelSelection;
    }

    /**
     * Uses onAction rather than a selected-property listener: JavaFX fires onAction for user
     * clicks but not for setSelected, so refreshes of the check box never record a command.
     */
    private CheckBox createCheckBox(Consumer<Boolean> consumer) {
        CheckBox checkBox = new CheckBox();
        checkBox.setPadding(AccessPointEditView.CHECKBOX_PADDING);
        checkBox.setOnAction(event -> runUndoableStateChange(() -> consumer.accept(checkBox.isSelected())));
        return checkBox;
    }



    private void runUndoableStateChange(Runnable action) {
        runUndoableStateChange(new AtomicOperationCommand(action));
    }

    /**
     * Skips silently during view refreshes. A CommandException is rethrown unchecked, so a failing
     * command surfaces as a RuntimeException to the caller.
     */
    private void runUndoableStateChange(AtomicOperationCommand atomicOperationCommand) {
        if (updatingViewFromModel) {
            return;
        }
        try {
            commandExecutor.executeAndRecord(atomicOperationCommand);
        } catch (CommandException e) {
            throw new RuntimeException("Programming error", e);
        }
    }

    /**
     * All controls are refreshed from one copy of the radio. The finally block lowers the flag
     * even if a refresh throws, so later user edits are not silently dropped.
     */
    private void updateViewFromModel() {
        updatingViewFromModel = true;
        SimulatedRadio<?, ?> copiedRadio = (SimulatedRadio<?, ?>) radio.copyWithId(new ID());
        try {
            updateBandChannelComponentsFromModel(copiedRadio);
            updateTxPowerComponentsFromModel(copiedRadio);
            if (copiedRadio.isWlanRadio()) {
                updateShortGuardIntervalAndSpatialStreamsFromModel((SimulatedWifiRadio) copiedRadio);
            }
            updateHeightFromModel(copiedRadio);
            updateTiltViewFromModel(copiedRadio);
        } finally {
            updatingViewFromModel = false;
        }
    }

    private void updateBandChannelComponentsFromModel(SimulatedRadio<?, ?> copiedRadio) {
        // Non-WLAN radios have no band/channel of their own here, so BandChannel.UNKNOWN is passed
        // along with their enabled state and technology.
        RadioBandChannelState bandChannelState =
                RadioBandChannelState.create(copiedRadio.isRadioEnabled(), copiedRadio.getRadioTechnology(),
                        copiedRadio.isWlanRadio() ? ((WifiRadio) copiedRadio).getBandChannel() : BandChannel.UNKNOWN);

        bandChannelSelection.setBandChannel(bandChannelState);
    }

    private void updateTxPowerComponentsFromModel(SimulatedRadio<?, ?> copiedRadio) {
        // The EIRP label is computed from the transmit power in dBm and the antenna type; the
        // field itself shows the rounded power in the selected unit.
        txPowerEIRPLabel.setText("(EIRP: " + TransmitPowerViewFXController.calculateEIRP(
                copiedRadio.getTransmitPower().dBmValue(), copiedRadio.getAntennaType()) + " dBm)");
        txPowerEIRPLabel.setTooltip(new Tooltip(SimulatedRadioHelper.createEIRPTooltipString(copiedRadio, txPowerUnitSelection.getTxPowerUnit())));
        // Transmit power cannot be edited while the radio is disabled.
        txPowerTextField.setDisable(!copiedRadio.isRadioEnabled());
        txPowerTextField.setValue(SimulatedRadioHelper.getRoundedTxPowerDoubleValue(copiedRadio, txPowerUnitSelection.getTxPowerUnit()));
    }

    /**
     * Only valid for WLAN radios, since it calls get() on the WLAN-only optionals.
     */
    private void updateShortGuardIntervalAndSpatialStreamsFromModel(SimulatedWifiRadio copiedRadio) {
        // Safe outside the flag because setSelected does not fire the check box's onAction.
        shortGuardIntervalCheckBox.get().setSelected(copiedRadio.isShortGuardInterval());
        // The previous flag value is saved and restored rather than reset to false, so this works
        // both inside updateViewFromModel and when called alone from the band/channel listener.
        boolean wasUpdating = updatingViewFromModel;
        updatingViewFromModel = true;
        try {
            // Replacing the items can clear the selection and then select a value, both firing the
            // combo box listener, which is why the flag is raised here.
            spatialStreamsComboBox.get().setItems(FXCollections.observableArrayList(Numbers.inclusiveRange(1,
                    (copiedRadio.getWlanBand().getMaximumSpatialStreamCount()))));
            // Integer.valueOf forces the select(T) overload instead of select(int index): a count
            // of 2 selects the item 2, not the item at index 2, which would be 3.
            spatialStreamsComboBox.get().getSelectionModel().select(Integer.valueOf(copiedRadio.getSpatialStreamCount()));
        } finally {
            updatingViewFromModel = wasUpdating;
        }
        // The stream and guard interval controls are shown only for an enabled radio whose WLAN
        // band is at least N; otherwise all four are hidden but keep their grid rows.
        boolean visible = copiedRadio.isRadioEnabled() && copiedRadio.getBandChannel().getBand().isAtLeast(WlanBand.N);
        shortGuardIntervalCheckBox.get().setVisible(visible);
        shortGuardIntervalLabel.get().setVisible(visible);
        spatialStreamsComboBox.get().setVisible(visible);
        spatialStreamsLabel.get().setVisible(visible);
    }

    /**
     * Public so the access point view can push a radio state, normally a copy, into the tilt view.
     */
    public void updateTiltViewFromModel(SimulatedRadio<?, ?> copiedRadio) {
        antennaTiltView.updateRadio(copiedRadio);
    }

    /**
     * Converts the radio's antenna height into the selected length unit before showing it.
     */
    public void updateHeightFromModel(SimulatedRadio<?, ?> copiedRadio) {
        antennaHeightTextField.setValue(SimulatedRadioHelper.getAntennaHeightDoubleValue(copiedRadio, lengthUnitSelection));
    }

    private <T> ComboBox<T> createComboBox(List<T> items, T initialValue, Consumer<T> consumer) {
        ComboBox<T> comboBox = new ComboBox<>();
        // Generic combo box with the project's narrow style, used here for spatial streams.
        JavaFXStyle.styleComboBox(comboBox, "narrowed-combo-box");

        comboBox.setItems(FXCollections.observableArrayList(items));
        comboBox.getSelectionModel().select(initialValue);
        comboBox.getSelectionModel().selectedItemProperty().addListener((ChangeListener<T>) (observable, oldValue, newValue) -> {
            // Null selections, such as those seen while items are replaced, are ignored instead of
            // being passed to the consumer.
            if (newValue != null) {
                runUndoableStateChange(() -> consumer.accept(newValue));
            }
        });
        comboBox.setPrefWidth(VALUE_EDIT_COMPONENT_WIDTH);
        return comboBox;
    }

    public BandChannelSelection getBandChannelSelection() {
        return bandChannelSelection;
    }

    public Node getTxPowerLabelRow() {
        return txPowerRow;
    }

    public Node getTxPowerValueRow() {
        return txPowerValueRow;
    }

    public Node getAntennaHeightLabel() {
        return antennaHeightTitleLabel;
    }

    public TextField getAntennaHeightTextField() {
        return antennaHeightTextField;
    }

    public Node getAntennaHeightValueRow() {
        return antennaHeightRow;
    }

    public Optional<Label> getSpatialStreamsLabel() {
        return spatialStreamsLabel;
    }

    public Optional<ComboBox<Integer>> getSpatialStreamsComboBox() {
        return spatialStreamsComboBox;
    }

    public Optional<Label> getShortGuardIntervalLabel() {
        return shortGuardIntervalLabel;
    }

    public Optional<CheckBox> getShortGuardIntervalCheckBox() {
        return shortGuardIntervalCheckBox;
    }

    public Node getAntennaLabel() {
        return antennaLabel;
    }

    public Node getAntennaSelection() {
        return selectedAntennaRow;
    }

    public Node getAntennaTiltLabel() {
        return antennaTiltLabel;
    }

    public AntennaTiltView getAntennaTiltView() {
        return antennaTiltView;
    }

    /**
     * Detaches this view's tilt listeners so a discarded view no longer records tilt commands for
     * the radio.
     */
    public void dispose() {
        antennaTiltView.removeAllUpdateListeners();
    }

    /**
     * Builds a vertical box whose band grid has fixed columns of 90 and 85 holding index, band,
     * optional channel, power, height and the WLAN-only rows. Beside it, the antenna grid either
     * stacks an "antenna / tilt" header, the combo box and the tilt view in one column when
     * separateAntennaTilt is set, or pairs labels with controls in a 50-wide column.
     */
    public Pane createBox(int index, boolean isUnboundAccessPoint, boolean separateAntennaTilt) {
        VBox box = new VBox(5.0);
        box.setAlignment(Pos.TOP_LEFT);
        Label indexLabel = SimulatedRadioHelper.createRadioIndexLabel(index, isUnboundAccessPoint);
        box.getChildren().add(indexLabel);

        HBox bandAndAntennaTiltViewRow = new HBox(RADIO_BOX_SIDES_GAP);
        bandAndAntennaTiltViewRow.setAlignment(Pos.TOP_LEFT);

        box.getChildren().add(bandAndAntennaTiltViewRow);
        GridPane bandGrid = new GridPane();
        bandGrid.setHgap(5.0);
        bandGrid.setVgap(5.0);

        bandAndAntennaTiltViewRow.getChildren().add(bandGrid);
        bandGrid.getColumnConstraints().addAll(
                new ColumnConstraints(90),
                new ColumnConstraints(85)
        );
        // The band/channel node stretches horizontally within its cell but keeps its own height.
        GridPane.setFillWidth(getBandChannelSelection().getNode(), true);
        GridPane.setFillHeight(getBandChannelSelection().getNode(), false);
        int gridRow = 0;
        // Rows are numbered by a running counter so that optional rows leave no gaps.
        bandGrid.addRow(gridRow++, indexLabel);
        BandChannelSelection bandChannelSelection = getBandChannelSelection();
        bandGrid.addRow(gridRow++, SimulatedRadioHelper.createBandLabel(), bandChannelSelection.getBandNode());
        // The channel row is added only when the selection provides a channel control.
        if (bandChannelSelection.getChannelNode() != null) {
            bandGrid.addRow(gridRow++, SimulatedRadioHelper.createChannelLabel(), bandChannelSelection.getChannelNode());
        }
        bandGrid.addRow(gridRow++, getTxPowerLabelRow(), getTxPowerValueRow());
        bandGrid.addRow(gridRow++, getAntennaHeightLabel(), getAntennaHeightValueRow());
        // Both label and control must be present, which for this view means a WLAN radio.
        if (getSpatialStreamsLabel().isPresent() && getSpatialStreamsComboBox().isPresent()) {
            bandGrid.addRow(gridRow++, getSpatialStreamsLabel().get(), getSpatialStreamsComboBox().get());
        }
        if (getShortGuardIntervalLabel().isPresent() && getShortGuardIntervalCheckBox().isPresent()) {
            bandGrid.addRow(gridRow++, getShortGuardIntervalLabel().get(), getShortGuardIntervalCheckBox().get());
        }
        GridPane antennaGrid = new GridPane();
        antennaGrid.setHgap(5.0);
        antennaGrid.setVgap(5.0);
        bandAndAntennaTiltViewRow.getChildren().add(antennaGrid);

        if (separateAntennaTilt) {
            antennaGrid.getColumnConstraints().addAll(
                    new ColumnConstraints()
            );
            int row = 0;
            HBox antennaTiltGrid = new HBox(5);
            antennaTiltGrid.getChildren().addAll(
                    getAntennaLabel(),
                    new javafx.scene.control.Label("/"),
                    getAntennaTiltLabel()
            );
            // The empty first row lines the antenna controls up with the index row of the band
            // grid.
            antennaGrid.addRow(row++, AccessPointEditView.emptyNode());
            antennaGrid.addRow(row++, antennaTiltGrid);
            antennaGrid.addRow(row++, getAntennaSelection());
            antennaGrid.addRow(row++, getAntennaTiltView().getNode());
        } else {
            antennaGrid.getColumnConstraints().addAll(
                    new ColumnConstraints(50),
                    new ColumnConstraints()
            );
            int row = 0;
            antennaGrid.addRow(row++, AccessPointEditView.emptyNode());
            antennaGrid.addRow(row++, getAntennaLabel(), getAntennaSelection());
            antennaGrid.addRow(row++, getAntennaTiltLabel(), getAntennaTiltView().getNode());
        }

        // A trailing empty node adds spacing below the radio's box.
        box.getChildren().add(AccessPointEditView.emptyNode());
        return box;
    }
}
