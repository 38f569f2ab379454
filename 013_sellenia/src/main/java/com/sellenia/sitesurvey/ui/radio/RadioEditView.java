/*
 * Builds the JavaFX controls for editing one simulated radio: band and channel, transmit power
 * with its EIRP, antenna height, tilt, antenna type and, for WLAN radios only, spatial streams and
 * short guard interval. A user edit is written to the radio on the AWT thread as a command
 * recorded in the command history. The refresh then reads the object from copyWithId with a fresh
 * ID and goes back to the JavaFX thread through Platform.runLater to update the controls from that
 * object. The updatingViewFromModel flag shuts off command recording while controls are filled
 * from the model, so their listeners do not echo the model's own values back as new commands.
 * Other radios on the access point are refreshed through the owning AccessPointEditView.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.antennas.swing.AntennaShapeFactory;
import com.sellenia.commons.math.Numbers;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointEditView;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerController;
import com.sellenia.sitesurvey.ui.accesspoint.antenna.AntennaTiltView;
import com.sellenia.sitesurvey.ui.accesspoint.list.RadioBandChannelState;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.DoubleTextField;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.CommandHistory;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.geometry.Dimension2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

import javax.swing.SwingUtilities;

/**
 * The controls are exposed through getters and placed by the caller; this class only creates them,
 * wires their listeners and keeps them in step with the radio.
 */
public class RadioEditView {
    public static final String ANTENNA_SELECTION_COMBOBOX_TYPE_NAME = "antennaSelection";
    public static final int ANTENNA_SELECTION_COMBOBOX_WIDTH = 240;
    public static final int ANTENNA_SELECTION_COMBOBOX_HEIGHT = 22;
    public static final double VALUE_EDIT_COMPONENT_WIDTH = 50.0;
    public static final double ANTENNA_PATTERN_GRAPHIC_SIZE = 50.0;
    /**
     * The radio being edited. Its changes are made on the AWT thread, and the JavaFX side mostly
     * reads values from copies of it.
     */
    final SimulatedRadio<?, ?> radio;
    private final CommandHistory commandExecutor;
    private final PowerUnitSetting txPowerUnitSelection;
    private final LengthUnitSetting lengthUnitSelection;
    /**
     * While true, runUndoableStateChange does nothing, so control listeners fired by programmatic
     * updates record no commands.
     */
    private boolean updatingViewFromModel;
    private final BandChannelSelection bandChannelSelection;
    private final DoubleTextField txPowerTextField;
    private final Label txPowerUnitLabel;
    private final Label txPowerEIRPLabel;
    private final Label txPowerTitleLabel;
    private final DoubleTextField antennaHeightTextField;
    private final Label antennaHeightTitleLabel;
    private final Label antennaHeightUnitLabel;
    private final AntennaTiltView antennaTiltView;
    /**
     * The four WLAN-only controls are present only when the radio is a WLAN radio and empty for
     * Bluetooth, so callers must check before use.
     */
    private final Optional<Label> spatialStreamsLabel;
    private final Optional<ComboBox<Integer>> spatialStreamsComboBox;
    private final Optional<Label> shortGuardIntervalLabel;
    private final Optional<CheckBox> shortGuardIntervalCheckBox;
    private final HBox txPowerRow;
    private final HBox txPowerValueRow;
    private final HBox antennaHeightRow;
    private final HBox selectedAntennaRow;
    private final Label antennaTiltLabel;
    private final Label antennaLabel;
    private AccessPointEditView apEditView;

    /**
     * Creates every control and row first, because the antenna selection and the first view
     * refresh run at the end and write into those fields.
     */
    public RadioEditView(SimulatedRadio<?, ?> radio, CommandHistory commandExecutor,
                         AntennaTypeRepository antennaTypeRepository, LengthUnitSetting lengthUnitSelection,
                         PowerUnitSetting txPowerUnitSelection,
                         RegulatoryDomainSelection regulatoryDomainSelection,
                         SystemSettings systemSettings, AccessPointEditView apEditView) {
        this.radio = radio;
        this.commandExecutor = commandExecutor;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.lengthUnitSelection = lengthUnitSelection;

        txPowerTextField = createTxPowerTextField();
        txPowerEIRPLabel = new Label();
        txPowerTitleLabel = SimulatedRadioHelper.createTxPowerLabel(false);
        txPowerUnitLabel = SimulatedRadioHelper.createTxPowerUnitLabel(txPowerUnitSelection);


        antennaHeightTextField = createAntennaHeightTextField();
        antennaHeightTitleLabel = SimulatedRadioHelper.createAntennaHeightLabel(false);
        antennaHeightUnitLabel = SimulatedRadioHelper.createHeightUnitLabel(lengthUnitSelection);


        txPowerRow = new HBox(10.0f);
        txPowerRow.setAlignment(Pos.CENTER_LEFT);
        txPowerRow.getChildren().setAll(txPowerTitleLabel,txPowerEIRPLabel);

        txPowerValueRow = new HBox(10.0f);
        txPowerValueRow.setAlignment(Pos.CENTER_LEFT);
        txPowerValueRow.getChildren().setAll(txPowerTextField,txPowerUnitLabel);

        antennaHeightRow = new HBox(10.0f);
        antennaHeightRow.setAlignment(Pos.CENTER_LEFT);
        antennaHeightRow.getChildren().setAll(antennaHeightTextField,antennaHeightUnitLabel);

        selectedAntennaRow = new HBox(10.0f);
        selectedAntennaRow.setAlignment(Pos.CENTER_LEFT);

        this.apEditView=apEditView;

        antennaTiltLabel = SimulatedRadioHelper.createTiltLabel();
        antennaLabel = SimulatedRadioHelper.createAntennaLabel();


        // The band/channel listener moves to the AWT thread, applies the change as one undoable
        // command, then refreshes the JavaFX controls from the object returned by copyWithId.
        bandChannelSelection = createBandChannelSelection(regulatoryDomainSelection, args -> SwingUtilities.invokeLater(() -> {
            // This is taken before the command runs, because the command changes the radio's band
            // and the comparison would otherwise always be equal.
            boolean antennaFrequencyBandChanged = !args.getBandChannel().getChannel().getFrequencyBand().equals(radio.getFrequencyBand());
            runUndoableStateChange(() -> {
                if (radio.isWlanRadio()) {
                    // A WLAN radio takes both the band/channel and the enabled state, while a
                    // Bluetooth radio only takes the enabled flag.
                    SimulatedRadioHelper.setBandChannelFor(((SimulatedWifiRadio) radio), args.getBandChannel(), args.isRadioEnabled(), txPowerUnitSelection);
                } else if (radio.isBluetooth()) {
                    SimulatedRadioHelper.setEnabledStateFor(((SimulatedBleRadio) radio), args.isRadioEnabled(), txPowerUnitSelection);
                }
            });
            // The copy is made on the AWT thread, so the JavaFX code below reads this object and
            // not the live radio that AWT code mutates.
            SimulatedRadio<?,?> radioCopy = (SimulatedRadio<?,?>) radio.copyWithId(new ID());
            Platform.runLater(
                    () -> {
                        updateTxPowerComponentsFromModel(radioCopy);
                        if (radioCopy.isWlanRadio()) {
                            updateShortGuardIntervalAndSpatialStreamsFromModel((SimulatedWifiRadio) radioCopy);
                        }
                        // The tilt view and antenna list are rebuilt only on a band change,
                        // because the applicable external antennas and the combobox type name both
                        // depend on the frequency band.
                        if (antennaFrequencyBandChanged) {
                            updateTiltViewFromModel(radioCopy);
                            updateAntennaSelectionComponent(antennaTypeRepository, systemSettings);
                        }
                    });
        }));
        antennaTiltView = new AntennaTiltView(radio, false);
        antennaTiltView.addUpdateListener(()->{
            updateRadioTiltAngle(antennaTiltView.getTiltAngle());
        });

        if (radio.isWlanRadio()) {
            SimulatedWifiRadio wlanRadio = (SimulatedWifiRadio) radio;
            spatialStreamsLabel = Optional.of(SimulatedRadioHelper.createSpatialStreamsLabel());
            // Items run from 1 to the band's maximum stream count, for example 1,2,3,4 when the
            // maximum is 4. The initial selection of 1 is replaced by the model value during
            // updateViewFromModel.
            spatialStreamsComboBox = Optional.of(createComboBox(
                    Numbers.inclusiveRange(1, wlanRadio.getWlanBand().getMaximumSpatialStreamCount()),
                    1,
                    wlanRadio::setSpatialStreamCount));
            shortGuardIntervalLabel = Optional.of(SimulatedRadioHelper.createShortGuardIntervalLabel()
            );
            shortGuardIntervalCheckBox = Optional.of(createCheckBox(
                    Messages.getString("RadioEditor.ShortGuardIntervalCheckBox"),
                    wlanRadio::setShortGuardInterval));
        } else {
            spatialStreamsLabel = Optional.empty();
            spatialStreamsComboBox = Optional.empty();
            shortGuardIntervalCheckBox = Optional.empty();
            shortGuardIntervalLabel = Optional.empty();
        }
        // These run last. The antenna row and all controls must exist first, and the refresh sets
        // updatingViewFromModel so the filling of controls records no commands.
        updateAntennaSelectionComponent(antennaTypeRepository, systemSettings);
        updateViewFromModel();

    }

    /**
     * The result is the fixed prefix followed by the band's description.
     */
    public static String createAntennaSelectionComboboxTypeNameForFrequencyBand(FrequencyBand frequencyBand) {
        return ANTENNA_SELECTION_COMBOBOX_TYPE_NAME
                + frequencyBand.describe(); // Each frequency band's antenna combobox remembers its selection state separately
    }

    /**
     * Rebuilds the antenna combobox from scratch and replaces the row's content, so the row only
     * ever holds the latest combobox. An internal or Bluetooth antenna offers only itself, and
     * other antennas offer the external Wi-Fi antennas applicable to the radio's band.
     */
    void updateAntennaSelectionComponent(AntennaTypeRepository antennaTypeRepository,SystemSettings systemSettings) {
        BaseObjectSelection<AntennaType> antennaSelection;
        if(radio.getAntennaType().getApCoupling().equals(AntennaType.ApCouplingType.INTERNAL_ANTENNA)
                || radio.getAntennaType().getAntennaTechnology().isBluetooth()){
            // For internal or Bluetooth antennas, create selection only consisting of the current antenna
            antennaSelection = new BaseObjectSelection<>(Collections.singletonList(radio.getAntennaType()));
        } else {
            antennaSelection = new BaseObjectSelection<>(
                    antennaTypeRepository.getApplicableExternalWifiAntennasForBand(radio.getFrequencyBand())
            );
        }

        // Selects the current antenna before any listener is attached to the data, so it shows
        // without issuing a setAntenna command.
        antennaSelection.select(radio.getAntennaType());
        SearchableComboBoxData<AntennaType> availableAntennas = new ObjectSelectionSearchableComboBoxData<>(
                antennaSelection, systemSettings, createAntennaSelectionComboboxTypeNameForFrequencyBand(radio.getFrequencyBand()),false);
        SearchableComboBoxModel<AntennaType> model = new SearchableComboBoxModel<>(availableAntennas);
        availableAntennas.selectedItemProperty().addListener((ChangeListener<? super AntennaType>) (observable, oldValue, newValue) -> SwingUtilities.invokeLater(() -> {
            AntennaType newAntenna = newValue;
            // Sets the antenna on the AWT thread as one recorded command. The JavaFX refresh is
            // only queued after that.
            runUndoableStateChange(
                    () -> radio.setAntenna(newAntenna));
            Platform.runLater(
                    ()->{
                          // Applies the new antenna's default mounting to the access point view,
                          // then refreshes all controls. It rebuilds this combobox as well, since
                          // the new antenna's coupling or technology may change which list
                          // applies.
                          apEditView.updateMounting(Optional.of(newAntenna.getDefaultMounting()));
                          updateViewFromModel();
                          updateAntennaSelectionComponent(antennaTypeRepository,systemSettings);
                    }
            );
                }));
        SearchableComboBox<AntennaType> comboboxNode = SearchableComboBox.create(model, ANTENNA_SELECTION_COMBOBOX_WIDTH, ANTENNA_SELECTION_COMBOBOX_HEIGHT);
        // Each menu item is drawn as a 50 by 50 gain pattern of that antenna in both planes.
        comboboxNode.setMenuItemLabelGraphicPainter(selection -> {
            return AntennaShapeFactory.paintedGainsBothPlanes(
                    new Dimension2D(ANTENNA_PATTERN_GRAPHIC_SIZE, ANTENNA_PATTERN_GRAPHIC_SIZE),
                    0.0,
                    selection,
                    true, true);
        });
        selectedAntennaRow.getChildren().setAll(comboboxNode.getNode());
    }

    /**
     * Transmit power is committed when the field loses focus, not on each keystroke. The helper
     * writes it through the command executor directly, so the updatingViewFromModel guard does not
     * apply to it.
     */
    private DoubleTextField createTxPowerTextField() {
        DoubleTextField doubleTextField = SimulatedRadioHelper
                .createTxPowerTextField(radio, txPowerUnitSelection.getPowerUnit());
        doubleTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                // The value is read on the JavaFX thread before the hop to AWT, where the control
                // must not be touched.
                double value = doubleTextField.getValue();
                SwingUtilities.invokeLater(() -> {
                    SimulatedRadioHelper.updateTxPowerFromDoubleTextField(radio, commandExecutor,
                            txPowerUnitSelection, value);
                    SimulatedRadio<?,?> radioCopy = (SimulatedRadio<?,?>) radio.copyWithId(new ID());
                    Platform.runLater(
                            () -> {
                                // Band/channel controls are refreshed along with power, as the
                                // helper may change the radio state they show.
                                updateBandChannelComponentsFromModel(radioCopy);
                                updateTxPowerComponentsFromModel(radioCopy);

                            });
                });
            }
        });
        doubleTextField.setAlignment(Pos.CENTER_RIGHT);
        doubleTextField.setPrefWidth(VALUE_EDIT_COMPONENT_WIDTH);
        return doubleTextField;
    }

    /**
     * Antenna height works the same way: it is committed on focus loss, converted with the length
     * unit by the helper, and recorded through the command executor.
     */
    private DoubleTextField createAntennaHeightTextField() {
        DoubleTextField heightTextField = SimulatedRadioHelper.createHeightTextField(SimulatedRadioHelper.getAntennaHeightDoubleValue(radio, lengthUnitSelection), lengthUnitSelection);
        heightTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                double value = heightTextField.getValue();
                SwingUtilities.invokeLater(() -> {
                    SimulatedRadioHelper.updateAntennaHeight(radio, commandExecutor, lengthUnitSelection, value);
                    Platform.runLater(
                            () -> {
                                // The access point view is asked to refresh radio heights after
                                // the change, not only this field.
                                apEditView.updateRadioHeights();
                            }
                    );
                });
            }
        });
        heightTextField.setAlignment(Pos.CENTER_RIGHT);
        heightTextField.setPrefWidth(VALUE_EDIT_COMPONENT_WIDTH);
        return heightTextField;
    }

    /**
     * Tilt changes from the tilt view become one recorded command on the AWT thread, and
     * afterwards every tilt view on the access point is refreshed on the JavaFX thread.
     */
    private void updateRadioTiltAngle(double newValue) {

        SwingUtilitiesSellenia.runInAwtThread(()-> {
            runUndoableStateChange(() -> {
                radio.setAntennaTilt(newValue);

                // With no owner, or with antennas not linked, only this radio's tilt changes.
                // Otherwise each other simulated radio of the owner gets the same angle within the
                // same command.
                if (radio.getOwner() != null && radio.getOwner().isAntennasLinked()) { // Update also other radios if they are linked together
                    radio.getOwner().getSimulatedRadios().forEach(otherRadio -> {
                        if (!otherRadio.equals(radio)) {
                            otherRadio.setAntennaTilt(newValue);
                        }
                    });
                }

            });
            Platform.runLater(
                    ()->{
                        apEditView.updateTiltViews();
                    }
            );


        });


    }

    /**
     * Each update of the selection passes its currently selected band/channel state to the given
     * listener.
     */
    private BandChannelSelection createBandChannelSelection(
            RegulatoryDomainSelection regulatoryDomainSelection,
            Consumer<RadioBandChannelState> listener) {
        BandChannelSelection selection = new BandChannelSelection(
                radio,
                regulatoryDomainSelection,
                true,
                true);

        selection.addUpdateListener(
                () -> listener.accept(selection.getSelectedBandChannel()));

        return selection;
    }

    private CheckBox createCheckBox(String label, Consumer<Boolean> callback) {
        CheckBox checkbox = new CheckBox();
        // onAction fires on user clicks and not on setSelected, so refreshing the checkbox from
        // the model does not record a command.
        checkbox.setOnAction(event -> {
            runUndoableStateChange(
                    () -> callback.accept(checkbox.isSelected()));
        });

        return checkbox;
    }

    /**
     * All edits made through the view's own controls go through here. It does nothing while the
     * view is being filled from the model. Otherwise it wraps the runnable in one
     * AtomicOperationCommand and executes and records it on the AWT thread.
     */
    void runUndoableStateChange(Runnable command) {
        if (updatingViewFromModel) return;

        SwingUtilitiesSellenia.runInAwtThread(
                () -> {
                    AtomicOperationCommand changeScaleCommand = new AtomicOperationCommand(command);
                    try {
                        commandExecutor.executeAndRecord(changeScaleCommand);
                    } catch (CommandException e) {
                        // A CommandException is rethrown unchecked, so a failed command surfaces
                        // as an exception rather than being lost.
                        throw new RuntimeException("Programming error", e);
                    }
                }
        );
    }

    /**
     * The flag is raised on the calling thread before the AWT hop and cleared on the JavaFX thread
     * in the finally block. Any listener fired by the setValue or select calls in between
     * therefore records nothing, and the flag is cleared even if an update throws.
     */
    private void updateViewFromModel() {
        updatingViewFromModel = true;


        SwingUtilitiesSellenia.runInAwtThread(
                () -> {
                    SimulatedRadio<?,?> radio = (SimulatedRadio<?,?>) this.radio.copyWithId(new ID());
                    Platform.runLater(
                            () -> {
                                try {
                                    updateBandChannelComponentsFromModel(radio);
                                    updateTxPowerComponentsFromModel(radio);
                                    if (radio.isWlanRadio()) {
                                        updateShortGuardIntervalAndSpatialStreamsFromModel((SimulatedWifiRadio) radio);
                                    }
                                    updateHeightFromModel(radio);
                                    updateTiltViewFromModel(radio);



                                } finally {
                                    updatingViewFromModel = false;
                                }
                            }
                    );
                }
        );
    }

    /**
     * Only WLAN radios carry a band/channel, so for a Bluetooth radio the state uses
     * BandChannel.UNKNOWN together with its enabled flag and technology.
     */
    private void updateBandChannelComponentsFromModel(SimulatedRadio<?, ?> radio) {
        RadioBandChannelState bandChannelSelectionState = RadioBandChannelState.create(
                radio.isRadioEnabled(),
                radio.getRadioTechnology(),
                radio.isWlanRadio() ? ((WifiRadio) radio).getBandChannel() : BandChannel.UNKNOWN
        );

        bandChannelSelection.setBandChannel(bandChannelSelectionState);
    }

    void updateTxPowerComponentsFromModel(SimulatedRadio<?, ?> radio) {
        // EIRP is computed from the transmit power in dBm and the antenna type, and is always
        // labelled in dBm. The text field shows power in the user's chosen unit.
        double eirpValue = TransmitPowerController.calculateEIRP(radio.getTransmitPower().dBmValue(), radio.getAntennaType());
        txPowerEIRPLabel.setText("(EIRP: " + eirpValue +" dBm)");
        txPowerEIRPLabel.setTooltip(new Tooltip(SimulatedRadioHelper.createEIRPTooltipString(radio, txPowerUnitSelection.getPowerUnit())));
        // A disabled radio's power cannot be edited, but its value is still displayed.
        txPowerTextField.setDisable(!radio.isRadioEnabled());
        txPowerTextField.setValue(SimulatedRadioHelper.getRoundedTxPowerDoubleValue(radio, txPowerUnitSelection.getPowerUnit()));

    }

    /**
     * Call this only for WLAN radios, because it calls get on the WLAN-only Optionals. Both
     * callers check isWlanRadio first.
     */
    void updateShortGuardIntervalAndSpatialStreamsFromModel(SimulatedWifiRadio radio) {
        shortGuardIntervalCheckBox.get().setSelected(radio.isShortGuardInterval());
        // The previous flag is saved and restored rather than cleared. When called from
        // updateViewFromModel the flag is already true and must stay true until that method's
        // finally block.
        boolean wasUpdating = updatingViewFromModel;
        updatingViewFromModel = true;
        try {
            // Replacing the items can change or clear the selection and fire the listener. The
            // raised flag keeps that from recording a spatial stream change.
            spatialStreamsComboBox.get().setItems(FXCollections.observableArrayList(Numbers
                    .inclusiveRange(1, radio.getWlanBand().getMaximumSpatialStreamCount())));
            spatialStreamsComboBox.get().getSelectionModel().select(Integer.valueOf(radio.getSpatialStreamCount()));
        } finally {
            updatingViewFromModel = wasUpdating;
        }

        // These four controls are shown only for an enabled radio whose band is at least
        // WlanBand.N, and hidden otherwise.
        boolean visible = radio.isRadioEnabled() && radio.getBandChannel().getBand().isAtLeast(WlanBand.N);

        shortGuardIntervalCheckBox.get().setVisible(visible);
        shortGuardIntervalLabel.get().setVisible(visible);
        spatialStreamsComboBox.get().setVisible(visible);
        spatialStreamsLabel.get().setVisible(visible);
    }

    public void updateTiltViewFromModel(SimulatedRadio<?, ?> radio) {
        this.antennaTiltView.updateRadio(radio);
    }
    public void updateHeightFromModel(SimulatedRadio<?, ?> radio) {
        antennaHeightTextField.setValue(SimulatedRadioHelper.getAntennaHeightDoubleValue(radio, lengthUnitSelection));
    }
    /**
     * The listener skips null, which occurs when the selection is cleared, for example while the
     * items are replaced.
     */
    private <T> ComboBox<T> createComboBox(List<T> items, T selectedItem, Consumer<T> command) {
        ComboBox<T> comboBox = new ComboBox<>();
        comboBox.setItems(FXCollections.observableArrayList(items));
        comboBox.getSelectionModel().select(selectedItem);
        comboBox.getSelectionModel().selectedItemProperty().addListener((ChangeListener<T>) (observable, oldValue, newValue) -> {
            if (newValue != null) {
                runUndoableStateChange(() -> command.accept(newValue));
            }
        });
        comboBox.setPrefWidth(VALUE_EDIT_COMPONENT_WIDTH);
        return comboBox;
    }


    /**
     * Callers add this to their layout. Band/channel edits made in it reach the radio through the
     * listener set up in the constructor.
     */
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

    /**
     * This and the three getters below return empty Optionals for non-WLAN radios.
     */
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
     * Removing the tilt listeners stops this view from writing tilt changes to the radio after it
     * is discarded.
     */
    public void dispose() {
        antennaTiltView.removeAllUpdateListeners();

    }
}
