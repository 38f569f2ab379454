/*
 * Builds and maintains the row in an access-point radio card that shows a simulated radio's
 * antenna height and transmit power. It pairs the base radio controls with two numeric fields and
 * their unit labels. Edits are written back when a field loses focus: the controller finds the
 * matching radio in the access point service and hands the new value to SimulatedRadioHelper.
 * update() refreshes the row from a new radio object and rebuilds a field when its unit setting
 * has changed. Selection changes restyle the row, and the owner's linked-antenna flag can lock the
 * height field of every radio except the first one in the panel.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DoubleTextField;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

/**
 * The constructor must run in a fixed order: fields, then the row layout, then the selection
 * styling and linked state, because later steps read the components that earlier steps create.
 */
public class SimulatedRadioController extends RadioController {

    // Linked-antennas tooltip and JavaFX label color values:
    private static final Tooltip LINKED_ANTENNAS_TOOL_TIP = SimulatedRadioHelper.createWrapTextTooltip(Optional.of(Messages.getString("SimulatedRadioHelper.LinkedAntennasToolTip")));
    private static final String DESELECTED_TXPOWER_OR_HEIGHT_LABEL_COLOR = "#bababa";
    private static final String SELECTED_TXPOWER_OR_HEIGHT_LABEL_COLOR = "#bfd9ea";

    /**
     * Replaced in update(), so it always refers to the most recent radio object pushed into this
     * controller.
     */
    private SimulatedRadio<?, ?> simulatedRadio;

    // Properties related to TxPower and its display format:
    private final PowerUnitSetting txPowerUnitSelection;
    /**
     * The power unit the current field was built with; update() compares it to the live setting to
     * decide whether the field must be rebuilt.
     */
    private PowerUnit txPowerUnit;

    // Properties related to "Antenna Height (AGL)" and its display format:
    private final LengthUnitSetting antennaHeightUnitSelection;
    /**
     * The length unit the current height field was built with; update() uses it the same way as
     * txPowerUnit.
     */
    private LengthUnit antennaHeightUnit;

    // User Interface Components related to radio row:
    private final Label antennaHeightLabel;
    private DoubleTextField antennaHeightTextField;
    private final Label antennaHeightUnitLabel;

    private final Label txPowerLabel;
    private DoubleTextField txPowerTextField;
    private final Label transmitPowerUnitLabel;
    private final BorderPane radioRow;

    // Other fields:
    private boolean isFirstRadio = false;
    private boolean isRadioLinked = false;


    public SimulatedRadioController(CommandHistory history,
                                    SimulatedRadio<?, ?> radio,
                                    Group<Radio> parent,
                                    LengthUnitSetting antennaHeightUnitSelection,
                                    PowerUnitSetting txPowerUnitSelection,
                                    RegulatoryDomainSelection regulatoryDomainSelection,
                                    AccessPointService accessPointService) {

        super(radio, parent, history, regulatoryDomainSelection, accessPointService);
        simulatedRadio = radio;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.txPowerUnit = txPowerUnitSelection.getPowerUnit();
        this.antennaHeightUnitSelection = antennaHeightUnitSelection;
        this.antennaHeightUnit = antennaHeightUnitSelection.getLengthUnit();

        // Create and style the user interface components of the radio row.
        antennaHeightLabel = SimulatedRadioHelper.createAntennaHeightLabel( /* fullText */ true);
        antennaHeightLabel.setStyle("-fx-text-fill: " + DESELECTED_TXPOWER_OR_HEIGHT_LABEL_COLOR); // Initial state: deselected.
        antennaHeightLabel.setTextAlignment(TextAlignment.LEFT);
        antennaHeightTextField = createAntennaHeightTextField();
        antennaHeightUnitLabel = createAntennaHeightLabel();
        txPowerLabel = SimulatedRadioHelper.createTxPowerLabel( /* fullText */ true);
        txPowerLabel.setStyle("-fx-text-fill: " + DESELECTED_TXPOWER_OR_HEIGHT_LABEL_COLOR); // Initial state: deselected.
        txPowerLabel.setTextAlignment(TextAlignment.LEFT);
        txPowerTextField = createTransmitPowerTextField();
        // This runs after the assignment on the line above because updateTransmitPowerTextField
        // reads the field, not a local copy.
        updateTransmitPowerTextField();
        transmitPowerUnitLabel = createTransmitPowerLabel();

        // Initialize the radioRow layout for AntennaHeight and TxPower components.
        radioRow = new BorderPane();
        // The row must exist before updateLinkedState, which installs its tooltip on
        // radioRow.getLeft().
        updateRadioRow();


        // Initialize the selection state of the components based on the radioSelectionProperty.
        updateComponentsBasedOnSelectionStatus(radioSelectionProperty.get());

        // Initialize the linked state of the radio component.
        updateLinkedState();

        // Add listener on radioSelectionProperty, which is updated from RadioController:
        radioSelectionProperty.addListener((value, oldValue, newValue) -> updateComponentsBasedOnSelectionStatus(newValue));
    }

    /**
     * Swaps each text field's style class in whichever direction matches the selection, so a field
     * carries only one of the two classes at a time, provided it started with the deselected one.
     */
    private void updateComponentsBasedOnSelectionStatus(boolean isRadioSelected) {
        // Update text color of labels based on selection status:
        updateLabelTextColorBasedOnSelectionStatus(antennaHeightUnitLabel, isRadioSelected);
        updateLabelTextColorBasedOnSelectionStatus(transmitPowerUnitLabel, isRadioSelected);

        if (isRadioSelected) {
            UIUtil.replaceStyleClass(txPowerTextField, "ap-box-text-field", "ap-box-text-field-selected");
            UIUtil.replaceStyleClass(antennaHeightTextField, "ap-box-text-field", "ap-box-text-field-selected");
            antennaHeightLabel.setStyle("-fx-text-fill: " + SELECTED_TXPOWER_OR_HEIGHT_LABEL_COLOR);
            txPowerLabel.setStyle("-fx-text-fill: " + SELECTED_TXPOWER_OR_HEIGHT_LABEL_COLOR);
        } else {
            UIUtil.replaceStyleClass(txPowerTextField, "ap-box-text-field-selected", "ap-box-text-field");
            UIUtil.replaceStyleClass(antennaHeightTextField, "ap-box-text-field-selected", "ap-box-text-field");
            antennaHeightLabel.setStyle("-fx-text-fill: " + DESELECTED_TXPOWER_OR_HEIGHT_LABEL_COLOR);
            txPowerLabel.setStyle("-fx-text-fill: " + DESELECTED_TXPOWER_OR_HEIGHT_LABEL_COLOR);
        }
    }

    /**
     * A new pair of HBoxes is built on every call and replaces the previous left and right nodes,
     * so a rebuilt text field is placed in the row. Anything attached to the old left box, such as
     * the linked-antennas tooltip, is not carried over.
     */
    private void updateRadioRow() {
        HBox leftHBox = new HBox(5);
        leftHBox.setPadding(BAND_CHANNEL_SELECTOR_TO_OTHER_COMPONENTS_SPACING);
        leftHBox.setAlignment(Pos.CENTER_LEFT);
        leftHBox.getChildren().addAll(antennaHeightLabel,
                antennaHeightTextField,
                antennaHeightUnitLabel);

        HBox rightHBox = new HBox(5);
        rightHBox.setPadding(new Insets(0, 5, 0, 0));
        rightHBox.setAlignment(Pos.CENTER_RIGHT);
        rightHBox.getChildren().addAll(txPowerLabel,
                txPowerTextField,
                transmitPowerUnitLabel);

        radioRow.setLeft(leftHBox);
        radioRow.setRight(rightHBox);
    }

    // TxPower Component:

    private DoubleTextField createTransmitPowerTextField() {
        // The unit is read from the live setting at creation, so a field built after a unit change
        // parses and shows values in the new unit.
        DoubleTextField txPowerTextField =
                SimulatedRadioHelper.createTxPowerTextField(simulatedRadio, txPowerUnitSelection.getPowerUnit());
        txPowerTextField.setCursor(Cursor.HAND);
        txPowerTextField.setMaxWidth(35);
        txPowerTextField.setAlignment(Pos.CENTER_RIGHT);
        txPowerTextField.getStyleClass().addAll("ap-box-text-field", "ap-box-text-field-normal-padding");
        // The listener is attached to the local field created here, so it keeps reading that
        // instance even after update() replaces the txPowerTextField field.
        txPowerTextField.focusedProperty().addListener((value, oldValue, newValue) -> {
            if (!newValue /* focus loses */) {
                // The value is captured when focus is lost and applied to the matching radio from
                // the service, not to simulatedRadio directly.
                double newValue1 = txPowerTextField.getValue();
                runActionOnDomainRadio(radio ->
                        SimulatedRadioHelper.updateTxPowerFromDoubleTextField((SimulatedRadio<?, ?>)radio, executor, txPowerUnitSelection, newValue1));
            }
        });
        txPowerTextField.setOnMouseReleased(this::handleApSelectionByRadioComponentMouseClickRelease);
        return txPowerTextField;
    }

    // Updates the Tx Power text field with data from simulatedRadio.
    private void updateTransmitPowerTextField() {
        txPowerTextField.setValue(
                SimulatedRadioHelper.getRoundedTxPowerDoubleValue(simulatedRadio, txPowerUnitSelection.getPowerUnit())
        );
        // When the radio is disabled, its power field is greyed out. The hover handler below then
        // clears the tooltip instead of showing one.
        txPowerTextField.setDisable(!simulatedRadio.isRadioEnabled());
        if (simulatedRadio.isRadioEnabled()) {
            // The tooltip text is rebuilt on each mouse entry, so it reflects the radio and power
            // unit current at hover time, not at setup.
            txPowerTextField.setOnMouseEntered(event ->
                    txPowerTextField.setTooltip(new Tooltip(
                            SimulatedRadioHelper.createEIRPTooltipString(simulatedRadio, txPowerUnitSelection.getPowerUnit()))));
        } else /* Disable Tooltip. */ {
            txPowerTextField.setOnMouseEntered(event -> txPowerTextField.setTooltip(null));
        }
    }

    private Label createTransmitPowerLabel() {
        Label transmitPowerLabel = new Label(createTransmitPowerUnitText());
        transmitPowerLabel.setAlignment(Pos.CENTER_LEFT);
        return transmitPowerLabel;
    }

    private String createTransmitPowerUnitText() {
        // Power units are shown by their full name, while height units use an abbreviation.
        return txPowerUnitSelection.getPowerUnit().getName();
    }

    @Override
    public void addToPanel(VBox parent) {
        // Determine whether this is the first radio in the panel.
        if (isFirstRadio != parent.getChildren().isEmpty()) {
            // If isFirstRadio has changed, update it and the linked state.
            isFirstRadio = parent.getChildren().isEmpty();
            updateLinkedState();
        }
        super.addToPanel(parent);
        // Add the AntennaHeight / TxPower row to the display.
        JavaFXUtil.runLaterInJfxThread(() -> container.setCenter(radioRow));
    }

    @Override
    public void removeFrom(VBox parent) {
        super.removeFrom(parent);
        // Removes the AntennaHeight / TxPower row from the display.
        JavaFXUtil.runLaterInJfxThread(() -> container.getChildren().remove(radioRow));
    }

    // Height / Antenna Height Component
    private DoubleTextField createAntennaHeightTextField() {
        // The initial value is taken from the current radio and unit setting, so a field rebuilt
        // in update() already holds the converted height.
        DoubleTextField antennaHeightTextField = SimulatedRadioHelper.createHeightTextField(
                SimulatedRadioHelper.getAntennaHeightDoubleValue(simulatedRadio, antennaHeightUnitSelection),
                antennaHeightUnitSelection);
        antennaHeightTextField.setCursor(Cursor.HAND);
        antennaHeightTextField.setMaxWidth(40);
        antennaHeightTextField.setAlignment(Pos.CENTER_RIGHT);
        antennaHeightTextField.getStyleClass().addAll("ap-box-text-field", "ap-box-text-field-normal-padding");
        antennaHeightTextField.focusedProperty().addListener((value, oldValue, newValue) -> {
            if (!newValue /* focus loses */) {
                // The height is written back in the same way as the power value. The lambda is
                // tied to this local field instance.
                double newValue1 = antennaHeightTextField.getValue();
                runActionOnDomainRadio(radio ->
                        SimulatedRadioHelper.updateAntennaHeight((SimulatedRadio<?, ?>)radio, executor, antennaHeightUnitSelection, newValue1));
            }
        });
        antennaHeightTextField.setOnMouseReleased(this::handleApSelectionByRadioComponentMouseClickRelease);
        return antennaHeightTextField;
    }

    private Label createAntennaHeightLabel() {
        Label heightUnitLabel = new Label(createAntennaHeightUnitText());
        heightUnitLabel.setAlignment(Pos.CENTER_LEFT);
        return heightUnitLabel;
    }

    private String createAntennaHeightUnitText() {
        return antennaHeightUnitSelection.getLengthUnit().getAbbrev();
    }

    @Override
    protected void updateBandChannelSelectionFromView() {
        // Ignore view changes caused by updating from the model:
        if (updatingFromModel) {
            return;
        }

        // Otherwise, extract the selected band-channel from the view
        // and apply it to the domain radio as one atomic command.
        RadioBandChannelState selectedBandChannel = bandChannelSelection.getSelectedBandChannel();
        // Both kinds of change go through one AtomicOperationCommand. A radio that is neither WLAN
        // nor Bluetooth produces a command that changes nothing.
        executor.executeAndRecordQuietly(new AtomicOperationCommand(() -> {
            if( simulatedRadio.isWlanRadio() ) {
                runActionOnDomainRadio(radio ->
                        SimulatedRadioHelper.setBandChannelFor((SimulatedWifiRadio)radio, selectedBandChannel.getBandChannel(),
                                selectedBandChannel.isRadioEnabled(), txPowerUnitSelection));
            }
            else if( simulatedRadio.isBluetooth() ) {
                runActionOnDomainRadio(radio ->
                        SimulatedRadioHelper.setEnabledStateFor((SimulatedBleRadio)radio, selectedBandChannel.isRadioEnabled(), txPowerUnitSelection));
            }
        }));
    }

    /**
     * Finds the service's radio that equals this one, using equals. For example, if the equal
     * radio sits at index 1 of three, that list element is returned. If none is equal, indexOf
     * gives -1 and the result is empty.
     */
    private Optional<Radio> getDomainSimulatedRadio() {
        // Look up the domain radio equal to this one in the radio list:
        List<Radio> domainRadioList = accessPointService.getAllRadios();
        int modelRadioIndex = domainRadioList.indexOf(simulatedRadio);
        if( modelRadioIndex < 0 || modelRadioIndex >= domainRadioList.size() )
            return Optional.empty();

        return Optional.of(domainRadioList.get(modelRadioIndex));
    }

    @Override
    protected void runActionOnDomainRadio(Consumer<Radio> action) {
        // All edits from this controller are routed through the service lookup above, so they
        // target the radio held by the service.
        runActionOnDomainRadio(getDomainSimulatedRadio(), action);
    }

    // Updates the linked state of the radio from its owner:
    private void updateLinkedState() {
        // A radio with no owner counts as unlinked. Otherwise the owner's isAntennasLinked flag
        // decides.
        isRadioLinked = radio.getOwner() == null ? false : radio.getOwner().isAntennasLinked();
        // Only a linked radio that is not first is locked. For example, with linked antennas the
        // first radio is editable (true && !true gives false) and a later one is locked (true &&
        // !false gives true).
        boolean isDisabled = isRadioLinked && !isFirstRadio;
        antennaHeightTextField.setDisable(isDisabled);
        antennaHeightUnitLabel.setDisable(isDisabled);
        if( isDisabled ) {
            // Install tooltip:
            Tooltip.install(radioRow.getLeft(), LINKED_ANTENNAS_TOOL_TIP);
        }
        else /* Uninstall tooltip. */ {
            Tooltip.uninstall(radioRow.getLeft(), LINKED_ANTENNAS_TOOL_TIP);
        }
    }

    /**
     * The argument must be a SimulatedRadio. Otherwise the cast below throws a ClassCastException
     * after this.radio has already been reassigned.
     */
    @Override
    public void update(Radio radio) {
        this.radio = radio;
        this.simulatedRadio = (SimulatedRadio<?, ?>)radio;
        updateBandChannelSelection();
        updateTransmitPowerTextField();

        // Update Antenna Height field:
        antennaHeightTextField.setValue(
                SimulatedRadioHelper.getAntennaHeightDoubleValue(simulatedRadio, antennaHeightUnitSelection));

        // Check if txPowerUnitSelection has changed.
        // If so, update related components and styles.
        if( !txPowerUnit.equals(txPowerUnitSelection.getPowerUnit()) ) {
            txPowerUnit = txPowerUnitSelection.getPowerUnit();
            // A new field is created instead of converting the old one, because the unit is fixed
            // into the field when the helper builds it.
            txPowerTextField = createTransmitPowerTextField();
            updateTransmitPowerTextField();
            transmitPowerUnitLabel.setText(createTransmitPowerUnitText());
            updateRadioRow();
            updateComponentsBasedOnSelectionStatus(radioSelectionProperty.get());
        }

        // Check if antennaHeightUnitSelection has changed.
        // If so, update related components and styles.
        if( !antennaHeightUnit.equals(antennaHeightUnitSelection.getLengthUnit()) ) {
            antennaHeightUnit = antennaHeightUnitSelection.getLengthUnit();
            // Unlike the power branch, no separate refresh is needed, because
            // createAntennaHeightTextField already loads the current height.
            antennaHeightTextField = createAntennaHeightTextField();
            antennaHeightUnitLabel.setText(createAntennaHeightUnitText());
            updateRadioRow();
            updateComponentsBasedOnSelectionStatus(radioSelectionProperty.get());
        }
        // This runs last so that the enabled state and tooltip land on the field and left box that
        // currently exist, after any rebuild above.
        updateLinkedState();
    }
}
